package com.f1j.ss;

import com.f1j.paint.TextLayout;

/**
 * Converts the stored sizes of a sheet's rows or columns into device pixels for a painter.
 * Row heights are kept in twips (1/1440 inch); column widths in 1/256 of the width of the
 * default font's '0' (charWidth pixels), or in twips when the book says so. Sizes follow the view's scale (percent); hidden rows or
 * columns have size 0.
 */
public class Sizer
{
	final int m_nPane;
	SheetImpl m_sheet;
	SheetViewInfo m_viewInfo;
	SizerInfo m_sizerInfo;
	/**
	 * Device pixels per inch across and down.
	 */
	public int xpi = 96;
	public int ypi = 96;
	/**
	 * The width of the default font's '0' in pixels.
	 */
	public int charWidth = 7;
	boolean m_bVertical;
	boolean m_bPrinting;

	public Sizer(int nPane) {
		m_nPane = nPane;
	}

	/**
	 * A sizer measuring with the default font of the sheet's book, laid out by textLayout.
	 */
	public Sizer(int nPane, SheetImpl sheet, SheetViewInfo viewInfo, SizerInfo sizerInfo, boolean bVertical,
		TextLayout textLayout) {
		this(nPane);
		// These are used when there is no text layout to ask.
		int cx = 96;
		int cy = 96;
		int nCharWidth = 7;
		if (textLayout != null) {
			cx = textLayout.getLogPixelsX();
			cy = textLayout.getLogPixelsY();
			textLayout.setFont(sheet.m_book.getDefaultFont(), sheet.getGroup(), 0);
			nCharWidth = textLayout.width('0');
		}
		init(sheet, viewInfo, sizerInfo, cx, cy, nCharWidth, bVertical, false);
	}

	public void init(SheetImpl sheet, SheetViewInfo viewInfo, SizerInfo sizerInfo, int nLogPixelsX, int nLogPixelsY,
		int nCharWidth, boolean bVertical, boolean bPrinting) {
		m_sheet = sheet;
		m_viewInfo = viewInfo;
		m_sizerInfo = sizerInfo;
		xpi = nLogPixelsX;
		ypi = nLogPixelsY;
		// A width of 0 or less becomes 1. Otherwise column widths would collapse to 0 and
		// convertColWidth would divide by zero.
		charWidth = nCharWidth > 0 ? nCharWidth : 1;
		m_bVertical = bVertical;
		m_bPrinting = bPrinting;
	}

	private RCInfoList getInfoList() {
		return m_bVertical ? m_sheet.m_rowInfo : m_sheet.m_colInfo;
	}

	/**
	 * The view's scale in percent; printing uses 100.
	 */
	private int getScale() {
		// A sizer without a view also measures at 100%.
		return m_bPrinting || m_viewInfo == null ? 100 : m_viewInfo.getScale();
	}

	/**
	 * A stored size in pixels at the current scale.
	 */
	int toPixels(int size) {
		double pixels;
		if (m_bVertical)
			pixels = (double) size * ypi / 1440.0;
		else if (m_sheet.m_book.isColWidthInTwips())
			pixels = (double) size * xpi / 1440.0;
		else
			pixels = (double) size * charWidth / 256.0;
		// Rounds to the nearest pixel. At 96 dpi a 300-twip row is 20 px, and 15 px at 75%. A
		// 2560-unit column with a 7-pixel '0' is 70 px.
		return (int) (pixels * getScale() / 100.0 + 0.5);
	}

	/**
	 * The size of row or column rc in pixels; 0 when it is hidden.
	 */
	public int getSize(int rc) {
		return toPixels(getInfoItem(rc).getSize());
	}

	/**
	 * The size of the row or column header in pixels; 0 where the headings do not show (turned
	 * off, or a pane away from the sheet's top or left edge).
	 */
	public int getHeaderSize() {
		// The header along the vertical axis is the column heading's height, and along the
		// horizontal axis the row heading's width. Without a SizerInfo the header always counts.
		if (m_sizerInfo != null && !(m_bVertical ? m_sizerInfo.isShowColHeading(m_nPane) : m_sizerInfo.isShowRowHeading(m_nPane)))
			return 0;
		return toPixels(getInfoList().m_nHdrSize);
	}

	public RCInfoItem getInfoItem(int rc) {
		return getInfoList().getInfo(rc);
	}

	/**
	 * The nearest row or column after rc (or before it, when bForward is false) in a run with
	 * other settings than rc's; -1 or the last row or column plus one when there is none.
	 */
	public int getNextDifferentRCNr(int rc, boolean bForward) {
		RCInfoItem item = getInfoItem(rc);
		// The item covers a run of rows or columns with equal settings, so one step past its end
		// leaves the run.
		return bForward ? item.getLastRC() + 1 : item.getFirstRC() - 1;
	}

	/**
	 * Converts a column width between character units (1/256 of the '0' width) and twips:
	 * bToTwips converts to twips, else back.
	 */
	public int convertColWidth(int width, boolean bToTwips) {
		// With charWidth 7 and xpi 96 this is 105/256 twips per unit, so 2560 units make 1050
		// twips.
		double twipsPerUnit = (double) charWidth * 1440.0 / xpi / 256.0;
		return (int) (bToTwips ? width * twipsPerUnit + 0.5 : width / twipsPerUnit + 0.5);
	}
}
