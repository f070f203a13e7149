package com.f1j.ss.pivot.autoformats;

import com.f1j.ss.pivot.AbstractAutoFormat;
import com.f1j.ss.pivot.AutoFormat;

/**
 * The "none" auto format: the pivot range keeps the formats of its cells, so no rules are added.
 */
public class None extends AbstractAutoFormat
{
	public None(AutoFormat autoFormat)
	{
		super(autoFormat, EBlankLines.none);
	}
}
