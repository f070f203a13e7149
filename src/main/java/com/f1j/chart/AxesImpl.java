package com.f1j.chart;

import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;
import com.f1j.util.SortedArray;

/**
 * An axes group of a plot (0 the primary axes, 1 and on the secondary ones): its x, y and z axis,
 * the plot groups (one a chart type) whose series are drawn on these axes, and where the axes
 * area lies in the plot.
 */
public class AxesImpl extends SharedObj
{
	private PlotImpl m_plot;
	private int m_iIndex;
	private XAxisImpl m_xAxis;
	private YAxisImpl m_yAxis;
	private ZAxisImpl m_zAxis;
	private Array m_plotGroups;
	private Location m_location;

	AxesImpl(PlotImpl plot, int id)
	{
		m_plot = plot;
		m_iIndex = id;
		m_plotGroups = new Array(PlotGroupImpl.class);
		m_location = new Location();
		// m_plot must be set before the axes are made: each axis constructor reads the chart
		// through getPlot().
		m_xAxis = new XAxisImpl(this);
		m_yAxis = new YAxisImpl(this);
		m_zAxis = new ZAxisImpl(this);
	}

	protected AxesImpl(AxesImpl src, CopyInfo info)
	{
		// The fields stay unset here until sharedCopy fills them.
		super(src, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		return new AxesImpl(this, info);
	}

	public void sharedCopy(Const c, CopyInfo info)
	{
		AxesImpl src = (AxesImpl) c;
		// The plot is looked up as its copy rather than cloned, since the plot holds these axes.
		m_plot = (PlotImpl) Helpers.getDstCopy(src.m_plot, info);
		m_iIndex = src.m_iIndex;
		m_location = Helpers.clone(src.m_location, info);
		m_xAxis = Helpers.clone(src.m_xAxis, info);
		m_yAxis = Helpers.clone(src.m_yAxis, info);
		m_zAxis = Helpers.clone(src.m_zAxis, info);
		m_plotGroups = Helpers.clone(src.m_plotGroups, info);
	}

	/**
	 * Default axes, no plot groups, automatic layout.
	 */
	void init()
	{
		m_xAxis.init();
		m_yAxis.init();
		m_zAxis.init();
		m_plotGroups.setSize(0, true);
		m_location.init(true);
	}

	public int getIndex()
	{
		return m_iIndex;
	}

	PlotImpl getPlot()
	{
		return m_plot;
	}

	public XAxisImpl getXAxisImpl()
	{
		return m_xAxis;
	}

	public YAxisImpl getYAxisImpl()
	{
		return m_yAxis;
	}

	public ZAxisImpl getZAxisImpl()
	{
		return m_zAxis;
	}

	ScaleImpl getXAxisScale()
	{
		return m_xAxis.m_scale;
	}

	public boolean isXValueScale()
	{
		return m_xAxis.isValueScale();
	}

	/**
	 * @return the area of the axes in the plot
	 */
	public Location getLocation()
	{
		return m_location;
	}

	boolean isAutoLayout()
	{
		return m_location.isAuto();
	}

	void setAutoLayout(boolean bAuto)
	{
		m_location.setAuto(bAuto);
	}

	// plot groups

	Array getPlotGroupArray()
	{
		return m_plotGroups;
	}

	public int getPlotGroupCount()
	{
		return m_plotGroups.getSize();
	}

	public PlotGroupImpl getPlotGroupImpl(int i)
	{
		return (PlotGroupImpl) m_plotGroups.getObject(i);
	}

	public PlotGroupImpl getPrimaryPlotGroup()
	{
		return getPlotGroupCount() == 0 ? null : getPlotGroupImpl(0);
	}

	public boolean isPlotGroupsEmpty()
	{
		// Empty means no plot group holds a series; groups with no series may still exist.
		for (int i = getPlotGroupCount(); i-- > 0;)
			if (!getPlotGroupImpl(i).isSeriesEmpty())
				return false;
		return true;
	}

	/**
	 * @return the plot group of the chart type, made when the axes have none yet
	 */
	public PlotGroupImpl makePlotGroup(short sType)
	{
		// There is at most one plot group per chart type; an existing one is reused.
		for (int i = 0; i < getPlotGroupCount(); i++)
			if (getPlotGroupImpl(i).getType() == sType)
				return getPlotGroupImpl(i);
		PlotGroupImpl plotGroup = new PlotGroupImpl(this);
		plotGroup.init();
		plotGroup.setType(sType);
		m_plotGroups.add(plotGroup);
		return plotGroup;
	}

	void addSeriesToPlotGroup(SeriesImpl series, short sType)
	{
		makePlotGroup(sType).addSeries(series);
	}

	void removeEmptyPlotGroups()
	{
		// Walking backward keeps deleting index i from shifting the groups still to visit.
		for (int i = getPlotGroupCount(); i-- > 0;)
			if (getPlotGroupImpl(i).isSeriesEmpty())
				m_plotGroups.delete(i);
	}

	/**
	 * @return whether the series of the primary plot group are shown as percents of their total
	 */
	boolean doPercent()
	{
		// Percent and stack follow the first group only; with no groups both are false.
		PlotGroupImpl plotGroup = getPrimaryPlotGroup();
		return plotGroup != null && plotGroup.doPercent();
	}

	boolean doStack()
	{
		PlotGroupImpl plotGroup = getPrimaryPlotGroup();
		return plotGroup != null && plotGroup.doStack();
	}

	void invalidatePlotValues(boolean bRebuild)
	{
		for (int i = getPlotGroupCount(); i-- > 0;)
			getPlotGroupImpl(i).invalidatePlotValues(bRebuild);
	}

	// updates

	void updateData()
	{
		m_xAxis.updateData();
		m_yAxis.updateData();
		m_zAxis.updateData();
	}

	void updateValueScales()
	{
		if (m_xAxis.isValueScale())
			m_xAxis.updateData();
		m_yAxis.updateData();
	}

	/**
	 * The series axis is only shown in 3-D.
	 */
	void update43Dimensional(boolean b3Dimensional)
	{
		m_zAxis.m_bVisible = b3Dimensional;
		invalidatePlotValues(true);
	}

	/**
	 * Scatter and bubble charts plot x values on a value scale, the others categories.
	 */
	void update4ChartType(short sOldType, short sNewType, boolean bApply, boolean bCallFromChartImpl)
	{
		// Type 1 is a value scale and type 0 a category scale, as createScale makes them.
		boolean bXValues = sNewType == 8 || sNewType == 9;
		if (bXValues && !m_xAxis.isValueScale())
			m_xAxis.updateScaleType((short) 1);
		else if (!bXValues && m_xAxis.isValueScale())
			m_xAxis.updateScaleType((short) 0);
		// a combination (5) keeps the types of its plot groups; a reader (not bApply) sets the type
		// after the series read so far joined the group of the former type: they go to the group
		// of the type read (holding the options read for it)
		for (int i = getPlotGroupCount(); sNewType != 5 && i-- > 0;)
			if (bApply)
				getPlotGroupImpl(i).setType(sNewType);
			else
				for (PlotGroupImpl plotGroup = getPlotGroupImpl(i); plotGroup.getType() != sNewType && !plotGroup.isSeriesEmpty();)
					plotGroup.getSeriesImpl(0).swapPlotGroup(m_iIndex, sNewType, false);
		// Each swapPlotGroup moves series 0 out of group i, which ends the inner loop once that
		// group is empty or has the new type; the groups' series changed, so the plot values are
		// rebuilt.
		invalidatePlotValues(true);
	}

	void addLegendItems(LegendImpl legend)
	{
		m_xAxis.addLegendItems(legend);
		// Only the x and y axes add their extra axis lines to the legend.
		m_yAxis.addLegendItems(legend);
	}

	// fonts and formats

	void addFont(SortedArray fonts)
	{
		m_xAxis.addFont(fonts);
		m_yAxis.addFont(fonts);
		m_zAxis.addFont(fonts);
	}

	void autoScaleFont()
	{
		m_xAxis.autoScaleFont();
		m_yAxis.autoScaleFont();
		m_zAxis.autoScaleFont();
	}

	void font2Default()
	{
		m_xAxis.font2Default();
		m_yAxis.font2Default();
		m_zAxis.font2Default();
	}

	void setFontsAsUsed()
	{
		m_xAxis.setFontsAsUsed();
		m_yAxis.setFontsAsUsed();
		m_zAxis.setFontsAsUsed();
	}

	void setValueFormatsAsUsed()
	{
		m_xAxis.setValueFormatsAsUsed();
		m_yAxis.setValueFormatsAsUsed();
		m_zAxis.setValueFormatsAsUsed();
	}
}
