package com.f1j.data.jdbc.jdk_1_4;

import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Statement;

/**
 * The result set wrapper for Java 1.4 and later; the methods that JDBC added after 2.0 are passed
 * on to the driver's result set.
 */
public class AcResultSet extends com.f1j.data.jdbc.AcResultSet {

	/** The statement wrapper that returned this result set; null for a metadata result set. */
	private final Statement m_statement;

	/**
	 * The statement is null for result sets that come from the metadata wrapper;
	 * getStatementWrapper then falls back to the driver's statement.
	 */
	AcResultSet(ResultSet resultSet, Statement statement) {
		super(resultSet);
		m_statement = statement;
	}

	/**
	 * The statement wrapper that returned this result set; a metadata result set gets a new
	 * wrapper for the driver's statement, if the driver gives one.
	 */
	protected Statement getStatementWrapper(Statement statement) {
		// The argument only matters when this result set has no statement wrapper of its own; a
		// null from the driver gives null.
		if (m_statement != null || statement == null) {
			return m_statement;
		}
		// CallableStatement extends PreparedStatement, so it must be tested first. In the other
		// order a callable statement would get the plain prepared statement wrapper.
		if (statement instanceof CallableStatement) {
			// A new wrapper is made on each call, so two calls on a metadata result set return two
			// different objects.
			return new AcCallableStatement((CallableStatement) statement);
		}
		if (statement instanceof PreparedStatement) {
			return new AcPreparedStatement((PreparedStatement) statement);
		}
		// A plain Statement is handed back as the driver gave it, without a wrapper.
		return statement;
	}

	/**
	 * Each method below calls the driver's result set. An SQLException is rethrown as it is. Any
	 * other Throwable, such as the AbstractMethodError from a driver class lacking the method,
	 * goes to throwSQLException.
	 */
	public int getHoldability() throws SQLException {
		try {
			return m_resultSet.getHoldability();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		// Reached only when throwSQLException returns; the methods below fall back to null or
		// false the same way.
		return 0;
	}

	/**
	 * The Reader, NClob, RowId and SQLXML values from the driver are returned as they are, without
	 * a wrapper.
	 */
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		try {
			return m_resultSet.getNCharacterStream(columnLabel);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getNCharacterStream(columnIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		try {
			return m_resultSet.getNClob(columnLabel);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getNClob(columnIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public String getNString(String columnLabel) throws SQLException {
		try {
			return m_resultSet.getNString(columnLabel);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public String getNString(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getNString(columnIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	/**
	 * The conversion to type is left to the driver; a type it cannot map is for it to reject.
	 */
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		try {
			return m_resultSet.getObject(columnLabel, type);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		try {
			return m_resultSet.getObject(columnIndex, type);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		try {
			return m_resultSet.getRowId(columnLabel);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getRowId(columnIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		try {
			return m_resultSet.getSQLXML(columnLabel);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getSQLXML(columnIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public URL getURL(String columnLabel) throws SQLException {
		try {
			return m_resultSet.getURL(columnLabel);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public URL getURL(int columnIndex) throws SQLException {
		try {
			return m_resultSet.getURL(columnIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	/**
	 * The answer is the state of the driver's result set.
	 */
	public boolean isClosed() throws SQLException {
		try {
			return m_resultSet.isClosed();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	/**
	 * Answered by the driver's result set, not this wrapper.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		try {
			return m_resultSet.isWrapperFor(iface);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	/**
	 * The object returned comes from the driver's result set and is not wrapped here.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		try {
			return m_resultSet.unwrap(iface);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	/**
	 * The update methods hand the column, the value and any stream or reader to the driver
	 * unchanged. Reading the stream and updating the row are left to the driver.
	 */
	public void updateArray(String columnLabel, Array x) throws SQLException {
		try {
			m_resultSet.updateArray(columnLabel, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		try {
			m_resultSet.updateArray(columnIndex, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	/**
	 * The length is passed on as a long; the variants without a length leave it to the driver.
	 */
	public void updateAsciiStream(String columnLabel, InputStream x, long length)
			throws SQLException {
		try {
			m_resultSet.updateAsciiStream(columnLabel, x, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		try {
			m_resultSet.updateAsciiStream(columnLabel, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length)
			throws SQLException {
		try {
			m_resultSet.updateAsciiStream(columnIndex, x, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		try {
			m_resultSet.updateAsciiStream(columnIndex, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length)
			throws SQLException {
		try {
			m_resultSet.updateBinaryStream(columnLabel, x, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		try {
			m_resultSet.updateBinaryStream(columnLabel, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length)
			throws SQLException {
		try {
			m_resultSet.updateBinaryStream(columnIndex, x, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		try {
			m_resultSet.updateBinaryStream(columnIndex, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	/**
	 * The driver builds the Blob value from the stream; null streams and bad lengths are checked
	 * by the driver, not here.
	 */
	public void updateBlob(String columnLabel, InputStream inputStream, long length)
			throws SQLException {
		try {
			m_resultSet.updateBlob(columnLabel, inputStream, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateBlob(String columnLabel, InputStream inputStream)
			throws SQLException {
		try {
			m_resultSet.updateBlob(columnLabel, inputStream);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		try {
			m_resultSet.updateBlob(columnLabel, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateBlob(int columnIndex, InputStream inputStream, long length)
			throws SQLException {
		try {
			m_resultSet.updateBlob(columnIndex, inputStream, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		try {
			m_resultSet.updateBlob(columnIndex, inputStream);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		try {
			m_resultSet.updateBlob(columnIndex, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateCharacterStream(String columnLabel, Reader reader, long length)
			throws SQLException {
		try {
			m_resultSet.updateCharacterStream(columnLabel, reader, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateCharacterStream(String columnLabel, Reader reader)
			throws SQLException {
		try {
			m_resultSet.updateCharacterStream(columnLabel, reader);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateCharacterStream(int columnIndex, Reader reader, long length)
			throws SQLException {
		try {
			m_resultSet.updateCharacterStream(columnIndex, reader, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {
		try {
			m_resultSet.updateCharacterStream(columnIndex, reader);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateClob(String columnLabel, Reader reader, long length)
			throws SQLException {
		try {
			m_resultSet.updateClob(columnLabel, reader, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateClob(String columnLabel, Reader reader) throws SQLException {
		try {
			m_resultSet.updateClob(columnLabel, reader);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateClob(String columnLabel, Clob x) throws SQLException {
		try {
			m_resultSet.updateClob(columnLabel, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		try {
			m_resultSet.updateClob(columnIndex, reader, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		try {
			m_resultSet.updateClob(columnIndex, reader);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		try {
			m_resultSet.updateClob(columnIndex, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateNCharacterStream(String columnLabel, Reader reader, long length)
			throws SQLException {
		try {
			m_resultSet.updateNCharacterStream(columnLabel, reader, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateNCharacterStream(String columnLabel, Reader reader)
			throws SQLException {
		try {
			m_resultSet.updateNCharacterStream(columnLabel, reader);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateNCharacterStream(int columnIndex, Reader reader, long length)
			throws SQLException {
		try {
			m_resultSet.updateNCharacterStream(columnIndex, reader, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateNCharacterStream(int columnIndex, Reader reader)
			throws SQLException {
		try {
			m_resultSet.updateNCharacterStream(columnIndex, reader);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateNClob(String columnLabel, Reader reader, long length)
			throws SQLException {
		try {
			m_resultSet.updateNClob(columnLabel, reader, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateNClob(String columnLabel, Reader reader) throws SQLException {
		try {
			m_resultSet.updateNClob(columnLabel, reader);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		try {
			m_resultSet.updateNClob(columnLabel, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateNClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		try {
			m_resultSet.updateNClob(columnIndex, reader, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		try {
			m_resultSet.updateNClob(columnIndex, reader);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		try {
			m_resultSet.updateNClob(columnIndex, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	/**
	 * The value goes to the driver unchanged, null included.
	 */
	public void updateNString(String columnLabel, String nString) throws SQLException {
		try {
			m_resultSet.updateNString(columnLabel, nString);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateNString(int columnIndex, String nString) throws SQLException {
		try {
			m_resultSet.updateNString(columnIndex, nString);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException {
		try {
			m_resultSet.updateRef(columnLabel, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		try {
			m_resultSet.updateRef(columnIndex, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		try {
			m_resultSet.updateRowId(columnLabel, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		try {
			m_resultSet.updateRowId(columnIndex, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		try {
			m_resultSet.updateSQLXML(columnLabel, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		try {
			m_resultSet.updateSQLXML(columnIndex, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}
}
