package com.f1j.ss;

/**
 * Formulas an undo record keeps out of the book (cells saved by an edit). The book visits them
 * with its own formulas, so the formulas they use stay alive and are fixed up with the book's.
 */
public interface UndoableFormulaContainer
{
	/**
	 * Visits the kept formulas: bMarkUsed marks them used, bFixup fixes them up; bOption and
	 * sortType are passed on as the book got them.
	 */
	void visitAllFormulas(boolean bMarkUsed, boolean bFixup, boolean bOption, short sortType) throws InterruptedException;
}
