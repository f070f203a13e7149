package com.f1j.util;

import java.util.EventObject;

/**
 * Listeners that are asked before a change: the first that vetoes it (throws
 * F1PropertyVetoException) stops the change.
 */
public abstract class VetoableListenerList extends ListenerList
{
	public VetoableListenerList()
	{
	}

	/**
	 * Asks every listener; a veto is thrown on, other exceptions are wrapped in a veto.
	 */
	public void notifyAll( EventObject event ) throws F1PropertyVetoException
	{
		// The veto is caught first, so it is thrown on as it is rather than rewrapped by the
		// F1Exception branch.
		try
		{
			super.notifyAll( event );
		}
		catch ( F1PropertyVetoException e )
		{
			throw e;
		}
		catch ( F1Exception e )
		{
			// Only the type is kept; the message of the wrapped exception is lost.
			throw new F1PropertyVetoException( e.getType() );
		}
	}
}
