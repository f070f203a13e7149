/*
 * Lets the user edit the rows of a table-type report parameter in a dialog with one grid column
 * per table column of the parameter. The constructor reads headings and defaults from the
 * ReportParameter. createCustomControl builds the grid, initLayout fetches the Add and Delete
 * buttons and the null text, and init then fills the grid, so init must run after both. Rows come
 * either from the parameter's stored table values or from the string array given to the
 * constructor. The Add and Delete buttons change the rows. set() converts every non-empty row,
 * writes each value into the parameter's column parameters and keeps the converted rows for
 * getItems.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.ss.report.ReportParameter;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.EPropertyEditorType;
import com.f1j.swing.tools.TestCaseAPI;
import com.f1j.util.F1Exception;
import com.f1j.util.RscBase;
import com.f1j.util.RscDialog;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class TableParameterEditorDialog extends Dialog {

    private JButton m_btnAdd;

    private JButton m_btnDelete;

    private Table m_tabParameters;

    private final ReportParameter m_rp;

    /**
     * Rows given to the constructor; null makes init load rows from the parameter instead, and a
     * successful set() replaces them with the converted rows.
     */
    private String[][] m_strValues;

    private final String[] m_strHeadings;

    private final String[] m_strDefaults;

    /**
     * Text shown for a null value; it is passed to the input and output conversions, and it is
     * only set once initLayout has run.
     */
    private String m_strNull;

    public TableParameterEditorDialog(final Component comp, final JBook book, final ReportParameter rp,
        String[][] strTableValues) {
        super(comp, book, Resources.rscTableParameterEditorDialog);
        
        this.setResizable(true);

        // save the ReportParameter with the information about the table columns
        m_rp = rp;

        // add the columns headings
        m_strHeadings = getHeadings();

        // get default values
        m_strDefaults = getDefaults();

        // set the table values
        m_strValues = strTableValues;
    }

    /**
     * Each heading is the column parameter's display name, or its name when no display name is
     * set.
     */
    private String[] getHeadings() {

        String[] strHeadings = new String[m_rp.getTableColumnCount()];

        for (int i = 0; i < strHeadings.length; i++) {

            // get the displayname
            strHeadings[i] = m_rp.getTableParameter(i).getDisplayName();

            if (strHeadings[i] == null) {
                strHeadings[i] = m_rp.getTableParameter(i).getName();
            }
        }
        return strHeadings;
    }

    /**
     * A null default becomes an empty string, so a row added with the Add button holds "" rather
     * than null cells.
     */
    private String[] getDefaults() {

        String[] strDefaults = new String[m_rp.getTableColumnCount()];

        for (int i = 0; i < strDefaults.length; i++) {

            // get the default value for each column
            strDefaults[i] = m_rp.getTableParameter(i).getDefaultValueLocal();

            if (strDefaults[i] == null) {
                strDefaults[i] = "";
            }
        }
        return strDefaults;
    }

    /**
     * Only the control with resource ID tabParams gets the grid; the scroll pane is handed to the
     * table before setWidths sizes the columns against it.
     */
    public JComponent createCustomControl(final RscDialog rsc) {

        if (rsc.m_nID == Resources.tabParams) {

            // create the table
            m_tabParameters = new Table(getJBook(), m_strHeadings, m_rp);

            JScrollPane js = new JScrollPane(m_tabParameters);

            m_tabParameters.setScrollPane(js);
            m_tabParameters.setWidths();

            return js;
        }
        else {
            return super.createCustomControl(rsc);
        }
    }

    protected void initLayout() {

        super.initLayout();

        // get the buttons
        m_btnAdd = getJButton(Resources.btnAdd);
        m_btnDelete = getJButton(Resources.btnDelete);

        m_strNull = getImplString(Resources.rscODANullString);
    }

    public void init() {

        // Stored values are turned into editor text per column, with null shown as m_strNull.
        if (m_strValues == null) {

            // get information on the table
            int iRowCount = m_rp.getTableRowCount();
            int iColCount = m_rp.getTableColumnCount();

            // One rowData array is refilled for every row before it is passed to addRow.
            String[] rowData = new String[iColCount];

            for (int i = 0; i < iRowCount; i++) {

                for (int j = 0; j < iColCount; j++) {
                    // get proper display format for parameter
                    rowData[j] = m_rp.getTableParameter(j).getImpl()
                        .getEditorInputValue(m_rp.getTableValueLocal(i, j), m_strNull);
                }

                m_tabParameters.addRow(rowData);
            }
        }
        else {
            // get information on the table
            int iRowCount = m_strValues.length;
            int iColCount = m_rp.getTableColumnCount();

            String[] rowData = new String[iColCount];

            for (int i = 0; i < iRowCount; i++) {

                for (int j = 0; j < iColCount; j++) {
                    // Each passed-in row must hold at least as many entries as the parameter has
                    // columns, or this index fails.
                    rowData[j] = m_strValues[i][j];
                }

                m_tabParameters.addRow(rowData);
            }
        }
        // The last addRow left its row selected, so this enables Delete when rows were loaded.
        updateButtons();
    }

    /**
     * A row counts as empty only when every cell returns null; a row with any non-null cell is
     * kept by set().
     */
    private boolean isRowEmpty(final int iRow) {

        int iCol;
        final int iColCount = m_rp.getTableColumnCount();

        for (iCol = 0; iCol < iColCount; iCol++) {

            if (m_tabParameters.getStringAt(iRow, iCol) != null) {
                return false;
            }
        }
        return true;
    }

    private int getNonEmptyRowCount() {

        int iRowCount = m_tabParameters.getRowCount();
        int iNonEmptyRowCount = 0;
        int i;

        for (i = 0; i < iRowCount; i++) {

            if (!isRowEmpty(i)) {
                iNonEmptyRowCount++;
            }
        }
        return iNonEmptyRowCount;
    }

    /**
     * Stopping the edit first commits the text of a cell still being typed into the model before
     * it is read.
     */
    public void set() throws Throwable {

        // force editing to stop
        m_tabParameters.stopEditing();

        // get the column count
        final int iColCount = m_rp.getTableColumnCount();

        final int iRowCount = m_tabParameters.getRowCount();

        // The output array holds only non-empty rows; k is its row index and can lag behind i when
        // blank rows are skipped. For example, grid rows 0 and 2 filled and row 1 blank give two
        // output rows, k 0 and 1.
        final String[][] strValues = new String[getNonEmptyRowCount()][iColCount];

        int k = 0;
        int i = 0;
        // i and j are declared outside the try so the catch block can name the cell whose
        // conversion failed.
        int j = 0;

        try {

            k = 0;

            for (i = 0; i < iRowCount; i++) {
                if (!isRowEmpty(i)) {
                    for (j = 0; j < iColCount; j++) {
                        strValues[k][j] = m_rp.getTableParameter(j).getImpl()
                            .getEditorOutputValue(m_tabParameters.getStringAt(i, j, false), m_strNull);

                        // Now we need to update the value of the table parameter in the report parameter
                        // through the setter function(s)
                        m_rp.getTableParameter(j).setValueLocal(strValues[k][j]);
                    }
                    k++;
                }
            }
            m_strValues = strValues;
        }
        catch (F1Exception e) {

            // When conversion throws, m_strValues keeps its earlier rows. The error message shows
            // the raw cell text, with "" for null, and the column heading.
            String strError = m_tabParameters.getStringAt(i, j);

            if (strError == null) {
                strError = "";
            }
            throw new DialogDataException(m_tabParameters, RscBase.formatString(getImplString(Resources.rscInvalidTableParameterValue),
                strError, m_strHeadings[j]));
        }
    }

    /**
     * Returns the rows from the last successful set(), or the constructor's array if set() has not
     * succeeded yet.
     */
    String[][] getItems() {

        return m_strValues;
    }

    /**
     * The button state is refreshed after every action because adding selects the new row and
     * deleting can leave no selection.
     */
    public void actionPerformed(final ActionEvent e) {

        if (e.getSource() == m_btnAdd) {
            m_tabParameters.addRow(m_strDefaults);
        }
        else if (e.getSource() == m_btnDelete) {
            m_tabParameters.deleteRow();
        }
        updateButtons();
        super.actionPerformed(e);
    }

    private void updateButtons() {
        m_btnDelete.setEnabled(m_tabParameters.canDeleteRow());
    }

    /**
     * Typed subclass so Table can cast its model to reach addRow and removeRow.
     */
    private static class TableModel extends DataTableModel {

        private TableModel(final String[] strHeadings) {
            super(strHeadings);
        }
    }

    /**
     * Grid holding one editor type and one editor component per parameter column, chosen from that
     * column's table parameter.
     */
    private static class Table extends DataTable {

        private JBook m_jBook;

        private EPropertyEditorType[] m_eTypes;

        private Table(final JBook book, final String[] strHeadings, final ReportParameter rp) {
            super(new TableModel(strHeadings), true);

            m_jBook = book;

            final FontMetrics fm = getFontMetrics(getFont());

            m_eTypes = new EPropertyEditorType[rp.getTableColumnCount()];

            for (int i = 0; i < m_eTypes.length; i++) {

                setMinWidth(i, fm.stringWidth(strHeadings[i] + 10));

                m_eTypes[i] = EPropertyEditorType.getEditorType(rp.getTableParameter(i));

                // Each column's editor component receives that column's list items.
                addEditor(m_eTypes[i].getEditorComponent(m_jBook, null, rp.getTableParameter(i)
                    .getListItemsLocal()), i);
            }
        }

        /**
         * Returns the cell text and checks it with the column's editor type; null cells skip the
         * check and come back as null.
         */
        private String getValue(final int iRow, final int iCol) throws DialogDataException {

            final String strValue = getStringAt(iRow, iCol);

            if (strValue != null) {
                m_eTypes[iCol].validate(m_jBook, strValue);
            }

            return strValue;
        }

        /**
         * Editing is stopped before the model changes. The new last row is selected, and editing
         * of its first cell is queued so it starts after the table has handled the insert.
         */
        private void addRow(final String[] strValues) {
            stopEditing();
            ((TableModel) getModel()).addRow(strValues);
            final int iRow = getRowCount() - 1;
            getSelectionModel().setSelectionInterval(iRow, iRow);
            SwingUtilities.invokeLater(new EditCell(this, iRow, 0));
        }

        /**
         * Does nothing when no row is selected.
         */
        private void deleteRow() {
            stopEditing();
            if (getSelectedRow() >= 0) {
                ((TableModel) getModel()).removeRow(getSelectedRow());
            }
        }

        private boolean canDeleteRow() {
            return getSelectedRow() >= 0 && getSelectedRow() < getRowCount();
        }
    }

    /**
     * Queued task that starts editing one cell and moves focus to its editor component.
     */
    private static class EditCell implements Runnable {

        private final Table m_table;

        private final int m_iRow;

        private final int m_iColumn;

        private EditCell(final Table table, final int iRow, final int iColumn) {
            m_table = table;
            m_iRow = iRow;
            m_iColumn = iColumn;
        }

        public void run() {

            m_table.editCellAt(m_iRow, m_iColumn);

            final TableCellEditor editor = m_table.getCellEditor(m_iRow, m_iColumn);

            if (editor instanceof DefaultCellEditor) {

                final Component cell = ((DefaultCellEditor) editor).getComponent();

                cell.requestFocus();

                if (cell instanceof JTextField) {

                    final JTextField textField = (JTextField) cell;

                    // The text field is loaded with the cell's text and fully selected, so typing
                    // replaces it.
                    textField.setText(m_table.getStringAt(m_iRow, m_iColumn));
                    textField.selectAll();

                }
                else if (cell instanceof JComboBox) {
                    
                    final JComboBox comboBox = (JComboBox) cell;
                    // A combo box editor selects the item equal to the cell's text.
                    comboBox.setSelectedItem(m_table.getStringAt(m_iRow, m_iColumn));
                }
            }
        }
    }

    protected TestCaseAPI createTestCaseAPI() {
        return new TestCaseAPIImpl();
    }

    /**
     * Test hook exposing the Add and Delete buttons and a way to start editing a cell.
     */
    class TestCaseAPIImpl extends com.f1j.swing.tools.Dialog.TestCaseAPIImpl {

        /**
         * The constructor.
         */
        TestCaseAPIImpl() {
            super();
        }

        JButton getDeleteButton() {
            return m_btnDelete;
        }

        JButton getAddButton() {
            return m_btnAdd;
        }

        void editCellAt(final int iRow, final int iCol) {
            // The cell is set to "Editing" before the edit task is queued, so the editor opens
            // showing that text.
            m_tabParameters.setValueAt("Editing", iRow, iCol);
            SwingUtilities.invokeLater(new EditCell(m_tabParameters, iRow, iCol));
        }
    }
}
