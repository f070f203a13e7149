package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.Item;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ScrollList;
import com.f1j.util.F1Exception;

import javax.swing.ListSelectionModel;

/**
 * The drop-down of a page field of a pivot range: it lists "all" and the items of the field, and
 * shows the data of the item chosen (or of all items).
 */
public class PageFilterDlg extends Dialog
{
	private static final long serialVersionUID = 1L;

	/** The position of the entry for all items. */
	private static final int kAllIndex = 0;

	private final Field m_field;
	private Item[] m_items;
	private ScrollList m_lstItems;

	public PageFilterDlg(JBook jbook, Field field)
	{
		super(jbook, true, Resources.rscPageFilterDlg);
		m_field = field;
	}

	protected void initLayout()
	{
		super.initLayout();
		m_lstItems = getScrollList(Resources.lstItems);
		if (m_lstItems != null)
			m_lstItems.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	public void init() throws Throwable
	{
		if (m_lstItems == null)
			return;
		m_lstItems.removeAllItems();
		// Row 0 is the entry for all items, so item i of m_items is shown in row i + 1.
		m_lstItems.addItem(getImplString(Resources.rscPageListItem));
		m_items = m_field.getPageItems();
		Item current = m_field.getPage();
		int sel = kAllIndex;
		for (int i = 0; m_items != null && i < m_items.length; i++)
		{
			m_lstItems.addItem(m_items[i].getName());
			// The current page is matched by name; with no match or no current page, the entry for
			// all items stays selected.
			if (current != null && m_items[i].getName().equals(current.getName()))
				sel = i + 1;
		}
		m_lstItems.setSelectedIndex(sel);
	}

	public void set() throws Throwable
	{
		if (m_lstItems == null)
			return;
		int sel = m_lstItems.getSelectedIndex();
		// Row 0, no selection (-1) and rows past the items all give null, the entry for all items;
		// row 3, for example, gives m_items[2].
		final Item item = (sel <= kAllIndex || m_items == null || sel > m_items.length) ? null : m_items[sel - 1];
		new UndoableEditWrapper(createUndoablePivotRangeEdit(getTitle())) {
			protected void doUndoableEdit() throws F1Exception
			{
				m_field.setPage(item);
			}
		}.invoke();
	}
}
