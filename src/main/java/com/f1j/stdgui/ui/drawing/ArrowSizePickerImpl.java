package com.f1j.stdgui.ui.drawing;

import com.f1j.drawing.LineFormat;
import com.f1j.mvc.Adapter;
import com.f1j.paint.DC;
import com.f1j.stdgui.tools.PickerImpl;

/**
 * The drop-down grid of the arrowhead sizes at the beginning or the end of a line: three widths
 * (rows) by three lengths (columns).
 */
public class ArrowSizePickerImpl extends PickerImpl
{
	private final LineFormat m_format;
	private final boolean m_bBegin;

	public ArrowSizePickerImpl(Adapter adapter, LineFormat format, boolean bBegin)
	{
		// Three columns of 40×18 cells. Columns are the lengths and rows are the widths, matching
		// index % 3 and index / 3 below.
		super(adapter, new FormatModel(format, adapter == null ? null : adapter.getPalette()), 3, 40, 18);
		m_format = format;
		m_bBegin = bBegin;
	}

	protected int getItemCount()
	{
		// 3 lengths × 3 widths = 9 items.
		return LinePainter.s_lengths.length * LinePainter.s_widths.length;
	}

	private LineFormat.EArrowheadStyle getStyle()
	{
		LineFormat.EArrowheadStyle style = m_bBegin ? m_format.getBeginArrowheadStyle() : m_format.getEndArrowheadStyle();
		// the sizes are shown with a solid arrowhead when the line has none
		return style == null || style.getValue() == 0 ? LineFormat.eArrowheadSolid : style;
	}

	protected void paintItem(DC dc, int index, int x, int y, int w, int h)
	{
		// For example, index 5 is drawn with length index 2 and width index 1.
		ArrowStyleRendererImpl.paintArrowLine(dc, getStyle(), m_bBegin, index % 3, index / 3, x, y, w, h);
	}

	protected int getSelectedIndex()
	{
		if (m_format.isUndefined(m_bBegin ? LineFormat.eBeginArrowheadLength : LineFormat.eEndArrowheadLength)
				|| m_format.isUndefined(m_bBegin ? LineFormat.eBeginArrowheadWidth : LineFormat.eEndArrowheadWidth))
			return -1;
		int l = LinePainter.indexOf(LinePainter.s_lengths,
				m_bBegin ? m_format.getBeginArrowheadLength() : m_format.getEndArrowheadLength());
		int wd = LinePainter.indexOf(LinePainter.s_widths,
				m_bBegin ? m_format.getBeginArrowheadWidth() : m_format.getEndArrowheadWidth());
		// Inverse of select: width index 1 and length index 2 give 1 * 3 + 2 = 5. An undefined
		// size, or one not in the tables, selects nothing.
		return l < 0 || wd < 0 ? -1 : wd * 3 + l;
	}

	protected void select(int index)
	{
		LineFormat.EArrowheadLength length = LinePainter.s_lengths[index % 3];
		// Both length and width are always set together.
		LineFormat.EArrowheadWidth width = LinePainter.s_widths[index / 3];
		if (m_bBegin)
		{
			m_format.setBeginArrowheadLength(length);
			m_format.setBeginArrowheadWidth(width);
		}
		else
		{
			m_format.setEndArrowheadLength(length);
			m_format.setEndArrowheadWidth(width);
		}
	}
}
