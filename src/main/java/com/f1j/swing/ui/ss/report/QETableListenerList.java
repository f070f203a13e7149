package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Table;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.ListenerList;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

import java.util.EventListener;
import java.util.EventObject;

/**
 *	QETableListenerList - used to fire off events that notify clients that a table was either
 *	added or deleted to the design panel.
 *
 */
public class QETableListenerList extends Obj
{
	/**
	 * The copy starts with a fresh listener list on the same source; copy() fills in the
	 * listeners.
	 */
	public Mutable newInstance(CopyInfo info)
	{
		// -- new instance constructor
		return new QETableListenerList(this.m_source);
	}
	
	public void copy(Const obj, CopyInfo info)
	{
		// -- copy the passed object
		QETableListenerList other = (QETableListenerList)obj;
		// Listeners are copied along with the source so the copy fires to the same clients.
		this.m_listeners.copy(other.m_listeners, info);
		this.m_source = other.m_source;
	}
	
	// -- return the number of listeners registered, through the add listener method
	public int getListenerCount()
	{
		return this.m_listeners.getListenerCount();
	}
	
	private static class CountableListenerList extends ListenerList
	{
		private int getListenerCount()
		{
			return this.size();
		}
		
		protected void notifyListener(EventListener eListener, EventObject event)
		{
			((Event)event).notify((QETableListener)eListener);
		}		
	}
	
	/**
	 * Tracks registered QETableListener objects; each notification is passed on through the
	 * event's own notify.
	 */
	private final CountableListenerList m_listeners = new CountableListenerList();

	public void addListener(QETableListener l)
	{
		this.m_listeners.addListener(l);
	}
	
	public void removeListener(QETableListener l)
	{
		this.m_listeners.removeListener(l);
	}
	
	public void fireAddTableEvent(Table m) throws F1Exception
	{
		// One event object is reused for every add; listeners must not keep it, since the next
		// fire overwrites its table.
		this.m_addEvent.setTable(m);
		this.m_listeners.notifyAll(this.m_addEvent);
	}
	
	public void fireDeleteTableEvent(Table t) throws F1Exception
	{
		this.m_deleteEvent.setTable(t);
		this.m_listeners.notifyAll(this.m_deleteEvent);
	}
	
	/**
	 * Carries the affected table; each subclass picks which listener callback to invoke.
	 */
	abstract static class Event extends EventObject
	{	
		Event(Object obj)
		{
			// -- setup the constructor
			super(obj);
			this.m_table = null;
		}
		
		public Table getTable()
		{
			return this.m_table;
		}
		
		private void setTable(Table m)
		{
			this.m_table = m;
		}
		
		abstract protected void notify(QETableListener l);
		private Table m_table;
	}
	
	public QETableListenerList(Object m_source)
	{
		// -- setup all of the fields of this instance
		this.m_source = m_source;
		
		// The events are built once here, keeping the source given at construction even if copy()
		// later changes m_source.
		this.m_addEvent = new Event(m_source)
		{
			protected void notify(QETableListener l)
			{
				l.onAddTable(this.getTable());
			}
		};
		
		this.m_deleteEvent = new Event(m_source)
		{
			protected void notify(QETableListener l)
			{
				l.onDeleteTable(this.getTable());
			}
		};		
	}

	private Object m_source;
	private final Event m_addEvent;
	private final Event m_deleteEvent;
}
