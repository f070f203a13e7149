package com.f1j.ss;

import com.f1j.util.F1Exception;

/**
* Thrown when source data cannot be used (consolidation and matrix sources).
*/
public class InvalidDataException extends com.f1j.util.InvalidDataException
{
	/**
	 * Extends com.f1j.util.InvalidDataException of the same simple name; inside this package the
	 * short name means this class.
	 */
	public static final F1Exception.EType eNoSingleRowColumnSource = new F1Exception.EType(Resources.class, Resources.rscNoSingleRowColumnSource);
	public static final F1Exception.EType eMissingRowFieldName = new F1Exception.EType(Resources.class, Resources.rscMissingRowFieldName);
	public static final F1Exception.EType eMissingColumnFieldName = new F1Exception.EType(Resources.class, Resources.rscMissingColumnFieldName);
	/**
	 * Same message resource as InvalidArgumentException.eInvalidSourceReference, but a separate
	 * EType object; compare against the one of the class thrown.
	 */
	public static final F1Exception.EType eInvalidSourceReference = new F1Exception.EType(Resources.class, Resources.rscInvalidSourceReference);
	public static final F1Exception.EType eMatrixScriptError = new F1Exception.EType(Resources.class, Resources.rscMatrixScriptError);

	public InvalidDataException()
	{
		super();
	}

	/**
	 * Takes one of the types declared here or in the base class.
	 */
	public InvalidDataException(F1Exception.EType type)
	{
		super(type);
	}
}
