package com.f1j.ss;

import com.f1j.util.F1Exception;

/**
 * The format of a view's current selection: put reads it from the selected cells (or the
 * selected characters of a cell edit), get applies the changed format back to them.
 */
public class SelectionFormatImpl extends CellFormat implements SelectionFormat
{
	private final View m_view;

	public SelectionFormatImpl(View view) {
		// The view's book must be a BookImpl, or the cast fails.
		super((BookImpl) view.getBook());
		m_view = view;
	}

	private Action action() {
		// The action is read anew on each call, so put and get work on the controller's current
		// action.
		return ((Controller) m_view.getController()).getAction();
	}

	/**
	 * Reads the format of the selection.
	 */
	public void put() {
		try {
			getCellFormats(action());
		} catch (F1Exception e) {
			// F1Exception is checked, so callers get an unchecked exception that keeps only its
			// message.
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Applies the format to the selection.
	 */
	public void get() {
		try {
			setCellFormats(action());
		} catch (F1Exception e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * An undo record of the change get is about to make; null when the controller keeps no undo.
	 */
	public com.f1j.mvc.UndoableEdit getUndoableEdit() {
		return m_view.getController().wantsUndoableEdit()
			? UndoableEdit.getRegionEdit(m_view, Resources.rscUndoFormatCells)
			: null;
	}
}
