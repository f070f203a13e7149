package com.f1j.data.jdbc.jdk_1_4;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The callable statement wrapper for Java 1.4 and later: the result sets it returns, the Oracle
 * cursor included, are wrapped and know this wrapper as their statement; the methods that JDBC
 * added after 2.0 (named parameters among them) are passed on to the driver's statement.
 */
public class AcCallableStatement extends com.f1j.data.jdbc.AcCallableStatement {

	AcCallableStatement(CallableStatement statement) {
		super(statement);
	}

	/** A null result set (no cursor, no more results) stays null. */
	protected ResultSet getResultSetWrapper(ResultSet resultSet) {
		return resultSet == null ? null : new AcResultSet(resultSet, this);
	}

	public Array getArray(String parameterName) throws SQLException {
		// SQLException is caught first so the driver's own exceptions reach the caller unchanged.
		// Any other Throwable goes to throwSQLException, including errors such as
		// AbstractMethodError from a driver that lacks this method. Every method below follows the
		// same pattern.
		try {
			return m_callableStatement.getArray(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		// The compiler requires a return here because throwSQLException is an ordinary call; it is
		// reached only if that call returns.
		return null;
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		try {
			// Returns the value with its full precision, or null for SQL NULL.
			return m_callableStatement.getBigDecimal(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Blob getBlob(String parameterName) throws SQLException {
		try {
			return m_callableStatement.getBlob(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public boolean getBoolean(String parameterName) throws SQLException {
		try {
			// JDBC gives false for SQL NULL; only wasNull tells NULL from a real false.
			return m_callableStatement.getBoolean(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		// The fallback is false here and 0 in the number getters, reached as for getArray.
		return false;
	}

	public byte getByte(String parameterName) throws SQLException {
		try {
			return m_callableStatement.getByte(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public byte[] getBytes(String parameterName) throws SQLException {
		// Returns null when the parameter is SQL NULL.
		try {
			return m_callableStatement.getBytes(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Reader getCharacterStream(String parameterName) throws SQLException {
		try {
			// The reader comes straight from the driver and is not wrapped.
			return m_callableStatement.getCharacterStream(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		try {
			// The index form is also a later JDBC method, so it is passed on here like the named
			// forms.
			return m_callableStatement.getCharacterStream(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Clob getClob(String parameterName) throws SQLException {
		try {
			return m_callableStatement.getClob(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		try {
			// The driver uses the time zone of cal to build the date when the database keeps none.
			return m_callableStatement.getDate(parameterName, cal);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Date getDate(String parameterName) throws SQLException {
		try {
			return m_callableStatement.getDate(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public double getDouble(String parameterName) throws SQLException {
		// Gives 0 for SQL NULL, as the other number getters do; wasNull tells the two apart.
		try {
			return m_callableStatement.getDouble(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public float getFloat(String parameterName) throws SQLException {
		try {
			return m_callableStatement.getFloat(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public int getInt(String parameterName) throws SQLException {
		try {
			return m_callableStatement.getInt(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public long getLong(String parameterName) throws SQLException {
		try {
			return m_callableStatement.getLong(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException {
		try {
			// This is for NCHAR, NVARCHAR and LONGNVARCHAR parameters.
			return m_callableStatement.getNCharacterStream(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getNCharacterStream(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public NClob getNClob(String parameterName) throws SQLException {
		try {
			return m_callableStatement.getNClob(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public NClob getNClob(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getNClob(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public String getNString(String parameterName) throws SQLException {
		try {
			// Reads national character data as a Java String.
			return m_callableStatement.getNString(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public String getNString(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getNString(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		try {
			// The driver converts the value to type, and fails with SQLException when it cannot.
			return m_callableStatement.getObject(parameterName, type);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Object getObject(String parameterName, Map<String, Class<?>> map)
			throws SQLException {
		try {
			// map gives the Java classes for SQL user-defined types.
			return m_callableStatement.getObject(parameterName, map);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Object getObject(String parameterName) throws SQLException {
		try {
			// The Java class of the result is chosen by the driver from the SQL type; SQL NULL
			// gives null.
			return m_callableStatement.getObject(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		try {
			return m_callableStatement.getObject(parameterIndex, type);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Ref getRef(String parameterName) throws SQLException {
		try {
			return m_callableStatement.getRef(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public RowId getRowId(String parameterName) throws SQLException {
		try {
			return m_callableStatement.getRowId(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public RowId getRowId(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getRowId(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException {
		try {
			return m_callableStatement.getSQLXML(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getSQLXML(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public short getShort(String parameterName) throws SQLException {
		try {
			return m_callableStatement.getShort(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public String getString(String parameterName) throws SQLException {
		try {
			return m_callableStatement.getString(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		try {
			// The time zone of cal is used when the database keeps none, as in getDate.
			return m_callableStatement.getTime(parameterName, cal);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Time getTime(String parameterName) throws SQLException {
		try {
			return m_callableStatement.getTime(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		try {
			// The time zone of cal is used when the database keeps none, as in getDate.
			return m_callableStatement.getTimestamp(parameterName, cal);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		try {
			return m_callableStatement.getTimestamp(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public URL getURL(String parameterName) throws SQLException {
		try {
			// The driver fails with SQLException when the value is not a well-formed URL.
			return m_callableStatement.getURL(parameterName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public URL getURL(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getURL(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public void registerOutParameter(String parameterName, int sqlType, String typeName)
			throws SQLException {
		try {
			// typeName is the fully qualified SQL type name, for user-defined and REF types.
			m_callableStatement.registerOutParameter(parameterName, sqlType, typeName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void registerOutParameter(String parameterName, int sqlType, int scale)
			throws SQLException {
		try {
			// scale is the number of digits right of the decimal point, for DECIMAL and NUMERIC.
			m_callableStatement.registerOutParameter(parameterName, sqlType, scale);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {
		try {
			// An OUT parameter must be registered before the statement runs, or its value cannot
			// be read by name.
			m_callableStatement.registerOutParameter(parameterName, sqlType);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setAsciiStream(String parameterName, InputStream x, int length)
			throws SQLException {
		try {
			// length counts bytes; the driver may fail if the stream holds a different amount.
			m_callableStatement.setAsciiStream(parameterName, x, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setAsciiStream(String parameterName, InputStream x, long length)
			throws SQLException {
		try {
			m_callableStatement.setAsciiStream(parameterName, x, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
		try {
			// Without a length the driver reads the stream to its end.
			m_callableStatement.setAsciiStream(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
		try {
			m_callableStatement.setBigDecimal(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBinaryStream(String parameterName, InputStream x, int length)
			throws SQLException {
		try {
			// length counts bytes here too.
			m_callableStatement.setBinaryStream(parameterName, x, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBinaryStream(String parameterName, InputStream x, long length)
			throws SQLException {
		try {
			m_callableStatement.setBinaryStream(parameterName, x, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
		try {
			m_callableStatement.setBinaryStream(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBlob(String parameterName, InputStream inputStream, long length)
			throws SQLException {
		try {
			// length must match the bytes in the stream, or the driver fails when the statement
			// runs.
			m_callableStatement.setBlob(parameterName, inputStream, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBlob(String parameterName, InputStream inputStream)
			throws SQLException {
		try {
			m_callableStatement.setBlob(parameterName, inputStream);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBlob(String parameterName, Blob x) throws SQLException {
		try {
			m_callableStatement.setBlob(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBoolean(String parameterName, boolean x) throws SQLException {
		try {
			m_callableStatement.setBoolean(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setByte(String parameterName, byte x) throws SQLException {
		try {
			m_callableStatement.setByte(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException {
		try {
			m_callableStatement.setBytes(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setCharacterStream(String parameterName, Reader reader, int length)
			throws SQLException {
		try {
			// length here counts characters, not bytes.
			m_callableStatement.setCharacterStream(parameterName, reader, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setCharacterStream(String parameterName, Reader reader, long length)
			throws SQLException {
		try {
			m_callableStatement.setCharacterStream(parameterName, reader, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setCharacterStream(String parameterName, Reader reader)
			throws SQLException {
		try {
			m_callableStatement.setCharacterStream(parameterName, reader);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setClob(String parameterName, Reader reader, long length)
			throws SQLException {
		try {
			// length must match the characters the reader gives.
			m_callableStatement.setClob(parameterName, reader, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setClob(String parameterName, Reader reader) throws SQLException {
		try {
			m_callableStatement.setClob(parameterName, reader);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setClob(String parameterName, Clob x) throws SQLException {
		try {
			m_callableStatement.setClob(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
		try {
			// The time zone of cal is used to build the value sent to the database.
			m_callableStatement.setDate(parameterName, x, cal);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setDate(String parameterName, Date x) throws SQLException {
		try {
			m_callableStatement.setDate(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setDouble(String parameterName, double x) throws SQLException {
		try {
			m_callableStatement.setDouble(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setFloat(String parameterName, float x) throws SQLException {
		try {
			m_callableStatement.setFloat(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setInt(String parameterName, int x) throws SQLException {
		try {
			m_callableStatement.setInt(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setLong(String parameterName, long x) throws SQLException {
		try {
			m_callableStatement.setLong(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setNCharacterStream(String parameterName, Reader reader, long length)
			throws SQLException {
		try {
			// This is for national character parameters; length counts characters.
			m_callableStatement.setNCharacterStream(parameterName, reader, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setNCharacterStream(String parameterName, Reader reader)
			throws SQLException {
		try {
			m_callableStatement.setNCharacterStream(parameterName, reader);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setNClob(String parameterName, Reader reader, long length)
			throws SQLException {
		try {
			m_callableStatement.setNClob(parameterName, reader, length);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setNClob(String parameterName, Reader reader) throws SQLException {
		try {
			m_callableStatement.setNClob(parameterName, reader);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setNClob(String parameterName, NClob x) throws SQLException {
		try {
			m_callableStatement.setNClob(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setNString(String parameterName, String value) throws SQLException {
		try {
			m_callableStatement.setNString(parameterName, value);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setNull(String parameterName, int sqlType, String typeName)
			throws SQLException {
		try {
			// typeName names user-defined and REF types; drivers may ignore it for other types.
			m_callableStatement.setNull(parameterName, sqlType, typeName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setNull(String parameterName, int sqlType) throws SQLException {
		try {
			// sqlType is a java.sql.Types code.
			m_callableStatement.setNull(parameterName, sqlType);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setObject(String parameterName, Object x, int targetSqlType, int scale)
			throws SQLException {
		try {
			// scale applies to DECIMAL and NUMERIC, while for stream and reader values it is the
			// length instead.
			m_callableStatement.setObject(parameterName, x, targetSqlType, scale);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setObject(String parameterName, Object x, int targetSqlType)
			throws SQLException {
		try {
			// The driver converts x to targetSqlType before sending it.
			m_callableStatement.setObject(parameterName, x, targetSqlType);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setObject(String parameterName, Object x) throws SQLException {
		try {
			// The driver chooses the SQL type from the Java class of x.
			m_callableStatement.setObject(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setRowId(String parameterName, RowId x) throws SQLException {
		try {
			m_callableStatement.setRowId(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setSQLXML(String parameterName, SQLXML x) throws SQLException {
		try {
			m_callableStatement.setSQLXML(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setShort(String parameterName, short x) throws SQLException {
		try {
			m_callableStatement.setShort(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setString(String parameterName, String x) throws SQLException {
		try {
			// The driver may send a long string as LONGVARCHAR instead of VARCHAR.
			m_callableStatement.setString(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
		try {
			m_callableStatement.setTime(parameterName, x, cal);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setTime(String parameterName, Time x) throws SQLException {
		try {
			m_callableStatement.setTime(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
			throws SQLException {
		try {
			// The time zone of cal is used as in setDate.
			m_callableStatement.setTimestamp(parameterName, x, cal);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
		try {
			m_callableStatement.setTimestamp(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void setURL(String parameterName, URL x) throws SQLException {
		try {
			m_callableStatement.setURL(parameterName, x);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}
}
