package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBuffer;

/**
 * Legend entry for a data point (charts that vary colors by point): its key is drawn with the
 * point's fill, line and marker, its text is the point's category.
 */
public class LegendItemDataPointImpl extends LegendItemImpl
{
	private DataPointImpl m_dataPoint;

	LegendItemDataPointImpl(DataPointImpl dataPoint)
	{
		m_dataPoint = dataPoint;
	}

	protected LegendItemDataPointImpl(LegendItemDataPointImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public void copy(Const c, CopyInfo info)
	{
		LegendItemDataPointImpl src = (LegendItemDataPointImpl) c;
		// The point is taken through the copy info, so the copied entry follows the copied point.
		m_dataPoint = (DataPointImpl) Helpers.getDstCopy(src.m_dataPoint, info);
		m_bVisible = src.m_bVisible;
		m_label = Helpers.clone(src.m_label, info);
	}

	public LegendImpl getLegend()
	{
		return m_dataPoint.m_series.getLegend();
	}

	public int getIndexForFile()
	{
		// The file index is the point's index, not the entry's position, which getIndex searches
		// for.
		return m_dataPoint.getIndex();
	}

	public int getAutoLineWidth()
	{
		return m_dataPoint.getAutoLineWidth();
	}

	public int getAutoMarkerIndex()
	{
		return m_dataPoint.getAutoMarkerIndex();
	}

	public int getAutoPaletteIndex()
	{
		return m_dataPoint.getAutoPaletteIndex();
	}

	public Fill getFill()
	{
		// The key uses the point's own fill and line, so it matches the plot.
		return m_dataPoint.getBackDropImpl().m_fill;
	}

	public LineStyle getLineStyle()
	{
		return m_dataPoint.getBackDropImpl().m_line;
	}

	public Marker getMarker()
	{
		return m_dataPoint.getMarker();
	}

	public short getType()
	{
		return Helpers.eLegendTypeDataPoint;
	}

	public boolean isKeyLine()
	{
		// Series drawn as lines get a line key, a wide key area and markers. The same test is used
		// for all three.
		return m_dataPoint.m_series.usesLineDisplay();
	}

	public boolean isKeyWide()
	{
		return m_dataPoint.m_series.usesLineDisplay();
	}

	public boolean usesMarkers()
	{
		return m_dataPoint.m_series.usesLineDisplay();
	}

	public FormatBuffer valueToBuffer(FormatBuffer buffer)
	{
		// The text is the point's x value, that is, its category.
		return m_dataPoint.xValueToBuffer(buffer);
	}
}
