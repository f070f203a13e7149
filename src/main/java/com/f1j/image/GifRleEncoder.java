package com.f1j.image;

/**
 * Encodes a palette bitmap of at most 256 colors as GIF, through the JDK's GIF writer. A
 * transparent palette index is kept; alpha of other bitmaps is dropped.
 */
public class GifRleEncoder extends Encoder {

  public byte[] encode(GenericBitmap bitmap) {
    // Only alpha is flagged, because a palette's transparent index survives through the color
    // model.
    m_bLostData = bitmap.m_bHasAlpha;
    java.awt.image.RenderedImage image;
    // A palette over 256 entries cannot fit an 8-bit color model, so it is flattened through
    // opaque instead.
    if (bitmap.m_nColorType == GenericBitmap.kColorPalette && bitmap.m_red.length <= 256) {
      // A shorter palette is padded with black up to two entries.
      int n = Math.max(2, Math.min(bitmap.m_nPaletteSize, bitmap.m_red.length));
      byte[] r = new byte[n], g = new byte[n], b = new byte[n];
      System.arraycopy(bitmap.m_red, 0, r, 0, Math.min(n, bitmap.m_red.length));
      System.arraycopy(bitmap.m_green, 0, g, 0, Math.min(n, bitmap.m_green.length));
      System.arraycopy(bitmap.m_blue, 0, b, 0, Math.min(n, bitmap.m_blue.length));
      // The transparent index is kept only when it lies within the copied palette.
      java.awt.image.IndexColorModel cm = bitmap.m_bHasTransparent && bitmap.m_nTransparent < n
        ? new java.awt.image.IndexColorModel(8, n, r, g, b, bitmap.m_nTransparent)
        : new java.awt.image.IndexColorModel(8, n, r, g, b);
      int w = Math.max(1, bitmap.m_nWidth), h = Math.max(1, bitmap.m_nHeight);
      java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h,
        java.awt.image.BufferedImage.TYPE_BYTE_INDEXED, cm);
      java.awt.image.WritableRaster raster = img.getRaster();
      for (int y = 0; y < bitmap.m_nHeight; y++)
        for (int x = 0; x < bitmap.m_nWidth; x++)
          raster.setSample(x, y, 0, bitmap.m_bImage[y * bitmap.m_nWidth + x] & 0xFF);
      image = img;
    } else {
      image = opaque(bitmap);
    }
    return write(image, "gif");
  }
}
