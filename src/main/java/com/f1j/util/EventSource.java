package com.f1j.util;

/**
 * An object whose listeners are connected to it through ListenerMediators.
 */
public interface EventSource
{
	/**
	 * The list the source's mediated listeners are kept in.
	 */
	public MediatedListenerList getListenerList();
}
