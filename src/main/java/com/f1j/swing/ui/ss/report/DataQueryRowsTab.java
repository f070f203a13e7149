/*
 * Edits which rows of a file query's text data are read: whether the first row holds field names,
 * the start row, and an optional line limit. init loads these from the query and its text handler,
 * and set writes them back. Leaving the tab writes them to the dialog's sample query as well, so
 * the sample uses the same rows.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.handler.Text;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.FileQuery;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.NumberWheel;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;

public class DataQueryRowsTab extends DataQueryTab
{
	// member data
	private JCheckBox	m_chkFirstRow;
	private JCheckBox	m_chkLimitLines;
	private NumberWheel	m_startWheel;
	private NumberWheel	m_limitWheel;
	private FileQuery	m_fileQuery;
	private DataQueryDlg	m_queryDlg;

	// methods
    {
        // The instance initializer runs after the superclass constructor, so the dialog's query is
        // already reachable. The query must be a FileQuery or the cast throws.
        m_fileQuery = (FileQuery) getDataQuery();
    }
	public DataQueryRowsTab(DataQueryDlg dlg) {
		super(dlg, Resources.rscDataQueryRowsTab);
		m_queryDlg = dlg;
	}

	protected void initLayout()
	{
		super.initLayout();

		m_chkFirstRow = getJCheckBox(Resources.chkFirstRowIsMetaData);
		m_chkLimitLines = getJCheckBox(Resources.chkLimitLines);
		m_startWheel = getNumberWheel(Resources.ctlStartLocation);
		m_limitWheel = getNumberWheel(Resources.ctlLineLimit);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();

		if (src == m_chkFirstRow)
		{
			// with a header row the data starts at row 2 at the earliest
			try
			{
				// This runs on every toggle of the box. For example, a start of 1 becomes 2, while
				// a start of 5 is left alone.
				if ((int) m_startWheel.getValue() < 2)
					m_startWheel.setValue(2.0);
			} catch (Throwable _e)
			{
			}
			enableComponents();
		} else if (src == m_chkLimitLines || src == m_startWheel || src == m_limitWheel)
			enableComponents();

		super.actionPerformed(e);
	}


	public void init() throws Throwable
	{
		super.init();
		Text		txt = getTextHandler(getDataQuery());

		m_chkFirstRow.setSelected(m_fileQuery.isFirstRowMetaData());

		int startRow = txt.getStartRow();

		if (startRow < 2 && m_fileQuery.isFirstRowMetaData())
			startRow = 2;

		m_startWheel.setValue(startRow);
		int lineLimit = txt.getLineLimit();
		// A limit of -1 means no limit and leaves the box unchecked. The wheel shows at least 1,
		// so -1 or 0 both display as 1.
		m_chkLimitLines.setSelected(lineLimit > -1);
		m_limitWheel.setValue((lineLimit < 1) ? 1.0 : lineLimit);
		enableComponents();
	}

	public void set() throws Throwable
	{
		super.set();
		setRows(getDataQuery());
	}

	protected void enableComponents()
	{
		m_limitWheel.setEnabled(m_chkLimitLines.isSelected());
		super.enableComponents();
	}

	private void setRows(DataQuery query) throws Throwable
    {
		((FileQuery) query).setFirstRowMetaData(m_chkFirstRow.isSelected());

		Text txt = getTextHandler(query);
		txt.setStartRow((int) m_startWheel.getValue());
		txt.setLineLimit(
				m_chkLimitLines.isSelected() ? (int) m_limitWheel.getValue() : -1);
	}

	private Text getTextHandler(DataQuery _query)
	{
		return ((Text) _query.getDataHandler());
	}

	// apply the row settings to the sample query as well when leaving the tab
	@Override
	protected boolean becomingInActive() {
		// Errors while updating the sample query are ignored, and the base class result alone
		// decides whether the tab may be left.
		try {
			DataQuery origUsedQuery;
			if ((origUsedQuery = m_queryDlg.getSample().getSampleDataQuery())!=null) {
				setRows(origUsedQuery);
			}
		} catch (Throwable t) {
		}
		return super.becomingInActive();
	}
}
