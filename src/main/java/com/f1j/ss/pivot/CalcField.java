package com.f1j.ss.pivot;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Helpers;

/**
 * A calculated field of a pivot cache: its values are computed by a formula over the other
 * fields rather than read from the source data.
 */
public class CalcField extends CacheField
{
	private Formula.Field m_formula;

	protected CalcField(CacheImpl cache)
	{
		super(cache);
		// The flag is set at construction, so every CalcField reports itself as a calculated
		// field.
		setIsCalculatedField(true);
	}

	/**
	 * The formula is mapped to its copy in the destination.
	 */
	public void sharedCopy(Const src, CopyInfo copyInfo)
	{
		super.sharedCopy(src, copyInfo);
		// The formula is mapped to its copy in the destination, so the two fields do not share one
		// formula.
		m_formula = (Formula.Field) Helpers.getDstCopy(((CalcField) src).m_formula, copyInfo);
	}

	public Formula.Field getFormula()
	{
		return m_formula;
	}

	public void setFormula(Formula.Field formula)
	{
		m_formula = formula;
	}

	/**
	 * A calculated field has no records of its own: null for every record.
	 */
	public CacheItem getRecord(int record)
	{
		// Callers that read records must allow for null.
		return null;
	}
}
