package com.f1j.util;

/**
 * Thrown when a feature is not supported for the object.
 */
public class UnsupportedFeatureException extends F1Exception
{
	/**
	 * The type the no-argument constructor uses: the util resources' unsupported-feature message.
	 */
	public static final F1Exception.EType eGeneric = new F1Exception.EType( F1Exception.utilResources(), Resources.rscErrorUnsupportedFeature );

	public UnsupportedFeatureException()
	{
		super( eGeneric );
	}

	/**
	 * Takes one of the types declared here or in a subclass.
	 */
	public UnsupportedFeatureException( F1Exception.EType eType )
	{
		super( eType );
	}
}
