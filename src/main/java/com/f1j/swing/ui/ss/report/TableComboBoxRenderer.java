/*
 * Renders table cells with combo boxes registered per column index. Each call finds the box for
 * the column, loads the cell value into it and enables it by the cell's editability. It returns
 * that same box, so one instance draws every row of its column.
 */
package com.f1j.swing.ui.ss.report;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** Renders table cells with the TableComboBox registered for each column. */

public class TableComboBoxRenderer implements TableCellRenderer {
    private TableComboBox m_cbx[];
    private int m_iCols[];


    /**
     * Both arrays grow by one together and stay index-aligned. Registering a column twice adds a
     * second box that getComboBox never reaches.
     */
    public void add(TableComboBox tcb, int iCol){
        if(m_cbx == null){
            m_cbx = new TableComboBox[1];
            m_cbx[0] = tcb;

            m_iCols = new int[1];
            m_iCols[0] = iCol;
        }else{
            TableComboBox newCbx[];
            newCbx = new TableComboBox[m_cbx.length + 1];
            System.arraycopy(m_cbx, 0, newCbx, 0, m_cbx.length);
            newCbx[m_cbx.length] = tcb;
            m_cbx = newCbx;

            int idx[] = new int[m_iCols.length +1];
            System.arraycopy(m_iCols, 0, idx, 0, m_iCols.length);
            idx[m_iCols.length] = iCol;
            m_iCols = idx;
        }
    }

    /**
     * Returns the first box registered for the column, or null if none is registered. m_cbx is
     * null until the first add, and the renderer uses the result unchecked, so every rendered
     * column must be added first.
     */
    private TableComboBox getComboBox(int column){
        for(int i = 0; i < m_cbx.length; i++){
            if(column == m_iCols[i]){
                return m_cbx[i];
            }
        }

        return null;
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {

        TableComboBox comboBox = getComboBox(column);

        // A null value leaves the selection from the previously rendered row in place on the
        // shared box.
        if(value != null) {
            if(value instanceof TableComboBoxModel){
                comboBox.setSelectedItem(((TableComboBoxModel)value).getSelectedItem());
            }else if(value instanceof IdentifierComboBoxModel){
                comboBox.setSelectedItem(((IdentifierComboBoxModel)value).getSelectedId());
            }else{
                // Any other value resets the box: empty text if it is editable, otherwise the
                // first item.
                if(comboBox.isEditable()) comboBox.setSelectedItem("");
                else                      comboBox.setSelectedIndex(0);
            }
        }

        // The box looks enabled only where the table model allows editing that cell.
        comboBox.setEnabled(table.getModel().isCellEditable(row, column));

        return comboBox;
    }
}
