package com.f1j.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.f1j.swing.engine.ss.JBook;

/**
 * The editing jobs of the workbook past plain cells: rows inserted and deleted under merged cells,
 * data ranges and shapes, the fill handle's series, the clipboard of the book component.
 */
public class EditJobsTest
{
	@Test
	public void insertedAndDeletedRowsMoveMergedCellsDataRangesAndShapes() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		CellFormat format = book.getCellFormat(2, 1, 3, 2);
		format.setMergeCells(true);
		book.setCellFormat(format, 2, 1, 3, 2);
		GRObject rect = book.addObject(GRObject.eRectangle, 2, 4, 1, 3);
		com.f1j.data.DataRange range = book.getDataRangeCollection(0).factory("R", 6, 1, 8, 1);
		SheetImpl sheet = (SheetImpl) book.getBook().getSheet(0);
		// a row before them moves them, one inside them widens them
		book.insertRange(0, 0, 0, 255, (short) 3);
		book.insertRange(4, 0, 4, 255, (short) 3);
		assertEquals("3,1,5,2", area(sheet.getMergedCell(3, 1)));
		assertEquals(3, rect.getPos().getTop(), 0);
		assertEquals(6, rect.getPos().getBottom(), 0);
		assertEquals("B9:B11", range.getRange().toString());
		// columns before them
		book.insertRange(0, 0, 0, 0, (short) 4);
		assertEquals("3,2,5,3", area(sheet.getMergedCell(3, 2)));
		assertEquals(2, rect.getPos().getLeft(), 0);
		// a deleted row inside shrinks them, deleting all their rows ends the merged cell
		book.deleteRange(4, 0, 4, 255, (short) 3);
		assertEquals("3,2,4,3", area(sheet.getMergedCell(3, 2)));
		assertEquals(5, rect.getPos().getBottom(), 0);
		assertEquals("C8:C10", range.getRange().toString());
		book.deleteRange(3, 0, 4, 255, (short) 3);
		assertNull(sheet.getMergedCell(3, 2));
	}

	@Test
	public void cellsShiftedSidewaysRecalculateTheFormulasOverThem() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		for (int i = 0; i < 5; i++)
			book.setNumber(i, 0, i + 1);
		book.setFormula(0, 2, "SUM(A1:A5)");
		// A2, then A3 pushed right out of the sum, then pulled back
		book.insertRange(1, 0, 1, 0, (short) 1);
		assertEquals(13, book.getNumber(0, 2), 0);
		book.insertRange(2, 0, 2, 0, (short) 1);
		assertEquals(10, book.getNumber(0, 2), 0);
		book.deleteRange(2, 0, 2, 0, (short) 1);
		book.deleteRange(1, 0, 1, 0, (short) 1);
		assertEquals(15, book.getNumber(0, 2), 0);
		// a cell cleared out, read through a name of it too, counts as empty and the recalc goes on
		book.setDefinedName("G", "Sheet1!$A$1");
		book.setFormula(0, 3, "G+A2");
		book.clearRange(0, 0, 0, 0, (short) 7);
		assertEquals("14 2", book.getText(0, 2) + " " + book.getText(0, 3));
		book.setNumber(1, 0, 4);
		assertEquals("16 4", book.getText(0, 2) + " " + book.getText(0, 3));
	}

	@Test
	public void cellsMovedRecalculateTheFormulasOverThem() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		for (int i = 0; i < 5; i++)
			book.setNumber(i, 0, i + 1);
		book.setNumber(0, 4, 100);
		book.setFormula(0, 2, "SUM(A1:A5)");
		book.recalc();
		// A3 and A4 moved out of the sum, E1 moved into A3 (moveRange takes offsets)
		book.moveRange(2, 0, 2, 0, 0, 4);
		assertEquals(12, book.getNumber(0, 2), 0);
		book.moveRange(3, 0, 3, 0, 0, 4);
		assertEquals(8, book.getNumber(0, 2), 0);
		book.moveRange(0, 4, 0, 4, 2, -4);
		assertEquals(108, book.getNumber(0, 2), 0);
		// a move undone puts back another sheet's reference to the moved cell (the undo's copy of
		// the book was moved too), and redone moves it again
		book.insertSheets(1, 1);
		book.setSheet(1);
		book.setFormula(0, 1, "Sheet1!A1*3");
		book.setSheet(0);
		UndoableEdit edit = UndoableEdit.getGlobalEdit((BookImpl) book.getBook());
		book.moveRange(0, 0, 0, 0, 4, 4);
		edit.undo();
		book.setNumber(0, 0, 5);
		book.setSheet(1);
		assertEquals("=Sheet1!A1*3 15", book.getFormula(0, 1) + " " + book.getText(0, 1));
		edit.redo();
		book.setSheet(1);
		assertEquals("=Sheet1!E5*3", book.getFormula(0, 1));
	}

	@Test
	public void fillHandleContinuesSeries() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		book.setNumber(0, 0, 1);
		book.setNumber(1, 0, 3);
		book.setNumber(0, 1, 43861);
		CellFormat format = book.getCellFormat(0, 1, 0, 1);
		format.number().setCustomFormat("yyyy-mm-dd");
		book.setCellFormat(format, 0, 1, 0, 1);
		book.setEntry(0, 2, "Item 09");
		book.setEntry(0, 3, "Mar");
		book.setNumber(0, 4, 7);
		book.setFormula(0, 5, "A1*2");
		drag(book, 0, 0, 1, 0, 4, 0);
		assertEquals(9, book.getNumber(4, 0), 0);
		for (int col = 1; col <= 5; col++)
			drag(book, 0, col, 0, col, 2, col);
		assertEquals("2020-02-02", book.getFormattedText(2, 1));
		assertEquals("Item 11", book.getText(2, 2));
		assertEquals("May", book.getText(2, 3));
		assertEquals(7, book.getNumber(2, 4), 0);
		assertEquals("=A3*2", book.getFormula(2, 5));
		// across a row
		drag(book, 0, 3, 0, 3, 0, 5);
		assertEquals("Apr", book.getText(0, 4));
		assertEquals("May", book.getText(0, 5));
	}

	@Test
	public void fillHandleContinuesEveryLineOfTheSource() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		book.setNumber(0, 0, 1);
		book.setNumber(0, 1, 2);
		book.setNumber(1, 0, 10);
		book.setNumber(1, 1, 20);
		book.setNumber(0, 5, 1);
		book.setNumber(1, 5, 2);
		book.setNumber(0, 6, 10);
		book.setNumber(1, 6, 20);
		// A1:B2 dragged right to D goes on in each row, F1:G2 dragged down to row 4 in each column
		drag(book, 0, 0, 1, 1, 1, 3);
		assertEquals("3 4 30 40", book.getText(0, 2) + " " + book.getText(0, 3) + " "
			+ book.getText(1, 2) + " " + book.getText(1, 3));
		drag(book, 0, 5, 1, 6, 3, 6);
		assertEquals("3 4 30 40", book.getText(2, 5) + " " + book.getText(3, 5) + " "
			+ book.getText(2, 6) + " " + book.getText(3, 6));
	}

	@Test
	public void copiedCellsPasteWithMovedReferencesAndFormatsAlsoIntoAnotherBook() throws Exception
	{
		JBook a = new JBook();
		a.setNumber(0, 0, 2);
		a.setNumber(1, 0, 3);
		a.setFormula(0, 1, "A1*10");
		a.setFormula(1, 1, "SUM($A$1:A2)");
		CellFormat format = a.getCellFormat(0, 1, 1, 1);
		format.number().setCustomFormat("0.00");
		a.setCellFormat(format, 0, 1, 1, 1);
		a.setSelection(0, 0, 1, 1);
		a.editCopy();
		// a book of the same group (as the Designer opens its books) takes the whole copy; its
		// formats become its own, so it is written and read back with them
		JBook b = new JBook(null, a.getBook().getGroup());
		b.setSelection(2, 2, 2, 2);
		b.editPaste();
		assertEquals("=SUM($A$1:C4)", b.getFormula(3, 3));
		BookModelImpl copy = BookJobsTest.readBack((BookModelImpl) b.getBookModelImpl(), (short) 11);
		assertEquals("5.00", copy.getFormattedText(3, 3));
		assertEquals(2, copy.getNumber(2, 2), 0);
		a.setSelection(4, 2, 4, 2);
		a.editPaste();
		assertEquals("=C5*10", a.getFormula(4, 3));
		assertEquals("35.00", a.getFormattedText(5, 3));
		// values only: the target keeps its own format, and its entry reads as typed
		a.setEntry(8, 3, "5%");
		a.setSelection(0, 1, 0, 1);
		a.editCopy();
		a.setSelection(8, 3, 8, 3);
		a.editPaste((short) 2);
		assertEquals("2000%", a.getEntry(8, 3));
		// a cut moves the cells: the formulas still refer to the moved cells
		a.setSelection(0, 0, 1, 1);
		a.editCut();
		a.setSelection(10, 0, 10, 0);
		a.editPaste();
		assertEquals("=SUM($A$11:A12)", a.getFormula(11, 1));
		assertNull(a.getFormula(1, 1));
		// so does a cut pasted on another sheet: the moved formulas keep reading their sheet, and
		// a formula reading the cells follows them
		a.setFormula(0, 5, "B11+B12");
		a.insertSheets(1, 1);
		a.setSheet(0);
		// also one reading a name of its sheet, where the target sheet has its own of that name
		a.setDefinedName("Sheet1!Loc", "Sheet1!$A$11");
		a.setDefinedName("Sheet2!Loc", "Sheet2!$Z$1");
		a.setFormula(12, 1, "Loc*3");
		a.setSelection(10, 1, 12, 1);
		a.editCut();
		a.setSheet(1);
		a.setSelection(0, 0, 0, 0);
		a.editPaste();
		a.recalc();
		assertEquals("=Sheet1!A11*10 =SUM(Sheet1!$A$11:A12) 20.00 6", a.getFormula(0, 0) + " " + a.getFormula(1, 0) + " " + a.getText(0, 0) + " " + a.getText(2, 0));
		a.setSheet(0);
		assertEquals("=Sheet2!A1+Sheet2!A2 25", a.getFormula(0, 5) + " " + a.getText(0, 5));
		// a formula reading the other book shows its [book]sheet unquoted and reads back as shown
		b.setWorkbookName("Other.xls");
		a.setFormula(9, 9, "'[Other.xls]Sheet1'!D4+1");
		a.setFormula(9, 9, a.getFormula(9, 9).substring(1));
		assertEquals("=[Other.xls]Sheet1!D4+1 6", a.getFormula(9, 9) + " " + a.getText(9, 9));
		// pasted into another book a formula goes on reading its book's sheets and names
		a.setWorkbookName("Book1.vts");
		a.setSheetName(1, "My Sheet");
		a.setDefinedName("Rate", "4");
		a.setFormula(9, 10, "'My Sheet'!A1+1");
		a.setFormula(10, 10, "Rate*2");
		a.setDefinedName("Sheet1!Loc", "$K$10");
		a.setFormula(11, 10, "Loc+1");
		a.setSelection(9, 10, 11, 10);
		a.editCopy();
		b.setSelection(9, 10, 9, 10);
		b.editPaste();
		assertEquals("='[Book1.vts]My Sheet'!A1+1 21 =Book1.vts!Rate*2 8", b.getFormula(9, 10) + " " + b.getText(9, 10) + " " + b.getFormula(10, 10) + " " + b.getText(10, 10));
		copy = BookJobsTest.readBack((BookModelImpl) b.getBookModelImpl(), (short) 11);
		assertEquals("='[Book1.vts]My Sheet'!A1+1 =Book1.vts!Rate*2", copy.getFormula(9, 10) + " " + copy.getFormula(10, 10));
		// a name of the other book's sheet reads back as that sheet's, in both kinds of file
		for (short type : new short[] { 11, 17 })
			assertEquals("=[Book1.vts]Sheet1!Loc+1", BookJobsTest.readBack((BookModelImpl) b.getBookModelImpl(), type).getFormula(11, 10));
	}

	@Test
	public void copiedEmptyCellsEmptyTheTargetCellsInAnotherBook() throws Exception
	{
		BookModelImpl a = BookJobsTest.newBook();
		a.setNumber(0, 0, 1);
		BookModelImpl b = BookJobsTest.newBook();
		b.setNumber(3, 2, 9);
		a.copyRange(0, 0, 4, 0, b, 0, 2, 4, 2);
		assertEquals("1|", b.getText(0, 2) + "|" + b.getText(3, 2));
	}

	@Test
	public void rectangleTurnedIntoATextBoxTakesText() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		GRObject box = book.addObject(GRObject.eRectangle, 1, 1, 3, 3);
		box.getShape().setAutoShapeType(com.f1j.drawing.AutoShapeTypes.eShapeTextBox);
		box.setText("Note");
		assertEquals("Note", box.getText());
		assertEquals("Note", BookJobsTest.readBack(book, (short) 11).getFirstObject().getText());
	}

	/** The fill handle dragged from the selection (r1, c1, r2, c2) to row, col. */
	private static void drag(BookModelImpl book, int r1, int c1, int r2, int c2, int row, int col) throws Exception
	{
		FillMouser fill = new FillMouser(book.getSSController());
		fill.m_saveRange.set(r1, c1, r2, c2);
		book.setSelection(r1, c1, row, col);
		fill.up();
	}

	private static String area(TArea a)
	{
		return a.getRow1() + "," + a.getCol1() + "," + a.getRow2() + "," + a.getCol2();
	}
}
