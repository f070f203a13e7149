package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Column;
import com.f1j.data.jdbc.Table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The window of one table on the desktop of the query designer: it lists the columns of the
 * table ("*" first) and holds the relations that start at one of its columns. The relation lines
 * are drawn by the desktop from the row positions given by calcYOffset.
 */
class QEInternalFrame extends JInternalFrame
{
	private static final long serialVersionUID = 1L;

	private final QEDesignPanel m_qed;
	private final Table m_table;
	private final DefaultListModel m_model = new DefaultListModel();
	private final QEColumnList m_list;
	private final JScrollPane m_scroll;
	private final Vector m_relations = new Vector();

	QEInternalFrame(QEDesignPanel qed, Table table)
	{
		// Resizable and closable, but neither maximizable nor iconifiable.
		super(getTitle(table), true, true, false, false);
		m_qed = qed;
		m_table = table;
		fillModel();
		m_list = new QEColumnList(m_model, qed);
		m_scroll = new JScrollPane(m_list);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(m_scroll, BorderLayout.CENTER);
		// Closing is left to removeFrame, which also removes the table's fields and relationships
		// from the query.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosing(InternalFrameEvent e)
			{
				m_qed.removeFrame(QEInternalFrame.this);
			}

			public void internalFrameActivated(InternalFrameEvent e)
			{
				// Activating a window drops the relationship selection.
				m_qed.clearRelationshipSelection();
			}
		});
		m_scroll.getVerticalScrollBar().addAdjustmentListener(new java.awt.event.AdjustmentListener() {
			public void adjustmentValueChanged(java.awt.event.AdjustmentEvent e)
			{
				// the relation lines follow the rows
				m_qed.repaintTables();
			}
		});
		// The desktop draws the relation lines, so they are redrawn whenever a window moves or
		// changes size.
		addComponentListener(new java.awt.event.ComponentAdapter() {
			public void componentMoved(java.awt.event.ComponentEvent e)
			{
				m_qed.repaintTables();
			}

			public void componentResized(java.awt.event.ComponentEvent e)
			{
				m_qed.repaintTables();
			}
		});
		// The window shows 1 to 8 rows and is 120 to 220 wide; for example, 20 columns with a list
		// preferred size of 150 by 320 give rows of 16, a width of 180 and a height of 8 * 16 + 40
		// = 168. An empty list uses a row height of 16.
		Dimension d = m_list.getPreferredSize();
		int rows = Math.min(8, Math.max(1, m_model.getSize()));
		int rowHeight = m_model.getSize() > 0 ? d.height / m_model.getSize() : 16;
		setSize(Math.max(120, Math.min(220, d.width + 30)), rows * rowHeight + 40);
	}

	private static String getTitle(Table table)
	{
		String name = table.getName();
		return name == null ? "" : name;
	}

	private void fillModel()
	{
		m_model.clear();
		int n = m_table.getColumnCount();
		for (int i = 0; i < n; i++)
			m_model.addElement(m_table.getColumn(i));
	}

	/** Reads the columns again and repaints them (e.g. after a field was added to the query). */
	void refresh()
	{
		m_list.repaint();
	}

	Table getTable()
	{
		return m_table;
	}

	QEColumnList getColumnList()
	{
		return m_list;
	}

	/** The row of a column in the list, -1 if it is not a column of this table. */
	int indexOf(Column col)
	{
		for (int i = 0; i < m_model.getSize(); i++)
		{
			Object o = m_model.getElementAt(i);
			// A match by identity or equals comes first; a case-insensitive name match is only a
			// fallback.
			if (o == col || (o != null && o.equals(col)))
				return i;
		}
		if (col != null)
			for (int i = 0; i < m_model.getSize(); i++)
			{
				// Every element is a Column, since fillModel adds only columns.
				Column c = (Column) m_model.getElementAt(i);
				if (c.getName() != null && c.getName().equalsIgnoreCase(col.getName()))
					return i;
			}
		return -1;
	}

	// ------------------------------------------------------------------ relations

	int getRelationCount()
	{
		return m_relations.size();
	}

	QERelation getRelation(int i)
	{
		return (QERelation) m_relations.elementAt(i);
	}

	void addRelation(QERelation rel)
	{
		m_relations.addElement(rel);
	}

	void clearRelations()
	{
		m_relations.removeAllElements();
	}

	/**
	 * The vertical position, relative to the top of the frame, where a relation line meets the
	 * row of a column: the middle of the row, kept inside the visible part of the list.
	 */
	int calcYOffset(int row)
	{
		JViewport vp = m_scroll.getViewport();
		Rectangle view = SwingUtilities.convertRectangle(vp, new Rectangle(0, 0, vp.getWidth(), vp.getHeight()), this);
		// A row outside the list meets the middle of the visible part.
		if (row < 0 || row >= m_model.getSize())
			return view.y + view.height / 2;
		Rectangle cell = m_list.getCellBounds(row, row);
		// A row with no bounds meets the top of the visible part.
		if (cell == null)
			return view.y;
		cell = SwingUtilities.convertRectangle(m_list, cell, this);
		int y = cell.y + cell.height / 2;
		// A row scrolled out of view is pinned to the edge of the view it left through, e.g. a row
		// above the view meets view.y.
		if (y < view.y)
			y = view.y;
		if (y > view.y + view.height)
			y = view.y + view.height;
		return y;
	}
}
