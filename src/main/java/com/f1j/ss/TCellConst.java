package com.f1j.ss;

import com.f1j.util.ObjConst;

/**
 * The read-only face of a cell position (TCell).
 */
public abstract class TCellConst extends ObjConst
{
	public abstract int getRow();

	public abstract int getCol();

	/**
	 * True when this is the cell at row, col.
	 */
	public boolean equals(int row, int col) {
		// Compares the position only, and is an overload, not Object.equals.
		return getRow() == row && getCol() == col;
	}
}
