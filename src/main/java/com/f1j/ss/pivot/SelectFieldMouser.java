package com.f1j.ss.pivot;

import com.f1j.ss.Region;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TAreaConst;

/**
* Mouser that selects a field from its label in an area of a pivot range.
*/
class SelectFieldMouser extends Mouser
{
    private short m_eArea;
    private int m_nFieldIndex;
    private PivotRangeImpl m_pivotRange;

    /**
    * Constructs a SelectFieldMouser.
    * @param controller the PivotEngine Controller
    * @param eArea the area type
    */
    SelectFieldMouser(Controller controller, short eArea)
    {
        // 26 and 27 are the pointer shapes used for area 3 and the other areas
        super(controller, (eArea == 3) ? (short) 26 : (short) 27,
              com.f1j.ss.UIEvent.eContextPivotRange);
        m_eArea = eArea;
    }

    /**
    * Searches pivot ranges and the field labels of their area
    * for a field and returns whether the given location is on one.
    */
    public boolean hit()
    {
        if (isSelectionEnabled())
        {
            SheetImpl engineSheet = m_controller.getSSController().getSheetImpl();
            // Pivot ranges are scanned from the last to the first, so the highest-index range that
            // contains the point is the one kept.
            for (int i = engineSheet.getPivotRangeCount(); i-- > 0;)
            {
                m_pivotRange = engineSheet.getPivotRangeImpl(i);
                Region labels = m_pivotRange.getArea(m_eArea).getFieldLabels();
                // The field index is kept as a field so that down() can find the label that was
                // hit; labels are scanned last to first, so the highest index wins where labels
                // overlap.
                for (m_nFieldIndex = labels.getAreaCount(); m_nFieldIndex-- > 0;)
                {
                    TAreaConst area = labels.getArea(m_nFieldIndex);
                    // Only the leading edge of a label selects the field: its first
                    // quarter column in area 3, otherwise its first 0.4 row.
                    if (area.contains(m_helper.getRow(), m_helper.getCol()) &&
                        (m_eArea == 3 ? m_helper.getColEx() <= (area.getCol1() + 0.25)
                                      : m_helper.getRowEx() <= (area.getRow1() + 0.4)))
                        return true;
                }
            }
        }
        // Cleared on a miss so no stale range outlives a failed hit; down() relies on hit() having
        // returned true first.
        m_pivotRange = null;
        return false;
    }

    /**
    * Toggles the field in the pivot selection when button 1 is pressed, or when the
    * click is outside the current selection and the field's data is not already selected.
    */
    public boolean down()
    {
		com.f1j.ss.Selection ssSelection = getSSView().getSelection();
        Selection pivotSelection = m_controller.getPivotView().getSelection();
        PivotField field = m_pivotRange.getArea(m_eArea).getField(m_nFieldIndex);
        
        // The test reads as button 1, or else both "outside" and "not data-selected"; && binds
        // tighter than ||, so no extra parentheses are needed.
        if (getButton() == 1 ||
                    !ssSelection.contains(m_helper.getRow(), m_helper.getCol()) &&
					!pivotSelection.isFieldDataSelection(field))
            pivotSelection.toggleField(field);
        // The base class still handles the press after the selection is toggled, and true is
        // returned whether or not anything was toggled.
        super.down();
        return true;
    }
}
