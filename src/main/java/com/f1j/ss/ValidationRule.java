package com.f1j.ss;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.IndexObj;
import com.f1j.util.Mutable;

/**
 * A validation rule of cell formats: the formula an entry must satisfy and the text shown when
 * it does not. The book keeps each distinct rule once, by index.
 */
public class ValidationRule extends IndexObj
{
	public CalcFormula m_formula;
	public String m_text;

	public ValidationRule() {
	}

	protected ValidationRule(ValidationRule src, CopyInfo copyInfo) {
		super(src, copyInfo);
	}

	public Mutable newInstance(CopyInfo copyInfo) {
		return new ValidationRule(this, copyInfo);
	}

	/**
	 * Copies the rule; for another calc engine the formula is copied too.
	 */
	public void copy(Const srcC, CopyInfo copyInfo) {
		ValidationRule src = (ValidationRule) srcC;
		m_text = src.m_text;
		// Only an ss CopyInfo can clone the formula. With any other CopyInfo, or a null formula,
		// both rules share the same formula object.
		m_formula = src.m_formula == null || !(copyInfo instanceof com.f1j.ss.CopyInfo) ? src.m_formula
			: src.m_formula.clone((com.f1j.ss.CopyInfo) copyInfo);
	}

	/**
	 * 0 when both rules have the same text and formula, 1 otherwise.
	 */
	public int compare(Const otherC, CopyInfo copyInfo) {
		ValidationRule other = (ValidationRule) otherC;
		boolean bSameText = m_text == null ? other.m_text == null : m_text.equals(other.m_text);
		// Formulas are compared by reference, so two equal but separate formula objects make the
		// rules differ.
		return bSameText && m_formula == other.m_formula ? 0 : 1;
	}

	/**
	 * Marks the rule and its formula as used, before unused ones are dropped.
	 */
	public void setUsed() {
		// The rule's own flag is set even when it has no formula.
		setUsedIndexFlag();
		if (m_formula != null)
			m_formula.setUsed();
	}
}
