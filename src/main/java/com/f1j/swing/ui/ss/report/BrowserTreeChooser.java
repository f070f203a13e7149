package com.f1j.swing.ui.ss.report;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree to choose an object from a hierarchy that is read on demand (a database's catalogs,
 * schemas and procedures): the children of an object are fetched when it is first expanded.
 */
abstract class BrowserTreeChooser extends JScrollPane
{
	/** Told of selection changes and of double clicks in the tree. */
	public interface TreeSelectionListener extends javax.swing.event.TreeSelectionListener
	{
		void doubleClicked(BrowserTreeChooser chooser);
	}

	/** An object of the hierarchy. */
	protected abstract static class BrowserTreeObject
	{
		/** The objects below this one; read the first time it is expanded. Leaves have none. */
		protected BrowserTreeObject[] getChildren() throws Exception
		{
			return new BrowserTreeObject[0];
		}

		/** The text the tree shows. */
		protected String getDisplayString()
		{
			return super.toString();
		}

		protected boolean isLeaf()
		{
			return false;
		}

		public String toString()
		{
			return getDisplayString();
		}

		/** An object also equals the text it shows. */
		public boolean equals(Object obj)
		{
			return this == obj || (obj instanceof String && obj.equals(getDisplayString()));
		}

		public int hashCode()
		{
			String s = getDisplayString();
			return s == null ? 0 : s.hashCode();
		}
	}

	/** A tree node whose children are read on first expansion. */
	private static class Node extends DefaultMutableTreeNode
	{
		/**
		 * Set before the children are read, so an object is read at most once, even when the read
		 * fails.
		 */
		boolean m_bLoaded;

		Node(BrowserTreeObject obj)
		{
			// Only non-leaves allow children; they get a blank placeholder child so the tree draws
			// an expand handle before anything is read.
			super(obj, !obj.isLeaf());
			if (!obj.isLeaf())
				add(new DefaultMutableTreeNode(""));
		}

		BrowserTreeObject getObject()
		{
			return (BrowserTreeObject) getUserObject();
		}
	}

	private final JTree m_tree = new JTree(new DefaultTreeModel(null));
	private final Vector m_vctListeners = new Vector();

	protected BrowserTreeChooser()
	{
		setViewportView(m_tree);
		m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		m_tree.addTreeWillExpandListener(new TreeWillExpandListener() {
			public void treeWillExpand(TreeExpansionEvent e)
			{
				// Reads the children before the tree expands, so the new nodes show at once.
				load((Node) e.getPath().getLastPathComponent());
			}

			public void treeWillCollapse(TreeExpansionEvent e)
			{
			}
		});
		m_tree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e)
			{
				// Iterates over a copy, so a listener may add or remove listeners while being
				// told.
				Object[] ls = m_vctListeners.toArray();
				for (int i = 0; i < ls.length; i++)
					((TreeSelectionListener) ls[i]).valueChanged(e);
			}
		});
		m_tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				// A double click counts only when a node is selected; clicks on empty space are
				// not reported.
				if (e.getClickCount() == 2 && getSelection() != null)
				{
					Object[] ls = m_vctListeners.toArray();
					for (int i = 0; i < ls.length; i++)
						((TreeSelectionListener) ls[i]).doubleClicked(BrowserTreeChooser.this);
				}
			}
		});
	}

	/** Shows the hierarchy below the root. */
	protected void init(BrowserTreeObject root, boolean bRootVisible)
	{
		// Until init runs, the root is null, so expand, find and select do nothing.
		Node node = new Node(root);
		((DefaultTreeModel) m_tree.getModel()).setRoot(node);
		m_tree.setRootVisible(bRootVisible);
		m_tree.setShowsRootHandles(true);
		// The root's children are read at once; with the root hidden, nothing would expand it.
		load(node);
	}

	public void addTreeSelectionListener(TreeSelectionListener l)
	{
		m_vctListeners.addElement(l);
	}

	public void removeTreeSelectionListener(TreeSelectionListener l)
	{
		m_vctListeners.removeElement(l);
	}

	private void load(Node node)
	{
		if (node == null || node.m_bLoaded)
			return;
		node.m_bLoaded = true;
		// Drops the blank placeholder before the real children go in.
		node.removeAllChildren();
		try
		{
			// A null array is taken as no children.
			BrowserTreeObject[] children = node.getObject().getChildren();
			if (children != null)
				for (int i = 0; i < children.length; i++)
					node.add(new Node(children[i]));
		}
		catch (Exception e)
		{
			// A failed read leaves the object without children.
		}
		((DefaultTreeModel) m_tree.getModel()).nodeStructureChanged(node);
	}

	/**
	 * Finds the node holding this very object, compared by identity rather than equals. Only read
	 * subtrees are searched: an unread node has only its placeholder, which is not a Node and is
	 * skipped.
	 */
	private Node findNode(Node parent, BrowserTreeObject obj)
	{
		if (parent == null)
			return null;
		if (parent.getObject() == obj)
			return parent;
		for (int i = 0; i < parent.getChildCount(); i++)
			if (parent.getChildAt(i) instanceof Node)
			{
				Node found = findNode((Node) parent.getChildAt(i), obj);
				if (found != null)
					return found;
			}
		return null;
	}

	private Node getRootNode()
	{
		return (Node) m_tree.getModel().getRoot();
	}

	/** Reads and shows the children of an object. */
	protected void expand(BrowserTreeObject obj)
	{
		Node node = findNode(getRootNode(), obj);
		if (node == null)
			return;
		load(node);
		m_tree.expandPath(new TreePath(node.getPath()));
	}

	/** The child of the parent that equals the name (or is the object), or null. */
	protected BrowserTreeObject find(BrowserTreeObject parent, String name)
	{
		Node node = findNode(getRootNode(), parent);
		if (node == null)
			return null;
		// Reads the parent's children first, so a child can be found before the user expands the
		// parent.
		load(node);
		for (int i = 0; i < node.getChildCount(); i++)
			if (node.getChildAt(i) instanceof Node)
			{
				BrowserTreeObject child = ((Node) node.getChildAt(i)).getObject();
				// Matches the child whose display text equals the name; the first match wins.
				if (child.equals(name))
					return child;
			}
		return null;
	}

	protected void select(BrowserTreeObject obj)
	{
		Node node = findNode(getRootNode(), obj);
		if (node == null)
			return;
		TreePath path = new TreePath(node.getPath());
		m_tree.setSelectionPath(path);
		m_tree.scrollPathToVisible(path);
	}

	/** The selected object, or null. */
	public BrowserTreeObject getSelection()
	{
		TreePath path = m_tree.getSelectionPath();
		// Guards against a selected placeholder, which carries no object.
		if (path == null || !(path.getLastPathComponent() instanceof Node))
			return null;
		return ((Node) path.getLastPathComponent()).getObject();
	}
}
