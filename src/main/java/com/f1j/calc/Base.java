package com.f1j.calc;

import com.f1j.util.CopyInfo;

/**
 * The base of the calc engine's objects (formulas, tokens, functions, the evaluator). It also
 * decodes token codes: bits 5 and 6 of a code (0x60) give the operand class of an operand token,
 * 0x20 for a reference, 0x40 for a value and 0x60 for an array; the base token of a code has the
 * reference class.
 */
public class Base extends HitIndexObj
{
	static final short kOperandClassMask = 0x60;
	static final short kRefOperand = 0x20;
	static final short kValueOperand = 0x40;
	static final short kArrayOperand = 0x60;

	public Base() {
	}

	protected Base(Base src, CopyInfo copyInfo) {
		super(src, copyInfo);
	}

	/**
	 * Marks the object as used, so that it is written and kept.
	 */
	public void setUsed() {
		setUsedIndexFlag();
	}

	/**
	 * The token code with its operand class made the reference class; codes without an operand
	 * class are their own base.
	 */
	public static short getTokenBase(int eToken) {
		// A code with no class bits stays as it is: 0x03 gives 0x03.
		if ((eToken & kOperandClassMask) == 0)
			return (short) eToken;
		// This clears the class bits and sets 0x20, so 0x41 and 0x61 both give 0x21.
		return (short) ((eToken & ~kOperandClassMask) | kRefOperand);
	}

	/**
	 * The operand class bits of a token code.
	 */
	public static short getOperandType(int eToken) {
		return (short) (eToken & kOperandClassMask);
	}

	public static boolean isRefOperand(int eToken) {
		return (eToken & kOperandClassMask) == kRefOperand;
	}

	public static boolean isValueOperand(int eToken) {
		return (eToken & kOperandClassMask) == kValueOperand;
	}

	public static boolean isArrayOperand(int eToken) {
		return (eToken & kOperandClassMask) == kArrayOperand;
	}
}
