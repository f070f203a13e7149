/*
 * TemplateCache moves a template range's cells, hyperlinks, merged cells, conditional formats,
 * data filter, page breaks and row info onto a cache sheet of the book, and later moves them back.
 * fromSheet saves the defined names inside the template, creates and marks the cache sheet, moves
 * the range there, and clears the range on the template. toSheet restores the names and cells,
 * then drops the cache sheet. It needs both the names and the sheet to have been set by fromSheet
 * or by the reading constructor. write and that constructor store a flag byte, the names if
 * present, and a short sheet index that is -1 when there is none. The getCached... methods read
 * outline and page-break state from the cache sheet.
 */
package com.f1j.ss.report;

import com.f1j.data.RefreshContext;
import com.f1j.paint.RTree;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.ss.BookImpl;
import com.f1j.ss.Cell;
import com.f1j.ss.CellFormat;
import com.f1j.ss.Constants;
import com.f1j.ss.MergedCellsAnchor;
import com.f1j.ss.PageBreaks;
import com.f1j.ss.RCInfoItem;
import com.f1j.ss.Row;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Helpers;
import com.f1j.util.InvalidFileException;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

import java.io.IOException;

/**
 * Keeps a copy of a template's cells, names and sheet settings on a cache sheet.
 */

public class TemplateCache extends Obj implements Constants {
	/**
	 * Row info taken from the cache sheet, plus a flag that getCachedRowInfo sets when a
	 * collapsed, lower-level row follows the range end.
	 */
	public static class CachedRowInfo {
		private boolean m_trailingCollapse;
		private final RCInfoItem m_rowInfo;

		public CachedRowInfo(RCInfoItem p_rowInfo) {
			m_rowInfo = p_rowInfo;
		}

		public boolean isTrailingCollapse() {
			return m_trailingCollapse;
		}

		public void setTrailingCollapse(boolean p_trailingCollapse) {
			m_trailingCollapse = p_trailingCollapse;
		}

		public RCInfoItem getRowInfo() {
			return m_rowInfo;
		}
	}

	private static final int NULL_CACHE_SHEET_INDEX = -1;

	private final TemplateModel m_template;
	private TArea m_range;
	private SheetImpl.CacheSheet m_cacheSheet;

	private NameRegionMap m_savedDefNames;
	/**
	 * The last row of the outline block that follows the range, worked out lazily by getEndRow.
	 * The value -1 means it has not been computed yet, and fromSheet sets it back to -1.
	 */
	private int m_endRow = -1;

	protected TemplateCache(TemplateCache p_rhs, CopyInfo p_copyInfo) {
		super(p_rhs, p_copyInfo);
		// Only the template is mapped here. The range, names and cache sheet are filled in
		// afterwards by copy.
		m_template = (TemplateModel) Helpers.getDstCopy(p_rhs.m_template, p_copyInfo);
	}

	public TemplateCache(final TemplateModel p_template) {
		m_template = p_template;
		m_range = m_template.getRange();
	}

	public TemplateCache(final TemplateModel p_template, BifBookReader p_reader) throws InvalidFileException, IOException {
		this(p_template);
		// A non-zero byte means saved names follow. The short after them is the cache sheet index,
		// or -1 for none, which mirrors write.
		if (p_reader.get() != 0)
			m_savedDefNames = p_template.createNamedRegionMap(p_reader);
		short cacheSheetIndex = p_reader.getShort();
		if (cacheSheetIndex != NULL_CACHE_SHEET_INDEX)
			m_cacheSheet = m_template.getBook().getCacheSheet(cacheSheetIndex);
	}

	public void setRange(TArea p_range) {
		m_range = p_range;
	}

	//
	// standard overrides
	//
	@Override
	public Mutable newInstance(CopyInfo p_copyInfo) {
		return new TemplateCache(this, p_copyInfo);
	}

	public void copy(Const p_rhs, CopyInfo p_copyInfo) {
		final TemplateCache c = (TemplateCache) p_rhs;
		m_range = Helpers.clone(c.m_range, p_copyInfo);
		m_savedDefNames = Helpers.clone(c.m_savedDefNames, p_copyInfo);
		// The names are cloned before super.copy, and the cache sheet is mapped to its copy
		// afterwards: a copy of the book has copied its cache sheets already, each to its place.
		super.copy(p_rhs, p_copyInfo);
		m_cacheSheet = c.m_cacheSheet;
		BookImpl src = c.m_template.getBook(), dst = m_template.getBook();
		// When both copies share one book, the loop runs zero times and the same cache sheet is
		// kept. Otherwise the sheet at the matching index in the destination book is taken. If
		// nothing matches, the source's sheet reference stays.
		for (int i = src == dst ? 0 : src.getCacheSheetCount(); --i >= 0; )
			if (src.getCacheSheet(i) == c.m_cacheSheet)
				m_cacheSheet = dst.getCacheSheet(i);
	}

	private int getRowCount() {
		return getRange().getNrRows();
	}

	private TArea getRange() {
		return m_range;
	}

	public SheetImpl getCachingSheet() {
		return m_cacheSheet == null ? null : m_cacheSheet.getSheet();
	}

	protected void fromSheet() throws F1Exception {
		m_savedDefNames = m_template.getContainedDefinedNames();

		// The cache sheet is marked as used as soon as it is made, before any content is moved
		// onto it.
		m_cacheSheet = m_template.getBook().makeCacheSheet();
		m_cacheSheet.setUsedIndexFlag();

		SheetImpl template = m_template.getSheet();
		swapSheet(template, m_cacheSheet.getSheet());
		
		TArea range = getRange();
		// Column info, outline reset and page-break clearing all come after swapSheet. By then the
		// cache sheet has already copied the row info and page breaks from the template.
		m_cacheSheet.getSheet().copyColumnInfo(template, range.getCol1(), range.getCol2());
		template.setRowOutlineLevel(range.getRow1(), range.getRow2(), 0, false);
		template.setColOutlineLevel(range.getCol1(), range.getCol2(), 0, false);

		clearPageBreaks(template, range);
		
		m_endRow = -1;
		
		// Clears the whole template range once its content has been moved to the cache sheet.
		template.clear(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), false, (short) 0, (short) 3, true);
	}

	protected void toSheet() throws F1Exception {
		// Names are restored before the cells come back. A null m_savedDefNames or m_cacheSheet
		// fails here or on the next line.
		m_savedDefNames.setNames();

		swapSheet(m_cacheSheet.getSheet(), m_template.getSheet());

		m_cacheSheet.setUnusedIndexFlag();
		
		// Dropping both references means a later fromSheet starts with a new cache sheet and a
		// fresh set of names.
		m_cacheSheet = null;
		m_savedDefNames = null;
	}

	/**
	 * Clears the report range, then shifts the content below it so the range's height follows the
	 * template's row count.
	 */
	protected void prepareReportRangeForTemplate() throws F1Exception {
		ReportRangeImpl report = m_template.getReportRangeImpl();

		TArea rRange = report.getRange();
		int repRows = rRange.getNrRows();

		SheetImpl shT = m_template.getSheet();
		
		report.resetRowFormats();
		report.resetOutlining();
		
		shT.clear(rRange.getRow1(), rRange.getCol1(), rRange.getRow2(), rRange.getCol2(), false, (short) 0, (short) 3, true);

		short insertMode = m_template.getReportRange().getInsertMode();

		int realRows = getRowCount();
		
		// nothing to move when the row counts match or for insert mode 3
		if (repRows == realRows || insertMode == 3)
			return;

		int deltaRows;
		// Example: a report range of 5 rows and a template of 8 rows gives deltaRows 3, so the
		// rows below move down by 3. Sizes of 8 and 5 give -3, and the rows move up.
		if (repRows < realRows) // insert rows
			deltaRows = realRows - repRows;
		else
			deltaRows = -(repRows - realRows);

		// insert mode 2 shifts whole rows, otherwise only the range's columns
		shT.move(rRange.getRow2()+1, insertMode == 2 ? 0 : rRange.getCol1(
				), 1073741823 - (deltaRows > 0 ? deltaRows : 0), insertMode == 2
				? 32767
				: rRange.getCol2(), deltaRows, 0, deltaRows > 0, deltaRows <= 0, true, false, 0);
	}

	/**
	 * Clones each cell of the range from shT into shC and clears it in shT, so the content moves
	 * rather than being copied. An empty source cell clears the target cell. An invalid range
	 * changes nothing.
	 */
	private void swapSheet(SheetImpl shT, SheetImpl shC) throws F1Exception {
		TArea range = getRange();
		if (range.isInvalid())
			return;
		
		// Reuses the copy info of a running refresh when there is one. Otherwise a new one is
		// built for this pair of sheets.
		CopyInfo copyInfo = RefreshContext.getCopyInfo(shT, shC);
		if (copyInfo == null)
			copyInfo = new com.f1j.ss.CopyInfo(shC, shT);
		
		for (int row = range.getRow1(); row <= range.getRow2(); ++row) {
			Row sourceRow = shT.getRow(row);
			Row targetRow = shC.getRow(row);
			if (targetRow == null)
				targetRow = shC.initRow(row);
			
			// Grows the target row first so that column col2 can be set.
			targetRow.growCells(range.getCol2());
			for (int col = range.getCol1(); col <= range.getCol2(); ++col) {
				Cell sourceCell = shT.getCell(row, col);
				if (sourceCell != null)
					targetRow.setObject(col, (Cell)sourceCell.clone(copyInfo));
				else
					targetRow.clear(col);
				if (sourceRow != null)
					sourceRow.clear(col);
				
				// Only hyperlinks that are not formula hyperlinks are added to the target sheet
				// here.
				if (shT.isHyperlink(row, col) && !shT.isFormulaHyperlink(row, col))
					shC.addHyperlink(row, col, row, col, shT.getHyperlinkText(row, col), shT.getHyperlinkType(row, col), shT.getHyperlinkToolTipText(row, col));
			}
		}
		
		//merged cells
		copyMergedCells(shT, shC);
		
		//conditional formats
		copyConditionalFormats(shT, shC, copyInfo);
		
		//data filter
		copyDataFilter(range, shT, shC, copyInfo);
		
		//manual page breaks
		shC.getPrintInfo().getRowBreaks().copy(shT.getPrintInfo().getRowBreaks());
		shC.getPrintInfo().getColBreaks().copy(shT.getPrintInfo().getColBreaks());

		// Row info is copied only for the range rows.
		shC.copyRowInfo(shT, range.getRow1(), range.getRow2());
	}

	//
	// virtual sheet functionality
	//
	public void setUsed() {
		if (m_cacheSheet != null)
			m_cacheSheet.setUsedIndexFlag();
	}

	/**
	 * Drops only the reference; the sheet itself is left untouched.
	 */
	public void delete() {
		m_cacheSheet = null;
	}

	public void write(BifBookWriter p_writer) throws Exception {
		if (m_savedDefNames != null) {
			p_writer.put((byte) 1);
			m_savedDefNames.write(p_writer);
		} else
			p_writer.put((byte) 0);

		// Writes the legacy index, or -1 when there is no cache sheet, which is what the reading
		// constructor expects.
		p_writer.putShort((short) (m_cacheSheet == null ? NULL_CACHE_SHEET_INDEX : m_cacheSheet.getLegacyNewIndex()));
	}

	public void update() throws F1Exception {
		SheetImpl s = getCachingSheet();
		if (s != null)
			m_template.restoreVirtualReferences(s);
	}

	private void copyMergedCells(SheetImpl source, SheetImpl target) throws F1Exception {
		RTree.Iterator ma = source.getMergedCellsIterator();
		try {
			while (ma.next()) {
				MergedCellsAnchor mc = (MergedCellsAnchor)ma.get();
				// A sheet of type 3 gets a new anchor directly. Other sheets get merge-cells set
				// through a cell format over the anchor's area.
				if (target.m_eSheetType == 3) // simply copy anchor
					target.m_anchors.insert(new MergedCellsAnchor(target, mc.getRow1(), mc.getCol1(), mc.getRow2(), mc.getCol2()));
				else {
					CellFormat cf = target.getCellFormat(mc.getRow1(), mc.getCol1(), mc.getRow2(), mc.getCol2());
					cf.align().setMergeCells(true);
					cf.setCellFormats(target, mc);
				}
			}
		} finally {
			// The iterator is released even when copying throws.
			ma.release();
		}
	}

	private void copyDataFilter(TArea range, SheetImpl source, SheetImpl target, CopyInfo copyInfo) throws F1Exception {
		// The filter is copied only when it overlaps the range.
		if (source.hasDataFilter() && source.getDataFilter().intersects(range))
			target.getDataFilter().copyForTemplateCache(source.getDataFilter(), copyInfo);
	}
	
	private void copyConditionalFormats(SheetImpl source, SheetImpl target, CopyInfo copyInfo) { 
		target.addConditionalFormats(source.m_conditionalFormatInfos, copyInfo);
	}

	private void clearPageBreaks(SheetImpl sh, TArea area) {
		PageBreaks rbreaks = sh.getPrintInfo().getRowBreaks();
		for (int r = area.getRow1(); r <= area.getRow2(); r++)
			rbreaks.remove(r);
		PageBreaks cbreaks = sh.getPrintInfo().getColBreaks();
		for (int c = area.getCol1(); c <= area.getCol2(); c++)
			cbreaks.remove(c);
	}
	
	/**
	 * With summary-before-detail outlining, the row info is returned unchanged. Otherwise, for a
	 * row with outline level 1 or more, the rows after it up to the block end are scanned.
	 * Example: the range ends at row 9, row 4 has level 1, and row 10 is collapsed at level 0.
	 * Then getEndRow gives 10, the scan checks rows 5 to 10, and row 10 sets the trailing-collapse
	 * flag.
	 */
	CachedRowInfo getCachedRowInfo(int row) {
		SheetImpl sheet = getCachingSheet();
		CachedRowInfo ret = new CachedRowInfo(sheet.getRowInfo(row));

		if (sheet.isRowOutlineSummaryBeforeDetail())
			return ret;

		int level = ret.getRowInfo().getOutlineLevel();

		if (level > 0) {
			int endRow = getEndRow(m_range.getRow2());
			for (int cur = row; cur++ < endRow; ) {
				if (cur > this.m_range.getRow2() && sheet.getRowInfo(cur).isCollapsed() && sheet.getRowOutlineLevel(cur) < level) {
					ret.setTrailingCollapse(true);
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * The result is computed once and kept in m_endRow, so later calls ignore p_row1. Walking down
	 * from p_row1, each next row must have a lower level than a bound that starts at p_row1's
	 * level and drops by one each step. Example: levels 1, 0, 0 at rows 9, 10, 11 give 10.
	 */
	private int getEndRow(int p_row1) {
		if (m_endRow == -1) {
			SheetImpl sh = getCachingSheet();
			int level = sh.getRowOutlineLevel(p_row1);
			int cur = p_row1;
			if (sh.getRowOutlineLevel(cur + 1) < level)
				for (int candidate = cur + 1; candidate <= 1073741823 && sh.getRowOutlineLevel(candidate) < level--; ++candidate)
					cur = candidate;
			m_endRow = cur;
		}
		return m_endRow;
	}

	/**
	 * A collapsed column comes back as a clone marked not collapsed. An outlined column that is
	 * not collapsed comes back as a clone marked collapsed when its neighbour is collapsed. The
	 * neighbour is at -1 when summaries come before detail, else at +1. Cloning leaves the cache
	 * sheet's own info unchanged.
	 */
	TemplateModel.ColumnInfo getCachedColumnInfo(int column) {
		SheetImpl sheet = getCachingSheet();
		RCInfoItem colInfo = sheet.getColInfo(column);
		if (colInfo.isCollapsed()) {
			colInfo = (RCInfoItem)colInfo.clone();
			colInfo.setCollapsed(false);
		} else if (colInfo.getOutlineLevel() > 0) {
			int neighCol = column + (sheet.m_colInfo.isSummaryBeforeDetail() ? -1 : 1);
			// The neighbour is checked only when it lies within columns 0 to 32767.
			if (neighCol >= 0 && neighCol <= 32767 && sheet.getColInfo(neighCol).isCollapsed()) {
				colInfo = (RCInfoItem)colInfo.clone();
				colInfo.setCollapsed(true);
			}
		}
		// The page-break flag comes from the cache sheet's column breaks.
		return new TemplateModel.ColumnInfo(colInfo, sheet.getPrintInfo().getColBreaks().isPageBreak(column));
	}
	
	protected NameRegionMap getDefinedNames() {
		return m_savedDefNames;
	}

}
