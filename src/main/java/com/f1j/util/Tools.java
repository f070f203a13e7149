package com.f1j.util;

/**
 * Small helpers of the user interface.
 */
public final class Tools
{
	/**
	 * Not instantiable; the class holds only static helpers.
	 */
	private Tools()
	{
	}

	public static void beep()
	{
		Debug.beep();
	}
}
