/*
 * Implements the paint transform by delegating every operation to a wrapped AffineTransform. Any
 * method that takes another paint transform casts it to this class, so an argument of another
 * implementation throws ClassCastException. Points are transformed through the shared two-slot
 * buffer m_pt and written back truncated toward zero.
 */
package com.f1j.swing.common;

import com.f1j.paint.LPoint;
import com.f1j.paint.Point;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

import java.awt.geom.AffineTransform;

/**
 * Transform implements com.f1j.paint.Transform using an AWT AffineTransform.
 */
public class Transform extends com.f1j.paint.Transform implements Cloneable
{
	AffineTransform m_at;
	double[] m_pt = new double[2];

	public Transform()
	{
		m_at = new AffineTransform();
		m_at.setToIdentity();
	}

	/**
	 * The given AffineTransform is stored by reference, not copied.
	 */
	Transform(final AffineTransform at)
	{
		m_at = at;
	}

	public Mutable newInstance(final CopyInfo info)
	{
		// The new instance holds the identity; copy then fills in its values.
		return new Transform();
	}

	public void copy(final Const obj, final CopyInfo info)
	{
		copy((Transform) obj);
	}

	public void concatenate(final com.f1j.paint.Transform af)
	{
		// The argument's mapping is applied first and this transform's mapping after it.
		m_at.concatenate(((com.f1j.swing.common.Transform) af).m_at);
	}

	public void copy(com.f1j.paint.Transform xform)
	{
		// The values are copied, so later changes to the source do not affect this transform.
		m_at.setTransform(((com.f1j.swing.common.Transform) xform).m_at);
	}

	public com.f1j.paint.Transform createInverse()
	{
		try
		{
			// A non-invertible matrix throws here and the method returns null, so callers must
			// check for null.
			AffineTransform at = m_at.createInverse();
			return new Transform(at);
		}
		catch (final Exception e)
		{
		}

		return null;
	}

	public boolean equals(Const aaf)
	{
		// Two transforms are equal when their matrix entries match.
		return m_at.equals(((com.f1j.swing.common.Transform) aaf).m_at);
	}

	public void rotate(double theta)
	{
		m_at.rotate(theta);
	}

	public void preConcatenate(com.f1j.paint.Transform transform1)
	{
		// This transform is applied first and the argument after it.
		m_at.preConcatenate(((com.f1j.swing.common.Transform) transform1).m_at);
	}

	public void rotate(double theta, long x, long y)
	{
		m_at.rotate(theta, x, y);
	}

	public void scale(double sx, double sy)
	{
		m_at.scale(sx, sy);
	}

	public void setToIdentity()
	{
		m_at.setToIdentity();
	}

	public void setToRotation(double angle)
	{
		m_at.setToRotation(angle);
	}

	public void setToRotation(double angle, long x, long y)
	{
		m_at.setToRotation(angle, x, y);
	}

	public void setToScale(double scx, double scy)
	{
		m_at.setToScale(scx, scy);
	}

	public void setToTranslation(long dx, long dy)
	{
		m_at.setToTranslation(dx, dy);
	}

	public void transform(double[] src, int srcOff, double[] dst, int dstOff, int numPts)
	{
		m_at.transform(src, srcOff, dst, dstOff, numPts);
	}

	public void transform(LPoint lp)
	{
		m_pt[0] = lp.x;
		m_pt[1] = lp.y;
		m_at.transform(m_pt, 0, m_pt, 0, 1);
		// The cast truncates toward zero, so 2.7 becomes 2 and -2.7 becomes -2.
		lp.x = (long) m_pt[0];
		lp.y = (long) m_pt[1];
	}

	public void transform(Point pt)
	{
		m_pt[0] = pt.x;
		m_pt[1] = pt.y;
		m_at.transform(m_pt, 0, m_pt, 0, 1);
		pt.x = (int) m_pt[0];
		pt.y = (int) m_pt[1];
	}

	public void translate(long tx, long ty)
	{
		m_at.translate(tx, ty);
	}
}
