package com.f1j.util;

/**
 * A Const whose contents can be replaced: newInstance makes an empty object of the same kind for a
 * copy, copy fills it from another one, clear empties it.
 */
public interface Mutable extends Const
{
	/**
	 * The result may be this object itself; Obj._clone then skips the copy.
	 */
	public Mutable newInstance( CopyInfo i );

	public void copy( Const src, CopyInfo i );

	public void clear();
}
