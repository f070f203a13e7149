/*
 * Keeps the settings of one trend line on a chart series and computes the points that draw it when
 * they are asked for. Each setter checks its argument, stores the value only when it changes, then
 * calls invalidate. invalidate can mark the cached points stale, refresh axis scales and rebuild
 * the automatic name, and it always invalidates the owning series. getPlotValues recomputes only
 * when the points are stale: type 4 takes a moving average, and the other types fit a regression
 * with linest and evaluate it through trend over an x grid built by fillXValuesNewValues. The work
 * happens in the chart's calc stack and global data point array, and calcStack2PlotValues copies
 * the result into this line's own PlotValues.
 */
package com.f1j.chart;

import com.f1j.util.Array;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;
import com.f1j.util.SortedArray;
import com.f1j.util.Value;
import com.f1j.util.ValueArray;

public class TrendLineImpl extends LineImpl implements TrendLine {
 /**
  * NaN means the intercept is automatic. Any other value is a fixed intercept that the fits remove
  * from y before fitting and restore afterwards.
  */
 public double         m_dIntercept;
 public double         m_dForecastBackward;
 public double         m_dForecastForward;
 public boolean        m_bDisplayEquation;
 public boolean        m_bDisplayRSquared;
 /**
  * Window size for the moving average (type 4). setPeriod keeps it at least 2 and below the
  * series' data point count.
  */
 public int            m_iPeriod;
 /**
  * Polynomial degree for type 0. The fits use at most one less than the number of points, so order
  * 4 over 3 points gives 2 power columns.
  */
 public int            m_iOrder;
 /**
  * Trend kind as validateText and getPlotValues read it: -1 linear, 0 polynomial, 1 exponential, 2
  * logarithmic, 3 power, 4 moving average.
  */
 public short          m_sType;
 public LegendItemImpl m_legendItem;
 private SeriesImpl    m_series;
 private CharBuffer    m_text;
 /**
  * When true, validateText rebuilds m_text from the type and series name. When false, m_text keeps
  * whatever setName stored.
  */
 private boolean       m_bAutoText;
 /**
  * Cached result of getPlotValues. It is null when there are too few points or the fit failed, and
  * otherwise calcStack2PlotValues reuses it as its target.
  */
 private PlotValues    m_plotValues;
 /**
  * Smallest and largest x seen by fillDataPointValues. On a value-scale x axis
  * fillXValuesNewValues takes them as its range, so a data fill has to run first.
  */
 private double        m_xMin;
 private double        m_xMax;

 /**
  * Sets only the series, the legend item and the text buffer. The type, intercept, name mode and
  * other settings are given their values by init().
  */
 TrendLineImpl( SeriesImpl series) {
				  m_series = series;
				  m_legendItem = new LegendItemTrendLineImpl(this);
				  m_text = new CharBuffer();
			  }
 /**
  * Builds only the superclass part; sharedCopy fills in this class's fields.
  */
 protected TrendLineImpl(TrendLineImpl src, CopyInfo copyInfo)
				  {
					  super(src,copyInfo);
				  }
 public Mutable sharedNewInstance(CopyInfo copyInfo) { return new TrendLineImpl(this, copyInfo); }
 public void     sharedCopy(Const src, CopyInfo copyInfo)
			  {
				  TrendLineImpl trendLineSrc = (TrendLineImpl)src;
	       
				  m_text =	              Helpers.clone(trendLineSrc.m_text, copyInfo);
				  m_legendItem =          (LegendItemTrendLineImpl)Helpers.clone(trendLineSrc.m_legendItem, copyInfo);
				  m_bAutoText =           trendLineSrc.m_bAutoText;
				  m_bDisplayEquation =    trendLineSrc.m_bDisplayEquation;
				  m_bDisplayRSquared =    trendLineSrc.m_bDisplayRSquared;
				  m_dIntercept =          trendLineSrc.m_dIntercept;
				  m_dForecastBackward =   trendLineSrc.m_dForecastBackward;
				  m_dForecastForward =    trendLineSrc.m_dForecastForward;
				  m_iPeriod =             trendLineSrc.m_iPeriod;
				  m_iOrder =              trendLineSrc.m_iOrder;
				  m_sType =               trendLineSrc.m_sType; 
				  super.sharedCopy(src, copyInfo);
	       
				  // The series is mapped to its counterpart in the copy, so the copied trend line
				  // refers to the destination series rather than the source's.
				  m_series = (SeriesImpl)Helpers.getDstCopy(trendLineSrc.m_series, copyInfo);
	       
				  // Neither the cached plot values nor the x range are copied, so the copy is
				  // marked stale and recomputes on its first getPlotValues.
				  invalidatePlotValues();
			  }
	    
 public void delete() {
				 // Removes this line by its position, which getIndex finds by looking it up in the
				 // series' trend line array.
				 m_series.removeTrendLineNoCheck(getIndex());
			 }
    
 public int  getAutoLineWidth()             { return 30; }
 public int  getAutoPaletteIndex() { return 0; }
 public double getForecastBackward()              { return m_dForecastBackward; }
 public double getForecastForward()               { return m_dForecastForward; }
 public int  getIndex()                     { return m_series.getTrendLineArray().find(this); }
 /**
  * Reports 0.0 while the intercept is automatic, so callers never see the NaN marker.
  */
 public double getIntercept()                     { return isAutoIntercept() ? 0.0 : m_dIntercept; }
 public String getName()                      { return m_text.toString(); }
 public int  getOrder()                     { return m_iOrder; }
 public int  getPeriod()                    { return m_iPeriod; }
 public int  getSeriesIndex()               { return m_series.getIndex(); }
 public short getType()                      { return m_sType; }
 public boolean  isAutoIntercept()                { return Double.isNaN(m_dIntercept); }
 public boolean  isAutoText()                     { return m_bAutoText; }
 public boolean  isDefaultFormat()                { return m_line.isAuto(); }
 public boolean  isDisplayEquation()              { return m_bDisplayEquation; }
 public boolean  isDisplayRSquared()              { return m_bDisplayRSquared; }
    
				  
 public FormatBuffer  getLegendBuffer( FormatBuffer formatBuffer)
			  {
				  formatBuffer.init( m_text);
				  return formatBuffer;
			  }
    
 public void setDisplayEquation(boolean bDisplayEquation)
			  {
				  if (m_bDisplayEquation != bDisplayEquation)
				  {
					  m_bDisplayEquation = bDisplayEquation;
					  // Only the label changes, so the plot values and the name are left alone,
					  // but the series is still invalidated.
					  invalidate(false,false,false);
				  }
			  }
    
 public void setDisplayRSquared(boolean bDisplayRSquared)
			  {
				  if (m_bDisplayRSquared != bDisplayRSquared)
				  {
					  m_bDisplayRSquared = bDisplayRSquared;
					  invalidate(false,false,false);
				  }
			  }
    
 public void setForecastBackward(double dForecastBackward) throws F1Exception
			  {
				  if (!Helpers.checkTrendLineForecast(dForecastBackward)) ObjConst.throwF1BadArgument();
				  if (m_dForecastBackward != dForecastBackward)
				  {
					  m_dForecastBackward = dForecastBackward;
					  // A forecast widens the x range, so the points are marked stale, the axis
					  // scales are refreshed and invalidateAll is passed true.
					  invalidate(true,true,false);
				  }
			  }
    
 public void setForecastForward(double dForecastForward) throws F1Exception
			  {
				  if (!Helpers.checkTrendLineForecast(dForecastForward)) ObjConst.throwF1BadArgument();
				  if (m_dForecastForward != dForecastForward)
				  {
					  m_dForecastForward = dForecastForward;
					  invalidate(true,true,false);
				  }
			  }
    
 public void setIntercept( double dIntercept, boolean auto, boolean bInvalidate)
			  {
				  // Automatic is stored as NaN. NaN never equals itself, so asking for automatic
				  // when it is already automatic still passes the test below and assigns again.
				  if (auto) dIntercept = Double.NaN;
				  if (m_dIntercept != dIntercept)
				  {
					  m_dIntercept = dIntercept;
					  // With bInvalidate false the value is stored, but the cached plot values
					  // stay as they are until something else marks them stale.
					  if (bInvalidate) invalidate(false,true,false);
				  }
			  }
    
 public void setOrder(int iOrder) throws F1Exception
			  {
				  if (!Helpers.checkTrendLineOrder(iOrder)) ObjConst.throwF1BadArgument();
				  if (m_iOrder != iOrder)
				  {
					  m_iOrder = iOrder;
					  invalidate(false,true,false);
				  }
			  }
    
 public void setPeriod(int iPeriod) throws F1Exception
			  {
				  // Example: with 10 data points the accepted periods are 2 through 9, and period
				  // 9 still leaves 10 - 8 = 2 averages for calcMovingAverage.
				  if (iPeriod < 2 || iPeriod >= m_series.getDataPointCount()) ObjConst.throwF1BadArgument();
				  if (m_iPeriod != iPeriod)
				  {
					  m_iPeriod = iPeriod;
					  // The period is part of the automatic moving average name, so the text is
					  // rebuilt as well.
					  invalidate(false,true,true);
				  }
			  }
    
 public void setName(String sText, boolean auto, boolean bValidate)
			  {
				  m_bAutoText = auto;
				  // With auto true the text argument is ignored, and validateText rebuilds the
				  // name when bValidate is set.
				  if (!auto) m_text.init(sText);
				  if (bValidate) invalidate(false,false,true);
			  }
    
 public void setType( short sType) throws F1Exception
			  {
				  if (!Helpers.checkTrendLineType(sType)) ObjConst.throwF1BadArgument();
				  if (m_sType != sType)
				  {
					  m_sType = sType;
					  // The type changes both the equation and the automatic name, so both are
					  // refreshed.
					  invalidate(false,true,true);
				  }
			  }
    
 /**
  * True for the codes 0 to 3. It is false for linear (-1), for the moving average (4) and for any
  * other code.
  */
 public boolean usesMultipleXValues()
			  {
				  switch (m_sType)
	       
				  {
	       case 0:
	       case 1:
	       case 2:
	       case 3: {
		       return(true);
	       }
				  }
	    
				  return(false);
	    
			  }
    
 /**
  * Every type except the moving average uses the forecast settings, and getUsedForecast and
  * fillXValuesNewValues depend on this test.
  */
 boolean usesForecast()
			  {
				  return(m_sType != 4);
			  }
    
 boolean usesOrder()
			  {
				  return(m_sType == 0);
			  }
    
 boolean usesPeriod()
			  {
				  return(m_sType == 4);
			  }
    
 void    addFont(SortedArray fontArray) { m_legendItem.addFont(fontArray); }
 void autoScaleFont()           { m_legendItem.autoScaleFont(); }
 void font2Default()           { m_legendItem.font2Default(); }
 final ChartImpl getChart()
			  {
				  return(m_series.getChart());
			  }
    
 /**
  * These arrays come from the chart, and the calc methods overwrite them on every recomputation.
  */
 final ValueArray[] getCalcStack()
			  {
				  return(getChart().getCalcStack());
			  }
    
 final LegendImpl getLegend()     { return m_series.getLegend(); }
 final PlotImpl  getPlot()       { return m_series.getPlot(); }
 /**
  * Returns 0.0 for the moving average whatever forecast values are stored.
  */
 double getUsedForecast(boolean isForward)
			  {
				  if (usesForecast())
	       
				  {
					  return(isForward ? m_dForecastForward : m_dForecastBackward);
				  }
				  return(0.0);
			  }
    
 void getFormatValues(FormatImpl formatClass)
			  {
				  super.getFormatValues(formatClass);
	    
				  formatClass.m_line.setAutoValues(getAutoPaletteIndex(),getAutoLineWidth());
			  }
    
 /**
  * Resets the line to a linear trend with an automatic intercept and name. validateText reads the
  * chart and the series name through m_series, so the series must already be set.
  */
 void init()
			  {
				  m_line.init(false);
				  m_legendItem.init();
				  m_bDisplayRSquared = false;
				  m_bDisplayEquation = false;
				  m_dIntercept = Double.NaN;
				  m_dForecastForward = 0.0;
				  m_dForecastBackward = 0.0;
				  m_iPeriod = Helpers.kDefaultTrendLinePeriod;
				  m_iOrder = Helpers.kDefaultTrendLineOrder;
				  m_sType = -1;
				  m_bAutoText = true;
	    
				  invalidatePlotValues();
				  validateText();
			  }
    
 public void init( SeriesImpl series)
			  {
				  m_line.init(series.m_backDrop.m_line);
			  }
    
 void invalidate()
			  {
				  invalidate(false,false,false);
			  }
    
 /**
  * The three flags are independent: stale plot values with an axis rescale, a rebuilt name, and a
  * series invalidation that always runs with bInvalidateSeries passed through.
  */
 void invalidate(boolean bInvalidateSeries, boolean bInvalidatePlotValues, boolean bValidateText)
			  {
				  if (bInvalidatePlotValues)
				  {
					  invalidatePlotValues();
					  m_series.updateAxisScales();
				  }
				  if (bValidateText)
				  {
					  validateText();
				  }
				  m_series.invalidateAll(bInvalidateSeries);
			  }
    
 /**
  * Only sets the flag; the next getPlotValues does the computing.
  */
 void invalidatePlotValues() { m_bNeedsValidated = true; }
 void setFontsAsUsed()       { m_legendItem.setFontsAsUsed(); }
    
 /**
  * Runs when the series data change. The automatic name contains the series name, and the points
  * depend on the data.
  */
 void updateData()
			  {
				  validateText();
				  invalidatePlotValues();
			  }
    
 void validateText()
			  {
	  // Only automatic names are rebuilt; a name stored with auto false is left as it is.
	  if (m_bAutoText) {
    	  ChartImpl chartImpl = getChart();
    	  String seriesName = m_series.getName();
    	  int stringID = 0;
    	  String sText;
    	  // The moving average name is built from the period. The other types pick a resource by
    	  // type code, and stringID stays 0 for an unknown code.
    	  if (m_sType == 4) {
    		  sText = chartImpl.formatRscString(Resources.rscMovingAverage, String.valueOf(m_iPeriod), seriesName);
    	  }
    	  else {
    		  switch (m_sType) {
    		  case -1 : stringID = Resources.rscLinear; break;
    		  case 0  : stringID = Resources.rscPolynomial; break;
    		  case 1  : stringID = Resources.rscExponential; break;
    		  case 2  : stringID = Resources.rscLogarithmic; break;
    		  case 3  : stringID = Resources.rscPower; break;
    		  }
    		  sText = chartImpl.formatRscString(Resources.rscTrendLineFormat, stringID, seriesName);
    	  }
    	  m_text.init(sText);
	  }

			  }
    
 /**
  * Set by invalidatePlotValues and cleared in getPlotValues once the cache has been rebuilt.
  */
 private boolean   m_bNeedsValidated;
 /**
  * Recomputes only when stale, so a call with a different iBoundsIndex gets the cached points
  * until something invalidates them.
  */
 public PlotValues getPlotValues(int iBoundsIndex)
			  {
 if (m_bNeedsValidated) {
	  if (m_sType == 4) {
		  calcMovingAverage();
	  }
	  else {
		  Array dataPointArray = m_series.getPlottableDataPoints(true);
		  // A fit needs at least two plottable points. With one or none the trend has no points at
		  // all.
		  if (dataPointArray.getSize() > 1) {
			  switch (m_sType) {
			  case -1 : {
							 calcLinear(dataPointArray); 
							 break;
						 }
			  case 0 : {
							     calcPolynomial(dataPointArray,iBoundsIndex); 
							     break;
						     }
			  case 1 : {
							    calcExponential(dataPointArray,iBoundsIndex); 
							    break;
						    }
			  case 2 : {
							    calcLogarithmic(dataPointArray,iBoundsIndex); 
							    break;
						    }
			  case 3 : {
						  calcPower(dataPointArray,iBoundsIndex); 
						  break;
					  }
			  }
		  }
		  else {
			  m_plotValues = null;
		  }
	  }

	  // Cleared even when the fit failed, so a null result is cached as well.
	  m_bNeedsValidated = false;

 }

 return(m_plotValues);
    
			  }
    
 /**
  * When the chart uses scale types and the x axis is a time or value axis, every series point,
  * plottable or not, is copied into the chart's global array and sorted. Otherwise the series' own
  * array is returned. The global array is shared, so its content holds only until the next call.
  */
 private Array getSortedDataPoints()
			  {
	  XAxisImpl xAxisImpl;
	  int iDataPointCount;
	  Array globalDataPointArray;
	  Array dataPointArray;
	  DataPointImpl dataPointImpl;
    
	  xAxisImpl = this.getPlot().getXAxisImpl(0);
    
	  if ((getChart().usesScaleType()) &&
			  (xAxisImpl.isTimeScale() || xAxisImpl.isValueScale())) {
		  globalDataPointArray = getChart().getGlobalDataPointArray();
		  iDataPointCount = m_series.getDataPointCount();
		  globalDataPointArray.setSize(iDataPointCount, false);
		  for (int i = 0; i < iDataPointCount; i++) {
			  dataPointImpl = m_series.getDataPointImpl( i);
			  globalDataPointArray.setObject(i, dataPointImpl);
		  }
		  globalDataPointArray.sort();
		  dataPointArray = globalDataPointArray;
	  }
	  else {
		  dataPointArray = m_series.getDataPointArray();
	  }
	  return(dataPointArray);
			  }
    
 private void calcMovingAverage()
			  {
	  Array    dataPointArray;
	  int      iDataPointCount;
	  int      iCount;
	  ScaleImpl xScale;
	  boolean   bHasUndefined;
	  boolean   bValueScale;
	  int      iSkip = m_iPeriod-1;
    
	  dataPointArray = getSortedDataPoints();
	  iDataPointCount = dataPointArray.getSize();
	  // Example: period 3 over the values 2, 4, 6 and 8 gives iSkip 2 and iCount 2. The averages
	  // are 4 (of 2, 4, 6) and 6 (of 4, 6, 8), placed at the x of the third and fourth points.
	  iCount = iDataPointCount - iSkip;
	  if (iCount > 1) {
		  // We need three calc arrays
		  ValueArray[] valueArrayList = getCalcStack();
		  // Use a subscript to make the code easier to read
		  ValueArray valueArray0 = valueArrayList[0];
		  ValueArray valueArray1 = valueArrayList[1];
		  ValueArray valueArray2 = valueArrayList[2];
		  valueArray0.setSize(iCount,1);
		  valueArray1.setSize(iCount,1);
		  // Slot 2 keeps every raw value, with NaN for non-plottable points, so the oldest value
		  // can be taken out of the running sum later.
		  valueArray2.setSize(iDataPointCount,1);
		  int     iAvgIndex = 0;
		  int     iDataValueCount = 0;
		  double  dSum = 0.0;
		  double  dDataValue;
		  xScale = this.getPlot().getXAxisImpl(0).m_scale;
		  bHasUndefined = false;
		  bValueScale = this.getPlot().getXAxisImpl(0).isValueScale();
		  for(int i = 0; i < iDataPointCount; i++) {
			  DataPointImpl dataPoint = (DataPointImpl)dataPointArray.getObject(i);
			  dDataValue = dataPoint.getYValueNotCheckScale();
			  if (dataPoint.isPlottable()) {
				  iDataValueCount++;
				  dSum += dDataValue;
			  }
			  else {
				  // Non-plottable points are left out of the average
				  dDataValue = Double.NaN;
			  }
			  valueArray2.getValue(i,0).setValue(dDataValue);
			  if (i >= iSkip) {
				  double dX;
				  double dAvg;
				  // A window with no plottable point has no average. It is marked NaN here and
				  // dropped later by calcStack2PlotValues.
				  if (iDataValueCount > 0) {
					  dAvg = dSum / iDataValueCount;
				  }
				  else {
					  dAvg = Double.NaN;
					  bHasUndefined = true;
				  }
				  // Each average goes at the x of the newest point in its window: that point's x
				  // value on a value axis, otherwise its scale index.
				  dX = (bValueScale) ? dataPoint.getXValueNotCheckScale() : xScale.dataPointIndex2ScaleIndex(dataPoint.getIndex());
				  valueArray0.getValue(iAvgIndex,0).setValue(dAvg);
				  valueArray1.getValue(iAvgIndex,0).setValue(dX);
				  // drop the oldest value from the running sum
				  dDataValue = valueArray2.getValue(iAvgIndex,0).getNumber();
				  // Row iAvgIndex is the first point of the window just averaged. NaN rows were
				  // never added to the sum, so they are not subtracted either.
				  if (!Double.isNaN(dDataValue)) {
					  iDataValueCount--;
					  dSum -= dDataValue;
				  }
				  iAvgIndex++;
			  }
		  }
		  calcStack2PlotValues(valueArray0, valueArray1, bHasUndefined);
	  }
	  else {
		  m_plotValues = null;
	  }
			  }
    
 /**
  * Slots hold the y values (0), the x values (1), the x grid to evaluate at (2) and the
  * constant-term flag (3). Linear uses one x column and iBoundsIndex 1. After trend, slot 0 holds
  * the fitted values, the intercept is added back, and slot 1 is refilled with plot positions over
  * the data range.
  */
 private void calcLinear(Array dataPointArray)
			  {
	  ValueArray[] valueArrayList = getCalcStack();
	  fillDataPointValues(dataPointArray, valueArrayList[0], valueArrayList[1], true);
	  transformIntercept(valueArrayList,true, true);
	  Array sortedDataPoints = getSortedDataPoints();
	  fillXValuesNewValues(sortedDataPoints, valueArrayList[2],dataPointArray.getSize(), 1, false, false, true);
	  // VarFlag 4 lets the slot 3 flag written by transformIntercept decide whether linest adds a
	  // constant term; a nonzero flag adds one.
	  if (trend(valueArrayList, 4, false)) {
		  transformIntercept(valueArrayList, false, true);
		  fillXValuesNewValues(sortedDataPoints, valueArrayList[1],dataPointArray.getSize(), 1, false, true, true);
		  calcStack2PlotValues(valueArrayList[0],valueArrayList[1], false);
	  }
	  else {
		  m_plotValues = null;
	  }
			  }
    
 /**
  * Same steps as calcLinear, with three differences. x is the point index plus one unless the axis
  * is a value axis. Each x row holds x, x^2 and so on up to the order. The evaluation grid is
  * refined by iBoundsIndex.
  */
 private void calcPolynomial(Array dataPointArray, int iBoundsIndex)
			  {
	  ValueArray[] valueArrayList = getCalcStack();
	  fillDataPointValues(dataPointArray,valueArrayList[0],valueArrayList[1],false);
	  transformIntercept(valueArrayList,true, true);
	  Array sortedDataPoints = getSortedDataPoints();
	  fillXValuesNewValues(sortedDataPoints,valueArrayList[2],dataPointArray.getSize(),iBoundsIndex,false,false, false);
	  if (trend(valueArrayList, 4, false)) {
		  transformIntercept(valueArrayList, false, true);
		  fillXValuesNewValues(sortedDataPoints, valueArrayList[1],dataPointArray.getSize(),iBoundsIndex,false,true, false);
		  calcStack2PlotValues(valueArrayList[0], valueArrayList[1], false);
	  }
	  else {
		  m_plotValues = null;
	  }
			  }
    
 /**
  * Fits y = b·m^x. linest works on ln y and fails on any y of 0 or below, which leaves no points.
  * A fixed intercept divides y before the fit and multiplies the fit afterwards, and a nonpositive
  * intercept is treated as automatic.
  */
 private void calcExponential(Array dataPointArray, int iBoundsIndex)
			  {
	  ValueArray[] valueArrayList = getCalcStack();
	  fillDataPointValues(dataPointArray,valueArrayList[0],valueArrayList[1],true);
	  transformIntercept(valueArrayList,true,false);
	  Array sortedDataPoints = getSortedDataPoints();
	  fillXValuesNewValues(sortedDataPoints,valueArrayList[2],dataPointArray.getSize(),iBoundsIndex,false,false,true);
	  if (trend(valueArrayList, 4, true)) {
		  transformIntercept(valueArrayList, false, false);
		  fillXValuesNewValues(sortedDataPoints, valueArrayList[1],dataPointArray.getSize(),iBoundsIndex,false,true,true);
		  calcStack2PlotValues(valueArrayList[0], valueArrayList[1], false);
	  }
	  else {
		  m_plotValues = null;
	  }
			  }
    
 /**
  * Fits y against ln x, always with a constant term (VarFlag 3). Both the data x values and the
  * evaluation grid are replaced by their logs, and Math.log turns 0 into -Infinity and negatives
  * into NaN.
  */
 private void calcLogarithmic(Array dataPointArray, int iBoundsIndex)
			  {
	  ValueArray[] valueArrayList = getCalcStack();
	  fillDataPointValues(dataPointArray,valueArrayList[0],valueArrayList[1],true);
	  transformLog(valueArrayList[1]);
	  Array sortedDataPoints = getSortedDataPoints();
	  fillXValuesNewValues(sortedDataPoints,valueArrayList[2],dataPointArray.getSize(),iBoundsIndex,true,false,true);
	  transformLog(valueArrayList[2]);
	  if (trend(valueArrayList, 3, false)) {
		  fillXValuesNewValues(sortedDataPoints, valueArrayList[1],dataPointArray.getSize(),iBoundsIndex,false,true,true);
		  calcStack2PlotValues(valueArrayList[0], valueArrayList[1], false);
	  }
	  else {
		  m_plotValues = null;
	  }
			  }
    
 /**
  * Like calcLogarithmic but with bExp set, so ln y is fitted against ln x and each coefficient is
  * exponentiated; the evaluation gives b·m^(ln x).
  */
 private void calcPower(Array dataPointArray, int iBoundsIndex)
			  {
	  ValueArray[] valueArrayList = getCalcStack();
	  fillDataPointValues(dataPointArray,valueArrayList[0],valueArrayList[1], true);
	  transformLog(valueArrayList[1]);
	  Array sortedDataPoints = getSortedDataPoints();
	  fillXValuesNewValues(sortedDataPoints,valueArrayList[2],dataPointArray.getSize(),iBoundsIndex,true,false,true);
	  transformLog(valueArrayList[2]);
	  if (trend(valueArrayList, 3, true)) {
		  fillXValuesNewValues(sortedDataPoints,valueArrayList[1],dataPointArray.getSize(),iBoundsIndex,false,true,true);
		  calcStack2PlotValues(valueArrayList[0],valueArrayList[1],false);
	  }
	  else {
		  m_plotValues = null;
	  }
			  }
    
 /**
  * With bUndefined it calls assureSize with 0 and adds only the rows whose y is not NaN. Otherwise
  * it assures the row count of yArray and writes every row, turning a NaN x or y into 0.0.
  * xValueArray needs at least as many rows as yArray, and the callers fill both with the same
  * count arguments.
  */
 private void calcStack2PlotValues(ValueArray yValueArray, ValueArray xValueArray, boolean bUndefined)
			  {
	  if (m_plotValues == null) {
		  m_plotValues = new PlotValues(2);
	  }
	  int iCount = yValueArray.getRowCount();
	  if (bUndefined) {
		  m_plotValues.assureSize(0,true,false);
		  for (int i = 0; i < iCount; i++) {
			  double x = xValueArray.getValue(i,0).getNumber();
			  double y = yValueArray.getValue(i,0).getNumber();
			  if (!Double.isNaN(y))m_plotValues.add(x,y);
		  }
	  }
	  else {
		  m_plotValues.assureSize(iCount,true,true);
		  for (int i = 0; i < iCount; i++) {
			  PlotValue plotValue = m_plotValues.getValue(i);
			  double x = xValueArray.getValue(i,0).getNumber();
			  x = (Double.isNaN(x)) ? 0.0 : x;
			  double y = yValueArray.getValue(i,0).getNumber();
			  y = (Double.isNaN(y)) ? 0.0 : y;
			  plotValue.setXValue(x);
			  plotValue.setYValue(y);
		  }
	  }
			  }
    
 /**
  * Builds an evenly spaced x grid with one row per sample and columns x, x^2 and so on up to the
  * polynomial order (one column for other types). The range is taken from the first case that
  * applies, checked in order. On a value axis it is m_xMin..m_xMax. For plot positions
  * (bFillDataRange) on a time axis it runs between the scale indices of the first and last sorted
  * points, and otherwise from 0 to count-1. With bUseScale on a time axis it runs between the
  * scale values of those points. Otherwise it runs from 1 to count.
  */
 private void fillXValuesNewValues(Array dataPointArray, ValueArray valueArray, int iDataPointCount, int iBoundsIndex, boolean bCheckLogs, boolean bFillDataRange, boolean bUseScale)
			  {
	  double   dX;
	  double   dXStart;
	  double   dXInc;
	  int      iNewCount;
	  XAxisImpl xAxisImpl = getPlot().getXAxisImpl(0);
	  ScaleImpl xScale = xAxisImpl.m_scale;
	  int      iColCount;
	  int      iSize;
    
	  boolean bValueScale = xAxisImpl.isValueScale();
	  boolean bTimeScale = xAxisImpl.isTimeScale();
	  iColCount = m_series.getDataPointCount();
	  iNewCount = iColCount;
	  // Uses the same column rule as fillDataPointValues, so the grid lines up with the fitted
	  // coefficients.
	  iSize = (usesOrder()) ? Math.min(m_iOrder, iDataPointCount -1) : 1;
	  if (bValueScale) {
		  dXStart = m_xMin;
		  dX = m_xMax;
	  }
	  else if (bFillDataRange) {
		  if (bTimeScale) {
			  DataPointImpl dataPointMin = (DataPointImpl)dataPointArray.getObject(0);
			  DataPointImpl dataPointMax = (DataPointImpl)dataPointArray.getObject(dataPointArray.getSize()-1);
			  dXStart = xScale.dataPointIndex2ScaleIndex(dataPointMin.getIndex());
			  dX = xScale.dataPointIndex2ScaleIndex(dataPointMax.getIndex());
		  }
		  else {
			  dXStart = 0.0;
			  dX = iColCount-1;
		  }
	  }
	  else if (bUseScale && bTimeScale) {
		  DataPointImpl dataPointMin = (DataPointImpl)dataPointArray.getObject(0);
		  DataPointImpl dataPointMax = (DataPointImpl)dataPointArray.getObject(dataPointArray.getSize()-1);
		  dXStart = xScale.dataPointIndex2ScaleValue(dataPointMin.getIndex());
		  dX = xScale.dataPointIndex2ScaleValue(dataPointMax.getIndex());
	  }
	  else {
		  dXStart = 1;
		  dX = iColCount;
	  }
    
	  // Each forecast widens the range, capped by what the x scale allows, and adds its
	  // whole-number part to the sample count. Example: forward 2.5 on 10 points gives 12 samples
	  // and moves the end out by 2.5.
	  if (usesForecast()) {
		  if (getUsedForecast(false) != 0.0) {
			  double dInc = Math.min(xScale.getMaxAllowableForecastBackward(), m_dForecastBackward);
			  iNewCount = (int)(iNewCount + dInc);
			  dXStart -= dInc;
		  }
		  if (getUsedForecast(true) != 0.0) {
			  double dInc = Math.min(xScale.getMaxAllowableForecastForward(), m_dForecastForward);
			  iNewCount = (int)(iNewCount + dInc);
			  dX += dInc;
		  }
		  // check for logarithmic case where xStart can't be <= 0
		  if (bCheckLogs && dXStart <= 0.0 && getUsedForecast(false) != 0.0 && xScale.getType() == 2) {
			  dXStart = 0.5;
		  }
	  }

	  // -- fill out array with these values
	  iNewCount = (iNewCount-1) * iBoundsIndex + 1;
	  // Each gap is split into iBoundsIndex steps: 5 samples with iBoundsIndex 4 give (5-1)*4+1 =
	  // 17 rows spaced (dX-dXStart)/16 apart.
	  valueArray.setSize(iNewCount, iSize);
	  dXInc = (dX - dXStart) / (iNewCount - 1);
	  int r,c;
	  for (r = 0; r < iNewCount; r++) {
		  double dXValue = dXStart + r * dXInc;
		  for (c = 0; c < iSize; c++) {
			  valueArray.getValue(r,c).setValue(Math.pow(dXValue, c+1));
		  }
	  }
			  }
    
 /**
  * Writes each point's y into dataValueArray and the powers of its x into xValueArray, row by row
  * in the given order, and records the x range. x is the data x value on a value axis, the scale
  * value on a time axis when bUseScale is set, and otherwise the index plus one.
  */
 private void fillDataPointValues(Array dataPointArray,ValueArray dataValueArray, ValueArray xValueArray,boolean bUseScale)
			  {
	  double   dX;
	  XAxisImpl xAxisImpl = getPlot().getXAxisImpl(0);
	  ScaleImpl xScale = xAxisImpl.m_scale;
	  boolean  bValueScale = xAxisImpl.isValueScale();
	  boolean bTimeScale = xAxisImpl.isTimeScale();
	  int      iCount = dataPointArray.getSize();
	  int      iNewCount;

	  iNewCount = iCount;
	  double  dDataValue;
	  DataPointImpl dataPoint;

	  // Example: order 4 over 3 points gives min(4, 2) = 2 columns, x and x^2.
	  int      iColCount = (usesOrder()) ? Math.min(m_iOrder, iCount -1) : 1;
	  dataValueArray.setSize(iNewCount, 1);
	  xValueArray.setSize(iNewCount, iColCount);
	  // Reset so that the minimum and maximum come only from this fill.
	  m_xMin = Double.POSITIVE_INFINITY;
	  m_xMax = Double.NEGATIVE_INFINITY;

	  for (int i = 0; i < iNewCount; i++) {
		  dataPoint = (DataPointImpl)dataPointArray.getObject(i);
		  dDataValue = dataPoint.getYValueNotCheckScale();
		  dataValueArray.getValue(i,0).setValue(dDataValue);
		  if (bValueScale) dX = dataPoint.getXValueNotCheckScale();
		  else if (bUseScale && bTimeScale) dX = xScale.dataPointIndex2ScaleValue(dataPoint.getIndex());
		  else {
			  dX = dataPoint.getIndex() + 1;
		  }
		  for (int c = 0; c < iColCount; c++) {
			  xValueArray.getValue(i,c).setValue(Math.pow(dX, c+1));
		  }
		  m_xMin = Math.min(m_xMin, dX);
		  m_xMax = Math.max(m_xMax, dX);
	  }
			  }
    
 /**
  * With bFill true it runs before the fit: it stores the constant flag in slot 3 and removes the
  * intercept from y (subtracting, or dividing when bAdd is false). With bFill false it restores
  * the intercept on the fitted values by adding or multiplying. Example: intercept 2 turns y 7
  * into 5, and a fitted 5 back into 7.
  */
 private void transformIntercept(ValueArray[] valueArrayList, boolean bFill, boolean bAdd)
			  {
	  boolean bUseAutoValue = isAutoIntercept();
	  if ( (!bAdd) && (m_dIntercept <= 0.0)) bUseAutoValue = true;
	  if (bFill) {
		  valueArrayList[3].setSize(1,1);
		  valueArrayList[3].getValue(0,0).setValue(bUseAutoValue);
	  }
	  // There is nothing to remove when the intercept is automatic or zero, but the flag has
	  // already been written above.
	  if (bUseAutoValue || m_dIntercept == 0.0) return;
	  ValueArray valueArray = valueArrayList[0];
	  double   dY;
	  int      iRowCount = valueArray.getRowCount();
	  Value    value;
	  for (int i = 0; i < iRowCount; i++) {
		  value = valueArray.getValue(i,0);
		  dY = value.getNumber();
		  if (bAdd) {
			  dY = (bFill) ? dY - m_dIntercept : dY + m_dIntercept;
		  }
		  else {
			  dY = (bFill) ? dY / m_dIntercept : dY * m_dIntercept;
		  }
		  value.setValue(dY);
	  }
			  }
    
 /**
  * Only column 0 is transformed, which is the only column outside polynomial fits.
  */
 private void transformLog(ValueArray valueArray)
			  {
	  int      iCount = valueArray.getRowCount();
	  Value    value;
	  double   d;
	  for (int i = 0; i < iCount; i++) {
		  value = valueArray.getValue(i,0);
		  d = value.getNumber();
		  d = Math.log(d);
		  value.setValue(d);
	  }
			  }
    
 /**
  * Runs linest on slots 0 and 1, then evaluates the fitted equation at each row of slot 2. The
  * former slot 1 array is reused to hold the results. Coefficients are read from row 0 of the
  * former slot 0: the constant is at uInd2, and the term for x column k is at uInd2-(k+1). Callers
  * read the list again afterwards because its entries have been swapped.
  */
 private boolean trend(ValueArray[] valueArrayList, int VarFlag, boolean bExp)
			  {
	  int k;
	  int uInd2;
	  double sum, y;
	  ValueArray yArray = valueArrayList[0];
	  ValueArray xArray = valueArrayList[1];
	  ValueArray xValAry = valueArrayList[2];
	  ValueArray flagAry = valueArrayList[3];
	  Value[] pDbleAry;
    
	  // VarFlag 4 takes the constant-term choice from the slot 3 flag; any other value always fits
	  // a constant term.
	  if (!linest(valueArrayList, VarFlag == 4 ? (flagAry.getValue(0,0).m_nNumber != 0.0) : true, bExp)) {
		  return (false);
	  }
    
	  // coefficients end up in slot 1, the trend values in slot 0
	  valueArrayList[0] = xArray;
	  valueArrayList[1] = yArray;
	  int iNewCount = xValAry.getRowCount();
	  xArray.setSize(iNewCount, 1);
	  pDbleAry = yArray.getRow(0);
	  uInd2 = yArray.getColCount()-1;
    
	  for (int j = 0; j < iNewCount; j++) {
		  sum = 0.0;
		  // The exponential form is y = b times the product of m_k^(x_k), with b and m_k already
		  // exponentiated by linest. The other form sums each coefficient times its x column and
		  // adds the constant.
		  if (bExp) {
			  y = 1.0;
			  for (k = 0; k < uInd2; k++) {
				  y *= Math.pow(pDbleAry[uInd2-(k+1)].m_nNumber,xValAry.getValue(j,k).m_nNumber);
			  }
			  y = y * pDbleAry[uInd2].m_nNumber;
		  } else {
			  for (k = 0; k < uInd2; k++) {
				  sum += pDbleAry[uInd2-(k+1)].m_nNumber * xValAry.getValue(j,k).m_nNumber;
			  }
			  y = sum + pDbleAry[uInd2].m_nNumber;
		  }
		  xArray.getValue(j,0).setValue(y);
	  }
	  return (true);
			  }
    
	    /*--------------------------------------------------------------------------*/
	    /*                                                                          */
	    /*      L I N E S T                                                         */
	    /*      ~ ~ ~ ~ ~                                                           */
	    /*      Perform multiple linear regression                                  */
	    /*                                                                          */
	    /*--------------------------------------------------------------------------*/
    
 private boolean linest(ValueArray[] valueArrayList, boolean VarFlag, boolean bExp)
			  {
	  // Fits the y column in slot 0 against the columns of slot 1 by least squares, using
	  // com.f1j.math.Math.svd and svbksub. Returns false when svd reports a nonzero status or,
	  // with bExp, when any y is 0 or below. On success slot 0 is a single row: the coefficients
	  // in reverse column order, then the constant (0.0 when VarFlag is false), all exponentiated
	  // when bExp is set.
	  Value[]  pVal, pVal1, pVal2;
	  int i, j;
	  int row, col;
	  double v;
    
	  ValueArray yArray = valueArrayList[0];
	  ValueArray constYArray = valueArrayList[1];
    
	  row = yArray.getRowCount();
	  col = yArray.getColCount();
    
	  int count = row;
	  // Row 2 receives a copy of row 0 and is the copy that gets logged below when bExp is set.
	  yArray.setSize(3,row*col);
	  pVal1 = yArray.getRow(0);
	  for(i=0; i < count; i++) {
		  pVal1[i*col].copy(yArray.getValue(i,0));
	  }
	  pVal1 = yArray.m_rows[0];
	  pVal2 = yArray.m_rows[2];
	  count = row*col;
	  while (count-- > 0) {
		  pVal2[count].copy(pVal1[count]);
	  }

	  int size = constYArray.getColCount();
	  constYArray.getRowCount();
	  int nvar = size;
	  int n = row*col;
	  // A column of ones is appended so the fit includes a constant term, and nvar counts it.
	  if (VarFlag) {
		  constYArray.setSize(n,nvar+1);
		  for (i=0; i < n; i++) {
			  constYArray.getValue(i,nvar).setValue(1.0);
		  }
		  nvar++;
	  }
	  j = n+nvar+2;
	  constYArray.setSize(j+n,nvar);
	  constYArray.setSize(n,nvar);
	  for (row = 0; row < n; row++) {
		  Value value = yArray.getValue(2, row);
		  if (bExp) {
			  // The exponential forms fit ln y, so a y of 0 or below ends the fit.
			  if (value.m_nNumber <= 0.0) return(false);
			  value.m_nNumber = Math.log(value.m_nNumber);
		  }
		  pVal = constYArray.getRow(row);
		  pVal2 = constYArray.getRow(row+j);
		  for (col = 0; col < nvar; col++) {
			  pVal2[col].copy(pVal[col]);
		  }
	  }
	  if (com.f1j.math.Math.svd(constYArray) != 0) return false;
	  double maxCoef = 0.0;
	  pVal = constYArray.getRow(n);
	  for(int ui = 0; ui < nvar; ui++) {
		  double dAbs = Math.abs(pVal[ui].m_nNumber);
		  if (dAbs > maxCoef) maxCoef = dAbs;
	  }
	  // zero out negligible singular values
	  double maxCoef2 = maxCoef * 1e-12;
	  // Example: if the largest value is 5, every value under 5e-12 is set to 0.
	  for (int uj3 = 0; uj3 < nvar; ) {
		  if (Math.abs(pVal[uj3].m_nNumber) < maxCoef2) pVal[uj3].m_nNumber = 0.0;
		  ++uj3;
	  }
    
	  com.f1j.math.Math.svbksub(constYArray, yArray);
	  // Without a constant column the result gets one extra slot set to 0.0, so the layout always
	  // ends with the constant.
	  if (VarFlag) n = nvar;
	  else n = nvar+1;
	  yArray.setSize(1,n);
	  if (!VarFlag) yArray.getValue(0,n-1).setValue(0.0);
	  pVal = yArray.getRow(0);
	  i = 0;
	  j = n-2;
    
	  // Reverses the first n-1 entries and leaves the constant last; for example [a1, a2, c]
	  // becomes [a2, a1, c].
	  for ( ; i < j; i++, j--) {
		  Value swap = pVal[j];
		  pVal[j] = pVal[i];
		  pVal[i] = swap;
	  }
	  // exp turns the log-space results into the multipliers m_k and the factor b that trend uses.
	  if (bExp) {
		  for (i=0; i < n; i++) {
			  Value value = yArray.getValue(0,i);
			  v = Math.exp(value.m_nNumber);
			  value.m_nNumber = v;
		  }
	  }
	  return(true);
			  }
}
