package com.f1j.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import com.f1j.util.F1Exception;
import com.f1j.util.Value;

/**
 * The rules the workbook jobs rest on: bad formulas, error values, circular references, shared
 * formula blocks of the Excel writer, and the file types and data the readers and writers refuse.
 */
public class BookRulesTest
{
	/**
	 * A refused formula must throw before the cell changes, so A1 still holds 5 after all three
	 * attempts.
	 */
	@Test
	public void badFormulasAreRefusedAndLeaveTheCell() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		book.setNumber(0, 0, 5);
		for (String formula : new String[] { "SUM(1,", "1+*2", "NOSUCHFUNC(1)" })
		{
			try
			{
				book.setFormula(0, 0, formula);
				fail(formula);
			}
			catch (InvalidArgumentException e)
			{
			}
		}
		assertEquals(5, book.getNumber(0, 0), 0);
	}

	@Test
	public void errorValuesPropagate() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		book.setFormula(0, 0, "1/0");
		book.setFormula(1, 0, "A1+1");
		book.setFormula(2, 0, "SUM(A1:A2)");
		// ERROR.TYPE gives 2 for a division by zero, and A2 and A3 both carry A1's error, so
		// 2*10+2 = 22.
		book.setFormula(0, 1, "ERROR.TYPE(A2)*10+ERROR.TYPE(A3)");
		// The text operand gives #VALUE!, type 3, and the exact-match lookup miss gives #N/A, type
		// 7, so 3*10+7 = 37.
		book.setFormula(1, 1, "ERROR.TYPE(1+\"x\")*10+ERROR.TYPE(VLOOKUP(9,A1:A2,1,0))");
		// A1 is an error, so B3 takes SQRT(-1), whose #NUM! has type 6.
		book.setFormula(2, 1, "IF(ISERROR(A1),SQRT(-1),1)");
		book.recalc();
		assertEquals(Value.eError, book.getType(2, 0));
		assertEquals(22, book.getNumber(0, 1), 0);
		assertEquals(37, book.getNumber(1, 1), 0);
		book.setFormula(3, 1, "ERROR.TYPE(B3)");
		book.recalc();
		assertEquals(6, book.getNumber(3, 1), 0);
	}

	@Test
	public void circularReferencesIterateOnlyWhenEnabled() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		book.setIterationEnabled(true);
		// With iteration on, x = x/2+1 settles at 2, and the tolerance allows for stopping short
		// of the exact limit.
		book.setFormula(0, 0, "A1/2+1");
		book.recalc();
		assertEquals(2, book.getNumber(0, 0), 0.01);
		book.setIterationEnabled(false);
		book.setFormula(1, 0, "A3+1");
		book.setFormula(2, 0, "A2+1");
		book.recalc();
		// With iteration off, the A2/A3 loop must still end with a number, not an error value.
		assertEquals(Value.eNumber, book.getType(1, 0));
	}

	@Test
	public void referencesToADeletedSheetBecomeRefErrors() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		book.insertSheets(1, 1);
		book.setSheet(1);
		book.setNumber(0, 0, 10);
		book.setSheet(0);
		book.setFormula(0, 0, "Sheet2!A1*2");
		book.recalc();
		assertEquals(20, book.getNumber(0, 0), 0);
		book.deleteSheets(1, 1);
		book.setFormula(0, 1, "ERROR.TYPE(A1)");
		book.recalc();
		// ERROR.TYPE 4 is #REF!, because A1's reference to the deleted sheet no longer resolves.
		assertEquals(4, book.getNumber(0, 1), 0);
		// a sheet inserted before Sheet1 takes a free name
		book.insertSheets(0, 1);
		// The deletion above freed the name Sheet2, so the new first sheet takes it.
		assertEquals("Sheet2", book.getSheetName(0));
		// a sheet deleted from inside a 3-D span drops out of its total at once
		book.insertSheets(1, 1);
		// These overloads lead with the sheet index: C1 is 1, 10 and 5 on the three sheets, so D1
		// of Sheet1 sums 16, and after the middle sheet goes it sums 1+5 = 6.
		book.setNumber(0, 0, 2, 1);
		book.setNumber(1, 0, 2, 10);
		book.setNumber(2, 0, 2, 5);
		book.setFormula(2, 0, 3, "SUM(Sheet2:Sheet1!C1)");
		book.recalc();
		book.deleteSheets(1, 1);
		book.recalc();
		assertEquals(6, book.getNumber(1, 0, 3), 0);
	}

	@Test
	public void sharedFormulaBlocksSurviveRepeatedExcelWrites() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		for (int r = 0; r < 10; r++)
		{
			book.setNumber(r, 0, r);
			book.setFormula(r, 1, "A" + (r + 1) + "*2");
		}
		for (int i = 0; i < 2; i++)
		{
			// Each pass writes the same book again, so the second write must still carry the
			// block; A8 holds 7, so B8 reads 14.
			BookModelImpl copy = BookJobsTest.readBack(book, (short) 11);
			assertEquals("=A8*2", copy.getFormula(7, 1));
			assertEquals(14, copy.getNumber(7, 1), 0);
		}
	}

	@Test
	public void unwritableTypesAndBinaryNoiseAreRefused() throws Exception
	{
		BookModelImpl book = BookJobsTest.sample();
		try
		{
			book.write(new ByteArrayOutputStream(), (short) 5);
			fail("Excel 5 is not written");
		}
		catch (F1Exception e)
		{
		}
		try
		{
			book.read(new ByteArrayInputStream(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
			fail("noise is no text");
		}
		catch (F1Exception e)
		{
		}
		// A failed read leaves the book with its sheets rather than empty.
		assertTrue(book.getNumSheets() >= 1);
	}
}
