package com.f1j.data;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

import java.io.File;

/**
 * How a book treats the XML of its data ranges: whether XML is validated against its schema, and
 * whether (and where) the DRML the ranges are built from is logged, always or only on errors.
 */
public class XMLOptions extends Obj {
    private boolean m_bValidating;
    private boolean m_bLogDRML;
    private boolean m_bDRMLLogAlways;
    /**
     * By default logs go to the system temp directory, or to the working directory when that
     * property is unset.
     */
    private File m_xmlLogPath = new File(System.getProperty("java.io.tmpdir", "."));

    public XMLOptions() {
    }

    /** Copy constructor; copy() takes over the settings afterwards. */
    protected XMLOptions(XMLOptions src, CopyInfo info) {
        // The settings keep their defaults here; copy() sets them afterwards.
        super(src, info);
    }

    public Mutable newInstance(CopyInfo info) {
        return new XMLOptions(this, info);
    }

    public void copy(Const src, CopyInfo info) {
        XMLOptions other = (XMLOptions) src;
        m_bValidating = other.m_bValidating;
        m_bLogDRML = other.m_bLogDRML;
        m_bDRMLLogAlways = other.m_bDRMLLogAlways;
        // Sharing the File is enough, since File objects cannot change.
        m_xmlLogPath = other.m_xmlLogPath;
        super.copy(src, info);
    }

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
        // A null or empty path keeps the current directory.
        if (path != null && path.length() > 0) {
            m_xmlLogPath = new File(path);
        }
    }
}
