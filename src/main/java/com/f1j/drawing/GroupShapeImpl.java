package com.f1j.drawing;

import com.f1j.paint.LRect;
import com.f1j.paint.Rect;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FileReadingPermit;
import com.f1j.util.Mutable;

/**
 * A shape that holds other shapes. The children are kept in m_shapes in z-order, the first at the
 * back, and are placed in the group's coordinate space (m_gSpace), which is mapped onto the group's
 * own rectangle. The patriarch group (no parent) holds the top-level shapes of a drawing.
 */
public class GroupShapeImpl extends ShapeImpl
{
	/** The children, back to front. */
	public Array m_shapes = new Array(ShapeImpl.class);

	protected GroupShapeImpl(GroupShapeImpl source, CopyInfo ci)
	{
		super(source, ci);
	}

	protected Mutable sharedNewInstance(CopyInfo ci)
	{
		return new GroupShapeImpl(this, ci);
	}

	protected void sharedCopy(Const src, CopyInfo ci)
	{
		super.sharedCopy(src, ci);
		GroupShapeImpl source = (GroupShapeImpl) src;
		// The old children are cleared first, so a reused target keeps none of its own.
		m_shapes.clear();
		// an undo copy keeps the children themselves (undo puts them back); any other copy (a paste, Copy Sheet) copies them
		for (int i = 0; i < source.getShapeCount(); i++)
			m_shapes.add(ci != null && ci.isUndo() ? Helpers.getDstCopy(source.getShapeImpl(i), ci) : source.getShapeImpl(i).clone(ci));
	}

	/** A new, empty group in the drawing's patriarch. */
	public GroupShapeImpl(DrawingImpl dg)
	{
		super(dg, (short) 4);
	}

	/** A group read from a file, in parent (null for the patriarch). */
	public GroupShapeImpl(DrawingImpl dg, int nShapeId, GroupShapeImpl parent, FileReadingPermit permit)
	{
		super(dg, nShapeId, parent, (short) 4, permit);
	}

	public int getShapeCount()
	{
		return m_shapes.getSize();
	}

	public ShapeImpl getShapeImpl(int i)
	{
		return (ShapeImpl) m_shapes.getObject(i);
	}

	/** Index of the child in the z-order, or -1. */
	public int indexOf(ShapeImpl shape)
	{
		return m_shapes.find(shape);
	}

	/**
	 * Adds the shape at the front. bNotify tells the drawing's client of the new shape; a file
	 * reader adds without notice.
	 */
	public void addShape(ShapeImpl shape, boolean bNotify)
	{
		insertShape(getShapeCount(), shape, bNotify);
	}

	public void insertShape(int index, ShapeImpl shape, boolean bNotify)
	{
		shape.setParentGroupShape(this);
		// An out-of-range index is clamped: below 0 inserts at the back, past the end at the
		// front. The shape is not taken out of a former parent here; callers do that.
		m_shapes.insert(Math.max(0, Math.min(index, getShapeCount())), shape);
		if (bNotify)
			m_dg.getClient().onAddShape(shape);
	}

	/**
	 * Adds a shape being grouped: it moves into this group, and the helper records it. The group's
	 * anchor grows to take the shape in; the coordinate space is the group's rectangle in the
	 * client's units, in which the shape keeps its rectangle as its child anchor.
	 */
	public void addShape(ShapeImpl shape, GroupHelper helper)
	{
		LRect rc = new LRect();
		m_dg.getClient().getRect(shape.getClientAnchorReadOnly(), rc);
		Rect r = new Rect();
		r.set(rc);
		// The first shape gives the group its anchor and coordinate space; each later shape widens
		// both.
		if (getClientAnchorReadOnly() == null)
		{
			initClientAnchor((ClientAnchor) shape.getClientAnchorReadOnly().clone(m_dg.m_dgg.getNullCopyInfo()));
			m_gSpace.copy(r);
		}
		else
		{
			getClientAnchorReadOnly().union(shape.getClientAnchorReadOnly());
			// min/max, not Rect.union, which skips an empty rectangle (a line's has no height or width)
			m_gSpace.set(Math.min(m_gSpace.left, r.left), Math.min(m_gSpace.top, r.top), Math.max(m_gSpace.right, r.right), Math.max(m_gSpace.bottom, r.bottom));
		}
		// The child anchor equals the shape's rectangle in a space that matches the group's
		// rectangle, so grouping does not move the shape.
		shape.setChildAnchor(r);
		addShape(shape, false);
		if (helper != null)
			helper.add(shape);
	}

	public boolean removeShape(ShapeImpl shape)
	{
		int i = indexOf(shape);
		if (i < 0)
			return false;
		m_shapes.delete(i, 1);
		return true;
	}

	private void moveShape(ShapeImpl shape, int to) throws AccessDeniedException
	{
		// The access check comes first, so a refused move throws before anything changes, even for
		// a shape not in this group.
		m_dg.getClient().checkAllowChanges(shape);
		int i = indexOf(shape);
		if (i < 0)
			return;
		// The target is clamped to the ends, so bringForward on the front child or sendBackward on
		// the back one changes nothing.
		to = Math.max(0, Math.min(to, getShapeCount() - 1));
		if (i != to)
		{
			m_shapes.delete(i, 1);
			m_shapes.insert(to, shape);
			shape.invalidate();
			m_dg.setModified();
		}
	}

	/** Moves the child one step toward the front. */
	public void bringForward(ShapeImpl shape) throws AccessDeniedException, F1Exception
	{
		moveShape(shape, indexOf(shape) + 1);
	}

	public void bringToFront(ShapeImpl shape) throws AccessDeniedException, F1Exception
	{
		moveShape(shape, getShapeCount() - 1);
	}

	public void sendBackward(ShapeImpl shape) throws AccessDeniedException, F1Exception
	{
		moveShape(shape, indexOf(shape) - 1);
	}

	public void sendToBack(ShapeImpl shape) throws AccessDeniedException, F1Exception
	{
		moveShape(shape, 0);
	}

	/**
	 * Moves the children into the parent group in this group's place and removes this group. The
	 * helper records the children. A top-level group leaves a regroup rule behind, so that
	 * regroupShapes can put it together again.
	 */
	public void ungroupShapes(GroupHelper helper) throws AccessDeniedException, F1Exception
	{
		m_dg.getClient().checkAllowChanges(this);
		GroupShapeImpl parent = getParentGroupShape();
		// The patriarch has no parent and cannot be ungrouped, though the check above still runs.
		if (parent == null)
			return;
		invalidate();
		int index = parent.indexOf(this);
		// One new regroup id is shared by all the children, so they can be found together later.
		// It is taken even for a nested group.
		short regroupID = (short) m_dg.newRegroupID();
		if (isTopLevel())
			m_dg.addRegroupItem(new RegroupItem(regroupID, (short) getRegroupID()));
		// This group leaves the parent before its children go in at its index, so the children
		// take its z-place, in their order.
		parent.removeShape(this);
		// the children's child anchors go from the group's coordinate space onto its rectangle
		LRect rc = new LRect();
		if (isTopLevel())
			m_dg.getClient().getRect(getClientAnchorReadOnly(), rc);
		else
			rc.set(getChildAnchorReadOnly());
		for (int i = 0; i < getShapeCount(); i++)
		{
			ShapeImpl shape = getShapeImpl(i);
			Rect c = shape.getChildAnchorReadOnly();
			// (a space with no height or width, as of lines on one row, maps by a divisor of 1)
			long l = rc.left + (c.left - m_gSpace.left) * (rc.right - rc.left) / Math.max(1, m_gSpace.getWidth());
			long t = rc.top + (c.top - m_gSpace.top) * (rc.bottom - rc.top) / Math.max(1, m_gSpace.getHeight());
			long r = rc.left + (c.right - m_gSpace.left) * (rc.right - rc.left) / Math.max(1, m_gSpace.getWidth());
			long b = rc.top + (c.bottom - m_gSpace.top) * (rc.bottom - rc.top) / Math.max(1, m_gSpace.getHeight());
			// Children of a top-level group become top-level and get client anchors; children of a
			// nested group keep child anchors, now in the parent's space.
			if (isTopLevel())
				shape.setClientAnchorDirect(m_dg.getClient().getClientAnchor(l, t, r, b));
			else
				shape.setChildAnchor((int) l, (int) t, (int) r, (int) b);
			shape.setRegroupID(regroupID);
			parent.insertShape(index + i, shape, false);
			if (helper != null)
				helper.add(shape);
		}
		// The children now belong to the parent; clearing keeps this removed group from holding
		// them too.
		m_shapes.clear();
		m_dg.getClient().onUngroupShape(this);
		m_dg.invalidateObjLayout();
		m_dg.setModified();
	}

	/** The coordinate space of the children; not to be changed. */
	public Rect getCoordinateSpaceReadOnly()
	{
		return m_gSpace;
	}

	public void setCoordinateSpace(Rect r)
	{
		m_gSpace.copy(r);
	}

	public void setCoordinateSpace(int left, int top, int right, int bottom)
	{
		m_gSpace.set(left, top, right, bottom);
	}
}
