package com.f1j.ss;

import com.f1j.chart.ChartModel;
import com.f1j.util.F1Exception;
import com.f1j.util.InvalidStateException;

/**
 * A chart form control as a shape of the sheet's drawing: its chart model, the range its data
 * are linked to, the formulas of its series and its titles. Each method takes the book's lock
 * for its call (getLock and releaseLock hold it across several).
 */
public interface FcChart extends com.f1j.drawing.Shape
{
	public void addSeries() throws DataConflictException, InvalidStateException;
	public String getAxisTitle(short axis, int index) throws InvalidArgumentException;
	public String getAxisTitleLocal(short axis, int index) throws InvalidArgumentException;
	public String getCategoryFormula() throws DataConflictException, InvalidStateException;
	public String getCategoryFormulaLocal() throws DataConflictException, InvalidStateException;
	public ChartModel getChartModel();
	public short getChartType();
	public String getLinkRange();
	public String getLinkRangeLocal();
	public String getSeriesName(int series) throws DataConflictException, InvalidArgumentException;
	public String getSeriesNameLocal(int series) throws DataConflictException, InvalidArgumentException;
	public String getTitle();
	public String getTitleLocal();
	public String getSeriesXValueFormula(int series) throws DataConflictException, InvalidArgumentException, InvalidStateException;
	public String getSeriesXValueFormulaLocal(int series) throws DataConflictException, InvalidArgumentException, InvalidStateException;
	public String getSeriesYValueFormula(int series) throws DataConflictException, InvalidArgumentException;
	public String getSeriesYValueFormulaLocal(int series) throws DataConflictException, InvalidArgumentException;
	public String getSeriesSizeValueFormula(int series) throws DataConflictException, InvalidArgumentException, InvalidStateException;
	public String getSeriesSizeValueFormulaLocal(int series) throws DataConflictException, InvalidArgumentException, InvalidStateException;
	public boolean isSeriesInRows();
	public void removeSeries(int series) throws DataConflictException, InvalidArgumentException, InvalidStateException;
	public void setAxisTitle(short axis, int index, String title) throws InvalidArgumentException, InvalidStateException;
	public void setAxisTitleLocal(short axis, int index, String title) throws InvalidArgumentException;
	public void setCategoryFormula(String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException;
	public void setCategoryFormulaLocal(String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException;
	public void setChartType(short chartType) throws com.f1j.util.InvalidArgumentException, F1Exception;
	public void setLinkRange(String range, boolean seriesInRows) throws DataConflictException, InvalidArgumentException;
	public void setLinkRangeLocal(String range, boolean seriesInRows) throws DataConflictException, InvalidArgumentException;
	public void setSeriesName(int series, String name) throws DataConflictException, InvalidArgumentException;
	public void setSeriesNameLocal(int series, String name) throws DataConflictException, InvalidArgumentException;
	public void setTitle(String title) throws InvalidArgumentException;
	public void setTitleLocal(String title) throws InvalidArgumentException;
	public void setSeriesXValueFormula(int series, String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException;
	public void setSeriesXValueFormulaLocal(int series, String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException;
	public void setSeriesYValueFormula(int series, String formula) throws DataConflictException, InvalidArgumentException;
	public void setSeriesYValueFormulaLocal(int series, String formula) throws DataConflictException, InvalidArgumentException;
	public void setSeriesSizeValueFormula(int series, String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException;
	public void setSeriesSizeValueFormulaLocal(int series, String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException;
	public Sheet getSheet();
	public void copy(FcChart chart) throws F1Exception;

	public void getLock();

	public void releaseLock();
}
