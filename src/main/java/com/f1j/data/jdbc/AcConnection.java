/*
 * Wraps a driver Connection, forwarding each call to it. Any non-SQLException throwable is turned
 * into an SQLException via throwSQLException, while SQLExceptions pass through unchanged. Methods
 * that hand out new JDBC objects (plain, prepared and callable statements, and metadata) pass the
 * driver's object through an abstract hook, so subclasses decide which wrapper the caller
 * receives. Settings such as auto-commit, isolation, read-only mode, catalog and type map are not
 * cached, so each getter asks the driver again.
 */
package com.f1j.data.jdbc;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;

public abstract class AcConnection extends AcJDBCWrapper implements Connection {

	/**
	 * This is the only state the class holds; every method acts on it, and it is fixed at
	 * construction.
	 */
	protected final Connection m_connection;

	/**
	 * There is no null check: a null connection is stored, and each later call then raises a
	 * NullPointerException, which the Throwable catch turns into an SQLException.
	 */
	protected AcConnection(Connection connection) {
		m_connection = connection;
	}

	public int getTransactionIsolation() throws SQLException {
		try {
			return m_connection.getTransactionIsolation();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		// Not reached, since throwSQLException always throws for a caught throwable, which is
		// never null; the same holds for each trailing return in this class.
		return 0;
	}

	public void clearWarnings() throws SQLException {
		try {
			m_connection.clearWarnings();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	/**
	 * Closes only the driver connection; nothing in this class closes the statement wrappers
	 * handed out through the hooks.
	 */
	public void close() throws SQLException {
		try {
			m_connection.close();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void commit() throws SQLException {
		try {
			m_connection.commit();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void rollback() throws SQLException {
		try {
			m_connection.rollback();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public boolean getAutoCommit() throws SQLException {
		try {
			return m_connection.getAutoCommit();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isClosed() throws SQLException {
		try {
			return m_connection.isClosed();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isReadOnly() throws SQLException {
		try {
			return m_connection.isReadOnly();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	/**
	 * level is one of the Connection.TRANSACTION_* constants and is forwarded unchecked, so the
	 * driver decides whether it is supported.
	 */
	public void setTransactionIsolation(int level) throws SQLException {
		try {
			m_connection.setTransactionIsolation(level);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		try {
			m_connection.setAutoCommit(autoCommit);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		try {
			m_connection.setReadOnly(readOnly);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public String getCatalog() throws SQLException {
		try {
			return m_connection.getCatalog();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public void setCatalog(String catalog) throws SQLException {
		try {
			m_connection.setCatalog(catalog);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	/**
	 * Receives whatever object the driver's getMetaData returned.
	 */
	protected abstract DatabaseMetaData getDatabaseMetaDataWrapper(
			DatabaseMetaData metaData);

	public DatabaseMetaData getMetaData() throws SQLException {
		try {
			// The hook runs inside the try, so a RuntimeException it throws is also converted to
			// an SQLException.
			return getDatabaseMetaDataWrapper(m_connection.getMetaData());
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public SQLWarning getWarnings() throws SQLException {
		try {
			return m_connection.getWarnings();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	/**
	 * Both createStatement overloads route through this hook, so they return the same kind of
	 * wrapper.
	 */
	protected abstract Statement getStatementWrapper(Statement statement);

	public Statement createStatement() throws SQLException {
		try {
			return getStatementWrapper(m_connection.createStatement());
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency)
			throws SQLException {
		try {
			// The type and concurrency are ResultSet constants, for example
			// TYPE_SCROLL_INSENSITIVE with CONCUR_READ_ONLY, and are forwarded unchanged.
			return getStatementWrapper(m_connection.createStatement(
					resultSetType, resultSetConcurrency));
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Map getTypeMap() throws SQLException {
		try {
			// Returns the map the driver gives back; no copy is made here.
			return m_connection.getTypeMap();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public void setTypeMap(Map map) throws SQLException {
		try {
			m_connection.setTypeMap(map);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public String nativeSQL(String sql) throws SQLException {
		try {
			return m_connection.nativeSQL(sql);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	/**
	 * Both prepareCall overloads route through this hook, and its result is what the caller
	 * receives.
	 */
	protected abstract CallableStatement getCallableStatementWrapper(
			CallableStatement statement);

	public CallableStatement prepareCall(String sql) throws SQLException {
		try {
			return getCallableStatementWrapper(m_connection.prepareCall(sql));
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public CallableStatement prepareCall(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		try {
			return getCallableStatementWrapper(m_connection.prepareCall(sql,
					resultSetType, resultSetConcurrency));
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	/**
	 * Both prepareStatement overloads route through this hook, so either one returns the
	 * subclass's chosen wrapper.
	 */
	protected abstract PreparedStatement getPreparedStatementWrapper(
			PreparedStatement statement);

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		try {
			return getPreparedStatementWrapper(m_connection
					.prepareStatement(sql));
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType,
			int resultSetConcurrency) throws SQLException {
		try {
			return getPreparedStatementWrapper(m_connection
					.prepareStatement(sql, resultSetType, resultSetConcurrency));
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}
}
