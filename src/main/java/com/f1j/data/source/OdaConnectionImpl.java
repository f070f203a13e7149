package com.f1j.data.source;

import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.ss.BookImpl;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.obvivio.data.design.OdaDriver;
import com.obvivio.data.design.OdaDrivers;

import java.util.Enumeration;
import java.util.Properties;

/**
 * A source reached through an ODA driver: the driver's name and the connection properties the
 * driver's design session gave. Its record holds the driver name, the number of properties and
 * each property's name and value.
 */
public class OdaConnectionImpl extends SourceImpl implements OdaConnection {
    private String m_driverName = "";
    private Properties m_properties = new Properties();

    public OdaConnectionImpl(String name, BookImpl book) {
        super(name, book);
    }

    protected OdaConnectionImpl(OdaConnectionImpl src, CopyInfo info) {
        super(src, info);
    }

    public Mutable sharedNewInstance(CopyInfo info) {
        return new OdaConnectionImpl(this, info);
    }

    public void sharedCopy(Const src, CopyInfo info) {
        OdaConnectionImpl s = (OdaConnectionImpl) src;
        m_driverName = s.m_driverName;
        m_properties = new Properties();
        m_properties.putAll(s.m_properties);
        super.sharedCopy(src, info);
    }

    public short getType() {
        return kOda;
    }

    public String getDriverName() {
        return m_driverName;
    }

    public void setDriverName(String driverName) {
        m_driverName = driverName == null ? "" : driverName;
        setModified();
    }

    /** The installed driver of this connection, or null when it is not installed. */
    public OdaDriver getDriver() {
        try {
            OdaDrivers drivers = OdaDrivers.get();
            return drivers == null ? null : drivers.getDriver(m_driverName);
        } catch (RuntimeException e) {
            // no ODA drivers folder
            return null;
        }
    }

    /** Queries of ODA connections run in the ODA runtime, which this product does not hold. */
    public boolean allowQuery() {
        return false;
    }

    /** The connection properties (a copy). */
    public Properties getConnectionProperties() {
        Properties p = new Properties();
        p.putAll(m_properties);
        return p;
    }

    public void setConnectionProperties(Properties properties) {
        m_properties = new Properties();
        if (properties != null) {
            m_properties.putAll(properties);
        }
        setModified();
    }

    public void get(BifBookReader reader) throws Exception {
        m_driverName = reader.readString();
        int count = reader.getInt();
        m_properties = new Properties();
        for (int i = 0; i < count; i++) {
            String name = reader.readString();
            String value = reader.readString();
            m_properties.setProperty(name, value);
        }
    }

    public void put(BifBookWriter writer) throws Exception {
        writer.writeString(m_driverName);
        writer.putInt(m_properties.size());
        for (Enumeration e = m_properties.propertyNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            writer.writeString(name);
            writer.writeString(m_properties.getProperty(name));
        }
    }
}
