package com.f1j.ss.pivot;

import com.f1j.ss.SheetImpl;

/**
 * The pivot range layer of a sheet view: an overlay that keeps the pivot selection in step with
 * the sheet selection and tells which pivot range is selected.
 */
public class View extends com.f1j.mvc.View
{
	private final com.f1j.ss.View m_ssView;
	private final Painter[] m_painters = new Painter[4];
	private Selection m_selection;

	public View(com.f1j.ss.View ssView)
	{
		// A null sheet view is accepted here; the base class then gets a null model and adapter.
		super(ssView == null ? null : ssView.getModel(), ssView == null ? null : ssView.getAdapter());
		m_ssView = ssView;
		// One painter per pane; getPainter takes a pane number from 0 to 3.
		for (int i = 0; i < m_painters.length; i++)
			m_painters[i] = new Painter(this, i);
	}

	public com.f1j.ss.View getSSView()
	{
		return m_ssView;
	}

	Painter getPainter(int nPane)
	{
		return m_painters[nPane];
	}

	/**
	 * The pivot selection over the sheet view's current selection (that selection's own pivot
	 * hook, so copies of the selection carry it); it is taken again when the view's selection
	 * object changes (another sheet, say).
	 */
	public Selection getSelection()
	{
		com.f1j.ss.Selection ssSelection = m_ssView.getSelection();
		// The check is by identity: only a different selection object, not a changed one, makes it
		// fetch again.
		if (m_selection == null || m_selection.getSSSelection() != ssSelection)
			m_selection = ssSelection.getPivotRangeSelectionDirect();
		return m_selection;
	}

	/**
	 * The pivot range of the pivot selection, or else the pivot range of the sheet that holds the
	 * active cell; null when there is none.
	 */
	public PivotRangeImpl getSelectedPivotRange()
	{
		PivotRangeImpl range = getSelection().getPivotRange();
		if (range != null)
			return range;
		SheetImpl sheet = m_ssView.getSheetImpl();
		if (sheet == null)
			return null;
		int row = m_ssView.getActiveRow();
		int col = m_ssView.getActiveCol();
		// Searched from the last range down, so where ranges overlap the later one wins.
		for (int i = sheet.getPivotRangeCount(); --i >= 0;)
		{
			PivotRangeImpl candidate = sheet.getPivotRangeImpl(i);
			// A range without bounds can't hold the active cell, so it is skipped.
			if (candidate != null && candidate.getBounds() != null && candidate.getBounds().contains(row, col))
				return candidate;
		}
		return null;
	}
}
