package com.f1j.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The group lock: it counts, unwinds and rewinds, and a job holding it learns that another thread
 * waits.
 */
public class GroupTest
{
	@Test
	public void lockCountsAndUnwinds()
	{
		Group g = new Group( Locale.US );
		g.getLock();
		g.getLock();
		assertEquals( 2, g.unwindLock() );
		assertFalse( g.hasLock() );
		g.rewindLock( 2 );
		g.releaseLock();
		assertTrue( g.hasLock() );
		g.releaseLock();
		assertFalse( g.hasLock() );
	}

	@Test( timeout = 10000 )
	public void waitingThreadInterruptsJob() throws Exception
	{
		final Group g = new Group( Locale.US );
		g.getLock();
		Thread t = new Thread()
		{
			public void run()
			{
				g.getLock();
				g.releaseLock();
			}
		};
		t.start();
		boolean bInterrupted = false;
		while ( !bInterrupted )
		{
			try
			{
				g.checkForInterrupt();
				Thread.sleep( 10 );
			}
			catch ( InterruptedException e )
			{
				bInterrupted = true;
			}
		}
		g.releaseLock();
		t.join();
	}
}
