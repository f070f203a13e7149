/*
 * Adapts a tree of DataNode objects to a three-column tree-table of name, type label and detail,
 * with headers and type labels read from the resource bundle when the model is built. Edits go
 * through addNode, updateNode and removeNodeFromParent, which change the node and then fire a
 * structure-changed event for the path from the root to the changed node, so views reload that
 * subtree. setWidths sizes the columns of a JTable from the font widths of headers, type labels,
 * ODA connection names and plug-in names. The structure-lock flag is only stored and reported
 * here.
 */
package com.f1j.swing.ui.ss.report;

import com.obvivio.data.design.OdaDriver;
import com.obvivio.data.design.OdaDrivers;
import com.f1j.data.DataRange;
import com.f1j.data.plugin.DataPlugIn;
import com.f1j.data.query.DataQuery;
import com.f1j.ss.BookModel;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.AbstractTreeTableModel;
import com.f1j.swing.tools.TreeTableModel;
import com.f1j.util.RscBase;

import java.awt.FontMetrics;
import java.util.Iterator;
import java.util.Locale;

import javax.swing.JTable;

public class DataModel extends AbstractTreeTableModel implements TreeTableModel {
    private final RscBase m_rsc;
    private final BookModel m_bookModel;
    private boolean m_bStructureLocked = false;
    private final boolean m_wantsDataRanges;
    /**
     * Always three entries, in the same order as cTypes, and its length is what getColumnCount
     * reports.
     */
    protected final String cNames[];
    // The first column holds the tree itself.
    protected Class cTypes[] = { TreeTableModel.class, String.class,
	   String.class };
    // Types for DataNode
    static final int TYPE_DATABASE = 0;
    static final int TYPE_FILE = 1;
    static final int TYPE_QUERY = 2;
    static final int TYPE_RANGE = 3;
    static final int TYPE_PLUGIN = 4;
    static final int TYPE_ODA_CONNECTION = 5;
    /**
     * Must stay one more than the largest type constant, because the constructor stores a label at
     * each constant's index.
     */
    static final int NUM_TYPE_LABELS = 6;
    private final String cTypeLabels[];
    private final DataPlugIn m_plugIns[];
    
    // Constructor
    public DataModel(BookModel bookModel, RscBase rsc, final DataNode root, boolean wantsDataRanges, DataPlugIn plugIns[]) {
	super(root);
	// Links the root back to this model before any field is set.
	root.setModel(this);
	m_bookModel = bookModel;
	m_rsc = rsc;
	m_wantsDataRanges = wantsDataRanges;
	cNames = new String[3];
	cNames[0] = m_rsc.getString(Resources.rscNameCol);
	cNames[1] = m_rsc.getString(Resources.rscTypeCol);
	cNames[2] = m_rsc.getString(Resources.rscDetailCol);
	cTypeLabels = new String[NUM_TYPE_LABELS];
	cTypeLabels[TYPE_DATABASE] = m_rsc.getString(Resources.rscDatabaseType);
	cTypeLabels[TYPE_FILE] = m_rsc.getString(Resources.rscFileType);
	cTypeLabels[TYPE_QUERY] = m_rsc.getString(Resources.rscQueryType);
	cTypeLabels[TYPE_RANGE] = m_rsc.getString(Resources.rscRangeType);
	cTypeLabels[TYPE_PLUGIN] = m_rsc.getString(Resources.rscPlugInType);
	cTypeLabels[TYPE_ODA_CONNECTION] = m_rsc.getString(Resources.rscOdaConnectionType);
	
	// A null argument becomes an empty array, so getPlugIns and the loop in setWidths never meet
	// null.
	m_plugIns = plugIns!=null?plugIns:new DataPlugIn[0];
    }

    public String getTypeString(int type){
	// A type outside 0 to NUM_TYPE_LABELS - 1 throws ArrayIndexOutOfBoundsException.
	return cTypeLabels[type];
    }
    
    public DataPlugIn[] getPlugIns(){
	return m_plugIns;
    }
    
    protected Object[] getChildren(Object node) {
	return ((DataNode) node).getChildren();
    }

    // overrides TreeTableModel
    public boolean isStructureLocked() {
	return m_bStructureLocked;
    }
    
    // overrides TreeTableModel
    public void setStructureLocked(boolean lock){
	m_bStructureLocked = lock;
    }
   
    protected boolean wantsDataRanges(){
	return m_wantsDataRanges;
    }
    
    // overrides TreeTableModel
    public int getChildCount(Object node) {
	Object[] children = getChildren(node);
	// A node with null children is reported as having no children.
	return (children == null) ? 0 : children.length;
    }

    // overrides TreeTableModel
    public Object getChild(Object node, int i) {
	// Callers must keep i below getChildCount, since null children are not checked here.
	return getChildren(node)[i];
    }

    // overrides TreeTableModel
    public int getColumnCount() {
	return cNames.length;
    }

    // overrides TreeTableModel
    public String getColumnName(int column) {
	return cNames[column];
    }

    // overrides TreeTableModel
    public Class getColumnClass(int column) {
	return cTypes[column];
    }

    public void addNode(final DataNode parent, final DataNode node) {
	parent.addNode(node);
	// The parent's path is used because the parent's child list is what changed.
	fireTreeStructureChanged(this, getPathToRoot(parent), null, null);
    }

    public void updateNode(final DataNode node, final String newName){
	node.updateName(newName);
	fireTreeStructureChanged(this, getPathToRoot(node), null, null);
    }

    public void updateNode(final DataNode node, DataQuery newQuery){
	node.updateQuery(newQuery);
	// The node's name follows the new query's name.
	node.updateName(newQuery.getName());
	fireTreeStructureChanged(this, getPathToRoot(node), null, null);
    }
    
    public void updateNode(final DataNode node, DataRange newRange){
	node.updateRange(newRange);
	fireTreeStructureChanged(this, getPathToRoot(node), null, null);
    }
    
    public void removeNodeFromParent(final DataNode node) {
	// A null node is ignored, but any other node must have a parent, so the root cannot be passed.
	if (node != null){
	    DataNode parent = node.getParent();
	    parent.removeNode(node);
	    fireTreeStructureChanged(this, getPathToRoot(parent), null, null);
	}
    }

    public DataNode[] getPathToRoot(DataNode node) {
	// Walk up through the parents, building the path from the root
	// to the node.
	int count = 1;
	for (DataNode n = node; n.getParent() != null; n = n
		.getParent()) {
	    ++count;
	}

	DataNode n = node;
	DataNode[] path = new DataNode[count];
	for (int i = 0; i < count; ++i) {
	    path[count - 1 - i] = n;
	    n = n.getParent();
	}

	return path;
    }

    // overrides TreeTableModel
    public Object getValueAt(Object node, int column) {
	DataNode modelNode = (DataNode) node;
	// Column 0 is the tree column, as cTypes declares, and shows the node's string form.
	switch (column) {
	case 0:
	    return modelNode.toString();
	case 1:
	    return modelNode.getTypeString();
	case 2:
	    return modelNode.getDetail(m_rsc);
	default:
	    return null;
	}
    }

    public Locale getLocale(){
	// The locale comes from the book's group, and the plug-in names in setWidths use it.
	return m_bookModel.getBook().getGroup().getJavaUILocale();
    }
    
    // This method ensures that headers, as well as all default type names,
    // will display properly, regardless of the language.
    void setWidths(JTable table){
	FontMetrics fmx =  table.getFontMetrics(table.getFont());

	// Headers
	for(int i=0;i<cNames.length;i++){
	    // Every header gets its text width plus 10 pixels as a minimum width.
	    table.getColumnModel().getColumn(i).setMinWidth(fmx.stringWidth(cNames[i])+10);
	}
	
	// First Column
	Resources rsc = Resources.getResources(m_bookModel.getBook().getGroup());
	
	// The tree column takes the widest of three fixed resource strings, every ODA connection
	// display name and every plug-in name, plus 30 pixels.
	int firstWidth = fmx.stringWidth(rsc.getString(1073741894));
	firstWidth = Math.max(firstWidth, fmx.stringWidth(rsc.getString(1073741895)));
	firstWidth = Math.max(firstWidth, fmx.stringWidth(rsc.getString(1073741896)));


	OdaDrivers drivers = OdaDrivers.get();
	
	// When no driver registry is returned, the ODA names are skipped.
	if (drivers!=null){
	    for (Iterator i = drivers.iterator();i.hasNext();){
		final OdaDriver odaDriver = (OdaDriver)i.next();
		firstWidth = Math.max(firstWidth, fmx.stringWidth(odaDriver.getConnectionDisplayName()));
	    }
	}
	
	DataPlugIn plugIns[] = getPlugIns();

	for(int i=0;i<plugIns.length;i++){
	    firstWidth = Math.max(firstWidth, fmx.stringWidth(plugIns[i].getPlugInName(getLocale())));
	}
	
	table.getColumnModel().getColumn(0).setPreferredWidth(firstWidth+30);
	// The type column starts at its header width and grows to fit the widest type label, plus 10
	// pixels.
	int typeWidth = fmx.stringWidth(cNames[1]);
	for(int i=0;i<cTypeLabels.length;i++){
	    typeWidth = Math.max(typeWidth, fmx.stringWidth(cTypeLabels[i]));
	}
	typeWidth+=10;
	table.getColumnModel().getColumn(1).setPreferredWidth(typeWidth);
	// Setting the maximum to the preferred width stops the type column from growing when the table
	// is resized.
	table.getColumnModel().getColumn(1).setMaxWidth(typeWidth);
    }
}
