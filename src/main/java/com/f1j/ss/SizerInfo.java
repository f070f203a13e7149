package com.f1j.ss;

/**
 * Row and column size information of a sheet: what the painter shows around the cells, from the
 * sheet's view (by pane) or from its page setup when printing (by page).
 */
public interface SizerInfo
{
	/**
	 * The forms taking n ask about one pane or page; getHeaderSize uses those.
	 */
	public boolean isShowGridLines();

	public boolean isShowRowHeading();

	public boolean isShowColHeading();

	/** Whether the row headings show in the pane (or on the page). */
	public boolean isShowRowHeading(int n);

	/** Whether the column headings show in the pane (or on the page). */
	public boolean isShowColHeading(int n);
}
