package com.f1j.data.query;

import com.f1j.data.adapter.Adapter;
import com.f1j.data.handler.DelimitedText;
import com.f1j.data.handler.Handler;
import com.f1j.data.handler.PositionalText;
import com.f1j.data.handler.RSML;
import com.f1j.data.handler.Text;
import com.f1j.data.source.FileImpl;
import com.f1j.data.source.Source;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.ss.BookImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * A query of a file source: delimited or positional text gives rows, XML gives text and RSML
 * gives text that the query cache reads as its rows.
 * With the first row holding the column names, the data starts on the second row at the
 * earliest.
 */
public class FileQueryImpl extends DataQuerySynchronousImpl implements FileQuery {
    private boolean m_bFirstRowMetaData;

    /**
     * The header flag is not set here; sharedCopy copies it.
     */
    protected FileQueryImpl(FileQueryImpl src, CopyInfo info) {
        super(src, info);
    }

    public FileQueryImpl(String name, Source source, BookImpl book) throws F1Exception {
        super(name, source, book);
        // The source remembers the handler type it was saved with. A type this query does not
        // accept falls back to delimited text.
        int saved = ((FileImpl) source).getSavedHandlerType();
        setDataHandlerTypeImpl(isDataHandlerTypeValid(saved) ? saved : Handler.kDelimitedText);
    }

    public Mutable sharedNewInstance(CopyInfo info) {
        return new FileQueryImpl(this, info);
    }

    public void sharedCopy(Const src, CopyInfo info) {
        // Copied here because the copy constructor leaves it false.
        m_bFirstRowMetaData = ((FileQueryImpl) src).m_bFirstRowMetaData;
        super.sharedCopy(src, info);
    }

    /**
     * The only handlers a file query accepts: the two text kinds, XML and RSML.
     */
    protected boolean isDataHandlerTypeValid(int type) {
        return type == Handler.kDelimitedText || type == Handler.kXML || type == Handler.kPositionalText
                || type == Handler.kRSML;
    }

    public ResultTypeInfo getResultType() {
        return ResultTypeInfo.getResultTypeInfoFromHandlerType(getDataHandlerType());
    }

    public String getDetailString() {
        return ((FileImpl) getDataSource()).getFilePath();
    }

    public boolean isFirstRowMetaData() {
        return m_bFirstRowMetaData;
    }

    public void setFirstRowMetaData(boolean bFirstRowMetaData) {
        // Only a real change marks the query modified and drops its cache, because the data start
        // row and the field names depend on it.
        if (m_bFirstRowMetaData != bFirstRowMetaData) {
            m_bFirstRowMetaData = bFirstRowMetaData;
            setModifiedAndClearCache();
        }
    }

    private int getDataStartRow(Text text) {
        // A header takes row 1, so data starts at row 2 at the earliest. A start row of 1 gives 2;
        // a start row of 5 stays 5.
        return m_bFirstRowMetaData ? Math.max(2, text.getStartRow()) : text.getStartRow();
    }

    private InputStream open() throws Exception {
        return ((FileImpl) getDataSource()).openStream();
    }

    /**
     * Text files: one field a column of the first line read (the names come from the first row
     * when it holds them, else from the handler, else Column1, Column2...), typed by the handler's
     * column formats (text by default). RSML files: the metadata element. XML files: no fields.
     */
    protected QueryMetaData getRawMetaDataDirect() throws Exception {
        Handler handler = getDataHandler();
        if (handler instanceof RSML) {
            // The stream is closed even when reading the metadata throws.
            InputStream in = open();
            try {
                return ((RSML) handler).getMetaData(in);
            } finally {
                in.close();
            }
        }
        if (!(handler instanceof Text)) {
            // XML gives no fields.
            return new QueryMetaDataImpl(new QueryField[0], new QueryGroup[0]);
        }
        Text text = (Text) handler;
        String[] first = readFirstLine(text);
        ArrayList fields = new ArrayList();
        for (int i = 0; i < first.length; i++) {
            // A name set on the handler wins over the header row.
            String name = text.getColumnName(i);
            if (name == null) {
                // Header names are trimmed. A blank header cell, or no header at all, gives a
                // positional name: the third column becomes "Column3".
                name = m_bFirstRowMetaData && first[i].trim().length() > 0 ? first[i].trim() : "Column" + (i + 1);
            }
            int format = text.getColumnDataFormat(i);
            // A format of 0 means the handler sets none for the column.
            fields.add(new QueryFieldImpl(name, name, format == 0 ? 1024 : format, -1));
        }
        return new QueryMetaDataImpl((QueryField[]) fields.toArray(new QueryField[fields.size()]), new QueryGroup[0]);
    }

    /** The columns of the header line, or of the first data line without a header. */
    private String[] readFirstLine(Text text) throws Exception {
        InputStream in = open();
        FileRowSource rows = createRowSource(in, text, null, m_bFirstRowMetaData ? 1 : text.getStartRow(), 1);
        try {
            if (!rows.next()) {
                // An empty file gives no fields.
                return new String[0];
            }
            Row row = rows.getRow();
            int n = ((CachedRow) row).getNumColumns();
            String[] values = new String[n];
            for (int i = 0; i < n; i++) {
                values[i] = row.getFieldValue(i).getString();
            }
            return values;
        } finally {
            // Closing the row source closes its reader and, with it, the stream opened above.
            rows.close();
        }
    }

    private FileRowSource createRowSource(InputStream in, Text text, QueryMetaData md, int startRow, int lineLimit) {
        // the file source dialog keeps the file's code page on the source
        short codePage = text.getCodePage() != 0 ? (short) text.getCodePage() : ((FileImpl) getDataSource()).getSavedCodePage();
        // The two row sources take the start row and the line limit in opposite order.
        if (text instanceof PositionalText) {
            return new PositionalFileRowSource(md, in, codePage, ((PositionalText) text).getDataPositions(),
                    lineLimit, startRow);
        }
        return new DelimitedFileRowSource(md, in, codePage, (DelimitedText) text, startRow, lineLimit);
    }

    public QueryMetaData[] getAllRawMetaDataDirect() throws Exception {
        // A file query has a single metadata, the one at index 0.
        return new QueryMetaData[] {getRawMetaDataDirect()};
    }

    /** Hands the file's rows (text handlers) or text (XML, RSML) to the query cache. */
    public void finishRefresh(Adapter adapter) throws Exception {
        Handler handler = getDataHandler();
        // The stream is not closed here; it is read through the row or text source handed to the
        // cache.
        InputStream in = open();
        if (handler instanceof Text) {
            Text text = (Text) handler;
            // The field types of the metadata decide which columns are read as numbers.
            m_cache.setResultRowSource(createRowSource(in, text, getMetaData(true), getDataStartRow(text),
                    text.getLineLimit()));
        } else {
            m_cache.setResultTextSource(handler.getTextSource(in, true));
        }
    }

    /** Gives the mapping of the query's fields the names and formats of the handler's columns. */
    public void syncMapperWithHandler() {
        Handler handler = getDataHandler();
        if (!(handler instanceof Text)) {
            return;
        }
        Text text = (Text) handler;
        try {
            // The mapper of the single metadata, index 0.
            MetaDataMapper mapper = getMapper(0, true);
            int n = mapper.getFieldCount();
            for (int i = 0; i < n; i++) {
                String name = text.getColumnName(i);
                // Columns the handler leaves unnamed, or gives no format, keep their current
                // mapping.
                if (name != null) {
                    mapper.setNameMap(i, name);
                }
                int format = text.getColumnDataFormat(i);
                if (format != 0) {
                    mapper.setTypeMap(i, format);
                }
            }
        } catch (Exception e) {
            // a file that cannot be read keeps its mapping
        }
    }

    protected void read(QueryMetaData[] mds, BifBookReader br) throws Exception {
        super.read(mds, br);
        // Read in the same order write uses: the base query's data first, then the flag as an int.
        m_bFirstRowMetaData = br.getInt() != 0;
    }

    public void write(BifBookWriter bw) throws Exception {
        super.write(bw);
        // Must stay after super.write, to match read.
        bw.putInt(m_bFirstRowMetaData ? 1 : 0);
    }
}
