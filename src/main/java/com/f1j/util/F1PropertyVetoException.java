package com.f1j.util;

/**
 * Thrown when a listener vetoes a change to a property.
 */
public class F1PropertyVetoException extends F1Exception
{
	/**
	 * The default type uses the invalid operation message, since a veto refuses the change.
	 */
	public static final F1Exception.EType eGeneric = new F1Exception.EType( F1Exception.utilResources(), Resources.rscInvalidOperationException );

	public F1PropertyVetoException()
	{
		// Uses the invalid operation message.
		super( eGeneric );
	}

	/**
	 * Takes one of the types declared here or in a subclass.
	 */
	public F1PropertyVetoException( F1Exception.EType eType )
	{
		super( eType );
	}
}
