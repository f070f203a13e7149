package com.f1j.data;

import com.f1j.data.adapter.Adapter;
import com.f1j.data.plugin.DataPlugIn;
import com.f1j.data.source.Source;
import com.f1j.util.F1Exception;

/**
 * The data sources of a book.
 */
public interface DataSourceCollection {
    /** Makes a source of the given type (Source.kJDBC, kFile, kOda...) with the given name. */
    Source factory(String name, int type) throws F1Exception;

    /** Makes a source; for the plug-in type the plug-in provides it. */
    Source factory(String name, int type, DataPlugIn plugIn) throws F1Exception;

    /**
     * Returns null when no source has the name.
     */
    Source find(String name);

    Source[] get();

    int getSize();

    void delete(Source source);

    /**
     * Throws when a new source could not be given the name.
     */
    void checkIsNameValid(String name) throws F1Exception;

    void addPlugInSourceType(DataPlugIn plugIn);

    DataPlugIn[] getPlugInSourceTypes();

    Adapter getAdapter();

    DataSourceCollectionImpl getDataSourceCollectionImpl();

    /**
     * Sets up the data ranges whose set-up was put off while the book was read.
     */
    void initialize();

    void setCaching(boolean bCaching);

    void initCaching();

    void refreshParameters();

    boolean isParameterRequired(String name);

    void releaseConnections();
}
