package com.f1j.ss.pivot;

/**
 * Base of the pivot BIF writers (views and caches): the record writer in use and the writing of
 * rules with their filters.
 *
 * A rule is one SxRule record (240): its type, a flag word (partial, break on element, cache
 * based, no header, no data, no page area, row and column grand total, indented heading), the
 * partial area, the extra field's area, position and index (plus one; 0 for none) and the filter
 * count. Each filter follows as a SxFilt record (242): kind 1, an item filter, gives the field
 * index (-1 for the data field), the header flag, the line-type flags and the item indexes; kind
 * 2, a positional filter, gives the area and its three masks. BifReaderBase reads the same.
 */
public abstract class BifWriterBase
{
	static final int kRuleRecord = 240;
	static final int kFilterRecord = 242;

	static final int kRulePartial = 0x0001;
	static final int kRuleBreakOnElement = 0x0002;
	static final int kRuleCacheBased = 0x0004;
	static final int kRuleNoHeader = 0x0008;
	static final int kRuleNoData = 0x0010;
	static final int kRuleNoPageArea = 0x0020;
	static final int kRuleRowGrandTotal = 0x0040;
	static final int kRuleColumnGrandTotal = 0x0080;
	static final int kRuleIndentedHeading = 0x0100;

	static final short kItemFilter = 1;
	static final short kPositionalFilter = 2;

	private com.f1j.ss.BifWriter m_writer;

	protected BifWriterBase()
	{
	}

	protected BifWriterBase(com.f1j.ss.BifWriter writer)
	{
		m_writer = writer;
	}

	protected com.f1j.ss.BifWriter getWriter()
	{
		return m_writer;
	}

	protected void setWriter(com.f1j.ss.BifWriter writer)
	{
		m_writer = writer;
	}

	/**
	 * The index a rule file gives a field of the rule's container.
	 */
	private static int getFieldIndex(AbstractField field)
	{
		// -2 means no field; after the writer's plus one it is stored as -1.
		if (field == null)
			return -2;
		// A cache field is written by its legacy index, not by its position in the pivot range.
		if (field instanceof CacheField)
			return ((CacheField) field).getLegacyNewIndex();
		if (field instanceof DataArea.DataField)
			return -1;
		PivotField pivotField = (PivotField) field;
		PivotRangeImpl pivotRange = pivotField.getPivotRange();
		// A field not found in its pivot range is written as -2, the same as no field.
		for (int i = pivotRange.getFieldCount(); --i >= 0;)
			if (pivotRange.getField(i) == pivotField)
				return i;
		return -2;
	}

	/**
	 * The index a rule file gives an item of a filter: its position in its field (summaries by
	 * their position in the data area).
	 */
	private static int getItemIndex(AbstractField field, Object item)
	{
		if (item instanceof CacheItem)
			return ((CacheItem) item).getLegacyNewIndex();
		if (item instanceof Summary)
		{
			Summary summary = (Summary) item;
			return summary.getPivotRange().getDataArea().getSummaryIndex(summary);
		}
		if (item instanceof AbstractItem && field instanceof PivotField)
			return ((PivotField) field).findItem((AbstractItem) item);
		// An unrecognised item is written as -1, which the reader drops because it needs an index
		// of at least 0.
		return -1;
	}

	/**
	 * Writes a rule and its filters.
	 */
	protected void write(Rule rule) throws Exception
	{
		int flags = 0;
		if (rule.isPartial())
			flags |= kRulePartial;
		if (rule.isBreakOnElement())
			flags |= kRuleBreakOnElement;
		if (rule.isCacheBased())
			flags |= kRuleCacheBased;
		if (rule.isNoHeader())
			flags |= kRuleNoHeader;
		if (rule.isNoData())
			flags |= kRuleNoData;
		if (rule.isNoPageArea())
			flags |= kRuleNoPageArea;
		if (rule.isRowGrandTotal())
			flags |= kRuleRowGrandTotal;
		if (rule.isColumnGrandTotal())
			flags |= kRuleColumnGrandTotal;
		if (rule.isIndentedHeading())
			flags |= kRuleIndentedHeading;

		getWriter().start(kRuleRecord);
		getWriter().putShort(rule.getType());
		// The flags use only the low 9 bits, so the cast to short loses nothing.
		getWriter().putShort((short) flags);
		getWriter().putInt(rule.getPartialRow1());
		getWriter().putInt(rule.getPartialCol1());
		getWriter().putInt(rule.getPartialRow2());
		getWriter().putInt(rule.getPartialCol2());
		getWriter().putShort(rule.getExtraFieldArea());
		getWriter().putInt(rule.getExtraFieldPos());
		// Plus one makes the data field (-1) 0, no field (-2) -1 and field 3 4. BifReaderBase
		// subtracts the one again.
		getWriter().putShort((short) (getFieldIndex(rule.getExtraField()) + 1));
		// The reader reads exactly this many SxFilt records after the rule.
		getWriter().putShort((short) rule.getFilterCount());
		getWriter().write();

		for (int i = 0; i < rule.getFilterCount(); i++)
			write(rule.getFilter(i));
	}

	private void write(Filter filter) throws Exception
	{
		getWriter().start(kFilterRecord);
		if (filter instanceof PositionalFilter)
		{
			PositionalFilter positional = (PositionalFilter) filter;
			getWriter().putShort(kPositionalFilter);
			getWriter().putShort(positional.getArea());
			getWriter().putInt(positional.getFieldPositions());
			getWriter().putInt(positional.getItemPositions());
			getWriter().putInt(positional.getLineTypes());
		}
		else
		{
			ItemFilter itemFilter = (ItemFilter) filter;
			AbstractField field = itemFilter.getAbstractField();
			getWriter().putShort(kItemFilter);
			// Unlike the rule's extra field, the filter's field index is written without the plus
			// one.
			getWriter().putShort((short) getFieldIndex(field));
			// The reader takes any nonzero value as true.
			getWriter().putShort((short) (itemFilter.isHeaderSelected() ? 1 : 0));
			getWriter().putInt(itemFilter.getApplyFlags());
			getWriter().putShort((short) itemFilter.getItemCount());
			for (int i = 0; i < itemFilter.getItemCount(); i++)
				getWriter().putInt(getItemIndex(field, itemFilter.getItem(i)));
		}
		getWriter().write();
	}
}
