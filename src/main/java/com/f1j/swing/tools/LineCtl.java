package com.f1j.swing.tools;

import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * A horizontal or vertical etched line in a dialog layout.
 */
public class LineCtl extends JSeparator
{
	public LineCtl(boolean bVertical)
	{
		super(bVertical ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
	}

	public boolean isVertical()
	{
		// This reads the separator's current orientation, so a later setOrientation counts too.
		return getOrientation() == SwingConstants.VERTICAL;
	}
}
