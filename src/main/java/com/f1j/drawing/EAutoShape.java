package com.f1j.drawing;

/**
 * The kind of an AutoShape (see AutoShapeTypes).
 */
public final class EAutoShape extends com.f1j.util.Enum
{
	/**
	 * Has no constants of its own; any short value is taken.
	 */
	public EAutoShape(short sValue)
	{
		super(sValue);
	}
}
