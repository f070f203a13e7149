package com.f1j.xml.dom;

/**
 * Document over a document of the JDK's DOM; getDocument hands the JDK document to code that
 * works on it directly (transforms, serializers).
 */
public class DocumentImpl extends NodeImpl implements Document
{
	public DocumentImpl(org.w3c.dom.Document document)
	{
		super(document);
	}

	public org.w3c.dom.Document getDocument()
	{
		// The wrapped node is always the document given to the constructor.
		return (org.w3c.dom.Document) m_node;
	}

	public Element createElement(String tagName)
	{
		return new ElementImpl(getDocument().createElement(tagName));
	}

	public Text createTextNode(String data)
	{
		return new TextImpl(getDocument().createTextNode(data));
	}

	public Element getDocumentElement()
	{
		org.w3c.dom.Element root = getDocument().getDocumentElement();
		// A document without a root element gives null, not a wrapper.
		return root == null ? null : new ElementImpl(root);
	}

	/**
	 * The JDK DOM answers null for a document's own owner; this answers the document itself, so
	 * any node in the tree leads back to it.
	 */
	public Document getOwnerDocument()
	{
		return this;
	}
}
