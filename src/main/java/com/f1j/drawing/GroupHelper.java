package com.f1j.drawing;

import com.f1j.util.Array;

/**
 * Collects the shapes a group or ungroup operation moves, so that the caller can select them
 * afterwards.
 */
public class GroupHelper
{
	/**
	 * Shapes are kept in the order added; ungroupShapes adds the children back to front.
	 */
	private final Array m_shapes = new Array(ShapeImpl.class);

	public void add(ShapeImpl shape)
	{
		m_shapes.add(shape);
	}

	public int getShapeCount()
	{
		return m_shapes.getSize();
	}

	public ShapeImpl getShape(int i)
	{
		return (ShapeImpl) m_shapes.getObject(i);
	}

	public void clear()
	{
		m_shapes.clear();
	}
}
