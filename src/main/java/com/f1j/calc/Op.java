package com.f1j.calc;

import com.f1j.util.CharBuffer;

/**
 * The operators of formulas, one object for each operator token, chained from m_firstOp in the
 * order the parser tries them (longer spellings before their prefixes). m_iOrder is the binding
 * level the parser (parseOperator) works with: 0 binds tightest (range), 9 loosest
 * (comparisons).
 */
public class Op
{
	/**
	 * The operator token code.
	 */
	public final short m_eOpToken;
	/**
	 * The spelling; the union operator is written with the locale's list separator instead.
	 */
	public final char[] m_name;
	public final int m_iOrder;
	/**
	 * A prefix operator, taking one operand that follows it.
	 */
	public final boolean m_bIsUnary;
	/**
	 * A postfix operator, taking one operand that comes before it.
	 */
	public final boolean m_bIsPostUnary;
	/**
	 * The operands are references (range, intersection and union), not values.
	 */
	public final boolean m_bRefOperands;
	public Op m_nextOp;

	public static final Op m_firstOp;

	/**
	 * Indexed by token code; 32 entries cover the codes used, 3 to 20.
	 */
	private static final Op[] s_ops = new Op[32];

	private Op(int eOpToken, String name, int iOrder, boolean bIsUnary, boolean bIsPostUnary, boolean bRefOperands) {
		m_eOpToken = (short) eOpToken;
		m_name = name.toCharArray();
		m_iOrder = iOrder;
		m_bIsUnary = bIsUnary;
		m_bIsPostUnary = bIsPostUnary;
		m_bRefOperands = bRefOperands;
	}

	static {
		// Chain order matters. Two-character spellings come before their one-character prefixes,
		// so "<=" is not read as "<". The binary + and - come before the unary ones of the same
		// spelling.
		Op[] ops = {
			new Op(10, "<=", 9, false, false, false),
			new Op(12, ">=", 9, false, false, false),
			new Op(14, "<>", 9, false, false, false),
			new Op(9, "<", 9, false, false, false),
			new Op(13, ">", 9, false, false, false),
			new Op(11, "=", 9, false, false, false),
			new Op(8, "&", 8, false, false, false),
			new Op(3, "+", 7, false, false, false),
			new Op(4, "-", 7, false, false, false),
			new Op(5, "*", 6, false, false, false),
			new Op(6, "/", 6, false, false, false),
			new Op(7, "^", 5, false, false, false),
			new Op(20, "%", 4, false, true, false),
			new Op(18, "+", 3, true, false, false),
			new Op(19, "-", 3, true, false, false),
			new Op(16, ",", 2, false, false, true),
			new Op(17, ":", 0, false, false, true),
			new Op(15, " ", 1, false, false, true),
		};
		// Links each entry to the next; the last keeps a null m_nextOp.
		for (int i = 0; i < ops.length; i++) {
			if (i + 1 < ops.length)
				ops[i].m_nextOp = ops[i + 1];
			s_ops[ops[i].m_eOpToken] = ops[i];
		}
		m_firstOp = ops[0];
	}

	/**
	 * The operator of token code eOpToken, or null.
	 */
	public static Op getOp(short eOpToken) {
		// Codes outside the table, or unused in it, give null.
		return eOpToken >= 0 && eOpToken < s_ops.length ? s_ops[eOpToken] : null;
	}

	public int getOperandCount() {
		return m_bIsUnary || m_bIsPostUnary ? 1 : 2;
	}

	/**
	 * Writes operator eOpToken: the operand texts are the top buffers of the unparser; the result
	 * replaces them in the lowest.
	 */
	public static void unparse(short eOpToken, Unparser unparser) {
		Op op = getOp(eOpToken);
		CharBuffer[] bufs = unparser.m_bufs;
		// Prefix: the operator goes in front of the top buffer, and the buffer count stays.
		if (op.m_bIsUnary) {
			bufs[unparser.m_iBuf].insert(op.m_name, 0, 0, op.m_name.length);
		} else if (op.m_bIsPostUnary) {
			bufs[unparser.m_iBuf].append(op.m_name, 0, op.m_name.length);
		} else {
			// Binary: the left operand is one buffer down. "A1" and "B1" with + become "A1+B1"
			// there, and the stack drops by one.
			CharBuffer left = bufs[unparser.m_iBuf - 1];
			// Union is written with the locale's list separator, not the stored comma.
			if (eOpToken == 16)
				left.append(unparser.m_chListSep);
			else
				left.append(op.m_name, 0, op.m_name.length);
			left.append(bufs[unparser.m_iBuf]);
			unparser.m_iBuf--;
		}
	}
}
