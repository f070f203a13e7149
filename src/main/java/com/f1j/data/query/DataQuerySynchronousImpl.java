package com.f1j.data.query;

import com.f1j.data.adapter.Adapter;
import com.f1j.data.source.Source;
import com.f1j.ss.BookImpl;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;

/**
 * A query whose results are produced on the refreshing thread: finishRefresh hands them to the
 * query cache.
 */
public abstract class DataQuerySynchronousImpl extends DataQueryImpl {

    protected DataQuerySynchronousImpl(DataQuerySynchronousImpl src, CopyInfo info) {
        super(src, info);
    }

    protected DataQuerySynchronousImpl(String name, Source source, BookImpl book) throws F1Exception {
        super(name, source, book);
    }

    /** Produces the results and gives them to the query cache. */
    public abstract void finishRefresh(Adapter adapter) throws Exception;

    public void refresh(final Adapter adapter) throws Exception {
        // The adapter is captured for the callback; finishRefresh runs when the refresh path calls
        // runQuery, not here directly.
        refresh(false, new QueryPool.QueryAdapter() {
            public void runQuery() throws Exception {
                finishRefresh(adapter);
            }
        });
    }
}
