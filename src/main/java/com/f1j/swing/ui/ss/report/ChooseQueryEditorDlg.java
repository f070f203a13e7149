package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataQueryCollection;
import com.f1j.data.query.DataQuery;
import com.f1j.stdgui.ui.ss.report.Resources;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * Asks how a new query of a data source is made: from a SELECT statement, from a stored
 * procedure (when the database has them) or as a copy of an existing query of the source.
 */
class ChooseQueryEditorDlg extends Dialog
{
	private static final long serialVersionUID = 1L;

	/** A SELECT statement. */
	static final int kSelect = 0;
	/** A stored procedure. */
	static final int kStoredProcedure = 1;
	/** A copy of an existing query. */
	static final int kCopyExisting = 2;

	private final DataQueryCollection m_queries;
	private final boolean m_bSupportsStoredProcedures;

	private JRadioButton m_rdbSelect;
	private JRadioButton m_rdbStoredProcedure;
	private JRadioButton m_rdbCopyExisting;
	private JComboBox m_cmbCopyExisting;

	/**
	 * -1 until set runs.
	 */
	private int m_nType = -1;
	private String m_strQueryToCopy;

	ChooseQueryEditorDlg(com.f1j.swing.tools.Dialog parent, DataQueryCollection queries,
			boolean bSupportsStoredProcedures)
	{
		super(parent, parent.getAdapter(), Resources.rscChooseQueryEditorDlg, Resources.rscChooseQueryEditorDlg);
		m_queries = queries;
		m_bSupportsStoredProcedures = bSupportsStoredProcedures;
	}

	protected void initLayout()
	{
		super.initLayout();
		m_rdbSelect = getJRadioButton(Resources.rdbSelect);
		m_rdbStoredProcedure = getJRadioButton(Resources.rdbStoredProcedure);
		m_rdbCopyExisting = getJRadioButton(Resources.rdbCopyExisting);
		JComponent c = getCtl(Resources.cmbCopyExisting);
		// The layout may lack the combo box; every control is null-checked.
		m_cmbCopyExisting = c instanceof JComboBox ? (JComboBox) c : null;
	}

	public void init() throws Throwable
	{
		DataQuery[] queries = m_queries == null ? null : m_queries.get();
		// A null collection counts the same as one with no queries, and the copy choice is then
		// disabled.
		boolean bHasQueries = queries != null && queries.length > 0;
		if (m_cmbCopyExisting != null)
		{
			m_cmbCopyExisting.removeAllItems();
			// The bHasQueries test keeps a null array from being read.
			for (int i = 0; bHasQueries && i < queries.length; i++)
				m_cmbCopyExisting.addItem(queries[i].getName());
		}
		if (m_rdbStoredProcedure != null)
			m_rdbStoredProcedure.setEnabled(m_bSupportsStoredProcedures);
		if (m_rdbCopyExisting != null)
			m_rdbCopyExisting.setEnabled(bHasQueries);
		if (m_rdbSelect != null)
			m_rdbSelect.setSelected(true);
		enableComponents();
	}

	protected void enableComponents()
	{
		if (m_cmbCopyExisting != null)
			m_cmbCopyExisting.setEnabled(m_rdbCopyExisting != null && m_rdbCopyExisting.isSelected());
	}

	public void set() throws Throwable
	{
		if (m_rdbCopyExisting != null && m_rdbCopyExisting.isSelected())
		{
			m_nType = kCopyExisting;
			Object o = m_cmbCopyExisting == null ? null : m_cmbCopyExisting.getSelectedItem();
			m_strQueryToCopy = o == null ? null : o.toString();
			// With no query picked in the combo box, the choice falls back to a SELECT statement.
			if (m_strQueryToCopy == null)
				m_nType = kSelect;
		}
		else if (m_rdbStoredProcedure != null && m_rdbStoredProcedure.isSelected())
			m_nType = kStoredProcedure;
		else
			m_nType = kSelect;
	}

	/** The way chosen (kSelect, kStoredProcedure, kCopyExisting), -1 if the dialog was cancelled. */
	int getChosenType()
	{
		// A cancelled dialog answers -1, whatever set stored.
		return wasCanceled() ? -1 : m_nType;
	}

	/** The name of the query to copy, for kCopyExisting. */
	String getQueryNameToCopy()
	{
		return m_strQueryToCopy;
	}

	public void actionPerformed(ActionEvent e)
	{
		Object src = e.getSource();
		// The combo box is enabled before the event goes on to the base dialog.
		if (src == m_rdbSelect || src == m_rdbStoredProcedure || src == m_rdbCopyExisting)
			enableComponents();
		super.actionPerformed(e);
	}
}
