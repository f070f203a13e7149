package com.f1j.data.query;

import com.f1j.util.F1Exception;

import java.util.EventListener;

/**
 * Told about the steps of a query's refresh. onBeforeOpen is where result listeners are
 * registered with the context.
 */
public interface QueryListener extends EventListener {
    /**
     * An exception thrown here leaves fireBeforeOpen, and the listeners after this one are not
     * told.
     */
    void onBeforeOpen(QueryContext context) throws F1Exception;

    void onAfterOpen();

    /** The query's metadata changed. */
    void onMetadata();

    void onBeforeClose();

    void onAfterClose();

    /**
     * QueryPool calls this after a run whose runQuery, finish or cleanup failed.
     */
    void onOpenFailed();

    void onCloseFailed();
}
