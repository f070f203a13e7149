package com.f1j.drawing;

import com.f1j.util.AccessDeniedException;

/**
 * Turns the user's mouse input on shapes into changes of the drawing: a press on a sizer of a
 * selected shape sizes the selection. It records its edits in the client controller's undo.
 */
public class Controller extends com.f1j.mvc.Controller
{
	protected com.f1j.mvc.Controller m_clientController;
	private final SizeMouser m_sizeMouser;

	public Controller(com.f1j.mvc.Controller clientController, View view)
	{
		super(view);
		m_clientController = clientController;
		if (clientController != null)
			setUndoAdapter(clientController.getUndoAdapter());
		m_sizeMouser = new SizeMouser(this);
	}

	public View getDrawingView()
	{
		return (View) getView();
	}

	public com.f1j.mvc.Adapter getAdapter()
	{
		com.f1j.mvc.Adapter a = super.getAdapter();
		return (a == null && m_clientController != null) ? m_clientController.getAdapter() : a;
	}

	protected boolean pickMouser(com.f1j.mvc.Mouser[] mousers)
	{
		if (m_sizeMouser.hit())
		{
			mousers[0] = m_sizeMouser;
			return true;
		}
		return false;
	}

	/** The user moved the shape of the view by (x, y) pixels. */
	public void userMove(ShapeView sv, int x, int y)
	{
		Painter p = sv.getPainter();
		try
		{
			getDrawingView().moveSelection(p == null ? 0 : p.getPane(), x, y);
		}
		catch (AccessDeniedException ex)
		{
			getDrawingView().showError(ex);
		}
	}
}
