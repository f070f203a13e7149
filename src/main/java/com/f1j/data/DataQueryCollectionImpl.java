package com.f1j.data;

import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DataQueryImpl;
import com.f1j.data.query.FileQueryImpl;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.query.OdaDataSource;
import com.f1j.data.query.PlugInQueryHolder;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.Source;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Helpers;

import java.util.ArrayList;

/**
 * The queries of one data source, in the order they were made. Names are unique within the
 * source, ignoring case.
 */
public class DataQueryCollectionImpl implements DataQueryCollection {
    private final Source m_source;
    private final ArrayList m_queries = new ArrayList();

    public DataQueryCollectionImpl(Source source) {
        m_source = source;
    }

    /** Replaces the queries by copies of the given collection's. */
    public void copy(DataQueryCollectionImpl src, CopyInfo info) {
        m_queries.clear();
        for (int i = 0; i < src.m_queries.size(); i++) {
            // Each query is cloned through Helpers.clone with the same CopyInfo.
            m_queries.add(Helpers.clone((DataQueryImpl) src.m_queries.get(i), info));
        }
    }

    public DataQuery factory(String name) throws F1Exception {
        DataQuery query;
        // Each kind of source gets its own query class.
        switch (m_source.getType()) {
        case Source.kJDBC:
            query = new JdbcQuery(name, (JDBC) m_source, m_source.getBook());
            break;
        case Source.kFile:
            query = new FileQueryImpl(name, m_source, m_source.getBook());
            break;
        case Source.kOda:
            query = new OdaDataSource(name, m_source, m_source.getBook());
            break;
        case Source.kPlugIn:
            query = new PlugInQueryHolder(name, m_source, m_source.getBook());
            break;
        default:
            // no query class reads this kind of source
            throw new F1Exception((short) 94);
        }
        // The name is not checked here; checkIsNameValid does that.
        m_queries.add(query);
        return query;
    }

    public DataQuery find(String name) {
        for (int i = 0; i < m_queries.size(); i++) {
            DataQuery q = (DataQuery) m_queries.get(i);
            // Names are compared through the source's group, ignoring case. A null name never
            // matches.
            if (name != null && m_source.getGroup().equalsIgnoreCase(name, q.getName())) {
                return q;
            }
        }
        return null;
    }

    public DataQuery get(int index) {
        return (DataQuery) m_queries.get(index);
    }

    public DataQuery[] get() {
        return (DataQuery[]) m_queries.toArray(new DataQuery[m_queries.size()]);
    }

    public int getSize() {
        return m_queries.size();
    }

    public void delete(DataQuery query) {
        // A query this source does not hold is left alone, and its cache is kept.
        if (!m_queries.remove(query)) {
            return;
        }
        query.clearCache();
    }

    public void checkIsNameValid(String name) throws F1Exception {
        // A name that is only spaces is rejected like an empty one.
        if (name == null || name.trim().length() == 0) {
            throw new F1Exception((short) 2);
        }
        if (find(name) != null) {
            throw new F1Exception((short) 57);
        }
    }

    /** The base name, followed by the first number that makes it unique when it is taken. */
    public String makeUniqueName(String base) {
        // A null or empty base becomes "Query". If "Sales" is taken the result is "Sales1", then
        // "Sales2", and so on.
        if (base == null || base.length() == 0) {
            base = "Query";
        }
        if (find(base) == null) {
            return base;
        }
        for (int i = 1;; i++) {
            String name = base + i;
            if (find(name) == null) {
                return name;
            }
        }
    }
}
