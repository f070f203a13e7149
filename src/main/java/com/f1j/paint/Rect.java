package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

/**
 * Edge-form rectangle: left and top are the first covered pixel, right and bottom are one past the
 * last, so the width is right - left.
 */
public class Rect extends Obj implements Cloneable
{
 public int left;
 public int top;
 public int right;
 public int bottom;

 public Rect() {}

 public Rect(int l, int t, int r, int b) {set(l, t, r, b);}

 public Rect(Rect src) {copy(src);}

 public Rect(Rectangle src) {set(src);}

 /** For subclasses' copies: the edges come with copy(), after newInstance. */
 protected Rect(Rect src, CopyInfo info)
  {
   super(src, info);
  }

 public Mutable newInstance(CopyInfo info) {return new Rect();}

 public void copy(Const src, CopyInfo info) {copy((Rect) src);}

 public void copy(Rect src)
  {
   left = src.left;
   top = src.top;
   right = src.right;
   bottom = src.bottom;
  }

 /**
  * Zero when all four edges match; the sign carries no ordering.
  */
 public int compare(Const src)
  {
   Rect r = (Rect) src;
   // Int subtraction can wrap, but each difference is still zero only for equal edges, so the OR
   // is zero exactly when all four match.
   return (r.left - left) | (r.top - top) | (r.right - right) | (r.bottom - bottom);
  }

 public boolean equals(Rect r)
  {
   return r != null && r.left == left && r.top == top && r.right == right && r.bottom == bottom;
  }

 public boolean equals(int l, int t, int r, int b)
  {
   return l == left && t == top && r == right && b == bottom;
  }

 public void set(int l, int t, int r, int b)
  {
   left = l;
   top = t;
   right = r;
   bottom = b;
  }

 public void set(Rect r) {copy(r);}

 /**
  * Rectangle (2, 3, 10, 5), origin and size, gives edges [2,3,12,8].
  */
 public void set(Rectangle r) {set(r.x, r.y, r.x + r.width, r.y + r.height);}

 /**
  * Each cast keeps only the low 32 bits of a value outside the int range; truncate(LRect) clamps
  * instead.
  */
 public void set(LRect r) {set((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);}

 /** Sets the rectangle from its origin and size. */
 public void setBounds(int x, int y, int width, int height) {set(x, y, x + width, y + height);}

 public void setBounds(Rectangle r) {set(r);}

 public void setEmpty() {set(0, 0, 0, 0);}

 public final int getWidth() {return right - left;}

 public final int getHeight() {return bottom - top;}

 public final int getX() {return left;}

 public final int getY() {return top;}

 /**
  * Integer division rounds toward zero: edges 1 and 4 give 2, edges -3 and 0 give -1.
  */
 public final int midX() {return (left + right) / 2;}

 public final int midY() {return (top + bottom) / 2;}

 /** Copies this rectangle into a size-form Rectangle. */
 public void getRectangle(Rectangle r) {r.setBounds(left, top, right - left, bottom - top);}

 /** True when the rectangle covers no pixels. */
 public boolean isEmpty() {return right <= left || bottom <= top;}

 /** Right and bottom edges are excluded. */
 public boolean contains(int x, int y) {return x >= left && x < right && y >= top && y < bottom;}

 public boolean contains(Point pt) {return contains(pt.x, pt.y);}

 public boolean ptInRect(int x, int y) {return contains(x, y);}

 /** True when the rectangle l,t,r,b lies inside this one. */
 public boolean contains(int l, int t, int r, int b) {return l >= left && r <= right && t >= top && b <= bottom;}

 public boolean contains(Rect r) {return contains(r.left, r.top, r.right, r.bottom);}

 /**
  * Strict tests, since right and bottom are excluded: [0,0,5,5] and [5,0,9,5] only touch and do
  * not intersect.
  */
 public boolean intersects(Rect r) {return r.left < right && r.right > left && r.top < bottom && r.bottom > top;}

 public boolean intersects(int l, int t, int r, int b) {return l < right && r > left && t < bottom && b > top;}

 /** True when this rectangle and the one with edges x1, y1, x2, y2 share any pixel. */
 public boolean overlaps(int x1, int y1, int x2, int y2) {return intersects(x1, y1, x2, y2);}

 /**
  * Shrinks this rectangle to its overlap with r. Returns false, leaving this rectangle empty, when
  * the two do not overlap.
  */
 public boolean intersect(Rect r)
  {
   return intersect(r.left, r.top, r.right, r.bottom);
  }

 public boolean intersect(int l, int t, int r, int b)
  {
   left = Math.max(left, l);
   top = Math.max(top, t);
   right = Math.min(right, r);
   bottom = Math.min(bottom, b);
   // Crossed edges are reset to 0,0,0,0: [0,0,5,5] cut by [7,7,9,9] would otherwise be left as
   // [7,7,5,5].
   if (isEmpty())
    {
     setEmpty();
     return false;
    }
   return true;
  }

 /** Grows this rectangle to the bounding box of both; an empty argument is skipped. */
 public void union(Rect r)
  {
   if (r.isEmpty())
     return;
   // An empty rectangle's edges are replaced rather than merged, so its position never widens the
   // result.
   if (isEmpty())
    {
     copy(r);
     return;
    }
   left = Math.min(left, r.left);
   top = Math.min(top, r.top);
   right = Math.max(right, r.right);
   bottom = Math.max(bottom, r.bottom);
  }

 /** Moves the edges outwards by dx and dy; negative values shrink. */
 public void inflate(int dx, int dy)
  {
   // [0,0,10,10] inflated by 2 becomes [-2,-2,12,12]; shrinking by more than half the size crosses
   // the edges.
   left -= dx;
   top -= dy;
   right += dx;
   bottom += dy;
  }

 public void inflate(int d) {inflate(d, d);}

 public void offset(int dx, int dy)
  {
   left += dx;
   right += dx;
   top += dy;
   bottom += dy;
  }

 /** Puts the edges in order, so that left <= right and top <= bottom. */
 public void normalize()
  {
   int t;
   if (left > right) {t = left; left = right; right = t;}
   if (top > bottom) {t = top; top = bottom; bottom = t;}
  }

 /** Sets this rectangle to the overlap of a and b; false, leaving it empty, when they do not meet. */
 public boolean intersect(Rect a, Rect b)
  {
   set(a);
   return intersect(b);
  }

 /** Takes the edges of the logical rectangle, cut to the int range. */
 public void truncate(LRect r)
  {
   left = clamp(r.left);
   top = clamp(r.top);
   right = clamp(r.right);
   bottom = clamp(r.bottom);
  }

 private static int clamp(long v)
  {
   // 3,000,000,000 becomes Integer.MAX_VALUE rather than wrapping to a negative value.
   return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, v));
  }

 /** Clips this rectangle to r (the overlap), without emptying it when they do not meet. */
 public void truncate(Rect r)
  {
   // Edges can end crossed: [0,0,5,5] clipped to [7,7,9,9] gives [7,7,5,5], which isEmpty reports
   // as empty.
   if (left < r.left) left = r.left;
   if (top < r.top) top = r.top;
   if (right > r.right) right = r.right;
   if (bottom > r.bottom) bottom = r.bottom;
  }

 public String toString()
  {
   return "[" + left + "," + top + "," + right + "," + bottom + "]";
  }
}
