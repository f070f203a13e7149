package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataSourceCollection;
import com.f1j.data.OdaConnectionDesignModel;
import com.f1j.data.source.OdaConnection;
import com.f1j.data.source.OdaConnectionImpl;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.util.F1Exception;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Edits the properties of an ODA connection: a new one of a driver or an existing one. The
 * connection's properties are listed by name with their values; the values are edited in place and
 * set on the connection on OK. A new connection the dialog made is dropped on Cancel.
 */
class ODAConnectionPropertiesDialog extends Dialog
{
	private static final long serialVersionUID = 1L;

	private final OdaConnectionDesignModel m_model;
	private final JBook m_book;
	private PropertyTableModel m_properties;
	private OdaConnection m_source;
	private boolean m_bNew;

	ODAConnectionPropertiesDialog(Component parent, JBook book, OdaConnectionDesignModel model)
	{
		super(parent, book, Resources.rscODAConnectionPropertiesDialog);
		m_model = model;
		m_book = book;
	}

	protected void initLayout()
	{
		super.initLayout();
		m_properties = createPropertyTable(this);
	}

	public void init() throws Throwable
	{
		// The model makes a new connection when first asked for it; one that was not among the
		// book's sources before is dropped again when the dialog is cancelled.
		DataSourceCollection sources = m_book.getDataSourceCollection();
		List before = Arrays.asList(sources.get());
		m_source = m_model.getSource();
		m_bNew = m_source != null && !containsSame(before, m_source);

		Properties props = m_source instanceof OdaConnectionImpl
				? ((OdaConnectionImpl) m_source).getConnectionProperties()
				: new Properties();
		List names = new ArrayList(props.stringPropertyNames());
		Collections.sort(names);
		String[] values = new String[names.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = props.getProperty((String) names.get(i));
		m_properties.setProperties(names, null, values);
	}

	public void set() throws Throwable
	{
		m_properties.stopEditing();
		if (!(m_source instanceof OdaConnectionImpl))
			return;
		Properties props = new Properties();
		List names = m_properties.getNames();
		for (int i = 0; i < names.size(); i++)
		{
			// a property set to null is left out
			String value = m_properties.getValue(i);
			if (value != null)
				props.setProperty((String) names.get(i), value);
		}
		((OdaConnectionImpl) m_source).setConnectionProperties(props);
	}

	protected void cancelClicked()
	{
		super.cancelClicked();
		if (wasCanceled() && m_bNew)
		{
			m_book.getDataSourceCollection().delete(m_source);
			m_bNew = false;
		}
	}

	/** Whether the list holds this very object. */
	static boolean containsSame(List list, Object obj)
	{
		for (int i = 0; i < list.size(); i++)
			if (list.get(i) == obj)
				return true;
		return false;
	}

	/**
	 * Puts a table of properties into the properties control of an ODA dialog's layout and
	 * returns its model.
	 */
	static PropertyTableModel createPropertyTable(com.f1j.swing.tools.Dialog dlg)
	{
		PropertyTableModel model = new PropertyTableModel(
				DialogResourceManager.tokenize(dlg.getImplString(Resources.rscODAPropertiesHeadings)),
				dlg.getImplString(Resources.rscODANullString));
		JComponent c = dlg.getCtl(Resources.ctlProperties);
		JTable table;
		if (c instanceof JTable)
			table = (JTable) c;
		else
		{
			table = new JTable();
			if (c instanceof Container)
			{
				((Container) c).setLayout(new BorderLayout());
				((Container) c).add(new JScrollPane(table), BorderLayout.CENTER);
			}
		}
		table.setModel(model);
		model.m_table = table;
		return model;
	}

	/**
	 * The properties shown: a column of display names and a column of values that can be
	 * edited. A null value shows as the ODA null string and is read back as null.
	 */
	static class PropertyTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		private final String[] m_strHeadings;
		private final String m_strNull;
		private List m_names;
		private List m_displayNames;
		private String[] m_values = new String[0];
		private JTable m_table;

		PropertyTableModel(String[] strHeadings, String strNull)
		{
			m_strHeadings = strHeadings;
			m_strNull = strNull == null ? "" : strNull;
		}

		void setProperties(List names, List displayNames, String[] values)
		{
			m_names = names;
			m_displayNames = displayNames;
			m_values = values;
			fireTableDataChanged();
		}

		List getNames()
		{
			return m_names;
		}

		String getValue(int row)
		{
			return m_values[row];
		}

		/** Ends an edit in progress so that its value counts. */
		void stopEditing()
		{
			if (m_table != null && m_table.isEditing())
				m_table.getCellEditor().stopCellEditing();
		}

		public int getRowCount()
		{
			return m_values.length;
		}

		public int getColumnCount()
		{
			return 2;
		}

		public String getColumnName(int col)
		{
			return m_strHeadings != null && col < m_strHeadings.length ? m_strHeadings[col] : "";
		}

		public boolean isCellEditable(int row, int col)
		{
			return col == 1;
		}

		public Object getValueAt(int row, int col)
		{
			if (col == 0)
			{
				// a property without a display name shows its name
				Object name = m_displayNames != null && row < m_displayNames.size() ? m_displayNames.get(row) : null;
				return name != null ? name : m_names.get(row);
			}
			return m_values[row] == null ? m_strNull : m_values[row];
		}

		public void setValueAt(Object value, int row, int col)
		{
			if (col != 1)
				return;
			String str = value == null ? null : value.toString();
			m_values[row] = str == null || str.equals(m_strNull) ? null : str;
			fireTableCellUpdated(row, col);
		}
	}
}
