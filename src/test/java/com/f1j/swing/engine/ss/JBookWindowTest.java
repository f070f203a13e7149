package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** A shown book component: the cells the program sets through the API are painted again. */
public class JBookWindowTest
{
	private static void onEDT(Callable<Object> call) throws Exception
	{
		FutureTask<Object> task = new FutureTask<Object>(call);
		SwingUtilities.invokeAndWait(task);
		task.get();
	}

	@Test
	public void aNumberAndAFormulaSetThroughTheApiAreRepainted() throws Exception
	{
		final JBook book = new JBook();
		final JFrame frame = new JFrame();
		final List<JComponent> dirty = new CopyOnWriteArrayList<JComponent>();
		final RepaintManager old = RepaintManager.currentManager(book);
		onEDT(new Callable<Object>() { public Object call() {
			frame.getContentPane().add(book);
			frame.setSize(600, 400);
			frame.setVisible(true);
			return null; } });
		try
		{
			Thread.sleep(1000);
			// the regions the view marks to be painted again, once the window is painted
			onEDT(new Callable<Object>() { public Object call() {
				RepaintManager.setCurrentManager(new RepaintManager()
				{
					public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
					{
						dirty.add(c);
						super.addDirtyRegion(c, x, y, w, h);
					}
				});
				return null; } });
			for (int job = 0; job < 2; job++)
			{
				dirty.clear();
				final boolean bNumber = job == 0;
				onEDT(new Callable<Object>() { public Object call() throws Exception {
					if (bNumber)
						book.setNumber(1, 1, 7);
					else
						book.setFormula(2, 1, "B2*2");
					return null; } });
				for (int i = 0; i < 50 && !dirty.contains(book); i++)
					Thread.sleep(100);
				assertTrue(bNumber ? "setNumber" : "setFormula", dirty.contains(book));
			}
		}
		finally
		{
			RepaintManager.setCurrentManager(old);
			frame.dispose();
		}
	}
}
