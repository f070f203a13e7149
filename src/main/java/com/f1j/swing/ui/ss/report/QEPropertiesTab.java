/*
 * Edits a query's name, its RSML schema choice, the floating-point encoding and include-values
 * options, and which parts of generated SQL names to suppress. initLayout fetches the controls, so
 * it must run before init, which copies the query handler's current values into them.
 * actionPerformed pushes the encoding, values and schema choices to the handler at once and keeps
 * the suppression check boxes consistent with each other. set writes the name and the suppression
 * flags back, and checkBecomingInActive calls it on every tab change.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.ERSMLSchemaType;
import com.f1j.data.query.JdbcQuery;
import com.f1j.stdgui.ui.ss.report.Resources;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * The Tab which shows Query Name and Schema Version.
 */
public class QEPropertiesTab extends QETab
{
    private JTextField m_edtName;
    private JCheckBox m_chkEncode;
    private JCheckBox m_chkValues;
    private JComboBox m_cmbSchema;
    private JCheckBox m_chkSuppressCatalogs;
    private JCheckBox m_chkSuppressSchemas;
    private JCheckBox m_chkSuppressTables;
    private JCheckBox m_chkSuppressPackages;

    QEPropertiesTab(QueryEditor queryEditor) {
        super(queryEditor, Resources.rscQEPropertiesTab);
    }

    protected void initLayout()
    {
        super.initLayout();
        m_edtName = getJTextField(0x4002003a);
        m_chkEncode = getJCheckBox(Resources.chkEncode);
        m_chkValues = getJCheckBox(Resources.chkValues);
        m_cmbSchema = getJComboBox(Resources.cmbSchema);
        m_chkSuppressCatalogs = getJCheckBox(Resources.chkCatalogs);
        m_chkSuppressSchemas = getJCheckBox(Resources.chkSchemas);
        m_chkSuppressTables = getJCheckBox(Resources.chkTables);
        m_chkSuppressPackages = getJCheckBox(Resources.chkPackages);
    }

    /**
     * Selection is applied even when the box is hidden, so a hidden box still carries the
     * handler's flag value.
     */
    private static void setCheckBox(JCheckBox checkBox, boolean visible, boolean selected)
    {
        checkBox.setSelected(selected);
        checkBox.setVisible(visible);
    }

    public void init() throws Throwable
    {
        m_edtName.setText(getQueryHandler().getName());

        m_chkEncode.setSelected(getQueryHandler().isEncodeFloating());
        m_chkValues.setSelected(getQueryHandler().isIncludeValues());

        // Encoding is only editable for schema index 0, and include-values also needs encoding on;
        // for example, index 1 disables both, and index 0 with encoding off disables only values.
        ERSMLSchemaType eSchema = getQueryHandler().getSchemaVersion();
        m_cmbSchema.setSelectedIndex(eSchema.getRSMLIndex());
        m_chkEncode.setEnabled(m_cmbSchema.getSelectedIndex() == 0);
        m_chkValues.setEnabled(m_cmbSchema.getSelectedIndex() == 0 && m_chkEncode.isSelected());

        // Each suppression box is shown only when the database reports that kind of object, e.g.
        // no catalogs hides the catalog box.
        JdbcQuery.SQLGenerationFlags flags =
            getQueryHandler().getSQLGenerationFlags();
        setCheckBox(
            m_chkSuppressCatalogs,
            getQueryHandler().hasCatalogs(),
            flags.isSuppressCatalogs());
        setCheckBox(
            m_chkSuppressSchemas,
            getQueryHandler().hasSchemas(),
            flags.isSuppressSchemas());
        setCheckBox(
            m_chkSuppressTables,
            getQueryHandler().hasTables(),
            flags.isSuppressTables());
        setCheckBox(
            m_chkSuppressPackages,
            getQueryHandler().hasPackages(),
            flags.isSuppressPackages());
    }

    /**
     * Only a box that exists and is visible is read back or changed, so kinds the database lacks
     * are never touched.
     */
    private static boolean doUpdate(JCheckBox chkBox)
    {
        return chkBox != null && chkBox.isVisible();
    }

    public void set() throws Throwable
    {
        super.set();
        getQueryHandler().setName(m_edtName.getText());

        // A new flags object is filled in, so hidden boxes leave whatever that object starts with.
        JdbcQuery.SQLGenerationFlags flags = new JdbcQuery.SQLGenerationFlags();
        if (doUpdate(m_chkSuppressCatalogs))
        {
            flags.setSuppressCatalogs(m_chkSuppressCatalogs.isSelected());
        }
        if (doUpdate(m_chkSuppressSchemas))
        {
            flags.setSuppressSchemas(m_chkSuppressSchemas.isSelected());
        }
        if (doUpdate(m_chkSuppressTables))
        {
            flags.setSuppressTables(m_chkSuppressTables.isSelected());
        }
        if (doUpdate(m_chkSuppressPackages))
        {
            flags.setSuppressPackages(m_chkSuppressPackages.isSelected());
        }

        // The SQL tabs are refreshed only when the handler reports that the flags were applied.
        if (getQueryHandler().setSQLGenerationFlags(flags))
        {
            updateSQLTabs();
        }
    }

    /**
     * Forces a suppression on and locks it, used when a broader suppression already implies it.
     */
    private static void setDisabled(JCheckBox checkBox)
    {
        if (doUpdate(checkBox))
        {
            checkBox.setSelected(true);
            checkBox.setEnabled(false);
        }
    }

    /**
     * Only unlocks the box; its selection stays on until the user changes it.
     */
    private static void setEnabled(JCheckBox checkBox)
    {
        if (doUpdate(checkBox))
        {
            checkBox.setEnabled(true);
        }
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == m_chkEncode)
        {
            // Include-values depends on encoding, so turning encoding off also clears and disables
            // values.
            if (!m_chkEncode.isSelected())
                m_chkValues.setSelected(false);
            m_chkValues.setEnabled(m_chkEncode.isSelected());
            getQueryHandler().setEncodeFloating(m_chkEncode.isSelected());
            setModified(true);
        }
        else if (e.getSource() == m_chkValues)
        {
            getQueryHandler().setIncludeValues(m_chkValues.isSelected());

            setModified(true);
        }
        else if (e.getSource() == m_cmbSchema)
        {
            m_chkEncode.setEnabled(m_cmbSchema.getSelectedIndex() == 0);
            m_chkValues.setEnabled(m_cmbSchema.getSelectedIndex() == 0 && m_chkEncode.isSelected());

            // The handler is updated and the tab marked modified only when the chosen schema
            // differs from the current one, so reselecting the same entry changes nothing.
            if (!ERSMLSchemaType.getSchemaFromType(
                m_cmbSchema.getSelectedIndex()).equals(
                getQueryHandler().getSchemaVersion()))
            {
                setModified(true);
                getQueryHandler().setSchemaVersion(
                    ERSMLSchemaType.getSchemaFromType(
                        m_cmbSchema.getSelectedIndex()));
            }
        }
        else if (e.getSource() == m_chkSuppressSchemas)
        {
            // Suppressing schemas implies suppressing catalogs.
            if (m_chkSuppressSchemas.isSelected())
            {
                setDisabled(m_chkSuppressCatalogs);
            }
            else
            {
                setEnabled(m_chkSuppressCatalogs);
            }
        }
        else if (e.getSource() == m_chkSuppressTables)
        {
            // Suppressing tables implies both catalogs and schemas; on release only schemas is
            // unlocked, because schemas is still selected and keeps catalogs locked until it is
            // cleared.
            if (m_chkSuppressTables.isSelected())
            {
                setDisabled(m_chkSuppressCatalogs);
                setDisabled(m_chkSuppressSchemas);
            }
            else
            {
                setEnabled(m_chkSuppressSchemas);
            }
        }
        else if (e.getSource() == m_chkSuppressPackages)
        {
            // Packages follow the same rule as tables.
            if (m_chkSuppressPackages.isSelected())
            {
                setDisabled(m_chkSuppressCatalogs);
                setDisabled(m_chkSuppressSchemas);
            }
            else
            {
                setEnabled(m_chkSuppressSchemas);
            }
        }
    }

    /**
     * @see com.f1j.swing.ui.ss.report.QETab#checkBecomingInActive()
     */
    protected boolean checkBecomingInActive()
    {
        // Update on tab change even if the user does not click anything
        try
        {
            set();
        }
        catch (Throwable e1)
        {
            // no exception handling
        }

        // Failures in set are swallowed, so a tab change is never blocked by them.
        return super.checkBecomingInActive();
    }
}
