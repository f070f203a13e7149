/*
 * Keeps the settings of one group of series that share an axes set: a numeric chart type code,
 * stacking and percent flags, gap ratios, pie, doughnut and bubble settings, and three composite
 * option objects. Series live in m_series and are re-sorted after they are added or reordered.
 * Setters compare the old value with the new one and, only on a change, push invalidation up to
 * the plot, which is always reached through m_axes. The is, uses and do predicates derive what the
 * group can draw from m_sType together with plot-level state such as 3D and the empty-values mode.
 * The inner API class exposes the same calls under the chart lock and checks arguments with
 * Helpers before locking, while sharedCopy rebuilds a group inside a copied plot.
 */
package com.f1j.chart;

import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;
import com.f1j.util.SharedObj;

public class PlotGroupImpl extends SharedObj implements PlotGroup
{
	// Private Data
	private AxesImpl m_axes;

	/**
	 * Created lazily by getAPI and never copied by sharedCopy, so a copied group builds its own
	 * wrapper on first use.
	 */
	private API m_api;

	// Fields
private	Array m_series;

	/**
	 * Changing this through setXGapRatio requests a rebuild (invalidate(true)), unlike the bar gap
	 * ratio, which only invalidates.
	 */
	public int m_iXGapRatio;

	// Properties
	public int m_iBarGapRatio;
	public int m_iBubbleSize;
	public int m_iStartAngle;
	public int m_iDoughnutPercent;
	/**
	 * A value of -1 means the default width; isDefaultFixedPieWidth and doFixedPieWidth test for
	 * exactly that value.
	 */
	public int m_iFixedPieWidth;
	public int m_iMaxPieShrinkPercent;
	public float m_fOpacity;
	public boolean m_bStacked;
	public boolean m_bPercent;
	public boolean m_bVaryColors;
	public boolean m_bRadarAxisLabels;
	public boolean m_bSurfaceFill;
	public boolean m_bPieWeighting;
	/**
	 * Type code that every isX predicate compares against; per compare, 0 is column, 1 line, 2
	 * area and 3 step.
	 */
	private short m_sType;

	// Composite Objects
	public PlotLineImpl m_seriesLines;
	public PieBopPopImpl m_boppop;
	public StockOptionsImpl m_stock;

	/**
	 * m_axes is assigned first because PlotLineImpl receives getPlot(), which reads m_axes. The
	 * value fields stay at Java defaults until init() is called.
	 */
	PlotGroupImpl(AxesImpl axes)
	{
		m_axes = axes;

		m_series = new Array(SeriesImpl.class);

		m_seriesLines = new PlotLineImpl(getPlot());
		m_boppop = new PieBopPopImpl(this);
		m_stock = new StockOptionsImpl(this);
	}

	/**
	 * Sets none of this class's fields itself; sharedNewInstance uses it, and sharedCopy is where
	 * the values are taken from the source group.
	 */
	protected PlotGroupImpl(PlotGroupImpl impl, CopyInfo copyinfo)
	{
		super(impl, copyinfo);
	}

	/**
	 * Orders groups by type alone, switching on the other group's type. For example, this line (1)
	 * against a column (0) gives 1 because line is neither area nor step; this area (2) against a
	 * column gives -1. Any other line gives -1, any other step gives 1, and other types above 3 or
	 * equal types give 0. The cast fails if other is not a PlotGroupImpl.
	 */
	public int compare(Const other)
	{
		PlotGroupImpl that = (PlotGroupImpl)other;
		int otherType = that.getType();
		int thisType = m_sType;
		if (otherType != thisType)
		{
			int ret;
			switch(otherType)
			{
				case 0: // column
					ret = isAreaOrStep() ? -1 : 1;
					break;

				case 1: // line
					ret = -1;
					break;

				case 2: // area
					ret = isStep() ? -1 : 1;
					break;

				case 3: // step
					ret = 1;
					break;

				default:
					ret = 0;
					break;
			}
			return ret;
		}
		return 0;
	}

	/**
	 * The back-link is set before invalidating so the new series is covered by the loop over
	 * m_series; sorting comes last, after every series' plot values are marked stale.
	 */
	public void addSeries(SeriesImpl s)
	{
		m_series.add(s);
		s.setPlotGroup(this);
		invalidatePlotValues(false);
		m_series.sort();
	}

	public boolean do3Dimensional()
	{
		return getPlot().do3Dimensional();
	}

	/**
	 * True for any width other than -1.
	 */
	public boolean doFixedPieWidth()
	{
		return !isDefaultFixedPieWidth();
	}

	/**
	 * Percent only takes effect for types that can stack, so a percent flag left on a pie group is
	 * ignored here.
	 */
	public boolean doPercent()
	{
		return m_bPercent && usesStacking();
	}

	/**
	 * Either flag turns stacking on, so a group with only m_bPercent set still stacks.
	 */
	public boolean doStack()
	{
		return usesStacking() && (m_bStacked || m_bPercent);
	}

	public boolean doStockOptions()
	{
		return usesStockOptions() && m_stock.isStockOptions();
	}

	/**
	 * All three must hold: a line, area or step type, the chart's extended feature allowing it,
	 * and the plot's empty-values mode equal to 2.
	 */
	public boolean doTrueInterpolation()
	{
		return usesTrueInterpolation() &&
				getChart().getExtendedFeatures().isAllowTrueInterpolation() &&
				getPlot().m_sEmptyValuesType == 2;
	}

	@Override
	public ChartGroup getAPI()
	{
		// Built on first request and then reused, so callers always receive the same wrapper.
		if (m_api == null)
			m_api = new API();
		return m_api;
	}

	public int getAxesIndex()
	{
		return m_axes.getIndex();
	}

	@Override
	public int getBarGapRatio()
	{
		return m_iBarGapRatio;
	}

	@Override
	public int getBubbleSize()
	{
		return m_iBubbleSize;
	}

	@Override
	public int getBOPPOPGapRatio()
	{
		return m_boppop.getGapRatio();
	}

	@Override
	public int getBOPPOPSizePercent()
	{
		return m_boppop.getSizePercent();
	}

	@Override
	public int getBOPPOPSplitPercent()
	{
		return m_boppop.getSplitPercent();
	}

	@Override
	public int getBOPPOPSplitPosition()
	{
		return m_boppop.getSplitPosition();
	}

	public short getBOPPOPSplitType()
	{
		return m_boppop.getSplitType();
	}

	public double getBOPPOPSplitValue()
	{
		return m_boppop.getSplitValue();
	}

	/**
	 * Returns each series' getIndex value in m_series order; with two series whose indexes are 3
	 * and 1 the result is [3, 1], and an empty group gives an empty array.
	 */
	@Override
	public int[] getDisplayOrder()
	{
		int count = getSeriesCount();
		int[] indexes = new int[count];
		for (int i = 0; i < count; ++i)
			indexes[i] = getSeriesImpl(i).getIndex();
		return indexes;
	}

	@Override
	public int getDoughnutPercent()
	{
		return m_iDoughnutPercent;
	}

	@Override
	public int getFixedPieWidth()
	{
		return m_iFixedPieWidth;
	}

	/**
	 * Position of this group in the owning axes' plot group array, found by a linear search.
	 */
	public int getIndex()
	{
		return m_axes.getPlotGroupArray().find(this);
	}

	public int getMaxPieShrinkPercent()
	{
		return m_iMaxPieShrinkPercent;
	}

	@Override
	public float getOpacity()
	{
		return m_fOpacity;
	}

	/**
	 * Starts from the full count and subtracts one per series whose m_bVisible is false; three
	 * series with one hidden give 2.
	 */
	@Override
	public int getPlottableSeriesCount()
	{
		int count = getSeriesCount();
		int plottableSeriesCount = count;
		for (int i = 0; i < count; ++i)
		{
			SeriesImpl s = getSeriesImpl(i);
			if (!s.m_bVisible)
				--plottableSeriesCount;
		}
		return plottableSeriesCount;
	}

	public Series getPlottableSeries(int index)
	{
		return getPlottableSeriesImpl(index);
	}

	/**
	 * Maps an index that counts visible series only to a raw index in m_series. Each hidden series
	 * met raises index, which also extends the loop. With [hidden, visible, hidden, visible] and
	 * index 1: i=0 raises it to 2, i=2 raises it to 3, the loop stops after i=3 and series 3, the
	 * second visible one, is returned.
	 */
	public SeriesImpl getPlottableSeriesImpl(int index)
	{
		// skip hidden series so that index counts only visible ones
		for (int i = 0; i <= index; ++i)
		{
			SeriesImpl s = getSeriesImpl(i);
			if (!s.m_bVisible)
				++index;
		}

		return getSeriesImpl(index);
	}

	public Array getSeriesArray()
	{
		return m_series;
	}

	public int getSeriesCount()
	{
		return m_series.getSize();
	}

	public Series getSeries(int index)
	{
		return getSeriesImpl(index);
	}

	public SeriesImpl getSeriesImpl(int index)
	{
		return (SeriesImpl)m_series.getObject(index);
	}

	public Line getSeriesLines()
	{
		return m_seriesLines;
	}

	@Override
	public int getStartAngle()
	{
		return m_iStartAngle;
	}

	@Override
	public BackDrop getStockDownBars()
	{
		return m_stock.m_downBars;
	}

	@Override
	public Line getStockDropLines()
	{
		return m_stock.m_dropLines;
	}

	@Override
	public Line getStockHighLowLines()
	{
		return m_stock.m_highLowLines;
	}

	@Override
	public BackDrop getStockUpBars()
	{
		return m_stock.m_upBars;
	}

	@Override
	public short getType()
	{
		return m_sType;
	}

	public int getXGapRatio()
	{
		return m_iXGapRatio;
	}

	public final boolean isAreaOrLine()
	{
		return (m_sType == 2) || (m_sType == 1);
	}

	public final boolean isAreaOrStep()
	{
		return (m_sType == 2) || (m_sType == 3);
	}

	public boolean isSeriesEmpty()
	{
		return m_series.isEmpty();
	}

	public final boolean isBopPop()
	{
		return (m_sType == 10);
	}

	@Override
	public boolean isBOPPOPAutoSplit()
	{
		return m_boppop.isAutoSplit();
	}

	@Override
	public boolean isBOPPOPSplitCustom(int index)
	{
		return m_boppop.isSplitCustom(index);
	}

	@Override
	public boolean isBOPPOPTypeBar()
	{
		return m_boppop.isBarOfPie();
	}

	public final boolean isBubble()
	{
		return (m_sType == 9);
	}

	public final boolean isColumn()
	{
		return (m_sType == 0);
	}

	public final boolean isColumnOrBar()
	{
		return (m_sType == 0) || (m_sType == 4);
	}

	public final boolean isDoughnut()
	{
		return (m_sType == 7);
	}

	public final boolean isLine()
	{
		return (m_sType == 1);
	}

	public boolean isLine2D()
	{
		return isLine() && !do3Dimensional();
	}

	@Override
	public boolean isPercent()
	{
		return m_bPercent;
	}

	public final boolean isPie()
	{
		return (m_sType == 6);
	}

	@Override
	public boolean isPieWeighting()
	{
		return m_bPieWeighting;
	}

	public final boolean isRadar()
	{
		return (m_sType == 11);
	}

	public final boolean isRadarArea()
	{
		return (m_sType == 12);
	}

	@Override
	public boolean isRadarAxisLabels()
	{
		return m_bRadarAxisLabels;
	}

	public final boolean isScatter()
	{
		return (m_sType == 8);
	}

	public final boolean isStep()
	{
		return (m_sType == 3);
	}

	public final boolean isSurface()
	{
		return (m_sType == 13);
	}

	public boolean isSurfaceFill()
	{
		return m_bSurfaceFill;
	}


	@Override
	public boolean isStacked()
	{
		return m_bStacked;
	}

	/**
	 * A column group counts as a stock column only when it holds exactly one series.
	 */
	public boolean isStockColumn()
	{
		return isColumn() && (getSeriesCount() == 1);
	}

	/**
	 * A line group qualifies only on the first axes set (index 0), with 2 to 4 series, and only if
	 * every series' backdrop line is null; one series with a line set makes it false.
	 */
	public boolean isStockLine()
	{
		int count = getSeriesCount();
		if (isLine() && getAxesIndex() == 0 && count > 1 && count < 5)
		{
			for (int i = 0; i < count; ++i)
				if (!getSeriesImpl(i).m_backDrop.m_line.isNull())
					return false;

			return true;
		}

		return false;
	}

	@Override
	public boolean isStockOpenCloseBarsVisible()
	{
		return m_stock.isOpenCloseBarsVisible();
	}

	@Override
	public boolean isVaryColors()
	{
		return m_bVaryColors;
	}

	public boolean isXValueScale()
	{
		return m_axes.isXValueScale();
	}

	/**
	 * Returns false and changes nothing when the series is not in this group. After deleting, the
	 * array is shrunk and the plot values of the remaining series are invalidated; no re-sort is
	 * needed because deleting keeps the order.
	 */
	public boolean removeSeries(SeriesImpl series)
	{
		int index = m_series.find(series);
		boolean bRetCode = (index != -1);
		if (bRetCode)
		{
			m_series.delete(index, 1);
			m_series.shrink();
			invalidatePlotValues(false);
		}
		return bRetCode;
	}

	/**
	 * Like most setters here, an unchanged value does nothing; a changed one invalidates the plot
	 * without a rebuild.
	 */
	@Override
	public void setBarGapRatio(int ratio)
	{
		if (m_iBarGapRatio != ratio)
		{
			m_iBarGapRatio = ratio;
			invalidate(false);
		}
	}

	@Override
	public void setBOPPOPGapRatio(int ratio)
	{
		m_boppop.setGapRatio(ratio);
	}

	@Override
	public void setBOPPOPSizePercent(int percent)
	{
			m_boppop.setSizePercent(percent);
	}

	@Override
	public void setBOPPOPSplitCustom(int index, boolean bSecondary)
	{
		m_boppop.setSplitCustom(index, bSecondary);
	}

	@Override
	public void setBOPPOPSplitPercent(int percent)
	{
		m_boppop.setSplitPercent(percent);
	}

	@Override
	public void setBOPPOPSplitPosition(int position, boolean isLeftOrBottom)
	{
		m_boppop.setSplitPosition(position, isLeftOrBottom);
	}

	public void setBOPPOPSplitType(short type)
	{
		m_boppop.setSplitType(type);
	}

	public void setBOPPOPSplitValue(double dSplitValue)
	{
		m_boppop.setSplitValue(dSplitValue);
	}

	@Override
	public void setBOPPOPTypeBar(boolean isBar)
	{
		m_boppop.setBarOfPie(isBar);
	}

	@Override
	public void setBubbleSize(int size)
	{
		if (m_iBubbleSize != size)
		{
			m_iBubbleSize = size;
			invalidate(false);
		}
	}

	/**
	 * Permutes which series occupy the plot-wide slots this group already owns. The first pass
	 * records, for each position i, the slot held by series i and looks up the series whose id is
	 * indexes[i]. The second pass writes that series into the recorded slot. With series in slots
	 * 2 and 5 and indexes naming B then A, slot 2 gets B and slot 5 gets A. indexes must have at
	 * least getSeriesCount() entries.
	 */
	@Override
	public void setDisplayOrder(int[] indexes)
	{
		int i = 0;
		int count = getSeriesCount();
		PlotImpl plot = getPlot();
		int[] displayIds = new int[count];
		Array dstSeries = new Array(SeriesImpl.class);
		dstSeries.setSize(count, true);
		for (i = 0; i < count; ++i)
		{
			SeriesImpl s = getSeriesImpl(i);
			displayIds[i] = s.getDisplayOrder();
			int index = indexes[i];
			SeriesImpl srcSeries = plot.getSeriesImplFromID(index);
			dstSeries.setObject(i, srcSeries);
		}

		boolean bUpdateNeeded = false;
		for (i = 0; i < count; ++i)
		{
			int displayId = displayIds[i];
			Object srcSeries = dstSeries.getObject(i);
			Array plotSeries = plot.getSeriesArray();
			if (plotSeries.getObject(displayId) != srcSeries)
			{
				plotSeries.setObject(displayId, srcSeries);
				bUpdateNeeded = true;
			}
		}

		// Only when some slot changed is the group re-sorted, the legend updated and the whole
		// plot rebuilt, so passing the current order costs no redraw.
		if (bUpdateNeeded)
		{
			m_series.sort();
			updateLegend();
			invalidatePlotValues(false);
			invalidateAll(true);
		}
	}

	@Override
	public void setDoughnutPercent(int percent)
	{
		if (m_iDoughnutPercent != percent)
		{
			m_iDoughnutPercent = percent;
			invalidate(false);
		}
	}

	@Override
	public void setOpacity(float opacity)
	{
		if (m_fOpacity != opacity)
		{
			m_fOpacity = opacity;
			invalidate(false);
		}
	}

	/**
	 * Stacking changes go through updateStacking rather than a plain invalidate, because they
	 * affect data validation, trend lines and the legend.
	 */
	@Override
	public void setPercent(boolean b)
	{
		if (m_bPercent != b)
		{
			m_bPercent = b;
			updateStacking();
		}
	}

	@Override
	public void setPieWeighting(boolean b)
	{
		if (m_bPieWeighting != b)
		{
			m_bPieWeighting = b;
			invalidate(false);
		}
	}

	/**
	 * Rebuilds rather than just invalidating, as with surface fill and the X gap ratio.
	 */
	@Override
	public void setRadarAxisLabels(boolean b)
	{
		if (m_bRadarAxisLabels != b)
		{
			m_bRadarAxisLabels = b;
			invalidate(true);
		}
	}

	@Override
	public void setStacked(boolean b)
	{
		if (m_bStacked != b)
		{
			m_bStacked = b;
			updateStacking();
		}
	}

	@Override
	public void setStartAngle(int startAngle)
	{
		if (m_iStartAngle != startAngle)
		{
			m_iStartAngle = startAngle;
			invalidate(false);
		}
	}

	@Override
	public void setStockOpenCloseBarsVisible(boolean b)
	{
		m_stock.setOpenCloseBarsVisible(b);
	}

	@Override
	public void setSurfaceFill(boolean b)
	{
		if (m_bSurfaceFill != b)
		{
			m_bSurfaceFill = b;
			invalidate(true);
		}
	}

	/**
	 * Stores the code without a change check or any invalidation; it is left to the caller to
	 * refresh the plot after changing the type.
	 */
	public void setType(short type)
	{
		m_sType = type;
	}

	/**
	 * Vary-colors changes the legend entries, so the legend is updated before the full rebuild.
	 */
	@Override
	public void setVaryColors(boolean b)
	{
		if (m_bVaryColors != b)
		{
			m_bVaryColors = b;
			updateLegend();
			invalidateAll(true);
		}
	}

	@Override
	public void setXGapRatio(int value)
	{
		if (m_iXGapRatio != value)
		{
			m_iXGapRatio = value;
			invalidate(true);
		}
	}

	@Override
	public String toString()
	{
		return super.toString();
	}

	/**
	 * Doughnut (7), pie (6) and type 10 are the only types drawn without axes.
	 */
	public final boolean usesAxes()
	{
		return !isDoughnut() && !isPie() && !isBopPop();
	}

	public final boolean usesAxesCartesian()
	{
		return usesAxes() && !usesAxesPolar();
	}

	public final boolean usesAxesPolar()
	{
		return isRadar() || isRadarArea();
	}

	/**
	 * X error bars additionally need an X value scale on the axes; Y error bars only need a 2D
	 * cartesian group.
	 */
	public boolean usesErrorBars(boolean isXValue)
	{
		return usesAxesCartesian() && !do3Dimensional() && (!isXValue || isXValueScale());
	}

	public boolean usesLineDisplay()
	{
		return isScatter() || isRadar() || isLine2D();
	}

	public final boolean usesSecondaryDataPointValues()
	{
		return isBopPop();
	}

	/**
	 * Type 10 always uses series lines; otherwise they need a stacked or percent 2D column or bar
	 * group without an X value scale.
	 */
	public boolean usesSeriesLines()
	{
		if (isBopPop())
			return true;

		return (m_bStacked || m_bPercent) &&
		isColumnOrBar() && !do3Dimensional() && !isXValueScale();
	}

	public boolean usesStacking()
	{
		return (isColumnOrBar() || isAreaOrStep() || isLine2D());
	}

	public boolean usesStockOptions()
	{
		return (isLine2D());
	}

	public boolean usesTrendLines()
	{
		return usesAxesCartesian() && !do3Dimensional() && !doStack();
	}

	public boolean usesTrueInterpolation()
	{
		return isAreaOrStep() || isLine();
	}

	/**
	 * Types without axes always allow varied colors; axis types allow them only with a single
	 * series and never for a surface.
	 */
	public boolean usesVaryColors()
	{
		return !usesAxes() || ((getSeriesCount() == 1) && !isSurface());
	}

	public final boolean usesSizePlotValues()
	{
		return isBubble();
	}

	public final boolean usesY2PlotValues()
	{
		return isAreaOrStep() || isColumnOrBar();
	}

	public final boolean usesSplitStackedValues()
	{
		return isColumnOrBar();
	}

	/**
	 * Decides per type whether empty cells take part in plotting. Column, bar, scatter, bubble and
	 * radar follow the plot's empty-values mode 1; a line also does when interpolating, stacking
	 * or drawn in 3D; area, step, radar area, the pie types and surface always do; unknown codes
	 * never do.
	 */
	public boolean usesEmptyValues()
	{
		switch (m_sType)
		{
			case 0:
			case 4:
			case 8:
			case 9:
			case 11:
				return getPlot().m_sEmptyValuesType == 1;

			case 1:
				return getPlot().m_sEmptyValuesType == 1 || doTrueInterpolation() || doStack() || do3Dimensional();

			case 2:
			case 3:
			case 12:
				return true;

			case 6:
			case 7:
			case 10:
				return true;

			case 13:
				return true;

			default:
				return false;
		}
	}

	final AxesImpl getAxes()
	{
		return m_axes;
	}

	final ChartImpl getChart()
	{
		return getPlot().m_chart;
	}

	final PlotImpl getPlot()
	{
		return m_axes.getPlot();
	}

	 /**
	  * Starts from Helpers.initLimit and folds min or max over each series' plot values, trend
	  * line limit and X error bar limit, hidden series included. With no series the initial limit
	  * is returned unchanged.
	  */
	 double getXValueLimit(boolean bLower, boolean bDataPointScale)
	{
		double value = Helpers.initLimit(bLower);

		int count = getSeriesCount();
		for (int i = 0; i < count; ++i)
		{
			SeriesImpl s = getSeriesImpl(i);
			double dProposedValue = bLower ? s.m_plotValues.getMinX(bDataPointScale) : s.m_plotValues.getMaxX(bDataPointScale);
			value = bLower ? Math.min(value, dProposedValue) : Math.max(value, dProposedValue);
			dProposedValue = s.getTrendLineLimit(bLower, false);
			value = bLower ? Math.min(value, dProposedValue) : Math.max(value, dProposedValue);
			dProposedValue = s.getErrorBarsLimit(bLower, false);
			value = bLower ? Math.min(value, dProposedValue) : Math.max(value, dProposedValue);
		}

		return value;
	}

	/**
	 * Same fold as the X limit, but passes true to the trend line and error bar limits to ask for
	 * their Y extent.
	 */
	double getYValueLimit(boolean bLower, boolean bDataPointScale)
	{
		double value = Helpers.initLimit(bLower);

		int count = getSeriesCount();
		for (int i = 0; i < count; ++i)
		{
			SeriesImpl s = getSeriesImpl(i);
			double dProposedValue = bLower ? s.m_plotValues.getMinY(bDataPointScale) : s.m_plotValues.getMaxY(bDataPointScale);
			value = bLower ? Math.min(value, dProposedValue) : Math.max(value, dProposedValue);
			dProposedValue = s.getTrendLineLimit(bLower, true);
			value = bLower ? Math.min(value, dProposedValue) : Math.max(value, dProposedValue);
			dProposedValue = s.getErrorBarsLimit(bLower, true);
			value = bLower ? Math.min(value, dProposedValue) : Math.max(value, dProposedValue);
		}

		return value;
	}

	 /**
	  * Scans every data point of every series for its absolute size value; with no points the
	  * initial limit comes back.
	  */
	 double getSizeValueLimit(boolean bLower)
	{
		double value = Helpers.initLimit(bLower);

		int count = getSeriesCount();
		for (int i = 0; i < count; ++i)
		{
			SeriesImpl s = getSeriesImpl(i);
			int pointCount = s.getDataPointCount();
			for (int j = 0; j < pointCount; ++j)
			{
				DataPointImpl dp = s.getDataPointImpl(j);
				double dProposedValue = dp.getSizeValueAbsolute();
				value = bLower ? Math.min(dProposedValue, value) : Math.max(dProposedValue, value);
			}
		}

		return value;
	}


	/**
	 * X and Y error bars are checked separately, so a group can lose only its X error bars while
	 * keeping the Y ones.
	 */
	void checkErrorBars()
	{
		if (!usesErrorBars(true))
		{
			int i = getSeriesCount();
			while (i-- > 0)
			{
				SeriesImpl s = getSeriesImpl(i);
				s.clearErrorBars(true);
			}
		}

		if (!usesErrorBars(false))
		{
			int i = getSeriesCount();
			while (i-- > 0)
			{
				SeriesImpl s = getSeriesImpl(i);
				s.clearErrorBars(false);
			}
		}
	}

	/**
	 * Stacked or 3D groups cannot show trend lines, so each series' trend lines are cleared when
	 * usesTrendLines becomes false.
	 */
	void checkTrendLines()
	{
		if (!usesTrendLines())
		{
			int i = getSeriesCount();
			while (i-- > 0)
			{
				SeriesImpl s = getSeriesImpl(i);
				s.clearTrendLines();
			}
		}
	}

	 /**
	  * Stacked area or step groups use absolute Y values in 3D always, and in 2D unless the
	  * chart's extended features allow negative stacked area values.
	  */
	 boolean doAbsoluteYValue()
	{
		return (doStack() && isAreaOrStep() &&
					 (do3Dimensional() || !getChart().getExtendedFeatures().isAllowNegativeStacked2DAreaValues()));
	}

	/**
	 * Adds getYValueAbsolute for one category across visible series that have that point; hidden
	 * series or ones lacking the point add nothing, and an empty group totals 0.0.
	 */
	double getAbsoluteCategoryTotal(int point)
	{
		double dCategoryTotal = 0.0;
		int count = getSeriesCount();
		while (count-- > 0)
		{
			SeriesImpl s = getSeriesImpl(count);
			if (s.m_bVisible && s.hasDataPoint(point))
			{
				DataPointImpl dp = s.getDataPointImpl(point);
				double dValue = dp.getYValueAbsolute();
				dCategoryTotal += dValue;
			}
		}
		return dCategoryTotal;
	}

	/**
	 * Resets every value to its default: surface fill and radar axis labels start true, the other
	 * flags false, and the numbers come from Helpers constants. m_sType is left untouched, and the
	 * three composites reset themselves.
	 */
	void init()
	{
		m_bPieWeighting = false;
		m_bVaryColors = false;
		m_bPercent = false;
		m_bStacked = false;
		m_bSurfaceFill = true;
		m_bRadarAxisLabels = true;
		m_iXGapRatio = Helpers.kDefaultXGapRatio;
		m_iBarGapRatio = Helpers.kDefaultBarGapRatio;
		m_iBubbleSize = Helpers.kDefaultBubbleSize;
		m_iStartAngle = Helpers.kDefaultStartAngle;
		m_iDoughnutPercent = Helpers.kDefaultDoughnutHole;
		m_iFixedPieWidth = Helpers.kDefaultFixedPieWidth;
		m_iMaxPieShrinkPercent = Helpers.kDefaultMaxPieShrinkPercent;
		m_fOpacity = Helpers.kDefaultOpacity;

		m_seriesLines.init();
		m_boppop.init();
		m_stock.init();
	}

	/**
	 * The -1 value marks an unset width, and every other value, including 0, counts as fixed.
	 */
	boolean isDefaultFixedPieWidth()
	{
		return m_iFixedPieWidth == -1;
	}

	/**
	 * Both invalidate paths delegate to the plot, so one group's change marks the whole plot.
	 */
	void invalidate(boolean bRebuild)
	{
		getPlot().invalidate(bRebuild);
	}

	void invalidateAll(boolean bRebuild)
	{
		getPlot().invalidateAll(bRebuild);
	}

	/**
	 * Invalidates only the series currently in the group; a series removed earlier is not reached.
	 */
	void invalidatePlotValues(boolean bRebuild)
	{
		int count = getSeriesCount();
		for (int i = 0; i < count; ++i)
		{
			SeriesImpl s = getSeriesImpl(i);
			s.invalidatePlotValues(bRebuild);
		}
	}

	 /**
	  * The flag only takes effect where usesVaryColors allows it.
	  */
	 boolean doVaryColors()
	{
		return m_bVaryColors && usesVaryColors();
	}

	void updateLegend()
	{
		getPlot().updateLegend();
	}

	/**
	 * Runs after a stacked or percent flag has changed, so checkTrendLines sees the new doStack
	 * value and clears trend lines that stacking forbids. The chart is flagged to validate its
	 * data source again, then the legend and a full rebuild follow.
	 */
	void updateStacking()
	{
		getChart().m_bDataSourceNeedsValidated = true;
		checkTrendLines();
		updateLegend();
		invalidateAll(true);
	}


	@Override
	public Mutable sharedNewInstance(CopyInfo info)
	{
		return new PlotGroupImpl(this, info);
	}

	/**
	 * Copies the value fields and clones the three composites through CopyInfo; m_api is not
	 * copied.
	 */
	@Override
	protected void sharedCopy(Const theOther, CopyInfo info)
	{
		PlotGroupImpl other = (PlotGroupImpl)theOther;
		m_sType = other.m_sType;
		m_bStacked = other.m_bStacked;
		m_bPercent = other.m_bPercent;
		m_bVaryColors = other.m_bVaryColors;
		m_bRadarAxisLabels = other.m_bRadarAxisLabels;
		m_bSurfaceFill = other.m_bSurfaceFill;
		m_bPieWeighting = other.m_bPieWeighting;
		m_iXGapRatio = other.m_iXGapRatio;
		m_iBarGapRatio = other.m_iBarGapRatio;
		m_iBubbleSize = other.m_iBubbleSize;
		m_iStartAngle = other.m_iStartAngle;
		m_iDoughnutPercent = other.m_iDoughnutPercent;
		m_iFixedPieWidth = other.m_iFixedPieWidth;
		m_iMaxPieShrinkPercent = other.m_iMaxPieShrinkPercent;
		m_fOpacity = other.m_fOpacity;

		m_seriesLines = Helpers.clone(other.m_seriesLines, info);
		m_boppop = Helpers.clone(other.m_boppop, info);
		m_stock = Helpers.clone(other.m_stock, info);

		// The base copy runs after the value fields and composite clones and before the series and
		// axes are linked. The series array is copied shallow and each series mapped to its copy
		// in CopyInfo, so the group holds the destination plot's own series.
		super.sharedCopy(theOther, info);

		// The shallow clone still points at the source series, so each element is replaced by its
		// mapped copy, and m_axes is mapped the same way, tying the copy to the destination plot.
		m_series = (Array) Helpers.shallowClone(other.m_series, info);
		for (int i = m_series.getSize(); i-- > 0; )
			m_series.setObject(i, Helpers.getDstCopy(m_series.getObject(i), info));
		m_axes = (AxesImpl)Helpers.getDstCopy(other.m_axes, info);
	}


	/**
	 * Public wrapper in which every call holds the chart lock, with try/finally releasing it even
	 * when the inner call throws.
	 */
	public class API implements ChartGroup
	{
		@Override
		public int getBarGapRatio()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.getBarGapRatio();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public int getBopPopGapRatio()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.getBOPPOPGapRatio();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public int getBopPopSizePercent()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.getBOPPOPSizePercent();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public int getBopPopSplitPercent()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.getBOPPOPSplitPercent();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public int getBopPopSplitPosition()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.getBOPPOPSplitPosition();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public short getBopPopSplitType()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.getBOPPOPSplitType();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public double getBopPopSplitValue()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.getBOPPOPSplitValue();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public int getBubbleSize()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.getBubbleSize();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public int[] getDisplayOrder()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.getDisplayOrder();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public int getDoughnutPercent()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.getDoughnutPercent();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public int getStartAngle()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.getStartAngle();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public int getXGapRatio()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.getXGapRatio();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public boolean isBopPopAutoSplit()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.isBOPPOPAutoSplit();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public boolean isBopPopSplitCustom(int index) throws F1Exception
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.isBOPPOPSplitCustom(index);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public boolean isBopPopTypeBar()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.isBOPPOPTypeBar();
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * Reads the visibility of the stock options' drop lines object.
		 */
		@Override
		public boolean isDropLinesVisible()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.getStockDropLines().isVisible();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public boolean isHighLowLinesVisible()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.getStockHighLowLines().isVisible();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public boolean isOpenCloseBarsVisible()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.isStockOpenCloseBarsVisible();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public boolean isPercent()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.isPercent();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public boolean isPiesWeighted()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.isPieWeighting();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public boolean isRadarCategoryLabelsVisible()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.isRadarAxisLabels();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public boolean isSeriesLinesVisible()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.getSeriesLines().isVisible();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public boolean isStacked()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.isStacked();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public boolean isVaryColors()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.isVaryColors();
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * The argument is checked before the lock is taken, so a bad ratio throws through
		 * throwF1BadArgument without locking; the other checked setters follow the same order.
		 */
		@Override
		public void setBarGapRatio(int ratio) throws F1Exception
		{
			if (!Helpers.checkBarGapRatio(ratio))
				ObjConst.throwF1BadArgument();
			getLock();
			try
			{
				PlotGroupImpl.this.setBarGapRatio(ratio);
			}
			finally
			{
				releaseLock();
			}
		}
		@Override
		public void setBopPopGapRatio(int ratio) throws F1Exception
		{
			if (!Helpers.checkBOPGapRatio(ratio))
				ObjConst.throwF1BadArgument();
			getLock();
			try
			{
				PlotGroupImpl.this.setBOPPOPGapRatio(ratio);
			}
			finally
			{
				releaseLock();
			}
		}
		@Override
		public void setBopPopSizePercent(int percent) throws F1Exception
		{
			if (!Helpers.checkBOPSizePercent(percent))
				ObjConst.throwF1BadArgument();
			getLock();
			try
			{
				PlotGroupImpl.this.setBOPPOPSizePercent(percent);
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * No range check is made here; the index goes straight to the composite, which is where
		 * any error is raised.
		 */
		@Override
		public void setBopPopSplitCustom(int index, boolean bSecondary) throws F1Exception
		{
			getLock();
			try
			{
				PlotGroupImpl.this.setBOPPOPSplitCustom(index, bSecondary);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public void setBopPopSplitPercent(int percent) throws F1Exception
		{
			if (!Helpers.checkBOPSplitPercent(percent))
				ObjConst.throwF1BadArgument();
			getLock();
			try
			{
				PlotGroupImpl.this.setBOPPOPSplitPercent(percent);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public void setBopPopSplitPosition(int position, boolean isLeftOrBottom) throws F1Exception
		{
			if (!Helpers.checkBOPSplitPosition(position))
				ObjConst.throwF1BadArgument();
			getLock();
			try
			{
				PlotGroupImpl.this.setBOPPOPSplitPosition(position, isLeftOrBottom);
			}
			finally
			{
				releaseLock();
			}
		}
		@Override
		public void setBopPopSplitType(short type) throws F1Exception
		{
			if (!Helpers.checkBOPSplitType(type))
				ObjConst.throwF1BadArgument();
			getLock();
			try
			{
				PlotGroupImpl.this.setBOPPOPSplitType(type);
			}
			finally
			{
				releaseLock();
			}
		}
		/**
		 * The split value is passed through without a range check, unlike the split type and
		 * position.
		 */
		@Override
		public void setBopPopSplitValue(double dSplitValue)
		{
			getLock();
			try
			{
				PlotGroupImpl.this.setBOPPOPSplitValue(dSplitValue);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public void setBopPopTypeBar(boolean isBar)
		{
			getLock();
			try
			{
				PlotGroupImpl.this.setBOPPOPTypeBar(isBar);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public void setBubbleSize(int size) throws F1Exception
		{
			if (!Helpers.checkBubbleSize(size))
				ObjConst.throwF1BadArgument();
			getLock();
			try
			{
				PlotGroupImpl.this.setBubbleSize(size);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public void setDisplayOrder(int[] indexes)
		{
			getLock();
			try
			{
				PlotGroupImpl.this.setDisplayOrder(indexes);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public void setDoughnutPercent(int percent) throws F1Exception
		{
			if (!Helpers.checkDoughnutPercent(percent))
				ObjConst.throwF1BadArgument();
			getLock();
			try
			{
				PlotGroupImpl.this.setDoughnutPercent(percent);
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * Visibility is set directly on the stock options' line object, not through a setter of
		 * this group.
		 */
		@Override
		public void setDropLinesVisible(boolean b)
		{
			getLock();
			try
			{
				PlotGroupImpl.this.getStockDropLines().setVisible(b);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public void setHighLowLinesVisible(boolean b)
		{
			getLock();
			try
			{
				PlotGroupImpl.this.getStockHighLowLines().setVisible(b);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public void setOpenCloseBarsVisible(boolean b)
		{
			getLock();
			try
			{
				PlotGroupImpl.this.setStockOpenCloseBarsVisible(b);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public void setPercent(boolean b)
		{
			getLock();
			try
			{
				PlotGroupImpl.this.setPercent(b);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public void setPiesWeighted(boolean b)
		{
			getLock();
			try
			{
				PlotGroupImpl.this.setPieWeighting(b);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public void setSeriesLinesVisible(boolean b)
		{
			getLock();
			try
			{
				PlotGroupImpl.this.getSeriesLines().setVisible(b);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public void setStacked(boolean b)
		{
			getLock();
			try
			{
				PlotGroupImpl.this.setStacked(b);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public void setStartAngle(int startAngle) throws F1Exception
		{
			if (!Helpers.checkStartAngle(startAngle))
				ObjConst.throwF1BadArgument();
			getLock();
			try
			{
				PlotGroupImpl.this.setStartAngle(startAngle);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public void setRadarCategoryLabelsVisible(boolean b)
		{
			getLock();
			try
			{
				PlotGroupImpl.this.setRadarAxisLabels(b);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public void setVaryColors(boolean b)
		{
			getLock();
			try
			{
				PlotGroupImpl.this.setVaryColors(b);
			}
			finally
			{
				releaseLock();
			}
		}
		@Override
		public void setXGapRatio(int value) throws F1Exception
		{
			if (!Helpers.checkXGapRatio(value))
				ObjConst.throwF1BadArgument();
			getLock();
			try
			{
				PlotGroupImpl.this.setXGapRatio(value);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public boolean usesErrorBars(boolean isXValue)
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.usesErrorBars(isXValue);
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public boolean usesTrendLines()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.usesTrendLines();
			}
			finally
			{
				releaseLock();
			}
		}

		@Override
		public boolean usesVaryColors()
		{
			getLock();
			try
			{
				return PlotGroupImpl.this.usesVaryColors();
			}
			finally
			{
				releaseLock();
			}
		}

		/**
		 * Locks the chart reached through the plot, so all groups of one chart share a single
		 * lock; every call is paired with releaseLock.
		 */
		public void getLock()
		{
			PlotGroupImpl.this.getChart().getLock();
		}

		public void releaseLock()
		{
			PlotGroupImpl.this.getChart().releaseLock();
		}

	}
}
