package com.f1j.ss.pivot;

import com.f1j.ss.Region;
import com.f1j.ss.SheetImpl;

/**
* Mouser that drags a field by its label in an area of a pivot range. A click selects
* cells as on the rest of the sheet; a drag hands the field, its range and its area to the
* adapter's drag and drop, where the areas' InsertFieldDropTarget take it.
*/
class DragFieldMouser extends com.f1j.ss.SelectMouser implements FieldDragSource
{
    private Controller m_controller;
    private short m_eArea;
    private PivotRangeImpl m_pivotRange;
    private PivotField m_field;

    DragFieldMouser(Controller controller, short eArea)
    {
        super(controller.getSSController(), (short) 22, false);
        m_controller = controller;
        m_eArea = eArea;
    }

    /**
    * Returns whether the given location is on a field label of a pivot range the sheet
    * lets be used. The range and field hit are kept for the drag, and are not cleared on
    * a miss, so a drag started keeps its field.
    */
    public boolean hit()
    {
        SheetImpl engineSheet = m_controller.getSSController().getSheetImpl();
        if (!engineSheet.isAllowed(8192))
            return false;
        // Pivot ranges and labels are scanned from last to first. Where they overlap, the later
        // one wins.
        for (int i = engineSheet.getPivotRangeCount(); i-- > 0;)
        {
            AreaImpl area = engineSheet.getPivotRangeImpl(i).getArea(m_eArea);
            Region labels = area.getFieldLabels();
            for (int nFieldIndex = labels.getAreaCount(); nFieldIndex-- > 0;)
            {
                if (labels.getArea(nFieldIndex).contains(m_helper.getRow(), m_helper.getCol()))
                {
                    m_pivotRange = engineSheet.getPivotRangeImpl(i);
                    // A label's index in the region is also its field's index in the area.
                    m_field = area.getField(nFieldIndex);
                    return true;
                }
            }
        }
        return false;
    }

    /**
    * Once the pointer has moved with button 1 down, the field is dragged instead of the
    * cell selection being extended.
    */
    public boolean move()
    {
        // Only button 1 starts a drag, and only once the press is no longer a click.
        if (getButton() == 1 && !isClick())
        {
            getAdapter().beginDrag(this);
            return true;
        }
        return super.move();
    }

    /**
    * A double click is reported as on the rest of the sheet, but starts no edit: the label's
    * cell is the pivot range's.
    */
    public boolean dblClk()
    {
        return fireUIEvent(com.f1j.ui.UIEvent.eActionDblClick);
    }

    /**
     * Valid only after hit() has returned true at least once.
     */
    public Field getField()
    {
        return m_field.getFieldAPI();
    }

    public PivotRange getPivotRange()
    {
        return m_pivotRange.getAPI();
    }

    public Area getArea()
    {
        return m_pivotRange.getArea(m_eArea).getAPI();
    }
}
