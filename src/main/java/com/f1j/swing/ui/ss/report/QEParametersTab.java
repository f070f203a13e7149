package com.f1j.swing.ui.ss.report;

import com.f1j.ss.report.ReportParameter;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.util.RscDialog;
import com.f1j.util.StringArray;

import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.table.TableColumnModel;

/**
 * The parameters tab of the query editor: the parameters the SQL text uses, with their type,
 * their value for running the query here and their default. The edits are checked and merged
 * into the query's parameters through the query handler.
 */
class QEParametersTab extends QETab
{
	/**
	 * Column positions in the table; set() reads the cells back by these positions.
	 */
	private static final int NAME_COL = 0;
	private static final int TYPE_COL = 1;
	private static final int VALUE_COL = 2;
	private static final int DEFAULT_COL = 3;
	private static final int kColumns = 4;

	/** Key of the remembered column widths in the dialog properties. */
	private static final String kWidthsKey = "QEParametersTab.widths";

	private DataTable m_table;
	private DataTableModel m_model;
	private ReportParameterTypeComboBox m_cmbType;

	QEParametersTab(QueryEditor qe)
	{
		super(qe, Resources.rscQEParametersTab);
	}

	public JComponent createCustomControl(RscDialog rsc)
	{
		if (rsc.m_nID == Resources.tabParameters)
		{
			String[] headings = TabDialog.tokenize(getImplString(Resources.rscParamTabHeadings), kColumns);
			// The name column stays read-only because set() matches rows back to the query's
			// parameters by name, and an edited name would match none.
			m_model = new DataTableModel(headings) {
				private static final long serialVersionUID = 1L;

				public boolean isCellEditable(int row, int col)
				{
					return col != NAME_COL;
				}
			};
			m_table = new DataTable(m_model, false);
			m_cmbType = new ReportParameterTypeComboBox(getGroup());
			DataTable.addComboBoxListeners(m_cmbType, this);
			m_table.addEditor(m_cmbType, TYPE_COL);
			m_table.addEditor(DataTable.createTableTextField(this), VALUE_COL);
			m_table.addEditor(DataTable.createTableTextField(this), DEFAULT_COL);
			JScrollPane pane = new JScrollPane(m_table);
			m_table.setScrollPane(pane);
			m_table.setWidths();
			return pane;
		}
		return super.createCustomControl(rsc);
	}

	public void init() throws Throwable
	{
		if (getQueryEditor().checkForReturnToDesign() || m_model == null)
			return;
		m_model.removeAllRows();
		ParameterInfo[] params = getQueryHandler().getParameters();
		if (params == null)
			return;
		Object[] row = new Object[kColumns];
		StringArray names = new StringArray();
		StringArray values = new StringArray();
		for (int i = 0; i < params.length; i++)
		{
			ParameterInfo p = params[i];
			// Literal parameters get no row, so set() leaves them as they are.
			if (p.isLiteralParameter())
				continue;
			row[NAME_COL] = p.getName();
			row[TYPE_COL] = m_cmbType.getTypeString(p.getReportParameterType());
			// A missing value or default shows as an empty cell.
			row[VALUE_COL] = p.getValue() != null ? p.getValue() : "";
			row[DEFAULT_COL] = p.getDefault() != null ? p.getDefault() : "";
			m_model.addRow(row);
			names.add((String) row[NAME_COL]);
			values.add((String) row[VALUE_COL]);
		}
		m_table.setColumnWidth(NAME_COL, names.getArray(), 5, true);
		m_table.setColumnWidth(TYPE_COL, m_cmbType.getTypeStrings(), 25, true);
		m_table.setColumnWidth(VALUE_COL, values.getArray(), 5, false);
		m_table.setWidths();
		// Remembered widths are applied after the computed ones, so they win for every column they
		// cover.
		restoreWidths();
	}

	public void set() throws Throwable
	{
		super.set();
		if (m_table == null)
			return;
		// Ends any cell edit in progress so its text is in the model before the rows are read.
		m_table.stopAllEditing();
		ParameterInfo[] params = getQueryHandler().getParameters();
		if (params == null)
			return;
		// Edits go into new ParameterInfo objects built from the handler's, and reach the handler
		// only if validateParameters returns without throwing.
		ParameterInfo[] copy = new ParameterInfo[params.length];
		for (int i = 0; i < params.length; i++)
			copy[i] = new ParameterInfo(params[i]);
		for (int r = 0; r < m_model.getRowCount(); r++)
		{
			String name = m_model.getStringAt(r, NAME_COL);
			for (int i = 0; i < copy.length; i++)
			{
				// A row updates the first parameter with its name; a row whose name matches none
				// changes nothing.
				if (name == null || !name.equals(copy[i].getName()))
					continue;
				ReportParameter.EType type = m_cmbType.getType(m_model.getStringAt(r, TYPE_COL));
				// A type string the combo box does not know keeps the parameter's type.
				if (type != null)
					copy[i].setType(type.getShortType());
				copy[i].setValue(m_model.getStringAt(r, VALUE_COL));
				copy[i].setDefault(m_model.getStringAt(r, DEFAULT_COL));
				break;
			}
		}
		getQueryHandler().validateParameters(copy);
		getQueryHandler().mergeCurrentParameters(copy);
		// Marks the preview out of date so the preview tab runs the query again.
		getQueryHandler().setPreviewDirty(true);
	}

	protected boolean checkBecomingInActive()
	{
		try
		{
			// A failed set() shows its error and returns false, so the tab is not left with edits
			// that were not taken.
			if (isModified())
				set();
		}
		catch (QueryHandler.QueryHandlerException e)
		{
			getQueryEditor().getErrorHandler().handleError(e.getError());
			return false;
		}
		catch (Throwable t)
		{
			showError(t);
			return false;
		}
		return super.checkBecomingInActive();
	}

	/** Remembers the widths of the columns for the next time the editor opens. */
	void saveProperties(Properties out)
	{
		if (m_table == null)
			return;
		TableColumnModel cm = m_table.getColumnModel();
		StringBuffer sb = new StringBuffer();
		// Widths are stored comma-separated in column order, e.g. "120,60,150,150".
		for (int i = 0; i < cm.getColumnCount(); i++)
		{
			if (i > 0)
				sb.append(',');
			sb.append(cm.getColumn(i).getWidth());
		}
		out.setProperty(kWidthsKey, sb.toString());
	}

	private void restoreWidths()
	{
		String s = getQueryEditor().getProperty(kWidthsKey);
		if (s == null)
			return;
		String[] w = s.split(",");
		TableColumnModel cm = m_table.getColumnModel();
		// Extra stored entries are ignored, and columns beyond the stored ones keep their width.
		for (int i = 0; i < w.length && i < cm.getColumnCount(); i++)
		{
			try
			{
				cm.getColumn(i).setPreferredWidth(Integer.parseInt(w[i].trim()));
			}
			catch (NumberFormatException e)
			{
				// keeps the width
			}
		}
	}
}
