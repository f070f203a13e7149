/*
 * Holds the spreadsheet-range data behind a chart: a link range, a main title, x, z and per-axis y
 * titles, and a list of series. Each series has four formula slots: 0 for the name, 1 for y
 * values, 2 for x or category values and 3 for size values. Public getters and setters take the
 * chart lock, release it in a finally block, check the series index and chart kind, change one
 * CalcData and call invalidate. validateData later re-evaluates the formulas while
 * m_bNeedsValidated is set. parseRegion and parseRange turn a selected block of cells into series,
 * taking off header rows and columns. getLinkRangeAsFormula goes the other way and rebuilds one
 * rectangle from the series.
 */
package com.f1j.ss;

import com.f1j.chart.AxisImpl;
import com.f1j.chart.DataSource;
import com.f1j.data.DataRange;
import com.f1j.paint.MFTextStyle;
import com.f1j.ss.report.ReportRangeImpl;
import com.f1j.util.Array;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.InvalidStateException;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;
import com.f1j.util.ObjConst;
import com.f1j.util.StringParser;
import com.f1j.util.Value;

/**
 * The CalcData and SeriesData inner classes are non-static, so each one is bound to this chart
 * data and uses its sheet, calc engine and default values.
 */
public class FcChartRangeData extends FcChartData
{

    /**
     * When this holds a formula, the link range is kept, and validateData re-parses the series
     * whenever the region it evaluates to moves. With no formula, the link range is rebuilt from
     * the series on request.
     */
    CalcData m_linkRange;
    /**
     * Title of the whole chart, held as a formula or as plain text.
     */
    CalcData m_mainTitle;
    /**
     * There is only one x-axis title, so checkAxisTitle hands it out only for index 0.
     */
    CalcData m_xAxisTitle;
    CalcData m_zAxisTitle;
    /**
     * One CalcData per y axis, with the list index matching the plot's y-axis index. getYAxisTitle
     * makes the list longer when an index past its end is asked for.
     */
    Array m_yAxisTitles;
    /**
     * True when each series runs along a row of cells. parseRange and setLinkRangeAsFormula set
     * it, and getLinkRangeAsFormula writes back the orientation it finds.
     */
    boolean m_bSeriesInRows;
    /**
     * Non-null once createReportData has run. From then on getDataSource returns this object
     * instead of the inherited source.
     */
    FcChartReportData m_reportData;
    /**
     * SeriesData entries in series order. deleteBiffNullSeries and setSeriesData deal with null
     * holes in this list.
     */
    private Array m_series;
    /**
     * Test codes for compare: the same number of data points, one row above in the same column, or
     * one column to the left in the same row.
     */
    static final short eCompareSize = 0;
    static final short eCompareTop = 1;
    static final short eCompareLeft = 2;
    /**
     * Class objects shared by all instances. They are loaded through classForName the first time
     * an Array of that element type is built.
     */
    static Class calcDataClass;
    static Class seriesDataClass;
    static Class valueClass;

    /**
     * Starts with empty titles, no y titles, no series and no link-range formula.
     */
    FcChartRangeData(FcChartImpl fcchartimpl)
    {
        super(fcchartimpl);
        m_linkRange = new CalcData();
        m_mainTitle = new CalcData();
        m_xAxisTitle = new CalcData();
        m_zAxisTitle = new CalcData();
        // The conditional loads the class only once and keeps it in the static cache for later
        // constructions.
        m_yAxisTitles = new Array(calcDataClass != null ? calcDataClass : (calcDataClass = classForName("com.f1j.ss.FcChartRangeData$CalcData")));
        m_series = new Array(seriesDataClass != null ? seriesDataClass : (seriesDataClass = classForName("com.f1j.ss.FcChartRangeData$SeriesData")));
    }

    /**
     * Leaves every field unset. The copy machinery then calls sharedCopy to fill them from the
     * source.
     */
    protected FcChartRangeData(FcChartRangeData fcchartrangedata, CopyInfo copyinfo)
    {
        super(fcchartrangedata, copyinfo);
    }

    public Mutable sharedNewInstance(CopyInfo copyinfo)
    {
        return new FcChartRangeData(this, copyinfo);
    }

    /**
     * Clones every formula holder through copyinfo, so the copy gets its own CalcData objects. It
     * then marks the copy as needing validation, so cloned values are evaluated again before they
     * are used.
     */
    public void sharedCopy(Const src, CopyInfo copyinfo)
    {
        super.sharedCopy(src, copyinfo);
        FcChartRangeData fcchartrangedata = (FcChartRangeData)src;
        m_linkRange = Helpers.clone(fcchartrangedata.m_linkRange, copyinfo);
        m_mainTitle = Helpers.clone(fcchartrangedata.m_mainTitle, copyinfo);
        m_xAxisTitle = Helpers.clone(fcchartrangedata.m_xAxisTitle, copyinfo);
        m_zAxisTitle = Helpers.clone(fcchartrangedata.m_zAxisTitle, copyinfo);
        m_yAxisTitles = Helpers.clone(fcchartrangedata.m_yAxisTitles, copyinfo);
        m_series = Helpers.clone(fcchartrangedata.m_series, copyinfo);
        m_reportData = Helpers.clone(fcchartrangedata.m_reportData, copyinfo);
        m_bSeriesInRows = fcchartrangedata.m_bSeriesInRows;
        m_bNeedsValidated = true;
    }

    /**
     * Appends one empty series with all four slots blank. It refuses once 255 series exist. The
     * check runs before the lock is taken.
     */
    public void addSeries()
        throws InvalidStateException
    {
        if(getSeriesCount() >= 255)
            throw new InvalidStateException();
        getLock();
        try
        {
            m_series.add(createSeriesData());
            // Trims the array's spare capacity after growing it.
            m_series.shrink();
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Returns the title's formula in non-local syntax, or the title's text when it has no formula.
     * An axis and index that checkAxisTitle rejects throw InvalidArgumentException.
     */
    public String getAxisTitle(short axis, int index)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            return checkAxisTitle(axis, index).getValueAsFormulaOrText(false);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Same as getAxisTitle, but formulas come back in the local syntax of the workbook.
     */
    public String getAxisTitleLocal(short axis, int index)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            return checkAxisTitle(axis, index).getValueAsFormulaOrText(true);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Category labels are kept in slot 2 of the first series, the same slot x values use. So this
     * throws InvalidStateException while the chart uses an x-value scale. It returns null when no
     * category formula is set.
     */
    public String getCategoryFormula()
        throws InvalidStateException
    {
        getLock();
        try
        {
            checkUsesCategories();
            return getCategoryCalcData().getValueAsFormula(false);
        }
        finally
        {
            releaseLock();
        }
    }

    public String getCategoryFormulaLocal()
        throws InvalidStateException
    {
        getLock();
        try
        {
            checkUsesCategories();
            return getCategoryCalcData().getValueAsFormula(true);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Returns the name formula if there is one. Otherwise it returns the name text, or null when
     * that text equals the default name for this series index, so generated names read as unset.
     */
    public String getSeriesName(int series)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            return checkSeriesData(series).getNameAsFormulaOrText(series, false);
        }
        finally
        {
            releaseLock();
        }
    }

    public String getSeriesNameLocal(int series)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            return checkSeriesData(series).getNameAsFormulaOrText(series, true);
        }
        finally
        {
            releaseLock();
        }
    }

    public String getTitle()
    {
        getLock();
        try
        {
            return m_mainTitle.getValueAsFormulaOrText(false);
        }
        finally
        {
            releaseLock();
        }
    }

    public String getTitleLocal()
    {
        getLock();
        try
        {
            return m_mainTitle.getValueAsFormulaOrText(true);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Slot 2 holds x values only on an x-value scale. Otherwise it holds categories, and this
     * throws InvalidStateException.
     */
    public String getSeriesXValueFormula(int series)
        throws InvalidArgumentException, InvalidStateException
    {
        getLock();
        try
        {
            checkUsesXValues();
            return checkSeriesData(series).getCalcData((short)2).getValueAsFormula(false);
        }
        finally
        {
            releaseLock();
        }
    }

    public String getSeriesXValueFormulaLocal(int series)
        throws InvalidArgumentException, InvalidStateException
    {
        getLock();
        try
        {
            checkUsesXValues();
            return checkSeriesData(series).getCalcData((short)2).getValueAsFormula(true);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Y values sit in slot 1 and are available for every chart kind, so only the series index is
     * checked.
     */
    public String getSeriesYValueFormula(int series)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            return checkSeriesData(series).getCalcData((short)1).getValueAsFormula(false);
        }
        finally
        {
            releaseLock();
        }
    }

    public String getSeriesYValueFormulaLocal(int series)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            return checkSeriesData(series).getCalcData((short)1).getValueAsFormula(true);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Size values sit in slot 3 and can be read only when usesSizeValues reports the chart kind
     * needs them.
     */
    public String getSeriesSizeValueFormula(int series)
        throws InvalidArgumentException, InvalidStateException
    {
        getLock();
        try
        {
            checkUsesSizeValues();
            return checkSeriesData(series).getCalcData((short)3).getValueAsFormula(false);
        }
        finally
        {
            releaseLock();
        }
    }

    public String getSeriesSizeValueFormulaLocal(int series)
        throws InvalidArgumentException, InvalidStateException
    {
        getLock();
        try
        {
            checkUsesSizeValues();
            return checkSeriesData(series).getCalcData((short)3).getValueAsFormula(true);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Type code 0 identifies range-based chart data. The other chart-data kinds are told apart by
     * their own codes.
     */
    public short getType()
    {
        return 0;
    }

    /**
     * True exactly when a link-range formula is kept. setLinkRange stores none, and only the
     * persist flag of setLinkRangeEntry can make this true.
     */
    public boolean isPersistLinkRange()
    {
        getLock();
        try
        {
            return isLinkRangeFormula();
        }
        finally
        {
            releaseLock();
        }
    }

    public boolean isSeriesInRows()
    {
        getLock();
        try
        {
            return m_bSeriesInRows;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The index is checked before the count, so an out-of-range index throws
     * InvalidArgumentException even when only one series remains.
     */
    public void removeSeries(int series)
        throws InvalidArgumentException, InvalidStateException
    {
        getLock();
        try
        {
            checkValidSeries(series);
            // The last remaining series cannot be removed.
            if(getSeriesCount() <= 1)
                throw new InvalidStateException();
            deleteSeries(series);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Orientation is fixed before the new value is stored. On a vertical axis whose title is still
     * hidden, the title's text style is switched from automatic to a fixed orientation, so a newly
     * added title reads along the axis.
     */
    public void setAxisTitle(short axis, int index, String title)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            CalcData calcdata = checkAxisTitle(axis, index);
            checkAxisTitleOrientation(axis, index);
            calcdata.setValueAsFormulaOrText(title, false);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    public void setAxisTitleLocal(short axis, int index, String title)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            CalcData calcdata = checkAxisTitle(axis, index);
            checkAxisTitleOrientation(axis, index);
            calcdata.setValueAsFormulaOrText(title, true);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The formula may be a multi-area region or have several levels, and text that does not parse
     * clears the formula. shareCategoryFormula then gives every other series the first series'
     * formula, so all series share one category range.
     */
    public void setCategoryFormula(String formula)
        throws InvalidArgumentException, InvalidStateException
    {
        getLock();
        try
        {
            checkUsesCategories();
            getCategoryCalcData().setValueAsFormula(formula, false, true, true, true);
            shareCategoryFormula();
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    public void setCategoryFormulaLocal(String formula)
        throws InvalidArgumentException, InvalidStateException
    {
        getLock();
        try
        {
            checkUsesCategories();
            getCategoryCalcData().setValueAsFormula(formula, true, true, true, true);
            shareCategoryFormula();
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The formula is used only to build series and is not kept. isPersistLinkRange is false
     * afterwards, and the link range is later rebuilt from the series. Text that is not a usable
     * formula is tried as a data-range name.
     */
    public void setLinkRange(String range, boolean seriesInRows)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            setLinkRangeAsFormula(range, seriesInRows, false, false);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    public void setLinkRangeLocal(String range, boolean seriesInRows)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            setLinkRangeAsFormula(range, seriesInRows, true, false);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * A name that parses as a usable formula is stored as one. Any other text, including a bad
     * formula, is stored as literal text.
     */
    public void setSeriesName(int series, String name)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            checkSeriesData(series).getCalcData((short)0).setValueAsFormulaOrText(name, false);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    public void setSeriesNameLocal(int series, String name)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            checkSeriesData(series).getCalcData((short)0).setValueAsFormulaOrText(name, true);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    public void setTitle(String title)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            m_mainTitle.setValueAsFormulaOrText(title, false);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    public void setTitleLocal(String title)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            m_mainTitle.setValueAsFormulaOrText(title, true);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Allows regions and text with no formula, but rejects values with more than one level, unlike
     * categories.
     */
    public void setSeriesXValueFormula(int series, String formula)
        throws InvalidArgumentException, InvalidStateException
    {
        getLock();
        try
        {
            checkUsesXValues();
            checkSeriesData(series).getCalcData((short)2).setValueAsFormula(formula, false, true, false, true);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    public void setSeriesXValueFormulaLocal(int series, String formula)
        throws InvalidArgumentException, InvalidStateException
    {
        getLock();
        try
        {
            checkUsesXValues();
            checkSeriesData(series).getCalcData((short)2).setValueAsFormula(formula, true, true, false, true);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Unlike x and size values, y values need a formula that parses: allowNoFormula is false, so
     * text that does not parse throws eBadFormula.
     */
    public void setSeriesYValueFormula(int series, String formula)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            checkSeriesData(series).getCalcData((short)1).setValueAsFormula(formula, false, true, false, false);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    public void setSeriesYValueFormulaLocal(int series, String formula)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            checkSeriesData(series).getCalcData((short)1).setValueAsFormula(formula, true, true, false, false);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    public void setSeriesSizeValueFormula(int series, String formula)
        throws InvalidArgumentException, InvalidStateException
    {
        getLock();
        try
        {
            checkUsesSizeValues();
            checkSeriesData(series).getCalcData((short)3).setValueAsFormula(formula, false, true, false, true);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    public void setSeriesSizeValueFormulaLocal(int series, String formula)
        throws InvalidArgumentException, InvalidStateException
    {
        getLock();
        try
        {
            checkUsesSizeValues();
            checkSeriesData(series).getCalcData((short)3).setValueAsFormula(formula, true, true, false, true);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Entry form is what a user types: a formula comes back with a leading "=" in local syntax,
     * and a plain title comes back as its text.
     */
    public String getAxisTitleEntry(short axis, int index)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            return checkAxisTitle(axis, index).getValueAsEntry();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Has the same scale rule as getCategoryFormula, but returns the entry form with "="
     * prepended.
     */
    public String getCategoryEntry()
        throws InvalidStateException
    {
        getLock();
        try
        {
            checkUsesCategories();
            return getCategoryCalcData().getValueAsEntry();
        }
        finally
        {
            releaseLock();
        }
    }

    public String getLinkRangeEntry()
    {
        getLock();
        try
        {
            return getLinkRangeAsEntry();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * An entry that is only the default generated name comes back as null. A formula is always
     * returned, even when it yields the default text.
     */
    public String getSeriesNameEntry(int series)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            return checkSeriesData(series).getNameAsEntry(series);
        }
        finally
        {
            releaseLock();
        }
    }

    public String getSeriesSizeValueEntry(int series)
        throws InvalidArgumentException, InvalidStateException
    {
        getLock();
        try
        {
            checkUsesSizeValues();
            return checkSeriesData(series).getCalcData((short)3).getValueAsEntry();
        }
        finally
        {
            releaseLock();
        }
    }

    public String getSeriesXValueEntry(int series)
        throws InvalidArgumentException, InvalidStateException
    {
        getLock();
        try
        {
            checkUsesXValues();
            return checkSeriesData(series).getCalcData((short)2).getValueAsEntry();
        }
        finally
        {
            releaseLock();
        }
    }

    public String getSeriesYValueEntry(int series)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            return checkSeriesData(series).getCalcData((short)1).getValueAsEntry();
        }
        finally
        {
            releaseLock();
        }
    }

    public String getTitleEntry()
    {
        getLock();
        try
        {
            return m_mainTitle.getValueAsEntry();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Uses the single-argument setValueAsEntry. Input that starts with the formula marker is
     * parsed as a formula; anything else becomes literal text.
     */
    public void setAxisTitleEntry(short axis, int index, String title)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            CalcData calcdata = checkAxisTitle(axis, index);
            checkAxisTitleOrientation(axis, index);
            calcdata.setValueAsEntry(title);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The entry always goes through formula parsing after any leading marker is clipped. Regions
     * and multi-level values are accepted, and the category formula is then shared with all
     * series.
     */
    public void setCategoryEntry(String entry)
        throws InvalidArgumentException, InvalidStateException
    {
        getLock();
        try
        {
            checkUsesCategories();
            getCategoryCalcData().setValueAsEntry(entry, true, true, true);
            shareCategoryFormula();
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Lets the chart wizard rebuild the default layout. It takes no lock here, unlike the setters.
     */
    public void setDefaults()
        throws F1Exception
    {
        chart().chartWizard(393216);
    }

    /**
     * Entry text is parsed in local syntax after any leading marker is clipped. The link-range
     * formula is kept only when persistLinkRange is true.
     */
    public void setLinkRangeEntry(String entry, boolean seriesInRows, boolean persistLinkRange)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            setLinkRangeAsEntry(entry, seriesInRows, persistLinkRange);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Text without the formula marker is stored as literal text, so a typed name never fails to
     * parse.
     */
    public void setSeriesNameEntry(int series, String name)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            checkSeriesData(series).getCalcData((short)0).setValueAsEntry(name);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Regions are allowed but multi-level values are not. Text that does not parse clears the
     * formula instead of throwing.
     */
    public void setSeriesSizeValueEntry(int series, String entry)
        throws InvalidArgumentException, InvalidStateException
    {
        getLock();
        try
        {
            checkUsesSizeValues();
            checkSeriesData(series).getCalcData((short)3).setValueAsEntry(entry, true, false, true);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    public void setSeriesXValueEntry(int series, String entry)
        throws InvalidArgumentException, InvalidStateException
    {
        getLock();
        try
        {
            checkUsesXValues();
            checkSeriesData(series).getCalcData((short)2).setValueAsEntry(entry, true, false, true);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Y entries must parse: an entry that yields no formula throws eBadFormula, so a series always
     * keeps a formula for its values.
     */
    public void setSeriesYValueEntry(int series, String entry)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            checkSeriesData(series).getCalcData((short)1).setValueAsEntry(entry, true, false, false);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    public void setTitleEntry(String title)
        throws InvalidArgumentException
    {
        getLock();
        try
        {
            m_mainTitle.setValueAsEntry(title);
            invalidate();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Fills array with one Array of Values per category level, each holding the first i display
     * points. When there are several levels, it then drops every level whose points are all null
     * or empty, scanning from the last level to the first and stopping once only one level is
     * left. For example, three levels where level 1 is all empty become two levels.
     */
    public void getAxisScaleCategoryValues(Array array)
    {
        CalcValue calcvalue = getCategoryCalcData().m_calcValue;
        int i = chart().getCategoryDisplayValueCount();
        if(calcvalue.isMultipleLevels(m_fcChart.m_bPlotVisibleValuesOnly))
        {
            calcvalue.getMultiLevelDataPoints(array, i, isCategoryLevelsInRows(), m_fcChart.m_bPlotVisibleValuesOnly);
            int l = array.getSize();
            do
            {
                int j = l--;
                if(j <= 0 || array.getSize() <= 1)
                    break;
                Array array1 = (Array)array.getObject(l);
                boolean allEmpty = true;
                // Only the first i points, the display count, are checked. A level with data only
                // beyond that count still counts as empty.
                int i1 = i;
                do
                {
                    int k = i1--;
                    if(k <= 0)
                        break;
                    Value value = (Value)array1.getObject(i1);
                    if(value != null && !value.isEmpty())
                        allEmpty = false;
                } while(true);
                if(allEmpty)
                    array.delete(l, 1);
            } while(true);
        } else
        {
            // With no category data at all, default values for each position are used instead, so
            // the axis still gets a label per point.
            boolean noCategoryData = calcvalue.isEmpty();
            ObjConst.setArrayOfArrays(array, valueClass != null ? valueClass : (valueClass = classForName("com.f1j.util.Value")), 1);
            Array array2 = (Array)array.getObject(0);
            // The single level is sized to the display count before it is filled from the last
            // index down.
            array2.setSize(i, true);
            do
            {
                int j1 = i--;
                if(j1 <= 0)
                    break;
                array2.setObject(i, noCategoryData ? getDefaultValue(i) : calcvalue.getDataPoint(i, m_fcChart.m_bPlotVisibleValuesOnly, false));
            } while(true);
        }
    }

    /**
     * Does no range check. An unknown axis code is treated as a y axis, and a y index past the
     * list grows m_yAxisTitles.
     */
    public Value getAxisTitleValue(short axis, int index)
    {
        Value value;
        switch(axis)
        {
        case 0: // '\0'
            value = m_xAxisTitle.getDataPoint(0);
            break;

        case 2: // '\002'
            value = m_zAxisTitle.getDataPoint(0);
            break;

        default:
            value = getYAxisTitle(index).getDataPoint(0);
            break;
        }
        return value;
    }

    /**
     * k counts from the y values: k=0 reads slot 1 (y), k=1 reads slot 2 (x or category), and k=2
     * reads slot 3 (size). Points from an empty or text slot fall back to default values.
     */
    public Value getDataPointValue(int i, int j, int k)
    {
        return getSeriesData(i).getDataPointValue(j, ++k);
    }

    /**
     * The number of points in a series is the y-value count, slot 1.
     */
    public int getDataPointCount(int i)
    {
        return getSeriesData(i).getDataPointCount(1);
    }

    public int getSeriesCount()
    {
        return m_series.getSize();
    }

    public Value getSeriesNameValue(int i)
    {
        return getSeriesData(i).getNameValue();
    }

    public Value getTitleValue()
    {
        return m_mainTitle.getDataPoint(0);
    }

    public boolean isDataSeriesVisible(int i)
    {
        return getSeriesData(i).isDataVisible();
    }

    /**
     * Clears the title by setting it to null. Any exception, such as an invalid axis or index, is
     * ignored.
     */
    public void deleteAxisTitle(short axis, int index)
    {
        try
        {
            setAxisTitle(axis, index, null);
        }
        catch(Exception _ex) { }
    }

    /**
     * Called from removeSeries after the range checks; it does no checks of its own. Before the
     * shift, every name that equals the default for its current index is emptied. The next recalc
     * with fillDefaults then gives it the default for its new index. For example, the
     * default-named series 2 becomes series 1 after series 0 is deleted, and takes series 1's
     * default name.
     */
    public void deleteSeries(int i)
    {
        int j = getSeriesCount();
        for(int k = 0; k < j; k++)
        {
            SeriesData seriesdata = getSeriesData(k);
            if(seriesdata.isDefaultName(k))
                seriesdata.getCalcValue((short)0).setEmpty();
        }

        m_series.delete(i, 1);
        m_series.shrink();
        // Tells the plot to drop its per-series state for the removed index, so the plot's series
        // stay matched to this list.
        plot().removeSeriesFromID(i);
        invalidate();
    }

    public void deleteTitle()
    {
        try
        {
            setTitle(null);
        }
        catch(Exception _ex) { }
    }

    /**
     * Does nothing until m_bNeedsValidated is set again. With a kept link range, the region is
     * read before and after the range is recalculated. When the region changed, the series are
     * rebuilt from the new region. If that finds no areas, every series is dropped.
     */
    public void validateData()
    {
        if(!m_bNeedsValidated)
            return;
        Region region;
        if(isLinkRangeFormula())
        {
            region = new Region();
            Region region1 = new Region();
            m_linkRange.m_calcValue.getRegion(region);
            m_linkRange.recalc();
            m_linkRange.m_calcValue.getRegion(region1);
            if(!region.equals(region1) && !parseRegion(region1.m_sheet, region1, false))
                m_series.setSize(0, false);
        }
        // Runs with fillDefaults set, so empty names receive generated defaults and x/category
        // slots are checked again for text values.
        recalcFormulas(true);
        m_bNeedsValidated = false;
    }

    /**
     * Case 0 with index 0 gives the x title and case 2 with index 0 gives the z title. Any other
     * index falls through to the y-axis test, so an x or z request with a valid y index returns that
     * y title. Everything out of range throws.
     */
    CalcData checkAxisTitle(short axis, int index)
        throws InvalidArgumentException
    {
        switch(axis)
        {
        case 0: // '\0'
            if(index == 0)
                return m_xAxisTitle;
            // falls through

        case 2: // '\002'
            if(index == 0)
                return m_zAxisTitle;
            // falls through

        case 1: // '\001'
            if(index >= 0 && index < plot().getYAxisCount())
                return getYAxisTitle(index);
            break;
        }
        throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
    }

    /**
     * Called by the axis-title setters before the value changes, while isVisible still shows
     * whether the title was shown before.
     */
    void checkAxisTitleOrientation(short axis, int index)
    {
        AxisImpl axisimpl = plot().getAxisImpl(axis, index);
        if(axisimpl.isVertical() && !axisimpl.m_title.isVisible())
        {
            MFTextStyle mftextstyle = axisimpl.m_title.m_textStyle;
            mftextstyle.setOrientationAuto(false);
            mftextstyle.setOrientationType(2);
        }
    }

    /**
     * The index check happens here, so callers chain slot access without guarding the index
     * themselves.
     */
    SeriesData checkSeriesData(int i)
        throws InvalidArgumentException
    {
        checkValidSeries(i);
        return getSeriesData(i);
    }

    /**
     * Categories and x values share slot 2, so only one of them is usable at a time, chosen by
     * isXValueScale.
     */
    void checkUsesCategories()
        throws InvalidStateException
    {
        if(isXValueScale())
            throw new InvalidStateException();
        else
            return;
    }

    void checkUsesSizeValues()
        throws InvalidStateException
    {
        if(!usesSizeValues())
            throw new InvalidStateException();
        else
            return;
    }

    void checkUsesXValues()
        throws InvalidStateException
    {
        if(!isXValueScale())
            throw new InvalidStateException();
        else
            return;
    }

    /**
     * Valid indexes run from 0 to getSeriesCount() - 1. An empty series list rejects every index.
     */
    void checkValidSeries(int i)
        throws InvalidArgumentException
    {
        if(i < 0 || i >= getSeriesCount())
            throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
    }

    /**
     * A selection inside a report range is handed to report data, which is created on first use.
     * Any other selection is split into series on the chart's sheet, with orientation decided by
     * the shape of the cells.
     */
    void parseSelection(Selection selection)
    {
        ReportRangeImpl reportrangeimpl = checkForReportRange(selection);
        if(reportrangeimpl != null)
        {
            createReportData();
            m_reportData.setReportRange(reportrangeimpl);
            m_reportData.parseReportRange(selection);
        } else
        {
            parseRegion(sheet(), selection, true);
        }
        invalidate();
    }

    /**
     * Only in report design mode. Returns the first report range in the sheet's collection that
     * contains the whole region, or null.
     */
    ReportRangeImpl checkForReportRange(AbstractRegion abstractregion)
    {
        if(book().isReportModeDesign())
        {
            SheetImpl sheetimpl = sheet();
            int i = sheetimpl.m_reportRangeCollection.getSize();
            for(int j = 0; j < i; j++)
            {
                DataRange datarange = sheetimpl.m_reportRangeCollection.getDataRange(j);
                if(datarange.isReportRange() && datarange.getRange().contains(abstractregion))
                    return (ReportRangeImpl)datarange;
            }

            return null;
        } else
        {
            return null;
        }
    }

    /**
     * Creates the report data once. Later calls return the existing object, so the report range
     * set through it is kept.
     */
    FcChartReportData createReportData()
    {
        if(!isReportData())
            m_reportData = new FcChartReportData(this);
        return m_reportData;
    }

    DataSource getDataSource()
    {
        return isReportData() ? m_reportData : super.getDataSource();
    }

    final boolean isReportData()
    {
        return m_reportData != null;
    }

    boolean isReportDataWithReportRange()
    {
        return isReportData() && m_reportData.hasReportRange();
    }

    /**
     * Formats the area's corners into the buffer from getGlobalBuffer. translating is passed
     * through to Helpers.formatArea.
     */
    CharBuffer formatRange(SheetImpl sheetimpl, TArea tarea, boolean translating)
    {
        CharBuffer charbuffer = getGlobalBuffer();
        Helpers.formatArea(sheetimpl, tarea.getRow1(), tarea.getCol1(), tarea.getRow2(), tarea.getCol2(), true, true, true, true, translating, charbuffer);
        return charbuffer;
    }

    CalcFormula range2Formula(SheetImpl sheetimpl, TArea tarea)
    {
        return calcEngine().areaToFormula(sheetimpl, sheetimpl.m_book, tarea);
    }

    /**
     * Any Throwable raised while converting, including errors, is turned into a null result.
     */
    CalcFormula region2Formula(SheetImpl sheetimpl, Region region)
    {
        CalcFormula calcformula;
        try
        {
            calcformula = calcEngine().regionToFormula(sheetimpl, sheetimpl.m_book, region);
        }
        catch(Throwable _ex)
        {
            calcformula = null;
        }
        return calcformula;
    }

    /**
     * test selects the comparison. 0 means the same number of data points. 1 means the first
     * value's start is one row above the second's in the same column. 2 means it is one column to
     * the left in the same row. The two values must also be on the same sheet.
     */
    boolean compare(CalcValue calcvalue, CalcValue calcvalue1, short test)
    {
        if(calcvalue.getSheet() != calcvalue1.getSheet())
            return false;
        switch(test)
        {
        case 0: // '\0'
            return calcvalue.getDataPointCount(m_fcChart.m_bPlotVisibleValuesOnly, false) == calcvalue1.getDataPointCount(m_fcChart.m_bPlotVisibleValuesOnly, false);

        case 1: // '\001'
            // For example, a first value starting at row 4, column 2 and a second starting at row
            // 5, column 2 pass test 1.
            return calcvalue.getRow1() == calcvalue1.getRow1() - 1 && calcvalue.getCol1() == calcvalue1.getCol1();

        case 2: // '\002'
            return calcvalue.getCol1() == calcvalue1.getCol1() - 1 && calcvalue.getRow1() == calcvalue1.getRow1();
        }
        return false;
    }

    /**
     * Factory used wherever a series is made, so a subclass can supply its own series type.
     */
    SeriesData createSeriesData()
    {
        return new SeriesData();
    }

    /**
     * Removes null holes, such as those setSeriesData leaves. The index steps back after each
     * delete so the element moved into that position is checked too.
     */
    void deleteBiffNullSeries()
    {
        for(int i = 0; i < getSeriesCount(); i++)
            if(getSeriesData(i) == null)
                m_series.delete(i--, 1);

    }

    void dumpSeriesFormulas()
    {
    }

    /**
     * Local syntax uses the group's default locale information. Otherwise a fixed flag asks the
     * group for a different BasicLocaleInfo.
     */
    BasicLocaleInfo getBasicLocaleInfo(boolean local)
    {
        Group group = getGroup();
        return local ? group.getBasicLocaleInfo() : group.getBasicLocaleInfo(0x20000000);
    }

    /**
     * Needs at least one series. Category data lives only in the first series' slot 2, and
     * shareCategoryFormula copies its formula to the others.
     */
    CalcData getCategoryCalcData()
    {
        return getFirstSeriesData().getCalcData((short)2);
    }

    SeriesData getFirstSeriesData()
    {
        return getSeriesData(0);
    }

    /**
     * Lists formulas in a fixed order: link range, main title, x title, z title, y titles from
     * last to first, then series from last to first with slots 3 down to 0. Holders without a
     * formula are skipped. l counts formulas already passed, so with only main and x titles set,
     * i=1 returns the x title. getFormulaContainer and getFormulaCount keep the same order.
     */
    CalcFormula getFormula(int i)
    {
        int l = 0;
        if(isLinkRangeFormula() && l++ == i)
            return m_linkRange.m_calcFormula;
        if(m_mainTitle.isFormula() && l++ == i)
            return m_mainTitle.m_calcFormula;
        if(m_xAxisTitle.isFormula() && l++ == i)
            return m_xAxisTitle.m_calcFormula;
        if(m_zAxisTitle.isFormula() && l++ == i)
            return m_zAxisTitle.m_calcFormula;
        for(int j = m_yAxisTitles.getSize(); j-- > 0;)
        {
            CalcFormula calcformula = getYAxisTitle(j).m_calcFormula;
            if(calcformula != null && l++ == i)
                return calcformula;
        }

        for(int k = getSeriesCount(); k-- > 0;)
        {
            SeriesData seriesdata = getSeriesData(k);
            for(int i1 = seriesdata.getCalcDataCount(); i1-- > 0;)
            {
                CalcFormula calcformula = seriesdata.getCalcFormula(i1);
                if(calcformula != null && l++ == i)
                    return calcformula;
            }

        }

        return null;
    }

    /**
     * Returns the holder of the i-th formula in the same order as getFormula, so formula i and
     * container i always refer to one object.
     */
    CalcFormulaContainer getFormulaContainer(int i)
    {
        int l = 0;
        if(isLinkRangeFormula() && l++ == i)
            return m_linkRange;
        if(m_mainTitle.isFormula() && l++ == i)
            return m_mainTitle;
        if(m_xAxisTitle.isFormula() && l++ == i)
            return m_xAxisTitle;
        if(m_zAxisTitle.isFormula() && l++ == i)
            return m_zAxisTitle;
        for(int j = m_yAxisTitles.getSize(); j-- > 0;)
        {
            CalcData calcdata = getYAxisTitle(j);
            if(calcdata.isFormula() && l++ == i)
                return calcdata;
        }

        for(int k = getSeriesCount(); k-- > 0;)
        {
            SeriesData seriesdata = getSeriesData(k);
            for(int i1 = seriesdata.getCalcDataCount(); i1-- > 0;)
            {
                CalcData calcdata = seriesdata.getCalcData(i1);
                if(calcdata.isFormula() && l++ == i)
                    return calcdata;
            }

        }

        return null;
    }

    /**
     * Counts the formulas getFormula can return, so valid indexes run from 0 to this count minus
     * 1.
     */
    int getFormulaCount()
    {
        int i = 0;
        if(isLinkRangeFormula())
            i++;
        if(m_mainTitle.isFormula())
            i++;
        if(m_xAxisTitle.isFormula())
            i++;
        if(m_zAxisTitle.isFormula())
            i++;
        for(int j = m_yAxisTitles.getSize(); j-- > 0;)
            if(getYAxisTitle(j).isFormula())
                i++;

        for(int k = getSeriesCount(); k-- > 0;)
        {
            SeriesData seriesdata = getSeriesData(k);
            for(int l = seriesdata.getCalcDataCount(); l-- > 0;)
                if(seriesdata.getCalcFormula(l) != null)
                    i++;

        }

        return i;
    }

    /**
     * Adds "=" only to a non-empty formula. A null result from getLinkRangeAsFormula, meaning no
     * single rectangle fits, comes back as null.
     */
    String getLinkRangeAsEntry()
    {
        String s = getLinkRangeAsFormula(true);
        if(s != null && s.length() > 0)
        {
            CharBuffer charbuffer = new CharBuffer(s);
            charbuffer.insert('=', 0);
            s = charbuffer.toString();
        }
        return s;
    }

    /**
     * Without a kept formula, it tries to find one rectangle covering every series: y values,
     * categories above or left, names above or left. For example, y in B2:D2 and B3:D3, categories
     * B1:D1 and names A2 and A3 give B2:D2, then B1:D2, then A1:D2, then A1:D3, with series in
     * rows. Any layout that does not fit returns null.
     */
    String getLinkRangeAsFormula(boolean local)
    {
        if(isLinkRangeFormula())
            return m_linkRange.getValueAsFormula(local);
        // Brings values up to date first, because the layout checks read evaluated ranges, not
        // formula text.
        validateData();
        TArea tarea = new TArea();
        SeriesData seriesdata1 = null;
        SheetImpl sheetimpl = sheet();
        boolean seriesInRows = m_bSeriesInRows;
        int i = getSeriesCount();
        for(int j = 0; j < i; j++)
        {
            SeriesData seriesdata = getSeriesData(j);
            // On an x-value scale the rectangle has no place for per-series x or size ranges, so
            // any such formula rules out a single link range.
            if(isXValueScale() && (seriesdata.getCalcFormula((short)2) != null || seriesdata.getCalcFormula((short)3) != null))
                return null;
            CalcValue calcvalue = seriesdata.getCalcValue((short)1);
            if(!calcvalue.isCell() && !calcvalue.isArea())
                return null;
            if(j == 0)
            {
                calcvalue.getArea(tarea);
                sheetimpl = calcvalue.getSheet();
                // The first guess at orientation comes from the shape of the first series. A
                // single cell, or an area no taller than it is wide, counts as a row.
                seriesInRows = calcvalue.isCell() || calcvalue.getRowCount() <= calcvalue.getColCount();
                if(!isXValueScale() && seriesdata.getCalcFormula((short)2) != null)
                {
                    CalcValue calcvalue1 = seriesdata.getCalcValue((short)2);
                    if(!calcvalue1.isCell() && !calcvalue1.isArea())
                        return null;
                    if(!compare(calcvalue1, calcvalue, (short)0))
                        return null;
                    if(compare(calcvalue1, calcvalue, (short)1))
                    {
                        tarea.setRow1(tarea.getRow1() - 1);
                        seriesInRows = true;
                    } else
                    if(compare(calcvalue1, calcvalue, (short)2))
                    {
                        tarea.setCol1(tarea.getCol1() - 1);
                        seriesInRows = false;
                    } else
                    {
                        return null;
                    }
                }
            } else
            {
                // A later series must have as many points as the one before it and start directly
                // below it (rows) or directly right of it (columns). The rectangle then grows by
                // one row or column.
                if(!compare(seriesdata1.getCalcValue((short)1), calcvalue, (short)0))
                    return null;
                if(compare(seriesdata1.getCalcValue((short)1), calcvalue, (short)1))
                {
                    tarea.setRow2(tarea.getRow2() + 1);
                    seriesInRows = true;
                } else
                if(compare(seriesdata1.getCalcValue((short)1), calcvalue, (short)2))
                {
                    tarea.setCol2(tarea.getCol2() + 1);
                    seriesInRows = false;
                } else
                {
                    return null;
                }
            }
            // A name cell directly above the y values means series run down columns; directly left
            // means they run along rows. Only the first series widens the rectangle's start,
            // because later names fall inside that line.
            if(seriesdata.getCalcFormula((short)0) != null)
            {
                CalcValue calcvalue2 = seriesdata.getCalcValue((short)0);
                if(!calcvalue2.isCell())
                    return null;
                if(compare(calcvalue2, calcvalue, (short)1))
                {
                    if(j == 0)
                        tarea.setRow1(tarea.getRow1() - 1);
                    seriesInRows = false;
                } else
                if(compare(calcvalue2, calcvalue, (short)2))
                {
                    if(j == 0)
                        tarea.setCol1(tarea.getCol1() - 1);
                    seriesInRows = true;
                } else
                {
                    return null;
                }
            } else
            if(!seriesdata.isDefaultName(j))
                return null;
            seriesdata1 = seriesdata;
        }

        // Reading the link range also writes the orientation it found back into m_bSeriesInRows.
        m_bSeriesInRows = seriesInRows;
        return unparse(range2Formula(sheetimpl, tarea), local).toString();
    }

    Array getSeriesDataArray()
    {
        return m_series;
    }

    /**
     * Does no index check: callers either loop below getSeriesCount or go through checkSeriesData.
     */
    SeriesData getSeriesData(int i)
    {
        return (SeriesData)m_series.getObject(i);
    }

    /**
     * Grows the list on demand: asking for index 2 when one title exists sets the size to 3 and
     * adds new empty CalcData at 1 and 2.
     */
    CalcData getYAxisTitle(int i)
    {
        if(i >= m_yAxisTitles.getSize())
            setYAxisTitleCount(i + 1);
        return (CalcData)m_yAxisTitles.getObject(i);
    }

    /**
     * Each y area votes by shape: wider than tall counts toward rows, taller than wide toward
     * columns, and squares do not vote. Multi-area regions vote once per area. Ties, including no
     * votes, return true.
     */
    boolean isCategoryLevelsInRows()
    {
        int i = 0;
        int j = 0;
        for(int k = getSeriesCount(); k-- > 0;)
        {
            CalcValue calcvalue = getSeriesData(k).getCalcValue((short)1);
            if(calcvalue.isArea())
            {
                int rows = calcvalue.getRowCount();
                int cols = calcvalue.getColCount();
                if(cols > rows)
                    i++;
                else
                if(rows > cols)
                    j++;
            } else
            if(calcvalue.isRegion())
            {
                Region region = calcvalue.getRegion();
                for(int i1 = region.getAreaCount(); i1-- > 0;)
                {
                    TArea tarea = region.getArea(i1);
                    int rows = tarea.getNrRows();
                    int cols = tarea.getNrCols();
                    if(cols > rows)
                        i++;
                    else
                    if(rows > cols)
                        j++;
                }

            }
        }

        return i >= j;
    }

    /**
     * A null cell is not a label. A number counts as a label only when its format type is 3 or 4.
     * Every other non-null cell counts as one, including a non-null empty cell.
     */
    boolean isLabel(Cell cell)
    {
        if(cell == null)
            return false;
        if(cell.isNumber())
        {
            short type = cell.getValueFormat().getType();
            if(type != 3 && type != 4)
                return false;
        }
        return true;
    }

    boolean isLinkRangeFormula()
    {
        return m_linkRange.isFormula();
    }

    /**
     * An area wider or taller than the chart's data-point limit counts as labels without reading
     * its cells. Otherwise every cell must pass isLabel, and the first one that fails ends the
     * scan.
     */
    boolean isRangeOfLabels(TArea tarea, Sheet sheet)
    {
        int i = tarea.getNrCols();
        int j = tarea.getNrRows();
        int k = chart().getMaxDataPointCountAllowed();
        if(i > k || j > k)
            return true;
        for(int l = 0; l < i; l++)
        {
            for(int i1 = 0; i1 < j; i1++)
            {
                Cell cell = sheet.getCell(tarea.getRow1() + i1, tarea.getCol1() + l);
                if(!isLabel(cell))
                    return false;
            }

        }

        return true;
    }

    /**
     * Evaluates relative to row 0, column 0 of the chart's sheet, the same place parse uses as its
     * context.
     */
    CalcValue evaluate(CalcFormula calcformula)
    {
        return calcEngine().evaluate(calcformula, sheet(), 0, 0, false);
    }

    CalcFormula parse(String formula, boolean local)
        throws InvalidArgumentException
    {
        return calcEngine().parse(formula, book(), sheet(), 0, 0, 0x310000, null, getBasicLocaleInfo(local));
    }

    /**
     * Returns false, leaving the series untouched, when the region has no areas. Otherwise the old
     * series are dropped, each area is parsed in turn, and formulas are recalculated without
     * defaults so cell values are ready for the label test below.
     */
    boolean parseRegion(SheetImpl sheetimpl, AbstractRegion abstractregion, boolean orientFromShape)
    {
        boolean parsed = false;
        int i = abstractregion.getAreaCount();
        if(i > 0)
        {
            book().checkRecalc();
            m_series.setSize(0, false);
            for(int j = 0; j < i; j++)
                parseRange(sheetimpl, abstractregion.getAreaConst(j), j == 0, orientFromShape);

            TArea tarea;
            CalcFormula calcformula;
            recalcFormulas(false);
            // Runs only when categories are in use and the first series got no category range from
            // header detection.
            if(!isXValueScale() && getFirstSeriesData().getCalcFormula((short)2) == null)
            {
                int k = getSeriesCount();
                if(k > 1)
                {
                    boolean sameCounts = true;
                    for(int l = 1; l < k; l++)
                    {
                        if(compare(getSeriesData(l).getCalcValue((short)1), getSeriesData(l - 1).getCalcValue((short)1), (short)0))
                            continue;
                        sameCounts = false;
                        break;
                    }

                    // When every series has the same point count, the first series made only of
                    // labels is removed. Its y formula becomes the category formula of all the
                    // rest. For example, columns A to C where A holds text give two series, B and
                    // C, with A as categories.
                    if(sameCounts)
                    {
                        // a series made up only of labels becomes the category range of the others
                        for(int i1 = 0; i1 < k; i1++)
                        {
                            SeriesData seriesdata1 = getSeriesData(i1);
                            CalcValue calcvalue1 = seriesdata1.getCalcValue((short)1);
                            tarea = new TArea();
                            calcvalue1.getArea(tarea);
                            if(!isRangeOfLabels(tarea, sheetimpl))
                                continue;
                            calcformula = seriesdata1.getCalcFormula((short)1);
                            m_series.delete(i1, 1);
                            k = getSeriesCount();
                            for(int j1 = 0; j1 < k; j1++)
                                getSeriesData(j1).setCalcFormula((short)2, calcformula);

                            break;
                        }

                    }
                }
            }
            m_series.shrink();
            parsed = true;
        }
        return parsed;
    }

    /**
     * Turns one rectangular area into series. firstArea marks the first area of a multi-area
     * region; only the first area gets its own category formula, later areas reuse the first
     * series' one. orientFromShape lets the area's shape decide the series orientation.
     */
    void parseRange(SheetImpl sheetimpl, TAreaConst tareaconst, boolean firstArea, boolean orientFromShape)
    {
        // Whole rows or columns are first clipped to the sheet's active range, and an area outside
        // it adds no series. Whole columns make series run down columns and whole rows make them
        // run along rows. That choice overrides any later guess from shape.
        TArea tarea = new TArea(tareaconst);
        boolean flag2 = tarea.isWholeRows();
        boolean flag3 = tarea.isWholeCols();
        if(flag2 || flag3)
        {
            TArea tarea1 = new TArea();
            sheetimpl.getActiveRange(tarea1);
            if(!tarea.intersect(tarea1))
                return;
            if(orientFromShape)
            {
                orientFromShape = false;
                m_bSeriesInRows = !flag3;
            }
        }
        TArea nameArea = null;
        TArea categoryArea = null;
        // Header detection applies only to blocks bigger than one cell. With a filled top-left
        // cell, the top-right and bottom-left cells decide whether the first row and the first
        // column hold labels. With an empty top-left cell, both are assumed wherever the block is
        // more than one cell deep.
        if(!tarea.isSingleCell())
        {
            boolean firstRowLabels = false;
            boolean firstColLabels = false;
            flag2 = tarea.getNrRows() > 1;
            flag3 = tarea.getNrCols() > 1;
            Cell cell = sheetimpl.getCell(tarea.getRow1(), tarea.getCol1());
            if(cell != null && !cell.isEmpty())
            {
                if(flag3)
                {
                    if(flag2)
                    {
                        firstRowLabels = isLabel(sheetimpl.getCell(tarea.getRow1(), tarea.getCol2()));
                        firstColLabels = isLabel(sheetimpl.getCell(tarea.getRow2(), tarea.getCol1()));
                    } else
                    {
                        firstColLabels = isLabel(cell);
                    }
                } else
                {
                    firstRowLabels = isLabel(cell);
                }
            } else
            {
                firstColLabels = flag3;
                firstRowLabels = flag2;
            }
            // firstColLabels means the first column holds labels and firstRowLabels means the
            // first row does. Those header cells are taken off the data area, so a 5x4 block with
            // both headers leaves 4x3 of data.
            if(firstColLabels)
            {
                if(firstRowLabels)
                {
                    // With both headers, the corner cell belongs to neither. Categories take the
                    // first column below it and names take the first row right of it.
                    categoryArea = new TArea(tarea.getRow1() + 1, tarea.getCol1(), tarea.getRow2(), tarea.getCol1());
                    nameArea = new TArea(tarea.getRow1(), tarea.getCol1() + 1, tarea.getRow1(), tarea.getCol2());
                    tarea.setRow1(tarea.getRow1() + 1);
                    tarea.setCol1(tarea.getCol1() + 1);
                } else
                {
                    categoryArea = new TArea(tarea.getRow1(), tarea.getCol1(), tarea.getRow2(), tarea.getCol1());
                    tarea.setCol1(tarea.getCol1() + 1);
                }
            } else
            if(firstRowLabels)
            {
                nameArea = new TArea(tarea.getRow1(), tarea.getCol1(), tarea.getRow1(), tarea.getCol2());
                tarea.setRow1(tarea.getRow1() + 1);
            }
        }
        // Assumes columns first, with one series per data column. Shape-based orientation then
        // picks rows when the data is no taller than it is wide: 3 rows by 5 columns give 3 row
        // series.
        int j = tarea.getNrCols();
        int k = tarea.getNrRows();
        if(orientFromShape)
            m_bSeriesInRows = k <= j;
        if(m_bSeriesInRows)
        {
            // series run along rows: names come from the first column, categories from the first row
            TArea tarea3 = categoryArea;
            categoryArea = nameArea;
            nameArea = tarea3;
            j = k;
        }
        TArea tarea4 = new TArea();
        // Makes one series per data row or column and gives it that line as its y formula. Its
        // name comes from the matching single cell of the name area. For example, A1:D4 with both
        // headers read as columns gives series B2:B4, C2:C4 and D2:D4 named by B1, C1 and D1, with
        // categories A2:A4.
        for(int l = 0; l < j; l++)
        {
            SeriesData seriesdata = createSeriesData();
            m_series.add(seriesdata);
            if(m_bSeriesInRows)
                tarea4.set(tarea.getRow1() + l, tarea.getCol1(), tarea.getRow1() + l, tarea.getCol2());
            else
                tarea4.set(tarea.getRow1(), tarea.getCol1() + l, tarea.getRow2(), tarea.getCol1() + l);
            CalcFormula calcformula = range2Formula(sheetimpl, tarea4);
            seriesdata.setCalcFormula((short)1, calcformula);
            if(nameArea != null)
            {
                int row = nameArea.getRow1();
                int col = nameArea.getCol1();
                if(m_bSeriesInRows)
                    row += l;
                else
                    col += l;
                tarea4.set(row, col);
                calcformula = range2Formula(sheetimpl, tarea4);
                seriesdata.setCalcFormula((short)0, calcformula);
            }
            CalcFormula calcformula1 = null;
            if(categoryArea != null)
            {
                // Only the first area builds the category formula. Later areas of a multi-area
                // region reuse the first series' formula, so all series share one category range.
                if(firstArea)
                    calcformula1 = range2Formula(sheetimpl, categoryArea);
                else
                    calcformula1 = getFirstSeriesData().getCalcFormula((short)2);
                seriesdata.setCalcFormula((short)2, calcformula1);
            }
        }

    }

    /**
     * Only marks the data stale. The evaluation happens later, in validateData.
     */
    void recalc()
    {
        invalidate();
    }

    /**
     * The link range is not recalculated here. validateData and setLinkRangeAsFormula handle it,
     * because a change in its region needs the series rebuilt.
     */
    void recalcFormulas(boolean fillDefaults)
    {
        m_mainTitle.recalc();
        m_xAxisTitle.recalc();
        m_zAxisTitle.recalc();
        int i = m_yAxisTitles.getSize();
        for(int j = 0; j < i; j++)
            getYAxisTitle(j).recalc();

        recalcSeriesData(m_series, fillDefaults);
    }

    /**
     * Passes each series its position, so default names match the current order.
     */
    void recalcSeriesData(Array array, boolean fillDefaults)
    {
        int i = array.getSize();
        for(int j = 0; j < i; j++)
            ((SeriesData)array.getObject(j)).recalc(fillDefaults, j);

    }

    /**
     * Entries are always read in local syntax. A leading marker character is clipped when present,
     * so input with or without "=" is accepted.
     */
    void setLinkRangeAsEntry(String entry, boolean seriesInRows, boolean persistLinkRange)
        throws InvalidArgumentException
    {
        Group group = getGroup();
        StringParser stringparser = group.getStringParser(entry);
        try
        {
            stringparser.clipChar((short)61);
            setLinkRangeAsFormula(stringparser.toString(), seriesInRows, true, persistLinkRange);
        }
        finally
        {
            group.release(stringparser);
        }
    }

    /**
     * Builds "start:end" from the corners of the data range's reference, with no sheet prefix.
     */
    private String getFormulaString(DataRange dataRange)
	{
		RangeRef rangeRef = dataRange.getRangeRef();
		return new StringBuffer().append(book().formatRCNr(rangeRef.getRow1(), rangeRef.getCol1(), true, true)).append(":").append(book().formatRCNr(rangeRef.getRow2(), rangeRef.getCol2(), true, true)).toString();
	}

    /**
     * Looks first on the chart's own sheet, then on every sheet from the last to the first. The
     * first data range found with that name wins, and null means no sheet has one.
     */
    private String findDataRangeFormula(String s)
	{
		DataRange dataRange = sheet().getDataRangeCollection().find(s);
		if (dataRange != null)
			return getFormulaString(dataRange);

		for (int i = book().getSheetCount() - 1; i >= 0; i--)
		{
			DataRange otherDataRange = book().getSheet(i).getDataRangeCollection().find(s);
		    if (otherDataRange != null)
		    	return getFormulaString(otherDataRange);
		}
    	return null;
	}

    /**
     * Turns a data-range name into its cell reference and parses that as the link range. An
     * unknown name throws eGeneric.
     */
    void setLinkRangeAsDataRange(String name, boolean seriesInRows, boolean local, boolean persistLinkRange)
        throws InvalidArgumentException
    {
        String formula = findDataRangeFormula(name);
        if(formula == null)
            throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
        setLinkRangeAsFormula(formula, seriesInRows, local, persistLinkRange);
    }

    /**
     * Parses and evaluates the text as a formula, builds series from the region it gives with the
     * requested orientation, and keeps the formula only when persistLinkRange is set. If any step
     * fails, the orientation is put back and the text is tried as the name of a data range.
     */
    void setLinkRangeAsFormula(String formula, boolean seriesInRows, boolean local, boolean persistLinkRange)
        throws InvalidArgumentException
    {
        // The catch also receives the eGeneric thrown below when the text parses but is not a
        // usable region. A bad formula and a formula that gives no region both end up in the
        // data-range lookup.
        try
        {
            CalcFormula calcformula = parse(formula, local);
            if(calcformula != null)
            {
                CalcValue calcvalue = evaluate(calcformula);
                Region region = new Region();
                if(calcvalue.getRegion(region))
                {
                    boolean oldSeriesInRows = m_bSeriesInRows;
                    m_bSeriesInRows = seriesInRows;
                    if(parseRegion(region.m_sheet, region, false))
                    {
                        // When the formula is not kept, m_linkRange is left without one, so
                        // isLinkRangeFormula turns false and the range is later rebuilt from the
                        // series.
                        m_linkRange.setFormula(persistLinkRange ? calcformula : null);
                        m_linkRange.recalc();
                        return;
                    }
                    // parseRegion found no areas, so the old orientation is restored before the
                    // failure is reported.
                    m_bSeriesInRows = oldSeriesInRows;
                }
            }
            throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
        }
        catch(InvalidArgumentException _ex)
        {
            // not a usable range formula: try it as the name of a data range
            setLinkRangeAsDataRange(formula, seriesInRows, local, persistLinkRange);
            return;
        }
    }

    /**
     * Places the series at index i and pads the list with null holes when i is past the end. When
     * i is already occupied, it goes at the end instead. For example, with 3 series, i=5 gives
     * size 6 with nulls at 3 and 4, while an occupied i=1 puts the series at index 3.
     */
    void setSeriesData(SeriesData seriesdata, int i)
    {
        int j = getSeriesCount();
        if(i >= j)
        {
            m_series.setSize(i + 1, true);
            m_series.setObject(i, seriesdata);
        } else
        if(getSeriesData(i) == null)
            m_series.setObject(i, seriesdata);
        else
            setSeriesData(seriesdata, j);
    }

    /**
     * Shrinking drops trailing titles. Growing fills each new slot with an empty CalcData, so
     * getYAxisTitle never returns null.
     */
    void setYAxisTitleCount(int i)
    {
        int j = m_yAxisTitles.getSize();
        if(j != i)
        {
            m_yAxisTitles.setSize(i, true);
            for(int k = j; k < i; k++)
                m_yAxisTitles.setObject(k, new CalcData());

        }
    }

    /**
     * Every series gets the very same CalcFormula object as the first. setFormula empties each
     * cached value until the next recalc.
     */
    void shareCategoryFormula()
    {
        int i = getSeriesCount();
        CalcFormula calcformula = getFirstSeriesData().getCalcFormula((short)2);
        for(int j = 1; j < i; j++)
            getSeriesData(j).getCalcData((short)2).setFormula(calcformula);

    }

    /**
     * A missing formula gives null, which lets getValueAsFormula report that there is no formula.
     */
    CharBuffer unparse(CalcFormula calcformula, boolean local)
    {
        return calcformula == null ? null : calcEngine().unparse(calcformula, book(), null, 0, 0, getBasicLocaleInfo(local));
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the static caches can
     * be filled inside field initializers and constructors.
     */
    static Class classForName(String s)
    {
        Class class1;
        try
        {
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

    /**
     * Always has exactly four CalcData slots, made in its constructor. copy and the slot getters
     * rely on that fixed count.
     */
    class SeriesData extends Obj
    {

        private Array m_calcData;

        CalcData getCalcData(int i)
        {
            return (CalcData)m_calcData.getObject(i);
        }

        int getCalcDataCount()
        {
            return m_calcData.getSize();
        }

        CalcFormula getCalcFormula(int i)
        {
            return getCalcData(i).m_calcFormula;
        }

        CalcValue getCalcValue(int i)
        {
            return getCalcData(i).m_calcValue;
        }

        /**
         * A slot with no formula, or one whose data type checkDataType set to 3 because a text
         * value was found, yields the chart's default value for point i instead of its own data.
         */
        Value getDataPointValue(int i, int j)
        {
            CalcData calcdata = getCalcData(j);
            if(calcdata.m_calcFormula == null || calcdata.m_sDataType == 3)
                return getDefaultValue(i);
            else
                return calcdata.getDataPoint(i);
        }

        /**
         * Reads the first name value with skipHidden false, so a name shows even when only visible
         * values are plotted.
         */
        Value getNameValue()
        {
            return getCalcData((short)0).getDataPoint(0, false);
        }

        int getDataPointCount(int i)
        {
            return getCalcData(i).getDataPointCount();
        }

        /**
         * When only visible values are plotted, the whole series is shown or hidden by the
         * visibility of its first y point.
         */
        boolean isDataVisible()
        {
            return !m_fcChart.m_bPlotVisibleValuesOnly || getCalcData((short)1).isDataPointVisible(0);
        }

        CharBuffer getDefaultName(int i)
        {
            return chart().getDefaultSeriesName(i);
        }

        /**
         * A literal name equal to the default for index i reads as null, so a generated name is
         * not echoed back as user text.
         */
        String getNameAsEntry(int i)
        {
            CalcData calcdata = getCalcData((short)0);
            String s = calcdata.getValueAsEntry();
            if(!calcdata.isFormula() && isDefaultName(i))
                s = null;
            return s;
        }

        String getNameAsFormulaOrText(int i, boolean local)
        {
            String s = getCalcData((short)0).getValueAsFormula(local);
            if(s == null && !isDefaultName(i))
                s = getNameAsText();
            return s;
        }

        String getNameAsText()
        {
            return getCalcData((short)0).getValueAsText();
        }

        /**
         * Compares the name's current text with the chart's default name for index i. An emptied
         * name gives empty text and matches only an empty default.
         */
        boolean isDefaultName(int i)
        {
            String s = getNameAsText();
            return s.equals(getDefaultName(i).toString());
        }

        /**
         * When fillDefaults is set, an empty name gets the default name for its index, and the
         * x/category slot is checked again for text values.
         */
        void recalc(boolean fillDefaults, int i)
        {
            // Each slot is re-evaluated in order from name to size. Slot 0 (name) and slot 2 (x or
            // category) get the extra fillDefaults handling.
            for(short word0 = 0; word0 < getCalcDataCount(); word0++)
            {
                CalcData calcdata = getCalcData(word0);
                calcdata.recalc();
                if(fillDefaults)
                    if(word0 == 0)
                    {
                        CalcValue calcvalue = calcdata.m_calcValue;
                        if(calcvalue.isEmpty())
                            calcvalue.setValue(getDefaultName(i));
                    } else
                    if(word0 == 2)
                        calcdata.checkDataType();
            }

        }

        void setCalcFormula(int i, CalcFormula calcformula)
        {
            getCalcData(i).setFormula(calcformula);
        }

        void setNameAsText(String s)
        {
            getCalcData((short)0).setValueAsText(s);
        }

        /**
         * Creates the new series on the destination chart data found through copyinfo, so the
         * copy's inner instance belongs to the copied chart, not this one.
         */
        public Mutable newInstance(CopyInfo copyinfo)
        {
            return ((FcChartRangeData)FcChartRangeData.this.getDstCopy(copyinfo)).new SeriesData();
        }

        /**
         * Copies slot by slot. Both series have the same four slots, so the indexes match.
         */
        public void copy(Const src, CopyInfo copyinfo)
        {
            SeriesData seriesdata = (SeriesData)src;
            for(int i = 0; i < getCalcDataCount(); i++)
                getCalcData(i).copy(seriesdata.getCalcData(i), copyinfo);

        }

        SeriesData()
        {
            m_calcData = new Array(calcDataClass != null ? calcDataClass : (calcDataClass = FcChartRangeData.classForName("com.f1j.ss.FcChartRangeData$CalcData")));
            m_calcData.setSize(4, true);
            for(int i = 0; i < 4; i++)
                m_calcData.setObject(i, new CalcData());

        }
    }

    /**
     * Pairs a formula with its last evaluated value. A holder with no formula can still carry
     * literal text in m_calcValue. As a CalcFormulaContainer, the calc engine can read and swap
     * its formula.
     */
    class CalcData extends Obj
        implements CalcFormulaContainer
    {

        CalcValue m_calcValue;
        CalcFormula m_calcFormula;
        short m_sDataType;

        /**
         * Defines a workbook name such as Sheet!Chart1_s for the area, taking the first number
         * from 1 up that is not already used. It then sets this holder to a formula naming it,
         * with the sheet quoted, so taken names Chart1 and Chart2 lead to Chart3.
         */
        void createReportRangeLink(TArea tarea, String s, boolean translating)
            throws F1Exception
        {
            int i = 1;
            SheetImpl sheetimpl = sheet();
            String rangeText = formatRange(sheetimpl, tarea, translating).toString();
            String sheetName = sheetimpl.getName();
            String nameTail;
            String definedName;
            do
            {
                nameTail = "!Chart" + i++ + "_" + s;
                definedName = sheetName + nameTail;
            } while(book().findDefinedName(definedName) != null);
            String quotedName = "'" + sheetName + "'" + nameTail;
            book().setDefinedName(definedName, rangeText, sheetimpl, 0, 0, (short)4096);
            setValueAsFormula(quotedName, false, false, false, false);
        }

        /**
         * Starts from data type 1 and switches to 3 at the first text value among the first
         * points, up to the chart's data-point limit. A holder with no formula keeps type 1.
         */
        void checkDataType()
        {
            m_sDataType = 1;
            if(isFormula())
            {
                int i = Math.min(chart().getMaxDataPointCountAllowed(), getDataPointCount());
                for(int j = 0; j < i; j++)
                {
                    Value value = getDataPoint(j);
                    if(value != null && value.isText())
                    {
                        m_sDataType = 3;
                        return;
                    }
                }

            }
        }

        Value getDataPoint(int i)
        {
            return getDataPoint(i, m_fcChart.m_bPlotVisibleValuesOnly);
        }

        Value getDataPoint(int i, boolean skipHidden)
        {
            return m_calcValue.getDataPoint(i, skipHidden, false);
        }

        int getDataPointCount()
        {
            return m_calcValue.getDataPointCount(m_fcChart.m_bPlotVisibleValuesOnly, false);
        }

        /**
         * A formula holder gives "=" plus its formula in local syntax. Any other holder gives its
         * text, which is empty when nothing is set.
         */
        String getValueAsEntry()
        {
            String s;
            if(isFormula())
            {
                CharBuffer charbuffer = unparse(m_calcFormula, true);
                charbuffer.insert('=', 0);
                s = charbuffer.toString();
            } else
            {
                s = getValueAsText();
            }
            return s;
        }

        /**
         * Returns null when there is no formula. getValueAsFormulaOrText and
         * getNameAsFormulaOrText use that null to fall back to text.
         */
        String getValueAsFormula(boolean local)
        {
            CharBuffer charbuffer = unparse(m_calcFormula, local);
            return charbuffer == null ? null : charbuffer.toString();
        }

        String getValueAsFormulaOrText(boolean local)
        {
            String s = getValueAsFormula(local);
            if(s == null)
                s = getValueAsText();
            return s;
        }

        String getValueAsText()
        {
            CharBuffer charbuffer = new CharBuffer();
            m_calcValue.getText(charbuffer);
            return charbuffer.toString();
        }

        boolean isDataPointVisible(int i)
        {
            return m_calcValue.isDataPointVisible(i);
        }

        boolean isFormula()
        {
            return m_calcFormula != null;
        }

        /**
         * A formula holder copies in a fresh evaluation. Literal text is kept, and any other value
         * left without a formula is cleared, so stale numbers never survive a formula removal.
         */
        void recalc()
        {
            if(isFormula())
                m_calcValue.copy(evaluate(m_calcFormula));
            else
            if(!m_calcValue.isText())
                m_calcValue.setEmpty();
        }

        /**
         * Clears the cached value too, so nothing from the old formula is shown before the next
         * recalc.
         */
        void setFormula(CalcFormula calcformula)
        {
            m_calcFormula = calcformula;
            m_calcValue.setEmpty();
        }

        /**
         * Input that starts with the formula marker is parsed as a cell-or-area formula in local
         * syntax. Input without it clears the formula and becomes literal text. An empty string
         * leaves the holder empty.
         */
        void setValueAsEntry(String s)
            throws InvalidArgumentException
        {
            Group group = FcChartRangeData.this.getGroup();
            StringParser stringparser = group.getStringParser(s);
            try
            {
                if(stringparser.clipChar((short)61))
                    setValueAsFormula(stringparser.toString(), true, false, false, true);
                else
                {
                    setFormula(null);
                    if(s.length() > 0)
                        setValueAsText(s);
                }
            }
            finally
            {
                group.release(stringparser);
            }
        }

        /**
         * Any leading marker is optional here: the text is always parsed as a formula in local
         * syntax with the given region, level and no-formula rules.
         */
        void setValueAsEntry(String entry, boolean allowRegions, boolean allowMultipleLevels, boolean allowNoFormula)
            throws InvalidArgumentException
        {
            Group group = FcChartRangeData.this.getGroup();
            StringParser stringparser = group.getStringParser(entry);
            try
            {
                stringparser.clipChar((short)61);
                setValueAsFormula(stringparser.toString(), true, allowRegions, allowMultipleLevels, allowNoFormula);
            }
            finally
            {
                group.release(stringparser);
            }
        }

        /**
         * local picks the local syntax. allowRegions allows multi-area regions.
         * allowMultipleLevels allows multi-level values. allowNoFormula lets text that does not
         * parse clear the formula instead of throwing eBadFormula. References to chart sheets are
         * always rejected.
         */
        void setValueAsFormula(String formula, boolean local, boolean allowRegions, boolean allowMultipleLevels, boolean allowNoFormula)
            throws InvalidArgumentException
        {
            // For example, an area whose values form more than one level is rejected unless
            // allowMultipleLevels is set. A multi-area region also needs allowRegions, and a
            // constant array must have a single level.
            CalcFormula calcformula = parse(formula, local);
            boolean usable = true;
            if(calcformula == null)
            {
                if(!allowNoFormula)
                    throw new InvalidArgumentException(InvalidArgumentException.eBadFormula);
            } else
            {
                CalcValue calcvalue = evaluate(calcformula);
                SheetImpl sheetimpl = calcvalue.getSheet();
                if(sheetimpl != null && sheetimpl.isChartSheet())
                {
                    usable = false;
                } else
                if(calcvalue.isCell())
                {
                    usable = true;
                } else
                if(calcvalue.isArea())
                {
                    usable = allowMultipleLevels || !calcvalue.isMultipleLevels(m_fcChart.m_bPlotVisibleValuesOnly);
                } else
                if(calcvalue.isRegion())
                {
                    usable = allowRegions && (allowMultipleLevels || !calcvalue.isMultipleLevels(m_fcChart.m_bPlotVisibleValuesOnly));
                } else
                if(calcvalue.isEitherArray())
                    usable = !calcvalue.getEitherArray().isMultipleLevels();
                else
                    usable = false;
                if(!usable)
                    throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
            }
            // Reached only for an accepted formula, or a null one when allowed, so a rejected
            // formula leaves the old one in place.
            setFormula(calcformula);
        }

        /**
         * Text that does not parse becomes literal text. Other InvalidArgumentException types,
         * such as a reference to a chart sheet or a shape that is not allowed, are passed up. Any
         * other exception also falls back to text. Null or empty text leaves the holder empty.
         */
        void setValueAsFormulaOrText(String text, boolean local)
            throws InvalidArgumentException
        {
            try
            {
                setValueAsFormula(text, local, false, false, true);
            }
            catch(InvalidArgumentException invalidargumentexception)
            {
                if(invalidargumentexception.getType() != InvalidArgumentException.eBadFormula)
                    throw invalidargumentexception;
                setFormula(null);
            }
            catch(Exception _ex)
            {
                setFormula(null);
            }
            if(m_calcFormula == null && text != null && text.length() > 0)
                setValueAsText(text);
        }

        /**
         * Clears the formula so the text is not overwritten by the next recalc.
         */
        void setValueAsText(String s)
        {
            m_calcFormula = null;
            m_calcValue.setText(s);
        }

        public CalcFormula getFormula()
        {
            return m_calcFormula;
        }

        /**
         * Change counts are not tracked for chart data. hasChangeCount reports false and this
         * setter ignores its argument.
         */
        public void setLastChangeCount(int i)
        {
        }

        public final boolean hasChangeCount()
        {
            return false;
        }

        /**
         * Unlike setFormula, the cached value is kept, so the caller can put the old formula back
         * without losing the evaluated data.
         */
        public CalcFormula swapFormula(CalcFormula calcformula)
        {
            CalcFormula calcformula1 = m_calcFormula;
            m_calcFormula = calcformula;
            return calcformula1;
        }

        /**
         * Formulas are resolved against the chart's own sheet, the same context parse and evaluate
         * use.
         */
        public SheetImpl getSheet()
        {
            return sheet();
        }

        public Mutable newInstance(CopyInfo copyinfo)
        {
            return ((FcChartRangeData)FcChartRangeData.this.getDstCopy(copyinfo)).new CalcData();
        }

        public void copy(Const src, CopyInfo copyinfo)
        {
            CalcData calcdata = (CalcData)src;
            // The formula is cloned through copyinfo so references follow the copy. The value is
            // copied, so the copy needs no recalc to show its data.
            m_calcFormula = calcdata.isFormula() ? calcdata.m_calcFormula.clone((com.f1j.ss.CopyInfo)copyinfo) : null;
            m_calcValue.copy(calcdata.m_calcValue);
        }

        /**
         * Each holder gets its own value object from the calc engine. The data type starts at 1
         * until checkDataType runs.
         */
        CalcData()
        {
            m_calcValue = calcEngine().getValue();
            m_sDataType = 1;
        }
    }

}
