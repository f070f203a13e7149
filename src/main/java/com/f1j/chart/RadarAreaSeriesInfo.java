package com.f1j.chart;

import com.f1j.paint.DC;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rectangle;

/**
 * A series of a filled radar chart: the points are laid out as on a radar, and the area they
 * enclose is filled with the series' brush and outlined with its pen.
 */
class RadarAreaSeriesInfo extends RadarSeriesInfo
{
	private final Polygon m_area = new Polygon();

	RadarAreaSeriesInfo(Painter painter)
	{
		super(painter);
	}

	public boolean checkType(Series series)
	{
		return series.getType() == 12;
	}

	public void draw(DC dc)
	{
		int n = getSize();
		if (n == 0)
			return;
		// The polygon is reused from draw to draw; resetting npoints drops the corners of the
		// previous draw.
		m_area.npoints = 0;
		for (int i = 0; i < n; i++)
		{
			Rectangle rect = getRect(i);
			// One corner per data point, at the centre of its rectangle and in point order, so the
			// outline runs round the radar.
			m_area.addPoint(rect.midX(), rect.midY());
		}
		BackDrop backDrop = m_series.getBackDrop();
		dc.setPen(backDrop.getLineStyle());
		dc.setFill(backDrop.getFill().getBrush(m_series.getAutoPaletteIndex()));
		Painter.translateAndFillPolygon(dc, m_area);
	}

	void checkGUISelection(SelectionInfo selectionInfo)
	{
		// Fewer than three corners enclose no area, so the hit is left to the points of the
		// series.
		if (m_area.npoints > 2 && m_area.contains(selectionInfo.m_x, selectionInfo.m_y))
			compareGUISelection(selectionInfo, null);
		else
			super.checkGUISelection(selectionInfo);
	}

	/** A click in the area selects the series. */
	public void compareGUISelection(SelectionInfo selectionInfo, DataPointInfo pointInfo)
	{
		if (pointInfo == null)
			selectionInfo.setNewSelectable(this);
		else
			super.compareGUISelection(selectionInfo, pointInfo);
	}
}
