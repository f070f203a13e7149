/*
 * A preferences tab that shows and saves the undo limit, the recent-file count, the default file
 * location and the create-VTF flag. initLayout must run first to bind the fields to their resource
 * controls. init then fills them from the designer's undo manager and the shared Preferences, and
 * set writes them back in a fixed order.
 */
package com.f1j.swing.designer;

import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.tools.DialogDataException;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

class TabGeneralPref extends Tab {

    private JTextField m_txtUndoLimit;
    private JTextField m_txtRecentFile;
    private JTextField m_txtDefaultFile;
    private JCheckBox  m_chkCreateVTF;

    TabGeneralPref( TabDialog owner ) {
        super( owner, Resources.rscTabGeneralPref );
    }

    protected void initLayout() {
        super.initLayout();

        m_txtUndoLimit  = getJTextField( Resources.ctlUndoLimits );
        m_txtRecentFile = getJTextField( Resources.ctlRecentFile );
        m_txtDefaultFile = getJTextField( Resources.ctlDefaultFile );
        m_chkCreateVTF = getJCheckBox( Resources.ctlCreateVTFFile );
    }

    public void init() {
        // The undo manager reports 0 when undo is switched off, so the field then shows 0.
        m_txtUndoLimit.setText( Integer.toString( getDesigner().m_undoManager.getUndoLimit() ) );
        Preferences pref = Designer.getPreferences();
        m_txtRecentFile.setText( Integer.toString( pref.getRecentFileMaxCount() ) );
        m_txtDefaultFile.setText( pref.getDefaultFileLocation() );
        m_chkCreateVTF.setSelected( pref.isCreateVTF() );
        enableComponents();
    }

    public void actionPerformed( ActionEvent e ) {
        Object src = e.getSource();

        // Toggling the checkbox re-runs enableComponents before the base class sees the event.
        if( src == m_chkCreateVTF ) {
            enableComponents();
        }
        super.actionPerformed( e );
    }

    public void set() throws Throwable {
        // One exception object serves every field. Before each risky step, init points it at the
        // field being processed, so whatever the step throws is rethrown as an error about that
        // field.
        DialogDataException dlgException = createDialogDataException();

        try {
            dlgException.init( m_txtUndoLimit, com.f1j.stdgui.designer.Resources.class, Resources.rscErrUndoLimits );
            // setUndoLimit rejects values outside 0..100 and also stores the limit in Preferences.
            // For example, "150" fails here and is reported against the undo field, and none of
            // the later fields are saved.
            getDesigner().m_undoManager.setUndoLimit( text2Int( m_txtUndoLimit ) );
            dlgException.init( m_txtRecentFile, com.f1j.stdgui.designer.Resources.class, Resources.rscErrRecentFile );
            Designer.getPreferences().setRecentFileMaxCount( text2Int( m_txtRecentFile ) );
            dlgException.init( m_txtDefaultFile, com.f1j.stdgui.designer.Resources.class, Resources.rscErrDefaultFile );
            getDesigner().m_fileHelper.setDefaultFileLocation( m_txtDefaultFile.getText() );
            // This step has no init of its own, so a failure here is still reported against the
            // default-file field.
            Designer.getPreferences().setCreateVTF( m_chkCreateVTF.isSelected() );
        }
        catch( Throwable ex ) {
            // report the failure against the field that was being processed
            throw dlgException;
        }
    }
}
