package com.f1j.ss.report;

import com.f1j.ss.Cell;

/**
 * Visits the cells of an area row by row. Each call returns false to stop the visit.
 */
public interface CellVisitor
{
	/**
	 * Called before the cells of a row.
	 */
	boolean onStartRow(int row);

	/**
	 * A cell of the row; the cell is null where the sheet has none.
	 */
	boolean onCell(int row, int column, Cell cell);

	/**
	 * Called only after every cell of the row.
	 */
	boolean onEndRow(int row);
}
