package com.f1j.ss.report;

import com.f1j.paint.DC;
import com.f1j.paint.Polygon;

/**
 * A shape of the banding guide: a group's column (a rectangle of four points), its detail strip
 * (a closed rectangle of five points) or the outline joining them. Each one selects its group.
 */
class BandingGuideItem extends Polygon implements BandingGuideSelection
{
	/** Palette indexes: silver fill, pale blue fill when highlighted, gray outline. */
	private static final int kFill = 22;
	private static final int kHighlightFill = 44;
	private static final int kOutline = 23;

	private final BandingGuideBand m_band;

	BandingGuideItem(BandingGuideBand band)
	{
		super(5);
		m_band = band;
		// With no points, a new item paints nothing until it is laid out.
		npoints = 0;
	}

	/** A rectangle from (x, top), width wide and height high. */
	void layoutGroup(int x, int top, int width, int height)
	{
		// Restarting the point list keeps an item that is laid out again from holding earlier
		// points.
		npoints = 0;
		addPoint(x, top);
		addPoint(x + width, top);
		addPoint(x + width, top + height);
		addPoint(x, top + height);
	}

	/** A closed rectangle: the fifth point goes back to the first. */
	void layoutDetail(int x, int top, int width, int height)
	{
		layoutGroup(x, top, width, height);
		// paint() wraps its last edge to the first point anyway, so for this shape that edge has
		// zero length.
		addPoint(x, top);
	}

	void layoutEmpty()
	{
		npoints = 0;
	}

	/** Whether the item has an area to paint. */
	boolean isPaintable()
	{
		// Fewer than four points means the item was emptied or never laid out.
		if (npoints < 4)
			return false;
		java.awt.Rectangle bounds = getAwtBounds();
		// A rectangle with zero width or height, such as a group over no rows, is not painted.
		return bounds.width > 0 && bounds.height > 0;
	}

	private java.awt.Rectangle getAwtBounds()
	{
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
		for (int i = 0; i < npoints; i++)
		{
			minX = Math.min(minX, xpoints[i]);
			maxX = Math.max(maxX, xpoints[i]);
			minY = Math.min(minY, ypoints[i]);
			maxY = Math.max(maxY, ypoints[i]);
		}
		// With no points, an empty rectangle is returned rather than one built from the MAX and
		// MIN start values.
		return npoints == 0 ? new java.awt.Rectangle() : new java.awt.Rectangle(minX, minY, maxX - minX, maxY - minY);
	}

	/** Fills the shape and draws its outline. */
	void paint(DC dc)
	{
		// Fewer than three points encloses no area to fill.
		if (npoints < 3)
			return;
		dc.setFill(m_band.m_painter.isHighlighted(m_band) ? kHighlightFill : kFill);
		dc.fillPolygon(xpoints, ypoints, npoints);
		dc.setPen(kOutline);
		for (int i = 0; i < npoints; i++)
		{
			// Wraps to the first point; with four points the edges are 0-1, 1-2, 2-3 and 3-0.
			int j = (i + 1) % npoints;
			dc.drawLine(xpoints[i], ypoints[i], xpoints[j], ypoints[j]);
		}
	}

	/**
	 * Writes the group's name in the shape: up the column for a group, along the top of the
	 * strip for the detail.
	 */
	void paintText(DC dc, boolean bGroup)
	{
		if (!isPaintable())
			return;
		String text = m_band.getText();
		if (text == null || text.length() == 0)
			return;
		m_band.selectFont(dc);
		java.awt.Rectangle r = getAwtBounds();
		char[] chars = text.toCharArray();
		int height = dc.getTextHeight();
		if (bGroup)
		{
			// Rotated text: with a width of 14 and a text height of 10, x is r.x + 12.
			int x = r.x + (r.width + height) / 2;
			// The text starts 2 pixels above the bottom of the column and runs upward.
			int y = r.y + r.height - 2;
			dc.drawText(chars, 0, chars.length, x, y, 90.0);
		}
		else
		{
			// The baseline is one text height below the top, but never below the bottom of a short
			// strip.
			dc.drawText(chars, 0, chars.length, r.x + 2, r.y + Math.min(r.height, height));
		}
	}

	public BandingModel getBandingModel()
	{
		return m_band.getBandingModel();
	}

	public BandingModel.Group getBandingModelGroup()
	{
		return m_band.m_group;
	}

	public ReportRange getReportRange()
	{
		return m_band.m_painter.getReportRange();
	}
}
