package com.f1j.data.source;

import org.w3c.dom.Document;

/**
 * A transient source whose data is a DOM document given by the application; it is not saved.
 */
public interface DOM extends Source {
    Document getDocument();

    void setDocument(Document document);
}
