package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;

/**
 * The y (value) axis of an axes group. Of several y axes each takes a share of the plot height
 * (its length ratio) and may be shown next to the one before it.
 */
public class YAxisImpl extends AxisImpl
{
	public int m_iLengthRatio;
	public boolean m_bShowAdjacent;

	YAxisImpl(AxesImpl axes)
	{
		super(axes);
	}

	protected YAxisImpl(YAxisImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		return new YAxisImpl(this, info);
	}

	public void sharedCopy(Const c, CopyInfo info)
	{
		YAxisImpl src = (YAxisImpl) c;
		// The base axis state is copied first, then the two fields this class adds.
		super.sharedCopy(c, info);
		m_iLengthRatio = src.m_iLengthRatio;
		m_bShowAdjacent = src.m_bShowAdjacent;
	}

	void init()
	{
		super.init();
		// A new y axis takes the default share of the plot and is shown next to the one before it.
		m_iLengthRatio = Helpers.kDefaultAxisLengthRatio;
		m_bShowAdjacent = true;
	}

	short getDefaultScaleType()
	{
		return 1;
	}

	boolean isDefaultMajorGridVisible()
	{
		return true;
	}

	public short getType()
	{
		return 1;
	}

	public boolean isVertical()
	{
		// In a bar chart the categories run up the plot, so the value axis lies flat.
		return !getChart().isBar();
	}

	public int getLengthRatio()
	{
		return m_iLengthRatio;
	}

	public void setLengthRatio(int lengthRatio) throws F1Exception
	{
		// A value out of range throws before anything changes. Setting the value the axis already
		// has does not invalidate the chart.
		if (lengthRatio < Helpers.kAxisLengthRatioMin || lengthRatio > Helpers.kAxisLengthRatioMax)
			ObjConst.throwF1BadArgument();
		if (m_iLengthRatio != lengthRatio)
		{
			m_iLengthRatio = lengthRatio;
			// The share changes how the plot height is split, so the whole chart is laid out
			// again.
			invalidateAll(false);
		}
	}

	public boolean isShowAdjacent()
	{
		return m_bShowAdjacent;
	}

	public void setShowAdjacent(boolean bShow)
	{
		if (m_bShowAdjacent != bShow)
		{
			m_bShowAdjacent = bShow;
			// Showing the axis next to another moves it, so the chart is laid out again.
			invalidateAll(false);
		}
	}
}
