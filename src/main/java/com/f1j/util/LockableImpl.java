package com.f1j.util;

/**
 * An implementation object of a group whose public interface (an API object) takes the group's
 * lock around each call.
 */
public abstract class LockableImpl
{
	protected final Group m_group;

	protected LockableImpl( Group group )
	{
		m_group = group;
	}

	public Group getGroup()
	{
		return m_group;
	}

	/**
	 * Base of the API objects: getLock and releaseLock take and give back the group's lock.
	 */
	public class API implements Lockable
	{
		/**
		 * An inner class: each API object locks the Group of the LockableImpl that made it.
		 */
		protected API()
		{
		}

		public void getLock()
		{
			m_group.getLock();
		}

		public void releaseLock()
		{
			m_group.releaseLock();
		}

		public Group getGroup()
		{
			return m_group;
		}
	}
}
