package com.obvivio.data.factory;

import com.obvivio.oda.OdaException;

/**
 * A prepared query of an ODA connection.
 */
public interface AcOdaStatement {
    /** Sets an input parameter (1-based) to a value given as text. */
    void setString(int parameterIndex, String value) throws OdaException;

    /** Runs the query and returns its rows. */
    AcOdaResultSet executeQuery() throws OdaException;

    void close() throws OdaException;
}
