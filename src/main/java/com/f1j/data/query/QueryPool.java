package com.f1j.data.query;

import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.JobListener;

/**
 * Runs the queries of a group, on the caller's thread or on a thread of their own.
 * <p>
 * A query's work is given as a QueryCallback: runQuery does the work, finish publishes its
 * results (or cancel is told why it failed), and cleanup always runs last.
 * </p>
 */
public class QueryPool {
    /**
     * The steps of one query run.
     */
    public interface QueryCallback {
        void runQuery() throws Exception;

        /** Called after runQuery succeeded. */
        void finish(Throwable t) throws Exception;

        /** Called when runQuery or finish failed. */
        void cancel(Throwable t) throws Exception;

        /** Always called last. */
        void cleanup(Throwable t) throws Exception;
    }

    /**
     * A QueryCallback whose steps do nothing.
     */
    public static abstract class QueryAdapter implements QueryCallback {
        public void runQuery() throws Exception {
        }

        public void finish(Throwable t) throws Exception {
        }

        public void cancel(Throwable t) throws Exception {
        }

        public void cleanup(Throwable t) throws Exception {
        }
    }

    /**
     * A job that refreshes something.
     */
    public interface Refreshable {
        void refresh() throws Exception;
    }

    private final Group m_group;
    private JobListener m_jobListener;

    /**
     * Package-private: pools are obtained through QueryPoolFactory, one for each group.
     */
    QueryPool(Group group, JobListener jobListener) {
        m_group = group;
        m_jobListener = jobListener;
    }

    public Group getGroup() {
        return m_group;
    }

    public JobListener getJobListener() {
        return m_jobListener;
    }

    void setJobListener(JobListener jobListener) {
        m_jobListener = jobListener;
    }

    /** Runs a job on the caller's thread. */
    public void runJob(Refreshable job) throws Exception {
        // Exceptions from the job pass to the caller unchanged, without being wrapped.
        job.refresh();
    }

    /** Runs a query on the caller's thread. */
    public void runQuery(DataQueryImpl query, QueryCallback callback) throws F1Exception {
        run(query, callback, true);
    }

    /**
     * Runs a query on a thread of its own when its source refreshes in the background; otherwise
     * the caller (who may hold the book's lock that finishing the query takes) runs it and gets
     * its failure.
     */
    public void startQuery(DataQueryImpl query, QueryCallback callback) throws F1Exception {
        // A null query always runs synchronously. Otherwise the query's data source decides.
        run(query, callback, query == null || !query.getDataSource().isEnableBackgroundRefresh());
    }

    /**
     * Runs a query's callback. Synchronous runs throw what failed, as an F1Exception; a
     * background run reports its failure to the query's listeners only.
     */
    public void run(final DataQueryImpl query, final QueryCallback callback, boolean bSynchronous)
            throws F1Exception {
        if (bSynchronous) {
            Throwable t = execute(query, callback);
            if (t != null) {
                // Failures that are not F1Exceptions are wrapped, so callers see only F1Exception.
                throw t instanceof F1Exception ? (F1Exception) t : new F1Exception(t);
            }
        } else {
            // Nothing on this thread returns the failure; it reaches the query's listeners only,
            // as onOpenFailed.
            Thread thread = new Thread("Query") {
                public void run() {
                    execute(query, callback);
                }
            };
            // A daemon thread, so a query still running does not keep the JVM from exiting.
            thread.setDaemon(true);
            thread.start();
        }
    }

    private Throwable execute(DataQueryImpl query, QueryCallback callback) {
        // The order is runQuery, then finish(null). On any failure cancel(t) runs, and cleanup
        // then always gets the failure, or null.
        Throwable failure = null;
        try {
            callback.runQuery();
            callback.finish(null);
        } catch (Throwable t) {
            failure = t;
            try {
                // A failure inside cancel is dropped, so that the original one stays the reported
                // one.
                callback.cancel(t);
            } catch (Throwable ignored) {
                // the first failure is the one reported
            }
        } finally {
            try {
                callback.cleanup(failure);
            } catch (Throwable t) {
                // A cleanup failure is reported only when nothing failed before it.
                if (failure == null) {
                    failure = t;
                }
            }
        }
        // The listeners are told after cleanup, on whichever thread ran execute. An exception a
        // listener throws here is not caught.
        QueryListenerList listeners = query == null ? null : (QueryListenerList) query.getListenerList();
        if (listeners != null) {
            if (failure == null) {
                listeners.fireAfterOpen();
            } else {
                listeners.fireOpenFailed();
            }
        }
        return failure;
    }
}
