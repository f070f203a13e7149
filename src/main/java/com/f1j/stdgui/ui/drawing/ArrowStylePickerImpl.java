package com.f1j.stdgui.ui.drawing;

import com.f1j.drawing.LineFormat;
import com.f1j.mvc.Adapter;
import com.f1j.paint.DC;
import com.f1j.stdgui.tools.PickerImpl;

/** The drop-down list of the arrowhead styles at the beginning or the end of a line. */
public class ArrowStylePickerImpl extends PickerImpl
{
	private final LineFormat m_format;
	private final boolean m_bBegin;

	public ArrowStylePickerImpl(Adapter adapter, LineFormat format, boolean bBegin)
	{
		// A single column of 90×14 rows makes this a list.
		super(adapter, new FormatModel(format, adapter == null ? null : adapter.getPalette()), 1, 90, 14);
		m_format = format;
		m_bBegin = bBegin;
	}

	protected int getItemCount()
	{
		return LinePainter.s_arrows.length;
	}

	protected void paintItem(DC dc, int index, int x, int y, int w, int h)
	{
		// Every sample is drawn at the middle length and width, indices 1 and 1.
		ArrowStyleRendererImpl.paintArrowLine(dc, LinePainter.s_arrows[index], m_bBegin, 1, 1, x, y, w, h);
	}

	protected int getSelectedIndex()
	{
		if (m_format.isUndefined(m_bBegin ? LineFormat.eBeginArrowheadStyle : LineFormat.eEndArrowheadStyle))
			return -1;
		// Returns -1 if the style is not one of s_arrows.
		return LinePainter.indexOf(LinePainter.s_arrows,
				m_bBegin ? m_format.getBeginArrowheadStyle() : m_format.getEndArrowheadStyle());
	}

	protected void select(int index)
	{
		if (m_bBegin)
			m_format.setBeginArrowheadStyle(LinePainter.s_arrows[index]);
		else
			m_format.setEndArrowheadStyle(LinePainter.s_arrows[index]);
	}
}
