package com.f1j.ss;

import com.f1j.util.F1Exception;

/**
* Thrown when a sheet or code name is not a valid name.
*/
public class InvalidNameException extends F1Exception
{
	/**
	 * Unlike the other two exceptions here, this one extends F1Exception directly rather than a
	 * util class of the same name.
	 */
	public static final F1Exception.EType eInvalidSheetName = new F1Exception.EType(Resources.class, Resources.rscInvalidSheetName);
	public static final F1Exception.EType eInvalidCodeName = new F1Exception.EType(Resources.class, Resources.rscInvalidCodeName);

	public InvalidNameException()
	{
		super();
	}

	/**
	 * Takes one of the types declared here or in the base class.
	 */
	public InvalidNameException(F1Exception.EType type)
	{
		super(type);
	}
}
