package com.f1j.deploy;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * A read-only data source over a byte array, used to send file contents to the report
 * server as a SOAP attachment.
 */
public class ByteArrayDataSource implements DataSource
{
	private final byte[] m_data;
	private final String m_contentType;
	private final String m_name;

	/**
	 * The data gets a name that is unique within this process, so it can serve as the
	 * content id of an attachment.
	 */
	public ByteArrayDataSource(byte[] data, String contentType)
	{
		// Null data is sent as an empty attachment.
		m_data = data == null ? new byte[0] : data;
		m_contentType = contentType;
		// The ids count up from the clock reading when the class was loaded, so no two names in
		// the process are the same.
		m_name = "content" + nextId() + "@deploy";
	}

	public String getContentType()
	{
		return m_contentType;
	}

	public InputStream getInputStream() throws IOException
	{
		// A new stream on each call, so the data can be read more than once.
		return new ByteArrayInputStream(m_data);
	}

	public String getName()
	{
		return m_name;
	}

	public OutputStream getOutputStream() throws IOException
	{
		// Read-only: writing always fails.
		throw new IOException(getClass().getName());
	}

	private static synchronized long nextId()
	{
		return ++s_lastId;
	}

	private static long s_lastId = System.currentTimeMillis();
}
