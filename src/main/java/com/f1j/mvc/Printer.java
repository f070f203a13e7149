package com.f1j.mvc;

import com.f1j.paint.DC;
import com.f1j.util.F1Exception;
import com.f1j.util.F1PrintException;

/**
 * Prints a model page by page: the print callback of a job, with the page setup of the model. The
 * paper and margins are in points; the conversions go to the device units of the print DC.
 */
public abstract class Printer implements PrintCallback
{
	protected Adapter m_adapter;
	protected View m_view;
	protected PrintInfo m_printInfo;
	protected boolean m_bPreview;
	protected Object m_printData;
	protected PrintJob m_job;
	private boolean m_bModified;
	private Throwable m_error;

	protected Printer(Adapter adapter, View view, PrintInfo printInfo, boolean bPreview, Object printData)
	{
		m_adapter = adapter;
		m_view = view;
		m_printInfo = printInfo;
		m_bPreview = bPreview;
		m_printData = printData;
	}

	public void getLock()
	{
		// Locks through the view; pair every getLock with a releaseLock.
		m_view.getLock();
	}

	public void releaseLock()
	{
		m_view.releaseLock();
	}

	/** Prints through a job of the adapter; bDlg shows the print dialog first. */
	public void filePrint(boolean bDlg, boolean bUseCallerThread) throws F1PrintException, F1Exception
	{
		// Only a print job gets m_printData; a preview job takes none.
		m_job = m_bPreview ? m_adapter.createPreviewJob(this) : m_adapter.createPrintJob(this, m_printData);
		// A null job throws at once, leaving the previous job's error in m_error.
		if (m_job == null)
			throw new F1PrintException();
		// Cleared before the job runs so that getError reports only this job's outcome, which
		// finished sets.
		m_error = null;
		m_job.filePrint(bDlg, bUseCallerThread);
	}

	public boolean isCanceled()
	{
		return m_job != null && m_job.isCancelled();
	}

	// PrintCallback

	public double getPaperWidth()
	{
		// Landscape swaps the portrait sizes: Letter in landscape is 792 by 612 points.
		return m_printInfo.isLandscape() ? m_printInfo.getPaperHeight() : m_printInfo.getPaperWidth();
	}

	public double getPaperHeight()
	{
		return m_printInfo.isLandscape() ? m_printInfo.getPaperWidth() : m_printInfo.getPaperHeight();
	}

	public int getOrientation()
	{
		return m_printInfo.isLandscape() ? 1 : 0;
	}

	public int getStartPage()
	{
		return m_printInfo.getStartPage();
	}

	public int getEndPage()
	{
		return m_printInfo.getEndPage();
	}

	public int getNumCopies()
	{
		return m_printInfo.getNumCopies();
	}

	public void setNumCopies(int n)
	{
		m_printInfo.setNumCopies(n);
	}

	/**
	 * Kept apart from the PrintInfo's own change tracking; setNumCopies marks the PrintInfo
	 * changed but leaves this flag as it is.
	 */
	public boolean isModified()
	{
		return m_bModified;
	}

	public void setModified(boolean b)
	{
		m_bModified = b;
	}

	/**
	 * Prints what the overlays of the view show over what the subclass printed on the page (a
	 * sheet's drawing layer prints its shapes through a printer that lays the page out for it).
	 * Printers of other models override this.
	 */
	public void print(DC dc, int nPage)
	{
		if (m_view == null)
			return;
		// The overlays are made for the printer before the loop; empty slots in the array are
		// skipped.
		m_view.createOverlaysForPrinter();
		for (int i = 0; i < m_view.m_overlays.length; i++)
			if (m_view.m_overlays[i] != null)
				m_view.m_overlays[i].print(dc, this);
	}

	public void finished(Throwable t)
	{
		m_error = t;
	}

	/** The error the last job finished with, or null. */
	public Throwable getError()
	{
		return m_error;
	}

	// Margins in points

	public double getLeftMargin() { return m_printInfo.getLeftMargin() * 72; }
	/**
	 * Inches to points: the default 0.75 in left margin is 54 pt.
	 */
	public double getRightMargin() { return m_printInfo.getRightMargin() * 72; }
	public double getTopMargin() { return m_printInfo.getTopMargin() * 72; }
	public double getBottomMargin() { return m_printInfo.getBottomMargin() * 72; }

	// Conversions to the device units of the DC

	public int inch2DevX(DC dc, double inches) { return (int) Math.round(inches * dc.getLogicalResolutionX()); }
	public int inch2DevY(DC dc, double inches) { return (int) Math.round(inches * dc.getLogicalResolutionY()); }
	/**
	 * Points to device units: at 600 units per inch, 72 pt gives 600 and 54 pt gives 450.
	 */
	public int pts2DevX(DC dc, double pts) { return (int) Math.round(pts * dc.getLogicalResolutionX() / 72); }
	public int pts2DevY(DC dc, double pts) { return (int) Math.round(pts * dc.getLogicalResolutionY() / 72); }
}
