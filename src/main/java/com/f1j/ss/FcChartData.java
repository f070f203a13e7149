package com.f1j.ss;

import com.f1j.chart.ChartImpl;
import com.f1j.chart.DataSource;
import com.f1j.chart.DataSourceAdapter;
import com.f1j.chart.PlotImpl;
import com.f1j.util.Array;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.InvalidStateException;
import com.f1j.util.Value;

/**
 * The data of a chart form control on a sheet: range data (type 0, series linked to cells through
 * formulas) or pivot data (type 1). The base holds what both share: the chart it belongs to, the
 * validation flag, the lock and the way to the chart, the sheet, the book and its calc engine.
 * What a subclass does not take from elsewhere is held by the data source adapter underneath.
 */
public abstract class FcChartData extends DataSourceAdapter
{
	public FcChartImpl m_fcChart;
	/**
	 * Set by invalidate and by copies; validateData then builds the data again.
	 */
	boolean m_bNeedsValidated;
	private transient CharBuffer m_buffer;

	FcChartData(FcChartImpl fcChart)
	{
		super(fcChart);
		m_fcChart = fcChart;
		m_bNeedsValidated = true;
	}

	protected FcChartData(FcChartData src, CopyInfo info)
	{
		super(src, info);
	}

	/**
	 * The chart is mapped through the copy info, so a copy belongs to the copy of the chart.
	 */
	public void sharedCopy(Const src, CopyInfo info)
	{
		super.sharedCopy(src, info);
		FcChartData data = (FcChartData) src;
		m_fcChart = (FcChartImpl) Helpers.getDstCopy(data.m_fcChart, info);
		m_bNeedsValidated = true;
	}

	/**
	 * 0 for range data, 1 for pivot data (see FcChartImpl.createDataSource).
	 */
	public abstract short getType();

	DataSource getDataSource()
	{
		return this;
	}

	// ------------------------------------------------------------------
	// access to the chart, the sheet and the book

	final void getLock()
	{
		book().getLock();
	}

	final void releaseLock()
	{
		book().releaseLock();
	}

	final ChartImpl chart()
	{
		return m_fcChart.m_chart;
	}

	final PlotImpl plot()
	{
		return chart().m_plot;
	}

	final SheetImpl sheet()
	{
		return m_fcChart.m_sheet;
	}

	final BookImpl book()
	{
		return sheet().m_book;
	}

	final CalcEngine calcEngine()
	{
		return book().getCalcEngine();
	}

	final Group getGroup()
	{
		return book().getGroup();
	}

	final boolean isXValueScale()
	{
		return m_fcChart.isXValueScale();
	}

	final boolean usesSizeValues()
	{
		return m_fcChart.usesSizeValues();
	}

	/**
	 * The value the chart shows for point i where the data give none.
	 */
	final Value getDefaultValue(int i)
	{
		return chart().getDefaultValue(i);
	}

	/**
	 * A scratch buffer, cleared on every call; a caller must not hold it across another call.
	 */
	final CharBuffer getGlobalBuffer()
	{
		if (m_buffer == null)
			m_buffer = new CharBuffer();
		m_buffer.clear();
		return m_buffer;
	}

	/**
	 * Marks the data to be built again and tells the chart that its data changed.
	 */
	void invalidate()
	{
		m_bNeedsValidated = true;
		chart().invalidateData();
	}

	void recalc()
	{
		invalidate();
	}

	// ------------------------------------------------------------------
	// the data source

	/**
	 * The category labels, a level an array of values. The base takes them from the labels set
	 * on the category axis.
	 */
	public void getAxisScaleCategoryValues(Array array)
	{
		super.getAxisScaleValues((short) 0, 0, array);
	}

	/**
	 * The category axis shows the category values; a value axis computes its own labels, so it
	 * gets the labels set on it, if any.
	 */
	public Array getAxisScaleValues(short iAxisGroup, int iAxis, Array values)
	{
		if (iAxisGroup == 0 && !isXValueScale())
		{
			values.clear();
			getAxisScaleCategoryValues(values);
			return values;
		}
		return super.getAxisScaleValues(iAxisGroup, iAxis, values);
	}

	/**
	 * Range data take their values from the cells; only other data may be set from outside.
	 */
	public boolean isDataSettable()
	{
		return getType() != 0;
	}

	// ------------------------------------------------------------------
	// titles; range data keep them as formulas or text, the base as values

	private String valueToText(Value value)
	{
		if (value == null || value.isEmpty())
			return null;
		CharBuffer buffer = getGlobalBuffer();
		value.getText(buffer, getGroup());
		return buffer.toString();
	}

	private Value textToValue(String text)
	{
		if (text == null)
			return null;
		Value value = new Value();
		value.setText(text);
		return value;
	}

	public String getTitle()
	{
		return valueToText(getTitleValue());
	}

	public String getTitleLocal()
	{
		return getTitle();
	}

	public void setTitle(String title) throws InvalidArgumentException
	{
		setTitleValue(textToValue(title));
		invalidate();
	}

	public void setTitleLocal(String title) throws InvalidArgumentException
	{
		setTitle(title);
	}

	public String getAxisTitle(short axis, int index) throws InvalidArgumentException
	{
		return valueToText(getAxisTitleValue(axis, index));
	}

	public String getAxisTitleLocal(short axis, int index) throws InvalidArgumentException
	{
		return getAxisTitle(axis, index);
	}

	public void setAxisTitle(short axis, int index, String title) throws InvalidArgumentException, InvalidStateException
	{
		setAxisTitleValue(axis, index, textToValue(title));
		invalidate();
	}

	public void setAxisTitleLocal(short axis, int index, String title) throws InvalidArgumentException
	{
		setAxisTitleValue(axis, index, textToValue(title));
		invalidate();
	}

	// ------------------------------------------------------------------
	// formulas; the base has none

	CalcFormula getFormula(int index)
	{
		return null;
	}

	CalcFormulaContainer getFormulaContainer(int index)
	{
		return null;
	}

	int getFormulaCount()
	{
		return 0;
	}

	/**
	 * Links the data to the cells of the selection; data that are not linked to cells ignore it.
	 */
	void parseSelection(Selection selection)
	{
	}

	public void setDefaults() throws F1Exception
	{
	}
}
