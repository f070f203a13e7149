package com.f1j.util;

/**
 * The class group of the user interface resources (RscBase.UIClassGroup), known to every
 * Resources class.
 */
public interface RscClassGroups
{
	/**
	 * One group serves all UI resource classes, so their localized classes share one cache.
	 */
	RscBase.ClassGroup s_uiClassGroup = new RscBase.ClassGroup( "ui" );
}
