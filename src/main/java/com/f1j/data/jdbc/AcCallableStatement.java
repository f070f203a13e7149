/*
 * Wraps a driver CallableStatement so that each out-parameter getter and registerOutParameter
 * overload in this class calls the wrapped driver object directly. SQLExceptions from the driver
 * pass through unchanged, while any other throwable, such as a RuntimeException or Error, is
 * rethrown as an SQLException by throwSQLException. Subclasses supply getResultSetWrapper, which
 * getOracleRefCursor uses to wrap a cursor fetched from the driver by reflection. Callers follow
 * the usual JDBC order: register out parameters, execute, then read them and check wasNull.
 */
package com.f1j.data.jdbc;

import com.obvivio.util.NewReflectionManager;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public abstract class AcCallableStatement extends AcPreparedStatement implements
		CallableStatement {

	/**
	 * The same driver object is handed to the superclass constructor and also kept here with its
	 * CallableStatement type, so the out-parameter calls need no cast; it is final, so it stays
	 * fixed for the wrapper's life.
	 */
	protected final CallableStatement m_callableStatement;

	/**
	 * getOracleRefCursor calls this with either the driver's cursor or null, so implementations
	 * must accept a null argument.
	 */
	protected abstract ResultSet getResultSetWrapper(ResultSet resultSet);

	protected AcCallableStatement(CallableStatement statement) {
		super(statement);
		m_callableStatement = statement;
	}

	/**
	 * Reports on the last value read from the driver statement, and since each getter here reads
	 * through the same m_callableStatement, it reflects the most recent getter call made through
	 * this wrapper.
	 */
	public boolean wasNull() throws SQLException {
		try {
			return m_callableStatement.wasNull();
		} catch (SQLException e) {
			// SQLExceptions are rethrown as they are, so the driver's error codes and SQL states
			// reach the caller; only other throwables are converted in the next catch.
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		// Never reached, because a caught throwable is never null, so throwSQLException always
		// throws; the return only satisfies the compiler, and the same holds for the trailing
		// return in each getter below.
		return false;
	}

	public byte getByte(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getByte(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public double getDouble(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getDouble(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0.0;
	}

	public float getFloat(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getFloat(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return (float) 0.0;
	}

	public int getInt(int parameterIndex) throws SQLException {
		try {
			// For an SQL NULL out parameter the driver returns 0, which looks like a stored 0; for
			// example, reading a NULL INTEGER gives 0, and only a following wasNull call returning
			// true tells the two apart.
			return m_callableStatement.getInt(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public long getLong(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getLong(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public short getShort(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getShort(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return 0;
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getBoolean(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return false;
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getBytes(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	/**
	 * Must be called before the statement executes for the getter at that index to have a value;
	 * sqlType is a java.sql.Types code and is passed through unchecked.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType)
			throws SQLException {
		try {
			m_callableStatement.registerOutParameter(parameterIndex, sqlType);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public void registerOutParameter(int parameterIndex, int sqlType, int scale)
			throws SQLException {
		try {
			// The scale is forwarded as given, for example scale 2 for a DECIMAL out parameter
			// that holds 12.34.
			m_callableStatement.registerOutParameter(parameterIndex, sqlType,
					scale);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public Object getObject(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getObject(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public String getString(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getString(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public void registerOutParameter(int parameterIndex, int sqlType,
			String typeName) throws SQLException {
		try {
			// typeName names a user-defined or REF type for the driver and is forwarded unchanged.
			m_callableStatement.registerOutParameter(parameterIndex, sqlType,
					typeName);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getBigDecimal(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public BigDecimal getBigDecimal(int parameterIndex, int scale)
			throws SQLException {
		try {
			return m_callableStatement.getBigDecimal(parameterIndex, scale);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Array getArray(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getArray(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Blob getBlob(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getBlob(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Clob getClob(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getClob(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Date getDate(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getDate(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Ref getRef(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getRef(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Time getTime(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getTime(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		try {
			return m_callableStatement.getTimestamp(parameterIndex);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Object getObject(int parameterIndex, Map map) throws SQLException {
		try {
			// The raw map is passed through as given; this wrapper neither copies nor checks it.
			return m_callableStatement.getObject(parameterIndex, map);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		try {
			return m_callableStatement.getDate(parameterIndex, cal);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		try {
			return m_callableStatement.getTime(parameterIndex, cal);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal)
			throws SQLException {
		try {
			return m_callableStatement.getTimestamp(parameterIndex, cal);
		} catch (SQLException e) {
			throw e;
		} catch (Throwable e) {
			throwSQLException(e);
		}
		return null;
	}

	// Calls the driver's getCursor(int) reflectively; any failure yields a
	// wrapper around null.
	public ResultSet getOracleRefCursor(int index) {
		ResultSet rs = null;
		try {
			// getCursor is looked up with an int parameter, so the index is boxed as an Integer
			// for the reflective call.
			Object result = NewReflectionManager.invoke(m_callableStatement,
					"getCursor", int.class, new Integer(index));
			// instanceof is false for null, so a null or non-ResultSet result leaves rs null, the
			// same outcome as a thrown failure.
			if(result instanceof ResultSet) {
				rs = (ResultSet)result;	
			}
		}catch(Throwable e) {
			// Any throwable from the reflective call ends here instead of reaching the caller,
			// which is why the method declares no SQLException.
			rs = null;
		}
		// The wrapping happens outside the try, so an exception thrown by getResultSetWrapper
		// itself does propagate to the caller.
		return getResultSetWrapper(rs);
	}
}
