package com.f1j.util;

import java.util.EventListener;
import java.util.EventObject;

/**
 * The ChangeListeners of an object; changed tells them all.
 */
public class ChangeListenerList extends ListenerList
{
	private final Object m_source;
	private Object m_value;

	public ChangeListenerList( Object source )
	{
		m_source = source;
	}

	public Object getSource()
	{
		return m_source;
	}

	protected void notifyListener( EventListener listener, EventObject event )
	{
		( (ChangeListener) listener ).onChanged( (ChangeListener.Event) event, m_value );
	}

	/**
	 * Tells every listener that value has changed.
	 */
	public void changed( Object value ) throws F1Exception
	{
		// If a listener throws, the later ones are not told.
		ChangeListener.Event event = new ChangeListener.Event( m_source );
		// Listeners are copied first, so one may add or remove listeners while being told without
		// upsetting this loop.
		Object[] listeners = toArray();
		for ( int i = 0; i < listeners.length; i++ )
			( (ChangeListener) listeners[i] ).onChanged( event, value );
	}

	private Object[] toArray()
	{
		java.util.ArrayList list = new java.util.ArrayList();
		for ( java.util.Iterator it = iterator(); it.hasNext(); )
			list.add( it.next() );
		return list.toArray();
	}
}
