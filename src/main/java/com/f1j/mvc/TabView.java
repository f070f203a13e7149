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
	public Scrollbar[] hScrollbar = new Scrollbar[2];
	public Scrollbar[] vScrollbar = new Scrollbar[2];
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
