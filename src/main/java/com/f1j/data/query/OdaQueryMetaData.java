package com.f1j.data.query;

import com.obvivio.data.design.Column;
import com.obvivio.data.design.OdaResultSetMetaData;
import com.obvivio.util.AcDataType;
import com.f1j.ss.BookImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Metadata built from an ODA result set: one field per column and no groups.
 */
public class OdaQueryMetaData extends QueryMetaDataImpl {
    private com.obvivio.data.design.OdaDataSource m_odaDataSource;
    private OdaResultSetMetaData m_rsmd;

    /**
     * Copy Constructor.
     */
    protected OdaQueryMetaData(OdaQueryMetaData qmd, CopyInfo inf) {
        // The result set metadata and the data source are set by sharedCopy, not here.
        super(qmd, inf);
    }

    /**
     * Create query metadata instance for an ODA data source.
     * 
     * @param book
     *            spreadsheet that this query metadata is associated with.
     */
    public OdaQueryMetaData(OdaResultSetMetaData rsmd, com.obvivio.data.design.OdaDataSource ods, BookImpl book) {
        m_rsmd = rsmd;
        m_odaDataSource = ods;
        createQueryFields(book);
        createGroups();
    }

    /**
     * Creates the query fields for the columns found in the result set metadata.
     */
    private void createQueryFields(BookImpl book) {
        QueryFieldImpl fields = null;
        List v = new LinkedList();
        for (Iterator i = m_rsmd.getColumnIterator(); i.hasNext();) {
            Column col = (Column) i.next();
            AcDataType type = m_odaDataSource.getAcDataType(col.getNativeDataType());
            // A data type missing from _toQEP yields null here, and intValue then throws
            // NullPointerException.
            int internalType = ((Integer) _toQEP.get(type)).intValue();
            // construct a default field name, using some clean up of columnName's first
            String fieldName = null;
            fieldName = QueryFieldImpl.makeValidField(book,col.getName());
            fields = new QueryFieldImpl(fieldName, fieldName, internalType, -1);
            v.add(fields);
        }

        m_fields = new QueryField[v.size()];
        // The array is presized, so toArray fills and returns that same QueryField[].
        m_fields = (QueryField[]) v.toArray(m_fields);
    }

    /** Maps an ACDataType to an internal type */
    private static final Map _toQEP = new HashMap();
    static {
        // These codes must match the cases in OdaRowSource.getRow. Codes with no case there are
        // read as strings.
        _toQEP.put(AcDataType.DATE, new Integer(16384));
        _toQEP.put(AcDataType.DOUBLE, new Integer(32));
        _toQEP.put(AcDataType.INTEGER, new Integer(2));
        _toQEP.put(AcDataType.STRING, new Integer(1024));
        _toQEP.put(AcDataType.TIME, new Integer(32768));
        _toQEP.put(AcDataType.TIMESTAMP, new Integer(49152));
        _toQEP.put(AcDataType.DECIMAL, new Integer(255));
        _toQEP.put(AcDataType.BOOLEAN, new Integer(256));
    }

    /**
     * Creates an empty set of groups.
     */
    private void createGroups() {
        m_groups = new QueryGroup[0];
    }

    /**
     * Get Rsmd.
     */
    public OdaResultSetMetaData getOdaResultSetMetaData() {
        return m_rsmd;
    }

    // /////////////////////////////////////////////////////////// sharing ///
    /**
     * The sharedNewInstance method.
     */
    public Mutable sharedNewInstance(CopyInfo inf) {
        return new OdaQueryMetaData(this, inf);
    }

    /**
     * The sharedCopy method.
     */
    public void sharedCopy(Const obj, CopyInfo inf) {
        OdaQueryMetaData qmd = (OdaQueryMetaData) obj;

        this.m_odaDataSource = qmd.m_odaDataSource;
        // The result set metadata is cloned, while the data source is shared with the source
        // object.
        this.m_rsmd = (OdaResultSetMetaData) qmd.m_rsmd.clone();

        super.sharedCopy(obj, inf);
    }

    /**
     * This returns 0 only for equal result set metadata and 1 otherwise, never a negative value.
     * It tests equality and does not order.
     */
    public int compare(Const obj) {
        if (!(obj instanceof OdaQueryMetaData)) {
            return 1;
        }
        OdaQueryMetaData qmd = (OdaQueryMetaData) obj;
        if (this.m_rsmd.equals(qmd.m_rsmd)) {
            return 0;
        }
        return 1;
    }

}
