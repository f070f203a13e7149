package com.f1j.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.f1j.swing.common.MFTextArea;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.junit.Test;

/**
 * Undo and transactions, which keep a copy of the whole book (its sheets copied with their cells,
 * formats, merged cells and view settings) and copy it back.
 */
public class UndoTest
{
	private static void key(Component c, int id, int keyCode, char keyChar)
	{
		KeyEvent e = new KeyEvent(c, id, System.currentTimeMillis(), 0, keyCode, keyChar);
		KeyListener[] listeners = c.getKeyListeners();
		// Dispatch stops at the first listener that consumes the event. KEY_TYPED goes to
		// keyTyped, every other id to keyPressed.
		for (int i = 0; i < listeners.length && !e.isConsumed(); i++)
			if (id == KeyEvent.KEY_TYPED)
				listeners[i].keyTyped(e);
			else
				listeners[i].keyPressed(e);
	}

	/** Undo on, as the Designer turns it on: a listener that keeps the edits in its manager. */
	private static com.f1j.swing.tools.UndoManager undoOn(JBook book)
	{
		final com.f1j.swing.tools.UndoManager manager = new com.f1j.swing.tools.UndoManager();
		book.getSSController().addUndoableEditListener(new com.f1j.mvc.UndoableEditListener() {
			public void undoableEditHappened(com.f1j.mvc.UndoableEdit edit)
			{
				// Every engine edit is wrapped and kept, so manager.undo() and redo() step through
				// them.
				manager.addEdit(new com.f1j.swing.tools.UndoableEdit(edit, null));
			}

			public boolean wantsUndoableEdit()
			{
				return true;
			}

			public void clearUndoableEdits()
			{
				manager.discardAllEdits();
			}
		});
		return manager;
	}

	@Test
	public void anEntryTypedWithUndoOnIsUndoneAndRedone() throws Exception
	{
		JBook book = new JBook();
		com.f1j.swing.tools.UndoManager manager = undoOn(book);
		book.setNumber(1, 1, 7);
		book.setFormula(0, 2, "B2*2");
		// a print area is a name local to the sheet, which the saved copy of the book keeps too
		book.setPrintArea("A1:C3");
		// a formula using a name: the saved copy maps the name to its own copy of it
		book.setDefinedName("Tot", "Sheet1!$B$2");
		book.setFormula(0, 3, "Tot+1");
		// a name that is no reference: the formula using it shows the name, not the name's formula
		book.setDefinedName("Rate", "0.5");
		book.setFormula(0, 4, "1+Rate*2");
		SheetImpl sheet = (SheetImpl) book.getBook().getSheet(0);
		book.setActiveCell(1, 1);

		// The typed '4' goes into the cell editor, and Enter on the MFTextArea commits it.
		key(book, KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, '4');
		for (Component c : book.getComponents())
			if (c instanceof MFTextArea)
				key(c, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
		assertEquals(4, book.getNumber(1, 1), 0);
		// C1 = B2*2 = 4*2.
		assertEquals(8, book.getNumber(0, 2), 0);

		manager.undo();
		assertEquals(7, book.getNumber(1, 1), 0);
		assertEquals(14, book.getNumber(0, 2), 0);
		// the book's own sheet (which the view shows) takes the saved state back
		assertSame(sheet, book.getBook().getSheet(0));
		assertEquals("Sheet1!A1:C3", book.getPrintArea());
		assertEquals("=Tot+1", book.getEntry(0, 3));
		assertEquals("=1+Rate*2", book.getEntry(0, 4));
		// Tot+1 with B2 back at 7 gives 8.
		assertEquals(8, book.getNumber(0, 3), 0);

		manager.redo();
		assertEquals(4, book.getNumber(1, 1), 0);
		book.setNumber(1, 1, 5);
		// With B2 = 5, C1 = 10 and D1 = 5+1 = 6.
		book.recalc();
		assertEquals(10, book.getNumber(0, 2), 0);
		assertEquals(6, book.getNumber(0, 3), 0);
	}

	@Test
	public void aPasteSpecialAfterFormattingIsUndone() throws Exception
	{
		JBook book = new JBook();
		com.f1j.swing.tools.UndoManager manager = undoOn(book);
		CellFormat format = book.getCellFormat(6, 6, 6, 6);
		format.fill().setForeColor(0x00FF00);
		format.fill().setSolid();
		book.setCellFormat(format, 6, 6, 6, 6);
		book.setNumber(4, 7, 3);
		format = book.getCellFormat(4, 7, 4, 7);
		format.font().setItalic(true);
		book.setCellFormat(format, 4, 7, 4, 7);
		book.setNumber(0, 0, 10);
		book.setSelection(0, 0, 2, 0);
		book.editCopy();
		book.setSelection(4, 7, 4, 7);
		book.editPaste((short) 1);
		assertEquals(10, book.getNumber(4, 7), 0);

		manager.undo();
		assertEquals(3, book.getNumber(4, 7), 0);
		assertTrue(book.getCellFormat(4, 7, 4, 7).font().isItalic());
		// G7 keeps its own format after the undo.
		assertFalse(book.getCellFormat(6, 6, 6, 6).font().isItalic());
	}

	@Test
	public void enterPastesACopyAsPasteDoesInOneUndoStep() throws Exception
	{
		JBook book = new JBook();
		com.f1j.swing.tools.UndoManager manager = undoOn(book);
		// a pasted shape takes a new id, the last copy though cells were copied before; Undo takes
		// it away and Redo puts it back
		GRObject oval = book.addObject(GRObject.eOval, 4, 4, 6, 6);
		book.setSelection(0, 0, 0, 0);
		book.editCopy();
		book.setSelection(oval);
		book.editCopy();
		book.setSelection(8, 4, 8, 4);
		book.editPaste();
		assertEquals(2, oval.getNextObject().getID());
		manager.undo();
		assertNull(oval.getNextObject());
		manager.redo();
		assertEquals(2, oval.getNextObject().getID());
		// a group pastes with children of its own and is saved; Undo brings a cut shape back
		book.setSelection(oval);
		book.addSelection(oval.getNextObject());
		book.getDrawing().groupShapes(book.getDrawing().getSelectedShapes());
		book.editCopy();
		book.setSelection(12, 4, 12, 4);
		book.editPaste();
		BookJobsTest.readBack((BookModelImpl) book.getBookModel(), (short) 11);
		assertEquals(4, book.getFirstObject().getNextObject().getID());
		book.editCut();
		assertNull(book.getFirstObject().getNextObject());
		manager.undo();
		assertEquals(4, book.getFirstObject().getNextObject().getID());
		book.setNumber(0, 0, 1);
		book.setNumber(1, 0, 2);
		book.setSelection(0, 0, 1, 0);
		book.editCopy();
		book.setSelection(0, 2, 0, 2);
		// Enter over C1 pastes the copied A1:A2 into C1:C2 and leaves D1 empty.
		key(book, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED);
		assertEquals("1 2 ", book.getText(0, 2) + " " + book.getText(1, 2) + " " + book.getText(0, 3));

		manager.undo();
		// One undo empties both pasted cells.
		assertEquals(" ", book.getText(0, 2) + " " + book.getText(1, 2));
	}

	@Test
	public void aRollbackRestoresTheBookAsTheTransactionFoundIt() throws Exception
	{
		BookModelImpl book = BookJobsTest.sample();
		try
		{
			// A commit with no transaction started throws.
			book.transactCommit();
			fail("a commit without a transaction");
		}
		catch (F1Exception e)
		{
		}
		CellFormat merge = book.getCellFormat();
		merge.setMergeCells(true);
		// A6:B7 is merged before the transaction, so the rollback must give it back to the first
		// sheet.
		book.setCellFormat(merge, 5, 0, 6, 1);
		book.setDefinedName("Tot", "Sheet1!$A$1");
		book.setFormula(7, 0, "Tot+1");
		book.transactStart();
		book.setNumber(0, 0, 10);
		book.setEntry(2, 1, "z");
		// The inserted sheet takes index 0 until the rollback removes it.
		book.insertSheets(0, 1);
		book.transactRollback();

		assertEquals(1, book.getNumSheets());
		assertEquals(3, book.getNumber(0, 0), 0);
		assertEquals("b", book.getText(2, 1));
		assertEquals(12, book.getNumber(4, 1), 0);
		// the merged cell is the first sheet's again, though another sheet held that place
		SheetImpl sheet = (SheetImpl) book.getBook().getSheet(0);
		assertNotNull(sheet.getMergedCell(6, 1));
		assertSame(sheet, ((AreaAnchor) sheet.getMergedCell(6, 1)).getSheet());
		// the formulas copied back are calculated again
		book.setNumber(0, 0, 4);
		book.recalc();
		assertEquals(14, book.getNumber(4, 1), 0);
		// Tot is A1, so Tot+1 = 4+1 = 5.
		assertEquals(5, book.getNumber(7, 0), 0);
	}
}
