package com.f1j.data.plugin;

import java.io.InputStream;

/**
 * A plug-in query that delivers its results as RSML text.
 */
public interface PlugInRSMLQuery extends PlugInQuery {
    /**
     * The query's results as RSML text, read from the returned stream.
     */
    InputStream getRSML() throws F1PlugInException;
}
