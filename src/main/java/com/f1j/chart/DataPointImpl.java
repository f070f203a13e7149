/*
 * Holds one data point of a chart series: optional per-point overrides of the backdrop, marker and
 * explosion, its own data label and legend item, and one to three numeric value slots (y, x, size)
 * loaded from the chart's data source. Getters fall back to the owning series' backdrop and marker
 * while no override exists, and the create methods start an override from the series setting.
 * updateValueCount sizes the value slots from the chart's scale settings and must run before
 * updateData or any value reader touches a slot. Value readers return zero for points the x-axis
 * scale cannot plot, and changes are reported to the chart through fireDataPointChanged with the
 * series and point indexes.
 */
package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;
import com.f1j.util.SortedArray;
import com.f1j.util.Value;
import com.f1j.util.ValueFormat;

public class DataPointImpl extends SharedObj implements DataPoint
{
    /**
     * Slot indexes for getDataPointValue and the value readers; with a value count of 1 only
     * eYValue has storage, and eSizeValue has storage only with a count of 3.
     */
    static final short eYValue = 0;
    static final short eXValue = 1;
    static final short eSizeValue = 2;

    // Per-point overrides; null means the series settings apply.
    private BackDropImpl m_backDrop;
    private Marker m_marker;
    /**
     * Created together with the point, unlike the backdrop and marker overrides, so callers use it
     * without a null check.
     */
    public DataLabelImpl m_dataLabel;
    public LegendItemImpl m_legendItem;

    SeriesImpl m_series;
    /**
     * -1 is the value hasExplosion reads as no override; setExplosion and setExplosionFromLayout
     * store -1 whenever the requested value equals the plot-wide explosion.
     */
    private int m_iExplosion;
    private int m_iIndex;
    /**
     * Number of value slots in use: 1 is y only, 2 is y and x, 3 is y, x and size; slots past the
     * count are null. Starts at 0 until updateValueCount runs.
     */
    private int m_iValueCount;
    /**
     * Has an effect only when the plot group uses secondary data point values, as doSecondaryValue
     * checks.
     */
    boolean m_bSecondaryValue;
    private DataPointValue m_yValue;
    private DataPointValue m_xValue;
    private DataPointValue m_SizeValue;
    /**
     * Set by updateData: true when every loaded slot held a non-empty value, or when the caller
     * forced it.
     */
    boolean m_bPlottableValues;
    /**
     * Created lazily by checkCreatePlotValue; the percent sort in compare and the percent text
     * read its extra value.
     */
    private PlotValue m_plotValue;

    /**
     * Value slots are not allocated here; they appear once updateValueCount runs, for example
     * through init.
     */
    DataPointImpl(SeriesImpl i_Series, int i_idx)
    {
        m_series = i_Series;
        m_iIndex = i_idx;

        m_dataLabel = new DataLabelImpl(this);
        m_legendItem = new LegendItemDataPointImpl(this);
    }

    public void clearBackDrop()
    {
        m_backDrop = null;
    }

    public void clearExplosion()
    {
        m_iExplosion = Helpers.kDefaultDPExplosion;
    }

    public void clearMarker()
    {
        m_marker = null;
    }

    public BackDropImpl createBackDrop()
    {
        // Only the first call allocates; the new override is initialised from the series backdrop,
        // and later calls return the same object.
        if (m_backDrop == null)
        {
            m_backDrop = new BackDropImpl(getChart());
            m_backDrop.init(m_series.m_backDrop);
        }
        
        return (m_backDrop);
    }

    public Marker createMarker()
    {
        if (m_marker == null)
        {
            m_marker = new Marker();
            m_marker.init(m_series.m_marker);            
        }
        
        return (m_marker);
    }

    public boolean hasBackDrop()
    {
        return (m_backDrop != null);
    }

    public boolean hasExplosion()
    {
        return (m_iExplosion != -1);
    }

    public boolean hasMarker()
    {
        return (m_marker != null);
    }

    public boolean hasUniqueBackDrop()
    {
        // An override that has been made equal to the series backdrop does not count as unique.
        return (hasBackDrop() && !m_backDrop.equals(m_series.m_backDrop));
    }

    public boolean hasUniqueDataLabelType()
    {
        // Unique only when this point's label has its own style whose type differs from the series
        // label's type; other style fields are not compared.
        return (m_dataLabel.hasStyle() && m_dataLabel.getStyleImpl().m_sType != m_series.m_dataLabel.getStyleImpl().m_sType);
    }

    public boolean hasUniqueExplosion()
    {
        // Compared against the plot-wide explosion, not the series.
        return (hasExplosion() && m_iExplosion != getPlot().getExplosion());
    }

    public boolean hasUniqueMarker()
    {
        return (hasMarker() && !m_marker.equals(m_series.m_marker));
    }

    void addFont(SortedArray i_fonts)
    {
        m_dataLabel.addFont(i_fonts);
        m_legendItem.addFont(i_fonts);
    }

    void autoScaleFont()
    {
        m_dataLabel.autoScaleFont();
        m_legendItem.autoScaleFont();
    }

    public int compare(Const i_other, com.f1j.util.CollateInfo i_collateInfo0)
    {
        // Used when sorting points; the other object must be a DataPointImpl and the collate info
        // this package's CollateInfo, or the casts throw ClassCastException.
        DataPointImpl dataPoint = (DataPointImpl)i_other;
        CollateInfo collateInfo = (CollateInfo)i_collateInfo0;
                
        // Sort by percent value (descending) or by "x" value (ascending).
        if (collateInfo != null && collateInfo.isSortDataPointByPercentValue())
        {
            // Reads m_plotValue directly, so both points need a plot value created first. Larger
            // percentages sort first: 40 against 25 returns -1.
            double l_dThis = m_plotValue.getExtraValue();
            double l_dOther = dataPoint.m_plotValue.getExtraValue();
            if (l_dThis > l_dOther)
                return -1;
            else if (l_dThis < l_dOther)
                return 1;
        }
        else
        {
            // getXValue is the category index for points with only a y slot, and 0 for points off
            // the x scale.
            double l_dThis = getXValue();
            double l_dOther = dataPoint.getXValue();
            if (l_dThis < l_dOther)
                return -1;
            else if (l_dThis > l_dOther)
                return 1;
        }

        // If the values are equal, compare by index.
        int l_iThis = m_iIndex;
        // Ties fall back to point index, so compare returns 0 only for equal indexes; x 3.0 at
        // indexes 2 and 5 returns -1.
        int l_iOther = dataPoint.m_iIndex;
        if (l_iThis < l_iOther)
            return -1;
        else if (l_iThis > l_iOther)
            return 1;
        return 0;
    }

    /**
     * Sets only what SharedObj copies; sharedCopy copies this class's fields.
     */
    protected DataPointImpl(DataPointImpl i_src, CopyInfo i_copyInfo)
    {
        super(i_src, i_copyInfo);
    }

    protected Mutable sharedNewInstance(CopyInfo i_copyInfo)
    {
        return (new DataPointImpl(this, i_copyInfo));
    }

    protected void sharedCopy(Const i_src, CopyInfo i_copyInfo)
    {
        DataPointImpl src = (DataPointImpl)i_src;
        // Overrides, label, legend item and value slots are cloned through CopyInfo, while counts
        // and flags are copied as plain values. m_plotValue and m_bPlottableValues are not copied,
        // so the copy has no plot value until checkCreatePlotValue and is not plottable until
        // updateData.
        m_backDrop = Helpers.clone(src.m_backDrop, i_copyInfo);
        m_marker = Helpers.clone(src.m_marker, i_copyInfo);
        m_dataLabel = Helpers.clone(src.m_dataLabel, i_copyInfo);
        m_legendItem = (LegendItemDataPointImpl)Helpers.clone(src.m_legendItem, i_copyInfo);
        m_yValue = Helpers.clone(src.m_yValue, i_copyInfo);
        m_xValue = Helpers.clone(src.m_xValue, i_copyInfo);
        m_SizeValue = Helpers.clone(src.m_SizeValue, i_copyInfo);
        m_iValueCount = src.m_iValueCount;
        m_iIndex = src.m_iIndex;
        m_iExplosion = src.m_iExplosion;
        m_bSecondaryValue = src.m_bSecondaryValue;
        super.sharedCopy(i_src, i_copyInfo);
        // The series reference is mapped through CopyInfo with getDstCopy rather than cloned,
        // after the base class has copied its part.
        m_series = (SeriesImpl)Helpers.getDstCopy(src.m_series, i_copyInfo);
    }

    public boolean do3Dimensional()
    {
        return (getPlotGroupImpl().do3Dimensional());
    }

    public boolean doInvertNegative()
    {
        // getYValue is 0 for a point off the x scale, so such a point never inverts.
        return (isInvertNegative() && isColumnOrBar() && getYValue() < 0);        
    }

    public boolean doSecondaryValue()
    {
        return (m_bSecondaryValue && getPlotGroupImpl().usesSecondaryDataPointValues());
    }

    final ChartImpl getChart()
    {
        return (m_series.getChart());
    }

    public int getAutoIndex()
    {
        // With varied colours each point takes its own index; otherwise every point of a series
        // shares the series index, so point 3 of series 1 yields 3 or 1.
        return (getPlotGroupImpl().doVaryColors() ? getIndex() : getSeriesIndex());
    }

    public int getAutoLineWidth()
    {
        return (15);
    }

    public int getAutoMarkerIndex()
    {
        return (getAutoIndex());
    }

    public int getAutoPaletteIndex()
    {
        // The palette slot also depends on whether the series is drawn with line display.
        return (Helpers.getSeriesAutoPaletteIndex(getAutoIndex(), m_series.usesLineDisplay()));
    }

    public BackDrop getBackDrop()
    {
        return (getBackDropImpl());
    }

    public BackDropImpl getBackDropImpl()
    {
        // Returns the series backdrop while no override exists, so edits made through this result
        // may change the series.
        return (m_backDrop == null ? m_series.m_backDrop : m_backDrop);
    }

    public int getCategoryIndex()
    {
        // Note the switch from data point index to "x" scale category index.
        return (getXAxisScale().dataPointIndex2ScaleIndex(m_iIndex));
    }

    final DataSource getDataSource()
    {
        return (getChart().getDataSource());
    }

    public DataLabel getDataLabel()
    {
        return (m_dataLabel);
    }

    public int getExplosion()
    {
        return (m_iExplosion);
    }

    public int getExplosionForLayout()
    {
        return (com.f1j.math.Math.bound(-1, m_iExplosion, 32767));
    }

    public Format getFormat() throws F1Exception
    {
        // Each call builds a new FormatImpl from the effective backdrop and marker, whether
        // override or series, plus the label style; changes to it reach the point only through
        // setFormat.
        FormatImpl f = new FormatImpl(getChart());
        getBackDropImpl().getFormatBackDrop(f, m_series.getDefaultFillColorPaletteIndex(),
            9, m_series.getDefaultPenColorPaletteIndex(),
            getAutoLineWidth());
        getMarker().getFormatValues(f, getSeriesIndex());
        m_dataLabel.getFormatStyle(f);
        return (f);
    }

    public final boolean isColumnOrBar()
    {
        return (getPlotGroupImpl().isColumnOrBar());
    }

    public int getIndex()
    {
        return (m_iIndex);
    }

    final LegendImpl getLegend()
    {
        return (getChart().m_legend);
    }

    public FormatBuffer getLegendBuffer(FormatBuffer i_buffer)
    {
        return (xValueToBuffer(i_buffer));
    }

    /**
     * Falls back to the series marker while no override exists.
     */
    public Marker getMarker()
    {
        return (m_marker == null ? m_series.m_marker : m_marker);
    }

    public String getName()
    {
        // Formats into the chart's shared global buffer, then copies the text out as a String
        // before the buffer is reused.
        return (xValueToBuffer(getChart().getGlobalBuffer()).toString());
    }

    public PlotGroup getPlotGroup()
    {
        return (getPlotGroupImpl());
    }

    public PlotValue getPlotValue()
    {
        return (m_plotValue);
    }

    public short getSeriesType()
    {
        return (m_series.getType());
    }
    
    public int getSeriesIndex()
    {
        return m_series.getIndex();
    }

    final PlotImpl getPlot()
    {
        return (getChart().m_plot);
    }

    final PlotGroupImpl getPlotGroupImpl()
    {
        return (m_series.getPlotGroupImpl());
    }

    public boolean isInterpolatedPlotValue()
    {
        // Interpolated only when y is empty and the plot group does true interpolation.
        return (isYValueEmpty() && getPlotGroupImpl().doTrueInterpolation());
    }

    public boolean isInvertNegative()
    {
        return (getBackDropImpl().m_fill.isInvertNegative());
    }

    public boolean isPlottable() // all plotted values
    {
        // Requires both that every loaded value was valid (or forced by updateData) and that the x
        // scale accepts this index.
        return (m_bPlottableValues && isPlottableOnScale());
    }

    public boolean isSecondaryValue()
    {
        return (m_bSecondaryValue);
    }

    public void setExplosion(int i_explosion)
    {
        // A value equal to the plot explosion is stored as -1; invalidate fires only when the
        // stored value changes, so with plot explosion 10, setting 10 on a point already at -1
        // fires nothing.
        if (i_explosion == getPlot().getExplosion())
            i_explosion = -1;

        if (m_iExplosion != i_explosion)
        {
            m_iExplosion = i_explosion;
            invalidate();
        }
    }

    public void setExplosionDirect(int i_explosion)
    {
        // Stores the value as given, with no folding to -1 and no change event.
        m_iExplosion = i_explosion;
    }

    public void setExplosionFromLayout(int i_explosion)
    {
        // Same folding as setExplosion, but without a change event.
        if (i_explosion == getPlot().getExplosion())
            i_explosion = -1;
        m_iExplosion = i_explosion;
    }

    public void setFormat(Format i_format) throws F1Exception
    {
        FormatImpl format = (FormatImpl)i_format;
        // The format must be a FormatImpl; values2Indexes converts it before the setters below
        // read it.
        format.values2Indexes();

        if (i_format.fill().isDefined() || i_format.line().isDefined())
        {
            BackDropImpl backDrop = createBackDrop();
            backDrop.setFormatBackDrop(format);
            // An override that ends up identical to the series backdrop is dropped, so the point
            // keeps following the series; the marker is treated the same way below.
            if (m_backDrop.equals(m_series.m_backDrop))
                clearBackDrop();
        }

        if (i_format.marker().isDefined())
        {
            Marker marker = createMarker();
            marker.setFormatValues(format);
            if (m_marker.equals(m_series.m_marker))
                clearMarker();
        }
                        
        m_dataLabel.setFormatStyle(format);
        // The legend may show per-point entries when there is a single series, so it is refreshed
        // after every format change.
        m_series.updateLegendForSingleSeries();

        // With a single series the wider invalidateAll bits are sent; otherwise only this point's
        // invalidate bits.
        if (getPlot().getSeriesCount() == 1)
            invalidateAll();
        else
            invalidate();
    }

    public void setInvertNegative(boolean i_bInvert)
    {
        // Creates a backdrop override only when the flag actually changes, and sends repaint's
        // change bits rather than invalidate's.
        if (isInvertNegative() != i_bInvert)
        {
            BackDropImpl backDrop = createBackDrop();
            backDrop.m_fill.setInvertNegative(i_bInvert);
            repaint();
        }
    }

    public FormatBuffer valueToBuffer(FormatBuffer i_buffer)
    {
        ChartImpl chart = getChart();
        // Series types 8 and 9 list x then y, and type 9 adds the size, such as "2, 5, 10"; other
        // types give y, followed by the percentage in parentheses when the chart has no axes.
        switch (getSeriesType())
        {
            case 8:
            case 9:
                i_buffer.append(getValueBuffer(eXValue, chart.getGlobalBuffer()));
                i_buffer.append(", ");
                i_buffer.append(getValueBuffer(eYValue, chart.getGlobalBuffer()));
                if (getSeriesType() == 9)
                {
                    i_buffer.append(", ");
                    i_buffer.append(getValueBuffer(eSizeValue, chart.getGlobalBuffer()));
                }
                break;

            default:
                i_buffer.append(getValueBuffer(eYValue, chart.getGlobalBuffer()));
                if (!chart.usesAxes())
                {
                    i_buffer.append(" (");
                    i_buffer.append(getYValuePercentBuffer());
                    i_buffer.append(")");
                }
                break;
        }
        return (i_buffer);
    }

    public FormatBuffer xValueToBuffer(FormatBuffer i_buffer)
    {
        // On a value x axis the formatted x value is returned, or a cleared buffer when x is
        // empty; on other axes the scale formats the category text for this point's index.
        XAxisImpl axis = getXAxisImpl();
        if (axis.isValueScale()) {
            if(isXValueEmpty()) {
                i_buffer.clear();
            } else {
                i_buffer= getValueBuffer(eXValue, i_buffer);
            }
            return i_buffer;
        }
        else
            return axis.m_scale.baseValueToBuffer(0, m_iIndex, i_buffer);
    }

    ValueFormat getLinkedValueFormat(short i_type)
    {
        // Bit 8 (percent) wins over all others; the x format is used only when the type is exactly
        // 2, so a combined type such as 6 falls through to the y format.
        ValueFormat valueFormat = null;
        if ((i_type & 8) != 0)
            valueFormat = getChart().getGlobalPercentValueFormat();
        else if (i_type == 2)
        {
            XAxisImpl xAxis = getXAxisImpl();
            if (xAxis.isValueScale())
                valueFormat = getXValueFormat();
            else
                valueFormat = xAxis.m_scale.getLinkedBaseValueFormat(getIndex());
        }
        else
            valueFormat = getYValueFormat();
        return (valueFormat);
    }

    Value getSampleValue(short i_type)
    {
        // Bit 0x10 picks the size value, then bit 2 picks x only on a value x axis, so type 6 on a
        // category axis returns y. The result is null when the chosen slot has no storage.
        if ((i_type & 0x10) != 0)
            return (getValue(eSizeValue));
        if ((i_type & 2) != 0 && getXAxisImpl().isValueScale())
            return (getValue(eXValue));
        return (getValue(eYValue));
    }

    ValueFormat getXValueFormat()
    {
        return (getValueFormat(eXValue));
    }

    ValueFormat getYValueFormat()
    {
        return (getValueFormat(eYValue));
    }

    ValueFormat getSizeValueFormat()
    {
        return (getValueFormat(eSizeValue));
    }

    ValueFormat getValueFormat(int i_iValue)
    {
        // Null when the slot has no storage or no value has been loaded into it.
        Value value = getValue(i_iValue);
        return (value != null ? value.getValueFormat() : null);
    }

    void init()
    {
        // Drops every per-point override, resets the label and legend item, then resizes the value
        // slots for the chart's current scale settings.
        clearBackDrop();
        clearExplosion();
        clearMarker();
        m_dataLabel.clearAll();
        m_legendItem.init();
        m_bSecondaryValue = false;

        updateValueCount();
    }

    void font2Default()
    {
        m_dataLabel.font2Default();
        m_legendItem.font2Default();
    }

    void fillColor2DataLabelFont()
    {
        Fill fill = getBackDropImpl().m_fill;
        // An automatic fill uses the point's auto palette index, otherwise the fill's foreground
        // colour; the label gets its own label object to hold the colour.
        int paletteIdx = fill.isAuto() ? getAutoPaletteIndex() : fill.getForeColor();
        m_dataLabel.createLabelImpl().setFontColorIndex(paletteIdx);
    }

    void fillColor2LegendItemFont()
    {
        // Reads this point's own backdrop override rather than the series fallback, so an override
        // must exist before this is called.
        Fill fill = m_backDrop.m_fill;
        int paletteIdx = fill.isAuto() ? getAutoPaletteIndex() : fill.getForeColor();
        m_legendItem.createLabelImpl().setFontColorIndex(paletteIdx);
    }

    private FormatBuffer getValueBuffer(int i_Idx, FormatBuffer i_buffer)
    {
        ChartImpl chart = getChart();
        // The number comes from getDoubleCheckScale, so a point off the x scale formats as 0,
        // while the format is the slot's own value format, or null if it has none.
        Value value = chart.getGlobalValue(getDoubleCheckScale(i_Idx));
        ValueFormat valueFormat = getValueFormat(i_Idx);

        return (chart.valueToBuffer(value, valueFormat, i_buffer));
    }

    /**
     * The text of the point's data label: the parts the type flags ask for (1 series name,
     * 2 category, 4 value, 8 percent, 16 bubble size), in that order, joined by the separator.
     */
    FormatBuffer dataLabelToBuffer(short i_sType, String i_separator, FormatBuffer i_buffer)
    {
        ChartImpl chart = getChart();
        String separator = (i_separator == null) ? ", " : i_separator;
        boolean bFirst = true;
        // Flags are visited in the order 1, 2, 4, 8, 16, and the separator goes only between parts
        // actually written: type 5 gives the series name and the y value, such as "Sales, 42".
        for (int flag = 1; flag <= 16; flag <<= 1)
        {
            if ((i_sType & flag) == 0)
                continue;
            FormatBuffer part;
            switch (flag)
            {
                case 1:
                    part = m_series.valueToBuffer(chart.getGlobalBuffer());
                    break;
                case 2:
                    part = xValueToBuffer(chart.getGlobalBuffer());
                    break;
                case 4:
                    part = getValueBuffer(eYValue, chart.getGlobalBuffer());
                    break;
                case 8:
                    part = getYValuePercentBuffer();
                    break;
                default:
                    // Without size values in the chart the size part is skipped entirely, with no
                    // separator.
                    if (!chart.usesSizeValues())
                        continue;
                    part = getValueBuffer(eSizeValue, chart.getGlobalBuffer());
                    break;
            }
            if (!bFirst)
                i_buffer.append(separator);
            i_buffer.append(part);
            bFirst = false;
        }
        return (i_buffer);
    }

    private FormatBuffer getYValuePercentBuffer()
    {
        ChartImpl chart = getChart();
        // The percentage comes from the validated plot value, so the series plot values are
        // brought up to date first.
        Value value = chart.getGlobalValue(getYValuePercent(true));
        return (chart.valueToBuffer(value, chart.getGlobalPercentValueFormat(), chart.getGlobalBuffer()));
    }

    void invalidate()
    {
        invalidate(192);
    }
    void invalidateAll()
    {
        invalidate(1536);
    }
    /**
     * Passes the change bits with the series and point indexes to the chart; invalidate(),
     * invalidateAll and repaint differ only in the bits they send.
     */
    void invalidate(int i_changed)
    {
        getChart().fireDataPointChanged(i_changed, m_series.getIndex(), m_iIndex);
    }
    private final boolean isPlottableOnScale()
    {
        return (getXAxisScale().isDataPointPlottable(m_iIndex));
    }
    private final XAxisImpl getXAxisImpl()
    {
        return (getPlotGroupImpl().getAxes().getXAxisImpl());
    }
    private final ScaleImpl getXAxisScale()
    {
        return (getPlotGroupImpl().getAxes().getXAxisScale());
    }
    boolean isXValueEmpty()
    {
        // Needs an x slot, that is a value count of at least 2.
        return getDataPointValue(eXValue).isEmptyValue();
    }
    boolean isYValueEmpty()
    {
        return getDataPointValue(eYValue).isEmptyValue();
    }
    void repaint()
    {
        getChart().fireDataPointChanged(64, m_series.getIndex(), m_iIndex);
    }
    void setFontsAsUsed()
    {
        m_dataLabel.setFontsAsUsed();
        m_legendItem.setFontsAsUsed();
    }
    void setValueFormatsAsUsed()
    {
        m_dataLabel.setValueFormatsAsUsed();
    }
    void update4ChartType(short i_oldST, short i_newST, boolean i_bDeleteToPie)
    {
        m_dataLabel.update4ChartType(i_oldST, i_newST, i_bDeleteToPie);
    }
    void updateData(boolean i_bPlottableValues)
    {
        // Starts true and ANDs in each slot's setValue result, walking from the last slot down to
        // 0; every slot is loaded even after one fails.
        m_bPlottableValues = true;
        int seriesIndex = m_series.getIndex();
        DataSource dataSource = getDataSource();
        for (int idx = m_iValueCount; idx-- > 0;)
        {
            DataPointValue dataPointValue = getDataPointValue(idx);
            m_bPlottableValues &=
                dataPointValue.setValue(dataSource.getDataPointValue(seriesIndex, m_iIndex, idx));
        }

        // A true argument forces the point plottable whatever the loaded values were.
        if (i_bPlottableValues)
            m_bPlottableValues = true;

        // When any value was empty, every slot's number is zeroed: y 5 with an empty x leaves both
        // at 0, though the loaded Value objects stay.
        if (!m_bPlottableValues)
            for (int i = m_iValueCount; i-- > 0;)
                getDataPointValue(i).setDoubleValue(0.);
    }

    void updateValueCount()
    {
        ChartImpl chart = getChart();
        // One slot without an x value scale, 2 with one, or 3 when the chart also uses size
        // values.
        int iValueCount = 1;
        if (chart.isXValueScale())
            iValueCount = chart.usesSizeValues() ? 3 : 2;
        setDataPointValueCount(iValueCount);
    }

    DataPointValue getDataPointValue(int i_Idx) {
        switch (i_Idx) {
            case eYValue:
                return m_yValue;
            case eXValue:
                return m_xValue;
            case eSizeValue:
                return m_SizeValue;
            default:
                return null;
        }
    }

    int getDataPointValueCount()
    {
        return m_iValueCount;
    }

    private void setDataPointValueCount(int i_iValueCount)
    {
        // Existing slot objects are kept when the count changes, so loaded values survive for
        // slots still in use; slots past the new count become null.
        if (m_iValueCount != i_iValueCount)
        {
            m_iValueCount = i_iValueCount;
            switch(i_iValueCount) {
                case 3:
                    m_yValue = createDataPointValue(m_yValue);
                    m_xValue = createDataPointValue(m_xValue);
                    m_SizeValue = createDataPointValue(m_SizeValue);
                    break;
                case 2:
                    m_yValue = createDataPointValue(m_yValue);
                    m_xValue = createDataPointValue(m_xValue);
                    m_SizeValue = null;
                    break;
                case 1:
                    m_yValue = createDataPointValue(m_yValue);
                    m_SizeValue = null;
                    m_xValue = null;
                    break;
            }
        }
    }

    private DataPointValue createDataPointValue(DataPointValue i_existing)
    {
        if (i_existing == null)
            return new DataPointValue();
        return i_existing;
    }

    PlotValue checkCreatePlotValue()
    {
        if (m_plotValue == null)
            m_plotValue = new PlotValue(3);
        return getPlotValue();
    }

    PlotValue checkValidatePlotValue()
    {
        // Brings the series' plot values up to date before this point's plot value is returned.
        m_series.m_plotValues.validate();
        return m_plotValue;
    }

    double getXValue()
    {
        // With only a y slot, x is the category index from the scale; otherwise it is the stored
        // x, or 0 when the point is off the x scale.
        return m_iValueCount > 1 ? getDoubleCheckScale(eXValue) :
                                   (double)getCategoryIndex();
    }

    double getXValueNotCheckScale()
    {
        return m_iValueCount > 1 ? getDouble(eXValue) : (double)getCategoryIndex();
    }


    public double getYValue()
    {
        return getDoubleCheckScale(eYValue);
    }

    double getYValueNotCheckScale()
    {
        return getDouble(eYValue);
    }

    public double getYValueAbsolute()
    {
        return Math.abs(getYValue());
    }

    public double getYValue(boolean iDoYValueAbsolute)
    {
        return (iDoYValueAbsolute ? getYValueAbsolute() : getYValue());
    }

    double getYValuePercent(boolean i_bFromPlotValue)
    {
        double yPercent;
        // From the plot value, the stored percentage is divided by 100, so 25 gives 0.25;
        // otherwise |y| is divided by the series' absolute total, so |-3| / 12 gives 0.25, and a
        // zero total gives Infinity or NaN.
        if (i_bFromPlotValue)
            yPercent = checkValidatePlotValue().getExtraValue() / 100;
        else {
            double yTotal = m_series.getAbsoluteYValueTotal(true);
            yPercent = getYValueAbsolute() / yTotal;
        }
        return (yPercent);
    }

    private final double getDouble(int i_Idx)
    {
        // The slot must have storage for this index.
        return getDataPointValue(i_Idx).getDoubleValue();
    }

    double getSizeValue()
    {
        return getDouble(eSizeValue);
    }

    double getSizeValueAbsolute()
    {
        return Math.abs(getSizeValue());
    }

    private final double getDoubleCheckScale(int i_Idx)
    {
        return isPlottableOnScale() ? getDouble(i_Idx) : 0;
    }

    Value getValue(int i_Idx) {
        // Returns null instead of failing when the slot has no storage.
        DataPointValue dataPointValue = getDataPointValue(i_Idx);
        return (dataPointValue != null ? dataPointValue.getValue() : null);
    }
}
