package com.f1j.ss.pivot;

import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;

/**
 * A filter that picks line items by where they sit rather than by field or item: the area (row
 * or column), the position of the line's field among the area's fields, the position of the
 * line's item among its siblings, and the line types (see the Filter line-type masks). The
 * position masks use Rule.kPositionFirst, kPositionOdd, kPositionEven and kPositionLast; a field
 * mask of Rule.kPositionOnly1 (0) picks the field of an area that has only one field.
 */
public class PositionalFilter extends Filter
{
	private short m_eArea;
	private int m_fieldPositions;
	private int m_itemPositions;
	private int m_lineTypes;

	/**
	 * For copies; copy() fills in the values.
	 */
	private PositionalFilter()
	{
	}

	public PositionalFilter(short eArea, int fieldPositions, int itemPositions, int lineTypes)
	{
		m_eArea = eArea;
		m_fieldPositions = fieldPositions;
		m_itemPositions = itemPositions;
		m_lineTypes = lineTypes;
	}

	short getArea()
	{
		return m_eArea;
	}

	int getFieldPositions()
	{
		return m_fieldPositions;
	}

	int getItemPositions()
	{
		return m_itemPositions;
	}

	int getLineTypes()
	{
		return m_lineTypes;
	}

	public void copy(Const src, CopyInfo info)
	{
		// src must be a PositionalFilter; any other type throws ClassCastException here.
		PositionalFilter filter = (PositionalFilter) src;
		m_eArea = filter.m_eArea;
		m_fieldPositions = filter.m_fieldPositions;
		m_itemPositions = filter.m_itemPositions;
		m_lineTypes = filter.m_lineTypes;
		super.copy(src, info);
	}

	protected boolean isPositional()
	{
		return true;
	}

	/**
	 * The position bits of the index-th of count entries. The first and the last entry count
	 * only as first and last; the entries between are odd or even by their 1-based position.
	 */
	static int getPositionBits(int index, int count)
	{
		// Example with count 5: indices 0 to 4 give first, even, odd, even, last. With count 1,
		// index 0 is only first, never last.
		if (index == 0)
			return Rule.kPositionFirst;
		if (index == count - 1)
			return Rule.kPositionLast;
		// An even 0-based index is an odd 1-based position, hence the swap.
		return (index & 1) == 0 ? Rule.kPositionOdd : Rule.kPositionEven;
	}

	/**
	 * True when a position mask accepts the index-th of count entries.
	 */
	static boolean matchesPosition(int mask, int index, int count)
	{
		// The only-one mask is 0, which no AND test could match, so it is checked on its own and
		// the index plays no part.
		if (mask == Rule.kPositionOnly1)
			return count == 1;
		return (getPositionBits(index, count) & mask) != 0;
	}

	private RCArea getArea(PivotRangeImpl pivotRange)
	{
		// 2 selects the column area; every other value means the row area.
		return m_eArea == 2 ? pivotRange.getColumnArea() : pivotRange.getRowArea();
	}

	/**
	 * True when the line item at pos of the area passes all three tests.
	 */
	private boolean appliesToLine(RCArea area, int pos)
	{
		if (pos < 0 || pos >= area.getNumLineItems())
			return false;
		LineItem line = area.getLineItem(pos);
		// Line type t is selected by bit 1 << t of m_lineTypes.
		if (((1 << line.getType()) & m_lineTypes) == 0)
			return false;
		// The level is the position of the line's field in the area; a line with no view index is
		// taken as level 0.
		int level = line.getMaxViewIndex() - 1;
		if (!matchesPosition(m_fieldPositions, level < 0 ? 0 : level, area.getFieldCount()))
			return false;
		if (m_itemPositions == Rule.kPositionAll)
			return true;

		// The item position counts the lines of the same field under the same parent: a line
		// whose leading identical part is shorter than the level starts a new parent.
		int first = pos;
		// The walk stops on a line that breaks the shared prefix but keeps it, since that line is
		// the first of the parent group.
		while (first > 0 && area.getLineItem(first).getIdentical() >= level)
			first--;
		int last = pos;
		int count = area.getNumLineItems();
		while (last + 1 < count && area.getLineItem(last + 1).getIdentical() >= level)
			last++;
		int index = 0;
		int siblings = 0;
		for (int i = first; i <= last; i++)
		{
			LineItem li = area.getLineItem(i);
			// Only lines of the same level and type count, so lines of other types or deeper
			// levels in the group are skipped.
			if (li.getMaxViewIndex() - 1 == level && li.getType() == line.getType())
			{
				if (i < pos)
					index++;
				siblings++;
			}
		}
		return matchesPosition(m_itemPositions, index, siblings);
	}

	boolean appliesToLineItems(final PivotRangeImpl pivotRange, final int row, final int col)
	{
		// Column lines are indexed by col, row lines by row.
		return appliesToLine(getArea(pivotRange), m_eArea == 2 ? col : row);
	}

	/**
	 * Marks the fields of the area at the field positions hit for the line types, with their
	 * headers selected, and their items at the item positions (setHitItems), for a rule
	 * evaluation; true when some item is hit.
	 */
	boolean hitItems(final PivotRangeImpl pivotRange)
	{
		RCArea area = getArea(pivotRange);
		boolean hit = false;
		// Fields are visited from last to first; because of &&, setHitItems runs only for fields
		// whose position matches.
		for (int i = area.getFieldCount(); i-- > 0;)
		{
			PivotField field = area.getField(i);
			if (matchesPosition(m_fieldPositions, i, area.getFieldCount()) && field.setHitItems(m_itemPositions))
			{
				// Adds the line types and the top bit to the field's existing hit bits without
				// clearing any.
				field.setHit(field.getHit() | m_lineTypes | 0x80000000);
				hit = true;
			}
		}
		return hit;
	}

	/**
	 * A positional filter names no field or item, so it never goes out of use.
	 */
	boolean isUnused()
	{
		return false;
	}

	boolean matches(Filter other)
	{
		if (!(other instanceof PositionalFilter))
			return false;
		PositionalFilter filter = (PositionalFilter) other;
		// Two positional filters match when the area and all three masks are equal.
		return m_eArea == filter.m_eArea
			&& m_fieldPositions == filter.m_fieldPositions
			&& m_itemPositions == filter.m_itemPositions
			&& m_lineTypes == filter.m_lineTypes;
	}

	boolean anyMatch(AbstractField abstractField, AbstractItem item)
	{
		return false;
	}

	void setItemsUsed()
	{
	}

	/**
	 * The name gives the area and the three masks, for instance "R1:15:1".
	 */
	CharBuffer getName(final PivotRangeImpl pivotRange)
	{
		CharBuffer name = new CharBuffer();
		name.append(m_eArea == 2 ? 'C' : 'R');
		name.append(m_fieldPositions);
		name.append(':');
		name.append(m_itemPositions);
		name.append(':');
		name.append(m_lineTypes);
		return name;
	}

	/**
	 * Positions say nothing about a record's values, so every record meets the criteria.
	 */
	boolean meetsCriteria(RCArea rcArea, LineItem.Record rec, int dataFieldCount)
	{
		return true;
	}

	AbstractField getAbstractField()
	{
		return null;
	}

	void finishRead()
	{
	}
}
