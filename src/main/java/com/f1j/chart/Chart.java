package com.f1j.chart;

import com.f1j.drawing.Drawing;
import com.f1j.drawing.DrawingImpl;
import com.f1j.drawing.GroupClient;
import com.f1j.paint.Palette;
import com.f1j.paint.Rectangle;
import com.f1j.util.Array;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;

/**
 * The API of a chart model: its type, parts (title, legend, plot, series, data points),
 * data source, listeners and coordinate conversion.
 *
 * @see ChartImpl
 */
public interface Chart extends com.f1j.drawing.DrawingClient, com.f1j.util.Shared
{
	public void addChartListener(ChartListener chartListener);
	public void addViewListener(ViewListener viewListener);
	public void chartWizard(int chartWizardType) throws F1Exception;
	public Chart cloneWithModelSource();
	public void copyWithModelSource(Chart chart);
	public void copy(Chart model);
	public CoordinateSystem createCoordinateSystem();
	public Format createFormat();
	public Templates createTemplates() throws F1Exception;
	public com.f1j.mvc.UndoableEdit createUndoableEdit(String description);
	public boolean do3Dimensional();
	public Axis getAxisAPI(short iCategory, int iGroup) throws F1Exception;
	/**
	 * The category count labels are sized from: the widest series plus the category scale's
	 * extended count.
	 */
	public int getCategoryDisplayValueCount();
	public ChartListener getChartListener(int iIndex);
	public int getChartListenerCount();
	public ViewListener getViewListener(int iIndex);
	public int getViewListenerCount();
	public short getChartType();
	public DataPoint getDataPointAPI(int iSeriesIndex, int iPointIndex) throws F1Exception;
	public DataSource getDataSource();
	public CharBuffer getDefaultSeriesName(int iIndex);
	public Drawing getDrawing();
	public ExtendedFeatures getExtendedFeatures();
	public Array getFonts();
	public Format getFormat();
	public Group getGroup();
	/**
	 * Take this with a matching releaseLock; every ChartGroup call takes this lock.
	 */
	public void getLock();
	public short validateData();
	public boolean usesAxes();
	public boolean usesAxesPolar();
	/**
	 * When false, a category scale puts categories between the ticks whatever its own
	 * cross-between flag says.
	 */
	public boolean usesCrossBetween();
	public boolean usesDataLabelLines();
	public boolean usesScaleType();
	public boolean usesSizeValues();
	public void setAllowFontScale(boolean allowFontScale);
	public void setAllowSelections(boolean allowSelections);
	public void setTwipsDimensions(int width, int height);
	public void releaseLock();
	public Label getLabel();
	public Legend getLegend();
	public Legend getLegendAPI();
	public LegendItem getLegendItemAPI(int iIndex) throws F1Exception;
	/**
	 * A category scale spans at least this many positions, even past its last label.
	 */
	public int getMaxDataPointCount();
	public int getMaxDataPointCountAllowed();
	public ModelSource getModelSource();
	public Palette getPalette();
	public Plot getPlot();
	public Plot getPlotAPI();
	public PrintInfo getPrintInfo();
	public PivotGraph getPivotGraph();
	public PivotGraphImpl getPivotGraphImpl();
	public PivotGraphSource getPivotGraphSource();
	/**
	 * Looks up a text resource by id, as the axis tooltips do.
	 */
	public String getRscString(int resId);
	public Series getSeriesAPI(int iIndex) throws F1Exception;
	public Series getSeriesAPI(String sSeriesName) throws F1Exception;
	public Title getTitle();
	public Title getTitleAPI();
	public TrendLine getTrendLineAPI(int iSeriesIndex, int iTrendLineIndex) throws F1Exception;
	public Rectangle getTwipsCoordinates();
	public String[] getValueFormats(int which, BasicLocaleInfo localeInfo);
	public boolean hasDrawing();
	public void init(boolean bPrintInfo);
	public void init(boolean bPrintInfo, short sType);
	public void invalidate(boolean bResize);
	public void invalidateData();
	public void invalidateFontScale();
	/**
	 * A controller also asks its controller source; selection needs both to allow it.
	 */
	public boolean isAllowSelections();
	public boolean isAntialiasing();
	public boolean isAutoLayout();
	public boolean isOnScreenPainting();
	public boolean isPivotGraph();
	public boolean isPivotFieldsDisplayed();
	public GroupClient makeDrawingClipboardInstance(DrawingImpl di, CopyInfo copyInfo);
	/**
	 * CoordinateSystem forwards to these three conversions.
	 */
	public void modelCoordinatesToPixels(Rectangle srcRect, Rectangle dstRect);
	public void modelCoordinatesToPoints(Rectangle srcRect, Rectangle dstRect);
	public void modelCoordinatesToTwips(Rectangle src, Rectangle dst);
	public void prepareForFile();
	public void removeChartListener(ChartListener chartListener);
	public void removeViewListener(ViewListener viewListener);
	public void setAntialiasing(boolean bAntiAliasing);
	public void setAutoLayout(boolean bAutoLayout);
	public void setChartType(short sType, boolean bFull, boolean bSeries);
	public void setDataSource(DataSource dataSource);
	public void fixupDrawingScale(double xFactor, double yFactor);
	public void setFontsAsUsed();
	public void setFormat(Format fmt) throws F1Exception;
	public void setModelSource(ModelSource ms);
	public void setOnScreenPainting(boolean bOnScreenPaint);
	public void setValueFormatsAsUsed();
	public boolean isXValueScale();
}

