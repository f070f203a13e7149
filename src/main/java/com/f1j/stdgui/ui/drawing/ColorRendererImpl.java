package com.f1j.stdgui.ui.drawing;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.Controller;
import com.f1j.mvc.View;
import com.f1j.paint.DC;
import com.f1j.paint.FillFormat;
import com.f1j.paint.PaletteConstants;
import com.f1j.paint.Rectangle;
import com.f1j.stdgui.tools.PickerImpl;
import com.f1j.util.FormatBase;

/**
 * Shows the foreground (type 0) or background (type 1) colour of a fill in the button of a
 * drop-down colour picker; nothing while the colour is undefined.
 */
public class ColorRendererImpl
{
	public final View m_view;
	private final FormatBase m_format;
	private final short m_sType;

	public ColorRendererImpl(Adapter adapter, FormatBase format, short sType)
	{
		m_format = format;
		m_sType = sType;
		m_view = new RendererView(new PickerImpl.FormatModel(format, adapter == null ? null : adapter.getPalette()), adapter);
		// The controller is set before adapter.init, which receives both.
		Controller controller = new Controller(m_view) {
		};
		m_view.setController(controller);
		if (adapter != null)
			adapter.init(m_view, controller);
	}

	/** The palette index shown, -1 if the colour is undefined or not a palette colour. */
	int getColorIndex()
	{
		// Formats other than fills show nothing.
		if (!(m_format instanceof FillFormat))
			return -1;
		FillFormat ff = (FillFormat) m_format;
		if (m_sType == 0)
			return ff.isUndefined(FillFormat.eForeColor) || !ff.isForeColorIndex() ? -1 : ff.getForeColorIndex();
		return ff.isUndefined(FillFormat.eBackColor) || !ff.isBackColorIndex() ? -1 : ff.getBackColorIndex();
	}

	private class RendererView extends View
	{
		RendererView(PickerImpl.FormatModel model, Adapter adapter)
		{
			super(model, adapter);
		}

		public void paint(DC dc, int x, int y, int w, int h)
		{
			int color = getColorIndex();
			// Colours not held as palette indices leave the button blank.
			if (color >= 0)
			{
				Rectangle rc = new Rectangle();
				getClientRect(rc);
				dc.setPen(PaletteConstants.kGray);
				dc.setFill(color);
				// The swatch is inset 3 pixels. Its size is clamped at 0, so a client area under 6
				// pixels gives an empty rectangle rather than a negative one.
				dc.rectangle(rc.x + 3, rc.y + 3, Math.max(0, rc.width - 6), Math.max(0, rc.height - 6));
			}
			super.paint(dc, x, y, w, h);
		}
	}
}
