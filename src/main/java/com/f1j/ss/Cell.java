package com.f1j.ss;

import com.f1j.paint.Font;
import com.f1j.paint.MFCharBuffer;
import com.f1j.paint.MFTextRuns;
import com.f1j.util.CharBuffer;
import com.f1j.util.Value;
import com.f1j.util.ValueFormat;

/**
 * A cell of a sheet: its value (the Value fields), its format and the sheet it belongs to. A
 * constant cell has no formula; the calc engine's cells (com.f1j.calc.Cell) add the formula and
 * recalculation state.
 */
public class Cell extends Value
{
	/**
	 * Set in m_nBits when m_text is an MFCharBuffer carrying rich text runs.
	 */
	public static final int kRichText = 0x800;
	/**
	 * Set in m_nBits when the writer has put the cell's formula into a shared formula block.
	 */
	public static final int kSharedFormulaWritten = 0x1000;
	/**
	 * Set in m_nBits while the cell is in the range an operation (autofit) looks at.
	 */
	public static final int kAttention = 0x2000;

	public Format m_format;
	public SheetImpl m_sheet;
	public int m_nBits;
	/**
	 * The change count of the calc engine when this cell's value last changed, and when a
	 * dependant last checked it.
	 */
	int m_nLastChangeCount;
	int m_nLastChangeCountChecked;

	public Cell(SheetImpl sheet, Format format) {
		m_sheet = sheet;
		m_format = format;
	}

	/**
	 * A new cell with the same sheet and format but no value.
	 */
	public com.f1j.util.Mutable newInstance(com.f1j.util.CopyInfo copyInfo) {
		return new Cell(m_sheet, m_format);
	}

	/**
	 * Copies the value and format; into another book the format becomes the destination book's
	 * equal format, and the cell belongs to the destination sheet when one is given.
	 */
	public void copy(com.f1j.util.Const srcC, com.f1j.util.CopyInfo copyInfo) {
		super.copy(srcC, copyInfo);
		Cell src = (Cell) srcC;
		// Starts from the source's sheet and format; only the spreadsheet's CopyInfo can redirect
		// them.
		m_sheet = src.m_sheet;
		m_format = src.m_format;
		if (copyInfo instanceof CopyInfo) {
			CopyInfo info = (CopyInfo) copyInfo;
			if (info.getDstSheet() != null)
				m_sheet = info.getDstSheet();
			if (info.isCopyBetweenBooks() && src.m_format != null)
				m_format = (Format) info.getDstBook().m_formats.getCopy(info.getSrcBook().m_formats, src.m_format, copyInfo);
		}
		m_nBits = src.m_nBits;
		m_nLastChangeCount = src.m_nLastChangeCount;
		m_nLastChangeCountChecked = src.m_nLastChangeCountChecked;
	}

	public Format getFormat() {
		return m_format;
	}

	public void setFormat(Format format) {
		m_format = format;
	}

	public ValueFormat getValueFormat() {
		return m_format == null ? null : m_format.getValueFormat();
	}

	/**
	 * The formula of the cell; a constant cell has none.
	 */
	public CalcFormula getFormula() {
		return null;
	}

	public boolean isFormula() {
		return getFormula() != null;
	}

	/**
	 * True for a formula that is not shared with other cells (array formulas are written whole).
	 */
	public boolean isUnsharedFormula() {
		return getFormula() != null && (m_nBits & kSharedFormulaWritten) == 0;
	}

	/**
	 * Marks the formula as written in a shared formula block, so it no longer counts as
	 * unshared.
	 */
	public void setSharedFormula() {
		m_nBits |= kSharedFormulaWritten;
	}

	/**
	 * Ends the mark of setSharedFormula once the writer has written the cell.
	 */
	public void clearSharedFormula() {
		m_nBits &= ~kSharedFormulaWritten;
	}

	public boolean needsAttention() {
		return (m_nBits & kAttention) != 0;
	}

	public void setAttention(boolean bOn) {
		if (bOn)
			m_nBits |= kAttention;
		else
			m_nBits &= ~kAttention;
	}

	/**
	 * Writes the value as the 8 bytes of an Excel formula result at buf[offset]: a number as an
	 * IEEE double, else a marker (0 text, 1 logical, 2 error, 3 empty text) with 0xFFFF in the
	 * last two bytes, all little-endian.
	 */
	public void getExcelValue(byte[] buf, int offset) {
		if (isNumber()) {
			// For example 1.0 has the bits 0x3FF0000000000000 and is written low byte first: 00 00
			// 00 00 00 00 F0 3F.
			long bits = Double.doubleToLongBits(getNumber());
			for (int i = 0; i < 8; i++)
				buf[offset + i] = (byte) (bits >>> (8 * i));
			return;
		}
		// Other values start from eight zero bytes; only the marker, a value byte at offset+2 and
		// the end are set.
		for (int i = 0; i < 8; i++)
			buf[offset + i] = 0;
		if (isLogical()) {
			buf[offset] = 1;
			// TRUE is written 01 00 01 00 00 00 FF FF.
			buf[offset + 2] = (byte) (getLogical() ? 1 : 0);
		}
		else if (isError()) {
			buf[offset] = 2;
			buf[offset + 2] = (byte) getError();
		}
		else if (isText()) {
			CharBuffer cb = new CharBuffer();
			getText(cb, m_sheet == null ? null : m_sheet.getGroup());
			// Empty text takes the empty marker 3, other text 0; the characters themselves are not
			// written here.
			buf[offset] = (byte) (cb.getLength() == 0 ? 3 : 0);
		}
		else
			buf[offset] = 3;
		// Read as a double, these eight bytes are a NaN, so the markers cannot be mistaken for an
		// ordinary number.
		buf[offset + 6] = (byte) 0xff;
		buf[offset + 7] = (byte) 0xff;
	}

	/**
	 * True while the cell is marked as part of a shared formula block (setSharedFormula).
	 */
	public boolean isSharedFormula() {
		return getFormula() != null && (m_nBits & kSharedFormulaWritten) != 0;
	}

	public boolean isAlwaysCalc() {
		CalcFormula formula = getFormula();
		return formula instanceof com.f1j.calc.Formula && ((com.f1j.calc.Formula) formula).isAlwaysCalc();
	}

	public boolean hasSubtotal() {
		CalcFormula formula = getFormula();
		return formula instanceof com.f1j.calc.Formula && ((com.f1j.calc.Formula) formula).hasSubtotal();
	}

	/**
	 * True for a formula cell of a worksheet, as against a macro sheet.
	 */
	public boolean isNonMacroFormula() {
		// A cell with no sheet counts as a worksheet cell.
		return isFormula() && (m_sheet == null || !m_sheet.isMacroSheet());
	}

	/**
	 * A constant cell is never being calculated.
	 */
	public boolean isBusy() {
		return false;
	}

	public boolean isBusyOrCircular() {
		return false;
	}

	public int getLastChangeCount() {
		return m_nLastChangeCount;
	}

	public void setLastChangeCount(int n) {
		m_nLastChangeCount = n;
	}

	/**
	 * A constant cell has nothing to calculate: it counts as checked (65535, the highest change
	 * count) in every pass, so the evaluator's look-ahead only starts formula cells.
	 */
	public int getLastChangeCountChecked() {
		return isFormula() ? m_nLastChangeCountChecked : 65535;
	}

	public void setLastChangeCountChecked(int n) {
		m_nLastChangeCountChecked = n;
	}

	public void setValue(double nNumber) {
		super.setValue(nNumber);
		m_nBits &= ~kRichText;
	}

	public void setValue(boolean bLogical) {
		super.setValue(bLogical);
		m_nBits &= ~kRichText;
	}

	public void clearValue() {
		setEmpty();
		// The text goes too, so no old text or runs stay behind the empty value.
		m_text = null;
		m_nBits &= ~kRichText;
	}

	/**
	 * True when the cell's text carries runs of more than one font.
	 */
	public boolean containsRichText() {
		// The bit alone is not enough: the text must also hold runs.
		return isText() && (m_nBits & kRichText) != 0 && getTextRuns() != null;
	}

	/**
	 * The font runs of the cell's text, or null for plain text.
	 */
	public MFTextRuns getTextRuns() {
		if ((m_nBits & kRichText) != 0 && m_text instanceof MFCharBuffer)
			return ((MFCharBuffer) m_text).getTextRuns();
		return null;
	}

	public void setTextRuns(MFTextRuns runs) {
		// No runs or empty runs make the text plain; its characters stay.
		if (runs == null || runs.isEmpty()) {
			if (m_text instanceof MFCharBuffer)
				((MFCharBuffer) m_text).setTextRuns(null);
			m_nBits &= ~kRichText;
			return;
		}
		if (m_text instanceof MFCharBuffer) {
			((MFCharBuffer) m_text).setTextRuns(runs);
		} else {
			// Plain text is wrapped with the runs, and the cell is typed as text.
			m_text = new MFCharBuffer(m_text, runs);
			m_eType = eText;
		}
		m_nBits |= kRichText;
	}

	/**
	 * Makes the cell text with font runs.
	 */
	public void setMFCharBuffer(MFCharBuffer cb) {
		m_text = cb;
		m_eType = eText;
		if (cb.getTextRuns() != null)
			m_nBits |= kRichText;
		else
			m_nBits &= ~kRichText;
	}

	/**
	 * Gives the cell a format like its own with the given font, shared through the book's tables.
	 */
	public void setFont(Font font) {
		BookImpl book = m_sheet.m_book;
		// Needs a sheet and a format. The format is cloned, not changed, and newFont and newFormat
		// give the book's shared copies.
		Format format = (Format) m_format.clone(book.getNullCopyInfo());
		format.setFont(book.newFont(font));
		m_format = book.newFormat(format);
	}
}
