/*
 * Rectangle subtype whose newInstance and copy both throw UnsupportedOperationException, so it
 * cannot be duplicated through the Mutable copy interface.
 */
package com.f1j.chart;

import com.f1j.paint.Rectangle;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

public class RectangleInfo extends Rectangle
{

	public RectangleInfo()
	{
	}

	public final Mutable newInstance(CopyInfo copyinfo)
	{
		throw new UnsupportedOperationException();
	}

	public final void copy(Const const1, CopyInfo copyinfo)
	{
		throw new UnsupportedOperationException();
	}
}
