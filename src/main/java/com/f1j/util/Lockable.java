package com.f1j.util;

/**
 * An object of the public interface whose calls run under the lock of its group: callers that
 * make several calls that belong together take the lock around them.
 */
public interface Lockable
{
	/**
	 * Every getLock needs a matching releaseLock.
	 */
	public void getLock();

	public void releaseLock();
}
