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
		if (metaData == null) {
			return null;
		}
		boolean bSQLServer = false;
		try {
			String product = dbmd == null ? null : dbmd.getDatabaseProductName();
			bSQLServer = product != null && product.toLowerCase().indexOf("sql server") >= 0;
		} catch (SQLException e) {
			// an unknown database gets no fixes
		}
		return new AcResultSetMetaData(metaData, bSQLServer);
	}

	/** The plain character type of a national character type; other types are unchanged. */
	public static int fixSQLServerColumnType(int type) {
		switch (type) {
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

	public String getCatalogName(int p0) throws SQLException {
		try {
			return m_metaData.getCatalogName(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public String getColumnClassName(int p0) throws SQLException {
		try {
			return m_metaData.getColumnClassName(p0);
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

	public int getColumnDisplaySize(int p0) throws SQLException {
		try {
			return m_metaData.getColumnDisplaySize(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public String getColumnLabel(int p0) throws SQLException {
		try {
			return m_metaData.getColumnLabel(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public String getColumnName(int p0) throws SQLException {
		try {
			return m_metaData.getColumnName(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public String getColumnTypeName(int p0) throws SQLException {
		try {
			return m_metaData.getColumnTypeName(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public int getColumnType(int p0) throws SQLException {
		try {
			int type = m_metaData.getColumnType(p0);
			return m_bSQLServer ? fixSQLServerColumnType(type) : type;
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public int getPrecision(int p0) throws SQLException {
		try {
			return m_metaData.getPrecision(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public int getScale(int p0) throws SQLException {
		try {
			return m_metaData.getScale(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public String getSchemaName(int p0) throws SQLException {
		try {
			return m_metaData.getSchemaName(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public String getTableName(int p0) throws SQLException {
		try {
			return m_metaData.getTableName(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public boolean isAutoIncrement(int p0) throws SQLException {
		try {
			return m_metaData.isAutoIncrement(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isCaseSensitive(int p0) throws SQLException {
		try {
			return m_metaData.isCaseSensitive(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isCurrency(int p0) throws SQLException {
		try {
			return m_metaData.isCurrency(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isDefinitelyWritable(int p0) throws SQLException {
		try {
			return m_metaData.isDefinitelyWritable(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public int isNullable(int p0) throws SQLException {
		try {
			return m_metaData.isNullable(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public boolean isReadOnly(int p0) throws SQLException {
		try {
			return m_metaData.isReadOnly(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isSearchable(int p0) throws SQLException {
		try {
			return m_metaData.isSearchable(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isSigned(int p0) throws SQLException {
		try {
			return m_metaData.isSigned(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isWrapperFor(Class p0) throws SQLException {
		try {
			return m_metaData.isWrapperFor(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public boolean isWritable(int p0) throws SQLException {
		try {
			return m_metaData.isWritable(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public <T> T unwrap(Class<T> p0) throws SQLException {
		try {
			return m_metaData.unwrap(p0);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}
}
