package com.f1j.data.query;

import com.f1j.util.F1Exception;

/**
 * Thrown when a result listener cannot consume the kind of results a query delivers.
 */
public class UnsupportedListenerException extends F1Exception {
    public UnsupportedListenerException() {
        super((short) 76);
    }
}
