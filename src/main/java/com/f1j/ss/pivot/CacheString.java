package com.f1j.ss.pivot;

import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.Value;

/**
 * A text value of a cache field. Calculated items are text items too.
 */
public class CacheString extends CacheItem
{
	private String m_value;

	public CacheString(String value)
	{
		// A null value is stored as "", so getKey and getValue never return null.
		m_value = value == null ? "" : value;
	}

	public CacheString(CharBuffer value)
	{
		// A null buffer also ends up as "".
		this(value == null ? null : value.toString());
	}

	public String getValue()
	{
		return m_value;
	}

	/**
	 * Relabels the item; used for the labels of label groups, which keep their identity.
	 */
	void setValue(String value)
	{
		m_value = value == null ? "" : value;
	}

	public Object getKey()
	{
		return m_value;
	}

	protected void getValue(Value value)
	{
		value.setText(m_value);
	}

	public CharBuffer getValueAsCharBuffer(Group group)
	{
		// The text is returned as it is, with no locale formatting, unlike the base method.
		return new CharBuffer(m_value);
	}

	public void setCalcItem(boolean calcItem)
	{
		setIsCalculated(calcItem);
	}

	protected Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		return new CacheString(m_value);
	}

	protected void sharedCopy(Const src, CopyInfo copyInfo)
	{
		// The text is copied before the superclass part.
		m_value = ((CacheString) src).m_value;
		super.sharedCopy(src, copyInfo);
	}
}
