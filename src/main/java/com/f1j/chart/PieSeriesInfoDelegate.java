/*
 * Lays out the data labels of one pie series, using the label records that the series exposes and
 * the m_next/m_prev rings of labels that checkPrevAndNextLabels builds. init must run first,
 * because it stores the Y total that getDataPointMidAngle and isPaintable read.
 * adjustLabels4BestFit splits the ring of best-fit labels into four angle ranges and nudges
 * overlapping labels in each range apart, keeping a move only when the painter's bounds check
 * accepts it. adjustLabels4Stacked splits the ring of visible labels into two columns. Labels from
 * the lowest angle up to the last one below 90 degrees go to the right of the pie rectangle, and
 * the rest go to its left. It shrinks fonts until both columns fit or no font can shrink, hides
 * labels that still do not fit, then stacks the rest beside the pie and lays out their leader
 * lines.
 */
package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Rectangle;
import com.f1j.util.F1Exception;

public class PieSeriesInfoDelegate
{ 
 /**
  * Supplies the per-point label records, data points and plot values, and the painter whose bounds
  * check and horizontal gap m_iX360 the layout uses.
  */
 SeriesInfo m_seriesInfo;
 /**
  * Set by init. Each slice's swing is 360 times its Y value over this total, and isPaintable needs
  * it above zero.
  */
 public double m_dAbsoluteSeriesYValueTotal;
 /**
  * Pie bounds. Stacked labels are placed m_iX360 beyond its right or left edge, and best-fit
  * layout and reset receive it.
  */
 public Rectangle m_rect;
 public int m_centerX;
 /**
  * layoutLines4Stacked compares each label's point Y with this value to decide which label of a
  * shared point owns the leader line.
  */
 public int m_centerY;
 public int m_majorAxis;
 public int m_minorAxis;
 
 /**
  * Selects which plot values getDataPointMidAngle reads. It is true when the object is built with
  * the one-argument constructor.
  */
 private boolean m_bPrimary;
 
 /**
  * Space added below each label when checkLabels4Stacked totals a column's height.
  */
 private final static int kLabelMargin = 1;
 
 /**
  * Results of checkLabels4Stacked, which dropLabels4Stacked switches on. Width is checked before
  * height, so too wide wins when both apply.
  */
 private static final short eLabelsFit = 0;
 private static final short eLabelsTooTall = 1;
 private static final short eLabelsTooWide = 2;

 public PieSeriesInfoDelegate(SeriesInfo seriesInfo)
 {
   this(seriesInfo, true);
 }
 
 /**
  * The geometry fields start at zero, and nothing in this class writes them afterwards.
  */
 public PieSeriesInfoDelegate(SeriesInfo seriesInfo, boolean bPrimary)
 {
   m_seriesInfo = seriesInfo;
   m_rect = new Rectangle();
   m_centerX = 0;
   m_centerY = 0;
   m_majorAxis = 0;
   m_minorAxis = 0;
   m_bPrimary = bPrimary; 
 }
 
 public void adjustLabels4BestFit()
 {
   adjustLabels4BestFit(false);
 }
 
  /**
   * Relies on the labels' m_next links forming a ring, as checkPrevAndNextLabels builds them. The
   * do loop below ends only when it comes back to the label it started from.
   */
  public void adjustLabels4BestFit(boolean bIsPareto)
  {
    DataLabelInfo ptr1stLabelInfo = null;
    DataLabelInfo ptrQrt4StartLabelInfo = null;
    DataLabelInfo ptrQrt2EndLabelInfo = null;
    DataLabelInfo ptrQrt4EndLabelInfo = null; 
    DataLabelInfo ptrQrt2StartLabelInfo = null;
    DataLabelInfo ptrQrt1EndLabelInfo = null; 
    DataLabelInfo ptrQrt1StartLabelInfo = null;
    DataLabelInfo ptrQrt3StartLabelInfo = null; 
    DataLabelInfo ptrQrt3EndLabelInfo = null;
     
    // The search picks the best-fit label with the smallest angle among those linked into a ring.
    // The quadrant walk starts there, and the starting value 360 lets any real angle replace it.
    double dWorkAngle, dLowAngle = 360;
    for (int i = 0; i < m_seriesInfo.getSize(); i++)
    {
      DataLabelInfo labelInfo = m_seriesInfo.getPointLabelInfo(i);
      
      if (shouldBestFit(labelInfo, i) && labelInfo.m_prev != null)
       {
         dWorkAngle = labelInfo.getAngle(); 
         if (dWorkAngle < dLowAngle)
         {
           dLowAngle = dWorkAngle;
           ptr1stLabelInfo = labelInfo;
         }
       }
    }        
    if (ptr1stLabelInfo != null)
    { 
      DataLabelInfo ptrLabelInfo = ptr1stLabelInfo;

      // Each pass records boundary labels. A Start is the first label met at or past 0, 90 or 180
      // degrees, and the label before it becomes the matching End when that one lies below the
      // same boundary. A negative-angle label makes Qrt4Start itself and its predecessor Qrt4End.
      // The dLowAngle tests keep a range out when the lowest label already lies beyond it. For
      // example, a lowest angle of 100 leaves Qrt1Start, Qrt1End, Qrt2End and Qrt4Start null, so
      // the two calls that use them return at once.
      do
      {
        if ((ptrLabelInfo.getAngle() >= 0) && (ptrQrt1StartLabelInfo == null) && (dLowAngle < 90))  
        {
          ptrQrt1StartLabelInfo = ptrLabelInfo;
          if ((ptrLabelInfo.m_prev.getAngle() < 0) && (ptrQrt1EndLabelInfo == null) && (dLowAngle < 0)) 
            ptrQrt1EndLabelInfo = ptrLabelInfo.m_prev;
        }
        else if ((ptrLabelInfo.getAngle() >= 90) && (ptrQrt2StartLabelInfo == null) && (dLowAngle < 180)) 
        {
          ptrQrt2StartLabelInfo = ptrLabelInfo;
          if (ptrLabelInfo.m_prev.getAngle() < 90 && ptrQrt2EndLabelInfo == null && dLowAngle < 90)
            ptrQrt2EndLabelInfo = ptrLabelInfo.m_prev;
        } 
        else if ((ptrLabelInfo.getAngle() >= 180) && (ptrQrt3StartLabelInfo == null))
        {
          ptrQrt3StartLabelInfo = ptrLabelInfo;
          if (ptrLabelInfo.m_prev.getAngle() < 180 && ptrQrt3EndLabelInfo == null && dLowAngle < 180)
            ptrQrt3EndLabelInfo = ptrLabelInfo.m_prev;
        }
        else if ((ptrLabelInfo.getAngle() >= -90) && (ptrQrt4StartLabelInfo == null)) 
        {
          if (dLowAngle < 0)
            ptrQrt4StartLabelInfo = ptrLabelInfo;
          if (ptrLabelInfo.m_prev.getAngle() < 270 && ptrQrt4EndLabelInfo == null) 
            ptrQrt4EndLabelInfo = ptrLabelInfo.m_prev;
        }
	    else if (ptrLabelInfo.getAngle() <= 180 && ptrLabelInfo.getAngle() >= 90 && ptrQrt3EndLabelInfo == null)
	      ptrQrt3EndLabelInfo = ptrLabelInfo;

        ptrLabelInfo = ptrLabelInfo.m_next;          
      } while (ptrLabelInfo != ptr1stLabelInfo);

      int size = m_seriesInfo.getSize();
      // For a Pareto layout, the last point's label ends the second range when its angle is above
      // 0, and only the first two passes run.
      if (bIsPareto)
      { 
        DataLabelInfo ptr2ndLabelInfo = m_seriesInfo.getPointLabelInfo(size - 1);
        if (ptr2ndLabelInfo.getAngle() > 0)
          ptrQrt2EndLabelInfo = ptr2ndLabelInfo;  
      }
      
      // The four calls cover four spans: from the lowest label up to the last below 0, from the
      // last below 90 back to the first at or past 0, from the first past 90 up to the last below
      // 180, and from the lowest label's predecessor back to the first at or past 180. The flags
      // choose each walk's direction and which way labels are shifted.
      adjustLabels4BestFit(ptrQrt4StartLabelInfo, ptrQrt1EndLabelInfo, true, true); //4 counterclockwize adjust up 
      adjustLabels4BestFit(ptrQrt2EndLabelInfo, ptrQrt1StartLabelInfo, false, true); //2 counterclockwize adjust up
      
      if (!bIsPareto)
      {
        adjustLabels4BestFit(ptrQrt2StartLabelInfo, ptrQrt3EndLabelInfo, false, false); //2 clockwise adjust down 
        adjustLabels4BestFit(ptrQrt4EndLabelInfo, ptrQrt3StartLabelInfo, true, false); //4 clockwise adjust down
      }       
    }
  }

  /**
   * rect bounds both label columns. pDC is used only to measure labels again after fonts shrink.
   */
  public void adjustLabels4Stacked(Rectangle rect,  DC pDC)
  {
    DataLabelInfo ptr1stLabelInfo = null;
    DataLabelInfo ptrQrt4StartLabelInfo = null;
    DataLabelInfo ptrQrt2EndLabelInfo = null;
    DataLabelInfo ptrQrt4EndLabelInfo = null; 
    DataLabelInfo ptrQrt2StartLabelInfo = null;
     
    double dWorkAngle, dLowAngle = 360;
  
    int size = m_seriesInfo.getSize();
    for (int i = 0; i < size; i++)
    {
      DataLabelInfo labelInfo = m_seriesInfo.getPointLabelInfo(i);
      
      // Uses plain visibility rather than shouldBestFit, so exploded labels and labels in any
      // position take part.
      if (labelInfo.isVisible() && labelInfo.m_prev != null)
      {
        dWorkAngle = labelInfo.getAngle();
        if (dWorkAngle < dLowAngle)
        {
          dLowAngle = dWorkAngle;
          ptr1stLabelInfo = labelInfo;
        }
       }
    }       
    if (ptr1stLabelInfo != null)
    { 
      DataLabelInfo ptrLabelInfo = ptr1stLabelInfo;

      // Here Qrt2End is the first label at or past 90 degrees and Qrt2Start the label before it,
      // the reverse of the best-fit naming. Qrt4Start is the lowest label when its angle is
      // negative, and Qrt4End is its predecessor.
      do
      {
        if ((ptrLabelInfo.getAngle() >= 90) && (ptrQrt2EndLabelInfo == null) && (dLowAngle < 180)) 
        {
          ptrQrt2EndLabelInfo = ptrLabelInfo;
          if ((ptrLabelInfo.m_prev.getAngle() < 90) && (ptrQrt2StartLabelInfo == null) && (dLowAngle < 90)) 
            ptrQrt2StartLabelInfo = ptrLabelInfo.m_prev;
        }
        else if ((ptrLabelInfo.getAngle() >= -90) && (ptrQrt4StartLabelInfo == null)) 
        {
          if (dLowAngle < 0)
            ptrQrt4StartLabelInfo = ptrLabelInfo;
          if (ptrLabelInfo.m_prev.getAngle() < 270 && ptrQrt4EndLabelInfo == null) 
            ptrQrt4EndLabelInfo = ptrLabelInfo.m_prev;
        }

        ptrLabelInfo = ptrLabelInfo.m_next;          
      } while (ptrLabelInfo != ptr1stLabelInfo);
      
      // When no label lies below 0, the right column starts from the label after Qrt4End.
      if (ptrQrt4StartLabelInfo == null && ptrQrt4EndLabelInfo != null)    
        ptrQrt4StartLabelInfo = ptrQrt4EndLabelInfo.m_next;  

      // Both results start as too tall, so the loop body runs at least once. Each round rechecks
      // both columns and, while either fails, shrinks every label's font by one step and measures
      // the labels again. The loop stops when both columns fit or no font can shrink, and the last
      // results go to dropLabels4Stacked.
      short iQR4SReturn = eLabelsTooTall;
      short iQR2SReturn = eLabelsTooTall;
      boolean fDroppedFonts = false;
      
      while (iQR4SReturn != eLabelsFit || iQR2SReturn != eLabelsFit)
      {
        iQR4SReturn = checkLabels4Stacked(ptrQrt4StartLabelInfo, ptrQrt2StartLabelInfo, true, rect);
      
        iQR2SReturn = checkLabels4Stacked(ptrQrt4EndLabelInfo, ptrQrt2EndLabelInfo, false, rect);       
        
        // continue returns to the while test, which is now false, so the loop ends without
        // shrinking fonts.
        if (iQR4SReturn == eLabelsFit && iQR2SReturn == eLabelsFit) continue;
        
        /* Tries to reduce fonts. Will return false if none of the labels can reduce their font size */
        if (reduceFonts(pDC))
          fDroppedFonts = true;
        else
          break;
      }
      // relayoutLabels runs only when at least one font reduction succeeded.
      if (fDroppedFonts)
      {
        m_seriesInfo.relayoutLabels();
      }

      // The first call handles the right column, walking m_next, and the second handles the left
      // column, walking m_prev. Any exception is discarded, so a failure in the first call also
      // skips the second.
      try
      {
     
        dropLabels4Stacked(iQR4SReturn, ptrQrt4StartLabelInfo, ptrQrt2StartLabelInfo, true, rect);
      
        dropLabels4Stacked(iQR2SReturn, ptrQrt4EndLabelInfo, ptrQrt2EndLabelInfo, false, rect);
      }
      catch(Exception e) {}
    }
  }
  
 public void checkPrevAndNextLabels(DataLabelInfo dataLabelInfo, int index, boolean fClear)   
 {
   checkPrevAndNextLabels(dataLabelInfo, index, fClear, true);
 }
     
 /**
  * Links the label at index to the nearest label on each side that passes the filter:
  * shouldBestFit when fBestFit is set, isVisible otherwise. Both searches wrap around the series
  * and never test the label itself. A side with no match keeps its old link. Without fClear, a
  * one-point series is left untouched.
  */
 public void checkPrevAndNextLabels(DataLabelInfo dataLabelInfo, int index, boolean fClear, boolean fBestFit)
 {
   if (fClear)
   {       
     dataLabelInfo.m_next = null; 
     dataLabelInfo.m_prev = null;
   }
   else
   {
     // With 4 points and index 0, the forward search tests 1, 2, 3 and the backward search tests
     // 3, 2, 1. With 2 points, both searches test only the other point, so two passing labels
     // become each other's m_next and m_prev.
     if (m_seriesInfo.getSize() > 1)
     {
       //Find the next item with DataLabelInfo, wrapping if necessary 
       int iStopPrevIndex = (index == 0)?m_seriesInfo.getSize() - 1: index -1; //stop at the item before index
       int iIndex = (index == m_seriesInfo.getSize() - 1)? 0 : index + 1; //start after index, wrapping at the end
        
       DataLabelInfo nextDataLabelInfo;
       while(true) 
       {
        nextDataLabelInfo = m_seriesInfo.getPointLabelInfo(iIndex);
        
        if (fBestFit ? shouldBestFit(nextDataLabelInfo, iIndex) : nextDataLabelInfo.isVisible())
        {
          dataLabelInfo.m_next = nextDataLabelInfo;
          break;
        }
          
        if (iIndex == iStopPrevIndex) //no more to try
          break;
        iIndex = (iIndex == m_seriesInfo.getSize() - 1)? 0 : iIndex + 1;
       }
       
      //Find the prev item with DataLabelInfo, wrapping if necessary 
       int iStopNextIndex = (index == m_seriesInfo.getSize() - 1)? 0 : index + 1; //stop at the item after index
       iIndex = (index == 0)?m_seriesInfo.getSize() - 1: index -1; //start before index, wrapping at the start
       DataLabelInfo prevDataLabelInfo;
       while(true) 
       {
        prevDataLabelInfo = m_seriesInfo.getPointLabelInfo(iIndex);

        if (fBestFit ? shouldBestFit(prevDataLabelInfo, iIndex) : prevDataLabelInfo.isVisible())
        {
          dataLabelInfo.m_prev = prevDataLabelInfo;
          break;
        }
        
        if (iIndex == iStopNextIndex) break; //no more to try
        
        iIndex = (iIndex == 0)?m_seriesInfo.getSize() - 1: iIndex - 1;
       }    
     }
   }
 }   
  
 public int getDataPointInfoCount()
 {
  return m_seriesInfo.getSize();
 }

 public int getLayoutIndex()
 {
  return m_seriesInfo.getLayoutIndex();
 }
  
 /**
  * Adds the swing of every slice before iIndex to the layout start angle, then adds half the swing
  * of slice iIndex. With a total of 100, Y values 25, 50, 25 and a start of 0, index 1 gives 90 +
  * 180/2 = 180. An index at or past the count lets the loop finish, so the result is the end of
  * the last slice plus half its swing.
  */
 public double getDataPointMidAngle(int iIndex)
 {
  double dSwingAngle = 0;
  double dAngle = m_seriesInfo.getStartAngleForLayout();
  
  int totalPts = getDataPointInfoCount();
  PlotValues plotvalues = m_seriesInfo.getPlotValues(m_bPrimary);
  for (int i = 0; i < totalPts; i++)
  {
   dSwingAngle = 360 * (plotvalues.getValue(i).getYValue()/m_dAbsoluteSeriesYValueTotal);
   if (i == iIndex)
    break;
   dAngle += dSwingAngle;
  }
  double dStartAngle = dAngle;
  dStartAngle += dSwingAngle/2;//centerLine    
  
  return dStartAngle;
 }
 
 /**
  * Must run before getDataPointMidAngle and isPaintable, since it stores the total they read.
  * forDoughnut is passed through to the series.
  */
 public void init(boolean forDoughnut)
 {
   m_dAbsoluteSeriesYValueTotal = m_seriesInfo.m_series.getAbsoluteYValueTotal(forDoughnut);
 }
 
 /**
  * The total defaults to 0.0, so this stays false until init stores a positive total.
  */
 public boolean isPaintable()
 {
   return (m_dAbsoluteSeriesYValueTotal > 0.0);
 }
 
 public void sizeLabels(DC dc)
 {
   sizeLabels(dc, false);
 }
 
 /**
  * Measures only visible labels. computeSize receives the negation of fResized, so the measuring
  * done after a font reduction passes false.
  */
 public void sizeLabels(DC dc, boolean fResized)
 {
   int size = getDataPointInfoCount();
   DataLabelInfo labelInfo;
   for (int i=0; i<size; i++) 
   {
    labelInfo = m_seriesInfo.getPointLabelInfo(i);
    
    if (labelInfo.isVisible())
    {
      labelInfo.computeSize(dc, !fResized);
    }
   }
 }

 /**
  * Shifts the labels from pLabelInfo1's neighbour through pLabelInfo2 by one amount, walking
  * m_prev when towardPrev is set and m_next otherwise; pLabelInfo1 itself does not move. The
  * amount is the gap between pLabelInfo1 and that neighbour plus one, negative when adjustUp is
  * set. For example, with pLabelInfo1.y at 100 and the neighbour's bottom at 110, each label moves
  * by -11. It returns false at the first label the painter's bounds check rejects, and labels
  * already shifted stay where they are.
  */
 private boolean adjustLabels(DataLabelInfo pLabelInfo1, DataLabelInfo pLabelInfo2, boolean towardPrev, boolean adjustUp)
 {
    if(pLabelInfo1 == pLabelInfo2)
    {
       return true;
    }

    // pLabelInfo1 must already lie within the bounds, otherwise nothing moves.
    if(m_seriesInfo.m_painter.checkBestFitBounds(pLabelInfo1) == false)
    {
       return false;
    }
    //adjust by the difference of first label and the label adjacent
   DataLabelInfo pTmpLabelInfo = towardPrev ? pLabelInfo1.m_prev : pLabelInfo1.m_next;
   int nAdjust = adjustUp ? - (Math.abs(pTmpLabelInfo.bottom() - pLabelInfo1.y) + 1) : Math.abs(pTmpLabelInfo.y - pLabelInfo1.bottom()) +1;
   while(pTmpLabelInfo != pLabelInfo2)
   {

       pTmpLabelInfo.y += nAdjust;
       if(m_seriesInfo.m_painter.checkBestFitBounds(pTmpLabelInfo) == false)
       {
         return false;
       }
        pTmpLabelInfo = towardPrev ?  pTmpLabelInfo.m_prev : pTmpLabelInfo.m_next;
   }
   pLabelInfo2.y += nAdjust;
   if(m_seriesInfo.m_painter.checkBestFitBounds(pLabelInfo2) == false)
   {
     return false;
   }
   return true;
 }  
 
 /**
  * Removes overlaps within one column, keeps the column inside rect, then sets x and lays out
  * leader lines. The column runs from pLabelInfo1 to pLabelInfo2 along m_next when towardsPrev is
  * set and along m_prev otherwise. pLabelInfoTerminate is the first label past the column.
  */
 private void adjustLabels4Stacked(DataLabelInfo pLabelInfo1, DataLabelInfo pLabelInfo2, boolean towardsPrev, Rectangle rect)
 {
        DataLabelInfo pLabelInfoTerminate = towardsPrev ? pLabelInfo2.m_next : pLabelInfo2.m_prev;
        int nAdjust;
       
        DataLabelInfo pTmpLabelInfo = pLabelInfo1;
        while(pTmpLabelInfo != pLabelInfo2)
        {
            DataLabelInfo pTmpLabelInfo2 = towardsPrev ? pTmpLabelInfo.m_next : pTmpLabelInfo.m_prev;
                
            // nAdjust is the shift that puts the next label's top one below this label's bottom.
            // For example, a bottom of 50 over a next y of 45 gives 6, which moves that top to 51.
            if(pTmpLabelInfo.bottom() >= pTmpLabelInfo2.y - 1)
            {
                nAdjust = pTmpLabelInfo.bottom() - pTmpLabelInfo2.y + 1;
            
                // shouldAdjustDown chooses between pushing the rest of the column down and pushing
                // this label and the earlier ones up. Either push cascades and stops at the first
                // label that no longer overlaps its neighbour, or at the end of the range.
                if (shouldAdjustDown(pLabelInfo1, pLabelInfo2, pTmpLabelInfo, nAdjust, rect))
                {
                    // push the following labels down until they no longer overlap
                    DataLabelInfo pMoveLabelInfo = pTmpLabelInfo2;
                    while(pMoveLabelInfo !=  pLabelInfoTerminate)
                    {
                        pMoveLabelInfo.y += nAdjust;
                        
                        DataLabelInfo pNextLabelInfo = towardsPrev ? pMoveLabelInfo.m_next : pMoveLabelInfo.m_prev;
            
                        if (pMoveLabelInfo.bottom() > pNextLabelInfo.y - 1)
                            nAdjust = pMoveLabelInfo.bottom() - pNextLabelInfo.y + 1;
                        else
                            break;
                        pMoveLabelInfo = pNextLabelInfo;
                    }
                }
                else
                {
                    // push this label and the preceding ones up until they no longer overlap
                    DataLabelInfo pPhantomLabelInfo = towardsPrev?pLabelInfo1.m_prev:pLabelInfo1.m_next;  
                    DataLabelInfo pMoveLabelInfo = pTmpLabelInfo;
            
                    while (pMoveLabelInfo != pPhantomLabelInfo) 
                    {
                        pMoveLabelInfo.y -= nAdjust;
                        
                        int currLabelY = pMoveLabelInfo.y;
                        pMoveLabelInfo = towardsPrev ? pMoveLabelInfo.m_prev : pMoveLabelInfo.m_next; 
            
                        if (currLabelY < pMoveLabelInfo.bottom()+1)
                            nAdjust = pMoveLabelInfo.bottom() - currLabelY + 1; 
                        else
                            break;
                   }
               }
            } 
            pTmpLabelInfo = towardsPrev ? pTmpLabelInfo.m_next : pTmpLabelInfo.m_prev;
        }  

        // Checking if labels are off "screen" 
        if (pLabelInfo2.bottom() >= rect.bottom() - 1)
        {
            // The column is pushed up from its last label backward, cascading while labels
            // overlap. For example, rect.bottom 200 with a bottom of 205 gives a shift of 6.
            DataLabelInfo pPhantomLabelInfo = towardsPrev?pLabelInfo1.m_prev:pLabelInfo1.m_next;  
            nAdjust = pLabelInfo2.bottom() - rect.bottom() + 1;  
            
            DataLabelInfo pTmpLabelInfo3 = pLabelInfo2;
            
            while(pTmpLabelInfo3 !=  pPhantomLabelInfo)
            {
                pTmpLabelInfo3.y -= nAdjust;
                
                int currLabelY = pTmpLabelInfo3.y;
                pTmpLabelInfo3 = towardsPrev?pTmpLabelInfo3.m_prev:pTmpLabelInfo3.m_next; 

                if (currLabelY < pTmpLabelInfo3.bottom() + 1)
                    nAdjust = pTmpLabelInfo3.bottom() - currLabelY  + 1; 
                else
                    break;
           }
        }

        // The first label and the ones after it are pushed down, cascading the same way. For
        // example, rect.y 10 with a first y of 5 gives 6. This check runs after the bottom one, so
        // when a column touches both edges the top edge wins.
        if (pLabelInfo1.y <= rect.y + 1 )
        {
            pTmpLabelInfo = pLabelInfo1;
            nAdjust = rect.y - pLabelInfo1.y + 1;
            while(pTmpLabelInfo !=  pLabelInfoTerminate)
            {
                pTmpLabelInfo.y += nAdjust;

                DataLabelInfo pNextLabelInfo = towardsPrev ? pTmpLabelInfo.m_next : pTmpLabelInfo.m_prev;

                if (pTmpLabelInfo.bottom() > pNextLabelInfo.y - 1)
                    nAdjust = pTmpLabelInfo.bottom() - pNextLabelInfo.y + 1;
                else
                    break;
                pTmpLabelInfo = pNextLabelInfo;
            }   
        }

        //Rellocate Horizontal
        int xOffset = towardsPrev ? m_rect.right() + m_seriesInfo.m_painter.m_iX360 : m_rect.x - m_seriesInfo.m_painter.m_iX360;
        
        // Right-hand labels are left-aligned m_iX360 past the pie's right edge. Left-hand labels
        // are right-aligned the same distance before its left edge.
        pTmpLabelInfo = pLabelInfo1;
        while(pTmpLabelInfo != pLabelInfoTerminate)
        {
            pTmpLabelInfo.x = towardsPrev ? xOffset : xOffset - pTmpLabelInfo.width;
 
            pTmpLabelInfo = towardsPrev ? pTmpLabelInfo.m_next : pTmpLabelInfo.m_prev;
        }
      
        // Leader lines are laid out last, once every label in the column has its final position.
        layoutLines4Stacked(pLabelInfo1, pLabelInfo2,  towardsPrev, rect);

 }
 
 /**
  * Reports whether a column fits rect without moving anything. A null end means there is nothing
  * to check. A negative rect size or a negative x offset fails at once, and any label that would
  * cross the side of rect makes the column too wide. Otherwise the column is too tall when its
  * heights plus one margin each exceed rect's height: three labels of height 12 need 39, so a rect
  * 38 high gives too tall.
  */
 private short checkLabels4Stacked(DataLabelInfo pLabelInfo1, DataLabelInfo pLabelInfo2, boolean towardPrev, Rectangle rect)
 {
    DataLabelInfo pTmpLabelInfo;
    
    if ((pLabelInfo1 == null) || (pLabelInfo2 == null)) return eLabelsFit; 

    if (rect.width < 0) return eLabelsTooWide;

    if (rect.height < 0) return eLabelsTooTall;  

    pTmpLabelInfo = pLabelInfo1;
 
    DataLabelInfo pLabelInfoTerminate = towardPrev ? pLabelInfo2.m_next : pLabelInfo2.m_prev;

    int xOffset = towardPrev ? m_rect.right() + m_seriesInfo.m_painter.m_iX360 : m_rect.x - m_seriesInfo.m_painter.m_iX360;

    if(xOffset < 0)
       return eLabelsTooWide;

    while(pTmpLabelInfo != pLabelInfoTerminate)
    {
        if ((towardPrev && (xOffset + pTmpLabelInfo.width > rect.right())) || 
            (towardPrev == false && (xOffset - pTmpLabelInfo.width < rect.x)))
           return eLabelsTooWide;       

        pTmpLabelInfo = towardPrev ? pTmpLabelInfo.m_next : pTmpLabelInfo.m_prev;
    }  

    //Checks if the labels fit in the vertical range passed
    int nTotal = 0;   
    pTmpLabelInfo = pLabelInfo1;
    while(pTmpLabelInfo != pLabelInfoTerminate)
    {
        nTotal += pTmpLabelInfo.height + kLabelMargin; 
        pTmpLabelInfo = towardPrev ? pTmpLabelInfo.m_next : pTmpLabelInfo.m_prev;
    }  

    if (nTotal > rect.bottom() - rect.y) //After verifying it all fits horizontally, we could be limited vertically.
       return eLabelsTooTall;    

    return eLabelsFit;
 }


/**
 * Hides labels until the column fits, then lays it out. A negative rect size hides every label in
 * the range. Too tall repeatedly hides the label whose data point has the lowest Y value and
 * unlinks it from the ring. Too wide hides and unlinks each label that crosses the side of rect.
 * After either case, the outer loop dispatches on the fresh check result, so a column that now
 * fits is adjusted. Hiding the only remaining label ends the method without any layout.
 */
private void dropLabels4Stacked(short iQRSReturnValue, DataLabelInfo pLabelInfo1, DataLabelInfo pLabelInfo2, boolean towardPrev, Rectangle rect) throws F1Exception
{

    boolean finished = false;
    
    if ((pLabelInfo1 == null) || (pLabelInfo2 == null)) return; 
    
    DataLabelInfo pLabelInfoTerminate = towardPrev ? pLabelInfo2.m_next :pLabelInfo2.m_prev;

   if((rect.width < 0 ) || (rect.height < 0 ))
   {
     DataLabelInfo pTmpLabelInfo = pLabelInfo1;

     while(pTmpLabelInfo != pLabelInfoTerminate)
     {
        // Setting the style type to 0 is the step every branch here uses to drop a label.
        pTmpLabelInfo.m_dataLabel.createStyle().setType((short) 0);
        pTmpLabelInfo = towardPrev ? pTmpLabelInfo.m_next : pTmpLabelInfo.m_prev;
     }
     return;      
   }

   while(!finished)
   {
      switch(iQRSReturnValue)
      {
        case eLabelsFit:
            adjustLabels4Stacked(pLabelInfo1, pLabelInfo2, towardPrev, rect);
            finished = true;
            break;
        
        case eLabelsTooTall: // Keeps dropping the label with the lowest value while the labels are too tall
            while (iQRSReturnValue == eLabelsTooTall)
            { 
                DataLabelInfo pLowestLabel = pLabelInfo1;     
                    
                DataLabelInfo pTmpLabelInfo = (towardPrev)?pLabelInfo1.m_next:pLabelInfo1.m_prev; 
           
                // Ties keep the earliest label in walk order, since only a strictly lower value
                // replaces the current lowest.
                double fLowestValue = pLowestLabel.m_dataPointInfo.m_dataPoint.getYValue();
            
                while(pTmpLabelInfo != pLabelInfoTerminate)
                {
                    double fTmpValue = pTmpLabelInfo.m_dataPointInfo.m_dataPoint.getYValue();
                
                    if (fTmpValue < fLowestValue)
                    {
                        fLowestValue = fTmpValue;
                        pLowestLabel = pTmpLabelInfo;  
                    } 
                    pTmpLabelInfo = (towardPrev)?pTmpLabelInfo.m_next:pTmpLabelInfo.m_prev; 
                }

                // remove pLowestLabel
                pLowestLabel.m_dataLabel.createStyle().setType((short) 0);
             
                if(pLabelInfo1 == pLabelInfo2) // none left
                {
                    finished = true;
                    break;
                }
        
                // Unlinking lets later checks and the final layout skip the label. An end pointer
                // that named the removed label moves inward to its neighbour.
                pLowestLabel.m_next.m_prev = pLowestLabel.m_prev;
                pLowestLabel.m_prev.m_next = pLowestLabel.m_next;
            
                if(pLowestLabel == pLabelInfo1)
                {
                    pLabelInfo1 = (towardPrev)?pLowestLabel.m_next:pLowestLabel.m_prev;
                }
                    
                if(pLowestLabel == pLabelInfo2)
                {
                    pLabelInfo2 = (towardPrev)?pLowestLabel.m_prev:pLowestLabel.m_next;
                }

                iQRSReturnValue =  checkLabels4Stacked(pLabelInfo1, pLabelInfo2, towardPrev, rect);
            }
            break;
         
        case eLabelsTooWide: // Removes the labels that don't fit horizontally
            {
               int xOffset = towardPrev?m_rect.right() + m_seriesInfo.m_painter.m_iX360 : m_rect.x - m_seriesInfo.m_painter.m_iX360;
               
               DataLabelInfo pTmpLabelInfo = pLabelInfo1;

               while(pTmpLabelInfo != pLabelInfoTerminate)
               {
                    // A negative offset drops every label walked, matching checkLabels4Stacked,
                    // which reports such a column too wide.
                    if((xOffset < 0) || ((towardPrev == true && (xOffset + pTmpLabelInfo.width > rect.right())) || 
                        (towardPrev == false && (xOffset - pTmpLabelInfo.width < rect.x))))
                    {
                      pTmpLabelInfo.m_dataLabel.createStyle().setType((short) 0);
                 
                      if(pLabelInfo1 == pLabelInfo2) // none left
                      {
                          finished = true;
                          break;
                      }
            
                      pTmpLabelInfo.m_next.m_prev = pTmpLabelInfo.m_prev;
                      pTmpLabelInfo.m_prev.m_next = pTmpLabelInfo.m_next;
                
                      if(pTmpLabelInfo == pLabelInfo1)
                      {
                         pLabelInfo1 = (towardPrev)?pTmpLabelInfo.m_next:pTmpLabelInfo.m_prev;
                      }
                        
                      if(pTmpLabelInfo == pLabelInfo2)
                      {
                          pLabelInfo2 = (towardPrev)?pTmpLabelInfo.m_prev:pTmpLabelInfo.m_next;
                      }
                    }

                    // The step uses the removed label's own links, which unlinking leaves intact.
                    // The check result is refreshed after each label for the outer loop.
                    pTmpLabelInfo = (towardPrev)?pTmpLabelInfo.m_next:pTmpLabelInfo.m_prev; 
                    iQRSReturnValue =  checkLabels4Stacked(pLabelInfo1, pLabelInfo2, towardPrev, rect);
                }
            }    
            break;   
      }
   }
}


 /**
  * Lays out a leader line for each label in the range, and labels that share the same data point X
  * and Y share one line. For a point whose Y is not greater than m_centerY, the last label of the
  * sharing run lays out its own line and the earlier ones reuse it. Otherwise the first label lays
  * out its own line and the later sharing labels reuse it. A label with no partner gets a line of
  * its own.
  */
 private void layoutLines4Stacked(DataLabelInfo pLabelInfo1, DataLabelInfo pLabelInfo2, boolean towardPrev, Rectangle rect)
 {
    
       boolean bDoneWholeSlice;
       boolean bDoneLabel;
       
       int pointInfoDataPointX;
       int pointInfoDataPointY;
      
       DataLabelInfo pTmpLabelInfo = pLabelInfo1;
       DataLabelInfo pLabelInfoTerminate = towardPrev ? pLabelInfo2.m_next : pLabelInfo2.m_prev;
       
       while (pTmpLabelInfo != pLabelInfoTerminate)
       {
          bDoneWholeSlice = false; 
          if (pTmpLabelInfo.getPointY() <= m_centerY)
             bDoneWholeSlice = true;
          bDoneLabel = false;
  
            if (bDoneWholeSlice)
            {
                pointInfoDataPointX = pTmpLabelInfo.getPointX();              
                pointInfoDataPointY = pTmpLabelInfo.getPointY();
                DataLabelInfo pLast = null;
                // This search follows the ring past the end of the range. It stops if it wraps
                // back to the starting label, which then counts as the last.
                DataLabelInfo pTmpLabelInfo2 = towardPrev ? pTmpLabelInfo.m_next :pTmpLabelInfo.m_prev;
              
                //Finds the last of the labels that share this label's data point
                while ((pointInfoDataPointX == pTmpLabelInfo2.getPointX())&&(pointInfoDataPointY == pTmpLabelInfo2.getPointY()))
                {                  
                    pLast = pTmpLabelInfo2;
                    pTmpLabelInfo2 = towardPrev ?  pTmpLabelInfo2.m_next :pTmpLabelInfo2.m_prev;
                    if (pTmpLabelInfo == pTmpLabelInfo2)
                    {
                        pLast = pTmpLabelInfo;
                        break;
                    }
                } 

                if (pLast != null) //found secondary labels
                {
                    pLast.layoutLine4Stacked(towardPrev, rect.y, rect.bottom(), null); 
                    
                    while(pTmpLabelInfo != pLast)
                    {
                        pTmpLabelInfo.layoutLine4Stacked(towardPrev, rect.y, rect.bottom(), pLast.m_polyline);  
                        pTmpLabelInfo = towardPrev ?  pTmpLabelInfo.m_next :pTmpLabelInfo.m_prev;
                        bDoneLabel = true;
                    }
                    // Steps past pLast, whose own line was laid out before the others.
                    pTmpLabelInfo = towardPrev ? pTmpLabelInfo.m_next :pTmpLabelInfo.m_prev;
                }       
            }
            else
            {
                pointInfoDataPointX = pTmpLabelInfo.getPointX();
                pointInfoDataPointY = pTmpLabelInfo.getPointY(); 
                DataLabelInfo pLast = null;
                    
                DataLabelInfo pTmpLabelInfo2 = towardPrev ? pTmpLabelInfo.m_next : pTmpLabelInfo.m_prev;
                
                // The walk stops at the end of the range, so it ends even when every label in the
                // ring shares the point.
                while ((pTmpLabelInfo2 != pLabelInfoTerminate) &&
                    (pointInfoDataPointX == pTmpLabelInfo2.getPointX()) && 
                    (pointInfoDataPointY == pTmpLabelInfo2.getPointY()))  
                {
                    pLast = pTmpLabelInfo2;
                    pTmpLabelInfo2 = towardPrev ? pTmpLabelInfo2.m_next : pTmpLabelInfo2.m_prev;
                }
                
                if (pLast != null) //multiple there for winner take all 
                {
                    pTmpLabelInfo.layoutLine4Stacked(towardPrev, rect.y, rect.bottom(), null); 
                    DataLabelInfo first = pTmpLabelInfo;
                    pTmpLabelInfo = towardPrev ? pTmpLabelInfo.m_next : pTmpLabelInfo.m_prev;
            
                    // terminate is the first label after the run that shares the point.
                    DataLabelInfo terminate = towardPrev? pLast.m_next: pLast.m_prev;
               
                    while(pTmpLabelInfo != terminate)
                    {
                        pTmpLabelInfo.layoutLine4Stacked(towardPrev, rect.y, rect.bottom(), first.m_polyline);   
                        pTmpLabelInfo = towardPrev ? pTmpLabelInfo.m_next : pTmpLabelInfo.m_prev;
                        bDoneLabel = true;
                    }
                }
            }          
                
            // Labels without partners, in either half, get a line of their own here.
            if (!bDoneLabel) //no duplication 
            {               
                pTmpLabelInfo.layoutLine4Stacked(towardPrev, rect.y, rect.bottom(), null); 
                pTmpLabelInfo = towardPrev ? pTmpLabelInfo.m_next : pTmpLabelInfo.m_prev;  
            } 
        }
 }


 /**
  * For a label in the top quadrant, the answer is down only when moving the first label up by
  * nAdjust would pass rect's top. Elsewhere, the answer is down whenever the last label's bottom
  * can move nAdjust further and stay within rect's bottom.
  */
 private boolean shouldAdjustDown(DataLabelInfo pLabelInfo1, DataLabelInfo pLabelInfo2, DataLabelInfo pLabelInfo, int nAdjust, Rectangle rect)
 {
    if (PolarInfo.inTopQuadrant(pLabelInfo.getAngle()))
    {
        if (pLabelInfo1.y - nAdjust < rect.y) 
           return true;
    }
    else
    {
        if ((pLabelInfo2.bottom() + nAdjust) <= rect.bottom()) 
           return true;
    }

    return false;
 }


  /**
   * Walks one quadrant range from ptr1stLabelInfo to one label past ptr2ndLabelInfo, along m_next
   * when bCounterClockwise is set and along m_prev otherwise. Each run of consecutive best-fit
   * labels that overlap a neighbour is laid out again. The run's last label is moved clear of the
   * next label, and adjustLabels then shifts the run back toward its first label. The run is
   * committed with view2Model when the shifts pass the painter's bounds check, and reset
   * otherwise.
   */
  private void adjustLabels4BestFit(DataLabelInfo ptr1stLabelInfo, DataLabelInfo ptr2ndLabelInfo, boolean bIsCounterClockwiseURL, boolean bAdjust)
  {
    if ((ptr1stLabelInfo == null) || (ptr2ndLabelInfo == null)) return;

    DataLabelInfo ptrLabelInfo = ptr1stLabelInfo;

    // True when both flags are equal, which holds for the calls passing (true, true) and (false,
    // false).
    boolean bCounterClockwise = ((bIsCounterClockwiseURL && bAdjust) || (!bIsCounterClockwiseURL && !bAdjust));
    
    while (true)
    {
      if (ptrLabelInfo == (bCounterClockwise? ptr2ndLabelInfo.m_next:ptr2ndLabelInfo.m_prev))
      {
        // walked past the last label; the first label may still overlap its neighbour
        if (((bIsCounterClockwiseURL && !bAdjust) || (!bIsCounterClockwiseURL && bAdjust)) && 
            ptr1stLabelInfo.getCurrentPosition() == 9 && ptr1stLabelInfo.intersects(ptr1stLabelInfo.m_next))
        {
          // This late retry happens only on the m_prev walks. The first label is pushed clear of
          // its m_prev, below it when bAdjust is set and above it otherwise, and is kept only if
          // the bounds check accepts it.
          ptr1stLabelInfo.layout4PieBestFit(m_rect, bAdjust);
          if (ptr1stLabelInfo.intersects(ptr1stLabelInfo.m_prev))
          {
            ptr1stLabelInfo.y += bAdjust? ptr1stLabelInfo.m_prev.bottom() - ptr1stLabelInfo.y + 1 : -(ptr1stLabelInfo.bottom() - ptr1stLabelInfo.m_prev.y + 1);
          }
          ptr1stLabelInfo.layoutLine4BestFit(bAdjust);
          if (m_seriesInfo.m_painter.checkBestFitBounds(ptr1stLabelInfo))
          {
            ptr1stLabelInfo.view2Model(false);
            return;
          }
          ptr1stLabelInfo.reset(m_rect);
        }
        return;
      }

      // ptrAdjackentLabelInfo marks where the run begins. ptrLastInGroup stays null when no
      // overlapping run forms.
      DataLabelInfo ptrAdjackentLabelInfo = ptrLabelInfo;
      DataLabelInfo ptrLastInGroup = null;

      // 9 is the best fit position
      while ((ptrLabelInfo.getCurrentPosition() == 9) && (ptrLabelInfo != ptr2ndLabelInfo) && 
        (ptrLabelInfo.intersects(ptrLabelInfo.m_next) || ptrLabelInfo.intersects(ptrLabelInfo.m_prev)))
      {
        // Each member is laid out again. The run grows while the following label still overlaps
        // either neighbour, and never grows past ptr2ndLabelInfo.
        ptrLabelInfo.layout4PieBestFit(m_rect, bAdjust);
        ptrLabelInfo.layoutLine4BestFit(bAdjust);
        DataLabelInfo ptrNextLabelInfo = bCounterClockwise?ptrLabelInfo.m_next:ptrLabelInfo.m_prev;

        if (!ptrNextLabelInfo.intersects(ptrNextLabelInfo.m_prev) && !ptrNextLabelInfo.intersects(ptrNextLabelInfo.m_next))
          break;
        ptrLastInGroup = ptrNextLabelInfo;
        ptrLabelInfo = ptrNextLabelInfo;
      }
        
      // The range's last label joins the run when it overlaps, since the loop above stops on it
      // without adding it.
      if  ((ptrLabelInfo == ptr2ndLabelInfo) && (ptr2ndLabelInfo.getCurrentPosition() == 9) && (ptr2ndLabelInfo.intersects(ptr2ndLabelInfo.m_prev) || ptr2ndLabelInfo.intersects(ptr2ndLabelInfo.m_next)))
      {
        ptrLastInGroup = ptr2ndLabelInfo;
      }
        
      if (ptrLastInGroup != null)
      {
        // The run's last label is laid out again and then moved clear of the label beyond it: up
        // by the overlap when bIsCounterClockwiseURL is set, down otherwise.
        ptrLastInGroup.layout4PieBestFit(m_rect, bAdjust);
         
        DataLabelInfo ptrNextLabelInfo = bCounterClockwise?ptrLastInGroup.m_next:ptrLastInGroup.m_prev;
          
        if (ptrLastInGroup.intersects(ptrNextLabelInfo))
        {
            //move
            ptrLastInGroup.y += bIsCounterClockwiseURL? -(ptrLastInGroup.bottom() - ptrNextLabelInfo.y +1) : ptrNextLabelInfo.bottom() - ptrLastInGroup.y +1;
              
            if (m_seriesInfo.m_painter.checkBestFitBounds(ptrLastInGroup))
              ptrLastInGroup.view2Model(false);
            else ptrLastInGroup.reset(m_rect);
        }

        // adjustLabels shifts labels back toward the run's first label, one starting point at a
        // time. Once ptr passes that first label, an overlap with the label before the run has two
        // outcomes. If that label is at the best-fit position, the run grows backward by one
        // label. Otherwise the whole run is undone.
        boolean bMove = false;
        DataLabelInfo ptr = ptrLastInGroup;

        while (true) 
        {
          if (adjustLabels(ptr, ptrAdjackentLabelInfo, bCounterClockwise, bIsCounterClockwiseURL))
          {
            ptr.layoutLine4BestFit(bAdjust);
            ptr = bCounterClockwise? ptr.m_prev:ptr.m_next;
            bMove = true; 
            if (ptr != (bCounterClockwise? ptrAdjackentLabelInfo.m_prev:ptrAdjackentLabelInfo.m_next))
              continue;
            if (ptrAdjackentLabelInfo.intersects(ptr))
            {
              if (ptr.getCurrentPosition() == 9)
              {                   
                ptr = ptrAdjackentLabelInfo;
                ptrAdjackentLabelInfo = bCounterClockwise? ptrAdjackentLabelInfo.m_prev:ptrAdjackentLabelInfo.m_next;
                ptrAdjackentLabelInfo.layout4PieBestFit(m_rect, bAdjust);
                continue;
              }
              resetLabels(ptrAdjackentLabelInfo, ptrLastInGroup, !bCounterClockwise);
              bMove = false;
            }
          }
          else
          {
            // A shift rejected by the bounds check resets the whole run.
            resetLabels(ptrAdjackentLabelInfo, ptrLastInGroup, !bCounterClockwise);
          }
          
          // bMove is false when no shift succeeded or when the overlap reset above cleared it, and
          // then nothing is committed.
          if (bMove == true) updateView2Model(ptrAdjackentLabelInfo, ptrLastInGroup, !bCounterClockwise);
          break;
        }
      }

      // Continues with the label after the run, or after the current label when no run formed.
      ptrLabelInfo = bCounterClockwise?ptrLabelInfo.m_next:ptrLabelInfo.m_prev;
    }
  }
  
  /**
   * A label takes part in best fit only when it is visible, sits at position 9, and its point's
   * explosion for layout is 0 or below.
   */
  private boolean shouldBestFit(DataLabelInfo label, int labelInfoIndex)
  {
    return label.isVisible() && label.getCurrentPosition() == 9 && m_seriesInfo.getDataPoint(labelInfoIndex).getExplosionForLayout() <= 0;
  }
  
  /**
   * The first point's label alone decides whether any reduction is allowed. After a reduction,
   * every visible label is measured again.
   */
  private boolean reduceFonts(DC pDC)  
  {
   DataLabelInfo pFirstLabelInfo = m_seriesInfo.getPointLabelInfo(0); 
   if(pFirstLabelInfo.m_dataLabel.getLabel().doReduceFont())
   {
        boolean fReturn = reduceFonts();
      
        if (fReturn) 
        {
            sizeLabels(pDC, true);
        }
        return fReturn;
   }
   else
       return false;
  }
  
   /**
    * Resets labels from ptr1stLabelInfo through ptrLastLabelInfo inclusive, walking m_prev when
    * the flag is set. The do loop resets the first label even when both ends are the same label.
    */
   private void resetLabels(DataLabelInfo ptr1stLabelInfo, DataLabelInfo ptrLastLabelInfo, boolean bCounterClockwise)
   {
     DataLabelInfo ptrLabelInfo = ptr1stLabelInfo;

     do
     {
       ptrLabelInfo.reset(m_rect);
       ptrLabelInfo = bCounterClockwise?ptrLabelInfo.m_prev:ptrLabelInfo.m_next;
       
     } while (ptrLabelInfo != (bCounterClockwise?ptrLastLabelInfo.m_prev:ptrLastLabelInfo.m_next));
   }
   
   
   /**
    * Commits positions over the same inclusive span and direction that resetLabels uses.
    */
   private void updateView2Model(DataLabelInfo ptr1stLabelInfo, DataLabelInfo ptrLastLabelInfo, boolean bCounterClockwise)
   {
     DataLabelInfo ptrLabelInfo = ptr1stLabelInfo;

     do
     {
         ptrLabelInfo.view2Model(false);
         ptrLabelInfo = bCounterClockwise?ptrLabelInfo.m_prev:ptrLabelInfo.m_next;
       
     } while (ptrLabelInfo != (bCounterClockwise?ptrLastLabelInfo.m_prev:ptrLastLabelInfo.m_next));
   }
  

  /**
   * Returns point labels as LocationInfo for the font reduction below.
   */
  public LocationInfo getFontItem(int nIndex)
  {
    return m_seriesInfo.getPointLabelInfo(nIndex);
  }

  public int getFontItemCount()
  {
    return m_seriesInfo.getPointCount();
  }

  /**
   * Returns the smallest layout font height over all points, or 0 with no points. Starting from
   * the largest int lets the first point's height replace it.
   */
  public int getFontItemHeightMin()
  {
    int cDataPoint = getFontItemCount();
    if(cDataPoint > 0)
    {
      int nHeightMin = 0x7fffffff;
      for(int i = 0; i < cDataPoint; i++)
        nHeightMin = Math.min(nHeightMin, m_seriesInfo.getPointInfo(i).m_dataLabelInfo.getFontHeightLayout());

      return nHeightMin;
    }
    return 0;
  }

  /**
   * Shrinks every label's font by one step, unless that step would take the smallest font under
   * the series minimum. In that case nothing changes and false is returned. Each label steps down
   * from its own height, and Math.max keeps every result at or above the minimum.
   */
  private boolean reduceFonts()
  {
    int nHeight = getFontItemHeightMin();
    int nHeightMinReduce = m_seriesInfo.m_series.getDataLabelFontHeightMinReduce();
    if(getNextFontHeight(nHeight) < nHeightMinReduce)
      return false;
    int cDataPoint = getFontItemCount();
    for(int i = 0; i < cDataPoint; i++)
    {
      LocationInfo dpi = getFontItem(i);
      int nNextHeight = getNextFontHeight(dpi.getFontHeightLayout());
      dpi.setFontHeightLayout(Math.max(nNextHeight, nHeightMinReduce));
    }

    return true;
  }

  /**
   * One step is the given height less 5, passed through round5.
   */
  private int getNextFontHeight(int nHeight)
  {
    int nHeightReduceDelta = 5;
    return com.f1j.math.Math.round5(nHeight - nHeightReduceDelta);
  }
 
}
