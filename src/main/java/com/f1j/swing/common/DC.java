/*
 * Implements its superclass's abstract drawing operations on a Java2D Graphics2D, covering shapes,
 * text, textures, clipping, opacity, XOR mode and font lookup. init must run first: it binds the
 * owner component and graphics, sets screen resolution from group preferences and picks installed
 * serif and sans-serif substitutes for the UI locale. Each drawing call first checks whether the
 * current pen or brush draws at all. It then brings the Graphics2D paint, stroke or colour into
 * line through the adapter's brush and pen caches, and only then delegates. The XOR flag, the
 * cached opacity composite, the clip-save stack and the font metrics from setFnt are state that
 * later calls read, so setFnt precedes text measurement and dispose comes last.
 */
package com.f1j.swing.common;

import com.f1j.paint.AbstractBrush;
import com.f1j.paint.Brush;
import com.f1j.paint.Font;
import com.f1j.paint.MFText;
import com.f1j.paint.Polygon;
import com.f1j.paint.PreferencesImpl;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;
import com.f1j.util.CharBuffer;
import com.f1j.util.Group;
import com.f1j.util.StringArray;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

public class DC extends com.f1j.drawing.DC
{

  public void copyArea(int x, int y, int width, int height, int dx, int dy)
  {
    m_g2.copyArea(x, y, width, height, dx, dy);
  }

  /**
   * The new DC draws into a 1 by 1 TYPE_INT_RGB image and shares this DC's owner, adapter and
   * group. Passing true makes that DC dispose the image graphics itself. If createGraphics gives
   * null, the method returns null.
   */
  public com.f1j.paint.DC createBufferedImageDC()
  {
    com.f1j.paint.DC dc = null;
    Graphics2D g2 = (new BufferedImage(1, 1, 1)).createGraphics();
    if(g2 != null)
    {
      dc = new DC();
      dc.init(m_cmpOwner, g2, m_Adapter, true, m_Adapter.getGroup());
    }
    return dc;
  }

  /**
   * The Graphics2D is disposed only when init was told this DC owns it, so a graphics handed in by
   * the caller is left for that caller to dispose.
   */
  public void dispose()
  {
    super.dispose();
    m_cmpOwner = null;
    if(m_g2 != null)
    {
      if(m_bDisposeOfGraphics)
        m_g2.dispose();
      m_g2 = null;
    }
  }

  /**
   * The short-circuit order matters because getComplexFormatting runs only when flag bit 4 is set
   * and final rendering is zero, and its result is kept in formatting for the complex path.
   */
  public void drawText(char chars[], int startIndex, int numChars, int x, int y)
  {
    int formatting = 0;
    if((m_iFlags & 4) == 0 || m_nFinalRendering != 0 || (formatting = getComplexFormatting(chars, startIndex, numChars)) == 0)
    {
      updateTextColor();
      m_g2.drawChars(chars, startIndex, numChars, x, y);
    } else
    {
      // m_cbTmp and m_rectTmp are reused scratch objects, so each complex-path call overwrites
      // what the previous one left in them.
      m_cbTmp.makeSize(numChars);
      System.arraycopy(chars, startIndex, m_cbTmp.m_chars, 0, numChars);
      java.awt.FontMetrics fontmetrics = m_g2.getFontMetrics();
      // y arrives as the baseline, but the formatted path wants the box top. For example, baseline
      // 100 with ascent 12 gives a top of 88.
      y -= fontmetrics.getAscent();
      m_rectTmp.set(x, y, x + fontmetrics.charsWidth(m_cbTmp.m_chars, 0, numChars), y + fontmetrics.getHeight());
      drawText(m_cbTmp, m_rectTmp, formatting | 1 | 0x10 | 0x80);
    }
  }

  /**
   * rotation is in radians because setToRotation takes radians, and the complex path converts it
   * to degrees for the text model.
   */
  public void drawText(char chars[], int startIndex, int numChars, int x, int y, double rotation)
  {
    int formatting = 0;
    if((m_iFlags & 4) == 0 || m_nFinalRendering != 0 || (formatting = getComplexFormatting(chars, startIndex, numChars)) == 0)
    {
      // The transform is saved and restored so that translating and rotating about the baseline
      // origin (x, y) does not leak into later drawing.
      AffineTransform affinetransform = new AffineTransform(m_g2.getTransform());
      AffineTransform affinetransform1 = new AffineTransform();
      affinetransform1.setToTranslation(x, y);
      m_g2.transform(affinetransform1);
      affinetransform1.setToRotation(rotation);
      m_g2.transform(affinetransform1);
      drawText(chars, startIndex, numChars, 0, 0);
      m_g2.setTransform(affinetransform);
    } else
    {
      m_cbTmp.makeSize(numChars);
      System.arraycopy(chars, startIndex, m_cbTmp.m_chars, 0, numChars);
      // The rectangle collapses to the anchor point and the orientation is whole degrees truncated
      // by the cast, so for example 1.0 radian becomes 57.
      m_rectTmp.set(x, y, x, y);
      m_tmpModel.setCharBuffer(m_cbTmp);
      m_tmpModel.setOrientationValue((int)((rotation * 180D) / 3.141592653589793D));
      formatting |= 0x91;
      // first pass with the extra 0xa00 flags, then the plain pass
      drawText(m_tmpModel, m_rectTmp, formatting | 0xa00);
      drawText(m_tmpModel, m_rectTmp, formatting);
    }
  }

  public void fillArc(int x, int y, int width, int height, int start, int sweep)
  {
    if(!m_curBrush.isHollow())
    {
      updateBrush();
      // Width and height are reduced by one so the fill stays inside the width by height pixels that the
      // matching frame call covers. drawArc with width w touches w+1 columns.
      m_g2.fillArc(x, y, width - 1, height - 1, start, sweep);
    }
  }

  /**
   * Arc type 2 is Arc2D.PIE, which closes the arc with two lines to the centre, and the angles are
   * in degrees as Arc2D expects. Unlike the int variants, the double bounds are not reduced by
   * one. m_arc2D is created on first use and reused after that.
   */
  public void fillPieSlice(double x, double y, double width, double height, double startAngle, double angleSteps)
  {
    if(!m_curBrush.isHollow())
    {
      if(m_arc2D == null)
        m_arc2D = new java.awt.geom.Arc2D.Double();
      updateBrush();
      m_arc2D.setArc(x, y, width, height, startAngle, angleSteps, 2);
      m_g2.fill(m_arc2D);
    }
  }

  /**
   * The same one-pixel reduction as fillArc keeps the filled oval inside the box that frameOval
   * outlines.
   */
  public void fillOval(int x, int y, int width, int height)
  {
    if(!m_curBrush.isHollow())
    {
      updateBrush();
      m_g2.fillOval(x, y, width - 1, height - 1);
    }
  }

  public void fillPolygon(Polygon polygon)
  {
    if(!m_curBrush.isHollow())
    {
      polygon.getBounds();
      updateBrush();
      m_g2.fillPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints);
    }
  }

  public void fillPolygon(int xPoints[], int yPoints[], int npoints)
  {
    if(!m_curBrush.isHollow())
    {
      updateBrush();
      m_g2.fillPolygon(xPoints, yPoints, npoints);
    }
  }

  /**
   * In XOR mode the rectangle is filled even with a hollow brush, using the black XOR paint, so a
   * hollow brush still inverts the area.
   */
  public void fillRect(int x, int y, int width, int height)
  {
    boolean filled = !m_curBrush.isHollow();
    if(filled)
      updateBrush();
    if(m_bInXORMode || filled)
      m_g2.fillRect(x, y, width, height);
  }

  public void fillRect(int x1, int y1, int x2, int y2, int tilesAcross, int tilesDown)
  {
    // Corners (x1, y1) and (x2, y2) may come in either order. With a named texture and a positive
    // count on either axis, the image is tiled tilesAcross across and tilesDown down. Otherwise
    // the rectangle is filled normally.
    if(m_curBrush.isNamedTexture() && (tilesAcross > 0 || tilesDown > 0))
    {
      Brush brush = (Brush)m_curBrush;
      int width = Math.abs(x2 - x1);
      int height = Math.abs(y2 - y1);
      int imageWidth = m_iWidthLast;
      int imageHeight = m_iHeightLast;
      // The tile size and the AWT image are cached per texture name. The size comes from the brush
      // cache's TexturePaint image, while the drawn image is loaded from the toolkit by that same
      // name.
      if(m_strLastImage == null || !m_strLastImage.equals(brush.getTextureName()))
      {
        TexturePaint texturepaint = (TexturePaint)getSwingAdapter().getBrushCache().getPaint(this, brush);
        m_strLastImage = brush.getTextureName();
        BufferedImage bufferedimage = texturepaint.getImage();
        imageWidth = m_iWidthLast = bufferedimage.getWidth();
        imageHeight = m_iHeightLast = bufferedimage.getHeight();
        m_imgLast = Toolkit.getDefaultToolkit().getImage(brush.getTextureName());
      }
      double scaleX = 1.0D;
      double scaleY = 1.0D;
      if(tilesAcross > 0)
        scaleX = (double)width / (double)(tilesAcross * imageWidth);
      if(tilesDown > 0)
        scaleY = (double)height / (double)(tilesDown * imageHeight);
      // A missing count is derived from the other axis's scale, rounding up so a last partial tile
      // is drawn and clipped. Example: width 200, an image 50 wide and tilesAcross = 2 give scale
      // 2.0. Then height 150, an image 30 high and tilesDown = 0 give tilesDown =
      // ceil(150 / 60) = 3.
      if(tilesAcross <= 0)
      {
        scaleX = scaleY;
        tilesAcross = (int)((double)width / (scaleX * (double)imageWidth) + 0.999999999989999974);
      }
      if(tilesDown <= 0)
      {
        scaleY = scaleX;
        tilesDown = (int)((double)height / (scaleY * (double)imageHeight) + 0.999999999989999974);
      }
      // Tile sizes round to the nearest pixel: an image 50 wide at scale 2.0 gives tiles 100 wide,
      // and at scale 1.33 it gives 67.
      int tileWidth = (int)((double)imageWidth * scaleX + 0.5D);
      int tileHeight = (int)((double)imageHeight * scaleY + 0.5D);
      // This takes one slot of the clip-save stack, and the matching restoreClipArea below must
      // run before the method returns.
      saveClipArea();
      setClipRect(Math.min(x1, x2), Math.min(y1, y2), width, height);
      int startX;
      int stepX;
      // Reversed corners tile from x1 back toward x2. With x1 = 300, x2 = 100 and tiles 100 wide,
      // tiles start at 200 and then 100, so the first one ends at x1.
      if(x1 > x2)
      {
        startX = x1 - tileWidth;
        stepX = -tileWidth;
      } else
      {
        startX = x1;
        stepX = tileWidth;
      }
      int startY;
      int stepY;
      if(y1 > y2)
      {
        startY = y1 - tileHeight;
        stepY = -tileHeight;
      } else
      {
        startY = y1;
        stepY = tileHeight;
      }
      int firstY = startY;
      int x = startX;
      int y = startY;
      // Tiles are drawn column by column, and y returns to the first row before each new column.
      for(int col = 0; col < tilesAcross; col++)
      {
        for(int row = 0; row < tilesDown; row++)
        {
          m_g2.drawImage(m_imgLast, x, y, tileWidth, tileHeight, m_cmpOwner);
          y += stepY;
        }

        y = firstY;
        x += stepX;
      }

      restoreClipArea();
    } else
    {
      // Corners are sorted before filling: (10, 50) and (40, 20) become fillRect(10, 20, 30, 30).
      if(x1 > x2)
      {
        int tmp = x1;
        x1 = x2;
        x2 = tmp;
      }
      if(y1 > y2)
      {
        int tmp = y1;
        y1 = y2;
        y2 = tmp;
      }
      fillRect(x1, y1, x2 - x1, y2 - y1);
    }
  }

  /**
   * A null pen draws nothing, and the same width and height reduction as fillArc makes outline and
   * fill cover one box.
   */
  public void frameArc(int x, int y, int width, int height, int start, int sweep)
  {
    if(!m_curPen.isNull())
    {
      updatePen();
      m_g2.drawArc(x, y, width - 1, height - 1, start, sweep);
    }
  }

  public void frameOval(int x, int y, int width, int height)
  {
    if(!m_curPen.isNull())
    {
      updatePen();
      m_g2.drawOval(x, y, width - 1, height - 1);
    }
  }

  /**
   * The pie outline includes both radii to the centre, drawn with the stroke that updatePen
   * selects.
   */
  public void framePieSlice(double x, double y, double width, double height, double startAngle, double angleSteps)
  {
    if(!m_curPen.isNull())
    {
      if(m_arc2D == null)
        m_arc2D = new java.awt.geom.Arc2D.Double();
      updatePen();
      m_arc2D.setArc(x, y, width, height, startAngle, angleSteps, 2);
      m_g2.draw(m_arc2D);
    }
  }

  public void framePolygon(Polygon polygon)
  {
    if(!m_curPen.isNull())
    {
      updatePen();
      m_g2.drawPolygon(polygon.xpoints, polygon.ypoints, polygon.npoints);
    }
  }

  public void frameRect(int x, int y, int width, int height)
  {
    if(!m_curPen.isNull())
    {
      // updatePen returns the pen cache's width for this pen, which decides the odd or even case
      // below.
      int penWidth = updatePen();
      // drawRect covers width+1 by height+1 pixels. For an odd pen width, shrinking by one keeps the
      // outline on the width by height box. Even widths keep the full size.
      if(penWidth % 2 != 0)
      {
        width--;
        height--;
      }
      m_g2.drawRect(x, y, width, height);
    }
  }

  /**
   * Returns 1 for on and 0 for off. It returns 2 for anything else, including the default hint or
   * no hint at all.
   */
  public short getAntialiasing()
  {
    Object hint = m_g2.getRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING);
    if(hint == java.awt.RenderingHints.VALUE_ANTIALIAS_ON)
      return 1;
    if(hint == java.awt.RenderingHints.VALUE_ANTIALIAS_OFF)
      return 0;
    else
      return 2;
  }

  /**
   * The same m_rctClipBounds object is returned and overwritten on each call. With no clip set, it
   * reports a 64000-pixel square running from -32000 to 32000.
   */
  public Rectangle getClipBounds()
  {
    java.awt.Rectangle rectangle = m_g2.getClipBounds();
    if(rectangle != null)
    {
      m_rctClipBounds.x = rectangle.x;
      m_rctClipBounds.y = rectangle.y;
      m_rctClipBounds.width = rectangle.width;
      m_rctClipBounds.height = rectangle.height;
    } else
    {
      m_rctClipBounds.y = m_rctClipBounds.x = -32000;
      m_rctClipBounds.width = m_rctClipBounds.height = 64000;
    }
    return m_rctClipBounds;
  }

  /**
   * After updateBrush, a texture paint gives its pixels as default-model ARGB ints, row by row,
   * sized to the anchor rectangle. When that size differs from the image, the image is drawn
   * unscaled at the origin of a new RGB image of anchor size. An 8 by 8 anchor over a 16 by 16
   * image therefore yields the top-left 8 by 8 pixels. Any other paint returns null.
   */
  public int[] getCurrentBrushBytes()
  {
    updateBrush();
    if(m_g2.getPaint() instanceof TexturePaint)
    {
      TexturePaint texturepaint = (TexturePaint)m_g2.getPaint();
      java.awt.geom.Rectangle2D rectangle2d = texturepaint.getAnchorRect();
      int width = (int)(rectangle2d.getWidth() + 0.5D);
      int height = (int)(rectangle2d.getHeight() + 0.5D);
      BufferedImage bufferedimage = texturepaint.getImage();
      if(width != bufferedimage.getWidth() || height != bufferedimage.getHeight())
      {
        BufferedImage bufferedimage1 = new BufferedImage(width, height, 1);
        java.awt.Graphics graphics = bufferedimage1.getGraphics();
        graphics.drawImage(bufferedimage, 0, 0, null);
        graphics.dispose();
        bufferedimage = bufferedimage1;
      }
      int pixels[] = new int[width * height];
      int k = 0;
      for(int l = 0; l < height; l++)
      {
        for(int i1 = 0; i1 < width; i1++)
          pixels[k++] = bufferedimage.getRGB(i1, l);

      }

      return pixels;
    } else
    {
      return null;
    }
  }

  /**
   * The rounding and the -1 for non-texture paint match the array that getCurrentBrushBytes
   * builds, and getCurrentBrushHeight follows the same rule.
   */
  public int getCurrentBrushWidth()
  {
    updateBrush();
    if(m_g2.getPaint() instanceof TexturePaint)
    {
      TexturePaint texturepaint = (TexturePaint)m_g2.getPaint();
      java.awt.geom.Rectangle2D rectangle2d = texturepaint.getAnchorRect();
      return (int)(rectangle2d.getWidth() + 0.5D);
    } else
    {
      return -1;
    }
  }

  public int getCurrentBrushHeight()
  {
    updateBrush();
    if(m_g2.getPaint() instanceof TexturePaint)
    {
      TexturePaint texturepaint = (TexturePaint)m_g2.getPaint();
      java.awt.geom.Rectangle2D rectangle2d = texturepaint.getAnchorRect();
      return (int)(rectangle2d.getHeight() + 0.5D);
    } else
    {
      return -1;
    }
  }

  /**
   * This stays null until setFnt has run, and the text width and metric getters below all depend
   * on it.
   */
  public FontMetrics getFontMetrics()
  {
    return m_fontMetrics;
  }

  public Object getGraphics()
  {
    return m_g2;
  }

  public float getOpacity()
  {
    return m_fOpacity;
  }

  public static int getScreenLogPixels(Component component)
  {
    return component.getToolkit().getScreenResolution();
  }

  public Adapter getSwingAdapter()
  {
    return (Adapter)m_Adapter;
  }

  public int getTextAscent()
  {
    return m_iFontAscent;
  }

  public int getTextDescent()
  {
    return m_iFontDescent;
  }

  public int getTextHeight()
  {
    return m_iFontHeight;
  }

  public int getTextWidth(char ch)
  {
    return m_fontMetrics.charWidth(ch);
  }

  public int getTextWidth(String str)
  {
    return m_fontMetrics.stringWidth(str);
  }

  public int getTextWidth(char chars[], int startIndex, int numChars)
  {
    return m_fontMetrics.charsWidth(chars, startIndex, numChars);
  }

  /**
   * Rotation codes 3 and 2 select +90 and -90 degrees. The first cached font's m_iRotatedWidth
   * works as three states: -1 means untested, 0 means rotation does not widen text and so the
   * nominal width is used, and 1 means measure by rendering. The one-time test compares the sample
   * string's nominal width with its rendered rotated extent.
   */
  public int getTextWidthWithRotation(char chars[], int startIndex, int numChars, int rotation)
  {
    int rotatedWidth = m_cache.m_fntCache[0].m_iRotatedWidth;
    if(rotatedWidth != 0 && (rotation == 3 || rotation == 2))
    {
      double angle = rotation != 3 ? -1.5707963267948966D : 1.5707963267948966D;
      if(rotatedWidth == -1)
        if(getTextWidth(m_strTestWidth) < getTextWidth(m_strTestWidth, angle))
        {
          m_cache.m_fntCache[0].m_iRotatedWidth = 1;
        } else
        {
          m_cache.m_fntCache[0].m_iRotatedWidth = 0;
          return getTextWidth(chars, startIndex, numChars);
        }
      if(m_sbWidth == null)
        m_sbWidth = new StringBuffer();
      else
        m_sbWidth.setLength(0);
      m_sbWidth.append(chars, startIndex, numChars);
      return getTextWidth(m_sbWidth.toString(), angle);
    } else
    {
      return getTextWidth(chars, startIndex, numChars);
    }
  }

  public com.f1j.paint.Transform getTransform()
  {
    return m_curTransform;
  }

  /**
   * Preferences already set are left untouched. A null component falls back to the default
   * toolkit, and any Throwable, such as HeadlessException, leaves the preferences unset.
   */
  public static void initResolution(Component component, Group group)
  {
    PreferencesImpl preferencesimpl = PreferencesImpl.getPreferences(group);
    if(!preferencesimpl.hasBeenSet())
      try
      {
        int resolution = component != null ? component.getToolkit().getScreenResolution() : Toolkit.getDefaultToolkit().getScreenResolution();
        preferencesimpl.setScreenResolution(resolution, resolution);
      }
      catch(Throwable throwable) { }
  }

  /**
   * The order matters. initResolution must fill the preferences before setPixelRes reads them, and
   * m_cache must be set before anything asks it for fonts.
   */
  public void init(Object owner, Object graphics, com.f1j.mvc.Adapter adapter, boolean disposeGraphics, Group group)
  {
    super.init(owner, graphics, adapter, disposeGraphics, group);
    initResolution((Component)owner, group);
    m_cmpOwner = (Component)owner;
    m_g2 = (Graphics2D)graphics;
    setPrinting(m_g2 instanceof java.awt.PrintGraphics);
    // A print graphics is clipped to the print job's page size in pixels.
    if(isPrinting())
    {
      Dimension dimension = ((java.awt.PrintGraphics)m_g2).getPrintJob().getPageDimension();
      m_g2.setClip(0, 0, dimension.width, dimension.height);
    }
    setPixelRes(PreferencesImpl.getPreferences(group).getScreenResolutionX(), PreferencesImpl.getPreferences(group).getScreenResolutionY());
    m_cache = Cache.getCache(group);
    getSwingAdapter().initColors();
    setTransform(new Transform(m_g2.getTransform()));
    setTextRotate(true);
    int uiLocale = group.getUILocale();
    // Font names are rebuilt only when the UI locale changes or a name is still unset, which the
    // locale value -1 forces on the first init.
    if(uiLocale != m_iLastLocale || m_strSerif == null || m_strSerifTheOneToUse == null || m_strSansSerif == null || m_strSansSerifTheOneToUse == null)
    {
      updateFontNames(group.getJavaUILocale());
      m_iLastLocale = uiLocale;
      String fontList[] = com.f1j.util.Locale.getDocFontListSerif(uiLocale);
      m_strSerif = "Serif";
      m_strSerifTheOneToUse = "Serif";
      // Entry 0 is the name documents use. The substitute is the first installed entry among all
      // but the last, and otherwise the last entry whether installed or not. Example: with {A, B,
      // C}, A missing and B installed, B is chosen; with neither installed, C is chosen.
      if(fontList != null && fontList.length > 0)
      {
        m_strSerif = fontList[0];
        m_strSerifTheOneToUse = fontList[fontList.length - 1];
        for(int j = 0; j < fontList.length - 1; j++)
        {
          if(m_saFontNames.find(fontList[j]) < 0)
            continue;
          m_strSerifTheOneToUse = fontList[j];
          break;
        }

      }
      fontList = com.f1j.util.Locale.getDocFontListSansSerif(uiLocale);
      m_strSansSerif = "SansSerif";
      m_strSansSerifTheOneToUse = "SansSerif";
      if(fontList != null && fontList.length > 0)
      {
        m_strSansSerif = fontList[0];
        m_strSansSerifTheOneToUse = fontList[fontList.length - 1];
        for(int k = 0; k < fontList.length - 1; k++)
        {
          if(m_saFontNames.find(fontList[k]) < 0)
            continue;
          m_strSansSerifTheOneToUse = fontList[k];
          break;
        }

      }
    }
  }

  public void line(int x1, int y1, int x2, int y2)
  {
    if(!m_curPen.isNull())
    {
      updatePen();
      m_g2.drawLine(x1, y1, x2, y2);
    }
  }

  public void polyLine(int xPoints[], int yPoints[], int npoints)
  {
    if(!m_curPen.isNull())
    {
      updatePen();
      m_g2.drawPolyline(xPoints, yPoints, npoints);
    }
  }

  /**
   * This pops the clip saved by the matching saveClipArea and clears its slot. Calls must nest in
   * pairs, and at most eight saves fit on the stack.
   */
  public void restoreClipArea()
  {
    m_g2.setClip(m_shapes[--m_iNumShapes]);
    m_shapes[m_iNumShapes] = null;
  }

  public void saveClipArea()
  {
    m_shapes[m_iNumShapes++] = m_g2.getClip();
  }

  /**
   * The hint changes only when the mode differs, and modes other than 0 or 1 select the platform
   * default. The previous code is returned so the caller can put it back.
   */
  public short setAntialiasing(short mode)
  {
    short previous = getAntialiasing();
    if(previous != mode)
      switch(mode)
      {
      default:
        m_g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        break;

      case 0:
        m_g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_OFF);
        break;

      case 1:
        m_g2.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
        break;
      }
    return previous;
  }

  public void setClipRect(int x, int y, int width, int height)
  {
    m_g2.clipRect(x, y, width, height);
  }

  /**
   * In XOR mode palette colours are ignored, so the XOR drawing colour stays black. The colour is
   * set only when the current paint differs, first by identity and then by equals.
   */
  public void setColor(int paletteIndex)
  {
    if(!m_bInXORMode && m_Adapter != null)
    {
      Color color = getSwingAdapter().getColor(paletteIndex);
      java.awt.Paint paint = m_g2.getPaint();
      if(paint != color && !color.equals(paint))
        setColor(color);
    }
  }

  /**
   * The height comes from the superclass's getFontHeight, and the cache lookup goes through
   * findFontName substitution. Text height here is max ascent plus max descent, which excludes
   * leading.
   */
  public void setFnt(Font font, int scale, int res)
  {
    CachedFont cachedfont = getCachedFont(font, getFontHeight(font, scale, res));
    m_g2.setFont(cachedfont.m_font);
    m_fontMetrics = cachedfont.m_fontMetrics;
    m_iFontAscent = m_fontMetrics.getMaxAscent();
    m_iFontDescent = m_fontMetrics.getMaxDescent();
    m_iFontHeight = m_iFontAscent + m_iFontDescent;
  }

  /**
   * The value is always stored, but it is applied only outside XOR mode. setPaintModeBasic
   * reapplies it when XOR mode ends.
   */
  public float setOpacity(float opac)
  {
    float previous = m_fOpacity;
    m_fOpacity = opac;
    if(!m_bInXORMode)
    {
      m_g2.setComposite(getCachedComposite(m_fOpacity));
      m_g2.setRenderingHint(java.awt.RenderingHints.KEY_ALPHA_INTERPOLATION, java.awt.RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED);
    }
    return previous;
  }

  /**
   * The brush that setXORMode saved is restored only once, because m_bResetBrush is cleared before
   * the restore.
   */
  public void setPaintMode()
  {
    setPaintModeBasic();
    if(m_bResetBrush)
    {
      m_bResetBrush = false;
      setFill((AbstractBrush)m_brsReset);
    }
  }

  /**
   * Returns the previous Transform so the caller can reinstate it, and the argument must be this
   * package's Transform.
   */
  public com.f1j.paint.Transform setTransform(com.f1j.paint.Transform transform)
  {
    Transform transform1 = m_curTransform;
    m_curTransform = (Transform)transform;
    m_g2.setTransform(m_curTransform != null ? m_curTransform.m_at : null);
    return transform1;
  }

  /**
   * A copy of the current brush is kept in m_brsReset for setPaintMode. The fill is then replaced:
   * a named texture gets a fixed fill, while a pattern brush keeps its pattern and pattern colour.
   */
  public void setXORMode()
  {
    if(m_brsReset == null)
      m_brsReset = new Brush();
    m_brsReset.copy(m_curBrush);
    m_bResetBrush = true;
    setXORModeBasic();
    if(m_brsReset.isNamedTexture())
      setFill(1, 4, 5);
    else
      setFill(m_brsReset.getPattern(), 4, m_brsReset.getPatternColor());
  }

  /**
   * The lookup tries these steps in order: an exact installed name, the sans-serif or serif
   * document alias, and then a case-insensitive substring match either way, taking the first in
   * list order. For example, "Arial Bold" matches an installed "Arial". A null or empty name, or
   * no match at all, gives the sans-serif substitute.
   */
  private String findFontName(String name)
  {
    if(name != null && name.length() > 0)
    {
      if(m_saFontNames.find(name) >= 0)
        return name;
      if(name.equalsIgnoreCase(m_strSansSerif))
        return m_strSansSerifTheOneToUse;
      if(name.equalsIgnoreCase(m_strSerif))
        return m_strSerifTheOneToUse;
      name = name.toUpperCase();
      for(int i = 0; i < m_saFontNames.getSize(); i++)
      {
        String installedName = m_saFontNames.getString(i).toUpperCase();
        if(installedName.indexOf(name) >= 0 || name.indexOf(installedName) >= 0)
          return m_saFontNames.getString(i);
      }

    }
    return m_strSansSerifTheOneToUse;
  }

  /**
   * Type 12 is TYPE_BYTE_BINARY, a one-bit image that is enough for the black-and-white pixel
   * scan.
   */
  private BufferedImage getBufferedImage(int width, int height)
  {
    // The scratch image only grows, so it may be larger than requested. Callers use only its
    // top-left width by height corner.
    if(m_bufferedImage == null || m_bufferedImage.getWidth() < width || m_bufferedImage.getHeight() < height)
    {
      m_bufferedImage = new BufferedImage(width, height, 12);
    }
    return m_bufferedImage;
  }

  /**
   * Slots are hundredths of opacity, truncated, so opacity must lie in 0 to 1. Both 0.551 and
   * 0.559 map to slot 55 and share whichever SRC_OVER composite was created first.
   */
  private Composite getCachedComposite(float opacity)
  {
    int slot = (int)(opacity * 100F);
    Composite composite = m_cachedComposites[slot];
    if(composite == null)
      composite = m_cachedComposites[slot] = AlphaComposite.getInstance(3, opacity);
    return composite;
  }

  private CachedFont getCachedFont(Font font, int fontHeight)
  {
    String fontName = findFontName(font.getName());
    boolean bold = font.getBold();
    boolean italic = font.getItalic();
    // When a different font was substituted, "BOLD" or "ITALIC" in the requested name becomes a
    // style flag. For example, "Arial Bold" resolved to "Arial" is drawn bold. The check is
    // skipped when both styles are already on.
    if((!bold || !italic) && fontName != font.getName() && !fontName.equals(font.getName()))
    {
      String chosenUpper = fontName.toUpperCase();
      String requestedUpper = font.getName().toUpperCase();
      if(!bold && requestedUpper.indexOf("BOLD") >= 0 && chosenUpper.indexOf("BOLD") < 0)
        bold = true;
      if(!italic && requestedUpper.indexOf("ITALIC") >= 0 && chosenUpper.indexOf("ITALIC") < 0)
        italic = true;
    }
    return m_cache.getCachedFont(fontName, fontHeight, bold, italic);
  }

  // Renders the text rotated into an offscreen image and scans the pixels for its real extent.
  private int getTextWidth(String str, double angle)
  {
    // The scratch image is one line height wide and text width plus line height tall. A width of
    // 80 and a height of 15 give 15 by 95, which holds the string turned a quarter turn.
    java.awt.FontMetrics fontmetrics = m_g2.getFontMetrics();
    int textWidth = fontmetrics.stringWidth(str);
    int textHeight = fontmetrics.getHeight();
    int imageHeight = textWidth + textHeight;
    BufferedImage bufferedimage = getBufferedImage(textHeight, imageHeight);
    Graphics2D graphics2d = (Graphics2D)bufferedimage.getGraphics();
    graphics2d.setColor(Color.white);
    graphics2d.fillRect(0, 0, textHeight, imageHeight);
    graphics2d.setColor(Color.black);
    graphics2d.setFont(m_g2.getFont());
    AffineTransform affinetransform = graphics2d.getTransform();
    AffineTransform affinetransform1 = new AffineTransform();
    int originX = 0;
    int originY = 0;
    // For +90 degrees the text starts at the top, shifted right by the descent. For -90 degrees it
    // starts at the bottom, shifted right by the ascent.
    if(angle > 0.0D)
      originX += fontmetrics.getDescent();
    else
    {
      originX += fontmetrics.getAscent();
      originY = imageHeight;
    }
    affinetransform1.setToTranslation(originX, originY);
    graphics2d.transform(affinetransform1);
    affinetransform1.setToRotation(angle);
    graphics2d.transform(affinetransform1);
    graphics2d.drawString(str, 0, 0);
    graphics2d.setTransform(affinetransform);
    // For +90, rows below row textWidth are scanned from the bottom up, and the result is one
    // past the lowest black row. For -90, the top textWidth rows are scanned downward, and the
    // result is the distance from the highest black row to the bottom edge. With no black pixel,
    // the nominal width textWidth is returned.
    if(angle > 0.0D)
    {
      for(int row = imageHeight - 1; row > textWidth; row--)
      {
        for(int col = 0; col < textHeight; col++)
        {
          int rgb = bufferedimage.getRGB(col, row);
          if((rgb & 0xffffff) == 0x00000000)
            return row + 1;
        }

      }

      return textWidth;
    } else
    {
      for(int row = 0; row < textWidth; row++)
      {
        for(int col = 0; col < textHeight; col++)
        {
          int rgb = bufferedimage.getRGB(col, row);
          if((rgb & 0xffffff) == 0x00000000)
            return imageHeight - row;
        }

      }

      return textWidth;
    }
  }

  private void setColor(Color color)
  {
    m_g2.setColor(color);
  }

  private void setPaintModeBasic()
  {
    m_g2.setComposite(getCachedComposite(m_fOpacity));
    m_bInXORMode = false;
  }

  /**
   * XOR against white with a black drawing colour swaps black and white pixels, so drawing the
   * same thing twice restores the original.
   */
  private void setXORModeBasic()
  {
    m_g2.setXORMode(Color.white);
    setColor(Color.black);
    m_bInXORMode = true;
  }

  /**
   * Each family is stored under its default-locale and English face and family names as well, so a
   * lookup succeeds with either a localised or an English name.
   */
  private void updateFontNames(java.util.Locale locale)
  {
    if(m_saFontNames == null)
      m_saFontNames = new StringArray(null, true, true, false);
    else
      m_saFontNames.clear();
    String familyNames[] = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(locale);
    for(int i = 0; i < familyNames.length; i++)
    {
      String s = familyNames[i];
      if(s == null || s.length() <= 0)
        continue;
      m_saFontNames.add(s);
      java.awt.Font font = new java.awt.Font(s, 0, 12);
      m_saFontNames.add(font.getFontName());
      m_saFontNames.add(font.getFamily());
      m_saFontNames.add(font.getFontName(java.util.Locale.ENGLISH));
      m_saFontNames.add(font.getFamily(java.util.Locale.ENGLISH));
    }

  }

  /**
   * The brush cache supplies the Paint, and setPaint runs only when it is a different object from
   * the current one.
   */
  private void updateBrush()
  {
    Paint paint = getSwingAdapter().getBrushCache().getPaint(this, m_curBrush);
    if(m_g2.getPaint() != paint)
      m_g2.setPaint(paint);
  }

  /**
   * The colour is set from the pen on every call, while the stroke is replaced only when the
   * cached object differs.
   */
  private int updatePen()
  {
    setColor(m_curPen.getColor());
    Stroke stroke = getSwingAdapter().getPenCache().getStroke(this, m_curPen);
    if(m_g2.getStroke() != stroke)
      m_g2.setStroke(stroke);
    return getSwingAdapter().getPenCache().getPenWidth(this, m_curPen);
  }

  private void updateTextColor()
  {
    setColor(m_iTextPalIndex);
  }

  /**
   * The shape is in its own coordinates and is moved to the rectangle's top-left corner. The
   * finally block restores the transform even if fill throws.
   */
  public void fillShape(com.f1j.drawing.ShapeAdapter shapeadapter, Rect rect)
  {
    if(!m_curBrush.isHollow())
    {
      updateBrush();
      AffineTransform affinetransform = m_g2.getTransform();
      m_g2.translate(rect.left, rect.top);
      try
      {
        Shape shape = ((com.f1j.swing.common.ShapeAdapter)shapeadapter).m_shape;
        m_g2.fill(shape);
      }
      finally
      {
        m_g2.setTransform(affinetransform);
      }
    }
  }

  public void drawShape(com.f1j.drawing.ShapeAdapter shapeadapter, Rect rect)
  {
    if(!m_curPen.isNull())
    {
      updatePen();
      AffineTransform affinetransform = m_g2.getTransform();
      m_g2.translate(rect.left, rect.top);
      try
      {
        Shape shape = ((com.f1j.swing.common.ShapeAdapter)shapeadapter).m_shape;
        m_g2.draw(shape);
      }
      finally
      {
        m_g2.setTransform(affinetransform);
      }
    }
  }

  /**
   * An invalid image is drawn as a white box with a black X inset by 10 percent, so 200 by 100
   * gives insets of 20 and 10. The graphics colour is left black, and later pen, brush and text
   * calls set their own colour before drawing.
   */
  public void drawImage(com.f1j.drawing.ImageAdapter imageadapter, Rect rect)
  {
    com.f1j.swing.common.ImageAdapter imageadapter1 = (com.f1j.swing.common.ImageAdapter)imageadapter;
    if(imageadapter1.isValidImage())
      m_g2.drawImage(imageadapter1.getAWTImage(), rect.left, rect.top, rect.getWidth(), rect.getHeight(), null);
    else
    {
      setColor(Color.white);
      m_g2.fillRect(rect.left, rect.top, rect.getWidth(), rect.getHeight());
      setColor(Color.black);
      int i = (rect.getWidth() * 10) / 100;
      int j = (rect.getHeight() * 10) / 100;
      m_g2.drawLine(rect.left + i, rect.top + j, rect.right - i, rect.bottom - j);
      m_g2.drawLine(rect.left + i, rect.bottom - j, rect.right - i, rect.top + j);
    }
  }

  /**
   * The argument must be this package's Image, because the cast fails for any other kind.
   */
  public void drawImage(com.f1j.paint.Image image, Rect rect)
  {
    java.awt.Image image1 = ((com.f1j.swing.common.Image)image).getImage();
    m_g2.drawImage(image1, rect.left, rect.top, rect.getWidth(), rect.getHeight(), null);
  }

  private Component m_cmpOwner;
  private Graphics2D m_g2;
  private Cache m_cache;
  private Transform m_curTransform;
  /**
   * This is set by setXORModeBasic and cleared by setPaintModeBasic, and it makes setColor and
   * setOpacity leave the graphics unchanged while set.
   */
  private boolean m_bInXORMode;
  private boolean m_bResetBrush;
  /**
   * These hold the cached texture size for m_strLastImage, and they are reused by fillRect until
   * the texture name changes.
   */
  private int m_iWidthLast;
  private int m_iHeightLast;
  private int m_iNumShapes;
  private float m_fOpacity;
  private String m_strLastImage;
  private StringBuffer m_sbWidth;
  /**
   * The sample string is measured once, flat and rotated, to decide whether rotated text needs
   * pixel measurement.
   */
  private static String m_strTestWidth = "AaBbCcDdEeFfGgHhIiJjKkLlMnOoPpQqRrTtWwXxYyZz";
  private Brush m_brsReset;
  private java.awt.geom.Arc2D.Double m_arc2D;
  private java.awt.Image m_imgLast;
  private MFText m_tmpModel = new MFText();
  private Rectangle m_rctClipBounds = new Rectangle();
  private CharBuffer m_cbTmp = new CharBuffer();
  private Rect m_rectTmp = new Rect();
  /**
   * This is a fixed stack of eight saved clip shapes, and m_iNumShapes is the index of its next
   * free slot.
   */
  private Shape m_shapes[];
  /**
   * There are 101 slots, one for each hundredth of opacity from 0 to 1 inclusive.
   */
  private Composite m_cachedComposites[] = new Composite[101];
  private BufferedImage m_bufferedImage;
  java.awt.geom.Point2D.Double m_point;
  private int m_iFontAscent;
  private int m_iFontDescent;
  private int m_iFontHeight;
  private FontMetrics m_fontMetrics;
  private int m_iLastLocale;
  private String m_strSerif;
  private String m_strSerifTheOneToUse;
  private String m_strSansSerif;
  private String m_strSansSerifTheOneToUse;
  private StringArray m_saFontNames;

  {
    // Defaults are full opacity and an empty eight-slot clip stack. A locale of -1 makes the first
    // init build the font name lists.
    m_fOpacity = 1.0F;
    m_strLastImage = null;
    m_sbWidth = null;
    m_shapes = new Shape[8];
    m_point = new java.awt.geom.Point2D.Double();
    m_iLastLocale = -1;
    m_strSerif = null;
    m_strSerifTheOneToUse = null;
    m_strSansSerif = null;
    m_strSansSerifTheOneToUse = null;
    m_saFontNames = null;
  }
}
