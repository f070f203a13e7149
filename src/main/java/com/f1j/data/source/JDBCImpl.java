package com.f1j.data.source;

import com.f1j.data.jdbc.ConnectionInfo;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DatabaseQuery;
import com.f1j.ss.BookImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A JDBC database source. Connections are opened by ConnectionInfo (which wraps them) from the
 * database URL, user and password, after the driver class is loaded. With connection use optimization 1 the source
 * keeps one connection open and hands it out again until releaseConnection.
 */
public class JDBCImpl extends SourceImpl implements JDBC, ParameterizedQuery {
    private String m_driverName = "";
    private String m_database = "";
    private String m_userName = "";
    private String m_password = "";
    private boolean m_bODBC;
    private int m_optimization;
    private WrappedConnection m_keptConnection;
    private String m_connectionParameters;
    private ArrayList m_parameters = new ArrayList();

    public JDBCImpl(String name, BookImpl book) {
        super(name, book);
    }

    protected JDBCImpl(JDBCImpl src, CopyInfo info) {
        super(src, info);
    }

    public Mutable sharedNewInstance(CopyInfo info) {
        return new JDBCImpl(this, info);
    }

    public void sharedCopy(Const src, CopyInfo info) {
        JDBCImpl s = (JDBCImpl) src;
        m_driverName = s.m_driverName;
        m_database = s.m_database;
        m_userName = s.m_userName;
        m_password = s.m_password;
        m_bODBC = s.m_bODBC;
        m_optimization = s.m_optimization;
        m_connectionParameters = s.m_connectionParameters;
        m_parameters = new ArrayList(s.m_parameters);
        super.sharedCopy(src, info);
    }

    public short getType() {
        return kJDBC;
    }

    public String getDriverName() {
        return m_driverName;
    }

    public void setDriverName(String driverName) {
        if (!same(m_driverName, driverName)) {
            releaseConnection();
            m_driverName = driverName == null ? "" : driverName;
            setModified();
        }
    }

    public String getDatabase() {
        return m_database;
    }

    public void setDatabase(String database) {
        if (!same(m_database, database)) {
            releaseConnection();
            m_database = database == null ? "" : database;
            setModified();
        }
    }

    public String getUserName() {
        return m_userName;
    }

    public void setUserName(String userName) {
        if (!same(m_userName, userName)) {
            releaseConnection();
            m_userName = userName == null ? "" : userName;
            setModified();
        }
    }

    public String getPassword() {
        return m_password;
    }

    public void setPassword(String password) {
        if (!same(m_password, password)) {
            releaseConnection();
            m_password = password == null ? "" : password;
            setModified();
        }
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public boolean isODBC() {
        return m_bODBC;
    }

    public void setODBC(boolean bODBC) {
        m_bODBC = bODBC;
    }

    public int getConnectionUseOptimizationFlag() {
        return m_optimization;
    }

    public void setConnectionUseOptimizationFlag(int flag) {
        if (flag != m_optimization) {
            releaseConnection();
            m_optimization = flag;
        }
    }

    private Connection openConnection() throws SQLException {
        if (m_driverName != null && m_driverName.length() > 0) {
            try {
                Class.forName(m_driverName, true, JDBCImpl.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new SQLException("JDBC driver not found: " + m_driverName);
            }
        }
        return ConnectionInfo.establishConnection(m_driverName, m_database, m_userName, m_password);
    }

    public synchronized WrappedConnection getConnection() throws SQLException {
        if (m_optimization == 1) {
            if (m_keptConnection == null || m_keptConnection.isClosed()) {
                m_keptConnection = new WrappedConnection(openConnection(), true);
            }
            return m_keptConnection;
        }
        return new WrappedConnection(openConnection(), false);
    }

    /**
     * The connection is kept whatever the optimization, so that releaseConnection (as the source
     * dialog calls it when it closes) closes it again.
     */
    public synchronized WrappedConnection establishConnection() {
        try {
            if (m_keptConnection == null || m_keptConnection.isClosed()) {
                m_keptConnection = new WrappedConnection(openConnection(), true);
            }
            return m_keptConnection;
        } catch (SQLException e) {
            return null;
        }
    }

    public synchronized java.sql.Connection reinitConnection() throws SQLException {
        WrappedConnection old = m_keptConnection;
        m_keptConnection = null;
        return old == null ? null : old.getConnection();
    }

    public synchronized void releaseConnection() {
        if (m_keptConnection != null) {
            try {
                m_keptConnection.closeKept();
            } catch (SQLException e) {
                // the connection is dropped either way
            }
            m_keptConnection = null;
        }
    }

    // ------------------------------------------------ the older file format's query

    public String getQuery() {
        DataQuery query = getFirstDataQuery(false);
        return query instanceof DatabaseQuery ? ((DatabaseQuery) query).getQuery() : null;
    }

    /** Gives the text to the source's first query, made when there is none. */
    public void setQuery(String text) {
        DataQuery query = getFirstDataQuery(true);
        if (query instanceof DatabaseQuery) {
            ((DatabaseQuery) query).setQuery(text, false);
        }
    }

    public String getConnectionParameters() {
        return m_connectionParameters;
    }

    /** A JDBC URL given as parameters becomes the database. */
    public void setConnectionParameters(String parameters) {
        m_connectionParameters = parameters;
        if (parameters != null && parameters.regionMatches(true, 0, "jdbc:", 0, 5)) {
            setDatabase(parameters);
        }
    }

    public void setParameter(int index, int type, String value) {
        while (m_parameters.size() <= index) {
            m_parameters.add(null);
        }
        m_parameters.set(index, new Object[] {new Integer(type), value});
    }

    public int getParameterCount() {
        return m_parameters.size();
    }

    public int getParameterType(int index) {
        Object[] p = (Object[]) m_parameters.get(index);
        return p == null ? 0 : ((Integer) p[0]).intValue();
    }

    public String getParameterValue(int index) {
        Object[] p = (Object[]) m_parameters.get(index);
        return p == null ? null : (String) p[1];
    }
}
