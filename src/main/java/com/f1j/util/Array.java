package com.f1j.util;

/**
 * The array of objects the product uses everywhere (an ObjectArray). Its strategies
 * (Array.Strategy) may keep what an undo needs.
 */
public class Array extends ObjectArray
{
	public interface Strategy extends ObjectArray.Strategy
	{
	}

	public static class StrategyImpl extends ObjectArray.StrategyImpl implements Strategy
	{
	}

	public Array()
	{
		super();
	}

	public Array( Class objectClass )
	{
		super( objectClass );
	}

	public Array( Class objectClass, int nSize )
	{
		super( objectClass, nSize );
	}

	public Array( Class objectClass, int nSize, boolean bCompact )
	{
		super( objectClass, nSize, bCompact );
	}

	public Array( Class objectClass, int nSize, Strategy strategy )
	{
		super( objectClass, nSize, strategy );
	}

	public Array( Class objectClass, Strategy strategy )
	{
		super( objectClass, strategy );
	}

	/**
	 * With room for nSize elements, holding the elements of the iterator.
	 */
	public Array( Class objectClass, int nSize, java.util.Iterator it )
	{
		// Made with size 0 and then given room for nSize, so the elements come only from the
		// iterator.
		super( objectClass, 0 );
		preAllocate( nSize );
		addAll( it );
	}

	/**
	 * Copy constructor for the CopyStrategy.
	 */
	protected Array( Array src, CopyInfo copyInfo )
	{
		super( src, copyInfo );
	}
}
