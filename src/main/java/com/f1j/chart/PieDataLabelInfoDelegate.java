package com.f1j.chart;

import com.f1j.paint.Point;
import com.f1j.paint.Polyline;

/**
 * Pie label geometry that works on any DataLabelInfo. It holds the slice angle that its owner
 * writes.
 */
public class PieDataLabelInfoDelegate {

    /******************************************************************************
     * Fields
     ******************************************************************************/

    DataLabelInfo m_dataLabelInfo;
    
    public double m_dAngle;

    /******************************************************************************
     * Constructors
     ******************************************************************************/

    public PieDataLabelInfoDelegate( DataLabelInfo dataLabel ) {
        m_dataLabelInfo = dataLabel;
    }

    /******************************************************************************
     * Methods
     ******************************************************************************/

    public void layoutAuto(short pos, int x, int y, int pointx, int pointy) {
        // Position 2 centres the label 75% of the way from the centre (x, y) to the point, and 3
        // centres it halfway. For example, centre x 100 and point x 200 give a centre x of 175 for
        // position 2. Other positions leave the label unchanged.
        switch( pos ) {
        case 2     :
            m_dataLabelInfo.x = x + (((pointx - x)*75)/100) - m_dataLabelInfo.halfWidth();
            m_dataLabelInfo.y = y + (((pointy - y)*75)/100) - m_dataLabelInfo.halfHeight();
            break;
        case 3 :
            m_dataLabelInfo.x = x + (((pointx - x)*50)/100) - m_dataLabelInfo.halfWidth();
            m_dataLabelInfo.y = y + (((pointy - y)*50)/100) - m_dataLabelInfo.halfHeight();
            break;
        default     :
            break;
        }
    }
    
    public void layoutLine4BestFit( int rx, int ry, boolean right ) {
        if (m_dataLabelInfo.isPolyline()) {
            // On the right side the line meets the label's left edge; on the left side it meets
            // the right edge, in both cases at mid height.
            int lx = (right) ? m_dataLabelInfo.x : m_dataLabelInfo.right();
            int ly = m_dataLabelInfo.midY();
            m_dataLabelInfo.m_polyline.setFirstSegment( rx, ry, lx, ly);
        }
    }
    
    public void layoutLine4Stacked(int dlX, int dlY, boolean right, int upper, int lower, PieSeriesInfoDelegate delegate, Polyline adjusted) {
        if (!m_dataLabelInfo.isPolyline())
            return;
        
        // m_iX72 serves as the minimum clearance around bends.
        int iHalfNotAllowedOverlapHeight = m_dataLabelInfo.m_painter.m_iX72;
        int iMaxDelta = 2;
        int iPieCenterX = delegate.m_centerX;
        int iPieCenterY = delegate.m_centerY;
        // Screen y grows downward, so an anchor level with the centre counts as above.
        boolean bAbove = dlY <= iPieCenterY;
        int iLabelX = right?m_dataLabelInfo.x:m_dataLabelInfo.right();
        int iLabelY = m_dataLabelInfo.midY();
        
        //Reset the points of the dataLabel to preserve the immutable line point
        m_dataLabelInfo.m_polyline.npoints = 0;
        m_dataLabelInfo.m_polyline.addPoint(dlX, dlY);

        //checking for dataLabel overlap
        int iDelta = 0;
        // Walks the neighbouring labels whose anchors lie within 2 of this one. Each adds 2 to
        // iDelta, so stacked lines bend at staggered distances.
        DataLabelInfo nextPoint = right ? (bAbove ? m_dataLabelInfo.m_next : m_dataLabelInfo.m_prev)
                : (bAbove ? m_dataLabelInfo.m_prev : m_dataLabelInfo.m_next);
        
        while (Math.abs(nextPoint.getPointY() - dlY) <= iMaxDelta) {
            iDelta += iMaxDelta;
            //Stop if reached extreme upper
            if (bAbove && dlY - iHalfNotAllowedOverlapHeight - iDelta < upper) {
                // Clamps so the bend stays at the upper bound minus the clearance. For example,
                // dlY 100, clearance 10 and upper 85 give iDelta 5.
                iDelta = Math.abs(dlY - iHalfNotAllowedOverlapHeight - upper);
                break;
            }
            //Stop if reached extreme lower
            if (!bAbove && dlY + iHalfNotAllowedOverlapHeight + iDelta > lower) {
                iDelta = Math.abs(lower - dlY - iHalfNotAllowedOverlapHeight);
                break;
            }
            nextPoint = right ? (bAbove ? nextPoint.m_next : nextPoint.m_prev)
                : (bAbove ? nextPoint.m_prev : nextPoint.m_next);
        }
        
        //Try to bend the line at the height of the label when the label lies beyond the point
        boolean tryMiddle = adjusted == null && (bAbove ? dlY >= iLabelY : dlY <= iLabelY);
        int offset = iHalfNotAllowedOverlapHeight + iDelta;
        int iPrevLabelX;
        int iPrevLabelY;
        if (adjusted == null) {
            // A vertical radius has no finite slope, and a horizontal one would divide by a zero
            // slope at 347, so both are handled apart.
            if (dlX == iPieCenterX) {
                // Squared distances are compared, which avoids a sqrt. Both legs must be at least
                // the clearance long.
                tryMiddle = tryMiddle
                        && (iLabelY - dlY) * (iLabelY - dlY) >= iHalfNotAllowedOverlapHeight * iHalfNotAllowedOverlapHeight
                        && (dlX - iLabelX) * (dlX - iLabelX) >= iHalfNotAllowedOverlapHeight * iHalfNotAllowedOverlapHeight;
                iPrevLabelX = dlX;
                iPrevLabelY = tryMiddle ? iLabelY : dlY + (dlY > iPieCenterY ? offset : -offset);
            } else if (dlY == iPieCenterY) {
                tryMiddle = tryMiddle
                        && (iLabelX - dlX) * (iLabelX - dlX) >= iHalfNotAllowedOverlapHeight * iHalfNotAllowedOverlapHeight
                        && (dlY - iLabelY) * (dlY - iLabelY) >= iHalfNotAllowedOverlapHeight * iHalfNotAllowedOverlapHeight;
                iPrevLabelX = tryMiddle ? iLabelX : dlX + (dlX > iPieCenterX ? offset : -offset);
                iPrevLabelY = dlY; 
            } else {
                // Slope of the radius through the anchor. The bend is where that radius reaches
                // the label's height.
                double rico = (double) (dlY - iPieCenterY) / (double) (dlX - iPieCenterX);
                iPrevLabelY = iLabelY;
                iPrevLabelX = (int) (((iPrevLabelY - dlY) / rico) + dlX + 0.5);
                tryMiddle = tryMiddle && (iPrevLabelY - dlY) * (iPrevLabelY - dlY)  //y2
                          + (iPrevLabelX - dlX) * (iPrevLabelX - dlX)  //x2
                        >= iHalfNotAllowedOverlapHeight * iHalfNotAllowedOverlapHeight;
                tryMiddle = tryMiddle && (iPrevLabelY - iLabelY) * (iPrevLabelY - iLabelY)  // also y2
                                //x2
                                + (iPrevLabelX - iLabelX) * (iPrevLabelX - iLabelX) 
                        >= iHalfNotAllowedOverlapHeight * iHalfNotAllowedOverlapHeight;
                if (tryMiddle) {
                    // If the bend would reach or pass the label edge, it moves to the radius point
                    // m_iX72 beyond the pie rectangle and the outer route is used.
                    if ((right && (iPrevLabelX >= iLabelX)) || (!right && (iPrevLabelX <= iLabelX))) {
                        iPrevLabelX = right ? delegate.m_rect.right() + m_dataLabelInfo.m_painter.m_iX72 : delegate.m_rect.x - m_dataLabelInfo.m_painter.m_iX72;  
                        iPrevLabelY = (int) (rico * (iPrevLabelX - dlX) + dlY + 0.5);
                        tryMiddle = false;//we exceed to outer
                    }
                } else {
                    // A step of length offset along slope rico has x part offset / sqrt(rico² +
                    // 1). For example, rico 1 and offset 20 give about 14 and 14.
                    iPrevLabelX = right ? (int) (offset / Math.sqrt(rico * rico + 1) + dlX + 0.5) 
                            : (int) (-offset / Math.sqrt(rico * rico + 1) + dlX + 0.5);
                    iPrevLabelY = right ? (int) (rico * offset / Math.sqrt(rico * rico + 1) + dlY + 0.5) 
                            : (int) (rico * -offset / Math.sqrt(rico * rico + 1) + dlY + 0.5);
                }
            }
        } else {
            // Uses the second point of the supplied line, which must have at least two points.
            iPrevLabelX = adjusted.xpoints[1];
            iPrevLabelY = adjusted.ypoints[1];
        }
        
        m_dataLabelInfo.m_polyline.addPoint( iPrevLabelX, iPrevLabelY );
        
        if (!tryMiddle) {
            // The outer route runs horizontally to m_iX72 beyond the pie rectangle, but never back
            // toward the pie past the bend.
            int iNextLabelXOuter = right ? delegate.m_rect.right() + m_dataLabelInfo.m_painter.m_iX72 : delegate.m_rect.x - m_dataLabelInfo.m_painter.m_iX72;                    
            
            if (right && iNextLabelXOuter < iPrevLabelX || 
                    !right && iNextLabelXOuter > iPrevLabelX)
                iNextLabelXOuter = iPrevLabelX;
            
            m_dataLabelInfo.m_polyline.addPoint( iNextLabelXOuter, iPrevLabelY );

            // Stops the clearance short of the label edge at label height, so the last segment is
            // horizontal.
            int iNextLabelX = right ? m_dataLabelInfo.x - iHalfNotAllowedOverlapHeight : 
                m_dataLabelInfo.right() + iHalfNotAllowedOverlapHeight;
            
            m_dataLabelInfo.m_polyline.addPoint( iNextLabelX, iLabelY );
        }
        
        // Always ends at the label edge. The line has 3 points when the middle bend is used and 5
        // otherwise.
        m_dataLabelInfo.m_polyline.addPoint(iLabelX, iLabelY);
    }

   public void layoutLine( int rx, int ry, int cx, int cy, int maj, int min ) {
        if (m_dataLabelInfo.isPolyline()) {

            int p1x = m_dataLabelInfo.m_polyline.xpoints[1];
            int p1y = m_dataLabelInfo.m_polyline.ypoints[1];

            // Reads the second polyline point, so at least two points must exist. Automatic labels
            // always collapse the first segment; manual ones keep it only when outside the tangent
            // line.
            if ((rx != p1x) || (ry != p1y)) {
                boolean bOutside = false;
                if (!m_dataLabelInfo.isAutoLocation())
                    bOutside = PolarInfo.onOutsideOfTangentLine(rx, ry, p1x, p1y, cx, cy, maj, min);
                
                if (!bOutside) m_dataLabelInfo.m_polyline.setFirstSegment( rx, ry, rx, ry);
            }
        }
    }

   /**
    * x offset is degrees of rotation from the default angle; y offset is radial change in
    * thousandths of the diameter.
    */
   public void model2ViewXYOffset(Location location, int pieCenterX, int pieCenterY, int pieDiameter) {
       Point offset = location.getOffset();
       // Compute the XY position from default by determining other points with similar geometric behavior
       moveToNearestAngle(offset.x, offset.y, pieCenterX, pieCenterY, pieDiameter);
   }
   
   /**
    * Compute what this label would offset from default location based on currentLocation settings
    *  
    * @param location the location that receives the computed offset
    * @param pieCenterX the x pos of the pie's center point
    * @param pieCenterY the y pos of the pie's center point
    * @param pieDiameter the width of the pie's bounding rectangle
    */
    public void view2ModelXYOffset(Location location, int pieCenterX, int pieCenterY, int pieDiameter) {
        // With threshold 0, rounding goes half away from zero: -2.6 gives -3 and 2.6 gives 3.
        int minimumAmountNeededToChangePoint = 0;

        int xOffset = 0;
        int yOffset = 0;
        if (!location.isAutoLocation()) {
            int currentX = m_dataLabelInfo.midX();
            int currentY = m_dataLabelInfo.midY();
            // The difference is not wrapped, so crossing ±180 gives values near ±360. These still
            // map to the same place through the trig functions.
            double docs = getAngle(currentX, currentY, pieCenterX, pieCenterY) - getDefaultAngle(pieCenterX, pieCenterY);
            xOffset = docs < minimumAmountNeededToChangePoint ? (int) (docs - 0.5) : (int) (docs + 0.5);
            // For example, diameter 200 and a label 30 pixels further out than default give 150.
            double screwy = 1000 * (PolarInfo.getRadius(pieCenterX, pieCenterY, currentX, currentY) -
            		getDefaultRadialDistance(pieCenterX, pieCenterY)) /pieDiameter; 
            yOffset = screwy < minimumAmountNeededToChangePoint ? (int) (screwy - 0.5) : (int) (screwy + 0.5);
            // Compute the XY position from default by determining other points with similar geometric behavior
            moveToNearestAngle(xOffset, yOffset, pieCenterX, pieCenterY, pieDiameter);
        }
        // Store the offsets
        location.setOffset(xOffset, yOffset);
    }
    
    /******************************************************************************
     * Internal Helper Methods
     ******************************************************************************/

    /**
     * Calculates the angle (in degrees) on the plane between two points
     * @param point1x the x coord of point 1
     * @param point1y the y coord of point 1
     * @param point2x the x coord of point 2
     * @param point2y the y coord of point 2
     * @return double the angle in degrees between the two points
     */
    private static double getAngle(int point1x, int point1y, int point2x, int point2y) {
        // atan2 yields (-180, 180] degrees. With y growing downward, positive angles turn
        // clockwise on screen.
        return Math.atan2(point1y - point2y, point1x - point2x) * 360d / (Math.PI * 2d);
    }

    /**
     * Calculates the angle (in degrees) between the located default coordinates on the data label and
     * the center point of the pie
     * @param pieCenterX the x pos of the pie's center point
     * @param pieCenterY the y pos of the pie's center point
     * @return int the angle in degrees between the two points
     */
    private int getDefaultAngle(int pieCenterX, int pieCenterY) {
        // The cast truncates toward zero.
        return (int) getAngle(m_dataLabelInfo.m_iDefaultX, m_dataLabelInfo.m_iDefaultY, pieCenterX, pieCenterY);
    }

    /**
     * Calculates the radial distance between the located default coords of the data label and
     * the center point of the pie
     * @param pieCenterX the x pos of the pie's center point
     * @param pieCenterY the y pos of the pie's center point
     * @return int the radial distance between the two points
     */
    private int getDefaultRadialDistance(int pieCenterX, int pieCenterY) {
        return (int) PolarInfo.getRadius(pieCenterX, pieCenterY, m_dataLabelInfo.m_iDefaultX, m_dataLabelInfo.m_iDefaultY);
    }
    
    /**
     * Take the proposed polar coordinates of the new spot of the data label and find out what spot it actually lands
     * on
     * @param xOffset any custom pos info that was put on the X axis
     * @param yOffset any custom pos info that was put on the Y axis
     * @param pieCenterX the x pos of the pie's center point
     * @param pieCenterY the y pos of the pie's center point
     * @param diameter the width and height (well, it is a pie chart, so it would be diameter)
     * of the bounding rectangle of the pie chart plot. 
     */
    private void moveToNearestAngle(int xOffset, int yOffset, int pieCenterX, int pieCenterY, int diameter){
        // Zero offsets leave the label at its laid-out position.
        if (xOffset !=0 || yOffset != 0) {
            int defaultAngle = getDefaultAngle(pieCenterX, pieCenterY);
            int angle = defaultAngle + xOffset;
            int defaultRadialDistance = getDefaultRadialDistance(pieCenterX, pieCenterY);
            // Integer division truncates: diameter 200 and yOffset 150 give 30 pixels.
            int radialDistance = defaultRadialDistance + ((diameter * yOffset) / 1000);
                        
            m_dataLabelInfo.x = pieCenterX + (int) ((PolarInfo.getAdjacent(radialDistance, angle) + 0.5)) - m_dataLabelInfo.halfWidth();
            m_dataLabelInfo.y = pieCenterY + (int) ((PolarInfo.getOpposite(radialDistance, angle) + 0.5)) - m_dataLabelInfo.halfHeight();
        }
    }
}
