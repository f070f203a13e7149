package com.f1j.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.f1j.util.F1Exception;

import org.junit.Test;

/**
 * Undo and redo of joined edits: the secondary edit is undone before the edit and redone after
 * it, an edit cannot be undone twice, and a dead edit does nothing.
 */
public class UndoableEditTest
{
	static class Recorder extends UndoableEdit
	{
		final StringBuffer m_log;
		final String m_id;

		Recorder(StringBuffer log, String id)
		{
			super(id);
			m_log = log;
			m_id = id;
		}

		protected void undoEdit()
		{
			m_log.append("u" + m_id);
		}

		protected void redoEdit()
		{
			m_log.append("r" + m_id);
		}
	}

	@Test
	public void secondaryEditWrapsTheEdit() throws Exception
	{
		StringBuffer log = new StringBuffer();
		Recorder edit = new Recorder(log, "A");
		edit.setSecondaryUndo(new Recorder(log, "B"));
		edit.undo();
		edit.redo();
		// B is undone before A and redone after it: uB, uA, rA, rB.
		assertEquals("uBuArArB", log.toString());
		assertEquals("A", edit.getPresentationName());

		try
		{
			// A second redo with no undo between must throw.
			edit.redo();
			fail("redo of a done edit");
		}
		catch (IllegalStateException expected)
		{
		}
		edit.die();
		assertFalse(edit.canUndo());
		assertFalse(edit.getSecondaryUndo().canUndo());
		// Still 8 characters: neither the refused redo nor die logged anything.
		assertTrue(log.length() == 8);
	}
}
