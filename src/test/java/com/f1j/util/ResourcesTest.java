package com.f1j.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The localized resources of a UI locale and the namespace maps between their ids and the base
 * ids.
 */
public class ResourcesTest
{
	private static final int ZH_CN = Locale.makeLocaleID( "zh", "CN" );

	@Test
	public void localizedInstancePerUILocale()
	{
		Resources zh = Resources.getResources( null, ZH_CN );
		assertEquals( "com.f1j.util.Resources_zhs", zh.getClass().getName() );
		assertSame( zh, Resources.getResources( null, ZH_CN ) );
		assertNotSame( zh, Resources.getResources( null, Locale.US ) );
	}

	@Test
	public void baseIdsMapToLocalIds()
	{
		RscBase zh = Resources.getResources( null, ZH_CN );
		// rscErrorGeneral is the 11th name of both lists, so it keeps its index in both spaces
		assertEquals( 10, zh.getRscIndex( Resources.rscErrorGeneral, 0x40010000 ) );
		assertEquals( 10, zh.getRscIndex( 0x40010000 + 10, Resources.rscIllegalArgumentException ) );
		// the local list leaves rscErrorBadRC unnamed: no local resource stands for it
		assertEquals( -1, zh.getRscIndex( Resources.rscErrorBadRC, 0x40010000 ) );
		assertTrue( zh.matchID( 0x40010000 + 10, Resources.rscErrorGeneral ) );
	}

	@Test
	public void errorCodesAreResourceIds()
	{
		F1Exception e = new F1Exception( (short) 37 );
		assertEquals( Resources.rscErrorInvalidObjectType, e.getType().getResourceId() );
		assertEquals( 37, new F1Exception( e.getType() ).getError() );
		assertEquals( "x", RscBase.formatString( "%1", "x" ) );
	}
}
