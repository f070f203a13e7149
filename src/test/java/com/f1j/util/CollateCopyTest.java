package com.f1j.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * An Array sorts with a CollateInfo through its elements' compare, and a copy maps the group of the
 * copied objects to the group of the copy.
 */
public class CollateCopyTest
{
	@Test
	public void arraySortsByCollateInfo()
	{
		Group g = new Group( Locale.US );
		Array a = new Array( CharBuffer.class );
		a.add( new CharBuffer( "beta" ) );
		a.add( null );
		a.add( new CharBuffer( "Gamma" ) );
		a.add( new CharBuffer( "Alpha" ) );
		a.sort( new CollateInfo( g, true ) );
		assertEquals( "Alpha", a.getObject( 0 ).toString() );
		assertEquals( "beta", a.getObject( 1 ).toString() );
		assertEquals( "Gamma", a.getObject( 2 ).toString() );
		assertEquals( null, a.getObject( 3 ) );
	}

	@Test
	public void frenchCompareIgnoringCaseFindsEqualText()
	{
		int fr = Locale.makeLocaleID( "fr", "FR" );
		Group g = new Group( fr, fr );
		assertEquals( 0, new CharBuffer( "Abc" ).compare( g, new CharBuffer( "abc" ), true ) );
	}

	@Test
	public void copyMapsGroupToTheCopysGroup()
	{
		Group src = new Group( Locale.US );
		Group dst = new Group( Locale.US );
		CopyInfo info = new CopyInfo();
		assertSame( src, Helpers.getDstCopy( src, info ) );
		CopyStrategy.getCopyMethodStrategy().peculiar().copy( src, dst, info );
		assertSame( dst, Helpers.getDstCopy( src, info ) );
	}
}
