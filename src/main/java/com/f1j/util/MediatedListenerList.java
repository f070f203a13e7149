package com.f1j.util;

/**
 * The listener list of an EventSource: its elements are the ListenerMediators that connect the
 * listeners to the source.
 */
public abstract class MediatedListenerList extends ListenerList
{
	private final Class m_listenerClass;

	public MediatedListenerList( Class listenerClass )
	{
		m_listenerClass = listenerClass;
	}

	public Class getListenerClass()
	{
		return m_listenerClass;
	}

	public void add( ListenerMediator mediator )
	{
		addElement( mediator );
	}

	public void remove( ListenerMediator mediator )
	{
		removeElement( mediator );
	}

	/**
	 * Connects a listener that has no mediator of its own.
	 */
	public void addListener( java.util.EventListener listener )
	{
		// Null is ignored, and a listener already connected is not added again, so one
		// removeListener disconnects it.
		if ( listener != null && findMediator( listener ) == null )
			add( new ListenerMediator( listener ) );
	}

	public void removeListener( java.util.EventListener listener )
	{
		ListenerMediator m = findMediator( listener );
		if ( m != null )
			remove( m );
	}

	private ListenerMediator findMediator( java.util.EventListener listener )
	{
		for ( java.util.Iterator it = iterator(); it.hasNext(); )
		{
			ListenerMediator m = (ListenerMediator) it.next();
			// Identity, not equals: listeners that compare equal still get mediators of their own.
			if ( m.getListener() == listener )
				return m;
		}
		return null;
	}

	protected java.util.EventListener getListener( Object element )
	{
		return ( (ListenerMediator) element ).getListener();
	}
}
