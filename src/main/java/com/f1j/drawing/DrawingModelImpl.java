package com.f1j.drawing;

import com.f1j.mvc.ClipboardAdapter;
import com.f1j.util.Array;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;

/**
 * The drawing layer of a client view as its model: the selected shapes, the drawing mode (the
 * AutoShape kind the next drag inserts) and the shape clipboard. The shape clipboard is kept in
 * the program: copied shapes are pasted as copies into the active drawing.
 */
public class DrawingModelImpl
{
	/**
	 * Static: one shape clipboard for every model in the program, read and written under the
	 * DrawingModelImpl.class lock.
	 */
	private static DrawingImpl s_clipDrawing;
	private static Array s_clipShapes;

	private final ClientView m_clientView;
	/** The drawing view of the client view and its controller. */
	public View m_view;
	public Controller m_dgController;
	/** The drawing group of the view. */
	public DrawingGroupImpl m_dgg;
	private final API m_API = new API();

	public DrawingModelImpl(ClientView clientView)
	{
		m_clientView = clientView;
		// a chart's model is made without a client view: it then has no drawing and no selection
		m_view = (clientView == null) ? null : clientView.getDrawingView();
		m_dgg = (m_view == null) ? null : m_view.getDrawingGroup();
		// Only a Controller is kept. Without one, the model is never in drawing mode and the
		// drawing mode shape is -1.
		if (m_view != null && m_view.getController() instanceof Controller)
			m_dgController = (Controller) m_view.getController();
	}

	public View getView()
	{
		return m_view;
	}

	public ClientView getClientView()
	{
		return m_clientView;
	}

	public DrawingModel getAPI()
	{
		return m_API;
	}

	/** The API object of a part of the drawing layer: this model for its view and controller. */
	public Object getAPIObject(Object internalObject)
	{
		View view = getView();
		if (internalObject == view || (view != null && internalObject == view.getController()))
			return m_API;
		return null;
	}

	public boolean isDrawingMode()
	{
		return m_dgController != null && m_dgController.isDrawingMode();
	}

	/** The AutoShape kind the next drag inserts, or -1. */
	public short getDrawingModeShape()
	{
		return m_dgController == null ? -1 : m_dgController.getDrawingModeShape();
	}

	public ShapeRangeImpl getSelectedShapeRange()
	{
		Selection sel = getDrawingSelection();
		// A selection that has no drawing gives no range.
		return (sel == null || sel.getDrawing() == null) ? null : new ShapeRangeImpl(sel);
	}

	private Selection getDrawingSelection()
	{
		return m_clientView == null ? null : m_clientView.getDrawingSelection();
	}

	public boolean hasSelection()
	{
		Selection sel = getDrawingSelection();
		return sel != null && sel.getSelectionCount() > 0;
	}

	/** Puts copies of the selected shapes on the shape clipboard. */
	public void editCopy() throws F1Exception
	{
		Selection sel = getDrawingSelection();
		if (sel == null || sel.getSelectionCount() == 0)
			return;
		Array shapes = new Array(ShapeImpl.class);
		// The clones stay tied to their source drawing. Paste clones them again with a copy info
		// from that drawing to the target.
		CopyInfo info = Helpers.getCopyInfo(sel.getDrawing(), sel.getDrawing());
		for (int i = 0; i < sel.getSelectionCount(); i++)
			shapes.add((ShapeImpl) sel.getSelection(i).clone(info));
		// Both fields are set under one lock, so a paste never pairs one copy's drawing with
		// another copy's shapes.
		synchronized (DrawingModelImpl.class)
		{
			s_clipDrawing = sel.getDrawing();
			s_clipShapes = shapes;
		}
	}

	public void editCut() throws F1Exception
	{
		// The copy comes first, since deleting the selection removes the shapes.
		editCopy();
		View view = getView();
		if (view != null)
			view.deleteSelection();
	}

	/** Pastes copies of the clipboard's shapes into the active drawing and selects them. */
	public void editPaste() throws F1Exception
	{
		DrawingImpl src;
		Array shapes;
		synchronized (DrawingModelImpl.class)
		{
			src = s_clipDrawing;
			shapes = s_clipShapes;
		}
		if (src == null || shapes == null || m_clientView == null || !m_clientView.hasActiveDrawing())
			return;
		DrawingImpl dst = m_clientView.getActiveDrawing();
		// Throws before the selection is cleared or any shape is added.
		dst.getClient().checkAllowNewShapes();
		CopyInfo info = Helpers.getCopyInfo(src, dst);
		Selection sel = m_clientView.getDrawingSelection();
		if (sel != null)
			sel.clearSelection();
		for (int i = 0; i < shapes.getSize(); i++)
		{
			// The clipboard shapes are cloned again on each paste, so the same clipboard can be
			// pasted many times.
			ShapeImpl copy = (ShapeImpl) ((ShapeImpl) shapes.getObject(i)).clone(info);
			ClientAnchor ca = copy.getClientAnchorReadOnly();
			if (ca != null)
				copy.initClientAnchor(m_clientView.getClientPainter(m_clientView.getActivePane()).getClientAnchorForEditPaste(ca));
			// Done before addShape, so the copy already has client data and addShape does not call
			// initNewShape again.
			initPastedShape(dst, copy);
			dst.addShape(copy);
			if (sel != null)
				sel.addSelection(copy, sel.getSelectionType());
		}
		View view = getView();
		if (view != null)
		{
			view.invalidateLayout();
			view.invalidate();
		}
	}

	/** The copy, and a group's children, take a new shape id and object id, as a drawn shape does. */
	private static void initPastedShape(DrawingImpl dst, ShapeImpl copy)
	{
		// New ids, so a pasted copy shares no shape id with its source. Group children get new ids
		// recursively.
		copy.m_handle = dst.getHandleFactory().newHandle();
		dst.getClient().initNewShape(copy);
		for (int i = 0; copy instanceof GroupShapeImpl && i < ((GroupShapeImpl) copy).getShapeCount(); i++)
			initPastedShape(dst, ((GroupShapeImpl) copy).getShapeImpl(i));
	}

	public boolean canEditCopy()
	{
		return hasSelection();
	}

	public boolean canEditCut()
	{
		return hasSelection();
	}

	public static boolean isValidClipboardForEditPaste(DrawingModelImpl model, ClipboardAdapter clipboard)
	{
		synchronized (DrawingModelImpl.class)
		{
			// Only the shape clipboard counts: it is valid when it holds at least one shape.
			return s_clipShapes != null && s_clipShapes.getSize() > 0;
		}
	}

	public static boolean canEditPaste(DrawingModelImpl model, ClipboardAdapter clipboard)
	{
		return model != null && model.m_clientView != null && model.m_clientView.hasActiveDrawing() && model.m_clientView.canEditPasteShapes()
			&& isValidClipboardForEditPaste(model, clipboard);
	}

	/**
	 * The public API of the model.
	 */
	public class API implements DrawingModel
	{
		/** The selected shapes; an empty range of the active drawing when none is selected. */
		public ShapeRange getSelectedShapes()
		{
			ShapeRangeImpl r = getSelectedShapeRange();
			// Without a selection, this falls back to an empty range of the active drawing. It is
			// null only without a client view or an active drawing.
			if (r == null && m_clientView != null && m_clientView.getActiveDrawing() != null)
				r = new ShapeRangeImpl(m_clientView.getActiveDrawing());
			return r == null ? null : r.getAPI();
		}

		public boolean canEditCut()
		{
			return DrawingModelImpl.this.canEditCut();
		}

		public boolean canEditCopy()
		{
			return DrawingModelImpl.this.canEditCopy();
		}

		public void editCut() throws F1Exception
		{
			DrawingModelImpl.this.editCut();
		}

		public void editCopy() throws F1Exception
		{
			DrawingModelImpl.this.editCopy();
		}

		public void editPaste() throws F1Exception
		{
			DrawingModelImpl.this.editPaste();
		}

		public DrawingModelImpl getDrawingModelImpl()
		{
			return DrawingModelImpl.this;
		}
	}
}
