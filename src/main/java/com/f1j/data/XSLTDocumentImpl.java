package com.f1j.data;

import com.f1j.ss.BookImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Helpers;
import com.f1j.util.Obj;

import java.io.File;
import java.io.StringReader;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

/**
 * The XSLT stylesheet of a data range, held as text or as a file path.
 */
public class XSLTDocumentImpl extends Obj implements XSLTDocument {
    private BookImpl m_book;
    private short m_sourceType;
    private StringBuffer m_document;
    private String m_documentPath;

    public XSLTDocumentImpl(BookImpl book) {
        m_book = book;
    }

    protected XSLTDocumentImpl(XSLTDocumentImpl src, CopyInfo info) {
        super(src, info);
        // The copy points at the book that info maps the source's book to.
        m_book = (BookImpl) Helpers.getDstCopy(src.m_book, info);
    }

    public void copy(Const src, CopyInfo info) {
        XSLTDocumentImpl s = (XSLTDocumentImpl) src;
        m_sourceType = s.m_sourceType;
        // The text is copied, so the two documents never share a buffer.
        m_document = s.m_document == null ? null : new StringBuffer(s.m_document.toString());
        m_documentPath = s.m_documentPath;
    }

    public short getSourceType() {
        return m_sourceType;
    }

    public void setSourceType(short sourceType) {
        m_sourceType = sourceType;
    }

    public StringBuffer getDocument() {
        // This is the held buffer itself; changing it changes the stylesheet.
        return m_document;
    }

    public void setDocument(String document) {
        m_document = document == null ? null : new StringBuffer(document);
        m_sourceType = 1;
    }

    public String getDocumentPath() {
        return m_documentPath;
    }

    public void setDocumentPath(String path) {
        m_documentPath = path;
        m_sourceType = 2;
    }

    public BookImpl getBook() {
        return m_book;
    }

    /**
     * The stylesheet for a JAXP transformer: the file for source type 2, else the text.
     */
    public Source get() {
        // Type 2 without a path falls back to the text, like every other type.
        if (m_sourceType == 2 && m_documentPath != null) {
            return new StreamSource(new File(m_documentPath));
        }
        // Without text, the source is empty.
        return new StreamSource(new StringReader(m_document == null ? "" : m_document.toString()));
    }
}
