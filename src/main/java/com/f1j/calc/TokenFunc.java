/*
 * Wraps a function call in a formula: evaluation, flags, unparsing and hashing go to its Func, and
 * write emits the operand token followed by the function number.
 */
package com.f1j.calc;

import com.f1j.ss.CopyInfo;

public class TokenFunc extends Token {
	public Func m_func;

	public Token clone(CopyInfo copyinfo) {
		return new TokenFunc(m_func, getToken(), getAttributes());
	}

	public boolean equals(Token token) {
		if (!super.equals(token)) {
			return false;
		} else {
			TokenFunc tokenfunc = (TokenFunc) token;
			// Functions are compared by identity, not by number.
			return m_func == tokenfunc.m_func;
		}
	}

	public void evaluate(Evaluator evaluator) {
		// The next token is set before the function runs.
		evaluator.m_calcToken = m_next;
		m_func.evaluate(evaluator);
	}

	/**
	 * The minimum argument count serves as the count, here and in unparse.
	 */
	int getArgCount() {
		return m_func.m_nMinArgs;
	}

	public int getFormulaFlags() {
		return m_func.getFormulaFlags();
	}

	public Func getFunc() {
		return m_func;
	}

	public int getWriteFlags() {
		return m_func.getWriteFlags();
	}

	public int getWriteDeleteFlags() {
		return m_func.getWriteDeleteFlags();
	}

	public void hashCode(Formula formula) {
		super.hashCode(formula);
		formula.addHash(m_func.getFuncNum());
	}

	public TokenFunc(Func func, short token, int attributes) {
		super(token, attributes);
		m_func = func;
	}

	public void unparse(Unparser unparser) {
		unparser.m_iBuf = m_func.unparse(unparser, m_func.m_nMinArgs,
				unparser.m_iBuf);
	}

	public void write(PostfixPtr postfixptr) {
		postfixptr.putOperandToken(getToken());
		postfixptr.putWord(m_func.getFuncNum());
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
