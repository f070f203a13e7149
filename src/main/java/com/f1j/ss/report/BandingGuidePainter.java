package com.f1j.ss.report;

import com.f1j.paint.DC;
import com.f1j.paint.Font;
import com.f1j.paint.Rect;
import com.f1j.ss.TArea;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out and paints the banding guide of one report range in one pane: in the row heading
 * strip, a column per group (the range at the right edge, inner groups leftward), each as high as
 * the group's rows, and a strip for the detail band.
 */
class BandingGuidePainter
{
	/** Width of the column of a group with a visible band, and of one without. */
	int m_iVisibleGroupWidth = 14;
	int m_iHiddenGroupWidth = 5;
	/** Width kept for the detail's text next to the first group after the visible ones. */
	int m_iTextAreaWidth;
	/** The x where the last group laid out starts; the next one goes left of it. */
	int m_iLastGroupXPos;
	/** The index of the innermost group that has a visible band (-1 when none has). */
	int m_iLastVisibleIndex;

	private final View m_view;
	private final int m_nPane;
	private final ReportRange m_range;
	private BandingModel m_model;
	private final List m_bands = new ArrayList();
	private final Rect m_rect = new Rect();
	private final Rect m_tmpRect = new Rect();
	private Font m_font;

	BandingGuidePainter(View view, int nPane, ReportRange range)
	{
		m_view = view;
		m_nPane = nPane;
		m_range = range;
	}

	ReportRange getReportRange()
	{
		return m_range;
	}

	BandingModel getBandingModel()
	{
		if (m_model == null)
			m_model = m_range.getBandingModel();
		return m_model;
	}

	int find(BandingGuideBand band)
	{
		return m_bands.indexOf(band);
	}

	/** The bounds of the guide in the pane. */
	Rect getRect()
	{
		return m_rect;
	}

	/** A scratch rectangle for the callers' positions. */
	Rect getTmpRect()
	{
		return m_tmpRect;
	}

	/** The pixels of the rows of a range in the pane; an empty rectangle for no range. */
	void rangeToPos(TArea area, Rect pos)
	{
		if (area == null || area.isInvalid())
		{
			pos.setEmpty();
			return;
		}
		m_view.getSSView().rangeToPixels(m_nPane, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), pos);
	}

	/** The guide's font; red text marks a group whose key is no field of the query. */
	void selectFont(DC dc, boolean bDataBindingValid)
	{
		if (m_font == null)
			m_font = new Font("Arial", 160, false, false);
		dc.setFont(m_font);
		dc.setTextColor(bDataBindingValid ? 8 : 10);
	}

	boolean isHighlighted(BandingGuideBand band)
	{
		BandingGuideSelection selection = m_view.getBandingGuideSelection();
		// Highlighting needs it turned on and a selection of the same range and group; a selection
		// in another range highlights nothing here.
		return selection != null && m_view.isHighlightEnabled() && selection.getReportRange() == m_range
			&& band.m_group.equals(selection.getBandingModelGroup());
	}

	/** Lays the groups out, outermost (the range) first. */
	void layout(DC dc)
	{
		// Fetched again on each layout, unlike getBandingModel's cached copy, so changes to the
		// model show.
		m_model = m_range.getBandingModel();
		// The bands are rebuilt on each layout, so indexes from find() last only until the next
		// one.
		m_bands.clear();
		TArea range = m_range.getRange();
		Rect cells = new Rect();
		// Only the pixels of the range's first column are needed; the guide sits to its left.
		m_view.getSSView().rangeToPixels(m_nPane, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol1(), cells);
		// From x 0 to one pixel left of the range, over its rows. max(0, ...) keeps right from
		// going negative when the range starts at the pane's left edge.
		m_rect.set(0, cells.top, Math.max(0, cells.left - 1), cells.bottom);

		int count = m_model.getGroupCount();
		m_iTextAreaWidth = 0;
		m_iLastVisibleIndex = -1;
		int columns = 0;
		for (int i = 0; i < count; i++)
		{
			BandingGuideBand band = new BandingGuideBand();
			band.init(this, m_model.getGroup(i));
			m_bands.add(band);
			// The widest text plus 4 pixels of margin.
			m_iTextAreaWidth = Math.max(m_iTextAreaWidth, band.getTextWidth(dc) + 4);
			if (band.hasVisibleBand())
				m_iLastVisibleIndex = i;
			columns += band.getGroupWidth();
		}
		// the text area takes only the room the columns leave in the strip
		m_iTextAreaWidth = Math.max(0, Math.min(m_iTextAreaWidth, m_rect.getWidth() - columns));
		// Bands are placed from the right edge leftward; each layout moves this x left by the
		// band's width.
		m_iLastGroupXPos = m_rect.right;
		for (int i = 0; i < m_bands.size(); i++)
			((BandingGuideBand) m_bands.get(i)).layout(dc);
	}

	void paint(DC dc)
	{
		// Laid out before every paint, so the guide follows the current row positions.
		layout(dc);
		for (int i = 0; i < m_bands.size(); i++)
			((BandingGuideBand) m_bands.get(i)).paint(dc);
	}

	/** The item at a point, inner groups first; null when there is none. */
	BandingGuideSelection select(int x, int y)
	{
		// Backward, so where shapes overlap the inner group is chosen.
		for (int i = m_bands.size(); --i >= 0;)
		{
			BandingGuideSelection selection = ((BandingGuideBand) m_bands.get(i)).select(x, y);
			if (selection != null)
				return selection;
		}
		return null;
	}
}
