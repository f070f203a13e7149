/*
 * Runs a SQL query or stored procedure against a JDBC data source and turns its results into a row
 * source and cached column metadata for the book. A refresh builds a QueryExecution holding the
 * connection, the prepared statement and the bound parameter values, then gives a callback to the
 * query pool. The callback executes the statement, QueryResults moves to the wanted result set or
 * output value, and createRowSource wraps the JDBC objects so they stay open until the row source
 * releases them. Metadata is read first from a prepared but unexecuted statement, with one-row
 * execution as the fallback, and is cached per result-set index. The shared m_queryExecution field
 * decides whether executeQuery reuses the execution under way or creates and later clears its own.
 */
package com.f1j.data.query;

import com.obvivio.util.IntegerFlags;
import com.f1j.data.adapter.Adapter;
import com.f1j.data.handler.Handler;
import com.f1j.data.jdbc.AcCallableStatement;
import com.f1j.data.jdbc.ConnectionInfo;
import com.f1j.data.jdbc.QueryState;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.Source;
import com.f1j.data.source.WrappedConnection;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.ss.BookImpl;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.report.ReportParameter;
import com.f1j.ss.report.ReportParameterCollection;
import com.f1j.ss.report.ReportParameterImpl;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.DateTime;
import com.f1j.util.F1Exception;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;
import com.f1j.util.StringArray;
import com.f1j.util.StringHelpers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class JdbcQuery extends DataQueryImpl implements DatabaseQuery {

    /**
     * Markers that write puts after the cache and read reads back: no procedure, a defined
     * procedure followed by five identity strings, or a procedure whose call is just the query
     * text.
     */
    public static final int kNoStoredProcedure = -1;
    public static final int kDefinedStoredProcedure = 0;
    public static final int kStoredProcedure = 1;

    /**
     * Row cap that doExecuteQuery passes to setMaxRows when preview mode is on and no positive
     * explicit limit was given; a driver that rejects setMaxRows is ignored.
     */
    public static final int kPreviewLimit = 100;

    private boolean m_bPreviewMode;

    /**
     * When true, isParameterUsed and isParameterRequired report false for every parameter name,
     * whatever the parameter collection holds.
     */
    private boolean m_bExcludeFromParameterTests;

    /**
     * Three-valued record of whether m_state still generates the current query text. Unknown means
     * it has not been worked out yet, and hasValidStateInfo computes it on the first request.
     */
    private static class EValidStateType extends com.f1j.util.Enum {
        private EValidStateType(short eVal) {
            super(eVal);
        }

        private static final short kUnknown = -1;
        private static final short kInvalid = 0;
        private static final short kValid = 1;

        private static final EValidStateType EUnknown = new EValidStateType(kUnknown);
        private static final EValidStateType EInvalid = new EValidStateType(kInvalid);
        private static final EValidStateType EValid = new EValidStateType(kValid);

        private boolean isUnknown() { return (this == EUnknown); }
        private boolean isInvalid() { return (this == EInvalid); }
        private boolean isValid() { return (this == EValid); }
    }

    // parameters in the order in which they appear in the parsed query
    private final Vector m_parameterMap = new Vector();

    /**
     * The one execution under way. refresh and executeQuery create it, and callback cleanup or
     * executeQuery with an explicit query sets it back to null. getDatabaseMetaData,
     * getMetaDataQuery and executeQuery all branch on whether it is null.
     */
    private QueryExecution m_queryExecution;
    /**
     * Starts as Unknown; setValidStateInfo only ever stores Valid or Invalid, so Unknown returns
     * only through sharedCopy from a source that still holds it.
     */
    private EValidStateType m_eValidStateInfo = EValidStateType.EUnknown;
    /**
     * True once metadata for every result set of the stored query has been cached. The
     * constructor's reset, setQuery and a new probe of all result sets clear it, and while it is
     * set getAllResultSetFields returns m_metaDatas without touching the database.
     */
    private boolean m_bQueryHasGottenAll = true;

    private String                      m_strQuery;
    private boolean                     m_bQueryIsProcedure;
    /**
     * Never negative, because setFetchSize clamps it; zero makes the static setFetchSize skip the
     * driver call and leave the driver default.
     */
    private short                       m_fetchSize;
    private QueryState                  m_state;
    /**
     * Metadata cached per result-set index, grown on demand by getCachedMetaData. It is null until
     * first needed and is dropped when the query text or kind changes.
     */
    private DatabaseQueryMetaData[] m_metaDatas;
	/**
	 * Output parameter values collected after a stored procedure runs; QueryCallback.finish writes
	 * them into defined names on the sheet.
	 */
	private final OutputParameters m_outputParameters = new OutputParameters();

    private DatabaseQueryParamCollection m_parameters;
    /**
     * Identity of a defined stored procedure. These strings are copied by sharedCopy, compared
     * only when the query is a procedure, and written by write only when the name is non-null.
     */
    private String                      m_strStoredProcCatalog;
    private String                      m_strStoredProcName;
    private String                      m_strStoredProcPackage;
    private String                      m_strStoredProcSchema;
    private String                      m_strStoredProcSignature;

    /**
     * Bit flags for the qualifiers left out of generated SQL. The setters cascade: suppressing
     * schemas also suppresses catalogs, and suppressing tables or packages also suppresses schemas
     * and catalogs. Turning a flag off clears only that one bit and never clears the others.
     */
    public static class SQLGenerationFlags extends IntegerFlags {
        private static final int kSuppressCatalogs = 0x01;
        private static final int kSuppressSchemas = 0x02;
        private static final int kSuppressTables = 0x04;
        private static final int kSuppressPackages = 0x08;

        public SQLGenerationFlags() {
        }

        public SQLGenerationFlags(SQLGenerationFlags copyFlags) {
            super(copyFlags);
        }

        /** Takes over all flags of the given flags. */
        public void set(SQLGenerationFlags flags) {
            setFlags(flags.getFlags());
        }

        public void setSuppressCatalogs(boolean bSuppressCatalogs) {
            setFlag(kSuppressCatalogs, bSuppressCatalogs);
        }

        public boolean isSuppressCatalogs() {
            return isTrue(kSuppressCatalogs);
        }

        public void setSuppressSchemas(boolean bSuppressSchemas) {
            setFlag(kSuppressSchemas, bSuppressSchemas);
            // if we suppress schemas, then we don't care about the catalogs needed
            if (bSuppressSchemas) {
                setSuppressCatalogs(true);
            }
        }

        public boolean isSuppressSchemas() {
            return isTrue(kSuppressSchemas);
        }

        public void setSuppressTables(boolean bSuppressTables) {
            setFlag(kSuppressTables, bSuppressTables);
            // if we suppress tables, then we don't care about the catalogs/schemas needed
            if (bSuppressTables) {
                setSuppressCatalogs(true);
                setSuppressSchemas(true);
            }
        }

        public boolean isSuppressTables() {
            return isTrue(kSuppressTables);
        }

        public void setSuppressPackages(boolean bSuppressPackages) {
            setFlag(kSuppressPackages, bSuppressPackages);
            // if we suppress packages, then we don't care about the catalogs/schemas needed
            if (bSuppressPackages) {
                setSuppressCatalogs(true);
                setSuppressSchemas(true);
            }
        }

        public boolean isSuppressPackages() {
            return isTrue(kSuppressPackages);
        }
    }

    /**
     * Copied by sharedCopy, compared in compare, written last by write and read only when bytes
     * remain. getSQLGenerationFlags returns a copy, so callers cannot change this instance through
     * it.
     */
    private final SQLGenerationFlags m_sqlGenFlags = new SQLGenerationFlags();

    /** Lets a caller stop the query from probing for more metadata.
     * {@linkplain JdbcQuery#getAllRawMetaData(String, MetaDataCallback)}
     */
    public static interface MetaDataCallback {
        /** Returns whether or not the query should continue to probe for more metadata.
         */
        boolean continueGettingMetadata(JdbcQuery q) throws F1Exception;
    }


    /** Access to unit test API for class {@linkplain JdbcQuery}.
     *
     * This API is intended only for use, by test code, in the same package as this class.
     */
    public class TestAPI {
        /**
         * Does nothing unless an execution is under way; QueryExecution.cancel itself only acts
         * when no result set has been returned yet.
         */
        public void cancelQuery() {
            if ( m_queryExecution != null ) {
                m_queryExecution.cancel();
            }
        }
    }

	/** Holds the connection, statement and parameter values of a query being executed.
	 */
    private class QueryExecution {
        /**
         * m_bCancelled is set by cancel and checked by execute once the driver returns.
         * m_bResultSet records whether the current statement result is a result set, as reported
         * by execute and getMoreResults. m_parsedQuery is the query text with its parameters
         * already resolved.
         */
        private boolean          m_bCancelled;
        private WrappedConnection   m_conn;
        private PreparedStatement m_stmt;
        private boolean          m_bResultSet;
        private Map m_parameterValues;
        private String m_parsedQuery;

        public WrappedConnection getConnection() {
            return m_conn;
        }

        public boolean hasConnection() {
            return m_conn != null;
        }

        public void setConnection(WrappedConnection conn) {
            m_conn = conn;
        }

        /**
         * Rethrows the exception unchanged, so callbacks can pass it on through runQuery, which is
         * declared to throw Exception.
         */
        public void throwException(Exception e) throws Exception {
            throw e;
        }

        public PreparedStatement getStatement() {
            return m_stmt;
        }

        public boolean hasStatement() {
            return m_stmt != null;
        }

        public void setStatement(PreparedStatement stmt) {
            m_stmt = stmt;
        }

        /**
         * Closes the statement before the connection and nulls each reference, so a second close
         * does nothing. Afterwards the parsed text is gone, so a later prepare with a null query
         * has no resolved text to fall back on.
         */
        public void close() throws SQLException {
            if ( hasStatement() ) {
                getStatement().close();
                m_stmt = null;
            }

            if ( hasConnection() ) {
                getConnection().close();
                m_conn = null;
            }

            m_parsedQuery = null;

            m_bResultSet = false;
        }

        /**
         * With a null argument and parsed text present, the already-resolved text is prepared
         * without parsing it again; otherwise the given text goes through prepareQuery, which
         * resolves parameters first. Values can only be bound after this, because they go onto the
         * new statement.
         */
        public void prepare(String sQuery)
            throws SQLException, F1Exception
        {
            PreparedStatement stmt;
            if ( (sQuery == null) && (m_parsedQuery != null) )
            {
                stmt = prepareQuery( getConnection(), m_parsedQuery, true);
            }
            else
            {
                stmt = prepareQuery( getConnection(), sQuery, false);
            }

            setStatement(stmt);

            // Sets arguments on the statement itself
            setStatementParameterValues();
        }

        public boolean isCancelled() {
            return m_bCancelled;
        }

        /**
         * Binds each stored JDBC value at its 1-based map key and skips null values, leaving those
         * positions unbound. The isInformix check runs once and its result is passed to every
         * value.
         */
        private void setStatementParameterValues()
            throws SQLException, F1Exception
        {
            if ( hasParameterValues() )
            {
                final boolean bIsInformixQuery = isInformix();

                for (Integer nIndex : (Set<Integer>)m_parameterValues.keySet() )
                {
                    final ReportParameterImpl.JDBCValue value = (ReportParameterImpl.JDBCValue)m_parameterValues.get(nIndex);
                    if (value != null) {
                        value.setJDBCStatement(getStatement(), nIndex, bIsInformixQuery);
                    }
                }
            }
        }

        private boolean hasParameterValues() {
            return m_parameterValues != null;
        }

        /**
         * This helper and the others that follow swallow SQLException, so cancel can carry on
         * through the rest of its cleanup steps.
         */
        private void cancelStatement()
        {
            if ( hasStatement() ) {
                try
                {
                    getStatement().cancel();
                }
                catch (SQLException sqle)
                {
                    // Ignore the SQLException as we want to continue execution so that we can
                    // do cleanup.
                }
            }
        }

        private void clearStatementWarnings()
        {
            if ( hasStatement() ) {
                try
                {
                    getStatement().clearWarnings();
                }
                catch (SQLException sqle)
                {
                    // Ignore the SQLException as we want to continue execution so that we can
                    // do cleanup.
                }
            }
        }

        private void clearConnectionWarnings()
        {
            if ( hasConnection() )
            {
                try
                {
                    getConnection().getConnection().clearWarnings();
                }
                catch (SQLException sqle)
                {
                    // Ignore the SQLException as we want to continue execution so that we can
                    // do cleanup.
                }
            }
        }

        private void closeStatement(PreparedStatement statement)
        {
            if ( statement != null )
            {
                try
                {
                    statement.close();
                }
                catch (SQLException e)
                {
                    // Ignore the SQLException as we want to continue execution so that we can
                    // do cleanup.
                }
            }
        }

        /**
         * When isOracle() reports true the statement is closed through closeOracleStatement;
         * otherwise it is closed in place.
         */
        private void closeStatement()
        {
            if ( hasStatement() ) {
                if ( isOracle() ) closeOracleStatement();
                else closeStatement(getStatement());
            }
        }

		/**
		 * Detaches the statement and the connection from this execution first, then hands the
		 * statement and the connection returned by reinitConnection to a new thread that closes
		 * them, so the caller does not wait for the close. A SQLException from reinitConnection is
		 * dropped.
		 */
		private void closeOracleStatement()
		{
			if ( hasConnection() && hasStatement() ) {
				try {
					final PreparedStatement statement = getStatement();

                    // flush out the statement and connection
                    // in case they're used within the runnable later
                    setStatement(null);
                    setConnection(null);

                    // Close the statement and a reinitialized connection on a separate thread
                    new Thread(new CloseOracleQuery(getJDBCConnection().reinitConnection(), statement)).start();
				}
                catch (SQLException e)
                {
                }
			}
		}

        /**
         * Runnable holding the statement and connection passed on by closeOracleStatement, so they
         * are closed away from the calling thread.
         */
        private class CloseOracleQuery implements Runnable {
            private final Connection m_connection;
            private final PreparedStatement m_statement;

            private CloseOracleQuery(final Connection connection, final PreparedStatement preparedStatement) {
                m_connection = connection;
                m_statement  = preparedStatement;
            }

            /**
             * Closes the statement, then the connection, if any.
             */
            public void run() {
                closeStatement(m_statement);

                if (m_connection != null) {
                    try {
                        m_connection.close();
                    } catch (SQLException e) {
                    }
                }
            }
        }

        /**
         * Acts only while no result set has been returned, so a query whose rows are already being
         * read is left alone. The flag is set first so that execute notices it. The nested finally
         * blocks make each step run even if an earlier one throws: cancel, clear statement
         * warnings, clear connection warnings, close, then drop the statement reference.
         */
        public void cancel()
        {
            if ( !hasResultSet() ) {
                m_bCancelled = true;
                try {
                    cancelStatement();

                } finally {
                    try {
                        clearStatementWarnings();
                    } finally {
                        try {
                            clearConnectionWarnings();
                        } finally {
                            try {
                                closeStatement();
                            } finally {
                                setStatement(null);
                            }
                        }
                    }
                }
            }
        }

        /** Pre-execution hook; does nothing.
         */
        public void delayExecution() throws SQLException {
        }

        /**
         * With the map gone, setStatementParameterValues binds nothing; getMetaDataQuery calls
         * this when it swaps in SQL generated from the query state.
         */
        public void clearParameters() {
            m_parameterValues = null;
        }

        /**
         * If cancel ran while the driver was executing, warnings are cleared on the connection,
         * the statement and any result set, and an F1Exception is thrown instead of returning. A
         * SQLException is rethrown with the statement still open, because the update count is read
         * from it later.
         */
        public void execute()
            throws SQLException, F1Exception
        {
            try {
                long startTime = System.currentTimeMillis();
                m_bResultSet = getStatement().execute();
                long endTime = System.currentTimeMillis();

                if ( m_bCancelled ) {

                    if ( hasConnection() )  {
                        getConnection().getConnection().clearWarnings();
                    }

                    if ( hasStatement() ) {
                        getStatement().clearWarnings();
                    }

                    if ( hasResultSet() ) {
                        getResultSet().clearWarnings();
                    }

                    throw new F1Exception((short) 92);
                }
            } catch ( SQLException e ) {
                // Don't close the prepared statement here as we need
                // this to query the update count when we get more results

                throw e;
            }
        }

        public boolean hasResultSet() {
            return m_bResultSet;
        }

        public java.sql.ResultSet getResultSet() throws SQLException {
            return getStatement().getResultSet();
        }

        /**
         * Moves the statement to its next result. Under JDBC this closes the current ResultSet and
         * returns false when the next result is an update count or when there are no more results.
         */
        public void getMoreResults() throws SQLException {
            m_bResultSet = getStatement().getMoreResults();
        }

        public DatabaseMetaData getMetaData() throws SQLException {
            return getConnection().getMetaData();
        }

        public void setParameterValues(Map parameterValues) {
            m_parameterValues = parameterValues;
        }

        public void setParsedQuery(String sQuery) {
            m_parsedQuery = sQuery;
        }
    }

    /**
     * Builds a new execution holding the bound values and resolved text of the stored query, then
     * passes a QueryCallback to the inherited refresh. An UnsupportedListenerException from that
     * call is wrapped in an F1Exception.
     */
    public void refresh( Adapter adapterIgnored ) throws F1Exception {
        m_queryExecution = new QueryExecution();
        m_queryExecution.setParameterValues(getParameterValues(getQuery()));
        m_queryExecution.setParsedQuery(parseParameters(getQuery()));

        try {
            refresh(true, new QueryCallback());
        } catch (UnsupportedListenerException e) {
            throw new F1Exception((short) 76, e);
        }
    }

    /**
     * Pool callback for refresh: runQuery executes, finish builds the row source, cancel stops the
     * execution, and cleanup closes whatever the row source did not take over.
     */
    private class QueryCallback implements QueryPool.QueryCallback {
        private QueryResults m_qryResults;

        /**
         * Skips execution when the data is cached. Results are kept only when the chosen result is
         * a JDBC ResultSet, so a stream or reader taken from an output parameter leaves
         * m_qryResults null and cleanup closes everything. Throwables that are not Exceptions are
         * wrapped in an F1Exception.
         */
        public void runQuery() throws Exception {
            try {
                if ( !isCachedData() ) {
                    m_queryExecution.setConnection(getConnection());
                    if ( m_queryExecution.hasConnection() ) {
                        QueryResults results = executeQuery(m_queryExecution.getConnection());
                        if ( results.m_result instanceof java.sql.ResultSet ) {
                            m_qryResults = results;
                        }
                    }
                }
            } catch (Exception e) {
                m_queryExecution.throwException(e);
            } catch (Throwable t) {
                m_queryExecution.throwException(new F1Exception((short) 76, t));
            }


        }

        /**
         * Runs only when runQuery kept results. The book lock is held while field and group
         * metadata are rebuilt, output parameters are written into defined names, and the cache
         * receives the new row source; the finally block releases the lock even if one of these
         * steps throws.
         */
        public void finish(Throwable t) throws Exception {
            if ( m_qryResults != null ) {

                // we have to make sure another thread isn't looking for the metadata
                // collection on this data query, because we are going to modify it.
                m_book.getLock();

                try {
                    DatabaseMetaData dbmd = getDatabaseMetaData(m_queryExecution.getConnection());

                    final java.sql.ResultSet resultSet = (java.sql.ResultSet)m_qryResults.m_result;

                    // The metadata is cached if the results are cached.
                    final boolean bCacheMetaData = isAlwaysCache() || isCachedData();

                    // Rebuilds the fields and groups for the result-set index in use from the live
                    // result set, caching them only when the data itself is cached.
                    getResultSetFields(resultSet.getMetaData(), dbmd, bCacheMetaData, getResultSetToUse());

                    // Update parameters on Sheet for any possible output parameters from stored procedure
                    m_outputParameters.updateDefinedNames();

                    // createRowSource reads the metadata again with caching on and puts a mapper
                    // in front of it if one exists.
                    final RowSource rs = createRowSource(m_qryResults, m_queryExecution.getConnection());

                    if ( rs != null ) {
                        m_cache.setResultRowSource(rs);
                    }

                } finally {
                    m_book.releaseLock();
                }
            }
        }

		/**
		 * Clearing the results makes cleanup close the statement and the connection instead of
		 * leaving them for a row source.
		 */
		public void cancel(Throwable t) {
			m_queryExecution.cancel();
			m_qryResults = null;
		}

        public void cleanup(Throwable t) throws F1Exception, IOException, SQLException {
            if ( m_qryResults == null ) {
                // If m_qryResults is not null then the ResultSet iterator still needs the
                // PreparedStatement.  When the ResultSet iterator is closed then the PreparedStatement
                // will be closed.
                m_queryExecution.close();
            }

            // Clearing the shared execution lets the next executeQuery create its own instead of
            // reusing this one.
            m_queryExecution = null;
        }


    }

    // This class is used by a RowSource to wrap all of the jdbc objects it
    // needs to release when the row source is closed.
    public static class ResultSet {
        private final WrappedConnection  m_conn;
        private final Statement        m_stmt;
        private final java.sql.ResultSet   m_resultset;
        private final QueryMetaData    m_metadata;

        public ResultSet( WrappedConnection conn, Statement stmt, java.sql.ResultSet resultset, QueryMetaData metadata ) {
            m_conn = conn;
            m_stmt = stmt;
            m_resultset = resultset;
            m_metadata = metadata;
        }

        public QueryMetaData getMetaData() {
            return m_metadata;
        }

        public java.sql.ResultSet getResultSet() {
            return m_resultset;
        }

        public Statement getStatement() {
            return m_stmt;
        }

        /**
         * Closes in reverse order of acquisition: the result set, then the statement, then the
         * connection; null members are skipped.
         */
        public void release() throws SQLException {
            if ( m_resultset != null ) {
                m_resultset.close();
            }

            if ( m_stmt != null ) {
                m_stmt.close();
            }

            if ( m_conn != null ) {
                m_conn.close();
            }
        }
    }

    /**
     * Wraps the connection, statement, result set and mapped metadata in one ResultSet holder, so
     * the row source owns them and releases them together. The OracleRowSource subclass is chosen
     * when isOracle() reports true.
     */
    private RowSource createRowSource(QueryResults queryResults, WrappedConnection conn) throws SQLException {
        final java.sql.ResultSet resultset = (java.sql.ResultSet)queryResults.m_result;
        final QueryMetaData metaData = getMappedMetaData(resultset, conn.getMetaData());

        final JdbcRowSource    rs;

        if ( isOracle() ) {
            rs = new JdbcRowSource.OracleRowSource(new ResultSet(conn, queryResults.m_stmt, resultset, metaData));
        } else {
            rs = new JdbcRowSource(new ResultSet(conn, queryResults.m_stmt, resultset, metaData));
        }

        return rs;
    }

    /**
     * When a mapper exists, it is synced to the freshly read metadata and returned in its place,
     * so readers of the row source see the mapped fields.
     */
    private QueryMetaData getMappedMetaData(java.sql.ResultSet resultset, DatabaseMetaData dbmd)
            throws SQLException
    {
        // this call to getResultSetFields caches the metadata
        QueryMetaDataBaseImpl qmd = getResultSetFields(resultset.getMetaData(), dbmd, true, getResultSetToUse());
        final MetaDataMapper mapper = getMapper();

        if ( mapper != null ) {
            mapper.syncMap(qmd);
            qmd = mapper;
        }

        return qmd;
    }

    public DatabaseQueryParamCollection getParameterCollection() {
        return m_parameters;
    }

    public void setParameterCollection(DatabaseQueryParamCollection parameters) {
        m_parameters = parameters;
    }

    public short getFetchSize() {
        return m_fetchSize;
    }

	/** Returns the last row count held by the query cache.
	 */
	public int getLastRowCount() {
		return m_cache.getLastRowCount();
	}

    /**
     * Negative sizes become 0; for example, -5 stores 0, which the static setFetchSize treats as
     * leaving the driver default alone. The query is marked modified even when the value does not
     * change.
     */
    public void setFetchSize(short fetchSize) {
        m_fetchSize = (fetchSize < 0)
            ? (short)0
            : fetchSize;

        setModified();
    }

    public String getQuery() {
        return m_strQuery;
    }

    /**
     * The text goes through StringHelpers.toNullIfPossible first. Switching between a query and a
     * procedure derives the SQL generation flags from the server again, even when the text is
     * unchanged. Any change of text or kind clears cached data and metadata, clears the
     * gathered-all flag and works out again whether the query state still matches.
     */
    public void setQuery( final String query, final boolean bIsProcedure ) {
        final String newQuery = StringHelpers.toNullIfPossible( query, true );

        // switching between a query and a procedure re-initializes the sql generation flags
        if ( m_bQueryIsProcedure != bIsProcedure ) {
            initSQLGenerationFlags();
        }

        if ( !ObjConst.equals( m_strQuery, newQuery ) || (m_bQueryIsProcedure != bIsProcedure) ) {
            m_strQuery          = newQuery;
            m_bQueryIsProcedure = bIsProcedure;

            setModifiedAndClearCache();
            m_metaDatas = null;
            m_bQueryHasGottenAll = false;
            updateHasValidStateInfo();
        }
    }

    /**
     * A NumberFormatException while parsing the stored grouping columns is reported as null, which
     * callers treat as no grouping.
     */
    public int[] getGroupingColumns()
    {
        try
        {
            return retrieveAndParseGroupingColumns();
        }
        catch (NumberFormatException nfe)
        {
            return null;
        }
    }

    /**
     * This method and the next return null when there is no query state.
     */
    public int [] getSortingColumns()
    {
        return ( getQueryState() == null ? null : getQueryState().getSortingColumns() );
    }


    public int [] getSortingTypes()
    {
        return ( getQueryState() == null ? null : getQueryState().getSortingTypes() );
    }


    /**
     * Order matters: the metadata cache is cleared first, then the entry for the result set in use
     * is created again and its grouping is reset right away, and only then are the columns stored
     * through pullApartAndSetGroupingColumns.
     */
    public void setGroupingColumns( final int[] groupingColumns )
        throws F1Exception
    {

        // resets all the grouping flags
        clearMetaDataCache();
        // needed immediately..
        getCachedMetaData( getResultSetToUse() ).resetGrouping( groupingColumns );
        pullApartAndSetGroupingColumns( groupingColumns );
    }

    public boolean isQueryStoredProcedure() {
        return m_bQueryIsProcedure;
    }

    public boolean hasStateInfo() {
        return m_state != null;
    }

    /**
     * The state is valid only when it exists and the SQL it generates equals the query text under
     * the options passed to StringHelpers.equals. An F1Exception while generating counts as
     * invalid.
     */
    private void updateHasValidStateInfo()
    {
        try
        {
            setValidStateInfo(this.hasStateInfo() && StringHelpers.equals(getQuery(), m_state.generateSQL(), true, false, true));
        }
        catch (F1Exception e)
        {
            setValidStateInfo(false);
        }
    }

    public void setValidStateInfo( final boolean bValid ) {
        m_eValidStateInfo = ( bValid ? EValidStateType.EValid : EValidStateType.EInvalid );
    }

    /**
     * Computes validity lazily, so the first call after construction or copying may generate SQL
     * from the state.
     */
    public boolean hasValidStateInfo() {
        if ( m_eValidStateInfo.isUnknown() ) updateHasValidStateInfo();
        return m_eValidStateInfo.isValid();
    }

    public JdbcQuery( final JdbcQuery src, final CopyInfo copyInfo ) {
        super( src, copyInfo );
    }


    /**
     * reset runs before the state is created, so the parameter collection and the metadata fields
     * start empty; each new query starts with an empty QueryState.
     */
    public JdbcQuery ( final String name, final JDBC source, final BookImpl book )
            throws F1Exception
    {
        super( name, source, book );

        reset();
        m_state = new QueryState( this );
    }

    public boolean getPreviewMode() {

        return m_bPreviewMode;
    }

    /**
     * Only switching from off to on clears the cache; turning preview off, or setting the value it
     * already has, keeps the cached data.
     */
    public void setPreviewMode(boolean preview) {

        // Turning preview mode on clears the cache.
        if ( !m_bPreviewMode && preview ) {
            clearCache();
        }

        m_bPreviewMode = preview;
    }

    /** Executes the query and returns its JDBC result set, or null if there is none.
     */
    public java.sql.ResultSet getJDBCResultSet() throws SQLException, F1Exception {
        // Executes through executeQuery with no row limit and caching on. If the chosen result is
        // not a ResultSet, for example a byte stream from an output parameter, or there is no
        // connection, null is returned.
        final WrappedConnection conn = getConnection();
        java.sql.ResultSet    resultSet = null;

        if ( conn != null ) {
            QueryResults qryResults = executeQuery(conn, -1, null, getResultSetToUse(), true, true);
            if ( qryResults.m_result instanceof java.sql.ResultSet ) {
                resultSet = (java.sql.ResultSet)qryResults.m_result;
            }
        }

        return resultSet;
    }

    /**
     * Copies the persistent settings but not the running execution. Parameters, query state and
     * metadata are cloned through Helpers.clone, strings and flags are copied by value, and the
     * superclass copy runs last.
     */
    public void sharedCopy( final Const src, final CopyInfo copy )
    {
        final JdbcQuery  srcQuery = (JdbcQuery)src;

        m_strQuery          = srcQuery.m_strQuery;
        m_parameters = (DatabaseQueryParamCollection)Helpers.clone( (DatabaseQueryParamCollectionImpl)srcQuery.m_parameters, copy );
        m_bQueryIsProcedure = srcQuery.m_bQueryIsProcedure;
        m_fetchSize         = srcQuery.m_fetchSize;
        m_state             = Helpers.clone( srcQuery.m_state, copy );
        m_strStoredProcCatalog = srcQuery.m_strStoredProcCatalog;
        m_strStoredProcSchema = srcQuery.m_strStoredProcSchema;
        m_strStoredProcName = srcQuery.m_strStoredProcName;
        m_strStoredProcPackage = srcQuery.m_strStoredProcPackage;
        m_strStoredProcSignature = srcQuery.m_strStoredProcSignature;
        m_bQueryHasGottenAll = srcQuery.m_bQueryHasGottenAll;
        m_eValidStateInfo = srcQuery.m_eValidStateInfo;
        // deep copy this stuff, because we can modify the datatypes when state is set.
        m_metaDatas = Helpers.clone( srcQuery.m_metaDatas, copy );

        m_sqlGenFlags.set(srcQuery.m_sqlGenFlags);

        super.sharedCopy( src, copy );
    }

    public Mutable sharedNewInstance( final CopyInfo copy ) {
        return new JdbcQuery( this, copy );
    }

    /**
     * Returns 0 for equal and 1 otherwise, never a negative value. Beyond the superclass result,
     * the text, the generation flags and the procedure marker must match; for procedures all five
     * identity strings must match as well.
     */
    public int compare( final Const other, final CopyInfo copy ) {
        int nResult = super.compare( other, copy );

        if ( nResult == 0 ) {
            if ( other instanceof JdbcQuery ) {
                final JdbcQuery q = (JdbcQuery)other;

                nResult =
                    ObjConst.strEqual( m_strQuery, q.m_strQuery ) &&
                    m_sqlGenFlags.equals(q.m_sqlGenFlags) &&
                    m_bQueryIsProcedure == q.m_bQueryIsProcedure
                        ? 0
                        : 1;

                if ( nResult == 0 ) {
                    // parameters are inside of the query, so they needn't be compared.
                    if ( m_bQueryIsProcedure ) {
                        nResult =
                            ( ObjConst.strEqual( m_strStoredProcCatalog, q.m_strStoredProcCatalog ) &&
                              ObjConst.strEqual( m_strStoredProcSchema, q.m_strStoredProcSchema ) &&
                              ObjConst.strEqual( m_strStoredProcName, q.m_strStoredProcName ) &&
                              ObjConst.strEqual( m_strStoredProcPackage, q.m_strStoredProcPackage ) &&
                              ObjConst.strEqual( m_strStoredProcSignature, q.m_strStoredProcSignature ))
                                ? 0
                                : 1;
                    }
                }
            } else {
                nResult = 1;
            }
        }

        return nResult;
    }

    public ResultTypeInfo getResultType() {
        return ResultTypeInfo.getRowSourceTypeInfo();
    }

    /**
     * The methods down to getAllRawMetaDataDirect pass a null query to mean the stored query,
     * whose metadata is cached; given text is probed without storing anything in the field cache.
     */
    public QueryMetaData getRawMetaDataDirect() throws Exception {
        return getResultSetFields(null);
    }

    public QueryMetaData getRawMetaData( final String q) throws Exception
    {
        return getResultSetFields(q);
    }

    public QueryMetaData[] getAllRawMetaData( final String s) throws Exception
    {
        return getAllRawMetaData(s, null);
    }

    public QueryMetaData[] getAllRawMetaData(String sQuery, MetaDataCallback callback) throws Exception {
        return getAllResultSetFields(sQuery, callback);
    }

    public QueryMetaData[] getAllRawMetaDataDirect() throws Exception {
        return getAllRawMetaData(null);
    }

    /**
     * Refreshes the parameters held by the collection. When resolving, a query containing '?' has
     * its old-style placeholders rewritten by ParameterParser.convertOldParameters, which writes
     * the result back into m_strQuery directly rather than through setQuery.
     */
    public void update( final boolean bResolvingParams ) {

        ((DatabaseQueryParamCollectionImpl)m_parameters).updateQueryParameters();

        if ( (m_strQuery != null) && bResolvingParams ) {

            // Convert old style '?' parameters.
            if ( m_strQuery.indexOf( '?' ) > -1 ) {
                final ParameterParser parser = new ParameterParser(m_book);

                m_strQuery = parser.convertOldParameters( m_strQuery, m_parameters );
            }
        }
    }

    /**
     * Grows the array to exactly nIndex + 1 when it is too short, keeping the old entries, and
     * fills an empty slot, so it never returns null. For example, with length 2 and nIndex 4, the
     * array becomes length 5, slot 4 gets a new entry and slots 2 and 3 stay null until asked for.
     */
    private DatabaseQueryMetaData getCachedMetaData( final int nIndex ) {
        if ( m_metaDatas == null ) {
            m_metaDatas = new DatabaseQueryMetaData[nIndex + 1];
        } else if ( m_metaDatas.length <= nIndex ) {
            final DatabaseQueryMetaData[]  old = m_metaDatas;

            m_metaDatas = new DatabaseQueryMetaData[nIndex + 1];
            System.arraycopy( old, 0, m_metaDatas, 0, old.length );
        }

        if ( m_metaDatas[nIndex] == null ) {
            m_metaDatas[nIndex] = new DatabaseQueryMetaData();
        }

        return m_metaDatas[nIndex];
    }

    /**
     * Because getCachedMetaData allocates, calling this creates an empty slot as a side effect. It
     * is true only when both fields and groups are set.
     */
    private boolean hasMetaDataCache( final int nIndex ) {
        return (getCachedMetaData(nIndex).getDBFields() != null) &&
               (getCachedMetaData(nIndex).getGroups() != null);
    }

    /**
     * If the trimmed text equals the state's SQL generated with false, the SQL generated with true
     * is used instead and any bound parameter values are dropped. On a mismatch or a generation
     * error the trimmed text is used as it is. Without a state the text comes back untrimmed.
     */
    private String getMetaDataQuery( String strQuery ) {
        if ( m_state != null ) {
            strQuery = strQuery.trim();

            try{
                // we do this in case the user has manually
                // changed the query, and so the query state
                // is now inconsistent with the query
                if ( !strQuery.equals( m_state.generateSQL( false ) ) ) {
                    return strQuery;
                }

                strQuery = m_state.generateSQL( true );
            }catch ( F1Exception ex ) {
                return strQuery;
            }

            if(m_queryExecution !=null)
                m_queryExecution.clearParameters();
        }

        return strQuery;
    }

    /**
     * With no execution under way, a temporary one holding conn is created and the metadata is
     * fetched through the query pool synchronously, so the pool can cancel it when the run ends
     * with a throwable; the temporary execution is always cleared afterwards. With an execution
     * under way, the metadata comes straight from conn.
     */
    private DatabaseMetaData getDatabaseMetaData(WrappedConnection conn) throws F1Exception, SQLException {
        DatabaseMetaData dbmd = null;

        if ( m_queryExecution == null ) {
            m_queryExecution = new QueryExecution();
            m_queryExecution.setConnection(conn);
            try {
                class MetaDataCallback extends QueryPool.QueryAdapter {
                    DatabaseMetaData m_dbmd;
                    public void runQuery() throws Exception {
                        m_dbmd = m_queryExecution.getConnection().getMetaData();
                    }


                    public void cancel(Throwable t) {
                        if (t != null) {
                          m_queryExecution.cancel();
                        }
                    }

                }

                MetaDataCallback cb = new MetaDataCallback();

                QueryPool pool = getQueryPool();
                pool.run(this, cb, true);

                dbmd = cb.m_dbmd;
            } finally {
                m_queryExecution = null;
            }
        } else {
            dbmd = conn.getMetaData();
        }

        return dbmd;
    }


    /** Gets the resultSet metadata from the prepared statement.
     * Returns null if it is not available that way.
     */
    private DatabaseQueryMetaData[] getResultSetsWithPrepare(final String sQuery, final boolean bCacheThis, final int nResultSetIndex)
    throws SQLException {
        // Reads metadata from a prepared statement without executing it. With a specific index it
        // walks the results up to that index and returns a one-element array; with
        // kUseAllResultSets it collects every result. Any throwable, a missing connection or
        // statement, a result without columns or an index never reached gives null, which callers
        // take as the cue to execute the query instead.
        WrappedConnection conn = null;
        PreparedStatement    prepStmt = null;
        java.sql.ResultSet resultSet = null;

        try {
            conn = getConnection();

            if ( conn == null ) {
                return null;
            }

            prepStmt = prepareQuery(conn, sQuery, false);

            if ( prepStmt == null ) {
                return null;
            }

            resultSet = prepStmt.getResultSet();
            ResultSetMetaData resultSetMetaData = prepStmt.getMetaData();

            if ( (resultSetMetaData == null) || (resultSetMetaData.getColumnCount() < 1) ) {
                return null;
            }

            DatabaseMetaData dbmd = getDatabaseMetaData(conn);

            int nCurrentResultSet = 0;
            // The vector is created only when every result set is wanted, and whether it is null
            // tells the two modes apart for the rest of the method.
            Vector resultSets = nResultSetIndex == kUseAllResultSets ? new Vector() : null;

            if ( resultSets == null ) {
                if ( nCurrentResultSet == nResultSetIndex ) {
                    DatabaseQueryMetaData[] qmds = new DatabaseQueryMetaData[1];
                    qmds[0] = getResultSetFields(resultSetMetaData, dbmd, bCacheThis,
                                                 nCurrentResultSet);
                    return qmds;
                }
            } else {
                DatabaseQueryMetaData qmd = getResultSetFields(resultSetMetaData, dbmd, bCacheThis,
                                                               nCurrentResultSet );
                resultSets.addElement(qmd);
            }

            // Each further result replaces the previous one, and a later result without columns
            // abandons the whole probe with null.
            while ( prepStmt.getMoreResults() ) {
                resultSet.close();
                resultSet = prepStmt.getResultSet();

                ResultSetMetaData meta = prepStmt.getMetaData();

                if ( (meta == null) || (meta.getColumnCount() < 1) ) {
                    return null;
                }

                nCurrentResultSet++;

                if ( resultSets == null ) {
                    if ( nCurrentResultSet == nResultSetIndex ) {
                        DatabaseQueryMetaData[] qmds = new DatabaseQueryMetaData[1];
                        qmds[0] = getResultSetFields(meta, dbmd, bCacheThis, nCurrentResultSet);
                        return qmds;
                    }
                } else {
                    DatabaseQueryMetaData qmd = getResultSetFields(meta, dbmd, bCacheThis,
                                                                   nCurrentResultSet );
                    resultSets.addElement(qmd);
                }
            }

            // Only a full walk for the stored query marks all metadata as gathered.
            if ( resultSets != null ) {
                if ( bCacheThis ) {
                    m_bQueryHasGottenAll = true;
                }
                DatabaseQueryMetaData[] qmds = new DatabaseQueryMetaData[resultSets.size()];

                for ( int qq = 0; qq < qmds.length ; qq++ ) {
                    qmds[qq] = (DatabaseQueryMetaData)resultSets.elementAt(qq);
                }

                return qmds;
            } else {
                return null;
            }

        } catch ( Throwable t ) {
            return null;
        } finally {
            if ( resultSet != null ) {
                resultSet.close();
            }

            if ( prepStmt != null ) {
                prepStmt.close();
            }

            if ( conn != null ) {
                closeConnection(conn);
            }
        }
    }


    /** Gets the metadata for the specified ResultSet and caches it if <code>pQuery == null</code>.
     *
     * @param pQuery The string query to parse for metadata. If null, the cache is used if it exists.
     * @param nResultSetIndex The resultset to be used.
     * @return The metadata for the specified ResultSet, or <b>null</b> if the metadata is not available.
     */

    private DatabaseQueryMetaData getResultSetFields(final String pQuery, final int nResultSetIndex)
    throws SQLException, F1Exception, Exception {
        // A null query whose fields and groups are both cached is answered from the cache without
        // touching the database.
        if( pQuery == null && hasMetaDataCache( nResultSetIndex )){
            return getCachedMetaData( nResultSetIndex );
        }
        boolean bCacheThis;
        String        sQuery;

        DatabaseQueryMetaData  mdBase   = null;

        WrappedConnection               conn = null;
        Statement               stmt = null;
        ResultSetMetaData           resultSetMetaData = null;
        java.sql.ResultSet               resultSet = null;

        // Only the stored query, passed as null, is cached; given text is probed without changing
        // the cache.
        if ( pQuery == null ) {
            bCacheThis = true;
            sQuery = getQuery();
        } else {
            bCacheThis = false;
            sQuery = pQuery;
        }

        // Replaced by SQL generated from the state when the state still matches; see
        // getMetaDataQuery.
        sQuery = getMetaDataQuery(sQuery);

        try {
            conn = getConnection();

            if ( conn == null ) {
                return null;
            }

            DatabaseMetaData dbmd = getDatabaseMetaData(conn);

            // With a cached entry present, the fields are rebuilt from that entry rather than read
            // from the database.
            if(hasMetaDataCache(nResultSetIndex)) {
                mdBase = getResultSetFields( null, dbmd, bCacheThis, nResultSetIndex );
            }
            else {
                DatabaseQueryMetaData resultSets[] = getResultSetsWithPrepare(sQuery, bCacheThis, nResultSetIndex);

                if(resultSets != null){
                    mdBase = resultSets[0];
                }
                else{

                    // if we can't prepare the query, or some other problem occurs,
                    // use the old method, executing the query
                    QueryResults results = executeQuery(conn, 1, sQuery, nResultSetIndex, bCacheThis, true);

                    // The limit of 1 caps this fallback execution at one row; the statement is
                    // kept so the finally block can close it.
                    stmt = results.m_stmt;

                    if ( results.m_result instanceof java.sql.ResultSet ) {
                        resultSet = (java.sql.ResultSet)results.m_result;
                        resultSetMetaData = resultSet.getMetaData();
                        if ( resultSetMetaData != null ) {
                            // When every result set was asked for, this fallback reads only the
                            // result set in use.
                            mdBase = getResultSetFields(resultSetMetaData, dbmd, bCacheThis,
                                                        nResultSetIndex == kUseAllResultSets ?
                                                        getResultSetToUse() :
                                                        nResultSetIndex
                            );
                        }
                    }
                }
            }
        } finally {
            if ( resultSet != null ) {
                resultSet.close();
            }

            if ( stmt != null ) {
                stmt.close();
            }

            if ( conn != null ) {
                closeConnection(conn);
            }
        }

        return mdBase;
    }

    /** Gets the metadata of the result set to use. */
    private DatabaseQueryMetaData getResultSetFields( String pQuery ) throws Exception {
        return getResultSetFields(pQuery, getResultSetToUse());
    }


    /**
     * Needs query text, the gathered-all flag and the cache array at the same time.
     */
    public boolean hasAllMetaDatas() {
        return getQuery() != null && m_bQueryHasGottenAll && m_metaDatas != null;
    }

    /** Gets the meta data and field types for ALL resultSets. Caches it if the query is the one cached.
     */
    private DatabaseQueryMetaData[] getAllResultSetFields( String pQuery, MetaDataCallback cb ) throws Exception {

        // Prepare-based probing comes first. Only if it fails does the callback get the chance to
        // stop the search, which returns whatever is cached, possibly null. Otherwise the query
        // runs with a one-row cap and QueryResults collects the metadata of every result set.
        boolean bCacheThis = false;
        String        sQuery;

        if ( pQuery == null ) {
            // For the stored query a complete cache is returned at once; otherwise the flag is
            // cleared until the walk below succeeds.
            if ( m_bQueryHasGottenAll && m_metaDatas != null ) {
                return m_metaDatas;
            } else {
                m_bQueryHasGottenAll = false;
            }
            bCacheThis = true;
            sQuery = getQuery();
        } else {
            sQuery = pQuery;
        }

        sQuery = getMetaDataQuery(sQuery);

        DatabaseQueryMetaData resultSets[] = getResultSetsWithPrepare(sQuery, bCacheThis, kUseAllResultSets);
        if ( resultSets != null )
            return resultSets;

        if ( cb != null && !cb.continueGettingMetadata(this) ) {
            return m_metaDatas;
        }

        WrappedConnection conn = null;

        try {
            conn = getConnection();
            if ( conn != null ) {
                QueryResults qryResults = executeQuery(conn, 1, sQuery, kUseAllResultSets, bCacheThis, true);
                if ( bCacheThis && (qryResults != null) ) {
                    m_bQueryHasGottenAll = true;
                }
                return (qryResults == null ? null : qryResults.m_ResultSets);
            }
        } finally {
            if ( conn != null ) {
                closeConnection(conn);
            }
        }

        // Reached only when there is no connection.
        m_bQueryHasGottenAll = false;
        return null;
    }

    /** Gets the meta data and field types for a single result set
     *
     * @param resultSetMetaData The metadata or null, if retrieved from a cached query
     * @param nResultSetIndex the 0-based index of the result set to parse
     *
     */
    private DatabaseQueryMetaData getResultSetFields( ResultSetMetaData resultSetMetaData,
                                                      DatabaseMetaData  dbmd,
                                                      boolean           bCacheThis,
                                                      int               nResultSetIndex )
        throws SQLException
    {
        // Builds one field per column, either from live ResultSetMetaData or by reusing cached
        // fields, then looks up unique indexes of the tables involved and builds groups from the
        // grouping columns. When caching, the fields go into the slot for nResultSetIndex and that
        // slot is returned; otherwise a new metadata object pairs the fields with the slot's
        // groups.
        DatabaseQueryField[]    fields = null;
        StringArray             uniqueKey = new StringArray();
        StringArray             tableNames = new StringArray();
        // Duplicates are dropped so index information is fetched once for each table.
        tableNames.setAllowDuplicates( false );

        // Stays 0 when there is neither metadata nor a cache, which skips field building and
        // leaves fields null.
        int        nColCount = 0;

        if ( resultSetMetaData != null ) {
            nColCount = resultSetMetaData.getColumnCount();
        } else {
            // Use cache
            if ( hasMetaDataCache( nResultSetIndex ) )
                nColCount = getCachedMetaData( nResultSetIndex ).getDBFields().length;
        }

        if ( nColCount > 0 ) {
            StringArray allColumnNames = new StringArray();
            allColumnNames.setAllowDuplicates( true );

            StringArray disambiguatedAllColumnNames = new StringArray();
            disambiguatedAllColumnNames.setAllowDuplicates( true );

            // use the metadata when it exists
            if ( resultSetMetaData != null ) {
                fields = new DatabaseQueryField[nColCount];

                for ( int i = 0; i < nColCount; i++ ) {
                    // All raw names are collected first, so each column can tell whether its name
                    // occurs more than once.
                    allColumnNames.add( resultSetMetaData.getColumnName( i + 1 ) );
                }

                for ( int i = 0; i < nColCount; i++ ) {
                    String sColumnName = resultSetMetaData.getColumnName( i + 1 );
                    if ( sColumnName == null || sColumnName.length() == 0 ) {
                        sColumnName = String.valueOf( i ); // in case the name is null or empty.
                    }

                    final String sTableName = resultSetMetaData.getTableName( i + 1 );
                    if ( sTableName != null && sTableName.length() > 0 ) {
                        tableNames.add( sTableName );
                    }

                    // A column name that occurs more than once is prefixed with its table name.
                    final StringBuffer sbName = new StringBuffer(sColumnName);
                    if ( (allColumnNames.count( sColumnName ) > 1)
                         // don't append empty table names
                         && sTableName != null && sTableName.length() > 0 ) {
                        // add table prefix
                        sbName.insert( 0, '.' );
                        sbName.insert( 0, sTableName );

                        sColumnName = sbName.toString();
                    }

                    // Names that are still duplicated get a count appended
                    final String sDisambiguatedName = sColumnName;
                    // Example: two NAME columns from table A become A.NAME and A.NAME1, ID columns
                    // from A and B become A.ID and B.ID, and two X columns without a table name
                    // become X and X1.
                    final int  nDisambiguatedCount = disambiguatedAllColumnNames.count( sDisambiguatedName );
                    disambiguatedAllColumnNames.add( sDisambiguatedName );
                    if ( nDisambiguatedCount > 0 ) {
                        sbName.append( String.valueOf( nDisambiguatedCount ) );
                        sColumnName = sbName.toString();
                    }

                    // Keeps the unique display name together with the raw column name, label,
                    // schema, catalog and SQL type reported by the driver.
                    fields[i] = new DatabaseQueryField( sColumnName,
                                                        sTableName,
                                                        resultSetMetaData.getColumnName( i + 1 ),
                                                        resultSetMetaData.getColumnLabel( i + 1 ),
                                                        resultSetMetaData.getSchemaName( i + 1 ),
                                                        resultSetMetaData.getCatalogName( i + 1 ),
                                                        resultSetMetaData.getColumnType( i + 1 ),
                                                        -1 );

                }
            } else {
                // The fields exist in the cache
                fields = getCachedMetaData( nResultSetIndex ).getDBFields();

                // The cached field objects are changed in place: each one's group is set back to
                // -1 before the groups are assigned again below.
                for ( int i = 0; i < nColCount; i++ ) {
                    // This will propagate table names, if they exist
                    final String sTableName = fields[i].getTableName();
                    if ( sTableName != null && sTableName.length() > 0 ) {
                        tableNames.add( sTableName );
                    }

                    // Grouping resets the group, be sure to initialize to -1
                    fields[i].setGroup( -1 );
                }
            }

            // Collect the unique index columns of each table; a group whose column
            // is one of these is unique.
            try
            {
                if ( dbmd != null ) {
                    final String[] sTableNames = tableNames.getArray();
                    final Hashtable ht = new java.util.Hashtable();

                    for ( int i = 0; i < sTableNames.length; i++ ) {
                        // See if we can get unique key info
                        final java.sql.ResultSet resIndicies =
                                dbmd.getIndexInfo(null, null, sTableNames[i], true, false);

                        // could have failed
                        if ( resIndicies != null ) {
                            // ht maps each index name to its first column and is rebuilt for each
                            // table.
                            ht.clear();

                            while ( resIndicies.next() ) {
                                final boolean  bNonUnique   = resIndicies.getBoolean("NON_UNIQUE");
                                final String indexColumn = resIndicies.getString("COLUMN_NAME");
                                final String sIndexGroup = resIndicies.getString("INDEX_NAME");

                                // Only unique indexes that report both a name and a column take
                                // part.
                                if ( (sIndexGroup != null) && (indexColumn != null) && !bNonUnique ) {
                                    // Prepend table name, using the '.' separator
                                    final StringBuffer name = new StringBuffer( sTableNames[i] );
                                    name.append('.');
                                    name.append( indexColumn );

                                    // If there are multiple columns in the same index, we must disqualify the entire group.
                                    if ( ht.get( sIndexGroup ) == null ) {
                                        uniqueKey.add( name.toString() );

                                        ht.put( sIndexGroup, name.toString() );
                                    } else {
                                        // Example: unique index PK on table T with columns A then
                                        // B first adds T.A, then on B removes it again, so only
                                        // single-column unique indexes stay in uniqueKey; a third
                                        // column only repeats the removal.
                                        uniqueKey.remove( (String)ht.get( sIndexGroup ) );
                                    }
                                }
                            }
                        }
                    }
                }
            }catch(SQLException s)
            {
                // supress this situation.
            }

            // Now compose a queryField array for grouping.
            final int[] groupColumns = getGroupingColumns();

            // Grouping columns are 1-based, so column 3 maps to fields[2]. uniqueKey holds
            // table.column strings, so a group counts as unique when its display name has that
            // form.
            if ( (groupColumns != null) && (groupColumns.length > 0) ) {
                final DatabaseQueryGroup[] groups = new DatabaseQueryGroup[groupColumns.length];
                for ( int ii = 0; ii < groupColumns.length; ii++ ) {
                    final int  nLocation = groupColumns[ii] - 1;
                    boolean bIsUnique = (uniqueKey.find( fields[nLocation].getName() ) > -1);

                    groups[ii] = new DatabaseQueryGroup( fields[nLocation].getName(),
                                                         fields[nLocation].getTableName(),
                                                         fields[nLocation].getColumnName(),
                                                         fields[nLocation].getColumnLabel(),
                                                         bIsUnique,
                                                         nLocation );
                }

                // Each field with a table name joins the first group of the same table that is
                // either its own column or unique; for example, a unique group on T.ID also takes
                // every other T field. A field with no match keeps its earlier group, which is -1
                // on the cached path.
                for ( int j = 0; j < nColCount; j++ ) {
                    final String sTableName = fields[j].getTableName();

                    if ( sTableName != null ) {
                        for ( int i = 0; i < groups.length; i++ ) {
                            if ( sTableName.equals( groups[i].getTableName() ) ) {
                                if ( groups[i].getColumnIndex() == j ) {
                                    fields[j].setGroup( i );
                                    break;
                                } else if ( groups[i].isUnique() ) {
                                    fields[j].setGroup( i );
                                    break;
                                }
                            }
                        }
                    }
                }

                // The groups are stored in the slot even when the result is not being cached.
                getCachedMetaData( nResultSetIndex ).m_groups = groups;
            }
        }

        // Caching stores the fields in the slot and syncs that index's mapper, then returns the
        // slot itself, so callers share the cached object.
        if ( bCacheThis ) {
            getCachedMetaData( nResultSetIndex ).m_fields = fields;
            if ( getMapper( nResultSetIndex ) != null ) {
                getMapper( nResultSetIndex ).syncMap( getCachedMetaData( nResultSetIndex ) );
            }
            return getCachedMetaData( nResultSetIndex );
        }

        // For a probe that is not cached, the groups still come from the slot and may be null or
        // left from an earlier call.
        final DatabaseQueryMetaData metaVal = new DatabaseQueryMetaData( fields, (DatabaseQueryGroup[])getCachedMetaData( nResultSetIndex ).m_groups );

        return metaVal;
    }

    /** Turn on or off caching
     * @param bAlwaysCache true if results are to be cached.
     */
    public void setCaching( boolean bAlwaysCache ) {
        m_cache.setAlwaysCache(bAlwaysCache);
    }


    /**
     * Replaces the inherited metadata cache with a single entry built from the metadata of the
     * given text; getRawMetaData with text leaves m_metaDatas unchanged.
     */
    public void setCachedMetaData( final String sQuery ) throws Exception {
        m_mdCache = new CachedMetaData[1];
        m_mdCache[0] = new CachedMetaData(getRawMetaData(sQuery));
    }

    private boolean isAlwaysCache() {
        return m_cache.isAlwaysCache();
    }

    public void initCache() {
        clearCache();
    }

    /**
     * Closing the query cache is how it is cleared; a null cache is skipped.
     */
    public void  clearCache() {
        if ( m_cache != null ) {
            m_cache.close();
        }
    }

    /**
     * Clears this query's own collection before the inherited parameters.
     */
    public void clearParameters() {
        if ( m_parameters != null ) {
            m_parameters.clear();
        }
        super.clearParameters();
    }

    protected boolean isDataHandlerTypeValid( int nDataHandlerType ) {

        boolean bTypeValid = false;

        // Only the data handler types 0 and 1 are valid.

        bTypeValid =
            (nDataHandlerType == Handler.kDatabase) ||
            (nDataHandlerType == Handler.kRows);

        return bTypeValid;
    }

    /**
     * Layout after the superclass data: fetch size as a short, query text, the query state or the
     * no-state marker, the cache, a procedure-kind int followed by catalog, schema, name,
     * signature and package for a defined procedure, then the generation flags. read must consume
     * the fields in exactly this order.
     */
    public void write( final BifBookWriter writer ) throws Exception {
        super.write( writer );
        writer.putShort( getFetchSize() );
        writer.writeString( getQuery() );

        if ( m_state != null ) {
            m_state.write( writer );
        } else {
            writer.putInt( QueryState.kNoState );
        }

        // The version of the writer decides the format flag passed to the cache.
        m_cache.write( writer, false, writer.getF1Version() < 2816 );

        if ( m_strStoredProcName == null ) {
            writer.putInt( m_bQueryIsProcedure ? kStoredProcedure : kNoStoredProcedure );
        } else {
            writer.putInt( kDefinedStoredProcedure );
            writer.writeString( m_strStoredProcCatalog );
            writer.writeString( m_strStoredProcSchema );
            writer.writeString( m_strStoredProcName );
            writer.writeString( m_strStoredProcSignature );
            writer.writeString( m_strStoredProcPackage );
        }

        writer.putInt( m_sqlGenFlags.getFlags() );
    }

    public void readStateInfo( final BifBookReader reader ) throws Exception {
        // The int read here is either the no-state marker or the first value of a state, which is
        // handed to QueryState.read so the state can go on from it.
        final int nStateInfo = reader.getInt();

        if ( nStateInfo != QueryState.kNoState ) {
            m_state = new QueryState( this );
            m_state.read( nStateInfo, reader );
        } else {
            m_state = null;
        }
    }

    protected void read( final QueryMetaData[] qmds, final BifBookReader reader ) throws Exception {
        // Mirrors write field by field, with the same version check on the cache as in write.
        m_fetchSize = reader.getShort();
        m_strQuery = reader.readString();

        readStateInfo( reader );

        m_cache.read( qmds == null ? null : qmds[getResultSetToUse()], reader,
                      reader.getReadParams().getReadQueryCache(), reader.getF1Version() < 2816 );

        final int nProcType = reader.getInt();

        if ( nProcType == kDefinedStoredProcedure ) {
            m_strStoredProcCatalog = reader.readString();
            m_strStoredProcSchema = reader.readString();
            m_strStoredProcName = reader.readString();
            m_strStoredProcSignature = reader.readString();

            // The package string and the generation flags are read only when bytes remain, so
            // shorter data leaves them at their current values.
            if ( reader.bytesLeft() > 0 ) {
                m_strStoredProcPackage = reader.readString();
            }

            // For a defined procedure, a null or blank name leaves m_bQueryIsProcedure as it was.
            if ( m_strStoredProcName != null && m_strStoredProcName.trim().length() > 0 ) {
                m_bQueryIsProcedure = true;
            }
        } else if ( nProcType == kStoredProcedure ) {
            m_bQueryIsProcedure = true;
        }

        if ( reader.getF1Version() < 2816 ) {
            initGroupingModelInfoModifier();
        }

        if ( reader.bytesLeft() > 0 ) {
            m_sqlGenFlags.setFlags( reader.getInt() );
        }
    }

    /** Sets the fetch size by reflection, ignoring drivers that don't support it. */
    private static void setFetchSize( final Statement stmt, final int nFetchSize ) {
        // Zero skips the call entirely. An abstract setFetchSize is not invoked, and any exception
        // from lookup or invocation is ignored.
        if ( nFetchSize != 0 ) {
            try {
                final Class[] argTypes = new Class[1];
                argTypes[0] = int.class;

                final Method method = stmt.getClass().getMethod( "setFetchSize", argTypes );

                if ( method != null && !Modifier.isAbstract( method.getModifiers() ) ) {
                    final Object[] args = new Object[1];
                    args[0] = Integer.valueOf( nFetchSize );
                    method.invoke( stmt, args );
                }
            } catch ( Exception e ) {
                // driver may not support this.
            }
        }
    }

    /** Returns the JDBC values of the input parameters keyed by their 1-based position,
     * or null if there are no input parameters.
     */
    private Map getParameterValues( final String sQuery ) throws F1Exception {
        // parseParameters refills m_parameterMap in the order the parameters occur, so entry i
        // becomes JDBC position i + 1, even when the same named parameter occurs twice.
        // Output-only entries still take up a position but get no value.
        parseParameters( sQuery );

        final Map parameterValues = m_parameters.isContainsInputParameters() ? new HashMap() : null;

        if ( parameterValues != null ) {
            for ( int i = 0; i < m_parameterMap.size(); i++ ) {
                final ParameterWrapper wrapper = (ParameterWrapper)m_parameterMap.get( i );
                final DatabaseQueryParameter parameter = wrapper.getParameter();

                if ( parameter.isInputParameter() ) {
                    if ( !wrapper.isPrepend() && !wrapper.isAppend() ) {
                        // Wrapped values become a string with % added before and/or after,
                        // validated as a string report parameter and converted to the parameter's
                        // SQL type; for example, abc with both flags binds %abc%.
                        parameterValues.put( Integer.valueOf( i + 1 ), parameter.getQueryValue() );
                    } else {
                        // wrap the value in '%' wildcards
                        final CharBuffer buffer = new CharBuffer();

                        if ( wrapper.isPrepend() ) {
                            buffer.append( '%' );
                        }

                        buffer.append( parameter.getQueryValue().getString() );

                        if ( wrapper.isAppend() ) {
                            buffer.append( '%' );
                        }

                        final String sValue = ReportParameter.Value.validate( getBook(), ReportParameter.EType.EString,
                                                                              buffer.toString() );
                        final ReportParameterImpl reportParameter = new ReportParameterImpl( getBook() );
                        reportParameter.setType( ReportParameter.EType.EString );
                        reportParameter.setValue( sValue );

                        parameterValues.put( Integer.valueOf( i + 1 ), reportParameter.getJDBCQueryValue( parameter.getSQLType() ) );
                    }
                }
            }
        }

        return parameterValues;
    }

    /**
     * The statement is cast to AcCallableStatement, which supplies the cursor for the given
     * 1-based position.
     */
    private java.sql.ResultSet getOracleRefCursor( final CallableStatement stmt, final int nIndex ) {
        return ((AcCallableStatement)stmt).getOracleRefCursor( nIndex );
    }

    /**
     * Extracts the parameter names in the query text again. Named parameters no longer present are
     * removed from the collection, and each remaining one gets a matching book report parameter:
     * an absent one is created as an empty string parameter, with creation errors ignored, and an
     * existing one is refreshed.
     */
    public void refreshParameters() {
        final DatabaseQueryParameter[] parameters = m_parameters.get();

        if ( parameters != null ) {
            final Vector rawParameters = new Vector();
            extractRawParameters( m_strQuery, rawParameters, m_book );

            final int nParameters = parameters.length;
            final int nRawParameters = rawParameters.size();

            final StringArray rawNames = new StringArray();
            rawNames.setAllowDuplicates( false );

            for ( int i = 0; i < nRawParameters; i++ ) {
                rawNames.add( ((ParameterInfo)rawParameters.elementAt( i )).getName() );
            }

            for ( int i = 0; i < nParameters; i++ ) {
                if ( parameters[i].isNamedParameter() && rawNames.find( parameters[i].getName() ) == -1 ) {
                    // no longer in the query
                    m_parameters.removeParameter( parameters[i].getName() );
                } else {
                    final ReportParameterCollection reportParameters = m_book.getReportParameterCollection();
                    final ReportParameter reportParameter = reportParameters.findParameter( parameters[i].getName() );

                    if ( reportParameter == null ) {
                        try {
                            reportParameters.factory( parameters[i].getName(), ReportParameter.EType.EString,
                                                      "", parameters[i].isOutputParameter(), false, true, true );
                        } catch ( Exception e ) {
                        }
                    } else {
                        parameters[i].refreshReportParameter( reportParameter );
                    }
                }
            }
        }
    }

    /** Resolves the parameters of the query, filling the parameter map. */
    private String parseParameters( String sQuery ) {
        // Rewrites the text only when there are input or output parameters; otherwise it comes
        // back unchanged and m_parameterMap keeps its old contents.
        if ( sQuery == null ) {
            sQuery = getQuery();
        }

        if ( m_parameters.getInputParameterCount() > 0 || m_parameters.getOutputParameterCount() > 0 ) {
            m_parameterMap.removeAllElements();

            boolean bBraced = false;

            // strip the call escape braces while resolving
            if ( isQueryStoredProcedure() && sQuery.startsWith( "{" ) && sQuery.endsWith( "}" ) ) {
                bBraced = true;
                sQuery = sQuery.substring( 1, sQuery.length() - 1 );
            }

            sQuery = new ParameterParser( m_book, m_parameters, m_parameterMap ).resolveParameters( sQuery );

            if ( bBraced ) {
                sQuery = new StringBuffer().append( '{' ).append( sQuery ).append( '}' ).toString();
            }
        }

        return sQuery;
    }

    private PreparedStatement prepareQuery( final WrappedConnection conn, String sQuery, final boolean bParsed )
        throws SQLException
    {
        // bParsed true means the text is already resolved and is prepared as it stands. Procedures
        // get a CallableStatement through prepareCall, which the later casts to CallableStatement
        // rely on.
        if ( sQuery != null && !bParsed ) {
            sQuery = parseParameters( sQuery );
        }

        return isQueryStoredProcedure() ? conn.prepareCall( sQuery ) : conn.prepareStatement( sQuery );
    }

    /**
     * Registers output parameter types before a procedure runs and collects their name/value
     * string pairs afterwards; the two arrays stay index-aligned.
     */
    private class OutputParameters {
        private StringArray m_saOutParamNames;
        private StringArray m_saOutParamValues;

		/**
		 * Each pair becomes a defined name through setDefinedName on the current sheet at the
		 * active cell's row and column; nothing happens when no values were collected.
		 */
		void updateDefinedNames() throws F1Exception {
			// Update parameters on Sheet
			if ( m_saOutParamNames != null ) {
				final SheetImpl sheet = (SheetImpl) (getBook().getSheet((getBook().getBookViewInfo().getCurrentSheet())));
				final int row = sheet.getSheetViewInfo().getSelection().getActiveRow();
				final int column = sheet.getSheetViewInfo().getSelection().getActiveCol();
				final BasicLocaleInfo locale = getBook().getGroup().getBasicLocaleInfo();
				for( int i = 0; i < m_saOutParamNames.getSize(); i ++) {
					getBook().setDefinedName(null, sheet, row, column, m_saOutParamNames.getString(i), m_saOutParamValues.getString(i), locale);
				}
			}
		}

		/**
		 * Starts from null, so a run with no convertible output values leaves nothing for
		 * updateDefinedNames. Parameters with a null name, or whose value getParameterValue cannot
		 * convert, are skipped.
		 */
		void initialize(final CallableStatement stmt) throws SQLException {
			m_saOutParamNames  = null;
            m_saOutParamValues = null;

			if ( isQueryStoredProcedure() && (m_parameters.getOutputParameterCount() > 0) ) {
				final DatabaseQueryParameter[] saParameters = m_parameters.get();
				for ( int i = 0; i < saParameters.length; i++ ) {
					final DatabaseQueryParameter parameter = saParameters[i];
					if ( parameter.isOutputParameter() ) {
						final String paramName = parameter.getName();
						if ( paramName != null ) {
							final String paramValue = getParameterValue(stmt, parameter);
							if ( paramValue != null ) {
								if ( m_saOutParamNames == null ) {
									m_saOutParamNames  = new StringArray( null, false, false, true);
									m_saOutParamValues = new StringArray( null, false, false, true);
								}
								m_saOutParamNames.add(paramName);
								m_saOutParamValues.add(paramValue);
							}
						}
					}
				}
			}

		}

		/**
		 * Parameter indexes are 0-based, so index 2 reads JDBC position 3. Character types map
		 * null to an empty string; integer-like types read through getInt, so SQL NULL becomes 0;
		 * decimal types read through getDouble. Date and time types become the number from
		 * DateTime, and any other SQL type yields null.
		 */
		String getParameterValue(final CallableStatement stmt, final DatabaseQueryParameter parameter)
			throws SQLException
		{
			String sOutParamValue   = null;

			switch ( parameter.getSQLType() ) {
				case Types.LONGVARCHAR:
				case Types.CHAR:
				case Types.VARCHAR:
					sOutParamValue = stmt.getString(parameter.getIndex() + 1);
					if ( sOutParamValue == null ) {
						sOutParamValue = "";
					}
					break;
				case Types.SMALLINT:
				case Types.TINYINT:
				case Types.INTEGER:
				case Types.BIT:
					sOutParamValue = Integer.toString(stmt.getInt(parameter.getIndex() + 1));
					break;
				case Types.FLOAT:
				case Types.DOUBLE:
				case Types.REAL:
				case Types.NUMERIC:
				case Types.DECIMAL:
					sOutParamValue = Double.toString(stmt.getDouble(parameter.getIndex() + 1));
					break;
				case Types.DATE :
				case Types.TIME:
				case Types.TIMESTAMP:
					final DateTime dt  = new DateTime();
					final Timestamp timestamp = stmt.getTimestamp(parameter.getIndex() + 1);
					if ( timestamp != null ) {
						final Calendar calendar = Calendar.getInstance();
						calendar.setTime(timestamp);
						dt.setDate( calendar.get(Calendar.MONTH) + 1
								  , calendar.get(Calendar.DAY_OF_MONTH)
								  , calendar.get(Calendar.YEAR));

						dt.setTime(calendar.get(Calendar.HOUR_OF_DAY)
								   , calendar.get(Calendar.MINUTE)
								   , calendar.get(Calendar.SECOND)
								   , calendar.get(Calendar.MILLISECOND));

						// If date and time together do not convert and the type is TIMESTAMP, the
						// time part is converted with timeToNumber, using a flag chosen by the
						// calendar fields tested; a failure leaves the value null.
						boolean success = dt.dateTimeToNumber();
						if ( !success && parameter.getSQLType() == Types.TIMESTAMP ) {
							if ( calendar.get(Calendar.MONTH) == 0 &&
								 calendar.get(Calendar.DAY_OF_WEEK) == 0 &&
								 calendar.get(Calendar.YEAR) == 0 )
							{
								success = dt.timeToNumber(true);
							} else {
								success = dt.timeToNumber(false);
							}
						}

						if ( success ) {
							sOutParamValue = Double.toString(dt.m_nNumber);
						}
					}
					break;
			}
			return sOutParamValue;
		}

		/**
		 * Registers each output parameter at index + 1 before execution; Types.OTHER also passes
		 * the parameter's data type name.
		 */
		private void registerOutParametersForStoredProcedure(final CallableStatement stmt)
			throws SQLException
		{
			if ( m_parameters.getOutputParameterCount() > 0 ) {
				final DatabaseQueryParameter[] saParameters = m_parameters.get();

				for ( int i = 0; i < saParameters.length; i++ ) {
					final DatabaseQueryParameter parameter = saParameters[i];

					if ( parameter.isOutputParameter() ) {
						if (parameter.getSQLType() == Types.OTHER) {
							stmt.registerOutParameter(parameter.getIndex() + 1, Types.OTHER, parameter.getDataTypeName());
						} else {
							stmt.registerOutParameter(parameter.getIndex() + 1, parameter.getSQLType());
						}
					}
				}
			}
		}
    }

    /**
     * No row limit, the stored query, the result set in use, caching on and a synchronous run.
     */
    private QueryResults executeQuery(WrappedConnection conn) throws Exception {
        return executeQuery(conn, -1, null, getResultSetToUse(), true, true);
    }

    /**
     * Pool callback that runs doExecuteQuery on the current execution and keeps its results;
     * finish does nothing and cleanup clears the shared execution.
     */
    private class ExecuteQueryCallback implements QueryPool.QueryCallback {
        private QueryResults m_results;
        final int m_limit;
        final String m_query;
        final int m_resultSetToUse;
        private final boolean m_bCacheIt;

        ExecuteQueryCallback(int nLimit, String sQuery, int resultSetToUse, boolean bCacheThis) {
            m_limit = nLimit;
            m_query = sQuery;
            m_resultSetToUse = resultSetToUse;
            m_bCacheIt = bCacheThis;
        }

        public QueryResults getResults() {
            return m_results;
        }

        public void runQuery() throws Exception {
            try {
                m_results = doExecuteQuery(m_limit,
                                           m_query,
                                           m_resultSetToUse,
                                           m_bCacheIt);
            } catch (Exception e) {
                m_queryExecution.throwException(e);
            }

        }

        public void finish(Throwable t) throws Exception {
        }

		public void cancel(Throwable t) throws Exception {
			m_queryExecution.cancel();
		}

        public void cleanup(Throwable t) throws Exception {
            m_queryExecution = null;
        }
    }

    private QueryResults executeQuery(final WrappedConnection conn,
                                      final int nLimit,
                                      final String pQuery,
                                      final int resultSetToUse,
                                      final boolean bCacheThis,
                                      final boolean bSynchronous)
        throws SQLException, F1Exception
    {
        // Re-entrant: with an execution already under way, as inside QueryCallback.runQuery, the
        // statement work runs directly on it and conn is not used. Otherwise the book lock is
        // taken, an execution holding conn, the bound values and the resolved text is created, and
        // a callback runs through the pool with a null query so that prepare uses the resolved
        // text.
        QueryResults results;
        if (m_queryExecution != null) {
            results = doExecuteQuery(nLimit,
                                     pQuery,
                                     resultSetToUse,
                                     bCacheThis);
        } else {
            m_book.getLock();

            m_queryExecution = new QueryExecution();
            m_queryExecution.setConnection(conn);
            m_queryExecution.setParameterValues( getParameterValues(pQuery));
            m_queryExecution.setParsedQuery(parseParameters( (pQuery != null ? pQuery : getQuery())));

            ExecuteQueryCallback cb = new ExecuteQueryCallback(nLimit,
                                                               null,
                                                               resultSetToUse,
                                                               bCacheThis);

            try {
                QueryPool pool = getQueryPool();

                pool.run(this, cb, bSynchronous);
            } finally {
                m_book.releaseLock();
            }

            results = cb.getResults();

            // With an explicit query the execution is dropped afterwards; with the stored query it
            // stays unless the callback's cleanup has already cleared it.
            if ( pQuery != null ) {
                m_queryExecution = null;
            }
        }

        return results;
    }

    /**
     * Order matters: prepare and bind, register output parameters on the CallableStatement, apply
     * the fetch size, cap the rows, execute, and fetch database metadata only when every result
     * set is wanted, then let QueryResults position the statement.
     */
    private QueryResults doExecuteQuery(int nLimit, String pQuery, int resultSetToUse, boolean bCacheThis)
            throws SQLException, F1Exception {
        m_queryExecution.prepare(pQuery);

        if ( isQueryStoredProcedure() ) {
            m_outputParameters.registerOutParametersForStoredProcedure((CallableStatement)m_queryExecution.getStatement());
        }

        setFetchSize( m_queryExecution.getStatement(), m_fetchSize );

        // An explicit positive limit wins over preview: nLimit 1 caps at one row even in preview
        // mode, while -1 with preview off sets no cap at all.
        if ( nLimit > 0 ) {
            try {

                m_queryExecution.getStatement().setMaxRows( nLimit );
            } catch ( Exception e ) {
                // driver may not support this.
            }
        } else if ( m_bPreviewMode ) {
            try {

                m_queryExecution.getStatement().setMaxRows( kPreviewLimit );
            } catch ( Exception e ) {
                // driver may not support this.
            }
        }

        m_queryExecution.execute();

        DatabaseMetaData dbmd = resultSetToUse == kUseAllResultSets ? m_queryExecution.getMetaData() : null;

        return new QueryResults(m_queryExecution, dbmd, bCacheThis, resultSetToUse);
    }

    public void reset() {
        // Replaces the parameter collection with an empty one bound to this query and clears the
        // text, procedure marker, fetch size and metadata cache; the query state and generation
        // flags are left as they are.
        super.reset();
        m_strQuery = null;
        m_parameters = new DatabaseQueryParamCollectionImpl( this );
        m_bQueryIsProcedure = false;
        m_fetchSize = 0;
        m_metaDatas = null;
        m_bQueryHasGottenAll = false;
    }

    public QueryState getQueryState() {
        return m_state;
    }

    /**
     * Binds the state to this query and works out validity right away; a null state makes it
     * invalid.
     */
    public void setQueryState( final QueryState state ) {
        m_state = state;

        if ( m_state != null ) {
            m_state.setQuery( this );
        }

        updateHasValidStateInfo();
    }

    /**
     * An empty query always qualifies; otherwise there must be a state that is not too complex for
     * the wizard. canDoQueryEditor needs only a state.
     */
    public boolean canDoQueryWizard() {
        if ( getQuery() == null ) {
            return true;
        }

        return m_state == null ? false : !m_state.isTooComplexForWizard();
    }

    public boolean canDoQueryEditor() {
        if ( getQuery() == null ) {
            return true;
        }

        return m_state != null;
    }

    /**
     * Goes through setQuery, so changed text clears caches; a null result from the parser leaves
     * the query as it is.
     */
    public void setAndConvertParameters( final List parameters ) {
        if ( getQuery() != null ) {
            final String sQuery = new ParameterParser( m_book ).extractConvertParameters( getQuery(), parameters, this );

            if ( sQuery != null ) {
                setQuery( sQuery, m_bQueryIsProcedure );
            }
        }
    }

    public static int extractRawParameters( final String sQuery, final List parameters, final BookImpl book ) {
        return new ParameterParser( book ).extractRawParameters( sQuery, parameters );
    }

    public static String extractAndConvertParameters( final String sQuery, final List parameters, final BookImpl book ) {
        return new ParameterParser( book ).extractConvertParameters( sQuery, parameters, null );
    }

    public static boolean hasParameters( final String sQuery, final BookImpl book ) {
        return new ParameterParser( book ).hasParameters( sQuery );
    }

    public boolean isValid() throws Exception {
        // Under the book lock, the query is valid when metadata can be obtained and has at least
        // one field; exceptions from getMetaData propagate after the lock is released.
        m_book.getLock();

        try {
            final QueryMetaData qmd = getMetaData( true );
            return qmd != null && qmd.getFieldCount() > 0;
        } finally {
            m_book.releaseLock();
        }
    }

    public String getStoredProcedureCatalog() {
        return m_strStoredProcCatalog;
    }

    /**
     * These setters neither mark the query modified nor clear caches, unlike setQuery.
     */
    public void setStoredProcedureCatalog( final String sCatalog ) {
        m_strStoredProcCatalog = sCatalog;
    }

    public String getStoredProcedureSchema() {
        return m_strStoredProcSchema;
    }

    public void setStoredProcedureSchema( final String sSchema ) {
        m_strStoredProcSchema = sSchema;
    }

    public String getStoredProcedureName() {
        return m_strStoredProcName;
    }

    public void setStoredProcedureName( final String sName ) {
        m_strStoredProcName = sName;
    }

    public void setStoredProcedurePackage( final String sPackage ) {
        m_strStoredProcPackage = sPackage;
    }

    public String getStoredProcedurePackage() {
        return m_strStoredProcPackage;
    }

    public String getStoredProcedureSignature() {
        return m_strStoredProcSignature;
    }

    public void setStoredProcedureSignature( final String sSignature ) {
        m_strStoredProcSignature = sSignature;
    }

    public MetaDataMapper getMapper() {
        return getMapper( getResultSetToUse() );
    }

    /**
     * Positions the statement on the wanted result and keeps it in m_result, which may be a
     * ResultSet, a byte stream or a reader; when every result set is wanted, m_ResultSets gets the
     * metadata of each.
     */
    private class QueryResults {
        public final Statement  m_stmt;
        public Object           m_result;

        public DatabaseQueryMetaData[] m_ResultSets;

        public QueryResults( final QueryExecution qryExec, final DatabaseMetaData dbmd, final boolean bCacheThis, final int resultSetToUse ) throws SQLException, F1Exception
        {
            this.m_stmt = qryExec.getStatement();

            initialize(qryExec, dbmd, bCacheThis, resultSetToUse);
        }

        private void initialize(final QueryExecution qryExec, final DatabaseMetaData dbmd, final boolean bCacheThis, final int resultSetToUse ) throws SQLException, F1Exception
        {
            // Walks the results while there is a result set or an update count other than -1,
            // counting result sets only. It returns as soon as the counted one matches
            // resultSetToUse and leaves it open; for example, an update count, then two result
            // sets, with resultSetToUse 1 stops on the second result set.
            int nResultSet = 0;
            Vector resultSets = resultSetToUse == kUseAllResultSets ? new Vector() : null;

            while (qryExec.hasResultSet()
                   || (m_stmt.getUpdateCount() != -1)
                   )
            {
                if ( qryExec.hasResultSet() ) {
                    m_result = qryExec.getResultSet();

                    if ( (resultSetToUse == kUseAllResultSets) && (m_result != null) ) {
                        resultSets.addElement(
                             getResultSetFields(((java.sql.ResultSet)m_result).getMetaData(),
                             dbmd, bCacheThis, resultSets.size())
                        );
                    }

                    if ( nResultSet == resultSetToUse ) {
                        return;
                    }

                    nResultSet++;
                }

                qryExec.getMoreResults();
            }

            // When every result set is wanted, the last one is closed because only its metadata
            // was needed.
            if ( (resultSetToUse == kUseAllResultSets) && (m_result != null) ) {
                ((java.sql.ResultSet) m_result).close();
            }

            // For a stored procedure, the output parameters may hold further results.
            if ( isQueryStoredProcedure() ) {

                if ( m_parameters.getOutputParameterCount() > 0 ) {
                    final CallableStatement stmt = (CallableStatement)m_stmt;
                    final DatabaseQueryParameter[] saParameters = m_parameters.get();

                    // Output parameters carry on the count after the statement's result sets, in
                    // collection order. A non-empty binary or character output at the wanted index
                    // is returned as a stream or reader; an empty one is passed over and still
                    // counts.
                    for ( int i = 0; i < saParameters.length; i++ ) {
                        final DatabaseQueryParameter parameter = saParameters[i];
                        // Check for output(out or inout) parameters
                        if ( parameter.isOutputParameter() ) {
                            switch ( parameter.getSQLType() ) {
                                case Types.LONGVARBINARY :
                                case Types.VARBINARY :
                                case Types.BINARY :
                                    if ( nResultSet == resultSetToUse ) {
                                        final byte[]  barray = stmt.getBytes(parameter.getIndex() + 1);
                                        if ( (barray != null) && (barray.length > 0) ) {
                                            m_result = new ByteArrayInputStream(barray);
                                            return;
                                        }
                                    }
                                    nResultSet++;
                                    break;
                                case -10 : // OracleTypes.CURSOR
                                    // When resultSetToUse is -1, each cursor's metadata is added
                                    // and the cursor is closed; otherwise only the cursor at the
                                    // wanted index is opened and returned.
                                    if ( (resultSetToUse == -1) || (nResultSet == resultSetToUse) ) {
                                        m_result = getOracleRefCursor( stmt, parameter.getIndex() + 1 );
                                        if ( (resultSetToUse == -1) && (m_result != null) ) {
                                            resultSets.addElement(
                                                    getResultSetFields(((java.sql.ResultSet)m_result).getMetaData(), dbmd, bCacheThis, resultSets.size())
                                            );
                                            ((java.sql.ResultSet)m_result).close();
                                        }

                                        if ( nResultSet == resultSetToUse ) {
                                            return;
                                        }
                                    }
                                    nResultSet++;
                                    break;
                                case Types.LONGVARCHAR:
                                case Types.CHAR:
                                case Types.VARCHAR:
                                    if ( nResultSet == resultSetToUse ) {
                                        final String buf = stmt.getString(parameter.getIndex() + 1);
                                        if ( (buf != null) && (buf.length() > 0) ) {
                                            m_result = new StringReader(buf);
                                            return;
                                        }
                                    }
                                    nResultSet++;
                                    break;
                            }
                        }
                    }

                    // Reached only when no output parameter supplied the wanted result; keeps the
                    // output values for updateDefinedNames.
                    m_outputParameters.initialize(stmt);
                }
            }

            // When -1 is requested, finding no metadata at all is an error; otherwise the vector
            // is copied into the array.
            if ( (resultSetToUse == -1) ) {
                final int nResults = resultSets.size();

                if ( nResults == 0 ) {
                    // no metadata was found
                    m_ResultSets = null;
                    throw new F1Exception( (short) 104 );
                }

                m_ResultSets = new DatabaseQueryMetaData[nResults];
                for ( int jj = 0; jj < nResults ; jj++ ) {
                   m_ResultSets[jj] = (DatabaseQueryMetaData)resultSets.elementAt(jj);
                }
            }
        }
    }

    public void setDataSource(Source dts) throws F1Exception {
        super.setDataSource(dts);
    }

    /**
     * Returns null without a data source or on a SQLException.
     */
    private DatabaseMetaData getDatabaseMetaData() {
        try
        {
            return (getJDBCConnection() == null) ? null :
                getJDBCConnection().getConnection().getMetaData();
        } catch (SQLException dbex)
        {
            return null;
        }

    }

    /**
     * Procedures ask about catalogs in procedure calls and queries about table definitions; a
     * driver error counts as unsupported.
     */
    private boolean supportsCatalogs(DatabaseMetaData dbmd)
    {
        try
        {
            return m_bQueryIsProcedure ?
                dbmd.supportsCatalogsInProcedureCalls() : dbmd.supportsCatalogsInTableDefinitions();
        } catch (SQLException dbex)
        {
            return false;
        }
    }

    /**
     * Same choice as supportsCatalogs, for schemas.
     */
    private boolean supportsSchemas(DatabaseMetaData dbmd)
    {
        try
        {
            return m_bQueryIsProcedure ?
                dbmd.supportsSchemasInProcedureCalls() : dbmd.supportsSchemasInTableDefinitions();
        } catch (SQLException dbex)
        {
            return false;
        }
    }


    /** Initialize the SQL Generation values from the current flags, adjusted to what the server supports.
     */
    private void initSQLGenerationFlags()
    {
        initSQLGenerationFlags(m_sqlGenFlags.isSuppressCatalogs(),
                               m_sqlGenFlags.isSuppressSchemas(),
                               m_sqlGenFlags.isSuppressTables(),
                               m_sqlGenFlags.isSuppressPackages());
    }

    /**
     * Flags passed as false are turned on when the server reports that catalogs or schemas are
     * unsupported for the current query kind; true flags stay true, and tables and packages are
     * used as given. Without a data source or metadata all flags apply as passed. The setters then
     * cascade, and the connection is closed in every case.
     */
    public void initSQLGenerationFlags( boolean bSuppressCatalogs,
                                        boolean bSuppressSchemas,
                                        boolean bSuppressTables,
                                        boolean bSuppressPackages)
    {
        // initialize from server values, if connected
        WrappedConnection conn = null;
        try {
            conn = (getJDBCConnection() == null) ? null : getConnection();
            DatabaseMetaData dbmd = (conn == null) ? null : conn.getMetaData();

            if ( dbmd != null ) {
                if ( !bSuppressCatalogs ) {
                    bSuppressCatalogs = !supportsCatalogs( dbmd );
                }

                if ( !bSuppressSchemas ) {
                    bSuppressSchemas = !supportsSchemas( dbmd );
                }
            }
        } catch (SQLException dbex) {
            // without metadata the flags are taken as given
        } finally {
            try {
                closeConnection(conn);
            } catch (SQLException dbex) {
            }
        }

        m_sqlGenFlags.setSuppressCatalogs(bSuppressCatalogs);
        m_sqlGenFlags.setSuppressSchemas(bSuppressSchemas);
        m_sqlGenFlags.setSuppressTables(bSuppressTables);
        m_sqlGenFlags.setSuppressPackages(bSuppressPackages);
    }

    /**
     * @return the jdbc data source for this query.
     */
    private JDBC getJDBCConnection() {
      // The cast assumes the data source is a JDBC source; any other source throws
      // ClassCastException.
      return (JDBC)getDataSource();
    }


    /**
     * The driver checks below all test this name through ConnectionInfo.
     */
    public String getDriverName() {
        return getJDBCConnection().getDriverName();
    }


    public boolean isODBCBridge() {
      return ConnectionInfo.isODBCBridge(getDriverName());
    }


    public boolean isOracle() {
        return ConnectionInfo.isOracle(getDriverName());
    }


    public boolean isSybase() {
        return ConnectionInfo.isSybase(getDriverName());
    }


    public boolean isInformix() {
      return ConnectionInfo.isInformix2x(getDriverName());
    }


    public boolean isSQLServer() {
        return ConnectionInfo.isSQLServer(getDriverName());
    }

    /**
     * @param excludeFromParameterTests if true, then this query is not included in parameter used or required calls.
     */
    public void setExcludeFromParameterTests(boolean excludeFromParameterTests) {
        m_bExcludeFromParameterTests = excludeFromParameterTests;
    }

    public boolean isParameterUsed(String paramName) {
        if (m_bExcludeFromParameterTests) {
            return false;
        }

        return m_parameters.isParameterUsed(paramName);
    }

    public boolean isParameterRequired(String paramName) {
        if (m_bExcludeFromParameterTests) {
            return false;
        }
        return m_parameters.isParameterRequired(paramName);
    }

    /**
     * Each call asks the data source for a connection, which callers hand back through
     * closeConnection.
     */
    public WrappedConnection getConnection() throws SQLException {
        return getJDBCConnection().getConnection();
    }

    public void closeConnection(WrappedConnection connection) throws SQLException {

        if (connection!=null)
            connection.close();

    }


	@Override
	public String getDetailString()
	{
		return getQuery();
	}

	/**
	 * Returns a new modifier on each call that reads through to m_state: without valid state
	 * information it reports empty sorting and refuses to apply one.
	 */
	@Override
    public SortingModelInfoModifier getSortingModelInfoModifier() {
        return new SortingModelInfoModifier() {
            @Override
            public SortingModelInfo getSortingModelInfo() {
                return hasValidStateInfo() ? m_state.getSortingModelInfo( false ) : new SortingModelInfoImpl();
            }

            @Override
            public void applySortingModelInfo( SortingModelInfo smi ) throws F1Exception {
                if ( hasValidStateInfo() ) {
                    m_state.setSortingModelInfo( smi );
                } else {
                    throw new F1Exception( (short) 45 );
                }
            }
        };
    }

    /**
     * Stays null until initGroupingModelInfoModifier runs; read calls that for data older than its
     * version check.
     */
    private GroupingModelInfoModifier m_groupingModelInfoModifier;

    @Override
    public GroupingModelInfoModifier getGroupingModelInfoModifier() {
        return m_groupingModelInfoModifier;
    }

    public void initGroupingModelInfoModifier() {
        m_groupingModelInfoModifier = new GroupingModelInfoModifier() {
            private QueryMetaData m_qmd;
            private int[] m_sortingPositions;

            // Lists sort entries from nStartPosition on; sort positions are 1-based indexes into
            // the shown fields.
            private SortingModelInfo getDetailSortingModelInfo(int nStartPosition) {
                final SortingModelInfo detailedSortingModelInfo = new SortingModelInfoImpl();
                for (int i = nStartPosition; i < m_sortingPositions.length; i++) {
                     final int queryFieldIndex = m_sortingPositions[i] - 1;
                     final com.f1j.data.jdbc.QueryField queryField = m_state.getShownField(queryFieldIndex);
                     detailedSortingModelInfo.add(m_qmd.getFieldName(queryFieldIndex),
                                                  queryField.getSortType());
                 }

                return detailedSortingModelInfo;
            }

            // With valid state, sorted shown fields marked as groups become groups in sort order,
            // and detail sorting starts at, and includes, the last group's entry; with no groups
            // the whole sort list is detail. Without valid state, groups come from the metadata
            // with no sort. An exception returns whatever had been added by then.
            @Override
            public GroupingModelInfo getGroupingModelInfo() {
                final GroupingModelInfo groupingModelInfo = new GroupingModelInfoImpl();
                try {
                    m_qmd = JdbcQuery.this.getMetaData(true);
                    if ( hasValidStateInfo() ) {

                        // Sorted fields marked as groups become the groups; the sorting
                        // after the last group becomes the detail sorting.
                        m_sortingPositions = m_state.getSortingColumns();
                        int nLastGroupIndex = 0;

                        for (int i = 0; i < m_sortingPositions.length; i++) {
                            final int queryFieldIndex = m_sortingPositions[i] - 1;
                            com.f1j.data.jdbc.QueryField query = m_state.getShownField(queryFieldIndex);
                            if (query.isGroup()) {
                                groupingModelInfo.add(m_qmd.getFieldName(queryFieldIndex),
                                                      null /*pivot field*/,
                                                      null /*formula*/,
                                                      query.getSortType());
                                nLastGroupIndex = i;
                            }
                        }

                        groupingModelInfo.applyDetailSortingModelInfo(getDetailSortingModelInfo(nLastGroupIndex));
                    }
                    else {
                        // if there is no validQueryState, utilize the group information built into the query to reconstruct the groups, unsorted.
                        int nGroupCount = m_qmd.getGroupCount();

                        for ( int i = 0; i < nGroupCount; i++) {
                            // no pivot field, no formula, sorting order is not known, assume None
                            groupingModelInfo.add(m_qmd.getGroupName(i), null, null, ESortType.None);
                        }
                    }
                } catch(Exception e) {
                    // An empty object tells that there is no grouping model info available.
                }
                return groupingModelInfo;
            }

            // Always refuses with an F1Exception.
            @Override
            public void applyGroupingModelInfo( GroupingModelInfo gmi ) throws F1Exception {
                throw new F1Exception( (short) 45 );
            }
        };
    }

    public String toString() {

        return super.toString();
    }

	/**
	 * Each call makes a new handle bound to this query.
	 */
	@Override
	public TestAPI getTestAPI()
	{
		return new TestAPI();
	}
    /** Clone this without the cache, so the copy doesn't keep the cached data open.
     */
    public JdbcQuery cloneWithoutCache( BookImpl book ) {
        //Save cache
        final QueryCache cache = m_cache;
        // Both caches are detached while getDstCopy runs, so the copy is made without them, and
        // the finally block puts them back even if copying throws; the copy then builds its own
        // empty query cache.
        m_cache = null;

        final CachedMetaData[] mdCache = m_mdCache;
        m_mdCache = null;

        try {

            final JdbcQuery copy =
                (JdbcQuery)getDstCopy(new com.f1j.ss.CopyInfo( book,getBook() ));

            copy.constructQueryCache();

            return copy;
        }finally {
            //restore cache
            m_cache = cache;
            m_mdCache = mdCache;
        }
    }

    /**
     * @return a copy of the sql generation flags.
     */
    public SQLGenerationFlags getSQLGenerationFlags()
    {
        return new SQLGenerationFlags(m_sqlGenFlags);
    }

    /**
     * Set sql generation flags. Note that you may want to obtain the current
     * flags using the corresponding getter, then turn off the things you are
     * particularly interested in while leaving the others alone.
     *
     * @param sqlGenFlags
     */
    public void setSQLGenerationFlags(SQLGenerationFlags sqlGenFlags)
    {
        // Takes over all bits at once through setFlags, so the cascades in the single setters are
        // not applied here; the argument itself is not kept.
        m_sqlGenFlags.set(sqlGenFlags);
    }
}
