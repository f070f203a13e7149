package com.f1j.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.f1j.swing.engine.ss.JBook;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

/**
 * The sheet tabs and scrollbars the book's view draws at its edges: a click on a tab shows that
 * sheet, a double click renames it, the scrollbar's arrow and track scroll the rows, and the
 * scrollbar follows the keyboard.
 */
public class SheetTabsWindowTest
{
	/**
	 * Press then release, each dispatched on the event thread; only the press has the button down.
	 */
	private static void press(final Component c, final int x, final int y) throws Exception
	{
		final int[] ids = { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED };
		for (int i = 0; i < ids.length; i++)
		{
			final int id = ids[i];
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
						id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1));
				}
			});
		}
	}

	/**
	 * Runs the call on the event thread and returns its result; task.get rethrows what the call
	 * threw.
	 */
	private static <T> T onEDT(Callable<T> call) throws Exception
	{
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	@Test
	public void aTabClickShowsItsSheetAndTheScrollbarScrollsTheRows() throws Exception
	{
		final JBook book = new JBook();
		book.setNumSheets(3);
		book.setShowVScrollBar((short) 1);
		final JFrame frame = new JFrame();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				frame.getContentPane().add(book);
				frame.setSize(600, 400);
				frame.setVisible(true);
			}
		});
		try
		{
			// the view lays itself out on the event thread only, as it paints there
			final TabView view = book.getSSView();
			final int w = book.getWidth(), h = book.getHeight();
			// Polls up to 50 times 100 ms until the view has laid out a scrollbar at the bottom
			// right.
			for (int i = 0; i < 50 && onEDT(new Callable<Object>() { public Object call() { return view.scrollbarAt(w - 8, h - 30); } }) == null; i++)
				Thread.sleep(100);

			// a page down from the keyboard: the thumb follows the top row
			final KeyEvent pageDown = new KeyEvent(book, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
				KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED);
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					// Calls the key listeners directly, so the book needs no keyboard focus.
					for (KeyListener l : book.getKeyListeners())
						l.keyPressed(pageDown);
				}
			});
			// Waits up to 5 seconds for the scrollbar to take the new top row.
			for (int i = 0; i < 50 && view.vScrollbar[0].getValue() == 0; i++)
				Thread.sleep(100);
			int top = book.getTopRow();
			assertTrue(top > 0);
			assertEquals(top, view.vScrollbar[0].getValue());

			// the down arrow at the foot of the vertical scrollbar: one row
			press(book, w - 8, h - TabView.kBarSize - 8);
			assertEquals(top + 1, book.getTopRow());
			// the track above the thumb: a page back
			press(book, w - 8, TabView.kBarSize + 4);
			assertTrue(book.getTopRow() < top);

			// the tab of the third sheet
			int x = onEDT(new Callable<Integer>() { public Integer call() {
				// Scans the tab strip for the third tab; x ends at w if none is found.
				int x = 0;
				while (x < w && view.tabAt(x, h - 8) != 2)
					x++;
				return x; } });
			press(book, x, h - 8);
			assertEquals(2, book.getSheet());

			// a double click on it asks for the sheet's new name; a taken one is refused with a
			// message and asked for again
			final int[] answers = new int[2];
			// The dialogs are modal and block the dispatch below, so a timer on the event thread
			// answers them every 300 ms.
			Timer answer = new Timer(300, new ActionListener() { public void actionPerformed(ActionEvent e) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
					{
						JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
						if (pane.getMessage() instanceof JTextField)
							((JTextField) pane.getMessage()).setText(answers[0]++ == 0 ? "Sheet1" : "Costs");
						else
							answers[1]++;
						// OK closes each dialog, the name prompt and the refusal message alike.
						pane.setValue(JOptionPane.OK_OPTION);
					} } });
			answer.start();
			final int xTab = x;
			try
			{
				SwingUtilities.invokeAndWait(new Runnable() { public void run() {
					// One press with a click count of 2 is the double click.
					book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						InputEvent.BUTTON1_DOWN_MASK, xTab, h - 8, 2, false, MouseEvent.BUTTON1)); } });
			}
			finally
			{
				// Stopped even if the click throws, so the timer outlives no failed test.
				answer.stop();
			}
			assertEquals("Costs", book.getSheetName(2));
			// Exactly one refusal message, for the taken name.
			assertEquals(1, answers[1]);
		}
		finally
		{
			frame.dispose();
		}
	}
}
