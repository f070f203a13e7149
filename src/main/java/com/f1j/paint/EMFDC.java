/*
 * Serializes drawing calls into a Windows enhanced metafile (EMF) byte stream through the write
 * and seek calls it inherits from MetaDC. The constructor emits the header with placeholder
 * counts, then the initial window mapping. Each drawing method first emits whatever brush, pen or
 * font create/select/delete records its state needs, then the shape or text record itself. Brush,
 * pen and font each own one reusable handle index allocated from m_iNumObject, while m_iCurPen and
 * m_iCurBrush remember the selection that temporary null selections must restore. getBytes appends
 * the EOF record and patches the header, so it must be the last call.
 */
package com.f1j.paint;

public class EMFDC extends MetaDC {
  /**
   * Record type numbers from the enhanced metafile format; writeRecord puts one of them as the
   * first field of every record.
   */
  private static final int EMR_HEADER = 1;
  private static final int EMR_POLYBEZIER = 2;
  private static final int EMR_POLYGON = 3;
  private static final int EMR_POLYLINE = 4;
  private static final int EMR_POLYBEZIERTO = 5;
  private static final int EMR_POLYLINETO = 6;
  private static final int EMR_POLYPOLYLINE = 7;
  private static final int EMR_POLYPOLYGON = 8;
  private static final int EMR_SETWINDOWEXTEX = 9;
  private static final int EMR_SETWINDOWORGEX = 10;
  private static final int EMR_SETVIEWPORTEXTEX = 11;
  private static final int EMR_SETVIEWPORTORGEX = 12;
  private static final int EMR_SETBRUSHORGEX = 13;
  private static final int EMR_EOF = 14;
  private static final int EMR_SETPIXELV = 15;
  private static final int EMR_SETMAPPERFLAGS = 16;
  private static final int EMR_SETMAPMODE = 17;
  private static final int EMR_SETBKMODE = 18;
  private static final int EMR_SETPOLYFILLMODE = 19;
  private static final int EMR_SETROP2 = 20;
  private static final int EMR_SETSTRETCHBLTMODE = 21;
  private static final int EMR_SETTEXTALIGN = 22;
  private static final int EMR_SETCOLORADJUSTMENT = 23;
  private static final int EMR_SETTEXTCOLOR = 24;
  private static final int EMR_SETBKCOLOR = 25;
  private static final int EMR_OFFSETCLIPRGN = 26;
  private static final int EMR_MOVETOEX = 27;
  private static final int EMR_SETMETARGN = 28;
  private static final int EMR_EXCLUDECLIPRECT = 29;
  private static final int EMR_INTERSECTCLIPRECT = 30;
  private static final int EMR_SCALEVIEWPORTEXTEX = 31;
  private static final int EMR_SCALEWINDOWEXTEX = 32;
  private static final int EMR_SAVEDC = 33;
  private static final int EMR_RESTOREDC = 34;
  private static final int EMR_SETWORLDTRANSFORM = 35;
  private static final int EMR_MODIFYWORLDTRANSFORM = 36;
  private static final int EMR_SELECTOBJECT = 37;
  private static final int EMR_CREATEPEN = 38;
  private static final int EMR_CREATEBRUSHINDIRECT = 39;
  private static final int EMR_DELETEOBJECT = 40;
  private static final int EMR_ANGLEARC = 41;
  private static final int EMR_ELLIPSE = 42;
  private static final int EMR_RECTANGLE = 43;
  private static final int EMR_ROUNDRECT = 44;
  private static final int EMR_ARC = 45;
  private static final int EMR_CHORD = 46;
  private static final int EMR_PIE = 47;
  private static final int EMR_SELECTPALETTE = 48;
  private static final int EMR_CREATEPALETTE = 49;
  private static final int EMR_SETPALETTEENTRIES = 50;
  private static final int EMR_RESIZEPALETTE = 51;
  private static final int EMR_REALIZEPALETTE = 52;
  private static final int EMR_EXTFLOODFILL = 53;
  private static final int EMR_LINETO = 54;
  private static final int EMR_ARCTO = 55;
  private static final int EMR_POLYDRAW = 56;
  private static final int EMR_SETARCDIRECTION = 57;
  private static final int EMR_SETMITERLIMIT = 58;
  private static final int EMR_BEGINPATH = 59;
  private static final int EMR_ENDPATH = 60;
  private static final int EMR_CLOSEFIGURE = 61;
  private static final int EMR_FILLPATH = 62;
  private static final int EMR_STROKEANDFILLPATH = 63;
  private static final int EMR_STROKEPATH = 64;
  private static final int EMR_FLATTENPATH = 65;
  private static final int EMR_WIDENPATH = 66;
  private static final int EMR_SELECTCLIPPATH = 67;
  private static final int EMR_ABORTPATH = 68;
  private static final int EMR_GDICOMMENT = 70;
  private static final int EMR_FILLRGN = 71;
  private static final int EMR_FRAMERGN = 72;
  private static final int EMR_INVERTRGN = 73;
  private static final int EMR_PAINTRGN = 74;
  private static final int EMR_EXTSELECTCLIPRGN = 75;
  private static final int EMR_BITBLT = 76;
  private static final int EMR_STRETCHBLT = 77;
  private static final int EMR_MASKBLT = 78;
  private static final int EMR_PLGBLT = 79;
  private static final int EMR_SETDIBITSTODEVICE = 80;
  private static final int EMR_STRETCHDIBITS = 81;
  private static final int EMR_EXTCREATEFONTINDIRECTW = 82;
  private static final int EMR_EXTTEXTOUTA = 83;
  private static final int EMR_EXTTEXTOUTW = 84;
  private static final int EMR_POLYBEZIER16 = 85;
  private static final int EMR_POLYGON16 = 86;
  private static final int EMR_POLYLINE16 = 87;
  private static final int EMR_POLYBEZIERTO16 = 88;
  private static final int EMR_POLYLINETO16 = 89;
  private static final int EMR_POLYPOLYLINE16 = 90;
  private static final int EMR_POLYPOLYGON16 = 91;
  private static final int EMR_POLYDRAW16 = 92;
  private static final int EMR_CREATEMONOBRUSH = 93;
  private static final int EMR_CREATEDIBPATTERNBRUSHPT = 94;
  private static final int EMR_EXTCREATEPEN = 95;
  private static final int EMR_POLYTEXTOUTA = 96;
  private static final int EMR_POLYTEXTOUTW = 97;

  /**
   * Writes the header and the window origin and extent records, then selects the null pen and null
   * brush stock objects so nothing is stroked or filled until a drawing call picks a pen or brush.
   */
  public EMFDC(DC dc, int w, int h, double dpiX, double dpiY) {
    super(dc, w, h, dpiX, dpiY);

    // emr_header
    writeRecord(EMR_HEADER, 80);
    // Bounds rectangle in device units, from (0,0) to (w,h).
    write(0);
    write(0);
    write(w);
    write(h);
    // Frame rectangle in hundredths of a millimetre. For example, w=960 at dpiX=96 gives
    // 960*2540/96 = 25400, which is 254 mm.
    write(0);
    write(0);
    int devWidth = (int)(w * 2540d / dpiX + 0.5d);
    int devHeight = (int)(h * 2540d / dpiY + 0.5d);
    write(devWidth);
    write(devHeight);
    write(0x464D4520); // ENHMETA_SIGNATURE
    write(0x10000);
    // Total byte count and record count, left as zero here and overwritten by getBytes.
    write(0);
    write(0);
    // Handle count. Field initializers run after super() returns, so m_iNumObject is still 0 here
    // and this writes 1.
    write((short)(m_iNumObject + 1));
    write((short)0);
    write(0);
    write(0);
    write(0);
    // Reference device size in pixels, followed by the same size in millimetres at the given dpi:
    // 40640 is 1600*25.4, so 96 dpi gives (int)(423.3+0.5) = 423.
    write(1600);
    write(1200);
    write((int)(40640d / dpiX + 0.5d));
    write((int)(30480d / dpiY + 0.5d));

    // window org ex
    writeRecord(EMR_SETWINDOWORGEX, 8);
    // Window origin (0,0) with extent (w,h), so logical units map one to one onto the bounds.
    // translate later rewrites the origin.
    write(0);
    write(0);

    // window ext ex
    writeRecord(EMR_SETWINDOWEXTEX, 8);
    write(w);
    write(h);

    // null pen
    selectNullPen(true);

    // null brush
    selectNullBrush(true);
  }

  /**
   * Finishes the stream, so no drawing may follow. If no brush was ever created, deleteBrush only
   * reserves a handle number, which still raises the handle count patched in below.
   */
  public byte[] getBytes() {
    // write emr_eof
    deleteBrush();
    // The EOF payload of 12 bytes makes a 20-byte record: palette entry count 0, palette offset
    // 16, and the record's own total size 20 as the last field.
    writeRecord(EMR_EOF, 12);
    write(0);
    write(16);
    write(20);

    // fix header
    seek(48);
    // 48 is the header offset of the total byte count. The record count and the handle count
    // follow it directly, replacing the zeros written by the constructor.
    write(getByteCount());
    write(m_iNumRecs);
    write((short)(m_iNumObject + 1));

    // return data
    return super.getBytes();
  }

  public void setClipRect(int x1, int y1, int x2, int y2) {
    super.setClipRect(x1, y1, x2, y2);
  }

  public void setXORMode() {
  }

  public void setPaintMode() {
  }

  /**
   * size is the payload only; the 8 added covers the type and size fields themselves. For example,
   * writeRecord(EMR_SELECTOBJECT, 4) declares a 12-byte record. Every record must go through here
   * so that m_iNumRecs matches the stream.
   */
  private void writeRecord(int type, int size) {
    m_iNumRecs++;
    write(type);
    write(size + 8);
  }

  /**
   * Indexes with the high bit set refer to stock objects; lower values are handles created by this
   * class.
   */
  private void selectObject(int index) {
    writeRecord(EMR_SELECTOBJECT, 4);
    write(index);
  }

  private void deleteObject(int index) {
    writeRecord(EMR_DELETEOBJECT, 4);
    write(index);
  }

  /**
   * Highest handle index handed out so far. Counting starts by incrementing, so index 0 is never
   * assigned, and the header adds 1 to this value.
   */
  private int m_iNumObject = 0;
  /**
   * Reusable handle index of the created brush; 0 means none has been allocated yet.
   */
  private int m_iBrushObject = 0;
  private int m_iPenObject = 0;
  private int m_iFontObject = 0;

  /**
   * Frees the brush slot before a new create record reuses the same index. The null brush is
   * selected first so the old brush is no longer selected when it is deleted. On first use, this
   * allocates the slot instead.
   */
  private void deleteBrush() {
    if (m_iBrushObject != 0) {
      selectNullBrush(false);
      deleteObject(m_iBrushObject);
    }
    else {
      m_iNumObject++;
      m_iBrushObject = m_iNumObject;
    }
  }

  /**
   * Colors arrive packed as 0xRRGGBB; these helpers pull out one byte each.
   */
  private static int getRed(int color) {
    return (color >> 16) & 0xFF;
  }

  private static int getGreen(int color) {
    return (color >> 8) & 0xFF;
  }

  private static int getBlue(int color) {
    return color & 0xFF;
  }

  /**
   * Reorders to the metafile's 0x00BBGGRR layout; for example, 0x112233 is written as 0x332211.
   */
  private void writeColor(int color) {
    write((getBlue(color)) << 16 | (getGreen(color) << 8) | getRed(color));
  }

  /**
   * Picks the cheapest brush for the current fill: the null stock brush for hollow fills, a stock
   * brush for pure black or white, and otherwise a freshly created solid brush in the reused brush
   * slot.
   */
  private void writeBrush() {
    AbstractBrush brush = updateBrush();

    if (brush instanceof Brush) {
      Brush b = (Brush)brush;

      if (b != null) {
        if (b.isHollow()) {
          selectNullBrush(true);
          return;
        }

        if (b.isSolid()) {
          int color = getColor(b.getFillColor());
          int r = getRed(color);
          int g = getGreen(color);
          int p = getBlue(color);

          // Only exact grays 0x000000 and 0xFFFFFF map to stock brushes; 0x808080 passes the
          // equality test but still creates a brush.
          if (r == g && r == p) {
            if (r == 0x00) {
              m_iCurBrush = 0x80000000 | 0x04; // black brush
              selectObject(m_iCurBrush);
              return;
            }
            else if (r == 0xFF) {
              m_iCurBrush = 0x80000000; // white brush
              selectObject(m_iCurBrush);
              return;
            }
          }

          // create solid brush
          deleteBrush();
          // Payload of 16 bytes: handle, style, color, hatch.
          writeRecord(EMR_CREATEBRUSHINDIRECT, 16);
          write(m_iBrushObject);
          write(0); // style solid
          writeColor(color);
          write(0); // hatch
        }
        else if (b.isPattern() || b.isTexture() || b.isGradient()) {
        }

        // Remembered so that pen-only operations can reselect this brush after temporarily
        // selecting the null brush.
        m_iCurBrush = m_iBrushObject;
        selectObject(m_iCurBrush);
      }
    }
  }

  /**
   * Same slot handling as deleteBrush, but for the pen, with the null pen selected before the
   * delete.
   */
  private void deletePen() {
    if (m_iPenObject != 0) {
      selectNullPen(false);
      deleteObject(m_iPenObject);
    }
    else {
      m_iNumObject++;
      m_iPenObject = m_iNumObject;
    }
  }

  /**
   * Maps the current pen to a stock pen or a created pen and selects it, recording the choice in
   * m_iCurPen.
   */
  private void writePen() {
    AbstractPen pen = updatePen();

    if (pen instanceof Pen) {
      Pen p = (Pen)pen;

      if (p.isNull()) {
        selectNullPen(true);
        return;
      }

      int color = getColor(p.getColor());
      // Pen weight is converted from twips to device pixels along x and used for both width
      // fields.
      int weight = twips2DeviceX(p.getWeight());

      // Stock black and white pens are one pixel wide, so only solid pens of weight 0 or 1 may use
      // them.
      if (p.isSolid() && weight <= 1) {
        int r = getRed(color);
        int g = getGreen(color);
        int b = getBlue(color);

        if (r == g && r == b) {
          if (r == 0x00) {
            m_iCurPen = 0x80000000 | 0x07; // black pen
            selectObject(m_iCurPen);
            return;
          }
          else if (r == 0xFF) {
            m_iCurPen = 0x80000000 | 0x06; // white pen
            selectObject(m_iCurPen);
            return;
          }
        }
      }
      // create pen
      deletePen();
      // Payload of 20 bytes: handle, style, two width values and the color.
      writeRecord(EMR_CREATEPEN, 20);
      write(m_iPenObject);
      if (p.isSolid()) {
        write(0); // ps solid
      }
      else {
        // Pen style codes are grouped into the metafile's dash styles as commented; any other code
        // falls back to solid.
        switch (p.getStyle()) {
          case 2:
          case 3:
            write(2); // ps dash
            break;
          case 4:
          case 6:
            write(1); // ps dot
            break;
          case 5:
          case 7:
            write(3); // ps dashdot
            break;
          case 8:
          case 9:
            write(4); // ps dashdotdot
            break;
          default:
            write(0); // ps solid
            break;
        }
      }
      // Width is written as an x,y pair, and both get the same weight.
      write(weight);
      write(weight);
      writeColor(color);

      m_iCurPen = m_iPenObject;
      selectObject(m_iCurPen);
    }
  }

  /**
   * Selects a stock font before deleting so the slot's old font is not in use, mirroring
   * deleteBrush and deletePen.
   */
  private void deleteFont() {
    if (m_iFontObject != 0) {
      selectObject(0x80000000 | 0x0D); // system font
      deleteObject(m_iFontObject);
    }
    else {
      m_iNumObject++;
      m_iFontObject = m_iNumObject;
    }
  }

  /**
   * Rotation of the last font written, in tenths of a degree, used to detect when only the angle
   * changed.
   */
  private int m_iCurrRot = 0;

  /**
   * Emits a new font record only when updateFont returns a font or the rotation differs from the
   * last one written. Otherwise the selected font stays in effect, so consecutive texts at the
   * same angle share one font record.
   */
  private void writeFont(int rot) {
    Font font = updateFont();

    if (font != null || rot != m_iCurrRot) {
      m_iCurrRot = rot;
      deleteFont();

      if (font == null)
        font = getCurrentFont();

      // 0x144 = 324 bytes: 24 for handle plus five ints, 8 single bytes, 64+128+64 for the three
      // name fields, 16 for four ints, 4 vendor, 4 culture, 10 panose and 2 padding.
      writeRecord(EMR_EXTCREATEFONTINDIRECTW, 0x144);
      write(m_iFontObject);
      // Font height is negated after converting twips to device pixels along y.
      write(-twips2DeviceY(font.getHeight()));
      write(0); // width
      // rot is written into the escapement field, in tenths of a degree.
      write(rot);
      write(0); // orientation
      write(font.getBold() ? 700 : 400); // weight
      write((byte)(font.getItalic() ? 1 : 0)); // italic
      write((byte)0); // underline
      write((byte)0); // strikeout
      write((byte)1); // char set
      write((byte)0); // out precision
      write((byte)0); // clip precision
      write((byte)0); // quality
      write((byte)0); // pitch & family
      // The 324-byte total only adds up if these three name fields occupy 64, 128 and 64 bytes.
      writeUnicode(font.getName(), 32); // facename
      writeUnicode("", 64); // full name
      writeUnicode("", 32); // style
      write(0); // version
      write(0); // style size
      write(0); // match
      write(0); // reserved
      write((byte)0, 4); // vendor id
      write(0); // culture
      write((byte)0, 2 * 5); // panose
      write((byte)0, 2); // padding

      selectObject(m_iFontObject);
    }
  }

  /**
   * Writes a record whose payload starts with an inclusive rectangle. For example, x=10 and w=5
   * give left 10 and right 14. extraSize is the payload that the caller writes after the
   * rectangle.
   */
  private void writeRect(int type, int extraSize, int x, int y, int w, int h) {
    writeRecord(type, 16 + extraSize);
    write(x);
    write(y);
    write(x + w - 1);
    write(y + h - 1);
  }

  private void writeRect(int type, int x, int y, int w, int h) {
    writeRect(type, 0, x, y, w, h);
  }

  private void writeRect(int x, int y, int w, int h) {
    writeRect(EMR_RECTANGLE, x, y, w, h);
  }

  /**
   * Pen to reselect after fill operations temporarily switch to the null pen.
   */
  private int m_iCurPen = 0;

  /**
   * update=false selects the null pen only for the next shape, leaving m_iCurPen so the caller can
   * restore it afterwards.
   */
  private void selectNullPen(boolean update) {
    selectObject(0x80000000 | 0x08); // null pen
    if (update)
      m_iCurPen = 0x80000000 | 0x08; // null pen
  }

  private int m_iCurBrush = 0;

  private void selectNullBrush(boolean update) {
    selectObject(0x80000000 | 0x05); // null brush
    if (update)
      m_iCurBrush = 0x80000000 | 0x05; // null brush
  }

  /**
   * Fills without an outline by using the null pen, then reselects the remembered pen so later
   * lines are still stroked.
   */
  public void fillRect(int x, int y, int w, int h) {
    writeBrush();
    selectNullPen(false);
    writeRect(x, y, w, h);

    if (m_iCurPen != 0)
      selectObject(m_iCurPen);
  }

  /**
   * Normalizes two corners into origin and size; for example, (30,40,10,20) becomes
   * fillRect(10,20,20,20).
   */
  public void fillRect(int x1, int y1, int x2, int y2, int u1, int u2) {
    fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
  }

  /**
   * Selects both the brush and the pen, so the rectangle is filled and outlined in one record.
   */
  public void rectangle(int x, int y, int w, int h) {
    writeBrush();
    writePen();
    writeRect(x, y, w, h);
  }

  public void rectangle(int x1, int y1, int x2, int y2, int u1, int u2) {
    rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
  }

  /**
   * Outline only. The null brush is selected just for this record, then the remembered brush is
   * put back.
   */
  public void frameRect(int x, int y, int w, int h) {
    writePen();
    selectNullBrush(false);
    writeRect(x, y, w, h);

    if (m_iCurBrush != 0)
      selectObject(m_iCurBrush);
  }

  /**
   * Accumulated translation, so repeated translate calls add up instead of replacing each other.
   */
  private int m_iOrgX = 0;
  private int m_iOrgY = 0;

  /**
   * The window origin is set to the negated total offset. After translate(10,0) twice, the origin
   * is -20, so a point drawn at x=0 lands 20 units to the right.
   */
  public void translate(int x, int y) {
    // setwindoworgex
    writeRecord(EMR_SETWINDOWORGEX, 8);

    m_iOrgX += x;
    m_iOrgY += y;
    write(-m_iOrgX);
    write(-m_iOrgY);
  }

  private void writeArc(int x, int y, int w, int h, int ang1, int ang) {
    writeArc(EMR_ARC, x, y, w, h, ang1, ang);
  }

  /**
   * Rectangle plus two radial points as 16 extra bytes. Angles are in degrees, counterclockwise,
   * with ang as the sweep from ang1.
   */
  private void writeArc(int type, int x, int y, int w, int h, int ang1, int ang) {
    // arc
    writeRect(type, 16, x, y, w, h);

    double a = w / 2d;
    double b = h / 2d;

    // angles
    double p1 = ang1 * Math.PI / 180d;
    // Sine is subtracted because y grows downward. With x=y=0, w=100, h=50 and ang1=0, the start
    // point is (100,25); with ang=90, the end point is (50,0).
    write((int)(x + a + a * Math.cos(p1) + 0.5d));
    write((int)(y + b - b * Math.sin(p1) + 0.5d));

    double p2 = (ang1 + ang) * Math.PI / 180d;
    write((int)(x + a + a * Math.cos(p2) + 0.5d));
    write((int)(y + b - b * Math.sin(p2) + 0.5d));
  }

  /**
   * Uses a pie record, so the filled area is the wedge bounded by the two radial points.
   */
  public void fillArc(int x, int y, int w, int h, int ang1, int ang) {
    writeBrush();
    selectNullPen(false);
    writeArc(EMR_PIE, x, y, w, h, ang1, ang);

    if (m_iCurPen != 0)
      selectObject(m_iCurPen);
  }

  public void frameArc(int x, int y, int w, int h, int ang1, int ang) {
    writePen();
    selectNullBrush(false);
    writeArc(x, y, w, h, ang1, ang);

    if (m_iCurBrush != 0)
      selectObject(m_iCurBrush);
  }

  /**
   * Selects both the brush and the pen before writing an arc record.
   */
  public void arc(int x, int y, int w, int h, int ang1, int ang) {
    writeBrush();
    writePen();
    writeArc(x, y, w, h, ang1, ang);
  }

  /**
   * Same null-pen fill and pen-restore sequence as fillRect, applied to an ellipse inscribed in
   * the rectangle.
   */
  public void fillOval(int x, int y, int w, int h) {
    writeBrush();
    selectNullPen(false);
    writeRect(EMR_ELLIPSE, x, y, w, h);

    if (m_iCurPen != 0)
      selectObject(m_iCurPen);
  }

  public void frameOval(int x, int y, int w, int h) {
    writePen();
    selectNullBrush(false);
    writeRect(EMR_ELLIPSE, x, y, w, h);

    if (m_iCurBrush != 0)
      selectObject(m_iCurBrush);
  }

  public void oval(int x, int y, int w, int h) {
    writeBrush();
    writePen();
    writeRect(EMR_ELLIPSE, x, y, w, h);
  }

  public void saveClipArea() {
  }

  public void restoreClipArea() {
  }

  /**
   * Reads x[0] and y[0], so numPoints must be at least 1 and both arrays at least numPoints long.
   * Points are stored as absolute coordinates.
   */
  private void writePolygon(int type16, int type32, int[] x, int[] y, int numPoints) {
    int minX = x[0];
    int minY = y[0];
    int maxX = x[0];
    int maxY = y[0];
    // else-if is enough because a value below the current minimum cannot also be above the current
    // maximum.
    for (int i = 1; i < numPoints; i++) {
      if (x[i] < minX)
        minX = x[i];
      else if (x[i] > maxX)
        maxX = x[i];
      if (y[i] < minY)
        minY = y[i];
      else if (y[i] > maxY)
        maxY = y[i];
    }
    // The +1 makes the size inclusive, so writeRect's -1 brings the right and bottom edges back to
    // maxX and maxY.
    int w = maxX - minX + 1;
    int h = maxY - minY + 1;

    // Small bounds allow the compact record with 16-bit point coordinates; larger ones use the
    // 32-bit record.
    if (w < 65535 && h < 65535) {
      // Payload is 16 rectangle bytes, 4 for the count and 4 per point. Three points give 32,
      // which is a 40-byte record.
      writeRect(type16, 4 + 4 * numPoints, minX, minY, w, h);
      write(numPoints);
      for (int i = 0; i < numPoints; i++) {
        write((short)x[i]);
        write((short)y[i]);
      }
    }
    else {
      writeRect(type32, 4 + 8 * numPoints, minX, minY, w, h);
      write(numPoints);
      for (int i = 0; i < numPoints; i++) {
        write(x[i]);
        write(y[i]);
      }
    }
  }

  public void fillPolygon(int[] x, int[] y, int numPoints) {
    writeBrush();
    selectNullPen(false);

    writePolygon(EMR_POLYGON16, EMR_POLYGON, x, y, numPoints);

    if (m_iCurPen != 0)
      selectObject(m_iCurPen);
  }

  public void polyLine(int[] x, int[] y, int numPoints) {
    writePen();
    selectNullBrush(false);

    writePolygon(EMR_POLYLINE16, EMR_POLYLINE, x, y, numPoints);

    if (m_iCurBrush != 0)
      selectObject(m_iCurBrush);
  }

  /**
   * Same bounding box and 16-bit versus 32-bit choice as the array form, reading the points from a
   * Polygon.
   */
  private void writePolygon(int type16, int type32, Polygon poly) {
    int minX = poly.xpoints[0];
    int minY = poly.ypoints[0];
    int maxX = poly.xpoints[0];
    int maxY = poly.ypoints[0];
    for (int i = 1; i < poly.npoints; i++) {
      if (poly.xpoints[i] < minX)
        minX = poly.xpoints[i];
      else if (poly.xpoints[i] > maxX)
        maxX = poly.xpoints[i];
      if (poly.ypoints[i] < minY)
        minY = poly.ypoints[i];
      else if (poly.ypoints[i] > maxY)
        maxY = poly.ypoints[i];
    }
    int w = maxX - minX;
    int h = maxY - minY;

    if (w < 65535 && h < 65535) {
      writeRect(type16, 4 + 4 * poly.npoints, minX, minY, w, h);
      write(poly.npoints);
      for (int i = 0; i < poly.npoints; i++) {
        write((short)poly.xpoints[i]);
        write((short)poly.ypoints[i]);
      }
    }
    else {
      writeRect(type32, 4 + 8 * poly.npoints, minX, minY, w, h);
      write(poly.npoints);
      for (int i = 0; i < poly.npoints; i++) {
        write(poly.xpoints[i]);
        write(poly.ypoints[i]);
      }
    }
  }

  public void fillPolygon(Polygon poly) {
    writeBrush();
    selectNullPen(false);

    writePolygon(EMR_POLYGON16, EMR_POLYGON, poly);

    if (m_iCurPen != 0)
      selectObject(m_iCurPen);
  }

  /**
   * The outline is written with polyline record types, with the null brush selected only for this
   * record.
   */
  public void framePolygon(Polygon poly) {
    writePen();
    selectNullBrush(false);

    writePolygon(EMR_POLYLINE16, EMR_POLYLINE, poly);

    if (m_iCurBrush != 0)
      selectObject(m_iCurBrush);
  }

  /**
   * A move record followed by a line-to record, both stroked with the current pen.
   */
  public void line(int x1, int y1, int x2, int y2) {
    writePen();

    // moveto
    writeRecord(EMR_MOVETOEX, 8);
    write(x1);
    write(y1);

    // lineto
    writeRecord(EMR_LINETO, 8);
    write(x2);
    write(y2);
  }

  /**
   * Padding that rounds byteLen up to a multiple of 4; for example, 6 needs 2 and 8 needs 0.
   */
  private int getNumExtra(int byteLen) {
    int n = byteLen % 4;
    if (n != 0)
      n = 4 - n;
    return n;
  }

  /**
   * Writes one wide-character text record. The string starts at fixed offset 76, and the
   * per-character widths follow the padded string.
   */
  private void writeText(char[] chars, int offset, int len, int x, int y, int rot) {
    writeFont(rot);

    // Includes the trailing zero character; for example, len=3 gives 8 bytes and no padding, so
    // the payload is 68+8+0+12 = 88.
    int byteLen = (len + 1) * 2;
    int numExtra = getNumExtra(byteLen);

    // draw text: header + unicode string + padding + character widths
    writeRecord(EMR_EXTTEXTOUTW, 68 + byteLen + numExtra + 4 * len);

    // Bounds relative to the reference point: from -ascent up top down to 0, and from 0 to the
    // text width.
    write(0); // left
    write(-getTextAscent()); // top
    write(getTextWidth(chars, offset, len)); // right
    write(0); // bottom
    write(2); // graphics mode
    write(0.0f); // eX
    write(0.0f); // eY
    write(x);
    write(y);
    write(len);
    // 76 is the 8-byte record header plus the 68 fixed payload bytes, where the string begins.
    write(76); // offString
    // Five zero ints: the options field and the four sides of the clip rectangle.
    write(0, 5); // options, rect
    write(76 + byteLen + numExtra); // offDx
    for (int i = 0; i < len; i++)
      write((short)chars[i + offset]);
    write((short)0); // trailing 0

    // Pads the string so the widths that follow start on a 4-byte boundary, at offDx.
    if (numExtra != 0)
      write((byte)0, numExtra);

    // character widths at offDx
    for (int i = 0; i < len; i++)
      write(getTextWidth(chars[i + offset]));
  }

  /**
   * Moves y up by the text ascent, so the point passed on marks the top of the text instead of the
   * baseline.
   */
  public void drawText(char[] chars, int offset, int len, int x, int y) {
    writeText(chars, offset, len, x, y - getTextAscent(), 0);
  }

  /**
   * rot is in radians. The ascent offset is rotated with the text, and the angle becomes tenths of
   * a degree: rot = PI/2 gives 900.
   */
  public void drawText(char[] chars, int offset, int len, int x, int y, double rot) {
    writeText(chars, offset, len, (int)(x - Math.sin(rot) * getTextAscent() + 0.5d),
        (int)(y - Math.cos(rot) * getTextAscent() + 0.5d), (int)(10 * 180d * rot
            / Math.PI + 0.5d));
  }

}
