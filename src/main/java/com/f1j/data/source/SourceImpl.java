package com.f1j.data.source;

import com.f1j.data.DataQueryCollection;
import com.f1j.data.DataQueryCollectionImpl;
import com.f1j.data.DataRange;
import com.f1j.data.handler.Handler;
import com.f1j.data.query.DataQuery;
import com.f1j.ss.BookImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Helpers;
import com.f1j.util.SharedObj;

import java.util.ArrayList;

/**
 * The part all sources share: name, book, queries, data handler and the refresh settings.
 */
public abstract class SourceImpl extends SharedObj implements Source {
    protected BookImpl m_book;
    private String m_name;
    private DataQueryCollectionImpl m_queries;
    private Handler[] m_handlers;
    private int m_handlerType = -1;
    private int m_refreshIndex = -1;
    private boolean m_bBackgroundRefresh;
    private boolean m_bRemoveBeforeSave;
    private boolean m_bVisibleInManager = true;
    private boolean m_bUsed;

    /**
     * The source owns a query collection that starts empty.
     */
    protected SourceImpl(String name, BookImpl book) {
        m_name = name;
        m_book = book;
        m_queries = new DataQueryCollectionImpl(this);
    }

    protected SourceImpl(SourceImpl src, CopyInfo info) {
        super(src, info);
    }

    /**
     * The book is mapped to its copy through info. The handlers are dropped so that getDataHandler
     * makes them again for the copied book. The queries go into a new collection owned by this
     * source.
     */
    public void sharedCopy(Const src, CopyInfo info) {
        SourceImpl s = (SourceImpl) src;
        m_book = (BookImpl) Helpers.getDstCopy(s.m_book, info);
        m_name = s.m_name;
        m_handlerType = s.m_handlerType;
        m_refreshIndex = s.m_refreshIndex;
        m_bBackgroundRefresh = s.m_bBackgroundRefresh;
        m_bRemoveBeforeSave = s.m_bRemoveBeforeSave;
        m_bVisibleInManager = s.m_bVisibleInManager;
        m_bUsed = s.m_bUsed;
        m_handlers = null;
        m_queries = new DataQueryCollectionImpl(this);
        m_queries.copy(s.m_queries, info);
        super.sharedCopy(src, info);
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) throws F1Exception {
        // Only a name that differs from the current one other than in case is checked against the
        // book's sources. A change of case alone is taken as it is.
        if (!getGroup().equalsIgnoreCase(name, m_name)) {
            m_book.getDataSourceCollectionImpl().checkIsNameValid(name);
        }
        m_name = name;
        setModified();
    }

    public Group getGroup() {
        return m_book.getGroup();
    }

    public BookImpl getBook() {
        return m_book;
    }

    public DataQueryCollection getDataQueryCollection() {
        return m_queries;
    }

    public DataRange[] getDataRanges() {
        // Collects the ranges of all queries in order. A query with null ranges adds none, so no
        // ranges give an empty array.
        ArrayList ranges = new ArrayList();
        DataQuery[] queries = m_queries.get();
        for (int i = 0; i < queries.length; i++) {
            DataRange[] r = queries[i].getDataRanges();
            for (int j = 0; r != null && j < r.length; j++) {
                ranges.add(r[j]);
            }
        }
        return (DataRange[]) ranges.toArray(new DataRange[ranges.size()]);
    }

    /**
     * Unchecked, as QueryChooser calls it: a query that can't be made for this kind of source
     * comes wrapped in an UndeclaredThrowableException.
     */
    public DataQuery getFirstDataQuery(boolean create) {
        if (m_queries.getSize() > 0) {
            return m_queries.get(0);
        }
        try {
            // The new query is named after the source, made unique within the collection. Without
            // create, an empty collection gives null.
            return create ? m_queries.factory(m_queries.makeUniqueName(getName())) : null;
        } catch (F1Exception e) {
            throw new java.lang.reflect.UndeclaredThrowableException(e);
        }
    }

    public boolean allowQuery() {
        return true;
    }

    public Handler getDataHandler() {
        // The start value -1 means no handler was set.
        if (m_handlerType < 0) {
            return null;
        }
        // The handlers are made once, on first use, and indexed by type. setDataHandler lets in
        // only valid types.
        if (m_handlers == null) {
            m_handlers = Handler.createHandlers(getGroup(), m_book, null);
        }
        return m_handlers[m_handlerType];
    }

    public int getDataHandlerType() {
        return m_handlerType;
    }

    public void setDataHandler(int handlerType) throws F1Exception {
        if (!Handler.isValidType(handlerType)) {
            throw new F1Exception((short) 2);
        }
        m_handlerType = handlerType;
        setModified();
    }

    public int getRefreshIndex() {
        return m_refreshIndex;
    }

    public void setRefreshIndex(int index) {
        // Clamped to -1..128: 200 becomes 128 and -5 becomes -1.
        m_refreshIndex = Math.max(Math.min(index, 128), -1);
    }

    public boolean isEnableBackgroundRefresh() {
        return m_bBackgroundRefresh;
    }

    public void setEnableBackgroundRefresh(boolean bEnable) {
        m_bBackgroundRefresh = bEnable;
    }

    public boolean isEnableSourceRemovalBeforeSave() {
        return m_bRemoveBeforeSave;
    }

    public void setEnableSourceRemovalBeforeSave(boolean bEnable) {
        m_bRemoveBeforeSave = bEnable;
    }

    public boolean hasQueryListeners() {
        DataQuery[] queries = m_queries.get();
        for (int i = 0; i < queries.length; i++) {
            if (queries[i].hasListeners()) {
                return true;
            }
        }
        return false;
    }

    public void makeUsed() {
        m_bUsed = true;
    }

    public boolean isUsed() {
        return m_bUsed;
    }

    public boolean isVisibleInManager() {
        return m_bVisibleInManager;
    }

    public void setVisibleInManager(boolean bVisible) {
        m_bVisibleInManager = bVisible;
    }

    /** Tells the book that the source changed. */
    public void setModified() {
        // Without a book, nothing is told.
        if (m_book != null) {
            m_book.modified(false);
        }
    }

    /** Closes what the source holds open (connections); nothing by default. */
    public void releaseConnection() {
    }
}
