package com.f1j.chart;

/**
 * The plot values of a series: for each data point its x value, its y value and as extra value
 * its size (bubble charts), the base it stands on (columns, bars, areas and steps) or its percent
 * of the series total. The y values come in two forms:
 * the series' own values, and the values as plotted, which for stacked groups add up the values
 * of the series before it (and for percent stacking are percents of the category total). They
 * are computed when first asked for after a change.
 */
public class SeriesPlotValues
{
	private SeriesImpl m_series;
	private PlotValues m_ownValues = new PlotValues(3);
	private PlotValues m_plotValues = new PlotValues(3);
	private double m_dTotalY;
	private boolean m_bValid;
	private boolean m_bExtraValid;

	SeriesPlotValues(SeriesImpl series)
	{
		m_series = series;
	}

	/**
	 * The values changed.
	 */
	void invalidate()
	{
		m_bValid = false;
	}

	/**
	 * The values the series is plotted with (stacking, percents) changed.
	 */
	void invalidateExtra()
	{
		m_bValid = false;
		m_bExtraValid = false;
	}

	void validate()
	{
		if (m_bValid && m_bExtraValid)
			return;
		PlotGroupImpl plotGroup = m_series.getPlotGroupImpl();
		boolean bSize = plotGroup != null && plotGroup.usesSizePlotValues();
		boolean bStack = plotGroup != null && plotGroup.doStack();
		boolean bPercent = plotGroup != null && plotGroup.doPercent();
		// columns, bars, areas and steps keep their base (the stacked values below) as extra value
		boolean bY2 = plotGroup != null && plotGroup.usesY2PlotValues();
		int count = m_series.getDataPointCount();

		m_dTotalY = 0.0;
		for (int i = 0; i < count; i++)
		{
			DataPointImpl point = m_series.getDataPointImpl(i);
			if (point.isPlottable())
				m_dTotalY += point.getYValueAbsolute();
		}

		m_ownValues.assureSize(0, true, false);
		m_plotValues.assureSize(0, true, false);
		for (int i = 0; i < count; i++)
		{
			DataPointImpl point = m_series.getDataPointImpl(i);
			if (!point.isPlottable())
				continue;
			double x = point.getXValue();
			double y = point.getYValue();
			double extra = bSize ? point.getSizeValue() : (m_dTotalY > 0 ? point.getYValueAbsolute() * 100.0 / m_dTotalY : 0.0);

			PlotValue own = point.checkCreatePlotValue();
			own.setXValue(x);
			own.setYValue(y);
			own.setExtraValue(extra);
			m_ownValues.add(x, y);
			m_ownValues.getValue(m_ownValues.getValueCount() - 1).setExtraValue(bY2 ? 0.0 : extra);

			double yPlot = y;
			double yBase = 0.0;
			if (bStack)
			{
				yPlot = getStackedValue(plotGroup, point.getIndex(), y, bPercent);
				double dTotal = bPercent ? plotGroup.getAbsoluteCategoryTotal(point.getIndex()) : 0.0;
				yBase = yPlot - (!bPercent ? y : dTotal > 0 ? y * 100.0 / dTotal : 0.0);
			}
			m_plotValues.add(x, yPlot);
			m_plotValues.getValue(m_plotValues.getValueCount() - 1).setExtraValue(bY2 ? yBase : extra);
		}
		m_bValid = true;
		m_bExtraValid = true;
	}

	/**
	 * @return the value adding up this and the visible series before it in the group at the
	 *         point, as a percent of the category total for percent stacking
	 */
	private double getStackedValue(PlotGroupImpl plotGroup, int iPoint, double y, boolean bPercent)
	{
		double dSum = y;
		for (int i = 0; i < plotGroup.getSeriesCount(); i++)
		{
			SeriesImpl s = plotGroup.getSeriesImpl(i);
			if (s == m_series)
				break;
			if (s.m_bVisible && s.hasDataPoint(iPoint))
			{
				double d = s.getDataPointImpl(iPoint).getYValue();
				// negative values stack downwards, positive ones upwards
				if ((d < 0) == (y < 0))
					dSum += d;
			}
		}
		if (bPercent)
		{
			double dTotal = plotGroup.getAbsoluteCategoryTotal(iPoint);
			return dTotal > 0 ? dSum * 100.0 / dTotal : 0.0;
		}
		return dSum;
	}

	/**
	 * @param bAlt whether the values as plotted (stacked) are wanted, else the series' own
	 */
	PlotValues getPlotValues(boolean bAlt)
	{
		validate();
		return bAlt ? m_plotValues : m_ownValues;
	}

	/**
	 * @return the sum of the absolute y values of the plottable points
	 */
	double getTotalY(boolean bAlt)
	{
		validate();
		return m_dTotalY;
	}

	double getMinX(boolean bDataPointScale)
	{
		return getLimit(true, false);
	}

	double getMaxX(boolean bDataPointScale)
	{
		return getLimit(false, false);
	}

	double getMinY(boolean bDataPointScale)
	{
		return getLimit(true, true);
	}

	double getMaxY(boolean bDataPointScale)
	{
		return getLimit(false, true);
	}

	private double getLimit(boolean bLower, boolean bY)
	{
		double dLimit = Helpers.initLimit(bLower);
		PlotValues values = getPlotValues(true);
		for (int i = values.getValueCount(); i-- > 0;)
		{
			PlotValue value = values.getValue(i);
			double d = bY ? value.getYValue() : value.getXValue();
			dLimit = bLower ? Math.min(dLimit, d) : Math.max(dLimit, d);
		}
		return dLimit;
	}
}
