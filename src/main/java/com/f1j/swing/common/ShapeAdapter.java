/*
 * Wraps a drawing shape as AWT geometry for hit testing, with a ShapeKey that drives hashing and
 * equality. The constructor copies property set 320 into its own container and picks the geometry
 * from m_eShape when m_eType is 1: codes 0 and 3 give a rectangle, 1 an ellipse and 2 a line. Any
 * other type gives a rectangle and a key with shape code -1. All geometry starts at the origin
 * with the size of rc, and set later moves it using the key's shape code.
 */
package com.f1j.swing.common;

import com.f1j.drawing.PropertyContainer;
import com.f1j.drawing.ShapeConstants;
import com.f1j.drawing.ShapeImpl;
import com.f1j.paint.Rect;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;

/**
 * A simple wrapper for shape drawing that adds AWT shape functionality.
 */
public class ShapeAdapter extends com.f1j.drawing.ShapeAdapter implements ShapeConstants
{
	PropertyContainer m_opt;
	ShapeKey m_key;
	Shape m_shape;

	public ShapeAdapter(final ShapeImpl shape, final Rect rc)
	{
		m_opt = new PropertyContainer();
		m_opt.copySet(shape, (short) 320);
		if (shape.m_eType == 1)
		{
			// For rc 40 by 20 with shape code 1, the ellipse frame is 0,0,40,20.
			m_key = new ShapeKey(shape.m_eShape, m_opt, new Rect(rc));
			switch (shape.m_eShape)
			{
				case 0:
				case 3:
				{
					m_shape = new Rectangle(rc.getWidth(), rc.getHeight());
					break;
				}
				case 1:
				{
					m_shape = new Ellipse2D.Double(0, 0, rc.getWidth(), rc.getHeight());
					break;
				}
				case 2:
				{
					m_shape = new Line2D.Double(0, 0, rc.getWidth(), rc.getHeight());
					break;
				}
			}
		}
		else
		{
			m_key = new ShapeKey(m_opt, new Rect(rc));
			m_shape = new Rectangle(rc.getWidth(), rc.getHeight());
		}
	}

	/**
	 * Six doubles cover any segment type that currentSegment can return; the buffer is reused on
	 * every hit call.
	 */
	private double[] m_coords = new double[6]; //coordinates of the current path segment
	public boolean hit(final int x, final int y, final boolean bFill)
	{
		// When testing a fill, the point only has to lie inside the shape.
		if (bFill)
			return m_shape.contains(x, y);
		// A flatness of 1 flattens curves into line segments, so an ellipse outline is tested as a
		// polyline.
		PathIterator pi = m_shape.getPathIterator(null, 1);
		int x1 = 0, y1 = 0, x0 = 0, y0 = 0;
		while (!pi.isDone())
		{
			final int currentSegment = pi.currentSegment(m_coords);
			// Coordinates are truncated to ints before the line test.
			x0 = (int) m_coords[0];
			y0 = (int) m_coords[1];
			if (currentSegment == PathIterator.SEG_LINETO ||
				currentSegment == PathIterator.SEG_CLOSE)
			{
				// This tests the segment from the previous point to the current one. For a line
				// from 0,0 to 10,10, the MOVETO sets the previous point to 0,0, and the LINETO
				// then tests (0,0) to (10,10).
				if (com.f1j.math.Math.isPointOnLine(x1, y1, x0, y0, x, y))
					return true;
			}
			x1 = x0;
			y1 = y0;
			pi.next();
		}
		return false;
	}

	public int hashCode()
	{
		return m_key.hashCode();
	}

	/**
	 * A bare ShapeKey is accepted as well, so a lookup key can match a stored adapter.
	 */
	public boolean equals(final Object obj)
	{
		if (obj instanceof ShapeKey)
			return m_key.equals(obj);

		if (obj instanceof ShapeAdapter)
			return m_key.equals(((ShapeAdapter) obj).m_key);

		return false;
	}

	public void set(final int x0, final int y0, final int x1, final int y1)
	{
		// The switch uses the key's shape code, so a key with code -1 matches no case and the
		// geometry stays as it is.
		switch (m_key.m_shape)
		{
			case 0:
			case 3:
			{
				((Rectangle) m_shape).setBounds(x0, y0, x1 - x0, y1 - y0);
				break;
			}
			case 1:
			{
				((Ellipse2D.Double) m_shape).setFrame(x0, y0, x1 - x0, y1 - y0);
				break;
			}
			case 2:
			{
				((Line2D.Double) m_shape).setLine(x0, y0, x1, y1);
				break;
			}
		}
	}

}
