package com.f1j.swing.ui.ss.report;

import com.f1j.ss.BookImpl;
import com.f1j.ss.BookModel;
import com.f1j.ss.report.ReportParameter;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.util.F1Exception;
import com.f1j.util.StringArray;

/**
 * The table of the report parameters: a name, a type and a value per row. An edit of a value is
 * accepted only if the value suits the type of its row; the error is shown otherwise and the
 * editor stays open.
 */
class ParamDataTable extends DataTable
{
	private static final long serialVersionUID = 1L;

	/** The resource with the names of the parameter types, in the order of s_types. */
	private static final int kTypeNames = Resources.rscParameterTypes;

	/** The types a report parameter can have, in the order of their names. */
	private static final ReportParameter.EType[] s_types = {
		ReportParameter.EType.EString,
		ReportParameter.EType.EInteger,
		ReportParameter.EType.EDouble,
		ReportParameter.EType.EDecimal,
		ReportParameter.EType.EDate,
		ReportParameter.EType.ETime,
		ReportParameter.EType.ETimeStamp,
		ReportParameter.EType.EBoolean,
		ReportParameter.EType.ECurrency,
		ReportParameter.EType.EFormula };

	private final int m_nValueCol;
	private final int m_nTypeCol;
	private final Dialog m_parent;
	private final BookModel m_bookModel;
	private final String[] m_strTypes;
	private StringArray m_originalNames = new StringArray();

	/**
	 * @param model the rows
	 * @param key passed on to the data table
	 * @param nValueCol the column of the values
	 * @param nTypeCol the column of the types (TableComboBoxModel cells)
	 * @param parent the dialog showing the errors
	 * @param bookModel the book the values are checked for
	 * @param bValidateEmpty whether an empty value is checked too
	 */
	ParamDataTable(DataTableModel model, boolean key, int nValueCol, int nTypeCol, Dialog parent,
			BookModel bookModel, final boolean bValidateEmpty)
	{
		super(model, key);
		m_nValueCol = nValueCol;
		m_nTypeCol = nTypeCol;
		m_parent = parent;
		m_bookModel = bookModel;
		// The type names are matched to s_types by index, so the resource must list them in the
		// same order as s_types.
		String[] names = DialogResourceManager.tokenize(parent.getImplString(kTypeNames));
		m_strTypes = TabDialog.fixUpEmptyStrings(names, s_types.length, 0);
		setValidators(new EditingValidator[] { new EditingValidator() {
			boolean isValidEdit(int row, int column, Object value)
			{
				// Only the value column is checked; edits of the name and type columns always
				// pass.
				if (column != m_nValueCol)
					return true;
				String s = value == null ? null : value.toString();
				// With bValidateEmpty false, a null or empty value is accepted without looking at
				// the row's type.
				if (!bValidateEmpty && (s == null || s.length() == 0))
					return true;
				return validateValue(row, s);
			}
		} });
	}

	private boolean validateValue(int row, String value)
	{
		// The value is checked against the type shown in the same row; an unknown type name is
		// checked as a string.
		String typeName = getStringAt(row, m_nTypeCol);
		try
		{
			ReportParameter.Value.validate((BookImpl) m_bookModel.getBook(), getReportParamTypeFromName(typeName), value);
			return true;
		}
		catch (F1Exception e)
		{
			// Returning false after showing the error keeps the editor open on the bad value.
			m_parent.showError(e);
			return false;
		}
	}

	/** The names of the types, for the type column's combo boxes. */
	String[] getParamStrings()
	{
		return m_strTypes;
	}

	/** The name of the type of a code (ReportParameter.EType.getShortType()). */
	String getActuateParamType(short sType)
	{
		// A code matching none of s_types gives the first name, the one for EString.
		for (int i = 0; i < s_types.length; i++)
			if (s_types[i].getShortType() == sType)
				return m_strTypes[i];
		return m_strTypes[0];
	}

	/** The type of a name; text for an unknown name. */
	ReportParameter.EType getReportParamTypeFromName(String name)
	{
		// Bounded by both arrays so that a resource with fewer or more names than s_types cannot
		// overrun either.
		if (name != null)
			for (int i = 0; i < m_strTypes.length && i < s_types.length; i++)
				if (name.equals(m_strTypes[i]))
					return s_types[i];
		return ReportParameter.EType.EString;
	}

	/** The names of the parameters as they were before editing. */
	void setOriginalNames(StringArray names)
	{
		// A null list is replaced by an empty one, so getOriginalNames never returns null.
		m_originalNames = names != null ? names : new StringArray();
	}

	StringArray getOriginalNames()
	{
		return m_originalNames;
	}
}
