package com.f1j.swing.tools;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * A JTable that can stop its current edit on request and that knows a "special" selection: a
 * whole column chosen by its header (the column is then removed with the Delete key, for example).
 */
public class Table extends JTable
{
	private static final long serialVersionUID = 1L;

	/** No special selection. */
	public static final short kSelectNone = 0;
	/** A whole column was chosen (by its header). */
	public static final short kSelectColumn = 1;
	/** A whole row was chosen. */
	public static final short kSelectRow = 2;

	/** The kind of special selection, kSelectNone if the selection is a normal one. */
	protected int m_specialSelection = kSelectNone;

	public Table()
	{
	}

	public Table(TableModel model)
	{
		super(model);
	}

	public Table(int rows, int cols)
	{
		super(rows, cols);
	}

	/**
	 * Ends the current edit, keeping the value.
	 * @return false if the editor refused the value (editing goes on), else true
	 */
	public boolean stopEditing()
	{
		if (!isEditing())
			return true;
		TableCellEditor editor = getCellEditor();
		// Not editing, or having no editor, counts as stopped.
		return editor == null || editor.stopCellEditing();
	}

	/** Ends the current edit, dropping the value. */
	public void cancelEditing()
	{
		TableCellEditor editor = getCellEditor();
		if (isEditing() && editor != null)
			editor.cancelCellEditing();
	}

	public void changeSelection(int row, int col, boolean toggle, boolean extend)
	{
		// Any ordinary selection change, by mouse or keys, drops the special mark.
		m_specialSelection = kSelectNone;
		super.changeSelection(row, col, toggle, extend);
	}

	/**
	 * Selects a cell, then marks the selection as special: with kSelectColumn the whole column,
	 * with kSelectRow the whole row is selected.
	 */
	public void changeSelection(int row, int col, boolean toggle, boolean extend, short special)
	{
		// super is called directly, so the override above does not reset the mark set next.
		super.changeSelection(row, col, toggle, extend);
		m_specialSelection = special;
		// An out-of-range index still sets the mark but selects nothing more.
		if (special == kSelectColumn && col >= 0 && col < getColumnCount())
		{
			// One column across every row: column 2 of a 5-row table selects column 2 and rows 0
			// to 4.
			getColumnModel().getSelectionModel().setSelectionInterval(col, col);
			if (getRowCount() > 0)
				getSelectionModel().setSelectionInterval(0, getRowCount() - 1);
		}
		else if (special == kSelectRow && row >= 0 && row < getRowCount())
		{
			getSelectionModel().setSelectionInterval(row, row);
			if (getColumnCount() > 0)
				getColumnModel().getSelectionModel().setSelectionInterval(0, getColumnCount() - 1);
		}
		repaint();
	}

	public int getSpecialSelection()
	{
		return m_specialSelection;
	}

	/** The (view) column of a special column selection, else -1. */
	public int getSpecialCol()
	{
		if (m_specialSelection != kSelectColumn)
			return -1;
		ListSelectionModel sm = getColumnModel().getSelectionModel();
		return sm.isSelectionEmpty() ? -1 : sm.getLeadSelectionIndex();
	}

	/** The row of a special row selection, else -1. */
	public int getSpecialRow()
	{
		if (m_specialSelection != kSelectRow)
			return -1;
		ListSelectionModel sm = getSelectionModel();
		return sm.isSelectionEmpty() ? -1 : sm.getLeadSelectionIndex();
	}
}
