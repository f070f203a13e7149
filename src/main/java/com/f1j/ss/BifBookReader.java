package com.f1j.ss;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.DataRangeCollectionImpl;
import com.f1j.data.DataRangeImpl;
import com.f1j.data.DataSourceCollection;
import com.f1j.data.DataSourceCollectionImpl;
import com.f1j.data.XSLTDocument;
import com.f1j.data.handler.DelimitedText;
import com.f1j.data.handler.Handler;
import com.f1j.data.handler.PositionalText;
import com.f1j.data.handler.RSML;
import com.f1j.data.plugin.DataPlugIn;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DatabaseQuery;
import com.f1j.data.query.DatabaseQueryParamCollectionImpl;
import com.f1j.data.query.DatabaseQueryParameterImpl;
import com.f1j.data.query.FileQuery;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.OdaConnection;
import com.f1j.data.source.ParameterizedQuery;
import com.f1j.data.source.PlugInSourceHolder;
import com.f1j.data.source.Query;
import com.f1j.data.source.Source;
import com.f1j.drawing.AutoShapeImpl;
import com.f1j.drawing.ClientAnchor;
import com.f1j.drawing.DrawingClient;
import com.f1j.drawing.DrawingImpl;
import com.f1j.drawing.EscherReader;
import com.f1j.drawing.EscherReaderClient;
import com.f1j.drawing.FormControl;
import com.f1j.drawing.PictureImpl;
import com.f1j.drawing.ShapeImpl;
import com.f1j.io.EncryptedInputStream;
import com.f1j.io.InputStream;
import com.f1j.io.Storage;
import com.f1j.io.ZipInputStream;
import com.f1j.paint.Brush;
import com.f1j.paint.Font;
import com.f1j.paint.MFCharBuffer;
import com.f1j.paint.MFText;
import com.f1j.paint.MFTextRuns;
import com.f1j.paint.MFTextStyle;
import com.f1j.paint.Palette;
import com.f1j.ss.filter.FilterComboBoxHandler;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.FileReadingPermit;
import com.f1j.util.Locale;
import com.f1j.util.Obj;
import com.f1j.util.QuickStream;
import com.f1j.util.StringHelpers;
import com.f1j.util.TextConverter;
import com.f1j.util.ValueFormat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a book from a binary (BIFF or F1) stream.
 */
public class BifBookReader extends BifReader
        implements com.f1j.io.Constants, EscherReaderClient, DrawingConstants {

    /**
     * Calc engine reader.
     */
    CalcReader m_calcReader;
    /**
     * Calc engine.
     */
    CalcEngine m_calcEngine;
    /**
     * Resources.
     */
    protected Resources m_rsc;

    /**
     * Sub readers.
     */
    final SubReaders m_subReaders;

    /**
     * Formats.
     */
    Formats m_formats;
    /**
     * Current sheet.
     */
    SheetImpl m_sheet;
    /**
     * Current row.
     */
    Row m_currentRow;
    /**
     * Size of current row.
     */
    int m_iCurrentRowSize;
    /**
     * Current row index.
     */
    int m_iCurrentRow;

    /**
     * Root storage.
     */
    Storage m_rootStorage;

    /**
     * Set to true once the F1 book view record has been read.
     */
    boolean m_bGotMyRec = false;

    /**
     * Horizontal scroll bar visibility from the window record.
     */
    short m_eShowHScrollBar = 2;

    /**
     * Vertical scroll bar visibility from the window record.
     */
    short m_eShowVScrollBar = 2;

    /**
     * Read params.
     */
    private final ReadParams m_readParams;

    /**
     * Last shape read from an old-style object record.
     */
    ShapeImpl m_spLastOldObj;

    /**
     * Escher reader.
     */
    EscherReader m_escherReader;

/**
 * Sub reader container.
 * Records the book reader does not handle are handed off to the registered sub readers.
 */
    private static class SubReaders {
        final SubReader[] m_subReaders;
        private SubReader m_lastSubReader = null;
        private SubReader m_previousSubReader = null;

        protected SubReaders(SubReader[] subReaders) {
            m_subReaders = subReaders;
        }

        public boolean readWithLastSubReader(int recordType,
                                                SheetImpl sheet)
                                                    throws Exception {
            boolean result = false;

            m_previousSubReader = m_lastSubReader;

            if (m_lastSubReader != null) {
                result = m_lastSubReader.read(recordType, sheet);

                if (!result) {
                    m_lastSubReader = null;
                }
            }

            return result;
        }

        /**
         * Read a record by handing it off to the registered sub readers.
         */
        public boolean read(int recordType, SheetImpl sheet) throws Exception {
            boolean result = false;

            for (int i = 0; !result && i < m_subReaders.length; ++i) {
                SubReader subReader = m_subReaders[i];

                if ((m_previousSubReader != subReader) &&
                        subReader.read(recordType, sheet)) {
                    m_lastSubReader = subReader;
                    result = true;
                }
            }

            return result;
        }

        public void onBookFinished() throws F1Exception {
            for (int i = 0; i < m_subReaders.length; ++i) {
                m_subReaders[i].onBookFinished();
            }
        }
    }

    /**
     * Constructor for BifBookReader.
     * @param b          reference to the book.
     * @param stream     reference to an opened stream.
     * @param bCompress  if true, the file is zipped.
     * @param fileFormat the file type.
     * @param readParams read parameters.
     * @param rootStorage the root storage.
     */
    protected BifBookReader(BookImpl b, InputStream stream,
                            boolean bCompress, short fileFormat,
                            ReadParams readParams, Storage rootStorage) {
        super(b, stream, bCompress, fileFormat,
                (short) Locale.getCodePage(b.getGroup().getUILocale()),
                readParams.m_strPassword,
                null, (short) 0);

        m_rsc = Resources.getResources(b.getGroup());
        m_rootStorage = rootStorage;

        m_readParams = readParams;

        m_subReaders = new SubReaders(new SubReader[] {
                                          new com.f1j.ss.pivot.
                                              BifReader(b, this,
                                                        getBiffVersion()),
                                          new com.f1j.data.BifReader(b,
                                              this,
                                              getBiffVersion())
                                      });
    }

    /**
     * Get the read params.
     * @return read params.
     */
    public final ReadParams getReadParams() {
        return m_readParams;
    }

    /**
     * Get the calc engine.
     * @return calc engine.
     */
    final CalcEngine getCalcEngine() {
        return m_calcEngine;
    }

    /**
     * Get the calc reader, creating it on first use.
     * @return calc reader.
     */
    public final CalcReader getCalcReader() {
        if (m_calcReader != null) {
            return m_calcReader;
        }

        return (m_calcReader = getCalcEngine().
                               getReader(m_book, getCalcEngineFileType()));
    }

    /**
     * Get the root storage.
     * @return root storage.
     */
    public Storage getRootStorage() {
        return m_rootStorage;
    }

    /**
     * Get current sheet.
     * @return the current sheet.
     */
    public final SheetImpl getSheet() {
        return m_sheet;
    }

    /**
     * Read the zoom scale of a sheet.
     * @param sheet Sheet.
     * @throws java.lang.Exception
     */
    void readScale(SheetImpl sheet) throws Exception {
        short numerator = getShort();
        short denominator = getShort();

        sheet.m_sheetViewInfo.m_nScale =
            (short) ((((long) (numerator) * 100) + (denominator / 2)) /
                     denominator);
    }

    /**
     * Read the sheet window record.
     * @param book Book.
     * @param sheet Sheet.
     * @throws java.lang.Exception
     */
    void readWindow2(BookImpl book, SheetImpl sheet) throws Exception {
        int flags = getWord();
        int top_row       = readRow();
        int left_col      = getWord();
        if (left_col > m_iMaxCol)
        {
            if (sheet.isChartSheet()) {
                left_col = 0;
            } else {
                throwCorruptFile();
            }
        }
        if (isF1BeforeVersion11() && sheet.m_sheetViewInfo.m_bFrozen) {
            sheet.m_sheetViewInfo.m_nSplitTopRow  = top_row;
            sheet.m_sheetViewInfo.m_nSplitLeftCol = left_col;
        } else {
            sheet.m_sheetViewInfo.m_nTopRow  = top_row;
            sheet.m_sheetViewInfo.m_nLeftCol = left_col;
        }
        getRGB();
        sheet.m_sheetViewInfo.m_bShowFormulas = (flags & 0x0001) != 0;
        sheet.m_sheetViewInfo.m_bShowGridlines = (flags & 0x0002) != 0;
        if (!m_bGotMyRec) {
            sheet.m_sheetViewInfo.m_bShowRowHeading =
                sheet.m_sheetViewInfo.m_bShowColHeading = (flags & 0x0004) != 0;
            sheet.m_sheetViewInfo.m_eShowHScrollbar = m_eShowHScrollBar;
            sheet.m_sheetViewInfo.m_eShowVScrollbar = m_eShowVScrollBar;
        }
        sheet.m_sheetViewInfo.m_bShowZeroValues = (flags & 0x0010) != 0;
        sheet.m_sheetViewInfo.m_bUseDefaultHdrRGB = (flags & 0x0020) != 0;
        sheet.m_sheetViewInfo.m_bRightToLeft = (flags & 0x0040) != 0;
        sheet.m_sheetViewInfo.m_bShowGuts = (flags & 0x0080) != 0;
        if (!isF1BeforeVersion11()) {
            sheet.m_sheetViewInfo.m_nFixedRow1 = sheet.m_sheetViewInfo.m_nTopRow;
            sheet.m_sheetViewInfo.m_nFixedCol1 = sheet.m_sheetViewInfo.m_nLeftCol;
            sheet.m_sheetViewInfo.m_bFrozen = (flags & 0x0008) != 0;
            sheet.m_sheetViewInfo.m_bFrozenNoSplit = (flags & 0x0100) != 0;
        }
        if (sheet.m_nSheet >= 0) {
            book.m_bookViewInfo.setSheetSelected(sheet.m_nSheet,
                                                 (flags & 0x0200) != 0);
        }
    }

// ----------------------------------------------------------------------------
// Read spreadsheet into indicated book
// ----------------------------------------------------------------------------

    /**
     * Read the file.
     * @return the actual file type.
     * @throws java.lang.Exception thrown if any <code>Exception</code> occurred.
     */
    short read() throws Exception {
        int iValidationRule = 0;
        int iFont = 0;

        BookImpl book = m_book;
        Cell cell = null;

        short fileType = getFileType();

        BasicLocaleInfo basicLocaleInfo = book.getGroup().
            getBasicLocaleInfo(1073741825);

        int iRecords = 0;

        m_formats = book.m_formats;

        SheetImpl sheet = m_sheet = book.makeSheet(0);
        int sheetIndex = -1;
        int sheetCacheIndex = -1;
        int iBoundSheet = 0;
        int iDefinedName = 0;
        boolean bUncalced = false;
        byte[] sstUsed = null;
        CharBuffer[] sstStrings = null;
        CharBuffer buffer = new CharBuffer();
        Palette palette = book.getPalette();
        ConditionalFormatInfo cfi = null;
        DataRangeImpl dr = null;
        int deleteFromSheet = -1;
        short reportMode = 1;

        m_book.setReading();

        m_book.getGroup().beginReadingFile();
        try {
            m_calcEngine = m_book.m_cache.getCalcEngine();
            m_book.m_bAutomaticRecalc = false;

            m_book.m_readResults.m_nSavePassword = 0;
            m_book.m_readResults.m_strSavePasswordUser = null;

            m_book.m_bEditedByExcelWin =
                m_book.m_bEditedByExcelMac = false;
            m_book.m_bEditedByExcelBeta =
                m_book.m_bEditedByExcelRISC = false;
            m_book.m_bEditedByF1J =
                m_book.m_bEditedByF1ActiveX =
                m_book.m_bEditedByStarOffice = false;
            m_book.m_bWasPreF181 =
                m_book.m_bWasPreExcel97 = false;

            // holds the value of a formula that owns an array record
            byte[] arrayValueBuf = null;

            records:
            while (true) {
                readRecord();
                iRecords++;

                if (m_nRecordType == 63454) {
                    short oldRec = getShort();
                    if (oldRec < Bif.s_OldReportRecMap.length) {
                        m_nRecordType = Bif.s_OldReportRecMap[oldRec];
                    }
                }

                // try the last sub reader first
                if (m_subReaders.readWithLastSubReader(m_nRecordType, sheet)) {
                    continue;
                }

                switch (m_nRecordType) {
                case 5:
                case 517: {
                    Cell bc = initCell(readRow(), readCol(), readFormat());
                    int val = get();
                    if (get() != 0) {
                        bc.setExcelError(val);
                    } else {
                        bc.setValue((val != 0));
                    }
                }
                break;

                case 6: { // FORMULA
                    int iRow = readRow();
                    int iCol = readCol();

                    Format format = m_formats.safeGetFormat(getWord());

                    int iBuf = m_nBuf_seeJavaDoc;
                    byte[] buf = m_buf_seeJavaDoc;

                    skip(8);

                    int rgchBytes = getWord();

                    skip(4);

                    CalcFormula formula = null;

                    int cchFormula = getWord();

                    int cchRem = bytesLeft();

                    if (cchRem < cchFormula) {
                        throwCorruptFile();
                    }

                    int iFormula = m_nBuf_seeJavaDoc;

                    initRow(iRow, iCol);

                    boolean bArray = false;
                    int nRow1 = 0;
                    int nCol1 = 0;
                    int nRow2 = 0;
                    int nCol2 = 0;

                    if (m_buf_seeJavaDoc[iFormula] == 1) {
                        if ((rgchBytes & 8) == 0) {
                            bArray = true;
                        }
                        nRow1 = getWord(iFormula + 1);
                        nCol1 = getWord(iFormula + 3);
                        nRow2 = nRow1;
                        nCol2 = nCol1;

                        if (nRow1 == iRow && nCol1 == iCol) {
                            // the array or shared formula record follows; keep the cached value
                            if (arrayValueBuf == null) {
                                arrayValueBuf = new byte[8];
                            }
                            System.arraycopy(buf, iBuf, arrayValueBuf, 0, 8);
                            buf = arrayValueBuf;
                            iBuf = 0;
                            readRecord();

                            if ((m_nRecordType != 1212) &&
                                (m_nRecordType != 545)) {
                                throwCorruptFile();
                            } else {
                                nRow1 = getWord();
                                nRow2 = getWord();
                                nCol1 = get();
                                nCol2 = get();
                                getWord();
                                if (bArray) {
                                    skip(4);
                                }
                                cchFormula = getWord();
                                cchRem = bytesLeft();
                                if (cchRem < cchFormula) {
                                    throwCorruptFile();
                                }
                                iFormula = m_nBuf_seeJavaDoc;
                            }
                        } else {
                            formula = sheet.getUncheckedRow(nRow1).
                                    m_cells[nCol1].getFormula();
                        }
                    }
                    if (formula == null) {
                        formula = readFormula(sheet, iRow, iCol, iFormula,
                                              cchFormula, cchRem,
                                              bArray ? 24576 : 8192);
                        cell = getCalcEngine().getFormulaCell(sheet,
                                format, iRow, iCol,
                                formula);
                        if (bArray && formula != null &&
                            formula.isArrayFormula()) {
                            formula.setArrayRange(getCalcEngine(), nRow1,
                                                  nCol1, nRow2, nCol2);
                        }
                    } else {
                        cell = getCalcEngine().getFormulaCell(sheet,
                                format, iRow, iCol,
                                formula);
                    }

                    m_currentRow.m_cells[iCol] = cell;
                    if ((buf[iBuf + 6] == -1) && (buf[iBuf + 7] == -1)) {
                        switch (buf[iBuf]) {
                        case 1: /* boolean */
                            cell.setValue(buf[iBuf + 2] != 0);
                            break;

                        case 2: /* error */
                            cell.setExcelError(buf[iBuf + 2]);
                            break;

                        default:
                            break;
                        }
                    } else {
                        cell.m_nNumber =
                            com.f1j.math.Math.bytesToDouble(buf,
                                                    iBuf);
                        cell.m_eType = 1;
                    }
                }
                break;

                case 10: { // EOF
                    if (m_nRecordLength_seeJavaDoc != 0) {
                        throwCorruptFile();
                    }

                    // set when the next sheet's records are to be read
                    boolean bMoreSheets = false;

                    while (true) {
                        if (sheetIndex < 0) {
                            if (getBiffVersion() < 8 &&
                                getCalcReader() != null) {
                                for (int i = 0; i < book.getDefinedNameCount(); ++i) {
                                    DefinedName name =
                                        book.getDefinedName(i);

                                    if (name.getLegacyNewIndex() > 0) {
                                        name.m_sheet = getCalcReader().
                                            getSheetFromOldIndex(name.
                                            getLegacyNewIndex());
                                    }
                                }
                            }
                            getCalcReader().finishGlobals();
                        } else {
                            getCalcReader().finishSheet(sheet);
                        }

                        int size = book.m_cacheSheets.getSize();

                        if (++sheetCacheIndex < size) {
                            sheet = m_sheet = book.getCacheSheet(sheetCacheIndex).
                                    getSheet();
                        } else {
                            if ((sheetCacheIndex == size) && (size > 0)) {
                                sheet = m_sheet = book.getSheetImpl(0);
                                bMoreSheets = true;
                                break;
                            }
                            sheetIndex++;
                            if (sheetIndex == book.getSheetCount()) {
                                break;
                            }
                            sheet = m_sheet = book.getSheetImpl(sheetIndex);
                        }

                        m_iCurrentRow = -1;

                        sheet.m_printInfo.m_footer =
                                sheet.m_printInfo.m_header = "";

                        if (sheet.m_nBOFRecordPos != 0) {
                            try {
                                if (m_bEncrypted) {
                                    m_cipher.cycle(
                                            sheet.m_nBOFRecordPos -
                                            (int) m_inputStream.
                                            getPosition());
                                }
                                m_inputStream.seek(sheet.m_nBOFRecordPos);
                            } catch (Exception ex) {
                            }
                        }

                        readRecord();

                        if (m_nRecordType != 2057) {
                            throwCorruptFile();
                        }

                        if (getF1Version() >= 2816) {
                            skip(2);
                        }
                        getWord();
                        int type = getWord();

                        if (type == 16 /* worksheet */ ||
                            type == 64) {
                            bMoreSheets = true;
                            break;
                        }
                        if (type == 32 /* chart sheet */) {
                            if (getCalcReader() != null) {
                                FcChartImpl chart = new FcChartImpl(sheet,
                                        new ClientAnchorImpl());
                                sheet.getDrawingImpl().addShape(chart);
                                new BifChartReader(chart, this, true).read();
                                if (!isF1File()) {
                                    chart.putString((short) 896, sheet.m_name);
                                }
                                if (isF1BeforeVersion11()) {
                                    while (m_nRecordType != 10) {
                                        readRecord();
                                        if (m_nRecordType == 574) {
                                            readWindow2(m_book, sheet);
                                        }
                                    }
                                }
                            }
                            continue;
                        }

                        // unsupported sheet type: show a placeholder text
                        String str = m_rsc.getString(Resources.rscUnsupportedSheetType);

                        switch (type) {
                        case 6:
                            str = m_rsc.getString(Resources.rscUnsupportedVBModule);
                            break;

                        case 64:
                            str = m_rsc.getString(Resources.rscUnsupportedMacroSheet);
                            break;

                        default:
                            break;
                        }

                        sheet.setText(0, 0, str);

                        sheet.m_sheetViewInfo.m_nMaxCol = 0;
                        sheet.m_sheetViewInfo.m_nMaxRow = 0;
                        sheet.setColWidth(0, 0, 256 * 40, false);
                    }

                    if (bMoreSheets) {
                        break;
                    }

                    // finalize the book now that all values have been read in
                    for (int iValueFormat = book.getGroup().getExtendedLocaleInfo().
                                 m_valueFormats.length;
                         iValueFormat < book.m_valFormats.getSize();
                         ++iValueFormat) {
                        ValueFormat vf =
                                book.makeValueFormat(iValueFormat, 0,
                                                     true);
                        if (vf.getType() == 9) {
                            buffer.init(m_rsc.formatString(
                                    Resources.rscHiddenFormat,
                                    Integer.toString(iValueFormat)));
                            vf.parse(book.m_group, buffer, null,
                                     basicLocaleInfo);
                        }
                    }

                    if (m_book.m_bookViewInfo.m_nSheet >= m_book.getSheetCount()) {
                        m_book.m_bookViewInfo.m_nSheet = 0;
                    }

                    for (int iFormat = book.getFormatCount();
                                 --iFormat >= 0; ) {
                        Format f = book.safeGetFormat(iFormat);

                        if (f.m_nParentIndex != 0xFFF &&
                                f.m_nParentIndex >= 0 &&
                                f.m_nParentIndex <
                                book.getFormatCount()) {
                            f.m_parentFormat = book.
                                    safeGetFormat(f.m_nParentIndex);
                        }
                    }
                    m_book.shrink();
                    break records;
                }

                case 12:
                    book.m_nMaxIterations = getWord();
                    break;

                case 13:
                    if (isF1BeforeVersion11()) {
                        book.m_bAutomaticRecalc = ((getWord() & 0x01) != 0);
                    } else {
                        book.m_bAutomaticRecalc |= getShortBoolean();
                    }
                    break;

                case 14:
                    book.m_bPrecisionAsDisplayed = !getShortBoolean();
                    break;

                case 16:
                    book.m_nMaxChange = getDouble();
                    break;

                case 17:
                    book.m_bIteration = getShortBoolean();
                    break;

                case 18:
                    if (sheetIndex < 0) {
                        if (getWord() != 0) {
                            if (!book.m_bEnableProtection) {
                                book.m_protectionFlags = 0;
                            }
                            book.m_protectionFlags |= 0x80000000;
                            book.m_bEnableProtection = true;
                        }
                    } else {
                        sheet.m_bEnableProtection = getWord() != 0;
                    }
                    break;

                case 19:
                    if (sheetIndex < 0) {
                        book.m_nProtectionPassword = (short) getWord();
                    } else {
                        sheet.m_nProtectionPassword = (short) getWord();
                    }
                    break;

                case 20:
                    if (m_nRecordLength_seeJavaDoc > 0) {
                        sheet.m_printInfo.setHeader(readString());
                    }
                    break;

                case 21:
                    if (m_nRecordLength_seeJavaDoc > 0) {
                        sheet.m_printInfo.setFooter(readString());
                    }
                    break;

                case 23: { // EXTERNSHEET
                    CalcReader calcReader = getCalcReader();

                    if (calcReader != null) {
                        if (getBiffVersion() >= 8) {
                            int nRefs = getWord();

                            for (int i = 0; i < nRefs; ++i) {
                                calcReader.readExternSheet(
                                        nRefs,
                                        i,
                                        getWord(),
                                        getShort(),
                                        getShort());
                            }
                        } else {
                            get();
                            int iStart = m_nBuf_seeJavaDoc;
                            skip(m_nRecordLength_seeJavaDoc - 1);
                            int iPos = iStart;
                            buffer.clear();
                            short eType = (short) (m_buf_seeJavaDoc[iPos++] & 0xff);
                            switch (eType) {
                            case 0:
                            case 58:
                                break;
                            case 1:
                                // decode the encoded file path
                                while (iPos < m_nBuf_seeJavaDoc) {
                                    char c = (char) (m_buf_seeJavaDoc[iPos++] & 0xff);
                                    boolean bSeparator = false;
                                    switch (c) {
                                    case '\u0001':
                                        buffer.append((char) (m_buf_seeJavaDoc[iPos++] & 0xff));
                                        buffer.append(':');
                                        buffer.append('\\');
                                        break;
                                    case '\u0002':
                                    case '\u0003':
                                        bSeparator = true;
                                        break;
                                    case '\u0004':
                                        buffer.append("..");
                                        bSeparator = true;
                                        break;
                                    case '\u0005':
                                    case '\u0006':
                                    case '\u0007':
                                    case '\b':
                                    case '\t':
                                        break;
                                    case '[':
                                        buffer.insert('[', 0);
                                        break;
                                    default:
                                        buffer.append(c);
                                        break;
                                    }
                                    if (bSeparator) {
                                        char lastChar = buffer.getLastChar();
                                        if (!Obj.isPathSeparator(lastChar) && lastChar != '[') {
                                            buffer.append(File.separatorChar);
                                        }
                                    }
                                }
                                break;
                            case 2:
                            case 3:
                            case 4:
                                buffer.append(m_buf_seeJavaDoc, iPos, m_nBuf_seeJavaDoc - iPos);
                                break;
                            default:
                                eType = 1;
                                buffer.append(m_buf_seeJavaDoc, iPos - 1, m_nBuf_seeJavaDoc - (iPos - 1));
                                break;
                            }
                            OldExternSheet externSheet = new OldExternSheet();
                            externSheet.setWholeName(buffer.toString(), eType);
                            calcReader.readExternSheet(sheetIndex > -1 ? sheet : null, sheetIndex, externSheet);
                        }
                    }
                }
                break;

                case 24: { // NAME
                    int flags = getWord();
                    get();
                    int len = get();
                    CalcFormula formula = null;
                    int cch = 0;

                    if (getF1Version() >= 1792) {
                        formula = readFormulaFromIndex(32768);
                    } else {
                        cch = getWord();
                    }
                    int ixals = getWord();
                    int itab = getWord();
                    int cchCustMenu = get();
                    int cchDescription = get();
                    int cchHelpTopic = get();
                    int cchStatusText = get();

                    DefinedName n = book.makeDefinedName(iDefinedName++);

                    n.m_bHidden = (flags & 0x0001) != 0;
                    n.m_bFunc = (flags & 0x0002) != 0;
                    n.m_bRun = (flags & 0x0004) != 0;
                    n.m_bProc = (flags & 0x0008) != 0;
                    n.m_bCalcExp = (flags & 0x0010) != 0;
                    n.m_bBuiltIn = (flags & 0x0020) != 0;
                    n.m_nFuncGroup = (flags & 0x0FC0) >> 6;
                    if (isF1File()) {
                        n.m_bNotesFX = (flags & 0x8000) != 0;
                        n.m_bParameter = (flags & 0x1000) != 0;
                        n.m_bStripParameter = (flags & 0x2000) != 0;
                        n.m_bVirtual = (n.m_bParameter) ? false :
                                       (flags & 0x4000) != 0;
                        n.m_bOutputParam = (n.m_bParameter) ?
                                           (flags & 0x4000) != 0 : false;
                    }
                    n.setNameDirect(readString(len));
                    if (n.m_bParameter) {
                        n.m_formula = formula;
                    } else if (formula != null) {
                        n.m_formula = formula;
                    } else {
                        n.m_formula = readFormula(sheet, 0, 0, m_nBuf_seeJavaDoc,
                                                  cch, bytesLeft(),
                                                  32768);
                    }

                    if (getF1Version() >= 1792) {
                        if (cchCustMenu != 0) {
                            readString(cchCustMenu);
                        }

                        if (cchDescription != 0) {
                            readString(cchDescription);
                        }

                        if (cchHelpTopic != 0) {
                            readString(cchHelpTopic);
                        }

                        if (cchStatusText != 0) {
                            readString(cchStatusText);
                        }

                        if (bytesLeft() >= 4) {
                            int reportFlags = getInt();

                            if (n.m_bParameter) {
                                n.m_sType = (short) (reportFlags & 0xf);
                            }

                            int comboSource = (reportFlags >>> 16) - 1;
                            String dataRange = null;

                            if (comboSource >= 0) {
                                dataRange = Integer.toString(comboSource);
                            }

                            n.setDataRange(dataRange);
                        }
                    }

                    if (n.m_bParameter) { // register name with the report parameter collection
                        book.getReportParameterCollection(false).
                            register(n.getName(),
                                     n.isOutputParameter(), false, false);
                    }

                    if (getBiffVersion() >= 8) {
                        if (itab > 0) {
                            n.m_sheet = book.makeSheet(itab - 1);
                        }
                    } else {
                        // the sheet is set once all extern sheets are read
                        n.setLegacyNewIndex(ixals);
                    }
                }
                break;

                case 25:
                    if (getWord() != 0) {
                        if (!book.m_bEnableProtection) {
                            book.m_protectionFlags = 0;
                        }

                        book.m_protectionFlags |= 0x40000000;
                        book.m_bEnableProtection = true;
                    }
                    break;

                case 26:
                    readPageBreaks(sheet.m_printInfo.m_colBreaks,
                                   m_iMaxRow);
                    break;

                case 421:
                    Bif.throwNotSupported();
                    // fall through
                case 27:
                    readPageBreaks(sheet.m_printInfo.m_rowBreaks,
                                   m_iMaxCol);
                    break;

                case 29: { // SELECTION
                    int pane = get();
                    int activeRow = readRow();
                    int activeCol = readCol();
                    int iActiveRef = getWord();
                    int nRefs = getWord();
                    Selection selection = sheet.m_sheetViewInfo.getSelection(pane);
                    if (selection.getAreaCount() > 0) {
                        selection.clear();
                    }
                    while (nRefs-- > 0) {
                        int row1;
                        int row2;
                        int col1;
                        int col2;
                        if (getF1Version() >= 1792) {
                            row1 = readRow();
                            row2 = readRow();
                            col1 = readCol();
                            col2 = readCol();
                        } else {
                            row1 = getWord();
                            row2 = getWord();
                            col1 = get();
                            col2 = get();
                        }
                        selection.addAreaDirect(row1, col1, row2, col2, getFileReadingPermit());
                    }
                    selection.setActiveCellDirect(activeRow, activeCol, iActiveRef, getFileReadingPermit());
                }
                break;

                case 35: { // EXTERNNAME
                    CalcReader calcReader = getCalcReader();
                    if (calcReader != null) {
                        int flags = getWord();
                        int iSheet = getShort() - 1;
                        getShort();
                        calcReader.readExternName(readString(get()), (flags & 1) != 0, iSheet);
                    }
                }
                break;

                case 38:
                    sheet.m_printInfo.m_dLeftMargin = getDouble();
                    break;

                case 39:
                    sheet.m_printInfo.m_dRightMargin = getDouble();
                    break;

                case 40:
                    sheet.m_printInfo.m_dTopMargin = getDouble();
                    break;

                case 41:
                    sheet.m_printInfo.m_dBottomMargin = getDouble();
                    break;

                case 42:
                    if (!m_bGotMyRec) {
                        sheet.m_printInfo.m_bShowRowHeading =
                            sheet.m_printInfo.m_bShowColHeading = getShortBoolean();
                    }
                    break;

                case 43:
                    sheet.m_printInfo.m_bShowGridLines = getShortBoolean();
                    break;

                case 47: { // FILEPASS
                    m_cipher =
                            new BifCipher(m_book.getGroup(),
                                    (int) m_inputStream.
                                    getPosition(), m_buf_seeJavaDoc, m_nBuf_seeJavaDoc,
                                    bytesLeft(),
                                    m_strOpenPassword);

                    if ((getBiffVersion() < 8) &&
                        (m_cipher.m_eCipher == 1)) {
                        m_book.m_readResults.m_eEncryption = 0;
                    } else {
                        m_book.m_readResults.m_eEncryption =
                                m_cipher.m_eCipher;
                    }
                    m_book.m_readResults.m_strOpenPassword =
                            m_cipher.m_strPassword;
                    m_bEncrypted = true;
                }
                break;

                case 49: { // FONT
                    short font_height = getShort();
                    int flags = getWord();
                    int color_id = getWord();
                    int boldstyle = getWord();
                    getWord();
                    boolean bUnderline = get() != 0;
                    get();
                    int charSet = get();
                    if (get() == 165) {
                        m_book.m_bEditedByStarOffice = true;
                    }
                    String fontName = readString(get());

                    if (iFont == 4) {
                        iFont++; // font 4 is not used
                    }
                    book.makeFont(iFont++).
                        setFont(font_height, boldstyle >= 700,
                                (flags & 0x02) != 0,
                                bUnderline,
                                (flags & 0x08) != 0,
                                (flags & 0x10) != 0,
                                (flags & 0x20) != 0,
                                fixClr(color_id, 0), fontName,
                                charSet);
                }
                break;

                case 60:
                case 134:
                case 1212:
                    break;

                case 61: { // WINDOW1
                    BookViewInfo bookViewInfo = book.m_bookViewInfo;
                    bookViewInfo.left = getShort();
                    bookViewInfo.top = getShort();
                    bookViewInfo.right = bookViewInfo.left + getWord();
                    bookViewInfo.bottom = bookViewInfo.top + getWord();
                    int flags = getWord();
                    bookViewInfo.m_nSheet = getWord();
                    bookViewInfo.m_nFirstShownSheetTab = getWord();
                    bookViewInfo.m_nSheetTabsSelected = getWord();
                    bookViewInfo.m_nSheetTabRatio = getWord();
                    bookViewInfo.m_bHidden = (flags & 1) != 0;
                    bookViewInfo.m_bIconic = (flags & 2) != 0;
                    m_eShowVScrollBar = (flags & 0x10) != 0 ? (short) 2 : (short) 0;
                    m_eShowHScrollBar = (flags & 8) != 0 ? (short) 2 : (short) 0;
                    if (!m_bGotMyRec) {
                        bookViewInfo.m_eShowTabs = (flags & 0x20) != 0 ? (short) 1 : (short) 0;
                    }
                }
                break;

                case 65: // PANE
                    sheet.m_sheetViewInfo.m_split.x = getF1Version() >= 1792 ? getInt() : getWord();
                    sheet.m_sheetViewInfo.m_split.y = getF1Version() >= 1792 ? getInt() : getWord();
                    sheet.m_sheetViewInfo.m_nSplitTopRow = readRow();
                    sheet.m_sheetViewInfo.m_nSplitLeftCol = readCol();
                    sheet.m_sheetViewInfo.m_nPane = getWord();
                    sheet.m_sheetViewInfo.m_nFixedRows = sheet.m_sheetViewInfo.m_split.y;
                    sheet.m_sheetViewInfo.m_nFixedCols = sheet.m_sheetViewInfo.m_split.x;
                    break;

                case 91:
                    skip(2);
                    m_book.m_readResults.m_nSavePassword = (short) getWord();

                    if (m_book.m_readResults.m_nSavePassword != 0) {
                        m_book.m_readResults.m_strSavePasswordUser = readString();
                    }
                    break;

                case 93: // OBJ
                    if (m_nPrevRecordType == 236) {
                        readObj(getEscherReader().m_sp);
                        break;
                    }
                    // fall through
                case 63486:
                    if (!isF1File() || getF1Version() > 1536) {
                        readOldObj();
                    }
                    break;

                case 94:
                    bUncalced = true;
                    break;

                case 95:
                    book.m_bRecalcBeforeSave = getShortBoolean();
                    break;

                case 125: { // COLINFO
                    int iMin = getWord();
                    int iMax = getWord();
                    int width = getWord();
                    int xf = getWord();
                    int options = getWord();
                    if (iMax == m_iMaxCol + 1) {
                        iMax = m_iMaxCol;
                    }
                    if (iMax < iMin) {
                        throwCorruptFile();
                    }

                    sheet.setColInfo(iMin, iMax, false, width,
                                     book.safeGetFormat(xf),
                                     (options & 0x700) >> 8,
                                     (options & 0x1000) != 0,
                                     (options & 1) != 0);
                }
                break;

                case 127: // picture data following an old object
                    if (m_spLastOldObj != null && m_spLastOldObj.getType() == 3) {
                        PictureImpl pic = (PictureImpl) m_spLastOldObj;
                        short format = getShort();
                        getShort();
                        int imgsize = getInt();
                        byte[] imgdata = new byte[imgsize];
                        get(imgdata, 0, imgsize);
                        if (format == 129 || format == 130) {
                            // the data is the path of a linked picture file
                            try {
                                String pathname = new String(imgdata);
                                java.io.InputStream stream = new
                                        FileInputStream(pathname);
                                try {
                                    int nsize = stream.available();
                                    imgdata = new byte[nsize];
                                    if (stream.read(imgdata) != nsize) {
                                        imgdata = null;
                                    }
                                } finally {
                                    try {
                                        stream.close();
                                    } catch (IOException ex) {
                                    }
                                }
                            } catch (Exception ex) {
                                imgdata = null;
                            }
                        }

                        pic.initFromOldObj(imgdata);
                    }
                    break;

                case 129: { // WSBOOL
                    int flags = getWord();
                    sheet.m_printInfo.m_bFitToPage = (flags & 0x100) != 0;
                    sheet.m_bLotusEvaluation = (flags & 0x4000) != 0;
                    sheet.m_rowInfo.m_bSummaryBeforeDetail = (flags & 0x40) == 0;
                    sheet.m_colInfo.m_bSummaryBeforeDetail = (flags & 0x80) == 0;
                }
                break;

                case 131:
                    sheet.m_printInfo.m_bHCenter = getShortBoolean();
                    break;

                case 132:
                    sheet.m_printInfo.m_bVCenter = getShortBoolean();
                    break;

                case 133: { // BOUNDSHEET
                    int bofPos = m_bCompressed ? 0 : getInt();
                    if (m_bEncrypted) {
                        m_cipher.cycle(m_nBuf_seeJavaDoc);
                        m_cipher.decrypt(m_buf_seeJavaDoc, m_nBuf_seeJavaDoc,
                                m_nRecordLength_seeJavaDoc);
                    }
                    int hiddenState = get();
                    int sheetType = get();
                    String sheetName = readString(get());
                    SheetImpl boundSheet = book.makeSheet(iBoundSheet);
                    boundSheet.setName(sheetName, false, false);
                    boundSheet.m_nBOFRecordPos = bofPos;
                    boundSheet.m_eHiddenState = (short) (hiddenState & 3);
                    switch (sheetType) {
                    case 1:
                        boundSheet.m_eSheetType = 2;
                        break;
                    case 2:
                        if (getCalcReader() != null) {
                            boundSheet.initChartSheet();
                        }
                        break;
                    default:
                        break;
                    }
                    iBoundSheet++;
                }
                break;

                case 146: { // PALETTE
                    int nColors = getWord();
                    for (int i = 0; i < nColors; i++) {
                        int red = get();
                        int green = get();
                        int blue = get();
                        skip(1);
                        palette.setRGB(i + 8, red, green, blue);
                    }
                }
                break;

                case 153:
                    sheet.m_colInfo.setDefSize(getWord(), false);
                    break;

                case 155:
                    sheet.getDataFilter().setHidingData(true);
                    break;

                case 157:
                    sheet.getDataFilter().createAutoFilters(getShort());
                    break;

                case 158:
                    sheet.getDataFilter().read(this);
                    break;

                case 160:
                    readScale(sheet);
                    break;

                case 161: { // SETUP
                    short paperSize = getShort();
                    short scale = getShort();
                    sheet.m_printInfo.m_iPageStart = getWord();
                    sheet.m_printInfo.m_iFitWidth = getWord();
                    sheet.m_printInfo.m_iFitHeight = getWord();
                    int flags = getWord();
                    short res = getShort();
                    short vRes = getShort();
                    sheet.m_printInfo.m_dHeaderMargin = getDouble();
                    sheet.m_printInfo.m_dFooterMargin = getDouble();
                    int numCopies = getWord();
                    sheet.m_printInfo.m_bNew = (flags & 4) != 0;
                    sheet.m_printInfo.m_bNoColor = (flags & 8) != 0;
                    if (!sheet.m_printInfo.m_bNew) {
                        sheet.m_printInfo.m_sPaperSize = paperSize;
                        sheet.m_printInfo.m_sScale = scale;
                        sheet.m_printInfo.m_bLeftToRight = (flags & 1) != 0;
                        sheet.m_printInfo.m_bLandscape = (flags & 2) == 0;
                        sheet.m_printInfo.m_sRes = res;
                        sheet.m_printInfo.m_sVRes = vRes;
                        sheet.m_printInfo.m_iNumCopies = numCopies;
                        sheet.m_printInfo.m_bAutoPageNumbering = (flags & 0x80) == 0;
                    }
                }
                break;

                case 189: { // MULRK
                    int iRow = readRow();
                    int nCol1 = readCol();
                    int nCol2 = nCol1 + (bytesLeft() / 6) - 1;

                    initRow(iRow, nCol2);

                    Cell[] cells = m_currentRow.m_cells;

                    while (nCol1 <= nCol2) {
                        Cell c2 = new Cell(sheet, readFormat());
                        cells[nCol1++] = c2;
                        c2.setValue(getRK());
                    }
                }
                break;

                case 190: { // MULBLANK
                    int iRow = readRow();
                    int nCol1 = readCol();
                    int nCol2 = nCol1 + ((bytesLeft() - 1) / 2) - 1;

                    initRow(iRow, nCol2);

                    Cell[] cells = m_currentRow.m_cells;

                    while (nCol1 <= nCol2) {
                        cells[nCol1++] = new Cell(sheet, readFormat());
                    }
                }
                break;

                case 214:
                case 253:
                case 516: {
                    Cell lc = initCell(readRow(), readCol(),
                                       readFormat());

                    CharBuffer cb;
                    MFTextRuns tr;

                    if (m_nRecordType == 253) {
                        int nStrId = getInt();

                        cb = sstStrings[nStrId];
                        tr = MFCharBuffer.getTextRuns(cb);

                        int iByte = nStrId / 8;
                        int iBit = 1 << (nStrId % 8);

                        if ((sstUsed[iByte] & iBit) == 0) // first use shares the string
                        {
                            sstUsed[iByte] |= iBit;
                            lc.m_text = cb;
                            lc.m_eType = 2;
                            if (tr != null) {
                                if (tr.getFont(0) == null) {
                                    tr.setFont(0, lc.m_format.m_font);
                                }
                                lc.m_nBits |= 0x800;
                            }
                            break;
                        }
                    } else {
                        readString(m_cb, getWord());
                        cb = m_cb;
                        tr = m_cb.m_textRuns;
                    }
                    if (tr == null) {
                        lc.makeEmptyText(cb.m_nLength).init(cb);
                    } else {
                        if (tr.getFont(0) == null) {
                            tr.setFont(0, lc.m_format.m_font);
                        }
                        lc.setMFCharBuffer(new MFCharBuffer(cb, tr));
                    }
                }
                break;

                case 224: { // XF
                    int fontIndex = getWord();
                    int valueFormatIndex = getWord();
                    int protection = getWord();
                    int alignment = getWord();
                    int attributes = getWord();
                    int border1 = getWord();
                    int border2 = getWord();
                    int border3 = getWord();

                    Format f = new Format();

                    if (getBiffVersion() >= 8) {
                        int borderColors = border3 | getWord() << 16;
                        int fill = getWord();

                        int nPatFg = fill & 0x7F;
                        int nPatBg = (fill & 0x3F80) >> 7;

                        if ((getBiffVersion() < 8 ||
                             getF1Version() < 1792) &&
                            Brush.isPattern((borderColors & 0xfc000000) >> 26)) {
                            int tmp = nPatFg;
                            nPatFg = nPatBg;
                            nPatBg = tmp;
                        }

                        short rotation = (short) calculateOrientation((alignment & 0xff00) >> 8);
                        f.set(book.makeFont(fontIndex),
                              book.makeValueFormat(valueFormatIndex, 0, true),
                              book.makeValidationRule(0),
                              (protection & 1) != 0,
                              (protection & 2) != 0,
                              (protection & 4) != 0,
                              (protection & 8) != 0,
                              (protection & 0xfff0) >> 4,
                              null,
                              (short) (alignment & 7),
                              (alignment & 8) != 0,
                              (short) ((alignment & 0x70) >> 4),
                              rotation,
                              false,
                              (short) ((attributes & 0xc0) >> 6),
                              (attributes & 0x400) != 0,
                              (attributes & 0x800) != 0,
                              (attributes & 0x1000) != 0,
                              (attributes & 0x2000) != 0,
                              (attributes & 0x4000) != 0,
                              (attributes & 0x8000) != 0,
                              (borderColors & 0xfc000000) >> 26,
                              fixClr(nPatFg, 1),
                              fixClr(nPatBg, 0),
                              (fill & 0x4000) != 0);
                        f.m_border.set(border1 & 0xf,
                                       (border1 & 0xf00) >> 8,
                                       (border1 & 0xf0) >> 4,
                                       (border1 & 0xf000) >> 12,
                                       (borderColors & 0x1e00000) >> 21,
                                       fixClr(border2 & 0x7f, 0),
                                       fixClr(borderColors & 0x7f, 0),
                                       fixClr((border2 & 0x3f80) >> 7, 0),
                                       fixClr((borderColors & 0x3f80) >> 7, 0),
                                       fixClr((borderColors & 0x1fc000) >> 14, 0),
                                       (border2 & 0x8000) != 0,
                                       (border2 & 0x4000) != 0);

                        if (!isExcelFile() && getF1Version() < 2818 &&
                            f.m_nFGColor == 1 &&
                            f.m_nFillPattern == 0) {
                            f.m_nFGColor = 0;
                            if (f.m_nBGColor == 0) {
                                f.m_nBGColor = 1;
                            }
                        }
                    } else {
                        int nPatFg = attributes & 0x7F;
                        int nPatBg = (attributes & 0x1F80) >> 7;

                        if ((getBiffVersion() < 8 ||
                             getF1Version() < 1792) &&
                            Brush.isPattern(border1 & 0x3f)) {
                            int tmp = nPatFg;
                            nPatFg = nPatBg;
                            nPatBg = tmp;
                        }

                        int rotation = 0;

                        switch ((alignment & 0x0300) >> 8) {
                        case 2:
                            rotation = -90;
                            break;
                        case 3:
                            rotation = 90;
                            break;
                        default:
                            break;
                        }

                        f.set(book.makeFont(fontIndex),
                              book.makeValueFormat(valueFormatIndex, 0, true),
                              book.makeValidationRule(0),
                              (protection & 1) != 0,
                              (protection & 2) != 0,
                              (protection & 4) != 0,
                              (protection & 8) != 0,
                              (protection & 0xfff0) >> 4,
                              null,
                              (short) (alignment & 7),
                              (alignment & 8) != 0,
                              (short) ((alignment & 0x70) >> 4),
                              (short) rotation,
                              false,
                              (alignment & 0x80) != 0 ? (short) 1 :
                              (attributes & 0x8000) != 0 ? (short) 2 :
                              (short) 0,
                              (alignment & 0x400) != 0,
                              (alignment & 0x800) != 0,
                              (alignment & 0x1000) != 0,
                              (alignment & 0x2000) != 0,
                              (alignment & 0x4000) != 0,
                              (alignment & 0x8000) != 0,
                              border1 & 0x3f,
                              fixClr(nPatFg, 1),
                              fixClr(nPatBg, 0),
                              (attributes & 0x2000) != 0);
                        f.m_border.set((border2 & 0x38) >> 3,
                                       border2 & 7,
                                       (border2 & 0x1c0) >> 6,
                                       (border1 & 0x1c0) >> 6,
                                       0,
                                       fixClr(border3 & 0x7f, 0),
                                       fixClr((border2 & 0xfe00) >> 9, 0),
                                       fixClr((border3 & 0x3f80) >> 7, 0),
                                       fixClr((border1 & 0xfe00) >> 9, 0),
                                       0, false, false);
                    }

                    if (isF1File()) {
                        int validationIndex = getWord();
                        int inputMaskIndex = getWord();

                        f.setValidationRule(book.makeValidationRule(validationIndex));
                        f.setInputMaskIndex(inputMaskIndex);
                    }

                    book.m_formats.add(f);
                }
                break;

                case 229: { // MERGEDCELLS
                    int nRemaining = (getF1Version() >= 1792) ? getInt() :
                                     getWord();

                    for (int i = 0; i < nRemaining; ++i) {
                        int nRow1 = readRow();
                        int nRow2 = readRow();
                        int nCol1 = readCol();
                        int nCol2 = readCol();

                        MergedCellsAnchor anchor =
                            new MergedCellsAnchor(sheet, nRow1, nCol1,
                                nRow2, nCol2);

                        if (!(anchor.isWholeRows() |
                              anchor.isWholeCols())) {
                            anchor.insertAnchor(sheet, false);

                            BookIterator iter =
                                new BookIterator(sheet, nRow1, nCol1,
                                                 nRow2, nCol2);

                            if (iter.getFirst()) {
                                do {
                                    iter.m_cell.m_format.m_bMergeCells =
                                        true;
                                } while (iter.getNext());
                            }
                        }
                    }
                }
                break;

                case 235: {
                    int iStart = m_nBuf_seeJavaDoc;
                    m_nBuf_seeJavaDoc = m_nRecordLength_seeJavaDoc;
                    getEscherReader().read(book.getDrawingGroupImpl(), book,
                            m_buf_seeJavaDoc, iStart, m_nRecordLength_seeJavaDoc);
                }
                break;

                case 236: {
                    int iStart = m_nBuf_seeJavaDoc;
                    m_nBuf_seeJavaDoc = m_nRecordLength_seeJavaDoc;
                    m_sheet.setDrawing(getEscherReader().
                            readDrawing(m_sheet, m_sheet.getDrawingClient(),
                            m_buf_seeJavaDoc, iStart, m_nRecordLength_seeJavaDoc),
                            getFileReadingPermit());
                    m_nPrevRecordType = 236;
                }
                break;

                case 237: {
                    int iStart = m_nBuf_seeJavaDoc;
                    m_nBuf_seeJavaDoc = m_nRecordLength_seeJavaDoc;
                    // a sheet without a drawing (its shapes moved away) has no selection to read
                    if (m_sheet.hasDrawing())
                        getEscherReader().readSelection(
                                m_sheet.m_sheetViewInfo.getSelection().getDrawingSelection(),
                                m_sheet, m_buf_seeJavaDoc, iStart, m_nRecordLength_seeJavaDoc);
                }
                break;

                case 252: { // SST
                    skip(4);
                    int nStrings = getInt();
                    sstStrings = new CharBuffer[nStrings];
                    sstUsed = new byte[(nStrings + 7) / 8];
                    for (int i = 0; i < nStrings; i++) {
                        sstStrings[i] = readString(null, getWord());
                    }
                }
                break;

                case 353:
                    if (getExcelVersion() >= 8 && getWord() == 1) {
                        fileType = 14;
                    }
                    break;

                case 429:
                    if (getF1Version() >= 1792) {
                        dr = readQSI(book, sheet);
                    }
                    break;

                case 430: { // SUPBOOK
                    CalcReader calcReader = getCalcReader();

                    if (calcReader != null) {
                        boolean isSelfRef = false;
                        boolean isAddin = false;
                        int nSheets = getWord();
                        String filename = null;
                        String[] sheets = null;

                        if (bytesLeft() == 2 && m_buf_seeJavaDoc[2] == 0x01) {
                            if (m_buf_seeJavaDoc[3] == 0x04) {
                                isSelfRef = true;
                            } else if (m_buf_seeJavaDoc[3] == 0x3a) {
                                isAddin = true;
                            }
                        }

                        if (!isSelfRef && !isAddin) {
                            readString(m_cb, getWord());

                            if (m_cb.charAt(0) == '\u0001') {
                                m_cb.delete(0, 1); // remove the initial 0x01
                                for (int i = m_cb.m_nLength; --i >= 0; ) {
                                    switch (m_cb.charAt(i)) {
                                    case '\u0001':
                                        if (m_cb.charAt(i + 1) == '@') {
                                            m_cb.m_chars[i] =
                                                m_cb.m_chars[i + 1] =
                                                File.separatorChar;
                                        } else {
                                            m_cb.m_chars[i] = m_cb.m_chars[i + 1];
                                            m_cb.m_chars[i + 1] = ':';
                                            m_cb.insert('\\', i + 2);
                                        }
                                        break;
                                    case '\u0002':
                                    case '\u0003':
                                        m_cb.m_chars[i] = File.separatorChar;
                                        break;
                                    case '\u0004':
                                        m_cb.m_chars[i] = m_cb.m_chars[i + 1] = '.';
                                        m_cb.insert(File.separatorChar, i + 2);
                                        break;
                                    case '\u0005':
                                    case '\u0006':
                                    case '\u0007':
                                    case '\u0008':
                                        m_cb.delete(i, 1);
                                        break;
                                    default:
                                        break;
                                    }
                                }
                            }

                            filename = m_cb.toString();

                            sheets = new String[nSheets];

                            for (int i = 0; i < nSheets; ++i) {
                                sheets[i] = readString();
                            }
                        }

                        calcReader.readSupBook(isSelfRef,
                                               isAddin,
                                               filename,
                                               sheets);
                    }
                }
                break;

                case 432: { // CONDFMT
                    ConditionalFormatInfo newCfi = ConditionalFormatInfo.create(sheet);

                    getWord();

                    newCfi.setIsToughRecalc((getWord() & 1) != 0);

                    readRow();
                    readRow();
                    readCol();
                    readCol();
                    Region region = new Region();
                    int nRemaining = (getF1Version() >= 1792) ? getInt() :
                                     getWord();

                    if (nRemaining == 0) {
                        cfi = null;
                        break;
                    }
                    for (int i = 0; i < nRemaining; i++) {
                        int firstRow = readRow();
                        int lastRow = readRow();
                        int firstCol = readCol();
                        int lastCol = readCol();

                        region.add(firstRow, firstCol, lastRow, lastCol);
                    }

                    newCfi.add(region);
                    cfi = newCfi;
                    sheet.addConditionalFormatInfo(newCfi);
                }
                break;

                case 433: // CF
                    if (cfi != null) {
                        ConditionalFormat cf = new ConditionalFormat(sheet);

                        cf.setType((short) get());
                        cf.setOperator((short) get());

                        int formulaLength1 = 0;
                        int formulaLength2 = 0;

                        if (getF1Version() >= 1792) {
                            cf.m_formula1.m_formula = readFormulaFromIndex(0);
                            cf.m_formula2.m_formula = readFormulaFromIndex(0);
                        } else {
                            formulaLength1 = getWord();
                            formulaLength2 = getWord();
                        }

                        readCustomFormat(cf);

                        if (formulaLength1 > 0) {
                            cf.m_formula1.m_formula = readFormula(sheet, 0, 0,
                                    m_nBuf_seeJavaDoc, formulaLength1,
                                    formulaLength1, 0);
                        }

                        if (formulaLength2 > 0) {
                            cf.m_formula2.m_formula = readFormula(sheet, 0, 0,
                                    m_nBuf_seeJavaDoc + formulaLength1,
                                    formulaLength2, formulaLength2, 0);
                        }

                        cfi.add(cf);
                    }
                    break;

                case 440:
                    HyperlinkImpl.readHyperlink(this, sheet);
                    break;

                case 442:
                    if (sheetIndex < 0) {
                        book.m_strCodeName = readString();
                    } else {
                        sheet.m_strCodeName = readString();
                    }
                    break;

                case 512: { // DIMENSIONS
                    int lastRowPlus1;
                    if (getBiffVersion() >= 8) {
                        getInt();
                        lastRowPlus1 = getInt();
                    } else {
                        getWord();
                        lastRowPlus1 = getWord();
                    }
                    if (lastRowPlus1 > 0) {
                        sheet.initRow(lastRowPlus1 - 1);
                    }
                }
                break;

                case 513:
                    initCell(readRow(), readCol(), readFormat());
                    break;

                case 515:
                    initCell(readRow(), readCol(), readFormat()).setValue(getDouble());
                    break;

                case 519: { // STRING
                    int len = getWord();

                    if (cell == null) {
                        throwCorruptFile();
                    }
                    readString(m_cb, len);

                    cell.makeEmptyText(len).init(m_cb);
                }
                break;

                case 520: { // ROW
                    if (getF1Version() >= 1792) {
                        int iFirstRow = 0;
                        while (bytesLeft() > 0) {
                            int iRow = readRow();
                            int height = getWord();
                            int options = getWord();
                            int ixf = getWord();
                            sheet.setRowInfo(iFirstRow, iRow, (height & 0x8000) != 0,
                                             (options & 0x40) == 0,
                                             height & 0x7fff,
                                             (options & 0x80) != 0 ?
                                             book.safeGetFormat(ixf) :
                                             book.getDefaultFormat(),
                                             options & 7,
                                             (options & 0x10) != 0,
                                             (options & 0x20) != 0);
                            iFirstRow = iRow + 1;
                        }
                        break;
                    }

                    int iRow = readRow();
                    int firstCol = getWord();
                    int lastCol = getWord();
                    int height = getWord();
                    getWord();
                    getWord();
                    int options = getWord();
                    int iFormat = getWord() & 0xfff;

                    if (firstCol < 0 || firstCol > lastCol || lastCol > 16384) {
                        throwCorruptFile();
                    }

                    if (lastCol > 0) {
                        sheet.initRow(iRow).growCells(lastCol - 1);
                    }

                    boolean bAuto = (options & 0x40) == 0;
                    int rowHeight = height & 0x7fff;

                    sheet.setRowInfo(iRow, iRow,
                                     Bif.isDefaultSize(sheet.m_rowInfo.m_bAuto,
                                             sheet.m_rowInfo.m_nDefSize, bAuto, rowHeight),
                                     (options & 0x40) == 0,
                                     rowHeight,
                                     (options & 0x80) != 0 ?
                                     book.safeGetFormat(iFormat) :
                                     book.getDefaultFormat(),
                                     options & 7,
                                     (options & 0x10) != 0,
                                     (options & 0x20) != 0);
                }
                break;

                case 549: { // DEFAULTROWHEIGHT
                    int flags = getWord();
                    int height = getWord();
                    sheet.m_rowInfo.setDefSize(height, (flags & 1) == 0);
                    if ((flags & 2) != 0) {
                        sheet.m_rowInfo.setHidden(0, SheetImpl.kMaxRow, true);
                    }
                }
                break;

                case 574:
                    readWindow2(book, sheet);
                    break;

                case 638:
                    initCell(readRow(), readCol(), readFormat()).setValue(getRK());
                    break;

                case 1054: { // FORMAT
                    int id = getWord();

                    readStringParser();

                    ValueFormat vf = book.makeValueFormat(id, id, false);

                    if (!vf.parse(book.getGroup(), m_stringParser,
                                  null, basicLocaleInfo)) {
                        m_stringParser.restart();
                        vf.m_cbBadFormat =
                            new CharBuffer(m_stringParser.toString());
                    }
                }
                break;

                case 2048:
                    HyperlinkImpl.readToolTip(this, sheet);
                    break;

                case 2057: // BOF
                    if (iRecords <= 2) {
                        if (getF1Version() >= 2816) {
                            skip(2);
                            setF1Version(getShort() & 0xffff);
                            skip(6);
                            int flags = getInt();
                            m_book.m_bEditedByExcelWin = (flags & 8) != 0;
                            m_book.m_bEditedByExcelMac = (flags & 0x10) != 0;
                            m_book.m_bEditedByExcelBeta = (flags & 0x20) != 0;
                            m_book.m_bEditedByExcelRISC = (flags & 0x100) != 0;
                            m_book.m_bEditedByF1J = (flags & 0x80000000) != 0;
                            m_book.m_bEditedByF1ActiveX = (flags & 0x40000000) != 0;
                            m_book.m_bEditedByStarOffice = (flags & 0x20000000) != 0;
                            m_book.m_bWasPreF181 = (flags & 0x10000000) != 0;
                            m_book.m_bWasPreExcel97 = (flags & 0x8000000) != 0;
                        } else if (getBiffVersion() >= 8) {
                            if (!m_bCompressed && bytesLeft() >= 12) {
                                skip(8);
                                int flags = getInt();
                                m_book.m_bEditedByExcelWin = (flags & 8) != 0;
                                m_book.m_bEditedByExcelMac = (flags & 0x10) != 0;
                                m_book.m_bEditedByExcelBeta = (flags & 0x20) != 0;
                                m_book.m_bEditedByExcelRISC = (flags & 0x100) != 0;
                            }
                        } else {
                            m_book.m_bWasPreF181 = m_bCompressed;
                            m_book.m_bWasPreExcel97 = !m_bCompressed;
                        }
                        break;
                    }
                    // skip embedded substreams
                    do {
                        readRecord();
                    } while (m_nRecordType != 10);
                    break;

                case 2151:
                    skip(10);
                    if ((getShort() & 1) == 0) {
                        skip(5);
                        sheet.m_protectionFlags = getInt();
                        sheet.m_bSaveProtectionFlags = true;
                    }
                    break;

                case 63439:
                    m_book.m_excelTemplate = BifReader.decodeARL(readString());
                    break;

                case 63441:
                    sheet.setIsMatrixScriptInstance((getShort() & 1) != 0);
                    break;

                case 63442:
                    readQueryCache();
                    break;

                case 63443:
                    readReportParameter();
                    break;

                case 63450: {
                    short nCacheSheets = getShort();
                    if (nCacheSheets > 0) {
                        m_book.initCacheSheets(nCacheSheets);
                        if (++sheetCacheIndex != 0) {
                            throwCorruptFile();
                        }
                        sheet = m_sheet = m_book.getCacheSheet(sheetCacheIndex).getSheet();
                        m_iCurrentRow = -1;
                        sheet.m_printInfo.m_footer =
                                sheet.m_printInfo.m_header = "";
                        readRecord();
                        if (m_nRecordType != 2057) {
                            throwCorruptFile();
                        }
                    }
                }
                break;

                case 63453: {
                    book.setPromptForReportParameters(getInt() != 0);
                    CallbackManagerImpl callbackManager = book.m_callbackManager;
                    String callback = readString();
                    callbackManager.setUserSpecifiedCallback(callback != null && callback.length() > 0 ? callback : null);
                    if (callback != null && callback.length() > 0) {
                        callbackManager.setDirectory(readString());
                    }
                    reportMode = getShort();
                    deleteFromSheet = getInt();
                    if (getF1Version() >= 2817) {
                        book.setMatrixScriptEnabled((getInt() & 1) != 0);
                    } else {
                        book.setMatrixScriptEnabled(false);
                    }
                }
                break;

                case 63456: {
                    short groupingIndex = getShort();
                    short nameIndex = getShort();
                    getCalcReader().readSharedVRef(groupingIndex, nameIndex);
                }
                break;

                case 63457:
                    getCalcReader().readSharedVName(readString());
                    break;

                case 63458:
                    getCalcReader().readSharedGrouping(readString());
                    break;

                case 63459:
                    getCalcReader().readSharedField(readString());
                    break;

                case 63462:
                    dr = readUnknowns(book, dr);
                    break;

                case 63465: { // F1 version
                    int version = getInt();
                    if (version < 1792 && getF1Version() < 1792) {
                        m_book.m_bWasPreF181 = true;
                        if ((version >= 1536 || getBiffVersion() >= 8) && version < 1537) {
                            throwCorruptFile();
                        }
                        setF1Version(version);
                        initRecordTables();
                    } else if (bytesLeft() >= 4) {
                        int flags = getInt();
                        m_book.m_bEditedByExcelWin = (flags & 8) != 0;
                        m_book.m_bEditedByExcelMac = (flags & 0x10) != 0;
                        m_book.m_bEditedByExcelBeta = (flags & 0x20) != 0;
                        m_book.m_bEditedByExcelRISC = (flags & 0x100) != 0;
                        m_book.m_bEditedByF1J = (flags & 0x80000000) != 0;
                        m_book.m_bEditedByF1ActiveX = (flags & 0x40000000) != 0;
                        m_book.m_bEditedByStarOffice = (flags & 0x20000000) != 0;
                        m_book.m_bWasPreF181 = (flags & 0x10000000) != 0;
                        m_book.m_bWasPreExcel97 = (flags & 0x8000000) != 0;
                    } else {
                        m_book.m_bWasPreF181 = true;
                    }
                    fileType = getFileType();
                    basicLocaleInfo = book.getGroup().getBasicLocaleInfo(1073741824);
                }
                break;

                case 63466: {
                    m_bGotMyRec = true;

                    short[] myrec = new short[10];

                    for (int i = 0; i < 10; ++i) {
                        myrec[i] = getShort();
                    }

                    BookViewInfo bookViewInfo = book.m_bookViewInfo;

                    bookViewInfo.m_bScrollToLastRC = (myrec[9] & 1) != 0;
                    bookViewInfo.m_eShowTabs = (short) ((myrec[9] >> 1) & 7);
                    if (bookViewInfo.m_eShowTabs > 2) {
                        bookViewInfo.m_eShowTabs = 1;
                    }

                    bookViewInfo.m_bShowEditBarCellRef = (myrec[9] & 0x10) != 0;
                    bookViewInfo.m_bAllowDesigner = (myrec[9] & 0x20) != 0;
                    bookViewInfo.m_bBorder = (myrec[9] & 0x40) != 0;

                    book.m_bColWidthInTwips = (myrec[4] & 1) != 0;
                    bookViewInfo.m_bShowTypeMarkers = (myrec[4] & 2) != 0;
                    bookViewInfo.m_bShowEditBar = (myrec[4] & 4) != 0;
                }
                break;

                case 63467: {
                    if (getF1Version() >= 1792) {
                        sheet.m_sheetViewInfo.m_nMinCol = readCol();
                        sheet.m_sheetViewInfo.m_nMinRow = readRow();
                    } else {
                        sheet.m_sheetViewInfo.m_nMinCol = getWord();
                        sheet.m_sheetViewInfo.m_nMinRow = getWord();
                    }
                    getWord();

                    if (bytesLeft() != 0) {
                        getWord();
                        getWord();
                        getWord();
                        int colors = getWord();
                        int options = getWord();

                        if ((colors & 0x8000) != 0) {
                            sheet.m_sheetViewInfo.m_nBackColor =
                                    fixClr((colors & 0x7F00) >> 8, 1);
                            sheet.m_sheetViewInfo.m_nExtraColor =
                                    fixClr(colors & 0x7F, 2);
                        }

                        sheet.m_sheetViewInfo.m_bAllowEditHeaders = (options & 1) != 0;
                        sheet.m_sheetViewInfo.m_bAllowObjectSelections = (options & 2) != 0;
                        sheet.m_sheetViewInfo.m_bAllowAutoFill = (options & 4) != 0;
                    }
                }
                break;

                case 63468:
                    sheet.setColText(readCol(), readString());
                    break;

                case 63469:
                    sheet.setRowText(readRow(), readString());
                    break;

                case 63470:
                    sheet.setTopLeftText(readString());
                    break;

                case 63471:
                    sheet.m_topLeftHdrFormat = book.safeGetFormat(getWord());
                    sheet.m_rowHdrFormat = book.safeGetFormat(getWord());
                    sheet.m_colHdrFormat = book.safeGetFormat(getWord());
                    sheet.setHdrHeight(getWord(), false);
                    sheet.setHdrWidth(getWord(), false);
                    break;

                case 63472: {
                    int options = getWord();
                    int flags = getWord();
                    SheetViewInfo viewInfo = sheet.m_sheetViewInfo;
                    viewInfo.setBackColor(palette.getNearestPaletteIndex(getRGB(), 1));
                    viewInfo.setExtraColor(palette.getNearestPaletteIndex(getRGB(), 2));
                    viewInfo.m_nMaxCol = readCol();
                    viewInfo.m_nMaxRow = readRow();
                    if (isF1BeforeVersion11()) {
                        viewInfo.m_split.set(0, 0);
                        if (getF1Version() >= 1792) {
                            viewInfo.m_nFixedCol1 = readCol();
                            viewInfo.m_nFixedCols = getInt();
                            viewInfo.m_nFixedRow1 = readRow();
                            viewInfo.m_nFixedRows = getInt();
                        } else {
                            viewInfo.m_nFixedCol1 = getWord();
                            viewInfo.m_nFixedCols = getWord();
                            viewInfo.m_nFixedRow1 = getWord();
                            viewInfo.m_nFixedRows = getWord();
                        }
                        if (viewInfo.m_nFixedRows > 0) {
                            viewInfo.m_nTopRow = viewInfo.m_nFixedRow1;
                            viewInfo.m_split.y = viewInfo.m_nFixedRows;
                            viewInfo.m_bFrozen = viewInfo.m_bFrozenNoSplit = true;
                        }
                        if (viewInfo.m_nFixedCols > 0) {
                            viewInfo.m_nLeftCol = viewInfo.m_nFixedCol1;
                            viewInfo.m_split.x = viewInfo.m_nFixedCols;
                            viewInfo.m_bFrozen = viewInfo.m_bFrozenNoSplit = true;
                        }
                        viewInfo.m_nPane = (viewInfo.m_split.x == 0 ? 2 : 0)
                                | (viewInfo.m_split.y == 0 ? 1 : 0);
                        viewInfo.m_bFixedRCsInvalid = true;
                    }
                    viewInfo.m_eShowSelections = (short) (options & 7);
                    viewInfo.m_eShowHScrollbar = (short) (options >> 3 & 7);
                    viewInfo.m_eShowVScrollbar = (short) (options >> 6 & 7);
                    viewInfo.m_bAllowResize = (flags & 1) != 0;
                    viewInfo.m_bAllowFillRange = (flags & 2) != 0;
                    viewInfo.m_bAllowMoveRange = (flags & 4) != 0;
                    viewInfo.m_bAllowSelections = (flags & 8) != 0;
                    viewInfo.m_bAllowFormulas = (flags & 0x10) != 0;
                    viewInfo.m_bAllowInCellEditing = (flags & 0x20) != 0;
                    viewInfo.m_bShowRowHeading = (flags & 0x40) != 0;
                    viewInfo.m_bShowColHeading = (flags & 0x80) != 0;
                    sheet.m_printInfo.m_bShowRowHeading = (flags & 0x100) != 0;
                    sheet.m_printInfo.m_bShowColHeading = (flags & 0x200) != 0;
                    viewInfo.m_bAllowArrows = (flags & 0x400) != 0;
                    viewInfo.m_bAllowTabs = (flags & 0x800) != 0;
                    viewInfo.m_bRowMode = (flags & 0x1000) != 0;
                    sheet.m_bEnableProtection = (flags & 0x2000) != 0;
                    viewInfo.m_bAllowDelete = (flags & 0x4000) != 0;
                    viewInfo.m_bEnterMovesDown = (flags & 0x8000) != 0;
                }
                break;

                case 63473: { // start of the compressed F1 stream
                    if (!isF1File()) {
                        setFileType((short) 13);
                        initRecordTables();
                    }

                    if (bytesLeft() >= 2) {
                        int nKey = getWord();

                        if (nKey > 0) {
                            m_cipher = new BifCipher(m_book.getGroup(),
                                    nKey, m_buf_seeJavaDoc, m_nBuf_seeJavaDoc, nKey,
                                    m_strOpenPassword);

                            m_book.m_readResults.m_eEncryption =
                                    m_cipher.m_eCipher;
                            m_book.m_readResults.m_strOpenPassword =
                                    m_cipher.m_strPassword;
                            m_nBuf_seeJavaDoc += nKey;
                            EncryptedInputStream encryptedStream =
                                    new EncryptedInputStream(m_inputStream,
                                    m_cipher);
                            m_inputStream.release();
                            m_inputStream = encryptedStream;
                        }
                    }

                    basicLocaleInfo = book.getGroup().
                            getBasicLocaleInfo(1073741824);

                    ZipInputStream zipStream = new ZipInputStream(m_inputStream);
                    m_inputStream.release();
                    m_inputStream = zipStream;
                }
                break;

                case 63474: { // run of cells
                    short rowType = 1;
                    Format rowFormat = book.getDefaultFormat();
                    double rowValue = 0.0;
                    MFCharBuffer rowCb = new MFCharBuffer();
                    CalcFormula rowFormula = null;
                    int iRow2 = -1;
                    int iCol2 = -1;
                    Cell[] rowCells = null;

                    while (true) {
                        int nTagsValue = get();

                        if (nTagsValue == 255) {
                            break;
                        }

                        if ((nTagsValue & 1) != 0) {
                            rowType = (short) get();
                        }
                        if ((nTagsValue & 2) != 0) {
                            rowValue = getDouble();
                        }
                        if ((nTagsValue & 4) != 0) {
                            readString(rowCb);
                        }
                        if ((nTagsValue & 8) != 0) {
                            rowFormat = readFormat();
                        }
                        if ((nTagsValue & 0x10) != 0) {
                            rowFormula = readFormulaFromIndex(0);
                        }
                        int iNewRow = (nTagsValue & 0x20) != 0 ? readRow()
                                : (nTagsValue & 0x80) != 0 ? iRow2 - 1 : iRow2;
                        iCol2 = (nTagsValue & 0x40) != 0 ? readCol() : iCol2 - 1;

                        if (iNewRow != iRow2) {
                            iRow2 = iNewRow;
                            Row row = sheet.initRow(iNewRow);
                            row.growCells(iCol2, true);
                            rowCells = row.m_cells;
                        }

                        Cell c3 = rowCells[iCol2] = rowFormula != null
                                ? getCalcEngine().getFormulaCell(sheet, rowFormat, iRow2, iCol2, rowFormula)
                                : new Cell(sheet, rowFormat);

                        c3.m_eType = (byte) rowType;

                        if (c3.m_eType == 2) {
                            MFTextRuns mftr = rowCb.getTextRuns();

                            if (mftr == null) {
                                c3.m_text = new CharBuffer(rowCb);
                            } else {
                                c3.m_text = new MFCharBuffer(rowCb, mftr);
                                c3.m_nBits |= 0x800;
                            }
                        } else if (rowType != 0) {
                            c3.m_nNumber = rowValue;
                        }
                    }
                }
                break;

                case 63475: {
                    CalcReader calcReader = getCalcReader();
                    if (calcReader != null) {
                        calcReader.readFormulas(this);
                    }
                }
                break;

                case 63476:
                    readDataQueryIntermediateXmlOptions();
                    break;

                case 63480:
                    readJdbcQueryParameter();
                    break;

                case 63481:
                    readDataQuery();
                    break;

                case 63482:
                    readDataSource();
                    break;

                case 63484: { // validation rule, older layout
                    if (getF1Version() > 1552 && getF1Version() != 1792) {
                        break;
                    }
                    int cchText = getWord();
                    CalcFormula formula = null;
                    int cchFormula = 0;
                    if (getF1Version() >= 1792) {
                        formula = readFormulaFromIndex(0);
                    } else {
                        cchFormula = getWord();
                    }
                    if (m_nBuf_seeJavaDoc + cchText > m_nRecordLength_seeJavaDoc) {
                        throwCorruptFile();
                    }
                    m_nBuf_seeJavaDoc += cchText;
                    String text = new String(m_buf_seeJavaDoc, 0, m_nBuf_seeJavaDoc - cchText, cchText);
                    skip(1);
                    ValidationRule rule = book.makeValidationRule(iValidationRule++);
                    rule.m_text = text;
                    rule.m_formula = formula != null ? formula
                            : readFormula(sheet, 0, 0, m_nBuf_seeJavaDoc, cchFormula, bytesLeft(), 0);
                }
                break;

                case 63485: // validation rule
                    if (getF1Version() >= 1552 && getF1Version() != 1792) {
                        ValidationRule rule = book.makeValidationRule(iValidationRule++);
                        rule.m_text = readString();
                        if (getF1Version() >= 1792) {
                            rule.m_formula = readFormulaFromIndex(0);
                        } else {
                            int cchFormula = getWord();
                            rule.m_formula = readFormula(sheet, 0, 0, m_nBuf_seeJavaDoc,
                                    cchFormula, bytesLeft(), 0);
                        }
                    }
                    break;

                case 63487:
                    if (m_spLastOldObj != null) {
                        m_spLastOldObj.putString((short) 896, readString());
                    }
                    break;

                default:
                    // see if any registered sub reader knows about this record
                    m_subReaders.read(m_nRecordType, sheet);
                    break;
                }
            }
        } finally {
            m_book.getGroup().endReadingFile();
        }

        m_book.onNewBook();

        updateDataRanges();

        if (isF1File() && deleteFromSheet > 0) {
            m_book.deleteSheets(deleteFromSheet, m_book.getSheetCount() - deleteFromSheet);
        }

        if (bUncalced) {
            book.invalidateRecalc();
        }

        if (!isF1File()) {
            DefinedName dn = m_book.findDefinedName("\uFFFCF1\uFFFC");
            if (dn != null) {
                String f1Version = dn.getFormula(m_book, 0, 0,
                                m_book.getGroup().
                                getBasicLocaleInfo(536870912));

                if (f1Version.length() >= 9) {
                    if (f1Version.charAt(1) == '1') {
                        m_book.m_bEditedByF1J = true;
                    }
                    if (f1Version.charAt(2) == '1') {
                        m_book.m_bEditedByF1ActiveX = true;
                    }
                    if (f1Version.charAt(3) == '1') {
                        m_book.m_bEditedByStarOffice = true;
                    }
                    if (f1Version.charAt(4) == '1') {
                        m_book.m_bWasPreF181 = true;
                    }
                    if (f1Version.charAt(5) == '1') {
                        m_book.m_bWasPreExcel97 = true;
                    }
                }
                // delete it so it remains hidden
                m_book.deleteDefinedName("\uFFFCF1\uFFFC");
            }
        }

        m_subReaders.onBookFinished();

        book.setReportMode(reportMode);

        // for all sheets in the book, reset the filters
        for (int iSheetIndex = 0; iSheetIndex < m_book.getSheetCount(); iSheetIndex++) {
            if (m_book.getSheetImpl(iSheetIndex).hasDataFilter()) {
                m_book.getSheetImpl(iSheetIndex).getDataFilter().initDataRange();
            }
        }

        return fileType;
    }

    /**
     * Update the data ranges.
     * @throws F1Exception when the operation can't be performed.
     */
    void updateDataRanges() throws F1Exception {
        m_calcEngine.invalidateAllDataExtensions();

        DataSourceCollection dsc = m_book.getDataSourceCollection();

        dsc.initialize();

        Source[] sources = dsc.get();

        int sourceCount = (sources == null) ? 0 : sources.length;

        if (sourceCount > 0) {
            for (int s = 0; s < sourceCount; s++) {
                DataQuery[] queries = sources[s].getDataQueryCollection().
                                      get();

                int queryCount = (queries == null) ? 0 : queries.length;

                for (int q = 0; q < queryCount; q++) {
                    queries[q].update(false);
                }
            }
        }

        m_book.getReportParameterCollection().updateParameters(m_book.
                getDataSourceCollection());

        for (int s = 0; s < sourceCount; s++) {
            DataQuery[] queries = sources[s].getDataQueryCollection().
                                  get();

            int queryCount = (queries == null) ? 0 : queries.length;

            for (int q = 0; q < queryCount; q++) {

                DataRange[] ranges = queries[q].getDataRanges();

                int rangeCount = (ranges == null) ? 0 : ranges.length;

                for (int r = 0; r < rangeCount; r++) {
                    ranges[r].update();
                }
            }
        }
    }

    /**
     * Read a list of page breaks.
     * @param breaks  breaks.
     * @param iMaxMax maximum extent a break must span to be kept.
     * @throws java.lang.Exception thrown if any <code>Exception</code> occurred.
     */
    void readPageBreaks(PageBreaks breaks, int iMaxMax) throws Exception {
        int nBreaks = breaks.m_nBreaks = getWord();

        int i = 0;
        int[] aBreaks = new int[nBreaks];
        boolean b = bytesLeft() == 6 * nBreaks; // 6 bytes for each break

        for (int iBreak = 0; iBreak < nBreaks; iBreak++) {
            int breakPos = getWord();

            if (b) {
                int minRowOrCol = getWord();
                int maxRowOrCol = getWord();

                // skip breaks that don't span the whole sheet
                if (minRowOrCol != 0 || maxRowOrCol != iMaxMax) {
                    continue;
                }
            }

            aBreaks[i++] = breakPos;
        }

        breaks.m_breaks = aBreaks;
        breaks.m_nBreaks = i;
    }

    /**
     * Read a format index and return its format.
     * @return the format.
     * @throws java.lang.Exception thrown if any <code>Exception</code> occurred.
     */
    final Format readFormat() throws Exception {
        return m_formats.safeGetFormat(getWord());
    }

    /**
     * Read a string into the string parser.
     */
    final void readStringParser() throws com.f1j.util.InvalidFileException, IOException {
        readString(m_cb, getBiffVersion() >= 8 ? getWord() : get());
        m_stringParser.init(m_cb);
    }

    /**
     * Map a file color index to a palette index.
     * @param c            color index from the file.
     * @param defaultColor index used for the system colors above 0x41.
     * @return the palette index.
     */
    public static final int fixClr(int c, int defaultColor) {
        return (c > 0x3F)
               ? ((c > 0x41)
                  ? defaultColor
                  : c - 0x40)
               : c;
    }

    /**
     * Initialize row.
     * @param iRow row index.
     * @param cId col index.
     */
    final void initRow(int iRow, int cId) {
        if (iRow != m_iCurrentRow) {
            SheetImpl sheet = m_sheet;

            m_iCurrentRow = iRow;
            m_currentRow = sheet.initRow(m_iCurrentRow);
            m_iCurrentRowSize = m_currentRow.getSize();
        }

        if (cId >= m_iCurrentRowSize) {
            m_currentRow.setSize((m_iCurrentRowSize = cId + 1), true);
        }
    }

    /**
     * Initialize a cell.
     * @param iRow   row index.
     * @param cId    col index.
     * @param format format.
     * @return the new cell.
     * @throws com.f1j.util.F1Exception
     */
    final Cell initCell(int iRow, int cId, Format format) throws
            F1Exception {
        initRow(iRow, cId);
        return m_currentRow.m_cells[cId] = new Cell(m_sheet, format);
    }

    /**
     * Read formula from index.
     * @param nFlags flag.
     * @return the calc formula.
     * @throws java.lang.Exception thrown if any <code>Exception</code> occurred.
     */
    final CalcFormula readFormulaFromIndex(int nFlags) throws Exception {
        int formindex = getInt();

        if (formindex == -1) {
            return null;
        }

        CalcReader calcReader = getCalcReader();

        if (calcReader == null) {
            return null;
        }

        return calcReader.getFormulaFromIndex(formindex, nFlags);
    }

    /**
     * Read a formula.
     * @param sheet     sheet.
     * @param iRow      row index.
     * @param cId       col index.
     * @param iFormula  buffer index of formula
     * @param cch       length of the formula
     * @param cchRem    remaining length
     * @param nFlags    flag.
     * @return the formula.
     * @throws java.lang.Exception thrown if any <code>Exception</code> occurred.
     */
    final CalcFormula readFormula(SheetImpl sheet, int iRow, int cId,
                                  int iFormula, int cch, int cchRem,
                                  int nFlags) throws Exception {
        if ((cchRem > 0)) {
            if ((cchRem < cch) || (iFormula + cchRem > m_nRecordLength_seeJavaDoc)) {
                throwCorruptFile();
            }

            CalcReader calcReader = getCalcReader();

            if (calcReader != null) {
                return calcReader.readFormula(m_buf_seeJavaDoc, iFormula, cch, cchRem,
                                              sheet, iRow, cId, nFlags);
            }
        }

        return null;
    }

    /**
     * Read query status indicators.
     * @param book Book.
     * @param sheet Sheet.
     * @return range.
     * @throws Exception a general Exception.
     */
    DataRangeImpl readQSI(BookImpl book, SheetImpl sheet) throws Exception {
        int flags = getWord();
        getShort();
        getShort();
        getInt();
        String srcRef = readString(getWord());
        getShort();

        DataRangeCollectionImpl drc =
                (DataRangeCollectionImpl) sheet.getDataRangeCollection();

        if (drc == null) {
            return null;
        }

        readRecord();

        if (m_nRecordType != 63464) {
            throwCorruptFile();
        }

        int firstRow = getInt();
        int firstCol = getInt();
        DataRangeImpl dr = (DataRangeImpl) drc.factory(
                srcRef, firstRow, firstCol, firstRow, firstCol, false, 0);

        if (dr == null) {
            return null;
        }

        dr.setIncludeFieldNames((flags & 1) != 0);
        dr.setIncludeRowNumbers((flags & 2) != 0);

        boolean bBackgroundRefresh = (flags & 8) != 0;
        boolean resizeCF = (flags & 0x20) != 0;

        dr.setFillDownFormulasAdjacentToRange((flags & 0x80) != 0);
        int insertcells = 2;
        if ((flags & 0x40) != 0) {
            insertcells = 1;
        } else if ((flags & 0x2000) != 0) {
            insertcells = 3;
        }
        dr.setInsertMode((short) insertcells);

        switch (getWord() & 7) {
        case 1:
            dr.setCellFormattingMode((short) 2);
            break;
        case 2:
            dr.setCellFormattingMode((short) 3);
            break;
        case 3:
            dr.setCellFormattingMode((short) 1);
            break;
        case 4:
        case 5:
            dr.setCellFormattingMode((short) 5);
            break;
        default:
            break;
        }

        int pathLen = getWord();
        String documentPath = readString(pathLen);
        int documentLen = getWord();
        String document = readString(documentLen);

        if (pathLen > 1 || documentLen > 1) {

            XSLTDocument xslt = dr.getXSLTDocument();

            if (pathLen > 1) {
                xslt.setDocumentPath(documentPath);
            }
            if (documentLen > 1) {
                xslt.setDocument(document);
            }
        }

        readRecord();
        if (m_nRecordType == 63463) {
            readSXEXTF1(book, drc, dr, bBackgroundRefresh, resizeCF);
        } else {
            throwCorruptFile();
        }

        return dr;
    }

    /**
     * Read the data source of a data range.
     * @param book       given book.
     * @param collection DataRangeCollection.
     * @param dr         DataRangeImpl.
     * @param bBackgroundRefresh whether the source refreshes in the background.
     * @param resizeCF   adjust column width flag.
     * @throws Exception a general Exception.
     */
    void readSXEXTF1(BookImpl book, DataRangeCollection collection,
                     DataRangeImpl dr, boolean bBackgroundRefresh, boolean resizeCF) throws
            Exception {
        if (getF1Version() < 1792) {
            throwCorruptFile();
        }

        int sourceFlags = getWord();
        int handlerFlags = getWord();
        int startRow = getInt();
        startRow = (startRow < 1) ? 1 : startRow;

        int lineLimit = -1;

        if (getF1Version() >= 2816) {
            lineLimit = getInt();
        }

        char delimiter = (char) get();
        int nColumns = getInt();
        int[] dataPositions = null;

        if (nColumns > 0) {
            dataPositions = new int[nColumns];
        }

        for (int i = 0; i < nColumns; i++) {
            dataPositions[i] = getInt();
        }

        String name = readString(getWord());

        DataSourceCollectionImpl dataSourceCollection =
                book.getDataSourceCollectionImpl();
        Source ds = null;
        boolean bNewSource = true;

        try {
            dataSourceCollection.checkIfNameExists(name);
        } catch (F1Exception ex) {
            if (ex.getError() == 57) {
                bNewSource = false;
            }
        }

        if (bNewSource) {
            switch (sourceFlags & 7) {
            case 1:
                ds = dataSourceCollection.factory(name, 0);
                break;
            case 3:
                ds = dataSourceCollection.factory(name, 2);
                break;
            default:
                throwCorruptFile();
                break;
            }
        } else {
            ds = dataSourceCollection.find(name);
        }

        switch (handlerFlags & 7) {
        case 1:
            ds.setDataHandler(0);
            break;
        case 2:
            break;
        case 3: {
            ds.setDataHandler(2);
            DelimitedText tableData = (DelimitedText) ds.getDataHandler();

            tableData.setDelimiter(delimiter);
            tableData.setStartRow(startRow);
            tableData.setLineLimit(lineLimit);
            break;
        }
        case 4:
            ds.setDataHandler(3);
            break;
        case 5: {
            ds.setDataHandler(4);
            PositionalText tableData = (PositionalText) ds.getDataHandler();

            tableData.setStartRow(startRow);
            tableData.setLineLimit(lineLimit);
            tableData.setDataPositions(dataPositions);
            break;
        }
        default:
            throwCorruptFile();
            break;
        }

        readRecord();

        if (m_nRecordType != 205) {
            throwCorruptFile();
        }
        int length = getWord();

        if (length > 0) {
            String text = readString(length);

            ((Query) ds).setQuery(text);
        }

        readRecord();
        if (m_nRecordType != 205) {
            throwCorruptFile();
        }

        String dataSourceName = readString(getWord());

        if (ds.getType() == 2) {
            ((com.f1j.data.source.File) ds).setFilePath(dataSourceName);
        } else {
            ((Query) ds).setConnectionParameters(dataSourceName);
        }

        // read the parameter record
        readRecord();
        if (m_nRecordType != 63461) {
            throwCorruptFile();
        }
        int numparams = getInt();

        for (int i = 0; i < numparams; i++) {
            int paramType = getInt();
            String value = readString();

            if (ds instanceof ParameterizedQuery) {
                ((ParameterizedQuery) ds).setParameter(i, paramType, value);
            }
        }

        ds.setEnableBackgroundRefresh(bBackgroundRefresh);

        collection.setDataSource(dr, ds);
    }

    /**
     * Read the query records that follow a data range and are not used.
     * @param book Book.
     * @param dr DataRangeImpl
     * @return range.
     * @throws Exception a general exception.
     */
    DataRangeImpl readUnknowns(BookImpl book, DataRangeImpl dr) throws
            Exception {
        if (getF1Version() < 1792) {
            throwCorruptFile();
        }

        if (dr == null) {
            return null;
        }

        getShort();
        getShort();
        getShort();
        getShort();

        dr.setAdjustColWidth((getWord() & 2) != 0);
        getShort();
        getShort();
        get();
        get();
        readString(get());

        readRecord();
        if (m_nRecordType != 51) {
            throwCorruptFile();
        }

        getShort();
        getShort();
        getShort();
        getShort();
        getShort();
        getInt();
        getInt();
        getInt();
        getShort();
        getInt();

        return dr;
    }

    private void readReportParameter() throws Exception {
        m_book.getReportParameterCollection(false).readParameter(this);
    }

    private void readDataSource() throws Exception {
        int flags = getInt();
        int refreshIndex = get();
        String name = readString();
        short type = (short) (flags & 7);
        Source source = null;
        switch (type) {
        case 0: {
            String driverName = readString();
            String database = readString();
            String userName = readString();
            String password = readString();
            int optimization = (flags & 0x70000) >> 16;
            source = m_sheet.getBook().getDataSourceCollection().factory(name, type);
            JDBC jdbc = (JDBC) source;
            jdbc.setDriverName(driverName);
            jdbc.setDatabase(database);
            jdbc.setUserName(userName);
            jdbc.setPassword(password);
            jdbc.setConnectionUseOptimizationFlag(optimization);
            jdbc.setODBC((flags & 0x80000) != 0);
            break;
        }
        case 2: {
            String filePath = readString();
            source = m_sheet.getBook().getDataSourceCollection().factory(name, type);
            com.f1j.data.source.File file = (com.f1j.data.source.File) source;
            file.setFilePath(filePath);
            if ((flags & 0x10000) != 0) {
                file.saveCodePage(getShort());
                file.saveHandlerType(getInt());
            }
            break;
        }
        case 3:
            source = m_sheet.getBook().getDataSourceCollection().factory(name, type);
            ((OdaConnection) source).get(this);
            break;
        case 7: {
            String className = readString();
            int cbData = getInt();
            byte[] data = null;
            if (cbData > 0) {
                data = new byte[cbData];
                get(data, 0, cbData);
            }
            // only instantiate classes that are data plug-ins
            Class plugInClass = Class.forName(className, false, BifBookReader.class.getClassLoader());
            if (!DataPlugIn.class.isAssignableFrom(plugInClass)) {
                throw new ClassCastException(className);
            }
            DataPlugIn plugIn = (DataPlugIn) plugInClass.newInstance();
            source = m_sheet.getBook().getDataSourceCollection().factory(name, type, plugIn);
            ((PlugInSourceHolder) source).getPlugInSource().read(data);
            break;
        }
        default:
            break;
        }
        if (source != null) {
            source.setRefreshIndex(refreshIndex == 255 ? -1 : refreshIndex);
        }
        skip(bytesLeft());
    }

    private void readQueryCache() throws Exception {
        if (getReadParams().getReadQueryCache()) {
            String sourceName = readString();
            String queryName = readString();
            Source source = getBook().getDataSourceCollection().find(sourceName);
            if (source != null) {
                DataQuery query = source.getDataQueryCollection().find(queryName);
                if (query != null) {
                    query.readCache(this);
                }
            }
        }
    }

    private void readDataQuery() throws Exception {
        int flags = getInt();
        boolean bExtended = (flags & 0x8000) != 0;
        boolean bNewFormat = (flags & 0x4000) != 0;
        int refreshIndex = get();
        getInt();
        short codePage = getShort();
        int startRow = getInt();
        startRow = startRow < 1 ? 1 : startRow;
        int lineLimit = -1;
        if (getF1Version() >= 2816) {
            lineLimit = getInt();
        }
        char textQualifier = '\0';
        String delimiters;
        if (!bExtended) {
            StringBuffer sb = new StringBuffer(1);
            sb.append((char) getShort());
            delimiters = sb.toString();
        } else {
            textQualifier = (char) getShort();
            delimiters = readString();
        }
        int nPositions = getInt();
        int[] dataPositions = new int[nPositions];
        for (int i = 0; i < nPositions; i++) {
            dataPositions[i] = getInt();
        }
        int[] columnFormats = null;
        String[] columnNames = null;
        if (bExtended) {
            int nFormats = getInt();
            columnFormats = new int[nFormats];
            for (int i = 0; i < nFormats; i++) {
                columnFormats[i] = getInt();
            }
            int nNames = getInt();
            columnNames = new String[nNames];
            for (int i = 0; i < nNames; i++) {
                columnNames[i] = readString();
            }
        }
        String queryName = readString();
        String sourceName = readString();
        if (bNewFormat) {
            getShort();
        }
        int handlerType = (flags & 0xe) >> 1;
        boolean bConsecutiveAsOne = (flags & 0x20) != 0;
        Source source = m_sheet.getBook().getDataSourceCollection().find(sourceName);
        if (source != null && Handler.isValidType(handlerType)) {
            DataQuery query = source.getDataQueryCollection().factory(queryName);
            query.setRefreshIndex(refreshIndex == 255 ? -1 : refreshIndex);
            query.setDataHandlerType(handlerType);
            query.getDataHandler().setCodePage(codePage);
            query.setIs9xQueryOrLater(bNewFormat);
            switch (handlerType) {
            case 2: {
                DelimitedText dataHandler = (DelimitedText) query.getDataHandler();
                dataHandler.setDelimiters(delimiters);
                dataHandler.setStartRow(startRow);
                dataHandler.setLineLimit(lineLimit);
                dataHandler.setTreatConsecutiveDelimitersAsOne(bConsecutiveAsOne);
                dataHandler.setTextQualifier(textQualifier);
                for (int i = 0; columnNames != null && i < columnNames.length; i++) {
                    dataHandler.setColumnName(i, columnNames[i]);
                }
                for (int i = 0; columnFormats != null && i < columnFormats.length; i++) {
                    dataHandler.setColumnDataFormat(i, columnFormats[i]);
                }
                if (query instanceof FileQuery) {
                    ((FileQuery) query).syncMapperWithHandler();
                }
                break;
            }
            case 4: {
                PositionalText dataHandler = (PositionalText) query.getDataHandler();
                dataHandler.setDataPositions(dataPositions);
                dataHandler.setStartRow(startRow);
                dataHandler.setLineLimit(lineLimit);
                for (int i = 0; columnNames != null && i < columnNames.length; i++) {
                    dataHandler.setColumnName(i, columnNames[i]);
                }
                for (int i = 0; columnFormats != null && i < columnFormats.length; i++) {
                    dataHandler.setColumnDataFormat(i, columnFormats[i]);
                }
                if (query instanceof FileQuery) {
                    ((FileQuery) query).syncMapperWithHandler();
                }
                break;
            }
            case 5:
                source.setDataHandler(5);
                ((RSML) source.getDataHandler()).setFilePath(delimiters);
                break;
            default:
                break;
            }
            if (!bNewFormat) {
                switch (source.getType()) {
                case 0: {
                    boolean bStoredProcedure = (flags & 0x10000) != 0;
                    short fetchSize = getShort();
                    String queryText = readString();
                    DatabaseQuery databaseQuery = (DatabaseQuery) query;
                    databaseQuery.setFetchSize(fetchSize);
                    databaseQuery.setQuery(queryText, bStoredProcedure);
                    JdbcQuery jdbcQuery = (JdbcQuery) databaseQuery;
                    jdbcQuery.setQueryState(null);
                    if ((flags & 0x20000) != 0) {
                        jdbcQuery.readStateInfo(this);
                    }
                    jdbcQuery.initGroupingModelInfoModifier();
                    break;
                }
                default:
                    break;
                }
            } else {
                query.read(this);
            }
        }
        skip(bytesLeft());
    }

    private void readDataQueryIntermediateXmlOptions() throws Exception {
        String sourceName = readString();
        String queryName = readString();
        int nOptions = getInt();
        getInt();
        Source source = m_sheet.getBook().getDataSourceCollection().find(sourceName);
        if (source != null) {
            DataQuery query = source.getDataQueryCollection().find(queryName);
            if (query != null) {
                for (int i = 0; i < nOptions; i++) {
                    query.setIntermediateXmlOption(readString(), readString());
                }
            }
        }
        skip(bytesLeft());
    }

    private void readJdbcQueryParameter() throws Exception {
        int index = get();
        short flags = getShort();
        boolean bHasOptionalValue = (flags & 8) > 0;
        int dataType = getInt();
        String value = readString();
        String paramName = readString();
        String queryName = readString();
        String sourceName = readString();
        String optionalValue = bHasOptionalValue ? readString() : null;
        if (bytesLeft() > 3) {
            dataType = getInt();
        }
        Source source = m_sheet.getBook().getDataSourceCollection().find(sourceName);
        if (source != null) {
            DataQuery query = source.getDataQueryCollection().find(queryName);
            DatabaseQuery databaseQuery = (DatabaseQuery) query;
            if (databaseQuery != null) {
                DatabaseQueryParamCollectionImpl parameterCollection =
                        (DatabaseQueryParamCollectionImpl) databaseQuery.getParameterCollection();
                DatabaseQueryParameterImpl parameter = null;
                if ((flags & 1) != 0) {
                    if ((flags & 4) == 0 && (paramName.length() == 0 || (flags & 0x20) == 0)) {
                        paramName = DatabaseQueryParameterImpl.createName(m_book, query, index);
                    }
                    parameter = parameterCollection.addInputParameterInternal(index, flags,
                            (flags & 0x20) == 0 ? 16390 : dataType, value, optionalValue,
                            paramName, false, false);
                } else if ((flags & 2) != 0) {
                    parameter = parameterCollection.addOutputParameterInternal(index, dataType, paramName);
                }
                if (parameter != null && bytesLeft() > 0) {
                    parameter.setDataTypeName(StringHelpers.toNullIfPossible(readString(), true));
                }
            }
        }
        skip(bytesLeft());
    }

    /**
     * Copy the rest of the current record into a stream.
     * @param qstream the stream.
     * @throws java.lang.Exception thrown if any <code>Exception</code> occurred.
     */
    public final void read(QuickStream qstream) throws Exception {
        qstream.write(m_buf_seeJavaDoc, m_nBuf_seeJavaDoc,
                m_nRecordLength_seeJavaDoc - m_nBuf_seeJavaDoc);
        m_nBuf_seeJavaDoc = m_nRecordLength_seeJavaDoc;
    }

    // ---------------------------------------------------
    // Read old drawing objects
    // ---------------------------------------------------

    /**
     * Read an old-style drawing object.
     * @throws java.lang.Exception thrown if any <code>Exception</code> occurred.
     */
    void readOldObj() throws Exception {
        ShapeImpl s = null;
        ClientAnchorImpl a = new ClientAnchorImpl();
        ClientDataImpl clientData = new ClientDataImpl();

        skip(4);

        clientData.m_eType = getShort();

        clientData.m_nID = getWord();

        int flags = getWord();
        a.m_bDontSize = (flags & 0x0002) == 0;
        a.m_bDontMove = (flags & 0x0006) == 0;

        a.setCol1(getWord());
        a.m_nC1 = getShort();
        a.setRow1(getWord());
        a.m_nR1 = getShort();
        a.setCol2(getWord());
        a.m_nC2 = getShort();
        a.setRow2(getWord());
        a.m_nR2 = getShort();
        m_sheet.clientAnchorAPIToModel(a, a);

        int macroLength = getWord();
        skip(2);

        int macroFlag = get();

        skip(3);

        switch (clientData.m_eType) {
        case 1: { // line
            AutoShapeImpl line = new AutoShapeImpl(m_sheet.getDrawingImpl(), a, (short) 2);
            line.initProperties();
            s = line;
            readOldObjPen(s, clientData);
            readOldObjArrows(s);

            switch (get()) {
            case 0:
                s.m_bFlipV = s.m_bFlipH = false;
                break;
            case 1:
                s.m_bFlipH = true;
                s.m_bFlipV = false;
                break;
            case 2:
                s.m_bFlipV = s.m_bFlipH = true;
                break;
            case 3:
                s.m_bFlipH = false;
                s.m_bFlipV = true;
                break;
            default:
                break;
            }

            skip(1);

            readOldObjMacro(s, macroLength, macroFlag);
            break;
        }

        case 2: { // rectangle
            AutoShapeImpl rect = new AutoShapeImpl(m_sheet.getDrawingImpl(), a, (short) 0);
            rect.initProperties();
            s = rect;
            readOldObjRectangleBase(s, clientData);
            readOldObjMacro(s, macroLength, macroFlag);
            break;
        }

        case 3: { // oval
            AutoShapeImpl oval = new AutoShapeImpl(m_sheet.getDrawingImpl(), a, (short) 1);
            oval.initProperties();
            s = oval;
            readOldObjRectangleBase(s, clientData);
            readOldObjMacro(s, macroLength, macroFlag);
            break;
        }

        case 5: { // chart
            FcChartImpl chartObject = new FcChartImpl(m_sheet, a);
            chartObject.initProperties();
            s = chartObject;

            readOldObjRectangleBase(s, clientData);

            skip(2);

            skip(16);

            readOldObjMacro(s, macroLength, macroFlag);
            new BifChartReader(chartObject, this, false).read();
            break;
        }

        case 6: { // text box
            AutoShapeImpl textBox = new AutoShapeImpl(m_sheet.getDrawingImpl(), a, (short) 3);
            textBox.initProperties();
            s = textBox;
            readOldObjRectangleBase(s, clientData);

            short textsize = getShort();
            skip(2);
            short runsSize = getShort();
            skip(4);

            ClientTextboxImpl ct = (ClientTextboxImpl) s.m_ct;
            readTXOFormats(ct);

            skip(12);

            readOldObjMacro(s, macroLength, macroFlag);

            String txt;

            if (isExcelFile()) {
                TextConverter tc = beginNoUnicode();

                txt = readString(textsize);
                endNoUnicode(tc);
            } else {
                txt = readString(textsize);
            }

            if ((m_nBuf_seeJavaDoc % 2) != 0) {
                skip(1);    // pad byte
            }
            readTXORuns(ct.m_txt, txt, runsSize);
            break;
        }

        case 8: { // picture
            PictureImpl pic1 = new PictureImpl(m_sheet.getDrawingImpl(), a);
            pic1.initProperties();
            s = pic1;
            readOldObjRectangleBase(s, clientData);
            skip(16);
            readOldObjMacro(s, macroLength, macroFlag);
            skip(4);
            break;
        }

        default:
            break;
        }

        if (s != null) {
            clientData.setShape(s);
            s.m_cd = clientData;
            m_sheet.getDrawingImpl().addShape(s);
            clientData.setPrint((flags & 0x0400) != 0);
        }

        m_spLastOldObj = s;
    }

    /**
     * Read the macro of an old object.
     * @param s shape.
     * @param macroLength number of bytes skipped after the macro name.
     * @param macroFlag non-zero if a macro name follows.
     * @throws Exception a general exception.
     */
    void readOldObjMacro(ShapeImpl s, int macroLength, int macroFlag) throws Exception {
        if (isExcelFile()) {
            if (macroFlag > 0) {
                int len;

                if (getExcelVersion() >= 8) {
                    len = getShort();
                } else {
                    len = get();
                }
                TextConverter tc = beginNoUnicode();

                s.putString((short) 896, readString(len));
                endNoUnicode(tc);
                if ((m_nBuf_seeJavaDoc % 2) != 0) {
                    skip(1);    // pad byte
                }
            }
            skip(macroLength);
        }
    }

    /**
     * Read the fill and line of an old rectangle-based object.
     * @param s shape.
     * @param clientData client data.
     * @throws Exception a general exception.
     */
    void readOldObjRectangleBase(ShapeImpl s, ClientDataImpl
                                 clientData) throws Exception {
        readOldObjBrush(s, clientData);
        readOldObjPen(s, clientData);
        getWord();
    }

    /**
     * Read the fill of an old object.
     * @param s shape.
     * @param clientData client data.
     * @throws Exception a general Exception.
     */
    void readOldObjBrush(ShapeImpl s, ClientDataImpl clientData) throws
            Exception {
        byte bg = getByte();
        byte fg = getByte();
        byte patt = getByte();
        boolean bIsAuto = (get() & 1) != 0;

        if (bIsAuto) {
            s.putBool((short) 443, true);
            s.putInt((short) 384, 0);
            s.putInt((short) 385,
                     com.f1j.drawing.Helpers.getMsoColor(m_book.getPalette(),
                    1));
            s.putInt((short) 387,
                     com.f1j.drawing.Helpers.getMsoColor(m_book.getPalette(),
                    1));
        } else {
            s.putInt((short) 385,
                     com.f1j.drawing.Helpers.getMsoColor(m_book.getPalette(),
                    fixClr(patt == 1 ? (int) fg : (int) bg, 0)));
            s.putInt((short) 387,
                     com.f1j.drawing.Helpers.getMsoColor(m_book.getPalette(),
                    fixClr(patt == 1 ? (int) bg : (int) fg, 0)));

            GRObjectCompatibility.setDrawingPattern(s, (short) patt);
        }

        clientData.m_bAutoFill = bIsAuto;
    }

    /**
     * Read the line of an old object.
     * @param s shape.
     * @param clientData client data.
     * @throws Exception a general exception.
     */
    void readOldObjPen(ShapeImpl s, ClientDataImpl clientData) throws
                                                            Exception {
        int fg = fixClr(get(), 0);

        s.putInt((short) 448,
                 com.f1j.drawing.Helpers.getMsoColor(m_book.getPalette(), fg));
        if (isF1File()) {
            GRObjectCompatibility.setDrawingPenStyle(s, get());
            GRObjectCompatibility.setDrawingPenWeight(s, getShort());
        } else {
            int ltmp = get();
            if (ltmp != 5 && ltmp != 255) {
                int dashStyle;

                switch (ltmp) {
                case 1:
                    dashStyle = 6;
                    break;
                case 2:
                    dashStyle = 2;
                    break;
                case 3:
                    dashStyle = 8;
                    break;
                case 4:
                    dashStyle = 10;
                    break;
                case 6:
                case 7:
                case 8:
                    dashStyle = 2;
                    break;
                default:
                    dashStyle = 0;
                    break;
                }
                s.putInt((short) 462, dashStyle);
            } else {
                s.putBool((short) 508, false);
            }

            int lWidth;

            switch (get()) {
            case 1:
                lWidth = 12700;
                break;
            case 2:
                lWidth = 12700 * 2;
                break;
            case 3:
                lWidth = 12700 * 3;
                break;
            default:
                lWidth = 0;
                break;
            }
            s.putInt((short) 459, lWidth);
        }
        clientData.m_bAutoLine = (get() & 1) != 0;
    }

    /**
     * Read the arrow heads of an old line object.
     * @param s shape.
     * @throws Exception a general exception.
     */
    void readOldObjArrows(ShapeImpl s) throws Exception {
        int arrow = getWord();
        int nType = arrow & 0x000F;
        int nSize = (arrow & 0x00F0) >> 4;
        int nWidth = (arrow & 0x0F00) >> 8;
        int nHeadType = 0;
        int nTailType = 0;

        switch (nType) {
        case 1:
            nTailType = 5;
            break;
        case 2:
            nTailType = 1;
            break;
        case 3:
            nTailType = 5;
            nHeadType = 5;
            break;
        case 4:
            nTailType = 1;
            nHeadType = 1;
            break;
        case 5:
            nTailType = 2;
            break;
        case 6:
            nTailType = 3;
            break;
        case 7:
            nTailType = 4;
            break;
        case 8:
            nHeadType = 5;
            break;
        case 9:
            nHeadType = 1;
            break;
        case 10:
            nHeadType = 2;
            break;
        case 11:
            nHeadType = 3;
            break;
        case 12:
            nHeadType = 4;
            break;
        case 13:
            nTailType = 2;
            nHeadType = 2;
            break;
        case 14:
            nTailType = 3;
            nHeadType = 3;
            break;
        case 15:
            nTailType = 4;
            nHeadType = 4;
            break;
        default:
            break;
        }

        if (nHeadType != 0) {
            s.putInt((short) 464, nHeadType);
            s.putInt((short) 466, nSize);
            s.putInt((short) 467, nWidth);
        }

        if (nTailType != 0) {
            s.putInt((short) 465, nTailType);
            s.putInt((short) 468, nSize);
            s.putInt((short) 469, nWidth);
        }
    }

    /**
    * Prepare for reading non-Unicode strings.
    *
    * @return old TextConverter
    */
    protected TextConverter beginNoUnicode() {
        m_bUnicode = false;
        TextConverter ret = m_tc;

        if (m_tc == null) {
            m_tc = Locale.getTextConverter(m_sheet.getBook().getGroup().
                                           getCodePage());
        }

        if (m_cvtStringBuf == null) {
            m_cvtStringBuf = new byte[64];
        }

        return ret;
    }

    /**
    * Restore Unicode string reading.
    *
    * @param tc TextConverter from prior call to beginNoUnicode()
    */
    protected void endNoUnicode(TextConverter tc) {
        m_bUnicode = true;
        m_tc = tc;
    }

    /**
     * Read an object record.
     * @param sp shape.
     * @return the shape, or null.
     * @throws java.lang.Exception thrown if any <code>Exception</code> occurred.
     */
    /**
     * Reads a formula of an object's subrecord in the file's own form: its length, 4 unused bytes
     * and the tokens.
     */
    private CalcFormula readObjFormula() throws Exception {
        int cch = getWord();
        getInt();
        return readFormula(m_sheet, 0, 0, m_nBuf_seeJavaDoc, cch, cch, 0);
    }

    ShapeImpl readObj(ShapeImpl sp) throws Exception {
        if (sp == null) {
            return null;
        }

        ClientDataImpl cd = null;

        main:
        while (bytesLeft() >= 4) {
            short type = getShort();
            int length = getWord();

            if (length > bytesLeft()) {
                length = bytesLeft();
            }

            int iEnd = length + m_nBuf_seeJavaDoc;

            switch (type) {
            case 0:
                break main;

            case 13:
                return null;

            case 14: // cell link of a list
                if ((cd != null) && (cd.m_fc != null) &&
                    (cd.m_fc.getModel() instanceof ListBoxModel)) {
                    CalcFormula formula = getF1Version() >= 1792 ? readFormulaFromIndex(0)
                        : readObjFormula();
                    if (formula != null) {
                        ((ListBoxModel) cd.m_fc.getModel()).setCellLink(formula, false);
                    }
                }
                break;

            case 19: // list box data
                if ((cd != null) && (cd.m_fc != null) &&
                    (cd.m_fc.getModel() instanceof ListBoxModel)) {
                    ListBoxModel m = (ListBoxModel) cd.m_fc.getModel();

                    if (getF1Version() >= 1792) {
                        CalcFormula formula = readFormulaFromIndex(0);

                        if (formula != null) {
                            m.setRange(formula, false);
                        }
                    } else {
                        short cch = getShort();

                        if (cch > 0) {
                            // the input range as the writer puts it: its length, 4 bytes, the
                            // formula and a pad byte
                            CalcFormula formula = readObjFormula();
                            if (formula != null) {
                                m.setRange(formula, false);
                            }
                            m_nBuf_seeJavaDoc = iEnd - length + 2 + cch;
                        }
                    }
                    short cLines = getShort();
                    short iSel = getShort();
                    short grbit = getShort();

                    m.setUse3dShading((grbit & 8) == 0);
                    switch (cd.m_eType) {
                    case 20: {
                        boolean bDropDown = (grbit & 1) != 0;
                        FcComboBox.Model cbModel = (FcComboBox.Model) m;

                        getShort();
                        short style = getShort();
                        cbModel.setType(style & 3);
                        cbModel.setUseSpecialColor((style & 8) != 0);
                        cbModel.setMaxLines(getShort());
                        cbModel.setMinWidth(getShort());

                        if (!bDropDown) {
                            return null;
                        }
                        switch ((short) ((grbit & 0x0F00) >> 8)) {
                        case 1:
                            cbModel.getHandler().setType((short) 1);
                            break;

                        case 3:
                            cbModel.setHandler(new FilterComboBoxHandler(cbModel));
                            break;

                        default:
                            return null;
                        }
                        break;
                    }
                    default:
                        break;
                    }

                    m.setNumItems(cLines);
                    m.setSelection(iSel, false);
                }
                break;

            case 21: { // common object data
                cd = new ClientDataImpl(sp);
                cd.m_eType = getShort();
                cd.m_nID = getWord();

                int flags = getWord();
                cd.m_bLocked = (flags & 0x0001) != 0;
                cd.setPrint((flags & 0x0010) != 0);
                cd.m_bAlwaysLocked = (flags & 0x0100) != 0;
                cd.m_bAutoFill = (flags & 0x2000) != 0;
                cd.m_bAutoLine = (flags & 0x4000) != 0;
                m_sheet.m_nLastObjID = Math.max(m_sheet.m_nLastObjID,
                                                cd.m_nID);

                switch (cd.m_eType) {
                case 5:
                    if (!(sp instanceof FormControl.Stub)) {
                        throwCorruptFile();
                    }
                    cd.setShape(sp = new FcChartImpl(m_sheet, (FormControl.Stub) sp));
                    break;
                case 20:
                    if (!(sp instanceof FormControl.Stub)) {
                        throwCorruptFile();
                    }
                    cd.setShape(sp = new FcComboBox(m_sheet, (FormControl.Stub) sp));
                    break;
                default:
                    break;
                }
                break;
            }

            default:
                break;
            }

            if (m_nBuf_seeJavaDoc > iEnd) {
                throwCorruptFile();
            }

            m_nBuf_seeJavaDoc = iEnd;
        }

        sp.m_cd = cd;

        switch (cd.m_eType) {
        case 5:
            new BifChartReader((FcChartImpl) sp, this, false).read();
            break;
        default:
            break;
        }

        return sp;
    }

    /**
     * Get the escher reader.
     */
    EscherReader getEscherReader() {
        if (m_escherReader == null) {
            m_escherReader = new EscherReader(this);
        }
        return m_escherReader;
    }

    // ---------------------------------------------------------------------------
    // EscherReaderClient interface
    // ---------------------------------------------------------------------------
    public int getMoreBytes(Object client) throws Exception {
        readRecord();
        if (m_nRecordType == 93) {
            readRecord();
        }

        if (m_nRecordType == 438) {
            skip(10);

            if (getWord() != 0) {
                readRecord();
                if (m_nRecordType != 60) {
                    throwCorruptFile();
                }

                readRecord();
                if (m_nRecordType != 60) {
                    throwCorruptFile();
                }
            }

            readRecord();
        }

        if (m_nRecordType == 127) {
            getWord();
            getWord();
            skip(getInt());

            readRecord();
        }

        if (m_nRecordType == 2057) {
            skipBOFRec();

            readRecord();
        }

        if (m_nRecordType != 236 && m_nRecordType != 235 &&
            m_nRecordType != 4198 && m_nRecordType != 60) {
            throwCorruptFile();
        }

        return m_nBuf_seeJavaDoc = m_nRecordLength_seeJavaDoc;
    }

    /**
    * Skip the records up to the end of the current substream.
    */
    private void skipBOFRec() throws Exception {
        while (m_nRecordType != 10) {
            readRecord();

            if (m_nRecordType == 2057) {
                skipBOFRec();
            }
        }
    }

    public final int getInt(byte[] b, int offset, int count) {
        int val = 0;

        for (int i = 0; i < count; i++) {
            val |= (b[offset++] & 0xFF) << (8 * i);
        }
        return val;
    }

    public void initDrawingClient(DrawingClient client, com.f1j.drawing.DrawingImpl drawing) {
        SheetImpl.fromDrawingClient(client).setDrawing(drawing, getFileReadingPermit());
    }

    public ClientAnchor readClientAnchor(Object client, byte[] data,
                                         int offset, int length) throws
            Exception {
        if (length < 18) {
            throwCorruptFile();
        }
        ClientAnchorImpl cai = new ClientAnchorImpl();

        int flags = getInt(data, offset + 0, 2);

        cai.m_bDontMove = (flags & 0x01) != 0;
        cai.m_bDontSize = (flags & 0x02) != 0;
        cai.setCol1(getInt(data, offset + 2, 2));
        cai.m_nC1 = (short) getInt(data, offset + 4, 2);
        cai.setRow1(getInt(data, offset + 6, 2));
        cai.m_nR1 = (short) getInt(data, offset + 8, 2);
        cai.setCol2(getInt(data, offset + 10, 2));
        cai.m_nC2 = (short) getInt(data, offset + 12, 2);
        cai.setRow2(getInt(data, offset + 14, 2));
        cai.m_nR2 = (short) getInt(data, offset + 16, 2);

        m_sheet.clientAnchorAPIToModel(cai, cai);
        return cai;
    }

    public ShapeImpl readClientData(Object client, ShapeImpl shape,
                                    byte[] data, int offset, int length) throws
            Exception {
        if (client == m_sheet) {
            if (bytesLeft() != 0) {
                throwCorruptFile();
            }
            readRecord();
            if (m_nRecordType != 93) {
                throwCorruptFile();
            }
            shape = readObj(shape);
            m_nBuf_seeJavaDoc = m_nRecordLength_seeJavaDoc;
        }
        return shape;
    }

    public void readClientTextbox(Object client, ShapeImpl shape, byte[] data,
                                  int offset, int length) throws Exception {
        if (client == m_sheet) {
            if (bytesLeft() != 0) {
                throwCorruptFile();
            }
            readRecord();
            if (m_nRecordType != 438) {
                throwCorruptFile();
            }
            ClientTextboxImpl clientTextbox = new ClientTextboxImpl();

            readTXOFormats(clientTextbox);

            skip(6);

            short textLen = getShort();
            short runsLen = getShort();

            skip(4);

            if (textLen > 0) {
                readRecord();
                if (m_nRecordType != 60) {
                    throwCorruptFile();
                }
                String txt = readString(textLen);

                readRecord();
                if (m_nRecordType != 60) {
                    throwCorruptFile();
                }
                readTXORuns(clientTextbox.m_txt, txt, runsLen);
            }

            shape.m_ct = clientTextbox;

            m_nBuf_seeJavaDoc = m_nRecordLength_seeJavaDoc;
        }
    }

    private void readTXOFormats(ClientTextboxImpl ct) throws Exception {
        MFText t = ct.m_txt;

        short options = getShort();

        short halign = (short) ((options & 0xe) >> 1);
        short valign = (short) ((options & 0x70) >> 4);

        t.setHorizontalAlignment(MFTextStyle.fixHorzAlignment(halign));
        t.setVerticalAlignment(MFTextStyle.fixVertAlignment(valign));
        ct.m_bLocked = (options & 0x200) != 0;
        t.setOrientationType(getShort());
    }

    private void readTXORuns(MFText text, String txt, int runsLen) throws
            Exception {
        // 8 bytes per run, the last run is the terminator
        int nRuns = runsLen > 0 ? runsLen / 8 - 1 : 0;
        Font[] f = new Font[nRuns];
        int[] at = new int[nRuns];

        for (int i = 0; i < nRuns; i++) {
            at[i] = getWord();
            f[i] = m_book.makeFont(getWord());
            skip(4);
        }
        skip(8);
        text.setText(txt, f, at);
    }

    public Region readRegion() throws com.f1j.util.InvalidFileException, IOException {
        Region region = new Region();
        int cAreas = getInt();

        if (cAreas > 0) {
            String sheetName = readString();
            int nFirstRow = getInt();
            int nFirstCol = getInt();
            int nLastRow = getInt();
            int nLastCol = getInt();
            region.set(m_book.findSheet(sheetName), nFirstRow, nFirstCol,
                       nLastRow, nLastCol);
            for (int i = 1; i < cAreas; i++) {
                nFirstRow = getInt();
                nFirstCol = getInt();
                nLastRow = getInt();
                nLastCol = getInt();
                region.add(nFirstRow, nFirstCol, nLastRow, nLastCol);
            }

            return region;
        }

        return region;
    }

    public void readCustomFormat(CustomFormat cf) throws com.f1j.util.InvalidFileException,
            IOException {
        int otherProps = get();

        cf.setIsHAlignDefined((otherProps & 0x01) == 0);
        cf.setIsVAlignDefined((otherProps & 0x02) == 0);
        cf.setIsWrapDefined((otherProps & 0x04) == 0);
        cf.setIsRotateDefined((otherProps & 0x08) == 0);
        cf.setIsJustifyDefined((otherProps & 0x10) == 0);
        cf.setIsIndentDefined((otherProps & 0x20) == 0);
        cf.setIsShrinkToFitDefined((otherProps & 0x40) == 0);

        int otherProps2 = get();

        cf.setIsLockedDefined((otherProps2 & 0x01) == 0);
        cf.setIsHiddenDefined((otherProps2 & 0x02) == 0);
        cf.setIsLeftBorderDefined((otherProps2 & 0x04) == 0);
        cf.setIsRightBorderDefined((otherProps2 & 0x08) == 0);
        cf.setIsTopBorderDefined((otherProps2 & 0x10) == 0);
        cf.setIsBottomBorderDefined((otherProps2 & 0x20) == 0);

        int otherProps3 = get();

        cf.setIsFillPatternDefined((otherProps3 & 0x01) == 0);
        cf.setIsPatternBGDefined((otherProps3 & 0x02) == 0);
        cf.setIsPatternFGDefined((otherProps3 & 0x04) == 0);

        int otherProps4 = get();

        cf.setIsValueFormatDefined((otherProps4 & 0x02) != 0);
        cf.setIsFontDefined((otherProps4 & 0x04) != 0);
        cf.setIsAlignDefined((otherProps4 & 0x08) != 0);
        cf.setIsBorderDefined((otherProps4 & 0x10) != 0);
        cf.setIsPatternDefined((otherProps4 & 0x20) != 0);
        cf.setIsProtectDefined((otherProps4 & 0x40) != 0);

        cf.setIsCustomValueFormat((getShort() & 0x01) != 0);

        // ValueFormat
        if (cf.isValueFormatDefined()) {
            ValueFormat vf;

            if (cf.isCustomValueFormat()) {
                skip(2);

                readStringParser();

                ValueFormat customVf = new ValueFormat(0, false);
                BasicLocaleInfo basicLocaleInfo = m_book.getGroup().
                        getBasicLocaleInfo(1073741825);

                if (!customVf.parse(m_book.getGroup(),
                              m_stringParser,
                              null,
                              basicLocaleInfo)) {
                    m_stringParser.restart();
                    customVf.m_cbBadFormat =
                            new CharBuffer(m_stringParser.toString());
                }

                vf = m_book.newValueFormat(customVf);
            } else {
                skip(1);
                int iValueFormat = get();

                vf = m_book.makeValueFormat(iValueFormat, 0, true);
            }
            cf.setValueFormat(vf);
        }

        // Font
        if (cf.isFontDefined()) {
            skip(64);

            int fontSize = getInt();

            cf.setIsFontSizeDefined(fontSize != -1);
            if (cf.isFontSizeDefined()) {
                cf.setFontSizeTwips(fontSize);
            }

            int fontStyle = get();

            cf.setIsFontItalic((fontStyle & 0x02) != 0);
            cf.setIsFontStrikeout((fontStyle & 0x80) != 0);
            skip(3);

            cf.setIsFontBold(getWord() > 400);
            skip(2);

            cf.setFontUnderline((short) (get() & 0x1F));
            skip(3);

            int fontColorIndex = getInt();

            cf.setIsFontColorDefined(fontColorIndex >= 0);
            if (cf.isFontColorDefined()) {
                cf.setFontColor(fixClr((short) fontColorIndex, 0));
            }

            skip(4);
            short fontStyle2 = getShort();

            cf.setIsFontItalicDefined((fontStyle2 & 0x02) == 0);
            cf.setIsFontStrikeoutDefined((fontStyle2 & 0x80) == 0);
            skip(6);

            cf.setIsFontUnderlineDefined(getWord() == 0);
            skip(2);

            cf.setIsFontBoldDefined(getWord() == 0);
            skip(16);

            cf.setIsFontStyleDefined(cf.isFontBoldDefined() |
                                     cf.isFontItalicDefined());
        }

        // Alignment
        if (cf.isAlignDefined()) {
            short align = getShort();

            cf.setHAlignment(align & 0x07);
            cf.setIsWrap(((align & 0x08) != 0));
            cf.setVAlignment((align & 0x70) >> 4);
            cf.setRotation(calculateOrientation((align & 0xFF00) >> 8));

            short indentInfo = getShort();

            cf.setIndent(indentInfo & 0x0F);
            cf.setIsShrinkToFit((indentInfo & 0x10) != 0);
            skip(4);
        } else {
            cf.setIsHAlignDefined(false);
            cf.setIsVAlignDefined(false);
            cf.setIsWrapDefined(false);
            cf.setIsRotateDefined(false);
            cf.setIsJustifyDefined(false);
            cf.setIsIndentDefined(false);
            cf.setIsShrinkToFitDefined(false);
        }

        // Border
        if (cf.isBorderDefined()) {
            int borderLine1 = getWord();
            int borderLine2 = getWord();
            int borderColors = getInt();

            cf.getBorder().set((borderLine1 & 0x000F),
                               (borderLine1 & 0x0F00) >> 8,
                               (borderLine1 & 0x00F0) >> 4,
                               (borderLine1 & 0xF000) >> 12,
                               (borderColors & 0x01E00000) >> 21,
                               fixClr(borderLine2 & 0x007F, 0),
                               fixClr(borderColors & 0x007F, 0),
                               fixClr((borderLine2 & 0x3F80) >> 7, 0),
                               fixClr((borderColors & 0x3F80) >> 7, 0),
                               fixClr((borderColors & 0x1FC000) >> 14, 0),
                               (borderLine2 & 0x8000) != 0,
                               (borderLine2 & 0x4000) != 0);
        } else {
            cf.setIsTopBorderDefined(false);
            cf.setIsLeftBorderDefined(false);
            cf.setIsBottomBorderDefined(false);
            cf.setIsRightBorderDefined(false);
        }

        // Pattern
        if (cf.isPatternDefined()) {
            cf.setFillPattern((byte) ((getWord() & 0xFC00) >> 10));
            int patternColor = getWord();

            cf.setFGColor((byte) fixClr((patternColor & 0x3F80) >> 7, 0));
            cf.setBGColor((byte) fixClr(patternColor & 0x007F, 1));

            // a defined foreground color without a pattern means a solid fill
            if (cf.isPatternFGDefined() && !cf.isFillPatternDefined()) {
                cf.setFillPattern((byte) 0x01);
            }
            cf.setIsFillPatternDefined(true);
        } else {
            cf.setIsFillPatternDefined(false);
            cf.setIsPatternFGDefined(false);
            cf.setIsPatternBGDefined(false);
        }

        // Protection
        if (cf.isProtectDefined()) {
            short protection = getShort();

            cf.setIsLocked((protection & 0x01) != 0);
            cf.setIsHidden((protection & 0x02) != 0);
        } else {
            cf.setIsLocked(false);
            cf.setIsHidden(false);
        }
    }

    /**
     * Convert a file text rotation to degrees.
     * @param rotation rotation as stored in the file.
     * @return the rotation.
     */
    private int calculateOrientation(int rotation) {
        int degrees;
        if (rotation > 90) {
            if (rotation > 180) {
                if (rotation == 255) {
                    degrees = 91; // stacked text
                } else {
                    degrees = 0;
                }
            } else {
                degrees = 90 - rotation;
            }
        } else {
            degrees = rotation;
        }
        return degrees;
    }

    private static FileReadingPermit getFileReadingPermit() {
        return s_permit;
    }

    private static FileReadingPermit s_permit = new FileReadingPermit() {};

}
