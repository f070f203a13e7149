package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.JTextField;
import com.f1j.util.RscDialog;
import com.f1j.util.StringArray;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * The fields tab of the query editor: the fields the query returns, with their SQL type, and the
 * name and type each is given in the sheet (the mapping of the query's metadata).
 */
class QEFieldsTab extends QETab
{
	/**
	 * The columns of the grid; the headings resource is split into exactly these four.
	 */
	private static final int ORG_NAME_COL = 0;
	private static final int ORG_TYPE_COL = 1;
	private static final int ESD_TYPE_COL = 2;
	private static final int ESD_NAME_COL = 3;

	/** The type codes, in the order of the type names of the resource rscActTypes. */
	private static final int[] kTypes = { 1024, 255, 32, 16384, 32768, 49152, 256 };

	private DataTable m_tblFields;
	private FieldTableModel m_datFields;
	private String[] m_strTypes;
	private QueryHandler.FieldInfo[] m_fields;

	QEFieldsTab(QueryEditor qe)
	{
		super(qe, Resources.rscQEFieldsTab);
	}

	public JComponent createCustomControl(RscDialog control)
	{
		if (control.m_nID == Resources.tabFields)
		{
			String[] headings = TabDialog.tokenize(getImplString(Resources.rscFieldMapHeadings), 4);
			m_strTypes = TabDialog.tokenize(getImplString(Resources.rscActTypes), kTypes.length);
			m_datFields = new FieldTableModel(headings);
			m_tblFields = new DataTable(m_datFields, false);
			// Only the mapped type and name columns get editors; FieldTableModel makes only those
			// two editable.
			m_tblFields.addEditor(DataTable.createTableComboBox(m_strTypes, false, this), ESD_TYPE_COL);
			m_tblFields.setColumnWidth(ESD_TYPE_COL, m_strTypes, 20);
			m_tblFields.addEditor(new JTextField(), ESD_NAME_COL);
			JScrollPane pane = new JScrollPane(m_tblFields);
			m_tblFields.setScrollPane(pane);
			m_tblFields.setWidths();
			return pane;
		}
		return super.createCustomControl(control);
	}

	public void init() throws Throwable
	{
		if (getQueryEditor().checkForReturnToDesign())
			return;
		m_fields = getQueryHandler().getFields();
		if (m_datFields == null)
			return;
		m_datFields.removeAllRows();
		Object[] cells = new Object[4];
		StringArray names = new StringArray();
		StringArray types = new StringArray();
		for (int i = 0; m_fields != null && i < m_fields.length; i++)
		{
			QueryHandler.FieldInfo f = m_fields[i];
			cells[ORG_NAME_COL] = f.getRealName();
			cells[ORG_TYPE_COL] = getSqlTypeName(f.getSqlType());
			cells[ESD_TYPE_COL] = getTypeName(f.getActuateType());
			// A field with no mapped name shows its real name, the same default set compares
			// against.
			cells[ESD_NAME_COL] = f.getActuateName() != null ? f.getActuateName() : f.getRealName();
			m_datFields.addRow(cells);
			names.add((String) cells[ORG_NAME_COL]);
			types.add((String) cells[ORG_TYPE_COL]);
		}
		// The two read-only columns are sized to fit their contents.
		m_tblFields.setColumnWidth(ORG_NAME_COL, names.getArray(), 5, false);
		m_tblFields.setColumnWidth(ORG_TYPE_COL, types.getArray(), 5);
		m_tblFields.setWidths();
	}

	/** Maps the fields whose name or type was changed. */
	public void set() throws Throwable
	{
		super.set();
		if (m_tblFields == null || m_fields == null)
			return;
		m_tblFields.stopAllEditing();
		// Bounded by both the rows and the fields, so that a count mismatch cannot overrun either.
		int rows = Math.min(m_datFields.getRowCount(), m_fields.length);
		for (int i = 0; i < rows; i++)
		{
			QueryHandler.FieldInfo f = m_fields[i];
			String name = m_datFields.getString(i, ESD_NAME_COL);
			int type = getType(m_datFields.getString(i, ESD_TYPE_COL));
			String oldName = f.getActuateName() != null ? f.getActuateName() : f.getRealName();
			// A null name falls back to the real name, leaving the field unmapped by name.
			if (name == null)
				name = f.getRealName();
			// Only a field whose name or type differs is mapped again; the others keep their
			// mapping.
			if (!name.equals(oldName) || type != f.getActuateType())
				getQueryHandler().setMap(f.getRealName(), name, type);
		}
		// The preview is marked dirty on every set, even when nothing was mapped.
		getQueryHandler().setPreviewDirty(true);
	}

	protected boolean checkBecomingInActive()
	{
		try
		{
			// Set runs only when something changed; on failure the error is shown and the tab
			// stays active.
			if (isModified())
				set();
		}
		catch (Throwable t)
		{
			showError(t);
			return false;
		}
		return super.checkBecomingInActive();
	}

	private String getTypeName(int type)
	{
		if (m_strTypes == null)
			return "";
		// Code 2048, like any code not in kTypes, shows the first type name.
		if (type == 2048)
			return m_strTypes[0];
		for (int i = 0; i < kTypes.length && i < m_strTypes.length; i++)
			if (kTypes[i] == type)
				return m_strTypes[i];
		return m_strTypes[0];
	}

	private int getType(String name)
	{
		if (m_strTypes != null && name != null)
			for (int i = 0; i < kTypes.length && i < m_strTypes.length; i++)
				if (name.equals(m_strTypes[i]))
					return kTypes[i];
		// A null or unknown name gives 256, the code of the last type name.
		return 256;
	}

	/** The name of a java.sql.Types code. */
	static String getSqlTypeName(int sqlType)
	{
		// Looks through the public static int constants of java.sql.Types, e.g. 4 gives "INTEGER";
		// a code with no constant gives its number as text.
		Field[] fields = java.sql.Types.class.getFields();
		for (int i = 0; i < fields.length; i++)
		{
			if (!Modifier.isStatic(fields[i].getModifiers()) || fields[i].getType() != int.class)
				continue;
			try
			{
				if (fields[i].getInt(null) == sqlType)
					return fields[i].getName();
			}
			catch (IllegalAccessException e)
			{
				// not public
			}
		}
		return Integer.toString(sqlType);
	}

	/** Only the mapped type and name can be edited. */
	private static class FieldTableModel extends DataTableModel
	{
		private static final long serialVersionUID = 1L;

		FieldTableModel(String[] columnNames)
		{
			super(columnNames);
		}

		public boolean isCellEditable(int row, int column)
		{
			return column == ESD_TYPE_COL || column == ESD_NAME_COL;
		}
	}
}
