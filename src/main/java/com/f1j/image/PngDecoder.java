/*
 * Decodes a PNG byte stream into a GenericBitmap, returning null on any failure. decode checks the
 * signature, requires the header chunk first, sizes the bitmap from it, then hands each later
 * chunk to processChunk until a chunk of length zero or less ends the loop. Consecutive pixel-data
 * chunks are fed through one Inflater into a buffer sized from the header. Rows are then
 * unfiltered in two alternating row buffers and unpacked into the bitmap's byte or int pixel
 * array, pass by pass for interlaced images. All decode state lives in instance fields that each
 * decode call resets, so one instance handles one image at a time.
 */
package com.f1j.image;

import com.f1j.util.QuickStream;

import java.util.zip.Inflater;

public class PngDecoder extends Decoder {

  public GenericBitmap decode(byte[] bytes, int offset) {
    GenericBitmap img = null;

    // The stream spans the whole array from position 0 and is then positioned at offset, so the
    // PNG may start anywhere inside bytes.
    m_inputStream = new QuickStream(bytes, 0);
    // PNG stores its multi-byte integers (lengths, sizes, chunk types, CRCs) most significant byte
    // first.
    m_inputStream.setBigEndian();
    m_inputStream.seek(offset);

    try {
      // Reset the per-image flags so an instance can be reused for another decode.
      m_bReadingPixelData = false;
      m_bDataRead = false;
      m_bHeaderRead = false;
      m_bEndRead = false;
      m_bPaletteRead = false;
      m_nPaletteSize = 0;
      // Read the signature
      readSignature();

      // The first chunk must be the header
      getNextChunk();
      if (m_nChunkType != kChunkHeader)
        throw new Exception();

      // Process the header
      img = processHeader();
      m_image = img;
      // getNextChunk runs before the end flag is tested, and it returns false as soon as it reads
      // a length of zero or less, so a zero-length end chunk stops the loop without its type or
      // CRC being read.
      while (getNextChunk() && !m_bEndRead)
        processChunk();
    } catch (Exception e) {
      // Any exception from signature, header, chunk or pixel handling turns into a null result
      // rather than propagating.
      img = null;
    } finally {
      // Free the row buffers
      freeData();
      // Only the decoder's references are dropped; img still holds the bitmap for the return
      // below.
      m_image = null;
      m_inputStream = null;
    }
    // A file with a valid header but no pixel-data chunk still yields null.
    if (!m_bDataRead)
      img = null;

    return img;
  }

  void freeData() {
    m_rowBuffers[1] = m_rowBuffers[0] = null;
  }

  void readSignature()
  throws Exception {
    int i;

    // Check the signature
    for (i = 0; i < s_pngSignature.length; i++) {
      // Each signature byte is compared in order; the first mismatch rejects the input.
      if (s_pngSignature[i] != (byte)m_inputStream.read(1))
        throw new Exception();
    }
  }

  void processChunk()
  throws Exception {
    switch (m_nChunkType) {
      case kChunkHeader:
        // The header is consumed by decode before this loop, so a second header chunk is an error.
        throw new Exception();
      case kChunkTextualData:
        processTextualData();
        break;
      case kChunkCompressedText:
        processCompressedText();
        break;
      case kChunkPalette:
        processPalette();
        break;
      case kChunkPixelData:
        readPixelData();
        break;
      case kChunkEnd:
        m_bEndRead = true;
        break;
      case kChunkBackground:
        processBackground();
        break;
      case kChunkGamma:
        processGamma();
        break;
      case kChunkChromaticities:
        processChromaticities();
        break;
      case kChunkHistogram:
        processHistogram();
        break;
      case kChunkSignificantBits:
        processSignificantBits();
        break;
      case kChunkTransparency:
        processTransparency();
        break;
      case kChunkPhysicalPixelDimensions:
        processPhysicalPixelDimensions();
        break;
      case kChunkImageTime:
        processImageTime();
        break;
      default:
        // An unknown critical chunk (upper-case first letter) is an error.
        if ((m_nChunkType & 0x20000000) == 0)
          throw new Exception();
        break;
    }
  }

  GenericBitmap processHeader()
  throws Exception {
    GenericBitmap img = null;

    if (m_bHeaderRead)
      throw new Exception();
    // Marked before validation so that a failed header is not retried.
    m_bHeaderRead = true;

    // Validate the header
    if (m_chunkStream.bytesLeft() != 13)
      throw new Exception();
    m_nImageWidth = m_chunkStream.read(4);
    m_nImageHeight = m_chunkStream.read(4);
    m_nImageDepth = m_chunkStream.read(1);
    m_nImageColorType = m_chunkStream.read(1);
    m_nImageCompressionMethod = m_chunkStream.read(1);
    m_nImageFilterMethod = m_chunkStream.read(1);
    m_nImageInterlaceMethod = m_chunkStream.read(1);
    // The product is taken as a long so a width times height beyond int range is caught instead of
    // wrapping, e.g. 70000 by 70000.
    if ((m_nImageWidth <= 0) || (m_nImageHeight <= 0) ||
        ((long)m_nImageWidth * m_nImageHeight > Integer.MAX_VALUE))
      throw new Exception();
    if ((m_nImageCompressionMethod != 0) || (m_nImageFilterMethod != 0) ||
        ((m_nImageInterlaceMethod != 0) && (m_nImageInterlaceMethod != 1)) ||
        ((m_nImageDepth != 1) && (m_nImageDepth != 2) && (m_nImageDepth != 4) &&
          (m_nImageDepth != 8) && (m_nImageDepth != 16)))
      throw new Exception();
    switch (m_nImageColorType) {
      case kPngGrayscale:
        break;
      case kPngPalette:
        // Palette images allow depths 1, 2, 4 and 8 only.
        if (m_nImageDepth == 16)
          throw new Exception();
        break;
      case kPngGrayscaleAlpha:
        if ((m_nImageDepth != 8) && (m_nImageDepth != 16))
          throw new Exception();
        break;
      case kPngRGB:
      case kPngRGBAlpha:
        if ((m_nImageDepth != 8) && (m_nImageDepth != 16))
          throw new Exception();
        break;
      default:
        throw new Exception();
    }

    // Alloc the image based on the header settings
    switch (m_nImageColorType) {
      case kPngRGB:
      case kPngRGBAlpha:
        img = new GenericBitmap(m_nImageWidth, m_nImageHeight,
          (m_nImageColorType == kPngRGBAlpha));
        break;
      case kPngPalette:
        img = new GenericBitmap(m_nImageWidth, m_nImageHeight,
          m_nImageDepth, m_red, m_green, m_blue, null);
        break;
      case kPngGrayscale:
      case kPngGrayscaleAlpha:
        // Grayscale bitmaps are created with at most 8 bits per sample; 16-bit samples are reduced
        // to their high byte in copyRowToImage.
        img = new GenericBitmap(m_nImageWidth, m_nImageHeight,
          ((m_nImageDepth > 8) ? 8 : m_nImageDepth), (m_nImageColorType == kPngGrayscaleAlpha));
        break;
    }

    return img;
  }

  void processPalette()
  throws Exception {
    if (m_bPaletteRead)
      throw new Exception();
    m_bPaletteRead = true;

    // Check for valid length
    if ((m_nImageColorType == kPngGrayscale) || (m_nImageColorType == kPngGrayscaleAlpha) || ((m_nChunkLen % 3) != 0) ||
        (m_nChunkLen > 768))
      throw new Exception();
    m_nPaletteSize = m_nChunkLen / 3;
    // For truecolor images the palette is only counted, not stored in the bitmap.
    if ((m_nImageColorType == kPngRGB) || (m_nImageColorType == kPngRGBAlpha))
      return;

    // Read the palette
    for (int i = 0; i < m_nPaletteSize; i++) {
      m_image.m_red[i] = (byte)m_chunkStream.read(1);
      m_image.m_green[i] = (byte)m_chunkStream.read(1);
      m_image.m_blue[i] = (byte)m_chunkStream.read(1);
    }
    m_image.setPaletteSize(m_nPaletteSize);
  }

  void readPixelData()
  throws Exception {
    if (m_bDataRead)
      throw new Exception();
    m_bDataRead = true;
    // A palette image's palette chunk must come before its pixel data.
    if ((m_nImageColorType == kPngPalette) && !m_bPaletteRead)
      throw new Exception();

    // Allocate buffers for the decompressed rows
    long rowWidthBytes = rowBytes(m_nImageWidth);
    long outputLen;
    if (m_nImageInterlaceMethod == 0) {
      // Each row carries one filter byte before its pixels; e.g. a 10-pixel 8-bit RGB image of 5
      // rows needs (30 + 1) * 5 = 155 bytes.
      outputLen = (rowWidthBytes + 1) * m_nImageHeight;
    } else {
      outputLen = 0;
      for (int pass = 0; pass < kInterlacePasses; pass++) {
        int index = pass * 4;
        int rowInterval = s_interlaceValues[index + kInterlaceRowInterval];
        int colInterval = s_interlaceValues[index + kInterlaceColInterval];
        int startRow = s_interlaceValues[index + kInterlaceStartRow];
        int startCol = s_interlaceValues[index + kInterlaceStartCol];
        // A pass whose start row or column lies outside the image contributes nothing, matching
        // the skip in readInterlaced.
        if ((startRow >= m_nImageHeight) || (startCol >= m_nImageWidth))
          continue;
        // Ceiling division gives the rows and pixels each pass touches; e.g. a 10 by 5 image in
        // the first pass (interval 8, start 0) has 1 row of 2 pixels.
        long rows = ((long)m_nImageHeight - startRow + rowInterval - 1) / rowInterval;
        long pixelCount = ((long)m_nImageWidth - startCol + colInterval - 1) / colInterval;
        outputLen += rows * (rowBytes(pixelCount) + 1);
      }
    }
    if ((rowWidthBytes >= Integer.MAX_VALUE) || (outputLen > Integer.MAX_VALUE))
      throw new Exception();
    // Both row buffers use the full width, which also covers the narrower reduced rows of
    // interlaced passes.
    m_nRowBufferWidth = (int)rowWidthBytes;
    m_rowBuffers[0] = new byte[m_nRowBufferWidth];
    m_rowBuffers[1] = new byte[m_nRowBufferWidth];

    Inflater deflater = new Inflater();

    // Inflation starts from the current chunk's unread bytes; later data is pulled from following
    // chunks below.
    deflater.setInput(m_chunkStream.getBytes(), m_chunkStream.getPos(), m_chunkStream.bytesLeft());
    int outputBufferPos = 0;
    byte[] outputBuffer = new byte[(int)outputLen];
    for (;;) {
      // Inflate iteration
      if (outputBufferPos < outputBuffer.length) {
        int uncompressedLen = deflater.inflate(outputBuffer,
          outputBufferPos, outputBuffer.length - outputBufferPos);

        outputBufferPos += uncompressedLen;
      } else {
        // Data beyond the image size is read through and not kept
        deflater.inflate(m_rowBuffers[0]);
      }
      if (deflater.finished()) {
        // Done decompressing
        break;
      }
      if (deflater.needsDictionary())
        throw new Exception();
      // Compressed data may span several consecutive pixel-data chunks; any other chunk type, or
      // no chunk, before the stream finishes is an error.
      if (deflater.needsInput()) {
        // Pull more compressed data from IDAT chunks
        if (!getNextChunk() || (m_nChunkType != kChunkPixelData) || m_bEndRead)
          throw new Exception();
        deflater.setInput(m_chunkStream.getBytes(), m_chunkStream.getPos(), m_chunkStream.bytesLeft());
      }
    }

    // Stash the data in a QuickStream to make it easier to deal with
    m_chunkStream = new QuickStream(outputBuffer, 16);

    try {
      if (m_nImageInterlaceMethod == 0)
        readNoninterlaced();
      else
        for (m_nInterlacePass = 0; m_nInterlacePass < kInterlacePasses; ++m_nInterlacePass)
          readInterlaced();
    } finally {
      m_bReadingPixelData = false;
    }
  }

  /**
   * Bit counts are rounded up to whole bytes; e.g. 10 grayscale pixels at depth 1 give (10 + 7) /
   * 8 = 2 bytes, while the other color types use depths 8 or 16 and divide exactly.
   */
  private long rowBytes(long pixelCount)
  throws Exception {
    switch (m_nImageColorType) {
      case kPngGrayscale:
      case kPngPalette:
        return ((pixelCount * m_nImageDepth) + 8 - 1) / 8;
      case kPngRGB:
        return ((pixelCount * 3) * m_nImageDepth) / 8;
      case kPngGrayscaleAlpha:
        return ((pixelCount * 2) * m_nImageDepth) / 8;
      case kPngRGBAlpha:
        return ((pixelCount * 4) * m_nImageDepth) / 8;
      default:
        throw new Exception();
    }
  }

  /**
   * Picks whichever of left, up and up-left is nearest to left + up - upLeft, preferring left then
   * up on ties; e.g. a=10, b=20, c=5 gives p=25, distances 15, 5 and 20, so 20 is returned.
   */
  final int PaethPredictor(byte a, byte b, byte c) {
    int ai = a & 0xff;
    int bi = b & 0xff;
    int ci = c & 0xff;
    int p = (ai + bi) - ci;
    int pa = p > ai ? p - ai : ai - p;
    int pb = p > bi ? p - bi : bi - p;
    int pc = p > ci ? p - ci : ci - p;
    return pa <= pb && pa <= pc ? ai : pb<=pc ? bi : ci;
  }

  /**
   * Undoes the row's filter in place in the current buffer, using the other buffer as the row
   * above; byte addition wraps modulo 256 as the filters require.
   */
  void filterRow(int filterType)
  throws Exception {
    byte[] curRow = m_rowBuffers[m_nCurrentRowBuffer];
    byte[] prevRow = m_rowBuffers[m_nCurrentRowBuffer ^ 1];
    int pixelBytes = 0;

    // Determine the number of bytes per pixel
    switch (m_nImageColorType) {
      case kPngGrayscale:
      case kPngPalette:
        // Sub-byte depths still use 1, so filtering always compares with the previous whole byte.
        pixelBytes = (m_nImageDepth == 16) ? 2 : 1;
        break;
      case kPngGrayscaleAlpha:
        pixelBytes = (2 * m_nImageDepth) / 8;
        break;
      case kPngRGB:
        pixelBytes = (3 * m_nImageDepth) / 8;
        break;
      case kPngRGBAlpha:
        pixelBytes = (4 * m_nImageDepth) / 8;
        break;
      default:
        throw new Exception();
    }

    // Filter the row
    switch (filterType) {
      case kPngFilterNone:
        break;
      case kPngFilterSub:
        for (int i = pixelBytes; i < m_nRowBufferWidth; i++)
          curRow[i] += curRow[i - pixelBytes];
        break;
      case kPngFilterUp:
        for (int i = 0; i < m_nRowBufferWidth; i++)
          curRow[i] += prevRow[i];
        break;
      case kPngFilterAverage:
        for (int i = 0; i < m_nRowBufferWidth; i++) {
          int previous = prevRow[i] & 0xff;
          // Bytes before the first full pixel have no left neighbour and use 0; the sum is halved
          // with rounding down.
          int left = (i < pixelBytes) ? 0 : (curRow[i - pixelBytes] & 0xff);
          curRow[i] += (left + previous) / 2;
        }
        break;
      case kPngFilterPaeth:
        for (int i = 0; i < m_nRowBufferWidth; i++) {
          byte previous = prevRow[i];
          byte left = (byte)0;
          byte upLeft = (byte)0;
          // Left and up-left are treated as 0 within the first pixel of the row.
          if (i >= pixelBytes) {
            left = curRow[i - pixelBytes];
            upLeft = prevRow[i - pixelBytes];
          }
          int raw = curRow[i] & 0xff;
          curRow[i] = (byte)(raw + PaethPredictor(left, previous, upLeft));
        }
        break;
      default:
        throw new Exception();
    }
  }

  /**
   * Zeroing both buffers makes the first row of an image or pass see an all-zero row above it.
   */
  void initRowBuffers() {
    m_nCurrentRowBuffer = 0;
    for (int i = 0; i < m_nRowBufferWidth; i++)
      m_rowBuffers[0][i] = m_rowBuffers[1][i] = (byte)0;
  }

  void readNoninterlaced()
  throws Exception {
    initRowBuffers();

    // Dump each pixel row to the bitmap
    for (int row = 0; row < m_nImageHeight; row++) {
      // Each row needs its filter byte plus a full row of pixel bytes.
      if (m_chunkStream.bytesLeft() < m_nRowBufferWidth + 1)
        throw new Exception();

      // Read the method byte, read in the pixels and filter the row
      int method = m_chunkStream.read(1);
      m_chunkStream.read(m_rowBuffers[m_nCurrentRowBuffer], 0, m_nRowBufferWidth);
      filterRow(method);
      copyRowToImage(row, m_nRowBufferWidth, 0, 1);
      // Swapping makes the row just decoded the previous row for the next one.
      m_nCurrentRowBuffer ^= 1;
    }
  }

  void readInterlaced()
  throws Exception {
    // Fill in values about this interlace pass
    int index = m_nInterlacePass * 4;
    int rowInterval = s_interlaceValues[index + kInterlaceRowInterval];
    int colInterval = s_interlaceValues[index + kInterlaceColInterval];
    int startRow = s_interlaceValues[index + kInterlaceStartRow];
    int startCol = s_interlaceValues[index + kInterlaceStartCol];
    if ((startRow >= m_nImageHeight) || (startCol >= m_nImageWidth))
      return;

    // Set up the row buffer
    initRowBuffers();

    // Read each pixel from the input stream
    int pixelCount = (int)(((long)m_nImageWidth - startCol + colInterval - 1) / colInterval);
    // Holds the byte width of this pass's reduced row, not a per-pixel count.
    int pixelBytes = (int)rowBytes(pixelCount);
    for (int row = startRow; row < m_nImageHeight; row += rowInterval) {
      int method = m_chunkStream.read(1);
      m_chunkStream.read(m_rowBuffers[m_nCurrentRowBuffer], 0, pixelBytes);
      filterRow(method);
      copyRowToImage(row, pixelBytes, startCol, colInterval);
      m_nCurrentRowBuffer ^= 1;
    }
  }

  /**
   * c indexes the bitmap's row-major pixel array starting at startCol of row r, and advances by
   * colInterval per pixel so interlaced passes fill only their own columns.
   */
  void copyRowToImage(int r, int bytesInUseBuf, int startCol, int colInterval)
  throws Exception {
    int rgb;
    byte[] buf = m_rowBuffers[m_nCurrentRowBuffer];
    int c = (r * m_nImageWidth) + startCol;
    // rowEnd stops sub-byte depths from writing the padding bits of a row's last byte; e.g. width
    // 10 at depth 1 spans 16 bits but writes only 10 pixels.
    int rowEnd = (r * m_nImageWidth) + m_nImageWidth;
    switch (m_nImageColorType) {
      case kPngGrayscaleAlpha:
		if (m_nImageDepth == 8) {
		  int curbyte = 0;
		  while (curbyte < bytesInUseBuf) {
			int level = buf[curbyte++] & 0xFF;
			int alpha = buf[curbyte++] & 0xFF;
			// The gray level goes in the low byte and alpha is placed 16 bits higher.
			m_image.m_iImage[c] = level | (alpha << 16);
			c += colInterval;
		  }
		} else {
		  // For 16-bit samples only the first, most significant byte of gray and of alpha is kept:
		  // bytes 0 and 2 of each 4-byte pixel.
		  int curbyte = 0;
		  while (curbyte < bytesInUseBuf) {
			rgb = buf[curbyte++] & 0xFF;
			m_image.m_iImage[c] = rgb;
			curbyte++;
			rgb = buf[curbyte] & 0xFF;
			m_image.m_iImage[c] |= (rgb << 16);
			curbyte += 2;
			c += colInterval;
		  }
		}
		break;
      case kPngPalette:
      case kPngGrayscale:
        switch (m_nImageDepth) {
          case 8:
            if (colInterval == 1)
              // Optimized for the non-interlaced case
              System.arraycopy(buf, 0, m_image.m_bImage, c, bytesInUseBuf);
			else
			// Interlaced, unoptimized
			for (int i = 0; i < bytesInUseBuf;) 
			{
			  m_image.m_bImage[c] = buf[i++];
			  c += colInterval;
			}
			break;
		  case 16:
			// Yes, we convert 16-bit images to 8-bit.
			for (int i = 0; i < bytesInUseBuf;) 
			{
			  // Of each big-endian 2-byte sample only the high byte is kept.
			  m_image.m_bImage[c] = buf[i++];
			  i++; // Skip one of the bytes for now...
			  c += colInterval;
			}
			break;
		  case 4:
		  case 2:
		  case 1:
			int b = 0;
			int mask = (1 << m_nImageDepth) - 1;
			for (int i = 0; i < bytesInUseBuf; i++) 
			{
			  int curbyte = buf[i];
			  b = 8;
			  // Samples are unpacked from the most significant bits down; e.g. at depth 2 a byte
			  // yields shifts 6, 4, 2 and 0.
			  while ((b -= m_nImageDepth) >= 0) 
			  {
				if (c < rowEnd) 
				{
				  m_image.m_bImage[c] = (byte)((curbyte >>> b) & mask);
				  c += colInterval;
				}
			  }
			}
			break;
		  default:
			throw new Exception();
		 }
		 break;
	   case kPngRGB:
		 if (m_nImageDepth == 8) 
		 {
		   int curbyte = 0;
		   while (curbyte < bytesInUseBuf) 
		   {
			// RGB order
			rgb = (buf[curbyte++] & 0xFF) << 16; // R
			rgb |= (buf[curbyte++] & 0xFF) << 8; // G
			rgb |= (buf[curbyte++] & 0xFF); // B
			m_image.m_iImage[c] = rgb;
			c += colInterval;
		   }
		 } 
		 else 
		 {
		   int b = 0;
		   int curbyte = 0;
		   while (curbyte < bytesInUseBuf) 
		   {
			rgb = 0;
			// For 16-bit RGB the high byte of each 2-byte sample is shifted to 16, 8 and 0, and
			// the low byte is skipped.
			b = 24;
			while ((b -= 8) >= 0) 
			{
			  rgb |= ((buf[curbyte++] & 0xFF) << b);
			  curbyte += 1;
			}
			m_image.m_iImage[c] = rgb;
			c += colInterval;
		   }
		 }
		 break;
	   case kPngRGBAlpha:
		 if (m_nImageDepth == 8) 
		 {
		   int curbyte = 0;
		   while (curbyte < bytesInUseBuf) 
		   {
			// RGBA order
			rgb = (buf[curbyte++] & 0xFF) << 16; // R
			rgb |= (buf[curbyte++] & 0xFF) << 8; // G
			rgb |= (buf[curbyte++] & 0xFF); // B
        	// Alpha takes the top 8 bits, above the 0xRRGGBB color.
        	rgb |= (buf[curbyte++] & 0xFF) << 24; // A
			m_image.m_iImage[c] = rgb;
			c += colInterval;
		   }
		 } 
		 else 
		 {
		   int b = 0;
		   int curbyte = 0;
		   while (curbyte < bytesInUseBuf) 
		   {
			int curPixelBits = 0;
			b = 24;
			while ((b -= 8) >= 0) 
			{
			  curPixelBits |= ((buf[curbyte++] & 0xFF) << b);
			  curbyte += 1;
		    }
			// After the three color samples, the alpha sample's high byte goes to the top 8 bits
			// and its low byte is skipped.
			rgb = curPixelBits | ((buf[curbyte++] & 0xFF) << 24);
			curbyte += 1;
			m_image.m_iImage[c] = rgb;
			c += colInterval;
		   }
		 }
		 break;
	   default:
		 throw new Exception();
		}
	  }
	  void processBackground()
	  throws Exception {

	  }

	  void processGamma()
	  throws Exception {

	  }

	  void processChromaticities()
	  throws Exception {

	  }

	  void processHistogram()
	  throws Exception {

	  }

	  void processPhysicalPixelDimensions()
	  throws Exception {

	  }

	  void processSignificantBits()
	  throws Exception {

	  }

	  void processTextualData()
	  throws Exception {

	  }

	  void processImageTime()
	  throws Exception {

	  }

	  void processTransparency()
	  throws Exception {

	  }

	  void processCompressedText()
	  throws Exception {

	  }

	  boolean getNextChunk()
	  throws Exception {
		// Read the length
		if (m_inputStream.bytesLeft() < 4)
		  throw new Exception();
		// A length of zero or less signals the end of the chunks.
		m_nChunkLen = m_inputStream.read(4);
		if (m_nChunkLen <= 0)
		  // There are no more chunks
		  return false;

		// Read the type
		if (m_inputStream.bytesLeft() < m_nChunkLen + 8)
		  throw new Exception();
		  m_nChunkType = m_inputStream.read(4);
		  // The chunk data becomes m_chunkStream; the following read of the CRC shows the input is
		  // advanced past the data.
		  m_inputStream.makeSubStream(m_chunkStream, m_nChunkLen);

		// Validate the CRC
		if ((int)m_inputStream.getCRC( -m_nChunkLen - 4) != m_inputStream.read(4))
	      throw new Exception();
        return true;
      }
  QuickStream m_inputStream;
  /**
   * Reused for each chunk's data and replaced by the inflated pixel data in readPixelData.
   */
  QuickStream m_chunkStream = new QuickStream(256, 256);
  static final int kChunkHeader = 1229472850;
  static final int kChunkPixelData = 1229209940;
  static final int kChunkPalette = 1347179589;
  static final int kChunkEnd = 1229278788;
  static final int kChunkBackground = 1649100612;
  static final int kChunkGamma = 1732332865;
  static final int kChunkChromaticities = 1665684045;
  static final int kChunkHistogram = 1749635924;
  static final int kChunkSignificantBits = 1933723988;
  static final int kChunkTransparency = 1951551059;
  static final int kChunkPhysicalPixelDimensions = 1883789683;
  static final int kChunkImageTime = 1950960965; 
  static final int kChunkTextualData = 1950701684;
  static final int kChunkCompressedText = 2051364980;
  static final int kPngMax8BitSampleValue = 255;
  static final byte s_pngSignature[] = {
    (byte)137, (byte)80, (byte)78, (byte)71, (byte)13, (byte)10, (byte)26, (byte)10};
  static final int kPngGrayscale = 0;
  static final int kPngRGB = 2;
  static final int kPngPalette = 3;
  static final int kPngGrayscaleAlpha = 4;
  static final int kPngRGBAlpha = 6;
  static final int kPngFilterNone = 0;
  static final int kPngFilterSub = 1;
  static final int kPngFilterUp = 2;
  static final int kPngFilterAverage = 3;
  static final int kPngFilterPaeth = 4;
  int m_nChunkLen;
  int m_nChunkType;
  boolean m_bReadingPixelData;
  int m_nImageHeight;
  int m_nImageWidth;
  int m_nImageDepth;
  int m_nImageColorType;
  int m_nImageCompressionMethod;
  int m_nImageFilterMethod;
  int m_nImageInterlaceMethod;
  /**
   * Two rows: the one being decoded and the one above it, selected by m_nCurrentRowBuffer, which
   * is always 0 or 1.
   */
  byte[][] m_rowBuffers = new byte[2][];
  int m_nCurrentRowBuffer;
  int m_nRowBufferWidth;
  int m_nInterlacePass;
  GenericBitmap m_image;
  double m_rFileGamma;
  boolean m_bDataRead;
  boolean m_bPaletteRead;
  boolean m_bHeaderRead;
  boolean m_bEndRead;
  static final int kInterlacePasses = 7;
  /**
   * Seven passes of four values each, read by readPixelData and readInterlaced through the
   * kInterlace index constants below.
   */
  static final int s_interlaceValues[] = {
    8, 8, 0, 0,
	8, 8, 0, 4,
	8, 4, 4, 0,
	4, 4, 0, 2,
	4, 2, 2, 0,
	2, 2, 0, 1,
	2, 1, 1, 0};
  static final int kInterlaceRowInterval = 0;
  static final int kInterlaceColInterval = 1;
  static final int kInterlaceStartRow = 2;
  static final int kInterlaceStartCol = 3;
  int m_nBackgroundGray;
  int m_nBackgroundRed;
  int m_nBackgroundGreen;
  int m_nBackgroundBlue;
  int m_nPaletteSize;
  /**
   * Palette tables passed to the bitmap constructor for palette images, sized for the 256-entry
   * maximum.
   */
  byte[] m_red = new byte[256];
  byte[] m_green = new byte[256];
  byte[] m_blue = new byte[256];
}
