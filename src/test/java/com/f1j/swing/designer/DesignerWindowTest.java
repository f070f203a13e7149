package com.f1j.swing.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

import com.f1j.paint.Rect;
import com.f1j.ss.BookModelImpl;
import com.f1j.swing.engine.ss.JBook;

/**
 * The Designer as its main starts it, with a file named on the command line: the sheet view shows
 * the file, the mouse selects cells and draws, sizes, selects and moves a shape, and the menu
 * commands copy, paste, format, hide rows and save the book, and move a pivot range's items.
 */
public class DesignerWindowTest
{
	@Test
	public void designerOpensEditsAndSavesAFile() throws Exception
	{
		// A1 holds 3 and A2 holds =A1*2, so the opened view must show the computed 6 in A2.
		File file = File.createTempFile("designer", ".vts");
		file.deleteOnExit();
		BookModelImpl book = new BookModelImpl();
		book.initWorkbook();
		book.setNumber(0, 0, 3);
		book.setFormula(1, 0, "A1*2");
		OutputStream out = new FileOutputStream(file);
		try { book.write(out, (short) 17); } finally { out.close(); }

		// If a Designer is already running, open reads the file into it, so the tests of this
		// class share one window.
		final Designer designer = open(file);
		final JBook jBook = designer.getChildActivated().m_jBook;
		assertEquals(6, onEDT(new Callable<Double>() { public Double call() throws Exception { return jBook.getNumber(1, 0); } }), 0);

		// the sheet view paints its cells: the picture is not of one colour below the edit bar
		BufferedImage image = onEDT(new Callable<BufferedImage>() {
			public BufferedImage call() {
				BufferedImage im = new BufferedImage(jBook.getWidth(), jBook.getHeight(), BufferedImage.TYPE_INT_RGB);
				jBook.paint(im.getGraphics());
				return im;
			}
		});
		// The scan runs from the middle row down, column by column. It stops at the first column
		// holding a pixel that differs from the one at (0, height/2), so colours only needs to be
		// above zero.
		int colours = 0;
		for (int x = 0, first = image.getRGB(0, image.getHeight() / 2); x < image.getWidth() && colours == 0; x++)
			for (int y = image.getHeight() / 2; y < image.getHeight(); y++)
				if (image.getRGB(x, y) != first)
					colours++;
		assertTrue(colours > 0);

		// a click on D5 selects it
		click(jBook, 4, 3, 4, 3, false);
		// The row and column arguments are zero-based, so (4, 3) is D5.
		assertEquals("D5", onEDT(new Callable<String>() { public String call() { return jBook.getSelection(); } }));

		// copy A2, paste into C3: the formula follows
		command(designer, jBook, 1, 0, 1073742019);
		// Copying A2 (=A1*2) and pasting into C3 moves one row down and two columns right, so the
		// reference becomes C2.
		command(designer, jBook, 2, 2, 1073742020);
		assertEquals("=C2*2", onEDT(new Callable<String>() { public String call() throws Exception { return jBook.getFormula(2, 2); } }));
		// the paste and a print area are each one undo step, undone and redone alone
		command(designer, jBook, -1, -1, 1073742008);
		command(designer, jBook, -1, -1, 1073742016);
		command(designer, jBook, -1, -1, 1073742016);
		// The print area and C3 are both empty here, so each of the two repeated commands above
		// took back one step alone.
		assertEquals("|", onEDT(new Callable<String>() { public String call() throws Exception { return jBook.getPrintArea() + "|" + jBook.getEntry(2, 2); } }));
		command(designer, jBook, -1, -1, 1073742017);
		command(designer, jBook, -1, -1, 1073742017);
		// The print area is C3 alone, the selection the paste left.
		assertEquals("Sheet1!$C$3:$C$3|=C2*2", onEDT(new Callable<String>() { public String call() throws Exception { return jBook.getPrintArea() + "|" + jBook.getEntry(2, 2); } }));

		// bold and merge, each kept by the Designer's undo
		command(designer, jBook, 0, 0, 1073742132);
		assertTrue(onEDT(new Callable<Boolean>() { public Boolean call() throws Exception { return jBook.getCellFormat(0, 0, 0, 0).font().isBold(); } }));
		// E5:F6 is merged; E5's format reports the merge.
		onEDT(new Callable<Object>() { public Object call() throws Exception { jBook.setSelection(4, 4, 5, 5); return null; } });
		command(designer, jBook, -1, -1, 1073742140);
		assertTrue(onEDT(new Callable<Boolean>() { public Boolean call() throws Exception { return jBook.getCellFormat(4, 4, 4, 4).align().isMergeCells(); } }));

		// the format painter puts A1's bold on the cell clicked; clear contents keeps the bold,
		// clear formats takes it
		command(designer, jBook, 0, 0, 1073742022);
		click(jBook, 0, 5, 0, 5, false);
		command(designer, jBook, 0, 0, 1073742029);
		command(designer, jBook, 0, 5, 1073742028);
		// The expected text is A1's bold ("true"), then A1's emptied entry, two spaces, then F1's
		// cleared bold ("false").
		assertEquals("true  false", onEDT(new Callable<String>() { public String call() throws Exception {
			return jBook.getCellFormat(0, 0, 0, 0).font().isBold() + jBook.getEntry(0, 0) + "  " + jBook.getCellFormat(0, 5, 0, 5).font().isBold(); } }));
		assertFalse(onEDT(new Callable<Boolean>() { public Boolean call() { return jBook.isFormatPaintMode(); } }));

		// a link of the sheet followed from the context menu goes to the listeners
		final String[] link = new String[1];
		onEDT(new Callable<Object>() { public Object call() throws Exception {
			// The link covers B8 only. The listener records the link and returns true.
			jBook.setEntry(7, 1, "x");
			jBook.addHyperlink(0, 7, 1, 7, 1, "http://localhost/x", com.f1j.ss.Hyperlink.kURLAbs, "x");
			jBook.addHyperlinkListener(new com.f1j.swing.engine.ss.HyperlinkListener() {
				public boolean hyperlinkClicked(com.f1j.swing.engine.ss.HyperlinkEvent e) { link[0] = e.getLink(); return true; } });
			jBook.setSelection(7, 1, 7, 1);
			// The command goes through the book's UI factory, as the context menu sends it.
			return com.f1j.swing.ui.ss.UIFactory.getUIFactory(jBook).onCommand(1073741983, 0, null); } });
		assertEquals("http://localhost/x", link[0]);
		// a click follows a link on an empty cell too
		onEDT(new Callable<Object>() { public Object call() throws Exception {
			// No text is given, so B10 stays empty while holding the link.
			jBook.addHyperlink(0, 9, 1, 9, 1, "http://localhost/y", com.f1j.ss.Hyperlink.kURLAbs, null);
			return null; } });
		click(jBook, 9, 1, 9, 1, false);
		assertEquals("http://localhost/y", link[0]);

		// the euro command formats a number cell in euros
		onEDT(new Callable<Object>() { public Object call() throws Exception { jBook.setNumber(14, 7, -1234.5); return null; } });
		// -1234.5 in H15. Only the euro sign is checked, not the layout of the number.
		command(designer, jBook, 14, 7, 1073742146);
		assertTrue(onEDT(new Callable<String>() { public String call() throws Exception { return jBook.getFormattedText(14, 7); } }).contains("\u20ac"));

		// Hide Rows takes rows 4-6 off the screen at once (row 7 takes row 4's place), Unhide puts
		// them back
		final Rect[] rows = { new Rect(), new Rect() };
		onEDT(new Callable<Object>() { public Object call() throws Exception {
			jBook.getSSView().rangeToPixels(3, 0, 3, 0, rows[0]);
			jBook.setSelection(3, 0, 5, 0);
			return null; } });
		command(designer, jBook, -1, -1, 1073742062);
		onEDT(new Callable<Object>() { public Object call() throws Exception { return jBook.getSSView().rangeToPixels(6, 0, 6, 0, rows[1]); } });
		assertEquals(rows[0].top, rows[1].top);
		// Unhidden again, so the pixel positions used later hold.
		command(designer, jBook, -1, -1, 1073742063);

		// the auto filter puts its drop-down buttons on the header cells
		onEDT(new Callable<Object>() { public Object call() throws Exception { jBook.setNumber(2, 0, 7); return null; } });
		// A3 = 7 gives the column one more value before the filter is set on A1.
		command(designer, jBook, 0, 0, 1073742086);
		assertNotNull(onEDT(new Callable<Object>() { public Object call() { return jBook.getSSView().getSheet().getAutoFilter(); } }));
		// a click on A1's drop-down lists the column's values: the value picked hides the rows
		// without it, (All) shows them again; turned off with a value picked, the filter shows the
		// hidden row at once (row 3 below row 2 again)
		for (final int item : new int[] { 5, 1, 5 })
			assertEquals("0|7 " + (item == 5), onEDT(new Callable<String>() { public String call() throws Exception {
				// The loop picks item 5, then item 1, then item 5 again. Row 2 is hidden exactly
				// when item 5 was picked.
				Rect r = new Rect();
				jBook.getSSView().rangeToPixels(0, 0, 0, 0, r);
				// The press lands 4 pixels inside A1's right edge, where the drop-down button is
				// drawn.
				for (int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
					mouse(jBook, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_MASK, r.right - 4, (r.top + r.bottom) / 2);
				// The open popup is the first element of the menu selection path, and its first
				// child is the list's scroll pane.
				JList l = (JList) ((JScrollPane) ((Container) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponent(0)).getViewport().getView();
				java.awt.Rectangle b = l.getCellBounds(item, item);
				// A release inside the item's cell bounds picks it.
				l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_RELEASED, 0, 0, b.x + 1, b.y + 1, 1, false, MouseEvent.BUTTON1));
				return l.getModel().getElementAt(4) + "|" + l.getModel().getElementAt(5) + " " + jBook.isRowHidden(1); } }));
		// The filter is turned off with item 5 still picked. Row 3 must then lie below row 2,
		// meaning row 2 is shown at once.
		command(designer, jBook, 0, 0, 1073742086);
		assertTrue(onEDT(new Callable<Boolean>() { public Boolean call() {
			jBook.getSSView().rangeToPixels(1, 0, 1, 0, rows[0]);
			jBook.getSSView().rangeToPixels(2, 0, 2, 0, rows[1]);
			return rows[1].top > rows[0].top; } }));
		// Turned on again for the insert steps below.
		command(designer, jBook, 0, 0, 1073742086);
		// rows inserted above it take its drop-downs down with the header row, undo brings them back
		onEDT(new Callable<Object>() { public Object call() throws Exception { jBook.setSelection("1:1"); return null; } });
		// The row inserted above row 1 must carry the drop-down from row 0 to row 1. The undo at
		// the first pass must bring it back to 0.
		command(designer, jBook, -1, -1, 1073742049);
		for (final int row : new int[] { 1, 0 })
		{
			// Waited for, because the drop-down is laid out again after the command returns.
			waitFor(new Callable<Object>() { public Object call() {
				com.f1j.drawing.DrawingImpl d = ((com.f1j.ss.SheetImpl) jBook.getSSView().getSheet()).getDrawingImpl();
				return d.getShapeCount() > 0 && ((com.f1j.ss.ClientAnchorImpl) d.getShapeImpl(0).getClientAnchorReadOnly()).getRow1() == row ? "" : null; } });
			if (row == 1)
				command(designer, jBook, -1, -1, 1073742016);
		}

		// with a chart selected Delete is enabled, and it deletes the chart; Undo brings it back,
		// Redo deletes it again
		final Callable<Integer> shapes = new Callable<Integer>() { public Integer call() { return ((com.f1j.ss.SheetImpl) jBook.getSSView().getSheet()).getDrawingImpl().getShapeCount(); } };
		// The added chart is put into the selection, so the delete acts on it.
		onEDT(new Callable<Object>() { public Object call() throws Exception {
			jBook.getBookModel().addSelection(jBook.getBookModel().addObject(com.f1j.ss.GRObject.eChart, 8, 6, 0, 4));
			return null; } });
		command(designer, jBook, -1, -1, 1073742027);
		// Shape counts: 1 is the drop-down alone, 2 is the drop-down and the chart.
		assertEquals(1, onEDT(shapes).intValue());
		command(designer, jBook, -1, -1, 1073742016);
		assertEquals(2, onEDT(shapes).intValue());
		command(designer, jBook, -1, -1, 1073742017);
		assertEquals(1, onEDT(shapes).intValue());
		// Insert Worksheet undone, redone and undone at once (Ctrl+Z, Ctrl+Y, Ctrl+Z): once the
		// background jobs have run the sheet has its filter's drop-down once
		command(designer, jBook, -1, -1, 1073742051);
		// The three commands run in one event-thread call, with no pause between them. The marker
		// job is posted to the book's thread pool after them, and the count is read only once it
		// has run.
		final boolean[] ran = new boolean[1];
		onEDT(new Callable<Object>() { public Object call() {
			for (int id : new int[] { 1073742016, 1073742017, 1073742016 })
				designer.onCommand(id, 0, null);
			((com.f1j.ss.BookImpl) jBook.getBookModel().getBook()).getGroup().getThreadPool().invokeLater(new Runnable() { public void run() { ran[0] = true; } });
			return null; } });
		waitFor(new Callable<Object>() { public Object call() { return ran[0] ? "" : null; } });
		// One shape: the filter's drop-down exists once, not twice.
		assertEquals(1, onEDT(shapes).intValue());

		// in drawing mode a drag draws a rectangle
		command(designer, jBook, -1, -1, 1073741873);
		// A drag from D9 to F13 draws the rectangle. The count is the drop-down plus the
		// rectangle.
		click(jBook, 8, 3, 12, 5, true);
		assertEquals(2, onEDT(shapes).intValue());
		// its lower-right handle sizes it down and right; a click on a cell drops it, a drag from
		// inside it selects and moves it, and Undo puts it back in one step
		final Callable<String> drawn = new Callable<String>() { public String call() throws Exception {
			// The newest object is the last in the book's object chain. Its position is given in
			// cell units, where .5 is the middle of a cell.
			com.f1j.ss.GRObject o = jBook.getBookModel().getFirstObject(), last = o;
			for (; o != null; o = o.getNextObject())
				last = o;
			com.f1j.drawing.ShapeRange sel = jBook.getDrawing().getSelectedShapes();
			com.f1j.ss.GRObjectPos p = last.getPos();
			return String.format("%.1f,%.1f-%.1f,%.1f", p.getTop(), p.getLeft(), p.getBottom(), p.getRight()) + (sel != null && sel.getShapeCount() > 0 ? " selected" : ""); } };
		// The rectangle spans the cell middles 8.5,3.5 to 12.5,5.5. Its corner handle is dragged
		// to G15's middle, 14.5,6.5.
		click(jBook, 12, 5, 14, 6, true);
		assertEquals("8.5,3.5-14.5,6.5 selected", onEDT(drawn));
		// A click on A21 drops the selection but leaves the place.
		click(jBook, 20, 0, 20, 0, false);
		assertEquals("8.5,3.5-14.5,6.5", onEDT(drawn));
		// A drag from E11 to F13 moves the shape 2 rows and 1 column: 8.5+2=10.5, 3.5+1=4.5,
		// 14.5+2=16.5, 6.5+1=7.5.
		click(jBook, 10, 4, 12, 5, true);
		assertEquals("10.5,4.5-16.5,7.5 selected", onEDT(drawn));
		command(designer, jBook, -1, -1, 1073742016);
		assertEquals("8.5,3.5-14.5,6.5", onEDT(drawn));
		// Undo of the size and then of the drawing takes the rectangle away, Redo brings it back
		command(designer, jBook, -1, -1, 1073742016);
		command(designer, jBook, -1, -1, 1073742016);
		assertEquals(1, onEDT(shapes).intValue());
		command(designer, jBook, -1, -1, 1073742017);
		assertEquals(2, onEDT(shapes).intValue());
		// Send to Back puts it behind the drop-down; Undo and Redo take the order back and forth
		final com.f1j.drawing.GroupShapeImpl top = ((com.f1j.ss.SheetImpl) jBook.getSSView().getSheet()).getDrawingImpl().getPatriarchGroupShape();
		final Object rect = top.getShapeImpl(1);
		final Callable<Integer> rectAt = new Callable<Integer>() { public Integer call() { return top.indexOf((com.f1j.drawing.ShapeImpl) rect); } };
		// E11 lies inside the rectangle, so the click selects it.
		click(jBook, 10, 4, 10, 4, false);
		for (int id : new int[] { 1073741883, 1073742016, 1073742017 })
		{
			command(designer, jBook, -1, -1, id);
			assertEquals(id == 1073742016 ? 1 : 0, onEDT(rectAt).intValue());
		}
		// Group with a second rectangle, and Ungroup of the group, each undone
		// and redone: the shapes go into the group and out of it again, and the book is written
		onEDT(new Callable<Object>() { public Object call() throws Exception {
			// A second rectangle is selected, then the first is added to the selection.
			jBook.getBookModel().setSelection(jBook.getBookModel().addObject(com.f1j.ss.GRObject.eRectangle, 16, 18, 3, 5));
			jBook.getBookModel().addSelection(com.f1j.ss.GRObject.getGRObject(((com.f1j.drawing.ShapeImpl) rect).getAPI()));
			return null; } });
		final Callable<String> grouped = new Callable<String>() { public String call() throws Exception {
			// The book is written at every step, so a grouping that cannot be written fails the
			// step.
			jBook.getBookModel().write(new java.io.ByteArrayOutputStream(), (short) 17);
			return shapes.call() + (((com.f1j.drawing.ShapeImpl) rect).getParentGroupShape() == top ? "" : " grouped"); } };
		// Each step holds a 10-digit command id, or "0" to select the first rectangle's parent
		// group instead. After it comes the expected shape count and whether the first rectangle
		// is grouped. The count is 2 when grouped (drop-down and group) and 3 otherwise.
		String[] steps = { "1073741879 2 grouped", "1073742016 3", "1073742017 2 grouped", "0 2 grouped", "1073741880 3", "1073742016 2 grouped", "1073742017 3" };
		for (String step : steps)
		{
			if (step.startsWith("0"))
				onEDT(new Callable<Object>() { public Object call() throws Exception {
					jBook.getBookModel().setSelection(com.f1j.ss.GRObject.getGRObject(((com.f1j.drawing.ShapeImpl) rect).getParentGroupShape().getAPI()));
					return null; } });
			else
				command(designer, jBook, -1, -1, Integer.parseInt(step.substring(0, 10)));
			// The step's own prefix is kept, so a failure shows which step broke.
			assertEquals(step, step.substring(0, step.indexOf(' ') + 1) + onEDT(grouped));
		}

		// with the pointer over no pane (the edit bar above the grid) a key still moves the cell
		onEDT(new Callable<Object>() {
			public Object call() throws Exception {
				jBook.setSelection(3, 3, 3, 3);
				// The pointer is moved to (2, 2), over the edit bar, before the key is pressed.
				mouse(jBook, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 2, 2);
				KeyEvent down = new KeyEvent(jBook, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
				// The key listeners are called directly, not through the focus system.
				for (KeyListener l : jBook.getKeyListeners())
					l.keyPressed(down);
				return null;
			}
		});
		assertEquals(4, onEDT(new Callable<Integer>() { public Integer call() { return jBook.getActiveRow(); } }).intValue());

		// headings off and frozen panes: A1 starts at the corner and B2 follows it with no gap
		onEDT(new Callable<Object>() {
			public Object call() throws Exception {
				jBook.setShowRowHeading(false);
				jBook.setShowColHeading(false);
				jBook.freezePanes(0, 0, 1, 1, true);
				return null;
			}
		});
		// The edges of pane bounds and of A1 and B2 are compared after the headings go and the
		// panes freeze.
		Rect[] panes = onEDT(new Callable<Rect[]>() {
			public Rect[] call() {
				Rect[] r = { new Rect(), new Rect(), new Rect() };
				jBook.getSSView().getClientView().getPaneBounds(3, r[0]);
				jBook.getSSView().rangeToPixels(3, 0, 0, 0, 0, r[1]);
				jBook.getSSView().rangeToPixels(0, 1, 1, 1, 1, r[2]);
				return r;
			}
		});
		// The pane starts one pixel left of and above A1's rectangle.
		assertEquals(panes[0].left, panes[1].left + 1);
		assertEquals(panes[0].top, panes[1].top + 1);
		assertEquals(panes[1].right, panes[2].left);
		assertEquals(panes[1].bottom, panes[2].top);

		// with manual recalculation Recalc All recalculates, also after another window was closed
		onEDT(new Callable<Object>() { public Object call() throws Exception {
			// With manual recalculation, A22 (=A21*3) stays stale until the recalc command runs.
			jBook.setAutoRecalc(false);
			jBook.setNumber(20, 0, 5);
			jBook.setFormula(21, 0, "A21*3");
			return null; } });
		command(designer, jBook, -1, -1, 1073741985);
		command(designer, jBook, -1, -1, 1073741827);
		onEDT(new Callable<Object>() { public Object call() throws Exception { jBook.setNumber(20, 0, 7); return null; } });
		command(designer, jBook, -1, -1, 1073742211);
		// A21 becomes 7, and 7*3 = 21 appears once the recalculation has finished, so it is waited
		// for.
		waitFor(new Callable<Object>() { public Object call() throws Exception { return jBook.getNumber(21, 0) == 21 ? "" : null; } });

		// save writes the file it was read from (and its template beside it)
		new File(file.getPath().replaceAll("vts$", "vtf")).deleteOnExit();
		// The template's name swaps the file's ending vts for vtf, so it is deleted on exit too.
		command(designer, jBook, -1, -1, 1073742002);
		// The saved book is read back from disk: the pasted formula and A1's bold must be in it.
		BookModelImpl saved = new BookModelImpl();
		saved.initWorkbook();
		InputStream in = new FileInputStream(file);
		try { saved.read(in); } finally { in.close(); }
		assertEquals("=C2*2", saved.getFormula(2, 2));
		assertTrue(saved.getCellFormat(0, 0, 0, 0).font().isBold());
	}

	@Test
	public void pivotFieldCommandsRunOnAnOpenedRange() throws Exception
	{
		// a pivot range over A1:E8 (Region, Product, Date, Qty, Sales): Region rows x Product
		// columns x Sum of Sales at A11, written by the engine
		File file = File.createTempFile("pivot", ".vts");
		file.deleteOnExit();
		BookModelImpl book = new BookModelImpl();
		book.initWorkbook();
		// The words are read in pairs by row. Row 0's pair is the header, and later rows are
		// records.
		String[] rec = "Region Product East Apple East Pear North Apple North Pear North Pear West Apple West Pear".split(" ");
		// sales[0] lands in E1, which is overwritten by the "Sales" header.
		double[] sales = { 0, 10, 6, 20, 7, 7, 5, 22 };
		for (int r = 0; r < 8; r++)
		{
			book.setText(r, 0, rec[2 * r]);
			book.setText(r, 1, rec[2 * r + 1]);
			// Column C gets 45291 + r, D gets r and E gets sales[r]. Row 0 is overwritten by the
			// headers.
			for (int c = 2; c < 5; c++)
				book.setNumber(r, c, c == 2 ? 45291 + r : c == 3 ? r : sales[r]);
		}
		book.setText(0, 2, "Date");
		book.setText(0, 3, "Qty");
		book.setText(0, 4, "Sales");
		book.setSelection(0, 0, 7, 4);
		com.f1j.ss.pivot.PivotRangeDef def = book.getPivotRangeModel().getPivotRangeDef();
		def.setLocationType(com.f1j.ss.pivot.PivotRangeDef.ELocationType.eExistingSheet);
		// Row 10, column 0 is A11.
		def.setLocation(book.getBook().getSheet(0), 10, 0);
		com.f1j.ss.pivot.PivotRange pr = book.getPivotRangeModel().applyPivotRangeDef(def);
		pr.getArea(com.f1j.ss.pivot.PivotRange.EArea.row).addField(pr.getField("Region"));
		pr.getArea(com.f1j.ss.pivot.PivotRange.EArea.column).addField(pr.getField("Product"));
		pr.getArea(com.f1j.ss.pivot.PivotRange.EArea.data).addField(pr.getField("Sales"));
		OutputStream out = new FileOutputStream(file);
		try { book.write(out, (short) 17); } finally { out.close(); }

		// a click on an item makes its field the active one: Move to End takes East to the end,
		// Undo puts it back, and Move to Beginning then lays Pear out first
		final Designer designer = open(file);
		final JBook jBook = designer.getChildActivated().m_jBook;
		final Callable<String> pivot = new Callable<String>() { public String call() throws Exception {
			// The text reads the region items in A13:A15, the first column item in B12 and the
			// first sum in B13.
			return jBook.getText(12, 0) + jBook.getText(13, 0) + jBook.getText(14, 0) + jBook.getText(11, 1) + jBook.getNumber(12, 1); } };
		// The sums are East 10+6 = 16, North 20+7+7 = 34 and West 5+22 = 27, 77 in all. After the
		// move North comes first, and North-Apple is 20.
		click(jBook, 12, 0, 12, 0, false);
		command(designer, jBook, -1, -1, 1073741843);
		assertEquals("NorthWestEastApple20.0", onEDT(pivot));
		command(designer, jBook, -1, -1, 1073742016);
		// After the undo, C12 holds Pear. Pear first makes East-Pear, 6, the first sum.
		click(jBook, 11, 2, 11, 2, false);
		command(designer, jBook, -1, -1, 1073741842);
		assertEquals("EastNorthWestPear6.0", onEDT(pivot));

		// with Enable Selection a click at the top edge of the Region title selects its items: Select
		// Data, Label and Data and Select Label select the sums, both and the items, Select Entire
		// Table the whole range
		command(designer, jBook, -1, -1, 1073741868);
		onEDT(new Callable<Object>() { public Object call() throws Exception {
			Rect r = new Rect();
			jBook.getSSView().rangeToPixels(11, 0, 11, 0, r);
			// The mouse goes 2 pixels below the top of A12, the title's top edge.
			for (int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
				mouse(jBook, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_MASK, (r.left + r.right) / 2, r.top + 2);
			return null; } });
		// Each step holds a command id and the selection it must leave. substring(0, 11) keeps the
		// id and its space.
		for (String step : new String[] { "1073741865 B13:D15", "1073741866 A13:D15", "1073741864 A13:A15", "1073741867 A11:D16" })
		{
			command(designer, jBook, -1, -1, Integer.parseInt(step.substring(0, 10)));
			assertEquals(step, step.substring(0, 11) + onEDT(new Callable<String>() { public String call() { return jBook.getSelection(); } }));
		}
		// The same command again turns Enable Selection off.
		command(designer, jBook, -1, -1, 1073741868);

		// Region as a page field: its drop-down lists (All) and the regions, a pick shows one, (All) all
		for (final int item : new int[] { -1, 3, 0 })
			assertEquals(item == 3 ? "West 27.0" : " 77.0", onEDT(new Callable<String>() { public String call() throws Exception {
				// With -1 Region is added to the page area. Picking 3 (West) shows 27; picking 0
				// (All) shows 77 and leaves B9 empty.
				com.f1j.ss.pivot.PivotRange pr = ((com.f1j.ss.SheetImpl) jBook.getBook().getSheet(0)).getPivotRangeImpl(0).getAPI();
				if (item < 0)
					pr.getArea(com.f1j.ss.pivot.PivotRange.EArea.page).addField(pr.getField("Region"));
				else
				{
					Rect r = new Rect();
					jBook.getSSView().rangeToPixels(8, 1, 8, 1, r);
					for (int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
						mouse(jBook, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_MASK, r.right - 4, (r.top + r.bottom) / 2);
					JList l = (JList) ((JScrollPane) ((Container) MenuSelectionManager.defaultManager().getSelectedPath()[0]).getComponent(0)).getViewport().getView();
					// The list is (All) followed by the regions, so index 3 is West.
					assertEquals("West", l.getModel().getElementAt(3));
					java.awt.Rectangle b = l.getCellBounds(item, item);
					l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_RELEASED, 0, 0, b.x + 1, b.y + 1, 1, false, MouseEvent.BUTTON1));
				}
				return jBook.getText(8, 1) + " " + jBook.getNumber(12, 3); } }));
		// each pick is an undo step of its own: Undo takes back (All) only, Redo picks it again
		for (int id : new int[] { 1073742016, 1073742017 })
		{
			// A9 must still show Region after each step.
			command(designer, jBook, -1, -1, id);
			assertEquals(id == 1073742016 ? "Region West 27.0" : "Region  77.0", onEDT(new Callable<String>() { public String call() throws Exception {
				return jBook.getText(8, 0) + " " + jBook.getText(8, 1) + " " + jBook.getNumber(12, 3); } }));
		}

		// Date dragged from the field list over F3 onto the column area (C11) joins Product there
		// (a drag with no field selected first drops nothing); Undo takes it back, Redo lays it out again
		click(jBook, 11, 1, 11, 1, false);
		// -1 clears the list's selection, so the drag drops nothing. 2 selects the list's third
		// row.
		for (final int row : new int[] { -1, 2 })
		onEDT(new Callable<Object>() { public Object call() throws Exception {
			JList l = (JList) designer.m_pivotFieldList.m_lstFields.getViewport().getView();
			if (row < 0)
				l.clearSelection();
			else
				l.setSelectedIndex(row);
			java.awt.Rectangle b = l.getCellBounds(2, 2);
			// The drag starts on the list's third row and passes over F3, then C11.
			l.dispatchEvent(new MouseEvent(l, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_MASK, b.x + 1, b.y + 1, 1, false));
			Rect r = new Rect();
			for (int[] at : new int[][] { { 2, 5, MouseEvent.MOUSE_DRAGGED }, { 10, 2, MouseEvent.MOUSE_DRAGGED }, { 10, 2, MouseEvent.MOUSE_RELEASED } })
			{
				jBook.getSSView().rangeToPixels(at[0], at[1], at[0], at[1], r);
				// Cell middles are converted to list coordinates, because the list, where the drag
				// began, receives the events.
				java.awt.Point p = SwingUtilities.convertPoint(jBook, (r.left + r.right) / 2, (r.top + r.bottom) / 2, l);
				l.dispatchEvent(new MouseEvent(l, at[2], 0, InputEvent.BUTTON1_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
			}
			return null; } });
		for (int id : new int[] { 0, 1073742016, 1073742017 })
		{
			if (id != 0)
				command(designer, jBook, -1, -1, id);
			// Date joins Product in B11:C11, and the undo empties C11.
			assertEquals(id == 1073742016 ? "Product " : "Product Date", onEDT(new Callable<String>() { public String call() throws Exception {
				return jBook.getText(10, 1) + " " + jBook.getText(10, 2); } }));
			// the areas are laid out on the table shown (a later drop lands where the pointer is)
			assertEquals(id == 1073742016 ? "B13:D13" : "B14:K14", onEDT(new Callable<String>() { public String call() {
				// The data area grows from B13:D13 to B14:K14 once Date adds a row of column
				// items.
				return ((com.f1j.ss.SheetImpl) jBook.getBook().getSheet(0)).getPivotRangeImpl(0).getDataArea().getSelectionArea().toString(); } }));
			// the drop-down arrows are those of the fields laid out (Region, Product and Date but after Undo)
			assertEquals(id == 1073742016 ? 2 : 3, (int) onEDT(new Callable<Integer>() { public Integer call() {
				return ((com.f1j.ss.SheetImpl) jBook.getBook().getSheet(0)).getDrawingImpl().getShapeCount(); } }));
		}
		// Refresh cannot be undone: it clears the history, and Undo is off
		command(designer, jBook, 12, 3, 1073741834);
		// The refresh is sent with D13 selected.
		assertFalse(onEDT(new Callable<Boolean>() { public Boolean call() { return designer.m_undoManager.getUndoManager().canUndo(); } }));
		// an oval drawn below the range (F21:H24), dropped by a click on A31
		command(designer, jBook, -1, -1, 1073741874);
		// F21 to H24; the click on A31 drops the oval.
		click(jBook, 20, 5, 23, 7, true);
		click(jBook, 30, 0, 30, 0, false);

		// the page field Region's button dragged on the sheet from A9 onto the column area right of
		// Date (D11) joins Product and Date there; Undo puts it back on the page, Redo moves it again
		onEDT(new Callable<Object>() { public Object call() throws Exception {
			Rect r = new Rect();
			// The drag goes from A9 over B10 to D11.
			for (int[] at : new int[][] { { 8, 0, MouseEvent.MOUSE_MOVED }, { 8, 0, MouseEvent.MOUSE_PRESSED }, { 9, 1, MouseEvent.MOUSE_DRAGGED }, { 10, 3, MouseEvent.MOUSE_DRAGGED }, { 10, 3, MouseEvent.MOUSE_RELEASED } })
			{
				jBook.getSSView().rangeToPixels(at[0], at[1], at[0], at[1], r);
				mouse(jBook, at[2], System.currentTimeMillis(), at[2] == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_MASK, (r.left + r.right) / 2, (r.top + r.bottom) / 2);
			}
			return null; } });
		for (int id : new int[] { 0, 1073742016, 1073742017 })
		{
			if (id != 0)
				command(designer, jBook, -1, -1, id);
			// After the undo A9 shows Region again and D11 is empty. Otherwise A9 is empty and D11
			// shows Region.
			assertEquals(id == 1073742016 ? "Region ProductDate" : " ProductDateRegion", onEDT(new Callable<String>() { public String call() throws Exception {
				return jBook.getText(8, 0) + " " + jBook.getText(10, 1) + jBook.getText(10, 2) + jBook.getText(10, 3); } }));
		}
		// Undo of the move and of the oval takes the oval away only: the drop-downs on the sheet are
		// the range's own (not those the move's Undo replaced); Redo brings the oval and the move back
		final Callable<String> dropDowns = new Callable<String>() { public String call() {
			// The text gives all shapes and the range's live filter controls. "4 3" is the oval
			// with three drop-downs.
			com.f1j.ss.SheetImpl sheet = (com.f1j.ss.SheetImpl) jBook.getBook().getSheet(0);
			int live = 0;
			for (int i = 0; i < sheet.getDrawingImpl().getShapeCount(); i++)
				live += sheet.getPivotRangeImpl(0).isFilterControl(sheet.getDrawingImpl().getShapeImpl(i)) ? 1 : 0;
			return sheet.getDrawingImpl().getShapeCount() + " " + live; } };
		for (String step : new String[] { "1073742016 4 3", "1073742016 3 3", "1073742017 4 3", "1073742017 4 3" })
		{
			command(designer, jBook, -1, -1, Integer.parseInt(step.substring(0, 10)));
			assertEquals(step, step.substring(0, 11) + onEDT(dropDowns));
		}

		// a double click on Region's button whose second press drags it back onto the page (A9)
		// moves it there and leaves no editor open on its cell
		assertEquals("false Region ProductDate", onEDT(new Callable<String>() { public String call() throws Exception {
			Rect r = new Rect();
			// The fourth number is the click count. The second press, drag and release carry 2, as
			// in a double click that drags.
			for (int[] at : new int[][] { { 10, 3, MouseEvent.MOUSE_PRESSED, 1 }, { 10, 3, MouseEvent.MOUSE_RELEASED, 1 }, { 10, 3, MouseEvent.MOUSE_PRESSED, 2 }, { 10, 3, MouseEvent.MOUSE_DRAGGED, 2 }, { 9, 1, MouseEvent.MOUSE_DRAGGED, 2 }, { 8, 0, MouseEvent.MOUSE_DRAGGED, 2 }, { 8, 0, MouseEvent.MOUSE_RELEASED, 2 } })
			{
				jBook.getSSView().rangeToPixels(at[0], at[1], at[0], at[1], r);
				jBook.dispatchEvent(new MouseEvent(jBook, at[2], System.currentTimeMillis(), InputEvent.BUTTON1_MASK, (r.left + r.right) / 2, (r.top + r.bottom) / 2, at[3], false, MouseEvent.BUTTON1));
			}
			String s = jBook.getSSController().isEditing() + " " + jBook.getText(8, 0) + " " + jBook.getText(10, 1) + jBook.getText(10, 2) + jBook.getText(10, 3);
			// The edit is cancelled after reading, so no editor stays open for later tests.
			jBook.cancelEdit();
			return s; } }));
	}

	@Test
	public void aPivotFieldListKeepsTheSizesOfItsSavedPlacement() throws Exception
	{
		// a field list made from a saved placement, docked or floating, keeps the docked width and
		// the floating size stored in it (150, 200 by 300) while it starts hidden
		final Designer designer = openEmptyBook("placement");
		for (final boolean docked : new boolean[] { true, false })
			assertEquals(docked + " 150 200 300", onEDT(new Callable<String>() { public String call() {
				// The docked width 150 and the floating 200 by 300 are read back from p after the
				// list was built from it.
				com.f1j.swing.tools.ToolbarPlacement p = new com.f1j.swing.tools.ToolbarPlacement(40, 50, 200, 300, 150, (short) 3, 0, docked);
				new PivotFieldList(designer, new com.f1j.swing.tools.DockingArea((short) 2), new com.f1j.swing.tools.DockingArea((short) 3), p);
				return docked + " " + p.m_cxDocked + " " + p.m_cx + " " + p.m_cy; } }));
	}

	@Test
	public void shapesAreClickedFlippedAndAddedToTheSelection() throws Exception
	{
		final Designer designer = openEmptyBook("shapes");
		final JBook jBook = designer.getChildActivated().m_jBook;
		// Nothing selected counts as 0.
		final Callable<Integer> selected = new Callable<Integer>() { public Integer call() {
			com.f1j.drawing.ShapeRange sel = jBook.getDrawing().getSelectedShapes();
			return sel == null ? 0 : sel.getShapeCount(); } };

		// a line drawn from B3 to D3, dropped, is selected again by a click on its middle (C3)
		command(designer, jBook, -1, -1, 1073741872);
		// The line runs from B3 to D3; the click on G1 drops it.
		click(jBook, 2, 1, 2, 3, true);
		click(jBook, 0, 6, 0, 6, false);
		click(jBook, 2, 2, 2, 2, false);
		assertEquals(1, onEDT(selected).intValue());
		// flipped, it is painted at its place by a repaint of its part of the window only
		command(designer, jBook, -1, -1, 1073741886);
		assertTrue(onEDT(new Callable<Boolean>() { public Boolean call() {
			Rect r = new Rect();
			jBook.getSSView().rangeToPixels(2, 2, 2, 2, r);
			int x = (r.left + r.right) / 2, y = (r.top + r.bottom) / 2;
			// The paint covers only a 40 by 40 square centred on C3's middle: the translate moves
			// that middle to (20, 20), and the clip keeps the rest out.
			BufferedImage im = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = im.getGraphics();
			g.translate(20 - x, 20 - y);
			g.setClip(x - 20, y - 20, 40, 40);
			jBook.paint(g);
			// The check looks for a black pixel 15 pixels right of the middle, within two rows of
			// it. The mask ignores the alpha byte.
			for (int i = 18; i < 23; i++)
				if ((im.getRGB(35, i) & 0xFFFFFF) == 0)
					return true;
			return false; } }));
		// dragged by its middle from C3 to C4, the selected line moves one row down
		click(jBook, 2, 2, 3, 2, true);
		// Anchor row 3 is row 4 of the sheet.
		assertEquals(3, onEDT(new Callable<Integer>() { public Integer call() {
			return ((com.f1j.ss.ClientAnchorImpl) ((com.f1j.ss.SheetImpl) jBook.getSSView().getSheet()).getDrawingImpl().getShapeImpl(0).getClientAnchorReadOnly()).getRow1(); } }).intValue());
		// a sheet inserted and undone before the drag is undone: the line stays its sheet's
		command(designer, jBook, 0, 0, 1073742051);
		// Two commands take back the inserted sheet and the drag, in that order. The line's
		// drawing client must still be the shown sheet.
		command(designer, jBook, -1, -1, 1073742016);
		command(designer, jBook, -1, -1, 1073742016);
		assertTrue(onEDT(new Callable<Boolean>() { public Boolean call() { com.f1j.ss.SheetImpl sheet = (com.f1j.ss.SheetImpl) jBook.getSSView().getSheet();
			return sheet == com.f1j.ss.SheetImpl.fromDrawingClient(sheet.getDrawingImpl().getShapeImpl(0).m_dg.getClient()); } }));
		// Shift+click on a rectangle adds it, and Group groups the two; Undo takes the group apart
		command(designer, jBook, -1, -1, 1073741873);
		// A rectangle from B6 to D8; the click on C3 selects the line again.
		click(jBook, 5, 1, 7, 3, true);
		click(jBook, 2, 2, 2, 2, false);
		onEDT(new Callable<Object>() { public Object call() {
			Rect r = new Rect();
			jBook.getSSView().rangeToPixels(6, 2, 6, 2, r);
			// SHIFT_MASK is on every event, the move included.
			for (int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
				mouse(jBook, id, System.currentTimeMillis(), InputEvent.SHIFT_MASK | (id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_MASK), (r.left + r.right) / 2, (r.top + r.bottom) / 2);
			return null; } });
		assertEquals(2, onEDT(selected).intValue());
		final Callable<Integer> shapes = new Callable<Integer>() { public Integer call() { return ((com.f1j.ss.SheetImpl) jBook.getSSView().getSheet()).getDrawingImpl().getShapeCount(); } };
		command(designer, jBook, -1, -1, 1073741879);
		assertEquals(1, onEDT(shapes).intValue());
		// the group's coordinate space takes in the line's child anchor as well as the rectangle's
		assertTrue(onEDT(new Callable<Boolean>() { public Boolean call() {
			com.f1j.drawing.GroupShapeImpl g = (com.f1j.drawing.GroupShapeImpl) ((com.f1j.ss.SheetImpl) jBook.getSSView().getSheet()).getDrawingImpl().getShapeImpl(0);
			// Both children's anchors must lie inside the group's coordinate space.
			return g.getCoordinateSpaceReadOnly().contains(g.getShapeImpl(0).getChildAnchorReadOnly()) && g.getCoordinateSpaceReadOnly().contains(g.getShapeImpl(1).getChildAnchorReadOnly()); } }));
		command(designer, jBook, -1, -1, 1073742016);
		assertEquals(2, onEDT(shapes).intValue());
	}

	@Test
	public void anEntryRefusedWithEnterIsCorrectedInItsEditor() throws Exception
	{
		final Designer designer = openEmptyBook("entry");
		final JBook jBook = designer.getChildActivated().m_jBook;
		// thrown records any exception escaping on the event thread. boxes counts modal dialogs
		// closed.
		final Throwable[] thrown = new Throwable[1];
		final int[] boxes = new int[1];
		// The default handler is restored in the finally block, so other tests keep theirs.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) { thrown[0] = e; } });
		// Every 300 ms, each modal dialog showing is counted and disposed.
		Timer closer = new Timer(300, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows())
					if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal())
					{
						boxes[0]++;
						w.dispose();
					}
			}
		});
		closer.start();
		final Callable<String> edit = new Callable<String>() { public String call() {
			com.f1j.ss.EditInfo ei = jBook.getSSView().getEditInfo();
			// The text is "" when no cell edit is in progress.
			return ei == null ? "" : ((com.f1j.ss.CellEditInfo) ei).getCellEditor().getText(); } };
		try
		{
			// =1+ and Enter in E2 show the error box; after it the editor has the focus, a quick
			// click at the end of the edit bar moves it there, and the keys go on: =1+5 is entered,
			// as one undo step
			click(jBook, 1, 4, 1, 4, false);
			keys(jBook, "=1+");
			// Keys are posted, not dispatched, so the editor's text is waited for.
			waitFor(new Callable<Object>() { public Object call() throws Exception { return edit.call().equals("=1+") ? "" : null; } });
			keys(jBook, "\n");
			// The wait ends once a box was closed and the focus has left the dialog.
			waitFor(new Callable<Object>() { public Object call() throws Exception { return boxes[0] > 0
				&& !(java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() instanceof Dialog) ? "" : null; } });
			Thread.sleep(1000);
			assertTrue(onEDT(new Callable<Boolean>() { public Boolean call() {
				return java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof com.f1j.swing.common.MFTextArea; } }));
			final Component bar = onEDT(new Callable<Component>() { public Component call() {
				// The component at y = 5, in the middle of the book, is the edit bar.
				return SwingUtilities.getDeepestComponentAt(jBook, jBook.getWidth() / 2, 5); } });
			onEDT(new Callable<Object>() { public Object call() {
				// The press goes 3 pixels inside the bar's right end.
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
					bar.dispatchEvent(new MouseEvent(bar, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, bar.getWidth() - 3, 5, 1, false, MouseEvent.BUTTON1));
				return null; } });
			Thread.sleep(1000);
			assertTrue(bar instanceof com.f1j.swing.common.MFTextArea && onEDT(new Callable<Boolean>() { public Boolean call() {
				return java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == bar; } }));
			keys(jBook, "5\n");
			// The edit ends ("") or a second box appears. Either ends the wait, and a second box
			// fails the count below.
			waitFor(new Callable<Object>() { public Object call() throws Exception { return edit.call().equals("") || boxes[0] > 1 ? "" : null; } });
		}
		finally
		{
			closer.stop();
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		assertNull(thrown[0]);
		assertEquals(1, boxes[0]);
		// =1+5 gives 6.
		assertEquals(6, onEDT(new Callable<Double>() { public Double call() throws Exception { return jBook.getNumber(1, 4); } }), 0);
		command(designer, jBook, -1, -1, 1073742016);
		assertEquals("", onEDT(new Callable<String>() { public String call() throws Exception { return jBook.getEntry(1, 4); } }));
		command(designer, jBook, -1, -1, 1073742017);
		assertEquals("=1+5", onEDT(new Callable<String>() { public String call() throws Exception { return jBook.getEntry(1, 4); } }));
		// after =1+E1 pointed in E3, =SUM( in E4 and a slow drag from E1 to E2 point at E1:E2
		for (final String[] k : new String[][] { { "=1+", "=1+" }, { null, "=1+E1" }, { "\n", "" }, { "=SUM(", "=SUM(" } })
		{
			// null means a click on E1. "\n" ends the edit, leaving the editor text "".
			if (k[0] == null)
				click(jBook, 0, 4, 0, 4, false);
			else
				keys(jBook, k[0]);
			waitFor(new Callable<Object>() { public Object call() throws Exception { return edit.call().equals(k[1]) ? "" : null; } });
			Thread.sleep(500);
		}
		final Rect r = new Rect();
		// E1:E2 in pixels. The press is 5 pixels below E1's top; the drag and release are 5 pixels
		// above E2's bottom.
		onEDT(new Callable<Object>() { public Object call() { jBook.getSSView().rangeToPixels(0, 4, 1, 4, r); return null; } });
		for (final int[] e : new int[][] { { MouseEvent.MOUSE_PRESSED, r.top + 5 }, { MouseEvent.MOUSE_DRAGGED, r.bottom - 5 }, { MouseEvent.MOUSE_RELEASED, r.bottom - 5 } })
		{
			onEDT(new Callable<Object>() { public Object call() { mouse(jBook, e[0], System.currentTimeMillis(), InputEvent.BUTTON1_MASK, (r.left + r.right) / 2, e[1]); return null; } });
			Thread.sleep(500);
		}
		assertEquals("=SUM(E1:E2", onEDT(edit));
		// The formula is closed and entered, so no edit stays open.
		keys(jBook, ")\n");
	}

	@Test
	public void theEditBarShowsTheEntryOfAClearedActiveCell() throws Exception
	{
		final Designer designer = openEmptyBook("clear");
		final JBook jBook = designer.getChildActivated().m_jBook;
		final Callable<String> bar = new Callable<String>() { public String call() {
			// The edit bar sits at y = 5.
			return ((javax.swing.text.JTextComponent) SwingUtilities.getDeepestComponentAt(jBook, jBook.getWidth() / 2, 5)).getText(); } };
		// 5 typed in A1, A1 selected again: Clear All and Clear Contents, their Undo and Redo show
		// A1's entry in the edit bar at once
		for (int id : new int[] { 1073742027, 1073742029 })
		{
			// The last redo of the loop cleared A1, so 5 is typed again on each pass.
			click(jBook, 0, 0, 0, 0, false);
			keys(jBook, "5\n");
			waitFor(new Callable<Object>() { public Object call() throws Exception { return jBook.getEntry(0, 0).equals("5") ? "" : null; } });
			click(jBook, 0, 0, 0, 0, false);
			waitFor(new Callable<Object>() { public Object call() throws Exception { return bar.call().equals("5") ? "" : null; } });
			command(designer, jBook, -1, -1, id);
			assertEquals("", onEDT(bar));
			command(designer, jBook, -1, -1, 1073742016);
			assertEquals("5", onEDT(bar));
			command(designer, jBook, -1, -1, 1073742017);
			assertEquals("", onEDT(bar));
		}
		// cells shifted (a delete, cells up) or moved onto the active cell A1, once the view is
		// painted, show their entry at once too
		onEDT(new Callable<Object>() { public Object call() throws Exception { jBook.setEntry(1, 0, "7"); jBook.setEntry(0, 4, "9"); return null; } });
		// The sleep lets the view paint before the shift, as the case above requires.
		Thread.sleep(500);
		// A2's 7 moves up into A1.
		onEDT(new Callable<Object>() { public Object call() throws Exception { jBook.deleteRange(0, 0, 0, 0, (short) 2); return null; } });
		assertEquals("7", onEDT(bar));
		Thread.sleep(500);
		// E1 moved by 0 rows and -4 columns lands on A1.
		onEDT(new Callable<Object>() { public Object call() throws Exception { jBook.moveRange(0, 4, 0, 4, 0, -4); return null; } });
		assertEquals("9", onEDT(bar));
	}

	/** Posts the keys as typed ones, \n as Enter, to the focused component, as the platform does. */
	static void keys(final JBook jBook, final String keys) throws Exception
	{
		onEDT(new Callable<Object>() { public Object call() {
			// Enter is sent as KEY_PRESSED and then KEY_TYPED; other characters as KEY_TYPED only.
			// KEY_TYPED events must carry VK_UNDEFINED, and AWT refuses them otherwise.
			for (char c : keys.toCharArray())
				for (int id : c == '\n' ? new int[] { KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED } : new int[] { KeyEvent.KEY_TYPED })
					java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(jBook, id, System.currentTimeMillis(), 0,
						id == KeyEvent.KEY_TYPED ? KeyEvent.VK_UNDEFINED : KeyEvent.VK_ENTER, c));
			return null; } });
	}

	/** Writes an empty book to a new file and opens it. */
	static Designer openEmptyBook(String prefix) throws Exception
	{
		File file = File.createTempFile(prefix, ".vts");
		file.deleteOnExit();
		BookModelImpl book = new BookModelImpl();
		book.initWorkbook();
		OutputStream out = new FileOutputStream(file);
		try { book.write(out, (short) 17); } finally { out.close(); }
		return open(file);
	}

	/** Opens the file as the Designer's main does, or as its Open does once it runs; gives its window. */
	static Designer open(final File file) throws Exception
	{
		// The first call starts the Designer through main. Later calls read the file into the
		// running one.
		if (Designer.m_designer == null)
			Designer.main(new String[] { file.getPath() });
		else
			onEDT(new Callable<Object>() { public Object call() { return new CommandDesigner(Designer.m_designer).checkAndRead(file.getPath(), (short) 17, true); } });
		return waitFor(new Callable<Designer>() {
			public Designer call() {
				// The wait takes the frame whose active book is this file, because a window from
				// an earlier test may be active first.
				for (Frame f : Frame.getFrames())
					if (f instanceof Designer && f.isShowing() && ((Designer) f).getChildActivated() != null
						&& ((Designer) f).getChildActivated().m_jBook.isShowing()
						&& file.getPath().equals(((Designer) f).getChildActivated().m_jBook.getWorkbookName()))
						return (Designer) f;
				return null;
			}
		});
	}

	/** Selects the cell (unless row is -1) and runs the command as its menu item does. */
	static void command(final Designer designer, final JBook jBook, final int row, final int col, final int id) throws Exception
	{
		// a message box (an error) fails the command; it is closed so the test goes on
		final String[] message = new String[1];
		// The timer fires on the event thread while a modal dialog runs its own event loop inside
		// the command. It records the dialog's label texts and disposes it, so the command
		// returns.
		Timer closer = new Timer(500, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows())
					if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal())
					{
						message[0] = texts(w);
						w.dispose();
					}
			}
		});
		closer.start();
		try {
			run(designer, jBook, row, col, id);
		} finally {
			closer.stop();
		}
		// The message, if any, is the failure text.
		assertNull("command " + id, message[0]);
	}

	static String texts(Container c)
	{
		String s = "";
		// Label texts are collected from all levels, each followed by a space.
		for (Component k : c.getComponents())
			s += k instanceof JLabel ? ((JLabel) k).getText() + " " : k instanceof Container ? texts((Container) k) : "";
		return s;
	}

	static void run(final Designer designer, final JBook jBook, final int row, final int col, final int id) throws Exception
	{
		onEDT(new Callable<Object>() {
			public Object call() throws Exception {
				if (row >= 0)
					jBook.setSelection(row, col, row, col);
				// The command's UI state is updated first, as before a menu shows. A disabled
				// command fails here, not in onCommand.
				designer.beforeUpdateCommandUI(id);
				com.f1j.swing.tools.CommandUI ui = new com.f1j.swing.tools.CommandUI();
				ui.m_nID = id;
				designer.updateCommandUI(ui, null);
				assertTrue("command " + id + " enabled", ui.m_bEnabled);
				// onCommand must report the command as handled.
				assertTrue(designer.onCommand(id, 0, null));
				return null;
			}
		});
	}

	/** Presses the button over the first cell and lets it go over the second (a drag when asked). */
	static void click(final JBook jBook, final int row1, final int col1, final int row2, final int col2, final boolean drag) throws Exception
	{
		onEDT(new Callable<Object>() {
			public Object call() throws Exception {
				// Both cells are taken at their pixel middles.
				Rect r1 = new Rect(), r2 = new Rect();
				jBook.getSSView().rangeToPixels(row1, col1, row1, col1, r1);
				jBook.getSSView().rangeToPixels(row2, col2, row2, col2, r2);
				int x1 = (r1.left + r1.right) / 2, y1 = (r1.top + r1.bottom) / 2;
				int x2 = (r2.left + r2.right) / 2, y2 = (r2.top + r2.bottom) / 2;
				long t = System.currentTimeMillis();
				// The focus is requested so keys sent after the click go to the book.
				jBook.requestFocus();
				mouse(jBook, MouseEvent.MOUSE_MOVED, t, 0, x1, y1);
				mouse(jBook, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_MASK, x1, y1);
				if (drag)
				{
					// A drag has one midpoint event and one end event, 100 ms apart, before the
					// release at +300 ms.
					mouse(jBook, MouseEvent.MOUSE_DRAGGED, t + 100, InputEvent.BUTTON1_MASK, (x1 + x2) / 2, (y1 + y2) / 2);
					mouse(jBook, MouseEvent.MOUSE_DRAGGED, t + 200, InputEvent.BUTTON1_MASK, x2, y2);
				}
				mouse(jBook, MouseEvent.MOUSE_RELEASED, t + 300, InputEvent.BUTTON1_MASK, x2, y2);
				return null;
			}
		});
	}

	static void mouse(JBook jBook, int id, long when, int modifiers, int x, int y)
	{
		// Moves carry click count 0, other events 1. The button is always BUTTON1.
		jBook.dispatchEvent(new MouseEvent(jBook, id, when, modifiers, x, y, id == MouseEvent.MOUSE_MOVED ? 0 : 1, false, MouseEvent.BUTTON1));
	}

	static <T> T onEDT(final Callable<T> call) throws Exception
	{
		final Object[] result = new Object[2];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Any Throwable is caught inside, so invokeAndWait does not wrap it. It is thrown
				// again below unchanged.
				try { result[0] = call.call(); } catch (Throwable t) { result[1] = t; }
			}
		});
		if (result[1] instanceof Exception)
			throw (Exception) result[1];
		if (result[1] instanceof Error)
			throw (Error) result[1];
		// The cast is unchecked; the result has the Callable's type.
		return (T) result[0];
	}

	static <T> T waitFor(Callable<T> call) throws Exception
	{
		// Up to 300 tries, 100 ms apart: about 30 seconds plus the calls' own time. The message
		// names the book even when another condition is waited for.
		for (int i = 0; i < 300; i++)
		{
			T t = onEDT(call);
			if (t != null)
				return t;
			Thread.sleep(100);
		}
		throw new AssertionError("the Designer did not show its book");
	}
}
