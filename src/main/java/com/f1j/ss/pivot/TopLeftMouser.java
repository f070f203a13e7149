/*
 * Detects the pointer over the top-left cells of a pivot range and toggles that range's top-left
 * selection on a button press. hit() scans the sheet's pivot ranges, keeps the matching one in
 * m_pivotRange and picks the cursor. down() uses that stored range, so it relies on a successful
 * hit() first.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.SheetImpl;

class TopLeftMouser extends Mouser {

	private PivotRangeImpl	m_pivotRange;

	private short			m_cursor	= 27;

	TopLeftMouser(com.f1j.ss.pivot.Controller ctrl) {
		super(ctrl, (short) 27, com.f1j.ss.UIEvent.eContextPivotRange);
	}

	@Override
	public short getCursor() {
		return m_cursor;
	}

	@Override
	public boolean hit() {
		if (isSelectionEnabled()) {
			final SheetImpl sheet = m_controller.getSSController().getSheetImpl();

			int n = sheet.getPivotRangeCount();
			// Scans from the last pivot range to the first, so the last one that matches wins.
			while (n-- > 0) {
				m_pivotRange = sheet.getPivotRangeImpl(n);

				int nRows = m_pivotRange.getFirstDataRow() - m_pivotRange.getBounds().getRow1();
				// A row area with fields costs one row. For example, first data row 5, top row 3,
				// row fields present gives 1, which still qualifies.
				if (m_pivotRange.getRowArea().getFieldCount() != 0) {
					nRows--;
				}
				if (nRows > 0) {
					// Both tests need the top row and a column left of area 2's selection. The
					// first also needs the pointer within 0.40 of a row from the top, the second
					// within 0.25 of a column from the left edge.
					if (m_helper.getRow() == m_pivotRange.getBounds().getRow1()
							&& m_helper.getCol() >= m_pivotRange.getBounds().getCol1()
							&& m_helper.getCol() < m_pivotRange.getArea((short) 2).getSelectionArea().getCol1()
							&& m_helper.getRowEx() <= m_pivotRange.getBounds().getRow1() + 0.40) {
						m_cursor = 27;
						return true;
					} else if (m_helper.getRow() == m_pivotRange.getBounds().getRow1()
							&& m_helper.getCol() >= m_pivotRange.getBounds().getCol1()
							&& m_helper.getCol() < m_pivotRange.getArea((short) 2).getSelectionArea().getCol1()
							&& m_helper.getColEx() <= m_pivotRange.getBounds().getCol1() + 0.25) {
						m_cursor = 26;
						return true;
					}
				}
			}
		}

		return false;
	}

	@Override
	public boolean down() {
		m_controller.getPivotView().getSelection();

		// Toggle if:
		// button 1 is pressed or the cell is not selected
		if (getButton() == 1
				|| !getSSView().getSelection().contains(m_helper.getRow(), m_helper.getCol())) {
			m_controller.getPivotView().getSelection().toggleTopLeft(m_pivotRange);
		}

		super.down();
		return true;
	}

}
