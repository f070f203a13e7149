package com.f1j.data.plugin;

import com.f1j.data.DataRange;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;

/**
 * The plug-in's part of a query. A query delivers rows (PlugInRowQuery) or RSML text
 * (PlugInRSMLQuery).
 */
public interface PlugInQuery {
    /** Lets the user edit the query; false when the user cancels. */
    boolean edit(Component parent, JBook book, boolean bNew);

    /**
     * A short description of the query, as shown to the user.
     */
    String getDetailString();

    boolean isParameterUsed(String name);

    /**
     * Whether a value must be given for the named parameter.
     */
    boolean isParameterRequired(String name);

    /** An editor for a data range fed by the query, or null to use the standard one. */
    PlugInRangeEditor createPlugInRangeEditor(DataRange range) throws F1PlugInException;

    /** The query's state, as stored in the book. */
    byte[] write() throws F1PlugInException;

    /**
     * Restores the query from the bytes that write produced.
     */
    void read(byte[] state) throws F1PlugInException;
}
