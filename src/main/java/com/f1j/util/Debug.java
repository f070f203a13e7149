package com.f1j.util;

/**
 * Debugging aids. Assertions and traces are silent unless the system property f1j.debug is set;
 * dumpDebugInfo always prints the stack trace of the throwable to System.err.
 */
public class Debug
{
	/**
	 * Read once when the class loads; setting the property later changes nothing.
	 */
	public static final boolean s_bDebug = Boolean.getBoolean( "f1j.debug" );

	public Debug()
	{
	}

	/**
	 * Reports a failed assertion when debugging.
	 */
	public static void acassert( boolean b )
	{
		if ( !b && s_bDebug )
		{
			System.err.println( "assertion failed" );
			dumpStack();
		}
	}

	/**
	 * Evaluates a call that must succeed; a false result is reported like a failed assertion.
	 */
	public static void verify( boolean b )
	{
		acassert( b );
	}

	public static void actrace( String s )
	{
		if ( s_bDebug )
			System.err.println( s );
	}

	public static void dumpStack()
	{
		if ( s_bDebug )
			Thread.dumpStack();
	}

	public static void beep()
	{
		try
		{
			// Throwable rather than Exception, so errors from an unavailable toolkit are swallowed
			// too.
			java.awt.Toolkit.getDefaultToolkit().beep();
		}
		catch ( Throwable e )
		{
			// no toolkit (headless)
		}
	}

	public static void dumpDebugInfo( Throwable t, String s )
	{
		// Unlike the other aids, this prints whether or not debugging is on.
		if ( s != null )
			System.err.println( s );
		if ( t != null )
			t.printStackTrace();
	}
}
