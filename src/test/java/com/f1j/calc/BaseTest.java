package com.f1j.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The operand classes of token codes, as the parser, reader and template formulas decode them.
 */
public class BaseTest
{
	@Test
	public void operandClassesMapToTheReferenceBaseToken()
	{
		// A reference token in its value (0x44) and array (0x64) classes has the reference token
		// 0x24 as its base; operators carry no class and are their own base.
		assertEquals(0x24, Base.getTokenBase(0x44));
		assertEquals(0x24, Base.getTokenBase(0x64));
		assertEquals(0x24, Base.getTokenBase(0x24));
		// 3 has no class bits, so it is returned unchanged.
		assertEquals(3, Base.getTokenBase(3));
		// Extended codes keep their high bits: the virtual reference 2464 in value class.
		assertEquals(2464, Base.getTokenBase(2464 + 0x20));

		// The class bits alone decide these: 0x20 is a reference, 0x40 a value and 0x60 an array.
		assertTrue(Base.isValueOperand(0x44));
		assertTrue(Base.isArrayOperand(0x64));
		assertTrue(Base.isRefOperand(0x24));
		assertFalse(Base.isRefOperand(3));
	}
}
