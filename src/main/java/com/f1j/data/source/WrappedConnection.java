package com.f1j.data.source;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A JDBC connection handed out by a JDBC source. A connection the source keeps open for reuse is
 * not closed by close(); the source closes it when it releases its connection.
 */
public class WrappedConnection {
    /**
     * The connection is never null here if the source gives one; all calls go straight to it.
     */
    private final Connection m_conn;
    private final boolean m_bKept;

    public WrappedConnection(Connection conn, boolean bKeptBySource) {
        m_conn = conn;
        m_bKept = bKeptBySource;
    }

    public Connection getConnection() {
        return m_conn;
    }

    /** Whether the source keeps this connection open for reuse. */
    public boolean isKeptBySource() {
        return m_bKept;
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return m_conn.getMetaData();
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return m_conn.prepareStatement(sql);
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return m_conn.prepareCall(sql);
    }

    public boolean isClosed() throws SQLException {
        return m_conn.isClosed();
    }

    /**
     * A kept connection stays open, so callers may close every connection they get without ending
     * the source's reuse.
     */
    public void close() throws SQLException {
        if (!m_bKept) {
            m_conn.close();
        }
    }

    /** Closes the connection even when the source keeps it. */
    void closeKept() throws SQLException {
        m_conn.close();
    }
}
