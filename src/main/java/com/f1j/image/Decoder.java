/*
 * Picks an image decoder by matching the leading bytes of a byte array at a given offset.
 * getFormat tests signatures in a fixed order: PNG, GIF, a BM file header, a bitmap info header
 * with no file header, then s_jpegSignature, and the first match wins. getBestDecoder maps the
 * resulting format code to a concrete Decoder and returns null when no case creates one.
 */
package com.f1j.image;

public abstract class Decoder {
  /**
   *  this class provides a simple interface to the image decoders
   *
   */

  public abstract GenericBitmap decode(byte[] stream, int start);
  /**
   * Returns false unless a subclass overrides it.
   */
  public boolean lostData() { return false; }

  public static final short
    eFormatUnknown = 1,
    eFormatJPEG = 5,
    eFormatPNG = 6,
    eFormatDIB = 7,
    eFormatGIF = -1;

  /**
   * getFormat - return format number for stream
   *
   **/
  public static short getFormat(byte[] stream, int start) {
    if (stream == null)
      return eFormatUnknown;
    // The length check keeps the loop inside the array; the loop stops at the first differing
    // byte, so i reaches the signature length only on a full match.
    if (stream.length >= start + PngDecoder.s_pngSignature.length) {
      int i;
      for (i = 0; i < PngDecoder.s_pngSignature.length; ++i)
        if (stream[start + i] != PngDecoder.s_pngSignature[i])
          break;
      if (i == PngDecoder.s_pngSignature.length)
        return eFormatPNG;
    }
    if (stream.length > start+2
        && stream[start+0] == 'G' && stream[start+1] == 'I' && stream[start+2] == 'F')
      return eFormatGIF;
    if (stream.length > start+1
        && stream[start+0] == 'B' && stream[start+1] == 'M')
            return eFormatDIB;

    // Detects a bitmap with no BM file header from its info header: bytes 1 to 3 must be zero, and
    // byte 0 picks the layout, which fixes where the bit count sits. For example 40,0,0,0 with
    // byte 14 equal to 24 and byte 15 equal to 0 gives eFormatDIB; any other bit count stays -1
    // and falls through.
    if (stream.length > start+15 && stream[start+1] == 0 && stream[start+2] == 0 && stream[start+3] == 0) {
        byte bitsPerPixel = -1;
        if (stream[start] == 12) {    //OS/2 bitmap signature
            if (stream[start+11] == 0)
                bitsPerPixel = stream[start+10];
        }
        else if (stream[start] == 40) {   // Windows bitmap signature
            if (stream[start+15] == 0)
                bitsPerPixel = stream[start+14];
        }
        if (bitsPerPixel == 1 || bitsPerPixel == 4 || bitsPerPixel == 8 ||
            bitsPerPixel == 16 || bitsPerPixel == 24 || bitsPerPixel == 32)
                return eFormatDIB;
    }

    if (stream.length >= start + s_jpegSignature.length) {
      int i;
      for (i = 0; i < s_jpegSignature.length; ++i)
        if (stream[start + i] != s_jpegSignature[i])
          break;
      if (i == s_jpegSignature.length)
        return eFormatJPEG;
    }
    return eFormatUnknown;
  }

  static final byte[] s_jpegSignature = {};

  /**
   * getBestDecoder - return a Decoder suitable to image format
   *
   **/
  public static Decoder getBestDecoder(short format) {
    switch (format) {
      case eFormatJPEG:
        return null ;

      case eFormatDIB:
        return new DibDecoder();

      case eFormatPNG:
        return new PngDecoder();

      case eFormatGIF:
        return new GifDecoder();

      default:
        return null;
    }
  }

  /**
   * getBestDecoder - return a Decoder suitable to image stream
   *
   **/
  public final static Decoder getBestDecoder(byte[] stream, int start) {
    // A null stream yields eFormatUnknown and so a null decoder.
    return getBestDecoder(getFormat(stream, start));
  }

}
