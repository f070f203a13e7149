package com.f1j.ss.pivot;

import com.f1j.util.F1Exception;

/**
* Thrown when an argument given to a pivot range is not valid.
*/
public class InvalidArgumentException extends com.f1j.util.InvalidArgumentException
{
	/**
	 * Each type names a message in Resources; the typed constructor reports that message.
	 */
	public static final F1Exception.EType eGeneric = new F1Exception.EType(Resources.class, Resources.rscPivot);
	/**
	 * Built from the same resource key as eInvalidSourceReference.
	 */
	public static final F1Exception.EType eIllegalRange = new F1Exception.EType(Resources.class, Resources.rscInvalidSourceReference);
	public static final F1Exception.EType eInvalidF1DataSource = new F1Exception.EType(Resources.class, Resources.rscInvalidF1DataSource);
	public static final F1Exception.EType eInvalidSourceReference = new F1Exception.EType(Resources.class, Resources.rscInvalidSourceReference);
	public static final F1Exception.EType eBadFormula = new F1Exception.EType(Resources.class, Resources.rscBadFormula);
	public static final F1Exception.EType eNoCustomTotalsAndCalcItems = new F1Exception.EType(Resources.class, Resources.rscNoCustomTotalsAndCalcItems);
	public static final F1Exception.EType eNoComplexSummariesAndCalcItems = new F1Exception.EType(Resources.class, Resources.rscNoComplexSummariesAndCalcItems);
	public static final F1Exception.EType eTwiceEnteredFieldsAndCalcItems = new F1Exception.EType(Resources.class, Resources.rscTwiceEnteredFieldsAndCalcItems);

	/**
	 * Without a type, the exception keeps whatever type the superclass gives by default.
	 */
	public InvalidArgumentException()
	{
		super();
	}

	/**
	 * Takes one of the types declared here.
	 */
	public InvalidArgumentException(F1Exception.EType type)
	{
		super(type);
	}
}
