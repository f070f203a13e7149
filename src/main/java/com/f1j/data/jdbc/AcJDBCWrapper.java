package com.f1j.data.jdbc;

import com.obvivio.util.JDKAdapter;

import java.sql.SQLException;

/**
 * Shared base for the JDBC wrappers that holds the conversion of arbitrary throwables into
 * SQLException.
 */
public class AcJDBCWrapper {

	// Rethrows a non-null throwable as an SQLException carrying it as cause.
	protected static void throwSQLException(Throwable t) throws SQLException {
		// A null argument returns normally, which is why callers keep a fallback return after
		// calling this method.
		if (t != null) {
			SQLException se = new SQLException(t.getLocalizedMessage());
			// The cause is attached through the adapter rather than the constructor, keeping the
			// original stack trace while building only with the message.
			JDKAdapter.getJDKAdapter().initCause(se, t);
			throw se;
		}
	}
}
