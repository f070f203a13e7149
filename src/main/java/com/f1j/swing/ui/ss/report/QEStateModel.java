/*
 * Keeps a grid-shaped editing model of a query: each column is one query field, and fixed rows
 * hold its table, field, total, sort, show flag and alias, followed by criteria rows, one per
 * filter level. Construction copies the show-totals flag from a QueryState. setTable binds a
 * JTable and loads the grid from the state, using the translator, so setTranslator must come
 * first; setTable must also precede addColumn and saveState, which read the view's column order.
 * JTable edits pass through TableModelWrapper to per-row setters that normalize values and report
 * problems to listeners as events. saveState clears the state's fields, filters and sorts and
 * rebuilds them from the grid in view column order.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Column;
import com.f1j.data.jdbc.Identifier;
import com.f1j.data.jdbc.QueryField;
import com.f1j.data.jdbc.QueryFilter;
import com.f1j.data.jdbc.QuerySort;
import com.f1j.data.jdbc.QueryState;
import com.f1j.data.jdbc.Table;
import com.f1j.data.query.ESortType;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.query.ParameterParser;
import com.f1j.swing.tools.InsertableTableModel;
import com.f1j.util.F1Exception;
import com.f1j.util.StringHelpers;

import java.util.EventListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

class QEStateModel {

    /**
     * These are actual model row indexes. Because the total row can be hidden, the index a JTable
     * sees may differ and has to be mapped back with getActualRow.
     */
    static final int TABLE_ROW = 0;
    static final int FIELD_ROW = 1;
    static final int TOTAL_ROW = 2;
    static final int SORT_ROW = 3;
    static final int SHOW_ROW = 4;
    static final int ALIAS_ROW = 5;
    static final int START_CRITERIA = 6;
    private final  QueryState m_state;
    private boolean m_bShowTotals;
    /**
     * Scratch list for parameter extraction in setCriteriaValueAt; it is cleared before each use.
     */
    private final List m_tempParamVector = new Vector();

    private JTable m_table;
    private InsertableTableModel m_model = new InsertableTableModel(true);
    /**
     * This wrapper, not m_model, is the model given to the JTable, so user edits go through the
     * row setters below.
     */
    private TableModelWrapper m_tmWrapper;


    private final QEStateModelListenerList m_listeners = new QEStateModelListenerList(this);
    private Transerator m_trans;
    private String m_parameterLabel = "Parameter";

    QEStateModel(QueryState state) {
        m_state = state;
        // When totals are off the total row is hidden, which shifts every visible row below it up
        // by one.
        m_bShowTotals = m_state.getShowTotals();
        if (m_bShowTotals)
            m_model.unhideRow(TOTAL_ROW);
        else
            m_model.hideRow(TOTAL_ROW);
        m_tmWrapper = new TableModelWrapper(m_model);
    }

    void setTranslator(Transerator t) {
        m_trans = t;
    }

    void setTable(JTable t) { 
        m_table = t;
        // init() fills one grid column per state field, and it needs both the column model and the
        // translator already in place.
        m_model.setTableColumnModel(m_table.getColumnModel());

        // now that all objects are in place, we have to init() the cells
        init();
    }

    // These methods define an interface to the query state.
    // Currently they are just dumb pass throughs to our inner table model
    Object getValueAt(int row, int column) {
        return m_model.getValueAt(row, column, true);
    }

    void setValueAt(Object obj, int row, int col) {
        m_model.setValueAt(obj, row, col, true, true);
    }

    int getActualRow(int row) {
        return m_model.getActualRow(row);
    }

    /**
     * Returns the view index of the column that now holds the new field. Every write goes through
     * the wrapper, so the field setter also fills the table, total and show cells. With no
     * columns, one is added and model column 0 is used. An empty last column (null or "") is
     * reused; a last column with text causes a new column to be appended. For example, with three
     * columns whose last field is "", the field goes into view column 2 and 2 is returned.
     */
    int addColumn(Identifier tableOrColumn) throws F1Exception {
        int rv;
        if (m_tmWrapper.getColumnCount() > 0) {
            // If we have columns and the last one is fully empty then use it.
        	int oldLastColumn = m_tmWrapper.getColumnCount() - 1;
            Object fieldEntry =
                m_tmWrapper.getValueAt(FIELD_ROW, m_table.convertColumnIndexToModel(oldLastColumn));
            if (fieldEntry == null) {
                m_tmWrapper.setValueAt(
                        tableOrColumn.toNormalizedColumn(m_state, false),
                        FIELD_ROW,
                        oldLastColumn);
            } else {
                if (((String)fieldEntry).length() > 0) {
                    oldLastColumn = insertEmptyColumn(-1);
                }
                m_tmWrapper.setValueAt(
                        tableOrColumn.toNormalizedColumn(m_state, false),
                        FIELD_ROW,
                        m_table.convertColumnIndexToModel(oldLastColumn));
            }
            rv = oldLastColumn;
        } else {
            insertEmptyColumn(-1);
            m_tmWrapper.setValueAt(
                    tableOrColumn.toNormalizedColumn(m_state, false),
                    FIELD_ROW,
                    0);
            rv = 0;
        }
        return rv;
    }

    /**
     * A value of -1 appends the column; any other value inserts it at that index. The column info
     * starts as FALSE, meaning the column has no field yet; setFieldValueAt switches it to TRUE
     * and ticks show the first time a field is entered.
     */
    int insertEmptyColumn(int col) throws F1Exception {
        Boolean colInfo = Boolean.FALSE;
        Object[] newCol = {
                "", // table at 0
                "", // field at 1
                "", // total at 2
                "", // sort at 3
                Boolean.FALSE, // show at 4 : default to false
            	null, // alias at 5
                "", "", "", "", "", "" // criteria at 6 - 11 (12 rows)
        };
        return col == -1 ?
               m_model.addColumn(" ", newCol, colInfo, 100) :
                   m_model.insertColumn(col, " ", newCol, colInfo, 100);
    }


    String idToString(Identifier ident) {
        return ident.toNormalizedColumn(m_state, false);
    }

    void deleteColumn(int col) throws F1Exception {
        // The last remaining column is blanked instead of removed, so the grid never drops to zero
        // columns. These are direct model writes, so no row setter validation or error event
        // happens.
        if (m_model.getColumnCount() == 1) {
            // delete things one by one
            m_model.setValueAt("", FIELD_ROW, col);
            m_model.setValueAt("", TABLE_ROW, col);
            m_model.setValueAt("", SORT_ROW, col);
            m_model.setValueAt("", TOTAL_ROW, col);
            m_model.setValueAt(Boolean.FALSE, SHOW_ROW, col);
            m_model.setValueAt("", ALIAS_ROW, col);
            // This clears every criteria row up to the model's current row count, including rows
            // that init added beyond the default ones.
            for (int i = START_CRITERIA, sz = m_model.getTotalRowCount(); i < sz; ++i) {
                m_model.setValueAt("", i, col);
            }
        } else {
            m_model.deleteColumn(col);
        }
    }

    /**
     * Returns the normalized name of the loaded column matching the trimmed text, or the text
     * unchanged when no column matches, as happens for an alias.
     */
    String checkFieldName(String nameOrAlias) {
        String rv = nameOrAlias;
        Column col = m_state.getLoadedColumn(nameOrAlias.trim());
        if (col != null)
            rv = col.getIdentifier().toNormalizedString(m_state, false, false, false, true);
        return rv;
    }

    void setParameterLabel(String s) {
        m_parameterLabel = s;
    }

    TableModel getTableModel() { 
       return m_tmWrapper;
    }

    QueryState getQueryState() {
        return m_state;
    }

    String[] getColumnList(int row) {
        // The argument is used as a grid column index: the table cell of that column is read, and
        // only a shown table counts.
        return m_state.getColumnNames(getTableFromTableRow(row, true));
    }

    String getString(int row, int col) {
        // Returns null for cells that are not strings, such as the Boolean show cell or a Table
        // object in the table row.
        return getString(getValueAt(row, col));
    }

    Vector getTableList() {
        return m_state.getTables(true, true, true, true);
    }

    boolean isShowTotals() {
        return m_bShowTotals;
    }

    void setShowTotals(boolean bShowTotals) throws QEStateModelException {
        if (m_bShowTotals != bShowTotals) {
            m_bShowTotals = bShowTotals;
            // Totals cannot be turned on while any column's field resolves to *; the first such
            // column makes this throw ERROR_ALL_INVALID_IN_TOTALS.
            if (m_bShowTotals) { // must have 0 *s
            	for (int i = 0; i < m_model.getColumnCount(); ++i) {
                    if (isAll(i)) {
                        throw new QEStateModelException(QueryEditor.Error.ERROR_ALL_INVALID_IN_TOTALS);
                    }
                }
            }
            if (m_bShowTotals)
                m_model.unhideRow(TOTAL_ROW);
            else
                m_model.hideRow(TOTAL_ROW);
        }
    }

    boolean useStringAggregates(int column)
    {        
        // This is true only when the field cell names a known column of string type; empty fields
        // and aliases give false.
        Column col = m_state.getColumn(getString(FIELD_ROW, column));
        if(col != null && (col.isStringType()))
        {
            return true;
        }
        else
            return false;
    }

    // listener
    void addListener(QEStateModelListener obs) {
        m_listeners.addListener(obs);
    }

    void removeListener(QEStateModelListener obs) {
        m_listeners.removeListener(obs);
    }

    Table getTable(int col) {
        // Returns the table of the column resolved from the field and table cells, or null when no
        // column resolves.
        Column c = m_state.getColumn(getTableIdentifer(col));
        return c != null ? c.getTable() : null;
    }

    /**
     * Return an identifier representing the column specified by the given table column index.
     *
     * @return a table-qualified Identifier.
     */
    private Identifier getTableIdentifer(int tableCol) {
        // first, check the column name to see if it already has a table associated with it.
        Identifier tableIdent =  m_state.makeJdbcIdentifier(getString(FIELD_ROW, tableCol));

        // An unqualified field such as NAME is qualified with the table cell's table, for example
        // EMP.NAME, but only when the state knows that combined column; otherwise the unqualified
        // identifier is returned.
        if (tableIdent.getTable() == null) {
            // no table associated with the field.  Check the table row to see if it is
            // associated its own table identifier.
            Object cellVal = m_model.getValueAt(TABLE_ROW, tableCol);
            if (cellVal instanceof Table) {
                // just create a new identifier for the column using the table identifier.
                Table table = (Table)cellVal;
                Identifier id = new Identifier(table.getIdentifier(), tableIdent.getColumn());
                if (m_state.getColumn(id) != null) {
                    // this is a valid identifier, use it.
                    tableIdent = id;
                }
            }
        }
        return tableIdent;
    }

    boolean isInQuery(Column col) {
        for (int i = 0; i < m_model.getColumnCount(); ++i) {
            String fieldColumnName = getString(FIELD_ROW, i);
            Column c = m_state.getLoadedColumn(fieldColumnName);
            // Empty fields and aliases resolve to a null column here, which never equals the given
            // column.
            if (col.equals((Object) c))
                return true;
        }
        return false;
    }

    void removeTable(Table t) throws F1Exception
    {
        // Columns are walked from last to first so that deleting a column does not shift the
        // indexes still to be visited.
        for(int col = m_model.getColumnCount(); --col >= 0;)
        {
            String s = getString(FIELD_ROW, col);
            if(s != null)
            {
                Column c = m_state.getColumn(s);
                if(c != null)
                {
                    // Tables are compared by name here, and a matching column is deleted outright.
                    // Columns whose field does not belong to t but whose table cell equals t only
                    // have that cell cleared.
                    if(c.getTable().getName().equals(t.getName()))
                    {
                        deleteColumn(col);
                        continue;
                    }
                }
            }
            if(t.equals((Object) getTableFromTableRow(col, false)))
                m_model.setValueAt("", TABLE_ROW, col);
        }
    }

    boolean isValidCriteria(String word) {
        boolean rv = true;
        word = word.trim();
        // Plain text is always accepted; only parameter syntax is checked against the book's
        // group.
        if (ParameterParser.isParameter(word))
            rv = ParameterParser.isValidName(m_state.getBook().getGroup(), word);
        return rv;
    }

    /**
     * Removing all fields, filters and sorts first makes the save a full rebuild. If a later step
     * throws, the state has already been rewritten.
     */
    void saveState(int iSaveDlgResult) throws F1Exception, QEStateModelException {
        m_state.setParameterLabel(m_parameterLabel);
        m_state.removeAllFields();
        m_state.removeAllFilters();
        m_state.removeAllSorts();
        m_state.setShowTotals(m_bShowTotals);

        String sFilter;
        int numShown=0; // used to determine if any columns were selected for display
        // Looping in view order makes both the field order and the sort positions (i) follow the
        // columns as the user arranged them on screen.
        for (int i = 0, sz = m_table.getColumnCount(); i < sz; ++i) {
            int actualCol = m_table.convertColumnIndexToModel(i);
            QueryField f = createQueryField(actualCol);
            // Columns with an empty field produce no QueryField and are skipped entirely, criteria
            // included.
            if (f != null) {
                m_state.setField(f, -1);

                if (f.getSortType().isSorting())
                    m_state.addSort(f, i, f.getSortType());

                if (f.isShown())
                    numShown++;

                for (int nCritRow = START_CRITERIA, sz2 = m_model.getTotalRowCount(); nCritRow < sz2; ++nCritRow) {
                    sFilter = getString(nCritRow, actualCol);
                    if (!StringHelpers.isNullOrEmpty(sFilter))
                        addFilter(f, sFilter, nCritRow - START_CRITERIA);
                }
            }
        }
        checkParameters();
        // The at-least-one-shown rule is enforced only when the result code is 2, and only after
        // parameters have passed.
        if(numShown == 0 && iSaveDlgResult == 2) 
            throw new QEStateModelException(QueryEditor.Error.ERROR_ONE_ITEM_MUST_BE_SELECTED);
    }

    private void checkParameters() throws F1Exception, QEStateModelException {
        // The SQL is generated so that the state's parameter list is filled in; the first
        // parameter with an invalid name then throws.
        m_state.generateSQL(); // force parameter information
        List v = m_state.getParameters();
        if (v != null) {
            for (int i = 0; i < v.size(); ++i) {
                com.f1j.data.query.ParameterInfo pi = (com.f1j.data.query.ParameterInfo)v.get(i);
                if (!ParameterParser.isValidName(m_state.getBook().getGroup(), pi.getName()))
                    throw new QEStateModelException(QueryEditor.Error.ERROR_INVALID_PARAMETER);
            }
        }
    }
    private static String getString(Object o) { 
       return o instanceof String ? (String)o : null;
    }

    /**
     * Joins each filter's type and comparison strings with " AND "; a null list gives "". Only a
     * single filter is simplified for display: if its text is ="abc", it shows as 'abc'.
     */
    private String createFilter(List v) {
        StringBuffer rv = new StringBuffer("");
        int sz = v == null ? 0 : v.size();
        for (int i = 0; i < sz; ++i) {
            QueryFilter f = (QueryFilter)v.get(i);
            if (i > 0)
                rv.append(" AND ");
            rv.append(f.getTypeString());
            rv.append(f.getComparisonString());
        }
        if (sz == 1)
            return filterQuotes(filterEquals(rv.toString()));
        else
            return rv.toString();
    }

    private void addFilter(QueryField f, String criteria, int row) {
        StringBuffer sb = new StringBuffer();
        // The caller passes only non-empty criteria, so charAt(0) is safe here. Because && binds
        // tighter than ||, the ad-hoc test applies only to the '{' case. For example, 5 becomes =5
        // and 'x' becomes ='x', while text such as >5 is left as is.
        char ch = criteria.charAt(0);
        if (Character.isDigit(ch)|| ch == '"' || ch == '\'' || ch == ':' || ch == '?' || ch == '{' && !QueryFilter.isAdHoc(criteria))
            sb.append('=');
        sb.append(criteria);
        // The row argument is the filter level, so criteria on the same grid row become one level
        // across fields.
        m_state.addFilter(f, -1, sb.toString(), row, (short) -1);
    }

    private void init() {
        try {
            try {
                // A * field with totals on is ignored here so that loading can continue.
                setShowTotals(m_state.getShowTotals());
            } catch (QEStateModelException pe) {
            /*ignore*/
            }
            m_state.normalizeSortingAndGroupingFields();
            int sz = m_state.getFieldsCount();
            for (int i = 0; i < sz; i++) {
                QueryField f = m_state.getField(i);
                insertEmptyColumn(-1);
                // setFieldValueAt also fills the table cell, a default total and column info, and
                // ticks show; the next line then overwrites show with the field's stored value.
                setFieldValueAt(f.getNormalizedName(), i);
                setShowValueAt(f.isShown() ? Boolean.TRUE : Boolean.FALSE, i);

                if (f.getAlias() != null) {
                    setAliasValueAt(f.getAlias(),i);
                }
                // Only field types 1 and 2 get a total cell; these are the types createQueryField
                // builds for loaded columns with totals and for free text.
                if (isShowTotals() && (f.getType() == 1 || f.getType() == 2))
                    setTotalValueAt(m_trans.getAggregateString(f.getAggregateType()), i);
                for (int nCrit = 0, nCritRow = START_CRITERIA; nCrit <= f.getMaxFilterLevel(); ++nCritRow, ++nCrit) {
                    // Rows are added on demand. For example, with 12 rows and a maximum filter
                    // level of 7, levels 6 and 7 map to rows 12 and 13, which are appended.
                    if (nCritRow >= m_model.getTotalRowCount())
                        m_model.addRow("");
                    setCriteriaValueAt(createFilter(f.getFilters(nCrit)), nCritRow, i);
                }
            }

            for (int i = 0, sortCount = m_state.getSortCount(); i < sortCount; ++i) {
                QuerySort qs = m_state.getSort(i);

                int colSlot = qs.getColSlot();
                // A sort without a stored slot is matched to a field by equality; sorts that still
                // have no column are skipped.
                if (colSlot == -1)
                    colSlot = findFieldInState(qs.getField());
                if (colSlot != -1) {
                    if (m_state.getSort(i).isAscending())
                        setSortValueAt(m_trans.getSortString(0), colSlot);
                    else if (m_state.getSort(i).isDescending())
                        setSortValueAt(m_trans.getSortString(1), colSlot);
                }
            }
            // Keeps at least one editable column for an empty query. An F1Exception anywhere ends
            // loading at that point and keeps the columns built so far.
            if (m_model.getColumnCount() == 0)
                insertEmptyColumn(-1);
        } catch (F1Exception where) {
        }
    }
    private Table getShownTable(Object o) {
        Table t = asTable(o); 
        if (t != null) {
            // A table that is not marked as shown is treated the same as no table.
            t = t.isShown() ? t : null;
        }
        return t;
    }

    private Table getTableFromTableRow(int row, boolean bShownOnly) {
        Object o = m_model.getValueAt(TABLE_ROW, row);
        return bShownOnly ? getShownTable(o) : asTable(o);
    }
    private Table asTable(Object o) {
        return (o instanceof Table ? (Table)o : null);
    }

    private int setTableValueAt(Object value, int column) {
        int errno = QueryEditor.Error.ERROR_NONE;
        m_model.setValueAt(value, TABLE_ROW, column, true, true);
        Table t = (value instanceof Table) ? (Table)value : null;
        Identifier fieldId = m_state.makeJdbcIdentifier(getString(FIELD_ROW, column));
        // When the new table differs by name from the field's table qualifier and has a column
        // with the same name, the field is rewritten to that column's absolute name. This is a
        // direct write, so the field setter's defaults are not applied. The result is always
        // ERROR_NONE.
        if (t != null && !t.getName().equals(fieldId.getTable())) {
            Column c = t.getColumn(fieldId.getColumn());
            if (c != null) {
                m_model.setValueAt(c.getAbsoluteName(), FIELD_ROW, column);
            }
        }
        return errno;
    }

    private int setFieldValueAt(Object value, int column) {
        String fieldOrAlias = "";
        int errno = QueryEditor.Error.ERROR_NONE;
        // A non-string or empty value marks the column as having no field and stores "".
        if (!(value instanceof String)) {
            m_model.setColumnInfo(column, Boolean.FALSE);
        } else {
            // We have something in the cell.
            fieldOrAlias = (String)value;
            if (fieldOrAlias.length() == 0) {
                // completely empty field: set the field column to have no info
                m_model.setColumnInfo(column, Boolean.FALSE);
            } else {
                // Determine what we have. Translate the field name, we want them to be normalized
                Identifier id = m_state.makeJdbcIdentifier(fieldOrAlias);
                // Example: NAME typed while the table cell holds EMP becomes the normalized
                // EMP.NAME if the state knows that column.
                if (id.getTable() == null) {
                    /* We don't have a well-formed identifier for the field so that means we know we
                     * have a plausible field name.
                     * If the table is known, try building a fully qualified identifier.
                     */
                    Object tableObj = m_model.getValueAt(TABLE_ROW, column);
                    if (tableObj instanceof Table) {
                        Table t = (Table)tableObj;
                        Identifier tableId = new Identifier(t.getIdentifier(), id.getColumn());
                        Column tableCol = m_state.getColumn(tableId);
                        if (tableCol != null) {
                            // we now have a fully qualified table.column
                            id = tableId;
                            fieldOrAlias = tableCol.getIdentifier().toNormalizedColumn(m_state, false);
                        }
                    }
                }
                // Get the fully qualified column with aliases normalized.
                Column col = m_state.getLoadedColumn(id);
                // Text that is not a known column is treated as an alias or expression. It gets
                // aggregate 1 as its default total and loses its table.
                if (col == null) {
                    // the column does not exist, should be an alias
                    if (StringHelpers.isNullOrEmpty((String)m_model.getValueAt(TOTAL_ROW, column), true))
                        m_model.setValueAt(m_trans.getAggregateString(1), TOTAL_ROW, column, true, false);
                    m_model.setValueAt("", TABLE_ROW, column);
                } else {
                    if (StringHelpers.isNullOrEmpty((String)m_model.getValueAt(TOTAL_ROW, column), true))
                        m_model.setValueAt(m_trans.getAggregateString(0), TOTAL_ROW, column, true, false);
                    // the field exists, related information down here
                    m_model.setValueAt(col.getTable(), TABLE_ROW, column);
                    // A * field cannot have a sort, alias or criteria, so those cells are cleared;
                    // with totals on, the field itself is cleared and an error is returned.
                    if (col.getName().equals("*")) { // column is *
                       if (isShowTotals()) { // an all together with totals is invalid
                           errno = QueryEditor.Error.ERROR_ALL_INVALID_IN_TOTALS;
                           fieldOrAlias = ""; // clear our value
                        }
                        // we have no sort, alias, or criteria
                        m_model.setValueAt("", SORT_ROW, column, true, false);
                        m_model.setValueAt("", ALIAS_ROW, column, true, false);
                        for (int i = START_CRITERIA, sz = m_model.getTotalRowCount(); i < sz; ++i) {
                            m_model.setValueAt("", i, column, true, false);
                        }
                    }
                    // With totals on, a string column whose total is not a string-compatible
                    // aggregate is reset to aggregate 0.
                    if (isShowTotals() && col.isStringType() &&
                            !isStringAggregate(m_trans.getAggregateType( true, getString(TOTAL_ROW, column)))) {
                        m_model.setValueAt(m_trans.getAggregateString(0), TOTAL_ROW, column);
                    }
                }
                // Show is ticked automatically only the first time the column receives a field, so
                // later edits keep the user's show choice.
                if (!((Boolean) m_model.getColumnInfo(column)).booleanValue()) {

                    m_model.setColumnInfo(column, Boolean.TRUE);
                    m_model.setValueAt(Boolean.TRUE, SHOW_ROW, column, true, false);
                }
            }
        }
        m_model.setValueAt(fieldOrAlias, FIELD_ROW, column, true, true);
        return errno;
    }

    /**
     * Aggregate codes 0, 3, 4, 5 and 6 count as usable on string columns; every other code does
     * not.
     */
    private boolean isStringAggregate(int itemNumber) {
        boolean bReturn = false;
        if(itemNumber == 0||
            itemNumber == 5||
            itemNumber==4||
            itemNumber==3||
            itemNumber==6)
        {
            bReturn = true;
        }
        return bReturn;
    }
    
    private int setShowValueAt(Object value, int column) {
        m_model.setValueAt(value, SHOW_ROW, column, true, true);
        return QueryEditor.Error.ERROR_NONE;
    }

    /**
     * Set the value for the valued column's total.
     *
     * @param value the new total for the column.
     * @param column the column in the criteria table.
     * @return an error code (<code>-1</code> if no error).
     */
    private int setTotalValueAt(Object value, int column)  {
        int errno = QueryEditor.Error.ERROR_NONE;
        String totalName = (String)value;
        // With totals on, choosing aggregate type 6 also unticks show for the column.
        if (isShowTotals() && m_trans.getAggregateType(isShowTotals(), totalName) == 6) {
            m_model.setValueAt(Boolean.FALSE, SHOW_ROW, column, true, false);
        }
        m_model.setValueAt(totalName, TOTAL_ROW, column, true, true);
        return errno;
    }

    private int setSortValueAt(Object value, int column) {
        int errno = QueryEditor.Error.ERROR_NONE;
        String sortName = (String)value;
        if (!StringHelpers.isNullOrEmpty(sortName)) {
            // The translator's sort string 2 stands for clearing the sort and is stored as "". A
            // sort on a * column is also cleared and returns an error.
            if (value.equals(m_trans.getSortString(2))) {
                sortName = "";
            } else if (isAll(column)) {
                errno = QueryEditor.Error.ERROR_SORT_APPLIED_TO_ALL;
                sortName = "";
            }
        }
        m_model.setValueAt(sortName, SORT_ROW, column, true, true);
        return errno;
    }

    private int setAliasValueAt(Object value, int column) {
        int errno = QueryEditor.Error.ERROR_NONE;
        String aliasName = (String)value;
        // Aliases on * columns are rejected and cleared; an empty alias is always accepted.
        if (!StringHelpers.isNullOrEmpty(aliasName) && isAll(column)) {
            errno = QueryEditor.Error.ERROR_ALIAS_APPLIED_TO_ALL;
            aliasName = "";
        }
        m_model.setValueAt(aliasName, ALIAS_ROW, column, true, true);
        return errno;
    }

    private int setCriteriaValueAt(Object value, int row, int column){
        int errno = QueryEditor.Error.ERROR_NONE;
        // Example: ="abc" is stored as 'abc', and "abc" typed without = gives the same result.
        String criteria = ((String)value).trim();
        if (!StringHelpers.isNullOrEmpty(criteria)) {
            if (!isAll(column)) {
                if(criteria.length() > 0 && criteria.charAt(0) == '=') {
                    // It is filter mode.
                    criteria = filterQuotes(filterEquals(criteria));
                } else if(criteria.length() > 1 && criteria.charAt(0) == '"' && criteria.charAt(criteria.length() -1) == '"') {
                    // It is filter mode.
                    criteria = filterQuotes(criteria);
                } else if (ParameterParser.isParameter(criteria) && !isValidCriteria(criteria)) {
                    try {
                        // The event carries the visible row, because the wrapper has already
                        // converted the row to an actual index. The invalid text is kept but not
                        // converted.
                        m_listeners.fireInvalidValueEvent(m_model.getVisibleRow(row), column);
                    } catch (F1Exception ignore) {
                    // Do nothing.
                    }
                    errno = QueryEditor.Error.ERROR_INVALID_PARAMETER;
                }
                // New style parameters are signaled by ':<name>' or  '?'
                if (errno == QueryEditor.Error.ERROR_NONE) {
                    // If everything else was OK check for a new style parameter.
                    m_tempParamVector.clear();
                    // This runs only when no error was found, so even the filter-mode forms above
                    // still go through parameter conversion.
                    criteria = JdbcQuery.extractAndConvertParameters(criteria, m_tempParamVector, m_state.getBook());
                }
            } else {
                // there is an * on the field
                errno = QueryEditor.Error.ERROR_CRITERIA_APPLIED_TO_ALL;
                criteria = "";
            }
        }
        // Guards against a null from the parameter conversion by storing "" instead.
        m_model.setValueAt(criteria == null ? "" : criteria, row, column, true, true);
        return errno;
    }

    private boolean isAll(int column) {
        boolean rv = false;
        Object field = m_model.getValueAt(FIELD_ROW, column);
        if (field instanceof String) {
            String f = ((String)field).trim();
            // True when the state reports the trimmed field's column name as *, for example a
            // table-qualified EMP.*.
            if (f.length() > 0 && "*".equals(m_state.getColumnName(f)))
                rv = true;
        }
        return rv;
    }

    private Boolean getBoolean(Object o) {   
       // Any non-Boolean cell, including null, reads as FALSE.
       return o instanceof Boolean ? (Boolean)o : Boolean.FALSE;
    }
    public Boolean getBoolean(int row, int col) {
       return getBoolean(getValueAt(row, col));
    }
    private QueryField createQueryField(int col) {
        QueryField f = null;
        // An empty field gives null, and saveState then skips the column.
        String field = getString(FIELD_ROW, col);
        if (!StringHelpers.isNullOrEmpty(field)) {
            ESortType type = m_trans.getSortType(getString(SORT_ROW, col));
            Boolean show = getBoolean(SHOW_ROW, col);
            Column column = m_state.getLoadedColumn(field);
            String alias = getString(ALIAS_ROW, col);
            // Without totals the aggregate is always 0. A loaded column gets type 1 with totals
            // and 0 without; any other text gets type 2 with a bare identifier holding the text.
            int total = m_bShowTotals ? m_trans.getAggregateType(isShowTotals(), getString(TOTAL_ROW, col)) : 0;
            if (column != null) {
                f = new QueryField(m_state,m_bShowTotals ? 1 : 0,
                        column.getIdentifier(), alias, total, show.booleanValue() , type);
            } else {
                // interpret the field as a field at this point.
                f = new QueryField(m_state, 2, new Identifier(null, null, null, field), alias, total, show.booleanValue(), type);
            }
        }
        return f;
    }
    private String filterEquals(String text) {
        text = text.trim();
        if(text.length() > 0 && text.charAt(0) == '=') {
            // Only one leading = is removed after trimming: ==5 becomes =5.
            text = text.substring(1);
        }
        return text;
    }

    private String filterQuotes(String text) {
        text = text.trim();

        // The length check leaves a lone " unchanged. Only the outer quotes are replaced, so "a"b"
        // becomes 'a"b'.
        if(text.length() > 1  && text.charAt(0) == '"' && text.charAt(text.length() -1) == '"') {
            text = new StringBuffer("'").append(text.substring(1, text.length() - 1)).append("'").toString();
        }
        return text;
    }

    private int findFieldInState(QueryField field) {
        // init treats -1 from this lookup as not found.
        return m_state.findFieldEquals(field);
    }

    int getAggregateValue(String sValue) {
        return m_trans.getAggregateType(isShowTotals(), sValue);
    }
    
    /**
     * Maps between display strings and codes. The sort codes used here are 0 for ascending, 1 for
     * descending and 2 for clearing. Aggregate 0 is the default total for real columns and 1 for
     * aliases.
     */
    interface Transerator {
        String getAggregateString(int type);

        int getAggregateType(boolean bShowTotals, String s);

        String getSortString(int type);

        ESortType getSortType(String s);
    }

    interface QEStateModelListener extends EventListener {
        /**
         * The row passed here is the visible row, not the model row.
         */
        void onInvalidValue(int row, int column);

        void onError(QueryEditor.Error e);
    }

    static class QEStateModelException extends QueryHandler.QueryHandlerException {
        QEStateModelException(int id) {
            super(id);
        }
    }

    // A simple wrapper for our InsertableTableModel that routes cell edits
    // through the row-specific setters of the state model.
    class TableModelWrapper implements TableModel {

        private final InsertableTableModel m_tableModel;

        TableModelWrapper(InsertableTableModel m) {
            m_tableModel = m;
        }

        public int getColumnCount() {
            return m_tableModel.getColumnCount();
        }

        public int getRowCount() {
            return m_tableModel.getRowCount();
        }

        public boolean isCellEditable(int row, int col) {
           return m_tableModel.isCellEditable(row, col);
        }

        public Class getColumnClass(int col) {
           return m_tableModel.getColumnClass(col);
        }

        public Object getValueAt(int row, int col) {
            return m_tableModel.getValueAt(row, col);
        }

        public void setValueAt(Object entry, int row, int col) {
            int errno = QueryEditor.Error.ERROR_NONE;
            // JTable rows are visible indexes, while the switch compares actual model rows;
            // without this mapping, hiding the total row would route edits to the wrong setter.
            row = m_tableModel.getActualRow(row);
            
            switch (row) {
                case TABLE_ROW: errno = setTableValueAt(entry, col); break;
                case FIELD_ROW: errno = setFieldValueAt(entry, col); break;
                case SORT_ROW: errno = setSortValueAt(entry, col); break;
                case TOTAL_ROW: errno = setTotalValueAt(entry, col); break;
                case SHOW_ROW: errno = setShowValueAt(entry, col); break;
                case ALIAS_ROW: errno = setAliasValueAt(entry, col); break;
                default: errno = setCriteriaValueAt(entry, row, col); break;
            }
            // Setters never throw for bad input: they store a corrected value and return a code,
            // which is reported to listeners as an error event.
            if (errno != QueryEditor.Error.ERROR_NONE) {
                try {
                    m_listeners.fireErrorEvent(new QueryEditor.Error(errno, null));
                } catch (F1Exception ignore) {
                // Do nothing
                }
            }
        }

        public String getColumnName(int col) {
            return m_tableModel.getColumnName(col);
        }

        public void addTableModelListener(TableModelListener listener) {
            m_tableModel.addTableModelListener(listener);
        }

        public void removeTableModelListener(TableModelListener listener) {
            m_tableModel.removeTableModelListener(listener);
        }
    }
}
