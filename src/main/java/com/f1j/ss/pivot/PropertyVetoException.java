package com.f1j.ss.pivot;

import com.f1j.util.F1Exception;

/**
* Thrown when a listener vetoes a change to a pivot field or group.
*/
public class PropertyVetoException extends com.f1j.util.F1PropertyVetoException
{
	public static final F1Exception.EType eFieldUsedMultipleTimes = new F1Exception.EType(Resources.class, Resources.rscFieldUsedMultipleTimes);
	public static final F1Exception.EType eCannotUseCustomSubtotals = new F1Exception.EType(Resources.class, Resources.rscCannotUseCustomSubtotals);
	/**
	 * This type shares the rscIllegalPivot message.
	 */
	public static final F1Exception.EType eCannotUseAlternateBifStorage = new F1Exception.EType(Resources.class, Resources.rscIllegalPivot);

	/**
	 * Carries no type; the other constructor takes one of the constants above.
	 */
	public PropertyVetoException()
	{
		super();
	}

	/**
	 * Takes one of the types declared here.
	 */
	public PropertyVetoException(F1Exception.EType type)
	{
		super(type);
	}
}
