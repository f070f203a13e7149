package com.f1j.ss;

import com.f1j.drawing.UndoClient;

/**
 * The sheet's part of undoing a drawing edit. The drawing edit keeps a copy of the drawing
 * itself; the sheet keeps nothing of its own for it, so swapping and dying do nothing.
 */
class UndoClientImpl implements UndoClient
{
	private final com.f1j.drawing.UndoableEdit m_edit;

	UndoClientImpl(com.f1j.drawing.UndoableEdit edit)
	{
		// The sheet holds the drawing edit only to hand it back through getEdit.
		m_edit = edit;
	}

	com.f1j.drawing.UndoableEdit getEdit()
	{
		return m_edit;
	}

	public void swap()
	{
	}

	public void die()
	{
	}
}
