package com.f1j.mvc;

import com.f1j.util.F1Exception;

/**
 * An edit that can be undone and redone. A new edit records the state before the change; undo
 * brings that state back and keeps the state it replaces for redo. Edits can be joined: a
 * secondary edit is undone and redone together with this one. Once dead an edit does nothing.
 */
public abstract class UndoableEdit
{
	private String m_presentationName;
	private UndoableEdit m_secondary;
	private boolean m_bAlive = true;
	private boolean m_bDone = true;

	protected UndoableEdit()
	{
	}

	protected UndoableEdit(String presentationName)
	{
		m_presentationName = presentationName;
	}

	/** Brings back the state recorded by the edit. */
	protected abstract void undoEdit() throws F1Exception;

	/** Brings back the state the undo replaced. */
	protected abstract void redoEdit() throws F1Exception;

	/**
	 * Unchecked, as its callers expect: an edit that cannot be undone throws
	 * IllegalStateException, and a failure of the edit comes wrapped in an
	 * UndeclaredThrowableException (as ObjConst.clone wraps its checked exception).
	 */
	public final void undo()
	{
		if (!canUndo())
			throw new IllegalStateException();
		// The secondary is undone first and redone last, so redo replays in the reverse order of
		// undo.
		if (m_secondary != null)
			m_secondary.undo();
		try
		{
			undoEdit();
		}
		catch (F1Exception e)
		{
			throw new java.lang.reflect.UndeclaredThrowableException(e);
		}
		// Only cleared once undoEdit returns; when it throws, the edit still reads as undoable.
		m_bDone = false;
	}

	public final void redo()
	{
		if (!canRedo())
			throw new IllegalStateException();
		try
		{
			redoEdit();
		}
		catch (F1Exception e)
		{
			throw new java.lang.reflect.UndeclaredThrowableException(e);
		}
		if (m_secondary != null)
			m_secondary.redo();
		m_bDone = true;
	}

	public boolean canUndo()
	{
		// A dead edit can be neither undone nor redone; otherwise m_bDone tells which of the two
		// comes next.
		return m_bAlive && m_bDone;
	}

	public boolean canRedo()
	{
		return m_bAlive && !m_bDone;
	}

	/** Frees what the edit keeps; it can then no longer be undone or redone. */
	public void die()
	{
		m_bAlive = false;
		// The secondary dies with this edit.
		if (m_secondary != null)
			m_secondary.die();
	}

	public boolean isSignificant()
	{
		return true;
	}

	public String getPresentationName()
	{
		// Never returns null.
		return m_presentationName == null ? "" : m_presentationName;
	}

	public void setPresentationName(String name)
	{
		m_presentationName = name;
	}

	/** An edit undone before and redone after this one. */
	public void setSecondaryUndo(UndoableEdit undo)
	{
		m_secondary = undo;
	}

	public UndoableEdit getSecondaryUndo()
	{
		return m_secondary;
	}
}
