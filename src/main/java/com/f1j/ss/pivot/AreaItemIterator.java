/*
 * Walks the line items of the one pivot area that a spreadsheet range selects. Instances are
 * pooled per Group on a linked free list: getAreaItemIterator pops or creates one and initialises
 * it, and release clears it and pushes it back. After init, start picks and validates the pivot
 * area, then next steps through each sheet area's line items in turn while the getters read the
 * current one.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.TAreaConst;
import com.f1j.util.Group;
import com.f1j.util.GroupLocal;

public class AreaItemIterator extends ItemIterator implements AreaConstants
{
	private AreaItemIterator m_next;

	private AreaItemIterator(Group g)
	{
		super(g);
	}

	/**
	 * Each Group gets a one-element array whose slot is the head of that group's free list.
	 */
	private static GroupLocal s_factory = new GroupLocal()
	{
		protected Object initialValue(Group g)
		{
			return new AreaItemIterator[1];
		}
	};

	static AreaItemIterator getAreaItemIterator(Group g, RangeImpl range)
	{
		AreaItemIterator retval;
		AreaItemIterator[] head = (AreaItemIterator[])s_factory.get(g);
		if(head[0] == null)
		{
			retval = new AreaItemIterator(g);
		}
		else
		{
			retval = head[0];
			head[0] = retval.m_next;
			retval.m_next = null;
		}
		retval.init(range);

		return retval;
	}

	void init(RangeImpl range)
	{
		super.init(range);
		m_ssRange = getRange().getSSRange();
	}

	/**
	 * References are cleared before the push, so a pooled iterator keeps no range, area or line
	 * item alive.
	 */
	void release()
	{
		m_ssRange = null;
		m_pivotArea = null;
		m_lineItem = null;

		AreaItemIterator[] head = (AreaItemIterator[])s_factory.get(getGroup());
		m_next = head[0];
		head[0] = this;

		super.release();
	}

	void start()
	{
		PivotRangeImpl pivotRange = getPivotRange();

		m_bValidRange = pivotRange != null && (m_ssRange.getAreaCount() > 0);
		m_pivotArea = null;
		if(m_bValidRange)
		{
			// Takes the first pivot area, in sheet-area then pivot-area order, that the range
			// intersects and that can iterate it or sees it as field titles.
			for(int nSSArea = 0; m_pivotArea == null && nSSArea < m_ssRange.getAreaCount(); nSSArea++)
			{
				final TAreaConst area = m_ssRange.getAreaConst(nSSArea);
				for(int nArea = 0; m_pivotArea == null && nArea < pivotRange.getAreaCount(); nArea++)
				{
					final AreaImpl pivotArea = pivotRange.getArea(nArea);
					if(pivotArea.iterationIntersects(area) && (pivotArea.canIterate(area) || pivotArea.isFieldTitle(area)))
					{
						m_pivotArea = pivotArea;
					}
				}
			}
			m_bValidRange &= (m_pivotArea != null);

			// The range is invalid if any other pivot area conflicts with any of the sheet areas.
			for(int nSSArea = 0; m_bValidRange && nSSArea < m_ssRange.getAreaCount(); nSSArea++)
			{
				final TAreaConst area = m_ssRange.getAreaConst(nSSArea);
				for(int nArea = 0; m_bValidRange && nArea < pivotRange.getAreaCount(); nArea++)
				{
					final AreaImpl pivotArea = pivotRange.getArea(nArea);
					m_bValidRange &= (pivotArea == m_pivotArea || !pivotArea.iterationConflicts(area));
				}
			}

			m_bFieldTitles = (m_bValidRange && m_pivotArea.isFieldTitle(m_ssRange.getAreaConst(0)));
			for(int nSSArea = 1; m_bValidRange && nSSArea < m_ssRange.getAreaCount(); nSSArea++)
			{
				// All sheet areas must agree on being field titles: with answers true, true,
				// false, the third clears both flags, and a mix makes the range invalid.
				m_bFieldTitles &= (m_bValidRange &= m_bFieldTitles == m_pivotArea.isFieldTitle(m_ssRange.getAreaConst(nSSArea)));
			}
		}

		if(m_bValidRange)
		{
			// Starts the first index above any field index and the last at -1, so the min and max
			// over the sheet areas give the selected span.
			m_nFirstFieldIndex = m_pivotArea.getFieldCount() + 1;
			m_nLastFieldIndex = -1;
			for(int nSSArea = 0; nSSArea < m_ssRange.getAreaCount(); nSSArea++)
			{
				final TAreaConst area = m_ssRange.getAreaConst(nSSArea);
				m_nFirstFieldIndex = Math.min(m_nFirstFieldIndex, m_pivotArea.getFirstFieldIndex(area));
				m_nLastFieldIndex = Math.max(m_nLastFieldIndex, m_pivotArea.getLastFieldIndex(area));
			}

			// m_nArea at -1 makes the first next() call go straight to nextSSArea.
			m_nLineItem = m_nLastLineItem = m_nFirstLineItem = -1;
			m_nArea = -1;
		}
	}

	/**
	 * Advances to the next sheet area and loads its first and last line item indexes; the pivot
	 * area is cast to RCArea.
	 */
	private boolean nextSSArea()
	{
		if(++m_nArea >= m_ssRange.getAreaCount())
			return false;
		final TAreaConst area = m_ssRange.getAreaConst(m_nArea);
		RCArea pivotArea = (RCArea)m_pivotArea;
		m_nLineItem = m_nFirstLineItem = pivotArea.getFirstLineItem(area);
		m_nLastLineItem = pivotArea.getLastLineItem(area);
		return true;
	}

	boolean next()
	{
		// Short-circuit order: stay in the current sheet area while the index is within its last
		// line item, otherwise move to the next area; returns false once every area is used.
		if(m_nArea >= 0 && ++m_nLineItem <= m_nLastLineItem || nextSSArea())
		{
			m_lineItem = ((RCArea)m_pivotArea).getLineItem(m_nLineItem);
			return true;
		}
		return false;
	}

	AreaImpl getPivotArea()
	{
		return m_pivotArea;
	}

	boolean isFieldTitles()
	{
		return m_bFieldTitles;
	}

	LineItem getLineItem()
	{
		return m_lineItem;
	}

	int getLineItemIndex()
	{
		return m_nLineItem;
	}

	int getFieldIndex(PivotField pivotField)
	{
		return m_pivotArea.getFieldIndex(pivotField);
	}

	int getFieldCount()
	{
		return m_pivotArea.getFieldCount();
	}

	int getDataFieldIndex()
	{
		return m_pivotArea.getDataFieldIndex();
	}

	AbstractItem getItem(int n)
	{
		return m_lineItem.getElement(n);
	}

	PivotField getField(int n)
	{
		return m_pivotArea.getField(n);
	}

	short getItemType()
	{
		return m_lineItem.getType();
	}

	int getFirstSelectedFieldIndex()
	{
		return m_nFirstFieldIndex;
	}

	int getLastSelectedFieldIndex()
	{
		return m_nLastFieldIndex;
	}

	int getMaxViewIndex()
	{
		return m_lineItem.getMaxViewIndex();
	}

	private boolean m_bValidRange;
	private com.f1j.ss.RangeImpl m_ssRange;
	private int m_nArea;
	private AreaImpl m_pivotArea;
	private boolean m_bFieldTitles;
	private int m_nFirstFieldIndex, m_nLastFieldIndex;
	private int m_nFirstLineItem, m_nLastLineItem;
	private int m_nLineItem;
	private LineItem m_lineItem;
}
