package com.f1j.ss.pivot;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Value;

/**
 * A numeric value of a cache field.
 */
public class CacheDouble extends CacheItem
{
	private double m_value;

	public CacheDouble(double value)
	{
		m_value = value;
	}

	public double getValueAsDouble()
	{
		return m_value;
	}

	public boolean isNumeric()
	{
		return true;
	}

	public Object getKey()
	{
		// The key is compared with equals, so NaN matches NaN, while 0.0 and -0.0 are different
		// keys and make separate items.
		return new Double(m_value);
	}

	protected void getValue(Value value)
	{
		value.setValue(m_value);
	}

	protected Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		return new CacheDouble(m_value);
	}

	protected void sharedCopy(Const src, CopyInfo copyInfo)
	{
		m_value = ((CacheDouble) src).m_value;
		super.sharedCopy(src, copyInfo);
	}
}
