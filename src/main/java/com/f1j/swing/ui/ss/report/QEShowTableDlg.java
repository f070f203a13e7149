package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.QueryState;
import com.f1j.data.jdbc.Schema;
import com.f1j.data.jdbc.Table;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.RscDialog;
import com.f1j.util.StringHelpers;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTabbedPane;

/**
 * Dialog in which the user can select which Tables/Views to load in the report
 */
class QEShowTableDlg extends Dialog implements MouseListener
{
    private JTabbedPane m_tabPane;
    private JButton m_btnAdd;
    private JButton m_btnClose;
    private JComboBox m_cboSchema;
    private QEShowTableTab m_tableTab;
    private QEShowTableTab m_viewTab;
    private QEShowTableTab m_bothTab;
    private QEDesignPanel m_qed;
    private QueryState m_state;

    /** Set while the schemas are loaded into the combo box */
    private boolean m_bLoadingSchemas = false;

    /**
     * Constructs a QEShowTableDlg
     * @param book JBook we will attach to
     * @param qed QEDesignPanel this is shown in
     */
    QEShowTableDlg( JBook book, QEDesignPanel qed)
    {
        super(qed, book, Resources.rscShowTableDlg);
        m_qed = qed;
        m_state = m_qed.getState();
    }

    /**
     * @return boolean value indicating if there is more
     * than one catalog
     */
    private boolean hasMoreThanOneCatalog()
    {
        boolean bMoreThanOne = false;
        try
        {
            String[] strCatalogs = m_state.getDBInfo().getDatabaseCatalogs();

            if (strCatalogs != null && strCatalogs.length > 1)
            {
                bMoreThanOne = true;
            }
        }
        catch (SQLException e)
        {
            //Do nothing
        }
        return bMoreThanOne;
    }

    protected void initLayout()
    {
        super.initLayout();

        // Stops actionPerformed from treating combo changes made while filling the list as user
        // choices.
        m_bLoadingSchemas = true;

        m_btnAdd = getJButton(0x4002001f);
        m_btnClose = getJButton(Resources.ctlClose);
        m_cboSchema = getJComboBox(Resources.ctlSelectSchema);

        m_cboSchema.removeAllItems();
        boolean bMoreThanOne = hasMoreThanOneCatalog();
        int nCount = m_state.getSchemaCount();
        // With no schemas, the state schema is set to null, the combo is disabled, and the default
        // schema is used.
        if (nCount > 0) // Check if any schemas were found.
        {
            Schema s = m_state.getCurrentSchema();
            if (s == null) {
                // No schema was set as the current one.
                // Set a default which has the right catalog and user name .
                m_state.setSchema(m_state.getCatalogName(), m_state.getUserName());
                // setSchema may not create a schema, so s can still be null; the loop then leaves
                // the selection at 0.
                s = m_state.getSchema(m_state.getCatalogName(), m_state.getUserName());
            }
            // Default is first.
            int nSel = 0;
            for (int nIndex = 0; nIndex < nCount; nIndex++) // Load 'em up!
            {
                Schema schema = m_state.getSchemaAt(nIndex);
                // Entries show "catalog.schema" only when the database has more than one catalog.
                m_cboSchema.addItem(new CatalogSchemaObject(schema.getCatalog(), schema.getName(), bMoreThanOne));
                if (s != null && schema.equals(s))// Look for the right one.
                {
                    nSel = nIndex;
                }
            }
            m_cboSchema.setEnabled(true);
            m_cboSchema.setSelectedIndex(nSel);
            CatalogSchemaObject cso = (CatalogSchemaObject) m_cboSchema.getSelectedItem();
            // Writes the selection back so the state matches the combo even when s was null and
            // index 0 was chosen.
            m_state.setSchema(cso.m_strCatalog, cso.m_strSchema); // Set selected schema.
        }
        else
        // No schemas were found.
        {    // Set to null, 'default' schema will be used.
            m_state.setSchema( null, null );
            m_cboSchema.setEnabled(false);
        }
        m_bLoadingSchemas = false;
    }

    /**
     * Combo entry for one catalog and schema pair; equality compares both names through
     * StringHelpers with fixed options.
     */
    private static class CatalogSchemaObject
    {
        private final String m_strCatalog;
        private final String m_strSchema;
        private final boolean m_bShowCatalog;

        /**
         * Constructs a CatalogSchemaObject.
         *
         * @param strCatalog Current catalog.
         * @param strSchema Current schema.
         * @param bShowCatalog Should we show the catalogs.
         */
        CatalogSchemaObject(String strCatalog, String strSchema, boolean bShowCatalog)
        {
            m_strCatalog = strCatalog;
            m_strSchema = strSchema;
            m_bShowCatalog = bShowCatalog;
        }

        /**
         * Object equals overload
         *
         * @param o Object to compare
         * @return true if it is equal
         */
        public boolean equals(Object o)
        {
            if (o instanceof CatalogSchemaObject)
            {
                CatalogSchemaObject cso = (CatalogSchemaObject)o;
                return (StringHelpers.equals(m_strCatalog, cso.m_strCatalog, false, true, true) &&
                        StringHelpers.equals(m_strSchema, cso.m_strSchema, false, true, true));
            }
            else
            {
                return false;
            }
        }

        /**
         * Displays the objects in the combo box.
         *
         * @return String representation of the object
         */
        public String toString()
        {
            String strDisplay = m_strSchema;
            if (m_bShowCatalog && StringHelpers.isNotNullOrEmpty(m_strCatalog))
            {
                strDisplay = m_strCatalog + "." + m_strSchema;
            }
            return strDisplay;
        }
    }

    public JComponent createCustomControl(RscDialog rsc)
    {
        JComponent tabPane = null;
        if (rsc.m_nID == Resources.ctlTabPane )
        {
            // Handle the creation of the tabbedPane here.
            tabPane = createTabbedPane();
        }
        else
        {
            tabPane = super.createCustomControl(rsc);
        }
        return tabPane;
    }

    /**
     * Builds the tab pane.
     *
     * @return The JTabbedPane that holds the tabs.
     */
    private JTabbedPane createTabbedPane()
    {
        m_tabPane = new JTabbedPane();

        m_tableTab = new QEShowTableTab(this);
        m_tabPane.add(getImplString(Resources.rscShowTableTabTables), m_tableTab);

        m_viewTab = new QEShowTableTab(this);
        m_tabPane.add(getImplString(Resources.rscShowTableTabViews), m_viewTab);

        m_bothTab = new QEShowTableTab(this);
        m_tabPane.add(getImplString(Resources.rscShowTableTabBoth), m_bothTab);

        return m_tabPane;
    }

    public void actionPerformed(ActionEvent e)
    {
        Object obj = e.getSource();
        if (obj == m_btnAdd)
        {
            // Only Table elements are added; anything else in the selection is skipped.
            Object[] objs = ((QEShowTableTab)m_tabPane.getSelectedComponent()).getTablesToAdd();
            if ( objs != null )
            {
                for ( int nCount = 0; nCount < objs.length; nCount ++)
                {
                    if (objs[nCount] instanceof Table)
                    {
                        showTable((Table)objs[nCount]);
                    }
                }
            }
        }
        else if (obj == m_btnClose)
        {
            cancelClicked();
        }
        else if ( obj == m_cboSchema && !m_bLoadingSchemas )
        {
            // Ignores events fired while initLayout is loading the schemas.
            CatalogSchemaObject cso = (CatalogSchemaObject) m_cboSchema.getSelectedItem();
            m_state.setSchema(cso.m_strCatalog, cso.m_strSchema); // Set selected schema.
            reloadTables();
        }
        else
        {
            super.actionPerformed(e);
        }
    }

    /**
     * Reload the lists of tables and views.
     */
    private void reloadTables()
    {
        // Load tables
        m_tableTab.reloadTables(m_qed.getState().getTables(true, false, false, false));

        // Load views
        m_viewTab.reloadTables(m_qed.getState().getTables(false, true, false, false));

        // Load tables and views
        m_bothTab.reloadTables(m_qed.getState().getTables(true, true, false, false));
    }

    /**
     * Loads the tables after the base init, using the schema chosen in initLayout.
     */
    public void init() throws Throwable
    {
        super.init();
        reloadTables();
    }

    /**
     * Adds the given table to the design panel.
     * @param table The table to add
     */
    private void showTable(Table table)
    {
        m_qed.addTable( table, true, true);
    }

    /**
     * The user has clicked an entry on the ScrollList.
     * This implemetation calls showTable if clickCount is two
     * @param e Mouse event (click or double click)
     */
    public void mouseClicked(MouseEvent e)
    {
        // When the user clicks double on the ScrollList, add the selected entry to the QE.
        // This is equivalent to clicking "Add" after selecting a table.
        Object obj = e.getSource();
        if (obj instanceof JList)
        {

            JList lb = (JList) obj;
            if (e.getClickCount() == 2)
            {
                // locationToIndex can return the nearest row when the click is below the last
                // item; -1 comes only from an empty list.
                int sel = lb.locationToIndex(e.getPoint());
                if (sel != -1) // ignore if nothing is selected
                {
                    // Assumes every element of the list model is a Table.
                    Table t = (Table) lb.getModel().getElementAt(sel);
                    showTable(t);
                }
            }
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }
}
