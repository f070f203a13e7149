/*
 * Identifies a shape by its shape code, its width and height, and property set 320 of its
 * container; the position of the rect plays no part. The set and clear methods let a single key be
 * refilled for lookups.
 */
package com.f1j.swing.common;

import com.f1j.drawing.PropertyContainer;
import com.f1j.paint.Rect;

public class ShapeKey
{
	short m_shape;
	PropertyContainer m_opt;
	Rect m_rc;

	public ShapeKey()
	{
	}

	public ShapeKey(final PropertyContainer opt, final Rect rc)
	{
		this((short) -1, opt, rc);
	}

	public ShapeKey(final short shape, final PropertyContainer opt, final Rect rc)
	{
		set(shape, opt, rc);
	}

	/**
	 *  Clears all fields of the key.
	 */
	public void clear()
	{
		// -1 is the same code the shape-less constructor and setter use.
		m_shape = -1;
		m_opt = null;
		m_rc = null;
	}

	public void set(final PropertyContainer opt, final Rect rc)
	{
		this.set((short) -1, opt, rc);
	}

	public void set(final short shape, final PropertyContainer opt, final Rect rc)
	{
		m_shape = shape;
		m_opt = opt;
		m_rc = rc;
	}

	public int hashCode()
	{
		// For width 3 and height 1, the size terms are 12 XOR 16, which is 28, and this is then
		// XORed with the shape code and the property hash.
		return m_opt.getHashCode((short) 320)
			   ^ (m_shape)
			   ^ (m_rc.getWidth() << 2)
			   ^ (m_rc.getHeight() << 4);
	}

	public boolean equals(final Object obj)
	{
		if (obj instanceof ShapeKey)
		{
			final ShapeKey other = (ShapeKey) obj;

			return m_shape == other.m_shape
				   && m_rc.getWidth() == other.m_rc.getWidth()
				   && m_rc.getHeight() == other.m_rc.getHeight()
				   && m_opt.equalsSet(other.m_opt, (short) 320);
		}
		else
		{
			// A non-ShapeKey is equal only if it is this same object or its own equals accepts
			// this key, which is how a ShapeAdapter compares.
			return (obj == this) || (obj != null && obj.equals(this));
		}
	}
}
