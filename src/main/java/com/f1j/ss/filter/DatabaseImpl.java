package com.f1j.ss.filter;

import com.f1j.ss.AreaParser;
import com.f1j.ss.Cell;
import com.f1j.ss.DataBase;
import com.f1j.ss.Region;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.StringComparator;
import com.f1j.util.StringParser;
import com.f1j.util.Value;

/**
 * A database range (a header row and records below it) with its criteria and extract ranges.
 * extract has the calc engine's filter find the records that meet the criteria and passes them
 * to done; the comparators are the parsed text criteria the filter keeps here between calls.
 */
public class DatabaseImpl implements DataBase, FilterConsumer
{
	/**
	 * The regions are final and reused: setRegion clears and refills them.
	 */
	private final Region m_dbRegion = new Region();
	private final Region m_criteriaRegion = new Region();
	private final Region m_extractRegion = new Region();
	/**
	 * Whether hidden records count (false leaves them out).
	 */
	private final boolean m_bHidden;
	private StringComparator[] m_comparators = new StringComparator[0];
	private int m_nComparatorsUsed;
	private int m_iIndexColumn = -1;
	/**
	 * The records the last extract found.
	 */
	protected int[] m_rows = new int[0];
	/**
	 * Only the first m_nRows entries of m_rows hold records.
	 */
	protected int m_nRows;
	private boolean m_bExtracted;

	public DatabaseImpl() {
		this(false);
	}

	public DatabaseImpl(boolean bHidden) {
		m_bHidden = bHidden;
	}

	// ranges

	/**
	 * Sets region to area ref (A1 style) of sheet; an empty or unreadable ref leaves it empty.
	 */
	private static void setRegion(Region region, SheetImpl sheet, String ref) {
		region.clear();
		// The sheet is kept even when ref is empty, so the one-argument setters can still find it.
		region.m_sheet = sheet;
		if (ref == null || ref.length() == 0 || sheet == null)
			return;
		// The parser is borrowed from the group. It is released in finally, so a failing parse
		// still returns it.
		StringParser parser = sheet.getGroup().getStringParser(ref);
		try {
			AreaParser areaParser = new AreaParser();
			// Only a readable area is added; otherwise the region stays empty.
			if (areaParser.cvtArea(parser, false))
				region.add(areaParser);
		} finally {
			sheet.getGroup().release(parser);
		}
	}

	public void setDatabase(SheetImpl sheet, String ref) {
		setRegion(m_dbRegion, sheet, ref);
	}

	public void setCriteria(SheetImpl sheet, String ref) {
		setRegion(m_criteriaRegion, sheet, ref);
	}

	public void setExtract(SheetImpl sheet, String ref) {
		setRegion(m_extractRegion, sheet, ref);
	}

	/**
	 * Sets the database to ref on the sheet it is on.
	 */
	public void setDatabase(String ref) {
		// This uses the sheet of the last setDatabase. If none was set, the sheet is null and the
		// region stays empty.
		setRegion(m_dbRegion, m_dbRegion.m_sheet, ref);
	}

	public void setCriteria(String ref) {
		setRegion(m_criteriaRegion, m_criteriaRegion.m_sheet, ref);
	}

	public Region getDBRegion() {
		return m_dbRegion;
	}

	public Region getCriteriaRegion() {
		return m_criteriaRegion;
	}

	public Region getExtractRegion() {
		return m_extractRegion;
	}

	public boolean isShowHidden() {
		return m_bHidden;
	}

	// index column

	/**
	 * Sets the column the database functions work on and returns it.
	 */
	public int setIndexColumn(int col) {
		// The field starts at -1 until a column is set.
		return m_iIndexColumn = col;
	}

	public int getIndexColumn() {
		return m_iIndexColumn;
	}

	/**
	 * The column of area whose heading (first row) is heading, ignoring case, or -1.
	 */
	public static int match(CharBuffer heading, SheetImpl sheet, TArea area) {
		if (heading == null || sheet == null)
			return -1;
		String text = heading.toString();
		// Only the first row of area is searched, and the leftmost match wins.
		int row = area.getRow1();
		for (int col = area.getCol1(); col <= area.getCol2(); col++) {
			Cell cell = sheet.getCell(row, col);
			// Non-text cells never match, even when their value reads like heading.
			if (cell != null && cell.isText() && cell.m_text.toString().equalsIgnoreCase(text))
				return col;
		}
		return -1;
	}

	// comparators

	public int getNumComparators() {
		// This is the array's length, which may exceed the number in use (getNumComparatorsUsed).
		return m_comparators.length;
	}

	public int getNumComparatorsUsed() {
		return m_nComparatorsUsed;
	}

	public void setNumComparatorsUsed(int n) {
		m_nComparatorsUsed = n;
	}

	public StringComparator[] getComparators() {
		return m_comparators;
	}

	public void setComparators(StringComparator[] comparators) {
		// The array is kept, not copied, so later changes by the caller show here.
		m_comparators = comparators;
	}

	public StringComparator getComparator(int i) {
		return m_comparators[i];
	}

	// extracting

	/**
	 * The ranges of this database as filter input, with its criteria range.
	 */
	public FilterInfo getFilterInfo(boolean bFunction, boolean bUnique) {
		// There are no fixed values here: the criteria range decides, and -1 means no fixed
		// column.
		return new Info(bFunction, bUnique, false, null, null, -1, true);
	}

	/**
	 * Fixed criteria v1 and v2 (an autofilter) on database column col; bJoin when both must hold.
	 */
	public FilterInfo getFilterInfo(Value v1, Value v2, int col, boolean bJoin) {
		// the fixed values are read on the database's sheet
		m_criteriaRegion.clear();
		// Clearing drops any criteria range set before. It must be set again before a later
		// extract that uses a range.
		m_criteriaRegion.m_sheet = m_dbRegion.m_sheet;
		return new Info(false, false, true, v1, v2, col, bJoin);
	}

	/**
	 * Finds the records that meet info's criteria (all of them when there is no criteria range);
	 * they are passed to done.
	 */
	public void extract(FilterInfo info) throws F1Exception {
		// This is reset first, so an early return or a throwing producer leaves dataWasExtracted
		// false.
		m_bExtracted = false;
		SheetImpl sheet = m_dbRegion.m_sheet;
		if (sheet == null || m_dbRegion.getAreaCount() == 0)
			return;
		// With neither a criteria range nor fixed values, the info is rebuilt as fixed with null
		// values, which selects every record.
		if (!info.isFixedValues() && m_criteriaRegion.getAreaCount() == 0)
			info = new Info(info.isFunction(), info.isUniqueRecords(), true, null, null, -1, true);
		// The book must be a BookImpl. The producer passes what it finds to done on this object.
		FilterProducer producer = ((com.f1j.ss.BookImpl) sheet.getBook()).getCalcEngine().createFilterProducer();
		producer.extract(this, info);
	}

	/**
	 * Keeps the records found: nCount row numbers from rows.
	 */
	public void done(int nCount, int[] rows) throws F1Exception {
		// The buffer grows only when it is too short; entries past nCount are stale. An nCount of
		// 0 keeps no records but still counts as extracted.
		if (m_rows.length < nCount)
			m_rows = new int[nCount];
		System.arraycopy(rows, 0, m_rows, 0, nCount);
		m_nRows = nCount;
		m_bExtracted = true;
	}

	/**
	 * True when the last extract ran to the end.
	 */
	public boolean dataWasExtracted() {
		return m_bExtracted;
	}

	/**
	 * The filter input of this database.
	 */
	private class Info implements FilterInfo
	{
		private final boolean m_bFunction;
		private final boolean m_bUnique;
		private final boolean m_bFixed;
		private final Value m_value1;
		private final Value m_value2;
		private final int m_nColumn;
		private final boolean m_bJoin;

		/**
		 * col is -1 unless fixed values are given.
		 */
		Info(boolean bFunction, boolean bUnique, boolean bFixed, Value v1, Value v2, int col, boolean bJoin) {
			m_bFunction = bFunction;
			m_bUnique = bUnique;
			m_bFixed = bFixed;
			m_value1 = v1;
			m_value2 = v2;
			m_nColumn = col;
			m_bJoin = bJoin;
		}

		public DatabaseImpl getDB() {
			return DatabaseImpl.this;
		}

		public Region getDBRegion() {
			return m_dbRegion;
		}

		public Region getCriteriaRegion() {
			return m_criteriaRegion;
		}

		public Region getExtractRegion() {
			return m_extractRegion;
		}

		public boolean isFixedValues() {
			return m_bFixed;
		}

		public Value getValue1() {
			return m_value1;
		}

		public Value getValue2() {
			return m_value2;
		}

		public int getColumn() {
			return m_nColumn;
		}

		public boolean isJoin() {
			return m_bJoin;
		}

		public boolean isFunction() {
			return m_bFunction;
		}

		public boolean isUniqueRecords() {
			return m_bUnique;
		}
	}
}
