/*
 * Holds a chart legend's visibility, placement and layout state, and builds its list of legend
 * items lazily. validate rebuilds m_items only while m_bItemsValidated is false, choosing one item
 * per series (type 0) or one per data point of the first series (type 1). The series, data points
 * and axes groups it calls hand their items back through addItem. setVisible and updateData clear
 * the validated flag through invalidateItems, while invalidate notifies the chart through
 * fireLegendChanged. Placement changes recompute m_bVertical through checkVertical.
 */
package com.f1j.chart;

import com.f1j.paint.Rectangle;
import com.f1j.util.Array;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Mutable;

public class LegendImpl extends LabelImpl implements Legend
{
   public boolean m_bVisible;
   /**
    * Set by checkVertical to true unless the placement is 0 or 2; updateForManualSizeFromLayout
    * forces it to false.
    */
   public boolean m_bVertical;
   public short m_sPlacement;
   public Rectangle m_twipsCoordinates;

   /**
    * Filled only through addItem during validate, so it holds visible items only.
    */
   Array m_items = new Array(com.f1j.chart.LegendItemImpl.class);
   private short m_sType;
   /**
    * Logical OR of isKeyWide over the items added since validate last reset it.
    */
   private boolean m_bKeyAreaWide;
   /**
    * While true, validate returns without rebuilding; invalidateItems clears it.
    */
   private boolean m_bItemsValidated;
   private short m_sKeyPlacement;

   LegendImpl(ChartImpl chart)
   {
      super(chart);

      m_twipsCoordinates = new Rectangle();
   }

   public Mutable sharedNewInstance(CopyInfo copyInfo)
   {
      // A legend cannot be produced by this copy path; sharedCopy only fills a legend that already
      // exists.
      throw new UnsupportedOperationException();
   }

   public void sharedCopy(Const rhs, CopyInfo copyInfo)
   {
      LegendImpl from;

      from = (LegendImpl)rhs;

      // The item list and the validated flag are not copied, so the target keeps its own items
      // until it is next validated.
      m_twipsCoordinates.copy(from.m_twipsCoordinates, copyInfo);
      m_bVisible = from.m_bVisible;
      m_bVertical = from.m_bVertical;
      m_sPlacement = from.m_sPlacement;
      m_sKeyPlacement = from.m_sKeyPlacement;
      m_sType = from.m_sType;
      m_bKeyAreaWide = from.m_bKeyAreaWide;
      super.sharedCopy(rhs, copyInfo);
   }

   /**
    * Deleting only hides the legend; setVisible(false) then clears the items.
    */
   public void delete()
   {
      setVisible(false);
   }

   public int getItemCount()
   {
      return (m_items.getSize());
   }

   public LegendItem getItem(int index)
   {
      return (getItemImpl(index));
   }

   public LegendItemImpl getItemImpl(int index)
   {
      return ((LegendItemImpl)m_items.getObject(index));
   }


   public String[] getNames()
   {
      int iItem, iItemCount;
      String[] names;
      FormatBuffer lab;

      iItemCount = getItemCount();
      names = new String[iItemCount];

      // The chart's one shared buffer is reused for every item, so each value is turned into a
      // String before the next item writes into it.
      lab = m_chart.getGlobalBuffer();

      for (iItem = 0; iItem < iItemCount; iItem++)
         names[iItem] = getItemImpl(iItem).valueToBuffer(lab).toString();

      return (names);
   }

   public short getPlacement()
   {
      return (m_sPlacement);
   }

   public short getKeyPlacement()
   {
      return (m_sKeyPlacement);
   }

   public Rectangle getTwipsCoordinates()
   {
      return (m_twipsCoordinates);
   }

   public short getType()
   {
      return (m_sType);
   }

   public boolean isKeyAreaWide()
   {
      return (m_bKeyAreaWide);
   }

   public boolean isVertical()
   {
      return (m_bVertical);
   }

   public boolean isVisible()
   {
      return (m_bVisible);
   }

   public void setLocation(Location loc)
   {
      m_location.init(loc);
      invalidate();
   }

   public void setPlacement(short sPlacement)
   {
      // An invalid placement falls back to the locale default rather than being rejected.
      if (!Helpers.checkLegendPlacement(sPlacement))
         sPlacement = getDefaultPlacement();

      if (m_sPlacement != sPlacement)
      {
         m_sPlacement = sPlacement;
         checkVertical();
         invalidate();
      }
   }

   public void setTwipsDimensions(int twipsWidth, int twipsHeight)
   {
      m_twipsCoordinates.setSize(twipsWidth, twipsHeight);
   }

   public void setVisible(boolean bVisible)
   {
      if (m_bVisible != bVisible)
      {
         m_bVisible = bVisible;

         if (bVisible)
         {
            // Becoming visible always resets the placement to the default, discarding any earlier
            // placement.
            m_sPlacement = getDefaultPlacement();
            checkVertical();
         }
         else
            clearItems();

         invalidateItems();
         invalidate();
      }
   }

   public void updateForManualSizeFromLayout()
   {
      int iItem, iItemCount;

      m_bVertical = false;

      clearFontBasis();

      iItemCount = getItemCount();

      for (iItem = 0; iItem < iItemCount; iItem++)
         getItemImpl(iItem).clearFontBasis();
   }

   public void validate()
   {
      SeriesImpl series;
      DataPointImpl pt;
      int iItem, iItemCount;
      int iLegendItem;
      int iAxis, iAxisCount;
      AxesImpl a;
      Array seriesList;
      PlotImpl plot;
      int iSeriesCount;
      int iTrendLineCountTotal;


      if (!m_bItemsValidated)
      {
         // Each rebuild starts from an empty list that the addItem callbacks refill.
         m_items.setSize(0, false);

         plot = getPlot();

         iSeriesCount = plot.getPlottableSeriesCount();
         iTrendLineCountTotal = plot.getTrendLineCountTotal();

         // Work out the type of the legend: 0 = per series, 1 = per data point
         m_sType = 0;
         m_bKeyAreaWide = false;

         if (iSeriesCount > 0)
         {
            da_series:
            {
               if (m_chart.usesAxes())
               {
                  // The counts can sum to 1 only with a single series and no trend lines; the
                  // extended feature flag must also allow this mode.
                  if (iSeriesCount + iTrendLineCountTotal == 1 && m_chart.getExtendedFeatures().isAllowLegendTypeDataPointSingleSeries())
                  {
                     series = plot.getFirstSeries();
                     if (series.getPlotGroupImpl().m_bVaryColors)
                     {
                        m_sType = 1;
                        break da_series;
                     }

                     // With 5 points and none uniquely formatted, the loop ends with iItem == 5
                     // and the type stays 0.
                     for (iItem = 0, iItemCount = series.getActualDataPointCount();
                           iItem < iItemCount; iItem++)
                     {
                        pt = series.getDataPointImpl(iItem);

                        if (pt.hasUniqueBackDrop() || pt.hasUniqueMarker() || pt.hasUniqueDataLabelType())
                           break;
                     }
                     // Only list data points when at least one has its own formatting
                     if (iItem >= iItemCount)
                        break da_series;

                     m_sType = 1;
                  }
               }
               else
               {
                  // Without axes, a single series or a varying-colour group is enough for
                  // per-data-point items.
                  if (iSeriesCount == 1 || plot.getFirstSeries().getPlotGroupImpl().m_bVaryColors)
                     m_sType = 1;
               }
            }

            switch (m_sType)
            {
               case 1:

                  plot.getFirstSeries().addDataPointLegendItems(this);
                  break;

               case 0:

                  // The series are walked by index up to iSeriesCount, so that many entries are
                  // expected in this list.
                  seriesList = plot.getPlottableSeries(true);

                  for (iLegendItem = 0; iLegendItem < iSeriesCount; iLegendItem++)
                     ((SeriesImpl)(seriesList.getObject(iLegendItem))).addLegendItem(this);

                  // Trend line items follow all series items
                  if (iTrendLineCountTotal > 0)
                  {
                     for (iLegendItem = 0; iLegendItem < iSeriesCount; iLegendItem++)
                        ((SeriesImpl)(seriesList.getObject(iLegendItem))).addTrendLineLegendItems(this);
                  }

                  // Add the items contributed by each axes group
                  iAxisCount = plot.getAxesCount();

                  for (iAxis = 0; iAxis < iAxisCount; iAxis++)
                  {
                     a = plot.getAxesImpl(iAxis);
                     a.addLegendItems(this);
                  }
                  break;

               default:
                  break;
            }
         }

         // This is set even when there are no series, so an empty legend is not rebuilt until
         // something invalidates it.
         m_bItemsValidated = true;
      }
   }

   void addItem(LegendItemImpl item)
   {
      // Hidden items are dropped and do not widen the key area.
      if (item.isVisible())
      {
         m_bKeyAreaWide |= item.isKeyWide();

         m_items.add(item);
      }
   }

   void checkVertical()
   {
      // Placements 0 and 2 give a horizontal legend; any other value, such as the defaults 3 and
      // 4, gives a vertical one.
      m_bVertical = m_sPlacement != 2 && m_sPlacement != 0;
   }

   void clearItems()
   {
      // The plot resets its legend items before the local list is emptied.
      getPlot().initLegendItems();
      m_items.clear();
   }

   short getDefaultPlacement()
   {
      // Middle Eastern locale families default to placement 4 and others to 3;
      // getDefaultKeyPlacement swaps the two.
      return (m_chart.isLocaleFamilyMiddleEastern() ? (short)4 :
                                                      (short)3);
   }

   short getDefaultKeyPlacement()
   {
      return (m_chart.isLocaleFamilyMiddleEastern() ? (short)3 :
                                                      (short)4);
   }

   void getFormatValues(FormatImpl format)
   {
      int iItem;
      LegendItemImpl item;

      getFormatBackDrop(format);

      addFormatFont(format);

      // Counts down from the last item to index 0, adding the font of each item that has its own
      // label.
      for (iItem = getItemCount(); iItem-- > 0; )
      {
         item = getItemImpl(iItem);
         if (item.hasLabel())
            item.getLabelImpl().addFormatFont(format);
      }
   }

   LabelImpl getParentLabel()
   {
      return (m_chart.m_label);
   }

   void init()
   {
      super.init(false, false);

      m_textStyle.setHorizontalAlignment(1);
      m_textStyle.setVerticalAlignment(0);
      m_textStyle.setOrientationType(0);
      m_textStyle.setWordWrap(true);
      m_textStyle.setCharacterWrap(true);
      m_textStyle.setTopLineAdjustment(true);

      m_textStyle.setTextWidthKludge(false);

      // Starting bounds for the legend's location; m_bVisible is false until setVisible(true).
      m_location.setBounds(3000, 2000, 1000, 1000);

      m_items.clear();
      m_sPlacement = getDefaultPlacement();
      m_sKeyPlacement = getDefaultKeyPlacement();
      m_bVertical = true;
      m_bVisible = false;
      m_bItemsValidated = false;
   }

   void invalidate()
   {
      // 1536 is passed on to the chart's legend-changed notification.
      m_chart.fireLegendChanged(1536);
   }

   void invalidateItems()
   {
      m_bItemsValidated = false;
   }

   boolean isDefaultPlacement()
   {
      return (m_sPlacement == getDefaultPlacement());
   }

   void removeItem(LegendItemImpl item)
   {
      // Removing the last item hides the legend directly, without the invalidate notification that
      // setVisible sends.
      m_items.remove(item);

      if (getItemCount() == 0)
      {
         m_bVisible = false;
         clearItems();
      }
   }

   void setAutoLayout(boolean bAuto)
   {
      m_location.setAuto(bAuto);

      // Recomputes m_bVertical from the current placement after the auto-layout flag changes.
      checkVertical();
   }

   void setFormatValues(FormatImpl format)
   {
      setFormatBackDrop(format);
      setFormatFont(format);

      // Item formatting is delegated to the plot rather than applied item by item here.
      getPlot().setFormatLegendItems(format);
   }

   void updateData()
   {
      // New data only marks the items stale; the next validate rebuilds them.
      invalidateItems();
   }
}
