/*
 * A Polygon read as an open chain of segments: contains tests the point against each consecutive
 * pair of points instead of the filled area.
 */
package com.f1j.paint;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

public class Polyline extends Polygon {

  public Polyline() {
  }

  public Polyline(int numPoints) {
    super(numPoints);
  }

  public Polyline(Polyline source) {
    super(source);
  }

  public Mutable newInstance(CopyInfo copyInfo) {
    Polyline polyline = new Polyline(npoints);

    polyline.npoints = 0;
    return polyline;
  }

  public void copy(Const source, CopyInfo copyInfo) {
    super.copy(source, copyInfo);
  }

  public boolean contains(int x, int y) {
    // Fewer than two points means no segment, so the result is false.
    if (getBounds().contains(x, y) && npoints > 1) {
      for (int i = 0; i < npoints - 1; i++) {
        if (com.f1j.math.Math.isPointOnLine(xpoints[i], ypoints[i], xpoints[i + 1],
              ypoints[i + 1], x, y))
          return true;
      }
    } else
      return false;
    return false;
  }

  public void setFirstSegment(int x1, int y1, int x2, int y2) {
    // Needs capacity for at least two points and drops any points after the first two.
    xpoints[0] = x1;
    xpoints[1] = x2;

    ypoints[0] = y1;
    ypoints[1] = y2;
    npoints = 2;
  }
}
