package com.f1j.io;

import java.io.IOException;

/**
 * A stream of bytes to write, shared by reference counting; a seekable one can be positioned.
 */
public interface OutputStream extends RefCounter
{
	public void write( byte[] buf, int offset, int length ) throws IOException;

	public void flush() throws IOException;

	/**
	 * When false, StreamBase's seek and length throw IOException; only the position is known.
	 */
	public boolean isSeekable();

	public long getPosition() throws IOException;

	public void seek( long n ) throws IOException;

	public long length() throws IOException;
}
