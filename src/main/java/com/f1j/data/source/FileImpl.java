package com.f1j.data.source;

import com.f1j.ss.BookImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

/**
 * A file source: a file name or URL, the code page its text is read with and the data handler
 * its queries use.
 */
public class FileImpl extends SourceImpl implements File, Query {
    private String m_filePath = "";
    private short m_codePage;
    private int m_handlerType = -1;
    private String m_query;
    private BookImpl m_exampleBook;

    public FileImpl(String name, BookImpl book) {
        super(name, book);
    }

    protected FileImpl(FileImpl src, CopyInfo info) {
        super(src, info);
    }

    public Mutable sharedNewInstance(CopyInfo info) {
        return new FileImpl(this, info);
    }

    public void sharedCopy(Const src, CopyInfo info) {
        FileImpl s = (FileImpl) src;
        m_filePath = s.m_filePath;
        m_codePage = s.m_codePage;
        m_handlerType = s.m_handlerType;
        m_query = s.m_query;
        m_exampleBook = s.m_exampleBook;
        super.sharedCopy(src, info);
    }

    public void copy(File src, CopyInfo info) {
        sharedCopy((FileImpl) src, info);
    }

    public short getType() {
        return kFile;
    }

    public String getFilePath() {
        return m_filePath;
    }

    public void setFilePath(String path) {
        m_filePath = path == null ? "" : path;
        setModified();
    }

    /** A path with a protocol of two or more letters (not a drive letter) is a URL. */
    public boolean isURL() {
        int colon = m_filePath.indexOf(':');
        if (colon < 2) {
            return false;
        }
        try {
            new URL(m_filePath);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /** Opens the file or URL for reading. */
    public InputStream openStream() throws IOException {
        if (isURL()) {
            return new URL(m_filePath).openStream();
        }
        return new java.io.FileInputStream(m_filePath);
    }

    public boolean isValid() {
        if (m_filePath.length() == 0) {
            return false;
        }
        if (isURL()) {
            return true;
        }
        java.io.File f = new java.io.File(m_filePath);
        return f.isFile() && f.canRead();
    }

    public short getSavedCodePage() {
        return m_codePage;
    }

    public void saveCodePage(short codePage) {
        m_codePage = codePage;
    }

    public int getSavedHandlerType() {
        return m_handlerType;
    }

    public void saveHandlerType(int handlerType) {
        m_handlerType = handlerType;
    }

    /**
     * By the file's root element: an RSML document (rsml) is 1, other XML data 2 (the file source
     * dialog gives it the XML handler); a file that cannot be read as XML is 0.
     */
    public int getXMLType() {
        try {
            InputStream in = openStream();
            try {
                XMLInputFactory factory = XMLInputFactory.newInstance();
                factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
                factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
                XMLStreamReader reader = factory.createXMLStreamReader(in);
                while (reader.next() != XMLStreamReader.START_ELEMENT) {
                }
                return "rsml".equals(reader.getLocalName()) ? 1 : 2;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public void setExampleBook(BookImpl book) {
        m_exampleBook = book;
    }

    public BookImpl getExampleBook() {
        return m_exampleBook;
    }

    // ------------------------------------------------ the older file format's query

    public String getQuery() {
        return m_query;
    }

    public void setQuery(String query) {
        m_query = query;
    }

    public String getConnectionParameters() {
        return m_filePath;
    }

    public void setConnectionParameters(String parameters) {
        setFilePath(parameters);
    }
}
