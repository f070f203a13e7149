/*
 * Positions a pie, doughnut or bar-of-pie data label and its leader line. Each layout method picks
 * an anchor point on the slice or bar (m_iPointX/m_iPointY) and a default label box. It then keeps
 * the automatic placement and records it with view2Model, or applies the stored model position
 * with model2View. It ends by routing the leader line through layoutLine. The slice angle and the
 * pie geometry live in a PieDataLabelInfoDelegate that shares this label's box and polyline, and
 * the line helpers read the anchor the last layout call set.
 */
package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Polygon;
import com.f1j.paint.Polyline;
import com.f1j.paint.Rectangle;

public class PieDataLabelInfo extends DataLabelInfo {

    /******************************************************************************
     * Fields
     ******************************************************************************/
 
    private PieDataLabelInfoDelegate m_delegate;

    /**
     * X of the anchor the leader line starts from: on the pie edge at the slice angle after
     * layout4Pie, or the middle of the series rectangle's right edge after layout4BarOfPie.
     */
    int m_iPointX;
    
    int m_iPointY;
    
    /**
     * Set by layout4BarOfPie and never cleared in this class; once true, layout4PieBestFit does
     * nothing and layoutLine takes its bar-of-pie branch.
     */
    boolean m_bIsBarOfPie = false;

    /******************************************************************************
     * Constructors
     ******************************************************************************/
    public PieDataLabelInfo(Painter painter, DataPointInfo dataPointInfo) {
        super(painter, dataPointInfo);
        // The delegate keeps this label so it can move x/y and rewrite the polyline directly.
        m_delegate = new PieDataLabelInfoDelegate(this);
    }
    
    /******************************************************************************
     * Methods
     ******************************************************************************/
    /**
     * Only applies to pie Charts, not donuts
     * @return m_dAngle
     */
    public double getAngle() {
        // Holds 0 until layout4Pie or layout4BarOfPie stores the slice angle, with angles of 270
        // or more lowered by 360.
        return m_delegate.m_dAngle;
    }
    
    /**
     * Non-zero only for a bar-type type-10 plot: the label's text height in its layout font,
     * raised to m_iX72 when below m_iX144 + m_iX36.
     */
    public int getOffset(DC dc) {
        int offset = 0;
        if (isBopPopTypeBar()) {
            m_painter.selectFontForLayout(dc, getLabel());
            offset = dc.getTextHeight();
            if (offset < m_painter.m_iX144 + m_painter.m_iX36)
                offset = m_painter.m_iX72;
        }
        return offset;
    }

    public int getPointX() {
        return m_iPointX;
    }

    public int getPointY() {
        return m_iPointY;
    }
    
    /**
     * The series rectangle's centre and width serve as the pie centre and diameter for the
     * delegate.
     */
    public void model2ViewXYOffset(Location location) {
        Rectangle seriesRect = getSeriesRect();
        m_delegate.model2ViewXYOffset(location, seriesRect.midX(), seriesRect.midY(), seriesRect.width);
    }
    
    /**
     * Compute what this label would offset from default location based on currentLocation settings
     *  
     * @param location the location that receives the computed offset
     */
    public void view2ModelXYOffset(Location location) {
        // Offsets are stored as degrees from the default angle and thousandths of the diameter
        // from the default radius.
        Rectangle seriesRect = getSeriesRect();
        m_delegate.view2ModelXYOffset(location, seriesRect.midX(), seriesRect.midY(), seriesRect.width);
    }

    /**
     * Places the label just outside the pie at radius halfWidth + width/15, using the angle from
     * the last layout4Pie; e.g. width 300 gives radius 150 + 20 = 170, and the box is centred
     * vertically on that point.
     */
    public void layout4PieBestFit( Rectangle seriesRect, boolean bOnRightSide ) {
        if (!m_bIsBarOfPie) {
            int radius = seriesRect.halfWidth() + seriesRect.width /15;
            x = (int) ((double) seriesRect.midX() + 
                        PolarInfo.getAdjacent( radius, m_delegate.m_dAngle ) + 0.5 );
            y = (int) ( (double) seriesRect.midY() + 
                        PolarInfo.getOpposite( radius, m_delegate.m_dAngle ) +  0.5 )
                        - halfHeight();

            // On the left side the box's right edge, not its left, sits on the computed point.
            if ( !bOnRightSide ) x = x - width;

            view2Model(false);
        }
    }
    
    /**
     * Re-places the label from the anchor and angle stored by the last layout4Pie, without
     * recomputing them or the default centre.
     */
    public void reset(Rectangle seriesRect) {
        int radius = seriesRect.halfWidth();
        int centerX = seriesRect.midX();
        int centerY = seriesRect.midY();        
        PolarInfo.positionOutside(this, centerX, centerY, m_iPointX, m_iPointY, radius, m_delegate.m_dAngle);
        if (isAutoLocation()) {
            m_delegate.layoutAuto(getCurrentPosition(), centerX, centerY, m_iPointX, m_iPointY);
            view2Model(false);
        } else {
            model2View();
        }
        layoutLine(m_iPointX, m_iPointY);
    }

    public void layout4Pie( DC dc, Rectangle seriesRect, double fAngle ) {
        if (isVisible()) {
            int radius = seriesRect.halfWidth();
            int centerX = seriesRect.midX();
            int centerY = seriesRect.midY();
            // Adding 0.5 before the int cast rounds to the nearest pixel when the sum is positive.
            m_iPointX = (int) ( (double) centerX + PolarInfo.getAdjacent( radius, fAngle ) + 0.5);
            m_iPointY = (int) ( (double) centerY + PolarInfo.getOpposite( radius, fAngle ) + 0.5);
            
            PolarInfo.positionOutside( this, centerX, centerY, m_iPointX, m_iPointY, radius, fAngle );
            // The default centre is the reference the delegate measures angle and radius offsets
            // from.
            m_iDefaultX = midX();
            m_iDefaultY = midY();
            if ( isAutoLocation() ) {
                // For positions 2 and 3 the delegate moves the label 75% or 50% of the way from
                // the centre to the anchor; other positions keep the outside placement.
                m_delegate.layoutAuto(getCurrentPosition(), centerX, centerY, m_iPointX, m_iPointY);
                view2Model( false );
            } else model2View();
            layoutLine( m_iPointX, m_iPointY );
            
            // Stored after layout, so reset and layout4PieBestFit use this angle; e.g. 300 is kept
            // as -60, 90 stays 90.
            m_delegate.m_dAngle = fAngle >= 270. ? fAngle - 360. : fAngle;
        }
    }

    public void layout4BarOfPie( DC dc, Rectangle seriesRect, double fAngle ) {
        if (isVisible()) {
            int iGap = getOffset(dc);
            
            // Default box sits to the right of the series rectangle, gapped by getOffset and
            // centred vertically on it.
            int iDefaultX = seriesRect.right() + iGap;
            int iDefaultY = seriesRect.midY() - halfHeight();
            
            m_iDefaultX = iDefaultX;
            m_iDefaultY = iDefaultY;
            
            if (isAutoLocation()) {
                // Positions 1 and 9 use the default; 2 centres the label horizontally at the
                // rectangle's top; 3 centres it in the rectangle; any other value leaves x and y
                // unchanged.
                switch (getCurrentPosition()) {
                case 1:
                case 9:
                    x = iDefaultX;
                    y = iDefaultY;
                    break;
                case 2:
                    x = seriesRect.midX() - halfWidth();
                    y = seriesRect.y;
                    break;
                case 3:
                    x = seriesRect.midX() - halfWidth();
                    y = seriesRect.midY() - halfHeight();
                    break;
                }
                view2Model(false);
            } else model2View();

            m_iPointX = seriesRect.right();
            m_iPointY = seriesRect.midY();
            
            // Must be set before layoutLine so its bar-of-pie branch runs.
            m_bIsBarOfPie = true;
            layoutLine( m_iPointX, m_iPointY );
            
            m_delegate.m_dAngle = fAngle >= 270. ? fAngle - 360. : fAngle;
        }
    }
    
    public boolean doInvalidateAfterOnScreenDrag() {
        return true;
    }
    
    void layout4Doughnut(DC dc, Polygon polygon) {
        if (isVisible()) {
            computeSize(dc);
            
            // Get the midpoint of each axis and then the midpoint of the
            // centers
            int x75 = polygon.xpoints[polygon.npoints * 75 / 100];
            // With 40 polygon points, indices 30 and 10 are used; their midpoint becomes the label
            // centre.
            int y75 = polygon.ypoints[polygon.npoints * 75 / 100];
            int x25 = polygon.xpoints[polygon.npoints * 25 / 100];
            int y25 = polygon.ypoints[polygon.npoints * 25 / 100];
            // 50 * sum / 100 takes the integer midpoint of the two coordinates.
            int centerX = 50 * (x75 + x25) / 100;
            int centerY = 50 * (y75 + y25) / 100;

            // Place the origin of the data label
            x = centerX - halfWidth();
            y = centerY - halfHeight();
            m_iDefaultX = midX();
            m_iDefaultY = midY();

            // Move the label
            if (isAutoLocation())
                view2Model(false);
            else
                model2View();
            
            // The leader line starts from that midpoint rather than from m_iPointX/m_iPointY.
            layoutLine(centerX, centerY);
        }
    }        
    
    public void layoutLine4BestFit(boolean right) {
        // Uses the anchor from the last layout call.
        m_delegate.layoutLine4BestFit(m_iPointX, m_iPointY, right);
    }
    
    public void layoutLine4Stacked(boolean bOnRightSide, int upper, int lower, Polyline adjusted) {
        // The series must be a PieSeriesInfo; its delegate supplies the pie centre and rectangle.
        m_delegate.layoutLine4Stacked(m_iPointX, m_iPointY, bOnRightSide, upper, lower, ((PieSeriesInfo)m_dataPointInfo.m_seriesInfo).m_delegate, adjusted);        
    }
    
    /* (non-Javadoc)
     * @see com.f1j.chart.DataLabelInfo#layoutLine(int, int)
     */
    public void layoutLine( int rx, int ry ) {
        // The base class builds the line first, and the branches below may then collapse its first
        // segment to a single point.
        super.layoutLine(rx, ry);
        
        if (m_bIsBarOfPie) {
            // && binds tighter than ||, so automatic placement alone collapses the first segment.
            if (isPolyline() && (midX() < rx) || isAutoLocation())
                m_polyline.setFirstSegment( rx, ry, rx, ry);
        } else {
            Rectangle seriesRect = getSeriesRect(); 
            // Width is passed as both axes because the pie is treated as a circle of that
            // diameter.
            m_delegate.layoutLine( rx, ry, seriesRect.midX(), seriesRect.midY(), seriesRect.width, seriesRect.width );
        }
    }

    /******************************************************************************
     * Internal Helper Methods
     ******************************************************************************/

    private Rectangle getSeriesRect() {
        // Fails with ClassCastException unless the series is a PieSeriesInfo.
        return ((PieSeriesInfo)getSeriesInfo()).m_delegate.m_rect;
    }
    
    /**
     * Returns true if the plot group that will manage this data label is Bar of Pie.
     * @return whether the plot group is of the bar of pie type
     */
    private boolean isBopPopTypeBar() {
        // Type 10 is the chart type PiePlotInfo maps to PieBopPopSeriesInfo.
        return (getSeriesInfo().getPlotGroup().getType() == 10) &&
                getSeriesInfo().getPlotGroup().isBOPPOPTypeBar();
    }
}
