package com.f1j.util;

/**
 * Base of the objects kept in an IndexArray; IndexObj holds their index.
 */
public abstract class AbstractIndexObj extends Obj implements Indexed
{
	public AbstractIndexObj()
	{
	}

	/**
	 * Copy constructor for the CopyStrategy; hands b and i to Obj.
	 */
	protected AbstractIndexObj( AbstractIndexObj b, CopyInfo i )
	{
		super( b, i );
	}
}
