package com.f1j.swing.engine.ss;

import java.util.EventObject;

/**
 * Tells that a hyperlink of a cell was clicked.
 */
public class HyperlinkEvent extends EventObject
{
	private final String m_strLink;
	private final int m_nLinkType;

	/**
	 * Link and type are stored as given, null link included; nothing is checked here.
	 */
	public HyperlinkEvent(JBook source, String strLink, int nLinkType)
	{
		super(source);
		m_strLink = strLink;
		m_nLinkType = nLinkType;
	}

	public JBook getJBook()
	{
		return (JBook) getSource();
	}

	public String getLink()
	{
		return m_strLink;
	}

	/** 0 for a link into a workbook, else a link the browser opens. */
	public int getLinkType()
	{
		return m_nLinkType;
	}
}
