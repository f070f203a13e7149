package com.f1j.data.jdbc.jdk_1_4;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The prepared statement wrapper for Java 1.4 and later: the result sets it returns are wrapped
 * and know this wrapper as their statement.
 */
public class AcPreparedStatement extends com.f1j.data.jdbc.AcPreparedStatement {

	AcPreparedStatement(PreparedStatement statement) {
		super(statement);
	}

	protected ResultSet getResultSetWrapper(ResultSet resultSet) {
		// A null result set stays null; a wrapped one reports this wrapper as its statement, not
		// the driver's.
		return resultSet == null ? null : new AcResultSet(resultSet, this);
	}
}
