/*
 * List renderer that shows String items with one separator character swapped for another before
 * the default rendering.
 */
package com.f1j.swing.tools;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ReplaceListCellRenderer extends DefaultListCellRenderer
{
    private char m_internalSep = '.';
    private char m_externalSep = '.';
    
    public ReplaceListCellRenderer(char internalSep, char externalSep)
    {
        m_internalSep = internalSep;
        m_externalSep = externalSep;
    }
    
    /**
     * Return a component that has been configured to 
     * replace 'internal' separator with user defined.
     */
    public Component getListCellRendererComponent( JList list,
                                                   Object value,
                                                   int index,
                                                   boolean isSelected,
                                                   boolean cellHasFocus)
    {
        // Only String values are rewritten, and only when the separators differ; with '.' to ','
        // the item "1.5" shows as "1,5", while non-string values render unchanged.
        if (m_internalSep != m_externalSep && value instanceof String)
            value = ((String)value).replace(m_internalSep, m_externalSep);
        return super.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus);
    }
}
