package com.f1j.swing.tools;

import com.f1j.util.F1Exception;

import javax.swing.JInternalFrame;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * A Swing undoable edit around an edit of the program's models, tagged with the window the edit
 * was made in, so the edits of a closed window can be dropped.
 */
public class UndoableEdit extends AbstractUndoableEdit
{
	private final com.f1j.mvc.UndoableEdit m_edit;
	private final JInternalFrame m_frame;

	public UndoableEdit(com.f1j.mvc.UndoableEdit edit, JInternalFrame frame)
	{
		m_edit = edit;
		m_frame = frame;
	}

	public JInternalFrame getFrame()
	{
		return m_frame;
	}

	public com.f1j.mvc.UndoableEdit getEdit()
	{
		return m_edit;
	}

	public void undo() throws CannotUndoException
	{
		// super.undo throws CannotUndoException when the edit cannot be undone, and marks it
		// undone before the model edit runs.
		super.undo();
		try
		{
			m_edit.undo();
		}
		catch (RuntimeException e)
		{
			// A runtime failure of the model edit becomes the exception UndoManager callers
			// expect, keeping the original as its cause.
			CannotUndoException ex = new CannotUndoException();
			ex.initCause(e);
			throw ex;
		}
	}

	public void redo() throws CannotRedoException
	{
		super.redo();
		try
		{
			m_edit.redo();
		}
		catch (RuntimeException e)
		{
			CannotRedoException ex = new CannotRedoException();
			ex.initCause(e);
			throw ex;
		}
	}

	public boolean canUndo()
	{
		// Both the Swing state and the model edit have to allow it.
		return super.canUndo() && m_edit.canUndo();
	}

	public boolean canRedo()
	{
		return super.canRedo() && m_edit.canRedo();
	}

	public void die()
	{
		super.die();
		// The model edit dies with its wrapper, as when UndoManager trims it.
		m_edit.die();
	}

	public boolean isSignificant()
	{
		// Significance comes from the model edit, so UndoManager undoes and redoes its
		// insignificant edits together with the next significant one.
		return m_edit.isSignificant();
	}

	public String getPresentationName()
	{
		return m_edit.getPresentationName();
	}
}
