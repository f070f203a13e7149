package com.f1j.drawing;

import com.f1j.util.Group;

/**
 * A DC that paints nothing and only answers measures (text extents, resolution) at the default
 * resolution, for layout without a device.
 */
public class DCDefaultInfo extends DC
{
	public DCDefaultInfo(Group group)
	{
	}
}
