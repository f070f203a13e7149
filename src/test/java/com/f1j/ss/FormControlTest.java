package com.f1j.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.f1j.ss.filter.AutoFilter;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;

/**
 * The sheet's form controls: a combo box over an input range linked to a cell, the auto filter
 * and its drop-downs, both kept through the file formats.
 */
public class FormControlTest
{
	/** A1:B5: a header row, then names a, b, a, c and numbers 1..4. */
	static BookModelImpl sample() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		book.setEntry(0, 0, "Name");
		book.setEntry(0, 1, "Qty");
		String[] names = { "a", "b", "a", "c" };
		// Row i+1 gets names[i] in A and the number i+1 in B, so B2:B5 hold 1..4 and "a" sits in
		// rows 1 and 3.
		for (int i = 0; i < names.length; i++)
		{
			book.setEntry(i + 1, 0, names[i]);
			book.setNumber(i + 1, 1, i + 1);
		}
		return book;
	}

	/** A combo box over A2:A5 linked to D1, made through the API. */
	static FcComboBox.Model addComboBox(BookModelImpl book) throws Exception
	{
		// The cast holds only because a drop-down object's shape is an FcComboBox.
		FcComboBox cb = (FcComboBox) book.addObject(GRObject.eDropDown, 6, 7, 3, 5).getShapeImpl();
		FcComboBox.Model model = (FcComboBox.Model) cb.getModel();
		SheetImpl sheet = cb.getSheet();
		CalcEngine engine = sheet.m_book.getCalcEngine();
		// TArea takes first row, first column, last row and last column, zero based: (1, 0, 4, 0)
		// is A2:A5 and (0, 3, 0, 3) is D1.
		model.setRange(engine.areaToFormula(sheet, sheet.m_book, new TArea(1, 0, 4, 0)), true);
		model.setCellLink(engine.areaToFormula(sheet, sheet.m_book, new TArea(0, 3, 0, 3)), true);
		return model;
	}

	/**
	 * Returns the first combo box on sheet 0 whose model type is not 2, or null when there is
	 * none; callers assert it is not null.
	 */
	static FcComboBox.Model comboBoxOf(BookModelImpl book)
	{
		com.f1j.drawing.DrawingImpl drawing = ((BookImpl) book.getBook()).getSheetImpl(0).getDrawingImpl();
		for (int i = 0; i < drawing.getShapeCount(); i++)
			if (drawing.getShapeImpl(i) instanceof FcComboBox
				&& ((FcComboBox) drawing.getShapeImpl(i)).getModel() instanceof FcComboBox.Model
				&& ((FcComboBox.Model) ((FcComboBox) drawing.getShapeImpl(i)).getModel()).getType() != 2)
				return (FcComboBox.Model) ((FcComboBox) drawing.getShapeImpl(i)).getModel();
		return null;
	}

	static AutoFilter autoFilter(BookModelImpl book) throws Exception
	{
		// A1:B5 takes in the header row and both columns, so the filter gets one drop-down per
		// column.
		book.setSelection(0, 0, 4, 1);
		return book.getSelectedRangeImpl().autoFilter();
	}

	/** The copier, started while this thread holds the lock of the target's group, waits for it. */
	static void assertWaitsFor(Group group, Thread copier) throws Exception
	{
		// The lock is held before the copier starts, so the copier cannot finish without meeting
		// it.
		group.getLock();
		copier.start();
		try
		{
			// The loop ends by the InterruptedException that checkForInterrupt throws, which the
			// catch takes as the copier waiting. A copier that finishes without waiting ends the
			// loop normally and fails the assertion below.
			while (copier.isAlive())
			{
				group.checkForInterrupt();
				Thread.sleep(10);
			}
		}
		catch (InterruptedException e)
		{
			// the copier waits for the lock
		}
		assertTrue(copier.isAlive());
		// Releasing lets the copier finish; join keeps it from outliving the test.
		group.releaseLock();
		copier.join();
	}

	@Test
	public void comboBoxWritesTheSelectedItemToItsLinkedCell() throws Exception
	{
		BookModelImpl book = sample();
		FcComboBox.Model model = addComboBox(book);
		assertEquals(4, model.getNumItems());
		assertEquals("b", model.getItemText(1, false).toString());
		// Index 1 is written as 2: the linked cell holds the item's position counted from 1.
		model.setSelection(1, true);
		assertEquals(2, book.getNumber(0, 3), 0);
		// Each file type is written, read back and checked on its own copy.
		for (short type : new short[] { 11, 17 })
		{
			BookModelImpl copy = BookJobsTest.readBack(book, type);
			FcComboBox.Model read = comboBoxOf(copy);
			assertNotNull("combo box kept, type " + type, read);
			assertNotNull(read.getRangeFormula());
			assertNotNull("cell link kept, type " + type, read.getCellLinkFormula());
			read.recalc();
			assertEquals("c", read.getItemText(3, false).toString());
			// the box shows the item its linked cell names, also once the cell changes
			assertEquals(1, read.getSelection());
			// D1 = 4 selects index 3, the fourth item.
			copy.setNumber(0, 3, 4);
			assertEquals(3, read.getSelection());
			// Index 2 writes 3 back to D1.
			read.setSelection(2, true);
			assertEquals(3, copy.getNumber(0, 3), 0);
		}
	}

	/** The dark pixels of the sheet below row 5 (the combo box's rows), painted as the book paints. */
	static int ink(final JBook jBook) throws Exception
	{
		final BufferedImage image = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				Graphics g = image.getGraphics();
				g.setClip(0, 0, 500, 300);
				jBook.setSize(500, 300);
				jBook.doLayout();
				jBook.paint(g);
			}
		});
		int ink = 0;
		// Rows above y = 100 are not counted.
		for (int y = 100; y < 300; y++)
			for (int x = 0; x < 500; x++)
				if ((image.getRGB(x, y) & 0xFF) < 0x40)
					ink++;
		return ink;
	}

	@Test
	public void comboBoxPaintsTheSelectedItem() throws Exception
	{
		// the selection written to the linked cell recalcs the book, which recalcs the combo box
		JBook jBook = new JBook();
		BookModelImpl book = (BookModelImpl) jBook.getBookModel();
		for (int r = 1; r <= 4; r++)
			book.setEntry(r, 0, "Item" + r);
		FcComboBox.Model model = addComboBox(book);
		// Selection -1 shows no item, which gives the baseline count.
		model.setSelection(-1, true);
		int none = ink(jBook);
		model.setSelection(1, true);
		assertEquals("Item2", model.getItemText(model.getSelection(), true).toString());
		// The painted item text has to add at least 20 dark pixels.
		assertTrue(ink(jBook) > none + 20);
	}

	@Test
	public void autoFilterHidesTheRowsThatDoNotMatch() throws Exception
	{
		BookModelImpl book = sample();
		AutoFilter filter = autoFilter(book);
		assertEquals(2, filter.getNumFilters());
		// the second column's filter (no criteria) must not show the rows the first one hid
		filter.getFilter(0).apply("a");
		// With "a" applied, rows 1 and 3 (the "a" names) stay shown and rows 2 and 4 are hidden.
		assertFalse(book.isRowHidden(1));
		assertTrue(book.isRowHidden(2));
		assertFalse(book.isRowHidden(3));
		assertTrue(book.isRowHidden(4));
		for (short type : new short[] { 11, 17 })
		{
			BookModelImpl copy = BookJobsTest.readBack(book, type);
			assertTrue(copy.hasAutoFilter());
			assertEquals("A1:B5", copy.getAutoFilter().getRange().toString());
			assertTrue(copy.isRowHidden(2));
			// On the copy the read-back filter is applied again: "c" hides row 1 and shows row 4.
			copy.getAutoFilter().getFilter(0).apply("c");
			assertTrue(copy.isRowHidden(1));
			assertFalse(copy.isRowHidden(4));
		}
		// "*b" matches the "b" in row 2, so row 1 is hidden again.
		filter.getFilter(0).apply("*b");
		assertTrue(book.isRowHidden(1));
		assertFalse(book.isRowHidden(2));
		// a cell typed beside the data leaves the filter's range as it is
		book.setEntry(6, 3, "x");
		assertEquals("A1:B5", filter.getRange().toString());
		// show all data ends the filtering
		book.showAllData();
		assertFalse(book.isFiltering());
		assertFalse(book.isRowHidden(1));
		// an edit undone keeps the drop-downs once, also in the file
		UndoableEdit edit = UndoableEdit.getGlobalEdit(book.getSSView(), "");
		book.setNumber(2, 1, 7);
		edit.undo();
		// Two shapes, one drop-down for each filtered column, with none added twice.
		assertEquals(2, book.sheetImpl().m_shapes.getSize());
		assertEquals(2, BookJobsTest.readBack(book, (short) 11).sheetImpl().m_shapes.getSize());
		// so does turning the filter off undone
		edit = UndoableEdit.getGlobalEdit(book.getSSView(), "");
		book.getAutoFilter().stop();
		edit.undo();
		assertEquals(2, book.sheetImpl().m_shapes.getSize());
		// and a sheet inserted before it undone, whose sheet takes the filter's drawing back
		edit = UndoableEdit.getGlobalEdit(book.getSSView(), "");
		book.insertSheets(0, 1);
		edit.undo();
		assertEquals(2, BookJobsTest.readBack(book, (short) 17).sheetImpl().m_shapes.getSize());
		// copied twice into another book, whose data then changes: the drop-downs list their own
		BookModelImpl into = BookJobsTest.newBook();
		// Copying twice must not leave the source's drop-downs listing the target's data.
		book.copyAll(into);
		book.copyAll(into);
		into.setEntry(1, 0, "COPY");
		FcComboBox.Model drop = (FcComboBox.Model) ((FcComboBox) book.sheetImpl().m_shapes.getObject(0)).getModel();
		drop.recalc();
		// "c" is the source's last name, so the "COPY" entry in the target is not listed.
		assertEquals("c", drop.getItemText(drop.getNumItems() - 1, false).toString());
		// into books of groups of their own, the copy waits for the target's lock, which stays theirs
		final BookModelImpl from = book, to = BookJobsTest.newBook();
		final JBook jFrom = new JBook(), jTo = new JBook();
		Group group = to.getBook().getGroup(), jGroup = jTo.getBook().getGroup();
		// An F1Exception from the copy is swallowed; only the waiting and the group are checked.
		assertWaitsFor(group, new Thread() { public void run() { try { from.copyAll(to); } catch (F1Exception e) { } } });
		assertWaitsFor(jGroup, new Thread() { public void run() { try { jFrom.copyAll(jTo); } catch (F1Exception e) { } } });
		// After the copy the target still has the same Group object, not the source's.
		assertSame(group, to.getBook().getGroup());
		assertSame(jGroup, jTo.getBook().getGroup());
	}

	@Test
	public void autoFilterConditionAfterAnEmptyOneIsReadBack() throws Exception
	{
		BookModelImpl book = sample();
		AutoFilter filter = autoFilter(book);
		// The first condition ">" has no value; the second, "a", has to survive the read-back.
		filter.getFilter(0).apply(">", com.f1j.ss.filter.Filter.EOperator.eOr, "a");
		for (short type : new short[] { 11, 17 })
			assertEquals(filter.getFilter(0).getCriteria2(), BookJobsTest.readBack(book, type).getAutoFilter().getFilter(0).getCriteria2());
	}

	@Test
	public void advancedFilterCopiesTheRecordsThatMatch() throws Exception
	{
		// as the advanced filter dialog passes them: criteria D1:E2 (names *a, Qty > 1), copy to G1,
		// typed without a sheet
		BookModelImpl book = sample();
		book.setEntry(0, 3, "Name");
		book.setEntry(0, 4, "Qty");
		book.setEntry(1, 3, "*a");
		book.setEntry(1, 4, ">1");
		SheetImpl sheet = ((BookImpl) book.getBook()).getSheetImpl(0);
		// Both reference editors are built the same way; only their texts differ.
		com.f1j.swing.engine.ss.RefEdit criteria = new com.f1j.swing.engine.ss.RefEdit(book, 1613760519, 15);
		com.f1j.swing.engine.ss.RefEdit extract = new com.f1j.swing.engine.ss.RefEdit(book, 1613760519, 15);
		criteria.setText("D1:E2");
		extract.setText("G1");
		((RangePvt) sheet.getRange(0, 0, 4, 1)).advancedFilter(criteria.getFormula(), false, false, extract.getFormula());
		assertEquals("Qty", book.getText(0, 7));
		assertEquals("a", book.getText(1, 6));
		// The "a" rows hold 1 and 3 and only 3 passes ">1", so one record lands in G2:H2 and G3
		// stays empty.
		assertEquals(3, book.getNumber(1, 7), 0);
		assertEquals("", book.getText(2, 6));
	}

	@Test
	public void advancedFilterRefusesToCopyToASheetInsertedLater() throws Exception
	{
		// the criteria D1:D2 (names a) are made before Sheet2 is inserted, the copy-to Sheet2!A1 after
		BookModelImpl book = sample();
		book.setEntry(0, 3, "Name");
		book.setEntry(1, 3, "a");
		BookImpl bk = (BookImpl) book.getBook();
		SheetImpl sheet = bk.getSheetImpl(0);
		CalcEngine engine = bk.getCalcEngine();
		// The criteria formula is made while the book has one sheet.
		CalcFormula criteria = engine.areaToFormula(sheet, bk, new TArea(0, 3, 1, 3));
		// The new sheet goes after the first one, so sheet index 0 stays the data sheet.
		book.insertSheets(1, 1);
		book.setSheet(0);
		try
		{
			((RangePvt) sheet.getRange(0, 0, 4, 1)).advancedFilter(criteria, false, false,
				engine.areaToFormula(bk.getSheetImpl(1), bk, new TArea(0, 0, 0, 0)));
			fail("copy to Sheet2 accepted");
		}
		catch (SelectionException e)
		{
		}
		// B is still in A3, so a refused filter leaves the data as it was.
		assertEquals("b", book.getText(2, 0));
	}

	@Test
	public void controlLinksSurviveBesideAnAutoFilter() throws Exception
	{
		// the filter's drop-downs are combo boxes without formulas; marking the controls'
		// formulas used before a write must pass over them and keep the combo box's link
		BookModelImpl book = sample();
		// Qty > 2 hides rows 1 and 2 (Qty 1 and 2) and shows rows 3 and 4.
		autoFilter(book).getFilter(1).apply(">2");
		addComboBox(book).setSelection(3, true);
		// Two round trips, so the link also has to survive a write of a book that was itself read
		// back.
		BookModelImpl copy = BookJobsTest.readBack(BookJobsTest.readBack(book, (short) 17), (short) 17);
		assertTrue(copy.isRowHidden(1));
		assertFalse(copy.isRowHidden(3));
		FcComboBox.Model read = comboBoxOf(copy);
		assertNotNull(read.getCellLinkFormula());
		// Index 0 writes 1 to D1.
		read.setSelection(0, true);
		assertEquals(1, copy.getNumber(0, 3), 0);
	}
}
