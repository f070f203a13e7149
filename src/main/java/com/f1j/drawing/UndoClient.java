package com.f1j.drawing;

import com.f1j.util.F1Exception;

/**
 * The client's part of a drawing undo: it keeps the client's state before the edit and swaps it
 * with the current one on undo and redo.
 */
public interface UndoClient
{
	/**
	 * Called on undo and on redo alike, so two calls bring the first state back.
	 */
	public void swap() throws F1Exception;

	/**
	 * Called when the edit dies, to drop the state the undo client kept.
	 */
	public void die();
}
