package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

/**
 * Point in long (logical) coordinates.
 */
public class LPoint extends Obj implements Cloneable
{
 public long x;
 public long y;

 public LPoint() {}

 public LPoint(long x, long y) {set(x, y);}

 public Mutable newInstance(CopyInfo info) {return new LPoint();}

 public void copy(Const src, CopyInfo info) {copy((LPoint) src);}

 public void copy(LPoint src) {set(src.x, src.y);}

 public int compare(Const src)
  {
   LPoint p = (LPoint) src;
   // Tells only equal (0) from unequal (1). It gives no order, so it cannot be used to sort.
   return (p.x == x && p.y == y) ? 0 : 1;
  }

 public void set(long x, long y)
  {
   this.x = x;
   this.y = y;
  }

 public void offset(long dx, long dy)
  {
   x += dx;
   y += dy;
  }
}
