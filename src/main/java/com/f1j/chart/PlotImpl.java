/*
 * Holds the plot area of a chart: its axes groups, its series, a label that serves as backdrop and
 * location, walls, floor, 3D settings and data label lines. Most queries and setters fan out over
 * the axes list, the series list, or the plot groups collected from every axes. The gap and bubble
 * getters read the first group, while their setters write every group. Changes reach the owning
 * ChartImpl through firePlotChanged with invalidation bits, and some changes also raise the
 * chart's revalidation flags. The constructor leaves the axes list empty, so init or sharedCopy
 * must fill it before anything reads the primary axes.
 */
package com.f1j.chart;

import com.f1j.paint.Rectangle;
import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;
import com.f1j.util.SortedArray;

/**
* <code>Plot</code> Implementation object.
*/
public class PlotImpl extends SharedObj implements Plot
{

	/**
	 * Plot backdrop: its fill and line are the plot's background, and its m_location is the plot's
	 * position. All font walks start here, before the axes and series.
	 */
	public LabelImpl m_label;
	
	public ThreedImpl m_threed;
	
	public WallImpl m_walls;
	
	public WallImpl m_floor;
	
	/**
	 * Leader lines for data labels; doDataLabelLines draws them only when this line is visible and
	 * the chart type uses them.
	 */
	public PlotLineImpl m_dataLabelLines;
	
	/**
	* Representation of the Empty Values display type for this Plot object.
	*/
	public short m_sEmptyValuesType;
	
	/**
	 * Image tiling mode for series fills; setSeriesImageTileType invalidates the whole chart only
	 * when the value changes.
	 */
	public short m_sSeriesImageTileType;
	
	/**
	 * Plot-wide explosion amount, kept apart from each data point's own explosion. Layout reads it
	 * clamped through getExplosionForLayout.
	 */
	public int m_iExplosion;
	
	/**
	 * Growth factors default to 1 in init. Changing either one marks the chart's font scale for
	 * revalidation.
	 */
	public double m_dPlotGrowthX;
	
	public double m_dPlotGrowthY;
		
	/**
	 * Owning chart. sharedCopy does not copy it, so a copied plot stays bound to its own chart.
	 */
	ChartImpl m_chart;
	
	/**
	 * Requested 3D state only. do3Dimensional combines it with the chart type to decide whether
	 * drawing is actually 3D.
	 */
	private boolean m_b3Dimensional;
		
	/**
	 * AxesImpl per axes group, where index 0 is the primary axes. Methods taking iSeries use it as
	 * an index into this list.
	 */
	private Array m_axes;
	
	/**
	 * SeriesImpl objects in array position order. Each series also carries its own index, which
	 * can differ from its position until reorderSeriesIndexes compacts it.
	 */
	private Array m_series;
	
	/**
	 * Class objects are resolved lazily on first use and cached for the typed Arrays built here.
	 */
	private static Class seriesImplClass = null;
	private static Class axesImplClass = null;
	private static Class plotGroupImplClass = null;
	
	
	/**
	 * Builds the sub-objects, but neither axes nor series exist yet; init sets the defaults and
	 * creates the first axes.
	 */
	PlotImpl(ChartImpl chart)
	{
		m_chart = chart;
		m_label = new PlotLabelImpl(m_chart);
		m_dataLabelLines = new PlotLineImpl(this);
		m_threed = new ThreedImpl(this);
		m_walls = new WallImpl(m_chart);
		m_floor = new WallImpl(m_chart);
		if (seriesImplClass == null){
		  seriesImplClass = classForName("com.f1j.chart.SeriesImpl");
		}
		m_series = new Array(seriesImplClass);
		
		if (axesImplClass == null){
		  axesImplClass = classForName("com.f1j.chart.AxesImpl");
		}
		
		m_axes = new Array(axesImplClass);
	}
	
	/**
	 * New instances cannot be made through the shared-copy mechanism; a copy has to go into an
	 * existing PlotImpl through sharedCopy.
	 */
	protected Mutable sharedNewInstance(CopyInfo info)
	{
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Copies axes, series, lines, label, walls and floor with the same CopyInfo, then the scalar
	 * settings, and lets the superclass finish. Series storage is preallocated from the source
	 * before the axes are copied. The threed copy takes no CopyInfo.
	 */
	protected void sharedCopy(Const src, CopyInfo info)
	{
		PlotImpl srcPlot = (PlotImpl)src;
		m_series.preallocateForCopy(srcPlot.m_series, info);
		m_axes.copy(srcPlot.m_axes, info);
		m_series.copy(srcPlot.m_series, info);
		m_dataLabelLines.copy(srcPlot.m_dataLabelLines, info);
		m_label.copy(srcPlot.m_label, info);
		m_walls.copy(srcPlot.m_walls, info);
		m_floor.copy(srcPlot.m_floor, info);
		m_threed.copy(srcPlot.m_threed);
		m_b3Dimensional = srcPlot.m_b3Dimensional;
		m_sSeriesImageTileType = srcPlot.m_sSeriesImageTileType;
		m_sEmptyValuesType = srcPlot.m_sEmptyValuesType;
		m_iExplosion = srcPlot.m_iExplosion;
		m_dPlotGrowthX = srcPlot.m_dPlotGrowthX;
		m_dPlotGrowthY = srcPlot.m_dPlotGrowthY;
		super.sharedCopy(src, info);
	}
	
	/**
	 * Builds a series with the given id and runs its init; the caller places it in m_series and a
	 * plot group.
	 */
	public SeriesImpl createSeriesImpl(int id)
	{
		SeriesImpl series = new SeriesImpl(m_chart, id); 
		series.init();
		return series;
	}
		
	/**
	 * Stores the flag, then checks that the 3D classes can be loaded. If they cannot, the flag is
	 * reset to false and false is returned. Turning 3D off always returns true.
	 */
	public boolean check3Dimensional(boolean b)
	{
		m_b3Dimensional = b;
		// 3D is only available when the threed package is present
		if (m_b3Dimensional) {
			try{Class.forName("com.f1j.chart.threed.AxisPlotInfo");
			}catch (java.lang.ClassNotFoundException ex) {m_b3Dimensional = false; return false;}
		}
		return true;
	}
	
	public AxesImpl createAxesImpl(int id)
	{
		AxesImpl axes = new AxesImpl(this, id); 
		axes.init();
		return axes;
	}
	
	public void delete()
	{
		m_label.delete();
		invalidate(false);
	}
	
	public boolean do3Dimensional()
	{
		// Surface charts count as 3D whatever the flag says; any other chart is 3D only when the
		// flag is set and the chart type supports 3D.
		return (m_chart.isSurface() || (m_b3Dimensional && m_chart.uses3Dimensional()));
	}
	
	public boolean doDataLabelLines()
	{
		return m_dataLabelLines.isVisible() && m_chart.usesDataLabelLines();
	}
	
	public int getAxesCount()
	{
		return m_axes.getSize();
	}
	
	public AxesImpl getAxesImpl(int i)
	{
		return (AxesImpl)m_axes.getObject(i);
	}
	
	/**
	 * Type 0 selects the X axis, 1 the Y axis, and any other value the Z axis. iSeries picks the
	 * axes group, not a series.
	 */
	public AxisImpl getAxisImpl(short nType, int iSeries)
	{
		switch(nType) {
			case 0:
				return getXAxisImpl(iSeries);
			case 1:
				return getYAxisImpl(iSeries);
			default:
				return getZAxisImpl(iSeries);
		}
	}
	
	public Rectangle getAxisLocation(int index)
	{
		return getAxesImpl(index).getLocation();
	}
	
	public BackDrop getBackDrop()
	{
		return m_label;
	}
	
	/**
	 * Reads the first plot group only and returns 0 when there is none; setBarGapRatio writes
	 * every group.
	 */
	public int getBarGapRatio()
	{
		Array plotGroupArray = getPlotGroups(false);
		if (plotGroupArray.getSize() > 0) {
			return ((PlotGroupImpl)plotGroupArray.getObject(0)).m_iBarGapRatio;
		}
		return 0;
	}
	
	public int getBubbleSize()
	{
		Array plotGroupArray = getPlotGroups(false);
		if (plotGroupArray.getSize() > 0) {
			return ((PlotGroupImpl)plotGroupArray.getObject(0)).m_iBubbleSize;
		}
		// No plot groups gives a default bubble size of 100.
		return 100;
	}
	
	public int getDoughnutPercent()
	{
		return getPrimaryPlotGroupImpl().getDoughnutPercent();
	}
	
	public short getEmptyValuesType()
	{
		return m_sEmptyValuesType;
	}
	
	/**
	 * Adds up the plottable error bars of every series, visible or not.
	 */
	public int getErrorBarCountTotal()
	{
		int nSum = 0;
		int i = getSeriesCount();
		while (i-- > 0) {
			nSum += getSeriesImpl(i).getPlottableErrorBars().getSize();
		}
		return nSum;
	}
	
	public int getExplosion()
	{
		return m_iExplosion;
	}
	
	public int getExplosionForLayout()
	{
		// Clamps the plot explosion between the Helpers bounds without changing the stored value.
		return com.f1j.math.Math.bound(Helpers.kPlotExplosionMin, m_iExplosion, Helpers.kPlotExplosionMax);
	}
	
	public PlotGroup getFirstPlotGroup()
	{
		Array pga = getPlotGroups(false);
		return (pga.getSize() > 0 ? (PlotGroupImpl)pga.getObject(0) : null);
	}
	
	/**
	 * Returns the first group, in axes order, whose stock options are in use, or null when no
	 * group has them.
	 */
	public PlotGroup getFirstStockPlotGroup()
	{
		Array pga = getPlotGroups(false);
		for (int i = 0; i < pga.getSize(); ++i) {
			PlotGroupImpl pg = (PlotGroupImpl)pga.getObject(i);
			if (pg.usesStockOptions()) return pg;
		}
		return null;
	}
	
	/**
	 * Builds a fresh FormatImpl holding the label's values plus each series' data label style.
	 */
	public Format getFormat()
	{
		FormatImpl format = new FormatImpl(m_chart);
		m_label.getFormatValues(format);
		getFormatDataLabelStyle(format);
		return format;
	}
	
	public BackDrop getFloor()
	{
		return m_floor;
	}
	
	public Line getDataLabelLines()
	{
		return m_dataLabelLines;
	}
	
	public Location getLocation()
	{
		return m_label.m_location;
	}
	
	/**
	 * Gathers every plot group of every axes, in axes order and then group order within each axes.
	 * The Array comes from the chart rather than being created here, so a later call may reuse it.
	 * With bReorderSeries set, the groups are sorted before return.
	 */
	public Array getPlotGroups(boolean bReorderSeries)
	{
		Array pga = m_chart.getGlobalPlotGroupArray();
		pga.preAllocate(getSeriesCount());
		int nAnum = getAxesCount();
		for (int i = 0; i < nAnum; i++) {
			AxesImpl aiThis = getAxesImpl(i);
			int nPgNum = aiThis.getPlotGroupCount();
			for (int j = 0; j < nPgNum; j++)
				pga.add(aiThis.getPlotGroupImpl(j));
		}
		if (bReorderSeries)
			pga.sort();
		return pga;
	}
	
	public double getPlotGrowthX()
	{
		return m_dPlotGrowthX;
	}
	
	public double getPlotGrowthY()
	{
		return m_dPlotGrowthY;
	}
	
	public int getPlottableSeriesCount()
	{
		// Starts from the total and subtracts each hidden series; for example, 5 series with 2
		// hidden gives 3. A BopPop chart caps the result at 1.
		int iSeries = getSeriesCount();
		int nResult = iSeries;
		for (int i = 0; i < iSeries; i++)
			if (!getSeriesImpl(i).m_bVisible)
				nResult--;
		return (m_chart.isBopPop() ? Math.min(nResult, 1) : nResult);
	}
	
	public Array getPlottableSeries(boolean reverseStacked)
	{
		// Uses the chart's shared series array, emptied first, so the result holds only this
		// call's series.
		Array sa = m_chart.getGlobalSeriesArray();
		sa.setSize(0, false);
		// A BopPop chart plots just one series: the first visible one, or the first series when
		// none is visible.
		if (m_chart.isBopPop())
			sa.add(getFirstVisibleSeries());
		else {
			Array pga = getPlotGroups(true);
			int g = pga.getSize();
			for (int i = 0; i < g; i++) {
				PlotGroupImpl pg = (PlotGroupImpl)pga.getObject(i);
				int s = pg.getSeriesCount();
				boolean xReverseStack = false;
				// Reversal is considered only when asked for and the group has more than one
				// series. On a vertical chart, stacked groups are reversed. Otherwise, unstacked
				// groups are reversed when the first X axis is not in reverse order.
				if (reverseStacked && s > 1) {
					boolean bStack = pg.doStack();
					xReverseStack = (isVertical() ? bStack : !getXAxisImpl(0).m_scale.isReverseOrder() && !bStack);
				}
				// Visible series are added back to front, so a group with series A, B, C yields C,
				// B, A.
				if (xReverseStack) {
					while (s-- > 0) {
						SeriesImpl si = pg.getSeriesImpl(s);
						if (si.m_bVisible)
							sa.add(si);
					}
				} else
					for (int j = 0; j < s; j++) {
						SeriesImpl si = pg.getSeriesImpl(j);
						if (si.m_bVisible)
							sa.add(si);
					}
			}
		}
		return sa;
	}
	
	public AxesImpl getPrimaryAxes()
	{
		return getAxesImpl(0);
	}
	
	public PlotGroup getPrimaryPlotGroup()
	{
		return getPrimaryPlotGroupImpl();
	}
	
	public PlotGroupImpl getPrimaryPlotGroupImpl()
	{
		return getPrimaryAxes().getPrimaryPlotGroup();
	}
	
	public Array getSeriesArray()
	{
		return m_series;
	}
	
	public int getSeriesCount()
	{
		return m_series.getSize();
	}
	
	public Series getSeries(int i)
	{
		return getSeriesImpl(i);
	}
	
	public Series getSeriesFromID(int id)
	{
		return getSeriesImplFromID(id);
	}
	
	public SeriesImpl getSeriesImpl(int i)
	{
		return (SeriesImpl)m_series.getObject(i);
	}
	
	public short getSeriesImageTileType()
	{
		return m_sSeriesImageTileType;
	}
	
	/**
	 * Looks names up by series index, not array position. An index with no matching series leaves
	 * getSeriesImplFromID returning null here.
	 */
	public String[] getSeriesNames()
	{
		int count = getSeriesCount();
		String[] oS = new String[count];
		for (int i = 0; i < count; i++)
			oS[i] = getSeriesImplFromID(i).getName();
		return oS;
	}
	
	public int getStartAngle()
	{
		return getPrimaryPlotGroupImpl().getStartAngle();
	}
	
	/**
	 * Unlike getPlotGroups, this returns a new Array, so callers may keep it.
	 */
	public Array getStockPlotGroups()
	{
        if (plotGroupImplClass == null){
    		  plotGroupImplClass = classForName("com.f1j.chart.PlotGroupImpl");
    		}
    		
		Array stockPlotGroups = new Array(plotGroupImplClass);
		Array plotGroups = getPlotGroups(false);
		for (int i = 0; i < plotGroups.getSize(); ++i) {
			PlotGroupImpl plotGroup = (PlotGroupImpl)plotGroups.getObject(i);
			if (plotGroup.usesStockOptions()) {
				stockPlotGroups.add(plotGroup);
			}
		}
		return stockPlotGroups;
	}
	
	public Threed getThreed()
	{
		return m_threed;
	}
	
	/**
	 * Sum of trend line counts across every series.
	 */
	public int getTrendLineCountTotal()
	{
		int nSum = 0;
		int i = getSeriesCount();
		while (i-- > 0)
			nSum += getSeriesImpl(i).getTrendLineCount();
		return nSum;
	}
	
	public BackDrop getWalls()
	{
		return m_walls;
	}
	
	public int getXGapRatio()
	{
		Array plotGroupArray = getPlotGroups(false);
		if (plotGroupArray.getSize() > 0) {
			return ((PlotGroupImpl)plotGroupArray.getObject(0)).m_iXGapRatio;
		}
		return 100;
	}
	
	public Axis getXAxis(int iSeries)
	{
		return getXAxisImpl(iSeries);
	}
	
	public XAxisImpl getXAxisImpl(int iSeries)
	{
		return getAxesImpl(iSeries).getXAxisImpl();
	}
	
	public Axis getYAxis(int iSeries)
	{
		return getYAxisImpl(iSeries);
	}
	
	public YAxisImpl getYAxisImpl(int iSeries)
	{
		return getAxesImpl(iSeries).getYAxisImpl();
	}
	
	public int getYAxisCount()
	{
		return getAxesCount();
	}
	
	public Axis getZAxis(int iSeries)
	{
		return getAxesImpl(iSeries).getZAxisImpl();
	}
	
	public ZAxisImpl getZAxisImpl(int iSeries)
	{
		return getAxesImpl(iSeries).getZAxisImpl();
	}
	
	public boolean is3Dimensional()
	{
		return m_b3Dimensional;
	}
	
	/**
	 * True as soon as the plot explosion or any single data point's explosion is above zero.
	 */
	public boolean isAnyExploded()
	{
		if (m_iExplosion > 0) return true;
		int i = getSeriesCount();
		for (int j = 0; j < i; j++) {
			SeriesImpl siThis = getSeriesImpl(j);
			int k = siThis.getDataPointCount();
			for (int l = 0; l < k; l++)
				if (siThis.getDataPointImpl(l).getExplosion() > 0) return true;
		}
		return false;
	}
	
	/**
	 * True only when every plot group is percent; with no plot groups it returns true.
	 */
	public boolean isPercent()
	{
		Array pga = getPlotGroups(false);
		for (int i = 0; i < pga.getSize(); i++)
			if (!((PlotGroupImpl)pga.getObject(i)).m_bPercent) return false;
		return true;
	}
	
	public boolean isPieWeighting()
	{
		return getPrimaryPlotGroupImpl().isPieWeighting();
	}
	
	/**
	 * True only when every plot group is stacked, and true when there are no groups.
	 */
	public boolean isStacked()
	{
		Array pga = getPlotGroups(false);
		for (int i = 0; i < pga.getSize(); i++)
			if (!((PlotGroupImpl)pga.getObject(i)).m_bStacked) return false;
		return true;
	}
	
	/**
	 * True only when every plot group varies colors, and true when there are no groups.
	 */
	public boolean isVaryColors()
	{
		Array pga = getPlotGroups(false);
		for (int i = 0; i < pga.getSize(); i++)
			if (!((PlotGroupImpl)pga.getObject(i)).m_bVaryColors) return false;
		return true;
	}
	
	public boolean isVertical()
	{
		// Every chart type except 4 counts as vertical; getPlottableSeries uses this to pick the
		// stacking reversal rule.
		return m_chart.getChartType() != 4;
	}
	
	/**
	 * Detaches the series from its plot group and drops groups left empty before removing the
	 * series itself. The remaining series' indexes are then compacted to 0..n-1.
	 */
	public void removeSeriesFromID(int id)
	{
		SeriesImpl siThis = getSeriesImplFromID(id);
		siThis.removeFromPlotGroup();
		removeEmptyPlotGroups();
		m_series.remove(siThis);
		m_series.shrink();
		reorderSeriesIndexes();
	}
	
	
	/**
	 * Sorts a copy of the series by their current index and renumbers them in that order, so
	 * indexes 0, 2, 5 become 0, 1, 2. m_series keeps its array order; only the indexes change.
	 */
	public void reorderSeriesIndexes()
	{

		if (seriesImplClass == null){
		  seriesImplClass = classForName("com.f1j.chart.SeriesImpl");
		}
		   
		Array sortedSeries = new Array(seriesImplClass);
		
		int count = getSeriesCount();
		sortedSeries.setSize(count, true);
		for (int i = 0; i < count; i++)
			sortedSeries.setObject(i, getSeriesImpl(i));
		final CollateInfo collateInfo = new CollateInfo();
		collateInfo.setSortSeriesByIndex();
		sortedSeries.sort(new java.util.Comparator()
		{
			public int compare(Object a, Object b)
			{
				return ((SeriesImpl)a).compare((SeriesImpl)b, collateInfo);
			}
		});
		for (int i = 0; i < count; i++)
			((SeriesImpl)sortedSeries.getObject(i)).setIndex(i);
	}
	
	/**
	 * The default-backdrop test runs before check3Dimensional changes the flag, because
	 * isDefaultBackDrop reads do3Dimensional. A backdrop still at the old mode's defaults then
	 * gets the new mode's defaults. When the 3D classes are missing, nothing else changes.
	 */
	public void set3Dimensional(boolean b, boolean bRepaint)
	{
		if (m_b3Dimensional != b) {
			boolean bDefaultBackdrop = isDefaultBackDrop();
			if (check3Dimensional(b)) {
				if (bDefaultBackdrop) setDefaultBackDrop();
				update43Dimensional();
				updateLegend();
				if (bRepaint) invalidateAll(true);
			}
		}
	}
	
	/**
	 * Growing the count creates a new AxesImpl for each added index, for example indices 1 and 2
	 * when going from 1 to 3. Shrinking only truncates the list.
	 */
	public void setAxesCount(int nAnum)
	{
		int n = getAxesCount();
		if (n != nAnum) {
			int i;
			int nUpper;
			m_axes.setSize(nAnum, true);
		    for(i=n, nUpper=nAnum; i < nUpper; i++)
				m_axes.setObject(i, createAxesImpl(i));
		}
	}
	
	/**
	 * When the count shrinks, series attached to axes at or beyond the new count are first moved
	 * to axes 0, so none is left on a dropped axes. With an update requested on a chart without
	 * multiple axes, nothing changes.
	 */
	public void setAxesCountExtended(int nAnum, boolean bUpdateRequested)
	{
		int n = getAxesCount();
		if (n != nAnum) {
			if (!bUpdateRequested || m_chart.usesMultipleAxes()) {
				if (nAnum < n) {
					int s = getSeriesCount();
					for (int i = 0; i < s; i++) {
						SeriesImpl siThis = getSeriesImpl(i);
						if (siThis.hasPlotGroup() && siThis.getAxesIndex() >= nAnum) {
							siThis.swapAxes(0, bUpdateRequested);
						}
					}
					setAxesCount(nAnum);
				}
				else
					setAxesCount(nAnum);
				int i;
				int nUpper;
				// Each added axes except index 1 copies its Y axis grid and tick settings from the
				// primary Y axis.
				AxisImpl ai = getPrimaryAxes().getYAxisImpl();
			    for(i=n, nUpper=nAnum; i < nUpper; i++)
			    	if (i != 1) {
						AxisImpl ai1 = getAxesImpl(i).getYAxisImpl();
						ai1.m_majorGrid.init(ai.m_majorGrid);
						ai1.m_majorTick.init(ai.m_majorTick);
						ai1.m_minorGrid.init(ai.m_minorGrid);
						ai1.m_minorTick.init(ai.m_minorTick);
					}
				// Legend, value scales and a full invalidation run only when the caller asked for
				// them.
				if (bUpdateRequested) {
					updateLegend();
					updateAllValueScales();
					invalidateAll(true);
				}
			}
		}
	}
	
	public void setBarGapRatio(int nRatio)
	{
		Array pga = getPlotGroups(false);
		for (int i = 0; i < pga.getSize(); i++)
			((PlotGroupImpl)pga.getObject(i)).setBarGapRatio(nRatio);
	}
	
	public void setBubbleSize(int nRatio)
	{
		Array pga = getPlotGroups(false);
		for (int i = 0; i < pga.getSize(); i++)
			((PlotGroupImpl)pga.getObject(i)).setBubbleSize(nRatio);
	}
	
	public void setDoughnutPercent(int n)
	{
		getPrimaryPlotGroupImpl().setDoughnutPercent(n);
	}
	
	/**
	 * A real change marks the data source for revalidation and invalidates with the font scaler.
	 */
	public void setEmptyValuesType(short sType)
	{
		if (m_sEmptyValuesType != sType) {
			m_sEmptyValuesType = sType;
			m_chart.m_bDataSourceNeedsValidated = true;
			invalidate(true);
		}
	}
	
	public void setExplosion(int n)
	{
		if (m_iExplosion != n) {
			m_iExplosion = n;
			invalidate(false);
		}
	}
	
	/**
	 * values2Indexes runs before the values are applied to the label and to every series' data
	 * label style.
	 */
	public void setFormat(Format format) throws F1Exception
	{
		FormatImpl formatImpl = (FormatImpl)format;
		formatImpl.values2Indexes();
		m_label.setFormatValues(formatImpl);
		setFormatDataLabelStyle(formatImpl);
		invalidateAll(false);
	}
	
	/**
	 * Copies the location into the label, then runs syncAuto on it, before invalidating all.
	 */
	public void setLocation(Location location)
	{
		m_label.m_location.init(location);
		m_label.m_location.syncAuto();
		invalidateAll(false);
	}
	
	public void setPercent(boolean b)
	{
		Array pga = getPlotGroups(false);
		for (int i = 0; i < pga.getSize(); i++)
			((PlotGroupImpl)pga.getObject(i)).setPercent(b);
	}
	
	public void setPieWeighting(boolean b)
	{
		getPrimaryPlotGroupImpl().setPieWeighting(b);
	}
	
	/**
	 * The font scale is marked stale only on a real change, but autoScaleFont runs on every call.
	 */
	public void setPlotGrowth(double dX, double dY)
	{
		if (m_dPlotGrowthX != dX || m_dPlotGrowthY != dY) {
			m_dPlotGrowthX = dX;
			m_dPlotGrowthY = dY;
			m_chart.m_bFontScaleNeedsValidated = true;
		}
		m_chart.autoScaleFont();
	}
	
	/**
	 * When shrinking, the trailing series leave their plot groups, and empty groups are removed,
	 * before setSize drops them; the survivors are then reindexed. When growing from 3 to 5,
	 * series 3 and 4 are created and added to a plot group of the primary axes for the current
	 * chart type.
	 */
	public void setSeriesCount(int count)
	{
		int curSeriesCount = getSeriesCount();
		if (count != curSeriesCount) {
			if (count < curSeriesCount) {
				for (int i = count; i < curSeriesCount; i++)
					getSeriesImpl(i).removeFromPlotGroup();
				removeEmptyPlotGroups();
			}
			m_series.setSize(count, true);
			if (count < curSeriesCount) reorderSeriesIndexes();
			for (int i = curSeriesCount; i < count; i++) {
					SeriesImpl si = createSeriesImpl(i);
					m_series.setObject(i, si);
					getPrimaryAxes().addSeriesToPlotGroup(si, m_chart.getChartType());
			}
		}
	}
	
	public void setSeriesImageTileType(short imageTileType)
	{
		if (m_sSeriesImageTileType != imageTileType) {
			m_sSeriesImageTileType = imageTileType;
			invalidateAll(false);
		}
	}
	
	public void setStacked(boolean b)
	{
		Array pga = getPlotGroups(false);
		for (int i = 0; i < pga.getSize(); i++)
			((PlotGroupImpl)pga.getObject(i)).setStacked(b);
	}
	
	public void setStartAngle(int n)
	{
		getPrimaryPlotGroupImpl().setStartAngle(n);
	}
	
	public void setVaryColors(boolean b)
	{
		Array pga = getPlotGroups(false);
		for (int i = 0; i < pga.getSize(); i++)
			((PlotGroupImpl)pga.getObject(i)).setVaryColors(b);
	}
	
	public void setXGapRatio(int nRatio)
	{
		Array pga = getPlotGroups(false);
		for (int i = 0; i < pga.getSize(); i++)
			((PlotGroupImpl)pga.getObject(i)).setXGapRatio(nRatio);
	}
	
	/**
	 * Clears the plot explosion and every data point's explosion, then invalidates once.
	 */
	public void unexplode()
	{
		m_iExplosion = 0;
		int i = getSeriesCount();
		for (int j = 0; j < i; j++) {
			SeriesImpl siThis = getSeriesImpl(j);
			int k = siThis.getDataPointCount();
			for (int l = 0; l < k; l++)
				siThis.getDataPointImpl(l).clearExplosion();
		}
		invalidate(false);
	}
	
	/**
	 * Swaps the series at odd array positions to type 2 when bReflexive is set, and to type 1
	 * otherwise. With 4 series, positions 1 and 3 change.
	 */
	void alternateSeriesType(boolean bReflexive)
	{
		short sChartType = (short) (bReflexive ? 2 : 1);
		int iSeries = getSeriesCount();
		for (int i = 0; i < iSeries; i++)
			if ((i & 1) != 0)
				getSeriesImpl(i).swapType(sChartType, true);
	}
	
	/**
	 * Collects fonts from the label, every axes and every series into sa.
	 */
	void addFont(SortedArray sa)
	{
		m_label.addFont(sa);
		int nAnum = getAxesCount();
		for (int i = 0; i < nAnum; i++)
			getAxesImpl(i).addFont(sa);
		int s = getSeriesCount();
		for (int j = 0; j < s; j++)
			getSeriesImpl(j).addFont(sa);
	}
	
	void autoScaleFont()
	{
		m_label.autoScaleFont();
		int nAnum = getAxesCount();
		for (int i = 0; i < nAnum; i++)
			getAxesImpl(i).autoScaleFont();
		int s = getSeriesCount();
		for (int j = 0; j < s; j++)
			getSeriesImpl(j).autoScaleFont();
	}
	
	/**
	 * A chart that does not use multiple axes is reduced to a single axes, without legend or
	 * repaint updates.
	 */
	void checkAxesCount()
	{
		if (!m_chart.usesMultipleAxes())
			setAxesCountExtended(1, false);
	}
	
	void font2Default()
	{
		m_label.font2Default();
		int nAnum = getAxesCount();
		for (int i = 0; i < nAnum; i++)
			getAxesImpl(i).font2Default();
		int s = getSeriesCount();
		for (int j = 0; j < s; j++)
			getSeriesImpl(j).font2Default();
	}
	
	DataSource getDataSource()
	{
		return m_chart.getDataSource();
	}
	
	SeriesImpl getFirstSeries()
	{
		return getSeriesImpl(0);
	}
	
	SeriesImpl getFirstSeriesFromID()
	{
		return getSeriesImplFromID(0);
	}
	
	/**
	 * Falls back to the first series even when it is hidden.
	 */
	SeriesImpl getFirstVisibleSeries()
	{
		int s = getSeriesCount();
		for (int i = 0; i < s; i++) {
			SeriesImpl si = getSeriesImpl(i);
			if (si.m_bVisible)
				return si;
		}
		return getFirstSeries();
	}
	
	Series getSeriesFromName(String seriesName)
	{
		int iSeries = getSeriesCount();
		for (int i = 0; i < iSeries; i++) {
			SeriesImpl siThis = getSeriesImpl(i);
			if (siThis.getName().equals(seriesName))
				return siThis;
		}
		return null;
	}
	
	/**
	 * An index at or beyond the count first grows the series list to index + 1. The list is then
	 * scanned for the series whose stored index matches, and null is returned when none does.
	 */
	SeriesImpl getSeriesImplFromID(int index)
	{
		if (index >= getSeriesCount())
			setSeriesCount(index + 1);
		int iSeries = getSeriesCount();
		for (int i = 0; i < iSeries; i++) {
			SeriesImpl siThis = getSeriesImpl(i);
			if (siThis.getIndex() == index)
				return siThis;
		}
		return null;
	}
	
	/**
	 * Takes the largest used forecast over all trend lines in the given direction. Starting from
	 * 0, the result is 0 when there are no trend lines or every forecast is lower.
	 */
	double getTrendLineMaxForecast(boolean bForward)
	{
		double maxForecast = 0;
		int trendLineCount;
		int i = getSeriesCount();
		while (i-- > 0) {
			SeriesImpl pthis = getSeriesImpl(i);
			int j;
			for (j = 0, trendLineCount = pthis.getTrendLineCount(); j < trendLineCount; j++)
				maxForecast = Math.max(maxForecast, pthis.getTrendLineImpl(j).getUsedForecast(bForward));
		}
		return maxForecast;
	}
	
	/**
	 * Resets the plot to defaults: no series, a single initialized primary axes, label bounds 100,
	 * 100, 3800, 3800, and growth factors of 1. m_series is cleared before setAxesCount, so the
	 * first axes starts with no series.
	 */
	void init()
	{
		m_sSeriesImageTileType = 0;
		m_sEmptyValuesType = 0;
		m_iExplosion = Helpers.kDefaultPlotExplosion;
		
		m_b3Dimensional = false;
		m_dPlotGrowthY = ((double)1);
		m_dPlotGrowthX = ((double)1);
		m_series.clear();
		setAxesCount(1);
		getPrimaryAxes().init();
		m_label.init(true, false);
		m_label.m_location.setBounds(100, 100, 3800, 3800);
		m_dataLabelLines.init();
		m_dataLabelLines.m_line.setStyle(1);
		
		m_threed.init();
		m_walls.init(false);
		m_floor.init(false);
	}
	
	void initLegendItems()
	{
		int i = getSeriesCount();
		for (int j = 0; j < i; j++)
			getSeriesImpl(j).initLegendItems();
	}
	
	/**
	 * Fires invalidation bits 3; invalidateAll uses 1536. Either call adds 0x800 when the font
	 * scaler is requested.
	 */
	void invalidate(boolean bWithFontScaler)
	{
		invalidate(3, bWithFontScaler);
	}
	
	void invalidateAll(boolean bWithFontScaler)
	{
		invalidate(1536, bWithFontScaler);
	}
	
	void invalidate(int nInv, boolean bWithFontScaler)
	{
		if (bWithFontScaler) nInv |= 0x800;
		m_chart.firePlotChanged(nInv);
	}
	
	/**
	 * The plot location must be auto. Charts with cartesian axes also need every axes auto, and
	 * the loop stops at the first axes that is not.
	 */
	boolean isAutoLayout()
	{
		boolean bAuto = m_label.m_location.isAuto();
		if (bAuto && m_chart.usesAxesCartesian()) {
			int i = 0;
			int nAxeNum = getAxesCount();
			while (i < nAxeNum && (bAuto = getAxesImpl(i).isAutoLayout()))
				i++;
		}
		return bAuto;
	}
	
	boolean isCombinationAreaLineOnly()
	{
		Array alA = getPlotGroups(false);
		for (int i = 0; i < alA.getSize(); i++)
			if (!((PlotGroupImpl)alA.getObject(i)).isAreaOrLine())
				return false;
		return true;
	}
	
	/**
	 * Three cases: in 3D, the label has no fill or line, the floor is auto and the walls are gray.
	 * For 2D charts with cartesian axes, the label itself must be gray. For any other chart, the
	 * label must have no fill or line. setDefaultBackDrop sets the matching values for each case.
	 */
	boolean isDefaultBackDrop()
	{
		LineStyle line = m_label.m_line;
		Fill fill = m_label.m_fill;
		boolean defaultBackDrop = fill.isNone() && line.isNone();
		if (do3Dimensional()) {
			defaultBackDrop = defaultBackDrop && m_floor.m_fill.isAuto() && m_floor.m_line.isAuto()
				&& isDefaultGrayFill(m_walls.m_fill) && isDefaultGrayLineStyle(m_walls.m_line);
		} else if (m_chart.usesAxesCartesian())
			defaultBackDrop = isDefaultGrayFill(fill) && isDefaultGrayLineStyle(line);
		return defaultBackDrop;
	}
	
	boolean isDefaultGrayFill(Fill fill)
	{
		// Gray fill means a solid fill, not auto, with foreground color 22, as written by
		// setDefaultGrayFill.
		return !fill.isAuto() && fill.isSolid() && (fill.getForeColor() == 22);
	}
	
	boolean isDefaultGrayLineStyle(LineStyle ls)
	{
		return !ls.isAuto() && ls.isSolid() && (ls.getColor() == 23) && (ls.getWeight() == 15) && !ls.isAuto();
	}
	
	void setDefaultBackDrop()
	{
		if (do3Dimensional()) {
			m_label.m_fill.setNone();
			m_label.m_line.setNone();
			setDefaultGrayFill(m_walls.m_fill);
			setDefaultGrayLineStyle(m_walls.m_line);
			m_floor.setAuto();
		} else if (m_chart.usesAxesCartesian()) {
			setDefaultGrayFill(m_label.m_fill);
			setDefaultGrayLineStyle(m_label.m_line);
		} else {
			m_label.m_fill.setNone();
			m_label.m_line.setNone();
		}
	}
	
	void setDefaultGrayFill(Fill fill)
	{
		fill.setSolid(22, 8);
	}
	
	void setDefaultGrayLineStyle(LineStyle ls)
	{
		ls.set(1, 23, 15, false);
	}
	
	PlotGroupImpl makePlotGroup(int nAnum, short sType)
	{
		return getAxesImpl(nAnum).makePlotGroup(sType);
	}
	
	void removeEmptyPlotGroups()
	{
		int axesCount = getAxesCount();
		for (int i = 0; i < axesCount; i++)
			getAxesImpl(i).removeEmptyPlotGroups();
	}
	
	/**
	 * Fires invalidation bit 1, plus 0x800 when the series are to be painted as well.
	 */
	void repaint(boolean bPaintSeries)
	{
		int invalid = 1;
		if (bPaintSeries) invalid |= 0x800;
		m_chart.firePlotChanged(invalid);
	}
	
	void setAutoLayout(boolean b)
	{
		m_label.m_location.setAuto(b);
		int axesCount = getAxesCount();
		for (int i = 0; i < axesCount; i++)
			getAxesImpl(i).setAutoLayout(b);
	}
	
	void setFontsAsUsed()
	{
		m_label.setFontsAsUsed();
		int axesCount = getAxesCount();
		for (int i = 0; i < axesCount; i++) {
			getAxesImpl(i).setFontsAsUsed();
		}
		int iSeries = getSeriesCount();
		for (int j = 0; j < iSeries; j++)
			getSeriesImpl(j).setFontsAsUsed();
	}
	
	void getFormatDataLabelStyle(FormatImpl format)
	{
		int iSeries = getSeriesCount();
		for (int i = 0; i < iSeries; i++)
			getSeriesImpl(i).addFormatDataLabelStyle(format);
	}
	
	/**
	 * Applies the format's data label style to every series, from last to first.
	 */
	void setFormatDataLabelStyle(FormatImpl format)
	{
		int iSeries = getSeriesCount();
		while (iSeries-- > 0)
			getSeriesImpl(iSeries).setFormatDataLabelStyle(format);
	}
	
	void setFormatMarker(FormatImpl format)
	{
		int iSeries = getSeriesCount();
		while (iSeries-- > 0)
			getSeriesImpl(iSeries).setFormatMarker(format);
	}
	
	void setFormatBackDropSeries(FormatImpl format)
	{
		int iSeries = getSeriesCount();
	    while (iSeries-- > 0)
	    	getSeriesImpl(iSeries).setFormatBackDrop(format);
	}
	
	void setFormatLegendItems(FormatImpl format)
	{
		int count = getSeriesCount();
	    while (count-- > 0)
	    	getSeriesImpl(count).setFormatLegendItems(format);
	}
	
	void setValueFormatsAsUsed()
	{
		int axesCount = getAxesCount();
		for (int i = 0; i < axesCount; i++)
			getAxesImpl(i).setValueFormatsAsUsed();
		int seriesCount = getSeriesCount();
		for (int j = 0; j < seriesCount; j++)
			getSeriesImpl(j).setValueFormatsAsUsed();
	}
	
	/**
	 * Resizes the series list to the data source's series count, then refreshes every series,
	 * followed by every axes.
	 */
	void updateData()
	{
		int iSeries = getDataSource().getSeriesCount();
		setSeriesCount(iSeries);
		while (iSeries-- > 0)
			getSeriesImpl(iSeries).updateData();
		int axesCount = getAxesCount();
		for (int i = 0; i < axesCount; i++)
			getAxesImpl(i).updateData();
	}
	
	void updateLegend()
	{
		m_chart.m_legend.invalidateItems();
	}
	
	/**
	 * The legend is invalidated only when exactly one series exists.
	 */
	void updateLegendForSingleSeries()
	{
		if (getSeriesCount() == 1) updateLegend();
	}
	
	void updateAllValueScales()
	{
		// Value scales are refreshed only on charts that use axes.
		if (m_chart.usesAxes()) {
			int axesCount = getAxesCount();
			for (int i = 0; i < axesCount; i++)
				getAxesImpl(i).updateValueScales();
		}
	}
	
	/**
	 * Collapses the axes count if needed, then passes the 3D flag to the primary axes and marks
	 * the data source for revalidation.
	 */
	void update43Dimensional()
	{
		checkAxesCount();
		getPrimaryAxes().update43Dimensional(m_b3Dimensional);
		m_chart.m_bDataSourceNeedsValidated = true;
	}
	
	/**
	 * Order of steps: axes, then data point value counts, then series, then threed. The axes count
	 * is collapsed only when the change is applied.
	 */
	void update4ChartType(short sOldType, short sNewType, boolean bApply, boolean bCallFromChartImpl)
	{
		if (bApply)
			checkAxesCount();
		int axesCount = getAxesCount();
		for (int i = 0; i < axesCount; i++)
			getAxesImpl(i).update4ChartType(sOldType, sNewType, bApply, bCallFromChartImpl);
		updateDataPointValueCount();
		int iSeries = getSeriesCount();
		for (int j = 0; j < iSeries; j++)
			getSeriesImpl(j).update4ChartType(sOldType, sNewType, bApply);
		m_threed.update4ChartType(sOldType, sNewType, bApply);
	}
	
	void updateDataPointValueCount()
	{
		int iSeries = getSeriesCount();
		while (iSeries-- > 0)
			getSeriesImpl(iSeries).updateDataPointValueCount();
	}

	/**
	 * A missing class is rethrown as NoClassDefFoundError, so callers need no checked-exception
	 * handling.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch(ClassNotFoundException exc) {
			throw new java.lang.NoClassDefFoundError(exc.getMessage());
		}
	}
}
