package com.f1j.data;

/**
 * The XSLT stylesheet a data range's results are transformed with: none (source type 0), a
 * document held in the book (1), a file (2) or the stylesheet generated from the range's
 * template (3).
 */
public interface XSLTDocument {
    /**
     * One of 0 to 3, as listed above.
     */
    short getSourceType();

    /**
     * Changing the type leaves the held text and path as they are.
     */
    void setSourceType(short sourceType);

    /** The stylesheet text (types 1 and 3), or null. */
    StringBuffer getDocument();

    /** Makes the stylesheet the given text (type 1). */
    void setDocument(String document);

    /** The stylesheet's file (type 2), or null. */
    String getDocumentPath();

    /** Makes the stylesheet the given file (type 2). */
    void setDocumentPath(String path);
}
