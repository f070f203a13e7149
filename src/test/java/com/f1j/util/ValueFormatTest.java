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

	/** A buffer reset and reused for a format with fewer skipped widths keeps none of the old ones. */
	@Test
	public void reusedBufferDropsOldSpaces()
	{
		ValueFormat vf = new ValueFormat();
		assertTrue( vf.parse( m_group, "0_)_)", null, m_group.getBasicLocaleInfo( Locale.kFileLocale ) ) );
		Value v = new Value();
		v.setValue( 5 );
		FormatBuffer fb = new FormatBuffer();
		assertTrue( vf.format( m_group, v, fb ) );
		fb.resetFormat();
		assertTrue( vf.parse( m_group, "0", null, m_group.getBasicLocaleInfo( Locale.kFileLocale ) ) );
		assertTrue( vf.format( m_group, v, fb ) );
		assertEquals( "5", fb.getBufferWithSpaces().toString() );
	}

	@Test
	public void datesAndGeneral()
	{
		assertEquals( "2000-01-01", format( "yyyy-mm-dd", 36526 ) );
		assertEquals( "0.1", format( "General", 0.1 ) );
	}

	/** The Thai elapsed-seconds unit counts every second of the span, in Thai digits. */
	@Test
	public void thaiElapsedSeconds()
	{
		int th = Locale.language2LocaleID( "th_TH" );
		Group group = new Group( th, th );
		ValueFormat vf = new ValueFormat();
		assertTrue( vf.parse( group, "[\u0e17]", null, group.getBasicLocaleInfo() ) );
		Value v = new Value();
		v.setValue( 1.5 );
		FormatBuffer fb = new FormatBuffer();
		assertTrue( vf.format( group, v, fb ) );
		assertEquals( "\u0e51\u0e52\u0e59\u0e56\u0e50\u0e50", fb.toString() );
	}

	@Test
	public void badFormatIsRejected()
	{
		assertFalse( new ValueFormat().parse( m_group, "0;0;0;@;0", null, m_group.getBasicLocaleInfo( Locale.kFileLocale ) ) );
	}
}
