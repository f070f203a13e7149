/*
 * Reads rows from an ODA result set and turns each one into a cached row, converting every field
 * by the type that the metadata reports for it. Callers advance with next, which drops the cached
 * row; getRow then builds the row on first request, reusing one row factory, and getFieldValue
 * reads through getRow. close releases the result set, statement and connection in that order.
 * Copying is not supported.
 */
package com.f1j.data.query;

import com.obvivio.data.factory.AcOdaConnection;
import com.obvivio.data.factory.AcOdaResultSet;
import com.obvivio.data.factory.AcOdaStatement;
import com.obvivio.oda.OdaException;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

import java.math.BigDecimal;

public class OdaRowSource extends SharedObj implements RowSource {

    private AcOdaResultSet m_rs;
    private final OdaQueryMetaData m_md;
    // Cache the current row. row is constructed lazily.
    private Row m_currentRow;
    private final CachedRow.Factory m_rowFactory;
    private AcOdaConnection m_conn;
    private AcOdaStatement m_stmt;

    public OdaRowSource(AcOdaResultSet rs, OdaQueryMetaData md, AcOdaStatement stmt, AcOdaConnection conn) {
        m_rs = rs;
        m_md = md;
        // The factory is made once from the metadata and is reused for every row.
        m_rowFactory = CachedRow.createFactory(m_md);
        m_stmt = stmt;
        m_conn = conn;
    }

    // /////////////////////////////////////////////////////////// shared ///
    /**
     * The sharedNewInstance method.
     */
    public Mutable sharedNewInstance(CopyInfo inf) {
        throw new UnsupportedOperationException();
    }

    /**
     * The sharedCopy method.
     */
    public void sharedCopy(Const obj, CopyInfo inf) {
        throw new UnsupportedOperationException();
    }

    /**
     * Advances to the next row and discards the cached current row.
     */
    public boolean next() throws F1Exception {
        try {
            return m_rs.next();
        } catch (OdaException e) {
            throw new F1Exception(e);
        } finally {
            // Clearing in finally drops the cached row even when advancing throws, so getRow never
            // hands back a row from before the call.
            m_currentRow = null;
        }
    }

    /*
     * @see com.f1j.data.query.RowSource#close()
     */
    public void close() throws F1Exception {
        // If one close throws, the later ones are skipped, but the finally block still nulls every
        // reference.
        try {
            if (m_rs != null) {
                m_rs.close();
            }

            if (m_stmt != null) {
                m_stmt.close();
            }

            if (m_conn != null) {
                m_conn.close();
            }

        } catch (OdaException e) {
            throw new F1Exception(e);
        } finally {
            m_stmt = null;
            m_conn = null;
            m_rs = null;
            m_currentRow = null;
        }
    }

    public QueryMetaData getMetaData() {
        return m_md;
    }

    private double getDecimal(int odaColumnIndex) throws OdaException {
        BigDecimal d = m_rs.getBigDecimal(odaColumnIndex);
        // Fall back to the double value when no decimal is returned.
        if (d == null) {
            // Used when getBigDecimal returns null.
            return m_rs.getDouble(odaColumnIndex);
        }
        return d.doubleValue();
    }

    public Row getRow() {
        if (m_currentRow == null) {
            int count = m_md.getFieldCount();

            for (int i = 0; i < count; i++) {
                try {
                    // These codes match the internal types that OdaQueryMetaData assigns: 2
                    // integer, 32 double, 32768 time, 16384 date, 49152 timestamp, 255 decimal
                    // read as a double; any other code is read as a string. ODA columns count from
                    // 1, so field 0 reads column 1.
                    switch (m_md.getFieldType(i)) {
                    case 2:
                        // wasNull is called straight after the getter because it reports on the
                        // last value read.
                        m_rowFactory.setInt(i, m_rs.getInt(i + 1), m_rs.wasNull());
                        break;
                    case 32:
                        m_rowFactory.setDouble(i, m_rs.getDouble(i + 1), m_rs.wasNull());
                        break;
                    case 32768:
                        m_rowFactory.setDate(i, m_rs.getTime(i + 1), m_rs.wasNull());
                        break;
                    case 16384:
                        m_rowFactory.setDate(i, m_rs.getDate(i + 1), m_rs.wasNull());
                        break;
                    case 49152:
                        m_rowFactory.setDate(i, m_rs.getTimestamp(i + 1), m_rs.wasNull());
                        break;
                    case 255:
                        // When getDecimal falls back to getDouble, wasNull reports on that
                        // getDouble read.
                        m_rowFactory.setDouble(i, getDecimal(i + 1), m_rs.wasNull());
                        break;
                    default:
                        m_rowFactory.setString(i, m_rs.getString(i + 1), m_rs.wasNull());
                        break;
                    }
                } catch (OdaException t) {
                    // Fields that cannot be read are skipped.
                }
            }
            // A field whose read threw was not set for this row.
            m_currentRow = m_rowFactory.getRow();
        }
        return m_currentRow;

    }

    public FieldValue getFieldValue(int colIndex) throws F1Exception {
        Row row = getRow();
        // Gives null rather than throwing when no row is available.
        return row != null ? row.getFieldValue(colIndex) : null;
    }
}
