package com.f1j.util;

/**
 * Runs the background jobs of a group (recalculation, filtering...) one after another on a daemon
 * thread. A job takes the group lock itself; while a job holds it, another thread asking for the
 * lock makes the job's checkForInterrupt throw, so the job stops and is queued again by its owner.
 */
public class ThreadPool
{
	private final Group				m_group;
	private final java.util.LinkedList	m_jobs = new java.util.LinkedList();
	private Thread					m_thread;

	public ThreadPool( Group group )
	{
		m_group = group;
	}

	public Group getGroup()
	{
		return m_group;
	}

	/**
	 * Queues the job; a job already waiting is not queued twice.
	 */
	public synchronized void invokeLater( Runnable job )
	{
		if ( job == null )
			return;
		// Matching uses the job's equals. A running job is no longer in the list, so it can be
		// queued again while it runs.
		if ( !m_jobs.contains( job ) )
			m_jobs.addLast( job );
		if ( m_thread == null )
		{
			m_thread = new Thread( new Runnable()
			{
				public void run()
				{
					runJobs();
				}
			}, "F1 background" );
			m_thread.setDaemon( true );
			m_thread.start();
		}
		notifyAll();
	}

	private void runJobs()
	{
		Thread self = Thread.currentThread();
		for ( ;; )
		{
			Runnable job;
			synchronized ( this )
			{
				// The wait also ends when killThreads clears m_thread or a new thread replaces it.
				// An old thread then returns even if jobs wait, so only the current thread takes
				// jobs.
				while ( m_jobs.isEmpty() && m_thread == self )
				{
					try
					{
						wait();
					}
					catch ( InterruptedException e )
					{
						// look again
					}
				}
				if ( m_thread != self )
					return;
				// The job is taken under the lock but run outside it, so invokeLater and
				// killThreads are not blocked by a running job.
				job = (Runnable) m_jobs.removeFirst();
			}
			try
			{
				job.run();
			}
			catch ( Throwable t )
			{
				// A failing job is logged, and the thread goes on with the next one.
				Debug.dumpDebugInfo( t, "background job failed" );
			}
		}
	}

	public synchronized boolean hasJobs()
	{
		return !m_jobs.isEmpty();
	}

	/**
	 * Drops the waiting jobs and ends the thread after the running job; a later invokeLater starts
	 * a new thread.
	 */
	public synchronized void killThreads()
	{
		m_thread = null;
		m_jobs.clear();
		notifyAll();
	}
}
