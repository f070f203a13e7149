package com.f1j.util;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The listeners of an object. notifyAll tells each of them of an event through notifyListener,
 * which subclasses write for their kind of listener; the listeners are taken from a copy, so a
 * listener may add or remove listeners while being told.
 */
public abstract class ListenerList extends Obj
{
	private java.util.ArrayList m_listeners = new java.util.ArrayList( 2 );

	public ListenerList()
	{
	}

	protected ListenerList( ListenerList src, CopyInfo info )
	{
		super( src, info );
	}

	/**
	 * Tells one listener of the event.
	 */
	protected abstract void notifyListener( EventListener listener, EventObject event ) throws F1Exception;

	public synchronized void addListener( EventListener listener )
	{
		// Null is ignored and each listener is held once, so no listener is told twice.
		if ( listener != null && !m_listeners.contains( listener ) )
			m_listeners.add( listener );
	}

	public synchronized void removeListener( EventListener listener )
	{
		m_listeners.remove( listener );
	}

	protected synchronized void addElement( Object o )
	{
		if ( !m_listeners.contains( o ) )
			m_listeners.add( o );
	}

	protected synchronized void removeElement( Object o )
	{
		m_listeners.remove( o );
	}

	public synchronized boolean hasListeners()
	{
		return !m_listeners.isEmpty();
	}

	public synchronized int size()
	{
		return m_listeners.size();
	}

	public synchronized void clear()
	{
		m_listeners.clear();
	}

	/**
	 * Walks over a copy of the elements.
	 */
	public synchronized java.util.Iterator iterator()
	{
		return new java.util.ArrayList( m_listeners ).iterator();
	}

	/**
	 * The listener an element stands for.
	 */
	protected EventListener getListener( Object element )
	{
		return (EventListener) element;
	}

	/**
	 * Tells every listener of the event; the first exception stops it.
	 */
	public void notifyAll( EventObject event ) throws F1Exception
	{
		Object[] listeners;
		synchronized ( this )
		{
			// The copy is taken under the lock and the listeners are told outside it. A listener
			// may therefore change the list while being told, and notifyListener runs without
			// holding this list's lock. One removed during the loop is still told this event.
			listeners = m_listeners.toArray();
		}
		for ( int i = 0; i < listeners.length; i++ )
			notifyListener( getListener( listeners[i] ), event );
	}

	/**
	 * Takes the listeners of src.
	 */
	public void copy( Const src, CopyInfo info )
	{
		ListenerList l = (ListenerList) src;
		synchronized ( this )
		{
			// A new list of the same listeners, so later changes to either list leave the other
			// alone.
			m_listeners = new java.util.ArrayList( l.m_listeners );
		}
		super.copy( src, info );
	}

	public int compare( Const b, CopyInfo info )
	{
		// Order counts: the same listeners in another order give 1, and 1 stands for any
		// difference.
		return m_listeners.equals( ( (ListenerList) b ).m_listeners ) ? 0 : 1;
	}
}
