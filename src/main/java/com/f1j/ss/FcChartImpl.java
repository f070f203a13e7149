/*
 * Wraps a chart placed as a form control on a sheet, linking a ChartImpl drawing model to a data
 * source held in m_datasource, which is either range-linked (FcChartRangeData) or pivot-based
 * (FcChartPivotData). Series, category, title and link-range calls are forwarded to that data
 * source, and the ones that need range data go through getRangeDataChecked, which rejects pivot
 * charts. The class also passes book-level services such as fonts, value formats, palette, undo
 * and the drawing group from the owning sheet's book to the chart. It tracks shapes inside the
 * chart's drawing by a per-chart ID. The nested API class is the public FcChart face: each call
 * takes the shape lock, delegates to the outer instance and releases the lock in a finally block.
 */
package com.f1j.ss;

import com.f1j.chart.ChartImpl;
import com.f1j.chart.ChartModel;
import com.f1j.chart.ChartModelImpl;
import com.f1j.chart.DataSource;
import com.f1j.chart.ModelSource;
import com.f1j.chart.PivotGraphSource;
import com.f1j.drawing.ClientAnchor;
import com.f1j.drawing.DrawingGroupImpl;
import com.f1j.drawing.FormControl;
import com.f1j.drawing.GroupShapeImpl;
import com.f1j.drawing.ShapeImpl;
import com.f1j.drawing.UndoClient;
import com.f1j.mvc.ModelPvt;
import com.f1j.paint.DC;
import com.f1j.paint.Font;
import com.f1j.paint.Palette;
import com.f1j.paint.Rectangle;
import com.f1j.ss.report.ReportRangeImpl;
import com.f1j.util.Array;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.Const;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.InvalidStateException;
import com.f1j.util.Mutable;
import com.f1j.util.ValueFormat;

public class FcChartImpl extends FormControlImpl implements ModelSource {
    /**
     * Whether a chart on a chart sheet resizes with the window; setSizeWithWindow only changes it
     * on a chart sheet, and init and initChartSheet reset it to false.
     */
    boolean m_bSizeWith;
    /**
     * When true, the data source is meant to plot only visible values; init sets it to true and
     * each change invalidates the data source.
     */
    boolean m_bPlotVisibleValuesOnly;
    /**
     * The active data source; createDataSource builds range data for any type other than 1 and
     * pivot data for type 1, and isRangeData treats type 0 as range data.
     */
    FcChartData m_datasource;
    ChartImpl m_chart;
    /**
     * Created on first use by getChartModel and not copied by sharedCopy, so a copied chart builds
     * its own model.
     */
    ChartModel m_chartModel;
    public static final int kDefaultWidth = 331;
    public static final int kDefaultHeight = 196;
    /**
     * Highest client-data ID handed out or seen so far; initNewShape pre-increments it, so the
     * first new shape gets ID 1.
     */
    int m_nLastObjID;
    /**
     * Shapes of the inner drawing indexed by their client-data ID, so slot 0 stays empty while IDs
     * start at 1 and deleted shapes leave null slots.
     */
    public Array m_shapes;
    /**
     * Cached Class object for ShapeImpl, loaded through loadClass the first time any constructor
     * needs it and reused afterwards.
     */
    static Class shapeImplClass;

    /**
     * Each public constructor builds a fresh ChartImpl that points back to this control, an empty
     * shape array, and then calls init to create range data and default flags.
     */
    public FcChartImpl(SheetImpl sheet, GroupShapeImpl group) {
        super(sheet, group, FormControlConstants.kControlChart);
        this.m_chart = new ChartImpl(this);
        this.m_nLastObjID = 0;
        this.m_shapes = new Array(shapeImplClass == null ? (shapeImplClass = loadClass("com.f1j.drawing.ShapeImpl")) : shapeImplClass);
        this.init();
    }

    public FcChartImpl(SheetImpl sheet, ClientAnchor anchor) {
        super(sheet, anchor, FormControlConstants.kControlChart);
        this.m_chart = new ChartImpl(this);
        this.m_nLastObjID = 0;
        this.m_shapes = new Array(shapeImplClass == null ? (shapeImplClass = loadClass("com.f1j.drawing.ShapeImpl")) : shapeImplClass);
        this.init();
    }

    public FcChartImpl(SheetImpl sheet, FormControl.Stub stub) {
        super(sheet, stub, FormControlConstants.kControlChart);
        this.m_chart = new ChartImpl(this);
        this.m_nLastObjID = 0;
        this.m_shapes = new Array(shapeImplClass == null ? (shapeImplClass = loadClass("com.f1j.drawing.ShapeImpl")) : shapeImplClass);
        this.init();
    }

    /**
     * Copy constructor: unlike the others it skips init, so m_datasource stays null and the flags
     * stay false until sharedCopy fills them from the source.
     */
    protected FcChartImpl(FcChartImpl source, com.f1j.util.CopyInfo info) {
        super(source, info);
        this.m_chart = new ChartImpl(this);
        this.m_nLastObjID = 0;
        this.m_shapes = new Array(shapeImplClass == null ? (shapeImplClass = loadClass("com.f1j.drawing.ShapeImpl")) : shapeImplClass);
    }

    /**
     * Creates the blank copy through the copy constructor; the data source and chart contents
     * arrive later through sharedCopy.
     */
    protected Mutable sharedNewInstance(com.f1j.util.CopyInfo info) {
        return new FcChartImpl(this, info);
    }

    /**
     * Copies state from a source chart: a CopyInfo tied to the source's drawing group is obtained,
     * the data source is cloned with it, the chart model is copied into this chart's own
     * ChartImpl, and both flags are carried over. The shape array, last ID and chart model are not
     * copied, so the target keeps its own.
     */
    protected void sharedCopy(Const source, com.f1j.util.CopyInfo info) {
        super.sharedCopy(source, info);
        FcChartImpl chart = (FcChartImpl)source;
        CopyInfo copyInfo = CopyInfo.getCopyInfo(info, chart.m_dg);
        this.m_datasource = Helpers.clone(chart.m_datasource, copyInfo);
        this.m_chart.copy(chart.m_chart, copyInfo);
        this.m_bPlotVisibleValuesOnly = chart.m_bPlotVisibleValuesOnly;
        this.m_bSizeWith = chart.m_bSizeWith;
    }

    /**
     * Like most series and category methods below, this needs range data; on a pivot chart
     * getRangeDataChecked throws DataConflictException before anything changes.
     */
    public void addSeries() throws DataConflictException, InvalidStateException {
        this.getRangeDataChecked().addSeries();
    }

    /**
     * Axis titles go straight to m_datasource, so they work for range and pivot charts alike.
     */
    public String getAxisTitle(short axis, int index) throws InvalidArgumentException {
        return this.m_datasource.getAxisTitle(axis, index);
    }

    public String getAxisTitleLocal(short axis, int index) throws InvalidArgumentException {
        return this.m_datasource.getAxisTitleLocal(axis, index);
    }

    public String getCategoryFormula() throws DataConflictException, InvalidStateException {
        return this.getRangeDataChecked().getCategoryFormula();
    }

    public String getCategoryFormulaLocal() throws DataConflictException, InvalidStateException {
        return this.getRangeDataChecked().getCategoryFormulaLocal();
    }

    public ChartImpl getChart() {
        return this.m_chart;
    }

    /**
     * Lazily wraps m_chart in a ChartModelImpl with a null group and keeps it, so repeated calls
     * return the same model instance.
     */
    public ChartModel getChartModel() {
        if(this.m_chartModel == null) {
            this.m_chartModel = new ChartModelImpl(this.m_chart, (Group)null);
        }

        return this.m_chartModel;
    }

    /**
     * Reads the chart type through the chart model, which is created here if it does not exist
     * yet.
     */
    public short getChartType() {
        return this.getChartModel().getChartType();
    }

    public com.f1j.drawing.DrawingImpl getInnerDrawing() {
        return this.m_chart.getDrawingImpl();
    }

    /**
     * Unlike the checked accessors, this returns null for a pivot chart instead of throwing; the
     * Local variant below differs only in passing true to getLinkRangeAsFormula.
     */
    public String getLinkRange() {
        FcChartRangeData rangeData = this.getRangeData();
        return rangeData == null?null:rangeData.getLinkRangeAsFormula(false);
    }

    public String getLinkRangeLocal() {
        FcChartRangeData rangeData = this.getRangeData();
        return rangeData == null?null:rangeData.getLinkRangeAsFormula(true);
    }

    public String getSeriesName(int series) throws DataConflictException, InvalidArgumentException {
        return this.getRangeDataChecked().getSeriesName(series);
    }

    public String getSeriesNameLocal(int series) throws DataConflictException, InvalidArgumentException {
        return this.getRangeDataChecked().getSeriesNameLocal(series);
    }

    /**
     * Title calls use m_datasource directly and so apply to both data-source kinds.
     */
    public String getTitle() {
        return this.m_datasource.getTitle();
    }

    public String getTitleLocal() {
        return this.m_datasource.getTitleLocal();
    }

    public String getSeriesXValueFormula(int series) throws DataConflictException, InvalidArgumentException, InvalidStateException {
        return this.getRangeDataChecked().getSeriesXValueFormula(series);
    }

    public String getSeriesXValueFormulaLocal(int series) throws DataConflictException, InvalidArgumentException, InvalidStateException {
        return this.getRangeDataChecked().getSeriesXValueFormulaLocal(series);
    }

    public String getSeriesYValueFormula(int series) throws DataConflictException, InvalidArgumentException {
        return this.getRangeDataChecked().getSeriesYValueFormula(series);
    }

    public String getSeriesYValueFormulaLocal(int series) throws DataConflictException, InvalidArgumentException {
        return this.getRangeDataChecked().getSeriesYValueFormulaLocal(series);
    }

    public String getSeriesSizeValueFormula(int series) throws DataConflictException, InvalidArgumentException, InvalidStateException {
        return this.getRangeDataChecked().getSeriesSizeValueFormula(series);
    }

    public String getSeriesSizeValueFormulaLocal(int series) throws DataConflictException, InvalidArgumentException, InvalidStateException {
        return this.getRangeDataChecked().getSeriesSizeValueFormulaLocal(series);
    }

    public boolean hasInnerDrawing() {
        return this.m_chart.hasDrawing();
    }

    /**
     * Returns false rather than throwing when the chart is pivot-based, matching getLinkRange.
     */
    public boolean isSeriesInRows() {
        FcChartRangeData rangeData = this.getRangeData();
        return rangeData == null?false:rangeData.isSeriesInRows();
    }

    public void removeSeries(int series) throws DataConflictException, InvalidArgumentException, InvalidStateException {
        this.getRangeDataChecked().removeSeries(series);
    }

    public void setAxisTitle(short axis, int index, String title) throws InvalidArgumentException, InvalidStateException {
        this.m_datasource.setAxisTitle(axis, index, title);
    }

    public void setAxisTitleLocal(short axis, int index, String title) throws InvalidArgumentException {
        this.m_datasource.setAxisTitleLocal(axis, index, title);
    }

    public void setCategoryFormula(String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException {
        this.getRangeDataChecked().setCategoryFormula(formula);
    }

    public void setCategoryFormulaLocal(String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException {
        this.getRangeDataChecked().setCategoryFormulaLocal(formula);
    }

    /**
     * Goes through the lazily created chart model, so calling it also creates m_chartModel if
     * needed.
     */
    public void setChartType(short chartType) throws com.f1j.util.InvalidArgumentException, F1Exception {
        this.getChartModel().setChartType(chartType);
    }

    public void setLinkRange(String range, boolean seriesInRows) throws DataConflictException, InvalidArgumentException {
        this.getRangeDataChecked().setLinkRange(range, seriesInRows);
    }

    public void setLinkRangeLocal(String range, boolean seriesInRows) throws DataConflictException, InvalidArgumentException {
        this.getRangeDataChecked().setLinkRangeLocal(range, seriesInRows);
    }

    public void setSeriesName(int series, String name) throws DataConflictException, InvalidArgumentException {
        this.getRangeDataChecked().setSeriesName(series, name);
    }

    public void setSeriesNameLocal(int series, String name) throws DataConflictException, InvalidArgumentException {
        this.getRangeDataChecked().setSeriesNameLocal(series, name);
    }

    public void setTitle(String title) throws InvalidArgumentException {
        this.m_datasource.setTitle(title);
    }

    public void setTitleLocal(String title) throws InvalidArgumentException {
        this.m_datasource.setTitleLocal(title);
    }

    public void setSeriesXValueFormula(int series, String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException {
        this.getRangeDataChecked().setSeriesXValueFormula(series, formula);
    }

    public void setSeriesXValueFormulaLocal(int series, String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException {
        this.getRangeDataChecked().setSeriesXValueFormulaLocal(series, formula);
    }

    public void setSeriesYValueFormula(int series, String formula) throws DataConflictException, InvalidArgumentException {
        this.getRangeDataChecked().setSeriesYValueFormula(series, formula);
    }

    public void setSeriesYValueFormulaLocal(int series, String formula) throws DataConflictException, InvalidArgumentException {
        this.getRangeDataChecked().setSeriesYValueFormulaLocal(series, formula);
    }

    public void setSeriesSizeValueFormula(int series, String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException {
        this.getRangeDataChecked().setSeriesSizeValueFormula(series, formula);
    }

    public void setSeriesSizeValueFormulaLocal(int series, String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException {
        this.getRangeDataChecked().setSeriesSizeValueFormulaLocal(series, formula);
    }

    /**
     * Builds a new Painter for every call, sizes it to the requested width and height, takes the
     * scale from the device context and paints the chart into it.
     */
    public void draw(DC dc, int width, int height) {
        com.f1j.chart.Painter painter = new com.f1j.chart.Painter(this.m_chart);
        painter.setSize(width, height);
        painter.setScale(dc.getScale());
        painter.draw(dc);
    }

    /**
     * Unwraps a public FcChart handle; the cast means only handles produced by this class's API
     * work here, and any other FcChart implementation raises ClassCastException.
     */
    public static FcChartImpl fromFcChart(FcChart chart) {
        return ((FcChartImpl.API)chart).getFcChartImpl();
    }

    /**
     * Formula access is delegated so the calculation engine sees the data source's formulas
     * through this control.
     */
    public CalcFormula getFormula(int index) {
        return this.m_datasource.getFormula(index);
    }

    public CalcFormulaContainer getFormulaContainer(int index) {
        return this.m_datasource.getFormulaContainer(index);
    }

    public int getFormulaCount() {
        return this.m_datasource.getFormulaCount();
    }

    public ModelPvt getModel() {
        return this.m_chart;
    }

    /**
     * Returns the data source only when it is pivot-based, otherwise null; getRangeData below is
     * the mirror case.
     */
    public FcChartPivotData getPivotData() {
        return (FcChartPivotData)(this.isPivotGraph()?this.m_datasource:null);
    }

    public FcChartRangeData getRangeData() {
        return (FcChartRangeData)(this.isRangeData()?this.m_datasource:null);
    }

    /**
     * Gate for range-only operations: a pivot data source raises DataConflictException with
     * eInvalidObject, so callers never receive null here.
     */
    public FcChartRangeData getRangeDataChecked() throws DataConflictException {
        if(!this.isRangeData()) {
            throw new DataConflictException(DataConflictException.eInvalidObject);
        } else {
            return this.getRangeData();
        }
    }

    public Rectangle getTwipsCoordinates() {
        return this.m_chart.getTwipsCoordinates();
    }

    /**
     * Prepares the chart for a chart sheet by restoring default twips dimensions and turning off
     * size-with-window.
     */
    public void initChartSheet() {
        this.getChart().setTwipsDimensionsDefault();
        this.m_bSizeWith = false;
    }

    /**
     * Type 0 is the range-data type produced by createDataSource and init; every other type counts
     * as pivot in isPivotGraph.
     */
    public boolean isRangeData() {
        return this.m_datasource.getType() == 0;
    }

    /**
     * Short-circuits on pivot charts so getRangeData is only called when it cannot return null.
     */
    public boolean isReportDataWithReportRange() {
        return this.isRangeData() && this.getRangeData().isReportDataWithReportRange();
    }

    public boolean isSizeWith() {
        return this.m_bSizeWith;
    }

    /**
     * Replaces the data source only when the type differs, so asking for the current type keeps
     * existing links and settings; the switch goes through setDataSource, which invalidates the
     * chart data.
     */
    public void setDataSourceType(short type) {
        if(this.m_datasource.getType() != type) {
            this.setDataSource(this.createDataSource(type));
        }

    }

    public boolean isXValueScale() {
        return this.m_chart.isXValueScale();
    }

    public boolean usesSizeValues() {
        return this.m_chart.usesSizeValues();
    }

    public void parseSelection(Selection selection) {
        this.m_datasource.parseSelection(selection);
    }

    public void recalc() {
        this.m_datasource.recalc();
    }

    /**
     * Forwards the deleted report range only when range data is bound to a report range, so pivot
     * charts and plain range charts ignore it.
     */
    void reportRangeDeleted(ReportRangeImpl reportRange) {
        if(this.isReportDataWithReportRange()) {
            this.getRangeData().m_reportData.reportRangeDeleted(reportRange);
        }

    }

    /**
     * Invalidates the data source unconditionally, unlike setPlotVisibleValuesOnly, which only
     * does so when its flag changes.
     */
    void rcVisibilityChanged() {
        this.m_datasource.invalidate();
    }

    /**
     * F1Exception from the data source is caught and dropped, so this method never throws it and
     * defaults may be only partly applied.
     */
    public void setDefaults() {
        try {
            this.m_datasource.setDefaults();
        } catch (F1Exception e) {
            ;
        }

    }

    /**
     * Builds the default name from the chart-name resource string formatted with this shape's
     * number.
     */
    protected String getDefaultName() {
        return com.f1j.ss.pvt.Resources.getResources(this.getGroup()).formatString(com.f1j.ss.pvt.Resources.rscChartName, Integer.toString(this.getShapeNbr()));
    }

    /**
     * The chart model's link object is the public API wrapper, not this implementation.
     */
    public Object getChartModelLink() {
        return this.getAPI();
    }

    public DataSource getDataSource() {
        return this.m_datasource.getDataSource();
    }

    /**
     * This and the following getters and makers relay to the owning sheet's book, so the chart
     * shares that book's fonts, value formats, palette, group, drawing group and undo handling.
     */
    public Font getDefaultFont() {
        return this.m_sheet.m_book.getDefaultFont();
    }

    public ValueFormat getDefaultValueFormat() {
        return this.m_sheet.m_book.getDefaultValueFormat();
    }

    public DrawingGroupImpl getDrawingGroupImpl() {
        return this.m_sheet.m_book.getDrawingGroupImpl();
    }

    public Group getGroup() {
        return this.m_sheet.m_book.getGroup();
    }

    public Palette getPalette() {
        return this.m_sheet.m_book.getPalette();
    }

    public PivotGraphSource getPivotGraphSource() {
        return this.getPivotData();
    }

    public UndoClient getUndoClient(com.f1j.drawing.UndoableEdit edit) {
        return this.m_sheet.m_book.getUndoClient(edit);
    }

    public int getValueFormatCount() {
        return this.m_sheet.m_book.getValueFormatCount();
    }

    public String[] getValueFormats(int index, BasicLocaleInfo localeInfo) {
        return this.m_sheet.m_book.getValueFormats(index, localeInfo);
    }

    /**
     * Gives a newly created inner shape client data with the next ID; for example, with
     * m_nLastObjID at 4 the shape gets ID 5 and the counter becomes 5. Registering it in m_shapes
     * is left to onAddShape.
     */
    public void initNewShape(ShapeImpl shape) {
        ClientDataImpl clientData = new ClientDataImpl(shape);
        clientData.m_nID = ++this.m_nLastObjID;
        shape.m_cd = clientData;
    }

    public boolean isChartSheet() {
        return this.m_sheet.isChartSheet();
    }

    /**
     * Always true, marking this chart as a client of its inner drawing.
     */
    public boolean isDrawingClient() {
        return true;
    }

    public boolean isPlotVisibleValuesOnly() {
        return this.m_bPlotVisibleValuesOnly;
    }

    public boolean isPivotGraph() {
        return !this.isRangeData();
    }

    /**
     * Charts on ordinary sheets are always resizable; on a chart sheet only when size-with-window
     * is on.
     */
    public boolean isResizable() {
        return !this.isChartSheet() || this.isSizeWithWindow();
    }

    public boolean isSizeWithWindow() {
        return this.m_bSizeWith;
    }

    public Font makeFont(Font font) {
        return this.m_sheet.m_book.newFont(font);
    }

    public ValueFormat makeValueFormat(ValueFormat format) {
        return this.m_sheet.m_book.newValueFormat(format);
    }

    /**
     * Marks this shape's drawing group as modified, not the inner chart drawing.
     */
    public void modified() {
        this.m_dg.setModified();
    }

    /**
     * Stores the shape at the slot equal to its ID after asking the array to grow to ID + 1 slots,
     * and raises m_nLastObjID when the ID is higher. For example, adding ID 7 while the counter is
     * 3 sets the counter to 7, so the next initNewShape issues 8 and never reuses an ID already
     * present.
     */
    public void onAddShape(ShapeImpl shape) {
        ClientDataImpl clientData = (ClientDataImpl)shape.m_cd;
        this.m_shapes.growSize(clientData.m_nID + 1);
        this.m_shapes.setObject(clientData.m_nID, shape);
        if(clientData.m_nID > this.m_nLastObjID) {
            this.m_nLastObjID = clientData.m_nID;
        }

    }

    /**
     * Clears the shape's slot but leaves m_nLastObjID alone, so the ID of a deleted shape is not
     * handed out again.
     */
    public void onDeleteShape(ShapeImpl shape) {
        ClientDataImpl clientData = (ClientDataImpl)shape.m_cd;
        this.m_shapes.setObject(clientData.m_nID, (Object)null);
    }

    /**
     * The group, ungroup and placing hooks take no action for this chart.
     */
    public void onGroupShape(ShapeImpl shape) {
    }

    public void onPlacingShape(ShapeImpl shape) {
    }

    public void onPlacedShape(ShapeImpl shape) {
    }

    public void onUngroupShape(ShapeImpl shape) {
    }

    /**
     * Compares by identity and invalidates chart data only on a real change; the cast means the
     * source must be an FcChartData.
     */
    public void setDataSource(DataSource source) {
        if(this.m_datasource != source) {
            this.m_datasource = (FcChartData)source;
            this.m_chart.invalidateData();
        }

    }

    /**
     * Invalidating the data source makes the next use rebuild values under the new visibility
     * rule; setting the same value does nothing.
     */
    public void setPlotVisibleValuesOnly(boolean plotVisibleValuesOnly) {
        if(this.m_bPlotVisibleValuesOnly != plotVisibleValuesOnly) {
            this.m_bPlotVisibleValuesOnly = plotVisibleValuesOnly;
            this.m_datasource.invalidate();
        }

    }

    /**
     * Ignored outside chart sheets and when the value is unchanged. Turning it off restores
     * default twips dimensions before the sheet re-initializes its chart layout and the book is
     * notified of the modification.
     */
    public void setSizeWithWindow(boolean sizeWith) {
        if(this.isChartSheet() && this.m_bSizeWith != sizeWith) {
            this.m_bSizeWith = sizeWith;
            if(!sizeWith) {
                this.m_chart.setTwipsDimensionsDefault();
            }

            this.m_sheet.initChartSheet();
            this.m_sheet.m_book.notifyModified(8, 128, this.m_sheet.getSheetNumber(), 1073741824, 32768, this.m_sheet.getSheetNumber(), -2, -2);
        }

    }

    void setFontsAsUsed() {
        this.m_chart.setFontsAsUsed();
    }

    void setValueFormatsAsUsed() {
        this.m_chart.setValueFormatsAsUsed();
    }

    /**
     * Supplies the nested API wrapper as this shape's public object.
     */
    protected ShapeImpl.API createAPI() {
        return new FcChartImpl.API();
    }

    /**
     * Type 1 yields pivot data, every other value yields range data.
     */
    private FcChartData createDataSource(short type) {
        switch(type) {
        case 1:
            return new FcChartPivotData(this);
        default:
            return new FcChartRangeData(this);
        }
    }

    /**
     * Starts every new chart with range data, an initialized chart, only visible values plotted
     * and size-with-window off.
     */
    private void init() {
        this.m_datasource = this.createDataSource((short)0);
        this.m_chart.init(true);
        this.m_bPlotVisibleValuesOnly = true;
        this.m_bSizeWith = false;
    }

    /**
     * Resolves a class by name and turns a ClassNotFoundException into NoClassDefFoundError, so
     * callers need no checked-exception handling.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Public FcChart handle whose methods take the shape lock, call the outer method of the same
     * name and release the lock in finally, so exceptions from the outer call still release it.
     */
    public class API extends ShapeImpl.API implements FcChart {
        public API() {
            super();
        }

        public void addSeries() throws DataConflictException, InvalidStateException {
            this.getLock();

            try {
                FcChartImpl.this.addSeries();
            } finally {
                this.releaseLock();
            }

        }

        public String getAxisTitle(short axis, int index) throws InvalidArgumentException {
            this.getLock();

            String result;
            try {
                result = FcChartImpl.this.getAxisTitle(axis, index);
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public String getAxisTitleLocal(short axis, int index) throws InvalidArgumentException {
            this.getLock();

            String result;
            try {
                result = FcChartImpl.this.getAxisTitleLocal(axis, index);
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public String getCategoryFormula() throws DataConflictException, InvalidStateException {
            this.getLock();

            String result;
            try {
                result = FcChartImpl.this.getCategoryFormula();
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public String getCategoryFormulaLocal() throws DataConflictException, InvalidStateException {
            this.getLock();

            String result;
            try {
                result = FcChartImpl.this.getCategoryFormulaLocal();
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public ChartModel getChartModel() {
            this.getLock();

            ChartModel result;
            try {
                result = FcChartImpl.this.getChartModel();
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public short getChartType() {
            this.getLock();

            short result;
            try {
                result = FcChartImpl.this.getChartType();
            } finally {
                this.releaseLock();
            }

            return result;
        }

        /**
         * Returns the outer instance without locking; fromFcChart and copy use it to reach the
         * implementation.
         */
        public FcChartImpl getFcChartImpl() {
            return FcChartImpl.this;
        }

        public String getLinkRange() {
            this.getLock();

            String result;
            try {
                result = FcChartImpl.this.getLinkRange();
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public String getLinkRangeLocal() {
            this.getLock();

            String result;
            try {
                result = FcChartImpl.this.getLinkRangeLocal();
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public String getSeriesName(int series) throws DataConflictException, InvalidArgumentException {
            this.getLock();

            String result;
            try {
                result = FcChartImpl.this.getSeriesName(series);
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public String getSeriesNameLocal(int series) throws DataConflictException, InvalidArgumentException {
            this.getLock();

            String result;
            try {
                result = FcChartImpl.this.getSeriesNameLocal(series);
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public String getTitle() {
            this.getLock();

            String result;
            try {
                result = FcChartImpl.this.getTitle();
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public String getTitleLocal() {
            this.getLock();

            String result;
            try {
                result = FcChartImpl.this.getTitleLocal();
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public String getSeriesXValueFormula(int series) throws DataConflictException, InvalidArgumentException, InvalidStateException {
            this.getLock();

            String result;
            try {
                result = FcChartImpl.this.getSeriesXValueFormula(series);
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public String getSeriesXValueFormulaLocal(int series) throws DataConflictException, InvalidArgumentException, InvalidStateException {
            this.getLock();

            String result;
            try {
                result = FcChartImpl.this.getSeriesXValueFormulaLocal(series);
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public String getSeriesYValueFormula(int series) throws DataConflictException, InvalidArgumentException {
            this.getLock();

            String result;
            try {
                result = FcChartImpl.this.getSeriesYValueFormula(series);
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public String getSeriesYValueFormulaLocal(int series) throws DataConflictException, InvalidArgumentException {
            this.getLock();

            String result;
            try {
                result = FcChartImpl.this.getSeriesYValueFormulaLocal(series);
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public String getSeriesSizeValueFormula(int series) throws DataConflictException, InvalidArgumentException, InvalidStateException {
            this.getLock();

            String result;
            try {
                result = FcChartImpl.this.getSeriesSizeValueFormula(series);
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public String getSeriesSizeValueFormulaLocal(int series) throws DataConflictException, InvalidArgumentException, InvalidStateException {
            this.getLock();

            String result;
            try {
                result = FcChartImpl.this.getSeriesSizeValueFormulaLocal(series);
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public boolean isSeriesInRows() {
            this.getLock();

            boolean result;
            try {
                result = FcChartImpl.this.isSeriesInRows();
            } finally {
                this.releaseLock();
            }

            return result;
        }

        public void removeSeries(int series) throws DataConflictException, InvalidArgumentException, InvalidStateException {
            this.getLock();

            try {
                FcChartImpl.this.removeSeries(series);
            } finally {
                this.releaseLock();
            }

        }

        public void setAxisTitle(short axis, int index, String title) throws InvalidArgumentException, InvalidStateException {
            this.getLock();

            try {
                FcChartImpl.this.setAxisTitle(axis, index, title);
            } finally {
                this.releaseLock();
            }

        }

        public void setAxisTitleLocal(short axis, int index, String title) throws InvalidArgumentException {
            this.getLock();

            try {
                FcChartImpl.this.setAxisTitleLocal(axis, index, title);
            } finally {
                this.releaseLock();
            }

        }

        public void setCategoryFormula(String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException {
            this.getLock();

            try {
                FcChartImpl.this.setCategoryFormula(formula);
            } finally {
                this.releaseLock();
            }

        }

        public void setCategoryFormulaLocal(String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException {
            this.getLock();

            try {
                FcChartImpl.this.setCategoryFormulaLocal(formula);
            } finally {
                this.releaseLock();
            }

        }

        public void setChartType(short chartType) throws com.f1j.util.InvalidArgumentException, F1Exception {
            this.getLock();

            try {
                FcChartImpl.this.setChartType(chartType);
            } finally {
                this.releaseLock();
            }

        }

        public void setLinkRange(String range, boolean seriesInRows) throws DataConflictException, InvalidArgumentException {
            this.getLock();

            try {
                FcChartImpl.this.setLinkRange(range, seriesInRows);
            } finally {
                this.releaseLock();
            }

        }

        public void setLinkRangeLocal(String range, boolean seriesInRows) throws DataConflictException, InvalidArgumentException {
            this.getLock();

            try {
                FcChartImpl.this.setLinkRangeLocal(range, seriesInRows);
            } finally {
                this.releaseLock();
            }

        }

        public void setSeriesName(int series, String name) throws DataConflictException, InvalidArgumentException {
            this.getLock();

            try {
                FcChartImpl.this.setSeriesName(series, name);
            } finally {
                this.releaseLock();
            }

        }

        public void setSeriesNameLocal(int series, String name) throws DataConflictException, InvalidArgumentException {
            this.getLock();

            try {
                FcChartImpl.this.setSeriesNameLocal(series, name);
            } finally {
                this.releaseLock();
            }

        }

        public void setTitle(String title) throws InvalidArgumentException {
            this.getLock();

            try {
                FcChartImpl.this.setTitle(title);
            } finally {
                this.releaseLock();
            }

        }

        public void setTitleLocal(String title) throws InvalidArgumentException {
            this.getLock();

            try {
                FcChartImpl.this.setTitleLocal(title);
            } finally {
                this.releaseLock();
            }

        }

        public void setSeriesXValueFormula(int series, String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException {
            this.getLock();

            try {
                FcChartImpl.this.setSeriesXValueFormula(series, formula);
            } finally {
                this.releaseLock();
            }

        }

        public void setSeriesXValueFormulaLocal(int series, String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException {
            this.getLock();

            try {
                FcChartImpl.this.setSeriesXValueFormulaLocal(series, formula);
            } finally {
                this.releaseLock();
            }

        }

        public void setSeriesYValueFormula(int series, String formula) throws DataConflictException, InvalidArgumentException {
            this.getLock();

            try {
                FcChartImpl.this.setSeriesYValueFormula(series, formula);
            } finally {
                this.releaseLock();
            }

        }

        public void setSeriesYValueFormulaLocal(int series, String formula) throws DataConflictException, InvalidArgumentException {
            this.getLock();

            try {
                FcChartImpl.this.setSeriesYValueFormulaLocal(series, formula);
            } finally {
                this.releaseLock();
            }

        }

        public void setSeriesSizeValueFormula(int series, String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException {
            this.getLock();

            try {
                FcChartImpl.this.setSeriesSizeValueFormula(series, formula);
            } finally {
                this.releaseLock();
            }

        }

        public void setSeriesSizeValueFormulaLocal(int series, String formula) throws DataConflictException, InvalidArgumentException, InvalidStateException {
            this.getLock();

            try {
                FcChartImpl.this.setSeriesSizeValueFormulaLocal(series, formula);
            } finally {
                this.releaseLock();
            }

        }

        /**
         * The sheet is read under the lock like the other accessors.
         */
        public Sheet getSheet() {
            this.getLock();

            Sheet result;
            try {
                result = FcChartImpl.this.getSheet();
            } finally {
                this.releaseLock();
            }

            return result;
        }

        /**
         * Locks this chart first and then the source, and releases them in reverse order through
         * the nested finally blocks. Both charts must be API handles of this class because of the
         * cast. A CopyInfo built from the target and source sheets is initialized with both
         * shapes' drawing groups before the target copies the source shape.
         */
        public void copy(FcChart chart) throws F1Exception {
            this.getLock();

            try {
                chart.getLock();

                try {
                    SheetImpl sourceSheet = (SheetImpl)chart.getSheet();
                    ShapeImpl sourceShape = ((FcChartImpl.API)chart).getFcChartImpl();
                    ShapeImpl targetShape = this.getFcChartImpl();
                    CopyInfo info = new CopyInfo(FcChartImpl.this.m_sheet, sourceSheet);
                    com.f1j.drawing.Helpers.initCopyInfo(info, sourceShape.m_dg, targetShape.m_dg);
                    targetShape.copy(sourceShape, info);
                } finally {
                    chart.releaseLock();
                }
            } finally {
                this.releaseLock();
            }

        }
    }
}
