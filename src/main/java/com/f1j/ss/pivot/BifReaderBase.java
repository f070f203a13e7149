package com.f1j.ss.pivot;

import com.f1j.util.InvalidFileException;

import java.io.IOException;

/**
 * Base of the pivot BIF readers (views and caches): the record reader in use, the state of the
 * record sequence, the cache and pivot range being read, and the reading of the rules that
 * BifWriterBase writes.
 */
public abstract class BifReaderBase
{
	private com.f1j.ss.BifReader m_reader;
	private short m_state;
	private CacheImpl m_cache;
	private PivotRangeImpl m_pivotRange;

	protected BifReaderBase()
	{
	}

	protected BifReaderBase(com.f1j.ss.BifReader reader)
	{
		m_reader = reader;
	}

	protected com.f1j.ss.BifReader getReader()
	{
		return m_reader;
	}

	protected void setReader(com.f1j.ss.BifReader reader)
	{
		m_reader = reader;
	}

	protected short getState()
	{
		return m_state;
	}

	protected void setState(short state)
	{
		m_state = state;
	}

	protected CacheImpl getCache()
	{
		return m_cache;
	}

	protected void setCache(CacheImpl cache)
	{
		m_cache = cache;
	}

	protected PivotRangeImpl getPivotRange()
	{
		return m_pivotRange;
	}

	protected void setPivotRange(PivotRangeImpl pivotRange)
	{
		m_pivotRange = pivotRange;
	}

	/**
	 * Reads the next record, which must be of the given type.
	 */
	protected void nextRecord(int recordType) throws InvalidFileException, IOException
	{
		getReader().readRecord();
		if (getReader().getRecordType() != recordType)
			com.f1j.ss.BifReader.throwCorruptFile();
	}

	/**
	 * Reads a rule from the SxRule record just read, and its filters from the records that
	 * follow. The rule belongs to the pivot range being read, or to the cache when no pivot
	 * range is (the rules of calculated items); the fields and items a cache rule names are found
	 * once the cache is read.
	 */
	protected Rule readSxRule() throws InvalidFileException, IOException
	{
		// The cast gives the conditional one type. Rules belong to the pivot range when one is
		// being read, else to the cache.
		AbstractFieldContainer root = m_pivotRange != null ? (AbstractFieldContainer) m_pivotRange : m_cache;
		short type = getReader().getShort();
		int flags = getReader().getShort();
		int partialRow1 = getReader().getInt();
		int partialCol1 = getReader().getInt();
		int partialRow2 = getReader().getInt();
		int partialCol2 = getReader().getInt();
		short extraArea = getReader().getShort();
		int extraPos = getReader().getInt();
		// The file stores the index plus one. Stored 0 gives -1, the data field; stored -1 gives
		// -2, no field; stored 3 gives field 2.
		int extraIndex = getReader().getShort() - 1;
		int filterCount = getReader().getShort();

		boolean partial = (flags & BifWriterBase.kRulePartial) != 0;
		boolean cacheBased = (flags & BifWriterBase.kRuleCacheBased) != 0;
		Rule rule;
		switch (type)
		{
			case Rule.eTypeDataArea:
				rule = Rule.createDataAreaRule(root, partial);
				break;
			case Rule.eTypePivotRange:
				rule = Rule.createPivotRangeRule(root);
				break;
			case Rule.eTypeTopLeft:
				rule = Rule.createTopLeftRule(root, partial);
				break;
			case Rule.eTypeFieldTitle:
				rule = Rule.createFieldTitleRule(root, (PivotField) findField(extraIndex));
				break;
			case Rule.eTypeBlankColumnHeader:
				rule = Rule.createBlankColumnHeaderRule(root, partial);
				break;
			case Rule.eTypePositionalFieldTitle:
				rule = Rule.createPositionalFieldTitleRule(root, extraArea, extraPos);
				break;
			case Rule.eTypeEmptyArea:
				rule = Rule.createEmptyAreaRule(root, extraArea);
				break;
			case Rule.eTypeDataItems:
			default:
				// Unknown rule types are read as data items rules rather than refused.
				rule = Rule.createDataItemsRule(root, partial, (flags & BifWriterBase.kRuleBreakOnElement) != 0, cacheBased);
				break;
		}
		rule.setNoHeader((flags & BifWriterBase.kRuleNoHeader) != 0);
		rule.setNoData((flags & BifWriterBase.kRuleNoData) != 0);
		rule.setNoPageArea((flags & BifWriterBase.kRuleNoPageArea) != 0);
		rule.setRowGrandTotal((flags & BifWriterBase.kRuleRowGrandTotal) != 0);
		rule.setColumnGrandTotal((flags & BifWriterBase.kRuleColumnGrandTotal) != 0);
		rule.setIndentedHeading((flags & BifWriterBase.kRuleIndentedHeading) != 0);
		rule.setPartialRow1(partialRow1);
		rule.setPartialCol1(partialCol1);
		rule.setPartialRow2(partialRow2);
		rule.setPartialCol2(partialCol2);
		// A cache based rule keeps the stored value (extraIndex + 1) to be resolved against the
		// cache. -2 means no field, and a field title rule already got its field when it was
		// created.
		if (cacheBased)
			rule.setExtraFieldIndex(extraIndex + 1);
		else if (type != Rule.eTypeFieldTitle && extraIndex >= -1)
			rule.setExtraField(findField(extraIndex));

		// The filters must follow as consecutive SxFilt records; any other record type throws a
		// corrupt file error.
		for (int i = 0; i < filterCount; i++)
		{
			nextRecord(BifWriterBase.kFilterRecord);
			rule.addFilter(readFilter(rule, cacheBased));
		}
		return rule;
	}

	/**
	 * The field of a pivot range rule by its index (-1 for the data field).
	 */
	private AbstractField findField(int index)
	{
		if (m_pivotRange == null)
			return null;
		if (index == -1)
			return m_pivotRange.getDataField();
		// An out of range index yields null rather than an error.
		return index >= 0 && index < m_pivotRange.getFieldCount() ? m_pivotRange.getField(index) : null;
	}

	private Filter readFilter(Rule rule, boolean cacheBased) throws InvalidFileException, IOException
	{
		short kind = getReader().getShort();
		// Only kind 2 is positional; every other kind is read as an item filter.
		if (kind == BifWriterBase.kPositionalFilter)
		{
			short area = getReader().getShort();
			int fieldPositions = getReader().getInt();
			int itemPositions = getReader().getInt();
			int lineTypes = getReader().getInt();
			return new PositionalFilter(area, fieldPositions, itemPositions, lineTypes);
		}
		int fieldIndex = getReader().getShort();
		boolean header = getReader().getShort() != 0;
		int applyFlags = getReader().getInt();
		int count = getReader().getShort();
		int[] items = new int[count];
		for (int i = 0; i < count; i++)
			items[i] = getReader().getInt();
		// Here the fields are not yet known, so the raw field and item indexes are kept.
		if (cacheBased || m_pivotRange == null)
			return new ItemFilter(rule, fieldIndex, items, header, applyFlags);

		AbstractField field = findField(fieldIndex);
		ItemFilter filter = new ItemFilter(rule, field, header);
		filter.setApplyFlags(applyFlags);
		for (int i = 0; i < count; i++)
		{
			if (field instanceof DataArea.DataField)
			{
				// Out of range item indexes are dropped, so the filter may end up with fewer items
				// than count.
				if (items[i] >= 0 && items[i] < m_pivotRange.getDataArea().getSummaryCount())
					filter.addItem(m_pivotRange.getDataArea().getSummary(items[i]));
			}
			else if (field instanceof FieldImpl)
			{
				FieldImpl fieldImpl = (FieldImpl) field;
				if (items[i] >= 0 && items[i] < fieldImpl.getNumItems())
					filter.addItem(fieldImpl.getItem(items[i]));
			}
		}
		return filter;
	}
}
