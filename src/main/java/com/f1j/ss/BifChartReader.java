package com.f1j.ss;

import com.f1j.chart.AxesImpl;
import com.f1j.chart.AxisImpl;
import com.f1j.chart.BackDropImpl;
import com.f1j.chart.Fill;
import com.f1j.chart.LineStyle;
import com.f1j.chart.Marker;
import com.f1j.chart.SeriesImpl;
import com.f1j.chart.ValueScaleImpl;
import com.f1j.paint.Palette;
import com.f1j.util.ValueFormat;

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
 * title, the type of the first chart group (stacked, percent) and whether the chart is 3-D. Of
 * the axes, their titles, value scales, number formats, lines and gridlines are read; of the
 * formats, the frames of the chart, plot area and legend and each series' line, fill, marker and
 * data label type; and the legend's placement. What is read of the plot is applied once the
 * chart's type is set, as setting the type sets up the axes and series anew. The formats of
 * single data points and the texts of data labels keep the chart's defaults.
 */
class BifChartReader extends BifChart
{
	private final BifBookReader m_br;

	// the begin/end block depth of the record being read
	private int m_nBlockDepth;
	// the series whose records are read, and the block depth of its SERIES record
	private FcChartRangeData.SeriesData m_series;
	/**
	 * -1 means no series is open. At an end record the depth is compared with this value to close
	 * the series.
	 */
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
	// the axis set (AXISPARENT) and the axis (AXIS) whose records are read
	private int m_nAxes;
	private short m_sAxisType = -1;
	// the block depth of the legend's record while its records are read; a plot area record seen
	private int m_nLegendDepth = -1;
	private boolean m_bPlotArea;
	private boolean m_bLegend;
	private short m_sLegendPlacement = 7;
	// where the next line, area, marker format and attached label read go (null: nowhere)
	private java.util.function.Consumer<LineStyle> m_lineTarget;
	private java.util.function.Consumer<Fill> m_fillTarget;
	private java.util.function.Consumer<Marker> m_markerTarget;
	// what is set on the plot once the chart type is set
	private final java.util.ArrayList<PlotTask> m_plotTasks = new java.util.ArrayList<PlotTask>();
	// the series whose data format records are read (-1: none)
	private int m_nFormatSeries = -1;

	/**
	 * Something read that is set on the plot once the chart type is set.
	 */
	private interface PlotTask
	{
		void run() throws Exception;
	}

	BifChartReader(FcChartImpl chartImpl, BifBookReader bookReader, boolean isSheet)
	{
		super(chartImpl, isSheet);
		m_br = bookReader;
		m_bBiff8 = bookReader.getBiffVersion() >= 8;
		m_bExcel = !bookReader.isF1File();
	}

	void read() throws Exception
	{
		// A chart sheet's BOF record was already read with the sheet. An embedded chart must start
		// with its own BOF record, or the file counts as corrupt.
		if (!m_bIsSheet)
		{
			m_br.readChartRecord();
			if (m_br.getRecordType() != 2057)
				BifReader.throwCorruptFile();
		}

		// nDepth counts nested BOF records, whose records are skipped up to their EOF. The EOF
		// record at depth 0 ends the chart.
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
		// This runs only after every record is read, because setting the chart type sets up the
		// axes and series anew.
		applyData();
	}

	/**
	 * Puts the series, link range and title read into the chart's range data, and gives the
	 * chart the type read.
	 */
	private void applyData() throws Exception
	{
		if (m_fcChart.isRangeData())
		{
			FcChartRangeData data = m_fcChart.getRangeData();
			if (m_linkFormula != null)
			{
				// The rows flag is taken only together with a link range.
				data.m_linkRange.setFormula(m_linkFormula);
				data.m_bSeriesInRows = m_bSeriesInRows;
			}
			// A title formula wins over title text.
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
			// Type 5 is the combination that setChartType makes from groups of different types; no
			// single plot group takes stacking then.
			if (m_sChartType != 5)
			{
				com.f1j.chart.PlotGroupImpl plotGroup = m_plot.getPrimaryAxes().makePlotGroup(m_sChartType);
				// Percent implies stacked.
				plotGroup.m_bStacked = m_bStacked || m_bPercent;
				plotGroup.m_bPercent = m_bPercent;
			}
		}
		if (m_b3D)
			m_plot.set3Dimensional(true, false);
		// the series of the range data, so their formats can be set; the data's validation
		// later finds them there
		if (m_fcChart.isRangeData())
			m_plot.setSeriesCount(m_fcChart.getRangeData().getSeriesCount());
		// Tasks run in record order, so a later record for the same target overrides an earlier
		// one.
		for (PlotTask task : m_plotTasks)
			task.run();
		// the legend is written only when it is shown; placement 7 stands for a manual layout
		m_chart.m_legend.setVisible(m_bLegend);
		if (m_bLegend && m_sLegendPlacement != 7)
			m_chart.m_legend.setPlacement(m_sLegendPlacement);
	}

	/**
	 * The axis of a type of an axis set, or null when the plot has no such set.
	 */
	private AxisImpl getAxis(int nAxes, short sType)
	{
		// A task for a missing secondary axis set finds null and does nothing.
		if (nAxes >= m_plot.getAxesCount())
			return null;
		AxesImpl axes = m_plot.getAxesImpl(nAxes);
		return sType == 0 ? axes.getXAxisImpl() : sType == 1 ? axes.getYAxisImpl() : axes.getZAxisImpl();
	}

	private SeriesImpl getSeries(int nSeries)
	{
		return nSeries < m_plot.getSeriesCount() ? m_plot.getSeriesImpl(nSeries) : null;
	}

	/**
	 * Where the line and area formats that follow a frame record go: the frame of a text is
	 * passed over; that of the legend, the plot area (after a plot area record) or the chart.
	 */
	private void setFrameTargets(boolean bShadow)
	{
		final int nFrame;
		// Frames inside a text are ignored. A frame at block depth 1 that is not the legend's or
		// the plot area's belongs to the chart; deeper frames are dropped.
		if (m_nTextDepth >= 0)
			nFrame = -1;
		else if (m_nLegendDepth >= 0)
			nFrame = 0;
		else if (m_bPlotArea)
			nFrame = 1;
		else
			nFrame = m_nBlockDepth == 1 ? 2 : -1;
		// The plot area flag covers only the next frame.
		m_bPlotArea = false;
		clearTargets();
		if (nFrame < 0)
			return;
		m_lineTarget = line -> {
			if (line == null)
				return;
			BackDropImpl backDrop = getFrame(nFrame);
			backDrop.m_line.init(line);
			backDrop.m_line.setShadow(bShadow);
		};
		m_fillTarget = fill -> getFrame(nFrame).m_fill.copy(fill, null);
	}

	private BackDropImpl getFrame(int nFrame)
	{
		return nFrame == 0 ? m_chart.m_legend : nFrame == 1 ? m_plot.m_label : m_chart.m_label;
	}

	private void clearTargets()
	{
		m_lineTarget = null;
		m_fillTarget = null;
		m_markerTarget = null;
		m_nFormatSeries = -1;
	}

	/**
	 * A color as written: its red, green and blue, and (Excel 97) its palette index, indices
	 * below 8 written 64 higher. An index that does not give the color written stood for a color
	 * outside the palette.
	 */
	private int readColor(int rgb, int nIndex)
	{
		// A palette index of 66 is read as 2.
		if (nIndex >= 64 && nIndex < 72)
			nIndex -= 64;
		// The index is kept only if the palette still gives the written RGB; otherwise the exact
		// RGB is used.
		if (Palette.isPaletteColor(nIndex) && (m_palette.getRGB(nIndex) & 0xFFFFFF) == rgb)
			return nIndex;
		return Palette.getActualRGB(Palette.getRValue(rgb), Palette.getGValue(rgb), Palette.getBValue(rgb));
	}

	private int readRGB() throws Exception
	{
		int r = m_br.get();
		int g = m_br.get();
		int b = m_br.get();
		// The fourth byte is read only to move past it.
		m_br.get();
		return Palette.RGB(r, g, b);
	}

	/**
	 * A LINEFORMAT record, or null for the line of a hidden axis.
	 */
	private LineStyle readLineFormat() throws Exception
	{
		int rgb = readRGB();
		int nStyle = m_br.getShort();
		int nWeight = m_br.getShort();
		int flags = m_br.getWord();
		// The Excel 5 layout has no palette index; -1 makes readColor use the RGB.
		int nIndex = m_bBiff8 ? m_br.getWord() : -1;
		if ((flags & 8) != 0)
			return null;
		LineStyle line = new LineStyle();
		if ((flags & 1) != 0)
			line.setAuto();
		else
			line.set(m_bExcel ? LineStyle.excelToPenStyle(nStyle) : nStyle, readColor(rgb, nIndex),
					m_bExcel ? LineStyle.excelToPenWeight(nWeight) : nWeight, false);
		return line;
	}

	private Fill readAreaFormat() throws Exception
	{
		int foreRGB = readRGB();
		int backRGB = readRGB();
		short sType = m_br.getShort();
		int flags = m_br.getWord();
		int nFore = -1;
		int nBack = -1;
		// The index words are optional; without them the colors come from the RGB.
		if (m_br.bytesLeft() >= 4)
		{
			nFore = m_br.getWord();
			nBack = m_br.getWord();
		}
		Fill fill = new Fill();
		if ((flags & 1) != 0)
			fill.setAuto();
		else
			fill.set(sType, readColor(foreRGB, nFore), readColor(backRGB, nBack));
		fill.setInvertNegative((flags & 2) != 0);
		return fill;
	}

	private Marker readMarkerFormat() throws Exception
	{
		int foreRGB = readRGB();
		int backRGB = readRGB();
		Marker marker = new Marker();
		marker.m_sStyle = m_br.getShort();
		int flags = m_br.getWord();
		int nFore = -1;
		int nBack = -1;
		// A size of -1 leaves the series' marker size as it is.
		marker.m_iSize = -1;
		if (m_bBiff8)
		{
			nFore = m_br.getWord();
			nBack = m_br.getWord();
			marker.m_iSize = m_br.getInt();
		}
		// Flags 32 and 16 mean no foreground and no background, stored as -1.
		marker.m_iForeground = (flags & 32) != 0 ? -1 : readColor(foreRGB, nFore);
		marker.m_iBackground = (flags & 16) != 0 ? -1 : readColor(backRGB, nBack);
		marker.m_bAuto = (flags & 1) != 0;
		return marker;
	}

	/**
	 * The data label type of an ATTACHEDLABEL record: one bit a type, as written.
	 */
	private short readAttachedLabel() throws Exception
	{
		int flags = m_br.getWord();
		// The bits are checked in this order and the first one set wins: flags 0x06 give 10.
		if ((flags & 4) != 0)
			return 10;
		if ((flags & 2) != 0)
			return 8;
		if ((flags & 1) != 0)
			return 4;
		if ((flags & 16) != 0)
			return 2;
		return (short) ((flags & 32) != 0 ? 16 : 0);
	}

	/**
	 * The formula of an AI record: an index into the file's formula table in newer native files,
	 * else its length and tokens.
	 */
	private CalcFormula readAIFormula() throws Exception
	{
		// Native files from version 1793 keep the formula in the file's formula table.
		if (m_br.getF1Version() >= 1793)
			return m_br.readFormulaFromIndex(0);
		int cce = m_br.getWord();
		// A formula of length 0 means no link.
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
		else if (m_nTextDefault < 0 && (m_nObjectLink == 2 || m_nObjectLink == 3) && m_sAxisType >= 0
				&& m_fcChart.isRangeData())
		{
			// the title of the axis read last (2: value axis, 3: category axis)
			final int nAxes = m_nAxes;
			final short sType = m_sAxisType;
			final CalcFormula formula = m_textFormula;
			final String text = m_text;
			m_plotTasks.add(() -> {
				FcChartRangeData data = m_fcChart.getRangeData();
				FcChartRangeData.CalcData title = data.checkAxisTitle(sType, nAxes);
				data.checkAxisTitleOrientation(sType, nAxes);
				if (formula != null)
					title.setFormula(formula);
				else if (text != null)
					title.setValueAsText(text);
			});
		}
		// From here on, AI and series text records go to the open series again.
		m_nTextDepth = -1;
	}

	/**
	 * The value of a 16.16 fixed point number.
	 */
	static double int2FixedPoint(int value)
	{
		// 0x00018000 gives 1 + 32768/65536 = 1.5. The shift keeps the sign, so 0xFFFFFFFF gives -1
		// + 65535/65536.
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
			case 51: // print size; reading it leaves the never-set flag as it was
			{
				// m_bNew is saved and restored around setPrintSize, so the flag ends as it was
				// before this record.
				boolean bNew = printInfo.m_bNew;
				printInfo.setPrintSize(m_br.getShort());
				printInfo.m_bNew = bNew;
				break;
			}
			case 4164: // sheet properties
			{
				int flags = m_br.getWord();
				// Flag 2 plots visible cells only. A clear flag 4 means the chart sizes with the
				// window.
				m_fcChart.m_bPlotVisibleValuesOnly = (flags & 2) != 0;
				m_fcChart.m_bSizeWith = (flags & 4) == 0;
				// Only longer records carry the empty values type.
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
				// The end record closes whichever series, text or legend opened at this depth.
				m_nBlockDepth--;
				if (m_nBlockDepth == m_nSeriesDepth)
				{
					m_series = null;
					m_nSeriesDepth = -1;
				}
				if (m_nBlockDepth == m_nTextDepth)
					endText();
				if (m_nBlockDepth == m_nLegendDepth)
					m_nLegendDepth = -1;
				break;
			case 4099: // series
				// Series are kept only for range data. Otherwise m_series stays null, their AI
				// records are dropped, and m_nSeriesCount does not grow.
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
				// Only reference type 2 keeps its formula.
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
				// Two bytes are skipped, then a one-byte length gives the string.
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
				// A default text record applies only to the next text record.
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
				// Flag 1 makes bars (4) instead of columns (0).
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
				// Without the type field the chart is an area chart (2); a type of 3 is a step
				// chart.
				short sType = m_br.bytesLeft() >= 2 ? m_br.getShort() : (short) 2;
				setChartType(sType == 3 ? (short) 3 : (short) 2, (flags & 1) != 0, (flags & 2) != 0);
				break;
			}
			case 4121: // pie, or doughnut
			{
				m_br.getWord();
				int nDoughnut = m_br.getWord();
				// A doughnut hole size above 0 makes a doughnut.
				setChartType(nDoughnut > 0 ? (short) 7 : (short) 6, false, false);
				break;
			}
			case 4123: // scatter, or bubble
			{
				int flags = 0;
				// Short records have no flags and read as scatter.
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
			case 4161: // axis parent: an axis set
				m_nAxes = m_br.getWord();
				// The axis type is reset, so texts before the next axis record do not become axis
				// titles.
				m_sAxisType = -1;
				break;
			case 4125: // axis
				m_sAxisType = m_br.getShort();
				// Targets are cleared, so formats after an axis go only where a following axis
				// line format record sends them.
				clearTargets();
				break;
			case 4127: // value range
			{
				final double dMin = m_br.getDouble();
				final double dMax = m_br.getDouble();
				final double dMajor = m_br.getDouble();
				final double dMinor = m_br.getDouble();
				final double dCross = m_br.getDouble();
				final int flags = m_br.getWord();
				final int nAxes = m_nAxes;
				final short sType = m_sAxisType;
				// The task is deferred because the axes exist only once the type is set. A missing
				// axis, or an axis without a value scale, takes nothing.
				m_plotTasks.add(() -> {
					AxisImpl axis = getAxis(nAxes, sType);
					if (axis == null || !(axis.m_scale instanceof ValueScaleImpl))
						return;
					ValueScaleImpl scale = axis.getValueScaleImpl();
					scale.m_bAutoMin = (flags & 1) != 0;
					scale.m_bAutoMax = (flags & 2) != 0;
					scale.m_bAutoMajor = (flags & 4) != 0;
					scale.m_bAutoMinor = (flags & 8) != 0;
					scale.m_bAutoIntersection = (flags & 16) != 0;
					scale.m_bLogarithmic = (flags & 32) != 0;
					scale.m_bReverseOrder = (flags & 64) != 0;
					// the X axis of a secondary set is written hidden, its cross-at-max flag inverted
					scale.m_bCrossMax = ((flags & 128) != 0) != (sType == 0 && nAxes != 0);
					if (!scale.m_bAutoMin)
						scale.m_dMinimum = dMin;
					if (!scale.m_bAutoMax)
						scale.m_dMaximum = dMax;
					if (!scale.m_bAutoMajor)
						scale.m_dMajorUnit = dMajor;
					if (!scale.m_bAutoMinor)
						scale.m_dMinorUnit = dMinor;
					if (!scale.m_bAutoIntersection)
						scale.m_dIntersection = dCross;
				});
				break;
			}
			case 4174: // number format of the axis labels
			{
				int nFormat = m_br.getWord();
				// An index beyond the book's formats is ignored.
				final ValueFormat format = nFormat < m_br.m_book.m_valFormats.getSize() ? m_br.m_book.getValueFormat(nFormat) : null;
				final int nAxes = m_nAxes;
				final short sType = m_sAxisType;
				if (format != null)
					m_plotTasks.add(() -> {
						AxisImpl axis = getAxis(nAxes, sType);
						if (axis != null)
						{
							axis.m_labels.m_valueFormat = format;
							axis.m_labels.m_bValueFormatLinked = false;
						}
					});
				break;
			}
			case 4129: // axis line format: the line (0), major (1) and minor (2) gridlines, walls
			{ // or floor (3) of the axis read last; its line format follows
				final int nLine = m_br.getWord();
				final int nAxes = m_nAxes;
				final short sType = m_sAxisType;
				clearTargets();
				m_lineTarget = line -> {
					AxisImpl axis = getAxis(nAxes, sType);
					if (axis == null)
						return;
					// A hidden line hides only the axis line itself; a hidden gridline keeps its
					// default.
					if (nLine == 0 && line == null)
						axis.m_bVisible = false;
					else if (line != null)
						(nLine == 0 ? axis.m_line : nLine == 1 ? axis.m_majorGrid.m_line : nLine == 2
								? axis.m_minorGrid.m_line : sType == 0 ? m_plot.m_walls.m_line : m_plot.m_floor.m_line).init(line);
				};
				// Only walls and floor take a fill: the walls for axis type 0, the floor
				// otherwise.
				if (nLine == 3)
					m_fillTarget = fill -> (sType == 0 ? m_plot.m_walls : m_plot.m_floor).m_fill.copy(fill, null);
				break;
			}
			case 4124: // chart line: drop, high-low and series lines
				// The formats of these lines are not read. Targets are cleared so those formats do
				// not reach an earlier target.
				clearTargets();
				break;
			case 4149: // plot area: the frame that follows is the plot area's
				m_bPlotArea = true;
				break;
			case 4146: // frame
				// A frame type of 4 gives the frame line a shadow.
				setFrameTargets(m_br.getWord() == 4);
				break;
			case 4117: // legend
				// The 16 bytes before the placement byte are skipped.
				m_br.skip(16);
				m_sLegendPlacement = (short) m_br.get();
				m_bLegend = true;
				m_nLegendDepth = m_nBlockDepth;
				break;
			case 4102: // data format: of a whole series (point 0xFFFF) or of one point
			{
				int nPoint = m_br.getWord();
				m_br.getWord();
				final int nSeries = m_br.getWord();
				clearTargets();
				// the series of error bars and trend lines give series number 0
				if (m_series == null || nPoint != 0xFFFF || nSeries != m_nSeriesCount - 1)
					break;
				m_nFormatSeries = nSeries;
				m_lineTarget = line -> {
					if (line != null && getSeries(nSeries) != null)
						getSeries(nSeries).m_backDrop.m_line.init(line);
				};
				m_fillTarget = fill -> {
					if (getSeries(nSeries) != null)
						getSeries(nSeries).m_backDrop.m_fill.copy(fill, null);
				};
				m_markerTarget = marker -> {
					SeriesImpl series = getSeries(nSeries);
					if (series == null)
						return;
					series.m_marker.m_sStyle = marker.m_sStyle;
					series.m_marker.m_iForeground = marker.m_iForeground;
					series.m_marker.m_iBackground = marker.m_iBackground;
					series.m_marker.m_bAuto = marker.m_bAuto;
					if (marker.m_iSize >= 0)
						series.m_marker.m_iSize = marker.m_iSize;
				};
				break;
			}
			case 4103: // line format
			{
				final LineStyle line = readLineFormat();
				// Each target takes one record, so a second line format goes nowhere.
				final java.util.function.Consumer<LineStyle> target = m_lineTarget;
				m_lineTarget = null;
				if (target != null)
					m_plotTasks.add(() -> target.accept(line));
				break;
			}
			case 4106: // area format
			{
				final Fill fill = readAreaFormat();
				final java.util.function.Consumer<Fill> target = m_fillTarget;
				m_fillTarget = null;
				if (target != null)
					m_plotTasks.add(() -> target.accept(fill));
				break;
			}
			case 4105: // marker format
			{
				final Marker marker = readMarkerFormat();
				final java.util.function.Consumer<Marker> target = m_markerTarget;
				m_markerTarget = null;
				if (target != null)
					m_plotTasks.add(() -> target.accept(marker));
				break;
			}
			case 4189: // series format: (native files) a bar series drawn as a line
			{
				m_br.getWord();
				// Excel files always get false. In a native file the flag word is read only if two
				// bytes remain.
				final boolean bBarAsLine = !m_bExcel && m_br.bytesLeft() >= 2 && (m_br.getWord() & 1) != 0;
				final int nSeries = m_nFormatSeries;
				// A format is taken only after a data format record that accepted a series;
				// otherwise it is dropped.
				if (nSeries >= 0)
					m_plotTasks.add(() -> {
						if (getSeries(nSeries) != null)
							getSeries(nSeries).m_bBarAsLine = bBarAsLine;
					});
				break;
			}
			case 4108: // attached label: the data label type of a series
			{
				final short sLabelType = readAttachedLabel();
				final int nSeries = m_nFormatSeries;
				if (nSeries >= 0)
					m_plotTasks.add(() -> {
						if (getSeries(nSeries) != null)
							getSeries(nSeries).m_dataLabel.getStyleImpl().m_sType = sLabelType;
					});
				break;
			}
			default:
				break;
		}
	}
}
