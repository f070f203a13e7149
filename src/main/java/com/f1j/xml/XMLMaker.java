package com.f1j.xml;

import com.f1j.util.F1Exception;

/**
 * Writes a document element by element: startElement, then its attributes, then its value or
 * child elements, then endElement.
 */
public interface XMLMaker
{
	/** Begins the document (the XML declaration); the root element follows. */
	public void start() throws F1Exception;

	/**
	 * Opens an element; its attributes, then its value or child elements, come before the matching
	 * endElement.
	 */
	public void startElement(String name) throws F1Exception;

	/**
	 * Belongs to the element last started and comes before its value or children.
	 */
	public void addElementAttribute(String name, String value) throws F1Exception;

	/**
	 * The element's text content.
	 */
	public void addElementValue(String value) throws F1Exception;

	/**
	 * Closes the element that was started last.
	 */
	public void endElement() throws F1Exception;

	/** Ends every open element and flushes the output. */
	public void close() throws F1Exception;
}
