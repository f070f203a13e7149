package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

/**
 * Edge-form rectangle in long (logical) coordinates: right and bottom are one past the last
 * covered unit.
 */
public class LRect extends Obj implements Cloneable
{
 public long left;
 public long top;
 public long right;
 public long bottom;

 public LRect() {}

 public LRect(long l, long t, long r, long b) {set(l, t, r, b);}

 public LRect(LRect src) {copy(src);}

 public Mutable newInstance(CopyInfo info) {return new LRect();}

 public void copy(Const src, CopyInfo info) {copy((LRect) src);}

 public void copy(LRect src)
  {
   left = src.left;
   top = src.top;
   right = src.right;
   bottom = src.bottom;
  }

 public void copy(Rect src) {set(src.left, src.top, src.right, src.bottom);}

 public int compare(Const src)
  {
   LRect r = (LRect) src;
   // 0 for equal, 1 otherwise; there is no ordering.
   return equals(r) ? 0 : 1;
  }

 public boolean equals(LRect r)
  {
   // This overloads equals(Object); a call whose argument has the static type Object does not
   // reach it.
   return r != null && r.left == left && r.top == top && r.right == right && r.bottom == bottom;
  }

 public void set(long l, long t, long r, long b)
  {
   left = l;
   top = t;
   right = r;
   bottom = b;
  }

 public void set(LRect r) {copy(r);}

 public void set(Rect r) {copy(r);}

 public void set(Rectangle r) {set(r.x, r.y, r.x + r.width, r.y + r.height);}

 public void setBounds(long x, long y, long width, long height) {set(x, y, x + width, y + height);}

 public void setEmpty() {set(0, 0, 0, 0);}

 public final long getWidth() {return right - left;}

 public final long getHeight() {return bottom - top;}

 /**
  * Empty is not checked. An inverted rectangle, width -2 by height -3, gives 6, and the long
  * product can overflow.
  */
 public final long getArea() {return (right - left) * (bottom - top);}

 public boolean isEmpty() {return right <= left || bottom <= top;}

 /**
  * Right and bottom are excluded: [0,0,10,10] contains (9,9) but not (10,10).
  */
 public boolean contains(long x, long y) {return x >= left && x < right && y >= top && y < bottom;}

 public boolean contains(LPoint pt) {return contains(pt.x, pt.y);}

 public boolean contains(LRect r) {return r.left >= left && r.right <= right && r.top >= top && r.bottom <= bottom;}

 /** True when the rectangles share at least one edge point (touching edges count). */
 public boolean intersects(LRect r) {return r.left <= right && r.right >= left && r.top <= bottom && r.bottom >= top;}

 public boolean intersect(LRect r)
  {
   // Clipped in place. When nothing is left it becomes [0,0,0,0] and returns false, so the old
   // position is lost.
   left = Math.max(left, r.left);
   top = Math.max(top, r.top);
   right = Math.min(right, r.right);
   bottom = Math.min(bottom, r.bottom);
   if (isEmpty())
    {
     setEmpty();
     return false;
    }
   return true;
  }

 /** Grows this rectangle to the bounding box of both. */
 public void union(LRect r)
  {
   // Empty rectangles are not skipped: a union with [0,0,0,0] stretches the box to the origin.
   left = Math.min(left, r.left);
   top = Math.min(top, r.top);
   right = Math.max(right, r.right);
   bottom = Math.max(bottom, r.bottom);
  }

 public void inflate(long dx, long dy)
  {
   // Negative dx and dy shrink the rectangle, and the result may be empty or inverted.
   left -= dx;
   top -= dy;
   right += dx;
   bottom += dy;
  }

 public void offset(long dx, long dy)
  {
   left += dx;
   right += dx;
   top += dy;
   bottom += dy;
  }

 public String toString() {return "[" + left + "," + top + "," + right + "," + bottom + "]";}
}
