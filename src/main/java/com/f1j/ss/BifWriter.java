package com.f1j.ss;

import com.f1j.io.ARL;
import com.f1j.io.OutputStream;
import com.f1j.nio.ByteBuffer;
import com.f1j.paint.FontItem;
import com.f1j.paint.MFCharBuffer;
import com.f1j.paint.MFTextRuns;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.Locale;

import java.io.File;
import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Writes records to a binary (BIFF or F1) stream.
 *
 * A record is built in the buffer after start(): the 4 bytes of its header are kept in front of
 * its data and filled in by write(), which sends the record on. A record that outgrows the buffer
 * goes on in continuation records (60). write() encrypts the data of the record when the file has
 * an open password, compresses it by the record tables of the old F1 formats, and in the current
 * F1 format passes everything after the F1 file pass record through the deflater.
 */
public class BifWriter extends Bif implements com.f1j.util.Writer
{
	static final int kContinueRecord = 60;
	static final int kExtendedRecord = 0x0851;

	OutputStream	m_outputStream;
	Deflater		m_deflater;
	byte[]			m_deflaterBuf;

	/**
	 * The string that prepareString() made ready for writeString().
	 */
	CharBuffer		m_cbWrite;
	int				m_iMaxStrLen;

	/**
	 * The length of the formula that prepareFormula() made ready, with its extra data.
	 */
	public int		m_nTotalLen;

	/**
	 * Scratch words of the option records.
	 */
	short[]			bits = new short[16];

	private int		m_nRecordType;
	private boolean	m_bSent;		// the record was sent and nothing put since
	/**
	 * Reset to the full buffer size by each start() and write().
	 */
	private int		m_nCapacity = iRwBufSize_seeJavaDoc;
	private int		m_nExtendedStart = -1;
	private long	m_lPosition;
	private boolean	m_bLostData;
	private boolean	m_bOwnsStream;
	private CalcWriter m_calcWriter;

	BifWriter(BookImpl book, OutputStream os, boolean bCompressed, short eFileType, WriteParams wp,
		boolean bAddRef)
	{
		super(book, bCompressed, eFileType, codePageOf(book, wp), wp == null ? null : wp.m_strOpenPassword,
			wp == null ? null : wp.m_strSavePassword, wp == null ? (short) 0 : wp.m_eEncryption);
		m_outputStream = os;
		if (os != null && bAddRef)
		{
			os.addRef();
			m_bOwnsStream = true;
		}
		m_iMaxStrLen = isF1File() ? 65535 : 32767;
		// The first 4 bytes of the buffer are kept for the record header.
		m_nBuf_seeJavaDoc = 4;
	}

	/**
	 * A writer of another stream of the same file (a pivot cache stream of an Excel workbook),
	 * with the book, file type and version of source.
	 */
	public BifWriter(BifWriter source, OutputStream os, WriteParams wp, boolean bAddRef)
	{
		// The second stream is never compressed by the record tables.
		this(source.m_book, os, false, source.getFileType(), wp, bAddRef);
		setF1Version(source.getF1Version());
		m_iMaxStrLen = source.m_iMaxStrLen;
		m_calcWriter = source.getCalcWriter();
		if (source.m_bEncrypted)
		{
			// the stream is encrypted with the same key from its start, as the reader decrypts it
			m_cipher = (BifCipher) source.m_cipher.clone();
			// The clone carries the source's position; reset() starts this stream at 0 and leaves
			// the source cipher where it is.
			m_cipher.reset();
			m_bEncrypted = true;
		}
	}

	public final boolean isCompressed()
	{
		return m_bCompressed;
	}

	private static short codePageOf(BookImpl book, WriteParams wp)
	{
		if (wp != null && wp.m_nCodePage != 0)
			return (short) wp.m_nCodePage;
		return (short) Locale.getCodePage(book.getGroup().getUILocale());
	}

	public final void setLostData()
	{
		m_bLostData = true;
	}

	public final boolean lostData()
	{
		return m_bLostData;
	}

	public final int getMaxRow()
	{
		return m_iMaxRow;
	}

	public final int getMaxCol()
	{
		return m_iMaxCol;
	}

	/**
	 * The calc engine's writer for this file type, made on first use.
	 */
	public final CalcWriter getCalcWriter()
	{
		if (m_calcWriter == null && m_book.m_cache != null)
		{
			CalcEngine calcEngine = m_book.m_cache.getCalcEngine();
			if (calcEngine != null)
				m_calcWriter = calcEngine.getWriter(m_book, getCalcEngineFileType());
		}
		return m_calcWriter;
	}

	/**
	 * The number of bytes of records sent to the stream so far, before any compression.
	 */
	public final int getPosition()
	{
		return (int) m_lPosition;
	}


	/**
	 * The size the record buffer may reach before the record goes on in a continuation record.
	 */
	public final int capacity()
	{
		return m_nCapacity;
	}

	// ------------------------------------------------------------------------------------------
	// Records
	// ------------------------------------------------------------------------------------------

	public final void start(int nRecordType)
	{
		m_nRecordType = nRecordType;
		m_bSent = false;
		m_nBuf_seeJavaDoc = 4;
		m_nCapacity = iRwBufSize_seeJavaDoc;
		m_nExtendedStart = -1;
	}

	/**
	 * Starts a record; with extra above 0 the record is wrapped in an extended record (0x0851)
	 * that repeats its type, gives an index, the wrapped type and the wrapped length.
	 */
	public final void start(int nRecordType, int extra) throws IOException
	{
		if (extra <= 0)
		{
			start(nRecordType);
			return;
		}
		start(kExtendedRecord);
		// The extended header is 8 data bytes; the wrapped length goes in its last word, just
		// before m_nExtendedStart.
		putShort((short) kExtendedRecord);
		putShort((short) 0);
		putShort((short) nRecordType);
		putShort((short) 0); // length, set by write()
		m_nExtendedStart = m_nBuf_seeJavaDoc;
	}

	/**
	 * Starts a record whose buffer may not grow beyond nCapacity bytes.
	 */
	public final void start(int nRecordType, int extra, int nCapacity) throws IOException
	{
		start(nRecordType, extra);
		// The capacity can only be lowered, and never to 4 or less, which would leave no room for
		// data.
		if (nCapacity > 4 && nCapacity < m_nCapacity)
			m_nCapacity = nCapacity;
	}

	/**
	 * Ends the current record and goes on in a continuation record.
	 */
	public final void startContinueRecord() throws IOException
	{
		write();
		start(kContinueRecord);
	}

	public final void forceContinue() throws IOException
	{
		startContinueRecord();
	}

	private void ensure(int n) throws IOException
	{
		// A value that does not fit goes whole into a continuation record, so putShort() and
		// putInt() never split a value between records.
		if (m_nBuf_seeJavaDoc + n > m_nCapacity)
			startContinueRecord();
	}

	/**
	 * Sends the record in the buffer; a raw record (a chart record) is never compressed by the
	 * record tables.
	 */
	public final void write(boolean bRaw) throws IOException
	{
		boolean bCompressed = m_bCompressed;
		// The flag is put back in finally, also when write() throws.
		if (bRaw)
			m_bCompressed = false;
		try
		{
			write();
		}
		finally
		{
			m_bCompressed = bCompressed;
		}
	}

	/**
	 * Sends the record in the buffer; a record sent already, with nothing put since, is not sent
	 * again (a caller may end the record a callee ended).
	 */
	public void write() throws IOException
	{
		int nLen = m_nBuf_seeJavaDoc - 4;
		// A record started but not yet sent is written even with no data, as a bare header.
		if (m_bSent && nLen == 0)
			return;
		byte[] b = m_buf_seeJavaDoc;

		if (m_nExtendedStart >= 0)
		{
			// E.g. 20 wrapped bytes: the buffer ends at 32, m_nExtendedStart is 12, and 20 goes
			// into bytes 10 and 11.
			int nWrapped = m_nBuf_seeJavaDoc - m_nExtendedStart;
			b[m_nExtendedStart - 2] = (byte) nWrapped;
			b[m_nExtendedStart - 1] = (byte) (nWrapped >>> 8);
			m_nExtendedStart = -1;
		}

		if (m_bCompressed)
		{
			// The compressed form has no 4 byte header: an index byte, then for a record of
			// variable length its length as a byte, or as 0xFF and a word from 255 on (300 gives
			// FF 2C 01). A fixed length must match.
			int index = getOldRecordIndex(m_nRecordType);
			if (index < 0)
				throw new IOException("record " + m_nRecordType + " has no compressed form");
			m_littleBuf[0] = (byte) index;
			int n = 1;
			if (m_oldLengths[index] < 0)
			{
				if (nLen < 0xFF)
					m_littleBuf[n++] = (byte) nLen;
				else
				{
					m_littleBuf[n++] = (byte) 0xFF;
					m_littleBuf[n++] = (byte) nLen;
					m_littleBuf[n++] = (byte) (nLen >>> 8);
				}
			}
			else if (m_oldLengths[index] != nLen)
				throw new IOException("record " + m_nRecordType + " has a fixed length");
			emit(m_littleBuf, 0, n);
			emit(b, 4, nLen);
		}
		else
		{
			b[0] = (byte) m_nRecordType;
			b[1] = (byte) (m_nRecordType >>> 8);
			b[2] = (byte) nLen;
			b[3] = (byte) (nLen >>> 8);

			if (m_bEncrypted && m_cipher != null)
			{
				// The cipher is keyed by the header's position, taken before emit() adds this
				// record, so it matches where the reader finds it; the header itself is never
				// encrypted.
				m_cipher.nextRecord((int) m_lPosition, nLen);
				switch (m_nRecordType)
				{
					case 47: // file pass, interface header and BOF are not encrypted
					case 225:
					case 2057:
						// The bytes pass in clear but the key still advances over them.
						m_cipher.cycle(nLen);
						break;
					case 133: // the sheet position of a bound sheet is not encrypted
						m_cipher.cycle(Math.min(4, nLen));
						if (nLen > 4)
							m_cipher.encrypt(b, 8, nLen - 4);
						break;
					default:
						m_cipher.encrypt(b, 4, nLen);
						break;
				}
			}
			emit(b, 0, nLen + 4);
		}

		m_bSent = true;
		m_nBuf_seeJavaDoc = 4;
		m_nCapacity = iRwBufSize_seeJavaDoc;
	}

	/**
	 * Sends bytes to the stream, through the deflater once it is set up.
	 */
	private void emit(byte[] b, int off, int len) throws IOException
	{
		if (len <= 0)
			return;
		if (m_deflater != null)
		{
			m_deflater.setInput(b, off, len);
			// Drains the deflater until it takes more input; bytes it still holds are not flushed
			// here.
			while (!m_deflater.needsInput())
			{
				int n = m_deflater.deflate(m_deflaterBuf);
				if (n > 0)
					m_outputStream.write(m_deflaterBuf, 0, n);
			}
		}
		else
			m_outputStream.write(b, off, len);
		// Counts bytes before deflation, so cipher positions follow the record stream.
		m_lPosition += len;
	}

	/**
	 * Moves the stream to an earlier position to patch bytes with dumpToStream().
	 */
	public final void seek(int nPosition) throws IOException
	{
		m_outputStream.seek(nPosition);
		m_lPosition = nPosition;
		// No header is kept after seek(): dumpToStream() sends from byte 0 and then keeps the 4
		// header bytes again.
		m_nBuf_seeJavaDoc = 0;
	}

	/**
	 * Sends the bytes put since seek() as they are, without a record header.
	 */
	public final void dumpToStream() throws IOException
	{
		emit(m_buf_seeJavaDoc, 0, m_nBuf_seeJavaDoc);
		m_nBuf_seeJavaDoc = 4;
	}

	public final void releaseStream() throws IOException
	{
		if (m_outputStream == null)
			return;
		if (m_bOwnsStream)
			m_outputStream.release();
		m_outputStream = null;
	}

	// ------------------------------------------------------------------------------------------
	// Data
	// ------------------------------------------------------------------------------------------

	public final void put(byte b) throws IOException
	{
		ensure(1);
		m_buf_seeJavaDoc[m_nBuf_seeJavaDoc++] = b;
	}

	public final void putByte(byte b) throws IOException
	{
		put(b);
	}

	public final void put(byte[] b) throws IOException
	{
		put(b, 0, b.length);
	}

	public final void put(byte[] b, int off, int len) throws IOException
	{
		while (len > 0)
		{
			ensure(1);
			// Unlike the value puts, a byte array is split to fill each record to its capacity.
			int n = Math.min(len, m_nCapacity - m_nBuf_seeJavaDoc);
			System.arraycopy(b, off, m_buf_seeJavaDoc, m_nBuf_seeJavaDoc, n);
			m_nBuf_seeJavaDoc += n;
			off += n;
			len -= n;
		}
	}

	public final void putShort(short s) throws IOException
	{
		ensure(2);
		m_buf_seeJavaDoc[m_nBuf_seeJavaDoc++] = (byte) s;
		m_buf_seeJavaDoc[m_nBuf_seeJavaDoc++] = (byte) (s >>> 8);
	}

	public final void putWord(int w) throws IOException
	{
		putShort((short) w);
	}

	public final void putShorts(short[] s, int off, int n) throws IOException
	{
		for (int i = 0; i < n; i++)
			putShort(s[off + i]);
	}

	public final void putInt(int i) throws IOException
	{
		ensure(4);
		m_buf_seeJavaDoc[m_nBuf_seeJavaDoc++] = (byte) i;
		m_buf_seeJavaDoc[m_nBuf_seeJavaDoc++] = (byte) (i >>> 8);
		m_buf_seeJavaDoc[m_nBuf_seeJavaDoc++] = (byte) (i >>> 16);
		m_buf_seeJavaDoc[m_nBuf_seeJavaDoc++] = (byte) (i >>> 24);
	}

	public final void putLong(long l) throws IOException
	{
		putInt((int) l);
		putInt((int) (l >>> 32));
	}

	public final void putDouble(double d) throws IOException
	{
		putLong(Double.doubleToLongBits(d));
	}

	public final void putZeros(int n) throws IOException
	{
		while (n-- > 0)
			put((byte) 0);
	}

	/**
	 * Puts n bytes of the buffer from its position on.
	 */
	public final void writeByteBuffer(ByteBuffer buffer, int n) throws IOException
	{
		while (n > 0)
		{
			ensure(1);
			int cb = Math.min(n, m_nCapacity - m_nBuf_seeJavaDoc);
			buffer.get(m_buf_seeJavaDoc, m_nBuf_seeJavaDoc, cb);
			m_nBuf_seeJavaDoc += cb;
			n -= cb;
		}
	}

	public final void writeRow(int nRow) throws IOException
	{
		if (getF1Version() >= 0x0700)
			putInt(nRow);
		else
			putShort((short) nRow);
	}

	public final void writeCol(int nCol) throws IOException
	{
		putShort((short) nCol);
	}

	/**
	 * Writes a column, held to the largest column of the file when bLimit is set.
	 */
	public final void writeCol(int nCol, boolean bLimit) throws IOException
	{
		writeCol(bLimit && nCol > m_iMaxCol ? m_iMaxCol : nCol);
	}

	public final void writeOldCol(int nCol) throws IOException
	{
		if (getF1Version() >= 0x0700)
			putShort((short) nCol);
		else
			put((byte) nCol);
	}

	public final void writeExcelShortOrF1Int(int n) throws IOException
	{
		if (isExcelFile())
			putShort((short) n);
		else
			putInt(n);
	}

	/**
	 * The Excel form holds the largest and smallest int as the largest and smallest short.
	 */
	public final void writeExcelShortOrF1IntWithMinMaxValues(int n) throws IOException
	{
		if (isF1File())
			putInt(n);
		else if (n >= 0x7fff)
			putShort((short) 0x7fff);
		else if (n <= -0x8000)
			putShort((short) -0x8000);
		else
			putShort((short) n);
	}

	public final void writeExcelByteOrF1Int(int n) throws IOException
	{
		if (isExcelFile())
			put((byte) n);
		else
			putInt(n);
	}

	// ------------------------------------------------------------------------------------------
	// Strings
	// ------------------------------------------------------------------------------------------

	/**
	 * Makes a string ready for writeString() and gives its length; a longer string than nMax is
	 * cut, which loses data.
	 */
	public final int prepareString(CharBuffer cb, int nMax)
	{
		if (cb == null)
			cb = CharBuffer.emptyCharBuffer;
		if (cb.getLength() > nMax)
		{
			setLostData();
			// The first nMax characters are kept.
			cb = new CharBuffer(cb.m_chars, 0, nMax);
		}
		m_cbWrite = cb;
		return cb.getLength();
	}

	public final int prepareString(CharBuffer cb)
	{
		return prepareString(cb, m_iMaxStrLen);
	}

	public final int prepareString(String s, int nMax)
	{
		return prepareString(s == null ? null : new CharBuffer(s), nMax);
	}

	public final int prepareString(String s)
	{
		return prepareString(s, m_iMaxStrLen);
	}

	public final void clearPrepareString()
	{
		m_cbWrite = null;
	}

	/**
	 * Writes the prepared string without its length. In the Excel 97 layout a flag byte comes
	 * first (1 for two byte characters, 8 for rich text, whose run count follows), then the
	 * characters, then the runs; a string that goes on in a continuation record repeats the flag.
	 */
	public final void writeString() throws IOException
	{
		CharBuffer cb = m_cbWrite;
		m_cbWrite = null;
		if (cb == null)
			cb = CharBuffer.emptyCharBuffer;
		int cch = cb.getLength();

		if (!m_bUnicode)
		{
			// Room for two bytes per character and 2 more.
			growCvtStringBuf(cch * 2 + 2);
			int n = m_tc.fromUnicode(m_cvtStringBuf, cb, 0, cch);
			put(m_cvtStringBuf, 0, n);
			return;
		}

		boolean bWide = false;
		// One character above 0xFF makes the whole string two byte.
		for (int i = 0; i < cch; i++)
		{
			if (cb.m_chars[i] > 0xFF)
			{
				bWide = true;
				break;
			}
		}
		MFTextRuns runs = MFCharBuffer.getTextRuns(cb);
		int nRuns = runs == null ? 0 : runs.getNumFonts();

		// The flag and the run count are kept in one record.
		ensure(nRuns != 0 ? 3 : 1);
		put((byte) ((bWide ? 0x01 : 0) | (nRuns != 0 ? 0x08 : 0)));
		if (nRuns != 0)
			putShort((short) nRuns);

		for (int i = 0; i < cch; i++)
		{
			int cb1 = bWide ? 2 : 1;
			// A character is never split between records; the continuation repeats only the two
			// byte flag, not the rich text flag.
			if (m_nBuf_seeJavaDoc + cb1 > m_nCapacity)
			{
				startContinueRecord();
				put((byte) (bWide ? 0x01 : 0));
			}
			char c = cb.m_chars[i];
			m_buf_seeJavaDoc[m_nBuf_seeJavaDoc++] = (byte) c;
			if (bWide)
				m_buf_seeJavaDoc[m_nBuf_seeJavaDoc++] = (byte) (c >>> 8);
		}

		// Each run is 4 bytes, after all characters: its character position and its font index.
		for (int i = 0; i < nRuns; i++)
		{
			putShort((short) runs.getFontPos(i));
			com.f1j.paint.Font font = runs.getFont(i);
			putShort((short) (font == null ? 0 : font.getLegacyNewIndex()));
		}
	}

	/**
	 * Writes a string with its length (a word in the Excel 97 layout, a byte before).
	 */
	public final void writeString(CharBuffer cb) throws IOException
	{
		// Before the Excel 97 layout the length is one byte, so the string is cut to 255.
		int n = prepareString(cb, m_bUnicode ? m_iMaxStrLen : 255);
		if (m_bUnicode)
			putShort((short) n);
		else
			put((byte) n);
		writeString();
	}

	public final void writeString(String s) throws IOException
	{
		writeString(s == null ? null : new CharBuffer(s));
	}

	public final void putString(String s) throws IOException
	{
		writeString(s);
	}

	// ------------------------------------------------------------------------------------------
	// Formulas
	// ------------------------------------------------------------------------------------------

	/**
	 * The write flags of functions that this file type cannot hold. No function of the calc engine
	 * is marked as lost to a file type the writer writes.
	 */
	final int getFormulaCheckFlags()
	{
		return 0;
	}

	/**
	 * Makes a formula ready for writeFormula() and gives the length of its tokens; m_nTotalLen is
	 * then the length with its extra (array) data. A formula with a function this file type
	 * cannot hold loses data.
	 */
	public final int prepareFormula(CalcFormula formula, int nRow, int nCol, int nFlags)
	{
		CalcWriter calcWriter = getCalcWriter();
		if (formula == null || calcWriter == null)
		{
			m_nTotalLen = 0;
			return 0;
		}
		if (calcWriter.prepareFormula(formula, nRow, nCol, nFlags, getFormulaCheckFlags()) != 0)
			setLostData();
		m_nTotalLen = calcWriter.getTotalSize();
		return calcWriter.getPostfixSize();
	}

	public final void writeFormula() throws IOException
	{
		CalcWriter calcWriter = getCalcWriter();
		// Writes the extra data as well as the tokens; clearing m_nTotalLen makes a second call
		// write nothing.
		if (calcWriter != null && m_nTotalLen > 0)
			put(calcWriter.getPostfix(), 0, m_nTotalLen);
		m_nTotalLen = 0;
	}

	// ------------------------------------------------------------------------------------------
	// Paths
	// ------------------------------------------------------------------------------------------

	/**
	 * Encodes a path the way BifReader.decodeARL() reads it: 1 and a drive letter (or '@' for a
	 * network path), 2 for the root, 3 between directories, 4 for the parent directory and 5 with
	 * a length for a URL.
	 */
	static String encodeARL(ARL arl)
	{
		if (arl == null)
			return null;
		StringBuffer m = new StringBuffer();
		if (!arl.isFile())
		{
			String url;
			try
			{
				url = arl.getURL().toString();
			}
			catch (IOException e)
			{
				url = arl.toString();
			}
			m.append((char) 5);
			// The URL length takes a single character.
			m.append((char) url.length());
			m.append(url);
			return m.toString();
		}

		String path = arl.isRelative() ? arl.getRelativePath() : arl.getFile().getPath();
		char sep = File.separatorChar;
		int i = 0;
		// Two separators start a network path. E.g. "C:\x\y.xls" on Windows becomes 1, 'C', "x",
		// 3, "y.xls".
		if (path.startsWith("" + sep + sep))
		{
			m.append((char) 1);
			m.append('@');
			i = 2;
		}
		else if (path.length() >= 3 && path.charAt(1) == ':' && path.charAt(2) == sep)
		{
			m.append((char) 1);
			m.append(path.charAt(0));
			i = 3;
		}
		else if (path.length() > 0 && path.charAt(0) == sep)
		{
			m.append((char) 2);
			i = 1;
		}

		boolean bFirst = true;
		// Going to path.length() takes the part after the last separator; an empty part is
		// skipped.
		while (i <= path.length())
		{
			int j = path.indexOf(sep, i);
			if (j < 0)
				j = path.length();
			String part = path.substring(i, j);
			if (part.equals(".."))
			{
				m.append((char) 4);
				// No 3 follows a 4: "a\..\b" gives "a", 4, "b".
				bFirst = true;
			}
			else if (part.length() > 0)
			{
				if (!bFirst)
					m.append((char) 3);
				m.append(part);
				bFirst = false;
			}
			i = j + 1;
		}
		return m.toString();
	}
}
