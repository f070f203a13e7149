/*
 * Exposes one chart's settings as flat getter and setter calls. Each call takes the chart's lock,
 * forwards to a chart element, and releases the lock in a finally block, so an exception never
 * leaves the lock held. Most settings come in two forms. One acts on the element that the view's
 * SelectionInfo marks as selected, after checking a selected-type code and casting the item. The
 * other looks the element up in m_chart by axis type and index, series index, point index or trend
 * line index. Range checks from Helpers run before the lock is taken, and the chart can be read
 * from and written to XML streams.
 */
package com.f1j.chart;

import com.f1j.drawing.DrawingModel;
import com.f1j.drawing.DrawingModelImpl;
import com.f1j.mvc.Adapter;
import com.f1j.util.Array;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.InvalidArgumentException;
import com.f1j.util.ObjConst;
import com.f1j.util.UnsupportedFeatureException;

import java.io.InputStream;
import java.io.OutputStream;

/**
*                                                                            <br>
* ChartModelImpl implements the ChartModel interface.                        <br>
*
*/

public class ChartModelImpl implements ChartModel
{
    /**
    * Fields
    */
    private Chart m_chart;
    /**
     * View that holds the selection state and the controller. It stays null after the two-argument
     * constructor until getChartView builds one on first use or setChartView installs one.
     */
    private View m_view;

    /**
     * ---> ctors
     */
    public ChartModelImpl(Chart chart, Group properties)
    {
        // m_chart is assigned first because getLock and releaseLock below go through it. When a
        // chart is passed in, properties is ignored and no initialization or locking happens in
        // this constructor.
        m_chart = chart;

        // With no chart supplied, a fresh ChartImpl is built and wired to a ModelSourceAdapter
        // carrying the given properties, or an empty Group when properties is null.
        if (m_chart == null)
        {
            m_chart = new ChartImpl();

            if (properties == null)
                properties = new Group();

            // The model source is attached before init(true) runs, so it is in place during
            // initialization. The cast holds because m_chart was created as a ChartImpl just
            // above.
            m_chart.setModelSource(new ModelSourceAdapter((ChartImpl)m_chart,
                                                             properties));
            // Initialization runs under the chart's own lock. The finally releases it even if init
            // throws, so a failed construction does not leave the lock held.
            getLock();
            try
            {
                m_chart.init(true);
            }
            finally
            {
                releaseLock();
            }
        }
    }

    /**
     * Builds the model as the two-argument constructor does, then wires the view side in a fixed
     * order. The view gets its source, a controller is made over the view and given its source,
     * the view is handed that controller, and only then does viewAdapter.init receive both.
     * viewAdapter must not be null, because it is dereferenced in the last step.
     */
    public ChartModelImpl(Chart chart, Group properties, Adapter viewAdapter)
    {
        this(chart, properties);

        // The view is created without holding the chart's lock, unlike the initialization done in
        // the delegated constructor.
        m_view = new View(m_chart, viewAdapter);
        m_view.setViewSource(new ViewSourceAdapter());

        Controller controller = new Controller(m_view);

        controller.setControllerSource(new ControllerSourceAdapter());
        // Attaching the controller before viewAdapter.init means the view already carries its
        // controller when the adapter is initialized.
        m_view.setController(controller);

        viewAdapter.init(m_view, controller);
    }

    /**
     * Delegates to m_chart. Every public method here pairs one getLock with one releaseLock in
     * try/finally, and outside callers that lock through getLock must keep the same pairing.
     */
    public void releaseLock()
    {
        m_chart.releaseLock();
    }

    /**
     * <--- ctors
     */









    // =============================================================
    //   Implementation of public API
    // =============================================================

    //-----------------------------------------------------< a >----------


    public void      addChartListener(ChartListener listener)
    {
        // Registers the listener on the chart itself rather than on the view. The model keeps no
        // listener list of its own.
        getLock();
        try
        {
            m_chart.addChartListener(listener);
        }
        finally
        {
            releaseLock();
        }
    }


    /**
     * View listeners are also held by m_chart, not by m_view, so registering them does not depend
     * on which View this model currently has.
     */
    public void      addViewListener(ViewListener listener)
    {
        getLock();
        try
        {
            m_chart.addViewListener(listener);
        }
        finally
        {
            releaseLock();
        }
    }
    

    /**
     * Adds a trend line to the selected series and returns the int the series reports. It throws
     * an invalid-selection F1Exception unless the selected type code is 9, the only code
     * checkSeriesSelection accepts.
     */
    public int       addTrendLine() throws F1Exception
    {
        getLock();
        try
        {
            return checkSeriesSelection().addTrendLine();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Same as the selection form, but the series is found by index through m_chart.getSeriesAPI,
     * so it needs neither a selection nor a view.
     */
    public int       addTrendLine(int seriesIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getSeries(seriesIndex).addTrendLine();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Copies the template's chart into this chart under the lock. template must not be null;
     * getChart is called on it inside the try, so the lock is still released if that fails.
     */
    public void      applyTemplate(Template template) throws F1Exception
    {
        getLock();
        try
        {
            m_chart.copy(template.getChart());
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< c >----------
    public ChartModel cloneWithModelSource()
    {
        // Clones the chart without taking this model's lock and wraps the clone in a new model.
        // Because the clone is non-null, the new model's constructor neither initializes it nor
        // reads the null properties. The new model starts with no view.
        Chart chart = m_chart.cloneWithModelSource();
        return new ChartModelImpl(chart,null);
    }




    //-----------------------------------------------------< d >----------
    public void delete() throws F1Exception
    {
        // Deletes whatever is selected. checkSelectionInfo rejects only the empty selection (type
        // code 0), so any selected element type reaches SelectionInfo.delete.
        getLock();
        try
        {
            checkSelectionInfo().delete();
        }
        finally
        {
            releaseLock();
        }
    }




    /**
     * Hands out a new Format from the chart. The stock-line and series-line getters use this same
     * call for the value they return when no matching plot group exists.
     */
    public Format            createFormat()
    {
        getLock();
        try
        {
            return m_chart.createFormat();
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< c >----------
    public CoordinateSystem   createCoordinateSystem()
    {
        // Returns the coordinate system object the chart creates. This model keeps no reference to
        // it.
        getLock();
        try
        {
            return m_chart.createCoordinateSystem();
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< c >----------
    public com.f1j.mvc.UndoableEdit createUndoableEdit(String presentationName)
    {
        // Creates an edit object named by presentationName. Pass it to fireUndoableEdit to deliver
        // it to the view's controller.
        getLock();
        try
        {
            return m_chart.createUndoableEdit(presentationName);
        }
        finally
        {
            releaseLock();
        }
    }


    /**
     * Hands the edit to the view's controller. When that controller is null, the edit is dropped
     * without any error.
     */
    public void fireUndoableEdit(com.f1j.mvc.UndoableEdit undoableEdit)
    {
        getLock();
        try
        {
            // getController goes through getChartView, so this line can create m_view while the
            // chart lock is held.
            com.f1j.mvc.Controller controller = getController();

            if (controller != null)
                controller.fireUndoableEdit(undoableEdit);
        }
        finally
        { 
            releaseLock();
        }
    }


    /**
     * Reports false when there is no controller, so a view created without an adapter never asks
     * for edits.
     */
    public boolean wantsUndoableEdit()
    {
        getLock();
        try
        {
            com.f1j.mvc.Controller controller = getController();

            return (controller != null) ? controller.wantsUndoableEdit() : false;
         }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< g >----------


    public int               get3DSeriesNumSides() throws F1Exception
    {
        // Reads the side count of the selected series. 3D shape settings such as the side count
        // and the top ratio are stored per series.
        getLock();
        try
        {
            return checkSeriesSelection().getNumSides();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form: the series comes from m_chart.getSeriesAPI, so it works with no selection.
     */
    public int               get3DSeriesNumSides(int seriesIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getSeries(seriesIndex).getNumSides();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Top ratio of the selected series; its setter range-checks the value with
     * Helpers.checkTopRatio before locking.
     */
    public int               get3DSeriesTopRatio() throws F1Exception
    {
        getLock();
        try
        {
            return checkSeriesSelection().getTopRatio();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the top ratio, found by series index.
     */
    public int               get3DSeriesTopRatio(int seriesIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getSeries(seriesIndex).getTopRatio();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The axis is looked up by type and index through m_chart.getAxisAPI. Any F1Exception from
     * that lookup passes through after the lock is released.
     */
    public Format            getAxisFormat(short axisType,
                                           int   axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getAxis(axisType, axisIndex).getFormat();
        }
        finally
        {
            releaseLock();
        }
    }

    

    // SCALE

    public short             getAxisScaleUnit() throws F1Exception
    {
        // Selection-form scale getters go through checkScaleSelection, which first requires an
        // axis selection (type code 5) and then takes that axis's Scale. This one returns the base
        // unit.
        getLock();
        try
        {
            return checkScaleSelection().getBaseUnit();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form: the scale is reached through getAxis, so no selection is needed.
     */
    public short             getAxisScaleUnit(short axisType,int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).getBaseUnit();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Interval that goes with the base unit, read from the selected axis's scale.
     */
    public int               getAxisScaleUnitInterval() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().getBaseUnitInterval();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the base unit interval.
     */
    public int               getAxisScaleUnitInterval(short axisType, int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).getBaseUnitInterval();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Major unit type and interval have only selection forms here.
     * setAxisScaleMajorUnitAndInterval writes the two together.
     */
    public short             getAxisScaleMajorUnitType() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().getMajorUnitType();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Interval paired with the major unit type, read from the selected axis's scale.
     */
    public int               getAxisScaleMajorUnitInterval() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().getMajorUnitInterval();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Minor unit type of the selected axis's scale; setAxisScaleMinorUnitAndInterval writes it
     * together with its interval.
     */
    public short             getAxisScaleMinorUnitType() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().getMinorUnitType();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Interval paired with the minor unit type.
     */
    public int               getAxisScaleMinorUnitInterval() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().getMinorUnitInterval();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Reports whether the base unit is chosen automatically; setAxisScaleAutoBaseUnit writes the
     * same flag.
     */
    public boolean           isAxisScaleAutoBaseUnit() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().isAutoBaseUnit();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Writes the automatic base unit flag onto the selected axis's scale. Setting an explicit unit
     * and interval is the separate setAxisScaleUnitAndInterval call.
     */
    public void              setAxisScaleAutoBaseUnit(boolean autoBaseUnit) throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setAutoBaseUnit(autoBaseUnit);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Type and interval are handed to the scale in one setMajorUnitAndInterval call rather than
     * through two separate setters.
     */
    public void              setAxisScaleMajorUnitAndInterval(short unitType,int unitInterval) throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setMajorUnitAndInterval(unitType,unitInterval);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Minor counterpart of the call above, also passing type and interval together.
     */
    public void              setAxisScaleMinorUnitAndInterval(short unitType,int unitInterval) throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setMinorUnitAndInterval(unitType,unitInterval);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Value at which the selected axis's scale is crossed, as stored by setAxisScaleIntersection.
     */
    public double            getAxisScaleIntersection() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().getIntersection();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the intersection, found through getScale.
     */
    public double            getAxisScaleIntersection(short axisType, int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).getIntersection();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The length ratio belongs to the Axis itself, not to its Scale, so this goes through
     * checkAxisSelection directly.
     */
    public int               getAxisLengthRatio() throws F1Exception
    {
        getLock();
        try
        {
            return checkAxisSelection().getLengthRatio();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the axis length ratio.
     */
    public int               getAxisLengthRatio(short axisType, int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getAxis(axisType, axisIndex).getLengthRatio();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Major unit of the selected axis's scale; the automatic flag for it is read by
     * isAxisScaleAutoMajorUnit.
     */
    public double            getAxisScaleMajorUnit() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().getMajorUnit();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * zindex plays the same role as axisIndex in the other indexed forms: it is passed straight to
     * getScale as the axis index.
     */
    public double            getAxisScaleMajorUnit(short axisType, int zindex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, zindex).getMajorUnit();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Scale maximum of the selected axis; setAxisScaleValueRange sets it together with the
     * minimum.
     */
    public double            getAxisScaleMaximum() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().getMaximum();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the scale maximum; zindex is the axis index.
     */
    public double            getAxisScaleMaximum(short axisType, int zindex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, zindex).getMaximum();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Scale minimum of the selected axis.
     */
    public double            getAxisScaleMinimum() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().getMinimum();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the scale minimum; zindex is the axis index.
     */
    public double            getAxisScaleMinimum(short axisType, int zindex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, zindex).getMinimum();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Minor unit of the selected axis's scale.
     */
    public double            getAxisScaleMinorUnit() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().getMinorUnit();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the minor unit.
     */
    public double            getAxisScaleMinorUnit(short axisType,int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).getMinorUnit();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Reads the scale type from the selected axis's Scale. setAxisScaleType writes it through
     * Axis.setScaleType instead.
     */
    public short             getAxisScaleType() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().getType();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the scale type, read from the Scale.
     */
    public short             getAxisScaleType(short axisType, int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).getType();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Axis titles are reached through their Axis, so an unknown axis fails in getAxis before any
     * title is touched.
     */
    public Format            getAxisTitleFormat(short axisType,int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getAxisTitle(axisType, axisIndex).getFormat();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Type of the axis currently selected. It needs selected type code 5 like every other
     * axis-selection call.
     */
    public short             getAxisType() throws F1Exception
    {
        getLock();
        try
        {
            return checkAxisSelection().getType();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The bar gap ratio is a plot-wide value read from the Plot API, so it needs no selection.
     */
    public int               getBarGapRatio()
    {
        getLock();
        try
        {
            return getPlot().getBarGapRatio();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The gap between categories is stored as the plot's X gap ratio.
     */
    public int               getBarGapRatioBetweenCategories()
    {
        getLock(); try
        {
            return getPlot().getXGapRatio();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Plot-wide bubble size; its setter range-checks with Helpers.checkBubbleSize before locking.
     */
    public int               getBubbleSize()
    {
        getLock();
        try
        {
            return getPlot().getBubbleSize();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Returns the chart reference itself. The lock is held only while the field is read, so
     * callers that keep using the chart must take the lock themselves through getLock.
     */
    public Chart             getChart()
    {
        getLock();
        try
        {
            return m_chart;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Format of the chart as a whole, as opposed to the plot or the title.
     */
    public Format            getChartFormat()
    {
        getLock();
        try
        {
            return m_chart.getFormat();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Finds the chart group from the selection. It tries the selected series' plot group first
     * and, when that check throws, the selected data point's plot group. Any F1Exception from the
     * first try triggers the fallback. If neither a series nor a data point is selected, the data
     * point check's exception escapes.
     */
    public ChartGroup        getChartGroup() throws F1Exception
    {
        getLock();
        try
        {
            try
            {
                return checkSeriesPlotGroupSelection().getAPI();
            }
            catch (F1Exception x)
            {
                return checkDataPointPlotGroupSelection().getAPI();
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Returns the API object of the plot's Threed, fetched through getThreed.
     */
    public ChartModel3D      getChartModel3D()
    {
        getLock();
        try
        {
            return getThreed().getAPI();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Reads the link object from the chart's model source. getModelSource takes the lock again
     * while it is already held here.
     */
    public Object            getChartModelLink()
    {
        getLock();
        try
        {
            return getModelSource().getChartModelLink();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Format of the chart title, reached through m_chart.getTitleAPI.
     */
    public Format            getChartTitleFormat()
    {
        getLock();
        try
        {
            return getTitle().getFormat();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Chart type as stored on the chart; setChartType validates new values with
     * Helpers.checkChartType.
     */
    public short             getChartType()
    {
        getLock();
        try
        {
            return m_chart.getChartType();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Creates the view on first use with a null adapter, so selection calls always have a
     * SelectionInfo to read. Unlike most methods here, it does not take the chart lock.
     */
    public View              getChartView()
    {
        
        if (m_view == null)
            m_view = new View(m_chart, null);

        return m_view;
    }


    /**
     * Goes through getChartView, so it may create a view. fireUndoableEdit and wantsUndoableEdit
     * both allow the result to be null.
     */
    public com.f1j.mvc.Controller getController()
    {
        return getChartView().getController();
    }
    

    /**
     * Per-series data label format: the label comes from the series found by index.
     */
    public Format            getDataLabelFormat(int seriesIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getDataLabel(seriesIndex).getFormat();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Per-point data label: the label comes from the data point at the given series and point
     * indexes, so both lookups must succeed.
     */
    public Format            getDataLabelFormat(int seriesIndex,int pointIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getDataLabel(seriesIndex, pointIndex).getFormat();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The data label lines are a single plot-wide element, so their format needs no index or
     * selection.
     */
    public Format            getDataLabelLinesFormat()
    {
        getLock();
        try
        {
            return getPlot().getDataLabelLines().getFormat();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Accepts a selection of type code 10 or 12, the two codes checkDataLabelSelection allows, and
     * returns the text held by the label's style.
     */
    public String            getDataLabelText() throws F1Exception
    {
        getLock();
        try
        {
            return checkDataLabelSelection().getStyle().getText();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form: the label is taken from the data point at the given series and point indexes.
     */
    public String            getDataLabelText(int seriesIndex, int pointIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getDataLabel(seriesIndex, pointIndex).getStyle().getText();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Only this selection form calls validateData before counting, so the chart validates its data
     * first. The indexed overload below reads the count as it stands.
     */
    public int               getDataPointCount() throws F1Exception
    {
        getLock();
        try
        {
            validateData();

            return checkSeriesSelection().getDataPointCount();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Counts points of the series at seriesIndex without calling validateData first.
     */
    public int               getDataPointCount(int seriesIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getSeries(seriesIndex).getDataPointCount();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Explosion of the selected data point, which requires selected type code 11.
     */
    public int               getDataPointExplosion() throws F1Exception
    {
        getLock();
        try
        {
            return checkDataPointSelection().getExplosion();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of a single point's explosion, distinct from the plot-wide getExplosion.
     */
    public int               getDataPointExplosion(int seriesIndex, int pointIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getDataPoint(seriesIndex, pointIndex).getExplosion();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Format of one data point, found by series and point index.
     */
    public Format            getDataPointFormat(int seriesIndex,int pointIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getDataPoint(seriesIndex, pointIndex).getFormat();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Finds the series by a range string instead of an index, through
     * m_chart.getSeriesAPI(String). The returned array holds that series' point names.
     */
    public String[]          getDataPointNames(String excelRange) throws F1Exception
    {
        getLock();
        try
        {
            return getSeries(excelRange).getDataPointNames();
        }
        finally
        {
            releaseLock();
        }
    }

  
    /**
     * Delegates to the unlocked getDataSourceObj while holding the lock. read calls this method to
     * test isDataSettable after loading.
     */
    public DataSource        getDataSource()
    {
        getLock();
        try
        {
            return getDataSourceObj();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Returns the model source attached to the chart. For a chart created by the constructor, that
     * is the ModelSourceAdapter built there.
     */
    public ModelSource       getModelSource()
    {
        getLock();
        try
        {
            return m_chart.getModelSource();
        }
        finally
        {
            releaseLock();
        }
    }


    /**
     * Doughnut hole size as stored on the plot; its setter checks the range with
     * Helpers.checkDoughnutPercent.
     */
    public int               getDoughnutPercent()
    {
        getLock();
        try
        {
            return getPlot().getDoughnutPercent();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Stock up and down bars, drop lines and high-low lines are read from the first stock plot
     * group only, while their setters write to every stock group. With no stock group at all, a
     * newly created Format is returned instead of null.
     */
    public Format            getDownBarsFormat()
    {
        getLock();
        try
        {
            PlotGroup pg = getPlot().getFirstStockPlotGroup();


            return (pg != null) ? pg.getStockDownBars().getFormat() : m_chart.createFormat();

        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The drawing model comes from the view, which this call may create. A view without a drawing
     * model yields null rather than an exception.
     */
    public DrawingModel      getDrawing()
    {
        getLock();
        try
        {
            DrawingModelImpl drawingModel = getChartView().getDrawingModel();
            return drawingModel == null ? null : drawingModel.getAPI();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Drop line format of the first stock plot group, or a fresh Format when the plot has no stock
     * group.
     */
    public Format            getDropLinesFormat()
    {
        getLock();
        try
        {
            PlotGroup pg = getPlot().getFirstStockPlotGroup();


            return (pg != null) ? pg.getStockDropLines().getFormat() : m_chart.createFormat();


        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< e >----------


    public short             getErrorBarsType() throws F1Exception
    {
        // This untyped getter needs the error bar itself to be selected (type code 23). The typed
        // getters below also accept a selected series.
        getLock();
        try
        {
            return checkErrorBarsSelection().getType();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The typed lookup goes through checkErrorBarsSelection(short). It maps a selected error bar
     * to its series' bars of the requested type, or falls back to the selected series.
     */
    public short             getErrorBarsSource(short errorBarsType) throws F1Exception
    {
        getLock();
        try
        {
            return checkErrorBarsSelection(errorBarsType).getSource();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Value of the error bars of the given type, resolved the same way as getErrorBarsSource.
     */
    public double            getErrorBarsValue(short errorBarsType) throws F1Exception
    {
        getLock();
        try
        {
            return checkErrorBarsSelection(errorBarsType).getValue();
        }
        finally
        {
            releaseLock();
        }
    }




    /**
     * High-low line format of the first stock plot group, or a fresh Format when none exists.
     */
    public Format            getHighLowLinesFormat()
    {
        getLock();
        try
        {
            PlotGroup pg = getPlot().getFirstStockPlotGroup();
            return (pg != null) ? pg.getStockHighLowLines().getFormat() : m_chart.createFormat();
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< g >----------
    public void       getLock()
    {
        // Delegates to m_chart. Some public methods here call others that take the lock again
        // while it is already held, such as read calling getDataSource, and each such inner call
        // releases what it took.
        m_chart.getLock();
    }


    /**
     * Format of the legend box as a whole; individual entries use getLegendItemFormat.
     */
    public Format            getLegendFormat()
    {
        getLock();
        try
        {
            return getLegend().getFormat();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Legend entries are addressed by index through m_chart.getLegendItemAPI, with no selection
     * needed.
     */
    public Format               getLegendItemFormat(int legendItemIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getLegendItem(legendItemIndex).getFormat();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Names shown in the legend, read from the legend API.
     */
    public String[]             getLegendNames()
    {
        getLock();
        try
        {
            return getLegend().getNames();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Current legend placement; setLegendPlacement checks new values with
     * Helpers.checkLegendPlacement.
     */
    public short             getLegendPlacement()
    {
        getLock();
        try
        {
            return getLegend().getPlacement();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Major division count of the selected axis's scale.
     */
    public int               getAxisScaleMajorDivisions() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().getMajorDivisions();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the major division count.
     */
    public int               getAxisScaleMajorDivisions(short axisType,int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).getMajorDivisions();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The major grid is reached through its axis, so the axis lookup runs first.
     */
    public Format            getMajorGridFormat(short axisType,int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getAxis(axisType, axisIndex).getMajorGrid().getFormat();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Tick lengths are not supported. Every getter and setter for them throws
     * UnsupportedFeatureException, still taking and releasing the lock around the throw.
     */
    public int               getMajorTickLength() throws UnsupportedFeatureException
    {
        getLock();
        try
        {
            throw new UnsupportedFeatureException();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Same as the selection form; the arguments are never read.
     */
    public int               getMajorTickLength(short axisType,int axisIndex) throws UnsupportedFeatureException
    {
        getLock();
        try
        {
            throw new UnsupportedFeatureException();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The major tick style lives on the selected axis's major tick object.
     */
    public short             getMajorTickStyle() throws F1Exception
    {
        getLock();
        try
        {
            return checkAxisSelection().getMajorTick().getStyle();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the major tick style.
     */
    public short             getMajorTickStyle(short axisType,int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getAxis(axisType, axisIndex).getMajorTick().getStyle();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Minor division count of the selected axis's scale.
     */
    public int               getAxisScaleMinorDivisions() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().getMinorDivisions();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the minor division count.
     */
    public int               getAxisScaleMinorDivisions(short axisType,int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).getMinorDivisions();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Minor grid format, reached through the axis found by type and index.
     */
    public Format            getMinorGridFormat(short axisType,int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getAxis(axisType, axisIndex).getMinorGrid().getFormat();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Always throws, as getMajorTickLength does.
     */
    public int               getMinorTickLength() throws UnsupportedFeatureException
    {
        getLock();
        try
        {
            throw new UnsupportedFeatureException();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Always throws; the axis arguments are never read.
     */
    public int               getMinorTickLength(short axisType, int axisIndex) throws UnsupportedFeatureException
    {
        getLock();
        try
        {
            throw new UnsupportedFeatureException();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Minor tick style of the selected axis.
     */
    public short             getMinorTickStyle() throws F1Exception
    {
        getLock();
        try
        {
            return checkAxisSelection().getMinorTick().getStyle();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the minor tick style.
     */
    public short             getMinorTickStyle(short axisType,int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getAxis(axisType, axisIndex).getMinorTick().getStyle();
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< p >----------


    public short               getPlotEmptyValuesType()
    {
        // How the plot treats empty values; setPlotEmptyValuesType checks new values with
        // Helpers.checkEmptyValuesType.
        getLock();
        try
        {
            return getPlot().getEmptyValuesType();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Format of the plot area, reached through getPlot.
     */
    public Format               getPlotFormat()
    {
        getLock();
        try
        {
            return getPlot().getFormat();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Print settings are read from the chart's PrintInfo. The margin setters name their argument
     * in inches.
     */
    public double               getPrintBottomMargin()
    {
        getLock();
        try
        {
            return getPrintInfo().getBottomMargin();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Left margin from the chart's PrintInfo.
     */
    public double               getPrintLeftMargin()
    {
        getLock();
        try
        {
            return getPrintInfo().getLeftMargin();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Paper size code from PrintInfo; its setter does no range check of its own.
     */
    public short                getPrintPaperSize()
    {
        getLock();
        try
        {
            return getPrintInfo().getPaperSize();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Right margin from the chart's PrintInfo.
     */
    public double               getPrintRightMargin()
    {
        getLock();
        try
        {
            return getPrintInfo().getRightMargin();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Print scale as a percentage; setPrintScale checks new values with Helpers.checkPrintScale.
     */
    public int                  getPrintScale()
    {
        getLock();
        try
        {
            return getPrintInfo().getScale();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Print size code from PrintInfo; setPrintSize checks new values with Helpers.checkPrintSize.
     */
    public short                getPrintSize()
    {
        getLock();
        try
        {
            return getPrintInfo().getPrintSize();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Top margin from the chart's PrintInfo.
     */
    public double               getPrintTopMargin()
    {
        getLock();
        try
        {
            return getPrintInfo().getTopMargin();
        }
        finally
        {
            releaseLock();
        }
    }



    //-----------------------------------------------------< s >------------


    public Selection            getSelection()
    {
        // Returns a new Selection on each call, filled from the view's SelectionInfo through
        // info2Selection. Passing it to setSelection applies it back to the view.
        getLock();
        try
        {
            Selection selection = new Selection();

            selection.info2Selection(getSelectionInfo());

            return selection;
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< s >----------
    public Format             getSelectionFormat() throws F1Exception
    {
        // Returns the format of whatever is selected. Like delete, it rejects only an empty
        // selection.
        getLock();
        try
        {
            return checkSelectionInfo().getCurSelectedFormat();
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< s >----------

    public int                 getSeriesCount()
    {
        // Number of series on the plot, read without any selection.
        getLock();
        try
        {
            return getPlot().getSeriesCount();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Plot-wide explosion, separate from the per-point explosion of getDataPointExplosion.
     */
    public int                 getExplosion()
    {
        getLock();
        try
        {
            return getPlot().getExplosion();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Series format found by index, with no selection needed.
     */
    public Format              getSeriesFormat(int seriesIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getSeries(seriesIndex).getFormat();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Derives the series index from the selection in three tries. A selected series gives its own
     * index; otherwise a selected data point gives its series' index; otherwise a selected trend
     * line does. Only when all three checks fail does the trend line check's F1Exception escape.
     * For example, with an axis selected (code 5), all three throw.
     */
    public int                 getSeriesIndex() throws F1Exception
    {
        getLock();
        try
        {
            try
            {
                return checkSeriesSelection().getIndex();
            }
            catch (F1Exception x)
            {
                try
                {
                    return checkDataPointSelection().getSeriesIndex();
                }
                catch (F1Exception y)
                {
                    return checkTrendLineSelection().getSeriesIndex();
                }
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Index of the selected data point within its series. It needs selected type code 11 and has
     * no fallback.
     */
    public int                 getDataPointIndex() throws F1Exception
    {
        getLock();
        try
        {
            return checkDataPointSelection().getIndex();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The series lines format comes from the first plot group of any kind, not only stock groups.
     * With no group, a new Format is returned.
     */
    public Format              getSeriesLinesFormat()
    {
        getLock();
        try
        {
            PlotGroup pg = getPlot().getFirstPlotGroup();

            return (pg != null) ? pg.getSeriesLines().getFormat() : m_chart.createFormat();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Name of the series at seriesIndex.
     */
    public String              getSeriesName(int seriesIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getSeries(seriesIndex).getName();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Names of all series, taken from the plot in one call.
     */
    public String[]            getSeriesNames()
    {
        getLock();
        try
        {
            return getPlot().getSeriesNames();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Display order of the selected series.
     */
    public int                 getSeriesDisplayOrder() throws F1Exception
    {
        getLock();
        try
        {
            return checkSeriesSelection().getDisplayOrder();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the display order.
     */
    public int                 getSeriesDisplayOrder(int seriesIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getSeries(seriesIndex).getDisplayOrder();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Like getSeriesIndex, this falls back through three selection kinds, but the third is a data
     * label selection (codes 10 or 12) rather than a trend line. For example, a selected data
     * point (code 11) fails the series check and is answered by the second try.
     */
    public short               getSeriesType() throws F1Exception
    {
        getLock();
        try
        {
            try
            {
                return checkSeriesSelection().getType();
            }
            catch (F1Exception x)
            {
                try
                {
                    return checkDataPointSelection().getSeriesType();
                }
                catch (F1Exception y)
                {
                    return checkDataLabelSelection().getSeriesType();
                }
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Series type by index. setSeriesType lets the series itself validate a new type.
     */
    public short               getSeriesType(int seriesIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getSeries(seriesIndex).getType();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Index of the Y axis the selected series is plotted against.
     */
    public int                 getSeriesYAxisIndex() throws F1Exception
    {
        getLock();
        try
        {
            return checkSeriesSelection().getYAxisIndex();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the series' Y axis index.
     */
    public int                 getSeriesYAxisIndex(int seriesIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getSeries(seriesIndex).getYAxisIndex();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Plot-wide start angle; setStartAngle checks new values with Helpers.checkStartAngle.
     */
    public int                 getStartAngle()
    {
        getLock();
        try
        {
            return getPlot().getStartAngle();
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< t >----------
    public int                 getAxisScaleTickFrequency() throws F1Exception
    {
        // Tick frequency of the selected axis's scale.
        getLock();
        try
        {
            return checkScaleSelection().getTickFrequency();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the tick frequency.
     */
    public int                 getAxisScaleTickFrequency(short axisType,int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).getTickFrequency();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Label frequency of the selected axis's scale; isAxisScaleAutoTickLabelFrequency reports
     * whether it is automatic.
     */
    public int                 getAxisScaleTickLabelFrequency() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().getLabelFrequency();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the label frequency.
     */
    public int                 getAxisScaleTickLabelFrequency(short axisType,int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).getLabelFrequency();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Each call asks the chart to create a Templates object.
     */
    public Templates           getTemplates() throws F1Exception
    {
        getLock();
        try
        {
            return m_chart.createTemplates();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The tick label position is stored on the major tick of the selected axis.
     */
    public short             getTickLabelPosition() throws F1Exception
    {
        getLock();
        try
        {
            return checkAxisSelection().getMajorTick().getLabelPosition();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form, also read from the major tick.
     */
    public short             getTickLabelPosition(short axisType,int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getAxis(axisType, axisIndex).getMajorTick().getLabelPosition();
        }
        finally
        {
            releaseLock();
        }
    }
    
    
    /**
     * Number of trend lines on the selected series.
     */
    public int               getTrendLineCount() throws F1Exception
    {
        getLock();
        try
        {
            return checkSeriesSelection().getTrendLineCount();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Number of trend lines on the series at seriesIndex.
     */
    public int               getTrendLineCount(int seriesIndex)  throws F1Exception
    {
        getLock();
        try
        {
            return getSeries(seriesIndex).getTrendLineCount();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Selection-form trend line getters require a selected trend line (type code 19). The indexed
     * forms look it up by series and trend line index through m_chart.getTrendLineAPI.
     */
    public double            getTrendLineForecastBackward() throws F1Exception
    {
        getLock();
        try
        {
            return checkTrendLineSelection().getForecastBackward();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the backward forecast.
     */
    public double            getTrendLineForecastBackward(int seriesIndex, int trendLineIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getTrendLine(seriesIndex, trendLineIndex).getForecastBackward();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Forward forecast of the selected trend line.
     */
    public double            getTrendLineForecastForward() throws F1Exception
    {
        getLock();
        try
        {
            return checkTrendLineSelection().getForecastForward();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the forward forecast.
     */
    public double            getTrendLineForecastForward(int seriesIndex, int trendLineIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getTrendLine(seriesIndex, trendLineIndex).getForecastForward();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Trend line format has only an indexed form here.
     */
    public Format            getTrendLineFormat(int seriesIndex, int trendLineIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getTrendLine(seriesIndex, trendLineIndex).getFormat();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Intercept of the selected trend line; isTrendLineAutomaticIntercept reports whether it is
     * automatic.
     */
    public double            getTrendLineIntercept() throws F1Exception
    {
        getLock();
        try
        {
            return checkTrendLineSelection().getIntercept();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the intercept.
     */
    public double            getTrendLineIntercept(int seriesIndex, int trendLineIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getTrendLine(seriesIndex, trendLineIndex).getIntercept();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Order of the selected trend line.
     */
    public int               getTrendLineOrder() throws F1Exception
    {
        getLock();
        try
        {
            return checkTrendLineSelection().getOrder();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the order.
     */
    public int               getTrendLineOrder(int seriesIndex, int trendLineIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getTrendLine(seriesIndex, trendLineIndex).getOrder();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Period of the selected trend line.
     */
    public int               getTrendLinePeriod() throws F1Exception
    {
        getLock();
        try
        {
            return checkTrendLineSelection().getPeriod();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the period.
     */
    public int               getTrendLinePeriod(int seriesIndex, int trendLineIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getTrendLine(seriesIndex, trendLineIndex).getPeriod();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * A trend line's text is its name; setTrendLineText writes that same name.
     */
    public String            getTrendLineText() throws F1Exception
    {
        getLock();
        try
        {
            return checkTrendLineSelection().getName();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form: returns the name of the trend line found by series and trend line index.
     */
    public String            getTrendLineText(int seriesIndex,int trendLineIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getTrendLine(seriesIndex, trendLineIndex).getName();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Type of the selected trend line.
     */
    public short             getTrendLineType() throws F1Exception
    {
        getLock();
        try
        {
            return checkTrendLineSelection().getType();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the trend line type.
     */
    public short             getTrendLineType(int seriesIndex, int trendLineIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getTrendLine(seriesIndex, trendLineIndex).getType();
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< u >----------
    public UIHelper          getUIHelper()
    {
        // The UI helper belongs to the view, so this call may create the view.
        getLock();
        try
        {
            return getChartView().getUIHelper();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Up bars format of the first stock plot group, or a fresh Format when none exists.
     */
    public Format            getUpBarsFormat()
    {
        getLock();
        try
        {
            PlotGroup pg = getPlot().getFirstStockPlotGroup();

            return (pg != null) ? pg.getStockUpBars().getFormat() : m_chart.createFormat();
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< y >----------
    public int               getYAxisCount()
    {
        // Number of Y axes; setYAxisCount checks new values with Helpers.checkYAxisCount.
        getLock();
        try
        {
            return getPlot().getYAxisCount();
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< v >----------
    public String[]          getValueFormats(int formatType, BasicLocaleInfo localeInfo)
    {
        // Asks the chart for its list of value formats for formatType, using the given locale
        // information.
        getLock();
        try
        {
            return m_chart.getValueFormats(formatType, localeInfo);
        }
        finally
        {
            releaseLock();
        }
    }
    




    //-----------------------------------------------------< h >----------
    public boolean           hasDrawing()
    {
        // Reports whether the chart has a drawing, without creating a view the way getDrawing can.
        getLock();
        try
        {
            return m_chart.hasDrawing();
        }
        finally
        {
            releaseLock();
        }
    }





    //-----------------------------------------------------< i >----------
    public void            initChart()
    {
        // Runs init(true), the same call the constructor makes for a new chart, then
        // invalidate(true). Both run under one lock hold, so no other locked call can run between
        // them.
        getLock();
        try
        {
            m_chart.init(true);
            m_chart.invalidate(true);
        }
        finally
        {
            releaseLock();
        }
    }




    /**
     * do3Dimensional and is3Dimensional are separate Plot queries; this returns the first.
     */
    public boolean         do3Dimensional()
    {
        getLock();
        try
        {
            return getPlot().do3Dimensional();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Second of the two 3D queries, answered by Plot.is3Dimensional.
     */
    public boolean           is3Dimensional()
    {
        getLock();
        try
        {
            return getPlot().is3Dimensional();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Reports whether selections are allowed, as set by setAllowSelections.
     */
    public boolean           isAllowSelections()
    {
        getLock();
        try
        {
            return m_chart.isAllowSelections();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Antialiasing flag stored on the chart.
     */
    public boolean           isAntialiasing()
    {
        getLock();
        try
        {
            return m_chart.isAntialiasing();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * True when the plot reports any exploded element; unexplode resets the plot's explosion
     * state.
     */
    public boolean           isAnyExploded()
    {
        getLock();
        try
        {
            return getPlot().isAnyExploded();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Named AutomaticLayout here but stored on the chart as auto layout.
     */
    public boolean           isAutomaticLayout()
    {
        getLock();
        try
        {
            return m_chart.isAutoLayout();
        }
        finally
        {
            releaseLock();
        }
    }

    //---AXIS
    

    public boolean           isAxisAdjacentVisible() throws F1Exception
    {
        // Whether the selected axis is shown adjacent, read from the Axis rather than its Scale.
        getLock();
        try
        {
            return checkAxisSelection().isShowAdjacent();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the adjacent-visible flag.
     */
    public boolean           isAxisAdjacentVisible(short axisType, int axisIndex)  throws F1Exception
    {
        getLock();
        try
        {
            return getAxis(axisType, axisIndex).isShowAdjacent();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Whether the selected axis's scale places its intersection automatically.
     */
    public boolean           isAxisScaleAutomaticIntersection() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().isAutoIntersection();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the automatic intersection flag.
     */
    public boolean           isAxisScaleAutomaticIntersection(short axisType, int axisIndex)  throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).isAutoIntersection();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Cross-between flag of the selected axis's scale.
     */
    public boolean           isAxisScaleCrossBetween() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().isCrossBetween();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the cross-between flag.
     */
    public boolean           isAxisScaleCrossBetween(short axisType,int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).isCrossBetween();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Cross-at-maximum flag of the selected axis's scale.
     */
    public boolean           isAxisScaleCrossMax() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().isCrossMax();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the cross-at-maximum flag.
     */
    public boolean           isAxisScaleCrossMax(short axisType, int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).isCrossMax();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Multiple levels is offered in selection form only.
     */
    public boolean           isAxisScaleMultipleLevels() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().isMultipleLevels();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Reverse-order flag of the selected axis's scale.
     */
    public boolean           isAxisScaleReversed() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().isReverseOrder();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the reverse-order flag.
     */
    public boolean           isAxisScaleReversed(short axisType, int axisIndex)  throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).isReverseOrder();
        }
        finally
        {
            releaseLock();
        }
    }
 
    /**
     * Overall automatic flag of the selected axis's scale.
     */
    public boolean           isAxisScaleAutomatic() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().isAutomatic();
        }
        finally
        {
            releaseLock();
        }
    }
 
    /**
     * Indexed form of the overall automatic flag.
     */
    public boolean           isAxisScaleAutomatic(short axisType, int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).isAutomatic();
        }
        finally
        {
            releaseLock();
        }
    }
 
    /**
     * Auto label frequency has only a selection form. Its setter is the two-argument
     * setAxisScaleTickLabelFrequency(int, boolean).
     */
    public boolean           isAxisScaleAutoTickLabelFrequency() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().isAutoLabelFrequency();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Automatic major unit flag of the selected axis's scale.
     */
    public boolean           isAxisScaleAutoMajorUnit() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().isAutoMajorUnit();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the automatic major unit flag.
     */
    public boolean           isAxisScaleAutoMajorUnit(short axisType, int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).isAutoMajorUnit();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Automatic maximum flag of the selected axis's scale.
     */
    public boolean           isAxisScaleAutoMaximum() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().isAutoMaximum();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the automatic maximum flag.
     */
    public boolean           isAxisScaleAutoMaximum(short axisType, int axisIndex)  throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).isAutoMaximum();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Automatic minimum flag of the selected axis's scale.
     */
    public boolean           isAxisScaleAutoMinimum() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().isAutoMinimum();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the automatic minimum flag.
     */
    public boolean           isAxisScaleAutoMinimum(short axisType, int axisIndex)  throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).isAutoMinimum();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Automatic minor unit flag of the selected axis's scale.
     */
    public boolean           isAxisScaleAutoMinorUnit() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().isAutoMinorUnit();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the automatic minor unit flag.
     */
    public boolean           isAxisScaleAutoMinorUnit(short axisType, int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).isAutoMinorUnit();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Visibility of the selected axis.
     */
    public boolean           isAxisVisible() throws F1Exception
    {
        getLock();
        try
        {
            return checkAxisSelection().isVisible();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of axis visibility.
     */
    public boolean           isAxisVisible(short axisType, int axisIndex)  throws F1Exception
    {
        getLock();
        try
        {
            return getAxis(axisType, axisIndex).isVisible();
        }
        finally
        {
            releaseLock();
        }
    }


    /**
     * The automatic text flag is read from the style of the selected data label (codes 10 or 12).
     */
    public boolean           isDataLabelAutomaticText() throws F1Exception
    {
        getLock();
        try
        {
            return checkDataLabelSelection().getStyle().isAutoText();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form, read from the point's data label style.
     */
    public boolean           isDataLabelAutomaticText(int seriesIndex, int pointIndex)  throws F1Exception
    {
        getLock();
        try
        {
            return getDataLabel(seriesIndex, pointIndex).getStyle().isAutoText();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Visibility of the single plot-wide data label lines element.
     */
    public boolean           isDataLabelLinesVisible()
    {
        getLock();
        try
        {
            return getPlot().getDataLabelLines().isVisible();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Reports false when there is no stock plot group; otherwise it reports the first group's drop
     * line visibility.
     */
    public boolean           isDropLinesVisible()
    {
        getLock();
        try
        {
            PlotGroup pg = getPlot().getFirstStockPlotGroup();

            return (pg != null) ? pg.getStockDropLines().isVisible() : false;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Tee-top flag of the error bars of the given type, found through the selected error bar or
     * series.
     */
    public boolean           isErrorBarsTeeTop(short errorBarsType) throws F1Exception
    {
        getLock();
        try
        {
            return checkErrorBarsSelection(errorBarsType).isTeeTop();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Visibility of the error bars of the given type, resolved the same way.
     */
    public boolean           isErrorBarsVisible(short errorBarsType) throws F1Exception
    {
        getLock();
        try
        {
            return checkErrorBarsSelection(errorBarsType).isVisible();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Reports false with no stock plot group, otherwise the first group's high-low line
     * visibility.
     */
    public boolean           isHighLowLinesVisible()
    {
        getLock();
        try
        {
            PlotGroup pg = getPlot().getFirstStockPlotGroup();

            return (pg != null) ? pg.getStockHighLowLines().isVisible() : false;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Tries the selected series first. Any F1Exception there is discarded, and the selected data
     * point is asked instead; that check throws when neither is selected.
     */
    public boolean           isInvertNegative() throws F1Exception
    {
        getLock();
        try
        {
            try
            {
                return checkSeriesSelection().isInvertNegative();
            }
            catch (F1Exception x) {}
        
            return checkDataPointSelection().isInvertNegative();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Invert-negative flag of the series at seriesIndex.
     */
    public boolean           isInvertNegative(int seriesIndex)  throws F1Exception
    {
        getLock();
        try
        {
            return getSeries(seriesIndex).isInvertNegative();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Per-point form of the invert-negative flag.
     */
    public boolean           isInvertNegative(int seriesIndex, int pointIndex)  throws F1Exception
    {
        getLock();
        try
        {
            return getDataPoint(seriesIndex, pointIndex).isInvertNegative();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Legend visibility, read from the legend API.
     */
    public boolean           isLegendVisible()
    {
        getLock();
        try
        {
            return getLegend().isVisible();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Logarithmic flag of the selected axis's scale.
     */
    public boolean           isAxisScaleLogarithmic() throws F1Exception
    {
        getLock();
        try
        {
            return checkScaleSelection().isLogarithmic();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the logarithmic flag.
     */
    public boolean           isAxisScaleLogarithmic(short axisType, int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getScale(axisType, axisIndex).isLogarithmic();
        }
        finally
        {
            releaseLock();
        }
    }
 
    /**
     * The major grid is reached through the selected axis.
     */
    public boolean           isMajorGridVisible() throws F1Exception
    {
        getLock();
        try
        {
            return checkAxisSelection().getMajorGrid().isVisible();
        }
        finally
        {
            releaseLock();
        }
    }
 
    /**
     * Indexed form of major grid visibility.
     */
    public boolean           isMajorGridVisible(short axisType, int axisIndex)  throws F1Exception
    {
        getLock();
        try
        {
            return getAxis(axisType, axisIndex).getMajorGrid().isVisible();
        }
        finally
        {
            releaseLock();
        }
    }
 
    /**
     * Minor grid visibility through the selected axis.
     */
    public boolean           isMinorGridVisible() throws F1Exception
    {
        getLock();
        try
        {
            return checkAxisSelection().getMinorGrid().isVisible();
        }
        finally
        {
            releaseLock();
        }
    }
 
    /**
     * Indexed form of minor grid visibility.
     */
    public boolean           isMinorGridVisible(short axisType, int axisIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getAxis(axisType, axisIndex).getMinorGrid().isVisible();
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< o >----------
    public boolean           isOnScreenPainting()
    {
        // On-screen painting flag stored on the chart.
        getLock();
        try
        {
            return m_chart.isOnScreenPainting();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Reports false with no stock plot group, otherwise the first group's open-close bars flag.
     */
    public boolean           isOpenCloseBarsVisible()
    {
        getLock();
        try
        {
            PlotGroup pg = getPlot().getFirstStockPlotGroup();

            return (pg != null) ? pg.isStockOpenCloseBarsVisible() : false;
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< p >------------
    public boolean           isPiesWeighted()
    {
        // Pie weighting flag stored on the plot.
        getLock();
        try
        {
            return getPlot().isPieWeighting();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Pivot graph flag, read from the chart.
     */
    public boolean           isPivotGraph()
    {
        getLock();
        try
        {
            return m_chart.isPivotGraph();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Stacked flag of the plot.
     */
    public boolean           isPlotStacked()
    {
        getLock();
        try
        {
            return getPlot().isStacked();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Percent flag of the plot.
     */
    public boolean           isPlotPercent()
    {
        getLock();
        try
        {
            return getPlot().isPercent();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Visible-values-only and size-with-window are stored on the model source, not on the chart.
     * getModelSource takes the lock again here.
     */
    public boolean           isPlotVisibleValuesOnly()
    {
        getLock();
        try
        {
            return getModelSource().isPlotVisibleValuesOnly();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Horizontal centering flag from PrintInfo.
     */
    public boolean              isPrintHCenter()
    {
        getLock();
        try
        {
            return getPrintInfo().isHCenter();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Landscape flag from PrintInfo.
     */
    public boolean              isPrintLandscape()
    {
        getLock();
        try
        {
            return getPrintInfo().isLandscape();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * No-color printing flag from PrintInfo.
     */
    public boolean              isPrintNoColor()
    {
        getLock();
        try
        {
            return getPrintInfo().isNoColor();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Vertical centering flag from PrintInfo.
     */
    public boolean              isPrintVCenter()
    {
        getLock();
        try
        {
            return getPrintInfo().isVCenter();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Bars-as-lines flag of the selected series.
     */
    public boolean              isSeriesDrawBarsAsLines() throws F1Exception
    {
        getLock();
        try
        {
            return checkSeriesSelection().isBarAsLine();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the bars-as-lines flag.
     */
    public boolean              isSeriesDrawBarsAsLines(int seriesIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getSeries(seriesIndex).isBarAsLine();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Reads visibility from the first plot group only, while setSeriesLinesVisible writes to every
     * group returned by getPlotGroups(false).
     */
    public boolean              isSeriesLinesVisible()
    {
        getLock();
        try
        {
            PlotGroup pg = getPlot().getFirstPlotGroup();

            // With no plot group, series lines are reported as not visible.
            return (pg != null) ? pg.getSeriesLines().isVisible() : false;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Read from the model source through getModelSource, which takes the lock again.
     */
    public boolean              isSizeWithWindow()
    {
        getLock();
        try
        {
            return getModelSource().isSizeWithWindow();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Automatic intercept flag of the selected trend line.
     */
    public boolean              isTrendLineAutomaticIntercept() throws F1Exception
    {
        getLock();
        try
        {
            return checkTrendLineSelection().isAutoIntercept();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the automatic intercept flag.
     */
    public boolean              isTrendLineAutomaticIntercept(int seriesIndex, int trendLineIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getTrendLine(seriesIndex, trendLineIndex).isAutoIntercept();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Automatic text flag of the selected trend line.
     */
    public boolean              isTrendLineAutomaticText() throws F1Exception
    {
        getLock();
        try
        {
            return checkTrendLineSelection().isAutoText();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the automatic text flag.
     */
    public boolean              isTrendLineAutomaticText(int seriesIndex, int trendLineIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getTrendLine(seriesIndex, trendLineIndex).isAutoText();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Whether the selected trend line displays its equation.
     */
    public boolean              isTrendLineDisplayEquation() throws F1Exception
    {
        getLock();
        try
        {
            return checkTrendLineSelection().isDisplayEquation();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the display-equation flag.
     */
    public boolean              isTrendLineDisplayEquation(int seriesIndex, int trendLineIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getTrendLine(seriesIndex, trendLineIndex).isDisplayEquation();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Whether the selected trend line displays its R-squared value.
     */
    public boolean              isTrendLineDisplayRSquared() throws F1Exception
    {
        getLock();
        try
        {
            return checkTrendLineSelection().isDisplayRSquared();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the display-R-squared flag.
     */
    public boolean              isTrendLineDisplayRSquared(int seriesIndex, int trendLineIndex) throws F1Exception
    {
        getLock();
        try
        {
            return getTrendLine(seriesIndex, trendLineIndex).isDisplayRSquared();
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< r >----------
    public short               read(InputStream inputStream) throws F1Exception
    {
        // Loads the chart from an XML stream under the lock. If the data source reports afterwards
        // that it is not settable, the method throws an F1Exception with code 74, even though the
        // chart has already been loaded. Success returns 0.
        getLock();
        try
        {
            // A new reader is made for each call, so no reader state carries over between reads.
            XMLReader reader = new XMLReader();

            // The document is parsed first: a stream that cannot be parsed throws before the
            // chart is reset.
            reader.initDocument(inputStream);
            reader.init(m_chart, false);
            reader.read(inputStream);

            // getDataSource takes the lock again while read still holds it. The check runs only
            // after the stream's content is in place.
            if (! getDataSource().isDataSettable())
                ObjConst.throwF1Exception((short)74);

            // Success is always reported as 0; failures are reported only by exception.
            return (short)0;
        }
        finally
        {
            releaseLock();
        }
    }


    /**
     * Removes the listener from the chart, where addChartListener registered it.
     */
    public void      removeChartListener(ChartListener listener)
    {
        getLock();
        try
        {
            m_chart.removeChartListener(listener);
        }
        finally
        {
            releaseLock();
        }
    }


    /**
     * Removes the listener from the chart, matching addViewListener.
     */
    public void      removeViewListener(ViewListener listener)
    {
        getLock();
        try
        {
            m_chart.removeViewListener(listener);
        }
        finally
        {
            releaseLock();
        }
    }

 
    /**
     * Removes the selected legend entry, which requires selected type code 22.
     */
    public void                 removeLegendItem() throws F1Exception
    {
        getLock();
        try
        {
            checkLegendItemSelection().delete();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form: deletes the legend entry at legendItemIndex.
     */
    public void                 removeLegendItem(int legendItemIndex) throws F1Exception
    {
        getLock();
        try
        {
            getLegendItem(legendItemIndex).delete();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Deletes the selected trend line itself.
     */
    public void              removeTrendLine() throws F1Exception
    {
        getLock();
        try
        {
            checkTrendLineSelection().delete();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Removes a trend line by index from the selected series, a third form alongside the
     * trend-line selection and the fully indexed version.
     */
    public void              removeTrendLine(int trendLineIndex) throws F1Exception
    {
        getLock();
        try
        {
            checkSeriesSelection().removeTrendLine(trendLineIndex);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Fully indexed removal, with no selection needed.
     */
    public void              removeTrendLine(int seriesIndex, int trendLineIndex) throws F1Exception
    {
        getLock();
        try
        {
            getSeries(seriesIndex).removeTrendLine(trendLineIndex);
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< s >----------
    public void                 set3Dimensional(boolean set3D)
    {
        // Switches the plot between 2D and 3D, passing true as Plot.set3Dimensional's second
        // argument.
        getLock();
        try
        {
            getPlot().set3Dimensional(set3D, true);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * numSides is checked by Helpers.checkNumSides before the lock is taken, so an out-of-range
     * value throws an invalid-argument exception without touching the chart or its lock.
     */
    public void                 set3DSeriesNumSides(int numSides)  throws F1Exception
    {
        if (! Helpers.checkNumSides(numSides))
            throwF1BadArgument();

        getLock();
        try
        {
            checkSeriesSelection().setNumSides(numSides);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Same range check before locking, then the series is found by index.
     */
    public void                 set3DSeriesNumSides(int seriesIndex, int numSides)  throws F1Exception
    {
        if (! Helpers.checkNumSides(numSides))
            throwF1BadArgument();

        getLock();
        try
        {
            getSeries(seriesIndex).setNumSides(numSides);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The top ratio is range-checked with Helpers.checkTopRatio before locking and then set on the
     * selected series.
     */
    public void                 set3DSeriesTopRatio(int topRatio) throws F1Exception
    {
        if (! Helpers.checkTopRatio(topRatio))
            throwF1BadArgument();

        getLock();
        try
        {
            checkSeriesSelection().setTopRatio(topRatio);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form, with the same check before locking.
     */
    public void                 set3DSeriesTopRatio(int seriesIndex, int topRatio)  throws F1Exception
    {
        if (! Helpers.checkTopRatio(topRatio))
            throwF1BadArgument();

        getLock();
        try
        {
            getSeries(seriesIndex).setTopRatio(topRatio);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Font scaling permission is stored on the chart.
     */
    public void                 setAllowFontScale(boolean set)
    {
        getLock();
        try
        {
            m_chart.setAllowFontScale(set);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Allows or forbids selections on the chart.
     */
    public void                 setAllowSelections(boolean set)
    {
        getLock();
        try
        {
            m_chart.setAllowSelections(set);
        }
        finally
        {
            releaseLock();
        }
    }
    
    /**
     * Antialiasing flag, stored on the chart.
     */
    public void                 setAntialiasing(boolean set)
    {
        getLock();
        try
        {
            m_chart.setAntialiasing(set);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Stored on the chart as auto layout; isAutomaticLayout reads it back.
     */
    public void                 setAutomaticLayout(boolean set)
    {
        getLock();
        try
        {
            m_chart.setAutoLayout(set);
        }
        finally
        {
            releaseLock();
        }
    }

    //---AXIS
    

    public void                 setAxisAdjacentVisible(boolean visible) throws F1Exception
    {
        // Adjacent-visible flag of the selected axis.
        getLock();
        try
        {
            checkAxisSelection().setShowAdjacent(visible);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the adjacent-visible flag.
     */
    public void                 setAxisAdjacentVisible(short axisType,int axisIndex, boolean visible) throws F1Exception
    {
        getLock();

        try
        {
            getAxis(axisType, axisIndex).setShowAdjacent(visible);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Base unit and interval go together to the selected axis's scale.
     */
    public void                 setAxisScaleUnitAndInterval(short unit, int interval) throws F1Exception
    {
        getLock();

        try
        {
            checkScaleSelection().setBaseUnitAndInterval(unit, interval);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form: sets base unit and interval on the scale found by axis type and index.
     */
    public void                 setAxisScaleUnitAndInterval(short axisType, int axisIndex, short unit, int interval)  throws F1Exception
    {
        getLock();

        try
        {
            getScale(axisType, axisIndex).setBaseUnitAndInterval(unit, interval);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Cross-between flag of the selected axis's scale.
     */
    public void                 setAxisScaleCrossBetween(boolean crossBetween) throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setCrossBetween(crossBetween);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the cross-between flag.
     */
    public void                 setAxisScaleCrossBetween(short axisType, int axisIndex, boolean crossBetween) throws F1Exception
    {
        getLock();
        try
        {
            getScale(axisType, axisIndex).setCrossBetween(crossBetween);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Cross-at-maximum flag of the selected axis's scale.
     */
    public void                 setAxisScaleCrossMax(boolean crossMax) throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setCrossMax(crossMax);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the cross-at-maximum flag.
     */
    public void                 setAxisScaleCrossMax(short axisType, int axisIndex, boolean crossMax) throws F1Exception
    {
        getLock();
        try
        {
            getScale(axisType, axisIndex).setCrossMax(crossMax);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets the format of the axis found by type and index.
     */
    public void                 setAxisFormat(short axisType,int axisIndex, Format format) throws F1Exception
    {
        getLock();
        try
        {
            getAxis(axisType, axisIndex).setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * forceIntersectionOnAxis is passed straight to Scale.setIntersection together with the value.
     */
    public void                 setAxisScaleIntersection(double intersection, boolean forceIntersectionOnAxis) throws F1Exception
    {
        getLock();

        try
        {
            checkScaleSelection().setIntersection(intersection, forceIntersectionOnAxis);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the intersection setter.
     */
    public void                 setAxisScaleIntersection(short axisType, int axisIndex, double intersection, boolean forceIntersectionOnAxis)  throws F1Exception
    {
        getLock();

        try
        {
            getScale(axisType, axisIndex).setIntersection(intersection, forceIntersectionOnAxis);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The length ratio is set on the Axis, not its Scale, and is not range-checked here.
     */
    public void                 setAxisLengthRatio(int lengthRatio) throws F1Exception
    {
        getLock();
        try
        {
            checkAxisSelection().setLengthRatio(lengthRatio);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the length ratio.
     */
    public void                 setAxisLengthRatio(short axisType, int axisIndex, int lengthRatio)  throws F1Exception
    {
        getLock();
        try
        {
            getAxis(axisType, axisIndex).setLengthRatio(lengthRatio);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Major unit of the selected axis's scale.
     */
    public void                 setAxisScaleMajorUnit(double majorUnit) throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setMajorUnit(majorUnit);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the major unit.
     */
    public void                 setAxisScaleMajorUnit(short axisType, int axisIndex, double majorUnit) throws F1Exception
    {
        getLock();
        try
        {
            getScale(axisType, axisIndex).setMajorUnit(majorUnit);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Minor unit of the selected axis's scale.
     */
    public void                 setAxisScaleMinorUnit(double minorUnit) throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setMinorUnit(minorUnit);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the minor unit.
     */
    public void                 setAxisScaleMinorUnit(short axisType, int axisIndex, double minorUnit) throws F1Exception
    {
        getLock();
        try
        {
            getScale(axisType, axisIndex).setMinorUnit(minorUnit);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Both bounds go to the scale in one setMinAndMax call rather than through two separate
     * setters.
     */
    public void                 setAxisScaleValueRange(double minimum, double maximum) throws F1Exception
    {
        getLock();

        try
        {
            checkScaleSelection().setMinAndMax(minimum, maximum);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the value range.
     */
    public void                 setAxisScaleValueRange(short axisType, int axisIndex, double minimum, double maximum) throws F1Exception
    {
        getLock();

        try
        {
            getScale(axisType, axisIndex).setMinAndMax(minimum, maximum);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Reverse-order flag of the selected axis's scale.
     */
    public void                 setAxisScaleReversed(boolean set) throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setReverseOrder(set);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the reverse-order flag.
     */
    public void                 setAxisScaleReversed(short axisType, int axisIndex, boolean set)  throws F1Exception
    {
        getLock();
        try
        {
            getScale(axisType, axisIndex).setReverseOrder(set);
        }
        finally
        {
            releaseLock();
        }
    }
 
    /**
     * Overall automatic flag of the selected axis's scale.
     */
    public void                 setAxisScaleAutomatic(boolean set) throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setAutomatic(set);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the overall automatic flag.
     */
    public void                 setAxisScaleAutomatic(short axisType, int axisIndex, boolean set) throws F1Exception
    {
        getLock();
        try
        {
            getScale(axisType, axisIndex).setAutomatic(set);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Automatic major unit flag of the selected axis's scale.
     */
    public void                 setAxisScaleAutoMajorUnit(boolean set) throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setAutoMajorUnit(set);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the automatic major unit flag.
     */
    public void                 setAxisScaleAutoMajorUnit(short axisType, int axisIndex, boolean set)  throws F1Exception
    {
        getLock();
        try
        {
            getScale(axisType, axisIndex).setAutoMajorUnit(set);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Automatic maximum flag of the selected axis's scale.
     */
    public void                 setAxisScaleAutoMaximum(boolean set)  throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setAutoMaximum(set);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the automatic maximum flag.
     */
    public void                 setAxisScaleAutoMaximum(short axisType, int axisIndex, boolean set) throws F1Exception
    {
        getLock();
        try
        {
            getScale(axisType, axisIndex).setAutoMaximum(set);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Automatic minimum flag of the selected axis's scale.
     */
    public void                 setAxisScaleAutoMinimum(boolean set) throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setAutoMinimum(set);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the automatic minimum flag.
     */
    public void                setAxisScaleAutoMinimum(short axisType, int axisIndex, boolean set) throws F1Exception
    {
        getLock();
        try
        {
            getScale(axisType, axisIndex).setAutoMinimum(set);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Automatic minor unit flag of the selected axis's scale.
     */
    public void                setAxisScaleAutoMinorUnit(boolean set) throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setAutoMinorUnit(set);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the automatic minor unit flag.
     */
    public void                setAxisScaleAutoMinorUnit(short axisType, int axisIndex, boolean set) throws F1Exception
    {
        getLock();
        try
        {
            getScale(axisType, axisIndex).setAutoMinorUnit(set);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The title is reached through its axis, so an unknown axis fails before the format is set.
     */
    public void                setAxisTitleFormat(short axisType,int axisIndex, Format format) throws F1Exception
    {
        getLock();
        try
        {
            getAxisTitle(axisType, axisIndex).setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Visibility of the selected axis.
     */
    public void                setAxisVisible(boolean visible) throws F1Exception
    {
        getLock();
        try
        {
            checkAxisSelection().setVisible(visible);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of axis visibility.
     */
    public void                setAxisVisible(short axisType,int axisIndex, boolean visible) throws F1Exception
    {
        getLock();
        try
        {
            getAxis(axisType, axisIndex).setVisible(visible);
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< b >----------
    public void                setBarGapRatio(int barGapRatio) throws F1Exception
    {
        // The ratio is range-checked by Helpers.checkBarGapRatio before the lock is taken.
        if (! Helpers.checkBarGapRatio(barGapRatio))
            throwF1BadArgument();

        getLock();
        try
        {
            getPlot().setBarGapRatio(barGapRatio);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Checked with Helpers.checkXGapRatio before locking, then stored as the plot's X gap ratio.
     */
    public void                setBarGapRatioBetweenCategories(int barGapRatioBetweenCategories) throws F1Exception
    {
        if (! Helpers.checkXGapRatio(barGapRatioBetweenCategories))
            throwF1BadArgument();

        getLock();
        try
        {
            getPlot().setXGapRatio(barGapRatioBetweenCategories);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Bubble size is range-checked before locking.
     */
    public void                setBubbleSize(int bubbleSize) throws F1Exception
    {
        if (! Helpers.checkBubbleSize(bubbleSize))
            throwF1BadArgument();

        getLock();
        try
        {
            getPlot().setBubbleSize(bubbleSize);
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< c >----------
    public void              setChartFormat(Format format) throws F1Exception
    {
        // Sets the format of the whole chart.
        getLock();
        try
        {
            m_chart.setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets the title format through m_chart.getTitleAPI.
     */
    public void                 setChartTitleFormat(Format format) throws F1Exception
    {
        getLock();
        try
        {
            getTitle().setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Declared to throw only InvalidArgumentException, the type throwF1BadArgument declares. The
     * chart type is validated before locking and then set with two true flags.
     */
    public void                 setChartType(short chartType) throws InvalidArgumentException
    {
        if (!Helpers.checkChartType(chartType))
            throwF1BadArgument();

        getLock();
        try
        {
            m_chart.setChartType(chartType,true, true);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Swaps in a different view without locking or wiring a controller. Later selection calls read
     * that view's SelectionInfo, and a null argument makes the next getChartView build a fresh
     * view.
     */
    public void              setChartView(View impl)
    {
        m_view = impl;
    }

    /**
     * Passes startIdx to the chart's chartWizard; the value is not checked here.
     */
    public void                 setChartWizardFormat(int startIdx) throws F1Exception
    {
        getLock();
        try
        {
            m_chart.chartWizard(startIdx);
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< d >----------
    public void              setDataLabelFormat(int seriesIndex, Format format) throws F1Exception
    {
        // Per-series data label format, found by series index.
        getLock();
        try
        {
            getDataLabel(seriesIndex).setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Per-point data label format.
     */
    public void                 setDataLabelFormat(int seriesIndex,int pointIndex, Format format) throws F1Exception
    {
        getLock();
        try
        {
            getDataLabel(seriesIndex, pointIndex).setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Format of the single plot-wide data label lines element.
     */
    public void                 setDataLabelLinesFormat(Format format) throws F1Exception
    {
        getLock();
        try
        {
            getPlot().getDataLabelLines().setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Visibility of the plot-wide data label lines.
     */
    public void                 setDataLabelLinesVisible(boolean visible)
    {
        getLock();
        try
        {
            getPlot().getDataLabelLines().setVisible(visible);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The setter goes through createStyle while the getters read getStyle. Text and the automatic
     * flag are written in a single setText call.
     */
    public void                 setDataLabelText(String text, boolean autoText) throws F1Exception
    {
        getLock();
        try
        {
            checkDataLabelSelection().createStyle().setText(text, autoText);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form, also using createStyle on the point's label.
     */
    public void                setDataLabelText(int seriesIndex,int pointIndex, String text, boolean autoText) throws F1Exception

    {
        getLock();
        try
        {
            getDataLabel(seriesIndex, pointIndex).createStyle().setText(text, autoText);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The explosion value is range-checked by Helpers.checkDataPointExplosion before locking, then
     * applied to the selected data point (code 11).
     */
    public void                setDataPointExplosion(int howMuch) throws F1Exception
    {
        if (!Helpers.checkDataPointExplosion(howMuch))
            throwF1BadArgument();

        getLock();
        try
        {
            checkDataPointSelection().setExplosion(howMuch);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form, with the same check before locking.
     */
    public void                 setDataPointExplosion(int seriesIndex, int pointIndex, int howMuch) throws F1Exception
    {
        if (!Helpers.checkDataPointExplosion(howMuch))
            throwF1BadArgument();

        getLock();
        try
        {
            getDataPoint(seriesIndex, pointIndex).setExplosion(howMuch);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets the format of one data point found by series and point index.
     */
    public void                 setDataPointFormat(int seriesIndex, int pointIndex, Format format) throws F1Exception
    {
        getLock();
        try
        {
            getDataPoint(seriesIndex, pointIndex).setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The percentage is range-checked before locking.
     */
    public void                 setDoughnutPercent(int percent)  throws F1Exception
    {
        if (! Helpers.checkDoughnutPercent(percent))
            throwF1BadArgument();

        getLock();
        try
        {
            getPlot().setDoughnutPercent(percent);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Applies the format to the down bars of each stock plot group in turn, casting each array
     * element to PlotGroupImpl. With no stock group, the loop runs zero times and nothing changes.
     */
    public void                 setDownBarsFormat(Format format) throws F1Exception
    {
        getLock();
        try
        {
            Array groups = getPlot().getStockPlotGroups();

            for (int i = 0; i < groups.getSize(); i++)
                ((PlotGroupImpl)groups.getObject(i)).getStockDownBars().setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Writes the drop line format to every stock plot group, not just the first one the getter
     * reads.
     */
    public void                 setDropLinesFormat(Format format) throws F1Exception
    {
        getLock();
        try
        {
            Array groups = getPlot().getStockPlotGroups();

            for (int i = 0; i < groups.getSize(); i++)
                ((PlotGroupImpl)groups.getObject(i)).getStockDropLines().setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets drop line visibility on every stock plot group; with none, this does nothing.
     */
    public void                 setDropLinesVisible(boolean visible)
    {
        getLock();
        try
        {
            Array groups = getPlot().getStockPlotGroups();

            for (int i = 0; i < groups.getSize(); i++)
                ((PlotGroupImpl)groups.getObject(i)).getStockDropLines().setVisible(visible);
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< e >----------
    public void                 setErrorBarsSource(short errorBarsType, short source) throws F1Exception
    {
        // Error bar setters find the bars with the same two-step lookup as the getters: through
        // the selected error bar's series, or failing that through the selected series.
        getLock();
        try
        {
            checkErrorBarsSelection(errorBarsType).setSource(source);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Tee-top flag of the error bars of the given type.
     */
    public void                 setErrorBarsTeeTop(short errorBarType, boolean isSet) throws F1Exception
    {
        getLock();
        try
        {
            checkErrorBarsSelection(errorBarType).setTeeTop(isSet);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Value of the error bars of the given type.
     */
    public void                 setErrorBarsValue(short errorBarType, double value) throws F1Exception
    {
        getLock();
        try
        {
            checkErrorBarsSelection(errorBarType).setValue(value);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Visibility of the error bars of the given type.
     */
    public void                 setErrorBarsVisible(short errorBarType,  boolean visible) throws F1Exception
    {
        getLock();
        try
        {
            checkErrorBarsSelection(errorBarType).setVisible(visible);
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< h >----------


    public void                setHighLowLinesFormat(Format format) throws F1Exception
    {
        // Writes the high-low line format to every stock plot group.
        getLock();
        try
        {
            Array groups = getPlot().getStockPlotGroups();

            for (int i = 0; i < groups.getSize(); i++)
                ((PlotGroupImpl)groups.getObject(i)).getStockHighLowLines().setFormat(format);
        }
        finally
        {
            releaseLock();
        }
     }

    /**
     * Sets high-low line visibility on every stock plot group.
     */
    public void                setHighLowLinesVisible(boolean visible)
    {
        getLock();
        try
        {
            Array groups = getPlot().getStockPlotGroups();

            for (int i = 0; i < groups.getSize(); i++)
                ((PlotGroupImpl)groups.getObject(i)).getStockHighLowLines().setVisible(visible);
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< i >----------
    public void               setInvertNegative(boolean invert) throws F1Exception
    {
        // Sets the flag on the selected series or, when the series check throws, on the selected
        // data point. With neither selected, the data point check's exception propagates.
        getLock();

        try
        {
            try
            {
                checkSeriesSelection().setInvertNegative(invert);
            }
            catch (F1Exception x)
            {
                checkDataPointSelection().setInvertNegative(invert);
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets the flag on the series at seriesIndex.
     */
    public void                 setInvertNegative(int seriesIndex, boolean invert) throws F1Exception

    {
        getLock();

        try
        {
            getSeries(seriesIndex).setInvertNegative(invert);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Per-point form of the invert-negative setter.
     */
    public void                 setInvertNegative(int seriesIndex, int pointIndex, boolean invert) throws F1Exception

    {
        getLock();

        try
        {
            getDataPoint(seriesIndex, pointIndex).setInvertNegative(invert);
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< l >----------
    public void               setLegendFormat(Format format) throws F1Exception
    {
        // Format of the legend box as a whole.
        getLock();
        try
        {
            getLegend().setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets the format of one legend entry, found by index.
     */
    public void                 setLegendItemFormat(int legendItemIndex, Format format) throws F1Exception
    {
        getLock();
        try
        {
            getLegendItem(legendItemIndex).setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The placement is validated by Helpers.checkLegendPlacement before locking.
     */
    public void                 setLegendPlacement(short pos) throws F1Exception
    {
        if (! Helpers.checkLegendPlacement(pos))
            throwF1BadArgument();

        getLock();
        try
        {
            getLegend().setPlacement(pos);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Legend visibility, set on the legend API.
     */
    public void               setLegendVisible(boolean visible)
    {
        getLock();
        try
        {
            getLegend().setVisible(visible);
        }
        finally
        {
            releaseLock();
        }
    }
 
    /**
     * Logarithmic flag of the selected axis's scale.
     */
    public void                setAxisScaleLogarithmic(boolean log) throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setLogarithmic(log);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the logarithmic flag.
     */
    public void                setAxisScaleLogarithmic(short axisType, int axisIndex, boolean log)  throws F1Exception
    {
        getLock();
        try
        {
            getScale(axisType, axisIndex).setLogarithmic(log);
        }
        finally
        {
            releaseLock();
        }
    }
 
    /**
     * Major division count of the selected axis's scale; it is not range-checked here.
     */
    public void                setAxisScaleMajorDivisions(int majorDivisions) throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setMajorDivisions(majorDivisions);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the major division count.
     */
    public void                setAxisScaleMajorDivisions(short axisType, int axisIndex, int majorDivisions) throws F1Exception
    {
        getLock();
        try
        {
            getScale(axisType, axisIndex).setMajorDivisions(majorDivisions);
        }
        finally
        {
            releaseLock();
        }
    }
 
    /**
     * Sets the major grid format through the axis found by type and index.
     */
    public void               setMajorGridFormat(short axisType,int axisIndex, Format format) throws F1Exception
    {
        getLock();
        try
        {
            getAxis(axisType, axisIndex).getMajorGrid().setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Major grid visibility of the selected axis.
     */
    public void                setMajorGridVisible(boolean visible) throws F1Exception
    {
        getLock();
        try
        {
            checkAxisSelection().getMajorGrid().setVisible(visible);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of major grid visibility.
     */
    public void                setMajorGridVisible(short axisType,int axisIndex, boolean visible) throws F1Exception
    {
        getLock();
        try
        {
            getAxis(axisType, axisIndex).getMajorGrid().setVisible(visible);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Always throws; the length is never stored.
     */
    public void                 setMajorTickLength(int length) throws UnsupportedFeatureException
    {
        getLock();
        try
        {
            throw new UnsupportedFeatureException();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Always throws; no argument is read.
     */
    public void                 setMajorTickLength(short axisType,int axisIndex, int length) throws UnsupportedFeatureException
    {
        getLock();
        try
        {
            throw new UnsupportedFeatureException();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Major tick style of the selected axis.
     */
    public void                 setMajorTickStyle(short style) throws F1Exception
    {
        getLock();
        try
        {
            checkAxisSelection().getMajorTick().setStyle(style);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * zindex is passed to getAxis as the axis index.
     */
    public void                setMajorTickStyle(short axisType,
                                                 int zindex,
                                                 short style)  throws F1Exception
    {
        getLock();
        try
        {
            getAxis(axisType, zindex).getMajorTick().setStyle(style);
        }
        finally
        {
            releaseLock();
        }
    }


    /**
     * Minor division count of the selected axis's scale.
     */
    public void                setAxisScaleMinorDivisions(int minorDivisions) throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setMinorDivisions(minorDivisions);
        }
        finally
        {
            releaseLock();
        }
    }
 
    /**
     * Indexed form of the minor division count.
     */
    public void                setAxisScaleMinorDivisions(short axisType,int axisIndex, int minorDivisions) throws F1Exception
    {
        getLock();
        try
        {
            getScale(axisType, axisIndex).setMinorDivisions(minorDivisions);
        }
        finally
        {
            releaseLock();
        }
    }
 
    /**
     * Sets the minor grid format through the axis found by type and index.
     */
    public void                setMinorGridFormat(short axisType,int axisIndex, Format format) throws F1Exception
    {
        getLock();
        try
        {
            getAxis(axisType, axisIndex).getMinorGrid().setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Minor grid visibility of the selected axis.
     */
    public void                setMinorGridVisible(boolean visible) throws F1Exception
    {
        getLock();
        try
        {
            checkAxisSelection().getMinorGrid().setVisible(visible);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of minor grid visibility.
     */
    public void                setMinorGridVisible(short axisType,int axisIndex, boolean visible) throws F1Exception
    {
        getLock();
        try
        {
            getAxis(axisType, axisIndex).getMinorGrid().setVisible(visible);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Always throws, like the other tick length calls.
     */
    public void                 setMinorTickLength(int length) throws UnsupportedFeatureException
    {
        getLock();
        try
        {
            throw new UnsupportedFeatureException();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Always throws; no argument is read.
     */
    public void                 setMinorTickLength(short axisType,int axisIndex, int length) throws UnsupportedFeatureException
    {
        getLock();
        try
        {
            throw new UnsupportedFeatureException();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Minor tick style of the selected axis.
     */
    public void                 setMinorTickStyle(short style) throws F1Exception
    {
        getLock();
        try
        {
            checkAxisSelection().getMinorTick().setStyle(style);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * zindex is passed to getAxis as the axis index.
     */
    public void                setMinorTickStyle(short axisType,
                                                 int zindex,
                                                 short style) throws F1Exception
    {
        getLock();
        try
        {
            getAxis(axisType, zindex).getMinorTick().setStyle(style);
        }
        finally
        {
            releaseLock();
        }
    }

    //-----------------------------------------------------< o >----------


    public void                 setOnScreenPainting(boolean set)
    {
        // On-screen painting flag, stored on the chart.
        getLock();
        try
        {
            m_chart.setOnScreenPainting(set);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets the open-close bars flag on every stock plot group, while the getter reads only the
     * first.
     */
    public void                 setOpenCloseBarsVisible(boolean visible)
    {
        getLock();
        try
        {
            Array groups = getPlot().getStockPlotGroups();

            for (int i = 0; i < groups.getSize(); i++)
                ((PlotGroupImpl)groups.getObject(i)).setStockOpenCloseBarsVisible(visible);
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< p >----------

    public void                setPlotPercent(boolean isPercent)
    {
        // Percent flag of the plot.
        getLock();
        try
        {
            getPlot().setPercent(isPercent);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Pie weighting flag of the plot.
     */
    public void                setPiesWeighted(boolean isWeighted)
    {
        getLock();
        try
        {
            getPlot().setPieWeighting(isWeighted);
        }
        finally
        {
            releaseLock();
        }
    }


    /**
     * The type is validated by Helpers.checkEmptyValuesType before the lock is taken.
     */
    public void                setPlotEmptyValuesType(short valueType) throws F1Exception
    {
        if (!Helpers.checkEmptyValuesType(valueType)) 
            throwF1BadArgument();

        getLock();
        try
        {
            getPlot().setEmptyValuesType(valueType);        
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets the format of the plot area.
     */
    public void               setPlotFormat(Format format) throws F1Exception
    {
        getLock();
        try
        {
            getPlot().setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Stacked flag of the plot.
     */
    public void                setPlotStacked(boolean stacked)
    {
        getLock();
        try
        {
            getPlot().setStacked(stacked);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Stored on the model source rather than the chart; getModelSource takes the lock again.
     */
    public void     setPlotVisibleValuesOnly(boolean set)
    {
        getLock();
        try
        {
            getModelSource().setPlotVisibleValuesOnly(set);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The margin is stored as given. Unlike print scale and print size, it is not range-checked
     * here.
     */
    public void                 setPrintBottomMargin(double inches)
    {
        getLock();
        try
        {
            getPrintInfo().setBottomMargin(inches);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Horizontal centering flag in PrintInfo.
     */
    public void                 setPrintHCenter(boolean bool)
    {
        getLock();
        try
        {
            getPrintInfo().setHCenter(bool);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Landscape flag in PrintInfo.
     */
    public void                 setPrintLandscape(boolean bool)
    {
        getLock();
        try
        {
            getPrintInfo().setLandscape(bool);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Left margin, stored unchecked.
     */
    public void                 setPrintLeftMargin(double inches)
    {
        getLock();
        try
        {
            getPrintInfo().setLeftMargin(inches);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * No-color printing flag in PrintInfo.
     */
    public void                 setPrintNoColor(boolean bool)
    {
        getLock();
        try
        {
            getPrintInfo().setNoColor(bool);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The paper size is not range-checked here, though the method is declared to throw
     * F1Exception.
     */
    public void              setPrintPaperSize(short size) throws F1Exception
    {
        getLock();
        try
        {
            getPrintInfo().setPaperSize(size);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Right margin, stored unchecked.
     */
    public void                 setPrintRightMargin(double inches)
    {
        getLock();
        try
        {
            getPrintInfo().setRightMargin(inches);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The scale percentage is checked by Helpers.checkPrintScale before locking.
     */
    public void                 setPrintScale(int percent) throws F1Exception
    {
        if ((!Helpers.checkPrintScale(percent)))
            throwF1BadArgument();

        getLock();
        try
        {
            getPrintInfo().setScale(percent);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The print size is checked by Helpers.checkPrintSize before locking.
     */
    public void                 setPrintSize(short size) throws F1Exception
    {
        if ((!Helpers.checkPrintSize(size)))
            throwF1BadArgument();

        getLock();
        try
        {
            getPrintInfo().setPrintSize(size);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Top margin, stored unchecked.
     */
    public void                 setPrintTopMargin(double inches)
    {
        getLock();
        try
        {
            getPrintInfo().setTopMargin(inches);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Vertical centering flag in PrintInfo.
     */
    public void                 setPrintVCenter(boolean bool)
    {
        getLock();
        try
        {
            getPrintInfo().setVCenter(bool);
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< s >----------
    public void              setSelection(Selection selection) throws F1Exception
    {
        // Applies a Selection to the view's SelectionInfo through selection2Info; selection must
        // not be null. This may create the view.
        getLock();
        try
        {
            selection.selection2Info(getSelectionInfo());
        }
        finally
        {
            releaseLock();
        }
    }


    //-----------------------------------------------------< s >----------
    public void              setSelectionFormat(Format format) throws F1Exception
    {
        // Sets the format of whatever is selected, rejecting only an empty selection.
        getLock();
        try
        {
            checkSelectionInfo().setCurSelectedFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }


    /**
     * Bars-as-lines flag of the selected series.
     */
    public void                setSeriesDrawBarsAsLines(boolean bool) throws F1Exception
    {
        getLock();
        try
        {
            checkSeriesSelection().setBarAsLine(bool);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the bars-as-lines flag.
     */
    public void                setSeriesDrawBarsAsLines(int seriesIndex, boolean bool) throws F1Exception
    {
        getLock();
        try
        {
            getSeries(seriesIndex).setBarAsLine(bool);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The plot-wide explosion is checked with Helpers.checkExplosion, a separate check from the
     * per-point explosion's.
     */
    public void                setExplosion(int explosion) throws F1Exception
    {
        if (!Helpers.checkExplosion(explosion))
            throwF1BadArgument();

        getLock();
        try
        {
            getPlot().setExplosion(explosion);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets the format of the series at seriesIndex.
     */
    public void             setSeriesFormat(int seriesIndex, Format format) throws F1Exception
    {
        getLock();
        try
        {
            getSeries(seriesIndex).setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Writes the format to every plot group returned by getPlotGroups(false), while the getter
     * reads only the first group.
     */
    public void                setSeriesLinesFormat(Format format) throws F1Exception
    {
        getLock();
        try
        {
            Array plotGroups = getPlot().getPlotGroups(false);

            for (int i = 0; i < plotGroups.getSize(); i++)
            {
                ((PlotGroupImpl)plotGroups.getObject(i)).getSeriesLines().setFormat(format);
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets series line visibility on every plot group from getPlotGroups(false).
     */
    public void                setSeriesLinesVisible(boolean visible)
    {
        getLock();
        try
        {
            Array plotGroups = getPlot().getPlotGroups(false);

            for (int i = 0; i < plotGroups.getSize(); i++)
            {
                ((PlotGroupImpl)plotGroups.getObject(i)).getSeriesLines().setVisible(visible);
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Display order of the selected series; not range-checked here.
     */
    public void                setSeriesDisplayOrder(int displayOrder) throws F1Exception
    {
        getLock();
        try
        {
            checkSeriesSelection().setDisplayOrder(displayOrder);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the display order.
     */
    public void                setSeriesDisplayOrder(int seriesIndex, int displayOrder) throws F1Exception
    {
        getLock();
        try
        {
            getSeries(seriesIndex).setDisplayOrder(displayOrder);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Unlike the Helpers checks, the series type is validated by the series itself. This check
     * therefore runs after the selection lookup and inside the lock.
     */
    public void               setSeriesType(short type) throws F1Exception
    {
        getLock();
        try
        {
            Series series = checkSeriesSelection();

            if (!series.checkType(type))
                throwF1BadArgument();

            series.setType(type);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Same order of steps, with the series found by index.
     */
    public void                setSeriesType(int seriesIndex, short type) throws F1Exception
    {
        getLock();
        try
        {
            Series series = getSeries(seriesIndex);

            if (!series.checkType(type))
                throwF1BadArgument();

            series.setType(type);
        }
        finally
        {
            releaseLock();
        }
    }
    
    
    /**
     * Assigns the selected series to a Y axis by index; the index is not checked here.
     */
    public void                setSeriesYAxisIndex(int yAxisIndex) throws F1Exception
    {
        getLock();
        try
        {
            checkSeriesSelection().setYAxisIndex(yAxisIndex);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the Y axis assignment.
     */
    public void                setSeriesYAxisIndex(int seriesIndex, int yAxisIndex) throws F1Exception
    {
        getLock();
        try
        {
            getSeries(seriesIndex).setYAxisIndex(yAxisIndex);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Stored on the model source, not on the chart.
     */
    public void                setSizeWithWindow(boolean set)
    {
        getLock();
        try
        {
            getModelSource().setSizeWithWindow(set);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The angle is range-checked by Helpers.checkStartAngle before locking.
     */
    public void                 setStartAngle(int angle) throws F1Exception
    {
        if (!Helpers.checkStartAngle(angle))
            throwF1BadArgument();

        getLock();
        try
        {
            getPlot().setStartAngle(angle);
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< t >----------
    public void                 setAxisScaleTickFrequency(int tickFrequency) throws F1Exception
    {
        // Tick frequency of the selected axis's scale.
        getLock();
        try
        {
            checkScaleSelection().setTickFrequency(tickFrequency);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the tick frequency.
     */
    public void                setAxisScaleTickFrequency(short axisType, int axisIndex, int tickFrequency) throws F1Exception
    {
        getLock();
        try
        {
            getScale(axisType, axisIndex).setTickFrequency(tickFrequency);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets only the label frequency; the two-argument form also sets the automatic flag.
     */
    public void                 setAxisScaleTickLabelFrequency(int labelFrequency) throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setLabelFrequency(labelFrequency);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Passes the label frequency and its automatic flag to the scale in one call.
     */
    public void                 setAxisScaleTickLabelFrequency(int labelFrequency, boolean isAuto) throws F1Exception
    {
        getLock();
        try
        {
            checkScaleSelection().setLabelFrequency(labelFrequency, isAuto);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the label frequency setter.
     */
    public void                setAxisScaleTickLabelFrequency(short axisType, int axisIndex, int labelFrequency) throws F1Exception
    {
        getLock();
        try
        {
            getScale(axisType, axisIndex).setLabelFrequency(labelFrequency);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The scale type is written through the Axis, while getAxisScaleType reads it from the Axis's
     * Scale.
     */
    public void                setAxisScaleType(short scaleType) throws F1Exception
    {
        getLock();
        try
        {
            checkAxisSelection().setScaleType(scaleType);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form, also written through the Axis.
     */
    public void                setAxisScaleType(short axisType,int axisIndex, short scaleType) throws F1Exception
    {
        getLock();
        try
        {
            getAxis(axisType, axisIndex).setScaleType(scaleType);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The tick label position is set on the selected axis's major tick.
     */
    public void                 setTickLabelPosition(short position) throws F1Exception
    {
        getLock();
        try
        {
            checkAxisSelection().getMajorTick().setLabelPosition(position);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form, also set on the major tick.
     */
    public void                setTickLabelPosition(short axisType,int axisIndex, short position) throws F1Exception
    {
        getLock();
        try
        {
            getAxis(axisType, axisIndex).getMajorTick().setLabelPosition(position);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Display-equation flag of the selected trend line.
     */
    public void         setTrendLineDisplayEquation(boolean display) throws F1Exception
    {
        getLock();
        try
        {
            checkTrendLineSelection().setDisplayEquation(display);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the display-equation flag.
     */
    public void         setTrendLineDisplayEquation(int seriesIndex, int trendLineIndex, boolean display) throws F1Exception
    {
        getLock();
        try
        {
            getTrendLine(seriesIndex, trendLineIndex).setDisplayEquation(display);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Display-R-squared flag of the selected trend line.
     */
    public void         setTrendLineDisplayRSquared(boolean display) throws F1Exception
    {
        getLock();
        try
        {
            checkTrendLineSelection().setDisplayRSquared(display);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the display-R-squared flag.
     */
    public void         setTrendLineDisplayRSquared(int seriesIndex, int trendLineIndex, boolean display) throws F1Exception
    {
        getLock();
        try
        {
            getTrendLine(seriesIndex, trendLineIndex).setDisplayRSquared(display);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Backward forecast of the selected trend line.
     */
    public void           setTrendLineForecastBackward(double forecastBackward) throws F1Exception
    {
        getLock();
        try
        {
            checkTrendLineSelection().setForecastBackward(forecastBackward);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the backward forecast.
     */
    public void           setTrendLineForecastBackward(int seriesIndex, int trendLineIndex, double forecastBackward) throws F1Exception
    {
        getLock();
        try
        {
            getTrendLine(seriesIndex, trendLineIndex).setForecastBackward(forecastBackward);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Forward forecast of the selected trend line.
     */
    public void           setTrendLineForecastForward(double forecastForward) throws F1Exception
    {
        getLock();
        try
        {
            checkTrendLineSelection().setForecastForward(forecastForward);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the forward forecast.
     */
    public void           setTrendLineForecastForward(int seriesIndex, int trendLineIndex, double forecastForward) throws F1Exception
    {
        getLock();
        try
        {
            getTrendLine(seriesIndex, trendLineIndex).setForecastForward(forecastForward);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Trend line format has only an indexed setter.
     */
    public void               setTrendLineFormat(int seriesIndex, int trendLineIndex, Format format) throws F1Exception
    {
        getLock();
        try
        {
            getTrendLine(seriesIndex, trendLineIndex).setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Order of the selected trend line; not range-checked here.
     */
    public void                setTrendLineOrder(int order) throws F1Exception
    {
        getLock();
        try
        {
            checkTrendLineSelection().setOrder(order);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the order.
     */
    public void                setTrendLineOrder(int seriesIndex, int trendLineIndex, int order) throws F1Exception
    {
        getLock();
        try
        {
            getTrendLine(seriesIndex, trendLineIndex).setOrder(order);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Period of the selected trend line; not range-checked here.
     */
    public void                 setTrendLinePeriod(int period) throws F1Exception
    {
        getLock();
        try
        {
            checkTrendLineSelection().setPeriod(period);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the period.
     */
    public void                 setTrendLinePeriod(int seriesIndex, int trendLineIndex, int period) throws F1Exception
    {
        getLock();
        try
        {
            getTrendLine(seriesIndex, trendLineIndex).setPeriod(period);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * The intercept, its automatic flag and a third argument fixed at true go to
     * TrendLine.setIntercept in one call.
     */
    public void                 setTrendLineIntercept(
                                            double intercept,
                                            boolean setAuto) throws F1Exception
    {
        getLock();
        try
        {
            checkTrendLineSelection().setIntercept(intercept, setAuto, true);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form, passing the same fixed true argument.
     */
    public void                 setTrendLineIntercept(int seriesIndex,
                                                      int trendLineIndex,
                                                      double intercept,
                                                      boolean setAuto) throws F1Exception
    {
        getLock();
        try
        {
            getTrendLine(seriesIndex, trendLineIndex).setIntercept(intercept, setAuto, true);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Writes the trend line's name, which getTrendLineText reads back, with true as the third
     * argument.
     */
    public void                setTrendLineText(String text, boolean setAuto) throws F1Exception
    {
        getLock();
        try
        {
            checkTrendLineSelection().setName(text, setAuto, true);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the name setter.
     */
    public void                setTrendLineText(int seriesIndex, int trendLineIndex, String text, boolean setAuto) throws F1Exception
    {
        getLock();
        try
        {
            getTrendLine(seriesIndex, trendLineIndex).setName(text, setAuto, true);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Type of the selected trend line.
     */
    public void                setTrendLineType(short type) throws F1Exception
    {
        getLock();
        try
        {
            checkTrendLineSelection().setType(type);
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Indexed form of the trend line type.
     */
    public void                 setTrendLineType(int seriesIndex, int trendLineIndex, short type) throws F1Exception
    {
        getLock();
        try
        {
            getTrendLine(seriesIndex, trendLineIndex).setType(type);
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< u >----------
    public void                 setUpBarsFormat(Format format) throws F1Exception
    {
        // Writes the up bars format to every stock plot group.
        getLock();
        try
        {
            Array groups = getPlot().getStockPlotGroups();

            for (int i = 0; i < groups.getSize(); i++)
                ((PlotGroupImpl)groups.getObject(i)).getStockUpBars().setFormat(format);
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< y >----------
    public void                 setYAxisCount(int count) throws F1Exception
    {
        // The count is range-checked before locking, then applied through setAxesCountExtended
        // with true as its second argument.
        if (!Helpers.checkYAxisCount(count))
            throwF1BadArgument();

        getLock();
        try
        {
            getPlot().setAxesCountExtended(count, true);
        }
        finally
        {
            releaseLock();
        }
    }
    



    //-----------------------------------------------------< v >----------
    public boolean              isVarySeriesColors()
    {
        // Vary-colors flag stored on the plot.
        getLock();
        try
        {
            return getPlot().isVaryColors();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Sets the plot's vary-colors flag.
     */
    public void                 setVarySeriesColors(boolean vary)
    {
        getLock();
        try
        {
            getPlot().setVaryColors(vary);
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< u >----------
    public void                 unexplode()
    {
        // Clears explosion across the plot; isAnyExploded reports the resulting state.
        getLock();
        try
        {
            getPlot().unexplode();
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< u >----------
    public boolean           usesAxes()
    {
        // Asks the chart whether its current type uses axes.
        getLock();
        try
        {
            return m_chart.usesAxes();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Asks the chart whether cross-between applies to its current type.
     */
    public boolean           usesCrossBetween()
    {
        getLock();
        try
        {
            return m_chart.usesCrossBetween();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Asks the chart whether data label lines apply.
     */
    public boolean           usesDataLabelLines()
    {
        getLock();
        try
        {
            return m_chart.usesDataLabelLines();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Asks the chart whether a scale type applies.
     */
    public boolean           usesScaleType()
    {
        getLock();
        try
        {
            return m_chart.usesScaleType();
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Asks the chart whether size values apply.
     */
    public boolean           usesSizeValues()
    {
        getLock();
        try
        {
            return m_chart.usesSizeValues();
        }
        finally
        {
            releaseLock();
        }
    }




    //-----------------------------------------------------< w >----------
    public void                 write(OutputStream outputStream, short fileFormat) throws F1Exception
    {
        // fileFormat is only validated by Helpers.checkFileType. The chart is then written with an
        // XMLWriter in every case, and fileFormat is not passed on.
        if (!Helpers.checkFileType(fileFormat))
            throwF1BadArgument();

        getLock();
        try
        {
            // A new writer is built over m_chart for each call.
            XMLWriter writer = new XMLWriter(m_chart);

            writer.write(outputStream);
        }
        finally
        {
            releaseLock();
        }
    }
    
    
    




    // =============================================================
    //   internal helper methods
    // =============================================================

    private SelectionInfo    checkSelectionInfo() throws F1Exception
    {
        // Accepts any selection except type code 0 and returns the SelectionInfo itself, for calls
        // that act on whatever is selected.
        SelectionInfo si = getSelectionInfo();

        if (si.getCurSelectedType() == 0)
            throwF1InvalidSelection();

        return si;
     }

    /**
     * Requires selected type code 5 and returns the selected item as an Axis. The other check
     * methods follow the same pattern with their own codes.
     */
    private Axis checkAxisSelection() throws F1Exception
    {
        SelectionInfo si = getSelectionInfo();

        if (si.getCurSelectedType() != 5)
            throwF1InvalidSelection();

        return (Axis)si.getCurSelectedItem();
    }

    /**
     * Accepts either of two codes, 10 or 12, and returns the selected item as a DataLabel.
     */
    private DataLabel checkDataLabelSelection() throws F1Exception
    {
        SelectionInfo si = getSelectionInfo();
        short selectedType = si.getCurSelectedType();

        if (selectedType != 12
            && selectedType != 10)
            throwF1InvalidSelection();

        return (DataLabel)si.getCurSelectedItem();
    }


    /**
     * Plot group of the selected data point, used as getChartGroup's fallback.
     */
    private PlotGroup checkDataPointPlotGroupSelection() throws F1Exception
    {
        DataPoint dp = checkDataPointSelection();

        return dp.getPlotGroup();
    }


    /**
     * Requires selected type code 11 and returns the item as a DataPoint.
     */
    private DataPoint checkDataPointSelection() throws F1Exception
    {
        SelectionInfo si = getSelectionInfo();

        if (si.getCurSelectedType() != 11)
            throwF1InvalidSelection();

        return (DataPoint)si.getCurSelectedItem();
    }


    /**
     * Requires selected type code 23 and returns the item as an ErrorBar.
     */
    private ErrorBar checkErrorBarsSelection() throws F1Exception
    {
        SelectionInfo si = getSelectionInfo();

        if (si.getCurSelectedType() != 23)
            throwF1InvalidSelection();

        return (ErrorBar)si.getCurSelectedItem();
    }


    /**
     * Finds error bars of a given type in two steps. If an error bar is selected, its series is
     * asked for the bars of errorBarType, which may differ from the selected bar's own type.
     * Otherwise, any F1Exception from that path, including one from getErrorBarsFromType, falls
     * back to the selected series. When no series is selected either, the series check's exception
     * propagates.
     */
    private ErrorBar checkErrorBarsSelection(short errorBarType) throws F1Exception
    {
        try

        {
            ErrorBar ei = checkErrorBarsSelection();

            return ei.getSeries().getErrorBarsFromType(errorBarType);
        }
        catch (F1Exception x)
        {
            return checkSeriesSelection().getErrorBarsFromType(errorBarType);
        }
    }


    /**
     * Requires selected type code 22 and returns the item as a LegendItem.
     */
    private LegendItem checkLegendItemSelection() throws F1Exception
    {
        SelectionInfo si = getSelectionInfo();

        if (si.getCurSelectedType() != 22)
            throwF1InvalidSelection();

        return (LegendItem)si.getCurSelectedItem();
    }


    /**
     * A scale is always reached through a selected axis; no selection code refers to a scale
     * directly.
     */
    private Scale checkScaleSelection() throws F1Exception
    {
        return checkAxisSelection().getScale();
    }

    /**
     * Requires selected type code 9 and returns the item as a Series.
     */
    private Series checkSeriesSelection() throws F1Exception
    {
        SelectionInfo si = getSelectionInfo();

        if (si.getCurSelectedType() != 9)
            throwF1InvalidSelection();

        return (Series)si.getCurSelectedItem();
    }

    /**
     * Plot group of the selected series; getChartGroup tries this first.
     */
    private PlotGroup checkSeriesPlotGroupSelection() throws F1Exception
    {
        Series series = checkSeriesSelection();

        return series.getPlotGroup();
    }


    /**
     * Requires selected type code 19 and returns the item as a TrendLine.
     */
    private TrendLine checkTrendLineSelection() throws F1Exception
    {
        SelectionInfo si = getSelectionInfo();

        if (si.getCurSelectedType() != 19)
            throwF1InvalidSelection();

        return (TrendLine)si.getCurSelectedItem();
    }


    /**
     * Every indexed axis lookup, including those for scales and titles, goes through this one call
     * to m_chart.getAxisAPI.
     */
    private Axis getAxis(short axisType, int axisIndex) throws F1Exception
    {
        return m_chart.getAxisAPI(axisType, axisIndex);
    }

    /**
     * Title of the axis found by type and index.
     */
    private Title getAxisTitle(short axisType, int axisIndex) throws F1Exception
    {
        return getAxis(axisType, axisIndex).getTitle();
    }

    /**
     * The series-level data label, as opposed to a single point's label.
     */
    private DataLabel getDataLabel(int seriesIndex) throws F1Exception
    {
        return getSeries(seriesIndex).getDataLabel();
    }

    /**
     * A point's data label is reached through its DataPoint, so the point lookup runs first.
     */
    private DataLabel getDataLabel(int seriesIndex, int pointIndex) throws F1Exception
    {
        return getDataPoint(seriesIndex, pointIndex).getDataLabel();
    }

    /**
     * Indexed data point lookup shared by the point, label and invert-negative calls.
     */
    private DataPoint getDataPoint(int seriesIndex, int pointIndex) throws F1Exception
    {
        return m_chart.getDataPointAPI(seriesIndex, pointIndex);
    }

    /**
     * Unlocked accessor; getDataSource supplies the locking.
     */
    private DataSource       getDataSourceObj()
    {
        return m_chart.getDataSource();
    }

    /**
     * Legend lookup used by every legend call; it takes no lock of its own and is called from
     * within locked blocks.
     */
    private Legend getLegend()
    {
        return m_chart.getLegendAPI();
    }

    /**
     * Legend entry lookup by index through m_chart.
     */
    private LegendItem getLegendItem(int legendItemIndex) throws F1Exception
    {
        return m_chart.getLegendItemAPI(legendItemIndex);
    }

    /**
     * Plot-wide settings all go through this lookup; it takes no lock itself.
     */
    private Plot getPlot()
    {
        return m_chart.getPlotAPI();
    }

    /**
     * Shared source for every print getter and setter.
     */
    private PrintInfo getPrintInfo()
    {
        return m_chart.getPrintInfo();
    }


    /**
     * Scale of the axis found by type and index.
     */
    private Scale getScale(short axisType, int axisIndex) throws F1Exception
    {
        return getAxis(axisType, axisIndex).getScale();
    }


    /**
     * Selection state lives in the view, so this may create the view through getChartView on first
     * use.
     */
    private SelectionInfo getSelectionInfo()
    {
        return getChartView().getSelectionInfo();
    }


    /**
     * Series lookup by index through m_chart.getSeriesAPI.
     */
    private Series getSeries(int seriesIndex) throws F1Exception
    {
        return m_chart.getSeriesAPI(seriesIndex);
    }

    /**
     * Series lookup by range string, used only by getDataPointNames.
     */
    private Series getSeries(String excelRange) throws F1Exception
    {
        return m_chart.getSeriesAPI(excelRange);
    }

    /**
     * 3D settings object of the plot, reached through getPlot.
     */
    private Threed getThreed()
    {
        return getPlot().getThreed();
    }

    /**
     * Title lookup used by the chart title format calls.
     */
    private Title getTitle()
    {
        return m_chart.getTitleAPI();
    }


    /**
     * Trend line lookup by series and trend line index through m_chart.getTrendLineAPI.
     */
    private TrendLine getTrendLine(int seriesIndex, int trendLineIndex) throws F1Exception
    {
        return m_chart.getTrendLineAPI(seriesIndex, trendLineIndex);
    }




    /**
     * Static wrapper over ObjConst.throwF1BadArgument, declared with the narrower
     * InvalidArgumentException that setChartType's signature depends on.
     */
    private static void throwF1BadArgument() throws InvalidArgumentException
    {
        ObjConst.throwF1BadArgument();
    }

    /**
     * Wraps ObjConst.throwF1InvalidSelection. Each check method calls it when the type code does
     * not match, so the cast after it is reached only if this call returns normally.
     */
    private static void throwF1InvalidSelection()  throws F1Exception
    {
        ObjConst.throwF1InvalidSelection();
    }




    /**
     * Lets the chart validate its data; getDataPointCount() calls it inside the lock before
     * counting.
     */
    private void validateData()
    {
        m_chart.validateData();
    }
}
