package com.f1j.data.query;

import com.f1j.util.F1Exception;
import com.f1j.util.Group;

import java.util.ArrayList;

/**
 * Collects the result listeners of one refresh and binds them to the query's cache.
 */
public class QueryContextImpl implements QueryContext {
    private final QueryCache m_cache;
    private final ArrayList m_listeners = new ArrayList();
    /**
     * Parallel to m_listeners, with null where no sort is asked; addResultListener fills both
     * together.
     */
    private final ArrayList m_sortingInfos = new ArrayList();

    public QueryContextImpl(QueryCache cache) {
        m_cache = cache;
    }

    public void addResultListener(ResultListener listener, SortingModelInfo sortingModelInfo)
            throws UnsupportedListenerException {
        if (!isResultListenerSupported(listener)) {
            // A null listener, or a context without a cache, is always rejected.
            throw new UnsupportedListenerException();
        }
        m_listeners.add(listener);
        m_sortingInfos.add(sortingModelInfo == null ? null : new SortingModelInfoImpl(sortingModelInfo));
    }

    public boolean isResultListenerSupported(ResultListener listener) {
        return listener != null && m_cache != null && m_cache.isListenerSupported(listener);
    }

    /**
     * Hands the collected listeners to the cache; results the cache already holds are delivered
     * to them at once.
     */
    public void bindHandlers(Group group) throws F1Exception {
        if (m_cache != null) {
            // Without a cache nothing is bound and the listeners get no results.
            m_cache.bind((ResultListener[]) m_listeners.toArray(new ResultListener[m_listeners.size()]),
                    (SortingModelInfo[]) m_sortingInfos.toArray(new SortingModelInfo[m_sortingInfos.size()]));
        }
    }
}
