/*
 * Represents one step of a formula in postfix order, linked through m_next. The 16-bit code
 * carries an operand type in bits 5–6, and the attribute byte holds a parenthesis count in its low
 * five bits and a token type in bits 5–6. Operator codes act directly in evaluate and unparse,
 * while the reference getters and setters are defaults for subclasses that return -1, false or
 * null and ignore writes.
 */
package com.f1j.calc;

import com.f1j.ss.BookImpl;
import com.f1j.ss.CopyInfo;
import com.f1j.util.Const;
import com.f1j.util.Mutable;

/**
 * A general token in a formula, such as operators, constants, and references.
 */
public class Token extends Base {
	public short m_eToken;
	public byte m_iAttributes;
	public Token m_next;
	public static final short eTokenTypeValue = 0;
	public static final short eTokenTypeArray = 1;
	public static final short eTokenTypeRange = 2;
	public static final short eTokenTypeCouldBeArray = 3;

	public Token(short lToken, int iAttributes) {
		m_eToken = lToken;
		m_iAttributes = (byte)iAttributes;
	}

	/**
	 * Copies the code and attributes but not the m_next link, so the caller must relink the copy.
	 */
	public Token clone(CopyInfo cip) {
		return new Token(m_eToken, getAttributes());
	}

	/**
	 * Both generic copy methods always throw, and because they are final, subclasses cannot enable
	 * them.
	 */
	public final Mutable newInstance(com.f1j.util.CopyInfo cip) {
		throw new UnsupportedOperationException();
	}

	public final void copy(Const right, com.f1j.util.CopyInfo cip) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Overloads rather than overrides Object.equals; tokens are equal only for the same runtime
	 * class, code and attribute byte.
	 */
	public boolean equals(Token comp) {
		return this.getClass() != comp.getClass() ? false : m_eToken == comp.m_eToken && m_iAttributes == comp.m_iAttributes;
	}

	/**
	 * Operator codes call the matching evaluator operation, and any other code does nothing; in
	 * every case the evaluator's current token moves to m_next.
	 */
	public void evaluate(Evaluator evaluator) throws InterruptedException {
		switch(m_eToken) {
			case 3:
				evaluator.add();
				break;
			case 4:
				evaluator.sub();
				break;
			case 5:
				evaluator.mul();
				break;
			case 6:
				evaluator.div();
				break;
			case 7:
				evaluator.power();
				break;
			case 8:
				evaluator.concat();
				break;
			case 9:
				evaluator.lt();
				break;
			case 10:
				evaluator.le();
				break;
			case 11:
				evaluator.eq();
				break;
			case 12:
				evaluator.ge();
				break;
			case 13:
				evaluator.gt();
				break;
			case 14:
				evaluator.ne();
				break;
			case 15:
				evaluator.iSect();
				break;
			case 16:
				evaluator.union();
				break;
			case 17:
				evaluator.range();
				break;
			case 19:
				evaluator.uMinus();
				break;
			case 20:
				evaluator.percent();
				break;
			case 22:
				evaluator.missArg();
				break;
			default:
				break;
		}
		evaluator.m_calcToken = m_next;
	}

	public final short findNearestOperator() {
		// Walks forward tracking a value depth that starts at 1 for this token's own result. It
		// returns the first operator that brings the depth to 1 or below, meaning the one that
		// consumes this value, or 0 if there is none.
		int iCount = 1;
		Token pTok = m_next;
		while(pTok != null) {
			switch(pTok.getBaseToken()) {
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
					// Codes 3 to 17 each lower the depth by one. Example: this token, then a token
					// from the group below, then code 3 gives depths 1, 2, 1, so 3 is returned.
					--iCount;
					if(iCount <= 1)
						return pTok.getToken();
					break;
				case 22:
				case 23:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32:
				case 35:
				case 36:
				case 37:
				case 38:
				case 39:
				case 42:
				case 43:
				case 44:
				case 45:
				case 57:
				case 58:
				case 59:
				case 60:
				case 61:
					// These codes each add one to the depth; codes not listed, such as 19 and 20,
					// leave it unchanged.
					iCount++;
					break;
				case 33:
				case 34:
					// A function consumes its argument count and leaves one result, so the depth
					// drops by the count minus one.
					iCount -= pTok.getArgCount() - 1;
					if(iCount <= 1)
						return pTok.getToken();
					break;
				default:
					break;
			}
			pTok = pTok.m_next;
		}
		return 0;
	}

	public void fixup(CalcEngine engine) {
	}

	public void fixupDataExtensions(CalcEngine engine) {
	}

	public void fixupIndexExtensions(CalcEngine engine) {
	}

	public final int getAttributes() {
		return m_iAttributes;
	}

	public final short getBaseToken() {
		return Base.getTokenBase(m_eToken);
	}

	public int getFormulaFlags() {
		switch(m_eToken) {
			case 17:
				return 16384;
			default:
				return 0;
		}
	}

	public Func getFunc() {
		return null;
	}

	public short getFuncNum() {
		Func func = this.getFunc();
		return func != null ? func.m_eFuncNum : (short)-1;
	}

	public final short getOperandType() {
		return Base.getOperandType(m_eToken);
	}

	/**
	 * get number of parenthesis around the token
	 */
	public final int getParens() {
		// Uses the low five bits, so the count ranges from 0 to 31.
		return (m_iAttributes & 31) >> 0;
	}

	/**
	 * Returns different meaning depending on which derived
	 * class this is. For normal tokens, it is the parenthesis count
	 * if tAttr, if volatile count if tExternCount
	 */
	public int getUnparseParens() {
		return (m_iAttributes & 31) >> 0;
	}

	public final short getToken() {
		return m_eToken;
	}

	public short getTokenType() {
		// An attribute type of 3 wins. Otherwise operand bits 32, 64 and 96 of the code map to
		// range (2), value (0) and array (1), and without them the attribute type is returned.
		short tokType = (short)((m_iAttributes & 96) >> 5);
		if(tokType == 3)
			return 3;
		switch(m_eToken & 96) {
			case 32:
				return 2;
			case 64:
				return 0;
			case 96:
				return 1;
			default:
				return tokType;
		}
	}

	public int getWriteFlags() {
		return 0;
	}

	public int getWriteDeleteFlags() {
		return 0;
	}

	public void hashCode(Formula formula) {
		formula.addHash(m_eToken);
	}

	public final boolean isArrayOperand() {
		return Base.isArrayOperand(m_eToken);
	}

	public boolean isConstant() {
		return false;
	}

	public boolean isReference() {
		return false;
	}

	public boolean isRefToken() {
		return false;
	}

	public boolean isAreaToken() {
		return false;
	}

	public boolean isNameToken() {
		return false;
	}

	public final boolean isRefOperand() {
		return Base.isRefOperand(m_eToken);
	}

	public final boolean isValueOperand() {
		return Base.isValueOperand(m_eToken);
	}

	public void look(Evaluator evaluator) throws InterruptedException {
		evaluator.m_lookToken = m_next;
	}

	public boolean needsCopyWithinGroup(CopyInfo cip) {
		return false;
	}

	public void replaceToken(Token oldChild, Token newChild) {
		if(m_next == oldChild)
			m_next = newChild;
	}

	public void setOperandType(short eOperandType) {
		// Clears bits 5–6 of the code and ORs the argument in unshifted, so the argument must
		// already sit in those bits, such as 64.
		m_eToken = (short)((m_eToken & -97) | eOperandType);
	}

	/**
	 * set number of parenthesis around the token
	 */
	public void setParens(int nParens) {
		// Example: 3 parentheses on attribute byte 0x40 give 0x43, which keeps the token type
		// bits.
		if(nParens > 31)
			throw new IllegalArgumentException();
		m_iAttributes = (byte)((m_iAttributes & -32) | nParens);
	}

	public void setTokenType(short iTokenType) {
		m_iAttributes = (byte)((m_iAttributes & -97) | (iTokenType << 5));
	}

	public void setUsed() {
	}

	public void unparse(Unparser unparser) {
		switch(m_eToken) {
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
				Op.unparse(m_eToken, unparser);
				return;
			// Code 22 writes nothing and only advances the unparser's buffer position; other codes
			// produce no text here.
			case 22:
				++unparser.m_iBuf;
			default:
				return;
		}
	}

	public void write(PostfixPtr ptr) {
		ptr.putToken(this.getToken());
	}

	int getArgCount() {
		return Op.getOp(m_eToken).getOperandCount();
	}

	BookImpl getBook() {
		return null;
	}

	public int getCol1() {
		return -1;
	}

	public int getCol2() {
		// The second corner defaults to the first, so a single-cell subclass only overrides
		// getCol1; the row and relative-flag getters follow the same pattern.
		return getCol1();
	}

	ExternSheet getExternSheet() {
		return null;
	}

	public int getRow1() {
		return -1;
	}

	public int getRow2() {
		return getRow1();
	}

	boolean isArea() {
		return false;
	}

	public boolean isCol1Relative() {
		return false;
	}

	public boolean isCol2Relative() {
		return isCol1Relative();
	}

	public boolean isRow1Relative() {
		return false;
	}

	public boolean isRow2Relative() {
		return isRow1Relative();
	}

	void setCol1(int col) {
	}

	void setCol2(int col) {
	}

	void setRow1(int row) {
	}

	void setRow2(int row) {
	}

	void setExternSheet(ExternSheet externSheet) {
	}

	public boolean isHit() {
		return false;
	}

	public String toString() {
		return super.toString();
	}
}
