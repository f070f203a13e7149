package com.f1j.ss.pivot;

import com.f1j.ss.Constants;
import com.f1j.ss.Entry;
import com.f1j.ss.Region;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.CharBuffer;
import com.f1j.util.CollateInfo;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.IndexArray;
import com.f1j.util.Mutable;
import com.f1j.util.Value;

/**
 * Row or column area of a pivot range.  Controls the row or column
 * labels on the sheet and creates the line items for the rows or columns.
 */


public class RCArea extends AreaImpl implements Constants 
{
	private final static int maxExcelColumnItems = 8000;

	private final TArea m_tmpArea = new TArea();

	public static class AutoShowArray extends IndexArray
	{
		private RCArea m_area;
		private LineItem[] m_LIs;
		private double[] m_doubles;
		private int m_fieldOffset;
		private boolean m_doSort;
		Value m_workValue = new Value();
		
		public AutoShowArray( RCArea area )
		{
			super(com.f1j.ss.pivot.LineItem.class);
			m_area = area;
			buildSortValues();
			chooseLIs();
		}

		private void buildSortValues()
		{
			m_area.setLIIndexes();
			int nrLineItems = m_area.getNumLineItems();
			m_doubles = new double[nrLineItems];

			DataArea dataArea = m_area.getPivotRange().getDataArea();
			int fieldIndex;
			for (int i = 0; i < nrLineItems; i++)
			{
				fieldIndex = findLastFieldMember(m_area.getLineItem(i));
				FieldImpl field = (FieldImpl) m_area.getField(fieldIndex);
				if (field.wantAutoShow())
				{
					Summary summary = field.getAutoShowField();
					m_doubles[i] = dataArea.getSortValue(
					m_area.getLineItem(i).getPartialIndex(), 0,
					summary.getBase().getCacheField().getLegacyNewIndex(),
					summary.getType(), field.wantAutoShowTopN());
				}
			}
		}

		private void chooseLIs()
		{
			int nrLineItems = m_area.getNumLineItems();
			m_fieldOffset = 0;
			while (m_fieldOffset < m_area.getFieldCount())
			{
				if (!m_area.getField(m_fieldOffset).isDataField())
				{
					FieldImpl field = (FieldImpl) m_area.getField(m_fieldOffset);
					if (field.wantAutoShow())
					{
						int liStart = 0;
						while (liStart < nrLineItems)
						{
							LineItem li = m_area.getLineItem(liStart);
							// skip line items that don't reach this field or are eliminated
							if (findLastFieldMember(li) < m_fieldOffset ||
								li.isEliminateAfterLayout())
							{
								liStart++;
								continue;
							}
							
							// Each pass collects one section of line items that share this field's
							// parent items and ends at the first line item whose identical count
							// drops below the field offset.
							clearContents();
							// add the last line item of each sub block to the array
							int liEnd = liStart;
							// Every line item whose successor shares more than this field, or is a
							// subtotal at this level, is skipped, so only the last line item of
							// each sub block is added.
							while (true)
							{
								if (liEnd < nrLineItems - 1 &&
									(m_area.getLineItem(liEnd + 1).getIdentical() > m_fieldOffset ||
									 (m_area.getLineItem(liEnd + 1).getIdentical() == m_fieldOffset &&
									  m_area.getLineItem(liEnd + 1).isSubtotal())))
								{
									liEnd++;
									continue;
								}
								add(m_area.getLineItem(liEnd));
								if (++liEnd >= nrLineItems ||
									m_area.getLineItem(liEnd).getIdentical() < m_fieldOffset)
								{
									break;
								}
							}
							// liEnd is one past the section here, so it is stepped back to the
							// last line item of the section.
							liEnd--;
							
							// sort each section
							m_doSort = true;
							// The field flag is cleared in finally, so a sort that throws can't
							// leave the field marked as sorting.
							field.setDoingAutoShowSort(true);
							try
							{
								sort(field.wantAutoShowTopN());
							}
							finally
							{
								field.setDoingAutoShowSort(false);
							}

							// select items
							double lastValue = Double.NaN;
							int size = getSize();
							for (int i = 0, startAt = 0; i < size; i++)
							{
								// Neighbouring entries with the same item at this field are extra
								// line items of one item; they don't use up a slot of the count.
								if (i > 0 && get(i - 1).getElement(m_fieldOffset) ==
									get(i).getElement(m_fieldOffset))
								{
									// more than one line item for this item
									get(i).setIsEliminateAfterLayout(true);
								}
								else if (startAt++ < field.getAutoShowCount() ||
										 m_doubles[get(i).getLegacyNewIndex()] == lastValue)
								{
									lastValue = m_doubles[get(i).getLegacyNewIndex()];
								}
								else
								{
									get(i).setIsEliminateAfterLayout(true);
								}
							}

							// remove unwanted LIs
							compact(0);	
							m_doSort = false;
							sort(false);
							eliminateUnselectedItems(liStart, liEnd);
							// Scanning resumes after the section just handled.
							liStart = liEnd + 1;
						}
					}
				}
				m_fieldOffset++;
			}
			// remove the eliminated line items, keeping grand totals
			m_area.removeExtraLIs(true);
		}

		/**
		 * Walks the line items start..end in step with the selected entries, which are in line
		 * item order, and marks every line item that doesn't belong to a selected item.
		 */
		protected void eliminateUnselectedItems(int start, int end)
		{
			int prevAutoShowItemTag = 0;
			// If nothing was selected, get(0) finds an empty slot and every line item in the range
			// is eliminated.
			LineItem prevAutoShowItem = get(prevAutoShowItemTag);
			boolean accum = false;

			for (int i = start; i <= end; i++)
			{
				LineItem li = m_area.getLineItem(i);
				// skip line items that are eliminated already
				if (li.isEliminateAfterLayout())
				{
					continue;
				}

				// MIN_VALUE makes the match test fail once the selected entries run out.
				int identical = Integer.MIN_VALUE;
				if (prevAutoShowItem != null)
				{
					// match current row with previously selected row
					for (identical = 0; identical <= m_fieldOffset &&
							 prevAutoShowItem.getElement(identical) instanceof ItemImpl &&
							 prevAutoShowItem.getElement(identical) == li.getElement(identical);
						 identical++) {}
				}

				// All elements up to and including this field match the selected entry, so the
				// line item belongs to it.
				if (identical > m_fieldOffset)
				{
					// if this line item matches what we're looking for, leave it
					// if it says subtotal, then set it to eliminate
					if (li.isSubtotal() && li.getMaxViewIndex() -1 == m_fieldOffset)
						li.setIsEliminateAfterLayout(true);
					// accum records that the current block has matched; the next mismatch then
					// moves on to the following selected entry instead of eliminating.
					accum = true;
				}
				else if (!accum)
				{
					// we're not looking for this item, eliminate it
					li.setIsEliminateAfterLayout(true);
				}
				else
				{
					//move to next selected row
					prevAutoShowItemTag++;
					if (prevAutoShowItemTag < getSize())
					{
						prevAutoShowItem = get(prevAutoShowItemTag);
					}
					else
					{
						prevAutoShowItem = null;
					}
					accum = false;
					// The same line item is checked again against the next selected entry.
					i--;
				}
			}
		}

		/**
		 * Returns the offset of the innermost non-data element of the line item; when the summary
		 * is the last element, null items left of the data field are skipped.
		 */
		protected int findLastFieldMember(LineItem li)
		{
			if (m_area.hasDataField())
			{
				if (li.getMaxViewIndex() - 1 == m_area.getDataFieldOffset())
				{
					// summary is the last element, search left of it for the last
					// field member
					int fieldIndex = m_area.getDataFieldOffset();
					do
					{
						fieldIndex--;
					}
					while (li.getElement(fieldIndex).isNullItem());
					return fieldIndex;
				}
				else
				{
					return li.getMaxViewIndex() - 1;
				}
			}
			else
			{
				return li.getMaxViewIndex() - 1;
			}
		}

		/**
		 * Moves the line items not marked for elimination to the front, keeping their order, and
		 * shrinks the size to their count; all cells from start on are nulled first, so no stale
		 * references remain.
		 */
		public void compact(int start)
		{
			int cur = start;
			int orig = start;
			int size = getSize();

			while (cur < size)
			{
				LineItem lineItem = m_LIs[cur];
				m_LIs[cur] = null;
				if (lineItem != null && !lineItem.isEliminateAfterLayout())
				{
					m_LIs[orig++] = lineItem;
				}
				cur++;
			}
			setSize(orig, false);
		}

		protected void setObjects(Object[] objects)
		{
			super.setObjects(objects);
			// m_LIs is the typed view of the storage of the base array, so it has to be refreshed
			// whenever the base class replaces its storage.
			m_LIs = (LineItem[]) objects;
		}

		protected LineItem get(int index)
		{
			return m_LIs[index];
		}

		/**
		 * Sorts the line items by compare, descending when asked (the top values first).
		 */
		protected void sort(final boolean descending)
		{
			sort(new java.util.Comparator()
			{
				public int compare(Object o1, Object o2)
				{
					int result = AutoShowArray.this.compare((Const) o1, (Const) o2, null);
					return descending ? -result : result;
				}
			});
		}

		/**
		 * Never returns 0: equal keys are ordered by the item index (sort mode) or the line item
		 * index, so the result is a full order.
		 */
		protected int compare(Const elem1, Const elem2, CollateInfo collator)
		{
			LineItem li1 = (LineItem) elem1;
			LineItem li2 = (LineItem) elem2;

			if (m_doSort)
			{
				// m_doubles is indexed by the legacy index, which setLIIndexes set to each line
				// item's position before the values were built.
				if (m_doubles[li1.getLegacyNewIndex()] > m_doubles[li2.getLegacyNewIndex()])
				{
					return 1;
				}
				if (m_doubles[li1.getLegacyNewIndex()] < m_doubles[li2.getLegacyNewIndex()])
				{
					return -1;
				}

				ItemImpl item1 = (ItemImpl) li1.getElement(m_fieldOffset);
				ItemImpl item2 = (ItemImpl) li2.getElement(m_fieldOffset);
				return item1.getLegacyNewIndex() > item2.getLegacyNewIndex() ? 1 : -1;
			}
			else
			{
				return li1.getLegacyNewIndex() > li2.getLegacyNewIndex() ? 1 : -1;
			}
		}
	}

	// attributes (non-serialized members)
	/**
	 * Line items created for the current cache record.
	 */
	private LineItem.Array m_currentLIs;

	/**
	 * Lookup table of line items by hash.
	 */
	private HashTable m_hashTable;

	/**
	 * Current line item record under construction.
	 */
	private LineItem.Record m_lineItemRec;
	private LineItem.Record m_lineItemRec2;

	/**
	 * Layout information for the line item labels.
	 */
	private AreaImpl.LayoutInfo m_lineItemLayout;

	/**
	 * Layout information for buttons.
	 */
	private AreaImpl.LayoutInfo m_buttonLayout;

	/**
	 * Layout covering the whole selection area.
	 */
	private AreaImpl.LayoutInfo m_wholeLayout;

	/**
	 * True if the data field is in this area.
	 */
	private boolean m_hasDataField;

	/**
	 * Offset of the data field within the area.
	 */
	private int m_dataFieldOffset;

	/**
	 * The index of the innermost field that has a calculated item
	 * as a member of the area.
	 */
	private int m_innerFieldIndexWithCalcItem;

	/**
	 * Count of partial index assigned.
	 */
	private int m_nextPartialIndex;

	/**
	 * Work arrays of fields and items used to look up line items.
	 */
	private PivotField.Array m_workFields;
	private ItemImpl.Array m_workItems;

	// true if block totals may be generated
	private boolean m_allowBlockTotals;

	private TArea m_blankColumnArea;

	/// auto show line item arrays

	private boolean m_simpleAutoShow;
	private LineItem.Array m_autoShowLIs;
	private HashTable m_autoShowHashTable;

	private RulesEngine.LastRelevantEvaluator m_rulesEvaluator;
	private boolean m_noSummaries;
	private boolean m_haveHiddenNameReferences;
		

	private final boolean m_isRow;

	/**
	 * Array of LineItems.
	 */
	private LineItem.Array m_lineItems;
	
	// constructors
	RCArea(PivotRangeImpl pr, boolean isRow)
	{
		// The two area codes tell the base class whether this is the row or the column area.
		super(pr, (isRow) ? Resources.rscDropRowFields : Resources.rscDropColumnFields);
		m_isRow = isRow;
		m_lineItems = new LineItem.Array();
		m_hashTable = new HashTable();
		m_currentLIs = new LineItem.Array();
		m_lineItemRec = new LineItem.Record();
		m_lineItemRec2 = new LineItem.Record();
	}

	protected Mutable sharedNewInstance(CopyInfo copyInfo)
	{
		return new RCArea((PivotRangeImpl) getPivotRange().getDstCopy(copyInfo), m_isRow);
	}

	protected void sharedCopy(Const src, CopyInfo copyInfo)
	{
		RCArea srcArea = (RCArea) src;
		// The line items are copied before the base class state.
		m_lineItems.copy(srcArea.m_lineItems, copyInfo);

		super.sharedCopy(src, copyInfo);
	}

	/**
	 * Updates the layout of the area.
	 */
	protected void updateLayout() throws AccessDeniedException, F1Exception
	{
		super.updateLayout();

		PivotRangeImpl pr = getPivotRange();
		TArea bounds = pr.getBounds();
		TArea selection;
		int dataRow = pr.getFirstDataRow();
		int dataCol = pr.getFirstDataColumn();

		if (isRow())
		{
			// With fields, the selection starts one row above the first data row to include the
			// button row; without fields it starts at the first data row.
			setSelectionArea(dataRow - (getFieldCount() > 0 ? 1 : 0), bounds.getCol1(), bounds.getRow2(), dataCol - 1);
			setWholeRange(bounds.getRow1(), bounds.getCol1(), bounds.getRow2(), dataCol - 1);
			selection = getSelectionArea();
			
			m_buttonLayout = createLayoutInfo(selection.getRow1(), selection.getCol1(),
				selection.getRow1(), selection.getCol2(), true,
				Integer.MAX_VALUE, selection.getNrRows(), 1, false);
			// The line items start one row below the buttons, except when the selection is a
			// single row, so the layout never has row1 greater than row2.
			m_lineItemLayout = createLayoutInfo(
				selection.getRow1() + 1 > selection.getRow2() ? selection.getRow2() : selection.getRow1() + 1, 
				selection.getCol1(),
				selection.getRow2(), selection.getCol2(), true,
				Integer.MAX_VALUE, selection.getNrRows(), 1, false);
			m_wholeLayout = createLayoutInfo(selection.getRow1(), selection.getCol1(),
				selection.getRow2(), selection.getCol2(), true,
				Integer.MAX_VALUE, selection.getNrRows(), 1, false);

			for (int i = 0; i < getFieldCount(); i++)
			{
				addLabel(dataRow - 1, bounds.getCol1() + i);
			}
		}
		else
		{
			setSelectionArea(bounds.getRow1(), dataCol, dataRow - 1, bounds.getCol2());
			setWholeRange(bounds.getRow1(), bounds.getCol1(), dataRow - 1, bounds.getCol2());
			selection = getSelectionArea();
			// Column line items run across the columns, one line item per column, so the layout is
			// vertical.
			m_lineItemLayout = createLayoutInfo(
				selection.getRow1() + 1 > selection.getRow2() ? selection.getRow2() : selection.getRow1() + 1, 
				selection.getCol1(),
				selection.getRow2(), selection.getCol2(), true,
				Integer.MAX_VALUE, 1, selection.getNrCols(), true);

			if (pr.wantsClassicLayout())
			{
				m_buttonLayout = createLayoutInfo(selection.getRow1(), selection.getCol1(),
					selection.getRow1(), selection.getCol2(), true,
					Integer.MAX_VALUE, 1, 1, false);
				for (int i = 0; i < getFieldCount(); i++)
					addLabel(bounds.getRow1(), dataCol + i);
			}
			else
			{
				m_buttonLayout = null;
			}
			// check for blank column header range
			int rowNumFields = pr.getRowArea().getFieldCount();
			int dataCount = pr.getDataArea().getSummaryCount();
			
			// A blank header run exists when the area's columns go beyond its field labels, or
			// when there are no column fields and several summaries, or one summary with row
			// fields.
			if ((getFieldCount() > 0 && bounds.getCol2() > dataCol + (getFieldCount() - 1)) ||
				(getFieldCount() == 0 && 
				 ((dataCount == 1 && rowNumFields > 0) || dataCount > 1)))
			{
				if (m_blankColumnArea == null)
				{
					m_blankColumnArea = new TArea();
				}
				m_blankColumnArea.setRow1(bounds.getRow1());
				// Without fields the blank run starts at the first data column; otherwise it
				// starts right of the labels.
				m_blankColumnArea.setCol1((getFieldCount() > 0) ?
					 dataCol + getFieldCount() : dataCol);
				m_blankColumnArea.setRow2(bounds.getRow1());
				m_blankColumnArea.setCol2(bounds.getCol2());
			}
			else
			{
				m_blankColumnArea = null;
			}
		}
	}

	/**
	 * Returns the LayoutInfo for the given index.
	 */
	protected AreaImpl.LayoutInfo getLayoutInfo(int i)
	{
		// In the row area m_wholeLayout is set and is returned for every index, whatever the
		// partition.
		if (m_wholeLayout != null)
			return m_wholeLayout;
		else
			return (i == 1) ? m_buttonLayout : m_lineItemLayout;
	}

	/**
	 * Returns the number of LayoutInfo partitions an area may be cut into.
	 */
	protected int getLayoutInfoCount()
	{
		return (m_wholeLayout == null) ? 2 : 1;
	}

	/**
	 * Returns the Layout Info for laying out the line items.
	 */
	protected AreaImpl.LayoutInfo getLineItemLayout()
	{
		return m_lineItemLayout;
	}

	/**
	 * Returns true if a selection range intersects this area, but
	 * can't be iterated as a whole (i.e. goto special pivot items.).
	 */
	protected boolean iterationConflicts(TAreaConst area)
	{
		PivotRangeImpl pr = getPivotRange();
		if (isRow())
		{
			return (getFieldCount() > 0 && area.intersects(getSelectionArea()));
		}
		else if (pr.wantsClassicLayout())
		{
			// In classic layout the test area reaches one row above the selection to take in the
			// button row, but never above the top of the pivot range.
			return (getFieldCount() > 0 && area.intersects(Math.max(pr.getBounds().getRow1(), getSelectionArea().getRow1() - 1),
				getSelectionArea().getCol1(), getSelectionArea().getRow2(), getSelectionArea().getCol2()));
		}
		return false;
	}

	/**
	 * Return true if the selected area can be entirely iterated, for goto
	 * special pivot items.
	 */
	protected boolean canIterate(TAreaConst area)
	{
		PivotRangeImpl pr = getPivotRange();
		if (isRow())
		{
			return (getFieldCount() > 0 && area.isContainedBy(
				getSelectionArea().getRow1(), getSelectionArea().getCol1(),
				getSelectionArea().getRow2(), pr.getBounds().getCol2()));
		}
		else if (pr.wantsClassicLayout())
		{
			return (getFieldCount() > 0 && area.isContainedBy(
				getSelectionArea().getRow1() + 1, getSelectionArea().getCol1(),
				pr.getBounds().getRow2(), getSelectionArea().getCol2()));
		}
		else
		{
			// Without classic layout, an area whose only field is the data field has nothing to
			// iterate.
			return ((getFieldCount() > 1 || (getFieldCount() == 1 && getField(0) != pr.getDataField())) &&
				area.isContainedBy(getSelectionArea().getRow1(), getSelectionArea().getCol1(),
				pr.getBounds().getRow2(), getSelectionArea().getCol2()));
		}
	}

	/**
	 * Returns true if the selected area is within the range
	 * of field titles (buttons).
	 */
	protected boolean isFieldTitle(TAreaConst area)
	{
		int fieldCount = getFieldCount();
		TAreaConst selection = getSelectionArea();

		if (isRow())
		{
			return fieldCount > 0 && selection.contains(area) &&
					area.getRow1() == selection.getRow1();
		}
		else if (getPivotRange().wantsClassicLayout())
		{
			return fieldCount > 0 && selection.contains(area) &&
					area.getRow2() == selection.getRow1() &&
					area.getCol2() < selection.getCol1() + fieldCount;
		}
		return false;
	}

	/**
	 * Returns index of first field affected by selection `area'.
	 */
	protected int getFirstFieldIndex(TAreaConst area)
	{
		if (isRow())
		{
			return Math.max(0, area.getCol1() - getSelectionArea().getCol1());
		}
		else if (getPivotRange().wantsClassicLayout())
		{
			if (area.getRow1() == getSelectionArea().getRow1())
			{
				return Math.max(0, area.getCol1() - getSelectionArea().getCol1());
			}
			else
			{
				// Below the button row, a classic column area has the labels of each field one row
				// lower, the first field's in the row under the buttons, so one is subtracted.
				return Math.max(0, area.getRow1() - getSelectionArea().getRow1() - 1);
			}
		}
		else
		{
			return Math.max(0, area.getRow1() - getSelectionArea().getRow1());
		}
	}

	/**
	 * Returns index of last field affected by selection `area'.
	 */
	protected int getLastFieldIndex(TAreaConst area)
	{
		if (isRow())
		{
			return Math.min(getFieldCount() - 1, area.getCol2() - getSelectionArea().getCol1());
		}
		else if (getPivotRange().wantsClassicLayout())
		{
			if (area.getRow1() == getSelectionArea().getRow1())
			{
				return Math.min(getFieldCount() - 1, area.getCol2() - getSelectionArea().getCol1());
			}
			else
			{
				return Math.min(getFieldCount() - 1, area.getRow1() - getSelectionArea().getRow1() - 1);
			}
		}
		else
		{
			return Math.min(getFieldCount() - 1, area.getRow1() - getSelectionArea().getRow1());
		}
	}

	/**
	 * Returns index of first line item affected by selection `area'.
	 */
	protected int getFirstLineItem(TAreaConst area)
	{
		if (isRow())
		{
			// One is subtracted because row line items start one row below the button row.
			return Math.max(area.getRow1() - getSelectionArea().getRow1() - 1, 0);
		}
		else
		{
			return Math.max(area.getCol1() - getSelectionArea().getCol1(), 0);
		}
	}

	/**
	 * Returns index of last line item affected by selection `area'.
	 */
	protected int getLastLineItem(TAreaConst area)
	{
		if (isRow())
		{
			// Can come out below the first line item index when the area ends above the line
			// items; callers get the raw difference.
			return Math.min(area.getRow2(), getSelectionArea().getRow2()) - getSelectionArea().getRow1() - 1;
		}
		else
		{
			return Math.min(area.getCol2(), getSelectionArea().getCol2()) - getSelectionArea().getCol1();
		}
	}

	/**
	 * Returns the number of label bands of the area; an area without
	 * fields but with line items has one band.
	 */
	int getBandCount()
	{
		int count = getFieldCount();
		if (count == 0 && getNumLineItems() > 0)
			return 1;
		return count;
	}
	
	/**
	 * Returns the upper level PivotField for a given cell.
	 */
	protected PivotField getField(int row, int col)
	{
		int fieldCount = getFieldCount();
		PivotRangeImpl pr = getPivotRange();

		// A non classic column area with at most one field, which holds the data by default,
		// passes the request to the data area.
		if (!isRow() && !pr.wantsClassicLayout() &&				
			fieldCount <= 1 &&
			pr.getDataDefaultArea() == this &&
			pr.getDataArea().getSummaryCount() > 0)
		{
			return pr.getDataArea().getField(row, col);
		}
		else if (fieldCount == 0)
		{
			return null;
		}

		if (m_buttonLayout != null && m_buttonLayout.getCellArea().contains(row, col))
		{
			// buttons
			PivotField field = getField(col - m_buttonLayout.getCellArea().getCol1());
			if (field != null)
				return field;
		}
		else if (getNumLineItems() > 0 && m_lineItemLayout.getCellArea().contains(row, col))
		{
			// For vertical line items the column gives the line item and the row gives the field,
			// and the reverse in the horizontal case.
			int index = m_lineItemLayout.isVertical() ?
				col - m_lineItemLayout.getCellArea().getCol1() :
				row - m_lineItemLayout.getCellArea().getRow1();
			int fieldOffset = m_lineItemLayout.isVertical() ?
				row - m_lineItemLayout.getCellArea().getRow1() :
				col - m_lineItemLayout.getCellArea().getCol1();

			if (pr.alwaysDisplayItems() || pr.getDataArea().getSummaryCount() > 0)
			{
				if (index >= getNumLineItems())
				{
					return null;
				}

				LineItem li = getLineItem(index);
				if (li.isBlankLine())
				{
					return null;
				}


				if (li.isGrandTotal())
				{
					return pr.getDataArea().getSummary(li.getSummaryIndex());
				}
			
				AbstractItem firstItem = li.getElement(fieldOffset);
				if (firstItem == null || firstItem.isNullItem())
				{
					if (li.isBlockTotal())
					{
						// grab last field.
						return getField(fieldCount - 1);
					}
					else
					{
						// item to left must be displayed
						return getField(li.getMaxViewIndex() - 1);
					}
				}
				else if (li.isSubtotal())
				{
					if (fieldOffset < li.getMaxViewIndex() - 1)
					{
						PivotField field = getField(fieldOffset);
						if (field != null && field.isDataField())
						{
							return pr.getDataArea().getSummary(li.getSummaryIndex());
						}
						else
						{
							return field;
						}
					}
					else
					{
						// subtotal label position
						return getField(li.getMaxViewIndex() - 1);
					}
				}
				else
				{
					PivotField field = getField(fieldOffset);
					if (field != null && field.isDataField())
					{
						return pr.getDataArea().getSummary(li.getSummaryIndex());
					}
	
					return field;
				}
			}
			else
			{
				// get title for LineItem Area
				PivotField field = getField(fieldOffset);
				if (field != null && !field.isDataField())
				{
					return field;
				}
			}
		}
		else
		{
			return null;
		}
		return null;
	}

	/**
	 * Returns summary field, if a summary is being used
	 * for the specified cell.
	 */
	protected Summary getSummary(int row, int col)
	{
		// A line item is picked without checking that the row or column lies inside the line item
		// layout.
		int index = m_lineItemLayout.isVertical() ?
			col - m_lineItemLayout.getCellArea().getCol1() :
			row - m_lineItemLayout.getCellArea().getRow1();

		if (getNumLineItems() > 0)
		{
			LineItem li = getLineItem(index);
			if (li != null && !li.isBlankLine())
			{
				// getDataFieldIndex() must point inside the line item, so this path expects a data
				// field in the area.
				AbstractItem item = li.getElement(getDataFieldIndex());
				if (item.isSummary())
				{
					return (Summary) item;
				}
			}
		}
		return null;
	}

	// inner methods
	protected void setLineItemsSize(int size)
	{
		m_lineItems.preAllocate(size);
	}

	/**
	 * Appends a new line item without looking it up in the hash table, so duplicates are possible.
	 */
	protected LineItem factory(int liTag, short itemType, int maxViewIndex)
	{
		LineItem li = new LineItem(liTag, itemType, maxViewIndex);
		m_lineItems.add(li);
		return li;
	}
	
	/**
	 * Returns the existing line item with the same type, accumulation flag, view index and
	 * elements, or creates and registers a new one; partial indexes are shared between line items
	 * that differ only by summary.
	 */
	protected LineItem factory(short type, boolean isTop,
		boolean accum, int maxViewIndex, boolean eliminate,
		boolean calcItemInArea, LineItem.Record rec)
	{
		// The hash depends on the item indexes of the record; m_hashTable.find also gets the
		// record itself, so it does not rest on the hash alone.
		long hash = calculateHash(type, accum, maxViewIndex, rec);
		LineItem li = m_hashTable.find(hash, maxViewIndex, type,
									   accum, rec);
		if (li == null)
		{
			li = new LineItem(hash, isTop, accum, 
			 type, maxViewIndex,  m_hasDataField,
			 (m_hasDataField) ?
			 rec.get(m_dataFieldOffset).getLegacyNewIndex(): 0);
			if (m_hasDataField)
				li.setDataFieldOffset(m_dataFieldOffset);
			li.setIsEliminateAfterLayout(eliminate);
			li.setHasCalcItem(calcItemInArea);
			// The legacy index is the position in m_lineItems until the next sort and
			// setLIIndexes.
			li.setLegacyNewIndex(m_lineItems.getSize());
			m_lineItems.add(li);
			// add to elements
			m_hashTable.add(li);

			// The elements are copied one by one because rec is a shared work record that callers
			// change after this call.
			for (int i = 0, n = rec.getSize(); i < n; i++)
			{
				li.addElement(rec.get(i));
			}

			// blank lines (type 14) and top data lines without top subtotals get no partial index
			if (type == 14 ||
				(type == 0 && isTop &&
				 !wantsTopSubtotals((FieldImpl) getField(maxViewIndex - 1))))
			{
				return li;
			}

			
			// A line item whose summary isn't the first one looks for the same line item with an
			// earlier summary, so all summaries of one row or column share one partial index.
			if (hasDataField() && rec.get(m_dataFieldOffset).getLegacyNewIndex() > 0)
			{
				// for each summary
				int origSummaryIndex = rec.get(m_dataFieldOffset).getLegacyNewIndex();
				int sumIndex = 0;
				// see if we've seen this elsewhere
				for (; sumIndex < origSummaryIndex; sumIndex++)
				{
					// set the next summary
					rec.setObject(m_dataFieldOffset, getPivotRange().getDataArea().getSummary(sumIndex));
					// calc hash for this summary
					long hash2 = calculateHash(type, accum, maxViewIndex, rec);
					LineItem li2 = m_hashTable.find(hash2, maxViewIndex, type, accum, rec);
					if (li2 != null)
					{
						li.setPartialIndex(li2.getPartialIndex());
						rec.setObject(m_dataFieldOffset, getPivotRange().getDataArea().getSummary(origSummaryIndex));
						break;
					}
				}
				if (sumIndex == origSummaryIndex)
				{
					// we've not found an instance with a different data item
					// switch back to our active summary index
					rec.setObject(m_dataFieldOffset, getPivotRange().getDataArea().getSummary(origSummaryIndex));
					// and assign a new partialIndex
					li.setPartialIndex(m_nextPartialIndex++);
				}
			}
			else
			{
				li.setPartialIndex(m_nextPartialIndex++);
			}
		}
		else
		{
			// A line item is kept if any request for it asks to keep it: the eliminate flag can
			// only be cleared here, never set.
			if (!eliminate)
			{
				li.setIsEliminateAfterLayout(eliminate);
			}
		}
		return li;
	}

	protected LineItem factory(short type, boolean accum,
		int maxViewIndex, boolean eliminate,
		LineItem.Record rec)
	{
		return factory(type, false, accum, maxViewIndex, eliminate, false, rec);
	}

	protected LineItem factory(short type, int maxViewIndex, boolean eliminate,
		boolean calcItemInArea, LineItem.Record rec)
	{
		return factory(type, false, false, maxViewIndex, eliminate, calcItemInArea,rec);
	}

	/**
	 * Mixed radix: each field adds one digit with numItems+1 values (summary count + 1 for the
	 * data field), and the null item takes the top value. For example, items 1 and 2 of fields
	 * with 3 and 4 items give 1 * 5 + 2 = 7.
	 */
	private long calculateHash(short type, boolean accum,
		int maxViewIndex, LineItem.Record rec)
	{
		long hash = 0;
		PivotField afield;

		for (int i = 0, n = rec.getSize(); i < n; i++)
		{
			AbstractItem aitem = rec.get(i);
			afield = getField(i);
			// shift over
			if (i > 0)
			{
				// Digits that don't fit overflow a long silently; equal hashes are told apart by
				// the element comparison in find().
				hash *= (long) ((afield.isDataField()) ?
					(getPivotRange().getDataArea().getSummaryCount() + 1) :
					(((FieldImpl) afield).getNumItems() + 1));
			}
			if (aitem.isNullItem())
			{
				hash += (long) ((afield.isDataField()) ? getPivotRange().getDataArea().getSummaryCount() :
					((FieldImpl) afield).getNumItems());
			}
			else
			{
				hash += (long) (aitem.getLegacyNewIndex());
			}
		}
		// combine with sort type, view index and line item type
		return ((hash * 5 + LineItem.getSortType(type, accum)) *
			getFieldCount() + maxViewIndex) * 15 + type;
	}

	protected void removeLineItem(LineItem li)
	{
		m_lineItems.remove(li);
	}
	
	protected boolean isRow()
	{
		return m_isRow;
	}

	protected boolean hasDataField()
	{
		return m_hasDataField;
	}

	protected int getDataFieldOffset()
	{
		return m_dataFieldOffset;
	}

	protected int getNextPartialIndex()
	{
		return m_nextPartialIndex;
	}

	/**
	 * Returns true if an area contains a PivotField with a calculated item.
	 * True indicates that line items for calculated items
	 * have to be added.
	 */
	protected boolean getIsCalcItemInArea()
	{
		return (m_innerFieldIndexWithCalcItem >= 0);
	}

	
	protected int getInnerFieldIndexWithCalcItem()
	{
		return m_innerFieldIndexWithCalcItem;
	}		

	protected boolean isIndented()
	{
		if (isRow())
		{
			// The innermost field is not checked, since indentation only matters for fields that
			// have fields inside them.
			for (int i = 0, n = getFieldCount() - 1; i < n; i++)
			{
				PivotField tfield = getField(i);
				if (!tfield.isDataField() && ((FieldImpl) tfield).isIndented())
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			// column fields, don't have indentation
			return false;
		}
	}
	
	// package-level methods
	protected void addField(PivotField field)  throws 
		AccessDeniedException, DataConflictException, F1Exception
	{
		if (!field.checkItemCount(  ))
		{
			throw new DataConflictException(
				DataConflictException.eTooManyItems);
		}
	
		if ( !isRow() && !field.isDataField())
		{
			/// restrict the number of items of a column area field
			if (((FieldImpl)field).getCacheField().getNumItems() > 
					maxExcelColumnItems)
			{
				 throw new DataConflictException(
					DataConflictException.eTooManyColumnItems);
			}
		}

		// The drop-downs belong to the old field order, so they are removed before the fields
		// change.
		removeFilterControlsFromSheet();
		super.addField(field);
		field.setAreaMember(this);
	}

	protected void updateFieldSettingsForLayout()
	{
		PivotRangeImpl pr = getPivotRange();
		AutoFormat format = pr.getAutoFormat();
		AbstractAutoFormat.EBlankLines lineStyle = format.getBlankLines();
		
		// mark updated fields based on new settings
		if (format.isReport() || format.isTable())
		{
			for (int i = 0, n = getFieldCount(); i < n; i++)
			{
				PivotField field = getField(i);
				if (!field.isDataField())
				{
					FieldImpl f = (FieldImpl) field;
					if (lineStyle == AbstractAutoFormat.EBlankLines.none)
					{
						f.setWantBlankLine(false);
					}
					else if (lineStyle == AbstractAutoFormat.EBlankLines.all)
					{
						f.setWantBlankLine(true);
					}
					else if (lineStyle == AbstractAutoFormat.EBlankLines.firstRow)
					{
						// make sure we're the first item and that we have more items
						f.setWantBlankLine(i == 0 && n > 1);
					}
				}
			}
		}
	}
	
	protected void insertField(
		AreaImpl fromArea, PivotField field, int i, boolean update)
		throws AccessDeniedException, DataConflictException, F1Exception
	{
		if (!field.checkItemCount(  ))
		{
			throw new DataConflictException(
				DataConflictException.eTooManyItems);
		}
		
		if ( !isRow() && !field.isDataField())
		{
			/// restrict the number of items of a column area field
			if ( ((FieldImpl)field).getCacheField().getNumItems() > 
					maxExcelColumnItems)
			{
				 throw new DataConflictException(
					DataConflictException.eTooManyColumnItems);
			}
		}
		
		removeFilterControlsFromSheet();
		AreaImpl oldArea = field.getArea();
		super.insertField(fromArea, field, i, false);
		field.setAreaMember(this);
		if (!field.isDataField())
		{
			FieldImpl f = (FieldImpl) field;
			// A field coming from no area with no items yet has its item list filled first.
			if (oldArea == null && f.getNumItems() == 0)
				f.updateItems();
		}

		// Blank line settings depend on the position and count of fields, so they are worked out
		// again after each insert.
		updateFieldSettingsForLayout();

		if (update)
		{
			field.fixupPivot();
		}
		getPivotRange().invalidate();
	}

	protected void removeField(PivotField field, boolean update)  throws
		AccessDeniedException, F1Exception
	{
		removeFilterControlsFromSheet();
		super.removeField(field, false);
		field.setAreaMember(null);

		updateFieldSettingsForLayout();
		
		if (update)
		{
			field.fixupPivot();
		}
	}

	protected short getType()
	{
		return isRow() ? (short) 1 : (short) 2;
	}

	protected void putFilterControlsOnSheet() throws AccessDeniedException, F1Exception
	{
		SheetImpl sheet = getSheet();
		Region fieldLabels = getFieldLabels();

		removeFilterControlsFromSheet();
		// The fields are walked from last to first; each field's drop-down goes on the top left
		// cell of its label area.
		for (int i = fieldLabels.getAreaCount(); --i >= 0; )
		{
			TArea area = fieldLabels.getArea(i);
			getField(i).addFilterDropDown(sheet, area.getRow1(), area.getCol1(),
				area.getRow1(), area.getCol1(), true);
		}
	}

	protected void removeFilterControlsFromSheet() throws AccessDeniedException, F1Exception
	{
		SheetImpl sheet = getSheet();
		if (sheet == null || !sheet.hasDrawing())
		{
			return;
		}

		for (int i = getFieldCount(); --i >= 0; )
		{
			getField(i).removeFilterDropDown();
		}
	}

	/**
	 * Writes the labels and formats of the area to the sheet.
	 */
	protected void populateCells()
	{
		PivotRangeImpl pr = getPivotRange();
		SheetImpl sheet = getSheet();
		FormatFactory ff = pr.getFormatFactory();
		int fc = getFieldCount();
		boolean isClassic = isRow() || pr.wantsClassicLayout();
		int liCount = getNumLineItemsExcludingEliminated();

		if (fc > 0)
		{
			int maxRow = pr.getBounds().getRow2();
			int maxCol = pr.getBounds().getCol2();
				
			if (isClassic)
			{	
				TArea area = m_buttonLayout.getCellArea();
				
				// display field labels
				for (int i = 0; i < fc; i++)
				{
					int row = area.getRow1();
					int col = area.getCol1() + i;

					if (row > maxRow || col > maxCol)
					{
						continue;
					}

					PivotField field = getField(i);
					com.f1j.ss.Format title = ff.getFormat(row, col, field);
					sheet.setTextAndFormat(row, col, field.getName(), title, false);
				}

				// In a column area, the header cells right of the labels, up to the right edge of
				// the range, are written blank with their formats.
				if (!isRow())
				{
					// blank the header cells right of the field labels
					int row = area.getRow1();
					for (int col = area.getCol1() + fc; col <= maxCol; col++)
					{
						sheet.setTextAndFormat(row, col, null, ff.getFormat(row, col), false);
					}
				}
			}
			else	// no button row: the row above the line items is blank, so no classic label stays
				pr.populate(getSelectionArea());

			if (pr.alwaysDisplayItems() ||
				(pr.getDataArea().getSummaryCount() > 0))
			{
				TArea area = m_lineItemLayout.getCellArea();
				if (liCount != 0)
				{
					boolean vertical = m_lineItemLayout.isVertical();
					for (int i = 0; i < liCount; i++)
					{
						getLineItem(i).populateCells(i, pr, area, vertical);
					}
					// With fewer column line items than fields, the columns after the last line
					// item are filled by the pivot range.
					if (!isRow() && liCount < fc)
					{
						m_tmpArea.copy(area);
						m_tmpArea.setCol1(area.getCol1() + liCount);
						pr.populate(m_tmpArea);
					}
				}
				else
				{
					pr.populate(area);
				}
			}
		}
		else if (pr.getDataArea().getSummaryCount() > 0)
		{
			if (!isRow() && pr.getDataArea().getSummaryCount() == 1 )
			{
				// set format of the header cell at the right edge
				int row = pr.getBounds().getRow1();
				int col = pr.getBounds().getCol2();
				com.f1j.ss.Format btnFmt = ff.getFormat(row, col);
				getSheet().setTextAndFormat(row, col, null, btnFmt, false);
			}

			com.f1j.ss.Format fmt;
			int row = m_lineItemLayout.getCellArea().getRow1();
			int col = m_lineItemLayout.getCellArea().getCol1();

			if (isClassic)
			{
				CharBuffer cb = getCB();
				cb.init(pr.getEmptyAreaGTTitle());
				fmt = ff.getFormat(row, col);
				getSheet().setTextAndFormat(row, col, cb, fmt, false);
			}
			else
			{
				CharBuffer cb = pr.getDataArea().getSummary(0).getName();
				fmt = ff.getFormat(row, col);
				getSheet().setTextAndFormat(row, col, cb, fmt, false);
			}	
		}
		else
		{
			pr.populate(getSelectionArea());
		}

		if (pr.wantMergedLabels() && !ff.isOutline())
		{
			TArea area = m_lineItemLayout.getCellArea();
			int startRow = area.getRow1();
			int startCol = area.getCol1();
			int identical = 0;
			// startMergeRow[k] is the line item index before which the current run at field k
			// started.
			int startMergeRow[] = new int[getFieldCount()];			
			int nextStartMergeRow = 0;
			LineItem li;

			// The loop goes one step past the last line item so runs still open at the end get
			// merged; nextStartMergeRow 0 closes every run.
			for (int i = 0; i <= liCount; i++)
			{
				nextStartMergeRow = 0;
				if (i < liCount)
				{
					li = getLineItem(i);
					nextStartMergeRow = li.getIdentical();
					// merge any cells that might be before a blank
					if (li.getMaxViewIndex() < fc)
					{
						if (isRow())
						{
							sheet.mergeCellsDirect(startRow + i, startCol + li.getMaxViewIndex() - 1,
												   startRow + i, startCol + fc - 1, false);
						}
						else
						{
							sheet.mergeCellsDirect(startRow + li.getMaxViewIndex() - 1, startCol + i,
												   startRow + fc - 1, startCol + i, false);
						}
					}
						
				}
				// When the line item shares more leading items than before, runs start at the
				// previous line item for the newly shared levels.
				if (nextStartMergeRow > identical)
				{
					for (int k = identical; k < nextStartMergeRow; k++)
						startMergeRow[k] = i - 1;
					identical = nextStartMergeRow;
				}
				else if (nextStartMergeRow < identical)
				{
					// merge
					for (int k = nextStartMergeRow; k < identical; k++)
					{
						if (isRow())
						{
							sheet.mergeCellsDirect(startRow + startMergeRow[k], startCol + k,
												   startRow + i - 1, startCol + k, false);
						}
						else
						{
							sheet.mergeCellsDirect(startRow + k, startCol + startMergeRow[k],
												   startRow + k, startCol + i - 1, false);
						}
					}
					identical = nextStartMergeRow;
				}
			}
		}
	}

	/**
	 * Resets the line items and the field settings of the area.
	 */
	protected void init() throws AccessDeniedException, F1Exception
	{
		boolean repeat = false;

		// When a field has too many items it is removed and the whole reset starts over, since the
		// field indexes of the loop have changed.
		do
		{
			repeat = false;
loop:
			{
				int fc = getFieldCount();
				
				m_hashTable.clear();
				m_lineItems.clear();
				m_simpleAutoShow = false;
				m_autoShowLIs = null;

				// if no data fields, there is nothing to do
				if (!getPivotRange().alwaysDisplayItems() && getPivotRange().getDataArea().getSummaryCount() == 0)
					break loop;

				m_lineItemRec.setSize(fc, true);
				m_lineItemRec2.setSize(fc, true);

				resetIndexes();
				m_hasDataField = false;
				m_dataFieldOffset = -1;
				m_nextPartialIndex = 0;
				m_innerFieldIndexWithCalcItem = -1;
				m_haveHiddenNameReferences = false;

				// block totals are allowed unless a field uses auto show
				// or hides item detail
				m_allowBlockTotals = true;

				// clear old field settings
				for (int i = getFieldCount(); --i >= 0; )
				{
					PivotField field = getField(i);

					field.resetIndexes();
					if (field.isDataField())
					{
						m_hasDataField = true;
						m_dataFieldOffset = i;
					} 
					else
					{
						FieldImpl f = (FieldImpl) field;
						if (!f.checkItemCount())
						{	
							getPivotRange().setTooManyItemsError(true);
							removeField(f);
							repeat = true;
							break loop;
						}

						f.resetNameReferenceFlags();

						if (f.wantAutoSort())
						{
							f.getAutoSort().sort();
							// update dependencies if we changed positions
							field.resetIndexes();
						}
						
						if (f.wantAutoShow())
						{
							m_allowBlockTotals = false;
						}
				
						if (f.hasItemHidingDetail())
						{	
							m_allowBlockTotals = false;
						}
						f.setIndirectCacheRefs();


						if (f.hasCalculatedItems() && i > m_innerFieldIndexWithCalcItem)
						{
							m_innerFieldIndexWithCalcItem = i;
						}
					}
				}

				// mark the items referenced by calculated item formulas

				CacheImpl cache = getPivotRange().getCache();
				int itemFormulaCount = cache.getItemFormulaCount();

				for (int j = 0; j < itemFormulaCount; j++)
				{
					Formula.Item itemFormula = (Formula.Item) cache.getItemRule(j).getData();
					int nameCount = itemFormula.getNameCount();

					for (int k = 0; k < nameCount; k++)
					{
						PTName ptname = itemFormula.getName(k);
						if (ptname.isNameError())
						{
							continue;
						}

						FieldImpl findField = getPivotRange().getField(
							ptname.getField().getLegacyNewIndex());
						// A field that isn't in this area gives -1 here and never raises the inner
						// index.
						int index = getFieldIndex(findField);

						if (index > m_innerFieldIndexWithCalcItem)
						{
							m_innerFieldIndexWithCalcItem = index;
						}

						if (ptname.isItem() && !ptname.isItemIndex() && index >= 0)
						{
							ItemImpl target = findField.getIndirectItem(
								ptname.getItem().getLegacyNewIndex());
							target.setIsNameReferenceTarget(true);
							// Hidden items named in formulas are recorded; their line items are
							// taken out later by removeNameReferencedLIs.
							if (target.isHidden())
								m_haveHiddenNameReferences = true;
						}
					}
				}
			}
		} while (repeat);
	}

	/**
	 * Returns true if the current state of the cache record
	 * causes the record to be visible for automatic pivot filtering.
	 */
	protected boolean isAutoShowVisible(PivotRangeImpl.CacheRecord cacheRecord)
	{
		// With a line item list built for auto show, a record is visible only if its line item
		// exists in the current or the auto show hash table.
		if (m_autoShowLIs != null)
		{
			int maxViewIndex = 0;
			int fc = getFieldCount();
			LineItem.Record tmpRecord = m_lineItemRec;
			boolean calcItemInArea = false;
			DataArea.DataField dataField = null;

			for (int i = 0; i < fc; i++)
			{
				PivotField field = getField(i);
				if (!field.isDataField())
				{
					FieldImpl df = (FieldImpl) field;
					CacheField cacheField = df.getCacheField();


					// Once an item hides its detail, fields to its right are set to the null item;
					// without calculated items in the area they don't count.
					if (calcItemInArea && !getIsCalcItemInArea( ))
					{
						// items inside hidden detail are left out
						tmpRecord.setObject(i, field.getNullItem());
					}
					else
					{
						// flag the value as a real value
						maxViewIndex++;

						ItemImpl abstractShownItem = df.getIndirectShownItem(
							((CacheItem) cacheRecord.getObject(
								cacheField.getLegacyNewIndex())).getLegacyNewIndex());
						tmpRecord.setObject(i, abstractShownItem);
						if (!calcItemInArea)
						{
							calcItemInArea = abstractShownItem.hasHiddenDetail();
						}
					}
				}
				else
				{
					dataField = (DataArea.DataField) field;
					maxViewIndex = i + 1;
				}
			}
			// Only the first summary is tried; every line item has a line item for summary 0, as
			// made in processCacheRecord.
			if (dataField != null)
			{
				// add first summary
				tmpRecord.setObject(dataField.getLegacyNewIndex(),
					dataField.getSummary(0));
			}
			
			long hash = calculateHash((short) 0, false, maxViewIndex, tmpRecord);
			if (m_hashTable.find(hash,  maxViewIndex, (short) 0,
				false, tmpRecord) == null &&
				m_autoShowHashTable.find(hash, maxViewIndex, (short) 0,
				false, tmpRecord) == null)
			{
				// item not found, must be hidden !
				return false;
			}
		}
		else
		{
			if (m_simpleAutoShow)
			{
				// a single auto show field on the first position: check the
				// shown item of the record directly.

				FieldImpl field = (FieldImpl) getField(0);
				int cacheIndex = ((CacheItem) cacheRecord.getObject(
					field.getCacheField().getLegacyNewIndex())).getLegacyNewIndex();

				ItemImpl shownItem = ((FieldImpl) getField(0)).getIndirectShownItem(cacheIndex);

				// In the simple case, one auto show field in the first position, the shown item of
				// the record decides visibility directly.
				return shownItem != null && !shownItem.isMissing() && field.getArea().isVisible(field, shownItem);
			}
		}
		return true;
	}

	/**
	 * Checks if you can use the simple auto show method,
	 * or if we need to go through all cache records.
	 */
	protected void checkAutoShow() throws DataConflictException
	{
		int count = 0;

		// reset simple auto show flags and count the auto show fields
		for (int i = getFieldCount(); --i >= 0; )
		{
			PivotField field = getField(i);
			if (field.isDataField())
				continue;

			FieldImpl df = (FieldImpl) field;
			df.resetSimpleAutoShow();
			boolean wantAutoFormat = df.wantAutoShow();
			if (wantAutoFormat)
				++count;
		}

		// if we have 1 field, and it's not the data field, then use fast method
		if (count == 1 && !getField(0).isDataField() &&
			((FieldImpl) getField(0)).wantAutoShow())
		{
			m_simpleAutoShow = true;
			((FieldImpl) getField(0)).doSimpleAutoShow();
		}
		else if (count > 0)
		{
			buildAutoSortLIs();
		}
	}

	/**
	 * Builds an array of line items that are accepted
	 * by pivot table auto show.
	 */
	protected void buildAutoSortLIs() throws DataConflictException
	{
		// Both tables are cleared first so isAutoShowVisible can't use old results while the
		// records are gone through again.
		m_autoShowLIs = null;
		m_autoShowHashTable = null;

		PivotRangeImpl.CacheRecord cacheRecord = new PivotRangeImpl.CacheRecord();
		PivotRangeImpl pr = getPivotRange();
		CacheImpl cache = pr.getCache();
		int numRecords = cache.getNumRecords();
		DataArea dataArea = pr.getDataArea();
		int summaryCount = dataArea.getSummaryCount();
		int cf = cache.getFieldCount();
		dataArea.init(this);
		
		cacheRecord.setSize(pr.getFieldCount(), true);

		// pass in all unfiltered cache records
		for (int i = 0; i < numRecords; i++)
		{
			CacheField field;
			CacheItem cacheItem;

			// fill the cache record with the derived items of this record
			for (int j = cf; --j >= 0; )
			{
				field = cache.getField(j);
				cacheItem = field.getDerivedRecord(i);
				cacheRecord.setObject(field.getLegacyNewIndex(), cacheItem);
			}

			if (pr.isVisible(cacheRecord))
			{
				LineItem.Array liArray = processCacheRecord(cacheRecord,
					summaryCount, false);

				for (int ii = liArray.getSize(); --ii >= 0; )
				{
					dataArea.accumulate(liArray.get(ii), null, i);
				}
			}
		}

		buildLineItems();
		pr.setCircularReferenceError(false);

		/// if the cache contains calculated items,
		/// we've to fill the formulas accumulators
		if ( cache.getItemFormulaCount() > 0 )
		{ 
			/// add LineItems required for CalculatedItemProcessing
			addCalcItemLIs( false );
			/// sort and adjust the line items again
			buildLineItems( );
			/// fill the accumulators
			dataArea.fillCalcItems(this);
			/// delete line items containing hidden referenced items
			removeNameReferencedLIs();
		}
		
		int numLineItems = getNumLineItems();
		if (cache.getFieldFormulaCount() > 0 ) // if we have any Calculated Fields in the current pivot cache
		{
			for (int liIndex = 0; liIndex < numLineItems; liIndex++)
			{
				LineItem li = getLineItem(liIndex);
				if (li.hasData() && isLineItemBasicData(li) && getFieldCount() > 0)
				{
					/// without a data field, initialize for all summaries
					if ( !hasDataField() )
					{
						for (int summaryIndex = 0; summaryIndex < dataArea.getSummaryCount( );
							 	summaryIndex++ )
						{
							dataArea.handleCalcFieldInitialization(
								this, li, dataArea.getSummary(summaryIndex) );
						}
					}
					else
					{	
						dataArea.handleCalcFieldInitialization( 
							this, li,
							dataArea.getSummary(li.getSummaryIndex()) );
					}
				}
			}
		}

		for (int i = 0; i < numLineItems; i++)
		{
			LineItem li = getLineItem(i);
			if (li.hasData())
				dataArea.accumulateTotals(li);
		}


		// do a cleanup
		removeExtraLIs(false);

		// CalcFields must be computed after all LIs are in place
		if (dataArea.hasCalcFields())
		{
			int size = getNumLineItems( );
			for (int i = 0; i < size; i++)
			{
				dataArea.checkCalcField(i, this, isRow( ) ? 1 : 2);
			}
		}

		// create sorted array of lineitems
		new AutoShowArray(this);
		m_autoShowHashTable = new HashTable();

		// add to auto show hash table
		int sz = getNumLineItems();
		for (int i = 0; i < sz; i++)
			m_autoShowHashTable.add(getLineItem(i));

		// The result becomes the auto show set; m_lineItems and its hash table start empty for the
		// later build, and dataArea.init() drops the totals gathered here.
		m_autoShowLIs = m_lineItems;
		m_lineItems = new LineItem.Array();		
		m_hashTable.clear();		
		dataArea.init();
	}

	protected boolean wantsTopSubtotals(FieldImpl impl)
	{
		if (!isRow())
		{
			// column fields don't have indentation
			return false;
		}

		// Top subtotals are only for row fields with a single subtotal that sit right of any data
		// field.
		return impl.wantsTopSubtotals() &&
			   isRow() && impl.getSubtotalCount() == 1 &&
			   (!m_hasDataField || impl.getLegacyNewIndex() > m_dataFieldOffset);
	}

	/**
	 * Adds the data line item for rec and the subtotal, grand total, blank and indent line items
	 * that go with it, and returns the data line item.
	 */
	private LineItem addLineItemsForRecord(int maxIndex, int maxViewIndex, LineItem.Record rec, 
		boolean hasNameRef, boolean checkAll, boolean calcItemInArea, boolean addForAutoShowFilter)
	{
		int fc = getFieldCount();

		// find total field count
		boolean moreThanOneField = (((fc - ((m_hasDataField) ? 1 : 0)) > 1));
		LineItem first = null;
		LineItem parent = null;

		// Line items for hidden name references or nested hidden detail start marked for
		// elimination.
		first = factory((short) 0, maxIndex, hasNameRef || checkAll, calcItemInArea, rec);

		// A data line item already handled in an earlier record needs no more line items, which
		// keeps repeated records cheap.
		if (hasNameRef || first.hasBeenProcessed())
		{
			return first;
		}
		else
		{
			parent = first;
			first.setHasBeenProcessed();
		}

		LineItem.Record rec2 = m_lineItemRec2;
		FieldImpl thisRec2Field;
		FieldImpl dfield;
		ItemImpl currItem;
		
		// On the normal pass only auto show subtotals are added; the full set of totals is only
		// built when addForAutoShowFilter is true.
		if (!addForAutoShowFilter)
		{
			if (moreThanOneField)
			{
				boolean wantAutoShow;
		
				// add autoshow lines
				boolean haveAutoShowYet = false;

				for (int i = 0; i <= maxViewIndex; i++)
				{
					if (i == m_dataFieldOffset)
						continue;

					if (rec.get(i).isNullItem())
						continue;
	
					boolean isRegionFirst = (i == ((m_dataFieldOffset == 0) ? 1 : 0));
					boolean isFieldGrandTotal = (i == maxViewIndex);

					dfield = (FieldImpl) getField(i);
					currItem = (ItemImpl) rec.get(i);
					if (!haveAutoShowYet && currItem.hasHiddenDetail())
					{
						isFieldGrandTotal = true;
					}

					wantAutoShow = dfield.wantAutoShow();
	
					// add auto show item.
					if ((wantAutoShow && ((isRegionFirst && !isFieldGrandTotal) || !isFieldGrandTotal)) && !haveAutoShowYet)
					{
						rec2.makeCopy( rec );
									
						// place the last shown item into all fields to the right
						for (int j = i+1; j < fc; j++)
						{
							if (j != m_dataFieldOffset)
							{
								thisRec2Field = (FieldImpl) getField(j);
								rec2.setObject(j,
									thisRec2Field.getLastShownVisibleItem() );
							}
						}
						int sortType = dfield.getAutoShowField().getType();
						parent.insert(factory(LineItem.convertFieldSubtotal(sortType),
							false, i + 1, false, rec2 ));
					}
				}
			}
			return parent;
		}

		FieldSettings.ESubtotalType subtotalType;
		int checkBegin = fc;
		// find the first hidden detail
		if (checkAll)
		{
			for (int i = 0; i < fc; i++)
			{
				AbstractItem abs = rec.get(i);
				if (!abs.isNullItem() && abs instanceof ItemImpl)
				{
					if (((ItemImpl) abs).hasHiddenDetail())
					{
						checkBegin = i;
						break;
					}
				}
			}
		}

		boolean hasHiddenDetail = false;

		for (int i = 0; i <= maxViewIndex; i++)
		{
			if (i == m_dataFieldOffset)
				continue;

			if (rec.get(i).isNullItem())
				continue;

			int iPlus1 = i + 1;
			boolean isRegionFirst = (i == ((m_dataFieldOffset == 0) ? 1 : 0));
			// isFieldGrandTotal marks the innermost field of the area; isFieldGrandTotalOrHidden
			// marks the last non-null field, or the first item hiding its detail.
			boolean isFieldGrandTotal = (i + 1 == fc);
			boolean isFieldGrandTotalOrHidden = (i == maxViewIndex);

			dfield = (FieldImpl) getField(i);
			currItem = (ItemImpl) rec.get(i);
	
			if (!hasHiddenDetail && currItem.hasHiddenDetail())
				isFieldGrandTotalOrHidden = true;
	
			/// grand total item
			if (isRegionFirst)
			{
				rec2.makeCopy( rec );
				for (int j = fc; --j >= 0; )
				{
					if ( j != m_dataFieldOffset )
					{
						// grand total records use the first visible item of each field
						ItemImpl tItem = ((FieldImpl) getField(j)).getVisibleItemByIndex(0);
						if (tItem == null)
							tItem = ((FieldImpl) getField(j)).getFirstItem();
						rec2.setObject(j, tItem);
					}
				}

				parent.insert(factory((short) 13, iPlus1, (isRow()) ? !getPivotRange().hasRowGrandTotal() :
					!getPivotRange().hasColumnGrandTotal(), false, rec2));
			}

			if ( moreThanOneField)
			{
				boolean addSubtotal = false;
				boolean addBlockTotal = false;
				boolean addAccumLine = false;
				// Custom subtotals on the innermost field give block totals, which are skipped
				// when auto show or hidden detail turned block totals off.
				if (isFieldGrandTotal && dfield.wantsCustomSubtotals())
				{
					if (!m_allowBlockTotals)
						continue;
	
					addBlockTotal = true;
					rec2.makeCopy( rec );
					
					// all items except the current one and the summary are null'ed out
					for (int j = fc; --j >= 0; )
					{
						if ((j != i) && (j != m_dataFieldOffset))
						{
							// null object
							rec2.setObject(j, getField( j).getNullItem() );
						}
					}
				}
				else if (((isRegionFirst && !isFieldGrandTotalOrHidden) || !isFieldGrandTotalOrHidden) &&
					!wantsTopSubtotals(dfield) && !hasHiddenDetail)
				{
					addSubtotal = true;
		
					rec2.makeCopy( rec);
							
					///
					/// place the last shown item into all
					/// fields to the right
					///
					for (int j = iPlus1; j < fc; j++)
					{
						if (j != m_dataFieldOffset)
						{
							thisRec2Field = (FieldImpl) getField(j);
							rec2.setObject(j,
								thisRec2Field.getLastShownVisibleItem() );
						}
					}
				}
				else if( ( ( isFieldGrandTotalOrHidden && !hasHiddenDetail && i == checkBegin ) ||
					  ( i > checkBegin && i < getFieldCount() - ( (m_dataFieldOffset == getFieldCount() - 1 ) ? 1 : 2))) &&
					  checkAll)
				{
					addAccumLine = true;
					rec2.makeCopy(rec);
					
					for (int j = iPlus1; j < fc; j++)
					{
						if (j != m_dataFieldOffset)
						{
							rec2.setObject(j, getField(j).getNullItem());
						}
						else
						{
							// set the offset to the proper spot
							iPlus1 = i + 1;
						}
					}
				}
	
				if (!hasHiddenDetail)
				{
					hasHiddenDetail = currItem.hasHiddenDetail();
				}
	
				if (addBlockTotal || addSubtotal)
				{
					subtotalType = dfield.getSubtotalType();
					if (subtotalType == FieldSettings.ESubtotalType.eAutomatic)
					{
						// automatic
						parent.insert(factory((short) 1, addBlockTotal, iPlus1, false, rec2));
					}
					else if (subtotalType == FieldSettings.ESubtotalType.eCustom)
					{
						// custom
						for (int enumType = 0; enumType < 11; enumType++)
						{
							if (dfield.isSubtotalEnabled(enumType))
							{
								parent.insert(factory(LineItem.convertFieldSubtotal(enumType), addBlockTotal, iPlus1, false, rec2));
							}
						}
					}
				}
				else if (addAccumLine)
				{
					LineItem li = factory((short) 0, false,
						m_dataFieldOffset > iPlus1 ? m_dataFieldOffset + 1 : iPlus1, i != checkBegin, rec2);
					li.setIsAccumulateData(true);
					parent.insert(li);
					hasHiddenDetail = true;
				}
			}// moreThanOneField
	
			// Blank lines appear only in the row area, and never after the innermost field.
			if ((!isFieldGrandTotal && !hasHiddenDetail && dfield.wantBlankLine() && isRow() ))
			{
				// insert a blank line after the items of this field
				rec2.makeCopy( rec );
				for (int j = i + 1; j < fc; j++)
				{
					if (j != m_dataFieldOffset)
					{
						rec2.setObject(j, ((FieldImpl) getField(j)).getLastShownVisibleItem());
					}
					else
					{
						rec2.setObject( j, getPivotRange().getDataField().getSummary( 0 ));
					}
				}
				parent.insert(factory((short) 14, iPlus1, false, false, rec2));
			}
	
			// do indented items
			if (!isFieldGrandTotal && !hasHiddenDetail &&
				dfield.isIndented() && isRow() )
			{
				rec2.makeCopy( rec );
	
				// zero-out all fields from (i+1)..fc-1
				for (int ifield = (i + 1); ifield < fc; ifield++)
				{
					rec2.setObject(ifield, getField(ifield).getNullItem());
				}
				LineItem li = factory((short) 0, true, false,
					iPlus1, false, false, rec2);
				// The indented top line item is always created, but it joins the line items of
				// this record only when top subtotals are wanted.
				if (wantsTopSubtotals(dfield))
					parent.insert(li);
			}
		}
		return parent;
	}
	
	/**
	 * Adds the line items for a cache record and returns the line items
	 * created for the record.
	 */
	protected LineItem.Array processCacheRecord(PivotRangeImpl.CacheRecord cacheRecord, int summaryCount, boolean addForAutoShowFilter)
	{
		m_currentLIs.clear();
		int fc = getFieldCount();
		
		if (fc == 0 && summaryCount == 0)
			return m_currentLIs;
		
		int maxIndex = 0;
		int maxViewIndex = -1;
		LineItem.Record tmpRecord = m_lineItemRec;
		DataArea.DataField dataField = null;
		boolean calcItemInArea = false;
		boolean nameReference = false;
		boolean multipleHiddenDetail = false;

		//populate item records
		for (int i = 0; i < fc; i++)
		{
			PivotField field = getField(i);
			if (!field.isDataField())
			{
				FieldImpl df = (FieldImpl) field;
				CacheField cacheField = df.getCacheField();

				// calcItemInArea is set once an item hides its detail; after that, fields are set
				// to the null item unless the area has calculated items.
				if (calcItemInArea && !getIsCalcItemInArea( ))
				{
					// items inside hidden detail are left out
					tmpRecord.setObject(i, field.getNullItem());
				}
				else
				{
					// flag the value as a real value
					maxIndex++;
					maxViewIndex = i;

					ItemImpl abstractShownItem = df.getIndirectShownItem(
							 ((CacheItem) cacheRecord.getObject(
								cacheField.getLegacyNewIndex( ) ) ).getLegacyNewIndex( ));
					tmpRecord.setObject(i, abstractShownItem);

					if (abstractShownItem.isHidden() &&
						abstractShownItem.isNameReferenceTarget())
					{
						nameReference = true;
					}

					if (calcItemInArea)
					{
						// A second item inside hidden detail makes checkAll true, which switches
						// on the accumulation line items.
						multipleHiddenDetail = true;
					}
					else
					{
						calcItemInArea = abstractShownItem.hasHiddenDetail();	
					}
				}
			}
			else
			{
				dataField = (DataArea.DataField) field;
				// The data field adds its own position to the count so the summary stays in the
				// line item; the summary is chosen in the loop below.
				maxIndex = i + 1; // we don't know which summary yet.
			}
		}

		if (dataField != null)
		{
			int dataOffset = dataField.getLegacyNewIndex();
			for (int i = 0, n = dataField.getSummaryCount(); i < n; i++)
			{
				tmpRecord.setObject(dataOffset, dataField.getSummary(i));
				LineItem li = addLineItemsForRecord(maxIndex, maxViewIndex,
					tmpRecord, nameReference, multipleHiddenDetail, false, addForAutoShowFilter);

				// Only the line item for the first summary is returned, one per record, so a
				// record is counted once when accumulating.
				if (i == 0)
				{
					m_currentLIs.add(li);
				}
			}
		}
		else
		{
			LineItem li = addLineItemsForRecord(maxIndex, maxViewIndex,
				tmpRecord, nameReference, multipleHiddenDetail, false, addForAutoShowFilter);
			m_currentLIs.add(li);
		}

		return m_currentLIs;
	}

	/**
	 * Does last minute adjustment to layout of line items. Removes duplicate and
	 * trailing blank lines and computes the identical counts.
	 */
	private void finalLineItemAdjustment()
	{
		boolean isRemove = false;

		int size = m_lineItems.getSize();
		if (size == 0)
			return;

		LineItem prev = null;

		// do culling
		for (int i = 0; i < size; i++)
		{
			LineItem li = m_lineItems.get(i);
			int identical = 0;

			if (prev != null)
			{
				// Identical counts stop at the first grand total; it and the line items after it
				// keep the 0 they were given when created.
				if (li.isGrandTotal())
				{
					// no more blank lines, assign identical of 0 to all columns
					break;
				}
				if (li.isBlockTotal() && prev.isBlockTotal())
				{
					// block totals are complicated, set identical to all columns
					identical = getFieldCount() - 1;
				}
				else
				{
					// Only pairs of neighbouring blank lines are found; prev doesn't move past a
					// removed line item.
					if (prev.isBlankLine() && li.isBlankLine())
					{
						// duplicate blank line, kill li
						m_lineItems.setObject(i, null);
						isRemove = true;
						// move to next non-null row
						continue;
					}

					// non-data line items don't count their last element
					int prevMaxViewIndex = prev.getMaxViewIndex();
					if (!prev.isData())
						prevMaxViewIndex--;

					int maxViewIndex = li.getMaxViewIndex();
					if (!li.isData())
						maxViewIndex--;

					if (prevMaxViewIndex > maxViewIndex)
						prevMaxViewIndex = maxViewIndex;
					for (int j = 0; j < prevMaxViewIndex; j++)
					{
						// count leading elements shared with the previous line item
						if (li.getElement(j) == prev.getElement(j))
							identical++;
						else
							break;
					}
				}
			}

			prev = li;
			li.setIdentical(identical);
		}

		// do pack
		if (isRemove)
		{
			m_lineItems.compact(0);
			size = m_lineItems.getSize();
			isRemove = false;
		}

		// at end, skip eliminated grand totals
		int i = 1;
		LineItem li = m_lineItems.get(size - i);
		// The loop can stop on index 0; only a blank line found there is removed.
		while (li.isGrandTotal() && li.isEliminateAfterLayout() && i < size)
		{
			i++;
			li = m_lineItems.get(size - i);
		}

		if (li != null && li.isBlankLine())
		{
			// killed last line item
			m_lineItems.setObject(size - i, null);
			isRemove = true;
		}

		// Remove Null Items
		if (isRemove)
		{
			m_lineItems.compact(0);
		}
	}

	/**
	 * Sorts and adjusts the line items; adds grand total line items
	 * if there are no line items but grand totals are wanted.
	 */
	protected void buildLineItems()
	{
		m_lineItems.sort();
		finalLineItemAdjustment();

		// if we didn't have any line items at all, then
		// no subtotals or even grand totals. Let's fix this
		DataArea dataArea = getPivotRange().getDataArea();
		int dataFieldSumCount = 0;

		// With no line items at all, one grand total line item for each summary is still made so
		// the totals are shown.
		if (getNumLineItems() == 0 && (isRow() ? getPivotRange().hasRowGrandTotal() :
			getPivotRange().hasColumnGrandTotal()))
		{
			dataFieldSumCount = dataArea.getSummaryCount();
			LineItem.Record rec2 = m_lineItemRec2;

			if (!hasDataField())
			{
				PivotField field;

				// use the first item of each field
				for (int i = rec2.getSize(); --i >= 0; )
				{
					field = getField(i);
					if (!field.isDataField())
					{
						rec2.setObject(i, ((FieldImpl) field).getItem(0));
					}
				}
				// Type 13 is a grand total; with view index 0 no field label is shown.
				factory((short) 13, 0, false, false, rec2);
			}
			else
			{
				for (int i = 0; i < dataFieldSumCount; i++)
				{
					// one grand total for each summary
					Summary dataFieldSummary = dataArea.getSummary(i);
					rec2.setObject(getDataFieldOffset(), dataFieldSummary);
					
					// use the first item of each field
					for (int j = rec2.getSize(); --j >= 0; )
					{
						PivotField field = getField(j);
						if (!field.isDataField())
						{
							rec2.setObject(j, ((FieldImpl) field).getItem(0));
						}
					}

					factory((short) 13, 0, false, false, rec2);
				}
			}
		}
	}

	/**
	 * Returns the number of line items used for formatting.
	 */
	protected int getFormattingSize()
	{
		int numLineItems = getNumLineItems();
		if (numLineItems == 0)
		{
			// An empty area still formats a fixed number of lines: 12 rows or 5 columns.
			return isRow() ? 12 : 5;
		}
		return numLineItems;
	}

	/**
	 * Returns the current number of line items.
	 */
	protected int getNumLineItems()
	{
		return m_lineItems.getSize();
	}

	/**
	 * Returns the current number of line items that are not eliminated.
	 */
	protected int getNumLineItemsExcludingEliminated()
	{
		int liCount = getNumLineItems();
		int formattingSize = 0;
		for (int i = 0; i < liCount; i++)
		{
			if (!m_lineItems.get(i).isEliminateAfterLayout())
				formattingSize++;
		}
		return formattingSize;
	}

	/**
	 * Returns the line item at the given index.
	 */
	protected LineItem getLineItem(int index)
	{
		return m_lineItems.get(index);
	}

	/**
	 * Returns the element of the given field in the specified line item.
	 */
	protected AbstractItem getLineItemElement(PivotField field, int lineItemIndex)
	{
		return getLineItem(lineItemIndex).getElement(getFieldIndex(field));
	}

	/**
	 * Returns the appropriate index for the line item based on the current cellrange coords.
	 */
	protected int getLineItemIndex(int row, int col)
	{
		int coord = (m_lineItemLayout.isVertical()) ? col : row;
		return coord - ((m_lineItemLayout.isVertical()) ?
						m_lineItemLayout.getCellArea().getCol1() : m_lineItemLayout.getCellArea().getRow1());
	}

	/**
	 * Returns the last item after the current line item, within the same
	 * block, that differs from the current item.
	 */
	protected ItemImpl getLastItem(PivotField field, int lineItemIndex)
	{
		int fieldIndex = getFieldIndex(field);
		AbstractItem item1 = getLineItem(lineItemIndex).getElement(fieldIndex);
		AbstractItem workItem = null;

		int size = getNumLineItems();
		for (int j = lineItemIndex + 1; j < size; j++)
		{
			LineItem li = getLineItem(j);
			// The search stops at the first line item outside the current block, found from
			// identical counts.
			if (li.getIdentical() < fieldIndex)
				break;

			if (li.isData())
			{
				AbstractItem item2 = getLineItem(j).getElement(fieldIndex);
				// The last differing data item seen wins, so this returns the block's last item,
				// not the next one.
				if (item2 != item1)
					workItem = item2;
			}
		}
		return (ItemImpl) workItem;
	}

	/**
	 * Returns the next item after the current line item, within the same
	 * block, that differs from the current item.
	 */
	protected ItemImpl getNextItem(PivotField field, int lineItemIndex)
	{
		int fieldIndex = getFieldIndex(field);
		AbstractItem item1 = getLineItem(lineItemIndex).getElement(fieldIndex);

		int size = getNumLineItems();
		for (int j = lineItemIndex + 1; j < size; j++)
		{
			LineItem li = getLineItem(j);
			if (li.getIdentical() < fieldIndex)
				return null;
	
			if (li.isData())
			{ 	
				AbstractItem item2 = getLineItem(j).getElement(fieldIndex);
				if (item2 != item1)
					return (ItemImpl) item2;
			}
		}
		return null;
	}

	/**
	 * Returns the first previous item in the current block that
	 * differs from the current item.
	 */
	protected ItemImpl getPreviousItem(PivotField field, int lineItemIndex)
	{
		int fieldIndex = getFieldIndex(field);
		int prevField = fieldIndex - 1;

		AbstractItem item1 = getLineItem(lineItemIndex).getElement(fieldIndex);
		AbstractItem item2 = (prevField < 0) ? null : getLineItem(lineItemIndex).getElement(prevField);

		for (int j = lineItemIndex - 1; j >= 0; j--)
		{
			// if we're not part of the current block, do nothing
			LineItem li = getLineItem(j);
			// The block is the run of line items whose element in the enclosing field matches; for
			// the outer field every earlier line item counts.
			if (item2 != null)
				if (li.getElement(prevField) != item2)
					return null;
			
			if (li.isData())
			{
				AbstractItem newItem = li.getElement(fieldIndex);
				if (newItem != item1)
					return (ItemImpl) newItem;
			}
		}
		return null;
	}

	/**
	 * Checks whether the given range may be changed. Returns false if the range
	 * doesn't intersect the area, throws if the cells are locked by the pivot table.
	 */
	protected boolean checkLocked(int row1, int col1, int row2, int col2)
		throws DataConflictException
	{
		if (!getSelectionArea().intersects(row1, col1, row2, col2))
			return false;

		// A range must be one row or one column to be checked.
		if (row1 != row2 && col1 != col2)
		{
			throw new DataConflictException(DataConflictException.eCannotChangeThisPart);
		}

		if (m_buttonLayout != null && m_buttonLayout.getCellArea().contains(row1, col1))
		{
			// A button cell without a field can't be changed.
			if ((FieldImpl) getField(row1, col1) == null)
			{
				throw new DataConflictException(DataConflictException.eCannotChangeThisPart);
			}
		}
		else
		{
			TArea areaToCheck = m_lineItemLayout.getCellArea();

			int liIndex = (m_lineItemLayout.isVertical()) ?
						  (col1 - areaToCheck.getCol1()) : (row1 - areaToCheck.getRow1());
			// field offset within the line item
			int fieldOffset = (m_lineItemLayout.isVertical()) ?
							  (row1 - areaToCheck.getRow1()) : (col1 - areaToCheck.getCol1());

			LineItem li;

			li = m_lineItems.get(liIndex);

			// can't edit blank lines
			// can't edit block totals
			// can't edit cells left of the first differing element

			if (li.isBlankLine() || li.isBlockTotal() ||
				(fieldOffset < li.getIdentical()))
			{
				throw new DataConflictException(DataConflictException.eCannotChangeThisPart);
			}

			// can't edit blank elements
			if (li.getElement(fieldOffset).isNullItem())
			{
				throw new DataConflictException(DataConflictException.eCannotChangeThisPart);
			}

			// can't edit grand totals and subtotals outside their label position
			if ((li.isGrandTotal() || li.isSubtotal()) && fieldOffset != li.getMaxViewIndex() - 1)
			{
				throw new DataConflictException(DataConflictException.eCannotChangeThisPart);
			}
		}
		return true;
	}

	/**
	 * Called when the user enters contents of a cell range in the area.
	 */
	protected boolean onEntry(int row, int col, Entry value) throws
		AccessDeniedException, DataConflictException, IllegalPivotException, F1Exception
	{
		if (value.isFormula())
			throw new DataConflictException(DataConflictException.eNoFormulasAllowed);

		PivotRangeImpl pr = getPivotRange();
		CharBuffer cb = getCB();
		value.getValue().getText(cb, getPivotRange().getGroup());

		// can't add null names
		if (cb.isEmpty() )
			throw new DataConflictException(DataConflictException.eNoNullName);

		TArea selection = m_lineItemLayout.getCellArea();
		if (selection.contains(row, col))
		{
			// get lineitem
			int liIndex = (m_lineItemLayout.isVertical()) ?
						  (col - selection.getCol1()) : (row - selection.getRow1());
			// field offset within the line item
			int fieldOffset = (m_lineItemLayout.isVertical()) ?
							  (row - selection.getRow1()) : (col - selection.getCol1());
			LineItem li = m_lineItems.get(liIndex);
			AbstractItem a = li.getElement(fieldOffset);

			int indexOfDataItemType = getDataFieldIndex();
			boolean hasDataItemType = (indexOfDataItemType != -1);

			if (hasDataItemType && fieldOffset == indexOfDataItemType)
			{
				Summary summary = (Summary) a;
				DataArea dataFields = pr.getDataArea();
				// A summary name that exists already moves that summary here; a new name renames
				// the summary in place.
				int summaryIndex = dataFields.getSummary(cb);

				if (summaryIndex == -1)
					summary.setName(cb);
				else if (summary != dataFields.getSummary(summaryIndex))
					dataFields.moveSummary(summaryIndex, dataFields.getSummaryIndex(summary));
			}
			else if (li.isGrandTotal())
			{
				AutoFormat design = pr.getAutoFormat();
				design.setGTAlias(cb.toString());
			}
			else if (li.isSubtotal())
			{
				FieldImpl pf = (FieldImpl) getField(row, col);
				pf.setSubtotalAlias(cb.toString());
			}
			else
			{
				ItemImpl pi = (ItemImpl) a;
				FieldImpl pf = (FieldImpl) getField(row, col);
				// rename the item, or move the item with that name here
				int itemIndex = pf.findItem(cb);
				if (itemIndex == -1)
				{
					pi.setName(cb);
				}
				else
				{
					ItemImpl pi2 = pf.getItem(itemIndex);
					// An existing item name moves that item to the position of the renamed cell.
					if (pi != pi2)
						pi2.setPosition(pf.findItem(pi));
				}
			}
		}
		else if (m_buttonLayout != null)
		{
			TArea cellArea = m_buttonLayout.getCellArea();
			FieldImpl pf = (FieldImpl) getField(row, col);
			int fieldIndex = (m_buttonLayout.isVertical()) ? row - cellArea.getRow1() :
									col - cellArea.getCol1();
			int makeNew = pr.findField(cb);
			if (makeNew == -1)
			{
				// check for official name of Data Items
				DataArea.DataField tField = pr.getDataField();
				// A name matching the data field moves the data field here; this fails when the
				// data field isn't in any area.
				if (tField.getName().compare(getPivotRange().getGroup(), cb, true) == 0)
				{
					if ( tField.getArea() == null)
					{
						throw new IllegalPivotException(
							IllegalPivotException.eDataFieldNotAvailable);
					}

					//insert field into new spot
					insertField(null, tField, fieldIndex);
				}
				else
				{
					// rename the field
					pf.setName(cb);
				}
			}
			else
			{
				// move field here
				FieldImpl pf2 = pr.getField(makeNew);
				if (pf2 != pf)
				{
					insertField(null, pf2, fieldIndex);
				}
			}
		}
		return true;
	}

	/**
	 * Returns the line item index that contains a set of fields and items.
	 * We can't just compare arrays as if there are data fields in the area,
	 * we have to do comparison on a subtotals on a one-level offset.
	 */
	protected int getLineItemIndex(Summary dataItem, PivotField.Array matchFields, ItemImpl.Array matchItems)
	{
		if (m_workFields == null)
		{
			m_workFields = new PivotField.Array();
		}
		if (m_workItems == null)
		{
			m_workItems = new ItemImpl.Array();
		}

		m_workFields.clearContents();
		m_workItems.clearContents();

		// If there are data fields, we allow for data field
		// block subtotals.  If there are no data fields, we check for subtotals
		// and enforce strict matches.
		int df = getDataFieldIndex();
		boolean hasDataField = (df > -1);
		// pivot field gets reset to only have matching fields
		m_workFields.setSize(getFieldCount(), true);
		// put the items in the fields for comparison
		m_workItems.setSize(getFieldCount(), true);

		int maxViewIndex = 0;
		boolean checkForSubtotalAreas = true;

		// With a data field the match is kept loose: subtotal areas aren't checked and every view
		// index covers at least the data field.
		if (hasDataField)
		{
			// set spot in test record for data item
			m_workFields.setObject(df, getPivotRange().getDataField());
			checkForSubtotalAreas = false;
			maxViewIndex = df + 1;
		}

		for (int i = 0; i < matchFields.getSize( ); i++)
		{
			FieldImpl matchField = (FieldImpl) matchFields.get(i);
			if (matchField.getArea() == this)
			{
				int lineItemOffset = getFieldIndex(matchField);
				m_workFields.setObject(lineItemOffset, matchField);
				m_workItems.setObject(lineItemOffset,
					matchItems.get(i));
				if (lineItemOffset + 1 > maxViewIndex)
				{
					maxViewIndex = lineItemOffset + 1;
				}
				// Subtotal areas are only checked when every matched field wants top subtotals.
				if (!matchField.wantsTopSubtotals())
				{
					checkForSubtotalAreas = false;
				}
			}
		}

		if (maxViewIndex == 0)
		{
			checkForSubtotalAreas = false;
		}

		int liSize = getNumLineItems();
		int bestMatch = -1;
		boolean dataFound = false;
		boolean subtotalFound = false;

		// usableSubtotals[k] is cleared once a subtotal at level k has been used or overruled, so
		// only the first match at each level counts.
		boolean [] usableSubtotals = new boolean[getFieldCount()];
		for (int i = 0; i < getFieldCount(); i++)
			usableSubtotals[i] = true;

		for (int i = 0; i < liSize; i++)
		{
			LineItem li = m_lineItems.get(i);
			boolean dataMatch = false;
			boolean subtotals = false;
			boolean grandTotals = false;

			if (isLineItemDataWithData(li))
			{
				if (li.getMaxViewIndex() == maxViewIndex)
				{
					if (li.matchElements(dataItem, m_workItems, hasDataField))
					{
						dataMatch = true;
					}
				}
			}
			if ((li.isSubtotal() && li.getType() == 1) ||
					 checkForSubtotalAreas)
			{
				if (hasDataField || maxViewIndex == li.getMaxViewIndex())
				{
					if (li.matchElements(dataItem, m_workItems, hasDataField))
					{
						subtotals = true;
					}
				}
			}
			if (isLineItemGrandTotals(li))
			{
				if (hasDataField || maxViewIndex == 0)
				{
					if ((!hasDataField || dataItem ==
						getPivotRange().getDataArea().getSummary(li.getSummaryIndex())) &&
						(!dataFound || (hasDataField && dataFound && bestMatch == -1)) &&
						(!subtotalFound || (hasDataField && subtotalFound && bestMatch == -1)))
					{
						grandTotals = true;
					}
				}
			}

			if (dataMatch)
			{
				// A second data match makes the result ambiguous, and -1 is returned unless a
				// later grand total sets it again.
				if (dataFound)
				{
					bestMatch = -1;
				}
				else
				{
					dataFound = true;
					bestMatch = i;
				}
			}
			else if (subtotals)
			{
				if (dataFound && (!hasDataField || !dataFound || bestMatch != -1))
				{
					usableSubtotals[li.getMaxViewIndex() - 1] = false;
				}
				else if (usableSubtotals[li.getMaxViewIndex() - 1])
				{
					if (bestMatch == -1)
					{
						// found this
						subtotalFound = true;
						bestMatch = i;
						// remove this level from being accessible
						usableSubtotals[li.getMaxViewIndex() - 1] = false;
					}
				}
				else if (subtotalFound)
				{
					bestMatch = -1;
				}
			}
			else if (grandTotals)
			{
				bestMatch = i;
			}
		}
		return bestMatch;
	}

	/**
	 * Returns true if the line item is considered to have data
	 * only if there are data fields in the source range.
	 */
	protected boolean isLineItemDataWithData(LineItem li)
	{
		if (li.isData() && getFieldCount( ) != 0)
		{
			if (li.getMaxViewIndex() == getFieldCount())
			{
				return true;
			}
			else
			{
				// we can be a data field grand total
				int testOffset = li.getMaxViewIndex() - 1;
				if (hasDataField() && getField(testOffset).isDataField())
				{
					// skip over null fields
					do
					{
						testOffset--;
					} while (li.getElement(testOffset).isNullItem());
				}

				// check if the item hides its detail.
				if (((ItemImpl) li.getElement(testOffset)).hasHiddenDetail())
				{
					return true;
				}
				//See whether intermediate subtotals are present
				if ((((FieldImpl) getField(testOffset)).isIndented()) &&
					(wantsTopSubtotals((FieldImpl)getField(testOffset))))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Returns false if the item shouldn't be used for AutoFilter.
	 * AutoFilter doesn't filter based on indented subtotal items.
	 */
	protected boolean isLineItemDataWithDataExcludeTopSubtotals(LineItem li)
	{
		int lastItemInArea = li.getMaxViewIndex() - 1;

		return (li.isData() && !li.isAccumulateData() && getFieldCount( ) != 0 && li.getPartialIndex( ) != -1 &&
			(lastItemInArea == getFieldCount( ) - 1 ||
			 !(li.getElement(lastItemInArea) instanceof ItemImpl) ||
			 !li.isIndentedData() ||
			 ((ItemImpl) li.getElement(lastItemInArea)).hasHiddenDetail()));
	}

	/**
	 * Returns true if a line item is basic data, meaning not accumulated data
	 * such as a subtotal or grand total.
	 */
	protected boolean isLineItemBasicData(LineItem li)
	{
		int lastItemInArea = li.getMaxViewIndex() - 1;

		return (li.isData() && !li.isAccumulateData() && li.getPartialIndex( ) != -1)
			   && (getFieldCount() == 0 || (getFieldCount() == 1 && getField(0).isDataField()) ||
				   lastItemInArea == getFieldCount() - 1 ||
				   !(li.getElement(lastItemInArea) instanceof ItemImpl) ||
				   !li.isIndentedData() ||
				   ((ItemImpl) li.getElement(lastItemInArea)).hasHiddenDetail());
	}

	/**
	 * Returns true if the line item is an indented top subtotal line.
	 */
	protected boolean isLineItemTopSubtotals(LineItem li)
	{
		int lastItemInArea = li.getMaxViewIndex() - 1;

		return (!li.isEliminateAfterLayout() && li.isData() && getFieldCount( ) != 0 && li.getPartialIndex( )  != -1 &&
			li.getElement(lastItemInArea) instanceof ItemImpl &&
			li.isIndentedData() &&
			!((ItemImpl) li.getElement(lastItemInArea)).hasHiddenDetail());
	}

	/**
	 * Returns true if the line item is grand total data or a data summary row.
	 */
	protected boolean isLineItemGrandTotals(LineItem li)
	{
		return (li.isGrandTotal() ||
			(li.isData() && getFieldCount( ) == 0));
	}

	/**
	 * Returns the index of the first item hiding its detail, or the record size.
	 */
	private int hidingDetailIndex(LineItem.Record tmpRecord, int startAt, int stopAt)
	{
		int fc = tmpRecord.getSize();

		for (int i = startAt; i < stopAt; i++)
		{
			AbstractItem a = tmpRecord.get(i);
			if (!a.isNullItem() && a instanceof ItemImpl)
			{
				ItemImpl ii = (ItemImpl) a;
				if (ii.hasHiddenDetail())
				{
					return i;
				}
			}
		}
		return fc;
	}

	/**
	 * Goes through every visible, non-calculated item of each field in order and makes the line
	 * items for each full combination that passes the formula rules.
	 */
	private void recursiveGenerate(PivotRangeImpl.CacheRecord record, 
		LineItem.Record tmpRecord, int fieldIndex, boolean forAutoShowFilter)
	{
		boolean skipItem;
	
		if (getField(fieldIndex).isDataField())
		{
			if (fieldIndex == getFieldCount() - 1)					
			{
				processCacheRecord(record, getPivotRange().getDataArea().getSummaryCount(),
					forAutoShowFilter);
			}
			else
			{
				recursiveGenerate(record, tmpRecord, fieldIndex + 1, forAutoShowFilter);
			}
		}
		else
		{
			// we have items on this level.
			FieldImpl adjustAndCopy = (FieldImpl) getField(fieldIndex);
			int itemIndex;
	
			for (itemIndex = 0; itemIndex < adjustAndCopy.getNumItems(); 
				 itemIndex++)
			{
				ItemImpl item = ((FieldImpl) getField(fieldIndex)).getItem(itemIndex);
				tmpRecord.setObject(fieldIndex, item);

				skipItem = item.isHidden();

				if (item.isMissing())
				{
					skipItem = true;
				}

				// Calculated items are not added here; addCalcItemLIs adds their line items from
				// the existing line items.
				if (skipItem || item.isCalcItem())
				{
					skipItem =  true;
				}
				else if (item.getCacheItem() == null)
				{
					skipItem =  true;
				}
				else if (!m_noSummaries)
				{
					if (!m_rulesEvaluator.meetsCriteria(this, tmpRecord, fieldIndex))
					{
						skipItem = true;
					}
				}

				if (!skipItem)
				{
					// The cache record gets the item's cache item so processCacheRecord resolves
					// the same items.
					record.setObject( adjustAndCopy.getCacheField().getLegacyNewIndex(),
						item.getCacheItem() );

					if (fieldIndex == getFieldCount() - 1)					
					{
						processCacheRecord(record,
							getPivotRange().getDataArea().getSummaryCount(),
							forAutoShowFilter);
					}
					else
					{
						recursiveGenerate(record, tmpRecord, fieldIndex+1, forAutoShowFilter);
					}
				}
			}
		}
	}

	protected void addCalcItemLIs(boolean addForAutoShowFilter)
	{
		DataArea dataArea = getPivotRange().getDataArea();
		
		m_rulesEvaluator = getPivotRange().getCache().getForulaRulesEvaluator(getPivotRange());
			
		// prepare new itemFormula record
		LineItem.Record tmpRecord = new LineItem.Record();

		tmpRecord.setSize(getFieldCount(), false);
			
		int[] currentItemOffsets = new int[getFieldCount( )];
		// The other area is checked: when it has calculated items, every item combination of this
		// area is needed to give them values.
		RCArea testFieldsArea = (isRow()) ? getPivotRange().getColumnArea() : 
			getPivotRange().getRowArea();
		
		m_noSummaries = (dataArea.getSummaryCount() == 0);

		if (hasDataField( ))
		{
			tmpRecord.setObject(getDataFieldOffset(), dataArea.getSummary(0));
		}

		/// generate all item combinations if the other area has calculated items
		if (testFieldsArea.m_innerFieldIndexWithCalcItem >= 0 && getFieldCount( ) > 0)
		{
			PivotRangeImpl.CacheRecord record = new PivotRangeImpl.CacheRecord();
			record.setSize( getPivotRange().getFieldCount(), true);
			recursiveGenerate(record, tmpRecord, 0, addForAutoShowFilter);
			buildLineItems();
		}

		// then go through the line items to add the records for all calculated items

		int origCount = m_lineItems.getSize();
		int nextField = 0;

		int summaryCount = dataArea.getSummaryCount();

		// make arrays of calcItems;
		ItemImpl.Array[] calcItems = new ItemImpl.Array[getFieldCount()];

		int nNewLimit = getFieldCount( );

		for (int fII = 0; fII < getFieldCount( ); fII++)
		{
			calcItems[fII] = new ItemImpl.Array();
			if (getField(fII).isDataField())
				continue;

			PivotField fine = getField(fII);
			// nNewLimit is the index of the outermost field with an item hiding its detail; the
			// search for hiding items starts there.
			if (fII < nNewLimit && ((FieldImpl) fine).hasItemHidingDetail())
			{
				nNewLimit = fII;
			}

			for (int iiterate = 0, nsize =
				((FieldImpl) fine).getNumItems(); iiterate < nsize; iiterate++)
			{
				ItemImpl iChildItem = ((FieldImpl) fine).getItem(iiterate);
				if (iChildItem.isCalcItem())
				{
					// skip over hidden calculated items
					if (iChildItem.isHidden() && !iChildItem.isNameReferenceTarget())
					{
						continue;
					}

					calcItems[fII].add(iChildItem);
				}
			}
		}
		

		boolean hasLastEntry = false;
		int lastEntry = -2;
		int lastMaxViewIndex = -2;

		for (int lineItemsOffset = 0; lineItemsOffset < origCount;
			 lineItemsOffset++)
		{
			LineItem li = m_lineItems.get(lineItemsOffset);

			if (!li.isData() ||  getFieldCount( ) == 0 || li.isBlankLine())
				continue;

			// identical is the lowest field for which calculated items are added; -1 on the first
			// line item means every field.
			int identical = (hasLastEntry) ? li.getIdentical() : -1;
			// When the line item follows straight after the previous one handled and reaches
			// further in, one more level is added.
			if (lastEntry == lineItemsOffset - 1 &&
				lastMaxViewIndex < li.getMaxViewIndex() - 1)
			{
				if (identical > 0)
				{
					// since we're on a different row, decrement identical
					identical--;
				}
			}

			int copyOffset = li.getMaxViewIndex() - 1;
			// if the last element is the summary, move left over the null items
			if (getField(copyOffset).isDataField() && copyOffset > 0 &&
				li.getElement(copyOffset - 1).isNullItem())
			{
				copyOffset--;
				while (copyOffset > 0 && li.getElement(copyOffset - 1).isNullItem())
					copyOffset--;
			}

			hasLastEntry = true;
			lastEntry = lineItemsOffset;
			lastMaxViewIndex = li.getMaxViewIndex() - 1;

			// add a new record for each field, where there is a calc item.
			for (int fII = copyOffset; fII >= identical; --fII)
			{
				// Calculated items go in field fII+1, so the last field never starts a
				// combination.
				if (fII >= getFieldCount( ) - 1)
					continue;

				if (calcItems[fII + 1].getSize() <= 0)
					continue;

				//copy record
				for (int recordItem = 0, n = fII; recordItem <= n; recordItem++)
				{
					tmpRecord.setObject(recordItem, li.getElement(recordItem));
				}

				for (nextField = 0; nextField < calcItems[fII + 1].getSize(); nextField++)
				{
					ItemImpl itm = calcItems[fII + 1].get(nextField);
					tmpRecord.setObject( fII + 1, itm );

					// When fields are left right of the calculated item's field, this walk goes
					// through every item and summary combination of them, with currentItemOffsets
					// as odometer digits.
					if (fII != getFieldCount( ) - 2)
					{
						// walk all combinations of items and summaries
						// of the fields to the right
						for (int k = 0; k < getFieldCount( ); k++)
						{
							currentItemOffsets[k] = -1;
						}

						int field = fII + 2;
						// The walk ends when it returns to the calculated item's field.
						while (field > fII + 1)
						{
							PivotField pf = getField(field);
							if (pf.isDataField())
							{
								int sumIndex = ++currentItemOffsets[field];
								if (sumIndex < summaryCount)
								{
									tmpRecord.setObject(field, getPivotRange().getDataArea().getSummary(sumIndex));
									if (field < getFieldCount( ) - 1)
									{
										field++;
										currentItemOffsets[field] = -1;
										continue;
									}

									int hidingIndex = hidingDetailIndex(
										tmpRecord, nNewLimit, field + 1);
									int adjustedReference = field;

									// for subtotal rows, use the field left of the data field
									if (hasDataField() && getDataFieldOffset() == adjustedReference)
									{
										adjustedReference--;
									}

									if (summaryCount != 0 &&
										!m_rulesEvaluator.meetsCriteria(this, tmpRecord, adjustedReference))
									{
										// The item goes on to its next value; the walk doesn't
										// move further out until all items are done.
										continue;
									}
									addLineItemsForRecord(field + 1, adjustedReference,
										tmpRecord, false, field >= hidingIndex, true, addForAutoShowFilter);
									continue;
								}

								// all summaries done, go back one field
								currentItemOffsets[field] = -1;
								field--;
								continue;
							}

							FieldImpl fi = (FieldImpl) pf;
							int nextIndex = fi.getNextEssentialDataMemberIndex(currentItemOffsets[field]);
							if (nextIndex == -1)
							{
								// all items done, go back one field
								currentItemOffsets[field] = -1;
								field--;
								continue;
							}

							currentItemOffsets[field] = nextIndex;
							tmpRecord.setObject(field, fi.getItem(nextIndex));
							if (field < getFieldCount( ) - 1)
							{
								field++;
								currentItemOffsets[field] = -1;
								continue;
							}

							int hidingIndex = hidingDetailIndex(
								tmpRecord, nNewLimit, field + 1);
							int optimalCheckFlag = field;

							// for subtotal rows, use the field left of the data field
							if (hasDataField() && getDataFieldOffset() == optimalCheckFlag)
							{
								optimalCheckFlag--;
							}

							if (summaryCount != 0 &&
								!m_rulesEvaluator.meetsCriteria(this, tmpRecord, optimalCheckFlag))
							{
								continue;
							}
							addLineItemsForRecord(field + 1, optimalCheckFlag, tmpRecord,
								false, field >= hidingIndex, true, addForAutoShowFilter);
						}
					}
					else
					{
						// the calculated item is in the last field
						int hidingIndex = hidingDetailIndex(
							tmpRecord, nNewLimit, fII + 2);
						int adjustedReference = fII + 1;

						// for subtotal rows, use the field left of the data field
						if (hasDataField() && getDataFieldOffset() == adjustedReference)
						{
							adjustedReference--;
						}

						if (summaryCount == 0 ||
							(m_rulesEvaluator.meetsCriteria(this, tmpRecord, adjustedReference)))
						{
							addLineItemsForRecord(fII + 2, adjustedReference,
								tmpRecord, false, fII + 1 >= hidingIndex, true, addForAutoShowFilter);
						}
					}
				}
			}
		}

		tmpRecord.clearContents();
	}

	/**
	 * Removes the line items from the array which have a a true eliminate field.
	 */
	protected void removeExtraLIs(boolean saveGrandTotals)
	{
		int liCount = getNumLineItems();
		int formattingSize = 0;
		for (int i = 0; i < liCount; i++)
		{
			LineItem li = m_lineItems.get(i);
			// keep wanted lineitems
			if (!li.isEliminateAfterLayout() ||	(saveGrandTotals && li.isGrandTotal()))
			{
				m_lineItems.setObject(formattingSize++, li);
			}
		}
		m_lineItems.setSize(formattingSize, false);
		finalLineItemAdjustment();
	}

	/**
	 * Removes all line items that contain hidden items. This is only done
	 * if hidden items are referenced by calculated item formulas.
	 */
	protected void removeNameReferencedLIs()
	{
		if (!m_haveHiddenNameReferences)
		{
			return;			
		}
		
		int liCount = getNumLineItems();
		int formattingSize = 0;
		for (int i = 0; i < liCount; i++)
		{
			boolean hideIndex = false;
			LineItem li = m_lineItems.get(i);
			// keep wanted lineitems
			for (int index = 0, fCount = li.getMaxViewIndex(); index < fCount; index++)
			{
				AbstractItem item = li.getElement(index);
				if (item.isNullItem())
				{
					break;
				}
				if ( !item.isSummary() && ((ItemImpl) item).isHidden())
				{
					hideIndex = true;
					break;								
				}
			}
			if (!hideIndex)
			{
				m_lineItems.setObject(formattingSize++, li);
			}
		}		
		m_lineItems.setSize(formattingSize, false);
		finalLineItemAdjustment();
	}

		
	/**
	 * Returns the first line item of the block that contains the given
	 * line item at the given field level.
	 */
	private int getFirstLineItemOfBlock(int rowIndex, int anyIdentical)
	{
		int i = rowIndex;
		while (i >= 0)
		{
			LineItem li = getLineItem(i);
			if (li.getIdentical() <= anyIdentical)
			{
				return i;
			}
			i--;
		}
		// If no line item at or before rowIndex starts the block, rowIndex itself is used.
		return rowIndex;
	}

	/**
	 * Returns the rules that apply to the given area
	 * based on what field is selected.
	 */
	protected void getRules(RangeImpl rangeImpl, TAreaConst testArea)
	{
		int fc = getFieldCount();
		if (fc == 0)
		{
			return;
		}

		int adjustedFieldCount = fc - 1;

		PivotRangeImpl pr = getPivotRange();
		if (m_buttonLayout != null)
		{
			TAreaConst testButtonLayout = m_buttonLayout.getCellArea();
			if (testArea.intersects(testButtonLayout))
			{
				for (int i = 0; i < fc; i++)
				{
					// if contained within title, then we add that too
					if (testArea.contains(testButtonLayout.getRow1(),
						testButtonLayout.getCol1() + i))
					{
						rangeImpl.addRule(Rule.createFieldTitleRule(getPivotRange(), getField(i)));
					}
				}

				if (!isRow() && m_blankColumnArea != null && testArea.intersects(m_blankColumnArea))
				{
					m_tmpArea.copy(testArea);
					m_tmpArea.intersect(m_blankColumnArea);
					boolean isPartial = m_tmpArea.getCol1() > m_blankColumnArea.getCol1() ||
						m_tmpArea.getCol2() < m_blankColumnArea.getCol2();

					Rule rule = Rule.createBlankColumnHeaderRule(pr, isPartial);
					if (isPartial)
					{
						rule.setPartialCol1(m_tmpArea.getCol1());
						if (m_tmpArea.getCol2() != m_blankColumnArea.getCol2())
							rule.setPartialCol2(m_tmpArea.getCol2());
					}

					rangeImpl.addRule(rule);
				}
			}
		}

		TAreaConst lineItemLayoutArea = m_lineItemLayout.getCellArea();
		if (testArea.intersects(lineItemLayoutArea))
		{
			// reduce test area to offsets within the line item area
			m_tmpArea.copy(testArea);
			m_tmpArea.intersect(lineItemLayoutArea);
			// After moving to the line item origin, and transposing for vertical layouts, rows are
			// line items and columns are fields.
			m_tmpArea.add((-lineItemLayoutArea.getRow1()), -lineItemLayoutArea.getCol1());

			// for vertical offsets, let's simplify by working on a transposed area, and we will transpose its return values at the bottom.
			if (m_lineItemLayout.isVertical())
				m_tmpArea.transpose();

			if ( pr.alwaysDisplayItems() || pr.getDataArea().getSummaryCount() > 0)
			{
				int liCount = m_lineItems.getSize();

				boolean isVerticalTable = m_lineItemLayout.isVertical();

				if (liCount == 0)
					return;

				for (int itemCellOffset = m_tmpArea.getCol1();
					 itemCellOffset <= m_tmpArea.getCol2();
					 itemCellOffset++)
				{
					boolean isFirstColumn = (itemCellOffset == m_tmpArea.getCol1());

					for (int lineItemIndex = m_tmpArea.getRow1();
						 lineItemIndex <= m_tmpArea.getRow2();
						 lineItemIndex++)
					{
						LineItem li = getLineItem(lineItemIndex);

						// grand total data
						if (isFirstColumn && li.isGrandTotal())
						{
							boolean isPartial =
								m_tmpArea.getCol1() != 0 || m_tmpArea.getCol2() < adjustedFieldCount;
							Rule rule = Rule.createDataItemsRule(pr, isPartial, false, false);
							if (isVerticalTable)
							{
								rule.setColumnGrandTotal(true);
							}
							else
							{
								rule.setRowGrandTotal(true);
							}

							if (li.hasMultiDataInArea())
							{
								int nDataFieldIndex = getFieldIndex(pr.getDataField());
								ItemFilter fltr = new ItemFilter(rule, getField(nDataFieldIndex), false);
								fltr.addItem(li.getElement(nDataFieldIndex));
								rule.addFilter(fltr);
							}

							if (isPartial)
							{
								// Partial columns are counted from the line item's first differing
								// field.
								rule.setPartialCol1(m_tmpArea.getCol1() - li.getIdentical());
								if (m_tmpArea.getCol2() < adjustedFieldCount)
									rule.setPartialCol2(m_tmpArea.getCol2() - li.getIdentical());
								if (isVerticalTable)
									rule.transposePartialArea();
							}

							rangeImpl.addRule(rule);
							continue;
						}
						else if (isFirstColumn &&
								 (li.isSubtotal() || li.isBlockTotal() || li.isBlankLine()))
						{
							// if we're a block total or a subtotal or a blank line,
							// then add a rule as if we're a grand total.
							boolean isPartial =
								m_tmpArea.getCol1() > li.getIdentical() ||
								m_tmpArea.getCol2() < adjustedFieldCount;

							Rule rule = Rule.createDataItemsRule(pr, isPartial, false, false);
							if (li.hasMultiDataInArea())
							{
								int nDataFieldIndex = getFieldIndex(pr.getDataField());
								if (nDataFieldIndex > li.getIdentical())
								{
									ItemFilter fltr = new ItemFilter(rule, getField(nDataFieldIndex), false);
									fltr.addItem(li.getElement(nDataFieldIndex));
									rule.addFilter(fltr);
								}
							}
							
							// always add fields from 0.. identical
							for (int fieldOffset = 0, n = li.getIdentical(); fieldOffset < n; fieldOffset++)
							{
								ItemFilter fltr = new ItemFilter(rule, getField(fieldOffset), false);
								fltr.addItem(li.getElement(fieldOffset));
								rule.addFilter(fltr);
							}

							ItemFilter fltr = new ItemFilter(rule, getField(li.getIdentical()), true); 
							fltr.setAppliesTo(li.getType(), true);
							fltr.addItem(li.getElement(li.getIdentical()));										
							rule.addFilter(fltr);

							if (isPartial)
							{
								if (m_tmpArea.getCol1() <= li.getIdentical())
								{
									rule.setPartialCol1(0);
								}
								else
								{
									rule.setPartialCol1(m_tmpArea.getCol1() - li.getIdentical());
								}

								if (m_tmpArea.getCol2() < adjustedFieldCount)
								{
									rule.setPartialCol2(m_tmpArea.getCol2() - li.getIdentical());
								}

								if (isVerticalTable)
									rule.transposePartialArea();
							}

							rangeImpl.addRule(rule);
						}
						
						// we're either data or else there's a block we're contained by
						if (li.isData() || li.getIdentical() > itemCellOffset)
						{
							int lastLIOffencount;
							Rule rule = null;
							ItemFilter lineItemFilter = null;
							int nFirstFormattingRow = getFirstLineItemOfBlock(lineItemIndex, itemCellOffset);
							boolean fItemOverlap = (nFirstFormattingRow == lineItemIndex);
							int calculateStop;

							do
							{
								calculateStop = lineItemIndex + 1;
								// Line items deeper in the block than this field are skipped over.
								for (; calculateStop <= m_tmpArea.getRow2(); calculateStop++)
								{
									LineItem newli = getLineItem(calculateStop);
									int newItemOverlap = newli.getIdentical();
									if (newItemOverlap <= itemCellOffset)
									{
										break;
									}
									else
									{
										li = newli;
										lineItemIndex = calculateStop;
									}
								}

								if (rule == null)
								{
									boolean isPartial =
										!fItemOverlap || (lineItemIndex != liCount - 1 &&
														  getLineItem(lineItemIndex +
																	  1).getIdentical() > itemCellOffset);

									rule = Rule.createDataItemsRule(pr, isPartial, false, false);
									// 1.. curr-1 filters
									for (int fieldOffset = 0, n = itemCellOffset; fieldOffset < n;
										 fieldOffset++)
									{
										ItemFilter fltr = new ItemFilter(rule, getField(fieldOffset), false);
										fltr.addItem(li.getElement(fieldOffset));
										rule.addFilter(fltr);
									}
									lineItemFilter = new ItemFilter(rule, getField(itemCellOffset), true);
									rule.addFilter(lineItemFilter);

									if (isPartial)
									{
										rule.setPartialRow1(lineItemIndex - nFirstFormattingRow);
									}

									rangeImpl.addRule(rule);
								}

								// add itemIndex to rule
								lineItemFilter.addItem(li.getElement(itemCellOffset));

								// continue with the next line item of the same level and type
								if (lineItemIndex < m_tmpArea.getRow2())
								{
									LineItem nextLI = getLineItem(lineItemIndex + 1);
									lastLIOffencount = nextLI.getIdentical();
									// The rule is widened across neighbouring line items of the
									// same type at this level, one filter item per line item.
									if (lastLIOffencount == itemCellOffset && nextLI.getType() == li.getType())
									{
										li = nextLI;
										lineItemIndex++;
										continue;
									}
								}

								// make rule partial for final.
								if (rule != null && rule.isPartial())
								{
									// if we have further items at a higher level then we
									// also have to add in a section at the end
									if (lineItemIndex != liCount - 1 && getLineItem(lineItemIndex +
										1).getIdentical() > itemCellOffset)
									{
										rule.setPartialRow2(lineItemIndex - nFirstFormattingRow);
									}

									if (isVerticalTable)
										rule.transposePartialArea();
								}
								break;

							} while (true);
						}
					}
				}
			}
		}
	}

	/**
	 * Checks all fields for "show all items";
	 * goes through each line item, and adds line items for the items without data.
	 */
	protected void checkForShowItemsWithNoData(boolean forAutoShowFilter)
	{
		/// check if there're any fields with ShowAllItems set
		boolean isToAnalyze = false;
		boolean[] isShowAllItemsSetup = new boolean[getFieldCount()];
		for (int index = 0; index < getFieldCount(); index++)
		{
			if (getField(index).showAllItems())
			{
				isShowAllItemsSetup[index] = true;
				isToAnalyze = true;
			}
		}
		
		// quit, no showallitems flag enabled
		if (!isToAnalyze)
		{
			return;
		}
			
		int[] coveredItemsArr = new int[getFieldCount()];
		boolean isToIterate;
		
		for (int index = 0; index < getFieldCount(); index++)
		{
			coveredItemsArr[index] = -1;
		}
	
		int total = getNumLineItems();
		isToIterate = false;
		
		for (int localStorage = 0; localStorage < total; localStorage++)
		{
			LineItem sItem = m_lineItems.get(localStorage);
			// Missing items are filled in between neighbouring data line items, with
			// coveredItemsArr[k] holding the last item index of field k that is covered.
			if (isLineItemDataWithDataExcludeTopSubtotals(sItem))
			{
				if (isToIterate)
				{
					int affectedFieldIndex;

					// find first difference between the previous row and the current row
					for (affectedFieldIndex = 0; affectedFieldIndex < sItem.getMaxViewIndex(); affectedFieldIndex++)
					{
						AbstractItem sAtm = sItem.getElement(affectedFieldIndex);
						if (sAtm == null || sAtm.isNullItem() ||
							coveredItemsArr[affectedFieldIndex] < sAtm.getLegacyNewIndex())
						{
							break;
						}
					}
					
					// complete all fields to the right of the difference.
					for (int forFieldIndex = getFieldCount(); --forFieldIndex > affectedFieldIndex; )
					{
						PivotField iField = getField(forFieldIndex);
						if (coveredItemsArr[forFieldIndex] == -1 ||
							!isShowAllItemsSetup[forFieldIndex])
						{
							continue;
						}
						
						if (iField.isDataField() || !((FieldImpl) iField).wantAutoShow())
						{
							int iItemOffset = 0;
							FieldImpl iFld = (FieldImpl) iField;

							while ((iItemOffset = ++(coveredItemsArr[forFieldIndex])) < iFld.getNumItems())
							{
								checkFullIndex(coveredItemsArr, forFieldIndex, forAutoShowFilter);
							}
						}
						else
						{
							// Auto show fields are marked fully covered; their items aren't filled
							// in.
							coveredItemsArr[forFieldIndex] = ((FieldImpl) iField).getNumItems();
						}
					}
					for (int dIter = affectedFieldIndex + 1; dIter < getFieldCount(); dIter++)
					{
						coveredItemsArr[dIter] = -1;
					}
				}
				isToIterate = true;

				/// fill in the missing items up to the items of this line item
				for (int jIter = 0; jIter < sItem.getMaxViewIndex(); jIter++)
				{
					PivotField iField = getField(jIter);
					AbstractItem sAt = sItem.getElement(jIter);
					// Items with a lower index than the current one are added before the existing
					// line item, in item order.
					if (!(coveredItemsArr[jIter] >= sAt.getLegacyNewIndex()))
					{	
						if (iField.showAllItems() && (iField.isDataField() ||
							(!((FieldImpl) iField).wantAutoShow())))
						{
							int tmpAtOffset = 0;
							AbstractItem forAbst = sItem.getElement(jIter);
							while ((tmpAtOffset = coveredItemsArr[jIter] + 1) < forAbst.getLegacyNewIndex())
							{
								coveredItemsArr[jIter] = tmpAtOffset;
								checkFullIndex(coveredItemsArr, jIter, forAutoShowFilter);
							}
							coveredItemsArr[jIter] = tmpAtOffset;
						}
						else
						{
							coveredItemsArr[jIter] = sItem.getElement(jIter).getLegacyNewIndex();
						}

						if (jIter < getFieldCount() - 1)
						{
							coveredItemsArr[jIter + 1] = -1;
						}
					}
				}
			}
		}
		
		int fIter, adjStart;
		// go through all remaining fields
		for (fIter = getFieldCount(); --fIter >= 0; )
		{
			if (coveredItemsArr[fIter] == -1 || !getField(fIter).showAllItems())
			{
				continue;
			}

			FieldImpl aField = (FieldImpl) getField(fIter);
			while ((adjStart = coveredItemsArr[fIter] + 1) < aField.getNumItems())
			{
				coveredItemsArr[fIter] = adjStart;
				checkFullIndex(coveredItemsArr, fIter, forAutoShowFilter);
			}
		}
		buildLineItems();
	}

	/**
	 * Processes a single permutation of items for the first fields.
	 * The array allScan contains the item index of each field.
	 */
	private void checkFullIndex(int[] allScan, int maxField, boolean forAutoShowFilter)
	{
		ItemImpl item = null;

		if (!getField(maxField).isDataField())
		{
			item = ((FieldImpl) getField(maxField)).getItem(allScan[maxField]);
			// Hidden, calculated and cache-less items get no line items.
			if (item.isHidden() || item.isCalcItem() || item.getCacheItem() == null)
			{
				return;
			}
		}
			
		// if we're not the last field and don't hide detail, then go to the next field.
		if (maxField != getFieldCount() - 1 && (item == null || !item.hasHiddenDetail()))
		{
			if (getField(maxField + 1).isDataField())
			{
				DataArea dataArea = getPivotRange().getDataArea();
				// if this is a data field, then we have to
				// loop by all summaries. 
				for (int dlp = 0; dlp < dataArea.getSummaryCount(); dlp++)
				{
					allScan[maxField + 1] = dlp;
					checkFullIndex(allScan, maxField + 1, forAutoShowFilter);
				}
			}
			else
			{
				FieldImpl fi = (FieldImpl) getField(maxField + 1);
				for (int dlp = 0; dlp < fi.getNumItems(); dlp++)
				{
					allScan[maxField + 1] = dlp;
					checkFullIndex(allScan, maxField + 1, forAutoShowFilter);
				}
			}
			return;
		}

		LineItem.Record tmpRecord = m_lineItemRec;
		for (int kIter = 0; kIter <= maxField; kIter++)
		{
			if (getField(kIter).isDataField())
			{
				tmpRecord.setObject(kIter, getPivotRange().getDataArea( ).getSummary( allScan[kIter] ));
			}
			else
			{
				ItemImpl anItem = ((FieldImpl) getField(kIter)).getItem(allScan[kIter]);
				tmpRecord.setObject(kIter, anItem);
			}
		}

		m_currentLIs.clear();
		
		if (hasDataField() && getDataFieldOffset() > maxField)
		{
			int dataFieldOffset = getDataFieldOffset();
			// null out the fields between this field and the data field
			for (int i = maxField + 1; i < dataFieldOffset; i++)
			{
				tmpRecord.setObject(i, getField(i).getNullItem());
			}

			// Each pass puts one summary into the record and adds the line items for it.
			for (int i = 0; i < getPivotRange().getDataArea().getSummaryCount(); i++)
			{
				tmpRecord.setObject(dataFieldOffset, getPivotRange().getDataArea().getSummary(i));
				addLineItemsForRecord(dataFieldOffset + 1,
					maxField, tmpRecord, false, false, false, forAutoShowFilter);
			}
		}
		else
		{
			addLineItemsForRecord(maxField + 1,
				maxField, tmpRecord, false, false, false, forAutoShowFilter);
		}
	}

	protected void setLIIndexes()
	{
		m_lineItems.setNewIndexToIdentity();
	}

	/**
	 * If the innermost field has custom subtotals, creates the block total
	 * line items for its visible data items.
	 */
	protected void checkBlockTotalItems()
	{
		int fc = getFieldCount();
		// Block totals need an outer field and an inner field.
		if (fc < 2)
			return;

		PivotField field = getField(fc - 1);
		// if summary only, or if we are a data-field stop.
		if (field.isDataField() || (fc == 2 && getField(0).isDataField()))
			return;

		FieldImpl calcField = (FieldImpl) field;
		if (calcField.hasCustomSubtotal())
		{
			// custom
			LineItem.Record rec2 = m_lineItemRec2;

			// don't touch summary
			for (int i = fc - 1; --i >= 0; )
			{
				if (i != m_dataFieldOffset)
					rec2.setObject(i, getField(i).getNullItem());
			}

			DataArea dataArea = getPivotRange().getDataArea();
			int sumCount = dataArea.getSummaryCount();

			// for all items
			for (int i = 0; i < calcField.getNumItems(); i++)
			{
				ItemImpl item = calcField.getItem(i);
				// skip over hidden items
				if (item.isHidden() || item.isMissing())
					continue;
				
				// is it data ?
				if (item.isData())
				{
					// There are 11 custom subtotal kinds, each checked for the item.
					for (int j = 0; j < 11; j++)
					{
						rec2.setObject(fc - 1, item);
						// if we're enabled, then adjust
						if (calcField.isSubtotalEnabled(j))
						{
							if (hasDataField())
							{
								for (int sumIndex = 0; sumIndex < sumCount; sumIndex++)
								{
									rec2.setObject(getDataFieldOffset(),
										dataArea.getSummary(sumIndex));
									factory(LineItem.convertFieldSubtotal(j),
										true, fc, false, rec2);
								}
							}
							else
							{
								factory(LineItem.convertFieldSubtotal(j),
									true, fc, false, rec2);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Adjusts sizes of grouped line items to the maximum size of the data
	 * line items before them.
	 */
	protected void adjustSizes(int[] heightArray)
	{
		// Each run of data line items gets the largest height in the run; a line item that isn't
		// data ends the run and keeps its own height.
		int start = 0;
		int maxHeight = 0;
		// Only the shorter of the height array and the line item list is gone through.
		int maxLines = heightArray.length > getNumLineItems() ? 
			getNumLineItems() : heightArray.length;

		for (int i = 0; i < maxLines; i++)
		{
			LineItem inLine = m_lineItems.get(i);
			if (inLine.isData() )
			{
				int checkH = heightArray[i]; 
				if (checkH > maxHeight)
				{
					// find the maximum for a given height
					maxHeight = checkH;
				}
			}
			else
			{
				if (start < i)
				{
					// assign all to max height
					do
					{
						heightArray[start] = maxHeight;
						start++;
					} while (start < i);
				}
				start = i + 1;
				maxHeight = 0;
			}
		}
		// do last section
		if (start < m_lineItems.getSize( ) && start < heightArray.length)
		{
			do
			{
				heightArray[start] = maxHeight;
				start++;
			} while (start < heightArray.length);
		}
	}

}
