package com.f1j.image;

/**
 * A decoded bitmap, as the decoders produce it and the encoders take it. Pixels run row by row
 * from the top left. By color type:
 * <ul>
 * <li>kColorRGB: m_iImage holds 0xRRGGBB per pixel, with the alpha in the top byte when
 * m_bHasAlpha is set;</li>
 * <li>kColorPalette: m_bImage holds an index into m_red, m_green and m_blue per pixel;</li>
 * <li>kColorGray: m_bImage holds the gray level (of m_nDepth bits) per pixel, or, when m_bHasAlpha
 * is set, m_iImage holds the 8-bit level with the alpha in bits 16 to 23.</li>
 * </ul>
 * m_nTransparent is the palette index drawn transparent when m_bHasTransparent is set.
 */
public class GenericBitmap
{
  public static final int kColorRGB = 0;
  public static final int kColorPalette = 1;
  public static final int kColorGray = 2;

  public int m_nWidth;
  public int m_nHeight;
  public int m_nColorType;
  public int m_nDepth;
  public boolean m_bHasAlpha;
  public int[] m_iImage;
  public byte[] m_bImage;
  public byte[] m_red;
  public byte[] m_green;
  public byte[] m_blue;
  public int m_nPaletteSize;
  public boolean m_bHasTransparent;
  public int m_nTransparent;

  /** True color, with or without alpha. */
  public GenericBitmap(int w, int h, boolean bAlpha)
  {
    m_nWidth = w;
    m_nHeight = h;
    m_nColorType = kColorRGB;
    m_nDepth = 8;
    m_bHasAlpha = bAlpha;
    m_iImage = new int[w * h];
  }

  /**
   * Palette bitmap of the given depth. The palette arrays are taken when given, else allocated
   * for 2^depth entries; alpha, when given, is an alpha value per palette entry (an entry below
   * 255 makes that index the transparent one).
   */
  public GenericBitmap(int w, int h, int depth, byte[] r, byte[] g, byte[] b, byte[] alpha)
  {
    m_nWidth = w;
    m_nHeight = h;
    m_nColorType = kColorPalette;
    m_nDepth = depth;
    // An index is one byte, so a depth above 8 still allocates only 256 entries.
    int n = 1 << Math.min(depth, 8);
    m_red = (r != null) ? r : new byte[n];
    m_green = (g != null) ? g : new byte[n];
    m_blue = (b != null) ? b : new byte[n];
    // getRGB checks an index against m_red only, so given green and blue arrays must be at least
    // as long as red.
    m_nPaletteSize = (r != null) ? r.length : n;
    m_bImage = new byte[w * h];
    // Only the first entry below 255 becomes the transparent index; partial alpha on other entries
    // is dropped.
    if (alpha != null)
      for (int i = 0; i < alpha.length; i++)
        if ((alpha[i] & 0xFF) < 255)
        {
          m_bHasTransparent = true;
          m_nTransparent = i;
          break;
        }
  }

  /** Grayscale of the given depth (at most 8), with or without alpha. */
  public GenericBitmap(int w, int h, int depth, boolean bAlpha)
  {
    m_nWidth = w;
    m_nHeight = h;
    m_nColorType = kColorGray;
    m_nDepth = depth;
    m_bHasAlpha = bAlpha;
    if (bAlpha)
      m_iImage = new int[w * h];
    else
      m_bImage = new byte[w * h];
  }

  public int getWidth()
  {
    return m_nWidth;
  }

  public int getHeight()
  {
    return m_nHeight;
  }

  /** Number of palette entries in use. */
  public void setPaletteSize(int n)
  {
    m_nPaletteSize = n;
  }

  public int getPaletteSize()
  {
    return m_nPaletteSize;
  }

  /** The pixel at (x, y) as 0xAARRGGBB. */
  public int getRGB(int x, int y)
  {
    int i = y * m_nWidth + x;
    switch (m_nColorType)
    {
      case kColorPalette:
      {
        int idx = m_bImage[i] & 0xFF;
        // A transparent pixel reads as 0, which is fully transparent black.
        if (m_bHasTransparent && idx == m_nTransparent)
          return 0;
        // An index past the palette reads as opaque black instead of throwing.
        if (idx >= m_red.length)
          return 0xFF000000;
        return 0xFF000000 | ((m_red[idx] & 0xFF) << 16) | ((m_green[idx] & 0xFF) << 8) | (m_blue[idx] & 0xFF);
      }
      case kColorGray:
      {
        int level, alpha = 0xFF;
        if (m_bHasAlpha)
        {
          level = m_iImage[i] & 0xFF;
          alpha = (m_iImage[i] >> 16) & 0xFF;
        }
        else
        {
          level = m_bImage[i] & 0xFF;
          // Scales a low depth up to 0..255: at depth 4, level 9 gives 9 * 255 / 15 = 153.
          int max = (1 << m_nDepth) - 1;
          if (m_nDepth < 8)
            level = level * 255 / max;
        }
        return (alpha << 24) | (level << 16) | (level << 8) | level;
      }
      default:
        // Without alpha, the top byte is forced opaque whatever it holds.
        return m_bHasAlpha ? m_iImage[i] : 0xFF000000 | m_iImage[i];
    }
  }

  /** All pixels as 0xAARRGGBB, row by row. */
  public int[] getRGB()
  {
    int[] pixels = new int[m_nWidth * m_nHeight];
    for (int y = 0, i = 0; y < m_nHeight; y++)
      for (int x = 0; x < m_nWidth; x++)
        pixels[i++] = getRGB(x, y);
    return pixels;
  }

  /**
   * A palette copy of an opaque true-color bitmap that uses at most 256 colors, or this bitmap
   * itself when it is not true color, has alpha, or has more colors.
   */
  public GenericBitmap shrink()
  {
    if (m_nColorType != kColorRGB || m_bHasAlpha)
      return this;
    java.util.HashMap colors = new java.util.HashMap();
    int n = m_iImage.length;
    byte[] indices = new byte[n];
    for (int i = 0; i < n; i++)
    {
      // The alpha byte is masked off, so colors that differ only in the top byte share one entry.
      Integer rgb = new Integer(m_iImage[i] & 0xFFFFFF);
      Integer idx = (Integer) colors.get(rgb);
      if (idx == null)
      {
        // A 257th distinct color means no byte palette fits, and the partial map is dropped.
        if (colors.size() == 256)
          return this;
        idx = new Integer(colors.size());
        colors.put(rgb, idx);
      }
      // Indices up to 255 wrap to negative bytes; readers mask them with 0xFF.
      indices[i] = (byte) idx.intValue();
    }
    int count = colors.size();
    // Depth 1 is used for up to 2 colors, 4 for up to 16, and 8 otherwise; 5 colors give depth 4.
    int depth = count <= 2 ? 1 : count <= 16 ? 4 : 8;
    byte[] r = new byte[count], g = new byte[count], b = new byte[count];
    for (java.util.Iterator it = colors.entrySet().iterator(); it.hasNext();)
    {
      java.util.Map.Entry e = (java.util.Map.Entry) it.next();
      int rgb = ((Integer) e.getKey()).intValue();
      int idx = ((Integer) e.getValue()).intValue();
      r[idx] = (byte) (rgb >> 16);
      g[idx] = (byte) (rgb >> 8);
      b[idx] = (byte) rgb;
    }
    GenericBitmap out = new GenericBitmap(m_nWidth, m_nHeight, depth, r, g, b, null);
    // Replaces the zeroed index array that the constructor allocated.
    out.m_bImage = indices;
    out.m_nPaletteSize = count;
    return out;
  }

  /** The bitmap as an AWT image, with alpha. */
  public java.awt.image.BufferedImage toBufferedImage()
  {
    java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(
      Math.max(1, m_nWidth), Math.max(1, m_nHeight), java.awt.image.BufferedImage.TYPE_INT_ARGB);
    // A zero width or height skips setRGB, and the 1-by-1 image stays transparent because
    // TYPE_INT_ARGB starts at zero.
    if (m_nWidth > 0 && m_nHeight > 0)
      img.setRGB(0, 0, m_nWidth, m_nHeight, getRGB(), 0, m_nWidth);
    return img;
  }
}
