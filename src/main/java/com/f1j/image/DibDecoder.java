/*
 * Decodes Windows and OS/2 bitmap bytes into a GenericBitmap. decode skips an optional BM file
 * header, reads and checks the info header, loads the palette, then hands off to one reader chosen
 * by compression mode and bit depth. The readers take pixel data from the shared m_inputStream
 * wherever decode left it, so they can only run inside decode, after the header and palette reads.
 * Bitmap rows arrive bottom row first and are stored top row first. A rejected header, an
 * unhandled depth or mode, or any exception ends in a null result.
 */
package com.f1j.image;

import com.f1j.util.QuickStream;

/**
 * DibDecoder can decode Windows bitmaps
 *
 */
public class DibDecoder extends Decoder {

	public static final long serialVersionUID = 1L;
	
    /**
     * Set by decode and read by every reader, so one instance must not run two decodes at once.
     */
    private QuickStream m_inputStream;

  /**
   * decode - create a GenericBitmap from bitmap in stream
   *
   * @param    stream             the BMP stream we are uncompressing
   * @param    start              starting index into stream
   *
   * @return   a new GenericBitmap
   *
   **/
  public GenericBitmap decode(byte[] stream, int start) {
        GenericBitmap result = null;
        m_inputStream = new QuickStream(stream, 0);

    try {
            m_inputStream.seek(start);
            if (m_inputStream.read(1) != 'B' || m_inputStream.read(1) != 'M') {
                    // No "BM" signature, process as a .DIB file
                    m_inputStream.seek(start);
            }
            else {
                    // Skip the file header
                    m_inputStream.seek(start+14);
            }

            // Only info header sizes 40 (Windows) and 12 (OS/2) are accepted.
            int biSize = m_inputStream.read(4);
            if (biSize != 40 && biSize != 0xC) {
                return null;
            }
            // Initialize vars
            int w = 0, h = 0, bPlanes = 1, bpp = 24,
            biCompression = 0, biSizeImage = 0, biXPelsPerMeter = 0,
            biYPelsPerMeter = 0, biClrUsed = 0, biClrImportant = 0;
        // The defaults matter for the OS/2 branch, which reads only width, height, planes and bit
        // count, so its compression stays 0 and its palette size comes from the bit count.
        if (biSize == 0x28) {
            w = m_inputStream.read(4);
            h = m_inputStream.read(4);
            bPlanes = m_inputStream.read(2);
            bpp = m_inputStream.read(2);
            biCompression = m_inputStream.read(4);
            biSizeImage = m_inputStream.read(4);
            biXPelsPerMeter = m_inputStream.read(4);
            biYPelsPerMeter = m_inputStream.read(4);
            biClrUsed = m_inputStream.read(4);
            biClrImportant = m_inputStream.read(4);
        }
        else {  // OS/2 bitmap
            w = m_inputStream.read(2);
            h = m_inputStream.read(2);
            bPlanes = m_inputStream.read(2);
            bpp = m_inputStream.read(2);
        }
            // A zero or negative width or height is rejected, so a bitmap whose height is stored
            // as a negative number is not decoded; bit counts 0, 16 and 32 pass here but have no
            // uncompressed reader below.
            if (w <=0 || h <= 0 || bPlanes != 1
                || (bpp != 0  && bpp != 1 && bpp != 4 && bpp !=8 && bpp != 16 && bpp != 24 && bpp != 32)
                || biCompression < 0 || biCompression > 3 || biSizeImage < 0 || biXPelsPerMeter < 0
                || biYPelsPerMeter < 0 || biClrUsed < 0 || biClrImportant < 0)
                    return null;
            // Bitfield compression is not supported
            if (biCompression < 0 || biCompression > 2)
                return null;
            // Possibility of num of colors in palette (colorsUsed) to be zero. If so, assign to it
            // max num of colors for the bitcount using 2 ^ bitCount
            if (biClrUsed == 0) {
                // Only depths 1, 4 and 8 get a default palette size; other depths keep 0 and read
                // no palette.
                switch (bpp){
                    case 1: biClrUsed = 2;
                            break;
                    case 4: biClrUsed = 16;
                            break;
                    case 8: biClrUsed = 256;
                            break;
                }
            }
            byte[] r = null, g = null, b = null;
            // get the colors arrays
            if (biClrUsed > 0) {
                r = new byte[biClrUsed];
                g = new byte[biClrUsed];
                b = new byte[biClrUsed];
                // load color tables
                for (int i=0;i<biClrUsed; i++) {
                    b[i] = (byte)m_inputStream.read(1);
                    g[i] = (byte)m_inputStream.read(1);
                    r[i] = (byte)m_inputStream.read(1);
                    if (biSize != 0xC)  // ignore for OS/2 bitmap
                        m_inputStream.read(1);
                }
            }
            // Compression 0 is uncompressed, 1 is RLE8 and 2 is RLE4; a depth with no case here
            // leaves result null.
            if(biCompression ==0){    // Uncompressed bitmap
                switch (bpp) {
                    case 1: result = getImage1(w, h, r, g, b);
                            break;
                    case 4: result = getImage4(w, h, r, g, b);
                            break;
                    case 8: result = getImage8(w, h, r, g, b);
                            break;
                    case 24: result = getImage24(w, h).shrink();
                            break;
                }
            }
            // Compressed bitmaps
            else if (biCompression == 2)
                result = getImage4RLE(w, h, r, g, b);
            else if (biCompression == 1)
                result = getImage8RLE(w, h, r, g, b);
    }
    catch (Exception ex) {
    }
        m_inputStream = null;       // release the stream
    return result;
  }

  /**
   * getimage1 - decompress a monochrome bitmap
   *
   **/
  private GenericBitmap getImage1(int w, int h, byte[] r, byte[] g, byte[] b) throws java.io.IOException {
    int p = m_inputStream.getPos();

    GenericBitmap gb = new GenericBitmap(w, h, 1, r, g, b, null);

    byte[] buf = gb.m_bImage;

    int offset = 0;
    int cur = 0;

    // Row length in 32-bit words with bits rounded up: w = 10 gives (10 + 31) / 32 = 1 word, so
    // row y starts at p + 4y, and seeking there skips each row's padding.
    int ww = (w + 31) / 32;

    for(int y = 0 ; y < h ; ++y){
      // File row y goes to buffer row h - y - 1; each buffer byte holds one palette index.
      int addr = w * (h - y - 1);
      m_inputStream.seek(p + ww * y * 4);
      int bit = 7;

      for (int x = 0 ; x < w; ++x) {
        if(bit == 7)
          cur = m_inputStream.read(1);

        // Bits run from 7 down to 0, so the leftmost pixel is the high bit; a new byte is read
        // each time bit is back at 7.
        offset = (cur >> bit) & 1;
        buf[addr] = (byte)offset;

        ++addr;
        if(bit-- == 0)
          bit = 7;

      }
    }

    return gb;
  }

  /**
   * getimage4 - decompress a 16 color bitmap
   *
   **/
  private GenericBitmap getImage4(int w, int h, byte[] r, byte[] g, byte[] b) throws java.io.IOException {
    int p = m_inputStream.getPos();

    GenericBitmap gb = new GenericBitmap(w, h, 4, r, g, b, null);

    byte[] buf = gb.m_bImage;
    int offset = 0;
    int cur = 0;
    // Two pixels per byte: w = 5 needs 20 bits, so (20 + 31) / 32 = 1 word, a 4-byte row.
    int ww = (w * 4 + 31) / 32;

    for(int y = 0 ; y < h ; ++y){
      int addr = w * (h - y - 1);
      m_inputStream.seek(p + ww * y * 4);
      int shift = 4;

      for (int x = 0 ; x < w; ++x) {
        if(shift == 4){
          cur = m_inputStream.read(1);
        }

        // The high nibble is the left pixel; shift alternates between 4 and 0, and a byte is read
        // only when shift is 4.
        offset = (cur >> shift) & 0xF;
        buf[addr] = (byte)offset;

        ++addr;
        if(shift == 0){
          shift = 4;
        }
        else
          shift = 0;
      }
    }

    return gb;
  }

  /**
   * getimage8 - decompress a 256 color bitmap
   *
   **/
  private GenericBitmap getImage8(int w, int h, byte[] r, byte[] g, byte[] b) throws java.io.IOException {
    GenericBitmap gb = new GenericBitmap(w, h, 8, r, g, b, null);
    byte[] buf = gb.m_bImage;

    // Starting at w * h and subtracting w before each row puts the first file row into the last
    // buffer row.
    int addr = w * h;
    int ww = (w + 3) / 4;
    for(int y = 0 ; y < h ; ++y){
      addr -= w;
      m_inputStream.read(buf, addr, w);
      // Rows are padded to four bytes: w = 5 gives ww = 2, an 8-byte row, so 3 bytes are skipped.
      int skip = ww * 4 - w;
      m_inputStream.skip(skip);
    }
    return gb;
  }

  /**
   * getimage24 - decompress a 24 bit bitmap
   *
   **/
  private GenericBitmap getImage24(int w, int h) throws java.io.IOException {
    int p = m_inputStream.getPos();
    GenericBitmap gb = new GenericBitmap(w, h, false);
    int[] buf = gb.m_iImage;
    int offset = 0;
    // Three bytes per pixel: w = 3 gives (72 + 31) / 32 = 3 words, 12 bytes, of which the last 3
    // are padding.
    int ww = (w * 24 + 31) / 32;

    for(int y = 0 ; y < h ; ++y){
      int addr = w * (h - y - 1);
      m_inputStream.seek(p + ww * y * 4);
      for (int x = 0 ; x < w; ++x) {
        // The three bytes fill bits 0 to 7, 8 to 15 and 16 to 23 in file order, so the blue,
        // green, red pixel bytes pack as red, green, blue from high to low.
        offset = m_inputStream.read(1);
        offset |= m_inputStream.read(1) << 8;
        offset |= m_inputStream.read(1) << 16;
        buf[addr++] = offset;
      }
    }

    return gb;
  }

  /**
   * Decodes RLE8 data: a nonzero count repeats the next byte count times, while a zero count makes
   * the second byte an escape for end of line, end of bitmap, a delta move or a literal run. The
   * loop ends only on the end-of-bitmap escape; any exception, such as a write outside the buffer,
   * returns null.
   */
  private GenericBitmap getImage8RLE(int w, int h, byte[] r, byte[] g, byte[] b) {
    GenericBitmap gb = null;
    int  y, i, count, code, dx, dy;
    int  addrIncrement = 1;
    
    try {
        gb = new GenericBitmap(w, h, 8, r, g, b, null);
        byte[]  buf = gb.m_bImage;
        dx = y = dy = 0;
        // i is the write index; row y, counted from the bottom, starts at buf.length - (y + 1) *
        // w.
        i = buf.length - w;     // lower line
l1:        while (true){
            // Read codes
            count = m_inputStream.read(1);
            code = m_inputStream.read(1);
            // Process the pair
            if (count == 0){
                switch (code) {
                    case 0: 
                        // End of line: move to the start of the next row
                        y++;
                        i = buf.length - (y+1)*w;    //lower line
                        break;
                    case 1:
                        break l1;   // Success
                    case 2:
                        // Delta
                        dx = m_inputStream.read(1);
                        dy = m_inputStream.read(1);
                        // The delta keeps the current column, which is i minus the current row
                        // start, plus dx: with w = 10 at column 3, dx = 2 and dy = 1 lands at
                        // column 5 of the row above.
                        dx = i - (buf.length - (y+1)*w) + dx; // start of the line
                        y = y + dy;
                        i = buf.length - (y+1)*w + dx;    //lower line
                        break;
                    default:
                        // Literal runs are padded to an even byte count: code = 5 reads 5 bytes
                        // and skips 1.
                        addrIncrement = code & 1;  // addrIncrement will be skipped
                        while ((code--) > 0){
                            buf[i++] = (byte)m_inputStream.read(1);
                        }
                        m_inputStream.skip(addrIncrement);
                        break;
                }
            }
            else {
                while ((count--) > 0){
                    buf[i++] = (byte)code;
                }
            }
        }
    }
    catch (Exception ex) {
        return null;
    }
    return gb;
  }

  /**
   * Uses the same escapes as the RLE8 reader, but counts are in 4-bit pixels, and each byte gives
   * a high-nibble pixel and then a low-nibble pixel.
   */
  private GenericBitmap getImage4RLE(int w, int h, byte[] r, byte[] g, byte[] b) {
    GenericBitmap gb = null;
    int  y, i, count, code, dx, dy;
    int addrIncrement = 1;
    byte loByte = 0, hiByte = 0;
    try {
        gb = new GenericBitmap(w, h, 4, r, g, b, null);
        byte[]  buf = gb.m_bImage;
        dx = y = dy = 0;
        i = buf.length - w;    //lower line
        boolean processLowByte = true;

l1:     while (true) {
            // Read codes
            count = m_inputStream.read(1);
            code = m_inputStream.read(1);
            // Process the pair
            if (count == 0){
                switch (code) {
                    case 0:
                        // End of line: move to the start of the next row
                        y++;
                        i = buf.length - (y+1)*w;    //lower line
                        break;
                    case 1:
                        break l1;   // Success

                    case 2: // Delta
                        dx = m_inputStream.read(1);
                        dy = m_inputStream.read(1);
                        dx = i - (buf.length - (y+1)*w) + dx;   //start of the line
                        y = y + dy;
                        i = buf.length - (y+1)*w + dx;  //lower line
                        break;

                    default:
                        // A literal run takes ceil(code / 2) bytes, and this value is that number
                        // mod 2, the padding to an even length: code = 5 reads 3 bytes and skips
                        // 1, code = 4 reads 2 and skips none.
                        addrIncrement = ((code/2) + code%2)%2;
                        processLowByte = true;
                        while ((code--) > 0){
                            // When the flag is set, a new byte is read, its high nibble is written
                            // and its low nibble is kept for the next pixel; the flag flips after
                            // each pixel.
                            if (processLowByte){
                                hiByte = (byte)m_inputStream.read(1);
                                loByte = (byte)(hiByte & 0x0F);
                                hiByte = (byte)((hiByte & 0xF0)>>4);
                                buf [i++] = hiByte;
                            }
                            else {
                                buf [i++] = loByte;
                            }
                            processLowByte = processLowByte != true;
                        }
                        m_inputStream.skip(addrIncrement);
                        break;
                }
            }
            else {
                // A run alternates the two nibbles of code, starting with the high one: count = 5
                // with code 0x12 writes 1, 2, 1, 2, 1.
                hiByte = (byte) ((code & 0xF0)>>4);
                loByte = (byte) (code & 0x0F);
                processLowByte = true;
                while ((count--) > 0){
                    if (processLowByte){
                        buf[i++] = hiByte;
                    }
                    else {
                        buf[i++] = loByte;
                    }
                    processLowByte = processLowByte != true;
                }
            }
        }
    }
    catch (Exception ex) {
        return null;
    }
    return gb;
  }
}
