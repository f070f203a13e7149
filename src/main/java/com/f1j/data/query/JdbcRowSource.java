package com.f1j.data.query;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * The rows of a JDBC result set. Each column is read with the getter of its field type in the
 * query's metadata; the current row is built when it is first asked for. Closing the row source
 * releases the result set, its statement and the connection.
 */
public class JdbcRowSource extends SharedObj implements RowSource {
    /**
     * Oracle's DATE holds a time of day as well, so its date columns are read as timestamps.
     */
    public static class OracleRowSource extends JdbcRowSource {
        public OracleRowSource(JdbcQuery.ResultSet rs) {
            super(rs);
        }

        protected void readDate(CachedRow.Factory factory, int index) throws SQLException {
            java.sql.ResultSet rs = getResultSet();
            // wasNull must be called right after the getter of the same column.
            factory.setDate(index, rs.getTimestamp(index + 1), rs.wasNull());
        }
    }

    private JdbcQuery.ResultSet m_rs;
    private final QueryMetaData m_md;
    private final CachedRow.Factory m_rowFactory;
    private Row m_currentRow;

    public JdbcRowSource(JdbcQuery.ResultSet rs) {
        m_rs = rs;
        m_md = rs.getMetaData();
        // The getter of each column is fixed by the metadata read here.
        m_rowFactory = CachedRow.createFactory(m_md);
    }

    public Mutable sharedNewInstance(CopyInfo info) {
        // A row source over an open result set cannot be copied.
        throw new UnsupportedOperationException();
    }

    public void sharedCopy(Const obj, CopyInfo info) {
        throw new UnsupportedOperationException();
    }

    protected java.sql.ResultSet getResultSet() {
        return m_rs.getResultSet();
    }

    public boolean next() throws F1Exception {
        // Dropping the row makes getRow read the new current row.
        m_currentRow = null;
        // After close, next gives false.
        if (m_rs == null) {
            return false;
        }
        try {
            return getResultSet().next();
        } catch (SQLException e) {
            throw new F1Exception(e);
        }
    }

    public void close() throws F1Exception {
        m_currentRow = null;
        if (m_rs != null) {
            try {
                m_rs.release();
            } catch (SQLException e) {
                throw new F1Exception(e);
            } finally {
                // Cleared even when release throws, so a second close does not release again and
                // next gives false.
                m_rs = null;
            }
        }
    }

    public QueryMetaData getMetaData() {
        return m_md;
    }

    protected void readDate(CachedRow.Factory factory, int index) throws SQLException {
        java.sql.ResultSet rs = getResultSet();
        // JDBC columns count from 1.
        factory.setDate(index, rs.getDate(index + 1), rs.wasNull());
    }

    public Row getRow() {
        // After close this gives null.
        if (m_currentRow == null && m_rs != null) {
            java.sql.ResultSet rs = getResultSet();
            int count = m_md.getFieldCount();
            for (int i = 0; i < count; i++) {
                try {
                    switch (m_md.getFieldType(i)) {
                    case 1:
                    case 2:
                        // For a SQL NULL the getter gives 0, so wasNull, called right after it,
                        // tells the two apart.
                        m_rowFactory.setInt(i, rs.getInt(i + 1), rs.wasNull());
                        break;
                    case 3:
                        m_rowFactory.setLong(i, rs.getLong(i + 1), rs.wasNull());
                        break;
                    case 16:
                    case 32:
                        m_rowFactory.setDouble(i, rs.getDouble(i + 1), rs.wasNull());
                        break;
                    case 255: {
                        // getBigDecimal shows a SQL NULL as null, so no wasNull is needed. The
                        // value is kept as a double.
                        BigDecimal d = rs.getBigDecimal(i + 1);
                        if (d == null) {
                            m_rowFactory.setNull(i);
                        } else {
                            m_rowFactory.setDouble(i, d.doubleValue());
                        }
                        break;
                    }
                    case 256:
                        m_rowFactory.setBoolean(i, rs.getBoolean(i + 1), rs.wasNull());
                        break;
                    case 16384:
                        // Overridable, so subclasses can read date columns with another getter.
                        readDate(m_rowFactory, i);
                        break;
                    case 32768:
                        m_rowFactory.setDate(i, rs.getTime(i + 1), rs.wasNull());
                        break;
                    case 49152:
                        m_rowFactory.setDate(i, rs.getTimestamp(i + 1), rs.wasNull());
                        break;
                    default:
                        // Every other type is read as a string.
                        m_rowFactory.setString(i, rs.getString(i + 1), rs.wasNull());
                        break;
                    }
                } catch (SQLException e) {
                    // a column that cannot be read is empty
                    m_rowFactory.setNull(i);
                }
            }
            m_currentRow = m_rowFactory.getRow();
        }
        return m_currentRow;
    }

    public FieldValue getFieldValue(int index) throws F1Exception {
        Row row = getRow();
        if (row == null) {
            // Only reached after close, when there is no row.
            throw new F1Exception((short) 39);
        }
        return row.getFieldValue(index);
    }
}
