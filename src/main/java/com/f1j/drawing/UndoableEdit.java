package com.f1j.drawing;

import com.f1j.util.Array;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;

/**
 * An undoable edit of the shapes of a view's active drawing. It keeps a copy of the drawing as it
 * was before the edit (an undo save) and, with the client's undo client, swaps it with the drawing
 * on undo and again on redo (an undo rollback each time).
 */
public class UndoableEdit extends com.f1j.mvc.UndoableEdit
{
	/** Kinds of edits. */
	public static final int kProperties = 0;
	public static final int kOrderShapes = 1;
	public static final int kInsDelShape = 2;
	public static final int kDrawing = 3;

	/**
	 * These copy infos tell copy code apart when it takes an undo save and when it puts one back.
	 */
	private static class UndoSaveInfo extends CopyInfo
	{
		public boolean isUndoSave()
		{
			return true;
		}
	}

	private static class UndoRollbackInfo extends CopyInfo
	{
		public boolean isUndoRollback()
		{
			return true;
		}
	}

	private final View m_view;
	private final int m_eKind;
	private DrawingImpl m_dg;
	private DrawingImpl m_saved;
	private UndoClient m_undoClient;
	/** An edit of shape properties or groups: the shapes, and the copies kept of them that undo puts back. */
	private ShapeImpl[] m_shapes;
	private ShapeImpl[] m_shapeCopies;
	/** An insert, delete, reorder or group: the drawing's top-level shapes as they were, that undo puts back. */
	private Array m_topShapes;

	protected UndoableEdit(View view, String name, int eKind)
	{
		super(name);
		m_view = view;
		m_eKind = eKind;
		// Without an active drawing the edit keeps nothing, and swap does nothing.
		m_dg = view.getActiveDrawing();
		if (m_dg != null)
		{
			// Must be made before the edit changes the drawing, since it keeps the state to go
			// back to.
			m_saved = (DrawingImpl) m_dg.clone(new UndoSaveInfo());
			m_undoClient = m_dg.getClient().getUndoClient(this);
			if (eKind == kProperties || eKind == kDrawing)
			{
				// a group or ungroup, or a group's format, changes the groups' children too: their copies are kept as well
				Array shapes = new Array(ShapeImpl.class, 0, m_dg.getPatriarchGroupShape().m_shapes.iterator());
				// The list grows while it is read, so the children of nested groups are reached as
				// well.
				for (int i = 0; i < shapes.getSize(); i++)
					for (int j = 0; shapes.getObject(i) instanceof GroupShapeImpl && j < ((GroupShapeImpl) shapes.getObject(i)).getShapeCount(); j++)
						shapes.add(((GroupShapeImpl) shapes.getObject(i)).getShapeImpl(j));
				m_shapes = new ShapeImpl[shapes.getSize()];
				m_shapeCopies = new ShapeImpl[m_shapes.length];
				for (int i = 0; i < m_shapes.length; i++)
					m_shapeCopies[i] = (ShapeImpl) (m_shapes[i] = (ShapeImpl) shapes.getObject(i)).clone(new UndoSaveInfo());
			}
			if (eKind == kInsDelShape || eKind == kOrderShapes || eKind == kDrawing)
				m_topShapes = new Array(ShapeImpl.class, 0, m_dg.getPatriarchGroupShape().m_shapes.iterator());
		}
	}

	public static UndoableEdit getPropertiesEdit(View view, String name)
	{
		return new UndoableEdit(view, name, kProperties);
	}

	/** The name is the resource string of the id, looked up by the client view's adapter group. */
	public static UndoableEdit getPropertiesEdit(View view, int nameID)
	{
		return new UndoableEdit(view, resourceString(view, nameID), kProperties);
	}

	public static UndoableEdit getOrderShapesEdit(View view, String name)
	{
		return new UndoableEdit(view, name, kOrderShapes);
	}

	public static UndoableEdit getInsDelShapeEdit(View view, String name)
	{
		return new UndoableEdit(view, name, kInsDelShape);
	}

	public static UndoableEdit getDrawingEdit(View view, String name)
	{
		return new UndoableEdit(view, name, kDrawing);
	}

	private static String resourceString(View view, int id)
	{
		try
		{
			return Resources.getResources(view.getGroup()).getString(id);
		}
		catch (RuntimeException ex)
		{
			// A missing resource gives an empty name instead of failing the edit.
			return "";
		}
	}

	public int getKind()
	{
		return m_eKind;
	}

	public View getView()
	{
		return m_view;
	}

	/** Swaps the kept drawing with the current one. */
	private void swap() throws F1Exception
	{
		if (m_dg == null)
			return;
		m_dg.getLock();
		try
		{
			// The current state is taken before it is overwritten, so the next swap can put it
			// back.
			DrawingImpl current = (DrawingImpl) m_dg.clone(new UndoSaveInfo());
			DrawingClient client = m_dg.getClient(); // the drawing stays with the sheet it is on now (an insert of a sheet undone moves it)
			m_dg.copy(m_saved, new UndoRollbackInfo());
			// The copy replaces the client, so the one taken above is set back.
			m_dg.setClient(client);
			m_saved = current;
			for (int i = 0; m_shapes != null && i < m_shapes.length; i++)
			{
				ShapeImpl now = (ShapeImpl) m_shapes[i].clone(new UndoSaveInfo());
				m_shapes[i].copy(m_shapeCopies[i], new UndoRollbackInfo());
				m_shapeCopies[i] = now;
			}
			if (m_topShapes != null)
			{
				Array now = m_dg.getPatriarchGroupShape().m_shapes;
				// the drop-downs of pivot ranges and filters (the shapes no one selects) are theirs, and a
				// sheet's undo makes them again: those on the drawing now stay, the kept ones it replaced go
				Array back = new Array(ShapeImpl.class, 0, m_topShapes.iterator());
				// Runs backward because deleting shifts the entries after it.
				for (int i = back.getSize(); --i >= 0; )
					if (!((ShapeImpl) back.getObject(i)).isAllowSelection() && now.find(back.getObject(i)) < 0)
						back.delete(i);
				for (int i = 0; i < now.getSize(); i++)
					if (!((ShapeImpl) now.getObject(i)).isAllowSelection() && back.find(now.getObject(i)) < 0)
						back.add(now.getObject(i));
				m_dg.getPatriarchGroupShape().m_shapes = back;
				// The list the drawing had is kept for the next swap.
				m_topShapes = now;
			}
			if (m_undoClient != null)
				m_undoClient.swap();
			// The selected shapes may be gone or changed, so the selection is cleared.
			Selection sel = m_view.getSelection();
			if (sel != null)
				sel.clearSelection();
			m_dg.invalidateObjLayout();
			m_dg.setModified();
		}
		finally
		{
			m_dg.releaseLock();
		}
		// The view is invalidated only after the lock is released.
		m_view.invalidateLayout();
		m_view.invalidateSelection();
		m_view.invalidate();
	}

	protected void undoEdit() throws F1Exception
	{
		swap();
	}

	protected void redoEdit() throws F1Exception
	{
		swap();
	}

	/**
	 * The kept drawing is dropped after the base class and the undo client are done.
	 */
	public void die()
	{
		super.die();
		if (m_undoClient != null)
			m_undoClient.die();
		m_saved = null;
	}
}
