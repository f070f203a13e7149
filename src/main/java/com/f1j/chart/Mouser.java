package com.f1j.chart;

import com.f1j.paint.DC;

/**
 * The mouser of a chart view: a press selects the element under the pointer; when the selected
 * element can be dragged (a label, a pie slice) the press starts a drag whose outline follows the
 * pointer, and the release gives the element its new place.
 */
public class Mouser extends com.f1j.mvc.Mouser
{
	private Draggable m_draggable;

	public Mouser(Controller controller)
	{
		super(controller, (short) 0, true);
	}

	View getChartView()
	{
		return (View) getView();
	}

	public boolean down()
	{
		View view = getChartView();
		if (view == null)
			return false;
		int x = getX(), y = getY();
		// Selecting first makes the drag below start from the element under the pointer.
		view.select(x, y);
		// A drag left over from an earlier press is dropped.
		m_draggable = null;
		Selectable selectable = view.getSelectionInfo().getCurSelectable();
		if (selectable != null && selectable.isSelectionDraggable())
		{
			m_draggable = selectable.createSelectionDraggable(this);
			if (m_draggable != null)
			{
				m_draggable.startDrag(x, y);
				// The start outline is recorded as the last one, so the first move can erase it by
				// inverting.
				m_draggable.copyCurrent();
			}
		}
		return true;
	}

	public boolean move()
	{
		View view = getChartView();
		if (m_draggable == null || view == null)
			return true;
		m_draggable.drag(getX(), getY());
		if (m_draggable.isNewPosition())
		{
			DC dc = view.getDC();
			if (dc != null)
			{
				try
				{
					// Inverting the last outline erases it and inverting the current one draws it.
					// The DC is released even if inverting throws.
					m_draggable.invertLast(dc);
					m_draggable.invertCurrent(dc);
				}
				finally
				{
					view.release(dc);
				}
			}
			m_draggable.copyCurrent();
		}
		return true;
	}

	public boolean up()
	{
		if (m_draggable != null)
		{
			m_draggable.drag(getX(), getY());
			// A click does not end the drag, so the element keeps its place.
			if (!isClick())
				m_draggable.endDrag();
			m_draggable = null;
			View view = getChartView();
			if (view != null)
				view.invalidate();
		}
		return true;
	}

	public void cancel()
	{
		// No endDrag is called, so a cancelled drag leaves the element where it was.
		m_draggable = null;
	}
}
