package com.f1j.util;

/**
 * A base for Const objects that are not Obj: dispose does nothing, and the comparisons lead to
 * compare(Const, CopyInfo).
 */
public abstract class ConstImpl implements Const
{
	public ConstImpl()
	{
	}

	/**
	 * Copyable subclasses must override this; the base refuses with UnsupportedOperationException.
	 */
	public Const clone( CopyInfo i )
	{
		throw new UnsupportedOperationException();
	}

	public void dispose()
	{
	}

	public abstract int compare( Const b, CopyInfo i );

	public int compare( Const b, CollateInfo i )
	{
		// The collation info is ignored, so every comparison here orders the same way.
		return compare( b, (CopyInfo) null );
	}

	public int compare( Const b )
	{
		return compare( b, (CopyInfo) null );
	}

	public boolean equals( Const b )
	{
		return compare( b ) == 0;
	}

	public boolean equals( Const b, CopyInfo i )
	{
		return compare( b, i ) == 0;
	}

	public boolean isEmpty()
	{
		return false;
	}
}
