package com.f1j.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Dates and times typed in the conventions of the locale, read through its input tables.
 */
public class DateInputTest
{
	private final Group m_group = new Group( Locale.US, Locale.US );

	private DateTime read( String s, short[] flags )
	{
		DateTime dt = new DateTime();
		assertTrue( s, dt.stringToDateTime( m_group, m_group.getStringParser( s ), flags ) );
		return dt;
	}

	@Test
	public void monthNamesAndAMPM()
	{
		short[] flags = new short[1];
		DateTime dt = read( "Jan 5, 2003", flags );
		assertEquals( 2003, dt.m_nYear );
		assertEquals( 1, dt.m_nMonth );
		assertEquals( 5, dt.m_nDay );
		assertEquals( 15, flags[0] );
		dt = read( "3 PM", flags );
		assertEquals( 15, dt.m_nHour );
		assertEquals( 18, flags[0] );
		assertFalse( new DateTime().stringToDateTime( m_group, m_group.getStringParser( "Jab 5" ), flags ) );
	}

	/** A locale writing year, month, day reads a date typed without its year as month, then day. */
	@Test
	public void monthDayInYearFirstLocale()
	{
		int ja = Locale.language2LocaleID( "ja_JP" );
		Group group = new Group( ja, ja );
		DateTime dt = new DateTime();
		assertTrue( dt.stringToDateTime( group, group.getStringParser( "3/4" ), new short[1] ) );
		assertEquals( 3, dt.m_nMonth );
		assertEquals( 4, dt.m_nDay );
	}
}
