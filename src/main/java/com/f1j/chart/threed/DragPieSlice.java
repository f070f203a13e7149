/*
 * Drags a 3D pie slice by inverting wedge outlines on screen. startDrag takes the series' wedge
 * for the dragged slice as the current wedge, translate shifts its device polygons, and
 * copyCurrent copies them into m_lastWedge so invertLast can redraw the previous position.
 * isNewPosition compares the top device polygons of the two wedges. Each inversion gets a 3D DC
 * from the plot info and releases it right after.
 */
package com.f1j.chart.threed;

import com.f1j.chart.DataPointInfo;
import com.f1j.chart.Mouser;
import com.f1j.chart.PolarInfo;
import com.f1j.chart.threed.paint.Wedge;
import com.f1j.paint.DC;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rectangle;

public class DragPieSlice extends com.f1j.chart.DragPieSlice {
    private Wedge m_curWedge;
    private Wedge m_lastWedge;

    public DragPieSlice(Mouser mouser, DataPointInfo pointInfo) {
        super(mouser, pointInfo);
        // m_lastWedge is created once and only refilled by copyCurrent, while m_curWedge stays
        // null until startDrag.
        m_lastWedge = new Wedge();
    }

    public void copyCurrent() {
        m_lastWedge.copyFacetDevicePolygons(m_curWedge);
    }

    public void invertCurrent(DC dc) {
        m_curWedge.invert(getDC(dc));
        releaseDC();
    }

    public void invertLast(DC dc) {
        m_lastWedge.invert(getDC(dc));
        releaseDC();
    }

    public boolean isNewPosition() {
        return !getLastPolygon().equals(getCurPolygon());
    }

    public void startDrag(int x, int y) {
        // The current wedge is the series' own wedge, so translate moves that wedge's device
        // polygons directly.
        m_curWedge = getCurWedge();
        super.startDrag(x, y);
    }

    protected Rectangle getCurBounds() {
        Rectangle rectangle = super.getCurBounds();
        // The bounds grow by the pie's 3D height so they cover the wedge's sides as well as its
        // top.
        rectangle.height += getPieSeriesInfo3D().m_iHeight;

        return rectangle;
    }

    protected Polygon getCurPolygon() {
        return m_curWedge.getTopDevicePolygon(true);
    }

    protected Polygon getLastPolygon() {
        return m_lastWedge.getTopDevicePolygon(true);
    }

    protected int getRadius() {
        // The distance from the pie center to the current mouse point, truncated to int.
        return (int) PolarInfo.getRadius(m_centerX, m_centerY, m_xVal, m_yVal);
    }

    protected void translate(int dx, int dy) {
        m_curWedge.translateFacetDevicePolygons(dx, dy);
    }

    private Wedge getCurWedge() {
        return getPieSeriesInfo3D().getWedge(getLayoutIndex());
    }

    private com.f1j.chart.threed.paint.DC getDC(DC dc) {
        return getPlotInfo3D().initDC(dc);
    }

    private PieSeriesInfo getPieSeriesInfo3D() {
        return (PieSeriesInfo) getSeriesInfo();
    }

    private PlotInfo getPlotInfo3D() {
        return (PlotInfo) getSeriesInfo().getPlotInfo();
    }

    private void releaseDC() {
        getPlotInfo3D().releaseDC();
    }
}
