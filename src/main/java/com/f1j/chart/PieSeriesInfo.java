/*
 * Lays out, draws and hit-tests the slices of one pie series. layout sizes the labels and gets the
 * series rectangle from the plot's PiePlotInfoDelegate. layoutSlices then gives each point an
 * angle span in proportion to its absolute value, cuts and explodes its wedge, and places its
 * label, finishing with a stacked or best-fit label pass. The slices live in m_pieSlices, which
 * init resizes to the point count, and the label device context is held in m_labelDC only while
 * layoutSlices runs.
 */
package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Rgn;
import com.f1j.util.Array;

class PieSeriesInfo extends SeriesInfo {

    /**
     * Holds the series rectangle, center, axes and totals that the plot delegate and layoutSlices
     * share.
     */
    PieSeriesInfoDelegate m_delegate;

    PieSeriesInfo(Painter painter) {
        this(painter, true);
        }

    PieSeriesInfo(Painter painter, boolean generateObjects) {
        super(painter);
        m_delegate = new PieSeriesInfoDelegate(this, generateObjects);
        }

    /**
     * Each slice's bounds are widened by m_iX18 before being added, then narrowed back, so a
     * returned rectangle owned by the slice is left as it was.
     */
    public void add2PlotPaintRect(Rectangle paintRect) {
        super.add2PlotPaintRect(paintRect);
        int iCount = getSize();
        Rectangle ellipseRect1 = null;
        for (int i=iCount; i-- > 0;) {
            PieSlice pieSlice = getPieSlice(i);
            ellipseRect1 = pieSlice.getBounds();
            ellipseRect1.grow(m_painter.m_iX18, m_painter.m_iX18);
            paintRect.add(ellipseRect1);
            ellipseRect1.grow(-m_painter.m_iX18, -m_painter.m_iX18);
            }
        }

    public boolean checkType(Series series) {
        return series.getType() == 6;
        }

    public DataLabelInfo createDataPointLabelInfo(DataPointInfo dataPointInfo) {
        PieDataLabelInfo dataLabelInfo =
         new PieDataLabelInfo(m_painter, dataPointInfo);
        return dataLabelInfo;
        }

    /**
     * Each point is drawn with its own backdrop line style and brush; bar-of-pie series fill the
     * slice as a polygon, the others as a pie slice.
     */
    public void draw(DC dc) {
        for (int i=0, iCount = getSize(); i < iCount; ++i) {
            DataPoint point = getDataPoint(i);
            dc.setPen(point.getBackDrop().getLineStyle());
            selectBrush(dc, point);
            if (isBarOfPie())
                Painter.translateAndFillPolygon(dc, getPieSlice(i));
            else
                Painter.fillPieSlice(dc, getPieSlice(i));
            }
        }

    public double getDataPointMidAngle(int iPoint) {
        return m_delegate.getDataPointMidAngle(iPoint);
        }

    public Polygon getDataPointPolygon(int iPoint) {
        return getPieSlice(iPoint);
        }

    public Polygon getImageMapPolygon(int iPoint) {
        return getPieSlice(iPoint);
        }

    public PieSeriesInfoDelegate getPieDelegate() {
        return m_delegate;
        }

    public void init(Series series) {
        init(series, true);
    }

    /**
     * The base class sets up the points first, since the slice array is then sized from getSize.
     */
    public void init(Series series, boolean generateObjects) {
        super.init(series, generateObjects);
        m_delegate.init(generateObjects);
        initPieSlices(m_pieSlices, getSize());
        }

    public boolean isPaintable() {
        return m_delegate.isPaintable();
        }

    /**
     * Order matters: labels are sized before getTile, whose label-based shrinking reads their
     * sizes, and slices are laid out only once the tile rectangle is known.
     */
    public void layout(DC dc) {
        m_delegate.sizeLabels(dc);
        getPiePlotInfoDelegate().getTile(m_delegate, dc);
        layoutSlices(dc, true);
        }

    public void relayoutLabels() {
        for (int i=0; i<getSize(); ++i) {
            PieDataLabelInfo index = getPiePointLabelInfo(i);
            PieSlice pieSlice = getPieSlice(i);
            layoutLabel(m_labelDC, index, pieSlice, index.getAngle());
            }
        }

    protected boolean isBarOfPie() {
        return getPlotGroup().isBOPPOPTypeBar();
        }

    /**
     * The first slice containing the point is selected and the search stops, so an overlapping
     * later slice is not considered.
     */
    void checkGUISelection(SelectionInfo selectionInfo) {
        for (int j=0; j < getSize(); j++) {
            PieSlice pieSlice = getPieSlice(j);
            if (pieSlice.contains(selectionInfo.m_x, selectionInfo.m_y)) {
                compareGUISelection(selectionInfo, getPointInfo(j));
                break;
                }
            }
        }

    PiePlotInfoDelegate getPiePlotInfoDelegate() {
        return ((PiePlotInfo)getPlotInfo()).m_delegate;
        }

    PieDataLabelInfo getPiePointLabelInfo(int i) {
        return (PieDataLabelInfo)getPointLabelInfo(i);
        }

    PieSlice getPieSlice(int iIndex) {
        return (PieSlice)m_pieSlices.getObject(iIndex);
        }

    /**
     * Resizes the array to iCount and fills only the newly added positions with fresh slices;
     * existing slices are reused, and shrinking adds nothing.
     */
    void initPieSlices(Array pieSlices, int iCount) {
        int iSize = pieSlices.getSize();
        if (iSize != iCount) {
            pieSlices.setSize(iCount, true);
            for (int i=iSize; i<iCount; ++i)
                pieSlices.setObject(i, new PieSlice());
            }
        }

    void layoutLabel(DC labelDC, PieDataLabelInfo dataPointLabelInfo,
     PieSlice pieSlice, double a) {
        dataPointLabelInfo.layout4Pie(labelDC, pieSlice.m_rect, a);
        }

    /**
     * Slices start at the layout start angle and follow one after another. The pie is a circle
     * centered in the tile, with a radius of half its width.
     */
    void layoutSlices(DC labelDC, boolean bNeedAngleInfo) {
        Plot pPlot = getPlot();
        double fStartAngle = getStartAngleForLayout();
        int iXPieExplosion = pPlot.getExplosionForLayout();
        PlotValues plotValues = getPlotValues(bNeedAngleInfo);
        Rectangle pieRect = m_delegate.m_rect;
        m_delegate.m_centerX = pieRect.midX();
        m_delegate.m_centerY = pieRect.midY();
        m_delegate.m_majorAxis = m_delegate.m_minorAxis = pieRect.halfWidth();
        // Each span is 360 times the point's absolute value over this total. Example: with a total
        // of 100, a point of 30 spans 108 degrees and its label sits at start plus 54. With a
        // total of 0, every slice spans the full 360.
        double fDenom = m_delegate.m_dAbsoluteSeriesYValueTotal;
        double fAngleSpan;
        int iXDataPointExplosion;
        int iXMaxDataPointExplosion = 0;
        boolean bStackedLabels =
         getSize() > 0 ? getPiePointLabelInfo(0).getCurrentPosition()
         == 11 : false;
        // The largest point explosion is gathered only for stacked labels, multiple tiles, or when
        // text may not intersect; otherwise it stays 0.
        if (bStackedLabels
         || !getPiePlotInfoDelegate().isSingleTile()
         || !getChart().getExtendedFeatures().isAllowTextIntersect()) {
            for (int i = 0; i < getSize(); ++i) {
                iXDataPointExplosion = getDataPoint(i).getExplosionForLayout();
                iXMaxDataPointExplosion =
                 Math.max(iXMaxDataPointExplosion, iXDataPointExplosion);
                }
            }
        m_labelDC = labelDC;
        for (int i=0; i<getSize(); ++i) {
            if (fDenom > 0) {
                fAngleSpan = 360 * (Math.abs(plotValues.getValue(i).getYValue())/fDenom);
                }
            else
                fAngleSpan = 360.0;
            PieSlice pieSlice = getPieSlice(i);
            iXDataPointExplosion = getDataPoint(i).getExplosionForLayout();
            pieSlice.m_dStartAngle = fStartAngle;
            pieSlice.m_dAngle = fAngleSpan;
            pieSlice.m_rect.copy(pieRect);
            wedge(pieSlice, iXPieExplosion, iXDataPointExplosion,
             iXMaxDataPointExplosion);
            PieDataLabelInfo dataLabelInfo =
             getPiePointLabelInfo(i);
            layoutLabel(m_labelDC, dataLabelInfo, pieSlice,
             fStartAngle + fAngleSpan/2);
            // Labels are checked against their neighbours as they are placed. Outside the stacked
            // case, the flag is false only for a label at position 9 with no explosion on either
            // the point or the pie.
            if (bStackedLabels)
                m_delegate.checkPrevAndNextLabels(dataLabelInfo, i, false, false);
            else
                m_delegate.checkPrevAndNextLabels(dataLabelInfo, i,
                 (dataLabelInfo.getCurrentPosition() !=
                 9) || (iXDataPointExplosion > 0)
                 || (iXPieExplosion > 0));
            fStartAngle += fAngleSpan;
            }
        // After all slices are placed, the labels get one final pass: stacked against the saved
        // outer plot rectangle, or best fit.
        if (bStackedLabels)
            m_delegate.adjustLabels4Stacked(getPiePlotInfoDelegate()
             .getOriginalPlotRectangle(), m_labelDC);
        else
            m_delegate.adjustLabels4BestFit();
        // The label context is dropped, so it is held only during layout.
        m_labelDC = null;
        }

    void saveClip(DC dc) {
        }

    void restoreClip(DC dc) {
        }

    /**
     * Cuts the slice's wedge from its rectangle, first shrinking the rectangle to make room for
     * explosion and then moving it outward along the slice's mid angle. The shrink uses
     * e*half/(e+100): an explosion of 25 on a half width of 100 gives 2500/125 = 20.
     */
    void wedge(PieSlice pieSlice,
     int iXExplosion, int iXDataPointExplosion,
     int iXMaxShrink, int iXMaxDataPointExplosion, boolean bExplode,
     boolean bResize) {
        int iCenterXOld = 0;
        int iCenterYOld = 0;
        boolean bExplosionDataPointDefined = false;
        Rectangle rect = pieSlice.m_rect;
        double fStartAngle = pieSlice.m_dStartAngle;
        double fAngle = pieSlice.m_dAngle;
        boolean bExploded =
         (iXExplosion > 0) || (iXDataPointExplosion > 0)
          || (iXMaxDataPointExplosion > 0);
        if (bExploded) {
            iCenterXOld = rect.midX();
            iCenterYOld = rect.midY();
            // A point explosion of -1 or less never counts as set; otherwise it counts when it
            // differs from the pie explosion.
            bExplosionDataPointDefined =
             iXDataPointExplosion > -1 && (iXDataPointExplosion != iXExplosion);
            int iWidth95 = rect.halfWidth();
            // at the largest pie explosion only smaller point explosions count as their own
            if ((iXExplosion == Helpers.kPlotExplosionMax) && (iXDataPointExplosion > -1))
                bExplosionDataPointDefined = iXDataPointExplosion < iXExplosion;
            int iXShift = (iXExplosion*iWidth95)/(iXExplosion + 100);
            // The pie-wide shrink applies unless a per-point explosion is set and the pie
            // explosion is 0.
            if (!bExplosionDataPointDefined || (iXExplosion != 0))
                rect.grow(-iXShift, -iXShift);
            // With no pie explosion but some point exploded, every slice shrinks by the largest
            // point explosion, so all slices keep the same radius and only those with their own
            // explosion move.
            if ((iXMaxDataPointExplosion != 0)
             && (iXExplosion == 0)) {
                iXShift = (iXMaxDataPointExplosion*iWidth95)/
                 (iXMaxDataPointExplosion + 100);
                rect.grow(-iXShift, -iXShift);
                bExplode =
                 bExplode && (bExplosionDataPointDefined || (iXExplosion > 0));
                }
            if (bExplode) {
                if (bExplosionDataPointDefined) {
                    // Shift distance: a plain percentage of the half width when no maximum point
                    // explosion was gathered, otherwise the same e/(e+100) rule as the shrink.
                    // Adding 0.5 before truncating rounds the offsets.
                    if (iXMaxDataPointExplosion == 0)
                        iXShift = iWidth95*iXDataPointExplosion/100;
                    else
                        iXShift = (iXDataPointExplosion*iWidth95)/(iXDataPointExplosion + 100);
                    }
                double fHalfAngle = fStartAngle + fAngle/2.0;
                rect.translate(
                 (int)(iXShift*com.f1j.math.Math.cos(fHalfAngle) + 0.5),
                 (int)(iXShift*com.f1j.math.Math.sin(fHalfAngle) + 0.5));
                }
            }
        rect.grow(-iXMaxShrink, -iXMaxShrink);
        PolarInfo.wedge(pieSlice, rect, fStartAngle, fAngle, bResize);
        // When the point has its own explosion and the painter's bounds check, given the slope of
        // the move, returns true, the wedge is cut a second time from rect.
        if (bExplosionDataPointDefined
         && m_painter.checkWedgeBounds((iCenterYOld - rect.midY())/
         (double)(iCenterXOld - rect.midX()), pieSlice.getBounds(), rect))
            PolarInfo.wedge(pieSlice, rect, fStartAngle, fAngle, bResize);
        }

    /**
     * Standard form: no extra shrink, explosion on, resize on.
     */
    void wedge(PieSlice pieSlice, int iXExplosion, int iXDataPointExplosion,
     int iXMaxDataPointExplosion) {
        wedge(pieSlice, iXExplosion, iXDataPointExplosion,
         0, iXMaxDataPointExplosion, true, true);
        }

    public Draggable createSelectionDraggable(Mouser mouser, DataPointInfo dataPointInfo) {
        return new DragPieSlice(mouser, dataPointInfo);
        }

    public void getSelectionRgn(Rgn rgn) {
        for (int i=getSize(); i-- > 0;)
            SelectionInfo.getSelRgn4MidPieSlice(rgn, getDataPointPolygon(i));
        }

    public void getSelectionRgn4DataPoint(Rgn rgn, int iPoint) {
        SelectionInfo.getSelRgn4PieSlice(rgn, getDataPointPolygon(iPoint));
        }

    /**
     * With several tiles, a point can be dragged only when the pie itself is not exploded.
     */
    public boolean isDataPointSelectionDraggable() {
        return getPiePlotInfoDelegate().isSingleTile() ? true
         : getPlot().getExplosionForLayout() == 0;
        }

    static Class pieSliceClass;
    /**
     * The slice class is looked up by name once and kept in the static field for later instances.
     */
    private Array m_pieSlices = new Array(PieSeriesInfo.pieSliceClass == null ?
      (PieSeriesInfo.pieSliceClass = PieSeriesInfo.classForName("com.f1j.chart.PieSlice")) : PieSeriesInfo.pieSliceClass);

    private DC m_labelDC;

    /**
     * A missing class is rethrown as NoClassDefFoundError carrying the original message.
     */
    static Class classForName(String className) {
        try {
          return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
      }

    }
