package com.f1j.ss;

import com.f1j.util.F1Exception;

/**
* Thrown when a sheet, code or object name is already in use.
*/
public class DuplicateNameException extends F1Exception
{
	public static final F1Exception.EType eDuplicateSheetName = new F1Exception.EType(Resources.class, Resources.rscDuplicateSheetName);
	public static final F1Exception.EType eDuplicateCodeName = new F1Exception.EType(Resources.class, Resources.rscDuplicateCodeName);
	public static final F1Exception.EType eDuplicateObjectName = new F1Exception.EType(Resources.class, Resources.rscDuplicateObjectName);

	public DuplicateNameException()
	{
		super();
	}

	/**
	 * Takes one of the types declared here or in the base class.
	 */
	public DuplicateNameException(F1Exception.EType type)
	{
		super(type);
	}
}
