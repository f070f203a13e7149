package com.f1j.chart;

import com.f1j.util.StringArray;

/**
 * The element and value names of the chart XML. Each list keeps its names in alphabetical order;
 * XMLReader switches on the index find() gives for a name, so a name added to a list shifts the
 * cases of the names after it. Names are matched without regard to case.
 */
public interface XMLConstants
{
	/**
	 * Children of the chart element ("#comment" is the node name of a comment).
	 */
	public static final StringArray chartElementList = new StringArray(new String[] {
		"#comment", "data", "format", "image", "legend", "locale", "plot", "title" }, false, true, true);

	/**
	 * Children of the plot element. Each chart type's element comes just before its "...options"
	 * element, since a name sorts before any longer name it starts with.
	 */
	public static final StringArray plotElementList = new StringArray(new String[] {
		"area", "areaoptions", "axis", "bar", "baroptions", "boppop", "boppopoptions", "bounds", "bubble",
		"bubbleoptions", "column", "columnoptions", "datalabellines", "doughnut", "doughnutoptions", "format",
		"line", "lineoptions", "pie", "pieoptions", "scatter", "scatteroptions", "series", "step", "stepoptions",
		"stock", "stockoptions", "threed" }, false, true, true);

	/**
	 * Children of an axis element.
	 */
	public static final StringArray axisElementList = new StringArray(new String[] {
		"categoryscale", "cross", "format", "grid", "line", "tick", "title", "valuescale" }, false, true, true);

	/**
	 * Children of a format element.
	 */
	public static final StringArray formatElementList = new StringArray(new String[] {
		"alignment", "fill", "font", "linestyle", "orientation", "valueformat" }, false, true, true);

	/**
	 * Children of the stock options: the bars and lines drawn between the values of a stock point.
	 */
	public static final StringArray stockElementList = new StringArray(new String[] {
		"downbars", "droplines", "highlowlines", "upbars" }, false, true, true);

	/**
	 * Values of a fill pattern. The order is by character, not by number, so "5percent" comes
	 * after "50percent". A new percentage must be placed the same way, or the indexes after it
	 * shift.
	 */
	public static final StringArray patternStyleValueList = new StringArray(new String[] {
		"10percent", "20percent", "25percent", "30percent", "40percent", "50percent", "5percent", "60percent",
		"70percent", "75percent", "80percent", "90percent", "darkdownwarddiagonal", "darkhorizontal",
		"darkvertical", "dasheddownwarddiagonal", "dashedhorizontal", "dashedupwarddiagonal", "dashedvertical",
		"diagonalbrick", "divot", "dotteddiamond", "dottedgrid", "horizontalbrick", "largecheckerboard",
		"largeconfetti", "largegrid", "lightdownwarddiagonal", "lighthorizontal", "lightupwarddiagonal",
		"lightvertical", "narrowhorizontal", "narrowvertical", "outlineddiamond", "plaid", "shingle",
		"smallcheckerboard", "smallconfetti", "smallgrid", "soliddiamond", "sphere", "trellis",
		"upwarddiagonal", "wave", "weave", "widedownwarddiagonal", "wideupwarddiagonal", "zigzag" }, false, true, true);

	/**
	 * Values of a line style.
	 */
	public static final StringArray lineStyleValueList = new StringArray(new String[] {
		"dash", "dashdot", "dashdotdot", "dot", "none", "solid" }, false, true, true);

	/**
	 * Values of a base unit of a scale.
	 */
	public static final StringArray baseUnitValueList = new StringArray(new String[] {
		"days", "hours", "minutes", "months", "quarters", "seconds", "weeks", "years" }, false, true, true);

	/**
	 * Values of a data label position. "center" and "left" also appear in other lists, but each
	 * list has its own indexes.
	 */
	public static final StringArray dataLabelPositionValueList = new StringArray(new String[] {
		"above", "auto", "axis", "below", "center", "default", "inside", "left", "outside", "right", "stacked" },
		false, true, true);

	/**
	 * Values of a data label type.
	 */
	public static final StringArray dataLabelTypeValueList = new StringArray(new String[] {
		"bubblesize", "category", "categorypercent", "none", "percent", "seriesname", "value" }, false, true, true);

	/**
	 * Values of the separator between the parts of a data label.
	 */
	public static final StringArray dataLabelSeparatorValueList = new StringArray(new String[] {
		"comma", "newline", "period", "semicolon", "space" }, false, true, true);

	/**
	 * Values of a horizontal alignment.
	 */
	public static final StringArray horizAlignmentValueList = new StringArray(new String[] {
		"center", "justify", "left", "right" }, false, true, true);

	/**
	 * Values of a vertical alignment.
	 */
	public static final StringArray vertAlignmentValueList = new StringArray(new String[] {
		"bottom", "center", "justify", "top" }, false, true, true);

	/**
	 * Values of a legend placement.
	 */
	public static final StringArray legendPlacementValueList = new StringArray(new String[] {
		"bottom", "bottomleft", "bottomright", "corner", "left", "right", "top", "topleft", "topright" },
		false, true, true);

	/**
	 * Values of a marker style.
	 */
	public static final StringArray markerStyleValueList = new StringArray(new String[] {
		"circle", "diamond", "dowjonesclose", "dowjonesopen", "downtriangle", "none", "plus", "square", "star",
		"stddeviation", "triangle", "x" }, false, true, true);

	/**
	 * Values of a text orientation.
	 */
	public static final StringArray orientationValueList = new StringArray(new String[] {
		"clockwise", "counterclockwise", "none", "toptobottom" }, false, true, true);

	/**
	 * Values of the position of the tick labels.
	 */
	public static final StringArray tickLabelPositionList = new StringArray(new String[] {
		"high", "low", "nexttoaxis", "none" }, false, true, true);

	/**
	 * Values of a tick style.
	 */
	public static final StringArray tickStyleValueList = new StringArray(new String[] {
		"cross", "inside", "none", "outside" }, false, true, true);

	/**
	 * Values of a trend line type.
	 */
	public static final StringArray trendLineValueList = new StringArray(new String[] {
		"exponential", "linear", "logarithmic", "movingaverage", "polynomial", "power" }, false, true, true);
}
