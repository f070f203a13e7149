package com.f1j.ss.pivot;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Value;

/**
 * An error value (such as #DIV/0!) of a cache field, held as its error code.
 */
public class CacheError extends CacheItem
{
	private int m_value;

	public CacheError(int value)
	{
		m_value = value;
	}

	public int getValue()
	{
		return m_value;
	}

	/**
	 * The key is the error code as an Integer.
	 */
	public Object getKey()
	{
		// findEquivalentItem also compares classes, so an error and a number with the same code
		// always stay separate items.
		return Integer.valueOf(m_value);
	}

	protected void getValue(Value value)
	{
		value.setError(m_value);
	}

	protected Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		return new CacheError(m_value);
	}

	protected void sharedCopy(Const src, CopyInfo copyInfo)
	{
		m_value = ((CacheError) src).m_value;
		super.sharedCopy(src, copyInfo);
	}
}
