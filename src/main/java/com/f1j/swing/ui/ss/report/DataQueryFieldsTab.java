/*
 * A tab that lists each field of the sample query with its original name and type, and lets the
 * user edit a mapped type and name. On activation, the sample mapper is synced to the sample
 * query's metadata and the table is rebuilt from it. On leaving the tab, or in set(), setFields
 * rebuilds the sample mapper from the rows that differ. set() attaches that mapper to the real
 * query only if some field differs, and otherwise clears the real query's mapper. Type names come
 * from a resource list and are converted to and from numeric type codes.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.data.query.MetaDataMapper;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.JTextField;
import com.f1j.swing.tools.TestCaseAPI;
import com.f1j.util.RscDialog;
import com.f1j.util.StringArray;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class DataQueryFieldsTab extends DataQueryTab
{
	public DataQueryFieldsTab(DataQueryDlg parent)
	{
		super(parent, Resources.rscDataQueryFieldsTab);

		m_queryDlg = parent;
	}

	/**
	 * Seeds the sample mapper from the real query's existing mapping. Only fields whose mapped
	 * name or type differs from the actual one are copied. The mapper is cleared first, so
	 * getMapper builds a fresh one.
	 */
	protected void initLayout()
	{
		super.initLayout();

		// Copy the existing mapping, if any, into the sample mapper

		final MetaDataMapper mapper = getDataQuery().getMapper();

		if (mapper != null)
		{
			m_queryDlg.getSample().clearMapper();

			int n = mapper.getFieldCount();

			for (int i = 0; i < n; i++)
			{
				if (!mapper.getFieldName(i).equals(mapper.getActualFieldName(i)))
				{
					m_queryDlg.getSample().getMapper().setNameMap(i, mapper.getFieldName(i));
				}

				if (mapper.getFieldType(i) != mapper.getActualFieldType(i))
				{
					m_queryDlg.getSample().getMapper().setTypeMap(i, mapper.getFieldType(i));
				}
			}
		}
	}


	public JComponent createCustomControl(RscDialog control)
	{
		// Builds the four-column table. The mapped-type column edits through a combo box of the
		// resource type names, and the mapped-name column edits through a text field.
		if (control.m_nID == Resources.tabFields)
		{
			// Get the names of certain strings

			final String[] columnNames = getRscStrings(Resources.rscFieldMapHeadings);

			// Create the table model

			m_datFields = new FieldMapTableModel(this, columnNames);
			m_tblFields = new DataTable(m_datFields, false);

			m_strActuateTypes = getRscStrings(Resources.rscActTypes);

			m_tblFields.addEditor(DataTable.createTableComboBox(m_strActuateTypes, false, this), ESD_TYPE_COL);
			m_tblFields.setColumnWidth(ESD_TYPE_COL, m_strActuateTypes, 20);

			m_tblFields.addEditor(new JTextField(), ESD_NAME_COL);

			// Create a scroll pane and return it

			m_pneFields = new JScrollPane(m_tblFields);
			m_tblFields.setScrollPane(m_pneFields);
			m_tblFields.setWidths();

			return m_pneFields;
		}

		return super.createCustomControl(control);
	}

	static class FieldMapTableModel extends DataTableModel
	{
		private final DataQueryFieldsTab tab;

		public FieldMapTableModel(DataQueryFieldsTab tab, String[] columnNames)
		{
			super(columnNames);
			this.tab = tab;
		}

		/**
		 * The two original columns are read-only. The two mapped columns can be edited.
		 */
		public boolean isCellEditable(int row, int column)
		{
			switch (column)
			{
			case ORG_NAME_COL:
			case ORG_TYPE_COL:
				return false;

			case ESD_TYPE_COL:
			case ESD_NAME_COL:
				return true;
			}

			return super.isCellEditable(row, column);
		}
	};


	private String[] getRscStrings(int rsc)
	{
		return tokenize(getImplString(rsc));
	}


	/**
	 * Rebuilds one row per mapper field. The widths of the two original columns are sized from the
	 * values collected in this loop.
	 */
	private void updateTable()
	{
		m_datFields.removeAllRows();

		final MetaDataMapper mapper = m_queryDlg.getSample().getMapper();
		final Object[] cells = new Object[4];
		final StringArray orgNames = new StringArray(); // Character size for
		// original column
		final StringArray esdTypes = new StringArray(); // Character size for
		// Actuate column

		for (int i = 0; i < mapper.getFieldCount(); i++)
		{
			cells[ORG_NAME_COL] = mapper.getActualFieldName(i);
			cells[ORG_TYPE_COL] = getActuateNameFromType(mapper.getActualFieldType(i));
			cells[ESD_TYPE_COL] = getActuateNameFromType(mapper.getFieldType(i));
			cells[ESD_NAME_COL] = mapper.getFieldName(i);

			m_datFields.addRow(cells);
			orgNames.add((String) cells[ORG_NAME_COL]);
			esdTypes.add((String) cells[ORG_TYPE_COL]);
		}

		m_tblFields.setColumnWidth(ORG_NAME_COL, orgNames.getArray(), 5, false);
		m_tblFields.setColumnWidth(ORG_TYPE_COL, esdTypes.getArray(), 5);

		m_tblFields.setWidths();
	}


	public void set() throws Throwable
	{
		super.set();

		if (setFields())
		{
			getDataQuery().setMapper(m_queryDlg.getSample().getMapper());
		}
		else
		{
			getDataQuery().setMapper(null);
		}
	}


	/**
	 * Row index i is used as the field index. For example, if row 0 shows original name "AMT" and
	 * mapped name "Amount" with equal types, only setNameMap(0, "Amount") is called and the method
	 * returns true. A row that differs in nothing adds no entry.
	 */
	private boolean setFields()
	{
		m_tblFields.stopAllEditing();

		final int rows = m_datFields.getRowCount();
		boolean setMapper = false;

		m_queryDlg.getSample().clearMapper();

		// Actuate field properties

		for (int i = 0; i < rows; i++)
		{
			if (!m_datFields.getString(i, ORG_TYPE_COL).equals(m_datFields.getString(i, ESD_TYPE_COL)))
			{
				m_queryDlg.getSample().getMapper().setTypeMap(i, getActuateTypeFromName(m_datFields.getString(i, ESD_TYPE_COL)));
				setMapper = true;
			}

			if (!m_datFields.getString(i, ORG_NAME_COL).equals(m_datFields.getString(i, ESD_NAME_COL)))
			{
				m_queryDlg.getSample().getMapper().setNameMap(i, m_datFields.getString(i, ESD_NAME_COL));
				setMapper = true;
			}
		}

		return setMapper;
	}

	/**
	 * Matches the first six type names by position. Any other name, including the seventh, gives
	 * 256.
	 */
	private int getActuateTypeFromName(String typeName)
	{
		if (typeName.equals(m_strActuateTypes[0]))
		{
			return 1024;
		}
		else if (typeName.equals(m_strActuateTypes[1]))
		{
			return 255;
		}
		else if (typeName.equals(m_strActuateTypes[2]))
		{
			return 32;
		}
		else if (typeName.equals(m_strActuateTypes[3]))
		{
			return 16384;
		}
		else if (typeName.equals(m_strActuateTypes[4]))
		{
			return 32768;
		}
		else if (typeName.equals(m_strActuateTypes[5]))
		{
			return 49152;
		}
		else
		{
			return 256;
		}
	}

	/**
	 * Codes 1024 and 2048 both show the first name, as does any unlisted code. So for a field of
	 * type 2048, both type columns show the same name and setFields records no type mapping for
	 * it.
	 */
	private String getActuateNameFromType(int type)
	{
		switch (type)
		{
		case 32:
			return m_strActuateTypes[2];
		case 255:
			return m_strActuateTypes[1];
		case 256:
			return m_strActuateTypes[6];
		case 1024:
		case 2048:
			return m_strActuateTypes[0];
		case 16384:
			return m_strActuateTypes[3];
		case 32768:
			return m_strActuateTypes[4];
		case 49152:
			return m_strActuateTypes[5];
		default:
			return m_strActuateTypes[0];
		}
	}


	/**
	 * Stores the current edits in the sample mapper, so they are kept when the user switches tabs.
	 */
	protected boolean becomingInActive()
	{
		setFields();
		return super.becomingInActive();
	}


	/**
	 * Makes sure the sample source and query exist, syncs the mapper to the current metadata,
	 * attaches the mapper to the sample query and refills the table. If any of this fails, the
	 * error is shown and the method still returns true.
	 */
	protected boolean becomingActive()
	{
		if (!super.becomingActive())
		{
			return false;
		}

		try
		{
			m_queryDlg.getSample().getSampleDataSource();

			DataQuery dq = m_queryDlg.getSample().getSampleDataQuery();

			m_queryDlg.getSample().updateMapper();
			dq.setMapper(m_queryDlg.getSample().getMapper());

			updateTable();
		}
		catch (final Throwable t)
		{
			showError(t);
		}

		return true;
	}

	private DataQueryDlg m_queryDlg;
	private DataTable m_tblFields;
	private FieldMapTableModel m_datFields;
	private String[] m_strActuateTypes;
	private JScrollPane m_pneFields;

	/**
	 * These are column indices for both the table model and the cells array in updateTable.
	 */
	private static final int ORG_NAME_COL = 0;
	private static final int ORG_TYPE_COL = 1;
	private static final int ESD_TYPE_COL = 2;
	private static final int ESD_NAME_COL = 3;

	/**
	 * Test hook that exposes the fields table.
	 */
	class TestCaseAPIImpl extends ContainerImpl.TestCaseAPIImpl
	{
		TestCaseAPIImpl()
		{
			super();
		}

		DataTable getTable()
		{
			return m_tblFields;
		}
	}


	protected TestCaseAPI createTestCaseAPI()
	{
		return new DataQueryFieldsTab.TestCaseAPIImpl();
	}
}
