package com.obvivio.util;

/**
 * The version of the Java runtime, encoded as 0xMMmmuu00 (1.4.2 is 0x01040200; Java 9 and later
 * count as 1.9, 1.10 ...).
 */
public final class Version
{
	private static int s_nJDKVersion = -1;

	private Version()
	{
	}

	public static synchronized int getJDKVersion()
	{
		// Parsed once and then cached; the method is synchronized so all threads get one value.
		if ( s_nJDKVersion < 0 )
		{
			// A missing property reads as 1.0.
			String v = System.getProperty( "java.version", "1.0" );
			int[] parts = new int[3];
			int n = 0, i = 0;
			// Reads at most three dot-separated numbers. "1.8.0_292" stops at the underscore with
			// 1, 8, 0, and "11-ea" gives 11.
			while ( i < v.length() && n < 3 )
			{
				int start = i;
				while ( i < v.length() && Character.isDigit( v.charAt( i ) ) )
					i++;
				if ( i == start )
					break;
				parts[n++] = Integer.parseInt( v.substring( start, i ) );
				if ( i < v.length() && v.charAt( i ) == '.' )
					i++;
				else
					break;
			}
			if ( parts[0] > 1 )
			{
				// "17.0.2" is 1.17.0
				parts[2] = parts[1];
				parts[1] = parts[0];
				parts[0] = 1;
			}
			// Each minor part is clamped to fit its byte. For example, 1.8.0 gives 0x01080000.
			s_nJDKVersion = ( parts[0] << 24 ) | ( Math.min( parts[1], 255 ) << 16 ) | ( Math.min( parts[2], 255 ) << 8 );
		}
		return s_nJDKVersion;
	}

	public static boolean isJava2orBetter()
	{
		return getJDKVersion() >= 0x01020000;
	}

	public static boolean isJava1dot4orBetter()
	{
		return getJDKVersion() >= 0x01040000;
	}
}
