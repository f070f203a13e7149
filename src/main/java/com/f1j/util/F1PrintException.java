package com.f1j.util;

/**
 * Thrown when printing fails.
 */
public class F1PrintException extends F1Exception
{
	/**
	 * The default type reports that the printer could not be set up.
	 */
	public static final F1Exception.EType eGeneric = new F1Exception.EType( F1Exception.utilResources(), Resources.rscErrorUnableToInitializePrinter );

	public F1PrintException()
	{
		super( eGeneric );
	}

	/**
	 * Takes one of the types declared here or in a subclass.
	 */
	public F1PrintException( F1Exception.EType eType )
	{
		super( eType );
	}
	/**
	 * The type for a print job that has no content to print.
	 */
	public static final F1Exception.EType eNothingToPrint = new F1Exception.EType( F1Exception.utilResources(), Resources.rscErrorNothingToPrint );

	/**
	 * Only the cause's message is passed on as the detail text; a null cause gives a null detail.
	 */
	public F1PrintException( Throwable cause )
	{
		super( eGeneric, cause == null ? null : cause.getMessage() );
	}
}
