package com.f1j.ss.pivot;

import com.f1j.util.Group;

/**
 * Walks the line items (or the field titles) of the pivot area a range selects. Iterators are
 * pooled per group: init() readies one for a range and release() gives it back.
 */
abstract class ItemIterator
{
	/**
	 * Fixed at construction; the pool keeps each iterator with its group.
	 */
	private final Group m_group;
	private RangeImpl m_range;

	protected ItemIterator(Group group)
	{
		m_group = group;
	}

	void init(RangeImpl range)
	{
		m_range = range;
	}

	void release()
	{
		// Drops the range so a pooled iterator holds none; getRange() and getPivotRange() give
		// null until the next init().
		m_range = null;
	}

	Group getGroup()
	{
		return m_group;
	}

	RangeImpl getRange()
	{
		return m_range;
	}

	PivotRangeImpl getPivotRange()
	{
		// Null before init() and after release().
		return m_range == null ? null : m_range.getPivotRange();
	}

	/** Readies the walk; the selection must lie in one area of the pivot range. */
	abstract void start();

	/** Moves to the next line item; false at the end. */
	abstract boolean next();

	abstract boolean isFieldTitles();

	abstract AreaImpl getPivotArea();

	abstract LineItem getLineItem();

	abstract int getLineItemIndex();

	abstract int getFieldIndex(PivotField pivotField);

	abstract int getFieldCount();

	abstract int getDataFieldIndex();

	abstract AbstractItem getItem(int n);

	abstract PivotField getField(int n);

	abstract short getItemType();

	abstract int getFirstSelectedFieldIndex();

	abstract int getLastSelectedFieldIndex();

	abstract int getMaxViewIndex();
}
