/*
 * Shows a book's report parameters in two editable tables on separate tabs, one for user-defined
 * report parameters and one for system parameters, and writes the edits back to the book's
 * parameter collection. The constructor builds both tables with their editors and column widths.
 * init() must run before set(), because it loads the book, the parameter collection and the list
 * of originally loaded names that set() relies on. set() commits any open cell edit and validates
 * every row before changing anything. It then updates or creates parameters, resets cached JDBC
 * queries whose parameters changed value, and deletes parameters the user removed.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataSourceCollection;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DatabaseQueryParamCollection;
import com.f1j.data.query.DatabaseQueryParameter;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.source.Source;
import com.f1j.ss.BookImpl;
import com.f1j.ss.BookModel;
import com.f1j.ss.DefinedName;
import com.f1j.ss.report.ReportParameter;
import com.f1j.ss.report.ReportParameterCollection;
import com.f1j.ss.report.ReportParameterCollectionImpl;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.swing.tools.DlgUnits;
import com.f1j.swing.tools.JTextField;
import com.f1j.util.F1Exception;
import com.f1j.util.Helpers;
import com.f1j.util.RscBase;
import com.f1j.util.StringArray;
import com.f1j.util.StringHelpers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
* GUI for the Parameters tab of the Report Dialog. The class composes 
* the GUI from two generic <code>DataTable</code> instances and holds
* them in a TabbedPane (jtp). and groups  all components that operate on 
* the Parameters. Since the class is passive, it only has members that 
* are needed by a Dialog.
*/
public class ParameterPanel extends JPanel
{
    /**
     * Column indexes shared by both tables, both models and the row arrays built in init(). The
     * heading resource must tokenize into at least four entries, because the constructor indexes
     * it with XLS_COL.
     */
    private final static int NAME_COL = 0;
    private final static int TYPE_COL = 1;
    private final static int VALUE_COL = 2;
    private final static int XLS_COL = 3;

    /**
     * Supplies localized strings and the silent exception that aborts set() when the last cell
     * edit was invalid.
     */
    private final Dialog m_parent;
    private final BookModel m_bookModel;

    /**
     * Display names of the parameter types, taken from the report table. They feed the type combo
     * editor, every new blank row, and the type index used by TestCaseAPI.
     */
    private final String[] m_strTypes;
    private final String[] m_strHeadings;

    private final SystemParamsTableModel m_datSystemParams;
    private final DataTable m_tabSystemParams;

    private final ReportParamsTableModel m_datReportParams;
    private final ParamDataTable m_tabReportParams;

    /**
     * Both stay null until init() runs, so set(), findQuery and isChangeable with a non-null name
     * all need init() to have been called first.
     */
    private ReportParameterCollection m_rpc;
    private BookImpl m_book;

    /**
     * Constructor.
     */
    public ParameterPanel(Dialog parent, BookModel bookModel)
    {
        m_parent = parent;
        m_bookModel = bookModel;

        // The parameters table
        {
            // One localized string is split into the column headings used by both models and by
            // the width calculations below.
            m_strHeadings = 
                DialogResourceManager.tokenize(
                    parent.getImplString(Resources.rscParamHeadings));
            // The system table gets an editor only for the value column; its model makes name and
            // type read-only and leaves the XLS check editable.
            m_datSystemParams = new SystemParamsTableModel(this, m_strHeadings);
            m_tabSystemParams = new DataTable(m_datSystemParams, false);
            m_tabSystemParams.addEditor(new JTextField(), VALUE_COL);

            ScrollPane paneSystemParams = new ScrollPane(this, m_tabSystemParams);
            m_tabSystemParams.setScrollPane(paneSystemParams.getScrollPane());

            m_datReportParams = new ReportParamsTableModel(this, m_strHeadings);
            m_tabReportParams = 
                new ParamDataTable(
                    m_datReportParams, true, VALUE_COL, TYPE_COL, parent, bookModel, false);
            // The type names are read from the report table here, before the type combo editor and
            // the type-width loop below use them.
            m_strTypes = m_tabReportParams.getParamStrings();
            // Report rows can be edited as text in the name and value columns, and with a combo of
            // the type names in the type column.
            m_tabReportParams.addEditor(new JTextField(), NAME_COL);
            m_tabReportParams.addEditor(new TableComboBox(m_strTypes, false), TYPE_COL);
            m_tabReportParams.addEditor(new JTextField(), VALUE_COL);

            ScrollPane pane = new ScrollPane(this, m_tabReportParams);
            m_tabReportParams.setScrollPane(pane.getScrollPane());

            // empirical setup of the columns widths
            FontMetrics fm = m_tabSystemParams.getFontMetrics(m_tabSystemParams.getFont());

            // Name column
            int maxColWidth = fm.stringWidth(m_strHeadings[NAME_COL]) + 10;
            // The name column's minimum is the heading width plus 10 pixels of padding. Its
            // preferred width then grows to fit the widest system parameter name; for example, a
            // 40-pixel heading and a 90-pixel longest name give a minimum of 50 and a preferred
            // width of 100.
            m_tabReportParams.setMinWidth(NAME_COL, maxColWidth);
            m_tabSystemParams.setMinWidth(NAME_COL, maxColWidth);
            String[] systemParamNames = ReportParameterCollectionImpl.m_systemParamNames;
            if (systemParamNames != null)
            {
                for (int i = 0; i < systemParamNames.length; i++)
                {
                    int colWidth = fm.stringWidth(systemParamNames[i]) + 10;
                    if (colWidth > maxColWidth)
                    {
                        maxColWidth = colWidth;
                    }
                }
            }
            m_tabReportParams.setPrefWidth(NAME_COL, maxColWidth);
            m_tabSystemParams.setPrefWidth(NAME_COL, maxColWidth);

            // The value column takes the name column's preferred width as its own preferred width.
            m_tabReportParams.setPrefWidth(VALUE_COL, maxColWidth);
            m_tabSystemParams.setPrefWidth(VALUE_COL, maxColWidth);

            // Type column
            maxColWidth = fm.stringWidth(m_strHeadings[TYPE_COL]) + 10;
            m_tabReportParams.setMinWidth(TYPE_COL, maxColWidth);
            m_tabSystemParams.setMinWidth(TYPE_COL, maxColWidth);

            JComboBox combo = new JComboBox();
            // The height of a default combo box stands in for the width of its arrow button. Each
            // type name's width is widened by that amount plus 10; for example, a 60-pixel name
            // with a 20-pixel combo needs 90.
            int iconHeight = combo.getPreferredSize().height;

            for (int i = 0; i < m_strTypes.length; i++)
            {
                int colWidth = fm.stringWidth(m_strTypes[i]) + iconHeight + 10;
                if (colWidth > maxColWidth)
                {
                    maxColWidth = colWidth;
                }
            }
            m_tabReportParams.setPrefWidth(TYPE_COL, maxColWidth);
            m_tabSystemParams.setPrefWidth(TYPE_COL, maxColWidth);
            // Preferred and maximum are the same, so the type column never grows wider than its
            // widest entry.
            m_tabReportParams.setMaxWidth(TYPE_COL, maxColWidth);
            m_tabSystemParams.setMaxWidth(TYPE_COL, maxColWidth);

            // Value column
            maxColWidth = fm.stringWidth(m_strHeadings[VALUE_COL]) + 10;
            m_tabReportParams.setMinWidth(VALUE_COL, maxColWidth);
            m_tabSystemParams.setMinWidth(VALUE_COL, maxColWidth);

            // XLS column
            maxColWidth = fm.stringWidth(m_strHeadings[XLS_COL]) + 10;
            // Minimum, preferred and maximum are all the heading width plus 10, which fixes the
            // width of the XLS check column.
            m_tabReportParams.setMinWidth(XLS_COL, maxColWidth);
            m_tabSystemParams.setMinWidth(XLS_COL, maxColWidth);
            m_tabReportParams.setPrefWidth(XLS_COL, maxColWidth);
            m_tabSystemParams.setPrefWidth(XLS_COL, maxColWidth);
            m_tabReportParams.setMaxWidth(XLS_COL, maxColWidth);
            m_tabSystemParams.setMaxWidth(XLS_COL, maxColWidth);

            // Both tables are still empty at this point; init() calls setWidths again once rows
            // are loaded.
            setWidths();

            // Labels
            JPanel panelReportParams = new JPanel();
            panelReportParams.setLayout(new BorderLayout());
            panelReportParams.add(pane, BorderLayout.CENTER);
            panelReportParams.add(new JLabel(parent.getImplString(Resources.rscReportParameterWarning)),
                BorderLayout.SOUTH);

            JPanel panelSystemParams = new JPanel();
            panelSystemParams.setLayout(new BorderLayout());
            panelSystemParams.add(paneSystemParams, BorderLayout.CENTER);
            panelSystemParams.add(new JLabel(parent.getImplString(Resources.rscSystemParameterWarning)),
                BorderLayout.SOUTH);

            // Tabbed pane holding parameters entry and selection
            JTabbedPane jtp = new JTabbedPane();
            // The tab titles come from one resource string that must yield at least two tokens:
            // the first names the report tab and the second the system tab.
            String[] paramTabTitles =
                DialogResourceManager.tokenize(
                    parent.getImplString(Resources.rscParamTypes));
            jtp.add(paramTabTitles[0], panelReportParams);
            jtp.add(paramTabTitles[1], panelSystemParams);

            add(jtp);
        }
    }

    //
    // Names and values of the report parameters loaded by init().
    //
    private StringArray m_saParamNames = new StringArray();
    /**
     * set() compares m_saParamNames with the names still present in the report table to decide
     * which parameters to delete.
     */
    private StringArray m_saParamValues = new StringArray();

    //
    // Load the given parameters.
    //
    void init() throws Throwable
    {
        // The cast book is kept in m_book, where set() and findQuery read it.
        m_book = (BookImpl)m_bookModel.getBook();

        // One four-element array is refilled for every row, in column order: name, type, value,
        // XLS.
        Object[] rowData = new Object[4];

        m_rpc = m_book.getReportParameterCollection();
        // Parameters are refreshed against the book's data source collection before they are
        // listed.
        m_rpc.updateParameters(m_book.getDataSourceCollection()); // update
        ReportParameter[] parms = m_rpc.get();
        StringArray sanames = new StringArray();
        for (int i = 0; i < parms.length; i++)
        {
            ReportParameter rp = parms[i];
            String name = rp.getName();

            //
            // ODA and output parameters are not shown in the dialog.
            //

            if (!rp.isODA() && !rp.isOutput())
            {
                // Parameters whose name and type cannot be changed are displayed with a " *"
                // suffix. Both models strip the suffix in getString, so code that reads a name
                // gets the bare name.
                if (!isChangeable(name))
                {
                    name = name + " *";
                }
                rowData[0] = name;
                
                // The type cell holds a combo model that preselects the type name the report table
                // maps from the parameter's short type.
                rowData[1] =
                    new TableComboBoxModel(
                        m_strTypes, m_tabReportParams.getActuateParamType(rp.getType()
                            .getShortType()));
                String value = rp.getDefaultValueLocal();
                rowData[VALUE_COL] = value == null ? "" : value;
                // The XLS box is checked when the parameter is not stripped.
                rowData[XLS_COL] = Helpers.getBooleanInstance(!rp.isStripped());
                boolean isSystem = rp.isSystem();
                // System parameters are not recorded in m_saParamNames, so the deletion pass in
                // set() never removes them.
                if (isSystem)
                {
                    m_datSystemParams.addRow(rowData);
                }
                else
                {
                    m_saParamNames.add(rp.getName());
                    sanames.add(rp.getName());
                    m_saParamValues.add((String)rowData[VALUE_COL]);
                    m_datReportParams.addRow(rowData);
                }
            }
        }
        // Only the names of non-system parameters are handed to the report table as the original
        // names.
        m_tabReportParams.setOriginalNames(sanames);

        // add final blank row
        rowData[0] = "";
        // A trailing blank row, with the first type and XLS unchecked, serves as the entry row for
        // a new parameter. The model appends another blank row once a name is typed into it.
        rowData[1] = new TableComboBoxModel(m_strTypes, m_strTypes[0]);
        rowData[VALUE_COL] = "";
        rowData[XLS_COL] = Boolean.FALSE;
        m_datReportParams.addRow(rowData);
        setWidths();
    }

    //
    //  Predicate whether the the named parameter is changeable.
    //  A null name counts as changeable.
    //
    private boolean isChangeable(String parmName)
    {
        if (parmName == null)
        {
            return true;
        }

        // A name that is not in the collection counts as changeable, so a newly typed name stays
        // fully editable.
        ReportParameter rp = m_rpc.findParameter(parmName);
        return rp == null || rp.isNameAndTypeChangeable();
    }

    //
    // Effectuate GUI changes in the book
    //
    void set(BookModel newBookModel) throws Throwable
    {
        // An open cell editor is committed first so that validation sees its value. If that last
        // edit is invalid, the dialog's silent exception ends set() before anything in the book
        // changes.
        if (m_tabReportParams.isEditing())
        {
            m_tabReportParams.stopAllEditing();
            if (!m_tabReportParams.isLastEditValid())
            {
                m_parent.throwSilentException();
            }
        }
        if (m_tabSystemParams.isEditing())
        {
            m_tabSystemParams.stopAllEditing();
            if (!m_tabSystemParams.isLastEditValid())
            {
                m_parent.throwSilentException();
            }
        }

        // Validate all before any changes.
        String paramName = null;
        // The set is shared by both tables, so a report parameter whose name matches a system
        // parameter is a duplicate too. For example, a system row "X" followed by a report row "X"
        // raises a DialogDataException on the report table.
        StringArray sa = new StringArray();
        try
        {
            for (int r = 0; r < m_datSystemParams.getRowCount(); r++)
            {
                paramName = m_datSystemParams.getString(r, NAME_COL);
                // Rows whose name reads as null, such as the blank entry row, are skipped in both
                // validation and apply.
                if (paramName == null)
                {
                    continue;
                }
                if (sa.find(paramName) >= 0)
                {
                    throw new DialogDataException(m_tabSystemParams, new Throwable(RscBase
                        .formatString(m_parent.getImplString(Resources.rscDuplicateParameterName), paramName)));
                }

                // Each value is checked against the type selected in its row, using the new book
                // model's book.
                ReportParameter.Value.validate(
                    (BookImpl)newBookModel.getBook(), 
                    m_tabReportParams.getReportParamTypeFromName(m_datSystemParams
                        .getString(r, TYPE_COL)), 
                    m_datSystemParams.getString(r, VALUE_COL));

                sa.add(paramName);
            }

            for (int r = 0; r < m_datReportParams.getRowCount(); r++)
            {
                paramName = m_datReportParams.getString(r, NAME_COL);
                if (paramName == null)
                {
                    continue;
                }
                if (sa.find(paramName) >= 0)
                {
                    throw new DialogDataException(m_tabReportParams, new Throwable(RscBase
                        .formatString(m_parent.getImplString(Resources.rscDuplicateParameterName), paramName)));
                }
                // A name not already in the collection must be a valid defined name in the book's
                // group. Otherwise an F1Exception with error 31 is thrown, which the catch below
                // turns into the invalid-name message.
                if (m_rpc.findParameter(paramName) == null &&
                    !DefinedName.isValidName(m_book.getGroup(), paramName))
                {
                    throw new F1Exception((short) 31, paramName);
                }

                ReportParameter.Value.validate(
                    (BookImpl)newBookModel.getBook(), m_tabReportParams
                        .getReportParamTypeFromName(m_datReportParams
                            .getString(r, TYPE_COL)), m_datReportParams.getString(r,
                        VALUE_COL));
                sa.add(paramName);
            }
        }
        catch (F1Exception f1ex)
        {
            // paramName still holds the row that failed, so the message names the offending
            // parameter. Error 31 maps to the invalid-name message, 73 to the invalid-type
            // message, and anything else is wrapped as it is. Every such error is reported against
            // the report table, including failures on system rows.
            if (f1ex.getError() == 31)
            {
                throw new DialogDataException(m_tabReportParams, new Throwable(RscBase
                    .formatString(m_parent.getImplString(Resources.rscParamHasInvalidName), paramName)));
            }
            else if (f1ex.getError() == 73)
            {
                throw new DialogDataException(m_tabReportParams, new Throwable(RscBase
                    .formatString(m_parent.getImplString(Resources.rscParamInvalidType), paramName)));
            }
            else
            {
                throw new DialogDataException(m_tabReportParams, f1ex);
            }
        }

        // System rows only update parameters that already exist. The default value is always set,
        // the current value only when non-null, and stripped is set to the opposite of the XLS
        // check.
        for (int r = 0; r < m_datSystemParams.getRowCount(); r++)
        {
            // The literal columns 0 and 2 are NAME_COL and VALUE_COL.
            String parmName = m_datSystemParams.getString(r, 0);
            String parmValue = m_datSystemParams.getString(r, 2);

            try
            {
                ReportParameter rp = m_rpc.findParameter(parmName);
                if (rp != null)
                {
                    rp.setDefaultValueLocal(parmValue);

                    if (parmValue != null)
                    {
                        rp.setValueLocal(parmValue);
                    }

                    //
                    // Xls as inverted sense from usual.  That is,
                    // a check here means the parameter is Xls exportable.
                    //

                    rp.setStripped(!m_datSystemParams.getBoolean(r, XLS_COL));
                }
            }
            catch (F1Exception f1ex)
            {
                if (f1ex.getError() == 31)
                {
                    throw new Throwable(RscBase.formatString(
                        m_parent.getImplString(Resources.rscParamHasInvalidName), parmName));
                }
                else
                {
                    throw new Throwable(parmName);
                }
            }
        }

        // sa is reused to collect the report names that remain in the table, which the deletion
        // pass below reads.
        sa.clear();
        // Names of existing parameters whose default value differs from the edited value; their
        // dependent cached queries are reset further down.
        StringArray saChanged = new StringArray();

        for (int r = 0; r < m_datReportParams.getRowCount(); r++)
        {
            String parmName = m_datReportParams.getString(r, NAME_COL);
            if (parmName == null)
            {
                continue;
            }
            ReportParameter rp = m_rpc.findParameter(parmName);
            String parmType = m_datReportParams.getString(r, TYPE_COL);
            String parmValue = m_datReportParams.getString(r, VALUE_COL);
            // parmXls is the stripped flag, so a checked XLS box gives false.
            boolean parmXls = !m_datReportParams.getBoolean(r, XLS_COL);

            //
            // Note: Xls has inverted sense from usual.
            //

            try
            {
                if (rp == null)
                {
                    // A name with no existing parameter creates one through the collection
                    // factory, using the selected type, the value and the stripped flag, and then
                    // its default value is set.
                    m_rpc.factory(
                            parmName, 
                            m_tabReportParams.getReportParamTypeFromName(parmType), 
                            parmValue, false, false, parmXls, true)
                        .setDefaultValueLocal(parmValue);
                }
                else
                {

                    if (isChangeable(parmName))
                    {
                        // The type is reset only for changeable parameters, and null is passed for
                        // the value.
                        rp.setTypeAndValue(m_tabReportParams.getReportParamTypeFromName(parmType), 
                            null);
                    }
                    // The comparison has to happen before setDefaultValueLocal below; afterwards
                    // the old default is gone and the values would always match.
                    if (!StringHelpers.equals(parmValue, rp.getDefaultValueLocal(), true, false, true))
                    {
                        saChanged.add(parmName);
                    }
                    rp.setDefaultValueLocal(parmValue);

                    if (parmValue != null)
                    {
                        rp.setValueLocal(parmValue);
                    }
                    rp.setStripped(parmXls);
                }
            }
            catch (F1Exception f1ex)
            {
                if (f1ex.getError() == 31)
                {
                    throw new Throwable(RscBase.formatString(
                        m_parent.getImplString(Resources.rscParamHasInvalidName), parmName));
                }
                else if (f1ex.getError() == 73)
                {
                    throw new Throwable(RscBase.formatString(
                        m_parent.getImplString(Resources.rscParamInvalidType), parmName));
                }
                else
                {
                    // Other errors propagate unchanged. Rows processed before the failing one have
                    // already been applied to the collection.
                    throw f1ex;
                }
            }
            sa.add(parmName);
        }

        //
        // Initialize cached queries dependent on changed parms.
        //

        for (int p = saChanged.getSize() - 1; p >= 0; p--)
        {
            // For each changed parameter, initCache is called on the query findQuery returns, and
            // findQuery is asked again until it returns null.
            paramName = saChanged.getString(p);
            JdbcQuery q = findQuery(paramName, true);
            while (q != null)
            {
                q.initCache();
                q = findQuery(paramName, true);
            }
        }

        //
        // remove deleted - those no-longer present in the new collection
        //

        for (int p = m_saParamNames.getSize() - 1; p >= 0; p--)
        {
            // A name loaded by init() is deleted only when no report row still carries it, the
            // parameter is changeable, and the collection still holds it.
            paramName = m_saParamNames.getString(p);
            if (sa.find(paramName) >= 0)
            {
                continue; // Still here.
            }
            if (!isChangeable(paramName))
            {
                continue; // was not deleteable
            }
            ReportParameter rp = m_rpc.findParameter(paramName);
            if (rp == null)
            {
                continue; // was never there!
            }
            m_rpc.delete(paramName);
        }
    }

    //
    // Return first query that uses named parameter.
    //
    private JdbcQuery findQuery(String pname, boolean cachemode)
    {
        // The search goes through sources in collection order, skipping those that are not JDBC,
        // then through each source's queries in order. In cache mode only queries holding cached
        // data are checked. A query matches when any of its parameter names equals pname under
        // StringHelpers.equals; the first match is returned, and null means none was found.
        DataSourceCollection dsc = 
            m_book.getDataSourceCollection();
        if (dsc == null)
        {
            return null;
        }

        Source[] sources = dsc.get();
        if (sources == null)
        {
            return null;
        }

        for (int i = 0; i < sources.length; i++)
        {
            if (sources[i].getType() != Source.kJDBC)
            {
                continue;
            }

            DataQuery[] queries = sources[i].getDataQueryCollection().get();
            if (queries == null)
            {
                continue;
            }

            for (int j = 0; j < queries.length; j++)
            {
                if (!cachemode || queries[j].isCachedData())
                {
                    JdbcQuery dq = (JdbcQuery)queries[j];
                    DatabaseQueryParamCollection coll = dq.getParameterCollection();
                    if (coll == null)
                    {
                        continue;
                    }
                    DatabaseQueryParameter[] parms = null;
                    try
                    {
                        parms = coll.get();
                    }
                    catch (Throwable t)
                    {
                        // treated as having no parameters
                    }
                    if (parms == null)
                    {
                        continue;
                    }

                    for (int k = 0; k < parms.length; k++)
                    {
                        if (StringHelpers.equals(parms[k].getName(), pname, true, false, true))
                        {
                            return dq;
                        }
                    }
                }
            }
        }
        return null;
    }

    //
    // Change the column widths of the table based on current values and headings.
    //
    private void setWidths()
    {
        if (m_tabSystemParams != null)
        {
            // Each table recomputes its own column widths. This runs whenever rows are loaded,
            // appended or removed, so the widths follow the current contents.
            m_tabSystemParams.setWidths();
        }
        if (m_tabReportParams != null)
        {
            m_tabReportParams.setWidths();
        }
    }

    //
    // A system parameter wrapper.
    //

    /**
     * An abstraction of system parameters and their defaults.
     */
    public static class SystemParamItem
    {
        private String m_strName;
        private String m_strDefault;
        private int m_iType;
        private boolean m_bExport;
        private boolean m_bShow;

        /**
         * Constructor with system parameter specific data
         */

        public SystemParamItem(String name, String defaultVal, int type, boolean export, boolean show)
        {
            m_strName = name;
            m_strDefault = defaultVal;
            m_iType = type;
            m_bExport = export;
            m_bShow = show;
        }

        public String getName()
        {
            return m_strName;
        }

        public String getDefault()
        {
            return m_strDefault;
        }

        public int getType()
        {
            return m_iType;
        }

        public boolean isExport()
        {
            return m_bExport;
        }

        public boolean isShow()
        {
            return m_bShow;
        }
    }

    /**
     * The model used for viewing the system parameters and their defaults
     * in the Parameters tab of the Report dialog.
     */
    public static class SystemParamsTableModel extends DataTableModel
    {
        private final ParameterPanel owner;

        public SystemParamsTableModel(ParameterPanel owner, String[] headings)
        {
            super(headings);
            this.owner = owner;
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            // Name and type are read-only in the system table; only the value and the XLS check
            // can be edited.
            switch (column)
            {
                case NAME_COL: // Name
                    return false;
                case TYPE_COL: // Type
                    return false;
                case VALUE_COL: // Value
                    return true;
                case XLS_COL: // XLS
                    return true;
                default:
                    return super.isCellEditable(row, column);
            }
        }

        @Override
        public void setValueAt(Object obj, int row, int column)
        {
            if (NAME_COL == column)
            {
                // obj must be a non-null String here. The " *" marker is added to unchangeable
                // names unless the name already ends with it, so the marker is never doubled.
                String name = (String)obj;
                if (!name.endsWith(" *") && !owner.isChangeable(name))
                {
                    name = name + " *";
                }
                obj = name;
            }
            super.setValueAt(obj, row, column);
            fireTableRowsUpdated(row, row);
        }

        @Override
        public String getString(int row, int column)
        {
            // The trailing marker is removed, for example "Total *" reads as "Total". Because
            // lastIndexOf is used, only the final " *" is cut off.
            String res = super.getString(row, column);
            if (NAME_COL == column)
            {
                if (res != null && res.endsWith(" *"))
                {
                    res = res.substring(0, res.lastIndexOf(" *"));
                }
            }
            return res;
        }
    }

    /**
     * The model used for parameter names, types and values entry
     * in the Parameters tab of the Report dialog.
     */
    public static class ReportParamsTableModel extends DataTableModel
    {
        private final ParameterPanel owner;

        public ReportParamsTableModel(ParameterPanel owner, String[] headings)
        {
            super(headings);
            this.owner = owner;
        }

        private boolean isChangeable(int row)
        {
            // Changeability is checked on the name with its marker already stripped.
            return owner.isChangeable(getString(row, NAME_COL));
        }

        @Override
        public String getString(int row, int column)
        {
            String res = super.getString(row, column);
            if (NAME_COL == column)
            {
                if (res != null && res.endsWith(" *"))
                {
                    res = res.substring(0, res.lastIndexOf(" *"));
                }
            }
            return res;
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            switch (column)
            {
                case NAME_COL: // Name
                    return isChangeable(row);
                case TYPE_COL: // Type
                    // The type can be edited only in rows with a name or a value, and only when
                    // the parameter is changeable. The value and XLS columns need only a name or a
                    // value.
                    return (getString(row, NAME_COL) != null || getString(row, VALUE_COL) != null) 
                        && isChangeable(row);
                case VALUE_COL: // Value
                    return getString(row, NAME_COL) != null || getString(row, VALUE_COL) != null;
                case XLS_COL: // XLS
                    return getString(row, NAME_COL) != null || getString(row, VALUE_COL) != null;
                default:
                    return super.isCellEditable(row, column);
            }
        }

        @Override
        public void setValueAt(Object obj, int row, int column)
        {
            if (NAME_COL == column)
            {
                String name = (String)obj;
                // The marker is added here under the same rule as in the system model.
                if (!name.endsWith(" *") && !owner.isChangeable(name))
                {
                    name = name + " *";
                }
                obj = name;
            }
            super.setValueAt(obj, row, column);
            // When a valid edit to the name or value leaves a row that is not last with a null
            // name, the row is removed. Every later row is shifted up one and the last row is
            // dropped. For example, with three parameters plus the blank row, clearing the name in
            // row 1 moves rows 2 and 3 up and leaves three rows, the last of them blank.
            if (owner.m_tabReportParams.isLastEditValid() && 
                (column == NAME_COL || column == VALUE_COL) && row != getRowCount() - 1 &&
                getString(row, 0) == null)
            {
                setSelectedIndex(row, TYPE_COL, 0);
                // This call goes through this override with XLS_COL, so it triggers neither the
                // collapse nor the new-row step.
                setValueAt(Boolean.FALSE, row, XLS_COL);
                for (int i = row + 1; i < getRowCount(); i++)
                {
                    // The shifts call super.setValueAt so they skip the marker, collapse and
                    // new-row logic of this override.
                    super.setValueAt(getValueAt(i, 0), i - 1, 0);
                    super.setValueAt(getValueAt(i, 1), i - 1, 1);
                    super.setValueAt(getValueAt(i, 2), i - 1, 2);
                    super.setValueAt(getValueAt(i, 3), i - 1, 3);
                    fireTableRowsUpdated(i, i);
                }
                fireTableRowsUpdated(row, getRowCount() - 1);
                removeRow(getRowCount() - 1);
                owner.setWidths();
            }
            else
            {
                fireTableRowsUpdated(row, row);
            }

            // Typing a name into the last row appends a new blank entry row and scrolls to it, so
            // there is always an empty row to type into.
            if (row == getRowCount() - 1 && getString(row, NAME_COL) != null)
            {
                Object[] nrow = new Object[] {
                    "", new TableComboBoxModel(owner.m_strTypes, owner.m_strTypes[0]), "", Boolean.FALSE};
                addRow(nrow);
                owner.setWidths();

                Rectangle r = getTable().getCellRect(getRowCount() - 1, column, false);
                if (r != null)
                {
                    getTable().scrollRectToVisible(r);
                }
            }
        }
    }

    //
    // Panel wrapping a table in a scroll pane with fixed insets.
    //

    private static class ScrollPane extends JPanel
    {
        private JScrollPane m_pne;
        private Insets m_insets;
        private final ParameterPanel owner;

        ScrollPane(ParameterPanel owner, Component c)
        {
            this.owner = owner;
            // Both the panel and its scroll pane get a fixed preferred and minimum size of 540 by
            // 200 pixels.
            Dimension d = new Dimension(540, 200);
            setPreferredSize(d);
            setMinimumSize(d);

            m_pne = new JScrollPane(c);
            m_pne.setPreferredSize(d);
            m_pne.setMinimumSize(d);

            setLayout(new BorderLayout());
            add(m_pne, BorderLayout.CENTER);

            // A margin of 6, 6, 7, 7 dialog units is converted to pixels once and then returned by
            // getInsets.
            m_insets = DlgUnits.dlusToPixels(this, new Insets(6, 6, 7, 7));
        }

        @Override
        public Insets getInsets()
        {
            return m_insets;
        }

        JScrollPane getScrollPane()
        {
            return m_pne;
        }
    }

    //
    // Define API to be used by test cases
    //

    TestCaseAPI getTestCaseAPI()
    {
        return new TestCaseAPI();
    }

    //
    // Implement the test case API
    //

    class TestCaseAPI
    {
        //
        // Return the count of parameter rows.
        //

        int getReportParametersCount()
        {
            // Counts rows up to and including the last one with a non-null name, ignoring the
            // blank entry row. Three parameters plus the blank row give 3.
            int count = m_datReportParams.getRowCount();

            for (int i = count; i > 0; i--)
            {
                if (m_datReportParams.getString(i - 1, NAME_COL) != null)
                {
                    return i;
                }
            }
            return 0;
        }

        //
        // Set row i to named column values
        //

        void setReportParameter(int row, String name, int type, String value, boolean xls)
        {
            // Values go through the model's setValueAt, so the marker, collapse and new-row
            // behaviour applies just as it does for edits in the dialog. type indexes m_strTypes.
            m_datReportParams.setValueAt(name, row, NAME_COL);
            m_datReportParams.setValueAt(m_strTypes[type], row, TYPE_COL);
            m_datReportParams.setValueAt(value, row, VALUE_COL);
            m_datReportParams.setValueAt(xls ? Boolean.TRUE : Boolean.FALSE, row, XLS_COL);
        }

        //
        // Set the parameter with the given name if it exists
        // or at the end of the list, to given values.
        //

        void setReportParameter(String name, int type, String value, boolean xls)
        {
            // Names are matched exactly against the stripped row names. When nothing matches, the
            // last row is written, which is the blank entry row, and that appends a new blank row.
            int rowCount = m_datReportParams.getRowCount();

            for (int i = 0; i < rowCount; i++)
            {
                String pname = m_datReportParams.getString(i, NAME_COL);
                if (pname == null)
                {
                    continue;
                }
                if (pname.equals(name))
                {
                    setReportParameter(i, name, type, value, xls);
                    return;
                }
            }
            setReportParameter(rowCount - 1, name, type, value, xls);
        }
    }
}
