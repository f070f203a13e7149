package com.f1j.ss.pivot;

import com.f1j.ss.FcComboBox;
import com.f1j.ss.FormComboBoxListener;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;

/**
 * Listens to the drop-down of a page field: choosing an entry shows that item of the field on
 * the page, and choosing an entry that names no item (the "all items" entry) shows them all.
 */
class ComboBoxListener extends FormComboBoxListener
{
	private final Field m_field;

	ComboBoxListener(Field field, FcComboBox.View view)
	{
		super(view);
		m_field = field;
	}

	public void onSelection()
	{
		super.onSelection();
		FcComboBox.Model model = getView().getComboBoxModel();
		int selection = model.getSelection();
		if (selection < 0)
			return;
		CharBuffer text = model.getItemText(selection, true);
		try
		{
			Item item = text == null ? null : m_field.getItem(text.toString());
			m_field.setPage(item);
		}
		catch (F1Exception e)
		{
			// the page stays as it was
		}
	}
}
