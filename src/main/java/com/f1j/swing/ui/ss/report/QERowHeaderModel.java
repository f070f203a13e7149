package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.InsertableTableModel;

/**
 * The row header model for the Field Table in the Query Editor.
 * Cells are never editable in the row header.
 */
class QERowHeaderModel extends InsertableTableModel
{
    /**
     * If a cell in the row header is ever editable.
     * @param nRow The row where the cell is located.
     * @param nCol The column where the cell is located.
     * @return Boolean indicating that the cell is not editable.
     */
    public boolean isCellEditable(int nRow, int nCol)
    {
        return false;
    }
}
