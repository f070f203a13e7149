package com.f1j.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.f1j.ss.BookImpl;
import com.f1j.ss.BookModelImpl;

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
		assertEquals(3, Base.getTokenBase(3));
		// Extended codes keep their high bits: the virtual reference 2464 in value class.
		assertEquals(2464, Base.getTokenBase(2464 + 0x20));

		assertTrue(Base.isValueOperand(0x44));
		assertTrue(Base.isArrayOperand(0x64));
		assertTrue(Base.isRefOperand(0x24));
		assertFalse(Base.isRefOperand(3));
	}

	/** Runs the add-in function on a number (and places, where not 0) and gives its text or error. */
	private static String convert(Evaluator eval, MiscAddinFuncs func, double fNumber, int nPlaces)
	{
		eval.m_val = eval.m_vals[0];
		eval.m_vals[0].setValue(fNumber);
		eval.m_vals[1].setValue(nPlaces);
		func.evaluate(eval, nPlaces == 0 ? 1 : 2);
		return eval.m_vals[0].isText() ? eval.m_vals[0].m_text.toString() : "error " + eval.m_vals[0].getError();
	}

	@Test
	public void decimalToBaseFunctionsWriteTheNumberInTheirBase() throws Exception
	{
		BookModelImpl book = new BookModelImpl();
		book.initWorkbook();
		Evaluator eval = new Evaluator((CalcEngine) ((BookImpl) book.getBook()).getCalcEngine());
		MiscAddinFuncs func = new MiscAddinFuncs(MiscAddinFuncs.eDec2bin, "Test", Resources.rscFnDEC2BIN, 1, 2);
		assertEquals("101", convert(eval, func, 5, 0));
		assertEquals("00000101", convert(eval, func, 5, 8));
		assertEquals("1111111111", convert(eval, func, -1, 0));
		assertEquals("error 6", convert(eval, func, 512, 0));
		func.m_nID = MiscAddinFuncs.eDec2hex;
		assertEquals("FF", convert(eval, func, 255, 0));
		func.m_nID = MiscAddinFuncs.eDec2oct;
		assertEquals("7777777770", convert(eval, func, -8, 0));
	}
}
