/*
 * Serializes a workbook's pivot caches and pivot tables into binary records through the book
 * writer returned by getWriter(). writeCaches walks every cache. For each one it writes a header
 * record, hands the item data to BifCacheWriter (placed in an "_SX_DB_CUR" sub-storage for Excel
 * output), then writes a source-type record and any source details. write(PivotRangeImpl) emits
 * one table: a view record, per-field records with their items, the area field lists, page fields,
 * data summaries and line items, then an extension record, format rules, an auto-format record and
 * three trailing records. Each record follows the same pattern of start(id), payload puts and
 * write(), and the index resets run before the records that emit getLegacyNewIndex values.
 */
package com.f1j.ss.pivot;

import com.f1j.data.query.DataQuery;
import com.f1j.io.Storage;
import com.f1j.ss.BifBookWriter;
import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcConsolidationRange;
import com.f1j.ss.CalcEngine;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.CalcWriter;
import com.f1j.ss.ClientDataImpl;
import com.f1j.ss.ConsolidationProducer;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.util.CharBuffer;

/**
 * Holds no state of its own, so every method appends directly to the shared writer, and the order
 * of calls is the order of bytes in the output.
 */
public class BifWriter extends BifWriterBase implements BifConstants {

    /**
     * Hands the book writer to the base class, whose getWriter() every method here uses.
     */
    public BifWriter(BifBookWriter wr) {
        super(wr);
    }

    /**
     * Writes the book's caches in index order. When the count is zero nothing is written and no
     * sub-storage is created.
     */
    public void writeCaches() throws Exception {

        int n;
        int i;

        // +++ write caches

        PivotGroupImpl pgi = getWriter().getBook().getPivotGroupImpl();
        n = pgi.getCacheCount();

        if (n > 0) {

            Storage pivotStorage = null;

            // Only Excel output gets the separate storage. Otherwise pivotStorage stays null and
            // BifCacheWriter receives null.
            if (getWriter().isExcelFile()) {

                //_SX_DB_CUR -> containing data items records
                pivotStorage = ((BifBookWriter) getWriter()).getRootStorage().createStorage("_SX_DB_CUR", 18);
            }

            // The finally block releases the storage even if a cache write throws, so a failed
            // cache does not leave it open.
            try {

                for (i = 0; i < n; i++) {
                    writeCache(pgi.getCacheImpl(i), pivotStorage);
                }

            } finally {

                if (pivotStorage != null) {
                    pivotStorage.release();
                    pivotStorage = null;
                }
            }
        }
    }

    /**
     * Writes one cache as a header record, the cache data, a source-type record and then,
     * depending on the type, a source-detail record.
     */
    private void writeCache(CacheImpl cache, Storage pivotStorage) throws Exception {

        // reset field indexes
        cache.resetFieldIndexes();

        // Header
        getWriter().start(213);
        // The header stores the cache's legacy index plus one, so a cache at legacy index 0 is
        // written as 1.
        getWriter().putShort((short) (cache.getLegacyNewIndex() + 1));
        getWriter().write();

        //data items
        BifCacheWriter cacheWriter = new BifCacheWriter(pivotStorage, (BifBookWriter) getWriter(), cache);

        // releaseStream runs in finally, so the cache writer's stream is freed even when writing
        // the data items fails.
        try {
            cacheWriter.writeCache();
        } finally {
            cacheWriter.releaseStream();
            cacheWriter = null;
        }

        // +++ start SxDB

        getWriter().start(227);

        short st = cache.getDataSourceType();
        ConsolidationProducer ds = cache.getProducer();
        // For an F1 version below 2818 with source type 3, the type becomes 0 and ds is replaced
        // by a consolidation range built from sheet 0 and a new TArea. The switch below then takes
        // the sheet-reference branch instead of the data-source branch.
        if ((getWriter().getF1Version() < 2818) && (st == 3)) {
            // older versions get the data source written as a worksheet range
            st = 0;

            BookImpl bk = getWriter().getBook();
            CalcEngine calc = bk.getCalcEngine();
            SheetImpl sh = (SheetImpl) bk.getSheet(0);
            TArea a = new TArea();

            CalcFormula ref = calc.areaToFormula(sh, bk, a);
            ds = calc.getConsolidationRange(sh, ref, false, true);
        }
        // The record stores the type mapped through getBifSourceType, while the switch below still
        // branches on the internal value st.
        getWriter().putShort((short) BifCacheWriter.getBifSourceType(st));
        getWriter().write();

        // type and special info depending on type
        switch (st) {

            // Requires the producer to be an F1DataSource. Its data source name and query name are
            // written, in that order, into one record.
            case 3:
                // off line datasource

                getWriter().start(0xF7D8);	//SxORDBERecord
                DataQuery dq = ((F1DataSource) ds).getQuery();
                getWriter().putString(dq.getDataSource().getName());
                getWriter().putString(dq.getName());
                getWriter().write();
                break;

            case 0:
                // sheet reference type pivot table

                CalcWriter calcWriter = getWriter().getCalcWriter();

                // Without a calc writer, no range record follows the source-type record.
                if (calcWriter != null) {
                    CalcConsolidationRange r = (CalcConsolidationRange) ds;
                    calcWriter.writeConsolidationRange((BifBookWriter) getWriter(), r);
                }
                break;

            // Any other source type gets no detail record after the source-type record.
            default:
                break;
        }

    }

    /**
     * Writes one pivot table. If its selection range ends beyond the writer's maximum row or
     * column, no record is written at all and the writer is only marked as having lost data.
     */
    public void write(PivotRangeImpl pri) throws Exception {

        //  mark all sub object for gc
        pri.checkGC();

        // -----------------------------------------------------------
        // Begin: write pivot table header
        // -----------------------------------------------------------
        TArea a = pri.getSelectionRange();
        if (a.getRow2() > getWriter().getMaxRow() || a.getCol2() > getWriter().getMaxCol()) {
            getWriter().setLostData(); // pivot tables beyond the range can't be written
        } else {

            // The limit check above uses the selection range, but the record stores the table's
            // bounds.
            TArea quickRange = pri.getBounds();

            int n, i;

            getWriter().start(176);	//SxView
            getWriter().writeRow(quickRange.getRow1());
            getWriter().writeRow(quickRange.getRow2());
            getWriter().writeCol(quickRange.getCol1());
            getWriter().writeCol(quickRange.getCol2());
            getWriter().writeRow(pri.getFirstHeadingRow());
            getWriter().writeRow(pri.getFirstDataRow());
            getWriter().writeCol((short) pri.getFirstDataColumn());
            getWriter().putShort((short) pri.getCache().getLegacyNewIndex());
            getWriter().putShort((short) 0);
            // Encodes where the data items sit: 1 when the default data area is the row area, 2
            // for any other area.
            getWriter().putShort((short) (pri.getDataDefaultArea() == pri.getRowArea() ? 1 : 2));
            getWriter().putShort((short) pri.getDataDefaultIndex());
            getWriter().putShort((short) pri.getFieldCount());
            getWriter().putShort((short) pri.getRowArea().getFieldCount());
            getWriter().putShort((short) pri.getColumnArea().getFieldCount());
            getWriter().putShort((short) pri.getPageArea().getFieldCount());
            getWriter().putShort((short) pri.getDataArea().getSummaryCount());
            // The row line-item count goes through writeExcelShortOrF1Int, whose width depends on
            // the output format, while the column count is always written as a short.
            getWriter().writeExcelShortOrF1Int(pri.getRowArea().getNumLineItems());
            getWriter().putShort((short) pri.getColumnArea().getNumLineItems());

            // pivot flags
            short flags = 0;
            // Each option sets its own bit; for example, both grand totals plus autoformat give
            // 1|2|8 = 0x0B. The value 4 is never set here.
            if (pri.hasRowGrandTotal()) {
                flags |= 1;
            }
            if (pri.hasColumnGrandTotal()) {
                flags |= 2;
            }
            if (pri.hasAutoFormatApplied()) {
                flags |= 8;
            }
            if (pri.hasWidthHeightAutoFormatApplied()) {
                flags |= 0x10;
            }
            if (pri.hasFontAutoFormatApplied()) {
                flags |= 0x20;
            }
            if (pri.hasAlignAutoFormatApplied()) {
                flags |= 0x40;
            }
            if (pri.hasBorderAutoFormatApplied()) {
                flags |= 0x80;
            }
            if (pri.hasPatternAutoFormatApplied()) {
                flags |= 0x100;
            }
            if (pri.hasNumberAutoFormatApplied()) {
                flags |= 0x200;
            }
            getWriter().writeExcelShortOrF1Int(flags);

            getWriter().putShort((short) 1);  //always one
            // The value prepareString returns is stored first for the table name and the data
            // field name, and clearPrepareString then drops the prepared text. Both strings are
            // prepared again below and appended after all the fixed fields, in the same order.
            getWriter().putShort((short) getWriter().prepareString(pri.getName()));
            getWriter().clearPrepareString();
            CharBuffer cb = pri.getDataArea().getDataField().getName();
            getWriter().putShort((short) getWriter().prepareString(cb));
            getWriter().clearPrepareString();
            getWriter().prepareString(pri.getName());
            getWriter().writeString();
            getWriter().prepareString(cb);
            getWriter().writeString();
            getWriter().write();

            // reset indexes
            pri.resetIndexes();

            // -----------------------------------------------------------
            // Begin: all the fields
            // -----------------------------------------------------------
            n = pri.getFieldCount();
            // Every field resets its indexes just before its own records are written. Field
            // records precede the area lists written next, which refer to fields by legacy index.
            for (i = 0; i < n; i++) {
                FieldImpl field = pri.getField(i);
                field.resetIndexes();
                write(field);
            }

            // -----------------------------------------------------------
            // Begin: row and column areas
            // -----------------------------------------------------------
            write((AreaImpl) pri.getRowArea());
            // The AreaImpl casts select the field-list overload. The uncast calls after the data
            // area write the same two areas again as line-item records.
            write((AreaImpl) pri.getColumnArea());

            // -----------------------------------------------------------
            // Begin: page area
            // -----------------------------------------------------------
            write(pri.getPageArea());

            // -----------------------------------------------------------
            // Begin: data area
            // -----------------------------------------------------------
            pri.getDataField().resetIndexes();
            // The data field's indexes are reset first, then one summary record is written per
            // data summary.
            write(pri.getDataArea());

            // -----------------------------------------------------------
            // Begin: line items
            // -----------------------------------------------------------
            write(pri.getRowArea());
            // Without the cast these calls resolve to the line-item overload, which writes nothing
            // for an area with no line items.
            write(pri.getColumnArea());

            // -----------------------------------------------------------
            // Begin: non-pivot dependent parameter records
            // -----------------------------------------------------------

            // -----------------------------------------------------------------------------
            // Begin: SxExtRecord
            // -----------------------------------------------------------------------------
            getWriter().start(241);	//SxExtRecord
            // Only the count of format rules goes here. The rule records themselves follow this
            // record, after the trailing strings.
            getWriter().putShort((short) pri.getFormatRulesCount());

            // Each optional string stores -1 when absent, otherwise the prepared value. The texts
            // of the present strings are appended at the end in the same order, so these checks
            // and the writeString blocks below must stay in step.
            if (pri.getErrorString() == null) {
                getWriter().putShort((short) -1);
            } else {
                getWriter().putShort((short) getWriter().prepareString(pri.getErrorString()));
                getWriter().clearPrepareString();
            }
            if (pri.getNullString() == null) {
                getWriter().putShort((short) -1);
            } else {
                getWriter().putShort((short) getWriter().prepareString(pri.getNullString()));
                getWriter().clearPrepareString();
            }
            if (pri.getTagString() == null) {
                getWriter().putShort((short) -1);
            } else {
                getWriter().putShort((short) getWriter().prepareString(pri.getTagString()));
                getWriter().clearPrepareString();
            }

            getWriter().putShort((short) 0);

            getWriter().putShort((short) pri.getNumPageFieldRows());
            getWriter().putShort((short) pri.getNumPageFieldColumns());

            // flags1
            int flags1 = 0;
            if (pri.useAcrossPageLayout()) {
                flags1 |= 1;
            }
            if (pri.preserveFormattingNow()) {
                flags1 |= 0x200;
            }
            if (pri.wantManualUpdate()) {
                flags1 |= 0x400;
            }
            // The page wrap count is shifted up one bit, above the across-layout bit. For example,
            // a wrap count of 3 with across layout gives (3 << 1) | 1 = 7.
            flags1 |= pri.getPageWrapCount() << 1;

            // flags1 width follows the output format, while flags2 below is always a short.
            getWriter().writeExcelShortOrF1Int(flags1);

            // flags2
            int flags2 = 0;
            // Each enabled option sets its own bit, for example wizard plus drilldown gives 1|2 =
            // 3.
            if (pri.isWizardEnabled()) {
                flags2 |= 1;
            }
            if (pri.isDrilldownEnabled()) {
                flags2 |= 2;
            }
            if (pri.isFieldDialogEnabled()) {
                flags2 |= 4;
            }
            if (pri.preserveFormatting()) {
                flags2 |= 8;
            }
            if (pri.wantMergedLabels()) {
                flags2 |= 0x10;
            }
            if (pri.displayErrorString()) {
                flags2 |= 0x20;
            }
            if (pri.displayNullString()) {
                flags2 |= 0x40;
            }
            if (pri.subtotalHiddenPageItems()) {
                flags2 |= 0x80;
            }
            getWriter().putShort((short) flags2);

            // The three style names use the same -1-or-prepared-value rule as the strings above.
            if (pri.getPageFieldStyle() == null) {
                getWriter().putShort((short) -1);
            } else {
                getWriter().putShort((short) getWriter().prepareString(pri.getPageFieldStyle()));
                getWriter().clearPrepareString();
            }
            if (pri.getTableStyle() == null) {
                getWriter().putShort((short) -1);
            } else {
                getWriter().putShort((short) getWriter().prepareString(pri.getTableStyle()));
                getWriter().clearPrepareString();
            }
            if (pri.getVacateStyle() == null) {
                getWriter().putShort((short) -1);
            } else {
                getWriter().putShort((short) getWriter().prepareString(pri.getVacateStyle()));
                getWriter().clearPrepareString();
            }

            // strings
            if (pri.getErrorString() != null) {
                // Only present strings are appended, in the order of their fields above: error,
                // null, tag, page-field style, table style, vacate style.
                getWriter().prepareString(pri.getErrorString());
                getWriter().writeString();
            }
            if (pri.getNullString() != null) {
                getWriter().prepareString(pri.getNullString());
                getWriter().writeString();
            }
            if (pri.getTagString() != null) {
                getWriter().prepareString(pri.getTagString());
                getWriter().writeString();
            }
            if (pri.getPageFieldStyle() != null) {
                getWriter().prepareString(pri.getPageFieldStyle());
                getWriter().writeString();
            }
            if (pri.getTableStyle() != null) {
                getWriter().prepareString(pri.getTableStyle());
                getWriter().writeString();
            }
            if (pri.getVacateStyle() != null) {
                getWriter().prepareString(pri.getVacateStyle());
                getWriter().writeString();
            }
            getWriter().write();

            // Each rule's data object must be a Format. Each one produces its own group of
            // records, in rule order.
            n = pri.getFormatRulesCount();
            for (i = 0; i < n; i++) {
                write((Format) pri.getFormatRule(i).getData());
            }

            // The trailing records are written in a fixed order after the format rules: 0x802, the
            // auto-format record, then the three 0x864 records.
            writeSxUnk802(pri);

            AutoFormat af = pri.getAutoFormat();
            write(af);

            writeSxUnk864_1(pri);
            writeSxUnk864_2(pri);
            writeSxUnk864_3(pri);

        }
    }

    /**
     * Writes a field record, then one record for each of its items, then an extension record with
     * the field's sort, show and layout options.
     */
    private void write(FieldImpl field) throws Exception {

        getWriter().start(177);	//SxVdEx
        PivotRangeImpl pri = field.getPivotRange();
        AreaImpl area = field.getArea();

        // Axis bits are exclusive: row 1, column 2, page 4, and 0 for a field on none of them.
        // Data-area membership adds 8 on its own, so a row field that is also summarised gives 9.
        int fl = 0;
        if (area == pri.getRowArea()) {
            fl |= 1;
        } else if (area == pri.getColumnArea()) {
            fl |= 2;
        } else if (area == pri.getPageArea()) {
            fl |= 4;
        }
        if (field.isInDataArea()) {
            fl |= 8;
        }
        getWriter().writeExcelShortOrF1Int(fl);

        int n = field.getSubtotalCount();
        // Writes the subtotal count as 0 for none, 1 for automatic, and otherwise the number
        // returned by getSubtotalCount.
        getWriter().putShort((short) (field.getSubtotalType() == FieldSettings.ESubtotalType.eNone ? 0
                : (field.getSubtotalType() == FieldSettings.ESubtotalType.eAutomatic ? 1 : n)));

        fl = 0;

        // set the bits for the subtotal if AUTOMATIC or NONE (an exception case)
        if (field.getSubtotalType() == FieldSettings.ESubtotalType.eNone) {
            fl |= 0;
        } else if (field.getSubtotalType() == FieldSettings.ESubtotalType.eAutomatic) {
            fl |= 1;
        } else { // NORMAL CASE: set the bits for the subtotals which are in use (active)
            // Maps each of the 11 subtotal slots to its output bit through
            // convertFieldSubtotalIndexToBit, OR-ing in only the enabled slots.
            for (int i = 0; i < 11; i++) {
                if (field.isSubtotalEnabled(i)) {
                    fl |= BifConstants.convertFieldSubtotalIndexToBit[i];
                }
            }
        }
        getWriter().putShort((short) fl);
        // This count must match the item records written after this record, which loop over the
        // same getNumItems.
        getWriter().writeExcelShortOrF1Int(field.getNumItems());

        // A null name is written as -1, otherwise the string itself is written inline.
        CharBuffer cb = field.superGetName(); // avoid side effects
        if (cb == null) {
            getWriter().putShort((short) -1);
        } else {
            getWriter().writeString(cb);
        }

        getWriter().write();

        // Writer items
        for (int i = 0; i < field.getNumItems(); i++) {
            // Item records sit between the field record and its extension record, so they are tied
            // to this field by position alone.
            write(field.getItem(i));
        }

        getWriter().start(256);	//SxVdExEx
        fl = 0;                             //	add flags

        // Each option sets one bit; for example, show-all items with ascending auto-sort gives
        // 1|0x200|0x400 = 0x601.
        if (field.showAllItems()) {
            fl |= 1;
        }
        if (field.canDragToRow()) {
            fl |= 2;
        }
        if (field.canDragToColumn()) {
            fl |= 4;
        }
        if (field.canDragToPage()) {
            fl |= 8;
        }
        if (field.canDragToHide()) {
            fl |= 0x10;
        }
        if (field.wantAutoSort()) {
            fl |= 0x200;
        }
        if (field.wantAutoSortAscending()) {
            fl |= 0x400;
        }
        if (field.wantAutoShow()) {
            fl |= 0x800;
        }
        if (field.wantAutoShowTopN()) {
            fl |= 0x1000;
        }
        if (field.isCalcField()) {
            fl |= 0x2000;
        }
        if (field.wantPageBreaks()) {
            fl |= 0x4000;
        }
        getWriter().writeExcelShortOrF1Int(fl);

        fl = 0;

        // Layout options are packed into one byte using bits 0x20, 0x40 and 0x80 only.
        if (field.isIndented()) {
            fl |= 0x20;
        }
        if (field.wantBlankLine()) {
            fl |= 0x40;
        }
        if (field.wantsTopSubtotals()) {
            fl |= 0x80;
        }
        getWriter().put((byte) fl);

        getWriter().writeExcelByteOrF1Int((byte) field.getAutoShowCount());	// auto show count

        // ext flags & shape
        getWriter().putShort((short) field.getAutoSortFieldIndex(true));
        // The auto-sort and auto-show field indexes are both fetched with the argument true and
        // written as shorts.
        getWriter().putShort((short) field.getAutoShowFieldIndex(true));
        getWriter().putShort((short) field.getValueFormat().getLegacyNewIndex()); // format

        // si is -1 when there is no subtotal alias. Otherwise it holds the prepared value, and the
        // alias text is appended after the double only in that case.
        int si = -1;
        if (field.getSubtotalAlias() == null) {
            si = -1;
        } else {
            si = getWriter().prepareString(field.getSubtotalAlias());
        }
        getWriter().putShort((short) si);

        getWriter().putDouble(0); // must be a Double; -> not used
        if (si >= 0) {
            getWriter().writeString();
        }

        getWriter().write();
    }

    /**
     * Writes the area's field-list record, or nothing when the area has no fields. The data
     * pseudo-field is written as -2 instead of a field index.
     */
    private void write(AreaImpl area) throws Exception {
        int i;
        int n = area.getFieldCount();

        if (n > 0) {
            getWriter().start(180);	//SxVDTB
            for (i = 0; i < n; i++) {
                PivotField field = area.getField(i);
                if (field.isDataField()) {
                    getWriter().putShort((short) -2);  // line item -> ignore
                } else {
                    getWriter().putShort((short) field.getLegacyNewIndex());
                }
            }
            getWriter().write();
        }
    }

    /**
     * Collects every line item of the area into one record, and skips the record when there are
     * none.
     */
    private void write(RCArea area) throws Exception {
        int i;
        int n = area.getNumLineItems();

        if (n > 0) {
            getWriter().start(181);	//SxVTDA
            for (i = 0; i < n; i++) {
                write(area.getLineItem(i));
            }
            getWriter().write();
        }
    }

    /**
     * Writes one record holding three shorts per page field, or nothing when the page area is
     * empty.
     */
    private void write(PageArea area) throws Exception {
        int i, n;

        n = area.getFieldCount();
        if (n > 0) {
            getWriter().start(182);			//SxVDAX

            for (i = 0; i < n; i++) {
                // Each page field is cast to FieldImpl. It contributes its legacy index, current
                // page item and drop-down shape ID, or 0 when it has no drop-down.
                FieldImpl field = (FieldImpl) area.getField(i);

                // xl field index
                getWriter().putShort((short) field.getLegacyNewIndex());
                // current page item
                getWriter().putShort((short) field.getPageItemIndex());
                // filter ddl (none when there is no room for the page fields above the range: 0 names no shape)
                getWriter().putShort((short) (field.getFilterDropDown() == null ? 0 : ((ClientDataImpl) field.getFilterDropDown().m_cd).getID()));
            }
            getWriter().write();
        }
    }

    /**
     * Writes one summary record per summary, and nothing for an empty data area.
     */
    private void write(DataArea area) throws Exception {

        int n = area.getSummaryCount();
        for (int i = 0; i < n; i++) {
            write(area.getSummary(i));
        }
    }

    /**
     * Opens no record of its own, so its fields are appended to the record started by the caller.
     */
    private void write(LineItem lineItem) throws Exception {
        getWriter().putShort((short) lineItem.getIdentical());
        getWriter().putShort(lineItem.getType());
        getWriter().putShort((short) lineItem.getMaxViewIndex());

        short flags = (short) lineItem.getOptionFlags();
        if (getWriter().isExcelFile()) {
            // For Excel output the summary index is folded into bits 1 to 8: shifted left once and
            // masked with 0x01FE, so index 3 adds 6, while index 256 would add 0. F1 output keeps
            // the flags as given and writes the index separately below.
            flags |= ((lineItem.getSummaryIndex() << 1) & 0x01FE);
        }
        getWriter().writeExcelShortOrF1Int(flags);

        if (!getWriter().isExcelFile()) {
            getWriter().putShort((short) lineItem.getSummaryIndex()); // F1 only
        }
        // Each element is written by its legacy index through
        // writeExcelShortOrF1IntWithMinMaxValues.
        int n = lineItem.getNumElements();

        for (int i = 0; i < n; i++) {
            AbstractItem ai = lineItem.getElement(i);
            getWriter().writeExcelShortOrF1IntWithMinMaxValues(ai.getLegacyNewIndex());
        }
    }

    /**
     * Writes a format record, the rule, and a rule record carrying the custom format. For Excel
     * output it then goes back and patches the format record's placeholder with the custom
     * format's size.
     */
    private void write(Format format) throws Exception {
        //	conditional formats

        // protocol the current position
        int lb = getWriter().getPosition() + 6;

        // +++ start CF

        getWriter().start(0x00FB);				//SxFormatRecord

        // lb points 6 bytes past the position before this record starts, and the patch below
        // writes n there, so the placeholder must keep that offset.
        getWriter().putShort((short) (format.isApplied() ? 1 : 0));

        if (getWriter().isExcelFile()) {
            getWriter().putShort((short) 0);			//placeholder
        }

        getWriter().write();

        // +++ start SxCondFmt12

        write(format.getRule());

        // +++ write rule

        getWriter().start(0x00F4);				//SxRule

        // n is the number of bytes writeCustomFormat added, measured as the difference in
        // position() around the call.
        int stm0 = getWriter().position();
        ((BifBookWriter) getWriter()).writeCustomFormat(format);
        int n = getWriter().position() - stm0;

        getWriter().write();

        // +++ update section length

        if (getWriter().isExcelFile()) {
            // The current position is saved, the size is written over the placeholder and flushed
            // with dumpToStream, and then the saved position is restored so the records that
            // follow land after this one.
            int newPosition = getWriter().getPosition();
            getWriter().seek(lb);
            getWriter().putShort((short) n);
            getWriter().dumpToStream();
            getWriter().seek(newPosition);
        }

    }

    /**
     * Writes a fixed-layout record with zero table ID, index and dxChar fields, a print-flags
     * word, a type word and the grand-total alias.
     */
    private void write(AutoFormat af) throws Exception {
        int n;

        getWriter().start(0x810);			//AutoFmt12Record

        getWriter().putShort((short) 0);		//table id
        getWriter().putShort((short) 0);		//index
        getWriter().putShort((short) 0);		//dxChar
        n = 0;
        if (af.wantsPrintedTitles()) {
            n |= 2;
        }
        if (af.repeatLabelsWhenPrinting()) {
            n |= 0x20;
        }
        getWriter().writeExcelShortOrF1Int(n);

        getWriter().putShort((short) 0);
        // Classic formats write 1. Other types are lowered by one unless they are the none type,
        // then ORed with 0x1000; for example, type 5 becomes 4 | 0x1000 = 0x1004.
        n = af.getType();
        if (af.isClassic()) {
            n = 1;
        } else {
            n = n - (af.isNoneType() ? 0 : 1);
            n |= 0x1000; // 0x1000 generic | table id
        }
        getWriter().putShort((short) n);

        // A missing alias is written as an empty string, not as -1 like the other optional
        // strings.
        getWriter().writeString(af.getGTAlias() == null ? "" : af.getGTAlias()); // GT row/col alias

        getWriter().write();

    }

    /**
     * Writes one data summary record holding its base field, type, calculation type, display
     * field, display item, value format and caption.
     */
    private void write(Summary summary) throws Exception {
        getWriter().start(197);  //Sxvi

        getWriter().putShort((short) summary.getBase().getLegacyNewIndex());
        getWriter().putShort(summary.getType());

        short calctype = (short) summary.getCalculationType();
        getWriter().putShort(calctype);	// calctype;

        // Without a display field, 0 is written in place of its cache field index.
        getWriter().putShort((short) (summary.getDisplayField() != null ? summary.getDisplayField().getCacheField().getLegacyNewIndex() : 0)); // BaseField;

        // item number / calc function
        if (calctype == 1 || calctype == 2 || calctype == 3) {
            // Only calculation types 1, 2 and 3 carry a display item, and every other type writes
            // 0. The special values -1 and -2 become 32763 and 32764 as Excel shorts but stay -1
            // and -2 as F1 ints.
            if (summary.getDisplayItemIndex() == -1) {
                if (getWriter().isExcelFile()) {
                    getWriter().putShort((short) 32763); //base item
                } else {
                    getWriter().putInt(-1);
                }
            } else if (summary.getDisplayItemIndex() == -2) {
                if (getWriter().isExcelFile()) {
                    getWriter().putShort((short) 32764); //previous item
                } else {
                    getWriter().putInt(-2);
                }
            } else {
                getWriter().writeExcelShortOrF1Int(summary.getDisplayItem().getLegacyNewIndex());
            }
        } else {
            getWriter().writeExcelShortOrF1Int(0);
        }

        getWriter().putShort((short) summary.getValueFormat().getLegacyNewIndex());

        // caption
        if (summary.getName() == null) {
            getWriter().putShort((short) -1);
        } else {
            getWriter().writeString(summary.getName());
        }

        getWriter().write();
    }

    /**
     * Writes one item record: its type, hidden, hidden-detail, calc and missing flags (value 4 is
     * never set), its cache item index, or -1 without one, and its name.
     */
    private void write(ItemImpl item) throws Exception {

        getWriter().start(178);  //Sxvs

        getWriter().putShort(item.getType());

        short flags = 0;
        if (item.isHidden()) {
            flags |= 1;
        }
        if (item.hasHiddenDetail()) {
            flags |= 2;
        }
        if (item.isCalcItem()) {
            flags |= 8;
        }
        if (item.isMissing()) {
            flags |= 0x10;
        }
        getWriter().writeExcelShortOrF1Int(flags);

        getWriter().writeExcelShortOrF1Int(item.getCacheItem() == null ? -1 : item.getCacheItem().getLegacyNewIndex());

        // A null direct name is written as -1, otherwise the string itself is written inline.
        if (item.getNameDirect() == null) {
            getWriter().putShort((short) -1);
        } else {
            getWriter().writeString(item.getNameDirect());
        }

        getWriter().write();
    }

    /**
     * Writes constant fields followed by the table name. The name's prepared value is stored and
     * its text appended right after it, without clearing.
     */
    private void writeSxUnk802(PivotRangeImpl pivot) throws Exception {
        getWriter().start(0x802);
        getWriter().putShort((short) 0);		//pos
        getWriter().putShort((short) 1);		//replace
        getWriter().putShort((short) 0);		//bits
        getWriter().putShort((short) 0);		//pos
        getWriter().putShort((short) 0);		//count
        getWriter().putShort((short) 0);		//count
        getWriter().putShort((short) 16);		//count
        CharBuffer cb1 = pivot.getName();

        getWriter().putShort((short) getWriter().prepareString(cb1));
        getWriter().writeString();
        getWriter().putShort((short) 0);		//removed array

        getWriter().write();
    }

    /**
     * The table name is prepared twice: the first value is stored and then cleared, and the second
     * value is stored with the text appended at the end.
     */
    private void writeSxUnk864_1(PivotRangeImpl pivot) throws Exception {
        getWriter().start(0x864);
        getWriter().putShort((short) 0);		//unused
        getWriter().putShort((short) 0);		//unused
        CharBuffer cb = pivot.getName();
        getWriter().putShort((short) getWriter().prepareString(cb));
        getWriter().clearPrepareString();
        getWriter().putShort((short) 0);		//unused
        getWriter().putShort((short) 0);		//unused
        getWriter().putShort((short) getWriter().prepareString(cb));
        getWriter().writeString();

        getWriter().write();
    }

    private void writeSxUnk864_2(PivotRangeImpl pivot) throws Exception {
        getWriter().start(0x864);

        getWriter().putShort((short) 0);		// cpgthf
        getWriter().putShort((short) 0x200);		// FrtSrgMaiPolre
        // merged flags for the table
        short wmerged = 0x4001;
        if (pivot.alwaysDisplayItems()) {
            wmerged |= 0x100;
        }
        getWriter().putShort(wmerged);		//fSrgMaCaCalcMembers=0 fSrgMaCaNonCalcMembers=0
        getWriter().putShort((short) 0);
        getWriter().putShort((short) 0);

        getWriter().write();
    }

    /**
     * The payload is the same fixed set of shorts regardless of the table passed in.
     */
    private void writeSxUnk864_3(PivotRangeImpl pivot) throws Exception {
        getWriter().start(0x864);

        getWriter().putShort((short) 0);
        getWriter().putShort((short) 0xFF00);

        getWriter().putShort((short) 0);
        getWriter().putShort((short) 0);

        getWriter().putShort((short) 0);

        getWriter().write();
    }

}
