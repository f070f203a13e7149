package com.f1j.xml.dom;

/**
 * An element of the product's XML tree. Numbers and booleans are written as their decimal and
 * "true"/"false" text.
 */
public interface Element extends Node
{
	public String getTagName();

	/**
	 * A value set for an existing name replaces the old one.
	 */
	public void setAttribute(String name, String value);

	public void setAttribute(String name, int value);

	public void setAttribute(String name, long value);

	/**
	 * The text is that of Double.toString.
	 */
	public void setAttribute(String name, double value);

	public void setAttribute(String name, boolean value);

	public void removeAttribute(String name);

	/**
	 * Searches all descendants, not only children. The list follows later changes to the tree.
	 */
	public NodeList getElementsByTagName(String name);
}
