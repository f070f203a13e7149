package com.f1j.swing.ui.ss;

import com.f1j.ss.CalcFormula;
import com.f1j.ss.Helpers;
import com.f1j.ss.RangeRef;
import com.f1j.ss.TArea;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.engine.ss.RefEdit;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.Label;
import com.f1j.swing.tools.ScrollList;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.RscDialog;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.event.ListSelectionEvent;

/**
 * Dialog of the "Sort..." command: sorts the rows (or columns) of the selected range by up to
 * three keys. A key is a cell reference; its column (its row when columns are sorted) within the
 * range is the key, ascending or descending. The list shows the keys; the reference field and the
 * order buttons edit the key chosen in the list.
 */
public class SortDlg extends Dialog
{
	/** The number of keys, as many as the engine's sort3 takes. */
	static final int kKeyCount = 3;

	private JRadioButton m_rdoRows;
	private JRadioButton m_rdoCols;
	private ScrollList m_lstKeys;
	private Label m_lblReference;
	private RefEdit m_reReference;
	private JRadioButton m_rdoAscending;
	private JRadioButton m_rdoDescending;

	/** The range that is sorted: the single selected range. */
	private final RangeRef m_range;
	/** The cell of each key; null for no key. */
	private final TArea[] m_keys = new TArea[kKeyCount];
	/**
	 * The order of each key, parallel to m_keys: true is descending.
	 */
	private final boolean[] m_bDescending = new boolean[kKeyCount];
	/** The key shown in the reference field and the order buttons, -1 before the first. */
	private int m_nCurKey = -1;
	/**
	 * True while code changes the list selection, so valueChanged neither stores nor shows a key.
	 */
	private boolean m_bSwitching;

	public SortDlg(JBook book) throws F1Exception
	{
		super(book, true, 1073741914);
		// Sorting needs exactly one area, as the quick sort commands do.
		check4OnlyOneSelection();
		// The range is fixed when the dialog is made; later selection changes do not affect it.
		m_range = m_bookModel.getSelection(0);
	}

	public JComponent createCustomControl(RscDialog rscControl)
	{
		if (rscControl.m_nID == Resources.ctlReference)
			return (m_reReference = new RefEdit(m_bookModel, 1613760519, 15));
		return super.createCustomControl(rscControl);
	}

	protected void initLayout()
	{
		super.initLayout();
		m_rdoRows = getJRadioButton(1073872946);
		m_rdoCols = getJRadioButton(Resources.ctlColumns);
		m_lstKeys = getScrollList(1073873008);
		m_lblReference = getLabel(Resources.ctlReferenceLabel);
		m_rdoAscending = getJRadioButton(Resources.ctlAscending);
		m_rdoDescending = getJRadioButton(Resources.ctlDescending);
	}

	protected JComponent getFocusControl()
	{
		return m_reReference;
	}

	/**
	 * Rows are sorted by a column and columns by a row, so the label names what the reference
	 * picks.
	 */
	protected void enableComponents()
	{
		m_lblReference.setText(getImplString(m_rdoRows.isSelected() ? Resources.rscSortDlgReferenceColumn : Resources.rscSortDlgReferenceRow));
	}

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		if (src == m_rdoRows || src == m_rdoCols)
			enableComponents();
		super.actionPerformed(e);
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Adjusting events and the events caused by selectKey are ignored.
		if (e.getSource() == m_lstKeys.getList() && !e.getValueIsAdjusting() && !m_bSwitching)
		{
			int nKey = m_lstKeys.getSelectedIndex();
			if (nKey >= 0 && nKey != m_nCurKey)
			{
				try
				{
					// The key must be stored before it is shown, because showKey moves m_nCurKey
					// to the new key.
					storeKey();
					showKey(nKey);
				}
				catch (Throwable t)
				{
					// The key with the bad reference stays chosen.
					selectKey(m_nCurKey);
					handleException(t);
				}
			}
		}
		// The base dialog gets every selection event.
		super.valueChanged(e);
	}

	public void init()
	{
		// The first key is the first column (row) of the range, ascending, as in the quick sort.
		m_keys[0] = new TArea(m_range.getRow1(), m_range.getCol1(), m_range.getRow1(), m_range.getCol1());
		m_rdoRows.setSelected(true);
		for (int i = 0; i < kKeyCount; i++)
			m_lstKeys.addItem(getKeyText(i));
		// The list selection is set with its events ignored, then key 0 is shown directly.
		selectKey(0);
		showKey(0);
	}

	public void set() throws Throwable
	{
		// A bad reference in the field throws here, before anything is sorted.
		storeKey();
		boolean bRows = m_rdoRows.isSelected();
		// The last column (row) of the range, counted from its first.
		int nLast = bRows ? m_range.getCol2() - m_range.getCol1() : m_range.getRow2() - m_range.getRow1();
		int[] keys = new int[kKeyCount];
		int nKeys = 0;
		for (int i = 0; i < kKeyCount; i++)
		{
			TArea key = m_keys[i];
			if (key == null)
				continue;
			// Only the key's first column (first row when columns are sorted) counts. With rows
			// sorted over C to F, a key at E7 gives n = 2, passed as 3, or -3 when descending.
			int n = bRows ? key.getCol1() - m_range.getCol1() : key.getRow1() - m_range.getRow1();
			if (n < 0 || n > nLast)
			{
				// A key outside the range is reported at its reference.
				selectKey(i);
				showKey(i);
				throwDialogDataException(m_reReference);
			}
			// Keys are 1-based within the range, negative for descending.
			keys[nKeys++] = m_bDescending[i] ? -(n + 1) : n + 1;
		}
		// At least one key must be set; the error is shown at key 0.
		if (nKeys == 0)
		{
			selectKey(0);
			showKey(0);
			throwDialogDataException(m_reReference, Resources.class, Resources.rscSortDlgMustHaveKeyRef);
		}
		// Empty keys are dropped and the rest keep list order: with keys 0 and 2 set, two keys are
		// passed.
		int[] sortKeys = new int[nKeys];
		System.arraycopy(keys, 0, sortKeys, 0, nKeys);

		// The undo edit is made before the sort so it keeps the sheet as it was.
		fireUndoableEdit(createUndoableSheetEdit(Resources.rscUndoSort));
		m_bookModel.sort(m_range.getRow1(), m_range.getCol1(), m_range.getRow2(), m_range.getCol2(),
				bRows, sortKeys);
	}

	/** Stores the reference field and the order buttons into the current key. */
	private void storeKey() throws DialogDataException
	{
		// Before the first showKey there is no key to store.
		if (m_nCurKey < 0)
			return;
		// A null formula leaves area null, which clears the key.
		TArea area = null;
		try
		{
			CalcFormula formula = m_reReference.getFormula();
			if (formula != null)
			{
				area = new TArea();
				// Only a reference gives a key.
				if (!formula.getRange(area))
					throw new DialogDataException(m_reReference);
			}
		}
		catch (F1Exception e)
		{
			throw new DialogDataException(m_reReference, e);
		}
		// The key changes only after its reference is read; on an error it keeps its old area and
		// order.
		m_keys[m_nCurKey] = area;
		m_bDescending[m_nCurKey] = m_rdoDescending.isSelected();
		m_lstKeys.getModel().set(m_nCurKey, getKeyText(m_nCurKey));
	}

	/** Shows key nKey in the reference field and the order buttons. */
	private void showKey(int nKey)
	{
		// Nothing is stored here; callers store the current key first.
		m_nCurKey = nKey;
		TArea key = m_keys[nKey];
		if (key == null)
			m_reReference.setText("");
		else
			m_reReference.setFormulaToRange(key);
		m_rdoAscending.setSelected(!m_bDescending[nKey]);
		m_rdoDescending.setSelected(m_bDescending[nKey]);
	}

	/** Chooses key nKey in the list without storing or showing a key. */
	private void selectKey(int nKey)
	{
		// The flag is reset in finally, so an exception cannot leave list events ignored.
		m_bSwitching = true;
		try
		{
			m_lstKeys.setSelectedIndex(nKey);
		}
		finally
		{
			m_bSwitching = false;
		}
	}

	/** The list text of key nKey: its reference, or the text of no key. */
	private String getKeyText(int nKey)
	{
		TArea key = m_keys[nKey];
		if (key == null)
			return getImplString(Resources.rscSortDlgReferenceNone);
		CharBuffer ref = new CharBuffer();
		// Only the key's top-left cell is shown.
		Helpers.formatRCNr(key.getRow1(), key.getCol1(), true, true, ref);
		return ref.toString();
	}
}
