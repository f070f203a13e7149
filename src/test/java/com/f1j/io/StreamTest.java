package com.f1j.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * A stream that cannot seek is replaced by a ByteArrayStream that replays the bytes already read.
 */
public class StreamTest
{
	@Test
	public void replaysHeaderThenRest() throws Exception
	{
		InputStream src = new ISInputStream( new java.io.ByteArrayInputStream( new byte[] { 1, 2, 3, 4, 5 } ) );
		byte[] header = new byte[2];
		assertEquals( 2, src.read( header, 0, 2 ) );
		ByteArrayStream s = new ByteArrayStream( header, 2, src );
		src.release();
		s.seek( 0 );
		byte[] all = new byte[5];
		assertEquals( 5, s.read( all, 0, 5 ) );
		assertArrayEquals( new byte[] { 1, 2, 3, 4, 5 }, all );
		assertEquals( -1, s.read() );
		s.release();
	}

	@Test
	public void relativeLocatorsResolveAgainstTheBook()
	{
		ARL book = ARL.getARL( new java.io.File( "/data/books/sales.xls" ) );
		ARL rel = ARL.getARL( "templates/t.xls" );
		assertEquals( new java.io.File( "/data/books/templates/t.xls" ), book.resolve( rel ).getFile() );
	}
}
