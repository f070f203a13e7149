package com.f1j.mvc;

/**
 * Takes the undoable edits a view fires. wantsUndoableEdit tells whether undo is on, so that an
 * edit is only made when someone keeps it.
 */
public interface UndoableEditListener
{
	public void undoableEditHappened(UndoableEdit edit);

	/**
	 * False when undo is off; the view then makes no edit.
	 */
	public boolean wantsUndoableEdit();

	/** Drops the recorded edits. */
	public void clearUndoableEdits();
}
