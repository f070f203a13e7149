package com.f1j.ss.pivot;

import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of a text field group: the text of the group and the base items it gathers.
 */
public class CacheGroupString extends CacheString
{
	/**
	 * Member items in the order they were added, with no duplicates because addItem checks before
	 * adding.
	 */
	private final List m_items = new ArrayList();

	public CacheGroupString(CharBuffer name)
	{
		super(name);
	}

	public CacheGroupString(String name)
	{
		super(name);
	}

	/**
	 * Adds a base item to the group; an item already in it is not added twice.
	 */
	public void addItem(CacheItem item)
	{
		if (!m_items.contains(item))
			m_items.add(item);
	}

	public CacheItem getItem(int index)
	{
		return (CacheItem) m_items.get(index);
	}

	public int getItemCount()
	{
		return m_items.size();
	}

	/**
	 * Drops the base items a refresh left unused; returns the number of items left.
	 */
	public int removeUnusedItems()
	{
		// Walks backwards so that removing an item does not shift the items not yet checked.
		for (int i = m_items.size(); --i >= 0;)
			if (((CacheItem) m_items.get(i)).isUnusedIndexFlag())
				m_items.remove(i);
		return m_items.size();
	}

	protected Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		return new CacheGroupString(getValue());
	}

	/**
	 * The member items are mapped to their copies in the destination.
	 */
	protected void sharedCopy(Const src, CopyInfo copyInfo)
	{
		super.sharedCopy(src, copyInfo);
		CacheGroupString group = (CacheGroupString) src;
		// Cleared first, so copying onto a group that already has items replaces them rather than
		// appending.
		m_items.clear();
		for (int i = 0; i < group.m_items.size(); i++)
			m_items.add(((CacheItem) group.m_items.get(i)).getDstCopy(copyInfo));
	}
}
