/*
 * Decodes one image out of a GIF byte array into a GenericBitmap. decode wraps the bytes in a
 * QuickStream, and readStreamHeader checks the signature and loads the screen size and any global
 * palette. readToNextImage then skips extension blocks up to the first image separator, keeping
 * transparency from a graphic control block. readNextImage reads the image descriptor, picks the
 * local or global palette and runs readCompressedData, whose LZW decoder pulls variable-width
 * codes through nextCode into m_lzWindow before updateImage copies the rows into the bitmap. Every
 * stage shares the stream and bit-reader fields, and any malformed input throws a bare Exception
 * that decode turns into a null result.
 */
package com.f1j.image;

import com.f1j.util.QuickStream;

public final class GifDecoder extends Decoder {
    int m_nGlobalColors, m_nImageWidth;
    /**
     * Parallel red, green and blue palette arrays of length m_nGlobalColors, null when the stream
     * has no global table; readNextImage throws if an image has neither a local table nor these.
     */
    byte m_globalRed[], m_globalGreen[], m_globalBlue[];
    /**
     * Set by readToNextImage when it stops on an image separator; readNextImage refuses to run
     * unless it is set and clears it before decoding.
     */
    boolean m_bMoreImages;
    int m_nImageHeight;
    boolean m_bInterlacedImage;
    int m_nCurrentRow;
    int m_nCurrentColumn;
    int m_nInterlaceGroup;
    int m_nRowsDone;
    QuickStream m_inputStream;
    int m_nImageTop, m_nImageLeft;
    int m_nScreenWidth, m_nScreenHeight;
    /**
     * Transparency from the most recent graphic control extension, copied onto each bitmap
     * readNextImage builds.
     */
    boolean m_bHasTransparent;
    int m_nTransparent;
    /**
     * Non-null only while readCompressedData runs for the current image; it sizes m_lzWindow and
     * receives rows in updateImage.
     */
    GenericBitmap m_image;

    static final int kGifTerminator = 0x00;
    static final int kGifImageSeparator = 0x2C;
    static final int kGifExtension = 0x21;
    static final int kGifCommentExtension = 0xFE;
    static final int kGifPlainTextExtension = 0x01;
    static final int kGifApplicationExtension = 0xFF;
    static final int kGifGraphicControlExtension = 0xF9;
    static final int kGifTrailer = 0x3B;
    static final int kGifMaxColors = 256;
    /**
     * A sub-block length is a single byte, so 255 bytes holds the largest sub-block loadBuffer can
     * read.
     */
    static final int kInputBufferSize = 255;

    /**
     * Bit-reader state for nextCode: the read position in m_inputBuffer, unconsumed bits packed
     * low-first, how many of those bits are valid, the current code width, and the length of the
     * loaded sub-block.
     */
    int m_nByteOffset;
    int m_nCurBits;
    int m_nBitsLeft;
    int m_nCodeSize;
    int m_nCurBlockSize;

    byte m_inputBuffer[];
    /**
     * Decoded palette indices in the order they appear in the stream, which for an interlaced
     * image is pass order rather than row order.
     */
    byte m_lzWindow[];
    /**
     * Largest 12-bit code; the prefix, suffix and pixel-stack tables get one more slot so any code
     * can index them.
     */
    static final int kMaxCodes = 4095;

    public GifDecoder() {
        init();
    }

    void init() {
        m_bMoreImages = false;
        m_nGlobalColors = 0;
        m_globalBlue = null;
        m_globalGreen = null;
        m_globalRed = null;
        m_inputStream = null;
        m_nImageTop = 0;
        m_nImageLeft = 0;
        m_nScreenWidth = 0;
        m_nScreenHeight = 0;
        m_bHasTransparent = false;
        m_image = null;
    }

    /**
     * Unlike init, clears only the per-stream transparency, palette and stream references; screen
     * size and image position keep their last values.
     */
    void reset() {
        m_bHasTransparent = false;
        m_globalBlue = null;
        m_globalGreen = null;
        m_globalRed = null;
        m_inputStream = null;
    }

    void readToNextImage() throws Exception {
        // skip anything until we get to the next image
        for (; ; ) {
            if (m_inputStream.bytesLeft() <= 0) {
                throw new Exception();
            }

            // Each pass reads one block-introducer byte; stray zero terminators between blocks are
            // skipped and any unknown introducer aborts.
            switch (m_inputStream.read(1)) {
                case kGifTerminator:
                continue;

                case kGifImageSeparator:
                // next block is image data
                m_inputStream.seek(m_inputStream.getPos() - 1);
                m_bMoreImages = true;
                return;

                case kGifExtension:
                // skip the extension
                if (m_inputStream.bytesLeft() < 1) {
                    throw new Exception();
                }

                switch (m_inputStream.read(1)) {
                    case kGifPlainTextExtension:
                    // A plain-text extension must declare a 12-byte header; 13 bytes covers that
                    // size byte plus the header before its sub-blocks are skipped.
                    if (m_inputStream.bytesLeft() < 13) {
                        throw new Exception();
                    }
                    if (m_inputStream.read(1) != 12) {
                        throw new Exception();
                    }
                    m_inputStream.skip(12);
                    skipSubBlocks();
                    break;

                    case kGifCommentExtension:
                    skipSubBlocks();
                    break;

                    case kGifApplicationExtension:
                    // An application extension must declare an 11-byte header, checked and skipped
                    // the same way as plain text.
                    if (m_inputStream.bytesLeft() < 12) {
                        throw new Exception();
                    }
                    if (m_inputStream.read(1) != 11) {
                        throw new Exception();
                    }
                    m_inputStream.skip(11);
                    skipSubBlocks();
                    break;

                    case kGifGraphicControlExtension:
                    int block[];

                    // readGraphicControlBlock reads the size byte and four data bytes; the size
                    // must be 4 and a zero terminator must follow, so a well-formed block is 21 F9
                    // 04 xx xx xx xx 00.
                    block = readGraphicControlBlock();
                    if (block[gcbSize] != 4) {
                        throw new Exception();
                    }
                    if (m_inputStream.read(1) != kGifTerminator) {
                        throw new Exception();
                    }

                    m_bHasTransparent = (block[gcbTransparentColorFlag] != 0);
                    m_nTransparent = block[gcbTransparentColor];
                    break;
                }
                break;

                case kGifTrailer:
                // done with this GIF
                m_bMoreImages = false;
                return;

                default:
                throw new Exception();
            }
        }
    }

    /**
     * Skips a chain of sub-blocks, each a length byte followed by that many bytes, until a zero
     * length; for 03 a b c 00 it reads 3, skips three bytes, reads 0 and stops.
     */
    void skipSubBlocks() throws Exception {
        int blksize;

        if (m_inputStream.bytesLeft() < 1) {
            throw new Exception();
        }
        blksize = m_inputStream.read(1);

        while (blksize > 0) {
            // Requiring blksize + 1 bytes covers this block's data and the next length byte read
            // below.
            if (m_inputStream.bytesLeft() < blksize + 1) {
                throw new Exception();
            }
            m_inputStream.skip(blksize);

            blksize = m_inputStream.read(1);
        }
    }

    void readStreamHeader() throws Exception {
        int descriptor[];
        int version;

        // Check for "GIF87a" or "GIF89a" at the very beginning of the stream
        if ((m_inputStream.read(1) != 'G') || (m_inputStream.read(1) != 'I') || (m_inputStream.read(1) != 'F') || (m_inputStream.read(1) != '8') || ((version = m_inputStream.read(1)) != '7' && version != '9') || (m_inputStream.read(1) != 'a')) {
            // The short-circuit checks stop reading at the first mismatching byte; only the
            // versions 87a and 89a pass.
            throw new Exception();
        }
        descriptor = readLogicalScreenDescriptor();
        m_nScreenWidth = descriptor[lsdScreenWidth];
        m_nScreenHeight = descriptor[lsdScreenHeight];
        if (descriptor[lsdGlobalColorTableFlag] != 0) {
            // read in the cmap
            m_nGlobalColors = 1 << (descriptor[lsdGlobalColorTableSize] + 1);
            m_globalRed = new byte[m_nGlobalColors];
            m_globalGreen = new byte[m_nGlobalColors];
            m_globalBlue = new byte[m_nGlobalColors];

            if (m_inputStream.bytesLeft() < 3 * m_nGlobalColors) {
                throw new Exception();
            }

            for (int i = 0; i < m_nGlobalColors; i++) {
                m_globalRed[i] = (byte) m_inputStream.read(1);
                m_globalGreen[i] = (byte) m_inputStream.read(1);
                m_globalBlue[i] = (byte) m_inputStream.read(1);
            }
        }
    }

    GenericBitmap readNextImage() throws Exception {
        int[] descriptor;
        GenericBitmap image;

        if (!m_bMoreImages) {
            throw new Exception();
        }

        // Clearing the flag first means a failure mid-image leaves no image pending; only the
        // look-ahead at the end can set it again.
        m_bMoreImages = false;
        m_nRowsDone = 0;

        descriptor = readImageDescriptor();
        m_nImageTop = descriptor[imdImageTop];
        m_nImageLeft = descriptor[imdImageLeft];
        m_nCurrentRow = 0;
        m_nCurrentColumn = 0;
        m_nInterlaceGroup = 1;
        m_bInterlacedImage = (descriptor[imdInterlaceFlag] != 0);
        m_nImageWidth = descriptor[imdImageWidth];
        m_nImageHeight = descriptor[imdImageHeight];

        if (descriptor[imdLocalColorTableFlag] != 0) {
            int colorTblSize;
            byte lrgb[][] = new byte[3][]; // local rgb

            // read the local color table
            colorTblSize = 1 << (descriptor[imdColorTableSize] + 1);
            lrgb[0] = new byte[colorTblSize];
            lrgb[1] = new byte[colorTblSize];
            lrgb[2] = new byte[colorTblSize];

            if (m_inputStream.bytesLeft() < 3 * colorTblSize) {
                throw new Exception();
            }

            for (int i = 0; i < colorTblSize; i++) {
                lrgb[0][i] = (byte) m_inputStream.read(1);
                lrgb[1][i] = (byte) m_inputStream.read(1);
                lrgb[2][i] = (byte) m_inputStream.read(1);
            }

            // An image with a local table gets its own palette arrays; otherwise the global arrays
            // are handed to the bitmap.
            image = new GenericBitmap(m_nImageWidth, m_nImageHeight, 8, lrgb[0], lrgb[1], lrgb[2], null);
        } else {
            if (m_globalRed == null) {
                throw new Exception();
            }
            image = new GenericBitmap(m_nImageWidth, m_nImageHeight, 8, m_globalRed, m_globalGreen, m_globalBlue, null);
        }

        try {
            m_image = image;
            m_image.m_bHasTransparent = m_bHasTransparent;
            m_image.m_nTransparent = m_nTransparent;

            readCompressedData();
        } finally {
            // m_image is cleared whether or not decoding succeeds, so it never outlives one call.
            m_image = null;
        }

        // look ahead for another image; a failure here does not affect this one
        try {
            // Leaves the stream positioned at the next image, or at the trailer, for a later call;
            // errors are swallowed so the decoded image is still returned.
            readToNextImage();
        } catch (Exception e) {
        }
        return image;
    }

    /**
     * Interlaced data stores rows in four passes: every eighth row from 0, every eighth from 4,
     * every fourth from 2, then every odd row. img_index counts rows in stream order while y is
     * the destination row, so with height 5 stream rows 0 to 4 land on rows 0, 4, 2, 1, 3. Each
     * row copies m_nImageWidth bytes to y * m_nImageWidth.
     */
    void updateImage() {
        if (m_bInterlacedImage) {
            int[] offset = {0, 4, 2, 1};
            int[] increment = {8, 8, 4, 2};

            int img_index = 0, win_index;

            for (int i = 0; i < 4; i++) {
                for (int y = offset[i]; y < m_nImageHeight; y += increment[i]) {
                    win_index = img_index * m_nImageWidth;
                    System.arraycopy(m_lzWindow, win_index, m_image.m_bImage, y * m_nImageWidth, m_nImageWidth);
                    img_index++;
                }
            }
        } else {
            // Non-interlaced data is already in row order and is copied in one block of width
            // times height bytes.
            System.arraycopy(m_lzWindow, 0, m_image.m_bImage, 0, m_nImageHeight * m_nImageWidth);
        }
    }

    /**
     * Index constants for the int arrays returned by the three descriptor readers.
     */
    static final int lsdScreenWidth = 0;
    static final int lsdScreenHeight = 1;
    static final int lsdGlobalColorTableSize = 2;
    static final int lsdSortFlag = 3;
    static final int lsdColorResolution = 4;
    static final int lsdGlobalColorTableFlag = 5;
    static final int lsdBackgroundColorIndex = 6;
    static final int lsdPixelAspectRatio = 7;
    static final int lsdElems = 8;

    static final int imdImageLeft = 0;
    static final int imdImageTop = 1;
    static final int imdImageWidth = 2;
    static final int imdImageHeight = 3;
    static final int imdColorTableSize = 4;
    static final int imdSortFlag = 5;
    static final int imdInterlaceFlag = 6;
    static final int imdLocalColorTableFlag = 7;
    static final int imdElems = 8;

    static final int gcbSize = 0;
    static final int gcbTransparentColorFlag = 1;
    static final int gcbUserInputFlag = 2;
    static final int gcbDisposalMethod = 3;
    static final int gcbDelayTime = 4;
    static final int gcbTransparentColor = 5;
    static final int gcbElems = 6;

    void allocateReadBuffers() {
        m_inputBuffer = new byte[kInputBufferSize];
    }

    void freeReadBuffers() {
        m_inputBuffer = null;
    }

    /**
     * Reads the next sub-block's length and data; a zero length here means the sub-blocks ended
     * before the end code, so it throws, as it does on a short stream. The read offset restarts at
     * 0.
     */
    void loadBuffer() throws Exception {
        if (m_inputStream.bytesLeft() < 1 || (m_nCurBlockSize = m_inputStream.read(1)) == 0 || m_inputStream.bytesLeft() < m_nCurBlockSize) {
            throw new Exception();
        }
        m_inputStream.read(m_inputBuffer, 0, m_nCurBlockSize);
        m_nByteOffset = 0;
    }

    /**
     * Returns the next m_nCodeSize-bit code, taking bits low-first and pulling whole bytes, across
     * sub-block boundaries if needed, until enough are buffered. With width 3 and byte 0xB5
     * (10110101) the first code is 101 = 5, leaving 10110, so the next code is 110 = 6.
     */
    int nextCode() throws Exception {
        int result;

        while (m_nBitsLeft < m_nCodeSize) {
            if (m_nByteOffset == m_nCurBlockSize) {
                loadBuffer();
            }
            m_nCurBits |= (((int) (m_inputBuffer[m_nByteOffset++]) & 255) << m_nBitsLeft);
            m_nBitsLeft += 8;
        }

        // Shifting all ones right by 32 - width keeps exactly width low bits, 3 to 12 here.
        result = m_nCurBits & (0xFFFFFFFF >>> (32 - m_nCodeSize));
        m_nCurBits >>>= m_nCodeSize;
        m_nBitsLeft -= m_nCodeSize;

        return result;
    }

    /**
     * LZW decoding. Codes below the clear code are literal palette indices, and codes from
     * first_free_code upward are dictionary strings stored as a prefix code plus a last pixel.
     * With a minimum size of 2, clear is 4, end is 5, the first free code is 6, and codes start 3
     * bits wide with a limit of 8. Each new entry can widen codes by one bit, up to 12.
     */
    void readCompressedData() throws Exception {
        int minCodeSize;
        int nEndCode, nClearCode, nFreeCode, nCode;
        int nPrevious = 0, nSuffixCode = 0;
        int nOutputOffset;
        int pixel_stack[], suffix[], prefix[];
        int top_of_stack;
        int max_code_size, first_free_code;

        top_of_stack = 0;

        try {
            allocateReadBuffers();

            // the first byte is the minimum code size, which must be
            // between 2 and 9
            minCodeSize = m_inputStream.read(1);

            if (minCodeSize < 2 || minCodeSize > 9) {
                throw new Exception();
            }

            // The first sub-block is loaded before any code is read, so nextCode starts with data.
            loadBuffer();

            m_nBitsLeft = 0;
            m_nCurBits = 0;

            m_nCodeSize = minCodeSize + 1;

            // the clear code for this code size
            nClearCode = 1 << minCodeSize;

            // end of information
            nEndCode = nClearCode + 1;

            // first free dictionary code
            nFreeCode = nEndCode + 1;
            first_free_code = nFreeCode;
            max_code_size = 1 << m_nCodeSize;

            nOutputOffset = 0;

            // the output window is as large as the bitmap buffer, which
            // may hold padding at the end of rows
            m_lzWindow = new byte[m_image.m_bImage.length];

            suffix = new int[kMaxCodes + 1];
            prefix = new int[kMaxCodes + 1];
            pixel_stack = new int[kMaxCodes + 1]; // same size that suffix and prefix

            while ((nCode = nextCode()) != nEndCode) {
                // A clear code restores the starting width and empties the dictionary back to the
                // root codes; the code after it is emitted as a single pixel and starts a new
                // chain.
                if (nCode == nClearCode) {
                    m_nCodeSize = minCodeSize + 1;
                    nFreeCode = first_free_code;
                    max_code_size = (1 << m_nCodeSize);

                    // get next code that isn't a clear
                    while ((nCode = nextCode()) == nClearCode) {
                    }

                    if (nCode == nEndCode) {
                        break;
                    }

                    if (nCode >= nFreeCode) {
                        // this is an error condition
                        nCode = 0;
                    }

                    m_lzWindow[nOutputOffset++] = (byte) nCode;
                    // nPrevious is the last code read and nSuffixCode the first pixel of its
                    // string, which the not-yet-defined case below needs.
                    nPrevious = nSuffixCode = nCode;
                } else if (nCode < nFreeCode) {
                    // the code is in the dictionary: follow its chain back
                    // to a root code, pushing the characters in reverse
                    // order so that they come out in the correct order
                    int nInCode = nCode;

                    // Walks prefix links back to a root code, pushing last pixels so that the
                    // stack pops in forward order; the root left in nCode is the first pixel of
                    // the string.
                    while (nCode >= first_free_code) {
                        pixel_stack[top_of_stack++] = suffix[nCode];
                        nCode = prefix[nCode];
                    }

                    pixel_stack[top_of_stack++] = nCode;

                    // if there is room in the dictionary
                    if (nFreeCode < max_code_size) {
                        nSuffixCode = nCode;

                        suffix[nFreeCode] = nCode;
                        prefix[nFreeCode++] = nPrevious;

                        nPrevious = nInCode;
                    }

                    // When the next free code would no longer fit in the current width, the width
                    // grows; with minimum size 2, adding code 7 makes nFreeCode 8 and codes become
                    // 4 bits wide.
                    if ((nFreeCode >= max_code_size) && (m_nCodeSize < 12)) {
                        max_code_size <<= 1;
                        m_nCodeSize++;
                    }

                    // now that we have dumped the code onto the stack,
                    // output them in reverse order
                    while (top_of_stack > 0) {
                        m_lzWindow[nOutputOffset++] = (byte) pixel_stack[--top_of_stack];
                    }
                } else {
                    // the code is not in the dictionary yet: it stands for
                    // the previous string followed by its first character
                    int nInCode = nCode;

                    pixel_stack[top_of_stack++] = nSuffixCode;
                    nCode = nPrevious;

                    while (nCode >= first_free_code) {
                        pixel_stack[top_of_stack++] = suffix[nCode];
                        nCode = prefix[nCode];
                    }
                    pixel_stack[top_of_stack++] = nCode;

                    if (nFreeCode < max_code_size) {
                        nSuffixCode = nCode;

                        suffix[nFreeCode] = nCode;
                        prefix[nFreeCode++] = nPrevious;

                        nPrevious = nInCode;
                    }

                    if ((nFreeCode >= max_code_size) && (m_nCodeSize < 12)) {
                        max_code_size <<= 1;
                        m_nCodeSize++;
                    }

                    // now that we have dumped the code onto the stack,
                    // output them in reverse order
                    while (top_of_stack > 0) {
                        m_lzWindow[nOutputOffset++] = (byte) pixel_stack[--top_of_stack];
                    }
                }
            }

            // After the end code, leftover sub-blocks are drained until the zero-length
            // terminator; m_nCurBlockSize holds the last length read, so the loop stops right
            // after reading 0.
            while (m_nCurBlockSize != 0) {
                if (m_inputStream.bytesLeft() < 1) {
                    throw new Exception();
                }

                m_nCurBlockSize = m_inputStream.read(1);
                m_inputStream.skip(m_nCurBlockSize);
            }
            // Rows reach the bitmap only after the whole code stream decoded without error.
            updateImage();
        } finally {
            freeReadBuffers();
        }
    }

    /**
     * The 7-byte logical screen descriptor: width and height as two-byte values, a packed byte,
     * background index and aspect ratio. In the packed byte, bits 0-2 are the table size, bit 3
     * sort, bits 4-6 color resolution and bit 7 the global-table flag, so 0xF7 means a 256-color
     * global table.
     */
    int[] readLogicalScreenDescriptor() throws Exception {
        int fields[], packedFields;

        if (m_inputStream.bytesLeft() < 7) {
            throw new Exception();
        }

        fields = new int[lsdElems];

        fields[lsdScreenWidth] = m_inputStream.read(2);
        fields[lsdScreenHeight] = m_inputStream.read(2);

        // next byte is the gct flags
        packedFields = m_inputStream.read(1);
        fields[lsdGlobalColorTableSize] = packedFields & 7;
        fields[lsdSortFlag] = (packedFields >> 3) & 1;
        fields[lsdColorResolution] = (packedFields >> 4) & 7;
        fields[lsdGlobalColorTableFlag] = (packedFields >> 7) & 1;

        fields[lsdBackgroundColorIndex] = m_inputStream.read(1);
        fields[lsdPixelAspectRatio] = m_inputStream.read(1);

        return fields;
    }

    int[] readImageDescriptor() throws Exception {
        int fields[], packedFields;

        // Ten bytes cover the separator, four two-byte values and the packed byte.
        if (m_inputStream.bytesLeft() < 10 || m_inputStream.read(1) != kGifImageSeparator) {
            throw new Exception();
        }

        fields = new int[imdElems];
        // Indices 0 to 3 are left, top, width and height, read in that order.
        for (int i = 0; i <= 3; i++) {
            fields[i] = m_inputStream.read(2);
        }

        // next byte is the local color table flags
        packedFields = m_inputStream.read(1);
        // Bits 0-2 give the local table size, bit 5 sort, bit 6 interlace and bit 7 the
        // local-table flag; 0x40 is an interlaced image with no local table.
        fields[imdColorTableSize] = packedFields & 7;
        fields[imdSortFlag] = (packedFields >> 5) & 1;
        fields[imdInterlaceFlag] = (packedFields >> 6) & 1;
        fields[imdLocalColorTableFlag] = (packedFields >> 7) & 1;

        return fields;
    }

    /**
     * Reads the size byte, a packed byte with transparency in bit 0, user input in bit 1 and
     * disposal in bits 2-4, a two-byte delay and the transparent index.
     */
    int[] readGraphicControlBlock() throws Exception {
        int[] fields;
        int packedFields;

        if (m_inputStream.bytesLeft() < 5) {
            throw new Exception();
        }

        fields = new int[gcbElems];

        fields[gcbSize] = m_inputStream.read(1);

        packedFields = m_inputStream.read(1);
        fields[gcbTransparentColorFlag] = packedFields & 1;
        fields[gcbUserInputFlag] = (packedFields >> 1) & 1;
        fields[gcbDisposalMethod] = (packedFields >> 2) & 7;

        fields[gcbDelayTime] = m_inputStream.read(2);
        fields[gcbTransparentColor] = m_inputStream.read(1);

        return fields;
    }

    /**
     * Returns only the first image, or null if any step throws; decoding starts at offset length
     * within bytes, and reset afterwards drops the stream, palette and transparency so the next
     * call starts clean.
     */
    public GenericBitmap decode(byte bytes[], int length) {
        m_inputStream = new QuickStream(bytes, 0);

        // go to the start of the block
        m_inputStream.seek(length);

        GenericBitmap image = null;

        try {
            readStreamHeader();
            readToNextImage();
            image = readNextImage();
        } catch (Exception e) {
        }

        reset();

        return image;
    }
}
