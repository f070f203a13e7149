package com.f1j.data.query;

import java.io.Reader;

/**
 * A source of query results as text (for example RSML).
 */
public interface TextSource {
    /** A reader over the text. */
    Reader getReader();

    /** The text, or null when none is available. */
    char[] getChars();

    /** Releases the text. */
    void close();
}
