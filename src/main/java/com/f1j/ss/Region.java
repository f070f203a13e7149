package com.f1j.ss;

/**
 * A set of cell areas on a sheet, kept in the order they were added.
 */
public class Region implements AbstractRegion
{
	/**
	 * Whether an added cell is merged into an area it extends by one row or column.
	 */
	public static final class Coalesce
	{
		public static final Coalesce YES = new Coalesce();
		public static final Coalesce NO = new Coalesce();

		private Coalesce() {
		}
	}

	public SheetImpl m_sheet;
	/**
	 * The areas are owned by the region: every add stores a new TArea, so callers' objects are
	 * never kept.
	 */
	private TArea.Array m_areas = new TArea.Array();

	public Region() {
	}

	public Region(Region src) {
		copy(src);
	}

	public int getAreaCount() {
		return m_areas.getSize();
	}

	/**
	 * This returns the stored area itself, so changing it changes the region.
	 */
	public TArea getArea(int i) {
		return m_areas.get(i);
	}

	public TAreaConst getAreaConst(int i) {
		return m_areas.get(i);
	}

	/**
	 * This is the live list, not a copy.
	 */
	public TArea.Array getAreas() {
		return m_areas;
	}

	public boolean hasArea() {
		return getAreaCount() > 0;
	}

	public boolean isSingleArea() {
		return getAreaCount() == 1;
	}

	public void clearAreas() {
		m_areas.clear();
	}

	/**
	 * Removes the areas and the sheet.
	 */
	public void clear() {
		m_areas.clear();
		m_sheet = null;
	}

	/**
	 * Each area is cloned, so the two regions share no areas; only the sheet is shared.
	 */
	public void copy(Region src) {
		m_sheet = src.m_sheet;
		m_areas.clear();
		for (int i = 0; i < src.getAreaCount(); i++)
			m_areas.add(new TArea(src.getArea(i)));
	}

	/**
	 * Makes this the single area row1:col1..row2:col2 of sheet.
	 */
	public void set(SheetImpl sheet, int row1, int col1, int row2, int col2) {
		m_sheet = sheet;
		m_areas.clear();
		add(row1, col1, row2, col2);
	}

	public void add(int row1, int col1, int row2, int col2) {
		m_areas.add(new TArea(row1, col1, row2, col2));
	}

	public void add(int row, int col) {
		add(row, col, row, col);
	}

	public void add(TCell cell) {
		add(cell.m_nRow, cell.m_nCol);
	}

	public void add(TArea area) {
		m_areas.add(new TArea(area));
	}

	/**
	 * Adds the areas of another region.
	 */
	public void add(Region region) {
		// Only a region without a sheet takes the other's sheet. Areas of a region on another
		// sheet are still added as they are.
		if (m_sheet == null)
			m_sheet = region.m_sheet;
		for (int i = 0; i < region.getAreaCount(); i++)
			add(region.getArea(i));
	}

	/**
	 * Adds a cell; with Coalesce.YES a cell just below or right of an area of the same width or
	 * height grows that area instead of adding a new one.
	 */
	public void add(int row, int col, Coalesce coalesce) {
		if (coalesce == Coalesce.YES) {
			// The search runs newest area first. A cell already inside an area is not added again.
			for (int i = getAreaCount(); --i >= 0; ) {
				TArea area = getArea(i);
				if (area.contains(row, col))
					return;
				// Only a one-column area grows down: rows 3..5 of column 2 plus the cell (6, 2)
				// become rows 3..6. A one-row area grows right in the same way.
				if (area.getCol1() == col && area.getCol2() == col && area.getRow2() + 1 == row) {
					area.setRow2(row);
					return;
				}
				if (area.getRow1() == row && area.getRow2() == row && area.getCol2() + 1 == col) {
					area.setCol2(col);
					return;
				}
			}
		}
		// Without Coalesce.YES, duplicates and overlaps are kept as separate areas.
		add(row, col);
	}

	public boolean contains(int row, int col) {
		for (int i = getAreaCount(); --i >= 0; )
			if (getAreaConst(i).contains(row, col))
				return true;
		return false;
	}

	/**
	 * The smallest area holding all areas of the region; null for an empty region.
	 */
	public TAreaConst getBounds() {
		// The bounds also cover the gaps between areas, so 1,1..2,2 and 5,5..6,6 give 1,1..6,6.
		if (getAreaCount() == 0)
			return null;
		TAreaConst a = getAreaConst(0);
		int row1 = a.getRow1(), col1 = a.getCol1(), row2 = a.getRow2(), col2 = a.getCol2();
		for (int i = 1; i < getAreaCount(); i++) {
			a = getAreaConst(i);
			row1 = Math.min(row1, a.getRow1());
			col1 = Math.min(col1, a.getCol1());
			row2 = Math.max(row2, a.getRow2());
			col2 = Math.max(col2, a.getCol2());
		}
		return new TArea(row1, col1, row2, col2);
	}

	/**
	 * The areas as references joined by the list separator of localeInfo, rows and columns
	 * absolute ($) as asked; the region's sheet name goes before each area when the region is on
	 * another sheet than ownerSheet (quoted when it is not a plain word).
	 */
	public com.f1j.util.CharBuffer areasToText(com.f1j.util.BasicLocaleInfo localeInfo, boolean bRowAbsolute, boolean bColAbsolute, SheetImpl ownerSheet, Object unused) {
		com.f1j.util.CharBuffer cb = new com.f1j.util.CharBuffer();
		String prefix = null;
		if (m_sheet != null && m_sheet != ownerSheet && m_sheet.getName() != null) {
			String name = m_sheet.getName();
			// A plain name starts with a letter and holds only letters, digits and '_'. "Sheet 1"
			// is quoted, and O'Neil becomes 'O''Neil'!.
			boolean plain = name.length() > 0 && Character.isLetter(name.charAt(0));
			for (int i = 0; plain && i < name.length(); i++)
				plain = Character.isLetterOrDigit(name.charAt(i)) || name.charAt(i) == '_';
			prefix = plain ? name + "!" : "'" + name.replace("'", "''") + "'!";
		}
		for (int i = 0; i < getAreaCount(); i++) {
			TAreaConst area = getAreaConst(i);
			if (i > 0) {
				// Without a locale or a list separator, a comma joins the areas.
				if (localeInfo != null && localeInfo.m_ctListSeparator != null)
					cb.append(localeInfo.m_ctListSeparator);
				else
					cb.append(',');
			}
			if (prefix != null)
				cb.append(prefix);
			Helpers.formatRCNr(area.getRow1(), area.getCol1(), bRowAbsolute, bColAbsolute, cb);
			// A single cell is written without ':'.
			if (!area.isSingleCell()) {
				cb.append(':');
				Helpers.formatRCNr(area.getRow2(), area.getCol2(), bRowAbsolute, bColAbsolute, cb);
			}
		}
		return cb;
	}
}
