package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.MFTextStyle;
import com.f1j.paint.Rectangle;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;

/**
 * One entry of the laid-out legend: the key (a box in the fill and border of the series or
 * point, or a line for the series drawn as lines) followed by the text. The legend sizes the
 * items, places them in its rows and columns and marks the last one that fits with an
 * ellipsis.
 */
class LegendItemInfo extends LocationInfo
{
	private LegendItem m_item;
	/**
	 * This never changes; the legend sets the item's place through set.
	 */
	private final Location m_location = new Location();
	private final Rectangle m_textRect = new Rectangle();
	private int m_iKeyWidth;
	private int m_iKeyHeight;
	private boolean m_bDisplayElipse;

	LegendItemInfo(Painter painter)
	{
		super(painter);
	}

	void init(LegendItem item)
	{
		m_item = item;
		m_bDisplayElipse = false;
		initFontHeightLayout();
	}

	protected Label getLabel()
	{
		return m_item.getLabel();
	}

	protected BackDrop getBackDrop()
	{
		// The label doubles as the backdrop, so the item has no border or fill of its own.
		return m_item.getLabel();
	}

	/** An item has no place in the model; the legend places it. */
	protected Location getModelLocation()
	{
		return m_location;
	}

	FormatBuffer getLabelBuffer()
	{
		return m_item.valueToBuffer(m_painter.getGlobalBuffer());
	}

	/** The text is cut with an ellipsis: the items after it do not fit. */
	void setDisplayElipse(boolean bDisplayElipse)
	{
		m_bDisplayElipse = bDisplayElipse;
	}

	void set(int x, int y, int width, int height)
	{
		setBounds(x, y, width, height);
	}

	private int getGap()
	{
		// The same gap separates key and text in size and in draw; the two must agree.
		return m_painter.m_iX72;
	}

	/**
	 * Sizes the item: the key as high as a line of text (three times as wide where the legend
	 * shows lines), the text within what is left of the width.
	 */
	void size(DC dc, int maxWidth, int maxHeight, int iFontHeight, boolean bKeyAreaWide)
	{
		m_painter.selectFontForLayout(dc, getLabel(), iFontHeight);
		m_iKeyHeight = dc.getTextHeight();
		// For a text height of 12, the key is 12 by 12, or 36 by 12 when wide.
		m_iKeyWidth = bKeyAreaWide ? 3 * m_iKeyHeight : m_iKeyHeight;
		// The text width is at least 1, even when the key and gap take the whole width.
		int textWidth = Math.max(1, maxWidth - m_iKeyWidth - getGap());
		m_painter.sizeLabel(dc, getLabel(), m_textRect, getLabelBuffer(), textWidth, maxHeight, iFontHeight,
				false, true);
		width = m_iKeyWidth + getGap() + m_textRect.width;
		height = Math.max(m_iKeyHeight, m_textRect.height);
	}

	void draw(DC dc, SelectionInfo selectionInfo)
	{
		// A null DC means a hit-test pass: the item is only checked for selection and nothing is
		// painted.
		if (dc == null)
		{
			if (selectionInfo.isAPIMode())
				selectionInfo.checkAPISelection(this);
			else
				checkGUISelection(selectionInfo);
			return;
		}
		drawKey(dc);
		m_painter.selectFontForPaint(dc, getLabel(), getFontHeightLayout());
		// The text rectangle is rebuilt from the current bounds, because the legend places the
		// item after size.
		m_textRect.setBounds(x + m_iKeyWidth + getGap(), y, Math.max(0, width - m_iKeyWidth - getGap()), height);
		MFTextStyle style = m_item.getTextStyle();
		// The style comes from the entry's label or the legend. The ellipsis setting is restored
		// after drawing, so other uses of the style keep their own setting.
		boolean bOldEllipses = style.isEllipses();
		style.setEllipses(m_bDisplayElipse);
		dc.drawText(getLabelBuffer(), m_textRect, style);
		style.setEllipses(bOldEllipses);
	}

	private void drawKey(DC dc)
	{
		// The key box is centred vertically on the item.
		int keyY = midY() - m_iKeyHeight / 2;
		// an automatic line or fill takes the color of its series or point, as in the plot
		LineStyle lineStyle = m_item.getLineStyle();
		// The pen is set before the branch because it draws both the line key and the border of
		// the box key.
		if (lineStyle.isAuto())
			dc.setPen(lineStyle.getStyle(), lineStyle.getWeight(), m_item.getAutoPaletteIndex());
		else
			dc.setPen(lineStyle);
		if (m_item.isKeyLine())
		{
			dc.moveTo(x, midY());
			dc.lineTo(x + m_iKeyWidth, midY());
			return;
		}
		dc.setFill(m_item.getFill().getBrush(m_item.getAutoPaletteIndex()));
		Painter.translateAndFillRect(dc, x, keyY, m_iKeyWidth, m_iKeyHeight, false);
	}

	void add2ImageMap(DC dc, int index, boolean bVisible)
	{
		// Hidden items get no image-map area.
		if (!bVisible)
			return;
		com.f1j.paint.ImageMapElement element = dc.getImageMap().addChild(ImageMapElement.eLegendItemElement);
		element.setIndexAttribute(index);
		element.setNameAttribute(getLabelBuffer().toString());
		element.setCoordinates(this);
	}

	// Selectable

	public Object getSelectedItem()
	{
		return m_item;
	}

	public short getSelectedType()
	{
		return 22;
	}

	public void getAPISelectionParams(int[] params)
	{
		// This is -1 when the entry is not found in its legend.
		params[0] = m_item.getIndex();
	}

	public String getSelectedTip()
	{
		return m_painter.getRscString(Resources.rscLegendItem);
	}

	public Format getSelectedFormat() throws F1Exception
	{
		return m_item.getFormat();
	}

	public void setSelectedFormat(Format format) throws F1Exception
	{
		m_item.setFormat(format);
	}

	public boolean isSelectionDraggable()
	{
		// Items cannot be dragged; the legend alone places them.
		return false;
	}

	public void delete()
	{
		m_item.delete();
	}
}
