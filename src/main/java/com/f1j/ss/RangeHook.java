package com.f1j.ss;

/**
 * A part of the program that follows a range (RangeImpl) and may take over its calls, such as
 * the pivot range selection. The range asks each hook how it relates to the range's areas
 * (checkSSRange gives one of RangeImpl.Hook's values) and hands its calls to the API of the
 * controlling or overlapping hooks.
 */
public interface RangeHook
{
	/**
	 * How the hook relates to the range: RangeImpl.Hook.eHookNone, eHookOverlaps or
	 * eHookContains.
	 */
	short checkSSRange();

	/**
	 * The calls the hook makes in the range's place.
	 */
	RangePvt getSSRangeAPI();

	/**
	 * The range changed; what the hook derived from it must be worked out again.
	 */
	void invalidate();

	/**
	 * The hook no longer relates to the range.
	 */
	void clear();

	/**
	 * The hook stopped controlling the range.
	 */
	void unhook();

	/**
	 * Makes the range's areas again from the hook's own description of them.
	 */
	void updateSSRange();
}
