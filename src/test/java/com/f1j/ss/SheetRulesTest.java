package com.f1j.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.f1j.util.F1Exception;

/**
 * The sheet rules the Designer's dialogs set through the engine: conditional formats, validation
 * rules, hyperlinks, protection and outlines, kept in the book formats.
 */
public class SheetRulesTest
{
	static final short[] kFormats = { 11, 17 };

	@Test
	public void conditionalFormatFollowsTheValueAndIsKept() throws Exception
	{
		for (short type : kFormats)
		{
			BookModelImpl book = BookJobsTest.newBook();
			book.setNumber(0, 0, 5);
			book.setNumber(1, 0, 20);
			book.setSelection(0, 0, 2, 0);
			// as the conditions dialog does: value > 10 gives bold red
			ConditionalFormat cf = new ConditionalFormat(book.getBook().getSheet(0));
			cf.setType(ConditionalFormat.eTypeCell);
			cf.setOperator(ConditionalFormat.eOperatorGreaterThan);
			cf.setEntry1("10", 0, 0);
			CellFormat format = cf.getCellFormat();
			format.font().setBold(true);
			format.font().setColor(0xFF0000);
			cf.setCellFormat(format);
			book.setConditionalFormats(new ConditionalFormat[] { cf });
			BookModelImpl copy = BookJobsTest.readBack(book, type);
			assertFalse(copy.getAppliedCellFormat(0, 0, 0).font().isBold());
			assertTrue(copy.getAppliedCellFormat(0, 1, 0).font().isBold());
			assertEquals(0xFF0000, copy.getAppliedCellFormat(0, 1, 0).font().getColor());
			copy.setNumber(0, 0, 11);
			assertTrue(copy.getAppliedCellFormat(0, 0, 0).font().isBold());
		}
	}

	/** On screen a cell whose value meets the condition shows its fill, and the fill follows the value. */
	@Test
	public void conditionalFormatIsPainted() throws Exception
	{
		com.f1j.swing.engine.ss.JBook jBook = new com.f1j.swing.engine.ss.JBook();
		BookModelImpl book = (BookModelImpl) jBook.getBookModel();
		book.setNumber(0, 0, 50);
		book.setNumber(1, 0, 5);
		book.setSelection(0, 0, 1, 0);
		ConditionalFormat cf = new ConditionalFormat(book.getBook().getSheet(0));
		cf.setType(ConditionalFormat.eTypeCell);
		cf.setOperator(ConditionalFormat.eOperatorGreaterThan);
		cf.setEntry1("10", 0, 0);
		CellFormat format = cf.getCellFormat();
		format.setPattern((short) 1);
		format.fill().setForeColor(0xFF0000);
		cf.setCellFormat(format);
		book.setConditionalFormats(new ConditionalFormat[] { cf });
		book.setSelection(5, 5, 5, 5);
		assertEquals("ff0000 ffffff", painted(jBook, 0) + " " + painted(jBook, 1));
		book.setNumber(1, 0, 20);
		assertEquals("ff0000", painted(jBook, 1));
	}

	/** The colour painted (on the event thread, as the component paints) inside cell A of the row. */
	static String painted(final com.f1j.swing.engine.ss.JBook jBook, final int row) throws Exception
	{
		java.util.concurrent.FutureTask<String> task = new java.util.concurrent.FutureTask<String>(new java.util.concurrent.Callable<String>() {
			public String call() throws Exception {
				java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
				jBook.setSize(300, 200);
				jBook.doLayout();
				jBook.paint(image.getGraphics());
				com.f1j.paint.Rect cell = new com.f1j.paint.Rect();
				jBook.getSSView().rangeToPixels(row, 0, row, 0, cell);
				return Integer.toHexString(image.getRGB(cell.left + 4, cell.top + 4) & 0xFFFFFF);
			}
		});
		javax.swing.SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	@Test
	public void validationRuleRefusesAnEntryAndIsKept() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		CellFormat format = book.getCellFormat(0, 0, 1, 0);
		format.setValidationRule(book.getBook(), "AND(INT(A1)=A1,A1>=1,A1<=10)", 0, 0);
		format.setValidationText("1 to 10");
		book.setCellFormat(format, 0, 0, 1, 0);
		// own format only: an Excel file drops the rule as lost data
		BookModelImpl copy = BookJobsTest.readBack(book, (short) 17);
		assertEquals("1 to 10", copy.getCellFormat(1, 0, 1, 0).getValidationText());
		copy.setEntry(1, 0, "5");
		try
		{
			copy.setEntry(1, 0, "11");
			fail();
		}
		catch (ValidationException e)
		{
		}
		// the refused entry gives the cell its former entry back
		assertEquals(5, copy.getNumber(1, 0), 0);
		copy.setEntry(2, 0, "11");
	}

	@Test
	public void hyperlinkWithToolTipIsKept() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		// the link replaces the cells' earlier one (as the link dialog edits a link), the cell of
		// it left out keeps it
		book.addHyperlink(0, 1, 1, 3, 1, "http://localhost/old", Hyperlink.kURLAbs, null);
		book.addHyperlink(0, 1, 1, 2, 1, "http://localhost/x", Hyperlink.kURLAbs, "tip");
		for (short type : kFormats)
		{
			SheetImpl sheet = (SheetImpl) BookJobsTest.readBack(book, type).getBook().getSheet(0);
			HyperlinkList links = sheet.getHyperlinks(2, 1, 2, 1);
			assertEquals(1, links.getHyperlinkCount());
			assertEquals("http://localhost/x", links.getHyperlink(0).getLinkString());
			assertEquals("tip", links.getHyperlink(0).getToolTipString());
			assertEquals("http://localhost/old", sheet.getHyperlinkText(3, 1));
		}
	}

	@Test
	public void hyperlinksFollowTheirCells() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		SheetImpl sheet = (SheetImpl) book.getBook().getSheet(0);
		book.addHyperlink(0, 4, 0, 4, 0, "http://localhost/a", Hyperlink.kURLAbs, "tip");
		book.insertRange(0, 0, 0, 255, (short) 3);
		book.moveRange(5, 0, 5, 0, 0, 2);
		assertEquals("null tip", sheet.getHyperlinkToolTipText(4, 0) + " " + sheet.getHyperlinkToolTipText(5, 2));
		// the link of deleted cells goes
		book.deleteRange(5, 0, 5, 255, (short) 3);
		assertEquals(0, sheet.getHyperlinkCount());
		// Clear All on the middle cell of a wider link takes the link off that cell only
		book.addHyperlink(0, 11, 6, 11, 8, "http://localhost/g", Hyperlink.kURLAbs, null);
		book.clearRange(11, 7, 11, 7, (short) 7);
		assertEquals("http://localhost/g null http://localhost/g", sheet.getHyperlinkText(11, 6) + " " + sheet.getHyperlinkText(11, 7) + " " + sheet.getHyperlinkText(11, 8));
		// a copy takes the link of its cell along
		book.copyRange(11, 6, 11, 6, book, 13, 6, 13, 6, (short) 7);
		assertEquals("http://localhost/g", sheet.getHyperlinkText(13, 6));
	}

	@Test
	public void fileHyperlinkWritesItsLocationApartFromThePath() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		book.addHyperlink(0, 1, 1, 1, 1, "C:\\docs\\book.xls#Sheet1!A1", Hyperlink.kFileAbs, null);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		book.write(out, (short) 11);
		byte[] file = out.toByteArray();
		// the HLINK record (440), then its cells, class id, version and flags, then the file
		// moniker: its class id, the count of ..\, the length of the 8 bit path and the path
		int at = 0;
		while (!((file[at] & 0xFF) == 0xB8 && file[at + 1] == 1 && (file[at + 12] & 0xFF) == 0xD0))
			at++;
		assertEquals(8, file[at + 32] & 8);
		assertEquals("C:\\docs\\book.xls", new String(file, at + 58, (file[at + 54] & 0xFF) - 1, "ISO-8859-1"));
		assertEquals("C:\\docs\\book.xls#Sheet1!A1", ((SheetImpl) BookJobsTest.readBack(book, (short) 11).getBook().getSheet(0)).getHyperlinks(1, 1, 1, 1).getHyperlink(0).getLinkString());
	}

	@Test
	public void webHyperlinkIsReadWithoutTheDataAfterItsUrl() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		book.addHyperlink(0, 1, 1, 1, 1, "http://localhost/xAAAAAAAAAAAA", Hyperlink.kURLAbs, null);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		book.write(out, (short) 11);
		byte[] file = out.toByteArray();
		// as Excel writes a URL moniker: the URL closed by 0, then in the length given the
		// moniker's class id, version 0 and flags (here in place of the A's and the closing 0)
		byte[] url = "http://localhost/xA".getBytes("UTF-16LE");
		int at = 0;
		while (!new String(file, at, url.length, "ISO-8859-1").equals(new String(url, "ISO-8859-1")))
			at++;
		byte[] tail = { 0, 0, 0x79, 0x58, (byte) 0x81, (byte) 0xF4, 0x3B, 0x1D, 0x7F, 0x48, (byte) 0xAF, 0x2C,
			(byte) 0x82, 0x5D, (byte) 0xC4, (byte) 0x85, 0x27, 0x63, 0, 0, 0, 0, (byte) 0xA5, (byte) 0xAB, 0, 0 };
		System.arraycopy(tail, 0, file, at + url.length - 2, tail.length);
		BookModelImpl copy = BookJobsTest.newBook();
		copy.read(new java.io.ByteArrayInputStream(file));
		assertEquals("http://localhost/x", ((SheetImpl) copy.getBook().getSheet(0)).getHyperlinkText(1, 1));
	}

	@Test
	public void protectionRefusesLockedCellsAndWrongPasswords() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		CellFormat format = book.getCellFormat(0, 1, 0, 1);
		format.setLocked(false);
		book.setCellFormat(format, 0, 1, 0, 1);
		book.setSheetProtection(0, true, "pw", 0x400 | 0x4000);
		book.setBookProtection(true, "bk", Integer.MIN_VALUE);
		for (short type : kFormats)
		{
			BookModelImpl copy = BookJobsTest.readBack(book, type);
			assertTrue(copy.isSheetPasswordProtected(0));
			assertTrue(copy.isBookPasswordProtected());
			copy.setEntry(0, 1, "2");
			try
			{
				copy.setEntry(0, 0, "1");
				fail();
			}
			catch (AccessDeniedException e)
			{
			}
			try
			{
				copy.setSheetProtection(0, false, "no", 0);
				fail();
			}
			catch (F1Exception e)
			{
			}
			copy.setSheetProtection(0, false, "pw", 0);
			copy.setEntry(0, 0, "1");
			try
			{
				copy.setBookProtection(false, "no", 0);
				fail();
			}
			catch (F1Exception e)
			{
			}
			copy.setBookProtection(false, "bk", 0);
			assertFalse(copy.isBookProtected());
		}
	}

	@Test
	public void groupedRowsNestCollapseAndExpand() throws Exception
	{
		BookModelImpl book = BookJobsTest.newBook();
		// the group command adds one level to the rows (relative)
		book.setRowOutlineLevel(1, 3, 1, true);
		book.setRowOutlineLevel(2, 2, 1, true);
		assertEquals(2, book.getRowOutlineLevel(2));
		assertEquals(1, book.getRowOutlineLevel(3));
		SheetImpl sheet = (SheetImpl) book.getBook().getSheet(0);
		sheet.setRowOutlineCollapsed(4, true);
		assertTrue(book.isRowHidden(1) && book.isRowHidden(3));
		assertFalse(book.isRowHidden(4));
		sheet.setRowOutlineCollapsed(4, false);
		assertFalse(book.isRowHidden(1) || book.isRowHidden(3));
		book.setRowOutlineLevel(1, 3, -1, true);
		assertEquals(0, book.getRowOutlineLevel(1));
		assertEquals(1, book.getRowOutlineLevel(2));
	}

	@Test
	public void customFormatTakesTheAlignmentOfAFormat() throws Exception
	{
		// centred, vertically centred, wrapped and turned 90 degrees
		BookModelImpl book = BookJobsTest.newBook();
		CustomFormat custom = new CustomFormat((SheetImpl) book.getBook().getSheet(0));
		CellFormat format = book.getCellFormat(0, 0, 0, 0);
		((AlignFormatImpl) format.align()).set((short) 2, (short) 1, (short) 90, true, (short) 0);
		custom.setCellFormat(format);
		assertEquals(2, format.getHorizontalAlignment());
		CellFormat back = custom.getCellFormat();
		assertEquals(2, back.getHorizontalAlignment());
		assertEquals(1, back.getVerticalAlignment());
		assertEquals(90, back.getOrientation());
		assertTrue(back.isWordWrap());
	}
}
