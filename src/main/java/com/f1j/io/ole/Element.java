package com.f1j.io.ole;

import com.f1j.io.RefCounter;

/**
	* OLE storage element.
	*/
interface Element extends RefCounter
{
	Element getNextSibling();

	/**
	* Gets the storage id.
	*/
	int getSid();

	/**
	 * Links the siblings of one container into a list; null ends it.
	 */
	Element setNextSibling( Element el );

	void _flush() throws java.io.IOException;
}
// interface Element
