package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Obj;

/**
 * The settings of a bar-of-pie or pie-of-pie group: which points are split off to the second
 * plot (split type 0 by position, 1 by value, 2 by percent, 3 custom), the size of the second
 * plot, the gap between the plots and whether the second plot is a bar.
 */
public class BopPopProperties extends Obj
{
	public boolean m_bAutoSplit;
	public short m_sSplitType;
	public int m_iSplitPosition;
	public double m_dSplitValue;
	public int m_iSplitPercent;
	public int m_iSizePercent;
	public int m_iGapRatio;
	/**
	 * False means pie of pie.
	 */
	public boolean m_bBarOfPie;

	/**
	 * Automatic split by position of the last two points, a second plot of 75 percent at a gap of
	 * 100 percent, pie of pie.
	 */
	void init()
	{
		m_bAutoSplit = true;
		// Split type 0 splits by position.
		m_sSplitType = 0;
		m_iSplitPosition = Helpers.kDefaultBOPSplitPosition;
		m_dSplitValue = Helpers.kDefaultBOPSplitValue;
		m_iSplitPercent = Helpers.kDefaultBOPSplitPercent;
		m_iSizePercent = Helpers.kDefaultBOPSizePercent;
		m_iGapRatio = Helpers.kDefaultBOPGapRatio;
		m_bBarOfPie = false;
	}

	/**
	 * The fields keep Java defaults until init runs.
	 */
	BopPopProperties()
	{
	}

	protected BopPopProperties(BopPopProperties src, CopyInfo info)
	{
		super(src, info);
	}

	/**
	 * Every field is copied here, so a new field must be added to this method.
	 */
	public void copy(Const c, CopyInfo info)
	{
		BopPopProperties src = (BopPopProperties) c;
		m_bAutoSplit = src.m_bAutoSplit;
		m_sSplitType = src.m_sSplitType;
		m_iSplitPosition = src.m_iSplitPosition;
		m_dSplitValue = src.m_dSplitValue;
		m_iSplitPercent = src.m_iSplitPercent;
		m_iSizePercent = src.m_iSizePercent;
		m_iGapRatio = src.m_iGapRatio;
		m_bBarOfPie = src.m_bBarOfPie;
	}
}
