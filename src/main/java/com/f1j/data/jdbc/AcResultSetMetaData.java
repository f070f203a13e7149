package com.f1j.data.jdbc;

import java.sql.DatabaseMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Wraps a driver ResultSetMetaData so that every call reports failures as SQLException only. For
 * SQL Server, whose drivers report the national character types (NCHAR, NVARCHAR, LONGNVARCHAR)
 * with type codes older callers do not know, column types are reported as the plain character
 * types.
 */
public class AcResultSetMetaData extends AcJDBCWrapper implements ResultSetMetaData {

	protected final ResultSetMetaData m_metaData;
	private final boolean m_bSQLServer;

	protected AcResultSetMetaData(ResultSetMetaData metaData, boolean bSQLServer) {
		m_metaData = metaData;
		m_bSQLServer = bSQLServer;
	}

	/** Wraps the metadata of a result set of the database described by dbmd. */
	public static ResultSetMetaData getWrapper(ResultSetMetaData metaData, DatabaseMetaData dbmd) {
		// null metadata gives null rather than a wrapper.
		if (metaData == null) {
			return null;
		}
		boolean bSQLServer = false;
		try {
			// When dbmd is null, or the product name cannot be read, the database is not treated
			// as SQL Server.
			String product = dbmd == null ? null : dbmd.getDatabaseProductName();
			// The match is case-insensitive, anywhere in the product name.
			bSQLServer = product != null && product.toLowerCase().indexOf("sql server") >= 0;
		} catch (SQLException e) {
			// an unknown database gets no fixes
		}
		return new AcResultSetMetaData(metaData, bSQLServer);
	}

	/** The plain character type of a national character type; other types are unchanged. */
	public static int fixSQLServerColumnType(int type) {
		switch (type) {
		// For example, NVARCHAR is reported as VARCHAR. Every type code not listed here passes
		// through unchanged.
		case Types.NCHAR:
			return Types.CHAR;
		case Types.NVARCHAR:
			return Types.VARCHAR;
		case Types.LONGNVARCHAR:
			return Types.LONGVARCHAR;
		default:
			return type;
		}
	}

	public String getCatalogName(int column) throws SQLException {
		try {
			return m_metaData.getCatalogName(column);
		} catch (SQLException e) {
			// A driver's SQLException passes through as it is. Any other Throwable, Errors
			// included, goes to throwSQLException.
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		// This is reached only when throwSQLException returns without throwing. Every method below
		// follows the same pattern.
		return null;
	}

	public String getColumnClassName(int column) throws SQLException {
		try {
			return m_metaData.getColumnClassName(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public int getColumnCount() throws SQLException {
		try {
			return m_metaData.getColumnCount();
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public int getColumnDisplaySize(int column) throws SQLException {
		try {
			return m_metaData.getColumnDisplaySize(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public String getColumnLabel(int column) throws SQLException {
		try {
			return m_metaData.getColumnLabel(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public String getColumnName(int column) throws SQLException {
		try {
			return m_metaData.getColumnName(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public String getColumnTypeName(int column) throws SQLException {
		try {
			return m_metaData.getColumnTypeName(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public int getColumnType(int column) throws SQLException {
		try {
			int type = m_metaData.getColumnType(column);
			// Only the type code is mapped. getColumnTypeName still gives the driver's own name.
			return m_bSQLServer ? fixSQLServerColumnType(type) : type;
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public int getPrecision(int column) throws SQLException {
		try {
			return m_metaData.getPrecision(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public int getScale(int column) throws SQLException {
		try {
			return m_metaData.getScale(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public String getSchemaName(int column) throws SQLException {
		try {
			return m_metaData.getSchemaName(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public String getTableName(int column) throws SQLException {
		try {
			return m_metaData.getTableName(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public boolean isAutoIncrement(int column) throws SQLException {
		try {
			return m_metaData.isAutoIncrement(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isCaseSensitive(int column) throws SQLException {
		try {
			return m_metaData.isCaseSensitive(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isCurrency(int column) throws SQLException {
		try {
			return m_metaData.isCurrency(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isDefinitelyWritable(int column) throws SQLException {
		try {
			return m_metaData.isDefinitelyWritable(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public int isNullable(int column) throws SQLException {
		try {
			return m_metaData.isNullable(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public boolean isReadOnly(int column) throws SQLException {
		try {
			return m_metaData.isReadOnly(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isSearchable(int column) throws SQLException {
		try {
			return m_metaData.isSearchable(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isSigned(int column) throws SQLException {
		try {
			return m_metaData.isSigned(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isWrapperFor(Class iface) throws SQLException {
		try {
			// The question goes to the wrapped metadata, so this wrapper class itself is not
			// reported.
			return m_metaData.isWrapperFor(iface);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isWritable(int column) throws SQLException {
		try {
			return m_metaData.isWritable(column);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		try {
			// The wrapped metadata is asked to unwrap; the wrapper itself is never returned.
			return m_metaData.unwrap(iface);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}
}
