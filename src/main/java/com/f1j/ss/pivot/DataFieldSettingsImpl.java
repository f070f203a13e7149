package com.f1j.ss.pivot;

import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.NumberFormat;

/**
 * The settings of the data field when it is shown as a row or column field: its name and which
 * of its summaries are shown. put() reads them from the data field, get() writes them back.
 * The data field has no number format of its own (each summary has one).
 */
public class DataFieldSettingsImpl implements RowColumnFieldSettings
{
	/**
	 * The group's lock guards the fields. Every public accessor takes the lock and releases it in
	 * a finally block.
	 */
	private final Group m_group;
	private String m_name;
	/**
	 * Empty until put() runs, so the count and the item list work before anything is read.
	 */
	private String[] m_items = new String[0];
	private boolean[] m_hiddenItems = new boolean[0];

	public DataFieldSettingsImpl(Group group)
	{
		m_group = group;
	}

	public void getLock()
	{
		m_group.getLock();
	}

	public void releaseLock()
	{
		m_group.releaseLock();
	}

	public String getName()
	{
		getLock();
		try
		{
			return m_name;
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * A null or empty name is rejected, and the stored name stays as it was.
	 */
	public void setName(String name) throws InvalidNameException, F1Exception
	{
		getLock();
		try
		{
			if (name == null || name.length() == 0)
				throw new InvalidNameException(InvalidNameException.eInvalidFieldName);
			m_name = name;
		}
		finally
		{
			releaseLock();
		}
	}

	public NumberFormat getNumberFormat()
	{
		return null;
	}

	/**
	 * The data field takes no number format; set one on the summaries instead.
	 */
	public void setNumberFormat(NumberFormat numberFormat) throws com.f1j.util.InvalidArgumentException, F1Exception
	{
		throw new com.f1j.util.InvalidArgumentException();
	}

	public int getItemCount()
	{
		getLock();
		try
		{
			return m_items.length;
		}
		finally
		{
			releaseLock();
		}
	}

	public String[] getItems()
	{
		getLock();
		try
		{
			// Returns a copy, so callers cannot change the stored names.
			return m_items.clone();
		}
		finally
		{
			releaseLock();
		}
	}

	public boolean isVisible(int index)
	{
		getLock();
		try
		{
			// index must be 0 to getItemCount()-1; any other index throws
			// ArrayIndexOutOfBoundsException.
			return !m_hiddenItems[index];
		}
		finally
		{
			releaseLock();
		}
	}

	public void setVisibility(int index, boolean isVisible)
	{
		getLock();
		try
		{
			// Same index range as isVisible.
			m_hiddenItems[index] = !isVisible;
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	 * Reads the name of the data field and the names and visibility of its summaries.
	 */
	protected void put(DataArea.DataField dataField)
	{
		m_name = dataField.getName().toString();
		int count = dataField.getSummaryCount();
		m_items = new String[count];
		m_hiddenItems = new boolean[count];
		for (int i = 0; i < count; i++)
		{
			Summary summary = dataField.getSummary(i);
			m_items[i] = summary.getName().toString();
			m_hiddenItems[i] = !summary.isVisible();
		}
	}

	/**
	 * Writes the name and the summaries' visibility back. The summaries must be those read by
	 * put(); a summary beyond them is left as it is.
	 */
	protected void get(DataArea.DataField dataField)
	{
		// A null name means none was read, and the field's name is left alone. An equal name is
		// not written again.
		if (m_name != null && !m_name.equals(dataField.getName().toString()))
			dataField.setName(new CharBuffer(m_name));
		// The shorter of the two counts is used, so a summary added or removed since put() cannot
		// overrun either side.
		int count = Math.min(dataField.getSummaryCount(), m_hiddenItems.length);
		for (int i = 0; i < count; i++)
		{
			Summary summary = dataField.getSummary(i);
			// The stored flag means hidden. When it equals isVisible(), the two disagree, and only
			// then is the summary changed.
			if (summary.isVisible() == m_hiddenItems[i])
				summary.setVisibility(!m_hiddenItems[i]);
		}
	}
}
