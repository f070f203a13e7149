package com.f1j.chart;

import com.f1j.drawing.PropertyContainer;
import com.f1j.paint.Brush;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Obj;

/**
 * The area fill of a chart element: automatic or set, its pattern type (0 none, 1 solid, the
 * others patterns), fore and back colors as palette indexes, and whether negative values of a
 * series are drawn inverted. A fill read from a drawing format with a gradient or texture keeps
 * those properties as a gel frame.
 */
public class Fill extends Obj
{
	private static final short kNone = 0;
	private static final short kSolid = 1;
	/**
	 * These palette indexes are the colors of an automatic fill. getBrush(int) replaces the fore
	 * color.
	 */
	private static final int kAutoForeColor = 9;
	private static final int kAutoBackColor = 8;

	private boolean m_bAuto;
	private short m_sType;
	private int m_iForeColor;
	private int m_iBackColor;
	private boolean m_bInvertNegative;
	private PropertyContainer m_properties;

	public Fill()
	{
		init();
	}

	protected Fill(Fill src, CopyInfo info)
	{
		super(src, info);
	}

	public void copy(Const src, CopyInfo info)
	{
		Fill fill = (Fill) src;
		m_bAuto = fill.m_bAuto;
		m_sType = fill.m_sType;
		m_iForeColor = fill.m_iForeColor;
		m_iBackColor = fill.m_iBackColor;
		m_bInvertNegative = fill.m_bInvertNegative;
		// The drawing properties are shared by reference, which keeps equals true for a copy and
		// its source.
		m_properties = fill.m_properties;
	}

	/**
	 * Makes the fill automatic (solid in the automatic colors), not inverted.
	 */
	public void init()
	{
		setAuto();
		m_bInvertNegative = false;
	}

	public boolean equals(Fill fill)
	{
		// The property containers are compared by identity, so fills with equal but separate
		// containers differ.
		return fill != null && m_bAuto == fill.m_bAuto && m_sType == fill.m_sType && m_iForeColor == fill.m_iForeColor
				&& m_iBackColor == fill.m_iBackColor && m_bInvertNegative == fill.m_bInvertNegative
				&& m_properties == fill.m_properties;
	}

	public boolean isAuto()
	{
		return m_bAuto;
	}

	public void setAuto()
	{
		m_bAuto = true;
		// An automatic fill is solid in the automatic colors and drops any gradient or texture.
		m_sType = kSolid;
		m_iForeColor = kAutoForeColor;
		m_iBackColor = kAutoBackColor;
		m_properties = null;
	}

	public boolean isNone()
	{
		// An automatic fill never counts as none, since setAuto makes it solid.
		return !m_bAuto && m_sType == kNone;
	}

	public void setNone()
	{
		m_bAuto = false;
		m_sType = kNone;
		m_properties = null;
	}

	public boolean isSolid()
	{
		// This is also true for an automatic fill.
		return m_sType == kSolid;
	}

	/**
	 * Sets a solid fill of the fore color (the back color is kept for patterns).
	 */
	public void setSolid(int iForeColor, int iBackColor)
	{
		set(kSolid, iForeColor, iBackColor);
	}

	/**
	 * Sets the pattern type and colors; the fill is no longer automatic.
	 */
	public void set(short sType, int iForeColor, int iBackColor)
	{
		m_bAuto = false;
		m_sType = sType;
		m_iForeColor = iForeColor;
		m_iBackColor = iBackColor;
		// Setting a pattern drops any gradient or texture properties.
		m_properties = null;
	}

	public short getType()
	{
		return m_sType;
	}

	public int getForeColor()
	{
		return m_iForeColor;
	}

	public int getBackColor()
	{
		return m_iBackColor;
	}

	public boolean isInvertNegative()
	{
		return m_bInvertNegative;
	}

	public void setInvertNegative(boolean bInvert)
	{
		m_bInvertNegative = bInvert;
	}

	/**
	 * @return whether the fill is a gradient or texture kept as drawing properties
	 */
	public boolean isGelFrame()
	{
		return m_properties != null;
	}

	public PropertyContainer getPropertyContainer()
	{
		return m_properties;
	}

	/**
	 * @return the brush that paints this fill
	 */
	public Brush getBrush()
	{
		return new Brush(m_sType, m_iForeColor, m_iBackColor, m_bAuto);
	}

	/**
	 * @return the brush that paints this fill, an automatic fill in the given palette color
	 */
	public Brush getBrush(int iAutoPaletteIndex)
	{
		// Only an automatic fill takes the caller's palette color, for example one per series or
		// point. A set fill keeps its own colors.
		return m_bAuto ? new Brush(kSolid, iAutoPaletteIndex, kAutoBackColor, true) : getBrush();
	}
}
