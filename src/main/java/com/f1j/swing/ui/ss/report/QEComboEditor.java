/*
 * Combo box editor for the field table that takes dragged column identifiers. Each constructor
 * passes its item source to DNDCombo and then calls init, which limits both the editor's drag
 * manager and the drop manager to the JDBC identifier flavor. A dropped identifier vector goes to
 * the field table's dropColumn for the column being edited.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.DNDCombo;
import com.f1j.util.F1Exception;

import java.awt.datatransfer.DataFlavor;
import java.util.Vector;

//
//    Editing combobox
//
public class QEComboEditor extends DNDCombo {

//
    // private data
    //
    private QEFieldTable m_table = null;

//
// Constructor
    //
    public QEComboEditor(Vector list, QEFieldTable table) {
        super(list, true, false);
        init(table);
    }

//
// Constructor
    //
    public QEComboEditor(Object[] list, QEFieldTable table) {
        super(list, true, false);
        init(table);
    }

//
// Constructor
    //
    public QEComboEditor(QEFieldTable table) {
        super(true, false);
        init(table);
    }

//
// Initialize object
    //
    private void init(QEFieldTable table) {
        m_table = table;

        // Initialize the transfer flavors
        DataFlavor[] dataFlavors = new DataFlavor[1];
        dataFlavors[0] = JdbcIdTransfer.kJdbcIdFlavor;
        // for dragging
        m_dndEditorManager.setFlavors(dataFlavors);
        // for dropping
        m_dndManager.setFlavors(dataFlavors);
    }

//
    // Transfer object dropped to combobox
    //
    @Override
    public void dropTo(Object val) {
        // Values of other types are ignored, and an F1Exception from dropColumn is caught here
        // without further handling.
        if (val instanceof JdbcIdTransfer.JdbcIdVector) {
            try {
                m_table.dropColumn(m_table.getEditingColumn(), (JdbcIdTransfer.JdbcIdVector) val);
            } catch (F1Exception fe) {
            }
        }
    }

}
