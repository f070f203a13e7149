/*
 * Lays out the pie plot area for all its series. tile picks a grid of rows and columns that gives
 * each series cell the largest smaller side. getTile then places one series' rectangle in that
 * grid or, for a single tile, fits it to the whole plot. preLayoutAutoLast saves the plot bounds
 * in m_outerRect, and the auto-position step later restores the plot from them. init must run
 * before isPaintable and getTile, since both read the maximum series total it caches, and getTile
 * divides by the rows and columns that tile sets.
 */
package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Rectangle;

public class PiePlotInfoDelegate {
    /**
     * Plot bounds captured in preLayoutAutoLast. The auto-position and label-shrink steps measure
     * against them, and getOriginalPlotRectangle hands them out.
     */
    private Rectangle m_outerRect;
    private PlotInfo m_plotInfo;
    /**
     * Grid chosen by tile: 1 by 1 for a single tile, and left at 0 when no candidate cell had
     * positive size.
     */
    private int m_iRows, m_iCols;
    /**
     * Largest absolute series total, used to scale pie weighting and to decide whether anything is
     * paintable.
     */
    private double m_dMaxAbsoluteSeriesYValueTotal;
    /**
     * Cached label position of the first point of the first series; -1 means not yet read, and
     * init resets it.
     */
    private short m_labelPosition = -1;


    public PiePlotInfoDelegate(PlotInfo plotInfo) {
        m_plotInfo = plotInfo;
        m_outerRect = new Rectangle();
    }

    /**
     * Only chart types 6 and 7 drawn flat are squared; 3D pies keep the rectangle as given.
     */
    public void checkSquareRect(Rectangle rect) {
        if ((m_plotInfo.getChartType() == 6
          || m_plotInfo.getChartType() == 7)
          && !getPlot().do3Dimensional())
            Painter.checkSquareRect(rect);
    }

    public int getSeriesInfoCount() {
        return m_plotInfo.getSize();
    }

    public PieSeriesInfoDelegate getPieSeriesInfoDelegate(int seriesInfoIndex) {
        return m_plotInfo.getSeriesInfo(seriesInfoIndex).getPieDelegate();
    }

    /**
     * Sets the series rectangle to the whole plot rectangle, one unit narrower and shorter, after
     * checkBopPop has re-proportioned the plot for chart type 10.
     */
    public void getSingleTile(PieSeriesInfoDelegate seriesInfoDelegate) {
        Rectangle seriesInfoTiledRect = seriesInfoDelegate.m_rect;
        checkBopPop();
        seriesInfoTiledRect.setBounds(m_plotInfo.x, m_plotInfo.y,
         m_plotInfo.width - 1, m_plotInfo.height - 1);
        checkSquareRect(seriesInfoTiledRect);
    }

    public void getTile(PieSeriesInfoDelegate seriesInfoDelegate, DC dc) {
        Painter painter = getPainter();
        if (isSingleTile()) {
            if (painter.m_bAutoLayout) {
                // Restarts from the saved outer rectangle, so repeated layouts do not compound
                // earlier shrinking.
                checkInitialAutoPosition();
                if (m_plotInfo.getPrimaryPlotGroup().doFixedPieWidth()) {
                    // The fixed width is in twips and is converted to device units so it can be
                    // compared with the plot width. Example: a device width of 300 against a plot
                    // 400 wide gives incr144 = -50, which narrows the plot; a fixed width larger
                    // than the plot leaves it unchanged.
                    int pieWidth144 = dc.twips2DeviceX(m_plotInfo.getPrimaryPlotGroup().getFixedPieWidth());
                    int incr144 = (pieWidth144 - m_plotInfo.width) / 2;
                    if (incr144 < 0)
                        m_plotInfo.grow(incr144, incr144);
                    }
                else
                    adjustForLabels(seriesInfoDelegate, m_plotInfo, dc);
            }
            getSingleTile(seriesInfoDelegate);
            return;
        }
        // Grid layout: the plot is inset by one gap, each cell is a share of the inset size plus
        // one gap, and the gap is taken back off the tile. Layout indices run row by row.
        Rectangle seriesInfoTiledRect = seriesInfoDelegate.m_rect;
        int iX144 = painter.m_iX144;
        int iY144 = painter.m_iY144;
        m_plotInfo.grow(-iX144, -iY144);
        int iIndex = seriesInfoDelegate.getLayoutIndex();
        int iWidth =
         (m_plotInfo.width + iX144) / m_iCols;
        int iHeight =
         (m_plotInfo.height + iY144) / m_iRows;
        int iRow = iIndex / m_iCols;
        int iCol = iIndex - iRow*m_iCols;
        seriesInfoTiledRect.x = m_plotInfo.x + iCol*iWidth;
        seriesInfoTiledRect.y = m_plotInfo.y + iRow*iHeight;
        seriesInfoTiledRect.width = iWidth - iX144;
        seriesInfoTiledRect.height = iHeight - iY144;
        int iSeriesInfoCount = getSeriesInfoCount();
        // A partly filled last row is centered. Example: 5 series in 2 rows of 3 leave one empty
        // cell, so the last row moves right by half a cell width.
        if ((iRow + 1 == m_iRows) && (iSeriesInfoCount % m_iCols) != 0)
            seriesInfoTiledRect.x += (m_iRows*m_iCols - iSeriesInfoCount)*iWidth/2;
        checkSquareRect(seriesInfoTiledRect);
        // Undoes the inset made above, so the plot rectangle is unchanged for the next series.
        m_plotInfo.grow(iX144, iY144);
        adjustForLabels(seriesInfoDelegate, seriesInfoTiledRect, dc);
        // Weighting shrinks each pie by its total relative to the largest. Example: a 300-wide
        // tile with half the largest total gives iX = 75, so the pie ends up about half as wide.
        if (getPlot().getPrimaryPlotGroup().isPieWeighting()) {
            double dFactor =
             seriesInfoDelegate.m_dAbsoluteSeriesYValueTotal/m_dMaxAbsoluteSeriesYValueTotal;
            int iX = (int)((seriesInfoTiledRect.width - dFactor*seriesInfoTiledRect.width)/2.0);
            seriesInfoTiledRect.grow(-iX, -iX);
            }
        }

    /**
     * Reads the totals already held by the series delegates. Clearing the label position makes
     * isStackedLabels look it up again.
     */
    public void init() {
        m_dMaxAbsoluteSeriesYValueTotal = getMaxAbsoluteSeriesYValueTotal();
        m_labelPosition = -1;
        }

    public boolean isPaintable() {
        Painter painter = getPainter();
        int iX144 = painter.m_iX144;
        int iY144 = painter.m_iY144;
        // Nothing is paintable when every series total is zero. Otherwise the grid must have at
        // least one row and column, or a single tile's plot must be wider and taller than two gaps.
        return (m_dMaxAbsoluteSeriesYValueTotal > 0)
         && ((m_iRows > 0) && (m_iCols > 0)
         || isSingleTile() && (m_plotInfo.width > 2*iX144) && (m_plotInfo.height > 2*iY144));
        }

    /**
     * Captures the current plot bounds as the outer rectangle, then applies the single-tile auto
     * position to them.
     */
    public void preLayoutAutoLast() {
        m_outerRect.setBounds(m_plotInfo);
        checkInitialAutoPosition();
        }

    /**
     * Tries every row count from 1 to the series count, each with just enough columns to hold all
     * series, and keeps the grid whose cells have the largest smaller side; on a tie the grid with
     * fewer rows stays. Example: 5 series, gap 10, grid 1010 by 610: 1 row gives a minimum of 192,
     * 2 rows by 3 columns give 295, and 3 rows by 2 give 193, so 2 by 3 wins.
     */
    public void tile() {
        if (!isSingleTile()) {
            Painter painter = getPainter();
            int iX144 = painter.m_iX144;
            int iY144 = painter.m_iY144;
            m_plotInfo.grow(-iX144, -iY144);
            int iSeriesInfoCount = getSeriesInfoCount();
            // If every candidate cell is zero or negative in size, rows and cols stay 0, and
            // isPaintable then reports false.
            m_iRows = m_iCols = 0;
            int iGridWidth144 = m_plotInfo.width + iX144;
            int iGridHeight144 = m_plotInfo.height + iY144;
            int iMaxWidthOrHeight = 0;
            for (int iRows = 1; iRows <= iSeriesInfoCount; ++iRows) {
                int iCols = (iSeriesInfoCount/iRows) + (((iSeriesInfoCount%iRows) > 0) ? 1 : 0);
                int iWidth = (iGridWidth144/iCols) - iX144;
                int iHeight = (iGridHeight144/iRows) - iY144;
                int iMinWidthOrHeight = (iWidth < iHeight) ? iWidth : iHeight;
                if (iMaxWidthOrHeight < iMinWidthOrHeight) {
                    iMaxWidthOrHeight = iMinWidthOrHeight;
                    m_iRows = iRows;
                    m_iCols = iCols;
                    }
                }
            m_plotInfo.grow(iX144, iY144);
            }
        else {
            m_iRows = m_iCols = 1;
            }
        }

    /**
     * Shrinks rect so point labels fit around the pie, never by more than the plot group's maximum
     * shrink percent of the width; 3D pies shrink only horizontally.
     */
    private void adjustForLabels(PieSeriesInfoDelegate seriesInfoDelegate,
     Rectangle rect, DC dc) {
        int iMaxLabelSize = 0;
        int nPoints = seriesInfoDelegate.getDataPointInfoCount();
        // Stacked labels: only visible, auto-located labels count, measured by width. The shrink
        // is the smaller of the room above the pie and the room beside it after the widest label.
        // When that is not negative, the rectangle is left alone.
        if (isStackedLabels()) {
            for (int i=0; i<nPoints; ++i) {
                DataLabelInfo dataLabelInfo =
                 seriesInfoDelegate.m_seriesInfo.getPointLabelInfo(i);
                int iLabelSize = 0;
                if (dataLabelInfo.isVisible() && dataLabelInfo.isAutoLocation()) {
                    iLabelSize = dataLabelInfo.width;
                    }
                iMaxLabelSize = Math.max(iMaxLabelSize, iLabelSize);
                }
            int iShrinkX = Math.max(Math.min(rect.y - m_outerRect.y
             - m_plotInfo.m_painter.m_iX144,
             rect.x - (m_outerRect.x + iMaxLabelSize)
             - m_plotInfo.m_painter.m_iX360),
             -rect.width*m_plotInfo.getPrimaryPlotGroup().getMaxPieShrinkPercent()/100);
            if (iShrinkX < 0) {
                if (m_plotInfo.do3Dimensional())
                    rect.grow(iShrinkX, 0);
                else
                    rect.grow(iShrinkX, iShrinkX);
                }
            }
        else {
            // A tall outer rectangle measures labels by width and a wide one by height. Positions
            // 2 and 3 are skipped, and auto-located labels on chart type 10 add half their offset.
            // Example: width 400 with a 25 percent limit caps the shrink at 100, so a largest
            // label of 60 shrinks by 60.
            boolean bSwap =
             (m_outerRect.height > m_outerRect.width);
            for (int i=0; i<nPoints; ++i) {
                DataLabelInfo dataLabelInfo =
                 seriesInfoDelegate.m_seriesInfo.getPointLabelInfo(i);
                int iLabelSize = 0;
                if (dataLabelInfo.isVisible() && (dataLabelInfo.getCurrentPosition()
                 != 2)
                 && (dataLabelInfo.getCurrentPosition()
                 != 3)) {
                    if (dataLabelInfo.isAutoLocation()) {
                        iLabelSize = bSwap ? dataLabelInfo.width
                         : dataLabelInfo.height;
                        if (isBopPop())
                            iLabelSize +=
                             ((PieDataLabelInfo)dataLabelInfo).getOffset(dc)/2;
                        }
                    else
                        iLabelSize = bSwap ? dataLabelInfo.width
                         : dataLabelInfo.height;
                    }
                iMaxLabelSize = Math.max(iMaxLabelSize, iLabelSize);
                }
            int iMaxShrink =
             Math.min(iMaxLabelSize, rect.width*m_plotInfo.getPrimaryPlotGroup().getMaxPieShrinkPercent()/100);
            if (m_plotInfo.do3Dimensional())
                rect.grow(-iMaxShrink, 0);
            else
                rect.grow(-iMaxShrink, -iMaxShrink);
            }
        }

    /**
     * For chart type 10 with a non-empty plot, re-proportions the plot for the pie, the gap and
     * the second plot. The width is divided by 1 + gap/400 + size/200 for bar type, or by 1 +
     * gap/200 + size/100 otherwise. Example: bar type, gap 100, size 100 gives 1.75, so a plot 700
     * wide yields a pie 400 wide.
     */
    private void checkBopPop() {
        if (isBopPop() && (m_plotInfo.width > 0) && (m_plotInfo.height > 0)) {
            PlotGroup plotGroup = m_plotInfo.getSeriesInfo(0).getPlotGroup();
            int iGapRatio = plotGroup.getBOPPOPGapRatio();
            int iSizePercent = plotGroup.getBOPPOPSizePercent();
            boolean bTypeBar = plotGroup.isBOPPOPTypeBar();
            double dGapDenominator = bTypeBar ? 400.0 : 200.0;
            double dSizeDenominator = bTypeBar ? 200.0 : 100.0;
            double dWidth = (double)(m_plotInfo.width)/
             (1 + iGapRatio/dGapDenominator
             + iSizePercent/dSizeDenominator);
            // The pie would be taller than the plot, so the width is rebuilt from the height.
            // Continuing the example with height 300, dWidth becomes 525 and iX is (525 - 700)/2 =
            // -87.
            if (dWidth > m_plotInfo.height) {
                dWidth = m_plotInfo.height*(1 + iGapRatio/dGapDenominator
                 + iSizePercent/dSizeDenominator);
                if (iSizePercent > 100)
                    dWidth /= iSizePercent/100.0;
                int iX = ((int)dWidth - m_plotInfo.width)/2;
                m_plotInfo.grow(iX, 0);
                }
            else {
                // Otherwise the width stays and the height is set to the pie width. A size over
                // 100 percent enlarges the pie, and if that exceeds the height, the width is
                // reduced instead.
                double dNewWidth = m_plotInfo.width;
                if (iSizePercent > 100) {
                    dWidth *= iSizePercent/100.0;
                    if (dWidth > m_plotInfo.height) {
                        dWidth = m_plotInfo.height;
                        dNewWidth = m_plotInfo.height/(iSizePercent/100.0)
                         *(1 + iGapRatio/dGapDenominator
                         + iSizePercent/dSizeDenominator);
                        }
                    }
                int iX = ((int)dNewWidth - m_plotInfo.width)/2;
                int iY = ((int)dWidth - m_plotInfo.height)/2;
                m_plotInfo.grow(iX, iY);
                }
            }
        }

    /**
     * Single tile only: restores the saved outer rectangle, insets it by 6 percent of each
     * dimension unless labels are stacked, then squares it. Example: a 500-wide plot is grown by
     * -30 horizontally.
     */
    private void checkInitialAutoPosition() {
        if (isSingleTile()) {
            m_plotInfo.setBounds(m_outerRect);
            if (!isStackedLabels()) {
                int iXInset = (6*m_plotInfo.width)/100;
                int iYInset = (6*m_plotInfo.height)/100;
                m_plotInfo.grow(-iXInset, -iYInset);
                }
            checkSquareRect(m_plotInfo);
            }
        }

    private double getMaxAbsoluteSeriesYValueTotal() {
        // Starts at negative infinity so any total wins; with no series it stays infinite and is
        // reported as 0.
        double dMaxAbsoluteSeriesYValueTotal = Double.NEGATIVE_INFINITY;
        int iSize = getSeriesInfoCount();
        for (int i=0; i < iSize; ++i)
            dMaxAbsoluteSeriesYValueTotal =
             Math.max(getPieSeriesInfoDelegate(i).m_dAbsoluteSeriesYValueTotal,
             dMaxAbsoluteSeriesYValueTotal);
        if (Double.isInfinite(dMaxAbsoluteSeriesYValueTotal))
            dMaxAbsoluteSeriesYValueTotal = 0;
        return dMaxAbsoluteSeriesYValueTotal;
        }

    private Painter getPainter() {
        return m_plotInfo.m_painter;
        }

    private Plot getPlot() {
        return m_plotInfo.getPlot();
        }

    private boolean isBopPop() {
        return (m_plotInfo.getChartType() == 10);
        }

    private boolean isDoughnut() {
        return (m_plotInfo.getChartType() == 7);
        }

    /**
     * Doughnut charts never stack labels. The first point label of the first series decides for
     * all; if that label is null, the answer is false and nothing is cached, so the next call
     * looks again.
     */
    private boolean isStackedLabels() {
        if (!isDoughnut()) {
            if (m_labelPosition == -1) {
                PieSeriesInfoDelegate pieSeriesInfoDelegate =
                 getPieSeriesInfoDelegate(0);
                DataLabelInfo dataLabelInfo =
                 pieSeriesInfoDelegate.m_seriesInfo.getPointLabelInfo(0);
                if (dataLabelInfo == null)
                    return false;
                m_labelPosition = dataLabelInfo.getCurrentPosition();
                }
            return (m_labelPosition == 11);
            }
        return false;
        }

    public Rectangle getOriginalPlotRectangle() {
        return m_outerRect;
        }

    /**
     * Chart type 7 always draws as one tile, whatever the series count.
     */
    public boolean isSingleTile() {
        return m_plotInfo.getChartType() == 7
         || getSeriesInfoCount() == 1;
    }

    public boolean isAutoLayout() {
        return getPainter().m_bAutoLayout;
    }
}
