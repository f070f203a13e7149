/*
 * A preferences tab for the help browser and the help file path. init shows a missing (null)
 * preference as an empty field, and set writes both fields back, reporting any failure against the
 * field being stored.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.DialogDataException;

import javax.swing.JTextField;

class TabHelpPref extends Tab {

    private JTextField m_txtBrowser;
    private JTextField m_txtHelpPath;

    TabHelpPref( TabDialog owner ) {
        super( owner, Resources.rscTabHelpPref );
    }

    protected void initLayout() {
        super.initLayout();

        m_txtBrowser    = getJTextField( Resources.ctlBrowser );
        m_txtHelpPath   = getJTextField( Resources.ctlHelpFile );
    }

    public void init() {
        Preferences pref = Designer.getPreferences();
        String browser = pref.getBrowser();

        m_txtBrowser.setText( browser == null ? "" : browser );

        String path = pref.getHelpFilePath();
        m_txtHelpPath.setText( path == null ? "" : path );
    }

    public void set() throws Throwable {
        DialogDataException dlgException = createDialogDataException();

        try {
            // Each init comes before its setter so a failure names the right field. A failure on
            // the browser also leaves the help path unsaved.
            dlgException.init( m_txtBrowser, com.f1j.stdgui.designer.Resources.class, Resources.rscErrBrowser );
            Designer.getPreferences().setBrowser( m_txtBrowser.getText() );

            dlgException.init( m_txtHelpPath, com.f1j.stdgui.designer.Resources.class, Resources.rscErrHelpFilePath );
            Designer.getPreferences().setHelpFilePath( m_txtHelpPath.getText() );
        }
        catch( Throwable ex ) {
            // report the failure against the field that was being processed
            throw dlgException;
        }
    }
}
