package com.obvivio.data.factory;

import com.obvivio.oda.OdaException;

/**
 * An open connection of an ODA driver.
 */
public interface AcOdaConnection {
    /** Prepares a query of the given data source type of the driver. */
    AcOdaStatement prepareStatement(String query, String dataSourceType) throws OdaException;

    /**
     * Checking the state can itself fail with an OdaException.
     */
    boolean isOpen() throws OdaException;

    void close() throws OdaException;
}
