/*
 * Builds a chart from an XML description read from an input stream, writing into the chart, plot
 * and data source objects held by the XMLChartBase hierarchy. readSetupInfo reads only the size,
 * type, DPI and locale attributes into an XMLSetupInfo. read passes the document element to
 * readChart, which sends each child to a reader for the plot, title, legend or chart format; the
 * plot reader in turn fills series, axes, plot groups and 3-D settings. Attribute strings become
 * internal codes through lookup helpers over the XMLConstants value lists, with unrecognised
 * values falling back to defaults, and colors become palette indexes. Format and data label nodes
 * for single data points are collected in m_xmlFormats while one series is read and are applied
 * once that series' children are done. The legend is deferred until everything else is read, and
 * m_sLastChartType records the first series type so that a later, different type switches the
 * chart to a mixed type.
 */
package com.f1j.chart;

import com.f1j.paint.FillFormat;
import com.f1j.paint.Font;
import com.f1j.paint.FontBasis;
import com.f1j.paint.MFTextStyle;
import com.f1j.util.DateTime;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.ObjectArray;
import com.f1j.util.StringParser;
import com.f1j.util.Value;
import com.f1j.util.ValueFormat;
import com.f1j.xml.dom.Element;
import com.f1j.xml.dom.Node;
import com.f1j.xml.dom.NodeList;

import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * The document, the attribute getters, the palette and the m_chart, m_plot and m_datasource
 * targets that every reader writes into come from the XMLChartBase hierarchy.
 */
public class XMLReader extends XMLChartBase {

	// container for 'format' nodes that are referencing a SeriesImpl 
	// and a data point index
	private ObjectArray m_xmlFormats = new ObjectArray(XMLFormat.class);

	// chart type for chart
	private short m_sLastChartType;

	/**
	 * Constructs a default XML reader
	 */
	public XMLReader() {
	}

	/**
	 * Passes reinit as false, so the chart is bound and cleared right away and read can be called
	 * next.
	 */
	public XMLReader(Chart impl) {
		init(impl, false);
	}

	/**
	 * After the base class binds the chart, the chart, its default font basis and the data source
	 * are all reset, and font scaling and selections are switched off, so every read begins from
	 * an emptied chart and data source.
	 */
	public void init(Chart chart, boolean reinit) {
		super.init(chart, reinit);

		m_chart.init(false);
		m_chart.setAllowFontScale(false);
		m_chart.setAllowSelections(false);
		m_chart.clearDefaultFontBasis();
		m_datasource.clear();
	}

	public void uninit() {
		// The formats read refer to the chart's series: they go with the chart.
		m_xmlFormats.setSize(0, true);
		super.uninit();
	}

	/**
	 * Does not build the chart. Starts from the XMLSetupInfo.init defaults and returns them
	 * unchanged when initDocument reports failure. Each attribute that is missing keeps the value
	 * it already has, so if both header elements are present, the later one in the document
	 * decides the shared fields such as digit substitution and the two locales.
	 */
	public XMLSetupInfo readSetupInfo(InputStream is) throws F1Exception {
		XMLSetupInfo impl = new XMLSetupInfo();
		impl.init();
		if (initDocument(is)) {
			Element xelChart = getDocumentElement();
			NodeList cl = xelChart.getChildNodes();
			Node node;

			final int size = cl.getLength();
			for (int i = 0; i < size; i++) {
				node = cl.item(i);
				String nodeName = node.getNodeName();
				// Only chartElementList positions 5 and 3 matter here, and they spell the locale
				// attributes differently: position 5 uses "ui" and "format", position 3 uses
				// "uilocale" and "formatlocale". Every other child is skipped.
				switch (XMLConstants.chartElementList.find(nodeName)) {
					case 5 :
						impl.m_sDigitSubstitution = (short) getIntegerAttribute(node, "digitsubstitution", impl.m_sDigitSubstitution);
						impl.m_strUILocale = getStringAttribute(node, "ui", impl.m_strUILocale);
						impl.m_strFormatLocale =
							getStringAttribute(node, "format", impl.m_strFormatLocale);
						break;
					case 3 :
						impl.m_iWidth = getIntegerAttribute(node, "width", impl.m_iWidth);
						impl.m_iHeight = getIntegerAttribute(node, "height", impl.m_iHeight);
						impl.m_iType = getIntegerAttribute(node, "type", impl.m_iType);
						impl.m_iXDPI = getIntegerAttribute(node, "xdpi", impl.m_iXDPI);
						impl.m_iYDPI = getIntegerAttribute(node, "ydpi", impl.m_iYDPI);
						impl.m_sDigitSubstitution =
							(short) getIntegerAttribute(node, "digitsubstitution", impl.m_sDigitSubstitution);
						impl.m_strUILocale = getStringAttribute(node, "uilocale", impl.m_strUILocale);
						impl.m_strFormatLocale =
							getStringAttribute(node, "formatlocale", impl.m_strFormatLocale);
						break;
				} // end switch
			} // end for

		}
		return impl;
	}

	/**
	 * readChart runs only when initDocument reports success; otherwise the chart keeps whatever
	 * state init left it in.
	 */
	public void read(InputStream is) throws F1Exception {
		if (initDocument(is)) {
			readChart();
		}
	}

	/**
	 * Reads a Chart from an XML Document source
	 */
	private void readChart() {

		// This resets the type tracker so that the first series presentation read below fixes the
		// chart type through checkChartType.
		m_sLastChartType = -1;
		ExtendedFeatures x = m_chart.getExtendedFeatures();
		Element xelChart = getDocumentElement();
		String attrname = "name";
		// A missing name or description is passed on as null rather than as an empty string.
		String name = getStringAttribute(xelChart, attrname, null);
		x.setName(name);
		String description = getStringAttribute(xelChart, "description", null);
		x.setDescription(description);
		// The same m_bJavaChart flag also changes how colors are matched in getPaletteIndexOrRGB
		// and how label wrapping is set in readDataLabelPresentation.
		if (m_bJavaChart) {
			x.initJavaCharts();
		}
		m_chart.m_bAntiAliasing = getBooleanAttribute(xelChart, "antialias", false);

		// Only the node is remembered for the legend, so it can be read after the loop. If the
		// document has several legend elements, the last one wins.
		Node xnRead, nodelegend = null;
		NodeList cl = xelChart.getChildNodes();
		final int size = cl.getLength();

		// set up plot for data labels
		m_plot.m_dataLabelLines.m_line.setStyle(255);

		// Children are dispatched by their position in chartElementList. Positions 0, 2, 4, 6 and
		// 7 are handled; all others, including the header elements that readSetupInfo reads, are
		// ignored here.
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			String nodeName = xnRead.getNodeName();
			switch (XMLConstants.chartElementList.find(nodeName)) {
				case 0 :
					// extended features
					x.setCommentNode(xnRead);
					break;
				case 2 :
					// The chart-level format sends its fill, font and line to the chart label.
					// Alignment and value format children are dropped because their targets are
					// null.
					final LabelImpl textureImpl = m_chart.m_label;
					readFormat(xnRead, null /* alignment */, textureImpl, /* backdrop */
					textureImpl /* font */
					, textureImpl.m_line /* line */
					, null /* valueformat */
					);
					m_plot.m_label.font2Default(); // reset the plot font to automatic
					break;
				case 6 :
					readPlot(xnRead);
					break;
				case 4 :
					nodelegend = xnRead;
					break;
				case 7 :
					TitleImpl titleImpl = m_chart.m_title;
					// The title text is not stored on the TitleImpl. It goes to the data source as
					// a Value, and that Value is null when the title has no text.
					Value textValue = readTitle(xnRead, titleImpl);
					m_datasource.setTitleValue(textValue);
					break;
			}
		}

		// the legend is read after all other elements
		if (nodelegend != null) {
			// Legend items find series, data points and trend lines by id and can copy series fill
			// colors into their fonts. Reading the legend after the plot means those objects
			// already hold the types and formats from the plot element.
			readLegend(nodelegend);
		}

		// cause a rebuild of data structures
		m_chart.m_bDataSourceNeedsValidated = true;

		// Force the model labels to update
		m_chart.invalidate(/*totalRefresh*/
 true);
	}

	/**
	 * Each attribute changes the label's style only when it maps to a usable value, and
	 * createStyleImpl is reached only in those cases or when a non-empty text child exists. The
	 * bounds child is accepted but ignored.
	 */
	void readDataLabelPresentation(Node xelDataLabel, DataLabelImpl dataLabel) {

		// position
		String attr = xelDataLabel.getAttribute("position");
		// A position name that is not in the list gives -1, and the current position is then left
		// as it is.
		short sVal = getDataLabelPosition(attr);
		if (sVal != -1) {
			// Position code 11 comes from list position 10. For Java charts it turns off character
			// wrapping, but only on a label the data label already has; no label is created for
			// this.
			if (m_bJavaChart && sVal == 11 && dataLabel.hasLabel()) {
				dataLabel.getLabelImpl().m_bAllowCharacterWrap = false;
			}
			dataLabel.createStyleImpl().m_sPosition = sVal;
		}

		// type
		attr = xelDataLabel.getAttribute("type");
		// Only an attribute with no ';' tokens at all gives -1. A value made only of unrecognised
		// tokens gives 0, and that 0 is still stored as the type.
		sVal = getDataLabelType(attr);
		if (sVal != -1) {
			dataLabel.createStyleImpl().m_sType = sVal;
		}

		// separator
		attr = xelDataLabel.getAttribute("separator");
		// Unknown separator text comes back unchanged and is used as typed. An empty result leaves
		// the separator as it was.
		attr = getDataLabelSeparator(attr);
		if (attr != null && attr.length() > 0) {
			dataLabel.createStyleImpl().m_separator = attr;
		}

		// process child element nodes: <format> or <bounds> or <text>
		Node xnRead;
		NodeList cl = xelDataLabel.getChildNodes();
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			if (nodeName.equalsIgnoreCase("format")) {
				// hard-code reading of <format> as a label
				LabelImpl labelImpl = dataLabel.createLabelImpl();
				// A data label's format element always targets the label created for it, with
				// alignment, fill, font, line and value format all written to that one label.
				final LabelImpl textureImpl = labelImpl;
				readFormat(xnRead, labelImpl // alignment
				, textureImpl, // backdrop
				labelImpl // font
				, labelImpl.m_line, // line
				labelImpl // vformat
				);
			} else if (nodeName.equalsIgnoreCase("text")) {
				// Text is read untrimmed and stored without applying it as user text. An empty
				// text element gives no text and no style change.
				String sLabelText = findNodeText(xnRead, false);
				if (sLabelText != null) {
					StyleImpl styleImpl = dataLabel.createStyleImpl();
					styleImpl.setTextDirect(sLabelText, false);
				}
			} else if (nodeName.equalsIgnoreCase("bounds")) {
				// <bounds> positions are ignored; data labels are
				// moved by the position attribute only
			}
		} // end for
	}

	/**
	 * Read a <fill> element, where there should be at most one
	 * <pattern> element.
	 */
	void readFill(Node xelFill, BackDropImpl cfImpl, int iDefaultBG) {
		// The shadow flag is written whenever a fill element is read, defaulting to false, so a
		// fill without the attribute clears a shadow set earlier.
		cfImpl.m_line.setShadow(getBooleanAttribute(xelFill, "shadow", false));
		Fill fill = cfImpl.m_fill;

		// process child element nodes
		Node xnRead;
		NodeList cl = xelFill.getChildNodes();
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			if (nodeName.equalsIgnoreCase("pattern")) {
				// Every pattern child writes to the same Fill, so when several are present the
				// last one wins.
				readPattern(xnRead, fill, iDefaultBG);
			}
		} // end for
	}

	/**
	 * Read a <pattern> xml element that describes the color of a fill pattern
	 */
	private void readPattern(Node xelFill, Fill fill, int iDefaultBG) {

		// iDefaultBG is used only for a missing or unreadable bg color; an unreadable fg color
		// always falls back to palette index 0.
		final String sPattern = xelFill.getAttribute("name");
		final String sBG = xelFill.getAttribute("bg");
		final String sFG = xelFill.getAttribute("fg");

		// The names "none" and "solid" are checked before the pattern list, so they never reach
		// getPattern.
		if (sPattern.equalsIgnoreCase("none")) {
			fill.setNone();
		} else if (sPattern.equalsIgnoreCase("solid")) {
			fill.setSolid(hex2Palette(sBG, iDefaultBG), hex2Palette(sFG, 0));
		} else {

			// A name that getPattern cannot place gives the same solid fill as "solid", rather
			// than leaving the fill unchanged.
			FillFormat.EPattern ePattern = getPattern(sPattern);
			if (ePattern == null) { // none was found
				// default to solid pattern
				fill.setSolid(hex2Palette(sBG, iDefaultBG), hex2Palette(sFG, 0));
			} else { // explicit pattern declared
				// The pattern is built on the fill format of a temporary FormatImpl and then
				// copied into the target Fill by get(fill); the temporary object is not kept.
				FillFormatImpl ffi = new FormatImpl(m_chart).m_fill;
				ffi.setPattern(ePattern);
				int bgColor = hex2Palette(sBG, iDefaultBG);
				int fgColor = hex2Palette(sFG, 0);
				ffi.setBackColorIndex(bgColor);
				ffi.setForeColorIndex(fgColor);
				ffi.get(fill);
			}
		}
	}

	/**
	 * Case values follow the order of the pattern value list.
	 */
	private FillFormat.EPattern getPattern(final String pattern) {
		// Each case number is a position in patternStyleValueList, so adding or removing a name in
		// that list shifts every pattern after it. For example, position 5 gives the 50 percent
		// pattern. Positions past 47 and names not in the list return null, which readPattern
		// turns into a solid fill.
		switch (XMLConstants.patternStyleValueList.find(pattern)) {
			case 0 :
				return FillFormat.ePattern10Percent;
			case 1 :
				return FillFormat.ePattern20Percent;
			case 2 :
				return FillFormat.ePattern25Percent;
			case 3 :
				return FillFormat.ePattern30Percent;
			case 4 :
				return com.f1j.drawing.FillFormat.ePattern40Percent;
			case 5 :
				return FillFormat.ePattern50Percent;
			case 6 :
				return com.f1j.drawing.FillFormat.ePattern5Percent;
			case 7 :
				return com.f1j.drawing.FillFormat.ePattern60Percent;
			case 8 :
				return FillFormat.ePattern70Percent;
			case 9 :
				return com.f1j.drawing.FillFormat.ePattern75Percent;
			case 10 :
				return com.f1j.drawing.FillFormat.ePattern80Percent;
			case 11 :
				return com.f1j.drawing.FillFormat.ePattern90Percent;
			case 12 :
				return FillFormat.ePatternDarkDownwardDiagonal;
			case 13 :
				return FillFormat.ePatternDarkHorizontal;
			case 14 :
				return FillFormat.ePatternDarkVertical;
			case 15 :
				return com.f1j.drawing.FillFormat.ePatternDashedDownwardDiagonal;
			case 16 :
				return com.f1j.drawing.FillFormat.ePatternDashedHorizontal;
			case 17 :
				return com.f1j.drawing.FillFormat.ePatternDashedUpwardDiagonal;
			case 18 :
				return com.f1j.drawing.FillFormat.ePatternDashedVertical;
			case 19 :
				return com.f1j.drawing.FillFormat.ePatternDiagonalBrick;
			case 20 :
				return com.f1j.drawing.FillFormat.ePatternDivot;
			case 21 :
				return com.f1j.drawing.FillFormat.ePatternDottedDiamond;
			case 22 :
				return com.f1j.drawing.FillFormat.ePatternDottedGrid;
			case 23 :
				return com.f1j.drawing.FillFormat.ePatternHorizontalBrick;
			case 24 :
				return com.f1j.drawing.FillFormat.ePatternLargeCheckerBoard;
			case 25 :
				return com.f1j.drawing.FillFormat.ePatternLargeConfetti;
			case 26 :
				return com.f1j.drawing.FillFormat.ePatternLargeGrid;
			case 27 :
				return FillFormat.ePatternLightDownwardDiagonal;
			case 28 :
				return FillFormat.ePatternLightHorizontal;
			case 29 :
				return FillFormat.ePatternLightUpwardDiagonal;
			case 30 :
				return FillFormat.ePatternLightVertical;
			case 31 :
				return com.f1j.drawing.FillFormat.ePatternNarrowHorizontal;
			case 32 :
				return com.f1j.drawing.FillFormat.ePatternNarrowVertical;
			case 33 :
				return com.f1j.drawing.FillFormat.ePatternOutlinedDiamond;
			case 34 :
				return com.f1j.drawing.FillFormat.ePatternPlaid;
			case 35 :
				return com.f1j.drawing.FillFormat.ePatternShingle;
			case 36 :
				return FillFormat.ePatternSmallCheckerBoard;
			case 37 :
				return com.f1j.drawing.FillFormat.ePatternSmallConfetti;
			case 38 :
				return FillFormat.ePatternSmallGrid;
			case 39 :
				return com.f1j.drawing.FillFormat.ePatternSolidDiamond;
			case 40 :
				return com.f1j.drawing.FillFormat.ePatternSphere;
			case 41 :
				return FillFormat.ePatternTrellis;
			case 42 :
				return FillFormat.ePatternDarkUpwardDiagonal;
			case 43 :
				return com.f1j.drawing.FillFormat.ePatternWave;
			case 44 :
				return com.f1j.drawing.FillFormat.ePatternWeave;
			case 45 :
				return com.f1j.drawing.FillFormat.ePatternWideDownwardDiagonal;
			case 46 :
				return com.f1j.drawing.FillFormat.ePatternWideUpwardDiagonal;
			case 47 :
				return com.f1j.drawing.FillFormat.ePatternZigZag;
		}
		return null;
	}

	/**
	 * Color and style keep a fallback (defaultColor, or the current style), but weight does not: a
	 * linestyle element without a weight resets it to kDefaultPenWeight, range-checked between the
	 * pen weight minimum and maximum.
	 */
	void readLineStyle(Node xelLineStyle, LineStyle lineStyle, int defaultColor) {
		lineStyle.setColor(hex2Palette(xelLineStyle.getAttribute("color"), defaultColor));
		lineStyle.setStyle(getLineStyle(xelLineStyle.getAttribute("style"), lineStyle.getStyle()));
		lineStyle.setWeight(getIntegerAttributeCheckRange(xelLineStyle, "weight", Helpers.kDefaultPenWeight, Helpers.kPenWeightTwipsMin, Helpers.kPenWeightTwipsMax));
	}

	/**
	 * This maps a line style name's list position to the internal style code; for example,
	 * position 1 gives 7. A name that is not found returns defaultValue, which readLineStyle
	 * passes as the current style, so the style stays the same.
	 */
	private int getLineStyle(final String ls, int defaultValue) {
		final int result;
		switch (XMLConstants.lineStyleValueList.find(ls)) {
			case 0 :
				result = 6;
				break;
			case 1 :
				result = 7;
				break;
			case 2 :
				result = 8;
				break;
			case 3 :
				result = 3;
				break;
			case 4 :
				result = 255;
				break;
			case 5 :
				result = 1;
				break;
			default : // didn't find one.  Set to default
				result = defaultValue;
				break;
		}
		return result;
	}

	/**
	 * A marker element always turns the automatic marker off, even when all of its attributes are
	 * missing. In that case size goes to kDefaultMarkerSize while style and both colors keep their
	 * current values. A color of "none" gives -1.
	 */
	void readMarker(Node xelMarker, Marker marker) {
		marker.m_bAuto = false;
		marker.m_iSize = getIntegerAttributeCheckRange(xelMarker, "size", Helpers.kDefaultMarkerSize, Helpers.kMarkerSizeTwipsMin, Helpers.kMarkerSizeTwipsMax);
		marker.m_sStyle = getMarkerStyle(xelMarker.getAttribute("style"), marker.m_sStyle);
		marker.m_iBackground = hex2PaletteOrNoColor(xelMarker.getAttribute("bg"), marker.m_iBackground);
		marker.m_iForeground = hex2PaletteOrNoColor(xelMarker.getAttribute("fg"), marker.m_iForeground);
	}

	/**
	 * Read alignment values for the ALIGNMENT element.
	 */
	private void readAlignment(Node xelFormat, LabelImpl textureImpl) {
		// All three settings are written on every call. A missing attribute falls to the getter's
		// default branch, so an alignment element resets any part it does not name.
		MFTextStyle textStyle = textureImpl.m_textStyle;
		// horiz:
		textStyle.setHorizontalAlignment(getHorizAlignment(xelFormat.getAttribute("horiz")));
		// vert:
		textStyle.setVerticalAlignment(getVertAlignment(xelFormat.getAttribute("vert")));

		// reading order:
		textStyle.setReadingOrder(getReadingOrder(xelFormat.getAttribute("readingorder")));
	}

	/**
	 * The type attribute selects the axis: "yaxis" chooses a y axis by its index, "zaxis" chooses
	 * z axis 0, and anything else chooses x axis 0. readPlot sets the y axis count before reading
	 * its children, so the index is checked against the declared count.
	 */
	private void readAxis(Node xelAxis) {

		AxisImpl axisImpl;
		switch (getAxisType(xelAxis.getAttribute("type"))) {
			case 1 :
				final int iIndex = getIntegerAttribute(xelAxis, "index", 0);
				// An index outside the current y axis count falls back to 0; for example, with two
				// y axes an index of 3 selects axis 0.
				final int indx = getYAxisIndexChecked(iIndex);
				final YAxisImpl yImpl = m_plot.getYAxisImpl(indx);
				yImpl.m_bShowAdjacent =
					getBooleanAttribute(xelAxis, "adjacentvisible", yImpl.m_bShowAdjacent);
				yImpl.m_iLengthRatio =
					getIntegerAttributeCheckRange(xelAxis, "lengthratio", Helpers.kDefaultAxisLengthRatio, Helpers.kAxisLengthRatioMin/* min */
					, Helpers.kAxisLengthRatioMax/* max */
					);
				axisImpl = yImpl;
				break;
			case 2 :
				axisImpl = m_plot.getZAxisImpl(0);
				break;
			default :
				axisImpl = m_plot.getXAxisImpl(0);
				break;
		} // axis type
		// Visibility keeps the axis's current value when the attribute is missing, but lengthratio
		// above resets to its default.
		axisImpl.m_bVisible = getBooleanAttribute(xelAxis, "visible", axisImpl.m_bVisible);

		Node xnRead;
		final NodeList cl = xelAxis.getChildNodes();
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			// Children are matched by their position in axisElementList. Position 2 is the axis
			// format: alignment, font and value format go to the axis labels and the line goes to
			// the axis line, while fill is ignored because the backdrop is null.
			switch (XMLConstants.axisElementList.find(nodeName)) {
				case 0 :
					readAxisCategoryScale(xnRead, axisImpl);
					break;
				case 1 :
					readAxisCross(xnRead, axisImpl);
					break;
				case 3 :
					readAxisGrid(xnRead, axisImpl);
					break;
				case 4 :
					readAxisLine(xnRead, axisImpl);
					break;
				case 5 :
					readAxisTick(xnRead, axisImpl);
					break;
				case 6 :
					final short type = axisImpl.getType();
					final int index = axisImpl.getIndex();
					// The title is keyed in the data source by axis type and index. A title with
					// no text hands a null Value to setAxisTitleValue.
					Value textValue = readTitle(xnRead, axisImpl.m_title);
					m_datasource.setAxisTitleValue(type, index, textValue);
					break;
				case 7 :
					readAxisValueScale(xnRead, axisImpl);
					break;
				case 2 :
					LabelImpl xmlimpl = axisImpl.m_labels;
					readFormat(xnRead, xmlimpl /* alignment */, null, /* backdrop */
					xmlimpl /* font */
					, axisImpl.m_line /* line */
					, axisImpl.m_labels /* valueformat */
					);
					break;
			}
		}

	}

	/**
	 * This has to run before any time element is read, because readAxisTimeScale copies the
	 * category scale into the time scale. Settings made here are therefore carried over only if
	 * they are already set.
	 */
	private void readAxisCategoryScale(Node xelAxisCategoryScale, AxisImpl axisImpl) {
		SeriesScaleImpl seriesScaleImpl = axisImpl.getSeriesScaleImpl();
		final int min = Helpers.kCategoryFrequencyMin; /* min */
		final int max = Helpers.kCategoryFrequencyMax; /* max */
		final int value = getIntegerAttributeCheckRange(xelAxisCategoryScale, "tickfrequency", /*default*/
		Helpers.kDefaultCategoryFrequency, min, max);
		seriesScaleImpl.m_iTickFrequency = value;

		// A labelfrequency value switches automatic label frequency off and is checked against the
		// same range as tickfrequency. Without the attribute, the automatic setting is left as it
		// is.
		String attrlabels = xelAxisCategoryScale.getAttribute("labelfrequency");
		if (attrlabels.length() > 0) {
			seriesScaleImpl.m_bAutoLabelFrequency = false;
			seriesScaleImpl.m_iLabelFrequency = getIntegerCheckRange(attrlabels, /*default*/
			Helpers.kDefaultCategoryFrequency, min, max);
		}

		seriesScaleImpl.m_bReverseOrder =
			getBooleanAttribute(xelAxisCategoryScale, "reversed", seriesScaleImpl.m_bReverseOrder);

		// process additional serial scale child element
		readAxisScaleValues(xelAxisCategoryScale, axisImpl);

		Node xnRead;

		// process time scale nodes: 
		NodeList cl = xelAxisCategoryScale.getChildNodes();
		// The time child is handled last, after the text and value children, because it changes
		// the axis scale type and copies the category settings made above.
		int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			if (nodeName.equalsIgnoreCase("time")) {
				readAxisTimeScale(xnRead, axisImpl);
			}
		} // end for

	}

	/**
	 * When min or max is missing, it comes from the scale's own defaults rather than from its
	 * current value.
	 */
	private void readAxisCross(Node xelAxisCross, AxisImpl axisImpl) {
		ScaleImpl scaleImpl = axisImpl.m_scale;
		boolean min = getBooleanAttribute(xelAxisCross, "min", scaleImpl.getDefaultCrossMin());
		scaleImpl.m_bCrossMin = min;
		boolean max = getBooleanAttribute(xelAxisCross, "max", scaleImpl.getDefaultCrossMax());
		scaleImpl.m_bCrossMax = max;

		// between
		if (axisImpl.isCategoryScale() || axisImpl.isTimeScale()) {
			// The cast requires the scale to be a CategoryScaleImpl for both category and time
			// axes. The between flag defaults to true.
			boolean bBetween = getBooleanAttribute(xelAxisCross, "between", true);
			((CategoryScaleImpl) scaleImpl).m_bCrossBetween = bBetween;
		}

		// intersection: the element text is the crossing value
		String sVal = findNodeText(xelAxisCross, true);
		// The trimmed element text is the crossing value. If setIntersection throws an
		// F1Exception, it is discarded and the rest of the axis is still read.
		if (sVal != null) {
			double dVal = getDouble(sVal);
			try {
				scaleImpl.setIntersection(dVal, false);
			} catch (F1Exception ign) { /* ignore */
			}
		}
	}

	/**
	 * Only the case-insensitive value "major" selects the major grid, and it is the default.
	 * "Minor", a misspelling or any other text all select the minor grid.
	 */
	private void readAxisGrid(Node xelAxisGrid, AxisImpl axisImpl) {
		String attr = getStringAttribute(xelAxisGrid, "type", "major");
		final boolean bMajor = attr.equalsIgnoreCase("major");
		final LineImpl lineImpl = (bMajor) ? axisImpl.m_majorGrid : axisImpl.m_minorGrid;
		readLines(xelAxisGrid, lineImpl);
	}

	/**
	 * The index is only clamped from below, so any non-negative value goes to getAxisLineImpl as
	 * given. The infrontofpoints attribute can only move the line in front of the points; false
	 * leaves the current setting alone.
	 */
	private void readAxisLine(Node xelAxisLine, AxisImpl axisImpl) {
		int index = getIntegerAttribute(xelAxisLine, "index", 0);
		final AxisLineImpl axisLineImpl = getAxisLineChecked(axisImpl, index);
		// drawn behind data is the default
		boolean b = getBooleanAttribute(xelAxisLine, "infrontofpoints", false);

		if (b) {
			axisLineImpl.setBehindPoints(false);
		}

		// process child element nodes
		Node xnRead;
		NodeList cl = xelAxisLine.getChildNodes();
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			if (nodeName.equalsIgnoreCase("format")) {
				final LineStyle lineImpl = axisLineImpl.m_line;
				readFormat(xnRead, null /* alignment */
				, null /* backlines */
				, null /* font */
				, lineImpl /* lines */
				, null /* format */
				);
			} else if (nodeName.equalsIgnoreCase("name")) {
				// A name element without a text child hides this line's legend entry instead of
				// clearing its name.
				String name = readTextChild(xnRead);
				if (name != null) {
					axisLineImpl.setName(name);
				} else { // empty values string or <text> element, this legend entry is hidden
					LegendItemImpl legendItem = axisLineImpl.m_legendItem;
					legendItem.m_bVisible = false;
				}
			} else if (nodeName.equalsIgnoreCase("value")) {
				Value value = readValue(xnRead);
				axisLineImpl.setValue(value);
			}

		}

	}

	/**
	 * Each text or value child that has content is stored in the data source at level 0, at the
	 * slot given by its index attribute (default 0). Children whose text is empty give null and
	 * are skipped, so they never overwrite a slot.
	 */
	private void readAxisScaleValues(Node xelAxisScale, AxisImpl axisImpl) {
		Node xnRead;
		Value textValue;
		NodeList cl = xelAxisScale.getChildNodes();
		short iAxisType = axisImpl.getType();
		int iAxisIndex = axisImpl.getIndex();
		final int size = cl.getLength();

		for (int i = 0; i < size; ++i) {
			textValue = null;
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			if (nodeName.equalsIgnoreCase("text")) {
				textValue = getTextValue(findNodeText(xnRead, false));
			} else if (nodeName.equalsIgnoreCase("value")) {
				textValue = readValue(xnRead);
			}

			if (textValue != null) {
				String attrVal = "index";
				int iIndex = getIntegerAttribute(xnRead, attrVal, 0);
				m_datasource.setAxisScaleValue(iAxisType, iAxisIndex, /*level:*/
				0, iIndex, textValue);
			}
		} // end for
	}

	/**
	 * The style and labelposition attributes are always written. A missing or unknown value gives
	 * the default codes 2 and 3, so a tick element resets anything it does not name.
	 */
	private void readAxisTick(Node xelAxisTick, AxisImpl axisImpl) {

		String attr = getStringAttribute(xelAxisTick, "type", "major");
		final boolean bMajor = attr.equalsIgnoreCase("major");
		final TickImpl tickImpl = (bMajor) ? axisImpl.m_majorTick : axisImpl.m_minorTick;

		// style
		attr = xelAxisTick.getAttribute("style");
		tickImpl.m_sStyle = getTickStyle(attr);

		// position
		attr = xelAxisTick.getAttribute("labelposition");
		tickImpl.m_sLabelPosition = getTickLabelPosition(attr);
	}

	/**
	 * Dates are accepted only when DateTime.isValidDate agrees. If both are valid and min is later
	 * than max, both are dropped; equal dates are kept, unlike in the value scale, which drops max
	 * <= min.
	 */
	private void readAxisTimeScale(Node xelAxisTime, AxisImpl axisImpl) {

		CategoryScaleImpl categoryImpl = axisImpl.getCategoryScaleImpl();

		// process time scale specific nodes: 
		axisImpl.updateScaleType((short) 2);
		// The category scale is fetched before the scale type is switched to 2, so its common
		// settings can still be copied into the new time scale.
		TimeScaleImpl timeImpl = axisImpl.getTimeScaleImpl();

		// copy common serial scale data
		timeImpl.init(categoryImpl);

		// min, max
		double min = 0.0;
		double max = 0.0;
		boolean bMin = false;
		boolean bMax = false;
		String sMin = xelAxisTime.getAttribute("min");
		String sMax = xelAxisTime.getAttribute("max");
		// An invalid date leaves its flag false, so that bound stays automatic even though the
		// text was present.
		if (sMin.length() > 0) {
			min = getDouble(sMin);
			bMin = DateTime.isValidDate(min);
		}
		if (sMax.length() > 0) {
			max = getDouble(sMax);
			bMax = DateTime.isValidDate(max);
		}
		if (bMin && bMax) {
			if (min > max) {
				// invalid values, ignore these
				bMin = bMax = false;
			}
		}
		if (bMin) {
			timeImpl.m_bAutoMin = false;
			timeImpl.setMinimum(min);
		}
		if (bMax) {
			timeImpl.m_bAutoMax = false;
			timeImpl.setMaximum(max);
		}

		// base, major units
		short sBaseUnit = 0;
		short sMajorUnit = 0;
		int iBaseUnitInterval = 0;
		int iMajorUnitInterval = 0;
		boolean bBaseUnit = false;
		boolean bMajorUnit = false;
		String sBaseUnitAttr = xelAxisTime.getAttribute("baseunit");
		String sBaseUnitInterval = xelAxisTime.getAttribute("baseunitinterval");
		String sMajorUnitAttr = xelAxisTime.getAttribute("majorunit");
		String sMajorUnitInterval = xelAxisTime.getAttribute("majorunitinterval");

		// A unit is used only when both its name and its interval are given. The interval is
		// checked against 1..31999, with 1 as the default.
		if (sBaseUnitAttr.length() > 0 && sBaseUnitInterval.length() > 0) {
			bBaseUnit = true;
			sBaseUnit = getTimeUnit(sBaseUnitAttr);
			iBaseUnitInterval = getIntegerCheckRange(sBaseUnitInterval, 1, 1, 31999);
		}
		if (sMajorUnitAttr.length() > 0 && sMajorUnitInterval.length() > 0) {
			bMajorUnit = true;
			sMajorUnit = getTimeUnit(sMajorUnitAttr);
			iMajorUnitInterval = getIntegerCheckRange(sMajorUnitInterval, 1, 1, 31999);
		}

		// check valid interval sizes
		if (bBaseUnit && bMajorUnit) {
			// major unit must be longer/bigger than base unit
			if (sBaseUnit > sMajorUnit || (sBaseUnit == sMajorUnit && iBaseUnitInterval > iMajorUnitInterval)) {
				// invalid values, ignore these
				bMajorUnit = bBaseUnit = false;
			}
		}
		// set values, if okay
		if (bBaseUnit) {
			// This point is reached with both units set only if they passed the order check above.
			// For example, base code 2 with interval 1 and major code 2 with interval 3 are both
			// kept, while base interval 5 against major interval 3 drops both and leaves them
			// automatic.
			timeImpl.m_bAutoBase = false;
			timeImpl.m_sBaseUnit = sBaseUnit;
			timeImpl.m_iBaseUnitInterval = iBaseUnitInterval;
		}
		if (bMajorUnit) {
			timeImpl.m_bAutoMajor = false;
			timeImpl.m_sMajorUnit = sMajorUnit;
			timeImpl.m_iMajorUnitInterval = iMajorUnitInterval;
		}

	}

	/**
	 * Switching the scale type to 1 first means getValueScaleImpl returns the value scale that the
	 * attributes below are written to. logarithmic and reversed keep their current values when
	 * missing.
	 */
	private void readAxisValueScale(Node xelAxisScale, AxisImpl axisImpl) {

		// value scale specific nodes: logarithmic, reversed, min, max
		axisImpl.updateScaleType((short) 1);
		ValueScaleImpl valueImpl = axisImpl.getValueScaleImpl();

		boolean bLog = getBooleanAttribute(xelAxisScale, "logarithmic", valueImpl.m_bLogarithmic);
		valueImpl.m_bLogarithmic = bLog;
		boolean bReverse = getBooleanAttribute(xelAxisScale, "reversed", valueImpl.m_bReverseOrder);
		valueImpl.m_bReverseOrder = bReverse;

		// An F1Exception anywhere in this block skips the rest of it. A failing setMinimum, for
		// example, means max, major and minor are not read, but readAxisScaleValues below still
		// runs.
		try {

			// min, max
			double min = 0.0;
			double max = 0.0;
			boolean bMin = false;
			boolean bMax = false;
			String sMin = xelAxisScale.getAttribute("min");
			String sMax = xelAxisScale.getAttribute("max");

			if (sMin.length() > 0) {
				bMin = true;
				min = getDouble(sMin);
			}
			if (sMax.length() > 0) {
				bMax = true;
				max = getDouble(sMax);
			}
			// If max <= min, both bounds are dropped and stay automatic; for example, min 10 with
			// max 10 sets neither.
			if (bMin && bMax) {
				if (max <= min) {
					// invalid values, ignore these
					bMin = bMax = false;
				}
			}
			if (bMin) {
				valueImpl.m_bAutoMin = false;
				valueImpl.setMinimum(min);
			}
			if (bMax) {
				valueImpl.m_bAutoMax = false;
				valueImpl.setMaximum(max);
			}

			// major, minor units
			String major = xelAxisScale.getAttribute("major");
			String minor = xelAxisScale.getAttribute("minor");
			// Units are given in actual values and stored after conversion and rounding to scale
			// values, so the stored number may differ from the attribute, for example on a
			// logarithmic scale.
			if (major.length() > 0) {
				valueImpl.m_bAutoMajor = false;

				double maj = getDouble(major);
				valueImpl.m_dMajorUnit = valueImpl.actual2ScaleValueAPI(maj, true, /*round*/
				true);
			}

			if (minor.length() > 0) {
				valueImpl.m_bAutoMinor = false;
				double minr = getDouble(minor);
				valueImpl.m_dMinorUnit = valueImpl.actual2ScaleValueAPI(minr, true, /*round*/
				true);
			}
		} catch (F1Exception ign) { /* ignore scaling errors */
		}

		// process additional value scale child elements 
		readAxisScaleValues(xelAxisScale, axisImpl);
	}

	/**
	 * This can only set the secondary value flag, never clear it. A datapointid that is missing or
	 * out of range marks data point 0.
	 */
	private void readCustomSplit(Node xelSplit, SeriesImpl seriesImpl) {
		final int dpID = getIntegerAttribute(xelSplit, "datapointid", 0);
		final DataPointImpl dataPointImpl = getDataPointChecked(seriesImpl, dpID);
		dataPointImpl.m_bSecondaryValue = true;
	}

	/**
	 * The node passed in is a single datapoint element. Its id is clamped to 0..31999, and the
	 * series' data point count only grows: id 7 in a series of 3 points raises the count to 8, and
	 * it never shrinks.
	 */
	private void readDataPointData(Node xnSeries, SeriesImpl seriesImpl) {

		Node xnRead;
		NodeList cl = xnSeries.getChildNodes();
		int iSeriesIndex = seriesImpl.getIndex();
		final String attrVal = "id";
		final int MIN = 0, MAX = 31999;
		int idp = getIntegerAttributeCheckRange(xnSeries, attrVal, 0, MIN, MAX);
		if (idp >= m_datasource.getDataPointCount(iSeriesIndex)) {
			m_datasource.setDataPointCount(iSeriesIndex, idp + 1);
		}
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			// Non-element children such as whitespace text are skipped before their names are
			// compared.
			if (!xnRead.isTypeElement()) {
				continue;
			}

			final String nodeName = xnRead.getNodeName();

			// Slot 0 holds the y value, slot 1 the x value and slot 2 the size value. Empty text
			// stores a null value in that slot.
			if (nodeName.equalsIgnoreCase("yvalue")) {
				String val = findNodeText(xnRead, /*trim*/
				true);

				final Value domValue = getNumberValue(val);
				m_datasource.setDataPointValue(iSeriesIndex, idp, 0, domValue);

			} else if (nodeName.equalsIgnoreCase("xvalue")) {

				String val = findNodeText(xnRead, /*trim*/
				true);
				final Value domValue = getNumberValue(val);
				m_datasource.setDataPointValue(iSeriesIndex, idp, 1, domValue);
			} else if (nodeName.equalsIgnoreCase("sizevalue")) {
				String val = findNodeText(xnRead, /*trim*/
				true);
				final Value domValue = getNumberValue(val);
				m_datasource.setDataPointValue(iSeriesIndex, idp, 2, domValue);
			}
		} // end for						

	}

	/**
	 * The element text is the explosion amount. A value outside the allowed range is dropped
	 * without any message.
	 */
	private void readExplosion(Node xnExplosion, SeriesImpl seriesImpl) {
		String sVal = findNodeText(xnExplosion, true);
		if (sVal != null) {
			int iExplosion = getInteger(sVal);
			sVal = xnExplosion.getAttribute("datapointid");
			// Without a datapointid attribute, the amount goes to the plot as a whole, not to the
			// series, and is checked against the plot range; with one, it goes to that data point
			// and is checked against the data point range.
			if (sVal.length() == 0) {
				// series has explosion value
				if (iExplosion >= Helpers.kPlotExplosionMin && iExplosion <= Helpers.kPlotExplosionMax) {
					m_plot.m_iExplosion = iExplosion;
				}
			} else {
				// datapoint has explosion value
				if (iExplosion >= Helpers.kDPExplosionMin && iExplosion <= Helpers.kDPExplosionMax) {
					int iPointIndex = getInteger(sVal);
					DataPointImpl dataPointImpl = getDataPointChecked(seriesImpl, iPointIndex);
					dataPointImpl.setExplosionDirect(iExplosion /* -1..32767 */);
				}
			}
		}
	}

	/**
	 * Read a <font> element with its attributes and an optional
	 * child element <fontbasis>.
	 */
	private void readFont(Node xelFont, LabelImpl textureImpl) {

		// The font is built afresh from fixed defaults (not bold, size 200, the locale's sans
		// serif face), so a font element replaces every property it does not name rather than
		// merging with the label's current font.
		Font font = new Font(m_chart.getGroup()); // default font from chart

		// The color is applied straight away. A missing or unreadable color gives palette index 0,
		// and "auto" is also unreadable here; readFontAutoColor handles it separately.
		final int iColor = hex2Palette(xelFont.getAttribute("color"), /*default*/
		0);
		textureImpl.setFontColorIndex(iColor);
		
		textureImpl.m_iReduceFontHeight = getIntegerAttribute(xelFont, "minsize", -1);
		
		// bold: true/false
		font.m_bBold = getBooleanAttribute(xelFont, "bold", false);

		// italic: true/false
		font.m_bItalic = getBooleanAttribute(xelFont, "italic", false);

		// outline: true/false
		font.m_bOutline = getBooleanAttribute(xelFont, "outline", false);

		// shadow: true/false
		font.m_bShadow = getBooleanAttribute(xelFont, "shadow", false);

		// size:
		font.m_nHeight = getIntegerAttribute(xelFont, "size", 200);

		// Strikeout				
		font.m_bStrikeout = getBooleanAttribute(xelFont, "strikeout", false);

		// Underline			
		font.m_bUnderline = getBooleanAttribute(xelFont, "underline", false);

		// Font Name
		final Group group = this.getGroup();
		// The default face depends on the UI locale of the reader's group, so the same document
		// can give different faces under different locales.
		final String defaultDocFontSanxSerif = Locale.getDocFontSansSerif(group.getUILocale());
		font.m_name = getStringAttribute(xelFont, "face", defaultDocFontSanxSerif);

		// process child elements of the Font
		//    the FontBasis object
		Node xnRead;
		NodeList cl = xelFont.getChildNodes();
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			if (nodeName.equalsIgnoreCase("fontbasis")) {
				// fontbasis:
				readFontBasis(xnRead, font);
			}
		}

		// The label's font is set only after the fontbasis children have been read, so the basis
		// is part of the font passed to makeFont.
		textureImpl.setFont(textureImpl.makeFont(font));
	}

	/**
	 * Both sides are clamped to 0..32767 with a default of 0, so the cast to short keeps the value
	 * unchanged.
	 */
	private void readFontBasis(Node xelFontBasis, Font font) {
		FontBasis basis = font.createFontBasis();
		final String w = "width";
		basis.m_sWidth = (short) getIntegerAttributeCheckRange(xelFontBasis, w, 0/*def*/
		, 0/*min*/
		, 32767/*max*/
		);
		final String h = "height";
		basis.m_sHeight = (short) getIntegerAttributeCheckRange(xelFontBasis, h, 0/*def*/
		, 0/*min*/
		, 32767/*max*/
		);
	}

	/**
	 * Looks two levels deep, at format then font, for color="auto" and copies the owner's fill
	 * color into either the data label font or the legend item font. The series is used when it is
	 * non-null, otherwise the data point, so callers must pass one of the two. Any other color
	 * value is left to readFont.
	 */
	void readFontAutoColor(Node xelFormat, SeriesImpl seriesImpl, DataPointImpl dataPointImpl, boolean bDataLabel) {
		// process child element nodes: <format>
		Node xnRead, xnFormat;
		NodeList cl = xelFormat.getChildNodes();
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			if (nodeName.equalsIgnoreCase("format")) {
				xnFormat = xnRead;
				NodeList clFormat = xnFormat.getChildNodes();
				final int size2 = clFormat.getLength();
				for (int j = 0; j < size2; ++j) {
					xnRead = clFormat.item(j);
					final String nodeName2 = xnRead.getNodeName();
					if (nodeName2.equalsIgnoreCase("font")) {
						// color:
						String sVal = xnRead.getAttribute("color");
						// The match is case-insensitive, so "Auto" also triggers the copy.
						if (sVal.equalsIgnoreCase("auto")) {
							if (bDataLabel) {
								if (seriesImpl == null) {
									dataPointImpl.fillColor2DataLabelFont();
								} else {
									seriesImpl.fillColor2DataLabelFont();
								}
							} else {
								if (seriesImpl == null) {
									dataPointImpl.fillColor2LegendItemFont();
								} else {
									seriesImpl.fillColor2LegendItemFont();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Scans a node element <format>, looking for the 
	 * objects and corresponding properties that it contains.
	 * @param xelFormat
	 * @param align is null if the node has no alignment
	 * @param backdrop is null if the node has no background
	 * @param font
	 * @param line
	 * @param format
	 */
	private void readFormat(Node xelFormat, LabelImpl align, BackDropImpl backdrop, LabelImpl font, LineStyle line, LabelImpl format) {

		// process child element nodes
		Node xnRead;
		// Each child is dispatched by its position in formatElementList. A null target makes that
		// kind of child be ignored, and this is how callers limit what a format element can
		// change, for example only the line on axis lines and trend lines.
		NodeList cl = xelFormat.getChildNodes();
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			// A fill defaults to background palette index 1 and a line to color index 0.
			// Orientation shares the alignment target, so it is ignored whenever alignment is.
			switch (XMLConstants.formatElementList.find(nodeName)) {
				case 0 :
					if (align != null) {
						readAlignment(xnRead, align);
					}
					break;
				case 1 :
					if (backdrop != null) {
						readFill(xnRead, backdrop, /*bg*/
						1/*default palette index*/
						);
					}
					break;
				case 2 :
					if (font != null) {
						readFont(xnRead, font);
					}
					break;
				case 3 :
					if (line != null) {
						readLineStyle(xnRead, line, /*default*/
						0/*index*/
						);
					}
					break;
				case 4 :
					if (align != null) {
						readOrientation(xnRead, align);
					}
					break;
				case 5 :
					if (format != null) {
						readValueFormat(xnRead, format);
					}
					break;
			}
		}
	}

	/**
	 *   The xelLegend element is read for the placement attribute
	 *   and its child elements.
	 */
	private void readLegend(Node xelLegend) {

		// The legend element is read only after the plot, so the items it names already exist.
		Node xnRead;
		LegendImpl legendImpl = m_chart.m_legend;

		// Placement
		String sValue = xelLegend.getAttribute("placement");
		final short default_placement = legendImpl.getDefaultPlacement();
		// An unknown or missing placement gives the legend's own default placement rather than
		// keeping its current one.
		short sVal = getLegendPlacement(sValue, default_placement);
		legendImpl.m_sPlacement = sVal;
		// The legend is made visible whenever a legend element is present; there is no attribute
		// here to hide it.
		legendImpl.m_bVisible = true;

		// process child element nodes: <format> / <bounds>/ <legenditem>
		NodeList cl = xelLegend.getChildNodes();
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			if (nodeName.equalsIgnoreCase("format")) {
				readFormat(xnRead, null /* alignment */, legendImpl /* backlines */
				, legendImpl /* font */
				, legendImpl.m_line /* lines */
				, null /* format */
				);
			} else if (nodeName.equalsIgnoreCase("bounds")) {
				// -- read and ignore bounds
			} else if (nodeName.equalsIgnoreCase("legenditem")) {
				readLegendItem(xnRead);
			}
		}
		// Runs after placement and all items are set, so the orientation check sees the final
		// placement.
		legendImpl.checkVertical();
	}

	/**
	 * The series id is always resolved, even for point and trend line items, because both of those
	 * are looked up inside the series. Bad ids fall back to 0 through the checked getters.
	 */
	private void readLegendItem(Node xelLegendItem) {

		// read item position
		boolean bVisible = getBooleanAttribute(xelLegendItem, "visible", /*default*/
		true);

		int iSeriesID = getIntegerAttribute(xelLegendItem, "seriesid", /*default*/
		0);
		int iPointID = getIntegerAttribute(xelLegendItem, "datapointid", /*default*/
		-1);
		int iTrendID = getIntegerAttribute(xelLegendItem, "trendlineid", /*default*/
		-1);

		LegendItemImpl legendItemImpl;

		SeriesImpl seriesImpl = getSeriesChecked(iSeriesID);

		DataPointImpl dataPointImpl = null;
		// A data point id takes precedence over a trend line id; for example, datapointid 2
		// together with trendlineid 0 selects data point 2, and the trend line id is ignored.
		if (iPointID > -1) {
			// legenditem points to data point
			dataPointImpl = getDataPointChecked(seriesImpl, iPointID);
			legendItemImpl = dataPointImpl.m_legendItem;
		} else if (iTrendID > -1) {
			// legenditem points to trendline
			TrendLineImpl tli = getTrendLineChecked(seriesImpl, iTrendID);
			legendItemImpl = tli.m_legendItem;
		} else {
			// legenditem points to series
			legendItemImpl = seriesImpl.m_legendItem;
		}

		// A hidden item skips its format children altogether. Visibility is only ever turned off
		// here, never on.
		if (bVisible) {
			// process child element nodes: <format>

			Node xnRead;
			NodeList cl = xelLegendItem.getChildNodes();
			final int size = cl.getLength();
			for (int i = 0; i < size; ++i) {
				xnRead = cl.item(i);
				final String nodeName = xnRead.getNodeName();
				if (nodeName.equalsIgnoreCase("format")) {
					readFormat(xnRead, null /* alignment */, null /* backlines */
					, legendItemImpl.createLabelImpl()/* font */
					, null /* lines */
					, null /* format */
					);
				}
			}

			// read the font auto color values
			if (dataPointImpl != null && legendItemImpl == dataPointImpl.m_legendItem) {
				// data point legend item
				final boolean DATALABEL = false;
				// The auto color copy runs only for data point and series items. A trend line item
				// matches neither branch, so "auto" has no effect on it.
				readFontAutoColor(xelLegendItem, null /*series*/
				, dataPointImpl, DATALABEL);
			} else if (legendItemImpl == seriesImpl.m_legendItem) {
				// series legend item		
				final boolean DATALABEL = false;
				readFontAutoColor(xelLegendItem, seriesImpl, null /*point*/
				, DATALABEL);
			}
		} else {
			// turn off the visible flag for the legend item
			legendItemImpl.m_bVisible = false;
		}
	}

	/**
	 * Reads a lines element into the given line object.
	 */
	private void readLines(Node xelLine, LineImpl lineImpl) {
		// Line style code 1 is set before the format is read, so a lines element with no linestyle
		// child still ends up with that style, while an explicit linestyle overrides it. This
		// replaces the code 255 that readChart sets on the plot's data label lines.
		lineImpl.m_line.setStyle(1);

		// process child element nodes: <format>
		Node xnRead;
		NodeList cl = xelLine.getChildNodes();
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			if (nodeName.equalsIgnoreCase("format")) {
				readFormat(xnRead, null /* alignment */, null /* backlines */
				, null /* font */
				, lineImpl.m_line /* lines */
				, null /* format */
				);
			}
		}

	}

	/**
	 * A single up or down bars element turns on open-close bars for the whole stock group,
	 * including the other direction.
	 */
	private void readOpenCloseBars(Node xelUpBars, StockOptionsImpl stockImpl, boolean bUp) {

		stockImpl.m_bOpenCloseBarsVisible = true;

		OpenCloseBarImpl openCloseBarImpl = (bUp) ? stockImpl.m_upBars : stockImpl.m_downBars;

		// process child element nodes: <format>
		Node xnRead;
		NodeList cl = xelUpBars.getChildNodes();
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			if (nodeName.equalsIgnoreCase("format")) {
				readFormat(xnRead, null /* alignment */, openCloseBarImpl /* backlines */
				, null /* font */
				, openCloseBarImpl.m_line /* lines */
				, null /* format */
				);
			}
		}
	}

	/**
	 * Read a orientation container type
	 */
	private void readOrientation(Node xelOrientation, LabelImpl textureImpl) {
		// Orientation always becomes explicit. The element's trimmed text, when present, takes
		// priority over its type attribute.
		MFTextStyle textStyle = textureImpl.m_textStyle;
		textStyle.setOrientationAuto(false);
		short sVal;
		int iVal;

		final String value = findNodeText(xelOrientation, /*trim*/
		true);
		// Text is read as an integer in -90..92 with a default of 0; for example, "45" gives 45.
		if (value == null) {
			// no text: the orientation is given by the type attribute
			final String saUsage = xelOrientation.getAttribute("type");
			sVal = getOrientation(saUsage);
			textStyle.setOrientationType(sVal);
		} else {
			// or is it a plain integer?		
			final int iMin = -90, iMax = 92, iDefault = 0;
			iVal = getIntegerCheckRange(value, iDefault, iMin, iMax);
			textStyle.setOrientationValue(iVal);
		}
	}

	/**
	 * The y axis count is set before any child is read, so every y axis index later checked by
	 * axes, series and plot groups is measured against the count declared here.
	 */
	private void readPlot(Node xelPlot) {
		// plot emptyvalue attribute
		short iVal = getEmptyValue(xelPlot.getAttribute("emptyvalue"));
		m_plot.m_sEmptyValuesType = iVal;

		// plot yaxiscount
		int axisCount = getIntegerAttributeCheckRange(xelPlot, "yaxiscount", /* default */
		Helpers.kDefaultYAxisCount, /* min */
		Helpers.kYAxisCountMin, /* max */
		Helpers.kYAxisCountMax);
		// The element names are matched by position in plotElementList. For most series types
		// there is one position for series presentation and one for plot group presentation;
		// position 7 is not handled.
		m_plot.setAxesCount(axisCount);

		Node xnRead;
		NodeList cl = xelPlot.getChildNodes();
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			// The order of plot children in the document matters. For example, a plot group read
			// before its series creates the group through makePlotGroup, and series types are set
			// in document order by checkChartType.
			switch (XMLConstants.plotElementList.find(nodeName)) {
				case 0 :
					readSeriesPresentation(xnRead, (short) 2);
					break;
				case 1 :
					readSeriesPlotGroupPresentation(xnRead, (short) 2);
					break;
				case 2 : // axis
					readAxis(xnRead);
					break;
				case 3 :
					readSeriesPresentation(xnRead, (short) 4);
					break;
				case 4 :
					readSeriesPlotGroupPresentation(xnRead, (short) 4);
					break;
				case 5 :
					readSeriesPresentation(xnRead, (short) 10);
					break;
				case 6 :
					readSeriesPlotGroupPresentation(xnRead, (short) 10);
					break;
				case 8 :
					readSeriesPresentation(xnRead, (short) 9);
					break;
				case 9 :
					readSeriesPlotGroupPresentation(xnRead, (short) 9);
					break;
				case 10 :
					readSeriesPresentation(xnRead, (short) 0);
					break;
				case 11 :
					readSeriesPlotGroupPresentation(xnRead, (short) 0);
					break;
				case 12 : // plot->datalines
					readLines(xnRead, m_plot.m_dataLabelLines);
					break;
				case 13 :
					readSeriesPresentation(xnRead, (short) 7);
					break;
				case 14 :
					readSeriesPlotGroupPresentation(xnRead, (short) 7);
					break;
				case 15 : // plot format
					final LabelImpl labelImpl = m_plot.m_label;
					readFormat(xnRead, /* alignment */null, labelImpl /* back */
					, null /* font */
					, labelImpl.m_line /* line */
					, null /* valueformat */
					);
					break;
				case 16 :
					readSeriesPresentation(xnRead, (short) 1);
					break;
				case 17 :
					readSeriesPlotGroupPresentation(xnRead, (short) 1);
					break;
				case 18 :
					readSeriesPresentation(xnRead, (short) 6);
					// Both the series and the group elements for type 6 set the data source to one
					// series, which discards any series count set by earlier elements.
					m_datasource.setSeriesCount(1);
					break;
				case 19 :
					readSeriesPlotGroupPresentation(xnRead, (short) 6);
					m_datasource.setSeriesCount(1);
					break;
				case 20 :
					readSeriesPresentation(xnRead, (short) 8);
					break;
				case 21 :
					readSeriesPlotGroupPresentation(xnRead, (short) 8);
					break;
				case 22 :
					readSeriesData(xnRead);
					break;
				case 23 :
					readSeriesPresentation(xnRead, (short) 3);
					break;
				case 24 :
					readSeriesPlotGroupPresentation(xnRead, (short) 3);
					break;
				case 25 : // 'stock' element
					readStockSeriesPresentation(xnRead);
					break;
				case 26 :
					readStockSeriesPlotGroupPresentation(xnRead);
					break;		
				case 27 : // 3-d view details
					readThreed(xnRead);
					break;
			} // end switch
		}
		m_plot.removeEmptyPlotGroups(); // useful if plot groups are declared with no series inside
	}

	/**
	 * The xelSeries node is read for various
	 * sets of data associated with a XML Series.
	 *    Read values  are:
	 *    a.) name
	 *    b.) series id
	 *    c.) <datapoint> sets
	 * @param xelSeries    the xml node from a Series
	 */
	private void readSeriesData(Node xelSeries) {
		// The series id falls back to 0 when it is out of range, so several bad ids all write into
		// series 0.
		Value textValue;
		Node xnRead;

		// series id:
		int iSeries = getIntegerAttribute(xelSeries, "id", /*default*/
		0);
		final SeriesImpl seriesImpl = getSeriesChecked(iSeries);

		// series name:
		String sVal = xelSeries.getAttribute("name");
		NodeList cl = xelSeries.getChildNodes();
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);

			final String nodeName = xnRead.getNodeName();
			if (nodeName.equalsIgnoreCase("datapoint")) {
				// <datapoint> details
				readDataPointData(xnRead, seriesImpl);
			} else if (nodeName.equalsIgnoreCase("name")) {
				// <name> details
				sVal = readTextChild(xnRead);
				if (sVal == null) { // empty values string or <text> element, this legend entry is hidden
					LegendItemImpl legendItem = seriesImpl.m_legendItem;
					legendItem.m_bVisible = false;
				}
			}
		} // end for

		// The name attribute is the starting value, and a name child's text replaces it. For
		// example, name="A" with <name><text>B</text></name> gives B. A name child without text
		// leaves no name and hides the legend entry; an empty result sets no name value.
		textValue = getTextValue(sVal);
		if (textValue != null) {
			m_datasource.setSeriesNameValue(seriesImpl.getIndex(), textValue);
		}
	}

	/**
	 *   Reads a series presentation element for the given series type.
	 */
	private void readSeriesPresentation(Node xelSeries, final short sERIES_TYPE) {
		// retrieve series id and yaxis index
		int iSeries = getIntegerAttribute(xelSeries, "seriesid", /*default*/
		0);
		// readStockSeriesPresentation reaches this method for each of its own children, so the
		// series found here can be one inside a stock element.
		final SeriesImpl seriesImpl = getSeriesChecked(iSeries);
		// The chart type is checked before the series type is swapped, so the chart knows about a
		// mixed type before the series changes. getDataLabelType also reads the chart's state for
		// the datalabel children below.
		checkChartType(sERIES_TYPE);
		final boolean bRealign = false;
		seriesImpl.swapType(sERIES_TYPE, bRealign);

		// series specific data retrieval
		switch (sERIES_TYPE) {
			case 0 :
			case 4 :
				readYAxisIndex(xelSeries, seriesImpl);
				// showbarsasline keeps its current value when missing, while topratio and numsides
				// reset to their defaults.
				seriesImpl.m_bBarAsLine = getBooleanAttribute(xelSeries, "showbarsasline", seriesImpl.m_bBarAsLine);
				seriesImpl.m_iTopRatio = getIntegerAttributeCheckRange(xelSeries, "topratio", Helpers.kDefault3DTopRatio, Helpers.k3DTopRatioMin, Helpers.k3DTopRatioMax);
				seriesImpl.m_iNumSides = getIntegerAttributeCheckRange(xelSeries, "numsides", Helpers.kDefault3DNumSides, Helpers.k3DNumSidesMin, Helpers.k3DNumSidesMax);
				// Side counts other than 4 become 48; for example, numsides="6" is stored as 48.
				if (seriesImpl.m_iNumSides != 4) {
					seriesImpl.m_iNumSides = 48;
				}
				break;
			case 1 :
			case 2 :
			case 3 :
			case 8 :
			case 9 :
				readYAxisIndex(xelSeries, seriesImpl);
				break;
		}

		// read and process child nodes of the xelSeries element node
		// the child nodes of interest are the <format>, <explosion> etc.
		Node xnRead;
		NodeList cl = xelSeries.getChildNodes();

		// reset the xml formats
		assureXMLFormatSize(/*size*/
		0);
		// Series-level children are applied during this loop, while data point formats and labels
		// are only queued. A data point format that appears before the series format in the
		// document is therefore still applied after it.
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();

			if (nodeName.equalsIgnoreCase("format")) {
				final String id = xnRead.getAttribute("datapointid");
				// Without a datapointid, only linestyle, marker and fill under the format element
				// are read, and each falls back to the series' own default colors.
				if (id.length() == 0) {
					// series format selected
					// iterate through <linestyle>, <marker>, <fill>
					final NodeList cl2 = xnRead.getChildNodes();
					final int size2 = cl2.getLength();
					for (int j = 0; j < size2; j++) {
						Node xnRead2 = cl2.item(j);
						final String nodeName2 = xnRead2.getNodeName();
						if (nodeName2.equalsIgnoreCase("linestyle")) {
							int defaultPenColor = seriesImpl.getDefaultPenColorPaletteIndex();
							readLineStyle(xnRead2, seriesImpl.m_backDrop.m_line, defaultPenColor);
						} else if (nodeName2.equalsIgnoreCase("marker")) {
							Marker markerImpl = seriesImpl.m_marker;
							readMarker(xnRead2, markerImpl);
						} else if (nodeName2.equalsIgnoreCase("fill")) {
							final BackDropImpl backdrop = seriesImpl.m_backDrop;
							final int defaultFill = seriesImpl.getDefaultFillColorPaletteIndex();
							readFill(xnRead2, backdrop, defaultFill);
						}
					}
				} else {
					// data point selected
					final int iPoint = getInteger(id);
					// A datapointid that is out of range selects data point 0, so the queued
					// format applies to that point.
					DataPointImpl dataPointImpl = getDataPointChecked(seriesImpl, iPoint);
					addXMLFormat(dataPointImpl, xnRead, (short) 0);
				}
			} else if (nodeName.equalsIgnoreCase("datalabel")) {
				String id = xnRead.getAttribute("datapointid");
				// A series data label gets its presentation and its auto font color straight away.
				// A data point label is queued like a point format and applied by
				// updateXMLFormats.
				if (id.length() == 0) {
					// series label selected
					Node xelDataLabel = xnRead;
					DataLabelImpl dataLabel = seriesImpl.m_dataLabel;
					readDataLabelPresentation(xelDataLabel, dataLabel);
					final boolean DATALABEL = true;
					readFontAutoColor(xelDataLabel, seriesImpl, null, DATALABEL);
				} else {
					// data point label selected
					final int iPoint = getInteger(id);
					final DataPointImpl dataPointImpl = getDataPointChecked(seriesImpl, iPoint);
					addXMLFormat(dataPointImpl, xnRead, (short) 1);
				}
			} else if (nodeName.equalsIgnoreCase("explosion")) {
				// set explosion value for the series or data point	
				Node xelExplosion = xnRead;
				readExplosion(xelExplosion, seriesImpl);

			} // custom split datapoint
			else if (nodeName.equalsIgnoreCase("customsplit")) {
				Node xelSplit = xnRead;
				readCustomSplit(xelSplit, seriesImpl);
			} else if (nodeName.equalsIgnoreCase("trendline")) {
				Node xelTrend = xnRead;
				readTrendLine(xelTrend, seriesImpl);

			}
		} // end for

		// The queued point formats are applied here, after every child of this series has been
		// read.
		updateXMLFormats();
	}

	/**
	 * The group is looked up or made for the element's y axis index and series type. Stacked and
	 * percent are combined with OR, so several elements that reach the same group can only add
	 * those settings.
	 */
	private void readSeriesPlotGroupPresentation(Node xelGroup, final short sERIES_TYPE) {

		PlotGroupImpl groupImpl = makePlotGroup(xelGroup, sERIES_TYPE);

		// plot group specific options
		switch (sERIES_TYPE) {
			case 6 :
				groupImpl.m_bPieWeighting = getBooleanAttribute(xelGroup, "weighting", /*default*/
				false);
				groupImpl.m_iFixedPieWidth = getIntegerAttribute(xelGroup, "fixedsize", /*default*/
				-1);
				groupImpl.m_iMaxPieShrinkPercent =
					getIntegerAttributeCheckRange(xelGroup, "maxshrinkpercent", /*default*/
					Helpers.kDefaultMaxPieShrinkPercent, /*min*/
					Helpers.kMaxPieShrinkPercentMin, /*max*/
					Helpers.kMaxPieShrinkPercentMax);
				readVaryColors(xelGroup, groupImpl);
				readStartAngle(xelGroup, groupImpl); // pie, doughnut
				break;
			case 0 :
			case 4 : {
				groupImpl.m_iBarGapRatio =
					getIntegerAttributeCheckRange(xelGroup, "bargapratio", Helpers.kDefaultBarGapRatio, /*min*/
					Helpers.kBarGapRatioMin, Helpers.kBarGapRatioMax/*max*/
					);
				readXGapRatio(xelGroup, groupImpl);
				readStackedPercent(xelGroup, groupImpl);
				// <serieslines> ... </serieslines>
				NodeList cl = xelGroup.getChildNodes();

				final int size = cl.getLength();
				for (int i = 0; i < size; ++i) {
					Node xnRead = cl.item(i);
					final String nodeName = xnRead.getNodeName();
					if (nodeName.equalsIgnoreCase("serieslines")) {
						readLines(xnRead, groupImpl.m_seriesLines);
					}
				}

				break;
			}
			// For types 1, 2 and 3, the stock sub-elements (bars, drop lines, high-low lines) are
			// read from the group element itself.
			case 1 :
			case 2 :
			case 3 :
				readStackedPercent(xelGroup, groupImpl);
				readStockSeriesPlotGroupPresentation(xelGroup, groupImpl);
				break;
			case 7 : 
				// get size of doughnut
				groupImpl.m_iDoughnutPercent =
					getIntegerAttributeCheckRange(xelGroup, "doughnuthole", /*default*/
					Helpers.kDefaultDoughnutHole, /*min*/
					Helpers.kDoughnutHoleMin, /*max*/
					Helpers.kDoughnutHoleMax);
				readVaryColors(xelGroup, groupImpl);
				readStartAngle(xelGroup, groupImpl); // pie, doughnut
				break;
			case 9 :
				groupImpl.m_iBubbleSize =
					getIntegerAttributeCheckRange(xelGroup, "bubblesize", /*default*/
					Helpers.kDefaultBubbleSize, /*min*/
					Helpers.kBubbleSizeMin, /*max*/
					Helpers.kBubbleSizeMax);
				break;
			case 10 : { // bop pop group
				BopPopProperties bopPopImpl = groupImpl.m_boppop;
				// A group element of this type always turns the automatic split off. A missing
				// splittype gives 0, the same as "position".
				bopPopImpl.m_bAutoSplit = false;
				String sValue = "splittype";
				sValue = xelGroup.getAttribute(sValue);
				bopPopImpl.m_sSplitType = getBopPopSplitType(sValue);
				bopPopImpl.m_iSplitPosition =
					getIntegerAttributeCheckRange(xelGroup, "splitposition", /*default*/
					Helpers.kDefaultBOPSplitPosition, /*min*/
					Helpers.kBOPSplitPositionMin, /*max*/
					Helpers.kBOPSplitPositionMax
					);
				bopPopImpl.m_dSplitValue = getDoubleAttribute(xelGroup, "splitvalue", /*default*/
				0.0);
				bopPopImpl.m_iSplitPercent =
					getIntegerAttributeCheckRange(xelGroup, "splitpercent", /*default*/
					Helpers.kDefaultBOPSplitPercent, /*min*/
					Helpers.kBOPSplitPercentMin, Helpers.kBOPSplitPercentMax/*max*/
					);
				bopPopImpl.m_iSizePercent =
					getIntegerAttributeCheckRange(xelGroup, "size", /*default*/
					Helpers.kDefaultBOPSizePercent, /*min*/
					Helpers.kBOPSizePercentMin, Helpers.kBOPSizePercentMax/*max*/
					);
				readVaryColors(xelGroup, groupImpl); // bop pop
				bopPopImpl.m_bBarOfPie =
					getBooleanAttribute(xelGroup, "barofpie", /*default*/
					true);
				bopPopImpl.m_iGapRatio =
					getIntegerAttributeCheckRange(xelGroup, "gapwidth", /*default*/
					Helpers.kDefaultBOPGapRatio, /*min*/
					Helpers.kBOPGapRatioMin, Helpers.kBOPGapRatioMax/*max*/
					);

				// <serieslines> ... </serieslines>
				Node xnRead;
				NodeList cl = xelGroup.getChildNodes();
				int size = cl.getLength();
				for (int i = 0; i < size; ++i) {
					xnRead = cl.item(i);
					String sName = xnRead.getNodeName();
					if (sName.equalsIgnoreCase("serieslines")) {
						readLines(xnRead, groupImpl.m_seriesLines);
					}
				}

				break;
			}
		}
	}

	/**
	 * DOM <stock>  Element
	 * read and process <high> <low> <close> <open> <volume> stock elements
	 */
	private void readStockSeriesPresentation(Node xelStock) {

		// Only high, low, close, open and volume children are read. Each one names its own series
		// by seriesid and goes through readSeriesPresentation with type 1 or type 0.
		Node xnRead;
		NodeList cl = xelStock.getChildNodes();
		int size = cl.getLength();

		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			short iChartType = -1;
			String sName = xnRead.getNodeName();

			// get seriesimpl:  from ATTRIBUTE seriesid
			if (sName.equalsIgnoreCase("high") || sName.equalsIgnoreCase("low")
				|| sName.equalsIgnoreCase("close")
				|| sName.equalsIgnoreCase("open")) {
				int iSeriesID = getIntegerAttribute(xnRead, "seriesid", 0);
				// The stock defaults (line style 255 and a fixed marker style 0) are set before
				// readSeriesPresentation, so a linestyle or marker in the child's own format
				// element still overrides them.
				SeriesImpl seriesImpl = getSeriesChecked(iSeriesID);
				// stock series do not draw any lines
				seriesImpl.m_backDrop.m_line.setStyle(255);

				// no markers by default
				seriesImpl.m_marker.m_bAuto = false;
				seriesImpl.m_marker.m_sStyle = 0;

				// recursively process subordinate details for the particular stock node
				iChartType = 1;
				// A volume child changes the type from 1 to 0, which makes checkChartType switch
				// the chart to the mixed type 5.
				readSeriesPresentation(xnRead, iChartType);

			} else if (sName.equalsIgnoreCase("volume")) {
				// recursively process subordinate details for the particular stock node
				iChartType = 0;
				readSeriesPresentation(xnRead, iChartType);
			}
		} // end for all children
	}

	// read seq for <stock>
	private void readStockSeriesPlotGroupPresentation(Node xelStock) {
		// A group made here always uses type 1 and the element's y axis index.
		readStockSeriesPlotGroupPresentation(xelStock, makePlotGroup(xelStock, (short) 1));
	}

	/**
	 * This is shared by the stock group element and by groups of types 1, 2 and 3. The x gap ratio
	 * resets to its default whenever it is missing.
	 */
	private void readStockSeriesPlotGroupPresentation(Node xelStock, PlotGroupImpl groupImpl) {

		StockOptionsImpl stockImpl = groupImpl.m_stock;

		// read common group options
		readXGapRatio(xelStock, groupImpl);

        // <upbars>, <downbars>, <droplines>, <hilolines>
		Node xnRead;
  	    NodeList cl = xelStock.getChildNodes();
  	    int size = cl.getLength();

  	    for (int i=0 ; i < size ; ++i) {
  			xnRead = cl.item(i);
  			String sName = xnRead.getNodeName();

			// Position 3 in stockElementList is up bars and position 0 is down bars; both go to
			// readOpenCloseBars, and either one makes bars visible.
			switch (XMLConstants.stockElementList.find(sName)) {
			
        		case 3: /* upbars*/
					readOpenCloseBars( xnRead, stockImpl, /*up*/true);
        		    break;
				case 0: /* downbars*/
					readOpenCloseBars( xnRead, stockImpl, /*up*/false);
        		    break;
        		case 1: /* droplines*/
        			readLines(xnRead, stockImpl.m_dropLines);
   	                break;
        		case 2: /* hilolines*/
        			readLines(xnRead, stockImpl.m_highLowLines);
        		    break;
    	    } // end eval of <stock> 'details'
        } // eval <stock> 'details'	
	}
	
	/**
	 * Retrieve the y axis index value for this series node.
	 */
	private void readYAxisIndex(Node xelSeries, SeriesImpl seriesImpl) {
		// An out-of-range index becomes 0, and index 0 leaves the series on the axis it already
		// has. Only a non-zero index moves it.
		final int raw = getIntegerAttribute(xelSeries, "yaxisindex", /*default*/
		0);
		final int iIndex = getYAxisIndexChecked(raw);

		if (iIndex != 0) {
			final boolean bForce = false; // realign
			seriesImpl.swapAxes(iIndex, bForce);
		}
	}

	/**
	 * The flags are combined with OR, so a later element with stacked="false" cannot clear a stack
	 * that an earlier element on the same group set.
	 */
	private void readStackedPercent(Node xelGroup, PlotGroupImpl groupImpl) {
		boolean bStacked = getBooleanAttribute(xelGroup, "stacked", /*default*/
		false);
		groupImpl.m_bStacked |= bStacked;

		boolean bPercent = getBooleanAttribute(xelGroup, "percent", /*default*/
		false);
		groupImpl.m_bPercent |= bPercent;
	}

	/**
	 * A missing start angle resets to kDefaultStartAngle; an out-of-range value is checked against
	 * the min and max constants.
	 */
	private void readStartAngle(Node xelGroup, PlotGroupImpl groupImpl) {
		// pie, doughnut
		final int mi = Helpers.kStartAngleMin, ma = Helpers.kStartAngleMax;
		groupImpl.m_iStartAngle = getIntegerAttributeCheckRange(xelGroup, "startangle", /*default*/
		Helpers.kDefaultStartAngle, mi, ma);
	}

	/**
	 * Returns the untrimmed text of the first text child only, or null when there is none. Callers
	 * treat null as a request to hide the owner's legend entry.
	 */
	private String readTextChild(final Node xelText) {

		String sVal;
		Node xnRead;
		NodeList cl = xelText.getChildNodes();
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			if (nodeName.equalsIgnoreCase("text")) {
				sVal = findNodeText(xnRead, /*trim*/
				false);
				return sVal;
			}
		}
		return null;
	}

	/**
	 * A format child writes alignment, fill, font and line to the title; value format is ignored.
	 * If several text children are present, the last one wins.
	 */
	private Value readTitle(Node xelTitle, TitleImpl titleImpl) {

		String textTitle	= null;
		NodeList cl = xelTitle.getChildNodes();
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			Node xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			if (nodeName.equalsIgnoreCase("format")) {
				final LineStyle titleLineImpl = titleImpl.m_line;
				final LabelImpl vFormatImpl = null;
				readFormat(xnRead, titleImpl /*align*/
				, titleImpl /*titleImpl*/
				, titleImpl /*fonts*/
				, titleLineImpl /*line*/
				, vFormatImpl /*format*/
				);
			} else if (nodeName.equalsIgnoreCase("text")) {
				// in this case, we read only the title's text value - to hand over to the model
				textTitle = findNodeText(xnRead, /*trim*/
				false);
			} else if (nodeName.equalsIgnoreCase("bounds")) {
				// <bounds> is ignored
			}
		}

		// Empty or missing text gives null, which the callers pass to the data source as is.
		return getTextValue(textTitle);
	}

	/**
	 * The first type seen is stored, and the chart is set to it. Any later different type sets the
	 * chart to 5 but leaves the stored type alone. For example, types 1, 0 and 1 give 1, then 5,
	 * and then nothing more, because the third matches the stored 1.
	 */
	private void checkChartType(short chartType) {

		// set chart type (only valid on first pass i.e. m_sLastChartType=-1)
		if (m_sLastChartType != chartType) {
			if (m_sLastChartType == -1) { // first pass
				ChartImpl chartImpl = m_chart;
				m_sLastChartType = chartType;
				chartImpl.setChartType(chartType, false, false);
			} else { // second type
				// mix 'n match types
				chartType = 5;
				final ChartImpl chartImpl = m_chart;
				chartImpl.setChartType(chartType, false, false);
			}
		}
	}

	/**
	 * getRGBFromHex returns -1 when the text cannot be read as a color, and in that case nDefault
	 * is returned without looking at the palette.
	 */
	private int hex2Palette(final String sHex, int nDefault) {
		final int argb = getRGBFromHex(sHex);
		return (argb != -1) ? getPaletteIndexOrRGB(argb, nDefault) : nDefault;
	}

	/**
	 * The case-insensitive "none" gives -1 instead of a palette index, which readMarker stores as
	 * the marker color.
	 */
	private int hex2PaletteOrNoColor(String saHex, int nDefault) {
		return (saHex.equalsIgnoreCase("none")) ? -1 : hex2Palette(saHex, nDefault);
	}

	/**
	 * The nearest palette entry is always looked up first, with nDefault passed to the palette.
	 */
	private int getPaletteIndexOrRGB(final int argb, final int nDefault) {
		final int nIndex = getPalette().getNearestPaletteIndex(argb, nDefault);
		// Charts that are not Java charts always receive the nearest palette index, even when its
		// color differs from the one requested.
		if (m_bJavaChart == false) {
			return nIndex;
		}

		// Java charts keep the exact RGB value when the palette has no exact match
		return (getPalette().getRGB(nIndex) == argb) ? nIndex : (0xff000000 | argb);
	}

	/**
	 * Only negative indexes are corrected; larger ones go straight to getAxisLineImpl.
	 */
	private AxisLineImpl getAxisLineChecked(AxisImpl axisImpl, int iIndex) {
		if (iIndex < 0) {
			iIndex = 0;
		}
		return axisImpl.getAxisLineImpl(iIndex);
	}

	/**
	 * Any id outside 0..kMaxSeries-1 becomes series 0; for example, -3 selects series 0.
	 */
	private SeriesImpl getSeriesChecked(int iIndex) {
		if (iIndex < 0 || iIndex >= Helpers.kMaxSeries) {
			iIndex = 0;
		}
		return m_plot.getSeriesImplFromID(iIndex);
	}

	private TrendLineImpl getTrendLineChecked(SeriesImpl seriesImpl, int iIndex) {
		if (iIndex < 0 || iIndex >= 255) {
			iIndex = 0;
		}
		return seriesImpl.getTrendLineImpl(iIndex);
	}

	/**
	 * Point ids are limited by the 2-D maximum per series, and anything outside it becomes point
	 * 0.
	 */
	private DataPointImpl getDataPointChecked(SeriesImpl seriesImpl, int iIndex) {
		if (iIndex < 0 || iIndex >= Helpers.kMaxDataPointsPerSeries2D) {
			iIndex = 0;
		}
		return seriesImpl.getDataPointImpl(iIndex);
	}

	/**
	 * The result depends on the y axis count at the moment of the call, so it must follow
	 * setAxesCount in readPlot.
	 */
	private int getYAxisIndexChecked(int iIndex) {
		if (iIndex < 0 || iIndex >= m_plot.getYAxisCount()) {
			iIndex = 0;
		}
		return iIndex;
	}

	/**
	 * Only the case-insensitive names "yaxis" and "zaxis" are recognised; any other value,
	 * including an empty one, gives 0.
	 */
	private short getAxisType(final String sAxisType) {
		// default: "Axis X is 0"
		short iResult = 0;

		if (sAxisType.equalsIgnoreCase("yaxis")) {
			// "Axis Y is 1"
			iResult = 1;
		} else if (sAxisType.equalsIgnoreCase("zaxis")) {
			// "Axis Z is 2"
			iResult = 2;
		}

		return iResult;
	}

	/**
	 * Unknown values give 0, the same as "position".
	 */
	private short getBopPopSplitType(final String spsType) {
		short sType = 0;
		if (spsType.equalsIgnoreCase("position")) {
			sType = 0;
		} else if (spsType.equalsIgnoreCase("value")) {
			sType = 1;
		} else if (spsType.equalsIgnoreCase("percent")) {
			sType = 2;
		} else if (spsType.equalsIgnoreCase("custom")) {
			sType = 3;
		}

		return sType;
	}

	/**
	 * This maps a time unit name's list position to an internal unit code. Position 0 and unknown
	 * names give 3; for example, position 5 gives 0. readAxisTimeScale compares these codes to
	 * order the base unit against the major unit.
	 */
	private short getTimeUnit(final String sTime) {
		final short sUnit;

		switch (XMLConstants.baseUnitValueList.find(sTime)) {
			case 1 :
				sUnit = 2;
				break;
			case 2 :
				sUnit = 1;
				break;
			case 3 :
				sUnit = 5;
				break;
			case 4 :
				sUnit = 6;
				break;
			case 5 :
				sUnit = 0;
				break;
			case 6 :
				sUnit = 4;
				break;
			case 7 :
				sUnit = 7;
				break;
			default :
				sUnit = 3;
				break;
		}

		return sUnit;

	}

	/**
	 * This maps a list position to an internal position code; for example, position 10 gives 11.
	 * Unknown names give -1, which readDataLabelPresentation treats as no change.
	 */
	private short getDataLabelPosition(final String sPosition) {
		final short sPos;
		switch (XMLConstants.dataLabelPositionValueList.find(sPosition)) {
			case 0 :
				sPos = 5;
				break;
			case 1 :
				sPos = 9;
				break;
			case 2 :
				sPos = 4;
				break;
			case 3 :
				sPos = 6;
				break;
			case 4 :
				sPos = 3;
				break;
			case 5 :
				sPos = 0;
				break;
			case 6 :
				sPos = 2;
				break;
			case 7 :
				sPos = 7;
				break;
			case 8 :
				sPos = 1;
				break;
			case 9 :
				sPos = 8;
				break;
			case 10 :
				sPos = 11;
				break;
			default :
				sPos = -1;
				break;
		}
		return sPos;
	}

	/**
	 * The attribute is split on ';' and the flag of each recognised token is combined with OR. For
	 * example, tokens at positions 1 and 5 give 2 | 1 = 3. Position 3 and unknown tokens add
	 * nothing.
	 */
	private short getDataLabelType(final String sType) {

		StringTokenizer tokens = new StringTokenizer(sType, /*delims*/
		";"/*semicolon*/
		);

		// Parse format string to flag configuration options
		short sConfig = 0;
		// A value with no tokens at all gives -1, so the caller keeps the current type.
		if (!tokens.hasMoreTokens())
			return -1;

		while (tokens.hasMoreTokens()) {
			final String sToken = tokens.nextToken();

			// Some flags depend on the chart's current state: 0x10 is added only when the chart
			// uses size values, and 0xa or 8 only when it has no axes. The chart type therefore
			// has to be set before this runs.
			switch (XMLConstants.dataLabelTypeValueList.find(sToken)) {
				case 0 :
					if (m_chart.usesSizeValues()) {
						sConfig |= 0x10;
					}
					break;
				case 1 :
					sConfig |= 2;
					break;
				case 2 :
					if (!m_chart.usesAxes()) {
						sConfig |= 0xa;
					}
					break;
				case 4 :
					if (!m_chart.usesAxes()) {
						sConfig |= 8;
					}
					break;
				case 5 :
					sConfig |= 1;
					break;
				case 6 :
					sConfig |= 4;
					break;
			}
		}

		return sConfig;
	}

	/**
	 * Known names map to fixed strings, such as position 0 to ", ". Any other text, including an
	 * empty string, comes back unchanged.
	 */
	private String getDataLabelSeparator(final String sSeparator) {
		final String separator;

		switch (XMLConstants.dataLabelSeparatorValueList.find(sSeparator)) {
			case 1 :
				separator = "\n";
				break;
			case 0 :
				separator = ", ";
				break;
			case 3 :
				separator = "; ";
				break;
			case 2 :
				separator = ". ";
				break;
			case 4 :
				separator = " ";
				break;
			default ://any other text is used as the separator itself
				separator = sSeparator;
				break;
		}
		return separator;
	}
	
	/**
	 * Only the case-insensitive names "none", "zero" and "interpolated" are recognised, giving 0,
	 * 1 and 2; anything else gives 0.
	 */
	private short getEmptyValue(final String sEmpty) {

		short sVal=0;
		if(sEmpty.equalsIgnoreCase("none")) {
			sVal = 0;
		}
		else if(sEmpty.equalsIgnoreCase("zero")) {
			sVal = 1;
		}
		else if(sEmpty.equalsIgnoreCase("interpolated")) {
			sVal = 2;
		}

		return sVal;
	}
	
	/**
	 * List positions 1, 2 and 3 map to codes 5, 1 and 3; position 0 and unknown values give 2.
	 */
	private short getHorizAlignment(final String sAlignment) {
		final short horiz_a;

		switch (XMLConstants.horizAlignmentValueList.find(sAlignment)) {
			case 1 :
				horiz_a = 5;
				break;
			case 2 :
				horiz_a = 1;
				break;
			case 3 :
				horiz_a = 3;				
				break;
			default :  
				horiz_a = 2;
				break;
		}
		return horiz_a;
	}
	
	/**
	 * Nine list positions map to fixed placement codes; for example, position 1 gives 9. Anything
	 * else returns default_placement, which readLegend takes from the legend.
	 */
	private short getLegendPlacement(final String sPlacement, short default_placement) {
		final short sVal;

		switch (XMLConstants.legendPlacementValueList.find(sPlacement)) {
			case 0 :
				sVal = 0;
				break;
			case 1 :
				sVal = 9;
				break;
			case 2 :
				sVal = 6;
				break;
			case 3 :
				sVal = 1;
				break;
			case 4 :
				sVal = 4;
				break;
			case 5 :
				sVal = 3;
				break;
			case 6 :
				sVal = 2;
				break;
			case 7 :
				sVal = 8;
				break;
			case 8 :
				sVal = 5;
				break;
			default :
				sVal = default_placement;
				break;
		}

		return sVal;
	}
	
	/**
	 * Twelve list positions map to marker style codes; for example, position 0 gives 8. Unknown
	 * names return default_style, which readMarker passes as the current style.
	 */
	private short getMarkerStyle(final String ms, short default_style) {
		final short sStyle;
		switch (XMLConstants.markerStyleValueList.find(ms)) {
			case 0 :
				sStyle = 8;
				break;
			case 1 :
				sStyle = 2;
				break;
			case 2 :
				sStyle = 6;
				break;
			case 3 :
				sStyle = 11;
				break;
			case 4 :
				sStyle = 10;
				break;
			case 5 :
				sStyle = 0;
				break;
			case 6 :
				sStyle = 9;
				break;
			case 7 :
				sStyle = 1;
				break;
			case 8 :
				sStyle = 5;
				break;
			case 9 :
				sStyle = 7;
				break;
			case 10 :
				sStyle = 3;
				break;
			case 11 :
				sStyle = 4;
				break;
			default :
				sStyle = default_style;		
				break;
			}
		return sStyle;
	}
	
	/**
	 * Positions 0, 1 and 3 give 3, 2 and 1; position 2 and unknown values give 0.
	 */
	private short getOrientation(final String sOrientation) {
		final short sor;

		switch (XMLConstants.orientationValueList.find(sOrientation)) {
			case 0 :
				sor = 3;
				break;
			case 1 :
				sor = 2;
				break;
			case 3 :
				sor = 1;
				break;
			default :
				sor = 0;
				break;
		}

		return sor;		
	}
	
	/**
	 * Only the two direction names are recognised, and anything else gives 0.
	 */
	private short getReadingOrder(final String sReadingOrder) {
		final short readorder;

		if (sReadingOrder.equalsIgnoreCase("lefttoright")) {
			readorder = 1;
		} else if (sReadingOrder.equalsIgnoreCase("righttoleft")) {
			readorder = 2;
		} else {
			readorder = 0;
		}

		return readorder;		
	}
	
	/**
	 * Positions 0, 1 and 3 give 2, 1 and 0; position 2 and unknown values give 3.
	 */
	private short getTickLabelPosition(final String position) {
		final short sLabel;

		switch (XMLConstants.tickLabelPositionList.find(position)) {
			case 0 :
				sLabel = 2;
				break;
			case 1 :
				sLabel = 1;
				break;
			case 3 :
				sLabel = 0;
				break;
			default :
				sLabel = 3;
				break;
		}
		return sLabel;
	}
	
	/**
	 * Positions 0, 1 and 2 give 3, 1 and 0; unknown values give 2.
	 */
	private short getTickStyle(final String style) {
		final short sStyle;

		switch (XMLConstants.tickStyleValueList.find(style)) {
			case 0 :
				sStyle = 3;
				break;
			case 1 :
				sStyle = 1;
				break;
			case 2 :
				sStyle = 0;
				break;
			default :
				sStyle = 2;
				break;
		}
		
		return sStyle;
	}

	/**
	 * Position 1 of trendLineValueList and unknown names both give -1, and readTrendLine stores
	 * that result in m_sType without checking it.
	 */
	private short getTrendLineType(final String sType) {
		final short sVal;
		
		switch (XMLConstants.trendLineValueList.find(sType)) {
			case 0 :
				sVal = 1;
				break;
			case 2 :
				sVal = 2;
				break;
			case 3 :
				sVal = 4;
				break;
			case 4 :
				sVal = 0;
				break;
			case 5 :
				sVal = 3;
				break;
			default :
				sVal = -1; // obvious invalid
				break;
		}
		return sVal;
	}
			
	/**
	 * Non-empty text is turned into a numeric Value with getDouble, so "3.5" gives 3.5. Null or
	 * empty text gives null.
	 */
	private Value getNumberValue(final String domValue) {
		Value v;

		// null or empty text gives no value
		if (domValue != null && domValue.length() > 0) {
			v = new Value();
			double dVal = getDouble(domValue);
			v.setValue(dVal);
		} else {
			v = null;
		}
		return v;
	}

	/**
	 * Non-empty text becomes a text Value exactly as given, with no trimming; null or empty text
	 * gives null.
	 */
	private Value getTextValue(String domValue) {
		Value v;

		// null or empty text gives no value
		if (domValue != null && domValue.length() > 0) {
			v = new Value();
			v.setText(domValue);
		} else {
			v = null;
		}
		return v;
	}
	
	/**
	 *  
	 *    <alignment horiz="left" vert="bottom">
	 *   <alignment horiz="center" vert="middle">
	 *   <alignment horiz="right" vert="top">
	 *   <alignment horiz="right" vert="bottom">
	 */
	private short getVertAlignment(final String sAlignment) {
		// Positions 0, 2 and 3 give 2, 3 and 0; position 1 and unknown values give 1.
		final short vert_a;

		switch (XMLConstants.vertAlignmentValueList.find(sAlignment)) {
			case 0 :
				vert_a = 2;
				break;
			case 2 :
				vert_a = 3;
				break;
			case 3 :
				vert_a = 0;
				break;
			default :
				vert_a = 1;
				break;
		}
		return vert_a;
	}
	
	private void readTrendLine(Node xnTrendLine, SeriesImpl seriesImpl) {
		// examine "id" attribute of the trend line element and get
		// the TrendLineImpl object for analysis:
		int id = getIntegerAttribute(xnTrendLine, "id", 0);
		TrendLineImpl trendLineImpl = getTrendLineChecked(seriesImpl, id);

		// set: type, Order, Period, Foreward, Backward,  and intecept
		trendLineImpl.m_sType = getTrendLineType(xnTrendLine.getAttribute("type"));
		// Order and period reset to their defaults when missing and are checked against their own
		// min and max constants.
		trendLineImpl.m_iOrder = getIntegerAttributeCheckRange(xnTrendLine, "order", Helpers.kDefaultTrendLineOrder, Helpers.kTrendLineOrderMin, Helpers.kTrendLineOrderMax);
		trendLineImpl.m_iPeriod = getIntegerAttributeCheckRange(xnTrendLine, "period", Helpers.kDefaultTrendLinePeriod, Helpers.kTrendLinePeriodMin, Helpers.kTrendLinePeriodMax);
		trendLineImpl.m_dForecastForward =
			getDoubleAttributeCheckRange(xnTrendLine, "forecastforward", 0.0, /*min*/
			0.0, /*max*/
			Double.MAX_VALUE);
		// Forward forecast is limited to zero or more; backward forecast is taken as given, with a
		// default of 0.
		trendLineImpl.m_dForecastBackward =
			getDoubleAttribute(xnTrendLine, "forecastbackward", /*default*/
			0.0);

		// no 'intercept' attribute means an automatic intercept
		String sVal = xnTrendLine.getAttribute("intercept");
		final boolean bAutoIntercept;
		final double dVal;
		// An empty intercept means automatic, and 0 is passed only as a placeholder value. Any
		// text is parsed as an explicit intercept.
		if (sVal.length() == 0) {
			bAutoIntercept = true;
			dVal = 0;

		} else {
			bAutoIntercept = false;
			dVal = getDouble(sVal);
		}
		// The intercept is stored without being calculated now.
		final boolean calcInterceptNow = false;
		trendLineImpl.setIntercept(dVal, bAutoIntercept, calcInterceptNow);

		// now read and process child element nodes: <format> <name> 
		Node xnRead;
		NodeList cl = xnTrendLine.getChildNodes();
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			if (nodeName.equalsIgnoreCase("format")) {
				readFormat(xnRead, null /* alignment */, null /* backlines */
				, null /* font */
				, trendLineImpl.m_line /* lines */
				, null /* format */
				);

			} else if (nodeName.equalsIgnoreCase("name")) {

				// A name child without text hides the trend line's legend entry. Text is set as
				// the name, but not as user text.
				String name = readTextChild(xnRead);
				if (name != null) {
					final boolean applyAsUser = false;
					trendLineImpl.setName(name, applyAsUser, false);
				} else {
					// empty values string or <text> element, hide this legend entry 
					LegendItemImpl legendItemImpl = trendLineImpl.m_legendItem;
					legendItemImpl.m_bVisible = false;
				}
			}

		}
	}
	
	/**
	 * The type attribute defaults to "number"; any other type, not only "text", reads the content
	 * as text.
	 */
	private Value readValue(Node xnValue) {
		final String VALUE_TYPE = "type";
		// The text is read untrimmed, and empty content gives null for both number and text
		// values.
		boolean bNumber = getStringAttribute(xnValue, VALUE_TYPE, "number").equalsIgnoreCase("number");
		String sValue = findNodeText(xnValue, /*trim*/
		false);

		// convert result
		//
		Value value;
		if (bNumber) {
			value = getNumberValue(sValue);
		} else { // any other type is read as text
			value = getTextValue(sValue);
		}

		return value;
	}
	
	/**
	 *  Reads a value format element; its text is the format string.
	 */
	private void readValueFormat(Node xelValueFormat, LabelImpl valueFormatImpl) {

		// pointer to stringbuffer version of value format:
		String value = findNodeText(xelValueFormat, /*trimspace*/
		true);

		// convert result
		//
		if (value != null) {
			// The trimmed element text is the format string. It is parsed with a temporary
			// ValueFormat that allows zero fraction digits by default, using the group's locale
			// information.
			final Group group = getGroup();
			StringParser stringParser = group.getStringParser(value);

			final int MAX_FRACT_DIGITS_DEFAULT = 0;
			ValueFormat tempValueFormat = new ValueFormat(MAX_FRACT_DIGITS_DEFAULT, /*delim*/
			false);
			// The parser borrowed from the group is released in the finally block, so it goes back
			// even when parse throws.
			try {
				boolean ok = tempValueFormat.parse(group, stringParser, /*fieldsep*/
				null, group.getBasicLocaleInfo(1073807362));
				// Only a successful parse installs the format through the model source and unlinks
				// it. If parsing fails, the label keeps its previous value format.
				if (ok) {
					// Install the value format into this model's
					// one-and-only value format
					valueFormatImpl.m_valueFormat = m_chart.getModelSource().makeValueFormat(tempValueFormat);
					valueFormatImpl.m_bValueFormatLinked = false;
				}
			} finally {
				group.release(stringParser);
			}
		}
	}
	
	/**
	 * Grows the list by one and initialises the new last entry with the data point, the node and
	 * the node kind: 0 for a format and 1 for a data label.
	 */
	private void addXMLFormat(DataPointImpl dataPointImpl, Node xelFormat, short sNodeType) {
		// add xml format node to container
		int iCount = getXMLFormatCount();
		assureXMLFormatSize(iCount + 1);
		getXMLFormat(iCount).init(dataPointImpl, xelFormat, sNodeType);
	}

	/**
	 * Slots that are still null after resizing get a new XMLFormat, while objects already present
	 * in the array are kept and reused by init.
	 */
	private void assureXMLFormatSize(int size) {
		int iCount = getXMLFormatCount();
		if (iCount != size) {
			m_xmlFormats.setSize(size, false);

			for (int i = iCount; i < size; i++) {
				if (m_xmlFormats.getObject(i) == null) {
					m_xmlFormats.setObject(i, new XMLFormat(this));
				}
			}
		}

	}
	
	private XMLFormat getXMLFormat(int iIndex) {
		return (XMLFormat)m_xmlFormats.getObject(iIndex);
	}
	
	private int getXMLFormatCount() {
		return m_xmlFormats.getSize();
	}
	
	/**
	 * The y axis index is checked against the current count, so a bad index gives a group on axis
	 * 0.
	 */
	private PlotGroupImpl makePlotGroup(Node xelGroup, final short SERIES_TYPE) {
		// retrieve yaxis index
		final int index = getIntegerAttribute(xelGroup, "yaxisindex", /*default*/
		0);
		final int yAxisIndex = getYAxisIndexChecked(index);
		return m_plot.makePlotGroup(yAxisIndex, SERIES_TYPE);
	}
	
	/**
	 * Formats are applied in the order their nodes appeared in the series element.
	 */
	private void updateXMLFormats() {
		final int count = getXMLFormatCount();
		for (int i = 0; i < count; i++) {
			getXMLFormat(i).format();
		}	

	}
	
	/**
	 * The default is true, so a group element without the attribute switches color variation on
	 * rather than leaving it as it was.
	 */
	private void readVaryColors(Node plotGroupVaryColors, PlotGroupImpl impl) {
		impl.m_bVaryColors = getBooleanAttribute(plotGroupVaryColors, "varycolors", true /*default*/
		);		
	}
	
	/**
	 * A missing x gap ratio resets to kDefaultXGapRatio and is range-checked like the other
	 * ratios.
	 */
	private void readXGapRatio(Node xgapratio, PlotGroupImpl impl) {
		impl.m_iXGapRatio
			= getIntegerAttributeCheckRange
					( xgapratio
					, "xgapratio"
					, /*default*/Helpers.kDefaultXGapRatio
					, /*min*/Helpers.kXGapRatioMin
					, /*max*/Helpers.kXGapRatioMax );
	}
	
	/**
	 * Walls and floor share this reader: only format children are read, and only their fill and
	 * line are used.
	 */
	private void readWalls(Node wallNode, WallImpl impl) {
		Node xnRead;
		NodeList cl = wallNode.getChildNodes();
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			if (nodeName.equalsIgnoreCase("format")) {
				readFormat(xnRead, null, /*align*/
				impl, /*wall or floor*/
				null, /*font*/
				impl.m_line, /*wall line*/
				null /*position/tick label*/
				);
			}
		}
	}

	/**
	 * The plot is marked three-dimensional before any attribute is read, so a threed element turns
	 * 3-D on even when it is empty.
	 */
	private void readThreed(Node xelThreed) {
		m_plot.check3Dimensional( true );
		ThreedImpl walls = m_plot.m_threed;
		final int type = m_chart.getChartType();

		walls.m_bUsePerspective = getBooleanAttribute( xelThreed
														, "perspective"
														, false );
		// Distance, rotation and elevation are taken without a range check, while height ratio
		// goes through checkHeightRatioBounds and depth and z gap ratios through range checks.
		walls.m_iDistance = getIntegerAttribute( xelThreed
												 , "distance", Helpers.kDefault3DDistance );
		walls.m_iRotation = getIntegerAttribute( xelThreed
												 , "rotation"
												 , Helpers.kDefault3DRotation );
		walls.m_iElevation = getIntegerAttribute( xelThreed
												  , "elevation"
												  , Helpers.kDefault3DElevation );
		
		walls.m_iHeightRatio
			= Helpers.checkHeightRatioBounds(
				getIntegerAttribute( xelThreed
								   , "heightratio"
								   , Helpers.kDefault3DHeightRatio ));
		walls.m_iDepthRatio
			= getIntegerAttributeCheckRange( xelThreed
										   , "depthratio"
										   , Helpers.kDefault3DDepthRatio/*default*/
										   , Helpers.k3DDepthRatioMin/*min*/
										   , Helpers.k3DDepthRatioMax/*max*/ );
		walls.m_iZGapRatio
			= getIntegerAttributeCheckRange( xelThreed
										   , "zgapratio"
										   , Helpers.kDefault3DZGapRatio/*default*/
										   , Helpers.k3DZGapRatioMin/*min*/
										   , Helpers.k3DZGapRatioMax/*max*/ );
		walls.m_bClustered
			= getBooleanAttribute( xelThreed, "clustered", false );
		walls.m_bAutoScaling
			= getBooleanAttribute( xelThreed, "autoscaling", true );
		
		Node xelWall;
		Node xnRead;
		NodeList cl = xelThreed.getChildNodes();
		final int size = cl.getLength();
		for (int i = 0; i < size; ++i) {
			xnRead = cl.item(i);
			final String nodeName = xnRead.getNodeName();
			// Walls and floor are matched case-insensitively, and each element found is read into
			// its own plot object.
			if (nodeName.equalsIgnoreCase("walls")) {
				xelWall = xnRead;
				readWalls(xelWall, m_plot.m_walls);
			}else if (nodeName.equalsIgnoreCase("floor")) {
				xelWall = xnRead;
				readWalls(xelWall, m_plot.m_floor);
			}
		}
	}

}
