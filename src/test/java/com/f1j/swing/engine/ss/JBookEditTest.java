package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.f1j.swing.common.MFTextArea;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.junit.Test;

/** Typing a cell's entry in a book component: the in-cell editor and the commit to the cell. */
public class JBookEditTest
{
	/** The component's key listeners, as the focused component gets the key from the focus manager. */
	private static void key(Component c, int id, int keyCode, char keyChar)
	{
		// No modifier keys are set, so this is a plain key as typed.
		KeyEvent e = new KeyEvent(c, id, System.currentTimeMillis(), 0, keyCode, keyChar);
		KeyListener[] listeners = c.getKeyListeners();
		// Stops at the first listener that consumes the key, so no later listener handles it
		// again.
		for (int i = 0; i < listeners.length && !e.isConsumed(); i++)
			if (id == KeyEvent.KEY_TYPED)
				listeners[i].keyTyped(e);
			else
				listeners[i].keyPressed(e);
	}

	private static MFTextArea inCellEditor(JBook book)
	{
		// The in-cell editor is a child of the book only while an edit is open; null means no edit
		// is open.
		for (Component c : book.getComponents())
			if (c instanceof MFTextArea)
				return (MFTextArea) c;
		return null;
	}

	@Test
	public void aKeyTypedOnTheGridStartsTheEditAndEnterCommitsIt() throws Exception
	{
		JBook book = new JBook();
		book.setActiveCell(1, 1);

		// the grid's key listener (the view's adapter) starts the edit with the typed character
		key(book, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '1');
		MFTextArea editor = inCellEditor(book);
		assertNotNull("no in-cell editor", editor);
		assertEquals("1", editor.getText());

		// the editor takes the next keys itself (its typed-key action), Enter goes to the
		// controller, which commits
		editor.replaceSelection("2");
		key(editor, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);

		assertNull(inCellEditor(book));
		// The typed 1 and the inserted 2 make the entry 12.
		assertEquals(12, book.getNumber(1, 1), 0);
		// Enter commits and moves the active cell down one row, from row 1 to row 2.
		assertEquals(2, book.getActiveRow());
	}

	@Test
	public void aKeyTypedInANewBookGoesToA1() throws Exception
	{
		// no cell was clicked or set: a new book's sheet starts with A1 selected and active
		JBook book = new JBook();
		key(book, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '5');
		// If the key opened no editor, this call gets null and fails with a NullPointerException.
		key(inCellEditor(book), KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);

		assertEquals(5, book.getNumber(0, 0), 0);
		assertEquals(1, book.getActiveRow());
	}

	@Test
	public void ctrlAndAnArrowInTheFirstRowGoToTheNextFilledCell() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 5, 1);
		book.setActiveCell(0, 0);
		// Ctrl+Right from A1 skips the empty B1:E1 and stops at the filled F1, column 5.
		KeyEvent e = new KeyEvent(book, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), KeyEvent.CTRL_DOWN_MASK, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
		for (KeyListener l : book.getKeyListeners())
			l.keyPressed(e);
		assertEquals(5, book.getActiveCol());
	}

	@Test
	public void anArrowKeyInAFormulaPicksAReferenceAndTheFormulaGoesToTheEditedCell() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(1, 2, 5);
		book.setActiveCell(1, 1);

		key(book, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '=');
		MFTextArea editor = inCellEditor(book);
		// the arrow moves the selection to C2, whose reference goes into the formula
		key(editor, KeyEvent.KEY_PRESSED, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
		// C2 is row 1, column 2, the cell to the right of the active B2.
		assertEquals("=C2", editor.getText());
		key(editor, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);

		assertEquals("=C2", book.getEntry(1, 1));
		// The formula takes C2's value, 5.
		assertEquals(5, book.getNumber(1, 1), 0);
	}
}
