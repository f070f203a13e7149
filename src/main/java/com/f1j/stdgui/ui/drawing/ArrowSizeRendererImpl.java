package com.f1j.stdgui.ui.drawing;

import com.f1j.drawing.LineFormat;
import com.f1j.mvc.Adapter;
import com.f1j.paint.DC;

/** Shows the arrowhead size at the beginning or the end of a line in its picker's button. */
public class ArrowSizeRendererImpl extends RendererImpl
{
	private final LineFormat m_format;
	private final boolean m_bBegin;

	public ArrowSizeRendererImpl(Adapter adapter, LineFormat format, boolean bBegin)
	{
		super(adapter, format);
		m_format = format;
		m_bBegin = bBegin;
	}

	protected void paintValue(DC dc, int x, int y, int w, int h)
	{
		// Only the length is checked for undefined. A width not in the table falls back to index
		// 0.
		if (m_format.isUndefined(m_bBegin ? LineFormat.eBeginArrowheadLength : LineFormat.eEndArrowheadLength))
			return;
		LineFormat.EArrowheadStyle style = m_bBegin ? m_format.getBeginArrowheadStyle() : m_format.getEndArrowheadStyle();
		// Same default as the size picker, so the button matches the grid.
		if (style == null || style.getValue() == 0)
			style = LineFormat.eArrowheadSolid;
		int l = LinePainter.indexOf(LinePainter.s_lengths,
				m_bBegin ? m_format.getBeginArrowheadLength() : m_format.getEndArrowheadLength());
		int wd = LinePainter.indexOf(LinePainter.s_widths,
				m_bBegin ? m_format.getBeginArrowheadWidth() : m_format.getEndArrowheadWidth());
		// Sizes not found in the tables are drawn at index 0 rather than left blank.
		ArrowStyleRendererImpl.paintArrowLine(dc, style, m_bBegin, Math.max(0, l), Math.max(0, wd), x, y, w, h);
	}
}
