package com.f1j.stdgui.ui.ss;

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
	public static final int rscMsgMergedDataLoss = 1073741824;
	public static final int rscErrViewScale = 1073741825;
	public static final int rscPasswordLabel = 1073741826;
	public static final int rscVerifyPasswordLabel = 1073741827;
	public static final int rscOffBottomTop = 1073741828;
	public static final int rscOffOnAutomatic = 1073741831;
	public static final int rscUndoChartDataSource = 1073741833;
	public static final int rscUndoDelete = 1073741834;
	public static final int rscUndoInsert = 1073741835;
	public static final int rscUndoFormatCells = 1073741836;
	public static final int rscUndoFormatSheet = 1073741837;
	public static final int rscUndoHyperlink = 1073741838;
	public static final int rscUndoOptions = 1073741839;
	public static final int rscUndoPageSetup = 1073741840;
	public static final int rscUndoPaste = 1073741841;
	public static final int rscUndoReplace = 1073741842;
	public static final int rscUndoSort = 1073741843;
	public static final int rscAdvancedFilterDlg = 1073741844;
	public static final int rscSSChartDesignDataDlg = 1073741845;
	public static final int rscErrSimulatedSeriesCount = 1073741846;
	public static final int rscErrSimulatedPointCount = 1073741847;
	public static final int rscErrInvalidValue = 1073741848;
	public static final int rscChartLocationDlg = 1073741849;
	public static final int rscChartWizardLocationDlg = 1073741850;
	public static final int rscColWidth = 1073741851;
	public static final int rscChartDataSourceDlg = 1073741853;
	public static final int rscChartDataSourceWizardDlg = 1073741854;
	public static final int rscTypes = 1073741856;
	public static final int rscReportParameterTitle = 1073741857;
	public static final int rscDefaultParameterLabel = 1073741858;
	public static final int rscMsgDefinedName = 1073741859;
	public static final int rscRowHeightDlg = 1073741861;
	public static final int rscFindReplaceDlg = 1073741867;
	public static final int rscReplaceButton = 1073741868;
	public static final int rscSearchOptions = 1073741869;
	public static final int rscLookInOptions = 1073741870;
	public static final int rscFormatCellsDlg = 1073741872;
	public static final int rscConditionalFormatDlg = 1073741873;
	public static final int rscFormatSheetDlg = 1073741874;
	public static final int rscHyperlinkDlg = 1073741876;
	public static final int rscRangeLabel = 1073741877;
	public static final int rscFileLabel = 1073741879;
	public static final int rscEMailLabel = 1073741880;
	public static final int rscMailStarts = 1073741882;
	public static final int rscMailSubjectParam = 1073741883;
	public static final int rscOutlineOptionsDlg = 1073741885;
	public static final int rscPageSetupDlg = 1073741886;
	public static final int rscPasteSpecialDlg = 1073741887;
	public static final int rscProtectSheetDlg = 1073741888;
	public static final int rscSelectLockedCells = 1073741889;
	public static final int rscSelectUnlockedCells = 1073741890;
	public static final int rscFormatCells = 1073741891;
	public static final int rscFormatColumns = 1073741892;
	public static final int rscFormatRows = 1073741893;
	public static final int rscInsertColumns = 1073741894;
	public static final int rscInsertRows = 1073741895;
	public static final int rscInsertHyperlinks = 1073741896;
	public static final int rscDeleteColumns = 1073741897;
	public static final int rscDeleteRows = 1073741898;
	public static final int rscDeleteRowsAndCols = 1073741899;
	public static final int rscUseAutoFilter = 1073741901;
	public static final int rscUsePivotRangeReports = 1073741902;
	public static final int rscEditObjects = 1073741903;
	public static final int rscProtectSheet = 1073741904;
	public static final int rscUnprotectSheet = 1073741905;
	public static final int rscPasswordsDontMatch = 1073741906;
	public static final int rscPasswordWarning = 1073741907;
	public static final int rscProtectWorkbookDlg = 1073741908;
	public static final int rscProtectWorkbook = 1073741909;
	public static final int rscUnprotectWorkbook = 1073741910;
	public static final int rscSheetVisibilityDlg = 1073741911;
	public static final int rscMoveOrCopySheetDlg = 1073741912;
	public static final int rscSortDlgReferenceRow = 1073741916;
	public static final int rscSortDlgReferenceColumn = 1073741917;
	public static final int rscSortDlgReferenceNone = 1073741918;
	public static final int rscSortDlgMustHaveKeyRef = 1073741919;
	public static final int rscTabAlignment = 1073741920;
	public static final int rscTabAutoFill = 1073741921;
	public static final int rscAutoFillListNumber = 1073741922;
	public static final int rscAutoFillNewList = 1073741923;
	public static final int rscTabBorder = 1073741924;
	public static final int rscBorderText = 1073741925;
	public static final int rscBorderNone = 1073741926;
	public static final int imgNoneBorder = 1073741927;
	public static final int imgTopBorder = 1073741928;
	public static final int imgOutlineBorder = 1073741929;
	public static final int imgHorzBorder = 1073741930;
	public static final int imgCrossBorder = 1073741931;
	public static final int imgBottomBorder = 1073741932;
	public static final int imgLeftBorder = 1073741933;
	public static final int imgVertBorder = 1073741934;
	public static final int imgRightBorder = 1073741935;
	public static final int rscTabCalculation = 1073741936;
	public static final int rscMsgPrecision = 1073741937;
	public static final int rscTabChartDataRange = 1073741938;
	public static final int rscTabChartDataSeries = 1073741939;
	public static final int rscChartDataBlankName = 1073741940;
	public static final int rscTabChartDataTitles = 1073741941;
	public static final int rscSSChartDataYAxisTitle = 1073741942;
	public static final int rscSSChartDataStudyAxisTitle = 1073741943;
	public static final int rscTabColor = 1073741944;
	public static final int rscTabColorPalette = 1073741945;
	public static final int rscConditionOperators = 1073741946;
	public static final int rscTabConditions = 1073741947;
	public static final int rscTabEdit = 1073741948;
	public static final int rscTabFill = 1073741949;
	public static final int rscTabFont = 1073741950;
	public static final int rscTabOptionsGeneral = 1073741951;
	public static final int rscTabSheetGeneral = 1073741952;
	public static final int rscTabWorkbookVBA = 1073741954;
	public static final int rscTabHeaderFooter = 1073741955;
	public static final int rscTabMargins = 1073741956;
	public static final int rscTabNumber = 1073741957;
	public static final int rscTabObjFont = 1073741958;
	public static final int rscTabObjAlignment = 1073741959;
	public static final int rscTabObjProperties = 1073741960;
	public static final int rscTabObjProtection = 1073741961;
	public static final int rscPortraitImage = 1073741962;
	public static final int rscLandscapeImage = 1073741963;
	public static final int rscPaperSizeOptions = 1073741964;
	public static final int rscTabPage = 1073741965;
	public static final int rscTabProtection = 1073741966;
	public static final int rscTabSelection = 1073741967;
	public static final int rscTabSheet = 1073741968;
	public static final int rscTabValidation = 1073741969;
	public static final int rscTabView = 1073741970;
	public static final int cmdEditCut = 1073741971;
	public static final int cmdEditCopy = 1073741972;
	public static final int cmdEditPaste = 1073741973;
	public static final int cmdEditPasteSpecial = 1073741974;
	public static final int cmdEditCopyCellFormat = 1073741975;
	public static final int cmdInsertCells = 1073741976;
	public static final int cmdDeleteRowsAndCols = 1073741977;
	public static final int cmdDeleteCells = 1073741978;
	public static final int cmdEditClearContents = 1073741979;
	public static final int cmdFormatCells = 1073741980;
	public static final int cmdInsertHyperlink = 1073741981;
	public static final int cmdEditHyperlink = 1073741982;
	public static final int cmdOpenHyperlink = 1073741983;
	public static final int cmdRemoveHyperlink = 1073741984;
	public static final int rscSSContextMenuCells = 1073741985;
	public static final int cmdInsertColumns = 1073741986;
	public static final int cmdDeleteColumns = 1073741987;
	public static final int cmdFormatColumnWidth = 1073741988;
	public static final int cmdFormatColumnHide = 1073741989;
	public static final int cmdFormatColumnUnhide = 1073741990;
	public static final int rscSSContextMenuCols = 1073741991;
	public static final int cmdInsertRows = 1073741992;
	public static final int cmdDeleteRows = 1073741993;
	public static final int cmdFormatRowHeight = 1073741994;
	public static final int cmdFormatRowHide = 1073741995;
	public static final int cmdFormatRowUnhide = 1073741996;
	public static final int rscSSContextMenuRows = 1073741997;
	public static final int rscSSContextMenuText = 1073741998;
	public static final int cmdFormatSelection = 1073741999;
	public static final int cmdChartType = 1073742000;
	public static final int cmdDataSource = 1073742001;
	public static final int cmdDesignData = 1073742002;
	public static final int cmdChartOptions = 1073742003;
	public static final int cmdLocation = 1073742004;
	public static final int cmdAddTrendLine = 1073742006;
	public static final int cmdUnExplode = 1073742007;
	public static final int cmdBopPopMove = 1073742008;
	public static final int cmdReset = 1073742009;
	public static final int cmdAutoLayout = 1073742010;
	public static final int cmdBringToFrontChart = 1073742011;
	public static final int cmdSendToBackChart = 1073742012;
	public static final int cmdPageSetup = 1073742013;
	public static final int cmdPrint = 1073742014;
	public static final int cmdReadXML = 1073742015;
	public static final int cmdWriteXML = 1073742016;
	public static final int cmdClear = 1073742017;
	public static final int rscChartContextMenu = 1073742018;
	public static final int rscTabReport = 1073742019;
	public static final int rscDefinedNameTab = 1073742020;
	public static final int rscVirtualNameTab = 1073742021;
	public static final int rscDefinedNameTabDlg = 1073742022;

	protected static final String[] s_baseRscNames = {
		"rscMsgMergedDataLoss", "rscErrViewScale", "rscPasswordLabel", "rscVerifyPasswordLabel",
		"rscOffBottomTop", "", "", "rscOffOnAutomatic", "", "rscUndoChartDataSource", "rscUndoDelete",
		"rscUndoInsert", "rscUndoFormatCells", "rscUndoFormatSheet", "rscUndoHyperlink",
		"rscUndoOptions", "rscUndoPageSetup", "rscUndoPaste", "rscUndoReplace", "rscUndoSort",
		"rscAdvancedFilterDlg", "rscSSChartDesignDataDlg", "rscErrSimulatedSeriesCount",
		"rscErrSimulatedPointCount", "rscErrInvalidValue", "rscChartLocationDlg",
		"rscChartWizardLocationDlg", "rscColWidth", "", "rscChartDataSourceDlg",
		"rscChartDataSourceWizardDlg", "", "rscTypes", "rscReportParameterTitle",
		"rscDefaultParameterLabel", "rscMsgDefinedName", "", "rscRowHeightDlg", "", "", "", "", "",
		"rscFindReplaceDlg", "rscReplaceButton", "rscSearchOptions", "rscLookInOptions", "",
		"rscFormatCellsDlg", "rscConditionalFormatDlg", "rscFormatSheetDlg", "", "rscHyperlinkDlg",
		"rscRangeLabel", "", "rscFileLabel", "rscEMailLabel", "", "rscMailStarts", "rscMailSubjectParam",
		"", "rscOutlineOptionsDlg", "rscPageSetupDlg", "rscPasteSpecialDlg", "rscProtectSheetDlg",
		"rscSelectLockedCells", "rscSelectUnlockedCells", "rscFormatCells", "rscFormatColumns",
		"rscFormatRows", "rscInsertColumns", "rscInsertRows", "rscInsertHyperlinks", "rscDeleteColumns",
		"rscDeleteRows", "rscDeleteRowsAndCols", "", "rscUseAutoFilter", "rscUsePivotRangeReports",
		"rscEditObjects", "rscProtectSheet", "rscUnprotectSheet", "rscPasswordsDontMatch",
		"rscPasswordWarning", "rscProtectWorkbookDlg", "rscProtectWorkbook", "rscUnprotectWorkbook",
		"rscSheetVisibilityDlg", "rscMoveOrCopySheetDlg", "", "", "", "rscSortDlgReferenceRow",
		"rscSortDlgReferenceColumn", "rscSortDlgReferenceNone", "rscSortDlgMustHaveKeyRef",
		"rscTabAlignment", "rscTabAutoFill", "rscAutoFillListNumber", "rscAutoFillNewList",
		"rscTabBorder", "rscBorderText", "rscBorderNone", "imgNoneBorder", "imgTopBorder",
		"imgOutlineBorder", "imgHorzBorder", "imgCrossBorder", "imgBottomBorder", "imgLeftBorder",
		"imgVertBorder", "imgRightBorder", "rscTabCalculation", "rscMsgPrecision",
		"rscTabChartDataRange", "rscTabChartDataSeries", "rscChartDataBlankName",
		"rscTabChartDataTitles", "rscSSChartDataYAxisTitle", "rscSSChartDataStudyAxisTitle",
		"rscTabColor", "rscTabColorPalette", "rscConditionOperators", "rscTabConditions", "rscTabEdit",
		"rscTabFill", "rscTabFont", "rscTabOptionsGeneral", "rscTabSheetGeneral", "",
		"rscTabWorkbookVBA", "rscTabHeaderFooter", "rscTabMargins", "rscTabNumber", "rscTabObjFont",
		"rscTabObjAlignment", "rscTabObjProperties", "rscTabObjProtection", "rscPortraitImage",
		"rscLandscapeImage", "rscPaperSizeOptions", "rscTabPage", "rscTabProtection", "rscTabSelection",
		"rscTabSheet", "rscTabValidation", "rscTabView", "cmdEditCut", "cmdEditCopy", "cmdEditPaste",
		"cmdEditPasteSpecial", "cmdEditCopyCellFormat", "cmdInsertCells", "cmdDeleteRowsAndCols",
		"cmdDeleteCells", "cmdEditClearContents", "cmdFormatCells", "cmdInsertHyperlink",
		"cmdEditHyperlink", "cmdOpenHyperlink", "cmdRemoveHyperlink", "rscSSContextMenuCells",
		"cmdInsertColumns", "cmdDeleteColumns", "cmdFormatColumnWidth", "cmdFormatColumnHide",
		"cmdFormatColumnUnhide", "rscSSContextMenuCols", "cmdInsertRows", "cmdDeleteRows",
		"cmdFormatRowHeight", "cmdFormatRowHide", "cmdFormatRowUnhide", "rscSSContextMenuRows",
		"rscSSContextMenuText", "cmdFormatSelection", "cmdChartType", "cmdDataSource", "cmdDesignData",
		"cmdChartOptions", "cmdLocation", "", "cmdAddTrendLine", "cmdUnExplode", "cmdBopPopMove",
		"cmdReset", "cmdAutoLayout", "cmdBringToFrontChart", "cmdSendToBackChart", "cmdPageSetup",
		"cmdPrint", "cmdReadXML", "cmdWriteXML", "cmdClear", "rscChartContextMenu", "rscTabReport",
		"rscDefinedNameTab", "rscVirtualNameTab", "rscDefinedNameTabDlg"
	};

	public static final int ctlActionPanel = 1073872896;
	public static final int ctlFilterInPlace = 1073872897;
	public static final int ctlFilterCopyTo = 1073872898;
	public static final int ctlMidPanel = 1073872899;
	public static final int ctlListLabel = 1073872900;
	public static final int ctlCriteriaLabel = 1073872901;
	public static final int ctlCopyToLabel = 1073872902;
	public static final int ctlListEdit = 1073872903;
	public static final int ctlCriteriaEdit = 1073872904;
	public static final int ctlCopyToEdit = 1073872905;
	public static final int ctlUniqueRecords = 1073872906;
	public static final int ctlBottomPanel = 1073872907;
	public static final int ctlCancel = 1073872909;
	public static final int ctlPanel1 = 1073872910;
	public static final int ctlUseCache = 1073872911;
	public static final int ctlSimulated = 1073872912;
	public static final int ctlPanelSimulated = 1073872913;
	public static final int ctlSeriesCountLabel = 1073872914;
	public static final int ctlSeriesCount = 1073872915;
	public static final int ctlPointCountLabel = 1073872916;
	public static final int ctlPointCount = 1073872917;
	public static final int ctlMinimumLabel = 1073872918;
	public static final int ctlMinimum = 1073872919;
	public static final int ctlMaximumLabel = 1073872920;
	public static final int ctlMaximum = 1073872921;
	public static final int ctlButtonPanel = 1073872922;
	public static final int ctlSheetName = 1073872925;
	public static final int ctlSheet = 1073872926;
	public static final int ctlCmdPanel = 1073872927;
	public static final int ctlFinish = 1073872930;
	public static final int ctlFrameWidth = 1073872931;
	public static final int ctlWidth = 1073872932;
	public static final int ctlUseDefault = 1073872933;
	public static final int ctlUnitsLabel = 1073872934;
	public static final int ctlUnits = 1073872935;
	public static final int ctlDefault = 1073872936;
	public static final int ctlFontChooser = 1073872937;
	public static final int ctlHeightFrame = 1073872938;
	public static final int ctlCustom = 1073872940;
	public static final int ctlHeight = 1073872941;
	public static final int ctlFrame = 1073872943;
	public static final int ctlHoriz = 1073872944;
	public static final int ctlFindWhatLabel = 1073872948;
	public static final int ctlFindWhat = 1073872949;
	public static final int ctlWherePanel = 1073872950;
	public static final int ctlSearchLabel = 1073872951;
	public static final int ctlSearch = 1073872952;
	public static final int ctlLookInLabel = 1073872953;
	public static final int ctlHowPanel = 1073872955;
	public static final int ctlMatchCase = 1073872956;
	public static final int ctlEntireCells = 1073872957;
	public static final int ctlMatchWidth = 1073872958;
	public static final int ctlFindNext = 1073872959;
	public static final int ctlClose = 1073872960;
	public static final int ctlReplace = 1073872961;
	public static final int ctlReplaceWithLabel = 1073872962;
	public static final int ctlReplaceWith = 1073872963;
	public static final int ctlReplaceAll = 1073872964;
	public static final int ctlGotoLabel = 1073872965;
	public static final int ctlTypeFrame = 1073872967;
	public static final int ctlRange = 1073872968;
	public static final int ctlFileName = 1073872970;
	public static final int ctlEmailName = 1073872971;
	public static final int ctlLinkLabel = 1073872973;
	public static final int ctlLinkEdit = 1073872974;
	public static final int ctlSubjectLabel = 1073872975;
	public static final int ctlSubjectEdit = 1073872976;
	public static final int ctlCheckBoxPanel = 1073872977;
	public static final int ctlRowSummaries = 1073872978;
	public static final int ctlColSummaries = 1073872979;
	public static final int ctlPasteFrame = 1073872980;
	public static final int ctlFormulas = 1073872981;
	public static final int ctlValues = 1073872982;
	public static final int ctlFormats = 1073872983;
	public static final int ctlPasswordLabel = 1073872985;
	public static final int ctlPassword = 1073872986;
	public static final int ctlProtectSheet = 1073872987;
	public static final int ctlPanel2 = 1073872989;
	public static final int ctlAllowLabel = 1073872990;
	public static final int ctlAllow = 1073872991;
	public static final int ctlPanel = 1073872993;
	public static final int ctlStructureLabel = 1073872994;
	public static final int ctlSheets = 1073872996;
	public static final int ctlMainPanel = 1073872997;
	public static final int ctlMoveLabel = 1073872998;
	public static final int ctlToBookLabel = 1073872999;
	public static final int ctlBeforeSheetLabel = 1073873001;
	public static final int ctlBeforeSheet = 1073873002;
	public static final int ctlCreateCopy = 1073873003;
	public static final int ctlSortByFrame = 1073873004;
	public static final int ctlColumns = 1073873005;
	public static final int ctlKeysFrame = 1073873006;
	public static final int ctlLeftPanel = 1073873007;
	public static final int ctlReferenceLabel = 1073873009;
	public static final int ctlReference = 1073873010;
	public static final int ctlRightPanel = 1073873011;
	public static final int ctlAscending = 1073873012;
	public static final int ctlDescending = 1073873013;
	public static final int ctlAlignmentChooser = 1073873014;
	public static final int ctlListsPanel = 1073873015;
	public static final int ctlListsLabel = 1073873016;
	public static final int ctlLists = 1073873017;
	public static final int ctlCurListLabel = 1073873018;
	public static final int ctlCurList = 1073873019;
	public static final int ctlDelete = 1073873021;
	public static final int ctlStyleLabel = 1073873022;
	public static final int ctlStyleChooser = 1073873023;
	public static final int ctlColorLabel = 1073873024;
	public static final int ctlColor = 1073873025;
	public static final int ctlTopPanel = 1073873026;
	public static final int ctlSample = 1073873027;
	public static final int ctlOutline = 1073873029;
	public static final int ctlCross = 1073873030;
	public static final int ctlBottom = 1073873033;
	public static final int ctlRight = 1073873035;
	public static final int ctlClear = 1073873036;
	public static final int ctlPrecision = 1073873037;
	public static final int ctlIterFrame = 1073873038;
	public static final int ctlIteration = 1073873039;
	public static final int ctlMaxIterLabel = 1073873040;
	public static final int ctlMaxIter = 1073873041;
	public static final int ctlMaxChangeLabel = 1073873042;
	public static final int ctlMaxChange = 1073873043;
	public static final int ctlDataRangeLabel = 1073873044;
	public static final int ctlDataRange = 1073873045;
	public static final int ctlSeriesInLabel = 1073873046;
	public static final int ctlPersist = 1073873047;
	public static final int ctlTooComplex = 1073873048;
	public static final int ctlSampleFrame = 1073873049;
	public static final int ctlChartSampleDataRange = 1073873050;
	public static final int ctlSeriesList = 1073873051;
	public static final int ctlPanel3 = 1073873052;
	public static final int ctlNameLabel = 1073873053;
	public static final int ctlXValuesLabel = 1073873055;
	public static final int ctlXValues = 1073873056;
	public static final int ctlYValuesLabel = 1073873057;
	public static final int ctlYValues = 1073873058;
	public static final int ctlZValuesLabel = 1073873059;
	public static final int ctlZValues = 1073873060;
	public static final int ctlCategoriesLabel = 1073873061;
	public static final int ctlCategories = 1073873062;
	public static final int ctlReportInfoLabel = 1073873063;
	public static final int ctlChartSampleSeries = 1073873064;
	public static final int ctlMainTitleLabel = 1073873065;
	public static final int ctlMainTitle = 1073873066;
	public static final int ctlXAxisTitleLabel = 1073873067;
	public static final int ctlXAxisTitle = 1073873068;
	public static final int ctlYAxisTitleLabel = 1073873069;
	public static final int ctlYAxisTitle = 1073873070;
	public static final int ctlYAxis2TitleList = 1073873071;
	public static final int ctlYAxis2Title = 1073873072;
	public static final int ctlChartSampleTitles = 1073873073;
	public static final int ctlBackColorLabel = 1073873074;
	public static final int ctlBackColor = 1073873075;
	public static final int ctlExtraColorLabel = 1073873076;
	public static final int ctlExtraColor = 1073873077;
	public static final int ctlPickerPanel = 1073873078;
	public static final int ctlPickerLabel = 1073873079;
	public static final int ctlPicker = 1073873080;
	public static final int ctlPalette = 1073873081;
	public static final int ctlEditPanel = 1073873082;
	public static final int ctlRedLabel = 1073873083;
	public static final int ctlRedText = 1073873084;
	public static final int ctlRedSlider = 1073873085;
	public static final int ctlGreenLabel = 1073873086;
	public static final int ctlGreenText = 1073873087;
	public static final int ctlGreenSlider = 1073873088;
	public static final int ctlBlueLabel = 1073873089;
	public static final int ctlBlueText = 1073873090;
	public static final int ctlBlueSlider = 1073873091;
	public static final int ctlCondition1 = 1073873092;
	public static final int ctlCondition2 = 1073873093;
	public static final int ctlCondition3 = 1073873094;
	public static final int ctlFrameCriteria = 1073873095;
	public static final int ctlFormula = 1073873097;
	public static final int ctlPanelCell = 1073873098;
	public static final int ctlOperator = 1073873099;
	public static final int ctlCellText1 = 1073873100;
	public static final int ctlLabelBetween = 1073873101;
	public static final int ctlCellText2 = 1073873102;
	public static final int ctlFormulaText = 1073873103;
	public static final int ctlEnableFrame = 1073873104;
	public static final int ctlArrowKeys = 1073873105;
	public static final int ctlDeleteKey = 1073873106;
	public static final int ctlTabKey = 1073873107;
	public static final int ctlInCellEditing = 1073873108;
	public static final int ctlCellTextDialog = 1073873109;
	public static final int ctlEnterMovesDown = 1073873110;
	public static final int ctlLockedCellsErrMsg = 1073873111;
	public static final int ctlAllowFrame = 1073873112;
	public static final int ctlResizeRowCol = 1073873113;
	public static final int ctlFillRanges = 1073873114;
	public static final int ctlMoveRanges = 1073873115;
	public static final int ctlEditHeadings = 1073873116;
	public static final int ctlEnterFormulas = 1073873117;
	public static final int ctlBrushChooser = 1073873118;
	public static final int ctlTabsLabel = 1073873119;
	public static final int ctlShowOptions = 1073873121;
	public static final int ctlFormulaBar = 1073873122;
	public static final int ctlCellRefInBar = 1073873123;
	public static final int ctlTypeMarkers = 1073873124;
	public static final int ctlBorder = 1073873125;
	public static final int ctlLotus = 1073873126;
	public static final int ctlCodeNameLabel = 1073873127;
	public static final int ctlCodeName = 1073873128;
	public static final int ctlHeaderLabel = 1073873129;
	public static final int ctlHeader = 1073873130;
	public static final int ctlFooterLabel = 1073873131;
	public static final int ctlFooter = 1073873132;
	public static final int ctlTopBottomMargins = 1073873133;
	public static final int ctlTopLabel = 1073873134;
	public static final int ctlBottomLabel = 1073873135;
	public static final int ctlLeftRightMargins = 1073873136;
	public static final int ctlLeftLabel = 1073873137;
	public static final int ctlRightLabel = 1073873138;
	public static final int ctlEdgesFrame = 1073873139;
	public static final int ctlHeaderPanel = 1073873140;
	public static final int ctlFooterPanel = 1073873141;
	public static final int ctlCenterFrame = 1073873142;
	public static final int ctlCenterHoriz = 1073873143;
	public static final int ctlCenterVert = 1073873144;
	public static final int ctlUnitsPanel = 1073873145;
	public static final int ctlNumberFormatChooser = 1073873146;
	public static final int ctlAlignmentPanel = 1073873147;
	public static final int ctlAlignment = 1073873148;
	public static final int ctlOrientationPanel = 1073873149;
	public static final int ctlOrientation = 1073873150;
	public static final int ctlTextDirectionPanel = 1073873151;
	public static final int ctlTextDirection = 1073873152;
	public static final int ctlNamePanel = 1073873153;
	public static final int ctlObjectPositioning = 1073873154;
	public static final int ctlMoveAndSize = 1073873155;
	public static final int ctlMoveDontSize = 1073873156;
	public static final int ctlDontMoveOrSize = 1073873157;
	public static final int ctlPrintObject = 1073873158;
	public static final int ctlLocked = 1073873159;
	public static final int ctlLockText = 1073873160;
	public static final int ctlLabel = 1073873161;
	public static final int ctlOrientationFrame = 1073873162;
	public static final int ctlPortraitPanel = 1073873163;
	public static final int ctlPortraitIcon = 1073873164;
	public static final int ctlPortrait = 1073873165;
	public static final int ctlLandscapePanel = 1073873166;
	public static final int ctlLandscapeIcon = 1073873167;
	public static final int ctlLandscape = 1073873168;
	public static final int ctlScalingFrame = 1073873169;
	public static final int ctlAdjustPanel = 1073873170;
	public static final int ctlAdjust = 1073873171;
	public static final int ctlAdjustPercent = 1073873172;
	public static final int ctlAdjustLabel = 1073873173;
	public static final int ctlPaperSizePanel = 1073873180;
	public static final int ctlPaperSizeLabel = 1073873181;
	public static final int ctlPaperSize = 1073873182;
	public static final int ctlPageNumberingFrame = 1073873183;
	public static final int ctlAutomatic = 1073873184;
	public static final int ctlStartWith = 1073873185;
	public static final int ctlStartWithPage = 1073873186;
	public static final int ctlHidden = 1073873187;
	public static final int ctlSelections = 1073873188;
	public static final int ctlObjects = 1073873189;
	public static final int ctlRowMode = 1073873190;
	public static final int ctlShowLabel = 1073873191;
	public static final int ctlOptionsFrame = 1073873193;
	public static final int ctlGridLines = 1073873194;
	public static final int ctlRowHeading = 1073873196;
	public static final int ctlColumnHeading = 1073873197;
	public static final int ctlPageOrderFrame = 1073873198;
	public static final int ctlTopToBottom = 1073873199;
	public static final int ctlLeftToRight = 1073873200;
	public static final int ctlRuleLabel = 1073873201;
	public static final int ctlTextLabel = 1073873203;
	public static final int ctlSheetDataFrame = 1073873205;
	public static final int ctlZeroValues = 1073873206;
	public static final int ctlColHeading = 1073873207;
	public static final int ctlOutlines = 1073873208;
	public static final int ctlScrollBarFrame = 1073873209;
	public static final int ctlHorizontalLabel = 1073873210;
	public static final int ctlHorizontal = 1073873211;
	public static final int ctlVerticalLabel = 1073873212;
	public static final int ctlVertical = 1073873213;
	public static final int ctlViewScaleLabel = 1073873214;
	public static final int ctlViewScale = 1073873215;
	public static final int ctlLimitsLabel = 1073873216;
	public static final int ctlLimits = 1073873217;
	public static final int ctlRightToLeft = 1073873218;
	public static final int ctlCallbackDirLabel = 1073873219;
	public static final int ctlCallbackDir = 1073873220;
	public static final int ctlCallbackLabel = 1073873221;
	public static final int ctlCallback = 1073873222;
	public static final int cbxPrompt = 1073873223;
	public static final int ctlMatrix = 1073873224;
	public static final int ctlNameText = 1073873225;
	public static final int ctlNameList = 1073873226;
	public static final int ctlFormulaPanel = 1073873227;
	public static final int ctlFormulaLabel = 1073873228;
	public static final int ctlCodeNameAuto = 1073873229;

	protected static final String[] s_baseCtlNames = {
		"ctlActionPanel", "ctlFilterInPlace", "ctlFilterCopyTo", "ctlMidPanel", "ctlListLabel",
		"ctlCriteriaLabel", "ctlCopyToLabel", "ctlListEdit", "ctlCriteriaEdit", "ctlCopyToEdit",
		"ctlUniqueRecords", "ctlBottomPanel", "", "ctlCancel", "ctlPanel1", "ctlUseCache",
		"ctlSimulated", "ctlPanelSimulated", "ctlSeriesCountLabel", "ctlSeriesCount",
		"ctlPointCountLabel", "ctlPointCount", "ctlMinimumLabel", "ctlMinimum", "ctlMaximumLabel",
		"ctlMaximum", "ctlButtonPanel", "", "", "ctlSheetName", "ctlSheet", "ctlCmdPanel", "", "",
		"ctlFinish", "ctlFrameWidth", "ctlWidth", "ctlUseDefault", "ctlUnitsLabel", "ctlUnits",
		"ctlDefault", "ctlFontChooser", "ctlHeightFrame", "", "ctlCustom", "ctlHeight", "", "ctlFrame",
		"ctlHoriz", "", "", "", "ctlFindWhatLabel", "ctlFindWhat", "ctlWherePanel", "ctlSearchLabel",
		"ctlSearch", "ctlLookInLabel", "", "ctlHowPanel", "ctlMatchCase", "ctlEntireCells",
		"ctlMatchWidth", "ctlFindNext", "ctlClose", "ctlReplace", "ctlReplaceWithLabel",
		"ctlReplaceWith", "ctlReplaceAll", "ctlGotoLabel", "", "ctlTypeFrame", "ctlRange", "",
		"ctlFileName", "ctlEmailName", "", "ctlLinkLabel", "ctlLinkEdit", "ctlSubjectLabel",
		"ctlSubjectEdit", "ctlCheckBoxPanel", "ctlRowSummaries", "ctlColSummaries", "ctlPasteFrame",
		"ctlFormulas", "ctlValues", "ctlFormats", "", "ctlPasswordLabel", "ctlPassword",
		"ctlProtectSheet", "", "ctlPanel2", "ctlAllowLabel", "ctlAllow", "", "ctlPanel",
		"ctlStructureLabel", "", "ctlSheets", "ctlMainPanel", "ctlMoveLabel", "ctlToBookLabel", "",
		"ctlBeforeSheetLabel", "ctlBeforeSheet", "ctlCreateCopy", "ctlSortByFrame", "ctlColumns",
		"ctlKeysFrame", "ctlLeftPanel", "", "ctlReferenceLabel", "ctlReference", "ctlRightPanel",
		"ctlAscending", "ctlDescending", "ctlAlignmentChooser", "ctlListsPanel", "ctlListsLabel",
		"ctlLists", "ctlCurListLabel", "ctlCurList", "", "ctlDelete", "ctlStyleLabel", "ctlStyleChooser",
		"ctlColorLabel", "ctlColor", "ctlTopPanel", "ctlSample", "", "ctlOutline", "ctlCross", "", "",
		"ctlBottom", "", "ctlRight", "ctlClear", "ctlPrecision", "ctlIterFrame", "ctlIteration",
		"ctlMaxIterLabel", "ctlMaxIter", "ctlMaxChangeLabel", "ctlMaxChange", "ctlDataRangeLabel",
		"ctlDataRange", "ctlSeriesInLabel", "ctlPersist", "ctlTooComplex", "ctlSampleFrame",
		"ctlChartSampleDataRange", "ctlSeriesList", "ctlPanel3", "ctlNameLabel", "", "ctlXValuesLabel",
		"ctlXValues", "ctlYValuesLabel", "ctlYValues", "ctlZValuesLabel", "ctlZValues",
		"ctlCategoriesLabel", "ctlCategories", "ctlReportInfoLabel", "ctlChartSampleSeries",
		"ctlMainTitleLabel", "ctlMainTitle", "ctlXAxisTitleLabel", "ctlXAxisTitle", "ctlYAxisTitleLabel",
		"ctlYAxisTitle", "ctlYAxis2TitleList", "ctlYAxis2Title", "ctlChartSampleTitles",
		"ctlBackColorLabel", "ctlBackColor", "ctlExtraColorLabel", "ctlExtraColor", "ctlPickerPanel",
		"ctlPickerLabel", "ctlPicker", "ctlPalette", "ctlEditPanel", "ctlRedLabel", "ctlRedText",
		"ctlRedSlider", "ctlGreenLabel", "ctlGreenText", "ctlGreenSlider", "ctlBlueLabel", "ctlBlueText",
		"ctlBlueSlider", "ctlCondition1", "ctlCondition2", "ctlCondition3", "ctlFrameCriteria", "",
		"ctlFormula", "ctlPanelCell", "ctlOperator", "ctlCellText1", "ctlLabelBetween", "ctlCellText2",
		"ctlFormulaText", "ctlEnableFrame", "ctlArrowKeys", "ctlDeleteKey", "ctlTabKey",
		"ctlInCellEditing", "ctlCellTextDialog", "ctlEnterMovesDown", "ctlLockedCellsErrMsg",
		"ctlAllowFrame", "ctlResizeRowCol", "ctlFillRanges", "ctlMoveRanges", "ctlEditHeadings",
		"ctlEnterFormulas", "ctlBrushChooser", "ctlTabsLabel", "", "ctlShowOptions", "ctlFormulaBar",
		"ctlCellRefInBar", "ctlTypeMarkers", "ctlBorder", "ctlLotus", "ctlCodeNameLabel", "ctlCodeName",
		"ctlHeaderLabel", "ctlHeader", "ctlFooterLabel", "ctlFooter", "ctlTopBottomMargins",
		"ctlTopLabel", "ctlBottomLabel", "ctlLeftRightMargins", "ctlLeftLabel", "ctlRightLabel",
		"ctlEdgesFrame", "ctlHeaderPanel", "ctlFooterPanel", "ctlCenterFrame", "ctlCenterHoriz",
		"ctlCenterVert", "ctlUnitsPanel", "ctlNumberFormatChooser", "ctlAlignmentPanel", "ctlAlignment",
		"ctlOrientationPanel", "ctlOrientation", "ctlTextDirectionPanel", "ctlTextDirection",
		"ctlNamePanel", "ctlObjectPositioning", "ctlMoveAndSize", "ctlMoveDontSize", "ctlDontMoveOrSize",
		"ctlPrintObject", "ctlLocked", "ctlLockText", "ctlLabel", "ctlOrientationFrame",
		"ctlPortraitPanel", "ctlPortraitIcon", "ctlPortrait", "ctlLandscapePanel", "ctlLandscapeIcon",
		"ctlLandscape", "ctlScalingFrame", "ctlAdjustPanel", "ctlAdjust", "ctlAdjustPercent",
		"ctlAdjustLabel", "", "", "", "", "", "", "ctlPaperSizePanel", "ctlPaperSizeLabel",
		"ctlPaperSize", "ctlPageNumberingFrame", "ctlAutomatic", "ctlStartWith", "ctlStartWithPage",
		"ctlHidden", "ctlSelections", "ctlObjects", "ctlRowMode", "ctlShowLabel", "", "ctlOptionsFrame",
		"ctlGridLines", "", "ctlRowHeading", "ctlColumnHeading", "ctlPageOrderFrame", "ctlTopToBottom",
		"ctlLeftToRight", "ctlRuleLabel", "", "ctlTextLabel", "", "ctlSheetDataFrame", "ctlZeroValues",
		"ctlColHeading", "ctlOutlines", "ctlScrollBarFrame", "ctlHorizontalLabel", "ctlHorizontal",
		"ctlVerticalLabel", "ctlVertical", "ctlViewScaleLabel", "ctlViewScale", "ctlLimitsLabel",
		"ctlLimits", "ctlRightToLeft", "ctlCallbackDirLabel", "ctlCallbackDir", "ctlCallbackLabel",
		"ctlCallback", "cbxPrompt", "ctlMatrix", "ctlNameText", "ctlNameList", "ctlFormulaPanel",
		"ctlFormulaLabel", "ctlCodeNameAuto"
	};

	private static final String[] s_data = {
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", null, null, null, null, null, null, null,
		null, null, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", null, null, "", "", "", "", "", "", "", "", "", "", null, "", null,
		null, null, "", null, null, null, null, "", null, "", "", null, "", "", null, "", "", null,
		"", "", null, "", null, null, null, null, null, null, null, "", "", "", "", "", "", "", null,
		null, null, null, "", "", "", "", "", ""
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
								resourcesClass == null ? (resourcesClass = loadClass("com.f1j.stdgui.ui.ss.Resources")) : resourcesClass, lcidUI);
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
