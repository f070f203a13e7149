package com.f1j.ss;

/**
 * A reference to one cell of a view: the pane it is shown in, its row and its column.
 */
public class CellRef extends TCell
{
	/**
	 * Final, so the pane stays the one the reference was made in.
	 */
	private final int m_nPane;

	public CellRef(int nPane, int row, int col) {
		super(row, col);
		m_nPane = nPane;
	}

	/**
	 * The pane of the view the cell was taken from.
	 */
	public int getPane() {
		return m_nPane;
	}
}
