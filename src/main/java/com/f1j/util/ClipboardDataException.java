package com.f1j.util;

/**
 * Thrown when the clipboard holds no data that can be pasted.
 */
public class ClipboardDataException extends F1Exception
{
	public static final F1Exception.EType eGeneric = new F1Exception.EType( F1Exception.utilResources(), Resources.rscErrorNothingToPaste );

	/**
	 * Only the generic nothing-to-paste type; no constructor takes another EType.
	 */
	public ClipboardDataException()
	{
		super( eGeneric );
	}
}
