package com.f1j.ss;

/**
 * The common format of the current selection of a view: the selected cells, or while a cell is
 * edited, the selected characters of the edit.
 */
public interface SelectionFormat
{
	AlignFormat align();

	FillFormat fill();

	FontFormat font();

	/**
	 * The number format is com.f1j.util's, not a type of this package.
	 */
	com.f1j.util.NumberFormat number();
}
