package com.f1j.ss.report;

import com.f1j.ss.CalcIdentifier;

/**
 * A virtual name of a report: a name a formula in a band uses for the values a group tracks.
 */
public interface VirtualName extends CalcIdentifier
{
	/**
	 * The name formulas use for the tracked values.
	 */
	String getName();
}
