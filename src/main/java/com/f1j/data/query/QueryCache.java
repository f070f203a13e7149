package com.f1j.data.query;

import com.f1j.data.handler.RSML;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Helpers;
import com.f1j.util.Obj;
import com.f1j.util.Reader;
import com.f1j.util.Writer;

import java.util.Iterator;

/**
 * Holds the results of a query and hands them to the result listeners bound for a refresh.
 * <p>
 * Rows are kept in a primary RowCache in the order the query delivers them (the sorting model
 * info of the query, set by setSortingModelInfo). Each row listener gets the rows in the order
 * it asked for; a RowCache sorts a copy of the primary rows, reusing the order they already have.
 * The rows stay cached after the refresh when the query always caches, so that a later refresh
 * can be served without running the query again.
 * </p>
 */
public class QueryCache extends Obj {
    private Group m_group;
    private ResultTypeInfo m_type;
    private SortingModelInfo m_sourceSorting;
    private boolean m_bAlwaysCache;
    private RowCache m_primary;
    private int m_lastRowCount;
    /**
     * Empty until bind, so delivery before a bind reaches no listener.
     */
    private ResultListener[] m_listeners = new ResultListener[0];
    /**
     * Parallel to m_listeners: entry i is the sorting of listener i.
     */
    private SortingModelInfo[] m_sortingInfos = new SortingModelInfo[0];

    public QueryCache(Group group, ResultTypeInfo type) {
        m_group = group;
        m_type = type;
    }

    protected QueryCache(QueryCache src, CopyInfo info) {
        // Fields are set by copy.
        super(src, info);
    }

    /** Copies the settings and the cached rows; bound listeners are not copied. */
    public void copy(Const src, CopyInfo info) {
        QueryCache c = (QueryCache) src;
        m_group = (Group) Helpers.getDstCopy(c.m_group, info);
        m_type = c.m_type;
        m_sourceSorting = c.m_sourceSorting == null ? null : new SortingModelInfoImpl(c.m_sourceSorting);
        m_bAlwaysCache = c.m_bAlwaysCache;
        m_lastRowCount = c.m_lastRowCount;
        m_primary = c.m_primary == null ? null : Helpers.clone(c.m_primary, info);
    }

    public boolean isResultTypeSupported(ResultTypeInfo type) {
        return m_type == type;
    }

    public boolean isListenerSupported(ResultListener listener) {
        return m_type.isListenerSupported(listener);
    }

    /** The order the query itself delivers its rows in. */
    public void setSortingModelInfo(SortingModelInfo info) {
        m_sourceSorting = info == null ? null : new SortingModelInfoImpl(info);
    }

    /** Whether the next results stay cached; rows cached already stay until the cache is closed. */
    public void setAlwaysCache(boolean bAlwaysCache) {
        m_bAlwaysCache = bAlwaysCache;
    }

    public boolean isAlwaysCache() {
        return m_bAlwaysCache;
    }

    public boolean hasCachedResults() {
        return m_primary != null && m_primary.isCacheFilled();
    }

    /** The number of rows delivered by the last refresh. */
    public int getLastRowCount() {
        return m_lastRowCount;
    }

    /**
     * Binds the listeners of the next results; when results are cached they are delivered to the
     * listeners now.
     */
    void bind(ResultListener[] listeners, SortingModelInfo[] sortingInfos) throws F1Exception {
        m_listeners = listeners;
        m_sortingInfos = sortingInfos;
        if (hasCachedResults()) {
            deliverRows();
        }
    }

    private SortingModel getSourceSortingModel() {
        return m_sourceSorting == null
                ? SortingModelImpl.getNonSortingSortingModel(m_group)
                : new SortingModelImpl(m_group, m_sourceSorting);
    }

    /**
     * Reads all rows of the source into the primary cache and delivers them to the bound row
     * listeners. The source is closed once its rows are read.
     */
    public void setResultRowSource(RowSource source) throws F1Exception {
        // Earlier rows are released before the new rows are read.
        releasePrimary();
        RowCache primary = new RowCache(m_group, source, true);
        try {
            // Reading through the cache fills its storage from the source.
            while (primary.next()) {
            }
        } finally {
            source.close();
        }
        // The primary rows are given the source order, so each sorted copy can reuse it.
        primary.setSortingModel(getSourceSortingModel(), primary);
        m_primary = primary;
        // The count is kept even after the rows are released.
        m_lastRowCount = primary.getRowCount();
        try {
            deliverRows();
        } finally {
            // Rows are released even when delivery throws, unless the query always caches.
            if (!m_bAlwaysCache) {
                releasePrimary();
            }
        }
    }

    private void deliverRows() throws F1Exception {
        for (int i = 0; i < m_listeners.length; i++) {
            if (!(m_listeners[i] instanceof RowListener)) {
                continue;
            }
            RowListener listener = (RowListener) m_listeners[i];
            // The listener and sorting arrays must be the same length, which QueryContextImpl
            // ensures.
            SortingModelInfo info = m_sortingInfos[i];
            // With no sort asked for, the listener gets the primary rows in source order.
            if (info == null || info.getSortCount() == 0) {
                for (Iterator itr = m_primary.iterator(); itr.hasNext();) {
                    listener.onRow((Row) itr.next());
                }
            } else {
                RowCache sorted = new RowCache(m_group, null, true);
                sorted.setSortingModel(new SortingModelImpl(m_group, info), m_primary);
                try {
                    while (sorted.next()) {
                        listener.onRow(sorted.getRow());
                    }
                } finally {
                    // Each sorted copy is released after its listener, also on failure.
                    sorted.releaseContents(false);
                }
            }
            // onEnd is not called for a listener whose onRow threw.
            listener.onEnd();
        }
    }

    /**
     * Hands the text to the bound text listeners; the source is closed afterwards. A cache of rows
     * (an RSML query's) takes the rows of the RSML text.
     */
    public void setResultTextSource(TextSource source) throws F1Exception {
        if (m_type.isRowSourceType()) {
            try {
                setResultRowSource(RSML.getRowSource(source));
            } catch (F1Exception e) {
                // F1Exception passes through unchanged; other exceptions are wrapped in one.
                throw e;
            } catch (Exception e) {
                throw new F1Exception(e);
            } finally {
                source.close();
            }
            return;
        }
        // Text results are never cached, so any earlier rows are dropped.
        releasePrimary();
        try {
            for (int i = 0; i < m_listeners.length; i++) {
                if (m_listeners[i] instanceof TextListener) {
                    ((TextListener) m_listeners[i]).onText(source);
                }
            }
        } finally {
            source.close();
        }
    }

    private void releasePrimary() {
        if (m_primary != null) {
            m_primary.releaseContents(false);
            m_primary = null;
        }
    }

    /** Drops the cached results. */
    public void close() {
        releasePrimary();
    }

    /**
     * Writes the cached rows; nothing cached, or bWriteCache false, writes an empty block.
     * The layout before version 10 (bOld) has no place for the new value types, so its block is
     * always written empty.
     */
    public void write(Writer writer, boolean bWriteCache, boolean bOld) throws Exception {
        if (bOld) {
            // The old layout's empty block is two ints and the new layout's is one; read must
            // match.
            writer.putInt(0);
            writer.putInt(0);
        } else if (bWriteCache && hasCachedResults()) {
            m_primary.write(writer);
        } else {
            writer.putInt(0);
        }
    }

    /**
     * Reads a block written by write. With bRead false the block is skipped; an empty block (no
     * rows were cached) leaves no cached results, so the next refresh runs the query.
     */
    public void read(QueryMetaData metaData, Reader reader, boolean bRead, boolean bOld) throws Exception {
        // Earlier rows are released even when the block is only skipped.
        releasePrimary();
        RowCache primary = new RowCache(m_group);
        if (bOld) {
            primary.readPreVersion10(reader, metaData, bRead);
        } else {
            primary.read(reader, metaData, bRead);
        }
        // An empty or skipped block leaves m_primary null and m_lastRowCount unchanged.
        if (bRead && primary.getRowCount() > 0) {
            primary.setSortingModel(getSourceSortingModel(), primary);
            m_primary = primary;
            m_lastRowCount = primary.getRowCount();
        }
    }
}
