package com.obvivio.util;

/**
 * A map that keeps its keys in the order they were first put.
 */
public class OrderedMap extends java.util.LinkedHashMap
{
	/**
	 * Putting a key again keeps its first place.
	 */
	public OrderedMap()
	{
	}
}
