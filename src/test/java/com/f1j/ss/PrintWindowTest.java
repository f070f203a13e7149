package com.f1j.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.f1j.swing.engine.ss.JBook;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import org.junit.Test;

/**
 * Printing a sheet through the book component's print path into images: the pages follow the
 * print area and the page breaks. (The page count takes the screen resolution, so a display.)
 */
public class PrintWindowTest
{
	/** A printer job that prints the pages into images, as the book's print job asks for them. */
	static class ImageJob extends PrinterJob
	{
		Printable m_printable;
		int m_nPages;
		boolean m_bInk;

		public void print() throws PrinterException
		{
			// m_nPages counts the pages printed before the Printable answers NO_SUCH_PAGE.
			for (m_nPages = 0; ; m_nPages++)
			{
				BufferedImage image = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
				Graphics2D g = image.createGraphics();
				// A new image's graphics paints in white, so afterwards only what the book prints
				// is not white.
				g.fillRect(0, 0, 612, 792);
				if (m_printable.print(g, defaultPage(), m_nPages) == Printable.NO_SUCH_PAGE)
					return;
				// m_bInk is never reset, so one pure black pixel on any page sets it for the whole
				// job.
				for (int y = 0; y < 792 && !m_bInk; y++)
					for (int x = 0; x < 612 && !m_bInk; x++)
						m_bInk = (image.getRGB(x, y) & 0xffffff) == 0;
			}
		}

		public void setPrintable(Printable p) { m_printable = p; }
		/**
		 * The format is ignored: every page is printed with defaultPage().
		 */
		public void setPrintable(Printable p, PageFormat f) { m_printable = p; }
		/**
		 * A Pageable is dropped, so only a Printable the book sets gets printed.
		 */
		public void setPageable(Pageable p) { }
		public boolean printDialog() { return true; }
		public PageFormat pageDialog(PageFormat f) { return f; }
		public PageFormat defaultPage(PageFormat f) { return (PageFormat) f.clone(); }
		public PageFormat validatePage(PageFormat f) { return f; }
		public void setCopies(int n) { }
		public int getCopies() { return 1; }
		public String getUserName() { return ""; }
		public void setJobName(String name) { }
		public String getJobName() { return ""; }
		public void cancel() { }
		public boolean isCancelled() { return false; }
	}

	private static int print(JBook book) throws Exception
	{
		ImageJob job = new ImageJob();
		book.filePrint(false, job);
		// Every print has to put black on some page.
		assertTrue(job.m_bInk);
		return job.m_nPages;
	}

	@Test
	public void pagesFollowThePrintAreaAndPageBreaks() throws Exception
	{
		JBook book = new JBook();
		for (int r = 0; r < 200; r++)
			book.setNumber(r, 0, r);
		book.setPrintHeader("&LTop&CPage &P of &N");
		// The 200 rows overflow two pages.
		assertTrue(print(book) > 2);
		book.setPrintArea("A1:A10");
		assertEquals(1, print(book));
		book.addRowPageBreak(5);
		// The break after row 5 splits A1:A10 over two pages.
		assertEquals(2, print(book));
	}

	@Test
	public void aPageRangeAfterTheFirstPagePrintsItsPages() throws Exception
	{
		JBook book = new JBook();
		for (int r = 0; r < 200; r++)
			book.setNumber(r, 0, r);
		PrintInfo info = ((SheetImpl) book.getBook().getSheet(0)).getPrintInfo();
		info.setStartPage(1);
		info.setEndPage(2);
		// Only the pages from 1 to 2 are printed, out of more than two.
		assertEquals(2, print(book));
	}
}
