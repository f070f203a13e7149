package com.f1j.mvc;

/**
 * A kind of clipboard data; compared by identity.
 */
public class ClipboardDataFlavor
{
	/** Plain text. */
	public static final ClipboardDataFlavor eStringFlavor = new ClipboardDataFlavor("text/plain");

	private final String m_mimeType;

	/**
	 * equals is not overridden, so two flavors of the same MIME type are different flavors; use
	 * the shared constants.
	 */
	public ClipboardDataFlavor(String mimeType)
	{
		m_mimeType = mimeType;
	}

	public String getMimeType()
	{
		return m_mimeType;
	}

	public String toString()
	{
		return m_mimeType;
	}
}
