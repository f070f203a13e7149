/*
 * Holds the branch targets of a choice construct: m_tokens[k] is where the code for index k+1
 * starts, and m_goto is the token after the whole construct. Normally it pops an integer index and
 * jumps to that branch, or sets an error and jumps to m_goto. In special mode the index is an
 * array, so it records which indexes occur, pushes zero placeholders and starts with the lowest
 * branch in use.
 */
package com.f1j.calc;

import com.f1j.ss.CopyInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.ValueArray;

public class TokenChoose extends TokenGoto {
	public Token[] m_tokens;

	short m_eSpecial;

	/**
	 * Only the array is new; the branch tokens themselves are shared with the original.
	 */
	public Token clone(CopyInfo copyinfo) {
		TokenChoose tokenchoose = new TokenChoose();
		tokenchoose.m_goto = m_goto;
		int i = m_tokens.length;
		tokenchoose.m_tokens = new Token[i];
		for (int j = 0; j < i; j++)
			tokenchoose.m_tokens[j] = m_tokens[j];

		tokenchoose.m_eSpecial = m_eSpecial;
		return tokenchoose;
	}

	public void evaluate(Evaluator eva) throws InterruptedException {
		int i;
		if (m_eSpecial != eSpecialNormal) {
			Value val = eva.m_val;
			val.checkRWArray();
			ValueArray array = val.m_rwArray;
			CharBuffer bits = val.m_text;
			if (bits == null)
				bits = val.m_text = new CharBuffer();
			// mark every choice index used by the array
			bits.allocBits(m_tokens.length + 1);
			scan: {
				// The scan stops at the first non-number, which is copied into val, or at the
				// first index out of range, which sets an error; both then fall through to the
				// normal path below.
				for (i = array.getRowCount(); i-- > 0;) {
					com.f1j.util.Value row[] = array.getRow(i);
					for (int k = array.getColCount(); k-- > 0;) {
						com.f1j.util.Value cell = row[k];
						if (!cell.checkNumber(eva.m_calcEngine.m_group)) {
							val.copy(cell);
							break scan;
						}
						int choice = (int) cell.m_nNumber;
						if (choice <= 0 || choice > m_tokens.length) {
							val.setError((short) 3);
							break scan;
						}
						bits.setBit(choice, true);
					}

				}

				// Pushes a zero for each unused index below the lowest used one and jumps to that
				// branch: for indexes {3,2}, one zero is pushed for index 1 and evaluation
				// continues at m_tokens[1].
				for (i = 1; !bits.getBit(i);) {
					eva.getPreIncVal().setZero();
					i++;
				}

				val.m_tokenChoose = this;
				eva.m_calcToken = m_tokens[i - 1];
				return;
			}
		}
		Value v = eva.getPostDecVal();
		if (v.checkInt(eva)) {
			int j = (int) v.m_nNumber;
			if (j > 0 && j <= m_tokens.length) {
				eva.m_calcToken = m_tokens[j - 1];
				return;
			}
			v.setError((short) 3);
		}
		eva.m_calcToken = m_goto;
		// incVal puts the popped slot back, so it remains on the stack as the result.
		eva.incVal();
	}

	public void replaceToken(Token token, Token token1) {
		super.replaceToken(token, token1);
		if (m_tokens != null) {
			int i = m_tokens.length;
			while (i-- > 0)
				if (m_tokens[i] == token)
					m_tokens[i] = token1;
		}
	}

	/**
	 * Layout: token, byte 4, choice count, then one goto per choice at offsets 2, 4, and so on,
	 * with the end goto at (n+1)*2.
	 */
	public void write(PostfixPtr postfixptr) {
		postfixptr.putToken(getToken());
		postfixptr.putByte(4);
		int i = m_tokens.length;
		postfixptr.putWord(i);
		for (int j = 0; j < i; j++)
			postfixptr.addGoto(m_tokens[j], (j + 1) * 2);

		postfixptr.addGoto(m_goto, (i + 1) * 2);
	}
}
