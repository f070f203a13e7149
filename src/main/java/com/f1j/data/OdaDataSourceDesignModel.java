package com.f1j.data;

import com.f1j.data.query.OdaDataSource;
import com.f1j.data.source.OdaConnection;
import com.f1j.util.F1Exception;

/**
 * What the ODA query dialog edits: an existing query of an ODA connection, or a new one of a data
 * source type of the connection's driver that is made in the connection's queries when it is first
 * asked for.
 */
public class OdaDataSourceDesignModel {
    private final OdaConnection m_connection;
    private final String m_dataSourceType;
    private OdaDataSource m_query;

    /** A model of an existing query. */
    public OdaDataSourceDesignModel(OdaDataSource query) {
        m_query = query;
        // Assumes the query's data source is an ODA connection.
        m_connection = (OdaConnection) query.getDataSource();
        m_dataSourceType = query.getDataSourceType();
    }

    /** A model of a new query of the connection, of the given data source type. */
    OdaDataSourceDesignModel(OdaConnection connection, String dataSourceType) {
        m_connection = connection;
        m_dataSourceType = dataSourceType;
    }

    /**
     * The query. A new one is made in the connection's queries on the first call, named after its
     * data source type (with a number added when another query has the name); null when the
     * connection refuses it.
     */
    public OdaDataSource getQuery() {
        // With no connection, null is always returned.
        if (m_query == null && m_connection != null) {
            DataQueryCollection queries = m_connection.getDataQueryCollection();
            // With no data source type, the query is named after the connection.
            String base = m_dataSourceType == null ? m_connection.getName() : m_dataSourceType;
            String name = base;
            // Numbering starts at 2, giving "base", "base2", "base3", ... until the name is free.
            for (int i = 2; queries.find(name) != null; i++) {
                name = base + i;
            }
            try {
                OdaDataSource query = (OdaDataSource) queries.factory(name);
                // The type may be null; it is set after the query is made.
                query.setDataSourceType(m_dataSourceType);
                m_query = query;
            } catch (F1Exception e) {
                // On refusal nothing is kept, so the next call tries again.
                return null;
            }
        }
        return m_query;
    }
}
