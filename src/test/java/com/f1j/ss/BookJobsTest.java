package com.f1j.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

/**
 * The workbook jobs through the BookModel API as JBook calls it: calculation, the file formats,
 * rows inserted under formulas, sorting, names, copying, find and replace, HTML export, a range
 * written to a URL.
 */
public class BookJobsTest
{
	static BookModelImpl newBook() throws Exception
	{
		BookModelImpl book = new BookModelImpl();
		book.initWorkbook();
		return book;
	}

	/** A1:A3 = 3, 1, 2; B1:B3 = c, a, b; A5 = SUM(A1:A3); B5 = A5*2. */
	static BookModelImpl sample() throws Exception
	{
		BookModelImpl book = newBook();
		book.setNumber(0, 0, 3);
		book.setNumber(1, 0, 1);
		book.setEntry(2, 0, "2");
		book.setEntry(0, 1, "c");
		book.setEntry(1, 1, "a");
		book.setEntry(2, 1, "b");
		book.setFormula(4, 0, "SUM(A1:A3)");
		book.setFormula(4, 1, "A5*2");
		return book;
	}

	@Test
	public void recalcFollowsDependenciesThroughFunctions() throws Exception
	{
		BookModelImpl book = sample();
		book.setFormula(5, 0, "IF(A5>5,VLOOKUP(\"b\",B1:C3,1,0)&UPPER(B2),\"small\")");
		book.setFormula(6, 0, "YEAR(DATE(2020,1,31))+LEN(B1)");
		book.setFormula(7, 0, "1/0");
		book.setFormula(8, 0, "ERROR.TYPE(A8)");
		book.setFormula(9, 0, "COUNTIF(B1:B3,\"?\")+10*COUNTIF(B1:B3,\"*b\")");
		book.recalc();
		assertEquals(6, book.getNumber(4, 0), 0);
		assertEquals(12, book.getNumber(4, 1), 0);
		assertEquals("bA", book.getText(5, 0));
		assertEquals(2021, book.getNumber(6, 0), 0);
		assertEquals(com.f1j.util.Value.eError, book.getType(7, 0));
		assertEquals(2, book.getNumber(8, 0), 0);
		assertEquals(13, book.getNumber(9, 0), 0);

		book.setNumber(1, 0, 11);
		book.recalc();
		assertEquals(32, book.getNumber(4, 1), 0);
		assertEquals("=SUM(A1:A3)", book.getFormula(4, 0));
		assertEquals("=SUM(A1:A3)", book.getFormulaLocal(4, 0));
	}

	@Test
	public void worksheetFunctionsGiveTheirResults() throws Exception
	{
		BookModelImpl book = newBook();
		// (1 - 0.1)^10 = 0.349 already reaches 0.3 with no successes
		book.setFormula(0, 0, "CRITBINOM(10,0.1,0.3)");
		book.setFormula(1, 0, "CRITBINOM(10,0.1,0.5)");
		book.setFormula(2, 0, "ROUND(2E+46,0)");
		// depreciated down to the salvage value over the last periods
		book.setFormula(3, 0, "VDB(1000,10,5,0,5)");
		// a row past the last one is a #REF! error
		book.setFormula(4, 0, "ISERROR(INDEX({1,2;3,4},3))");
		book.setFormula(5, 0, "ERROR.TYPE(INDEX({1,2;3,4},3))");
		book.recalc();
		assertEquals(0, book.getNumber(0, 0), 0);
		assertEquals(1, book.getNumber(1, 0), 0);
		assertEquals(2E+46, book.getNumber(2, 0), 1E+31);
		assertEquals(990, book.getNumber(3, 0), 1e-9);
		assertEquals(1, book.getNumber(4, 0), 0);
		assertEquals(4, book.getNumber(5, 0), 0);
	}

	@Test
	public void textOutsideLatinComparesAndSearchesIgnoringCase() throws Exception
	{
		BookModelImpl book = newBook();
		// privet and PRIVET in Cyrillic, then PRI searched in xprivet
		book.setFormula(0, 0, "IF(\"\u043f\u0440\u0438\u0432\u0435\u0442\"=\"\u041f\u0420\u0418\u0412\u0415\u0422\",1,0)");
		book.setFormula(1, 0, "SEARCH(\"\u041f\u0420\u0418\",\"x\u043f\u0440\u0438\u0432\u0435\u0442\")");
		book.recalc();
		assertEquals(1, book.getNumber(0, 0), 0);
		assertEquals(2, book.getNumber(1, 0), 0);
	}

	@Test
	public void showFormulasPaintsEveryRow() throws Exception
	{
		// a numeric formula shown as its text; the empty rows under it are painted as an empty
		// book's (not left black)
		com.f1j.swing.engine.ss.JBook jBook = new com.f1j.swing.engine.ss.JBook();
		jBook.setNumber(1, 1, 1);
		jBook.setNumber(1, 2, 2);
		jBook.setFormula(1, 3, "B2+C2");
		jBook.setShowFormulas(true);
		assertEquals(FormControlTest.ink(new com.f1j.swing.engine.ss.JBook()), FormControlTest.ink(jBook));
	}

	@Test
	public void bookFormatsKeepFormulasFormatsAndNames() throws Exception
	{
		for (short type : new short[] { 17, 11 })
		{
			BookModelImpl book = sample();
			CellFormat format = book.getCellFormat(4, 0, 4, 0);
			format.number().setCustomFormat("0.00");
			book.setCellFormat(format, 4, 0, 4, 0);
			book.setDefinedName("Data", "Sheet1!$A$1:$A$2");
			book.setFormula(5, 0, "SUM(Data)");
			// a book without data ranges loses nothing (the Designer asks before a lossy save)
			assertTrue(book.bookImpl().write(book.sheet(), new ByteArrayOutputStream(), type));
			BookModelImpl copy = readBack(book, type);
			copy.recalc();
			assertEquals("=SUM(A1:A3)", copy.getFormula(4, 0));
			assertEquals("6.00", copy.getFormattedText(4, 0));
			assertEquals("=SUM(Data)", copy.getFormula(5, 0));
			assertEquals(4, copy.getNumber(5, 0), 0);
			assertEquals("a", copy.getText(1, 1));

			// with an open password: refused without it, then read into the same book as the
			// Designer's Open does
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			book.write(out, new WriteParams(type).setOpenPassword("secret"));
			try {
				copy.read(new ByteArrayInputStream(out.toByteArray()), new ReadParams());
				fail("read without the password");
			} catch (com.f1j.util.F1Exception e) {
				assertEquals(64, e.getError());
			}
			copy.read(new ByteArrayInputStream(out.toByteArray()), new ReadParams("secret"));
			copy.recalc();
			assertEquals("=SUM(Data)", copy.getFormula(5, 0));
			assertEquals(4, copy.getNumber(5, 0), 0);
		}
	}

	@Test
	public void areaOnAnotherSheetKeepsEachCornersAnchors() throws Exception
	{
		for (short type : new short[] { 17, 11 })
		{
			BookModelImpl book = newBook();
			book.insertSheets(1, 1);
			book.setFormula(0, 0, 0, "SUM(Sheet2!$A$1:B2)");
			BookModelImpl copy = readBack(book, type);
			assertEquals("=SUM(Sheet2!$A$1:B2)", copy.getFormula(0, 0, 0));
		}
	}

	@Test
	public void textFormatsKeepValues() throws Exception
	{
		for (short type : new short[] { 3, 6, 15, 16 })
		{
			BookModelImpl copy = readBack(sample(), type);
			assertEquals(6, copy.getNumber(4, 0), 0);
			assertEquals(12, copy.getNumber(4, 1), 0);
			assertEquals("c", copy.getText(0, 1));
			assertNull(copy.getFormula(4, 0));
		}
	}

	static BookModelImpl readBack(BookModelImpl book, short type) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.write(out, type);
		BookModelImpl copy = newBook();
		copy.read(new ByteArrayInputStream(out.toByteArray()));
		return copy;
	}

	@Test
	public void theSheetShownIsWrittenAndKeptByUndo() throws Exception
	{
		// shown 0, 1, 0: the files read back on sheet 0, and an edit undone and redone stays there
		BookModelImpl book = newBook();
		book.setNumSheets(3);
		book.setSheet(1);
		book.setSheet(0);
		for (short type : new short[] { 11, 17 })
			assertEquals(0, readBack(book, type).getSheet());
		UndoableEdit edit = UndoableEdit.getGlobalEdit(book.getSSView(), "");
		book.setNumber(0, 0, 1);
		book.setPrintArea("$C$3");
		edit.undo();
		// the engine's collection (run in the background) reads the copies' sheet references
		((com.f1j.calc.CalcEngine) book.bookImpl().getCalcEngine()).gc(false, false);
		edit.redo();
		assertEquals(0, book.getSheet());
		// Undo of a sheet's delete gives back the formulas reading the sheets; Redo deletes again
		book.setNumber(1, 0, 0, 7);
		book.setNumber(2, 0, 0, 100);
		book.setFormula(0, 2, 5, "Sheet2!A1+Sheet3!A1");
		edit = UndoableEdit.getGlobalEdit(book.getSSView(), "");
		book.deleteSheets(1, 1);
		// the formula text right after a sheet's delete or insert names the sheets it reads
		assertEquals("=A1+Sheet3!A1", book.getFormula(0, 2, 5));
		edit.undo();
		book.recalc();
		assertEquals("=Sheet2!A1+Sheet3!A1 107", book.getFormula(0, 2, 5) + " " + book.getText(0, 2, 5));
		edit.redo();
		assertEquals(2, book.getNumSheets());
		book.insertSheets(1, 1);
		assertEquals("=A1+Sheet3!A1", book.getFormula(0, 2, 5));
		// a sheet inserted at the end: Undo, Redo, Undo show the sheet shown before it
		edit = UndoableEdit.getGlobalEdit(book.getSSView(), "");
		book.insertSheets(3, 1);
		edit.undo();
		edit.redo();
		edit.undo();
		assertEquals(3, book.getNumSheets());
		assertEquals(1, book.getSheet());
		// a sheet inserted before one with shapes, undone and redone: a shape added then keeps its
		// id past another Undo, so the next shape there takes a new one
		book.addObject(GRObject.eOval, 1, 1, 3, 3);
		edit = UndoableEdit.getGlobalEdit(book.getSSView(), "");
		book.insertSheets(1, 1);
		edit.undo();
		edit.redo();
		book.setSheet(2);
		book.addObject(GRObject.eOval, 1, 1, 3, 3);
		edit.undo();
		book.setSheet(1);
		assertEquals(3, book.addObject(GRObject.eOval, 1, 1, 3, 3).getID());
	}

	@Test
	public void insertedAndDeletedRowsMoveReferences() throws Exception
	{
		BookModelImpl book = sample();
		// shift type 3: whole rows
		book.insertRange(1, 0, 2, 255, (short) 3);
		assertEquals("=SUM(A1:A5)", book.getFormula(6, 0));
		assertEquals("=A7*2", book.getFormula(6, 1));
		book.deleteRange(0, 0, 0, 255, (short) 3);
		book.recalc();
		assertEquals("=SUM(A1:A4)", book.getFormula(5, 0));
		assertEquals(3, book.getNumber(5, 0), 0);
		// a name whose cell is deleted gives the formulas using it an error at once, one whose
		// cell moves keeps its value; Undo brings the name and the values back
		book.setDefinedName("Gone", "Sheet1!$A$3");
		book.setDefinedName("Kept", "Sheet1!$A$4");
		book.setFormula(0, 2, "Gone+0");
		book.setFormula(0, 3, "Kept*10");
		book.recalc();
		UndoableEdit edit = UndoableEdit.getGlobalEdit(book.getSSView(), "");
		book.deleteRange(2, 0, 2, 255, (short) 3);
		assertEquals(com.f1j.util.Value.eError, book.getType(0, 2));
		assertEquals("Sheet1!$A$3", book.getDefinedName("Kept"));
		assertEquals(20, book.getNumber(0, 3), 0);
		edit.undo();
		assertEquals(1, book.getNumber(0, 2), 0);
		edit.redo();
		assertEquals(com.f1j.util.Value.eError, book.getType(0, 2));
	}

	@Test
	public void numberFormatsShowValuesAsSetOrTyped() throws Exception
	{
		BookModelImpl book = sample();
		CellFormat format = book.getCellFormat(0, 0, 0, 0);
		format.number().setCustomFormat("0.0%");
		book.setCellFormat(format, 0, 0, 0, 0);
		assertEquals("300.0%", book.getFormattedText(0, 0));
		book.setNumber(6, 0, 43861);
		format = book.getCellFormat(6, 0, 6, 0);
		format.number().setCustomFormat("yyyy-mm-dd");
		book.setCellFormat(format, 6, 0, 6, 0);
		assertEquals("2020-01-31", book.getFormattedText(6, 0));
		// an entry typed with a percent sign or thousands separator keeps its look
		book.setEntry(7, 0, "12%");
		book.setEntry(8, 0, "1,234.5");
		assertEquals(0.12, book.getNumber(7, 0), 1e-9);
		assertEquals("12%", book.getFormattedText(7, 0));
		assertEquals("1,234.50", book.getFormattedText(8, 0));
	}

	@Test
	public void entryInParenthesesIsNegativeOnlyWhenClosed() throws Exception
	{
		BookModelImpl book = newBook();
		book.setEntry(0, 0, "(123)");
		book.setEntry(1, 0, "(123");
		assertEquals(-123, book.getNumber(0, 0), 0);
		assertEquals(com.f1j.util.Value.eText, book.getType(1, 0));
		assertEquals("(123", book.getText(1, 0));
	}

	@Test
	public void formatOfAnAreaReadsItsEmptyInnerRows() throws Exception
	{
		// A1:B1 and A3:B3 italic, row 2 empty: italic (property 3) is mixed over A1:B3
		BookModelImpl book = newBook();
		CellFormat format = book.getCellFormat(0, 0, 0, 0);
		format.font().setItalic(true);
		book.setCellFormat(format, 0, 0, 0, 1);
		book.setCellFormat(format, 2, 0, 2, 1);
		assertTrue(!book.getCellFormat(0, 0, 2, 1).isDefineProp((short) 3));
	}

	@Test
	public void fontOfSelectedCharactersEndsAtTheSelection() throws Exception
	{
		BookModelImpl book = newBook();
		book.setEntry(0, 0, "abcdef");
		book.setSelection(0, 0, 0, 0);
		book.setTextSelection(1, 3);
		CellFormat format = book.getCellFormat();
		format.font().setBold(true);
		book.setCellFormat(format);
		book.setTextSelection(-1, -1);
		// "a", then "bc" bold, then "def"
		assertEquals("[0, 1, 3]", java.util.Arrays.toString(book.getTextFormatPositions()));
	}

	@Test
	public void sortOrdersRowsByRelativeKeys() throws Exception
	{
		BookModelImpl book = sample();
		for (int r = 0; r < 3; r++)
			book.setFormula(r, 2, "A" + (r + 1) + "*10");
		book.sort(0, 0, 2, 2, true, new int[] { 1 });
		assertEquals(1, book.getNumber(0, 0), 0);
		assertEquals("a", book.getText(0, 1));
		// a sorted formula cell calculates at its new row
		assertEquals(10, book.getNumber(0, 2), 0);
		book.setNumber(0, 0, 100);
		book.setFormula(5, 0, "A1");
		book.recalc();
		assertEquals(1000, book.getNumber(0, 2), 0);
		book.sort(0, 0, 2, 2, true, new int[] { -2 });
		assertEquals("c", book.getText(0, 1));
		assertEquals(3, book.getNumber(0, 0), 0);
		assertEquals(30, book.getNumber(0, 2), 0);
		// a formula over the sorted cells takes their new values at once
		assertEquals(3, book.getNumber(5, 0), 0);
		// descending too, empty cells go last
		book.sort(0, 0, 3, 2, true, new int[] { -1 });
		assertEquals(100, book.getNumber(0, 0), 0);
		assertEquals("", book.getText(3, 0));
	}

	@Test
	public void namedRangeIsKeptAndRecalculatedWhenRedefined() throws Exception
	{
		BookModelImpl book = sample();
		book.setDefinedName("Data", "Sheet1!$A$1:$A$3");
		book.setFormula(5, 0, "SUM(Data)*10");
		book.recalc();
		assertEquals("=SUM(Data)*10", book.getFormula(5, 0));
		assertEquals(60, book.getNumber(5, 0), 0);
		book.setDefinedName("Data", "Sheet1!$A$1:$A$2");
		// with automatic recalc on, a new name formula is recalculated as a new cell value is
		assertEquals(40, book.getNumber(5, 0), 0);
		book.recalc();
		assertEquals(40, book.getNumber(5, 0), 0);
		// a deleted name too: the formulas using it give #NAME? at once
		book.deleteDefinedName("Data");
		assertEquals(com.f1j.util.Value.eError, book.getType(5, 0));
	}

	@Test
	public void sheetNameDefinedLaterReadsOnItsSheetOnly() throws Exception
	{
		// the same formula on two sheets; a name of Sheet2 with the global name's text takes over
		// there and leaves Sheet1 on the global one
		BookModelImpl book = newBook();
		book.insertSheets(1, 1);
		book.setDefinedName("X", "1");
		book.setFormula(0, 0, 0, "X+1");
		book.setFormula(1, 0, 0, "X+1");
		book.setDefinedName("Sheet2!X", "10");
		book.recalc();
		assertEquals(2, book.getNumber(0, 0, 0), 0);
		assertEquals(11, book.getNumber(1, 0, 0), 0);
	}

	@Test
	public void nameWithAComputedCriterionGivesItsValueToTheFormula() throws Exception
	{
		// the criterion F2>1 is a formula evaluated inside the name's evaluation
		BookModelImpl book = newBook();
		book.setEntry(0, 4, "Name");
		book.setEntry(0, 5, "Val");
		for (int i = 1; i <= 3; i++)
		{
			book.setEntry(i, 4, "r" + i);
			book.setNumber(i, 5, i);
		}
		book.setEntry(0, 7, "Big");
		book.setFormula(1, 7, "F2>1");
		book.setDefinedName("Tot", "DSUM($E$1:$F$4,2,$H$1:$H$2)");
		book.setFormula(0, 0, "Tot*10");
		book.setFormula(1, 0, "1+Tot");
		book.recalc();
		assertEquals(50, book.getNumber(0, 0), 0);
		assertEquals(6, book.getNumber(1, 0), 0);
	}

	@Test
	public void copyAllKeepsNamesOnTheirSheets() throws Exception
	{
		BookModelImpl book = newBook();
		book.insertSheets(1, 1);
		book.setNumber(1, 0, 1, 100);
		book.setDefinedName("G", "Sheet2!$B$1");
		book.setDefinedName("Sheet2!L", "Sheet2!$B$1");
		book.setFormula(0, 0, 2, "G+1");
		book.setFormula(1, 0, 2, "L+1");
		book.addObject(GRObject.eRectangle, 1, 1, 3, 3);
		// into a book of one sheet, new or with a name of its own: the names go before the sheets
		BookModelImpl copy = newBook();
		copy.setDefinedName("H", "Sheet1!$A$1");
		book.copyAllToBook(copy.getBook());
		copy.setNumber(1, 0, 1, 5);
		assertEquals("Sheet2!$B$1", copy.getDefinedName("G"));
		assertEquals(6, copy.getNumber(0, 0, 2), 0);
		assertEquals(6, copy.getNumber(1, 0, 2), 0);
		// copyAll copies this book into the given one and leaves this one as it was
		BookModelImpl into = newBook();
		book.copyAll(into);
		into.setNumber(1, 0, 1, 7);
		assertEquals(8, into.getNumber(0, 0, 2), 0);
		assertEquals(2, book.getNumSheets());
		// into a book of the same group: the names read the copy's own sheets, each its own
		BookModelImpl same = new BookModelImpl(null, book.bookImpl().getGroup());
		same.initWorkbook();
		book.copyAll(same);
		same.setNumber(1, 0, 1, 9);
		assertEquals("Sheet2!$B$1 10 10", same.getDefinedName("G") + " " + same.getText(0, 0, 2) + " " + same.getText(1, 0, 2));
		assertEquals(101, book.getNumber(0, 0, 2), 0);
		// each copy has shapes of its own: one added there leaves the source's as they were
		into.addObject(GRObject.eOval, 5, 5, 7, 7);
		same.addObject(GRObject.eOval, 5, 5, 7, 7);
		book.addObject(GRObject.eOval, 8, 8, 9, 9);
		assertEquals("1 2 2", book.getFirstObject().getID() + " " + book.getFirstObject().getNextObject().getID() + " " + same.sheetImpl().m_shapes.getSize());
		assertNull(book.getFirstObject().getNextObject().getNextObject());
	}

	@Test
	public void ifWithoutOtherwiseCopiedToAnotherBookIsFalse() throws Exception
	{
		BookModelImpl book = sample();
		book.setFormula(0, 3, "10-IF(A2>2,7)");
		BookModelImpl into = newBook();
		book.copyAll(into);
		into.recalc();
		assertEquals(10, into.getNumber(0, 3), 0);
	}

	@Test
	public void copySheetTakesItsShapesPageSetupAndNames() throws Exception
	{
		// copied as the Move or Copy dialog's OK copies, also once written and read back
		BookModelImpl book = newBook();
		book.setNumSheets(3);
		book.setFormula(2, 0, "SUM(A1:A2)");
		book.addObject(GRObject.eRectangle, 1, 3, 8, 10);
		book.setPrintLandscape(true);
		book.setPrintHeader("&LTop");
		book.setPrintArea("$A$1:$B$3");
		book.setDefinedName("Sheet1!Loc", "Sheet1!$A$2");
		book.setNumber(1, 0, 4);
		book.setFormula(3, 0, "Loc*10");
		FormControlTest.autoFilter(book);
		// a pivot range's drop-down stays with the range, which the copy does not take
		book.setEntry(0, 4, "R");
		book.setEntry(1, 4, "x");
		book.setSelection(0, 4, 1, 4);
		com.f1j.ss.pivot.PivotRangeDef def = book.getPivotRangeModel().getPivotRangeDef();
		def.setLocationType(com.f1j.ss.pivot.PivotRangeDef.ELocationType.eExistingSheet);
		def.setLocation(book.getBook().getSheet(0), 5, 4);
		com.f1j.ss.pivot.PivotRange pivot = book.getPivotRangeModel().applyPivotRangeDef(def);
		pivot.getArea(com.f1j.ss.pivot.PivotRange.EArea.row).addField(pivot.getField("R"));
		book.copySheet(2, book.getSelectedRange());
		// and once the whole book is copied into a book of one sheet
		BookModelImpl into = newBook();
		book.copyAll(into);
		for (BookModelImpl b : new BookModelImpl[] { book, readBack(book, (short) 11), readBack(book, (short) 17), into })
		{
			b.setSheet(2);
			assertEquals("Sheet1 (2) =SUM(A1:A2) true &LTop 'Sheet1 (2)'!$A$1:$B$3 'Sheet1 (2)'!$A$2", b.getSheetName(2) + " " + b.getFormula(2, 0)
				+ " " + b.isPrintLandscape() + " " + b.getPrintHeader() + " " + b.getPrintArea() + " " + b.getDefinedName("Sheet1 (2)!Loc"));
			assertEquals(GRObject.eRectangle, b.getFirstObject().getType());
			assertEquals(2, b.sheetImpl().m_shapes.getSize());
			// a shape added on the copy takes an id of its own, so the walk visits each shape once
			b.addObject(GRObject.eOval, 5, 6, 8, 10);
			int walked = 0;
			for (GRObject o = b.getFirstObject(); o != null && walked < 9; o = o.getNextObject())
				walked++;
			assertEquals(3, walked);
			b.getAutoFilter().getFilter(0).apply("40");
			assertTrue(b.isRowHidden(2) && !b.isRowHidden(3));
			// a copied formula reads the copy's own name
			b.setNumber(1, 0, 9);
			assertEquals(90, b.getNumber(3, 0), 0);
		}
		book.setSheet(0);
		assertEquals("Sheet1!$A$1:$B$3 Sheet1!$A$2 40 false", book.getPrintArea() + " " + book.getDefinedName("Sheet1!Loc") + " " + book.getText(3, 0) + " " + book.isRowHidden(2));
		assertEquals(GRObject.eRectangle, book.getFirstObject().getType());
		assertEquals(3, book.sheetImpl().m_shapes.getSize());
		// a renamed sheet copied, then a sheet inserted before them and the copy renamed: the copy
		// keeps its own names
		book.setSheetName(0, "Data");
		book.copySheet(4, book.getSelectedRange());
		book.insertSheets(0, 1);
		book.setSheetName(5, "Copy");
		book.setSheet(5);
		assertEquals("Copy!$A$1:$B$3", book.getPrintArea());
	}

	@Test
	public void pageSetupChangedOnASheetWithoutOneIsWritten() throws Exception
	{
		// as a sheet read from a file whose page setup was never set
		BookModelImpl book = newBook();
		book.sheetImpl().m_printInfo.m_bNew = true;
		book.setPrintLandscape(true);
		book.setPrintScale(80);
		BookModelImpl back = readBack(book, (short) 11);
		assertEquals("true 80", back.isPrintLandscape() + " " + back.getPrintScale());
	}

	@Test
	public void copyAndFillMoveRelativeReferences() throws Exception
	{
		BookModelImpl book = sample();
		book.copyRange(4, 0, 4, 1, book, 5, 0, 5, 1);
		book.recalc();
		assertEquals("=SUM(A2:A4)", book.getFormula(5, 0));
		assertEquals(3, book.getNumber(5, 0), 0);
		// flags 2: the values only
		book.copyRange(4, 0, 4, 1, book, 7, 2, 7, 3, (short) 2);
		assertNull(book.getFormula(7, 3));
		assertEquals(12, book.getNumber(7, 3), 0);
		// a copied formula keeps what has no text of its own here (the logical constants)
		book.setFormula(0, 3, "IF(A1>2,TRUE,FALSE)");
		book.copyRange(0, 3, 0, 3, book, 1, 3, 1, 3);
		book.recalc();
		assertEquals(com.f1j.util.Value.eLogical, book.getType(1, 3));
		book.setSelection(4, 1, 6, 1);
		book.editCopyDown();
		assertEquals("=A7*2", book.getFormula(6, 1));
		// moveRange takes offsets: two rows down, two columns right
		book.moveRange(4, 0, 4, 1, 2, 2);
		assertNull(book.getFormula(4, 0));
		assertEquals("=SUM(A1:A3)", book.getFormula(6, 2));
		assertEquals("=C7*2", book.getFormula(6, 3));
	}

	@Test
	public void tabbedTextAndArraysLandWhereAsked() throws Exception
	{
		com.f1j.swing.engine.ss.JBook book = new com.f1j.swing.engine.ss.JBook();
		book.setTabbedText(0, 2, false, "x\ty\tz\n1\t2\t=C2+D2");
		book.setTabbedText(2, 2, true, "1\t=C3");
		book.recalc();
		assertEquals("x|y|z\r\n1|2|3\r\n1|=C3|\r\n", book.getTabbedText(0, 2, 2, 4, true).replace('\t', '|'));
		double[][] data = { { 1, 2, 3 }, { 4, 5, 6 } }, back = new double[2][3];
		book.copyDataFromArray(10, 1, 11, 3, 0, data);
		book.copyDataToArray(10, 1, 11, 3, 0, back);
		assertEquals(6, book.getNumber(11, 3), 0);
		assertEquals(4, back[1][0], 0);
	}

	@Test
	public void attachTakesTheBookOfAnotherGroup() throws Exception
	{
		BookModelImpl book = newBook();
		book.attach(sample());
		assertEquals(12, book.getNumber(4, 1), 0);
		book.attach(newBook().getBook());
		assertEquals(0, book.getNumber(4, 1), 0);
	}

	@Test
	public void findAndReplace() throws Exception
	{
		BookModelImpl book = sample();
		FindReplaceInfo found = book.findFirst(0, 0, 10, 10, "b", 0);
		assertEquals(2, found.getRow());
		assertEquals(1, found.getCol());
		found = book.findFirst(0, 0, 10, 10, "a", FindReplaceInfo.kMatchEntireCells);
		book.replace("a", "zz", FindReplaceInfo.kReplaceAll | FindReplaceInfo.kMatchEntireCells, found);
		assertEquals("zz", book.getText(1, 1));
		assertEquals(1, found.getReplacedCount());
	}

	/** A star that must skip ahead to the literal after it is replaced along with all it spans. */
	@Test
	public void replaceWithStarCoversTheWholeMatch() throws Exception
	{
		BookModelImpl book = newBook();
		book.setEntry(0, 0, "abxdq");
		FindReplaceInfo found = book.findFirst(0, 0, 10, 10, "b*d", 0);
		book.replace("b*d", "Z", FindReplaceInfo.kReplaceAll, found);
		assertEquals("aZq", book.getText(0, 0));
	}

	/** A range written to a URL is posted to the servlet on the URL's host and port. */
	@Test
	public void rangeWrittenToAUrlGoesToItsPort() throws Exception
	{
		final String[] asked = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange e) throws IOException {
				asked[0] = e.getRequestURI().toString();
				e.sendResponseHeaders(200, -1);
				e.close();
			}
		});
		server.start();
		try {
			sample().writeURL("http://localhost:" + server.getAddress().getPort() + "/dir/a.txt", 0, 0, 0, 0, 4, 1, (short) 6);
		} finally {
			server.stop(0);
		}
		assertEquals("/servlet/f1j_writeurl?file=/dir/a.txt", asked[0]);
	}

	@Test
	public void htmlExportWritesTheUsedRange() throws Exception
	{
		StringWriter out = new StringWriter();
		new HTMLWriter().write(sample().getBook(), out);
		String html = out.toString();
		assertEquals(5, html.split("<tr>").length - 1);
		assertTrue(html.contains(">12<"));
	}

	@Test
	public void htmlExportClosesTheTableOfEachSheet() throws Exception
	{
		BookModelImpl book = sample();
		book.insertSheets(1, 1);
		book.setSheet(1);
		book.setNumber(0, 0, 7);
		StringWriter out = new StringWriter();
		new HTMLWriter().write(book.getBook(), out);
		String html = out.toString();
		assertEquals(2, html.split("<table").length - 1);
		assertEquals(2, html.split("</table>").length - 1);
	}

	@Test
	public void xmlExportCountsTheEmptyCellsBeforeAMergedBlock() throws Exception
	{
		// B1:C2 merged; on row 2 the empty A2 comes before the covered cells, D2 after them
		BookModelImpl book = newBook();
		((BookImpl) book.getBook()).m_bColWidthInTwips = true;
		CellFormat format = book.getCellFormat(0, 1, 1, 2);
		format.setMergeCells(true);
		book.setCellFormat(format, 0, 1, 1, 2);
		book.setEntry(0, 1, "m");
		book.setEntry(1, 3, "d");
		XMLWriter writer = new XMLWriter(book.getBook());
		writer.setSkipEmptyCells(true);
		writer.setWriteFormatAttributes(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.write("A1:D2", out);
		String xml = out.toString();
		assertTrue(xml, xml.matches("(?s).*<cell[^>]* skip=\"1\"[^>]*>d<.*"));
	}

	@Test
	public void excelFileKeepsTheMinorUnitOfADateAxis() throws Exception
	{
		// unit codes: days 3, months 5; the Excel record counts days 0, months 1
		BookModelImpl book = sample();
		GRChart chart = (GRChart) book.addObject(GRObject.eChart, 6, 20, 0, 6);
		chart.setLinkRange("Sheet1!$A$1:$B$3", false);
		chart.getChartModel().setAxisScaleType((short) 0, 0, (short) 2);
		com.f1j.chart.TimeScaleImpl scale = ((com.f1j.chart.ChartImpl) chart.getChartModel().getChart())
			.m_plot.getXAxisImpl(0).getTimeScaleImpl();
		scale.setMajorUnitAndInterval((short) 5, 1);
		scale.setMinorUnitAndInterval((short) 3, 7);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.write(out, (short) 11);
		byte[] file = out.toByteArray();
		int at = 0;
		while (!(file[at] == 0x62 && file[at + 1] == 0x10 && file[at + 2] == 18 && file[at + 3] == 0))
			at++;
		// major interval and unit, then minor interval and unit
		assertEquals("1 1 7 0", file[at + 8] + " " + file[at + 10] + " " + file[at + 12] + " " + file[at + 14]);
	}
}
