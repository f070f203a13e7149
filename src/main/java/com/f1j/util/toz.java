package com.f1j.util;

/**
 * The build's trial settings, read by the trial check in ObjConst's static initializer. This is
 * a trial build, and no expiry is set: the check treats the trial as expired unless a valid
 * expiry (at most 37 days ahead) is put in timeout before ObjConst loads.
 */
public class toz
{
	/**
	 * A compile-time constant, so classes that read it may have its value compiled in.
	 */
	public static final boolean trial = true;

	/** Expiry in milliseconds since 1970; ObjConst clamps it to now when it lies too far ahead. */
	public static long timeout;
}
