package com.f1j.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Cell positions as the selection moves them when rows are inserted or deleted.
 */
public class TCellTest
{
	@Test
	public void rowsMoveOnlyInsideTheAffectedRange()
	{
		TCell cell = new TCell(5, 2);
		// Row 5 is inside 3..10, so it moves by 4 to 9; 9 is outside 20..30, so it stays.
		cell.offsetRow(3, 10, 4);
		assertEquals(9, cell.getRow());
		cell.offsetRow(20, 30, 4);
		assertEquals(9, cell.getRow());

		// Cells order row by row, then column by column.
		assertTrue(new TCell(1, 9).compare(new TCell(2, 0)) < 0);
		assertTrue(new TCell(2, 1).compare(new TCell(2, 0)) > 0);
		assertEquals(0, new TCell(2, 0).compare(new TCell(2, 0)));
	}
}
