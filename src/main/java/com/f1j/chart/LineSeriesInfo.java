/*
 * Lays out, draws and hit-tests a line series whose points are joined by straight segments through
 * the centres of per-point marker rectangles. init sizes the marker array, and layout then
 * positions each rectangle from the axis values. draw, drawMarkers, selection and image-map code
 * all read those same rectangles, so layout must run before any of them. When the plot's
 * empty-values type is 0 and points are missing, drawing and hit-testing walk the model's points
 * and break the line at each non-plottable point.
 */
package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Rgn;
import com.f1j.util.Array;

class LineSeriesInfo
  extends AxisSeriesInfo
{

  /**
   * Widens the paint rectangle so that every in-plot marker fits, with room to spare on each side.
   * Each rectangle is grown, added, then shrunk back by the same amount, because the rectangles
   * are the shared layout state and must not stay enlarged.
   */
  public void add2PlotPaintRect(Rectangle rectangle)
  {
    super.add2PlotPaintRect(rectangle);
    int iX18 = m_painter.m_iX18;
    int iY18 = m_painter.m_iY18;
    com.f1j.paint.Rectangle rectangle1 = getPlotArea();
    int size = getSize();
    do
    {
      // Walks indices from size-1 down to 0; with size 0 the first pre-decrement gives -1 and the
      // loop ends at once.
      if(--size < 0)
        break;
      com.f1j.paint.Rectangle rectangle2 = getRect(size);
      // Markers whose centre lies outside the plot area add nothing.
      if(rectangle1.containsMidPointOfRect(rectangle2))
      {
        rectangle2.grow(iX18, iY18);
        rectangle.add(rectangle2);
        rectangle2.grow(-iX18, -iY18);
      }
    } while(true);
  }

  /**
   * Accepts only series type codes 1 and 8.
   */
  public boolean checkType(Series series)
  {
    short s = series.getType();
    return s == 1 || s == 8;
  }

  public void draw(DC dc)
  {
    if(doSkipPoints())
    {
      // k counts only plottable points, so it indexes the layout rectangles, which skip the gaps,
      // while i indexes every model point.
      int k = 0;
      int dataPointCount = m_series.getDataPointCount();
      // Each segment runs from the previous rectangle's centre to the current one. A null previous
      // rectangle draws nothing, so setting it to null at a non-plottable point splits the line
      // there.
      com.f1j.paint.Rectangle rectangle1 = getStartRect(true);
      for(int i = 0; i < dataPointCount; i++)
        if(getDataPointFromModel(i).isPlottable())
          rectangle1 = drawLineToNextRect(dc, rectangle1, k++);
        else
          rectangle1 = null;

    } else
    {
      com.f1j.paint.Rectangle rectangle = getStartRect(false);
      for(int j = 0; j < getSize(); j++)
        rectangle = drawLineToNextRect(dc, rectangle, j);

    }
  }

  /**
   * Builds an image-map polygon for one point, growing the rectangle to at least m_iX144 by
   * m_iY144. For example, width 10 with m_iX144 at 40 gives a shortfall of 30, so it grows 15 per
   * side to width 40. Rectangles that are already larger are left as they are.
   */
  public Polygon getImageMapPolygon(int i)
  {
    com.f1j.paint.Rectangle rectangle = m_painter.getGlobalRectangle(getRect(i));
    int missingWidth = m_painter.m_iX144 - rectangle.width;
    int missingHeight = m_painter.m_iY144 - rectangle.height;
    rectangle.grow(Math.max(missingWidth / 2, 0), Math.max(missingHeight / 2, 0));
    Polygon polygon = rectangle.createPolygon();
    // The borrowed global rectangle is released only after the polygon has been built from it.
    m_painter.releaseGlobalRectangle();
    return polygon;
  }

  /**
   * Builds a band m_iY72 above and below the series line. The top edge fills indices 0..n-1 from
   * left to right, and the bottom edge fills 2n-1 down to n. With n = 3, point 0 sets index 0 on
   * the top and index 5 on the bottom, so the outline closes without crossing itself.
   */
  public Polygon getImageMapPolygon()
  {
    Polygon polygon = new Polygon(getSize() * 2);
    for(int i = 0; i < getSize(); i++)
    {
      int j = getSize() * 2 - 1 - i;
      com.f1j.paint.Rectangle rectangle = getRect(i);
      int midX = rectangle.midX();
      int top = rectangle.midY() - m_painter.m_iY72;
      int bottom = rectangle.midY() + m_painter.m_iY72;
      polygon.xpoints[i] = midX;
      polygon.xpoints[j] = midX;
      polygon.ypoints[i] = top;
      polygon.ypoints[j] = bottom;
    }

    return polygon;
  }

  public void init(Series series)
  {
    super.init(series);
    int i = getSize();
    // Gives m_markers one rectangle per layout point, ready for layout to fill.
    Painter.initRects(m_markers, i);
  }

  /**
   * Converts each plot value to device coordinates through the X and Y axes. It then sizes that
   * point's marker and places its label at the same centre.
   */
  public void layout(DC dc)
  {
    AxisInfo axisinfo = getXAxisInfo();
    AxisInfo axisinfo1 = getYAxisInfo();
    PlotValues plotvalues = getPlotValues();
    for(int i = 0; i < getSize(); i++)
    {
      PlotValue plotvalue = plotvalues.getValue(i);
      int cx = axisinfo.getPointOfValue(plotvalue.getXValue(), false);
      int cy = axisinfo1.getPointOfValue(plotvalue.getYValue(), false);
      layoutMarker(dc, i, cx, cy);
      PointLabelInfo pointlabelinfo = getPointLabelInfo(i);
      pointlabelinfo.layout4Point(dc, cx, cy, 0);
    }

  }

  /**
   * Interpolated values get an empty-sized rectangle at the point instead of a sized marker. The
   * line still passes through its centre, but drawMarkers paints nothing there.
   */
  public void layoutMarker(DC dc, int i, int cx, int cy)
  {
    com.f1j.paint.Rectangle rectangle = getRect(i);
    DataPoint datapoint = getDataPoint(i);
    if(datapoint.isInterpolatedPlotValue())
      MarkerPainter.sizeEmpty(rectangle, cx, cy);
    else
      MarkerPainter.size(dc, datapoint.getMarker(), rectangle, datapoint.getAutoMarkerIndex(), cx, cy, -1);
  }

  void checkGUISelection(SelectionInfo selectioninfo)
  {
    if(doSkipPoints())
    {
      int k = 0;
      int dataPointCount = m_series.getDataPointCount();
      com.f1j.paint.Rectangle rectangle = getStartRect(true);
      for(int i = 0; i < dataPointCount; i++)
        if(getDataPointFromModel(i).isPlottable())
        {
          // A null return here means the point was hit, so the search stops. A gap instead resets
          // the rectangle to null in the else branch, and the next call then returns a non-null
          // rectangle.
          rectangle = checkGUISelectionToNextRect(selectioninfo, rectangle, k++);
          if(rectangle == null)
            break;
        } else
        {
          rectangle = null;
        }

    } else
    {
      com.f1j.paint.Rectangle rectangle1 = getStartRect(false);
      for(int j = 0; j < getSize(); j++)
        if((rectangle1 = checkGUISelectionToNextRect(selectioninfo, rectangle1, j)) == null)
          break;

    }
  }

  /**
   * Only the first marker rectangle containing the click point is reported.
   */
  void checkGUISelectionMarkers(SelectionInfo selectioninfo)
  {
    for(int i = 0; i < getSize(); i++)
      if(getRect(i).contains(selectioninfo.m_x, selectioninfo.m_y))
      {
        compareGUISelection(selectioninfo, getPointInfo(i));
        break;
      }

  }

  /**
   * Paints markers only for points whose centre is inside the plot area and whose value is not
   * interpolated.
   */
  void drawMarkers(DC dc)
  {
    com.f1j.paint.Rectangle rectangle = getPlotArea();
    MarkerPainter markerpainter = m_painter.getGlobalMarkerPainter();
    for(int i = 0; i < getSize(); i++)
    {
      com.f1j.paint.Rectangle rectangle1 = getRect(i);
      if(rectangle.containsMidPointOfRect(rectangle1))
      {
        DataPoint datapoint = getDataPoint(i);
        if(!datapoint.isInterpolatedPlotValue())
          markerpainter.draw(dc, datapoint.getMarker(), rectangle1, datapoint.getAutoMarkerIndex());
      }
    }

  }

  Rectangle getRect(int i)
  {
    return (Rectangle)m_markers.getObject(i);
  }

  /**
   * Returns null, so the first segment of draw or hit-testing starts at the first point and draws
   * or tests nothing before it.
   */
  com.f1j.paint.Rectangle getStartRect(boolean bCheckPlottable)
  {
    return null;
  }

  int getYPositionAtCategory(int i)
  {
    int j = getLayoutIndexOfDataPointAtCategory(i);
    // Returns -1 when the category has no laid-out data point.
    return j != -1 ? getRect(j).midY() : j;
  }

  int getYPositionAtIndex(int i)
  {
    // Returns -1 for indices at or past the number of laid-out points.
    return i >= getSize() ? -1 : getRect(i).midY();
  }

  int getXPositionAtIndex(int i)
  {
    return i >= getSize() ? -1 : getRect(i).midX();
  }

  private com.f1j.paint.Rectangle checkGUISelectionToNextRect(SelectionInfo selectioninfo, com.f1j.paint.Rectangle rectangle, int i)
  {
    com.f1j.paint.Rectangle rectangle1 = getRect(i);
    // Tests the click against the segment from the previous centre to this one and reports point i
    // on a hit.
    if(rectangle != null && com.f1j.math.Math.isPointOnLine(rectangle.midX(), rectangle.midY(), rectangle1.midX(), rectangle1.midY(), selectioninfo.m_x, selectioninfo.m_y))
    {
      compareGUISelection(selectioninfo, getPointInfo(i));
      return null;
    } else
    {
      return rectangle1;
    }
  }

  private boolean doSkipPoints()
  {
    // Gap handling applies only when the plot's empty-values type is 0 and the series has missing
    // points; otherwise every layout rectangle is joined in order.
    return getPlot().getEmptyValuesType() == 0 && isMissingDataPoints();
  }

  private com.f1j.paint.Rectangle drawLineToNextRect(DC dc, com.f1j.paint.Rectangle rectangle, int i)
  {
    com.f1j.paint.Rectangle rectangle1 = getRect(i);
    if(rectangle != null)
    {
      DataPoint datapoint = getDataPoint(i);
      // The pen comes from the segment's end point, so each segment is styled by the point it
      // leads to.
      selectPen(dc, datapoint);
      dc.drawLine(rectangle.midX(), rectangle.midY(), rectangle1.midX(), rectangle1.midY());
    }
    return rectangle1;
  }

  public void getSelectionRgn(Rgn rgn)
  {
    SelectionInfo.getSelRgn4RectsCenter(rgn, m_markers);
  }

  public void getSelectionRgn4DataPoint(Rgn rgn, int i)
  {
    SelectionInfo.getSelRgn4RectCenter(rgn, getRect(i));
  }

  static Class loadClass(String className)
  {
    try
    {
      // Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
      // checked exception handling.
      return Class.forName(className);
    }
    catch(ClassNotFoundException classnotfoundexception)
    {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }

  LineSeriesInfo(Painter painter)
  {
    super(painter);
    // Loads the Rectangle class at most once per class and caches it in the static field for later
    // instances.
    m_markers = new Array(rectangleClass != null ? rectangleClass : (rectangleClass = loadClass("com.f1j.paint.Rectangle")));
  }

  /**
   * One rectangle per layout point, index-aligned with getDataPoint and getPointInfo.
   */
  private Array m_markers;
  static Class rectangleClass;
}
