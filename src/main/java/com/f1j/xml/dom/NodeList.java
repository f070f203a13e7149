package com.f1j.xml.dom;

/**
 * An ordered list of nodes; item answers null past the end.
 */
public interface NodeList
{
	/**
	 * Asked of the DOM list on each call, so it follows changes to the tree.
	 */
	public int getLength();

	public Node item(int index);
}
