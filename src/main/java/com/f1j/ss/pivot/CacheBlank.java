package com.f1j.ss.pivot;

import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Value;

/**
 * The blank (empty) value of a cache field. A field holds at most one.
 */
public class CacheBlank extends CacheItem
{
	/**
	 * All blank items share this key, so they compare equal.
	 */
	private static final Object s_key = new Object()
	{
		public String toString()
		{
			return "";
		}
	};

	public CacheBlank()
	{
	}

	public Object getKey()
	{
		// Every blank returns this one key, so any two blanks compare equal.
		return s_key;
	}

	protected void getValue(Value value)
	{
		// The value is empty, not zero and not an empty string.
		value.setEmpty();
	}

	protected Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		return new CacheBlank();
	}
}
