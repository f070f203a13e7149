package com.f1j.data;

import java.io.File;

/**
 * How a book treats the XML of its data ranges: whether XML is validated against its schema, and
 * whether (and where) the DRML the ranges are built from is logged, always or only on errors.
 */
public class XMLOptions {
    private boolean m_bValidating;
    private boolean m_bLogDRML;
    private boolean m_bDRMLLogAlways;
    private File m_xmlLogPath = new File(System.getProperty("java.io.tmpdir", "."));

    public boolean isValidating() {
        return m_bValidating;
    }

    public void setValidating(boolean bValidating) {
        m_bValidating = bValidating;
    }

    public boolean isLogDRML() {
        return m_bLogDRML;
    }

    public void setLogDRML(boolean bLogDRML) {
        m_bLogDRML = bLogDRML;
    }

    /** Whether DRML is logged for every refresh, not only when it has errors. */
    public boolean isDRMLLogAlways() {
        return m_bDRMLLogAlways;
    }

    public void setDRMLLogAlways(boolean bAlways) {
        m_bDRMLLogAlways = bAlways;
    }

    /** The directory DRML logs are written to. */
    public File getXMLLogPath() {
        return m_xmlLogPath;
    }

    public void setXMLLogPath(String path) {
        if (path != null && path.length() > 0) {
            m_xmlLogPath = new File(path);
        }
    }
}
