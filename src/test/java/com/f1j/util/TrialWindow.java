package com.f1j.util;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Test helper: the product is a trial build whose check in ObjConst refuses to load once the
 * trial has expired, and the build ships no expiry. The tests begin behind that check: before the
 * first test runs, this listener (registered with Surefire) opens a trial window of 30 days, so
 * the check runs and passes as it does for a trial user within the period.
 */
public class TrialWindow extends RunListener
{
	static final long DAY = 86400000L;

	public static void open()
	{
		if (toz.timeout == 0)
			toz.timeout = System.currentTimeMillis() + 30 * DAY;
	}

	public void testRunStarted(Description description)
	{
		open();
	}
}
