package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;

/**
 * Properties of a data range: its name and location, and how refreshed data is put into the
 * sheet (insert cells, insert rows or overwrite).
 */
public class DataRangeDlg extends DataRangeDialogBase
{
	private static final long serialVersionUID = 1L;

	private final boolean m_bOnCreate;
	private final DataRangeNameTab m_tabName;
	private final DataRangeInsertTab m_tabInsert;

	/**
	 * @param parent the component the dialog is shown over
	 * @param jBook the book
	 * @param range the range
	 * @param bOnCreate whether the range was just created (its name and place can still be chosen)
	 */
	public DataRangeDlg(Component parent, JBook jBook, DataRange range, boolean bOnCreate)
	{
		super(parent, jBook, Resources.rscDataRangeDlg);
		m_bOnCreate = bOnCreate;
		setDataRange(range);
		// The query comes from the range when there is one; a null range leaves no query.
		if (range != null)
			setDataQuery(range.getQuery());
		// bOnCreate is passed on so the name tab knows whether the range's name and place can
		// still be chosen.
		m_tabName = new DataRangeNameTab(this, bOnCreate);
		addTab(m_tabName);
		m_tabInsert = new DataRangeInsertTab(this);
		addTab(m_tabInsert);
	}

	/** Whether the range was just created. */
	boolean isOnCreate()
	{
		return m_bOnCreate;
	}
}
