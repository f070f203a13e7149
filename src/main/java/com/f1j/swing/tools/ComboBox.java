package com.f1j.swing.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * A combo box of a dialog. Its width may be fixed by the layout, and an editable one may edit
 * through a typed text field (number, date, ...) whose parsing gives its value.
 */
public class ComboBox extends JComboBox
{
	private int m_nWidth = -1;
	private javax.swing.JTextField m_field;

	public ComboBox()
	{
		super();
	}

	public ComboBox(Object[] items)
	{
		super(items);
	}

	/**
	 * An editable combo box editing through the given field, starting with the given text and
	 * offering the given items.
	 */
	public ComboBox(javax.swing.JTextField field, String initialValue, String[] itemList)
	{
		// Null items give an empty list.
		super(itemList == null ? new DefaultComboBoxModel() : new DefaultComboBoxModel(itemList));
		m_field = field;
		setEditable(true);
		setEditor(new FieldEditor(field));
		if (initialValue != null)
		{
			field.setText(initialValue);
			// The text is put into both the field and the model, so the editor and the selection
			// agree.
			getModel().setSelectedItem(initialValue);
		}
	}

	/** Sets the width in pixels the layout gives the box. */
	public void setWidth(int nWidth)
	{
		m_nWidth = nWidth;
		revalidate();
	}

	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		// A width of 0 or less keeps the width Swing computes.
		if (m_nWidth > 0)
			d.width = m_nWidth;
		return d;
	}

	public Dimension getMinimumSize()
	{
		Dimension d = super.getMinimumSize();
		if (m_nWidth > 0)
			d.width = m_nWidth;
		return d;
	}

	/**
	 * Returns the typed value of the edited text: a number or date number from a typed field,
	 * else the text.
	 */
	public Object getValue() throws DialogDataException
	{
		// Typed fields are checked first because they are text fields too: they must give a
		// Double, not their raw text.
		if (m_field instanceof NumberTextField)
			return new Double(((NumberTextField) m_field).getValue());
		if (m_field instanceof DateTimeTextField)
			return new Double(((DateTimeTextField) m_field).getValue());
		if (m_field != null)
			return m_field.getText();
		// Without a field, an editable box gives its editor text and a fixed one its chosen item.
		// Both give null when there is none.
		Object o = isEditable() ? getEditor().getItem() : getSelectedItem();
		return o == null ? null : o.toString();
	}

	/** Editor that works through a given text field. */
	static class FieldEditor implements ComboBoxEditor
	{
		private final javax.swing.JTextField m_field;

		FieldEditor(javax.swing.JTextField field)
		{
			m_field = field;
		}

		public Component getEditorComponent()
		{
			return m_field;
		}

		public void setItem(Object item)
		{
			m_field.setText(item == null ? "" : item.toString());
		}

		public Object getItem()
		{
			return m_field.getText();
		}

		public void selectAll()
		{
			m_field.selectAll();
			// Besides selecting, this moves the focus to the field.
			m_field.requestFocus();
		}

		public void addActionListener(ActionListener l)
		{
			m_field.addActionListener(l);
		}

		public void removeActionListener(ActionListener l)
		{
			m_field.removeActionListener(l);
		}
	}
}
