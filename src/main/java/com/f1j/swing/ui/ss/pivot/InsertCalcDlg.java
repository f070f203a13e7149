package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.Item;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.ScrollList;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.text.JTextComponent;

/**
 * Adds, changes and deletes the calculated fields of a pivot range or, when a field is given,
 * the calculated items of that field. A formula is typed or built by inserting the names of
 * fields (and items) from the lists.
 */
public class InsertCalcDlg extends Dialog
{
	private static final long serialVersionUID = 1L;

	private final PivotRange m_range;
	/** The field whose calculated items are edited; null for calculated fields. */
	private final Field m_field;

	private JComboBox m_ecbNames;
	private JTextField m_txtFormula;
	private JButton m_btnModify;
	private JButton m_btnDelete;
	private ScrollList m_lstFields;
	private JButton m_btnInsertField;
	private ScrollList m_lstItems;
	private JButton m_btnInsertItem;
	/**
	 * True while init refills the controls, so the events those changes fire neither load a
	 * formula nor refill the item list.
	 */
	private boolean m_bInUpdate;

	public InsertCalcDlg(JBook jbook, PivotRange range, Field field)
	{
		super(jbook, true, Resources.rscPivotInsertCalcDlg);
		m_range = range;
		m_field = field;
		setTitle(getImplString(field == null ? Resources.rscInsertCalcField : Resources.rscInsertCalcItem));
	}

	private boolean isItemMode()
	{
		return m_field != null;
	}

	protected void initLayout()
	{
		super.initLayout();
		JComponent c = getCtl(Resources.ecbNames);
		// A names control that is not a combo box leaves this null, and every use checks for that;
		// it is editable so a new name can be typed.
		m_ecbNames = c instanceof JComboBox ? (JComboBox) c : null;
		if (m_ecbNames != null)
			m_ecbNames.setEditable(true);
		m_txtFormula = getJTextField(Resources.txtFormula);
		m_btnModify = getJButton(Resources.btnModify);
		m_btnDelete = getJButton(Resources.btnDelete);
		m_lstFields = getScrollList(Resources.lstFields);
		m_btnInsertField = getJButton(Resources.btnInsertField);
		m_lstItems = getScrollList(Resources.lstItems);
		m_btnInsertItem = getJButton(Resources.btnInsertItem);
		// The item list, its label and its insert button are shown only when calculated items are
		// edited.
		com.f1j.swing.tools.ContainerImpl.showControls(m_lstItems, getLabel(Resources.lblItems), isItemMode());
		if (m_btnInsertItem != null)
			m_btnInsertItem.setVisible(isItemMode());
	}

	public void init() throws Throwable
	{
		m_bInUpdate = true;
		try
		{
			fillNames(null);
			if (m_lstFields != null)
			{
				m_lstFields.removeAllItems();
				for (int i = 0; i < m_range.getFieldCount(); i++)
					m_lstFields.addItem(m_range.getField(i).getName());
				// In item mode the field being edited is preselected, so fillItems lists its
				// items.
				if (isItemMode())
					m_lstFields.setSelectedItem(m_field.getName());
			}
			fillItems();
			if (m_txtFormula != null)
				m_txtFormula.setText("=");
		}
		finally
		{
			m_bInUpdate = false;
		}
		// The buttons are updated only after the flag is cleared, once every list is filled.
		updateButtons();
	}

	/** Fills the names with the calculated fields (items) and selects one. */
	private void fillNames(String select)
	{
		if (m_ecbNames == null)
			return;
		m_ecbNames.removeAllItems();
		int n = isItemMode() ? m_field.getCalculatedItemCount() : m_range.getCalculatedFieldCount();
		for (int i = 0; i < n; i++)
			m_ecbNames.addItem(getCalcName(i));
		if (select != null)
			m_ecbNames.setSelectedItem(select);
		else
			m_ecbNames.setSelectedItem("");
	}

	private String getCalcName(int i)
	{
		return isItemMode() ? m_field.getCalculatedItem(i).getName() : m_range.getCalculatedField(i).getName();
	}

	/** The items of the field selected in the field list. */
	private void fillItems() throws F1Exception
	{
		if (!isItemMode() || m_lstItems == null)
			return;
		m_lstItems.removeAllItems();
		Field f = getSelectedField();
		if (f == null)
			return;
		for (int i = 0; i < f.getItemCount(); i++)
			m_lstItems.addItem(f.getItem(i).getName());
	}

	private Field getSelectedField()
	{
		String name = m_lstFields == null ? null : m_lstFields.getSelectedItem();
		return name == null ? null : m_range.getField(name);
	}

	private String getCalcNameTyped()
	{
		if (m_ecbNames == null)
			return null;
		// An editable combo box is read from its editor, so a name typed but not yet committed
		// counts; a blank name gives null.
		Object o = m_ecbNames.isEditable() ? m_ecbNames.getEditor().getItem() : m_ecbNames.getSelectedItem();
		String s = o == null ? null : o.toString().trim();
		return s == null || s.length() == 0 ? null : s;
	}

	/** The formula of an existing calculated field (item), null if there is none of that name. */
	private String findFormula(String name)
	{
		// Names are compared ignoring case, so "Total" and "total" find the same entry.
		if (name == null)
			return null;
		if (isItemMode())
		{
			for (int i = 0; i < m_field.getCalculatedItemCount(); i++)
			{
				Item item = m_field.getCalculatedItem(i);
				if (name.equalsIgnoreCase(item.getName()))
					return item.getFormulaLocal();
			}
		}
		else
		{
			for (int i = 0; i < m_range.getCalculatedFieldCount(); i++)
			{
				Field f = m_range.getCalculatedField(i);
				if (name.equalsIgnoreCase(f.getName()))
					return f.getFormulaLocal();
			}
		}
		return null;
	}

	private void updateButtons()
	{
		String name = getCalcNameTyped();
		// Modify is enabled for any non-blank name, since it adds or changes; Delete is enabled
		// only for a name that already exists.
		boolean bExists = findFormula(name) != null;
		if (m_btnModify != null)
			m_btnModify.setEnabled(name != null);
		if (m_btnDelete != null)
			m_btnDelete.setEnabled(bExists);
		if (m_btnInsertField != null)
			m_btnInsertField.setEnabled(m_lstFields != null && m_lstFields.getSelectedIndex() >= 0);
		if (m_btnInsertItem != null)
			m_btnInsertItem.setEnabled(m_lstItems != null && m_lstItems.getSelectedIndex() >= 0);
	}

	/** Adds the calculated field (item) of the name and formula typed, or changes its formula. */
	private boolean apply() throws Throwable
	{
		final String name = getCalcNameTyped();
		if (name == null)
			return false;
		final String formula = m_txtFormula == null ? "" : m_txtFormula.getText();
		// Whether the name exists is decided before the edit and picks between changing that entry
		// and adding a new one.
		final boolean bExists = findFormula(name) != null;
		try
		{
			// The add or change runs as one undoable edit of the pivot range, titled with the
			// dialog's title.
			new UndoableEditWrapper(createUndoablePivotRangeEdit(getTitle())) {
				protected void doUndoableEdit() throws F1Exception
				{
					if (isItemMode())
					{
						if (bExists)
							findItem(name).setFormulaLocal(formula);
						else
							m_field.addCalculatedItemLocal(name, formula);
					}
					else
					{
						if (bExists)
							m_range.getField(name).setFormulaLocal(formula);
						else
							m_range.addCalculatedFieldLocal(name, formula);
					}
				}
			}.invoke();
		}
		catch (F1Exception e)
		{
			// A rejected add or change is reported against the formula field.
			throw new DialogDataException(m_txtFormula, e);
		}
		// The names are refilled with this name selected, so a newly added name shows in the list.
		fillNames(name);
		return true;
	}

	private Item findItem(String name)
	{
		for (int i = 0; i < m_field.getCalculatedItemCount(); i++)
			if (name.equalsIgnoreCase(m_field.getCalculatedItem(i).getName()))
				return m_field.getCalculatedItem(i);
		return null;
	}

	private void delete() throws Throwable
	{
		final String name = getCalcNameTyped();
		if (name == null || findFormula(name) == null)
			return;
		new UndoableEditWrapper(createUndoablePivotRangeEdit(getTitle())) {
			protected void doUndoableEdit() throws F1Exception
			{
				if (isItemMode())
					m_field.deleteCalculatedItem(name);
				else
					m_range.deleteCalculatedField(name);
			}
		}.invoke();
		// After a delete the name is blank and the formula is reset to "=".
		fillNames(null);
		if (m_txtFormula != null)
			m_txtFormula.setText("=");
	}

	/** Inserts a name into the formula at the caret, quoted when it is not a plain word. */
	private void insertName(String name)
	{
		if (name == null || m_txtFormula == null)
			return;
		// A plain name starts with a letter and goes on with letters, digits or '_'. "Sales_2" is
		// inserted as it stands, "Sales 2" as 'Sales 2', and "O'Brien" as 'O''Brien'.
		boolean bPlain = name.length() > 0 && Character.isLetter(name.charAt(0));
		for (int i = 0; bPlain && i < name.length(); i++)
			bPlain = Character.isLetterOrDigit(name.charAt(i)) || name.charAt(i) == '_';
		String text = bPlain ? name : "'" + name.replace("'", "''") + "'";
		JTextComponent tc = m_txtFormula;
		// This replaces any selected text, or inserts at the caret when nothing is selected.
		tc.replaceSelection(text);
		tc.requestFocus();
	}

	public void set() throws Throwable
	{
		String name = getCalcNameTyped();
		if (name != null && m_txtFormula != null)
		{
			String formula = m_txtFormula.getText().trim();
			String old = findFormula(name);
			// Only a formula longer than "=" that differs from the stored one is applied, so
			// closing without a change adds no undo step.
			if (formula.length() > 1 && (old == null || !old.equals(formula)))
				apply();
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		try
		{
			if (src == m_ecbNames)
			{
				if (!m_bInUpdate)
				{
					// Choosing an existing name loads its formula; a new name keeps the formula
					// already typed.
					String formula = findFormula(getCalcNameTyped());
					if (formula != null && m_txtFormula != null)
						m_txtFormula.setText(formula);
					updateButtons();
				}
				return;
			}
			if (src == m_btnModify)
			{
				apply();
				updateButtons();
				return;
			}
			if (src == m_btnDelete)
			{
				delete();
				updateButtons();
				return;
			}
			if (src == m_btnInsertField)
			{
				// insertName ignores a null selection.
				insertName(m_lstFields.getSelectedItem());
				return;
			}
			if (src == m_btnInsertItem)
			{
				insertName(m_lstItems.getSelectedItem());
				return;
			}
		}
		catch (Throwable t)
		{
			showError(t);
			return;
		}
		super.actionPerformed(e);
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Only a change in the field list refills the items, but any list change updates the
		// buttons.
		if (!m_bInUpdate && m_lstFields != null && e.getSource() == m_lstFields.getList())
		{
			try
			{
				fillItems();
			}
			catch (F1Exception ex)
			{
				showError(ex);
			}
		}
		updateButtons();
		super.valueChanged(e);
	}
}
