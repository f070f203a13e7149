package com.f1j.ss;

/**
 * Walks the formula cells of all the books of a cache: book by book, sheet by sheet, row by
 * row. While a sheet or book override is set, getSheet or getBook give the override instead of
 * the current position, for fixing up formulas that belong to no cell (names, rules).
 */
public class CacheFormulaIterator
{
	private final Cache m_cache;
	private int m_iBook;
	private int m_iSheet;
	private int m_iRow;
	private int m_iCol;
	private BookImpl m_book;
	private SheetImpl m_sheet;
	private Row m_row;
	private Cell m_cell;
	private SheetImpl m_sheetOverride;
	private BookImpl m_bookOverride;
	private boolean m_bSheetOverride;
	private boolean m_bBookOverride;

	public CacheFormulaIterator(Cache cache) {
		m_cache = cache;
	}

	/**
	 * Moves to the first formula cell; false when there is none.
	 */
	public boolean first() {
		m_iBook = 0;
		m_iSheet = 0;
		m_iRow = 0;
		// Set to -1 so that the pre-increment in next starts at column 0.
		m_iCol = -1;
		m_book = null;
		m_sheet = null;
		m_row = null;
		return next();
	}

	/**
	 * Moves to the first formula; bCellsOnly is kept for callers that walk cell formulas only,
	 * which is all this walk visits.
	 */
	public boolean first(boolean bCellsOnly) {
		return first();
	}

	public boolean next() {
		// The position persists between calls, so each next resumes just after the last formula
		// cell. The book count is read again on every pass.
		while (m_iBook < m_cache.getBookCount()) {
			m_book = m_cache.getBook(m_iBook);
			while (m_iSheet < m_book.getSheetCount()) {
				m_sheet = m_book.getSheetImpl(m_iSheet);
				while (m_iRow < m_sheet.getRowCount()) {
					m_row = m_sheet.getUncheckedRow(m_iRow);
					// Null rows are skipped without a column scan.
					if (m_row != null) {
						while (++m_iCol < m_row.getColCount()) {
							Cell cell = m_row.m_cells[m_iCol];
							if (cell != null && cell.isFormula()) {
								m_cell = cell;
								return true;
							}
						}
					}
					m_iRow++;
					m_iCol = -1;
				}
				m_iSheet++;
				m_iRow = 0;
			}
			m_iBook++;
			m_iSheet = 0;
		}
		m_cell = null;
		return false;
	}

	public Cell getCell() {
		return m_cell;
	}

	public int getRow() {
		return m_iRow;
	}

	public int getCol() {
		return m_iCol;
	}

	public SheetImpl getSheet() {
		// The flag is kept apart from the reference, so an override set to null gives null, not
		// the current sheet.
		return m_bSheetOverride ? m_sheetOverride : m_sheet;
	}

	public int getSheetNumber() {
		SheetImpl sheet = getSheet();
		// This is -1 when there is no sheet: before the walk starts, or while the override is
		// null.
		return sheet == null ? -1 : sheet.getSheetNumber();
	}

	public BookImpl getBook() {
		return m_bBookOverride ? m_bookOverride : m_book;
	}

	/**
	 * The container of the current formula when it is no cell; cells have none.
	 */
	public CalcFormulaContainer getFormulaContainer() {
		return null;
	}

	public void setSheetOverride(SheetImpl sheet) {
		m_sheetOverride = sheet;
		m_bSheetOverride = true;
	}

	public void clearSheetOverride() {
		m_sheetOverride = null;
		m_bSheetOverride = false;
	}

	public void setBookOverride(BookImpl book) {
		m_bookOverride = book;
		m_bBookOverride = true;
	}

	public void clearBookOverride() {
		m_bookOverride = null;
		m_bBookOverride = false;
	}
}
