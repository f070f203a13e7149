/*
 * Shows a stored procedure's parameters in an editable table and writes the edits back through the
 * query handler. ParameterTab.init fills one row per non-literal ParameterInfo from the
 * QEStoredProcModel. ParameterTab.set copies the model's parameters, overwrites each copy from its
 * row, then validates and merges the copies. ParameterModel decides which cells are editable from
 * each row's input and output flags, and the type combo box is rebuilt for the row whose type cell
 * is about to be edited. The tab is the action listener for every editor, and the edits are pushed
 * to the handler when the tab is left while modified.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.ss.report.ReportParameter;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.TestCaseAPI;
import com.f1j.util.F1Exception;
import com.f1j.util.RscDialog;
import com.f1j.util.StringArray;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellEditor;

public final class QEStoredProcParametersTab extends QETab
{

    QEStoredProcParametersTab(QueryEditor query)
    {
        super(query, Resources.rscQEStoredProcParametersTab);
    }

    public JComponent createCustomControl(RscDialog rsc)
    {
        switch(rsc.m_nID)
        {
        case Resources.tabParameters: 
            // init and set both dereference m_tabParameters, so they depend on the dialog having
            // created this control first; it stays null until then.
            m_tabParameters = new ParameterTable(this);
            return m_tabParameters;
        }
        return super.createCustomControl(rsc);
    }

    public void init()
        throws Throwable
    {
        m_tabParameters.init(getQueryHandler().getStoredProcModel());
    }

    public void set()
        throws Throwable
    {
        m_tabParameters.set(getQueryHandler());
    }

    protected boolean checkBecomingInActive()
    {
        try
        {
            // Only a modified tab writes its rows back; any exception from set, including a failed
            // validation, is discarded and the superclass check still decides whether the tab may
            // be left.
            if(isModified())
                set();
        }
        catch(Throwable throwable) { }
        return super.checkBecomingInActive();
    }

    protected boolean becomingInActive()
    {
        // QETab.updateTabs also marks this tab as inited, so a later set will not reload the rows
        // from the model.
        updateTabs();
        return super.becomingInActive();
    }

    protected TestCaseAPI createTestCaseAPI()
    {
        return new TestCaseAPIImpl();
    }

    /**
     * The scroll pane is both the owner and the viewport host of its ParameterTab, and it carries
     * the back reference to the tab that the editors and the cell-edit logic use.
     */
    private static class ParameterTable extends JScrollPane
    {

        private void init(QEStoredProcModel model)
        {
            m_table.init(model);
        }

        private void set(QueryHandler handler)
            throws QueryHandler.QueryHandlerException, F1Exception
        {
            m_table.set(handler);
        }

        private final ParameterTab m_table;
        private final QEStoredProcParametersTab tab;

        private static class ParameterTab extends DataTable
        {

            private void addCheckBox(int column)
            {
                JCheckBox jcheckbox = new JCheckBox();
                // Every checkbox reports to the owning tab, so toggling input, output or hidden
                // reaches the tab's action handling.
                jcheckbox.addActionListener(table.tab);
                addEditor(jcheckbox, column);
            }

            private ParameterModel getParameterModel()
            {
                return (ParameterModel)getModel();
            }

            private void init(QEStoredProcModel model)
            {
                // Rows are cleared before anything else, so calling init again replaces the table
                // instead of adding to it.
                getParameterModel().removeAllRows();
                ParameterInfo parameters[] = model.getParameters();
                // The input and output flags are editable only while the model has no current
                // signature item; with a chosen signature they are fixed.
                getParameterModel().setInputOutputChangeable(model.getCurrentStoredProcedureSignatureItem() == null);
                // With no parameters the table is left empty and the column widths are not
                // recomputed.
                if(parameters == null || parameters.length <= 0)
                    return;
                Object row[] = new Object[getParameterModel().getColumnCount()];
                StringArray names = new StringArray();
                StringArray values = new StringArray();
                StringArray defaults = new StringArray();
                for(int i = 0; i < parameters.length; i++)
                {
                    ParameterInfo parameterinfo = parameters[i];
                    // Literal parameters get no row, so set never touches them and their copies
                    // keep the model's values.
                    if(!parameterinfo.isLiteralParameter())
                    {
                        row[NAME_COL] = parameterinfo.getName();
                        row[DATATYPE_COL] = m_cmbType.getTypeString(parameterinfo.getReportParameterType());
                        row[INPUT_COL] = parameterinfo.isInputParameter() ? ((Object) (Boolean.TRUE)) : ((Object) (Boolean.FALSE));
                        row[OUTPUT_COL] = parameterinfo.isOutputParameter() ? ((Object) (Boolean.TRUE)) : ((Object) (Boolean.FALSE));
                        row[HIDDEN_COL] = parameterinfo.isHiddenParameter() ? ((Object) (Boolean.TRUE)) : ((Object) (Boolean.FALSE));
                        // A null value or default is shown as an empty string, so the cell and the
                        // width sample always have text.
                        row[VALUE_COL] = parameterinfo.getValue() != null ? ((Object) (parameterinfo.getValue())) : "";
                        row[DEFAULT_COL] = parameterinfo.getDefault() != null ? ((Object) (parameterinfo.getDefault())) : "";
                        getParameterModel().addRow(row);
                        names.add((String)row[NAME_COL]);
                        values.add((String)row[VALUE_COL]);
                        defaults.add((String)row[DEFAULT_COL]);
                    }
                }

                // Name, value and default widths are measured from the collected cell texts, the
                // type column from every type string the combo box offers, and the three checkbox
                // columns from no sample text.
                setColumnWidth(NAME_COL, names.getArray(), 5, true);
                setColumnWidth(DATATYPE_COL, m_cmbType.getTypeStrings(), 25, true);
                setColumnWidth(INPUT_COL, null, 5, true);
                setColumnWidth(OUTPUT_COL, null, 5, true);
                setColumnWidth(HIDDEN_COL, null, 5, true);
                setColumnWidth(VALUE_COL, values.getArray(), 5, false);
                setColumnWidth(DEFAULT_COL, defaults.getArray(), 5, false);
                setWidths();
            }

            /**
             * Exact, case-sensitive match on the name; returns the first match or null when no
             * parameter has that name.
             */
            private ParameterInfo findParam(ParameterInfo parameters[], String name)
            {
                for(int i = 0; i < parameters.length; i++)
                    if(name.equals(parameters[i].getName()))
                        return parameters[i];

                return null;
            }

            private void set(QueryHandler handler)
                throws QueryHandler.QueryHandlerException
            {
                // Commits any cell still being edited so the values read below include it.
                stopAllEditing();
                // A tab that was never inited has no rows yet, so they are loaded from the model
                // first and the loop below has rows to read.
                if(!table.tab.isInited())
                    init(handler.getStoredProcModel());
                ParameterInfo parameters[] = handler.getStoredProcModel().getParameters();
                // Work on copies so the model only changes through the handler below
                ParameterInfo copies[] = new ParameterInfo[parameters != null ? parameters.length : 0];
                for(int i = 0; i < copies.length; i++)
                    copies[i] = new ParameterInfo(parameters[i]);

                for(int j = 0; j < getRowCount(); j++)
                {
                    // findParam returning null would make the next line fail, so every row name
                    // must exist among the model's parameters; init guarantees this because it
                    // built the rows from the same list.
                    ParameterInfo parameterinfo = findParam(copies, (String)getValueAt(j, NAME_COL));
                    // The displayed type string is turned back into its type through the combo
                    // box, and the parameter stores its short form.
                    parameterinfo.setType(m_cmbType.getType(getStringAt(j, DATATYPE_COL)).getShortType());
                    parameterinfo.setInput((Boolean)getValueAt(j, INPUT_COL));
                    parameterinfo.setOutput((Boolean)getValueAt(j, OUTPUT_COL));
                    parameterinfo.setHidden((Boolean)getValueAt(j, HIDDEN_COL));
                    parameterinfo.setValue(getStringAt(j, VALUE_COL));
                    parameterinfo.setDefault(getStringAt(j, DEFAULT_COL));
                }

                // Validation runs on the copies before the merge; if it throws,
                // mergeCurrentParameters is not reached and the model keeps its old parameters.
                handler.validateParameters(copies);
                handler.mergeCurrentParameters(copies);
            }

            private boolean isInput(int row)
            {
                return ((Boolean)getValueAt(row, INPUT_COL)).booleanValue();
            }

            private boolean isOutput(int row)
            {
                return ((Boolean)getValueAt(row, OUTPUT_COL)).booleanValue();
            }

            /**
             * Before the type editor is handed out, the combo box is rebuilt for this row's input
             * and output flags, the query's Oracle setting and the row's current type, so it
             * offers only choices that fit that row.
             */
            public TableCellEditor getCellEditor(int row, int column)
            {
                if(column == DATATYPE_COL)
                {
                    ReportParameter.EType etype = m_cmbType.getType((String)getValueAt(row, DATATYPE_COL));
                    boolean bInput = isInput(row);
                    boolean bOutput = isOutput(row);
                    m_cmbType.update(bInput, bOutput, table.tab.getQueryHandler().getQuery().isOracle(), etype);
                }
                return super.getCellEditor(row, column);
            }

            private final ReportParameterTypeComboBox m_cmbType;
            private final ParameterTable table;
            private static final int NAME_COL = 0;
            private static final int DATATYPE_COL = 1;
            private static final int INPUT_COL = 2;
            private static final int OUTPUT_COL = 3;
            private static final int HIDDEN_COL = 4;
            private static final int VALUE_COL = 5;
            private static final int DEFAULT_COL = 6;

            private static final class ParameterModel extends DataTableModel
            {

                /**
                 * A row with input false and output true has its name, type, value and default
                 * locked, while hidden stays editable, and the input and output flags are editable
                 * only when m_bInputOutputChangeable is set.
                 */
                public boolean isCellEditable(int rowIndex, int columnIndex)
                {
                    boolean editable = true;
                    switch(columnIndex)
                    {
                    case NAME_COL:
                        editable = false;
                        break;

                    case DATATYPE_COL:
                        editable = !tab.isOutput(rowIndex);
                        break;

                    case INPUT_COL:
                    case OUTPUT_COL:
                        editable = m_bInputOutputChangeable;
                        break;

                    case HIDDEN_COL:
                        editable = true;
                        break;

                    case VALUE_COL:
                    case DEFAULT_COL:
                        editable = tab.isInput(rowIndex);
                        break;

                    default:
                        return super.isCellEditable(rowIndex, columnIndex);
                    }
                    return editable;
                }

                private void setInputOutputChangeable(boolean changeable)
                {
                    m_bInputOutputChangeable = changeable;
                }

                /**
                 * Starts true in the constructor and is reset on every init from whether the model
                 * has a current signature item.
                 */
                private boolean m_bInputOutputChangeable;
                private final ParameterTab tab;

                public ParameterModel(ParameterTab tab, String columnNames[])
                {
                    super(columnNames);
                    this.tab = tab;
                    m_bInputOutputChangeable = true;
                }
            }


            private ParameterTab(ParameterTable parameterTable, JScrollPane jscrollpane)
            {
                table = parameterTable;
                // The headings resource is split into exactly 7 names, one for each column
                // constant from NAME_COL (0) to DEFAULT_COL (6).
                String columnNames[] = TabDialog.tokenize(table.tab.getImplString(Resources.rscParameterHeadings), 7);
                setDataModel(new ParameterModel(this, columnNames), false);
                m_cmbType = new ReportParameterTypeComboBox(table.tab.getGroup());
                addComboBoxListeners(m_cmbType, table.tab);
                addEditor(m_cmbType, DATATYPE_COL);
                addCheckBox(INPUT_COL);
                addCheckBox(OUTPUT_COL);
                addCheckBox(HIDDEN_COL);
                addEditor(createTableTextField(table.tab), VALUE_COL);
                addEditor(createTableTextField(table.tab), DEFAULT_COL);
                // The table becomes the view of the ParameterTable that contains it.
                setScrollPane(jscrollpane);
                jscrollpane.setViewportView(this);
                setWidths();
            }
        }


        private ParameterTable(QEStoredProcParametersTab tab)
        {
            // The tab must be assigned before ParameterTab is built, because its constructor reads
            // table.tab for headings, listeners and editors.
            this.tab = tab;
            m_table = new ParameterTab(this, this);
        }
    }

    /**
     * Gives test code access to the parameter table; it reads m_tabParameters, so it returns
     * nothing useful before the control has been created.
     */
    class TestCaseAPIImpl extends ContainerImpl.TestCaseAPIImpl
    {

        DataTable getParameterTable()
        {
            return m_tabParameters.m_table;
        }

        TestCaseAPIImpl()
        {
        }
    }


    private ParameterTable m_tabParameters;
}
