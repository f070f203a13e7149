package com.f1j.swing.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A table whose first column is a tree: each row is a visible node of the tree, and the other
 * columns show the node's values from the tree table model. Rows may differ in height; an offset
 * calculator then tells the tree where each row starts.
 */
public class TreeTable extends JTable
{
	/** Tells the top of a row, for tables whose rows differ in height. */
	public interface OffsetCalculator
	{
		int getOffset(int nRow);
	}

	private final TreeTableModel m_model;
	private final TreeTableCellRenderer m_tree;
	private OffsetCalculator m_offsetCalculator;

	public TreeTable(TreeTableModel model, TreeCellRenderer renderer, boolean bRootVisible)
	{
		m_model = model;
		m_tree = new TreeTableCellRenderer(model);
		m_tree.setRootVisible(bRootVisible);
		m_tree.setShowsRootHandles(true);
		if (renderer != null)
			m_tree.setCellRenderer(renderer);
		// The adapter is set only after m_tree exists, because its constructor listens to m_tree
		// and m_model.
		super.setModel(new Adapter());
		// The selection of the tree follows the selection of the table.
		m_tree.setSelectionModel(new javax.swing.tree.DefaultTreeSelectionModel() {
			{
				// The table and the tree both allow a single selection, so one table row maps to
				// one tree row.
				setSelectionMode(SINGLE_TREE_SELECTION);
			}
		});
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(javax.swing.event.ListSelectionEvent e)
			{
				// When the table has no selection the row is -1, and the tree selection is cleared
				// to match.
				int row = getSelectedRow();
				if (row >= 0)
					m_tree.setSelectionRow(row);
				else
					m_tree.clearSelection();
			}
		});
		setDefaultRenderer(TreeTableModel.class, m_tree);
		setDefaultEditor(TreeTableModel.class, new TreeCellEditor());
		setShowGrid(false);
		setIntercellSpacing(new Dimension(0, 0));
		// A tree row height of 0 or less means the tree's rows vary in height; the table then
		// keeps its own row height.
		if (m_tree.getRowHeight() > 0)
			setRowHeight(m_tree.getRowHeight());
	}

	public JTree getTree()
	{
		return m_tree;
	}

	public TreeTableModel getTreeTableModel()
	{
		return m_model;
	}

	public void setOffsetCalculator(OffsetCalculator calculator)
	{
		m_offsetCalculator = calculator;
	}

	/** The node shown in a row. */
	public Object nodeForRow(int row)
	{
		TreePath path = m_tree.getPathForRow(row);
		// getPathForRow gives null for a row outside the tree, so this returns null too.
		return path == null ? null : path.getLastPathComponent();
	}

	/** Brings the tree's rows in line with the table's. */
	public void updateTree()
	{
		m_tree.setRowHeight(getRowHeight());
		// The tree is made as tall as the table so that any row can be painted by shifting it.
		m_tree.setSize(m_tree.getWidth(), getHeight());
	}

	public void setRowHeight(int rowHeight)
	{
		// JTable refuses heights below 1, so such a height becomes 1. The tree only follows
		// positive heights.
		super.setRowHeight(rowHeight <= 0 ? 1 : rowHeight);
		// m_tree is still null while the JTable constructor runs.
		if (m_tree != null && rowHeight > 0)
			m_tree.setRowHeight(rowHeight);
	}

	public void updateUI()
	{
		super.updateUI();
		// m_tree is still null while the JTable constructor runs.
		if (m_tree != null)
			m_tree.updateUI();
	}

	/** The rows of the table, one for each visible node of the tree. */
	private class Adapter extends AbstractTableModel
	{
		Adapter()
		{
			m_tree.addTreeExpansionListener(new TreeExpansionListener() {
				public void treeExpanded(TreeExpansionEvent e)
				{
					// Any expansion or model change can shift every row below it, so the whole
					// table is reloaded.
					fireTableDataChanged();
				}

				public void treeCollapsed(TreeExpansionEvent e)
				{
					fireTableDataChanged();
				}
			});
			m_model.addTreeModelListener(new TreeModelListener() {
				public void treeNodesChanged(TreeModelEvent e)
				{
					fireTableDataChanged();
				}

				public void treeNodesInserted(TreeModelEvent e)
				{
					fireTableDataChanged();
				}

				public void treeNodesRemoved(TreeModelEvent e)
				{
					fireTableDataChanged();
				}

				public void treeStructureChanged(TreeModelEvent e)
				{
					fireTableDataChanged();
				}
			});
		}

		public int getRowCount()
		{
			// There is one table row for each row the tree currently shows; collapsed children
			// have none.
			return m_tree.getRowCount();
		}

		public int getColumnCount()
		{
			return m_model.getColumnCount();
		}

		public String getColumnName(int column)
		{
			return m_model.getColumnName(column);
		}

		public Class getColumnClass(int column)
		{
			return m_model.getColumnClass(column);
		}

		public Object getValueAt(int row, int column)
		{
			Object node = nodeForRow(row);
			return node == null ? null : m_model.getValueAt(node, column);
		}

		public boolean isCellEditable(int row, int column)
		{
			Object node = nodeForRow(row);
			return node != null && m_model.isCellEditable(node, column);
		}

		public void setValueAt(Object value, int row, int column)
		{
			Object node = nodeForRow(row);
			if (node != null)
				m_model.setValueAt(value, node, column);
		}
	}

	/** The tree, drawn one row at a time as the renderer of the tree column. */
	private class TreeTableCellRenderer extends JTree implements TableCellRenderer
	{
		private int m_nVisibleRow;

		TreeTableCellRenderer(TreeTableModel model)
		{
			super(model);
		}

		public void setBounds(int x, int y, int w, int h)
		{
			// The tree always sits at the top of the table and is as tall as the table, whatever
			// cell bounds it is given. paint then shifts it up to the row being drawn.
			super.setBounds(x, 0, w, TreeTable.this.getHeight());
		}

		public void paint(Graphics g)
		{
			int offset = m_offsetCalculator != null ? m_offsetCalculator.getOffset(m_nVisibleRow)
					: m_nVisibleRow * getRowHeight();
			g.translate(0, -offset);
			super.paint(g);
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
		{
			setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			// Remembers the row so that paint knows which slice of the tree to show.
			m_nVisibleRow = row;
			return this;
		}
	}

	/**
	 * Passes clicks in the tree column to the tree, so that nodes expand and collapse; the cell
	 * itself is never edited.
	 */
	private class TreeCellEditor extends AbstractCellEditor implements TableCellEditor
	{
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
				int row, int column)
		{
			return m_tree;
		}

		public Object getCellEditorValue()
		{
			return null;
		}

		public boolean isCellEditable(EventObject e)
		{
			if (e instanceof MouseEvent)
			{
				MouseEvent me = (MouseEvent) e;
				// Finds the tree column by its class and passes the click to the tree. Only x
				// moves into tree coordinates, since the tree starts at the table's top; row 0
				// serves only to give the column's x.
				for (int col = getColumnCount() - 1; col >= 0; col--)
					if (getColumnClass(col) == TreeTableModel.class)
					{
						Rectangle cell = getCellRect(0, col, true);
						MouseEvent treeEvent = new MouseEvent(m_tree, me.getID(), me.getWhen(),
								me.getModifiers(), me.getX() - cell.x, me.getY(), me.getClickCount(),
								me.isPopupTrigger());
						m_tree.dispatchEvent(treeEvent);
						break;
					}
			}
			// Always false, so the table never starts editing this cell and the tree alone handles
			// the click.
			return false;
		}
	}
}
