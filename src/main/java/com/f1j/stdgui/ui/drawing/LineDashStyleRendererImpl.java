package com.f1j.stdgui.ui.drawing;

import com.f1j.drawing.LineFormat;
import com.f1j.mvc.Adapter;
import com.f1j.paint.DC;

/** Shows the dash style of a line in the button of its drop-down picker. */
public class LineDashStyleRendererImpl extends RendererImpl
{
	private final LineFormat m_format;

	public LineDashStyleRendererImpl(Adapter adapter, LineFormat format)
	{
		super(adapter, format);
		m_format = format;
	}

	protected void paintValue(DC dc, int x, int y, int w, int h)
	{
		// An undefined style leaves the button blank. The sample is inset 3 pixels.
		if (!m_format.isUndefined(LineFormat.eDashStyle))
			LinePainter.drawLine(dc, m_format.getDashStyle(), x + 3, x + w - 3, y + h / 2);
	}
}
