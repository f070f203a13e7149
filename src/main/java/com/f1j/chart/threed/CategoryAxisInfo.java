/*
 * Category axis for 3D plots, accepting axis types 0 and 2. It maps category offsets onto the axis
 * from its min or max vertex, reading y for a vertical axis and x otherwise. It moves the axis
 * segment to the value axis's intersection point before projecting it. After world positioning, a
 * reversed axis may switch tick and label sides by rotation quadrant, and is hidden when the floor
 * is not viewable or, without perspective, when elevation is negative.
 */
package com.f1j.chart.threed;

import com.f1j.chart.threed.paint.DC;
import com.f1j.chart.threed.paint.Facet;
import com.f1j.chart.threed.paint.Point;
import com.f1j.chart.threed.paint.Segment;

/** Maintains category axis information for 3D charts.
*/
class CategoryAxisInfo extends SeriesAxisInfo {

    CategoryAxisInfo(AxisPlotInfo plotInfo) {
        super(plotInfo);

    }

    public boolean checkType(short sType) {
        return (sType == 0) || (sType == 2);
    }

    public boolean isVerticalForTickLabelsForInit() {
        return m_axis.isVertical();
    }

    void adjustParallelPosition(Point point, float fDevice) {
        if (m_bVertical) {
            point.y = fDevice;
        } else {
            point.x = fDevice;
        }
    }

    /** Called after the world position has been determined.
    */
    void afterWorldPosition(boolean bReversed) {
        if (bReversed) {
            if (isUsePerspective()) {
                if (computeVerticalForTickLabels()) {
                    int iRotationQuadrant = getRotationQuadrant(true);
                    // Rotation quadrants 3, 4, 7 and 8 switch the tick side, and the labels follow
                    // the ticks.
                    m_bTickSwitched = (iRotationQuadrant == 3)
                        || (iRotationQuadrant == 4)
                        || (iRotationQuadrant == 7)
                        || (iRotationQuadrant == 8);

                    m_bLabelsSwitched = m_bTickSwitched;
                }

                if (!m_axisPlotInfo.isFloorViewable()) {
                    m_bVisible = false;
                }
            } else {
                if (getElevation() < 0) {
                    m_bVisible = false;
                }
            }
        }
    }

    /** Called to check the axis intersection with the parallel series axis.
    */
    void checkIntersection(DC dc2) {
        // The segment is moved across the axis to the value axis's intersection (x for a vertical
        // axis, y otherwise), then re-projected so its device coordinates match.
        float fValue = m_axisPlotInfo.getYAxisInfo().getPointOfIntersection();

        Segment segment = getSegment3D();
        Point point1 = segment.getPoint1();
        Point point2 = segment.getPoint2();

        if (m_bVertical) {
            point1.x = point2.x = fValue;
        } else {
            point1.y = point2.y = fValue;
        }

        segment.toDevice(dc2);
    }

    Point getGridVertex2(Facet gridFacet, boolean bStartOffAxis) {
        // Vertex 1 is used only for a vertical axis starting on the axis; every other case uses
        // vertex 3.
        return (bStartOffAxis || !m_bVertical) ? gridFacet.getVertex(3)
            : gridFacet.getVertex(1);
    }

    float getMax() {
        Point point = getMaxVertex();
        return m_bVertical ? point.y : point.x;
    }

    float getMin() {
        Point point = getMinVertex();
        return m_bVertical ? point.y : point.x;
    }

    float getPointOfDivision(double dPoint) {
        float fPoint = getDivisionOffset(dPoint);
        // Example: with min 0, max 200 and an offset of 50, a normal axis gives 50 and a reversed
        // axis gives 150.
        return m_bReversed ? (getMax() - fPoint) : (getMin() + fPoint);
    }
}
