package com.f1j.drawing;

/**
 * The view of a group shape: it keeps the views of the children, in z-order, in their own
 * painter list.
 */
public class GroupShapeView extends ShapeView
{
	private ShapeView m_svFirstChild;

	public boolean isGroupView()
	{
		return true;
	}

	public ShapeView getFirstShapeView()
	{
		return m_svFirstChild;
	}

	/** Adds the view of a child after prev (at the head when prev is null). */
	public void addChildView(ShapeView sv, ShapeView prev)
	{
		m_svFirstChild = sv.addToPainterList(m_svFirstChild, prev);
	}

	public void removeChildView(ShapeView sv)
	{
		m_svFirstChild = sv.removeFromPainterList(m_svFirstChild);
	}
}
