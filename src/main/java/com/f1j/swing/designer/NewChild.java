/*
 * Opens a book in the designer when run: with no designer yet it builds one from the book and file
 * names, before the designer is fully created it hands itself to registerTempNewChild, and
 * afterwards it adds the book as a new child and refocuses the designer.
 */
package com.f1j.swing.designer;

import com.f1j.swing.engine.ss.JBook;

public class NewChild implements Runnable
{
    protected JBook m_jBook;
    protected String[] m_fileNames;

    public NewChild( JBook jBook, String[] fileNames )
    {
        m_jBook = jBook;
        m_fileNames = fileNames;
    }

    public void run()
    {
        if( Designer.m_designer == null )
        {
            new Designer( m_jBook, m_fileNames );
        }
        else
        {
            if( !Designer.m_designer.m_bCreated )
            {
                Designer.m_designer.registerTempNewChild( this );
            }
            else
            {
                Designer.m_designer.createChild( m_jBook, null, null, null );
                // Give the designer focus again.
                Designer.m_designer.requestFocus();
            }
        }
    }

}
