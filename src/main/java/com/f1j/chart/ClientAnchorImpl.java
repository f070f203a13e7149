package com.f1j.chart;

import com.f1j.drawing.ClientAnchor;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Obj;

/**
 * The anchor of a shape drawn on a chart: its rectangle in the model space of the chart, in which
 * the inner area of the chart runs from 0 to 4000 in each direction.
 */
public class ClientAnchorImpl extends Obj implements ClientAnchor
{
	public int left;
	public int top;
	public int right;
	public int bottom;
	/**
	 * Whether the rectangle is in the chart's model space, else in view coordinates.
	 */
	private boolean m_bModelCoordinates = true;
	/**
	 * Whether the shape keeps its size when the chart is resized (written as flag bit 2 of the
	 * anchor record).
	 */
	public boolean m_bDontSize;

	public ClientAnchorImpl()
	{
	}

	public ClientAnchorImpl(ShapeAnchorImpl sa)
	{
		// Only the four edges are copied. Model coordinates stay on, and m_bDontSize stays off.
		copy(sa);
	}

	protected ClientAnchorImpl(ClientAnchorImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public void copy(Const c, CopyInfo info)
	{
		ClientAnchorImpl src = (ClientAnchorImpl) c;
		left = src.left;
		top = src.top;
		right = src.right;
		bottom = src.bottom;
		m_bModelCoordinates = src.m_bModelCoordinates;
		m_bDontSize = src.m_bDontSize;
	}

	public boolean isModelCoordinates()
	{
		return m_bModelCoordinates;
	}

	public void copy(ShapeAnchorImpl sa)
	{
		left = sa.m_iLeft;
		top = sa.m_iTop;
		right = sa.m_iRight;
		bottom = sa.m_iBottom;
	}

	/**
	 * Grows the anchor to take in the other one.
	 */
	public void union(ClientAnchor anchor)
	{
		ClientAnchorImpl ca = (ClientAnchorImpl) anchor;
		// Takes the smallest left and top and the largest right and bottom: (0,0,10,10) with
		// (5,5,20,8) gives (0,0,20,10).
		left = Math.min(left, ca.left);
		top = Math.min(top, ca.top);
		right = Math.max(right, ca.right);
		bottom = Math.max(bottom, ca.bottom);
	}

	/**
	 * Scales the anchor when the drawing is scaled.
	 */
	public void fixup(double xFactor, double yFactor)
	{
		// Each edge is rounded on its own, so the width can differ from the scaled width: left 1
		// and right 4 at 0.5 give 1 and 2.
		left = (int) Math.round(left * xFactor);
		right = (int) Math.round(right * xFactor);
		top = (int) Math.round(top * yFactor);
		bottom = (int) Math.round(bottom * yFactor);
	}
}
