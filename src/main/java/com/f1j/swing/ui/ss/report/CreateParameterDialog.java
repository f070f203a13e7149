/*
 * A dialog edits one report parameter through Model, which wraps a ParameterInfo and the BookImpl
 * it is checked against. initLayout binds the controls, init copies the model into them, and set
 * writes them back through the Model setters, turning each failure into a DialogDataException tied
 * to the control at fault. Model checks names against the book's report parameters and defined
 * names, and checks values and defaults against the current type. It also carries enable flags
 * that init applies to the name, type and input/output controls.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.mvc.Adapter;
import com.f1j.ss.BookImpl;
import com.f1j.ss.DefinedName;
import com.f1j.ss.report.ReportParameter;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.CheckBox;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.Label;
import com.f1j.util.F1Exception;
import com.f1j.util.RscDialog;
import com.f1j.util.StringHelpers;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;

class CreateParameterDialog extends Dialog {
    private Label m_lblName;
    private JTextField m_txtName;
    private Label m_lblType;
    private ReportParameterTypeComboBox m_cmbType;
    private JTextField m_txtValue;
    private JTextField m_txtDefault;
    private CheckBox m_chkInput;
    private CheckBox m_chkOutput;
    private CheckBox m_chkHidden;

    private final Model m_model;

    private boolean m_bInInit = false; // True while init() fills the controls

    /**
     * Filled lazily by set() through classForName and then reused for each DialogDataException
     * that carries a resource message.
     */
    static Class resourcesClass;


    CreateParameterDialog( final Component owner, final Adapter mvc, final Model model )
    {
        super( owner, mvc, Resources.rscQEStoredProcCreateParameter, Resources.rscQEStoredProcCreateParameter );
        m_model = model;
    }


    protected void initLayout() {
        super.initLayout();

        m_lblName = getLabel( 1073872953 );
        m_txtName = getJTextField( Resources.txtName );
        m_lblType = getLabel( 1073873036 );
        m_txtValue = getJTextField( Resources.txtValue );
        m_txtDefault = getJTextField( Resources.txtDefault );
        m_chkInput = getCheckBox( Resources.chkInput );
        m_chkOutput = getCheckBox( Resources.chkOutput );
        m_chkHidden = getCheckBox( Resources.chkHidden );
    }


    public JComponent createCustomControl( final RscDialog rscDialog ) {
        JComponent c = null;

        // Only the type combo box is built here; any other ID falls back to the base dialog.
        switch( rscDialog.m_nID ) {
            case 1073873177:
                // The combo must exist before init or updateTypes run, since both use m_cmbType
                // without a null check.
                m_cmbType = new ReportParameterTypeComboBox( getGroup() );
                c = m_cmbType;
                break;
        }

        if( c == null ) {
            c = super.createCustomControl( rscDialog );
        }

        return c;
    }

    private void updateTypes() {
        // The offered types depend on the input/output selection, on whether the model is flagged
        // as Oracle, and on the model's current type.
        m_cmbType.update( m_chkInput.isSelected(), m_chkOutput.isSelected(),
                          m_model.isOracle(), m_model.getType() );

        // Hidden can only be changed while the parameter is an input.
        m_chkHidden.setEnabled( m_chkInput.isSelected() );
    }

    public void init() throws Throwable {
        m_bInInit = true;

        try {
            m_lblName.setEnabled( m_model.isNameEnabled() );
            m_txtName.setText( m_model.getName() );
            m_txtName.setEnabled( m_model.isNameEnabled() );

            m_lblType.setEnabled( m_model.isTypeEnabled() );
            m_txtValue.setText( m_model.getValue() );
            m_txtDefault.setText( m_model.getDefault() );
            m_cmbType.setEnabled( m_model.isTypeEnabled() );

            m_chkInput.setSelected( m_model.isInput() );
            m_chkOutput.setSelected( m_model.isOutput() );
            m_chkInput.setEnabled( m_model.isInputOutputEnabled() );
            m_chkOutput.setEnabled( m_model.isInputOutputEnabled() );
            m_chkHidden.setSelected( m_model.isHidden() );

            // This runs after the check boxes are set so that the type list and the hidden box
            // match them.
            updateTypes();
        }
        finally {
            // Cleared in finally so that a failing getter or setter cannot leave the flag set.
            m_bInInit = false;
        }
    }

    public void set() throws Throwable {
        try {
            // Each field is written in its own try so that the resulting DialogDataException names
            // the control that caused the failure.
            m_model.setName( m_txtName.getText() );
        }
        catch (final Throwable e1) {
            throw new DialogDataException( m_txtName, e1 );
        }
        try {
            // The type is stored before the value and default, because Model.validateValue(String)
            // checks both against getType().
            m_model.setType( m_cmbType.getSelectedType() );
        }
        catch (final Throwable e1) {
            throw new DialogDataException( m_cmbType, e1 );
        }
        try {
            m_model.setValue( m_txtValue.getText() );
        }
        catch (final Throwable e1) {
            throw new DialogDataException( m_txtValue, e1 );
        }
        try {
            m_model.setDefault( m_txtDefault.getText() );
        }
        catch (final Throwable e1) {
            throw new DialogDataException( m_txtDefault, e1 );
        }

        // just check the value
        try {
            // This runs after the value and default are stored because it reads them back, and it
            // fails when a value is needed and both are null.
            m_model.validateValue();
        }
        catch (final Throwable e1) {
            throw new DialogDataException( m_txtValue,
                                           resourcesClass == null
                                           ? ( resourcesClass = classForName( "com.f1j.stdgui.ui.ss.report.Resources" ) )
                                           : resourcesClass, Resources.rscMustHaveValue );
        }

        // At least one of input or output must be ticked; otherwise none of the three flags is
        // written and the error points at the input box.
        if( m_chkInput.isSelected() || m_chkOutput.isSelected() ) {
            m_model.setInput( m_chkInput.isSelected() );
            m_model.setOutput( m_chkOutput.isSelected() );
            m_model.setHidden( m_chkHidden.isSelected() );
        }
        else {
            throw new DialogDataException( m_chkInput,
                                           resourcesClass == null
                                           ? ( resourcesClass = classForName( "com.f1j.stdgui.ui.ss.report.Resources" ) )
                                           : resourcesClass, Resources.rscMustBeInputOrOutput );
        }
    }

    public void actionPerformed( final ActionEvent e ) {
        // Check box events may refresh the type choices through updateTypes, and every event then
        // goes on to the base dialog.
        if( !m_bInInit && e.getSource() == m_chkInput || e.getSource() == m_chkOutput ) {
            updateTypes();
        }
        super.actionPerformed( e );
    }

    static Model createModel( final BookImpl bk, final ParameterInfo value,
                              final boolean bIsOracle )
    {
        return new Model( bk, value, bIsOracle );
    }

    /**
     * The checked ClassNotFoundException is rethrown as NoClassDefFoundError, so callers need no
     * catch.
     */
    static Class classForName( final String className ) {
        try {
            return Class.forName( className );
        }
        catch (final ClassNotFoundException e) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

    /**
     * Holds the parameter being edited, the book used for validation, and UI enable flags that all
     * default to true.
     */
    static class Model {
        private final BookImpl m_bk;
        private final ParameterInfo m_param;
        private boolean m_bNameEnabled = true;
        private boolean m_bTypeEnabled = true;
        private boolean m_bNeedsValue = true;
        private boolean m_bInputOutputEnabled = true;
        private final boolean m_bIsOracle;

        Model( final BookImpl bookImpl, ParameterInfo parameterInfo,
               final boolean bIsOracle )
        {
            m_bk = bookImpl;
            // A null parameter is replaced by a new ParameterInfo, so m_param is never null and
            // create and edit share one path.
            if( parameterInfo == null ) {
                parameterInfo = new ParameterInfo();
            }
            m_param = parameterInfo;
            m_bIsOracle = bIsOracle;
        }

        String getName() {
            return m_param.getName();
        }

        void setName( final String str ) throws F1Exception {
            // A name that normalises to null, or that DefinedName rejects for this book's group,
            // fails with code 31.
            final String strNewValue = StringHelpers.toNullIfPossible( str, true );
            if( strNewValue == null || !DefinedName.isValidName( m_bk.getGroup(), strNewValue ) ) {
                throw new F1Exception( (short) 31, strNewValue );
            }
            else {
                // Duplicate checks run when a new parameter is named or an existing name is
                // being changed.
                if( getName() == null || !getName().equals( strNewValue ) ) {
                    // A new or changed name must match neither another report parameter nor a
                    // defined name in the book, and both clashes give code 57.
                    if( m_bk.getReportParameterCollection().findParameter( strNewValue ) != null ) {
                        throw new F1Exception( (short) 57,
                                               strNewValue );
                    }
                    if( m_bk.findDefinedName( strNewValue ) != null ) {
                        throw new F1Exception( (short) 57,
                                               strNewValue );
                    }
                }
                m_param.setName( strNewValue );
            }
        }


        boolean isNameEnabled() {
            return m_bNameEnabled;
        }

        void setNameEnabled( final boolean bEnabled ) {
            m_bNameEnabled = bEnabled;
        }

        ReportParameter.EType getType() {
            return m_param.getReportParameterType();
        }

        void setType( final ReportParameter.EType type ) throws F1Exception {
            // A null type is rejected with code 2 before anything is written to the parameter.
            if( type == null ) {
                throw new F1Exception( (short) 2 );
            }
            // Only the type's query short type is stored on the ParameterInfo.
            m_param.setType( type.getQueryShortType() );
        }

        boolean isTypeEnabled() {
            return m_bTypeEnabled;
        }

        void setTypeEnabled( final boolean bEnabled ) {
            m_bTypeEnabled = bEnabled;
        }

        void validateValue() throws F1Exception {
            // This fails only when a value is required and both the value and the default are
            // null; one of them is enough.
            if( isValueNeeded() && getValue() == null && getDefault() == null ) {
                throw new F1Exception( (short) 73 );
            }
        }

        private String validateValue( final String str ) throws F1Exception {
            // The text is normalised with toNullIfPossible and validated against the current type,
            // and the returned string is what the setters store.
            return ReportParameter.Value.validate( m_bk, getType(),
                                                   StringHelpers.toNullIfPossible( str, true ) );
        }

        void setValue( final String str ) throws F1Exception {
            final String strNewValue = validateValue( str );
            m_param.setValue( strNewValue );
            // Setting a value through the dialog also marks the parameter as not literal.
            m_param.setLiteralParameter( false );
        }

        String getValue() {
            return m_param.getValue();
        }

        void setDefault( final String str ) throws F1Exception {
            final String strNewValue = validateValue( str );
            m_param.setDefault( strNewValue );
        }

        String getDefault() {
            return m_param.getDefault();
        }

        boolean isValueNeeded() {
            return m_bNeedsValue;
        }

        void setValueNeeded( final boolean bEnabled ) {
            m_bNeedsValue = bEnabled;
        }

        void validateAttributes() throws F1Exception {
            // set() checks the input and output boxes itself rather than calling this method.
            if( !isInput() && !isOutput() ) {
                throw new F1Exception( (short) 1 );
            }
        }

        boolean isInput() {
            return m_param.isInputParameter();
        }

        void setInput( final boolean bInput ) {
            m_param.setInput( bInput );
        }

        boolean isOutput() {
            return m_param.isOutputParameter();
        }

        void setOutput( final boolean bOutput ) {
            m_param.setOutput( bOutput );
        }

        void setInputOutputEnabled( final boolean bEnabled ) {
            m_bInputOutputEnabled = bEnabled;
        }

        boolean isInputOutputEnabled() {
            return m_bInputOutputEnabled;
        }

        boolean isHidden() {
            return m_param.isHiddenParameter();
        }

        void setHidden( final boolean hidden ) {
            m_param.setHidden( hidden );
        }

        ParameterInfo getParameterInfo() { return m_param; }

        boolean isOracle() {
            return m_bIsOracle;
        }
    }
}
