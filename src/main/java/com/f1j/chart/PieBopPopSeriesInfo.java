/*
 * Lays out and draws a pie whose last data point is broken out into a second chart held by a
 * PieBopPopExtraSeriesInfo, and joins the two with a pair of series lines. Most operations run on
 * the main series first and then forward to the extra series info. Data points are addressed as
 * one combined range, where indices from getSize() onward map into the extra series. Layout must
 * run before drawing: the main pie is sized first, then the extra chart, and the series lines are
 * computed last from both results. init creates or discards the line geometry to match the plot
 * group's series-line visibility.
 */
package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Point;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Rgn;
import com.f1j.util.ObjectArray;

/**
 * Main-pie series info that owns its extra series info and the optional connecting lines.
 */
class PieBopPopSeriesInfo extends PieSeriesInfo
{
    /**
     * Created once in the constructor and never reassigned, so every method can use it without a
     * null check.
     */
    private PieBopPopExtraSeriesInfo m_extraSeriesInfo;
    /**
     * Null means series lines are hidden; when present it holds two lines, index 0 and index 1,
     * filled in by layoutSeriesLines.
     */
    private LineArrayInfo m_seriesLinesInfo;

    PieBopPopSeriesInfo(Painter painter)
    {
        super(painter);
        // The extra info gets this object as well as the painter.
        m_extraSeriesInfo = new PieBopPopExtraSeriesInfo(painter, this);
    }

    public void add2PlotPaintRect(Rectangle r)
    {
        // Grows the rectangle to cover the main pie first, then the extra chart.
        super.add2PlotPaintRect(r);
        m_extraSeriesInfo.add2PlotPaintRect(r);
    }

    public boolean checkType(Series series)
    {
        // Accepts only series whose type code equals 10.
        return series.getType() == 10;
    }

    /**
     * Keeps newSelectable when in tip mode, or when the selected label belongs to either series or
     * to any point of either; otherwise selection moves to the series data label through the plot
     * info.
     */
    public void compareDataLabelGUISelection(SelectionInfo curSelInfo, DataLabelInfo newSelectable)
    {
        boolean containsAny = false;
        Object dataLabel = curSelInfo.getCurSelectedItem();
        if (curSelInfo.isTipMode() || dataLabel == m_series.getDataLabel() || (dataLabel == m_extraSeriesInfo.m_series.getDataLabel()))
            containsAny = true;
        else
        {
            // Identity scans over the main points, then the extra points; each stops at the first
            // match.
            for (int j = 0; j < getSize(); j++)
            {
                DataPoint existingData = getDataPoint(j);
                if (dataLabel == existingData.getDataLabel())
                {
                    containsAny = true;
                    break;
                }
            }
            if (!containsAny)
            {
                for (int j = 0; j < m_extraSeriesInfo.getSize(); j++)
                {
                    DataPoint existingData = m_extraSeriesInfo.getDataPoint(j);
                    if (dataLabel == existingData.getDataLabel())
                    {
                        containsAny = true;
                        break;
                    }
                }
            }
        }
        if (containsAny)
            curSelInfo.setNewSelectable(newSelectable);
        else
            getPlotInfo().selectSeriesDataLabelInfo(curSelInfo, this);
    }

    /**
     * If newSelectable is null, containsAny stays false and this series info itself becomes the
     * new selectable.
     */
    public void compareGUISelection(SelectionInfo curSelInfo, DataPointInfo newSelectable)
    {
        boolean containsAny = false;
        if (newSelectable != null)
        {
            Object selectedItem = curSelInfo.getCurSelectedItem();

            // The selected item counts as ours if it is either series object or any point of
            // either series.
            if (curSelInfo.isTipMode() || (selectedItem == m_series) || (selectedItem == m_extraSeriesInfo.m_series))
                containsAny = true;
            else
            {
                for (int j = 0; j < getSize(); j++)
                    if (selectedItem == getDataPoint(j))
                    {
                        containsAny = true;
                        break;
                    }
                if (!containsAny)
                {
                    for (int j = 0; j < m_extraSeriesInfo.getSize(); j++)
                        if (selectedItem == m_extraSeriesInfo.getDataPoint(j))
                        {
                            containsAny = true;
                            break;
                        }
                }
            }
        }
        if (containsAny)
            curSelInfo.setNewSelectable(newSelectable);
        else
            curSelInfo.setNewSelectable(this);
    }

    public PieBopPopExtraSeriesInfo getExtraSeriesInfo()
    {
        return m_extraSeriesInfo;
    }

    public void draw(DC dc)
    {
        super.draw(dc);
        m_extraSeriesInfo.draw(dc);
    }

    /**
     * Image-map points use the same combined indexing as getPointInfoCombined.
     */
    public DataPointInfo getImageMapPointInfo(int iIndex)
    {

        return getPointInfoCombined(iIndex);

    }

    /**
     * With 5 main points, index 7 maps to slice 2 of the extra chart.
     */
    public Polygon getImageMapPolygon(int iIndex)
    {
        if (iIndex >= getSize())
            return m_extraSeriesInfo.getPieSlice(iIndex - getSize());
        else
            return getPieSlice(iIndex);
    }

    public int getImageMapPolygonCount()
    {
        return getPointCount();
    }

    public int getPointCount()
    {
        return getSize() + m_extraSeriesInfo.getSize();
    }

    public DataPointInfo getPointInfoCombined(int iIndex)
    {
        // Indices below getSize() read the main series; the rest are shifted down into the extra
        // series.
        return iIndex >= getSize()
                ? m_extraSeriesInfo.getPointInfo(iIndex - getSize())
                : getPointInfo(iIndex);
    }

    public DataLabelInfo getPointLabelInfo(int iIndex)
    {
        DataPointInfo dpi = getPointInfoCombined(iIndex);
        return dpi == null ? null : dpi.m_dataLabelInfo;
    }

    /**
     * The main region is always added; the extra chart's region is added only when bOnlyGraphic is
     * true.
     */
    public void getSelectionRgn(Rgn polar, boolean bOnlyGraphic)
    {
        super.getSelectionRgn(polar);
        if (bOnlyGraphic)
            m_extraSeriesInfo.getSelectionRgn(polar,false);
    }

    /**
     * Returns half the angle of the broken-out point. The int cast binds before the division, so
     * 91.8 degrees becomes 91 and the method returns 45. A secondary-value point gives 0, and a
     * zero total gives 360, which returns 180.
     */
    public int getStartAngleForLayout()
    {
        DataPoint lastDP = getMainExtraDataPoint();
        double angle;
        if (lastDP.isSecondaryValue())
            angle = 0.0;
        else
        {
            double total = m_delegate.m_dAbsoluteSeriesYValueTotal;
            angle = total > 0.0 ? 360.0 * (lastDP.getYValueAbsolute() / total) : 360D;
        }

        return (int) angle / 2;
    }

    /**
     * Counts visible labels over both series; every point is expected to have label info.
     */
    int getVisibleDataLabelInfoCount()
    {
        int count = 0;
        for (int j = getSize(); j --> 0;)
            if (getPointLabelInfo(j).isVisible())
                count++;
        for (int j = m_extraSeriesInfo.getSize(); j --> 0;)
            if (m_extraSeriesInfo.getPointLabelInfo(j).isVisible())
                count++;

        return count;
    }

    /**
     * Extra info is initialised after the main series and with false, before the series lines are
     * built.
     */
    public void init(Series series)
    {
        super.init(series);
        m_extraSeriesInfo.init(series, false);
        Line lineSeriesLine = getPlotGroup().getSeriesLines();

        if (lineSeriesLine.isVisible())
        {
            // An existing LineArrayInfo is reused; a new one is made only when none exists yet.
            if (!isSeriesLines())
                m_seriesLinesInfo = new LineArrayInfo(m_painter, Resources.rscSeriesLines, (short)0xF, true, false);
            m_seriesLinesInfo.preInit(lineSeriesLine);
            // Sized for the two connecting lines.
            m_seriesLinesInfo.init(2);
        }
        else
        if (isSeriesLines())
        {
            // Cleared before it is dropped so the hidden state is again null.
            m_seriesLinesInfo.clear();
            m_seriesLinesInfo = null;
        }
    }

    public void layout(DC dc)
    {
        PlotInfo plotInfo = getPlotInfo();
        // With no plot area, nothing is laid out and the earlier geometry stays.
        if (plotInfo.width > 0 && plotInfo.height > 0)
        {
            // The order is required because layoutSeriesLines reads the rectangles and slices that
            // the two calls before it produce.
            layoutMainPie(dc);
            m_extraSeriesInfo.layout(dc);
            layoutSeriesLines();
        }
    }

    void checkGUISelection(SelectionInfo curSelInfo)
    {
        super.checkGUISelection(curSelInfo);
        m_extraSeriesInfo.checkGUISelection(curSelInfo);
    }

    void checkGUISelectionDataLabels(SelectionInfo curSelInfo)
    {
        super.checkGUISelectionDataLabels(curSelInfo);
        m_extraSeriesInfo.checkGUISelectionDataLabels(curSelInfo);
    }

    void drawSeriesLines(DC dc, SelectionInfo curSelInfo)
    {
        if (isPaintable() && isSeriesLines())
        {
            // Clip state is saved and restored around the lines so later drawing sees the old
            // clip.
            saveClip(dc);
            m_seriesLinesInfo.draw(dc, curSelInfo);
            restoreClip(dc);
        }
    }

    void initSeriesDataLabelInfo(SeriesDataLabelInfo sdi)
    {
        ObjectArray labels = sdi.getLabelArray();
        // Sized to the visible count; the loops below fill it main-first, so index ends equal to
        // that count.
        labels.setSize(getVisibleDataLabelInfoCount(), true);
        int index = 0;
        for (int j = 0; j < getSize(); j++)
        {
            DataLabelInfo dpi = getPointLabelInfo(j);
            if (dpi.isVisible())
                labels.setObject(index++, dpi);
        }

        for (int j = 0; j < m_extraSeriesInfo.getSize(); j++)
        {
            DataLabelInfo dpi = m_extraSeriesInfo.getPointLabelInfo(j);
            if (dpi.isVisible())
                labels.setObject(index++, dpi);
        }

    }

    private PieSeriesInfoDelegate getExtraDelegate()
    {
        return m_extraSeriesInfo.m_delegate;
    }

    /**
     * The last data point of the main series, the one whose slice stands for the extra chart.
     */
    private DataPoint getMainExtraDataPoint()
    {
        return m_series.getDataPoint(m_series.getDataPointCount() - 1);
    }

    private boolean isSeriesLines()
    {
        return m_seriesLinesInfo != null;
    }

    /**
     * Sizes the labels, takes the tile rectangle, then squares it on its shorter side and lays out
     * the slices.
     */
    private void layoutMainPie(DC dc)
    {
        m_delegate.sizeLabels(dc);

        getPiePlotInfoDelegate().getTile(m_delegate, dc);

        Rectangle r = m_delegate.m_rect;

        int piePercent = getPlotGroup().getBOPPOPSizePercent();

        // isVert is true when the rectangle is wider than tall; the square side is then the
        // height.
        boolean isVert = r.height < r.width;
        int size = isVert ? r.height : r.width;
        // A percent above 100 shrinks the pie: side 300 at 150 percent becomes 200.
        if (piePercent > 100)
            size = (size * 100) / piePercent;

        // Shifts the square to centre it on the shrunk axis: height 300 and side 200 moves y down
        // by 50.
        if (isVert)
            r.setBounds(r.x, r.y - (size - r.height) / 2, size, size);
        else
            r.setBounds(r.x - (size - r.width) / 2, r.y, size, size);

        layoutSlices(dc, true);
        // Only the broken-out slice gets a label here, and only when the extra series has a
        // positive total.
        if (getExtraDelegate().m_dAbsoluteSeriesYValueTotal > 0.0)
            layoutLabel(dc, getPiePointLabelInfo(getSize() - 1), getPieSlice(getSize() - 1), 0.0);

    }

    private void layoutSeriesLines()
    {
        if (isSeriesLines())
        {
            PieSeriesInfoDelegate delegate = getExtraDelegate();
            PieSlice s = getPieSlice(getSize() - 1);
            Rectangle mainPie = m_delegate.m_rect;

            // Both lines collapse to zero length at the main pie's centre when the extra total is
            // not positive or when the slice's horizontal extent lies inside the extra rectangle.
            if (delegate.m_dAbsoluteSeriesYValueTotal <= 0.0 || s.getBounds().x >= delegate.m_rect.x && s.getBounds().right() <= delegate.m_rect.right())
            {
                int x = mainPie.midX();
                int y = mainPie.midY();
                m_seriesLinesInfo.set(0, x, y, x, y);
                m_seriesLinesInfo.set(1, x, y, x, y);
            } else
            {
                // first line runs from p1 to p2, second line from p3 to p4
                Point p1 = m_painter.getGlobalPoint();
                // Borrowed from the painter; both exits below release all four.
                Point p2 = m_painter.getGlobalPoint();
                Point p3 = m_painter.getGlobalPoint();
                Point p4 = m_painter.getGlobalPoint();
                // Defaults take slice vertex 1 and the last vertex as line starts; vertex 0 is
                // used as the slice centre.
                int p1x = s.xpoints[1];
                int p3x = s.xpoints[s.npoints - 1];
                int p1y = s.ypoints[1];
                int p3y = s.ypoints[s.npoints - 1];
                // doPie1First is true when the slice starts left of the extra chart, and it
                // selects which side each tangent takes.
                boolean doPie1First = s.getBounds().x < delegate.m_rect.x;
                p1.x = p1x;
                p3.x = p3x;
                p1.y = p1y;
                p3.y = p3y;
                // For bars, the ends sit on the near vertical edge at top and bottom; otherwise at
                // the extra chart's centre column.
                p2.x = p4.x = isBarOfPie() ? doPie1First ? delegate.m_rect.x : delegate.m_rect.right() : delegate.m_rect.midX();
                p2.y = isBarOfPie() ? delegate.m_rect.y : delegate.m_rect.midY();
                p4.y = delegate.m_rect.bottom();
                PieBopPopExtraSeriesInfo extraInfo = getExtraSeriesInfo();
                Plot plot = extraInfo.getPlot();
                int expl2 = plot.getExplosionForLayout();

                int cx = s.xpoints[0];
                int cy = s.ypoints[0];
                // Explosion shrinks the radius to r - e*r/(e+100): half-width 100 with explosion
                // 25 gives 80.
                int mainRadius = expl2 > 0 ? mainPie.halfWidth() - (expl2 * mainPie.halfWidth()) / (expl2 + 100) : mainPie.halfWidth();
                if (isBarOfPie())
                {
                    // When the slice centre lies within the bar's horizontal range, all four
                    // points collapse to the main pie's centre.
                    if (s.xpoints[0] >= delegate.m_rect.x && s.xpoints[0] <= delegate.m_rect.right())
                    {
                        p1.x = p2.x = p3.x = p4.x = m_delegate.m_rect.midX();
                        p1.y = p2.y = p3.y = p4.y = m_delegate.m_rect.midY();
                    }
                    else
                    {
                        // Tangents from the main circle to the two end points treated as
                        // zero-radius circles.
                        PolarInfo.getTangentLineBetween2Circles(cx, cy, p2.x, p2.y, mainRadius, 0, doPie1First, p1, p2);
                        PolarInfo.getTangentLineBetween2Circles(cx, cy, p4.x, p4.y, mainRadius, 0, !doPie1First, p3, p4);
                        // If either tangent start leaves the slice bounds, the starts revert to
                        // the slice vertices while the ends are kept.
                        if (!s.getBounds().contains(p1.x, p1.y) || !s.getBounds().contains(p3.x, p3.y))
                        {
                            p1.x = p1x;
                            p3.x = p3x;
                            p1.y = p1y;
                            p3.y = p3y;
                        }
                    }
                } else
                {
                    int mx2 = delegate.m_rect.midX();
                    int my2 = delegate.m_rect.midY();
                    int radius2 = expl2 > 0
                            ? delegate.m_rect.halfWidth() - (expl2 * delegate.m_rect.halfWidth()) / (expl2 + 100)
                            : delegate.m_rect.halfWidth();
                    // When the slice reaches past the extra chart's right edge, tangents start at
                    // the slice vertices as zero-radius circles.
                    if (s.getBounds().right() > delegate.m_rect.right())
                    {
                        PolarInfo.getTangentLineBetween2Circles(p1.x, p1.y, mx2, my2, 0, radius2, doPie1First, p1, p2);
                        PolarInfo.getTangentLineBetween2Circles(p3.x, p3.y, mx2, my2, 0, radius2, !doPie1First, p3, p4);
                    } else
                    {
                        // Otherwise tangents are taken between the two circles, falling back to
                        // vertex starts if they leave the slice bounds.
                        PolarInfo.getTangentLineBetween2Circles(cx, cy, mx2, my2, mainRadius, radius2, doPie1First, p1, p2);
                        PolarInfo.getTangentLineBetween2Circles(cx, cy, mx2, my2, mainRadius, radius2, !doPie1First, p3, p4);
                        if (!s.getBounds().contains(p1.x, p1.y) || !s.getBounds().contains(p3.x, p3.y))
                        {
                            p1.x = p1x;
                            p3.x = p3x;
                            p1.y = p1y;
                            p3.y = p3y;
                            PolarInfo.getTangentLineBetween2Circles(p1.x, p1.y, mx2, my2, 0, radius2, doPie1First, p1, p2);
                            PolarInfo.getTangentLineBetween2Circles(p3.x, p3.y, mx2, my2, 0, radius2, !doPie1First, p3, p4);
                        }
                    }
                    // Without explosions the lines are stored here and the method returns early,
                    // after releasing the points.
                    if (!getPlot().isAnyExploded())
                    {
                        m_seriesLinesInfo.set(0, p1.x, p1.y, p2.x, p2.y);
                        m_seriesLinesInfo.set(1, p3.x, p3.y, p4.x, p4.y);
                        m_painter.releaseGlobalPoints(4);
                        return;
                    }
                    // Exploded slices are off-centre, so the line ends are re-aimed at them.
                    provideTangentsForExplodedSlices(p1,p2,p3,p4,mx2,my2,
                            extraInfo,doPie1First,cx,cy,mainRadius,radius2);
                }
                m_seriesLinesInfo.set(0, p1.x, p1.y, p2.x, p2.y);
                m_seriesLinesInfo.set(1, p3.x, p3.y, p4.x, p4.y);
                m_painter.releaseGlobalPoints(4);
            }
        }
    }

    // Re-aims the series lines at the exploded slices of the extra pie that their ends fall on
    private void provideTangentsForExplodedSlices(Point p1, Point p2, Point p3, Point p4,
                                                  int mx2, int my2, PieBopPopExtraSeriesInfo extraInfo,
                                                  boolean doPie1First, int cx, int cy, int mainRadius, int radius2) {

        // Angles of the current line ends about the extra chart's centre; only the first one is
        // raised by a full turn before being tested against each slice's range.
        double rightLimitAngle = PolarInfo.getAngle(p2.x,p2.y,mx2,my2)+360.0;
        double leftLimitAngle = PolarInfo.getAngle(p4.x,p4.y,mx2,my2);
        double startAngle = 0.0;
        // Slice ranges start at the extra chart's layout start angle and advance by each sweep.
        double lastDpStartAngle = extraInfo.getStartAngleForLayout();
        PlotValues pv = extraInfo.getPlotValues(false);

        // Positive here, since layoutSeriesLines only calls this after its total check.
        double total = getExtraDelegate().m_dAbsoluteSeriesYValueTotal;

        Plot mainPlot = extraInfo.getPlot();
        int mainExplosion = mainPlot.getExplosionForLayout();

        int lastPie = extraInfo.getSize();

        boolean foundP1 = false;

        for (int j = 0; j < lastPie; j++) {

            // Sweeps use absolute values: -30 out of a total of 120 gives 90 degrees.
            double sweepAngle = 360.0 * (Math.abs(pv.getValue(j).getYValue()) / total);
            double newStart = lastDpStartAngle;
            double newEnd = lastDpStartAngle + sweepAngle;

            // Keeps ranges comparable: a start of 400 with a sweep of 20 becomes 40 to 60.
            if (newStart >= 360.0) {
                newStart = newStart % 360.0;
                newEnd = newEnd % 360.0;
            }
            // A range crossing 360 gets a negative start: 350 to 380 becomes -10 to 20.
            if (newEnd >= 360.0) {
                newStart = newStart - 360.0;
                newEnd = newEnd % 360.0;
            }

            DataPoint dp = extraInfo.getDataPoint(j);
            boolean isExploded = false;

            // A slice counts as exploded through either the plot-level or its own explosion.
            if (mainExplosion > 0 || dp.getExplosionForLayout() > 0) {
                isExploded = true;
            }

            if (isExploded) {
                // If the first line's end angle falls in this slice, the line is retangented to
                // this slice's centre.
                if (rightLimitAngle >= newStart && rightLimitAngle <= newEnd) {
                    PieSlice slice3 = extraInfo.getPieSlice(j);
                    PolarInfo.getTangentLineBetween2Circles(p1.x, p1.y, slice3.xpoints[0],
                            slice3.ypoints[0], 0, radius2, doPie1First, p1, p2);
                    foundP1 = true;
                    // An end outside the slice bounds snaps to a slice edge vertex chosen by
                    // doPie1First.
                    if (!slice3.getBounds().contains(p2.x, p2.y)) {
                        p2.x = doPie1First ? slice3.xpoints[1] : slice3.xpoints[slice3.npoints - 1];
                        p2.y = doPie1First ? slice3.ypoints[1] : slice3.ypoints[slice3.npoints - 1];
                    }
                }
                if (leftLimitAngle >= newStart && leftLimitAngle <= newEnd) {
                    PieSlice slice4 = extraInfo.getPieSlice(j);
                    PolarInfo.getTangentLineBetween2Circles(p3.x, p3.y, slice4.xpoints[0],
                            slice4.ypoints[0], 0, radius2, !doPie1First, p3, p4);
                    if (!slice4.getBounds().contains(p4.x, p4.y)) {
                        // The vertex choice also depends on whether the first line already found
                        // its slice in an earlier or the same iteration.
                        p4.x = doPie1First ? (foundP1 ? slice4.xpoints[1] : slice4.xpoints[slice4.npoints - 1]) : slice4.xpoints[1];
                        p4.y = doPie1First ? (foundP1 ? slice4.ypoints[1] : slice4.ypoints[slice4.npoints - 1]) : slice4.ypoints[1];
                    }
                }
            }
            // The next slice starts where this one ends.
            lastDpStartAngle += sweepAngle;
        }
    }

    @Override
    public Draggable createSelectionDraggable(Mouser mouser, DataPointInfo dpi)
    {
        return super.createSelectionDraggable(mouser,dpi);
    }

    @Override
    public void getSelectionRgn(Rgn rgn)
    {
        // Selecting the series covers both the main pie and the extra chart.
        getSelectionRgn(rgn,true);
    }

    @Override
    public void getSelectionRgn4DataPoint(Rgn polar, int iDataPoint)
    {
        super.getSelectionRgn4DataPoint(polar,iDataPoint);
    }

    @Override
    public boolean isDataPointSelectionDraggable()
    {
        return super.isDataPointSelectionDraggable();
    }
}
