package com.f1j.mvc;

import com.f1j.util.CopyInfo;

/**
 * The controller of a TabView.
 */
public abstract class TabController extends Controller
{
	protected TabController(TabView view)
	{
		super(view);
	}

	protected TabController(TabController src, CopyInfo info)
	{
		super(src, info);
	}

	public TabView getTabView()
	{
		return (TabView) getView();
	}

	/**
	 * Made once per controller; each keeps its gesture state between events in these instances.
	 */
	private final Mouser m_tabMouser = new TabMouser();
	private final Mouser m_scrollbarMouser = new ScrollbarMouser();

	/** The tab row and the scrollbars, which the view draws itself, come before the panes. */
	protected boolean pickMouser(Mouser[] mousers)
	{
		// Tabs are tried first and scrollbars second; only a point on neither goes to the panes'
		// mousers. The choice goes into mousers[0].
		if (m_tabMouser.hit())
			mousers[0] = m_tabMouser;
		else if (m_scrollbarMouser.hit())
			mousers[0] = m_scrollbarMouser;
		else
			return super.pickMouser(mousers);
		return true;
	}

	/** The focus of the view and of its text areas (its editors) is left to the subclass. */
	public boolean focusGained(com.f1j.ui.Component comp)
	{
		return false;
	}

	/** A double click on a tab; the subclass renames it. */
	protected void onDblClickTab(int nTab)
	{
	}

	/** A click on a tab shows its page (control, shift: selects more tabs); the buttons scroll the tabs. */
	private class TabMouser extends Mouser
	{
		TabMouser()
		{
			// Not fine-grained, so this mouser does not scroll the view.
			super(TabController.this, (short) 0, false);
		}

		public boolean hit()
		{
			return getTabView() != null && getTabView().tabAt(getX(), getY()) != -1;
		}

		public boolean down()
		{
			TabView view = getTabView();
			int nTab = view.tabAt(getX(), getY());
			// The two buttons left of the tabs shift the first shown tab by one; setFirstShownTab
			// keeps it in range.
			if (nTab == TabView.kTabsBack)
				view.setFirstShownTab(view.getFirstShownTab() - 1);
			else if (nTab == TabView.kTabsForward)
				view.setFirstShownTab(view.getFirstShownTab() + 1);
			else if (nTab >= 0)
				view.selectTab(nTab, isShiftDown(), isControlDown());
			return true;
		}

		public boolean dblClk()
		{
			int nTab = getTabView().tabAt(getX(), getY());
			if (nTab >= 0)
				onDblClickTab(nTab);
			else
				down();
			return true;
		}
	}

	/** A press on an arrow or the track scrolls a step or a page; the thumb is dragged. */
	private class ScrollbarMouser extends Mouser
	{
		private com.f1j.ui.Scrollbar m_scrollbar;
		private int m_nPart = -1;
		private int m_nStartValue;

		ScrollbarMouser()
		{
			super(TabController.this, (short) 0, false);
		}

		public boolean hit()
		{
			return getTabView() != null && getTabView().scrollbarAt(getX(), getY()) != null;
		}

		public boolean down()
		{
			TabView view = getTabView();
			m_scrollbar = view.scrollbarAt(getX(), getY());
			m_nPart = m_scrollbar == null ? -1 : view.scrollbarPart(m_scrollbar, getX(), getY());
			// For the thumb only the starting value is kept; later moves are measured from it and
			// from the press point.
			if (m_nPart == TabView.kThumbTrack)
				m_nStartValue = m_scrollbar.getValue();
			else if (m_nPart >= 0)
				view.scrollbarChanged(m_scrollbar, m_nPart);
			return true;
		}

		public boolean dblClk()
		{
			return down();
		}

		public boolean move()
		{
			// Moves without the button down are ignored.
			if (isMouseDown() && m_nPart == TabView.kThumbTrack)
				drag(false);
			return true;
		}

		public boolean up()
		{
			if (m_nPart == TabView.kThumbTrack)
				drag(true);
			// Reset so that a later move without a new press does not drag.
			m_nPart = -1;
			return true;
		}

		public void cancel()
		{
			// A broken-off thumb drag is ended as if it were released, so the scrollbar stops
			// adjusting.
			if (m_nPart == TabView.kThumbTrack)
				drag(true);
			m_nPart = -1;
		}

		private void drag(boolean bEnd)
		{
			TabView view = getTabView();
			boolean bVertical = m_scrollbar == view.vScrollbar[0] || m_scrollbar == view.vScrollbar[1];
			// Delta is measured from the press point, not from the last move, so each step's
			// rounding does not add up over a drag.
			int delta = bVertical ? getY() - m_startPos.y : getX() - m_startPos.x;
			view.dragThumb(m_scrollbar, m_nStartValue, delta, bEnd);
		}
	}
}
