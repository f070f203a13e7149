/*
 * Builds in-memory pivot tables from the pivot records of a binary workbook stream. The records
 * are handled by one state machine whose state lives in the base class. A cache record reads a
 * pivot cache and its data source. A view record then starts a pivot range, followed by field,
 * item, orientation, line-item and extension records, and finally optional selection, format and
 * auto-format records. State -1 marks records whose cache or view could not be used; handlers that
 * check for it consume nothing further and return. After the whole book is read, onBookFinished
 * completes the pivot group and every range created along the way.
 */
package com.f1j.ss.pivot;

import com.f1j.io.Constants;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifRecords;
import com.f1j.ss.BookImpl;
import com.f1j.ss.ConsolidationProducer;
import com.f1j.ss.FcComboBox;
import com.f1j.ss.SheetImpl;
import com.f1j.util.Array;
import com.f1j.util.BitIterator;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.InvalidFileException;

import java.io.IOException;
import java.util.Iterator;

/**
 * Per-view counters read from the view record are kept in fields because later records in the same
 * view (field lists, page fields, line items, formats) need them to know how many entries to read.
 * m_field is the field most recently created by readSxVD; readSxVI and readSxVDEx update that
 * field.
 */
public class BifReader extends BifReaderBase implements com.f1j.ss.BifReader.SubReader, BifRecords, Constants, BifConstants {
    /**
     * readSxVDEx reads its trailing subtotal alias only when the record is longer than this many
     * bytes.
     */
    private static final short kExcel97SxVDExLength = 14;
    private final BookImpl m_book;
    private final int m_bifVersion;
    /**
     * Every pivot range created by readSxView, including ones never attached to a sheet, so that
     * onBookFinished can call finishRead on each of them.
     */
    private final Array m_pivotRanges;
    private FieldImpl m_field;
    /**
     * Index of the last field created; readSxView resets it to -1, so the first readSxVD of a view
     * creates field 0.
     */
    private int m_fieldCount;
    private int m_numRowFields;
    private int m_numColumnFields;
    private int m_numPageFields;
    private int m_numDataFields;
    private int m_numDataRows;
    private int m_numDataColumns;
    /**
     * Number of format rules announced by readSxEx; readSxFormat treats reading more than this as
     * a corrupt file.
     */
    private int m_numFormats;
    private Format m_format;

    /**
     * Starts in state 0 with no current cache, which is one of the states from which readSxIDStm
     * accepts the first cache record.
     */
    public BifReader(BookImpl book, BifBookReader reader, int bifVersion) {
        super(reader);

        setState((short) 0);
        m_book = book;
        m_bifVersion = bifVersion;
        m_pivotRanges = new Array(PivotRangeImpl.class);
        setCache(null);
    }

    protected BifBookReader getBookReader() {
        return (BifBookReader) getReader();
    }

    protected BookImpl getBook() {
        return m_book;
    }

    /**
     * Returns true when the record was consumed here. Books with a version below 8, and any type
     * not listed, return false so that the caller handles the record instead. Records 81, 82, 227
     * and 437 are normally read inside readSxIDStm through nextRecord, so if one arrives here on
     * its own it is reported as not handled.
     */
    public boolean read(int recordType, SheetImpl sheet) throws Exception {
        // 老版本abort
        if (m_bifVersion < 8) {
            return false;
        }

        boolean done = true;

        switch (recordType) {
            case 213:
                readSxIDStm();
                break;
            case 178:
                readSxVI();
                break;
            case 180:
                readSxIVD();
                break;
            case 182:
                readSxPI(sheet);
                break;
            case 181:
                readSxLI();
                break;
            case 197:
                readSxDI();
                break;
            case 256:
                readSxVDEx();
                break;
            case 176:
                readSxView(sheet);
                break;
            case 241:
                readSxEx(sheet);
                break;
            case 177:
                readSxVD();
                break;
            case 251:
                readSxFormat();
                break;
            case 247:
                readSxSelect();
                break;
            case 2064:
                readSxAutoFmt();
                break;
            case 2148:
                readSxUnk864();
                break;
            case 240:
                readSxRule();
                break;

            case 81:
            case 82:
            case 227:
            case 437:
                done = false;
                break;

            default:
                done = false;
        }

        return done;
    }

    /**
     * Runs only when the book has a pivot group. The group is compacted and finished before the
     * ranges, so each range's finishRead sees the final cache set.
     */
    public void onBookFinished() throws F1Exception {
        if (m_book.hasPivotGroup()) {
            m_book.getPivotGroupImpl().compact();
            m_book.getPivotGroupImpl().finishRead();

            for (Iterator it = m_pivotRanges.iterator(); it.hasNext(); ) {
                PivotRangeImpl pivotRange = (PivotRangeImpl) it.next();
                pivotRange.finishRead();
            }
        }
    }

    /**
     * Accepted only at the start, after a cache whose source was read (3), or after a skipped
     * cache (-1). A fresh cache is registered with the pivot group before its stream is read, so
     * the cache index read here and the registration line up.
     */
    private void readSxIDStm() throws Exception {
        if (getState() != 0 && getState() != 3 && getState() != -1) {
            com.f1j.ss.BifReader.throwCorruptFile();
        }

        setState((short) 1);
        setCache(new CacheImpl(m_book));

        short cacheIndex = getReader().getShort();

        m_book.getPivotGroupImpl().addCache(getCache());

        BifCacheReader cacheReader = new BifCacheReader(this, cacheIndex);
        try {
            cacheReader.read(getCache());
        } finally {
            // release the stream even if reading failed
            cacheReader.releaseStream();
        }

        // The 227 record must follow immediately; readSxVS advances the state from 1 to 2, which
        // readCache relies on.
        nextRecord(227);
        readSxVS();

        // The next record decides the data source. Types 81, 82 and 437 read a consolidation range
        // (source type 0), and 63448 reads a file/source pair (source type 3). Type 208 and type
        // 220 both drop the current cache and switch to state -1, so the views that use it are
        // skipped.
        switch (getReader().peekRecord()) {
            case 81:
                nextRecord(81);
                readCache(0);
                break;
            case 82:
                nextRecord(82);
                readCache(0);
                break;
            case 437:
                nextRecord(437);
                readCache(0);
                break;
            case 63448:
                nextRecord(63448);
                readCache(3);
                break;
            case 208:
                nextRecord(208);

                // Consumes every 81 record that follows, so that none of them reaches read() as a
                // stray record.
                while (getReader().peekRecord() == 81) {
                    nextRecord(81);
                }

                setCache(null);
                setState((short) -1);
                break;
            case 220:

                // 没有缓存本地数据

                nextRecord(220);

                // Trailing 205 records are consumed for the same reason. Unlike the 208 case, the
                // cache is also removed from the pivot group.
                while (getReader().peekRecord() == 205) {
                    nextRecord(205);
                }

                m_book.getPivotGroupImpl().clearCache(getCache());
                setCache(null);
                setState((short) -1);
                break;
            default:
                // Any other following record type is treated as a corrupt file.
                com.f1j.ss.BifReader.throwCorruptFile();
        }
    }

    /**
     * Builds a producer only when the cache's stored source type equals the one implied by the
     * record. Otherwise nothing is read, the state stays 2 and the method returns false. For
     * source type 3, two strings are read in order (file, then source); other types read a
     * consolidation range through the book reader's calc reader.
     */
    private boolean readCache(int dataSourceType) throws Exception {
        if (getCache().getDataSourceType() == dataSourceType) {

            setState((short) 3);

            ConsolidationProducer consProducer;

            if (dataSourceType == 3) {
                String file = getReader().getString();
                String source = getReader().getString();

                consProducer = F1DataSource.create(getBook(), getCache(), file, source);
            } else {
                consProducer = getBookReader().getCalcReader().readConsolidationRange(getBookReader(), true);
            }

            getCache().setProducer(consProducer);
            return true;
        }
        return false;
    }

    /**
     * Must run while the state is exactly 1, i.e. right after the cache stream was read. The short
     * it reads is discarded.
     */
    private void readSxVS() throws InvalidFileException, IOException {
        if (getState() != 1) {
            com.f1j.ss.BifReader.throwCorruptFile();
        }
        setState((short) 2);
        getReader().getShort();
    }

    /**
     * Accepted in any state and starts a new view. If the cache id does not name a known cache,
     * the state becomes -1 and the pivot range is cleared. Every later record of this view is then
     * skipped until the next view or cache record.
     */
    private void readSxView(SheetImpl sheet) throws InvalidFileException, IOException {
        int rRowFirst = getReader().readRow();
        int rRowLast = getReader().readRow();
        int cFirst = getReader().readCol();
        int cLast = getReader().readCol();

        int rFirstHeading = getReader().readRow();
        // A heading row read as smaller than the first row of the range is shifted up by
        // 268435456, so that it never precedes rRowFirst.
        if (rFirstHeading < rRowFirst) {
            rFirstHeading += 268435456;
        }

        int rFirstData = getReader().readRow();
        if (rFirstData < rRowFirst) {
            rFirstData += 268435456;
        }

        int cFirstData = getReader().readCol();
        int cacheId = getReader().getWord();

        setCache(m_book.getPivotGroupImpl().getCacheImpl(cacheId));

        if (getCache() == null) {
            setState((short) -1);
            setPivotRange(null);
            return;
        }

        setState((short) 4);

        setPivotRange(new PivotRangeImpl(m_book, sheet, getCache()));
        // The range is tracked for onBookFinished here, but it is attached to the sheet only
        // later, in readSxEx.
        m_pivotRanges.add(getPivotRange());
        getPivotRange().setBounds(rRowFirst, cFirst, rRowLast, cLast);
        getPivotRange().setFirstHeadingRow(rFirstHeading);
        getPivotRange().setFirstDataRow(rFirstData);
        getPivotRange().setFirstDataColumn(cFirstData);

        getReader().skip(2);

        // A word value of 1 selects default area 1; every other value selects 2.
        getPivotRange().setDataDefaultArea((getReader().getWord() == 1) ? (short) 1 : (short) 2);
        getPivotRange().setDataDefaultIndex(getReader().getShort());

        getReader().getWord();

        m_numRowFields = getReader().getWord();
        m_numColumnFields = getReader().getWord();
        m_numPageFields = getReader().getWord();
        m_numDataFields = getReader().getWord();

        // The four counts size the areas up front. readSxIVD, readSxPI and readSxLI later loop
        // exactly these many times.
        getPivotRange().getRowArea().setFieldsSize(m_numRowFields);
        getPivotRange().getColumnArea().setFieldsSize(m_numColumnFields);
        getPivotRange().getPageArea().setFieldsSize(m_numPageFields);
        getPivotRange().getDataArea().setFieldsSize(m_numDataFields);

        m_numDataRows = getReader().readExcelWordOrF1Int(); // 行数据
        m_numDataColumns = getReader().getWord(); // 列数据

        // Each flag bit maps to one boolean of the range. For example, flags 0x0009 sets the row
        // grand total and auto-format-applied and clears all the others.
        int flags = getReader().readExcelWordOrF1Int();
        getPivotRange().setHasRowGrandTotal((flags & 0x0001) != 0);
        getPivotRange().setHasColumnGrandTotal((flags & 0x0002) != 0);
        getPivotRange().setHasAutoFormatApplied((flags & 0x0008) != 0);
        getPivotRange().setHasWidthHeightAutoFormatApplied((flags & 0x0010) != 0);
        getPivotRange().setHasFontAutoFormatApplied((flags & 0x0020) != 0);
        getPivotRange().setHasAlignAutoFormatApplied((flags & 0x0040) != 0);
        getPivotRange().setHasBorderAutoFormatApplied((flags & 0x0080) != 0);
        getPivotRange().setHasPatternAutoFormatApplied((flags & 0x0100) != 0);
        getPivotRange().setHasNumberAutoFormatApplied((flags & 0x0200) != 0);

        getReader().skip(2);

        short cLenName = getReader().getShort();
        short cLenDataField = getReader().getShort();

        if (cLenName > 0) {
            getPivotRange().setName(new CharBuffer(getReader().readString(cLenName)));
        }

        if (cLenDataField > 0) {
            getPivotRange().getDataField().setName(new CharBuffer(getReader().readString(cLenDataField)));
        }

        // Reset after the header so that field numbering restarts at 0 for each view.
        m_fieldCount = -1;
    }

    /**
     * Allowed right after the view (4) or after another field (5). Each call creates the next
     * field, whose index is m_fieldCount, and makes it the current m_field. A name length of -1
     * means the field has no name.
     */
    private void readSxVD() throws F1Exception, IOException {
        if (getState() != 4 && getState() != 5 && getState() != -1) {
            com.f1j.ss.BifReader.throwCorruptFile();
        }

        if (getState() == -1) {
            return;
        }
        setState((short) 5);

        m_fieldCount++;

        int flags = getReader().readExcelWordOrF1Int();
        short nSubcatCount = getReader().getShort();
        int nST = getReader().getWord();

        int cacheFieldIndex = getReader().readExcelWordOrF1Int();
        short length = getReader().getShort();
        CharBuffer name = length != -1 ? new CharBuffer(getReader().readString(length)) : null;

        m_field = getPivotRange().factory(m_fieldCount, cacheFieldIndex, name);

        m_field.setSubtotalCount(nSubcatCount);

        int value;

        // An nST of 0 means no subtotal, and any value with bit 0 set means automatic, whatever
        // its other bits. Only values with bit 0 clear are decoded bit by bit into custom subtotal
        // slots.
        if (nST == 0) {
            m_field.setSubtotalType(FieldSettings.ESubtotalType.eNone);
        } else if ((nST & 1) == 0) {
            m_field.setSubtotalType(FieldSettings.ESubtotalType.eCustom);
            for (BitIterator it = new BitIterator(nST); it.hasNext(); ) {
                // Each set bit reported by the iterator becomes a power of two. Values 2 through
                // 2048 enable slots 0 through 10: for example, if it.next() returns 4, value is 8
                // and slot 2 is enabled. Values outside that list match no case and are ignored.
                value = 1 << (it.next() - 1);

                switch (value) {
                    case 2:
                        m_field.setSubtotalEnabled(0, true);
                        break;
                    case 4:
                        m_field.setSubtotalEnabled(1, true);
                        break;
                    case 8:
                        m_field.setSubtotalEnabled(2, true);
                        break;
                    case 16:
                        m_field.setSubtotalEnabled(3, true);
                        break;
                    case 32:
                        m_field.setSubtotalEnabled(4, true);
                        break;
                    case 64:
                        m_field.setSubtotalEnabled(5, true);
                        break;
                    case 128:
                        m_field.setSubtotalEnabled(6, true);
                        break;
                    case 256:
                        m_field.setSubtotalEnabled(7, true);
                        break;
                    case 512:
                        m_field.setSubtotalEnabled(8, true);
                        break;
                    case 1024:
                        m_field.setSubtotalEnabled(9, true);
                        break;
                    case 2048:
                        m_field.setSubtotalEnabled(10, true);
                        break;
                }
            }
        } else {
            m_field.setSubtotalType(FieldSettings.ESubtotalType.eAutomatic);
        }

        AreaImpl area = null;
        // Row takes precedence over column, and column over page. If none of the three bits is
        // set, the area member is null. The data-area bit is independent and can be set together
        // with any of them.
        if ((flags & 0x0001) != 0) {
            area = getPivotRange().getRowArea();
        } else if ((flags & 0x0002) != 0) {
            area = getPivotRange().getColumnArea();
        } else if ((flags & 0x0004) != 0) {
            area = getPivotRange().getPageArea();
        }

        m_field.setAreaMember(area);
        m_field.setInDataArea((flags & 0x0008) != 0);
    }

    /**
     * Adds one item to the current field, so it must follow that field's readSxVD; the state is
     * left at 5. A name length of -1 gives an unnamed item.
     */
    private void readSxVI() throws InvalidFileException, IOException {
        if (getState() != 5 && getState() != -1) {
            com.f1j.ss.BifReader.throwCorruptFile();
        }

        if (getState() == -1) {
            return;
        }

        short itemType = getReader().getShort();
        int flags = getReader().readExcelWordOrF1Int();
        int cacheItemIndex = getReader().readExcelShortOrF1Int();

        short length = getReader().getShort();
        CharBuffer name = length != -1 ? new CharBuffer(getReader().readString(length)) : null;

        // When the item is flagged as calculated, the matching base cache item is marked as a calc
        // item too, unless it already is one. The cast assumes that base item is a CacheString.
        if ((flags & 0x0008) != 0 && !m_field.getCacheField().getBaseItem(cacheItemIndex).isCalculated()) {
            ((CacheString) m_field.getCacheField().getBaseItem(cacheItemIndex)).setCalcItem(true);
        }

        ItemImpl item = m_field.createItem(itemType, cacheItemIndex, name);

        item.setIsHidden((flags & 0x0001) != 0);
        item.setHasHiddenDetail((flags & 0x0002) != 0);
        item.setIsCalcItem((flags & 0x0008) != 0);
        item.setIsMissing((flags & 0x0010) != 0);

        // The field-level flags are only ever switched on here, never off, so they record whether
        // any item of the field had hidden detail or was hidden. Hidden detail on a missing item
        // does not count.
        if (item.hasHiddenDetail() && !item.isMissing() && !m_field.hasItemHidingDetail()) {
            m_field.setHasItemHidingDetail(true);
        }

        if (item.isHidden() && !m_field.hasHiddenItem()) {
            m_field.setHasHiddenItem(true);
        }
    }

    /**
     * Adds extended settings to the current field. An index of 0xFFFF becomes -1, meaning no
     * auto-sort or auto-show field. The indexes stay numeric until updateAutoFields resolves them
     * to summaries in readSxEx.
     */
    private void readSxVDEx() throws InvalidFileException, IOException {
        if (getState() != 5 && getState() != -1) {
            com.f1j.ss.BifReader.throwCorruptFile();
        }

        if (getState() == -1) {
            return;
        }

        int flags = getReader().readExcelWordOrF1Int();
        m_field.setShowAllItems((flags & 0x0001) != 0);
        m_field.setCanDragToRow((flags & 0x0002) != 0);
        m_field.setCanDragToColumn((flags & 0x0004) != 0);
        m_field.setCanDragToPage((flags & 0x0008) != 0);
        m_field.setCanDragToHide((flags & 0x0010) != 0);
        m_field.setWantAutoSort((flags & 0x0200) != 0);
        m_field.setWantAutoSortAscending((flags & 0x0400) != 0);
        m_field.setWantAutoShow((flags & 0x0800) != 0);
        m_field.setWantAutoShowTopN((flags & 0x1000) != 0);
        m_field.setIsCalcField((flags & 0x2000) != 0);
        m_field.setWantPageBreaks((flags & 0x4000) != 0);

        flags = getReader().get();
        m_field.setIsIndented((flags & 0x0020) != 0);
        m_field.setWantBlankLine((flags & 0x0040) != 0);
        m_field.setWantsTopSubtotals((flags & 0x0080) != 0);

        int autoShowCount = getReader().readExcelUnsignedByteOrF1Int();
        int autoSortFieldIndex = getReader().getWord();
        if (autoSortFieldIndex == 0xFFFF) {
            autoSortFieldIndex = -1;
        }
        int autoShowFieldIndex = getReader().getWord();
        if (autoShowFieldIndex == 0xFFFF) {
            autoShowFieldIndex = -1;
        }

        m_field.setAutoShowCount(autoShowCount);
        m_field.setAutoShowFieldIndex(autoShowFieldIndex);
        m_field.setAutoSortFieldIndex(autoSortFieldIndex);

        int valueFormatIndex = getReader().getWord();
        m_field.setValueFormatIndex(valueFormatIndex);

        // The alias is present only in records longer than the base length. The double that
        // precedes it is read and discarded, and a length of -1 leaves the alias null.
        if (getReader().limit() > kExcel97SxVDExLength) {
            short length = getReader().getShort();
            getReader().getDouble();

            String subtotalAlias = null;
            if (length != -1) {
                subtotalAlias = getReader().readString(length);
            }
            m_field.setSubtotalAlias(subtotalAlias);
        }
    }

    /**
     * The first call after the fields fills the row area when the view has row fields, and the
     * column area otherwise. A call made in state 6 always fills the column area. For example,
     * with 2 row fields and 3 column fields, the first record lists 2 fields for rows and the next
     * lists 3 for columns. Because readSxPI and readSxDI also set state 6, an orientation record
     * that follows them is read as columns.
     */
    private void readSxIVD() throws F1Exception, IOException {
        if (getState() != 5 && getState() != 6 && getState() != -1) {
            com.f1j.ss.BifReader.throwCorruptFile();
        }
        if (getState() == -1) {
            return;
        }

        boolean isRowOrientation = getState() != 6 && m_numRowFields > 0;

        setState((short) 6);

        int numFields = isRowOrientation ? m_numRowFields : m_numColumnFields;

        RCArea area = getPivotRange().getRCArea(isRowOrientation);

        for (int i = 0; i < numFields; ++i) {
            int index = getReader().getWord();

            // 设置正确的数据字段
            if (index == 0xFFFE) {
                area.addField(getPivotRange().getDataArea().getDataField());
            } else {
                area.addField(getPivotRange().getField(index));
            }
        }
    }

    /**
     * Reads exactly m_numPageFields entries. Each entry is a field index, the selected page item,
     * and a shape id whose shape on the sheet is cast to a combo box and used as the field's
     * filter drop-down.
     */
    private void readSxPI(SheetImpl sheet) throws F1Exception, IOException {
        if (getState() != 5 && getState() != 6 && getState() != -1) {
            com.f1j.ss.BifReader.throwCorruptFile();
        }
        if (getState() == -1) {
            return;
        }

        setState((short) 6);

        AreaImpl area = getPivotRange().getPageArea();
        FieldImpl field;

        for (int i = 0; i < m_numPageFields; i++) {
            field = getPivotRange().getField(getReader().getShort());
            area.addField(field);

            field.setPageItem(getReader().getShort());

            FcComboBox cb = (FcComboBox) sheet.getShape(getReader().getWord());
            field.setFilterDropDown(cb);
        }
    }

    /**
     * Each call adds one summary to the data area, built from a field index, an aggregation code,
     * a subtype and an optional name (length -1 means no name).
     */
    private void readSxDI() throws F1Exception, IOException {
        if (getState() != 5 && getState() != 6 && getState() != -1) {
            com.f1j.ss.BifReader.throwCorruptFile();
        }

        if (getState() == -1) {
            return;
        }

        setState((short) 6);

        FieldImpl field = getPivotRange().getField(getReader().getShort());

        short ftbAgg = getReader().getShort();
        int subtype = getReader().getWord();
        int displayFieldIndex = getReader().getWord();
        int displayItemIndex = getReader().readExcelShortOrF1Int();
        int valueFormatIndex = getReader().getWord();
        short length = getReader().getShort();
        CharBuffer name = (length == -1) ? null : new CharBuffer(getReader().readString(length));

        Summary summary = getPivotRange().getDataArea().createSummary(field, ftbAgg, subtype, name);

        // Subtypes 1 to 4 refer to another field, and only subtypes 1 to 3 also refer to an item
        // of it. For every other subtype, the raw item index is stored unchanged.
        if (subtype == 1 || subtype == 2 || subtype == 3 || subtype == 4) {
            summary.setDisplayField(getPivotRange().getField(displayFieldIndex));
        }

        summary.setDisplayItemIndex(displayItemIndex);

        if (subtype == 1 || subtype == 2 || subtype == 3) {
            // The two special item values are encoded differently by file kind: 32763 and 32764
            // when isExcelFile() is true, -1 and -2 otherwise. Both encodings are normalized to -1
            // and -2. Any other value stores index 0 and resolves the actual item through the
            // display field set just above.
            if ((getReader().isExcelFile() && displayItemIndex == 32763) || (!getReader().isExcelFile() && displayItemIndex == -1)) {
                summary.setDisplayItemIndex(-1);
            } else if ((getReader().isExcelFile() && displayItemIndex == 32764) || (!getReader().isExcelFile() && displayItemIndex == -2)) {
                summary.setDisplayItemIndex(-2);
            } else {
                summary.setDisplayItemIndex(0);
                summary.setDisplayItem(summary.getDisplayField().getItem(displayItemIndex));
            }
        }

        summary.setValueFormatIndex(valueFormatIndex);
    }

    /**
     * The first line-item record (from state 5 or 6) describes rows, and the second, read in state
     * 7, describes columns. Each record holds one entry per data row or column counted in the
     * view. Each entry carries a tuple of exactly numFields values.
     */
    private void readSxLI() throws InvalidFileException, IOException {
        if (getState() != 5 && getState() != 6 && getState() != 7
                && getState() != -1) {
            com.f1j.ss.BifReader.throwCorruptFile();
        }
        if (getState() == -1) {
            return;
        }

        final boolean isRow = getState() != 7;

        setState((short) 7);
        RCArea area = getPivotRange().getRCArea(isRow);

        int numFields = (isRow ? m_numRowFields : m_numColumnFields);
        int numItems = (isRow ? m_numDataRows : m_numDataColumns);

        area.setLineItemsSize(numItems);

        boolean isIndentedData;

        for (int i = 0; i < numItems; ++i) {
            short type = getReader().getShort();
            short specialType = getReader().getShort();
            int numFieldsInTuple = getReader().getWord();
            int flags = getReader().readExcelWordOrF1Int();

            LineItem item = area.factory(type, specialType, numFieldsInTuple);
            item.setOptionFlags(flags);
            // When isExcelFile() is true, the summary ordinal is packed into bits 1 to 8 of the
            // flags: for example, flags 0x0006 gives (0x0006 & 0x01fe) >> 1 = 3. Otherwise the
            // ordinal is stored as a separate short.
            item.setSummaryIndex((getReader().isExcelFile()) ? (flags & 0x01fe) >> 1 : (int) getReader().getShort()); // Ordinal of the summary field this line item comes from

            // A data line that names fewer tuple fields than the area holds is marked as indented.
            isIndentedData = item.isData() && numFieldsInTuple < numFields;
            item.setIsIndentedData(isIndentedData);

            for (int j = 0; j < numFields; ++j) {
                // One tuple value is read for every field position, even where it ends up unused,
                // so that the stream stays aligned with the next entry.
                int tupleItem = getReader().readExcelShortOrF1IntWithMinMaxValues();
                PivotField field = area.getField(j);

                if (j >= numFieldsInTuple && !field.isDataField()) {
                    item.addElement(field.getNullItem());
                } else if (item.isGrandTotal() && field.isDataField()) {
                    DataArea.DataField dataField = (DataArea.DataField) field;
                    item.addElement(dataField.getSummary(i - numItems + dataField.getSummaryCount()));
                } else if (tupleItem < 0) {
                    item.addElement(field.getNullItem());
                } else {
                    item.addElement(field.getAbstractItem(tupleItem));
                }
            }
        }
    }

    /**
     * Closes the view's structure and moves to state 14, which the selection, format and
     * auto-format records require. After the strings are read, the range is attached to the sheet,
     * auto-sort and auto-show indexes are resolved, the range is invalidated, and cache and range
     * indexes are reset before each field rebuilds its indirect cache references.
     */
    private void readSxEx(SheetImpl sheet) throws F1Exception, IOException {
        if (getState() != 5 && getState() != 6 && getState() != 7 && getState() != -1) {
            com.f1j.ss.BifReader.throwCorruptFile();
        }
        if (getState() == -1) {
            return;
        }

        setState((short) 14);

        m_numFormats = getReader().getWord();

        short lenError = getReader().getShort();
        short lenNull = getReader().getShort();
        short lenTag = getReader().getShort();

        getReader().getWord();
        // Java evaluates arguments left to right, so the first of the two words read becomes the
        // first argument.
        getPivotRange().setPageFieldInfo(getReader().getWord(), getReader().getWord());

        int flags = getReader().readExcelWordOrF1Int();

        getPivotRange().setUseAcrossPageLayout((flags & 0x0001) != 0);
        getPivotRange().setPreserveFormattingNow((flags & 0x0200) != 0);
        getPivotRange().setWantManualUpdate((flags & 0x0400) != 0);
        // Bits 1 to 8 of the same flags word hold the page wrap count: for example, flags 0x0006
        // gives a count of 3.
        getPivotRange().setPageWrapCount((flags & 0x01fe) >> 1);

        // byte 2
        flags = getReader().getWord();
        getPivotRange().setWizardEnabled((flags & 0x0001) != 0);
        getPivotRange().setDrillDownEnabled((flags & 0x0002) != 0);
        getPivotRange().setFieldDialogEnabled((flags & 0x0004) != 0);
        getPivotRange().setPreserveFormatting((flags & 0x0008) != 0);
        getPivotRange().setWantMergedLabels((flags & 0x0010) != 0);
        getPivotRange().setDisplayErrorString((flags & 0x0020) != 0);
        getPivotRange().setDisplayNullString((flags & 0x0040) != 0);
        getPivotRange().setSubtotalHiddenPageItems((flags & 0x0080) != 0);

        short lenPageFieldStyle = getReader().getShort();
        short lenTableStyle = getReader().getShort();
        short lenVacateStyle = getReader().getShort();

        // The strings follow all the length fields, in the order error, null, tag, page field
        // style, table style and vacate style. A length of -1 gives null.
        getPivotRange().setErrorString((lenError == -1) ? null : new CharBuffer(getReader().readString(lenError)));
        getPivotRange().setNullString((lenNull == -1) ? null : new CharBuffer(getReader().readString(lenNull)));
        getPivotRange().setTagString((lenTag == -1) ? null : new CharBuffer(getReader().readString(lenTag)));
        getPivotRange().setPageFieldStyle((lenPageFieldStyle == -1) ? null : new CharBuffer(getReader().readString(lenPageFieldStyle)));
        getPivotRange().setTableStyle((lenTableStyle == -1) ? null : new CharBuffer(getReader().readString(lenTableStyle)));
        getPivotRange().setVacateStyle((lenVacateStyle == -1) ? null : new CharBuffer(getReader().readString(lenVacateStyle)));

        sheet.addPivotRange(getPivotRange());

        // Must come after every readSxVDEx and readSxDI of the view, since it looks up summaries
        // by the indexes those records stored.
        updateAutoFields();

        getPivotRange().invalidate(1);

        getCache().resetIndexes();
        getPivotRange().resetIndexes();

        for (int index = 0; index < getPivotRange().getFieldCount(); ++index) {
            getPivotRange().getField(index).setIndirectCacheRefs();
        }
    }

    /**
     * Thirteen words are read and discarded, so the selection contents have no effect on the
     * range.
     */
    private void readSxSelect() throws InvalidFileException, IOException {
        if (getState() != 14 && getState() != -1) {
            com.f1j.ss.BifReader.throwCorruptFile();
        }

        if (getState() == -1) {
            return;
        }

        // the selection is skipped
        getReader().getWord();
        getReader().getWord();
        getReader().getWord();
        getReader().getWord();
        getReader().getWord();
        getReader().getWord();
        getReader().getWord();
        getReader().getWord();
        getReader().getWord();
        getReader().getWord();
        getReader().getWord();
        getReader().getWord();
        getReader().getWord();
    }

    /**
     * The rule count already stored is checked against the limit from readSxEx before anything is
     * read. An extra word is present only when isExcelFile() is true.
     */
    private void readSxFormat() throws SelectionException, InvalidFileException, IOException {
        if (getState() != 14 && getState() != -1) {
            com.f1j.ss.BifReader.throwCorruptFile();
        }
        if (getState() == -1) {
            return;
        }

        if (getPivotRange().getFormatRulesCount() >= m_numFormats) {
            com.f1j.ss.BifReader.throwCorruptFile();
        }

        int optionFlags = getReader().getWord();
        if (getReader().isExcelFile()) {
            getReader().getWord();
        }

        m_format = new Format(getPivotRange());

        m_format.setIsApplied((optionFlags & 0x01) != 0);

        // read rule
        nextRecord(240);
        Rule rule = readSxRule();
        m_format.setRule(rule);
        rule.setData(m_format);

        if (m_format.isApplied()) {
            nextRecord(244);
            getBookReader().readCustomFormat(m_format);
        }

        getPivotRange().addFormatRule(rule);
    }

    /**
     * Updates the range's auto-format. A title length of 0, not -1, means no grand-total alias
     * here.
     */
    private void readSxAutoFmt() throws F1Exception, IOException {
        if (getState() != 14 && getState() != -1) {
            com.f1j.ss.BifReader.throwCorruptFile();
        }

        if (getState() == -1) {
            return;
        }

        getReader().getWord();
        getReader().skip(2);
        getReader().skip(2);
        int optionFlags = getReader().readExcelWordOrF1Int();

        getReader().skip(2);
        int wShadowLeft = getReader().getWord();

        short length = getReader().getShort();

        String gtAlias = (length == 0) ? null : getReader().readString(length);

        // When bit 0x1000 is clear the format is classic. Otherwise, if bits 0x10, 0x04 and 0x01
        // are all set, the type is 21; in every other case it is the low byte plus one. For
        // example, wShadowLeft 0x1015 gives type 21, and 0x1003 gives (0x1003 & 0x15) = 0x01, so
        // the type is 3 + 1 = 4.
        boolean isClassic = ((wShadowLeft & 0x1000) == 0);

        AutoFormat autoFormat = getPivotRange().getAutoFormat();
        if (isClassic) {
            autoFormat.setIsClassic();
        } else if ((wShadowLeft & 0x15) == 21) {
            autoFormat.setType((short) 21);
        } else {
            autoFormat.setType((short) ((wShadowLeft & 0xff) + 1));
        }

        autoFormat.setGTAlias(gtAlias);
        autoFormat.setWantsPrintedTitles((optionFlags & 0x02) != 0);
        autoFormat.setRepeatLabelsWhenPrinting((optionFlags & 0x20) != 0);

        getPivotRange().invalidate(1);
    }

    /**
     * Records whose mode has either of its two low bits set are skipped before the state check, so
     * they are accepted in any state. Only modes 0, 512 and 65280 read an extra field; other modes
     * with those bits clear go straight to the trailing bytes.
     */
    private void readSxUnk864() throws InvalidFileException, IOException {
        getReader().skip(2);

        int mode = getReader().getWord();

        if ((mode & 3) != 0) {
            return;
        }

        if (getState() != 14 && getState() != -1) {
            com.f1j.ss.BifReader.throwCorruptFile();
        }

        if (getState() == -1) {
            return;
        }

        // The length read in mode 0 only signals whether a trailing string follows. That string's
        // real length is read again, and the text itself is discarded.
        short length = 0;

        switch (mode) {
            case 0:
                length = getReader().getShort();
                break;

            case 512:
                int flags = getReader().getShort();
                getPivotRange().setAlwaysDisplayItems((flags & 0x0100) != 0);
                break;

            case 65280:
                getReader().skip(2);
                break;
        }

        getReader().skip(2);
        getReader().skip(2);

        if (length > 0) {
            length = getReader().getShort();
            getReader().readString(length);
        }
    }

    /**
     * Walks the fields from last to first and replaces each stored auto-sort or auto-show index
     * with the matching data-area summary. An index of -1 clears the reference to null.
     */
    private void updateAutoFields() {
        DataArea dataArea = getPivotRange().getDataArea();
        int numFields = getPivotRange().getFieldCount();
        int sortFieldIdx;
        int showFieldIdx;

        while (--numFields >= 0) {
            FieldImpl field = getPivotRange().getField(numFields);

            sortFieldIdx = field.getAutoSortFieldIndex(false);
            showFieldIdx = field.getAutoShowFieldIndex(false);

            field.setAutoSortField((sortFieldIdx == -1) ? null : dataArea.getSummary(sortFieldIdx));
            field.setAutoShowField((showFieldIdx == -1) ? null : dataArea.getSummary(showFieldIdx));
        }
    }
}
