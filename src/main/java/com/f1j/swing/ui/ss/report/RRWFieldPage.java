package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.WizardData;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

/**
 * The page of the report range wizard where the columns the report shows are chosen, in order,
 * from the columns of the query.
 */
class RRWFieldPage extends RRWPage
{
	private TreeChooser m_chooser;

	RRWFieldPage(RRWizard owner)
	{
		super(owner, Resources.rscRRWFieldPage);
	}

	public JComponent createCustomControl(RscDialog rsc)
	{
		if (rsc.m_nID == Resources.ctlChooser)
			return m_chooser = new TreeChooser(this, -1, -1);
		return super.createCustomControl(rsc);
	}

	protected void initPage(WizardData data) throws Throwable
	{
		super.initPage(data);
		// The chooser is filled only the first time, so the choices made survive going back and
		// forth between pages.
		if (m_chooser == null || !isFirstTimeInit())
			return;
		FieldCollection fields = getRRData().getFieldModel();
		m_chooser.setAvailableItems(toItems(fields.getAllColumns()));
		m_chooser.setShownItems(toItems(fields.getFields()));
	}

	public void reInitPage()
	{
		super.reInitPage();
		if (m_chooser != null)
			m_chooser.clear();
	}

	protected boolean advance() throws Throwable
	{
		if (m_chooser == null)
			return true;
		TreeChooser.TreeChooserItem[] shown = m_chooser.getShownItems();
		// At least one column is needed; an empty choice keeps the wizard on this page with a
		// message.
		if (shown == null || shown.length == 0)
			throw new DialogDataException(m_chooser, Resources.class, Resources.rscNoItemsSelected);
		String[] names = new String[shown.length];
		// The names are taken in shown order, which becomes the order of the report's fields.
		for (int i = 0; i < shown.length; i++)
			names[i] = shown[i].toString();
		getRRData().getFieldModel().setFields(names);
		// Subtotals are updated after the fields, so they follow the new field list.
		getRRData().updateSubtotals();
		return true;
	}

	private static TreeChooser.TreeChooserItem[] toItems(String[] names)
	{
		if (names == null)
			return new TreeChooser.TreeChooserItem[0];
		TreeChooser.TreeChooserItem[] items = new TreeChooser.TreeChooserItem[names.length];
		for (int i = 0; i < names.length; i++)
			items[i] = new ColumnItem(names[i]);
		return items;
	}

	/** A column of the query, shown by its name. */
	private static class ColumnItem implements TreeChooser.TreeChooserItem
	{
		private final String m_strName;

		ColumnItem(String name)
		{
			// A null name becomes empty so compareTo, equals and hashCode never meet null.
			m_strName = name == null ? "" : name;
		}

		public TreeChooser.TreeChooserItem getParent()
		{
			return null;
		}

		public TreeChooser.TreeChooserItem getChild()
		{
			return null;
		}

		public TreeChooser.TreeChooserItem getTop()
		{
			return this;
		}

		public int compareTo(TreeChooser.TreeChooserItem other)
		{
			// Compares by name, treating a null other as an empty name, so the order agrees with
			// equals.
			return m_strName.compareTo(other == null ? "" : other.toString());
		}

		public boolean equals(Object o)
		{
			return o instanceof ColumnItem && ((ColumnItem) o).m_strName.equals(m_strName);
		}

		public int hashCode()
		{
			return m_strName.hashCode();
		}

		public String toString()
		{
			return m_strName;
		}
	}
}
