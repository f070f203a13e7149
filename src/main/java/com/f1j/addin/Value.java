package com.f1j.addin;

/**
 * A value handed to or returned from an add-in function: an argument of the call as the
 * function context gives it.
 */
public interface Value
{
	/**
	 * The value as text.
	 */
	String getText();
}
