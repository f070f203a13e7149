package com.f1j.ss;

/**
 * Reads one chart (embedded object or chart sheet) from the chart substream of a book file. An
 * embedded chart's substream runs from its own BOF record to the matching EOF record; a chart
 * sheet's records follow the sheet's BOF record up to the sheet's EOF record. Substreams nested
 * in the chart (its own embedded objects) are passed over as a whole.
 *
 * The chart's print setup (centering, margins and print size), its sheet properties (plotting
 * visible cells only, sizing with the window, how empty cells plot) and the plot growth are taken
 * from the records; the records of the chart's series, axes and text keep the chart's defaults.
 */
class BifChartReader extends BifChart
{
	private final BifBookReader m_br;

	BifChartReader(FcChartImpl chartImpl, BifBookReader bookReader, boolean isSheet)
	{
		super(chartImpl, isSheet);
		m_br = bookReader;
		m_bBiff8 = bookReader.getBiffVersion() >= 8;
		m_bExcel = !bookReader.isF1File();
	}

	void read() throws Exception
	{
		if (!m_bIsSheet)
		{
			m_br.readChartRecord();
			if (m_br.getRecordType() != 2057)
				BifReader.throwCorruptFile();
		}

		int nDepth = 0;
		for (;;)
		{
			m_br.readChartRecord();
			int nRecordType = m_br.getRecordType();
			if (nRecordType == 2057)
			{
				nDepth++;
				continue;
			}
			if (nRecordType == 10)
			{
				if (nDepth == 0)
					break;
				nDepth--;
				continue;
			}
			if (nDepth == 0)
				readRecord(nRecordType);
		}
	}

	/**
	 * The value of a 16.16 fixed point number.
	 */
	static double int2FixedPoint(int value)
	{
		return (value >> 16) + (value & 0xFFFF) / 65536.0;
	}

	private void readRecord(int nRecordType) throws Exception
	{
		com.f1j.chart.PrintInfo printInfo = m_chart.m_printInfo;
		switch (nRecordType)
		{
			case 131: // HCENTER
				printInfo.m_bHCenter = m_br.getShortBoolean();
				break;
			case 132: // VCENTER
				printInfo.m_bVCenter = m_br.getShortBoolean();
				break;
			case 38: // margins
				printInfo.m_dLeftMargin = m_br.getDouble();
				break;
			case 39:
				printInfo.m_dRightMargin = m_br.getDouble();
				break;
			case 40:
				printInfo.m_dTopMargin = m_br.getDouble();
				break;
			case 41:
				printInfo.m_dBottomMargin = m_br.getDouble();
				break;
			case 51: // print size
				printInfo.setPrintSize(m_br.getShort());
				break;
			case 4164: // sheet properties
			{
				int flags = m_br.getWord();
				m_fcChart.m_bPlotVisibleValuesOnly = (flags & 2) != 0;
				m_fcChart.m_bSizeWith = (flags & 4) == 0;
				if (m_br.bytesLeft() >= 2)
					m_plot.m_sEmptyValuesType = m_br.getShort();
				break;
			}
			case 4196: // plot growth, 16.16 fixed point
				m_plot.m_dPlotGrowthX = int2FixedPoint(m_br.getInt());
				m_plot.m_dPlotGrowthY = int2FixedPoint(m_br.getInt());
				break;
			default:
				break;
		}
	}
}
