package com.f1j.io;

import java.io.IOException;

/**
 * Reads the rest of an encrypted file: every byte read from the stream beneath is decrypted by
 * the file's cipher, which runs on from where the file header left it.
 */
public class EncryptedInputStream extends StreamBase
{
	private final InputStream				m_src;
	private final com.f1j.ss.BifCipher		m_cipher;
	private long							m_lPosition;

	public EncryptedInputStream( InputStream src, com.f1j.ss.BifCipher cipher )
	{
		m_src = src;
		m_cipher = cipher;
		// Held until close releases it.
		src.addRef();
	}

	public int read( byte[] buf, int offset, int length ) throws IOException
	{
		int n = m_src.read( buf, offset, length );
		if ( n > 0 )
		{
			// Only the bytes actually read are decrypted, which keeps the cipher in step with the
			// stream.
			m_cipher.decrypt( buf, offset, n );
			m_lPosition += n;
		}
		return n;
	}

	public long getPosition()
	{
		return m_lPosition;
	}

	protected void close() throws IOException
	{
		m_src.release();
	}
}
