package com.f1j.data;

import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.f1j.ss.BookImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * All the queries of a book, of all its data sources, in the order of the sources.
 */
public class DataQueryMasterCollection {
    private final BookImpl m_book;
    private ArrayList m_queries = new ArrayList();

    public DataQueryMasterCollection(BookImpl book) {
        m_book = book;
    }

    /** Iterates over the queries the book's sources have now. */
    public synchronized Iterator iterator() {
        m_queries.clear();
        Source[] sources = m_book.getDataSourceCollectionImpl().get();
        for (int i = 0; sources != null && i < sources.length; i++) {
            DataQuery[] queries = sources[i].getDataQueryCollection().get();
            for (int j = 0; queries != null && j < queries.length; j++) {
                m_queries.add(queries[j]);
            }
        }
        return Collections.unmodifiableList(new ArrayList(m_queries)).iterator();
    }

    public synchronized int getSize() {
        iterator();
        return m_queries.size();
    }

    public synchronized void clear() {
        m_queries.clear();
    }

    public synchronized void shrink() {
        m_queries.trimToSize();
    }
}
