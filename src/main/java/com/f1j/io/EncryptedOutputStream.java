package com.f1j.io;

import java.io.IOException;

/**
 * Writes the rest of an encrypted file: every byte is encrypted by the file's cipher before it
 * goes to the stream beneath.
 */
public class EncryptedOutputStream extends StreamBase
{
	private final OutputStream				m_dst;
	private final com.f1j.ss.BifCipher		m_cipher;
	private long							m_lPosition;

	public EncryptedOutputStream( OutputStream dst, com.f1j.ss.BifCipher cipher )
	{
		m_dst = dst;
		m_cipher = cipher;
		// Held until close, which flushes before releasing so that written bytes reach the stream.
		dst.addRef();
	}

	public void write( byte[] buf, int offset, int length ) throws IOException
	{
		// Encrypts a copy so that the caller's buffer stays as plaintext.
		byte[] b = new byte[length];
		System.arraycopy( buf, offset, b, 0, length );
		m_cipher.encrypt( b, 0, length );
		m_dst.write( b, 0, length );
		m_lPosition += length;
	}

	public void flush() throws IOException
	{
		m_dst.flush();
	}

	public long getPosition()
	{
		return m_lPosition;
	}

	protected void close() throws IOException
	{
		m_dst.flush();
		m_dst.release();
	}
}
