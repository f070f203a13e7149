package com.f1j.xml;

import com.f1j.util.F1Exception;

/**
 * Receives a document as a stream of events: start, then each element with its attributes, its
 * text (possibly in pieces) and its end, then close.
 */
public interface XMLReader
{
	public void start() throws F1Exception;

	/**
	 * Starts an element; its attributes follow before any text.
	 */
	public void element(String name) throws F1Exception;

	public void elementAttribute(String name, String value) throws F1Exception;

	/**
	 * Can be called several times for one element, so join the pieces before using the text.
	 */
	public void elementText(String text) throws F1Exception;

	/**
	 * Closes the element given by the last element call still open.
	 */
	public void endElement() throws F1Exception;

	public void close() throws F1Exception;
}
