/*
 * Represents a rectangular cell range in a parsed formula that is reached through an extern-sheet
 * entry, so it can name a range on one sheet or across several sheets. The range is given by two
 * corners, and each corner has its own row and column relative flags. evaluate pushes the resolved
 * range onto the evaluator's value stack, look does the matching check pass, unparse renders it as
 * text and write serializes it to the postfix stream. A relative coordinate is added to the
 * evaluator's or unparser's current base row or column before use, and m_bValue caches the operand
 * kind so those paths can branch cheaply.
 */
package com.f1j.calc;

import com.f1j.ss.BookImpl;
import com.f1j.ss.CopyInfo;
import com.f1j.ss.Helpers;
import com.f1j.ss.SheetImpl;
import com.f1j.util.CharBuffer;

public class TokenArea3d extends Token3d {
	/**
	 * Four relative flags, one per coordinate of each corner; when a flag is set, that stored
	 * coordinate is added to the current base row or column, and unparse prints it without an
	 * absolute marker.
	 */
	public boolean m_bCol1Relative;

	public boolean m_bCol2Relative;

	/**
	 * Columns are held as short while rows are int; the constructor and setCol1/setCol2 narrow
	 * column arguments with a cast.
	 */
	public short m_iCol1;

	public short m_iCol2;

	public int m_iRow1;

	public int m_iRow2;

	public boolean m_bRow1Relative;

	public boolean m_bRow2Relative;

	/**
	 * Chooses getArea3dV over pushRange in evaluate, and checkArea3dV over checkRange in look; it
	 * must be refreshed whenever the operand type changes, as setOperandType does.
	 */
	public boolean m_bValue;

	/**
	 * The extern sheet goes through copyExternSheet with copyInfo, and building a new token lets
	 * the constructor recompute m_bValue.
	 */
	public Token clone(CopyInfo copyInfo) {
		return new TokenArea3d(copyExternSheet(copyInfo), m_iRow1, m_iCol1,
				m_iRow2, m_iCol2, m_bRow1Relative, m_bCol1Relative,
				m_bRow2Relative, m_bCol2Relative, getToken(), getAttributes());
	}

	/**
	 * The cast assumes super.equals has already returned false for tokens of another kind;
	 * m_bValue is not compared.
	 */
	public boolean equals(Token token) {
		if (!super.equals(token)) {
			return false;
		} else {
			TokenArea3d tokenarea3d = (TokenArea3d) token;
			return m_iRow1 == tokenarea3d.m_iRow1
					&& m_iCol1 == tokenarea3d.m_iCol1
					&& m_iRow2 == tokenarea3d.m_iRow2
					&& m_iCol2 == tokenarea3d.m_iCol2
					&& m_bRow1Relative == tokenarea3d.m_bRow1Relative
					&& m_bCol1Relative == tokenarea3d.m_bCol1Relative
					&& m_bRow2Relative == tokenarea3d.m_bRow2Relative
					&& m_bCol2Relative == tokenarea3d.m_bCol2Relative;
		}
	}

	public void evaluate(Evaluator evaluator) throws InterruptedException {
		// The next token is set first, so the early error return still lets the formula continue.
		evaluator.m_calcToken = m_next;
		short supSheet1 = m_externSheet.m_iSupSheet1;
		short supSheet2 = m_externSheet.m_iSupSheet2;
		BookImpl bookimpl = m_externSheet.m_supBook.m_book;
		// A null book or a negative sheet index at either end leaves an error value on the stack
		// instead of a range.
		if (bookimpl == null || supSheet1 < 0 || supSheet2 < 0) {
			Value value = evaluator.getPreIncVal();
			value.setError((short) 4);
			return;
		}
		// relative references are offset and wrapped to the sheet limits
		int row1 = m_iRow1;
		if (m_bRow1Relative) {
			// The addition happens before the mask because + binds tighter than &; row 5 with
			// offset -7 gives -2, which masks to 0x3ffffffe, so rows wrap modulo 2^30.
			row1 = 0x3fffffff & row1 + evaluator.m_iRelativeRowOffset;
		}
		int col1 = m_iCol1;
		if (m_bCol1Relative) {
			// Columns wrap modulo 32768 the same way: column 2 with offset -3 gives -1, which
			// masks to 32767.
			col1 = 32767 & col1 + evaluator.m_iRelativeColOffset;
		}
		int row2 = m_iRow2;
		if (m_bRow2Relative) {
			row2 = 0x3fffffff & row2 + evaluator.m_iRelativeRowOffset;
		}
		int col2 = m_iCol2;
		if (m_bCol2Relative) {
			col2 = 32767 & col2 + evaluator.m_iRelativeColOffset;
		}
		// With both ends on one sheet the single-sheet calls are used; otherwise the sheet span
		// supSheet1..supSheet2 goes to pushRange3d, whatever m_bValue says.
		if (supSheet1 == supSheet2) {
			SheetImpl sheetimpl = bookimpl.getSheetImpl(supSheet1);
			if (m_bValue) {
				evaluator.getArea3dV(sheetimpl, row1, col1, row2, col2);
			} else {
				evaluator.pushRange(sheetimpl, row1, col1, row2, col2);
			}
		} else {
			evaluator.pushRange3d(bookimpl, supSheet1, row1, col1, supSheet2, row2, col2);
		}
	}

	/**
	 * Passes itself with static type TokenArea3d, so overload resolution in CalcEngine.fixup is
	 * chosen by this type.
	 */
	public void fixup(CalcEngine calcengine) {
		calcengine.fixup(this);
	}

	/**
	 * Adds 128 when all four coordinates are relative, 64 when none are, and 192 for a mix;
	 * $A$1:B2 has two absolute and two relative coordinates, so it gets 192.
	 */
	public int getFormulaFlags() {
		int i = super.getFormulaFlags();
		int j;
		if (m_bRow1Relative & m_bCol1Relative & m_bRow2Relative
				& m_bCol2Relative) {
			j = 128;
		} else {
			if (!(m_bRow1Relative | m_bCol1Relative | m_bRow2Relative | m_bCol2Relative)) {
				j = 64;
			} else {
				j = 192;
			}
		}
		return i | j;
	}

	/**
	 * Only the coordinates are hashed, so tokens that differ only in relative flags hash alike but
	 * stay unequal in equals.
	 */
	public void hashCode(Formula formula) {
		super.hashCode(formula);
		formula.addHash(m_iCol1);
		formula.addHash(m_iCol2);
		formula.addHash(m_iRow1);
		formula.addHash(m_iRow2);
	}

	/**
	 * Follows evaluate step for step but calls the check variants and advances m_lookToken; a null
	 * book or negative sheet index just returns without pushing anything.
	 */
	public void look(Evaluator evaluator) throws InterruptedException {
		evaluator.m_lookToken = m_next;
		short supSheet1 = m_externSheet.m_iSupSheet1;
		short supSheet2 = m_externSheet.m_iSupSheet2;
		BookImpl bookimpl = m_externSheet.m_supBook.m_book;
		if (bookimpl == null || supSheet1 < 0 || supSheet2 < 0) {
			return;
		}
		int row1 = m_iRow1;
		if (m_bRow1Relative) {
			row1 = 0x3fffffff & row1 + evaluator.m_iRelativeRowOffset;
		}
		int col1 = m_iCol1;
		if (m_bCol1Relative) {
			col1 = 32767 & col1 + evaluator.m_iRelativeColOffset;
		}
		int row2 = m_iRow2;
		if (m_bRow2Relative) {
			row2 = 0x3fffffff & row2 + evaluator.m_iRelativeRowOffset;
		}
		int col2 = m_iCol2;
		if (m_bCol2Relative) {
			col2 = 32767 & col2 + evaluator.m_iRelativeColOffset;
		}
		if (supSheet1 == supSheet2) {
			SheetImpl sheetimpl = bookimpl.getSheetImpl(supSheet1);
			if (m_bValue) {
				evaluator.checkArea3dV(sheetimpl, row1, col1, row2, col2);
			} else {
				evaluator.checkRange(sheetimpl, row1, col1, row2, col2);
			}
		} else {
			evaluator.checkRange3d(bookimpl, supSheet1, row1, col1, supSheet2, row2, col2);
		}
	}

	public void setOperandType(short operandType) {
		super.setOperandType(operandType);
		m_bValue = isValueOperand();
	}

	/**
	 * Column arguments are narrowed to short, and m_bValue is derived only after the base
	 * constructor has run.
	 */
	public TokenArea3d(ExternSheet externsheet, int row1, int col1, int row2, int col2,
			boolean row1Relative, boolean col1Relative, boolean row2Relative, boolean col2Relative,
			short token, int attributes) {
		super(externsheet, token, attributes);
		m_iRow1 = row1;
		m_iCol1 = (short) col1;
		m_iRow2 = row2;
		m_iCol2 = (short) col2;
		m_bRow1Relative = row1Relative;
		m_bCol1Relative = col1Relative;
		m_bRow2Relative = row2Relative;
		m_bCol2Relative = col2Relative;
		m_bValue = isValueOperand();
	}

	/**
	 * Relative corners are resolved against the unparser's current row and column with the same
	 * wrapping as evaluate, and the text is written into the current buffer after super.unparse.
	 */
	public void unparse(Unparser unparser) {
		super.unparse(unparser);
		int row1 = m_iRow1;
		if (m_bRow1Relative) {
			row1 = 0x3fffffff & row1 + unparser.getRow();
		}
		int col1 = m_iCol1;
		if (m_bCol1Relative) {
			col1 = 32767 & col1 + unparser.getCol();
		}
		int row2 = m_iRow2;
		if (m_bRow2Relative) {
			row2 = 0x3fffffff & row2 + unparser.getRow();
		}
		int col2 = m_iCol2;
		if (m_bCol2Relative) {
			col2 = 32767 & col2 + unparser.getCol();
		}
		CharBuffer charbuffer = unparser.m_bufs[unparser.m_iBuf];
		// Each absolute marker is the negation of its own relative flag, so every coordinate is
		// marked on its own.
		Helpers.formatArea(row1, col1, row2, col2, !m_bRow1Relative, !m_bCol1Relative,
				!m_bRow2Relative, !m_bCol2Relative, true, charbuffer);
	}

	public void write(PostfixPtr postfixptr) {
		super.write(postfixptr);
		// Each corner is written with its own row and column relative flags.
		postfixptr.putRef(m_iRow1, m_iCol1, m_iRow2, m_iCol2, m_bRow1Relative,
				m_bCol1Relative, m_bRow2Relative, m_bCol2Relative,
				((postfixptr.m_bBiff8) ? -3 : -15), (short) 61);
	}

	/**
	 * May return null; evaluate and look treat a null book as the error case.
	 */
	BookImpl getBook() {
		return m_externSheet.m_supBook.m_book;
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

	ExternSheet getExternSheet() {
		return m_externSheet;
	}

	/**
	 * The type predicates below are constant: this token always reports itself as an area
	 * reference.
	 */
	boolean isArea() {
		return true;
	}

	public boolean isCol1Relative() {
		return m_bCol1Relative;
	}

	public boolean isCol2Relative() {
		return m_bCol2Relative;
	}

	public boolean isReference() {
		return true;
	}

	public boolean isAreaToken() {
		return true;
	}

	public boolean isRow1Relative() {
		return m_bRow1Relative;
	}

	public boolean isRow2Relative() {
		return m_bRow2Relative;
	}

	/**
	 * The setters leave the relative flags and m_bValue unchanged; setCol1 and setCol2 narrow
	 * their argument to short.
	 */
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

	void setExternSheet(ExternSheet externsheet) {
		m_externSheet = externsheet;
	}
}
