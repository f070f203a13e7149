package com.f1j.swing.tools;

import javax.swing.JInternalFrame;

/**
 * The undo history of the designer. It can drop the edits made in one window, and gives the
 * names of the next edits to undo and redo.
 */
public class UndoManager extends javax.swing.undo.UndoManager
{
	public UndoManager()
	{
	}

	/** Drops every edit made in the given window; the others stay. */
	public synchronized void discardEditsLinkedToFrame(JInternalFrame frame)
	{
		// Walks from the end so that removing an edit does not shift the indexes still to be
		// visited.
		for (int i = edits.size(); --i >= 0;)
		{
			Object e = edits.elementAt(i);
			// Only this package's UndoableEdit carries a frame; edits of other classes always
			// stay.
			if (e instanceof UndoableEdit && ((UndoableEdit) e).getFrame() == frame)
			{
				// trimEdits lets the edit die and moves the undo point when the edit lies before it.
				trimEdits(i, i);
			}
		}
	}

	/** The name of the edit undo would undo, or null. */
	public synchronized String getPresentationNameForUndo()
	{
		// editToBeUndone skips insignificant edits, so this names the edit a single undo reaches.
		javax.swing.undo.UndoableEdit e = editToBeUndone();
		return e == null ? null : e.getPresentationName();
	}

	/** The name of the edit redo would redo, or null. */
	public synchronized String getPresentationNameForRedo()
	{
		javax.swing.undo.UndoableEdit e = editToBeRedone();
		return e == null ? null : e.getPresentationName();
	}
}
