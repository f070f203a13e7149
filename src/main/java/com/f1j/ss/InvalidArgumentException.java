package com.f1j.ss;

import com.f1j.util.F1Exception;

/**
* Thrown when an argument passed to a book or sheet call is not valid.
*/
public class InvalidArgumentException extends com.f1j.util.InvalidArgumentException
{
	/**
	 * Extends com.f1j.util.InvalidArgumentException of the same simple name; inside this package
	 * the short name means this class.
	 */
	public static final F1Exception.EType eBadRC = new F1Exception.EType(Resources.class, Resources.rscBadRC);
	public static final F1Exception.EType eBadFormula = new F1Exception.EType(Resources.class, Resources.rscBadFormula);
	public static final F1Exception.EType eIllegalRange = new F1Exception.EType(Resources.class, Resources.rscIllegalRange);
	/**
	 * Same message resource as InvalidDataException.eInvalidSourceReference, but a separate EType
	 * object.
	 */
	public static final F1Exception.EType eInvalidSourceReference = new F1Exception.EType(Resources.class, Resources.rscInvalidSourceReference);

	public InvalidArgumentException()
	{
		super();
	}

	/**
	 * Takes one of the types declared here or in the base class.
	 */
	public InvalidArgumentException(F1Exception.EType type)
	{
		super(type);
	}
}
