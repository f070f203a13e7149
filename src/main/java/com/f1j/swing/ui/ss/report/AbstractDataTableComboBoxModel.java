package com.f1j.swing.ui.ss.report;

/**
 * The value of a data table cell edited with a combo box: it holds the items offered and the one
 * selected, and remembers whether its items were set again since the flag was last cleared (the
 * combo box editor then reloads its list).
 */
public abstract class AbstractDataTableComboBoxModel
{
	/**
	 * Only setUpdated changes this flag; nothing in this class sets or clears it on its own.
	 */
	private boolean m_bUpdated;

	/** Selects an item given as itself, as an index (a Number) or as another model. */
	public abstract void setSelectedItem(Object item);

	/** The index of the selected item, -1 if none. */
	public abstract int getSelectedIndex();

	/**
	 * Selects by position among the items offered.
	 */
	public abstract void setSelectedIndex(int index);

	/** Whether the items were set since the flag was cleared. */
	public boolean isUpdated()
	{
		return m_bUpdated;
	}

	/**
	 * Callers clear the flag with false once the editor has reloaded its list.
	 */
	public void setUpdated(boolean b)
	{
		m_bUpdated = b;
	}
}
