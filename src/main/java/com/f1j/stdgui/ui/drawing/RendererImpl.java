package com.f1j.stdgui.ui.drawing;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.Controller;
import com.f1j.mvc.View;
import com.f1j.paint.DC;
import com.f1j.paint.Rectangle;
import com.f1j.stdgui.tools.PickerImpl;
import com.f1j.util.FormatBase;

/**
 * Base of the renderers of the drop-down pickers: a view showing the current value of a format
 * in the picker's button.
 */
abstract class RendererImpl
{
	public final View m_view;

	RendererImpl(Adapter adapter, FormatBase format)
	{
		m_view = new RendererView(new PickerImpl.FormatModel(format, adapter == null ? null : adapter.getPalette()), adapter);
		// The controller is set before adapter.init, which receives both.
		Controller controller = new Controller(m_view) {
		};
		m_view.setController(controller);
		if (adapter != null)
			adapter.init(m_view, controller);
	}

	/** Paints the value into the client area. */
	protected abstract void paintValue(DC dc, int x, int y, int w, int h);

	private class RendererView extends View
	{
		RendererView(PickerImpl.FormatModel model, Adapter adapter)
		{
			super(model, adapter);
		}

		public void paint(DC dc, int x, int y, int w, int h)
		{
			Rectangle rc = new Rectangle();
			getClientRect(rc);
			// The value is painted into the whole client area, not only the area passed in. The
			// base view paints afterwards.
			paintValue(dc, rc.x, rc.y, rc.width, rc.height);
			super.paint(dc, x, y, w, h);
		}
	}
}
