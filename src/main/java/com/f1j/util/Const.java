package com.f1j.util;

/**
 * An object that can be compared, cloned for a copy and disposed of. Copies of object graphs run
 * with a CopyInfo that tells the objects how to map the shared members they meet.
 */
public interface Const
{
	/**
	 * A new object equal to this one, made for the copy described by the info.
	 */
	public Const clone( CopyInfo i );

	public void dispose();

	public int compare( Const b, CollateInfo i );

	/**
	 * Zero when b equals this object under the copy the info describes; the sign gives their
	 * order.
	 */
	public int compare( Const b, CopyInfo i );

	public int compare( Const b );

	public boolean equals( Const b );

	public boolean equals( Const b, CopyInfo i );

	public boolean isEmpty();
}
