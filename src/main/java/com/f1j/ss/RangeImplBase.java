package com.f1j.ss;

import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Group;
import com.f1j.util.SharedObj;

/**
 * The data of a range: its areas, the sheets they lie on and which headers are selected.
 * Every change calls invalidate, which RangeImpl uses to drop what it derived from the range.
 */
public abstract class RangeImplBase extends SharedObj implements AbstractRegion
{
	Group m_group;
	/**
	 * Areas are kept in the order added. Duplicates and overlaps are allowed.
	 */
	private TArea.Array m_areas = new TArea.Array();
	private SheetImpl.Array m_sheets = new SheetImpl.Array();
	private boolean m_bTopLeftHeaderSelected;
	private boolean m_bRowHeaderSelected;
	private boolean m_bColHeaderSelected;

	protected RangeImplBase(Group group) {
		m_group = group;
	}

	protected RangeImplBase(RangeImplBase orig, CopyInfo info) {
		super(orig, info);
		m_group = orig.m_group;
	}

	/**
	 * Copies the areas, sheets and header flags; between books the sheets become the
	 * destination book's sheets of the same numbers.
	 */
	protected void sharedCopy(Const from, CopyInfo info) {
		super.sharedCopy(from, info);
		copyData((RangeImplBase) from, info);
	}

	private void copyData(RangeImplBase src, CopyInfo info) {
		m_areas.clear();
		for (int i = 0; i < src.getAreaCount(); i++)
			m_areas.add(new TArea(src.m_areas.get(i)));
		m_sheets.clear();
		// Sheets are remapped only for a com.f1j.ss.CopyInfo that names a destination book.
		BookImpl dstBook = info instanceof com.f1j.ss.CopyInfo ? ((com.f1j.ss.CopyInfo) info).getDstBook() : null;
		for (int i = 0; i < src.getSheetCount(); i++) {
			SheetImpl sheet = src.getSheet(i);
			// A sheet is replaced only when it is from another book and its number exists in the
			// destination. Otherwise the source's sheet is kept.
			if (dstBook != null && sheet != null && sheet.m_book != dstBook && sheet.getSheetNumber() >= 0
				&& sheet.getSheetNumber() < dstBook.getSheetCount())
				sheet = dstBook.getSheetImpl(sheet.getSheetNumber());
			m_sheets.add(sheet);
		}
		m_bTopLeftHeaderSelected = src.m_bTopLeftHeaderSelected;
		m_bRowHeaderSelected = src.m_bRowHeaderSelected;
		m_bColHeaderSelected = src.m_bColHeaderSelected;
		// A single invalidate follows the whole copy.
		invalidate();
	}

	/** The whole copy, through sharedCopy: a Selection's copies its active cell too. */
	public void copy(RangeImpl src, CopyInfo info) {
		// The cast to Const calls the overload reaching sharedCopy, not this method again.
		copy((Const) src, info);
	}

	/**
	 * Called after every change of the areas, sheets or header flags.
	 */
	protected void invalidate() {
	}

	public Group getGroup() {
		return m_group;
	}

	/** Takes the lock of the range's group. */
	public void getLock() {
		// Without a group, getLock and releaseLock do nothing.
		if (m_group != null)
			m_group.getLock();
	}

	public void releaseLock() {
		if (m_group != null)
			m_group.releaseLock();
	}

	// ------------------------------------------------------------------
	// areas

	public int getAreaCount() {
		return m_areas.getSize();
	}

	public TAreaConst getAreaConst(int i) {
		return m_areas.get(i);
	}

	/**
	 * Copies area i into area.
	 */
	public void getArea(int i, TArea area) {
		area.copy(m_areas.get(i));
	}

	/**
	 * A range of area index on the same sheets, made in target or, when it is null, new.
	 */
	public RangeImpl getArea(RangeImpl target, int index) {
		RangeImpl range = target != null ? target : new RangeImpl(m_group);
		// The target is cleared first, so its former areas, sheets and header flags are dropped.
		range.clear();
		for (int i = 0; i < getSheetCount(); i++)
			range.add(getSheet(i));
		range.add(m_areas.get(index));
		return range;
	}

	public TArea.Array getAreas() {
		// This returns the list itself. Changes made through it do not call invalidate.
		return m_areas;
	}

	public void add(TAreaConst area) {
		m_areas.add(new TArea(area));
		invalidate();
	}

	/**
	 * Adds the area between two corner cells, in either order.
	 */
	public void add(TCell corner1, TCell corner2) {
		TArea area = new TArea(corner1, corner2);
		area.normalize();
		m_areas.add(area);
		invalidate();
	}

	public void add(TCell cell) {
		add(cell.m_nRow, cell.m_nCol);
	}

	public void add(int row1, int col1, int row2, int col2) {
		m_areas.add(new TArea(row1, col1, row2, col2));
		invalidate();
	}

	public void add(int row, int col) {
		add(row, col, row, col);
	}

	/**
	 * Adds each of areas.
	 */
	public void add(TArea.Array areas) {
		for (int i = 0; i < areas.getSize(); i++)
			m_areas.add(new TArea(areas.get(i)));
		invalidate();
	}

	public void setArea(int i, TArea area) {
		// The area object already in the list is overwritten in place.
		m_areas.get(i).copy(area);
		invalidate();
	}

	/**
	 * i may be at most the area count; i equal to the count appends a new area.
	 */
	public void setArea(int i, TCell cell) {
		// the first area of an empty range (the selection's active cell range) is made here
		if (i == m_areas.getSize())
			m_areas.add(new TArea());
		m_areas.get(i).set(cell);
		invalidate();
	}

	public void setArea(int i, int row1, int col1, int row2, int col2) {
		m_areas.get(i).set(row1, col1, row2, col2);
		invalidate();
	}

	/**
	 * Removes area index; the later areas move down.
	 */
	/**
	 * Moves the rows of the areas that lie within first..last by offset, as TArea.offsetRows does
	 * (rows inserted or deleted in the sheet).
	 */
	public void offsetRows(int first, int last, int offset) {
		for (int i = 0; i < m_areas.getSize(); i++)
			m_areas.get(i).offsetRows(first, last, offset);
		invalidate();
	}

	/**
	 * This builds a new list, so an array got from getAreas beforehand keeps the old areas. An
	 * index out of range removes nothing.
	 */
	public void removeArea(int index) {
		TArea.Array areas = new TArea.Array();
		for (int i = 0; i < m_areas.getSize(); i++)
			if (i != index)
				areas.add(m_areas.get(i));
		m_areas = areas;
		invalidate();
	}

	/**
	 * Adds an area while a file is read, without the checks and notices of a change.
	 */
	public void addAreaDirect(int row1, int col1, int row2, int col2, com.f1j.util.FileReadingPermit permit) {
		// Unlike add, this does not call invalidate.
		m_areas.add(new TArea(row1, col1, row2, col2));
	}

	/**
	 * Removes the areas while a file is read, without the notices of a change.
	 */
	public void clearAreasDirect(com.f1j.util.FileReadingPermit permit) {
		// Unlike clearAreas, this does not call invalidate.
		m_areas.clear();
	}

	public void clearAreas() {
		m_areas.clear();
		invalidate();
	}

	/**
	 * The index of the first area holding row, col, or -1.
	 */
	public int getContainingArea(int row, int col) {
		// When areas overlap, the lowest index wins.
		for (int i = 0; i < getAreaCount(); i++)
			if (m_areas.get(i).contains(row, col))
				return i;
		return -1;
	}

	// ------------------------------------------------------------------
	// sheets

	public int getSheetCount() {
		return m_sheets.getSize();
	}

	public SheetImpl getSheet(int i) {
		return m_sheets.get(i);
	}

	/** Adds the sheet to the range's sheets; a sheet already there is not added twice. */
	public void add(SheetImpl sheet) {
		// Adding a sheet already present neither adds it nor calls invalidate.
		if (m_sheets.contains(sheet))
			return;
		m_sheets.add(sheet);
		invalidate();
	}

	public void removeSheet(int index) {
		// As in removeArea, this builds a new list, and an index out of range removes nothing.
		SheetImpl.Array sheets = new SheetImpl.Array();
		for (int i = 0; i < m_sheets.getSize(); i++)
			if (i != index)
				sheets.add(m_sheets.get(i));
		m_sheets = sheets;
		invalidate();
	}

	public void clearSheets() {
		m_sheets.clear();
		invalidate();
	}

	/**
	 * Removes the areas, sheets and header flags.
	 */
	public void clear() {
		m_areas.clear();
		m_sheets.clear();
		m_bTopLeftHeaderSelected = m_bRowHeaderSelected = m_bColHeaderSelected = false;
		invalidate();
	}

	// ------------------------------------------------------------------
	// headers

	public boolean isTopLeftHeaderSelected() {
		return m_bTopLeftHeaderSelected;
	}

	public boolean isRowHeaderSelected() {
		return m_bRowHeaderSelected;
	}

	public boolean isColHeaderSelected() {
		return m_bColHeaderSelected;
	}

	public boolean isAnyHeaderSelected() {
		return m_bTopLeftHeaderSelected || m_bRowHeaderSelected || m_bColHeaderSelected;
	}

	public void setTopLeftHeaderSelected(boolean b) {
		m_bTopLeftHeaderSelected = b;
		invalidate();
	}

	public void setRowHeaderSelected(boolean b) {
		m_bRowHeaderSelected = b;
		invalidate();
	}

	public void setColHeaderSelected(boolean b) {
		m_bColHeaderSelected = b;
		invalidate();
	}

	public void setHeadersSelected(boolean bTopLeft, boolean bRow, boolean bCol) {
		m_bTopLeftHeaderSelected = bTopLeft;
		m_bRowHeaderSelected = bRow;
		m_bColHeaderSelected = bCol;
		invalidate();
	}

	/**
	 * Unselects the headers; true when one was selected.
	 */
	public boolean clearHeaders() {
		boolean bChanged = isAnyHeaderSelected();
		// This always calls invalidate, even when no header was selected.
		setHeadersSelected(false, false, false);
		return bChanged;
	}

	// ------------------------------------------------------------------
	// text

	public CharBuffer areasToText(BasicLocaleInfo localeInfo) {
		return areasToText(localeInfo, null);
	}

	/**
	 * The areas as references (A1 or A1:B2) joined by the list separator of localeInfo, each
	 * with sheetName! before it when sheetName is given.
	 */
	public CharBuffer areasToText(BasicLocaleInfo localeInfo, String sheetName) {
		CharBuffer cb = new CharBuffer();
		for (int i = 0; i < getAreaCount(); i++) {
			TAreaConst area = getAreaConst(i);
			if (i > 0) {
				// Without a locale separator, ',' is used. For example, two areas give "A1,B2:C3".
				if (localeInfo != null && localeInfo.m_ctListSeparator != null)
					cb.append(localeInfo.m_ctListSeparator);
				else
					cb.append(',');
			}
			if (sheetName != null) {
				// The sheet name is written as given, with no quoting.
				for (int c = 0; c < sheetName.length(); c++)
					cb.append(sheetName.charAt(c));
				cb.append('!');
			}
			Helpers.formatRCNr(area.getRow1(), area.getCol1(), false, false, cb);
			// A single-cell area is written once, without ':'.
			if (!area.isSingleCell()) {
				cb.append(':');
				Helpers.formatRCNr(area.getRow2(), area.getCol2(), false, false, cb);
			}
		}
		return cb;
	}
}
