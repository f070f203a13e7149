/*
 * Lays out, hit-tests and paints one chart in a device context, acting as the chart's client
 * painter; the object is itself the chart's outer rectangle, and a margin of m_iX72 by m_iY72 is
 * shrunk in and grown back around inner-area queries. Layout is lazy: event and invalidate methods
 * only set flags, and checkLayout later runs init, the twips conversions and layout before the
 * plot, title, legend and pivot-field parts are drawn. draw either paints through a device
 * context, wrapped in a LogicalDC when a layout resolution is set, or runs with a null context to
 * resolve a selection. Scratch points, rects, rectangles, sizes and arrays come from per-type
 * pools whose index counters each getGlobal call advances and each release call steps back, so
 * every get must be matched by a release of the same count.
 */
package com.f1j.chart;

import com.f1j.drawing.ClientAnchor;
import com.f1j.drawing.ClientPainter;
import com.f1j.drawing.ClientTextbox;
import com.f1j.drawing.LogicalDC;
import com.f1j.paint.DC;
import com.f1j.paint.Font;
import com.f1j.paint.LRect;
import com.f1j.paint.MFTextStyle;
import com.f1j.paint.Pen;
import com.f1j.paint.Point;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Rgn;
import com.f1j.paint.Size;
import com.f1j.util.Array;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.ObjConst;

/**
 * Used by chart client to perform tasks associated with painting a chart.
 */
public class Painter extends LocationInfo implements ClientPainter {

    /**
     * Null when built through the public constructor; resource strings and selection info then
     * come back null and no logical DC is used.
     */
    private View m_view;
    private Chart m_chart;
    private Plot m_plot;
    private Title m_title;
    private Legend m_legend;
    /**
     * Shared scratch objects handed out by the getGlobal methods; the arrays grow on demand and
     * their entries are reused between calls.
     */
    private FontManagerInfo g_fontManager;
    private MarkerPainter g_markerPainter;
    private FormatBuffer g_buffer;
    private Array g_arrays;
    private Array g_rects;
    private Array g_points;
    private Array g_rectangles;
    private Array g_sizes;
    private Selection g_selection;
    /**
     * Percentage scale, 100 by default, applied to the logical DC only for the duration of draw
     * and then restored.
     */
    private int m_iScale;
    /**
     * -1 on either axis means no layout resolution is set, so draw paints straight to the caller's
     * DC.
     */
    private int m_iLayoutResolutionX;
    private int m_iLayoutResolutionY;
    /**
     * Created on first use and reused by every later draw, pointed at the current DC each time.
     */
    private LogicalDC m_logDC = null;

    public Painter(Chart c) {
        this(c, null);
    }

    /**
     * The legend and title infos must exist before invalidate runs, because invalidateLegendInfo
     * calls into m_legendInfo; init must run before it too, because it is what creates the plot
     * info.
     */
    Painter(Chart c, View v) {
        super(null);
        m_chart = c;
        m_view = v;
        m_iScale = 100;
        m_iLayoutResolutionY = -1;
        m_iLayoutResolutionX = -1;
        m_legendInfo = new LegendInfo(this);
        m_titleInfo = new TitleInfo(this);
        m_clipRect = new Rectangle();
        g_buffer = new FormatBuffer();
        // Each element class is looked up once and cached in a static field; classForName turns a
        // missing class into NoClassDefFoundError.
        g_points = new Array(pointClass == null
                ? (pointClass = classForName("com.f1j.paint.Point")) : pointClass);
        g_rects = new Array(rectClass == null
                ? (rectClass = classForName("com.f1j.paint.Rect")) : rectClass);
        g_rectangles = new Array(rectangleClass == null
                ? (rectangleClass = classForName("com.f1j.paint.Rectangle")) : rectangleClass);
        g_arrays = new Array(arrayClass == null
                ? (arrayClass = classForName("com.f1j.util.Array")) : arrayClass);
        g_sizes = new Array(sizeClass == null
                ? (sizeClass = classForName("com.f1j.paint.Size")) : sizeClass);
        g_fontManager = new FontManagerInfo();
        init();
        invalidate();
        invalidateTwipsValues();
    }

    public void draw(DC dc) {
        draw(dc, null);
    }

    public void selectFontForLayout(DC dc, Font f) {
        dc.setFont(f);
    }

    /**
     * The height is swapped in on the shared Font only while setFont runs and is then put back, so
     * the label's own font keeps its stored height.
     */
    public void selectFontForLayout(DC dc, Font f, int iHeight) {
        int height = f.m_nHeight;
        f.m_nHeight = iHeight;
        dc.setFont(f);
        f.m_nHeight = height;
    }

    public void selectFontForLayout(DC dc, Label l, int iHeight) {
        selectFontForLayout(dc, l.getFont(), iHeight);
    }

    public void selectFontForLayout(DC dc, Label l) {
        selectFontForLayout(dc, l.getFont());
    }

    /**
     * Same temporary height swap as the layout variant, but also sets the label's text color
     * because this font is used for drawing.
     */
    public void selectFontForPaint(DC dc, Label l, int iHeight) {
        Font f = l.getFont();
        int height = f.m_nHeight;
        f.m_nHeight = iHeight;
        dc.setFont(f);
        dc.setTextColor(l.getFontColorIndex());
        f.m_nHeight = height;
    }

    /**
     * Passing -1 for either value turns the logical DC off; see isLayoutResolution for when a set
     * value takes effect.
     */
    public void setLayoutResolution(int horizontal, int vertical) {
        m_iLayoutResolutionX = horizontal;
        m_iLayoutResolutionY = vertical;
    }

    /**
     * Marks the twips-derived distances stale so the next layout or client-painter check
     * recomputes them.
     */
    public void setScale(int iScale) {
        m_iScale = iScale;
        invalidateTwipsValues();
    }

    /**
     * Looks the string up in the resources of the view's group; returns null when there is no
     * view.
     */
    public String getRscString(int iStringId) {
        String sReturn = null;
        if (m_view != null) {
            sReturn = Resources.getResources(m_view.getGroup()).getString(iStringId);
        }
        return sReturn;
    }

    public String formatRscString(int iStringId, String sValue) {
        return formatRscString(iStringId, sValue, null, null);
    }

    public String formatRscString(int iStringId, String sValue1, String sValue2) {
        return formatRscString(iStringId, sValue1, sValue2, null);
    }

    public String formatRscString(int iStringId, String sValue1, String sValue2, String sValue3) {
        String sReturn = null;
        if (m_view != null) {
            sReturn = Resources.getResources(m_view.getGroup()).formatString(iStringId, sValue1,
                    sValue2, sValue3);
        }
        return sReturn;
    }

    public int getScale() {
        return m_iScale;
    }

    /**
     * Works on a clone of the given anchor, or a fresh one when it is null, so the caller's anchor
     * is left untouched while the view coordinates are converted to model units.
     */
    public ClientAnchor getClientAnchor(ClientAnchor clientAnchor, long left, long top, long right,
                                        long bottom) {
        ClientAnchorImpl impl = clientAnchor == null ? new ClientAnchorImpl()
                : (ClientAnchorImpl) clientAnchor.clone(null);
        view2ModelClientAnchor(impl, left, top, right, bottom);
        return impl;
    }

    public ClientAnchor getClientAnchorForEditPaste(ClientAnchor clientAnchor) {
        return clientAnchor;
    }

    /**
     * Reports the inner area, that is the bounds less the margin on each side; the margins are
     * restored before returning.
     */
    public void getClientRect(Rect r) {
        marginsIn();
        r.set(this);
        marginsOut();
    }

    /**
     * Unlike getClientRect this includes the margin, giving the painter's full bounds.
     */
    public void getDrawingClipRect(Rect r) {
        r.set(this);
    }

    public void getDocBounds(LRect r) {
        marginsIn();
        r.set(this);
        marginsOut();
    }

    public void getDocBounds(Rect r) {
        getClientRect(r);
    }

    /**
     * Model coordinates are thousandths-of-four of the inner size, offset by the margin and
     * rounded to nearest by adding 2000 before dividing; for an inner width of 800 and a left of
     * 2000 this gives (1600000 + 2000) / 4000 = 400 plus m_iX72. Anchors not in model coordinates
     * are copied unchanged.
     */
    public void getRect(ClientAnchor clientAnchor, LRect r) {
        ClientAnchorImpl impl = (ClientAnchorImpl) clientAnchor;
        if (impl.isModelCoordinates()) {
            Point pt = getGlobalPoint();
            getInnerSize(pt);
            int width = pt.x;
            int height = pt.y;
            releaseGlobalPoint();
            r.left = m_iX72 + (impl.left * width + 2000)
                    / 4000;
            r.top =
                    m_iY72 + (impl.top * height + 2000)
                    / 4000;
            r.right = m_iX72 + (impl.right * width + 2000)
                    / 4000;
            r.bottom =
                    m_iY72 + (impl.bottom * height + 2000)
                    / 4000;
        } else {
            r.left = impl.left;
            r.top = impl.top;
            r.right = impl.right;
            r.bottom = impl.bottom;
        }
    }

    /**
     * Hit-tests only the inner area, so a point in the margin counts as outside the drawing
     * client.
     */
    public boolean isInDrawingClient(int iX, int iY) {
        marginsIn();
        boolean bContains = contains(iX, iY);
        marginsOut();
        return bContains;
    }

    /**
     * Every anchor is reported as in view whatever its index and value.
     */
    public boolean isInView(ClientAnchor clientAnchor, int iIndex, double dValue) {
        return true;
    }

    public void snapToGrid(Point pt) {
    }

    public void snapToGrid(Rect r) {
    }

    public void paintTextbox(DC dc, ClientTextbox textbox, Rect r) {
    }

    /**
     * Hands out the pooled point at the current index, growing the pool by one when needed, and
     * resets it to 0,0; releaseGlobalPoint must follow once the caller is done.
     */
    public Point getGlobalPoint() {
        if (m_iGPointIndex >= g_points.getSize()) {
            g_points.add(new Point());
        }
        Point pt = (Point) g_points.getObject(m_iGPointIndex++);
        pt.set(0, 0);
        return pt;
    }

    public Array getGlobalArray() {
        return getGlobalArray(0);
    }

    /**
     * Pooled arrays are created with the Mutable element class and resized to iSize before being
     * returned, so the caller sees exactly iSize slots.
     */
    public Array getGlobalArray(int iSize) {
        if (m_iGArrayIndex >= g_arrays.getSize()) {
            g_arrays.add(new Array(mutableClass == null
                    ? (mutableClass = classForName("com.f1j.util.Mutable")) : mutableClass));
        }
        Array array = (Array) g_arrays.getObject(m_iGArrayIndex++);
        array.setSize(iSize, false);
        return array;
    }

    /**
     * Fills a pooled array with arrayIn's elements at the same indexes; it still has to be
     * released with releaseGlobalArray.
     */
    public Array getGlobalArray(Array arrayIn) {
        int iSize = arrayIn.getSize();
        Array arrayOut = getGlobalArray(iSize);
        for (int i = 0; i < iSize; i++) {
            arrayOut.setObject(i, arrayIn.getObject(i));
        }
        return arrayOut;
    }

    public FontManagerInfo getGlobalFontManager() {
        return g_fontManager;
    }

    /**
     * A single marker painter, created on first request and shared by all callers.
     */
    public MarkerPainter getGlobalMarkerPainter() {
        if (g_markerPainter == null) {
            g_markerPainter = new MarkerPainter();
        }
        return g_markerPainter;
    }

    /**
     * One shared buffer that is cleared on every request, so a caller's text is lost as soon as
     * anyone else asks for the buffer.
     */
    public FormatBuffer getGlobalBuffer() {
        g_buffer.clear();
        return g_buffer;
    }

    public Rect getGlobalRect() {
        if (m_iGRectIndex >= g_rects.getSize()) {
            g_rects.add(new Rect());
        }
        Rect r = (Rect) g_rects.getObject(m_iGRectIndex++);
        r.set(0, 0, 0, 0);
        return r;
    }

    public Rectangle getGlobalRectangle() {
        if (m_iGRectangleIndex >= g_rectangles.getSize()) {
            g_rectangles.add(new Rectangle());
        }
        Rectangle r = (Rectangle) g_rectangles.getObject(m_iGRectangleIndex++);
        r.setBounds(0, 0, 0, 0);
        return r;
    }

    public Rectangle getGlobalRectangle(Rectangle rectIn) {
        Rectangle r = getGlobalRectangle();
        r.setBounds(rectIn);
        return r;
    }

    /**
     * One shared selection, reset through init on every request.
     */
    public Selection getGlobalSelection() {
        if (g_selection == null) {
            g_selection = new Selection();
        }
        g_selection.init();
        return g_selection;
    }

    public Size getGlobalSize() {
        if (m_iGSizeIndex >= g_sizes.getSize()) {
            g_sizes.add(new Size());
        }
        Size s = (Size) g_sizes.getObject(m_iGSizeIndex++);
        s.set(0, 0);
        return s;
    }

    public void getInnerSize(Point pt) {
        marginsIn();
        pt.x = width;
        pt.y = height;
        marginsOut();
    }

    /**
     * Treats cx and cy as percentages of the inner size; with an inner width of 600, a cx of 50
     * becomes 600 * 50 / 100 = 300, and integer division truncates any remainder.
     */
    public void getInnerSizeFromPercent(Size s) {
        Point pt = getGlobalPoint();
        getInnerSize(pt);
        s.cx = pt.x * s.cx / 100;
        s.cy = pt.y * s.cy / 100;
        releaseGlobalPoint();
    }

    public void releaseGlobalArray() {
        releaseGlobalArrays(1);
    }

    /**
     * Only steps the index back, so the next get hands out the same objects again; releasing more
     * than was taken drives the index negative.
     */
    public void releaseGlobalArrays(int iCount) {
        m_iGArrayIndex -= iCount;
    }

    public void releaseGlobalPoint() {
        releaseGlobalPoints(1);
    }

    public void releaseGlobalPoints(int iCount) {
        m_iGPointIndex -= iCount;
    }

    public void releaseGlobalRect() {
        releaseGlobalRects(1);
    }

    public void releaseGlobalRects(int iCount) {
        m_iGRectIndex -= iCount;
    }

    public void releaseGlobalRectangle() {
        releaseGlobalRectangles(1);
    }

    public void releaseGlobalRectangles(int iCount) {
        m_iGRectangleIndex -= iCount;
    }

    public void releaseGlobalSize() {
        releaseGlobalSizes(1);
    }

    public void releaseGlobalSizes(int iCount) {
        m_iGSizeIndex -= iCount;
    }

    /**
     * Text overlaps are adjusted only under auto layout and only when the chart's extended
     * features do not allow text to intersect.
     */
    public boolean isAdjustTextIntersect() {
        return m_bAutoLayout && !m_chart.getExtendedFeatures().isAllowTextIntersect();
    }

    /**
     * Adds a chart element, carrying the chart's comment node and this painter's bounds, under the
     * DC's current image-map element and then makes it the DC's current element.
     */
    void add2ImageMap(DC dc) {
        com.f1j.paint.ImageMapElement mapElement = dc.getImageMap();
        mapElement.setType(ImageMapElement.eChartMapElement);
        ImageMapElement mapChart = new ImageMapElement(ImageMapElement.eChartElement);
        mapElement.addChild(mapChart);
        mapChart.addCustomNode(m_chart.getExtendedFeatures().getCommentNode());
        mapChart.setCoordinates(this);
        dc.setImageMap(mapChart);
    }

    void checkAutoLayout() {
        m_bAutoLayout = m_chart.isAutoLayout();
    }

    /**
     * Checks only the vertical extent against the inner area; the horizontal position is not
     * tested.
     */
    public boolean checkBestFitBounds(Rectangle r) {
        boolean bReturn = false;
        marginsIn();
        bReturn = (r.y >= y) && (r.bottom() <= bottom());
        marginsOut();
        return bReturn;
    }

    /**
     * Pulls r inside the inner area. When bXMin is set and r is wider than the inner area, it is
     * pinned to the full inner width; otherwise it is shifted left by any overhang and then
     * clamped to the left edge. The top limit is the inner top when bYMin is set, or one margin
     * below the title otherwise, and the height is handled the same way.
     */
    void checkBounds(Rectangle r, boolean bXMin, boolean bYMin) {
        int minY, maxHeight;
        marginsIn();
        if (bXMin && (r.width > width)) {
            r.x = x;
            r.width = width;
        } else {
            if (r.right() > right()) {
                r.x -= (r.right() - right());
            }
            if (r.x < x) {
                r.x = x;
            }
        }
        // For example, with the inner area starting at y 10 and height 500, a title bottom of 60
        // and m_iY72 of 5, minY is 65 and maxHeight is 500 - 55 = 445.
        minY = bYMin ? y : (getTitleInfo().bottom() + m_iY72);
        maxHeight = height - (minY - y);
        if (r.height > maxHeight) {
            r.y = minY;
            r.height = maxHeight;
        } else {
            if (r.bottom() > bottom()) {
                r.y -= (r.bottom() - bottom());
            }
            if (r.y < minY) {
                r.y = minY;
            }
        }
        marginsOut();
    }

    /**
     * Turns a chart event into invalidation and repaint flags; a whole-chart layout or repaint
     * covers the narrower cases, so those are only checked otherwise. The view is then asked to
     * update its GUI later, where checkInvalidView can use the flags.
     */
    void checkEvent(ChartEvent e) {
        if (e.isInitPlotLayout()) {
            m_plotInfo.invalidateInit();
        }
        if (e.isLayoutChart()) {
            if (isShowPivotFields()) {
                getView().invalidateOverlays();
            }
            invalidate();
        } else {
            if (e.isLayoutPlot() || e.isLayoutSeries() || e.isLayoutDataPoint()) {
                invalidatePlotInfo();
            }
            if (e.isLayoutLegend()) {
                invalidateLegendInfo();
            }
        }
        if (e.isRepaintChart()) {
            m_bDrawChart = true;
        } else {
            if (e.isRepaintLegend()) {
                m_bDrawLegend = true;
            }
            if (e.isRepaintPlot() || e.isRepaintSeries() || e.isRepaintDataPoint()) {
                m_bDrawPlot = true;
            }
            if (e.isRepaintTitle()) {
                m_bDrawTitle = true;
            }
        }
        m_view.updateGUILater(4);
    }

    /**
     * Turns the repaint flags into view invalidations, either the whole view or the paint
     * rectangles of the legend, plot and title; the finally block clears every flag even when
     * invalidation throws.
     */
    void checkInvalidView() {
        try {
            if (m_bDrawChart) {
                m_view.invalidate();
            } else {
                Rectangle rect = getGlobalRectangle();
                if (m_bDrawLegend) {
                    m_view.invalidate(m_legendInfo.getPaintRect(rect));
                }
                if (m_bDrawPlot) {
                    m_view.invalidate(m_plotInfo.getPaintRect(rect));
                }
                if (m_bDrawTitle) {
                    m_view.invalidate(m_titleInfo.getPaintRect(rect));
                }
                releaseGlobalRectangle();
            }

        } finally {
            m_bDrawTitle = false;
            m_bDrawPlot = false;
            m_bDrawLegend = false;
            m_bDrawChart = false;
        }
    }

    /**
     * Lays out only when the full-layout flag is set and clears it afterwards, so repeated draws
     * reuse the existing layout.
     */
    void checkLayout(DC dc) {
        if (m_bNeedsLayout) {
            layout(dc);
            m_bNeedsLayout = false;
        }
    }

    /**
     * With pivot fields shown and any layout pending, the chart, plot, legend finish and pivot
     * graph layouts are run here inside a view paint; stale twips values are then recomputed in a
     * separate paint.
     */
    void checkLayoutForClientPainter(View v) {
        if (isPivotGraphInfo() && isAnyLayoutNeeded() && v.startPaint()) {
            checkLayout(v.m_dc);
            m_plotInfo.checkLayout(v.m_dc);
            m_legendInfo.checkFinishLayout(v.m_dc);
            m_pivotGraphInfo.checkLayout(v.m_dc);
            v.endPaint();
        }
        if (m_bTwipsValuesNeedInited && v.startPaint()) {
            initTwipsValues(v.m_dc);
            v.endPaint();
        }
    }

    /**
     * Runs in three passes: each Y axis title is moved off the legend and title by the largest
     * overlap until it no longer meets them, Y titles that overlap one another are fitted back to
     * their axes, and each X title is moved off any Y title, the legend and the title until none
     * intersects.
     */
    public void checkAxisTitleIntersection(DC dc, Array xTitleInfos, Array yTitleInfos) {
        int xCount = xTitleInfos.getSize();
        int yCount = yTitleInfos.getSize();
        // check y vs legend, title.
        for (int i = 0; i < yCount; i++) {
            AxisTitleInfo yTitle = (AxisTitleInfo) yTitleInfos.getObject(i);
            Point pt = getGlobalPoint();
            while (checkLegendTitleIntersection(yTitle, pt)) {
                yTitle.fitToOffset(dc, pt);
                pt.set(0, 0);
            }
            releaseGlobalPoint();
        }
        // see if y titles intersect
        Array titles = getGlobalArray();
        // Both orders of each pair are tested, and find keeps a title from being added twice when
        // it overlaps several others.
        for (int iXTitle = 0; iXTitle < yCount; iXTitle++) {
            AxisTitleInfo yTitleA = (AxisTitleInfo) yTitleInfos.getObject(iXTitle);
            for (int iYTitle = 0; iYTitle < yCount; iYTitle++) {
                if (iXTitle != iYTitle) {
                    AxisTitleInfo yTitleB = (AxisTitleInfo) yTitleInfos.getObject(iYTitle);
                    if (checkIntersection(yTitleA, yTitleB, (Point) null)) {
                        if (titles.find(yTitleA) == -1) {
                            titles.add(yTitleA);
                        }
                        if (titles.find(yTitleB) == -1) {
                            titles.add(yTitleB);
                        }
                    }
                }
            }
        }
        // fit the intersecting y titles to their axes
        int intCount = titles.getSize();
        for (int iTitle = 0; iTitle < intCount; iTitle++) {
            AxisTitleInfo title = (AxisTitleInfo) titles.getObject(iTitle);
            title.fitToAxis(dc);
        }
        releaseGlobalArray();
        // check x vs y, legend, title
        for (int xTitle = 0; xTitle < xCount; xTitle++) {
            AxisTitleInfo xTitleInfo = (AxisTitleInfo) xTitleInfos.getObject(xTitle);
            Point pt = getGlobalPoint();
            // The offset gathers the largest overlap against all Y titles, the legend and the
            // title before one move, and is reset to zero before the next test.
            while (true) {
                boolean bIntersect = false;
                for (int iYTitle = 0; iYTitle < yCount; iYTitle++) {
                    AxisTitleInfo yTitleInfo = (AxisTitleInfo) yTitleInfos.getObject(iYTitle);
                    bIntersect |= checkIntersection(xTitleInfo, yTitleInfo, pt);
                }
                bIntersect |= checkLegendTitleIntersection(xTitleInfo, pt);
                if (bIntersect) {
                    xTitleInfo.fitToOffset(dc, pt);
                    pt.set(0, 0);
                } else {
                    break;
                }
            }
            releaseGlobalPoint();
        }
    }

    /**
     * When offset is given it keeps the largest overlap so far along the title's axis: the height
     * for vertical tick labels, otherwise the width. An overlap of 30 by 10 on a vertical title
     * raises offset.y to at least 10.
     */
    private boolean checkIntersection(AxisTitleInfo r1, Rectangle r2, Point offset) {
        boolean bIntersect = false;
        Rectangle intersect = getGlobalRectangle();
        intersect.copy(r1);
        if (intersect.intersection(r2)) {
            bIntersect = true;
            if (offset != null) {
                if (r1.m_axisInfo.m_bVerticalForTickLabels) {
                    offset.y = Math.max(offset.y, intersect.height);
                } else {
                    offset.x = Math.max(offset.x, intersect.width);
                }
            }
        }
        releaseGlobalRectangle();
        return bIntersect;
    }

    /**
     * The non-short-circuit or makes both the legend and the title be tested, so the offset
     * reflects the larger of the two overlaps.
     */
    private boolean checkLegendTitleIntersection(AxisTitleInfo r, Point offset) {
        boolean bIntersect = false;
        if (m_legendInfo.isVisible()) {
            bIntersect |= checkIntersection(r, m_legendInfo, offset);
        }
        if (m_titleInfo.isVisible()) {
            bIntersect |= checkIntersection(r, m_titleInfo, offset);
        }
        return bIntersect;
    }

    /**
     * Slides r's position along a line of slope dSlope until r fits inside the inner area, first
     * horizontally and then vertically, and applies the resulting shift to mod rather than to r.
     * For r.x 10, an inner left of 20 and slope 0.5, the end becomes x 20 and y startY + 5.
     * Returns whether any shift was needed.
     */
    public boolean checkWedgeBounds(double dSlope, Rectangle r, Rectangle mod) {
        int startX = r.x;
        int startY = r.y;
        int endX = startX;
        int endY = startY;
        marginsIn();
        // check x
        if (endX < x) {
            endY = (int) (endY - dSlope * (endX - x) + 0.5);
            endX = x;
        } else if ((endX + r.width) > (x + width)) {
            endY = (int) (endY - dSlope * (endX - (x + width - r.width)) + 0.5);
            endX = x + width - r.width;
        }
        // check y
        if (endY < y) {
            endX = (int) (endX - (endY - y) / dSlope + 0.5);
            endY = y;
        } else if ((endY + r.height) > (y + height)) {
            endX = (int) (endX - (endY - (y + height - r.height)) / dSlope + 0.5);
            endY = y + height - r.height;
        }
        boolean bChanged = (endX != startX) || (endY != startY);
        if (bChanged) {
            mod.translate(endX - r.x, endY - r.y);
        }
        marginsOut();
        return bChanged;
    }

    /**
     * Returns the view's current selected item only when its selection type matches the requested
     * one; otherwise null.
     */
    Object checkSelectedItem(short cSelectionType) {
        Object selItem = null;
        SelectionInfo selectInfo = getSelectionInfo();
        if (selectInfo != null && selectInfo.getCurSelectedType() == cSelectionType) {
            selItem = selectInfo.getCurSelectedItem();
        }
        return selItem;
    }

    /**
     * Shrinks r to a square whose side is the smaller dimension, centred along the longer one; 100
     * by 60 becomes 60 by 60 with x moved right by 20.
     */
    static void checkSquareRect(Rectangle r) {
        int minDim = r.height;
        if (r.width > minDim) {
            r.x += (r.width - minDim) / 2;
            r.height = minDim;
            r.width = minDim;
        } else {
            r.y += (r.height - r.width) / 2;
            r.width = r.height = r.width;
        }
    }

    boolean clipIntersects(Rectangle r) {
        return m_clipRect.intersects(r);
    }

    public void delete() {
        getView().getViewSource().deleteChart();
    }

    /**
     * With a null DC this only resolves a selection: API mode uses a very wide clip and may finish
     * early, and GUI mode clips to the one-pixel click point so only parts under it respond. With
     * a DC it saves and replaces the scale and antialiasing, paints an error message when the data
     * is invalid, and draws the backdrop, plot, title, legend, pivot fields and border in that
     * order. Any throwable is painted as text when there is a DC, and the finally block restores
     * the DC settings.
     */
    void draw(DC dc, SelectionInfo selectionInfo) {
        int iScale = -1;
        short cAntialiasing = -1;
        DC logDC = getLogicalDC(dc);
        try {
            // The selection is captured before layout because layout can rebuild the plot info,
            // which asks for the selection to be restored afterwards.
            Selection selection = initRestoreSelection();
            short cStatus = m_chart.validateData();
            boolean bValidData = (cStatus==1);
            if (logDC == null) {
                if (selectionInfo.isAPIMode()) {
                    // API only
                    m_clipRect.setBounds(-100000, -100000, 200000, 200000);
                    if (selectionInfo.checkAPISelection(this)) {
                        return;
                    }
                } else {
                    if (!bValidData) {
                        return;
                    }
                    m_clipRect.setBounds(selectionInfo.m_x, selectionInfo.m_y, 1, 1);
                    checkGUISelection(selectionInfo);
                }
            } else {
                iScale = logDC.getScale();
                cAntialiasing = logDC.getAntialiasing();
                logDC.setScale(m_iScale);
                logDC.setAntialiasing(m_chart.isAntialiasing() ? (short) 1 : (short) 0);
                if (!bValidData) {
                    // Status 1 means valid; status 0 with the no-data label option shows the
                    // no-data string, and any other invalid case shows the invalid-data string.
                    int iString = (cStatus==0 && m_chart.getExtendedFeatures().isShowNoDataLabel())
                            ? Resources.rscNoData : Resources.rscInvalidData;
                    handleError(logDC, getRscString(iString));
                    return;
                }
                // The clip is taken from the DC so parts outside it can be skipped through
                // clipIntersects.
                m_clipRect.copy(logDC.getClipBounds());
                checkLayout(logDC);
                drawBackDropFill(logDC, this);
            }
            m_plotInfo.draw(logDC, selectionInfo);
            m_titleInfo.draw(logDC, selectionInfo);
            m_legendInfo.draw(logDC, selectionInfo);
            if (isPivotGraphInfo()) {
                m_pivotGraphInfo.draw(logDC, selectionInfo);
            }
            if (logDC != null) {
                // The border pen is drawn after every part so it lies on top of them.
                drawBackDropPen(logDC, this);
            }
            restoreSelection(selection);
        } catch (Throwable t) {
            if (logDC != null) {
                handleError(logDC, t.toString());
            }
            return;
        } finally {
            if (iScale != -1) {
                logDC.setScale(iScale);
            }
            if (cAntialiasing != -1) {
                logDC.setAntialiasing(cAntialiasing);
            }
            releaseLogicalDC();
        }
    }

    Rectangle getClipRect() {
        return m_clipRect;
    }

    /**
     * The selection region is built from this painter's own rectangle, so selecting the chart
     * outlines its full bounds.
     */
    public void getSelectionRgn(Rgn rgn) {
        SelectionInfo.getSelRgn4RectInside(rgn, this);
    }

    /**
     * The chart's label supplies this painter's model location, backdrop and font.
     */
    protected Location getModelLocation() {
        return m_chart.getLabel().getLocation();
    }

    protected BackDrop getBackDrop() {
        return this.getLabel();
    }

    protected Label getLabel() {
        return m_chart.getLabel();
    }

    LegendInfo getLegendInfo() {
        return m_legendInfo;
    }

    PlotInfo getPlotInfo() {
        return m_plotInfo;
    }

    PivotGraphInfo getPivotGraphInfo() {
        return m_pivotGraphInfo;
    }

    TitleInfo getTitleInfo() {
        return m_titleInfo;
    }

    Chart getChart() {
        return m_chart;
    }

    Plot getPlot() {
        return m_plot;
    }

    PivotGraph getPivotGraph() {
        return m_chart.getPivotGraph();
    }

    Title getTitle() {
        return m_title;
    }

    Legend getLegend() {
        return m_legend;
    }

    SelectionInfo getSelectionInfo() {
        return m_view != null ? m_view.getSelectionInfo() : null;
    }

    public Object getSelectedItem() {
        return m_chart;
    }

    public short getSelectedType() {
        return 1;
    }

    public String getSelectedTip() {
        return getRscString(Resources.rscChart);
    }

    public Format getSelectedFormat() {
        return m_chart.getFormat();
    }

    public boolean isSelectionDraggable() {
        return false;
    }

    public void setSelectedFormat(Format f) throws F1Exception {
        m_chart.setFormat(f);
    }

    View getView() {
        return m_view;
    }

    /**
     * Refreshes the cached plot, title and legend, and rebuilds the plot info only when there is
     * none or the chart type no longer matches it; replacing an existing one sets the
     * restore-selection flag. Axis charts get a polar, flat or 3-D axis plot; others get a flat or
     * 3-D pie plot. A 3-D class that cannot be found leaves the previous plot info in place, while
     * ObjConst reporting it missing yields null.
     */
    void init() {
        m_plot = m_chart.getPlot();
        m_title = m_chart.getTitle();
        m_legend = m_chart.getLegend();
        short cType = m_chart.getChartType();
        if (m_plotInfo == null || !m_plotInfo.checkType(cType)) {
            if (m_plotInfo != null) {
                m_bRestoreSelection = true;
            }
            if (m_chart.usesAxes()) {
                if (m_plot.do3Dimensional()) {
                    try {
                        m_plotInfo =
                                createThreedPlot(Class.forName("com.f1j.chart.threed.AxisPlotInfo"), new Object[] {this});
                    } catch (ClassNotFoundException e) {
                    }
                } else {
                    if (m_chart.usesAxesPolar()) {
                        m_plotInfo = new RadarPlotInfo(this);
                    } else {
                        m_plotInfo = new AxisPlotInfo(this);
                    }
                }
            } else {
                if (m_plot.do3Dimensional()) {
                    try {
                        m_plotInfo =
                                createThreedPlot(Class.forName("com.f1j.chart.threed.PiePlotInfo"), new Object[] {this});
                    } catch (ClassNotFoundException e) {
                    }
                } else {
                    m_plotInfo = new PiePlotInfo(this);
                }
            }
        }
        // Pivot-field info is created once while the fields are shown and dropped when they are
        // not.
        if (isShowPivotFields()) {
            if (m_pivotGraphInfo == null) {
                m_pivotGraphInfo = new PivotGraphInfo(this);
            }
        } else {
            m_pivotGraphInfo = null;
        }
    }

    /**
     * Clears the restore flag first so that only a plot info rebuilt during this draw triggers a
     * restore, then snapshots the current selection into the shared Selection.
     */
    Selection initRestoreSelection() {
        m_bRestoreSelection = false;
        SelectionInfo selectInfo = getSelectionInfo();
        if (selectInfo != null) {
            Selection sel = getGlobalSelection();
            sel.info2Selection(selectInfo);
            return sel;
        }
        return null;
    }

    /**
     * Writes the snapshot back into the view's selection only after a rebuild; errors are
     * swallowed and the flag is always cleared.
     */
    void restoreSelection(Selection sel) {
        if (m_bRestoreSelection) {
            if (sel != null) {
                try {
                    sel.setRestoring(true);
                    sel.selection2Info(getSelectionInfo());
                } catch (Throwable t) {
                    // failures while restoring the selection are ignored
                }
            }
            m_bRestoreSelection = false;
        }
    }

    /**
     * Converts fixed twips distances to device units once per invalidation, each clamped to at
     * least 1 so a gap never disappears on a coarse device; if the DC maps 18 twips to 0, m_iX18
     * becomes 1.
     */
    void initTwipsValues(DC dc) {
        if (m_bTwipsValuesNeedInited) {
            m_iX18 = Math.max(dc.twips2DeviceX(18), 1);
            m_iY18 = Math.max(dc.twips2DeviceY(18), 1);
            m_iX36 = Math.max(dc.twips2DeviceX(36), 1);
            m_iY36 = Math.max(dc.twips2DeviceY(36), 1);
            m_iX72 = Math.max(dc.twips2DeviceX(72), 1);
            m_iY72 = Math.max(dc.twips2DeviceY(72), 1);
            m_iX144 = Math.max(dc.twips2DeviceX(144), 1);
            m_iY144 = Math.max(dc.twips2DeviceY(144), 1);
            m_iX360 = Math.max(dc.twips2DeviceX(360), 1);
            m_iY360 = Math.max(dc.twips2DeviceY(360), 1);
            m_iOnePixelX = dc.draw2DeviceX(1);
            m_iOnePixelY = dc.draw2DeviceY(1);
            m_iLogPixelsX = dc.getLogPixelsX();
            m_iLogPixelsY = dc.getLogPixelsY();
            m_bTwipsValuesNeedInited = false;
        }
    }

    public final int getOnePixelX() {
        return m_iOnePixelX;
    }

    public final int getOnePixelY() {
        return m_iOnePixelY;
    }

    /**
     * Resizes the list to exactly iRequiredSize and fills only the new slots with empty
     * rectangles; existing rectangles are kept, and shrinking adds nothing.
     */
    static void initRects(Array selectionRects, int iRequiredSize) {
        int iCurSize = selectionRects.getSize();
        if (iCurSize != iRequiredSize) {
            selectionRects.setSize(iRequiredSize, true);
            for (int i = iCurSize; i < iRequiredSize; i++) {
                selectionRects.setObject(i, new Rectangle());
            }
        }
    }

    /**
     * Marks the whole chart, the pivot graph, the plot and the legend for layout; nothing is
     * recomputed until checkLayout runs.
     */
    void invalidate() {
        m_bNeedsLayout = true;
        m_bPivotGraphNeedsLayout = true;
        invalidatePlotInfo();
        invalidateLegendInfo();
    }

    /**
     * Also resets the plot's initialisation and the twips values, which a plain invalidate leaves
     * alone.
     */
    void invalidateAll() {
        getPlotInfo().invalidateInit();
        invalidateTwipsValues();
        invalidate();
    }

    void invalidateLegendInfo() {
        m_bLegendNeedsLayout = true;
        m_legendInfo.invalidateInit();
    }

    void invalidatePlotInfo() {
        m_bPlotNeedsLayout = true;
    }

    void invalidateTwipsValues() {
        m_bTwipsValuesNeedInited = true;
    }

    boolean isPivotGraphInfo() {
        return m_pivotGraphInfo != null;
    }

    /**
     * Refreshes the plot info and twips values and records the chart size in twips. Under auto
     * layout the title is placed first and the plot is moved down by the space it needs beyond the
     * default gap; for a title 40 high with a default y of 10 and m_iY144 of 20, the shift is 40 +
     * 20 - 20 = 40. The legend is then laid out, the plot finished, and the computed positions are
     * written back to the model. Otherwise positions come from the model through model2View.
     */
    void layout(DC dc) {
        init();
        initTwipsValues(dc);
        checkAutoLayout();
        m_chart.setTwipsDimensions(dc.device2TwipsX(width), dc.device2TwipsY(height));
        if (m_bAutoLayout) {
            m_plotInfo.preLayoutAutoFirst(dc);
            if (m_titleInfo.isVisible()) {
                m_titleInfo.layout(dc);
                int heightAbove = m_titleInfo.height + (m_titleInfo.m_iDefaultY * 2);
                int heightDiff = heightAbove - m_iY144;
                m_plotInfo.moveY(heightDiff);
                m_titleInfo.view2Model();
            }
            if (m_legendInfo.isVisible()) {
                m_legendInfo.checkLayout(dc);
            }
            m_plotInfo.preLayoutAutoLast(dc);
            m_plotInfo.view2Model();
        } else {
            m_plotInfo.model2View();
            if (m_titleInfo.isVisible()) {
                m_titleInfo.layout(dc);
                m_titleInfo.model2View();
            }
            if (m_legendInfo.isVisible()) {
                m_legendInfo.model2View();
                m_legendInfo.checkLayout(dc);
            }
        }
    }

    private boolean isAnyLayoutNeeded() {
        return m_bNeedsLayout || m_bPlotNeedsLayout || m_bLegendNeedsLayout ||
               m_bLegendNeedsFinishLayout || m_bPivotGraphNeedsLayout;
    }

    /**
     * Pivot fields are shown only with a view whose source is a drawing client and with the
     * chart's pivot-field option on.
     */
    private boolean isShowPivotFields() {
        return m_view != null && m_view.getViewSource() != null &&
               m_view.getViewSource().isDrawingClient() && m_chart.isPivotFieldsDisplayed();
    }

    private PlotInfo createThreedPlot(Class className, Object[] constArgs) {
        try {
            return (PlotInfo) ObjConst.getInstance(className, constArgs);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Wraps the DC in the reused LogicalDC only with a view, an effective layout resolution and a
     * DC that does not carry default info; otherwise the caller's DC is used as is.
     */
    private DC getLogicalDC(DC dc) {
        DC logDC = dc;
        if (dc != null && m_view != null && isLayoutResolution(dc) && !dc.isDefaultInfo()) {
            if (m_logDC == null) {
                m_logDC = new LogicalDC();
            }
            m_logDC.setDC(dc);
            m_logDC.setPixelRes(m_iLayoutResolutionX, m_iLayoutResolutionY);
            logDC = m_logDC;
        }
        return logDC;
    }

    /**
     * Both values must be set, and on each axis the layout value must differ from the device's
     * actual pixels or the device must not be at 96; layout 96 on a 96 device skips the wrapper,
     * while layout 120 on a 120 device still uses it.
     */
    private boolean isLayoutResolution(DC dc) {
        return m_iLayoutResolutionX != -1 && m_iLayoutResolutionY != -1 && ((m_iLayoutResolutionX !=
                                                                             dc.getActualPixelsX() ||
                                                                             dc.getActualPixelsX() !=
                                                                             96) &&
                                                                            (m_iLayoutResolutionY !=
                                                                             dc.getActualPixelsY() ||
                                                                             dc.getActualPixelsY() !=
                                                                             96));
    }

    /**
     * Runs after every draw, whether or not the wrapper was used for that draw.
     */
    private void releaseLogicalDC() {
        if (m_logDC != null) {
            m_logDC.dispose();
        }
    }

    /**
     * Fills the whole chart rectangle and writes the message across it in the chart label's font,
     * color and text style.
     */
    private void handleError(DC dc, String sError) {
        dc.setFill(1);
        dc.rectangle(this);
        FormatBuffer buffer = getGlobalBuffer();
        buffer.init(sError);
        Label label = getLabel();
        selectFontForPaint(dc, label);
        dc.drawText(buffer, this, label.getTextStyle());
    }

    /**
     * Shrinks this painter's own bounds in place, so every call must be paired with marginsOut
     * before anything else reads the bounds.
     */
    private void marginsIn() {
        this.grow(-m_iX72, -m_iY72);
    }

    private void marginsOut() {
        this.grow(m_iX72, m_iY72);
    }

    void selectFontForPaint(DC dc, Label l) {
        dc.setFont(l.getFont());
        dc.setTextColor(l.getFontColorIndex());
    }

    /**
     * An auto pen is set from the series index and color index; any other pen is used as
     * configured.
     */
    void selectPen(DC dc, Pen pen, int iIndex, int iColorIndex) {
        if (pen.isAuto()) {
            dc.setPen(1, iColorIndex, iIndex);
        } else {
            dc.setPen(pen);
        }
    }

    /**
     * Measures the label text into r, giving zero size for a null or empty buffer. Desired sizes
     * given as percentages are turned into device units of the inner area first. The text style is
     * adjusted for orientation and wrapping, then drawText with measuring flags sets r's size.
     * When reduction is allowed and the text exceeds the desired size, r is clamped to it,
     * right-angle text is measured again, and ellipses are turned on if the missing-text indicator
     * is enabled.
     */
    void sizeLabel(DC dc, Label label, Rectangle r, CharBuffer buffer, int desiredX, int desiredY,
                   int iFontHeight, boolean bDesiredIsPercent, boolean bReduceAllowed) {
        if (buffer != null && buffer.getLength() > 0) {
            int paintFlags = 0;
            MFTextStyle ts = label.getTextStyle();
            ExtendedFeatures ext = m_chart.getExtendedFeatures();
            // Ellipses start off so they appear only when the text really had to be cut below.
            if (ext.isShowMissingTextIndicator()) {
                ts.setEllipses(false);
            }
            // Auto orientation is measured as orientation 0.
            if (ts.isOrientationAuto()) {
                ts.setOrientationValue(0);
            }
            if (bDesiredIsPercent) {
                Size size = getGlobalSize();
                size.cx = desiredX;
                size.cy = desiredY;
                getInnerSizeFromPercent(size);
                desiredX = size.cx;
                desiredY = size.cy;
                releaseGlobalSize();
            }
            // Orientation type 0 gets one measuring flag; types 1 to 3 and all others share the
            // second.
            switch (ts.getOrientationType()) {
                case 0:
                    paintFlags = 32768;
                    break;
                case 1:
                case 2:
                case 3:
                    paintFlags = 8192;
                    break;
                default:
                    paintFlags = 8192;
            }
            // 90/270 rotation allows word wrap unless auto word wrap is off;
            // other orientations have word wrap turned off.
            boolean bForceWrap = ts.isOrientationRightAngle();
            if (!bForceWrap || label.isAutoWordWrap()) {
                ts.setWordWrap(bForceWrap);
            }
            ts.setCharacterWrap(label.isAllowCharacterWrap() && ts.isWordWrap());
            ts.setTopLineAdjustment(bForceWrap);
            if (iFontHeight == -1) {
                selectFontForLayout(dc, label);
            } else {
                selectFontForLayout(dc, label, iFontHeight);
            }
            r.width = desiredX;
            r.height = desiredY;
            dc.drawText(buffer, r, ts, paintFlags);
            if (bReduceAllowed) {
                if ((r.width > desiredX) || (r.height > desiredY)) {
                    r.width = Math.min(r.width, desiredX);
                    r.height = Math.min(r.height, desiredY);
                    if (bForceWrap) {
                        dc.drawText(buffer, r, ts, 67108864);
                    }
                    if (ext.isShowMissingTextIndicator()) {
                        ts.setEllipses(true);
                    }
                }
            }
        } else {
            r.height = 0;
            r.width = 0;
        }
    }

    /**
     * Draws at the origin after translating the DC and translates back, so the rectangle's
     * coordinates are relative to its own corner while drawing. With bOffset the size grows by one
     * drawing unit in device terms.
     */
    static void translateAndFillRect(DC dc, Rectangle r, boolean bOffset) {
        translateAndFillRect(dc, r.x, r.y, r.width, r.height, bOffset);
    }

    static void translateAndFillRect(DC dc, int iLeft, int iTop, int iWidth, int iHeight,
                                     boolean bOffset) {
        dc.translate(iLeft, iTop);
        if (bOffset) {
            iWidth += dc.draw2DeviceX(1);
            iHeight += dc.draw2DeviceY(1);
        }
        dc.rectangle(0, 0, iWidth, iHeight);
        dc.translate(-iLeft, -iTop);
    }

    /**
     * Normalises the corners so the smaller ones become the translation origin; bOffset extends
     * whichever side is the far one by 1 before drawing the rounded rectangle.
     */
    static void translateAndFillRect(DC dc, int left, int top, int right, int bottom,
                                     int iRadiusX, int iRadiusY, boolean bOffset) {
        int iLeft = Math.min(left, right);
        int iTop = Math.min(top, bottom);
        dc.translate(iLeft, iTop);
        if (bOffset) {
            if (right >= left) {
                right++;
            } else {
                left++;
            }
            if (bottom >= top) {
                bottom++;
            } else {
                top++;
            }
        }
        dc.rectangle(left - iLeft, top - iTop, right - iLeft, bottom - iTop, iRadiusX, iRadiusY);
        dc.translate(-iLeft, -iTop);
    }

    /**
     * The polygon is moved to the origin for drawing and moved back afterwards, so the caller's
     * polygon ends with its original coordinates.
     */
    static void translateAndFillPolygon(DC dc, Polygon polygon) {
        Rectangle bounds = polygon.getBounds();
        int iLeft = bounds.x;
        int iTop = bounds.y;
        dc.translate(iLeft, iTop);
        polygon.translate(-iLeft, -iTop);
        dc.polygon(polygon);
        polygon.translate(iLeft, iTop);
        dc.translate(-iLeft, -iTop);
    }

    /**
     * The start angle passed is the negated end of the slice; a slice starting at 30 with a sweep
     * of 60 is drawn from -90 with a sweep of 60.
     */
    static void fillPieSlice(DC dc, PieSlice slice) {
        Rectangle rect = slice.m_rect;
        dc.pieSlice(rect.x, rect.y, rect.width, rect.height, -(slice.m_dStartAngle + slice.m_dAngle),
                    slice.m_dAngle);
    }

    /**
     * 1440 twips make an inch, so at 96 logical pixels per inch 720 twips give 720 * 96 / 1440 =
     * 48.
     */
    int twips2LogPixelsX(int x) {
        return (x * m_iLogPixelsX) / 1440;
    }

    int twips2LogPixelsY(int y) {
        return (y * m_iLogPixelsY) / 1440;
    }

    /**
     * Inverse of the model-coordinate branch of getRect: the margin is removed and the result
     * scaled to 4000ths of the inner size, rounded to nearest by adding half the size; a left of
     * m_iX72 + 400 on an inner width of 800 gives (1600000 + 400) / 800 = 2000.
     */
    void view2ModelClientAnchor(ClientAnchorImpl clientAnchor, long left, long top, long right,
                                long bottom) {
        Point pt = getGlobalPoint();
        getInnerSize(pt);
        int width = pt.x;
        int height = pt.y;
        releaseGlobalPoint();
        clientAnchor.left =
                (((int) left - m_iX72) * 4000 + width / 2) / width;
        clientAnchor.top =
                (((int) top - m_iY72) * 4000 + height / 2) / height;
        clientAnchor.right =
                (((int) right - m_iX72) * 4000 + width / 2) / width;
        clientAnchor.bottom =
                (((int) bottom - m_iY72) * 4000 + height / 2) / height;
    }

    /**
     * Element classes for the scratch pools, resolved lazily by the constructor and
     * getGlobalArray.
     */
    static Class pointClass;
    static Class rectClass;
    static Class rectangleClass;
    static Class arrayClass;
    static Class sizeClass;
    static Class mutableClass;
    /**
     * Copied from the chart by checkAutoLayout at the start of each layout.
     */
    public boolean m_bAutoLayout;
    /**
     * Device-unit equivalents of 18, 36, 72, 144 and 360 twips, filled by initTwipsValues; the 72
     * pair is the margin around the inner area.
     */
    public int m_iX18;
    public int m_iY18;
    public int m_iX36;
    public int m_iY36;
    public int m_iX72;
    public int m_iY72;
    public int m_iX144;
    public int m_iY144;
    public int m_iX360;
    public int m_iY360;
    /**
     * Pending-work flags set by invalidation and events and cleared as each layout runs.
     */
    boolean m_bNeedsLayout;
    boolean m_bPlotNeedsLayout;
    boolean m_bLegendNeedsLayout;
    boolean m_bLegendNeedsFinishLayout;
    boolean m_bPivotGraphNeedsLayout;
    boolean m_bTwipsValuesNeedInited;
    boolean m_bRestoreSelection;
    private PlotInfo m_plotInfo;
    private TitleInfo m_titleInfo;
    private LegendInfo m_legendInfo;
    private PivotGraphInfo m_pivotGraphInfo;
    /**
     * Area of the current draw; a DC's clip bounds when painting, or a one-pixel or very wide area
     * when resolving selections.
     */
    private Rectangle m_clipRect;
    private int m_iLogPixelsX;
    private int m_iLogPixelsY;
    private int m_iOnePixelX;
    private int m_iOnePixelY;
    /**
     * Next free slot in each scratch pool; they rise with each get and fall with each release.
     */
    private int m_iGArrayIndex;
    private int m_iGPointIndex;
    private int m_iGRectIndex;
    private int m_iGRectangleIndex;
    private int m_iGSizeIndex;
    /**
     * Repaint requests gathered by checkEvent and cleared by checkInvalidView.
     */
    private boolean m_bDrawChart;
    private boolean m_bDrawLegend;
    private boolean m_bDrawPlot;
    private boolean m_bDrawTitle;

    /**
     * Converts a missing class into an Error, so callers need no checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
