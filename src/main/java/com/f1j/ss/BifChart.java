package com.f1j.ss;

import com.f1j.chart.ChartImpl;
import com.f1j.chart.PlotImpl;
import com.f1j.paint.Palette;
import com.f1j.paint.Rectangle;

/**
 * Base of the chart reader and writer: the chart, its plot and palette, and the flavour of the
 * chart substream (Excel 97 layout or older, Excel or F1 file).
 */
abstract class BifChart
{
	/**
	 * The data of the BOF record of an Excel 5 chart substream: version 0x0500, chart substream
	 * (0x20), build and year.
	 */
	static final byte[] EXCEL5CHARTBOF = {
		(byte) 0x00, (byte) 0x05, (byte) 0x20, (byte) 0x00,
		(byte) 0xBB, (byte) 0x0D, (byte) 0xCC, (byte) 0x07
	};

	FcChartImpl	m_fcChart;
	ChartImpl	m_chart;
	PlotImpl	m_plot;
	Palette		m_palette;
	boolean		m_bIsSheet;
	/**
	 * m_bBiff8 and m_bExcel stay false here until a subclass sets them, and isExcel97 needs both.
	 */
	boolean		m_bBiff8;
	boolean		m_bExcel;

	BifChart(FcChartImpl chartImpl, boolean isSheet)
	{
		m_fcChart = chartImpl;
		m_chart = chartImpl.m_chart;
		m_plot = m_chart.m_plot;
		m_palette = chartImpl.getPalette();
		m_bIsSheet = isSheet;
	}

	final boolean isExcel97()
	{
		return m_bExcel && m_bBiff8;
	}

	static Rectangle emptyRect()
	{
		return new Rectangle(0, 0, 0, 0);
	}
}
