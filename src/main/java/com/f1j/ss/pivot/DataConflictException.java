package com.f1j.ss.pivot;

import com.f1j.util.F1Exception;

/**
* Thrown when a change to a pivot range conflicts with its present layout or data.
*/
public class DataConflictException extends com.f1j.ss.DataConflictException
{
	/**
	 * Each type pairs the Resources class with one message key, and the type is passed to the
	 * constructor below.
	 */
	public static final F1Exception.EType eGeneric = new F1Exception.EType(Resources.class, Resources.rscIllegalPivot);
	public static final F1Exception.EType ePartialChange = new F1Exception.EType(Resources.class, Resources.rscPartialChange);
	public static final F1Exception.EType eNoNullName = new F1Exception.EType(Resources.class, Resources.rscNoNullName);
	public static final F1Exception.EType eNoFormulasAllowed = new F1Exception.EType(Resources.class, Resources.rscNoFormulasAllowed);
	public static final F1Exception.EType eCannotChangeThisPart = new F1Exception.EType(Resources.class, Resources.rscCannotChangeThisPart);
	public static final F1Exception.EType eNotAnItem = new F1Exception.EType(Resources.class, Resources.rscNotAnItem);
	/**
	 * DateFieldGroup.resetEntries2 throws this when the initial date is after the final date.
	 */
	public static final F1Exception.EType eEndingLessThanStart = new F1Exception.EType(Resources.class, Resources.rscEndingLessThanStart);
	public static final F1Exception.EType eIncrementNotPositive = new F1Exception.EType(Resources.class, Resources.rscIncrementNotPositive);
	public static final F1Exception.EType eAllItemsHidden = new F1Exception.EType(Resources.class, Resources.rscAllItemsHidden);
	public static final F1Exception.EType eBadFormula = new F1Exception.EType(Resources.class, Resources.rscBadFormula);
	/**
	 * DateFieldGroup.resetEntries2 throws this when the labels would number more than 32500.
	 */
	public static final F1Exception.EType eTooManyItems = new F1Exception.EType(Resources.class, Resources.rscTooManyItems);
	public static final F1Exception.EType eTooManyColumnItems = new F1Exception.EType(Resources.class, Resources.rscTooManyColumnItems);
	public static final F1Exception.EType eItemFormulaWithIndexName = new F1Exception.EType(Resources.class, Resources.rscItemFormulaWithIndexName);
	public static final F1Exception.EType eFieldNotInPageArea = new F1Exception.EType(Resources.class, Resources.rscFieldNotInPageArea);
	public static final F1Exception.EType eFieldNotCalcField = new F1Exception.EType(Resources.class, Resources.rscFieldNotCalcField);
	public static final F1Exception.EType eCannotSummarizeCalcField = new F1Exception.EType(Resources.class, Resources.rscCannotSummarizeCalcField);
	public static final F1Exception.EType eNotOverwritingValues = new F1Exception.EType(Resources.class, Resources.rscNotOverwritingValues);

	/**
	 * This constructor carries no type.
	 */
	public DataConflictException()
	{
		super();
	}

	/**
	 * Takes one of the types declared here.
	 */
	public DataConflictException(F1Exception.EType type)
	{
		super(type);
	}
}
