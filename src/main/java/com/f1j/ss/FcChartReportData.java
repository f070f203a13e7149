/*
 * Supplies chart data either straight from a range-backed chart data object or, when the chart is
 * tied to a named report range, from one of two report sources. In design mode it generates
 * simulated series, categories and random values through the base adapter. At run time it serves
 * either the range-backed series or a set of substitute series, split from a single series by its
 * name areas. validateData must run before the getters: it resolves the range name to a report
 * range, rebuilds simulated data if flagged, and re-evaluates substitutes. parseReportRange turns
 * the report layout into series links.
 */
package com.f1j.ss;

import com.f1j.chart.ChartImpl;
import com.f1j.chart.DataSourceAdapter;
import com.f1j.data.DataRange;
import com.f1j.ss.report.GroupingLevel;
import com.f1j.ss.report.ReportRangeImpl;
import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;
import com.f1j.util.ObjConst;
import com.f1j.util.Value;

public class FcChartReportData extends DataSourceAdapter
{
    /**
     * Simulated design-data shape; the constructor sets 1 series of 4 points spanning 0 to 100,
     * and setSimulatedData accepts 1 to 100 for each count.
     */
    int m_iSimulatedFixedNumSeries;

    int m_iSimulatedFixedNumPoints;

    double m_dSimulatedFixedDataMin;

    double m_dSimulatedFixedDataMax;

    boolean m_bSimulatedDataFixed;

    /**
     * Set whenever simulated data or the report binding changes; validateDesignData clears it
     * after regenerating design data.
     */
    private boolean m_bNeedsValidated;

    private boolean m_bNeedsSeriesEvaluation;

    /**
     * Report range name kept while no resolved range is held; setReportRange and
     * setReportRangeName each clear the other, so at most one of these two fields is non-null.
     */
    private String m_strReportRange;

    private ReportRangeImpl m_reportRange;

    /**
     * Non-empty only when evaluateRuntimeSeries split one series into several; runtime getters
     * then read this instead of the range-backed series.
     */
    private Array m_substituteRuntimeSeriesData;

    private FcChartRangeData m_ssData;

    /**
     * Scratch regions reused by evaluateRuntimeSeries to hold the evaluated name and values links
     * and each substitute's values.
     */
    private Region m_rgnSeriesNames = new Region();

    private Region m_rgnSeriesValues = new Region();

    private Region m_rgnSubsValues = new Region();

    FcChartReportData(FcChartRangeData fcData)
    {
        super(fcData.m_fcChart);

        m_ssData = fcData;
        m_substituteRuntimeSeriesData = new Array(
                FcChartRangeData.SeriesData.class);
        m_iSimulatedFixedNumSeries = 1;
        m_iSimulatedFixedNumPoints = 4;
        m_dSimulatedFixedDataMin = 0.0;
        m_dSimulatedFixedDataMax = 100.0;
        m_bSimulatedDataFixed = true;
        m_bNeedsValidated = true;
        m_bNeedsSeriesEvaluation = true;
    }

    // Copy constructor
    protected FcChartReportData(FcChartReportData src,
            com.f1j.util.CopyInfo copyInfo)
    {
        super(src, copyInfo);
    }

    @Override
    public Mutable sharedNewInstance(com.f1j.util.CopyInfo copyInfo)
    {
        return new FcChartReportData(this, copyInfo);
    }

    @Override
    public void sharedCopy(Const mutableSrc, com.f1j.util.CopyInfo copyInfo)
    {
        FcChartReportData src = (FcChartReportData) mutableSrc;

        // Only the name is copied, not the resolved range, so the copy looks up the range again on
        // its next checkReportRange.
        setReportRangeName(src.getReportRangeName());
        m_substituteRuntimeSeriesData = Helpers.clone(
                src.m_substituteRuntimeSeriesData, copyInfo);

        m_iSimulatedFixedNumSeries = src.m_iSimulatedFixedNumSeries;
        m_iSimulatedFixedNumPoints = src.m_iSimulatedFixedNumPoints;
        m_dSimulatedFixedDataMin = src.m_dSimulatedFixedDataMin;
        m_dSimulatedFixedDataMax = src.m_dSimulatedFixedDataMax;
        m_bSimulatedDataFixed = src.m_bSimulatedDataFixed;

        super.sharedCopy(src, copyInfo);

        // The range-backed data is mapped to its own copy through copyInfo, and both flags are
        // raised so the copy rebuilds its design and runtime series.
        m_ssData = (FcChartRangeData) Helpers.getDstCopy(src.m_ssData,
                copyInfo);
        m_bNeedsValidated = true;
        m_bNeedsSeriesEvaluation = true;
    }

    @Override
    public void clear()
    {
        super.clear();
        m_substituteRuntimeSeriesData.clear();
        // Drops both the resolved range and its name, so later validation will not bind to any
        // report range.
        clearReportRange();
    }

    public FcChartData getActualSSData()
    {
        return m_ssData;
    }

    public String getReportRangeName()
    {
        return hasReportRange() ? m_reportRange.getName() : m_strReportRange;
    }

    public FcChartRangeData.SeriesData getSeriesDataForMode(int mode)
    {
        // Needs a report range, because isDesignMode reads it directly; at run time this returns a
        // substitute series when any exist.
        return isDesignMode() ? getActualSeriesData(mode)
                : getRuntimeSeriesData(mode);
    }

    public double getSimulatedFixedDataMax()
    {
        return m_dSimulatedFixedDataMax;
    }

    public double getSimulatedFixedDataMin()
    {
        return m_dSimulatedFixedDataMin;
    }

    public int getSimulatedNumPoints()
    {
        return m_iSimulatedFixedNumPoints;
    }

    public int getSimulatedNumSeries()
    {
        return m_iSimulatedFixedNumSeries;
    }

    /**
     * Throws if no report range is set; every caller here checks hasReportRange first.
     */
    public boolean isDesignMode()
    {
        return m_reportRange.isDesignMode();
    }

    public boolean hasReportRange()
    {
        return m_reportRange != null;
    }

    public boolean isSimulatedDataFixed()
    {
        return m_bSimulatedDataFixed;
    }

    public void setReportRange(ReportRangeImpl reportRange)
    {
        clearReportRange();
        m_reportRange = reportRange;
    }

    public void setReportRangeName(String strReportRangeName)
    {
        clearReportRange();
        m_strReportRange = strReportRangeName;
    }

    public void clearReportRange()
    {
        m_reportRange = null;
        m_strReportRange = null;
    }

    public void reportRangeDeleted(ReportRangeImpl reportRange)
    {
        // Only the bound range matters; its name is read before the range is cleared, so the
        // binding falls back to the name and can be found again by checkReportRange.
        if (m_reportRange == reportRange)
        {
            setReportRangeName(getReportRangeName());
            invalidate();
        }
    }

    public void setSimulatedData(int numSeries, int numPoints, double dataMin,
            double dataMax, boolean usingDefaultData) throws F1Exception
    {
        // The lock is taken on the range-backed data, and the finally block releases it even when
        // the argument check throws.
        m_ssData.getLock();
        try
        {
            // Rejects counts outside 1 to 100; dataMin and dataMax are stored without any ordering
            // check.
            if (numSeries < 1 || numSeries > 100
                    || numPoints < 1
                    || numPoints > 100)
            {
                ObjConst.throwF1BadArgument();
            }

            m_iSimulatedFixedNumSeries = numSeries;
            m_iSimulatedFixedNumPoints = numPoints;
            m_dSimulatedFixedDataMin = dataMin;
            m_dSimulatedFixedDataMax = dataMax;

            invalidate();
        }
        finally
        {
            m_ssData.releaseLock();
        }
    }

    public void validateData()
    {
        // Order matters: the name must resolve to a range first, since the design and runtime
        // steps skip work when no range is bound. Runtime series are also split before the
        // range-backed data is recalculated.
        checkReportRange();
        validateDesignData();
        validateRuntimeSeries();
        validateRunTimeData();
    }

    public void deleteSeries(int iSeries)
    {
        if (hasReportRange())
        {
            // In design mode the series only exists in the simulated shape, so deleting one
            // shrinks the simulated count, and the next validation regenerates that many series.
            if (isDesignMode())
            {
                m_iSimulatedFixedNumSeries--;
                invalidate();
            }
            else
            {
                m_ssData.deleteSeries(iSeries);
            }
        }
        else
        {
            m_ssData.deleteSeries(iSeries);
        }
    }

    public Array getAxisScaleValues(short iAxisGroup, int iAxis,
            Array findCatValIds)
    {
        if (hasReportRange())
        {
            // Design mode answers from the base adapter's simulated axis values; in every other
            // case the returned values come from the range-backed data.
            if (isDesignMode())
            {
                return super.getAxisScaleValues(iAxisGroup, iAxis,
                        findCatValIds);
            }
            else
            {
                m_ssData.getAxisScaleValues(iAxisGroup, iAxis, findCatValIds);
            }
        }
        return m_ssData.getAxisScaleValues(iAxisGroup, iAxis, findCatValIds);
    }

    public Value getDataPointValue(int iSeries, int pointIndex,
            int valueDimIndex)
    {
        if (hasReportRange())
        {
            if (isDesignMode())
            {
                return super.getDataPointValue(iSeries, pointIndex,
                        valueDimIndex);
            }
            else
            {
                // The dimension index is shifted up by one before the runtime series is asked,
                // matching getDataPointCount, which asks that series for index 1.
                return getRuntimeSeriesData(iSeries).getDataPointValue(
                        pointIndex, ++valueDimIndex);
            }
        }
        return m_ssData
                .getDataPointValue(iSeries, pointIndex, valueDimIndex);
    }

    public int getDataPointCount(int iSeries)
    {
        if (hasReportRange())
        {
            if (isDesignMode())
            {
                return super.getDataPointCount(iSeries);
            }
            else
            {
                return getRuntimeSeriesData(iSeries).getDataPointCount(1);
            }
        }
        return m_ssData.getDataPointCount(iSeries);
    }

    public int getSeriesCount()
    {
        if (hasReportRange())
        {
            if (isDesignMode())
            {
                return super.getSeriesCount();
            }
            else
            {
                // At run time the count is the substitute array's size when substitutes exist,
                // otherwise the range-backed series count.
                return getRuntimeSeriesDataArray().getSize();
            }
        }
        return m_ssData.getSeriesCount();
    }

    public Value getSeriesNameValue(int iSeries)
    {
        if (hasReportRange())
        {
            if (isDesignMode())
            {
                return super.getSeriesNameValue(iSeries);
            }
            else
            {
                return getRuntimeSeriesData(iSeries).getNameValue();
            }
        }
        return m_ssData.getSeriesNameValue(iSeries);
    }

    public boolean isDataSeriesVisible(int iSeries)
    {
        if (hasReportRange())
        {
            if (isDesignMode())
            {
                return super.isDataSeriesVisible(iSeries);
            }
            else
            {
                return getRuntimeSeriesData(iSeries).isDataVisible();
            }
        }
        return m_ssData.isDataSeriesVisible(iSeries);
    }

    /**
     * Titles and settability are never simulated, so these always go to the range-backed data
     * regardless of report mode.
     */
    public void deleteAxisTitle(short iAxisGroup, int iAxis)
    {
        m_ssData.deleteAxisTitle(iAxisGroup, iAxis);
    }

    public void deleteTitle()
    {
        m_ssData.deleteTitle();
    }

    public Value getAxisTitleValue(short iAxisGroup, int iAxis)
    {
        return m_ssData.getAxisTitleValue(iAxisGroup, iAxis);
    }

    public Value getTitleValue()
    {
        return m_ssData.getTitleValue();
    }

    public boolean isDataSettable()
    {
        return m_ssData.isDataSettable();
    }

    private BookImpl book()
    {
        return m_ssData.book();
    }

    private ChartImpl chart()
    {
        return m_ssData.chart();
    }

    private FcChartImpl fcChart()
    {
        return m_ssData.m_fcChart;
    }

    private SheetImpl sheet()
    {
        return m_ssData.sheet();
    }

    private void checkReportRange()
    {
        // Resolves a stored name only while no range is bound; if no sheet holds a report range of
        // that name, the binding stays unresolved.
        if (!hasReportRange())
        {
            ReportRangeImpl reportRange = findReportRange();
            if (reportRange != null)
            {
                setReportRange(reportRange);
            }
        }
    }

    private ReportRangeImpl findReportRange()
    {
        // The chart's own sheet is searched first, then every other sheet in book order; the first
        // report range with the name wins.
        if (hasReportRangeName())
        {
            SheetImpl firstSheet = sheet();
            ReportRangeImpl dataRange = findReportRange(firstSheet);

            if (dataRange != null)
            {
                return dataRange;
            }

            BookImpl book = book();
            int sc = book.getSheetCount();

            for (int i = 0; i < sc; i++)
            {
                SheetImpl sheet = book.getSheetImpl(i);

                if (sheet != firstSheet)
                {
                    dataRange = findReportRange(sheet);

                    if (dataRange != null)
                    {
                        return dataRange;
                    }
                }
            }
            return null;
        }
        return null;
    }

    private ReportRangeImpl findReportRange(SheetImpl sheet)
    {
        // A data range with the name that is not a report range is treated as not found.
        DataRange dataRange = sheet.getDataRangeCollection().find(
                m_strReportRange);
        if (dataRange != null)
        {
            if (dataRange.isReportRange())
            {
                return (ReportRangeImpl) dataRange;
            }
        }
        return null;
    }

    private FcChartRangeData.SeriesData getActualFirstSeriesData()
    {
        return m_ssData.getFirstSeriesData();
    }

    private FcChartRangeData.SeriesData getActualSeriesData(int index)
    {
        return m_ssData.getSeriesData(index);
    }

    private Array getActualSeriesDataArray()
    {
        return m_ssData.getSeriesDataArray();
    }

    private FcChartRangeData.SeriesData getRuntimeFirstSeriesData()
    {
        return getRuntimeSeriesData(0);
    }

    private FcChartRangeData.SeriesData getRuntimeSeriesData(int index)
    {
        return (FcChartRangeData.SeriesData) getRuntimeSeriesDataArray()
                .getObject(index);
    }

    private Array getRuntimeSeriesDataArray()
    {
        // Chooses the substitute series whenever at least one exists, so every runtime getter
        // follows the same choice.
        return isSubstituteRuntimeSeriesData() ? m_substituteRuntimeSeriesData
                : getActualSeriesDataArray();
    }

    private void invalidate()
    {
        m_bNeedsValidated = true;
        // Besides marking design data stale, the chart is told to drop its cached data so it asks
        // this source again.
        chart().invalidateData();
    }

    private boolean hasReportRangeName()
    {
        return m_strReportRange != null;
    }

    private boolean isSubstituteRuntimeSeriesData()
    {
        return m_substituteRuntimeSeriesData.getSize() > 0;
    }

    private void validateDesignData()
    {
        // Regenerates only for a bound range in design mode, and only when flagged. When simulated
        // data is not fixed the flag is still cleared without building anything.
        if (hasReportRange() && isDesignMode() && m_bNeedsValidated)
        {
            if (isSimulatedDataFixed())
            {
                ChartImpl chart = chart();
                Value val;
                int iSeries;
                int iCount;
                int i;

                iCount = m_iSimulatedFixedNumSeries;
                setSeriesCount(iCount);

                // Each simulated series gets the fixed point count and the chart's default name
                // for its index; a name value is created first if the base adapter has none.
                for (iSeries = 0; iSeries < m_iSimulatedFixedNumSeries; iSeries++)
                {
                    setDataPointCount(iSeries, m_iSimulatedFixedNumPoints);
                    if ((val = super.getSeriesNameValue(iSeries)) == null)
                    {
                        super.setSeriesNameValue(iSeries, (val = new Value()));
                    }

                    val.setValue(chart.getDefaultSeriesName(iSeries));
                }
                randomData(m_dSimulatedFixedDataMin, m_dSimulatedFixedDataMax);

                // Category axis values are sized to the point count, so 4 points give 4 default
                // category labels.
                iCount = m_iSimulatedFixedNumPoints;
                setAxisScaleValueCount((short) 0, 0, iCount);

                for (i = 0; i < iCount; i++)
                {
                    setAxisScaleValue((short) 0, 0, 0, i,
                            chart.getDefaultValue(i));
                }

            }
            m_bNeedsValidated = false;
        }
    }

    private void validateRunTimeData()
    {
        // Only acts when the range-backed data is stale. Substitute series, when present, are
        // recalculated first so that validateData sees their current values.
        if (m_ssData.m_bNeedsValidated)
        {
            if (hasReportRange() && isSubstituteRuntimeSeriesData())
            {
                m_ssData.recalcSeriesData(m_substituteRuntimeSeriesData, true);
            }
            m_ssData.validateData();
        }
    }

    void parseReportRange(AbstractRegion reportRange)
    {
        try
        {
            Array coveredCells;
            TCell cell;
            GroupingLevel groupingLevel;
            Array groupingLevels;
            TArea area;
            TArea categoryArea = null;
            TArea nameArea = null;
            Region valuesCells = new Region();
            Array tCells;

            int iCoveredArea;
            int coveredCellNum;
            int row;
            int col;
            int numRows;
            int numCols;

            tCells = new Array(TCell.class);

            // Collects every non-empty cell of all areas into one list, in row-major order and
            // without duplicates, through insertCell.
            for (iCoveredArea = 0, coveredCellNum = reportRange.getAreaCount(); iCoveredArea < coveredCellNum; iCoveredArea++)
            {
                TAreaConst coveredArea = reportRange
                        .getAreaConst(iCoveredArea);

                for (row = 0, numRows = coveredArea.getNrRows(); row < numRows; row++)
                {
                    for (col = 0, numCols = coveredArea.getNrCols(); col < numCols; col++)
                    {
                        cell = new TCell(coveredArea.getRow1() + row,
                                coveredArea.getCol1() + col);
                        insertCell(tCells, cell);
                    }
                }
            }

            coveredCells = tCells;
            coveredCellNum = coveredCells.getSize();

            if (coveredCellNum > 0)
            {
                groupingLevels = new Array(
                        com.f1j.ss.report.LevelNode.class);

                // Grouping levels of the covered cells are gathered with insertGroupingLevel,
                // which orders them by isInnerTo and keeps each level once.
                for (iCoveredArea = 0; iCoveredArea < coveredCellNum; iCoveredArea++)
                {
                    cell = (TCell) coveredCells.getObject(iCoveredArea);
                    groupingLevel = getGroupingLevel(cell);
                    if (groupingLevel != null)
                    {
                        insertGroupingLevel(groupingLevels, groupingLevel);
                    }
                }

                int groupingLevelNum = groupingLevels.getSize();
                Region categoryCells = new Region();
                Region nameCells = new Region();
                // Cells at the last level in that order become category cells. With more than one
                // level, cells at the first level become name cells; with only one level, there
                // are no name cells.
                GroupingLevel levelAtColumns = (GroupingLevel) groupingLevels
                        .getObject(groupingLevelNum - 1);
                GroupingLevel levelAtCorners = groupingLevelNum > 1 ? (GroupingLevel) groupingLevels
                        .getObject(0) : null;

                for (iCoveredArea = 0; iCoveredArea < coveredCellNum; iCoveredArea++)
                {
                    cell = (TCell) coveredCells.getObject(iCoveredArea);
                    groupingLevel = getGroupingLevel(cell);

                    if (groupingLevel == levelAtColumns)
                    {
                        categoryCells.add(cell);
                    }
                    else if (groupingLevel == levelAtCorners)
                    {
                        nameCells.add(cell);
                    }
                }

                // A single category area is used as the only values area. Otherwise each area
                // supplies a shared category cell and one values area per further column.
                if (categoryCells.isSingleArea())
                {
                    valuesCells.add(categoryCells.getArea(0));
                }
                else
                {
                    categoryArea = createCategoryAndSeriesCells(categoryCells,
                            valuesCells);
                }
                // Series names are linked only when there is exactly one values area.
                if (valuesCells.isSingleArea() && nameCells.hasArea())
                {
                    nameArea = nameCells.getArea(0);
                }
            }

            // One series is appended per values area, with link prefixes Series1_, Series2_ and so
            // on.
            for (coveredCellNum = 0, iCoveredArea = valuesCells.getAreaCount(); coveredCellNum < iCoveredArea; coveredCellNum++)
            {
                StringBuffer linkNamePrefix = new StringBuffer();
                linkNamePrefix.append("Series").append(coveredCellNum + 1)
                        .append("_");

                FcChartRangeData.SeriesData seriesData = m_ssData
                        .createSeriesData();

                getActualSeriesDataArray().add(seriesData);

                area = valuesCells.getArea(coveredCellNum);
                // link indices: 0 = name, 1 = values, 2 = categories
                FcChartRangeData.CalcData calcData = seriesData.getCalcData(1);
                calcData.createReportRangeLink(area, linkNamePrefix.toString()
                        + "Values", false);

                // Only the first series gets the Categories link; each later series copies the
                // first series's category formula.
                if (categoryArea != null)
                {
                    if (coveredCellNum == 0)
                    {
                        calcData = seriesData.getCalcData(2);
                        calcData.createReportRangeLink(categoryArea,
                                "Categories", false);
                    }
                    else
                    {
                        seriesData.setCalcFormula(2,
                                getActualFirstSeriesData().getCalcFormula(2));
                    }
                }

                if (nameArea != null)
                {
                    calcData = seriesData.getCalcData(0);
                    calcData.createReportRangeLink(nameArea, linkNamePrefix
                            .toString()
                            + "Name", false);
                }
            }
        }
        catch (Throwable ignored)
        {
        }
    }

    private TArea createCategoryAndSeriesCells(final Region valuesCells,
            Region seriesCells)
    {
        TArea categoryArea = null;
        int areaNum;
        int coveredCellsInArea;
        int col;
        int numColsInArea;
        int row;
        TArea area;

        // Here valuesCells holds the category cells and seriesCells receives the values. For an
        // area at row 5 spanning columns 2 to 4, the category area is (5,2) when it is the first
        // area, and the values are (5,3) and (5,4). Only the first row of each area is used.
        for (col = 0, numColsInArea = valuesCells.getAreaCount(); col < numColsInArea; col++)
        {
            area = valuesCells.getArea(col);
            coveredCellsInArea = 1;

            if (col == 0)
            {
                categoryArea = new TArea(area.getRow1(), area.getCol1());
            }

            for (row = coveredCellsInArea, areaNum = area.getNrCols(); row < areaNum; row++)
            {
                seriesCells.add(new TArea(area.getRow1(), area.getCol1() + row));
            }
        }
        return categoryArea;
    }

    private GroupingLevel getGroupingLevel(TCell cell)
    {
        // Needs a bound report range, since the level is read from it.
        return m_reportRange.getGroupingLevel(cell.m_nRow, cell.m_nCol);
    }

    private void insertCell(Array sortedCells, TCell insertCell)
    {
        // Cells already present, missing cells and empty cells are skipped, so only filled cells
        // take part in the layout.
        if (!sortedCells.containsCopy(insertCell))
        {
            Cell cell = sheet().getCell(insertCell.m_nRow, insertCell.m_nCol);

            if (cell == null || cell.isEmpty())
            {
                return;
            }

            TCell currCell;
            int iInsertIndex = 0;
            int iNumElem = sortedCells.getSize();

            // Finds the row-major position. Inserting (1,2) into (1,1),(1,3),(2,0) passes (1,1),
            // stops at (1,3) and lands at index 1.
            for (int i = 0; i < iNumElem; i++)
            {
                currCell = (TCell) sortedCells.getObject(i);
                if (insertCell.m_nRow > currCell.m_nRow)
                {
                    iInsertIndex++;
                    continue;
                }

                if (insertCell.m_nRow == currCell.m_nRow
                        && insertCell.m_nCol > currCell.m_nCol)
                {
                    iInsertIndex++;
                }
                else
                {
                    break;
                }
            }

            if (iInsertIndex != -1)
            {
                sortedCells.insert(iInsertIndex, 1);
                sortedCells.setObject(iInsertIndex, insertCell);
            }
        }
    }

    private void insertGroupingLevel(Array groupingLevels,
            GroupingLevel insertLevel)
    {
        if (!groupingLevels.contains((Obj) insertLevel))
        {
            GroupingLevel currLevel;
            int iInsertIndex = 0;
            int iNumElem = groupingLevels.getSize();

            // The new level goes after the leading run of levels it is inner to, and before the
            // first level it is not inner to.
            for (int i = 0; i < iNumElem; i++)
            {
                currLevel = (GroupingLevel) groupingLevels.getObject(i);
                if (!insertLevel.isInnerTo(currLevel))
                {
                    break;
                }
                iInsertIndex++;
            }

            groupingLevels.insert(iInsertIndex, 1);
            groupingLevels.setObject(iInsertIndex, (Obj) insertLevel);
        }
    }

    private boolean checkLinkRegion(int linkIndex, Region linkRegion)
    {
        // Reads a link of the first range-backed series; it returns true and fills linkRegion only
        // when the link is a formula that evaluates to a region.
        FcChartRangeData.SeriesData seriesData = getActualFirstSeriesData();
        FcChartRangeData.CalcData calcData = seriesData.getCalcData(linkIndex);

        if (calcData.isFormula())
        {
            CalcValue calcVal = m_ssData.evaluate(calcData.m_calcFormula);
            if (calcVal.isRegion())
            {
                calcVal.getRegion(linkRegion);
                return true;
            }
        }
        return false;
    }

    private void evaluateRuntimeSeries()
    {
        // Substitutes are discarded on every evaluation, so stale splits never survive; an X-value
        // scale always leaves none.
        m_substituteRuntimeSeriesData.setSize(0, true);
        if (m_ssData.isXValueScale())
        {
            return;
        }

        // Splitting only happens for exactly one series whose name and values links both evaluate
        // to regions.
        if (getActualSeriesDataArray().getSize() == 1
                && checkLinkRegion(0, m_rgnSeriesNames)
                && checkLinkRegion(1, m_rgnSeriesValues))
        {
            FcChartRangeData.SeriesData seriesData = getActualFirstSeriesData();

            SheetImpl srcSheet = m_rgnSeriesNames.m_sheet;
            int areaCount = m_rgnSeriesNames.getAreaCount();
            FcChartRangeData.SeriesData substSeriesData;

            for (int i = 0; i < areaCount; i++)
            {
                TArea area = m_rgnSeriesNames.getArea(i);
                TArea nextArea;
                // Each name area claims the values up to the next name area; the last name area
                // has no upper bound.
                if (i < areaCount - 1)
                {
                    nextArea = m_rgnSeriesNames.getArea(i + 1);
                }
                else
                {
                    nextArea = null;
                }

                findSubstituteSeriesRegion(area, nextArea, m_rgnSeriesValues,
                        m_rgnSubsValues);

                substSeriesData = m_ssData.createSeriesData();
                m_substituteRuntimeSeriesData.add(substSeriesData);
                // Both formulas are built against the sheet of the names region, and categories
                // are shared with the original series.
                substSeriesData.setCalcFormula(1, m_ssData
                        .region2Formula(srcSheet, m_rgnSubsValues));
                substSeriesData.setCalcFormula(0, m_ssData
                        .range2Formula(srcSheet, area));
                substSeriesData.setCalcFormula(2, seriesData
                        .getCalcFormula(2));
            }
        }
    }

    private void findSubstituteSeriesRegion(TArea seriesName,
            TArea nextSeriesName, Region valuesRegion, Region substRegion)
    {
        TArea area;
        int i;
        int areaCount = valuesRegion.getAreaCount();

        substRegion.clearAreas();
        for (i = 0; i < areaCount; i++)
        {
            area = valuesRegion.getArea(i);
            // Picks values areas whose first row lies from the name's row up to, but not
            // including, the next name's row. With names at rows 3 and 7 and values at rows 3, 4,
            // 7 and 8, the first name gets rows 3 and 4. Values above the first name row go to no
            // series.
            if (area.getRow1() >= seriesName.getRow1()
                    && (nextSeriesName == null || area.getRow1() < nextSeriesName
                            .getRow1()))
            {
                substRegion.add(area);
            }
        }
    }

    private void validateRuntimeSeries()
    {
        // Only for a bound range at run time. If the range-backed data is already valid,
        // validateRunTimeData would skip the recalculation, so the new substitutes are
        // recalculated here.
        if (m_bNeedsSeriesEvaluation && hasReportRange() && !isDesignMode())
        {
            evaluateRuntimeSeries();
            if (isSubstituteRuntimeSeriesData() && !m_ssData.m_bNeedsValidated)
            {
                m_ssData.recalcSeriesData(m_substituteRuntimeSeriesData, true);
            }
        }
    }

}
