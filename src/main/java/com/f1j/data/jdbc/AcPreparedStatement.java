package com.f1j.data.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Wraps a driver PreparedStatement so that every call reports failures as SQLException only;
 * subclasses decide how returned result sets are wrapped.
 */
public abstract class AcPreparedStatement extends AcJDBCWrapper implements PreparedStatement {

	protected final PreparedStatement m_preparedStatement;

	protected AcPreparedStatement(PreparedStatement statement) {
		m_preparedStatement = statement;
	}

	/**
	 * Wraps a result set the statement returns; implementations must accept null.
	 */
	protected abstract ResultSet getResultSetWrapper(ResultSet resultSet);

	public void addBatch() throws SQLException {
		try {
			m_preparedStatement.addBatch();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void addBatch(String p0) throws SQLException {
		try {
			m_preparedStatement.addBatch(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void cancel() throws SQLException {
		try {
			m_preparedStatement.cancel();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void clearBatch() throws SQLException {
		try {
			m_preparedStatement.clearBatch();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void clearParameters() throws SQLException {
		try {
			m_preparedStatement.clearParameters();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void clearWarnings() throws SQLException {
		try {
			m_preparedStatement.clearWarnings();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void closeOnCompletion() throws SQLException {
		try {
			m_preparedStatement.closeOnCompletion();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void close() throws SQLException {
		try {
			m_preparedStatement.close();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public int[] executeBatch() throws SQLException {
		try {
			return m_preparedStatement.executeBatch();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public ResultSet executeQuery() throws SQLException {
		try {
			return getResultSetWrapper(m_preparedStatement.executeQuery());
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public ResultSet executeQuery(String p0) throws SQLException {
		try {
			return getResultSetWrapper(m_preparedStatement.executeQuery(p0));
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public int executeUpdate() throws SQLException {
		try {
			return m_preparedStatement.executeUpdate();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public int executeUpdate(String p0, int[] p1) throws SQLException {
		try {
			return m_preparedStatement.executeUpdate(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public int executeUpdate(String p0, String[] p1) throws SQLException {
		try {
			return m_preparedStatement.executeUpdate(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public int executeUpdate(String p0, int p1) throws SQLException {
		try {
			return m_preparedStatement.executeUpdate(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public int executeUpdate(String p0) throws SQLException {
		try {
			return m_preparedStatement.executeUpdate(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public boolean execute() throws SQLException {
		try {
			return m_preparedStatement.execute();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean execute(String p0, int[] p1) throws SQLException {
		try {
			return m_preparedStatement.execute(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean execute(String p0, String[] p1) throws SQLException {
		try {
			return m_preparedStatement.execute(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean execute(String p0, int p1) throws SQLException {
		try {
			return m_preparedStatement.execute(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean execute(String p0) throws SQLException {
		try {
			return m_preparedStatement.execute(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public java.sql.Connection getConnection() throws SQLException {
		try {
			return m_preparedStatement.getConnection();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public int getFetchDirection() throws SQLException {
		try {
			return m_preparedStatement.getFetchDirection();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public int getFetchSize() throws SQLException {
		try {
			return m_preparedStatement.getFetchSize();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public ResultSet getGeneratedKeys() throws SQLException {
		try {
			return getResultSetWrapper(m_preparedStatement.getGeneratedKeys());
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public int getMaxFieldSize() throws SQLException {
		try {
			return m_preparedStatement.getMaxFieldSize();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public int getMaxRows() throws SQLException {
		try {
			return m_preparedStatement.getMaxRows();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		try {
			return m_preparedStatement.getMetaData();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public boolean getMoreResults() throws SQLException {
		try {
			return m_preparedStatement.getMoreResults();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean getMoreResults(int p0) throws SQLException {
		try {
			return m_preparedStatement.getMoreResults(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
		try {
			return m_preparedStatement.getParameterMetaData();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public int getQueryTimeout() throws SQLException {
		try {
			return m_preparedStatement.getQueryTimeout();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public int getResultSetConcurrency() throws SQLException {
		try {
			return m_preparedStatement.getResultSetConcurrency();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public int getResultSetHoldability() throws SQLException {
		try {
			return m_preparedStatement.getResultSetHoldability();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public int getResultSetType() throws SQLException {
		try {
			return m_preparedStatement.getResultSetType();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public ResultSet getResultSet() throws SQLException {
		try {
			return getResultSetWrapper(m_preparedStatement.getResultSet());
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public int getUpdateCount() throws SQLException {
		try {
			return m_preparedStatement.getUpdateCount();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public java.sql.SQLWarning getWarnings() throws SQLException {
		try {
			return m_preparedStatement.getWarnings();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public boolean isCloseOnCompletion() throws SQLException {
		try {
			return m_preparedStatement.isCloseOnCompletion();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isClosed() throws SQLException {
		try {
			return m_preparedStatement.isClosed();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isPoolable() throws SQLException {
		try {
			return m_preparedStatement.isPoolable();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isWrapperFor(Class p0) throws SQLException {
		try {
			return m_preparedStatement.isWrapperFor(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public void setArray(int p0, java.sql.Array p1) throws SQLException {
		try {
			m_preparedStatement.setArray(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setAsciiStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		try {
			m_preparedStatement.setAsciiStream(p0, p1, p2);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setAsciiStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
		try {
			m_preparedStatement.setAsciiStream(p0, p1, p2);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setAsciiStream(int p0, java.io.InputStream p1) throws SQLException {
		try {
			m_preparedStatement.setAsciiStream(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBigDecimal(int p0, java.math.BigDecimal p1) throws SQLException {
		try {
			m_preparedStatement.setBigDecimal(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBinaryStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		try {
			m_preparedStatement.setBinaryStream(p0, p1, p2);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBinaryStream(int p0, java.io.InputStream p1, long p2) throws SQLException {
		try {
			m_preparedStatement.setBinaryStream(p0, p1, p2);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBinaryStream(int p0, java.io.InputStream p1) throws SQLException {
		try {
			m_preparedStatement.setBinaryStream(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBlob(int p0, java.io.InputStream p1, long p2) throws SQLException {
		try {
			m_preparedStatement.setBlob(p0, p1, p2);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBlob(int p0, java.io.InputStream p1) throws SQLException {
		try {
			m_preparedStatement.setBlob(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBlob(int p0, java.sql.Blob p1) throws SQLException {
		try {
			m_preparedStatement.setBlob(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBoolean(int p0, boolean p1) throws SQLException {
		try {
			m_preparedStatement.setBoolean(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setByte(int p0, byte p1) throws SQLException {
		try {
			m_preparedStatement.setByte(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBytes(int p0, byte[] p1) throws SQLException {
		try {
			m_preparedStatement.setBytes(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setCharacterStream(int p0, java.io.Reader p1, int p2) throws SQLException {
		try {
			m_preparedStatement.setCharacterStream(p0, p1, p2);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
		try {
			m_preparedStatement.setCharacterStream(p0, p1, p2);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setCharacterStream(int p0, java.io.Reader p1) throws SQLException {
		try {
			m_preparedStatement.setCharacterStream(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setClob(int p0, java.io.Reader p1, long p2) throws SQLException {
		try {
			m_preparedStatement.setClob(p0, p1, p2);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setClob(int p0, java.io.Reader p1) throws SQLException {
		try {
			m_preparedStatement.setClob(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setClob(int p0, java.sql.Clob p1) throws SQLException {
		try {
			m_preparedStatement.setClob(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setCursorName(String p0) throws SQLException {
		try {
			m_preparedStatement.setCursorName(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setDate(int p0, java.sql.Date p1, java.util.Calendar p2) throws SQLException {
		try {
			m_preparedStatement.setDate(p0, p1, p2);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setDate(int p0, java.sql.Date p1) throws SQLException {
		try {
			m_preparedStatement.setDate(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setDouble(int p0, double p1) throws SQLException {
		try {
			m_preparedStatement.setDouble(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setEscapeProcessing(boolean p0) throws SQLException {
		try {
			m_preparedStatement.setEscapeProcessing(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setFetchDirection(int p0) throws SQLException {
		try {
			m_preparedStatement.setFetchDirection(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setFetchSize(int p0) throws SQLException {
		try {
			m_preparedStatement.setFetchSize(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setFloat(int p0, float p1) throws SQLException {
		try {
			m_preparedStatement.setFloat(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setInt(int p0, int p1) throws SQLException {
		try {
			m_preparedStatement.setInt(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setLong(int p0, long p1) throws SQLException {
		try {
			m_preparedStatement.setLong(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setMaxFieldSize(int p0) throws SQLException {
		try {
			m_preparedStatement.setMaxFieldSize(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setMaxRows(int p0) throws SQLException {
		try {
			m_preparedStatement.setMaxRows(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setNCharacterStream(int p0, java.io.Reader p1, long p2) throws SQLException {
		try {
			m_preparedStatement.setNCharacterStream(p0, p1, p2);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setNCharacterStream(int p0, java.io.Reader p1) throws SQLException {
		try {
			m_preparedStatement.setNCharacterStream(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setNClob(int p0, java.io.Reader p1, long p2) throws SQLException {
		try {
			m_preparedStatement.setNClob(p0, p1, p2);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setNClob(int p0, java.io.Reader p1) throws SQLException {
		try {
			m_preparedStatement.setNClob(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setNClob(int p0, java.sql.NClob p1) throws SQLException {
		try {
			m_preparedStatement.setNClob(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setNString(int p0, String p1) throws SQLException {
		try {
			m_preparedStatement.setNString(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setNull(int p0, int p1, String p2) throws SQLException {
		try {
			m_preparedStatement.setNull(p0, p1, p2);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setNull(int p0, int p1) throws SQLException {
		try {
			m_preparedStatement.setNull(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setObject(int p0, Object p1, int p2, int p3) throws SQLException {
		try {
			m_preparedStatement.setObject(p0, p1, p2, p3);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setObject(int p0, Object p1, int p2) throws SQLException {
		try {
			m_preparedStatement.setObject(p0, p1, p2);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setObject(int p0, Object p1) throws SQLException {
		try {
			m_preparedStatement.setObject(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setPoolable(boolean p0) throws SQLException {
		try {
			m_preparedStatement.setPoolable(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setQueryTimeout(int p0) throws SQLException {
		try {
			m_preparedStatement.setQueryTimeout(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setRef(int p0, java.sql.Ref p1) throws SQLException {
		try {
			m_preparedStatement.setRef(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setRowId(int p0, java.sql.RowId p1) throws SQLException {
		try {
			m_preparedStatement.setRowId(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setSQLXML(int p0, java.sql.SQLXML p1) throws SQLException {
		try {
			m_preparedStatement.setSQLXML(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setShort(int p0, short p1) throws SQLException {
		try {
			m_preparedStatement.setShort(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setString(int p0, String p1) throws SQLException {
		try {
			m_preparedStatement.setString(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setTime(int p0, java.sql.Time p1, java.util.Calendar p2) throws SQLException {
		try {
			m_preparedStatement.setTime(p0, p1, p2);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setTime(int p0, java.sql.Time p1) throws SQLException {
		try {
			m_preparedStatement.setTime(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setTimestamp(int p0, java.sql.Timestamp p1, java.util.Calendar p2) throws SQLException {
		try {
			m_preparedStatement.setTimestamp(p0, p1, p2);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setTimestamp(int p0, java.sql.Timestamp p1) throws SQLException {
		try {
			m_preparedStatement.setTimestamp(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setURL(int p0, java.net.URL p1) throws SQLException {
		try {
			m_preparedStatement.setURL(p0, p1);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setUnicodeStream(int p0, java.io.InputStream p1, int p2) throws SQLException {
		try {
			m_preparedStatement.setUnicodeStream(p0, p1, p2);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public <T> T unwrap(Class<T> p0) throws SQLException {
		try {
			return m_preparedStatement.unwrap(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}
}
