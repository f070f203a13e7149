package com.f1j.chart;

import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.FormatBuffer;

/**
 * Legend entry for a series: its key is drawn with the series' fill, line and marker, its text is
 * the series name.
 */
public class LegendItemSeriesImpl extends LegendItemImpl
{
	private SeriesImpl m_series;

	/**
	 * m_series must be set; every other method here reads through it.
	 */
	LegendItemSeriesImpl(SeriesImpl series)
	{
		m_series = series;
	}

	/**
	 * m_series is left unset here; copy() fills it from the source item.
	 */
	protected LegendItemSeriesImpl(LegendItemSeriesImpl src, CopyInfo info)
	{
		super(src, info);
	}

	public void copy(Const c, CopyInfo info)
	{
		LegendItemSeriesImpl src = (LegendItemSeriesImpl) c;
		// The series is taken through the copy info, not shared with the source item.
		m_series = (SeriesImpl) Helpers.getDstCopy(src.m_series, info);
		m_bVisible = src.m_bVisible;
		m_label = Helpers.clone(src.m_label, info);
	}

	public LegendImpl getLegend()
	{
		return m_series.getLegend();
	}

	public int getIndexForFile()
	{
		return m_series.getIndex();
	}

	public int getAutoLineWidth()
	{
		return m_series.getAutoLineWidth();
	}

	/**
	 * The marker follows the series index, like the index written to the file.
	 */
	public int getAutoMarkerIndex()
	{
		return m_series.getIndex();
	}

	public int getAutoPaletteIndex()
	{
		return m_series.getAutoPaletteIndex();
	}

	public Fill getFill()
	{
		return m_series.m_backDrop.m_fill;
	}

	public LineStyle getLineStyle()
	{
		return m_series.m_backDrop.m_line;
	}

	public Marker getMarker()
	{
		return m_series.m_marker;
	}

	public short getType()
	{
		return Helpers.eLegendTypeSeries;
	}

	public boolean isKeyLine()
	{
		return m_series.usesLineDisplay();
	}

	/**
	 * A wide key, a line key and markers all follow whether the series is drawn as a line.
	 */
	public boolean isKeyWide()
	{
		return m_series.usesLineDisplay();
	}

	public boolean usesMarkers()
	{
		return m_series.usesLineDisplay();
	}

	public FormatBuffer valueToBuffer(FormatBuffer buffer)
	{
		return m_series.valueToBuffer(buffer);
	}
}
