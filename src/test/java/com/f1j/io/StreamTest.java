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
	public void streamReadToItsEndTakesAnAppend() throws Exception
	{
		// a stream of whole sectors read to its end, then written on
		int rw = Constants.STGM_READWRITE | Constants.STGM_SHARE_EXCLUSIVE;
		ByteArrayStream file = new ByteArrayStream();
		Storage stg = com.f1j.io.ole.CompoundDoc.createStorage( file, rw );
		Stream s = stg.createStream( "S", rw );
		byte[] data = new byte[4608 + 700];
		for ( int i = 0; i < data.length; i++ )
			data[i] = (byte) ( i * 7 + 1 );
		s.write( data, 0, 4608 );
		s.seek( 0 );
		s.read( new byte[4608], 0, 4608 );
		s.write( data, 4608, 700 );
		s.release();
		stg.flush();
		stg.release();
		assertReadsBack( file, data );
	}

	@Test
	public void fileWithAFullFatGrowsWhenOpenedAgain() throws Exception
	{
		// the one FAT sector of the file is full: itself, the directory and 126 sectors of data
		int rw = Constants.STGM_READWRITE | Constants.STGM_SHARE_EXCLUSIVE;
		ByteArrayStream file = new ByteArrayStream();
		Storage stg = com.f1j.io.ole.CompoundDoc.createStorage( file, rw );
		Stream s = stg.createStream( "S", rw );
		byte[] data = new byte[126 * 512 + 3000];
		for ( int i = 0; i < data.length; i++ )
			data[i] = (byte) ( i * 7 + 1 );
		s.write( data, 0, 126 * 512 );
		s.release();
		stg.flush();
		stg.release();
		ByteArrayStream file2 = new ByteArrayStream( file.toByteArray() );
		stg = com.f1j.io.ole.CompoundDoc.openStorage( file2, rw );
		s = stg.openStream( "S", rw );
		s.seek( s.length() );
		s.write( data, 126 * 512, 3000 );
		s.release();
		stg.flush();
		stg.release();
		assertReadsBack( file2, data );
	}

	/** The stream "S" of the file holds the data. */
	private static void assertReadsBack( ByteArrayStream file, byte[] data ) throws Exception
	{
		Storage back = com.f1j.io.ole.CompoundDoc.openStorage( new ByteArrayStream( file.toByteArray() ), Constants.STGM_SHARE_EXCLUSIVE );
		Stream r = back.openStream( "S", Constants.STGM_SHARE_EXCLUSIVE );
		byte[] read = new byte[data.length];
		assertEquals( data.length, r.read( read, 0, data.length ) );
		assertArrayEquals( data, read );
	}

	@Test
	public void zipStreamClosedTwiceLeavesTheNextStreamReadable() throws Exception
	{
		java.io.File zip = java.io.File.createTempFile( "streams", ".zip" );
		zip.deleteOnExit();
		java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream( new java.io.FileOutputStream( zip ) );
		out.putNextEntry( new java.util.zip.ZipEntry( "a" ) );
		out.write( 7 );
		out.close();
		com.obvivio.io.ZipFileStreamCollection streams = new com.obvivio.io.ZipFileStreamCollection( zip );
		java.io.InputStream a = streams.getJavaInputStream( "a" );
		a.close();
		a.close();
		a = streams.getJavaInputStream( "a" );
		assertEquals( 7, a.read() );
		a.close();
	}

	@Test
	public void relativeLocatorsResolveAgainstTheBook()
	{
		ARL book = ARL.getARL( new java.io.File( "/data/books/sales.xls" ) );
		ARL rel = ARL.getARL( "templates/t.xls" );
		assertEquals( new java.io.File( "/data/books/templates/t.xls" ), book.resolve( rel ).getFile() );
	}
}
