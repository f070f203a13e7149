package com.f1j.ss.report;

import static org.junit.Assert.assertEquals;

import com.f1j.ss.BookModelImpl;
import com.f1j.swing.engine.ss.JBook;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The banding guide of a report range in the sheet view: a press on it selects the group (the
 * detail band and the groups each lie in the row heading strip), and
 * the guide's insert header command adds the band, the footers' @ references following the rows.
 */
public class BandingGuideWindowTest
{
	@Test
	public void guideSelectsAGroupAndInsertsItsHeader() throws Exception
	{
		// Each test uses its own in-memory database name. reportBook creates table P, and with
		// DB_CLOSE_DELAY=-1 a database under a reused name would still hold it.
		final BookModelImpl bm = ReportRangeTest.reportBook("jdbc:h2:mem:reportGuide;DB_CLOSE_DELAY=-1");
		bm.setFormula(2, 2, "SUM(@C1)");
		final String[] result = new String[1];
		// The view is built, painted and clicked on the event dispatch thread. A failure is
		// written into result so that the assertion below shows it.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					JBook jBook = new JBook(bm.getBook(), null);
					JFrame frame = new JFrame();
					frame.add(jBook);
					frame.setSize(600, 400);
					frame.setVisible(true);
					frame.validate();
					jBook.paint(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB).getGraphics());
					View view = jBook.getSSView().getReportRangeView();
					com.f1j.paint.Rect cell = new com.f1j.paint.Rect();
					result[0] = "";
					// the detail band (the rows' group, innermost) on row 1, then the region group on row 2
					for (int row = 0; row < 2; row++) {
						String group = row == 0 ? "Row" : "REGION";
						jBook.getSSView().rangeToPixels(row, 0, row, 0, cell);
						int y = (cell.top + cell.bottom) / 2, x = 0;
						// Walks right through the heading strip, left of column A's cell, to the
						// first pixel whose guide belongs to the wanted group; if none matches, x
						// stops at cell.left.
						while (x < cell.left && (view.select(x, y) == null || !group.equals(view.select(x, y).getBandingModelGroup().getName())))
							x++;
						jBook.dispatchEvent(new MouseEvent(jBook, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1));
						jBook.dispatchEvent(new MouseEvent(jBook, MouseEvent.MOUSE_RELEASED, 0, InputEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1));
						result[0] += view.getBandingGuideSelection().getBandingModelGroup().getName() + " ";
					}
					// The command acts on the guide selected last, REGION, so a header row pushes
					// the range footer from row 3 to row 4 and its reference to SUM(@C2).
					new com.f1j.swing.ui.ss.report.UIFactoryBandingGuide(jBook).onCommand(com.f1j.stdgui.ui.ss.report.Resources.cmdInsertHeader, 0, null);
					result[0] += bm.getFormula(3, 2);
					bm.setReportMode((short) 0, true);
					// The headers push the End row down to row 7; 6.75 is 3 + 1.5 + 2.25.
					result[0] += " " + bm.getText(7, 2);
					bm.setReportMode((short) 1, false);
					// with the detail band deleted, the rows' group keeps a column in the strip that a press selects
					for (int pass = 0; pass < 2; pass++) {
						BandingGuideSelection rows = null;
						// Repainted on each pass, so the search sees the guides as they stand
						// after the band was deleted.
						jBook.paint(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB).getGraphics());
						for (int x = 0; x < cell.left; x++)
							for (int y = 0; y < 400; y++)
								if (view.select(x, y) != null && "Row".equals(view.select(x, y).getBandingModelGroup().getName()))
									rows = view.select(x, y);
						view.setBandingGuideSelection(rows);
						// Only the first pass deletes; the second checks that a Row guide can
						// still be found and selected.
						if (pass == 0)
							new com.f1j.swing.ui.ss.report.UIFactoryBandingGuide(jBook).onCommand(com.f1j.stdgui.ui.ss.report.Resources.cmdDeleteBand, 0, null);
					}
					result[0] += view.getBandingGuideSelection() == null ? " no Row" : "";
					frame.dispose();
				} catch (Exception e) {
					result[0] = e.toString();
				}
			}
		});
		assertEquals("Row REGION =SUM(@C2) 6.75", result[0]);
	}
}
