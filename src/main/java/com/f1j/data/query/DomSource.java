package com.f1j.data.query;

import org.w3c.dom.Document;

/**
 * A source of query results as a DOM document.
 */
public interface DomSource {
    /**
     * Every call returns the current results, not a snapshot.
     */
    Document getDom();
}
