package com.f1j.ss.pivot;

import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter that picks the line items of some items of a field. The field is a pivot field (its
 * items are ItemImpl or Summary objects) or, for the cache-based rules of calculated items, a
 * cache field (its items are CacheItem objects). With no items the filter takes the whole field.
 * The apply flags are line-type bits (1 &lt;&lt; LineItem type, as the Filter masks); with none
 * set the filter takes lines of any type. The header flag tells that the field's header cells
 * are part of the selection.
 */
public class ItemFilter extends Filter
{
	private Rule m_rule;
	private AbstractField m_field;
	private boolean m_isHeaderSelected;
	private int m_applyFlags;
	/**
	 * Holds AbstractItem or CacheItem objects; lookups use contains, so equality decides
	 * membership.
	 */
	private List m_items = new ArrayList();

	/**
	 * As read from a file for a cache-based rule: the field and item indexes, resolved once the
	 * cache is read (finishRead).
	 */
	private int m_fieldIndex = -1;
	private int[] m_itemIndexes;

	/**
	 * For copies; copy() fills in the values.
	 */
	private ItemFilter()
	{
	}

	public ItemFilter(Rule rule, AbstractField field, boolean headerSelected)
	{
		m_rule = rule;
		m_field = field;
		m_isHeaderSelected = headerSelected;
	}

	/**
	 * A filter read from a file whose field and items are found by index in finishRead().
	 */
	ItemFilter(Rule rule, int fieldIndex, int[] itemIndexes, boolean headerSelected, int applyFlags)
	{
		m_rule = rule;
		m_fieldIndex = fieldIndex;
		m_itemIndexes = itemIndexes;
		m_isHeaderSelected = headerSelected;
		m_applyFlags = applyFlags;
	}

	/**
	 * The field and items are mapped to their copies in the destination.
	 */
	public void copy(Const src, CopyInfo info)
	{
		ItemFilter filter = (ItemFilter) src;
		m_rule = filter.m_rule;
		m_fieldIndex = filter.m_fieldIndex;
		// Cloned so the copy and the source never share one index array.
		m_itemIndexes = filter.m_itemIndexes == null ? null : filter.m_itemIndexes.clone();
		m_isHeaderSelected = filter.m_isHeaderSelected;
		m_applyFlags = filter.m_applyFlags;
		m_field = (AbstractField) Helpers.getDstCopy(filter.m_field, info);
		m_items = new ArrayList(filter.m_items.size());
		for (int i = 0; i < filter.m_items.size(); i++)
		{
			Object item = filter.m_items.get(i);
			// Shared objects are mapped to their destination copies; any other item is kept as the
			// same object.
			m_items.add(item instanceof com.f1j.util.SharedConst ? ((com.f1j.util.SharedConst) item).getDstCopy(info) : item);
		}
		super.copy(src, info);
	}

	protected boolean isItemFilter()
	{
		return true;
	}

	public boolean isHeaderSelected()
	{
		return m_isHeaderSelected;
	}

	AbstractField getAbstractField()
	{
		return m_field;
	}

	/*-------------------------------------------------------------------------
	 *	Items
	 *-----------------------------------------------------------------------*/

	public int getItemCount()
	{
		return m_items.size();
	}

	/**
	 * Adds an item of the field; an item already in the filter is not added twice.
	 */
	public void addItem(AbstractItem item)
	{
		// The contains check keeps the list free of duplicates, which matches() relies on.
		if (item != null && !m_items.contains(item))
			m_items.add(item);
	}

	/**
	 * Adds an item of the cache field of a cache-based rule.
	 */
	public void addItem(CacheItem item)
	{
		if (item != null && !m_items.contains(item))
			m_items.add(item);
	}

	/**
	 * Adds the item if the filter lacks it, else removes it.
	 */
	public void toggleItem(AbstractItem item)
	{
		// remove returns false when the item is absent, and only then is it added.
		if (!m_items.remove(item))
			m_items.add(item);
	}

	Object getItem(int index)
	{
		return m_items.get(index);
	}

	public boolean containsItem(Object item)
	{
		return m_items.contains(item);
	}

	/*-------------------------------------------------------------------------
	 *	Line types
	 *-----------------------------------------------------------------------*/

	public int getApplyFlags()
	{
		return m_applyFlags;
	}

	public void setApplyFlags(int flags)
	{
		m_applyFlags = flags;
	}

	/**
	 * Sets or clears the bit of a line type (LineItem.eTypeData for data lines).
	 */
	public void setAppliesTo(short lineType, boolean applies)
	{
		// One bit per line type: a type of 3 sets 1 << 3 = 0x8. Java masks the shift to five bits,
		// so type 32 would land on bit 0.
		if (applies)
			m_applyFlags |= 1 << lineType;
		else
			m_applyFlags &= ~(1 << lineType);
	}

	public void toggleAppliesTo(short lineType)
	{
		m_applyFlags ^= 1 << lineType;
	}

	/*-------------------------------------------------------------------------
	 *	Filter
	 *-----------------------------------------------------------------------*/

	/**
	 * True when the line item of the field's area at row or col (by the area's orientation)
	 * reaches the field, has a line type the filter takes, and shows one of its items there.
	 */
	boolean appliesToLineItems(final PivotRangeImpl pivotRange, final int row, final int col)
	{
		// a cache field (a calculated item's rule) is the range's field of that cache field
		PivotField field = m_field instanceof CacheField ? pivotRange.findField((CacheField) m_field)
			: m_field instanceof PivotField ? (PivotField) m_field : null;
		if (field == null)
			return false;
		if (!(field.getArea() instanceof RCArea))
			return false;
		RCArea area = (RCArea) field.getArea();
		int pos = area.isRow() ? row : col;
		// A row or column past the area's line items belongs to no line.
		if (pos < 0 || pos >= area.getNumLineItems())
			return false;
		LineItem line = area.getLineItem(pos);
		int offset = area.getFieldIndex(field);
		// An offset at or past the line's view index means the field is not shown on this line.
		if (offset < 0 || offset >= line.getMaxViewIndex() || offset >= line.getNumElements())
			return false;
		// The line type counts only at the line's own field; the fields above it name its parents.
		if (m_applyFlags != 0 && offset == line.getMaxViewIndex() - 1 && ((1 << line.getType()) & m_applyFlags) == 0)
			return false;
		Object element = line.getElement(offset);
		if (m_field instanceof CacheField)
			element = element instanceof ItemImpl ? ((ItemImpl) element).getCacheItem() : null;
		// An empty item list takes every element of the field.
		return m_items.isEmpty() || m_items.contains(element);
	}

	/**
	 * Marks the field and the filter's items hit for a rule evaluation. A filter whose items are
	 * all gone from the field hits nothing.
	 */
	boolean hitItems(final PivotRangeImpl pivotRange)
	{
		if (!(m_field instanceof PivotField))
			return false;
		PivotField field = (PivotField) m_field;
		if (field.getArea() == null)
			return false;
		// With no flags, 0xffff stands for every line type in the low 16 bits. The header bit is
		// the top bit, kept apart from the line-type bits.
		int mask = m_applyFlags == 0 ? 0xffff : m_applyFlags;
		if (m_isHeaderSelected)
			mask |= 0x80000000;
		if (m_items.isEmpty())
		{
			field.setHitItems();
			field.setHit(field.getHit() | mask);
			return true;
		}
		boolean hit = false;
		for (int i = 0; i < m_items.size(); i++)
		{
			AbstractItem item = (AbstractItem) m_items.get(i);
			// Summary items count as hit even though the field's item search does not find them.
			if (field.findItem(item) >= 0 || item.isSummary())
			{
				item.setHit();
				hit = true;
			}
		}
		if (hit)
			field.setHit(field.getHit() | mask);
		return hit;
	}

	/**
	 * Unused once the field is deleted or every item has gone.
	 */
	boolean isUnused()
	{
		if (m_field == null || m_field.isDeleted())
			return true;
		// A live field with no items, or a field that is not a pivot field, is never unused.
		if (m_items.isEmpty() || !(m_field instanceof PivotField))
			return false;
		PivotField field = (PivotField) m_field;
		for (int i = 0; i < m_items.size(); i++)
			if (field.findItem((AbstractItem) m_items.get(i)) >= 0)
				return false;
		return true;
	}

	/**
	 * Same field, flags and items (in any order).
	 */
	boolean matches(Filter other)
	{
		if (!(other instanceof ItemFilter))
			return false;
		ItemFilter filter = (ItemFilter) other;
		return m_field == filter.m_field
			&& m_applyFlags == filter.m_applyFlags
			&& m_items.size() == filter.m_items.size()
			&& m_items.containsAll(filter.m_items);
	}

	/**
	 * True when the filter is on the field and, if an item is given, takes that item.
	 */
	boolean anyMatch(AbstractField abstractField, AbstractItem item)
	{
		if (abstractField != m_field)
			return false;
		// A null item matches any filter on this field.
		return item == null || m_items.contains(item);
	}

	/**
	 * Marks the cache items of the filter used, so compacting the cache keeps them.
	 */
	void setItemsUsed()
	{
		for (int i = 0; i < m_items.size(); i++)
		{
			Object item = m_items.get(i);
			if (item instanceof CacheItem)
				((CacheItem) item).setUsed();
			else if (item instanceof ItemImpl && ((ItemImpl) item).getCacheItem() != null)
				((ItemImpl) item).getCacheItem().setUsed();
		}
	}

	/**
	 * The names of the items, separated by spaces, or the field's name when the filter takes the
	 * whole field. Names that need it are quoted.
	 */
	CharBuffer getName(final PivotRangeImpl pivotRange)
	{
		CharBuffer name = new CharBuffer();
		if (m_items.isEmpty())
		{
			// The field must be a PivotField or a CacheField here; any other kind fails the cast.
			CharBuffer fieldName = m_field instanceof PivotField ? ((PivotField) m_field).getName()
				: ((CacheField) m_field).getName();
			appendQuoted(name, fieldName);
			return name;
		}
		for (int i = 0; i < m_items.size(); i++)
		{
			if (i > 0)
				name.append(' ');
			Object item = m_items.get(i);
			CharBuffer itemName = item instanceof AbstractItem ? ((AbstractItem) item).getName()
				: ((CacheItem) item).getValueAsCharBuffer(pivotRange.getGroup());
			appendQuoted(name, itemName);
		}
		return name;
	}

	private static void appendQuoted(CharBuffer name, CharBuffer text)
	{
		if (text == null)
			return;
		boolean quote = false;
		for (int i = 0; i < text.m_nLength && !quote; i++)
			quote = !Character.isLetterOrDigit(text.m_chars[i]) && text.m_chars[i] != '_';
		if (quote)
			name.append('\'');
		name.append(text);
		if (quote)
			name.append('\'');
	}

	/**
	 * A record meets the criteria when its element of the field is one of the filter's items.
	 */
	boolean meetsCriteria(RCArea rcArea, LineItem.Record rec, int dataFieldCount)
	{
		// A filter taking the whole field, or a cache-based filter, lets every record through.
		if (m_items.isEmpty() || !(m_field instanceof PivotField))
			return true;
		int offset = rcArea.getFieldIndex((PivotField) m_field);
		// A field not placed in this area does not restrict the records.
		if (offset < 0)
			return true;
		return m_items.contains(rec.getObject(offset));
	}

	/**
	 * Once the cache is read, a filter read from a file finds its cache field and items by
	 * index; a filter on a cache field that was deleted loses its field, which makes it unused.
	 */
	void finishRead()
	{
		// Only a filter built by the index constructor, on a rule over a cache, is resolved here.
		if (m_field == null && m_itemIndexes != null && m_rule != null && m_rule.getFieldContainer() instanceof CacheImpl)
		{
			CacheImpl cache = (CacheImpl) m_rule.getFieldContainer();
			if (m_fieldIndex >= 0 && m_fieldIndex < cache.getFieldCount())
			{
				CacheField field = cache.getField(m_fieldIndex);
				m_field = field;
				for (int i = 0; i < m_itemIndexes.length; i++)
					if (m_itemIndexes[i] >= 0 && m_itemIndexes[i] < field.getNumItems())
						m_items.add(field.getItem(m_itemIndexes[i]));
			}
			// Cleared even when the field index was out of range. The filter then stays without a
			// field, which isUnused reports, and later calls do nothing here.
			m_itemIndexes = null;
		}
		else if (m_field instanceof CacheField && ((CacheField) m_field).isDeleted())
			m_field = null;
	}
}
