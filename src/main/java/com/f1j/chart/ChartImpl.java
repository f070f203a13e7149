package com.f1j.chart;

import com.f1j.drawing.ClientAnchor;
import com.f1j.drawing.ClientTextbox;
import com.f1j.drawing.Drawing;
import com.f1j.drawing.DrawingGroupImpl;
import com.f1j.drawing.DrawingImpl;
import com.f1j.drawing.GroupClient;
import com.f1j.drawing.ShapeImpl;
import com.f1j.drawing.UndoClient;
import com.f1j.mvc.ModelImpl;
import com.f1j.paint.LRect;
import com.f1j.paint.LSize;
import com.f1j.paint.Palette;
import com.f1j.paint.Point;
import com.f1j.paint.Rectangle;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.Array;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FileReadingPermit;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Group;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.InvalidStateException;
import com.f1j.util.Locale;
import com.f1j.util.Mutable;
import com.f1j.util.SortedArray;
import com.f1j.util.StringParser;
import com.f1j.util.Value;
import com.f1j.util.ValueArray;
import com.f1j.util.ValueFormat;

import java.util.Vector;

/**
 * The model implementation for a chart.
 */
public class ChartImpl extends ModelImpl
                       implements Chart, Constants {

    // Implementation for the Chart API - @see Chart
    /**
     * The parts of the chart.
     */
    public LabelImpl m_label;
    public TitleImpl m_title;
    public LegendImpl m_legend;
    public PlotImpl m_plot;
    public PrintInfo m_printInfo;
    public ExtendedFeatures m_xFeatures;
    public boolean m_bAntiAliasing;
    public boolean m_bOnScreenPaint;
    public boolean m_bDataSourceNeedsValidated;
    public Rectangle m_twipsCoordinates;
    public DrawingImpl m_drawing;

    /**
     * Flags whether the chart font scale needs to be validated.
     */
    boolean m_bFontScaleNeedsValidated;

    private short m_sDataValidateType; // type of last data validation
    private short m_sType; // one of the chart type constants

    private ModelSource m_modelSource;
    private Vector m_chartListeners;
    private Vector m_viewListeners;
    private ChartEvent m_chartEvent;

    // Shared scratch objects, created lazily and reused between calls.
    private Point g_point;
    private Value g_value;
    private FormatBuffer g_buffer;
    private FormatBuffer g_buffer2;
    private ValueFormat g_percentValueFormat;
    private Array g_dataPointArray;
    private Array g_seriesArray;
    private Array g_plotGroupArray;
    private Array g_errorBarsArray;

    private PivotGraphImpl m_pivotGraph;
    private CollateInfo m_collateInfo;
    
    private Array m_defaultValues = new Array(valueClass == null ? (valueClass = classForName("com.f1j.util.Value")) : valueClass);
    private Array m_defaultSeriesNames = new Array(charBufferClass == null ? (charBufferClass = classForName("com.f1j.util.CharBuffer")) : charBufferClass);

    /**
     * The default width/height in twips that the chart will be set to when
     * created.
     */
    private static final int kDefaultTwipsWidth = 13600;
    private static final int kDefaultTwipsHeight = 9300;

    private boolean m_bAllowSelections = true;
    private boolean m_bAllowFontScale = true;
    
    // margins around m_twipsCoordinates
    private static final int kTwipsMargin = 72;

    // objects used to calculate model values
    private ValueArray[] m_calcValues;
    private static final short kCalcStackSize = 6;

    static Class valueClass;
    static Class charBufferClass;
    static Class fontClass;
    static Class dataPointImplClass;
    static Class errorBarImplClass;
    static Class plotGroupImplClass;
    static Class seriesImplClass;

    /**
     * Constructor. Initialize a new, empty Chart.
     */
    public ChartImpl() {
        m_label = new ChartLabelImpl(this);
        m_title = new TitleImpl(this);
        m_legend = new LegendImpl(this);
        m_plot = new PlotImpl(this);
        m_printInfo = new PrintInfo();
        m_xFeatures = new ExtendedFeatures();
        m_twipsCoordinates = new Rectangle(0, 0, kDefaultTwipsWidth, kDefaultTwipsHeight);
    }

    /**
     * Constructor.
     */
    public ChartImpl(ModelSource ms) {
        this();
        setModelSource(ms);
    }

    @Override
    public void addChartListener(ChartListener chartListener) {
        if (m_chartListeners == null) {
            m_chartListeners = new Vector();
        }
        m_chartListeners.addElement(chartListener);
    }

    @Override
    public void addViewListener(ViewListener viewListener) {
        if (m_viewListeners == null) {
            m_viewListeners = new Vector();
        }
        m_viewListeners.addElement(viewListener);
    }

    @Override
    public void chartWizard(int chartWizardType)
            throws F1Exception {

        // determine base values
        short sType = (short) (chartWizardType & 0xff);
        if (!Helpers.checkChartWizard(chartWizardType) || !Helpers.checkChartType(sType)) {
            throw new InvalidArgumentException();
        }

        // determine optional values
        boolean bStacked = (chartWizardType & 0x100) != 0;
        boolean bPercent = (chartWizardType & 0x200) != 0;
        boolean bNoCrossBetween = (chartWizardType & 0x400) != 0;
        boolean bNoMarkers = (chartWizardType & 0x800) != 0;
        boolean bLogarithmic = (chartWizardType & 0x1000) != 0;
        boolean bAlternateSeriesType = (chartWizardType & 0x2000) != 0;
        boolean bExplosion = (chartWizardType & 0x4000) != 0;
        boolean bBackDropSeries = (chartWizardType & 0x8000) != 0;
        boolean bXMajorGrid = (chartWizardType & 0x10000) != 0;
        boolean bYMajorGrid = (chartWizardType & 0x20000) != 0;
        boolean bDefaultBackDrop = (chartWizardType & 0x40000) != 0;
        boolean bVaryColors = (chartWizardType & 0x80000) != 0;
        boolean bHighLowLines = (chartWizardType & 0x100000) != 0;
        boolean bOpenClose = (chartWizardType & 0x200000) != 0;
        boolean bCombination = (chartWizardType & 0x400000) != 0;
        boolean bThreeDim = (chartWizardType & 0x800000) != 0;
        boolean bClustered = (chartWizardType & 0x1000000) != 0;
        boolean bBarOfPie = (chartWizardType & 0x2000000) != 0;
        boolean bSeriesLines = (chartWizardType & 0x4000000) != 0;

        // the wizard always works on all series
        int iSeriesCount = getDataSource().getSeriesCount();

        // some stock charts need an exact number of series
        switch (chartWizardType) {
            case 1476609:
                // operates on three series of data
                if (iSeriesCount != 3) {
                    throw new InvalidStateException();
                }
                break;
            case 3573761:
            case 5670913:
                // operates on four series of data
                if (iSeriesCount != 4) {
                    throw new InvalidStateException();
                }
                break;
            case 7768065:
                // operates on five series of data
                if (iSeriesCount != 5) {
                    throw new InvalidStateException();
                }
                break;
        }

        // init and set the chart wizard type
        boolean bDoSeries = true;
        boolean bDoCategoryScale = true;
        // The old type is captured before init() overwrites m_sType, so that update4ChartType can
        // convert from it.
        short sOldType = m_sType;
        // init resets every part to its defaults before the wizard applies its options, so nothing
        // set before the call survives.
        init(false, sType);

        m_plot.update4ChartType(sOldType, sType, bDoSeries, bDoCategoryScale);
        // Data is validated before the axes and plot groups are read, so the objects obtained
        // below match the new type.
        validateData();

        // determine primary items
        AxesImpl axes = m_plot.getPrimaryAxes();
        XAxisImpl xAxis = axes.getXAxisImpl();
        YAxisImpl yAxis = axes.getYAxisImpl();
        PlotGroupImpl plotGroup = axes.makePlotGroup(sType);

        // apply basic options
        plotGroup.m_bStacked = bStacked;
        plotGroup.m_bPercent = bPercent;
        m_plot.set3Dimensional(bThreeDim, false);
        m_plot.m_threed.m_bClustered = bClustered;
        m_legend.m_bVisible = true;
        xAxis.m_majorTick.m_sStyle = 2;
        yAxis.m_majorTick.m_sStyle = 2;
        plotGroup.m_bVaryColors = bVaryColors;
        plotGroup.m_seriesLines.setVisible(bSeriesLines);
        // Stacked and percent groups get a gap ratio of -100, which makes the bars of a category
        // overlap fully.
        if (bStacked || bPercent) {
            plotGroup.m_iBarGapRatio = -100;
        }

        // apply options driven by booleans
        if (bDefaultBackDrop) {
            m_plot.setDefaultBackDrop();
        }
        if (bXMajorGrid) {
            xAxis.m_majorGrid.m_line.setAuto();
        }
        if (bYMajorGrid) {
            yAxis.m_majorGrid.m_line.setAuto();
        }
        if (bNoCrossBetween) {
            xAxis.getCategoryScaleImpl().m_bCrossBetween = false;
        }
        if (bLogarithmic) {
            yAxis.getValueScaleImpl().m_bLogarithmic = true;
            yAxis.m_minorTick.m_sStyle = 2;
            yAxis.m_minorGrid.m_line.setAuto();
            if (isXValueScale()) {
                xAxis.getValueScaleImpl().m_bLogarithmic = true;
                xAxis.m_minorTick.m_sStyle = 2;
                xAxis.m_minorGrid.m_line.setAuto();
            }
        }
        // Type 5 is the combination type; see isCombination.
        if (sType == 5) {
            m_plot.alternateSeriesType(bAlternateSeriesType);
        }
        if (bNoMarkers) {
            FormatImpl format = new FormatImpl(this);
            format.setMarkerAuto(false);
            format.setMarkerStyle((short) 0);
            format.values2Indexes();
            m_plot.setFormatMarker(format);
        }
        if (bExplosion) {
            m_plot.setExplosion(20);
        }
        if (bBackDropSeries) {
            FormatImpl format = new FormatImpl(this);
            format.setLineStyle(Format.eLineNull);
            format.values2Indexes();
            m_plot.setFormatBackDropSeries(format);
        }

        // apply high low options
        if (bHighLowLines) {

            FormatImpl format = new FormatImpl(this);

            // the high low lines share the last series
            if (!bOpenClose) {
                format.setMarkerAuto(false);
                format.setMarkerStyle((short) 6);
                format.setMarkerForegroundIndex(0);
                format.setMarkerBackgroundIndex(0);
                format.values2Indexes();
                // iSeriesCount comes from the data source, and with no series this index is -1.
                m_plot.getSeriesImpl(iSeriesCount - 1).setFormatMarker(format);
            }

            // set line options
            format.setLineStyle((short) 1);
            format.setLineColorIndex(0);
            format.values2Indexes();
            plotGroup.m_stock.m_highLowLines.setFormatValues(format);
        }
        if (bOpenClose) {
            plotGroup.m_iXGapRatio = 150;
            plotGroup.m_stock.m_bOpenCloseBarsVisible = true;
        }

        // move the first series to the secondary axes of a combination chart
        if (bCombination) {

            // make it a combination chart
            m_sType = 5;

            // find the first series
            SeriesImpl series = m_plot.getFirstSeries();

            // update the backDrop
            FormatImpl format = new FormatImpl(this);
            format.setLineAuto(true);
            format.setPatternAuto(true);
            format.values2Indexes();
            series.setFormatBackDrop(format);

            // convert the first series to the right type, make first
            // series use the secondary y axis
            m_plot.setAxesCountExtended(3, false);
            series.swapType((short) 0, true);
            series.swapAxes(2, true);
            yAxis.m_bShowAdjacent = false;
            yAxis.m_iLengthRatio = 4;
            m_plot.getAxesImpl(1).getYAxisImpl().m_bVisible = false;
            m_plot.getAxesImpl(2).getYAxisImpl().m_iLengthRatio = 3;
        }

        // use bar of pie
        if (bBarOfPie) {
            plotGroup.m_boppop.m_bBarOfPie = true;
        }

        // update right away
        m_bDataSourceNeedsValidated = true;
        invalidate(true);
    }

    @Override
    public Chart cloneWithModelSource() {
        try {
            // Any failure, including a null model source, is swallowed and null is returned.
            ModelSource ms = (ModelSource) m_modelSource.clone(getCopyInfo());
            return ms.getChart();
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public void copyWithModelSource(Chart chart) {
        try {
            // Failures are swallowed, so the copy may be silently incomplete.
            m_modelSource.copy(chart.getModelSource(), getCopyInfo());
        } catch (Throwable t) {
        }
    }

    @Override
    public void copy(Chart model) {
        super.copy(model, getCopyInfo());
    }

    @Override
    protected Mutable sharedNewInstance(CopyInfo copyInfo) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void sharedCopy(Const model, CopyInfo copyInfo) {
        // A null copyInfo is replaced by a fresh one, so the parts below never receive null.
        copyInfo = getCopyInfo(copyInfo);

        // copy the parts of the chart
        ChartImpl ci = (ChartImpl) model;
        m_plot.copy(ci.m_plot, copyInfo);
        m_legend.copy(ci.m_legend, copyInfo);
        m_label.copy(ci.m_label, copyInfo);
        m_title.copy(ci.m_title, copyInfo);
        m_printInfo.copy(ci.m_printInfo, copyInfo);
        m_twipsCoordinates.copy(ci.m_twipsCoordinates, copyInfo);
        m_xFeatures.copy(ci.m_xFeatures);
        m_bAntiAliasing = ci.m_bAntiAliasing;
        m_bOnScreenPaint = ci.m_bOnScreenPaint;
        m_sType = ci.m_sType;

        // copy the model
        super.sharedCopy(model, copyInfo);

        // display the copy
        m_bDataSourceNeedsValidated = true;
        m_bFontScaleNeedsValidated = true;
        invalidate(true);
    }

    @Override
    public CoordinateSystem createCoordinateSystem() {
        return new CoordinateSystem(this);
    }

    @Override
    public Format createFormat() {
        FormatImpl format = new FormatImpl(this);
        format.setAllUsed(true);
        return format;
    }

    @Override
    public Templates createTemplates()
            throws F1Exception {
        return new Templates(this);
    }

    @Override
    public com.f1j.mvc.UndoableEdit createUndoableEdit(String description) {
        return new UndoableEdit(this, description);
    }

    @Override
    public boolean do3Dimensional() {
        return m_plot.do3Dimensional();
    }

    @Override
    public Axis getAxisAPI(short iCategory, int iGroup)
            throws F1Exception {

        Plot plot = getPlotAPI();

        switch (iCategory) {
            case 2:
                if (iGroup == 0) {
                    return plot.getZAxis(iGroup);
                }
                break;
            case 0:
                if (iGroup == 0) {
                    return plot.getXAxis(iGroup);
                }
                break;
            case 1:
                // Only the y axis accepts a group other than 0, bounded by the plot's y axis
                // count. The x and z axes are only reachable for group 0.
                if (iGroup >= 0 && iGroup < plot.getYAxisCount()) {
                    return plot.getYAxis(iGroup);
                }
                break;
        }

        throw new InvalidArgumentException();
    }

    @Override
    public int getCategoryDisplayValueCount() {

        // get the part
        int v = getMaxDataPointCount(); // count displayed by plot

        // add on anything that may be extended beyond the plot
        v += m_plot.getXAxisImpl(0).m_scale.getExtendedValueCount();

        // done
        return v;
    }

    @Override
    public ChartListener getChartListener(int iIndex) {
        // This throws when no listener was ever added, because the vector is null until the first
        // add.
        return ((ChartListener) m_chartListeners.elementAt(iIndex));
    }

    @Override
    public int getChartListenerCount() {
        return m_chartListeners == null ? 0 : m_chartListeners.size();
    }

    @Override
    public ViewListener getViewListener(int iIndex) {
        return ((ViewListener) m_viewListeners.elementAt(iIndex));
    }

    @Override
    public int getViewListenerCount() {
        return m_viewListeners == null ? 0 : m_viewListeners.size();
    }

    @Override
    public short getChartType() {
        return m_sType;
    }

    @Override
    public DataPoint getDataPointAPI(int iSeriesIndex, int iPointIndex)
            throws F1Exception {

        // go to the serie
        Series series = getSeriesAPI(iSeriesIndex);
        if (iPointIndex < 0 || (iPointIndex >= series.getDataPointCount())) {
            throw new InvalidArgumentException();
        }

        // return DataPoint
        return series.getDataPoint(iPointIndex);
    }

    @Override
    public DataSource getDataSource() {
        return m_modelSource.getDataSource();
    }

    /**
     * Method used by the model source when series are being picked for the
     * chart, and no series names are available.
     *
     * @param iIndex The 0 based index.
     * @return default series name, this Object is managed and should not be
     * changed by the caller, nor held elsewhere.
     */
    public CharBuffer getDefaultSeriesName(int iIndex) {
        // The cache grows on demand and never shrinks. Names are numbered from 1, so index 0 gives
        // the name for "1". Callers share the returned buffer.
        int size = m_defaultSeriesNames.getSize();
        if (iIndex >= size) { // grow the default array
            int newsize = iIndex + 1; // newsize is 1 based, iIndex is 0 based
            m_defaultSeriesNames.setSize(newsize, true);
            for (int ii = size; ii < newsize; ii++) {
                String str = Resources.getResources(getGroup()).formatString(Resources.rscSeriesFormat, String.valueOf(ii + 1));
                CharBuffer val = new CharBuffer(str);
                m_defaultSeriesNames.setObject(ii, val);
            }
        }
        return (CharBuffer) m_defaultSeriesNames.getObject(iIndex);
    }

    /**
     * Method used by the model source when datapoints are being picked for the
     * chart, and no values are available.
     *
     * @param iIndex The 0 based index.
     * @return default value.
     */
    public Value getDefaultValue(int iIndex) {
        int size = m_defaultValues.getSize();
        // The default values are 1-based: index 0 holds 1 and index 4 holds 5. A request for a
        // high index fills every slot below it too.
        if (iIndex >= size) { // grow the default array
            int newsize = iIndex + 1; // newsize is 1 based, iIndex is 0 based
            m_defaultValues.setSize(newsize, true);
            for (int ii = size; ii < newsize; ii++) {
                Value val = new Value();
                val.setValue(ii + 1);
                m_defaultValues.setObject(ii, val);
            }
        }
        return (Value) m_defaultValues.getObject(iIndex);
    }

    @Override
    public Drawing getDrawing() {
        return getDrawingImpl().getAPI();
    }

    /**
     * Get the drawing implementation for the model.
     *
     * @return DrawingImpl
     */
    public DrawingImpl getDrawingImpl() {
        // The drawing is created lazily on first access and registered with the model source's
        // drawing group. Without a model source, null is returned.
        if (m_modelSource != null && m_drawing == null) {
            DrawingGroupImpl dg = m_modelSource.getDrawingGroupImpl();
            m_drawing = createDrawing(dg);
            dg.addDrawing(m_drawing);
            fireDrawingCreated();
        }
        return m_drawing;
    }

    @Override
    public ExtendedFeatures getExtendedFeatures() {
        return m_xFeatures;
    }

    @Override
    public Array getFonts() {

        // create a sorted array of fonts AND
        // allow only unique elements since the sort is based on compareIndex.
        SortedArray fonts = new SortedArray(fontClass == null ? (fontClass = classForName("com.f1j.paint.Font")) : fontClass);
        com.f1j.util.CollateInfo ci = new com.f1j.util.CollateInfo(getGroup());
        ci.setCompareIndex();
        fonts.setSorted(true, false, ci);
        fonts.setAllowDuplicates(false);

        // add fonts from the following parts of the chart
        m_label.addFont(fonts);
        m_title.addFont(fonts);
        m_legend.addFont(fonts);
        m_plot.addFont(fonts);

        return fonts;
    }

    @Override
    public Format getFormat() {
        FormatImpl format = new FormatImpl(this);
        m_label.getFormatValues(format);
        getPlotImplAPI().getFormatDataLabelStyle(format);
        // Number and alignment settings are marked unused, so callers see only label and data
        // label style values as set.
        format.m_number.setAllUsed(false);
        format.m_align.setAllUsed(false);
        return format;
    }

    @Override
    public Group getGroup() {
        return m_modelSource.getGroup();
    }

    @Override
    public void getLock() {
        getGroup().getLock();
    }

    @Override
    public void releaseLock() {
        getGroup().releaseLock();
    }

    @Override
    public Label getLabel() {
        return m_label;
    }

    @Override
    public Legend getLegend() {
        return m_legend;
    }

    @Override
    public Legend getLegendAPI() {
        validateData();
        return m_legend;
    }

    @Override
    public LegendItem getLegendItemAPI(int iIndex)
            throws F1Exception {
        Legend legend = getLegendAPI();
        legend.validate();
        if (iIndex < 0 || iIndex >= legend.getItemCount()) {
            throw new InvalidArgumentException();
        }
        return legend.getItem(iIndex);
    }

    @Override
    public int getMaxDataPointCount() {

        // max value for multiple series
        int count = 0;

        // for each data series...
        DataSource datasource = getDataSource();
        int m = datasource.getSeriesCount();
        // The count of the widest series is returned; with no series it is 0.
        while (--m >= 0) {
            count = Math.max(count, datasource.getDataPointCount(m));
        }

        return count;
    }

    @Override
    public int getMaxDataPointCountAllowed() {
        // 3D charts allow fewer points per series; validateData uses this limit.
        return do3Dimensional() ? Helpers.kMaxDataPointsPerSeries3D : Helpers.kMaxDataPointsPerSeries2D;
    }

    @Override
    public ModelSource getModelSource() {
        return m_modelSource;
    }

    @Override
    public Palette getPalette() {
        return getModelSource().getPalette();
    }

    @Override
    public Plot getPlot() {
        return m_plot;
    }

    @Override
    public Plot getPlotAPI() {
        return getPlotImplAPI();
    }

    @Override
    public PrintInfo getPrintInfo() {
        return m_printInfo;
    }

    @Override
    public PivotGraph getPivotGraph() {
        return getPivotGraphImpl();
    }

    @Override
    public PivotGraphImpl getPivotGraphImpl() {
        return m_pivotGraph;
    }

    @Override
    public PivotGraphSource getPivotGraphSource() {
        return m_modelSource.getPivotGraphSource();
    }

    @Override
    public String getRscString(int resId) {
        return Resources.getResources(getGroup()).getString(resId);
    }

    @Override
    public Series getSeriesAPI(int iIndex)
            throws F1Exception {

        // get the series
        PlotImpl plot = getPlotImplAPI();
        if (iIndex <= -1 || iIndex >= plot.getSeriesCount()) {
            throw new InvalidArgumentException();
        }

        // get the serie
        return plot.getSeriesFromID(iIndex);
    }

    @Override
    public Series getSeriesAPI(String sSeriesName)
            throws F1Exception {
        PlotImpl plot = getPlotImplAPI();
        Series series = plot.getSeriesFromName(sSeriesName);
        if (series == null) {
            throw new InvalidArgumentException();
        }
        return series;
    }

    @Override
    public Title getTitle() {
        return m_title;
    }

    @Override
    public Title getTitleAPI() {
        validateData();

        // return part
        return m_title;
    }

    @Override
    public TrendLine getTrendLineAPI(int iSeriesIndex,
            int iTrendLineIndex)
            throws F1Exception {

        // get the series
        Series series = getSeriesAPI(iSeriesIndex);

        // is the index valid?
        if (iTrendLineIndex < 0 || iTrendLineIndex >= series.getTrendLineCount()) {
            throw new InvalidArgumentException();
        }

        // done
        return series.getTrendLine(iTrendLineIndex);
    }

    @Override
    public Rectangle getTwipsCoordinates() {
        return m_twipsCoordinates;
    }

    @Override
    public String[] getValueFormats(int which, BasicLocaleInfo localeInfo) {
        return m_modelSource.getValueFormats(which, localeInfo);
    }

    @Override
    public boolean hasDrawing() {
        return m_drawing != null;
    }

    @Override
    public void init(boolean bPrintInfo) {
        init(bPrintInfo, (short) 0);
    }

    @Override
    public void init(boolean bPrintInfo, short sType) {
        m_bDataSourceNeedsValidated = true;
        m_bFontScaleNeedsValidated = true;
        m_bAntiAliasing = false;
        m_bOnScreenPaint = false;
        m_sType = sType;
        m_xFeatures.init();
        m_label.init(true, false);
        m_plot.init();
        m_legend.init();
        m_title.init(true, true);
        if (bPrintInfo) {
            m_printInfo.init(getGroup().getBasicLocaleInfo());
        }
        setDefaultBackDrop();
        clearTrendLineObjects();
    }

    @Override
    public void invalidate(boolean bResize) {

        // what changed?
        if (bResize) {
            // A resize adds 0x800 to the base change flags.
            fireChartChanged(1536 | 0x800);
        } else {
            fireChartChanged(1536);
        }
    }

    @Override
    public void invalidateData() {
        m_bDataSourceNeedsValidated = true;
        fireDataChanged(3584);
    }

    @Override
    public void invalidateFontScale() {
        m_bFontScaleNeedsValidated = true;
        fireChartChanged(1536);
    }

    @Override
    public boolean isAllowSelections() {
        return m_bAllowSelections;
    }

    @Override
    public boolean isAntialiasing() {
        return m_bAntiAliasing;
    }

    @Override
    public boolean isAutoLayout() {
        // auto through to the part objects

        // a pivot graph always uses auto layout
        if (isPivotGraph() == true) {
            return true;
        }

        return ((m_legend.m_location.isAuto() && m_title.m_location.isAuto())
                && m_plot.isAutoLayout());
    }

    @Override
    public boolean isOnScreenPainting() {
        return m_bOnScreenPaint;
    }

    @Override
    public boolean isPivotGraph() {
        return m_modelSource.isPivotGraph();
    }

    @Override
    public boolean isPivotFieldsDisplayed() {
        return isPivotGraph() && !getPivotGraphSource().isHideFieldButtons();
    }

    /**
     * @return true if the chart is an area chart.
     */
    public final boolean isArea() {
        return (m_sType == 2);
    }

    /**
     * @return true if the chart is an area or step chart.
     */
    public final boolean isAreaOrStep() {
        return (isArea() || m_sType == 3);
    }

    /**
     * @return true if the chart is a bar chart.
     */
    public final boolean isBar() {
        return (m_sType == 4);
    }

    /**
     * @return true if the chart is a bopPop.
     */
    public final boolean isBopPop() {
        return (m_sType == 10);
    }

    /**
     * @return true if the chart is a bubble chart.
     */
    public final boolean isBubble() {
        return (m_sType == 9);
    }

    /**
     * @return true if the chart is a column or bar chart
     */
    public final boolean isColumnOrBar() {
        return (m_sType == 0 || m_sType == 4);
    }

    /**
     * @return true if the chart is a combination chart.
     */
    public final boolean isCombination() {
        return (m_sType == 5);
    }

    /**
     * @return true if the chart is a Doughnut chart.
     */
    public final boolean isDoughnut() {
        return (m_sType == 7);
    }

    /**
     * @return true if the chart is a line chart.
     */
    public final boolean isLine() {
        return (m_sType == 1);
    }

    /**
     * @return true if the chart is a pie chart.
     */
    public final boolean isPie() {
        return (m_sType == 6);
    }

    /**
     * @return true if the chart is a radar chart.
     */
    public final boolean isRadar() {
        return (m_sType == 11);
    }

    /**
     * @return true if the chart is a radar area chart.
     */
    public final boolean isRadarArea() {
        return (m_sType == 12);
    }

    /**
     * @return true if the chart is a surface chart.
     */
    public final boolean isSurface() {
        return (m_sType == 13);
    }

    /**
     * @return true if the chart has a value scale on the x axis
     */
    public final boolean isXValueScale() {
        return m_plot.getXAxisImpl(0).isValueScale();
    }

    @Override
    public GroupClient makeDrawingClipboardInstance(DrawingImpl di,
            CopyInfo copyInfo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void modelCoordinatesToPixels(Rectangle srcRect, Rectangle dstRect) {
        modelCoordinatesToTwips(srcRect, dstRect);
        // Twips are divided by 15 to give pixels, and integer division truncates, so 100 twips
        // becomes 6 pixels.
        dstRect.x /= 15;
        dstRect.y /= 15;
        dstRect.width /= 15;
        dstRect.height /= 15;
    }

    @Override
    public void modelCoordinatesToPoints(Rectangle srcRect, Rectangle dstRect) {
        modelCoordinatesToTwips(srcRect, dstRect);
        // Twips are divided by 20 to give points, truncating, so 13456 twips becomes 672 points.
        dstRect.x /= 20;
        dstRect.y /= 20;
        dstRect.width /= 20;
        dstRect.height /= 20;
    }

    @Override
    public void modelCoordinatesToTwips(Rectangle src, Rectangle dst) {

        // get the chart size
        Point p = getGlobalPoint(); // P.x/y is in twips
        getInnerSize(p);
        int width = p.x;
        int height = p.y;

        // adjust coordinates
        dst.x = kTwipsMargin + ((src.x * width + 2000) / 4000);
        // Each source unit is 1/4000 of the inner width or height, and adding 2000 before dividing
        // by 4000 rounds to the nearest twip. For example, an inner width of 13456 and src.x 1000
        // give (13456000 + 2000) / 4000 = 3364, plus the 72 margin, which makes x 3436.
        dst.y = kTwipsMargin + ((src.y * height + 2000) / 4000);
        dst.width = ((src.width * width + 2000) / 4000);
        dst.height = ((src.height * height + 2000) / 4000);
    }

    @Override
    public void prepareForFile() {

        // validate the needed parts of the chart IN THE RIGHT ORDER
        validateData();
        m_legend.validate();
    }

    @Override
    public void removeChartListener(ChartListener chartListener) {
        if (m_chartListeners != null) {
            m_chartListeners.removeElement(chartListener);
            // When the last listener is removed, the vector and the cached event are dropped, so
            // counts report 0 and the event is recreated on the next fire.
            if (m_chartListeners.size() < 1) {
                m_chartListeners = null;
                m_chartEvent = null;
            }
        }
    }

    @Override
    public void removeViewListener(ViewListener viewListener) {
        if (m_viewListeners != null) {
            m_viewListeners.removeElement(viewListener);
            if (m_viewListeners.size() < 1) {
                m_viewListeners = null;
            }
        }
    }

    /**
     * Sets whether font scaling is allowed. By default, Graph allows font
     * scaling based on the change in size of the Graph control. When this
     * property is set to <code>false</code>, Graph will not scale chart fonts
     * when the Graph control is resized.
     * @param allowFontScale
     */
    public void setAllowFontScale(boolean allowFontScale) {
        m_bAllowFontScale = allowFontScale;
    }

    /**
     * Set whether the user can select elements of the chart using the mouse
     * when in ModeNormal.
     * @param allowSelections
     */
    public void setAllowSelections(boolean allowSelections) {
        m_bAllowSelections = allowSelections;
    }

    @Override
    public void setAntialiasing(boolean bAntiAliasing) {
        if (m_bAntiAliasing != bAntiAliasing) {
            m_bAntiAliasing = bAntiAliasing;
            invalidate(false);
        }
    }

    @Override
    public void setAutoLayout(boolean bAutoLayout) {
        // Nothing happens when the combined state already matches. Since isAutoLayout is true for
        // a pivot graph, setting true there is a no-op.
        if (isAutoLayout() != bAutoLayout) {

            // set the parts
            m_plot.setAutoLayout(bAutoLayout);
            m_legend.setAutoLayout(bAutoLayout);
            m_title.m_location.setAuto(bAutoLayout);

            // display the update
            invalidate(false);
        }
    }

    @Override
    public void setChartType(short sType,
            boolean bFull,
            boolean bSeries) {
        if (m_sType != sType) {

            // make the update and set the new type
            short sOldType = m_sType;

            if (bFull) {

                // The data is validated and the default-backdrop state is read while the old type
                // is still set, then reapplied after the switch.
                validateData();
                boolean bDefaultBackDrop = m_plot.isDefaultBackDrop();
                m_sType = sType;
                if (bDefaultBackDrop) {
                    m_plot.setDefaultBackDrop();
                }
                m_plot.update4ChartType(sOldType, m_sType, bFull, bSeries);

                // display the update
                m_bDataSourceNeedsValidated = true;
                // Types without axes (pie, doughnut, bop-pop) vary colors by point.
                m_plot.setVaryColors(!usesAxes());
                invalidate(true);

            } else {
                m_sType = sType;
                m_plot.update4ChartType(sOldType, m_sType, bFull, bSeries);
            }
        }
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        m_modelSource.setDataSource(dataSource);
    }

    /**
     * Sets the backdrop properties of the chart to its default settings.
     */
    public void setDefaultBackDrop() {

        // set the chart defaults
        m_label.init(false, false);

        // set the border properties (not part of init)
        m_label.m_line.setWeight(15);
    }

    @Override
    public void fixupDrawingScale(double xFactor, double yFactor) {
        DrawingImpl drawing = getDrawingImpl();
        int m = drawing.getShapeCount();
        while (--m >= 0) {
            ShapeImpl si = drawing.getShapeImpl(m);
            // Every shape's client anchor must be a ClientAnchorImpl, or the cast throws.
            ClientAnchorImpl ca = (ClientAnchorImpl) si.getClientAnchor();
            ca.fixup(xFactor, yFactor);
        }
    }

    @Override
    public void setFontsAsUsed() {
        m_label.setFontsAsUsed();
        m_title.setFontsAsUsed();
        m_legend.setFontsAsUsed();
        m_plot.setFontsAsUsed();
    }

    @Override
    public void setFormat(Format fmt)
            throws F1Exception {

        // convert fmt to FormatImpl
        FormatImpl fi = (FormatImpl) fmt;

        // set the indexes for the values
        fi.values2Indexes();

        // set the data label
        m_label.setFormatValues(fi);
        m_plot.setFormatDataLabelStyle(fi);

        // display the update
        invalidate(false);
    }

    @Override
    public void setModelSource(ModelSource ms) {
        m_modelSource = ms;
    }

    @Override
    public void setOnScreenPainting(boolean bOnScreenPaint) {
        m_bOnScreenPaint = bOnScreenPaint;
    }

    /**
     * Sets the chart length as represented on the screen/print. The chart is
     * actually fixed at 0,0,4000,4000 but represents a Twips rect of this
     * size. Only applied when the model source is resizable.
     */
    public void setTwipsDimensions(int width, int height) {
        checkTwipsDimensions(width, height, m_modelSource.isResizable());
    }

    /**
     * Sets the chart length as represented on the screen/print to the default
     * twips size.
     */
    public void setTwipsDimensionsDefault() {
        // The default size is applied even when the source is not resizable.
        checkTwipsDimensions(kDefaultTwipsWidth, kDefaultTwipsHeight, true);
    }

    @Override
    public void setValueFormatsAsUsed() {
        m_plot.setValueFormatsAsUsed();
    }

    /**
     * @return true when the chart type can use three dimensions.
     */
    public boolean uses3Dimensional() {
        return (isColumnOrBar() || isAreaOrStep() || isLine() || isPie() || isSurface());
    }

    /**
     * @return true when the chart type needs auto scaling, as there are
     * dependent axes.
     */
    public boolean uses3DAutoScaling() {
        return usesAxes();
    }

    /**
     * @return true when the axes need the clustered property.
     */
    public boolean uses3DClustering() {
        return isColumnOrBar() && !isXValueScale() && !m_plot.getPrimaryAxes().doStack();
    }

    /**
     * @return true when the axes use perspective appearances.
     */
    public boolean uses3DPerspective() {
        return usesAxes() && !isBar();
    }

    /**
     * @return true when the chart type uses axes.
     */
    public final boolean usesAxes() {
        return !isDoughnut() && !isPie() && !isBopPop();
    }

    /**
     * @return true when the type has axes but they are cartesian, not polar.
     */
    public final boolean usesAxesCartesian() {
        return usesAxes() && !usesAxesPolar();
    }

    /**
     * @return true if using polar axes
     */
    public final boolean usesAxesPolar() {
        return isRadar() || isRadarArea();
    }

    /**
     * @return true when the chart uses cross between
     */
    public boolean usesCrossBetween() {
        // Cross-between applies only to category axes with a single label level. Combination
        // charts depend on holding only area and line groups.
        return !isXValueScale() && !m_plot.getXAxisImpl(0).m_scale.isMultipleLevels()
                ? (isCombination() ? m_plot.isCombinationAreaLineOnly() : isArea() || isLine() || isSurface())
                : false;
    }

    /**
     * @return true when the chart type uses data label lines.
     */
    public boolean usesDataLabelLines() {
        return !usesAxes();
    }

    /**
     * @return true when the 2D charts can use multiple axes.
     */
    public boolean usesMultipleAxes() {
        return usesAxes() && !do3Dimensional();
    }

    /**
     * @return true when multiple axis label levels can be used.
     */
    public boolean usesMultipleLevelAxisLabels() {
        return (isColumnOrBar() || isAreaOrStep() || isLine() || isCombination())
                && (!do3Dimensional() || !m_plot.m_threed.doUsePerspective());
    }

    /**
     * @return true when the type uses a scale
     */
    public boolean usesScaleType() {
        return isColumnOrBar() || isAreaOrStep() || isLine() || isCombination();
    }

    /**
     * @return true when the chart type uses size values.
     */
    public final boolean usesSizeValues() {
        return isBubble();
    }

    /**
     * Checks whether the currently validated data suits the chart type.
     *
     * @return 0 when there is no data, 1 when the data is good, 2 when there
     * is too much data
     */
    public short validateData() {

        // does the data need to be validated ?
        if (m_bDataSourceNeedsValidated) {

            // validate it
            DataSource dataSource = getDataSource();
            // The flag is cleared right after the data source validates, so a re-entrant call
            // during the checks below does not validate again.
            dataSource.validateData();
            m_bDataSourceNeedsValidated = false;

            // check the data
            int totalSeriesCount = dataSource.getSeriesCount();
            int realSeriesCount = 0;
            // Only visible series count toward the "has data" test, while the series and point
            // limits below count every series.
            for (int m = totalSeriesCount; --m >= 0;) {
                if (dataSource.isDataSeriesVisible(m)) {
                    ++realSeriesCount;
                }
            }
            if (realSeriesCount < 1) {
                // there are no visible series, not good
                m_sDataValidateType = Helpers.eDataValidateNone;
            } else if (totalSeriesCount > Helpers.kMaxSeries) {
                // too many series, not good
                m_sDataValidateType = Helpers.eDataValidateOverMax;
            } else {
                int pointCountMax = 0; // depth on one series
                int pointCountTotal = 0; // total depth
                for (int m = totalSeriesCount; --m >= 0;) {
                    int pointCountSeries = dataSource.getDataPointCount(m);
                    pointCountMax = Math.max(pointCountMax, pointCountSeries);
                    pointCountTotal += pointCountSeries;
                }
                if (pointCountMax < 1) {

                    // no points at all on any series, not good
                    m_sDataValidateType = Helpers.eDataValidateNone;

                } else if (pointCountMax > getMaxDataPointCountAllowed()
                        || pointCountTotal > Helpers.kMaxDataPointsTotal) {

                    // too much data
                    m_sDataValidateType = Helpers.eDataValidateOverMax;

                } else {
                    // default case, looks good
                    m_sDataValidateType = Helpers.eDataValidateValid;

                    // update what needs validation
                    m_plot.updateData();
                    m_legend.updateData();
                    m_title.updateData();
                    // The pivot graph object exists only while the source is a pivot graph;
                    // otherwise it is cleared and dropped.
                    if (m_modelSource.isPivotGraph()) {
                        if (m_pivotGraph == null) {
                            m_pivotGraph = new PivotGraphImpl(this);
                        }
                    } else if (m_pivotGraph != null) {
                        m_pivotGraph.clear();
                        m_pivotGraph = null;
                    }
                }
            }
        }

        // return the result
        return m_sDataValidateType;
    }

    // internal Objects
    /**
     * @return The CopyInfo to use during an operation.
     */
    private CopyInfo getCopyInfo() {
        return getCopyInfo(null);
    }

    /**
     * @return The CopyInfo to use during an operation.
     */
    private CopyInfo getCopyInfo(CopyInfo copyInfo) {
        if (copyInfo == null) {
            copyInfo = new CopyInfo();
        }
        return copyInfo;
    }

    /**
     * @return the CollateInfo
     */
    CollateInfo getCollateInfo() {
        if (m_collateInfo == null) {
            m_collateInfo = new CollateInfo();
        }
        return m_collateInfo;
    }

    /**
     * Scales the fonts of the chart parts when font scaling is allowed and
     * the font scale needs to be validated.
     */
    void autoScaleFont() {

        // auto size the part
        if (m_bAllowFontScale && m_bFontScaleNeedsValidated) {
            m_label.autoScaleFont();
            m_title.autoScaleFont();
            m_legend.autoScaleFont();
            m_plot.autoScaleFont();
            m_bFontScaleNeedsValidated = false;
        }
    }

    /**
     * causes the next autoScale with the given chart type to rebase from the
     * default font point size.
     */
    void clearDefaultFontBasis() {
        m_label.clearFontBasis();
        m_plot.m_label.clearFontBasis();
    }

    /**
     * An axisChanged event was sent.
     *
     * @param iChartChanged the chart changes.
     */
    void fireAxisChanged(int iChartChanged) {
        // Nothing is sent, and nothing is marked modified, when there are no listeners.
        if (initChartEvent(iChartChanged)) {
            int cl = getChartListenerCount();
            for (int ii = 0; ii < cl; ++ii) {
                getChartListener(ii).axisChanged(m_chartEvent);
            }
            fireModified();
        }
    }

    /**
     * A chartChanged event was sent.
     *
     * @param iChartChanged the chart changes.
     */
    void fireChartChanged(int iChartChanged) {
        if (initChartEvent(iChartChanged)) {
            int cl = getChartListenerCount();
            for (int ii = 0; ii < cl; ++ii) {
                getChartListener(ii).chartChanged(m_chartEvent);
            }
            fireModified();
        }
    }

    /**
     * A dataChanged event was sent.
     *
     * @param iDataChanged the data changes
     */
    void fireDataChanged(int iDataChanged) {

        // do it if anyone cares...
        if (initChartEvent(iDataChanged)) {
            int cl = getChartListenerCount();
            for (int ii = 0; ii < cl; ++ii) {
                getChartListener(ii).dataChanged(m_chartEvent);
            }
        }
    }

    /**
     * Called after a Drawing has been created.
     */
    void fireDrawingCreated() {
    }

    /**
     * A legendChanged event was sent.
     *
     * @param iLegendChanged the legend changes.
     */
    void fireLegendChanged(int iLegendChanged) {
        if (initChartEvent(iLegendChanged)) {
            int cl = getChartListenerCount();
            for (int ii = 0; ii < cl; ++ii) {
                getChartListener(ii).legendChanged(m_chartEvent);
            }
            fireModified();
        }
    }

    /**
     * Notifies the listeners and the model source that the chart was modified.
     */
    void fireModified() {
        int cl = getChartListenerCount();
        for (int ii = 0; ii < cl; ++ii) {
            getChartListener(ii).modified();
        }
        // The model source is told even when no chart listener exists.
        m_modelSource.modified();
    }

    /**
     * A plotChanged event was sent.
     *
     * @param iPlotChanged the plot changes.
     */
    void firePlotChanged(int iPlotChanged) {
        if (initChartEvent(iPlotChanged)) {
            int cl = getChartListenerCount();
            for (int ii = 0; ii < cl; ++ii) {
                getChartListener(ii).plotChanged(m_chartEvent);
            }
            fireModified();
        }
    }

    /**
     * A dataPointChanged event was sent.
     *
     * @param iPointChanged the point changes.
     */
    void fireDataPointChanged(int iPointChanged,
            int iSeriesID,
            int iPointID) {
        if (initChartEvent(iPointChanged)) {
            m_chartEvent.init4Point(iSeriesID, iPointID);
            int cl = getChartListenerCount();
            for (int ii = 0; ii < cl; ++ii) {
                getChartListener(ii).dataPointChanged(m_chartEvent);
            }
            fireModified();
        }
    }

    /**
     * A seriesChanged event was sent.
     *
     * @param iSeriesChanged the series changes.
     */
    void fireSeriesChanged(int iSeriesChanged,
            int iSeriesID) {
        if (initChartEvent(iSeriesChanged)) {
            m_chartEvent.init4Series(iSeriesID);
            int cl = getChartListenerCount();
            for (int ii = 0; ii < cl; ++ii) {
                getChartListener(ii).seriesChanged(m_chartEvent);
            }
            fireModified();
        }
    }

    /**
     * A titleChanged event was sent.
     *
     * @param iTitleChanged the title changes.
     */
    void fireTitleChanged(int iTitleChanged) {
        if (initChartEvent(iTitleChanged)) {
            int cl = getChartListenerCount();
            for (int ii = 0; ii < cl; ++ii) {
                getChartListener(ii).titleChanged(m_chartEvent);
            }
            fireModified();
        }
    }

    String formatRscString(int patternId,
            int argId,
            String arg2) {
        Resources r = Resources.getResources(getGroup());
        String arg1 = r.getString(argId);
        return r.formatString(patternId, arg1, arg2);
    }

    String formatRscString(int patternId,
            String arg1,
            String arg2) {
        Resources r = Resources.getResources(getGroup());
        return r.formatString(patternId, arg1, arg2);
    }

    /**
     * This is a shared scratch buffer, cleared on every get; a caller must not hold it across
     * another call that fetches it. getGlobalBuffer2 exists for when two are needed at once.
     */
    FormatBuffer getGlobalBuffer() {
        if (g_buffer == null) {
            g_buffer = new FormatBuffer();
        }
        g_buffer.clear();
        return g_buffer;
    }

    FormatBuffer getGlobalBuffer2() {
        if (g_buffer2 == null) {
            g_buffer2 = new FormatBuffer();
        }
        g_buffer2.clear();
        return g_buffer2;
    }

    Array getGlobalDataPointArray() {
        if (g_dataPointArray == null) {
            g_dataPointArray = new Array(dataPointImplClass == null ? (dataPointImplClass = classForName("com.f1j.chart.DataPointImpl")) : dataPointImplClass);
        }
        return g_dataPointArray;
    }

    Array getGlobalErrorBarsArray() {
        if (g_errorBarsArray == null) {
            g_errorBarsArray = new Array(errorBarImplClass == null ? (errorBarImplClass = classForName("com.f1j.chart.ErrorBarImpl")) : errorBarImplClass);
        }
        return g_errorBarsArray;
    }

    Array getGlobalPlotGroupArray() {
        if (g_plotGroupArray == null) {
            g_plotGroupArray = new Array(plotGroupImplClass == null ? (plotGroupImplClass = classForName("com.f1j.chart.PlotGroupImpl")) : plotGroupImplClass);
        }
        return g_plotGroupArray;
    }

    /**
     * This shared point is overwritten by every coordinate conversion.
     */
    Point getGlobalPoint() {
        if (g_point == null) {
            g_point = new Point();
        }
        return g_point;
    }

    Array getGlobalSeriesArray() {
        if (g_seriesArray == null) {
            g_seriesArray = new Array(seriesImplClass == null ? (seriesImplClass = classForName("com.f1j.chart.SeriesImpl")) : seriesImplClass);
        }
        return g_seriesArray;
    }

    /**
     * The same Value instance is returned each time and overwritten on the next call.
     */
    Value getGlobalValue(double dValue) {
        if (g_value == null) {
            g_value = new Value();
        }
        g_value.setValue(dValue);
        return g_value;
    }

    ValueFormat getGlobalPercentValueFormat() {
        if (g_percentValueFormat == null) {
            g_percentValueFormat = initNewValueFormat(getPercentValueFormatLocal(), getGroup());
        }
        return g_percentValueFormat;
    }

    /**
     * @return the percent value format of the group's locale.
     */
    String getPercentValueFormatLocal() {
        // Slot 9 of the locale's value formats is used as the percent format.
        return getGroup().getExtendedLocaleInfo().m_valueFormats[9];
    }

    /**
     * @param p receives the chart size inside the margins, in twips
     */
    void getInnerSize(Point p) {
        // set the size
        marginsIn();
        p.x = m_twipsCoordinates.width;
        p.y = m_twipsCoordinates.height;
        marginsOut();
    }

    PlotImpl getPlotImplAPI() {
        validateData();
        return m_plot;
    }

    /**
     * Utility to get the text for a value into a buffer. The text is limited
     * to 255 characters.
     */
    FormatBuffer valueToBuffer(Value value,
            ValueFormat format,
            FormatBuffer result) {

        // if a NULL 'Value' is set into buffer
        boolean success;
        if (value == null) {
            success = false;
        } else {
            Group g = getGroup();
            if (format == null) {
                success = value.getFormattedText(result, g);
            } else {
                success = format.format(g, value, result);
            }
        }

        // what should happen when there is no value
        if (!success) {
            result.clear();
        }

        // fix the result
        result.m_nLength = Math.min(result.m_nLength, Helpers.kMaxTextCharacters);
        return result;
    }

    /**
     * @return true if the UI locale belongs to the Middle Eastern family.
     */
    boolean isLocaleFamilyMiddleEastern() {
        return (Locale.getFamily(getGroup().getUILocale()) == 4);
    }

    /**
     * Create and initialize a ValueFormat instance with the 'valueFormat' as
     * formating string. The caller owns the returned Instance. Used in
     * setting additional formats.
     *
     * @param sVF Value format string.
     * @param gl Group, for locale and default criteria.
     * @return Initialized value format object.
     */
    static ValueFormat initNewValueFormat(String sVF, Group gl) {
        ValueFormat vf = new ValueFormat(0, false);
        initValueFormat(vf, gl, sVF);
        return vf;
    }

    /**
     * Initialize the valueFormat object with 'valueFormat' string. The
     * valueFormat object should already be initialized to default values.
     *
     * @param vf ValueFormat object to be initalized.
     * @param gl Group, for locale and default criteria.
     * @param valueFormat Localized string presentation of the value format.
     */
    static void initValueFormat(ValueFormat vf,
            Group gl,
            String valueFormat) {
        StringParser prs = gl.getStringParser(valueFormat);
        if (!vf.parse(gl, prs, null, Locale.getBasicLocaleInfo(gl, 1610612736))) {
        }
        gl.release(prs);
    }

    /**
     * Rounds a floating point value.
     *
     * @param dValue the value.
     * @return an int representing the floating point value passed in.
     */
    static int round(double dValue) {

        // round up only when the fraction is above one half
        int iRoundVal = (int) dValue;
        // A fraction of exactly .5 truncates: 2.5 gives 2 and 2.6 gives 3. The cast truncates
        // toward zero, so negative values never round down; for example, -2.7 gives -2.
        boolean bRound = dValue - iRoundVal > 0.5;
        if (bRound) {
            ++iRoundVal;
        }

        return iRoundVal;
    }

    /**
     * Sets the twips size when resizable and rescales the fonts if needed.
     *
     * @param width the width in twips
     * @param height the height in twips
     * @param bResizable whether the size may be changed
     */
    private void checkTwipsDimensions(int width, int height, boolean bResizable) {
        // A size change is applied only when resizable and actually different, but fonts are
        // auto-scaled on every call.
        if (bResizable && (width != m_twipsCoordinates.width || height != m_twipsCoordinates.height)) {

            // set the size
            m_twipsCoordinates.setSize(width, height);
            m_bFontScaleNeedsValidated = true;
        }

        // autoScale each time
        autoScaleFont();
    }

    /**
     * @return true if there are listeners and the event was inited
     */
    private boolean initChartEvent(int iEventID) {
        if (getChartListenerCount() > 0) {
            if (m_chartEvent == null) {
                m_chartEvent = new ChartEvent(this);
            }
            m_chartEvent.init(iEventID);
            return true;
        }
        return false;
    }

    private void marginsIn() {
        m_twipsCoordinates.grow(-kTwipsMargin, -kTwipsMargin);
    }

    private void marginsOut() {
        m_twipsCoordinates.grow(kTwipsMargin, kTwipsMargin);
    }

    /**
     * Frees the trendline calculation objects when there are no more
     * trendlines.
     */
    void checkClearTrendLineObjects() {

        // only clear the trendline resources if there no more trendlines
        if (m_plot.getTrendLineCountTotal() == 0) {
            clearTrendLineObjects();
        }
    }

    /**
     * Frees the calculation stack.
     */
    void clearTrendLineObjects() {
        if (m_calcValues != null) {

            // The whole stack is cleared and released together; getCalcStack rebuilds all six
            // slots lazily.
            for (int i = 0; i < kCalcStackSize; i++) {
                m_calcValues[i].clear();
                m_calcValues[i] = null;
            }

            m_calcValues = null;
        }
    }

    /**
     * @return the calculation stack, created when needed
     */
    ValueArray[] getCalcStack() {

        // re-create stack
        if (m_calcValues == null) {
            m_calcValues = new ValueArray[kCalcStackSize];

            // create calcValues
            for (int i = 0; i < kCalcStackSize; i++) {
                m_calcValues[i] = new ValueArray();
            }
        }

        return m_calcValues;
    }

    @Override
    public void checkAllowNewShapes()
            throws AccessDeniedException {
    }

    @Override
    public void checkAllowSelection(ShapeImpl si, short sFlags)
            throws AccessDeniedException {
    }

    @Override
    public void checkAllowChanges(ShapeImpl si)
            throws AccessDeniedException {
    }

    @Override
    public ClientTextbox createClientTextbox() {
        return null;
    }

    @Override
    public DrawingImpl createDrawing(DrawingGroupImpl group) {
        return new DrawingImpl(this, group);
    }

    @Override
    public DrawingImpl createDrawing(DrawingGroupImpl group,
            int iCharts,
            FileReadingPermit permit) {
        return new DrawingImpl(this, group, iCharts, permit);
    }

    @Override
    public com.f1j.drawing.FormatImpl createShapeFormat(DrawingGroupImpl group) {
        return new com.f1j.drawing.FormatImpl(group);
    }

    @Override
    public ClientAnchor getClientAnchor(long xLeft,
            long xTop,
            long xRight,
            long xBottom) {

        // get the chart size
        ClientAnchorImpl rect = new ClientAnchorImpl();
        Point p = getGlobalPoint(); // p.x/y is in twips
        getInnerSize(p);
        int width = p.x;
        int height = p.y;

        // adjust coordinates
        int left = (int) (xLeft * 20L);
        int top = (int) (xTop * 20L);
        int right = (int) (xRight * 20L);
        int bottom = (int) (xBottom * 20L);

        // This is the inverse of modelCoordinatesToTwips. The value is scaled by 20 from points to
        // twips, the margin is removed, and the result is mapped into the 0..4000 model space with
        // rounding by half the divisor. For example, 100 points is 2000 twips; with a width of
        // 13456, ((2000 - 72) * 4000 + 6728) / 13456 = 573.
        rect.left = (((left - kTwipsMargin) * 4000) + (width / 2)) / width;
        rect.top = (((top - kTwipsMargin) * 4000) + (height / 2)) / height;
        rect.right = (((right - kTwipsMargin) * 4000) + (width / 2)) / width;
        rect.bottom = (((bottom - kTwipsMargin) * 4000) + (height / 2)) / height;

        // return the result
        return rect;
    }

    @Override
    public ClientAnchor getClientAnchor(ClientAnchor ca,
            com.f1j.drawing.ShapeAnchor sa) {

        // get or copy?
        if (ca == null) {
            return new ClientAnchorImpl(((ShapeAnchorImpl) sa));
        } else {
            ((ClientAnchorImpl) ca).copy(((ShapeAnchorImpl) sa));
            return ca;
        }
    }

    @Override
    public int getPixelEMUs() {
        // There are 9525 EMUs per pixel.
        return 9525;
    }

    @Override
    public void getRect(ClientAnchor ca,
            LRect rect) {

        // get the chart size
        Point p = getGlobalPoint(); // p.x/y is in twips
        getInnerSize(p);
        int width = p.x;
        int height = p.y;

        // adjust coordinates
        ClientAnchorImpl ci = (ClientAnchorImpl) ca;
        // The anchor goes from model units to twips with rounding, the margin is added back, and
        // the total is divided by 20 to give points, truncating. For example, left 573 with a
        // width of 13456 gives (7710288 + 2000) / 4000 = 1928 twips, plus 72 is 2000, and 2000 /
        // 20 is 100.
        int left = ((((ci.left * width + 2000) / 4000)) + kTwipsMargin) / 20;
        int top = ((((ci.top * height + 2000) / 4000)) + kTwipsMargin) / 20;
        int right = ((((ci.right * width + 2000) / 4000)) + kTwipsMargin) / 20;
        int bottom = ((((ci.bottom * height + 2000) / 4000)) + kTwipsMargin) / 20;

        rect.left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
    }

    @Override
    public com.f1j.drawing.ShapeAnchor getShapeAnchor(ClientAnchor ca) {
        return new ShapeAnchorImpl(((ClientAnchorImpl) ca));
    }

    @Override
    public void getSize(ClientAnchor ca,
            LSize size) {
    }

    @Override
    public UndoClient getUndoClient(com.f1j.drawing.UndoableEdit ue) {
        return m_modelSource.getUndoClient(ue);
    }

    @Override
    public void initNewShape(ShapeImpl shape) {
        m_modelSource.initNewShape(shape);
    }

    @Override
    public void onAddShape(ShapeImpl el) {
        m_modelSource.onAddShape(el);
    }

    @Override
    public void onDeleteShape(ShapeImpl el) {
        m_modelSource.onDeleteShape(el);
    }

    @Override
    public void onGroupShape(ShapeImpl shape) {
        m_modelSource.onGroupShape(shape);
    }

    @Override
    public void onPlacingShape(ShapeImpl shape) {
        m_modelSource.onPlacingShape(shape);
    }

    @Override
    public void onPlacedShape(ShapeImpl shape) {
        m_modelSource.onPlacedShape(shape);
    }

    @Override
    public void onUngroupShape(ShapeImpl shape) {
        m_modelSource.onUngroupShape(shape);
    }

    @Override
    public void setModified() {
        fireModified();
    }

    @Override
    public void setRect(ClientAnchor ca,
            LRect rect) {
    }

    @Override
    public void setSize(ClientAnchor ca,
            long dx,
            long dy) {
    }
    
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            // A missing class surfaces as an Error instead of a checked exception.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
