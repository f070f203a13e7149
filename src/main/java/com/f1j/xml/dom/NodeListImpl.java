package com.f1j.xml.dom;

/**
 * Node list over a node list of the JDK's DOM; it is live like the list it wraps.
 */
public class NodeListImpl implements NodeList
{
	private final org.w3c.dom.NodeList m_list;

	public NodeListImpl(org.w3c.dom.NodeList list)
	{
		m_list = list;
	}

	public int getLength()
	{
		return m_list.getLength();
	}

	public Node item(int index)
	{
		// Each call makes a new wrapper; compare the results with equals, not ==.
		return NodeImpl.wrap(m_list.item(index));
	}
}
