package com.f1j.ss;

import com.f1j.util.F1Exception;

/**
* Thrown when the current selection does not suit the operation.
*/
public class SelectionException extends com.f1j.util.SelectionException
{
	/**
	 * The types a selection can fail with. eOnlyCopyToActiveSheet takes its message from
	 * com.f1j.util.Resources; the others take theirs from this package's Resources.
	 */
	public static final F1Exception.EType eNoMultipleSheets = new F1Exception.EType(Resources.class, Resources.rscNoMultipleSheets);
	public static final F1Exception.EType eOnlyOneArea = new F1Exception.EType(Resources.class, Resources.rscOnlyOneArea);
	public static final F1Exception.EType eOnlyOneCell = new F1Exception.EType(Resources.class, Resources.rscOnlyOneCell);
	public static final F1Exception.EType eLastSheet = new F1Exception.EType(Resources.class, Resources.rscLastSheet);
	public static final F1Exception.EType eBadExtractRange = new F1Exception.EType(Resources.class, Resources.rscBadExtractRange);
	public static final F1Exception.EType eOnlyCopyToActiveSheet = new F1Exception.EType(com.f1j.util.Resources.class, com.f1j.util.Resources.rscAdvancedFilterOnlyCopyToActiveSheet);

	/**
	 * A selection error with no type.
	 */
	public SelectionException()
	{
		super();
	}

	/**
	 * Takes one of the types declared here or in the base class.
	 */
	public SelectionException(F1Exception.EType type)
	{
		super(type);
	}
}
