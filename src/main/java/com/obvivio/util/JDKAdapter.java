package com.obvivio.util;

/**
 * Calls of the Java runtime that older runtimes lack, made through the running one.
 */
public class JDKAdapter
{
	private static final JDKAdapter s_adapter = new JDKAdapter();

	protected JDKAdapter()
	{
	}

	public static JDKAdapter getJDKAdapter()
	{
		return s_adapter;
	}

	/**
	 * Sets the cause of t, unless it has one; returns t.
	 */
	public Throwable initCause( Throwable t, Throwable cause )
	{
		try
		{
			// A throwable is never made its own cause; initCause refuses that with
			// IllegalArgumentException, which is not caught here.
			if ( t.getCause() == null && cause != t )
				t.initCause( cause );
		}
		catch ( IllegalStateException e )
		{
			// the cause was set when t was made
		}
		// Returning t lets the call sit inside a throw statement.
		return t;
	}

	public Throwable getCause( Throwable t )
	{
		return t == null ? null : t.getCause();
	}
}
