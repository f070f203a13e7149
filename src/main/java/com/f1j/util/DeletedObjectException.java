package com.f1j.util;

/**
 * Unchecked: thrown when an object that was deleted is used (PivotField's checks throw it from
 * methods that declare nothing), with the message of rscDeletedObjectException.
 */
public class DeletedObjectException extends IllegalStateException
{
	public static final F1Exception.EType eGeneric = new F1Exception.EType( F1Exception.utilResources(), Resources.rscDeletedObjectException );

	/**
	 * Kept because IllegalStateException has no place for the resource type.
	 */
	private final F1Exception.EType m_eType;

	public DeletedObjectException()
	{
		this( eGeneric );
	}

	/**
	 * Takes one of the types declared here or in a subclass.
	 */
	public DeletedObjectException( F1Exception.EType eType )
	{
		m_eType = eType;
	}

	public String getMessage()
	{
		// Looked up with no group, so the message is always in the default locale.
		return m_eType.getMessage( null );
	}
}
