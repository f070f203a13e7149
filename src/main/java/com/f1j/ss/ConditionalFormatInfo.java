package com.f1j.ss;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

/**
 * A set of conditional formats and the areas of a sheet they apply to. The first format whose
 * criteria a cell meets is laid over the cell's own format when it is shown.
 */
public class ConditionalFormatInfo extends Obj
{
	SheetImpl m_sheet;
	private TArea.Array m_areas = new TArea.Array();
	private ConditionalFormat.Array m_formats = new ConditionalFormat.Array();
	/**
	 * The formats need recalculating with every recalculation of the book.
	 */
	private boolean m_bToughRecalc;

	ConditionalFormatInfo(SheetImpl sheet) {
		m_sheet = sheet;
	}

	protected ConditionalFormatInfo(ConditionalFormatInfo src, CopyInfo copyInfo) {
		// The copy's fields are filled in by copy.
		super(src, copyInfo);
	}

	public static ConditionalFormatInfo create(SheetImpl sheet) {
		return new ConditionalFormatInfo(sheet);
	}

	public Mutable newInstance(CopyInfo copyInfo) {
		return new ConditionalFormatInfo(this, copyInfo);
	}

	public void copy(Const srcC, CopyInfo copyInfo) {
		ConditionalFormatInfo src = (ConditionalFormatInfo) srcC;
		// In a copy to another sheet, that sheet owns the copy; otherwise the source's sheet does.
		m_sheet = copyInfo instanceof com.f1j.ss.CopyInfo && ((com.f1j.ss.CopyInfo) copyInfo).getDstSheet() != null
			? ((com.f1j.ss.CopyInfo) copyInfo).getDstSheet() : src.m_sheet;
		m_areas = new TArea.Array();
		for (int i = 0; i < src.getAreaCount(); i++)
			m_areas.add(new TArea(src.getArea(i)));
		m_formats = new ConditionalFormat.Array();
		for (int i = 0; i < src.getConditionalFormatCount(); i++)
			m_formats.add(src.getConditionalFormat(i).clone(copyInfo));
		m_bToughRecalc = src.m_bToughRecalc;
	}

	public boolean isToughRecalc() {
		return m_bToughRecalc;
	}

	public void setIsToughRecalc(boolean b) {
		m_bToughRecalc = b;
	}

	// areas

	public int getAreaCount() {
		return m_areas.getSize();
	}

	public TArea getArea(int i) {
		return m_areas.get(i);
	}

	public void add(Region region) {
		for (int i = 0; i < region.getAreaCount(); i++)
			m_areas.add(new TArea(region.getArea(i)));
	}

	public void add(TAreaConst area) {
		m_areas.add(new TArea(area));
	}

	/**
	 * Removes the areas equal to area; bNotify repaints it.
	 */
	public void remove(TAreaConst area, boolean bNotify) {
		// A new array is built instead of removing in place. Every area equal to area goes, while
		// an area that only overlaps it stays.
		TArea.Array areas = new TArea.Array();
		for (int i = 0; i < m_areas.getSize(); i++)
			if (!m_areas.get(i).equals(area))
				areas.add(m_areas.get(i));
		m_areas = areas;
		// The given area is repainted even when no area matched. A sheet of null repaints nothing.
		if (bNotify && m_sheet != null)
			m_sheet.updateArea(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	public boolean contains(int row, int col) {
		for (int i = 0; i < m_areas.getSize(); i++)
			if (m_areas.get(i).contains(row, col))
				return true;
		return false;
	}

	/**
	 * The smallest area holding all the areas.
	 */
	public TAreaConst getBounds() {
		// With no areas, the bounds are a new default TArea.
		TArea bounds = new TArea();
		for (int i = 0; i < m_areas.getSize(); i++) {
			if (i == 0)
				bounds.copy(m_areas.get(0));
			else
				bounds.union(m_areas.get(i));
		}
		return bounds;
	}

	// formats

	public int getConditionalFormatCount() {
		return m_formats.getSize();
	}

	public ConditionalFormat getConditionalFormat(int i) {
		return m_formats.get(i);
	}

	public void add(ConditionalFormat format) {
		m_formats.add(format);
	}

	/**
	 * Lays the first format whose criteria cell meets over format; false when none applies.
	 */
	boolean applyTo(Cell cell, int row, int col, Format format) {
		// Order decides: only the first format whose criteria are met is applied, even when later
		// ones are met too.
		for (int i = 0; i < m_formats.getSize(); i++) {
			ConditionalFormat cf = m_formats.get(i);
			if (cf.meetsCriteria(cell, row, col)) {
				// format is changed in place.
				cf.addToFormat(format);
				return true;
			}
		}
		return false;
	}
}
