/*
 * Connects model undoable edits to a Swing tools undo manager. Each edit is tagged with the child
 * frame that was active, so all edits for one frame can be dropped later. The inner manager exists
 * only while the limit is between 1 and 100. Setting the limit to 0 discards it, and every method
 * checks wantsUndoableEdit first, so they do nothing while undo is off.
 */
package com.f1j.swing.designer;

import com.f1j.mvc.UndoableEdit;
import com.f1j.mvc.UndoableEditListener;
import com.f1j.util.F1Exception;
import com.f1j.util.Obj;

import javax.swing.JInternalFrame;

class UndoManager implements UndoableEditListener {

    private Designer m_designer;
    private com.f1j.swing.tools.UndoManager m_undoManager;

    UndoManager( Designer designer ) {
        m_designer = designer;

        try {
            // If the stored limit is out of range, the F1Exception is ignored, m_undoManager stays
            // null and undo starts switched off.
            setUndoLimit( Designer.getPreferences().getUndoLimit() );
        } catch( F1Exception ex ) {
        }
    }

    public void clearUndoableEdits() {
        clearUndosLinkedToFrame( m_designer.getChildActivated() );
    }

    public void undoableEditHappened( UndoableEdit undoableEdit ) {
        if( wantsUndoableEdit() ) {
            // Ties the edit to the active child frame so clearUndosLinkedToFrame can remove it
            // later.
            com.f1j.swing.tools.UndoableEdit edit =
                    new com.f1j.swing.tools.UndoableEdit( undoableEdit, m_designer.getChildActivated() );

            m_undoManager.addEdit( edit );
        }
    }

    public boolean wantsUndoableEdit() {
        return m_undoManager != null;
    }

    //======================================================================
    // package methods

    void clearUndosLinkedToFrame( JInternalFrame frame ) {
        if( wantsUndoableEdit() ) {
            m_undoManager.discardEditsLinkedToFrame( frame );
        }
    }

    void fireUndoableEdit( UndoableEdit edit ) {
        // Null edits are filtered out here; undoableEditHappened does not check for null itself.
        if( edit != null && wantsUndoableEdit() ) {
            undoableEditHappened( edit );
        }
    }

    int getUndoLimit() {
        if( wantsUndoableEdit() ) {
            return m_undoManager.getLimit();
        }
        else {
            return 0;
        }
    }

    com.f1j.swing.tools.UndoManager getUndoManager() {
        return m_undoManager;
    }

    void redo() {
        if( wantsUndoableEdit() ) {
            m_undoManager.redo();
        }
    }

    void setUndoLimit( int undoLimit ) throws F1Exception {
        // The valid range is 0..100. An out-of-range value throws before any state changes or any
        // preference is saved.
        if( undoLimit < 0 || undoLimit > 100 ) {
            Obj.throwF1BadArgument();
        }
        // A limit of zero discards the whole history and drops the manager. A later nonzero limit
        // creates a fresh, empty manager.
        if( undoLimit == 0 ) {
            if( wantsUndoableEdit() ) {
                m_undoManager.discardAllEdits();
            }
            m_undoManager = null;
        }
        else {
            // The existing manager is kept when moving between nonzero limits, so only its limit
            // changes.
            if( m_undoManager == null ) {
                m_undoManager = new com.f1j.swing.tools.UndoManager();
            }
            m_undoManager.setLimit( undoLimit );
        }
        // The preference is saved only after the new limit has been applied.
        Designer.getPreferences().setUndoLimit( undoLimit );
    }

    void undo() {
        if( wantsUndoableEdit() ) {
            m_undoManager.undo();
        }
    }
}
