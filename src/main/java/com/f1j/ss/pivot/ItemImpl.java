package com.f1j.ss.pivot;

import com.f1j.util.AccessDeniedException;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.IndexArray;
import com.f1j.util.Locale;
import com.f1j.util.Mutable;
import com.f1j.util.SharedIndexObj;
import com.f1j.util.StringComparator;

/**
 * An item of a row, column or page field. A data item (type 0, LineItem.eTypeData) stands for
 * one value of the field's cache field; the other types are the field's subtotal items, with the
 * subtotal types of LineItem. An item may carry an alias that replaces the value's text.
 */
public class ItemImpl extends SharedIndexObj implements AbstractItem
{
	private final FieldImpl m_field;
	private short m_type;
	private CacheItem m_cacheItem;
	private CharBuffer m_alias;

	private boolean m_isHidden;
	private boolean m_hasHiddenDetail;
	private boolean m_isMissing;
	private boolean m_isCalcItem;
	private boolean m_isNameReferenceTarget;
	private boolean m_isHit;

	/**
	 * The item at the slot of this item's cache item, set by FieldImpl.setIndirectCacheRefs.
	 */
	private transient ItemImpl m_indirectItem;
	private transient API m_api;

	/**
	 * A list of the items of a field.
	 */
	public static class Array extends IndexArray
	{
		/**
		 * A typed view of the superclass's object array, refreshed each time setObjects replaces
		 * it.
		 */
		private ItemImpl[] m_items; // pointer to data

		public Array()
		{
			super(ItemImpl.class);
		}

		protected Mutable sharedNewInstance(CopyInfo copyInfo)
		{
			return new ItemImpl.Array();
		}

		protected void setObjects(Object[] objs)
		{
			super.setObjects(objs);
			// This cast holds because the superclass was given ItemImpl.class as the element type.
			m_items = (ItemImpl[]) objs;
		}

		public ItemImpl get(int index)
		{
			return m_items[index];
		}

		/**
		 * @return the index of the first item whose name equals name (ignoring case), or -1.
		 */
		public int find(CharBuffer name)
		{
			// Null slots are skipped; the first item whose name matches, ignoring case, wins.
			for (int i = 0; i < getSize(); i++)
			{
				ItemImpl item = get(i);
				if (item != null)
				{
					CharBuffer itemName = item.getName();
					if (itemName != null && itemName.compare(name, true) == 0)
						return i;
				}
			}
			return -1;
		}

		/**
		 * Sorts the items ascending. Subtotal items stay after the data items, in their order.
		 */
		public void sort()
		{
			sort(false);
		}

		/**
		 * Sorts the items, descending when asked. The sort is stable, so equal items keep their
		 * order; the items' indexes are left alone so that a later unsort can restore the order.
		 */
		public void sort(final boolean descending)
		{
			int n = getSize();
			// Copied into a plain array because Arrays.sort on objects is a stable merge sort. The
			// stability is what keeps equal items and subtotals in order.
			ItemImpl[] items = new ItemImpl[n];
			for (int i = 0; i < n; i++)
				items[i] = get(i);
			java.util.Arrays.sort(items, new java.util.Comparator()
			{
				public int compare(Object o1, Object o2)
				{
					ItemImpl a = (ItemImpl) o1;
					ItemImpl b = (ItemImpl) o2;
					// Subtotal items are never reordered against the data items.
					if (a.isData() != b.isData())
						return a.isData() ? -1 : 1;
					if (!a.isData())
						return 0;
					int result = a.compareValue(b);
					return descending ? -result : result;
				}
			});
			for (int i = 0; i < n; i++)
				setObject(i, items[i]);
		}
	}

	/**
	 * A data item for a value of the field's cache field.
	 */
	public ItemImpl(FieldImpl field, CacheItem cacheItem)
	{
		this(field, LineItem.eTypeData, cacheItem, null);
	}

	/**
	 * An item of the given type; name, when given, is its alias.
	 */
	public ItemImpl(FieldImpl field, int itemType, CacheItem cacheItem, CharBuffer name)
	{
		m_field = field;
		// The item type is narrowed to a short; types must fit in 16 bits.
		m_type = (short) itemType;
		m_cacheItem = cacheItem;
		m_alias = name;
		// The calculated and missing flags are taken from the cache item once, at construction.
		if (cacheItem != null)
		{
			m_isCalcItem = cacheItem.isCalculated();
			m_isMissing = cacheItem.isMissing();
		}
	}

	public Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		// The new instance starts without a cache item or alias; sharedCopy fills them in
		// afterwards.
		return new ItemImpl((FieldImpl) m_field.getDstCopy(copyInfo), m_type, null, null);
	}

	public void sharedCopy(Const src, CopyInfo copyInfo)
	{
		ItemImpl item = (ItemImpl) src;
		m_type = item.m_type;
		// The alias is copied into a new buffer so the source and copy never share one.
		m_alias = item.m_alias == null ? null : new CharBuffer(item.m_alias);
		m_isHidden = item.m_isHidden;
		m_hasHiddenDetail = item.m_hasHiddenDetail;
		m_isMissing = item.m_isMissing;
		m_isCalcItem = item.m_isCalcItem;
		m_isNameReferenceTarget = item.m_isNameReferenceTarget;
		m_isHit = item.m_isHit;
		// The superclass copies first, then the cache item and indirect item are mapped to their
		// destination copies.
		super.sharedCopy(src, copyInfo);
		// The cache item is mapped to its counterpart in the copy destination.
		m_cacheItem = item.m_cacheItem == null ? null : (CacheItem) item.m_cacheItem.getDstCopy(copyInfo);
		m_indirectItem = item.m_indirectItem == null ? null : (ItemImpl) item.m_indirectItem.getDstCopy(copyInfo);
	}

	/**
	 * The item type of a custom subtotal, by subtotal slot (0 to 10, in the order of
	 * BaseFieldSettings.s_functions).
	 */
	public static int convertFieldSubToItemSub(int subtotal)
	{
		return LineItem.convertFieldSubtotal(subtotal);
	}

	public FieldImpl getField()
	{
		return m_field;
	}

	public short getType()
	{
		return m_type;
	}

	public boolean isData()
	{
		return m_type == LineItem.eTypeData;
	}

	public CacheItem getCacheItem()
	{
		return m_cacheItem;
	}

	public Group getGroup()
	{
		return m_field.getGroup();
	}

	/*-------------------------------------------------------------------------
	 *	Names
	 *-----------------------------------------------------------------------*/

	public boolean hasAlias()
	{
		return m_alias != null;
	}

	/**
	 * @return the alias, or null when the item has none.
	 */
	public CharBuffer getNameDirect()
	{
		return m_alias;
	}

	/**
	 * @return the text of the item's value; empty for a subtotal item.
	 */
	public CharBuffer getSourceName()
	{
		// A subtotal item has no cache item, so its source name is an empty buffer rather than
		// null.
		return m_cacheItem == null ? new CharBuffer() : m_cacheItem.getValueAsCharBuffer(getGroup());
	}

	/**
	 * @return the alias if the item has one, else the text of its value.
	 */
	public CharBuffer getName()
	{
		return m_alias != null ? m_alias : getSourceName();
	}

	/**
	 * Sets the alias. A null name, or the value's own text, removes the alias.
	 */
	public void setName(CharBuffer name)
	{
		// Example: for an item whose value is "East", setName("East") removes the alias, and
		// hasAlias() then returns false.
		if (name == null || (m_cacheItem != null && name.compare(getSourceName()) == 0))
			m_alias = null;
		else
			m_alias = new CharBuffer(name);
	}

	/**
	 * @throws DuplicateNameException when another item of the field has the name.
	 */
	public void checkName(CharBuffer name) throws DuplicateNameException
	{
		int index = m_field.findItem(name);
		// Finding this item itself is not a conflict, so re-setting an item's own name passes.
		if (index >= 0 && m_field.getItem(index) != this)
			throw new DuplicateNameException(DuplicateNameException.eDuplicateItemName);
	}

	/*-------------------------------------------------------------------------
	 *	State
	 *-----------------------------------------------------------------------*/

	public boolean isHidden()
	{
		return m_isHidden;
	}

	public void setIsHidden(boolean isHidden)
	{
		m_isHidden = isHidden;
		// The field is told on every change, both when hiding and when showing.
		m_field.setHasHiddenItem(isHidden);
	}

	public boolean hasHiddenDetail()
	{
		return m_hasHiddenDetail;
	}

	public void setHasHiddenDetail(boolean hasHiddenDetail)
	{
		m_hasHiddenDetail = hasHiddenDetail;
		m_field.setHasItemHidingDetail(hasHiddenDetail);
	}

	public boolean isMissing()
	{
		return m_isMissing;
	}

	public void setIsMissing(boolean isMissing)
	{
		m_isMissing = isMissing;
	}

	public boolean isCalcItem()
	{
		return m_isCalcItem;
	}

	public void setIsCalcItem(boolean isCalcItem)
	{
		m_isCalcItem = isCalcItem;
	}

	public boolean isNameReferenceTarget()
	{
		return m_isNameReferenceTarget;
	}

	public void setIsNameReferenceTarget(boolean isTarget)
	{
		m_isNameReferenceTarget = isTarget;
	}

	public ItemImpl getIndirectItem()
	{
		return m_indirectItem;
	}

	public void setIndirectItem(ItemImpl item)
	{
		m_indirectItem = item;
	}

	/**
	 * Marks the item as still in use, so compacting the field's items keeps it.
	 */
	public void setUsed()
	{
		setUsedIndexFlag();
	}

	public boolean isHit()
	{
		return m_isHit;
	}

	public void setHit()
	{
		m_isHit = true;
	}

	public void clearHit()
	{
		m_isHit = false;
	}

	/*-------------------------------------------------------------------------
	 *	AbstractItem
	 *-----------------------------------------------------------------------*/

	public boolean isCalculated()
	{
		return m_isCalcItem;
	}

	public boolean isNullItem()
	{
		return false;
	}

	public boolean isSummary()
	{
		return false;
	}

	public boolean isVisible()
	{
		return !m_isHidden;
	}

	/**
	 * Hiding an item clears the field's record of hidden items only when no other item is hidden.
	 */
	public void setVisibility(boolean visible)
	{
		m_isHidden = !visible;
		m_field.setHasHiddenItem(!visible);
	}

	public boolean isShowingDetail()
	{
		return !m_hasHiddenDetail;
	}

	public void setShowDetail(boolean showDetail)
	{
		m_hasHiddenDetail = !showDetail;
		m_field.setHasItemHidingDetail(!showDetail);
	}

	/**
	 * @return the formula of a calculated item, or null for any other item.
	 */
	public String getFormula(BasicLocaleInfo basicLocaleInfo)
	{
		// Also null for a calculated item that has no cache item.
		if (!m_isCalcItem || m_cacheItem == null)
			return null;
		return m_field.getCacheField().getCalculatedItemFormula(m_cacheItem, m_field.getPivotRange(), basicLocaleInfo);
	}

	/**
	 * Replaces the formula of a calculated item; other items have no formula to set.
	 */
	public void setFormula(String formula, BasicLocaleInfo basicLocaleInfo) throws F1Exception
	{
		if (!m_isCalcItem)
			return;
		try
		{
			m_field.putCalculatedItem(getName(), new CharBuffer(formula), basicLocaleInfo);
		}
		catch (F1Exception e)
		{
			// the previous formula is kept
			throw e;
		}
	}

	public int getPosition()
	{
		return m_field.findItem(this);
	}

	/**
	 * Moves the item to the given position among the field's items.
	 */
	public void setPosition(int position) throws AccessDeniedException, DataConflictException, SelectionException, F1Exception
	{
		int from = getPosition();
		// An item the field no longer holds cannot be moved.
		if (from < 0)
			throw new DataConflictException(DataConflictException.eNotAnItem);
		// Subtotal items are excluded from the valid positions. Example: 7 items including 2
		// subtotals allow positions 0 to 4.
		if (position < 0 || position >= m_field.getNumItems() - m_field.getSubtotalCount())
			throw new DataConflictException(DataConflictException.eNotAnItem);
		if (position != from)
		{
			// The target position comes first and the current one second. The range is invalidated
			// only when the item actually moves.
			m_field.moveItem(position, from);
			m_field.getPivotRange().invalidate();
		}
	}

	/*-------------------------------------------------------------------------
	 *	Order
	 *-----------------------------------------------------------------------*/

	/**
	 * Orders two data items of the same field. While the field sorts by a summary, the summary
	 * values decide (items without a value last); otherwise numbers and dates come first by value,
	 * then text in the locale's order, then logicals, errors and blanks.
	 */
	protected int compareValue(ItemImpl other)
	{
		CacheItem a = m_cacheItem;
		CacheItem b = other.m_cacheItem;
		if (a == null || b == null)
			return a == b ? 0 : (a == null ? 1 : -1);
		if (m_field.isDoingAutoSort() && m_field.hasAutoSortField())
		{
			FieldImpl.AutoSort autoSort = m_field.getAutoSort();
			// Summary values are looked up by each cache item's legacy new index.
			double x = autoSort.getValue(a.getLegacyNewIndex());
			double y = autoSort.getValue(b.getLegacyNewIndex());
			if (Double.isNaN(x) || Double.isNaN(y))
				return Double.isNaN(x) == Double.isNaN(y) ? 0 : (Double.isNaN(x) ? 1 : -1);
			return x < y ? -1 : (x > y ? 1 : 0);
		}
		int rankA = getRank(a);
		int rankB = getRank(b);
		if (rankA != rankB)
			return rankA < rankB ? -1 : 1;
		switch (rankA)
		{
			case 0:
			{
				double x = a.getValueAsDouble();
				double y = b.getValueAsDouble();
				// Numbers and dates share rank 0 and compare by their double values.
				return x < y ? -1 : (x > y ? 1 : 0);
			}
			case 1:
			{
				Group group = getGroup();
				StringComparator comparator = Locale.getStringComparator(group);
				CharBuffer x = a.getValueAsCharBuffer(group);
				CharBuffer y = b.getValueAsCharBuffer(group);
				return comparator.compare(x.m_chars, x.m_nLength, y.m_chars, y.m_nLength, true);
			}
			case 2:
			{
				boolean x = ((CacheBool) a).getValueAsBoolean();
				boolean y = ((CacheBool) b).getValueAsBoolean();
				// false sorts before true.
				return x == y ? 0 : (x ? 1 : -1);
			}
			case 3:
				// Error items order by their error codes.
				return ((CacheError) a).getValue() - ((CacheError) b).getValue();
			default:
				// Rank 4 covers every other kind of cache item (the blanks); they are all equal,
				// so the stable sort keeps their order.
				return 0;
		}
	}

	/**
	 * Ranks: 0 numbers and dates, 1 text, 2 logicals, 3 errors, 4 anything else.
	 */
	private static int getRank(CacheItem item)
	{
		if (item instanceof CacheDouble || item instanceof CacheDateTime)
			return 0;
		if (item instanceof CacheString)
			return 1;
		if (item instanceof CacheBool)
			return 2;
		if (item instanceof CacheError)
			return 3;
		return 4;
	}

	/*-------------------------------------------------------------------------
	 *	API
	 *-----------------------------------------------------------------------*/

	protected class API extends AbstractItem.API
	{
		protected Group getGroup()
		{
			return ItemImpl.this.getGroup();
		}

		protected AbstractItem getItem()
		{
			return ItemImpl.this;
		}

		protected PivotRangeImpl getPivotRange()
		{
			return m_field.getPivotRange();
		}
	}

	/**
	 * The wrapper is made on first use and then reused, so the same Item is returned every time.
	 */
	public Item getItemAPI()
	{
		// Because the wrapper is created only on first use, identity comparisons of Item objects
		// from the same item hold.
		if (m_api == null)
			m_api = new API();
		return m_api;
	}

	/**
	 * Only accepts an Item made by getItemAPI; any other Item fails the cast.
	 */
	public static ItemImpl fromAPI(Item item)
	{
		// A ClassCastException results when the Item was not made by getItemAPI.
		return item == null ? null : (ItemImpl) ((API) item).getItem();
	}

	/**
	 * The API objects of the items of an array; null for a null array.
	 */
	public static Item[] getItemAPIs(AbstractItem.Array items)
	{
		if (items == null)
			return null;
		Item[] apis = new Item[items.getSize()];
		for (int i = 0; i < apis.length; i++)
			apis[i] = items.get(i).getItemAPI();
		return apis;
	}
}
