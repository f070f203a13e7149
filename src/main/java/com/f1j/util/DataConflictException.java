package com.f1j.util;

/**
 * Thrown when a change conflicts with data already present.
 */
public class DataConflictException extends F1Exception
{
	/**
	 * The message is the generic invalid-operation text of the util resources.
	 */
	public static final F1Exception.EType eGeneric = new F1Exception.EType( F1Exception.utilResources(), Resources.rscInvalidOperationException );

	public DataConflictException()
	{
		super( eGeneric );
	}

	/**
	 * Takes one of the types declared here or in a subclass.
	 */
	public DataConflictException( F1Exception.EType eType )
	{
		super( eType );
	}
}
