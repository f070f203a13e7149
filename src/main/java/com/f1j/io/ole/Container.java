/*
 * Declares a reference-counted parent that adds, lists and removes child elements.
 */
package com.f1j.io.ole;

import com.f1j.io.RefCounter;

interface Container extends RefCounter
{
	void addChild(Element el);

	Element getFirstChild();

	void removeChild(Element el);
}
// interface Container
