package com.f1j.ss.pivot;

import com.f1j.util.F1Exception;

/**
* Thrown when an operation is made on a pivot range that is no longer valid.
*/
public class InvalidPivotRangeException extends F1Exception
{
	/**
	 * The only type this exception declares; pass it to the typed constructor.
	 */
	public static final F1Exception.EType eInvalidPivotRange = new F1Exception.EType(Resources.class, Resources.rscInvalidPivotRange);

	public InvalidPivotRangeException()
	{
		super();
	}

	/**
	 * Takes one of the types declared here.
	 */
	public InvalidPivotRangeException(F1Exception.EType type)
	{
		super(type);
	}
}
