package com.f1j.ss.pivot;

import com.f1j.util.F1Exception;

/**
* Thrown when a name given to a field, item or pivot range is already in use.
*/
public class DuplicateNameException extends F1Exception
{
	public static final F1Exception.EType eDuplicateName = new F1Exception.EType(Resources.class, Resources.rscDuplicateName);
	public static final F1Exception.EType eDuplicateFieldName = new F1Exception.EType(Resources.class, Resources.rscDuplicateFieldName);
	public static final F1Exception.EType eDuplicateItemName = new F1Exception.EType(Resources.class, Resources.rscDuplicateItemName);
	public static final F1Exception.EType eDuplicateCalcName = new F1Exception.EType(Resources.class, Resources.rscDuplicateCalcName);
	/**
	 * Shares its message key with eDuplicateName, so both show the same text. They stay distinct
	 * types.
	 */
	public static final F1Exception.EType eDuplicatePivotRangeName = new F1Exception.EType(Resources.class, Resources.rscDuplicateName);

	public DuplicateNameException()
	{
		super();
	}

	/**
	 * Takes one of the types declared here.
	 */
	public DuplicateNameException(F1Exception.EType type)
	{
		super(type);
	}
}
