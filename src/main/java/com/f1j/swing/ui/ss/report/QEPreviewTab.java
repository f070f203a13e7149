package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.data.query.FieldValue;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.RowSource;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.util.RscDialog;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The preview tab of the query editor: it runs the query as edited and shows the first rows of
 * its result. A query returning several result sets shows the one chosen.
 */
class QEPreviewTab extends QETab
{
	/** The most rows shown. */
	private static final int kMaxRows = 500;

	/**
	 * The preview is read-only.
	 */
	private final DefaultTableModel m_model = new DefaultTableModel() {
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int row, int col)
		{
			return false;
		}
	};
	private JTable m_table;
	private JComboBox m_cmbResultSet;
	private boolean m_bInInit;

	QEPreviewTab(QueryEditor qe)
	{
		super(qe, Resources.rscQEPreviewTab);
	}

	public JComponent createCustomControl(RscDialog rsc)
	{
		if (rsc.m_nID == Resources.tabBook)
		{
			m_table = new JTable(m_model);
			// Without auto-resize the columns keep their set widths and the pane scrolls sideways.
			m_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			m_table.getTableHeader().setReorderingAllowed(false);
			return new JScrollPane(m_table);
		}
		return super.createCustomControl(rsc);
	}

	protected void initLayout()
	{
		super.initLayout();
		JComponent c = getResourceManager().getCtl(Resources.cmbResultSet);
		if (c instanceof JComboBox)
			m_cmbResultSet = (JComboBox) c;
	}

	public void init() throws Throwable
	{
		if (getQueryEditor().checkForReturnToDesign())
			return;
		// While the combo box is refilled, actionPerformed ignores the events this causes, so the
		// query does not run twice.
		m_bInInit = true;
		try
		{
			initResultSets();
			// The query runs only when the handler asks for a preview or the table has never been
			// filled.
			if (getQueryHandler().checkPreview() || m_model.getColumnCount() == 0)
			{
				getQueryHandler().setPreview();
				load();
			}
		}
		finally
		{
			m_bInInit = false;
		}
	}

	private void initResultSets()
	{
		if (m_cmbResultSet == null)
			return;
		int n = getQueryHandler().getResultSetCount();
		m_cmbResultSet.removeAllItems();
		// The list always has at least one entry, even for a count of 0. Entries are numbered from
		// 1, and the selection index used is 0-based.
		for (int i = 1; i <= Math.max(1, n); i++)
			m_cmbResultSet.addItem(Integer.toString(i));
		int use = getQueryHandler().getResultSetToUse();
		if (use >= 0 && use < m_cmbResultSet.getItemCount())
			m_cmbResultSet.setSelectedIndex(use);
		// Choosing is only possible with more than one result set.
		m_cmbResultSet.setEnabled(n > 1);
	}

	/** Runs the query and fills the table with the first rows. */
	private void load() throws Exception
	{
		getQueryEditor().waitCursor();
		RowSource rows = null;
		try
		{
			// The table is cleared first, so a query without a row source leaves it empty.
			m_model.setRowCount(0);
			m_model.setColumnCount(0);
			DataQuery query = getQueryHandler().getQuery();
			rows = query.getRowSource();
			if (rows == null)
				return;
			QueryMetaData md = rows.getMetaData();
			int nCols = md == null ? 0 : md.getFieldCount();
			Vector names = new Vector();
			for (int c = 0; c < nCols; c++)
				names.addElement(md.getFieldName(c));
			m_model.setColumnIdentifiers(names);
			int nRows = 0;
			// The limit is checked before next(), so no row beyond kMaxRows is fetched.
			while (nRows < kMaxRows && rows.next())
			{
				Object[] row = new Object[nCols];
				for (int c = 0; c < nCols; c++)
				{
					FieldValue v = rows.getFieldValue(c);
					row[c] = v == null ? "" : v.getString(getGroup());
				}
				m_model.addRow(row);
				nRows++;
			}
			for (int c = 0; c < nCols; c++)
				m_table.getColumnModel().getColumn(c).setPreferredWidth(100);
		}
		finally
		{
			// The row source is closed and the cursor restored even when the query or a row fails.
			if (rows != null)
				rows.close();
			getQueryEditor().stopWaiting();
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == m_cmbResultSet && m_cmbResultSet != null)
		{
			if (!m_bInInit && m_cmbResultSet.getSelectedIndex() >= 0)
			{
				try
				{
					getQueryHandler().setResultSetToUse(m_cmbResultSet.getSelectedIndex());
					getQueryHandler().setPreview();
					load();
				}
				catch (Throwable t)
				{
					showError(t);
				}
			}
			return;
		}
		super.actionPerformed(e);
	}
}
