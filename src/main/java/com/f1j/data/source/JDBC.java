package com.f1j.data.source;

import java.sql.SQLException;

/**
 * A JDBC database source: a driver class, the database URL and the user to connect as.
 */
public interface JDBC extends Source {
    String getDriverName();

    void setDriverName(String driverName);

    /** The JDBC URL of the database. */
    String getDatabase();

    void setDatabase(String database);

    String getUserName();

    void setUserName(String userName);

    String getPassword();

    void setPassword(String password);

    /** Whether the database is reached through the JDBC-ODBC bridge. */
    boolean isODBC();

    void setODBC(boolean bODBC);

    /**
     * How connections are reused: 0 a new connection for each use, 1 one connection kept open
     * for the source.
     */
    int getConnectionUseOptimizationFlag();

    void setConnectionUseOptimizationFlag(int flag);

    /** A connection to the database, opened when needed. */
    WrappedConnection getConnection() throws SQLException;

    /** Opens a connection to check that the database can be reached; null when it cannot. */
    WrappedConnection establishConnection();

    /**
     * Gives up the kept connection, so that the next use opens a new one, and returns it for the
     * caller to close (null when none was kept).
     */
    java.sql.Connection reinitConnection() throws SQLException;

    /** Closes the kept connection. */
    void releaseConnection();
}
