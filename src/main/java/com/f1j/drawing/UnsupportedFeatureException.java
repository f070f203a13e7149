package com.f1j.drawing;

import com.f1j.util.F1Exception;

/**
 * Thrown when a drawing operation is not supported for the object: a shape range, a grouped
 * shape or the object's kind.
 */
public class UnsupportedFeatureException extends com.f1j.util.UnsupportedFeatureException
{
	/**
	 * All three share one message; only the type tells the cases apart.
	 */
	public static final F1Exception.EType eNotSupportedByShapeRange = new F1Exception.EType(com.f1j.util.Resources.class, com.f1j.util.Resources.rscErrorUnsupportedFeature);
	public static final F1Exception.EType eNotSupportedByGroupedShape = new F1Exception.EType(com.f1j.util.Resources.class, com.f1j.util.Resources.rscErrorUnsupportedFeature);
	public static final F1Exception.EType eNotSupportedByObject = new F1Exception.EType(com.f1j.util.Resources.class, com.f1j.util.Resources.rscErrorUnsupportedFeature);

	public UnsupportedFeatureException()
	{
	}

	public UnsupportedFeatureException(F1Exception.EType eType)
	{
		super(eType);
	}
}
