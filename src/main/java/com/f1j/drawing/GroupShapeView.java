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

	/** Lays the group out, then makes the views of its shapes, in z-order, and lays them out on it. */
	public void validateView()
	{
		super.validateView();
		GroupShapeImpl gr = (GroupShapeImpl) getShape();
		ShapeView prev = null;
		for (int i = 0; i < gr.getShapeCount(); i++)
		{
			ShapeImpl sp = gr.getShapeImpl(i);
			// An existing view is reused, not remade: it is taken out and put back after prev, so
			// the list ends up in the children's z-order.
			ShapeView sv = findInPainterList(m_svFirstChild, sp);
			if (sv == null)
			{
				sv = getPainter().m_view.newShapeView(sp);
				sv.init(sp, false, getPainter(), this);
			}
			else
				removeChildView(sv);
			addChildView(sv, prev);
			sv.validateView();
			prev = sv;
		}
		// views of shapes no longer in the group go
		for (ShapeView rest; (rest = prev == null ? m_svFirstChild : prev.getNextPainter()) != null;)
		{
			removeChildView(rest);
			getPainter().m_view.release(rest);
		}
	}

	/** The children are laid out anew with the group. */
	public void invalidateView()
	{
		super.invalidateView();
		for (ShapeView sv = m_svFirstChild; sv != null; sv = sv.getNextPainter())
			sv.invalidateView();
	}

	public void uninit()
	{
		// Each view is released only after it is off the list.
		while (m_svFirstChild != null)
		{
			ShapeView sv = m_svFirstChild;
			removeChildView(sv);
			getPainter().m_view.release(sv);
		}
		super.uninit();
	}
}
