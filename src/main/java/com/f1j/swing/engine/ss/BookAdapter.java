package com.f1j.swing.engine.ss;

import com.f1j.drawing.FormControl;
import com.f1j.paint.Rect;
import com.f1j.ss.EditInfo;
import com.f1j.ss.FcComboBox;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.MFTextArea;
import com.f1j.swing.common.Panel;
import com.f1j.swing.common.TextField;
import com.f1j.ui.MFTextAreaIF;
import com.f1j.ui.UIEvent;

/**
 * The adapter of a book component: the user interface events of the book's view come from the
 * book component itself. It makes the Swing editors of the view's edits: the in-cell editor and
 * the edit bar with its field. The form controls of the sheet (charts, combo boxes) are shown in
 * the book component too: their adapter is this one, and it is their client's.
 */
public class BookAdapter extends Adapter
	implements EditInfo.EditorFactory, FormControl.Adapter, com.f1j.ss.Adapter
{
	public BookAdapter()
	{
	}

	/** Sets the source of a user interface event to the book component. */
	public void convertUIEventSource(UIEvent e)
	{
		e.setSource(getContainer());
	}

	public MFTextAreaIF createMFTextArea()
	{
		return new MFTextArea(this);
	}

	public com.f1j.ui.TextArea createTextField()
	{
		return new TextField();
	}

	/**
	 * A panel of its own for the view (the edit bar), to be added to the book component. Its
	 * events are the book's: the book's controller listens to the edit bar's field.
	 */
	public com.f1j.mvc.Adapter createAdapter(com.f1j.mvc.View view)
	{
		ChildAdapter adapter = new ChildAdapter();
		// Made before init, which is given the view. The panel is not kept here.
		new Panel(adapter);
		adapter.init(view, null);
		return adapter;
	}

	/** The controls paint in the book component's own window, so their place needs no window moved. */
	public void setRect(Rect rc)
	{
	}

	/** The client of the sheet's controls is the book component's view: this adapter. */
	public com.f1j.mvc.Adapter getClient()
	{
		return this;
	}

	public com.f1j.ss.ComboBoxPopup createComboBoxPopup(FcComboBox.View view)
	{
		return new ComboBoxPopup(view, getContainer());
	}

	/** The book component, which passes the chart views' events to its chart view listeners. */
	public com.f1j.chart.ViewListener getChartViewListener()
	{
		// Null when the book component is not a chart ViewListener.
		return getContainer() instanceof com.f1j.chart.ViewListener
			? (com.f1j.chart.ViewListener) getContainer() : null;
	}

	/** The adapter of a window inside the book component, in the book's group. */
	static class ChildAdapter extends Adapter
	{
		/** The group is the book's: the end of the child must not end the group's background jobs. */
		public void destroy()
		{
			// This must come before super.destroy, which would otherwise act on the book's shared
			// group.
			view = null;
			super.destroy();
		}
	}
}
