package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBuffer;

/**
 * Legend entry for a trend line: its key is the trend line's line, its text the trend line's
 * name.
 */
public class LegendItemTrendLineImpl extends LegendItemImpl
{
	private TrendLineImpl m_trendLine;

	LegendItemTrendLineImpl(TrendLineImpl trendLine)
	{
		m_trendLine = trendLine;
	}

	protected LegendItemTrendLineImpl(LegendItemTrendLineImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public void copy(Const c, CopyInfo info)
	{
		LegendItemTrendLineImpl src = (LegendItemTrendLineImpl) c;
		// The trend line is taken through the copy info, not shared with the source item.
		m_trendLine = (TrendLineImpl) Helpers.getDstCopy(src.m_trendLine, info);
		m_bVisible = src.m_bVisible;
		m_label = Helpers.clone(src.m_label, info);
	}

	public LegendImpl getLegend()
	{
		return m_trendLine.getLegend();
	}

	/**
	 * The item's own index is written, not one taken from the trend line.
	 */
	public int getIndexForFile()
	{
		return getIndex();
	}

	public int getAutoLineWidth()
	{
		return m_trendLine.getAutoLineWidth();
	}

	/**
	 * Returns -1 because a trend line key has no marker.
	 */
	public int getAutoMarkerIndex()
	{
		return -1;
	}

	public int getAutoPaletteIndex()
	{
		return m_trendLine.getAutoPaletteIndex();
	}

	/**
	 * No fill or marker: the key is only a line, so callers must accept null here.
	 */
	public Fill getFill()
	{
		return null;
	}

	public LineStyle getLineStyle()
	{
		return m_trendLine.m_line;
	}

	public Marker getMarker()
	{
		return null;
	}

	public short getType()
	{
		return Helpers.eLegendTypeTrendLine;
	}

	/**
	 * The key is a wide line without markers, whatever the chart type.
	 */
	public boolean isKeyLine()
	{
		return true;
	}

	public boolean isKeyWide()
	{
		return true;
	}

	public boolean usesMarkers()
	{
		return false;
	}

	public FormatBuffer valueToBuffer(FormatBuffer buffer)
	{
		return m_trendLine.getLegendBuffer(buffer);
	}
}
