package com.f1j.calc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.f1j.ss.BookImpl;
import com.f1j.ss.BookModelImpl;
import com.f1j.util.Value;

/**
 * Relative references of copied formulas: they follow the copy, and one the copy moves off the
 * sheet (above row 1, left of column A, past the last row or column) becomes #REF!.
 */
public class RefAdjustTest
{
	private static BookModelImpl newBook() throws Exception
	{
		BookModelImpl book = new BookModelImpl();
		book.initWorkbook();
		return book;
	}

	/** The formula text of a #REF! error value. */
	private static String ref(BookModelImpl book)
	{
		// Built from the error token rather than typed in, so the expected text follows the book's
		// own spelling of #REF!.
		return Value.getValueErrorToken(Value.eInvalidRef, ((BookImpl) book.getBook()).getGroup()).toString();
	}

	@Test
	public void copiedReferenceMovedOffTheSheetBecomesRefError() throws Exception
	{
		BookModelImpl book = newBook();
		book.setNumber(0, 0, 5);
		book.setFormula(1, 0, "A1*2");
		book.setFormula(2, 1, "A3+$A$1");
		// down it follows; one row up (above row 1) and one column left (left of A) it cannot
		book.copyRange(1, 0, 1, 0, book, 2, 0, 2, 0);
		// The copy goes one row up, so A1 would point above row 1.
		book.copyRange(1, 0, 1, 0, book, 0, 0, 0, 0);
		// The copy goes from B3 to A4, one column left, so A3 would fall left of column A. The
		// absolute $A$1 is kept.
		book.copyRange(2, 1, 2, 1, book, 3, 0, 3, 0);
		book.recalc();
		assertEquals("=A2*2", book.getFormula(2, 0));
		assertEquals("=" + ref(book) + "*2", book.getFormula(0, 0));
		// Once recalculated, a #REF! in the formula makes the cell an error.
		assertEquals(Value.eError, book.getType(0, 0));
		assertEquals("=" + ref(book) + "+$A$1", book.getFormula(3, 0));
		assertEquals(Value.eError, book.getType(2, 0));
	}

	@Test
	public void copiedAreaWithACornerOffTheSheetBecomesRefError() throws Exception
	{
		BookModelImpl book = newBook();
		book.setNumber(0, 0, 1);
		book.setNumber(1, 2, 2);
		book.setFormula(1, 1, "SUM(A1:C2)+$A$1");
		book.copyRange(1, 1, 1, 1, book, 2, 1, 2, 1);
		// The copy shifts the formula by 32765 columns, so A and C land on 32765 and 32767 (AVLF,
		// AVLH), the last column.
		book.copyRange(1, 1, 1, 1, book, 1, 32766, 1, 32766);
		// past the last column, above row 1
		book.copyRange(1, 1, 1, 1, book, 1, 32767, 1, 32767);
		book.copyRange(1, 1, 1, 1, book, 0, 1, 0, 1);
		book.recalc();
		assertEquals("=SUM(A2:C3)+$A$1", book.getFormula(2, 1));
		assertEquals("=SUM(AVLF1:AVLH2)+$A$1", book.getFormula(1, 32766));
		// One column further, C would be column 32768, past the last one, so the whole area
		// becomes #REF!.
		assertEquals("=SUM(" + ref(book) + ")+$A$1", book.getFormula(1, 32767));
		assertEquals("=SUM(" + ref(book) + ")+$A$1", book.getFormula(0, 1));
		assertEquals(Value.eError, book.getType(0, 1));
	}
}
