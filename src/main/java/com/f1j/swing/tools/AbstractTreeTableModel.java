package com.f1j.swing.tools;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of tree table models: keeps the root and the listeners and sends the tree events. Only
 * the tree column is editable by default, so that it can expand and collapse.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel
{
	protected Object m_root;
	protected EventListenerList m_listeners = new EventListenerList();

	public AbstractTreeTableModel(Object root)
	{
		m_root = root;
	}

	public Object getRoot()
	{
		return m_root;
	}

	public boolean isLeaf(Object node)
	{
		// A node is a leaf exactly when it has no children, so subclasses need only getChildCount.
		return getChildCount(node) == 0;
	}

	/**
	 * Does nothing here, so a value set through a path is dropped unless a subclass overrides
	 * this.
	 */
	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		// Compares each child with equals, in order; the first equal child wins, and no match or
		// no children gives -1.
		for (int i = 0; i < getChildCount(parent); i++)
			if (getChild(parent, i).equals(child))
				return i;
		return -1;
	}

	public void addTreeModelListener(TreeModelListener l)
	{
		m_listeners.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l)
	{
		m_listeners.remove(TreeModelListener.class, l);
	}

	private interface Notifier
	{
		void notify(TreeModelListener l, TreeModelEvent e);
	}

	private void fire(Object source, Object[] path, int[] childIndices, Object[] children, Notifier n)
	{
		// The list holds class and listener in pairs; walking back from the end notifies the last
		// added listener first.
		Object[] ls = m_listeners.getListenerList();
		TreeModelEvent e = null;
		for (int i = ls.length - 2; i >= 0; i -= 2)
			if (ls[i] == TreeModelListener.class)
			{
				// The event is built once, only when some listener exists, and shared by all
				// listeners.
				if (e == null)
					e = new TreeModelEvent(source, path, childIndices, children);
				n.notify((TreeModelListener) ls[i + 1], e);
			}
	}

	protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children)
	{
		fire(source, path, childIndices, children, new Notifier() {
			public void notify(TreeModelListener l, TreeModelEvent e)
			{
				l.treeNodesChanged(e);
			}
		});
	}

	protected void fireTreeNodesInserted(Object source, Object[] path, int[] childIndices, Object[] children)
	{
		fire(source, path, childIndices, children, new Notifier() {
			public void notify(TreeModelListener l, TreeModelEvent e)
			{
				l.treeNodesInserted(e);
			}
		});
	}

	protected void fireTreeNodesRemoved(Object source, Object[] path, int[] childIndices, Object[] children)
	{
		fire(source, path, childIndices, children, new Notifier() {
			public void notify(TreeModelListener l, TreeModelEvent e)
			{
				l.treeNodesRemoved(e);
			}
		});
	}

	protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children)
	{
		fire(source, path, childIndices, children, new Notifier() {
			public void notify(TreeModelListener l, TreeModelEvent e)
			{
				l.treeStructureChanged(e);
			}
		});
	}

	public Class getColumnClass(int column)
	{
		return Object.class;
	}

	public boolean isCellEditable(Object node, int column)
	{
		// With getColumnClass as shown every column is Object, so no cell is editable until a
		// subclass reports TreeTableModel for its tree column.
		return getColumnClass(column) == TreeTableModel.class;
	}

	/**
	 * Drops the value; the model stays read-only unless a subclass overrides this.
	 */
	public void setValueAt(Object value, Object node, int column)
	{
	}
}
