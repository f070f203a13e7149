package com.f1j.data;

import com.f1j.data.query.ESortType;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoImpl;
import com.f1j.data.query.SortingModelInfo;
import com.f1j.data.query.SortingModelInfoImpl;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BookImpl;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.report.ReportRangeImpl;
import com.f1j.util.F1Exception;

/**
 * Reads the data range records of a sheet: the grouping record (written by BifWriter), the data
 * and report range records that follow it, and the range's XSLT record.
 */
public class BifReader implements com.f1j.ss.BifReader.SubReader {
    /** The grouping of the range that follows. */
    static final int kGroupingRecord = 63451;
    static final int kDataRangeRecord = 63479;
    static final int kReportRangeRecord = 63452;
    /** The XSLT of a range; DataRangeImpl.writeXSLT writes it under the id -2058. */
    static final int kXSLTRecord = 63478;

    private final BookImpl m_book;
    private final BifBookReader m_reader;
    private final int m_bifVersion;
    private GroupingModelInfo m_groupingModelInfo;

    public BifReader(BookImpl book, BifBookReader reader, int bifVersion) {
        m_book = book;
        m_reader = reader;
        m_bifVersion = bifVersion;
    }

    public BifBookReader getBifBookReader() {
        return m_reader;
    }

    public BookImpl getBook() {
        return m_book;
    }

    public int getBifVersion() {
        return m_bifVersion;
    }

    /** The grouping read for the range being read, once; null when there was none. */
    public GroupingModelInfo getGroupingModelInfo() {
        // Handing the grouping out clears it, so only one range can take it.
        GroupingModelInfo info = m_groupingModelInfo;
        m_groupingModelInfo = null;
        return info;
    }

    public boolean read(int recordType, SheetImpl sheet) throws Exception {
        switch (recordType) {
        case kGroupingRecord:
            // The grouping is kept until the next data or report range record.
            m_groupingModelInfo = readGroupingModelInfo();
            return true;
        case kDataRangeRecord:
        case kReportRangeRecord: {
            DataRangeCollectionImpl collection = (DataRangeCollectionImpl) sheet.getDataRangeCollection();
            // The range reads its own record through this reader and can take the pending grouping
            // with getGroupingModelInfo().
            DataRangeImpl range = recordType == kDataRangeRecord
                    ? new DataRangeImpl(collection, sheet, this)
                    : new ReportRangeImpl(collection, sheet, this);
            collection.add(range);
            range.onAdded();
            // A grouping the range did not take is dropped, so it never carries over to a later
            // range.
            m_groupingModelInfo = null;
            return true;
        }
        case kXSLTRecord:
            readXSLT(sheet);
            return true;
        default:
            // False leaves any other record type to the caller.
            return false;
        }
    }

    private GroupingModelInfo readGroupingModelInfo() throws Exception {
        GroupingModelInfo info = new GroupingModelInfoImpl();
        // The order must match BifWriter.writeGroupingModelInfo. It is the group count, then key,
        // name, label and sort type for each group, then the sort count, then key and sort type
        // for each sort.
        int groups = m_reader.getInt();
        for (int i = 0; i < groups; i++) {
            String key = m_reader.readString();
            String name = m_reader.readString();
            String label = m_reader.readString();
            info.add(key, name, label, ESortType.getSortType(m_reader.getInt()));
        }
        SortingModelInfo detail = new SortingModelInfoImpl();
        int sorts = m_reader.getInt();
        for (int i = 0; i < sorts; i++) {
            String key = m_reader.readString();
            detail.add(key, ESortType.getSortType(m_reader.getInt()));
        }
        info.applyDetailSortingModelInfo(detail);
        return info;
    }

    /**
     * Flags (see DataRangeImpl.XslFlags), the range's name, then the UTF-8 bytes of the document
     * or of its path.
     */
    private void readXSLT(SheetImpl sheet) throws Exception {
        short flags = m_reader.getShort();
        String name = m_reader.readString();
        int length = m_reader.getInt();
        byte[] buf = new byte[length];
        // All the bytes are read before the range is looked up, so the stream stays in step even
        // when the range is not found.
        m_reader.get(buf, 0, length);
        // Without the UTF-8 flag the bytes are decoded as ISO-8859-1.
        String text = (flags & DataRangeImpl.XslFlags.XSL_DOCUMENT_UTF8) != 0
                ? new String(buf, "UTF-8") : new String(buf, "ISO-8859-1");
        DataRange range = sheet.getDataRangeCollection().find(name);
        // An XSLT record naming no range of the sheet is read and dropped.
        if (range == null) {
            return;
        }
        XSLTDocument xslt = range.getXSLTDocument();
        // With the content type flag clear the text is a path; with it set the text is the
        // document itself.
        if ((flags & DataRangeImpl.XslFlags.XSL_CONTENT_TYPE_DOCUMENT) == 0) {
            xslt.setDocumentPath(text);
        } else {
            xslt.setDocument(text);
            if ((flags & DataRangeImpl.XslFlags.XSL_SOURCE_TYPE_TEMPLATE) != 0) {
                xslt.setSourceType((short) 3);
            }
        }
    }

    public void onBookFinished() throws F1Exception {
        // A grouping left pending at the end of the book is dropped.
        m_groupingModelInfo = null;
    }
}
