package com.f1j.xml.dom;

/**
 * A text node of the product's XML tree.
 */
public interface Text extends Node
{
	public String getData();

	/**
	 * Replaces the whole text of the node.
	 */
	public void setData(String data);
}
