package com.f1j.ss.pivot;

import com.f1j.util.SharedConst;

/**
 * A field a rule or filter can refer to: a field of a pivot range (PivotField) or a field of a
 * pivot cache (CacheField).
 */
public interface AbstractField extends SharedConst
{
	/**
	 * A deleted field makes the rules that refer to it unused.
	 */
	boolean isDeleted();
}
