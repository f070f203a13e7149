package com.f1j.ss.pivot;

import com.f1j.util.CharBuffer;
import com.f1j.util.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Works out the parts of a GETPIVOTDATA reference to a data cell of a pivot range: the name of
 * the cell's summary and the field and item pairs that lead to it (the page items chosen, then
 * the items of the cell's row and column). A cell outside the data area is a bad reference.
 */
public class BuilderNameSource
{
	private final PivotRangeImpl m_pivotRange;
	private CharBuffer m_summaryName;
	private boolean m_isBadRef;
	private final List m_fieldNames = new ArrayList();
	private final List m_values = new ArrayList();
	private final List m_isDateTime = new ArrayList();

	BuilderNameSource(PivotRangeImpl pivotRange)
	{
		m_pivotRange = pivotRange;
	}

	/**
	 * Works out the reference to the cell at row and col.
	 */
	public void init(int row, int col)
	{
		// Everything is reset first, so a cell that fails the checks is a bad ref with no pairs
		// left over from an earlier cell.
		m_summaryName = null;
		m_isBadRef = true;
		m_fieldNames.clear();
		m_values.clear();
		m_isDateTime.clear();

		DataArea dataArea = m_pivotRange.getDataArea();
		// With no summaries there is nothing to reference.
		if (dataArea.getSummaryCount() == 0 || row < m_pivotRange.getFirstDataRow() || col < m_pivotRange.getFirstDataColumn()
			|| !m_pivotRange.getBounds().contains(row, col))
			return;
		RCArea rowArea = m_pivotRange.getRowArea();
		RCArea colArea = m_pivotRange.getColumnArea();
		int r = row - m_pivotRange.getFirstDataRow();
		int c = col - m_pivotRange.getFirstDataColumn();
		// A cell past the last line item gets a null line, which adds no pairs.
		LineItem rowLine = r < rowArea.getNumLineItems() ? rowArea.getLineItem(r) : null;
		LineItem colLine = c < colArea.getNumLineItems() ? colArea.getLineItem(c) : null;
		if ((rowLine != null && rowLine.isBlankLine()) || (colLine != null && colLine.isBlankLine()))
			return;

		// Summary 0 is used unless a row or column line shows a data field element.
		Summary summary = dataArea.getSummary(0);
		PageArea pageArea = m_pivotRange.getPageArea();
		for (int i = 0; i < pageArea.getFieldCount(); i++)
		{
			FieldImpl field = (FieldImpl) pageArea.getField(i);
			ItemImpl item = field.getPageItem();
			if (item != null)
				add(field, item);
		}
		// The pairs run in order: page items, then the row line, then the column line. A later
		// data element overrides the summary.
		summary = addLine(rowArea, rowLine, summary);
		summary = addLine(colArea, colLine, summary);
		m_summaryName = summary.getName();
		m_isBadRef = false;
	}

	/**
	 * Adds the pairs of the items a line shows; the data field's element gives the summary.
	 */
	private Summary addLine(RCArea area, LineItem line, Summary summary)
	{
		if (line == null || line.isGrandTotal())
			return summary;
		// The depth is capped by both counts, so neither the fields nor the elements are read past
		// their end.
		int depth = Math.min(line.getMaxViewIndex(), line.getNumElements());
		for (int f = 0; f < depth; f++)
		{
			PivotField field = area.getField(f);
			AbstractItem element = line.getElement(f);
			if (field.isDataField())
			{
				if (element instanceof Summary)
					summary = (Summary) element;
			}
			else if (element instanceof ItemImpl)
				add((FieldImpl) field, (ItemImpl) element);
		}
		return summary;
	}

	private void add(FieldImpl field, ItemImpl item)
	{
		Value value = new Value();
		CacheItem cacheItem = item.getCacheItem();
		// An aliased item, or one without a cache item, is referenced by its shown name; any other
		// item by its cache value.
		if (item.hasAlias() || cacheItem == null)
			value.setValue(item.getName());
		else
			cacheItem.getValue(value);
		m_fieldNames.add(field.getName());
		m_values.add(value);
		// When cacheItem is null, instanceof is false, so the entry is false.
		m_isDateTime.add(Boolean.valueOf(cacheItem instanceof CacheDateTime));
	}

	public boolean isBadRef()
	{
		return m_isBadRef;
	}

	public CharBuffer getSummaryName()
	{
		return m_summaryName;
	}

	public int getNameCount()
	{
		return m_fieldNames.size();
	}

	public CharBuffer getFieldName(int index)
	{
		return (CharBuffer) m_fieldNames.get(index);
	}

	public Value getItemValue(int index)
	{
		return (Value) m_values.get(index);
	}

	public boolean isDateTime(int index)
	{
		return ((Boolean) m_isDateTime.get(index)).booleanValue();
	}
}
