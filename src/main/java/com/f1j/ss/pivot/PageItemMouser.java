/*
 * Handles mouse hits on the selected-item cell of a pivot page field. hit finds the pivot range,
 * page area and field index under the pointer and stores them in the fields, and down, which must
 * follow a true hit, selects that field's page items. Control-click adds to an existing pivot item
 * selection.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.Region;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TAreaConst;

//
// Page item list.
//
class PageItemMouser extends Mouser
{
	private PivotRangeImpl m_pivotRange;
	private PageArea       m_area;
	private int            m_nField;
	private boolean        m_bAdd;

	PageItemMouser(Controller controller)
	{
		super(controller, (short) 26, com.f1j.ss.UIEvent.eContextPivotRange);
	}

	public boolean hit()
	{
		if (isSelectionEnabled())
		{
			// control-click adds to an existing pivot item selection
			m_bAdd = isControlDown() && m_controller.getPivotView().getSelection().isPivotItemSelection();

			SheetImpl sheet     = m_controller.getSSController().getSheetImpl();
			int       row       = m_helper.getRow();
			int       col       = m_helper.getCol();

			// A new selection is refused when the pointer is more than a quarter of a cell into
			// the column, or when control is held and there is no item selection to add to.
			if (!m_bAdd && (m_helper.getColEx() - col > 0.25 || isControlDown()))
			{
				m_pivotRange = null;
				m_area = null;
				return false;
			}

			int       nRanges   = sheet.getPivotRangeCount();

			// Pivot ranges are scanned from last to first, and the first page field whose item
			// cell, one column right of its label, holds the pointer wins.
			while (--nRanges >= 0)
			{
				m_pivotRange = sheet.getPivotRangeImpl(nRanges);
				m_area    = m_pivotRange.getPageArea();

				Region region = m_area.getFieldLabels();
				m_nField = -1;
				for (int i = region.getAreaCount(); --i >= 0; )
				{
					TAreaConst sba = region.getAreaConst(i);
					if (row == sba.getRow1() && col == sba.getCol1() + 1)
					{
						m_nField = i;
						break;
					}
				}

				if (m_nField >= 0)
				{
					return true;
				}
			}
		}
		m_pivotRange = null;
		m_area    = null;
		return false;
	}

	public boolean down()
	{
		com.f1j.ss.Selection selSheet = getSSView().getSelection();
		Selection        selPivot = m_controller.getPivotView().getSelection();
		FieldImpl        field   = (FieldImpl)m_area.getField(m_nField);

		// The page item selection changes when getButton returns 1 or when the click falls outside
		// the current sheet selection.
		if (getButton() == 1 || !selSheet.contains(m_helper.getRow(), m_helper.getCol()))
		{
			if (m_bAdd)
			{
				selPivot.addPageItemSelection(field);
			}
			else
			{
				selPivot.setPageItemSelection(field);
			}
		}
		super.down();
		return true;
	}
}
