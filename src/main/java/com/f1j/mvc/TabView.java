package com.f1j.mvc;

import com.f1j.paint.DC;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;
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
		/** The view that paints the scrollbar, and whether the user drags its thumb. */
		TabView m_owner;
		boolean m_bAdjusting;

		public int getValue() { return m_value; }
		public int getMinimum() { return m_min; }
		public int getMaximum() { return m_max; }
		public int getVisibleAmount() { return m_visible; }
		public boolean getValueIsAdjusting() { return m_bAdjusting; }

		/** As java.awt.Scrollbar: the value is kept between the minimum and the maximum less the visible amount. */
		public void setValues(int value, int visible, int minimum, int maximum)
		{
			int value0 = m_value, visible0 = m_visible, min0 = m_min, max0 = m_max;
			m_min = minimum;
			m_max = Math.max(minimum, maximum);
			// The visible amount is cut to the range and is never negative.
			m_visible = Math.max(0, Math.min(visible, m_max - m_min));
			// Clamps like java.awt.Scrollbar: (120, 30, 0, 100) gives visible 30 and value 70. A
			// maximum below the minimum becomes the minimum.
			m_value = Math.max(m_min, Math.min(value, m_max - m_visible));
			// the view paints the scrollbar anew when its thumb moved
			if (m_owner != null && m_bVisible && (value0 != m_value || visible0 != m_visible || min0 != m_min || max0 != m_max))
				m_owner.invalidate(m_bounds);
		}

		public void destroy() {}
		public void getBounds(com.f1j.paint.Rectangle r) { r.setBounds(m_bounds); }
		public java.awt.Dimension getPreferredSize() { return new java.awt.Dimension(16, 16); }
		public boolean isShowing() { return m_bVisible; }
		public boolean isFocus() { return false; }
		public void requestFocus() {}
		public void setBounds(int x, int y, int width, int height) { m_bounds.setBounds(x, y, width, height); }
		public void setBoundsWithClip(int x, int y, int width, int height, int clipX, int clipY, int clipW, int clipH) { setBounds(x, y, width, height); }
		/**
		 * Only gates repainting in setValues and what isShowing answers; placeBar shows or hides
		 * the bar from the layout.
		 */
		public void setVisible(boolean visible) { m_bVisible = visible; }
		public void setViewData(Object viewData) { m_viewData = viewData; }
		public Object getViewData() { return m_viewData; }
	}

	/**
	 * A platform may replace these; barRect and isVertical compare by identity, so a replacement
	 * must go into the same slot.
	 */
	public Scrollbar[] hScrollbar = { new ScrollbarModel(), new ScrollbarModel() };
	public Scrollbar[] vScrollbar = { new ScrollbarModel(), new ScrollbarModel() };
	private int m_nFirstShownTab;
	/**
	 * 600 thousandths: with the horizontal scrollbar shown, the tabs take 60% of the bottom row.
	 */
	private int m_nTabRatio = 600;

	/** The width of a vertical scrollbar, the height of a horizontal one and of the tab row. */
	public static final int kBarSize = 16;
	/** The parts of a scrollbar, as the scroll codes of scrollbarChanged: line and page steps, thumb. */
	public static final int kLineDown = 0, kLineUp = 1, kPageDown = 2, kPageUp = 3, kThumbPosition = 4, kThumbTrack = 5;
	/** What tabAt answers for the buttons that scroll the tabs. */
	public static final int kTabsBack = -2, kTabsForward = -3;

	private final Rect m_tabRect = new Rect();
	private final Rect[] m_hRect = { new Rect(), new Rect() };
	private final Rect[] m_vRect = { new Rect(), new Rect() };
	private final Rect m_corner = new Rect();
	private boolean m_bTabsOnTop;
	/** The shown tabs: their index and left and right edges, as last painted or measured. */
	private int[] m_tabIndex = new int[0];
	private int[] m_tabLeft = new int[0];
	private int[] m_tabRight = new int[0];
	private boolean m_bTabsValid;
	private com.f1j.paint.Font m_tabFont;
	private boolean m_bInSplit;
	/** Which scrollbars the last layout showed. */
	private boolean m_bLaidHScrollbar, m_bLaidVScrollbar;
	private com.f1j.paint.Point m_lastSplit = new com.f1j.paint.Point();

	{
		for (int i = 0; i < 2; i++)
		{
			((ScrollbarModel) hScrollbar[i]).m_owner = this;
			((ScrollbarModel) vScrollbar[i]).m_owner = this;
		}
	}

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

	public boolean isTabSelected(int index)
	{
		return index == getCurrentTab();
	}

	public void setTabSelected(int index, boolean bSelected)
	{
	}

	public boolean isTabHidden(int index)
	{
		return false;
	}

	/** Which bars show: the subclass answers from its settings (ShowTabs 0 none, 1 bottom, 2 top). */
	protected boolean isShowHScrollbar()
	{
		return true;
	}

	protected boolean isShowVScrollbar()
	{
		return true;
	}

	protected short getShowTabs()
	{
		return 1;
	}

	protected boolean isShowSplitters()
	{
		return false;
	}

	/** The split of the panes in pixels from the client area's corner; 0 for none. */
	protected com.f1j.paint.Point getSplitPixels()
	{
		return new com.f1j.paint.Point();
	}

	/** Shows the tab's page; the subclass switches the page, this repaints the tabs. */
	public void setCurrentTab(int index)
	{
		// A tab left of the first shown one becomes the first shown.
		if (index < m_nFirstShownTab)
			m_nFirstShownTab = index;
		invalidateTabs();
	}

	/**
	 * A click on a tab: shows its page with it the only selected tab; with control the tab's
	 * selection toggles, with shift the tabs from the current one to it are selected.
	 */
	public void selectTab(int index, boolean bExtend, boolean bToggle)
	{
		int nCur = getCurrentTab();
		// Control on the current tab falls through to the shift or plain branch, so the current
		// tab cannot be toggled off.
		if (bToggle && index != nCur)
			setTabSelected(index, !isTabSelected(index));
		else if (bExtend)
		{
			for (int i = 0; i < getTabCount(); i++)
				setTabSelected(i, i >= Math.min(nCur, index) && i <= Math.max(nCur, index) && !isTabHidden(i));
		}
		else
		{
			if (index != nCur)
				setCurrentTab(index);
			// The selection collapses to the tab only when the subclass actually switched to it; a
			// refused switch keeps the old selection.
			if (getCurrentTab() == index)
				for (int i = 0; i < getTabCount(); i++)
					setTabSelected(i, i == index);
		}
		invalidateTabs();
	}

	public int getFirstShownTab()
	{
		return m_nFirstShownTab;
	}

	public void setFirstShownTab(int index)
	{
		// Clamped to 0 through count - 1, and 0 when there are no tabs: 5 tabs and index 7 give 4.
		m_nFirstShownTab = Math.max(0, Math.min(index, Math.max(0, getTabCount() - 1)));
		invalidateTabs();
	}

	public int getTabRatio()
	{
		return m_nTabRatio;
	}

	public void setTabRatio(int ratio)
	{
		// Clamped to 0 through 1000 thousandths; the layout changes, so it is rebuilt before the
		// repaint.
		m_nTabRatio = Math.max(0, Math.min(1000, ratio));
		invalidateLayout();
		invalidate();
	}

	/** The tabs are painted anew. */
	public void invalidateTabs()
	{
		m_bTabsValid = false;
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

	// Layout: the tab row and the scrollbars take the edges of the window, the panes the rest

	/** The area of the panes: the window less the tab row and the scrollbars. */
	public void getClientRect(Rect r)
	{
		// The client area comes out of laying out the bars, so every call also updates the bar
		// rects.
		layoutBars(r);
	}

	public void getClientRect(Rectangle r)
	{
		Rect client = new Rect();
		layoutBars(client);
		client.getRectangle(r);
	}

	/** Places the tab row and the scrollbars; the rest of the window goes into client. */
	private void layoutBars(Rect client)
	{
		// Starts from the whole window and clears every bar rect, so a bar that no longer shows
		// keeps no old bounds.
		super.getClientRect(client);
		m_tabRect.setEmpty();
		m_corner.setEmpty();
		for (int i = 0; i < 2; i++)
		{
			m_hRect[i].setEmpty();
			m_vRect[i].setEmpty();
		}
		// With no tabs the whole window is client area, and no bar is laid out even when its
		// setting shows it.
		if (getTabCount() <= 0)
			return;
		short eTabs = getShowTabs();
		boolean bH = isShowHScrollbar(), bV = isShowVScrollbar();
		m_bTabsOnTop = eTabs == 2;
		int right = client.right, bottom = client.bottom;
		if (m_bTabsOnTop)
		{
			m_tabRect.set(client.left, client.top, right, Math.min(bottom, client.top + kBarSize));
			client.top = m_tabRect.bottom;
		}
		// Tabs at the bottom take the bottom row even without a horizontal scrollbar.
		if (bH || eTabs == 1)
			client.bottom = Math.max(client.top, bottom - kBarSize);
		if (bV)
			client.right = Math.max(client.left, right - kBarSize);

		int hLeft = client.left;
		if (eTabs == 1)
		{
			// A 1000-pixel width at ratio 600 gives 600 pixels of tabs and 400 of scrollbar;
			// without the scrollbar the tabs take the whole width.
			int tabRight = bH ? client.left + (client.right - client.left) * m_nTabRatio / 1000 : client.right;
			m_tabRect.set(client.left, client.bottom, tabRight, bottom);
			hLeft = tabRight;
		}
		// the split in pixels may lay the panes out, which asks for the client area again: that
		// inner call takes the split found last
		com.f1j.paint.Point split = new com.f1j.paint.Point();
		if (isShowSplitters())
		{
			if (!m_bInSplit)
			{
				m_bInSplit = true;
				try
				{
					m_lastSplit = getSplitPixels();
				}
				finally
				{
					// In a finally, so an exception from getSplitPixels does not leave later
					// layouts stuck reusing the old split.
					m_bInSplit = false;
				}
			}
			split = m_lastSplit;
		}
		if (bH)
		{
			// The split is clamped between the end of the tabs and the client's right edge; a
			// second horizontal bar shows only when the split leaves it room.
			int x = split.x > 0 ? Math.max(hLeft, Math.min(client.right, client.left + split.x)) : client.right;
			m_hRect[0].set(hLeft, client.bottom, x, bottom);
			if (x < client.right)
				m_hRect[1].set(x, client.bottom, client.right, bottom);
		}
		if (bV)
		{
			int y = split.y > 0 ? Math.min(client.bottom, client.top + split.y) : client.bottom;
			m_vRect[0].set(client.right, client.top, right, y);
			if (y < client.bottom)
				m_vRect[1].set(client.right, y, right, client.bottom);
		}
		// The corner shows only where a vertical bar meets a bottom row (scrollbar or tabs).
		if (bV && client.bottom < bottom)
			m_corner.set(client.right, client.bottom, right, bottom);
	}

	public void layoutView()
	{
		Rect client = new Rect();
		layoutBars(client);
		for (int i = 0; i < 2; i++)
		{
			placeBar(hScrollbar[i], m_hRect[i]);
			placeBar(vScrollbar[i], m_vRect[i]);
		}
		// Tab positions depend on the tab row's rect, so they are measured again at the next paint
		// or hit.
		m_bTabsValid = false;
		// The shown bars are recorded only when bars were laid out; with no tabs updateGUI has
		// nothing to compare.
		if (getTabCount() > 0)
		{
			m_bLaidHScrollbar = isShowHScrollbar();
			m_bLaidVScrollbar = isShowVScrollbar();
		}
		super.layoutView();
	}

	/** A scrollbar shown only while the view is active comes and goes with the activation. */
	public void updateGUI()
	{
		// Compares with what layoutView recorded; a change forces a new layout and a repaint.
		if (getTabCount() > 0 && (isShowHScrollbar() != m_bLaidHScrollbar || isShowVScrollbar() != m_bLaidVScrollbar))
		{
			invalidateLayout();
			invalidate();
		}
		super.updateGUI();
	}

	private static void placeBar(Scrollbar sb, Rect r)
	{
		sb.setBounds(r.left, r.top, r.getWidth(), r.getHeight());
		// An empty rect hides the bar.
		sb.setVisible(!r.isEmpty());
	}

	// Painting

	public void paint(DC dc, int x, int y, int w, int h)
	{
		super.paint(dc, x, y, w, h);
		if (getTabCount() <= 0)
			return;
		Rect client = new Rect();
		layoutBars(client);
		// Each part is painted only where it meets the area (x, y, w, h) being painted.
		if (!m_tabRect.isEmpty() && m_tabRect.intersects(x, y, x + w, y + h))
			paintTabs(dc);
		for (int i = 0; i < 2; i++)
		{
			if (!m_hRect[i].isEmpty() && m_hRect[i].intersects(x, y, x + w, y + h))
				paintScrollbar(dc, hScrollbar[i], m_hRect[i], false);
			if (!m_vRect[i].isEmpty() && m_vRect[i].intersects(x, y, x + w, y + h))
				paintScrollbar(dc, vScrollbar[i], m_vRect[i], true);
		}
		if (!m_corner.isEmpty())
		{
			dc.setFill(2);
			dc.fillRect(m_corner.left, m_corner.top, m_corner.getWidth(), m_corner.getHeight());
		}
	}

	/** A button with an arrow: dir 0 left, 1 right, 2 up, 3 down. */
	private static void paintArrowButton(DC dc, int x, int y, int w, int h, int dir)
	{
		if (w <= 0 || h <= 0)
			return;
		dc.paintChildButton(x, y, w, h, false);
		// The arrow's half-size n is a quarter of the button's smaller side and at least 1: a 16
		// by 16 button gives n = 4.
		int cx = x + w / 2, cy = y + h / 2, n = Math.max(1, Math.min(w, h) / 4);
		int[] px, py;
		switch (dir)
		{
			case 0: px = new int[] { cx - n, cx + n / 2 + 1, cx + n / 2 + 1 }; py = new int[] { cy, cy - n - 1, cy + n + 1 }; break;
			case 1: px = new int[] { cx + n, cx - n / 2 - 1, cx - n / 2 - 1 }; py = new int[] { cy, cy - n - 1, cy + n + 1 }; break;
			case 2: px = new int[] { cx, cx - n - 1, cx + n + 1 }; py = new int[] { cy - n, cy + n / 2 + 1, cy + n / 2 + 1 }; break;
			default: px = new int[] { cx, cx - n - 1, cx + n + 1 }; py = new int[] { cy + n, cy - n / 2 - 1, cy - n / 2 - 1 }; break;
		}
		dc.setFill(3);
		dc.setNullPen();
		dc.fillPolygon(px, py, 3);
	}

	/** The arrow buttons' length along a scrollbar of the given length and thickness. */
	private static int buttonLength(int len, int thick)
	{
		// Two buttons never run longer than the bar: a bar 20 long and 16 thick gets 10-pixel
		// buttons and no track.
		return Math.min(thick, len / 2);
	}

	/**
	 * The thumb in the track: its offset from the track's start and its length, or null when the
	 * bar has nothing to scroll.
	 */
	private static int[] thumb(Scrollbar sb, int trackLen)
	{
		int range = sb.getMaximum() - sb.getMinimum();
		int scroll = range - sb.getVisibleAmount();
		// There is no thumb when everything is visible or the track is under 8 pixels; a press on
		// the track then hits no part.
		if (scroll <= 0 || trackLen < 8)
			return null;
		// The thumb takes the visible share of the track, at least 8 pixels: track 200, range 1000
		// and visible 100 give 20. The long math keeps the product from overflowing.
		int len = Math.max(8, Math.min(trackLen, (int) ((long) trackLen * sb.getVisibleAmount() / range)));
		// The offset is the value's share of the scrollable range: value 450 of scroll 900
		// (minimum 0) with a 20-pixel thumb gives 180 * 450 / 900 = 90.
		int pos = (int) ((long) (trackLen - len) * (sb.getValue() - sb.getMinimum()) / scroll);
		return new int[] { pos, len };
	}

	private void paintScrollbar(DC dc, Scrollbar sb, Rect r, boolean bVertical)
	{
		int len = bVertical ? r.getHeight() : r.getWidth();
		int thick = bVertical ? r.getWidth() : r.getHeight();
		int btn = buttonLength(len, thick);
		int trackLen = len - 2 * btn;
		dc.setFill(73);
		dc.fillRect(r.left, r.top, r.getWidth(), r.getHeight());
		int[] t = thumb(sb, trackLen);
		if (bVertical)
		{
			paintArrowButton(dc, r.left, r.top, thick, btn, 2);
			paintArrowButton(dc, r.left, r.bottom - btn, thick, btn, 3);
			if (t != null)
				dc.paintChildButton(r.left, r.top + btn + t[0], thick, t[1], false);
		}
		else
		{
			paintArrowButton(dc, r.left, r.top, btn, thick, 0);
			paintArrowButton(dc, r.right - btn, r.top, btn, thick, 1);
			if (t != null)
				dc.paintChildButton(r.left + btn + t[0], r.top, t[1], thick, false);
		}
	}

	private com.f1j.paint.Font getTabFont()
	{
		// Made on first use and kept for the life of the view.
		if (m_tabFont == null)
			m_tabFont = new com.f1j.paint.Font(getGroup(), "Arial", 160, false, false);
		return m_tabFont;
	}

	/** Measures the tabs shown from the first shown one until the row is full. */
	private void layoutTabs(DC dc)
	{
		int n = getTabCount();
		int[] index = new int[n], left = new int[n], right = new int[n];
		int count = 0;
		dc.setFont(getTabFont());
		CharBuffer text = new CharBuffer();
		// Tabs start after the two scroll buttons (2 * kBarSize) and a 2-pixel gap.
		int x = m_tabRect.left + 2 * kBarSize + 2;
		// Stops once the next tab would start past the row's right edge; the last tab may run past
		// it and is clipped when painted.
		for (int i = Math.max(0, m_nFirstShownTab); i < n && x < m_tabRect.right; i++)
		{
			if (isTabHidden(i))
				continue;
			getTabText(i, text);
			// 16 pixels of padding around the text.
			int w = dc.getTextExtentX(text) + 16;
			index[count] = i;
			left[count] = x;
			right[count] = x + w;
			count++;
			x += w;
		}
		// Trimmed copies, so the length of m_tabIndex is the number of tabs shown.
		m_tabIndex = new int[count];
		m_tabLeft = new int[count];
		m_tabRight = new int[count];
		System.arraycopy(index, 0, m_tabIndex, 0, count);
		System.arraycopy(left, 0, m_tabLeft, 0, count);
		System.arraycopy(right, 0, m_tabRight, 0, count);
		m_bTabsValid = true;
	}

	private void paintTabs(DC dc)
	{
		Rect r = m_tabRect;
		// Clipped to the row so that a last tab running past it is not drawn over the scrollbar;
		// the finally restores the clip even if painting throws.
		dc.saveClip(r);
		try
		{
			dc.setFill(2);
			dc.fillRect(r.left, r.top, r.getWidth(), r.getHeight());
			paintArrowButton(dc, r.left, r.top, kBarSize, r.getHeight(), 0);
			paintArrowButton(dc, r.left + kBarSize, r.top, kBarSize, r.getHeight(), 1);
			// Measured on every paint with this DC, so hits after a paint use the positions that
			// were drawn.
			layoutTabs(dc);
			// the edge toward the panes, broken by the current tab, which joins its page
			int edge = m_bTabsOnTop ? r.bottom - 1 : r.top;
			int far = m_bTabsOnTop ? r.top : r.bottom - 1;
			dc.setPen(0);
			dc.line(r.left + 2 * kBarSize, edge, r.right, edge);
			int nCur = getCurrentTab();
			CharBuffer text = new CharBuffer();
			Rect rText = new Rect();
			for (int i = 0; i < m_tabIndex.length; i++)
			{
				int nTab = m_tabIndex[i], x1 = m_tabLeft[i], x2 = m_tabRight[i];
				if (nTab == nCur || isTabSelected(nTab))
				{
					dc.setFill(1);
					// The current tab's fill is one pixel taller; with tabs on top that extra row
					// covers the edge line, so the tab joins its page.
					dc.fillRect(x1, Math.min(edge, far), x2 - x1, Math.abs(far - edge) + (nTab == nCur ? 1 : 0));
				}
				dc.setPen(0);
				dc.line(x1, edge, x1, far);
				dc.line(x2, edge, x2, far);
				dc.line(x1, far, x2, far);
				getTabText(nTab, text);
				rText.set(x1, r.top, x2, r.bottom);
				dc.setFont(getTabFont());
				dc.setTextColor(0);
				dc.drawText(text, rText, DC.CENTER | DC.VCENTER | DC.SINGLELINE);
			}
		}
		finally
		{
			dc.restoreClip();
		}
	}

	// Hits of the pointer, for the controller's mousers

	/**
	 * The tab at the point, kTabsBack or kTabsForward for the buttons that scroll the tabs, -1
	 * for none.
	 */
	public int tabAt(int x, int y)
	{
		Rect client = new Rect();
		layoutBars(client);
		if (m_tabRect.isEmpty() || !m_tabRect.contains(x, y))
			return -1;
		// The first kBarSize pixels are the back button and the next kBarSize the forward button;
		// these answer before any tab is measured.
		if (x < m_tabRect.left + kBarSize)
			return kTabsBack;
		if (x < m_tabRect.left + 2 * kBarSize)
			return kTabsForward;
		// A hit before the first paint, or after layoutView, measures the tabs with a borrowed DC;
		// without a DC no tab is found.
		if (!m_bTabsValid)
		{
			DC dc = getDC();
			if (dc == null)
				return -1;
			try
			{
				layoutTabs(dc);
			}
			finally
			{
				release(dc);
			}
		}
		for (int i = 0; i < m_tabIndex.length; i++)
			if (x >= m_tabLeft[i] && x < m_tabRight[i])
				return m_tabIndex[i];
		return -1;
	}

	/** The scrollbar at the point, or null. */
	public Scrollbar scrollbarAt(int x, int y)
	{
		Rect client = new Rect();
		layoutBars(client);
		for (int i = 0; i < 2; i++)
		{
			if (m_hRect[i].contains(x, y))
				return hScrollbar[i];
			if (m_vRect[i].contains(x, y))
				return vScrollbar[i];
		}
		return null;
	}

	/**
	 * Null for a scrollbar this view does not hold; scrollbarPart and dragThumb then do nothing.
	 */
	private Rect barRect(Scrollbar sb)
	{
		for (int i = 0; i < 2; i++)
		{
			if (sb == hScrollbar[i])
				return m_hRect[i];
			if (sb == vScrollbar[i])
				return m_vRect[i];
		}
		return null;
	}

	private boolean isVertical(Scrollbar sb)
	{
		return sb == vScrollbar[0] || sb == vScrollbar[1];
	}

	/** The part of the scrollbar at the point: a scroll code (kLineDown... kThumbTrack), -1 for none. */
	public int scrollbarPart(Scrollbar sb, int x, int y)
	{
		Rect r = barRect(sb);
		if (r == null || !r.contains(x, y))
			return -1;
		boolean bVertical = isVertical(sb);
		int len = bVertical ? r.getHeight() : r.getWidth();
		int pos = bVertical ? y - r.top : x - r.left;
		int btn = buttonLength(len, bVertical ? r.getWidth() : r.getHeight());
		// The button at the start (left or top) answers kLineUp and the one at the end kLineDown.
		if (pos < btn)
			return kLineUp;
		if (pos >= len - btn)
			return kLineDown;
		int[] t = thumb(sb, len - 2 * btn);
		// With no thumb there is nothing to scroll, so the track counts as no part.
		if (t == null)
			return -1;
		pos -= btn;
		// A press before the thumb pages up, one after it pages down, and one on it tracks.
		return pos < t[0] ? kPageUp : pos >= t[0] + t[1] ? kPageDown : kThumbTrack;
	}

	/**
	 * The thumb was dragged by delta pixels from where it showed value: the scrollbar takes the
	 * value of the thumb's place and the pane scrolls to it. The end of the drag sends the final
	 * position.
	 */
	public void dragThumb(Scrollbar sb, int value, int delta, boolean bEnd)
	{
		Rect r = barRect(sb);
		if (r == null)
			return;
		boolean bVertical = isVertical(sb);
		int len = bVertical ? r.getHeight() : r.getWidth();
		int trackLen = len - 2 * buttonLength(len, bVertical ? r.getWidth() : r.getHeight());
		int[] t = thumb(sb, trackLen);
		if (t == null)
			return;
		// Pixels become value at scroll over free track: scroll 900 and a 200-pixel track with a
		// 20-pixel thumb make each pixel 5 units, so a 12-pixel drag from value 100 asks for 160.
		// setValues clamps the result.
		int scroll = sb.getMaximum() - sb.getMinimum() - sb.getVisibleAmount();
		// When the thumb fills the track there is no free track to divide by, and the value stays
		// as it was.
		if (trackLen > t[1])
			value += (int) ((long) delta * scroll / (trackLen - t[1]));
		// Only the view's own models keep the adjusting flag; a platform scrollbar is just given
		// the value.
		if (sb instanceof ScrollbarModel)
			((ScrollbarModel) sb).m_bAdjusting = !bEnd;
		sb.setValues(value, sb.getVisibleAmount(), sb.getMinimum(), sb.getMaximum());
		// kThumbTrack while dragging and kThumbPosition at the end, so the subclass can tell the
		// final position.
		scrollbarChanged(sb, bEnd ? kThumbPosition : kThumbTrack);
	}
}
