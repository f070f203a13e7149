/*
 * Lays out, positions and draws the chart legend, keeping one LegendItemInfo per item of the model
 * Legend. The item list is rebuilt lazily from the model after invalidateInit. checkLayout works
 * only while the painter's m_bLegendNeedsLayout flag is set. It measures the items, places the
 * box, shrinks or moves the plot, then places the items inside the box. checkFinishLayout later
 * recenters the box on the plot's adjusted area, and draw runs both steps before painting. The
 * public font-item methods, doReduceFonts, layoutWithCurrentFonts and reduceFontFailed expose
 * per-item font heights, detect overflow and, as a last step, cut the legend short with an
 * ellipsis.
 */
package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Point;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Size;
import com.f1j.util.Array;
import com.f1j.util.F1Exception;

class LegendInfo extends LocationInfo
{
   /**
    * Index i holds the view state for the model legend's item i, and init keeps the two in step.
    */
   Array m_itemArray;

   /**
    * Set by the constructor and invalidateInit and cleared by checkInit, so init runs once per
    * invalidation before the items are read.
    */
   private boolean   m_bNeedsInit;

   /**
    * Largest item width (cx) and height (cy), and below it the summed item sizes, both filled by
    * sizeItems; the largest size is the grid cell size for tile, sizeAuto, positionItems and
    * reduceFontFailed, and the summed width decides whether all items fit on one row.
    */
   private Size      m_maxItemSize   = new Size();

   private Size      m_totalItemSize = new Size();

   /**
    * True during the second primary layout pass after the legend overlapped the title;
    * getInnerChartSize then takes the title's height out of the available space.
    */
   private boolean   m_bAdjustForTitle;

   /**
    * Percentages of the inner chart size, applied as value * k / 100 in integer arithmetic, so 800
    * with 35 gives 280; the Item limits cap single items in sizeItems (sizeAuto also applies the
    * vertical ones to the whole box), and the Legend limits cap the box in doReduceFonts and
    * reduceFontFailed.
    */
   private static final short kMaxVertItemWidthSingleCol    = 35;

   private static final short kMaxVertItemWidthMultiCol     = 50;

   private static final short kMaxVertItemHeight            = 40;

   private static final short kMaxVertLegendWidthSingleCol  = 35;

   private static final short kMaxVertLegendWidthMultiCol   = 50;

   private static final short kMaxHorzItemWidth             = 100;

   private static final short kMaxHorzItemHeight            = 40;

   private static final short kMaxHorzLegendHeight          = 50;

   LegendInfo(Painter painter)
   {
      super(painter);
      m_itemArray = new Array(LegendItemInfo.class);
      invalidateInit();
   }

   /**
    * The lazy init runs only when the model legend is visible, so a visible legend with no items
    * still reports false.
    */
   public boolean isVisible()
   {
      if (getLegend().isVisible()) {
         checkInit();
         return (getItemCount() > 0);
      }

      return false;
   }

   /**
    * Only a manually sized legend takes its size from the model: non-empty twips coordinates
    * become logical pixels, and empty ones fall back to the base conversion; an auto-sized legend
    * keeps its layout size.
    */
   public void model2ViewSize(Location modelLocation, int innerWidth, int innerHeight)
   {
      if (!modelLocation.isAutoSize()) {
         Rectangle twips = getLegend().getTwipsCoordinates();

         if (twips.isEmpty()) {
            super.model2ViewSize(modelLocation, innerWidth, innerHeight);
            return;
         }

         width = m_painter.twips2LogPixelsX(twips.width);
         height = m_painter.twips2LogPixelsY(twips.height);
      }
   }

   protected BackDrop getBackDrop()
   {
      return getLegend();
   }

   protected Label getLabel()
   {
      return getLegend();
   }

   protected Location getModelLocation()
   {
      return getLegend().getLocation();
   }

   /**
    * Makes the legend element current, so each item's entry is added under it with a flag saying
    * whether the item overlaps the legend box; collapseImageMap is called once all items are
    * added.
    */
   void add2ImageMap(DC dc)
   {
      com.f1j.paint.ImageMapElement elem = dc.getImageMap().addChild(ImageMapElement.eLegendElement);
      elem.setCoordinates(this);
      dc.setImageMap(elem);
      int count = getItemCount();
      for (int i = 0; i < count; ++i) {
         LegendItemInfo item = getItem(i);
         item.add2ImageMap(dc, i, intersects(item));
      }
      dc.collapseImageMap();
   }

   /**
    * Bounds are checked with the pivot-fields shift applied and then removed; the last argument
    * turns false once the title-adjusted layout has run.
    */
   void checkBounds()
   {
      adjustForPivotFields(true);
      m_painter.checkBounds(this, isAutoSize(), !m_bAdjustForTitle);
      adjustForPivotFields(false);
   }

   /**
    * If the first pass overlaps a visible title while text-intersect adjustment is on, the layout
    * reruns with less height, and the finish flag is cleared so checkFinishLayout keeps the
    * title-avoiding position. The secondary pass always follows the last primary pass.
    */
   void checkLayout(DC dc)
   {
      checkInit();

      if (m_painter.m_bLegendNeedsLayout) {
         m_bAdjustForTitle = false;
         layoutPrimary(dc);
         if (isAdjustForTitleIntersect()) {
            m_bAdjustForTitle = true;
            layoutPrimary(dc);
            m_painter.m_bLegendNeedsFinishLayout = false;
         }
         layoutSecondary(dc);
         m_painter.m_bLegendNeedsLayout = false;
      }
   }

   /**
    * Recenters the box horizontally (placements 0 and 2) or vertically (3 and 4) on the adjusted
    * plot rectangle. If the new spot overlaps the title, the saved x and y come back. Otherwise
    * the model is updated and the already placed items move by the same delta: x going from 100 to
    * 120 moves each item 20 to the right.
    */
   void checkFinishLayout(DC dc)
   {
      if (m_painter.m_bLegendNeedsFinishLayout) {
         PlotInfo plot = getPlotInfo();
         Rectangle rect = plot.getPlotAreaAdjusted();

         if (!plot.equals(rect)) {
            int x = this.x;
            int y = this.y;
            adjustForPivotFields(true);
            switch (getLegend().getPlacement()) {
            case 2:
            case 0:
               this.x = rect.x + (rect.width - width) / 2;
               break;
            case 3:
            case 4:
               this.y = rect.y + (rect.height - height) / 2;
               break;
            default:
               break;
            }

            adjustForPivotFields(false);
            if (isAdjustForTitleIntersect()) {
               this.x = x;
               this.y = y;
            }
            else {
               view2Model();
               int dx = this.x - x;
               int dy = this.y - y;
               if ((dx != 0) || (dy != 0)) {
                  translateItems(dx, dy);
               }
            }
         }
         m_painter.m_bLegendNeedsFinishLayout = false;
      }
   }

   /**
    * A null dc is a selection pass. In API mode the items are visited only when checkAPISelection
    * returns false; otherwise the GUI hit test runs on a visible legend that meets the clip. With
    * a real dc, both layout steps run before the clip test because they set the box being tested.
    */
   void draw(DC dc, SelectionInfo sel)
   {
      if (dc == null) {
         if (sel.isAPIMode()) {
            if (!sel.checkAPISelection(this)) {
               checkInit();
               drawItems(dc, sel, false);
            }
         }
         else if (isVisible() && m_painter.clipIntersects(this)) {
            checkGUISelection(sel);
            drawItems(dc, sel, true);
         }
      }
      else if (isVisible()) {
         checkLayout(dc);
         checkFinishLayout(dc);

         if (m_painter.clipIntersects(this)){
            drawBackDrop(dc);
            drawItems(dc, sel, true);
         }
      }
   }

   /**
    * Clips to the box shrunk by m_iX18/m_iY18 and grows the box straight back so its size is
    * unchanged. With bClip, items outside the box are skipped, and a null dc gets no clipping.
    */
   void drawItems(DC dc, SelectionInfo sel, boolean bClip)
   {
      if (dc != null) {
         dc.saveClip();
         grow(-m_painter.m_iX18, -m_painter.m_iY18);
         dc.clip(this);
         grow(m_painter.m_iX18, m_painter.m_iY18);
      }
      int count = getItemCount();
      for (int i = 0; i < count; ++i) {
         LegendItemInfo item = getItem(i);
         if (!bClip || intersects(item)) {
            item.draw(dc, sel);
         }
      }
      if (dc != null) {
         dc.restoreClip();
      }
   }

   Legend getLegend()
   {
      return m_painter.getLegend();
   }

   void invalidateInit()
   {
      m_bNeedsInit = true;
   }

   boolean isAutoSize()
   {
      return getModelLocation().isAutoSize();
   }

   boolean isVertical()
   {
      return getLegend().isVertical();
   }

   void setAutoSize(boolean autoSize)
   {
      super.setAutoSize(autoSize);

      if (!autoSize) {
         getLegend().updateForManualSizeFromLayout();
      }
   }

   /**
    * For a pivot graph, true moves the box by minus the pivot-fields height and false moves it
    * back. Positions assigned between a matched pair of calls therefore end up offset by that
    * height, and unpaired calls would leave the box shifted.
    */
   private void adjustForPivotFields(boolean adjust)
   {
      if (m_painter.isPivotGraphInfo()) {
         int y = getPivotFieldsInfoForLegend().height;
         moveY(adjust ? -y : y);
      }
   }

   private void checkInit()
   {
      if (m_bNeedsInit) {
         init();
         m_bNeedsInit = false;
      }
   }

   /**
    * With auto layout only, places the box against the painter edges with margins m_iX144/m_iY144.
    * Placement 0 centers on the plot at the bottom, 2 centers below a visible title, and 3 and 4
    * center vertically on the plot at the right and left. 5, 6, 8 and 9 take the corners.
    * Placement 1 sits at the right, top-aligned when short enough, else centered on the plot. Only
    * 0, 2, 3 and 4 request the finish pass, which recenters on the resized plot.
    */
   private void checkPositionLegendAuto()
   {
      m_painter.m_bLegendNeedsFinishLayout = false;
      if (m_painter.m_bAutoLayout) {
         PlotInfo plot = getPlotInfo();
         int x = m_painter.m_iX144;
         int y = m_painter.m_iY144;
         adjustForPivotFields(true);
         TitleInfo title;

         switch (getLegend().getPlacement()) {
         case 0:
            this.x = plot.x + (plot.width - width) / 2;
            this.y = m_painter.height - height - y;
            m_painter.m_bLegendNeedsFinishLayout = true;
            break;
         case 1:
            this.x = m_painter.width - width - x;
            if (isAdjustPlotDownForCornerPosition()) {
               this.y = y;
            }
            else {
               this.y = plot.y + (plot.height - height) / 2;
            }
            break;
         case 9:
            this.x = x;
            this.y = m_painter.height - height - y;
            break;
         case 6:
            this.x = m_painter.width - width - x;
            this.y = m_painter.height - height - y;
            break;
         case 4:
            this.x = x;
            this.y = plot.y + (plot.height - height) / 2;
            m_painter.m_bLegendNeedsFinishLayout = true;
            break;
         case 3:
            this.x = m_painter.width - width - x;
            this.y = plot.y + (plot.height - height) / 2;
            m_painter.m_bLegendNeedsFinishLayout = true;
            break;
         case 2:
            this.x = plot.x + (plot.width - width) / 2;
            title = m_painter.getTitleInfo();
            this.y = title.isVisible() ? title.bottom() + y : y;
            m_painter.m_bLegendNeedsFinishLayout = true;
            break;
         case 8:
            this.x = x;
            this.y = y;
            break;
         case 5:
            this.x = m_painter.width - width - x;
            this.y = y;
            break;
         default:
            break;
         }
         adjustForPivotFields(false);
      }
   }

   /**
    * Takes the legend's size plus the m_iX72/m_iY72 gap from the plot. The bottom placement cuts
    * the plot height, right-side placements cut its width, the top placement moves the plot down
    * and left-side ones move it right. A 120-wide right legend with a gap of 10 takes 130 from the
    * plot width.
    */
   private void checkPositionPlotAuto()
   {
      if (m_painter.m_bAutoLayout) {
         PlotInfo plot = getPlotInfo();
         int x = m_painter.m_iX72;
         int y = m_painter.m_iY72;
         adjustForPivotFields(true);

         switch (getLegend().getPlacement()) {
         case 0:
            plot.height -= height + y;
            break;
         case 1:
            plot.width -= width + x;
            if (isAdjustPlotDownForCornerPosition()) {
               plot.moveY(height + y);
            }
            break;
         case 6:
         case 3:
         case 5:
            plot.width -= width + x;
            break;
         case 2:
            plot.moveY(height + y);
            break;
         case 8:
         case 4:
         case 9:
            plot.moveX(width + x);
            break;
         default:
            break;
         }
         adjustForPivotFields(false);
      }
   }

   private boolean doReduceFont()
   {
      return (m_painter.m_bAutoLayout && getLegend().doReduceFont());
   }

   /**
    * During the title pass the height loses the distance from the painter top to the title bottom,
    * so 500 with a title bottom 80 below the top gives 420.
    */
   private void getInnerChartSize(Point size)
   {
      m_painter.getInnerSize(size);
      if (m_bAdjustForTitle) {
         size.y -= m_painter.getTitleInfo().bottom() - m_painter.y;
      }
   }

   private LegendItemInfo getItem(int index)
   {
      return (LegendItemInfo) m_itemArray.getObject(index);
   }

   private int getItemCount()
   {
      return m_itemArray.getSize();
   }

   private int getItemFontHeightLayoutMax()
   {
      int max = 0;
      int count = getItemCount();

      for (int i = 0; i < count; ++i) {
         max = Math.max(max, getItem(i).getFontHeightLayout());
      }

      return max;
   }

   private PlotInfo getPlotInfo()
   {
      return m_painter.getPlotInfo();
   }

   private PivotFieldsInfo getPivotFieldsInfoForLegend()
   {
      return m_painter.getPivotGraphInfo().getPivotFieldsInfoForLegend();
   }

   /**
    * Resizes the list to the model's count and creates LegendItemInfo objects only for new slots.
    * It then reinitializes each item from the model item at the same index.
    */
   private void init()
   {
      Legend legend = getLegend();

      legend.validate();

      int count1 = getItemCount();
      int count2 = legend.getItemCount();

      if (count1 != count2) {
         m_itemArray.setSize(count2, true);

         for (int i = count1; i < count2; ++i) {
            m_itemArray.setObject(i, new LegendItemInfo(m_painter));
         }
      }

      for (int i = 0; i < count2; ++i) {
         getItem(i).init(legend.getItem(i));
      }
   }

   private boolean isAdjustForTitleIntersect()
   {
      return (m_painter.isAdjustTextIntersect() && m_painter.getTitle()
            .isVisible() && m_painter.getTitleInfo().intersects(this));
   }

   /**
    * Placement 1 is top-aligned, and the plot is moved down, only when the legend is shorter than
    * half the inner height, such as 180 against 400.
    */
   private boolean isAdjustPlotDownForCornerPosition()
   {
      Point point = m_painter.getGlobalPoint();
      getInnerChartSize(point);
      int y = point.y;
      m_painter.releaseGlobalPoint();

      return (height < (y / 2));
   }

   private boolean isAllowMultiColVertical()
   {
      return m_painter.getChart().getExtendedFeatures()
         .isAllowMultiColVerticalLegend();
   }

   /**
    * Sizing comes first because checkPositionLegendAuto uses the width and height it computes; the
    * result is written back to the model in twips and through view2Model.
    */
   private void layoutPrimary(DC dc)
   {
      layoutWithFontManager(dc);
      checkPositionLegendAuto();
      getLegend().setTwipsDimensions(dc.device2TwipsX(width),
            dc.device2TwipsY(height));
      view2Model();
   }

   private void layoutSecondary(DC dc)
   {
      checkPositionPlotAuto();
      positionItems();
   }

   /**
    * When the summed item widths fit, the items form one row with the spare width shared out. With
    * a box 300 wide, a 240 total and 3 items, dx is 20, so the first item starts 10 in and the
    * items sit 20 apart. Otherwise the box is tiled into a grid and filled row by row.
    */
   private void positionItems()
   {
      int width, height, cx = m_totalItemSize.cx;
      int count = getItemCount();
      boolean bSingleRow = (cx <= this.width);
      int cols, rows;

      if (bSingleRow) {
         cols = count;
         rows = 1;
      }
      else {
         Point point = m_painter.getGlobalPoint();
         tile(true, this.width, point);
         cols = point.x;
         rows = point.y;
         m_painter.releaseGlobalPoint();
      }

      width = m_maxItemSize.cx;
      height = m_maxItemSize.cy;

      if (bSingleRow) {
         int x, y, dx;
         x = this.x;
         y = this.y;
         if (this.height - height > 0) {
            y += (this.height - height) / 2;
         }
         dx = (this.width - cx) / count;
         cx = dx / 2;
         for (int i = 0; i < count; ++i) {
            LegendItemInfo item = getItem(i);
            item.set(x + cx, y, item.width, height);
            x += item.width + dx;
         }

         return;
      }
      else {
         int x, y, dx, dy;
         // An auto-sized box was built from these cells, so the cells are packed from its corner.
         // A manual box is divided equally with each item centered: 300 wide over 4 columns gives
         // dx 75, and a 60-wide item sits 7 in.
         if (isAutoSize()) {
            x = 0;
            y = 0;
            dx = width;
            dy = height;
         }
         else {
            dy = this.height / rows;
            dx = this.width / cols;
            x = (dx - width) / 2;
            y = (dy - height) / 2;

            // An item wider than its cell is narrowed to the cell, and forcing y to zero then
            // makes it take the full cell height. An item taller than its cell stretches the row
            // pitch, so rows may run past the box.
            if (x < 0) {
               width = dx;
               x = y = 0;
            }

            if (y <= 0) {
               dy = Math.max(height, dy);
               height = dy;
               y = 0;
            }
         }

         x += this.x;
         y += this.y;

         int k = 0;

         for (int j = 0; j < rows; ++j) {
            for (int i = 0; i < cols; ++i) {
               if (k == count)
                  break;

               getItem(k++).set(x + (dx * i), y + (dy * j), width, height);
            }
         }
      }
   }

   /**
    * Computes the auto-size box from the measured items. A single vertical column is count times
    * the largest item height, with its width capped at 35%. With multi-column allowed, the items
    * are tiled to the height and retiled to 50% of the width if wider than that. A horizontal
    * legend is one row when it fits, else a grid. The height caps and the retile are skipped while
    * font reduction is on, so doReduceFonts still sees the overflow.
    */
   private void sizeAuto(int cx, int cy)
   {
      int width = m_maxItemSize.cx; // Single col width
      int height;

      if (m_painter.isPivotGraphInfo()) {
         width = Math.max(width, getPivotFieldsInfoForLegend().width);
      }

      height = m_maxItemSize.cy;

      if (isVertical()) {
         if (isAllowMultiColVertical()) {
            Point point = m_painter.getGlobalPoint();
            boolean bTileByWidth = false;

            // Tile by the available height first
            tile(bTileByWidth, cy, point);
            this.width = width * point.x;
            this.height = height * point.y; // Possible overflow/overlap

            // If the tiled width is > 50% of the available width
            // and fonts are not reduced, retile by width
            int maxWidth = cx * kMaxVertItemWidthMultiCol / 100;

            if ((this.width > maxWidth) && !doReduceFont()) {
               tile(!bTileByWidth, maxWidth, point);
               this.width = width * point.x;
               this.height = height * point.y; // Possible overflow/overlap
            }

            m_painter.releaseGlobalPoint();

            // Fix possible overflow
            if ((this.height > cy) && !doReduceFont()) {
               this.height = cy; // Prepare for overlap
            }
         }
         else {
            this.width = width;
            this.height = height * getItemCount();

            int maxWidth = cx * kMaxVertItemWidthSingleCol / 100;

            if (this.width > maxWidth)
               this.width = maxWidth;

            if ((this.height > cy) && !doReduceFont())
               this.height = cy;
         }
      }
      else {
         int totalWidth = m_totalItemSize.cx;
         if (totalWidth <= cx) {
            this.width = totalWidth;
            this.height = height;
         }
         else {
            Point point = m_painter.getGlobalPoint();
            boolean bTileByWidth = true;
            // Tile
            tile(bTileByWidth, cx, point);

            // Save values
            this.width = width * point.x;
            this.height = height * point.y; // Possible overflow/overlap

            m_painter.releaseGlobalPoint();
         }

         int maxHeight = cy * kMaxHorzLegendHeight / 100;

         if ((this.height > maxHeight) && !doReduceFont()) {
            this.height = maxHeight; // Prepare for overlap
         }
      }
   }

   /**
    * Limits each item before measuring it. Auto-sized vertical legends allow 35% of the width (50%
    * with columns) and 40% of the height. Horizontal ones allow the full width and 40% of the
    * height, and a manual legend allows its own width. Every item is measured with the largest
    * layout font height among all items.
    */
   private void sizeItems(DC dc, int cx, int cy)
   {
      Legend legend = getLegend();
      int maxWidth, maxHeight;

      if (isAutoSize()) {
         if (isVertical()) {
            maxWidth = cx
                  * (isAllowMultiColVertical() ? kMaxVertItemWidthMultiCol
                        : kMaxVertItemWidthSingleCol) / 100;
            maxHeight = cy * kMaxVertItemHeight / 100;
         }
         else {
            maxWidth = cx * kMaxHorzItemWidth / 100;
            maxHeight = cy * kMaxHorzItemHeight / 100;
         }
      }
      else {
         maxWidth = width;
         maxHeight = cy * kMaxVertItemHeight / 100;
      }

      int maxitemWidth = 0, maxitemHeight = 0;
      int totalWidth = 0, totalHeight = 0;
      int maxFontHeightLayout = getItemFontHeightLayoutMax();
      boolean isKeyAreaWide = legend.isKeyAreaWide();
      int count = getItemCount();

      for (int i = 0; i < count; ++i) {
         LegendItemInfo item = getItem(i);
         item.size(dc, maxWidth, maxHeight, maxFontHeightLayout, isKeyAreaWide);
         maxitemWidth = Math.max(maxitemWidth, item.width);
         maxitemHeight = Math.max(maxitemHeight, item.height);
         totalWidth += item.width;
         totalHeight += item.height;
      }

      m_maxItemSize.cx = maxitemWidth;
      m_maxItemSize.cy = maxitemHeight;
      m_totalItemSize.cx = totalWidth;
      m_totalItemSize.cy = totalHeight;
   }

   /**
    * Writes columns to colRow.x and rows to colRow.y, fitting by width or by height. It then takes
    * the fewest of the other dimension that still holds count items. By width, 5 items 60 wide in
    * 250 give 4 columns, then 2 rows, then 3 columns. If not even one item fits, rows (or columns)
    * equal the count and the other becomes 1.
    */
   private void tile(boolean bByWidth, int size, Point colRow)
   {
      int cols, rows, count = getItemCount();

      if (bByWidth) {
         // Determine how many items fit on one line
         cols = size / m_maxItemSize.cx;
         // Determine how many lines are required
         rows = (cols > 0) ? ((count + (cols - 1)) / cols) : count;
         // Readjust number of columns
         cols = (count + (rows - 1)) / rows;
      }
      else {
         // Determine how many items fit on one column
         rows = size / m_maxItemSize.cy;
         // Determine how many columns are required
         cols = (rows > 0) ? ((count + (rows - 1)) / rows) : count;
         // Readjust number of rows
         rows = (count + (cols - 1)) / cols;
      }

      colRow.x = cols;
      colRow.y = rows;
   }

   private void translateItems(int dx, int dy)
   {
      int count = getItemCount();

      while (count-- > 0) {
         getItem(count).translate(dx, dy);
      }
   }

   public void delete()
   {
      getLegend().delete();
   }

   public Format getSelectedFormat()
   {
      return getLegend().getFormat();
   }

   public Object getSelectedItem()
   {
      return getLegend();
   }

   public String getSelectedTip()
   {
      return m_painter.getRscString(Resources.rscLegend);
   }

   public short getSelectedType()
   {
      return 4;
   }

   public boolean isSelectionDraggable()
   {
      return !m_painter.getChart().isPivotGraph();
   }

   public void setSelectedFormat(Format format) throws F1Exception
   {
      getLegend().setFormat(format);
   }

   /**
    * Only with auto layout and the legend's font reduction on, it reports whether the layout
    * breaks a limit. A multi-column vertical legend may not be wider than 50% of the inner width,
    * a single column not taller than the inner height, and a horizontal legend not taller than 50%
    * of it.
    */
   public boolean doReduceFonts(DC dc)
   {
      boolean bVal = false;

      if (doReduceFont()) {
         Point point = m_painter.getGlobalPoint();
         getInnerChartSize(point);
         int pwidth = point.x;
         int pheight = point.y;
         m_painter.releaseGlobalPoint();

         if (isVertical()) {
            if (isAllowMultiColVertical()) {
               int maxWidth = pwidth * kMaxVertLegendWidthMultiCol / 100;
               if (width > maxWidth) {
                  bVal = true;
               }
            }
            else if (height > pheight) {
               bVal = true;
            }
         }
         else {
            int maxHeight = pheight * kMaxHorzLegendHeight / 100;
            if (height > maxHeight) {
               bVal = true;
            }
         }
      }

      return bVal;
   }

   public int getFontItemCount()
   {
      return getItemCount();
   }

   public int getFontItemHeight(int idx)
   {
      return getItem(idx).getFontHeightLayout();
   }

   public void initFontItem(DC dc, int idx)
   {
      getItem(idx).initFontHeightLayout();
   }

   /**
    * Measures the items against the inner size, which is reduced for the title during that pass,
    * and recomputes the box only for an auto-sized legend.
    */
   public void layoutWithCurrentFonts(DC dc)
   {
      Point point = m_painter.getGlobalPoint();
      getInnerChartSize(point);
      int cx = point.x;
      int cy = point.y;
      m_painter.releaseGlobalPoint();

      sizeItems(dc, cx, cy);
      if (isAutoSize()) {
         sizeAuto(cx, cy);
      }
   }

   /**
    * Cuts the box down to the rows that fit and puts an ellipsis on the last visible item. A
    * multi-column vertical legend is tiled to 50% of the inner width: with 2 columns, 6 rows, 12
    * items and room for 4 rows, the height becomes 4 rows and the item at index 7 gets the
    * ellipsis. A single column keeps the rows that fit, marking item 0 if none do.
    */
   public void reduceFontFailed(DC dc)
   {
      Point point = m_painter.getGlobalPoint();
      getInnerChartSize(point);
      int pwidth = point.x;
      int pheight = point.y;
      m_painter.releaseGlobalPoint();

      int maxWidth, maxHeight, maxItems;
      int width = m_maxItemSize.cx; // Single col width
      int height = m_maxItemSize.cy;

      if (isVertical()) {
         if (isAllowMultiColVertical()) {
            maxWidth = pwidth * kMaxVertLegendWidthMultiCol / 100;

            // Tile by the maximum legend width
            boolean bTileByWidth = true;
            Point colRow = m_painter.getGlobalPoint();
            tile(bTileByWidth, maxWidth, colRow);
            this.width = width * colRow.x;

            // Determine max items that can fit...
            maxItems = Math.min(colRow.y, pheight / height);

            if (maxItems > 0) {
               // Set height to item height fit
               this.height = height * maxItems;
               // Get and set the elipsis last item..
               getItem(Math.min(maxItems * colRow.x, getItemCount()) - 1).setDisplayElipse(true);
            }
            else {
               // If no items are displayable then set elipsis
               // on the last possible item, and allow overlap
               getItem(colRow.x - 1).setDisplayElipse(true);
            }

            m_painter.releaseGlobalPoint();
         }
         else {
            // Determine max items that can fit...
            maxItems = Math.min(getItemCount(), pheight / height);
            int maxIndex = 0;

            if (maxItems > 0) {
               // Set height to max item height fit
               this.height = height * maxItems;
               // Get and set the elipsis last item..
               maxIndex = maxItems - 1;
            }

            // Get the max item set the elipsis..
            getItem(maxIndex).setDisplayElipse(true);
         }
      }
      else {
         // Here maxItems counts rows, so the ellipsis goes on the item at maxItems times the
         // column count minus one.
         maxHeight = pheight * kMaxHorzLegendHeight / 100;

         // Determine max items that can fit...
         maxItems = Math.min(getItemCount(), maxHeight / height);

         if (maxItems > 0) {
            // Set height to item height fit
            this.height = height * maxItems;
            // Tile to get the max col count to display elipsis
            Point colRow = m_painter.getGlobalPoint();
            boolean bTileByWidth = true;
            tile(bTileByWidth, this.width, colRow);
            // Get item and set the elipsis..
            getItem((maxItems * colRow.x) - 1).setDisplayElipse(true);
            m_painter.releaseGlobalPoint();
         }
         else {
            // Make height partially displayable
            this.height = maxHeight;
            // When not one row fits, the box keeps the capped height, and if the items would wrap,
            // the last item of the first row gets the ellipsis.
            if (m_totalItemSize.cx > this.width) {
               Point colRow = m_painter.getGlobalPoint();
               boolean bTileByWidth = true;
               tile(bTileByWidth, this.width, colRow);
               getItem(colRow.x - 1).setDisplayElipse(true);
               m_painter.releaseGlobalPoint();
            }
         }
      }

      return;
   }

   public void setFontItemHeight(int idx, int height)
   {
      getItem(idx).setFontHeightLayout(height);
   }
}
