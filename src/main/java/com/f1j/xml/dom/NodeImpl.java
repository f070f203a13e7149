package com.f1j.xml.dom;

/**
 * Node of the product's XML tree over a node of the JDK's DOM. Wrappers are made on demand, so
 * two wrappers of the same DOM node are equal.
 */
public class NodeImpl implements Node
{
	protected final org.w3c.dom.Node m_node;

	protected NodeImpl(org.w3c.dom.Node node)
	{
		m_node = node;
	}

	/** Wraps a JDK DOM node in the matching class; null stays null. */
	public static Node wrap(org.w3c.dom.Node node)
	{
		// A null input gives null, so getFirstChild and getNextSibling give null at the end of a
		// list.
		if (node == null)
			return null;
		switch (node.getNodeType())
		{
			case org.w3c.dom.Node.ELEMENT_NODE:
				return new ElementImpl((org.w3c.dom.Element) node);
			// CDATA sections are text nodes in the DOM, so they get a Text wrapper too.
			case org.w3c.dom.Node.TEXT_NODE:
			case org.w3c.dom.Node.CDATA_SECTION_NODE:
				return new TextImpl((org.w3c.dom.Text) node);
			case org.w3c.dom.Node.DOCUMENT_NODE:
				return new DocumentImpl((org.w3c.dom.Document) node);
			// Comments, attributes and fragments get the plain wrapper. isTypeElement answers
			// false for them and getAttribute answers "".
			default:
				return new NodeImpl(node);
		}
	}

	/** The JDK node behind a node of this tree. */
	static org.w3c.dom.Node unwrap(Node node)
	{
		// Goes through getDOMNode, so any Node implementation can be passed in.
		return node == null ? null : node.getDOMNode();
	}

	public org.w3c.dom.Node getDOMNode()
	{
		return m_node;
	}

	public String getNodeName()
	{
		return m_node.getNodeName();
	}

	public short getNodeType()
	{
		return m_node.getNodeType();
	}

	public boolean isTypeElement()
	{
		return m_node.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE;
	}

	public String getNodeValue()
	{
		return m_node.getNodeValue();
	}

	public String getAttribute(String name)
	{
		// Non-elements answer "" to keep the behaviour of Node.getAttribute.
		if (m_node instanceof org.w3c.dom.Element)
			return ((org.w3c.dom.Element) m_node).getAttribute(name);
		return "";
	}

	public NodeList getChildNodes()
	{
		return new NodeListImpl(m_node.getChildNodes());
	}

	public boolean hasChildNodes()
	{
		return m_node.hasChildNodes();
	}

	public Node getFirstChild()
	{
		return wrap(m_node.getFirstChild());
	}

	public Node getNextSibling()
	{
		return wrap(m_node.getNextSibling());
	}

	public Node getParentNode()
	{
		return wrap(m_node.getParentNode());
	}

	public Document getOwnerDocument()
	{
		org.w3c.dom.Document doc = m_node.getOwnerDocument();
		// A new wrapper is made on each call; compare it with equals.
		return doc == null ? null : new DocumentImpl(doc);
	}

	public Node appendChild(Node child)
	{
		// Answers the caller's own wrapper, not a new one from the DOM's return value.
		m_node.appendChild(unwrap(child));
		return child;
	}

	public Node insertBefore(Node child, Node ref)
	{
		// Per the DOM, a null ref adds the child at the end.
		m_node.insertBefore(unwrap(child), unwrap(ref));
		return child;
	}

	public Node removeChild(Node child)
	{
		m_node.removeChild(unwrap(child));
		return child;
	}

	public boolean equals(Object o)
	{
		// Two wrappers are equal exactly when they wrap the same DOM node.
		return o instanceof NodeImpl && ((NodeImpl) o).m_node == m_node;
	}

	public int hashCode()
	{
		// Identity hash of the DOM node, matching equals, so wrappers of one node work as one map
		// key.
		return System.identityHashCode(m_node);
	}

	public String toString()
	{
		return m_node.toString();
	}
}
