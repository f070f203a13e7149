package com.f1j.image;

/**
 * Encodes a GenericBitmap into the bytes of an image format. lostData tells whether the last
 * encode had to drop something (for example alpha the format cannot hold).
 */
public abstract class Encoder {

  protected boolean m_bLostData;

  /** The encoded bytes, or null when the bitmap cannot be encoded. */
  public abstract byte[] encode(GenericBitmap bitmap);

  public boolean lostData() { return m_bLostData; }

  /**
   * Decodes the image at start of b, which is in the given Decoder format (or is detected when the
   * format is eFormatUnknown), and encodes it in this encoder's format. Null when it cannot be read.
   */
  public byte[] convert(byte[] b, int start, short format) {
    if (format == Decoder.eFormatUnknown)
      format = Decoder.getFormat(b, start);
    Decoder decoder = Decoder.getBestDecoder(format);
    if (decoder == null)
      return null;
    GenericBitmap bitmap = decoder.decode(b, start);
    if (bitmap == null)
      return null;
    byte[] result = encode(bitmap);
    // Added after encode, which resets m_bLostData, so a loss in decoding is kept rather than
    // overwritten.
    m_bLostData |= decoder.lostData();
    return result;
  }

  /** Encodes through the JDK's image writer of the given format name. */
  static byte[] write(java.awt.image.RenderedImage image, String formatName) {
    try {
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      // ImageIO.write returns false when no writer exists for the format name; that case and an
      // IOException both give null.
      if (!javax.imageio.ImageIO.write(image, formatName, out))
        return null;
      return out.toByteArray();
    } catch (java.io.IOException ex) {
      return null;
    }
  }

  /** The bitmap as an AWT image without alpha, on a white background. */
  static java.awt.image.BufferedImage opaque(GenericBitmap bitmap) {
    // BufferedImage rejects a zero size, so an empty bitmap becomes one pixel left at the image's
    // initial zero value.
    int w = Math.max(1, bitmap.m_nWidth), h = Math.max(1, bitmap.m_nHeight);
    java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < bitmap.m_nHeight; y++)
      for (int x = 0; x < bitmap.m_nWidth; x++) {
        int argb = bitmap.getRGB(x, y);
        int a = argb >>> 24;
        if (a != 255) {
          // Blends onto white as c * a / 255 + (255 - a): red 200 at alpha 128 gives 100 + 127 =
          // 227.
          int r = ((argb >> 16) & 0xFF) * a / 255 + 255 - a;
          int g = ((argb >> 8) & 0xFF) * a / 255 + 255 - a;
          int bl = (argb & 0xFF) * a / 255 + 255 - a;
          argb = (r << 16) | (g << 8) | bl;
        }
        img.setRGB(x, y, argb & 0xFFFFFF);
      }
    return img;
  }
}
