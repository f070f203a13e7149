/*
 * Shows a workbook's data sources, their queries and the data ranges bound to them as a tree
 * table, and creates, edits and deletes those objects through dialogs. The tree model comes from a
 * DataModel built on a caller-supplied root, and init must be called once after construction: it
 * attaches the tree listeners, expands the tree and selects a starting node. Each selection change
 * recomputes the add, edit and remove flags and fires one shared event to registered listeners.
 * onAdd, onEdit and onRemove act on the lead selected node and then select the node that results.
 * Most dialog work runs between getLock and releaseLock calls on the book, with the release in
 * finally blocks. Any change made through the chooser sets a modified flag that callers read with
 * isModified.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataQueryCollection;
import com.f1j.data.DataRange;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.DataRangeImpl;
import com.f1j.data.DataSourceCollection;
import com.f1j.data.OdaConnectionDesignModel;
import com.f1j.data.OdaDataSourceDesignModel;
import com.f1j.data.PlugInLoader;
import com.f1j.data.jdbc.ConnectionInfo;
import com.f1j.data.plugin.DataPlugIn;
import com.f1j.data.plugin.F1PlugInException;
import com.f1j.data.plugin.PlugInRangeEditor;
import com.f1j.data.plugin.PlugInSource;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DatabaseQueryParamCollection;
import com.f1j.data.query.DatabaseQueryParameter;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.query.OdaDataSource;
import com.f1j.data.query.PlugInQueryHolder;
import com.f1j.data.source.File;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.OdaConnection;
import com.f1j.data.source.PlugInSourceHolder;
import com.f1j.data.source.Source;
import com.f1j.ss.BookModel;
import com.f1j.ss.DefinedName;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.report.ReportRange;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.OptionPane;
import com.f1j.swing.tools.TreeTable;
import com.f1j.swing.tools.WarningDlg;
import com.f1j.util.F1Exception;
import com.f1j.util.RscBase;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Listens to its own tree for selection changes, which drive the button flags, and for expansion
 * changes, which are copied onto each node's visible flag so expandTree can restore what was open.
 */
public class DataConnectionChooser
    extends JScrollPane
    implements TreeSelectionListener, TreeExpansionListener {
    /**
     * Owning container; it supplies the dialog that parents all editors and the adapter group used
     * for resources, it receives forwarded key events, and it reports errors through
     * handleException.
     */
    private final com.f1j.swing.tools.Container m_parent;
    private final com.f1j.swing.tools.Dialog m_dialog;
    private final BookModel m_bookModel;
    private final Resources m_resources;
    /**
     * Registered chooser listeners; they receive m_changedEvent after every selection change and
     * when addNodeTo meets a node type it cannot add to.
     */
    private final ListenerList m_listeners;
    private final TreeTable m_treeTable;
    /**
     * Passed through setDefaultFilePath to the source dialogs and range dialogs opened from here.
     */
    private final String m_defaultFilePath;

    /**
     * Given to the DataModel and used by canAddNodes; when true, adding is allowed whatever kind
     * of node is selected, as long as m_canAdd is set.
     */
    private final boolean m_wantsDataRanges;

    /**
     * Set to true by addNodes when something is added, by a confirmed removal and by every
     * updateNode call; nothing in this class ever clears it.
     */
    private boolean m_isModified;

    /**
     * This flag and the five that follow are reset and recomputed together in valueChanged from
     * the selected node's type; the constructor seeds them as if a source folder were selected.
     */
    private boolean m_canAdd;

    private boolean m_canEdit;

    private boolean m_canRemove;

    /**
     * True only for a selected source whose allowQuery is true.
     */
    private boolean m_hasSourceSelected;

    /**
     * True for a selected query, and also for a selected source whose allowQuery is false.
     */
    private boolean m_hasQuerySelected;

    private boolean m_hasSourceFolderSelected;

    /**
     * One event instance, built with this chooser as both arguments, is reused for every
     * notification, so listeners must not keep state on it between calls.
     */
    private final Event m_changedEvent = new DataConnectionChooserClosure(this, this);

    /**
     * The tree listeners are not attached here but in init, so selection flags keep their seeded
     * values until init runs.
     */
    public DataConnectionChooser(com.f1j.swing.tools.Container parent,
        BookModel bookModel, DataNode root, boolean wantsDataRanges,
        String defaultFilePath)
    {
        super();
        m_parent = parent;
        m_dialog = m_parent.getDialog();
        m_bookModel = bookModel;
        // Resources are locked and fetched for the parent adapter's group; the same instance feeds
        // the model, the cell renderer and every getString call.
        m_resources = Resources.lockAndGetResources(m_parent.getAdapter()
                .getGroup());
        m_listeners = new DataConnectionChooser.ListenerList();
        m_defaultFilePath = defaultFilePath;
        m_wantsDataRanges = wantsDataRanges;

        // Plug-in source types are read from the book's data source collection at this point,
        // before loadPlugInExtensions below registers any extension types.
        DataModel model = new
            DataModel(getBookModel(), m_resources, root, wantsDataRanges,
                getPlugInSourceTypes());
        m_treeTable = new TreeTable(model, new DataNodeRenderer(m_resources),
                true);
        // Runs after the TreeTable exists because the model sizes that table's columns.
        model.setWidths(m_treeTable);

        // build and employ table scrolling view
        setViewportView(m_treeTable);
        // Giving the viewport the table's background makes the empty area below the last row match
        // the rows.
        getViewport().setBackground(m_treeTable.getBackground());

        // treetable listener
        m_treeTable.addMouseListener(new MouseListener(this));
        // Key events on the table are forwarded to the parent container.
        m_treeTable.addKeyListener(m_parent);

        // Loads extension plug-ins from the working directory and registers each one as a source
        // type on the book.
        loadPlugInExtensions(getJBook());

        // Seeds the flags to the same state valueChanged would produce for a folder selection: add
        // allowed, no edit or remove.
        m_canAdd = true;
        m_canEdit = false;
        m_canRemove = false;
        m_hasSourceSelected = false;
        m_hasQuerySelected = false;
        m_hasSourceFolderSelected = true;
    }

    public void addListener(Listener l)
    {
        m_listeners.addListener(l);
    }

    /**
     * Adds a source, a query and a range as a nested chain below parent: each non-null argument
     * becomes a child of the node added before it, or of parent if it is the first. Example: add
     * null, query Q and range R gives parent -> Q -> R and returns R. With all three null nothing
     * changes and parent is returned.
     */
    private DataNode addNodes(DataNode.Type type, DataNode parent, Source add,
        DataQuery query, DataRange range)
    {
        DataNode last = parent;
        if (add != null || query != null || range != null) {
            // Only a real addition marks the chooser modified.
            m_isModified = true;
            DataModel model = getModel();
            // The path starts at parent and is extended with each child, so it always ends at the
            // deepest node added.
            TreePath path = new TreePath(model.getPathToRoot(last));
            if (add != null) {
                // Picks the node type for a new source from the folder it is added to: file,
                // plug-in and ODA folders map to their own source types, and every other folder,
                // including ODBC and JDBC, gives DATABASE_SOURCE.
                DataNode.Type addType = DataNode.Type.DATABASE_SOURCE;
                if (type == DataNode.Type.FILE_FOLDER) {
                    addType = DataNode.Type.FILE_SOURCE;
                }
                else {
                    if (type == DataNode.Type.PLUGIN_FOLDER) {
                        addType = DataNode.Type.PLUGIN_SOURCE;
                    }
                    else {
                        if (type == DataNode.Type.ODA_CONNECTION_FOLDER) {
                            addType = DataNode.Type.ODA_CONNECTION_SOURCE;
                        }
                    }

                }

                DataNode child = new DataNode(model, add, addType, last);
                model.addNode(last, child);
                path = path.pathByAddingChild(child);
                last = child;
            }
            if (query != null) {
                DataNode child = new DataNode(model, query, last);
                model.addNode(last, child);
                path = path.pathByAddingChild(child);
                last = child;
            }
            if (range != null) {
                DataNode child = new DataNode(model, range, last);
                model.addNode(last, child);
                path = path.pathByAddingChild(child);
                last = child;
            }
            if (path != null) {
                // makeVisible expands every ancestor, so the new deepest node gets a row and
                // setSelectedPath can find it with getRowForPath.
                m_treeTable.getTree().makeVisible(path);
            }
        }
        return last;
    }

    /**
     * Creates whatever belongs under the given node by opening the matching dialog. Folders get a
     * new source, sources get a query (or a range when a file source disallows queries), and
     * queries get a range. Returns the deepest new node, or the given node if the user cancels or
     * nothing is made. Any other type only re-enables adding and notifies listeners, and an
     * F1Exception from that notification propagates to onAdd.
     */
    private DataNode addNodeTo(DataNode node)
        throws F1Exception
    {
        DataNode returnNode = node;
        DataNode.Type type = node.getType();
        // ODBC and JDBC folders share one path: an optional ODBC warning, then a source dialog for
        // the folder's kind.
        if (type == DataNode.Type.ODBC_FOLDER
                || type == DataNode.Type.JDBC_FOLDER) {
            //Ensure that the user hasn't turned off the ODBC warning first.
            if (type == DataNode.Type.ODBC_FOLDER
                    && DataManagerDlg.getPreferences().showODBCWarning()) {
                // The warning dialog runs under the book lock, and the lock is released in finally
                // even when the method returns early.
                getJBook().getLock();
                try {
                    int action = WarningDlg.showWarningDlg(this, getJBook()
                            .getAdapter(), getString(1073742040),
                            3);
                    // A result of 0 abandons the add and returns the folder itself, 2 switches the
                    // warning off for later adds, and any other result goes on to the source
                    // dialog.
                    if (action == 0) {
                        return node;
                    }
                    else {
                        if (action == 2) {
                            DataManagerDlg.getPreferences().setODBCWarning(
                                    false);
                        }
                    }
                }
                finally {
                    getJBook().releaseLock();
                }
            }

            DataSourceDlg dlg;
            if (type == DataNode.Type.ODBC_FOLDER) {
                // The dialog gets no existing source, so it starts empty; a null getDataSource
                // result afterwards means nothing is added.
                dlg = new DataSourceODBCDlg(m_dialog, getJBook(), null);
            }
            else {
                dlg = new DataSourceJDBCDlg(m_dialog, getJBook(), null);
            }
            dlg.setDefaultFilePath(m_defaultFilePath);
            dlg.show();
            Source add = dlg.getDataSource();
            if (add != null) {
                returnNode = addNodes(type, node, add, null, null);
            }
        }
        else {
            // A file folder opens the file source dialog with the default path; a non-null result
            // is added as a FILE_SOURCE node.
            if (type == DataNode.Type.FILE_FOLDER) {
                DataSourceFileDlg dlg = new DataSourceFileDlg(m_dialog,
                        getJBook(), null);
                dlg.setDefaultFilePath(m_defaultFilePath);
                dlg.show();
                Source add = dlg.getDataSource();
                if (add != null) {
                    returnNode = addNodes(type, node, add, null, null);
                }
            }
            else {
                if (type == DataNode.Type.PLUGIN_FOLDER) {
                    // Chooses the first unused name formed from the resource base name and a
                    // counter from 1 upward. Example: if base1 and base2 already exist, base3 is
                    // used. The loop ends only through the break after that first free name,
                    // whether or not creation then succeeds.
                    DataSourceCollection col = getJBook().getDataSourceCollection();
                    String name = getString(Resources.rscDataSourceString);
                    for (int i = 1; ; i++) {
                        String proposed = name + String.valueOf(i);
                        if (col.find(proposed) == null) {
                            try {
                                // The holder is created with the folder's data type so the right
                                // plug-in builds the source.
                                PlugInSourceHolder plug = (
                                        PlugInSourceHolder)col.factory(proposed,
                                    7, node.getDataType());
                                final boolean ok = plug.getPlugInSource().edit(
                                        m_dialog, getJBook(), true);
                                // A cancelled plug-in edit deletes the holder just created, so a
                                // cancelled add leaves no unnamed source behind.
                                if (!ok) {
                                    col.delete(plug);
                                }
                                else {
                                    returnNode = addNodes(type, node, plug,
                                        null, null);
                                }
                            }
                            catch (Exception e) {
                            }

                            break;
                        }
                    }
                }
                else {
                    if (type == DataNode.Type.ODA_CONNECTION_FOLDER) {
                        // An ODA folder edits the design model held by the folder node; if the
                        // dialog is not cancelled, the model's source, when non-null, is added
                        // under the folder.
                        OdaConnectionDesignModel model = node
                                .getOdaConnectionDesignModel();
                        ODAConnectionPropertiesDialog dlg = new ODAConnectionPropertiesDialog(
                                m_dialog, getJBook(), model);
                        dlg.show();
                        if (!dlg.wasCanceled()) {
                            OdaConnection source = model.getSource();
                            if (source != null) {
                                returnNode = addNodes(type, node, source, null,
                                        null);
                            }
                        }
                    }
                    else {
                        if (type == DataNode.Type.DATABASE_SOURCE) {
                            // A database source gets a new query from createDataQuery, which
                            // handles the editor choice, naming and cleanup on cancel.
                            DataQuery query = createDataQuery(node
                                    .getDataSource());
                            if (query != null) {
                                returnNode = addNodes(type, node, null, query,
                                        null);
                            }
                        }
                        else {
                            if (type == DataNode.Type.FILE_SOURCE) {
                                File source = (File) node.getDataSource();
                                // File sources that allow queries pick a query dialog from the
                                // saved handler type: 4 gives the positional dialog, 5 the XML
                                // dialog, and anything else the delimited dialog. Sources that
                                // disallow queries go straight to a new data range with no query.
                                if (source.allowQuery()) {
                                    DataQueryDlg dlg = null;
                                    if (source.getSavedHandlerType() == 4) {
                                        dlg = new DataQueryPositionalDlg(
                                                m_dialog, getJBook(), node
                                                .getDataSource(), null);
                                    }
                                    else {
                                        if (source.getSavedHandlerType() == 5) {
                                            dlg = new DataQueryXMLDlg(
                                                    m_dialog, getJBook(), node
                                                    .getDataSource(), null);
                                        }
                                        else {
                                            dlg = new DataQueryDelimitedDlg(
                                                    m_dialog, getJBook(), node
                                                    .getDataSource(), null);
                                        }
                                    }
                                    dlg.show();
                                    DataQuery query = dlg.getDataQuery();
                                    if (query != null) {
                                        returnNode = addNodes(type, node, null,
                                                query, null);
                                    }
                                }
                                else {
                                    DataRange range = createDataRange(node
                                            .getDataSource(), null);
                                    if (range != null) {
                                        returnNode = addNodes(type, node, null,
                                                null, range);
                                    }
                                }
                            }
                            else {
                                if (type == DataNode.Type.ODA_CONNECTION_SOURCE) {
                                    OdaConnectionDesignModel model = node
                                            .getOdaConnectionDesignModel();
                                    String queryType = null;
                                    List dsTypeNames = model
                                            .getDataSourceTypeNames();
                                    // With more than one data source type the user picks one, and
                                    // a null choice from that dialog adds nothing; with exactly
                                    // one type it is used directly.
                                    if (dsTypeNames.size() > 1) {
                                        ODAQueryTypeChooserDialog dlg = new ODAQueryTypeChooserDialog(
                                                m_dialog,
                                                m_dialog
                                                .getAdapter(), dsTypeNames,
                                                model
                                                .getDataSourceTypeDisplayNames());
                                        dlg.show();

                                        queryType = dlg.getChosenType();
                                    }
                                    else {
                                        queryType = (String) dsTypeNames.get(0);
                                    }

                                    if (queryType != null) {
                                        // The query design model is fetched for the chosen type,
                                        // and the query is taken from it only if the properties
                                        // dialog was not cancelled.
                                        OdaDataSourceDesignModel qModel = node
                                                .getOdaDataSourceDesignModel(queryType);
                                        ODAQueryPropertiesDialog dlg = new ODAQueryPropertiesDialog(
                                                m_dialog, getJBook(), qModel);
                                        dlg.show();
                                        if (!dlg.wasCanceled()) {
                                            OdaDataSource query = qModel
                                                    .getQuery();
                                            if (query != null) {
                                                returnNode = addNodes(type,
                                                        node, null, query,
                                                        null);
                                            }
                                        }
                                    }
                                }
                                else {
                                    if (type == DataNode.Type.PLUGIN_SOURCE) {
                                        PlugInSourceHolder source =
                                            (
                                                PlugInSourceHolder)node.
                                            getDataSource();
                                        // A plug-in source adds a query only when its plug-in
                                        // allows it; otherwise returnNode stays the source node
                                        // and nothing is shown.
                                        if (source.getPlugInSource().allowAddQuery()) {
                                            DataQueryCollection col = source
                                                    .getDataQueryCollection();
                                                String name = getString(
                                                        Resources.rscDataQueryString);
                                            // Uses the same naming and cleanup as adding a plug-in
                                            // source: the first free base-plus-counter name is
                                            // used, a cancelled edit deletes the new holder, and
                                            // errors are swallowed.
                                            for (int i = 1; ; i++) {
                                                String proposed = name +
                                                    String.valueOf(i);
                                                if (col.find(proposed) == null) {
                                                    try {
                                                        PlugInQueryHolder plug = (
                                                                PlugInQueryHolder)col.
                                                                factory(
                                                                proposed);
                                                        final boolean ok = plug.
                                                                getPlugInQuery().
                                                                edit(
                                                                m_dialog,
                                                                getJBook(),
                                                                true);
                                                        if (!ok) {
                                                            col.delete(plug);
                                                        }
                                                        else {
                                                            returnNode = addNodes(
                                                                type, node,
                                                                null, plug,
                                                                null);
                                                        }
                                                    }
                                                    catch (Exception e) {
                                                    }

                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        if (type == DataNode.Type.DATA_QUERY) {
                                            // A query node gets a new range bound to its own
                                            // source and query.
                                            DataRange range =
                                                createDataRange(node.
                                                getDataSource(), node.
                                                getDataQuery());
                                            if (range != null) {
                                                returnNode = addNodes(type,
                                                    node, null, null, range);
                                            }
                                        }
                                        else {
                                            // Reached for range nodes and any other type; adding
                                            // is re-enabled and listeners are told, but no node is
                                            // created.
                                            m_canAdd = true;
                                            m_listeners.notifyAll(m_changedEvent);
                                        }
                                    }

                                }

                            }

                        }

                    }

                }

            }

        }

        return returnNode;
    }

    /**
     * Combines the raw add flag with the current selection. Example: with a query selected and
     * m_wantsDataRanges false, m_canAdd is true but both selection flags are false, so the result
     * is false; with m_wantsDataRanges true the same selection allows adding.
     */
    public boolean canAddNodes()
    {
        return m_canAdd
            && (m_wantsDataRanges || hasSourceFolderSelected()
                || hasSourceSelected());
    }

    public boolean canEditNode()
    {
        return m_canEdit;
    }

    public boolean canRemoveNode()
    {
        return m_canRemove;
    }

    /**
     * Moves the input parameters of a stored-procedure query onto a copy, renaming each one so its
     * source-and-query prefix names the copy. The destination list is cleared first, so output
     * parameters and names without the old prefix are not carried over. Does nothing unless the
     * source query is a stored procedure with a procedure name.
     */
    private void copyStoredProcParams(JdbcQuery srcQuery, JdbcQuery destQuery)
    {
        if (srcQuery != null && srcQuery.isQueryStoredProcedure()
                && srcQuery.getStoredProcedureName() != null) {
            DatabaseQueryParamCollection oldParams = srcQuery
                .getParameterCollection();

            DatabaseQueryParamCollection newParams = destQuery.
                getParameterCollection();
            newParams.clear();

            DatabaseQueryParameter[] oparms = oldParams.get();
            if (oparms != null)
            {
                // Both prefixes are built the same way, from the source name, an underscore, the
                // query name and a trailing underscore, then made into valid defined names for the
                // book's group.
                String namePrefixOld = DefinedName.makeValidName(srcQuery
                        .getBook().getGroup(),
                        srcQuery.getDataSource().getName() + '_'
                        + srcQuery.getName() + '_');
                int namePrefixOldLen = namePrefixOld.length();
                String namePrefixNew = DefinedName.makeValidName(destQuery
                        .getBook().getGroup(),
                        destQuery.getDataSource().getName() + '_'
                        + destQuery.getName() + '_');
                for (int i = 0; i < oparms.length; i++) {
                    if (oparms[i].isInputParameter()) {
                        String oldName = oparms[i].getName();
                        // lastIndexOf replaces only the last occurrence of the old prefix.
                        // Example: old prefix Src_Q1_ and new prefix Src_Q2_ turn Src_Q1_p into
                        // Src_Q2_p; a name that lacks the old prefix is skipped.
                        int index = oldName.lastIndexOf(namePrefixOld);
                        if (index >= 0) {
                            String newName = oldName.substring(0, index)
                                + namePrefixNew
                                + oldName.substring(index + namePrefixOldLen);

                            try {
                                // Each parameter keeps its index, type and value; one that the
                                // collection rejects is skipped without stopping the rest.
                                newParams.addInputParameter(oparms[i].getIndex(),
                                    oparms[i].getType(), oparms[i].getValue(),
                                    newName);
                            }
                            catch (Throwable _e) {
                                //ignore invalid parm
                            }
                        }

                    }

                }

            }

        }

    }

    /**
     * Only JDBC sources are asked; every other source type reports no stored-procedure support,
     * which the editor-choice dialog receives.
     */
    private boolean isSupportsStoredProcedures(Source source)
    {
        boolean isSupports = false;
        // only JDBC sources are asked about stored procedure support
        if (source.getType() == Source.kJDBC) {
            isSupports = (new ConnectionInfo((JDBC)source))
                .isSupportsStoredProcedures();
        }
        return isSupports;
    }

    /**
     * Creates a query in two locked phases. First the user picks an editor kind; the lock is
     * released while the result is checked. Then a uniquely named query is built, either copied
     * from an existing query or set up empty, and opened in QueryEditor. A cancelled edit deletes
     * the query and returns null, as does a cancelled choice.
     */
    private DataQuery createDataQuery(Source source)
    {
        DataQueryCollection queries = source.getDataQueryCollection();
        // Stays -1 if the choice dialog cannot be built or shown, because that Throwable is
        // swallowed; this reads as a cancel below.
        int chooseResult = -1;

        getJBook().getLock();

        ChooseQueryEditorDlg chooseQueryEditorDlg = null;

        try {
            chooseQueryEditorDlg = new ChooseQueryEditorDlg(m_dialog, queries,
                isSupportsStoredProcedures(source));
            chooseQueryEditorDlg.show();
            chooseResult = chooseQueryEditorDlg.getChosenType();
        }
        catch (Throwable t) {
        }
        finally {
            getJBook().releaseLock();
        }

        if (chooseResult < 0) {
            //user canceled
            return null;
        }

        DataQuery query = null;

        getJBook().getLock();

        try {
            if (source != null && queries != null) {
                boolean validName = false;
                String baseName = getString(Resources.rscJdbcQueryString);
                String name = null;
                // Tries base1, base2 and so on until find returns null, so the new query never
                // takes an existing name.
                for (int i = 1; !validName; i++) {
                    name = baseName + String.valueOf(i);
                    validName = queries.find(name) == null;
                }

                try {
                    query = queries.factory(name);

                    if (chooseResult == ChooseQueryEditorDlg.kCopyExisting) {
                        // The copy source is looked up by the name chosen in the dialog, and the
                        // unique name is set again right after the copy.
                        query.copy(
                            source.getDataQueryCollection().find(
                            chooseQueryEditorDlg.getQueryNameToCopy()),
                            getJBook().getBook().getNullCopyInfo());
                        query.setName(name);

                        // A copied stored procedure query drops its SQL and
                        // takes over the parameters of the query being copied
                        if (query instanceof JdbcQuery
                            && ((JdbcQuery)query).isQueryStoredProcedure()) {
                            // The SQL is cleared only when a procedure name exists; the parameters
                            // are copied in either case, renamed for the copy.
                            if (((JdbcQuery)query).getStoredProcedureName()
                                != null) {
                                //we just need to remove the sql
                                ( (JdbcQuery)query).setQuery(null, true);
                            }

                            copyStoredProcParams( (JdbcQuery)source.
                                getDataQueryCollection().find(
                                    chooseQueryEditorDlg.getQueryNameToCopy()),
                                (JdbcQuery)query);
                        }

                    }
                    else {
                        // A fresh query starts with handler type 0 and intermediate XML options;
                        // its SchemaVersion of 930 later makes createDataRange build a report
                        // range rather than a localized one.
                        query.setDataHandlerType(0);
                        query.setIntermediateXmlOption(
                            "SchemaVersion",
                            "930");
                        query.setIntermediateXmlOption(
                            "EncodeFloatingPoint",
                            "true");
                        query.setIntermediateXmlOption("IncludeValueAttribute",
                            "false");

                        ( (JdbcQuery)query).setQuery("",
                            chooseResult == ChooseQueryEditorDlg.kStoredProcedure);
                        DataPipesGuiPreferences prefs = DataManagerDlg.
                            getPreferences();
                        ( (JdbcQuery)query).initSQLGenerationFlags(prefs.
                            isSuppressCatalogs(), prefs.isSuppressSchemas(),
                            prefs.isSuppressTables(), prefs.isSuppressPackages());
                    }

                }
                catch (Exception e) {
                    // A failure while building or copying leaves no query to edit, so the method
                    // returns null.
                    query = null;
                }

                // The editor runs in copy mode for copied queries; if it is cancelled or fails,
                // the new query is deleted again.
                if (query != null
                    && !editDataQuery((JdbcQuery)query,
                        chooseResult == ChooseQueryEditorDlg.kCopyExisting)) {
                    queries.delete(query);
                    query = null;
                }
            }

        }
        finally {
            getJBook().releaseLock();
        }

        return query;
    }

    /**
     * Creates a data range on the book's current sheet, binds it to a query and opens it for
     * editing. Returns the edited range, or null when the user cancels or an error occurs; a
     * cancelled range is removed from the sheet again. Errors are reported to the parent with the
     * resource message for a failed range creation, not the original exception.
     */
    private DataRange createDataRange(Source source, DataQuery query)
    {
        getJBook().getLock();

        DataRange range = null;
        try {
            SheetImpl sheet = (SheetImpl) (getJBook().getBook().getSheet(
                    getJBook().getSheet()));

            DataRangeCollection ranges = sheet.getDataRangeCollection();
            if (ranges != null) {
                // The name comes from DataManagerDlg, which is given the range collection, the
                // query and the data range base string.
                String name = DataManagerDlg.getNewRangeName(ranges, query,
                        getString(Resources.rscDataRangeString));

                //we're going to add a new region       
                int row1 = 0;
                int col1 = 0;
                int row2 = 0;
                int col2 = 0;

                boolean localizedRange = false;

                // With no query the schema version stays empty, so only the source's handler type
                // decides. Example: a query from createDataQuery has SchemaVersion 930 and handler
                // type 0, which matches none of the tests, so it gets a report range; version 900
                // or 901, or handler type 3, gives a plain localized range.
                String schemaVersion = "";
                int handlerType;
                if (query != null) {
                    schemaVersion = query
                        .getIntermediateXmlOption(
                            "SchemaVersion");
                    handlerType = query.getDataHandlerType();
                }
                else {
                    handlerType = source.getDataHandlerType();
                }
                if ("900"
                        .equals(schemaVersion)
                    || "901"
                        .equals(schemaVersion)
                    || handlerType == 3) {
                    localizedRange = true;
                }

                // The new range is placed at a spot near the current single selection that does
                // not overlap any existing range in the collection.
                TArea area = ranges
                        .findNonIntersectingLocation(getJBook()
                        .getSingleSelectedRange());

                // Both branches use the same corners; only the kind of range created differs.
                if (localizedRange) {
                    row1 = area.getRow1();
                    col1 = area.getCol1();
                    row2 = area.getRow2();
                    col2 = area.getCol2();

                    range = ranges.factory(name, row1, col1, row2, col2);
                }
                else {
                    row1 = area.getRow1();
                    col1 = area.getCol1();
                    row2 = area.getRow2();
                    col2 = area.getCol2();

                    range =
                        ranges.createReportRange(name, row1, col1, row2, col2);

                    // Only report ranges get a cell formatting mode, set to 5.
                    range.setCellFormattingMode((short) 5);
                }

                range.setAdjustColWidth(false);
                range.setResetAutoColumnWidthsAfterFirstRefresh(true);
                // A range made straight from a source with no query is bound to the source's first
                // query, fetched with argument true.
                if (query == null) {
                    query = source.getFirstDataQuery(true);
                }

                ranges.setDataQuery(range, query);
                DataRange edited = editDataRange(range, true);
                // A cancelled edit removes the range only if it is still in the collection,
                // because editDataRange has already deleted new report ranges itself; errors
                // during that cleanup are ignored.
                if (edited == null) {
                    try {
                        if (ranges.find(range) >= 0) {
                            ranges.delete(range);
                        }
                    }
                    catch (Exception eh) {
                        //do nothing
                    }
                    range = null;
                }
                else {
                    range = edited;
                }
            }
        }
        catch (Exception e) {
            // Any exception drops the range and reports a generic message through the parent.
            range = null;
            m_parent.handleException(new Throwable(getString(
                        Resources.rscUnableToCreateRange)));
        }
        finally {
            getJBook().releaseLock();
        }
        return range;
    }

    /**
     * Deletes every range bound to the query from its own sheet's collection and removes the
     * matching tree node, found by object identity. Removal callers run this first so no range
     * node is left under a removed query.
     */
    protected void deleteRanges(DataQuery query)
        throws F1Exception
    {
        DataRange[] ranges = query.getDataRanges();
        if (ranges != null) {
            for (int i = 0; i < ranges.length; i++) {
                ranges[i]
                    .getSheet()
                    .getDataRangeCollection()
                    .delete(ranges[i]);
                getModel().removeNodeFromParent(find(ranges[i]));
            }
        }
    }

    /**
     * Returns true only if the JDBC editor ran and was not cancelled. Validating the query's data
     * source comes first, and a failure there, like any other Throwable, goes to the parent's
     * handleException and returns false.
     */
    private boolean editDataQuery(JdbcQuery query, boolean isCopy)
    {
        if (query == null) {
            return false;
        }

        getJBook().getLock();

        try {
            ConnectionInfo.validateDataSource((JDBC)query.getDataSource());
            QueryEditor editor = new QueryEditor(getJBook(), query, isCopy);
            editor.show();
            return !editor.wasCanceled();
        }
        catch (Throwable t) {
            m_parent.handleException(t);
            return false;
        }
        finally {
            getJBook().releaseLock();
        }
    }

    /**
     * Invoke DataRangeDialog to edit provided data range and return result
     * @param   range The DataRange to be edited by DataRangeDialog
     * @return  The DataRange as edited by DataRange dialog; null if cancelled
     */
    private DataRange editDataRange(DataRange range, boolean isNew)
    {
        // A plug-in range editor, when the query supplies one, runs first; its result decides
        // whether the built-in dialog also opens. Any F1Exception is swallowed, and range then
        // keeps whatever value it last had.
        if (range != null) {
            getJBook().getLock();
            try {

                DataQuery query = range.getQuery();
                PlugInRangeEditor ed = query.getPlugInRangeEditor(range);
                boolean doEdit = true;
                if (ed != null) {
                    final int result = editDataRange(ed, isNew);
                    // Bit 2 of the plug-in result asks for the built-in dialog as well, and 0
                    // discards the range. Example: 3 keeps ed.getDataRange() and still opens the
                    // dialog; 1 keeps it and skips the dialog.
                    doEdit = ((result & 2) != 0);
                    range =
                        (result == 0) ? null : ed
                        .getDataRange();
                }
                if (doEdit) {
                    if (range.isReportRange()) {
                        // A new report range is deleted before the dialog, and the dialog is given
                        // a null range together with the query, so the report range it returns
                        // replaces the placeholder.
                        if (isNew) {
                            range.getSheet().getDataRangeCollection().delete(
                                range);
                            range = null;
                        }
                        ReportRangePropertiesDialog dlg = new
                            ReportRangePropertiesDialog(m_dialog, getJBook(),
                            query, (ReportRange)range);
                        dlg.setDefaultFilePath(m_defaultFilePath);
                        dlg.show();
                        // A cancelled dialog yields null, which tells callers the edit was
                        // abandoned.
                        range =
                            dlg.wasCanceled() ? null : dlg.getReportRange();
                    }
                    else {
                        // Plain ranges are edited in place by DataRangeDlg, which is told whether
                        // the range is new.
                        DataRangeDlg dlg = new DataRangeDlg(m_dialog,
                                getJBook(), range, isNew);
                        dlg.setDefaultFilePath(m_defaultFilePath);
                        dlg.show();
                        range =
                            dlg.wasCanceled() ? null : dlg.getDataRange();
                    }
                }
            }
            catch (F1Exception e) {
            }
            finally {
                getJBook().releaseLock();
            }
        }
        return range;
    }

    // runs the plug-in range editor and returns its result flags
    private int editDataRange(PlugInRangeEditor e, boolean isNew)
        throws F1Exception
    {
        // Defaults to 2, meaning go on to the built-in dialog, when there is no editor or no
        // range, and also when the plug-in throws F1PlugInException before returning.
        int ret = 2;
        DataRange range = (e == null) ? null : e.getDataRange();
        if (range != null) {
            getJBook().getLock();
            try {
                ret = e.edit(m_dialog, getJBook(), isNew);
                // A new report range that the plug-in accepted with a result that does not ask for
                // the built-in dialog gets its XSLT document source type set to 3 and its
                // user-specified XSL flag cleared.
                if (isNew && ret != 0
                        && (ret & 2) == 0
                        && range.isReportRange()) {
                    ReportRange rr = (ReportRange)range;
                    rr.getXSLTDocument().setSourceType((short) 3);
                    rr.setUserSpecifiedXsl(false);
                }
            }
            catch (F1PlugInException ex) {
            }
            finally {
                getJBook().releaseLock();
            }
        }
        return ret;
    }

    /**
     * Edits the node's object in the dialog for its type, holding the book lock for the whole run.
     * If the edit is not cancelled, the node is renamed or refreshed through updateNode. Folder
     * nodes, and any type without a branch, do nothing. Query nodes choose a dialog by the type of
     * their source: 2 is file, 7 is plug-in, 3 is ODA, and anything else is treated as JDBC.
     */
    private void editNode(DataNode node)
    {
        getJBook().getLock();
        try {
            DataNode.Type type = node.getType();
            if (type == DataNode.Type.FILE_SOURCE
                    || type == DataNode.Type.DATABASE_SOURCE) {
                boolean wasODBC = false;

                Source source = node.getDataSource();
                DataSourceDlg dlg = null;
                // JDBC sources open the ODBC or JDBC dialog according to their ODBC flag, and
                // every other file or database source opens the file dialog.
                if (source.getType() == Source.kJDBC) {
                    if (((JDBC)source).isODBC()) {
                        wasODBC = true;
                        dlg = new DataSourceODBCDlg(m_dialog, getJBook(),
                                source);
                    }
                    else {
                        dlg = new DataSourceJDBCDlg(m_dialog, getJBook(),
                                source);
                    }
                }
                else {
                    dlg = new DataSourceFileDlg(m_dialog, getJBook(), source);
                }
                dlg.show();
                if (!dlg.wasCanceled()) {
                    // An ODBC source converted in the dialog stops being ODBC, is removed from its
                    // folder and is re-added under the JDBC folder. It is then edited again right
                    // away through the recursive call and selected.
                    if (wasODBC && ((DataSourceODBCDlg)dlg).isConverted()) {
                        ((JDBC)source).setODBC(false);
                        getModel().removeNodeFromParent(node);
                        node = addNodes(DataNode.Type.JDBC_FOLDER,
                                getJDBCNode(), source, null, null);
                        editNode(node);
                        setSelectedPath(node);
                    }
                    else {
                        updateNode(node, source.getName());
                    }
                }
            }
            else {
                if (type == DataNode.Type.ODA_CONNECTION_SOURCE) {
                    OdaConnectionDesignModel model = node
                            .getOdaConnectionDesignModel();
                    ODAConnectionPropertiesDialog dlg = new
                        ODAConnectionPropertiesDialog(m_dialog, getJBook(),
                        model);
                    dlg.show();
                    if (!dlg.wasCanceled()) {
                        updateNode(node, model.getName());
                    }
                }
                else {
                    if (type == DataNode.Type.PLUGIN_SOURCE) {
                        PlugInSourceHolder source = (PlugInSourceHolder)node.
                            getDataSource();
                        if (source.getPlugInSource().edit(
                                m_dialog, getJBook(), false)) {
                            updateNode(node, source.getName());
                        }
                    }
                    else {
                        if (type == DataNode.Type.DATA_QUERY) {
                            if (node.getDataQuery().getDataSource().getType()
                                    == 2) {
                                DataQuery source = node.getDataQuery();
                                DataQueryDlg dlg = null;
                                // For file queries the dialog is chosen by the query's own handler
                                // type: 2 gives delimited, 5 gives XML, and anything else gives
                                // positional. addNodeTo instead uses the source's saved handler
                                // type and defaults to delimited.
                                if (source.getDataHandlerType() == 2) {
                                    dlg = new DataQueryDelimitedDlg(m_dialog,
                                            getJBook(), node.getParent()
                                            .getDataSource(), source);
                                }
                                else {
                                    if (source.getDataHandlerType() == 5) {
                                        dlg = new DataQueryXMLDlg(
                                                m_dialog, getJBook(), node
                                                .getParent().getDataSource(),
                                                source);
                                    }
                                    else {
                                        dlg = new DataQueryPositionalDlg(
                                                m_dialog, getJBook(), node
                                                .getParent().getDataSource(),
                                                source);
                                    }
                                }
                                dlg.show();
                                if (!dlg.wasCanceled() && source != null) {
                                    // Ranges are re-pointed at the edited query before the node is
                                    // renamed.
                                    updateDataRanges(node);
                                    updateNode(node, source.getName());
                                }
                            }
                            else {
                                if (node.getDataQuery().getDataSource().getType()
                                        == 7) {
                                        PlugInQueryHolder plug = (
                                            PlugInQueryHolder)node.
                                            getDataQuery();
                                        // A plug-in query is refreshed only when its plug-in
                                        // reports that the edit was accepted.
                                        if (plug.getPlugInQuery().edit(
                                            m_dialog,
                                            getJBook(), false)) {
                                        updateNode(node, plug.getName());
                                    }
                                }
                                else {
                                    if (node.getDataQuery().getDataSource().getType()
                                            == 3) {
                                        OdaDataSourceDesignModel model = node.
                                            getOdaDataSourceDesignModel();
                                        ODAQueryPropertiesDialog dlg = new
                                            ODAQueryPropertiesDialog(m_dialog,
                                            getJBook(), model);
                                        dlg.show();
                                        if (!dlg.wasCanceled()) {
                                            updateNode(node, model.getQuery()
                                                    .getName());
                                        }
                                    }
                                    else {
                                        // JDBC queries use the shared editor outside copy mode; on
                                        // success the bound ranges are updated and the node is
                                        // refreshed from the query itself rather than from a name.
                                        if (editDataQuery( (JdbcQuery)node.
                                                getDataQuery(), false)) {
                                            updateDataRanges(node);
                                            updateNode(node, node.getDataQuery());
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            if (type == DataNode.Type.DATA_RANGE) {
                                // A range node is refreshed with whatever range the edit returns;
                                // null means cancelled and leaves the node unchanged.
                                DataRange range = editDataRange(
                                            node.getDataRange(), false);
                                if (range != null) {
                                    updateNode(node, range);
                                }
                            }
                        }
                    }
                }
            }
        }
        finally 
        {
            getJBook().releaseLock();
        }
    }

    /**
     * Reopens the saved expansion state by walking the whole tree from the root.
     */
    private void expandTree()
    {
        DataModel model = getModel();
        expandNode((DataNode)model.getRoot(), model);
    }

    /**
     * Makes every node flagged visible reachable, expanding its ancestors, and recurses into all
     * children whatever their flag, so hidden nodes deeper down are still checked.
     */
    private void expandNode(DataNode node, DataModel model)
    {
        if (node.isVisible()) {
            TreePath path = new TreePath(model.getPathToRoot(node));
            m_treeTable.getTree().makeVisible(path);
        }
        Object[] children = node.getChildren();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                expandNode((DataNode)children[i], model);
            }
        }
    }

    /**
     * Depth-first search by reference identity: the given node is checked first, then each child
     * subtree in order, and the first match wins. Returns null if no node holds the range. The
     * query and source overloads below work the same way.
     */
    private DataNode find(DataNode parent, DataRange range)
    {
        if (parent.getDataRange() == range) {
            return parent;
        }
        else {
            Object[] children = parent.getChildren();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    DataNode child = find((DataNode)children[i], range);
                    if (child != null) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches the whole tree from the model root.
     */
    private DataNode find(DataRange range)
    {
        DataModel model = getModel();
        return find((DataNode)model.getRoot(), range);
    }

    private DataNode find(DataNode parent, DataQuery query)
    {
        if (parent.getDataQuery() == query) {
            return parent;
        }
        else {
            Object[] children = parent.getChildren();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    DataNode child = find((DataNode)children[i], query);
                    if (child != null) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    private DataNode find(DataNode parent, Source source)
    {
        if (parent.getDataSource() == source) {
            return parent;
        }
        else {
            Object[] children = parent.getChildren();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    DataNode child = find((DataNode)children[i], source);
                    if (child != null) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    private DataNode find(DataQuery query)
    {
        DataModel model = getModel();
        return find((DataNode)model.getRoot(), query);
    }

    private DataNode find(Source source)
    {
        DataModel model = getModel();
        return find((DataNode)model.getRoot(), source);
    }

    private BookModel getBookModel()
    {
        return m_bookModel;
    }

    /**
     * Returns the first child of the root, or the root itself when it has no children; init
     * selects this node when no query is given.
     */
    private DataNode getDatabaseNode()
    {
        DataNode node = (DataNode)getModel().getRoot();
        Object[] children = node.getChildren();
        if (children != null && children.length > 0) {
            node = (DataNode)children[0];
        }
        return node;
    }

    /**
     * The book model passed to the constructor must actually be a JBook, since every dialog and
     * lock call goes through this cast.
     */
    private JBook getJBook()
    {
        return (JBook)getBookModel();
    }

    /**
     * Looks only at the root's direct children and returns the first JDBC folder, or null if there
     * is none.
     */
    private DataNode getJDBCNode()
    {
        DataNode node = (DataNode)getModel().getRoot();
        Object[] children = node.getChildren();

        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                node = (DataNode)children[i];
                if (node.getType() == DataNode.Type.JDBC_FOLDER) {
                    return node;
                }
            }

        }

        return null;
    }

    private DataModel getModel()
    {
        return (DataModel)m_treeTable.getTreeTableModel();
    }

    private DataPlugIn[] getPlugInSourceTypes()
    {
        return getBookModel().getDataSourceCollection().getPlugInSourceTypes();
    }

    /**
     * Every user-visible string comes from the locked resources by integer key.
     */
    private String getString(int key)
    {
        return m_resources.getString(key);
    }

    public boolean hasSourceSelected()
    {
        return m_hasSourceSelected;
    }

    public boolean hasQuerySelected()
    {
        return m_hasQuerySelected;
    }

    public boolean hasSourceFolderSelected()
    {
        return m_hasSourceFolderSelected;
    }

    /**
     * Marks all descendants invisible, at every depth, so a later expand shows only direct
     * children and expandTree leaves deeper levels closed.
     */
    private void hideNodes(DataNode parent, DataModel model)
    {
        Object[] children = parent.getChildren();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                ((DataNode)children[i]).setVisible(false);
                hideNodes((DataNode)children[i], model);
            }
        }
    }

    /**
     * Order matters here: selection mode and expansion are set before the tree listeners are
     * added, so those steps fire no chooser events. The final setSelectedPath runs with listeners
     * attached, which computes the flags and notifies. Selects the node of the given query if it
     * is in the tree, and otherwise the first top-level node.
     */
    public void init(DataQuery query)
    {
        m_treeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_treeTable.getSelectionModel().setSelectionInterval(0, 0);
        expandTree();
        m_treeTable.getTree().addTreeSelectionListener(this);
        m_treeTable.getTree().addTreeExpansionListener(this);
        m_treeTable.requestDefaultFocus();

        DataNode node = getDatabaseNode();
        if (query != null) {
            DataNode found = find(query);
            if (found != null) {
                node = found;
            }
        }
        setSelectedPath(node);
    }

    public void init()
    {
        init(null);
    }

    protected boolean isModified()
    {
        return m_isModified;
    }

    /**
     * Plug-ins are loaded from an extensions directory under the user.dir working directory, and
     * each one is added as a source type on the book's data source collection.
     */
    private void loadPlugInExtensions(JBook book)
    {
        java.io.File dirExt = new java.io.File(System
                .getProperty("user.dir"), "extensions");
        DataPlugIn[] plugIns = PlugInLoader
            .loadPlugInExtensions(dirExt);
        for (int i = 0; i < plugIns.length; i++) {
            book.getDataSourceCollection().addPlugInSourceType(plugIns[i]);
        }
    }

    /**
     * Returns the last component of the lead selection path, or null when nothing is selected.
     */
    public DataNode getSelectedNode()
    {
        TreePath selectedPath = m_treeTable.getTree().getSelectionModel()
                .getLeadSelectionPath();
        if (selectedPath != null) {
            return (DataNode)selectedPath.getLastPathComponent();
        }
        return null;
    }

    /**
     * The node from addNodeTo is selected, which is the new deepest node or, after a cancel, the
     * original node; an F1Exception from addNodeTo propagates to the caller.
     */
    public void onAdd()
        throws F1Exception
    {
        TreePath selectedPath = m_treeTable.getTree().getSelectionModel()
                .getLeadSelectionPath();
        if (selectedPath != null) {
            DataNode node = (DataNode)selectedPath.getLastPathComponent();
            setSelectedPath(addNodeTo(node));
        }
    }

    /**
     * The edited node is reselected afterwards so the table row and the tree selection stay in
     * step.
     */
    public void onEdit()
    {
        TreePath selectedPath = m_treeTable.getTree().getSelectionModel()
                .getLeadSelectionPath();
        if (selectedPath != null) {
            DataNode node = (DataNode)selectedPath.getLastPathComponent();
            editNode(node);
            setSelectedPath(node);
        }
    }

    /**
     * After a confirmed removal the parent is selected; otherwise the same node stays selected.
     */
    public void onRemove()
    {
        TreePath selectedPath = m_treeTable.getTree().getSelectionModel()
                .getLeadSelectionPath();
        if (selectedPath != null) {
            DataNode node = (DataNode)selectedPath.getLastPathComponent();
            node = removeNode(node);
            setSelectedPath(node);
        }
    }

    public void removeListener(Listener l)
    {
        m_listeners.removeListener(l);
    }

    /**
     * Deletes a source, query or range after the user confirms, holding the book lock; folders and
     * other nodes are left alone. Returns the node to select next, which is the parent on success
     * and the node itself otherwise. Any Throwable is passed to the parent's handleException, and
     * the lock is still released.
     */
    private DataNode removeNode(DataNode node)
    {
        DataNode last = node;
        getBookModel().getLock();
        try {
            DataNode.Type type = node.getType();
            if (type.isSource() || type.isQuery() || type.isRange()) {
                String typeName;
                if (type.isSource()) {
                    typeName = getString(Resources.rscSourceType);
                }
                else {
                    if (type.isQuery()) {
                        typeName = getString(Resources.rscQueryType);
                    }
                    else {
                        typeName = getString(Resources.rscRangeType);
                    }
                }
                // The confirmation text is a resource pattern filled with the localized kind name
                // and the node's label; only a result of 0 goes ahead.
                int result = OptionPane.showConfirmDialog(this, RscBase
                        .formatString(getString(1073741893), typeName, node.toString()),
                        getBookModel().getApplicationName(),
                        0, 3);
                if (result == 0) {
                    m_isModified = true;
                    DataModel model = getModel();
                    last = node.getParent();
                    if (type.isSource()) {
                        // A source is emptied bottom-up: every range of each of its queries is
                        // deleted and its node removed, then the source is deleted from the book
                        // and its node removed.
                        DataQuery[] queries = node.getDataSource()
                                .getDataQueryCollection().get();
                        if (queries != null) {
                            for (int i = 0; i < queries.length; i++) {
                                deleteRanges(queries[i]);
                            }
                        }
                        getBookModel().getBook().getDataSourceCollection()
                                .delete(node.getDataSource());
                        model.removeNodeFromParent(node);
                    }
                    else {
                        if (type.isQuery()) {
                            DataQuery query = node.getDataQuery();
                            deleteRanges(query);
                            query.getDataSource().getDataQueryCollection()
                                    .delete(query);
                            model.removeNodeFromParent(node);
                        }
                        else {
                            // A range is detached from its query and source before it is deleted
                            // from its sheet's collection.
                            DataRange range = node.getDataRange();
                            range.getSheet().getDataRangeCollection()
                                    .setDataQuery(range, null);
                            range.getSheet().getDataRangeCollection()
                                    .setDataSource(range, null);
                            range.getSheet().getDataRangeCollection()
                                    .delete(range);
                            model.removeNodeFromParent(node);
                        }
                    }
                }
            }
        }
        catch (Throwable t) {
            m_parent.handleException(t);
        }finally 
        {
            getBookModel().releaseLock();
        }
        return last;
    }

    /**
     * Sizes the columns from the rendered width of the database-type header text. Example: a
     * preferred width of 40 gives the name column 100 and the type column 48, and a table 300 wide
     * gives the direction column a minimum of 300 - 100 - 48 - 1 = 151. The columns are fitted
     * once, and automatic resizing is then switched off.
     */
    protected void renderCells()
    {
        TableCellRenderer headerRend = new DefaultTableCellRenderer();
        DataModel model = getModel();
        TableColumn nameColumn = m_treeTable.getColumn(model.getColumnName(0));
        TableColumn typeColumn = m_treeTable.getColumn(model.getColumnName(1));
        TableColumn directionColumn = m_treeTable.getColumn(model.
            getColumnName(2));
        String header = getString(Resources.rscDatabaseType);
        java.awt.Component comp = headerRend.getTableCellRendererComponent(
                m_treeTable, header, false, false, 0, 0);
        int dirWidth = (int)(comp.getPreferredSize().width * 2.5);
        int typeWidth = (int)(comp.getPreferredSize().width * 1.2);
        nameColumn.setPreferredWidth(dirWidth);
        nameColumn.setMinWidth(dirWidth);
        typeColumn.setMinWidth(typeWidth);
        directionColumn.setMinWidth(m_treeTable.getWidth() - dirWidth
            - typeWidth
            - 1);

        m_treeTable.sizeColumnsToFit(0);
        m_treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }

    /**
     * Builds the root-to-node path by walking parents and inserting each one at the front. The
     * matching table row and the tree selection are then both set, because the table and the tree
     * keep separate selection models.
     */
    private void setSelectedPath(DataNode node)
    {
        List selectedPath = new ArrayList();
        while (node != null) {
            selectedPath.add(0, node);
            node = node.getParent();
        }
        Object[] pathArray = new Object[selectedPath.size()];
        for (int i = 0; i < selectedPath.size(); i++) {
            pathArray[i] = selectedPath.get(i);
        }
        m_treeTable.requestFocus();
        TreePath path = new TreePath(pathArray);
        // The row is looked up after the path is built; it exists only if every ancestor is
        // expanded, which addNodes ensures through makeVisible.
        int row = m_treeTable.getTree().getRowForPath(path);
        m_treeTable.getSelectionModel().setSelectionInterval(row, row);
        m_treeTable.getTree().setSelectionPath(path);
    }

    /**
     * Points every range bound to the node at the node's current query, so the ranges follow an
     * edited query; an F1Exception stops the loop without being reported.
     */
    private void updateDataRanges(DataNode node)
    {
        getBookModel().getLock();
        try {
            DataRange[] ranges = node.getDataRanges();
            for (int i = 0; i < ranges.length; i++) {
                ((DataRangeImpl)ranges[i]).setQuery(node.getDataQuery());
            }
        }
        catch (F1Exception e) {
        }
        finally 
        {       
        getBookModel().releaseLock();
        }
    }

    /**
     * All three updateNode overloads mark the chooser modified and then let the model refresh the
     * node's label from a name, a query or a range.
     */
    private void updateNode(DataNode node, String name)
    {
        m_isModified = true;
        getModel().updateNode(node, name);
    }

    private void updateNode(DataNode node, DataQuery query)
    {
        m_isModified = true;
        getModel().updateNode(node, query);
    }

    private void updateNode(DataNode node, DataRange range)
    {
        m_isModified = true;
        getModel().updateNode(node, range);
    }

    /**
     * Recomputes every flag from the new lead node. Folders allow only adding. Sources allow add,
     * edit and remove, with adding limited by a plug-in's allowAddQuery. Queries allow adding,
     * with edit and remove coming from the plug-in for plug-in sources. Anything else, such as a
     * range, allows edit and remove but not adding.
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        m_canAdd = false;
        m_canEdit = false;
        m_canRemove = false;
        m_hasSourceSelected = false;
        m_hasQuerySelected = false;
        m_hasSourceFolderSelected = false;
        TreePath selectedPath = e.getNewLeadSelectionPath();
        if (selectedPath != null) {
            DataNode node = (DataNode)selectedPath.getLastPathComponent();
            DataNode.Type type = node.getType();
            if (type.isFolder()) {
                m_canAdd = true;
                m_hasSourceFolderSelected = true;
            }
            else {
                if (type.isSource()) {
                    m_canAdd = true;
                    m_canEdit = true;
                    m_canRemove = true;
                    // A source that disallows queries sets the query flag instead of the source
                    // flag; for example, a file source with allowQuery false is treated like a
                    // query in canAddNodes.
                    if (node.getDataSource().allowQuery()) {
                        m_hasSourceSelected = true;
                    }
                    else {
                        m_hasQuerySelected = true;
                    }
                    //can't always add query for plug in
                    //does source type allow adding?
                    if (node.getDataSource().getType() == Source.kPlugIn) {
                        m_canAdd = ((PlugInSourceHolder)node.getDataSource()).
                            getPlugInSource().allowAddQuery();
                    }
                }
                else {
                    if (type.isQuery()) {
                        m_hasQuerySelected = true;
                        m_canAdd = true;
                        if (node.getDataQuery().getDataSource().getType() == Source.kPlugIn) {
                            PlugInSource source = ((PlugInSourceHolder)node.
                                getDataQuery().getDataSource())
                                .getPlugInSource();
                            m_canEdit = source.allowEditQuery();
                            // For plug-in queries, removal is allowed by the same allowAddQuery
                            // switch that allows adding them.
                            m_canRemove = source.allowAddQuery();
                        }
                        else {
                            //queries of non plug-in sources
                            m_canEdit = true;
                            m_canRemove = true;
                        }
                    }
                    else {
                        m_canEdit = true;
                        m_canRemove = true;
                    }
                }
            }
        }

        try {
            // Listeners are told about every selection change, and an F1Exception from any of them
            // is dropped so the selection still completes.
            m_listeners.notifyAll(m_changedEvent);
        }
        catch (F1Exception ignore) 
        {
        }
    }

    /**
     * Collapsing hides the whole subtree, so the next expand reopens just one level.
     */
    public void treeCollapsed(TreeExpansionEvent e)
    {
        DataNode node = (DataNode)e.getPath().getLastPathComponent();
        hideNodes(node, getModel());
    }

    /**
     * Only direct children become visible; grandchildren keep their flag until their own parent is
     * expanded.
     */
    public void treeExpanded(TreeExpansionEvent e)
    {
        DataNode node = (DataNode)e.getPath().getLastPathComponent();
        Object[] children = node.getChildren();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                ((DataNode)children[i]).setVisible(true);
            }
        }
    }

    /**
     * These three setters find the node by identity anywhere in the tree and select it.
     */
    void setSelectedQuery(DataQuery query)
    {
        setSelectedPath(find(query));
    }

    void setSelectedRange(DataRange range)
    {
        setSelectedPath(find(range));
    }

    void setSelectedConnection(Source dataSource)
    {
        setSelectedPath(find(dataSource));
    }

    /**
     * Implemented by anyone who wants chooser events; the event calls chooserChangedEvent itself
     * through its notify method.
     */
    public static interface Listener
        extends EventListener {

        void chooserChangedEvent(final Event event);
    }

    /**
     * Picks an icon for each node type on top of the default rendering; file sources are checked
     * before the generic source test so they get the file icon. A node that matches no type keeps
     * the default icon.
     */
    static class DataNodeRenderer
        extends DefaultTreeCellRenderer {
        private final ImageIcon folderIcon;
        private final ImageIcon databaseIcon;
        private final ImageIcon fileIcon;
        private final ImageIcon queryIcon;
        private final ImageIcon rangeIcon;

        public DataNodeRenderer(Resources res)
        {
            super();
            folderIcon = new ImageIcon(res
                    .getImageData(Resources.rscFolderTreeIcon));
            databaseIcon = new ImageIcon(res
                    .getImageData(Resources.rscDatabaseTreeIcon));
            fileIcon = new ImageIcon(res
                    .getImageData(Resources.rscFileTreeIcon));
            queryIcon = new ImageIcon(res
                    .getImageData(Resources.rscQueryTreeIcon));
            rangeIcon = new ImageIcon(res
                    .getImageData(Resources.rscRangeTreeIcon));
        }

        /**
         * The label, colors and selection state come from the superclass call, and only the icon
         * is replaced.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus)
        {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
                row, hasFocus);
            if (value instanceof DataNode) {
                DataNode.Type type = ((DataNode)value).getType();
                if (type.isFolder()) {
                    setIcon(folderIcon);
                }
                else {
                    if (type == DataNode.Type.FILE_SOURCE) {
                        setIcon(fileIcon);
                    }
                    else {
                        if (type.isSource()) {
                            setIcon(databaseIcon);
                        }
                        else {
                            if (type.isQuery()) {
                                setIcon(queryIcon);
                            }
                            else {
                                if (type.isRange()) {
                                    setIcon(rangeIcon);
                                }
                            }
                        }
                    }
                }
            }
            return this;
        }
    }
    /**
     * Opens the editor for the lead selected node on a double click (two or more clicks) and shows
     * a wait cursor while it runs.
     */
    static class MouseListener
        extends MouseAdapter {
        private boolean m_editing;
        private final DataConnectionChooser chooser;

        MouseListener(final DataConnectionChooser chooser)
        {
            super();
            this.chooser = chooser;
        }

        public void mouseClicked(MouseEvent e)
        {
            if (e.getClickCount() >= 2) {
                TreePath selectedPath = chooser.m_treeTable.getTree()
                        .getSelectionModel().getLeadSelectionPath();
                if (selectedPath == null) {
                    return;
                }
                // m_editing ignores further double clicks that arrive while editNode is still
                // running, and the original cursor is put back afterwards.
                if (!m_editing) {
                    m_editing = true;
                    Cursor cursor = chooser.getCursor();
                    chooser.setCursor(new java.awt.Cursor(Cursor.WAIT_CURSOR));
                    chooser.editNode((DataNode)selectedPath
                        .getLastPathComponent());
                    chooser.setCursor(cursor);
                    m_editing = false;
                }
            }
        }
    }

    /**
     * Sends each event to each listener by casting the event to Event and calling its notify
     * method with the listener, so each event subtype decides which listener method is called.
     */
    public static class ListenerList
        extends com.f1j.util.ListenerList {

        /**
         * This should be overriden to call the correct Listener.
         *
         * @param l The Listener.
         * @param e An event object.
         */
        protected void notifyListener(EventListener l, EventObject e)
        {
            ( (Event)e).notify((Listener)l);
            /*  If you cast the wrong type of Event, you'll get a class cast exception here.
                This is on purpose. */
        }
    }

    /**
     * An Event happens, then calls the notify method.
     */

    public static class Event
        extends EventObject {

        /**
         * The base notify method does nothing; m_changedEvent is a subtype of Event, so its own
         * notify is what runs for chooser listeners.
         */
        Event(final DataConnectionChooser source)
        {
            // The chooser becomes the event source that listeners can read back from the event.
            super(source);
        }

        /**
         * Override this method to notify listener.
         * Listener is provided by an event generator.
         * If you cast the wrong Listener type here, you will get a
         * class cast exception.
         *
         * @param l A Listener.
         */
        protected void notify(Listener l)
        {}
    }
}
