/*
 * A data-connection picker panel that embeds a DataConnectionChooser tree and drives it with Add,
 * Edit, Remove and Done buttons. The dialog must build the tree through createCustomControl before
 * initLayout and init run, because both use m_chooser. After each button action and each change
 * event from the tree, updateButtons recomputes which buttons are enabled and what the Add button
 * says. Tree changes are also forwarded to registered Listeners through one reused event object.
 * set() rejects the dialog when no query is selected; otherwise it loads that query's metadata.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.f1j.ss.BookModel;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.TestCaseAPI;
import com.f1j.util.F1Exception;
import com.f1j.util.RscDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JComponent;

public class QueryChooser extends ContainerImpl implements DataConnectionChooser.Listener
{
    // ctor
    public QueryChooser(Container cntr,
                        JBook book,

                        DataQuery query,
                        String defaultPath)
    {
        super(cntr, Resources.lockAndGetResources(cntr.getGroup()));
        setResources(Resources.rscQueryChooser, Resources.rscQueryChooser);
        m_jBook = book;
        m_strDefaultPath = defaultPath;
        m_dataQuery = query;
        m_container = cntr;
    }

    public JComponent createCustomControl(RscDialog dlg)
    {
        // Only the data-tree control is built here, and this is where m_chooser is assigned; every
        // other control is left to the superclass.
        if (dlg.m_nID == Resources.ctlDataTree)
        {
            // create our tree
            DataNode senode = new DataNode(null, m_jBook, "", DataNode.Type.DATA_ROOT, null);
            // The host container decides whether ranges are offered and whether the fixed
            // preferred size is used.
            m_chooser = new Chooser(this, m_jBook, senode, m_container.wantsDataRanges(), m_strDefaultPath, m_container.wantsCustomSize());
            return m_chooser;
        }
        else
            return super.createCustomControl(dlg);
    }

    protected void initLayout()
    {
        super.initLayout();
        m_btnAdd = getJButton(Resources.btnAdd);
        m_btnEdit = getJButton(Resources.btnEdit);
        m_btnRemove = getJButton(Resources.btnRemove);
        m_btnDone = getJButton(Resources.btnDone);
        // Done is shown only when the host asks for it; onDone is routed back to the host in
        // actionPerformed.
        m_btnDone.setVisible(m_container.wantsDone());
        // The resource label of Add is captured here, before updateButtons rewrites the text, so
        // that it can be restored when nothing specific is selected.
        m_strDefault = m_btnAdd.getText();
        m_strSource = getImplString(Resources.rscAddSource);
        m_strQuery = getImplString(Resources.rscAddQuery);
        m_strRange = getImplString(Resources.rscAddRange);
        // Registering here makes tree selection changes reach chooserChangedEvent.
        m_chooser.addListener(this);
    }

    public void init() throws Throwable
    {
        // Hands the query given at construction to the tree, then syncs the buttons with the
        // resulting selection.
        m_chooser.init(m_dataQuery);
        updateButtons();
    }

    private boolean canRemove()
    {
        // Rules: a selected query is removable only when nothing listens to it, a range node is
        // always removable, and any other node is removable only if its source has no query
        // listeners.
        if (m_chooser.canRemoveNode())
        {
            DataNode node = m_chooser.getSelectedNode();
            if (node != null)
            {
                DataNode.Type t = node.getType();
                if (m_chooser.hasQuerySelected() && t == DataNode.Type.DATA_QUERY)
                    return !node.getDataQuery().hasListeners();
                else
                    return (t == DataNode.Type.DATA_RANGE) ? true : !node.getDataSource().hasQueryListeners();
            }
        }
        return false;

    }

    private void updateButtons()
    {
        // Add is enabled only if the tree allows adding and one of these holds: a query is
        // selected while ranges are wanted, a source is selected, or a source folder is selected.
        // For example, with a query selected, wantsDataRanges false and no source selected, Add
        // stays disabled.
        m_btnAdd.setEnabled(((m_container.wantsDataRanges() && m_chooser.hasQuerySelected())
            || m_chooser.hasSourceSelected() || m_chooser.hasSourceFolderSelected()) && m_chooser.canAddNodes());
        m_btnEdit.setEnabled(m_chooser.canEditNode());
        m_btnRemove.setEnabled(canRemove());
        // The label follows the same priority as the enable test: range, then query, then source,
        // then the original default text.
        m_btnAdd.setText( m_chooser.hasQuerySelected() && m_container.wantsDataRanges()
                        ? m_strRange
                        : m_chooser.hasSourceSelected()
                        ? m_strQuery
                        : m_chooser.hasSourceFolderSelected()
                        ? m_strSource
                        : m_strDefault
                        );
    }

    private boolean m_bEdited = false;
    /**
     * Read-and-clear: after an Edit click the first call returns true, and later calls return
     * false until Edit is clicked again.
     */
    public boolean didEdit()
    {
        boolean b = m_bEdited;
        m_bEdited = false;
        return b;
    }

    public void actionPerformed(ActionEvent evt)
    {
        Object src = evt.getSource();
        try
        {
            // Each button is disabled while its handler runs and re-enabled afterwards, and
            // updateButtons then reflects the new selection.
            if (src == m_btnDone)
            {
                m_btnDone.setEnabled(false);
                m_container.onDone();
                m_btnDone.setEnabled(true);
            }
            else if (src == m_btnAdd)
            {
                m_btnAdd.setEnabled(false);
                m_chooser.onAdd();
                m_btnAdd.setEnabled(true);
            }
            else if (src == m_btnEdit)
            {
                m_btnEdit.setEnabled(false);
                // The flag is set before onEdit runs, so the click is recorded whatever the edit
                // does.
                m_bEdited = true;
                m_chooser.onEdit();
                m_btnEdit.setEnabled(true);
            }
            else if (src == m_btnRemove)
            {
                m_btnRemove.setEnabled(false);
                m_chooser.onRemove();
                m_btnRemove.setEnabled(true);
            }
            else
                super.actionPerformed(evt);
            updateButtons();
        }
        catch (F1Exception e)
        {
        }
    }

    /**
     * Refreshes the local buttons first, then forwards the change to outside listeners; anything
     * they throw is ignored.
     */
    public void chooserChangedEvent(DataConnectionChooser.Event evt)
    {
        updateButtons();
        try
        {
            m_listeners.notifyAll(m_changedEvent);
        }
        catch (Throwable t)
        {
        }
    }

    /**
     * Uses the selected node's own query if it has one, and otherwise the first query of the
     * node's source. The result is null when no query is selected or when the node has neither.
     */
    public DataQuery getSelectedQuery()
    {
        DataQuery q = null;
        if (m_chooser.hasQuerySelected())
        {
            DataNode dataNode = m_chooser.getSelectedNode();
            if (dataNode != null)
            {
                if (null == (q = dataNode.getDataQuery()))
                {
                    Source src = dataNode.getDataSource();
                    if (src != null)
                    {
                        q = src.getFirstDataQuery(false);
                    }
                }
            }
        }
        return q;
    }

    public boolean hasQuerySelected()
    {
        return getSelectedQuery() != null;
    }

    /**
     * Raises a dialog error tied to the tree when no query resolves. Otherwise it asks the query
     * for its metadata with true.
     */
    public void set() throws Throwable
    {
        if (!hasQuerySelected())
            throw new DialogDataException(m_chooser, getImplString(Resources.rscNoQuerySelected));
        getSelectedQuery().getMetaData(true);
    }

    protected void renderCells()
    {
        m_chooser.renderCells();
    }

    // private nested class impl
    private static class Chooser extends DataConnectionChooser
    {
        public Chooser(com.f1j.swing.tools.Container cntr, BookModel model, DataNode rootNode,boolean wantsDataRanges,String defaultPath, boolean wantsCustomSize)
        {
            super(cntr, model, rootNode, wantsDataRanges, defaultPath);
            m_wantsCustomSize = wantsCustomSize;
        }

        public Dimension getPreferredSize()
        {
            // A fixed 480x163 size replaces the computed one only when the host requested a custom
            // size.
            return m_wantsCustomSize ? new Dimension(480,163) : super.getPreferredSize();
        }

        private final boolean m_wantsCustomSize;
    }

    private DataConnectionChooser m_chooser;
    private JButton m_btnAdd;
    private JButton m_btnEdit;
    private JButton m_btnRemove;
    private JButton m_btnDone;
    private JBook m_jBook;
    private String m_strDefaultPath;
    private String m_strDefault;
    private String m_strSource;
    private String m_strQuery;
    private String m_strRange;
    DataQuery m_dataQuery;
    final Container m_container;
    // ListenerList
    private final com.f1j.swing.tools.Container.ListenerList m_listeners = new com.f1j.swing.tools.Container.ListenerList();

    public void addChangeListener(Listener listener)
    {
        m_listeners.addListener(listener);
    }

    public void removeChangeListener(Listener listener)
    {
        m_listeners.removeListener(listener);
    }

    // ChooserChangedListener
    public interface Listener extends EventListener
    {
        void chooserChangedEvent(Event e);
    }

    public static class Event extends EventObject
    {
        Event(QueryChooser qc)
        {
            super(qc);
        }

        /**
         * The base notify does nothing; only the anonymous subclass in m_changedEvent passes the
         * event on to a listener.
         */
        protected void notify(Listener listener)
        {
        }
    }

    // Event listener
    private final Event m_changedEvent = new Event(this)
    {
        protected void notify(Listener listener)
        {
            listener.chooserChangedEvent(this);
        }
    };

    /**
     * Callbacks the host supplies: whether ranges and Done are wanted, what Done does, and whether
     * the tree uses the fixed size.
     */
    public interface Container extends com.f1j.swing.tools.Container
    {
        boolean wantsDataRanges();
        boolean wantsDone();
        void onDone();
        boolean wantsCustomSize();
    }

    /**
     * An inner, non-static class, so that test code can set the tree's selection directly through
     * m_chooser.
     */
    public class TestCaseAPIImpl extends ContainerImpl.TestCaseAPIImpl
    {
        void setSelectedQuery(DataQuery dq)
        {
            m_chooser.setSelectedQuery(dq);
        }

        void setSelectedConnection(Source dc)
        {
            m_chooser.setSelectedConnection(dc);
        }

        void setSelectedRange(DataRange dr)
        {
            m_chooser.setSelectedRange(dr);
        }
    }

    protected TestCaseAPI createTestCaseAPI()
    {
        return new TestCaseAPIImpl();
    }

}
