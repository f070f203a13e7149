/*
 * Drives a Java 2D print job for a worksheet through a print callback, acting as both the
 * Printable and the Pageable handed to the PrinterJob. filePrint configures copies and paper from
 * the callback, may show the print dialog, and then starts printing under the group lock. The
 * PrinterJob then calls print for each page index; print measures the device resolution, counts
 * pages on its first call, maps the index into the requested page range and has the callback
 * render the page. cleanup ends the job and reports the outcome to the callback.
 */
package com.f1j.swing.common;

import com.f1j.mvc.PrintCallback;
import com.f1j.util.F1Exception;
import com.f1j.util.F1PrintException;
import com.f1j.util.Group;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

public class PrintJob extends com.f1j.mvc.PrintJob
									  implements Printable, Pageable {

	private Component	m_cmpOwner;
	/**
	 * Set when the callback's end page is before its start page, so pages are printed from last to
	 * first.
	 */
	private boolean		m_bReverse = false;
	private boolean		m_bCancelled = false;
	private PrinterJob	m_PrinterJob;
	private PageFormat	m_PageFormat;
	/**
	 * Together with the two resolution fields, these track whether pages were counted at the real
	 * printer resolution; filePrint resets all three before each print run.
	 */
	private boolean		m_bFirstTime = true;
	private int 		m_iFirstTimeResX = -1;
	private int 		m_iFirstTimeResY = -1;

	public PrintJob(PrintCallback pcb, Object owner, com.f1j.mvc.Adapter a,
					Group g, Object printerJob) {
		super(pcb, a, g);
		m_cmpOwner = (Component)owner;
		m_PrinterJob = (PrinterJob)printerJob;
	}

	public void cancel() {
		m_bCancelled = true;

		try {
			// A PrinterAbortException is reported to the callback but not rethrown, and anything
			// else thrown here is swallowed, so cancel never throws.
			cleanup(new PrinterAbortException());
		} catch (Throwable t) {}
	}
	
	public void filePrint(boolean bPrompt, boolean bUseCallerThread)
										throws F1PrintException, F1Exception {
		if (m_PrinterJob == null) {
			m_PrinterJob = PrinterJob.getPrinterJob();
		}
		if (m_PrinterJob == null) {
			cleanup(new F1PrintException());
		}
		getPrintJob(m_PrinterJob);

		m_PageFormat = m_PrinterJob.defaultPage();
		if (m_PageFormat == null) {
			cleanup(new F1PrintException());
		}
		Paper p = m_PageFormat.getPaper();
		// The right and bottom margins are the paper size minus the imageable extent and its
		// origin, all in 1/72 inch.
		setup(p.getWidth(), p.getHeight(), p.getImageableX(), p.getImageableY(),
			p.getWidth() - p.getImageableWidth() - p.getImageableX(),
			p.getHeight() - p.getImageableHeight() - p.getImageableY(), -1,
			-1, 1, m_PageFormat.getOrientation() == PageFormat.LANDSCAPE ? 1 : 0);
		// Replaces the default paper with the callback's size and a zero margin, after setup has
		// already seen the default margins.
		getPageFormat(m_PageFormat);

		m_PrinterJob.setPrintable(this, m_PageFormat);
		m_PrinterJob.setPageable(this);

		// The dialog is shown only when prompting on the dispatch thread; the group lock is
		// unwound so the UI can run, then restored in finally even if the dialog throws.
		if (bPrompt && ((Adapter)m_Adapter).getJDKAdapter().isDispatchThread()) {
			boolean bChildActive = ((Adapter)m_Adapter).isChildActive();
			((Adapter)m_Adapter).setChildActive(true);
			((Adapter)m_Adapter).makeMouseUp();
			int saveLock = m_Adapter.getGroup().unwindLock();

			boolean bDialogOK = false;

			try {
				bDialogOK = m_PrinterJob.printDialog();
			} finally {
				m_Adapter.getGroup().rewindLock(saveLock);
				((Adapter)m_Adapter).setChildActive(bChildActive);
				((Adapter)m_Adapter).checkActive();
			}

			// A cancelled dialog returns without printing and without calling cleanup.
			if (!bDialogOK) return;

			if (!m_Callback.isModified()) {
				m_Callback.setModified(true);
			}
			// Copies chosen in the dialog are written back to the callback.
			m_iNumCopies = m_PrinterJob.getCopies();
			if (m_iNumCopies != m_Callback.getNumCopies()) {
				m_Callback.setNumCopies(m_iNumCopies);
			}
		}
		m_bFirstTime = true;
		m_iFirstTimeResX = -1;
		m_iFirstTimeResY = -1;

		m_Group.getLock();
		try {
			m_PrinterJob.print();
		} catch (Exception e) {
			// Any failure from the print run surfaces as a plain F1PrintException.
			throw new F1PrintException();
		} finally {
			m_Group.releaseLock();
		}
	}

	public boolean isCancelled() {
		return m_bCancelled;
	}

	protected void cleanup(Throwable T) throws F1PrintException {
		m_PrinterJob = null;
		m_PrintDC = null;
		m_Callback.finished(T);
		if (T != null && !(T instanceof PrinterAbortException)) {
			// Callback errors reach the caller as F1PrintException; aborts end quietly after the
			// callback is told.
			throw (T instanceof F1PrintException) ? (F1PrintException)T :
								new F1PrintException(T);
		}
	}

	/**
	 * Gets the number of pages in the application being printed 
	 *
	 * @return int = number of pages to print
	 */
	protected int getNumPages() {
		m_Group.getLock();
		try {
			if (m_PrintDC == null) {
				// Pages are counted at screen resolution on a throwaway 1x1 image, before any
				// printer Graphics exists.
				m_PrintDC = new DC();
			}
			getPageFormat(m_PageFormat);
			int dpi = m_cmpOwner.getToolkit().getScreenResolution();
			Graphics g = new BufferedImage(1, 1,
								BufferedImage.TYPE_BYTE_BINARY).getGraphics();
			m_PrintDC.init(m_cmpOwner, g, m_Adapter, true, m_Group);
			m_PrintDC.setPixelRes(dpi, dpi);
			m_PrintDC.setPrinting(true);
			return getNumberOfPages(m_PrintDC);		
		} finally {
			m_Group.releaseLock();
		}
	}

	/**
	 * Sets the current page number 
	 *
	 * @param int = page number being printed
	 */
	protected void setPageNum(int pagenumber) {}

	/**
	 * Returns the number of pages in the application being printed 
	 *
	 * @param dc = a DC object for combining and dividing by page
	 * @return int = number of pages to print
	 */
	private int getNumberOfPages(com.f1j.paint.DC dc) {
		m_Group.getLock();
		try {
			m_iNumPages = m_iTotalNumPages = m_Callback.getNumPages(dc); 
			m_iStartPage = m_Callback.getStartPage();
			if (m_iStartPage < 0) m_iStartPage = 0;
			m_iEndPage = m_Callback.getEndPage();
			// A negative or too-large end page becomes the last page; a negative start becomes 0.
			if (m_iEndPage < 0 || m_iEndPage >= m_iNumPages) {
				m_iEndPage = m_iNumPages - 1;
			}
			m_bReverse = false;
			// For 10 pages with start 7 and end 2, the range becomes 2..7 with m_bReverse set,
			// giving 6 pages.
			if (m_iEndPage < m_iStartPage) {
				int i = m_iStartPage;
				m_iStartPage = m_iEndPage;
				m_iEndPage = i;
				m_bReverse = true;
			}
			m_iNumPages = m_iEndPage - m_iStartPage + 1;
			return m_iNumPages;	
		} finally {
			m_Group.releaseLock();
		}
	}

	/**
	 * Sets the paper size on the PageFormat 
	 *
	 * @param pf = the PageFormat object to set
	 */
	private void getPageFormat(PageFormat pf) {
		Paper p = pf.getPaper();
		double w = m_Callback.getPaperWidth();
		// A width or height of zero or less from the callback keeps the current paper's value.
		if (w <= 0) w = p.getWidth();
		double h = m_Callback.getPaperHeight();
		if (h <= 0) h = p.getHeight();

		switch (m_Callback.getOrientation()) {
			case 1 :
 				// Landscape stores the paper with width and height swapped and lets the
 				// orientation rotate it back.
 				p.setSize(h, w);
				p.setImageableArea(0, 0, h, w);
				pf.setPaper(p);
				pf.setOrientation(PageFormat.LANDSCAPE);
				break;
			default :
				p.setSize(w, h);
				p.setImageableArea(0, 0, w, h);
				pf.setPaper(p);
				pf.setOrientation(PageFormat.PORTRAIT);
		}

		m_PrinterJob.validatePage(pf);
	}

	/**
	 * Sets the PrinterJob values 
	 *
	 * @param pj = the PrinterJob object to set
	 */	
	private void getPrintJob(PrinterJob pj) {
		int copies = m_Callback.getNumCopies();
		if (copies < 1) {
			if (pj.getCopies() < 1) pj.setCopies(1);
		} else {
			pj.setCopies(copies);
		}
	}

	/**
	 * Check to see if there's a parent frame
	 *
	 * @return boolean = true if there's a parent frame
	 */
	private boolean hasParentFrame() {
		return (((Adapter)m_Adapter).getParentFrame(m_cmpOwner) != null);
	}

	// Pageable

	public PageFormat getPageFormat(int pageIndex)
					throws IndexOutOfBoundsException {
		return m_PageFormat;
	}

	public int getNumberOfPages() {
		// With an unknown count, the PrinterJob keeps asking for pages until print returns
		// NO_SUCH_PAGE.
		return Pageable.UNKNOWN_NUMBER_OF_PAGES;
	}

	public Printable getPrintable(int pageIndex)
					throws IndexOutOfBoundsException {
		return this;
	}

	// Printable

	public int print(Graphics g, PageFormat pf, int pageNum)
					throws PrinterException {
		m_Group.getLock();
		Graphics2D g2d = (Graphics2D)g;
		AffineTransform origxf = g2d.getTransform();
		AffineTransform xf = null;
		try {
			int dpix = 72, dpiy = 72;
			// The device scale gives the resolution: a scale of about 4.1667 gives
			// (int)(4.1667*72+0.5) = 300 dpi. A landscape transform with zero scale terms is first
			// rotated by a quarter turn so the scale can be read, and the transform is then
			// reduced to 1:1.
			if (origxf.getScaleX() != 1.0 || origxf.getScaleY() != 1.0) {
				xf = new AffineTransform(origxf);
				if (pf.getOrientation() == PageFormat.LANDSCAPE &&
					origxf.getScaleX() == 0.0 && origxf.getScaleY() == 0.0) {
					origxf.rotate(Math.PI/2.0);
				}
				double sx = Math.abs(origxf.getScaleX());
				double sy = Math.abs(origxf.getScaleY());
				dpix = (int)(sx * 72.0 + 0.5);
				dpiy = (int)(sy * 72.0 + 0.5);
				origxf.scale(1.0/sx, 1.0/sy);
				if (pf.getOrientation() == PageFormat.LANDSCAPE) {
					origxf.rotate(-Math.PI/2.0);
				}
				g2d.setTransform(origxf);
			} else if (m_iFirstTimeResX == -1 && m_iFirstTimeResY == -1) {
				// At 1:1 on the first call, the imageable area is cleared to white.
				g2d.setColor(Color.white);
				g2d.fillRect((int)pf.getImageableX(),
					(int)pf.getImageableY(), (int)pf.getImageableWidth(),
					(int)pf.getImageableHeight());
			}
			m_PrintDC.init(m_cmpOwner, g, m_Adapter, false, m_Group);
			m_PrintDC.setPixelRes(dpix, dpiy);
			m_PrintDC.setPrinting(true);
			// The first call recounts pages at the printer resolution; a later call with a
			// different resolution on both axes recounts once more.
			if (m_iFirstTimeResX == -1 && m_iFirstTimeResY == -1) {
				m_iFirstTimeResX = dpix;
				m_iFirstTimeResY = dpiy;
				getNumberOfPages(m_PrintDC);
			} else if (m_bFirstTime && m_iFirstTimeResX != dpix &&
				m_iFirstTimeResY != dpiy) {
				m_bFirstTime = false;
				getNumberOfPages(m_PrintDC); 
			}

			// Only a partial range is remapped: with range 2..7 reversed, index 0 prints page 7,
			// index 5 prints page 2, and index 6 maps to 1 and ends the job.
			if (m_iTotalNumPages != m_iNumPages) {
				if (m_bReverse) {
					pageNum = m_iEndPage - pageNum;
				} else {
					pageNum += m_iStartPage;
				}
			}
			if (pageNum < m_iStartPage || pageNum > m_iEndPage) {
				return (Printable.NO_SUCH_PAGE);
			}
		} finally {
			m_Group.releaseLock();
		}

		// setPageNum runs outside the group lock.
		setPageNum(pageNum);

		m_Group.getLock();
		try {
			m_Callback.print(m_PrintDC, pageNum);
			// The original device transform is put back only when it was replaced above.
			if (xf != null) g2d.setTransform(xf); 
		} finally {
			m_Group.releaseLock();
		}

		return (Printable.PAGE_EXISTS);
	}
}
