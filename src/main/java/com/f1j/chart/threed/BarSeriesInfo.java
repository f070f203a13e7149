/*
 * Lays out a 3D bar series as one solid per data point: a cylinder when the series is a cylinder
 * series, otherwise a cube. layout walks the plot values and maps each point's extra value and y
 * value onto the value axis. It places the bar along either a numeric x scale or a category
 * division, shapes the solid, and adds the solid and any visible label to the plot's draw order.
 * Selection regions and image map areas come from each solid's device polygons, with the facet
 * choice depending on perspective.
 */
package com.f1j.chart.threed;

import com.f1j.chart.BarDataPointInfo;
import com.f1j.chart.DataPointInfo;
import com.f1j.chart.Painter;
import com.f1j.chart.PlotGroup;
import com.f1j.chart.PlotValue;
import com.f1j.chart.PlotValues;
import com.f1j.chart.SelectionInfo;
import com.f1j.chart.Series;
import com.f1j.chart.threed.paint.Cube;
import com.f1j.chart.threed.paint.Cylinder;
import com.f1j.chart.threed.paint.DC;
import com.f1j.chart.threed.paint.Facet;
import com.f1j.chart.threed.paint.Point;
import com.f1j.chart.threed.paint.Solid;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rgn;

class BarSeriesInfo extends AxisSeriesInfo {
    BarSeriesInfo(Painter painter) {
        super(painter);
    }

    public boolean checkType(Series series) {
        short sType = series.getType();

        // Types 4 and 0 are accepted, but once solids exist the series must also match the kind of
        // the first solid, so one series never mixes cylinders and cubes.
        if (sType == 4 || sType == 0) {
            if (getSolidCount() == 0) {
                return true;
            } else {
                // solid type 2 is a cylinder, 1 a cube
                return getSolid(0).getType() == (series.isCylinder() ? 2
                    : 1);
            }
        }

        return false;
    }

    public DataPointInfo createDataPointInfo() {
        return new BarDataPointInfo(this);
    }

    /** return the polygon for the image map area.
    *   @param   iPoint point index
    */
    public Polygon getImageMapPolygon(int iPoint) {
        return getSolid(iPoint).getFrontDevicePolygon(true);
    }

    /** Lays out the bars and their labels and adds them to the draw order.
    */
    public void layout(DC dc) {
        AxisPlotInfo plotInfo = getAxisPlotInfo();
        AxisInfo xAxisInfo = getXAxisInfo();
        AxisInfo yAxisInfo = getYAxisInfo();

        PlotGroup plotGroup = getPlotGroup();
        PlotValues plotValues = getPlotValues();

        boolean bReversed = xAxisInfo.m_bReversed;
        boolean bClustered = plotInfo.m_bClustered;
        boolean bStacked = plotGroup.doStack();
        boolean bVertical = plotInfo.m_bVertical;

        boolean isXValueScale = getChart().isXValueScale();

        // Clustered bars split a category division among all plottable series of the group, each
        // at its own position; unclustered bars take the whole slot at position 0.
        int nPlotGroupBars = bClustered ? plotGroup.getPlottableSeriesCount() : 1;
        int nPlotGroupBarPosition = bClustered ? m_series.getPlottablePlotGroupIndex()
            : 0;

        // Both ratios are percentages, so a gap ratio of 50 becomes 0.5 and a top ratio of 100
        // becomes 1.0.
        float fGapRatio = ((float) plotGroup.getXGapRatio()) / 100;
        float fTopSize = m_series.getTopRatio() / 100.0F;
        int nSides = m_series.getNumSides();

        // The global point serves as scratch: computeZCoordinates fills it, and layoutLabel later
        // overwrites it with facet centers, so depth and bar depth are copied out before the loop.
        Point point3D = plotInfo.getGlobalPoint();

        computeZCoordinates(point3D);

        float fDepth = point3D.y;
        float fBarDepth = point3D.x;

        float fValue2;
        float fParallelMin;
        float fParallelMax;
        float fDeviceValue;
        float fDeviceValue2;
        float fHorzMin;
        float fHorzMax;
        float fVertMin;
        float fVertMax;

        int i;

        for (i = 0; i < this.getSize(); i++) {
            PlotValue plotValue = plotValues.getValue(i);
            double dXValue = plotValue.getXValue();
            double dYValue = plotValue.getYValue();

            // A bar spans from the point's extra value to its y value, both in value-axis device
            // units, ordered into min and max whatever their direction.
            fDeviceValue = yAxisInfo.getPointOfValue(plotValue.getExtraValue(), false);
            fDeviceValue2 = yAxisInfo.getPointOfValue(dYValue, false);

            fParallelMin = Math.min(fDeviceValue, fDeviceValue2);
            fParallelMax = Math.max(fDeviceValue, fDeviceValue2);

            // detect a flipped bar
            boolean bReverse = fDeviceValue > fDeviceValue2;
            // Stored per point; in this method it also swaps the two size factors given to the
            // solid and picks the label facets.
            getBarPointInfo(i).m_bReverseLayout = bReverse;

            // Both stack-vertical flags stay false in this method and are only passed through to
            // Solid.set.
            boolean bInnerStackVertical = false;
            boolean bCenterStackVertical = false;

            if (isXValueScale) { // XY Values with numeric scaling along an axis
                // On a numeric x scale the bar has no width along the x axis: min and max both
                // equal the mapped x position.
                fValue2 = xAxisInfo.getPointOfValue(dXValue, false);

                if (bVertical) {
                    fHorzMin = fValue2;
                    fHorzMax = fValue2;
                    fVertMin = fParallelMin;
                    fVertMax = fParallelMax;
                } else {
                    fVertMin = fValue2;
                    fVertMax = fValue2;
                    fHorzMin = fParallelMin;
                    fHorzMax = fParallelMax;
                }

            } else { // XY Values with category scaling along the axis
                float fDivision = xAxisInfo.getPointOfDivision(dXValue);
                float fDivisionSize = xAxisInfo.getLengthOfDivision(dXValue);
                // Example: a division of 100 with 3 clustered bars and gap 0.5 gives 100 / 3.5 ≈
                // 28.57 per bar, an inset of (100 − 85.71) / 2 ≈ 7.14 on each side, and bar 1
                // starting at 7.14 + 28.57 = 35.71.
                float fDivisionSpace = fDivisionSize / (nPlotGroupBars + fGapRatio);
                float fInset = (fDivisionSize - fDivisionSpace * nPlotGroupBars) / 2;
                float fBarStart = fInset + nPlotGroupBarPosition * fDivisionSpace;

                // On a reversed axis the offset is measured back from the division point, and the
                // bar width is subtracted so fBarStart stays the lower edge.
                if (bReversed) {
                    fBarStart = fDivision - fBarStart - fDivisionSpace;
                } else {
                    fBarStart = fDivision + fBarStart;
                }

                if (bVertical) {
                    fHorzMin = fBarStart;
                    fHorzMax = fHorzMin + fDivisionSpace;
                    fVertMin = fParallelMin;
                    fVertMax = fParallelMax;
                } else {
                    fVertMin = fBarStart;
                    fVertMax = fVertMin + fDivisionSpace;
                    fHorzMin = fParallelMin;
                    fHorzMax = fParallelMax;
                }
            }

            Solid solid = this.getSolid(i);
            int nFacets = nSides + 2; // one facet per side plus top and bottom
            solid.setFacetCount(nFacets);
            // The top and bottom facets each get one vertex per side, matching the side count set
            // on the solid.
            solid.getBottomFacet().setVertexCount(nSides);
            solid.getTopFacet().setVertexCount(nSides);

            // The size factors swap with bReverse: a top ratio of 50 passes (0.5, 1.0) for a
            // normal bar and (1.0, 0.5) for a reversed one.
            solid.set(dc, fHorzMin, fHorzMax, fVertMin, fVertMax,
                      fDepth, fBarDepth, bReverse ? 1.0F : fTopSize,
                      bReverse ? fTopSize : 1.0F, bVertical, bInnerStackVertical,
                      bCenterStackVertical);

            // The view distance is computed after set, so it reflects the geometry just built.
            solid.calculateViewDistance(dc, (short) 0);

            plotInfo.addToDrawOrder(solid);

            // The label is placed after the solid is set, because it reads the current facet
            // positions of this bar.
            layoutLabel(dc, i, bReverse, bStacked, bClustered, bVertical);
        }
    }

    Solid createSolid() {
        if (m_series.isCylinder()) {
            return new Cylinder();
        } else {
            return new Cube();
        }
    }

    BarDataPointInfo getBarPointInfo(int iPoint) {
        return (BarDataPointInfo) getPointInfo(iPoint);
    }

    /**
     * Label placement works on cube facets, so for a cylinder solid the cube obtained from the
     * cylinder is used instead.
     */
    private Cube getCube(int i) {
        Solid solid = getSolid(i);

        if (solid.getType() == 2) { // cylinder
            return ((Cylinder) solid).getCube();
        } else { // cube
            return (Cube) solid;
        }
    }

    /**
     * Uses two facets of the bar: the label is centered on the first facet's center, and its view
     * distance comes from the second facet's center. Without perspective, clustered bars anchor at
     * the value end (top or bottom, right or left) and take their distance from the front facet.
     * Unclustered bars use the front facet for both.
     */
    private void layoutLabel(DC dc, int i, boolean bReverse, boolean bStacked,
                             boolean bClustered, boolean bVertical) {
        DataLabelInfo labelInfo = getPointLabelInfo3D(i);

        if (labelInfo.isVisible()) {
            Cube cube = getCube(i);

            Facet topFacet;
            Facet bottomFacet;

            if (isUsePerspective()) {
                if (bStacked) {
                    topFacet = bottomFacet = getRotationFacet90(cube);
                } else {
                    // A negative elevation swaps which end facet is chosen for a normal and a
                    // reversed bar.
                    if (getElevation() < 0) {
                        topFacet = (bReverse) ? cube.getTopFacet() : cube.getBottomFacet();
                    } else {
                        topFacet = (bReverse) ? cube.getBottomFacet() : cube.getTopFacet();
                    }

                    bottomFacet = getRotationFacet90(cube);
                }
            } else {
                if (bClustered) {
                    if (bVertical) {
                        topFacet = (bReverse) ? cube.getBottomFacet() : cube.getTopFacet();
                    } else
                        // horiz grouped/clustered
                    {
                        topFacet = (bReverse) ? cube.getLeftFacet() : cube.getRightFacet();
                    }

                    bottomFacet = cube.getFrontFacet();

                } else {
                    topFacet = bottomFacet = cube.getFrontFacet();
                }
            }

            AxisPlotInfo plotInfo = getAxisPlotInfo();
            Point globalPoint = plotInfo.getGlobalPoint();

            // getCenterPoint writes into the shared global point, so each center is consumed right
            // away, before the next facet overwrites it.
            topFacet.getCenterPoint(globalPoint);
            labelInfo.layoutCentered(dc, globalPoint.x, globalPoint.y, globalPoint.z);

            bottomFacet.getCenterPoint(globalPoint);
            labelInfo.calculateViewDistance(dc, globalPoint.x, globalPoint.y,
                                            globalPoint.z);

            plotInfo.addToDrawOrder(labelInfo);
        }
    }

    /** Add this series to the selection. 
    *   @param   rgn  selection region
    */
    public void getSelectionRgn(Rgn rgn) {
        // Walks the solids from last to first, adding each one's polygon to the region.
        int i = getSolidCount();

        while (i-- > 0) {
            getSelectionRgn4DataPoint(rgn, i);
        }
    }

    /** Add a single element of this series to the selection rgn. 
    *   @param   rgn  selection region
    */
    public void getSelectionRgn4DataPoint(Rgn rgn, int iPoint) {
        Solid solid = getSolid(iPoint);

        Polygon poly = null;
        if (isUsePerspective()) {
            // With perspective the elevation polygon is tried first; a null result falls back by
            // solid type.
            poly = getElevationPolygon(solid, -15, 15);

            if (poly == null) {
                // fall back to the front of a cylinder or the rotated facet of a cube
                if (solid.getType() == 2) {
                    poly = solid.getFrontDevicePolygon(true);
                } else {
                    poly = getRotationPolygon90(solid);
                }
            }

        } else {
            poly = solid.getFrontDevicePolygon(true);
        }

        SelectionInfo.getSelRgn4Polygon(rgn, poly);
    }
}
