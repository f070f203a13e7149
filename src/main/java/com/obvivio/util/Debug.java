package com.obvivio.util;

/**
 * The debugging aids of com.f1j.util.Debug for the packages that import them from here.
 */
public class Debug extends com.f1j.util.Debug
{
	/**
	 * Adds no members; the inherited debugging aids are reached through this package's name.
	 */
	public Debug()
	{
	}
}
