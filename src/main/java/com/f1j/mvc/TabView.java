package com.f1j.mvc;

import com.f1j.paint.Rect;
import com.f1j.ui.Scrollbar;
import com.f1j.util.CharBuffer;
import com.f1j.util.CopyInfo;

/**
 * A view with tabs (one a page of the model) and scrollbars for its panes: two horizontal and two
 * vertical ones, index 0 for the first pane in each direction. The tab ratio is the share (in
 * thousandths) of the bottom edge the tabs take from the horizontal scrollbar.
 */
public abstract class TabView extends View
{
	/**
	 * The values of a scrollbar kept by the view: a platform that shows scrollbars puts its own in
	 * hScrollbar and vScrollbar; these keep the view working without them.
	 */
	public static class ScrollbarModel implements Scrollbar
	{
		private int m_value;
		private int m_visible;
		private int m_min;
		private int m_max;
		private boolean m_bVisible = true;
		private Object m_viewData;
		private final com.f1j.paint.Rectangle m_bounds = new com.f1j.paint.Rectangle();

		public int getValue() { return m_value; }
		public int getMinimum() { return m_min; }
		public int getMaximum() { return m_max; }
		public int getVisibleAmount() { return m_visible; }
		public boolean getValueIsAdjusting() { return false; }

		/** As java.awt.Scrollbar: the value is kept between the minimum and the maximum less the visible amount. */
		public void setValues(int value, int visible, int minimum, int maximum)
		{
			m_min = minimum;
			m_max = Math.max(minimum, maximum);
			m_visible = Math.max(0, Math.min(visible, m_max - m_min));
			m_value = Math.max(m_min, Math.min(value, m_max - m_visible));
		}

		public void destroy() {}
		public void getBounds(com.f1j.paint.Rectangle r) { r.setBounds(m_bounds); }
		public java.awt.Dimension getPreferredSize() { return new java.awt.Dimension(16, 16); }
		public boolean isShowing() { return m_bVisible; }
		public boolean isFocus() { return false; }
		public void requestFocus() {}
		public void setBounds(int x, int y, int width, int height) { m_bounds.setBounds(x, y, width, height); }
		public void setBoundsWithClip(int x, int y, int width, int height, int clipX, int clipY, int clipW, int clipH) { setBounds(x, y, width, height); }
		public void setVisible(boolean visible) { m_bVisible = visible; }
		public void setViewData(Object viewData) { m_viewData = viewData; }
		public Object getViewData() { return m_viewData; }
	}

	public Scrollbar[] hScrollbar = { new ScrollbarModel(), new ScrollbarModel() };
	public Scrollbar[] vScrollbar = { new ScrollbarModel(), new ScrollbarModel() };
	private int m_nFirstShownTab;
	private int m_nTabRatio = 600;

	protected TabView(ModelPvt model, Adapter adapter)
	{
		super(model, adapter);
	}

	protected TabView(TabView src, CopyInfo info)
	{
		super(src, info);
	}

	public abstract int getTabCount();

	public abstract int getCurrentTab();

	/** Puts the text of the tab into tabText; false when there is no such tab. */
	public abstract boolean getTabText(int index, CharBuffer tabText);

	/** Shows the tab's page; the subclass switches the page, this repaints the tabs. */
	public void setCurrentTab(int index)
	{
		if (index < m_nFirstShownTab)
			m_nFirstShownTab = index;
		invalidateTabs();
	}

	public int getFirstShownTab()
	{
		return m_nFirstShownTab;
	}

	public void setFirstShownTab(int index)
	{
		m_nFirstShownTab = Math.max(0, Math.min(index, Math.max(0, getTabCount() - 1)));
		invalidateTabs();
	}

	public int getTabRatio()
	{
		return m_nTabRatio;
	}

	public void setTabRatio(int ratio)
	{
		m_nTabRatio = Math.max(0, Math.min(1000, ratio));
		invalidateLayout();
		invalidate();
	}

	/** The tabs are painted anew. */
	public void invalidateTabs()
	{
		invalidate();
	}

	/** A scrollbar moved; the subclass scrolls its pane. */
	public void scrollbarChanged(Scrollbar source, int type)
	{
	}

	/** The pane moved by dx, dy within r; the subclass moves the pixels and paints the rest. */
	protected void scrollWindow(int iPaneWnd, int dx, int dy, Rect r)
	{
	}
}
