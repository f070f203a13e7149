/*
 * Filters a file chooser by extension, and carries a description and a short type code that
 * FileChooser uses to find and select filters. Extensions are stored without the dot. accept
 * admits every directory, compares a file's extension with the list ignoring case, and treats a
 * "*" entry as matching every file, names without an extension included.
 */
package com.f1j.swing.tools;

import java.io.File;

public class FileFilter extends javax.swing.filechooser.FileFilter {
	
	/**
	 * Stored without a leading dot; getExtension(int) adds one.
	 */
	private String[] m_extensions;
    private String   m_description;
    private short    m_sType;
    
    public boolean accept(File f) {
        if (f != null) {
            if (f.isDirectory()) {
                return true;
            }

            String extension = this.getExtension(f);

            return this.match(extension);
        }

        return false;
    }
    
    /**
     * The type defaults to 0 in the two constructors that take no sType.
     */
    public FileFilter(String sExtension, String descr) {
        this(sExtension, descr, (short)0);
    }

    public FileFilter(String[] sExtensions, String descr) {
        this(sExtensions, descr, (short)0);
    }

    public FileFilter(String sExtension, String descr, short sType) {
        this(new String[] {sExtension}, descr, sType);
    }

    public FileFilter(String[] sExtensions, String descr, short sType) {
    	m_extensions = sExtensions;

        // An empty array leaves descr as given.
        int nCount = m_extensions.length;

        if (nCount > 0) {
            String descr1 = descr + " (";

            // For example, extensions {"xls", "vts"} with descr "Sheets" give "Sheets (*.xls;
            // *.vts)".
            for (int i = 0; i < nCount; i++) {
                descr1 = descr1 + "*." + m_extensions[i];

                if (i < (nCount - 1)) {
                    descr1 = descr1 + "; ";
                }
            }

            descr1  = descr1 + ")";
            descr   = descr1;
        }

        m_description = descr;
        m_sType          = sType;
    }

    public String getDescription() {
        return (m_description);
    }

    public String getExtension(int nIndex) {
        return "." + m_extensions[nIndex];
    }

    public int getExtensionCount() {
        return (m_extensions.length);
    }

    public short getType() {
        return (m_sType);
    }

    private boolean match(String ext) {
    	boolean bMatch = ext != null ? true : false;

    	for (int i = 0; i < m_extensions.length; i++) {
    		String exti = m_extensions[i];

    		// A "*" entry matches even a null extension; other entries need a non-null extension
    		// and compare ignoring case.
    		if (exti.equals("*") || bMatch && exti.equalsIgnoreCase(ext)) {
                return true;
            }
        }

        return false;
    }

    private String getExtension(File f) {
        String name = f.getName();
        int    i    = name.lastIndexOf('.');

        // A dot at index 0 or at the end yields null, so ".profile" and "notes." have no
        // extension, while "Book.XLS" gives "xls".
        if ((i > 0) && (i < (name.length() - 1))) {
            return name.substring(i + 1)
                       .toLowerCase();
        }

        return null;
    }
}
