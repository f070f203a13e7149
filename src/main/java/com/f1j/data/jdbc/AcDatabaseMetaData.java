package com.f1j.data.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Class <code>AcDatabaseMetaData</code> is a <code>DatabaseMetaData</code>
 * implementation that delegates to another
 * <code>java.sql.DatabaseMetaData</code> instance. Connections and result
 * sets returned by the delegate are passed through
 * <code>getConnectionWrapper</code> and <code>getResultSetWrapper</code>,
 * and any other throwable raised by the delegate is reported as an
 * <code>SQLException</code>.
 *
 * @see DatabaseMetaData
 */
public abstract class AcDatabaseMetaData
    extends AcJDBCWrapper
    implements DatabaseMetaData
{

    /**
     * The delegate is stored as given, with no null check and no copy. A null delegate only shows
     * up at the first forwarded call. There, the NullPointerException is caught by the Throwable
     * clause and reported as an SQLException. The exceptions are getDriverMajorVersion and
     * getDriverMinorVersion, which let it propagate unchanged.
     */
    protected AcDatabaseMetaData(DatabaseMetaData databaseMetaData)
    {
        m_databaseMetaData = databaseMetaData;
    }

    /**
     *  Returns the default transaction isolation level. The
     *  possible values are defined in java.sql.Connection. 
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getDefaultTransactionIsolation() throws SQLException
    {
        try
        {
            // The returned isolation level is passed through unchecked. Any int the delegate
            // reports reaches the caller unchanged.
            return m_databaseMetaData.getDefaultTransactionIsolation();
        }
        catch (SQLException e)
        {
            throw e;
        }
        catch (Throwable e)
        {
            // Every other throwable, including runtime exceptions and errors, goes to
            // throwSQLException so that callers only have to handle SQLException.
            throwSQLException(e);
            // The return is required because the compiler cannot see that throwSQLException ends
            // the method. Its value reaches the caller only if throwSQLException returns normally.
            // The same holds for every "return 0", "return false" and "return null" after
            // throwSQLException in this class.
            return 0;
        }
    }

    /**
     *  Gets the driver's major version number.
     */
    public int getDriverMajorVersion()
    {
        // There is no try block here, because the DatabaseMetaData interface does not declare
        // SQLException for this method. A runtime exception from the delegate therefore propagates
        // unchanged instead of being converted.
        return m_databaseMetaData.getDriverMajorVersion();
    }

    /**
     *  Gets the driver's minor version number.
     */
    public int getDriverMinorVersion()
    {
        // As with getDriverMajorVersion, a runtime exception from the delegate passes through
        // unconverted.
        return m_databaseMetaData.getDriverMinorVersion();
    }

    /**
     *  Returns the maximum length of a single binary literal
     *  in the database.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxBinaryLiteralLength() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxBinaryLiteralLength();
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

    /**
     *  Returns the maximum length of catalog names in the
     *  database.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxCatalogNameLength() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxCatalogNameLength();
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

    /**
     *  Returns the maximum length of a single character
     *  literal in the database.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxCharLiteralLength() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxCharLiteralLength();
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

    /**
     *  Returns the maximum number of characters in a single
     *  column.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxColumnNameLength() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxColumnNameLength();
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

    /**
     *  Returns the maximum number of columns that may appear
     *  in the GROUP BY clause.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxColumnsInGroupBy() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxColumnsInGroupBy();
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

    /**
     *  Returns the maximum number of columns that may appear
     *  in an index.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxColumnsInIndex() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxColumnsInIndex();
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

    /**
     *  Returns the maximum number of columns that may appear
     *  in the ORDER BY clause.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxColumnsInOrderBy() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxColumnsInOrderBy();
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

    /**
     *  Returns the maximum number of columns that may appear
     *  in the SELECT statement list.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxColumnsInSelect() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxColumnsInSelect();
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

    /**
     *  Returns the maximum number of columns that may appear
     *  in a CREATE TABLE statement.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxColumnsInTable() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxColumnsInTable();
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

    /**
     *  Returns the maximum number of physical connections to
     *  the database at one time.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxConnections() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxConnections();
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

    /**
     *  Returns the maximum length of a cursor name.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxCursorNameLength() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxCursorNameLength();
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

    /**
     *  Returns the maximum number of bytes allowed for an
     *  index.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxIndexLength() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxIndexLength();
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

    /**
     *  Returns the maximum length of a procedure name.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxProcedureNameLength() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxProcedureNameLength();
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

    /**
     *  Returns the maximum number of bytes in a single row.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxRowSize() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxRowSize();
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

    /**
     *  Returns the maximum length allowed for a schema name.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxSchemaNameLength() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxSchemaNameLength();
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

    /**
     *  Returns the maximum number of characters in an SQL
     *  statement.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxStatementLength() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxStatementLength();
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

    /**
     *  Returns the maximum number of active statements to the
     *  database at the same time.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxStatements() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxStatements();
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

    /**
     *  Returns the maximum number of characters allowed for a
     *  table name.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxTableNameLength() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxTableNameLength();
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

    /**
     *  Returns the maximum number of tables in a SELECT
     *  statement.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxTablesInSelect() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxTablesInSelect();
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

    /**
     *  Returns the maximum number of characters allowed for a
     *  user name.
     *
     *  @exception SQLException  if an error occurs.
     */
    public int getMaxUserNameLength() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getMaxUserNameLength();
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

    /**
     *  Determines whether all procedures returned by the 
     *  getProcedures() method can be called by the current user.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean allProceduresAreCallable() throws SQLException
    {
        try
        {
            // On success the delegate's answer is returned as-is. The false after
            // throwSQLException is never a substitute for a real answer when the delegate call
            // succeeds.
            return m_databaseMetaData.allProceduresAreCallable();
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

    /**
     *  Determines whether all tables returned by the 
     *  getTables() method can be selected by the current user.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean allTablesAreSelectable() throws SQLException
    {
        try
        {
            return m_databaseMetaData.allTablesAreSelectable();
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

    /**
     *  Determines whether a data definition statement within a
     *  transaction forces the transaction to commit.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException
    {
        try
        {
            return m_databaseMetaData.dataDefinitionCausesTransactionCommit();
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

    /**
     *  Determines whether a data definition statement within a
     *  transaction is ignored.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException
    {
        try
        {
            return m_databaseMetaData.dataDefinitionIgnoredInTransactions();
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

    /**
     *  Determines whether the return value for the
     *  getMaxRowSize() method includes LONGVARCHAR and
     *  LONGVARBINARY blobs.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
    {
        try
        {
            return m_databaseMetaData.doesMaxRowSizeIncludeBlobs();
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

    /**
     *  Determines whether a catalog appears at the start of a
     *  fully qualified table name.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean isCatalogAtStart() throws SQLException
    {
        try
        {
            return m_databaseMetaData.isCatalogAtStart();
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

    /**
     *  Determines whether the database is in read-only mode.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean isReadOnly() throws SQLException
    {
        try
        {
            return m_databaseMetaData.isReadOnly();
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

    /**
     *  Determines whether null plus a non-null value is null.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean nullPlusNonNullIsNull() throws SQLException
    {
        try
        {
            return m_databaseMetaData.nullPlusNonNullIsNull();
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

    /**
     *  Determines whether NULL's are sorted at the end no
     *  matter the sort order.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean nullsAreSortedAtEnd() throws SQLException
    {
        try
        {
            return m_databaseMetaData.nullsAreSortedAtEnd();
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

    /**
     *  Determines whether NULL's are sorted at the start
     *  regardless of the sort order.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean nullsAreSortedAtStart() throws SQLException
    {
        try
        {
            return m_databaseMetaData.nullsAreSortedAtStart();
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

    /**
     *  Determines whether NULL's are sorted high.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean nullsAreSortedHigh() throws SQLException
    {
        try
        {
            return m_databaseMetaData.nullsAreSortedHigh();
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

    /**
     *  Determines whether NULL's are sorted low.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean nullsAreSortedLow() throws SQLException
    {
        try
        {
            return m_databaseMetaData.nullsAreSortedLow();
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

    /**
     *  Determines whether the database stores table names in
     *  lower case internally.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean storesLowerCaseIdentifiers() throws SQLException
    {
        try
        {
            return m_databaseMetaData.storesLowerCaseIdentifiers();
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

    /**
     *  Determines whether the database treats mixed-case quoted
     *  SQL identifiers in lower case.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
    {
        try
        {
            return m_databaseMetaData.storesLowerCaseQuotedIdentifiers();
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

    /**
     *  Determines whether the database treats mixed-case table
     *  names as case-insensitive and stores them in mixed case.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean storesMixedCaseIdentifiers() throws SQLException
    {
        try
        {
            return m_databaseMetaData.storesMixedCaseIdentifiers();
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

    /**
     *  Determines whether the database treats mixed-case quoted
     *  SQL identifiers in a case-insensitive manner and stores
     *  them in mixed case.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
    {
        try
        {
            return m_databaseMetaData.storesMixedCaseQuotedIdentifiers();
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

    /**
     *  Determines whether the database stores table names in
     *  upper case internally.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean storesUpperCaseIdentifiers() throws SQLException
    {
        try
        {
            return m_databaseMetaData.storesUpperCaseIdentifiers();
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

    /**
     *  Determines whether the database treats mixed-case quoted
     *  SQL identifiers in upper case.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
    {
        try
        {
            return m_databaseMetaData.storesUpperCaseQuotedIdentifiers();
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

    /**
     *  Determines whether the database supports the ANSI92
     *  Entry Level SQL grammar.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsANSI92EntryLevelSQL() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsANSI92EntryLevelSQL();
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

    /**
     *  Determines whether the database supports the ANSI92
     *  Full SQL grammar.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsANSI92FullSQL() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsANSI92FullSQL();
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

    /**
     *  Determines whether the database supports the ANSI92
     *  Intermediate SQL grammar.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsANSI92IntermediateSQL() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsANSI92IntermediateSQL();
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

    /**
     *  Determines whether the database supports
     *  ALTER TABLE with add column.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsAlterTableWithAddColumn() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsAlterTableWithAddColumn();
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

    /**
     *  Determines whether the database supports
     *  ALTER TABLE with drop column.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsAlterTableWithDropColumn() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsAlterTableWithDropColumn();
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

    /**
     *  Determines whether the database supports
     *  batch updates.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsBatchUpdates() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsBatchUpdates();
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

    /**
     *  Determines whether the database supports
     *  catalog names in data manipulation statements.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsCatalogsInDataManipulation() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsCatalogsInDataManipulation();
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

    /**
     *  Determines whether the database supports
     *  catalog names in index definitions.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsCatalogsInIndexDefinitions();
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

    /**
     *  Determines whether the database supports
     *  catalog names in privilege definitions.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsCatalogsInPrivilegeDefinitions();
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

    /**
     *  Determines whether the database supports
     *  catalog names in procedure calls.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsCatalogsInProcedureCalls() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsCatalogsInProcedureCalls();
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

    /**
     *  Determines whether the database supports
     *  catalog names in table definitions.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsCatalogsInTableDefinitions() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsCatalogsInTableDefinitions();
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

    /**
     *  Determines whether the database supports
     *  column aliasing.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsColumnAliasing() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsColumnAliasing();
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

    /**
     *  Determines whether the database supports
     *  convertion between SQL types.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsConvert() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsConvert();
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

    /**
     *  Determines whether the database supports
     *  the ODBC Core SQL Grammar.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsCoreSQLGrammar() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsCoreSQLGrammar();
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

    /**
     *  Determines whether the database supports
     *  correlated sub-queries.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsCorrelatedSubqueries() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsCorrelatedSubqueries();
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

    /**
     *  Determines whether a transaction can contain both data
     *  definition and data manipulation statements.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsDataDefinitionAndDataManipulationTransactions();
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

    /**
     *  Determines whether only data manipulation statements
     *  are allowed in transactions.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsDataManipulationTransactionsOnly();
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

    /**
     *  Determines whether the database supports
     *  different table correlation names.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsDifferentTableCorrelationNames() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsDifferentTableCorrelationNames();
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

    /**
     *  Determines whether the database supports
     *  expressions in order by.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsExpressionsInOrderBy() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsExpressionsInOrderBy();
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

    /**
     *  Determines whether the database supports
     *  the ODBC Extended SQL Grammar.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsExtendedSQLGrammar() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsExtendedSQLGrammar();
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

    /**
     *  Determines whether the database supports
     *  full nested outer joins.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsFullOuterJoins() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsFullOuterJoins();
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

    /**
     *  Determines whether the database supports
     *  group by.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsGroupBy() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsGroupBy();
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

    /**
     *  Determines whether the database supports
     *  using a column that is not in the select
     *  statement in a group by clause.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsGroupByBeyondSelect() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsGroupByBeyondSelect();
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

    /**
     *  Determines whether the database supports grouping
     *  by columns unrelated to the select list.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsGroupByUnrelated() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsGroupByUnrelated();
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

    /**
     *  Determines whether the database supports
     *  SQL Integrity Enhancement Facilities.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsIntegrityEnhancementFacility() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsIntegrityEnhancementFacility();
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

    /**
     *  Determines whether the database supports
     *  LIKE escape clause.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsLikeEscapeClause() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsLikeEscapeClause();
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

    /**
     *  Determines whether the database provides
     *  limited support for outer joins.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsLimitedOuterJoins() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsLimitedOuterJoins();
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

    /**
     *  Determines whether the database supports
     *  minimal SQL Grammar.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsMinimumSQLGrammar() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsMinimumSQLGrammar();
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

    /**
     *  Determines whether the database supports
     *  mixed case identifiers.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsMixedCaseIdentifiers() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsMixedCaseIdentifiers();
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

    /**
     *  Determines whether the database supports
     *  mixed case quoted identifiers.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsMixedCaseQuotedIdentifiers();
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

    /**
     *  Determines whether the database supports
     *  multiple result sets from a single execute.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsMultipleResultSets() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsMultipleResultSets();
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

    /**
     *  Determines whether the database supports
     *  multiple transactions.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsMultipleTransactions() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsMultipleTransactions();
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

    /**
     *  Determines whether the database supports
     *  non-nullable columns.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsNonNullableColumns() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsNonNullableColumns();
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

    /**
     *  Determines whether the database supports
     *  open cursors across commits.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsOpenCursorsAcrossCommit();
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

    /**
     *  Determines whether the database supports
     *  open cursors across rollbacks.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsOpenCursorsAcrossRollback();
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

    /**
     *  Determines whether the database supports
     *  open statements across commits.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsOpenStatementsAcrossCommit();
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

    /**
     *  Determines whether the database supports
     *  open statements across rollbacks.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsOpenStatementsAcrossRollback();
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

    /**
     *  Determines whether the database supports
     *  ordering by unrelated columns.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsOrderByUnrelated() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsOrderByUnrelated();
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

    /**
     *  Determines whether the database supports
     *  some form of outer joins.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsOuterJoins() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsOuterJoins();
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

    /**
     *  Determines whether the database supports
     *  positioned deletes.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsPositionedDelete() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsPositionedDelete();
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

    /**
     *  Determines whether the database supports
     *  positioned updates.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsPositionedUpdate() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsPositionedUpdate();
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

    /**
     *  Determines whether the database supports
     *  schema names in data manipulation statements.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsSchemasInDataManipulation() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsSchemasInDataManipulation();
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

    /**
     *  Determines whether the database supports
     *  schema names in index definitions.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsSchemasInIndexDefinitions() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsSchemasInIndexDefinitions();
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

    /**
     *  Determines whether the database supports
     *  schema names in privilege definitions.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsSchemasInPrivilegeDefinitions();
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

    /**
     *  Determines whether the database supports
     *  schema names in procedure calls.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsSchemasInProcedureCalls() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsSchemasInProcedureCalls();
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

    /**
     *  Determines whether the database supports
     *  schema names in table definitions.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsSchemasInTableDefinitions() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsSchemasInTableDefinitions();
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

    /**
     *  Determines whether the database supports
     *  select for update.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsSelectForUpdate() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsSelectForUpdate();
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

    /**
     *  Determines whether the database supports
     *  stored procedure calls.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsStoredProcedures() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsStoredProcedures();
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

    /**
     *  Determines whether the database supports
     *  sub-queries in comparison expressions.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsSubqueriesInComparisons() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsSubqueriesInComparisons();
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

    /**
     *  Determines whether the database supports
     *  sub-queries in 'exists' expressions.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsSubqueriesInExists() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsSubqueriesInExists();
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

    /**
     *  Determines whether the database supports
     *  sub-queries in 'in' statements.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsSubqueriesInIns() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsSubqueriesInIns();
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

    /**
     *  Determines whether the database supports
     *  sub-queries in quantified expressions.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsSubqueriesInQuantifieds() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsSubqueriesInQuantifieds();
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

    /**
     *  Determines whether the database supports
     *  table correlation names.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsTableCorrelationNames() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsTableCorrelationNames();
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

    /**
     *  Determines whether the database supports
     *  transactions.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsTransactions() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsTransactions();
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

    /**
     *  Determines whether the database supports
     *  SQL UNION.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsUnion() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsUnion();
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

    /**
     *  Determines whether the database supports
     *  SQL UNION ALL.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsUnionAll() throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsUnionAll();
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

    /**
     *  Determines whether the database uses a local file
     *  per table.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean usesLocalFilePerTable() throws SQLException
    {
        try
        {
            return m_databaseMetaData.usesLocalFilePerTable();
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

    /**
     *  Determines whether the database uses a local file to store tables.
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean usesLocalFiles() throws SQLException
    {
        try
        {
            return m_databaseMetaData.usesLocalFiles();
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

    /**
     *  Determines whether or not a result set can detect deletes.
     *
     *  @param type  The type of resultset. 
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean deletesAreDetected(int type) throws SQLException
    {
        try
        {
            // The type argument is forwarded without range checking. The delegate decides how to
            // treat values outside the ResultSet type constants.
            return m_databaseMetaData.deletesAreDetected(type);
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

    /**
     *  Determines whether or not a result set can detect inserts.
     *
     *  @param type  The type of resultset. 
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean insertsAreDetected(int type) throws SQLException
    {
        try
        {
            return m_databaseMetaData.insertsAreDetected(type);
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

    /**
     *  Determines whether or not deletes made by others are visible.
     *
     *  @param type  The type of resultset. 
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean othersDeletesAreVisible(int type) throws SQLException
    {
        try
        {
            return m_databaseMetaData.othersDeletesAreVisible(type);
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

    /**
     *  Determines whether or not inserts made by others are visible.
     *
     *  @param type  The type of resultset. 
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean othersInsertsAreVisible(int type) throws SQLException
    {
        try
        {
            return m_databaseMetaData.othersInsertsAreVisible(type);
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

    /**
     *  Determines whether or not updates made by others are visible.
     *
     *  @param type  The type of resultset. 
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean othersUpdatesAreVisible(int type) throws SQLException
    {
        try
        {
            return m_databaseMetaData.othersUpdatesAreVisible(type);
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

    /**
     *  Determines whether or not deletes made by the result set are visible.
     *
     *  @param type  The type of resultset. 
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean ownDeletesAreVisible(int type) throws SQLException
    {
        try
        {
            return m_databaseMetaData.ownDeletesAreVisible(type);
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

    /**
     *  Determines whether or not inserts made by the result set are visible.
     *
     *  @param type  The type of resultset. 
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean ownInsertsAreVisible(int type) throws SQLException
    {
        try
        {
            return m_databaseMetaData.ownInsertsAreVisible(type);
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

    /**
     *  Determines whether or not updates made by the result set are visible.
     *
     *  @param type  The type of resultset. 
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean ownUpdatesAreVisible(int type) throws SQLException
    {
        try
        {
            return m_databaseMetaData.ownUpdatesAreVisible(type);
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

    /**
     *  Determines whether or not the database supports a certain resultset.
     *
     *  @param type  The type of resultset. 
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsResultSetType(int type) throws SQLException
    {
        try
        {
            return m_databaseMetaData.supportsResultSetType(type);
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

    /**
     *  Determines whether or not the database supports a certain transaction isolation level.
     *
     *  @param level  The isolation level. 
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException
    {
        try
        {
            // The level argument is forwarded unchecked. An unknown isolation level is handled
            // entirely by the delegate.
            return m_databaseMetaData.supportsTransactionIsolationLevel(level);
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

    /**
     *  Determines whether or not updates are detected for a resultset.
     *
     *  @param type  The type of resultset. 
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean updatesAreDetected(int type) throws SQLException
    {
        try
        {
            return m_databaseMetaData.updatesAreDetected(type);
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

    /**
     *  Determines if conversion from one SQL type to another is supported.
     *
     *  @param fromType  Sql type to convert from. 
     *  @param toType  Sql type to convert to.  
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsConvert(int fromType, int toType) throws SQLException
    {
        try
        {
            // Both type codes are passed through unchanged, with no validation against
            // java.sql.Types.
            return m_databaseMetaData.supportsConvert(fromType, toType);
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

    /**
     *  Determines whether or not the database supports a certain resultset.
     *
     *  @param type  The type of resultset. 
     *  @param concurrency  The concurrency of the resultset. 
     *
     *  @returns  true if so; otherwise false.
     *
     *  @exception SQLException  if an error occurs.
     */
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
    {
        try
        {
            // Neither type nor concurrency is validated here. Rejecting an unsupported combination
            // is left to the delegate.
            return m_databaseMetaData.supportsResultSetConcurrency(type, concurrency);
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

    /**
     *  Returns the character that can be used between the catalog
     *  name and a table name.
     *
     *  @returns  the character to be used as a separator between database catalog and table.
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getCatalogSeparator() throws SQLException
    {
        try
        {
            // A null from the delegate is returned to the caller as null. Only thrown failures are
            // converted, never empty or null results.
            return m_databaseMetaData.getCatalogSeparator();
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

    /**
     *  Returns the database vendor's preferred term for "catalog".
     *
     *  @returns  the database vendor's preferred term for "catalog".
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getCatalogTerm() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getCatalogTerm();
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

    /**
     *  Returns the name of this database product.
     *
     *  @returns  the name of this database product.
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getDatabaseProductName() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getDatabaseProductName();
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

    /**
     *  Returns the product version for this database.
     *
     *  @returns  the name of the database version.
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getDatabaseProductVersion() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getDatabaseProductVersion();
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

    /**
     *  Returns the name of this JDBC driver.
     *
     *  @returns  the name of this JDBC driver.
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getDriverName() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getDriverName();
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

    /**
     *  Returns the version number of this JDBC driver.
     *
     *  @returns  the version number of this JDBC driver.
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getDriverVersion() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getDriverVersion();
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

    /**
     *  Returns the extra characters that can be used in unquoted
     *  identifier names.
     *
     *  @returns  the extra characters allowed in unquoted identifier names.
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getExtraNameCharacters() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getExtraNameCharacters();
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

    /**
     *  Returns the string used to quote SQL identifiers.
     *
     *  @returns  the string used to quote SQL identifiers.
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getIdentifierQuoteString() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getIdentifierQuoteString();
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

    /**
     *  Returns a comma-separated list of numeric functions
     *  implemented by this database.
     *
     *  @returns  a comma-separated list of numeric functions implemented by this database.
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getNumericFunctions() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getNumericFunctions();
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

    /**
     *  Returns the database vendor's preferred term for "procedure".
     *
     *  @returns  the database vendor's preferred term for "procedure".
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getProcedureTerm() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getProcedureTerm();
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

    /**
     *  Returns a comma-separated list of the SQL keywords of this
     *  database.
     *
     *  @returns  a comma-separated list of SQL keywords implemented by this database.
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getSQLKeywords() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getSQLKeywords();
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

    /**
     *  Returns the database vendor's preferred term for "schema".
     *
     *  @returns  the database vendor's preferred term for "schema".
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getSchemaTerm() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getSchemaTerm();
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

    /**
     *  Returns the string that can be used to escape wildcard characters.
     *
     *  @returns  the string that can be used to escape wildcard characters.
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getSearchStringEscape() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getSearchStringEscape();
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

    /**
     *  Returns a comma-separated list of string functions
     *  implemented by this database.
     *
     *  @returns  a comma-separated list of string functions implemented by this database.
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getStringFunctions() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getStringFunctions();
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

    /**
     *  Returns a comma-separated list of system functions
     *  implemented by this database.
     *
     *  @returns  a comma-separated list of system functions implemented by this database.
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getSystemFunctions() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getSystemFunctions();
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

    /**
     *  Returns a comma-separated list of time and date functions
     *  implemented by this database.
     *
     *  @returns  a comma-separated list of time and date functions implemented by this database.
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getTimeDateFunctions() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getTimeDateFunctions();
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

    /**
     *  Returns the URL for this database.
     *
     *  @returns  the URL for this database.
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getURL() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getURL();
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

    /**
     *  Returns the user name as known to this database.
     *
     *  @returns  the user name as known to this database.
     *
     *  @exception SQLException  if an error occurs.
     */
    public String getUserName() throws SQLException
    {
        try
        {
            return m_databaseMetaData.getUserName();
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

    /**
     * Subclasses decide what Connection callers receive in place of the delegate's raw connection.
     * The value passed in is whatever the delegate returned, which may be null. A throwable raised
     * by the wrapper itself is handled by the same catch clauses as a delegate failure.
     */
    protected abstract Connection getConnectionWrapper(Connection c);

    /**
     *  Returns the database connection used to construct this DatabaseMetaData object.
     *
     *  @returns  the database connection used to construct this DatabaseMetaData object.
     *
     *  @exception SQLException  if an error occurs.
     */
    public Connection getConnection() throws SQLException
    {
        try
        {
            // The delegate's connection is never handed out directly. It always goes through
            // getConnectionWrapper, so callers stay inside the wrapped object graph.
            return getConnectionWrapper(m_databaseMetaData.getConnection());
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

    /**
     * Every ResultSet obtained from the delegate in this class passes through this hook before it
     * reaches a caller. The argument is the delegate's return value, which may be null. A
     * throwable raised in the wrapper is converted like a delegate failure.
     */
    protected abstract ResultSet getResultSetWrapper(ResultSet rs);

    /**
     *  Returns the available catalogs for this connection.
     *
     *  @returns  a result set with info about the available catalogs.
     *
     *  @exception SQLException  if an error occurs.
     */
    public ResultSet getCatalogs() throws SQLException
    {
        try
        {
            // The raw result set from the delegate is wrapped before it is returned. A subclass
            // that expects to see every result set relies on no method here returning the
            // delegate's result set directly.
            return getResultSetWrapper(m_databaseMetaData.getCatalogs());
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

    /**
     *  Returns info about the available schemas.
     *
     *  @returns  a result set with info about the available schemas.
     *
     *  @exception SQLException  if an error occurs.
     */
    public ResultSet getSchemas() throws SQLException
    {
        try
        {
            return getResultSetWrapper(m_databaseMetaData.getSchemas());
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

    /**
     * This is the table-types counterpart of getWrappedTables. It makes every failure arrive as an
     * SQLException so that getTableTypes needs only one catch clause.
     */
    private ResultSet getWrappedTableTypes() throws SQLException
    {
        try
        {
            return getResultSetWrapper(m_databaseMetaData.getTableTypes());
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

    /**
     *  Returns info about the available table types. If the first
     *  attempt fails, the request is retried once.
     *
     *  @returns  a result set with info about the available table types.
     *
     *  @exception SQLException  if an error occurs.
     */
    public ResultSet getTableTypes() throws SQLException
    {
        // Only an SQLException from the first attempt triggers the single retry. Non-SQL
        // throwables have already been turned into SQLException inside getWrappedTableTypes, so
        // they also lead to a retry. The first exception is discarded. If the second attempt
        // fails, its exception reaches the caller.
        try
        {
            return getWrappedTableTypes();
        }
        catch (SQLException e)
        {
            // This second call has no handler of its own, so any failure here propagates. The call
            // runs against the same delegate with no pause or reset in between.
            return getWrappedTableTypes();
        }
    }

    /**
     *  Returns a description of the SQL types supported by this database.
     *
     *  @returns  a result set with info about the supported SQL types.
     *
     *  @exception SQLException  if an error occurs.
     */
    public ResultSet getTypeInfo() throws SQLException
    {
        try
        {
            return getResultSetWrapper(m_databaseMetaData.getTypeInfo());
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

    /**
     *  Returns a description of the foreign key columns that reference
     *  the primary key columns of the given table.
     *
     *  @param catalog Catalog name.
     *  @param schema  Schema name.
     *  @param table   Primary table name.
     *
     *  @return a result set describing the exported keys.
     *
     *  @exception SQLException  if an error occurs.
     */
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
    {
        try
        {
            // Null name arguments are forwarded unchanged. How null is interpreted is left to the
            // delegate.
            return getResultSetWrapper(m_databaseMetaData.getExportedKeys(catalog, schema, table));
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

    /**
     *  Returns a description of the primary key columns that are
     *  referenced by the foreign key columns of the given table.
     *
     *  @param catalog Catalog name.
     *  @param schema  Schema name.
     *  @param table   Foreign key table name.
     *
     *  @return a result set describing the imported keys.
     *
     *  @exception SQLException  if an error occurs.
     */
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
    {
        try
        {
            return getResultSetWrapper(m_databaseMetaData.getImportedKeys(catalog, schema, table));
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

    /**
     *  Returns a description of the primary key columns of the given table.
     *
     *  @param catalog Catalog name.
     *  @param schema  Schema name.
     *  @param table   Table name.
     *
     *  @return a result set describing the primary key.
     *
     *  @exception SQLException  if an error occurs.
     */
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
    {
        try
        {
            return getResultSetWrapper(m_databaseMetaData.getPrimaryKeys(catalog, schema, table));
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

    /**
     *  Returns a description of the stored procedures available in a
     *  catalog.
     *
     *  @param catalog              Catalog name.
     *  @param schemaPattern        Schema name pattern.
     *  @param procedureNamePattern Procedure name pattern.
     *
     *  @return a result set describing the procedures.
     *
     *  @exception SQLException  if an error occurs.
     */
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
    {
        try
        {
            return getResultSetWrapper(m_databaseMetaData.getProcedures(catalog, schemaPattern, procedureNamePattern));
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

    /**
     *  Returns a description of the access rights for each matching table.
     *
     *  @param catalog          Catalog name.
     *  @param schema           Schema name pattern.
     *  @param tableNamePattern Table name pattern.
     *
     *  @return a result set describing the table privileges.
     *
     *  @exception SQLException  if an error occurs.
     */
    public ResultSet getTablePrivileges(String catalog, String schema, String tableNamePattern) throws SQLException
    {
        try
        {
            return getResultSetWrapper(m_databaseMetaData.getTablePrivileges(catalog, schema, tableNamePattern));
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

    /**
     *  Returns a description of the columns of a table that are
     *  automatically updated when any value in a row is updated.
     *
     *  @param catalog Catalog name.
     *  @param schema  Schema name.
     *  @param table   Table name.
     *
     *  @return a result set describing the version columns.
     *
     *  @exception SQLException  if an error occurs.
     */
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
    {
        try
        {
            return getResultSetWrapper(m_databaseMetaData.getVersionColumns(catalog, schema, table));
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

    /**
     *  Returns a description of a table's optimal set of columns that
     *  uniquely identifies a row.
     *
     *  @param catalog  Catalog name.
     *  @param schema   Schema name.
     *  @param table    Table name.
     *  @param scope    The scope of interest.
     *  @param nullable Whether to include columns that are nullable.
     *
     *  @return a result set describing the row identifier columns.
     *
     *  @exception SQLException If a database access error occurs
     */
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
        throws SQLException
    {
        try
        {
            // The scope and nullable arguments are forwarded unchanged. Null catalog or schema
            // values keep whatever meaning the delegate gives them.
            return getResultSetWrapper(m_databaseMetaData.getBestRowIdentifier(catalog, schema, table, scope, nullable));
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

    /**
     *  Returns a description of a table's indices and statistics.
     *
     *  @param catalog     Catalog name.
     *  @param schema      Schema name.
     *  @param table       Table name.
     *  @param unique      Whether to return only indices for unique values.
     *  @param approximate Whether approximate or out of date values are allowed.
     *
     *  @return a result set describing the indices.
     *
     *  @exception SQLException  if a database access error occurs
     */
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
        throws SQLException
    {
        try
        {
            // The unique and approximate flags are passed straight to the delegate. The result set
            // is wrapped like every other one.
            return getResultSetWrapper(m_databaseMetaData.getIndexInfo(catalog, schema, table, unique, approximate));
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

    /**
     *  Returns a description of the user-defined types (UDTs) defined
     *  in a particular schema.
     *
     *  @param catalog         Catalog name.
     *  @param schemaPattern   Schema name pattern.
     *  @param typeNamePattern Type name pattern.
     *  @param types           The user-defined types to include.
     *
     *  @return a result set describing the user-defined types.
     *
     *  @exception SQLException  if an error occurs.
     */
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
        throws SQLException
    {
        try
        {
            // The types array is forwarded by reference. A null array is passed on unchanged, and
            // the delegate gives it its own meaning.
            return getResultSetWrapper(m_databaseMetaData.getUDTs(catalog, schemaPattern, typeNamePattern, types));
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

    /**
     *  Returns a description of the access rights for a table's columns.
     *
     *  @param catalog           Catalog name.
     *  @param schema            Schema name.
     *  @param table             Table name.
     *  @param columnNamePattern Column name pattern.
     *
     *  @return a result set describing the column privileges.
     *
     *  @exception SQLException  if an error occurs.
     */
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
        throws SQLException
    {
        try
        {
            // The result set is wrapped even on this multi-line path. Any new ResultSet-returning
            // method added here needs the same wrapping to keep that rule.
            return getResultSetWrapper(
                m_databaseMetaData.getColumnPrivileges(catalog, schema, table, columnNamePattern));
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

    /**
     *  Returns a description of the table columns matching the given
     *  catalog, schema, table and column name criteria.
     *
     *  @param catalog           Catalog name.
     *  @param schemaPattern     Schema name pattern.
     *  @param tableNamePattern  Table name pattern.
     *  @param columnNamePattern Column name pattern.
     *
     *  @return a result set describing the columns.
     *
     *  @exception SQLException  if an error occurs.
     */
    public ResultSet getColumns(
        String catalog,
        String schemaPattern,
        String tableNamePattern,
        String columnNamePattern)
        throws SQLException
    {
        try
        {
            // The pattern arguments are forwarded verbatim. This class does no escaping of
            // wildcard characters.
            return getResultSetWrapper(m_databaseMetaData.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern));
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

    /**
     *  Returns a description of the parameters and result columns of
     *  the matching stored procedures.
     *
     *  @param catalog              Catalog name.
     *  @param schemaPattern        Schema name pattern.
     *  @param procedureNamePattern Procedure name pattern.
     *  @param columnNamePattern    Column name pattern.
     *
     *  @return a result set describing the procedure columns.
     *
     *  @exception SQLException  if an error occurs.
     */
    public ResultSet getProcedureColumns(
        String catalog,
        String schemaPattern,
        String procedureNamePattern,
        String columnNamePattern)
        throws SQLException
    {
        try
        {
            return getResultSetWrapper(
                m_databaseMetaData.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern));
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

    /**
     * Keeping the wrap-and-convert step here lets getTables catch a plain SQLException for its
     * retry. Without it, non-SQL throwables would escape the retry's catch clause.
     */
    private ResultSet getWrappedTables(
        String catalog,
        String schemaPattern,
        String tableNamePattern,
        String[] types)
        throws SQLException
    {
        try
        {
            return getResultSetWrapper(
                m_databaseMetaData.getTables(catalog, schemaPattern, tableNamePattern, types));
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

    /**
     *  Returns a description of the tables matching the given criteria.
     *  If the first attempt fails, the request is retried once.
     *
     *  @param catalog          Catalog name.
     *  @param schemaPattern    Schema name pattern.
     *  @param tableNamePattern Table name pattern.
     *  @param types            The table types to include.
     *
     *  @return a result set describing the tables.
     *
     *  @exception SQLException  if an error occurs.
     */
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
        throws SQLException
    {
        // As in getTableTypes, one failed attempt with an SQLException is followed by exactly one
        // more identical call. The exception from the first attempt is dropped. Only the second
        // outcome, result or exception, reaches the caller.
        try
        {
            return getWrappedTables(catalog, schemaPattern, tableNamePattern, types);
        }
        catch (SQLException e)
        {
            // The arguments, including the types array, are passed unchanged to the retry. If the
            // delegate altered the array during the failed attempt, the retry sees the altered
            // contents.
            return getWrappedTables(catalog, schemaPattern, tableNamePattern, types);
        }
    }

    /**
     *  Returns a description of the foreign key columns in the foreign
     *  key table that reference the primary key columns of the parent
     *  table.
     *
     *  @param parentCatalog  Parent catalog name.
     *  @param parentSchema   Parent schema name.
     *  @param parentTable    Parent table name.
     *  @param foreignCatalog Foreign catalog name.
     *  @param foreignSchema  Foreign schema name.
     *  @param foreignTable   Foreign table name.
     *
     *  @return a result set describing the cross references.
     *
     *  @exception SQLException  if an error occurs.
     */
    public ResultSet getCrossReference(
        String parentCatalog,
        String parentSchema,
        String parentTable,
        String foreignCatalog,
        String foreignSchema,
        String foreignTable)
        throws SQLException
    {
        try
        {
            // All six names go to the delegate in parent-then-foreign order. Swapping them changes
            // which table is treated as the parent.
            return getResultSetWrapper(
                m_databaseMetaData.getCrossReference(
                    parentCatalog,
                    parentSchema,
                    parentTable,
                    foreignCatalog,
                    foreignSchema,
                    foreignTable));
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

    /**
     * The field is final, so the delegate cannot be swapped after construction. It is protected,
     * so subclasses may call the delegate directly, which bypasses the exception conversion and
     * the result wrapping done here.
     */
    protected final DatabaseMetaData m_databaseMetaData;
}
