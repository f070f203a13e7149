package com.f1j.stdgui.ui.drawing;

import com.f1j.drawing.LineFormat;
import com.f1j.mvc.Adapter;
import com.f1j.paint.DC;

/** Shows the arrowhead style at the beginning or the end of a line in its picker's button. */
public class ArrowStyleRendererImpl extends RendererImpl
{
	private final LineFormat m_format;
	private final boolean m_bBegin;

	public ArrowStyleRendererImpl(Adapter adapter, LineFormat format, boolean bBegin)
	{
		super(adapter, format);
		m_format = format;
		m_bBegin = bBegin;
	}

	/** A line across the cell with the arrowhead at its beginning (left) or end (right). */
	static void paintArrowLine(DC dc, LineFormat.EArrowheadStyle style, boolean bBegin, int length, int width,
			int x, int y, int w, int h)
	{
		// The line is inset 4 pixels at each end. The arrow tip sits on the end it belongs to.
		int x1 = x + 4, x2 = x + w - 4, cy = y + h / 2;
		LinePainter.drawLine(dc, LineFormat.eSolid, x1, x2, cy);
		// A style of value 0 or null draws only the line.
		LinePainter.drawArrow(dc, style, bBegin ? x1 : x2, cy, bBegin, length, width);
	}

	protected void paintValue(DC dc, int x, int y, int w, int h)
	{
		if (m_format.isUndefined(m_bBegin ? LineFormat.eBeginArrowheadStyle : LineFormat.eEndArrowheadStyle))
			return;
		// The button always shows the middle size, whatever the format's size is.
		paintArrowLine(dc, m_bBegin ? m_format.getBeginArrowheadStyle() : m_format.getEndArrowheadStyle(),
				m_bBegin, 1, 1, x, y, w, h);
	}
}
