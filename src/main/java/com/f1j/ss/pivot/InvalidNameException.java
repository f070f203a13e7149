package com.f1j.ss.pivot;

import com.f1j.util.F1Exception;

/**
* Thrown when a name given to a field or item is not a valid name.
*/
public class InvalidNameException extends F1Exception
{
	/**
	 * The three types tell whether the rejected text was a name, a field name or an item name.
	 */
	public static final F1Exception.EType eInvalidName = new F1Exception.EType(Resources.class, Resources.rscInvalidName);
	public static final F1Exception.EType eInvalidFieldName = new F1Exception.EType(Resources.class, Resources.rscInvalidFieldName);
	public static final F1Exception.EType eInvalidItemName = new F1Exception.EType(Resources.class, Resources.rscInvalidItemName);

	public InvalidNameException()
	{
		super();
	}

	/**
	 * Takes one of the types declared here.
	 */
	public InvalidNameException(F1Exception.EType type)
	{
		super(type);
	}
}
