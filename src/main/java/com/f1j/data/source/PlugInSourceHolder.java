package com.f1j.data.source;

import com.f1j.data.plugin.DataPlugIn;
import com.f1j.data.plugin.PlugInSource;

/**
 * A source provided by a data plug-in.
 */
public interface PlugInSourceHolder extends Source {
    DataPlugIn getDataPlugIn();

    PlugInSource getPlugInSource();
}
