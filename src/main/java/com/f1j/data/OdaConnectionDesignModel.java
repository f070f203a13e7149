package com.f1j.data;

import com.f1j.data.source.OdaConnection;
import com.f1j.data.source.OdaConnectionImpl;
import com.f1j.data.source.Source;
import com.f1j.util.F1Exception;
import com.obvivio.data.design.OdaDataSource;
import com.obvivio.data.design.OdaDriver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * What the connection dialog edits: an existing ODA connection, or a new one of a driver that is
 * made in the book's sources when it is first asked for. It also lists the driver's data source
 * types a query of the connection may use.
 */
public class OdaConnectionDesignModel {
    private final OdaDriver m_driver;
    private final DataSourceCollection m_sources;
    private OdaConnection m_connection;
    private String m_name;
    private Properties m_properties;

    /** A model of a new connection of the given driver in the given sources. */
    public OdaConnectionDesignModel(OdaDriver driver, DataSourceCollection sources) {
        m_driver = driver;
        m_sources = sources;
        m_name = driver.getConnectionName();
        m_properties = driver.getConnectionProperties();
    }

    /** A model of an existing connection. */
    public OdaConnectionDesignModel(OdaConnection connection) {
        m_connection = connection;
        // Without sources, getSource never makes a connection, so this model keeps the connection
        // it was given.
        m_sources = null;
        // The driver is known only for an OdaConnectionImpl. Otherwise it is null and both type
        // lists are empty.
        m_driver = connection instanceof OdaConnectionImpl ? ((OdaConnectionImpl) connection).getDriver() : null;
        m_name = connection.getName();
    }

    public String getName() {
        // Once a connection exists, its name wins over the model's.
        return m_connection != null ? m_connection.getName() : m_name;
    }

    /**
     * The connection. A new one is made in the sources on the first call, under the model's name
     * (with a number added when another source has it), with the driver and its properties; null
     * when the sources refuse it.
     */
    public OdaConnection getSource() {
        if (m_connection == null && m_sources != null) {
            String name = m_name;
            // Numbering starts at 2, giving "Conn", "Conn2", "Conn3", ... until find matches no
            // source.
            for (int i = 2; m_sources.find(name) != null; i++) {
                name = m_name + i;
            }
            try {
                OdaConnectionImpl connection = (OdaConnectionImpl) m_sources.factory(name, Source.kOda);
                // The driver name and properties are set only after the source was added to the
                // sources.
                connection.setDriverName(m_driver.getName());
                connection.setConnectionProperties(m_properties);
                m_connection = connection;
            } catch (F1Exception e) {
                // On refusal nothing is kept, so the next call tries to make the connection again.
                return null;
            }
        }
        return m_connection;
    }

    /** The names of the driver's data source types (none when the driver is not installed). */
    public List getDataSourceTypeNames() {
        List names = new ArrayList();
        if (m_driver != null) {
            for (Iterator it = m_driver.getDataSourceIterator(); it.hasNext();) {
                names.add(((OdaDataSource) it.next()).getName());
            }
        }
        return names;
    }

    /** The display names of the driver's data source types, in the order of their names. */
    public List getDataSourceTypeDisplayNames() {
        List names = new ArrayList();
        if (m_driver != null) {
            for (Iterator it = m_driver.getDataSourceIterator(); it.hasNext();) {
                names.add(((OdaDataSource) it.next()).getDisplayName());
            }
        }
        return names;
    }

    /** A model of a new query of the connection, of the given data source type. */
    public OdaDataSourceDesignModel getOdaDataSourceDesignModel(String dataSourceType) {
        // This may make the connection as a side effect. When getSource gives null, the returned
        // model never makes a query.
        return new OdaDataSourceDesignModel(getSource(), dataSourceType);
    }
}
