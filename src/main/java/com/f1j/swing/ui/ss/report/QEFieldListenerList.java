package com.f1j.swing.ui.ss.report;

import com.f1j.util.F1Exception;
import com.f1j.util.ListenerList;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The listeners of a query field grid, told when its number of fields changes.
 */
class QEFieldListenerList
{
	private final Object m_source;
	/**
	 * The cast holds because fireFieldCountChanged is the only place events are made, and it
	 * always makes a CountEvent.
	 */
	private final ListenerList m_listeners = new ListenerList() {
		protected void notifyListener(EventListener l, EventObject event)
		{
			((QEFieldListener) l).onFieldCountChanged(((CountEvent) event).m_nFields);
		}
	};

	QEFieldListenerList(Object source)
	{
		m_source = source;
	}

	void addListener(QEFieldListener l)
	{
		m_listeners.addListener(l);
	}

	void removeListener(QEFieldListener l)
	{
		m_listeners.removeListener(l);
	}

	void fireFieldCountChanged(int nFields) throws F1Exception
	{
		// Each event carries the source given at construction; an error from notifying is passed
		// on to the caller.
		m_listeners.notifyAll(new CountEvent(m_source, nFields));
	}

	private static class CountEvent extends EventObject
	{
		private static final long serialVersionUID = 1L;
		final int m_nFields;

		CountEvent(Object source, int nFields)
		{
			super(source);
			m_nFields = nFields;
		}
	}
}
