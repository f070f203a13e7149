package com.f1j.util;

/**
 * Thrown when a protected book, sheet or cell is to be changed.
 */
public class AccessDeniedException extends F1Exception
{
	public static final F1Exception.EType eGeneric = new F1Exception.EType( F1Exception.utilResources(), Resources.rscAccessDeniedException );

	/**
	 * Uses the generic message; pass one of the specific types for locked cells, a protected book
	 * or sheet, or a wrong password.
	 */
	public AccessDeniedException()
	{
		super( eGeneric );
	}

	/**
	 * Takes one of the types declared here or in a subclass.
	 */
	public AccessDeniedException( F1Exception.EType eType )
	{
		super( eType );
	}
	/**
	 * Each type pairs the util resources with the message key shown for it.
	 */
	public static final F1Exception.EType eLockedCells = new F1Exception.EType( F1Exception.utilResources(), Resources.rscErrorLockedCellsCannotBeModified );
	public static final F1Exception.EType eBookIsProtected = new F1Exception.EType( F1Exception.utilResources(), Resources.rscErrorLockedDocumentCannotBeModified );
	public static final F1Exception.EType eSheetIsProtected = new F1Exception.EType( F1Exception.utilResources(), Resources.rscErrorCannotPerformOnProtectedSheet );
	public static final F1Exception.EType eInvalidPassword = new F1Exception.EType( F1Exception.utilResources(), Resources.rscErrorInvalidPassword );
}
