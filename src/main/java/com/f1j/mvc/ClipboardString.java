package com.f1j.mvc;

/**
 * Text data on the clipboard.
 */
public class ClipboardString
{
	private String m_text;

	public ClipboardString()
	{
	}

	public ClipboardString(String text)
	{
		m_text = text;
	}

	public String getText()
	{
		return m_text;
	}

	public void setText(String text)
	{
		m_text = text;
	}

	public ClipboardDataFlavor getFlavor()
	{
		// Always the text flavor, whatever the text is; the text may be null.
		return ClipboardDataFlavor.eStringFlavor;
	}
}
