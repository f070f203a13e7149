package com.f1j.chart;

import com.f1j.paint.DC;

/**
 * The layout of a pivot chart's field buttons: the rows the host draws its buttons in, at the
 * top left of the chart (page and data fields), at its bottom left (category fields) and above
 * the legend (series fields). The legend keeps room for its row.
 */
class PivotGraphInfo
{
	private final Painter m_painter;
	private final PivotFieldsInfo m_pageFields = new PivotFieldsInfo();
	private final PivotFieldsInfo m_categoryFields = new PivotFieldsInfo();
	private final PivotFieldsInfo m_legendFields = new PivotFieldsInfo();

	PivotGraphInfo(Painter painter)
	{
		m_painter = painter;
	}

	PivotFieldsInfo getPivotFieldsInfoForLegend()
	{
		// The legend row is sized on every request, so the legend can keep room for it before
		// layout places it.
		m_legendFields.size(m_painter);
		return m_legendFields;
	}

	PivotFieldsInfo getPageFieldsInfo()
	{
		return m_pageFields;
	}

	PivotFieldsInfo getCategoryFieldsInfo()
	{
		return m_categoryFields;
	}

	void checkLayout(DC dc)
	{
		if (m_painter.m_bPivotGraphNeedsLayout)
		{
			layout(dc);
			// The flag is cleared after layout, so the rows are placed only once until the painter
			// asks again.
			m_painter.m_bPivotGraphNeedsLayout = false;
		}
	}

	/** Places the rows: after the legend is laid out, its row sits right above it. */
	void layout(DC dc)
	{
		Painter painter = m_painter;
		m_pageFields.size(painter);
		m_pageFields.setLocation(painter.m_iX72, painter.m_iY72);
		m_categoryFields.size(painter);
		// The row's bottom edge sits one m_iY72 margin above the painter's bottom.
		m_categoryFields.setLocation(painter.m_iX72, painter.bottom() - painter.m_iY72 - m_categoryFields.height);
		// The legend must already be laid out, because its row takes its place from the legend's x
		// and y.
		LegendInfo legend = painter.getLegendInfo();
		m_legendFields.size(painter);
		if (legend.isVisible())
			m_legendFields.setLocation(legend.x, legend.y - m_legendFields.height);
		else
			m_legendFields.setLocation(painter.right() - painter.m_iX72 - m_legendFields.width, painter.m_iY72);
	}

	/** The buttons are the host's: nothing is painted or hit here. */
	void draw(DC dc, SelectionInfo selectionInfo)
	{
	}
}
