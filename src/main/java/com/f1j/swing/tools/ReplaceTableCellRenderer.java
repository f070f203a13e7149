/*
 * Table renderer that writes each cell value's text with one separator character swapped for
 * another.
 */
package com.f1j.swing.tools;

import javax.swing.table.DefaultTableCellRenderer;

public class ReplaceTableCellRenderer extends DefaultTableCellRenderer
{
    private char m_internalSep = '.';
    private char m_externalSep = '.';
    
    public ReplaceTableCellRenderer(char internalSep, char externalSep)
    {
        m_internalSep = internalSep;
        m_externalSep = externalSep;
    }
    
    /**
      * Sets the value of this cell, replacing the internal separator
      * with the external one.
      */
    protected void setValue(Object value)
    {
        // A null cell shows as empty text; any other value is converted with toString before the
        // swap.
        if ( value == null )
            setText("");
        else
        {
            String strValue = value.toString();
            if (m_internalSep != m_externalSep)
                strValue = strValue.replace(m_internalSep, m_externalSep);
            setText(strValue);
        }
     }
}
