/*
 * Abstract base for the filter dialogs. It ties each dialog to a JBook and loads the resources of
 * the book's group. It tells the book a child is active when the dialog is built and each time it
 * is activated, and drops the book reference when the window closes. Subclasses also get selection
 * and protection checks that throw a coded F1Exception, plus a factory for a small preview
 * workbook.
 */
package com.f1j.swing.ui.ss.filter;

import com.f1j.ss.Constants;
import com.f1j.stdgui.ui.ss.filter.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;
import com.f1j.util.Locale;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.WindowEvent;

public abstract class Dialog extends com.f1j.swing.tools.Dialog implements Constants {
    private JBook m_jBook;

    /**
     * The shorter constructors use the book as the parent component and the dialog ID as the help
     * ID.
     */
    public Dialog(JBook jBook, boolean bModal, int nID) {
        this(jBook, jBook, bModal, nID);
    }

    public Dialog(Component cParent, JBook jBook, boolean bModal, int nID) {
        this(cParent, jBook, bModal, nID, nID);
    }

    public Dialog(JBook jBook, boolean bModal, int nID, int nHelpID) {
        this(jBook, jBook, bModal, nID, nHelpID);
    }

    public Dialog(Component cParent, JBook jBook, boolean bModal, int nID, int nHelpID) {
        super(cParent, jBook.getAdapter(), Resources.lockAndGetResources(jBook.getBook().getGroup()),
                bModal, nID, nHelpID);
        m_jBook = jBook;
        // This runs after m_jBook is assigned; earlier, the null guard in childIsActive would skip
        // the notification.
        childIsActive();
    }

    //------------------------------------------------
    // WindowListener interface
    public void windowActivated(WindowEvent we) {
        childIsActive();
    }

    public void windowClosed(WindowEvent we) {
        super.windowClosed(we);
        // From here on getJBook returns null, and the selection and protection checks would fail
        // with a NullPointerException.
        m_jBook = null; // release target
    }

    void checkAtLeastOneSelection() throws F1Exception {
        // The check fails only when the count is zero.
        if (m_jBook.getSelectionCount() == 0) {
            throwException((short) 35);
        }
    }

    void check4OnlyOneSelection() throws F1Exception {
        // Both zero selections and two or more selections fail this check.
        if (m_jBook.getSelectionCount() != 1) {
            throwException((short) 14);
        }
    }

    void checkSheetProtected() throws F1Exception {
        if (m_jBook.isSheetProtected()) {
            throwException((short) 29);
        }
    }

    void throwException(short error) throws F1Exception {
        throw new F1Exception(error);
    }

    JBook createSampleJBook() {
        JBook jSample = new JBook();
        // The sample book stays locked while it is set up, and the finally block releases the lock
        // on both success and failure.
        jSample.getLock();
        final int kRows = 50;
        final int kCols = 100;
        JBook result = null;
        try {
            jSample.setShowEditBar(false);
            jSample.setShowEditBarCellRef(false);
            jSample.setShowTabs((short) 0);
            jSample.setShowTypeMarkers(false);
            jSample.setShowRowHeading(false);
            jSample.setAllowEditHeaders(false);
            jSample.setMaxRow(kRows);
            jSample.setMaxCol(kCols);

            for (int i = 0; i < kCols; i++) {
                // Every one of the 100 columns gets empty header text.
                jSample.setColText(i, "");
            }

            // The multiplication runs before the division so integer math keeps precision: at 96
            // dpi the preview is 288 by 144 pixels.
            int nLogDpi = getToolkit().getScreenResolution();
            Dimension dWindowSize =
                    new Dimension(nLogDpi * 300 / 100,
                            nLogDpi * 150 / 100);    // 3.0 in x 1.5 in
            jSample.setPreferredSize(dWindowSize);
            jSample.setDefaultFont(Locale.getFixedCharWidthFont(jSample.getBook().getGroup().
                    getUILocale()),
                    200);
            jSample.setColWidthAuto(0, 0, kCols, kRows, true);
            jSample.getBook().getSheet(0).setEnableProtection(true);
            jSample.setVisible(true);
            result = jSample;
        } catch (F1Exception f1jEx) {
            // Any F1Exception from the setup calls makes the method return null, so callers must
            // handle a missing preview.
            result = null;
        } finally {
            jSample.releaseLock();
        }
        return result;
    }

    //------------------------------------------------
    // private:
    private void childIsActive() {
        // Nothing happens once the book reference has been released. Otherwise the dialog's lock
        // is held around the notification and released even if the call throws.
        if (m_jBook != null) {
            getLock();
            try {
                m_jBook.childIsActive();
            } finally {
                releaseLock();
            }
        }
    }

    //------------------------------------------------
    //        protected:
    protected final JBook getJBook() {
        // Returns null after windowClosed has run.
        return m_jBook;
    }

}
