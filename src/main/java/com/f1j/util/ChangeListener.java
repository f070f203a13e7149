package com.f1j.util;

/**
 * Told when an object has changed.
 */
public interface ChangeListener extends java.util.EventListener
{
	/**
	 * A change of an object: the source is the object (its public interface).
	 */
	public static class Event extends java.util.EventObject
	{
		/**
		 * Every listener told of one change gets this same Event instance.
		 */
		public Event( Object source )
		{
			super( source );
		}
	}

	/**
	 * value is what changed (the object itself, or the part of it that changed).
	 */
	public void onChanged( Event event, Object value );
}
