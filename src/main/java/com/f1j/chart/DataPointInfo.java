/*
 * Represents one data point during layout and painting, tying the model DataPoint to its
 * SeriesInfo and a label layout record, and answers the chart's selection queries for that point.
 * Selection calls mostly forward to the series info (region, dragging, deletion) or to the data
 * point (format, tips). init or init4APISelection must set the data point before those calls,
 * since they read m_dataPoint.
 */
package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rgn;
import com.f1j.util.F1Exception;

public class DataPointInfo implements Selectable
{
    public DataPoint m_dataPoint;
    DataLabelInfo m_dataLabelInfo;
    public SeriesInfo m_seriesInfo;

    public DataPointInfo(SeriesInfo i_seriesInfo)
    {
        m_seriesInfo = i_seriesInfo;

        // The series info may return null here, which is why init checks the label info before
        // using it.
        m_dataLabelInfo = m_seriesInfo.createDataPointLabelInfo(this);
    }

    void add2ImageMap(DC i_dc, Polygon i_polygon)
    {
        // Records the point's index, category text and value text; each text is copied to a String
        // before the next call reuses the painter's global buffer.
        com.f1j.paint.ImageMapElement imageMapElement = i_dc.getImageMap().addChild(ImageMapElement.eDataPointElement);
        imageMapElement.setIndexAttribute(m_dataPoint.getIndex());
        imageMapElement.setNameAttribute(m_dataPoint.xValueToBuffer(m_seriesInfo.m_painter.getGlobalBuffer()).toString());
        imageMapElement.setValueAttribute(m_dataPoint.valueToBuffer(m_seriesInfo.m_painter.getGlobalBuffer()).toString());
        imageMapElement.setCoordinates(i_polygon);
    }

    int getLayoutIndex()
    {
        // Position of this record in the series' point array, or -1 when absent, which
        // getSelectionRgn tests for.
        return (m_seriesInfo.getPointInfoArray().find(this));
    }
    
    void init(DataPoint i_dataPoint, boolean i_bForColumnOrBar)
    {
        m_dataPoint = i_dataPoint;
        if (m_dataLabelInfo != null)
            m_dataLabelInfo.init(m_dataPoint.getDataLabel(), i_bForColumnOrBar);
    }

    // for chart API only
    
    DataPointInfo()
    {
        // Used for API selection: no series info is set until init4APISelection supplies it.
        m_dataLabelInfo = new DataLabelInfo();
    }

    void init4APISelection(SeriesInfo i_seriesInfo, DataPoint i_dataPoint)
    {
        m_seriesInfo = i_seriesInfo;
        m_dataPoint = i_dataPoint;

        m_dataLabelInfo.init(this, m_dataPoint.getDataLabel());
    }

    // Selectable
    
    public Draggable createSelectionDraggable(Mouser i_mouser)
    {
        return (m_seriesInfo.createSelectionDraggable(i_mouser, this));
    }

    public void delete()
    {
        m_seriesInfo.delete();;
    }

    public void getSelectionRgn(Rgn i_rgn)
    {
        int layoutIndex = getLayoutIndex();
        if (layoutIndex != -1)
            m_seriesInfo.getSelectionRgn4DataPoint(i_rgn, layoutIndex);
    }

    public void getAPISelectionParams(int[] i_params)
    {
        // Writes the point index into slot 1, so the array needs at least two elements; the series
        // info fills the remaining parameters.
        i_params[1] = m_dataPoint.getIndex();
        m_seriesInfo.getAPISelectionParams(i_params);
    }

    public Format getSelectedFormat() throws F1Exception
    {
        return (m_dataPoint.getFormat());
    }

    public Object getSelectedItem()
    {
        return (m_dataPoint);
    }

    public String getSelectedTip()
    {
        return (getSelectedTip(true));
    }

    public short getSelectedType()
    {
        return (11);
    }

    public boolean isSelectionDraggable()
    {
        return (m_seriesInfo.isDataPointSelectionDraggable());
    }

    public boolean isSelectionPaintable()
    {
        return (true);
    }

    public void setSelectedFormat(Format i_format) throws F1Exception
    {
        m_dataPoint.setFormat(i_format);
    }

    String getSelectedTip(boolean i_bValue)
    {
        Painter painter = m_seriesInfo.m_painter;;
        // The point number is shown 1-based, so index 0 appears as "1"; the value text is added
        // through a second resource format only when requested.
        String l_string = painter.formatRscString(Resources.rscPointFormat, m_seriesInfo.getSelectedTip(), String.valueOf(m_dataPoint.getIndex()+1));
        if (i_bValue)
            l_string = painter.formatRscString(Resources.rscPointValueFormat, l_string, m_dataPoint.valueToBuffer(painter.getGlobalBuffer()).toString());
        return (l_string);
    }

}
