package com.f1j.chart.threed.paint;

import com.f1j.paint.AbstractBrush;
import com.f1j.paint.AbstractPen;

/**
 * How a solid of a 3-D chart is painted: its brush (inverted for negative values where the
 * series asks for it, shaded as a cylinder for gradient and texture fills of cylinder bars), its
 * fill color for shading by the light, and its pen.
 */
public class PaintInfo
{
	private AbstractBrush m_brush;
	private boolean m_bInvertIfNegative;
	private boolean m_bCylinder;
	private int m_iFillColor;
	private AbstractPen m_pen;

	/**
	 * All four are set together, so a later call replaces the flags and the fill color as well as
	 * the brush.
	 */
	public void setBrush(AbstractBrush brush, boolean bInvertIfNegative, boolean bCylinder, int iFillColor)
	{
		m_brush = brush;
		m_bInvertIfNegative = bInvertIfNegative;
		m_bCylinder = bCylinder;
		m_iFillColor = iFillColor;
	}

	public void setPen(AbstractPen pen)
	{
		m_pen = pen;
	}

	/**
	 * May be null; the solids then leave the 2-D device's current fill in place.
	 */
	public AbstractBrush getBrush()
	{
		return m_brush;
	}

	public boolean isInvertIfNegative()
	{
		return m_bInvertIfNegative;
	}

	public boolean isCylinder()
	{
		return m_bCylinder;
	}

	public int getFillColor()
	{
		return m_iFillColor;
	}

	/**
	 * May be null; the solids then keep the device's current pen.
	 */
	public AbstractPen getPen()
	{
		return m_pen;
	}
}
