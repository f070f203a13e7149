/*
 * Adapts a driver's ResultSet to this package's wrapper types. Each ResultSet call is forwarded to
 * the result set held in m_resultSet, and the driver's answer is returned unchanged, with two
 * exceptions. getStatement passes the driver's statement through the subclass hook
 * getStatementWrapper. getMetaData builds an AcResultSetMetaData from the driver's column metadata
 * plus database metadata reached through that statement's connection. Every method uses one error
 * path: an SQLException from the driver is rethrown as is, and any other Throwable goes to the
 * inherited throwSQLException. Apart from the delegate the wrapper holds no state, so cursor
 * position, pending updates and warnings all live in the wrapped result set.
 */
package com.f1j.data.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The <code>AcResultSet</code> class is an abstract base class for
 * <tt>ResultSet</tt> wrappers. Each call is delegated to the wrapped
 * <tt>java.sql.ResultSet</tt>; any non-SQL failure is rethrown as an
 * <tt>SQLException</tt>.
 */
public abstract class AcResultSet extends AcJDBCWrapper implements ResultSet {

	/**
	 * The driver result set every method delegates to. It is assigned once in the constructor and
	 * never replaced, so close() ends this wrapper's usefulness too. Nothing checks it for null; a
	 * null delegate makes each call raise NullPointerException, which the Throwable branches route
	 * to throwSQLException.
	 */
	protected final ResultSet m_resultSet;


	/**
	 * Keeps the given reference as is. Subclasses supply the driver result set and decide how its
	 * statement is presented by implementing getStatementWrapper.
	 */
	protected AcResultSet(ResultSet resultSet) {
		m_resultSet = resultSet;
	}

	/**
	 * Hook called by getStatement with whatever the driver's result set reports as its statement.
	 * The object returned here is what callers receive, and what getMetaData uses to reach the
	 * connection. Implementations get the raw value, which JDBC allows to be null when no
	 * statement produced the result set.
	 */
	protected abstract Statement getStatementWrapper(Statement statement);


	/**
	 * Shows the error pattern every method below repeats. Constants such as CONCUR_READ_ONLY or
	 * CONCUR_UPDATABLE come straight from the driver and decide whether the updateXxx methods
	 * further down can succeed.
	 */
	public int getConcurrency() throws SQLException {
		try {
			return m_resultSet.getConcurrency();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		// Reached only if throwSQLException returns instead of throwing, since Java needs a value
		// on that path. The other getters use the same kind of fallback: 0, false or null, by
		// return type.
		return 0;
	}

	/**
	 * Reports the delegate's direction hint, for example ResultSet.FETCH_FORWARD.
	 * setFetchDirection on this wrapper changes the same delegate, so this reads back what the
	 * driver kept.
	 */
	public int getFetchDirection() throws SQLException {
		try {
			return m_resultSet.getFetchDirection();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return 0;
	}

	/**
	 * After setFetchSize(50) on this wrapper, this reports whatever the driver retained, which may
	 * differ because the size is only a hint.
	 */
	public int getFetchSize() throws SQLException {
		try {
			return m_resultSet.getFetchSize();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return 0;
	}

	/**
	 * JDBC numbers rows from 1 and reports 0 when there is no current row, for example before the
	 * first next() or once the cursor has passed the last row.
	 */
	public int getRow() throws SQLException {
		try {
			return m_resultSet.getRow();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return 0;
	}

	/**
	 * On a TYPE_FORWARD_ONLY set, JDBC has the driver throw SQLException from scrolling calls such
	 * as absolute, previous and afterLast. That exception passes through this wrapper unchanged.
	 */
	public int getType() throws SQLException {
		try {
			return m_resultSet.getType();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return 0;
	}

	/**
	 * No position is cached here, so getRow, isAfterLast and the other position queries each ask
	 * the delegate afresh after this move.
	 */
	public void afterLast() throws SQLException {
		try {
			m_resultSet.afterLast();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void beforeFirst() throws SQLException {
		try {
			m_resultSet.beforeFirst();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * Discards the updateXxx values set on the current row, since those calls went to the same
	 * delegate. Under JDBC it has no effect once updateRow has already run.
	 */
	public void cancelRowUpdates() throws SQLException {
		try {
			m_resultSet.cancelRowUpdates();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void clearWarnings() throws SQLException {
		try {
			m_resultSet.clearWarnings();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * Closes the delegate itself. The wrapper keeps its reference, so later calls reach a closed
	 * driver result set and get the SQLException the driver raises for that.
	 */
	public void close() throws SQLException {
		try {
			m_resultSet.close();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void deleteRow() throws SQLException {
		try {
			m_resultSet.deleteRow();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * Valid only after moveToInsertRow and updates on the insert row. That order is enforced by
	 * the delegate, not checked here.
	 */
	public void insertRow() throws SQLException {
		try {
			m_resultSet.insertRow();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void moveToCurrentRow() throws SQLException {
		try {
			m_resultSet.moveToCurrentRow();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * Starts the insert sequence: moveToInsertRow, updateXxx calls, insertRow, then
	 * moveToCurrentRow to return to the row that was current before.
	 */
	public void moveToInsertRow() throws SQLException {
		try {
			m_resultSet.moveToInsertRow();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * Reloads the current row through the delegate. JDBC has the driver throw if the cursor is on
	 * the insert row.
	 */
	public void refreshRow() throws SQLException {
		try {
			m_resultSet.refreshRow();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * Writes the pending updateXxx values of the current row. Calls made on this wrapper and on
	 * the raw delegate share the same pending values.
	 */
	public void updateRow() throws SQLException {
		try {
			m_resultSet.updateRow();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * Returns false when there are no rows, so a true result guarantees a current row to read
	 * from.
	 */
	public boolean first() throws SQLException {
		try {
			return m_resultSet.first();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return false;
	}

	public boolean isAfterLast() throws SQLException {
		try {
			return m_resultSet.isAfterLast();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return false;
	}

	public boolean isBeforeFirst() throws SQLException {
		try {
			return m_resultSet.isBeforeFirst();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return false;
	}

	public boolean isFirst() throws SQLException {
		try {
			return m_resultSet.isFirst();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return false;
	}

	public boolean isLast() throws SQLException {
		try {
			return m_resultSet.isLast();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return false;
	}

	public boolean last() throws SQLException {
		try {
			return m_resultSet.last();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return false;
	}

	/**
	 * A forward loop calls this until it returns false. After that the cursor sits after the last
	 * row, where getRow reports 0 and the column getters fail in the driver.
	 */
	public boolean next() throws SQLException {
		try {
			return m_resultSet.next();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return false;
	}

	/**
	 * The mirror of next: from row 1, previous() moves before the first row and returns false.
	 */
	public boolean previous() throws SQLException {
		try {
			return m_resultSet.previous();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return false;
	}

	/**
	 * The change-detection methods depend on the driver. JDBC lets a driver answer false when it
	 * cannot see such changes, and that answer is passed on as is.
	 */
	public boolean rowDeleted() throws SQLException {
		try {
			return m_resultSet.rowDeleted();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return false;
	}

	public boolean rowInserted() throws SQLException {
		try {
			return m_resultSet.rowInserted();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return false;
	}

	public boolean rowUpdated() throws SQLException {
		try {
			return m_resultSet.rowUpdated();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return false;
	}

	/**
	 * Refers to the last column read on the delegate. Because each getter here forwards directly,
	 * calling getInt through this wrapper and then wasNull tells whether the 0 that getInt
	 * returned was really SQL NULL.
	 */
	public boolean wasNull() throws SQLException {
		try {
			return m_resultSet.wasNull();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return false;
	}

	/**
	 * Column indexes are 1-based under JDBC, so getByte(1) reads the first column. No range check
	 * is made here, and index 0 or one past the last column surfaces as the driver's SQLException.
	 */
	public byte getByte(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getByte(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return 0;
	}

	/**
	 * SQL NULL comes back from the driver as 0.0; wasNull distinguishes it from a stored zero.
	 */
	public double getDouble(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getDouble(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return 0;
	}

	public float getFloat(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getFloat(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return 0;
	}

	public int getInt(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getInt(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return 0;
	}

	public long getLong(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getLong(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return 0;
	}

	public short getShort(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getShort(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return 0;
	}

	/**
	 * The argument is forwarded as given. A value other than FETCH_FORWARD, FETCH_REVERSE or
	 * FETCH_UNKNOWN is left for the driver to reject.
	 */
	public void setFetchDirection(int direction) throws SQLException {
		try {
			m_resultSet.setFetchDirection(direction);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * Zero lets the driver choose its own batch size; a negative count is left for the driver to
	 * reject.
	 */
	public void setFetchSize(int rows) throws SQLException {
		try {
			m_resultSet.setFetchSize(rows);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * Like every updateXxx method, this changes only the pending value of the current or insert
	 * row. Nothing reaches the database until updateRow or insertRow.
	 */
	public void updateNull(int columnIndex) throws SQLException {
		try {
			m_resultSet.updateNull(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * Positive numbers count from the start and negative ones from the end. For a 10-row result,
	 * absolute(1) is row 1 and absolute(-1) is row 10, while absolute(11) moves after the last row
	 * and returns false.
	 */
	public boolean absolute(int row) throws SQLException {
		try {
			return m_resultSet.absolute(row);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return false;
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getBoolean(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return false;
	}

	/**
	 * Moves by an offset from the current row. From row 4, relative(-2) lands on row 2 and
	 * relative(0) stays put; stepping beyond either end returns false.
	 */
	public boolean relative(int rows) throws SQLException {
		try {
			return m_resultSet.relative(rows);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return false;
	}

	/**
	 * The array is returned as the driver produced it, and null stands for SQL NULL.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getBytes(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		try {
			m_resultSet.updateByte(columnIndex, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		try {
			m_resultSet.updateDouble(columnIndex, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		try {
			m_resultSet.updateFloat(columnIndex, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		try {
			m_resultSet.updateInt(columnIndex, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		try {
			m_resultSet.updateLong(columnIndex, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		try {
			m_resultSet.updateShort(columnIndex, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		try {
			m_resultSet.updateBoolean(columnIndex, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		try {
			m_resultSet.updateBytes(columnIndex, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * The stream reads from the delegate's current row. Under JDBC it should be read fully before
	 * the next getter call or cursor move, because those may close it.
	 */
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getAsciiStream(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getBinaryStream(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	/**
	 * JDBC's deprecated form, passed through without being rerouted to getCharacterStream.
	 */
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getUnicodeStream(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	/**
	 * length is the byte count the driver reads from x, so for a stream of 12 bytes a length of 12
	 * sends all of them. The stream is consumed by the driver, not by this wrapper.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		try {
			m_resultSet.updateAsciiStream(columnIndex, x, length);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		try {
			m_resultSet.updateBinaryStream(columnIndex, x, length);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getCharacterStream(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	/**
	 * For the Reader variant, length counts characters rather than bytes.
	 */
	public void updateCharacterStream(int columnIndex, Reader x, int length)
			throws SQLException {
		try {
			m_resultSet.updateCharacterStream(columnIndex, x, length);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * The driver chooses the Java type from the column's SQL type, for example Integer for
	 * INTEGER. The object comes back without any wrapping.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getObject(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		try {
			m_resultSet.updateObject(columnIndex, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * For DECIMAL and NUMERIC values, scale is the number of digits after the decimal point, so
	 * 3.14159 with scale 2 is stored as 3.14. For other types JDBC lets the driver ignore it.
	 */
	public void updateObject(int columnIndex, Object x, int scale)
			throws SQLException {
		try {
			m_resultSet.updateObject(columnIndex, x, scale);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * The driver's SQL cursor name, usable in positioned UPDATE or DELETE statements with WHERE
	 * CURRENT OF. A driver without that support throws, and its SQLException passes through.
	 */
	public String getCursorName() throws SQLException {
		try {
			return m_resultSet.getCursorName();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public String getString(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getString(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		try {
			m_resultSet.updateString(columnIndex, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * The name-based overloads hand the label straight to the delegate. Matching is done by the
	 * driver, which under JDBC ignores case and takes the first match when two columns share a
	 * label.
	 */
	public byte getByte(String columnName) throws SQLException {
		try {
			return m_resultSet.getByte(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return 0;
	}

	public double getDouble(String columnName) throws SQLException {
		try {
			return m_resultSet.getDouble(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return 0;
	}

	public float getFloat(String columnName) throws SQLException {
		try {
			return m_resultSet.getFloat(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return 0;
	}

	/**
	 * Returns the 1-based index of the labelled column, so a caller can resolve a label once and
	 * use the index getters inside a row loop. An unknown label raises the driver's SQLException.
	 */
	public int findColumn(String columnName) throws SQLException {
		try {
			return m_resultSet.findColumn(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return 0;
	}

	public int getInt(String columnName) throws SQLException {
		try {
			return m_resultSet.getInt(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return 0;
	}

	public long getLong(String columnName) throws SQLException {
		try {
			return m_resultSet.getLong(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return 0;
	}

	public short getShort(String columnName) throws SQLException {
		try {
			return m_resultSet.getShort(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return 0;
	}

	public void updateNull(String columnName) throws SQLException {
		try {
			m_resultSet.updateNull(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public boolean getBoolean(String columnName) throws SQLException {
		try {
			return m_resultSet.getBoolean(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return false;
	}

	public byte[] getBytes(String columnName) throws SQLException {
		try {
			return m_resultSet.getBytes(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public void updateByte(String columnName, byte x) throws SQLException {
		try {
			m_resultSet.updateByte(columnName, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void updateDouble(String columnName, double x) throws SQLException {
		try {
			m_resultSet.updateDouble(columnName, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void updateFloat(String columnName, float x) throws SQLException {
		try {
			m_resultSet.updateFloat(columnName, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void updateInt(String columnName, int x) throws SQLException {
		try {
			m_resultSet.updateInt(columnName, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void updateLong(String columnName, long x) throws SQLException {
		try {
			m_resultSet.updateLong(columnName, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void updateShort(String columnName, short x) throws SQLException {
		try {
			m_resultSet.updateShort(columnName, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void updateBoolean(String columnName, boolean x) throws SQLException {
		try {
			m_resultSet.updateBoolean(columnName, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void updateBytes(String columnName, byte[] x) throws SQLException {
		try {
			m_resultSet.updateBytes(columnName, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getBigDecimal(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	/**
	 * The deprecated scaled form is forwarded as is. Scale 2 asks the driver for two fractional
	 * digits, so a stored 12.345 comes back with two.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		try {
			return m_resultSet.getBigDecimal(columnIndex, scale);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException {
		try {
			m_resultSet.updateBigDecimal(columnIndex, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * The Array, Blob, Clob and Ref objects from these getters are the driver's own and are not
	 * wrapped, unlike the statement and metadata objects.
	 */
	public Array getArray(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getArray(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getBlob(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public Clob getClob(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getClob(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public Date getDate(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getDate(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		try {
			m_resultSet.updateDate(columnIndex, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public Ref getRef(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getRef(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	/**
	 * The database metadata is reached through this class's getStatement, so it goes through
	 * getStatementWrapper and that object's getConnection before AcResultSetMetaData combines both
	 * metadata sources. If any step of that chain yields null, the resulting NullPointerException
	 * is caught below and handed to throwSQLException.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		try {
			return AcResultSetMetaData.getWrapper(m_resultSet.getMetaData(),
					getStatement().getConnection().getMetaData());
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	/**
	 * Returns the delegate's warning chain as is. clearWarnings empties the same chain, and JDBC
	 * also clears it whenever a new row is read.
	 */
	public SQLWarning getWarnings() throws SQLException {
		try {
			return m_resultSet.getWarnings();
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public Time getTime(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getTime(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		try {
			m_resultSet.updateTime(columnIndex, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getTimestamp(columnIndex);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public void updateTimestamp(int columnIndex, Timestamp x)
			throws SQLException {
		try {
			m_resultSet.updateTimestamp(columnIndex, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public InputStream getAsciiStream(String columnName) throws SQLException {
		try {
			return m_resultSet.getAsciiStream(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public InputStream getBinaryStream(String columnName) throws SQLException {
		try {
			return m_resultSet.getBinaryStream(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public InputStream getUnicodeStream(String columnName) throws SQLException {
		try {
			return m_resultSet.getUnicodeStream(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public void updateAsciiStream(String columnName, InputStream x, int length)
			throws SQLException {
		try {
			m_resultSet.updateAsciiStream(columnName, x, length);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void updateBinaryStream(String columnName, InputStream x, int length)
			throws SQLException {
		try {
			m_resultSet.updateBinaryStream(columnName, x, length);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public Reader getCharacterStream(String columnName) throws SQLException {
		try {
			return m_resultSet.getCharacterStream(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public void updateCharacterStream(String columnName, Reader x, int length)
			throws SQLException {
		try {
			m_resultSet.updateCharacterStream(columnName, x, length);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public Object getObject(String columnName) throws SQLException {
		try {
			return m_resultSet.getObject(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		try {
			m_resultSet.updateObject(columnName, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public void updateObject(String columnName, Object x, int scale)
			throws SQLException {
		try {
			m_resultSet.updateObject(columnName, x, scale);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * map tells the driver which Java class to build for each user-defined SQL type name. It is
	 * forwarded raw and used in place of the connection's type map for this one read.
	 */
	public Object getObject(int columnIndex, Map map) throws SQLException {
		try {
			return m_resultSet.getObject(columnIndex, map);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public String getString(String columnName) throws SQLException {
		try {
			return m_resultSet.getString(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public void updateString(String columnName, String x) throws SQLException {
		try {
			m_resultSet.updateString(columnName, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		try {
			return m_resultSet.getBigDecimal(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public BigDecimal getBigDecimal(String columnName, int scale)
			throws SQLException {
		try {
			return m_resultSet.getBigDecimal(columnName, scale);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public void updateBigDecimal(String columnName, BigDecimal x)
			throws SQLException {
		try {
			m_resultSet.updateBigDecimal(columnName, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public Array getArray(String colName) throws SQLException {
		try {
			return m_resultSet.getArray(colName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public Blob getBlob(String colName) throws SQLException {
		try {
			return m_resultSet.getBlob(colName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public Clob getClob(String colName) throws SQLException {
		try {
			return m_resultSet.getClob(colName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public Date getDate(String columnName) throws SQLException {
		try {
			return m_resultSet.getDate(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public void updateDate(String columnName, Date x) throws SQLException {
		try {
			m_resultSet.updateDate(columnName, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	/**
	 * cal supplies the time zone the driver applies when the stored value carries none. Reading
	 * the same column with calendars set to different zones can therefore yield different Date
	 * instants.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		try {
			return m_resultSet.getDate(columnIndex, cal);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public Ref getRef(String colName) throws SQLException {
		try {
			return m_resultSet.getRef(colName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public Time getTime(String columnName) throws SQLException {
		try {
			return m_resultSet.getTime(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public void updateTime(String columnName, Time x) throws SQLException {
		try {
			m_resultSet.updateTime(columnName, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		try {
			return m_resultSet.getTime(columnIndex, cal);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public Timestamp getTimestamp(String columnName) throws SQLException {
		try {
			return m_resultSet.getTimestamp(columnName);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public void updateTimestamp(String columnName, Timestamp x)
			throws SQLException {
		try {
			m_resultSet.updateTimestamp(columnName, x);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {
		try {
			return m_resultSet.getTimestamp(columnIndex, cal);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public Object getObject(String colName, Map map) throws SQLException {
		try {
			return m_resultSet.getObject(colName, map);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	/**
	 * Label-based counterpart of the calendar getter above, with the same time zone handling done
	 * by the driver.
	 */
	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		try {
			return m_resultSet.getDate(columnLabel, cal);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}

		return null;
	}

	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		try {
			return m_resultSet.getTime(columnLabel, cal);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
		// Fallback for the case where throwSQLException returns instead of throwing.
		return null;
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal)
			throws SQLException {
		try {
			return m_resultSet.getTimestamp(columnLabel, cal);
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
		return null;
	}

	
	/**
	 * Overrides the ResultSet method so callers get the subclass's object from getStatementWrapper
	 * instead of the driver's statement. getMetaData relies on this same method to reach the
	 * connection.
	 */
	@Override
	public Statement getStatement() throws SQLException {
		try {
			return getStatementWrapper(m_resultSet.getStatement());
		} catch (SQLException se) {
			throw se;
		} catch (Throwable t) {
			throwSQLException(t);
		}
		// Fallback for the case where throwSQLException returns instead of throwing, as in every
		// other getter here.
		return null;
	}
	
}
