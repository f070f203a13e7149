package com.f1j.util;

/**
 * A container of objects, copied by the CopyStrategy methods in one of several ways: deeply
 * (clone/copy), shallowly (the elements stay shared), directly (the elements are taken over) or in
 * two steps (deepNewInstance/preallocateForCopy make the elements, copy fills them).
 */
public interface AbstractContainer extends Mutable
{
	/**
	 * A new container whose elements are new instances of the source's, not yet filled.
	 */
	public Mutable deepNewInstance( CopyInfo i );

	/**
	 * Makes this container's elements new instances of src's, to be filled by a later copy.
	 */
	public void preallocateForCopy( Const src, CopyInfo i );

	/**
	 * A new container that shares the source's elements.
	 */
	public Const shallowClone( CopyInfo i );

	/**
	 * Makes this container share src's elements, not copies of them.
	 */
	public void shallowCopy( Const src, CopyInfo i );

	/**
	 * Takes over src's elements themselves.
	 */
	public void directCopy( Const src, CopyInfo i );
}
