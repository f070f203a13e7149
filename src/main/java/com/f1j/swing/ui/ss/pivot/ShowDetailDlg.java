package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.Field;
import com.f1j.ss.pivot.Range;
import com.f1j.stdgui.ui.ss.pivot.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ScrollList;
import com.f1j.util.F1Exception;

import javax.swing.event.ListSelectionEvent;

/**
 * The ShowDetailDlg displays a dialog that allows the user to indicate
 * which field to drilldown into.
 */
public class ShowDetailDlg extends Dialog implements ScrollList.DoubleClickListener
{
    private final Field m_field; // drill down field
	private final Range m_range; // range in which the drill down is applied
	/**
	 * Entries may be null; init() skips those, and set() maps the chosen list position back to its
	 * array index past them.
	 */
	private final Field[] m_fields;  // input fields
	private ScrollList m_lstFields;

	/**
	 * Constructs a ShowDetailDlg object with parents being JBook
	 * and a <code>Field</code>
	 * @param jbook the parent book
	 * @param field the drill down field
	 * @param range the parent <code>range</code> in which the drill down is applied
	 * @param fields the input field
	 */
	public ShowDetailDlg(JBook jbook, Field field, Range range, Field[] fields)
	{
		super(jbook, true, Resources.rscPivotShowDetailDlg);
        m_field = field;
        m_range = range;
        m_fields = fields;
	}

	protected void initLayout()
	{
		super.initLayout();

		m_lstFields = getScrollList(Resources.lstFields);
		m_lstFields.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

		m_lstFields.addDoubleClickListener(this);
		// OK stays disabled until valueChanged sees a selection, so set() always has an index of
		// at least 0.
		getOkButton().setEnabled(false);
	}

	public void init()
	{
		for (int i = 0; i < m_fields.length; i++)
		{
                if(m_fields[i] != null)
			m_lstFields.addItem(m_fields[i].getName());
		}
	}

	public void set() throws Throwable
	{
		int fieldIdx = -1;
		for (int listIdx = m_lstFields.getSelectedIndex(); listIdx >= 0; listIdx--)
		{
			do { fieldIdx++; } while (m_fields[fieldIdx] == null);
		}
		final Field detailField = m_fields[fieldIdx];
		// Calculated fields are ignored, and the dialog closes without making an edit.
		if (detailField.isCalculated())
		{
			return;
		}
		final String undoableEditName = this.getTitle();
		new UndoableEditWrapper(createUndoablePivotRangeEdit(undoableEditName)) {
                    @Override
		    protected void doUndoableEdit() throws F1Exception {
		      m_range.showInnerDetail(m_field, detailField);
		    }
		}.invoke();
	}

	  public void valueChanged(ListSelectionEvent evt)
	    {
	        if (evt.getSource() == m_lstFields.getList())
			{
	        	getOkButton().setEnabled(m_lstFields.getSelectedIndex() != -1);
	        }
	    }


	public void doubleClicked(ScrollList scrollList)
	{
		// A double click acts as OK only when a selection has enabled the button.
		if(getOkButton().isEnabled())
		{
			okClicked();
	    }
	}
}
