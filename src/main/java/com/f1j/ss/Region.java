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
	private TArea.Array m_areas = new TArea.Array();

	public Region() {
	}

	public Region(Region src) {
		copy(src);
	}

	public int getAreaCount() {
		return m_areas.getSize();
	}

	public TArea getArea(int i) {
		return m_areas.get(i);
	}

	public TAreaConst getAreaConst(int i) {
		return m_areas.get(i);
	}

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
			for (int i = getAreaCount(); --i >= 0; ) {
				TArea area = getArea(i);
				if (area.contains(row, col))
					return;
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
		add(row, col);
	}

	public boolean contains(int row, int col) {
		for (int i = getAreaCount(); --i >= 0; )
			if (getAreaConst(i).contains(row, col))
				return true;
		return false;
	}
}
