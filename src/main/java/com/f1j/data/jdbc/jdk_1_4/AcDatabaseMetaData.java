package com.f1j.data.jdbc.jdk_1_4;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * The database metadata wrapper for Java 1.4 and later: its result sets are wrapped, its
 * connection is the connection wrapper it came from, and the methods that JDBC added after 2.0
 * are passed on to the driver's metadata.
 */
public class AcDatabaseMetaData
    extends com.f1j.data.jdbc.AcDatabaseMetaData
{
    /** The connection wrapper that returned this metadata. */
    private final Connection m_connection;

    /**
     * The driver's metadata goes to the superclass, and the methods here reach it as
     * m_databaseMetaData. The connection is what getConnectionWrapper hands back.
     */
    AcDatabaseMetaData(DatabaseMetaData databaseMetaData, Connection connection)
    {
        super(databaseMetaData);
        m_connection = connection;
    }

    /**
     * The argument is ignored. Every call returns the connection wrapper given at construction, so
     * callers see that wrapper and never the driver's connection, even when c is null.
     */
    protected Connection getConnectionWrapper(Connection c)
    {
        return m_connection;
    }

    protected ResultSet getResultSetWrapper(ResultSet rs)
    {
        // A null result set stays null. The wrapper gets no statement, so
        // AcResultSet.getStatementWrapper wraps whatever statement the driver reports for it.
        return rs == null ? null : new AcResultSet(rs, null);
    }

    /**
     * Each method here calls the driver's metadata and keeps one error rule. An SQLException is
     * rethrown as it is, so it is not wrapped twice. Any other Throwable, such as the
     * AbstractMethodError a driver class without the method raises, goes to throwSQLException.
     */
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException
    {
        try
        {
            return m_databaseMetaData.autoCommitFailureClosesAllResultSets();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            // This value is returned only if throwSQLException returns without throwing; the other
            // methods do the same with false, 0 or null.
            return false;
        }
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException
    {
        try
        {
            return m_databaseMetaData.generatedKeyAlwaysReturned();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return false;
        }
    }

    public ResultSet getAttributes(String catalog, String schemaPattern,
            String typeNamePattern, String attributeNamePattern) throws SQLException
    {
        try
        {
            // Every result set from the driver goes through getResultSetWrapper, so callers get an
            // AcResultSet or null, never the driver's own result set.
            return getResultSetWrapper(m_databaseMetaData.getAttributes(catalog, schemaPattern,
                    typeNamePattern, attributeNamePattern));
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return null;
        }
    }

    public ResultSet getClientInfoProperties() throws SQLException
    {
        try
        {
            return getResultSetWrapper(m_databaseMetaData.getClientInfoProperties());
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return null;
        }
    }

    public int getDatabaseMajorVersion() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getDatabaseMajorVersion();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return 0;
        }
    }

    public int getDatabaseMinorVersion() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getDatabaseMinorVersion();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return 0;
        }
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern,
            String functionNamePattern, String columnNamePattern) throws SQLException
    {
        try
        {
            return getResultSetWrapper(m_databaseMetaData.getFunctionColumns(catalog, schemaPattern,
                    functionNamePattern, columnNamePattern));
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return null;
        }
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
        throws SQLException
    {
        try
        {
            return getResultSetWrapper(m_databaseMetaData.getFunctions(catalog, schemaPattern,
                    functionNamePattern));
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return null;
        }
    }

    public int getJDBCMajorVersion() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getJDBCMajorVersion();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return 0;
        }
    }

    public int getJDBCMinorVersion() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getJDBCMinorVersion();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return 0;
        }
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern,
            String tableNamePattern, String columnNamePattern) throws SQLException
    {
        try
        {
            return getResultSetWrapper(m_databaseMetaData.getPseudoColumns(catalog, schemaPattern,
                    tableNamePattern, columnNamePattern));
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return null;
        }
    }

    public int getResultSetHoldability() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getResultSetHoldability();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return 0;
        }
    }

    public RowIdLifetime getRowIdLifetime() throws SQLException
    {
        try
        {
            // RowIdLifetime is an enum value, so it is returned without a wrapper.
            return m_databaseMetaData.getRowIdLifetime();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return null;
        }
    }

    public int getSQLStateType() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getSQLStateType();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return 0;
        }
    }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
    {
        try
        {
            // This is the two-argument getSchemas; the catalog and pattern go to the driver
            // unchanged, null included.
            return getResultSetWrapper(m_databaseMetaData.getSchemas(catalog, schemaPattern));
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return null;
        }
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
        throws SQLException
    {
        try
        {
            return getResultSetWrapper(m_databaseMetaData.getSuperTables(catalog, schemaPattern,
                    tableNamePattern));
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return null;
        }
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
        throws SQLException
    {
        try
        {
            return getResultSetWrapper(m_databaseMetaData.getSuperTypes(catalog, schemaPattern,
                    typeNamePattern));
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return null;
        }
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        try
        {
            // The driver's metadata answers, not this wrapper, so asking about this wrapper's own
            // class gets whatever the driver says.
            return m_databaseMetaData.isWrapperFor(iface);
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return false;
        }
    }

    public boolean locatorsUpdateCopy() throws SQLException
    {
        try
        {
            return m_databaseMetaData.locatorsUpdateCopy();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return false;
        }
    }

    public boolean supportsGetGeneratedKeys() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsGetGeneratedKeys();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return false;
        }
    }

    public boolean supportsMultipleOpenResults() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsMultipleOpenResults();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return false;
        }
    }

    public boolean supportsNamedParameters() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsNamedParameters();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return false;
        }
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException
    {
        try
        {
            // The holdability code goes to the driver unchecked; an unknown value is for the
            // driver to reject.
            return m_databaseMetaData.supportsResultSetHoldability(holdability);
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return false;
        }
    }

    public boolean supportsSavepoints() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsSavepoints();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return false;
        }
    }

    public boolean supportsStatementPooling() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsStatementPooling();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return false;
        }
    }

    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsStoredFunctionsUsingCallSyntax();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return false;
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        try
        {
            // Unwrapping is done by the driver's metadata, so the object returned comes from the
            // driver and is not wrapped here.
            return m_databaseMetaData.unwrap(iface);
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            throwSQLException(e);
            return null;
        }
    }
}
