package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

/**
 * Region of edge-form rects grouped in bands. Rects of one band share top and bottom, and bands
 * run top to bottom without overlap. Rects inside a band run left to right. Only the first
 * m_nRects entries are live; the rest are spare Rect objects kept for reuse.
 */
public class Rgn extends Obj
{
 private Rect[] m_rects = new Rect[1];
 private int m_nRects;	      
 /**
  * Scratch objects shared by all regions. m_intersectRect is used only while holding the lock on
  * m_intersectRgn.
  */
 private static final Rect m_intersectRect = new Rect();
 private static final Rgn m_intersectRgn = new Rgn();
 private static final Rgn m_xorRgn = new Rgn();

 public static final int eComplexRegion = 0;
 public static final int eError = 1;
 public static final int eNullRegion = 2;
 public static final int eSimpleRegion = 3;

 public Rgn()
  {
   m_rects[0] = new Rect();
  }

 
 public int getNrRects() {return m_nRects;}

 
 public Rect getRect(int iRect)
  {
   return m_rects[iRect];
  }

 
 /**
  * Top comes from the first band and bottom from the last, relying on band order; left and right
  * need a scan.
  */
 public int getRgnBox(Rect rcBox)
  {
   int i;
   Rect rc;
   if (m_nRects != 0)
    {
     rcBox.copy(m_rects[0]);
     rcBox.bottom = m_rects[m_nRects - 1].bottom;
     for (i = 1; i < m_nRects; i++)
      {
       rc = m_rects[i];
       if (rc.left < rcBox.left)
        rcBox.left = rc.left;
       if (rc.right > rcBox.right)
	rcBox.right = rc.right;
      }
    }
   else
    rcBox.set(0, 0, 0, 0);
      
   return getRgnType();
  }

 
 public int getRgnType()
  {
   int r;
   if (m_nRects == 1)
    r = eSimpleRegion;
   else 
    if (m_nRects > 1)
     r = eComplexRegion;
    else
     r = eNullRegion;

   return r;
  }

 
 public void intersect(Rect rc) {intersect(rc.left, rc.top, rc.right, rc.bottom);}

 
 /**
  * An own rect lying wholly inside one rgn rect is kept whole. One overlapping a single rgn rect
  * is clipped to it. Otherwise it is clipped against every rgn rect.
  */
 public void intersect(Rgn rgn)
  {
   if (rgn.m_nRects == 0)
    {
  setSize(0);
     return;
    }

    synchronized (m_intersectRgn)
    {

     //// clear the m_intersectRgn
     m_intersectRgn.setSize(0);

     int i;
     int j;
     int nRects;
     int top = rgn.m_rects[0].top;
     int bottom = rgn.m_rects[rgn.m_nRects - 1].bottom;
     Rect rect = null;

     //// optimization! advance to the first rect that bottom > top
     i = 0;
     while (i < m_nRects && m_rects[i].bottom <= top)
      i++;

     while (i < m_nRects && m_rects[i].top < bottom)
      {
       nRects = 0;
       m_intersectRect.copy(m_rects[i]);
       // The scan stops at the first rgn rect starting below this rect, relying on rgn's band
       // order.
       for (j = 0; j < rgn.m_nRects 
	&& rgn.m_rects[j].top < m_intersectRect.bottom; j++)
        {
	 if (rgn.m_rects[j].bottom > m_intersectRect.top 
	  && rgn.m_rects[j].left < m_intersectRect.right
	  && rgn.m_rects[j].right > m_intersectRect.left)
	  {
	   if (rgn.m_rects[j].contains(m_intersectRect))
	    {
	     m_intersectRgn.append(m_intersectRect);
	     //// rect is fully covered, nothing more to add for it
	     nRects = 0;
	     break;    
	    } 
	   else
	    {
	     if (nRects++ == 0)
	      rect = rgn.m_rects[j];
	    }
	  }
        }
       if (nRects > 1)
        {   
         for (j = 0; j < rgn.m_nRects; j++)
          {
	   if (m_intersectRect.intersect(m_rects[i], rgn.m_rects[j]))
	    m_intersectRgn.append(m_intersectRect);
          }
        } 
       else
        {
         if (nRects == 1)
          {
	   if (m_intersectRect.intersect(rect))
	    m_intersectRgn.append(m_intersectRect);
          }
        }
       i++;
      }
     // The result is built separately and copied back because this region is read while the result
     // grows.
     copy(m_intersectRgn);                                            
    }
   coallesce();
  }


 
 /**
  * Filters in place, compacting surviving rects toward index 0. A degenerate clip empties the
  * region; clipping can leave neighbouring bands identical, hence the coalesce.
  */
 public void intersect(int left, int top, int right, int bottom)
  {
   int i, j;
   if (left >= right || top >= bottom)
    j = 0;
   else
    for (i = j = 0; i < m_nRects; i++)
    if (m_rects[i].intersect(left, top, right, bottom))
      {
     if(j < i) m_rects[j].copy(m_rects[i]);
     j++;
      }
   m_nRects = j;
      coallesce();
  }

 
 public boolean isEmpty() {return m_nRects==0;}

 
 public void offset(int x, int y)
  {
   int i;
   for (i = 0; i < m_nRects; i++)
    m_rects[i].offset(x, y);
  }

 
 public boolean overlaps(int x1, int y1, int x2, int y2)
  {
   int i;
   for (i = 0; i < m_nRects; i++)
    if (m_rects[i].overlaps(x1, y1, x2, y2))
     return true;

   return false;
  }

 
 public boolean intersects(int left, int top, int right, int bottom)
  {
   int i;

   for (i = 0; i < m_nRects; i++)
    {
     if (m_rects[i].intersects(left, top, right, bottom))
      return true;
    }
   return false;
  }
 

  
 public void setRectRgn(Rect rect)
  {
   if (rect.left >= rect.right || rect.top >= rect.bottom)
    {
     setSize(0);
     return;
    }
   setSize(1);
   m_rects[0].copy(rect);
  }

 
 public void setRectRgn(int left, int top, int right, int bottom)
  {
   if (left >= right || top >= bottom)
    {
     setSize(0);
     return;
    }
   setSize(1);
   m_rects[0].set(left, top, right, bottom);
  }

 
 public void add(int left, int top, int right, int bottom) {add(left, top, right, bottom, true);}
 public void add(Rect rc) {add(rc.left, rc.top, rc.right, rc.bottom, true);}

 
 public void add(Rgn rgn)
  {
   Rect rc;
   int i;

   for (i = 0; i < rgn.m_nRects; i++)
    {
     rc = rgn.m_rects[i];
     add(rc.left, rc.top, rc.right, rc.bottom, false);
    }
   coallesce();
  }

 
 public void clear() {setSize(0);}

 public void copy(Const rSrc, CopyInfo info) {copy((Rgn)rSrc);}
 public void copy(Rgn rgn)
  {
   setSize(rgn.m_nRects);
   int i = rgn.m_nRects;
   while (i-- > 0)
    m_rects[i].copy(rgn.m_rects[i]);
  }

 
 public void subtract(int left, int top, int right, int bottom) {subtract(left, top, right, bottom, true);}
 public void subtract(Rect rc) {subtract(rc.left, rc.top, rc.right, rc.bottom, true);}

 
 public void subtract(Rgn rgn)
  {
   Rect rc;
   int i;
   for (i = 0; i < rgn.m_nRects; i++)
    {
     rc = rgn.m_rects[i];
     subtract(rc.left, rc.top, rc.right, rc.bottom, false);
    }
   coallesce();
  }

 
 
 /**
  * A xor B = (A ∪ B) − (A ∩ B). The intersection must be taken before add changes this region.
  * Locks are taken m_xorRgn first, then m_intersectRgn.
  */
 public void xor(Rgn rgn)
  {
   synchronized(m_xorRgn)
    {
     m_xorRgn.copy(this);
     m_xorRgn.intersect(rgn);
     add(rgn);
     subtract(m_xorRgn);
    }
  }

 /**
  * Returns an empty region; contents are not copied.
  */
 public Mutable newInstance(CopyInfo info) {return new Rgn();}
 public String toString() {return super.toString();}
 public void verifyCoallesce() {}

 /**
  * Walks bands top to bottom, clipping the rect to each band it crosses. Bands it partly covers
  * are split first, so every change stays inside one band.
  */
 protected void add(int left, int top, int right, int bottom, boolean coallesce)
  {
    int i, j=0;
    int nBandHeight;
    Rect rcBandRect;
    boolean bSplit_Rgn = false;
    int rgnBot = 0;
    int rgnTop = 0;

    if (left >= right || top >= bottom)
     return;

    i = 0;
    while (true)
      {
        // Past the last band, the rest becomes a new last band.
        if (i == m_nRects)
         {
	   setSize(i + 1);
	   m_rects[i].set(left, top, right, bottom);
	   break;
         }
        //// skip bands that are entirely above the rect
        if (m_rects[i].bottom <= top)
         {
	   i++;
	   continue;
         }
        //// rect lies entirely above the current band, insert it before the band
        if (m_rects[i].top >= bottom)
         {
	   insert(left, top, right, bottom, i);
	   break;
         }
        //// **** current band intersects the rectangle ****

        nBandHeight = countBandSize(i);

        //// current band starts above the rect
        if (m_rects[i].top < top)
	 {
            //// look for a band rect that already covers the rect horizontally
            for (j = 0; j < nBandHeight; j++)
	     {
	      if (m_rects[i + j].left <= left
		  && m_rects[i + j].right >= right)
	      break;
	     }

         if (j < nBandHeight)
	    {
            //// covered within this band, go on with the part below the band
	      top = m_rects[i].bottom;
	      if (top >= bottom)
	        break;
	      i += nBandHeight;
	      continue;
	    }

         //// split the current band at the top of the rect and continue in the lower part
    duplicateBand(i, nBandHeight, top);
	   // After the split, continue in the lower copy, which starts at top.
	   i += nBandHeight;
         }
       else if (top < m_rects[i].top)
	 {
         //// add the part of the rect above the current band as its own band
         insert(left, top, right, m_rects[i].top, i);
	   i++;
	   top = m_rects[i].top;
	 }

       //// rect ends above the band bottom: split the band at the rect bottom
       if (m_rects[i].bottom > bottom)
	 {
         duplicateBand(i, nBandHeight, bottom);
	 }
       else if (bottom > m_rects[i].bottom)       // rect extends below the band
	  {
         // The part below this band is handled on the next pass.
         bSplit_Rgn = true;
         //// save the part below the band, it is added after this band
         rgnTop = m_rects[i].bottom;
         rgnBot = bottom;
	    bottom = m_rects[i].bottom;
	  }


       //top and bottom should represent the rect to be added now

       //// check the overlapping of the current band with the rect
        for (j = 0; j < nBandHeight; j++)
	 {
	  rcBandRect = m_rects[i + j];
	  // Comparisons are strict, so a rect that only touches a band rect reaches the join branch
	  // and merges with it.
	  if (rcBandRect.right < left)
	   {
	    //// rect lies right of every rect in the band, put it at the band end
	    if (j + 1 == nBandHeight)
	     {
	      insert(left, top, right, bottom, i + nBandHeight);
	      // The insert grows the band by one; i++ keeps i + nBandHeight pointing past it.
	      i++;
	      break;
	     }
            continue;
	   }
         // rect lies between band rects, insert it before this one
        else if (rcBandRect.left > right)
	   {
	     insert(left, top, right, bottom, i + j);
	     i++;
	     break;
	   }

         //// join the rect with the current band rect
       else
         {
    	   //// new left is smaller
            if (left < rcBandRect.left)
	    {
	     rcBandRect.left = left;
	   }
    	   
         //// extend to the right, absorbing the following band rects that now touch it
    	   if (right > rcBandRect.right)
	    {
	     rcBandRect.right = right;
         j++;
         while (j < nBandHeight)
	      {
	       if (m_rects[i + j].left > rcBandRect.right)
              //// empty space between band rects
	      break;
	       if (m_rects[i + j].right > rcBandRect.right)
	       rcBandRect.right = m_rects[i + j].right;
	       
              //// delete any rects now covered by the bigger band rect
	       delete(i + j);
              //// now the band is smaller, and recount j
	       nBandHeight--;
	       j--;
	      j++;
            }
	    }
         }
         break;
       }
        if (bSplit_Rgn)
         {
	   //// continue with the part of the rect below this band
	   i += nBandHeight;
	   bSplit_Rgn = false;
	   top = rgnTop;
	   bottom = rgnBot;
	   continue;
         }

      
        break;
      }  ////*** the main while loop end

   if (coallesce) 
    coallesce();
  }

 /**
  * Bands partly covered vertically are split first, so only their [top, bottom) part is cut.
  */
 protected void subtract(int left, int top, int right, int bottom, boolean coallesce)
  {
   int i, j;
   int nBandSize;
   int bandTop;
   int bandBot;
   boolean bSplit;
   Rect rect;

   if (left >= right || top >= bottom)      // a degenerate rect, nothing to subtract
    return;

   i = 0;
   while (i < m_nRects)
    {
     bandTop = m_rects[i].top;
     bandBot = m_rects[i].bottom;
     //// bands below the rect are not affected
     if (bandTop >= bottom)
      break;
     nBandSize = countBandSize(i);
     //// skip bands that are entirely above the rect
     if (bandBot <= top)
      {
       i += nBandSize;
       continue;
      }

     bSplit = false;
     // Stops at the first band rect starting at or right of `right`, relying on left-to-right
     // order.
     for (j = 0; j < nBandSize && (rect = m_rects[i + j]).left < right; j++)
      {
       if (rect.right > left)
        {
         //// first overlap in this band: split off the parts above and below the rect
         if (!bSplit)
          {
           if (bandTop < top)
            {
             duplicateBand(i, nBandSize, top);
             i += nBandSize;
             // The split shifted indices, so the current rect is fetched again from the lower
             // copy.
             rect = m_rects[i + j];
            }
           if (bandBot > bottom)
            duplicateBand(i, nBandSize, bottom);
           // Later bands start at or below this band's bottom, so they never need a split at top.
           top = rect.bottom;
           bSplit = true;
          }
         if (left <= rect.left)
          rect.left = right;
         else
          {
           //// rect is cut in two pieces
           if (right < rect.right)
            {
             insert(rect, i + j);
             m_rects[i + j].right = left;
             m_rects[i + j + 1].left = right;
             nBandSize++;
             // Band rects after this one start right of it, so nothing more overlaps.
             break;
            }
           rect.right = left;
          }
         if (rect.left >= rect.right)
          {
           delete(i + j);
           if (--nBandSize == 0)
            break;
           // Re-check this slot, which now holds the next rect.
           j--;
          }
        }
      }
     i += nBandSize;
    }

   if (coallesce)
    coallesce();
  }

 /**
  * Merges a band into the one above when they touch vertically and have identical left/right
  * spans. i stays put after a merge, so a chain of matching bands collapses into one.
  */
 protected void coallesce()
  {
  int i, m;
  int nBandSize;
  int nNextBandSize;

  //// if only one rectangle there is no coallesce tasks;
   if (m_nRects <= 1)
    return;

  //// first band is at index 0 in m_rects
  i = 0;

  //// bandSize -> number of rect in the current band
  nBandSize = countBandSize(i);

  //// check every band with the next band, until no more band in region
  while (i + nBandSize < m_nRects)
   {
    //// get the number of rectangles in the next band
    nNextBandSize = countBandSize(i + nBandSize);

    //// if the next band is joinable with the current band we can try to join them
    if (nBandSize == nNextBandSize 
     && m_rects[i].bottom == m_rects[i + nBandSize].top)
      {
       //// check every rectangle in the bands if they can join each other
       for (m = 0; m < nBandSize; m++)
	{
	 if (m_rects[i + m].left != m_rects[i + nBandSize + m].left
	  || m_rects[i + m].right != m_rects[i + nBandSize + m].right)
	 {
	  ////not able to join band, step to next band for processing
	  i += nBandSize;
	  nBandSize = nNextBandSize;
	  break;
	 }
	}

       //// if all rectangle in the two bands are joinable can we delete the next band
       if (m == nBandSize)
	{
	 //// extend the current band down over the next band
	 for (m--; m >= 0; m--)
	  {
	  m_rects[i + m].bottom = m_rects[i + nBandSize + m].bottom;
	  }
	  //// we have move all down rect to current band and can delete the next band
	 delete(i + nBandSize, nBandSize);
	}
      }
    else 
     {
      //// no joint, step to next band for processing
      i += nBandSize;
      nBandSize = nNextBandSize;
     }
   }
  }

 
 /**
  * Grows the array to exactly n, with fresh Rects in new slots. It never shrinks, so a smaller n
  * leaves spare Rects.
  */
 private void setSize(int n)
  {
   int mRgns = m_rects.length;
   if (n > mRgns)
    {
     Rect[] a = new Rect[n];
     System.arraycopy(m_rects, 0, a, 0, mRgns);
     while (mRgns < n)
      a[mRgns++] = new Rect();

     m_rects = a;
    }
   m_nRects = n;
  }

 /**
  * The spare Rect at the end is rotated into the hole, so no Rect object appears twice.
  */
 private void insert(int left, int top, int right, int bottom, int iRect)
  {
  // Slide rectangles to the right to create a hole, then fill hole
  setSize(m_nRects + 1);
  if (iRect < m_nRects - 1)
   {
    // save the last rect (which is about to be slid) so it can be reused
    Rect rcReusable = m_rects[m_nRects - 1];
    // slide rects over (making space for new rect)
    System.arraycopy(m_rects, iRect, m_rects, iRect + 1, m_nRects - iRect - 1);
    // place reusable rect in place of last one slid
    m_rects[iRect] = rcReusable;
   }
  m_rects[iRect].set(left, top, right, bottom);
  }

 private final void insert(Rect rect, int iRect)
  {
   insert(rect.left, rect.top, rect.right, rect.bottom, iRect);
  }

 
 private final void append(Rect rect)
  {
   if (m_nRects > 0)
    {
     Rect lastRc = m_rects[m_nRects - 1];
     if (lastRc.bottom > rect.top 
      && (lastRc.top != rect.top || lastRc.bottom != rect.bottom))
      {
       // overlaps the last band without matching it, use normal add
       add(rect.left, rect.top, rect.right, rect.bottom, false);
       return;
      }
    }

   // below the last band or within it, append at the end
   setSize(m_nRects + 1);
   m_rects[m_nRects - 1].set(rect.left, rect.top, rect.right, rect.bottom);
  }

 /**
  * The deleted Rect is rotated to the end as a spare.
  */
 private void delete(int iRect)
  {
   if (iRect + 1 < m_nRects)
    {
     // slide rects over, moving this one to the far right side
     Rect rcReusable = m_rects[iRect];
     System.arraycopy(m_rects, iRect + 1, m_rects, iRect, m_nRects - iRect - 1);
     m_rects[m_nRects - 1] = rcReusable;
    }
   m_nRects--;
  }

 /**
  * Copies values down instead of moving objects, so the Rects past the new end stay distinct
  * spares.
  */
 private void delete(int iRect, int n)
  {
  if (n == 1)
   delete(iRect);
  else
   {
    int sIdx = iRect + n;
    while (sIdx < m_nRects)
    {
     m_rects[iRect].copy(m_rects[sIdx]);
      iRect++;
      sIdx++;
    }
    m_nRects = m_nRects - n;
   }
  }

/**
 * A band is the run of rects sharing the top of idx; idx must be below m_nRects.
 */
private int countBandSize(int idx)
 {
  int top = m_rects[idx].top;
  int bandCnt = idx;
  while (++bandCnt < m_nRects)
   if (top != m_rects[bandCnt].top)
    break;
  return (bandCnt - idx);
 }

 /**
  * Splits the band at idx into [top, newTop) and [newTop, bottom) by placing a copy right after
  * it. For a band of 2 at idx 0 among 5 rects, the count grows to 7, rects 2..4 shift to 4..6, and
  * the two spares fill slots 2 and 3.
  */
 private void duplicateBand(int idx, int nBandSize, int newTop)
  {
   setSize(m_nRects + nBandSize);
   // With no later bands, the new spares already sit right after the band.
   if (m_nRects > idx + nBandSize * 2)
    {
     Rect[] rcSaved = new Rect[ nBandSize ]; 
     System.arraycopy(m_rects, m_nRects - nBandSize, rcSaved, 0, nBandSize );
     System.arraycopy(m_rects, idx + nBandSize, m_rects, idx + nBandSize * 2, m_nRects - (idx + nBandSize * 2));
     System.arraycopy(rcSaved, 0, m_rects, idx + nBandSize, nBandSize);
    }
   int i;
   for (i = 0; i < nBandSize; i++)
    {
     Rect rectCopy = m_rects[idx + i];
     Rect rect = m_rects[idx + nBandSize + i];
     rect.copy(rectCopy);
     rect.top = newTop;
     rectCopy.bottom = newTop;
    }
  }
}
