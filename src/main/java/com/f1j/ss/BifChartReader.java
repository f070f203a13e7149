package com.f1j.ss;

/**
 * Reads one chart (embedded object or chart sheet) from the chart substream of a book file. An
 * embedded chart's substream runs from its own BOF record to the matching EOF record; a chart
 * sheet's records follow the sheet's BOF record up to the sheet's EOF record. Substreams nested
 * in the chart (its own embedded objects) are passed over as a whole.
 *
 * The chart's print setup (centering, margins and print size), its sheet properties (plotting
 * visible cells only, sizing with the window, how empty cells plot) and the plot growth are taken
 * from the records, and so are the chart's data as BifChartWriter writes it: the links of each
 * series (name, values, categories, sizes), the link range of the chart's default text, the
 * title, the type of the first chart group (stacked, percent) and whether the chart is 3-D. The
 * records of the axes, formats and other texts keep the chart's defaults.
 */
class BifChartReader extends BifChart
{
	private final BifBookReader m_br;

	// the begin/end block depth of the record being read
	private int m_nBlockDepth;
	// the series whose records are read, and the block depth of its SERIES record
	private FcChartRangeData.SeriesData m_series;
	private int m_nSeriesDepth = -1;
	private int m_nSeriesCount;
	// the text whose records are read: the block depth of its TEXT record, the default text it
	// stands for, the object it is linked to, its formula and its text
	private int m_nTextDepth = -1;
	private int m_nDefaultText = -1;
	private int m_nTextDefault;
	private int m_nObjectLink;
	private CalcFormula m_textFormula;
	private String m_text;
	private boolean m_bTextRows;
	// what is applied to the chart at its end
	private short m_sChartType = -1;
	private boolean m_bStacked;
	private boolean m_bPercent;
	private boolean m_b3D;
	private CalcFormula m_linkFormula;
	private boolean m_bSeriesInRows;
	private CalcFormula m_titleFormula;
	private String m_title;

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
		applyData();
	}

	/**
	 * Puts the series, link range and title read into the chart's range data, and gives the
	 * chart the type read.
	 */
	private void applyData()
	{
		if (m_fcChart.isRangeData())
		{
			FcChartRangeData data = m_fcChart.getRangeData();
			if (m_linkFormula != null)
			{
				data.m_linkRange.setFormula(m_linkFormula);
				data.m_bSeriesInRows = m_bSeriesInRows;
			}
			if (m_titleFormula != null)
				data.m_mainTitle.setFormula(m_titleFormula);
			else if (m_title != null)
				data.m_mainTitle.setValueAsText(m_title);
			data.deleteBiffNullSeries();
			m_fcChart.m_datasource.invalidate();
		}
		if (m_sChartType >= 0)
		{
			// the data is validated on first use, once the whole book is read: the series then
			// join the plot group of the type, made now as read
			m_chart.setChartType(m_sChartType, false, true);
			if (m_sChartType != 5)
			{
				com.f1j.chart.PlotGroupImpl plotGroup = m_plot.getPrimaryAxes().makePlotGroup(m_sChartType);
				plotGroup.m_bStacked = m_bStacked || m_bPercent;
				plotGroup.m_bPercent = m_bPercent;
			}
		}
		if (m_b3D)
			m_plot.set3Dimensional(true, false);
	}

	/**
	 * The formula of an AI record: an index into the file's formula table in newer native files,
	 * else its length and tokens.
	 */
	private CalcFormula readAIFormula() throws Exception
	{
		if (m_br.getF1Version() >= 1793)
			return m_br.readFormulaFromIndex(0);
		int cce = m_br.getWord();
		if (cce == 0)
			return null;
		return m_br.readFormula(m_fcChart.m_sheet, 0, 0, m_br.m_nBuf_seeJavaDoc, cce, m_br.bytesLeft(), 0);
	}

	private void setChartType(short sType, boolean bStacked, boolean bPercent)
	{
		// the first chart group gives the type; groups of other types make a combination
		if (m_sChartType < 0)
		{
			m_sChartType = sType;
			m_bStacked = bStacked;
			m_bPercent = bPercent;
		}
		else if (m_sChartType != sType)
			m_sChartType = 5;
	}

	/**
	 * A text's records are all read when its block ends: the default text of the chart carries
	 * the link range, the text linked to the chart (1) is its title.
	 */
	private void endText()
	{
		if (m_nTextDefault == 2)
		{
			m_linkFormula = m_textFormula;
			m_bSeriesInRows = m_bTextRows;
		}
		else if (m_nTextDefault < 0 && m_nObjectLink == 1)
		{
			m_titleFormula = m_textFormula;
			m_title = m_text;
		}
		m_nTextDepth = -1;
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
			case 4147: // begin
				m_nBlockDepth++;
				break;
			case 4148: // end
				m_nBlockDepth--;
				if (m_nBlockDepth == m_nSeriesDepth)
				{
					m_series = null;
					m_nSeriesDepth = -1;
				}
				if (m_nBlockDepth == m_nTextDepth)
					endText();
				break;
			case 4099: // series
				if (m_fcChart.isRangeData())
				{
					m_series = m_fcChart.getRangeData().createSeriesData();
					m_fcChart.getRangeData().setSeriesData(m_series, m_nSeriesCount++);
					m_nSeriesDepth = m_nBlockDepth;
				}
				break;
			case 4177: // AI: a link of a series or a text
			{
				int nLink = m_br.get();
				int nReference = m_br.get();
				int flags = m_br.getWord();
				m_br.getWord();
				CalcFormula formula = readAIFormula();
				if (nReference != 2)
					formula = null;
				if (m_nTextDepth >= 0)
				{
					m_textFormula = formula;
					m_bTextRows = (flags & 2) != 0;
				}
				else if (m_series != null && formula != null && nLink >= 0 && nLink < 4)
					m_series.setCalcFormula(nLink, formula);
				break;
			}
			case 4109: // series text
			{
				m_br.skip(2);
				String text = m_br.readString(m_br.get());
				if (m_nTextDepth >= 0)
					m_text = text;
				else if (m_series != null && m_series.getCalcFormula(0) == null)
					m_series.setNameAsText(text);
				break;
			}
			case 4132: // default text
				m_nDefaultText = m_br.getWord();
				break;
			case 4133: // text
				m_nTextDepth = m_nBlockDepth;
				m_nTextDefault = m_nDefaultText;
				m_nDefaultText = -1;
				m_nObjectLink = 0;
				m_textFormula = null;
				m_text = null;
				m_bTextRows = false;
				break;
			case 4135: // object link
				m_nObjectLink = m_br.getWord();
				break;
			case 4119: // bar: columns, or bars
			{
				m_br.getWord();
				m_br.getWord();
				int flags = m_br.getWord();
				setChartType((flags & 1) != 0 ? (short) 4 : (short) 0, (flags & 2) != 0, (flags & 4) != 0);
				break;
			}
			case 4120: // line
			{
				int flags = m_br.getWord();
				setChartType((short) 1, (flags & 1) != 0, (flags & 2) != 0);
				break;
			}
			case 4122: // area, or (native files) step
			{
				int flags = m_br.getWord();
				short sType = m_br.bytesLeft() >= 2 ? m_br.getShort() : (short) 2;
				setChartType(sType == 3 ? (short) 3 : (short) 2, (flags & 1) != 0, (flags & 2) != 0);
				break;
			}
			case 4121: // pie, or doughnut
			{
				m_br.getWord();
				int nDoughnut = m_br.getWord();
				setChartType(nDoughnut > 0 ? (short) 7 : (short) 6, false, false);
				break;
			}
			case 4123: // scatter, or bubble
			{
				int flags = 0;
				if (m_br.bytesLeft() >= 6)
				{
					m_br.getWord();
					m_br.getWord();
					flags = m_br.getWord();
				}
				setChartType((flags & 1) != 0 ? (short) 9 : (short) 8, false, false);
				break;
			}
			case 4193: // bar of pie, pie of pie
				setChartType((short) 10, false, false);
				break;
			case 4158: // radar
				setChartType((short) 11, false, false);
				break;
			case 4160: // filled radar
				setChartType((short) 12, false, false);
				break;
			case 4154: // 3-D
				m_b3D = true;
				break;
			default:
				break;
		}
	}
}
