package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.tools.ScrollList;

import java.util.List;

import javax.swing.ListSelectionModel;

/**
 * Asks which of the query types of an ODA connection a new query has, when the connection offers
 * more than one. The types are shown by their display names and answered by their names.
 */
class ODAQueryTypeChooserDialog extends Dialog
{
	private static final long serialVersionUID = 1L;

	/**
	 * The list of the types; its name is not in the resource list, the id follows the
	 * properties control of the ODA dialogs.
	 */
	private static final int kTypeList = 1073873168;

	private final List m_typeNames;
	private final List m_displayNames;

	private ScrollList m_list;
	private String m_strType;

	ODAQueryTypeChooserDialog(com.f1j.swing.tools.Dialog parent, Adapter adapter, List typeNames,
			List displayNames)
	{
		super(parent, adapter, Resources.rscODAQueryTypeChooserDialog, Resources.rscODAQueryTypeChooserDialog);
		m_typeNames = typeNames;
		m_displayNames = displayNames;
	}

	protected void initLayout()
	{
		super.initLayout();
		m_list = getScrollList(kTypeList);
	}

	public void init() throws Throwable
	{
		// Without the list control, init does nothing, and set then picks the first type.
		if (m_list == null)
			return;
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_list.removeAllItems();
		for (int i = 0; i < m_typeNames.size(); i++)
		{
			// a type without a display name shows its name
			Object name = m_displayNames != null && i < m_displayNames.size() ? m_displayNames.get(i) : null;
			m_list.addItem(name != null ? name : m_typeNames.get(i));
		}
		// The first type is preselected, so OK without a click still picks a type.
		if (m_typeNames.size() > 0)
			m_list.setSelectedIndex(0);
	}

	public void set() throws Throwable
	{
		int i = m_list == null ? 0 : m_list.getSelectedIndex();
		// An index outside the list, such as -1 for no selection, gives no type.
		m_strType = i >= 0 && i < m_typeNames.size() ? (String) m_typeNames.get(i) : null;
	}

	/** The name of the type chosen, null if the dialog was cancelled. */
	String getChosenType()
	{
		// A cancelled dialog answers null, whatever set stored.
		return wasCanceled() ? null : m_strType;
	}
}
