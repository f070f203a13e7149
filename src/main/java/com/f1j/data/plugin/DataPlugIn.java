package com.f1j.data.plugin;

import com.f1j.data.source.PlugInSourceHolder;

import java.util.Locale;

/**
 * A data plug-in: a kind of data source provided by an extension class. Plug-in classes have a
 * public no-argument constructor; the book stores the class name and the source's state.
 */
public interface DataPlugIn {
    /** The name of the kind of source, shown to the user. */
    String getPlugInName(Locale locale);

    /** Makes the plug-in's part of a new source. */
    PlugInSource createPlugInSource(PlugInSourceHolder holder) throws F1PlugInException;
}
