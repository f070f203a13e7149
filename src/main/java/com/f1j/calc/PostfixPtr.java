/*
 * Reads and writes a formula's postfix token stream held in a byte array that can grow, using one
 * cursor, m_iOffset. Every get or put without a position argument advances the cursor, and every
 * positional variant works relative to it without moving it. Words and ints are little-endian;
 * two-byte tokens are written either directly or, when m_bF17 is clear, as a 0x18 prefix plus a
 * code byte that getToken maps back. Cell references pass through the shared m_iRow1 to
 * m_bCol2Relative fields: getRef decodes into them and putRef encodes from them, in a layout
 * picked by m_eRWType. Forward jumps are reserved with addGoto and patched by checkGotos once the
 * target token is reached.
 */
package com.f1j.calc;

import com.f1j.ss.BookImpl;
import com.f1j.util.CharBuffer;
import com.f1j.util.ValueArray;

public class PostfixPtr extends Base {

    /**
     * Number of pending jumps; entries 0 to m_iGotoCount-1 of the three parallel arrays below are
     * live, and index i describes the same jump in each.
     */
    int m_iGotoCount;
    Token[] m_gotos;
    int[] m_iGotoOffsets;
    int[] m_iGotoAdjustments;

    /**
     * The token bytes; init(PostfixPtr) and copy take the other pointer's array reference, so two
     * pointers can write into one array.
     */
    byte[] m_postfix;
    int m_iOffset;

    BookImpl m_book;

    /**
     * Selects the reference layout in getRef and putRef: 3 means 32-bit rows and 16-bit columns, 2
     * or 5 means 16-bit rows and columns with both relative flags in the column word, and any
     * other value means a 16-bit row carrying both flags with an 8-bit column.
     */
    short m_eRWType;
    /**
     * Set by putRef when a reference does not fit the row or column mask; nothing here clears it.
     */
    boolean m_bHadUnsupportedFeature;

    PostfixPtr m_arrayPostfix;

    PostfixPtr() {
    }

    PostfixPtr(byte[] data) {
        m_postfix = data;
    }

    /**
     * Grows the array to the larger of offset+amount and twice the old length. Example: length 16,
     * offset 14, amount 4 gives 18 >= 16, and 18 < 32, so the new length is 32.
     */
    void checkSize(int amount) {
        int len = m_postfix.length;
        // The >= test also grows on an exact fit, so there is always at least one spare byte after
        // the reserved amount.
        if ((m_iOffset + amount) >= len) {
            int newlen = m_iOffset + amount;
            if (newlen < (len * 2)) {
                newlen = len * 2;
            }
            byte[] tmp = new byte[newlen];
            System.arraycopy(m_postfix, 0, tmp, 0, m_postfix.length);
            m_postfix = tmp;
        }
    }

    void init() {
        m_postfix = null;
        m_iOffset = 0;
    }

    final void init(byte[] data) {
        m_postfix = data;
        m_iOffset = 0;
    }

    final void init(byte[] data, int offset) {
        m_postfix = data;
        m_iOffset = offset;
    }

    final void init(PostfixPtr postfix) {
        m_postfix = postfix.m_postfix;
        m_iOffset = postfix.m_iOffset;
    }

    final void copy(PostfixPtr postfix) {
        m_postfix = postfix.m_postfix;
        m_iOffset = postfix.m_iOffset;
    }

    final boolean isNull() {
        return m_postfix == null;
    }

    /**
     * Returns 0 to 255 and advances by one; getByte(pos) reads pos bytes from the cursor without
     * moving it, so pos may be negative.
     */
    final int getByte() {
        return m_postfix[m_iOffset++] & 0xff;
    }

    final int getByte(int pos) {
        return m_postfix[m_iOffset + pos] & 0xff;
    }

    public void putByte(int b) {
        m_postfix[m_iOffset++] = (byte)b;
    }

    /**
     * Writes the 0x18 prefix at cursor+pos and returns the matching code byte in the high byte, so
     * that t >>> 8 gives the second byte to write.
     */
    final short convertToken(int pos, short token) {
        byte saved = 0;
        // putToken passes -1 here, overwriting the low token byte it has just written.
        m_postfix[m_iOffset + pos] = 0x18;

        switch (token) {
            case 0x80:
                saved = 1;
                break;
            case 0x1a0:
                saved = 2;
                break;
            case 0x2a0:
                saved = 3;
                break;
            case 0x1c0:
                saved = 6;
                break;
            case 0x2c0:
                saved = 7;
                break;
            case 0x3a0:
                saved = 10;
                break;
            case 0x4a0:
                saved = 11;
                break;
            case 0x5a0:
                saved = 12;
                break;
            case 0x6a0:
                saved = 13;
                break;
            case 0x5c0:
                saved = 14;
                break;
            case 0x6c0:
                saved = 15;
                break;
            case 0x780:
                saved = 16;
                break;
            case 0x880:
                saved = 29;
                break;
        }

        // An unlisted token leaves saved at 0, so the second byte written is 0. Example: 0x2c0
        // maps to 7 and returns 0x0700.
        return (short)((saved & 0xff) << 8);
    }

    /**
     * Codes up to 127 take one byte. For larger codes, 0x1a0 is written as 0xa0 0x01 when m_bF17
     * is set, and as 0x18 0x02 when it is clear, because convertToken replaces the 0xa0 with 0x18.
     */
    public void putToken(int token) {
        m_postfix[m_iOffset++] = (byte)token;
        if (token > 127) {
            int t = token;
            if (!m_bF17) {
                t = (convertToken(-1, (short)token) & 0xffff);
            }
            m_postfix[m_iOffset++] = (byte)(t >>> 8);
        }
    }

    /**
     * Uses the same encoding as putToken(int).
     */
    public void putOperandToken(int token) {
        m_postfix[m_iOffset++] = (byte)token;
        if (token > 127) {
            int t = token;
            if (!m_bF17) {
                t = (convertToken(-1, (short)token) & 0xffff);
            }
            m_postfix[m_iOffset++] = (byte)(t >>> 8);
        }
    }

    void putByte(int value, int pos) {
        m_postfix[pos + m_iOffset] = (byte)value;
    }

    /**
     * Reads an unsigned little-endian word: the bytes 0x34 0x12 give 0x1234.
     */
    final int getWord() {
        int val = (m_postfix[m_iOffset] & 0xff) | ((m_postfix[m_iOffset + 1] & 0xff) << 8);
        m_iOffset += 2;
        return val;
    }

    final int getWord(int pos) {
        pos += m_iOffset;
        return (m_postfix[pos] & 0xff) | ((m_postfix[pos + 1] & 0xff) << 8);
    }

    /**
     * Keeps only the low 16 bits of word.
     */
    public void putWord(int word) {
        m_postfix[m_iOffset] = (byte)word;
        m_postfix[m_iOffset + 1] = (byte)(word >> 8);
        m_iOffset += 2;
    }

    void putWord(int word, int pos) {
        m_postfix[pos + m_iOffset] = (byte)word;
        m_postfix[pos + m_iOffset + 1] = (byte)(word >> 8);
    }

    final double getDouble() {
        double val = com.f1j.math.Math.bytesToDouble(m_postfix, m_iOffset);
        m_iOffset += 8;
        return val;
    }

    final double getDouble(int pos) {
        pos += m_iOffset;
        return com.f1j.math.Math.bytesToDouble(m_postfix, pos);
    }

    public void putDouble(double value) {
        com.f1j.math.Math.doubleToBytes(value, m_postfix, m_iOffset);
        m_iOffset += 8;
    }

    void putDouble(double value, int pos) {
        pos += m_iOffset;
        com.f1j.math.Math.doubleToBytes(value, m_postfix, pos);
    }

    final int getInt() {
        int val = (m_postfix[m_iOffset] & 0xff) | ((m_postfix[m_iOffset + 1] & 0xff) << 8)
                | ((m_postfix[m_iOffset + 2] & 0xff) << 16) | ((m_postfix[m_iOffset + 3] & 0xff) << 24);
        m_iOffset += 4;
        return val;
    }

    final int getInt(int pos) {
        pos += m_iOffset;
        return (m_postfix[pos] & 0xff) | ((m_postfix[pos + 1] & 0xff) << 8)
                | ((m_postfix[pos + 2] & 0xff) << 16) | ((m_postfix[pos + 3] & 0xff) << 24);
    }

    /**
     * Sign-extends the word: the bytes 0xff 0xff give -1 here, whereas getWord gives 65535.
     */
    final short getShort() {
        short val = (short)((m_postfix[m_iOffset] & 0xff) | ((m_postfix[m_iOffset + 1] & 0xff) << 8));
        m_iOffset += 2;
        return val;
    }

    final int getShort(int pos) {
        pos += m_iOffset;
        return (short)((m_postfix[pos] & 0xff) | ((m_postfix[pos + 1] & 0xff) << 8));
    }

    void putInt(int value) {
        m_postfix[m_iOffset] = (byte)value;
        m_postfix[m_iOffset + 1] = (byte)(value >> 8);
        m_postfix[m_iOffset + 2] = (byte)(value >> 16);
        m_postfix[m_iOffset + 3] = (byte)(value >> 24);
        m_iOffset += 4;
    }

    void putShort(int value) {
        m_postfix[m_iOffset] = (byte)value;
        m_postfix[m_iOffset + 1] = (byte)(value >> 8);
        m_iOffset += 2;
    }

    void putShort(int value, int pos) {
        pos += m_iOffset;
        m_postfix[pos] = (byte)value;
        m_postfix[pos + 1] = (byte)(value >> 8);
    }

    /**
     * Reverses putToken, so a code written under either m_bF17 setting reads back as the same
     * 16-bit value as long as the flag is the same.
     */
    final short getToken() {
        short token = (short)(m_postfix[m_iOffset++] & 0xff);
        // With m_bF17 set, any first byte above 127 takes the next byte as its high byte; with it
        // clear, such a byte stands alone, and only 0x18 reads a second byte.
        if ((token > 127) && m_bF17) {
            // 2-byte token
            token |= ((m_postfix[m_iOffset++] & 0xff) << 8);
        } else if (token == 0x18) {
            // convert old token to current form
            switch (m_postfix[m_iOffset++]) {
                case 0x1:
                    token = 0x80;
                    break;
                case 0x2:
                    token = 0x1a0;
                    break;
                case 0x3:
                    token = 0x2a0;
                    break;
                case 0x6:
                    token = 0x1c0;
                    break;
                case 0x7:
                    token = 0x2c0;
                    break;
                case 0xa:
                    token = 0x3a0;
                    break;
                case 0xb:
                    token = 0x4a0;
                    break;
                case 0xc:
                    token = 0x5a0;
                    break;
                case 0xd:
                    token = 0x6a0;
                    break;
                case 0xe:
                    token = 0x5c0;
                    break;
                case 0xf:
                    token = 0x6c0;
                    break;
                case 0x10:
                    token = 0x780;
                    break;
                case 0x1d:
                    token = 0x880;
                    break;
                default:
                    // An unlisted code byte b keeps 0x18 as the low byte: 0x18 0x05 reads as
                    // 0x0518.
                    token |= ((m_postfix[m_iOffset - 1] & 0xff) << 8);
                    break;
            }
        }
        return token;
    }

    /**
     * Masks t to 16 bits before shifting so that the second byte is the token's high byte.
     */
    void putToken(short t) {
        m_postfix[m_iOffset++] = (byte)t;
        if (t > 127) {
            int temp = (t & 0xffff);
            if (!m_bF17) {
                temp = convertToken(-1, t) & 0xffff;
            }
            m_postfix[m_iOffset++] = (byte)(temp >>> 8);
        }
    }

    final void getBytes(byte[] dest, int count) {
        System.arraycopy(m_postfix, m_iOffset, dest, 0, count);
        m_iOffset += count;
    }

    void putBytes(byte[] src, int count) {
        System.arraycopy(src, 0, m_postfix, m_iOffset, count);
        m_iOffset += count;
    }

    void putBytes(byte[] src, int pos, int count) {
        System.arraycopy(src, pos, m_postfix, m_iOffset, count);
        m_iOffset += count;
    }

    /**
     * Stores only the low 8 bits of each char.
     */
    void putBytes(char[] src, int pos, int count) {
        while (count-- > 0) {
            m_postfix[m_iOffset++] = (byte)src[pos++];
        }
    }

    /**
     * Stores each char as a two-byte little-endian word.
     */
    void putChars(char[] src, int pos, int count) {
        while (count-- > 0) {
            putWord(src[pos++]);
        }
    }

    void putZeros(int count) {
        while (count-- > 0) {
            m_postfix[m_iOffset++] = 0;
        }
    }

    /**
     * Clears count bytes starting pos bytes from the cursor, leaving the cursor where it is.
     */
    void putZeros(int pos, int count) {
        pos += m_iOffset;
        while (count-- > 0) {
            m_postfix[pos++] = 0;
        }
    }

    /**
     * The number of data bytes after each one-byte token code 0x00-0x7f; -1 where the size is
     * read from the data (strings and attributes). Codes 0x40-0x7f are the value and array
     * forms of 0x20-0x3f and have their sizes.
     */
    static final byte[] m_bSizes = new byte[0x80];
    /**
     * The number of data bytes after each two-byte token, by its high byte: the extended
     * (ELF) reference tokens, the index extension, the virtual reference and the query field.
     */
    static final byte[] m_extSizes = {
        2,      // 0x0080 label
        4,      // 0x01a0, 0x01c0 row
        4,      // 0x02a0, 0x02c0 column
        4,      // 0x03a0 radical
        4,      // 0x04a0 radical with space
        4,      // 0x05a0, 0x05c0 row with space
        4,      // 0x06a0, 0x06c0 column with space
        2,      // 0x0780 radical label
        4,      // 0x0880 index extension
        2,      // 0x09a0 virtual reference
        2,      // 0x0a80 query field
    };

    static {
        // Entries left unset stay 0, meaning that the token has no data bytes after it.
        byte[] s = m_bSizes;
        s[0x01] = 4;    // array formula or shared formula anchor
        s[0x02] = 4;    // table
        s[0x17] = -1;   // string
        s[0x19] = -1;   // attribute
        s[0x1a] = 10;   // sheet
        s[0x1b] = 4;    // end of sheet
        s[0x1c] = 1;    // error
        s[0x1d] = 1;    // logical
        s[0x1e] = 2;    // integer
        s[0x1f] = 8;    // number
        byte[] operands = {
            7,  // 0x20 array
            2,  // 0x21 function
            3,  // 0x22 function with argument count
            4,  // 0x23 name
            4,  // 0x24 reference
            8,  // 0x25 area
            6,  // 0x26 memory area
            6,  // 0x27 memory error
            6,  // 0x28 memory no memory
            2,  // 0x29 memory function
            4,  // 0x2a reference error
            8,  // 0x2b area error
            4,  // 0x2c relative reference
            8,  // 0x2d relative area
            2,  // 0x2e relative memory area
            2,  // 0x2f relative memory no memory
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            6,  // 0x39 external name
            6,  // 0x3a 3d reference
            10, // 0x3b 3d area
            6,  // 0x3c 3d reference error
            10, // 0x3d 3d area error
            0, 0,
        };
        // The same 32-entry table is copied into 0x20, 0x40 and 0x60, so codes that differ only in
        // bits 0x60 get the same size.
        System.arraycopy(operands, 0, s, 0x20, 0x20);
        System.arraycopy(operands, 0, s, 0x40, 0x20);
        System.arraycopy(operands, 0, s, 0x60, 0x20);
    }

    /**
     * Returns the number of data bytes after the token. For size -1 it reads the data, so the
     * cursor must sit on the first byte after the token code. A code above 0x7f is looked up by
     * its high byte.
     */
    final int getTokenSize(short token) {
        int size = (token <= 0x7f ? m_bSizes[token] : m_extSizes[(token & 0xffff) >>> 8]);
        if (size == -1) {
            // For a string the first byte is the character count, and bit 0 of the next byte
            // doubles it; the 2 covers both bytes. Example: count 5 with bit 0 set gives 5*2+2 =
            // 12.
            if (token == 0x17) {
                size = getByte(0);
                if ((getByte(1) & 1) != 0) {
                    size *= 2;
                }

                size += 2;
            } else {
                // For an attribute, 3 covers a flag byte and a word count; when flag bit 0x4 is
                // set, count+1 more words follow. Example: flag 0x04 and count 3 give 3 + 8 = 11.
                size = 3;
                int t = getByte(0);
                int count = getWord(1);
                if ((t & 0x4) != 0) {
                    size += ((count + 1) * 2);
                }
            }
        }

        return size;
    }

    /**
     * add and skip both move the cursor forward by l; subtract moves it back.
     */
    final void add(int l) {
        m_iOffset += l;
    }

    final void subtract(int l) {
        m_iOffset -= l;
    }

    /**
     * Gives the byte distance between two cursors, which only has meaning when both point into the
     * same array.
     */
    final int difference(PostfixPtr p) {
        return m_iOffset - p.m_iOffset;
    }

    final void skip(int l) {
        m_iOffset += l;
    }

    /**
     * Reserves len*2+3 bytes, the worst case of two count bytes, one flag byte and two bytes per
     * char. Example: with m_bBiff8 set and unicode true, "AB" becomes 02 00 00 41 42.
     */
    public void putString(char[] string, boolean unicode) {
        int len = string.length;
        checkSize(len * 2 + 3);
        boolean withCodePage = false;
        putByte(len);
        // When m_bBiff8 is clear, no high count byte and no flag byte are written, and
        // withCodePage stays false, so each char is stored in one byte.
        if (m_bBiff8) {
            if (unicode) {
                putByte(len >> 8);
            }
            for (int i = 0; i < len; i++) {
                // A single char above 0xff switches the whole string to two bytes per char and
                // sets the flag byte to 1.
                if (string[i] > 0xff) {
                    withCodePage = true;
                    break;
                }
            }
            putByte(withCodePage ? 1 : 0); // grbit
        }
        if (withCodePage) {
            putChars(string, 0, len);
        } else {
            // Only the low byte of the length was written, so strings longer than 255 chars keep
            // only the low count byte unless the high byte was also written.
            putBytes(string, 0, len);
        }
    }

    /**
     * Mirrors putString and leaves the cursor just past the string.
     */
    void getString(CharBuffer string, boolean unicode) {
        int count = getByte();
        // The high count byte is present only when both unicode and m_bBiff8 are true, matching
        // putString.
        if (unicode && m_bBiff8) {
            count |= (getByte() << 8);
        }

        if (m_bBiff8) {
            if ((getByte() & 1) != 0) { // grbit
                while (count-- > 0) {
                    string.append((char)getWord());
                }

                return;
            }
        }

        // copy count bytes to CharBuffer
        string.init(m_postfix, m_iOffset, count);
        // Advances past the count one-byte chars that init was given.
        skip(count);
    }

    /**
     * Decoded reference shared by getRef and putRef. Rows are held to 30 bits and columns to 15,
     * and a second corner of 0x3fffffff or 0x7fff marks a span over every row or column.
     */
    int m_iRow1;
    int m_iCol1;
    int m_iRow2;
    int m_iCol2;
    boolean m_bRow1Relative;
    boolean m_bCol1Relative;
    boolean m_bRow2Relative;
    boolean m_bCol2Relative;

    /**
     * Both flags default to true; m_bF17 picks the token encoding and m_bBiff8 picks the string
     * and array header forms.
     */
    boolean m_bBiff8 = true;
    boolean m_bF17 = true;

    /**
     * When bit 0x2000 of m_iFlags is clear, getRef extends relative values with the high bits. The
     * masks bound rows and columns in the 16-bit layouts, and the offsets are added to, or removed
     * from, the relative parts.
     */
    int m_iFlags;
    int m_iRowMask;
    int m_iColMask;
    int m_iRowHighBits;
    int m_iColHighBits;
    int m_iRowOffset;
    int m_iColOffset;

    /**
     * Stores only the first corner; putRef(false, ...) neither writes the second corner nor
     * range-checks it.
     */
    void putRef(int row1, int col1, boolean row1Relative, boolean col1Relative, int pos, short ptg) {
        m_iRow1 = row1;
        m_iCol1 = col1;
        m_bRow1Relative = row1Relative;
        m_bCol1Relative = col1Relative;

        putRef(false, pos, ptg);
    }

    void putRef(int row1, int col1, int row2, int col2, boolean row1Relative, boolean col1Relative, boolean row2Relative, boolean col2Relative, int pos, short ptg) {
        m_iRow1 = row1;
        m_iCol1 = col1;
        m_iRow2 = row2;
        m_iCol2 = col2;
        m_bRow1Relative = row1Relative;
        m_bCol1Relative = col1Relative;
        m_bRow2Relative = row2Relative;
        m_bCol2Relative = col2Relative;

        putRef(true, pos, ptg);
    }

    /**
     * Encodes the stored reference at the cursor. If it does not fit the masks, ptg is written
     * over the byte at pos and m_bHadUnsupportedFeature is set.
     */
    void putRef(boolean refs, int pos, short ptg) {
        int row1 = m_iRow1;
        int row2 = m_iRow2;
        int col1 = m_iCol1;
        int col2 = m_iCol2;

        // In layout 3 the values are written unmasked and unshifted, with relative flags in bit 31
        // of each row and bit 15 of each column.
        if (m_eRWType == 3) {
            if (m_bRow1Relative) {
                row1 |= 0x80000000;
            }
            if (m_bCol1Relative) {
                col1 |= 0x8000;
            }

            putInt(row1);
            if (refs) {
                if (m_bRow2Relative) {
                    row2 |= 0x80000000;
                }
                putInt(row2);
                putWord(col1);
                if (m_bCol2Relative) {
                    col2 |= 0x8000;
                }
                putWord(col2);

            } else {
                putWord(col1);
            }

            return;
        }

        // Relative parts are shifted by the offsets before masking, which getRef undoes when it
        // subtracts them.
        if (m_bRow1Relative) {
            row1 += m_iRowOffset;
        }

        if (m_bRow2Relative) {
            row2 += m_iRowOffset;
        }

        if (m_bCol1Relative) {
            col1 += m_iColOffset;
        }

        if (m_bCol2Relative) {
            col2 += m_iColOffset;
        }

        row1 &= 0x3FFFFFFF;
        row2 &= 0x3FFFFFFF;
        col1 &= 0x7fff;
        col2 &= 0x7fff;

        // a whole-column range keeps spanning all rows
        if (!(row1 == 0 && row2 == 0x3FFFFFFF)) {
            // Folds only when every bit above the mask is set. Example: with mask 0xFFFF, a
            // relative row of -3 becomes 0x3FFFFFFD after the 30-bit mask, its high bits equal
            // 0x3FFF0000, so it is stored as 0xFFFD.
            if (row1 > m_iRowMask && m_bRow1Relative && ((row1 & ~m_iRowMask)
                    == (0x3FFFFFFF & ~m_iRowMask))) {
                row1 &= m_iRowMask;
            }

            if (row2 > m_iRowMask && m_bRow2Relative && ((row2 & ~m_iRowMask)
                    == (0x3FFFFFFF & ~m_iRowMask))) {
                row2 &= m_iRowMask;
            }

        } else {
            row2 = m_iRowMask;
        }

        // a whole-row range keeps spanning all columns
        if (!(col1 == 0 && col2 == 0x7fff)) {
            if (col1 > m_iColMask && m_bCol1Relative && ((col1 & ~m_iColMask)
                    == (0x7fff & ~m_iColMask))) {
                col1 &= m_iColMask;
            }

            if (col2 > m_iColMask && m_bCol2Relative && ((col2 & ~m_iColMask)
                    == (0x7fff & ~m_iColMask))) {
                col2 &= m_iColMask;
            }

        } else {
            col2 = m_iColMask;
        }

        // A value still beyond the masks here could not be folded. The reference is still written
        // after masking, but under the token ptg.
        if (row1 < 0 || row1 > m_iRowMask || col1 < 0 || col1 > m_iColMask
                || (refs && (row2 < 0 || row2 > m_iRowMask || col2 < 0 || col2 > m_iColMask))) {
            putByte(ptg, pos);
            m_bHadUnsupportedFeature = true;
        }

        row1 &= m_iRowMask;
        col1 &= m_iColMask;
        row2 &= m_iRowMask;
        col2 &= m_iColMask;

        // Layouts 2 and 5 put the row-relative flag in bit 15 and the column-relative flag in bit
        // 14 of each column word.
        if (m_eRWType == 2 || m_eRWType == 5) {
            if (m_bRow1Relative) {
                col1 |= 0x8000;
            }
            if (m_bRow2Relative) {
                col2 |= 0x8000;
            }
            if (m_bCol1Relative) {
                col1 |= 0x4000;
            }
            if (m_bCol2Relative) {
                col2 |= 0x4000;
            }

            putWord(row1);
            if (refs) {
                putWord(row2);
                putWord(col1);
                putWord(col2);
            } else {
                putWord(col1);
            }

        } else {
            // Other layouts put both flags in the row word and write each column as one byte, so
            // columns above 255 lose their high bits.
            if (m_bRow1Relative) {
                row1 |= 0x8000;
            }
            if (m_bRow2Relative) {
                row2 |= 0x8000;
            }
            if (m_bCol1Relative) {
                row1 |= 0x4000;
            }
            if (m_bCol2Relative) {
                row2 |= 0x4000;
            }

            putWord(row1);
            if (refs) {
                putWord(row2);
                putByte(col1);
                putByte(col2);
            } else {
                putByte(col1);
            }
        }
    }

    /**
     * Decodes the reference pos bytes past the cursor into the shared fields without moving the
     * cursor, and returns its size: 12 or 6 for layout 3, 8 or 4 for layouts 2 and 5, and 6 or 3
     * otherwise. refs selects an area or a single cell.
     */
    int getRef(int pos, boolean refs, boolean relative) {
        int row1;
        int row2;
        int col1;
        int col2;
        int size;
        boolean row1Relative;
        boolean row2Relative;
        boolean col1Relative;
        boolean col2Relative;
        if (m_eRWType == 3) { // 3D reference
            row1 = getInt(pos);
            if (refs) {
                row2 = getInt(pos + 4);
                col1 = getWord(pos + 8);
                col2 = getWord(pos + 10);
                size = 12;
            } else {
                row2 = row1;
                col1 = getWord(pos + 4);
                col2 = col1;
                size = 6;
            }

            // Layout 3 carries its flags in bit 31 of rows and bit 15 of columns, and skips the
            // offset, mask and high-bit steps below.
            row1Relative = (row1 & 0x80000000) != 0;
            row2Relative = (row2 & 0x80000000) != 0;
            col1Relative = (col1 & 0x8000) != 0;
            col2Relative = (col2 & 0x8000) != 0;
        } else {
            if (m_eRWType != 2 && m_eRWType != 5) {
                row1 = getWord(pos);
                if (refs) {
                    row2 = getWord(pos + 2);
                    col1 = getByte(pos + 4);
                    col2 = getByte(pos + 5);
                    size = 6;
                } else {
                    row2 = row1;
                    col1 = getByte(pos + 2);
                    col2 = col1;
                    size = 3;
                }
                row1Relative = (row1 & 0x8000) != 0;
                row2Relative = (row2 & 0x8000) != 0;
                col1Relative = (row1 & 0x4000) != 0;
                col2Relative = (row2 & 0x4000) != 0;
            } else {
                row1 = getWord(pos);
                if (refs) {
                    row2 = getWord(pos + 2);
                    col1 = getWord(pos + 4);
                    col2 = getWord(pos + 6);
                    size = 8;
                } else {
                    row2 = row1;
                    col1 = getWord(pos + 2);
                    col2 = col1;
                    size = 4;
                }
                row1Relative = (col1 & 0x8000) != 0;
                row2Relative = (col2 & 0x8000) != 0;
                col1Relative = (col1 & 0x4000) != 0;
                col2Relative = (col2 & 0x4000) != 0;
            }
            // When relative is false the offsets are not added first, but they are still
            // subtracted below for relative parts.
            if (relative) {
                if (row1Relative) {
                    row1 += m_iRowOffset;
                }
                if (row2Relative) {
                    row2 += m_iRowOffset;
                }
                if (col1Relative) {
                    col1 += m_iColOffset;
                }
                if (col2Relative) {
                    col2 += m_iColOffset;
                }
            }

            row1 &= m_iRowMask;
            col1 &= m_iColMask;
            row2 &= m_iRowMask;
            col2 &= m_iColMask;

            // With flag bit 0x2000 clear, a relative value that has any of the high bits set gets
            // all of them set, extending it past the mask before the offset is removed.
            if ((m_iFlags & 0x2000) == 0) {
                if (row1Relative) {
                    if ((row1 & m_iRowHighBits) != 0) {
                        row1 = row1 | m_iRowHighBits;
                    }
                }
                if (row2Relative) {
                    if ((row2 & m_iRowHighBits) != 0) {
                        row2 = row2 | m_iRowHighBits;
                    }
                }
                if (col1Relative) {
                    if ((col1 & m_iColHighBits) != 0) {
                        col1 = col1 | m_iColHighBits;
                    }
                }
                if (col2Relative) {
                    if ((col2 & m_iColHighBits) != 0) {
                        col2 = col2 | m_iColHighBits;
                    }
                }
            }

            if (row1Relative) {
                row1 -= m_iRowOffset;
            }
            if (row2Relative) {
                row2 -= m_iRowOffset;
            }
            if (col1Relative) {
                col1 -= m_iColOffset;
            }
            if (col2Relative) {
                col2 -= m_iColOffset;
            }
        }

        // Reverses putRef's span rule: a full 0 to mask range becomes 0 to 0x3fffffff, or 0 to
        // 0x7fff for columns.
        if (row1 == 0 && row2 == m_iRowMask) {
            row2 = 0x3fffffff;
        }
        if (col1 == 0 && col2 == m_iColMask) {
            col2 = 0x7fff;
        }

        // Masking here also strips the layout-3 flag bits from the stored values.
        m_iRow1 = row1 & 0x3fffffff;
        m_iCol1 = col1 & 0x7fff;
        m_iRow2 = row2 & 0x3fffffff;
        m_iCol2 = col2 & 0x7fff;
        m_bRow1Relative = row1Relative;
        m_bCol1Relative = col1Relative;
        m_bRow2Relative = row2Relative;
        m_bCol2Relative = col2Relative;
        return size;
    }

    /**
     * Records a jump to token at the cursor and skips a word for its distance, which checkGotos
     * fills in later. The arrays grow by 10 entries whenever they are full.
     */
    void addGoto(Token token, int adjust) {
        int count = m_iGotoCount;
        if ((m_gotos == null) || (count == m_gotos.length)) {
            Token[] tmp1 = new Token[count + 10];
            int[] tmp2 = new int[count + 10];
            int[] tmp3 = new int[count + 10];
            if (count > 0) {
                System.arraycopy(m_gotos, 0, tmp1, 0, count);
                System.arraycopy(m_iGotoOffsets, 0, tmp2, 0, count);
                System.arraycopy(m_iGotoAdjustments, 0, tmp3, 0, count);
            }
            m_gotos = tmp1;
            m_iGotoOffsets = tmp2;
            m_iGotoAdjustments = tmp3;
        }

        m_gotos[count] = token;
        m_iGotoOffsets[count] = m_iOffset;
        m_iGotoAdjustments[count] = adjust;
        m_iGotoCount++;
        m_iOffset += 2;
    }

    /**
     * Patches every pending jump to token with its distance to the cursor and removes it from the
     * list; call this once the cursor reaches the target.
     */
    void checkGotos(Token token) {
        int i = m_iGotoCount;
        // Iterating downward keeps removal simple: shifting moves only entries above i, which have
        // already been checked.
        while (--i >= 0) {
            if (m_gotos[i] == token) {
                // Stores the distance from the end of the reserved word, plus adjust. Example: a
                // jump recorded at 10 with adjust 0, patched with the cursor at 30, gets 30-10+0-2
                // = 18 written at relative position -20.
                putWord(m_iOffset - m_iGotoOffsets[i] + m_iGotoAdjustments[i] - 2,
                        m_iGotoOffsets[i] - m_iOffset);
                if (i < --m_iGotoCount) {
                    System.arraycopy(m_gotos, i + 1, m_gotos, i, m_iGotoCount - i);
                    System.arraycopy(m_iGotoOffsets, i + 1, m_iGotoOffsets, i, m_iGotoCount - i);
                    System.arraycopy(m_iGotoAdjustments, i + 1, m_iGotoAdjustments, i, m_iGotoCount
                            - i);
                }
            }
        }
    }

    /**
     * Writes a header and then every value in row-major order. Each value starts with a type byte,
     * and every value except text then takes 8 bytes.
     */
    void putArray(ValueArray array) {
        // extract dims from value
        int rowCount = array.getRowCount();
        int colCount = array.getColCount();

        // write header
        checkSize(3);
        // With m_bBiff8 set, the counts are stored minus one: a 2-row, 3-column array gives the
        // byte 2 and the word 1.
        if (m_bBiff8) {
            putByte(colCount - 1);
            putWord(rowCount - 1);
        } else {
            putByte(colCount);
            putWord(rowCount);
        }

        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < colCount; c++) {
                com.f1j.util.Value cValue = array.getValue(r, c);
                switch (cValue.m_eType) {
                case 2:
                    // The text path reserves its worst case before putString, which reserves again
                    // for the string itself.
                    checkSize(3 + cValue.m_text.getLength() * 2);
                    putByte(0x02);
                    putString(cValue.m_text.m_chars, true);
                    break;
                case 4:
                    // ステータスをBiffレベルのエラーコードへ変換しエクセル用ステータス値で直接出力する
                    checkSize(9);
                    putByte(0x10);
                    putByte(Value.cvtToExcelError((short)cValue.m_nNumber));
                    putZeros(7);
                    break;
                // Logical values take one byte of 0 or 1 followed by seven zero bytes, padding
                // them to the size of a number.
                case 3:
                    checkSize(9);
                    putByte(0x04);
                    putByte(cValue.getLogical() ? 1 : 0);
                    putZeros(7);
                    break;
                // Any other value type is written as an 8-byte number taken from m_nNumber.
                default:
                    checkSize(9);
                    putByte(0x01);
                    putDouble(cValue.m_nNumber);
                    break;
                }
            }
        }
    }

}
