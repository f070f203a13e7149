package com.f1j.ss;

import com.f1j.util.F1Exception;
import com.f1j.util.FormatBase;

/**
 * The validation part of a cell format: the rule (a formula that must be true for an entry to be
 * taken) and the text shown when an entry breaks it.
 */
public interface ValidationFormat extends FormatBase
{
	public static final class EProperty extends FormatBase.EProperty
	{
		/**
		 * The counter is static and shared by every EProperty. Positions follow the order in which
		 * getNextPosition is called.
		 */
		private static int m_nCounter = 0;

		public int getNextPosition()
		{
			return m_nCounter++;
		}
	}

	/**
	 * Interface fields, so these are public, static and final.
	 */
	static EProperty eRule = new EProperty();
	static EProperty eText = new EProperty();

	/** The rule in US English (as formulas are stored in files), or null. */
	String getRule();

	/** The rule in the group's language, or null. */
	String getRuleLocal();

	CalcFormula getRuleFormula();

	String getText();

	/** Sets the rule from US English text (with or without '='), relative to row, col. */
	void setRule(String rule, int row, int col) throws F1Exception;

	void setRule(CalcFormula rule, int row, int col);

	/** Sets the rule from text in the group's language. */
	void setRuleLocal(String rule, int row, int col) throws F1Exception;

	void setText(String text);
}
