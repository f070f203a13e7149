/*
 * Declares the whole contract of a chart document. It covers listeners and undo hooks, per-axis
 * scale, tick and grid settings, series and data-point formats, trend lines, error bars, legend,
 * 3D and print layout, and reading from and writing to streams. Most properties come as overload
 * pairs: one form names no target, and the other names an axis by (axisType, axisIndex), a series,
 * a series and data point, or a series and trend line. Getters and setters mirror each other with
 * the value as the last parameter. Almost every call that addresses a part of the chart declares
 * F1Exception. The interface holds no state, so the data behind every call belongs to the
 * implementing class.
 */
package com.f1j.chart;

import com.f1j.drawing.DrawingModel;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.UnsupportedFeatureException;

import java.io.InputStream;
import java.io.OutputStream;

public interface ChartModel extends Constants
{
  /**
   * Registers a chart listener, and removeChartListener undoes the registration. The interface
   * says nothing about duplicate or null listeners, so that behaviour rests with each
   * implementation.
   */
  public abstract void addChartListener(ChartListener listener);

  /**
   * This form names no series, while the int overload below names one by index. Which series this
   * form targets, and what the int result identifies, is not stated here.
   */
  public abstract int addTrendLine()
    throws F1Exception;

  public abstract int addTrendLine(int series)
    throws F1Exception;

  /**
   * Pairs with removeViewListener. View listeners are kept apart from chart listeners, and the
   * view itself is set through setChartView.
   */
  public abstract void addViewListener(ViewListener listener);

  /**
   * Takes a single Template, whereas getTemplates returns the Templates collection. A caller can
   * therefore look a template up there and pass it here, and either step can fail with
   * F1Exception.
   */
  public abstract void applyTemplate(Template template)
    throws F1Exception;

  /**
   * Returns a new ChartModel, so the caller holds the result. How much state the copy shares with
   * this model, including what its getModelSource returns, is left to the implementation.
   */
  public abstract ChartModel cloneWithModelSource();

  /**
   * Gives callers a Format value to fill in and pass to the many set...Format methods below, such
   * as setAxisFormat, setSeriesFormat and setLegendFormat.
   */
  public abstract Format createFormat();

  /**
   * Only a factory for CoordinateSystem objects appears in this interface. No method shown here
   * takes one back.
   */
  public abstract CoordinateSystem createCoordinateSystem();

  /**
   * The boolean from wantsUndoableEdit lets a caller skip building an edit when none is wanted.
   * Otherwise createUndoableEdit makes one labelled by name and fireUndoableEdit hands it on. The
   * interface does not enforce that order or require the check.
   */
  public abstract com.f1j.mvc.UndoableEdit createUndoableEdit(String name);

  public abstract void fireUndoableEdit(com.f1j.mvc.UndoableEdit edit);

  public abstract boolean wantsUndoableEdit();

  /**
   * Declares F1Exception. What later calls on the same object do after a delete is not specified
   * by this contract.
   */
  public abstract void delete()
    throws F1Exception;

  /**
   * The first series-level pair: this form names no series and the int form names one by index.
   * The setters follow the same shape with the value last, so set3DSeriesNumSides(2, 6) addresses
   * series 2 with the value 6.
   */
  public abstract int get3DSeriesNumSides()
    throws F1Exception;

  public abstract int get3DSeriesNumSides(int series)
    throws F1Exception;

  /**
   * The top ratio is an int. The two-argument setter takes it after the series index, like
   * numSides.
   */
  public abstract int get3DSeriesTopRatio()
    throws F1Exception;

  public abstract int get3DSeriesTopRatio(int series)
    throws F1Exception;

  /**
   * An axis is always addressed by two parameters: a short axisType code and an int axisIndex. One
   * type can therefore have several axes, and the Y axis count is read and set through
   * getYAxisCount and setYAxisCount.
   */
  public abstract Format getAxisFormat(short axisType, int axisIndex)
    throws F1Exception;

  /**
   * Every axis getter from here on is either a no-argument form or an (axisType, axisIndex) form.
   * The no-argument form names no axis, so which axis it reads depends on state inside the
   * implementation.
   */
  public abstract int getAxisLengthRatio()
    throws F1Exception;

  public abstract int getAxisLengthRatio(short axisType, int axisIndex)
    throws F1Exception;

  /**
   * The intersection is a double, but it is set together with its automatic flag. For example,
   * setAxisScaleIntersection(0.0, false) fixes the value and clears the flag in one call, and
   * isAxisScaleAutomaticIntersection reads that flag back.
   */
  public abstract double getAxisScaleIntersection()
    throws F1Exception;

  public abstract double getAxisScaleIntersection(short axisType, int axisIndex)
    throws F1Exception;

  /**
   * Divisions are counted as ints, while the major unit below is a double. Both exist, and
   * setAxisScaleMajorDivisions and setAxisScaleMajorUnit are separate setters with their own auto
   * flag, isAxisScaleAutoMajorUnit.
   */
  public abstract int getAxisScaleMajorDivisions()
    throws F1Exception;

  public abstract int getAxisScaleMajorDivisions(short axisType, int axisIndex)
    throws F1Exception;

  public abstract double getAxisScaleMajorUnit()
    throws F1Exception;

  public abstract double getAxisScaleMajorUnit(short axisType, int axisIndex)
    throws F1Exception;

  /**
   * Unit interval and unit type have only no-argument getters. They are written together through
   * setAxisScaleMajorUnitAndInterval(unit, interval), so changing one means passing the current
   * value of the other back in.
   */
  public abstract int getAxisScaleMajorUnitInterval()
    throws F1Exception;

  public abstract short getAxisScaleMajorUnitType()
    throws F1Exception;

  /**
   * There is no single-bound setter for the maximum or the minimum.
   * setAxisScaleValueRange(minimum, maximum) writes both at once, so raising only the maximum to
   * 50 means passing getAxisScaleMinimum() as the first argument and 50 as the second.
   */
  public abstract double getAxisScaleMaximum()
    throws F1Exception;

  public abstract double getAxisScaleMaximum(short axisType, int axisIndex)
    throws F1Exception;

  /**
   * Read separately from the maximum, but written only through setAxisScaleValueRange. Whether the
   * minimum is automatic is a separate flag, isAxisScaleAutoMinimum.
   */
  public abstract double getAxisScaleMinimum()
    throws F1Exception;

  public abstract double getAxisScaleMinimum(short axisType, int axisIndex)
    throws F1Exception;

  /**
   * The minor settings mirror the major ones, with divisions as an int, unit as a double and an
   * auto flag for the unit.
   */
  public abstract int getAxisScaleMinorDivisions()
    throws F1Exception;

  public abstract int getAxisScaleMinorDivisions(short axisType, int axisIndex)
    throws F1Exception;

  public abstract double getAxisScaleMinorUnit()
    throws F1Exception;

  public abstract double getAxisScaleMinorUnit(short axisType, int axisIndex)
    throws F1Exception;

  /**
   * Tick frequency and tick label frequency are separate ints. Only the label frequency has an
   * automatic flag, and that flag is set through the two-argument setter that takes a boolean.
   */
  public abstract int getAxisScaleTickFrequency()
    throws F1Exception;

  public abstract int getAxisScaleTickFrequency(short axisType, int axisIndex)
    throws F1Exception;

  public abstract int getAxisScaleTickLabelFrequency()
    throws F1Exception;

  public abstract int getAxisScaleTickLabelFrequency(short axisType, int axisIndex)
    throws F1Exception;

  /**
   * Scale type is a short code whose legal values this interface does not list. usesScaleType
   * tells a caller whether the current chart uses it at all.
   */
  public abstract short getAxisScaleType()
    throws F1Exception;

  public abstract short getAxisScaleType(short axisType, int axisIndex)
    throws F1Exception;

  /**
   * The scale unit and its interval are read separately but written as a pair by
   * setAxisScaleUnitAndInterval, which comes in both a no-argument-target form and an axis form.
   */
  public abstract short getAxisScaleUnit()
    throws F1Exception;

  public abstract short getAxisScaleUnit(short axisType, int axisIndex)
    throws F1Exception;

  public abstract int getAxisScaleUnitInterval()
    throws F1Exception;

  public abstract int getAxisScaleUnitInterval(short axisType, int axisIndex)
    throws F1Exception;

  /**
   * The axis title format is kept apart from the axis format and is set separately through
   * setAxisTitleFormat.
   */
  public abstract Format getAxisTitleFormat(short axisType, int axisIndex)
    throws F1Exception;

  /**
   * Declared only without arguments, so it reports the type of whichever axis the implementation
   * currently treats as the target.
   */
  public abstract short getAxisType()
    throws F1Exception;

  /**
   * These getters declare no exception, but their setters declare F1Exception. A read cannot fail
   * at the type level, while a write can.
   */
  public abstract int getBarGapRatio();

  public abstract int getBarGapRatioBetweenCategories();

  /**
   * An int size. usesSizeValues lets a caller test whether the current chart uses size values.
   */
  public abstract int getBubbleSize();

  public abstract Chart getChart();

  public abstract Format getChartFormat();

  /**
   * Unlike most plain getters here, this one declares F1Exception, so even a read of the chart
   * group can fail.
   */
  public abstract ChartGroup getChartGroup()
    throws F1Exception;

  public abstract ChartModel3D getChartModel3D();

  /**
   * Returned as Object, so a caller must cast it to whatever type the implementation stores.
   */
  public abstract Object getChartModelLink();

  public abstract Format getChartTitleFormat();

  /**
   * A short code. Its setter also declares InvalidArgumentException, so an unknown code can be
   * rejected apart from the general F1Exception.
   */
  public abstract short getChartType();

  /**
   * The view is read and replaced through this getter and setter pair, and view listeners are
   * registered apart from it.
   */
  public abstract View getChartView();

  public abstract void setChartView(View view);

  /**
   * Data label formats exist at series level and at single-point level, addressed by (series) or
   * (series, dataPoint) in the same way as the setters.
   */
  public abstract Format getDataLabelFormat(int series)
    throws F1Exception;

  public abstract Format getDataLabelFormat(int series, int dataPoint)
    throws F1Exception;

  public abstract Format getDataLabelLinesFormat();

  /**
   * The label text is set together with an automatic flag, as in setDataLabelText("x", false), and
   * isDataLabelAutomaticText reports that flag at the same two levels.
   */
  public abstract String getDataLabelText()
    throws F1Exception;

  public abstract String getDataLabelText(int series, int dataPoint)
    throws F1Exception;

  /**
   * The no-argument form names no series, whereas the int form counts points in the given series.
   */
  public abstract int getDataPointCount()
    throws F1Exception;

  public abstract int getDataPointCount(int series)
    throws F1Exception;

  /**
   * Per-point explosion is separate from the chart-wide getExplosion. isAnyExploded and unexplode
   * act without any series or point argument.
   */
  public abstract int getDataPointExplosion()
    throws F1Exception;

  public abstract int getDataPointExplosion(int series, int dataPoint)
    throws F1Exception;

  public abstract Format getDataPointFormat(int series, int dataPoint)
    throws F1Exception;

  /**
   * Takes a String naming a source and returns an array. What happens for an unknown source is
   * left to the implementation, apart from the declared F1Exception.
   */
  public abstract String[] getDataPointNames(String source)
    throws F1Exception;

  /**
   * DataSource and ModelSource are two distinct types returned by two getters.
   * cloneWithModelSource is the only method whose name ties a copy to the latter.
   */
  public abstract DataSource getDataSource();

  public abstract ModelSource getModelSource();

  public abstract int getDoughnutPercent();

  public abstract Format getDownBarsFormat();

  /**
   * hasDrawing gives a boolean test that a caller can make before asking for the DrawingModel.
   */
  public abstract DrawingModel getDrawing();

  public abstract Format getDropLinesFormat();

  /**
   * The error bar type is only read without arguments. The other error bar methods all take that
   * short type as their key, so a caller can read it here and pass it to getErrorBarsSource,
   * getErrorBarsValue, isErrorBarsVisible or isErrorBarsTeeTop.
   */
  public abstract short getErrorBarsType()
    throws F1Exception;

  public abstract short getErrorBarsSource(short errorBarsType)
    throws F1Exception;

  public abstract double getErrorBarsValue(short errorBarsType)
    throws F1Exception;

  public abstract int getExplosion();

  public abstract Format getHighLowLinesFormat();

  public abstract Format getLegendFormat();

  /**
   * Legend items are addressed by a single int, used both here and by removeLegendItem(int). A
   * no-argument removeLegendItem also exists.
   */
  public abstract Format getLegendItemFormat(int item)
    throws F1Exception;

  public abstract String[] getLegendNames();

  public abstract short getLegendPlacement();

  /**
   * Both this and releaseLock are void and take no arguments, so nothing here ties a release to
   * its acquire or reports failure. Any pairing rests with the callers.
   */
  public abstract void getLock();

  public abstract Format getMajorGridFormat(short axisType, int axisIndex)
    throws F1Exception;

  /**
   * Tick lengths declare UnsupportedFeatureException besides F1Exception, so callers must be ready
   * for the feature to be refused as well as for a general failure.
   */
  public abstract int getMajorTickLength()
    throws UnsupportedFeatureException, F1Exception;

  public abstract int getMajorTickLength(short axisType, int axisIndex)
    throws UnsupportedFeatureException, F1Exception;

  /**
   * Tick style is a short code with the usual no-argument and axis overloads. Unlike length, it
   * declares only F1Exception.
   */
  public abstract short getMajorTickStyle()
    throws F1Exception;

  public abstract short getMajorTickStyle(short axisType, int axisIndex)
    throws F1Exception;

  /**
   * Grid settings are held per axis: a format plus a visible flag for the major grid and for the
   * minor grid.
   */
  public abstract Format getMinorGridFormat(short axisType, int axisIndex)
    throws F1Exception;

  public abstract int getMinorTickLength()
    throws UnsupportedFeatureException, F1Exception;

  public abstract int getMinorTickLength(short axisType, int axisIndex)
    throws UnsupportedFeatureException, F1Exception;

  public abstract short getMinorTickStyle()
    throws F1Exception;

  public abstract short getMinorTickStyle(short axisType, int axisIndex)
    throws F1Exception;

  /**
   * A short code, and its setter declares F1Exception.
   */
  public abstract short getPlotEmptyValuesType();

  public abstract Format getPlotFormat();

  /**
   * The print margins are doubles and their setters declare no exception. Paper size, print size
   * and print scale do declare F1Exception on set.
   */
  public abstract double getPrintBottomMargin();

  public abstract double getPrintLeftMargin();

  public abstract short getPrintPaperSize();

  public abstract double getPrintRightMargin();

  public abstract int getPrintScale();

  public abstract short getPrintSize();

  public abstract double getPrintTopMargin();

  /**
   * getSelection and setSelection exchange a Selection object. getSelectionFormat returns a Format
   * for it and can fail with F1Exception.
   */
  public abstract Selection getSelection();

  public abstract Format getSelectionFormat()
    throws F1Exception;

  /**
   * The count is an int and declares no exception, unlike most series-level reads.
   */
  public abstract int getSeriesCount();

  public abstract int getSeriesDisplayOrder()
    throws F1Exception;

  public abstract int getSeriesDisplayOrder(int series)
    throws F1Exception;

  public abstract Format getSeriesFormat(int series)
    throws F1Exception;

  /**
   * Both return ints from no arguments, and their values have the same type as the series and
   * dataPoint parameters taken by the indexed overloads.
   */
  public abstract int getSeriesIndex()
    throws F1Exception;

  public abstract int getDataPointIndex()
    throws F1Exception;

  public abstract Format getSeriesLinesFormat();

  /**
   * A single name by index can fail with F1Exception, while getSeriesNames returns every name as
   * an array and declares none.
   */
  public abstract String getSeriesName(int series)
    throws F1Exception;

  public abstract String[] getSeriesNames();

  /**
   * The series type is a short code, read and set both without a series and with an int series
   * index.
   */
  public abstract short getSeriesType()
    throws F1Exception;

  public abstract short getSeriesType(int series)
    throws F1Exception;

  /**
   * Each series carries a Y axis index. setSeriesYAxisIndex writes it, and getYAxisCount and
   * setYAxisCount govern how many Y axes exist.
   */
  public abstract int getSeriesYAxisIndex()
    throws F1Exception;

  public abstract int getSeriesYAxisIndex(int series)
    throws F1Exception;

  /**
   * An int angle. The setter declares F1Exception, so a value can be refused.
   */
  public abstract int getStartAngle();

  public abstract Templates getTemplates()
    throws F1Exception;

  /**
   * A short position code, with the usual no-argument and (axisType, axisIndex) forms.
   */
  public abstract short getTickLabelPosition()
    throws F1Exception;

  public abstract short getTickLabelPosition(short axisType, int axisIndex)
    throws F1Exception;

  /**
   * Trend lines are addressed by (series, trendLine) in every indexed accessor below. The count is
   * either chart-level or for one given series.
   */
  public abstract int getTrendLineCount()
    throws F1Exception;

  public abstract int getTrendLineCount(int series)
    throws F1Exception;

  /**
   * Backward and forward forecasts are doubles, each with a no-argument form and a (series,
   * trendLine) form.
   */
  public abstract double getTrendLineForecastBackward()
    throws F1Exception;

  public abstract double getTrendLineForecastBackward(int series, int trendLine)
    throws F1Exception;

  public abstract double getTrendLineForecastForward()
    throws F1Exception;

  public abstract double getTrendLineForecastForward(int series, int trendLine)
    throws F1Exception;

  public abstract Format getTrendLineFormat(int series, int trendLine)
    throws F1Exception;

  /**
   * The intercept is a double set together with its automatic flag, for example
   * setTrendLineIntercept(1.5, false). isTrendLineAutomaticIntercept reads the flag back.
   */
  public abstract double getTrendLineIntercept()
    throws F1Exception;

  public abstract double getTrendLineIntercept(int series, int trendLine)
    throws F1Exception;

  /**
   * Order and period are both ints and are read and set independently.
   */
  public abstract int getTrendLineOrder()
    throws F1Exception;

  public abstract int getTrendLineOrder(int series, int trendLine)
    throws F1Exception;

  public abstract int getTrendLinePeriod()
    throws F1Exception;

  public abstract int getTrendLinePeriod(int series, int trendLine)
    throws F1Exception;

  /**
   * Text is set together with an automatic flag, in the same way as data label text.
   */
  public abstract String getTrendLineText()
    throws F1Exception;

  public abstract String getTrendLineText(int series, int trendLine)
    throws F1Exception;

  /**
   * A short type code for the trend line.
   */
  public abstract short getTrendLineType()
    throws F1Exception;

  public abstract short getTrendLineType(int series, int trendLine)
    throws F1Exception;

  public abstract UIHelper getUIHelper();

  public abstract Format getUpBarsFormat();

  public abstract int getYAxisCount();

  /**
   * The type is an int here, while most other type codes in this interface are shorts. The locale
   * information is passed in, not taken from the model.
   */
  public abstract String[] getValueFormats(int type, BasicLocaleInfo localeInfo);

  public abstract boolean hasDrawing();

  public abstract void initChart();

  /**
   * Two separate boolean queries exist, do3Dimensional and is3Dimensional, but only one setter,
   * set3Dimensional.
   */
  public abstract boolean do3Dimensional();

  public abstract boolean is3Dimensional();

  public abstract boolean isAllowSelections();

  public abstract boolean isAntialiasing();

  public abstract boolean isAnyExploded();

  public abstract boolean isAutomaticLayout();

  /**
   * This and the boolean axis flags that follow are read-only checks with the usual no-argument
   * and axis forms. Each has a matching setter further down.
   */
  public abstract boolean isAxisAdjacentVisible()
    throws F1Exception;

  public abstract boolean isAxisAdjacentVisible(short axisType, int axisIndex)
    throws F1Exception;

  public abstract boolean isAxisScaleAutoBaseUnit()
    throws F1Exception;

  public abstract boolean isAxisScaleAutoMajorUnit()
    throws F1Exception;

  public abstract boolean isAxisScaleAutoMajorUnit(short axisType, int axisIndex)
    throws F1Exception;

  public abstract boolean isAxisScaleAutomatic()
    throws F1Exception;

  public abstract boolean isAxisScaleAutomatic(short axisType, int axisIndex)
    throws F1Exception;

  public abstract boolean isAxisScaleAutomaticIntersection()
    throws F1Exception;

  public abstract boolean isAxisScaleAutomaticIntersection(short axisType, int axisIndex)
    throws F1Exception;

  public abstract boolean isAxisScaleAutoTickLabelFrequency()
    throws F1Exception;

  public abstract boolean isAxisScaleAutoMaximum()
    throws F1Exception;

  public abstract boolean isAxisScaleAutoMaximum(short axisType, int axisIndex)
    throws F1Exception;

  public abstract boolean isAxisScaleAutoMinimum()
    throws F1Exception;

  public abstract boolean isAxisScaleAutoMinimum(short axisType, int axisIndex)
    throws F1Exception;

  public abstract boolean isAxisScaleAutoMinorUnit()
    throws F1Exception;

  public abstract boolean isAxisScaleAutoMinorUnit(short axisType, int axisIndex)
    throws F1Exception;

  public abstract boolean isAxisScaleCrossBetween()
    throws F1Exception;

  public abstract boolean isAxisScaleCrossBetween(short axisType, int axisIndex)
    throws F1Exception;

  public abstract boolean isAxisScaleCrossMax()
    throws F1Exception;

  public abstract boolean isAxisScaleCrossMax(short axisType, int axisIndex)
    throws F1Exception;

  public abstract boolean isAxisScaleLogarithmic()
    throws F1Exception;

  public abstract boolean isAxisScaleLogarithmic(short axisType, int axisIndex)
    throws F1Exception;

  /**
   * Only a no-argument getter exists for multiple levels, and no setter is declared in this
   * interface.
   */
  public abstract boolean isAxisScaleMultipleLevels()
    throws F1Exception;

  public abstract boolean isAxisScaleReversed()
    throws F1Exception;

  public abstract boolean isAxisScaleReversed(short axisType, int axisIndex)
    throws F1Exception;

  public abstract boolean isAxisVisible()
    throws F1Exception;

  public abstract boolean isAxisVisible(short axisType, int axisIndex)
    throws F1Exception;

  public abstract boolean isDataLabelAutomaticText()
    throws F1Exception;

  public abstract boolean isDataLabelAutomaticText(int series, int dataPoint)
    throws F1Exception;

  public abstract boolean isDataLabelLinesVisible();

  public abstract boolean isDropLinesVisible();

  /**
   * Keyed by the short error bar type, in the same way as source, value and visibility.
   */
  public abstract boolean isErrorBarsTeeTop(short errorBarsType)
    throws F1Exception;

  public abstract boolean isErrorBarsVisible(short errorBarsType)
    throws F1Exception;

  public abstract boolean isHighLowLinesVisible();

  /**
   * Invert-negative exists at three levels: none named, a series, and a series with a data point.
   * setInvertNegative offers the same three forms.
   */
  public abstract boolean isInvertNegative()
    throws F1Exception;

  public abstract boolean isInvertNegative(int series)
    throws F1Exception;

  public abstract boolean isInvertNegative(int series, int dataPoint)
    throws F1Exception;

  public abstract boolean isLegendVisible();

  public abstract boolean isMajorGridVisible()
    throws F1Exception;

  public abstract boolean isMajorGridVisible(short axisType, int axisIndex)
    throws F1Exception;

  public abstract boolean isMinorGridVisible()
    throws F1Exception;

  public abstract boolean isMinorGridVisible(short axisType, int axisIndex)
    throws F1Exception;

  public abstract boolean isOnScreenPainting();

  public abstract boolean isOpenCloseBarsVisible();

  public abstract boolean isPiesWeighted();

  /**
   * Read-only here, since no setter for the pivot flag is declared.
   */
  public abstract boolean isPivotGraph();

  public abstract boolean isPlotPercent();

  public abstract boolean isPlotStacked();

  public abstract boolean isPlotVisibleValuesOnly();

  public abstract boolean isPrintHCenter();

  public abstract boolean isPrintLandscape();

  public abstract boolean isPrintNoColor();

  public abstract boolean isPrintVCenter();

  /**
   * A per-series flag with no-argument and int overloads. The setter declares F1Exception.
   */
  public abstract boolean isSeriesDrawBarsAsLines()
    throws F1Exception;

  public abstract boolean isSeriesDrawBarsAsLines(int series)
    throws F1Exception;

  public abstract boolean isSeriesLinesVisible();

  public abstract boolean isSizeWithWindow();

  /**
   * The four trend line booleans each have a no-argument form and a (series, trendLine) form.
   * Automatic intercept and text are written through their value-setting methods, not through
   * separate setters.
   */
  public abstract boolean isTrendLineAutomaticIntercept()
    throws F1Exception;

  public abstract boolean isTrendLineAutomaticIntercept(int series, int trendLine)
    throws F1Exception;

  public abstract boolean isTrendLineAutomaticText()
    throws F1Exception;

  public abstract boolean isTrendLineAutomaticText(int series, int trendLine)
    throws F1Exception;

  public abstract boolean isTrendLineDisplayEquation()
    throws F1Exception;

  public abstract boolean isTrendLineDisplayEquation(int series, int trendLine)
    throws F1Exception;

  public abstract boolean isTrendLineDisplayRSquared()
    throws F1Exception;

  public abstract boolean isTrendLineDisplayRSquared(int series, int trendLine)
    throws F1Exception;

  public abstract boolean isVarySeriesColors();

  /**
   * Reads from a caller-supplied stream and returns a short, whereas write takes a short fileType.
   * Both declare F1Exception for failures.
   */
  public abstract short read(InputStream in)
    throws F1Exception;

  public abstract void releaseLock();

  public abstract void removeChartListener(ChartListener listener);

  /**
   * The no-argument form names no item, while the int overload removes the item at that index.
   */
  public abstract void removeLegendItem()
    throws F1Exception;

  public abstract void removeLegendItem(int item)
    throws F1Exception;

  /**
   * Three overloads: one names nothing, one names only a trendLine, and one names both series and
   * trendLine. The middle form leaves the series to the implementation.
   */
  public abstract void removeTrendLine()
    throws F1Exception;

  public abstract void removeTrendLine(int trendLine)
    throws F1Exception;

  public abstract void removeTrendLine(int series, int trendLine)
    throws F1Exception;

  public abstract void removeViewListener(ViewListener listener);

  /**
   * A single setter that serves both is3Dimensional and do3Dimensional.
   */
  public abstract void set3Dimensional(boolean enable);

  public abstract void set3DSeriesNumSides(int numSides)
    throws F1Exception;

  public abstract void set3DSeriesNumSides(int series, int numSides)
    throws F1Exception;

  public abstract void set3DSeriesTopRatio(int topRatio)
    throws F1Exception;

  public abstract void set3DSeriesTopRatio(int series, int topRatio)
    throws F1Exception;

  /**
   * A setter with no matching getter in this interface.
   */
  public abstract void setAllowFontScale(boolean allow);

  public abstract void setAllowSelections(boolean allow);

  public abstract void setAntialiasing(boolean enable);

  public abstract void setAutomaticLayout(boolean automatic);

  /**
   * From here the setters mirror the getters above: each no-argument form has an (axisType,
   * axisIndex, value) twin, with the value always last.
   */
  public abstract void setAxisAdjacentVisible(boolean visible)
    throws F1Exception;

  public abstract void setAxisAdjacentVisible(short axisType, int axisIndex, boolean visible)
    throws F1Exception;

  public abstract void setAxisFormat(short axisType, int axisIndex, Format format)
    throws F1Exception;

  public abstract void setAxisLengthRatio(int ratio)
    throws F1Exception;

  public abstract void setAxisLengthRatio(short axisType, int axisIndex, int ratio)
    throws F1Exception;

  public abstract void setAxisScaleAutoBaseUnit(boolean automatic)
    throws F1Exception;

  public abstract void setAxisScaleAutoMajorUnit(boolean automatic)
    throws F1Exception;

  public abstract void setAxisScaleAutoMajorUnit(short axisType, int axisIndex, boolean automatic)
    throws F1Exception;

  public abstract void setAxisScaleAutomatic(boolean automatic)
    throws F1Exception;

  public abstract void setAxisScaleAutomatic(short axisType, int axisIndex, boolean automatic)
    throws F1Exception;

  public abstract void setAxisScaleAutoMaximum(boolean automatic)
    throws F1Exception;

  public abstract void setAxisScaleAutoMaximum(short axisType, int axisIndex, boolean automatic)
    throws F1Exception;

  public abstract void setAxisScaleAutoMinimum(boolean automatic)
    throws F1Exception;

  public abstract void setAxisScaleAutoMinimum(short axisType, int axisIndex, boolean automatic)
    throws F1Exception;

  public abstract void setAxisScaleAutoMinorUnit(boolean automatic)
    throws F1Exception;

  public abstract void setAxisScaleAutoMinorUnit(short axisType, int axisIndex, boolean automatic)
    throws F1Exception;

  public abstract void setAxisScaleCrossBetween(boolean crossBetween)
    throws F1Exception;

  public abstract void setAxisScaleCrossBetween(short axisType, int axisIndex, boolean crossBetween)
    throws F1Exception;

  public abstract void setAxisScaleCrossMax(boolean crossMax)
    throws F1Exception;

  public abstract void setAxisScaleCrossMax(short axisType, int axisIndex, boolean crossMax)
    throws F1Exception;

  /**
   * Writes the value and the automatic flag together, so one call sets both.
   */
  public abstract void setAxisScaleIntersection(double intersection, boolean automatic)
    throws F1Exception;

  public abstract void setAxisScaleIntersection(short axisType, int axisIndex, double intersection, boolean automatic)
    throws F1Exception;

  public abstract void setAxisScaleLogarithmic(boolean logarithmic)
    throws F1Exception;

  public abstract void setAxisScaleLogarithmic(short axisType, int axisIndex, boolean logarithmic)
    throws F1Exception;

  public abstract void setAxisScaleMajorUnit(double majorUnit)
    throws F1Exception;

  public abstract void setAxisScaleMajorUnit(short axisType, int axisIndex, double majorUnit)
    throws F1Exception;

  /**
   * Has only the no-axis form, so the axis it writes is the one the implementation treats as
   * current.
   */
  public abstract void setAxisScaleMajorUnitAndInterval(short unit, int interval)
    throws F1Exception;

  public abstract void setAxisScaleMajorDivisions(int divisions)
    throws F1Exception;

  public abstract void setAxisScaleMajorDivisions(short axisType, int axisIndex, int divisions)
    throws F1Exception;

  public abstract void setAxisScaleMinorDivisions(int divisions)
    throws F1Exception;

  public abstract void setAxisScaleMinorDivisions(short axisType, int axisIndex, int divisions)
    throws F1Exception;

  public abstract void setAxisScaleMinorUnit(double minorUnit)
    throws F1Exception;

  public abstract void setAxisScaleMinorUnit(short axisType, int axisIndex, double minorUnit)
    throws F1Exception;

  public abstract void setAxisScaleReversed(boolean reversed)
    throws F1Exception;

  public abstract void setAxisScaleReversed(short axisType, int axisIndex, boolean reversed)
    throws F1Exception;

  public abstract void setAxisScaleTickFrequency(int frequency)
    throws F1Exception;

  public abstract void setAxisScaleTickFrequency(short axisType, int axisIndex, int frequency)
    throws F1Exception;

  public abstract void setAxisScaleTickLabelFrequency(int frequency)
    throws F1Exception;

  /**
   * The only tick label frequency setter that also sets the automatic flag. The one-argument form
   * leaves that flag to the implementation.
   */
  public abstract void setAxisScaleTickLabelFrequency(int frequency, boolean automatic)
    throws F1Exception;

  public abstract void setAxisScaleTickLabelFrequency(short axisType, int axisIndex, int frequency)
    throws F1Exception;

  public abstract void setAxisScaleType(short scaleType)
    throws F1Exception;

  public abstract void setAxisScaleType(short axisType, int axisIndex, short scaleType)
    throws F1Exception;

  public abstract void setAxisScaleUnitAndInterval(short axisType, int axisIndex, short unit, int interval)
    throws F1Exception;

  public abstract void setAxisScaleUnitAndInterval(short unit, int interval)
    throws F1Exception;

  /**
   * The only way through this interface to set scale bounds. Both limits are always passed
   * together.
   */
  public abstract void setAxisScaleValueRange(double minimum, double maximum)
    throws F1Exception;

  public abstract void setAxisScaleValueRange(short axisType, int axisIndex, double minimum, double maximum)
    throws F1Exception;

  public abstract void setAxisTitleFormat(short axisType, int axisIndex, Format format)
    throws F1Exception;

  public abstract void setAxisVisible(boolean visible)
    throws F1Exception;

  public abstract void setAxisVisible(short axisType, int axisIndex, boolean visible)
    throws F1Exception;

  public abstract void setBarGapRatio(int ratio)
    throws F1Exception;

  public abstract void setBarGapRatioBetweenCategories(int ratio)
    throws F1Exception;

  public abstract void setBubbleSize(int size)
    throws F1Exception;

  public abstract void setChartFormat(Format format)
    throws F1Exception;

  public abstract void setChartTitleFormat(Format format)
    throws F1Exception;

  /**
   * Declares InvalidArgumentException ahead of F1Exception, so callers can catch a bad chart type
   * code on its own.
   */
  public abstract void setChartType(short chartType)
    throws InvalidArgumentException, F1Exception;

  /**
   * Takes an int wizard format, and no getter for it is declared.
   */
  public abstract void setChartWizardFormat(int wizardFormat)
    throws F1Exception;

  public abstract void setDataLabelFormat(int series, Format format)
    throws F1Exception;

  public abstract void setDataLabelFormat(int series, int dataPoint, Format format)
    throws F1Exception;

  public abstract void setDataLabelLinesFormat(Format format)
    throws F1Exception;

  public abstract void setDataLabelLinesVisible(boolean visible);

  /**
   * Text plus automatic flag in one call. The indexed form adds (series, dataPoint) before them.
   */
  public abstract void setDataLabelText(String text, boolean automatic)
    throws F1Exception;

  public abstract void setDataLabelText(int series, int dataPoint, String text, boolean automatic)
    throws F1Exception;

  public abstract void setDataPointExplosion(int explosion)
    throws F1Exception;

  public abstract void setDataPointExplosion(int series, int dataPoint, int explosion)
    throws F1Exception;

  public abstract void setDataPointFormat(int series, int dataPoint, Format format)
    throws F1Exception;

  public abstract void setDoughnutPercent(int percent)
    throws F1Exception;

  public abstract void setDownBarsFormat(Format format)
    throws F1Exception;

  public abstract void setDropLinesFormat(Format format)
    throws F1Exception;

  public abstract void setDropLinesVisible(boolean visible);

  /**
   * Every error bar setter takes the short type as its first argument, which selects the bars the
   * value applies to.
   */
  public abstract void setErrorBarsSource(short errorBarsType, short source)
    throws F1Exception;

  public abstract void setErrorBarsTeeTop(short errorBarsType, boolean teeTop)
    throws F1Exception;

  public abstract void setErrorBarsValue(short errorBarsType, double value)
    throws F1Exception;

  public abstract void setErrorBarsVisible(short errorBarsType, boolean visible)
    throws F1Exception;

  public abstract void setExplosion(int explosion)
    throws F1Exception;

  public abstract void setHighLowLinesFormat(Format format)
    throws F1Exception;

  public abstract void setHighLowLinesVisible(boolean visible);

  public abstract void setInvertNegative(boolean invert)
    throws F1Exception;

  public abstract void setInvertNegative(int series, boolean invert)
    throws F1Exception;

  public abstract void setInvertNegative(int series, int dataPoint, boolean invert)
    throws F1Exception;

  public abstract void setLegendFormat(Format format)
    throws F1Exception;

  public abstract void setLegendItemFormat(int item, Format format)
    throws F1Exception;

  public abstract void setLegendPlacement(short placement)
    throws F1Exception;

  public abstract void setLegendVisible(boolean visible);

  public abstract void setMajorGridFormat(short axisType, int axisIndex, Format format)
    throws F1Exception;

  public abstract void setMajorGridVisible(boolean visible)
    throws F1Exception;

  public abstract void setMajorGridVisible(short axisType, int axisIndex, boolean visible)
    throws F1Exception;

  public abstract void setMajorTickLength(int length)
    throws UnsupportedFeatureException, F1Exception;

  public abstract void setMajorTickLength(short axisType, int axisIndex, int length)
    throws UnsupportedFeatureException, F1Exception;

  public abstract void setMajorTickStyle(short style)
    throws F1Exception;

  public abstract void setMajorTickStyle(short axisType, int axisIndex, short style)
    throws F1Exception;

  public abstract void setMinorGridFormat(short axisType, int axisIndex, Format format)
    throws F1Exception;

  public abstract void setMinorGridVisible(boolean visible)
    throws F1Exception;

  public abstract void setMinorGridVisible(short axisType, int axisIndex, boolean visible)
    throws F1Exception;

  public abstract void setMinorTickLength(int length)
    throws UnsupportedFeatureException, F1Exception;

  public abstract void setMinorTickLength(short axisType, int axisIndex, int length)
    throws UnsupportedFeatureException, F1Exception;

  public abstract void setMinorTickStyle(short style)
    throws F1Exception;

  public abstract void setMinorTickStyle(short axisType, int axisIndex, short style)
    throws F1Exception;

  public abstract void setOnScreenPainting(boolean onScreen);

  public abstract void setOpenCloseBarsVisible(boolean visible);

  public abstract void setPlotEmptyValuesType(short emptyValuesType)
    throws F1Exception;

  public abstract void setPlotFormat(Format format)
    throws F1Exception;

  public abstract void setPlotPercent(boolean percent);

  public abstract void setPlotStacked(boolean stacked);

  public abstract void setPlotVisibleValuesOnly(boolean visibleOnly);

  public abstract void setPiesWeighted(boolean weighted);

  public abstract void setPrintBottomMargin(double margin);

  public abstract void setPrintHCenter(boolean center);

  public abstract void setPrintLandscape(boolean landscape);

  public abstract void setPrintLeftMargin(double margin);

  public abstract void setPrintNoColor(boolean noColor);

  public abstract void setPrintPaperSize(short paperSize)
    throws F1Exception;

  public abstract void setPrintRightMargin(double margin);

  public abstract void setPrintScale(int scale)
    throws F1Exception;

  public abstract void setPrintSize(short printSize)
    throws F1Exception;

  public abstract void setPrintTopMargin(double margin);

  public abstract void setPrintVCenter(boolean center);

  public abstract void setSelection(Selection selection)
    throws F1Exception;

  public abstract void setSelectionFormat(Format format)
    throws F1Exception;

  public abstract void setSeriesDisplayOrder(int order)
    throws F1Exception;

  public abstract void setSeriesDisplayOrder(int series, int order)
    throws F1Exception;

  public abstract void setSeriesDrawBarsAsLines(boolean asLines)
    throws F1Exception;

  public abstract void setSeriesDrawBarsAsLines(int series, boolean asLines)
    throws F1Exception;

  public abstract void setSeriesFormat(int series, Format format)
    throws F1Exception;

  public abstract void setSeriesLinesFormat(Format format)
    throws F1Exception;

  public abstract void setSeriesLinesVisible(boolean visible);

  public abstract void setSeriesType(short seriesType)
    throws F1Exception;

  public abstract void setSeriesType(int series, short seriesType)
    throws F1Exception;

  public abstract void setSeriesYAxisIndex(int yAxisIndex)
    throws F1Exception;

  public abstract void setSeriesYAxisIndex(int series, int yAxisIndex)
    throws F1Exception;

  public abstract void setSizeWithWindow(boolean sizeWithWindow);

  public abstract void setStartAngle(int angle)
    throws F1Exception;

  public abstract void setTickLabelPosition(short position)
    throws F1Exception;

  public abstract void setTickLabelPosition(short axisType, int axisIndex, short position)
    throws F1Exception;

  public abstract void setTrendLineDisplayEquation(boolean display)
    throws F1Exception;

  public abstract void setTrendLineDisplayEquation(int series, int trendLine, boolean display)
    throws F1Exception;

  public abstract void setTrendLineDisplayRSquared(boolean display)
    throws F1Exception;

  public abstract void setTrendLineDisplayRSquared(int series, int trendLine, boolean display)
    throws F1Exception;

  public abstract void setTrendLineForecastBackward(double forecast)
    throws F1Exception;

  public abstract void setTrendLineForecastBackward(int series, int trendLine, double forecast)
    throws F1Exception;

  public abstract void setTrendLineForecastForward(double forecast)
    throws F1Exception;

  public abstract void setTrendLineForecastForward(int series, int trendLine, double forecast)
    throws F1Exception;

  /**
   * Every trend line setter with indexes takes (series, trendLine) first and the value last.
   */
  public abstract void setTrendLineFormat(int series, int trendLine, Format format)
    throws F1Exception;

  public abstract void setTrendLineIntercept(double intercept, boolean automatic)
    throws F1Exception;

  public abstract void setTrendLineIntercept(int series, int trendLine, double intercept, boolean automatic)
    throws F1Exception;

  public abstract void setTrendLineOrder(int order)
    throws F1Exception;

  public abstract void setTrendLineOrder(int series, int trendLine, int order)
    throws F1Exception;

  public abstract void setTrendLinePeriod(int period)
    throws F1Exception;

  public abstract void setTrendLinePeriod(int series, int trendLine, int period)
    throws F1Exception;

  public abstract void setTrendLineText(String text, boolean automatic)
    throws F1Exception;

  public abstract void setTrendLineText(int series, int trendLine, String text, boolean automatic)
    throws F1Exception;

  public abstract void setTrendLineType(short trendLineType)
    throws F1Exception;

  public abstract void setTrendLineType(int series, int trendLine, short trendLineType)
    throws F1Exception;

  public abstract void setUpBarsFormat(Format format)
    throws F1Exception;

  /**
   * Changing the count affects which axisIndex values are meaningful for Y axis calls and for
   * setSeriesYAxisIndex.
   */
  public abstract void setYAxisCount(int count)
    throws F1Exception;

  public abstract void setVarySeriesColors(boolean vary);

  /**
   * Takes no arguments, so it acts without any series or point being named, matching
   * isAnyExploded.
   */
  public abstract void unexplode();

  /**
   * These uses... predicates are boolean checks that a caller can make before calling the axis,
   * cross-between, label-line, scale-type or size-value methods.
   */
  public abstract boolean usesAxes();

  public abstract boolean usesCrossBetween();

  public abstract boolean usesDataLabelLines();

  public abstract boolean usesScaleType();

  public abstract boolean usesSizeValues();

  /**
   * Writes to a caller-supplied stream in the format named by the short fileType. It declares
   * F1Exception for failures.
   */
  public abstract void write(OutputStream out, short fileType)
    throws F1Exception;
}
