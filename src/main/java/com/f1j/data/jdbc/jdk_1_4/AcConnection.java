package com.f1j.data.jdbc.jdk_1_4;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The connection wrapper for Java 1.4 and later, created by name by ConnectionInfo: prepared and
 * callable statements and the database metadata are wrapped by the classes of this package, and
 * the methods that JDBC added after 2.0 are passed on to the driver's connection.
 */
public class AcConnection extends com.f1j.data.jdbc.AcConnection {

	public AcConnection(Connection connection) {
		super(connection);
	}

	protected DatabaseMetaData getDatabaseMetaDataWrapper(DatabaseMetaData metaData) {
		// Null metadata stays null; otherwise the wrapper is built with this connection, not the
		// driver's.
		return metaData == null ? null : new AcDatabaseMetaData(metaData, this);
	}

	/**
	 * There is no wrapper for plain statements; the driver's statement is handed out as it is.
	 */
	protected Statement getStatementWrapper(Statement statement) {
		return statement;
	}

	protected PreparedStatement getPreparedStatementWrapper(PreparedStatement statement) {
		// As with metadata, a null from the driver stays null.
		return statement == null ? null : new AcPreparedStatement(statement);
	}

	protected CallableStatement getCallableStatementWrapper(CallableStatement statement) {
		return statement == null ? null : new AcCallableStatement(statement);
	}

	public void abort(Executor executor) throws SQLException {
		try {
			// The driver's SQLException passes through unchanged. Other throwables, including
			// AbstractMethodError from a driver that lacks this method, are handed to
			// throwSQLException. The methods below do the same.
			m_connection.abort(executor);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		try {
			// typeName is the SQL name of the element type.
			return m_connection.createArrayOf(typeName, elements);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Blob createBlob() throws SQLException {
		try {
			return m_connection.createBlob();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Clob createClob() throws SQLException {
		try {
			return m_connection.createClob();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public NClob createNClob() throws SQLException {
		try {
			return m_connection.createNClob();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public SQLXML createSQLXML() throws SQLException {
		try {
			return m_connection.createSQLXML();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
		try {
			// Goes through getStatementWrapper, so the statement handed out is the driver's own.
			return getStatementWrapper(m_connection.createStatement(resultSetType, resultSetConcurrency,
					resultSetHoldability));
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		try {
			return m_connection.createStruct(typeName, attributes);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Properties getClientInfo() throws SQLException {
		try {
			return m_connection.getClientInfo();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public String getClientInfo(String name) throws SQLException {
		try {
			return m_connection.getClientInfo(name);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public int getHoldability() throws SQLException {
		try {
			return m_connection.getHoldability();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		// This fallback is reached only if throwSQLException returns; the compiler needs it after
		// the try.
		return 0;
	}

	public int getNetworkTimeout() throws SQLException {
		try {
			return m_connection.getNetworkTimeout();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public String getSchema() throws SQLException {
		try {
			return m_connection.getSchema();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public boolean isValid(int timeout) throws SQLException {
		try {
			// timeout is in seconds, where 0 means no limit and a negative value makes the driver
			// throw.
			return m_connection.isValid(timeout);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		try {
			// Asks the driver's connection; the wrapper's own classes are not considered.
			return m_connection.isWrapperFor(iface);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		try {
			// Wrapped, so the result sets this statement returns are wrapped too.
			return getCallableStatementWrapper(m_connection.prepareCall(sql, resultSetType,
					resultSetConcurrency, resultSetHoldability));
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
		try {
			// Statements that ask for generated keys are wrapped as well.
			return getPreparedStatementWrapper(m_connection.prepareStatement(sql, columnIndexes));
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
		try {
			return getPreparedStatementWrapper(m_connection.prepareStatement(sql, columnNames));
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		try {
			return getPreparedStatementWrapper(m_connection.prepareStatement(sql, resultSetType,
					resultSetConcurrency, resultSetHoldability));
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
		try {
			return getPreparedStatementWrapper(m_connection.prepareStatement(sql, autoGeneratedKeys));
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		try {
			m_connection.releaseSavepoint(savepoint);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		try {
			// Undoes only the changes made after the savepoint was set.
			m_connection.rollback(savepoint);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	/**
	 * The two setClientInfo methods may throw only SQLClientInfoException, so the driver's failures
	 * pass through unchanged.
	 */
	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		// Unlike the other methods there is no try here, so runtime exceptions and errors from the
		// driver are not converted either.
		m_connection.setClientInfo(name, value);
	}

	public void setClientInfo(Properties properties) throws SQLClientInfoException {
		m_connection.setClientInfo(properties);
	}

	public void setHoldability(int holdability) throws SQLException {
		try {
			m_connection.setHoldability(holdability);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setNetworkTimeout(Executor executor, int milliseconds)
			throws SQLException {
		try {
			// A value of 0 for milliseconds means no limit.
			m_connection.setNetworkTimeout(executor, milliseconds);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public Savepoint setSavepoint() throws SQLException {
		try {
			// Fails in auto-commit mode, where there is no transaction to hold the savepoint.
			return m_connection.setSavepoint();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		try {
			return m_connection.setSavepoint(name);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public void setSchema(String schema) throws SQLException {
		try {
			m_connection.setSchema(schema);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		try {
			// Returns the driver's own object, so statements made from it are not wrapped.
			return m_connection.unwrap(iface);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}
}
