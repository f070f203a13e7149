package com.f1j.ss;

import com.f1j.util.F1Exception;

/**
* Thrown when a protected book, sheet or locked cell is changed.
*/
public class AccessDeniedException extends com.f1j.util.AccessDeniedException
{
	/**
	 * Each type pairs this package's Resources class with a message key, for use as the
	 * constructor argument.
	 */
	public static final F1Exception.EType eLockedCells = new F1Exception.EType(Resources.class, Resources.rscLockedCells);
	public static final F1Exception.EType eSheetIsProtected = new F1Exception.EType(Resources.class, Resources.rscSheetIsProtected);
	public static final F1Exception.EType eBookIsProtected = new F1Exception.EType(Resources.class, Resources.rscBookIsProtected);

	public AccessDeniedException()
	{
		super();
	}

	/**
	 * Takes one of the types declared here or in the base class.
	 */
	public AccessDeniedException(F1Exception.EType type)
	{
		super(type);
	}
}
