package com.f1j.data.query;

import com.f1j.data.adapter.Adapter;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.data.source.Source;
import com.f1j.ss.BookImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.UnsupportedFeatureException;

/**
 * A query of an ODA connection: the driver's data source type it uses and the query text. Its
 * rows come from the ODA runtime, which this product does not hold, so running it or reading its
 * metadata throws UnsupportedFeatureException, as the ODA connection allows no query run.
 */
public class OdaDataSource extends DataQuerySynchronousImpl {
    private String m_dataSourceType;
    private String m_queryText = "";

    /**
     * Fields stay at their defaults here; sharedCopy fills them in.
     */
    protected OdaDataSource(OdaDataSource src, CopyInfo info) {
        super(src, info);
    }

    public OdaDataSource(String name, Source source, BookImpl book) throws F1Exception {
        super(name, source, book);
    }

    public Mutable sharedNewInstance(CopyInfo info) {
        return new OdaDataSource(this, info);
    }

    public void sharedCopy(Const src, CopyInfo info) {
        OdaDataSource s = (OdaDataSource) src;
        m_dataSourceType = s.m_dataSourceType;
        m_queryText = s.m_queryText;
        // The subclass fields are copied before super.sharedCopy runs.
        super.sharedCopy(src, info);
    }

    /** The name of the driver's data source type the query uses. */
    public String getDataSourceType() {
        return m_dataSourceType;
    }

    public void setDataSourceType(String dataSourceType) {
        m_dataSourceType = dataSourceType;
    }

    public String getQueryText() {
        return m_queryText;
    }

    public void setQueryText(String queryText) {
        // Null is stored as "", so write and getDetailString never see a null query text.
        m_queryText = queryText == null ? "" : queryText;
        setModifiedAndClearCache();
    }

    public ResultTypeInfo getResultType() {
        return ResultTypeInfo.getRowSourceTypeInfo();
    }

    public String getDetailString() {
        return m_queryText;
    }

    protected QueryMetaData getRawMetaDataDirect() throws Exception {
        throw new UnsupportedFeatureException();
    }

    public QueryMetaData[] getAllRawMetaDataDirect() throws Exception {
        // This never returns, because getRawMetaDataDirect always throws.
        return new QueryMetaData[] {getRawMetaDataDirect()};
    }

    public void finishRefresh(Adapter adapter) throws Exception {
        throw new UnsupportedFeatureException();
    }

    protected void read(QueryMetaData[] mds, BifBookReader br) throws Exception {
        super.read(mds, br);
        // The order must match write: after the base block, the data source type, then the query
        // text.
        m_dataSourceType = br.readString();
        m_queryText = br.readString();
    }

    public void write(BifBookWriter bw) throws Exception {
        super.write(bw);
        // A null type is written as "", so it reads back as "" and not as null.
        bw.writeString(m_dataSourceType == null ? "" : m_dataSourceType);
        bw.writeString(m_queryText);
    }
}
