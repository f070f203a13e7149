/*
 * Maps logical drawing calls onto a wrapped paint DC. Each coordinate is shifted by the translate
 * origin, turned into twips using the inherited resolution and scale, and then into pixels of the
 * wrapped DC. setDC must run first, because it creates the 96-ppi text DC, fills the inherited
 * state from the wrapped DC and computes the ratios that the text and conversion methods read.
 * Text metrics come from the text DC multiplied by the logical resolution over 96, so they do not
 * depend on the target. When the target would render a string at a width other than the logical
 * one, drawText places each character itself so the total width matches.
 */
package com.f1j.drawing;

import com.f1j.paint.Font;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;
import com.f1j.paint.TextLayoutInfo;
import com.f1j.util.CharBuffer;

/**
 * This class maps its logical coordinates onto a wrapped paint DC.
 * This class has methods for converting twips to draw coordinates and device pixel coordinates to draw coordinates.
 * Text metrics are measured on a separate DC at 96 pixels per inch and scaled to the logical resolution.
 */
public class LogicalDC extends DC {
  /**
   * Target surface that receives every converted drawing, clip and state call; it is null until
   * setDC is given a DC.
   */
  private com.f1j.paint.DC m_drawDC;
  private com.f1j.paint.DC m_textDC;
  /**
   * Logical resolution over 96, used to scale text-DC measurements into logical units; it stays 1
   * until updateScaleRes runs.
   */
  private double m_dTextScaleRatioX = 1;
  private double m_dTextScaleRatioY = 1;
  /**
   * Cached rounded logical size of one target pixel, returned by draw2DeviceX(1) and used as the
   * line offset.
   */
  private int m_iDeviceSizeOneX = 1;
  private int m_iDeviceSizeOneY = 1;

  /**
   * A null argument only clears the target, and the text DC and ratios from any earlier call are
   * kept.
   */
  public void setDC(com.f1j.paint.DC drawDC) {
    m_drawDC = drawDC;
    if (drawDC != null) {
      // text metrics are measured at 96 pixels per inch
      m_textDC = drawDC.createBufferedImageDC();
      m_textDC.setPixelRes(96.0,96.0);
      // Copies the adapter and group of the wrapped DC into the inherited state; the resolution,
      // scale and image map that follow make the logical side start out matching the target.
      init(null, null, drawDC.getAdapter(), true, drawDC.getAdapter().getGroup());
      super.setPixelRes(m_drawDC.getActualPixelsX(), m_drawDC.getActualPixelsY());
      super.setScale(m_drawDC.getScale());
      super.setImageMap(drawDC.getImageMap());
      // Must run last, because the ratios and one-pixel sizes depend on the resolution and scale
      // just copied.
      updateScaleRes();
    }
  }


  /**
   * Converts on the 96-ppi text DC and then scales, so twip lengths agree with the text metrics; a
   * text-DC result of 96 with ratio 2 gives 192.
   */
  public int twips2DeviceX(int lt) {
    return scaleTextWidth(m_textDC.twips2DeviceX(lt));
  }

  public int twips2DeviceY(int lt) {
    return scaleTextHeight(m_textDC.twips2DeviceY(lt));
  }

  /**
   * Converts on the text DC and divides the twips by the ratio, which inverts twips2DeviceX up to
   * rounding.
   */
  public int device2TwipsX(int lp) {
    return com.f1j.paint.DC.round(m_textDC.device2TwipsX(lp)/m_dTextScaleRatioX);
  }

  public int device2TwipsY(int lp) {
    return com.f1j.paint.DC.round(m_textDC.device2TwipsY(lp)/m_dTextScaleRatioY);
  }

  public com.f1j.paint.DC createBufferedImageDC() {
    return m_drawDC.createBufferedImageDC();
  }

  public void setXORMode()

  {
    m_drawDC.setXORMode();
  }

  public void setPaintMode() {
    m_drawDC.setPaintMode();
  }

  /**
   * The scale goes to all three DCs so the logical, target and text conversions stay in step, and
   * then the ratios are recomputed.
   */
  public void setScale(int scale)                    { super.setScale(scale);  m_drawDC.setScale(scale);  m_textDC.setScale(scale); updateScaleRes();   }
  /**
   * Only the logical resolution changes here while the target and text DCs keep theirs, so the
   * text ratio follows it.
   */
  public void setPixelRes(int pixelPerInchX, int pixelPerInchY) { super.setPixelRes(pixelPerInchX, pixelPerInchY);                            updateScaleRes();}

  /**
   * A logical resolution of 192 gives ratio 2, so a 10-pixel text-DC width reports as 20. The
   * double overloads are used so that the cached one-pixel values are not read while they are
   * being computed.
   */
  private void updateScaleRes() {
    m_dTextScaleRatioX = getLogicalResolutionX()/ 96;
    m_dTextScaleRatioY = getLogicalResolutionY()/ 96;
    m_iDeviceSizeOneX = com.f1j.paint.DC.round(draw2DeviceX(1.0));
    m_iDeviceSizeOneY = com.f1j.paint.DC.round(draw2DeviceY(1.0));
  }

  /**
   * Each fill method calls this first, so the target draws with the brush that is current at draw
   * time; updatePen does the same for outlines.
   */
  private void updateBrush() {
    m_drawDC.setFill(m_curBrush);
  }

  private void updatePen() {
    m_drawDC.setPen(m_curPen);
  }

  private int getX(int x) {
    return com.f1j.paint.DC.round(getX((double)x));
  }

  private int getY(int y) {
    return com.f1j.paint.DC.round(getY((double)y));
  }

  /**
   * Adds the origin, converts logical units to twips with the inherited resolution and scale, and
   * then converts the twips into target pixels.
   */
  private double getX(double x) {
    return m_drawDC.twips2DeviceX(super.device2TwipsX(x+m_iOriginX));
  }

  private double getY(double y) {
    return m_drawDC.twips2DeviceY(super.device2TwipsY(y+m_iOriginY));
  }

  /**
   * The width is the difference between converted edges rather than a converted length, so
   * adjacent shapes share edges after rounding. A positive width never falls below one pixel: if x
   * and x+width both map to 5, the result is 1. A width of zero or less is returned as computed.
   */
  private int getWidth(int x, int width) {
    int dcX = getX(x+width);
    dcX-=getX(x);
    if (width>0 && dcX<1) {
      dcX =1;
    }
    return dcX;
  }

  private int getHeight(int y, int height) {
    int dcY = getY(y+height);
    dcY-=getY(y);
    if (height>0 && dcY<1) {
      dcY =1;
    }
    return dcY;
  }

  /**
   * Unrounded, with no one-pixel minimum; only the pie-slice methods use these double forms.
   */
  private double getWidth(double x, double width) {
    return getX(x+width)-getX(x);
  }

  private double getHeight(double y, double height) {
    return getY(y+height)-getY(y);
  }

  public void fillRect(int x, int y, int width, int height) {
    this.updateBrush();
    m_drawDC.fillRect(getX(x),getY(y),getWidth(x, width), getHeight(y, height));
  }

  public void fillRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    this.updateBrush();
    m_drawDC.fillRect(getX(x),getY(y),getWidth(x, width),getHeight(y, height),arcWidth,arcHeight);
  }

  public void frameRect(int x, int y, int width, int height) {
    this.updatePen();
    m_drawDC.frameRect(getX(x),getY(y),getWidth(x, width), getHeight(y, height));
  }

  /**
   * Offset added by getX and getY before conversion and subtracted again when target rectangles
   * are mapped back.
   */
  private int m_iOriginX = 0;
  private int m_iOriginY = 0;

  /**
   * Offsets add up across calls, so undoing a shift means translating by the negative amounts.
   */
  public void translate(int x, int y) {
    m_iOriginX += x;
    m_iOriginY += y;
  }

  public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    this.updateBrush();
    m_drawDC.fillArc(getX(x),getY(y),getWidth(x, width),getHeight(y, height),startAngle,arcAngle);
  }

  public void frameArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    this.updatePen();
    m_drawDC.frameArc(getX(x),getY(y),getWidth(x, width),getHeight(y, height),startAngle,arcAngle);
  }

  public void fillOval(int x, int y, int width, int height) {
    this.updateBrush();
    m_drawDC.fillOval(getX(x),getY(y),getWidth(x, width), getHeight(y, height));
  }

  public void frameOval(int x, int y, int width, int height) {
    this.updatePen();
    m_drawDC.frameOval(getX(x),getY(y),getWidth(x, width), getHeight(y, height));
  }

  /**
   * Uses the same edge conversion as drawing, so the clip lines up with the shapes drawn inside
   * it.
   */
  public void setClipRect(int x, int y, int width, int height) {
    m_drawDC.setClipRect(getX(x),getY(y),getWidth(x, width), getHeight(y, height));
  }

  /**
   * Maps target pixels to twips on the target, then to logical units, and removes the origin so
   * the rectangle is in the caller's translated space. Width and height are converted as lengths,
   * without the origin.
   */
  private Rectangle scaleRectangle(Rectangle r) {
    Rectangle d = new Rectangle();
    d.x = super.twips2DeviceX(m_drawDC.device2TwipsX(r.x))-m_iOriginX;
    d.y = super.twips2DeviceY(m_drawDC.device2TwipsY(r.y)) -m_iOriginY;
    d.width = super.twips2DeviceX(m_drawDC.device2TwipsX(r.width));
    d.height = super.twips2DeviceY(m_drawDC.device2TwipsY(r.height));
    return d;
  }

  public Rectangle getClipBounds() {
    return scaleRectangle(m_drawDC.getClipBounds());
  }

  public void saveClipArea() {
    m_drawDC.saveClipArea();
  }

  public void restoreClipArea() {
    m_drawDC.restoreClipArea();
  }

  /**
   * Returns a new array with one entry per input element, so the caller's coordinates are not
   * modified.
   */
  private int [] getXs(int [] xs) {
    int [] lXs = new int[xs.length];
    for (int i = 0; i < xs.length; i++) {
      lXs[i] = getX(xs[i]);
    }
    return lXs;
  }

  private int [] getYs(int [] ys) {
    int [] lYs = new int[ys.length];
    for (int i = 0; i < ys.length; i++) {
      lYs[i] = getY(ys[i]);
    }
    return lYs;
  }

  public void fillPolygon(int[] xp, int[] yp, int np) {
    this.updateBrush();
    m_drawDC.fillPolygon(getXs(xp),getYs(yp),np);
  }

  public void polyLine(int[] xp, int[] yp, int np) {
    this.updatePen();
    m_drawDC.polyLine(getXs(xp),getYs(yp),np);
  }

  /**
   * Copies the point count and converts both point arrays into a new polygon, leaving the argument
   * unchanged.
   */
  private com.f1j.paint.Polygon getPolygon(com.f1j.paint.Polygon p) {
    com.f1j.paint.Polygon r = new com.f1j.paint.Polygon();
    r.npoints = p.npoints;
    r.xpoints = getXs(p.xpoints);
    r.ypoints = getYs(p.ypoints);
    return r;
  }

  public void fillPolygon(com.f1j.paint.Polygon p) {
    this.updateBrush();
    m_drawDC.fillPolygon(getPolygon(p));
  }

  public void framePolygon(com.f1j.paint.Polygon p) {
    this.updatePen();
    m_drawDC.framePolygon(getPolygon(p));
  }

  public void line(int x1, int y1, int x2, int y2) {
    this.updatePen();
    m_drawDC.line(getX(x1),getY(y1),getX(x2),getY(y2));
  }

  /**
   * The destination offsets dx and dy also go through getX and getY, so they include the translate
   * origin.
   */
  public void copyArea(int x, int y, int width, int height, int dx, int dy) {
    m_drawDC.copyArea(getX(x),getY(y), getWidth(x, width), getHeight(y, height),getX(dx),getY(dy));
  }


  public java.lang.Object getGraphics() {
    return null;
  }

  /**
   * Scratch buffer reused by drawText. It grows to the longest string seen and never shrinks, so
   * entries past nChars hold old values.
   */
  private int [] m_iWidths = null;
  private int [] getWidths(int nChars) {
    if (m_iWidths == null || m_iWidths.length < nChars) m_iWidths = new int[nChars];
    return m_iWidths;
  }

  private TextLayoutInfo m_TextLayoutInfo;
  private int m_lcidUI = -1;
  /**
   * Cached for the group's UI locale and rebuilt only when the locale id differs from the one seen
   * on the last call.
   */
  TextLayoutInfo getTextLayoutInfo() {
    if (m_TextLayoutInfo == null || m_lcidUI != getGroup().getUILocale()) {
      m_lcidUI = getGroup().getUILocale();
      m_TextLayoutInfo = TextLayoutInfo.getTextLayoutInfo(m_lcidUI);

    }
    return m_TextLayoutInfo;
  }

  /**
   * Layout flags of the string last checked by canDoInterCharSpacing, or null when that string has
   * no combining characters. The isCombining helpers read it, so they only hold for that string.
   */
  private int m_iTextLayoutInfo[] = null;
  private int m_iNumCombiningChars = 0;
  /**
   * Returns false for one character or fewer, or when any character's flags forbid spacing.
   * Otherwise it counts the combining characters that drawText leaves out of the spacing, and it
   * must run before the isCombining helpers are called for the same string.
   */
  private boolean canDoInterCharSpacing(char[] chars, int off, int nChars) {
    int len = nChars;
    if (len<=1) return false;
    
    CharBuffer buffer = new CharBuffer(chars,off,nChars);
    
    m_iTextLayoutInfo = getTextLayoutInfo().getTextLayoutInfo(null,buffer);
    m_iNumCombiningChars = 0;
    for (int i =0; i<m_iTextLayoutInfo.length; i++) {
      // this layout flag rules out per-character spacing
      if ((m_iTextLayoutInfo[i]  & 0x10000000)!=0) {
        m_iTextLayoutInfo = null;
        m_iNumCombiningChars = 0;
        return false;
      }
      else {
          // 0x200000 marks a combining char, 0x400000 a double combining char
          if (((m_iTextLayoutInfo[i]  & 0x200000)!=0)) {
	        m_iNumCombiningChars++;
          }
          else {
	        if (((m_iTextLayoutInfo[i]  & 0x400000)!=0)) {
	          m_iNumCombiningChars++;
            } 
          }
      }
    }
    // Dropping the flags makes both helpers return false, so every character takes part in the
    // spacing.
    if (m_iNumCombiningChars==0) m_iTextLayoutInfo = null;
    return true;
  }

  /**
   * The index is relative to off, that is, a position within the checked string.
   */
  private boolean isCombiningChar(int i) {
    return m_iTextLayoutInfo!=null && ((m_iTextLayoutInfo[i]  & 0x200000)!=0);
  } 

  private boolean isDoubleCombiningChar(int i) {
    return m_iTextLayoutInfo!=null && ((m_iTextLayoutInfo[i]  & 0x400000)!=0);
  } 

  /**
   * Draws the string in a single call when it has one character, already matches the logical
   * width, or cannot be spaced. Otherwise each character is drawn at its own x, with the width
   * difference spread across the characters that are not combining.
   */
  public void drawText(char[] array, int off, int nChars, int x, int y) {
    x = getX(x);
    y = getY(y);
    int len = nChars;
    if (len<=1) {
      m_drawDC.drawText(array, off, nChars, x, y);
      return;
    }

    // lcx is the logical text width converted to target pixels, and dcx is the width the target
    // itself would draw.
    int lcx = device2DrawX(getTextWidth(array, off, nChars));
    int dcx = m_drawDC.getTextWidth(array, off, nChars);
    if (lcx==dcx) {
      m_drawDC.drawText(array, off, nChars, x, y);
      return;
    }

    int deltaX = lcx-dcx;

    // n spacing characters have n-1 gaps, and with no gap there is nowhere to put the difference.
    if (!canDoInterCharSpacing(array,off, nChars) || nChars-m_iNumCombiningChars-1<=0) {
      m_drawDC.drawText(array, off, nChars, x, y);
      return;
    }

    // Each character starts from its own target width, while combining characters get zero so they
    // do not advance x.
    int [] widths = getWidths(nChars);
    int tx = 0;
    for (int i = 0; i<nChars; i++) {
      widths[i] = isCombiningChar(i)?0:m_drawDC.getTextWidth(array[off+i]);
      tx+=widths[i];
    }

    // Measured against the summed per-character widths, which need not equal dcx.
    deltaX = lcx-tx;


    // Even share per gap, truncated toward zero. For example, lcx 113, tx 100 and 5 spacing
    // characters give 4 gaps and a delta of 3.
    int delta = deltaX / (nChars-m_iNumCombiningChars-1);
    if (delta!=0) {
      tx= 0;
      for (int i = 0; i<nChars; i++) {
        // The last character gets the share as well, so the total can overshoot: in the example, 5
        // times 3 gives 115 and leaves a remainder of -2.
        widths[i] += isCombiningChar(i)?0:delta;
        tx+=widths[i];
      }
      deltaX = lcx-tx;
    }
    
    if (deltaX==0) {
      // padding done
    }
    else {
      //interleave remaining delta
      int idx = (nChars-m_iNumCombiningChars-1)/Math.abs(deltaX);
      // Moves one pixel at every idx-th character. With the remainder -2 over 4 gaps, idx is 2, so
      // characters 0 and 2 each lose a pixel and the total reaches 113.
      for (int i = 0; i<nChars; i+=idx) {
        if (!isCombiningChar(i)) {
          if (deltaX<0) {
            widths[i]--;
            deltaX++;
          }
          else {
            widths[i]++;
            deltaX--;
          }
          if (deltaX==0) break;    
        } 
      }
      // Whatever the forward pass did not place is taken from the end of the string backwards.
      if (deltaX!=0) {
         for (int i = nChars-1; i>=0; i--) {
           if (!isCombiningChar(i)) {
              if (deltaX<0)    {
                widths[i]--;
                deltaX++;
              }
              else             {
                widths[i]++;
                deltaX--;
              }
              if (deltaX==0) break;    
           } 
         }
      }
    }

    {
      int i = 0;
      while (i<nChars) {
          // When a double combining character follows at i+1 or i+2, the group is drawn in one
          // call so the target positions the mark. x then advances by the group's widths before
          // the double combining character.
          if (m_iNumCombiningChars>0 && i<nChars-2 && isDoubleCombiningChar(i+2)) {
            m_drawDC.drawText(array, off, 3, x, y);
            off+=3;
            x+=(widths[i]+widths[i+1]);
            i+=3;
          } 
          else 
          if (m_iNumCombiningChars>0 && i<nChars-1 && isDoubleCombiningChar(i+1)) {
                m_drawDC.drawText(array, off, 2, x, y);
                off+=2;
                x+=widths[i];
                i+=2;
          } else {
            m_drawDC.drawText(array, off, 1, x, y);
            off++;
            x+=widths[i];
            i++;
          }
      }

    }
    
  }


  /**
   * Only strings of two or more characters at exactly plus or minus pi/2 are spaced, and any other
   * angle is drawn in one call. Because the text runs along y here, the widths step y instead of
   * x.
   */
  public void drawText(char[] array, int off, int nChars, int x, int y, double radians) {
    x = getX(x);
    y = getY(y);

    int textDir = -1;

    // The test is exact equality with Math.PI/2, so angles that are only close to a right angle
    // take the single-call path.
    if (nChars>1 && (Math.PI/2==Math.abs(radians))) {
      textDir = radians<0?2:3;
    }
    else {
      m_drawDC.drawText(array, off, nChars, x, y, radians);
      return;
    }

    int lcx = device2DrawX(getTextWidthWithRotation(array, off, nChars, textDir));
    int dcx = m_drawDC.getTextWidthWithRotation(array, off, nChars, textDir);
    if (lcx==dcx) {
      m_drawDC.drawText(array, off, nChars, x, y, radians);
      return;
    }

    int deltaX = lcx-dcx;

    if (!canDoInterCharSpacing(array,off, nChars) || nChars-m_iNumCombiningChars-1<=0) {
      m_drawDC.drawText(array, off, nChars, x, y, radians);
      return;
    }

    int [] widths = getWidths(nChars);
    int tx = 0;
    for (int i = 0; i<nChars; i++) {
      widths[i] = isCombiningChar(i)?0:m_drawDC.getTextWidth(array[off+i]);
      tx+=widths[i];
    }
    deltaX = lcx-tx;

    int delta = deltaX / (nChars-m_iNumCombiningChars-1);
    if (delta!=0) {
      tx= 0;
      // Unlike the unrotated drawText, the last character keeps its measured width here, and the
      // remainder adds that width back in.
      for (int i = 0; i<nChars-1; i++) {
        widths[i] += isCombiningChar(i)?0:delta;
        tx+=widths[i];
      }
      deltaX = lcx-(tx+widths[nChars-1]);
    }
    
    if (deltaX==0) {
      // padding done
    }
    else {
      //interleave remaining delta
      int idx = (nChars-m_iNumCombiningChars-1)/Math.abs(deltaX);
      for (int i = 0; i<nChars; i+=idx) {
        if (!isCombiningChar(i)) {
          if (deltaX<0) {
            widths[i]--;
            deltaX++;
          }
          else {
            widths[i]++;
            deltaX--;
          }
          if (deltaX==0) break;    
        } 
      }
      if (deltaX!=0) {
         for (int i = nChars-1; i>=0; i--) {
           if (!isCombiningChar(i)) {
              if (deltaX<0)    {
                widths[i]--;
                deltaX++;
              }
              else             {
                widths[i]++;
                deltaX--;
              }
              if (deltaX==0) break;    
           } 
         }
      }
    }
    
    {
      // Direction code 2, chosen for negative angles, steps y downward in value; code 3 steps it
      // upward.
      int i = 0, d = (textDir==2)?-1:1;

      while (i<nChars) {
          if (m_iNumCombiningChars>0 && i<nChars-2 && isDoubleCombiningChar(i+2)) {
            m_drawDC.drawText(array, off, 3, x, y, radians);
            off+=3;
            y+=d*(widths[i]+widths[i+1]);
            i+=3;
          } 
          else 
          if (m_iNumCombiningChars>0 && i<nChars-1 && isDoubleCombiningChar(i+1)) {
                m_drawDC.drawText(array, off, 2, x, y, radians);
                off+=2;
                y+=d*widths[i];
                i+=2;
          } else {
            m_drawDC.drawText(array, off, 1, x, y, radians);
            off++;
            y+=d*widths[i];
            i++;
          }
      }

    }

  }


  /**
   * Measured on the text DC and scaled by the ratio, so the results are logical units that do not
   * depend on the target.
   */
  public int getTextWidth(String str) {
    return scaleTextWidth(m_textDC.getTextWidth(str));
  }

  public int getTextWidth(char [] ch, int off, int cnt) {
    return scaleTextWidth(m_textDC.getTextWidth(ch, off, cnt));
  }

  public int getTextWidth(char ch) {
    return scaleTextWidth(m_textDC.getTextWidth(ch));
  }

  public int getTextHeight() {
    return scaleTextHeight(m_textDC.getTextHeight());
  }

  public int getTextAscent() {
    return scaleTextHeight(m_textDC.getTextAscent());
  }

  public int getTextDescent() {
    return scaleTextHeight(m_textDC.getTextDescent());
  }

  /**
   * The font goes to all three DCs so that target output and text-DC measurements use the same
   * font.
   */
  public void setFont(Font font) {
    super.setFont(font);
    m_drawDC.setFont(font);
    m_textDC.setFont(font);
  }

  public void setFnt(Font font, int cx, int cy) {
  }

  /**
   * Ratio 1.5 and width 7 give 10.5, which is then passed to the paint DC's round.
   */
  private int scaleTextWidth(int w) {
    return com.f1j.paint.DC.round(m_dTextScaleRatioX*w);
  }

  private int scaleTextHeight(int h) {
    return com.f1j.paint.DC.round(m_dTextScaleRatioY*h);
  }

  public int getTextWidthWithRotation(char[] array, int off, int nChars, int textDir) {
    return scaleTextWidth(m_textDC.getTextWidthWithRotation(array, off, nChars, textDir));
  }

  /**
   * Only the text DC, which setDC created, is disposed here; the target was passed in, so it is
   * only released.
   */
  public void dispose() {
    super.dispose();
    m_drawDC = null;
    if (m_textDC!=null) {
      m_textDC.dispose();
      m_textDC = null;
    }
  }

  public boolean isPrinting() {
    return m_drawDC.isPrinting();
  }

  public boolean canRotateText() {
    return m_drawDC.canRotateText();
  }

  public com.f1j.paint.Transform getTransform() {
    return m_drawDC.getTransform();
  }

  public com.f1j.paint.Transform setTransform(com.f1j.paint.Transform transform) {
    return m_drawDC.setTransform(transform);
  }

  public float getOpacity() {
    return m_drawDC.getOpacity();
  }

  public float setOpacity(float opacity) {
    return m_drawDC.setOpacity(opacity);
  }

  public short getAntialiasing() {
    return m_drawDC.getAntialiasing();
  }

  public short setAntialiasing(short aa) {
    return m_drawDC.setAntialiasing(aa);
  }

  public void fillPieSlice(double x, double y, double width, double height, double startAngle, double sweepAngle) {
    this.updateBrush();
    m_drawDC.fillPieSlice(getX(x),getY(y),getWidth(x, width),getHeight(y, height),startAngle,sweepAngle);
  }

  public void framePieSlice(double x, double y, double width, double height, double startAngle, double sweepAngle) {
    this.updatePen();
    m_drawDC.framePieSlice(getX(x),getY(y),getWidth(x, width),getHeight(y, height),startAngle,sweepAngle);
  }

  public void drawImage(ImageAdapter img, Rect r) {
  }

  public void drawShape(ShapeAdapter shape, Rect r) {
  }

  public void fillShape(ShapeAdapter shape, Rect r) {
  }


  public void drawImage(com.f1j.paint.Image image, Rect r) {

  }

  /**
   * Returns 0 when the pen weight converts to a positive even number of target pixels, and the
   * one-pixel size otherwise; for example 2 pixels gives 0, while 1 or 3 gives m_iDeviceSizeOneX.
   */
  public int getLineOffsetX(com.f1j.paint.Pen pen) {
    int dcX = twips2DrawX(pen.getWeight());
    return ((dcX>0 && dcX%2==0) ? 0 : m_iDeviceSizeOneX);
  }

  public int getLineOffsetY(com.f1j.paint.Pen pen) {
    int dcY = twips2DrawY(pen.getWeight());
    return ((dcY>0 && dcY%2==0) ? 0 : m_iDeviceSizeOneY);
  }

  /**
   * The percentage is taken of the 96-ppi text height before scaling, so the rounding happens in
   * text-DC units.
   */
  public int getPercentOfTextHeight(int percent, boolean roundup) {
    return scaleTextHeight(com.f1j.paint.DC.scale(m_textDC.getTextHeight(),percent,roundup));
  }

  public int getPercentOfTextAscent(int percent, boolean roundup) {
    return scaleTextHeight(com.f1j.paint.DC.scale(m_textDC.getTextAscent(),percent,roundup));
  }

  /**
   * Sends a logical x to target pixels and back, then subtracts the origin that getX added, so the
   * result snaps to the target pixel grid.
   */
  private int getLayoutX(int x) {
    return draw2DeviceX(getX(x))-m_iOriginX;
  }

  private int getLayoutY(int y) {
    return draw2DeviceY(getY(y))-m_iOriginY;
  }

  /**
   * Half the target width is converted back to logical units and then added (dir +1) or subtracted
   * (dir -1) from the snapped start. roundup rounds the half first; otherwise integer division
   * truncates, so 5 pixels gives 3 or 2.
   */
  public int getCenterX(int x,int width, boolean roundup,int dir) {
    if (roundup) return getLayoutX(x)+dir*draw2DeviceX(com.f1j.paint.DC.round(getWidth(x,width)/2.0));
    else         return getLayoutX(x)+dir*draw2DeviceX(getWidth(x,width)/2);
  }

  public int getCenterY(int y,int height, boolean roundup, int dir) {
    if (roundup) return getLayoutY(y)+dir*draw2DeviceY(com.f1j.paint.DC.round(getHeight(y,height)/2.0));
    else         return getLayoutY(y)+dir*draw2DeviceY(getHeight(y,height)/2);
  }

  public int getCenterX(int x,int wt, boolean roundup) { return getCenterX(x,wt,roundup,+1);}
  public int getCenterY(int y,int ht, boolean roundup) { return getCenterY(y,ht,roundup,+1);}

  public int getLeftFromCenter(int x,int wt, boolean roundup) { return getCenterX(x,wt,roundup,-1);}
  public int getTopFromCenter(int y,int ht, boolean roundup) { return getCenterY(y,ht,roundup,-1);}


  /**
   * twips2Draw and draw2Twips use only the target, while device2Draw and draw2Device convert
   * through twips between the logical and target resolutions, without the origin.
   */
  public double twips2DrawX(double tips)          { return m_drawDC.twips2DeviceX(tips); }
  public int twips2DrawX(int tips)                { return m_drawDC.twips2DeviceX(tips); }
  public double twips2DrawY(double tipt)          { return m_drawDC.twips2DeviceY(tipt); }
  public int twips2DrawY(int tipt)                { return m_drawDC.twips2DeviceY(tipt); }

  public double device2DrawX(double x)          { return m_drawDC.twips2DeviceX(super.device2TwipsX(x)); }
  public int device2DrawX(int x)                { return com.f1j.paint.DC.round(device2DrawX((double)x)); }
  public double device2DrawY(double y)          { return m_drawDC.twips2DeviceY(super.device2TwipsY(y)); }
  public int device2DrawY(int y)                { return com.f1j.paint.DC.round(device2DrawY((double)y)); }

  public double draw2TwipsX(double x)             { return m_drawDC.device2TwipsX(x);  }
  public int draw2TwipsX(int x)                  { return m_drawDC.device2TwipsX(x); }
  public double draw2TwipsY(double y)             { return m_drawDC.device2TwipsY(y);  }
  public int draw2TwipsY(int y)                   { return m_drawDC.device2TwipsY(y); }

  public double draw2DeviceX(double x)            { return super.twips2DeviceX(m_drawDC.device2TwipsX(x));  }
  /**
   * A length of one returns the value cached by updateScaleRes, so unit lengths such as the line
   * offset convert the same way on every call.
   */
  public int draw2DeviceX(int x)                 { if (x==1) return m_iDeviceSizeOneX; else return com.f1j.paint.DC.round(draw2DeviceX((double)x)); }
  public double draw2DeviceY(double y)            { return super.twips2DeviceY(m_drawDC.device2TwipsY(y));  }
  public int draw2DeviceY(int y)                 { if (y==1) return m_iDeviceSizeOneY; else return com.f1j.paint.DC.round(draw2DeviceY((double)y)); }

}
