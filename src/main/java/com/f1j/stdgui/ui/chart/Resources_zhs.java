/*
 * Supplies chart UI resource text for a locale-specific resource set layered over the Resources
 * base class. A static initializer lists local resource and control names, then builds four
 * integer maps between the local namespaces (0x40010000 for resources, 0x40030000 for controls)
 * and the base namespaces (0x40000000 and 0x40020000) from those lists and the inherited base name
 * lists. Each constructed instance registers the four maps through addNamespaceMap.
 * getResourceData then joins the base lookup with a local entry from s_data, so a null local entry
 * leaves the base result unchanged.
 */
package com.f1j.stdgui.ui.chart;

import com.f1j.util.RscBase;

public class Resources_zhs extends Resources {
	/**
	 * Assigned in the static block below; its element order is what makeNamespaceMap receives for
	 * both resource maps, so inserting or removing an element shifts every later pairing.
	 */
	private static final String s_localRscNames[];
	/**
	 * Protected, unlike the resource name list, so subclasses can read the control names; it feeds
	 * both control maps in the same way.
	 */
	protected static final String s_localCtlNames[];
	/**
	 * Local text read by getResourceData at the index getRscIndex returns for namespace
	 * 0x40010000. A null entry contributes nothing, so the caller gets exactly what the superclass
	 * returned for that id.
	 */
	private static final String s_data[] = {
		"", "",
		"", "", "",
		"", "",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"", "",
		"", "",
		"",
		"",
		"",
		"",
		"",
		"",
		"", "",
		"", "",
		"",
		"",
		"", "",
		"", "",
		"", "",
		"", "",
		"", "",
		"",
		"",
		"",
		"", "",
		"",
		"", null, null, null, null,
		"",
		"",
		"",
		"",
		"",
		"",
		"", "",
		"", null, null, null, null, null, null, null,
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"", null, null,
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"", null, null, null, null, null, null,
		"",
		"",
		"",
		"",
		"", null, null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null,
		"",
		"",
		"",
		null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
		"",
		"", "", "",
		"", "",
		"", "", "",
		"", "",
		"", "",
		"", "",
		"", "",
		"", "", "",
		"", ""
	};
	/**
	 * Built by makeNamespaceMap from local resource names in 0x40010000 to base names in
	 * 0x40000000, and registered by the constructor under that same direction.
	 */
	private static int s_rscToBase[];
	/**
	 * Reverse of s_rscToBase: built with the base list as source and the local list as target, so
	 * a lookup can start from either namespace.
	 */
	private static int s_rscToLocal[];
	/**
	 * Control-name counterpart of s_rscToBase, going from local 0x40030000 to base 0x40020000.
	 */
	private static int s_ctlToBase[];
	/**
	 * Reverse of s_ctlToBase, going from base 0x40020000 to local 0x40030000.
	 */
	private static int s_ctlToLocal[];

	/**
	 * Merges two sources: the superclass lookup and this class's s_data entry for the same id.
	 * When both exist, the local text comes first, so a local "A" and a base "B" give "AB".
	 */
	public String getResourceData(int resourceId) {
		// Taken first and kept as the fallback; it may be null, and the return expression handles
		// each combination.
		String s = super.getResourceData(resourceId);
		// A negative index means the id has no local slot, and that case is handled on the next
		// line.
		int index = getRscIndex(resourceId, 0x40010000);
		// Guarding on index >= 0 keeps a negative result from reaching the array access; a null
		// element is treated the same as no slot.
		String s1 = index >= 0 ? s_data[index] : null;
		// Four cases: local null returns s as is, even when s is null; local present and base null
		// returns the local text alone; both present returns the concatenation with local first.
		return s1 != null ? s == null ? s1 : s1 + s : s;
	}

	/**
	 * The static maps are already built when this runs, because class initialization completes
	 * before any constructor body. Every instance registers the same four shared arrays rather
	 * than copies it builds itself.
	 */
	public Resources_zhs() {
		// Each call passes a map with its source namespace then its target namespace. The four
		// calls form two mirrored pairs, one for resources and one for controls.
		addNamespaceMap(s_rscToBase, 0x40010000, 0x40000000);
		addNamespaceMap(s_rscToLocal, 0x40000000, 0x40010000);
		addNamespaceMap(s_ctlToBase, 0x40030000, 0x40020000);
		addNamespaceMap(s_ctlToLocal, 0x40020000, 0x40030000);
	}

	static {
		// Must be assigned before the makeNamespaceMap calls at the end of this block, which read
		// it; the array is replaced here rather than edited in place.
		s_localRscNames = (new String[] {
			"rscChartOptions", "rscAutomatic", "", "", "rscYAxisMain", "rscYAxisSecondary", "rscYAxisStudy", "rscMsgReset", "rscErrValueScaleUnit", "rscErrValueScaleUnitLog", 
			"rscErrValueScaleRange", "rscErrValueScaleRangeLog", "rscErrValueScaleValueLog", "rscErrTrendLinePeriod", "rscErrRotationRightAngle", "rscErrTimeUnits", "rscErrLessThanZero", "rscErrIllegalFreq", "rscChartDataBlankName", "rscErrInvalidValue", 
			"rscChartWizardNoneAvailable", "", "rscAreaPanel", "rscLinePanel", "rscBorderTitle", "rscMarkerPanel", "rscMarkerStyles", "rscTabPatterns", "rscSample", "", 
			"", "", "rscChartOptionsDlg", "rscChartOptionsWizardDlg", "rscDataLabelDlg", "rscDataPointDlg", "rscErrorBarsDlg", "", "rscLegendItemDlg", "", 
			"rscPageSetupDlg", "", "", "", "rscTrendLineDlg", "rscTabAlignment", "rscTabAxes", "rscTabAxesYAxis", "rscTabAxesStudyAxis", "rscTabAxis", 
			"rscTabBarShape", "rscBarShapeCube", "rscBarShapePyramid", "rscBarShapeCylinder", "rscBarShapeCone", "", "rscTabChart", "rscTabDataLabel", "rscDataLabelPositions", "rscTabDataPoint", 
			"rscTabErrorBars", "rscErrorBarTypes", "rscErrorBarTitleX", "rscErrorBarTitleY", "rscErrorBarXBoth", "rscErrorBarXPlus", "rscErrorBarXMinus", "rscErrorBarYBoth", "rscErrorBarYPlus", "rscErrorBarYMinus", 
			"rscErrorBarNone", "rscTabFill", "rscTabFont", "rscSeparators", "rscTabChartOptionsLabels", "rscTabLabels", "rscTabChartOptionsLegend", "rscTabLegend", "rscTabMargins", "rscTabNumber", 
			"rscPortraitImage", "rscLandscapeImage", "rscPaperSizeOptions", "rscTabPage", "", "rscTabPrintChart", "rscTabSeriesAreaStep", "rscTabSeriesAxis", "rscTabSeriesBarColumn", "rscSplitTypes", 
			"rscTabSeriesBopPop", "rscTabSeriesBubble", "rscTabSeriesLine", "rscTabSeriesOrder", "rscTabSeriesPieDoughnut", "rscTabSeriesRadar", "rscTabSeriesScatter", "rscTabTimeScale", "rscTimeScaleBaseUnits", "rscTrendLineTypes", 
			"rscTabTrendLine", "rscTabValScale", "rscCrossMin", "rscChartTypeDlg", "rscChartTypeOptions", "", "rscCloseButtonText", "rscChartView3DElePlus", "rscChartView3DEleMinus", "rscChartView3DRotPlus", 
			"rscChartView3DRotMinus", "rscChartView3DPerPlus", "rscChartView3DPerMinus", "rscChartWizardCreateDlg", "rscChartWizardCreateDlgNameError", "rscTabChartWizardStd", "rscChartWizardStdOptions", "rscChartWizardStdInvalidData", "", "", 
			"", "", "", "", "", "", "", "", "", "", 
			"", "", "", "", "", "", "", "", "", "", 
			"", "", "", "", "", "", "", "", "", "", 
			"", "", "", "", "", "", "", "", "", "", 
			"", "", "", "", "", "", "", "", "", "", 
			"", "", "", "", "", "", "", "", "", "", 
			"", "", "", "", "", "rscTabChartWizardCustom", "rscTabChartWizardUser", "rscChartWizardDlg", "cmdFormatSelection", "cmdChartWizard", 
			"cmdChartType", "cmdChartOptions", "", "cmdAddTrendLine", "cmdUnExplode", "cmdBopPopMove", "cmdReset", "cmdAutoLayout", "cmdPageSetup", "cmdPrint", 
			"cmdReadXML", "cmdWriteXML", "cmdClear", "rscChartContextMenu", "rscFormatChart", "rscFormatPlot", "rscFormatGridLines", "rscFormatAxis", "rscFormatAxisTitle", "rscFormatSeries", 
			"rscFormatSeriesLines", "rscFormatLegend", "rscFormatLegendItem", "rscFormatChartTitle", "rscFormatDataPoint", "rscFormatDataLabels", "rscFormatDataLabelLines", "rscFormatDropLines", "rscFormatHighLowLines", "rscFormatUpBars", 
			"rscFormatDownBars", "rscFormatTrendLine", "rscFormatErrorBars", "rscFormatFloor", "rscFormatWalls"
		});
		// Same role as the resource list above, for controls; its order decides how local control
		// ids line up with base control ids.
		s_localCtlNames = (new String[] {
			"ctlMainFrame", "ctlAutomatic", "", "ctlColorPickerRDO", "ctlFillEffectsRDO", "ctlColorPicker", "ctlFillEffects", "ctlInvertNegative", "ctlCustom", "ctlCustomPanel", 
			"ctlStyleLabel", "ctlStylePicker", "ctlColorLabel", "ctlWeightLabel", "ctlWeightPicker", "ctlShadow", "", "", "", "", 
			"ctlSizePanel", "ctlSizeLabel", "", "ctlMainPanel", "ctlPanel1", "ctlLinePanel", "ctlSample", "ctlAreaPanel", "ctlMarkerPanel", "ctlAlignmentChooser", 
			"ctlFrame2", "ctlAxisCountLabel", "ctlAxisCount", "ctlAxesBox", "ctlPanel2", "ctlYVisible", "ctlYMajorVisible", "ctlYMinorVisible", "ctlFrame1", "ctlPanel3", 
			"ctlXVisible", "ctlXMajorVisible", "ctlPanelScale", "ctlCategoryScale", "ctlValueScale", "ctlTimeScale", "ctlSampleFrame", "ctlChartSampleAxes", "ctlVisible", "ctlMajorVisible", 
			"ctlMinorVisible", "ctlAdjacentX", "ctlLengthRatioLabel", "ctlLengthRatio", "ctlMajorTicksFrame", "ctlMajorNone", "ctlMajorInside", "ctlMajorOutside", "ctlMajorCross", "ctlMinorTicksFrame", 
			"ctlMinorNone", "ctlMinorInside", "ctlMinorOutside", "ctlMinorCross", "ctlLabelsFrame", "ctlLabelsNone", "", "ctlLabelsHigh", "ctlLabelsNextToAxis", "ctlLabelsVisible", 
			"ctlLabelBarShape", "ctlPanelBarShape", "ctlReverse", "ctlBetween", "ctlCrossMax", "ctlLabelLabel", "ctlAutoLabel", "ctlLabel", "ctlTickLabel", "", 
			"ctlIntersectLabel", "ctlIntersect", "ctlSizeWith", "ctlAntialias", "ctlOnScreenPainting", "ctlPlotVisibleOnly", "ctlPlotNone", "ctlPlotZero", "ctlPlotInterpolate", "ctlPositionLabel", 
			"ctlPosition", "ctlAutoText", "", "ctlSecondary", "ctlFrameDisplay", "ctlPanelDisplay", "", "ctlFrameSource", "ctlFixedValue", "ctlPercentage", 
			"ctlStdDeviations", "ctlFixedValueTxt", "ctlPercentageTxt", "ctlStdDeviationsTxt", "ctlBrushChooser", "ctlFontChooser", "ctlSeriesName", "", "", "ctlCategory", 
			"ctlValue", "ctlBubbleSize", "ctlLblSeparator", "ctlSeparators", "ctlDataLabelLines", "ctlChartSampleLabels", "ctlBottom", "ctlTopRight", "", "ctlRight", 
			"", "ctlChartSampleLegend", "ctlTopBottomMargins", "ctlTopLabel", "ctlBottomLabel", "ctlLeftRightMargins", "ctlLeftLabel", "ctlRightLabel", "ctlCenterFrame", "ctlCenterHoriz", 
			"ctlCenterVert", "ctlUnitsPanel", "ctlUnitsLabel", "ctlUnits", "ctlNumberFormatChooser", "ctlOrientationFrame", "ctlPortraitPanel", "ctlPortraitIcon", "ctlPortrait", "ctlLandscapePanel", 
			"ctlLandscapeIcon", "ctlLandscape", "", "ctlPaperSizePanel", "ctlPaperSizeLabel", "ctlPaperSize", "", "", "ctlActualSize", "ctlScaleToPage", 
			"ctlFullPage", "ctlStacked", "ctlPercent", "ctlGapDepthLabel", "ctlGapDepth", "ctlChartDepthLabel", "ctlChartDepth", "ctlYAxisIndexLabel", "ctlYAxisIndex", "ctlClustered", 
			"ctlVaryColors", "ctlSeriesLines", "", "ctlOverlapLabel", "ctlOverlap", "ctlGapWidthLabel", "ctlGapWidth", "ctlSplitPanel", "ctlSplitLabel", "ctlSplitTypes", 
			"ctlPositionPanel", "ctlPositionLabel1", "ctlPositionLabel2", "ctlValuePanel", "ctlValueLabel", "ctlPercentPanel", "ctlPercentValueLabel1", "ctlPercentValue", "ctlPercentValueLabel2", "ctlCustomLabel", 
			"ctlSizeLabel1", "ctlExplosionPanel", "ctlExplosionLabel", "ctlExplosion", "ctlTypeBar", "ctlGapPanel", "ctlBubbleRatioLabel", "ctlBubbleRatio", "ctlHighLowLines", "ctlDropLines", 
			"ctlOpenCloseBars", "ctlSeriesListLabel", "ctlSeriesList", "ctlButtonPanel", "", "ctlMoveDown", "ctlPieWeighting", "ctlCloseSpacingPanel", "ctlStartAngleLabel", "ctlStartAngle", 
			"ctlDgPercentLabel", "", "ctlCategoryLabels", "ctlAutoScale", "ctlMinimumAuto", "ctlMaximumAuto", "ctlBaseUnitAuto", "ctlMajorUnitAuto", "ctlIntersectAuto", "ctlManualScale", 
			"ctlMinimum", "ctlMaximum", "ctlBaseInterval", "ctlMajorInterval", "ctlBaseUnitType", "ctlMajorUnitType", "ctlPanelLeft", "ctlPanelType", "ctlTypeLabel", "", 
			"ctlPanelOrderPeriod", "ctlOrderLabel", "ctlOrder", "ctlPeriodLabel", "ctlPeriod", "ctlEquation", "ctlRSquared", "ctlFrameForecast", "ctlForwardLabel", "ctlForward", 
			"ctlBackwardLabel", "ctlBackward", "ctlPanelRight", "ctlFrameName", "ctlAutoName", "", "ctlFrameIntercept", "ctlInterceptAuto", "ctlIntercept", "ctlDummyPanel", 
			"ctlLogarithmic", "ctlMinorUnitAuto", "ctlAutoIntersect", "ctlMinimumManual", "ctlMaximumManual", "ctlMajorUnitManual", "ctlMinorUnitManual", "", "", "ctlChartTypeList", 
			"ctlCmdPanel", "", "ctlCancel", "ctlApply", "ctlPanelElevation", "ctlElevationPlus", "ctlElevationMinus", "ctlElevationLabel", "ctlElevation", "ctlPanelPerspective", 
			"ctlPerspectiveMinus", "ctlPerspectivePlus", "ctlPerspectiveLabel", "ctlPerspective", "ctlPanelRotation", "ctlRotationLabel", "ctlRotation", "ctlPanelRotation2", "ctlRotationPlus", "ctlRotationMinus", 
			"ctlPanelOptions", "ctlAutoScaling", "ctlRightAngle", "ctlPanelHeightRatio", "ctlHeightRatioLabel", "ctlHeightRatio", "ctlHeightRatioLabel2", "ctlCmdPanelLeft", "ctlDefault", "ctlAnimate", 
			"ctlCmdPanelRight", "ctlNameLabel", "ctlDescriptionLabel", "ctlDescription", "ctlTypes", "ctlSubTypePanel", "ctlSampleChart", "ctlInvalidDataLabel", "ctlCustomDescriptionLabel", "ctlCustomDescription", 
			"ctlInvalidCustomType", "ctlCreate", "ctlDelete", "ctlUserDescriptionLabel", "ctlUserDescription", "ctlInvalidUserType"
		});
		// s_baseRscNames is inherited, and Java initializes the superclass before this class, so
		// it is set by the time this call reads it. The namespace arguments follow the order
		// source names, source namespace, target names, target namespace.
		s_rscToBase = RscBase.makeNamespaceMap(s_localRscNames, 0x40010000, s_baseRscNames, 0x40000000);
		// Same arguments as the line above with source and target swapped, giving the
		// base-to-local direction.
		s_rscToLocal = RscBase.makeNamespaceMap(s_baseRscNames, 0x40000000, s_localRscNames, 0x40010000);
		// Control version of the resource maps, using the control namespaces 0x40030000 and
		// 0x40020000 and the inherited s_baseCtlNames.
		s_ctlToBase = RscBase.makeNamespaceMap(s_localCtlNames, 0x40030000, s_baseCtlNames, 0x40020000);
		// Base-to-local control map, mirroring the call above; all four fields are set before any
		// instance can be constructed.
		s_ctlToLocal = RscBase.makeNamespaceMap(s_baseCtlNames, 0x40020000, s_localCtlNames, 0x40030000);
	}
}
