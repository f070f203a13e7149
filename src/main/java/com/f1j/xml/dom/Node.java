package com.f1j.xml.dom;

/**
 * A node of the product's XML tree. The implementation wraps a node of the JDK's DOM (see
 * NodeImpl); getAttribute is offered on every node and answers "" where a node has no such
 * attribute or is not an element.
 */
public interface Node
{
	/**
	 * Same values as the JDK DOM constants, so getNodeType results compare with either set.
	 */
	public static final short ELEMENT_NODE = org.w3c.dom.Node.ELEMENT_NODE;
	public static final short ATTRIBUTE_NODE = org.w3c.dom.Node.ATTRIBUTE_NODE;
	public static final short TEXT_NODE = org.w3c.dom.Node.TEXT_NODE;
	public static final short CDATA_SECTION_NODE = org.w3c.dom.Node.CDATA_SECTION_NODE;
	public static final short COMMENT_NODE = org.w3c.dom.Node.COMMENT_NODE;
	public static final short DOCUMENT_NODE = org.w3c.dom.Node.DOCUMENT_NODE;
	public static final short DOCUMENT_FRAGMENT_NODE = org.w3c.dom.Node.DOCUMENT_FRAGMENT_NODE;

	public String getNodeName();

	public short getNodeType();

	/** True for an element node. */
	public boolean isTypeElement();

	public String getNodeValue();

	/**
	 * Answers an empty string, not null, when the attribute is missing or the node is not an
	 * element.
	 */
	public String getAttribute(String name);

	public NodeList getChildNodes();

	public boolean hasChildNodes();

	/**
	 * Null when the node has no children.
	 */
	public Node getFirstChild();

	/**
	 * Null for the last child.
	 */
	public Node getNextSibling();

	public Node getParentNode();

	public Document getOwnerDocument();

	/**
	 * Answers the node passed in, which is now a child of this node.
	 */
	public Node appendChild(Node child);

	/**
	 * A null ref appends at the end.
	 */
	public Node insertBefore(Node child, Node ref);

	public Node removeChild(Node child);

	/** The JDK DOM node this node stands for. */
	public org.w3c.dom.Node getDOMNode();
}
