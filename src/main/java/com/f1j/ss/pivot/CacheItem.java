package com.f1j.ss.pivot;

import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;
import com.f1j.util.IndexArray;
import com.f1j.util.Mutable;
import com.f1j.util.SharedIndexObj;
import com.f1j.util.Value;

/**
 * One distinct value of a pivot cache field. The subclasses hold the value by kind (text,
 * number, date, error, logical, blank). Items are kept in a CacheItem.Array, and their index
 * flags mark them used or unused while the cache is rebuilt.
 */
public abstract class CacheItem extends SharedIndexObj
{
	/**
	 * True for an item added by a calculated item formula rather than read from the data.
	 */
	private boolean m_bCalculated;

	/**
	 * True when the item no longer occurs in the data after a refresh.
	 */
	private boolean m_bMissing;

	public static class Array extends IndexArray
	{
		private CacheItem[] m_items; // pointer to data

		public Array()
		{
			super(CacheItem.class);
		}

		protected Mutable sharedNewInstance(CopyInfo copyInfo)
		{
			return new CacheItem.Array();
		}

		protected void setObjects(Object[] objs)
		{
			super.setObjects(objs);
			// This cast holds because the superclass was given CacheItem.class as the element type.
			m_items = (CacheItem[]) objs;
		}

		public CacheItem get(int index)
		{
			// There is no range check beyond the Java array's own.
			return m_items[index];
		}
	}

	protected CacheItem()
	{
	}

	/**
	 * @return the value that tells this item apart from the other items of its field.
	 */
	public abstract Object getKey();

	/**
	 * Puts the value of this item into value.
	 */
	protected abstract void getValue(Value value);

	/**
	 * @return the number of a numeric or date item; NaN for other items.
	 */
	public double getValueAsDouble()
	{
		return Double.NaN;
	}

	/**
	 * @return the text of the item, as shown in the pivot range.
	 */
	public CharBuffer getValueAsCharBuffer(Group group)
	{
		CharBuffer cb = new CharBuffer();
		Value value = new Value();
		getValue(value);
		// Formatted through the group's basic locale info, so the same item can read differently
		// in another locale.
		value.appendValue(cb, group, group.getBasicLocaleInfo());
		return cb;
	}

	public boolean isNumeric()
	{
		return false;
	}

	public boolean isCalculated()
	{
		return m_bCalculated;
	}

	protected void setIsCalculated(boolean calculated)
	{
		m_bCalculated = calculated;
	}

	public boolean isMissing()
	{
		return m_bMissing;
	}

	protected void setIsMissing(boolean missing)
	{
		m_bMissing = missing;
	}

	/**
	 * Marks the item as still in use, so compacting the field's items keeps it.
	 */
	public void setUsed()
	{
		setUsedIndexFlag();
	}

	/**
	 * Appends a number as general-format text.
	 */
	public static void appendNum(Group group, CharBuffer cb, double value)
	{
		// A fresh Value is used on each call, so nothing is shared between calls.
		Value v = new Value();
		v.setValue(value);
		v.appendValue(cb, group, group.getBasicLocaleInfo());
	}

	protected void sharedCopy(Const src, CopyInfo copyInfo)
	{
		CacheItem item = (CacheItem) src;
		m_bCalculated = item.m_bCalculated;
		m_bMissing = item.m_bMissing;
		// The item's own flags are copied before the superclass part.
		super.sharedCopy(src, copyInfo);
	}

	public String toString()
	{
		// A null key prints as "null".
		return String.valueOf(getKey());
	}
}
