/*
 * Serializes a whole book into a binary record stream, either as an F1 file or as the other
 * supported spreadsheet format, with record layouts chosen by getF1Version(), getBiffVersion() and
 * the file type. writeExcel drives everything: it validates and compacts the book, writes the
 * globals substream, then one BOF-framed substream per sheet through writeSheet or
 * writeChartSheet. After the sheets it patches sheet offsets and drains the deflater. Records are
 * assembled with the inherited start/put/write buffer, so many helpers only append to a record
 * their caller has already opened. State shared across calls includes the shared string table, the
 * shared-formula index with its per-column cache, the per-sheet counter for old-style objects and
 * the running byte count of the drawing record.
 */
package com.f1j.ss;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.DataRangeImpl;
import com.f1j.data.XSLTDocument;
import com.f1j.data.handler.DelimitedText;
import com.f1j.data.handler.PositionalText;
import com.f1j.data.handler.RSML;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DatabaseQuery;
import com.f1j.data.query.DatabaseQueryParameter;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.source.DOM;
import com.f1j.data.source.File;
import com.f1j.data.source.InputStream;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.OdaConnection;
import com.f1j.data.source.PlugInSourceHolder;
import com.f1j.data.source.Source;
import com.f1j.drawing.ClientAnchor;
import com.f1j.drawing.DrawingClient;
import com.f1j.drawing.EscherWriter;
import com.f1j.drawing.EscherWriterClient;
import com.f1j.drawing.GroupShapeImpl;
import com.f1j.drawing.Image;
import com.f1j.drawing.PictureImpl;
import com.f1j.drawing.ShapeImpl;
import com.f1j.image.Decoder;
import com.f1j.image.DibDecoder;
import com.f1j.image.DibEncoder;
import com.f1j.image.Encoder;
import com.f1j.image.GenericBitmap;
import com.f1j.image.PngDecoder;
import com.f1j.imagex.EFormat;
import com.f1j.io.EncryptedOutputStream;
import com.f1j.io.OutputStream;
import com.f1j.io.Storage;
import com.f1j.nio.ByteBuffer;
import com.f1j.paint.Border;
import com.f1j.paint.Brush;
import com.f1j.paint.Font;
import com.f1j.paint.MFCharBuffer;
import com.f1j.paint.MFText;
import com.f1j.paint.MFTextRuns;
import com.f1j.paint.MFTextStyle;
import com.f1j.paint.Palette;
import com.f1j.paint.RTree;
import com.f1j.ss.report.ReportParameter;
import com.f1j.ss.report.ReportRange;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.ExtendedLocaleInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Locale;
import com.f1j.util.Obj;
import com.f1j.util.TextConverter;
import com.f1j.util.ValueFormat;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.zip.Deflater;

/**
 * Besides writing book records, the class receives the EscherWriterClient calls writeClientAnchor,
 * writeClientData and writeClientTextbox while drawings are serialized, and uses them to place OBJ
 * and TXO records inside the drawing data.
 */
public class BifBookWriter extends BifWriter implements EscherWriterClient, com.f1j.io.Constants, DrawingConstants {

    /**
     * Maps each distinct cell text, compared by the CharBuffer key's own equality, to its
     * SharedString entry. It is created only when getExcelVersion() is 8 or more and filled only
     * on the non-F1 BIFF 8 path of writeExcel. writeSheet reads it back to turn a text cell into
     * its string index.
     */
    Hashtable m_sst;
    /**
     * Written as the value of record 353 for BIFF 8 output, or as the empty record 354 in older
     * non-F1 output.
     */
    boolean m_bDoubleStream;
    /**
     * Root storage supplied by the caller and handed out through getRootStorage; nothing else in
     * this class reads it.
     */
    Storage m_storage;
    /**
     * Write options: isInVTF suppresses the template record, and m_bStripParameters, together with
     * isExcelFile(), decides whether parameter names are written without their formula.
     */
    WriteParams m_wp;
    /**
     * Only together with isExcelFile() does this add the empty record 211 to the globals.
     */
    boolean m_bHasVBA;

    /**
     * Step by which m_sharedRangeCache grows. The length is raised in whole steps until it passes
     * the highest column, so a row ending at column 600 turns 256 slots into 768.
     */
    static final int kSharedRangeCacheGrowBy = 256;

    /**
     * Areas found by buildSharedFormulas for the sheet being written. The index is cleared at each
     * call and queried with findItem when a shared formula cell has no cached area.
     */
    AnchorIndex m_sharedFormulas;
    /**
     * One slot per column holding the shared area last used in that column, so consecutive rows of
     * a block skip the index lookup. writeSheet empties it for each sheet because the areas belong
     * to one sheet only.
     */
    TArea[] m_sharedRangeCache;

    /**
     * Created on first use by getPivotWriter and then kept for the rest of this writer's life.
     */
    private com.f1j.ss.pivot.BifWriter m_pivotWriter;
    /**
     * Created on first use by getDataRangeWriter; writeDataRange sends grouping model info through
     * it.
     */
    private com.f1j.data.BifWriter m_dataRangeWriter;

    /**
     * Byte size of what writeFormulaIndex emits: a single 4-byte int.
     */
    public static final int kFormulaIndexLen = 4;

    /**
     * Sheet whose objects writeOldObj is numbering; when a different sheet arrives, the counter
     * below restarts.
     */
    SheetImpl m_objSheet;
    /**
     * Running object number within m_objSheet, pre-incremented for each old-style object, so a
     * sheet's first object gets 1.
     */
    int m_nObjIndex;
    /**
     * Created lazily by getEscherWriter with this writer as its client, then reused for the
     * drawing group, every sheet drawing and every selection.
     */
    EscherWriter m_escherWriter;
    /**
     * Bytes of the current drawing record already flushed by breakMSODrawingRecord.
     * resumeMSODrawingRecord uses it to choose between continuing the drawing record and opening a
     * continue record.
     */
    int m_nMSODrawingBytes;

    /**
     * Stores the write state, then resets the hyperlinks of every sheet before any record is
     * written; writeExcel resets them again after the last sheet. If a reset throws, the output
     * stream given to the superclass is released before the exception is rethrown.
     */
    BifBookWriter(BookImpl book, Storage storage, OutputStream os, boolean bCompressed, short eFileType, boolean bDoubleStream, boolean bHasVBA, WriteParams wp) throws Exception {
        super(book, os, bCompressed, eFileType, wp, true);
        // Starts with 256 empty slots; the cell loop in writeSheet grows the array when a row
        // reaches past its end.
        m_sharedRangeCache = new TArea[kSharedRangeCacheGrowBy];
        m_storage = storage;
        m_wp = wp;
        m_bDoubleStream = bDoubleStream;
        m_bHasVBA = bHasVBA;

        try {
            for (int i = 0; i < m_book.getSheetCount(); i++) {
                m_book.getSheetImpl(i).resetHyperlinks();
            }
        } catch (Exception e) {
            if (m_outputStream != null) {
                m_outputStream.release();
            }
            throw e;
        }
    }

    public WriteParams getWriteParams() {
        return m_wp;
    }

    /**
     * Builds the data range writer once and binds it to this book writer.
     */
    private com.f1j.data.BifWriter getDataRangeWriter() {
        if (m_dataRangeWriter == null) {
            m_dataRangeWriter = new com.f1j.data.BifWriter(this);
        }
        return m_dataRangeWriter;
    }

    /**
     * Builds the pivot writer once and binds it to this book writer; caches and pivot ranges both
     * go through it.
     */
    private com.f1j.ss.pivot.BifWriter getPivotWriter() {
        if (m_pivotWriter == null) {
            m_pivotWriter = new com.f1j.ss.pivot.BifWriter(this);
        }
        return m_pivotWriter;
    }

    public Storage getRootStorage() {
        return m_storage;
    }

    /**
     * Builds the history bitfield. Bit 0 is set only for non-F1 output, and bits 0x8, 0x10, 0x20
     * and 0x100 mirror the book's edited-by flags. F1 output adds bit 31, optional bits 30 to 27
     * and always bit 26. An F1 book with only m_bEditedByExcelWin set gives 0x8 | 0x80000000 |
     * 0x4000000 = 0x84000008.
     */
    int getFileHistoryFlags(boolean bF1File) {
        int flags = bF1File ? 0 : 1;
        if (m_book.m_bEditedByExcelWin) {
            flags |= 0x8;
        }
        if (m_book.m_bEditedByExcelMac) {
            flags |= 0x10;
        }
        if (m_book.m_bEditedByExcelBeta) {
            flags |= 0x20;
        }
        if (m_book.m_bEditedByExcelRISC) {
            flags |= 0x100;
        }

        if (bF1File) {
            flags |= 0x80000000;
            if (m_book.m_bEditedByF1ActiveX) {
                flags |= 0x40000000;
            }
            if (m_book.m_bEditedByStarOffice) {
                flags |= 0x20000000;
            }
            if (m_book.m_bWasPreF181) {
                flags |= 0x10000000;
            }
            if (m_book.m_bWasPreExcel97) {
                flags |= 0x8000000;
            }
            flags |= 0x4000000;
        }

        return flags;
    }

    /**
     * Opens a substream with one of three layouts, tried in this order: F1 version 2818 or later,
     * BIFF version 8 or later, then the oldest layout. nSubStream tags the content: writeExcel
     * passes 5 for the globals, 16 for worksheets and cache sheets, 32 for chart sheets and 64 for
     * the remaining sheet type. bCompressed drops the fields that compressed output leaves out.
     */
    public void writeBOF(short nSubStream, boolean bCompressed) throws Exception {
        start(2057);

        if (getF1Version() >= 2818) {
            // Two fixed marker bytes lead the newest layout, ahead of the F1 version number.
            put((byte) 65);
            put((byte) 99);

            putShort((short) getF1Version());

            // Sub stream
            putShort(nSubStream);

            // Two constant fields, the same for every book in this layout.
            putShort((short) 413);
            putShort((short) 2816);

            // Historical bitflags
            putInt(getFileHistoryFlags(true));
        }
        else if (getBiffVersion() >= 8) {
            // The version word depends only on whether the F1 version reaches 1793.
            putShort((short) (getF1Version() >= 1793 ? 1792 : 1536));

            // Sub stream
            putShort(nSubStream);

            // Compressed files don't carry the historical fields
            if (!bCompressed) {
                putShort((short) 6214);
                putShort((short) 1997);
                putInt(getFileHistoryFlags(isF1File()));
            }

            // Lowest version that can read the file
            putInt(getF1Version() == 1553 ? 6 : 518);
        } else {
            // The oldest layout also sets the inherited m_iMaxStrLen to 255 for the rest of this
            // write.
            m_iMaxStrLen = 255;
            putShort((short) 1280);
            putShort(nSubStream);
            if (!bCompressed) {
                putInt(130814571);
            }
        }
        write();
    }

    /**
     * Writes the whole book in eFileFormat. The order is fixed: validation and index resets come
     * before any record, the globals substream ends with its EOF record before the sheet
     * substreams start, and sheet offsets are patched only after every sheet's BOF position is
     * known. Features a format cannot hold do not abort the write; they call setLostData and
     * writing goes on.
     */
    void writeExcel(short eFileFormat) throws Exception {
        // Pivot validation runs first, so a failing check throws before setFileType and before any
        // record is written.
        doPreWriteEdits();

        int nSheetStart = -1;

        setFileType(eFileFormat);
        // Sheets with passwords can't be exported to these formats.
        if (eFileFormat == 5 || eFileFormat == 12) {
            for (int i = 0; i < m_book.getSheetCount(); i++) {
                if (m_book.getSheet(i).isPasswordProtected()) {
                    throw new F1Exception((short) 65);
                }
            }
        }
        // The locale info id differs between F1 and other output; every number format below is
        // unparsed with it.
        BasicLocaleInfo localeInfo = m_book.getGroup().getBasicLocaleInfo(isF1File() ? 1073741824 : 1073741825);
        // Compression exists only for F1 output, so every non-F1 path sees bCompressed false. That
        // is why the bound sheet records of non-F1 files always carry the 4-byte offset
        // placeholder patched at the end.
        boolean bCompressed = isF1File() && m_bCompressed;
        BookViewInfo bookViewInfo;
        bookViewInfo = m_book.m_bookViewInfo;
        // Selected-sheet state is fixed up before its values go into the book view record.
        bookViewInfo.fixupSelectedSheets();

        // Compaction comes first so that the identity index maps set next describe the compacted
        // collections that the records reference through getLegacyNewIndex.
        m_book.compact();

        m_book.m_cacheSheets.setNewIndexToIdentity();
        m_book.m_formats.setNewIndexToIdentity();
        m_book.m_fonts.setNewIndexToIdentity();
        m_book.m_valFormats.setNewIndexToIdentity();
        m_book.m_validationRules.setNewIndexToIdentity();

        // Pivot indexes are reset here for the same reason as the other collections: records
        // written later refer to them by index.
        if (m_book.hasPivotGroup()) {
            m_book.getPivotGroupImpl().resetIndexes();
        }

        // The globals substream is opened with type 5.
        writeBOF((short) 5, bCompressed);

        ///////////////////////////////////////////////////////////
        // F1's version and edit history
        ///////////////////////////////////////////////////////////
        if (isF1BeforeVersion11()) {
            // Version record for F1 files before version 11. It holds the F1 version, or 0 below
            // 1553, and from version 1793 a flag word built bit for bit like
            // getFileHistoryFlags(true).
            start(63465);
            putInt(getF1Version() >= 1553 ? getF1Version() : 0); // 0 for old files
            if (getF1Version() >= 1793) {
                int nFlags = 0;
                if (m_book.m_bEditedByExcelWin) {
                    nFlags |= 0x8;
                }
                if (m_book.m_bEditedByExcelMac) {
                    nFlags |= 0x10;
                }
                if (m_book.m_bEditedByExcelBeta) {
                    nFlags |= 0x20;
                }
                if (m_book.m_bEditedByExcelRISC) {
                    nFlags |= 0x100;
                }
                nFlags |= 0x80000000;
                if (m_book.m_bEditedByF1ActiveX) {
                    nFlags |= 0x40000000;
                }
                if (m_book.m_bEditedByStarOffice) {
                    nFlags |= 0x20000000;
                }
                if (m_book.m_bWasPreF181) {
                    nFlags |= 0x10000000;
                }
                if (m_book.m_bWasPreExcel97) {
                    nFlags |= 0x8000000;
                }
                nFlags |= 0x4000000;
                putInt(nFlags);
            }
            write();
        }

        ///////////////////////////////////////////////////////////
        // Encryption
        ///////////////////////////////////////////////////////////
        if (getF1Version() < 2818 && (getF1Version() < 1793 || !bCompressed)) {
            if (m_strOpenPassword != null && m_strOpenPassword.length() > 0) {
                // A seekable stream hands the cipher its current position plus 4; a stream that
                // cannot seek passes 0.
                int nSSLength = m_outputStream.isSeekable() ? (int) (m_outputStream.getPosition() + 4L) : 0;
                // Only a non-empty open password leads here; a null or empty password writes no
                // filepass record on this path.
                m_cipher = new BifCipher(m_book.getGroup(), getBiffVersion(), m_eEncryption, nSSLength, m_strOpenPassword);
                start(47);
                m_nBuf_seeJavaDoc += m_cipher.getFILEPASS(m_buf_seeJavaDoc, m_nBuf_seeJavaDoc);
                write();
                m_bEncrypted = true;

                // The password and encryption kind are copied into the read results so the book
                // holds them as if it had been read with them.
                m_book.m_readResults.m_strOpenPassword = m_strOpenPassword;
                m_book.m_readResults.m_eEncryption = m_eEncryption;
            }
        } else {
            // The F1 filepass record is always written; it also announces compression.
            start(63473);

            if (m_strOpenPassword != null && m_strOpenPassword.length() > 0) {
                m_cipher = new BifCipher(m_book.getGroup(), getBiffVersion(), m_eEncryption, 0, m_strOpenPassword);
                // The cipher data is preceded by its size; the else branch writes a size of 0 for
                // an unprotected file, so the record is present in both cases.
                putShort((short) m_cipher.getSizeOfFILEPASS());
                m_nBuf_seeJavaDoc += m_cipher.getFILEPASS(m_buf_seeJavaDoc, m_nBuf_seeJavaDoc);
                write();

                // All subsequent bytes get encrypted.
                EncryptedOutputStream os = new EncryptedOutputStream(m_outputStream, m_cipher);
                // The plain stream is released and replaced by the encrypting wrapper. Every later
                // write, including the offset patching and the deflater drain at the end, then
                // goes through m_cipher.
                m_outputStream.release();
                m_outputStream = os;

                m_book.m_readResults.m_strOpenPassword = m_strOpenPassword;
                m_book.m_readResults.m_eEncryption = m_eEncryption;
            } else {
                putShort((short) 0);
                write();
            }
            // setup compression stream
            m_deflater = new Deflater();
            m_deflaterBuf = new byte[512];
        }

        // Non-F1 BIFF 8 output gets three fixed opening records ahead of the user name.
        if (!isF1File()) {
            if (getBiffVersion() >= 8) {
                start(225);
                putShort((short) 1200);
                write();
                start(193);
                put((byte) 0);
                put((byte) 0);
                write();
                start(226);
                write();
            }

            // User name, padded with blanks
            start(92);
            writeString(m_book.getGroup().getUserName());
            // The buffered record is padded with blanks to 114 bytes and closed with the two
            // characters F and 1, giving 116. A name already past 114 bytes is padded with blanks
            // to 116, and one longer than that is left as it is.
            if (m_nBuf_seeJavaDoc <= 114) {
                while (m_nBuf_seeJavaDoc < 114) {
                    put((byte) ' ');
                }
                put((byte) 'F');
                put((byte) '1');
            } else {
                while (m_nBuf_seeJavaDoc < 116) {
                    put((byte) ' ');
                }
            }
            write();
        }

        //
        // Save password
        //
        if (m_strSavePassword == null || m_strSavePassword.length() == 0) {
            m_book.m_readResults.m_nSavePassword = 0;
            m_book.m_readResults.m_strSavePasswordUser = null;
        } else {
            // The hash is recomputed only when none is stored or the stored one fails for the new
            // password. An unchanged password therefore keeps the user name recorded when it was
            // first set.
            if (m_book.m_readResults.m_nSavePassword == 0 ||
                !m_book.m_readResults.testSavePassword(m_strSavePassword)) {
                TextConverter textConverter = Locale.getTextConverter(m_book.getGroup());
                CharBuffer cb = new CharBuffer(m_strSavePassword);
                // Two bytes per character bound the converted text; only the length bytes the
                // converter reports are hashed.
                byte[] buf = new byte[m_strSavePassword.length() * 2];
                int length = textConverter.fromUnicode(buf, cb, 0, cb.m_nLength);
                m_book.m_readResults.m_nSavePassword = EncryptPassword.encryptPassword(buf, length, true);
                m_book.m_readResults.m_strSavePasswordUser = m_book.getGroup().getUserName();
            }

            start(91);
            putShort((short) 0); // Flags
            putShort(m_book.m_readResults.m_nSavePassword);
            // The user name comes from the read results, so it can be the one loaded with the book
            // rather than the current user.
            writeString(m_book.m_readResults.getSavePasswordUser());
            write();
        }

        //
        // Code Page
        //
        if (!isF1File()) {
            start(66);
            // BIFF 8 always declares code page 1200; older versions declare the book's own
            // m_eCodePage.
            putShort(getBiffVersion() >= 8 ? (short) 1200 : m_eCodePage);
            write();
            if (getBiffVersion() >= 8) {
                start(353);
                putShort((short) (m_bDoubleStream ? 1 : 0));
                write();
            } else if (m_bDoubleStream) {
                start(354);
                write();
            }
        }

        //
        // Template
        //
        if (getF1Version() >= 2818 && m_book.m_excelTemplate != null && !m_wp.isInVTF()) {
            String strFile = BifWriter.encodeARL(m_book.m_excelTemplate);

            if (strFile != null) {
                start(63439);
                writeString(strFile);
                write();
            }
        }

        // The empty record 211 marks a book with VBA, and only for files where isExcelFile()
        // holds.
        if (m_bHasVBA && isExcelFile()) {
            start(211);
            write();
        }

        // Workbook Code Name
        if (getF1Version() >= 2818 || getExcelVersion() >= 8) {
            start(442);
            writeString(m_book.m_strCodeName);
            write();
        }

        CalcWriter calcWriter = getCalcWriter();
        // Older BIFF versions need the extern sheet table and the defined names here. BIFF 8
        // writes them later, after the calc tables, so names go out exactly once either way.
        if (getBiffVersion() < 8 && calcWriter != null) {
            calcWriter.writeExternSheets(null, this);
            writeDefinedNames();
        }

        ///////////////////////////////////////////////////////////
        // Workbook protection
        ///////////////////////////////////////////////////////////
        if (isF1BeforeVersion11()) {
            // These F1 versions have no book protection record, so an enabled protection can only
            // be reported as lost.
            if (m_book.m_bEnableProtection) {
                setLostData();
            }
        } else {
            start(25);
            // Each protection record holds 1 only when protection is enabled and its own flag bit
            // is set: bit 30 for record 25, bit 31 for record 18. The password hash is 0 unless
            // protection is enabled.
            putShort((short) ((m_book.m_bEnableProtection && ((m_book.getProtectionFlags() & 0x40000000) != 0)) ? 1 : 0));
            write();
            start(18);
            putShort((short) ((m_book.m_bEnableProtection && ((m_book.getProtectionFlags() & 0x80000000) != 0)) ? 1 : 0));
            write();
            start(19);
            putShort(m_book.m_bEnableProtection ? m_book.m_nProtectionPassword : (short) 0);
            write();
        }

        // F1 book view options
        if (isF1File()) {
            // The inherited bits array serves as scratch: shorts 0 to 4 start cleared and 5 to 9
            // start all ones, then each option below clears a bit in bits[9] or sets one in
            // bits[4].
            for (int i = 0; i < 10; i++) {
                bits[i] = (short) ((i < 5) ? 0 : -1);
            }

            if (!bookViewInfo.m_bScrollToLastRC) {
                bits[9] &= (~0x0001);
            }
            // Clears bits 1 to 3 of bits[9] except those set in m_eShowTabs << 1. With m_eShowTabs
            // 2 the mask is 0xFFFFFFF5, so bit 2 stays and bits 1 and 3 are cleared.
            bits[9] &= (0xFFFFFFF1 | (bookViewInfo.m_eShowTabs << 1));
            if (!bookViewInfo.m_bShowEditBarCellRef) {
                bits[9] &= (~0x0010);
            }
            if (!bookViewInfo.m_bAllowDesigner) {
                bits[9] &= (~0x0020);
            }
            if (!bookViewInfo.m_bBorder) {
                bits[9] &= (~0x0040);
            }
            if (m_book.m_bColWidthInTwips) {
                bits[4] |= 0x0001;
            }
            if (bookViewInfo.m_bShowTypeMarkers) {
                bits[4] |= 0x0002;
            }
            if (bookViewInfo.m_bShowEditBar) {
                bits[4] |= 0x0004;
            }

            start(63466);
            putShorts(bits, 0, 10);
            write();
        }

        short nWinFlags = 0;
        // A scrollbar flag is raised for the whole book if any single sheet shows that scrollbar.
        for (int iSheetIndex = m_book.getSheetCount(); iSheetIndex-- > 0;) {
            SheetViewInfo pView = m_book.getSheetImpl(iSheetIndex).m_sheetViewInfo;
            if (pView.m_eShowVScrollbar != 0) {
                nWinFlags |= 0x0010;
            }
            if (pView.m_eShowHScrollbar != 0) {
                nWinFlags |= 0x0008;
            }
        }
        if (bookViewInfo.m_bHidden) {
            nWinFlags |= 0x0001;
        }
        if (bookViewInfo.m_bIconic) {
            nWinFlags |= 0x0002;
        }
        if (bookViewInfo.m_eShowTabs != 0) {
            nWinFlags |= 0x0020;
        }

        // Book view
        start(61);
        int nWidth = bookViewInfo.right - bookViewInfo.left;
        int nHeight = bookViewInfo.bottom - bookViewInfo.top;
        // A window with no width or no height is written as 7200 by 4320 at its stored left and
        // top.
        if (nWidth == 0 || nHeight == 0) {
            nHeight = 4320;
            nWidth = 7200;
        }

        putShort((short) bookViewInfo.left);
        putShort((short) bookViewInfo.top);
        putShort((short) nWidth);
        putShort((short) nHeight);

        putShort(nWinFlags);
        putShort((short) bookViewInfo.m_nSheet);
        putShort((short) bookViewInfo.m_nFirstShownSheetTab);
        putShort((short) bookViewInfo.m_nSheetTabsSelected);
        putShort((short) bookViewInfo.m_nSheetTabRatio);
        write();

        // Non-F1 output gets record 34 holding 0.
        if (!isF1File()) {
            start(34);
            putShort((short) 0);
            write();
        }

        start(14);
        // Record 14 holds the inverse of precision-as-displayed: 1 when full precision is kept.
        putShort((short) Bif.b2i(!m_book.m_bPrecisionAsDisplayed));
        write();

        ///////////////////////////////////////////////////////////
        // Font List
        ///////////////////////////////////////////////////////////
        for (int nFont = 0; nFont < m_book.getFontCount(); ++nFont) {
            Font pFont = m_book.getFont(nFont);

            // Font 4 is never written
            if (nFont == 4) {
                continue;
            }

            short flags = 0;
            if (pFont.m_bItalic) {
                flags |= 0x0002;
            }
            if (pFont.m_bStrikeout) {
                flags |= 0x0008;
            }
            if (pFont.m_bOutline) {
                flags |= 0x0010;
            }
            if (pFont.m_bShadow) {
                flags |= 0x0020;
            }

            start(49);
            putShort((short) (pFont.m_nHeight));
            putShort(flags);
            // Passing 32767 as the palette makes unfixClr shift indexes below 8 up by 64, so color
            // 3 is written as 67, while color 10 stays 10.
            putShort((short) unfixClr(pFont.m_nPalIndex, 32767));
            putShort((short) (pFont.m_bBold ? 700 : 400));
            putShort((short) 0);
            put((byte) Bif.b2i(pFont.m_bUnderline));
            put((byte) 0);
            put((byte) pFont.m_iCharSet);
            put((byte) 0);
            // prepareString caps the name at 255 characters and returns its length byte;
            // writeString() then emits the prepared text.
            put((byte) prepareString(pFont.m_name, 255));
            writeString();
            write();
        }

        ///////////////////////////////////////////////////////////
        // Number Formats
        ///////////////////////////////////////////////////////////
        ExtendedLocaleInfo xLocaleInfo = m_book.getGroup().getExtendedLocaleInfo();
        byte[] nValueFormatsToWrite = xLocaleInfo.m_valueFormatsToWrite;
        for (int i = 0; i < nValueFormatsToWrite.length; ++i) {
            ValueFormat f = m_book.getValueFormat(nValueFormatsToWrite[i]);
            if (f.isHidden()) {
                continue;
            }

            // Each format is unparsed into the shared m_cb buffer with the locale info chosen for
            // this file type, then written from there.
            f.unparse(m_book.m_group, localeInfo, m_cb);

            start(1054);
            putShort((short) nValueFormatsToWrite[i]);
            writeString(m_cb);
            write();
        }
        // Formats past the predefined ones
        int nCount = m_book.getValueFormatCount();
        for (int i = xLocaleInfo.m_valueFormats.length; i < nCount; ++i) {
            ValueFormat f = m_book.getValueFormat(i);
            if (f.m_bHidden) {
                continue;
            }

            f.unparse(m_book.m_group, localeInfo, m_cb);
            start(1054);
            putShort((short) i);
            writeString(m_cb);
            write();
        }

        ///////////////////////////////////////////////////////////
        // Extended Formats
        ///////////////////////////////////////////////////////////
        nCount = m_book.getFormatCount();

        // An XF record carries 8 shorts of bit fields in BIFF 8 and 6 in older versions. The
        // shorts are cleared for each format because the fields below are ORed in.
        int nBits = getBiffVersion() >= 8 ? 8 : 6;

        for (int i = 0; i < nCount; ++i) {
            Format pFormat = m_book.getFormat(i);
            for (int x = 0; x < nBits; x++) {
                bits[x] = 0;
            }
            if (pFormat.m_bLocked) {
                bits[0] |= 0x0001;
            }
            if (pFormat.m_bHidden) {
                bits[0] |= 0x0002;
            }
            if (pFormat.m_bIsStyle) {
                bits[0] |= 0x0004;
            }
            if (pFormat.is123Prefix()) {
                bits[0] |= 0x0008;
            }

            // The parent is the parent format's legacy index. Without a parent, styles get 4095
            // and cells 0, and a cell whose parent index exceeds 20 falls back to 0. The value is
            // shifted into bits 4 and up of bits[0].
            int nParent = pFormat.m_parentFormat != null ? pFormat.m_parentFormat.getLegacyNewIndex()
                : pFormat.m_bIsStyle ? 4095 : 0;
            if (!pFormat.m_bIsStyle && nParent > 20) {
                nParent = 0;
            }
            bits[0] |= (nParent << 4);

            bits[1] = pFormat.m_eHAlignment;
            if (pFormat.m_bWrap) {
                bits[1] |= 0x0008;
            }
            bits[1] |= (pFormat.m_eVAlignment << 4);

            // BIFF 8 maps 91 to 255, turns a negative angle n into 90 - n (-45 becomes 135) and
            // keeps positive angles. Older versions know only -90 as 2 and 90 as 3; every other
            // angle becomes 0.
            int nRot = pFormat.m_eOrientation;
            if (getBiffVersion() >= 8) {
                if (nRot == 91) {
                    nRot = 255;
                } else if (nRot < 0) {
                    nRot = 90 - nRot;
                }
            } else if (nRot == -90) {
                nRot = 2;
            } else if (nRot == 90) {
                nRot = 3;
            } else {
                nRot = 0;
            }
            bits[1] |= (nRot << 8);

            // The six use-flags sit in bits[2] for BIFF 8 and in bits[1] before that.
            int nUseIndex = getBiffVersion() >= 8 ? 2 : 1;
            if (pFormat.m_bUseFormat) {
                bits[nUseIndex] |= 0x0400;
            }
            if (pFormat.m_bUseFont) {
                bits[nUseIndex] |= 0x0800;
            }
            if (pFormat.m_bUseAlignmentAndWrap) {
                bits[nUseIndex] |= 0x1000;
            }
            if (pFormat.m_bUseBorder) {
                bits[nUseIndex] |= 0x2000;
            }
            if (pFormat.m_bUsePattern) {
                bits[nUseIndex] |= 0x4000;
            }
            if (pFormat.m_bUseLockedAndHidden) {
                bits[nUseIndex] |= 0x8000;
            }

            // Palette numbers handed to unfixClr with the fill colors below; non-F1 files with no
            // fill or a pattern fill exchange them.
            int nForePalette = 65;
            int nBackPalette = 64;
            if (!isF1File() && (pFormat.m_nFillPattern == 0 || Brush.isPattern(pFormat.m_nFillPattern))) {
                nForePalette = 64;
                nBackPalette = 65;
            }
            byte nForeColor = pFormat.m_nFGColor;
            byte nBackColor = pFormat.m_nBGColor;
            // Before BIFF 8, or below F1 version 1793, foreground and background are exchanged for
            // pattern fills.
            if ((getBiffVersion() < 8 || getF1Version() < 1793) && Brush.isPattern(pFormat.m_nFillPattern)) {
                byte nColor = nForeColor;
                nForeColor = nBackColor;
                nBackColor = nColor;
            }

            Border pBorder = pFormat.m_border;
            if (getBiffVersion() >= 8) {
                // Reading order occupies bits 6 and 7 of bits[2] in BIFF 8.
                bits[2] |= (short) ((pFormat.m_eReadingOrder << 6) & 0x00C0);

                // Four border styles, one nibble each: left, right, top, bottom.
                bits[3] = (short) (pBorder.m_nLeftStyle |
                    (pBorder.m_nRightStyle << 4) |
                    (pBorder.m_nTopStyle << 8) |
                    (pBorder.m_nBottomStyle << 12));
                // Left border color in bits 0 to 6, right in 7 to 13, then the diagonal-down flag
                // 0x4000 and diagonal-up flag 0x8000. unfixBorderClr writes 0 for a side whose
                // style is 0.
                bits[4] = (short) (unfixBorderClr((short) pBorder.m_nLeftStyle, (short) pBorder.m_nLeftColor)
                    | (unfixBorderClr((short) pBorder.m_nRightStyle, (short) pBorder.m_nRightColor) << 7)
                    | (pBorder.m_bDiagonalDown ? 0x4000 : 0)
                    | (pBorder.m_bDiagonalUp ? 0x8000 : 0));

                // Top, bottom and diagonal colors take 7 bits each from bit 0, the diagonal style
                // starts at bit 21 and the fill pattern at bit 26. The 32-bit value is split into
                // two shorts: fill pattern 1 alone gives bits[5] 0 and bits[6] 0x0400.
                int pat = unfixBorderClr((short) pBorder.m_nTopStyle, (short) pBorder.m_nTopColor)
                    | (unfixBorderClr((short) pBorder.m_nBottomStyle, (short) pBorder.m_nBottomColor) << 7)
                    | (unfixBorderClr((short) pBorder.m_nDiagonalStyle, (short) pBorder.m_nDiagonalColor) << 14)
                    | (pBorder.m_nDiagonalStyle << 21)
                    | (pFormat.m_nFillPattern << 26);
                bits[5] = (short) pat;
                bits[6] = (short) (pat >>> 16);
                bits[7] = (short) (unfixClr(nForeColor, nForePalette) | (unfixClr(nBackColor, nBackPalette) << 7));
                if (pFormat.m_isPivotRangeButton) {
                    bits[7] |= 0x4000;
                }
            } else {
                // Older layouts store reading order 1 as bit 7 of bits[1], beside the horizontal
                // alignment, and reading order 2 as bit 15 of bits[2].
                switch (pFormat.m_eReadingOrder) {
                    case 1:
                        bits[1] |= 0x80;
                        break; // Stored with the horizontal alignment in this case
                    case 2:
                        bits[2] |= 0x8000;
                        break;
                    default:
                        break;
                }
                bits[2] |= unfixClr(nForeColor, nForePalette);
                bits[2] |= unfixClr(nBackColor, nBackPalette) << 7;
                if (pFormat.m_isPivotRangeButton) {
                    bits[2] |= 0x2000;
                }
                // In the older layout the fill pattern takes the low bits, the bottom style starts
                // at bit 6 and the bottom color at bit 9.
                bits[3] = (short) (pFormat.m_nFillPattern | (pBorder.m_nBottomStyle << 6) |
                    (unfixBorderClr((short) pBorder.m_nBottomStyle, (short) pBorder.m_nBottomColor) << 9));

                bits[4] = (short) (pBorder.m_nTopStyle |
                    (pBorder.m_nLeftStyle << 3) |
                    (pBorder.m_nRightStyle << 6) |
                    (unfixBorderClr((short) pBorder.m_nTopStyle, (short) pBorder.m_nTopColor) << 9));

                bits[5] = (short) (unfixBorderClr((short) pBorder.m_nLeftStyle, (short) pBorder.m_nLeftColor) |
                    (unfixBorderClr((short) pBorder.m_nRightStyle, (short) pBorder.m_nRightColor) << 7));
            }

            start(224);
            putShort((short) (pFormat.m_font.getLegacyNewIndex()));
            putShort((short) (pFormat.m_valueFormat.getLegacyNewIndex()));

            putShorts(bits, 0, nBits);
            // F1 files append the validation rule index and the input mask index to every XF
            // record.
            if (isF1File()) {
                putShort((short) pFormat.m_validationRule.getLegacyNewIndex());
                putShort(pFormat.m_nInputMaskIndex);
            }
            write();
        }

        if (!isF1File()) {
            // Built-in styles
            start(659);
            putShort((short) 0x8010);
            putShort((short) 0xFF03);
            write();

            start(659);
            putShort((short) 0x8011);
            putShort((short) 0xFF06);
            write();

            start(659);
            putShort((short) 0x8012);
            putShort((short) 0xFF04);
            write();

            start(659);
            putShort((short) 0x8013);
            putShort((short) 0xFF07);
            write();

            start(659);
            putShort((short) 0x8000);
            putShort((short) 0xFF00);
            write();

            start(659);
            putShort((short) 0x8014);
            putShort((short) 0xFF05);
            write();
        }

        ///////////////////////////////////////////////////////////
        // Color Palette
        ///////////////////////////////////////////////////////////
        Palette pPalette = m_book.getPalette();

        // A palette is written only when it differs from the standard one: a count of 56 followed
        // by entries 8 to 63, each as red, green, blue and a zero byte.
        if (!pPalette.isStandardPalette()) {
            start(146);
            putShort((short) 56);
            for (int nRGB = 8; nRGB <= 63; ++nRGB) {
                int nRGBPal = pPalette.getRGB(nRGB);
                put((byte) Palette.getRValue(nRGBPal));
                put((byte) Palette.getGValue(nRGBPal));
                put((byte) Palette.getBValue(nRGBPal));
                put((byte) 0);
            }
            write();
        }

        ///////////////////////////////////////////////////////////
        // Pivot Table caches (Excel)
        ///////////////////////////////////////////////////////////
        if (!isF1File() && m_book.hasPivotGroup() && (m_book.getPivotGroupImpl().getCacheCount() > 0)) {
            getPivotWriter().writeCaches();
        }

        ///////////////////////////////////////////////////////////
        // Sheet Information
        ///////////////////////////////////////////////////////////
        for (int iSheetIndex = 0; iSheetIndex < m_book.getSheetCount(); ++iSheetIndex) {
            SheetImpl pSheet = m_book.getSheetImpl(iSheetIndex);

            if (!isF1File()) {
                // remembered so the sheet offset can be patched in later
                pSheet.m_nBoundSheetRecordPos = getPosition();
            }

            start(133);

            // The 4-byte placeholder exists only in uncompressed output, which covers every non-F1
            // file; the end of writeExcel overwrites it with the sheet's BOF position.
            if (!bCompressed) {
                putInt(0); // sheet offset, filled in later
            }

            put((byte) (pSheet.m_eHiddenState));
            int iSheetType = 0;

            // Sheet type 1 is written as 2 and type 2 as 1. F1 files below version 1793 cannot
            // hold type 1, so it is reported as lost and written as 0.
            switch (pSheet.m_eSheetType) {
                case 1:
                    if (isF1File() && getF1Version() < 1793) {
                        setLostData();
                        break;
                    }
                    iSheetType = 2;
                    break;

                case 2:
                    iSheetType = 1;
                    break;

                default:
                    break;
            }

            put((byte) iSheetType);

            put((byte) prepareString(pSheet.m_name, 255));
            writeString();
            write();
        }

        ///////////////////////////////////////////////////////////
        // Shared String Table (Excel 8)
        ///////////////////////////////////////////////////////////
        if (getExcelVersion() >= 8) {
            // The shared string map exists whenever getExcelVersion() reaches 8, although only the
            // non-F1 branch below fills it.
            m_sst = new Hashtable();
        }

        SharedString strFirstSST = null;
        SharedString strLastSST = null;

        if (getBiffVersion() >= 8) {

            start(140);
            // Record 140 holds the country codes of the UI locale and of the format locale.
            putShort((short) Locale.getCountryCode(m_book.getGroup().getUILocale()));
            putShort((short) Locale.getCountryCode(m_book.getGroup().getFormatLocale()));
            write();

            if (calcWriter != null) {
                // Tables are prepared and the supbooks written for every BIFF 8 file; the
                // remaining calc tables follow only from F1 version 1793.
                calcWriter.prepareAllTablesForWrite();
                calcWriter.writeSupBooks(this);
                if (getF1Version() >= 1793) {
                    calcWriter.writeSharedFields(this);
                    calcWriter.writeSharedGroupings(this);
                    calcWriter.writeSharedVNames(this);
                    calcWriter.writeSharedVRefs(this);
                    calcWriter.writeFormulas(this);
                }
            }

            //
            // Pivot Table Caches (F1)
            //
            if (isF1File() && m_book.hasPivotGroup() && (m_book.getPivotGroupImpl().getCacheCount() > 0)) {
                getPivotWriter().writeCaches();
            }

            writeDefinedNames();

            if (!isF1File()) {
                start(449);
                putShort((short) 449);
                putShort((short) 0);
                putShort((short) 0xBE22);
                putShort((short) 1);
                write();
            }

            // The drawing group goes out unless it is transient, and for F1 files only from
            // version 2818. EscherWriter serializes it into a buffer that becomes the body of
            // record 235.
            if (m_book.hasDrawingGroup() && !m_book.getDrawingGroupImpl().isTransient()
                && (getF1Version() >= 2818 || !isF1File())) {
                start(235);
                ByteBuffer bufEscher = getEscherWriter().write(m_book.getDrawingGroupImpl());
                writeByteBuffer(bufEscher, bufEscher.limit());
                write();
            }

            // The table is rebuilt from scratch for each write, scanning every sheet row by row
            // and column by column.
            if (!isF1File()) {
                m_sst.clear();
                int numStringsWithRepetitions = 0;

                for (int iSheetIndex = 0; iSheetIndex < m_book.getSheetCount(); ++iSheetIndex) {
                    SheetImpl pSheet = m_book.getSheetImpl(iSheetIndex);
                    for (int nRow = 0; nRow < pSheet.getRowCount(); ++nRow) {
                        Row pRow = pSheet.getRow(nRow);
                        if (pRow == null) {
                            continue;
                        }
                        int nCol1 = pRow.getCell1();
                        int nCol2 = pRow.getCell2();
                        if (nCol1 == -1) {
                            continue;
                        }
                        for (int nCol = nCol1; nCol <= nCol2; ++nCol) {
                            Cell pCell = pRow.getCell(nCol);

                            // Cells outside the writer's row or column limits are counted as lost
                            // and are neither counted nor indexed.
                            if (nRow > m_iMaxRow || nCol > m_iMaxCol) {
                                setLostData();
                                continue;
                            }
                            // Every plain text cell counts toward the total with repetitions;
                            // formula cells with text results are left out of the table.
                            if (pCell != null && !pCell.isFormula() && pCell.isText()) {
                                numStringsWithRepetitions++;
                                if (m_sst.get(pCell.m_text) == null) {
                                    // Append to the list
                                    SharedString sst = new SharedString();
                                    sst.m_cb = pCell.m_text;
                                    sst.m_next = null;
                                    if (strLastSST == null) {
                                        // Indexes follow first appearance, 0, 1, 2, and so on, and
                                        // writeSheet writes this index for every cell holding the
                                        // same text.
                                        sst.m_nIndex = 0;
                                        strLastSST = sst;
                                        strFirstSST = sst;
                                    } else {
                                        sst.m_nIndex = strLastSST.m_nIndex + 1;
                                        strLastSST.m_next = sst;
                                        strLastSST = sst;
                                    }

                                    m_sst.put(pCell.m_text, sst);
                                }
                            }
                        }
                    }
                }
                int totalStrings = strLastSST == null ? 0 : strLastSST.m_nIndex + 1;

                // About 15 strings per bucket and at most 127 buckets, but never fewer than 8
                // strings per bucket. For 100 strings: 114/15 gives 7 buckets, 106/7 gives 15 per
                // bucket, and 114/15 keeps 7 buckets. For 5 strings: 1 bucket, 5 raised to 8, then
                // 12/8 gives 1 bucket. For 0 strings there is 1 bucket of 8.
                int buckets = totalStrings == 0 ? 1 : (totalStrings + 14) / 15;
                if (buckets > 127) {
                    buckets = 127;
                }
                int stringsPerBucket = (totalStrings + buckets - 1) / buckets;
                if (stringsPerBucket < 8) {
                    stringsPerBucket = 8;
                }
                if (totalStrings != 0) {
                    buckets = (totalStrings + stringsPerBucket - 1) / stringsPerBucket;
                }

                int[] bucketOffset = new int[buckets];
                int[] bucketRecordOffset = new int[buckets];
                start(252);
                // Number of times strings are used in the file
                putInt(numStringsWithRepetitions);
                // Count of unique strings
                putInt(totalStrings);
                SharedString sst = strFirstSST;
                // Bucket 0's offsets are taken before the loop so that an empty table still has an
                // entry for the index record.
                bucketOffset[0] = getPosition() + m_nBuf_seeJavaDoc;
                bucketRecordOffset[0] = m_nBuf_seeJavaDoc;
                for (; sst != null; sst = sst.m_next) {
                    // Every stringsPerBucket-th string opens a bucket and records its absolute
                    // stream offset and its offset inside the current record buffer.
                    if (sst.m_nIndex % stringsPerBucket == 0) {
                        int n = sst.m_nIndex / stringsPerBucket;
                        bucketOffset[n] = getPosition() + m_nBuf_seeJavaDoc;
                        bucketRecordOffset[n] = m_nBuf_seeJavaDoc;
                    }
                    CharBuffer ss = sst.m_cb;
                    // 2 bytes per char, 2 bytes length and 1 byte flags
                    int len = ss.getLength() * 2 + 3;

                    // Rich text runs
                    MFTextRuns ttr = MFCharBuffer.getTextRuns(ss);
                    if (ttr != null && ttr.getNumFonts() != 0) {
                        len += 2 + ttr.getNumFonts() * 4;
                    }
                    // Strings are not split across records
                    if ((iRwBufSize_seeJavaDoc - m_nBuf_seeJavaDoc) < len) {
                        forceContinue();
                    }
                    // prepareString yields the length written as a short, and writeString() then
                    // emits the text with any runs.
                    putShort((short) prepareString(sst.m_cb));
                    writeString();
                }
                write();
                // The extended SST index
                start(255);
                putShort((short) stringsPerBucket);
                // Each bucket takes 8 bytes: absolute offset, in-record offset and a reserved
                // short.
                for (int i = 0; i < buckets; i++) {
                    putInt(bucketOffset[i]);
                    putShort((short) bucketRecordOffset[i]);
                    // reserved
                    putShort((short) 0);
                }
                write();
            }
        }

        ///////////////////////////////////////////////////////////
        // Data Validation List
        ///////////////////////////////////////////////////////////
        nCount = m_book.getValidationRuleCount();
        for (int i = 0; i < nCount; ++i) {
            ValidationRule pRule = m_book.getValidationRule(i);

            // Non-F1 files have no validation list. A rule is reported as lost only when it
            // carries a formula.
            if (!isF1File()) {
                if (pRule.m_formula != null) {
                    setLostData();
                }
                continue;
            }
            // From F1 version 1553 a rule is written with its text and either a formula index
            // (1793 and later) or an inline formula.
            if (getF1Version() >= 1553) {
                start(63485);
                writeString(pRule.m_text);
                if (getF1Version() >= 1793) {
                    writeFormulaIndex(pRule.m_formula);
                } else {
                    putShort((short) prepareFormula(pRule.m_formula, 0, 0, 0));
                    writeFormula();
                }
                write();
            }
            // F1 files before version 11 also get the legacy rule record: text length, formula,
            // text and, below version 1793, the inline formula body.
            if (isF1BeforeVersion11()) {
                short n = (short) (pRule.m_text != null ? pRule.m_text.length() : 0);
                start(63484);
                putShort(n);
                if (getF1Version() >= 1793) {
                    writeFormulaIndex(pRule.m_formula);
                } else {
                    putShort((short) prepareFormula(pRule.m_formula, 0, 0, 0));
                }
                for (int j = 0; j < n; j++) {
                    // Each character is written as its low 8 bits straight into the buffer, then a
                    // zero byte ends the text.
                    m_buf_seeJavaDoc[m_nBuf_seeJavaDoc++] = (byte) pRule.m_text.charAt(j);
                }
                put((byte) 0); // null terminator
                if (getF1Version() < 1793) {
                    writeFormula();
                }
                write();
            }
        }

        //
        // Reporting
        //
        if (getF1Version() >= 1793) {
            writeReportGlobals(nSheetStart);
            writeReportParameters();
            writeDataSources();
        } else if (m_book.getDataSourceCollection().get() != null) {
            setLostData();
        }

        //
        // Cache sheets
        //
        if (m_book.m_cacheSheets.getSize() > 0) {

            // Cache sheets need F1 version 1793. A count record comes first, with an extra leading
            // short of 8 for versions before 11, then each cache sheet as its own substream.
            if (getF1Version() >= 1793) {
                if (isF1BeforeVersion11()) {
                    start(63454);
                    putShort((short) 8);
                } else {
                    start(63450);
                }
                putShort((short) (m_book.m_cacheSheets.getSize()));
                write();

                for (int i = 0; i < m_book.m_cacheSheets.getSize(); i++) {
                    SheetImpl pCache = m_book.getCacheSheet(i).getSheet();
                    if (!bCompressed) {
                        // BOF positions are kept only for uncompressed output.
                        pCache.m_nBOFRecordPos = getPosition();
                    }
                    // Cache sheets are framed as worksheets (type 16) and written by writeSheet,
                    // each closed by its own EOF record.
                    writeBOF((short) 16, bCompressed);
                    writeSheet(pCache, eFileFormat, bCompressed);
                    start(10);
                    write();
                }
            } else {
                setLostData();
            }
        }
        //
        // End of workbook globals
        //
        start(10);
        write();

        ///////////////////////////////////////////////////////////
        // Worksheets, Macrosheets and Chartsheets
        ///////////////////////////////////////////////////////////
        for (int i = 0; i < m_book.getSheetCount(); ++i) {
            SheetImpl pSheet = m_book.getSheetImpl(i);
            // The BOF position of each non-F1 sheet is recorded here so that its bound sheet
            // record can be patched.
            if (!isF1File()) {
                pSheet.m_nBOFRecordPos = getPosition();
            }
            // Substream 16 is the default. Type 1 becomes 32 and is written by writeChartSheet,
            // and type 2 becomes 64. Below F1 version 1793, type 1 is reported as lost and written
            // as an ordinary sheet.
            int nSubStream = 16;
            switch (pSheet.m_eSheetType) {
                case 1:
                    if (isF1File() && getF1Version() < 1793) {
                        setLostData();
                        break;
                    }
                    nSubStream = 32;
                    break;

                case 2:
                    nSubStream = 64;
                    break;

                default:
                    break;
            }
            writeBOF((short) nSubStream, bCompressed);
            if (nSubStream == 32) {
                writeChartSheet(pSheet);
            } else {
                writeSheet(pSheet, eFileFormat, bCompressed);
            }

            start(10);
            write();
        }

        //
        // Patch the sheet offsets into the bound sheet records
        //
        if (!isF1File()) {
            // For each sheet this seeks 4 bytes past its bound sheet record's start, where the
            // placeholder lies, and writes the sheet's BOF position there. The record buffer
            // serves as 4-byte scratch written straight to the stream, outside any record framing,
            // and is reset afterwards.
            for (int iSheetIndex = 0; iSheetIndex < m_book.getSheetCount(); ++iSheetIndex) {
                SheetImpl pSheet = m_book.getSheetImpl(iSheetIndex);
                m_outputStream.seek(pSheet.m_nBoundSheetRecordPos + 4);
                m_nBuf_seeJavaDoc = 0;
                putInt(pSheet.m_nBOFRecordPos);
                m_outputStream.write(m_buf_seeJavaDoc, 0, 4);
                m_nBuf_seeJavaDoc = 0;
            }
        }

        // finish() makes the deflater emit what it still holds; deflate is called into the
        // 512-byte buffer until finished() and each non-empty chunk is written.
        if (m_deflater != null) {
            m_deflater.finish();
            while (!m_deflater.finished()) {
                int readBytes = m_deflater.deflate(m_deflaterBuf);
                if (readBytes > 0) {
                    m_outputStream.write(m_deflaterBuf, 0, readBytes);
                }
            }
        }

        if (nSheetStart > 0) {
            m_book.deleteSheets(nSheetStart, m_book.getSheetCount() - nSheetStart);
        }
        // Hyperlink state is reset after the write just as the constructor reset it before.
        for (int iSheetIndex = 0; iSheetIndex < m_book.getSheetCount(); ++iSheetIndex) {
            m_book.getSheetImpl(iSheetIndex).resetHyperlinks();
        }

        // Formulas the calc writer could not express are reported as lost only after everything
        // has been written.
        if (calcWriter != null && calcWriter.hadUnsupportedFeature()) {
            setLostData();
        }
    }

    private void doPreWriteEdits() throws F1Exception {
        // A failed validation throws F1Exception out of writeExcel before any record exists.
        if (m_book.hasPivotGroup()) {
            m_book.getPivotGroupImpl().validate();
        }
    }

    //////////////////////////////////////////////////////////////
    //
    // Chart Sheets
    //
    //////////////////////////////////////////////////////////////

    void writeChartSheet(SheetImpl pSheet) throws Exception {
        // A chart sheet without a chart writes nothing here, leaving an empty substream between
        // the BOF and EOF that writeExcel adds. Otherwise BifChartWriter gets true as its third
        // argument, unlike the embedded charts written with false from writeOldObj and writeObj.
        FcChartImpl chart = pSheet.getChartSheetFcChartImpl();
        if (chart != null) {
            BifChartWriter charter = new BifChartWriter(chart, this, true);
            charter.writeChart();
        }
    }

    // Marks blocks of cells that share the same formula (at least 8 cells, at most
    // 16 rows by 16 columns) as shared formulas and records their areas.
    public void buildSharedFormulas(SheetImpl pSheet) {
        // F1 output gets no shared formulas, so every formula cell stays unmarked and the cell
        // loop writes it in full.
        if (isF1File()) {
            return; // no sharing support
        }

        // The index is created once and cleared for each later sheet, so areas never leak from one
        // sheet to the next.
        if (m_sharedFormulas == null) {
            m_sharedFormulas = new AnchorIndex();
        } else {
            m_sharedFormulas.clear();
        }

        // The next row is fetched one step ahead so each row can test whether the row below
        // continues a block; past getRow2 it is null.
        Row pRowNext = pSheet.getRow(0);
        for (int r = 0; r < pSheet.getRowCount(); r++) {
            Row pRow = pRowNext;
            pRowNext = r < pSheet.getRow2() ? pSheet.getRow(r + 1) : null;
            if (pRow == null) {
                continue;
            }
            int nFirstCol = pRow.getCell1();
            int nLastCol = pRow.getCell2();
            // A missing next row yields -1 for both bounds, so the test nCol2 <= nLastNextCol
            // fails and no downward extension is tried.
            int nFirstNextCol = pRowNext == null ? -1 : pRowNext.getCell1();
            int nLastNextCol = pRowNext == null ? -1 : pRowNext.getCell2();
            if (nFirstCol == -1) {
                continue;
            }
            for (int c = nFirstCol; c <= nLastCol; ++c) {
                Cell pCell = pRow.getCell(c);
                // Only cells that are formulas and not yet shared can start or join a block.
                if (pCell == null || !pCell.isUnsharedFormula()) {
                    continue;
                }

                CalcFormula f = pCell.getFormula();
                // Formulas flagged with isNoSharedFormulas are always written whole.
                if (f.isNoSharedFormulas()) {
                    continue;
                }

                // extend to the right
                int nCol2 = c + 1;
                // The run to the right is at most 16 columns, ending at c + 15 or at the row's
                // last cell. Cells must hold the very same formula object (==), not merely equal
                // text. The loop leaves nCol2 one past the run, which the decrement then corrects.
                int limit = c + 16;
                for (; nCol2 <= nLastCol && nCol2 < limit; nCol2++) {
                    pCell = pRow.getCell(nCol2);
                    if (pCell == null || !pCell.isUnsharedFormula() || pCell.getFormula() != f) {
                        break;
                    }
                }
                --nCol2;
                int nRow1 = r;
                int nRow2 = nRow1;

                // does the next row continue the block?
                if (c >= nFirstNextCol && nCol2 <= nLastNextCol) {
                    pCell = pRowNext.getCell(c);
                    if (pCell != null && pCell.isUnsharedFormula() && pCell.getFormula() == f) {
                        boolean bMatch = true;
                        if (nCol2 > c) {
                            pCell = pRowNext.getCell(nCol2);
                            if (pCell == null || !pCell.isUnsharedFormula() || pCell.getFormula() != f) {
                                bMatch = false;
                            } else {
                                for (int i = c + 1; i < nCol2; ++i) {
                                    pCell = pRowNext.getCell(i);
                                    if (pCell == null || !pCell.isUnsharedFormula() || pCell.getFormula() != f) {
                                        bMatch = false;
                                        break;
                                    }
                                }
                            }
                        }
                        if (bMatch) {
                            nRow2++;
                        }
                    }
                }

                // extend downwards
                if (nRow2 > nRow1) {
                    limit = nRow1 + 16;
                    nRow2++;
                    for (; nRow2 <= pSheet.getRowCount() && nRow2 < limit; nRow2++) {
                        Row pRowDown = pSheet.getRow(nRow2);
                        if (pRowDown == null || c < pRowDown.getCell1() || nCol2 > pRowDown.getCell2()) {
                            break;
                        }
                        pCell = pRowDown.getCell(c);
                        if (pCell == null || !pCell.isUnsharedFormula() || pCell.getFormula() != f) {
                            break;
                        }
                        if (nCol2 > c) {
                            boolean bMatch = true;
                            pCell = pRowDown.getCell(nCol2);
                            if (pCell == null || !pCell.isUnsharedFormula() || pCell.getFormula() != f) {
                                bMatch = false;
                            } else {
                                for (int i = c + 1; i < nCol2; ++i) {
                                    pCell = pRowDown.getCell(i);
                                    if (pCell == null || !pCell.isUnsharedFormula() || pCell.getFormula() != f) {
                                        bMatch = false;
                                        break;
                                    }
                                }
                            }
                            if (!bMatch) {
                                break;
                            }
                        }
                    }
                    nRow2--;
                }

                // A block is kept only with at least 8 cells: 3 columns by 3 rows (9) qualifies
                // and 7 columns in one row does not, while 8 columns in one row qualifies without
                // any downward step. Setting c to nCol2 resumes the scan after the block.
                if ((nCol2 - c + 1) * (nRow2 - nRow1 + 1) >= 8) {
                    // Found a shared formula of a good size
                    for (int y = nRow1; y <= nRow2; y++) {
                        Row pRowShared = pSheet.getRow(y);
                        for (int x = c; x <= nCol2; x++) {
                            pRowShared.getCell(x).setSharedFormula();
                        }
                    }

                    m_sharedFormulas.insert(new TArea(nRow1, c, nRow2, nCol2));
                    c = nCol2;
                }
            }
        }
    }

    /**
     * Writes the body of one sheet substream; the caller adds the BOF before and the EOF after.
     * Records go in a fixed order: calc settings, sheet layout and print setup, protection and
     * filters, dimensions, F1 view records, column and row info, cell data, drawings, pivot
     * tables, window, panes and selections, protection flags, zoom, column widths, merged cells,
     * conditional formats, data ranges, hyperlinks and the code name.
     */
    void writeSheet(SheetImpl pSheet, int eFileFormat, boolean bCompressed) throws Exception {
        // Shared formulas are found before any cell is written, because the cell loop reads the
        // marks this sets. The per-column cache is emptied since its areas belong to the previous
        // sheet.
        buildSharedFormulas(pSheet);
        if (m_sharedRangeCache != null) {
            for (int j = m_sharedRangeCache.length; j-- > 0;) {
                m_sharedRangeCache[j] = null;
            }
        }

        PrintInfo pPrintInfo = pSheet.m_printInfo;
        SheetViewInfo pView = pSheet.m_sheetViewInfo;

        // Calculation settings come from the book, so every sheet repeats the same values.
        start(13);
        putShort((short) Bif.b2i(m_book.m_bAutomaticRecalc));
        write();

        start(12);
        putShort((short) m_book.m_nMaxIterations);
        write();

        if (!isF1File()) {
            start(15);
            putShort((short) 1);
            write();
        }

        start(17);
        putShort((short) Bif.b2i(m_book.m_bIteration));
        write();

        start(16);
        putDouble(m_book.m_nMaxChange);
        write();

        start(95);
        putShort((short) Bif.b2i(m_book.m_bRecalcBeforeSave));
        write();

        start(42);
        // One print-headings flag is on if either row or column headings are printed.
        putShort((short) Bif.b2i(pPrintInfo.m_bShowRowHeading || pPrintInfo.m_bShowColHeading));
        write();

        start(43);
        putShort((short) Bif.b2i(pPrintInfo.m_bShowGridLines));
        write();

        // Guts
        if (getF1Version() < 1793) {
            start(128);
            short wRowOutlineSize = 0;
            short wColOutlineSize = 0;
            short wMaxRowLevels = (short) pSheet.m_rowInfo.m_nMaxOutlineLevel;
            short wMaxColLevels = (short) pSheet.m_colInfo.m_nMaxOutlineLevel;

            if (wMaxRowLevels > 0) {
                wMaxRowLevels++;
                wRowOutlineSize = (short) (4 + wMaxRowLevels * 13);
            }

            if (wMaxColLevels > 0) {
                wMaxColLevels++;
                wColOutlineSize = (short) (4 + wMaxColLevels * 13);
            }

            putShort(wRowOutlineSize);
            putShort(wColOutlineSize);
            putShort(wMaxRowLevels);
            putShort(wMaxColLevels);
            write();
        }

        RCInfoList thisRCInfoList = pSheet.m_rowInfo;
        // The default row height starts as the list's default size and auto flag.
        int nSize = thisRCInfoList.getDefSize();
        boolean bAutoSize = thisRCInfoList.m_bAuto;
        // older files use the height of the largest row range as the default
        if (getF1Version() < 1793) {
            int iRange = 0;
            for (RCInfoItem pItem = thisRCInfoList.m_firstItem; pItem != null; pItem = pItem.m_next) {
                // Ranges compete by lastRC - firstRC. Only a strictly wider range replaces the
                // current choice, so on a tie the earlier range wins.
                int iNewRange = pItem.getLastRC() - pItem.getFirstRC();
                if (iNewRange > iRange) {
                    iRange = iNewRange;
                    nSize = pItem.m_nSize;
                    bAutoSize = pItem.m_bAuto;
                }
            }
        }

        // Default row height
        boolean bHiddenTail = false;
        start(549);
        short nFlags = 0;
        if (!bAutoSize) {
            nFlags |= 0x0001;
        }

        // The row item covering kMaxRow is the last one. If it starts at or before 536870911 and
        // is hidden, flag 0x2 marks hidden rows by default and bHiddenTail lets the row loops skip
        // writing that range.
        RCInfoItem pItemLast = pSheet.m_rowInfo.getInfo(SheetImpl.kMaxRow);
        if (pItemLast.getFirstRC() <= 536870911 && pItemLast.isHidden()) {
            nFlags |= 0x0002;
            bHiddenTail = true;
        }

        putShort(nFlags);
        putShort((short) nSize);
        write();

        // BIFF versions before 8 repeat record 140 inside each sheet with both fields set to 1.
        if (getBiffVersion() < 8) {
            start(140);
            putShort((short) 1);
            putShort((short) 1);
            write();
        }

        start(129);
        // The base value depends on fit-to-page; 0x40 and 0x80 are added when summaries for rows
        // or columns do not come before detail, and 0x4000 when m_bLotusEvaluation is set.
        int nWsBool = pPrintInfo.m_bFitToPage ? 1281 : 1025;
        if (!pSheet.m_rowInfo.m_bSummaryBeforeDetail) {
            nWsBool |= 0x40;
        }
        if (!pSheet.m_colInfo.m_bSummaryBeforeDetail) {
            nWsBool |= 0x80;
        }
        if (pSheet.m_bLotusEvaluation) {
            nWsBool |= 0x4000;
        }
        putShort((short) nWsBool);
        write();

        // Row breaks span up to the writer's maximum column and column breaks up to its maximum
        // row.
        writePageBreaks(pPrintInfo.m_rowBreaks, 27, m_iMaxCol);
        writePageBreaks(pPrintInfo.m_colBreaks, 26, m_iMaxRow);

        //
        // Header
        //
        start(20);
        // The header record is always written; an empty or null header leaves it without text.
        if (pPrintInfo.m_header != null && pPrintInfo.m_header.length() > 0) {
            String strHeader = pPrintInfo.m_header;
            // Files where isExcelFile() holds keep at most 255 characters; the rest is cut off and
            // reported as lost.
            if (isExcelFile() && strHeader.length() > 255) {
                strHeader = strHeader.substring(0, 255);
                setLostData();
            }
            writeString(strHeader);
        }
        write();

        //
        // Footer
        //
        start(21);
        if (pPrintInfo.m_footer != null && pPrintInfo.m_footer.length() > 0) {
            String strFooter = pPrintInfo.m_footer;
            if (isExcelFile() && strFooter.length() > 255) {
                strFooter = strFooter.substring(0, 255);
                setLostData();
            }
            writeString(strFooter);
        }
        write();

        start(131);
        putShort((short) Bif.b2i(pPrintInfo.m_bHCenter));
        write();

        start(132);
        putShort((short) Bif.b2i(pPrintInfo.m_bVCenter));
        write();

        start(38);
        putDouble(pPrintInfo.m_dLeftMargin);
        write();

        start(39);
        putDouble(pPrintInfo.m_dRightMargin);
        write();

        start(40);
        putDouble(pPrintInfo.m_dTopMargin);
        write();

        start(41);
        putDouble(pPrintInfo.m_dBottomMargin);
        write();

        //
        // Page setup
        //
        nFlags = 0;
        if (pPrintInfo.m_bLeftToRight) {
            nFlags |= 0x0001;
        }
        if (!pPrintInfo.m_bLandscape) {
            nFlags |= 0x0002;
        }
        if (pPrintInfo.m_bNew) {
            nFlags |= 0x0004;
        }
        if (pPrintInfo.m_bNoColor) {
            nFlags |= 0x0008;
        }
        if (!pPrintInfo.m_bAutoPageNumbering) {
            nFlags |= 0x0080;
        }

        start(161);
        putShort(pPrintInfo.m_sPaperSize);
        putShort(pPrintInfo.m_sScale);
        putShort((short) pPrintInfo.m_iPageStart);
        putShort((short) pPrintInfo.m_iFitWidth);
        putShort((short) pPrintInfo.m_iFitHeight);
        putShort(nFlags);
        putShort(pPrintInfo.m_sRes);
        putShort(pPrintInfo.m_sVRes);
        putDouble(pPrintInfo.m_dHeaderMargin);
        putDouble(pPrintInfo.m_dFooterMargin);
        putShort((short) pPrintInfo.m_iNumCopies);
        write();

        //
        // Protection
        //
        if (!isF1File()) {
            // Non-F1 files always write the sheet protection record. The second record is added
            // only when option 1 is not allowed.
            start(18);
            putShort((short) (pSheet.m_bEnableProtection ? 1 : 0));
            write();
            if (!pSheet.isAllowed(1)) {
                start(99);
                putShort((short) (pSheet.m_bEnableProtection ? 1 : 0));
                write();
            }
        }

        // The password record is always present for non-F1 files, but in F1 files only when a
        // password hash is set.
        if (!isF1File() || pSheet.m_nProtectionPassword != 0) {
            start(19);
            putShort(pSheet.m_nProtectionPassword);
            write();
        }

        // Before BIFF 8 each sheet carries its own extern sheet table.
        if (getBiffVersion() < 8 && getCalcWriter() != null) {
            getCalcWriter().writeExternSheets(pSheet, this);
        }

        if (!isF1File()) {
            start(85);
            putShort((short) 8);
            write();
        }

        // Autofilters
        if (pSheet.hasDataFilter()) {
            // An empty record 155 precedes the filter only when the filter is hiding rows; the
            // filter then writes its own records.
            if (pSheet.getDataFilter().isHidingData()) {
                start(155);
                write();
            }
            pSheet.getDataFilter().write(this);
        }

        //
        // Active Range (DIMENSIONS)
        //
        TArea area = new TArea();
        // An empty sheet reports row1 -1 and is written from 0,0.
        pSheet.getActiveRange(area);
        if (area.getRow1() == -1) {
            area.setRow1(0);
            area.setCol1(0);
        }

        start(512);

        if (area.getRow2() > m_iMaxRow) {
            setLostData();
            area.setRow2(m_iMaxRow);
        }
        if (area.getCol2() > m_iMaxCol) {
            setLostData();
            area.setCol2(m_iMaxCol);
        }
        // End row and column are written one past the last used cell, so A1:C10 becomes rows 0 to
        // 10 and columns 0 to 3. Rows take 4 bytes from BIFF 8 and 2 bytes before.
        if (getBiffVersion() >= 8) {
            putInt(area.getRow1());
            putInt(area.getRow2() + 1);
        } else {
            putShort((short) area.getRow1());
            putShort((short) (area.getRow2() + 1));
        }
        putShort((short) area.getCol1());
        putShort((short) (area.getCol2() + 1));
        putShort((short) 0);
        write();

        // Selection display takes the low bits, the horizontal scrollbar setting starts at bit 3
        // and the vertical at bit 6.
        nFlags = (short) ((pView.m_eShowSelections) |
            (pView.m_eShowHScrollbar << 3) |
            (pView.m_eShowVScrollbar << 6));

        // Sixteen view and permission flags, one bit each, in the order given.
        short wFlags2 = (short) (
            (Bif.b2i(pView.m_bAllowResize)) |
                (Bif.b2i(pView.m_bAllowFillRange) << 1) |
                (Bif.b2i(pView.m_bAllowMoveRange) << 2) |
                (Bif.b2i(pView.m_bAllowSelections) << 3) |
                (Bif.b2i(pView.m_bAllowFormulas) << 4) |
                (Bif.b2i(pView.m_bAllowInCellEditing) << 5) |
                (Bif.b2i(pView.m_bShowRowHeading) << 6) |
                (Bif.b2i(pView.m_bShowColHeading) << 7) |
                (Bif.b2i(pPrintInfo.m_bShowRowHeading) << 8) |
                (Bif.b2i(pPrintInfo.m_bShowColHeading) << 9) |
                (Bif.b2i(pView.m_bAllowArrows) << 10) |
                (Bif.b2i(pView.m_bAllowTabs) << 11) |
                (Bif.b2i(pView.m_bRowMode) << 12) |
                (Bif.b2i(pSheet.m_bEnableProtection) << 13) |
                (Bif.b2i(pView.m_bAllowDelete) << 14) |
                (Bif.b2i(pView.m_bEnterMovesDown) << 15)
        );

        if (isF1File()) {

            //
            // F1 view settings
            //
            start(63472);

            putShort(nFlags);
            putShort(wFlags2);
            Palette pal = m_book.getPalette();
            // Background and extra colors are stored as RGB values looked up in the palette, not
            // as palette indexes.
            putInt(pal.getRGB(pView.m_nBackColor));
            putInt(pal.getRGB(pView.m_nExtraColor));

            // The sheet's own maximum becomes the writer's limit when it equals the model maximum,
            // and is written as it is otherwise.
            writeCol(pView.m_nMaxCol == SheetImpl.kMaxCol ? m_iMaxCol : pView.m_nMaxCol);
            writeRow(pView.m_nMaxRow == SheetImpl.kMaxRow ? m_iMaxRow : pView.m_nMaxRow);

            // F1 files before version 11 keep frozen panes here: the first scrolled row and column
            // plus the number of frozen rows and columns, and zeros when nothing is frozen.
            if (isF1BeforeVersion11()) {
                int nTopRow = 0;
                int nSplitRow = 0;
                int nLeftCol = 0;
                int nSplitCol = 0;
                if (pView.m_bFrozen) {
                    if (pView.m_split.y > 0) {
                        nTopRow = pView.m_nTopRow;
                        nSplitRow = pView.m_split.y - pView.m_nTopRow;
                    }
                    if (pView.m_split.x > 0) {
                        nLeftCol = pView.m_nLeftCol;
                        nSplitCol = pView.m_split.x - pView.m_nLeftCol;
                    }
                }

                if (getF1Version() >= 1793) {
                    writeCol(nLeftCol);
                    putInt(nSplitCol);
                    writeRow(nTopRow);
                    putInt(nSplitRow);
                } else {
                    // Older files clamp both ends through fixCol and fixRow and recount: left
                    // column 250 with 10 frozen columns gives an end of fixCol(259) = 255, so 6
                    // columns are written.
                    int nCol = fixCol(nLeftCol);
                    int nLeftCols = nSplitCol;
                    if (nLeftCols > 0) {
                        nLeftCols = fixCol(nLeftCol + nSplitCol - 1) - nCol + 1;
                    }
                    putShort((short) nCol);
                    putShort((short) nLeftCols);
                    int nRow = fixRow(nTopRow);
                    int nTopRows = nSplitRow;
                    if (nTopRows > 0) {
                        nTopRows = fixRow(nTopRow + nSplitRow - 1) - nRow + 1;
                    }
                    putShort((short) nRow);
                    putShort((short) nTopRows);
                }
            }
            write();

            //
            // View defaults
            //
            start(63467);

            // Minimum column and row, four zero shorts, then a color word and a flag word.
            writeCol(pView.m_nMinCol);
            writeRow(pView.m_nMinRow);
            putShort((short) 0);
            putShort((short) 0);
            putShort((short) 0);
            putShort((short) 0);

            // The background color goes into the high byte and the extra color into the low bits
            // under 0x8000. Both are passed with palettes at or below 63, so unfixClr leaves them
            // unshifted.
            putShort((short) (0x8000 |
                (unfixClr(pView.m_nBackColor, 1) << 8) |
                unfixClr(pView.m_nExtraColor, 2)));

            putShort((short) (0xfff8 |
                Bif.b2i(pView.m_bAllowEditHeaders) |
                (Bif.b2i(pView.m_bAllowObjectSelections) << 1) |
                (Bif.b2i(pView.m_bAllowAutoFill) << 2)));
            write();

            // Formats of the top-left, row and column headers by legacy index, followed by the
            // header height and width.
            start(63471);
            putShort((short) pSheet.m_topLeftHdrFormat.getLegacyNewIndex());
            putShort((short) pSheet.m_rowHdrFormat.getLegacyNewIndex());
            putShort((short) pSheet.m_colHdrFormat.getLegacyNewIndex());
            putShort((short) pSheet.getHeaderHeight());
            putShort((short) pSheet.getHeaderWidth());
            write();

            start(63441);
            // Bit 0 marks a matrix script instance.
            putShort((short) (0 | (pSheet.isMatrixScriptInstance() ? 1 : 0)));
            write();
        }

        // Top Left Cell Name
        String topLeftName = pSheet.getTopLeftText();
        // Only F1 files can keep top-left header text; other files report it as lost.
        if (topLeftName != null) {
            if (isF1File()) {
                start(63470);
                writeString(topLeftName);
                write();
            } else {
                setLostData();
            }
        }

        // Row names go from the highest key down. A name is lost for non-F1 files or when its row
        // exceeds the writer's maximum.
        for (int nKey = pSheet.m_rowNames.getSize(); nKey-- > 0;) {
            String s = pSheet.getRowText(nKey);
            if (s != null) {
                if (!isF1File() || nKey > m_iMaxRow) {
                    setLostData();
                } else {
                    start(63469);
                    writeRow(nKey);
                    writeString(s);
                    write();
                }
            }
        }

        for (int nKey = pSheet.m_colNames.getSize(); nKey-- > 0;) {
            String s = pSheet.getColText(nKey);
            if (s != null) {
                if (!isF1File() || nKey > m_iMaxCol) {
                    setLostData();
                } else {
                    start(63468);
                    writeCol(nKey);
                    writeString(s);
                    write();
                }
            }
        }

        //
        // Col Info
        //
        int nCol = 0;
        // nCol tracks the first column of the current item, since items only store their last
        // column.
        for (RCInfoItem pItem = pSheet.m_colInfo.m_firstItem; pItem != null; pItem = pItem.m_next) {
            nFlags = (short) (pItem.m_nOutlineLevel << 8);
            int nColSize = pItem.m_nSize;
            if (pItem.isHidden()) {
                nFlags |= 1;
            }
            if (pItem.m_bCollapsed) {
                nFlags |= 0x1000;
            }

            // A column range is written when its size is not the default, its format is not the
            // book default, or it is hidden, collapsed or outlined.
            if (!pItem.m_bDefSize || (pItem.m_format != m_book.getDefaultFormat()) || nFlags != 0) {
                // A book that keeps widths in twips has them converted by a Sizer for non-F1
                // output.
                if (m_book.m_bColWidthInTwips && !isF1File()) {
                    nColSize = new Sizer(3, pSheet, pSheet.m_sheetViewInfo, pSheet.m_sheetViewInfo, false,
                        pSheet.m_book.getTextLayout()).convertColWidth(nColSize, false);
                }

                // A range starting beyond the writer's last column is reported as lost; nCol still
                // advances past it.
                if (nCol <= m_iMaxCol) {
                    start(125);
                    writeCol(nCol);
                    writeCol(pItem.m_nLastRC, true);
                    putShort((short) nColSize);
                    putShort((short) pItem.m_format.getLegacyNewIndex());
                    putShort(nFlags);
                    putShort((short) 0);
                    write();
                } else {
                    setLostData();
                }
            }
            nCol = pItem.m_nLastRC + 1;
        }

        //
        // Rows
        //
        int nRow = 0;
        // Before F1 version 1793 one row record goes out for every index below getRowCount() that
        // has cells, a non-default height or flags.
        if (getF1Version() < 1793) {
            for (; nRow < pSheet.getRowCount(); nRow++) {
                RCInfoItem pItem = thisRCInfoList.getInfo(nRow);
                short wLevel = (short) (pItem.m_nOutlineLevel);
                short wFmt = (short) m_book.getDefaultFormat().getLegacyNewIndex();
                if (pItem.m_bCollapsed) {
                    wLevel |= 0x0010;
                }
                if (pItem.isHidden()) {
                    wLevel |= 0x0020;
                }
                if (pItem.m_format != m_book.getDefaultFormat()
                    && pSheet.modifiesColFormats(pItem.m_format)) {
                    wFmt = (short) pItem.m_format.getLegacyNewIndex();
                    wLevel |= 0x0080;
                }
                int nCol1 = 0;
                int nCol2 = -1;

                Row pRow = pSheet.getRow(nRow);
                if (pRow != null) {
                    nCol1 = pRow.getCell1();
                    nCol2 = pRow.getCell2();
                    if (nCol1 == -1) {
                        nCol1 = 0;
                    }
                }
                // A row counts as default height when its item says so or when Bif.isDefaultSize
                // matches it against the default height chosen above.
                boolean bDefaultSize = pItem.m_bDefSize ||
                    Bif.isDefaultSize(bAutoSize, nSize, pItem.m_bAuto, pItem.m_nSize);
                if (pRow != null || !bDefaultSize || wLevel != 0) {
                    if (!pItem.m_bAuto) {
                        wLevel |= 0x0040; // Custom height
                    }

                    // The first row past the writer's limit ends this loop and is reported as
                    // lost.
                    if (nRow > m_iMaxRow) {
                        setLostData();
                        break;
                    }

                    start(520);
                    writeRow(nRow);
                    // The cell span is clamped through fixCol and written with an exclusive end; a
                    // row without cells gives 0 and 0.
                    putShort((short) fixCol(nCol1));
                    putShort((short) (fixCol(nCol2) + 1));
                    // F1 files mark default-height rows with bit 15 of the size.
                    putShort((short) (pItem.m_nSize | (isF1File() && bDefaultSize ? 0x8000 : 0)));
                    putShort((short) 0);
                    putShort((short) 0);
                    putShort((short) (0x100 | wLevel));
                    putShort(wFmt);
                    write();
                }
            }
        }

        // Newer files put all row ranges into one record
        if (getF1Version() >= 1793) {
            // From F1 version 1793 all row ranges share one record, closed just before the cell
            // data.
            start(520);
        }

        pItemLast = thisRCInfoList.getInfo(SheetImpl.kMaxRow);
        RCInfoItem pItem;
        // Each step jumps to the row after the current item, so a range costs one entry no matter
        // how many rows it covers. The loop resumes where the first loop stopped.
        for (; nRow <= m_iMaxRow; nRow = pItem.getLastRC() + 1) {
            pItem = thisRCInfoList.getInfo(nRow);
            short wLevel = (short) (pItem.m_nOutlineLevel);
            // This loop starts from format 15 instead of reading the default format's index.
            short wFmt = 15;
            if (pItem.m_bCollapsed) {
                wLevel |= 0x0010;
            }
            if (pItem.isHidden()) {
                wLevel |= 0x0020;
            }
            if (pItem.m_format != m_book.getDefaultFormat() && pSheet.modifiesColFormats(pItem.m_format)) {
                wFmt = (short) pItem.m_format.getLegacyNewIndex();
                wLevel |= 0x0080; // Record has a format
            }

            // Newer entries hold the range's last row, its size with 0x8000 for default height,
            // the flags with 0x100, and the format index.
            if (getF1Version() >= 1793) {
                if (!pItem.m_bAuto) {
                    wLevel |= 0x0040;
                }
                writeRow(pItem.getLastRC());
                putShort((short) (pItem.m_nSize | (pItem.m_bDefSize ? 0x8000 : 0)));
                putShort((short) (0x100 | wLevel));
                putShort((short) pItem.m_format.getLegacyNewIndex());
            } else {
                // When bHiddenTail is set, every range before the last one gets explicit row
                // records and the hidden last range is left to the default record's flag.
                // Otherwise only ranges with a non-default height or flags are written.
                boolean bDefaultSize = Bif.isDefaultSize(bAutoSize, nSize, pItem.m_bAuto, pItem.m_nSize);
                if ((!bDefaultSize || wLevel != 0 || nRow < pItemLast.getFirstRC() && bHiddenTail)
                    && (pItem != pItemLast || !bHiddenTail)) {
                    if (!pItem.m_bAuto) {
                        wLevel |= 0x0040;
                    }

                    for (; nRow <= pItem.getLastRC(); nRow++) {
                        if (nRow <= m_iMaxRow) {
                            start(520);
                            writeRow(nRow);
                            putShort((short) 0);
                            putShort((short) 0);
                            putShort((short) (pItem.m_nSize | (isF1File() && bDefaultSize ? 0x8000 : 0)));
                            putShort((short) 0);
                            putShort((short) 0);
                            putShort((short) (0x100 | wLevel));
                            putShort(wFmt);
                            write();
                        } else {
                            setLostData();
                        }
                    }
                }
            }
        }

        // When the book's m_bAlwaysFailInBifWriter flag is set, a bare Exception aborts the write
        // at this point.
        if (m_book.m_bAlwaysFailInBifWriter) {
            throw new Exception();
        }

        ///////////////////////////////////////////////////////////
        // Cell data
        ///////////////////////////////////////////////////////////
        if (getF1Version() >= 1793) {
            // finish the row info record
            write();

            // Each cell only writes the fields that differ from the previous cell.
            short nOldType = 1;
            // The delta encoder starts from fixed values: type 1, format 15, number 0, empty text,
            // formula -1 and no previous cell. A reader must start from the same state to decode
            // the first cell.
            int nOldFormat = 15;
            double fOldData = 0.0;
            double fData = 0.0;
            CharBuffer sOldString = CharBuffer.emptyCharBuffer;
            int nOldFormula = -1;
            int nPrevRow = -1;
            int nPrevCol = -1;

            start(63474);
            // Rows go bottom to top and columns right to left, so neighboring cells usually differ
            // only in the column.
            for (int r = pSheet.getRowCount(); r-- > 0;) {
                Row pRow = pSheet.getUncheckedRow(r);
                if (pRow == null) {
                    continue;
                }
                int nCol1 = pRow.getCell1();
                int nCol2 = pRow.getCell2();
                if (nCol1 == -1) {
                    continue;
                }
                Cell[] pCells = pRow.m_cells;
                for (int c = nCol2; c >= nCol1; c--) {
                    Cell pCell = pCells[c];
                    if (pCell == null) {
                        continue;
                    }

                    short nType = pCell.getType();
                    CharBuffer sString = pCell.isText() ? pCell.m_text : CharBuffer.emptyCharBuffer;
                    int nFormat = pCell.m_format.getLegacyNewIndex();
                    CalcFormula pFormula = pCell.getFormula();
                    int nFormula = pFormula != null ? pFormula.getLegacyNewIndex() : -1;

                    // Info byte bits: 0x1 type, 0x2 number, 0x4 text, 0x8 format and 0x10 formula
                    // index, each set when the value differs from the last one written. 0x20 adds
                    // an explicit row, 0x80 means the row right above the previous one, and 0x40
                    // adds an explicit column.
                    int nCellInfo = 0;
                    if (nType != nOldType) {
                        nCellInfo |= 1;
                    }
                    // Empty cells never carry data, and text and number changes exclude each
                    // other, so at most one of 0x2 and 0x4 is set.
                    if (!pCell.isEmpty()) {
                        if (pCell.isText()) {
                            if (!sOldString.equals(sString)) {
                                nCellInfo |= 4;
                            }
                        } else if ((fData = pCell.m_nNumber) != fOldData) {
                            nCellInfo |= 2;
                        }
                    }
                    if (nFormat != nOldFormat) {
                        nCellInfo |= 8;
                    }
                    if (nFormula != nOldFormula) {
                        nCellInfo |= 0x10;
                    }
                    // The first cell at row 5, column 3 gets 0x20 and 0x40. The next at row 5,
                    // column 2 needs neither. One at row 4, column 7 gets 0x80 (5 - 1) and 0x40.
                    if (r != nPrevRow) {
                        nCellInfo |= r == nPrevRow - 1 ? 0x80 : 0x20;
                    }
                    if (c != nPrevCol - 1) {
                        nCellInfo |= 0x40;
                    }

                    put((byte) nCellInfo);
                    if ((nCellInfo & 1) != 0) {
                        nOldType = nType;
                        put((byte) nType);
                    }
                    // Only the fields flagged are written, and each written value becomes the new
                    // reference for the next cell.
                    if ((nCellInfo & 2) != 0) {
                        fOldData = fData;
                        putDouble(fData);
                    } else if ((nCellInfo & 4) != 0) {
                        sOldString = sString;
                        writeString(sString);
                    }
                    if ((nCellInfo & 8) != 0) {
                        nOldFormat = nFormat;
                        putShort((short) nFormat);
                    }
                    if ((nCellInfo & 0x10) != 0) {
                        nOldFormula = nFormula;
                        putInt(nFormula);
                    }
                    if ((nCellInfo & 0x20) != 0) {
                        writeRow(r);
                    }
                    if ((nCellInfo & 0x40) != 0) {
                        writeCol(c);
                    }
                    nPrevRow = r;
                    nPrevCol = c;
                }
            }
            // A byte of 0xFF ends the cell list.
            put((byte) -1);
            write();
        } else {
            // Single-slot array through which getRK returns the encoded value.
            int[] nRK = new int[1];
            for (int r = 0; r < pSheet.getRowCount(); ++r) {
                Row pRow = pSheet.getRow(r);
                if (pRow == null) {
                    continue;
                }

                int nCol1 = pRow.getCell1();
                int nCol2 = pRow.getCell2();
                // The per-column cache is grown in steps of 256 until it covers the row's last
                // column.
                if (getF1Version() < 1793 && nCol2 >= m_sharedRangeCache.length) {
                    int nLen = m_sharedRangeCache.length;
                    while (nLen <= nCol2) {
                        nLen += kSharedRangeCacheGrowBy;
                    }
                    TArea[] p = new TArea[nLen];
                    System.arraycopy(m_sharedRangeCache, 0, p, 0, m_sharedRangeCache.length);
                    m_sharedRangeCache = p;
                }
                if (nCol1 == -1) {
                    continue;
                }

                for (int c = nCol1; c <= nCol2; ++c) {
                    Cell pCell = pRow.getCell(c);
                    // Cells outside the writer's limits are reported as lost and skipped,
                    // including empty slots.
                    if (r > m_iMaxRow || c > m_iMaxCol) {
                        setLostData();
                        continue;
                    }
                    if (pCell == null) {
                        continue;
                    }

                    if (pCell.isFormula()) {
                        CalcFormula f = pCell.getFormula();
                        // Bit 0 marks a formula that is always recalculated; bit 3 is added below
                        // for shared formulas.
                        short nFormulaFlags = 0;
                        if (pCell.isAlwaysCalc()) {
                            nFormulaFlags |= 1;
                        }

                        start(6);
                        writeRow(r);
                        writeCol(c);
                        putShort((short) pCell.m_format.getLegacyNewIndex());
                        // The cell's cached result is written as 8 bytes straight into the buffer,
                        // and the buffer index is advanced by hand.
                        pCell.getExcelValue(m_buf_seeJavaDoc, m_nBuf_seeJavaDoc);
                        m_nBuf_seeJavaDoc += 8;

                        boolean bArrayFormula = f.isArrayFormula();
                        boolean bShareFormula = pCell.isSharedFormula();
                        // the mark of buildSharedFormulas holds for this write only
                        pCell.clearSharedFormula();

                        if (!bArrayFormula && bShareFormula) {
                            nFormulaFlags |= 8;
                        }

                        putShort(nFormulaFlags);
                        putInt(0);

                        if (bArrayFormula) {
                            // reference to the array's top-left cell
                            putShort((short) 5);
                            // The body is the 5-byte reference whose length was just written:
                            // marker byte 1, then the array's top-left row and column.
                            put((byte) 1);
                            writeRow(f.getArrayRow1());
                            writeCol(f.getArrayCol1());
                            write();

                            // Only the array's top-left cell also writes the array record with its
                            // bounds and the full formula.
                            if (r == f.getArrayRow1() && c == f.getArrayCol1()) {
                                start(545);
                                writeRow(f.getArrayRow1());
                                writeRow(f.getArrayRow2());
                                put((byte) f.getArrayCol1());
                                put((byte) f.getArrayCol2());
                                putShort(nFormulaFlags);
                                putInt(0);
                                putShort((short) prepareFormula(f, r, c, 8192));
                                writeFormula();
                                write();
                            }
                        } else if (bShareFormula) {
                            // The area is found first in this column's cache, then in the left
                            // neighbor's slot (the same block usually spans both), and only then
                            // in m_sharedFormulas; a hit is stored back for the next row.
                            TArea pShared = m_sharedRangeCache[c];
                            if (pShared == null || !pShared.contains(r, c)) {
                                boolean bFoundFromCache = false;
                                if (c > 0) {
                                    pShared = m_sharedRangeCache[c - 1];
                                    bFoundFromCache = pShared != null && pShared.contains(r, c);
                                    if (bFoundFromCache) {
                                        m_sharedRangeCache[c] = pShared;
                                    }
                                }
                                if (!bFoundFromCache) {
                                    pShared = m_sharedRangeCache[c] = (TArea) m_sharedFormulas.findItem(r, c, null);
                                }
                            }

                            // reference to the shared formula's top-left cell
                            putShort((short) 5);
                            put((byte) 1);
                            writeRow(pShared.getRow1());
                            writeCol(pShared.getCol1());
                            write();

                            // The block's top-left cell is followed by the shared formula record
                            // holding its bounds and the formula prepared relative to 0,0.
                            if (r == pShared.getRow1() && c == pShared.getCol1()) {
                                start(1212);
                                writeRow(pShared.getRow1());
                                writeRow(pShared.getRow2());
                                put((byte) pShared.getCol1());
                                put((byte) pShared.getCol2());
                                putShort((short) 0);
                                putShort((short) prepareFormula(f, 0, 0, 0));
                                writeFormula();
                                write();
                            }
                        } else {
                            // A formula that is neither array nor shared is written whole,
                            // prepared at its own row and column.
                            putShort((short) prepareFormula(f, r, c, 8192));
                            writeFormula();
                            write();
                        }

                        // A formula with a text result is followed by a separate string record
                        // carrying that text.
                        if (pCell.isText()) {
                            start(519);
                            putShort((short) prepareString(pCell.m_text));
                            writeString();
                            write();
                        }
                    } else if (pCell.isNumber()) {
                        // Numbers that fit the compact RK form use it; all others are written as
                        // 8-byte doubles.
                        if (pCell.getRK(nRK)) {
                            int nRKValue = nRK[0];
                            // The value is saved in nRKValue before the peek because getRK on the
                            // next cell overwrites nRK[0].
                            Cell pNext = c < nCol2 && c < m_iMaxCol ? pRow.getCell(c + 1) : null;
                            if (pNext != null && !pNext.isFormula() && pNext.getRK(nRK)) {
                                start(189);
                                writeRow(r);
                                writeCol(c);
                                putShort((short) pCell.m_format.getLegacyNewIndex());
                                putInt(nRKValue);
                                putShort((short) pNext.m_format.getLegacyNewIndex());
                                putInt(nRK[0]);
                                // Consecutive RK cells share one record. For columns 2, 3 and 4 it
                                // holds column 2, format/value pairs for 2, 3 and 4, and last
                                // column 4; c ends at 4 and the outer loop goes on at 5.
                                c++;
                                for (; c < nCol2 && c < m_iMaxCol
                                    && (pNext = pRow.getCell(c + 1)) != null
                                    && !pNext.isFormula() && pNext.getRK(nRK); c++) {
                                    putShort((short) pNext.m_format.getLegacyNewIndex());
                                    putInt(nRK[0]);
                                }
                                putShort((short) c);
                            } else {
                                start(638);
                                writeRow(r);
                                writeCol(c);
                                putShort((short) pCell.m_format.getLegacyNewIndex());
                                putInt(nRKValue);
                            }
                        } else {
                            start(515);
                            writeRow(r);
                            writeCol(c);
                            putShort((short) pCell.m_format.getLegacyNewIndex());
                            putDouble(pCell.m_nNumber);
                        }
                        write();
                    } else if (pCell.isText()) {
                        // Text cells carry only their index from the shared string table when
                        // getExcelVersion() reaches 8, and inline text otherwise.
                        if (getExcelVersion() >= 8) {
                            SharedString sst = (SharedString) m_sst.get(pCell.m_text);
                            start(253);
                            writeRow(r);
                            writeCol(c);
                            putShort((short) pCell.m_format.getLegacyNewIndex());
                            putInt(sst.m_nIndex);
                            write();
                        } else {
                            start(516);
                            writeRow(r);
                            writeCol(c);
                            putShort((short) pCell.m_format.getLegacyNewIndex());
                            putShort((short) prepareString(pCell.m_text));
                            writeString();
                            write();
                        }
                    } else if (!pCell.isLogical() && !pCell.isError()) {
                        // Blank cells
                        Cell pNext = c < nCol2 && c < m_iMaxCol ? pRow.getCell(c + 1) : null;
                        if (pNext != null && !pNext.isFormula() && pNext.isEmpty()) {
                            start(190);
                            writeRow(r);
                            writeCol(c);
                            putShort((short) pCell.m_format.getLegacyNewIndex());
                            putShort((short) pNext.m_format.getLegacyNewIndex());
                            c++;
                            for (; c < nCol2 && c < m_iMaxCol
                                && (pNext = pRow.getCell(c + 1)) != null
                                && !pNext.isFormula() && pNext.isEmpty(); c++) {
                                putShort((short) pNext.m_format.getLegacyNewIndex());
                            }
                            putShort((short) c);
                        } else {
                            start(513);
                            writeRow(r);
                            writeCol(c);
                            putShort((short) pCell.m_format.getLegacyNewIndex());
                        }
                        write();
                    } else {
                        // Booleans and errors share a record: a value byte, then 0 for a boolean
                        // or 1 for an error. The record id depends on F1 output below version
                        // 2818.
                        start(isF1File() && getF1Version() < 2818 ? 5 : 517);
                        writeRow(r);
                        writeCol(c);
                        putShort((short) pCell.m_format.getLegacyNewIndex());

                        if (pCell.isLogical()) {
                            put((byte) Bif.b2i(pCell.getLogical()));
                            put((byte) 0);
                        } else {
                            put((byte) (pCell.getExcelError()));
                            put((byte) 1);
                        }
                        write();
                    }
                }
            }
        }

        ///////////////////////////////////////////////////////////
        // Drawing
        ///////////////////////////////////////////////////////////
        if (pSheet.hasDrawing()) {
            // F1 files before version 11 write objects in the old format, and only above version
            // 1553; all other output writes the drawing with any selected shapes.
            if (isF1BeforeVersion11()) {
                if (getF1Version() > 1553) {
                    for (int i = 0; i < pSheet.getDrawingImpl().getShapeCount(); ++i) {
                        writeOldObj(pSheet, pSheet.getDrawingImpl().getShapeImpl(i));
                    }
                }
            } else {
                Selection sel = pSheet.m_sheetViewInfo.getSelection();
                writeDrawing(pSheet.getDrawingImpl(),
                    sel.isDrawingSelection() ? sel.getDrawingSelection() : null, pSheet);
            }
        }

        ///////////////////////////////////////////////////////////
        // Pivot Tables
        ///////////////////////////////////////////////////////////
        for (int i = 0; i < pSheet.getPivotRangeCount(); i++) {
            getPivotWriter().write(pSheet.getPivotRangeImpl(i));
        }

        ///////////////////////////////////////////////////////////
        // WINDOW2
        ///////////////////////////////////////////////////////////
        writeWindow2(pSheet);

        ///////////////////////////////////////////////////////////
        // Panes (PANE/SELECT)
        ///////////////////////////////////////////////////////////
        if (pView.m_split.x > 0 || pView.m_split.y > 0) {
            start(65);

            int nHorzSplit = pView.m_split.x;
            int nVertSplit = pView.m_split.y;

            if (getF1Version() >= 1793) {
                putInt(nHorzSplit);
                putInt(nVertSplit);
            } else {
                putShort((short) nHorzSplit);
                putShort((short) nVertSplit);
            }

            writeRow(pView.m_nSplitTopRow);
            writeCol(pView.m_nSplitLeftCol);
            putShort((short) pView.m_nPane);
            write();
        }

        // A selection record goes out for each visible pane among the four. An empty selection is
        // replaced by one at 0,0 so every visible pane has one.
        for (int nPane = 0; nPane < 4; nPane++) {
            if (!pView.isVisiblePane(nPane)) {
                continue;
            }

            Selection s = pView.getSelection(nPane);
            if (s.getAreaCount() == 0) {
                s = new Selection(pView);
                s.setSelection(0, 0);
            }

            if (getF1Version() >= 1793) {
                start(29);
                put((byte) nPane);
                writeRow(s.getActiveRow());
                writeCol(s.getActiveCol());
                putShort((short) s.getCurArea());

                short wNumAreas = (short) s.getAreaCount();
                putShort(wNumAreas);

                for (int i = 0; i < wNumAreas; i++) {
                    TAreaConst pArea = s.getAreaConst(i);
                    writeRow(pArea.getRow1());
                    writeRow(pArea.getRow2());
                    writeCol(pArea.getCol1());
                    writeCol(pArea.getCol2());
                }
                write();
            } else {
                // split large selections over several records
                int nNumRanges = s.getAreaCount();
                // Older records are limited to the number of 6-byte areas that fit in the buffer
                // after 13 bytes. A larger selection is spread over several records that repeat
                // the active cell.
                int max = (iRwBufSize_seeJavaDoc - 13) / 6;
                int wNumAreas;
                for (int nFirst = 0; nFirst < nNumRanges; nFirst += wNumAreas) {
                    start(29);
                    put((byte) nPane);
                    writeRow(s.getActiveRow());
                    writeCol(s.getActiveCol());
                    putShort((short) s.getCurArea());

                    wNumAreas = nNumRanges - nFirst;
                    if (wNumAreas > max) {
                        wNumAreas = max;
                    }
                    putShort((short) wNumAreas);
                    for (int i = 0; i < wNumAreas; i++) {
                        TAreaConst pArea = s.getAreaConst(nFirst + i);
                        putShort((short) pArea.getRow1());
                        putShort((short) pArea.getRow2());
                        put((byte) pArea.getCol1());
                        put((byte) pArea.getCol2());
                    }
                    write();
                }
            }
        }

        ///////////////////////////////////////////////////////////
        // Sheet protection flags
        ///////////////////////////////////////////////////////////
        if (pSheet.m_bSaveProtectionFlags) {
            // F1 files before version 11 cannot store protection flags, so any value other than
            // 17408 is reported as lost.
            if (isF1BeforeVersion11()) {
                if (pSheet.m_protectionFlags != 17408) {
                    setLostData();
                }
            } else {
                start(2151);
                putShort((short) 0);
                putInt(0);
                putInt(0);
                putShort((short) 2);
                put((byte) 1);
                putInt(-1);
                putInt(pSheet.m_protectionFlags);
                write();
            }
        }

        // Zoom is written as the fraction m_nScale/100, so a scale of 75 gives 75/100.
        writeViewScale(pView);

        //
        // Bit array with one bit per column; cleared bits mark columns
        // that are not default width or are hidden.
        //
        if (!isF1File()) {
            // 32 bytes give one bit per column for the first 256 columns, all set to start. A
            // non-default or hidden item covering columns 3 to 5 clears bits 3 to 5 of byte 0,
            // leaving 0xC7.
            int nBitArraySize = 32;
            start(171);
            putShort((short) nBitArraySize);
            Obj.memset(m_buf_seeJavaDoc, m_nBuf_seeJavaDoc, nBitArraySize, (byte) -1);
            int nCols = 0;
            for (RCInfoItem pColItem = pSheet.m_colInfo.m_firstItem; pColItem != null; pColItem = pColItem.m_next) {
                if (!pColItem.m_bDefSize || pColItem.isHidden()) {
                    for (int i = nCols; i <= pColItem.m_nLastRC && i < 256; i++) {
                        m_buf_seeJavaDoc[m_nBuf_seeJavaDoc + i / 8] &= ~(1 << (i & 7));
                    }
                }
                nCols = pColItem.m_nLastRC + 1;
            }
            m_nBuf_seeJavaDoc += nBitArraySize;
            write();
        }

        //
        // Default column width
        //
        start(153);
        // Default column width, converted with a Sizer for non-F1 output of books that keep widths
        // in twips.
        int nDef = pSheet.m_colInfo.getDefSize();
        if (m_book.m_bColWidthInTwips && !isF1File()) {
            nDef = new Sizer(3, pSheet, pSheet.m_sheetViewInfo, pSheet.m_sheetViewInfo, false,
                pSheet.m_book.getTextLayout()).convertColWidth(nDef, false);
        }
        putShort((short) nDef);
        write();

        //
        // Merged cells
        //
        Anchor pFirstAnchor = null;
        // The try block makes sure the hit links set below are cleared even if writing fails.
        try {
            RTree.Iterator iter = pSheet.getMergedCellsIterator();
            try {
                while (iter.next()) {
                    Anchor pAnchor = (Anchor) iter.get();
                    // Merged areas are chained through their hit links in reverse iteration order,
                    // so the list head is the last area returned.
                    pAnchor.setNextHit(pFirstAnchor);
                    pFirstAnchor = pAnchor;
                }
            } finally {
                iter.release();
            }

            if (pFirstAnchor != null) {
                // Merged areas exist only from BIFF 8; the count is taken first because the
                // records need it up front.
                if (getBiffVersion() >= 8) {
                    int nCount = 0;
                    for (Anchor pAnchor = pFirstAnchor; pAnchor != null; pAnchor = pAnchor.getNextHit()) {
                        nCount++;
                    }
                    if (getF1Version() >= 1793) {
                        start(229);
                        putInt(nCount);
                        for (Anchor pAnchor = pFirstAnchor; pAnchor != null; pAnchor = pAnchor.getNextHit()) {
                            writeRow(pAnchor.getRow1());
                            writeRow(pAnchor.getRow2());
                            writeCol(pAnchor.getCol1());
                            writeCol(pAnchor.getCol2());
                        }
                        write();
                    } else {
                        // at most 1023 ranges per record
                        Anchor pAnchor = pFirstAnchor;
                        int nDone = 0;
                        while (nDone < nCount) {
                            // With 2500 merged areas the older layout writes records of 1023, 1023
                            // and 454.
                            int nEnd = nDone + 1023;
                            if (nEnd > nCount) {
                                nEnd = nCount;
                            }
                            start(229);
                            putShort((short) (nEnd - nDone));
                            for (; nDone < nEnd; ++nDone) {
                                writeRow(pAnchor.getRow1());
                                writeRow(pAnchor.getRow2());
                                writeCol(pAnchor.getCol1());
                                writeCol(pAnchor.getCol2());
                                pAnchor = pAnchor.getNextHit();
                            }
                            write();
                        }
                    }
                } else {
                    setLostData();
                }
            }
        } finally {
            // The hit links are cleared here since the anchors keep them otherwise.
            AnchorIndex.clearAnchorHits(pFirstAnchor);
        }

        ///////////////////////////////////////////////////////////
        // Conditional formats
        ///////////////////////////////////////////////////////////
        int nCond = pSheet.getConditionalFormatInfoCount();
        // Conditional formats need BIFF 8. Below F1 version 1793 only the first 32767 are written
        // and the rest are reported as lost.
        if (nCond > 0) {
            if (getBiffVersion() >= 8) {
                if (getF1Version() < 1793 && nCond > 32767) {
                    nCond = 32767;
                    setLostData();
                }
                for (int i = 0; i < nCond; i++) {
                    write(pSheet.getConditionalFormatInfo(i));
                }
            } else {
                setLostData();
            }
        }

        //
        // Data ranges
        //
        if (getF1Version() >= 1793) {
            writeDataRanges(pSheet);
        } else if (pSheet.getDataRangeCollection().get() != null) {
            setLostData();
        }

        //
        // Hyperlinks
        //
        if (getF1Version() >= 1793 || getExcelVersion() >= 8) {
            HyperlinkImpl.writeHyperlinks(this, pSheet);
        }

        // Sheet code name
        if (getF1Version() >= 2818 || getExcelVersion() >= 8) {
            start(442);
            writeString(pSheet.m_strCodeName);
            write();
        }
    }

    /**
     * Writes one conditional format block: a header record with bounds and areas, then one record
     * per format. Below F1 version 1793 a block with more than 1024 areas is split into several
     * blocks by cloning and recursing.
     */
    private void write(ConditionalFormatInfo pCond) throws Exception {
        int nTotal = pCond.getAreaCount();

        // Older formats allow at most 1024 areas per record; split into several.
        if (getF1Version() < 1793 && nTotal > 1024) {
            // The loop peels 1024-area chunks off the end. For 2500 areas it writes areas 1476 to
            // 2499, then 452 to 1475, then 0 to 451, each as its own block. The last chunk reuses
            // pRemaining itself, which by then holds exactly those areas.
            ConditionalFormatInfo pRemaining = (ConditionalFormatInfo) pCond.clone(getBook().getNullCopyInfo());
            int nLeft;
            for (int nEnd = nTotal; nEnd > 0; nEnd = nLeft) {
                int nChunk = nEnd >= 1024 ? 1024 : nEnd;
                nLeft = nEnd - nChunk;
                ConditionalFormatInfo pChunk = nChunk == 1024
                    ? (ConditionalFormatInfo) pRemaining.clone(getBook().getNullCopyInfo()) : pRemaining;
                for (int i = nLeft - 1; i >= 0; i--) {
                    pChunk.remove(pChunk.getArea(i), false);
                }
                write(pChunk);
                for (int i = nEnd - 1; i >= nLeft; i--) {
                    pRemaining.remove(pRemaining.getArea(i), false);
                }
            }
            return;
        }

        // The header holds the format count, the tough-recalc flag, the bounding area, the area
        // count (an int from F1 version 1793, a short before) and every area.
        int nFormat = pCond.getConditionalFormatCount();
        start(432);
        putShort((short) nFormat);
        putShort((short) (pCond.isToughRecalc() ? 1 : 0));

        // bounding area
        TAreaConst pArea = pCond.getBounds();
        writeRow(pArea.getRow1());
        writeRow(pArea.getRow2());
        writeCol(pArea.getCol1());
        writeCol(pArea.getCol2());

        if (getF1Version() >= 1793) {
            putInt(nTotal);
        } else {
            putShort((short) nTotal);
        }

        for (int i = 0; i < nTotal; i++) {
            pArea = pCond.getArea(i);
            writeRow(pArea.getRow1());
            writeRow(pArea.getRow2());
            writeCol(pArea.getCol1());
            writeCol(pArea.getCol2());
        }
        write();

        // Each format record holds type, operator, two formula references, the custom format and,
        // for older files, the inline formulas.
        for (int i = 0; i < nFormat; i++) {
            ConditionalFormat pFormat = pCond.getConditionalFormat(i);
            start(433);
            put((byte) pFormat.getType());
            put((byte) pFormat.getOperator());

            // position of the formula lengths, patched below for older files
            int nLengthPos = m_nBuf_seeJavaDoc;
            // Older files reserve 4 bytes for the two formula lengths, patched once each formula
            // is prepared, since the lengths are unknown until then.
            if (getF1Version() >= 1793) {
                writeFormulaIndex(pFormat.m_formula1.m_formula);
                writeFormulaIndex(pFormat.m_formula2.m_formula);
            } else {
                putInt(0);
            }
            writeCustomFormat(pFormat);
            if (getF1Version() < 1793) {
                if (pFormat.m_formula1 != null) {
                    int nLength = prepareFormula(pFormat.m_formula1.m_formula, 0, 0, 0);
                    // Lengths are patched little-endian: a formula of 300 bytes writes 0x2C then
                    // 0x01.
                    m_buf_seeJavaDoc[nLengthPos] = (byte) nLength;
                    m_buf_seeJavaDoc[nLengthPos + 1] = (byte) (nLength >> 8);
                    writeFormula();
                }
                if (pFormat.m_formula2 != null) {
                    int nLength = prepareFormula(pFormat.m_formula2.m_formula, 0, 0, 0);
                    m_buf_seeJavaDoc[nLengthPos + 2] = (byte) nLength;
                    m_buf_seeJavaDoc[nLengthPos + 3] = (byte) (nLength >> 8);
                    writeFormula();
                }
            }
            write();
        }
    }

    /**
     * A side with style 0 gets color 0, so an invisible border never carries a color.
     */
    short unfixBorderClr(short nStyle, short nClr) {
        return (short) (nStyle != 0 ? unfixClr(nClr, 64) : 0);
    }

    /**
     * Indexes below 8 move up by 64 when the palette argument exceeds 63. unfixClr(3, 64) returns
     * 67, while unfixClr(3, 0) and unfixClr(10, 64) return their input.
     */
    int unfixClr(int nValue, int enumColorPalette) {
        if (nValue < 8 && enumColorPalette > 63) {
            nValue += 64;
        }
        return nValue;
    }

    /**
     * Writes nothing when there are no breaks. Otherwise it writes the count and each break index,
     * plus a start of 0 and the end nCol2 when getExcelVersion() reaches 8 or the F1 version is
     * exactly 1553.
     */
    void writePageBreaks(PageBreaks pBreaks, int nTag, int nCol2) throws Exception {
        int nCount = pBreaks.m_nBreaks;
        if (nCount != 0) {
            start(nTag);
            putShort((short) nCount);

            for (int i = 0; i < nCount; i++) {
                putShort((short) pBreaks.m_breaks[i]);
                if (getExcelVersion() >= 8 || getF1Version() == 1553) {
                    putShort((short) 0);
                    putShort((short) nCol2);
                }
            }
            write();
        }
    }

    /**
     * Columns past 255 are clamped to 255 and reported as lost.
     */
    int fixCol(int nCol) {
        if (nCol > 255) {
            setLostData();
            nCol = 255;
        }
        return nCol;
    }

    /**
     * Rows past 16383 are clamped only before BIFF 8; BIFF 8 rows pass unchanged.
     */
    int fixRow(int nRow) {
        if (getBiffVersion() < 8 && nRow > 16383) {
            setLostData();
            nRow = 16383;
        }
        return nRow;
    }

    /**
     * A formula is stored by its legacy index, with -1 for null.
     */
    public void writeFormulaIndex(CalcFormula pFormula) throws Exception {
        putInt(pFormula != null ? pFormula.getLegacyNewIndex() : -1);
    }

    /**
     * One record per defined name: flags, key byte, name, formula, sheet scope, the name text and,
     * from F1 version 1793, a trailing int with the parameter type and the data range index.
     */
    void writeDefinedNames() throws Exception {
        for (int nName = 0; nName < m_book.getDefinedNameCount(); ++nName) {
            DefinedName pName = m_book.getDefinedName(nName);
            // The formula is dropped for names flagged m_bStripParameter when the write options
            // ask for stripping or the target is a file where isExcelFile() holds.
            boolean bStrip = pName.m_bStripParameter && (m_wp.m_bStripParameters || isExcelFile());

            short nFlags = 0;
            if (pName.m_bHidden) {
                nFlags |= 1;
            }
            if (pName.m_bFunc) {
                nFlags |= 2;
            }
            if (pName.m_bRun) {
                nFlags |= 4;
            }
            if (pName.m_bProc) {
                nFlags |= 8;
            }
            if (pName.m_bCalcExp) {
                nFlags |= 0x0010;
            }
            if (pName.m_bBuiltIn) {
                nFlags |= 0x0020;
            }
            // The function group starts at bit 6; bits 12 to 15 carry F1-only flags.
            nFlags |= (pName.m_nFuncGroup << 6);
            if (isF1File() && pName.m_bNotesFX) {
                nFlags |= 0x8000;
            }
            if (isF1File() && pName.m_bParameter) {
                nFlags |= 0x1000;
            }
            if (isF1File() && pName.m_bStripParameter) {
                nFlags |= 0x2000;
            }
            if (isF1File() && (pName.m_bVirtual || pName.m_bOutputParam)) {
                nFlags |= 0x4000;
            }

            start(24);
            putShort(nFlags);
            put(pName.m_bKey);
            // prepareString caps the name at 255 characters; the text itself comes later through
            // writeString().
            put((byte) prepareString(pName.getNameDirect(), 255));

            if (getF1Version() >= 1793) {
                writeFormulaIndex(bStrip ? null : pName.m_formula);
            } else {
                putShort((short) prepareFormula(bStrip ? null : pName.m_formula, 0, 0, 0));
            }

            // BIFF 8 stores the sheet scope as its 1-based position in the book, or 0 for a global
            // name. Older versions store the extern sheet index and 1, or 4 zero bytes.
            if (getBiffVersion() >= 8) {
                putShort((short) 0);
                putShort((short) (pName.m_sheet != null ? (m_book.find(pName.m_sheet) + 1) : 0));
            } else {
                CalcWriter calcWriter = getCalcWriter();
                if (pName.m_sheet == null || calcWriter == null) {
                    putInt(0);
                } else {
                    putShort((short) calcWriter.getExternSheetIndex(pName.m_sheet));
                    putShort((short) 1);
                }
            }
            put((byte) 0);
            put((byte) 0);
            put((byte) 0);
            put((byte) 0);
            writeString();

            if (getF1Version() < 1793) {
                writeFormula();
            }
            // The low 4 bits carry the parameter type for F1 parameters and the high 16 bits the
            // data range index: type 3 with data range 2 gives 0x00020003.
            if (getF1Version() >= 1793) {
                int nValue = 0;

                if (isF1File() && pName.m_bParameter) {
                    nValue |= (pName.m_sType & 0xf);
                }
                nValue |= (getDataRangeIndex(pName.m_sheet, pName.getDataRange()) << 16);
                putInt(nValue);
            }
            write();
        }
    }

    /**
     * Writes the report globals record. F1 files before version 11 use the shared record 63454
     * with subtype 0; later ones use 63453.
     */
    private void writeReportGlobals(int nSheetStart) throws Exception {
        if (isF1BeforeVersion11()) {
            start(63454);
            putShort((short) 0);
        } else {
            start(63453);
        }

        putInt(m_book.getPromptForReportParameters() ? 1 : 0);
        CallbackManagerImpl callbackManagerImpl = m_book.m_callbackManager;
        String strFunctionName = callbackManagerImpl.getUserSpecifiedCallback();

        // Without a callback only an empty name is written; the directory string follows only when
        // a name is present, with null written as empty.
        if (strFunctionName == null) {
            writeString("");
        } else {
            writeString(strFunctionName);
            String strDirectory = callbackManagerImpl.getDirectory();
            if (strDirectory == null) {
                strDirectory = "";
            }
            writeString(strDirectory);
        }

        putShort(m_book.getReportMode());

        putInt(nSheetStart);

        int nSupportedGlobalFlags = 0;
        // Bit 0 of the global flags marks a book with matrix scripts enabled.
        if (m_book.isMatrixScriptEnabled()) {
            nSupportedGlobalFlags |= 1;
        }
        putInt(nSupportedGlobalFlags);
        write();
    }

    private void writeReportParameters() throws Exception {
        // Each report parameter gets its own record, whose body the parameter writes itself.
        ReportParameter[] pParameters = m_book.getReportParameterCollection(false).get();
        if (pParameters != null) {
            for (int i = 0; i < pParameters.length; ++i) {
                start(63443);
                pParameters[i].write(this);
                write();
            }
        }
    }

    private void writeDataSources() throws Exception {
        // Sources are written in collection order, each followed by its queries.
        Source[] arSources = m_book.getDataSourceCollection().get();

        if (arSources != null) {
            for (int i = 0; i < arSources.length; i++) {
                Source pSource = arSources[i];
                // transient sources are not saved
                if (!pSource.isEnableSourceRemovalBeforeSave() &&
                    !(pSource instanceof InputStream) &&
                    !(pSource instanceof DOM)) {
                    writeDataSource(pSource);
                }
            }
        }
    }

    private void writeDataSource(Source pSource) throws Exception {
        short nType = pSource.getType();
        byte bRefreshIndex = (byte) pSource.getRefreshIndex();
        // The low 3 bits carry the source type. JDBC sources add the connection optimization flag
        // in bits 16 to 18 and ODBC in bit 19; type 2 sources set bit 16.
        int nFlags = nType & 7;
        switch (nType) {
            case 0: {
                JDBC pDB = (JDBC) pSource;
                nFlags |= ((pDB.getConnectionUseOptimizationFlag() & 7) << 16) | ((pDB.isODBC() ? 1 : 0) << 19);
                break;
            }
            case 2:
                nFlags |= 0x10000;
                break;
            default:
                break;
        }
        start(63482);
        putInt(nFlags);
        put(bRefreshIndex);
        writeString(pSource.getName());
        // The body after the name depends on the type: JDBC connection strings, a file path with
        // code page and handler, an ODA connection's own data, or a plug-in class name with its
        // data.
        switch (nType) {
            case 0: {
                JDBC pDB = (JDBC) pSource;
                writeString(pDB.getDriverName());
                writeString(pDB.getDatabase());
                writeString(pDB.getUserName());
                writeString(pDB.getPassword());
                break;
            }
            case 2: {
                File pFile = (File) pSource;
                writeString(pFile.getFilePath());
                putShort(pFile.getSavedCodePage());
                putInt(pFile.getSavedHandlerType());
                break;
            }
            case 3:
                ((OdaConnection) pSource).put(this);
                break;
            case 7: {
                // A plug-in source stores its plug-in class name, then its serialized bytes behind
                // a length, with a length of 0 when it returns null.
                PlugInSourceHolder holder = (PlugInSourceHolder) pSource;
                writeString(holder.getDataPlugIn().getClass().getName());
                byte[] arBuffer = holder.getPlugInSource().write();
                if (arBuffer == null) {
                    putInt(0);
                } else {
                    putInt(arBuffer.length);
                    put(arBuffer);
                }
                break;
            }
            default:
                break;
        }
        write();
        // The queries of a source are written right after it, as separate records.
        DataQuery[] pQueries = pSource.getDataQueryCollection().get();
        if (pQueries != null) {
            for (int i = 0; i < pQueries.length; i++) {
                writeDataQuery(pQueries[i]);
            }
        }
    }

    /**
     * Writes one query record: flags, refresh index, code page, row settings, text handler
     * settings, then the query's own body and cache. An XML options record and one record per
     * database parameter may follow.
     */
    private void writeDataQuery(DataQuery pQuery) throws Exception {
        String strDelimiter = null;
        int[] alDataPositions = null;
        int[] alColumnDataFormats = null;
        String[] arColumnNames = null;
        char iTextQualifier = '\0';

        byte bRefreshIndex = (byte) pQuery.getRefreshIndex();
        short sCodePage = (short) pQuery.getDataHandler().getCodePage();
        int iFirstRowToInclude = 0;
        int iLineLimitScanning = -1;
        DatabaseQuery pSqlQuery = null;

        int nType = pQuery.getDataHandlerType();
        // Bits 14 and 15 are always set and the handler type goes into bits 1 to 3: delimited type
        // 2 gives 49152 | 4 = 49156.
        int nFlags = 49152 | ((nType << 1) & 0xe);

        switch (nType) {
            case 2: {
                DelimitedText pDelimited = (DelimitedText) pQuery.getDataHandler();
                strDelimiter = pDelimited.getDelimiters();
                iFirstRowToInclude = pDelimited.getStartRow();
                iLineLimitScanning = pDelimited.getLineLimit();
                nFlags |= pDelimited.isTreatConsecutiveDelimitersAsOne() ? 32 : 0;
                iTextQualifier = pDelimited.getTextQualifier();
                alColumnDataFormats = pDelimited.getColumnDataFormats();
                arColumnNames = pDelimited.getColumnNames();
                break;
            }
            case 4: {
                PositionalText pPositional = (PositionalText) pQuery.getDataHandler();
                alDataPositions = pPositional.getDataPositions();
                iFirstRowToInclude = pPositional.getStartRow();
                iLineLimitScanning = pPositional.getLineLimit();
                alColumnDataFormats = pPositional.getColumnDataFormats();
                arColumnNames = pPositional.getColumnNames();
                break;
            }
            case 5:
                // An RSML handler stores its file path in the delimiter slot, with an empty string
                // for null.
                strDelimiter = ((RSML) pQuery.getDataHandler()).getFilePath();
                if (strDelimiter == null) {
                    strDelimiter = "";
                }
                break;
            default:
                break;
        }
        // Database queries add bit 16 for stored procedures and bit 17 for JDBC queries that carry
        // state.
        if (pQuery instanceof DatabaseQuery) {
            pSqlQuery = (DatabaseQuery) pQuery;
            nFlags |= pSqlQuery.isQueryStoredProcedure() ? 65536 : 0;
            if (pSqlQuery instanceof JdbcQuery && ((JdbcQuery) pSqlQuery).hasStateInfo()) {
                nFlags |= 0x20000;
            }
        }

        start(63481);
        putInt(nFlags);
        // A refresh index of -1 is written as 255.
        put((byte) (bRefreshIndex == -1 ? 255 : (int) bRefreshIndex));
        putInt(0); // reserved
        putShort(sCodePage);
        putInt(iFirstRowToInclude);
        // The line scanning limit is written only from F1 version 2818.
        if (getF1Version() >= 2818) {
            putInt(iLineLimitScanning);
        }
        putShort((short) iTextQualifier);

        writeString(strDelimiter);
        // Each array is written as its length and then its items, with a length of 0 for an absent
        // array.
        if (alDataPositions != null) {
            putInt(alDataPositions.length);
            for (int i = 0; i < alDataPositions.length; i++) {
                putInt(alDataPositions[i]);
            }
        } else {
            putInt(0);
        }
        if (alColumnDataFormats != null) {
            putInt(alColumnDataFormats.length);
            for (int i = 0; i < alColumnDataFormats.length; i++) {
                putInt(alColumnDataFormats[i]);
            }
        } else {
            putInt(0);
        }
        if (arColumnNames != null) {
            putInt(arColumnNames.length);
            for (int i = 0; i < arColumnNames.length; i++) {
                writeString(arColumnNames[i]);
            }
        } else {
            putInt(0);
        }
        // The query body and its cache are appended to the same record.
        pQuery.write(this);
        pQuery.writeCache(this);
        write();

        Properties props = pQuery.getIntermediateXmlOptions();
        // The key count is found by walking propertyNames once, because that enumeration also
        // includes default properties that size() leaves out, and the count must match the pairs
        // written next.
        if (!props.isEmpty()) {
            int nCount = 0;
            Enumeration enumeration = props.propertyNames();
            while (enumeration.hasMoreElements()) {
                nCount++;
                enumeration.nextElement();
            }

            enumeration = props.propertyNames();

            start(63476);
            writeString(pQuery.getDataSource().getName());
            writeString(pQuery.getName());
            putInt(nCount);
            putInt(0);
            while (enumeration.hasMoreElements()) {
                String strKey = (String) enumeration.nextElement();
                String strValue = props.getProperty(strKey);
                writeString(strKey);
                writeString(strValue);
            }
            write();
        }

        // Query parameters
        if (pSqlQuery != null) {
            DatabaseQueryParameter[] pParameters = pSqlQuery.getParameterCollection().get();

            if (pParameters != null) {
                for (int i = 0; i < pParameters.length; ++i) {
                    DatabaseQueryParameter pParam = pParameters[i];
                    short nFlag = 0;

                    if (pParam.isInputParameter()) {
                        nFlag |= 1;
                    }
                    if (pParam.isOutputParameter()) {
                        nFlag |= 2;
                    }
                    if (pParam.isNamedParameter()) {
                        nFlag |= 4;
                    }
                    if (pParam.isAdHocParameter()) {
                        nFlag |= 8;
                        if (!pParam.isAdHocTrue()) {
                            nFlag |= 0x10;
                        }
                    }
                    // Bit 0x20 is set for every parameter; bits 0 to 4 mark input, output, named,
                    // ad hoc and ad hoc false.
                    nFlag |= 0x20;

                    start(63480);
                    put((byte) pParam.getIndex());
                    putShort(nFlag);
                    // Output parameters store their SQL type in this slot, others their own type;
                    // the SQL type is written again further on for both.
                    if (pParam.isOutputParameter()) {
                        putInt(pParam.getSQLType());
                    } else {
                        putInt(pParam.getType());
                    }

                    writeString(pParam.getValue());
                    writeString(pParam.getName());
                    writeString(pQuery.getName());
                    writeString(pQuery.getDataSource().getName());

                    // Only ad hoc parameters carry a column name.
                    if (pParam.isAdHocParameter()) {
                        writeString(pParam.getColumn());
                    }
                    putInt(pParam.getSQLType());
                    writeString(pParam.getDataTypeName());

                    write();
                }
            }
        }
    }

    // Data ranges fed by transient sources are not saved.
    private boolean doWrite(DataRange pRange) {
        // A range with no query is always written; one fed by a source marked for removal before
        // save, or by an InputStream or DOM source, is not.
        DataQuery pQuery = pRange.getQuery();
        return pQuery == null ||
            !pQuery.getDataSource().isEnableSourceRemovalBeforeSave() &&
                !(pQuery.getDataSource() instanceof InputStream) &&
                !(pQuery.getDataSource() instanceof DOM);
    }

    // Returns the 1-based position of the named data range among the saved ranges, or 0.
    private int getDataRangeIndex(SheetImpl pSheet, String strDataRangeName) {
        // Returns the 1-based position of the matching range among the ranges that are written.
        // With ranges A (saved), B (skipped) and C (saved), C gives 2 and B gives 0. Names are
        // compared without regard to case, with the group's rules.
        if (pSheet == null || strDataRangeName == null) {
            return 0;
        }
        DataRangeCollection collection = pSheet.getDataRangeCollection();
        if (collection == null) {
            return 0;
        }
        DataRange[] rg = collection.get();
        if (rg == null) {
            return 0;
        }
        int j = 1;
        for (int i = 0; i < rg.length; i++) {
            boolean bWrite = doWrite(rg[i]);
            if (pSheet.getBook().getGroup().
                equalsIgnoreCase(strDataRangeName, rg[i].getName())) {
                return bWrite ? j : 0;
            }
            if (bWrite) {
                j++;
            }
        }
        return 0;
    }

    private void writeDataRanges(SheetImpl pSheet) throws Exception {
        // A sheet without a collection, or one with no ranges, writes nothing.
        DataRangeCollection collection = pSheet.getDataRangeCollection();
        if (collection == null) {
            return;
        }
        DataRange[] rg = collection.get();
        if (rg == null) {
            return;
        }
        for (int i = 0; i < rg.length; i++) {
            if (doWrite(rg[i])) {
                writeDataRange(rg[i]);
            }
        }
    }

    private void writeDataRange(DataRange pDataRange) throws Exception {
        // The grouping model info goes first, then, for report ranges with a template, a record of
        // group indices, then the range record itself.
        getDataRangeWriter().writeGroupingModelInfo(pDataRange.getGroupingModelInfoModifier().
            getGroupingModelInfo());
        if (pDataRange.isReportRange()) {
            ReportRange pReportRange = (ReportRange) pDataRange;

            if (pReportRange.hasTemplate()) {
                if (isF1BeforeVersion11()) {
                    start(63454);
                    putShort((short) 9);
                } else {
                    start(63449);
                }
                pReportRange.writeGroupIndices(this);
                write();
            }
        }
        // F1 files before version 11 write report ranges under the shared record 63454 with
        // subtype 5. Newer report ranges use 63452 and plain ranges use 63479.
        if (pDataRange.isReportRange() && isF1BeforeVersion11()) {
            start(63454);
            putShort((short) 5);
        } else {
            start(pDataRange.isReportRange() ? 63452 : 63479);
        }
        pDataRange.write(this);
        write();

        XSLTDocument pDoc = pDataRange.getXSLTDocument();
        // The XSLT part is written only when the document or its path is set and the source type
        // is not 0.
        boolean bWrite = !(pDoc.getDocument() == null && pDoc.getDocumentPath() == null
            || pDoc.getSourceType() == 0);

        if (bWrite) {
            ((DataRangeImpl) pDataRange).writeXSLT(this, (short) -2058);
        }
    }

    /**
     * Writes the window record: view flags, the top row and left column, and extra fields for
     * uncompressed BIFF 8 output.
     */
    void writeWindow2(SheetImpl pSheet) throws Exception {
        SheetViewInfo pView = pSheet.m_sheetViewInfo;

        // Bit 9, the selected flag, is set only for sheets with a non-negative index that the book
        // view lists as selected.
        short nFlags = (short) (Bif.b2i(pView.m_bShowFormulas) |
            (Bif.b2i(pView.m_bShowGridlines) << 1) |
            (Bif.b2i(pView.m_bShowRowHeading || pView.m_bShowColHeading) << 2) |
            (Bif.b2i(pView.m_bFrozen) << 3) |
            (Bif.b2i(pView.m_bShowZeroValues) << 4) |
            (Bif.b2i(pView.m_bUseDefaultHdrRGB) << 5) |
            (Bif.b2i(pView.m_bRightToLeft) << 6) |
            (Bif.b2i(pView.m_bShowGuts) << 7) |
            (Bif.b2i(pView.m_bFrozenNoSplit) << 8) |
            (pSheet.m_nSheet >= 0 ? (Bif.b2i(m_book.m_bookViewInfo.isSheetSelected(pSheet.m_nSheet)) << 9) : 0));
        start(574);
        putShort(nFlags);
        writeRow(pView.m_nTopRow);
        writeCol(pView.m_nLeftCol);
        putInt(0);
        if (getBiffVersion() >= 8 && !m_bCompressed) {
            putShort((short) 0);
            putShort((short) 0);
            putInt(0);
        }
        write();
    }

    /**
     * The zoom record stores m_nScale as numerator over a fixed 100.
     */
    void writeViewScale(SheetViewInfo pView) throws Exception {
        start(160);
        putShort(pView.m_nScale);
        putShort((short) 100);
        write();
    }

    /**
     * Node of the shared string list built in writeExcel. m_nIndex is the string's position in the
     * table, m_next the following string in first-appearance order.
     */
    public class SharedString {

        CharBuffer m_cb;
        int m_nIndex;
        SharedString m_next;
    }

    // Writes a drawing object in the old F1 object record format.
    void writeOldObj(SheetImpl pSheet, ShapeImpl pShape) throws Exception {
        // Numbering restarts at 1 whenever objects of a different sheet begin.
        if (pSheet != m_objSheet) {
            m_objSheet = pSheet;
            m_nObjIndex = 0;
        }

        ClientAnchorImpl pAnchor = (ClientAnchorImpl) pShape.getClientAnchorReadOnly();
        ClientDataImpl pClientData = (ClientDataImpl) pShape.m_cd;
        // The macro name is read from shape property 896 and may be null.
        String strMacro = pShape.getString((short) 896);

        start(63486);
        // The index is incremented before use; unsupported types undo it in the default case so
        // the numbers stay contiguous.
        putInt(++m_nObjIndex);
        putShort(pClientData.m_eType);
        putShort((short) pClientData.m_nID);
        int nFlags = 0;
        // 0x2 sizes with cells (never for type 8), 0x4 moves with cells, 0x10 locked, 0x200 always
        // set and 0x400 printable.
        if (pClientData.m_eType != 8 && !pAnchor.m_bDontSize) {
            nFlags |= 0x0002;
        }
        if (!pAnchor.m_bDontMove) {
            nFlags |= 0x0004;
        }
        if (pClientData.m_bLocked) {
            nFlags |= 0x0010;
        }
        nFlags |= 0x0200;
        if (pClientData.isPrint()) {
            nFlags |= 0x0400;
        }
        putShort((short) nFlags);

        // Client anchor
        putShort((short) pAnchor.getCol1());
        // Each anchor corner is a column or row plus its offset, from the anchor's model fields.
        putShort(pAnchor.m_nC1);
        putShort((short) pAnchor.getRow1());
        putShort(pAnchor.m_nR1);
        putShort((short) pAnchor.getCol2());
        putShort(pAnchor.m_nC2);
        putShort((short) pAnchor.getRow2());
        putShort(pAnchor.m_nR2);

        putShort((short) 0);
        putZeros(2);

        // length of the macro name
        put((byte) (isExcelFile() && strMacro != null ? strMacro.length() : 0));
        // The macro name length byte above is nonzero only for isExcelFile() output; three zero
        // bytes follow it.
        putZeros(3);

        switch (pClientData.m_eType) {
            case 1: { // line
                writeOldObjPen(pShape, pClientData);
                writeOldObjArrows(pShape);
                // Line direction: flipped both ways 2, horizontally only 1, vertically only 3, and
                // 0 otherwise.
                int nDirection;
                if (pShape.m_bFlipH) {
                    nDirection = pShape.m_bFlipV ? 2 : 1;
                } else if (pShape.m_bFlipV) {
                    nDirection = 3;
                } else {
                    nDirection = 0;
                }
                put((byte) nDirection);
                put((byte) 0);
                write();
                break;
            }
            case 2:
            case 3:
                writeOldObjRectangleBase(pShape, pClientData);
                writeOldObjMacro(pShape, strMacro);
                write();
                break;

            case 5: { // chart
                writeOldObjRectangleBase(pShape, pClientData);
                FcChartImpl pChart = (FcChartImpl) pShape;
                // A chart object writes its record, then its chart substream through a
                // BifChartWriter with false.
                putShort((short) 8);
                putZeros(16);
                writeOldObjMacro(pShape, strMacro);
                write();
                new BifChartWriter(pChart, this, false).writeChart();
                break;
            }
            case 6: { // text box
                writeOldObjRectangleBase(pShape, pClientData);
                ClientTextboxImpl pClientTextbox = (ClientTextboxImpl) pShape.m_ct;
                MFText text = pClientTextbox.m_txt;
                // A text box writes its text length, the run table size (fonts + 1) * 8, its
                // alignment, macro and text. The text is padded to an even length before the runs.
                int nLen = prepareString(text.getText());
                putShort((short) nLen);
                putZeros(2);
                putShort((short) ((text.getNumFonts() + 1) * 8));
                putZeros(4);
                writeTXOFormats(pClientTextbox);
                putZeros(12);
                writeOldObjMacro(pShape, strMacro);
                writeString();
                if (m_nBuf_seeJavaDoc % 2 != 0) {
                    put((byte) 0);
                }
                writeTXORuns(pClientTextbox, nLen);
                write();
                break;
            }
            case 8: { // picture
                PictureImpl pPicture = (PictureImpl) pShape;
                if (pPicture.hasImage()) {
                    writeOldObjRectangleBase(pShape, pClientData);

                    Image pImage = pPicture.getImageObj();
                    EFormat format = pImage.getFormat();
                    ByteBuffer bb = pImage.getImageBuf();
                    byte[] pbuf = bb == null ? null : bb.array();
                    // Image data defaults to format 9; format 0 marks an object with no data.
                    int nFmt = pbuf == null ? 0 : 9;
                    int nMode = 1;

                    if (pbuf != null) {
                        if (format == Image.eFormatError || format == Image.eFormatEMF) {
                            return;
                        }
                        // Data in an unknown format is decoded by the best matching decoder and
                        // re-encoded as a DIB; a decode or encode loss is reported as lost.
                        if (format == Image.eFormatUnknown) {
                            // convert to a DIB with the best matching decoder
                            Decoder pDecode = Decoder.getBestDecoder(pbuf, 0);
                            if (pDecode == null) {
                                return;
                            }
                            Encoder pEncode = new DibEncoder();
                            pbuf = pEncode.encode(pDecode.decode(pbuf, 0).shrink());
                            if (pDecode.lostData() || pEncode.lostData()) {
                                setLostData();
                            }
                        } else if (format == Image.eFormatPICT) {
                            // PICT data is format 2 with mode 2, WMF format 2 with mode 1 and JPEG
                            // format 0; PNG is converted to a DIB.
                            nFmt = 2;
                            nMode = 2;
                        } else if (format == Image.eFormatWMF) {
                            nFmt = 2;
                        } else if (format == com.f1j.imagex.Constants.eFormatJPG) {
                            nFmt = 0;
                        } else if (format == com.f1j.imagex.Constants.eFormatPNG) {
                            Decoder pDecode = new PngDecoder();
                            Encoder pEncode = new DibEncoder();
                            pbuf = pEncode.encode(pDecode.decode(pbuf, 0).shrink());
                            if (pDecode.lostData() || pEncode.lostData()) {
                                setLostData();
                            }
                        } else if (format == com.f1j.imagex.Constants.eFormatDIB) {
                            Decoder pDecode = new DibDecoder();
                            GenericBitmap in = pDecode.decode(pbuf, 0);
                            GenericBitmap out = in.shrink();

                            // re-encode if shrunk or if the data has a "BM" file header
                            if (in != out || pbuf.length > 14 && pbuf[0] == 0x42 && pbuf[1] == 0x4D) {
                                // A DIB is re-encoded when shrinking produced a new bitmap or when
                                // the data starts with the two-byte file header.
                                Encoder pEncode = new DibEncoder();
                                pbuf = pEncode.encode(out);
                                if (pDecode.lostData() || pEncode.lostData()) {
                                    setLostData();
                                }
                            }
                        }
                    }

                    putShort((short) nFmt);
                    putZeros(8);
                    putShort((short) 0);
                    putZeros(4);
                    writeOldObjMacro(pShape, strMacro);
                    putZeros(4);
                    write();

                    // Image data, continued in chunks of 2068 bytes
                    start(127);
                    // Image data is written in 2068-byte pieces with a continue record between
                    // them: 5000 bytes give 2068, 2068 and 864.
                    putShort((short) nFmt);
                    putShort((short) nMode);
                    if (pbuf != null) {
                        putInt(pbuf.length);
                        int nOffs = 0;
                        while (true) {
                            put(pbuf, nOffs, Math.min(2068, pbuf.length - nOffs));
                            nOffs += 2068;
                            if (nOffs >= pbuf.length) {
                                break;
                            }
                            startContinueRecord();
                        }
                    } else {
                        putInt(0);
                    }
                    write();
                    break;
                }
                // A picture shape without an image is reported as lost and gets no image record.
                setLostData();
                break;
            }
            default:
                // Unsupported object types are reported as lost and write no macro record.
                setLostData();
                --m_nObjIndex;
                return;
        }

        // A non-empty macro name gets its own record after the object.
        if (strMacro != null && strMacro.length() > 0) {
            start(63487);
            writeString(strMacro);
            write();
        }
    }

    /**
     * Only isExcelFile() output embeds the macro name. Its length is a short from
     * getExcelVersion() 8 and a byte before, and the text is padded to an even length.
     */
    void writeOldObjMacro(ShapeImpl pShape, String strMacro) throws Exception {
        if (isExcelFile() && strMacro != null && strMacro.length() > 0) {
            int nLen = strMacro.length();
            if (getExcelVersion() >= 8) {
                putShort((short) nLen);
            } else {
                put((byte) nLen);
            }
            writeString(strMacro);
            // pad to an even length
            if (m_nBuf_seeJavaDoc % 2 != 0) {
                put((byte) 0);
            }
        }
    }

    void writeOldObjRectangleBase(ShapeImpl pShape, ClientDataImpl pClientData) throws Exception {
        // Rectangle-like objects share brush, pen and a zero short.
        writeOldObjBrush(pShape, pClientData);
        writeOldObjPen(pShape, pClientData);
        putShort((short) 0);
    }

    void writeOldObjBrush(ShapeImpl pShape, ClientDataImpl pClientData) throws Exception {
        // Property 384 equal to 0 marks a pattern fill, which exchanges the two palette colors.
        // The last byte marks an automatic color only for pattern fills whose property 443 is set.
        boolean bPattern = pShape.getInt((short) 384) == 0;
        int nForePalIndex = com.f1j.drawing.Helpers.getPaletteIndex(m_book.getPalette(), pShape.getInt((short) 385), 5);
        int nBackPalIndex = com.f1j.drawing.Helpers.getPaletteIndex(m_book.getPalette(), pShape.getInt((short) 387), 5);

        put((byte) unfixClr(bPattern ? nBackPalIndex : nForePalIndex, 0));
        put((byte) unfixClr(bPattern ? nForePalIndex : nBackPalIndex, 0));
        put((byte) GRObjectCompatibility.getGRObjectPattern(pShape));
        put((byte) (com.f1j.drawing.Helpers.isAutomaticColor(m_book.getPalette(), pShape.getInt((short) 385))
            && bPattern && pShape.getBool((short) 443) ? 1 : 0));
    }

    void writeOldObjPen(ShapeImpl pShape, ClientDataImpl pClientData) throws Exception {
        // Line color as a palette index shifted by unfixClr, then pen style, weight and the
        // automatic-line flag.
        int nColor = pShape.getInt((short) 448);

        put((byte) unfixClr(com.f1j.drawing.Helpers.getPaletteIndex(m_book.getPalette(), nColor, 0), 64));
        put((byte) GRObjectCompatibility.getGRObjectPenStyle(pShape));
        putShort((short) GRObjectCompatibility.getGRObjectPenWeight(pShape));
        put((byte) (pClientData.m_bAutoLine ? 1 : 0));
    }

    /**
     * The subtype comes from the end arrow (with different codes when there is also a start arrow)
     * or from the start arrow alone. Width and length take bits 4 and 8: end arrow 2 with a start
     * arrow, width 1 and length 2 give 13 | 16 | 512 = 541.
     */
    void writeOldObjArrows(ShapeImpl pShape) throws Exception {
        int nStartArrow = pShape.getInt((short) 464);
        int nStartWidth = pShape.getInt((short) 466);
        int nStartLength = pShape.getInt((short) 467);
        int nEndArrow = pShape.getInt((short) 465);
        int nEndWidth = pShape.getInt((short) 468);
        int nEndLength = pShape.getInt((short) 469);

        int subtype = 0;
        int nWidth = 0;
        int nLength = 0;
        boolean bStart = nStartArrow != 0;

        if (nEndArrow != 0) {
            switch (nEndArrow) {
                case 1:
                    subtype = bStart ? 4 : 2;
                    break;
                case 2:
                    subtype = bStart ? 13 : 5;
                    break;
                case 3:
                    subtype = bStart ? 14 : 6;
                    break;
                case 4:
                    subtype = bStart ? 15 : 7;
                    break;
                case 5:
                    subtype = bStart ? 3 : 1;
                    break;
                default:
                    break;
            }
            nWidth = nEndWidth;
            nLength = nEndLength;
        } else if (bStart) {
            switch (nStartArrow) {
                case 1:
                    subtype = 9;
                    break;
                case 2:
                    subtype = 10;
                    break;
                case 3:
                    subtype = 11;
                    break;
                case 4:
                    subtype = 12;
                    break;
                case 5:
                    subtype = 8;
                    break;
                default:
                    break;
            }
            nWidth = nStartWidth;
            nLength = nStartLength;
        }
        putShort((short) (subtype | (nWidth << 4) | (nLength << 8)));
    }

    /**
     * One EscherWriter serves the whole write, built once with this writer as its client.
     */
    EscherWriter getEscherWriter() {
        if (m_escherWriter == null) {
            m_escherWriter = new EscherWriter(this);
        }
        return m_escherWriter;
    }

    /**
     * Writes a drawing's Escher data as record 236, placing each shape's OBJ and TXO records at
     * the positions recorded in its client data and text box. Selected shapes follow in records
     * 237, split to fit the buffer. F1 files before version 11 report the drawing as lost instead.
     */
    void writeDrawing(com.f1j.drawing.DrawingImpl pDrawing, com.f1j.drawing.Selection pSelection, Object client) throws Exception {
        if (isF1BeforeVersion11()) {
            setLostData();
            return;
        }

        // Positions are reset to -1 first so that only positions recorded during this write cause
        // OBJ or TXO records.
        initEscherPos(pDrawing.getPatriarchGroupShape());
        // A chart's own drawing is written inside the OBJ of its sheet's drawing, whose count
        // goes on after it.
        final int nOuterBytes = m_nMSODrawingBytes;
        m_nMSODrawingBytes = 0;
        start(236);

        // The Escher data is produced whole into a buffer, and writeShapes then copies it out
        // piece by piece around the OBJ and TXO records.
        ByteBuffer bufEscher = getEscherWriter().write(pDrawing, client);
        // OBJ and TXO records are written between the escher data of their shapes
        int nOffs = writeShapes(pDrawing.getPatriarchGroupShape(), bufEscher, 0);

        // Whatever follows the last OBJ or TXO position is written to close the drawing.
        writeByteBuffer(bufEscher, bufEscher.limit() - nOffs);
        // A record holding nothing past the 4 bytes is not written.
        if (position() > 4) {
            write();
        }

        if (pSelection != null) {
            bufEscher = getEscherWriter().write(pSelection);

            while (bufEscher.hasRemaining()) {
                start(237);
                writeByteBuffer(bufEscher, Math.min(bufEscher.remaining(),
                    capacity() - position()));
                write();
            }
        }
        m_nMSODrawingBytes = nOuterBytes;
    }

    /**
     * Recurses into groups so every nested shape and text box starts at -1.
     */
    private void initEscherPos(GroupShapeImpl group) throws Exception {
        for (int i = 0; i < group.getShapeCount(); i++) {
            ShapeImpl pShape = group.getShapeImpl(i);
            ((ClientDataImpl) pShape.m_cd).m_nEscherPos = -1;
            if (pShape.hasClientTextbox()) {
                ((ClientTextboxImpl) pShape.m_ct).m_nEscherPos = -1;
            }
            if (pShape.isGroup()) {
                initEscherPos((GroupShapeImpl) pShape);
            }
        }
    }

    /**
     * Copies the Escher bytes from nLastPos up to each shape's recorded position, then writes its
     * OBJ, and does the same for its text box and TXO. Groups are walked recursively with nLastPos
     * carried through. Returns the last position consumed.
     */
    private int writeShapes(GroupShapeImpl group, ByteBuffer bufEscher, int nLastPos) throws Exception {
        for (int i = 0; i < group.getShapeCount(); i++) {
            ShapeImpl pShape = group.getShapeImpl(i);
            int nEscherPos = ((ClientDataImpl) pShape.getClientData()).m_nEscherPos;
            if (nEscherPos >= 0) {
                writeByteBuffer(bufEscher, nEscherPos - nLastPos);
                nLastPos = nEscherPos;
                writeObj(pShape);
            }
            if (pShape.hasClientTextbox()) {
                nEscherPos = ((ClientTextboxImpl) pShape.m_ct).m_nEscherPos;
                if (nEscherPos >= 0) {
                    writeByteBuffer(bufEscher, nEscherPos - nLastPos);
                    nLastPos = nEscherPos;
                    writeTXO(pShape);
                }
            }
            if (pShape.isGroup()) {
                nLastPos = writeShapes((GroupShapeImpl) pShape, bufEscher, nLastPos);
            }
        }
        return nLastPos;
    }

    /**
     * Scratch range reused by every writeClientAnchor call on this writer.
     */
    private PosRange m_tmpPosRange = new PosRange();

    /**
     * Writes the client anchor: a move/size word (bit 0 do not move, bit 1 do not size), then four
     * pairs of column or row and offset, converted from the model anchor into API positions.
     */
    public void writeClientAnchor(ByteBuffer pBuffer, Object context, ClientAnchor pClientAnchor, DrawingClient pClient) throws Exception {
        ClientAnchorImpl pAnchor = (ClientAnchorImpl) pClientAnchor;
        SheetImpl pSheet = SheetImpl.fromDrawingClient(pClient);

        int nMoveSize = 0;
        if (pAnchor.m_bDontMove) {
            nMoveSize |= 1;
        }
        if (pAnchor.m_bDontSize) {
            nMoveSize |= 2;
        }
        pSheet.clientAnchorModelToAPI(pAnchor, m_tmpPosRange);

        pBuffer.putShort((short) nMoveSize);
        pBuffer.putShort((short) m_tmpPosRange.getCol1());
        pBuffer.putShort(m_tmpPosRange.m_nC1);
        pBuffer.putShort((short) m_tmpPosRange.getRow1());
        pBuffer.putShort(m_tmpPosRange.m_nR1);
        pBuffer.putShort((short) m_tmpPosRange.getCol2());
        pBuffer.putShort(m_tmpPosRange.m_nC2);
        pBuffer.putShort((short) m_tmpPosRange.getRow2());
        pBuffer.putShort(m_tmpPosRange.m_nR2);
    }

    /**
     * Counts the bytes of the drawing record so far, minus 4 from the buffer, and flushes it so an
     * OBJ or TXO record can follow.
     */
    void breakMSODrawingRecord() throws Exception {
        m_nMSODrawingBytes += m_nBuf_seeJavaDoc - 4;
        write();
    }

    /**
     * While fewer than 8228 bytes were counted, the drawing record resumes with the remaining 8228
     * - m_nMSODrawingBytes passed to start; after that, a continue record 60 carries the rest.
     */
    void resumeMSODrawingRecord() throws Exception {
        if (m_nMSODrawingBytes < 8228) {
            start(236, 0, 8228 - m_nMSODrawingBytes);
        } else {
            start(60);
        }
    }

    /**
     * Only the buffer position is recorded; writeShapes later places the OBJ record there.
     */
    public void writeClientData(ByteBuffer pBuffer, Object context, ShapeImpl pShape) throws Exception {
        ((ClientDataImpl) pShape.m_cd).m_nEscherPos = pBuffer.position();
    }

    /**
     * Writes an OBJ record between breakMSODrawingRecord and resumeMSODrawingRecord: common data,
     * a group marker for groups, type-specific subrecords and an end marker. A chart object's
     * substream follows the OBJ before the drawing resumes.
     */
    public void writeObj(ShapeImpl pShape) throws Exception {
        breakMSODrawingRecord();

        ClientDataImpl pClientData = (ClientDataImpl) pShape.m_cd;
        start(93);

        putShort((short) 21);
        putShort((short) 18);
        putShort(pClientData.m_eType);
        putShort((short) pClientData.m_nID);
        int nFlags = 0;
        if (pClientData.m_bLocked) {
            nFlags |= 0x0001;
        }
        if (pClientData.isPrint()) {
            nFlags |= 0x0010;
        }
        if (pClientData.m_bAlwaysLocked) {
            nFlags |= 0x0100;
        }
        if (pClientData.m_bAutoFill) {
            nFlags |= 0x2000;
        }
        if (pClientData.m_bAutoLine) {
            nFlags |= 0x4000;
        }
        putShort((short) nFlags);
        putZeros(12);

        // Group shapes get subrecord 6 with a 4-byte payload of 2.
        if (pShape.isGroup()) {
            putShort((short) 6); // group marker
            putInt(2);
        }

        // The end marker is written only when no subrecord was written; the list box data reaches
        // to the end of the buffer itself.
        if (!writeObjSubrecords(pShape)) {
            putShort((short) 0); // end record
            putShort((short) 0);
        }
        write();

        switch (pClientData.m_eType) {
            case 5: {
                FcChartImpl pChart = (FcChartImpl) pShape;
                new BifChartWriter(pChart, this, false).writeChart();
                break;
            }
            default:
                break;
        }
        resumeMSODrawingRecord();
    }

    /**
     * Only type 20 has subrecords here: a formula link followed by list box data. Every other type
     * returns false.
     */
    boolean writeObjSubrecords(ShapeImpl pShape) throws Exception {
        switch (((ClientDataImpl) pShape.m_cd).m_eType) {
            case 20:
                writeFt_Fmla((short) 14, pShape);
                return writeFtLbsData((short) 20, pShape);
            default:
                return false;
        }
    }

    /**
     * Writes the cell link subrecord, or nothing when there is no link. From F1 version 1793 the
     * body is a 4-byte formula index. Before, it is 6 header bytes and the formula padded to even,
     * so a 7-byte formula is declared as 6 + 7 + 1 = 14.
     */
    void writeFt_Fmla(short nSubRec, ShapeImpl pShape) throws Exception {
        CalcFormula pFormula = ((ListBoxModel) ((ClientDataImpl) pShape.m_cd).m_fc.getModel()).getCellLinkFormula();

        if (pFormula != null) {
            putShort(nSubRec);
            if (getF1Version() >= 1793) {
                putShort((short) 4);
                writeFormulaIndex(pFormula);
            } else {
                int nLength = prepareFormula(pFormula, 0, 0, 0);
                boolean bPad = (nLength & 1) != 0;
                int len = 6 + nLength + (bPad ? 1 : 0);
                putShort((short) len);

                putShort((short) nLength);
                putShort((short) 0);
                putShort((short) 0);

                writeFormula();
                if (bPad) {
                    put((byte) 0); // pad
                }
            }
        }
    }

    boolean writeFtLbsData(short nSubRec, ShapeImpl pShape) throws Exception {
        ClientDataImpl pClientData = (ClientDataImpl) pShape.m_cd;
        ListBoxModel pModel = (ListBoxModel) pClientData.m_fc.getModel();

        putShort((short) 19);
        // The length field claims all the space left in the buffer, which is why
        // writeObjSubrecords returns true and no end marker follows.
        putShort((short) (iRwBufSize_seeJavaDoc - m_nBuf_seeJavaDoc));

        CalcFormula pFormula = pModel.getRangeFormula();
        if (getF1Version() >= 1793) {
            writeFormulaIndex(pFormula);
        } else if (pFormula == null) {
            putShort((short) 0);
        } else {
            int nLength = prepareFormula(pFormula, 0, 0, 0);
            boolean bPad = (nLength & 1) != 0;
            int len = 6 + nLength + (bPad ? 1 : 0);
            putShort((short) len);

            putShort((short) nLength);
            putShort((short) 0);
            putShort((short) 0);

            writeFormula();
            if (bPad) {
                put((byte) 0); // pad
            }
        }

        putShort((short) pModel.getNumItems());
        putShort((short) pModel.getSelection());

        // Bit 3 is set when 3D shading is off. Combo boxes add their handler type in bits 8 to 15
        // and bit 0 when that type is not 0.
        int nFlags = 0;
        if (!pModel.getUse3dShading()) {
            nFlags |= 8;
        }
        switch (pClientData.m_eType) {
            case 20: {
                FcComboBox.Model pModelCombo = (FcComboBox.Model) pModel;
                ComboBoxHandler pHandler = pModelCombo.getHandler();
                nFlags |= (pHandler.getType() & 0xff) << 8;
                if (pHandler.getType() != 0) {
                    nFlags |= 1;
                }

                putShort((short) nFlags);
                putShort((short) 0);

                // The combo type goes into the low bits, and 0x8 marks the special color.
                int nComboFlags = 0 | pModelCombo.getType();
                if (pModelCombo.getUseSpecialColor()) {
                    nComboFlags |= 8;
                }
                putShort((short) nComboFlags);

                putShort((short) pModelCombo.getMaxLines());
                putShort((short) pModelCombo.getMinWidth());
                putInt(0);
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * Only the position is recorded; writeShapes later places the TXO record there.
     */
    public void writeClientTextbox(ByteBuffer pBuffer, Object context, ShapeImpl pShape) throws Exception {
        ((ClientTextboxImpl) pShape.m_ct).m_nEscherPos = pBuffer.position();
    }

    /**
     * Writes a TXO record with the text's format, length and run table size. Non-empty text
     * follows in one continue record and the runs in another, and the drawing record then resumes.
     */
    public void writeTXO(ShapeImpl pShape) throws Exception {
        breakMSODrawingRecord();
        ClientTextboxImpl pClientTextbox = (ClientTextboxImpl) pShape.m_ct;
        MFText text = pClientTextbox.m_txt;

        start(438);
        writeTXOFormats(pClientTextbox);
        putZeros(6);

        int nLen = prepareString(text.getText());
        putShort((short) nLen);
        int nFonts = text.getNumFonts();
        // The run table size is (fonts + 1) * 8 because writeTXORuns adds a terminating run; empty
        // text declares 0.
        putShort((short) (nLen == 0 ? 0 : (nFonts + 1) * 8));
        putZeros(4);
        write();

        if (nLen > 0) {
            start(60);
            writeString();
            write();

            start(60);
            writeTXORuns(pClientTextbox, nLen);
            write();
        } else {
            // With no text, the string prepared by prepareString is discarded, since nothing
            // writes it.
            m_cbWrite = null;
        }
        resumeMSODrawingRecord();
    }

    /**
     * Horizontal alignment is shifted into bits 1 to 3 and vertical into bits 4 to 6; 0x200 marks
     * locked text. The orientation follows as a short.
     */
    private void writeTXOFormats(ClientTextboxImpl pClientTextbox) throws Exception {
        MFText text = pClientTextbox.m_txt;
        short nFlags = (short) ((short) (0 | MFTextStyle.unfixHorzAlignment(text.getHorizontalAlignment()) << 1)
            | MFTextStyle.unfixVertAlignment(text.getVerticalAlignment()) << 4);
        if (pClientTextbox.m_bLocked) {
            nFlags |= 0x200;
        }
        putShort(nFlags);
        putShort((short) text.getOrientationType());
    }

    /**
     * Each run is 8 bytes: first character, font index and 4 zero bytes. A closing run at the text
     * length with font 0 follows, so 2 fonts give 24 bytes.
     */
    private void writeTXORuns(ClientTextboxImpl pClientTextbox, int nLen) throws Exception {
        MFText text = pClientTextbox.m_txt;
        int nFonts = text.getNumFonts();
        for (int i = 0; i < nFonts; ++i) {
            MFTextRuns runs = text.getRuns();
            // first character of the run
            putShort((short) runs.getFontPos(i));
            // font index
            putShort((short) runs.getFont(i).getLegacyNewIndex());
            putZeros(4);
        }
        // terminating run
        putShort((short) nLen);
        putShort((short) 0);
        putZeros(4);
    }

    /**
     * Writes the area count, the sheet name and each area as four ints (row1, col1, row2, col2),
     * or a single 0 when there is no sheet or no area.
     */
    public void writeRegion(Region pRegion) throws Exception {
        int areaCount = pRegion.getAreaCount();
        if (pRegion.m_sheet != null && areaCount > 0) {
            putInt(areaCount);
            writeString(pRegion.m_sheet.getName());
            int i = 0;
            while (i < areaCount) {
                TAreaConst pArea = pRegion.getAreaConst(i++);
                putInt(pArea.getRow1());
                putInt(pArea.getCol1());
                putInt(pArea.getRow2());
                putInt(pArea.getCol2());
            }
        } else {
            putInt(0); // no area
        }
    }

    /**
     * Writes four flag bytes and a short, then only the blocks that are defined, in this order:
     * value format, font, alignment, border, pattern and protection.
     */
    public void writeCustomFormat(CustomFormat pCustomFormat) throws Exception {
        short s = 0;
        if (pCustomFormat.isHAlignDefined()) {
            s |= 1;
        }
        if (pCustomFormat.isVAlignDefined()) {
            s |= 2;
        }
        if (pCustomFormat.isWrapDefined()) {
            s |= 4;
        }
        if (pCustomFormat.isRotateDefined()) {
            s |= 8;
        }
        if (pCustomFormat.isJustifyDefined()) {
            s |= 0x10;
        }
        if (pCustomFormat.isIndentDefined()) {
            s |= 0x20;
        }
        if (pCustomFormat.isShrinkToFitDefined()) {
            s |= 0x40;
        }
        s |= 0x80;
        put((byte) s);

        // The second and third bytes mark attributes that are not defined, with their unused bits
        // preset to 1.
        s = 0xC0; // set unused bits to 1
        if (!pCustomFormat.isLockedDefined()) {
            s |= 1;
        }
        if (!pCustomFormat.isHiddenDefined()) {
            s |= 2;
        }
        if (!pCustomFormat.isLeftBorderDefined()) {
            s |= 4;
        }
        if (!pCustomFormat.isRightBorderDefined()) {
            s |= 8;
        }
        if (!pCustomFormat.isTopBorderDefined()) {
            s |= 0x10;
        }
        if (!pCustomFormat.isBottomBorderDefined()) {
            s |= 0x20;
        }
        put((byte) s);

        s = 248; // set unused bits to 1
        if (!pCustomFormat.isFillPatternDefined()) {
            s |= 1;
        }
        // colors count as undefined when the pattern is defined as none
        if (!pCustomFormat.isPatternBGDefined() ||
            (pCustomFormat.isFillPatternDefined() && pCustomFormat.getFillPattern() == 0)) {
            s |= 2;
        }
        if (!pCustomFormat.isPatternFGDefined() ||
            (pCustomFormat.isFillPatternDefined() && pCustomFormat.getFillPattern() == 0)) {
            s |= 4;
        }
        put((byte) s);

        // The fourth byte marks which blocks follow.
        s = 0;
        if (pCustomFormat.isValueFormatDefined()) {
            s |= 2;
        }
        if (pCustomFormat.isFontDefined()) {
            s |= 4;
        }
        if (pCustomFormat.isAlignDefined()) {
            s |= 8;
        }
        if (pCustomFormat.isBorderDefined()) {
            s |= 0x10;
        }
        if (pCustomFormat.isPatternDefined()) {
            s |= 0x20;
        }
        if (pCustomFormat.isProtectDefined()) {
            s |= 0x40;
        }
        put((byte) s);

        s = 2;
        if (pCustomFormat.isCustomValueFormat()) {
            s |= 1;
        }
        putShort(s);

        // now write the individual attributes
        if (pCustomFormat.isValueFormatDefined()) {
            // A custom value format writes its text length plus 2, then the text unparsed in the
            // file type's locale; a built-in one writes 0 and its index code.
            ValueFormat pFormat = pCustomFormat.getValueFormat();
            if (pCustomFormat.isCustomValueFormat()) {
                BasicLocaleInfo localeInfo = m_book.getGroup().
                    getBasicLocaleInfo(isF1File() ? 1073741824 : 1073741825);
                pFormat.unparse(m_book.m_group, localeInfo, m_cb);
                putShort((short) (m_cb.length() + 2));
                writeString(m_cb);
            } else {
                put((byte) 0);
                put((byte) pFormat.m_nIndexCode);
            }
        }

        // The font block is a fixed-size layout: constant fields, then the size in twips or -1,
        // style bits, weight, underline, color or -1, a mask of undefined parts and more fixed
        // values.
        if (pCustomFormat.isFontDefined()) {
            putZeros(10);
            putShort((short) 16352);
            putZeros(6);
            putShort((short) 16352);
            putShort((short) 1);
            putShort((short) 80);
            putShort((short) 83);
            putZeros(28);

            putShort((short) 1025);
            putInt(14418944);
            putInt(1595080884);
            if (pCustomFormat.isFontSizeDefined()) {
                putInt(pCustomFormat.getFontSizeTwips());
            } else {
                putInt(-1);
            }
            s = 0;
            if (pCustomFormat.isFontItalic()) {
                s |= 2;
            }
            if (pCustomFormat.isFontStrikeout()) {
                s |= 0x80;
            }
            put((byte) s);
            put((byte) 0);
            putShort((short) 0);
            putShort((short) (pCustomFormat.isFontBold() ? 700 : 400));
            putShort((short) 0);

            put((byte) pCustomFormat.getFontUnderline());
            putZeros(3);

            putInt(pCustomFormat.isFontColorDefined() ? unfixClr(pCustomFormat.getFontColor(), 0) : -1);
            putInt(0);

            // The mask starts at 24; 0x2 is added when the style is undefined and 0x80 when
            // strikeout is undefined.
            s = 24;
            if (!pCustomFormat.isFontStyleDefined()) {
                s |= 2;
            }
            if (!pCustomFormat.isFontStrikeoutDefined()) {
                s |= 0x80;
            }
            put((byte) s);
            put((byte) 0);
            putShort((short) 0);
            putInt(1);
            putInt(pCustomFormat.isFontUnderlineDefined() ? 0 : 1);
            putInt(0);
            putInt(1);
            putInt(0);
            putInt(Integer.MAX_VALUE);
            putShort((short) 1);
        }

        // The alignment short combines horizontal alignment, wrap 0x8, vertical alignment at bit 4
        // and rotation at bit 8; the next short holds the indent plus 0x10 for shrink to fit.
        if (pCustomFormat.isAlignDefined()) {
            s = 0;
            if (pCustomFormat.isHAlignDefined()) {
                s |= (short) pCustomFormat.getHAlignment();
            }
            if (pCustomFormat.isWrapDefined()) {
                s |= 8; // wrap
            }
            if (pCustomFormat.isVAlignDefined()) {
                s |= (short) pCustomFormat.getVAlignment() << 4;
            }
            if (pCustomFormat.isRotateDefined()) {
                s |= (short) pCustomFormat.getRotation() << 8;
            }
            putShort(s);
            s = 0;
            if (pCustomFormat.isIndentDefined()) {
                s |= (short) pCustomFormat.getIndent();
            }
            if (pCustomFormat.isShrinkToFitDefined() && pCustomFormat.isShrinkToFit()) {
                s |= 0x10;
            }
            putShort(s);
            putShort((short) 0);
            putShort((short) 0);
        }

        // Borders are packed as in the BIFF 8 XF layout, except that the diagonal flags sit in the
        // color short.
        if (pCustomFormat.isBorderDefined()) {
            Border pBorder = pCustomFormat.getBorder();
            short nStyles = (short) (pBorder.m_nLeftStyle |
                (pBorder.m_nRightStyle << 4) |
                (pBorder.m_nTopStyle << 8) |
                (pBorder.m_nBottomStyle << 12));
            short nColors = (short) (unfixBorderClr((short) pBorder.m_nLeftStyle, (short) pBorder.m_nLeftColor)
                | (unfixBorderClr((short) pBorder.m_nRightStyle, (short) pBorder.m_nRightColor) << 7));
            if (pBorder.m_bDiagonalUp) {
                nColors |= 0x8000;
            }
            if (pBorder.m_bDiagonalDown) {
                nColors |= 0x4000;
            }
            int value = unfixBorderClr((short) pBorder.m_nTopStyle, (short) pBorder.m_nTopColor)
                | (unfixBorderClr((short) pBorder.m_nBottomStyle, (short) pBorder.m_nBottomColor) << 7)
                | (unfixBorderClr((short) pBorder.m_nDiagonalStyle, (short) pBorder.m_nDiagonalColor) << 14)
                | (pBorder.m_nDiagonalStyle << 21);
            putShort(nStyles);
            putShort(nColors);
            putInt(value);
        }

        // The fill pattern is shifted to bit 10. Background and foreground colors are passed with
        // palettes 1 and 0, so unfixClr leaves them unshifted.
        if (pCustomFormat.isPatternDefined()) {
            putShort((short) (pCustomFormat.getFillPattern() << 10));
            putShort((short) (unfixClr(pCustomFormat.getBGColor(), 1) | (unfixClr(pCustomFormat.getFGColor(), 0) << 7)));
        }

        // Locked and hidden count only when both defined and set.
        if (pCustomFormat.isProtectDefined()) {
            s = 0;
            if (pCustomFormat.isLockedDefined() && pCustomFormat.isLocked()) {
                s |= 1;
            }
            if (pCustomFormat.isHiddenDefined() && pCustomFormat.isHidden()) {
                s |= 2;
            }
            putShort(s);
        }
    }

}
