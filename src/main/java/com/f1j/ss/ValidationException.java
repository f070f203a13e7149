package com.f1j.ss;

import com.f1j.util.F1Exception;

/**
* Thrown when an entry fails a cell's validation rule.
*/
public class ValidationException extends F1Exception
{
	/**
	 * Each type is keyed by a resource id in Resources.
	 */
	public static final F1Exception.EType eValidationFailed = new F1Exception.EType(Resources.class, Resources.rscValidationFailed);
	public static final F1Exception.EType eValidationRuleFailed = new F1Exception.EType(Resources.class, Resources.rscValidationRuleFailed);
	public static final F1Exception.EType eBadValidationRule = new F1Exception.EType(Resources.class, Resources.rscBadValidationRule);
	public static final F1Exception.EType eNoFormulaWithValidationRule = new F1Exception.EType(Resources.class, Resources.rscNoFormulaWithValidationRule);

	public ValidationException()
	{
		super();
	}

	/**
	 * Takes one of the types declared here or in the base class.
	 */
	public ValidationException(F1Exception.EType type)
	{
		super(type);
	}
}
