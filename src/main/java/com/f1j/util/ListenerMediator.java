package com.f1j.util;

/**
 * Connects a listener to an EventSource: while it has a source, it is in the source's listener
 * list, and the source's events reach the listener. setSource moves the listener to another
 * source; a copy of the owner maps the source to its copy.
 */
public class ListenerMediator extends Obj implements ListenerMediatorConst
{
	private final java.util.EventListener	m_listener;
	private EventSource						m_source;

	/**
	 * A null listener makes the mediator its own listener (a subclass that implements the
	 * listener interface).
	 */
	public ListenerMediator( java.util.EventListener listener )
	{
		// Without a listener, the field stays null when the mediator itself is no EventListener.
		m_listener = listener != null ? listener
			: ( this instanceof java.util.EventListener ? (java.util.EventListener) this : null );
	}

	public ListenerMediator( java.util.EventListener listener, EventSource source )
	{
		this( listener );
		setSource( source );
	}

	public java.util.EventListener getListener()
	{
		return m_listener;
	}

	public EventSource getSource()
	{
		return m_source;
	}

	public boolean hasSource()
	{
		return m_source != null;
	}

	public void setSource( EventSource source )
	{
		if ( source == m_source )
			return;
		if ( m_source != null )
			m_source.getListenerList().remove( this );
		m_source = source;
		if ( source != null )
			source.getListenerList().add( this );
	}

	/**
	 * Takes the source of src, mapped to its copy in the copy run.
	 */
	public void copy( Const src, CopyInfo info )
	{
		ListenerMediator m = (ListenerMediator) src;
		// A source that is no SharedConst is kept as it is, so the copy listens to the same source
		// as src.
		setSource( (EventSource) Helpers.getDstCopy( (Object) m.m_source, info ) );
		super.copy( src, info );
	}

	public int compare( Const b, CopyInfo info )
	{
		return m_source == ( (ListenerMediator) b ).m_source ? 0 : 1;
	}

	/**
	 * Leaves the source.
	 */
	public void dispose()
	{
		setSource( null );
	}
}
