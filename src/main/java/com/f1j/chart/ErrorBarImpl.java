package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;

/**
 * The error bars of one direction of a series. The type is 1 (x plus), 2 (x minus), 3 (y plus)
 * or 4 (y minus); the source tells how the amount is taken from the value: 1 a percentage of each
 * point's value, 2 a fixed value, 3 a number of standard deviations of the series values.
 * The plot values hold, for each plottable point, its x and y value and as extra value the end of
 * its error bar.
 */
public class ErrorBarImpl extends LineImpl implements ErrorBar
{
	private static final short kSourcePercentage = 1;
	private static final short kSourceFixed = 2;
	private static final short kSourceStdDeviation = 3;

	public short m_sType;
	public short m_sSource;
	public double m_dValue;
	public boolean m_bTeeTop;

	private SeriesImpl m_series;
	private PlotValues m_plotValues;
	private boolean m_bNeedsValidated;

	ErrorBarImpl(SeriesImpl series, short sType)
	{
		m_series = series;
		m_sType = sType;
		init();
	}

	protected ErrorBarImpl(ErrorBarImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public Mutable sharedNewInstance(CopyInfo info)
	{
		return new ErrorBarImpl(this, info);
	}

	public void sharedCopy(Const c, CopyInfo info)
	{
		ErrorBarImpl src = (ErrorBarImpl) c;
		super.sharedCopy(c, info);
		m_series = (SeriesImpl) Helpers.getDstCopy(src.m_series, info);
		m_sType = src.m_sType;
		m_sSource = src.m_sSource;
		m_dValue = src.m_dValue;
		m_bTeeTop = src.m_bTeeTop;
		// Plot values are not copied; the copy computes its own on first use.
		m_bNeedsValidated = true;
	}

	/**
	 * Hidden, a fixed value of 1, with tee tops.
	 */
	void init()
	{
		m_line.init(true);
		m_sSource = kSourceFixed;
		m_dValue = 1.0;
		m_bTeeTop = true;
		m_bNeedsValidated = true;
	}

	ChartImpl getChart()
	{
		return m_series.getChart();
	}

	void invalidate()
	{
		m_bNeedsValidated = true;
		// Both the cached plot values and the series layout become out of date.
		m_series.invalidate(true);
	}

	/**
	 * The data changed: the plot values are computed again when next asked for.
	 */
	void updateData()
	{
		// Only the values are recomputed here; the series itself is not invalidated.
		m_bNeedsValidated = true;
	}

	public boolean isDefaultFormat()
	{
		// An automatic or absent line counts as the default format.
		return m_line.isAuto() || m_line.isNone();
	}

	boolean isXDirection()
	{
		return m_sType == 1 || m_sType == 2;
	}

	boolean isYDirection()
	{
		return m_sType == 3 || m_sType == 4;
	}

	private boolean isPlus()
	{
		return m_sType == 1 || m_sType == 3;
	}

	void setHidden()
	{
		// A hidden bar is left alone, which saves a needless invalidation.
		if (isVisible())
		{
			m_line.setNone();
			invalidate();
		}
	}

	public Series getSeries()
	{
		return m_series;
	}

	public short getType()
	{
		return m_sType;
	}

	public short getSource()
	{
		return m_sSource;
	}

	public void setSource(short source) throws F1Exception
	{
		if (!Helpers.checkErrorBarSource(source))
			ObjConst.throwF1BadArgument();
		if (m_sSource != source)
		{
			m_sSource = source;
			invalidate();
		}
	}

	public double getValue()
	{
		return m_dValue;
	}

	public void setValue(double value) throws F1Exception
	{
		// NaN needs its own test because NaN < 0 is false.
		if (value < 0 || Double.isNaN(value))
			ObjConst.throwF1BadArgument();
		// An unchanged value does not invalidate.
		if (m_dValue != value)
		{
			m_dValue = value;
			invalidate();
		}
	}

	public boolean isTeeTop()
	{
		return m_bTeeTop;
	}

	public void setTeeTop(boolean bTeeTop)
	{
		if (m_bTeeTop != bTeeTop)
		{
			m_bTeeTop = bTeeTop;
			invalidate();
		}
	}

	/**
	 * @return for each plottable point its x and y value and the end of its error bar
	 */
	PlotValues getPlotValues()
	{
		// The values are created lazily, with three values per point: x, y and the end of the bar.
		if (m_plotValues == null)
			m_plotValues = new PlotValues(3);
		if (m_bNeedsValidated)
		{
			validate();
			// The flag is cleared only after validate has filled the values.
			m_bNeedsValidated = false;
		}
		return m_plotValues;
	}

	private double getBaseValue(DataPointImpl point)
	{
		return isXDirection() ? point.getXValue() : point.getYValue();
	}

	private void validate()
	{
		int iCount = m_series.getDataPointCount();
		// The deviation is computed once for all points, and only when the source needs it.
		double dStdDeviation = m_sSource == kSourceStdDeviation ? getStandardDeviation(iCount) : 0.0;
		m_plotValues.assureSize(0, true, false);
		for (int i = 0; i < iCount; i++)
		{
			DataPointImpl point = m_series.getDataPointImpl(i);
			// Points that cannot be plotted are skipped, so a plot value's index can differ from
			// its data point's index.
			if (!point.isPlottable())
				continue;
			double dBase = getBaseValue(point);
			double dAmount;
			switch (m_sSource)
			{
			case kSourcePercentage:
				// The percentage is of the magnitude. At -50 with 10%, the amount is 5: the plus
				// end is -45 and the minus end is -55.
				dAmount = Math.abs(dBase) * m_dValue / 100.0;
				break;
			case kSourceStdDeviation:
				dAmount = m_dValue * dStdDeviation;
				break;
			// The fixed source, and any other source value, use the value as the amount.
			default:
				dAmount = m_dValue;
				break;
			}
			m_plotValues.add(point.getXValue(), point.getYValue());
			// The extra value goes on the value just added, the last one in the list.
			m_plotValues.getValue(m_plotValues.getValueCount() - 1).setExtraValue(isPlus() ? dBase + dAmount : dBase - dAmount);
		}
	}

	/**
	 * @return the standard deviation of the plottable values of the series in this direction
	 */
	private double getStandardDeviation(int iCount)
	{
		int n = 0;
		double dSum = 0.0, dSumSquares = 0.0;
		for (int i = 0; i < iCount; i++)
		{
			DataPointImpl point = m_series.getDataPointImpl(i);
			if (!point.isPlottable())
				continue;
			double d = getBaseValue(point);
			dSum += d;
			dSumSquares += d * d;
			n++;
		}
		// With fewer than two values, n - 1 would be 0 or negative.
		if (n < 2)
			return 0.0;
		// Sample variance. For the values 2 and 4: sum 6, sum of squares 20, (20 - 36 / 2) / 1 =
		// 2, so the deviation is about 1.414.
		double dVariance = (dSumSquares - dSum * dSum / n) / (n - 1);
		// Rounding can make the variance of equal values slightly negative; sqrt would then give
		// NaN.
		return dVariance > 0 ? Math.sqrt(dVariance) : 0.0;
	}
}
