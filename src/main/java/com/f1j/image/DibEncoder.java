package com.f1j.image;

/**
 * Encodes a bitmap as a device-independent bitmap: a BITMAPINFOHEADER, then the rows, with no
 * "BM" file header. Alpha cannot be held and is blended onto white (lostData then tells).
 */
public class DibEncoder extends Encoder {

  public byte[] encode(GenericBitmap bitmap) {
    m_bLostData = bitmap.m_bHasAlpha || bitmap.m_bHasTransparent;
    byte[] bmp = write(opaque(bitmap), "bmp");
    // The file header alone takes 14 bytes, so a result no longer than that holds no bitmap.
    if (bmp == null || bmp.length <= 14)
      return null;
    // drop the 14-byte bitmap file header
    byte[] dib = new byte[bmp.length - 14];
    System.arraycopy(bmp, 14, dib, 0, dib.length);
    return dib;
  }
}
