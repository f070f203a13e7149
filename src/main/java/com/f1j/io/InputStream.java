package com.f1j.io;

import java.io.IOException;

/**
 * A stream of bytes to read, shared by reference counting; a seekable one can be positioned.
 */
public interface InputStream extends RefCounter
{
	/**
	 * The next byte (0 to 255), or -1 at the end.
	 */
	public int read() throws IOException;

	/**
	 * Reads up to length bytes; returns how many, or -1 at the end.
	 */
	public int read( byte[] buf, int offset, int length ) throws IOException;

	/**
	 * When false, StreamBase's seek and length throw IOException; only the position counts what
	 * was read.
	 */
	public boolean isSeekable();

	public long getPosition() throws IOException;

	public void seek( long n ) throws IOException;

	public long length() throws IOException;
}
