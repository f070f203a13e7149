/*
 * A mutable integer coordinate pair with public x and y, copied and compared field by field.
 */
package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

public class Point extends Obj implements Cloneable {
  public int x, y;

  public Point() {
  }

  public Point(int x, int y) {
    set(x, y);
  }

  public Mutable newInstance(CopyInfo copyInfo) {
    return new Point();
  }

  public int compare(Const source) {
    Point test = (Point) source;

    // The OR of the two differences is 0 only when both are 0, even if a subtraction overflows;
    // any other result means unequal, not an order.
    return (test.x - x | test.y - y);
  }

  public void copy(Const source, CopyInfo copyInfo) {
    copy((Point) source);
  }

  public void copy(Point source) {
    x = source.x;
    y = source.y;
  }

  public double distanceTo(Point point) {
    double dx = Math.abs(point.x - x), dy = Math.abs(point.y - y);

    return Math.sqrt(dx * dx + dy * dy);
  }

  public boolean equals(int x, int y) {
    return x == this.x && y == this.y;
  }

  public boolean isEmpty() {
    return (x == 0) && (y == 0);
  }

  public void offset(int dx, int dy) {
    x += dx;
    y += dy;
  }

  public void set(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public String toString() {
    return super.toString();
  }
}
