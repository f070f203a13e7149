package com.f1j.mvc;

import com.f1j.paint.DC;
import com.f1j.util.F1Exception;
import com.f1j.util.F1PrintException;
import com.f1j.util.Group;

/**
 * A print (or preview) job of a view: the platform's subclass drives the printer and asks the
 * callback for the pages. setup records the printer's paper (in points), the page range, the
 * copies and the orientation, then counts the pages (getNumPages, which also makes the print DC
 * the subclass draws the pages with).
 */
public abstract class PrintJob
{
	protected PrintCallback m_Callback;
	protected Adapter m_Adapter;
	protected Group m_Group;
	protected DC m_PrintDC;
	/**
	 * -1 until setup gives a range.
	 */
	protected int m_iStartPage = -1;
	protected int m_iEndPage = -1;
	protected int m_iNumPages;
	protected int m_iTotalNumPages;
	/**
	 * One copy until setup gives another number.
	 */
	protected int m_iNumCopies = 1;
	protected int m_iOrientation;
	/** The printer's paper and its unprintable margins, in points. */
	protected double m_dPaperWidth;
	protected double m_dPaperHeight;
	protected double m_dLeft;
	protected double m_dTop;
	protected double m_dRight;
	protected double m_dBottom;

	protected PrintJob(PrintCallback callback, Adapter adapter, Group group)
	{
		m_Callback = callback;
		m_Adapter = adapter;
		m_Group = group;
	}

	public void setup(double paperWidth, double paperHeight, double left, double top, double right, double bottom,
		int startPage, int endPage, int numCopies, int orientation)
	{
		m_dPaperWidth = paperWidth;
		m_dPaperHeight = paperHeight;
		m_dLeft = left;
		m_dTop = top;
		m_dRight = right;
		m_dBottom = bottom;
		m_iStartPage = startPage;
		m_iEndPage = endPage;
		m_iNumCopies = numCopies;
		m_iOrientation = orientation;
		// The pages are counted last, after every setting they depend on has been stored.
		getNumPages();
	}

	/** Counts the pages to print (and makes m_PrintDC); the platform's subclass does it. */
	protected int getNumPages()
	{
		// The base leaves the count at 0 and makes no DC, so m_PrintDC stays null unless a
		// subclass sets it.
		return m_iNumPages;
	}

	/** Tells the subclass the page being printed. */
	protected void setPageNum(int nPage)
	{
	}

	public double getPrinterPaperWidth() { return m_dPaperWidth; }
	public double getPrinterPaperHeight() { return m_dPaperHeight; }
	public double getUnprintableLeft() { return m_dLeft; }
	public double getUnprintableTop() { return m_dTop; }
	public double getUnprintableRight() { return m_dRight; }
	public double getUnprintableBottom() { return m_dBottom; }

	public abstract void filePrint(boolean bPrompt, boolean bUseCallerThread) throws F1PrintException, F1Exception;

	public abstract void cancel();

	public abstract boolean isCancelled();
}
