package com.f1j.xml.dom;

/**
 * A document of the product's XML tree and the factory of its nodes.
 */
public interface Document extends Node
{
	/**
	 * The element belongs to this document but is not attached until it is appended.
	 */
	public Element createElement(String tagName);

	public Text createTextNode(String data);

	/**
	 * Null while the document has no root element.
	 */
	public Element getDocumentElement();
}
