package com.f1j.drawing;

/**
 * The placement of a shape independent of its client: position and size, and how it follows the
 * cells it lies on.
 */
public abstract class ShapeAnchor
{
	/**
	 * How a shape follows the cells under it.
	 */
	public static final class EPlacement extends com.f1j.util.Enum
	{
		public EPlacement(short sValue)
		{
			super(sValue);
		}
	}

	/**
	 * A placement is known only by its short value, so the three values must stay distinct.
	 */
	public static final EPlacement eMoveAndSize = new EPlacement((short) 0);
	public static final EPlacement eMove = new EPlacement((short) 1);
	public static final EPlacement eFreeFloating = new EPlacement((short) 2);
}
