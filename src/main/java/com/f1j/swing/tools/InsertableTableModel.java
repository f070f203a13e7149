package com.f1j.swing.tools;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
* Table model that supports inserting columns and hiding rows.
*/
public class InsertableTableModel extends AbstractTableModel {

    /**
     * Each element is one raw row stored as a Vector of cells, in actual (not visible) row order,
     * hidden rows included.
     */
    protected Vector dataVector;
    /**
     * One identifier per column in model order; getColumnName uses its toString().
     */
    protected Vector columnIdentifiers;
    /**
     * Null when the model was built without column info; getColumnInfo and setColumnInfo then
     * throw.
     */
    protected Vector columnInfo;

    private int colCount;
    private int actualRowCount;
    /**
     * Actual row indexes currently hidden, unsorted; only the first numHiddenRows entries are
     * valid.
     */
    private int [] hiddenRows;
    /**
     * Capacity of hiddenRows; it grows in ROW_MAP_BLOCK steps, e.g. 100 to 200 when the 101st row
     * is hidden.
     */
    private int rowMapCap = 100;
    private static final int ROW_MAP_BLOCK = 100;
    private int numHiddenRows = 0;
    /**
     * When set, column adds and deletes update this column model directly instead of firing a
     * structure change.
     */
    private TableColumnModel colModel;
    /**
     * Holds the cell value replaced by the most recent setValueAt call.
     */
    private Object m_lastObject = null;

    // constructors ------------------------------------
    /**
    * Creates an empty table model.
    */
    public InsertableTableModel() {
        this(false);
    }

    /**
    * Creates an empty table model with column info if
    * <code>hasColInfo</code> is true.
    */
    public InsertableTableModel(boolean hasColInfo) {
        dataVector = new Vector();
        columnIdentifiers = new Vector();
        if (hasColInfo) {
            columnInfo = new Vector();
        } else {
            columnInfo = null;
        }
        colCount = 0;
        actualRowCount = 0;
        hiddenRows = new int[rowMapCap];
    }

    // single column functions -------------------------
    /**
    * Adds the column to the table with the specified column identifier.
    * @return The column index where the column was added.
    */
    public int addColumn(Object columnIdentifier, Object[] colData) {
        return addColumn(columnIdentifier, convertToVector(colData), null, -1, null);
    }
    /**
    * Adds the column to the table with the specified column identifier and the
    * specified empty cell fill value.
    * @return The column index where the column was added.
    */
    public int addColumn(Object columnIdentifier, Object[] colData, Object emptyFillValue) {
        return addColumn(columnIdentifier, convertToVector(colData), null, -1, emptyFillValue);
    }
    /**
    * Adds the column to the table with the specified column identifier and the
    * specified column width.
    * @return The column index where the column was added.
    */
    public int addColumn(Object columnIdentifier, Object[] colData, int colWidth) {
        return addColumn(columnIdentifier, convertToVector(colData), null, colWidth, null);
    }
    /**
    * Adds the column to the table with the specified column identifier, the
    * specified column width, and the specified empty cell fill value.
    * @return The column index where the column was added.
    */
    public int addColumn(Object columnIdentifier, Object[] colData, int colWidth, Object emptyFillValue) {
        return addColumn(columnIdentifier, convertToVector(colData), null, colWidth, emptyFillValue);
    }
    /**
    * Adds the column to the table with the specified column identifier, the
    * specified column width, and the specified column info. Note that the
    * table model must support column info.
    * @return The column index where the column was added.
    */
    public int addColumn(Object columnIdentifier, Object[] colData, Object colInfo, int colWidth) {
        return addColumn(columnIdentifier, convertToVector(colData), colInfo, colWidth, null);
    }
    /**
    * Adds the column to the table with the specified column identifier, the
    * specified column width, the specified column info (must have column info
    * support), and specified empty cell fill value.
    * @return The column index where the column was added.
    */
    public int addColumn(Object columnIdentifier, Object[] colData, Object colInfo, int colWidth, Object emptyFillValue) {
        return addColumn(columnIdentifier, convertToVector(colData), colInfo, colWidth, emptyFillValue);
    }
    /**
    * Adds a row to the table with the same value in all cells.
    */
    public void addRow(Object rowValue) {
        Vector row;

        row = new Vector();
        for (int c = 0; c < colCount; c++) {
            row.addElement(rowValue);
        }
        addRow(row);
    }
    /**
    * Adds a row to the table with the specified values.
    */
    public void addRow(Object[] rowValues) {
        // Null cells are replaced with empty strings in the caller's own array before the copy is
        // made.
        for (int ii = 0; ii < rowValues.length; ii++) {
            if (rowValues[ii] == null) {
                rowValues[ii] = "";
            }
        }
        addRow(convertToVector(rowValues));
    }
    /**
    * Adds a row to the table with the specified values.
    */
    public void addRow(Vector rowValues) {
        // The row is stored as given, without padding to colCount, so a short row fails on later
        // cell access.
        dataVector.addElement(rowValues);
        actualRowCount++;
        // A structure change rather than a row insert is fired, so views rebuild all of their
        // state.
        fireTableStructureChanged();
    }

    public void removeAllRows() {
        dataVector.removeAllElements();
        actualRowCount = 0;
        numHiddenRows = 0;
        fireTableStructureChanged();
    }

    public void removeRow(int row) {
        // The index is an actual row; its hidden entry is dropped and hidden entries after it
        // shift down one row.
        int kk = 0;
        for (int ii = 0; ii < numHiddenRows; ii++) {
            if (hiddenRows[ii] != row) {
                hiddenRows[kk++] = hiddenRows[ii] > row ? hiddenRows[ii] - 1 : hiddenRows[ii];
            }
        }
        numHiddenRows = kk;
        dataVector.removeElementAt(row);
        actualRowCount--;
        fireTableStructureChanged();
    }
    /**
    * Get the value replaced by the last setValueAt()
    */
    public Object getLastObject() {
        return m_lastObject;
    }
    /**
    * Adds the column to the table with the specified column identifier
    * and the specified cell values.
    * @return The column index where the column was added.
    */
    public int addColumn(Object columnIdentifier, Vector colData) {
        return addColumn(columnIdentifier, colData, null, -1, null);
    }
    /**
    * Adds the column to the table with the specified column identifier
    * and the specified cell values and the specified empty cell fill value.
    * @return The column index where the column was added.
    */
    public int addColumn(Object columnIdentifier, Vector colData, Object emptyFillValue) {
        return addColumn(columnIdentifier, colData, null, -1, emptyFillValue);
    }
    /**
    * Adds the column to the table with the specified column identifier and the
    * specified cell values and the specified column width.
    * @return The column index where the column was added.
    */
    public int addColumn(Object columnIdentifier, Vector colData, int colWidth) {
        return addColumn(columnIdentifier, colData, null, colWidth, null);
    }
    /**
    * Adds the column to the table with the specified column identifier and the
    * specified cell values and the specified column width and the specified
    * empty cell fill value.
    * @return The column index where the column was added.
    */
    public int addColumn(Object columnIdentifier, Vector colData, int colWidth, Object emptyFillValue) {
        return addColumn(columnIdentifier, colData, null, colWidth, emptyFillValue);
    }
    /**
    * Adds the column to the table with the specified column identifier and the
    * specified cell values and the specified column width and the specified column
    * info. Note that the table model must support column info.
    * @return The column index where the column was added.
    */
    public int addColumn(Object columnIdentifier, Vector colData, Object colInfo, int colWidth) {
        return addColumn(columnIdentifier, colData, colInfo, colWidth, null);
    }
    /**
    * Adds the column to the table with the specified column identifier and the
    * specified cell values and the specified column width, the specified column
    * info (must have column info support), and specified empty cell fill value.
    * @return The column index where the column was added.
    */
    public int addColumn(Object columnIdentifier, Vector colData, Object colInfo, int colWidth, Object emptyFillValue) {

        // Data is added before colCount is bumped, so addColumnData sizes new rows using the old
        // column count.
        addColumnData(columnIdentifier, colData, colInfo, emptyFillValue);
        int newColIndex = colCount;
        colCount++;
        // Without a column model, listeners rebuild the columns; with one, a TableColumn is added
        // directly and no model event is fired.
        if (colModel == null) {
            fireTableStructureChanged();
        } else {
            TableColumn c = new TableColumn();
            // A width of zero or less keeps the TableColumn default width.
            if (colWidth > 0) {
                c.setPreferredWidth(colWidth);
            }
            c.setHeaderValue(getColumnName(newColIndex));
            c.setModelIndex(newColIndex);
            colModel.addColumn(c);
        }
        return newColIndex;
    }

    public void deleteColumn(int columnIndex) {
        // Indexes out of range are ignored silently.
        if (columnIndex > -1 && columnIndex < getColumnCount()) {
            int ii;
            int jj;

            // remove this column from the column identifiers.
            columnIdentifiers.removeElementAt(columnIndex);
            // remove this column from the column info
            if (columnInfo != null) {
                columnInfo.removeElementAt(columnIndex);
            }
            // remove the data from each vector
            for (ii = 0; ii < actualRowCount; ii++) {
                ((Vector)dataVector.elementAt(ii)).removeElementAt(columnIndex);
            }
            colCount--;
            // Removing the last column drops every row, including rows that were hidden.
            if (colCount == 0) {
                dataVector = new Vector();
                actualRowCount = 0;
            }
            if (colModel == null) {
                fireTableStructureChanged();
            } else {
                // jj holds the view position of the deleted column; model indexes above it shift
                // down by one so they keep matching the data.
                jj = -1;
                int numColumns = colModel.getColumnCount();
                for (ii = 0; ii < numColumns; ii++) {
                    int modelIndex = colModel.getColumn(ii).getModelIndex();
                    if (modelIndex > columnIndex) {
                        colModel.getColumn(ii).setModelIndex(modelIndex - 1);
                    } else if (modelIndex == columnIndex) {
                        jj = ii;
                    }
                }
                if (jj != -1) {
                    colModel.removeColumn(colModel.getColumn(jj));
                }
            }
        }
    }
    /**
    * Returns the underlying data vector.
    */
    public Vector getDataVector() {
        return dataVector;
    }

    public int getHiddenRowCount() {
        return numHiddenRows;
    }

    public void hideRow(int row) {
        boolean found = false;
        int ii;
        int visibleRow = -1;

        // The visible index is taken before the row is added to the hidden list; once hidden it
        // would map differently.
        if (row < actualRowCount) {
            visibleRow = getVisibleRow(row);
        }
        // check to see if it is not already hidden
        for (ii = 0; ii < numHiddenRows; ii++) {
            if (hiddenRows[ii] == row) {
                found = true;
                break;
            }
        }
        if (found) {
            return;
        }
        // check to see if we need to expand the row map
        if (numHiddenRows >= rowMapCap) {
            expandHiddenRows(numHiddenRows + 1);
        }
        hiddenRows[numHiddenRows] = row;
        numHiddenRows++;
        // Rows at or beyond actualRowCount may be recorded as hidden, but no event is fired for
        // them.
        if (visibleRow != -1) {
            // Send a table changed event.
            fireTableRowsDeleted(visibleRow, visibleRow);
        }
    }
    /**
    * Returns true
    */
    public boolean isCellEditable(int row, int column) {
        return true;
    }
    /**
    * Sets the table column model this is associated with. This allows
    * manipulation of the table model to affect the column model.
    */
    public void setTableColumnModel(TableColumnModel columnModel) {
        colModel = columnModel;
    }
    /**
    * This will unhide a hidden row. If the specified row is not currently
    * hidden then nothing happens.
    */
    public void unhideRow(int row) {
        int ii;
        int visibleRow;

        // locate this row in the hidden row array
        for (ii = 0; ii < numHiddenRows; ii++) {
            if (hiddenRows[ii] == row) {
                break;
            }
        }
        if (ii == numHiddenRows) {
            // the specified row is not in the list
            return;
        } else {
            // The later entries shift left one place to close the gap, so their order is kept.
            for (int jj = ii; jj < numHiddenRows - 1; jj++) {
                hiddenRows[jj] = hiddenRows[jj + 1];
            }
        }
        numHiddenRows--;
        // if out of bounds there is no need to fire a table changed event
        if (row < actualRowCount) {
            visibleRow = getVisibleRow(row);
            fireTableChanged(new TableModelEvent(this, visibleRow, visibleRow, - 1, TableModelEvent.INSERT));
        }
    }

    /**
     * Appends one cell per row, first adding rows when colData is longer than the table. Extra
     * rows get null in the existing columns.
     */
    private void addColumnData(Object columnIdentifier, Vector colData, Object colInfo, Object emptyFillValue) {
        Vector dataRow;
        int ii;

        // add to the identifiers and column info
        columnIdentifiers.addElement(columnIdentifier);
        if (columnInfo != null) {
            columnInfo.addElement(colInfo);
        }
        if (colData != null) {
            int newRowCount = colData.size();
            // add rows if the column has more cells than the table has rows
            if (newRowCount > actualRowCount) {
                // A null-filled array the size of the current column count; each new row gets its
                // own Vector copy of it.
                Object [] tmpArray = new Object[colCount];
                if (newRowCount > rowMapCap) {
                }
                // new rows get empty cells for the existing columns
                for (ii = actualRowCount; ii < newRowCount; ii++) {
                    dataVector.addElement(convertToVector(tmpArray));
                }
                actualRowCount = newRowCount;
            }
        }
        // add cells to the dataVector.
        for (ii = 0; ii < actualRowCount; ii++) {
            dataRow = (Vector)dataVector.elementAt(ii);
            // Rows past the end of colData, or every row when colData is null, receive
            // emptyFillValue.
            if (colData != null && ii < colData.size()) {
                dataRow.addElement(colData.elementAt(ii));
            } else {
                dataRow.addElement(emptyFillValue);
            }
        }
    }

    private void expandHiddenRows(int minSize) {
        int [] tmpArray;
        int ii;

        // Capacity grows in whole blocks until minSize fits, e.g. 100 with minSize 250 becomes
        // 300.
        while (rowMapCap < minSize) {
            rowMapCap += ROW_MAP_BLOCK;
        }
        tmpArray = new int[rowMapCap];
        for (ii = 0; ii < numHiddenRows; ii++) {
            tmpArray[ii] = hiddenRows[ii];
        }
        hiddenRows = tmpArray;
    }

    public int insertColumn(int columnIndex, Object columnIdentifier, Object[] colData) {
        return insertColumn(columnIndex, columnIdentifier, convertToVector(colData), null, -1, null);
    }

    public int insertColumn(int columnIndex, Object columnIdentifier, Object[] colData, Object emptyFillValue) {
        return insertColumn(columnIndex, columnIdentifier, convertToVector(colData), null, -1, emptyFillValue);
    }

    public int insertColumn(int columnIndex, Object columnIdentifier, Object[] colData, int colWidth) {
        return insertColumn(columnIndex, columnIdentifier, convertToVector(colData), null, colWidth, null);
    }

    public int insertColumn(int columnIndex, Object columnIdentifier, Object[] colData, int colWidth, Object emptyFillValue) {
        return insertColumn(columnIndex, columnIdentifier, convertToVector(colData), null, colWidth, emptyFillValue);
    }

    public int insertColumn(int columnIndex, Object columnIdentifier, Object[] colData, Object colInfo, int colWidth) {
        return insertColumn(columnIndex, columnIdentifier, convertToVector(colData), colInfo, colWidth, null);
    }

    public int insertColumn(int columnIndex, Object columnIdentifier, Object[] colData, Object colInfo, int colWidth, Object emptyFillValue) {
        return insertColumn(columnIndex, columnIdentifier, convertToVector(colData), colInfo, colWidth, emptyFillValue);
    }

    public int insertColumn(int columnIndex, Object columnIdentifier, Vector colData) {
        return insertColumn(columnIndex, columnIdentifier, colData, null, -1, null);
    }

    public int insertColumn(int columnIndex, Object columnIdentifier, Vector colData, Object emptyFillValue) {
        return insertColumn(columnIndex, columnIdentifier, colData, null, -1, emptyFillValue);
    }

    public int insertColumn(int columnIndex, Object columnIdentifier, Vector colData, int colWidth) {
        return insertColumn(columnIndex, columnIdentifier, colData, null, colWidth, null);
    }

    public int insertColumn(int columnIndex, Object columnIdentifier, Vector colData, int colWidth, Object emptyFillValue) {
        return insertColumn(columnIndex, columnIdentifier, colData, null, colWidth, emptyFillValue);
    }

    public int insertColumn(int columnIndex, Object columnIdentifier, Vector colData, Object colInfo, int colWidth) {
        return insertColumn(columnIndex, columnIdentifier, colData, colInfo, colWidth, null);
    }

    /**
     * With a column model the data is appended at the end of the model and only the view position
     * moves to columnIndex; without one the data itself moves to columnIndex.
     */
    public int insertColumn(int columnIndex, Object columnIdentifier, Vector colData, Object colInfo, int colWidth, Object emptyFillValue) {

        addColumnData(columnIdentifier, colData, colInfo, emptyFillValue);
        int newColIndex = 0;
        if (colModel == null) {
            // The views show the model order, so the appended cells move from the end to
            // columnIndex.
            newColIndex = columnIndex;
            columnIdentifiers.insertElementAt(columnIdentifiers.remove(colCount), columnIndex);
            if (columnInfo != null) {
                columnInfo.insertElementAt(columnInfo.remove(colCount), columnIndex);
            }
            for (int ii = 0; ii < actualRowCount; ii++) {
                Vector dataRow = (Vector)dataVector.elementAt(ii);
                dataRow.insertElementAt(dataRow.remove(dataRow.size() - 1), columnIndex);
            }
            colCount++;
            fireTableStructureChanged();
        } else {
            newColIndex = colCount;
            colCount++;
            TableColumn c = new TableColumn();
            if (colWidth > 0) {
                c.setPreferredWidth(colWidth);
            }
            c.setHeaderValue(getColumnName(newColIndex));
            c.setModelIndex(newColIndex);
            colModel.addColumn(c);
            // Model index newColIndex is also taken as the new column's view index, which holds
            // only while the view lists every model column in order.
            colModel.moveColumn(newColIndex, columnIndex);
        }
        return newColIndex;
    }

    public Object getValueAt(int row, int col) {
        return getValueAt(row, col, false);
    }

    public void setValueAt(Object aValue, int row, int col) {
        setValueAt(aValue, row, col, false, true);
    }

    /**
     * rawRow treats row as an actual row index; otherwise row is a visible index and is mapped
     * over hidden rows.
     */
    public void setValueAt(Object aValue, int row, int col, boolean rawRow, boolean fireUpdate) {
        int actualRow = 0;
        int visibleRow;
        Vector dataRow;

        if (rawRow) {
            actualRow = row;
        } else {
            actualRow = getActualRow(row);
        }
        dataRow = (Vector)dataVector.elementAt(actualRow);
        // The replaced value is saved before it is overwritten, so getLastObject can return it.
        m_lastObject = dataRow.elementAt(col);
        dataRow.setElementAt(aValue, col);
        if (fireUpdate) {
            visibleRow = getVisibleRow(actualRow);
            fireTableChanged(new TableModelEvent(this, visibleRow, visibleRow, col));
        }
    }

    public Object getValueAt(int row, int col, boolean rawRow) {
        int actualRow = 0;

        if (rawRow) {
            actualRow = row;
        } else {
            actualRow = getActualRow(row);
        }
        return ((Vector)dataVector.elementAt(actualRow)).elementAt(col);
    }

    /**
     * Adds one for each hidden row at or below the mapped row, repeating until it settles. E.g.
     * with row 2 hidden, visible 2 maps to 3; with rows 2 and 3 hidden, it maps to 4.
     */
    public int getActualRow(int visibleRow) {
        int actualRow = visibleRow;
        int prevRow;

        if (numHiddenRows == 0) {
            return visibleRow;
        }
        do {
            prevRow = actualRow;
            int count = 0;
            for (int ii = 0; ii < numHiddenRows; ii++) {
                if (hiddenRows[ii] <= prevRow) {
                    count++;
                }
            }
            actualRow = visibleRow + count;
        } while (actualRow != prevRow);
        return actualRow;
    }

    /**
     * Subtracts the number of hidden rows at or below actualRow. E.g. with rows 1 and 4 hidden,
     * actual 5 maps to visible 3. A hidden row counts itself, so it maps one below its own slot.
     */
    public int getVisibleRow(int actualRow) {
        int visibleRow = 0;

        if (numHiddenRows == 0) {
            return actualRow;
        }
        for (int ii = 0; ii < numHiddenRows; ii++) {
            if (hiddenRows[ii] <= actualRow) {
                visibleRow++;
            }
        }
        return actualRow - visibleRow;
    }

    public int getRowCount() {
        // Hidden entries past the end of the data are still subtracted, so the count can fall
        // below the number of rows actually shown.
        return actualRowCount - numHiddenRows;
    }

    public int getTotalRowCount() {
        return actualRowCount;
    }

    public int getColumnCount() {
        return colCount;
    }

    public String getColumnName(int columnIndex) {
        return columnIdentifiers.elementAt(columnIndex).toString();
    }

    public Object getColumnInfo(int columnIndex) {
        return columnInfo.elementAt(columnIndex);
    }

    /**
     * Remove then insert keeps the list size the same; the index must already exist.
     */
    public void setColumnInfo(int columnIndex, Object infoObj) {
        columnInfo.removeElementAt(columnIndex);
        columnInfo.insertElementAt(infoObj, columnIndex);
    }

    /**
     * A null array gives null, which the column methods treat as "no data" and use the fill value
     * instead.
     */
    protected static Vector convertToVector(Object[] strArray) {
        Vector copy;
        int ii;

        if (strArray == null) {
            return null;
        }
        copy = new Vector(strArray.length);
        for (ii = 0; ii < strArray.length; ii++) {
            copy.addElement(strArray[ii]);
        }
        return copy;
    }

}
