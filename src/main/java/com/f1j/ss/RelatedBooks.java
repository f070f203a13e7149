package com.f1j.ss;

import com.f1j.util.Obj;

/**
 * A set of books whose formulas refer to one another, so they are recalculated together. The
 * change count orders changes: a changed cell takes a new count, and a formula is recalculated
 * when one of its inputs has a newer count than it. The calc engine's subclass does the
 * recalculation.
 */
public abstract class RelatedBooks extends Obj
{
	public BookImpl[] m_books;
	public int m_iChangeCount;
	/**
	 * The change count of the last time cells were cleared; formulas reading blank cells
	 * compare with it.
	 */
	public int m_iCellsClearedChangeCount;
	public boolean m_bNeedsRecalc;
	/**
	 * Set when the formulas found stable must be looked at again in the next recalculation.
	 */
	public boolean m_bLookAtStableCells;

	protected RelatedBooks(BookImpl book) {
		// The set starts with this one book; add joins the books related to another.
		m_books = new BookImpl[] { book };
	}

	/**
	 * Joins the books related to book to this set.
	 */
	public abstract void add(BookImpl book);

	public abstract CalcValue evaluate(CalcFormula formula, SheetImpl sheet, int row, int col,
		boolean bForceValue, boolean bForceHyperlink);

	public abstract void recalc(SheetImpl sheet, int row, int col);

	public abstract void recalc(boolean bAllowInterrupts, boolean bCompleted) throws InterruptedException;

	public boolean contains(BookImpl book) {
		// Books are compared by identity, not by equals.
		for (int i = 0; i < m_books.length; i++)
			if (m_books[i] == book)
				return true;
		return false;
	}

	/**
	 * A new change count, newer than every count given out before.
	 */
	public int getNewChangeCount() {
		// This is a pre-increment from a count of 0, so the first count given out is 1.
		return ++m_iChangeCount;
	}

	/**
	 * Something changed: the books need recalculating, the stable formulas included.
	 */
	public void invalidateRecalc() {
		// Both flags are set together, because a change can make formulas found stable stale too.
		m_bNeedsRecalc = true;
		m_bLookAtStableCells = true;
	}
}
