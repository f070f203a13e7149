package com.f1j.data;

import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.f1j.ss.BookImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Helpers;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * All the queries of a book, of all its data sources, in the order of the sources.
 */
public class DataQueryMasterCollection extends Obj {
    private final BookImpl m_book;
    private ArrayList m_queries = new ArrayList();

    public DataQueryMasterCollection(BookImpl book) {
        m_book = book;
    }

    /** Copy constructor: the copy belongs to the copy of the book; copy() fills it. */
    protected DataQueryMasterCollection(DataQueryMasterCollection src, CopyInfo info) {
        super(src, info);
        // The book is the copy of src's book in this copy run.
        m_book = (BookImpl) Helpers.getDstCopy(src.m_book, info);
    }

    public Mutable newInstance(CopyInfo info) {
        return new DataQueryMasterCollection(this, info);
    }

    /** Takes over src's queries, each as its copy in this run (the queries come with their sources). */
    public synchronized void copy(Const src, CopyInfo info) {
        DataQueryMasterCollection other = (DataQueryMasterCollection) src;
        // Copying into itself keeps the list as it is.
        if (other != this) {
            ArrayList queries = new ArrayList(other.m_queries.size());
            for (int i = 0; i < other.m_queries.size(); i++) {
                // Each query is replaced by its copy in this run.
                queries.add(Helpers.getDstCopy(other.m_queries.get(i), info));
            }
            m_queries = queries;
        }
        super.copy(src, info);
    }

    /** Iterates over the queries the book's sources have now. */
    public synchronized Iterator iterator() {
        // The list is rebuilt from the sources on every call, so queries added to or deleted from
        // a source show up here.
        m_queries.clear();
        Source[] sources = m_book.getDataSourceCollectionImpl().get();
        // A null array of sources or queries counts as none.
        for (int i = 0; sources != null && i < sources.length; i++) {
            DataQuery[] queries = sources[i].getDataQueryCollection().get();
            for (int j = 0; queries != null && j < queries.length; j++) {
                m_queries.add(queries[j]);
            }
        }
        // The iterator walks an unmodifiable snapshot, so a later rebuild does not disturb it.
        return Collections.unmodifiableList(new ArrayList(m_queries)).iterator();
    }

    public synchronized int getSize() {
        // The size always comes from a fresh rebuild.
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
