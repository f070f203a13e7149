package com.f1j.calc;

import com.f1j.ss.CalcFormula;
import com.f1j.ss.Format;
import com.f1j.ss.SheetImpl;

/**
 * A formula cell: the formula, the cell's position and the recalculation state. Formula cells
 * are chained in the formula cell lists of their related books (m_prev, m_next), which give the
 * order of recalculation.
 */
public class Cell extends com.f1j.ss.Cell
{
	public Formula m_formula;
	public int m_iRow;
	public int m_iCol;
	/**
	 * The neighbours in the formula cell list the cell is in.
	 */
	Cell m_prev;
	Cell m_next;
	/**
	 * Which formula cell list (RelatedBooks.e...FormulaCellList) the cell is in.
	 */
	private short m_eFormulaCellList;
	/**
	 * Set while the cell is being calculated; a reference back to a busy cell is circular.
	 */
	private boolean m_bBusy;
	private boolean m_bCircular;

	public Cell(SheetImpl sheet, Format format, int iRow, int iCol) {
		super(sheet, format);
		m_iRow = iRow;
		m_iCol = iCol;
	}

	public com.f1j.util.Mutable newInstance(com.f1j.util.CopyInfo copyInfo) {
		// The new cell takes the sheet, format and position but not the formula; copy sets that.
		return new Cell(m_sheet, m_format, m_iRow, m_iCol);
	}

	/**
	 * Copies the cell and its formula; the formula is copied for the destination when the copy
	 * goes to another place.
	 */
	public void copy(com.f1j.util.Const srcC, com.f1j.util.CopyInfo copyInfo) {
		super.copy(srcC, copyInfo);
		Cell src = (Cell) srcC;
		m_iRow = src.m_iRow;
		m_iCol = src.m_iCol;
		m_formula = src.m_formula;
		// Only a copy with a com.f1j.ss.CopyInfo clones the formula; any other copy shares the
		// source's Formula object.
		if (m_formula != null && copyInfo instanceof com.f1j.ss.CopyInfo)
			m_formula = (Formula) m_formula.clone((com.f1j.ss.CopyInfo) copyInfo);
	}

	public CalcFormula getFormula() {
		return m_formula;
	}

	public void setRC(int iRow, int iCol) {
		m_iRow = iRow;
		m_iCol = iCol;
	}

	public short getFormulaCellList() {
		return m_eFormulaCellList;
	}

	public void setFormulaCellList(short eFormulaCellList) {
		m_eFormulaCellList = eFormulaCellList;
	}

	public boolean isBusy() {
		return m_bBusy;
	}

	public void setBusy() {
		m_bBusy = true;
	}

	public void resetBusy() {
		m_bBusy = false;
	}

	public boolean isCircular() {
		return m_bCircular;
	}

	public void setCircular() {
		m_bCircular = true;
	}

	/**
	 * A busy flag left set after a calculation would make the next reference to this cell look
	 * circular.
	 */
	public void resetBusyAndCircular() {
		m_bBusy = false;
		m_bCircular = false;
	}

	/**
	 * True for a cell that is being calculated or has already been found circular.
	 */
	public boolean isBusyOrCircular() {
		return m_bBusy || m_bCircular;
	}

	/**
	 * Stores a result that is not a number (numbers are stored directly by the evaluator): text,
	 * a logical, an error or nothing.
	 */
	public void setRecalcValue(Value val) {
		if (val.isText()) {
			makeEmptyText(val.m_text.m_nLength).append(val.m_text);
		} else if (val.isLogical()) {
			setValue(val.getLogical());
		} else if (val.isError()) {
			setError(val.getError());
		} else if (val.isNumber()) {
			// A number that arrives here is stored as well.
			setValue(val.m_nNumber);
		} else {
			setEmpty();
		}
	}
}
