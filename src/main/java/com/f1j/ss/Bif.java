package com.f1j.ss;

import com.f1j.paint.MFCharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.Locale;
import com.f1j.util.TextConverter;

/**
 * Base of the binary record readers and writers: the record buffer, the file type and the
 * versions it stands for, the cipher and the compression tables of the old F1 formats.
 *
 * File types: 4 a bare Excel 97 record stream, 11 an Excel 97 workbook (in a compound document),
 * 5, 12 and 13 the older F1 formats (record compressed by the tables below) and 17 the current F1
 * format, whose records after the F1 file pass record are zipped.
 *
 * A record in the buffer starts at 0 for a reader; a writer keeps 4 bytes for the record header
 * in front of the record data.
 */
public abstract class Bif
{
	/**
	 * Room for the longest record: 8224 bytes of data and the 4 byte header.
	 */
	static final int iRwBufSize_seeJavaDoc = 8228;

	/**
	 * The F1 version the current F1 format writes.
	 */
	static final int kCurrentF1Version = 2818;

	/**
	 * Record types of the old report record (63454) by its sub record number: 0 report globals,
	 * 5 report range, 8 report cache count and 9 group indices; the others follow the order of
	 * the report records.
	 */
	static final int[] s_OldReportRecMap = {
		63453,	// 0 report globals
		63447,	// 1 grouping model info
		63446,	// 2 group info
		63445,	// 3 sorting model info
		63444,	// 4 sort info
		63452,	// 5 report range
		63451,	// 6 report band
		63448,	// 7 external pivot source
		63450,	// 8 report cache count
		63449,	// 9 group indices
		63443,	// 10 report parameter
		63442	// 11 query cache
	};

	/**
	 * The record types of the compressed F1 formats by their one byte index, and their fixed
	 * lengths (-1 for a record whose length follows the index).
	 */
	private static int[] s_oldRecords = {
		BifRecords.eRecEOF, 6, 512, 513, 515, 516, 517, 520, 521, 2057,
		BifRecords.eRecContinue, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27,
		28, 29, 30, 31, 32, 34, 35, 36, 38, 39, 40, 41, 42, 43, 47, 49, 61, 64, 65, 66, 85, 92,
		125, 128, 129, 130, 131, 132, 133, 140, 141, 146, 153, 161, 190, 189, 214, 215, 224, 229,
		236, 237, 253, 252, 255, 425, 433, 434, 435, 438, 440, 442, 444, 446, 547, 549, 566, 574,
		638, 1054, 1212
	};

	/**
	 * This block must come before s_oldLengths, because static initializers run in text order and
	 * buildOldLengths reads the extended table. The F1 types from kMinF1Record to kMaxF1Record
	 * take the one-byte indices after the Excel records.
	 */
	static
	{
		// the F1 records follow the Excel ones
		int n = s_oldRecords.length;
		int[] records = new int[n + BifRecords.kMaxF1Record - BifRecords.kMinF1Record + 1];
		System.arraycopy(s_oldRecords, 0, records, 0, n);
		for (int type = BifRecords.kMinF1Record; type <= BifRecords.kMaxF1Record; type++)
			records[n++] = type;
		s_oldRecords = records;
	}

	/**
	 * Declared after the static block, so its length matches the extended table.
	 */
	private static final int[] s_oldLengths = buildOldLengths();

	private static int[] buildOldLengths()
	{
		int[] lengths = new int[s_oldRecords.length];
		for (int i = 0; i < lengths.length; i++)
		{
			switch (s_oldRecords[i])
			{
				case 10: // EOF
					lengths[i] = 0;
					break;
				case 12: // CALCCOUNT
				case 13: // CALCMODE
				case 14: // PRECISION
				case 15: // REFMODE
				case 17: // ITERATION
				case 18: // PROTECT
				case 19: // PASSWORD
				case 25: // WINDOWPROTECT
				case 34: // 1904
				case 42: // PRINTHEADERS
				case 43: // PRINTGRIDLINES
				case 64: // BACKUP
				case 66: // CODEPAGE
				case 85: // DEFCOLWIDTH
				case 130: // GRIDSET
				case 131: // HCENTER
				case 132: // VCENTER
				case 141: // HIDEOBJ
					lengths[i] = 2;
					break;
				case 140: // COUNTRY
					lengths[i] = 4;
					break;
				case 16: // DELTA
				case 38: // margins
				case 39:
				case 40:
				case 41:
					lengths[i] = 8;
					break;
				default:
					// A length of -1 means the record's length is read after its index.
					lengths[i] = -1;
					break;
			}
		}
		return lengths;
	}

	BookImpl		m_book;

	public byte[]	m_buf_seeJavaDoc = new byte[iRwBufSize_seeJavaDoc];
	public int		m_nBuf_seeJavaDoc;
	public int		m_nRecordLength_seeJavaDoc;
	byte[]			m_littleBuf = new byte[8];

	/**
	 * The bytes of the first record when the caller already read them from the stream.
	 */
	byte[]			m_firstRecord;

	BifCipher		m_cipher;
	boolean			m_bEncrypted;
	boolean			m_bCompressed;

	int[]			m_oldRecords;
	int[]			m_oldLengths;

	public MFCharBuffer m_cb = new MFCharBuffer();
	byte[]			m_cvtStringBuf = new byte[256];
	boolean			m_bUnicode;

	short			m_eCodePage;
	short			m_eEncryption;
	String			m_strOpenPassword;
	String			m_strSavePassword;

	int				m_iMaxRow;
	int				m_iMaxCol;

	TextConverter	m_tc;

	private short	m_eFileType;
	private int		m_nF1Version;

	Bif(BookImpl book, boolean bCompressed, short eFileType, short eCodePage,
		String strOpenPassword, String strSavePassword, short eEncryption)
	{
		m_book = book;
		m_bCompressed = bCompressed;
		m_eCodePage = eCodePage;
		m_strOpenPassword = strOpenPassword;
		m_strSavePassword = strSavePassword;
		m_eEncryption = eEncryption;
		// The mask reads the code page as unsigned, so a short of -1 becomes 65535.
		m_tc = Locale.getTextConverter(eCodePage & 0xFFFF);
		// setFileType must run before initRecordTables, because the BOF length in the table
		// depends on the file type.
		setFileType(eFileType);
		initRecordTables();
	}

	public BookImpl getBook()
	{
		return m_book;
	}

	/**
	 * The position in the record buffer: the next byte a reader gets or a writer puts (a writer
	 * counts the 4 header bytes).
	 */
	public final int position()
	{
		return m_nBuf_seeJavaDoc;
	}

	/**
	 * The length of the record a reader has in its buffer.
	 */
	public final int limit()
	{
		return m_nRecordLength_seeJavaDoc;
	}

	public final short getFileType()
	{
		return m_eFileType;
	}

	/**
	 * Sets the file type and with it the F1 version the type starts with.
	 */
	public final void setFileType(short eFileType)
	{
		m_eFileType = eFileType;
		switch (eFileType)
		{
			case 5:
				m_nF1Version = 1280;
				break;
			case 12:
				m_nF1Version = 1553;
				break;
			case 13:
				m_nF1Version = 1793;
				break;
			case 17:
				m_nF1Version = kCurrentF1Version;
				break;
			default:
				m_nF1Version = 0;
				break;
		}
		setLimits();
	}

	/**
	 * The F1 version of the file; 0 for Excel files.
	 */
	public final int getF1Version()
	{
		return m_nF1Version;
	}

	public final void setF1Version(int nF1Version)
	{
		m_nF1Version = nF1Version;
		setLimits();
	}

	private void setLimits()
	{
		// Strings are Unicode only in the Excel 97 layout.
		m_bUnicode = getBiffVersion() >= 8;
		// Files of F1 version 0x0700 (1792) and later allow row indices up to 0x3FFFFFFF and
		// columns up to 0x7FFF. Other files keep the Excel grid: rows up to 0xFFFF (65536 rows) in
		// the Excel 97 layout, 0x3FFF in the Excel 5 layout, and 256 columns.
		if (isF1File() && m_nF1Version >= 0x0700)
		{
			m_iMaxRow = 0x3FFFFFFF;
			m_iMaxCol = 0x7FFF;
		}
		else
		{
			m_iMaxRow = getBiffVersion() >= 8 ? 0xFFFF : 0x3FFF;
			m_iMaxCol = 0xFF;
		}
	}

	/**
	 * Sets up the compression tables of the record compressed formats for the current version:
	 * the BOF record is 8 bytes in the Excel 97 layout and 4 in the Excel 5 one.
	 */
	final void initRecordTables()
	{
		m_oldRecords = s_oldRecords;
		// The table is cloned because the BOF entry below differs per instance, and the shared
		// table must stay as built.
		m_oldLengths = s_oldLengths.clone();
		for (int i = 0; i < m_oldRecords.length; i++)
		{
			if (m_oldRecords[i] == 2057)
				m_oldLengths[i] = getBiffVersion() >= 8 ? 8 : 4;
		}
	}

	/**
	 * The index of a record type in the compression table, or -1.
	 */
	final int getOldRecordIndex(int nRecordType)
	{
		for (int i = 0; i < m_oldRecords.length; i++)
		{
			if (m_oldRecords[i] == nRecordType)
				return i;
		}
		return -1;
	}

	/**
	 * An F1 file by its type, or a record stream that gave an F1 version.
	 */
	public final boolean isF1File()
	{
		// A record stream of type 4 or 11 counts as F1 once setF1Version gives it a positive
		// version.
		if (m_nF1Version > 0)
			return true;
		switch (m_eFileType)
		{
			case 5:
			case 12:
			case 13:
			case 17:
				return true;
			default:
				return false;
		}
	}

	public final boolean isExcelFile()
	{
		return !isF1File();
	}

	public final boolean isF1BeforeVersion11()
	{
		// 2816 is 0x0B00.
		return isF1File() && m_nF1Version < 2816;
	}

	/**
	 * 8 for the Excel 97 record layout, which all but the oldest F1 format use; 5 otherwise.
	 */
	public final int getBiffVersion()
	{
		return m_eFileType == 5 ? 5 : 8;
	}

	/**
	 * The Excel version whose records the file holds; 0 for F1 files.
	 */
	public final int getExcelVersion()
	{
		return isExcelFile() ? getBiffVersion() : 0;
	}

	/**
	 * The file type the calc engine reads and writes formulas for: 1 Excel 5, 2 Excel 97, 3 F1 7
	 * and later, 4 older F1 in the Excel 5 layout, 5 older F1 in the Excel 97 layout.
	 */
	final short getCalcEngineFileType()
	{
		if (isExcelFile())
			return getBiffVersion() >= 8 ? (short) 2 : (short) 1;
		// 1793 is the version type 13 starts with.
		if (m_nF1Version >= 1793)
			return 3;
		return getBiffVersion() >= 8 ? (short) 5 : (short) 4;
	}

	final void growCvtStringBuf(int n)
	{
		if (m_cvtStringBuf.length < n)
			m_cvtStringBuf = new byte[Math.max(n, m_cvtStringBuf.length * 2)];
	}

	public static final int b2i(boolean b)
	{
		return b ? 1 : 0;
	}

	/**
	 * Whether a row or column of the given size has the default size of its sheet.
	 */
	static final boolean isDefaultSize(boolean bDefAuto, int nDefSize, boolean bAuto, int nSize)
	{
		// An auto-sized row or column has the default size only when the default is auto too. A
		// fixed size matches only a fixed default of the same size.
		if (bAuto)
			return bDefAuto;
		return !bDefAuto && nSize == nDefSize;
	}

	static final void throwNotSupported() throws F1Exception
	{
		throw new F1Exception((short) 45);
	}
}
