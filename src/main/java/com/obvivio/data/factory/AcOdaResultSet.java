package com.obvivio.data.factory;

import com.obvivio.oda.OdaException;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * The rows of an ODA query, read forward; columns are numbered from 1.
 */
public interface AcOdaResultSet {
    boolean next() throws OdaException;

    /**
     * Indexes are 1-based. getInt and getDouble cannot return null, so call wasNull right after
     * the read to detect a null column.
     */
    int getInt(int index) throws OdaException;

    double getDouble(int index) throws OdaException;

    BigDecimal getBigDecimal(int index) throws OdaException;

    String getString(int index) throws OdaException;

    Date getDate(int index) throws OdaException;

    Time getTime(int index) throws OdaException;

    Timestamp getTimestamp(int index) throws OdaException;

    /** Whether the column read last was null. */
    boolean wasNull() throws OdaException;

    void close() throws OdaException;
}
