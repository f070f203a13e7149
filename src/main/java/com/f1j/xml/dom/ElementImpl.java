package com.f1j.xml.dom;

/**
 * Element over an element of the JDK's DOM.
 */
public class ElementImpl extends NodeImpl implements Element
{
	public ElementImpl(org.w3c.dom.Element element)
	{
		super(element);
	}

	public org.w3c.dom.Element getElement()
	{
		return (org.w3c.dom.Element) m_node;
	}

	public String getTagName()
	{
		return getElement().getTagName();
	}

	public void setAttribute(String name, String value)
	{
		getElement().setAttribute(name, value);
	}

	public void setAttribute(String name, int value)
	{
		setAttribute(name, Integer.toString(value));
	}

	public void setAttribute(String name, long value)
	{
		setAttribute(name, Long.toString(value));
	}

	public void setAttribute(String name, double value)
	{
		// Double.toString forms are used, so 0.5 gives "0.5" but 1e7 gives "1.0E7".
		setAttribute(name, Double.toString(value));
	}

	public void setAttribute(String name, boolean value)
	{
		// Written in lower case, matching the interface comment.
		setAttribute(name, value ? "true" : "false");
	}

	public void removeAttribute(String name)
	{
		// Removing a missing attribute does nothing.
		getElement().removeAttribute(name);
	}

	public NodeList getElementsByTagName(String name)
	{
		// Matches every descendant in document order; per the DOM, "*" matches all elements.
		return new NodeListImpl(getElement().getElementsByTagName(name));
	}
}
