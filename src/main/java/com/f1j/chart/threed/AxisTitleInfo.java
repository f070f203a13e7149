package com.f1j.chart.threed;

import com.f1j.chart.AxisInfoBase;
import com.f1j.chart.Location;
import com.f1j.paint.DC;
import com.f1j.paint.Point;
import com.f1j.paint.Size;

/**
 * Contains the display properties of an axis title selected in chart view. 
 */

public class AxisTitleInfo extends com.f1j.chart.AxisTitleInfo
{
	public AxisTitleInfo(AxisInfoBase info)
	{
		super(info);
	}
	
	public void calculateMaxSize(DC dc, Size szSize)
	{
		// Both points are returned by the release call with count 2.
		Point ptWorkArea = m_painter.getGlobalPoint();
		Point ptMargin = m_painter.getGlobalPoint();

		m_painter.getInnerSize(ptWorkArea);
		getMargin(dc, ptMargin);

		int nWidth;
		int nHeight;

		// across the axis: a percentage of the work area;
		// along the axis: the axis length less margins
		if (m_axisInfo.m_bVerticalForTickLabels)
		{
			nWidth = ptWorkArea.x * 18 / 100;
			nHeight = Math.max(getAxisLength() - 2 * ptMargin.y,
			        m_painter.m_iY360);
		}
		else
		{
			nWidth = Math.max(getAxisLength() - 2 * ptMargin.x,
			        m_painter.m_iX360);
			nHeight = ptWorkArea.y * 18 / 100;
		}

		m_painter.releaseGlobalPoints(2);

		szSize.cx = nWidth;
		szSize.cy = nHeight;
	}
	
	public boolean doFontManagerFromLayout()
	{
		return false;
	}

	public int getOffsetFromLabels(DC dc)
	{
		return getAxisInfo3D().getLabelOffsetFromAxis(dc);
	}
	
	public void model2ViewXYOffset(Location ptOffset)
	{
		// Title offsets are kept in chart units.
		model2ViewXYOffsetChartUnits(ptOffset);
	}
	
	public void view2ModelXYOffset(Location ptOffset)
	{
		view2ModelXYOffsetChartUnits(ptOffset);
	}
	
	private AxisInfo getAxisInfo3D()
	{
		return (AxisInfo) m_axisInfo;
	}
}
