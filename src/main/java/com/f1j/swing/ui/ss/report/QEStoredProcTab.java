/*
 * Lets the user pick a stored procedure through four linked combo boxes: catalog, schema,
 * procedure and signature. init restores the model's saved selections, or its defaults when it is
 * empty, and fills each level in order, because each level is listed from the selections above it.
 * Outside init, a change in one combo box reloads the level below it, and m_bInInit suppresses
 * this while init sets the selections itself. When the tab is left or set, updateModel copies the
 * selections into the QEStoredProcModel, and leaving also checks the handler's bookmark before the
 * other tabs are refreshed.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.swing.tools.Label;
import com.f1j.swing.tools.OptionPane;
import com.f1j.swing.tools.ScrollText;
import com.f1j.util.F1Exception;
import com.f1j.util.StringHelpers;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;

class QEStoredProcTab extends QETab
{

    QEStoredProcTab(QueryEditor queryEditor)
    {
        super(queryEditor, Resources.rscQEStoredProcTab);
    }

    protected void initLayout()
    {
        super.initLayout();
        m_cmbCatalogs = getJComboBox(Resources.cmbCatalog);
        m_cmbSchemas = getJComboBox(Resources.cmbSchema);
        m_cmbProcedures = getJComboBox(Resources.cmbProcedure);
        m_cmbSignatures = getJComboBox(Resources.cmbSignature);
        m_lblCatalogs = getLabel(Resources.lblCatalog);
        m_lblSchemas = getLabel(Resources.lblSchema);
        m_lblProcedures = getLabel(Resources.lblProcedure);
        m_lblSignatures = getLabel(Resources.lblSignature);
        m_lblDescription = getLabel(Resources.lblDescription);
        m_txtDescription = getScrollText(Resources.txtDescription);
        m_txtDescription.setEnabled(false);
        // Entries 0 and 1 become the "all" and "none" items that addItems puts in front of the
        // catalogs and schemas.
        m_strAllNone = DialogResourceManager.tokenize(getImplString(Resources.rscAllNone));
    }

    private void setSelectedIndex(JComboBox comboBox, int index)
    {
        // A null combo box or an index past the end is ignored; for example, a combo box with a
        // single item keeps its selection when index 1 is requested.
        if(comboBox != null && comboBox.getItemCount() > index)
            comboBox.setSelectedIndex(index);
    }

    private String getProcedure()
    {
        return (String)m_cmbProcedures.getSelectedItem();
    }

    // The "all"/"none" entries are the very strings held in m_strAllNone, so identity comparison suffices
    private String getCatalog()
    {
        String s = (String)m_cmbCatalogs.getSelectedItem();
        // Both the "all" and the "none" entry become null here, so either one means no catalog
        // filter when listing schemas and procedures.
        return s != m_strAllNone[0] && s != m_strAllNone[1] ? s : null;
    }

    private String getSchema()
    {
        String s = (String)m_cmbSchemas.getSelectedItem();
        return s != m_strAllNone[0] && s != m_strAllNone[1] ? s : null;
    }

    /**
     * The book stays locked while the metadata is read, and m_bInInit keeps actionPerformed from
     * cascading while the combo boxes are filled programmatically.
     */
    public void init()
        throws Throwable
    {
        getJBook().getLock();
        getQueryHandler().setUseState(true);
        m_bInInit = true;
        m_model = getQueryHandler().getStoredProcModel();
        boolean bModified = true;
        try
        {
            String proc = null;
            String signature = null;
            // A saved procedure the model reports as invalid is announced and cleared, so the
            // empty branch below then starts again from the defaults.
            if(!m_model.isEmpty() && !m_model.isValid())
            {
                OptionPane.showMessageDialog(this, getResources().formatString(Resources.rscStoredProcNotFound, proc), getImplString(Resources.rscStoredProcNotFoundTitle), 0);
                m_model.clear();
            }
            String catalog;
            String schema;
            // An empty model starts from the default catalog and its default schema and leaves the
            // tab marked modified; a restored model selects its saved catalog, schema, procedure
            // and signature and is not modified.
            if(m_model.isEmpty())
            {
                catalog = m_model.getDefaultCatalog();
                schema = m_model.getStrDefaultSchema(catalog);
            } else
            {
                catalog = m_model.getCatalog();
                schema = m_model.getSchema();
                proc = m_model.getProc();
                signature = m_model.getSignature();
                bModified = false;
            }
            // The order is required: schemas are listed for the selected catalog, procedures for
            // the catalog and schema, and signatures for all three.
            initCatalogs(catalog);
            initSchemas(schema);
            initProcedures(proc);
            initSignatures(signature);
        }
        finally
        {
            // The lock and the flag are released even if loading fails, but setModified is reached
            // only when loading succeeds.
            getJBook().releaseLock();
            m_bInInit = false;
        }
        setModified(bModified);
    }

    private void initCatalogs(String catalog)
    {
        // Catalogs are fetched only while the combo box is still empty, so later inits reuse the
        // first list.
        if(m_cmbCatalogs.getModel().getSize() == 0)
        {
            String catalogs[] = m_model.getCatalogs();
            addItems(m_lblCatalogs, m_cmbCatalogs, catalogs, 2);
        }
        // With no catalog given, index 1, the "none" entry placed by addItems, is chosen; with no
        // catalogs at all the combo box is empty and setSelectedIndex skips it.
        if(StringHelpers.isNullOrEmpty(catalog, true))
        {
            setSelectedIndex(m_cmbCatalogs, 1);
        } else
        {
            m_cmbCatalogs.setSelectedItem(catalog);
        }
    }

    private void initSchemas(String schema)
    {
        // Schemas are fetched again on every call, using the catalog that is currently selected.
        String schemas[] = m_model.getSchemas(getCatalog());
        addItems(m_lblSchemas, m_cmbSchemas, schemas, 2);
        if(StringHelpers.isNullOrEmpty(schema, true))
        {
            setSelectedIndex(m_cmbSchemas, 1);
        } else
        {
            m_cmbSchemas.setSelectedItem(schema);
        }
    }

    private void initProcedures(String proc)
    {
        String procs[] = m_model.getProcedures(getCatalog(), getSchema());
        addItems(m_lblProcedures, m_cmbProcedures, procs, 0);
        if(StringHelpers.isNotNullOrEmpty(proc))
            m_cmbProcedures.setSelectedItem(proc);
    }

    private void initSignatures(String signature)
    {
        // The procedure's remark fills the read-only description, and the label is disabled when
        // there is none.
        if(m_model.getRemark(getCatalog(), getSchema(), getProcedure()) != null)
        {
            m_lblDescription.setEnabled(true);
            m_txtDescription.setText(m_model.getRemark(getCatalog(), getSchema(), getProcedure()));
        } else
        {
            m_lblDescription.setEnabled(false);
            m_txtDescription.setText("");
        }
        String signatures[] = m_model.getSignatures(getCatalog(), getSchema(), getProcedure());
        addItems(m_lblSignatures, m_cmbSignatures, signatures, 0);
        if(StringHelpers.isNotNullOrEmpty(signature))
            m_cmbSignatures.setSelectedItem(signature);
    }

    /**
     * This replaces QETab's check rather than calling it: the selections are stored first, and the
     * other tabs are refreshed only when checkBookmark reports true.
     */
    protected boolean checkBecomingInActive()
    {
        boolean bOK;
        try
        {
            updateModel();
            if(getQueryHandler().checkBookmark(QueryHandler.NO_METADATA_NEEDED))
            {
                updateTabs();
                updateSQLTabs();
            }
            getQueryEditor().setReturnToDesign(QueryEditor.RETURN_TO_CLEARED);
            bOK = true;
        }
        catch(QueryHandler.QueryHandlerException queryhandlerexception)
        {
            // A handler error is reported, the editor is told to return to design, and the tab
            // stays active.
            getQueryEditor().getErrorHandler().handleError(queryhandlerexception.getError());
            getQueryEditor().setReturnToDesign(QueryEditor.RETURN_TO_DESIGN);
            bOK = false;
        }
        catch(F1Exception f1exception)
        {
            showError(f1exception);
            bOK = false;
        }
        catch(Exception exception)
        {
            // Any other exception keeps the tab active without a message.
            bOK = false;
        }
        return bOK;
    }

    // leading picks the entries put before the items: 1 adds an empty one, 2 adds the "all" and "none" ones
    private void addItems(Label label, JComboBox comboBox, String items[], int leading)
    {
        // Old items are removed first, so the same combo box can be refilled whenever the level
        // above changes.
        comboBox.removeAllItems();
        // An empty or null list disables both the combo box and its label and leaves nothing
        // selected.
        if(items == null || items.length == 0)
        {
            comboBox.setEnabled(false);
            label.setEnabled(false);
            return;
        }
        comboBox.setEnabled(true);
        label.setEnabled(true);
        switch(leading)
        {
        case 1:
            comboBox.addItem("");
            break;

        case 2:
            comboBox.addItem(m_strAllNone[0]);
            comboBox.addItem(m_strAllNone[1]);
            break;
        }
        for(int j = 0; j < items.length; j++)
            comboBox.addItem(items[j]);

        // Index 0 is the first real item when no leading entries were added, and the "all" entry
        // when leading is 2.
        comboBox.setSelectedIndex(0);
        // A single real item disables the combo box even when "all" and "none" were added; for
        // example, one schema gives three entries but no choice for the user.
        if(items.length == 1)
        {
            comboBox.setEnabled(false);
            label.setEnabled(false);
        }
    }

    /**
     * Index 0 maps to null and index 1 to the empty string, any other index to the selected text,
     * and a null combo box gives null.
     */
    private static final String getSelectedItem(JComboBox comboBox)
    {
        if(comboBox == null)
            return null;
        switch(comboBox.getSelectedIndex())
        {
        case 0:
            return null;

        case 1:
            return "";
        }
        return (String)comboBox.getSelectedItem();
    }

    public void actionPerformed(ActionEvent e)
    {
        // Each level reloads the one below with no preselection; a signature change is written
        // straight to the model.
        if(!m_bInInit)
        {
            Object source = e.getSource();
            if(source == m_cmbCatalogs)
                initSchemas(null);
            else
            if(source == m_cmbSchemas)
                initProcedures(null);
            else
            if(source == m_cmbProcedures)
                initSignatures(null);
            else
            if(source == m_cmbSignatures)
                m_model.setSignature(getSelectedItem(m_cmbSignatures));
        }
        // Every event is passed on to the superclass, including those that arrive during init.
        super.actionPerformed(e);
    }

    private void updateModel()
    {
        m_model.setCatalog(getCatalog());
        m_model.setSchema(getSchema());
        m_model.setProc(getProcedure());
        // The signature is stored as the raw selected text, without the index mapping of
        // getSelectedItem.
        m_model.setSignature((String)m_cmbSignatures.getSelectedItem());
        m_model.updatePackage();
    }

    public void set()
        throws Throwable
    {
        // The superclass runs first, then the selections are copied into the model.
        super.set();
        updateModel();
    }

    protected boolean becomingActive()
    {
        // When the handler accepts the use state, the tab opens without asking; otherwise the user
        // is asked to confirm, with a different message when the query state is empty.
        if(getQueryHandler().setUseState(true))
        {
            getQueryEditor().setReturnToDesign(QueryEditor.RETURN_TO_CLEARED);
            return super.becomingActive();
        }
        int res = getQueryEditor().showConfirm(getImplString(getQueryHandler().isQueryStateEmpty() ? Resources.rscTerminalDesignChangeQuery : Resources.rscDesignChangeQuery), 0);
        // Only a result of 0 refreshes the other tabs and opens this one; any other answer keeps
        // the tab inactive.
        if(0 == res)
        {
            updateTabs();
            updateSQLTabs();
            getQueryEditor().setReturnToDesign(QueryEditor.RETURN_TO_CLEARED);
            return super.becomingActive();
        } else
        {
            return false;
        }
    }

    private JComboBox m_cmbCatalogs;
    private JComboBox m_cmbSchemas;
    private JComboBox m_cmbProcedures;
    private JComboBox m_cmbSignatures;
    private Label m_lblCatalogs;
    private Label m_lblSchemas;
    private Label m_lblProcedures;
    private Label m_lblSignatures;
    private Label m_lblDescription;
    private ScrollText m_txtDescription;
    private QEStoredProcModel m_model;
    private String m_strAllNone[];
    /**
     * Set only while init is running, so programmatic selections in init do not trigger the
     * cascade in actionPerformed.
     */
    private boolean m_bInInit;
}
