package com.f1j.swing.designer;

import com.f1j.swing.engine.ss.JBook;

import java.io.File;

/**
 * Gives the engine access to the single running designer. Every call is a no-op or returns null or
 * false when no designer exists.
 */
public class DesignerImpl implements com.f1j.swing.engine.ss.Designer {
    /**
     * Open a new designer window displaying the given JBook.
     */
    public void newDesignerChildWindow(JBook newBook) {
        Designer.newDesignerChildWindow(newBook);
    }


    /**
     * Read the book file at fileName in the running designer.
     *
     * @param book not used
     * @param fileName the file to read
     * @return book, or null if no designer is running
     */
    public JBook readBook(JBook book, String fileName) {
        if (Designer.m_designer != null) {
            // The given book is ignored; the file is read with read option 17 and the argument
            // false.
            return  Designer.m_designer.checkAndRead(fileName,(short) 17,false);
        }
        return null;
    }

    /**
     * Save the current designer book.
     */
    public boolean saveCurrentBook() {
        if (Designer.m_designer != null) {
            return Designer.m_designer.saveCurrentBook();
        }
        return false;
    }

    /**
     * Refresh the report data sources of the running designer.
     */
    public void runReport() {
        if (Designer.m_designer != null) {
            Designer.m_designer.updateDataSources();
        }
    }

    /**
     * @return the current directory of the calling Designer container
     */
    public File getCurrentDirectory() {
        return ( Designer.m_designer != null) ? Designer.m_designer.getCurrentDirectory() : null;
    }
}
