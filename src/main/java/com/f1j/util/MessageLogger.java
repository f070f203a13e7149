package com.f1j.util;

/**
 * Passes logged messages on to its listeners.
 */
public class MessageLogger
{
	private static final MessageLogger s_default = new MessageLogger();

	private final java.util.Vector m_listeners = new java.util.Vector();

	public MessageLogger()
	{
	}

	/**
	 * The logger of objects that have none of their own.
	 */
	public static MessageLogger getDefaultLogger()
	{
		return s_default;
	}

	public void addMessageListener( MessageListener l )
	{
		// Null and listeners already added are ignored.
		if ( l != null && !m_listeners.contains( l ) )
			m_listeners.addElement( l );
	}

	public void removeMessageListener( MessageListener l )
	{
		m_listeners.removeElement( l );
	}

	public void logMessage( Message msg )
	{
		// Walks a snapshot, so a listener may add or remove listeners while it is told without
		// disturbing this loop.
		Object[] listeners = m_listeners.toArray();
		for ( int i = 0; i < listeners.length; i++ )
			( (MessageListener) listeners[i] ).message( msg );
	}
}
