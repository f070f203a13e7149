package com.f1j.ss.pivot;

import com.f1j.ss.ComboBoxHandler;
import com.f1j.ss.FcComboBox;
import com.f1j.ss.FormComboBoxListener;
import com.f1j.ss.UndoableEdit;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;

/**
 * Listens to the drop-down of a page field: choosing an entry shows that item of the field on
 * the page, and choosing an entry that names no item (the "all items" entry) shows them all.
 * The drop-down of a row or column field opens the item filter dialog instead of the list.
 */
class ComboBoxListener extends FormComboBoxListener
{
	private final Field m_field;

	ComboBoxListener(Field field, FcComboBox.View view)
	{
		super(view);
		m_field = field;
	}

	protected boolean isAllowPopup()
	{
		// Only a page field gets the list popup.
		return m_field.getOrientation() == PivotRange.EArea.page;
	}

	public void onShow(int x, int y)
	{
		// a row or column field's button opens the item filter dialog (its check list) below it
		if (!isAllowPopup())
		{
			// There is no return after this event is fired, so the handler below is still
			// installed and super.onShow still runs.
			UIEvent e = new UIEvent(getView(), null, com.f1j.ss.UIEvent.eContextPivotRangeFilter, -1, -1, getView().getViewRect());
			e.setField(m_field);
			getView().m_fcv.m_ssView.getAdapter().fireUIEvent(e);
		}
		// the list shows the "all items" entry and the field's items
		final FcComboBox.Model model = getView().getComboBoxModel();
		model.setHandler(new ComboBoxHandler(model)
		{
			public int getNumItems()
			{
				// One extra entry for "all items" at position 0, so item i sits at list entry i +
				// 1.
				return m_field.getItemCount() + 1;
			}

			public CharBuffer getItemText(int index, boolean bSelected)
			{
				try
				{
					return new CharBuffer(index == 0 ? Resources.getResources(model.getGroup()).getString(Resources.rscPageAllItemsTitle) : m_field.getItem(index - 1).getName());
				}
				catch (F1Exception e)
				{
					// An entry whose text cannot be found shows as an empty line.
					return new CharBuffer();
				}
			}
		});
		super.onShow(x, y);
	}

	public void onSelection()
	{
		super.onSelection();
		FcComboBox.Model model = getView().getComboBoxModel();
		int selection = model.getSelection();
		// A negative selection means nothing was picked, and the page is left unchanged.
		if (selection < 0)
			return;
		// the pick is an undo step of its own, as a field dropped on an area is
		com.f1j.ss.View view = getView().m_fcv.m_ssView;
		com.f1j.mvc.Controller cc = view.getController();
		// The edit is made only when the controller wants undo edits; otherwise it is null and is
		// never fired.
		UndoableEdit edit = cc.wantsUndoableEdit() ? UndoableEdit.getSheetEdit(view, Resources.getResources(model.getGroup()).getString(Resources.rscPivot)) : null;
		try
		{
			// the first entry (all items) names no item
			m_field.setPage(selection == 0 ? null : m_field.getItem(selection - 1));
			if (edit != null)
				cc.fireUndoableEdit(edit);
		}
		catch (F1Exception e)
		{
			// the page stays as it was
			if (edit != null)
				edit.die();
		}
	}
}
