package com.f1j.chart;

import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.ObjConst;
import com.f1j.util.SharedObj;
import com.f1j.util.SortedArray;

/**
 * An axis of an axes group: its scale (category, value, time or series), major and minor tick
 * marks and grid lines, its labels (font, number format, alignment), title, line and extra axis
 * lines. The kinds of axis (x, y, z) differ in their type, their default scale and grid lines and
 * in which of them lies vertical.
 */
public abstract class AxisImpl extends SharedObj implements Axis
{
	public AxesImpl m_axes;
	public ScaleImpl m_scale;
	public TickImpl m_majorTick;
	public TickImpl m_minorTick;
	public GridLineImpl m_majorGrid;
	public GridLineImpl m_minorGrid;
	public LabelImpl m_labels;
	public TitleImpl m_title;
	public LineStyle m_line;
	public boolean m_bVisible;
	private Array m_axisLines = new Array(AxisLineImpl.class);

	AxisImpl(AxesImpl axes)
	{
		m_axes = axes;
		ChartImpl chart = axes.getPlot().m_chart;
		m_majorTick = new TickImpl(this);
		m_minorTick = new TickImpl(this);
		m_majorGrid = new GridLineImpl(this);
		m_minorGrid = new GridLineImpl(this);
		m_labels = new LabelStorageImpl(chart, LabelStorageImpl.eParentTypePlot);
		m_title = new AxisTitleImpl(this);
		m_line = new LineStyle();
		// The scale is made last, and getDefaultScaleType runs during construction, before a
		// subclass's own fields are set, so it must not depend on them.
		m_scale = createScale(getDefaultScaleType());
	}

	protected AxisImpl(AxisImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public void sharedCopy(Const c, CopyInfo info)
	{
		AxisImpl src = (AxisImpl) c;
		m_axes = (AxesImpl) Helpers.getDstCopy(src.m_axes, info);
		m_scale = Helpers.clone(src.m_scale, info);
		m_majorTick = Helpers.clone(src.m_majorTick, info);
		m_minorTick = Helpers.clone(src.m_minorTick, info);
		m_majorGrid = Helpers.clone(src.m_majorGrid, info);
		m_minorGrid = Helpers.clone(src.m_minorGrid, info);
		m_labels = Helpers.clone(src.m_labels, info);
		m_title = Helpers.clone(src.m_title, info);
		m_line = Helpers.clone(src.m_line, info);
		m_bVisible = src.m_bVisible;
		m_axisLines = Helpers.clone(src.m_axisLines, info);
	}

	/**
	 * @return the scale type a new axis of this kind gets
	 */
	abstract short getDefaultScaleType();

	/**
	 * @return whether the grid lines of this kind of axis are shown by default
	 */
	boolean isDefaultMajorGridVisible()
	{
		return false;
	}

	void init()
	{
		m_bVisible = true;
		m_line.init(false);
		m_majorTick.init(true);
		m_minorTick.init(false);
		m_majorGrid.init();
		// Major grid lines stay only for kinds that show them by default; minor grid lines start
		// hidden on every kind.
		if (!isDefaultMajorGridVisible())
			m_majorGrid.m_line.setNone();
		m_minorGrid.init();
		m_minorGrid.m_line.setNone();
		m_labels.init(false, true);
		m_title.init(false, true);
		m_axisLines.setSize(0, true);
		// A scale of another kind, left by an earlier change, is replaced before it is reset.
		if (m_scale.getType() != getDefaultScaleType())
			m_scale = createScale(getDefaultScaleType());
		m_scale.init();
	}

	ScaleImpl createScale(short sType)
	{
		switch (sType)
		{
		case 1:
			return new ValueScaleImpl(this);
		case 2:
			return new TimeScaleImpl(this);
		case 3:
			return new SeriesScaleImpl(this);
		// Any type other than 1 to 3 gives a category scale.
		default:
			return new CategoryScaleImpl(this);
		}
	}

	/**
	 * Changes the kind of scale; a time scale made from a category scale is set up by the caller.
	 */
	void updateScaleType(short sType)
	{
		// The same type keeps the scale and its settings untouched.
		if (m_scale.getType() != sType)
		{
			m_scale = createScale(sType);
			m_scale.init();
			m_scale.updateData();
		}
	}

	ChartImpl getChart()
	{
		return m_axes.getPlot().m_chart;
	}

	public abstract short getType();

	public int getIndex()
	{
		return m_axes.getIndex();
	}

	/**
	 * @return whether the axis runs vertical; bar charts swap the x and y axes
	 */
	public boolean isVertical()
	{
		return false;
	}

	void invalidate(boolean invalidateTitle)
	{
		getChart().fireAxisChanged(1536);
	}

	void invalidateAll(boolean invalidateTitle)
	{
		m_axes.invalidatePlotValues(true);
		// Unlike invalidate, this rebuilds the plot values first and adds 0x800 to the flags.
		getChart().fireAxisChanged(1536 | 0x800);
	}

	// scale

	public Scale getScale()
	{
		return m_scale;
	}

	public short getScaleType()
	{
		return m_scale.getType();
	}

	public void setScaleType(short scaleType) throws F1Exception
	{
		// Only category and time scales can be switched, and only to the other of the two.
		if (scaleType != 0 && scaleType != 2)
			ObjConst.throwF1BadArgument();
		if (!isCategoryScale() && !isTimeScale())
			ObjConst.throwF1InvalidObjectType();
		if (m_scale.getType() != scaleType)
		{
			// The old scale is kept so its settings can be passed to the new one, which
			// updateScaleType makes freshly initialized.
			CategoryScaleImpl old = (CategoryScaleImpl) m_scale;
			updateScaleType(scaleType);
			((CategoryScaleImpl) m_scale).init(old);
			invalidateAll(false);
		}
	}

	public boolean isValueScale()
	{
		return m_scale.getType() == 1;
	}

	public boolean isCategoryScale()
	{
		return m_scale.getType() == 0;
	}

	public boolean isTimeScale()
	{
		return m_scale.getType() == 2;
	}

	public ValueScaleImpl getValueScaleImpl()
	{
		return (ValueScaleImpl) m_scale;
	}

	public CategoryScaleImpl getCategoryScaleImpl()
	{
		return (CategoryScaleImpl) m_scale;
	}

	public TimeScaleImpl getTimeScaleImpl()
	{
		return (TimeScaleImpl) m_scale;
	}

	public SeriesScaleImpl getSeriesScaleImpl()
	{
		return (SeriesScaleImpl) m_scale;
	}

	/**
	 * @return the smallest data value the axis shows
	 */
	double getValueMin(boolean bLogarithmic)
	{
		return getValueLimit(true, bLogarithmic);
	}

	/**
	 * @return the largest data value the axis shows
	 */
	double getValueMax(boolean bLogarithmic)
	{
		return getValueLimit(false, bLogarithmic);
	}

	private double getValueLimit(boolean bLower, boolean bLogarithmic)
	{
		// Any group's limit replaces this start value; with no groups it is returned as it is.
		double value = Helpers.initLimit(bLower);
		// Type 1 reads the y limits of the plot groups; any other type reads the x limits.
		boolean bY = getType() == 1;
		for (int i = m_axes.getPlotGroupCount(); i-- > 0;)
		{
			PlotGroupImpl plotGroup = m_axes.getPlotGroupImpl(i);
			double d = bY ? plotGroup.getYValueLimit(bLower, true) : plotGroup.getXValueLimit(bLower, true);
			// A logarithmic scale skips limits at or below 0, which have no logarithm.
			if (bLogarithmic && d <= 0.0)
				continue;
			value = bLower ? Math.min(value, d) : Math.max(value, d);
		}
		return value;
	}

	// parts

	public Tick getMajorTick()
	{
		return m_majorTick;
	}

	public Tick getMinorTick()
	{
		return m_minorTick;
	}

	public Line getMajorGrid()
	{
		return m_majorGrid;
	}

	public Line getMinorGrid()
	{
		return m_minorGrid;
	}

	public Title getTitle()
	{
		return m_title;
	}

	public Label getLabels()
	{
		return m_labels;
	}

	public LineStyle getLineStyle()
	{
		return m_line;
	}

	public boolean isDefaultLineFormat()
	{
		return m_line.isAuto() && !m_line.isShadow();
	}

	public int getAxisLineCount()
	{
		return m_axisLines.getSize();
	}

	public Line getAxisLine(int i)
	{
		return getAxisLineImpl(i);
	}

	/**
	 * @return the extra axis line of the index, made (with those before it) when missing
	 */
	public AxisLineImpl getAxisLineImpl(int i)
	{
		// Asking for index 2 on an axis with no extra lines makes three of them.
		while (m_axisLines.getSize() <= i)
			m_axisLines.add(new AxisLineImpl(this));
		return (AxisLineImpl) m_axisLines.getObject(i);
	}

	void addLegendItems(LegendImpl legend)
	{
		for (int i = 0; i < m_axisLines.getSize(); i++)
			legend.addItem(((AxisLineImpl) m_axisLines.getObject(i)).m_legendItem);
	}

	// format

	public Format getFormat()
	{
		FormatImpl format = new FormatImpl(getChart());
		format.m_line.set(m_line);
		m_labels.getFormatFont(format);
		m_labels.getFormatTextStyle(format);
		m_labels.getFormatValueFormat(format);
		return format;
	}

	public void setFormat(Format format) throws F1Exception
	{
		FormatImpl formatImpl = (FormatImpl) format;
		formatImpl.values2Indexes();
		// An undefined line in the format leaves the axis line as it is.
		if (formatImpl.m_line.isDefined())
			formatImpl.m_line.get(m_line);
		m_labels.setFormatFont(formatImpl);
		m_labels.setFormatTextStyle(formatImpl);
		m_labels.setFormatValueFormat(formatImpl);
		invalidate(false);
	}

	// settings of the y axes

	public int getLengthRatio()
	{
		// Here the ratio is fixed: the getter gives the default and the setter throws.
		return Helpers.kDefaultAxisLengthRatio;
	}

	public void setLengthRatio(int lengthRatio) throws F1Exception
	{
		ObjConst.throwF1InvalidObjectType();
	}

	public boolean isShowAdjacent()
	{
		// Adjacent is fixed too: it is always shown and the setter ignores its argument.
		return true;
	}

	public void setShowAdjacent(boolean bShow)
	{
	}

	public boolean isVisible()
	{
		return m_bVisible;
	}

	public void setVisible(boolean bVisible)
	{
		// Only an actual change fires an invalidation.
		if (m_bVisible != bVisible)
		{
			m_bVisible = bVisible;
			invalidate(false);
		}
	}

	/**
	 * Hides the axis.
	 */
	public void delete()
	{
		setVisible(false);
	}

	// fonts and formats

	void addFont(SortedArray fonts)
	{
		m_labels.addFont(fonts);
		m_title.addFont(fonts);
	}

	void autoScaleFont()
	{
		m_labels.autoScaleFont();
		m_title.autoScaleFont();
	}

	void font2Default()
	{
		m_labels.font2Default();
		m_title.font2Default();
	}

	void setFontsAsUsed()
	{
		m_labels.setFontsAsUsed();
		m_title.setFontsAsUsed();
	}

	void setValueFormatsAsUsed()
	{
		m_labels.setValueFormatsAsUsed();
	}

	void updateData()
	{
		m_scale.updateData();
	}
}
