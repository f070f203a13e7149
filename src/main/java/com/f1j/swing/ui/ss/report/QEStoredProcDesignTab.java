package com.f1j.swing.ui.ss.report;

import com.f1j.ss.BookImpl;
import com.f1j.ss.report.ReportParameter;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.Label;
import com.f1j.swing.tools.OptionPane;
import com.f1j.swing.tools.TestCaseAPI;
import com.f1j.util.F1Exception;
import com.f1j.util.RscBase;
import com.f1j.util.RscDialog;
import com.f1j.util.StringArray;
import com.f1j.util.StringHelpers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellEditor;

/**
 * Stored Procedure Designer Tab Card
 *
 */
class QEStoredProcDesignTab extends QETab
{
    /** Held StoredProcedureModel to store state*/
    private QEStoredProcModel m_model;
    private JButton m_btnBrowse;
    private Label m_lblStoredProc;
    private String m_strNoStoredProc;
    /** Stored (local) variable to ArgumentTable*/
    private ArgumentTable m_tabArguments;

    /**
     * Creates a new StoredProcDesignTab instance.
     *
     * @param qe QueryEditor
     */
    QEStoredProcDesignTab(QueryEditor qe)
    {
        super(qe, Resources.rscQEStoredProcTab1);
    }

    protected void initLayout()
    {
        super.initLayout();
        m_btnBrowse = getJButton(Resources.btnBrowse);
        m_lblStoredProc = getLabel(Resources.lblStoredProc);
        // The label's initial resource text is kept as the "no procedure" caption, so it must be
        // read before initProcedureLabel ever sets the label.
        m_strNoStoredProc = m_lblStoredProc.getText();
    }

    public JComponent createCustomControl(RscDialog resources)
    {
        switch (resources.m_nID)
        {                    
            case Resources.tabArguments :
                m_tabArguments = new ArgumentTable(this);
                return m_tabArguments;
            default :
                return super.createCustomControl(resources);
        }
    }
    
    private BookImpl getBookImpl() {
        return (BookImpl)(getJBook().getBook());
    }

    /**
     * Sets state of the objects on the tab
     *
     * @param ev A action event
     */
    public void actionPerformed(ActionEvent ev)
    {
        if(ev.getSource() == m_btnBrowse)
        {
            // The chooser writes the selection straight into the shared model; the label and
            // argument rows are only rebuilt when the dialog was not cancelled.
            StoredProcedureChooser dlg = new StoredProcedureChooser(this, getAdapter(), m_model);
            dlg.show();
            if (!dlg.wasCanceled())
            {
                setModified(true);
                initProcedureLabel();
                m_tabArguments.init(m_model.getCurrentStoredProcedureSignatureItem());
            }    
        }
    }
    
    private void initProcedureLabel()
    {
        // Builds catalog.schema.proc, skipping empty parts; a model with only a proc name shows
        // just that name.
        String str = "";
        if (m_model.isEmpty())
            str = m_strNoStoredProc;
        else
        {
            if (StringHelpers.isNotNullOrEmpty(m_model.getCatalog()))
                str += m_model.getCatalog() + ".";
            if (StringHelpers.isNotNullOrEmpty(m_model.getSchema()))
                str += m_model.getSchema() + ".";
            if (StringHelpers.isNotNullOrEmpty(m_model.getProc()))
                str += m_model.getProc();
        }
        m_lblStoredProc.setText(str);
    }    

    /**
     * Initializes StoredProcedure Model
     *
     */
    public void init() throws Throwable
    {
        // lock book while we access model
        getJBook().getLock();    
        // The model is taken after the lock so the query handler's state is read under it.
        getQueryHandler().setUseState(true);
        m_model = getQueryHandler().getStoredProcModel();
        // Starts as modified; only a non-empty model loaded from the query leaves the tab
        // unmodified.
        boolean bModified = true;
        try    // unlock
        {
            // A stored selection that no longer resolves is reported once and cleared, which then
            // leaves the tab modified.
            if (!m_model.isEmpty() && !m_model.isValid())
            {
                // alert that stored procedure has disappeared.
                OptionPane.showMessageDialog(this, getResources().formatString(
                                           Resources.rscStoredProcNotFound,
                                           m_model.getProc()),
                                           getImplString(
                                           Resources.rscStoredProcNotFoundTitle),
                                           0);
                m_model.clear();
            }
            if (!m_model.isEmpty())
                bModified = false;
            initProcedureLabel();
            m_tabArguments.init(m_model.getCurrentStoredProcedureSignatureItem());
        }
        finally
        {
            // unlock book
            getJBook().releaseLock();
        }
        // Set after the lock is released, so listeners of the modified flag run unlocked.
        setModified(bModified);
    }

    /** Gets called by TabDialog when changing to another tab. */
    protected boolean checkBecomingInActive()
    {
        try
        {
            // Table values are validated and written to the model first; a validation Throwable
            // keeps the user on this tab.
            updateModel();

            if (getQueryHandler().checkBookmark(QueryHandler.NO_METADATA_NEEDED))
            {
                updateTabs();
                updateSQLTabs();
            }
            getQueryEditor().setReturnToDesign(QueryEditor.RETURN_TO_CLEARED);
            return true;
        }
        catch (QueryHandler.QueryHandlerException ex)
        {
            getQueryEditor().getErrorHandler ().handleError (ex.getError ());
            // Records that the editor should return to this design tab after the query handler
            // error.
            getQueryEditor().setReturnToDesign (QueryEditor.RETURN_TO_DESIGN);
            return false;
        }
        catch (Throwable e)
        {
            showError(e);
            return false;
        }
    }
    
    private void updateModel () throws Throwable
    {
        // Passes the table's values into the current signature, which may be null when nothing is
        // selected.
        m_tabArguments.set(m_model.getCurrentStoredProcedureSignatureItem());
    }
    
    public void set() throws Throwable
    {
        super.set();

        // re apply the changes as we have a new Query
        updateModel();

    }

    
    /** Gets called by TabDialog when switching to this tab. */
    protected boolean becomingActive()
    {
        if (!isInited())
        {
            initTab();
        }
        return true;
    }

    /**
     * @see com.f1j.swing.tools.ContainerImpl#createTestCaseAPI
     */
    protected TestCaseAPI createTestCaseAPI()
    {
        return new TestCaseAPIImpl();        
    }

    /**
     * Implements the TestCaseAPI.
     */
    class TestCaseAPIImpl extends ContainerImpl.TestCaseAPIImpl
    {

        void selectStoredProcedure(String cat, String own, String pkg, String proc, String sig) throws Throwable
        {                    
            // Blank arguments become null so an omitted part is cleared rather than set to an
            // empty string.
            String catalog   = StringHelpers.toNullIfPossible(cat, true);
            String owner     = StringHelpers.toNullIfPossible(own, true);
            String pck       = StringHelpers.toNullIfPossible(pkg, true);
            String procName  = StringHelpers.toNullIfPossible(proc, true);
            String signature = StringHelpers.toNullIfPossible(sig, true);
                  
            m_model.setCatalog(catalog);
            m_model.setSchema(owner);
            m_model.setPackage(pck);
            m_model.setProc(procName);          
            m_model.setSignature(signature);

            // Called for its effect of resolving the signature from the new fields; the result is
            // discarded.
            m_model.getCurrentStoredProcedureSignatureItem();
            // Clearing the inited flag makes init rebuild the label and table from the new
            // selection.
            setInited(false);
            init();   
            setModified(true); 

        }
        
        void createAllParameters() throws Throwable
        {
            // if the stored procedure model already has these set, then this will still do the create.
            StoredProcedureSignatureItem spsi = m_model.getCurrentStoredProcedureSignatureItem();
            // Each parameter's info is read and written back unchanged, so every parameter is
            // created even if already set.
            ParameterInfo[] infos = new ParameterInfo[spsi.getParameterCount()];
            for (int i=0; i<infos.length; i++)
            {
                infos[i] = spsi.getParameter(i).getParameterInfo();
                spsi.getParameter(i).updateParameter(infos[i]);
            }
            setInited(false);
            init();   
            setModified(true); 
        }
        
        void selectStoredProcedureAndCreateParameters(String cat, String own, String pkg, String proc, String sig) throws Throwable
        {
            selectStoredProcedure(cat, own, pkg, proc, sig);
            createAllParameters();
        }
        
        DataTable getInputTable()
        {
            return m_tabArguments.m_table;
        }
    
    }    
    
        /**
     * Grid of StoredProcedureItems with SQL-type and value parameter.
     *
     */
    private static class ArgumentTable extends JScrollPane
    {
        private final QEStoredProcDesignTab tab;
        
        /**
         * Creates new ArgumentTable.
         *
         * @param tab the owning tab
         */
        private ArgumentTable(QEStoredProcDesignTab tab)
        {    
            this.tab = tab;
            m_table = new ArgumentTab(this, this);
        }

        /**
         * Initializes tables content and columns width
         *
         * @param params the stored procedure signature
         */
        private void init(StoredProcedureSignatureItem params)
        {
            m_table.init(params);
        }
        
        /**
         * Replaces StoredProcedure Model in parameter
         *
         * @param sp StoredProcedure
         */
       private void set(StoredProcedureSignatureItem sp) throws Throwable
       {
               m_table.set(sp);
       }

        /** The argument table.
         *
         */
      private final ArgumentTab m_table;

        /**
         * Table for StoredProcArgument. Each row in this table
         * represents a Argument of the selected Stored Procedure <br/>
         *
         */
        private static class ArgumentTab extends DataTable implements ActionListener
        {
            private final ArgumentTable argumentTable;
            private StoredProcedureSignatureItem m_spSig;
            /** Value Combobox */
            private final TableComboBox m_cmbValue;

            private static final int NAME_COL         = 0;
            private static final int ARGUMENTTYPE_COL = 1;
            private static final int DATATYPE_COL     = 2;
            private static final int REMARK_COL       = 3;
            private static final int VALUE_COL        = 4;

            private String[] m_strArgumentTypes;
            private String m_strCreate;
            /** The row position when the drop down is pressed. */
            private int m_iCurRowPos;
            /** The current text of the editor when the drop down is pressed. */
            private String m_strCurValue;

            /**
             * Creates the Table with ArgumentModel;
             *
             */
            private ArgumentTab(ArgumentTable argumentTable, JScrollPane scroll)
            {
                this.argumentTable = argumentTable;
                // init member values
                m_iCurRowPos = -1;
                m_strCurValue = null;

                // String array of column headers
                final String[] strHeaders = TabDialog.tokenize((argumentTable.tab).getImplString(Resources.rscArgumentHeadings), 5);
                // model defines columns and event actions
                setDataModel(new ArgumentModel(this, strHeaders), false);

                // comboboxes
                m_cmbValue = createTableComboBox(null, true, argumentTable.tab);
                m_cmbValue.addActionListener(this);
                addEditor(m_cmbValue, VALUE_COL);
                setScrollPane(scroll);
                scroll.setViewportView(this);
                setWidths();
            }

            /**
             * Returns typed reference to the model
             *
             * @return ArgumentModel
             */
            private ArgumentModel getArgumentModel()
            {
                return (ArgumentModel)getModel();
            }

            /**
             * Gets the Argument Types used in the drop down
             *
             * @return The Argument Types
             */
            private String[] getArgumentTypes()
            {
                // Tokenized once and cached; getArgumentType indexes it from 0 to 5, so the
                // resource must yield at least six entries.
                if (m_strArgumentTypes == null)
                    m_strArgumentTypes = (argumentTable.tab).tokenize((argumentTable.tab).getImplString(Resources.rscArgumentTypes));
                return m_strArgumentTypes;
            }

            /**
             * Get the Argument Type in. RETURN, IN, OUT or IN / OUT
             *
             * @param item the parameter
             * @return The Argument Type
             */
            private String getArgumentType(StoredProcedureParameterItem item)
            {
                // Types 1 to 5 map to fixed slots of the resource list; any other type takes slot
                // 0.
                switch (item.getType())
                {
                    case 1 :
                        return getArgumentTypes()[1];
                    case 2 :
                        return getArgumentTypes()[3];
                    case 3 :
                        return getArgumentTypes()[5];
                    case 4 :
                        return getArgumentTypes()[2];
                    case 5 :
                        return getArgumentTypes()[4];
                }
                return getArgumentTypes()[0];
            }

            /**
             * Inits the table
             *
             * @param params the stored procedure signature
             */
            private void init(StoredProcedureSignatureItem params)
            {
                m_spSig = params;
                // Rows are always cleared; a null signature leaves the table empty without
                // resizing columns.
                getArgumentModel().removeAllRows();
                if (m_spSig != null)
                {
                    // One array is reused for every row, so addRow has to copy the values rather
                    // than keep the array.
                    Object[] values = new Object[getArgumentModel().getColumnCount()];
                    StringArray names = new StringArray();
                    StringArray dataTypes = new StringArray();
                    for (int i = 0; i < m_spSig.getParameterCount(); i++)
                    {
                        StoredProcedureParameterItem parameter = m_spSig.getParameter(i);
                        // Only input parameters get a row, so table rows number input parameters
                        // alone, not signature positions.
                        if (parameter.isInput())
                        {
                            values[NAME_COL]         = parameter.getName();
                            values[ARGUMENTTYPE_COL] = getArgumentType(parameter);
                            values[DATATYPE_COL]     = parameter.getDataTypeName();
                            values[REMARK_COL]       = parameter.getRemark();
                            // Null remark and value become empty strings so the cells never hold
                            // null.
                            if (values[REMARK_COL] == null)
                                values[REMARK_COL] = "";
                            values[VALUE_COL]        = parameter.getValue();
                            if (values[VALUE_COL] == null)
                                values[VALUE_COL] = "";
                            getArgumentModel().addRow(values);
                            names.add(parameter.getName());
                            dataTypes.add(parameter.getDataTypeName());
                        }
                    }
                    setColumnWidth(NAME_COL, names.getArray(), 5, true);
                    setColumnWidth(ARGUMENTTYPE_COL, getArgumentTypes(), 5, true);
                    setColumnWidth(DATATYPE_COL, dataTypes.getArray(), 5, true);
                    setWidths();
                }
            }

            /**
             * Gets report parameter from the parameter collection on the book.
             *
             * @param name the parameter name
             * @return null if no report parameter exists
             */
            private ReportParameter getReportParameter(final String name)
            {
                return argumentTable.tab.getQueryHandler().getBook().getReportParameterCollection().get(name);
            }

            /**
             * Gets parameter info from the parameters being created.
             *
             * @param name the parameter name
             * @param infos the updated parameter info for the parameters being created
             * @param spsi the signature item for the sp
             * @return the parameter info, <code>null</code> if parameter doesn't exist.
             */
            private ParameterInfo getParamInfo(String name, ParameterInfo[] infos, StoredProcedureSignatureItem spsi)
            {                
                StoredProcedureParameterItem spsip;
                // References in value cells are written as ":" + parameter name.
                String mangledName = ":" + name;
                int row = 0;
                for (int i=0; i<infos.length; i++)
                {
                    if (infos[i] != null)
                    {
                        spsip = spsi.getParameter(i);
                        if (spsip.isInput())
                        {
                            // Reads the table row belonging to parameter i.
                            String paramValue = StringHelpers.toNullIfPossible(getStringAt(row++, VALUE_COL), true);
                            if (paramValue != null)
                            {
                                if (paramValue.equals(mangledName) && name.equals(infos[i].getName()))
                                {
                                    return infos[i];
                                }
                            }                            
                        }
                    }
                }
                return null;
            }

            /**
             * Does this parameter exists, either on the Report itself
             * or in the set of parameters being created.
             *
             * @param name the parameter name
             * @param infos the parameter infos for the list of parameters being created
             * @param spsi the signature item for the sp
             * @return true if so
             */
            private boolean doesParameterExist(String name, ParameterInfo[] infos, StoredProcedureSignatureItem spsi)
            {
               return ((getReportParameter(name) != null) ||
                         getParamInfo(name, infos, spsi) != null);
            }
            
           /**
            * Validates if specified value is appropriate for parameter of specified data type.
            *
            * @param parameter the parameter to validate
            * @param value the string representation of value
            * @return input string used to validate
            * @throws F1Exception on any validation problems
            */
           private String validateValue(StoredProcedureParameterItem parameter, String value) throws F1Exception
           {
               BookImpl bookImpl = (BookImpl)argumentTable.tab.getQueryHandler().getBook();
               return ReportParameter.Value.validate(bookImpl, parameter.getReportParameterType(), value);
           }
            
                       /**
             * Validates the values in the table, creates the ParameterInfo[] for the
             * input parameters and stores it in the model.
             *
             * @param sp the stored procedure to update
             * @throws Throwable on any validation problems
             */
            private void set(StoredProcedureSignatureItem sp) throws Throwable
            {
                // Commits any open cell edit so the value cells read below hold what the user
                // typed.
                stopAllEditing();
                if (sp == null)
                    return;

                boolean valueSet = false;
                int i = 0;
                // Indexed by signature position, while table rows advance only on input parameters
                // through inputRow.
                final ParameterInfo[] parameters = new ParameterInfo[sp.getParameterCount()];
                // All infos are made first, so a reference to a parameter created in a later row
                // is found too.
                for (i=0; i < parameters.length; i++)
                {
                    parameters[i] = new ParameterInfo(sp.getParameter(i).getParameterInfo());
                }

                // validate parameters; only input parameters have a table row
                int inputRow = 0;
                for (i=0; i < parameters.length; i++)
                {
                    final StoredProcedureParameterItem parameterItem = sp.getParameter(i);
                    if (parameterItem.isInput())
                    {
                        String valueStr = getStringAt(inputRow, VALUE_COL);                 
                        if (StringHelpers.isNullOrEmpty(valueStr))
                        {
                            // Every input parameter needs a value; an empty cell aborts with a
                            // message naming that row's parameter.
                            throw new Throwable(RscBase.formatString(argumentTable.tab.getImplString(Resources.rscArgumentMustHaveValue), getStringAt(inputRow, NAME_COL)));                            
                        }
                        
                        if (valueStr.startsWith(":"))
                        {
                            // reference to a parameter.
                            String name = valueStr.substring(1);
                            // A reference to the parameter's own name is accepted without a
                            // lookup.
                            if (!name.equals(parameters[i].getName()) &&
                                !doesParameterExist(name, parameters, sp))
                            {
                                // parameter doesn't exist
                                throw new  Throwable(RscBase.formatString(argumentTable.tab.getImplString(Resources.rscParameterDoesNotExist), name));   
                            }                                 
                        }
                        else
                        {
                            // concrete value
                            validateValue(parameterItem, valueStr);
                            valueSet = true;
                        }
                        inputRow++;
                    }                    
                }

                
                // Only asked when at least one literal value was typed; refusing throws a
                // SilentException, which abandons the update.
                if (valueSet && argumentTable.tab.getQueryHandler().getQuery().isSQLServer())
                {
                    final String schemaName = argumentTable.tab.getQueryHandler().getQuery().getDriverName();
                    if (0 != OptionPane.showConfirmDialog(argumentTable.tab.getQueryEditor(), 
                                                      RscBase.formatString(
                                                      argumentTable.tab.getImplString(
                                                      Resources.rscConvertToHidden), schemaName),
                                                      argumentTable.tab.getJBook().getApplicationName(),
                                                      0, 3))
                        throw new com.f1j.swing.tools.Dialog.SilentException();
                    
                    // create all the parameters as hidden
                    int row = 0;
                    // Each literal becomes a new hidden parameter and its cell is rewritten as a
                    // reference to it, so the final pass sees only references for those rows.
                    for (i=0; i < parameters.length; i++)
                    {
                        final StoredProcedureParameterItem parameterItem = sp.getParameter(i);

                        if (parameterItem.isInput())
                        {
                            final String valueStr = getStringAt(row, VALUE_COL);
                            
                            if (!valueStr.startsWith(":"))
                            {
                                // concrete value, lets create the real parameter and then
                                // also create the hidden one.
                                final ParameterInfo conParamInfo = parameterItem.getNewParameterInfo();
                                conParamInfo.setValue(valueStr);
                                conParamInfo.setHidden(true);    
                                parameters[i] = new ParameterInfo(conParamInfo);
                                // now set the reference
                                setValueAt(":" + conParamInfo.getName(), row, VALUE_COL);
                            }                                    
                            row++; 
                            
                        }                            
                    }
                }
                
                // now the actual creation.
                int row = 0;
                // Final pass: every input parameter gets its info from a reference, a literal, or
                // a cleared value, and the full array replaces the model's parameter info.
                for (i=0; i < parameters.length; i++)
                {
                    final StoredProcedureParameterItem parameterItem = sp.getParameter(i);
                    if (sp.getParameter(i).isInput())
                    {
                        final String valueStr = getStringAt(row, VALUE_COL);                 
                        if (!StringHelpers.isNullOrEmpty(valueStr))
                        {
                            if (valueStr.startsWith(":"))
                            {
                                // reference. happily just set it.
                                parameterItem.setValue(valueStr);
                                                                              
                                String name = valueStr.substring(1);                            
                                // A reference to another parameter rebuilds this info from the
                                // report parameter or from one being created in this same call.
                                if (!name.equals(parameters[i].getName()))
                                {
                                    // normal case is where the value points to
                                    // the parameter being created.
                                    parameters[i] = parameterItem.resetParameterInfo(getReportParameter(name), 
                                                                                     getParamInfo(name, parameters, sp));
                                }
                            }
                            else
                            {
                                // concrete value, just store it.
                                parameters[i] = parameterItem.setValue(valueStr);                                                                        
                            }
                        }
                        else
                        {
                            // no value, clear values.
                            parameters[i] = parameterItem.setValue(null);
                        } 
                        row++; 
                    }
                    
                }
                argumentTable.tab.m_model.setParameterInfo(parameters);
                return;
            }

            /**
             * Returns the create string.
             *
             * @return The create string
             */
            private String getCreateString()
            {
                if (m_strCreate == null)
                    m_strCreate = (argumentTable.tab).getImplString(Resources.rscCreateParameter);
                return m_strCreate;
            }

            /**
             * Gets the parameter Item for current row. The table only contains
             * the input parameters.
             *
             * @param row The current row
             * @return The parameter item, null if there is none for the row
             */
            private StoredProcedureParameterItem getStoredProcedureParameterFromRow(int row)
            {
                // Maps a table row back to its signature parameter by counting input parameters
                // only; rows past the last input give null.
                int i, cnt = m_spSig.getParameterCount();
                for (i = 0; i < cnt; i++)
                {
                    StoredProcedureParameterItem parameterItem = m_spSig.getParameter(i);
                    if (parameterItem.isInput())
                    {
                        if (row == 0)
                            return parameterItem;
                        row--;
                    }
                }
                return null;
            }

            /**
             * Returns the cell editor responsible for editing a specific cell.
             * For the value editor, it fills the combo box with the report
             * parameters and the create string.
             *
             * @param row The row of the cell to be edited
             * @param col The column of the cell to be edited
             * @return The Editor
             */
            public TableCellEditor getCellEditor(int row, int col)
            {
                // Reset first so a non-value cell never leaves a stale row for actionPerformed.
                m_iCurRowPos = -1;
                m_strCurValue = null;
                if (col == VALUE_COL)
                {
                    // The list is rebuilt on each edit so it follows the book's current report
                    // parameters.
                    m_cmbValue.removeAllItems(); // just in case they added something.
                    ReportParameter[] params = argumentTable.tab.getBookImpl().getReportParameterCollection().get();
                    if (params != null)
                    {
                        for (int i=0; i<params.length; i++)
                        {                            
                            ReportParameter param = params[i];
                            if (!param.isSystem() && !param.isODA()
                                && !param.isHidden())
                            {                                
                                // Offers report parameters that can supply input: not system, ODA
                                // or hidden, and either in/out or not output.
                                if (param.isInputOutput() || !param.isOutput())
                                {
                                    m_cmbValue.addItem(":" + param.getName());                                
                                }
                            }
                        }
                    }
                    // The create entry is always last; actionPerformed spots it by that position.
                    m_cmbValue.addItem(getCreateString());
                    m_cmbValue.setSelectedItem(getValueAt(row, col));
                    
                    m_iCurRowPos = row;
                    // The previous text is kept so a cancelled create dialog can put it back.
                    m_strCurValue = getStringAt(row, col);                    
                }
                return super.getCellEditor(row, col);
            }

            /**
             * This method handles ActionEvents
             *
             * @param ev The ActionEvent
             */
            public void actionPerformed(ActionEvent ev)
            {
                // Only picking the last entry, the create string, opens the dialog, and only while
                // a value cell is open.
                if ((m_iCurRowPos != -1) && (ev.getSource() == m_cmbValue) && (m_cmbValue.getSelectedIndex() == m_cmbValue.getItemCount() - 1))
                {
                    StoredProcedureParameterItem proc = getStoredProcedureParameterFromRow(m_iCurRowPos);
                    CreateParameterDialog.Model model = CreateParameterDialog.createModel((argumentTable.tab).getBookImpl(),
                                                                                        proc.createParameterInfo(), argumentTable.tab.getQueryHandler().getQuery().isOracle());
                    // A value is required exactly when the parameter is not nullable; in/out is
                    // never offered here.
                    model.setValueNeeded(!proc.isNullable());
                    model.setInputOutputEnabled(false);
                    CreateParameterDialog dlg = new CreateParameterDialog(this, argumentTable.tab.getAdapter(), model);
                    dlg.show();
                    
                    if (dlg.wasCanceled())
                        setValueAt(m_strCurValue, m_iCurRowPos, VALUE_COL);
                    else
                    {
                        argumentTable.tab.setModified(true);
                        // updates the parameter info
                        proc.setParameterInfo(model.getParameterInfo());
                        // update the table
                        String paramValue = ":" + model.getParameterInfo().getName();
                        // The new reference goes in at the top so the create entry stays last.
                        m_cmbValue.insertItemAt(paramValue,0);
                        m_cmbValue.setSelectedItem(paramValue);
                        setValueAt(paramValue, m_iCurRowPos, VALUE_COL);
                    }
                }
            }

            /**
             * Table model for the argument table. Only the value column is editable.
             *
             */
            private static class ArgumentModel extends DataTableModel
            {                
                private final ArgumentTab argumentTab;

                /**
                 * Creates a ArgumentModel.
                 *
                 * @param strHeaders A String Array with headers
                 */
                public ArgumentModel(ArgumentTab argumentTab, String[] strHeaders)
                {
                    super(strHeaders);
                    this.argumentTab = argumentTab;
                }

                /**
                 * Implements the isCellEditable
                 *
                 * @param row the row
                 * @param col the column
                 * @return true if cell is editable
                 */
                public boolean isCellEditable(int row, int col)
                {
                    return (col == VALUE_COL);
                }

            }
        }
    }
}
