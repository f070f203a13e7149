/*
 * Works out which cells of a pivot table a formatting rule covers and adds them to a RangeImpl,
 * and optionally adds related cells to a second range. evaluate stores the rule and its pivot
 * range in fields that every helper reads, then branches on the rule type. Some types add fixed
 * regions: the whole table, the header corner, a field's label, or striped labels. The filter
 * types go through addFiltersToRange. That method lets the rule's filters mark items, then builds
 * PageSelections and two RCSelections (rows and columns). Each RCSelections runs every line item
 * through a circular chain of Hitter objects that record runs of hit lines. Those runs are later
 * shifted into sheet coordinates and added to the ranges.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.RangeImpl;
import com.f1j.ss.Region;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;

final class RuleEvaluator
	implements AreaConstants
{
	/**
	 * Rule under evaluation; evaluate sets it before any helper or inner class reads it.
	 */
	private Rule m_rule;
	/**
	 * Pivot taken from the rule's field container; supplies bounds, the first data row and column,
	 * and the row, column, page and data areas.
	 */
	private PivotRangeImpl m_pivotRange;
	/**
	 * Scratch rectangle shared by getTopLeft, case 6 of evaluate and addHitter, which accumulates
	 * merged hitter runs in it; each use overwrites it.
	 */
	private TArea m_tmpArea = new TArea();
	/**
	 * Scratch rectangle used only by addExtraHeaders, so it never touches m_tmpArea.
	 */
	private TArea m_tmpExtraArea = new TArea();

	void clear()
	{
	}

	/**
	 * A value of -1 picks the far edge; any other value is an offset from the near edge. With row
	 * 10 and row2 20, a partial of 2 gives 12 and -1 gives 20.
	 */
	private int makePartial(int partial, int row, int row2)
	{
		return (partial == -1) ? row2 : row + partial;
	}

	/**
	 * Trims the area to the rule's partial sub-rectangle. With rows 10..20 and partial rows -1 and
	 * -1, only row 20 remains.
	 */
	private void checkPartial(final TArea area)
	{
		if(m_rule.isPartial())
		{
			// All four original edges are read before any setter runs, so each new edge is
			// computed from the untrimmed area.
			int row = area.getRow1(), row2 = area.getRow2(), col = area.getCol1(), col2 = area.getCol2();
			area.setRow1(makePartial(m_rule.getPartialRow1(), row, row2));
			area.setCol1(makePartial(m_rule.getPartialCol1(), col, col2));
			area.setRow2(makePartial(m_rule.getPartialRow2(), row, row2));
			area.setCol2(makePartial(m_rule.getPartialCol2(), col, col2));
		}
	}

	// ---------------------------------------------
	// Methods related to rules other than the simple
	// Range-type rules
	// ---------------------------------------------
	
	private void getTopLeft(RangeImpl range)
	{
		// The header corner runs from the top-left of the bounds down to two rows above the first
		// data row when the row area has fields, otherwise one row above. It ends one column left
		// of the first data column. With first data row 5 and row fields present, it ends at row
		// 3.
		if(!m_rule.isNoHeader())
		{
			int row2 = m_pivotRange.getFirstDataRow();
			int row1;
			int fc = m_pivotRange.getRowArea().getFieldCount();
			if(fc > 0)
				row1 = 2;
			else
				row1 = 1;

			// Arguments are row1, col1, row2, col2, the same order Hitter.getArea uses.
			m_tmpArea.set(m_pivotRange.getBounds().getRow1(), m_pivotRange.getBounds().getCol1(), row2 - row1, m_pivotRange.getFirstDataColumn() - 1);

			if(!m_tmpArea.isInvalid())
			{
				checkPartial(m_tmpArea);
				range.add(m_tmpArea);
			}
		}
		// Second block: everything from the first data cell to the bottom-right of the bounds.
		if(!m_rule.isNoData())
		{
			m_tmpArea.set(m_pivotRange.getFirstDataRow(), m_pivotRange.getFirstDataColumn(), m_pivotRange.getBounds().getRow2(), m_pivotRange.getBounds().getCol2());
			if(!m_tmpArea.isInvalid())
			{
				checkPartial(m_tmpArea);
				range.add(m_tmpArea);
			}
		}
	}

	/**
	 * With noHeader, only the data block is added. With noData, two rectangles form the header
	 * L-shape: a full-height strip left of the first data column, and a strip above the first data
	 * row to its right. Otherwise the whole bounds are added. checkPartial is not applied here.
	 */
	private void getEntireTable(RangeImpl range)
	{
		if(m_rule.isNoHeader())
			range.add(m_pivotRange.getFirstDataRow(), m_pivotRange.getFirstDataColumn(),
					  m_pivotRange.getBounds().getRow2(), m_pivotRange.getBounds().getCol2());
		else if(m_rule.isNoData())
		{
			range.add(m_pivotRange.getBounds().getRow1(), m_pivotRange.getBounds().getCol1(),
					  m_pivotRange.getBounds().getRow2(), m_pivotRange.getFirstDataColumn() - 1);
			range.add(m_pivotRange.getBounds().getRow1(), m_pivotRange.getFirstDataColumn(),
					  m_pivotRange.getFirstDataRow() - 1, m_pivotRange.getBounds().getCol2());
		}
		else
			range.add(m_pivotRange.getBounds());
	}

	/**
	 * Passes a null extra range, so cells outside the rule's own selection are not collected.
	 */
	void evaluate(Rule rule, RangeImpl range) 
	{
		evaluate(rule, range, null);
	}

	/**
	 * m_rule and m_pivotRange must be set first because every helper reads them. Type numbers not
	 * listed add nothing. Type 1 keeps the caller's extra range; type 2 runs the same filter path
	 * without one.
	 */
	void evaluate(Rule rule, RangeImpl range, RangeImpl extraRange) 
	{
		m_rule = rule;
		m_pivotRange = (PivotRangeImpl)m_rule.getFieldContainer();

		AreaImpl fc;
		AreaImpl areaImpl;
		PivotField pivotField;

		switch(m_rule.getType())
		{

		case 1:
			addFiltersToRange(range, extraRange);
			break;

		case 2:
			addFiltersToRange(range, null);
			break;

		case 3:
			getEntireTable(range);
			break;

		case 4:
			getTopLeft(range);
			break;

		case 5:
			// Adds the label cell of the rule's extra field inside its own area's field labels;
			// adds nothing when the field has no area.
			pivotField = (PivotField)m_rule.getExtraField();

			areaImpl = pivotField.getArea(); 
			if (areaImpl != null)
				range.add (areaImpl.getFieldLabels().getArea(areaImpl.getFieldIndex(pivotField)));
			break;

		// Applies only when the column area's selection has more than one row and more columns
		// than fields. It then adds the selection's first row, from just past the field columns to
		// the right edge. With selection columns 3..9 and 2 fields, that is columns 5..9.
		case 6:
			areaImpl = m_pivotRange.getColumnArea();
			TArea selectionArea = areaImpl.getSelectionArea();
			if(selectionArea.getNrRows() > 1
					&& areaImpl.getFieldCount() < selectionArea.getNrCols())
			{
				m_tmpArea.set(selectionArea.getRow1(),
								 selectionArea.getCol1() + areaImpl.getFieldCount(),
								 selectionArea.getRow1(),
								 selectionArea.getCol2());

				checkPartial(m_tmpArea);

				range.add(m_tmpArea);
			}
			break;

		// selPos is a bit mask over the label stripes. 8 alone picks the last label, and 0 picks
		// the only label when there is exactly one. Otherwise bit 1 picks label 0, and later
		// labels alternate between bits 2 and 4. Example: selPos 3 with 4 labels adds labels 0 and
		// 1 but not 2 (bit 4 is clear). Label 3 needs bit 8, so it is skipped too.
		case 16:
			fc = m_pivotRange.getArea(m_rule.getExtraFieldArea());
			Region headerArea = fc.getFieldLabels();
			int fieldCount = headerArea.getAreaCount();

			if (fieldCount > 0)
			{
				int selPos = m_rule.getExtraFieldPos();
				if (selPos == 8)
				{
					range.add (headerArea.getArea(fieldCount-1));

				}
				else if (selPos == 0)
				{
					if (fieldCount == 1)
						range.add (headerArea.getArea(0));
				}
				else
				{
					boolean ok = ((selPos & 1) != 0);

					boolean even = false;

					int mask;

					// ok says whether label i-1 matches; after adding it, the bit for the next
					// label is chosen by alternating masks 2 and 4.
					for (int i = 1; i < fieldCount; i++)
					{
						if (ok)
						{
							range.add (headerArea.getArea(i-1));
						}

						if (even)
							mask = 4;
						else
							mask = 2;

						ok = (selPos & mask) != 0; 

						even = !even;

					}

					// The last label needs both its alternating bit (carried in ok) and bit 8.
					// With one label, the loop is skipped and ok is just bit 1.
					if (ok && ((selPos & 8) != 0))
					{
						range.add (headerArea.getArea(fieldCount-1)); // last stripe
					}
				}
			}
			break;

		// Applies only when the area named by the rule's extra field area has no fields. It adds
		// the data area's selection unless noData, and that area's own selection unless noHeader.
		case 17:

			fc = m_pivotRange.getArea(m_rule.getExtraFieldArea());

			if (fc.getFieldCount() == 0)
			{
				if (!m_rule.isNoData())
				{
					range.add (m_pivotRange.getDataArea().getSelectionArea());
				}
					
				if (!m_rule.isNoHeader())
				{
					TArea area = fc.getSelectionArea();
					range.add(area);
				}				
			}
			break;
		} 
	} 

	// ---------------------------------------------
	// Methods related to the 2 simple Range rules.
	// The following methods find the selection Range,
	// optionally considering the user selection.
	// ---------------------------------------------

	PageSelections m_pageSelections = new PageSelections();
	/**
	 * Scanners for the row and column areas; the constructor flag picks which area is scanned, and
	 * the other one sets the data width.
	 */
	RCSelections m_rowSelections = new RCSelections(true);
	RCSelections m_colSelections = new RCSelections(false);

	
	/**
	 * Clears all field hits, then lets each filter mark items, from last to first. If any filter
	 * returns false, nothing is added and no selection state is built. Otherwise the three
	 * scanners are initialised and their results decide which cells go into range and which into
	 * extraRange. The finally block always releases the hitter chains.
	 */
	private void addFiltersToRange(RangeImpl range, RangeImpl extraRange)
	{
		RCArea rArea = m_pivotRange.getRowArea();
		RCArea cArea = m_pivotRange.getColumnArea();
		PageArea fArea = m_pivotRange.getPageArea();

		// Clearing first keeps hits left over from an earlier rule from leaking into this one.
		for(int i = 0; i < rArea.getFieldCount(); i++)
			rArea.getField(i).clearHit();

		for(int i = 0; i < cArea.getFieldCount(); i++)
			cArea.getField(i).clearHit();
		
		for(int i = 0; i < fArea.getFieldCount(); i++)
			fArea.getField(i).clearHit();

		if(m_rule.getFilterCount() > 0)
		{
			int i = m_rule.getFilterCount();

			do
			{
				if(!m_rule.getFilter(--i).hitItems(m_pivotRange))
					return;
			} while(i > 0);
		}

		// Counts the scanners whose init reported something: selected page hits, or header hitters
		// in the row or column area.
		int count = 0;

		if (m_pageSelections.init(extraRange != null))
		{
			count++;
		}

		if(m_rowSelections.init(extraRange != null))
		{
			count++;
		}

		if(m_colSelections.init(extraRange != null))
		{
			count++;
		}

		try
		{
			// A page field that is hit but does not match its page item makes the whole rule match
			// nothing.
			if(!m_pageSelections.isMiss())
			{
				if(m_rule.isNoData())
				{
					// With exactly one active scanner, only its header cells (or the page labels)
					// go into range. Otherwise range gets nothing, and the page labels and all
					// header runs go to extraRange.
					if(count == 1)
					{
						if(m_rowSelections.hasHitsInHeader())
							addFiltersWithOneHeader(range, extraRange, m_rowSelections);
						else if(m_colSelections.hasHitsInHeader())
							addFiltersWithOneHeader(range, extraRange, m_colSelections);
						else
							m_pageSelections.addToRange(range, extraRange);
					}
					else
					{
						m_pageSelections.addToRange(extraRange, extraRange);
						addExtraHeaders(extraRange, m_colSelections, true);
						addExtraHeaders(extraRange, m_rowSelections, true);
					}
				}
				else if(m_rule.isNoHeader() || count > 1)
				{
					m_pageSelections.addToRange(extraRange, extraRange);

					addExtraHeaders(extraRange, m_colSelections, true);
					addExtraHeaders(extraRange, m_rowSelections, true);

					addFiltersWithBothHeaders(range, extraRange);
				}
				else if(m_pageSelections.hasSelectedHits())
				{
					m_pageSelections.addToRange(range, extraRange);
					
					addExtraHeaders(extraRange, m_colSelections, true);
					addExtraHeaders(extraRange, m_rowSelections, true);
					
					addFiltersWithBothHeaders(range, extraRange);
				}
				else if(m_rowSelections.hasHitsInHeader())
					addFiltersWithOneHeader(range, extraRange, m_rowSelections);
				else if(m_colSelections.hasHitsInHeader())
					addFiltersWithOneHeader(range, extraRange, m_colSelections);
			}
		}
		finally
		{
			m_rowSelections.dispose();
			m_colSelections.dispose();
			m_pageSelections.dispose();
		}
	}

	/**
	 * Hitter runs are in line/element coordinates relative to the data origin, with lines as rows.
	 * Column runs are transposed before being moved by the first data row and column, then trimmed
	 * by the partial rule.
	 */
	private void fixupAndAddArea(boolean isRow, RangeImpl range, TArea area)
	{
		if(!isRow)
			area.transpose();

		area.add(m_pivotRange.getFirstDataRow(), m_pivotRange.getFirstDataColumn());

		checkPartial(area);
		
		range.add(area);
	}

	/**
	 * Starts an accumulated rectangle in m_tmpArea when none exists. Otherwise it extends the
	 * rectangle when the hitter's run continues it sideways; failing that, it flushes the
	 * rectangle and starts a new one. breakOnElement forces every run to be flushed separately.
	 */
	private TArea addHitter(boolean isRow, RangeImpl range, TArea area, Hitter hitter, TArea extraArea)
	{
		if(area == null)
		{
			area = m_tmpArea;
			hitter.getArea(area);
		}
		else
		{
			if(m_rule.isBreakOnElement() 
			   || !hitter.growArea(area))
			{
				fixupAndAddArea(isRow, range, area);
				hitter.getArea(area);
			}
		}

		return area;
	}

	/**
	 * Walks the circular hitter chain in rounds, taking one stored run from each eligible hitter
	 * per round until a round finds none. This lets runs on the same lines meet in order and
	 * merge. The local noData holds the negation of isNoData, so the data-area hitter takes part
	 * only when data cells are wanted.
	 */
	private void addFiltersWithOneHeader(RangeImpl range, RangeImpl extraRange, RCSelections area)
	{
		boolean noData = !m_rule.isNoData();
		Hitter hitter = area.getHitter(0);
		boolean isRow = area.isRow();
		TArea sel = null;

		// Stepping getHitterCount times around the circle returns to hitter 0, so every loop here
		// starts from the same hitter.
		for(int i = area.getHitterCount(); i-- > 0; hitter = hitter.getNextHitter())
		{
			hitter.start();
		}

		boolean found = true;
		while (found == true)
		{
			found = false;
			for(int i = area.getHitterCount(); i-- > 0; hitter = hitter.getNextHitter())
			{
				if (hitter.isSelected() && (noData || !hitter.isDataArea()))
				{
					if(hitter.next())
					{
						found = true;
						sel = addHitter(isRow, range, sel, hitter, m_tmpArea);
					}
				}
			}
		}

		// Flushes the last rectangle still being accumulated.
		if(sel != null)
			fixupAndAddArea(isRow, range, sel);

		// Unselected header runs and page labels go to the extra range only.
		addExtraHeaders(extraRange, area, false);
		m_pageSelections.addToRange(extraRange, extraRange);
	}

	/**
	 * Adds each run of every non-data hitter on its own, with no merging. When ignoreSelected is
	 * false, selected hitters are skipped. A null range or an area with no header hitters adds
	 * nothing.
	 */
	private void addExtraHeaders(RangeImpl range, RCSelections selections, boolean ignoreSelected)
	{
		if(range == null || !selections.hasHitsInHeader())
			return;

		boolean isRow = selections.isRow();
		Hitter hitter = selections.getHitter(0);

		for(int i = selections.getHitterCount(); i-- > 0; hitter = hitter.getNextHitter())
		{
			if ((ignoreSelected || !hitter.isSelected()) && !hitter.isDataArea())
			{
				hitter.start();
				while (hitter.next())
				{
					hitter.getArea(m_tmpExtraArea);
					fixupAndAddArea(isRow, range, m_tmpExtraArea);
				}
			}
		}
	}

	/**
	 * Adds the cross product of row data runs and column data runs. Example: row run 0..2 and
	 * column run 1..1, with data origin (5,3), gives rows 5..7 in column 4.
	 */
	private void addFiltersWithBothHeaders(RangeImpl range, RangeImpl extraRange)
	{
		// Iterate over hits in each hitter
		Hitter rowHitter = m_rowSelections.getDataAreaHitter();
		Hitter colHitter = m_colSelections.getDataAreaHitter();

		rowHitter.start();

		while(rowHitter.next())
		{
			int row1 = rowHitter.getLine1() + m_pivotRange.getFirstDataRow();
			int row2 = rowHitter.getLine2() + m_pivotRange.getFirstDataRow();

			if(!m_rule.isNoData())
			{
				colHitter.start();

				while(colHitter.next())
				{
					range.add(row1,
							  colHitter.getLine1() + m_pivotRange.getFirstDataColumn(),
							  row2,
							  colHitter.getLine2() + m_pivotRange.getFirstDataColumn());
				}
			}
		}
	}

	/**
	 * Records one hit word per page field: bit 0 for a data hit and the sign bit for a selected
	 * hit.
	 */
	private final class PageSelections
	{
		private int[] m_hits = new int[4];
		private boolean m_bHasHits;
		private boolean m_bHasSelectedHits;
		private boolean m_bMiss;

		boolean init(boolean ignored)
		{
			m_bMiss = m_bHasSelectedHits = m_bHasHits = false;

			PageArea pa = m_pivotRange.getPageArea();
			int count = pa.getFieldCount();

			// Doubles until the array fits: a length of 4 with 9 fields becomes 16.
			if(m_hits.length < count)
			{
				int newSize = m_hits.length * 2;
				while(newSize < count)
					newSize *= 2;
				m_hits = new int[newSize];
			}

			for(int i = 0; i < count; i++)
			{
				FieldImpl field = (FieldImpl)pa.getField(i);
				int hit = 0;
				// Only hit fields are considered; a hit field whose word ends up 0 marks the whole
				// page selection as a miss.
				if(field.isHit())
				{
					if(field.isHit((short)0))
					{
						// Find the currently-selected Item within this field
						ItemImpl item = field.getPageItem();
						if(item == null)
						{
							// With no current page item, the field must have all items hit to
							// count.
							if(field.isHitAllItems())
								// bit 0: data hit, sign bit: selected hit
								hit = field.getHit() & 0x80000001;
						}
						else
						{
							if(item.isHit())
								hit = field.getHit() & 0x80000001;
						}
					}

					if(hit != 0)
					{
						m_bHasHits = true;

						if((hit & 0x80000000) != 0)
							m_bHasSelectedHits = true;
					}
					else
						m_bMiss = true;
				}

				m_hits[i] = hit;
			}

			// Reports selected hits only, which is what addFiltersToRange counts.
			return m_bHasSelectedHits;
		}

		void dispose()
		{
		}
		
		boolean hasSelectedHits()
		{
			return m_bHasSelectedHits;
		}
		
		boolean hasHits()
		{
			return m_bHasHits;
		}

		boolean isMiss()
		{
			return m_bMiss;
		}

		/**
		 * Each field with bit 0 adds one cell, one column right of its label. Selected fields go
		 * to range, others to extraRange, and a null target is skipped.
		 */
		void addToRange(RangeImpl range, RangeImpl extraRange)
		{
			if(!m_bHasHits)
				return;

			PageArea pa = m_pivotRange.getPageArea();

			for(int i = 0; i < pa.getFieldCount(); i++)
			{
				int hit = m_hits[i];
				RangeImpl rangeToUse;

				if((hit & 0x80000000) != 0)
					rangeToUse = range;
				else
					rangeToUse = extraRange;

				if(rangeToUse != null && (hit & 1) != 0)
				{
					TAreaConst tArea =  pa.getFieldLabels().getAreaConst(i);
					rangeToUse.add(tArea.getRow1(), tArea.getCol1() + 1);
				}
			}
		}
	}

	/**
	 * Records runs of consecutive lines that share one element span as groups of four ints (line1,
	 * elem1, line2, elem2), and replays them through start and next. Lines must be fed in
	 * ascending order through hit and miss, then closed with finish, before replay. The flag
	 * constants form the bit mask passed along the checkHit chain.
	 */
	private abstract class Hitter
	{
		static final int kHitSelectAnd = 1;
		static final int kHitSelectOr = 2;
		static final int kHitData = 4;
		static final int kHitSecondChance = 8;
		static final int kHitBreak = 16;

		static final int kHitDefault = kHitSelectAnd | kHitData | kHitSecondChance;
		
		private Hitter m_next;
		/**
		 * Packed run quadruples, grown by doubling in newItems.
		 */
		private int[] m_items = new int[32];
		private int m_nItems;
		private int m_nCurItem;
		/**
		 * While recording, these describe the open run; during replay, they hold the run loaded by
		 * next.
		 */
		private int m_nLine1, m_nElem1, m_nElem2, m_nLine2;
		private boolean m_bHit;
		private boolean m_bSelected;
		private boolean m_bAllowOtherSelections;

		void _init(boolean selected, boolean allowOtherSelections, Hitter prev)
		{
			m_nLine1 = m_nLine2 = -1;
			m_nItems = m_nCurItem = 0;
			m_bHit = false;
			if(prev != null)
				prev.m_next = this;

			m_bSelected = selected;
			m_bAllowOtherSelections = allowOtherSelections;
		}

		void setNextHitter(Hitter next)
		{
			m_next = next;
		}

		final Hitter getNextHitter()
		{
			return m_next;
		}

		void dispose()
		{
			m_next = null;
		}

		boolean isDataArea()
		{
			return false;
		}

		/**
		 * Reserves numItems slots and returns the first index. One doubling is enough for the
		 * four-slot requests made here, since the array starts at 32.
		 */
		private int newItems(int numItems)
		{
			if(m_nItems + numItems > m_items.length)
			{
				int[]tmp = new int[m_items.length * 2];
				System.arraycopy(m_items, 0, tmp, 0, m_items.length);
				m_items = tmp;
			}

			int result = m_nItems;

			m_nItems += numItems;

			return result;
		}

		/**
		 * Stores the open run as ending on the line before currentLine.
		 */
		private void _finish(int currentLine)
		{
			int i = newItems(4);

			m_items[i++] = m_nLine1;
			m_items[i++] = m_nElem1;
			m_items[i++] = m_nLine2 = currentLine - 1;
			m_items[i++] = m_nElem2;
		}

		final void hit(int currentLine, int elem1, int elem2, boolean breakPoint)
		{
			if(breakPoint && m_bHit)
				miss(currentLine);

			if(m_bHit)
			{
				if(elem1 != m_nElem1 || elem2 != m_nElem2)
				{
					_finish(currentLine);
					m_nLine1 = currentLine;
					m_nElem1 = elem1;
					m_nElem2 = elem2;
				}
			}
			else
			{
				m_nLine1 = currentLine;
				m_nElem1 = elem1;
				m_nElem2 = elem2;
				m_bHit = true;
			}
		}

		final void miss(int currentLine)
		{
			if (m_bHit)
			{
				_finish(currentLine);
				m_bHit = false;
			}
		}

		/**
		 * Closes a still-open run so that it ends at line numLines - 1.
		 */
		final void finish(int numLines)
		{
			if(m_bHit)
				_finish(numLines);
		}

		/**
		 * The base version returns 0, clearing every flag for the hitters after it in the chain.
		 */
		public int checkHit(int hitLevel, int lineNo, LineItem item)
		{
			return 0;
		}

		final boolean isHit()
		{
			return m_bHit;
		}

		final boolean isSelected()
		{
			return m_bSelected;
		}

		public void setSelected(boolean on)
		{
			m_bSelected = on;
		}
		
		public final boolean allowOtherSelections()
		{
			return m_bAllowOtherSelections;
		}

		final int getLine1()
		{
			return m_nLine1; 
		}

		final int getLine2()
		{
			return m_nLine2; 
		}

		final int getElem1()
		{
			return m_nElem1; 
		}

		final int getElem2()
		{
			return m_nElem2; 
		}

		final boolean growArea(TArea area)
		{
			if(area.getCol2() == m_nElem1 - 1 && area.getRow1() == m_nLine1 && area.getRow2() == m_nLine2)
			{
				area.setCol2(m_nElem2);
				return true;
			}
			else
				return false;
		}

		final void getArea(TArea area)
		{
			area.set(m_nLine1, m_nElem1, m_nLine2, m_nElem2);
		}
		
		// restart iteration over the stored hits
		final void start()
		{
			m_nCurItem = 0;
		}

		final boolean next()
		{
			if(m_nCurItem < m_nItems)
			{
				m_nLine1 = m_items[m_nCurItem++];
				m_nElem1 = m_items[m_nCurItem++];
				m_nLine2 = m_items[m_nCurItem++];
				m_nElem2 = m_items[m_nCurItem++];

				return true;
			}
			else
				return false;
		}

		final int getCount()
		{
			return m_nItems / 4;
		}
	}

	private class FieldHitter
		extends Hitter
	{
		private int m_nField;
		/**
		 * Hit bits of the field, one per item type; bit 0 is tested for lines that are not this
		 * field's totals.
		 */
		private int m_hitFlags;
		private int m_clearHits;
		/**
		 * A line whose first identical elements repeat the previous line reuses this flag instead
		 * of testing its element again.
		 */
		private boolean m_bPrevItemHit;

		void _init(PivotField field, int nField, Hitter prev, int clearHits)
		{
			boolean hit = field.isHit((short)31);
			super._init(hit, hit && field.isHitAllItems(), prev);
			m_nField = nField;
			m_hitFlags = field.getHit();
			m_clearHits = clearHits;
			m_bPrevItemHit = false;
		}

		void init(PivotField field, int nField, int nHitters, Hitter prev)
		{
			// Positional rules clear only the AND-select bit when this field misses; other rules
			// also drop the second-chance bit.
			_init(field, nField, prev, m_rule.isPositional() ? Hitter.kHitSelectAnd : kHitSelectAnd | kHitSecondChance);
		}
		
		/**
		 * Decides whether this line's element for the field is hit and whether the line is this
		 * field's total. It records a run from m_nField - numElements, ending there too or at -1
		 * for totals. With 3 elements and field 1, that is -2..-2, or -2..-1 on a total line.
		 */
		public int checkHit(int hitFlags, int line, LineItem item)
		{
			boolean indentHeading = m_rule.isIndentedHeading();
			boolean indentData = item.isIndentedData();
			short type = item.getType();
			int adjustedMaxView = item.getAdjustedMaxViewIndex();
			int identical = item.getIdentical();

			boolean renderThisTotal =
				 m_nField == adjustedMaxView - 1
				&& ((type != 0) || indentHeading);

			boolean hitThisField =
				 m_nField < identical
					? m_bPrevItemHit
					: ((m_nField < adjustedMaxView) ? item.getElement(m_nField).isHit() : false);

			// With indented headings, only lines carrying indented data can be hit.
			boolean isHit = !indentHeading || indentData;

			boolean isFinalHit = false;

			if(isHit 
				&& hitThisField 
				&& (m_hitFlags & (1 << (renderThisTotal ? type : 0))) != 0)
					isFinalHit = true;

			if (isFinalHit
				&& ((hitFlags & (kHitSelectAnd | kHitSecondChance)) != 0)
				&& m_nField < adjustedMaxView
				&& (!indentHeading || indentData && m_nField >= identical))
			{
				// hit the whole block
				int nNumElements = item.getNumElements();
				boolean breakElement = false;

				// A recorded hit sets both select bits so the following hitters and the data area
				// see the line as selected.
				hitFlags |= kHitSelectAnd | kHitSelectOr;

				if(m_rule.isBreakOnElement() && identical <= m_nField)
				{
					hitFlags |= kHitBreak;
					breakElement = true;
				}

				hit(line, m_nField - nNumElements, renderThisTotal ? -1 : m_nField - nNumElements, breakElement);
			}
			else
			{
				miss(line);

				if (indentData)
					hitFlags &= ~kHitSelectAnd;
			}
			
			// We turn off deep diving unless this is a flat table
			// or we are in positional mode
			if (!indentData && !m_rule.isPositional ())
				hitFlags &= ~kHitSecondChance;

			m_bPrevItemHit = hitThisField;

			// A line that is not finally hit loses the bits in m_clearHits before the next hitter
			// sees it.
			return isFinalHit ? hitFlags : hitFlags & ~m_clearHits;
		}

		int getField()
		{
			return m_nField;
		}
	}

	private final class DataHitter
		extends FieldHitter
	{
		private static final int kClearHits = Hitter.kHitSelectAnd | Hitter.kHitData;
		private boolean m_bNeverSelect;

		void init(PivotField field, int nField, int nHitters, Hitter prev)
		{
			super._init(field, nField, prev, kClearHits);
			// Never selects when it is the only hit field and the rule asks for the grand total
			// matching its area's orientation.
			m_bNeverSelect = nHitters == 1
				&& (field.getArea().getType() == 1
					? m_rule.isRowGrandTotal()
					: m_rule.isColumnGrandTotal());
		}

		public int checkHit(int hitFlags, int line, LineItem item)
		{
			// Records nothing here. If the element is not hit, the line loses its select and data
			// bits; if it is hit, only the never-select case clears the select bit.
			if(m_bNeverSelect || getField() >= item.getAdjustedMaxViewIndex())
			{
				miss(line);

				if(item.getElement(getField()).isHit())
				{
					if(m_bNeverSelect)
						hitFlags &= ~Hitter.kHitSelectAnd;
				} 
				else
					hitFlags &= ~(Hitter.kHitSelectAnd | Hitter.kHitData);
			}
			else
				hitFlags = super.checkHit(hitFlags, line, item);
			
			return hitFlags;
		}
	}
	
	private final class GrandTotalHitter
		extends Hitter
	{
		int m_clearHits;

		/**
		 * With no field hitters, a miss clears the AND-select bit; otherwise it leaves the flags
		 * alone.
		 */
		void init(int nHitters, Hitter prev)
		{
			super._init(true, true, prev);

			m_clearHits = (nHitters == 0) ? Hitter.kHitSelectAnd : 0;
		}

		public int checkHit(int hitLevel, int line, LineItem item)
		{
			// Hits lines at adjusted max view index 0 while the data bit survives. The span runs
			// from -max(numElements,1) to -1, so 0 elements gives -1..-1.
			if((hitLevel & Hitter.kHitData) != 0 && item.getAdjustedMaxViewIndex() == 0)
			{
				boolean breakElement = false;

				if(m_rule.isBreakOnElement())
				{
					breakElement = true;
					hitLevel |= Hitter.kHitBreak;
				}

				hit(line, -Math.max(item.getNumElements(), 1), -1, breakElement);

				hitLevel |= Hitter.kHitSelectAnd;
			}
			else
			{
				miss(line);

				hitLevel &= ~m_clearHits;
			}

			return hitLevel;
		}
	}

	/**
	 * Collects the lines the whole chain selects, each spanning elements 0 to width-1 of the data
	 * area.
	 */
	private final class DataAreaHitter
		extends Hitter
	{
		private int m_nWidth;

		void init(int width)
		{
			super._init(true, true, null);
			m_nWidth = width;
		}

		void hit(int line, boolean breakElement)
		{
			hit(line, 0, m_nWidth - 1, breakElement);
		}
	
		boolean isDataArea()
		{
			return true;
		}
	}

	private final class RCSelections
	{
		private boolean m_bRow;
		private RCArea m_area;
		private Hitter[] m_hitters = new Hitter[4];
		private int m_nHitters;

		private DataHitter m_dataHitter = new DataHitter();
		private GrandTotalHitter m_gtHitter = new GrandTotalHitter();
		private DataAreaHitter m_dataAreaHitter = new DataAreaHitter();

		RCSelections(boolean bRow)
		{
			m_bRow = bRow;
		}

		/**
		 * Builds the hitter chain for the scanned area, runs every line item through it, records
		 * the selected lines in the data-area hitter, and returns whether any header hitters
		 * exist.
		 */
		boolean init(boolean ignored)
		{
			m_area = m_bRow
				? m_pivotRange.getRowArea()
				: m_pivotRange.getColumnArea();

			RCArea fixedArea = m_bRow
				? m_pivotRange.getColumnArea()
				: m_pivotRange.getRowArea();

			m_dataAreaHitter.init(fixedArea.getFormattingSize());

			m_nHitters = 0;

			for(int i = 0; i < m_area.getFieldCount(); i++)
			{
				PivotField pf = m_area.getField(i);
				if(pf.isHit())
					m_nHitters++;
			}

			// Room for every hit field plus the grand-total and data-area hitters.
			if(m_hitters.length < m_nHitters + 2)
			{
				int newSize = m_hitters.length * 2;
				while(newSize < m_nHitters + 2)
					newSize *= 2;

				m_hitters = new Hitter[newSize];
			}

			Hitter prev = null;

			int j = 0;

			// The single DataHitter is reused, while each other hit field gets a new FieldHitter,
			// linked in field order.
			for(int i = 0; i < m_area.getFieldCount() && j < m_nHitters; i++)
			{
				PivotField pf = m_area.getField(i);

				if(pf.isHit())
				{
					if(pf.isDataField())
					{
						m_hitters[j++] = m_dataHitter;
						m_dataHitter.init(pf, i, m_nHitters, prev);
						prev = m_dataHitter;
					}
					else
					{
						FieldHitter fhit = new FieldHitter();
						m_hitters[j++] = fhit;
						fhit.init(pf, i, m_nHitters, prev);
						prev = fhit;
					}
				}
			}

			// Add GrandTotal hitter if necessary
			if (m_bRow ? m_rule.isRowGrandTotal() : m_rule.isColumnGrandTotal () )
			{
				m_gtHitter.init(m_nHitters, prev);
				m_hitters[m_nHitters++] = m_gtHitter;
				prev = m_gtHitter;
			}

			int nLines = m_area.getNumLineItems();

			if(m_nHitters != 0)
			{
				// chain circular
				prev.setNextHitter(m_hitters[0]);

				// Finds the highest-indexed hitter that disallows other selections and deselects
				// every hitter before it. With three hitters where index 1 disallows, only hitter
				// 0 is deselected.
				for(int i = m_nHitters; i-- > 0;)
				{
					if(!m_hitters[i].allowOtherSelections())
					{
						for(int k = i; k-- > 0; )
						{
							m_hitters[k].setSelected(false);
						}
						break;
					}
				}

				// Positional rules need only the OR-select bit to select a data line; others need
				// the AND-select bit.
				int mask = m_rule.isPositional()
					? Hitter.kHitSelectOr
					: Hitter.kHitSelectAnd;
				Hitter currentHitter = m_hitters[0];

				// Each line starts with default flags and passes once around the chain, each
				// hitter rewriting them; the final flags decide the data-area hit.
				for(int i = 0; i < nLines; i++)
				{
					LineItem item = m_area.getLineItem(i);
					int hitLevel = Hitter.kHitDefault;
					Hitter hitter = currentHitter;

					for(j = m_nHitters; j-- > 0; hitter = hitter.getNextHitter())
					{
						hitLevel = hitter.checkHit(hitLevel, i, item);
					}

					if((hitLevel & mask) != 0)
						m_dataAreaHitter.hit(i, (hitLevel & Hitter.kHitBreak) != 0);
					else
						m_dataAreaHitter.miss(i);

				}

				for(int i = 0; i < m_nHitters; i++, currentHitter = currentHitter.getNextHitter())
					currentHitter.finish(nLines);

				// The data-area hitter is spliced into the circle only after scanning, so it never
				// takes part in checkHit.
				m_hitters[m_nHitters - 1].setNextHitter(m_dataAreaHitter);
			} 
			else
				m_dataAreaHitter.hit(0, m_rule.isBreakOnElement());

			m_hitters[m_nHitters++] = m_dataAreaHitter;
			m_dataAreaHitter.setNextHitter(m_hitters[0]);
			m_dataAreaHitter.finish(m_area.getFormattingSize());

			return hasHitsInHeader();
		}

		/**
		 * Unlinks and drops every hitter. init always appends the data-area hitter, so the
		 * do-while has at least one to remove.
		 */
		void dispose()
		{
			m_area = null;

			do
			{
				Hitter hitter = m_hitters[--m_nHitters];
				hitter.dispose();
				m_hitters[m_nHitters] = null;
			} while(m_nHitters > 0);
		}

		boolean isRow()
		{
			return (m_bRow);
		}

		boolean hasHitsInHeader()
		{
			// The data-area hitter is always present, so more than one hitter means header hits
			// exist.
			return m_nHitters > 1;
		}

		int getHitterCount()
		{
			return m_nHitters;
		}

		Hitter getHitter(int i)
		{
			return m_hitters[i];
		}

		Hitter getDataAreaHitter()
		{
			return (m_dataAreaHitter);
		}
	}
}
