/*
 * A 3D data label that joins the draw order: it centers itself on the device projection of a 3D
 * point, keeps a view distance, and draws through the 2D device context. It draws in exactly one
 * of the primary and secondary passes, chosen by a flag on the plot info. Its leader lines are
 * DataLabelLineInfo objects.
 */
package com.f1j.chart.threed;

import com.f1j.chart.DataPointInfo;
import com.f1j.chart.Painter;
import com.f1j.chart.threed.paint.DC;
import com.f1j.chart.threed.paint.DrawOrderElement;
import com.f1j.chart.threed.paint.Point;
import com.f1j.paint.Polyline;

/** Maintains information about data labels for 3D charts.
*/
public class DataLabelInfo extends com.f1j.chart.DataLabelInfo
    implements DrawOrderElement {
    /** view distance
    ***/
    private float m_fDistance;

    /** DataLabelInfo constructor.
    *   @param   painter  painter
    *   @param   pointInfo   point information
    */
    public DataLabelInfo(Painter painter, DataPointInfo pointInfo) {
        super(painter, pointInfo);
    }

    /** create a PolyLine
    */
    public Polyline createPolyline() {
        return new DataLabelLineInfo(this);
    }

    public void calculateViewDistance(DC dc, float fX, float fY, float fZ) {
        m_fDistance = dc.viewDistance(fX, fY, fZ);
    }

    public void drawPrimary(DC dc) {
        // The primary and secondary draws test the same plot flag with opposite sense, so the
        // label is drawn in only one pass.
        if (!isDrawSecondary()) {
            super.draw(dc.getDC2());
        }
    }

    public void drawSecondary(DC dc) {
        if (isDrawSecondary()) {
            super.draw(dc.getDC2());
        }
    }

    public float getViewDistance() {
        return m_fDistance;
    }

    public void layoutCentered(DC dc, float fX, float fY, float fZ) {
        Point point = dc.toDevice(fX, fY, fZ);
        // Projected device coordinates are truncated to int before the 2D layout.
        super.layoutCentered(dc.getDC2(), (int) point.x, (int) point.y);
    }

    void setViewDistance(float fViewDistance) {
        m_fDistance = fViewDistance;
    }

    DataLabelLineInfo getDataLabelLineInfo() {
        // The cast relies on m_polyline having been made by createPolyline.
        return (DataLabelLineInfo) m_polyline;
    }

    PlotInfo getPlotInfo3D() {
        return (PlotInfo) getSeriesInfo().getPlotInfo();
    }

    boolean isDrawSecondary() {
        return getPlotInfo3D().m_bDrawOrderedElementsSecondary;
    }
}
