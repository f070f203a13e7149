package com.f1j.image;

/**
 * Encodes a bitmap as PNG, through the JDK's PNG writer. Alpha and transparency are kept.
 */
public class PngEncoder extends Encoder {

  public byte[] encode(GenericBitmap bitmap) {
    // PNG holds alpha and transparency, so nothing is reported lost.
    m_bLostData = false;
    return write(bitmap.toBufferedImage(), "png");
  }
}
