/*
 * Draws a 3D line series as one Tape solid. layout maps each point to device coordinates, fills
 * the plot's area-point builder, builds a block, sets the tape, and adds it and its area labels to
 * the draw order. The tape has one section per pair of neighboring points, so section i runs from
 * point i to point i + 1 and maps to point info i + 1. Image maps, selection and paint info all
 * work on sections rather than points.
 */
package com.f1j.chart.threed;

import com.f1j.chart.DataPointInfo;
import com.f1j.chart.Painter;
import com.f1j.chart.PlotValue;
import com.f1j.chart.PlotValues;
import com.f1j.chart.SelectionInfo;
import com.f1j.chart.Series;
import com.f1j.chart.threed.paint.Cube;
import com.f1j.chart.threed.paint.DC;
import com.f1j.chart.threed.paint.PaintInfo;
import com.f1j.chart.threed.paint.Point;
import com.f1j.chart.threed.paint.Solid;
import com.f1j.chart.threed.paint.Tape;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rgn;

class LineSeriesInfo extends AxisSeriesInfo {
    LineSeriesInfo(Painter painter) {
        super(painter);
    }

    public boolean checkType(Series series) {
        return (series.getType() == 1);
    }

    /** return the polygon for the image map area of a line section.
    *   @param   iPoint section index
    */
    public Polygon getImageMapPolygon(int iPoint) {
        return getTapeSection(iPoint).getFirstViewableDevicePolygon();
    }

    /** The number of polygons for the image map areas.
    *   @return the number of polygons
    */
    public int getImageMapPolygonCount() {
        // n points give n − 1 sections; for example, 5 points give 4 image map polygons.
        return getSize() - 1;
    }

    /** LineSeries use image maps for lines, not points
    */
    public boolean isImageMapForDataPoints() {
        return false;
    }

    public void layout(DC dc) {
        AxisPlotInfo plotInfo = getAxisPlotInfo();
        AxisInfo xAxisInfo = getXAxisInfo();
        AxisInfo yAxisInfo = getYAxisInfo();
        
        PlotValues plotValues = getPlotValues();

        AreaPoints areaPoints = plotInfo.getAreaPoints();

        // The builder is reset to this series' size before any point is set.
        areaPoints.init(getSize(), false);

        Point point3D = areaPoints.getZCoordinates();

        // The z coordinates are written into the builder's own point and also passed to each area
        // label layout.
        computeZCoordinates(point3D);

        boolean bAreaLabels = false;

        // Create the tape points
        for (int i = 0; i < getSize(); i++) {
            PlotValue plotValue = plotValues.getValue(i);
            float fXDevice = xAxisInfo.getPointOfValue(plotValue.getXValue(), false);
            float fYDevice = yAxisInfo.getPointOfValue(plotValue.getYValue(), false);

            areaPoints.setPoint(i, fXDevice, fYDevice);

            // Records whether any area label was laid out, for finishLayoutAreaLabels after the
            // tape is built.
            bAreaLabels |= layoutAreaLabel(dc, point3D, fXDevice, fYDevice, i);
        }

        areaPoints.createBlock(false);

        Tape tape = getTape();
        tape.set(dc, areaPoints.getPointArray(), areaPoints.getBlock());

        tape.calculateViewDistance(dc, (short) 0);

        plotInfo.addToDrawOrder(tape);

        finishLayoutAreaLabels(tape, bAreaLabels);
    }

    void checkSolidSelection(SelectionInfo selection, int iSolidIndex) {
        int nSections = getTapeSectionCount();

        for (int i = 0; i < nSections; i++) {
            Cube cube = getTapeSection(i);
            if (cube.contains(selection.m_x, selection.m_y)) {
                // Every section containing the click point is compared, so more than one section
                // can be checked in a single call.
                compareGUISelection(selection, getPointInfoForSolidSelection(i));
            }
        }
    }

    Solid createSolid() {
        return new Tape();
    }

    /** Get the number of Solids per data series.
    *   @return   number of Solids per series
    */
    int getNumSolidsPerSeries() {
        return 1;
    }

    PaintInfo getPaintInfo(int i) {
        return getTapeSection(i).getPaintInfo();
    }

    int getPaintInfoCount() {
        return getTapeSectionCount();
    }

    DataPointInfo getPointInfoForPaintInfo(int i) {
        // Section i ends at point i + 1, so its paint info belongs to that point.
        return getPointInfo(i + 1);
    }

    DataPointInfo getPointInfoForSolidSelection(int i) {
        return getPointInfo(i + 1);
    }

    void initSolids() {
        super.initSolids();

        // The section count is set after super.initSolids, which creates the tape, giving one
        // section fewer than the number of points.
        getTape().setSectionCount(getSize() - 1);
    }

    private Tape getTape() {
        return (Tape) getSolid(0);
    }

    private Cube getTapeSection(int i) {
        return getTape().getSection(i);
    }

    private int getTapeSectionCount() {
        return getTape().getSectionCount();
    }

    public void getSelectionRgn(Rgn rgn) {
        // skip the first point
        int i = getSize();

        // Visits points size − 1 down to 1, since point 0 has no section ending at it.
        while (i-- > 1) {
            getSelectionRgn4DataPoint(rgn, i);
        }
    }

    /** Add a single element of this series to the selection rgn. 
    *   @param   rgn  selection region
    */
    public void getSelectionRgn4DataPoint(Rgn rgn, int iPoint) {
        // Point iPoint maps to section iPoint − 1, and point 0 adds nothing.
        if (iPoint > 0) {
            SelectionInfo.getSelRgn4Polygon(rgn, getTapeSection(iPoint - 1).getFirstViewableDevicePolygon());
        }
    }
}
