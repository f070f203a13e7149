package com.f1j.drawing;

/**
 * A mouser that places shapes: it tracks the pointer from press to release and draws the outline.
 */
abstract class PlacementMouser extends com.f1j.mvc.Mouser
{
	protected PlacementMouser(Controller c, short cursor, boolean bFineGrain)
	{
		super(null, cursor, bFineGrain);
	}
}
