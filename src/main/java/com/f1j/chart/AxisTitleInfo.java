package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Point;
import com.f1j.paint.Rect;
import com.f1j.paint.Size;

/**
 * The laid-out title of an axis: beside the labels of the axis, centred along it, and turned
 * with the axis (the text of a vertical axis runs upwards). A moved title keeps its offset from
 * the default place in chart units (1/4000 of the chart's inner size), so it stays put when the
 * chart is resized.
 */
public class AxisTitleInfo extends TitleInfo
{
	public AxisInfoBase m_axisInfo;

	public AxisTitleInfo(AxisInfoBase axisInfo)
	{
		super(axisInfo.m_painter);
		m_axisInfo = axisInfo;
	}

	protected Title getTitle()
	{
		return m_axisInfo.m_axis.getTitle();
	}

	/** The length of the axis on the device. */
	public int getAxisLength()
	{
		return Math.abs(m_axisInfo.getLength2D());
	}

	/**
	 * The room of the title: across the axis a fifth of the chart, along it the axis.
	 */
	public void calculateMaxSize(DC dc, Size size)
	{
		Point area = m_painter.getGlobalPoint();
		m_painter.getInnerSize(area);
		if (m_axisInfo.m_bVerticalForTickLabels)
		{
			// Integer percent: an inner width of 801 gives 160.
			size.cx = area.x * 20 / 100;
			// Never less than m_iY360 along the axis, however short the axis is.
			size.cy = Math.max(getAxisLength(), m_painter.m_iY360);
		}
		else
		{
			size.cx = Math.max(getAxisLength(), m_painter.m_iX360);
			size.cy = area.y * 20 / 100;
		}
		m_painter.releaseGlobalPoint();
	}

	/** Whether the font manager sizes the title while the chart is laid out. */
	public boolean doFontManagerFromLayout()
	{
		return true;
	}

	/** How far from the axis line the title starts: past the labels of the axis. */
	public int getOffsetFromLabels(DC dc)
	{
		Rect insets = new Rect();
		m_axisInfo.getInsets(dc, insets);
		int nLabels;
		if (m_axisInfo.m_bVerticalForTickLabels)
			nLabels = m_axisInfo.m_bLabelsSwitched ? insets.right : insets.left;
		else
			nLabels = m_axisInfo.m_bLabelsSwitched ? insets.top : insets.bottom;
		return nLabels + m_axisInfo.getLabelOffset(dc);
	}

	/** Sizes the title to its text, before the axes are laid out. */
	public void preLayout(DC dc)
	{
		if (!isVisible() || !m_axisInfo.m_bVisible)
		{
			// A hidden title or axis gets zero bounds, which layout takes as nothing to place.
			setBounds(0, 0, 0, 0);
			return;
		}
		initFontHeightLayout();
		Size max = m_painter.getGlobalSize();
		calculateMaxSize(dc, max);
		sizeLabel(dc, max.cx, max.cy, getFontHeightLayout(), false, true);
		m_painter.releaseGlobalSize();
	}

	/** The room the title takes on its side of the plot, added to the insets. */
	public void getInsets(DC dc, Rect insets)
	{
		if (!isVisible() || !m_axisInfo.m_bVisible)
			return;
		boolean bSwitched = m_axisInfo.m_bLabelsSwitched;
		if (m_axisInfo.m_bVerticalForTickLabels)
		{
			// The title's width plus an m_iX72 gap.
			int n = width + m_painter.m_iX72;
			if (bSwitched)
				insets.right = Math.max(insets.right, n);
			else
				insets.left = Math.max(insets.left, n);
		}
		else
		{
			int n = height + m_painter.m_iY72;
			if (bSwitched)
				insets.top = Math.max(insets.top, n);
			else
				insets.bottom = Math.max(insets.bottom, n);
		}
	}

	/** Sizes the title and puts it beside its axis, or where the user moved it. */
	public void layout(DC dc)
	{
		preLayout(dc);
		// Zero size means the title is hidden.
		if (width == 0 && height == 0)
			return;
		placeBesideAxis(dc);
		// An automatic title writes its default place back to the model; a moved one is placed
		// from its stored offset.
		if (getModelLocation().isAutoLocation())
			view2Model(false);
		else
			model2View();
	}

	/** The default place: past the labels, centred on the axis. */
	private void placeBesideAxis(DC dc)
	{
		com.f1j.paint.Segment axis = m_axisInfo.m_segment;
		int nOffset = getOffsetFromLabels(dc);
		boolean bSwitched = m_axisInfo.m_bLabelsSwitched;
		if (m_axisInfo.m_bVerticalForTickLabels)
		{
			x = bSwitched ? axis.x1 + nOffset : axis.x1 - nOffset - width;
			y = (axis.y1 + axis.y2) / 2 - halfHeight();
		}
		else
		{
			x = (axis.x1 + axis.x2) / 2 - halfWidth();
			y = bSwitched ? axis.y1 - nOffset - height : axis.y1 + nOffset;
		}
		// The offsets are measured from the centre of the default place.
		m_iDefaultX = midX();
		m_iDefaultY = midY();
	}

	public void model2ViewXYOffset(Location location)
	{
		model2ViewXYOffsetChartUnits(location);
	}

	public void view2ModelXYOffset(Location location)
	{
		view2ModelXYOffsetChartUnits(location);
	}

	/** Places the title at its offset from the default place, given in chart units. */
	public void model2ViewXYOffsetChartUnits(Location location)
	{
		Point area = m_painter.getGlobalPoint();
		m_painter.getInnerSize(area);
		Point offset = location.getOffset();
		// Rounded to the nearest pixel: an offset of 1000 on an inner width of 800 gives (800000 +
		// 2000) / 4000 = 200.
		x = m_iDefaultX + (offset.x * area.x + 2000) / 4000 - halfWidth();
		y = m_iDefaultY + (offset.y * area.y + 2000) / 4000 - halfHeight();
		m_painter.releaseGlobalPoint();
	}

	public void view2ModelXYOffsetChartUnits(Location location)
	{
		Point area = m_painter.getGlobalPoint();
		m_painter.getInnerSize(area);
		// A zero inner size would divide by zero, so the offset is kept as it was.
		if (area.x > 0 && area.y > 0)
			location.setOffset((midX() - m_iDefaultX) * 4000 / area.x, (midY() - m_iDefaultY) * 4000 / area.y);
		m_painter.releaseGlobalPoint();
	}

	/**
	 * Shortens the title along its axis by the overlap in the offset and moves it by as much,
	 * away from what it overlapped; each call takes at least one unit off.
	 */
	public void fitToOffset(DC dc, Point offset)
	{
		if (m_axisInfo.m_bVerticalForTickLabels)
		{
			// At least 1, so repeated calls always shrink the title.
			int d = Math.max(1, offset.y);
			// The size never goes below 0.
			height = Math.max(0, height - d);
			y += d;
		}
		else
		{
			int d = Math.max(1, offset.x);
			width = Math.max(0, width - d);
			x += d;
		}
		view2Model(false);
	}

	/** Makes the title no longer than its axis, centred on it. */
	public void fitToAxis(DC dc)
	{
		com.f1j.paint.Segment axis = m_axisInfo.m_segment;
		int nLength = getAxisLength();
		if (m_axisInfo.m_bVerticalForTickLabels)
		{
			// Capped at the axis length, then centred on the axis again.
			if (height > nLength)
				height = nLength;
			y = (axis.y1 + axis.y2) / 2 - halfHeight();
		}
		else
		{
			if (width > nLength)
				width = nLength;
			x = (axis.x1 + axis.x2) / 2 - halfWidth();
		}
		view2Model(false);
	}

	public short getSelectedType()
	{
		return 6;
	}

	public void getAPISelectionParams(int[] params)
	{
		m_axisInfo.getAPISelectionParams(params);
	}

	public String getSelectedTip()
	{
		return m_painter.getRscString(Resources.rscAxisTitle);
	}
}
