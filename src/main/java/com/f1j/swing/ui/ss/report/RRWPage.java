package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.WizardPage;

/**
 * Base of the pages of the report range wizard: access to the wizard, its book and data, the
 * report resources and the combo boxes used in the tables of the pages.
 */
abstract class RRWPage extends WizardPage
{
	private final RRWizard m_owner;
	private boolean m_bSameSize;

	RRWPage(RRWizard owner, int nIDLayout)
	{
		// The resources are those of the group of the wizard's book.
		super(owner, Resources.lockAndGetResources(owner.getJBook().getBook().getGroup()), nIDLayout, nIDLayout);
		m_owner = owner;
	}

	RRWizard getRRWizard()
	{
		return m_owner;
	}

	JBook getJBook()
	{
		return m_owner.getJBook();
	}

	RRWizardData getRRData()
	{
		// The cast holds only while the wizard data is an RRWizardData.
		return (RRWizardData) getWizardData();
	}

	String getRscString(int id)
	{
		return m_owner.getRscString(id);
	}

	/** Whether the page keeps the size of the other pages instead of its own. */
	void setSameSize(boolean b)
	{
		m_bSameSize = b;
	}

	boolean isSameSize()
	{
		return m_bSameSize;
	}

	/** A combo box for a table cell, reporting to this page. */
	TableComboBox createTableComboBox(String[] list, boolean bEditable)
	{
		// The listeners are added by DataTable.createTableComboBox; the three-argument form adds
		// them itself.
		return DataTable.createTableComboBox(list, bEditable, this);
	}

	/** A combo box for a table cell; bTrimText trims the text typed. */
	TableComboBox createTableComboBox(String[] list, boolean bEditable, boolean bTrimText)
	{
		TableComboBox combo = new TableComboBox(list, bEditable, bTrimText);
		DataTable.addComboBoxListeners(combo, this);
		return combo;
	}

	/** The height of a table combo box, the row height of tables that use them. */
	int getTableComboBoxHeight()
	{
		// A combo box with one blank entry is built only to be measured and is never shown.
		return new TableComboBox(new String[] { " " }, true).getPreferredSize().height;
	}
}
