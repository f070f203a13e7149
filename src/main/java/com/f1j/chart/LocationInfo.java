/*
 * Abstract base for a boxed, labelled chart element. Subclasses supply the label, backdrop and
 * model Location. model2View and viewRect2ModelRect convert between model units, which are
 * 1/4000ths of the painter's inner size, and device pixels offset by m_iX72/m_iY72. Drawing paints
 * the backdrop fill and optional shadow, then its border, then the text inset by a margin. The
 * font-manager hooks expose a single font item whose height is m_iFontHeightLayout. Global points,
 * rectangles and buffers borrowed from the painter are released straight after use.
 */
package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.MFTextStyle;
import com.f1j.paint.Point;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Rgn;
import com.f1j.util.FormatBuffer;

public abstract class LocationInfo extends RectangleInfo
  implements Selectable, FontClientInfo
{

  public void add2PlotPaintRect(Rectangle rectangle)
  {
    if(isVisible())
    {
      com.f1j.paint.Rectangle rectangle1 = getPaintRect(m_painter.getGlobalRectangle());
      rectangle.add(rectangle1);
      m_painter.releaseGlobalRectangle();
    }
  }

  public boolean doInvalidateAfterOnScreenDrag()
  {
    return false;
  }

  public void drawBackDrop(DC dc)
  {
    drawBackDrop(dc, this);
  }

  /**
   * The margin is a percentage of text height chosen by orientation type: types 2 and 3 give 30%
   * horizontally and 20% vertically, types 0 and 1 give 20% and 30%, and any other type gives 30%
   * both ways.
   */
  public void getMargin(DC dc, Point point)
  {
    int percentX = 30;
    int percentY = 30;
    switch(getLabel().getTextStyle().getOrientationType())
    {
    case 2:
    case 3:
      percentX = 30;
      percentY = 20;
      break;

    case 0:
    case 1:
      percentX = 20;
      percentY = 30;
      break;
    }
    point.x = dc.getPercentOfTextHeight(percentX, false);
    point.y = dc.getPercentOfTextHeight(percentY, false);
  }

  public boolean isVisible()
  {
    return true;
  }

  public void layoutWithFontManager(DC dc)
  {
    m_painter.getGlobalFontManager().layout(dc, this);
  }

  /**
   * In offset mode the work is left to model2ViewXYOffset, which does nothing here. Otherwise
   * position and size are converted from the model, the offset is re-derived from the new view
   * rectangle, and the result is clamped by checkBounds.
   */
  public void model2View()
  {
    Location location = getModelLocation();
    if(location.isUseOffset())
    {
      model2ViewXYOffset(location);
    } else
    {
      Point point = m_painter.getGlobalPoint();
      m_painter.getInnerSize(point);
      int innerWidth = point.x;
      int innerHeight = point.y;
      m_painter.releaseGlobalPoint();
      model2ViewLocation(location, innerWidth, innerHeight);
      model2ViewSize(location, innerWidth, innerHeight);
      view2ModelXYOffset(location);
    }
    checkBounds();
  }

  public void model2ViewLocation(Location location, int innerWidth, int innerHeight)
  {
    // Adding 2000 before dividing by 4000 rounds to nearest. For example, model x 1000 with inner
    // width 800 gives (2000 + 800000) / 4000 = 200, plus m_iX72.
    x = m_painter.m_iX72 + (2000 + location.x * innerWidth) / 4000;
    y = m_painter.m_iY72 + (2000 + location.y * innerHeight) / 4000;
  }

  public void model2ViewSize(Location location, int innerWidth, int innerHeight)
  {
    // Auto-sized elements keep whatever size layout gave them; in this class isAutoSize is always
    // true, so the size is never taken from the model here.
    if(!isAutoSize())
    {
      width = (2000 + location.width * innerWidth) / 4000;
      height = (2000 + location.height * innerHeight) / 4000;
    }
  }

  public void model2ViewXYOffset(Location location)
  {
  }

  public void view2Model()
  {
    view2Model(true);
  }

  /**
   * Clamping runs before the conversion so that the model stores the bounded rectangle.
   */
  public void view2Model(boolean bCheckBounds)
  {
    if(bCheckBounds)
      checkBounds();
    Location location = getModelLocation();
    viewRect2ModelRect(this, location);
    view2ModelXYOffset(location);
  }

  public void view2ModelXYOffset(Location location)
  {
  }

  void add2ImageMap(DC dc)
  {
  }

  void checkBounds()
  {
    m_painter.checkBounds(this, true, true);
  }

  boolean checkGUISelection(SelectionInfo selectioninfo)
  {
    if(contains(selectioninfo.m_x, selectioninfo.m_y))
    {
      selectioninfo.setNewSelectable(this);
      return true;
    } else
    {
      return false;
    }
  }

  LocationInfo(Painter painter)
  {
    m_painter = painter;
  }

  final int getShadowOffsetX()
  {
    return m_painter.m_iX36;
  }

  final int getShadowOffsetY()
  {
    return m_painter.m_iY36;
  }

  void drawBackDrop(DC dc, Rectangle rectangle)
  {
    drawBackDropFill(dc, rectangle);
    drawBackDropPen(dc, rectangle);
  }

  void drawBackDropFill(DC dc, Rectangle rectangle)
  {
    int i = rectangle.x;
    int j = rectangle.y;
    int k = rectangle.width;
    int l = rectangle.height;
    BackDrop backdrop = getBackDrop();
    // The shadow is two black strips: one along the right edge shifted down by the Y offset, and
    // one along the bottom edge shifted right by the X offset.
    if(m_painter != null && backdrop.getLineStyle().isShadow())
    {
      int i1 = getShadowOffsetX();
      int j1 = getShadowOffsetY();
      dc.blackness(i + k, j + j1, i1, l);
      dc.blackness(i + i1, j + l, k, j1);
    }
    // The null pen keeps the fill pass from stroking; drawBackDropPen strokes the border
    // afterwards with a null fill.
    dc.setNullPen();
    dc.setFill(backdrop.getFill().getBrush());
    Painter.translateAndFillRect(dc, i, j, k, l, false);
    if(dc.isGeneratingImageMap())
      add2ImageMap(dc);
  }

  void drawBackDropPen(DC dc, Rectangle rectangle)
  {
    dc.setPen(getBackDrop().getLineStyle());
    dc.setNullFill();
    Painter.translateAndFillRect(dc, rectangle.x, rectangle.y, rectangle.width, rectangle.height, false);
  }

  void drawLabel(DC dc)
  {
    drawLabel(dc, -1);
  }

  /**
   * An iHeight of -1 selects the label's own font size; any other value forces that height.
   */
  void drawLabel(DC dc, int iHeight)
  {
    drawBackDrop(dc);
    Label label = getLabel();
    MFTextStyle mftextstyle = label.getTextStyle();
    if(iHeight == -1)
      m_painter.selectFontForPaint(dc, label);
    else
      m_painter.selectFontForPaint(dc, label, iHeight);
    // The margin is subtracted from this rectangle in place for the text and then added back.
    // Skipping addMargin would leave the element shrunk for later layout and hit tests.
    subtractMargin(dc);
    dc.drawText(getLabelBuffer(), this, mftextstyle);
    addMargin(dc);
  }

  protected abstract Label getLabel();

  protected abstract BackDrop getBackDrop();

  protected abstract Location getModelLocation();

  int getFontHeightLayout()
  {
    return m_iFontHeightLayout;
  }

  /**
   * Copies this rectangle and grows it by the border weight converted to pixels. Shadowed or
   * drag-invalidated elements grow by at least m_iX72/m_iY72 so their shadow or outline is
   * repainted; the growth is never negative.
   */
  com.f1j.paint.Rectangle getPaintRect(com.f1j.paint.Rectangle rectangle)
  {
    rectangle.copy(this);
    int growX = 0;
    int growY = growX;
    BackDrop backdrop = getBackDrop();
    LineStyle linestyle = backdrop.getLineStyle();
    if(!linestyle.isNull())
    {
      int weight = linestyle.getWeight();
      growX = Math.max(m_painter.twips2LogPixelsX(weight), growY);
      growY = Math.max(m_painter.twips2LogPixelsY(weight), growY);
    }
    if(doInvalidateAfterOnScreenDrag() || linestyle.isShadow())
    {
      growX = Math.max(growX, m_painter.m_iX72);
      growY = Math.max(growY, m_painter.m_iY72);
    }
    rectangle.grow(growX, growY);
    return rectangle;
  }

  void initFontHeightLayout()
  {
    m_iFontHeightLayout = getLabel().getFont().m_nHeight;
  }

  boolean isAutoSize()
  {
    return true;
  }

  void addMargin(DC dc)
  {
    Point point = m_painter.getGlobalPoint();
    getMargin(dc, point);
    grow(point.x, point.y);
    m_painter.releaseGlobalPoint();
  }

  void subtractMargin(DC dc)
  {
    Point point = m_painter.getGlobalPoint();
    getMargin(dc, point);
    grow(-point.x, -point.y);
    m_painter.releaseGlobalPoint();
  }

  void setFontHeightLayout(int iFontHeight)
  {
    m_iFontHeightLayout = iFontHeight;
  }

  // Model coordinates are stored in 1/4000ths of the painter's inner size.
  void viewRect2ModelRect(Rectangle viewRect, Rectangle modelRect)
  {
    Point point = m_painter.getGlobalPoint();
    m_painter.getInnerSize(point);
    int innerWidth = point.x;
    int innerHeight = point.y;
    m_painter.releaseGlobalPoint();
    modelRect.x = (4000 * (viewRect.x - m_painter.m_iX72) + innerWidth / 2) / innerWidth;
    modelRect.y = (4000 * (viewRect.y - m_painter.m_iY72) + innerHeight / 2) / innerHeight;
    modelRect.width = (4000 * viewRect.width + innerWidth / 2) / innerWidth;
    modelRect.height = (4000 * viewRect.height + innerHeight / 2) / innerHeight;
  }

  void setAutoLocation(boolean bAutoLocation)
  {
    getModelLocation().setAutoLocation(bAutoLocation);
  }

  void setAutoSize(boolean bAutoSize)
  {
    getModelLocation().setAutoSize(bAutoSize);
  }

  /**
   * The painter sizes this rectangle to the text, and the margin is added afterwards, so the
   * result is the text box plus its margins.
   */
  void sizeLabel(DC dc, int maxWidth, int maxHeight, int textAngle, boolean wrapText, boolean shrinkToFit)
  {
    Label label = getLabel();
    FormatBuffer formatbuffer = getLabelBuffer();
    m_painter.sizeLabel(dc, label, this, formatbuffer, maxWidth, maxHeight, textAngle, wrapText, shrinkToFit);
    addMargin(dc);
  }

  FormatBuffer getLabelBuffer()
  {
    return getLabel().valueToBuffer(m_painter.getGlobalBuffer());
  }

  public Draggable createSelectionDraggable(Mouser mouser)
  {
    return new DragLocationInfo(mouser, this);
  }

  public void delete()
  {
  }

  public void getAPISelectionParams(int ai[])
  {
  }

  public void getSelectionRgn(Rgn rgn)
  {
    SelectionInfo.getSelRgn4Rect(rgn, this);
  }

  public boolean isSelectionPaintable()
  {
    return isVisible();
  }

  public boolean doReduceFonts(DC dc)
  {
    return false;
  }

  public int getFontHeightReduceMin()
  {
    return getLabel().getFontHeightMinReduce();
  }

  public int getFontItemCount()
  {
    return 1;
  }

  public int getFontItemHeight(int i)
  {
    return m_iFontHeightLayout;
  }

  public int getOptimalFontReductionPercent()
  {
    return 100;
  }

  /**
   * The single font item is reset to the label's current font height before any reduction.
   */
  public void initFontItem(DC dc, int i)
  {
    initFontHeightLayout();
  }

  public boolean isOptimalFontReduction()
  {
    return false;
  }

  public void layoutWithCurrentFonts(DC dc)
  {
  }

  public void reduceFontFailed(DC dc)
  {
  }

  public void setFontItemHeight(int i, int j)
  {
    m_iFontHeightLayout = j;
  }

  /**
   * Shared with subclasses, which read its unit sizes and borrow its global scratch objects.
   */
  public Painter m_painter;
  private static final short kMarginPercent20 = 20;
  private static final short kMarginPercent30 = 30;
  protected int m_iFontHeightLayout;
}
