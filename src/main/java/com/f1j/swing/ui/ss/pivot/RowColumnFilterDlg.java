/*
 * Lets the user tick which items of a row or column pivot field stay visible. The list begins with
 * one fixed show-all entry followed by the field's items, so list index i+1 holds item i. init
 * fills it from the field settings, and actionPerformed keeps the show-all box and the item boxes
 * consistent. set copies the ticks back as visibility and stores the settings on the field inside
 * an undoable edit. The m_handleAction flag is cleared around programmatic check changes so any
 * events they raise are not handled as user clicks.
 */
package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.FieldSettings;
import com.f1j.ss.pivot.RowColumnFieldSettings;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ScrollListCheckBox;
import com.f1j.util.F1Exception;
import com.f1j.util.RscDialog;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * This dialog shows the items in a row/column field, along with the ability to 
 * hide/show items in a field.
 *
 */
public class RowColumnFilterDlg extends Dialog
{
	/**
	 * Number of entries before the first field item; list positions are offset by this to get item
	 * indexes.
	 */
	private static final int kNumFixedItemsInList = 1;
	private static final int kShowAllIndex = 0;

	private final Field m_field;
	private final RowColumnFieldSettings m_fieldSettings;

	private ScrollListCheckBox m_lcbHideItems;

	/**
	 * Visible row count of the list, at most 11; the constructor lowers it to the item count plus
	 * the show-all row, so a field with 4 items gets 5 rows.
	 */
	private int m_iRowSize = 11;


	/**
	 * Constructs a RowColumnFilterDlg object with parents being a JBook
	 * and a <code>Field</code>
	 * @param jbook the parent book
	 * @param field the field associated with the row or column field
	 * 
	 * @see Field
	 */
	public RowColumnFilterDlg(JBook jbook, Field field)
	{
		super(jbook, true, Resources.rscRowColumnFilterDlg);

		m_field = field;
		// Data fields keep their settings separately; set makes the same choice when writing back.
		if (m_field.isDataField())
		{
			m_fieldSettings = m_field.getDataFieldSettings();
		}
		else
		{
			m_fieldSettings = m_field.getFieldSettings();
		}
		m_iRowSize = Math.min(m_iRowSize,
				              m_fieldSettings.getItemCount() + kNumFixedItemsInList);
	}

	public JComponent createCustomControl(RscDialog rscDlg)
	{
		// Only the item list is built here, so its height can use m_iRowSize; other custom
		// controls go to the base dialog.
		if (rscDlg.m_nID == Resources.lstItems)
		{
			m_lcbHideItems = createScrollListCheckBox(m_iRowSize);
			return m_lcbHideItems;
		}

		return super.createCustomControl(rscDlg);
	}

	private boolean m_handleAction = true;

	/**
	 * Initialize the dialog.
	 */
	public void init()
	{
		// disable event handling
		
		m_handleAction = false;

		m_lcbHideItems.addItem(getImplString(Resources.rscRowColumnListItem));

		String[] items = m_fieldSettings.getItems(); 

		for (int i = 0; i < items.length; ++i)
		{
			m_lcbHideItems.addItem(items[i]);
			// Item i sits at list index i+1 because the show-all entry occupies index 0.
			m_lcbHideItems.setItemSelected(i + kNumFixedItemsInList, m_fieldSettings.isVisible(i));
		}

		// After all items are added, show-all is ticked only if every item is visible.
		updateShowAll();
		m_lcbHideItems.checkLayout();
		
		// enable event handling
		
		m_handleAction = true;
	}

	public void set() throws Throwable
	{
		final int iItemCount = m_lcbHideItems.getItemCount();
		for (int i = kNumFixedItemsInList; i < iItemCount; ++i)
		{
			// List index i maps back to item i-1, skipping the show-all row.
			m_fieldSettings.setVisibility(i-kNumFixedItemsInList, m_lcbHideItems.isItemSelected(i));
		}
		
		final String undoableEditName = this.getTitle();
		new UndoableEditWrapper(createUndoablePivotRangeEdit(undoableEditName)) {
                    @Override
		    protected void doUndoableEdit() throws F1Exception {
		      if (m_field.isDataField())
		      {
			m_field.setDataFieldSettings(m_fieldSettings);
		      }
		      else
		      {
			m_field.setFieldSettings((FieldSettings) m_fieldSettings);
		      }
		      
		    }
		}.invoke();
	}

	private void updateShowAll()
	{
		// Counting starts at 1 for the show-all row and stops at the first unticked item, so it
		// reaches the list size only when all items are ticked; with 3 ticked items it goes from 1
		// to 4 against a size of 4. A field with no items leaves both at 1, so show-all is ticked.
		int iShownItems = 1;
		int iItemCount = m_lcbHideItems.getItemCount();

		for (int i = kNumFixedItemsInList; i < iItemCount; ++i)
		{
			if (!m_lcbHideItems.isItemSelected(i))
			{
				break;
			}
			++iShownItems;
		}

		m_lcbHideItems.setItemSelected(kShowAllIndex, iShownItems == iItemCount);
	}

	public void actionPerformed(ActionEvent ae)
	{
		if ( (m_handleAction) &&
		     (ae.getSource() instanceof JCheckBox) )
		{
			// Toggling show-all sets every item box to its new state; toggling any other box
			// recomputes show-all.
			if (ae.getSource() == m_lcbHideItems.getCheckBox(kShowAllIndex))
			{
				// disable event handling
				
				m_handleAction = false;

				boolean bSelected = m_lcbHideItems.isItemSelected(kShowAllIndex);
				int iItemCount = m_lcbHideItems.getItemCount();
				for (int i = kNumFixedItemsInList; i < iItemCount; ++i)
				{
					m_lcbHideItems.setItemSelected(i, bSelected);
				}
				
				// enable event handling

				m_handleAction = true;
			}
			else
			{
				// disable event handling
				
				m_handleAction = false;
				
				updateShowAll();

				// enable event handling
				
				m_handleAction = true;
			}
		}

		// The base dialog still receives every event, including those the branch above skips.
		super.actionPerformed(ae);
	}
}
