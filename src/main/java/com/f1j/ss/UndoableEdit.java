package com.f1j.ss;

import com.f1j.util.F1Exception;

/**
 * An undoable edit of a book shown in a view. The edit is made before the change: it keeps a copy
 * of the book as it was. Undo keeps a copy of the changed book for redo and copies the saved
 * state back into the book; redo copies the changed state back again. The kinds of edit (sheet,
 * region, global, drawing...) differ only in their presentation name.
 */
public class UndoableEdit extends com.f1j.mvc.UndoableEdit
{
	private final View m_view;
	private final BookImpl m_book;
	private BookImpl m_before;
	private BookImpl m_after;

	protected UndoableEdit(View view, String presentationName) {
		super(presentationName);
		m_view = view;
		m_book = (BookImpl) view.getBook();
		// The snapshot is taken here, so the edit must be made before the book changes.
		m_before = snapshot(m_book);
	}

	/**
	 * An edit of book made without a view (the book is restored as a whole).
	 */
	protected UndoableEdit(BookImpl book, String presentationName) {
		super(presentationName);
		m_view = null;
		m_book = book;
		m_before = snapshot(m_book);
	}

	/**
	 * A global edit of book when there is no view.
	 */
	public static UndoableEdit getGlobalEdit(BookImpl book) {
		return new UndoableEdit(book, "");
	}

	/**
	 * A copy of book in the same group, made as transactStart makes its snapshot: it never
	 * recalculates, and holds one reference to its group that release gives back.
	 */
	private static BookImpl snapshot(BookImpl book) {
		BookImpl copy = new BookImpl(book.getGroup(), true);
		try {
			copy.copyAll(book);
		} catch (F1Exception e) {
			// Turned unchecked so the constructors need not declare F1Exception. Only the message
			// is carried over.
			throw new IllegalStateException(e.getMessage());
		}
		// Each snapshot holds one group reference; release gives it back in die.
		copy.incRefCount();
		return copy;
	}

	/**
	 * Lets a snapshot quit the group (when it has been made).
	 */
	private static void release(BookImpl snapshot) {
		if (snapshot != null)
			snapshot.decRefCount();
	}

	protected void undoEdit() throws F1Exception {
		// copyAll runs under the book's lock. The finally block gives the lock back even when
		// copying throws.
		m_book.getLock();
		try {
			// The changed state is saved on the first undo only. Later undos reuse it, since each
			// redo restores that same state.
			if (m_after == null)
				m_after = snapshot(m_book);
			m_book.copyAll(m_before);
		} finally {
			m_book.releaseLock();
		}
	}

	protected void redoEdit() throws F1Exception {
		m_book.getLock();
		try {
			m_book.copyAll(m_after);
		} finally {
			m_book.releaseLock();
		}
	}

	public void die() {
		super.die();
		// release ignores null, and the fields are then cleared, so a second die releases nothing
		// twice.
		release(m_before);
		release(m_after);
		m_before = null;
		m_after = null;
	}

	/**
	 * The presentation name of resource id rscID.
	 */
	private static String name(View view, int rscID) {
		// The name is read from the resources of the book's group.
		return Resources.getResources(view.getBook().getGroup()).getString(rscID);
	}

	public static UndoableEdit getSheetEdit(View view, String name) {
		return new UndoableEdit(view, name);
	}

	public static UndoableEdit getSheetEdit(View view, int rscID) {
		return getSheetEdit(view, name(view, rscID));
	}

	public static UndoableEdit getRegionEdit(View view, String name) {
		return new UndoableEdit(view, name);
	}

	public static UndoableEdit getRegionEdit(View view, int rscID) {
		return getRegionEdit(view, name(view, rscID));
	}

	public static UndoableEdit getGlobalEdit(View view, String name) {
		return new UndoableEdit(view, name);
	}

	public static UndoableEdit getGlobalEdit(View view, int rscID) {
		return getGlobalEdit(view, name(view, rscID));
	}

	public static UndoableEdit getPropertiesEdit(View view, String name) {
		return new UndoableEdit(view, name);
	}

	public static UndoableEdit getPropertiesEdit(View view, int rscID) {
		return getPropertiesEdit(view, name(view, rscID));
	}

	public static UndoableEdit getDrawingEdit(View view, String name) {
		return new UndoableEdit(view, name);
	}

	public static UndoableEdit getInsDelShapeEdit(View view, String name) {
		return new UndoableEdit(view, name);
	}

	public static UndoableEdit getOrderShapesEdit(View view, String name) {
		return new UndoableEdit(view, name);
	}

	/**
	 * An edit of what is no cell content (names, sheet settings...). bSharedCellProperties tells
	 * that cell properties shared between cells change too; the whole book is kept either way.
	 */
	public static UndoableEdit getNonCellEdit(View view, String name, boolean bSharedCellProperties) {
		return new UndoableEdit(view, name);
	}

	public static UndoableEdit getNonCellEdit(View view, int rscID, boolean bSharedCellProperties) {
		return getNonCellEdit(view, name(view, rscID), bSharedCellProperties);
	}
}
