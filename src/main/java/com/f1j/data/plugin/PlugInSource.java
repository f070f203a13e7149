package com.f1j.data.plugin;

import com.f1j.data.query.PlugInQueryHolder;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;

/**
 * The plug-in's part of a data source.
 */
public interface PlugInSource {
    /** Makes the plug-in's part of a new query of the source. */
    PlugInQuery createPlugInQuery(PlugInQueryHolder holder) throws F1PlugInException;

    /** Lets the user edit the source; false when the user cancels. */
    boolean edit(Component parent, JBook book, boolean bNew);

    /**
     * Whether the user may add queries to this source.
     */
    boolean allowAddQuery();

    boolean allowEditQuery();

    String getDetailString();

    String getTypeString();

    /** The source's state, as stored in the book. */
    byte[] write() throws F1PlugInException;

    /**
     * Restores the source from the bytes that write produced.
     */
    void read(byte[] state) throws F1PlugInException;
}
