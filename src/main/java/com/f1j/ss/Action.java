package com.f1j.ss;

import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.FormatBuffer;
import com.f1j.util.F1Exception;

/**
 * Carries out a change on every selected sheet of a view. start and getNext walk the selected
 * sheets (the active sheet when none is marked selected), setting m_sheet; the change methods
 * apply themselves to each sheet of that walk.
 */
public class Action
{
	final Controller m_controller;
	public BookImpl m_book;
	public SheetImpl m_sheet;
	public Selection m_selection;
	/**
	 * -1 before the first getNext; in the active-only walk any value from 0 means the one sheet is
	 * done.
	 */
	private int m_iSheet;
	private boolean m_bActiveOnly;

	public Action(Controller controller) {
		m_controller = controller;
	}

	/**
	 * Starts a walk over the selected sheets; until getNext, m_sheet is the active sheet.
	 */
	public void start() {
		m_book = (BookImpl) m_controller.getBook();
		m_selection = m_controller.getSelection();
		m_sheet = m_controller.getSheetImpl();
		m_iSheet = -1;
		// With no sheet marked selected, the walk covers only the active sheet.
		m_bActiveOnly = m_controller.view.getBookViewInfo().getSelectedSheetCount() == 0;
	}

	/**
	 * Moves to the next selected sheet; false when there is none.
	 */
	public boolean getNext() {
		if (m_bActiveOnly) {
			if (m_iSheet >= 0)
				return false;
			m_iSheet = 0;
			m_sheet = m_controller.getSheetImpl();
			// False when the view has no active sheet, so the change methods then do nothing.
			return m_sheet != null;
		}
		BookViewInfo viewInfo = m_controller.view.getBookViewInfo();
		// Counting from -1, the first index tried is 0; the sheet count is read anew each step.
		while (++m_iSheet < m_book.getSheetCount()) {
			if (viewInfo.isSheetSelected(m_iSheet)) {
				m_sheet = m_book.getSheetImpl(m_iSheet);
				return true;
			}
		}
		// After a finished walk m_sheet is null, so it must not be read once getNext returns
		// false.
		m_sheet = null;
		return false;
	}

	public Sheet getSheet() {
		return m_sheet;
	}

	/**
	 * Throws when a selected sheet is protected against the operation flag.
	 */
	public void checkAllowedSheetAction(int flag) throws AccessDeniedException {
		// The walk stops at the first protected sheet; later sheets are not checked.
		start();
		while (getNext())
			if (!m_sheet.isAllowed(flag))
				throw new AccessDeniedException(AccessDeniedException.eSheetIsProtected);
	}

	/**
	 * Throws when a selected sheet is protected and a cell of the area is locked.
	 */
	public void checkLocked(int row1, int col1, int row2, int col2, short flags) throws AccessDeniedException {
		start();
		while (getNext())
			m_sheet.checkLocked(row1, col1, row2, col2, flags);
	}

	public void checkLocked(TArea area, short flags) throws AccessDeniedException {
		checkLocked(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), flags);
	}

	/**
	 * Checks every area of the selection.
	 */
	public void checkLocked(short flags) throws AccessDeniedException {
		start();
		// The same selection areas are checked on every sheet of the walk.
		Selection selection = m_selection;
		while (getNext()) {
			for (int i = 0; i < selection.getAreaCount(); i++) {
				TAreaConst area = selection.getAreaConst(i);
				m_sheet.checkLocked(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), flags);
			}
		}
	}

	public void setText(int row, int col, String text) throws F1Exception {
		start();
		while (getNext())
			m_sheet.setText(row, col, text);
	}

	public void setNumber(int row, int col, double number) throws F1Exception {
		start();
		while (getNext())
			m_sheet.setNumber(row, col, number);
	}

	public void setLogical(int row, int col, boolean value) throws F1Exception {
		start();
		while (getNext())
			m_sheet.setLogical(row, col, value);
	}

	/**
	 * Parses formula for each selected sheet and enters it at row, col. bArray is reserved for
	 * array entry, which goes through enterArrayFormula.
	 */
	public void setFormula(int row, int col, boolean bArray, String formula, BasicLocaleInfo localeInfo) throws F1Exception {
		start();
		while (getNext())
			m_sheet.setFormula(row, col, formula, localeInfo);
	}

	public void clearRange(int row1, int col1, int row2, int col2, boolean bCheckProtection, short clearType,
		short flags, boolean bNotify) throws F1Exception {
		start();
		while (getNext())
			m_sheet.clear(row1, col1, row2, col2, bCheckProtection, clearType, flags, bNotify);
	}

	/**
	 * Clears area on each selected sheet.
	 */
	public void clearRange(TAreaConst area, boolean bCheckProtection, short clearType, short flags, boolean bNotify)
		throws F1Exception {
		clearRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), bCheckProtection, clearType, flags, bNotify);
	}

	public void setColHidden(int col1, int col2, boolean bHidden) {
		start();
		while (getNext())
			m_sheet.setColHidden(col1, col2, bHidden);
	}

	public void setRowHidden(int row1, int row2, boolean bHidden) {
		start();
		while (getNext())
			m_sheet.setRowHidden(row1, row2, bHidden);
	}

	public void setColWidth(int col1, int col2, int width, boolean bDefault) {
		start();
		while (getNext())
			m_sheet.setColWidth(col1, col2, width, bDefault);
	}

	public void setRowHeight(int row1, int row2, int height, boolean bDefault, boolean bAuto) {
		start();
		while (getNext())
			m_sheet.setRowHeight(row1, row2, height, bDefault, bAuto);
	}

	public void setDefaultColWidth(int width) throws DataConflictException {
		start();
		while (getNext())
			m_sheet.setDefaultColWidth(width);
	}

	/**
	 * Sets the default row height; a negative height keeps it and only sets whether it follows
	 * the contents.
	 */
	public void setDefaultRowHeight(int height, boolean bAuto) {
		start();
		while (getNext()) {
			RCInfoList rowInfo = m_sheet.m_rowInfo;
			rowInfo.setDefSize(height < 0 ? rowInfo.getDefSize() : height, bAuto);
			// The whole sheet is reported, since the default height reaches every row.
			m_book.modified(false);
			m_book.notifyModified(32, 4, m_sheet.getSheetNumber(), 0, 0, m_sheet.getSheetNumber(), SheetImpl.kMaxRow, SheetImpl.kMaxCol);
		}
	}

	public void setHeaderHeight(int height) {
		start();
		while (getNext())
			m_sheet.setHdrHeight(height, true);
	}

	public void setHeaderWidth(int width) {
		start();
		while (getNext())
			m_sheet.setHdrWidth(width, true);
	}

	public void setRowText(int row, String text) {
		start();
		while (getNext())
			m_sheet.setRowText(row, text);
	}

	public void setColText(int col, String text) {
		start();
		while (getNext())
			m_sheet.setColText(col, text);
	}

	public void setTopLeftText(String text) {
		start();
		while (getNext())
			m_sheet.setTopLeftText(text);
	}

	public void setEnableProtection(boolean bEnable) {
		start();
		while (getNext()) {
			try {
				m_sheet.setEnableProtection(bEnable);
			} catch (F1Exception e) {
				// a sheet whose password blocks the change keeps its protection
			}
		}
	}

	/**
	 * Takes the range off the group's clipboard.
	 */
	public void cancelClipboard() {
		((BookImpl) m_controller.getBook()).m_cache.m_clipboard.cancel();
	}

	/**
	 * True while a range is on the clipboard, cut or copied.
	 */
	public boolean isCutOrCopyMode() {
		// The states, as editPaste and canEditPasteSpecial read them: negative for none, 0 for a
		// copy, 1 for a cut.
		return ((BookImpl) m_controller.getBook()).m_cache.m_clipboard.getState() >= 0;
	}

	/**
	 * True when cells are selected to copy.
	 */
	public boolean canEditCopy() {
		return m_controller.getSelection().getAreaCount() > 0;
	}

	public boolean canEditCut() {
		return canEditCopy();
	}

	/**
	 * True when a range is on the clipboard to paste.
	 */
	public boolean canEditPaste() {
		return isCutOrCopyMode();
	}

	public boolean isValidClipboardForEditPaste() {
		return isCutOrCopyMode();
	}

	// ------------------------------------------------------------------
	// range operations on the selected sheets

	public void insertRange(int row1, int col1, int row2, int col2, short shiftType) throws F1Exception {
		start();
		while (getNext())
			m_sheet.insertRange(row1, col1, row2, col2, shiftType);
	}

	public void deleteRange(int row1, int col1, int row2, int col2, short shiftType) throws F1Exception {
		start();
		while (getNext())
			m_sheet.deleteRange(row1, col1, row2, col2, shiftType);
	}

	/**
	 * Copies src to dst on each selected sheet. flags says what goes (SheetImpl.kCopyFormulas,
	 * kCopyValues, kCopyFormats: 7 all, 4 the formats only as the format painter copies); 0
	 * copies everything.
	 */
	public void copyRange(TArea dst, TArea src, short copyType, boolean bSkipBlanks, short flags) throws F1Exception {
		// Only the low three bits count: flags 0 or 8 become 7, all three parts; flags 12 becomes
		// 4, formats only.
		short type = (flags & 7) == 0 ? (short) (SheetImpl.kCopyValues | SheetImpl.kCopyFormulas | SheetImpl.kCopyFormats) : (short) (flags & 7);
		start();
		while (getNext())
			m_sheet.copyRangeTo(src, m_sheet, dst, type, bSkipBlanks);
	}

	/**
	 * Moves the area by dRow rows and dCol columns on each selected sheet (the offsets the move
	 * mouser and BookModel.moveRange pass).
	 */
	public void moveRange(int row1, int col1, int row2, int col2, int dRow, int dCol, boolean bInsert, boolean bCopy, int flags) throws F1Exception {
		start();
		while (getNext()) {
			// A copy leaves the source cells in place; otherwise the sheet moves them.
			if (bCopy)
				m_sheet.copyRangeTo(new TArea(row1, col1, row2, col2), m_sheet, new TArea(row1 + dRow, col1 + dCol, row2 + dRow, col2 + dCol), (short) (SheetImpl.kCopyValues | SheetImpl.kCopyFormulas | SheetImpl.kCopyFormats), false);
			else
				m_sheet.moveRange(row1, col1, row2, col2, row1 + dRow, col1 + dCol);
		}
	}

	/**
	 * Fills each selected area down from its first row.
	 */
	public void copyDown() throws F1Exception {
		// Reads m_selection as the last start() left it; copyRange calls start() again for each
		// area.
		for (int i = 0; i < m_selection.getAreaCount(); i++) {
			TAreaConst a = m_selection.getAreaConst(i);
			// A one-row area has nothing to fill; rows 2 to 5 copy row 2 into rows 3 to 5.
			if (a.getRow2() > a.getRow1())
				copyRange(new TArea(a.getRow1() + 1, a.getCol1(), a.getRow2(), a.getCol2()), new TArea(a.getRow1(), a.getCol1(), a.getRow1(), a.getCol2()), (short) 0, false, (short) 0);
		}
	}

	/**
	 * Fills each selected area right from its first column.
	 */
	public void copyRight() throws F1Exception {
		for (int i = 0; i < m_selection.getAreaCount(); i++) {
			TAreaConst a = m_selection.getAreaConst(i);
			if (a.getCol2() > a.getCol1())
				copyRange(new TArea(a.getRow1(), a.getCol1() + 1, a.getRow2(), a.getCol2()), new TArea(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol1()), (short) 0, false, (short) 0);
		}
	}

	/**
	 * Continues the series of the seed after the fill handle's copy, along one row or column as
	 * FillMouser calls it: (row, col) is the last seed cell, nRows (down) or nCols (across) the
	 * count of cells filled after it, seedLength the count of seed cells ending at (row, col);
	 * seedRow and seedCol repeat the seed's end along the fill. Numbers go on by the step from the
	 * first to the last seed cell (a single date by a day, a single other number stays copied),
	 * texts ending in a number count on (by 1 from a single one), and texts of an autofill list go
	 * on through the list. Any other seed keeps the copied cells.
	 */
	public void autoFill(int row, int col, int nRows, int nCols, int seedRow, int seedCol, int seedLength) throws F1Exception {
		// A positive nCols means a fill across, and nRows is then ignored.
		boolean bAcross = nCols > 0;
		int count = bAcross ? nCols : nRows;
		start();
		while (getNext()) {
			if (seedLength < 1 || count < 1)
				continue;
			Cell[] seed = new Cell[seedLength];
			boolean bNumbers = true, bTexts = true;
			for (int k = 0; k < seedLength; k++) {
				// The seed ends at (row, col): seedLength 3 and col 5 across read columns 3, 4 and
				// 5.
				Cell cell = seed[k] = bAcross ? m_sheet.getCell(row, col - seedLength + 1 + k) : m_sheet.getCell(row - seedLength + 1 + k, col);
				// A formula cell fails both tests, so a seed holding one is left as copied.
				bNumbers &= cell != null && !cell.isFormula() && cell.isNumber();
				bTexts &= cell != null && !cell.isFormula() && cell.isText() && cell.m_text != null;
			}
			String[] fill = new String[count];
			double[] numbers = new double[count];
			if (bNumbers) {
				double last = seed[seedLength - 1].getNumber();
				com.f1j.util.ValueFormat format = seed[seedLength - 1].getValueFormat();
				// Seeds 2, 4, 6 give step (6 - 2) / 2 = 2 and fill 8, 10, ...; a single date or
				// time value steps by 1.
				double step = seedLength > 1 ? (last - seed[0].getNumber()) / (seedLength - 1) : format != null && format.isDateOrTime() ? 1 : 0;
				// A zero step keeps the copied cells, which already repeat the seed.
				if (step == 0)
					continue;
				for (int k = 0; k < count; k++)
					numbers[k] = last + (k + 1) * step;
			}
			else if (!bTexts || !autoFillTexts(seed, fill))
				continue;
			for (int k = 0; k < count; k++) {
				// Filled cells start one past the last seed cell.
				int r = bAcross ? row : row + k + 1;
				int c = bAcross ? col + k + 1 : col;
				if (bNumbers)
					m_sheet.setNumber(r, c, numbers[k]);
				else
					m_sheet.setText(r, c, fill[k]);
			}
		}
	}

	/**
	 * Fills fill with the texts that follow the seed texts: the items of an autofill list holding
	 * them all, or the same text with its closing number counted on. False when neither fits.
	 */
	private boolean autoFillTexts(Cell[] seed, String[] fill) {
		int n = seed.length;
		String first = seed[0].m_text.toString().trim(), last = seed[n - 1].m_text.toString().trim();
		AutoFiller filler = m_book.getAutoFiller();
		// The first list holding every seed text wins; the rest are not tried.
		for (int i = 0; filler != null && i < filler.getSize(); i++) {
			com.f1j.util.Items items = filler.getItemList(i);
			boolean bAll = true;
			for (int k = 0; k < n && bAll; k++)
				bAll = items.find(seed[k].m_text.toString().trim()) >= 0;
			if (!bAll)
				continue;
			int iLast = items.find(last);
			// Seeds at list places 0 and 2 give step 2, so every other item follows.
			int step = n > 1 ? (iLast - items.find(first)) / (n - 1) : 1;
			for (int k = 0; k < fill.length; k++)
				fill[k] = items.getItemAfter(iLast, (k + 1) * step);
			return true;
		}
		// The prefix is lazy, so the digits group takes up to nine closing digits; nine digits
		// always fit a long.
		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("(.*?)(\\d{1,9})");
		java.util.regex.Matcher mFirst = pattern.matcher(first), mLast = pattern.matcher(last);
		// Both ends must share the text before the number: "Q1" and "Q3" fit, "Q1" and "W3" do
		// not.
		if (!mFirst.matches() || !mLast.matches() || !mFirst.group(1).equals(mLast.group(1)))
			return false;
		// Middle seeds only need to end in a number; their values are not compared.
		for (int k = 1; k < n - 1; k++)
			if (!pattern.matcher(seed[k].m_text.toString().trim()).matches())
				return false;
		String digits = mLast.group(2);
		long end = Long.parseLong(digits);
		// Integer division truncates: "A1", "A2", "A4" give step (4 - 1) / 2 = 1.
		long step = n > 1 ? (end - Long.parseLong(mFirst.group(2))) / (n - 1) : 1;
		for (int k = 0; k < fill.length; k++) {
			// Math.abs keeps a minus sign out of the text when the count passes below zero.
			String number = String.valueOf(Math.abs(end + (k + 1) * step));
			// Leading zeros of the last seed set the width: "File009" goes on as "File010";
			// "File9" gets no padding.
			while (digits.startsWith("0") && number.length() < digits.length())
				number = "0" + number;
			fill[k] = mLast.group(1) + number;
		}
		return true;
	}

	/**
	 * Pastes the clipboard range at the active cell of the selection (a cut range moves there;
	 * bTranspose swaps rows and columns of a copy).
	 */
	public void editPaste(boolean bTranspose) throws F1Exception {
		Cache.Clipboard clipboard = ((BookImpl) m_controller.getBook()).m_cache.m_clipboard;
		if (clipboard.getState() < 0)
			throw new com.f1j.util.ClipboardDataException();
		SheetImpl src = (SheetImpl) clipboard.getSheet();
		// rows and cols are spans minus one, as the area edges are inclusive; a single cell gives
		// 0 and 0.
		int rows = clipboard.getRow2() - clipboard.getRow1();
		int cols = clipboard.getCol2() - clipboard.getCol1();
		int row = m_controller.getSelection().getActiveRow();
		int col = m_controller.getSelection().getActiveCol();
		if (clipboard.getState() == 1) {
			// a cut moves the range: within one sheet the formulas follow, across sheets the
			// cells are copied with the data ranges lying in it (as DataRangeImpl.move does) and
			// the source emptied; within the book the formulas are then fixed up as for a move (the
			// moved ones keep reading the source sheet, those referring to the cells follow them;
			// the links went with the copy)
			SheetImpl dst = (SheetImpl) m_controller.getSheet();
			if (src == dst)
				src.moveRange(clipboard.getRow1(), clipboard.getCol1(), clipboard.getRow2(), clipboard.getCol2(), row, col);
			else {
				dst.copyRange(new TArea(row, col, row + rows, col + cols), src, new TArea(clipboard.getRow1(), clipboard.getCol1(), clipboard.getRow2(), clipboard.getCol2()), src, (short) 0, false, (short) 7, false);
				// within the book a formula the copy changed (an array formula parsed anew, a
				// reference moved off the sheet, a name of the sheet read as the target's) goes over
				// as it was, so that the fixup measures its references from the cell it left
				boolean bSameBook = src.m_book == dst.m_book;
				for (int r = 0; bSameBook && r <= rows; r++)
					for (int c = 0; c <= cols; c++) {
						Cell cell = src.getCell(clipboard.getRow1() + r, clipboard.getCol1() + c);
						CalcFormula f = cell != null && cell.isFormula() ? cell.getFormula() : null;
						if (f != null && (f.isArrayFormula() || src.m_book.getCalcEngine().copyFormula(f, clipboard.getRow1() + r, clipboard.getCol1() + c, row + r, col + c) != f || f.clone(new CopyInfo(dst, src)) != f))
							dst.setFormula(row + r, col + c, f);
					}
				// The source is cleared only after the loop above has read its formulas.
				src.clear(clipboard.getRow1(), clipboard.getCol1(), clipboard.getRow2(), clipboard.getCol2(), false, (short) 0, (short) 7, false);
				if (bSameBook) {
					src.m_book.getCalcEngine().fixup(src.m_book, src.getSheetNumber(), clipboard.getRow1(), clipboard.getCol1(), src.getSheetNumber(), clipboard.getRow2(), clipboard.getCol2(), src.m_book, dst.getSheetNumber(), row, col, dst.getSheetNumber(), row + rows, col + cols, 8);
					src.m_book.invalidateOrder();
					dst.cellsChanged(row, col, row + rows, col + cols);
				}
			}
			// A cut pastes once: the clipboard is emptied after the move.
			clipboard.cancel();
			return;
		}
		TArea srcArea = new TArea(clipboard.getRow1(), clipboard.getCol1(), clipboard.getRow2(), clipboard.getCol2());
		// a copied range stays on the clipboard for the next paste
		((BookImpl) m_controller.getBook()).beginKeepClipboard();
		try {
			start();
			while (getNext()) {
				// Transposed, cell (r, c) of the source lands at (row + c, col + r), values and
				// formats only: a 2 by 3 block becomes 3 by 2.
				if (!bTranspose)
					src.copyRangeTo(srcArea, m_sheet, new TArea(row, col, row + rows, col + cols), (short) (SheetImpl.kCopyValues | SheetImpl.kCopyFormulas | SheetImpl.kCopyFormats), false);
				else
					for (int r = 0; r <= rows; r++)
						for (int c = 0; c <= cols; c++)
							src.copyRangeTo(new TArea(srcArea.getRow1() + r, srcArea.getCol1() + c, srcArea.getRow1() + r, srcArea.getCol1() + c), m_sheet, new TArea(row + c, col + r, row + c, col + r), (short) (SheetImpl.kCopyValues | SheetImpl.kCopyFormats), false);
			}
		} finally {
			((BookImpl) m_controller.getBook()).endKeepClipboard();
		}
	}

	/**
	 * A copied (not cut) range can be pasted special.
	 */
	public boolean canEditPasteSpecial() {
		return ((BookImpl) m_controller.getBook()).m_cache.m_clipboard.getState() == 0;
	}

	public boolean isValidClipboardForEditPasteSpecial() {
		return canEditPasteSpecial();
	}

	/**
	 * Pastes the copied range with only what paste selects: SheetImpl.kCopyValues,
	 * kCopyFormulas, kCopyFormats bits (0 pastes all).
	 */
	public void editPasteSpecial(short paste) throws F1Exception {
		Cache.Clipboard clipboard = ((BookImpl) m_controller.getBook()).m_cache.m_clipboard;
		// Only a copied range pastes special; a cut or an empty clipboard throws.
		if (clipboard.getState() != 0)
			throw new com.f1j.util.ClipboardDataException();
		SheetImpl src = (SheetImpl) clipboard.getSheet();
		TArea srcArea = new TArea(clipboard.getRow1(), clipboard.getCol1(), clipboard.getRow2(), clipboard.getCol2());
		int row = m_controller.getSelection().getActiveRow();
		int col = m_controller.getSelection().getActiveCol();
		short type = paste == 0 ? (short) (SheetImpl.kCopyValues | SheetImpl.kCopyFormulas | SheetImpl.kCopyFormats) : paste;
		((BookImpl) m_controller.getBook()).beginKeepClipboard();
		try {
			start();
			while (getNext())
				src.copyRangeTo(srcArea, m_sheet, new TArea(row, col, row + srcArea.getRow2() - srcArea.getRow1(), col + srcArea.getCol2() - srcArea.getCol1()), type, false);
		} finally {
			((BookImpl) m_controller.getBook()).endKeepClipboard();
		}
	}

	/**
	 * Enters formula as an array formula over the area on each selected sheet.
	 */
	public void enterArrayFormula(View view, int row1, int col1, int row2, int col2, CharBuffer formula) throws F1Exception {
		FormatBuffer fb = new FormatBuffer();
		// A null formula is entered as empty text.
		fb.append(formula == null ? "" : formula.toString());
		start();
		while (getNext())
			m_sheet.enterArrayFormula(null, row1, col1, row2, col2, fb);
	}
}
