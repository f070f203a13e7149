package com.f1j.data.query;

/**
 * Receives query results as a DOM document.
 */
public interface DomListener extends ResultListener {
    void onDom(DomSource source);
}
