package com.f1j.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Number formats parsed in the file locale and applied to values, through the group's formatting
 * code.
 */
public class ValueFormatTest
{
	private final Group m_group = new Group( Locale.US, Locale.US );

	private String format( String fmt, double d )
	{
		ValueFormat vf = new ValueFormat();
		assertTrue( fmt, vf.parse( m_group, fmt, null, m_group.getBasicLocaleInfo( Locale.kFileLocale ) ) );
		Value v = new Value();
		v.setValue( d );
		FormatBuffer fb = new FormatBuffer();
		assertTrue( vf.format( m_group, v, fb ) );
		return fb.getBufferWithSpaces().toString();
	}

	@Test
	public void numbersWithSectionsAndSeparators()
	{
		assertEquals( "1,234.50", format( "#,##0.00", 1234.5 ) );
		assertEquals( "(1,234)", format( "#,##0;(#,##0)", -1234 ) );
		assertEquals( "12.5%", format( "0.0%", 0.125 ) );
	}

	@Test
	public void datesAndGeneral()
	{
		assertEquals( "2000-01-01", format( "yyyy-mm-dd", 36526 ) );
		assertEquals( "0.1", format( "General", 0.1 ) );
	}

	@Test
	public void badFormatIsRejected()
	{
		assertFalse( new ValueFormat().parse( m_group, "0;0;0;@;0", null, m_group.getBasicLocaleInfo( Locale.kFileLocale ) ) );
	}
}
