/*
 * Places the data label for one slice of a 3D pie chart. layout projects the slice's center and
 * its rim point at the slice angle through the DC into device space, on the top or bottom face. It
 * stores those points and the ellipse axis lengths, then puts the label outside the rim. The label
 * is laid out automatically by the delegate or placed from its stored model location, and the
 * leader line is laid out last. reset and the best-fit and stacked methods reuse the stored device
 * values and the delegate's angle, so they depend on layout having run first.
 */
package com.f1j.chart.threed;

import com.f1j.chart.DataPointInfo;
import com.f1j.chart.Location;
import com.f1j.chart.Painter;
import com.f1j.chart.PieDataLabelInfoDelegate;
import com.f1j.chart.PolarInfo;
import com.f1j.chart.threed.paint.DC;
import com.f1j.chart.threed.paint.Point;
import com.f1j.chart.threed.paint.Wedge;
import com.f1j.paint.Polyline;
import com.f1j.paint.Rectangle;

public class PieDataLabelInfo extends DataLabelInfo {
    /**
     * Device-space point on the slice rim at the slice angle, written by layout; the leader line
     * is laid out from it.
     */
    int m_iDevicePointX;
    int m_iDevicePointY;
    /**
     * Half the slice's x extent in the DC's model coordinates before projection, e.g. fMinX -0.5
     * and fMaxX 0.5 give 0.5.
     */
    float m_fDeviceRadius;
    /**
     * Full ellipse axis lengths passed in by layout; the radius getters halve them.
     */
    private int m_majorAxisLength;
    private int m_minorAxisLength;
    private int m_deviceCenterX;
    private int m_deviceCenterY;
    private PieDataLabelInfoDelegate m_delegate = new PieDataLabelInfoDelegate(this);

    public PieDataLabelInfo(Painter painter, DataPointInfo parent) {
        super(painter, parent);
    }

    public boolean doInvalidateAfterOnScreenDrag() {
        return true;
    }

    public double getAngle() {
        return this.m_delegate.m_dAngle;
    }

    public int getPointX() {
        return this.m_iDevicePointX;
    }

    public int getPointY() {
        return this.m_iDevicePointY;
    }

    public float getViewDistance() {
        return Float.NEGATIVE_INFINITY;
    }

    public void layoutLine(int pointX, int pointY) {
        super.layoutLine(pointX, pointY);
        this.m_delegate.layoutLine(pointX, pointY, this.m_deviceCenterX, this.m_deviceCenterY, this.getMajorAxisRadius(), this.getMinorAxisRadius());
    }

    public void model2ViewXYOffset(Location tempLoc) {
        this.m_delegate.model2ViewXYOffset(tempLoc, this.m_deviceCenterX, this.m_deviceCenterY, this.m_minorAxisLength);
    }

    public void view2ModelXYOffset(Location tempLoc) {
        this.m_delegate.view2ModelXYOffset(tempLoc, this.m_deviceCenterX, this.m_deviceCenterY, this.m_minorAxisLength);
    }

    public void layout4PieBestFit(Rectangle parentBorder, boolean location) {
        // Best fit pushes the label past the ellipse by a fifteenth of the major length on both
        // axes, e.g. major 300 and minor 120 give radii 150 and 60, padded by 20 to 170 and 80.
        int majorAxisLength = this.getMajorAxisRadius() + this.m_majorAxisLength / 15;
        int minorAxisLength = this.getMinorAxisRadius() + this.m_majorAxisLength / 15;
        this.x = (int)((double)this.m_deviceCenterX + PolarInfo.getAdjacent((double)majorAxisLength, this.m_delegate.m_dAngle));
        // Subtracting halfHeight centres the label vertically on the computed point.
        this.y = (int)((double)this.m_deviceCenterY + PolarInfo.getOpposite((double)minorAxisLength, this.m_delegate.m_dAngle)) - this.halfHeight();
        // When location is false the label's right edge sits on the point, so the label extends to
        // its left.
        if (!location) {
            this.x -= this.width;
        }

    }

    public void layoutLine4BestFit(boolean location) {
        this.m_delegate.layoutLine4BestFit(this.m_iDevicePointX, this.m_iDevicePointY, location);
    }

    public void layoutLine4Stacked(boolean location, int labelNo, int seriesNum, Polyline orthogonalLine) {
        this.m_delegate.layoutLine4Stacked(this.m_iDevicePointX, this.m_iDevicePointY, location, labelNo, seriesNum, ((PieSeriesInfo)this.m_dataPointInfo.m_seriesInfo).m_delegate, orthogonalLine);
    }

    public void reset(Rectangle parentbounds) {
        // Repeats layout's placement from the values it stored, with the angle held by the
        // delegate, but without the switch to the top face.
        PolarInfo.positionOutside(this, this.m_deviceCenterX, this.m_deviceCenterY, this.m_iDevicePointX, this.m_iDevicePointY, (double)this.m_fDeviceRadius, this.m_delegate.m_dAngle, (double)this.getMinorAxisRadius(), (double)this.getMajorAxisRadius());
        if (this.isAutoLocation()) {
            this.m_delegate.layoutAuto(this.getCurrentPosition(), this.m_deviceCenterX, this.m_deviceCenterY, this.m_iDevicePointX, this.m_iDevicePointY);
            this.view2Model(false);
        } else {
            this.model2View();
        }

        this.layoutLine(this.m_iDevicePointX, this.m_iDevicePointY);
    }

    void layout(DC dc, Wedge pieSlice, double dPieSliceRadians, float fMinX, float fMaxX, float fYBottom, float fYTop, float fMinZ, float fMaxZ, int majorAxisLength, int minorAxisLength) {
        if (this.isVisible()) {
            this.m_majorAxisLength = majorAxisLength;
            this.m_minorAxisLength = minorAxisLength;
            this.m_fDeviceRadius = Math.abs(fMaxX - fMinX) / 2.0F;
            float fCenterX = (fMinX + fMaxX) / 2.0F;
            float fCenterZ = (fMinZ + fMaxZ) / 2.0F;
            // Slices in the top quadrant are anchored on the top face, others on the bottom face
            boolean topRule;
            if (PolarInfo.inTopQuadrant(dPieSliceRadians)) {
                topRule = true;
            } else {
                topRule = false;
            }

            Point ptDeviceCenter = dc.toDevice(fCenterX, topRule ? fYTop : fYBottom, fCenterZ);
            this.m_deviceCenterX = (int)ptDeviceCenter.x;
            this.m_deviceCenterY = (int)ptDeviceCenter.y;
            float fX = (float)((double)fCenterX + PolarInfo.getAdjacent((double)this.m_fDeviceRadius, dPieSliceRadians));
            float fZ = (float)((double)fCenterZ + PolarInfo.getOpposite((double)this.m_fDeviceRadius, dPieSliceRadians));
            Point ptDevicePoint = dc.toDevice(fX, topRule ? fYTop : fYBottom, fZ);
            this.m_iDevicePointX = (int)ptDevicePoint.x;
            this.m_iDevicePointY = (int)ptDevicePoint.y;
            // Uses dPieSliceRadians directly, because the delegate's angle is only updated at the
            // end of this method.
            PolarInfo.positionOutside(this, this.m_deviceCenterX, this.m_deviceCenterY, this.m_iDevicePointX, this.m_iDevicePointY, (double)this.m_fDeviceRadius, dPieSliceRadians, (double)this.getMinorAxisRadius(), (double)this.getMajorAxisRadius());
            // The default position is recorded here, before auto or manual placement moves the
            // label.
            this.m_iDefaultX = this.midX();
            this.m_iDefaultY = this.midY();
            if (this.isAutoLocation()) {
                short currentPosition = this.getCurrentPosition();
                // A bottom-face slice whose auto position is 2 or 3 has its center and rim point
                // projected again on the top face.
                if (!topRule && (currentPosition == 2 || currentPosition == 3)) {
                    ptDeviceCenter = dc.toDevice(fCenterX, fYTop, fCenterZ);
                    this.m_deviceCenterX = (int)ptDeviceCenter.x;
                    this.m_deviceCenterY = (int)ptDeviceCenter.y;
                    ptDevicePoint = dc.toDevice(fX, fYTop, fZ);
                    this.m_iDevicePointX = (int)ptDevicePoint.x;
                    this.m_iDevicePointY = (int)ptDevicePoint.y;
                }

                this.m_delegate.layoutAuto(currentPosition, this.m_deviceCenterX, this.m_deviceCenterY, this.m_iDevicePointX, this.m_iDevicePointY);
                // Auto layout works in view space and is written back with view2Model; a manual
                // location goes the other way through model2View.
                this.view2Model(false);
            } else {
                this.model2View();
            }

            this.layoutLine(this.m_iDevicePointX, this.m_iDevicePointY);
            // Stored last, so later reset and best-fit calls use this slice's angle.
            this.m_delegate.m_dAngle = dPieSliceRadians;
        }

    }

    private int getMajorAxisRadius() {
        // Integer division truncates, e.g. 301 gives 150.
        return this.m_majorAxisLength / 2;
    }

    private int getMinorAxisRadius() {
        return this.m_minorAxisLength / 2;
    }
}
