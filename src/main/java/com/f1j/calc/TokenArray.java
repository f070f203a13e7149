/*
 * Holds an array constant of a formula as a ValueArray. evaluate pushes it as a read-only array
 * value. unparse prints it in braces with the unparser's column and row separators. write emits
 * the operand token and seven zero bytes inline and appends the array data to a side postfix
 * buffer that is created on first use.
 */
package com.f1j.calc;

import com.f1j.ss.CopyInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.ValueArray;

public class TokenArray extends Token // array constant.
{
	public ValueArray m_array;

	public int getFormulaFlags() {
		return super.getFormulaFlags() | 262144;
	}

	/**
	 * Passes copy as false, so the clone shares the same ValueArray.
	 */
	public Token clone(CopyInfo copyinfo) {
		return new TokenArray(m_array, false, getToken(), getAttributes());
	}

	public boolean equals(Token token) {
		if (!super.equals(token))
			return false;
		TokenArray other = (TokenArray) token;
		return m_array.equals(other.m_array);
	}

	/*
	 * pushes the constant array as a read-only array value
	 */
	public void evaluate(Evaluator eva) {
		eva.m_calcToken = m_next;
		Value v = eva.getPreIncVal(); // get pointer to next value !
		v.m_roArray = m_array;
		v.m_eType = 9;
	}

	/**
	 * Only the sum of the dimensions is hashed, so 2x3 and 3x2 arrays hash alike.
	 */
	public void hashCode(Formula d) {
		super.hashCode(d);
		d.addHash(m_array.getColCount() + m_array.getRowCount());
	}

	public TokenArray(ValueArray array, boolean copy, short token, int attributes) {
		super(token, attributes);
		m_array = array;
		if (copy) {
			m_array = new ValueArray();
			m_array.copy(array);
		}
	}

	/**
	 * Walks row by row and quotes text values; element (0,0) is read before any count check, so at
	 * least one element is assumed.
	 */
	public void unparse(Unparser unparser) {
		CharBuffer buffer = unparser.m_bufs[++unparser.m_iBuf];
		buffer.init('{');
		int i = 0;
		int j = 0;
		while (true) {
			com.f1j.util.Value v = m_array.getValue(i, j);
			boolean isText = v.isText();
			if (isText)
				buffer.append('"');
			v.appendValue(buffer, unparser.m_calcEngine.m_group, unparser.m_bli);
			if (isText)
				buffer.append('"');
			if (++j < m_array.getColCount()) {
				buffer.append(unparser.m_chArrayColSep);
				continue;
			}
			j = 0;
			i++;
			if (i >= m_array.getRowCount())
				break;
			buffer.append(unparser.m_chArrayRowSep);
		}
		buffer.append('}');
	}

	public void write(PostfixPtr ptr) {
		short tmp = getToken();
		if (tmp == 32)
			tmp = 96;
		ptr.putOperandToken(tmp);
		ptr.putZeros(7);
		// The side buffer takes on the BIFF8 setting, and later array constants append to the same
		// buffer.
		if (ptr.m_arrayPostfix == null) {
			ptr.m_arrayPostfix = new PostfixPtr(new byte[128]);
			ptr.m_arrayPostfix.m_bBiff8 = ptr.m_bBiff8;
		}
		ptr.m_arrayPostfix.putArray(m_array);
	}
}
