package com.f1j.util;

/**
 * A shared object whose contents can be copied.
 */
public interface Shared extends SharedConst, Mutable
{
	/**
	 * The copy of this object made on behalf of a client that refers to it internally.
	 */
	public SharedConst makeDstCopyForClient( SharedConst internalClient, CopyInfo i );
}
