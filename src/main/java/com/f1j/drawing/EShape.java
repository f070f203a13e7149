package com.f1j.drawing;

/**
 * The type of a shape (see ShapeTypes).
 */
public final class EShape extends com.f1j.util.Enum
{
	/**
	 * Has no constants of its own; any short value is taken.
	 */
	public EShape(short sValue)
	{
		super(sValue);
	}
}
