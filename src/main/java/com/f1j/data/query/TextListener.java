package com.f1j.data.query;

import com.f1j.util.F1Exception;

/**
 * Receives query results as text.
 */
public interface TextListener extends ResultListener {
    void onText(TextSource source) throws F1Exception;
}
