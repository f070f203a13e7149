package com.f1j.stdgui.ui.drawing;

import com.f1j.drawing.LineFormat;
import com.f1j.mvc.Adapter;
import com.f1j.paint.DC;
import com.f1j.stdgui.tools.PickerImpl;

/** The drop-down list of the dash styles of a line. */
public class LineDashStylePickerImpl extends PickerImpl
{
	private final LineFormat m_format;

	public LineDashStylePickerImpl(Adapter adapter, LineFormat format)
	{
		// A single column of 90×12 rows.
		super(adapter, new FormatModel(format, adapter == null ? null : adapter.getPalette()), 1, 90, 12);
		m_format = format;
	}

	protected int getItemCount()
	{
		return LinePainter.s_dashes.length;
	}

	protected void paintItem(DC dc, int index, int x, int y, int w, int h)
	{
		// The sample is inset 2 pixels and drawn through the cell's middle.
		LinePainter.drawLine(dc, LinePainter.s_dashes[index], x + 2, x + w - 2, y + h / 2);
	}

	protected int getSelectedIndex()
	{
		if (m_format.isUndefined(LineFormat.eDashStyle))
			return -1;
		// Returns -1 if the style is not one of s_dashes.
		return LinePainter.indexOf(LinePainter.s_dashes, m_format.getDashStyle());
	}

	protected void select(int index)
	{
		m_format.setDashStyle(LinePainter.s_dashes[index]);
	}
}
