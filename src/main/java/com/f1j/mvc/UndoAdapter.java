package com.f1j.mvc;

/**
 * Where the changes of a view are recorded for undo; the controllers of one window share it.
 */
public interface UndoAdapter
{
	/**
	 * False when undo is off; no edit need then be made or fired.
	 */
	public boolean wantsUndoableEdit();

	public void fireUndoableEdit(UndoableEdit edit);

	/** Drops the recorded edits. */
	public void clearUndoableEdits();
}
