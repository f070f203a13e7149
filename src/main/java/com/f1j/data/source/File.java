package com.f1j.data.source;

import com.f1j.ss.BookImpl;
import com.f1j.util.CopyInfo;

/**
 * A file source: a file or URL whose text or XML the queries read.
 */
public interface File extends Source {
    String getFilePath();

    void setFilePath(String path);

    /** Whether the path is a URL rather than a file name. */
    boolean isURL();

    /** Whether the file can be read. */
    boolean isValid();

    /** The code page the file's text is read with. */
    short getSavedCodePage();

    void saveCodePage(short codePage);

    /** The data handler type queries of the file use. */
    int getSavedHandlerType();

    void saveHandlerType(int handlerType);

    /** 0 not XML, 1 RSML, 2 XML data. */
    int getXMLType();

    /** The book used to show examples of the file's data. */
    void setExampleBook(BookImpl book);

    void copy(File src, CopyInfo info);
}
