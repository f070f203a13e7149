package com.f1j.ss.pivot;

import com.f1j.ss.BookImpl;
import com.f1j.ss.SheetImpl;

/**
 * The controller of the pivot range layer: it picks the mouser for a gesture over a pivot
 * range (the top-left corner, a page item, a field label's leading edge, a field label to drag,
 * an area's cells, or a field being dropped on an area) and gives the mousers the sheet
 * controller and the pivot view.
 */
public class Controller extends com.f1j.mvc.Controller
{
	/**
	 * The four areas, in the order their mousers are built and tried. Each mouser array below
	 * holds one mouser per area, at the same index as here.
	 */
	private static final short[] s_areas = {
		PivotRangeImpl.eAreaRow, PivotRangeImpl.eAreaColumn, PivotRangeImpl.eAreaPage, PivotRangeImpl.eAreaData };

	private final com.f1j.ss.Controller m_ssController;
	private final TopLeftMouser m_topLeftMouser;
	private final PageItemMouser m_pageItemMouser;
	private final SelectFieldMouser[] m_fieldMousers = new SelectFieldMouser[s_areas.length];
	private final DragFieldMouser[] m_dragMousers = new DragFieldMouser[s_areas.length];
	private final SelectMouser[] m_selectMousers = new SelectMouser[s_areas.length];
	private final InsertFieldDropTarget[] m_dropTargets = new InsertFieldDropTarget[s_areas.length];

	public Controller(com.f1j.ss.Controller ssController, View view)
	{
		super(view);
		m_ssController = ssController;
		// A null sheet controller is allowed. There is then no undo adapter, and getBook and
		// getSheetImpl return null.
		if (ssController != null)
			setUndoAdapter(ssController.getUndoAdapter());
		m_topLeftMouser = new TopLeftMouser(this);
		m_pageItemMouser = new PageItemMouser(this);
		for (int i = 0; i < s_areas.length; i++)
		{
			m_fieldMousers[i] = new SelectFieldMouser(this, s_areas[i]);
			m_dragMousers[i] = new DragFieldMouser(this, s_areas[i]);
			m_selectMousers[i] = new SelectMouser(this, s_areas[i]);
			m_dropTargets[i] = new InsertFieldDropTarget(this, s_areas[i]);
		}
	}

	public View getPivotView()
	{
		return (View) getView();
	}

	public com.f1j.ss.Controller getSSController()
	{
		return m_ssController;
	}

	public com.f1j.mvc.Adapter getAdapter()
	{
		com.f1j.mvc.Adapter a = super.getAdapter();
		// The sheet controller's adapter is used only when this controller has none of its own.
		return (a == null && m_ssController != null) ? m_ssController.getAdapter() : a;
	}

	public Object getDragSource()
	{
		return m_ssController == null ? super.getDragSource() : m_ssController.getDragSource();
	}

	public BookImpl getBook()
	{
		return m_ssController == null ? null : (BookImpl) m_ssController.getBook();
	}

	public SheetImpl getSheetImpl()
	{
		return m_ssController == null ? null : m_ssController.getSheetImpl();
	}

	public Selection getSelection()
	{
		return getPivotView().getSelection();
	}

	/** The cursor shown over an area: the page area's, or the one for rows, columns and data. */
	short getAreaCursor(short eArea)
	{
		return eArea == PivotRangeImpl.eAreaPage ? (short) 26 : (short) 27;
	}

	/**
	 * A field being dragged goes to the first area that takes it. Otherwise the corner, the page
	 * items, the field labels' leading edges, the field labels (to drag a field) and last the
	 * areas' cells are tried, in that order.
	 */
	protected boolean pickMouser(com.f1j.mvc.Mouser[] mousers)
	{
		// While a field is being dragged, only the drop targets are tried. Returning false here
		// keeps every other mouser out of the gesture.
		if (getDragSource() instanceof FieldDragSource)
		{
			for (int i = 0; i < m_dropTargets.length; i++)
			{
				Object target = m_dropTargets[i];
				if (target instanceof com.f1j.mvc.Mouser && m_dropTargets[i].hit())
				{
					// The chosen mouser goes in slot 0 of the caller's array.
					mousers[0] = (com.f1j.mvc.Mouser) target;
					return true;
				}
			}
			return false;
		}
		// The order decides which mouser wins where hit areas overlap. The label edges come before
		// the label drag, and the cells come last, so a cell takes only a gesture nothing else
		// took.
		if (m_topLeftMouser.hit())
		{
			mousers[0] = m_topLeftMouser;
			return true;
		}
		if (m_pageItemMouser.hit())
		{
			mousers[0] = m_pageItemMouser;
			return true;
		}
		for (int i = 0; i < m_fieldMousers.length; i++)
		{
			if (m_fieldMousers[i].hit())
			{
				mousers[0] = m_fieldMousers[i];
				return true;
			}
		}
		for (int i = 0; i < m_dragMousers.length; i++)
		{
			if (m_dragMousers[i].hit())
			{
				mousers[0] = m_dragMousers[i];
				return true;
			}
		}
		for (int i = 0; i < m_selectMousers.length; i++)
		{
			Object mouser = m_selectMousers[i];
			if (mouser instanceof com.f1j.mvc.Mouser && m_selectMousers[i].hit())
			{
				mousers[0] = (com.f1j.mvc.Mouser) mouser;
				return true;
			}
		}
		return false;
	}
}
