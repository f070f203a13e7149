package com.f1j.stdgui.ui.chart;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

/**
 * Base resources of this package: the resource and control ids with their names. The texts and
 * layout data are kept hidden (empty); the localized classes map onto these ids.
 */
public class Resources extends RscBase implements RscBase.UIClassGroup {
	public static final int rscChartOptions = 1073741824;
	public static final int rscAutomatic = 1073741825;
	public static final int rscYAxisMain = 1073741828;
	public static final int rscYAxisSecondary = 1073741829;
	public static final int rscYAxisStudy = 1073741830;
	public static final int rscMsgReset = 1073741831;
	public static final int rscErrValueScaleUnit = 1073741832;
	public static final int rscErrValueScaleUnitLog = 1073741833;
	public static final int rscErrValueScaleRange = 1073741834;
	public static final int rscErrValueScaleRangeLog = 1073741835;
	public static final int rscErrValueScaleValueLog = 1073741836;
	public static final int rscErrTrendLinePeriod = 1073741837;
	public static final int rscErrRotationRightAngle = 1073741838;
	public static final int rscErrTimeUnits = 1073741839;
	public static final int rscErrLessThanZero = 1073741840;
	public static final int rscErrIllegalFreq = 1073741841;
	public static final int rscChartDataBlankName = 1073741842;
	public static final int rscErrInvalidValue = 1073741843;
	public static final int rscChartWizardNoneAvailable = 1073741844;
	public static final int rscAreaPanel = 1073741846;
	public static final int rscLinePanel = 1073741847;
	public static final int rscBorderTitle = 1073741848;
	public static final int rscMarkerPanel = 1073741849;
	public static final int rscMarkerStyles = 1073741850;
	public static final int rscTabPatterns = 1073741851;
	public static final int rscSample = 1073741852;
	public static final int rscChartOptionsDlg = 1073741856;
	public static final int rscChartOptionsWizardDlg = 1073741857;
	public static final int rscDataLabelDlg = 1073741858;
	public static final int rscDataPointDlg = 1073741859;
	public static final int rscErrorBarsDlg = 1073741860;
	public static final int rscLegendItemDlg = 1073741862;
	public static final int rscPageSetupDlg = 1073741864;
	public static final int rscTrendLineDlg = 1073741868;
	public static final int rscTabAlignment = 1073741869;
	public static final int rscTabAxes = 1073741870;
	public static final int rscTabAxesYAxis = 1073741871;
	public static final int rscTabAxesStudyAxis = 1073741872;
	public static final int rscTabAxis = 1073741873;
	public static final int rscTabBarShape = 1073741874;
	public static final int rscBarShapeCube = 1073741875;
	public static final int rscBarShapePyramid = 1073741876;
	public static final int rscBarShapeCylinder = 1073741877;
	public static final int rscBarShapeCone = 1073741878;
	public static final int rscTabChart = 1073741880;
	public static final int rscTabDataLabel = 1073741881;
	public static final int rscDataLabelPositions = 1073741882;
	public static final int rscTabDataPoint = 1073741883;
	public static final int rscTabErrorBars = 1073741884;
	public static final int rscErrorBarTypes = 1073741885;
	public static final int rscErrorBarTitleX = 1073741886;
	public static final int rscErrorBarTitleY = 1073741887;
	public static final int rscErrorBarXBoth = 1073741888;
	public static final int rscErrorBarXPlus = 1073741889;
	public static final int rscErrorBarXMinus = 1073741890;
	public static final int rscErrorBarYBoth = 1073741891;
	public static final int rscErrorBarYPlus = 1073741892;
	public static final int rscErrorBarYMinus = 1073741893;
	public static final int rscErrorBarNone = 1073741894;
	public static final int rscTabFill = 1073741895;
	public static final int rscTabFont = 1073741896;
	public static final int rscSeparators = 1073741897;
	public static final int rscTabChartOptionsLabels = 1073741898;
	public static final int rscTabLabels = 1073741899;
	public static final int rscTabChartOptionsLegend = 1073741900;
	public static final int rscTabLegend = 1073741901;
	public static final int rscTabMargins = 1073741902;
	public static final int rscTabNumber = 1073741903;
	public static final int rscPortraitImage = 1073741904;
	public static final int rscLandscapeImage = 1073741905;
	public static final int rscPaperSizeOptions = 1073741906;
	public static final int rscTabPage = 1073741907;
	public static final int rscTabPrintChart = 1073741909;
	public static final int rscTabSeriesAreaStep = 1073741910;
	public static final int rscTabSeriesAxis = 1073741911;
	public static final int rscTabSeriesBarColumn = 1073741912;
	public static final int rscSplitTypes = 1073741913;
	public static final int rscTabSeriesBopPop = 1073741914;
	public static final int rscTabSeriesBubble = 1073741915;
	public static final int rscTabSeriesLine = 1073741916;
	public static final int rscTabSeriesOrder = 1073741917;
	public static final int rscTabSeriesPieDoughnut = 1073741918;
	public static final int rscTabSeriesRadar = 1073741919;
	public static final int rscTabSeriesScatter = 1073741920;
	public static final int rscTabTimeScale = 1073741921;
	public static final int rscTimeScaleBaseUnits = 1073741922;
	public static final int rscTrendLineTypes = 1073741923;
	public static final int rscTabTrendLine = 1073741924;
	public static final int rscTabValScale = 1073741925;
	public static final int rscCrossMin = 1073741926;
	public static final int rscChartTypeDlg = 1073741927;
	public static final int rscChartTypeOptions = 1073741928;
	public static final int rscCloseButtonText = 1073741930;
	public static final int rscChartView3DElePlus = 1073741931;
	public static final int rscChartView3DEleMinus = 1073741932;
	public static final int rscChartView3DRotPlus = 1073741933;
	public static final int rscChartView3DRotMinus = 1073741934;
	public static final int rscChartView3DPerPlus = 1073741935;
	public static final int rscChartView3DPerMinus = 1073741936;
	public static final int rscChartWizardCreateDlg = 1073741937;
	public static final int rscChartWizardCreateDlgNameError = 1073741938;
	public static final int rscTabChartWizardStd = 1073741939;
	public static final int rscChartWizardStdOptions = 1073741940;
	public static final int rscChartWizardStdInvalidData = 1073741941;
	public static final int rscTabChartWizardCustom = 1073742009;
	public static final int rscTabChartWizardUser = 1073742010;
	public static final int rscChartWizardDlg = 1073742011;
	public static final int cmdFormatSelection = 1073742012;
	public static final int cmdChartWizard = 1073742013;
	public static final int cmdChartType = 1073742014;
	public static final int cmdChartOptions = 1073742015;
	public static final int cmdAddTrendLine = 1073742017;
	public static final int cmdUnExplode = 1073742018;
	public static final int cmdBopPopMove = 1073742019;
	public static final int cmdReset = 1073742020;
	public static final int cmdAutoLayout = 1073742021;
	public static final int cmdPageSetup = 1073742022;
	public static final int cmdPrint = 1073742023;
	public static final int cmdReadXML = 1073742024;
	public static final int cmdWriteXML = 1073742025;
	public static final int cmdClear = 1073742026;
	public static final int rscChartContextMenu = 1073742027;
	public static final int rscFormatChart = 1073742028;
	public static final int rscFormatPlot = 1073742029;
	public static final int rscFormatGridLines = 1073742030;
	public static final int rscFormatAxis = 1073742031;
	public static final int rscFormatAxisTitle = 1073742032;
	public static final int rscFormatSeries = 1073742033;
	public static final int rscFormatSeriesLines = 1073742034;
	public static final int rscFormatLegend = 1073742035;
	public static final int rscFormatLegendItem = 1073742036;
	public static final int rscFormatChartTitle = 1073742037;
	public static final int rscFormatDataPoint = 1073742038;
	public static final int rscFormatDataLabels = 1073742039;
	public static final int rscFormatDataLabelLines = 1073742040;
	public static final int rscFormatDropLines = 1073742041;
	public static final int rscFormatHighLowLines = 1073742042;
	public static final int rscFormatUpBars = 1073742043;
	public static final int rscFormatDownBars = 1073742044;
	public static final int rscFormatTrendLine = 1073742045;
	public static final int rscFormatErrorBars = 1073742046;
	public static final int rscFormatFloor = 1073742047;
	public static final int rscFormatWalls = 1073742048;

	protected static final String[] s_baseRscNames = {
		"rscChartOptions", "rscAutomatic", "", "", "rscYAxisMain", "rscYAxisSecondary", "rscYAxisStudy",
		"rscMsgReset", "rscErrValueScaleUnit", "rscErrValueScaleUnitLog", "rscErrValueScaleRange",
		"rscErrValueScaleRangeLog", "rscErrValueScaleValueLog", "rscErrTrendLinePeriod",
		"rscErrRotationRightAngle", "rscErrTimeUnits", "rscErrLessThanZero", "rscErrIllegalFreq",
		"rscChartDataBlankName", "rscErrInvalidValue", "rscChartWizardNoneAvailable", "", "rscAreaPanel",
		"rscLinePanel", "rscBorderTitle", "rscMarkerPanel", "rscMarkerStyles", "rscTabPatterns",
		"rscSample", "", "", "", "rscChartOptionsDlg", "rscChartOptionsWizardDlg", "rscDataLabelDlg",
		"rscDataPointDlg", "rscErrorBarsDlg", "", "rscLegendItemDlg", "", "rscPageSetupDlg", "", "", "",
		"rscTrendLineDlg", "rscTabAlignment", "rscTabAxes", "rscTabAxesYAxis", "rscTabAxesStudyAxis",
		"rscTabAxis", "rscTabBarShape", "rscBarShapeCube", "rscBarShapePyramid", "rscBarShapeCylinder",
		"rscBarShapeCone", "", "rscTabChart", "rscTabDataLabel", "rscDataLabelPositions",
		"rscTabDataPoint", "rscTabErrorBars", "rscErrorBarTypes", "rscErrorBarTitleX",
		"rscErrorBarTitleY", "rscErrorBarXBoth", "rscErrorBarXPlus", "rscErrorBarXMinus",
		"rscErrorBarYBoth", "rscErrorBarYPlus", "rscErrorBarYMinus", "rscErrorBarNone", "rscTabFill",
		"rscTabFont", "rscSeparators", "rscTabChartOptionsLabels", "rscTabLabels",
		"rscTabChartOptionsLegend", "rscTabLegend", "rscTabMargins", "rscTabNumber", "rscPortraitImage",
		"rscLandscapeImage", "rscPaperSizeOptions", "rscTabPage", "", "rscTabPrintChart",
		"rscTabSeriesAreaStep", "rscTabSeriesAxis", "rscTabSeriesBarColumn", "rscSplitTypes",
		"rscTabSeriesBopPop", "rscTabSeriesBubble", "rscTabSeriesLine", "rscTabSeriesOrder",
		"rscTabSeriesPieDoughnut", "rscTabSeriesRadar", "rscTabSeriesScatter", "rscTabTimeScale",
		"rscTimeScaleBaseUnits", "rscTrendLineTypes", "rscTabTrendLine", "rscTabValScale", "rscCrossMin",
		"rscChartTypeDlg", "rscChartTypeOptions", "", "rscCloseButtonText", "rscChartView3DElePlus",
		"rscChartView3DEleMinus", "rscChartView3DRotPlus", "rscChartView3DRotMinus",
		"rscChartView3DPerPlus", "rscChartView3DPerMinus", "rscChartWizardCreateDlg",
		"rscChartWizardCreateDlgNameError", "rscTabChartWizardStd", "rscChartWizardStdOptions",
		"rscChartWizardStdInvalidData", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "rscTabChartWizardCustom", "rscTabChartWizardUser", "rscChartWizardDlg",
		"cmdFormatSelection", "cmdChartWizard", "cmdChartType", "cmdChartOptions", "", "cmdAddTrendLine",
		"cmdUnExplode", "cmdBopPopMove", "cmdReset", "cmdAutoLayout", "cmdPageSetup", "cmdPrint",
		"cmdReadXML", "cmdWriteXML", "cmdClear", "rscChartContextMenu", "rscFormatChart",
		"rscFormatPlot", "rscFormatGridLines", "rscFormatAxis", "rscFormatAxisTitle", "rscFormatSeries",
		"rscFormatSeriesLines", "rscFormatLegend", "rscFormatLegendItem", "rscFormatChartTitle",
		"rscFormatDataPoint", "rscFormatDataLabels", "rscFormatDataLabelLines", "rscFormatDropLines",
		"rscFormatHighLowLines", "rscFormatUpBars", "rscFormatDownBars", "rscFormatTrendLine",
		"rscFormatErrorBars", "rscFormatFloor", "rscFormatWalls"
	};

	public static final int ctlMainFrame = 1073872896;
	public static final int ctlAutomatic = 1073872897;
	public static final int ctlColorPickerRDO = 1073872899;
	public static final int ctlFillEffectsRDO = 1073872900;
	public static final int ctlColorPicker = 1073872901;
	public static final int ctlFillEffects = 1073872902;
	public static final int ctlInvertNegative = 1073872903;
	public static final int ctlCustom = 1073872904;
	public static final int ctlCustomPanel = 1073872905;
	public static final int ctlStyleLabel = 1073872906;
	public static final int ctlStylePicker = 1073872907;
	public static final int ctlColorLabel = 1073872908;
	public static final int ctlWeightLabel = 1073872909;
	public static final int ctlWeightPicker = 1073872910;
	public static final int ctlShadow = 1073872911;
	public static final int ctlSizePanel = 1073872916;
	public static final int ctlSizeLabel = 1073872917;
	public static final int ctlMainPanel = 1073872919;
	public static final int ctlPanel1 = 1073872920;
	public static final int ctlLinePanel = 1073872921;
	public static final int ctlSample = 1073872922;
	public static final int ctlAreaPanel = 1073872923;
	public static final int ctlMarkerPanel = 1073872924;
	public static final int ctlAlignmentChooser = 1073872925;
	public static final int ctlFrame2 = 1073872926;
	public static final int ctlAxisCountLabel = 1073872927;
	public static final int ctlAxisCount = 1073872928;
	public static final int ctlAxesBox = 1073872929;
	public static final int ctlPanel2 = 1073872930;
	public static final int ctlYVisible = 1073872931;
	public static final int ctlYMajorVisible = 1073872932;
	public static final int ctlYMinorVisible = 1073872933;
	public static final int ctlFrame1 = 1073872934;
	public static final int ctlPanel3 = 1073872935;
	public static final int ctlXVisible = 1073872936;
	public static final int ctlXMajorVisible = 1073872937;
	public static final int ctlPanelScale = 1073872938;
	public static final int ctlCategoryScale = 1073872939;
	public static final int ctlValueScale = 1073872940;
	public static final int ctlTimeScale = 1073872941;
	public static final int ctlSampleFrame = 1073872942;
	public static final int ctlChartSampleAxes = 1073872943;
	public static final int ctlVisible = 1073872944;
	public static final int ctlMajorVisible = 1073872945;
	public static final int ctlMinorVisible = 1073872946;
	public static final int ctlAdjacentX = 1073872947;
	public static final int ctlLengthRatioLabel = 1073872948;
	public static final int ctlLengthRatio = 1073872949;
	public static final int ctlMajorTicksFrame = 1073872950;
	public static final int ctlMajorNone = 1073872951;
	public static final int ctlMajorInside = 1073872952;
	public static final int ctlMajorOutside = 1073872953;
	public static final int ctlMajorCross = 1073872954;
	public static final int ctlMinorTicksFrame = 1073872955;
	public static final int ctlMinorNone = 1073872956;
	public static final int ctlMinorInside = 1073872957;
	public static final int ctlMinorOutside = 1073872958;
	public static final int ctlMinorCross = 1073872959;
	public static final int ctlLabelsFrame = 1073872960;
	public static final int ctlLabelsNone = 1073872961;
	public static final int ctlLabelsHigh = 1073872963;
	public static final int ctlLabelsNextToAxis = 1073872964;
	public static final int ctlLabelsVisible = 1073872965;
	public static final int ctlLabelBarShape = 1073872966;
	public static final int ctlPanelBarShape = 1073872967;
	public static final int ctlReverse = 1073872968;
	public static final int ctlBetween = 1073872969;
	public static final int ctlCrossMax = 1073872970;
	public static final int ctlLabelLabel = 1073872971;
	public static final int ctlAutoLabel = 1073872972;
	public static final int ctlLabel = 1073872973;
	public static final int ctlTickLabel = 1073872974;
	public static final int ctlIntersectLabel = 1073872976;
	public static final int ctlIntersect = 1073872977;
	public static final int ctlSizeWith = 1073872978;
	public static final int ctlAntialias = 1073872979;
	public static final int ctlOnScreenPainting = 1073872980;
	public static final int ctlPlotVisibleOnly = 1073872981;
	public static final int ctlPlotNone = 1073872982;
	public static final int ctlPlotZero = 1073872983;
	public static final int ctlPlotInterpolate = 1073872984;
	public static final int ctlPositionLabel = 1073872985;
	public static final int ctlPosition = 1073872986;
	public static final int ctlAutoText = 1073872987;
	public static final int ctlSecondary = 1073872989;
	public static final int ctlFrameDisplay = 1073872990;
	public static final int ctlPanelDisplay = 1073872991;
	public static final int ctlFrameSource = 1073872993;
	public static final int ctlFixedValue = 1073872994;
	public static final int ctlPercentage = 1073872995;
	public static final int ctlStdDeviations = 1073872996;
	public static final int ctlFixedValueTxt = 1073872997;
	public static final int ctlPercentageTxt = 1073872998;
	public static final int ctlStdDeviationsTxt = 1073872999;
	public static final int ctlBrushChooser = 1073873000;
	public static final int ctlFontChooser = 1073873001;
	public static final int ctlSeriesName = 1073873002;
	public static final int ctlCategory = 1073873005;
	public static final int ctlValue = 1073873006;
	public static final int ctlBubbleSize = 1073873007;
	public static final int ctlLblSeparator = 1073873008;
	public static final int ctlSeparators = 1073873009;
	public static final int ctlDataLabelLines = 1073873010;
	public static final int ctlChartSampleLabels = 1073873011;
	public static final int ctlBottom = 1073873012;
	public static final int ctlTopRight = 1073873013;
	public static final int ctlRight = 1073873015;
	public static final int ctlChartSampleLegend = 1073873017;
	public static final int ctlTopBottomMargins = 1073873018;
	public static final int ctlTopLabel = 1073873019;
	public static final int ctlBottomLabel = 1073873020;
	public static final int ctlLeftRightMargins = 1073873021;
	public static final int ctlLeftLabel = 1073873022;
	public static final int ctlRightLabel = 1073873023;
	public static final int ctlCenterFrame = 1073873024;
	public static final int ctlCenterHoriz = 1073873025;
	public static final int ctlCenterVert = 1073873026;
	public static final int ctlUnitsPanel = 1073873027;
	public static final int ctlUnitsLabel = 1073873028;
	public static final int ctlUnits = 1073873029;
	public static final int ctlNumberFormatChooser = 1073873030;
	public static final int ctlOrientationFrame = 1073873031;
	public static final int ctlPortraitPanel = 1073873032;
	public static final int ctlPortraitIcon = 1073873033;
	public static final int ctlPortrait = 1073873034;
	public static final int ctlLandscapePanel = 1073873035;
	public static final int ctlLandscapeIcon = 1073873036;
	public static final int ctlLandscape = 1073873037;
	public static final int ctlPaperSizePanel = 1073873039;
	public static final int ctlPaperSizeLabel = 1073873040;
	public static final int ctlPaperSize = 1073873041;
	public static final int ctlActualSize = 1073873044;
	public static final int ctlScaleToPage = 1073873045;
	public static final int ctlFullPage = 1073873046;
	public static final int ctlStacked = 1073873047;
	public static final int ctlPercent = 1073873048;
	public static final int ctlGapDepthLabel = 1073873049;
	public static final int ctlGapDepth = 1073873050;
	public static final int ctlChartDepthLabel = 1073873051;
	public static final int ctlChartDepth = 1073873052;
	public static final int ctlYAxisIndexLabel = 1073873053;
	public static final int ctlYAxisIndex = 1073873054;
	public static final int ctlClustered = 1073873055;
	public static final int ctlVaryColors = 1073873056;
	public static final int ctlSeriesLines = 1073873057;
	public static final int ctlOverlapLabel = 1073873059;
	public static final int ctlOverlap = 1073873060;
	public static final int ctlGapWidthLabel = 1073873061;
	public static final int ctlGapWidth = 1073873062;
	public static final int ctlSplitPanel = 1073873063;
	public static final int ctlSplitLabel = 1073873064;
	public static final int ctlSplitTypes = 1073873065;
	public static final int ctlPositionPanel = 1073873066;
	public static final int ctlPositionLabel1 = 1073873067;
	public static final int ctlPositionLabel2 = 1073873068;
	public static final int ctlValuePanel = 1073873069;
	public static final int ctlValueLabel = 1073873070;
	public static final int ctlPercentPanel = 1073873071;
	public static final int ctlPercentValueLabel1 = 1073873072;
	public static final int ctlPercentValue = 1073873073;
	public static final int ctlPercentValueLabel2 = 1073873074;
	public static final int ctlCustomLabel = 1073873075;
	public static final int ctlSizeLabel1 = 1073873076;
	public static final int ctlExplosionPanel = 1073873077;
	public static final int ctlExplosionLabel = 1073873078;
	public static final int ctlExplosion = 1073873079;
	public static final int ctlTypeBar = 1073873080;
	public static final int ctlGapPanel = 1073873081;
	public static final int ctlBubbleRatioLabel = 1073873082;
	public static final int ctlBubbleRatio = 1073873083;
	public static final int ctlHighLowLines = 1073873084;
	public static final int ctlDropLines = 1073873085;
	public static final int ctlOpenCloseBars = 1073873086;
	public static final int ctlSeriesListLabel = 1073873087;
	public static final int ctlSeriesList = 1073873088;
	public static final int ctlButtonPanel = 1073873089;
	public static final int ctlMoveDown = 1073873091;
	public static final int ctlPieWeighting = 1073873092;
	public static final int ctlCloseSpacingPanel = 1073873093;
	public static final int ctlStartAngleLabel = 1073873094;
	public static final int ctlStartAngle = 1073873095;
	public static final int ctlDgPercentLabel = 1073873096;
	public static final int ctlCategoryLabels = 1073873098;
	public static final int ctlAutoScale = 1073873099;
	public static final int ctlMinimumAuto = 1073873100;
	public static final int ctlMaximumAuto = 1073873101;
	public static final int ctlBaseUnitAuto = 1073873102;
	public static final int ctlMajorUnitAuto = 1073873103;
	public static final int ctlIntersectAuto = 1073873104;
	public static final int ctlManualScale = 1073873105;
	public static final int ctlMinimum = 1073873106;
	public static final int ctlMaximum = 1073873107;
	public static final int ctlBaseInterval = 1073873108;
	public static final int ctlMajorInterval = 1073873109;
	public static final int ctlBaseUnitType = 1073873110;
	public static final int ctlMajorUnitType = 1073873111;
	public static final int ctlPanelLeft = 1073873112;
	public static final int ctlPanelType = 1073873113;
	public static final int ctlTypeLabel = 1073873114;
	public static final int ctlPanelOrderPeriod = 1073873116;
	public static final int ctlOrderLabel = 1073873117;
	public static final int ctlOrder = 1073873118;
	public static final int ctlPeriodLabel = 1073873119;
	public static final int ctlPeriod = 1073873120;
	public static final int ctlEquation = 1073873121;
	public static final int ctlRSquared = 1073873122;
	public static final int ctlFrameForecast = 1073873123;
	public static final int ctlForwardLabel = 1073873124;
	public static final int ctlForward = 1073873125;
	public static final int ctlBackwardLabel = 1073873126;
	public static final int ctlBackward = 1073873127;
	public static final int ctlPanelRight = 1073873128;
	public static final int ctlFrameName = 1073873129;
	public static final int ctlAutoName = 1073873130;
	public static final int ctlFrameIntercept = 1073873132;
	public static final int ctlInterceptAuto = 1073873133;
	public static final int ctlIntercept = 1073873134;
	public static final int ctlDummyPanel = 1073873135;
	public static final int ctlLogarithmic = 1073873136;
	public static final int ctlMinorUnitAuto = 1073873137;
	public static final int ctlAutoIntersect = 1073873138;
	public static final int ctlMinimumManual = 1073873139;
	public static final int ctlMaximumManual = 1073873140;
	public static final int ctlMajorUnitManual = 1073873141;
	public static final int ctlMinorUnitManual = 1073873142;
	public static final int ctlChartTypeList = 1073873145;
	public static final int ctlCmdPanel = 1073873146;
	public static final int ctlCancel = 1073873148;
	public static final int ctlApply = 1073873149;
	public static final int ctlPanelElevation = 1073873150;
	public static final int ctlElevationPlus = 1073873151;
	public static final int ctlElevationMinus = 1073873152;
	public static final int ctlElevationLabel = 1073873153;
	public static final int ctlElevation = 1073873154;
	public static final int ctlPanelPerspective = 1073873155;
	public static final int ctlPerspectiveMinus = 1073873156;
	public static final int ctlPerspectivePlus = 1073873157;
	public static final int ctlPerspectiveLabel = 1073873158;
	public static final int ctlPerspective = 1073873159;
	public static final int ctlPanelRotation = 1073873160;
	public static final int ctlRotationLabel = 1073873161;
	public static final int ctlRotation = 1073873162;
	public static final int ctlPanelRotation2 = 1073873163;
	public static final int ctlRotationPlus = 1073873164;
	public static final int ctlRotationMinus = 1073873165;
	public static final int ctlPanelOptions = 1073873166;
	public static final int ctlAutoScaling = 1073873167;
	public static final int ctlRightAngle = 1073873168;
	public static final int ctlPanelHeightRatio = 1073873169;
	public static final int ctlHeightRatioLabel = 1073873170;
	public static final int ctlHeightRatio = 1073873171;
	public static final int ctlHeightRatioLabel2 = 1073873172;
	public static final int ctlCmdPanelLeft = 1073873173;
	public static final int ctlDefault = 1073873174;
	public static final int ctlAnimate = 1073873175;
	public static final int ctlCmdPanelRight = 1073873176;
	public static final int ctlNameLabel = 1073873177;
	public static final int ctlDescriptionLabel = 1073873178;
	public static final int ctlDescription = 1073873179;
	public static final int ctlTypes = 1073873180;
	public static final int ctlSubTypePanel = 1073873181;
	public static final int ctlSampleChart = 1073873182;
	public static final int ctlInvalidDataLabel = 1073873183;
	public static final int ctlCustomDescriptionLabel = 1073873184;
	public static final int ctlCustomDescription = 1073873185;
	public static final int ctlInvalidCustomType = 1073873186;
	public static final int ctlCreate = 1073873187;
	public static final int ctlDelete = 1073873188;
	public static final int ctlUserDescriptionLabel = 1073873189;
	public static final int ctlUserDescription = 1073873190;
	public static final int ctlInvalidUserType = 1073873191;

	protected static final String[] s_baseCtlNames = {
		"ctlMainFrame", "ctlAutomatic", "", "ctlColorPickerRDO", "ctlFillEffectsRDO", "ctlColorPicker",
		"ctlFillEffects", "ctlInvertNegative", "ctlCustom", "ctlCustomPanel", "ctlStyleLabel",
		"ctlStylePicker", "ctlColorLabel", "ctlWeightLabel", "ctlWeightPicker", "ctlShadow", "", "", "",
		"", "ctlSizePanel", "ctlSizeLabel", "", "ctlMainPanel", "ctlPanel1", "ctlLinePanel", "ctlSample",
		"ctlAreaPanel", "ctlMarkerPanel", "ctlAlignmentChooser", "ctlFrame2", "ctlAxisCountLabel",
		"ctlAxisCount", "ctlAxesBox", "ctlPanel2", "ctlYVisible", "ctlYMajorVisible", "ctlYMinorVisible",
		"ctlFrame1", "ctlPanel3", "ctlXVisible", "ctlXMajorVisible", "ctlPanelScale", "ctlCategoryScale",
		"ctlValueScale", "ctlTimeScale", "ctlSampleFrame", "ctlChartSampleAxes", "ctlVisible",
		"ctlMajorVisible", "ctlMinorVisible", "ctlAdjacentX", "ctlLengthRatioLabel", "ctlLengthRatio",
		"ctlMajorTicksFrame", "ctlMajorNone", "ctlMajorInside", "ctlMajorOutside", "ctlMajorCross",
		"ctlMinorTicksFrame", "ctlMinorNone", "ctlMinorInside", "ctlMinorOutside", "ctlMinorCross",
		"ctlLabelsFrame", "ctlLabelsNone", "", "ctlLabelsHigh", "ctlLabelsNextToAxis",
		"ctlLabelsVisible", "ctlLabelBarShape", "ctlPanelBarShape", "ctlReverse", "ctlBetween",
		"ctlCrossMax", "ctlLabelLabel", "ctlAutoLabel", "ctlLabel", "ctlTickLabel", "",
		"ctlIntersectLabel", "ctlIntersect", "ctlSizeWith", "ctlAntialias", "ctlOnScreenPainting",
		"ctlPlotVisibleOnly", "ctlPlotNone", "ctlPlotZero", "ctlPlotInterpolate", "ctlPositionLabel",
		"ctlPosition", "ctlAutoText", "", "ctlSecondary", "ctlFrameDisplay", "ctlPanelDisplay", "",
		"ctlFrameSource", "ctlFixedValue", "ctlPercentage", "ctlStdDeviations", "ctlFixedValueTxt",
		"ctlPercentageTxt", "ctlStdDeviationsTxt", "ctlBrushChooser", "ctlFontChooser", "ctlSeriesName",
		"", "", "ctlCategory", "ctlValue", "ctlBubbleSize", "ctlLblSeparator", "ctlSeparators",
		"ctlDataLabelLines", "ctlChartSampleLabels", "ctlBottom", "ctlTopRight", "", "ctlRight", "",
		"ctlChartSampleLegend", "ctlTopBottomMargins", "ctlTopLabel", "ctlBottomLabel",
		"ctlLeftRightMargins", "ctlLeftLabel", "ctlRightLabel", "ctlCenterFrame", "ctlCenterHoriz",
		"ctlCenterVert", "ctlUnitsPanel", "ctlUnitsLabel", "ctlUnits", "ctlNumberFormatChooser",
		"ctlOrientationFrame", "ctlPortraitPanel", "ctlPortraitIcon", "ctlPortrait", "ctlLandscapePanel",
		"ctlLandscapeIcon", "ctlLandscape", "", "ctlPaperSizePanel", "ctlPaperSizeLabel", "ctlPaperSize",
		"", "", "ctlActualSize", "ctlScaleToPage", "ctlFullPage", "ctlStacked", "ctlPercent",
		"ctlGapDepthLabel", "ctlGapDepth", "ctlChartDepthLabel", "ctlChartDepth", "ctlYAxisIndexLabel",
		"ctlYAxisIndex", "ctlClustered", "ctlVaryColors", "ctlSeriesLines", "", "ctlOverlapLabel",
		"ctlOverlap", "ctlGapWidthLabel", "ctlGapWidth", "ctlSplitPanel", "ctlSplitLabel",
		"ctlSplitTypes", "ctlPositionPanel", "ctlPositionLabel1", "ctlPositionLabel2", "ctlValuePanel",
		"ctlValueLabel", "ctlPercentPanel", "ctlPercentValueLabel1", "ctlPercentValue",
		"ctlPercentValueLabel2", "ctlCustomLabel", "ctlSizeLabel1", "ctlExplosionPanel",
		"ctlExplosionLabel", "ctlExplosion", "ctlTypeBar", "ctlGapPanel", "ctlBubbleRatioLabel",
		"ctlBubbleRatio", "ctlHighLowLines", "ctlDropLines", "ctlOpenCloseBars", "ctlSeriesListLabel",
		"ctlSeriesList", "ctlButtonPanel", "", "ctlMoveDown", "ctlPieWeighting", "ctlCloseSpacingPanel",
		"ctlStartAngleLabel", "ctlStartAngle", "ctlDgPercentLabel", "", "ctlCategoryLabels",
		"ctlAutoScale", "ctlMinimumAuto", "ctlMaximumAuto", "ctlBaseUnitAuto", "ctlMajorUnitAuto",
		"ctlIntersectAuto", "ctlManualScale", "ctlMinimum", "ctlMaximum", "ctlBaseInterval",
		"ctlMajorInterval", "ctlBaseUnitType", "ctlMajorUnitType", "ctlPanelLeft", "ctlPanelType",
		"ctlTypeLabel", "", "ctlPanelOrderPeriod", "ctlOrderLabel", "ctlOrder", "ctlPeriodLabel",
		"ctlPeriod", "ctlEquation", "ctlRSquared", "ctlFrameForecast", "ctlForwardLabel", "ctlForward",
		"ctlBackwardLabel", "ctlBackward", "ctlPanelRight", "ctlFrameName", "ctlAutoName", "",
		"ctlFrameIntercept", "ctlInterceptAuto", "ctlIntercept", "ctlDummyPanel", "ctlLogarithmic",
		"ctlMinorUnitAuto", "ctlAutoIntersect", "ctlMinimumManual", "ctlMaximumManual",
		"ctlMajorUnitManual", "ctlMinorUnitManual", "", "", "ctlChartTypeList", "ctlCmdPanel", "",
		"ctlCancel", "ctlApply", "ctlPanelElevation", "ctlElevationPlus", "ctlElevationMinus",
		"ctlElevationLabel", "ctlElevation", "ctlPanelPerspective", "ctlPerspectiveMinus",
		"ctlPerspectivePlus", "ctlPerspectiveLabel", "ctlPerspective", "ctlPanelRotation",
		"ctlRotationLabel", "ctlRotation", "ctlPanelRotation2", "ctlRotationPlus", "ctlRotationMinus",
		"ctlPanelOptions", "ctlAutoScaling", "ctlRightAngle", "ctlPanelHeightRatio",
		"ctlHeightRatioLabel", "ctlHeightRatio", "ctlHeightRatioLabel2", "ctlCmdPanelLeft", "ctlDefault",
		"ctlAnimate", "ctlCmdPanelRight", "ctlNameLabel", "ctlDescriptionLabel", "ctlDescription",
		"ctlTypes", "ctlSubTypePanel", "ctlSampleChart", "ctlInvalidDataLabel",
		"ctlCustomDescriptionLabel", "ctlCustomDescription", "ctlInvalidCustomType", "ctlCreate",
		"ctlDelete", "ctlUserDescriptionLabel", "ctlUserDescription", "ctlInvalidUserType"
	};

	private static final String[] s_data = {
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", null, null, null, null, "", "", "", "", "", "", "", "", "", null, null,
		null, null, null, null, null, "", "", "", "", "", "", "", "", "", null, null, "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null,
		null, null, null, null, null, "", "", "", "", "", null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
		null, null, null, "", "", "", null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
	};

	private static int s_nObjType = LocaleObj.getNextObjType();
	private static LocaleObjCache s_cache = new LocaleObjCache(4);

	public String getResourceData(int id) {
		int index = getRscIndex(id, 1073741824);
		return (index < 0 || index >= s_data.length) ? null : s_data[index];
	}

	public Resources() {
		super(s_nObjType);
	}

	public static Resources getResources(Group g) {
		return getResources(g, g == null ? 0 : g.getUILocale());
	}

	public static Resources getResources(Group g, int lcidUI) {
		if (lcidUI == 0) {
			lcidUI = Locale.getDefault();
		}
		LocaleObj obj = g == null ? null : g.getLocaleObj(s_nObjType, 0, lcidUI);
		if (obj == null) {
			synchronized (s_cache) {
				obj = s_cache.get(0, lcidUI);
				if (obj == null) {
					Resources rsc;
					try {
						rsc = (Resources) s_uiClassGroup.createLocalizedInstance(
								resourcesClass == null ? (resourcesClass = loadClass("com.f1j.stdgui.ui.chart.Resources")) : resourcesClass, lcidUI);
					} catch (Throwable t) {
						rsc = new Resources();
					}
					rsc.m_lcidUI = lcidUI;
					s_cache.add(rsc);
					obj = rsc;
				}
			}
			if (g != null) {
				g.addLocaleObj(obj);
			}
		}
		return (Resources) obj;
	}

	public static Resources lockAndGetResources(Group g) {
		g.getLock();
		try {
			return getResources(g, g.getUILocale());
		} finally {
			g.releaseLock();
		}
	}

	public static Resources lockAndGetResources(Group g, int lcidUI) {
		g.getLock();
		try {
			return getResources(g, lcidUI);
		} finally {
			g.releaseLock();
		}
	}

	static Class loadClass(String clsname) {
		try {
			return Class.forName(clsname);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class resourcesClass;
}
