package com.f1j.data;

import com.f1j.data.adapter.Adapter;
import com.f1j.data.plugin.DataPlugIn;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DataQueryImpl;
import com.f1j.data.source.FileImpl;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.JDBCImpl;
import com.f1j.data.source.OdaConnectionImpl;
import com.f1j.data.source.PlugInSourceHolderImpl;
import com.f1j.data.source.Source;
import com.f1j.data.source.SourceImpl;
import com.f1j.ss.BookImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;
import com.f1j.util.Shared;
import com.f1j.util.SharedObj;

import java.util.ArrayList;

/**
 * The data sources of a book, in the order they were made; names are unique ignoring case.
 */
public class DataSourceCollectionImpl extends SharedObj implements DataSourceCollection {
    private final BookImpl m_book;
    private final ArrayList m_sources = new ArrayList();
    private final ArrayList m_plugInTypes = new ArrayList();
    private Adapter m_adapter;
    private boolean m_bCaching;

    public DataSourceCollectionImpl(BookImpl book) {
        m_book = book;
    }

    /** Copy constructor: the copy belongs to the copy of the book; sharedCopy fills it. */
    protected DataSourceCollectionImpl(DataSourceCollectionImpl src, CopyInfo info) {
        super(src, info);
        m_book = (BookImpl) Helpers.getDstCopy(src.m_book, info);
    }

    protected Mutable sharedNewInstance(CopyInfo info) {
        return new DataSourceCollectionImpl(this, info);
    }

    /**
     * Replaces this collection's sources by copies of src's (each source's recorded copy when it
     * has one), and takes over its plug-in types, adapter and caching.
     */
    public void sharedCopy(Const src, CopyInfo info) {
        DataSourceCollectionImpl other = (DataSourceCollectionImpl) src;
        if (other != this) {
            releaseConnections();
            m_sources.clear();
            for (int i = 0; i < other.m_sources.size(); i++) {
                m_sources.add(Helpers.makeCloneAndDispose((Shared) other.m_sources.get(i), null, info));
            }
            m_plugInTypes.clear();
            m_plugInTypes.addAll(other.m_plugInTypes);
            m_adapter = other.m_adapter;
            m_bCaching = other.m_bCaching;
        }
        super.sharedCopy(src, info);
    }

    public DataSourceCollection getAPI() {
        return this;
    }

    public DataSourceCollectionImpl getDataSourceCollectionImpl() {
        return this;
    }

    public Source factory(String name, int type) throws F1Exception {
        return factory(name, type, null);
    }

    public Source factory(String name, int type, DataPlugIn plugIn) throws F1Exception {
        checkIsNameValid(name);
        SourceImpl source;
        switch (type) {
        case Source.kJDBC:
            source = new JDBCImpl(name, m_book);
            break;
        case Source.kFile:
            source = new FileImpl(name, m_book);
            break;
        case Source.kOda:
            source = new OdaConnectionImpl(name, m_book);
            break;
        case Source.kPlugIn:
            if (plugIn == null) {
                throw new F1Exception((short) 2);
            }
            source = new PlugInSourceHolderImpl(name, m_book, plugIn);
            break;
        default:
            // no source class for this type
            throw new F1Exception((short) 94);
        }
        m_sources.add(source);
        m_book.modified(false);
        return source;
    }

    public Source find(String name) {
        for (int i = 0; i < m_sources.size(); i++) {
            Source s = (Source) m_sources.get(i);
            if (name != null && m_book.getGroup().equalsIgnoreCase(name, s.getName())) {
                return s;
            }
        }
        return null;
    }

    public Source[] get() {
        return (Source[]) m_sources.toArray(new Source[m_sources.size()]);
    }

    public int getSize() {
        return m_sources.size();
    }

    public void delete(Source source) {
        if (!m_sources.remove(source)) {
            return;
        }
        DataQuery[] queries = source.getDataQueryCollection().get();
        for (int i = 0; i < queries.length; i++) {
            queries[i].clearCache();
        }
        ((SourceImpl) source).releaseConnection();
        m_book.modified(false);
    }

    /** Throws error 57 when a source already has the name. */
    public void checkIfNameExists(String name) throws F1Exception {
        if (find(name) != null) {
            throw new F1Exception((short) 57);
        }
    }

    public void checkIsNameValid(String name) throws F1Exception {
        if (name == null || name.trim().length() == 0) {
            throw new F1Exception((short) 2);
        }
        checkIfNameExists(name);
    }

    public void addPlugInSourceType(DataPlugIn plugIn) {
        for (int i = 0; i < m_plugInTypes.size(); i++) {
            if (m_plugInTypes.get(i).getClass() == plugIn.getClass()) {
                return;
            }
        }
        m_plugInTypes.add(plugIn);
    }

    public DataPlugIn[] getPlugInSourceTypes() {
        return (DataPlugIn[]) m_plugInTypes.toArray(new DataPlugIn[m_plugInTypes.size()]);
    }

    public Adapter getAdapter() {
        return m_adapter;
    }

    public void setAdapter(Adapter adapter) {
        m_adapter = adapter;
    }

    /**
     * Called once a book's sources and ranges are read, before the ranges are updated: the data
     * ranges whose set-up was put off while reading are set up, their anchors put on the sheet.
     */
    public void initialize() {
        for (int i = 0; i < m_book.getSheetCount(); i++) {
            DataRangeCollection ranges = m_book.getSheet(i).getDataRangeCollection();
            for (int j = 0; ranges != null && j < ranges.getSize(); j++) {
                DataRangeImpl range = ranges.getDataRange(j);
                if (range.getSizerator() == null) {
                    try {
                        range.initialize();
                    } catch (F1Exception e) {
                        continue;
                    }
                    range.onAdded();
                }
            }
        }
    }

    public void clear() {
        releaseConnections();
        m_sources.clear();
    }

    public void shrink() {
        m_sources.trimToSize();
    }

    public void setCaching(boolean bCaching) {
        m_bCaching = bCaching;
        for (int i = 0; i < m_sources.size(); i++) {
            DataQuery[] queries = ((Source) m_sources.get(i)).getDataQueryCollection().get();
            for (int j = 0; j < queries.length; j++) {
                ((DataQueryImpl) queries[j]).setCaching(bCaching);
            }
        }
    }

    public boolean isCaching() {
        return m_bCaching;
    }

    /** Sets up caching of the queries again, after it was turned on or off. */
    public void initCaching() {
        for (int i = 0; i < m_sources.size(); i++) {
            DataQuery[] queries = ((Source) m_sources.get(i)).getDataQueryCollection().get();
            for (int j = 0; j < queries.length; j++) {
                ((DataQueryImpl) queries[j]).initCache();
            }
        }
    }

    /**
     * Runs the queries that feed data ranges (their listeners), source by source, so the ranges
     * are filled with the results; a query holding cached results hands those on instead.
     */
    public void refresh() throws Exception {
        for (int i = 0; i < m_sources.size(); i++) {
            DataQuery[] queries = ((Source) m_sources.get(i)).getDataQueryCollection().get();
            for (int j = 0; j < queries.length; j++) {
                if (queries[j].hasListeners()) {
                    queries[j].refresh(m_adapter);
                }
            }
        }
    }

    public void refreshParameters() {
        for (int i = 0; i < m_sources.size(); i++) {
            DataQuery[] queries = ((Source) m_sources.get(i)).getDataQueryCollection().get();
            for (int j = 0; j < queries.length; j++) {
                ((DataQueryImpl) queries[j]).refreshParameters();
            }
        }
    }

    public boolean isParameterRequired(String name) {
        for (int i = 0; i < m_sources.size(); i++) {
            DataQuery[] queries = ((Source) m_sources.get(i)).getDataQueryCollection().get();
            for (int j = 0; j < queries.length; j++) {
                if (((DataQueryImpl) queries[j]).isParameterRequired(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void releaseConnections() {
        for (int i = 0; i < m_sources.size(); i++) {
            ((SourceImpl) m_sources.get(i)).releaseConnection();
        }
    }

    /** Throws error 94 when the driver class of a saved JDBC source cannot be loaded. */
    public void checkForUnsupportedDriver() throws F1Exception {
        for (int i = 0; i < m_sources.size(); i++) {
            Source s = (Source) m_sources.get(i);
            if (s instanceof JDBC && !s.isEnableSourceRemovalBeforeSave()) {
                String driver = ((JDBC) s).getDriverName();
                if (driver != null && driver.length() > 0) {
                    try {
                        Class.forName(driver, false, DataSourceCollectionImpl.class.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        throw new F1Exception((short) 94, driver);
                    }
                }
            }
        }
    }
}
