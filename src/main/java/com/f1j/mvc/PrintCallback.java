package com.f1j.mvc;

import com.f1j.paint.DC;

/**
 * Prints the pages of a print job: the job asks for the paper, the pages and copies, has each
 * page painted on its DC and tells when it is finished (with the error, if any).
 */
public interface PrintCallback
{
	/** The paper in points. */
	public double getPaperWidth();

	public double getPaperHeight();

	/** 1 for landscape, 0 for portrait. */
	public int getOrientation();

	/**
	 * The page count for the given DC, so it can depend on the device's resolution.
	 */
	public int getNumPages(DC dc);

	/** The first and last page to print (0-based), or -1. */
	public int getStartPage();

	public int getEndPage();

	public int getNumCopies();

	public void setNumCopies(int n);

	public boolean isModified();

	public void setModified(boolean b);

	public void print(DC dc, int nPage);

	/**
	 * Called when the job ends; t is null when there was no error.
	 */
	public void finished(Throwable t);
}
