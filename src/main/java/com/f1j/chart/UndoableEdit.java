package com.f1j.chart;

import com.f1j.util.F1Exception;

/**
 * An undoable edit of a chart. The edit is made before the change: it keeps a copy of the chart
 * as it was. Undo keeps a copy of the changed chart for redo and copies the saved state back;
 * redo copies the changed state back again.
 */
public class UndoableEdit extends com.f1j.mvc.UndoableEdit
{
	private final ChartImpl m_chart;
	private Chart m_before;
	private Chart m_after;

	UndoableEdit(ChartImpl chart, String presentationName)
	{
		super(presentationName);
		m_chart = chart;
		// Only this copy holds the earlier state, so the edit must be made before the chart
		// changes.
		m_before = chart.cloneWithModelSource();
	}

	protected void undoEdit() throws F1Exception
	{
		// The copies are gone after die.
		if (m_before == null)
			throw new F1Exception((short) 2);
		m_chart.getLock();
		try
		{
			// The changed state is taken only at the first undo; later undo and redo cycles reuse
			// it.
			if (m_after == null)
				m_after = m_chart.cloneWithModelSource();
			m_chart.copy(m_before);
			m_chart.invalidate(true);
		}
		finally
		{
			m_chart.releaseLock();
		}
	}

	protected void redoEdit() throws F1Exception
	{
		// Redo before any undo has no state to copy back.
		if (m_after == null)
			throw new F1Exception((short) 2);
		m_chart.getLock();
		try
		{
			m_chart.copy(m_after);
			m_chart.invalidate(true);
		}
		finally
		{
			m_chart.releaseLock();
		}
	}

	public void die()
	{
		super.die();
		m_before = null;
		m_after = null;
	}
}
