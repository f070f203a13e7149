package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Obj;
import com.f1j.util.ObjConst;

/**
 * The major or minor tick marks of an axis. The style is 0 none, 1 inside, 2 outside or 3 cross;
 * the label position (kept on the major tick marks) 0 none, 1 low, 2 high or 3 next to the axis.
 */
public class TickImpl extends Obj implements Tick
{
	private static final short kStyleNone = 0;
	private static final short kStyleOutside = 2;
	private static final short kLabelNextToAxis = 3;

	public short m_sStyle;
	public short m_sLabelPosition;
	private AxisImpl m_axis;

	TickImpl(AxisImpl axis)
	{
		m_axis = axis;
	}

	protected TickImpl(TickImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public void copy(Const c, CopyInfo info)
	{
		TickImpl src = (TickImpl) c;
		// The axis is mapped to its copy, so the copied tick refers to the copied axis and not to
		// the source's.
		m_axis = (AxisImpl) Helpers.getDstCopy(src.m_axis, info);
		m_sStyle = src.m_sStyle;
		m_sLabelPosition = src.m_sLabelPosition;
	}

	/**
	 * Major tick marks outside the axis, minor ones none; labels next to the axis.
	 */
	void init(boolean bMajor)
	{
		m_sStyle = bMajor ? kStyleOutside : kStyleNone;
		m_sLabelPosition = kLabelNextToAxis;
	}

	void init(TickImpl setTo)
	{
		m_sStyle = setTo.m_sStyle;
		m_sLabelPosition = setTo.m_sLabelPosition;
	}

	boolean isMajor()
	{
		// Compared by identity: only the very object held as the axis's major tick counts as
		// major.
		return this == m_axis.m_majorTick;
	}

	boolean isDefault()
	{
		// The default depends on the kind of tick, matching init(boolean): outside for major, none
		// for minor.
		return m_sStyle == (isMajor() ? kStyleOutside : kStyleNone) && m_sLabelPosition == kLabelNextToAxis;
	}

	public boolean isVisible()
	{
		return m_sStyle != kStyleNone;
	}

	public short getStyle()
	{
		return m_sStyle;
	}

	public void setStyle(short style) throws F1Exception
	{
		if (style < 0 || style > 3)
			ObjConst.throwF1BadArgument();
		// Only a real change invalidates the axis; setting the same value causes no relayout.
		if (m_sStyle != style)
		{
			m_sStyle = style;
			m_axis.invalidate(false);
		}
	}

	public short getLabelPosition()
	{
		return m_sLabelPosition;
	}

	public void setLabelPosition(short position) throws F1Exception
	{
		if (position < 0 || position > 3)
			ObjConst.throwF1BadArgument();
		if (m_sLabelPosition != position)
		{
			m_sLabelPosition = position;
			m_axis.invalidate(false);
		}
	}
}
