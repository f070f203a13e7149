package com.f1j.swing.common;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * The sole purpose of this class is to initialize the SwingComponent
 * Panel.
 */
public class SwingInitializer implements Runnable
{
	public void run()
	{
		new Panel();
	}

	public static void init() throws InterruptedException, InvocationTargetException
	{
		// Blocks until the Panel has been built on the event dispatch thread; calling it from that
		// thread throws an Error.
		SwingUtilities.invokeAndWait(new SwingInitializer());
	}
}
