package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.f1j.ss.pivot.PivotRange;
import com.f1j.ss.pivot.PivotRangeDef;

/**
 * A shown book component: the cells the program sets through the API are painted again, and the
 * cell a click selects; clicks on a book in the caller's own window give it the focus.
 */
public class JBookWindowTest
{
	/**
	 * The FutureTask keeps an exception thrown on the EDT, and get() throws it on the test thread,
	 * so the test fails.
	 */
	private static void onEDT(Callable<Object> call) throws Exception
	{
		FutureTask<Object> task = new FutureTask<Object>(call);
		SwingUtilities.invokeAndWait(task);
		task.get();
	}

	@Test
	public void aNumberAFormulaAPivotFieldAndAClickedCellAreRepainted() throws Exception
	{
		final JBook book = new JBook();
		final JFrame frame = new JFrame();
		// The EDT adds regions while the test thread reads them, so iterating must not fail on a
		// concurrent add.
		final List<Rectangle> dirty = new CopyOnWriteArrayList<Rectangle>();
		final RepaintManager old = RepaintManager.currentManager(book);
		onEDT(new Callable<Object>() { public Object call() throws Exception {
			frame.getContentPane().add(book);
			frame.setSize(600, 500);
			frame.setVisible(true);
			// a pivot range at A12 over G1:I4 (Region, Qty, Sales): Region rows x Sum of Sales
			String[] rec = { "Region", "Qty", "Sales", "East", "1", "10", "North", "2", "20", "West", "3", "5" };
			// Three entries per row: i = 4 ("1") goes to row 1, column 7 (H2); the 12 entries fill
			// G1:I4.
			for (int i = 0; i < rec.length; i++)
				book.setEntry(i / 3, 6 + i % 3, rec[i]);
			book.setSelection(0, 6, 3, 8);
			PivotRangeDef def = book.getPivotRangeModel().getPivotRangeDef();
			def.setLocationType(PivotRangeDef.ELocationType.eExistingSheet);
			// Row 11, column 0 is A12.
			def.setLocation(book.getBook().getSheet(0), 11, 0);
			PivotRange pr = book.getPivotRangeModel().applyPivotRangeDef(def);
			pr.getArea(PivotRange.EArea.row).addField(pr.getField("Region"));
			pr.getArea(PivotRange.EArea.data).addField(pr.getField("Sales"));
			return null; } });
		try
		{
			// Lets the window be shown and painted first, so its first paint's regions are not
			// recorded.
			Thread.sleep(1000);
			// the regions the view marks to be painted again, once the window is painted
			onEDT(new Callable<Object>() { public Object call() {
				book.requestFocus();
				RepaintManager.setCurrentManager(new RepaintManager()
				{
					public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
					{
						// Only regions of the book itself are recorded.
						if (c == book)
							dirty.add(new Rectangle(x, y, w, h));
						super.addDirtyRegion(c, x, y, w, h);
					}
				});
				return null; } });
			// B2, B3, the cell a second data field adds to the range (its Qty total, C21) and E5 clicked
			for (final int[] job : new int[][] { { 1, 1 }, { 2, 1 }, { 20, 2 }, { 4, 4 } })
			{
				// Cleared for each job, so a region from an earlier job cannot pass for this one.
				dirty.clear();
				onEDT(new Callable<Object>() { public Object call() throws Exception {
					// job[0] is the row of the checked cell and also chooses the change: 1, 2, 4,
					// or else the pivot field.
					if (job[0] == 1)
						book.setNumber(1, 1, 7);
					else if (job[0] == 2)
						book.setFormula(2, 1, "B2*2");
					else if (job[0] == 4)
					{
						com.f1j.paint.Rect r = new com.f1j.paint.Rect();
						// The mouse events land 5 pixels inside E5's top-left corner.
						book.getSSView().rangeToPixels(4, 4, 4, 4, r);
						for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
							book.dispatchEvent(new MouseEvent(book, id, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, r.left + 5, r.top + 5, 1, false, MouseEvent.BUTTON1));
					}
					else
					{
						// under the book's lock, as a program changing the range takes it
						book.getLock();
						try { PivotRange pr = ((com.f1j.ss.SheetImpl) book.getBook().getSheet(0)).getPivotRangeImpl(0).getAPI();
							pr.getArea(PivotRange.EArea.data).addField(pr.getField("Qty")); }
						finally { book.releaseLock(); }
					}
					return null; } });
				final com.f1j.paint.Rect r = new com.f1j.paint.Rect();
				onEDT(new Callable<Object>() { public Object call() { book.getSSView().rangeToPixels(job[0], job[1], job[0], job[1], r); return null; } });
				boolean painted = false;
				// Polls for up to 50 × 100 ms = 5 s for a region holding the cell's centre.
				for (int i = 0; i < 50 && !painted; i++)
				{
					Thread.sleep(100);
					for (Rectangle d : dirty)
						painted |= d.contains((r.left + r.right) / 2, (r.top + r.bottom) / 2);
				}
				assertTrue("cell " + job[0] + "," + job[1] + " " + book.getText(job[0], job[1]) + " " + book.getSelection(), painted);
			}
		}
		finally
		{
			// Restored even on failure, so later tests do not run with the recording manager.
			RepaintManager.setCurrentManager(old);
			frame.dispose();
		}
	}

	@Test
	public void clicksOnABookInTheCallersWindowTakeTheFocusAndTheKeys() throws Exception
	{
		final JBook book = new JBook();
		final JFrame frame = new JFrame();
		onEDT(new Callable<Object>() { public Object call() {
			frame.add(book);
			frame.setSize(600, 400);
			frame.setVisible(true);
			return null; } });
		try
		{
			// getLocationOnScreen needs the book to be showing on screen.
			Thread.sleep(1000);
			// two clicks on C3 with the real mouse, then 5 and Enter from the keyboard
			final com.f1j.paint.Rect r = new com.f1j.paint.Rect();
			final Point p = new Point();
			onEDT(new Callable<Object>() { public Object call() {
				book.getSSView().rangeToPixels(2, 2, 2, 2, r);
				p.setLocation(book.getLocationOnScreen());
				return null; } });
			Robot robot = new Robot();
			robot.setAutoDelay(50);
			// Screen point = book's screen location plus the cell's offset in the book.
			robot.mouseMove(p.x + r.left + 5, p.y + r.top + 5);
			for (int i = 0; i < 2; i++)
			{
				robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
				robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
				Thread.sleep(700);
			}
			// The keys reach the book only if the clicks gave it the focus.
			for (int key : new int[] { KeyEvent.VK_5, KeyEvent.VK_ENTER })
			{
				robot.keyPress(key);
				robot.keyRelease(key);
			}
			Thread.sleep(700);
			// C3 shows 5 only once Enter has committed the edit.
			assertEquals("5", book.getText(2, 2));
		}
		finally
		{
			frame.dispose();
		}
	}
}
