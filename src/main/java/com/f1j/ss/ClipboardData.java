/*
 * Moves text between a spreadsheet view and the clipboard. While a cell is being edited, cut, copy
 * and paste go to the edit text area. Otherwise cut and copy put the text of the first selected
 * area on the clipboard in the same way, and paste writes the text starting at the active cell.
 */
package com.f1j.ss;

import com.f1j.mvc.ClipboardDataFlavor;
import com.f1j.mvc.ClipboardString;

public class ClipboardData extends ClipboardString {

	/**
	 * Cut to the clipboard
	 */
	public void cut(View view) {
		if (view.getEditInfo() != null)
			view.getEditInfo().getMFTextArea().cut(null);
		else
			toClipboard(view);
	}

	/**
	 * Copy to the clipboard
	 */
	public void copy(View view) {
		if (view.getEditInfo() != null)
			view.getEditInfo().getMFTextArea().copy(null);
		else
			toClipboard(view);
	}

	/**
	 * Paste from the clipboard
	 */
	public static void paste(View view, String s) throws SelectionException {
		if (view.getEditInfo() != null)
			view.getEditInfo().getMFTextArea().paste(null);
		else {
			// Error if more than one area is selected
			if (view.getSelection().getAreaCount() != 1) {
				throw new SelectionException(SelectionException.eOnlyOneArea);
			}

			// Paste starts at the active cell, and the selection is then set to r's bounds with
			// the active cell at its top-left.
			RangeRef r = new RangeRef(view.getActiveRow(), view.getActiveCol());
			view.getSheetImpl().setClipText(s, r, false, false);
			view.getSelection().setSelection(
					r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2(),
					r.getRow1(), r.getCol1(), r.getRow1(), r.getCol1());
		}
	}

	/**
	 * Paste needs a single selected area or an active edit, and the clipboard must offer string
	 * data.
	 */
	public static boolean canEditPaste(View view) {
		return (view.getSelection().getAreaCount() == 1 || view.getEditInfo() != null)
				&& isValidClipboardForEditPaste(view);
	}

	static boolean isValidClipboardForEditPaste(View view) {
		return view.getAdapter().getClipboardAdapter().isDataFlavorSupported(
				ClipboardDataFlavor.eStringFlavor);
	}

	/// PRIVATE

	/**
	 * Copy to the clipboard
	 */
	private void toClipboard(View view) {
		SheetImpl sheet = view.getSheetImpl();
		Selection sel = view.getSelection();
		// Recalculation is checked before reading, so the copied text reflects computed values.
		view.getBook().checkRecalc();
		// Only the first area is copied, even when several are selected.
		TAreaConst r = sel.getAreaConst(0);
		setText(sheet.getClipText(r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2(), false));
	}

}
