package com.f1j.drawing;

/**
 * A move of a shape in the z-order: one step or all the way, to the front or the back.
 */
public final class EZOrder extends com.f1j.util.Enum
{
	/**
	 * The four moves hold the values 0 to 3. An EZOrder made with another value is none of them.
	 */
	public static final EZOrder eBringForward = new EZOrder((short) 0);
	public static final EZOrder eBringToFront = new EZOrder((short) 1);
	public static final EZOrder eSendBackward = new EZOrder((short) 2);
	public static final EZOrder eSendToBack = new EZOrder((short) 3);

	public EZOrder(short sValue)
	{
		super(sValue);
	}
}
