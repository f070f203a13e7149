package com.f1j.ss.report;

import com.f1j.data.query.FieldValue;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.Row;
import com.f1j.data.query.RowListener;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a stream of rows, sorted by the groups, into the events of a grouping: the start and end
 * of the rowset, the begin and end of each group as its key value changes, and each row, which
 * goes to the row binder and is a one-row group of the row level.
 */
public abstract class GroupedRowsetAdapter implements RowListener
{
	/**
	 * Told when the rowset starts (before the first row) and ends.
	 */
	public static interface RowsetListener
	{
		public void onStart() throws F1Exception;

		public void onEnd() throws F1Exception;
	}

	private RowsetListener m_rowsetListener;
	private RowListener m_rowBinder;
	private boolean m_started;
	private final List m_levels = new ArrayList();
	private int[] m_keyIndexes;
	private String[] m_keyValues;

	protected abstract Group getGroup();

	protected abstract GroupingLevel getRangeGroupingLevel();

	protected abstract RowListener createRowBinder();

	protected abstract RowsetListener createRowsetListener();

	/**
	 * Starts the rowset and opens the range.
	 */
	private void start() throws F1Exception
	{
		m_started = true;
		m_levels.clear();
		// The range comes first and the row level last, with the groups between them from outer to
		// inner.
		for (GroupingLevel level = getRangeGroupingLevel(); level != null; level = level.getFirstChild())
			m_levels.add(level);
		// The keys are found from the first row's metadata.
		m_keyIndexes = null;
		m_keyValues = new String[m_levels.size()];
		m_rowsetListener = createRowsetListener();
		m_rowBinder = createRowBinder();
		// The rowset listener starts before the range begins.
		if (m_rowsetListener != null)
			m_rowsetListener.onStart();
		((GroupingLevel) m_levels.get(0)).fireBeginGroup();
	}

	/**
	 * The index in the rows of the key field of each group level (-1 for the range, the rows
	 * and keys the rows lack).
	 */
	private void findKeys(QueryMetaData metaData)
	{
		m_keyIndexes = new int[m_levels.size()];
		for (int i = 0; i < m_levels.size(); i++)
		{
			// -1 means no key, and getKey then gives null.
			m_keyIndexes[i] = -1;
			Object level = m_levels.get(i);
			if (!(level instanceof GroupNode) || ((GroupNode) level).isRangeGroup())
				continue;
			com.f1j.data.query.GroupingModelInfo.GroupInfo info = ((GroupNode) level).getGroupInfo();
			String key = info.getKeyName() != null ? info.getKeyName() : info.getName();
			for (int f = 0; metaData != null && f < metaData.getFieldCount(); f++)
			{
				// Field names are matched ignoring case, and the first match wins.
				if (key.equalsIgnoreCase(metaData.getFieldName(f)))
				{
					m_keyIndexes[i] = f;
					break;
				}
			}
		}
	}

	private String getKey(Row row, int level) throws F1Exception
	{
		int index = m_keyIndexes[level];
		if (index < 0)
			return null;
		FieldValue value = row.getFieldValue(index);
		// A null value reads as "", so it groups with an empty string.
		return value == null || value.isNull() ? "" : value.getString(getGroup());
	}

	/**
	 * Ends the groups from the rows out to the given level (included).
	 */
	private void endGroups(int outermost) throws F1Exception
	{
		// Starting at size - 2 leaves out the row level, which ends with each row. Inner groups
		// end before outer ones.
		for (int i = m_levels.size() - 2; i >= outermost; i--)
			((GroupingLevel) m_levels.get(i)).fireEndGroup();
	}

	public void onRow(Row row) throws F1Exception
	{
		try
		{
			bindRow(row);
		}
		catch (F1Exception e)
		{
			abort();
			throw e;
		}
		catch (RuntimeException e)
		{
			abort();
			throw e;
		}
	}

	/**
	 * After a failure the rowset ends at once: the rowset listener stops stamping (and the calc
	 * engine resolving the template's formulas), so that the template can go back to the sheet
	 * as it was.
	 */
	private void abort()
	{
		RowsetListener listener = m_rowsetListener;
		// Clearing the listener first keeps it from being ended twice.
		m_rowsetListener = null;
		m_started = false;
		if (listener != null)
		{
			try
			{
				listener.onEnd();
			}
			catch (Exception e)
			{
				// the first failure is the one reported
			}
		}
	}

	private void bindRow(Row row) throws F1Exception
	{
		boolean first = !m_started;
		if (first)
			start();
		if (m_keyIndexes == null)
			findKeys(row.getMetaData());

		// The outermost group whose key changed; every group inside it changes with it.
		int changed = -1;
		// Only the levels between the range and the rows have keys. The loop goes on after a
		// change so that every key is recorded.
		for (int i = 1; i < m_levels.size() - 1; i++)
		{
			String key = getKey(row, i);
			// On the first row every group begins. Example: keys (A,X) then (A,Y) mark the second
			// level, so only the inner group ends and begins again.
			if (changed < 0 && (first || (key == null ? m_keyValues[i] != null : !key.equals(m_keyValues[i]))))
				changed = i;
			m_keyValues[i] = key;
		}

		// The groups that end still see the previous row; the new row is bound after them.
		if (changed > 0 && !first)
			endGroups(changed);

		if (m_rowBinder != null)
			m_rowBinder.onRow(row);

		if (changed > 0)
		{
			// The groups begin from outer to inner.
			for (int i = changed; i < m_levels.size() - 1; i++)
				((GroupingLevel) m_levels.get(i)).fireBeginGroup();
		}
		GroupingLevel rows = (GroupingLevel) m_levels.get(m_levels.size() - 1);
		// Each row is a one-row group of the row level.
		rows.fireBeginGroup();
		rows.fireEndGroup();
	}

	/**
	 * Ends the open groups and the range, then the binder and the rowset. A rowset without rows
	 * still starts and ends.
	 */
	public void onEnd() throws F1Exception
	{
		try
		{
			endRows();
		}
		catch (F1Exception e)
		{
			abort();
			throw e;
		}
		catch (RuntimeException e)
		{
			abort();
			throw e;
		}
	}

	private void endRows() throws F1Exception
	{
		// Rows were seen exactly when the first row found the keys.
		boolean hadRows = m_started && m_keyIndexes != null;
		if (!m_started)
			start();
		if (hadRows)
			endGroups(1);
		((GroupingLevel) m_levels.get(0)).fireEndGroup();
		// Cleared before the binder and listener end, so the next rowset starts afresh.
		m_started = false;
		if (m_rowBinder != null)
			m_rowBinder.onEnd();
		RowsetListener listener = m_rowsetListener;
		m_rowsetListener = null;
		if (listener != null)
			listener.onEnd();
	}
}
