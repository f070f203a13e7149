package com.f1j.xml.dom;

/**
 * Text node over a text node of the JDK's DOM.
 */
public class TextImpl extends NodeImpl implements Text
{
	public TextImpl(org.w3c.dom.Text text)
	{
		super(text);
	}

	public String getData()
	{
		// The cast also holds for CDATA sections, which are text nodes in the DOM.
		return ((org.w3c.dom.Text) m_node).getData();
	}

	public void setData(String data)
	{
		((org.w3c.dom.Text) m_node).setData(data);
	}
}
