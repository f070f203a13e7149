/*
 * Integer rectangle kept as an origin (x, y) plus a width and height, with the right and bottom
 * edges taken as exclusive. Most operations work in place: union, intersection, growing, insetting
 * and moving all overwrite the four public fields through setBounds or direct arithmetic. Copying
 * goes through the Obj/CopyInfo mechanism, and a static helper fits one size into another while
 * keeping its aspect ratio.
 */
package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

public class Rectangle extends Obj
{
 public int x;
 public int y;
 public int width;
 public int height;

 
 public Rectangle()
  {
   setBounds(0, 0, 0, 0);
  }

 
 public Rectangle(int x, int y, int w, int h)
  {
   
   setBounds(x, y, w, h);
  }

 public Rectangle(Rectangle r)
  {
   setBounds(r);
  }

 protected Rectangle(Rectangle src, CopyInfo info)
  {
   super(src, info);
  }

 public Mutable newInstance(CopyInfo info) {return new Rectangle(this, info);}

 
 /**
  * Bounding-box union that does not skip empty rectangles, so a zero-size r at (0,0) still pulls
  * the origin to 0.
  */
 public void add(Rectangle r)
  {
   int x1 = Math.min(x, r.x);
   int x2 = Math.max(x + width, r.x + r.width);
   int y1 = Math.min(y, r.y);
   int y2 = Math.max(y + height, r.y + r.height);
   x = x1;
   y = y1;
   width = x2 - x1;
   height = y2 - y1;
  }

 
 public final int bottom()
  {
   return (y + height);
  }

 
 public boolean contains(int px, int py)
  {
   // The far edges are exclusive: with x=0 and width=10, px=10 is outside, and a zero-width
   // rectangle contains no point.
   return (px >= x && px - x < width && py >= y && py - y < height);
  }

 
 public boolean contains(Rectangle r)
  {
   // Compares edges inclusively, so a rectangle contains itself and any equal copy.
   return (r.x >= x && r.right() <= right()
    && r.y >= y && r.bottom() <= bottom());
  }

 public boolean containsMidPointOfRect(Rectangle r)
  {
   return contains(r.midX(), r.midY());
  }

 public void copy(Const rSrc, CopyInfo info) {copy((Rectangle)rSrc);}
 public void copy(Rectangle r)
  {
   setBounds(r);
  }

 
 public Polygon createPolygon()
  {
   Polygon p = new Polygon();

   p.set(this);

   return p;
  }

 public boolean equals(Rectangle r)
  {
   return (x == r.x && y == r.y && width == r.width && height == r.height);
  }

 // Fits w:h into the size in p keeping the aspect ratio; p receives the
 // fitted size and the scale in percent is returned.
 static public int getAspectDimensions(Point p, int w, int h)
  {
   int cx = p.x;       
   int cy = p.y;
   if (cx == w && cy == h)   
    return 100;

   double dAlpha;                                  
   double dPct;
   int    x1, x2;
   int    y1, y2;

   dAlpha = (double)w / (double)h;                     
   x1 = (int)(cy * dAlpha + .5);                       
   // If rounding overshoots the target by exactly one pixel, the target value is used instead.
   if (x1 - 1 == cx)
    x1--;
   y1 = (int)(cx / dAlpha + .5);
   if (y1 - 1 == cy)
    y1--;

   x2 = cx - x1;
   y2 = cy - y1;
   // Keeps the candidate that fits within p. For p=(200,100), w=400, h=100: dAlpha=4, x1=400,
   // y1=50, x2=-200, so the else branch runs. It gives dPct=0.5 and x1=200, leaving p=(200,50) and
   // returning 50.
   if (x2 >= 0 && (y2 < 0 || x2 <= y2))                
    {
     dPct = (double) x1 / w;
     y1 = (int)(dPct * h + .5);
     if (y1 > cy)
      {
       y1 = cy;
       dPct = (double)y1 / h;
      }
    } 
   else
    {                                       
     dPct = (double) y1 / h;             
     x1 = (int)(dPct * w + .5);     
     if (x1 > cx)
      {
       x1 = cx;
       dPct = (double)x1 / w;
      }
    }

   p.x = x1;
   p.y = y1;
      
   return((int)(dPct * 100 + .5));
  }

 
 public int getXDistanceFromRectangle(Rectangle r)
  {
   int nDistanceFromRectangle;

   // Returns -1 when the horizontal spans overlap or just touch. With this spanning 0..10 and
   // r.x=15, the result is 5.
   if (r.x > right())
    nDistanceFromRectangle = r.x - right();
   else
    if (x > r.right())
     nDistanceFromRectangle = x - r.right();
    else
     nDistanceFromRectangle = -1;

   return nDistanceFromRectangle;
  }

 
 public int getYDistanceFromRectangle(Rectangle r)
  {
   int nDistanceFromRectangle;

   if (r.y > bottom())
    nDistanceFromRectangle = r.y - bottom();
   else
    if (y > r.bottom())
     nDistanceFromRectangle = y - r.bottom();
    else
     nDistanceFromRectangle = -1;

   return nDistanceFromRectangle;
  }

 
 /**
  * Moves each side outward by dx and dy, so the width grows by 2*dx; negative values shrink it.
  */
 public void grow(int dx, int dy)
  {
   x -= dx;
   y -= dy;
   width += 2 * dx;
   height += 2 * dy;
  }

 public int halfWidth() {return(width/2);}
 public int halfHeight() {return(height/2);}

 
 /**
  * Stores the overlap even when there is none, so width or height may end up zero or negative; the
  * return value tells whether the result is non-empty.
  */
 public boolean intersection(Rectangle r)
  {
   int l = Math.max(x, r.x);
   int t = Math.max(y, r.y);
   int ri = Math.min(right(), r.right());
   int b = Math.min(bottom(), r.bottom());

   setBounds(l, t, ri-l, b-t);

   return(width > 0 && height > 0);
  }

 
 /**
  * Each Rect field is an amount to trim from that side. Left=2 and right=3 on width 10 give x+2
  * and width 5, because moveX already takes off the left amount.
  */
 public void inset(Rect r)
  {
   moveX(r.left);
   moveY(r.top);
   width -= r.right;
   height -= r.bottom;
  }

 
 public boolean intersects(Rectangle r)
  {
   return intersects(r.x, r.y, r.width, r.height);
  }

 
 /**
  * The comparisons are strict, so rectangles that share only an edge do not intersect. The
  * parameters shadow the fields, which is why this.x is written out.
  */
 public boolean intersects(int x, int y, int w, int h)
  {
   return (x + w > this.x
    && y + h > this.y
    && x < right()
    && y < bottom());
  }

 
 public boolean isEmpty()
  {
   return (width <= 0 || height <= 0);
  }

 /**
  * Integer division truncates, so width 5 puts the middle at x+2.
  */
 public final int midX() {return x + halfWidth();}
 public final int midY() {return y + halfHeight();}
 /**
  * Moves only the left edge; the right edge stays where it was.
  */
 public void moveX(int dx) {x += dx;  width -= dx;}
 public void moveY(int dy) {y += dy;  height -= dy;}
 public final int right() {return x + width;}
 
 public void set(Rect r)
 {setBounds(r.left, r.top, r.getWidth(), r.getHeight());}

 public void setBounds(int x, int y, int w, int h)
  {
   this.x = x;
   this.y = y;
   width = w;
   height = h;
  }

 public void setBounds(Rectangle r)
  {
   setBounds(r.x, r.y, r.width, r.height);
  }

 public void setLocation(int x, int y)
  {
   this.x = x;
   this.y = y;
  }


 public void setSize(int w, int h)
  {
   width = w;
   height = h;
  }

 
 public void translate(int dx, int dy)
  {
   x += dx;
   y += dy;
  }

 public String toString() {return super.toString();}
}
