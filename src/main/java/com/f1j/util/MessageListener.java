package com.f1j.util;

/**
 * Told of each message a MessageLogger logs.
 */
public interface MessageListener extends java.util.EventListener
{
	/**
	 * Called by MessageLogger.logMessage on the thread that logs the message.
	 */
	public void message( Message msg );
}
