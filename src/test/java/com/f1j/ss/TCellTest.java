package com.f1j.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Cell positions as the selection moves them when rows are inserted or deleted, and the areas
 * left when one area is taken out of another.
 */
public class TCellTest
{
	@Test
	public void rowsMoveOnlyInsideTheAffectedRange()
	{
		TCell cell = new TCell(5, 2);
		cell.offsetRow(3, 10, 4);
		assertEquals(9, cell.getRow());
		cell.offsetRow(20, 30, 4);
		assertEquals(9, cell.getRow());

		// Cells order row by row, then column by column.
		assertTrue(new TCell(1, 9).compare(new TCell(2, 0)) < 0);
		assertTrue(new TCell(2, 1).compare(new TCell(2, 0)) > 0);
		assertEquals(0, new TCell(2, 0).compare(new TCell(2, 0)));
	}

	@Test
	public void subtractingAnInnerAreaLeavesTheFourPiecesAroundIt()
	{
		TArea[] pieces = new TArea(0, 0, 9, 9).subtract(new TArea(3, 3, 5, 5));
		assertEquals(4, pieces.length);
		assertEquals("0,0,2,9 3,0,5,2 3,6,5,9 6,0,9,9", toString(pieces));
		pieces = new TArea(0, 0, 9, 9).subtract(new TArea(0, 3, 5, 5));
		assertEquals("0,0,5,2 0,6,5,9 6,0,9,9", toString(pieces));
	}

	private static String toString(TArea[] areas)
	{
		StringBuilder s = new StringBuilder();
		for (TArea a : areas)
			s.append(s.length() == 0 ? "" : " ").append(a.getRow1() + "," + a.getCol1() + "," + a.getRow2() + "," + a.getCol2());
		return s.toString();
	}
}
