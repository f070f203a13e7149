/*
 * Records the corner cells of the block a shared formula covers. When it is evaluated, looked at
 * or unparsed, it sets the base row and column from the top-left corner, and the relative
 * reference tokens that follow, such as TokenArea3d, add their stored coordinates to that base. It
 * is written to the postfix stream only when m_bF17 is set.
 */
package com.f1j.calc;

import com.f1j.ss.CopyInfo;

public class TokenArrayStart extends Token {
	public int m_iRow1;

	public short m_iCol1;

	public short m_iCol2;

	public int m_iRow2;

	public TokenArrayStart() {
		super((short) 1, 0);
	}

	public Token clone(CopyInfo copyinfo) {
		TokenArrayStart tokenarraystart = new TokenArrayStart();
		tokenarraystart.m_iRow1 = m_iRow1;
		tokenarraystart.m_iCol1 = m_iCol1;
		tokenarraystart.m_iRow2 = m_iRow2;
		tokenarraystart.m_iCol2 = m_iCol2;
		return tokenarraystart;
	}

	public boolean equals(Token token) {
		// In identity-only mode two starts are equal only when they are the same object, even if
		// their corners match.
		if (CalcEngine.isTokenArrayStartEqualityIdentyOnly())
			return this == token;

		if (!super.equals(token))
			return false;
		TokenArrayStart tokenarraystart = (TokenArrayStart) token;
		return m_iRow1 == tokenarraystart.m_iRow1
				&& m_iCol1 == tokenarraystart.m_iCol1
				&& m_iRow2 == tokenarraystart.m_iRow2
				&& m_iCol2 == tokenarraystart.m_iCol2;
	}

	/**
	 * Only the top-left corner is used here; the bottom-right corner is used only by write and the
	 * accessors.
	 */
	public void evaluate(Evaluator evaluator) {
		evaluator.m_calcToken = m_next;
		evaluator.m_iRelativeRowOffset = m_iRow1;
		evaluator.m_iRelativeColOffset = m_iCol1;
	}

	public void fixup(CalcEngine calcengine) {
		calcengine.fixup(this);
	}

	/**
	 * Returns 8 alone without combining super's flags.
	 */
	public int getFormulaFlags() {
		return 8;
	}

	public void look(Evaluator evaluator) {
		evaluator.m_lookToken = m_next;
		evaluator.m_iRelativeRowOffset = m_iRow1;
		evaluator.m_iRelativeColOffset = m_iCol1;
	}

	/**
	 * Always asks to be copied when a formula is copied within a group.
	 */
	public boolean needsCopyWithinGroup(CopyInfo copyinfo) {
		return true;
	}

	public void unparse(Unparser unparser) {
		unparser.m_iRow = m_iRow1;
		unparser.m_iCol = m_iCol1;
	}

	public void write(PostfixPtr postfixptr) {
		if (postfixptr.m_bF17) {
			postfixptr.putToken((short) 1);
			// The corners are written with all four relative flags set.
			postfixptr.putRef(m_iRow1, m_iCol1, m_iRow2, m_iCol2, true, true,
					true, true, 0, (short) 0);
		}
	}

	public int getCol1() {
		return m_iCol1;
	}

	public int getCol2() {
		return m_iCol2;
	}

	public int getRow1() {
		return m_iRow1;
	}

	public int getRow2() {
		return m_iRow2;
	}

	void setCol1(int i) {
		m_iCol1 = (short) i;
	}

	void setCol2(int i) {
		m_iCol2 = (short) i;
	}

	void setRow1(int i) {
		m_iRow1 = i;
	}

	void setRow2(int i) {
		m_iRow2 = i;
	}
}
