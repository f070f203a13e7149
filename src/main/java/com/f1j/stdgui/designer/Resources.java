package com.f1j.stdgui.designer;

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
	public static final int cmdMinimize = 1073741825;
	public static final int cmdRestore = 1073741826;
	public static final int cmdClose = 1073741827;
	public static final int rscMDIWindowToolbar = 1073741828;
	public static final int rscPivotRangeToolbar = 1073741829;
	public static final int cmdPivotRangeMenu = 1073741830;
	public static final int cmdPivotRangeFormatReport = 1073741831;
	public static final int cmdPivotRangeHideDetail = 1073741832;
	public static final int cmdPivotRangeShowDetail = 1073741833;
	public static final int cmdPivotRangeRefreshData = 1073741834;
	public static final int cmdPivotRangeAlwaysDisplayItems = 1073741835;
	public static final int cmdPivotRangeFieldSettings = 1073741836;
	public static final int cmdPivotRangeFieldList = 1073741837;
	public static final int rscPivotRangeDragFieldCursor = 1073741838;
	public static final int cmdPivotRangeHide = 1073741839;
	public static final int cmdPivotRangeGroup = 1073741840;
	public static final int cmdPivotRangeUngroup = 1073741841;
	public static final int cmdPivotRangeMoveToBeginning = 1073741842;
	public static final int cmdPivotRangeMoveToEnd = 1073741843;
	public static final int cmdPivotRangeMoveLeft = 1073741844;
	public static final int cmdPivotRangeMoveRight = 1073741845;
	public static final int cmdPivotRangeMoveUp = 1073741846;
	public static final int cmdPivotRangeMoveDown = 1073741847;
	public static final int cmdPivotRangeSubtotals = 1073741848;
	public static final int cmdPivot = 1073741849;
	public static final int cmdPivotRangeWizard = 1073741850;
	public static final int cmdPivotRangeGroupPopup = 1073741851;
	public static final int cmdPivotRangeFormulasPopup = 1073741852;
	public static final int cmdPivotRangeCalculatedField = 1073741853;
	public static final int cmdPivotRangeCalculatedItem = 1073741854;
	public static final int cmdPivotRangeSolveOrder = 1073741855;
	public static final int cmdPivotRangeListFormulas = 1073741856;
	public static final int cmdPivotRangeOrderPopup = 1073741857;
	public static final int cmdPivotRangeMoveToPrevious = 1073741858;
	public static final int cmdPivotRangeMoveToNext = 1073741859;
	public static final int cmdPivotRangeSortAndTop10 = 1073741860;
	public static final int cmdPivotRangeOptions = 1073741861;
	public static final int cmdPivotRangeShowPages = 1073741862;
	public static final int cmdPivotRangeSelectPopup = 1073741863;
	public static final int cmdPivotRangeSelectLabel = 1073741864;
	public static final int cmdPivotRangeSelectData = 1073741865;
	public static final int cmdPivotRangeSelectLabelAndData = 1073741866;
	public static final int cmdPivotRangeSelectEntireTable = 1073741867;
	public static final int cmdPivotRangeEnableSelection = 1073741868;
	public static final int rscDrawingToolbar = 1073741869;
	public static final int cmdDrawMenu = 1073741870;
	public static final int cmdAutoShapesMenu = 1073741871;
	public static final int cmdAutoShapeLine = 1073741872;
	public static final int cmdAutoShapeRectangle = 1073741873;
	public static final int cmdAutoShapeOval = 1073741874;
	public static final int cmdAutoShapeTextBox = 1073741875;
	public static final int cmdInsertPicture = 1073741876;
	public static final int cmdChangeAutoShapeRectangle = 1073741877;
	public static final int cmdChangeAutoShapeOval = 1073741878;
	public static final int cmdShapeGroup = 1073741879;
	public static final int cmdShapeUngroup = 1073741880;
	public static final int cmdShapeRegroup = 1073741881;
	public static final int cmdOrderBringToFront = 1073741882;
	public static final int cmdOrderSendToBack = 1073741883;
	public static final int cmdOrderBringForward = 1073741884;
	public static final int cmdOrderSendBackward = 1073741885;
	public static final int cmdFlipHorizontal = 1073741886;
	public static final int cmdFlipVertical = 1073741887;
	public static final int cmdDrawOrderPopup = 1073741888;
	public static final int cmdDrawFlipPopup = 1073741889;
	public static final int cmdChangeAutoShapePopup = 1073741890;
	public static final int cmdBasicShapesPopup = 1073741891;
	public static final int rscFilterAllFiles = 1073741892;
	public static final int rscFilterText = 1073741893;
	public static final int rscFilterXML = 1073741894;
	public static final int rscFilterAllPictures = 1073741897;
	public static final int rscFilterJPEG = 1073741898;
	public static final int rscFilterPNG = 1073741899;
	public static final int rscFilterBMP = 1073741900;
	public static final int rscFilterGIF = 1073741901;
	public static final int rscOffBottomTop = 1073741902;
	public static final int rscOffOnAutomatic = 1073741905;
	public static final int rscApplicationName = 1073741907;
	public static final int rscMainIcon = 1073741908;
	public static final int rscSplash = 1073741909;
	public static final int rscErrInvalidValue = 1073741910;
	public static final int rscMsgSave = 1073741911;
	public static final int rscMsgFileError = 1073741912;
	public static final int rscMsgDeleteSheet = 1073741913;
	public static final int rscMsgFileName = 1073741914;
	public static final int rscMsgFileFormat = 1073741915;
	public static final int rscMsgWriteError = 1073741916;
	public static final int rscMsgReadError = 1073741917;
	public static final int rscMsgOverwriteError = 1073741918;
	public static final int rscMsgSDIWarning = 1073741919;
	public static final int rscPasswordsDontMatch = 1073741920;
	public static final int rscMsgMergedDataLoss = 1073741921;
	public static final int rscInsertPictureTitle = 1073741922;
	public static final int rscMsgReadPictureError = 1073741923;
	public static final int rscHScrollMode = 1073741924;
	public static final int rscScrollDown = 1073741925;
	public static final int rscScrollHStatic = 1073741926;
	public static final int rscScrollLeft = 1073741927;
	public static final int rscScrollMode = 1073741928;
	public static final int rscScrollRight = 1073741929;
	public static final int rscScrollStatic = 1073741930;
	public static final int rscScrollVStatic = 1073741932;
	public static final int rscVScrollMode = 1073741933;
	public static final int rscFilterAllWorkbooks = 1073741934;
	public static final int rscFilterF1Workbook = 1073741935;
	public static final int rscFilterExcelWorkbook = 1073741936;
	public static final int rscFilterExcel97_2kWorkbook = 1073741937;
	public static final int rscFilterTabbedText = 1073741938;
	public static final int rscFilterTabbedTextValues = 1073741939;
	public static final int rscFilterUnicodeText = 1073741940;
	public static final int rscFilterUnicodeTextValues = 1073741941;
	public static final int rscFilterHtml = 1073741942;
	public static final int rscFilterHtmlData = 1073741943;
	public static final int rscAboutIco = 1073741944;
	public static final int rscProtectFileDlg = 1073741949;
	public static final int rscProtectFileAdvancedDlg = 1073741950;
	public static final int rscVerifyOpenPassword = 1073741951;
	public static final int rscVerifySavePassword = 1073741952;
	public static final int rscPasswordCaption = 1073741953;
	public static final int rscPasswordLabel = 1073741954;
	public static final int rscVerifyPasswordLabel = 1073741955;
	public static final int rscFileIsPasswordProtected = 1073741956;
	public static final int rscFileIsReservedForWriting = 1073741957;
	public static final int rscPasswordOrReadOnly = 1073741958;
	public static final int rscReadOnlyButton = 1073741959;
	public static final int rscFileProtectionEffect = 1073741960;
	public static final int rscReadOnly = 1073741961;
	public static final int rscFileIsReadOnly = 1073741962;
	public static final int rscEncryptionTypeOptions = 1073741963;
	public static final int rscTabChartPref = 1073741965;
	public static final int rscTabCompatibilityPref = 1073741966;
	public static final int rscTabDataPref = 1073741967;
	public static final int rscTabGeneralPref = 1073741968;
	public static final int rscErrUndoLimits = 1073741969;
	public static final int rscErrRecentFile = 1073741970;
	public static final int rscErrDefaultFile = 1073741971;
	public static final int rscDigitSubstitution = 1073741972;
	public static final int rscTabRegionalPref = 1073741973;
	public static final int rscRegionalPrefChanged = 1073741974;
	public static final int rscPreferencesDlg = 1073741975;
	public static final int rscMsgDlgClearButton = 1073741977;
	public static final int rscMsgDlgCloseButton = 1073741978;
	public static final int rscFormulaOneHelp = 1073741981;
	public static final int rscFailedToLoadJavaHelp = 1073741982;
	public static final int rscFailedToLoadHelpset = 1073741983;
	public static final int cmdFilePopup = 1073741984;
	public static final int cmdFileNew = 1073741985;
	public static final int cmdFileOpen = 1073741986;
	public static final int cmdRecentFileList = 1073741987;
	public static final int cmdFileExit = 1073741988;
	public static final int cmdViewPopup = 1073741989;
	public static final int cmdViewToolbarsPopup = 1073741990;
	public static final int cmdViewStandard = 1073741991;
	public static final int cmdViewFormatting = 1073741992;
	public static final int cmdViewDrawing = 1073741993;
	public static final int cmdViewPivotRange = 1073741994;
	public static final int cmdToolsPopup = 1073741995;
	public static final int cmdToolsPreferences = 1073741996;
	public static final int cmdHelpPopup = 1073741997;
	public static final int cmdHelpContents = 1073741998;
	public static final int cmdHelpAbout = 1073741999;
	public static final int rscDesignerFrameMenu = 1073742000;
	public static final int cmdFileClose = 1073742001;
	public static final int cmdFileSave = 1073742002;
	public static final int cmdFileSaveAs = 1073742003;
	public static final int cmdDeployReport = 1073742004;
	public static final int cmdExportRop = 1073742005;
	public static final int cmdFilePageSetup = 1073742006;
	public static final int cmdFilePrintAreaPopup = 1073742007;
	public static final int cmdSetPrintArea = 1073742008;
	public static final int cmdClearPrintArea = 1073742009;
	public static final int cmdFilePrintTitlesPopup = 1073742010;
	public static final int cmdSetPrintTitles = 1073742011;
	public static final int cmdClearPrintTitles = 1073742012;
	public static final int cmdFilePrintPreview = 1073742013;
	public static final int cmdFilePrint = 1073742014;
	public static final int cmdEditPopup = 1073742015;
	public static final int cmdEditUndo = 1073742016;
	public static final int cmdEditRedo = 1073742017;
	public static final int cmdEditCut = 1073742018;
	public static final int cmdEditCopy = 1073742019;
	public static final int cmdEditPaste = 1073742020;
	public static final int cmdEditPasteSpecial = 1073742021;
	public static final int cmdEditCopyCellFormat = 1073742022;
	public static final int cmdEditFillPopup = 1073742023;
	public static final int cmdEditFillDown = 1073742024;
	public static final int cmdEditFillRight = 1073742025;
	public static final int cmdEditClearPopup = 1073742026;
	public static final int cmdEditClearAll = 1073742027;
	public static final int cmdEditClearFormats = 1073742028;
	public static final int cmdEditClearContents = 1073742029;
	public static final int cmdDeleteCells = 1073742030;
	public static final int cmdDeleteRowsAndCols = 1073742031;
	public static final int cmdDeleteRows = 1073742032;
	public static final int cmdDeleteColumns = 1073742033;
	public static final int cmdEditDeleteSheet = 1073742034;
	public static final int cmdEditMoveOrCopySheet = 1073742035;
	public static final int cmdEditFind = 1073742036;
	public static final int cmdEditReplace = 1073742037;
	public static final int cmdEditGoto = 1073742038;
	public static final int cmdViewFormulaBar = 1073742039;
	public static final int cmdViewZoomPopup = 1073742040;
	public static final int cmdViewZoom25 = 1073742041;
	public static final int cmdViewZoom50 = 1073742042;
	public static final int cmdViewZoom75 = 1073742043;
	public static final int cmdViewZoom100 = 1073742044;
	public static final int cmdViewZoom200 = 1073742045;
	public static final int cmdViewMessages = 1073742046;
	public static final int cmdInsertPopup = 1073742047;
	public static final int cmdInsertCells = 1073742048;
	public static final int cmdInsertRows = 1073742049;
	public static final int cmdInsertColumns = 1073742050;
	public static final int cmdInsertWorksheet = 1073742051;
	public static final int cmdInsertChart = 1073742052;
	public static final int cmdInsertPageBreak = 1073742053;
	public static final int cmdInsertName = 1073742054;
	public static final int cmdInsertParam = 1073742055;
	public static final int cmdInsertHyperlink = 1073742056;
	public static final int cmdFormatPopup = 1073742057;
	public static final int cmdFormatCells = 1073742058;
	public static final int cmdFormatObject = 1073742059;
	public static final int cmdFormatRowPopup = 1073742060;
	public static final int cmdFormatRowHeight = 1073742061;
	public static final int cmdFormatRowHide = 1073742062;
	public static final int cmdFormatRowUnhide = 1073742063;
	public static final int cmdFormatRowDefaultHeight = 1073742064;
	public static final int cmdFormatColumnPopup = 1073742065;
	public static final int cmdFormatColumnWidth = 1073742066;
	public static final int cmdFormatColumnAutoFit = 1073742067;
	public static final int cmdFormatColumnHide = 1073742068;
	public static final int cmdFormatColumnUnhide = 1073742069;
	public static final int cmdFormatColumnDefaultWidth = 1073742070;
	public static final int cmdFormatSheetPopup = 1073742071;
	public static final int cmdFormatSheetHide = 1073742072;
	public static final int cmdFormatSheetProperties = 1073742073;
	public static final int cmdFormatConditional = 1073742074;
	public static final int cmdFormatDefaultFont = 1073742075;
	public static final int cmdRecalc = 1073742076;
	public static final int cmdProtectionPopup = 1073742077;
	public static final int cmdProtectSheet = 1073742078;
	public static final int cmdProtectWorkbook = 1073742079;
	public static final int cmdProtectFile = 1073742080;
	public static final int cmdToolsAddIns = 1073742081;
	public static final int cmdToolsOptions = 1073742082;
	public static final int cmdDataPopup = 1073742083;
	public static final int cmdDataSort = 1073742084;
	public static final int cmdDataFilter = 1073742085;
	public static final int cmdDataFilterAutoFilter = 1073742086;
	public static final int cmdDataFilterShowAll = 1073742087;
	public static final int cmdDataFilterAdvanced = 1073742088;
	public static final int cmdOutlining = 1073742089;
	public static final int cmdIncreaseDetailLevel = 1073742090;
	public static final int cmdDecreaseDetailLevel = 1073742091;
	public static final int cmdClearOutlines = 1073742092;
	public static final int cmdOutlineOptions = 1073742093;
	public static final int cmdCreateReportRange = 1073742094;
	public static final int cmdDataManager = 1073742095;
	public static final int cmdReportRangeView = 1073742096;
	public static final int cmdRunReport = 1073742097;
	public static final int cmdWindowPopup = 1073742098;
	public static final int cmdNewWindow = 1073742099;
	public static final int cmdWindowCascade = 1073742100;
	public static final int cmdWindowTile = 1073742101;
	public static final int cmdWindowTileVert = 1073742102;
	public static final int cmdWindowTileHoriz = 1073742103;
	public static final int cmdWindowSplit = 1073742104;
	public static final int cmdFormatFreezePanes = 1073742105;
	public static final int cmdWindowList = 1073742106;
	public static final int cmdWindowWindows = 1073742107;
	public static final int rscDesignerDocMenu = 1073742108;
	public static final int cmdFileRead = 1073742109;
	public static final int cmdFileWrite = 1073742110;
	public static final int rscDesignerMenu = 1073742111;
	public static final int rscRemovePageBreak = 1073742112;
	public static final int rscInsertPageBreak = 1073742113;
	public static final int rscEmptyRecentFiles = 1073742114;
	public static final int rscFormattingRedo = 1073742115;
	public static final int rscFormattingUndo = 1073742116;
	public static final int rscEmptyRedo = 1073742117;
	public static final int rscEmptyUndo = 1073742118;
	public static final int rscExportROPFile = 1073742119;
	public static final int rscFormatObjectText = 1073742120;
	public static final int rscStandardToolbar = 1073742121;
	public static final int cmdPrint2 = 1073742122;
	public static final int cmdDataSortAscending = 1073742123;
	public static final int cmdDataSortDescending = 1073742124;
	public static final int cmdViewMode = 1073742125;
	public static final int cmdDeployReportDetails = 1073742126;
	public static final int cmdFieldName = 1073742127;
	public static final int cmdAutoFilter = 1073742128;
	public static final int rscFormattingToolbar = 1073742129;
	public static final int cmdFontCBO = 1073742130;
	public static final int cmdFontsizeCBO = 1073742131;
	public static final int cmdBoldCHK = 1073742132;
	public static final int cmdItalicCHK = 1073742133;
	public static final int cmdUnderlineCHK = 1073742134;
	public static final int cmdColorFontRDO = 1073742135;
	public static final int cmdColorFillRDO = 1073742136;
	public static final int cmdAlignLeftCHK = 1073742137;
	public static final int cmdAlignCenterCHK = 1073742138;
	public static final int cmdAlignRightCHK = 1073742139;
	public static final int cmdMergeCellsCHK = 1073742140;
	public static final int cmdReadingOrderLtrCHK = 1073742141;
	public static final int cmdReadingOrderRtlCHK = 1073742142;
	public static final int cmdSheetRtlCHK = 1073742143;
	public static final int cmdGeneralRDO = 1073742144;
	public static final int cmdCurrencyRDO = 1073742145;
	public static final int cmdEuro = 1073742146;
	public static final int cmdPercentRDO = 1073742147;
	public static final int cmdFractionRDO = 1073742148;
	public static final int cmdDateRDO = 1073742149;
	public static final int cmdGeneralRDO_comma = 1073742150;
	public static final int cmdCurrencyRDO_en_US = 1073742151;
	public static final int cmdSheetView = 1073742152;
	public static final int cmdTemplateView = 1073742153;
	public static final int cmdFormatNumber = 1073742154;
	public static final int cmdRemoveHyperlink = 1073742155;
	public static final int cmdShowFormulas = 1073742156;
	public static final int cmdAddRowBefore = 1073742157;
	public static final int cmdAddRowAfter = 1073742158;
	public static final int cmdAddColBefore = 1073742159;
	public static final int cmdAddColAfter = 1073742160;
	public static final int cmdRemoveRow = 1073742161;
	public static final int cmdRemoveCol = 1073742162;
	public static final int rscViewModes = 1073742163;
	public static final int cmdRefresh = 1073742164;
	public static final int cmdFormatGroup = 1073742165;
	public static final int cmdFormatUngroup = 1073742166;
	public static final int rscPageBreakInsert = 1073742167;
	public static final int rscPageBreakRemove = 1073742168;
	public static final int rscColorPickerNoFill = 1073742169;
	public static final int rscTabHelpPref = 1073742170;
	public static final int rscErrBrowser = 1073742171;
	public static final int rscErrHelpFilePath = 1073742172;
	public static final int rscJVMPrefChanged = 1073742175;
	public static final int rscPivotRangeFieldList = 1073742176;
	public static final int rscPivotRangeFieldListLabel = 1073742177;
	public static final int rscPivotRangeFieldListAddTo = 1073742178;
	public static final int rscPivotRangeFieldListAddToItems = 1073742179;
	public static final int rscPivotRangeShowFieldList = 1073742180;
	public static final int rscPivotRangeHideFieldList = 1073742181;
	public static final int rscPivotRangeShowToolbar = 1073742182;
	public static final int rscPivotRangeHideToolbar = 1073742183;
	public static final int cmdWizard = 1073742184;
	public static final int cmdRefreshData = 1073742185;
	public static final int cmdHide = 1073742186;
	public static final int cmdGroupAndShowDetail = 1073742187;
	public static final int cmdHideDetail = 1073742188;
	public static final int cmdShowDetail = 1073742189;
	public static final int cmdGroup = 1073742190;
	public static final int cmdUngroup = 1073742191;
	public static final int cmdOrder = 1073742192;
	public static final int cmdMoveToBeginning = 1073742193;
	public static final int cmdMoveToPrevious = 1073742194;
	public static final int cmdMoveToNext = 1073742195;
	public static final int cmdMoveToEnd = 1073742196;
	public static final int cmdFieldSettings = 1073742197;
	public static final int cmdTableOptions = 1073742198;
	public static final int cmdHideToolbar = 1073742199;
	public static final int cmdHideFieldList = 1073742200;
	public static final int rscPivotRangeContextMenu = 1073742201;
	public static final int cmdSelect = 1073742202;
	public static final int rscPivotRangeContextMenuText = 1073742203;
	public static final int cmdMoveLeft = 1073742204;
	public static final int cmdMoveRight = 1073742205;
	public static final int cmdMoveUp = 1073742206;
	public static final int cmdMoveDown = 1073742207;
	public static final int rscDesignerFrameAccel = 1073742208;
	public static final int cmdCancelInsertObject = 1073742210;
	public static final int cmdRecalcAll = 1073742211;
	public static final int rscDesignerDocAccel = 1073742212;
	public static final int rscDesignerCellAccel = 1073742213;
	public static final int cmdEditDelete = 1073742214;
	public static final int rscDesignerObjAccel = 1073742215;

	protected static final String[] s_baseRscNames = {
		"", "cmdMinimize", "cmdRestore", "cmdClose", "rscMDIWindowToolbar", "rscPivotRangeToolbar",
		"cmdPivotRangeMenu", "cmdPivotRangeFormatReport", "cmdPivotRangeHideDetail",
		"cmdPivotRangeShowDetail", "cmdPivotRangeRefreshData", "cmdPivotRangeAlwaysDisplayItems",
		"cmdPivotRangeFieldSettings", "cmdPivotRangeFieldList", "rscPivotRangeDragFieldCursor",
		"cmdPivotRangeHide", "cmdPivotRangeGroup", "cmdPivotRangeUngroup",
		"cmdPivotRangeMoveToBeginning", "cmdPivotRangeMoveToEnd", "cmdPivotRangeMoveLeft",
		"cmdPivotRangeMoveRight", "cmdPivotRangeMoveUp", "cmdPivotRangeMoveDown",
		"cmdPivotRangeSubtotals", "cmdPivot", "cmdPivotRangeWizard", "cmdPivotRangeGroupPopup",
		"cmdPivotRangeFormulasPopup", "cmdPivotRangeCalculatedField", "cmdPivotRangeCalculatedItem",
		"cmdPivotRangeSolveOrder", "cmdPivotRangeListFormulas", "cmdPivotRangeOrderPopup",
		"cmdPivotRangeMoveToPrevious", "cmdPivotRangeMoveToNext", "cmdPivotRangeSortAndTop10",
		"cmdPivotRangeOptions", "cmdPivotRangeShowPages", "cmdPivotRangeSelectPopup",
		"cmdPivotRangeSelectLabel", "cmdPivotRangeSelectData", "cmdPivotRangeSelectLabelAndData",
		"cmdPivotRangeSelectEntireTable", "cmdPivotRangeEnableSelection", "rscDrawingToolbar",
		"cmdDrawMenu", "cmdAutoShapesMenu", "cmdAutoShapeLine", "cmdAutoShapeRectangle",
		"cmdAutoShapeOval", "cmdAutoShapeTextBox", "cmdInsertPicture", "cmdChangeAutoShapeRectangle",
		"cmdChangeAutoShapeOval", "cmdShapeGroup", "cmdShapeUngroup", "cmdShapeRegroup",
		"cmdOrderBringToFront", "cmdOrderSendToBack", "cmdOrderBringForward", "cmdOrderSendBackward",
		"cmdFlipHorizontal", "cmdFlipVertical", "cmdDrawOrderPopup", "cmdDrawFlipPopup",
		"cmdChangeAutoShapePopup", "cmdBasicShapesPopup", "rscFilterAllFiles", "rscFilterText",
		"rscFilterXML", "", "", "rscFilterAllPictures", "rscFilterJPEG", "rscFilterPNG", "rscFilterBMP",
		"rscFilterGIF", "rscOffBottomTop", "", "", "rscOffOnAutomatic", "", "rscApplicationName",
		"rscMainIcon", "rscSplash", "rscErrInvalidValue", "rscMsgSave", "rscMsgFileError",
		"rscMsgDeleteSheet", "rscMsgFileName", "rscMsgFileFormat", "rscMsgWriteError", "rscMsgReadError",
		"rscMsgOverwriteError", "rscMsgSDIWarning", "rscPasswordsDontMatch", "rscMsgMergedDataLoss",
		"rscInsertPictureTitle", "rscMsgReadPictureError", "rscHScrollMode", "rscScrollDown",
		"rscScrollHStatic", "rscScrollLeft", "rscScrollMode", "rscScrollRight", "rscScrollStatic", "",
		"rscScrollVStatic", "rscVScrollMode", "rscFilterAllWorkbooks", "rscFilterF1Workbook",
		"rscFilterExcelWorkbook", "rscFilterExcel97_2kWorkbook", "rscFilterTabbedText",
		"rscFilterTabbedTextValues", "rscFilterUnicodeText", "rscFilterUnicodeTextValues",
		"rscFilterHtml", "rscFilterHtmlData", "rscAboutIco", "", "", "", "", "rscProtectFileDlg",
		"rscProtectFileAdvancedDlg", "rscVerifyOpenPassword", "rscVerifySavePassword",
		"rscPasswordCaption", "rscPasswordLabel", "rscVerifyPasswordLabel", "rscFileIsPasswordProtected",
		"rscFileIsReservedForWriting", "rscPasswordOrReadOnly", "rscReadOnlyButton",
		"rscFileProtectionEffect", "rscReadOnly", "rscFileIsReadOnly", "rscEncryptionTypeOptions", "",
		"rscTabChartPref", "rscTabCompatibilityPref", "rscTabDataPref", "rscTabGeneralPref",
		"rscErrUndoLimits", "rscErrRecentFile", "rscErrDefaultFile", "rscDigitSubstitution",
		"rscTabRegionalPref", "rscRegionalPrefChanged", "rscPreferencesDlg", "", "rscMsgDlgClearButton",
		"rscMsgDlgCloseButton", "", "", "rscFormulaOneHelp", "rscFailedToLoadJavaHelp",
		"rscFailedToLoadHelpset", "cmdFilePopup", "cmdFileNew", "cmdFileOpen", "cmdRecentFileList",
		"cmdFileExit", "cmdViewPopup", "cmdViewToolbarsPopup", "cmdViewStandard", "cmdViewFormatting",
		"cmdViewDrawing", "cmdViewPivotRange", "cmdToolsPopup", "cmdToolsPreferences", "cmdHelpPopup",
		"cmdHelpContents", "cmdHelpAbout", "rscDesignerFrameMenu", "cmdFileClose", "cmdFileSave",
		"cmdFileSaveAs", "cmdDeployReport", "cmdExportRop", "cmdFilePageSetup", "cmdFilePrintAreaPopup",
		"cmdSetPrintArea", "cmdClearPrintArea", "cmdFilePrintTitlesPopup", "cmdSetPrintTitles",
		"cmdClearPrintTitles", "cmdFilePrintPreview", "cmdFilePrint", "cmdEditPopup", "cmdEditUndo",
		"cmdEditRedo", "cmdEditCut", "cmdEditCopy", "cmdEditPaste", "cmdEditPasteSpecial",
		"cmdEditCopyCellFormat", "cmdEditFillPopup", "cmdEditFillDown", "cmdEditFillRight",
		"cmdEditClearPopup", "cmdEditClearAll", "cmdEditClearFormats", "cmdEditClearContents",
		"cmdDeleteCells", "cmdDeleteRowsAndCols", "cmdDeleteRows", "cmdDeleteColumns",
		"cmdEditDeleteSheet", "cmdEditMoveOrCopySheet", "cmdEditFind", "cmdEditReplace", "cmdEditGoto",
		"cmdViewFormulaBar", "cmdViewZoomPopup", "cmdViewZoom25", "cmdViewZoom50", "cmdViewZoom75",
		"cmdViewZoom100", "cmdViewZoom200", "cmdViewMessages", "cmdInsertPopup", "cmdInsertCells",
		"cmdInsertRows", "cmdInsertColumns", "cmdInsertWorksheet", "cmdInsertChart",
		"cmdInsertPageBreak", "cmdInsertName", "cmdInsertParam", "cmdInsertHyperlink", "cmdFormatPopup",
		"cmdFormatCells", "cmdFormatObject", "cmdFormatRowPopup", "cmdFormatRowHeight",
		"cmdFormatRowHide", "cmdFormatRowUnhide", "cmdFormatRowDefaultHeight", "cmdFormatColumnPopup",
		"cmdFormatColumnWidth", "cmdFormatColumnAutoFit", "cmdFormatColumnHide", "cmdFormatColumnUnhide",
		"cmdFormatColumnDefaultWidth", "cmdFormatSheetPopup", "cmdFormatSheetHide",
		"cmdFormatSheetProperties", "cmdFormatConditional", "cmdFormatDefaultFont", "cmdRecalc",
		"cmdProtectionPopup", "cmdProtectSheet", "cmdProtectWorkbook", "cmdProtectFile",
		"cmdToolsAddIns", "cmdToolsOptions", "cmdDataPopup", "cmdDataSort", "cmdDataFilter",
		"cmdDataFilterAutoFilter", "cmdDataFilterShowAll", "cmdDataFilterAdvanced", "cmdOutlining",
		"cmdIncreaseDetailLevel", "cmdDecreaseDetailLevel", "cmdClearOutlines", "cmdOutlineOptions",
		"cmdCreateReportRange", "cmdDataManager", "cmdReportRangeView", "cmdRunReport", "cmdWindowPopup",
		"cmdNewWindow", "cmdWindowCascade", "cmdWindowTile", "cmdWindowTileVert", "cmdWindowTileHoriz",
		"cmdWindowSplit", "cmdFormatFreezePanes", "cmdWindowList", "cmdWindowWindows",
		"rscDesignerDocMenu", "cmdFileRead", "cmdFileWrite", "rscDesignerMenu", "rscRemovePageBreak",
		"rscInsertPageBreak", "rscEmptyRecentFiles", "rscFormattingRedo", "rscFormattingUndo",
		"rscEmptyRedo", "rscEmptyUndo", "rscExportROPFile", "rscFormatObjectText", "rscStandardToolbar",
		"cmdPrint2", "cmdDataSortAscending", "cmdDataSortDescending", "cmdViewMode",
		"cmdDeployReportDetails", "cmdFieldName", "cmdAutoFilter", "rscFormattingToolbar", "cmdFontCBO",
		"cmdFontsizeCBO", "cmdBoldCHK", "cmdItalicCHK", "cmdUnderlineCHK", "cmdColorFontRDO",
		"cmdColorFillRDO", "cmdAlignLeftCHK", "cmdAlignCenterCHK", "cmdAlignRightCHK",
		"cmdMergeCellsCHK", "cmdReadingOrderLtrCHK", "cmdReadingOrderRtlCHK", "cmdSheetRtlCHK",
		"cmdGeneralRDO", "cmdCurrencyRDO", "cmdEuro", "cmdPercentRDO", "cmdFractionRDO", "cmdDateRDO",
		"cmdGeneralRDO_comma", "cmdCurrencyRDO_en_US", "cmdSheetView", "cmdTemplateView",
		"cmdFormatNumber", "cmdRemoveHyperlink", "cmdShowFormulas", "cmdAddRowBefore", "cmdAddRowAfter",
		"cmdAddColBefore", "cmdAddColAfter", "cmdRemoveRow", "cmdRemoveCol", "rscViewModes",
		"cmdRefresh", "cmdFormatGroup", "cmdFormatUngroup", "rscPageBreakInsert", "rscPageBreakRemove",
		"rscColorPickerNoFill", "rscTabHelpPref", "rscErrBrowser", "rscErrHelpFilePath", "", "",
		"rscJVMPrefChanged", "rscPivotRangeFieldList", "rscPivotRangeFieldListLabel",
		"rscPivotRangeFieldListAddTo", "rscPivotRangeFieldListAddToItems", "rscPivotRangeShowFieldList",
		"rscPivotRangeHideFieldList", "rscPivotRangeShowToolbar", "rscPivotRangeHideToolbar",
		"cmdWizard", "cmdRefreshData", "cmdHide", "cmdGroupAndShowDetail", "cmdHideDetail",
		"cmdShowDetail", "cmdGroup", "cmdUngroup", "cmdOrder", "cmdMoveToBeginning", "cmdMoveToPrevious",
		"cmdMoveToNext", "cmdMoveToEnd", "cmdFieldSettings", "cmdTableOptions", "cmdHideToolbar",
		"cmdHideFieldList", "rscPivotRangeContextMenu", "cmdSelect", "rscPivotRangeContextMenuText",
		"cmdMoveLeft", "cmdMoveRight", "cmdMoveUp", "cmdMoveDown", "rscDesignerFrameAccel", "",
		"cmdCancelInsertObject", "cmdRecalcAll", "rscDesignerDocAccel", "rscDesignerCellAccel",
		"cmdEditDelete", "rscDesignerObjAccel"
	};

	public static final int ctlPanelNorth = 1073872896;
	public static final int ctlPanel1 = 1073872897;
	public static final int ctlPanel2 = 1073872898;
	public static final int ctlPanel3 = 1073872899;
	public static final int ctlLabel1 = 1073872901;
	public static final int ctlLabel2 = 1073872902;
	public static final int ctlLabel3 = 1073872903;
	public static final int ctlLabel4 = 1073872904;
	public static final int ctlLabel5 = 1073872905;
	public static final int ctlPanelSouth = 1073872906;
	public static final int ctlSouthFrame = 1073872907;
	public static final int ctlLabel6 = 1073872909;
	public static final int ctlLabel7 = 1073872910;
	public static final int ctlLabel8 = 1073872911;
	public static final int ctlLabel9 = 1073872912;
	public static final int ctlLabel10 = 1073872913;
	public static final int ctlBrowserLabel = 1073872914;
	public static final int ctlBrowserFile = 1073872915;
	public static final int ctlCmdPanel = 1073872916;
	public static final int ctlCancel = 1073872917;
	public static final int ctlHelpPathLabel = 1073872918;
	public static final int ctlHelpPathFile = 1073872919;
	public static final int ctlPasswordsPanel = 1073872920;
	public static final int ctlOpenPasswordLabel = 1073872921;
	public static final int ctlOpenPassword = 1073872922;
	public static final int ctlSavePasswordLabel = 1073872923;
	public static final int ctlSavePassword = 1073872924;
	public static final int ctlAdvanced = 1073872925;
	public static final int ctlEncryptionPanel = 1073872926;
	public static final int ctlEncryptionTypeLabel = 1073872927;
	public static final int ctlEncryptionType = 1073872928;
	public static final int ctlWindowsList = 1073872929;
	public static final int ctlActivate = 1073872930;
	public static final int ctlClose = 1073872931;
	public static final int ctlShowTips = 1073872932;
	public static final int ctlEncodingFrame = 1073872933;
	public static final int ctlByteOrderFrame = 1073872936;
	public static final int ctlLittleEndian = 1073872937;
	public static final int ctlValidateXML = 1073872939;
	public static final int ctlDisplayMess = 1073872940;
	public static final int ctlLogPanel = 1073872941;
	public static final int ctlLogOnError = 1073872943;
	public static final int ctlLogAlways = 1073872944;
	public static final int ctlDefaultLogPathLabel = 1073872945;
	public static final int ctlDefaultLogPath = 1073872946;
	public static final int ctlUndoLimitsLabel = 1073872947;
	public static final int ctlUndoLimits = 1073872948;
	public static final int ctlRecentFileLabel = 1073872949;
	public static final int ctlRecentFile = 1073872950;
	public static final int ctlDefaultFileLabel = 1073872951;
	public static final int ctlDefaultFile = 1073872952;
	public static final int ctlCreateVTFFile = 1073872953;
	public static final int ctlLanguageFrame = 1073872954;
	public static final int ctlCurLanguageLabel = 1073872955;
	public static final int ctlCurLanguage = 1073872956;
	public static final int ctlSelLanguageLabel = 1073872957;
	public static final int ctlLanguage = 1073872958;
	public static final int ctlFullTranslations = 1073872959;
	public static final int ctlNumbersFrame = 1073872960;
	public static final int ctlDigitSubstitutionLabel = 1073872961;
	public static final int ctlDigitSubstitution = 1073872962;
	public static final int ctlPanel = 1073872963;
	public static final int ctlBrowser = 1073872964;
	public static final int ctlHelpFileLabel = 1073872965;
	public static final int ctlHelpFile = 1073872966;
	public static final int ctlJVMSelection = 1073872970;

	protected static final String[] s_baseCtlNames = {
		"ctlPanelNorth", "ctlPanel1", "ctlPanel2", "ctlPanel3", "", "ctlLabel1", "ctlLabel2",
		"ctlLabel3", "ctlLabel4", "ctlLabel5", "ctlPanelSouth", "ctlSouthFrame", "", "ctlLabel6",
		"ctlLabel7", "ctlLabel8", "ctlLabel9", "ctlLabel10", "ctlBrowserLabel", "ctlBrowserFile",
		"ctlCmdPanel", "ctlCancel", "ctlHelpPathLabel", "ctlHelpPathFile", "ctlPasswordsPanel",
		"ctlOpenPasswordLabel", "ctlOpenPassword", "ctlSavePasswordLabel", "ctlSavePassword",
		"ctlAdvanced", "ctlEncryptionPanel", "ctlEncryptionTypeLabel", "ctlEncryptionType",
		"ctlWindowsList", "ctlActivate", "ctlClose", "ctlShowTips", "ctlEncodingFrame", "", "",
		"ctlByteOrderFrame", "ctlLittleEndian", "", "ctlValidateXML", "ctlDisplayMess", "ctlLogPanel",
		"", "ctlLogOnError", "ctlLogAlways", "ctlDefaultLogPathLabel", "ctlDefaultLogPath",
		"ctlUndoLimitsLabel", "ctlUndoLimits", "ctlRecentFileLabel", "ctlRecentFile",
		"ctlDefaultFileLabel", "ctlDefaultFile", "ctlCreateVTFFile", "ctlLanguageFrame",
		"ctlCurLanguageLabel", "ctlCurLanguage", "ctlSelLanguageLabel", "ctlLanguage",
		"ctlFullTranslations", "ctlNumbersFrame", "ctlDigitSubstitutionLabel", "ctlDigitSubstitution",
		"ctlPanel", "ctlBrowser", "ctlHelpFileLabel", "ctlHelpFile", "", "", "", "ctlJVMSelection"
	};

	private static final String[] s_data = {
		"", null, null, null, null, "", "", "", "", "", "", "", "", "", null, "", "", "", "", "",
		"", "", "", "", "", "", null, null, null, null, null, null, null, null, null, null, null,
		null, null, null, null, null, null, null, null, "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", null, null, null, null, "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", null, null, "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", null, null, null, null, null, null, null, null, null, null, "", "", "", "", "", "", "",
		"", "", "", null, "", "", "", "", "", null, "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null,
		"", "", null, null, null, null, null, null, "", null, null, null, null, "", null, null, null,
		"", null, null, null, null, null, null, null, null, null, null, null, null, null, "", "",
		"", "", "", null, "", null, "", "", null, "", "", "", null, "", "", "", "", "", "", null,
		null, null, null, "", "", "", "", "", "", null, null, "", "", "", "", "", null, null, null,
		null, null, null, null, null, "", "", null, null, null, "", "", "", null, null, null, null,
		null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
		null, "", "", "", null, "", null, "", "", null, null, null, null, null, null, "", "", null,
		null, null, null, null, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null,
		null, null, null, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", null, null, "", null, "", "", "", "", null,
		"", null, null, "", null, null, null, null, null, null, "", "", "", "", "", null, null, null,
		null, null, null, null, null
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
								resourcesClass == null ? (resourcesClass = loadClass("com.f1j.stdgui.designer.Resources")) : resourcesClass, lcidUI);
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
