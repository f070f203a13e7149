/*
 * Reads BIFF-style spreadsheet records: readRecord loads each record into the inherited buffer,
 * and the get and read methods decode little-endian values from it at the cursor
 * m_nBuf_seeJavaDoc, up to m_nRecordLength_seeJavaDoc. When a value runs past the end of the
 * record, the slow paths go through get(byte[],int,int), which reads the next record and insists
 * it is type 60, so values can span continuation records. Records come either as a one-byte index
 * into m_oldRecords or as 4-byte headers, which may be decrypted by a cipher and unwrapped by
 * checkExtendedHeader. peekRecord keeps one record of lookahead in the m_peek* fields, and the
 * next readRecord makes it current.
 */
package com.f1j.ss;

import com.f1j.io.ARL;
import com.f1j.io.InputStream;
import com.f1j.paint.FontItem;
import com.f1j.paint.MFCharBuffer;
import com.f1j.paint.MFTextRuns;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.Reader;
import com.f1j.util.StringParser;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class BifReader extends Bif implements Reader
{
    /**
     * Built in the constructor from the book's group.
     */
    StringParser  m_stringParser;
    /**
     * Type of the current record, taken from its header or from m_oldRecords, or replaced by the
     * inner type once checkExtendedHeader unwraps it; in non-F1 files, header types 0xF7CF to
     * 0xF7FF are stored as -1.
     */
    protected int m_nRecordType;
    /**
     * Wrapper depth: reset to 0 for each record read from the stream, and set to 10 once
     * checkExtendedHeader peels a 0x0851 layer, so a second such layer in the same record is
     * rejected as corrupt.
     */
    int           m_nStealthLevel;
    /**
     * Lookahead record state written by a peek read, one field for each main-state field; a
     * non-peek readRecord copies it into the main state and clears m_bPeek.
     */
    private byte[] m_peekBuf;
    private int    m_nPeekBuf;
    private int    m_nPeekRecordLength;
    private int    m_nPeekRecordType;
    private int    m_nPeekStealthLevel;
    private int    m_nPeekPrevRecordType;

    /**
     * Takes a reference on the input stream with addRef, and releaseStream gives it back. Cipher
     * setup and compression handling are left to the Bif constructor.
     */
    BifReader(BookImpl in_book, InputStream in_inputStream,
            boolean in_bCompressed, short in_fileType,
            short in_eCodePage, String in_strOpenPassword,
            String in_strSavePassword, short in_eEncryption)
    {
        super(in_book, in_bCompressed, in_fileType, in_eCodePage,
                // If a password was not provided, then use the default password
                ((in_strOpenPassword != null) && (in_strOpenPassword.length() != 0))
                        ? in_strOpenPassword : "VelvetSweatshop",
                in_strSavePassword, in_eEncryption);

        m_inputStream = in_inputStream;

        if (m_inputStream != null)
            m_inputStream.addRef();

        // Create a string parser for the book's group
        m_stringParser = new StringParser(in_book.getGroup());
    }

    /**
     * Builds a reader over another stream that uses the book, format, code page and passwords of
     * source. If source is encrypted, its cipher is cloned and reset, so this reader starts from
     * the cipher's reset state and does not share source's cipher object.
     */
    public BifReader(BifReader source, InputStream inputStream)
    {
        this(source.m_book, inputStream, source.m_bCompressed,
                source.getFileType(), source.m_eCodePage, source.m_strOpenPassword,
                source.m_strSavePassword, source.m_eEncryption);

        if (source.m_bEncrypted)
        {
            // Dup and reset the decryption cipher
            m_cipher = (BifCipher) source.m_cipher.clone();
            m_cipher.reset();

            m_bEncrypted = true;
        }
    }

    /**
     * Counts only the current record; a value that continues into a type-60 record is not
     * included.
     */
    public final int bytesLeft()
    {
        return m_nRecordLength_seeJavaDoc - m_nBuf_seeJavaDoc;
    }

    /**
     * Checks without moving the cursor. Example: record length 10, cursor 8, n = 3 gives 11 > 10,
     * so it throws.
     */
    public final void checkBuf(int n) throws Exception
    {
        if ((m_nBuf_seeJavaDoc + n) > m_nRecordLength_seeJavaDoc)
            throwCorruptFile();
    }

    /**
     * Returns the byte as 0..255. At the end of the record, the one-byte get(byte[]) call reads
     * the next record, which must be type 60, and takes its first byte.
     */
    public final int get() throws com.f1j.util.InvalidFileException, IOException
    {
        if (m_nBuf_seeJavaDoc < m_nRecordLength_seeJavaDoc)
            return (int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc++] & 0xFF;
        else
        {
            get(m_littleBuf, 0, 1);

            return (int) m_littleBuf[0] & 0xFF;
        }
    }

    public final byte getByte() throws Exception
    {
        return (byte) get();
    }

    /**
     * The low byte is masked, but the high byte is not; the cast to char drops the sign-extended
     * bits. Example: bytes 0x34, 0x92 give 0x9234.
     */
    public final char getChar() throws Exception
    {
        if ((m_nBuf_seeJavaDoc + 2) <= m_nRecordLength_seeJavaDoc)
        {
            m_nBuf_seeJavaDoc += 2;

            return (char) (((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc - 2] & 0xFF) | ((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc - 1] << 8));
        }
        else
        {
            get(m_littleBuf, 0, 2);

            return (char) (((int) m_littleBuf[0] & 0xFF) | ((int) m_littleBuf[1] << 8));
        }
    }

    /**
     * When the 8 bytes straddle the end of the record, they are first collected in m_littleBuf
     * across the continuation record and then converted.
     */
    public final double getDouble() throws com.f1j.util.InvalidFileException, IOException
    {
        if ((m_nBuf_seeJavaDoc + 8) <= m_nRecordLength_seeJavaDoc)
        {
            m_nBuf_seeJavaDoc += 8;

            return com.f1j.math.Math.bytesToDouble(m_buf_seeJavaDoc, m_nBuf_seeJavaDoc - 8);
        }
        else
        {
            get(m_littleBuf, 0, 8);

            return com.f1j.math.Math.bytesToDouble(m_littleBuf, 0);
        }
    }

    /**
     * Consumes a full 8-byte double and narrows it, so a float field takes 8 bytes in the stream.
     */
    public final float getFloat() throws Exception
    {
        return (float) getDouble();
    }

    /**
     * The top byte needs no mask, because shifting left by 24 pushes its sign-extension bits out.
     * Example: bytes 01 00 00 80 give 0x80000001, which is negative.
     */
    public final int getInt() throws com.f1j.util.InvalidFileException, IOException
    {
    	if(( m_nBuf_seeJavaDoc + 4) <= m_nRecordLength_seeJavaDoc)
    	{
    		m_nBuf_seeJavaDoc += 4;
    		return((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc-4] & 0xFF) |
    			  (((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc-3] & 0xFF) << 8) |
    			  (((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc-2] & 0xFF) << 16) |
    			   (((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc-1] << 24));
    	}
    	else
    	{
    	    get(m_littleBuf, 0, 4);
    	    
    	    return(((int) m_littleBuf[0] & 0xFF) |
    	    	  (((int) m_littleBuf[1] & 0xFF) << 8) |
    	    	  (((int) m_littleBuf[2] & 0xFF) << 16) |
    	    	   (((int) m_littleBuf[3] << 24)));
    	}

    }

    /**
     * Same as readString(): a length prefix, then the characters.
     */
    public final String getString() throws Exception
    {
        return readString();
    }

    /**
     * Reads one byte at a time through get(), least significant first, so the value may cross into
     * a continuation record at any byte; each byte fills its own bits, so the addition works as an
     * OR.
     */
    public final long getLong() throws Exception
    {
        long i = 0;

        for (int j = 0; j < 8; j++)
        {
            long jj = (long) get();

            i += jj << (j * 8);
        }

        return i;
    }

    public final int getRGB() throws Exception
    {
        return getInt();
    }

    /**
     * Decodes an RK number from 4 bytes. If bit 1 is set, the upper 30 bits are a signed integer;
     * the arithmetic >> 2 keeps the sign. Otherwise the word with its low two bits cleared becomes
     * the upper half of a double whose lower 32 bits are zero. If bit 0 is set, the result is then
     * divided by 100. Examples: rk = 402 (0x192) gives 100.0; rk = 403 gives 1.0; rk = 0x3FF00000
     * gives 1.0.
     */
    public final double getRK() throws Exception
    {
        double d;
        int rk;

        if ((m_nBuf_seeJavaDoc + 4) <= m_nRecordLength_seeJavaDoc)
        {
            rk = ((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc] & 0xFF) | (((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc + 1] & 0xFF) << 8)
                    | (((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc + 2] & 0xFF) << 16) | (((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc + 3] << 24));

            m_nBuf_seeJavaDoc += 4;
        }
        else
            rk = getInt();

        // Bit 1: 30-bit integer, otherwise the high bits of a double
        if ((rk & 2) != 0)
            d = (double) (rk >> 2);
        else
            d = Double.longBitsToDouble((long) (rk & 0xFFFFFFFC) << 32);

        // Bit 0: value was multiplied by 100
        if ((rk & 1) != 0)
            d /= 100.0;

        return d;
    }

    /**
     * Same byte layout as getChar, but the cast to short makes values of 0x8000 and above
     * negative, so 0xFFFF reads as -1.
     */
    public final short getShort() throws com.f1j.util.InvalidFileException, IOException
    {
        if ((m_nBuf_seeJavaDoc + 2) <= m_nRecordLength_seeJavaDoc)
        {
            m_nBuf_seeJavaDoc += 2;

            return (short) (((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc - 2] & 0xFF) | ((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc - 1] << 8));
        }
        else
        {
            get(m_littleBuf, 0, 2);

            return (short) (((int) m_littleBuf[0] & 0xFF) | ((int) m_littleBuf[1] << 8));
        }
    }

    /**
     * True if either byte is nonzero; this matches getShort() != 0 without assembling the value on
     * the fast path.
     */
    public final boolean getShortBoolean() throws Exception
    {
        if ((m_nBuf_seeJavaDoc + 2) <= m_nRecordLength_seeJavaDoc)
        {
            m_nBuf_seeJavaDoc += 2;

            return (m_buf_seeJavaDoc[m_nBuf_seeJavaDoc - 2] != 0) || (m_buf_seeJavaDoc[m_nBuf_seeJavaDoc - 1] != 0);
        }
        else
            return (getShort() != 0);
    }

    /**
     * Returns an unsigned 16-bit value, 0..65535, as an int.
     */
    public final int getWord() throws com.f1j.util.InvalidFileException, IOException
    {
        if ((m_nBuf_seeJavaDoc += 2) <= m_nRecordLength_seeJavaDoc)
        {
            return (char) (((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc - 2] & 0xFF) | ((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc - 1] << 8));
        }
        else
        {
            // The cursor was advanced before the bounds test, so it is moved back before the split
            // read; otherwise get(byte[]) would start past the end of the record.
            m_nBuf_seeJavaDoc -= 2;

            get(m_littleBuf, 0, 2);

            return (char) (((int) m_littleBuf[0] & 0xFF) | ((int) m_littleBuf[1] << 8));
        }
    }

    /**
     * Reads the word at an absolute offset in the current record and leaves the cursor alone; it
     * throws if offset + 2 is past the record length.
     */
    public final int getWord(int offset) throws Exception
    {
        if (offset + 2 > m_nRecordLength_seeJavaDoc)
            throwCorruptFile();

        return (char) (((int) m_buf_seeJavaDoc[offset] & 0xFF) | ((int) m_buf_seeJavaDoc[offset + 1] << 8));
    }

    /**
     * Each pass skips what is left of the current record. If more bytes are still to be skipped,
     * the one-byte get reads the next record (type 60 required) and uses up its first byte, hence
     * n--. Example: 3 bytes left and n = 5: skip 3, so n = 2; the new record's first byte is read,
     * so n = 1; the next pass skips 1. n = 0 skips nothing.
     */
    public final void skip(int n) throws com.f1j.util.InvalidFileException, IOException
    {
        int cb;

        for (;;)
        {
            cb = n;

            if (cb > bytesLeft())
                cb = bytesLeft();

            m_nBuf_seeJavaDoc += cb;

            if ((n -= cb) == 0)
                break;

            get(m_littleBuf, 0, 1);

            n--;
        }
    }

    /**
     * In Unicode mode, a flag byte comes before the characters: bit 0 clear means one byte per
     * character, bit 3 adds a word with the count of rich-text runs, and bit 2 adds an int with
     * the length of extended data. From BIFF 8 on, each continuation record starts with a new flag
     * byte, so the width can change partway through a string. Otherwise cch raw bytes are
     * converted through m_tc. Returns the buffer passed in, a new MFCharBuffer when runs exist, or
     * a new CharBuffer.
     */
    public final CharBuffer readString(MFCharBuffer buffer, int cch)
            throws com.f1j.util.InvalidFileException, IOException
    {
        CharBuffer buf = buffer;

        if (m_bUnicode)
        {
            // Get the control flags for the string
            int ctl = get();

            // If this string has only character values < (0x100)
            // and no rich text runs and no extended data
            // and the string fits within the current record
            //     We can handle the common case quickly and directly
            if ((ctl == 0) && (buf == null) && (cch <= bytesLeft()))
            {
                // The fast path fills the buffer from the back while counting cch down to zero, so
                // the cursor is advanced afterwards by m_nLength rather than by cch.
                buf = new CharBuffer(cch);
                buf.m_nLength = cch;

                while (cch > 0)
                {
                    cch--;
                    buf.m_chars[cch] = (char) ((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc + cch] & 0xFF);
                }

                m_nBuf_seeJavaDoc += buf.m_nLength;

                return buf;
            }

            boolean bCompressed = (ctl & 0x01) == 0;
            boolean bRichText = (ctl & 0x08) != 0;
            boolean bExtended = (ctl & 0x04) != 0;

            // Number of rich text runs
            int nRuns = bRichText ? getWord() : 0;

            // Number of bytes of extended data
            int cchData = bExtended ? getInt() : 0;

            // Assume all we need is a CharBuffer
            if (buffer == null)
            {
                // If we angle for rich text
                if (nRuns != 0)
                    // Rebind the incoming parameter
                    buf = buffer = new MFCharBuffer(cch);
                else
                    buf = new CharBuffer(cch);
            }
            else
            {
                // Get rid of the current rich text if any
                buffer.m_textRuns = null;

                // Destroy the old and make room
                buffer.clear();

                // Make room
                buffer.growSize(cch);
            }

            // Reset remaining characters to transfer
            int cchRemaining = cch;

            // Character cache
            byte bCached = 0;

            // Character cached
            boolean bCharPending = false;

            // Transferred character count
            int nTxd = 0;

            // Each pass copies as many characters as fit in the rest of the current record, then
            // reads a type-60 continuation. If two-byte characters meet an odd byte at the end of
            // a record, that byte is kept in bCached and joined to the next record's first data
            // byte. Example: cch = 5 with two-byte characters and 7 bytes left: 3 characters are
            // copied, 1 byte is cached, and nTxd = 3. In the next record the flag byte is read,
            // the cached character is completed (nTxd = 4), and one more character is copied.
            for (;;)
            {
                // Remaining characters to transfer
                cchRemaining = cch - nTxd;

                if (bCompressed)
                {
                    // Restrict column of characters to bytes remaining
                    if (cchRemaining > (m_nRecordLength_seeJavaDoc - m_nBuf_seeJavaDoc))
                        cchRemaining = m_nRecordLength_seeJavaDoc - m_nBuf_seeJavaDoc;

                    // Inflate into rich text buffer
                    for (int i = 0; i < cchRemaining; i++)
                    {
                        char c = (char) ((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc++] & 0xFF);
                        buf.m_chars[buf.m_nLength++] = c;
                    }
                }
                else
                {
                    // If a byte was cached last record
                    //   complete the conversion
                    if (bCharPending && (m_nRecordLength_seeJavaDoc > m_nBuf_seeJavaDoc))
                    {
                        char c = (char) (((int) bCached & 0xFF) | ((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc++] << 8));
                        buf.m_chars[buf.m_nLength++] = c;

                        bCharPending = false;
                        cchRemaining--;
                        nTxd++;
                    }

                    // Restrict column of characters to words remaining
                    if (cchRemaining > ((m_nRecordLength_seeJavaDoc - m_nBuf_seeJavaDoc) / 2))
                        cchRemaining = (m_nRecordLength_seeJavaDoc - m_nBuf_seeJavaDoc) / 2;

                    // Transfer uncompressed values into rich text buffer
                    for (int i = 0; i < cchRemaining; i++)
                    {
                        char c = (char) (((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc] & 0xFF) | ((int) m_buf_seeJavaDoc[m_nBuf_seeJavaDoc + 1] << 8));

                        // Increment to next character slot
                        m_nBuf_seeJavaDoc += 2;

                        buf.m_chars[buf.m_nLength++] = c;
                    }

                    // If there is a half character pending
                    if (((nTxd + cchRemaining) < cch) && (m_nBuf_seeJavaDoc < m_nRecordLength_seeJavaDoc))
                    {
                        // Cache half character for next pass
                        bCached = m_buf_seeJavaDoc[m_nBuf_seeJavaDoc++];

                        // Set pending flag
                        bCharPending = true;
                    }
                }

                // Add to running total
                nTxd += cchRemaining;

                // If everything is transferred
                if (nTxd == cch)
                    // Stop reading
                    break;

                // Read another record
                readRecord();

                // A string can continue only into a type-60 record; any other record type means
                // the file is corrupt.
                if (m_nRecordType != 60)
                    throwCorruptFile();

                // Before BIFF 8, continuation records carry no flag byte, so the previous width
                // stays in force.
                if (getBiffVersion() >= 8)
                    // Determine new character type
                    bCompressed = (get() & 0x01) == 0;

            }

            // If we have rich text
            if (nRuns != 0)
            {
                // Each run is a pair of words: the start position and the font index. If the first
                // run starts after position 0, slot 0 gets a FontItem with no font set, to cover
                // the leading text. Example: nRuns = 2 and the first start is 3 give an array of 3
                // slots, with the two pairs in slots 1 and 2. A new pair is read only while slots
                // remain, so exactly nRuns pairs are consumed.
                int ichMac = getWord(); // Next position in run
                int ifnt = getWord(); // Font index

                // If text is not defaulted at position zero
                FontItem[] fontItems = new FontItem[nRuns + (ichMac > 0 ? 1 : 0)];

                // Add a default entry at position zero
                if (ichMac > 0)
                    fontItems[0] = new FontItem();

                // For each remaining run
                for (int i = ichMac > 0 ? 1 : 0; i < fontItems.length;)
                {
                    // Create a new font item
                    fontItems[i] = new FontItem();

                    // Set the font item's font
                    fontItems[i].m_font = m_book.getFont(ifnt);

                    // Set the font item's starting position
                    fontItems[i].m_iPos = ichMac;

                    // Increment to next run
                    i++;

                    if (i < fontItems.length)
                    {
                        ichMac = getWord();
                        ifnt = getWord();
                    }
                }

                // Store the font items and associate the
                // font items array with the CharBuffer
                buffer.m_textRuns = new MFTextRuns(fontItems);
            }

            // If extended data is present
            if (cchData > 0)
                skip(cchData);

            return buf;
        }

        // Create a string buffer if one is not provided
        if (buf == null)
            buf = new CharBuffer(cch);

        // The raw bytes are collected in m_cvtStringBuf, which is grown to cch and may be filled
        // across continuation records, and then converted into buf by m_tc.
        growCvtStringBuf(cch);

        get(m_cvtStringBuf, 0, cch);

        m_tc.toUnicode(buf, m_cvtStringBuf, 0, cch);

        return buf;
    }

    /**
     * The length prefix is a word from BIFF 8 on and one byte before that; a null buf lets
     * readString create the buffer.
     */
    final CharBuffer readString(MFCharBuffer buf) throws Exception
    {
        int cch;

        if (getBiffVersion() >= 8)
            cch = getWord();
        else
            cch = get();

        return readString(buf, cch);
    }

    // UNICODE
    public final String readString(int cch) throws com.f1j.util.InvalidFileException, IOException
    {
        if (getBiffVersion() >= 8)
        {
            readString(m_cb, cch);

            return m_cb.toString();
        }
        else
        {
            if ((m_nBuf_seeJavaDoc + cch) > m_nRecordLength_seeJavaDoc)
                throwCorruptFile();

            m_nBuf_seeJavaDoc += cch;

            return new String(m_buf_seeJavaDoc, 0, m_nBuf_seeJavaDoc - cch, cch);
        }
    }

    public final String readString() throws com.f1j.util.InvalidFileException, IOException
    {
        return readString((getBiffVersion() >= 8) ? getWord() : get());
    }

    /*
     * Peeking reuses readRecord() with the peek flag set; the peeked record
     * is kept in the m_peek* fields until the next readRecord().
     */
    private boolean      m_bPeek = false;
    int                  m_nPrevRecordType;
    InputStream          m_inputStream;

    /**
     * Fills b from the current record and reads a type-60 continuation record each time the
     * current one runs out; any other record type throws. A new record is read only when bytes are
     * still needed, so a copy that ends exactly at the end of a record leaves the next record
     * unread. cb = 0 copies nothing.
     */
    public final void get(byte[] b, int off, int cb) throws com.f1j.util.InvalidFileException, IOException
    {
        int lenAvail;

        for (int total = 0; total < cb; total += lenAvail)
        {
            lenAvail = (cb - total);

            if (lenAvail > (m_nRecordLength_seeJavaDoc - m_nBuf_seeJavaDoc))
                lenAvail = m_nRecordLength_seeJavaDoc - m_nBuf_seeJavaDoc;

            System.arraycopy(m_buf_seeJavaDoc, m_nBuf_seeJavaDoc, b, total, lenAvail);

            m_nBuf_seeJavaDoc += lenAvail;

            if ((total + lenAvail) < cb)
            {
                readRecord();

                if (m_nRecordType != 60)
                    throwCorruptFile();
            }
        }
    }

    /**
     * Prints a debug dump to standard output: first the type as 4 hex digits, then the record
     * rebuilt with its 4-byte little-endian header, in rows of 16 bytes. Each row has two groups
     * of eight hex bytes, padded with "--", then the bytes 0x20 to 0x7E as characters and '.' for
     * all others. Example: a record of length 16 is 20 bytes, so it prints two rows, the second
     * with 4 bytes and 12 "--" slots.
     */
    protected final void dumpRecord(int nRecordType)
    {
        CharBuffer h = new CharBuffer();
        h.append(":  (");
        h.appendHex(nRecordType & 0xFFFF, 4);
        h.append("h)");
        System.out.println(h);

        int cb = m_nRecordLength_seeJavaDoc + 4;
        byte[] b = new byte[cb];
        b[0] = (byte) nRecordType;
        b[1] = (byte) (nRecordType >>> 8);
        b[2] = (byte) m_nRecordLength_seeJavaDoc;
        b[3] = (byte) (m_nRecordLength_seeJavaDoc >>> 8);
        System.arraycopy(m_buf_seeJavaDoc, 0, b, 4, m_nRecordLength_seeJavaDoc);

        for (int i = 0; i < cb; i += 16)
        {
            h.clear();
            h.append(":  ");

            int j;

            for (j = 0; j < 8; j++)
            {
                if ((i + j) < cb)
                    h.appendHex(((int) b[i + j]) & 0xFF, 2);
                else
                    h.append("--");

                h.append(' ');
            }

            h.append(' ');

            for (; j < 16; j++)
            {
                if ((i + j) < cb)
                    h.appendHex(((int) b[i + j]) & 0xFF, 2);
                else
                    h.append("--");

                h.append(' ');
            }

            h.append(' ');

            for (j = 0; (j < 16) && ((i + j) < cb); j++)
            {
                int k = ((int) b[i + j]) & 0xFF;

                if ((k < 0x20) || (k >= 0x7F))
                    h.append('.');
                else
                    h.append((char) k);
            }

            System.out.println(h);
        }
    }

    /**
     * Unwraps a disguised record. A record whose type is not 0x0809 and whose data starts by
     * repeating its own type has those 2 bytes skipped. If the type is 0x0851, the word after an
     * index word gives the real type and the next word gives the real length; the record is cut to
     * that length, and the method calls itself to check the inner record. The method works on
     * local copies of either the main or the peek state, and the finally block writes them back
     * even if a corrupt-file exception is thrown.
     */
    final void checkExtendedHeader(boolean bPeek) throws com.f1j.util.InvalidFileException, IOException
    {
        boolean bExtended = false;

        byte[] b = m_buf_seeJavaDoc;
        int nBuf = m_nBuf_seeJavaDoc;
        int nLen = m_nRecordLength_seeJavaDoc;
        int nType = m_nRecordType;
        int nStealthLevel = m_nStealthLevel;
        int nPrevType = m_nPrevRecordType;

        if (bPeek)
        {
            b = m_peekBuf;
            nBuf = m_nPeekBuf;
            nLen = m_nPeekRecordLength;
            nType = m_nPeekRecordType;
            nStealthLevel = m_nPeekStealthLevel;
            m_nPrevRecordType = m_nPeekPrevRecordType;
        }

        try
        {
            // If this record is a single level disguise
            //     Peel off the next layer to reach the truth
            if (((nType != 0x0809)) && (nLen >= 2)
                    && ((b[nBuf] & 0xff) == (nType & 0xff)) && ((b[nBuf + 1] & 0xff) == ((nType >>> 8) & 0xff)))
            {
                // Skip the repeated record type
                nBuf += (2);

                // Example: data 51 08, two index bytes, 04 02, 06 00, with the cursor at 0 and the
                // record type 0x0851, gives type 0x0204, cursor 8 and length 14; the original
                // length must be at least 14.
                if ((nType >= 0x0802) && (nLen >= 4) && (nType == 0x0851)
                        && (nLen >= (nBuf + 6)))
                {
                    // Must not be more than one layer deep
                    if (nStealthLevel != 0)
                        throwCorruptFile();

                    // R Index
                    nBuf += (2);

                    // Remembered record number
                    nType = (int) b[nBuf] & 0xFF | ((int) b[nBuf + 1] & 0xFF) << 8;

                    nBuf += (2);

                    // Remembered record length
                    int data = (int) b[nBuf] & 0xFF | ((int) b[nBuf + 1] & 0xFF) << 8;

                    nBuf += (2);

                    // If the remembered length cannot be supported
                    //    Then the record is corrupt
                    if ((nBuf + data) > nLen)
                        throwCorruptFile();

                    // Shorten record to remembered length
                    nLen = nBuf + data;

                    // Track disguised depth
                    nStealthLevel = 10;

                    // Remember to peel off the next layer
                    bExtended = true;
                }
            }
        }
        finally
        {
            if (bPeek)
            {
                m_peekBuf = b;
                m_nPeekBuf = nBuf;
                m_nPeekRecordLength = nLen;
                m_nPeekRecordType = nType;
                m_nPeekStealthLevel = nStealthLevel;
                m_nPeekPrevRecordType = nPrevType;

                m_bPeek = true;
            }
            else
            {
                m_buf_seeJavaDoc = b;
                m_nBuf_seeJavaDoc = nBuf;
                m_nRecordLength_seeJavaDoc = nLen;
                m_nRecordType = nType;
                m_nStealthLevel = nStealthLevel;
                m_nPrevRecordType = nPrevType;
            }
        }

        if (bExtended == true)
            checkExtendedHeader(bPeek);
    }

    /**
     * If a peeked record is waiting, a normal read makes it current by copying its bytes into the
     * main buffer, while a further peek returns at once, so repeated peekRecord calls see the same
     * record. A pending m_firstRecord comes before the stream. Otherwise the record is read into
     * locals, and the finally block commits them to either the peek state or the main state. bRaw
     * forces the 4-byte header form even when m_bCompressed is set.
     */
    final void readRecord(boolean bRaw, boolean bPeek) throws com.f1j.util.InvalidFileException, IOException
    {
        // If there is a peek buffer
        if (m_bPeek == true)
        {
            // If this isn't a peek request
            if (bPeek == false)
            {
                // Pop the peek buffer back onto the record stream
                System.arraycopy(m_peekBuf, 0, m_buf_seeJavaDoc, 0, m_peekBuf.length);

                m_nBuf_seeJavaDoc = m_nPeekBuf;
                m_nRecordLength_seeJavaDoc = m_nPeekRecordLength;
                m_nRecordType = m_nPeekRecordType;
                m_nStealthLevel = m_nPeekStealthLevel;
                m_nPrevRecordType = m_nPeekPrevRecordType;
                m_bPeek = false;
            }

            return;
        }

        // If there is a first record to process
        if (m_firstRecord != null)
        {
            // initialize
            m_nStealthLevel = 0;

            // Process the first record
            readFirstRecord();
        }
        else
        {
            // Set when the record carries an extended header
            boolean bExtended = false;

            byte[] b = m_buf_seeJavaDoc;
            int nBuf = m_nBuf_seeJavaDoc;
            int nLen = m_nRecordLength_seeJavaDoc;
            int nType = m_nRecordType;
            int nStealthLevel = m_nStealthLevel;
            int nPrevType = m_nPrevRecordType;

            if (bPeek == true)
            {
                // If there is no peek buffer
                if ((b = m_peekBuf) == null)
                {
                    // Allocate a peek buffer
                    m_peekBuf = new byte[m_buf_seeJavaDoc.length];

                    b = m_peekBuf;
                }
            }

            try
            {
                // initialize
                nStealthLevel = 0;

                // Continuation records do not become the previous type. For the sequence A, 60, B,
                // getPrevRecordType is A while B is current.
                if (nType != 60)
                    nPrevType = nType;

                // The compressed form starts with one index byte. The type comes from m_oldRecords
                // at that index; for a non-negative type, the length comes from m_oldLengths at
                // the same index. Otherwise a length byte follows, and 0xFF there means a 16-bit
                // little-endian length follows, read first into b. Example: 0x10 means 16 bytes;
                // FF 2C 01 means 300. This path neither decrypts nor checks for an extended
                // header.
                if (m_bCompressed && !bRaw)
                {
                    int index = m_inputStream.read();

                    if ((index < 0) || (index >= m_oldRecords.length))
                        throwCorruptFile();

                    nType = m_oldRecords[index];

                    nLen = (nType < 0) ? -1 : m_oldLengths[index];
                    if (nLen < 0)
                    {
                        nLen = m_inputStream.read();
                        if (nLen == -1)
                            throwCorruptFile();

                        if (nLen == 0xFF)
                        {
                            if (m_inputStream.read(b, 0, 2) != 2)
                                throwCorruptFile();

                            nLen = ((int) b[0] & 0xFF) | (((int) b[1] & 0xFF) << 8);
                        }
                    }

                    // The data must fit in the buffer less 4 header bytes, and a short read counts
                    // as a corrupt file.
                    if ((nLen > (iRwBufSize_seeJavaDoc - 4))
                            || (m_inputStream.read(b, 0, nLen) != nLen))
                        throwCorruptFile();

                    nBuf = 0;
                }
                else
                {
                    // The position is taken before the header is read, because the cipher's
                    // nextRecord is given the file position where the record starts.
                    int fileLoc = 0;
                    if (m_bEncrypted)
                        fileLoc = (int) m_inputStream.getPosition();

                    if (m_inputStream.read(b, 0, 4) != 4)
                        throwCorruptFile();

                    nLen = ((int) b[2] & 0xFF) | (((int) b[3] & 0xFF) << 8);
                    nType = ((int) b[0] & 0xFF) | (((int) b[1] & 0xFF) << 8);

                    if (!isF1File() && 0xf7cf <= nType && nType <= 0xf7ff)
                        nType = -1;

                    if ((nLen > (iRwBufSize_seeJavaDoc - 4))
                            || (m_inputStream.read(b, 0, nLen) != nLen))
                        throwCorruptFile();

                    // If encrypted
                    if (m_bEncrypted)
                    {
                        // reset cipher at next record
                        m_cipher.nextRecord(fileLoc, nLen);

                        // Every record first passes through nextRecord. Types 47, 225 and 2057
                        // then call cycle(nLen) and are not changed, type 133 calls neither
                        // method, and all other types are decrypted in place.
                        switch (nType)
                        {
                            case 47: // Not encrypted; advance the cipher
                            case 225:
                            case 2057:
                                m_cipher.cycle(nLen);
                                break;

                            case 133: // Does not encrypt
                                break;

                            default: // Decrypt everything else
                                m_cipher.decrypt(b, 0, nLen);
                                break;
                        }
                    }

                    nBuf = 0;

                    // Check for Rampart extended record
                    bExtended = (nType & 0x800) != 0;
                }
            }
            finally
            {
                // The locals are committed even when a corrupt-file exception is thrown partway
                // through, so after a failure the fields hold whatever header values had been
                // read. A peek writes only m_peekBuf, which is allocated the same size as the main
                // buffer, and leaves the current record alone.
                if (bPeek)
                {
                    m_peekBuf = b;
                    m_nPeekBuf = nBuf;
                    m_nPeekRecordLength = nLen;
                    m_nPeekRecordType = nType;
                    m_nPeekStealthLevel = nStealthLevel;
                    m_nPeekPrevRecordType = nPrevType;

                    m_bPeek = true;
                }
                else
                {
                    m_buf_seeJavaDoc = b;
                    m_nBuf_seeJavaDoc = nBuf;
                    m_nRecordLength_seeJavaDoc = nLen;
                    m_nRecordType = nType;
                    m_nStealthLevel = nStealthLevel;
                    m_nPrevRecordType = nPrevType;
                }
            }

            // Runs after the commit, because checkExtendedHeader reads its input from the fields
            // the finally block just set.
            if (bExtended == true)
                checkExtendedHeader(bPeek);
        }
    }

    /**
     * Parses the record already held in m_firstRecord, using the same two header forms as
     * readRecord, and copies its data into the main buffer. The finally block clears m_firstRecord
     * even on failure, so each later readRecord reads from the stream.
     */
    final void readFirstRecord() throws com.f1j.util.InvalidFileException, IOException
    {
        try
        {
            int nLen;
            int nType;
            int index = 0;

            if (m_bCompressed)
            {
                // The mask keeps the index in 0..255, so only the upper bound can fail.
                int nBiffIndex = 0xFF & (int) m_firstRecord[index++];

                if ((nBiffIndex < 0) || (nBiffIndex >= m_oldRecords.length))
                    throwCorruptFile();

                m_nRecordType = m_oldRecords[nBiffIndex];

                if (m_nRecordType >= m_oldLengths.length)
                    throwCorruptFile();

                nLen = (m_nRecordType < 0) ? -1 : m_oldLengths[m_nRecordType];
                if (nLen < 0)
                {
                    nLen = 0xFF & (int) m_firstRecord[index++];
                    if (nLen == 0xFF)
                    {
                        // The two length bytes must lie inside m_firstRecord before they are read.
                        if ((index + 2) > m_firstRecord.length)
                            throwCorruptFile();

                        nLen = ((int) m_firstRecord[index] & 0xFF) | (((int) m_firstRecord[index + 1] & 0xFF) << 8);
                        index += 2;
                    }
                }

                if ((nLen > (iRwBufSize_seeJavaDoc - 4))
                        || ((index + nLen) > m_firstRecord.length))
                    throwCorruptFile();

                m_nRecordLength_seeJavaDoc = nLen;

                System.arraycopy(m_firstRecord, index, m_buf_seeJavaDoc, 0, nLen);

                m_nBuf_seeJavaDoc = 0;
            }
            else
            {
                // In the header form, the length is in bytes 2 and 3 and the type in bytes 0 and
                // 1, both little-endian.
                nLen = ((int) m_firstRecord[2 + index] & 0xFF) | (((int) m_firstRecord[3 + index] & 0xFF) << 8);
                nType = ((int) m_firstRecord[index] & 0xFF) | (((int) m_firstRecord[1 + index] & 0xFF) << 8);

                index += 4;

                if ((nLen > (iRwBufSize_seeJavaDoc - 4))
                        || ((index + nLen) > m_firstRecord.length))
                    throwCorruptFile();

                m_nRecordLength_seeJavaDoc = nLen;
                m_nRecordType = nType;

                System.arraycopy(m_firstRecord, index, m_buf_seeJavaDoc, 0, nLen);

                m_nBuf_seeJavaDoc = 0;

                // Check for Rampart extended record
                if ((nType & 0x800) != 0)
                    checkExtendedHeader(false);
            }

            // Point to the beginning of the buffer
            m_nBuf_seeJavaDoc = 0;
        }
        finally
        {
            // The first record is consumed only once
            m_firstRecord = null;
        }
    }

    public final int getRecordType()
    {
        return m_nRecordType;
    }

    public final int getPrevRecordType()
    {
        return m_nPrevRecordType;
    }

    /**
     * Reads the next record into the peek state without touching the current record or its cursor,
     * and returns the peeked type; the next readRecord makes that record current.
     */
    public final int peekRecord() throws com.f1j.util.InvalidFileException, IOException
    {
        readRecord(false, true);

        return m_nPeekRecordType;
    }

    public final void readRecord() throws com.f1j.util.InvalidFileException, IOException
    {
        readRecord(false, false);
    }

    /**
     * Same as readRecord, but it always expects a 4-byte header, even when the file is compressed.
     */
    final void readChartRecord() throws Exception
    {
        readRecord(true, false);
    }

    /**
     * From F1 version 0x0700 a row is a 32-bit int; before that it is an unsigned 16-bit word.
     * Values below 0 or above m_iMaxRow are corrupt. Example: version 0x0600 and bytes FF FF give
     * 65535, which is then checked against m_iMaxRow.
     */
    public final int readRow() throws com.f1j.util.InvalidFileException, IOException
    {
        int nRow;

        if (getF1Version() >= 0x0700)
            nRow = getInt();
        else
            nRow = 0xFFFF & getWord();

        if ((nRow < 0) || (nRow > m_iMaxRow))
            throwCorruptFile();

        return nRow;
    }

    /**
     * Always an unsigned 16-bit word, so it cannot be negative; only the m_iMaxCol bound is
     * checked.
     */
    public final int readCol() throws com.f1j.util.InvalidFileException, IOException
    {
        int nCol = 0xFFFF & getWord();

        if (nCol > m_iMaxCol)
            throwCorruptFile();

        return nCol;
    }

    /**
     * F1 files store a 32-bit int. Otherwise the value is a signed 16-bit short, and its extremes
     * stand for the int extremes: 0x7FFF becomes Integer.MAX_VALUE and -0x8000 becomes
     * Integer.MIN_VALUE, while 0x7FFE stays 32766.
     */
    public final int readExcelShortOrF1IntWithMinMaxValues() throws com.f1j.util.InvalidFileException, IOException
    {
        if (isF1File())
            return getInt();

        short s = getShort();

        if (s == 0x7fff)
            return Integer.MAX_VALUE;
        else if (s == (short) (-0x8000))
            return Integer.MIN_VALUE;
        else
            return (int) s;
    }

    /**
     * Excel files use a signed short, so FF FF reads as -1; all other files use a 32-bit int.
     */
    public final int readExcelShortOrF1Int() throws com.f1j.util.InvalidFileException, IOException
    {
        return isExcelFile() ? (int) getShort() : getInt();
    }

    /**
     * In Excel files the word is unsigned, so FF FF reads as 65535.
     */
    public final int readExcelWordOrF1Int() throws com.f1j.util.InvalidFileException, IOException
    {
        return isExcelFile() ? getWord() : getInt();
    }

    /**
     * In Excel files the byte is signed, so 0xFF gives -1; the unsigned form below gives 255.
     */
    public final int readExcelByteOrF1Int() throws Exception
    {
        return isExcelFile() ? (int) getByte() : getInt();
    }

    public final int readExcelUnsignedByteOrF1Int() throws com.f1j.util.InvalidFileException, IOException
    {
        return isExcelFile() ? get() : getInt();
    }

    /**
     * Before F1 version 0x0700 a column is one byte; from that version on it is a word, and both
     * are checked against m_iMaxCol.
     */
    public final int readOldCol() throws Exception
    {
        int nCol = (getF1Version() >= 0x0700) ? getWord() : get();

        if (nCol > m_iMaxCol)
            throwCorruptFile();

        return nCol;
    }

    /**
     * Callback type: read receives the current record type and the sheet and returns a boolean,
     * and onBookFinished is a separate hook that may throw F1Exception.
     */
    public static interface SubReader
    {
        boolean read(int nRecordType, SheetImpl sheet) throws Exception;

        void onBookFinished() throws F1Exception;
    }

    /**
     * Sign-extends the low bits-wide field when its top bit is set. Examples: x = 0x3FF with bits
     * = 10 has 0x200 set, so it becomes -1; x = 0x1FF stays 511.
     */
    public static final int fixupSigned(int x, int bits)
    {
        if ((x & (1 << (bits - 1))) == 0)
            return x;

        return x | (-1 << bits);
    }

    /**
     * Gives back the reference taken by addRef in the constructor and clears the field, so a
     * second call does nothing.
     */
    public final void releaseStream() throws IOException
    {
        if (m_inputStream == null)
            return;

        m_inputStream.release();

        m_inputStream = null;
    }

    public static final void throwCorruptFile() throws com.f1j.util.InvalidFileException
    {
        throw new com.f1j.util.InvalidFileException();
    }

    public static final void throwCorruptFile(Throwable ex) throws com.f1j.util.InvalidFileException
    {
        throw new com.f1j.util.InvalidFileException(ex);
    }

    public static final void throwUnsupportedFeature() throws Exception
    {
        // The numeric code 45 is passed to F1Exception as it stands.
        throw new F1Exception((short) 45);
    }

    /**
     * Builds a path string from an encoded form: codes 1 to 8 are control codes and every other
     * character is copied as it is. Codes 1, 2 and 5 are allowed only at the start of the result.
     * If a code-5 name reaches the end of the input, the text is parsed as a URL; otherwise it is
     * treated as a File. Example: code 1, 'C', "docs", code 3, "a.xls" gives C: + separator + docs
     * + separator + a.xls. Any failure while creating the ARL is rethrown as InvalidFileException.
     */
    protected static ARL decodeARL(String s) throws com.f1j.util.InvalidFileException
    {
        StringBuffer m = new StringBuffer();

        boolean urlForm = false;
        char[] msg = s.toCharArray();

        for (int i = 0; i < msg.length; i++)
        {
            int n;

            switch (msg[i])
            {
                // Root directory
                case 2:
                    if (m.length() > 0)
                        throw new com.f1j.util.InvalidFileException();
                    
                    m.append(File.separatorChar);
                    break;

                // Directory separator
                case 3:
                    m.append(File.separatorChar);
                    break;

                // Length-prefixed name; a name ending the string is a URL
                case 5:
                    if (m.length() > 0)
                        throw new com.f1j.util.InvalidFileException();

                    // Skip to character count
                    i++;

                    // Fetch two-byte prefixed number of characters
                    n = msg[i] & 0xFFFF;

                    // Skip to first character
                    i++;

                    // Append n characters starting at index i
                    m.append(s.substring(i, i + n));

                    // Skip past source substring
                    i += n;

                    // A name followed by more input gets a separator; a name that ends the input
                    // marks the URL form.
                    if (i < msg.length)
                        m.append(File.separatorChar);
                    else
                        urlForm = true;
                    
                    break;

                // Parent directory
                case 4:
                    m.append("..");
                    m.append(File.separatorChar);

                    // Falls through to the ignored codes

                // Ignored codes
                case 0x0006:

                case 0x00007:

                case 0x0008:
                    break;

                // Drive letter, or '@' for a UNC path
                case 0x0001:
                    if (m.length() > 0)
                        throw new com.f1j.util.InvalidFileException();

                    char c = msg[++i];

                    if (c == '@')
                    {
                        m.append(File.separatorChar);
                        m.append(File.separatorChar);
                        break;
                    }

                    m.append(c);
                    m.append(':');
                    m.append(File.separatorChar);
                    break;

                default:
                    m.append(msg[i]);
                    break;
            }
        }

        try
        {
            // Both forms go through ARL.getARL; a malformed URL throws here and is wrapped below.
            return urlForm ? ARL.getARL(new URL(m.toString()))
                    : ARL.getARL(new File(m.toString()));
        }
        catch (Exception e)
        {
            throw new com.f1j.util.InvalidFileException(e);
        }
    }
}
