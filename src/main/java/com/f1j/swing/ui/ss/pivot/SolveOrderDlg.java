package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.PivotRange;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ScrollList;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;

/**
 * The SolveOrderDlg displays a dialog which shows the solve order on the formulas in the pivot range.
 * It provides the ability to move up, move down and delete formulas.
 */
public class SolveOrderDlg extends Dialog
{
	private final PivotRange m_pivotRange;
	private final StringBuffer m_strBuf;
	private boolean m_isChanged = false;

	private ScrollList  m_lstFormulas;
	private JButton     m_btnMoveUp;
	private JButton     m_btnMoveDown;
	private JButton     m_btnDelete;
	private JButton     m_btnClose;
	
	/**
	 * Constructs a SolveOrderDlg Object with parents JBook and
	 * <code>PivotRange</code>
	 * @param jbook the parent book
	 * @param rng the PivotRange in which the formula is applied
	 */
	public SolveOrderDlg(JBook jbook, PivotRange rng)
	{
		super(jbook, true, Resources.rscPivotSolveOrderDlg);

		m_pivotRange = rng;
		m_strBuf = new StringBuffer();
	}

	protected void initLayout()
	{
		super.initLayout();

		m_lstFormulas = getScrollList(Resources.lstFormulas);
		m_btnMoveUp   = getJButton(Resources.btnMoveUp);
		m_btnMoveDown = getJButton(Resources.btnMoveDown);
		m_btnDelete   = getJButton(Resources.btnDelete);
		m_btnClose    = getJButton(Resources.btnClose);

		m_lstFormulas.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
	}

	public void init()
	{
		updateList();
		updateButtons();
	}

	public void actionPerformed(ActionEvent ae)
	{
		Object src = ae.getSource();
		if (src == m_btnMoveUp)
		{
			onMove(true);
		}
		else if (src == m_btnMoveDown)
		{
			onMove(false);
		}
		else if (src == m_btnDelete)
		{
			onDelete();
		}
		else if (src == m_btnClose)
		{
			okClicked();
		}
		else
		{
			super.actionPerformed(ae);
		}
	}

	/**
	 * Cancel behaves like Close, because move and delete have already changed the pivot range and
	 * cannot be undone here.
	 */
	protected void cancelClicked()
	{
		okClicked();
	}

	/**
	 * Moves the selected formula in the specified direction
	 * @param bUp true will move the selected formula up; false will move it down
	 */
	void onMove(boolean bUp)
	{
		m_isChanged = true;
		int selectedIndex = m_lstFormulas.getSelectedIndex();
		int targetIndex = bUp ? (selectedIndex - 1) : (selectedIndex + 1);
		try
		{
			// The pivot range is changed at once; a failure is ignored and the list is rebuilt
			// from the range either way.
			m_pivotRange.moveFormula(selectedIndex, targetIndex, false);
			m_lstFormulas.setSelectedIndex(targetIndex);
		}
		catch (F1Exception e)
		{
		}
		updateList();
	}

	/**
	 * the selected formula will be deleted.
	 */
	void onDelete()
	{
		m_isChanged = true;
		try
		{
			m_pivotRange.deleteFormula(m_lstFormulas.getSelectedIndex(), false);
		}
		catch (F1Exception e)
		{

		}
		updateList();
	}

	/**
	 * Clears the undoable edits if the formulas were changed.
	 */
	public void set() throws Throwable {
	  // Formula moves and deletes are not recorded as undoable edits, so the earlier undo history
	  // is cleared to keep it consistent with the changed range.
	  if(m_isChanged) {
	    getJBook().getController().clearUndoableEdits();
	  }
	}

	/**
	 * Rebuilds the list of formulas.
	 */
	private void updateList()
	{
		try
		{
			int currIndex = m_lstFormulas.getSelectedIndex();
			m_lstFormulas.removeAllItems();
			int count = m_pivotRange.getFormulaCount();
			for (int i = 0; i < count; ++i)
			{
				// One buffer is reused for each row, with each name followed directly by its
				// formula text.
				m_strBuf.setLength(0);
				m_strBuf.append(m_pivotRange.getFormulaName(i));
				m_strBuf.append(m_pivotRange.getFormula(i));
				m_lstFormulas.addItem(m_strBuf.toString());
			}
			// After a delete removes the last row, the selection moves up to the new last row;
			// with no formulas it becomes -1.
			currIndex = (currIndex >= count ? count - 1 : currIndex);
			m_lstFormulas.setSelectedIndex(currIndex);
		}
		catch (F1Exception f1e)
		{
		}
	}

	/**
	 * Update the state (disabled or enabled) for the buttons
	 */
	private void updateButtons()
	{
		int selectedIndex = m_lstFormulas.getSelectedIndex();
		// Move up is disabled on the first row and move down on the last row, so onMove never
		// targets an index out of range.
		m_btnMoveUp.setEnabled(selectedIndex != -1 && selectedIndex != 0);
		m_btnMoveDown.setEnabled(
			selectedIndex != -1 && selectedIndex != m_lstFormulas.getItemCount() - 1);
		m_btnDelete.setEnabled(selectedIndex != -1);
	}

	/**
	 * This gets called whenever an item is selected or deselected.
	 */
	  public void valueChanged(ListSelectionEvent evt)
	    {
	        if (evt.getSource() == m_lstFormulas.getList())
			{
				updateButtons();
			}
        }	         
}
