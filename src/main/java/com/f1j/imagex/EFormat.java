package com.f1j.imagex;

import com.f1j.nio.ByteBuffer;

/**
 * An image format. Formats are compared by identity; the raster formats are in Constants, and
 * getFormat recognizes them from the first bytes of an image.
 */
public class EFormat {

  /** EMUs a pixel at 96 dots a inch. */
  public static final int kEmuPerPixel = 9525;

  private final String m_name;

  public EFormat() {
    this(null);
  }

  public EFormat(String name) {
    m_name = name;
  }

  /** The reader of the image's size; the base format knows no header and throws. */
  public InfoReader getInfoReader(ByteBuffer b) {
    // Only the raster subclasses know a header.
    throw new UnsupportedOperationException();
  }

  public String toString() {
    return m_name != null ? m_name : super.toString();
  }

  /**
   * The format of the image at the buffer's position: PNG, GIF, JPEG or DIB (with or without a
   * "BM" file header), or null when it is none of these.
   */
  public static EFormat getFormat(ByteBuffer bb) {
    int p = bb.position();
    int n = bb.remaining();

    // Only the first four of the eight signature bytes are checked.
    if (n >= 8 && (bb.get(p) & 0xFF) == 0x89 && bb.get(p + 1) == 'P' && bb.get(p + 2) == 'N' && bb.get(p + 3) == 'G')
      return Constants.eFormatPNG;
    if (n >= 6 && bb.get(p) == 'G' && bb.get(p + 1) == 'I' && bb.get(p + 2) == 'F')
      return Constants.eFormatGIF;
    if (n >= 3 && (bb.get(p) & 0xFF) == 0xFF && (bb.get(p + 1) & 0xFF) == 0xD8 && (bb.get(p + 2) & 0xFF) == 0xFF)
      return Constants.eFormatJPG;
    if (n >= 2 && bb.get(p) == 'B' && bb.get(p + 1) == 'M')
      return Constants.eFormatDIB;
    // A DIB without a file header starts with its header size as a 32-bit little-endian value, so
    // the upper three bytes must be zero.
    if (n >= 16 && bb.get(p + 1) == 0 && bb.get(p + 2) == 0 && bb.get(p + 3) == 0) {
      int bits = -1;
      // The bit count is a 16-bit field; its high byte must be zero for the low byte to be the
      // whole count.
      if (bb.get(p) == 12 && bb.get(p + 11) == 0)          // OS/2 bitmap header
        bits = bb.get(p + 10);
      else if (bb.get(p) == 40 && bb.get(p + 15) == 0)     // Windows bitmap header
        bits = bb.get(p + 14);
      if (bits == 1 || bits == 4 || bits == 8 || bits == 16 || bits == 24 || bits == 32)
        return Constants.eFormatDIB;
    }
    return null;
  }

  /**
   * Size of a raster image, read from its header when the format's subclass finds it.
   */
  public static class RasterInfoReader implements InfoReader {
    protected final EFormat m_eFormat;
    protected int m_nWidth;
    protected int m_nHeight;
    protected int m_nHorizRes = kEmuPerPixel;
    protected int m_nVertRes = kEmuPerPixel;

    public RasterInfoReader(EFormat eFormat, int width, int height) {
      m_eFormat = eFormat;
      m_nWidth = width;
      m_nHeight = height;
    }

    /** Sets the resolution from dots a meter; 0 keeps 96 dots a inch. */
    protected void setDotsPerMeter(int x, int y) {
      // 914400 EMUs a inch and 39.37 inches a meter give 36000000 EMUs a meter.
      if (x > 0)
        m_nHorizRes = Math.max(1, 36000000 / x);
      if (y > 0)
        m_nVertRes = Math.max(1, 36000000 / y);
    }

    public EFormat getFormat() { return m_eFormat; }
    public int getWidth() { return m_nWidth; }
    public int getHeight() { return m_nHeight; }
    public int getHorizRes() { return m_nHorizRes; }
    public int getVertRes() { return m_nVertRes; }
    /**
     * The product overflows int beyond about 225,000 pixels at 9525 EMUs a pixel.
     */
    public int getEmuWidth() { return m_nWidth * m_nHorizRes; }
    public int getEmuHeight() { return m_nHeight * m_nVertRes; }
  }

  static int u8(ByteBuffer b, int i) { return b.get(i) & 0xFF; }
  static int be16(ByteBuffer b, int i) { return (u8(b, i) << 8) | u8(b, i + 1); }
  static int le16(ByteBuffer b, int i) { return u8(b, i) | (u8(b, i + 1) << 8); }
  /**
   * Values of 2^31 or more come out negative.
   */
  static int be32(ByteBuffer b, int i) { return (be16(b, i) << 16) | be16(b, i + 2); }
  static int le32(ByteBuffer b, int i) { return le16(b, i) | (le16(b, i + 2) << 16); }

  static class EFormatPNG extends EFormat {
    EFormatPNG() { super("PNG"); }

    public InfoReader getInfoReader(ByteBuffer b) {
      int p = b.position();
      // The IHDR chunk follows the 8-byte signature: length, type, width, height.
      RasterInfoReader r = new RasterInfoReader(this, be32(b, p + 16), be32(b, p + 20));
      // look for a pHYs chunk with the resolution in dots a meter (unit 1)
      int i = p + 8, end = p + b.remaining();
      while (i + 12 <= end) {
        int len = be32(b, i);
        int type = be32(b, i + 4);
        // The pHYs data is x and y as 32-bit values, then a unit byte at offset 8 of the data,
        // which is i + 16.
        if (type == 0x70485973 && len >= 9 && u8(b, i + 16) == 1) {
          r.setDotsPerMeter(be32(b, i + 8), be32(b, i + 12));
          break;
        }
        // A negative length stops the scan before it can move backward.
        if (type == 0x49444154 || len < 0)     // IDAT: no pHYs after it
          break;
        // The 12 bytes are the length, type and CRC fields around the data.
        i += 12 + len;
      }
      return r;
    }
  }

  static class EFormatGIF extends EFormat {
    EFormatGIF() { super("GIF"); }

    public InfoReader getInfoReader(ByteBuffer b) {
      int p = b.position();
      // The logical screen width and height follow the 6-byte signature, little-endian.
      return new RasterInfoReader(this, le16(b, p + 6), le16(b, p + 8));
    }
  }

  static class EFormatJPG extends EFormat {
    EFormatJPG() { super("JPEG"); }

    public InfoReader getInfoReader(ByteBuffer b) {
      int p = b.position(), end = p + b.remaining();
      int i = p + 2;
      int dpiX = 0, dpiY = 0;
      while (i + 4 <= end) {
        // Bytes that are not 0xFF are skipped one at a time until the next marker.
        if (u8(b, i) != 0xFF) {
          i++;
          continue;
        }
        int marker = u8(b, i + 1);
        int len = be16(b, i + 2);
        // In JFIF APP0, unit 1 is dots a inch and unit 2 is dots a centimeter; 38 a centimeter
        // gives 38 * 2.54 + .5, which is 97.
        if (marker == 0xE0 && len >= 14 && b.get(i + 4) == 'J' && b.get(i + 5) == 'F') {
          int unit = u8(b, i + 11);
          int x = be16(b, i + 12), y = be16(b, i + 14);
          if (unit == 1) { dpiX = x; dpiY = y; }
          else if (unit == 2) { dpiX = (int) (x * 2.54 + .5); dpiY = (int) (y * 2.54 + .5); }
        }
        // start-of-frame markers hold the height then the width
        if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
          // After the length comes one precision byte, then the height at i + 5 and the width at i
          // + 7.
          RasterInfoReader r = new RasterInfoReader(this, be16(b, i + 7), be16(b, i + 5));
          if (dpiX > 0 && dpiY > 0)
            r.setDotsPerMeter((int) (dpiX / .0254), (int) (dpiY / .0254));
          return r;
        }
        // The length counts its own two bytes but not the two marker bytes.
        i += 2 + len;
      }
      // Thrown when no frame header is found.
      throw new IllegalArgumentException();
    }
  }

  static class EFormatDIB extends EFormat {
    EFormatDIB() { super("DIB"); }

    public InfoReader getInfoReader(ByteBuffer b) {
      int p = b.position();
      if (b.get(p) == 'B' && b.get(p + 1) == 'M')
        p += 14;
      RasterInfoReader r;
      if (le32(b, p) == 12)
        r = new RasterInfoReader(this, le16(b, p + 4), le16(b, p + 6));
      else {
        // A negative height marks a top-down bitmap, so the magnitude is the size.
        r = new RasterInfoReader(this, le32(b, p + 4), Math.abs(le32(b, p + 8)));
        // The dots-a-meter fields sit at offsets 24 and 28; the 12-byte OS/2 header has none, so
        // it keeps 96 dots a inch.
        r.setDotsPerMeter(le32(b, p + 24), le32(b, p + 28));
      }
      return r;
    }
  }
}
