/*
 * Stores a polygon as parallel x and y arrays whose first npoints entries are in use; the arrays
 * can be longer, and addPoint doubles them when full. getBounds recomputes the bounding box on
 * every call into one cached Rectangle, and contains tests that box before the exact point test.
 * set clears the count and appends, reusing the arrays.
 */
package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

public class Polygon extends Obj {
  public int npoints, xpoints[], ypoints[];
  private Rectangle bounds;

  public Polygon() {
    xpoints = new int[4];
    ypoints = new int[4];
  }

  public Polygon(int numPoints) {
    // The polygon starts with numPoints points at (0, 0), not empty; newInstance resets npoints to
    // 0 to get empty capacity instead.
    npoints = numPoints;
    xpoints = new int[npoints];
    ypoints = new int[npoints];
  }

  public Polygon(int xPoints[], int yPoints[], int numPoints) {
    this(numPoints);
    System.arraycopy(xPoints, 0, xpoints, 0, npoints);
    System.arraycopy(yPoints, 0, ypoints, 0, npoints);
  }

  public Polygon(Polygon source) {
    this(source.xpoints, source.ypoints, source.npoints);
  }

  public Mutable newInstance(CopyInfo copyInfo) {
    Polygon polygon = new Polygon(npoints);

    polygon.npoints = 0;
    return polygon;
  }

  public void copy(Const source, CopyInfo copyInfo) {
    Polygon me;
    Polygon src = (Polygon) source;

    me = this;
    if (me.xpoints.length < src.npoints) {
      me.xpoints = new int[src.npoints];
      me.ypoints = new int[src.npoints];
    }
    me.npoints = src.npoints;
    System.arraycopy(src.xpoints, 0, me.xpoints, 0, me.npoints);
    System.arraycopy(src.ypoints, 0, me.ypoints, 0, me.npoints);

    // The cached bounds are cloned so the two polygons never share one Rectangle.
    me.bounds = src.bounds == null ? null : (Rectangle) src.bounds.clone(
          copyInfo);
  }

  public void add(Polygon poly) {
    for (int i = 0; i < poly.npoints; i++)
      addPoint(poly.xpoints[i], poly.ypoints[i]);
  }

  public void add(Rectangle rect) {
    // Corners go in the order (x, y), (right, y), (right, bottom), (x, bottom), so getAsRectangle
    // can take points 0 and 2 as opposite corners.
    addPoint(rect.x, rect.y);
    addPoint(rect.right(), rect.y);
    addPoint(rect.right(), rect.bottom());
    addPoint(rect.x, rect.bottom());
  }

  public void addPoint(int x, int y) {
    int tempPoints[];

    if (npoints == xpoints.length) {
      // Capacity doubles with a floor of 4: a full array of 4 grows to 8, and the empty array of
      // Polygon(0) grows to 4.
      tempPoints = new int[Math.max(npoints * 2, 4)];
      System.arraycopy(xpoints, 0, tempPoints, 0, npoints);
      xpoints = tempPoints;

      tempPoints = new int[Math.max(npoints * 2, 4)];
      System.arraycopy(ypoints, 0, tempPoints, 0, npoints);
      ypoints = tempPoints;
    }
    xpoints[npoints] = x;
    ypoints[npoints] = y;
    npoints++;
  }

  public boolean contains(int x, int y) {
    if (getBounds().contains(x, y))
      return com.f1j.math.Math.isPointOnPolygon(xpoints, ypoints, npoints, x, y, false);
    return false;
  }

  public boolean equals(Polygon poly) {
    // Only the first npoints entries are compared; spare capacity is ignored.
    if (npoints != poly.npoints)
      return false;
    for (int i = 0; i < npoints; i++)
      if (xpoints[i] != poly.xpoints[i] || ypoints[i] != poly.ypoints[i])
        return false;
    return true;
  }

  public Rectangle getBounds() {
    return calculateBounds();
  }

  public void getAsRectangle(Rectangle rect) {
    int x0 = xpoints[0], y0 = ypoints[0];

    // Assumes at least three points laid out as add(Rectangle) lays them out.
    rect.setBounds(x0, y0, xpoints[2] - x0, ypoints[2] - y0);
  }

  public void set(Polygon src) {
    npoints = 0;
    add(src);
  }

  public void set(Rectangle src) {
    npoints = 0;
    add(src);
  }

  public void translate(int dx, int dy) {
    int i;

    for (i = npoints; i-- > 0; ) {
      xpoints[i] += dx;
      ypoints[i] += dy;
    }
    if (bounds != null)
      bounds.translate(dx, dy);
  }

  public String toString() {
    return super.toString();
  }

  /**
   * Returns the same cached Rectangle each time, so a caller holding it sees it change on the next
   * getBounds or translate.
   */
  private Rectangle calculateBounds() {
    int xMin = Integer.MAX_VALUE, xMax = Integer.MIN_VALUE;
    int yMin = Integer.MAX_VALUE, yMax = Integer.MIN_VALUE;
    int val;

    for (int i = 0; i < npoints; i++) {
      val = xpoints[i];
      xMin = Math.min(xMin, val);
      xMax = Math.max(xMax, val);
      val = ypoints[i];
      yMin = Math.min(yMin, val);
      yMax = Math.max(yMax, val);
    }
    if (bounds == null)
      bounds = new Rectangle();
    bounds.setBounds(xMin, yMin, (xMax - xMin), (yMax - yMin));
    return bounds;
  }
}
