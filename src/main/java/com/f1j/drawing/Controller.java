package com.f1j.drawing;

import com.f1j.paint.Point;
import com.f1j.paint.Rect;
import com.f1j.util.AccessDeniedException;

/**
 * Turns the user's mouse input on shapes into changes of the drawing: a press on a sizer of a
 * selected shape sizes the selection, a press on a shape selects it and a drag moves the selection,
 * and in drawing mode a drag inserts an AutoShape of the mode's kind. It records its edits in the
 * client controller's undo.
 */
public class Controller extends com.f1j.mvc.Controller
{
	protected com.f1j.mvc.Controller m_clientController;
	private final SizeMouser m_sizeMouser;
	private final InsertMouser m_insertMouser;
	private final MoveMouser m_moveMouser;
	/** The AutoShape kind the next drag inserts, or -1. */
	private short m_eDrawShape = -1;

	/**
	 * Inserts a shape of the drawing mode's kind into the rectangle dragged.
	 */
	class InsertMouser extends PlacementMouser
	{
		InsertMouser()
		{
			super(Controller.this, (short) 0, true);
		}

		public boolean hit()
		{
			// Outside drawing mode the insert mouser never takes the press, so sizing and moving
			// get it.
			if (m_eDrawShape < 0 || !super.hit())
				return false;
			// The pane is kept for finishPlacement, which maps the dragged rectangle with that
			// pane's painter.
			m_nPane = getDrawingView().getPane(getX(), getY());
			return m_nPane >= 0 && getDrawingView().getActiveDrawing() != null;
		}

		protected void invert(DC dc, Point ptStart, Point ptEnd)
		{
			// The frame starts at the smaller corner, so a drag up or to the left draws the same
			// box.
			int x = Math.min(ptStart.x, ptEnd.x), y = Math.min(ptStart.y, ptEnd.y);
			// With XOR, a second call with the same points erases the frame. The finally restores
			// normal painting even if drawing throws.
			dc.setXORMode();
			try
			{
				dc.frameRect(x, y, Math.abs(ptEnd.x - ptStart.x), Math.abs(ptEnd.y - ptStart.y));
			}
			finally
			{
				dc.setPaintMode();
			}
		}

		public void finishPlacement() throws AccessDeniedException
		{
			View view = getDrawingView();
			DrawingImpl dg = view.getActiveDrawing();
			Point p1 = m_startPos, p2 = m_lastPos;
			// Ordered corners give the anchor left <= right and top <= bottom, whichever way the
			// drag went.
			Rect rc = new Rect(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), Math.max(p1.x, p2.x), Math.max(p1.y, p2.y));
			// Checked before the edit is made or anything changes, so a denied insert changes
			// nothing.
			dg.getClient().checkAllowNewShapes();
			// Made before the shape is added and fired only after all the changes below.
			UndoableEdit edit = wantsUndoableEdit() ? UndoableEdit.getInsDelShapeEdit(view, "") : null;
			ClientAnchor ca = view.getClientPainter(m_nPane).getClientAnchor(null, rc.left, rc.top, rc.right, rc.bottom);
			AutoShapeImpl shape = new AutoShapeImpl(dg, ca, m_eDrawShape);
			// initProperties runs before the client's initNewShape, so the client gets the shape
			// with its default formats.
			shape.initProperties();
			dg.getClient().initNewShape(shape);
			dg.addShape(shape);
			Selection sel = view.getSelection();
			if (sel != null)
				sel.setSelection(shape, (short) 0);
			// One drag inserts one shape; the next press selects or moves again.
			cancelDrawingMode();
			view.invalidateLayout();
			view.invalidate();
			if (edit != null)
				fireUndoableEdit(edit);
		}
	}

	/**
	 * Selects the shape under the pointer (Shift or Control adds it to the selection); a drag moves
	 * the selected shapes by the drag.
	 */
	class MoveMouser extends PlacementMouser
	{
		private ShapeView m_svHit;
		private final Point m_delta = new Point();

		MoveMouser()
		{
			super(Controller.this, (short) 0, true);
		}

		public boolean hit()
		{
			if (!super.hit())
				return false;
			m_nPane = getDrawingView().getPane(getX(), getY());
			// invert uses the same painter (3), so the outlines moved are of the shapes hit-tested
			// here.
			m_svHit = m_nPane < 0 ? null : getDrawingView().getPainter(m_nPane, 3).hit(getX(), getY());
			return m_svHit != null;
		}

		public boolean down()
		{
			Selection sel = getDrawingView().getSelection();
			// A press on a shape already selected keeps the selection, so the drag moves all
			// selected shapes.
			if (sel != null && !m_svHit.isSelected())
			{
				try
				{
					if (isShiftDown() || isControlDown())
						sel.addSelection(m_svHit.getShape(), (short) 0);
					else
						sel.setSelection(m_svHit.getShape(), (short) 0);
				}
				catch (AccessDeniedException ex)
				{
					getView().showError(ex);
					// A denied selection ends the press with no drag.
					return false;
				}
				getDrawingView().invalidate();
			}
			return super.down();
		}

		protected void invert(DC dc, Point ptStart, Point ptEnd)
		{
			// A press at (10, 5) dragged to (30, 25) moves each outline by (20, 20).
			m_delta.set(ptEnd.x - ptStart.x, ptEnd.y - ptStart.y);
			for (ShapeView sv = getDrawingView().getPainter(m_nPane, 3).getFirstShapeView(); sv != null; sv = sv.getNextPainter())
				if (sv.isSelected())
				{
					com.f1j.paint.Transform t = null;
					// A transform is made only for views that have one; the others get null.
					if (sv.getTransform() != null)
						sv.initMoveTransform(t = getDrawingView().getAdapter().createTransform(), m_delta);
					sv.invertMoveOutline(dc, m_delta, t);
				}
		}

		public void finishPlacement() throws AccessDeniedException
		{
			// The edit is made before the move and fired after it.
			UndoableEdit edit = wantsUndoableEdit() ? UndoableEdit.getPropertiesEdit(getDrawingView(), "") : null;
			m_svHit.userMove(m_ofs.x, m_ofs.y);
			if (edit != null)
				fireUndoableEdit(edit);
		}
	}

	public Controller(com.f1j.mvc.Controller clientController, View view)
	{
		super(view);
		m_clientController = clientController;
		// Edits go to the client controller's undo, so drawing and client edits share one history.
		if (clientController != null)
			setUndoAdapter(clientController.getUndoAdapter());
		m_sizeMouser = new SizeMouser(this);
		m_insertMouser = new InsertMouser();
		m_moveMouser = new MoveMouser();
	}

	public View getDrawingView()
	{
		return (View) getView();
	}

	public com.f1j.mvc.Adapter getAdapter()
	{
		com.f1j.mvc.Adapter a = super.getAdapter();
		// Without an adapter of its own, it uses the client controller's.
		return (a == null && m_clientController != null) ? m_clientController.getAdapter() : a;
	}

	/** The next drag inserts an AutoShape of the kind (see AutoShapeTypes). */
	public void drawShape(short eAutoShape)
	{
		m_eDrawShape = eAutoShape;
	}

	public void cancelDrawingMode()
	{
		m_eDrawShape = -1;
	}

	public boolean isDrawingMode()
	{
		return m_eDrawShape >= 0;
	}

	public short getDrawingModeShape()
	{
		return m_eDrawShape;
	}

	protected boolean pickMouser(com.f1j.mvc.Mouser[] mousers)
	{
		// Order matters. In drawing mode a press always inserts, even on a sizer or a shape, and a
		// sizer wins over the shape beneath it.
		if (m_insertMouser.hit())
			mousers[0] = m_insertMouser;
		else if (m_sizeMouser.hit())
			mousers[0] = m_sizeMouser;
		else if (m_moveMouser.hit())
			mousers[0] = m_moveMouser;
		else
			return false;
		return true;
	}

	/** The user moved the shape of the view by (x, y) pixels. */
	public void userMove(ShapeView sv, int x, int y)
	{
		Painter p = sv.getPainter();
		try
		{
			// A view without a painter is moved in pane 0.
			getDrawingView().moveSelection(p == null ? 0 : p.getPane(), x, y);
		}
		catch (AccessDeniedException ex)
		{
			// A denied move shows the error rather than throwing out of the mouse handling.
			getDrawingView().showError(ex);
		}
	}
}
