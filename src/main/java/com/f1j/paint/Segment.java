package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

/**
 * Line segment from (x1, y1) to (x2, y2).
 */
public class Segment extends Obj
{
 /** Distance in pixels within which a point counts as on the segment. */
 public static final int kHitTolerance = 3;

 public int x1;
 public int y1;
 public int x2;
 public int y2;

 public Segment() {}

 public Segment(int x1, int y1, int x2, int y2) {set(x1, y1, x2, y2);}

 public Mutable newInstance(CopyInfo info) {return new Segment();}

 public void copy(Const src, CopyInfo info) {copy((Segment) src);}

 public void copy(Segment s) {set(s.x1, s.y1, s.x2, s.y2);}

 public void set(int x1, int y1, int x2, int y2)
  {
   this.x1 = x1;
   this.y1 = y1;
   this.x2 = x2;
   this.y2 = y2;
  }

 public void set(Point p1, Point p2) {set(p1.x, p1.y, p2.x, p2.y);}

 public final int minX() {return Math.min(x1, x2);}
 public final int maxX() {return Math.max(x1, x2);}
 public final int minY() {return Math.min(y1, y2);}
 public final int maxY() {return Math.max(y1, y2);}

 /** The bounding box; a horizontal or vertical segment gives a box one pixel thick. */
 public void getBounds(Rectangle r)
  {
   // The +1 counts both endpoints as pixels: (2,5) to (2,9) gives width 1, height 5.
   r.setBounds(minX(), minY(), maxX() - minX() + 1, maxY() - minY() + 1);
  }

 /**
  * True when (x, y) lies within kHitTolerance pixels of the segment.
  */
 public boolean contains(int x, int y)
  {
   // The box test skips the distance math for points far from the segment.
   if (x < minX() - kHitTolerance || x > maxX() + kHitTolerance
     || y < minY() - kHitTolerance || y > maxY() + kHitTolerance)
     return false;
   double dx = x2 - x1, dy = y2 - y1;
   double len2 = dx * dx + dy * dy;
   double px, py;
   // A zero-length segment is measured as a point, avoiding a division by zero.
   if (len2 == 0)
    {
     px = x1;
     py = y1;
    }
   else
    {
     double t = ((x - x1) * dx + (y - y1) * dy) / len2;
     // Clamping t measures points beyond either end from that end: for (0,0)-(10,0) and point
     // (12,2), t 1.2 becomes 1, distance squared 8 <= 9, a hit.
     t = Math.max(0, Math.min(1, t));
     px = x1 + t * dx;
     py = y1 + t * dy;
    }
   double ex = x - px, ey = y - py;
   return ex * ex + ey * ey <= kHitTolerance * kHitTolerance;
  }
}
