package com.f1j.ss.pivot;

import com.f1j.ss.Region;
import com.f1j.ss.SheetImpl;

/**
* This class overrides the base class's method to include checks for
* security restrictions.
*/
class SelectMouser extends com.f1j.ss.SelectMouser
{
    private Controller m_controller;
    private short m_eArea;
    private int m_nFieldIndex;
    private PivotRangeImpl m_pivotRange;
    
    SelectMouser(Controller controller, short eArea)
    {
        super(controller.getSSController(), (short) 22, false);
        m_controller = controller;
        m_eArea = eArea;
    }

    /**
    * Returns whether the given location is in the selection area of a pivot range
    * that allows drill down and not on one of its field labels.
    */
    public boolean hit()
    {
        // Permission 8192 is checked before any range is scanned; without it the mouser never
        // claims the point.
        if (!m_controller.getSSController().getSheetImpl().isAllowed(8192))
            return false;
        SheetImpl engineSheet = m_controller.getSSController().getSheetImpl();
        for (int i = engineSheet.getPivotRangeCount(); i-- > 0;)
        {
            m_pivotRange = engineSheet.getPivotRangeImpl(i);
            AreaImpl area = m_pivotRange.getArea(m_eArea);
            Region labels = area.getFieldLabels();
            // A point on a field label is left to the label mouser, so it must be rejected before
            // the selection-area test.
            for (m_nFieldIndex = labels.getAreaCount(); m_nFieldIndex-- > 0;)
            {
                if (labels.getArea(m_nFieldIndex).contains(m_helper.getRow(), m_helper.getCol()))
                {
                    return false;
                }
            }

            // Only the first range whose selection area holds the point decides the result; later
            // ranges are not consulted.
            if (area.getSelectionArea().contains(m_helper.getRow(), m_helper.getCol()))
            {
                if (!m_pivotRange.isDrilldownEnabled())
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    public boolean dblClk()
    {
        // The context is set before firing so that listeners see the double click as a pivot range
        // event.
        eContext = com.f1j.ss.UIEvent.eContextPivotRange;
        return fireUIEvent(com.f1j.ui.UIEvent.eActionDblClick);
    }
}
