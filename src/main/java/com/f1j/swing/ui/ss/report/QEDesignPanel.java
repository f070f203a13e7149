package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Column;
import com.f1j.data.jdbc.QueryState;
import com.f1j.data.jdbc.Relationship;
import com.f1j.data.jdbc.Table;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.CommandListener;
import com.f1j.swing.tools.CommandUI;
import com.f1j.swing.tools.RscAccelerator;
import com.f1j.util.F1Exception;
import com.f1j.util.RscBase;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.SystemColor;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.UIManager;

/**
 * The design view of the query editor: the tables of the query as windows on a desktop, joined by
 * the lines of their relationships, above the grid of the query fields. It carries out the
 * commands of the query editor's context menus.
 */
class QEDesignPanel extends JPanel implements CommandListener, QEFieldListener
{
	private static final long serialVersionUID = 1L;

	/** Space between the windows of tables laid out in a row. */
	private static final int kFrameGap = 30;

	private final QueryEditor m_qe;
	private final QueryHandler m_qh;
	private final QETableListenerList m_tableListeners = new QETableListenerList(this);
	private final QETablePane m_tablePane;
	private final QEColumnPane m_columnPane;
	private final JSplitPane m_split;
	private QEColumnList m_draggingList;

	QEDesignPanel(QueryEditor qe)
	{
		m_qe = qe;
		m_qh = qe.getQueryHandler();
		setLayout(new BorderLayout());
		m_tablePane = new QETablePane(this);
		m_columnPane = new QEColumnPane(m_qh, this);
		m_split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, m_tablePane, m_columnPane);
		// Extra height is shared evenly between the table desktop and the field grid.
		m_split.setResizeWeight(0.5);
		m_split.setOneTouchExpandable(true);
		add(m_split, BorderLayout.CENTER);
		setBackground(getBackgroundColor());
		loadTables();
	}

	/** The colour behind the tables and the row headers. */
	static Color getBackgroundColor()
	{
		// Falls back to SystemColor.control when the look and feel has no "control" colour.
		Color c = UIManager.getColor("control");
		return c != null ? c : SystemColor.control;
	}

	// ------------------------------------------------------------------ access

	QueryEditor getQueryEditor()
	{
		return m_qe;
	}

	QueryHandler getQueryHandler()
	{
		return m_qh;
	}

	JBook getJBook()
	{
		return m_qe.getJBook();
	}

	QueryState getState()
	{
		return m_qh.getQueryState();
	}

	RscBase getResources()
	{
		return m_qe.getResources();
	}

	String getRscString(int id)
	{
		RscBase rsc = getResources();
		// Without resources the text is empty, never null.
		return rsc == null ? "" : rsc.getString(id);
	}

	/** The grid of the query fields. */
	QEFieldTable getTable()
	{
		return m_columnPane.getTable();
	}

	QEColumnPane getColumnPane()
	{
		return m_columnPane;
	}

	QETablePane getTablePane()
	{
		return m_tablePane;
	}

	void setDraggingList(QEColumnList list)
	{
		m_draggingList = list;
	}

	QEColumnList getDraggingList()
	{
		return m_draggingList;
	}

	void addTableListener(QETableListener l)
	{
		m_tableListeners.addListener(l);
	}

	void removeTableListener(QETableListener l)
	{
		m_tableListeners.removeListener(l);
	}

	boolean isInQuery(Column col)
	{
		return col != null && getTable().isInQuery(col);
	}

	/** Adds a column to the fields of the query. */
	void addColumn(Column col) throws F1Exception
	{
		// The table's window is refreshed so that the column shows as part of the query, then the
		// SQL is rebuilt.
		getTable().addColumn(col.getIdentifier());
		refreshTableWindow(col.getTable());
		m_qe.updateSQLTabs();
	}

	/** The number of fields changed: the SQL text is to be made again. */
	public void onFieldCountChanged(int nFields)
	{
		m_qe.updateSQLTabs();
	}

	// ------------------------------------------------------------------ tables

	/** Shows a window for each table the query shows. */
	private void loadTables()
	{
		Table[] tables;
		try
		{
			// A failure reading the tables leaves the desktop empty rather than failing the
			// construction of the panel.
			tables = getState().getShownTables();
		}
		catch (RuntimeException e)
		{
			return;
		}
		for (int i = 0; tables != null && i < tables.length; i++)
			createFrame(tables[i], false);
		// Relations are synced once all windows exist, since a relation is drawn only when both of
		// its tables have a window.
		syncRelations();
	}

	private QEInternalFrame createFrame(Table table, boolean bSelect)
	{
		QEInternalFrame f = new QEInternalFrame(this, table);
		// Windows are placed left to right at y = 10: the first at x = 10, each next one kFrameGap
		// right of the far right edge, e.g. an edge at 250 gives x = 280.
		int x = m_tablePane.getFrameCount() == 0 ? 10 : m_tablePane.getFarRightLocation() + kFrameGap;
		f.setLocation(x, 10);
		m_tablePane.getDesktopPane().add(f);
		f.setVisible(true);
		if (bSelect)
		{
			try
			{
				// A vetoed selection only leaves the window unselected.
				f.setSelected(true);
			}
			catch (java.beans.PropertyVetoException e)
			{
				// stays unselected
			}
		}
		m_tablePane.getDesktopPane().revalidate();
		return f;
	}

	/**
	 * Adds a table to the query. A table shown already is added again under an alias.
	 * @param table the table
	 * @param bSelect whether its window becomes the selected one
	 * @param bGuessRelations whether relationships with the other tables are guessed
	 */
	void addTable(Table table, boolean bSelect, boolean bGuessRelations)
	{
		QueryState state = getState();
		Table t = table;
		// A table already on the desktop is added again under the first free alias name_n, e.g.
		// ORDERS with ORDERS_1 taken becomes ORDERS_2.
		if (m_tablePane.getFrame(table) != null)
		{
			String base = table.getName();
			int n = 1;
			while (state.getTable(base + "_" + n) != null)
				n++;
			t = state.addAliasTable(table, base + "_" + n);
		}
		t.show();
		if (bGuessRelations)
			state.guessRelationship(t);
		// The window is made after any relationships are guessed, and syncRelations below then
		// draws them.
		createFrame(t, bSelect);
		try
		{
			m_tableListeners.fireAddTableEvent(t);
		}
		catch (F1Exception e)
		{
			// A listener's error is registered and the table stays added.
			m_qe.getErrorHandler().registerException(e);
		}
		syncRelations();
		modified();
	}

	/** Removes the window of a table, its fields and its relationships from the query. */
	void removeFrame(QEInternalFrame frame)
	{
		Table table = frame.getTable();
		QueryState state = getState();
		// Walking backwards keeps the indices of the relationships still to be checked valid while
		// some are removed.
		for (int i = state.getRelationshipCount() - 1; i >= 0; i--)
		{
			Relationship rel = state.getRelationship(i);
			if (isOfTable(rel, table))
				state.removeRelationship(rel);
		}
		try
		{
			// An error removing the table's fields is registered and the removal goes on.
			m_columnPane.removeTable(table);
		}
		catch (F1Exception e)
		{
			m_qe.getErrorHandler().registerException(e);
		}
		// An alias exists only for this query and is removed; a base table is only hidden, so it
		// can be shown again.
		if (table.isAliasType())
			state.removeAliasTable(table);
		else
			table.hide();
		m_tablePane.clearRelationshipSelection();
		frame.setVisible(false);
		m_tablePane.getDesktopPane().remove(frame);
		frame.dispose();
		try
		{
			m_tableListeners.fireDeleteTableEvent(table);
		}
		catch (F1Exception e)
		{
			m_qe.getErrorHandler().registerException(e);
		}
		syncRelations();
		// The errors registered during the removal are reported together at the end.
		m_qe.getErrorHandler().handleExceptions();
		modified();
	}

	private boolean isOfTable(Relationship rel, Table table)
	{
		// A relationship belongs to the table if either end column is one of its columns, compared
		// by identity.
		Column l = getState().getColumn(rel.getLeftColumn());
		Column r = getState().getColumn(rel.getRightColumn());
		return (l != null && l.getTable() == table) || (r != null && r.getTable() == table);
	}

	/** Repaints the window of a table (its columns show whether they are in the query). */
	void refreshTableWindow(Table table)
	{
		JInternalFrame f = table == null ? null : m_tablePane.getFrame(table);
		if (f instanceof QEInternalFrame)
			((QEInternalFrame) f).refresh();
	}

	void repaintTables()
	{
		m_tablePane.repaint();
	}

	void clearRelationshipSelection()
	{
		if (m_tablePane.getSelectedRelationship() != null)
		{
			m_tablePane.clearRelationshipSelection();
			m_tablePane.repaint();
		}
	}

	/** Gives each table window the relationships that start at one of its columns. */
	void syncRelations()
	{
		// The relations are rebuilt from scratch; each is held only by the window of its left
		// column.
		JInternalFrame[] frames = m_tablePane.getAllFrames();
		for (int i = 0; i < frames.length; i++)
			((QEInternalFrame) frames[i]).clearRelations();
		QueryState state = getState();
		int n = state.getRelationshipCount();
		for (int i = 0; i < n; i++)
		{
			Relationship rel = state.getRelationship(i);
			Column left = state.getColumn(rel.getLeftColumn());
			Column right = state.getColumn(rel.getRightColumn());
			// A relationship whose columns are unknown, or whose tables have no window, is not
			// drawn.
			if (left == null || right == null)
				continue;
			JInternalFrame lf = m_tablePane.getFrame(left.getTable());
			JInternalFrame rf = m_tablePane.getFrame(right.getTable());
			if (!(lf instanceof QEInternalFrame) || !(rf instanceof QEInternalFrame))
				continue;
			QEInternalFrame leftFrame = (QEInternalFrame) lf;
			QEInternalFrame rightFrame = (QEInternalFrame) rf;
			leftFrame.addRelation(new QERelation(leftFrame.indexOf(left), rightFrame,
					rightFrame.indexOf(right), rel, rel.getType()));
		}
		m_tablePane.repaint();
	}

	private void modified()
	{
		m_qe.updateSQLTabs();
		repaint();
	}

	// ------------------------------------------------------------------ dialogs

	/** Shows the dialog listing the tables that can be added. */
	void showTableDlg()
	{
		QEShowTableDlg dlg = new QEShowTableDlg(getJBook(), this);
		dlg.show();
	}

	void showReorderColumnsDlg() throws F1Exception
	{
		QEReorderColumnsDlg dlg = new QEReorderColumnsDlg(getJBook(), this);
		dlg.show();
	}

	/** Shows the join type of a relationship to be changed. */
	void showJoinPropertiesDlg(Relationship rel)
	{
		if (rel == null)
			return;
		JoinPropertiesDlg dlg = new JoinPropertiesDlg(this, rel);
		dlg.show();
		// Synced after show returns so that a changed join type is drawn.
		syncRelations();
	}

	// ------------------------------------------------------------------ commands

	public boolean onCommand(int nID, int nIndex, Component sender)
	{
		try
		{
			switch (nID)
			{
			case Resources.cmdShowTables:
				showTableDlg();
				return true;
			case Resources.cmdShowTotals:
				if (getTable().isShowTotals())
					m_columnPane.hideTotals();
				else
					m_columnPane.showTotals();
				m_qe.updateSQLTabs();
				return true;
			case Resources.cmdReorderColumns:
				showReorderColumnsDlg();
				return true;
			case Resources.cmdDeleteColumn:
			{
				// The column to delete is, in this order: the one the context menu was opened on,
				// the one chosen by a header click, then the selected one. updateCommandUI enables
				// the command by the same test.
				int col = getTable().getMenuColumn();
				if (col < 0)
					col = getTable().getSpecialCol();
				if (col < 0)
					col = getTable().getSelectedColumn();
				if (col >= 0)
				{
					getTable().deleteColumn(col);
					m_qe.updateSQLTabs();
				}
				return true;
			}
			case Resources.cmdJoinProperties:
			{
				QERelation r = m_tablePane.getSelectedRelationship();
				if (r != null)
					showJoinPropertiesDlg(r.m_relation);
				return true;
			}
			case Resources.cmdDeleteRelationship:
			{
				QERelation r = m_tablePane.getSelectedRelationship();
				if (r != null)
				{
					getState().removeRelationship(r.m_relation);
					m_tablePane.clearRelationshipSelection();
					syncRelations();
					modified();
				}
				return true;
			}
			case Resources.cmdDeleteTable:
			{
				JInternalFrame f = m_tablePane.getTheSelectedFrame();
				if (f instanceof QEInternalFrame)
					removeFrame((QEInternalFrame) f);
				return true;
			}
			default:
				return false;
			}
		}
		catch (F1Exception e)
		{
			// Any error is reported at once, and the command still counts as handled.
			m_qe.getErrorHandler().registerException(e);
			m_qe.getErrorHandler().handleExceptions();
			return true;
		}
	}

	public boolean updateCommandUI(CommandUI ui, Component sender)
	{
		switch (ui.m_nID)
		{
		case Resources.cmdShowTotals:
			ui.m_bEnabled = true;
			ui.m_bChecked = getTable().isShowTotals();
			return true;
		case Resources.cmdDeleteColumn:
			ui.m_bEnabled = getTable().getMenuColumn() >= 0 || getTable().getSpecialCol() >= 0
					|| getTable().getSelectedColumn() >= 0;
			return true;
		case Resources.cmdJoinProperties:
		case Resources.cmdDeleteRelationship:
			ui.m_bEnabled = m_tablePane.getSelectedRelationship() != null;
			return true;
		case Resources.cmdDeleteTable:
			ui.m_bEnabled = m_tablePane.getTheSelectedFrame() != null;
			return true;
		case Resources.cmdReorderColumns:
			// Reordering needs at least two fields.
			ui.m_bEnabled = getTable().getColumnCount() > 1;
			return true;
		case Resources.cmdShowTables:
			ui.m_bEnabled = true;
			return true;
		default:
			return false;
		}
	}

	public void beforeUpdateCommandUI(int nMenuID)
	{
	}

	public void afterUpdateCommandUI(int nMenuID)
	{
	}

	public int getCommandListCount(int nID)
	{
		return 0;
	}

	public RscAccelerator getDynamicAccelerators()
	{
		return null;
	}

	// ------------------------------------------------------------------ join dialog

	/** Changes the join type of a relationship (inner, left or right join). */
	private static class JoinPropertiesDlg extends Dialog
	{
		private static final long serialVersionUID = 1L;

		private final Relationship m_rel;
		/**
		 * Radio button i stands for join type i, so the order of these controls matters.
		 */
		private final int[] m_radios = { Resources.ctlRadioJoin1, Resources.ctlRadioJoin2, Resources.ctlRadioJoin3 };

		JoinPropertiesDlg(QEDesignPanel qed, Relationship rel)
		{
			super(qed, qed.getJBook(), Resources.rscJoinPropertiesDlg);
			m_rel = rel;
		}

		private JRadioButton radio(int i)
		{
			// A control missing from the dialog gives null, and callers skip it.
			try
			{
				return getJRadioButton(m_radios[i]);
			}
			catch (RuntimeException e)
			{
				return null;
			}
		}

		public void init() throws Throwable
		{
			super.init();
			// The type is clamped to 0..2 so that any stored type selects a button, e.g. 5 selects
			// the third.
			JRadioButton b = radio(Math.max(0, Math.min(2, m_rel.getType())));
			if (b != null)
				b.setSelected(true);
		}

		public void set() throws Throwable
		{
			// The first selected button sets the type; with none selected the type is left
			// unchanged.
			for (int i = 0; i < m_radios.length; i++)
			{
				JRadioButton b = radio(i);
				if (b != null && b.isSelected())
				{
					m_rel.setType(i);
					break;
				}
			}
		}
	}

	/** The point of the desktop under a point of the panel (for drops). */
	Point toDesktop(Point p, Component from)
	{
		return javax.swing.SwingUtilities.convertPoint(from, p, m_tablePane.getDesktopPane());
	}
}
