package com.f1j.ss;

import com.f1j.util.F1Exception;

/**
* Thrown when a change conflicts with data already in the book (merged cells, array formulas, frozen panes).
*/
public class DataConflictException extends com.f1j.util.DataConflictException
{
	/**
	 * Each type ties the exception to a message in Resources. All are single shared instances,
	 * made when the class is loaded, for the EType constructor.
	 */
	public static final F1Exception.EType eFreezePanesConflict = new F1Exception.EType(Resources.class, Resources.rscFreezePanesConflict);
	public static final F1Exception.EType ePartialArrayFormula = new F1Exception.EType(Resources.class, Resources.rscPartialArrayFormula);
	public static final F1Exception.EType ePartialMergedCell = new F1Exception.EType(Resources.class, Resources.rscPartialMergedCell);
	public static final F1Exception.EType eCopyPasteOverlap = new F1Exception.EType(Resources.class, Resources.rscCopyPasteOverlap);
	public static final F1Exception.EType ePasteOverflowsSheet = new F1Exception.EType(Resources.class, Resources.rscPasteOverflowsSheet);
	public static final F1Exception.EType eInsertShiftOffWorkbook = new F1Exception.EType(Resources.class, Resources.rscInsertShiftOffWorkbook);
	public static final F1Exception.EType eInvalidObject = new F1Exception.EType(Resources.class, Resources.rscErrorInvalidObjectType);
	public static final F1Exception.EType eBadExtractRange = new F1Exception.EType(Resources.class, Resources.rscBadExtractRange);

	public DataConflictException()
	{
		super();
	}

	/**
	 * Takes one of the types declared here or in the base class.
	 */
	public DataConflictException(F1Exception.EType type)
	{
		super(type);
	}
}
