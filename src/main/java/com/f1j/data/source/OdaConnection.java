package com.f1j.data.source;

import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;

/**
 * A source reached through an ODA driver.
 */
public interface OdaConnection extends Source {
    String getDriverName();

    /** Reads the connection's settings from its record. */
    void get(BifBookReader reader) throws Exception;

    /** Writes the connection's settings to its record. */
    void put(BifBookWriter writer) throws Exception;
}
