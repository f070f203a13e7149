package com.f1j.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeCollection;
import com.f1j.paint.DC;

import java.util.ArrayList;
import java.util.List;

/**
 * The report range layer of a sheet view: while the book is in report design mode it paints the
 * banding guide of each report range of the sheet and keeps the guide's selection.
 */
public class View extends com.f1j.mvc.View
{
	private final com.f1j.ss.View m_ssView;
	private final List m_painters = new ArrayList();
	private BandingGuideSelection m_selection;
	private boolean m_bHighlightEnabled = true;

	public View(com.f1j.ss.View ssView)
	{
		// A null sheet view gives a view with no model or adapter.
		super(ssView == null ? null : ssView.getModel(), ssView == null ? null : ssView.getAdapter());
		m_ssView = ssView;
	}

	public com.f1j.ss.View getSSView()
	{
		return m_ssView;
	}

	public Controller getRRController()
	{
		return (Controller) getController();
	}

	public BandingGuideSelection getBandingGuideSelection()
	{
		return m_selection;
	}

	void setBandingGuideSelection(BandingGuideSelection selection)
	{
		m_selection = selection;
		invalidate();
	}

	boolean isHighlightEnabled()
	{
		return m_bHighlightEnabled;
	}

	void setHighlightEnabled(boolean enabled)
	{
		if (m_bHighlightEnabled != enabled)
		{
			m_bHighlightEnabled = enabled;
			invalidate();
		}
	}

	/** Whether the banding guide of a report range is shown on the sheet (design mode). */
	public boolean isBandingGuideShowing()
	{
		// This is true only in design mode with at least one type 1 report range on the sheet.
		return !getReportRanges().isEmpty();
	}

	/**
	 * A report range of the book changed: the guide is painted anew, and a selection in a range
	 * that is no longer on the sheet is dropped.
	 */
	public void reportRangeChanged(ReportRange reportRange)
	{
		// The selection is dropped only when it lies in the changed range and that range is no
		// longer listed.
		if (m_selection != null && m_selection.getReportRange() == reportRange
				&& !getReportRanges().contains(reportRange))
			m_selection = null;
		invalidate();
	}

	/** The cell selection of the sheet view changed: the guide's selection gives way to it. */
	public void selectionChanged()
	{
		if (m_selection != null)
			setBandingGuideSelection(null);
	}

	/** The report ranges of the sheet shown, while the book is in design mode. */
	private List getReportRanges()
	{
		List answer = new ArrayList();
		if (m_ssView == null || m_ssView.getBook() == null || !m_ssView.getBook().isReportModeDesign())
			return answer;
		DataRangeCollection collection = m_ssView.getSheet().getDataRangeCollection();
		DataRange[] ranges = collection == null ? null : collection.get();
		// Only report ranges of type 1 count; other data ranges are skipped.
		for (int i = 0; ranges != null && i < ranges.length; i++)
			if (ranges[i] instanceof ReportRange && ranges[i].getType() == 1)
				answer.add(ranges[i]);
		return answer;
	}

	public void paint(DC dc, int x, int y, int w, int h)
	{
		super.paint(dc, x, y, w, h);
		// The painters are rebuilt on every paint, so select hits only what was painted last.
		// Outside design mode no guide is hit.
		m_painters.clear();
		List ranges = getReportRanges();
		if (ranges.isEmpty())
			return;
		// Every guide is painted for the pane that holds the paint origin.
		int pane = m_ssView.getPane(x, y, true);
		for (int i = 0; i < ranges.size(); i++)
		{
			BandingGuidePainter painter = new BandingGuidePainter(this, pane, (ReportRange) ranges.get(i));
			painter.paint(dc);
			m_painters.add(painter);
		}
	}

	/** The guide's item at a point, or null. */
	BandingGuideSelection select(int x, int y)
	{
		// Where guides overlap, the one painted first wins.
		for (int i = 0; i < m_painters.size(); i++)
		{
			BandingGuideSelection selection = ((BandingGuidePainter) m_painters.get(i)).select(x, y);
			if (selection != null)
				return selection;
		}
		return null;
	}
}
