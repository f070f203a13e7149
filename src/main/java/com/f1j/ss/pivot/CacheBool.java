package com.f1j.ss.pivot;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Value;

/**
 * A logical (TRUE or FALSE) value of a cache field.
 */
public class CacheBool extends CacheItem
{
	private boolean m_value;

	public CacheBool(boolean value)
	{
		m_value = value;
	}

	public boolean getValueAsBoolean()
	{
		return m_value;
	}

	public Object getKey()
	{
		// Equal values give equal Boolean keys, so TRUE and FALSE each match only themselves.
		return Boolean.valueOf(m_value);
	}

	protected void getValue(Value value)
	{
		value.setValue(m_value);
	}

	protected Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		return new CacheBool(m_value);
	}

	protected void sharedCopy(Const src, CopyInfo copyInfo)
	{
		m_value = ((CacheBool) src).m_value;
		// The value is copied here, and the base class then copies its own state.
		super.sharedCopy(src, copyInfo);
	}
}
