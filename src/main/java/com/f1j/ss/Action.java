package com.f1j.ss;

import com.f1j.util.BasicLocaleInfo;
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
	private int m_iSheet;
	private boolean m_bActiveOnly;

	public Action(Controller controller) {
		m_controller = controller;
	}

	/**
	 * Starts a walk over the selected sheets.
	 */
	public void start() {
		m_book = (BookImpl) m_controller.getBook();
		m_selection = m_controller.getSelection();
		m_sheet = null;
		m_iSheet = -1;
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
			return m_sheet != null;
		}
		BookViewInfo viewInfo = m_controller.view.getBookViewInfo();
		while (++m_iSheet < m_book.getSheetCount()) {
			if (viewInfo.isSheetSelected(m_iSheet)) {
				m_sheet = m_book.getSheetImpl(m_iSheet);
				return true;
			}
		}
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

	public void setDefaultColWidth(int width) {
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
			m_book.modified(false);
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

	public void setEnableProtection(boolean bEnable) throws F1Exception {
		start();
		while (getNext())
			m_sheet.setEnableProtection(bEnable);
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
}
