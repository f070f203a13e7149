package com.f1j.swing.tools;

import javax.swing.tree.TreeModel;

/**
 * The model of a tree table: a tree whose nodes have a value in each column. The column whose
 * class is TreeTableModel shows the tree itself.
 */
public interface TreeTableModel extends TreeModel
{
	int getColumnCount();

	String getColumnName(int column);

	/**
	 * The column whose class is TreeTableModel.class is drawn as the tree and gets the
	 * click-forwarding editor.
	 */
	Class getColumnClass(int column);

	/**
	 * node is a node of this tree model, as returned for a visible row.
	 */
	Object getValueAt(Object node, int column);

	boolean isCellEditable(Object node, int column);

	void setValueAt(Object value, Object node, int column);
}
