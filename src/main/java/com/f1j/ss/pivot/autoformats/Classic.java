package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;

/**
 * The classic pivot layout. It adds no rules: the classic field buttons and row borders are drawn
 * by the FormatFactory, and only the head and tail default rules apply.
 */
public class Classic extends AbstractAutoFormat
{
	public Classic(AutoFormat autoFormat)
	{
		// No blank lines are put between items, unlike Report1.
		super(autoFormat, EBlankLines.none);
	}
}
