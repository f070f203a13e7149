package com.f1j.ss;

/**
 * An object drawn on a cell.
 */
public interface CellDecoration
{
	/**
	 * The width the decoration takes beside the cell text, in twips.
	 */
	int getWidth();

	/**
	 * The height the decoration takes in the cell, in twips.
	 */
	int getHeight();
}
