package com.f1j.io;

import java.io.IOException;

/**
 * An object shared by counting its users: addRef adds one, release takes one away and closes the
 * object when none is left. Both return the count left.
 */
public interface RefCounter
{
	/**
	 * Each addRef must be matched by one release, or the object never closes.
	 */
	public int addRef();

	public int release() throws IOException;
}
