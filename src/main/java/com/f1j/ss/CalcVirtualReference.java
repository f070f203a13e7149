package com.f1j.ss;

import com.f1j.util.StringToken;

/**
 * A reference to data-extension values by name (a virtual name within a grouping) that is
 * resolved to cells when a report is filled.
 */
public interface CalcVirtualReference
{
	/**
	 * Told of each virtual reference the calc engine makes while data extensions are resolved.
	 */
	interface BuilderListener
	{
		/**
		 * Called with each reference as it is made.
		 */
		void onCreate(CalcVirtualReference vref);
	}

	/**
	 * The virtual name as source spells it; with no source, as stored.
	 */
	StringToken getVirtualName(CalcIdentifierSource source);

	/**
	 * The grouping name as source spells it; with no source, as stored.
	 */
	StringToken getGroupName(CalcIdentifierSource source);

	/**
	 * The reference resolved within region.
	 */
	CalcVirtualReference resolve(Region region);
}
