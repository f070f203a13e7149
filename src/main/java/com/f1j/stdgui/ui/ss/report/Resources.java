package com.f1j.stdgui.ui.ss.report;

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
	public static final int rscCannotSelfJoin = 1073741824;
	public static final int rscJoinPropertiesDlg = 1073741825;
	public static final int cmdShowTables = 1073741827;
	public static final int cmdAddRelationship = 1073741828;
	public static final int cmdShowTotals = 1073741829;
	public static final int cmdReorderColumns = 1073741830;
	public static final int cmdDeleteColumn = 1073741831;
	public static final int rscQueryEditorMenu = 1073741832;
	public static final int cmdJoinProperties = 1073741833;
	public static final int cmdDeleteRelationship = 1073741834;
	public static final int cmdDeleteTable = 1073741835;
	public static final int rscQEContextMenu = 1073741836;
	public static final int rscJoinContextMenu = 1073741837;
	public static final int rscTableContextMenu = 1073741838;
	public static final int rscNoNameColumn = 1073741839;
	public static final int rscSortAscending = 1073741840;
	public static final int rscSortDescending = 1073741841;
	public static final int rscSortNotSorted = 1073741842;
	public static final int rscTagField = 1073741850;
	public static final int rscTagTable = 1073741851;
	public static final int rscTagSort = 1073741852;
	public static final int rscTagShow = 1073741853;
	public static final int rscTagAlias = 1073741854;
	public static final int rscTagGroup = 1073741855;
	public static final int rscTagCriteria = 1073741856;
	public static final int rscTagTotal = 1073741858;
	public static final int rscOneWide = 1073741860;
	public static final int rscJoinOnUnEqualTypes = 1073741861;
	public static final int rscErrSortAppliedToAll = 1073741862;
	public static final int rscErrGroupAppliedToAll = 1073741863;
	public static final int rscErrWhereAppliedToAll = 1073741864;
	public static final int rscErrAliasAppliedToAll = 1073741865;
	public static final int rscErrAllNotAllowInTotals = 1073741866;
	public static final int rscNoRowsReturned = 1073741867;
	public static final int rscNothingSelected = 1073741868;
	public static final int rscContinueAnyway = 1073741869;
	public static final int rscQueryFailedValidation = 1073741870;
	public static final int rscErrStoredProcedureNotFound = 1073741871;
	public static final int rscStoredProcedureSyntaxError = 1073741872;
	public static final int rscReorderColumns = 1073741873;
	public static final int rscShowTableDlg = 1073741874;
	public static final int rscShowTableTabTables = 1073741875;
	public static final int rscShowTableTabViews = 1073741876;
	public static final int rscShowTableTabBoth = 1073741877;
	public static final int rscDataManagerDlg = 1073741878;
	public static final int rscAddSource = 1073741879;
	public static final int rscAddQuery = 1073741880;
	public static final int rscAddRange = 1073741881;
	public static final int rscNameCol = 1073741882;
	public static final int rscTypeCol = 1073741883;
	public static final int rscDetailCol = 1073741884;
	public static final int rscDatabaseType = 1073741885;
	public static final int rscFileType = 1073741886;
	public static final int rscQueryType = 1073741887;
	public static final int rscRangeType = 1073741888;
	public static final int rscSourceType = 1073741889;
	public static final int rscPlugInType = 1073741890;
	public static final int rscOdaConnectionType = 1073741891;
	public static final int rscNewSheet = 1073741892;
	public static final int rscFolderTreeIcon = 1073741897;
	public static final int rscDatabaseTreeIcon = 1073741898;
	public static final int rscFileTreeIcon = 1073741899;
	public static final int rscQueryTreeIcon = 1073741900;
	public static final int rscRangeTreeIcon = 1073741901;
	public static final int rscDuplicateRangeName = 1073741902;
	public static final int rscJdbcQueryString = 1073741903;
	public static final int rscSchemas = 1073741904;
	public static final int rscParameterDlg = 1073741906;
	public static final int rscParamHeadings = 1073741907;
	public static final int rscParamTypes = 1073741908;
	public static final int rscParamHasInvalidName = 1073741909;
	public static final int rscParamCannotEdit = 1073741910;
	public static final int rscParamInvalidType = 1073741911;
	public static final int rscParamRequiresValue = 1073741912;
	public static final int rscParamHasInvalidValue = 1073741913;
	public static final int rscDataRangeIntersectsMergedCellMessage = 1073741914;
	public static final int rscTreeChooser = 1073741915;
	public static final int rscDownArrow1 = 1073741917;
	public static final int imgTreeOpenIcon = 1073741918;
	public static final int imgTreeClosedIcon = 1073741919;
	public static final int imgTreeLeafIcon = 1073741920;
	public static final int rscDownArrow = 1073741922;
	public static final int rscRunReportDlg = 1073741923;
	public static final int rscDataSourceString = 1073741924;
	public static final int rscDataQueryString = 1073741925;
	public static final int rscDataRangeString = 1073741926;
	public static final int rscDataRangeNameEmpty = 1073741927;
	public static final int rscDataRangeLocationEmpty = 1073741928;
	public static final int rscDataRangeNameTab = 1073741929;
	public static final int rscSortingAndGroupingTab = 1073741930;
	public static final int rscDriverEmpty = 1073741931;
	public static final int rscJDBCConnectionTab = 1073741934;
	public static final int rscODBCConnectionTab = 1073741935;
	public static final int rscDBTreeChooser = 1073741936;
	public static final int rscDataSourceFileDlg = 1073741937;
	public static final int rscDataSourcePlugInDlg = 1073741938;
	public static final int rscDataSourcePlugInTab = 1073741939;
	public static final int rscDataSourceNameTab = 1073741940;
	public static final int ctlFileOrigins = 1073741941;
	public static final int rscDataSourceFileTab = 1073741942;
	public static final int rscDataQueryDelimitedDlg = 1073741944;
	public static final int rscDataQueryPositionalDlg = 1073741945;
	public static final int rscDataQueryFieldsTab = 1073741947;
	public static final int rscFieldMapHeadings = 1073741948;
	public static final int rscDataQueryPositionalTab = 1073741949;
	public static final int ctlTextQualifiers = 1073741950;
	public static final int rscDataQueryDelimitedTab = 1073741951;
	public static final int rscDataQueryRowsTab = 1073741952;
	public static final int rscDataQueryXSLTab = 1073741953;
	public static final int rscDataRangeDlg = 1073741954;
	public static final int rscReportRangeDlg = 1073741955;
	public static final int rscDataRangeInsertTab = 1073741956;
	public static final int rscDataRangeFormatTab = 1073741957;
	public static final int rscReportRangeFormatTab = 1073741958;
	public static final int rscXSLTCheckedButNotSet = 1073741959;
	public static final int rscReplicateFormatFirstRow = 1073741960;
	public static final int rscReplicateFormatSecondRow = 1073741961;
	public static final int rscStoredProcedureHeadings = 1073741962;
	public static final int rscAllNone = 1073741963;
	public static final int rscStoredProcedureOutputHeadings = 1073741964;
	public static final int rscStoredProcNotFound = 1073741965;
	public static final int rscStoredProcNotFoundTitle = 1073741966;
	public static final int rscTypes = 1073741967;
	public static final int rscParamNotDefined = 1073741968;
	public static final int rscColumnNotDefined = 1073741969;
	public static final int rscParamInvalid = 1073741970;
	public static final int rscReturn = 1073741971;
	public static final int rscParameter = 1073741972;
	public static final int rscInvalidParameter = 1073741973;
	public static final int rscColumnTabHeadings = 1073741974;
	public static final int rscParamTabHeadings = 1073741975;
	public static final int rscActTypes = 1073741977;
	public static final int rscActParamTypes = 1073741978;
	public static final int rscTrueFalse = 1073741979;
	public static final int rscChooseQueryEditorDlg = 1073741980;
	public static final int rscQueryEditor = 1073741981;
	public static final int rscSaveQuery = 1073741982;
	public static final int rscBlowAwayRanges = 1073741983;
	public static final int rscStoredProcedure = 1073741984;
	public static final int rscQueryEmpty = 1073741985;
	public static final int rscStoredProcEmpty = 1073741986;
	public static final int rscQEDesignTab = 1073741987;
	public static final int rscDesignChangeQuery = 1073741988;
	public static final int rscTerminalDesignChangeQuery = 1073741989;
	public static final int rscQEStoredProcTab = 1073741990;
	public static final int rscQEParametersTab = 1073741992;
	public static final int rscNotApplicable = 1073741993;
	public static final int rscParamTypeUsed = 1073741994;
	public static final int rscQEInputTab = 1073741995;
	public static final int rscQEOutputTab = 1073741996;
	public static final int rscQEFieldsTab = 1073741997;
	public static final int rscQEPreviewTab = 1073741998;
	public static final int rscQEPropertiesTab = 1073741999;
	public static final int rscQEGroupingTab = 1073742000;
	public static final int rscGroupHeadings = 1073742001;
	public static final int rscDeployReportDlg = 1073742002;
	public static final int rscDeployReportDetailsDlg = 1073742003;
	public static final int rscDeployReportBrowserDlg = 1073742004;
	public static final int imgRootNode = 1073742005;
	public static final int rscDeployReportBrowserCreateDlg = 1073742006;
	public static final int rscDeployReportBrowserRenameDlg = 1073742007;
	public static final int rscFolderNameEmpty = 1073742008;
	public static final int rscServerProfileNameEmpty = 1073742009;
	public static final int rscServerProfileAppServerEmpty = 1073742010;
	public static final int rscServerProfileAppPortEmpty = 1073742011;
	public static final int rscServerProfilePathEmpty = 1073742012;
	public static final int rscServerProfileRepServerEmpty = 1073742013;
	public static final int rscServerProfileRepPortEmpty = 1073742014;
	public static final int rscServerProfileVolumeEmpty = 1073742015;
	public static final int rscServerProfileUserEmpty = 1073742016;
	public static final int rscServerProfileDestinationEmpty = 1073742017;
	public static final int rscServerProfileURLEmpty = 1073742018;
	public static final int rscServerProfileNameDuplicate = 1073742019;
	public static final int rscServerProfileName = 1073742020;
	public static final int rscDeployReportBrowserError = 1073742021;
	public static final int rscDeployReportBrowserWorking = 1073742022;
	public static final int rscCanOnlyRenameOneFolder = 1073742023;
	public static final int rscServerProfileTestCompletedSuccessfully = 1073742024;
	public static final int rscCannotDeploy = 1073742025;
	public static final int rscCannotDeployNoProfile = 1073742026;
	public static final int rscCannotDeployNoSave = 1073742027;
	public static final int rscDeployConfirm = 1073742028;
	public static final int rscDeployConfirm1 = 1073742029;
	public static final int rscDeployOverwrite = 1073742030;
	public static final int rscDeployOverwrite1 = 1073742031;
	public static final int rscUnableToDeploy = 1073742032;
	public static final int rscInvalidDataRangeName = 1073742033;
	public static final int rscQueryChangedUpdateRange = 1073742034;
	public static final int rscDoNotShowMeThisAgain = 1073742035;
	public static final int rscUnableToCreateRange = 1073742036;
	public static final int rscDuplicateParameterName = 1073742037;
	public static final int rscXSLTFileDoesNotExist = 1073742038;
	public static final int rscXSLTDocumentEmpty = 1073742039;
	public static final int rscRemoveBandsWarning = 1073742041;
	public static final int rscExportXSLHeading = 1073742042;
	public static final int rscExportXSLFilters = 1073742043;
	public static final int rscExportXMLHeading = 1073742044;
	public static final int rscExportXMLFilters = 1073742045;
	public static final int rscFilterAllFiles = 1073742047;
	public static final int rscFilterXML = 1073742048;
	public static final int rscFilterText = 1073742049;
	public static final int rscConnectionStatusTitle = 1073742050;
	public static final int rscConnectionStatusText = 1073742051;
	public static final int cmdEditCopy = 1073742052;
	public static final int cmdEditPaste = 1073742053;
	public static final int cmdAddRowBefore = 1073742054;
	public static final int cmdAddRowAfter = 1073742055;
	public static final int cmdAddColBefore = 1073742056;
	public static final int cmdAddColAfter = 1073742057;
	public static final int cmdRemoveRow = 1073742058;
	public static final int cmdRemoveCol = 1073742059;
	public static final int cmdFormatCells = 1073742060;
	public static final int rscContextMenu = 1073742061;
	public static final int rscContextMenuText = 1073742062;
	public static final int cmdNewGroup = 1073742063;
	public static final int cmdNewGroupOuter = 1073742064;
	public static final int cmdNewGroupInner = 1073742065;
	public static final int cmdInsert = 1073742066;
	public static final int cmdInsertHeader = 1073742067;
	public static final int cmdInsertFooter = 1073742068;
	public static final int cmdDelete = 1073742069;
	public static final int cmdDeleteHeader = 1073742070;
	public static final int cmdDeleteFooter = 1073742071;
	public static final int cmdDeleteGroup = 1073742072;
	public static final int cmdMoveGroup = 1073742073;
	public static final int cmdMoveGroupOut = 1073742074;
	public static final int cmdMoveGroupIn = 1073742075;
	public static final int cmdGroupProperties = 1073742076;
	public static final int cmdRangeProperties = 1073742077;
	public static final int rscContextMenuBandingGuideGroup = 1073742078;
	public static final int cmdNewGroupDetail = 1073742079;
	public static final int cmdInsertBand = 1073742080;
	public static final int cmdDeleteBand = 1073742081;
	public static final int cmdSortProperties = 1073742082;
	public static final int rscContextMenuBandingGuideDetail = 1073742083;
	public static final int cmdNewGroupRange = 1073742084;
	public static final int rscContextMenuBandingGuideRange = 1073742085;
	public static final int rscContextMenuBandingGuideText = 1073742086;
	public static final int rscRRWizardHeading = 1073742087;
	public static final int rscRRWLocationPage = 1073742088;
	public static final int rscQueryChooser = 1073742089;
	public static final int rscRRWQueryPage = 1073742090;
	public static final int rscNoQuerySelected = 1073742091;
	public static final int rscRRWSortTypes = 1073742094;
	public static final int rscRRWSortHeadings = 1073742095;
	public static final int rscRRWFieldPage = 1073742096;
	public static final int rscRRWSubtotalsPage = 1073742097;
	public static final int rscRRWSubtotalsHeadings = 1073742098;
	public static final int rscRRWSubtotalsFormulas = 1073742099;
	public static final int imgRRWLayoutTab = 1073742100;
	public static final int rscRRWLayoutPage = 1073742101;
	public static final int imgRRWStyleCompact = 1073742102;
	public static final int rscRRWStylePage = 1073742103;
	public static final int rscNoItemsSelected = 1073742104;
	public static final int rscRRGeneralTab = 1073742105;
	public static final int rscRRSortingTab = 1073742106;
	public static final int rscRRAdvancedTab = 1073742108;
	public static final int rscQueryChooserDialog = 1073742109;
	public static final int rscGroupPropertiesDialog = 1073742110;
	public static final int rscDetailSortingDialog = 1073742111;
	public static final int rscTableParameterEditorDialog = 1073742112;
	public static final int rscTableButton = 1073742113;
	public static final int rscInvalidTableParameterValue = 1073742114;
	public static final int rscODAConnectionPropertiesDialog = 1073742115;
	public static final int rscInvalidParameterValue = 1073742116;
	public static final int rscODAQueryPropertiesDialog = 1073742117;
	public static final int rscODAPropertiesHeadings = 1073742118;
	public static final int rscODAQueryHeading = 1073742119;
	public static final int rscODAQueryTypeChooserDialog = 1073742120;
	public static final int rscSystemParameter = 1073742121;
	public static final int rscOutputParameter = 1073742122;
	public static final int rscStructParameter = 1073742123;
	public static final int rscParameterCannotBeDeleted = 1073742124;
	public static final int rscParameterTypeCannotChange = 1073742125;
	public static final int rscReportParameterWarning = 1073742126;
	public static final int rscSystemParameterWarning = 1073742127;
	public static final int rscODANullString = 1073742129;
	public static final int rscReportRangeWizardUndo = 1073742130;
	public static final int rscQEStoredProcTab1 = 1073742131;
	public static final int rscArgumentHeadings = 1073742132;
	public static final int rscArgumentTypes = 1073742133;
	public static final int rscQEStoredProcedureBrowser = 1073742134;
	public static final int rscCreateParameter = 1073742136;
	public static final int rscQEStoredProcCreateParameter = 1073742137;
	public static final int rscParameterTypes = 1073742138;
	public static final int rscMustBeInputOrOutput = 1073742139;
	public static final int rscMustHaveValue = 1073742140;
	public static final int rscQEStoredProcParametersTab = 1073742141;
	public static final int rscParameterHeadings = 1073742142;
	public static final int rscArgumentMustHaveValue = 1073742143;
	public static final int rscParameterDoesNotExist = 1073742144;
	public static final int rscMetaDataCallbackNoCache = 1073742145;
	public static final int rscMetaDataCallbackWithCache = 1073742146;
	public static final int rscConvertToHidden = 1073742147;

	protected static final String[] s_baseRscNames = {
		"rscCannotSelfJoin", "rscJoinPropertiesDlg", "", "cmdShowTables", "cmdAddRelationship",
		"cmdShowTotals", "cmdReorderColumns", "cmdDeleteColumn", "rscQueryEditorMenu",
		"cmdJoinProperties", "cmdDeleteRelationship", "cmdDeleteTable", "rscQEContextMenu",
		"rscJoinContextMenu", "rscTableContextMenu", "rscNoNameColumn", "rscSortAscending",
		"rscSortDescending", "rscSortNotSorted", "", "", "", "", "", "", "", "rscTagField",
		"rscTagTable", "rscTagSort", "rscTagShow", "rscTagAlias", "rscTagGroup", "rscTagCriteria", "",
		"rscTagTotal", "", "rscOneWide", "rscJoinOnUnEqualTypes", "rscErrSortAppliedToAll",
		"rscErrGroupAppliedToAll", "rscErrWhereAppliedToAll", "rscErrAliasAppliedToAll",
		"rscErrAllNotAllowInTotals", "rscNoRowsReturned", "rscNothingSelected", "rscContinueAnyway",
		"rscQueryFailedValidation", "rscErrStoredProcedureNotFound", "rscStoredProcedureSyntaxError",
		"rscReorderColumns", "rscShowTableDlg", "rscShowTableTabTables", "rscShowTableTabViews",
		"rscShowTableTabBoth", "rscDataManagerDlg", "rscAddSource", "rscAddQuery", "rscAddRange",
		"rscNameCol", "rscTypeCol", "rscDetailCol", "rscDatabaseType", "rscFileType", "rscQueryType",
		"rscRangeType", "rscSourceType", "rscPlugInType", "rscOdaConnectionType", "rscNewSheet", "", "",
		"", "", "rscFolderTreeIcon", "rscDatabaseTreeIcon", "rscFileTreeIcon", "rscQueryTreeIcon",
		"rscRangeTreeIcon", "rscDuplicateRangeName", "rscJdbcQueryString", "rscSchemas", "",
		"rscParameterDlg", "rscParamHeadings", "rscParamTypes", "rscParamHasInvalidName",
		"rscParamCannotEdit", "rscParamInvalidType", "rscParamRequiresValue", "rscParamHasInvalidValue",
		"rscDataRangeIntersectsMergedCellMessage", "rscTreeChooser", "", "rscDownArrow1",
		"imgTreeOpenIcon", "imgTreeClosedIcon", "imgTreeLeafIcon", "", "rscDownArrow", "rscRunReportDlg",
		"rscDataSourceString", "rscDataQueryString", "rscDataRangeString", "rscDataRangeNameEmpty",
		"rscDataRangeLocationEmpty", "rscDataRangeNameTab", "rscSortingAndGroupingTab", "rscDriverEmpty",
		"", "", "rscJDBCConnectionTab", "rscODBCConnectionTab", "rscDBTreeChooser",
		"rscDataSourceFileDlg", "rscDataSourcePlugInDlg", "rscDataSourcePlugInTab",
		"rscDataSourceNameTab", "ctlFileOrigins", "rscDataSourceFileTab", "", "rscDataQueryDelimitedDlg",
		"rscDataQueryPositionalDlg", "", "rscDataQueryFieldsTab", "rscFieldMapHeadings",
		"rscDataQueryPositionalTab", "ctlTextQualifiers", "rscDataQueryDelimitedTab",
		"rscDataQueryRowsTab", "rscDataQueryXSLTab", "rscDataRangeDlg", "rscReportRangeDlg",
		"rscDataRangeInsertTab", "rscDataRangeFormatTab", "rscReportRangeFormatTab",
		"rscXSLTCheckedButNotSet", "rscReplicateFormatFirstRow", "rscReplicateFormatSecondRow",
		"rscStoredProcedureHeadings", "rscAllNone", "rscStoredProcedureOutputHeadings",
		"rscStoredProcNotFound", "rscStoredProcNotFoundTitle", "rscTypes", "rscParamNotDefined",
		"rscColumnNotDefined", "rscParamInvalid", "rscReturn", "rscParameter", "rscInvalidParameter",
		"rscColumnTabHeadings", "rscParamTabHeadings", "", "rscActTypes", "rscActParamTypes",
		"rscTrueFalse", "rscChooseQueryEditorDlg", "rscQueryEditor", "rscSaveQuery", "rscBlowAwayRanges",
		"rscStoredProcedure", "rscQueryEmpty", "rscStoredProcEmpty", "rscQEDesignTab",
		"rscDesignChangeQuery", "rscTerminalDesignChangeQuery", "rscQEStoredProcTab", "",
		"rscQEParametersTab", "rscNotApplicable", "rscParamTypeUsed", "rscQEInputTab", "rscQEOutputTab",
		"rscQEFieldsTab", "rscQEPreviewTab", "rscQEPropertiesTab", "rscQEGroupingTab",
		"rscGroupHeadings", "rscDeployReportDlg", "rscDeployReportDetailsDlg",
		"rscDeployReportBrowserDlg", "imgRootNode", "rscDeployReportBrowserCreateDlg",
		"rscDeployReportBrowserRenameDlg", "rscFolderNameEmpty", "rscServerProfileNameEmpty",
		"rscServerProfileAppServerEmpty", "rscServerProfileAppPortEmpty", "rscServerProfilePathEmpty",
		"rscServerProfileRepServerEmpty", "rscServerProfileRepPortEmpty", "rscServerProfileVolumeEmpty",
		"rscServerProfileUserEmpty", "rscServerProfileDestinationEmpty", "rscServerProfileURLEmpty",
		"rscServerProfileNameDuplicate", "rscServerProfileName", "rscDeployReportBrowserError",
		"rscDeployReportBrowserWorking", "rscCanOnlyRenameOneFolder",
		"rscServerProfileTestCompletedSuccessfully", "rscCannotDeploy", "rscCannotDeployNoProfile",
		"rscCannotDeployNoSave", "rscDeployConfirm", "rscDeployConfirm1", "rscDeployOverwrite",
		"rscDeployOverwrite1", "rscUnableToDeploy", "rscInvalidDataRangeName",
		"rscQueryChangedUpdateRange", "rscDoNotShowMeThisAgain", "rscUnableToCreateRange",
		"rscDuplicateParameterName", "rscXSLTFileDoesNotExist", "rscXSLTDocumentEmpty", "",
		"rscRemoveBandsWarning", "rscExportXSLHeading", "rscExportXSLFilters", "rscExportXMLHeading",
		"rscExportXMLFilters", "", "rscFilterAllFiles", "rscFilterXML", "rscFilterText",
		"rscConnectionStatusTitle", "rscConnectionStatusText", "cmdEditCopy", "cmdEditPaste",
		"cmdAddRowBefore", "cmdAddRowAfter", "cmdAddColBefore", "cmdAddColAfter", "cmdRemoveRow",
		"cmdRemoveCol", "cmdFormatCells", "rscContextMenu", "rscContextMenuText", "cmdNewGroup",
		"cmdNewGroupOuter", "cmdNewGroupInner", "cmdInsert", "cmdInsertHeader", "cmdInsertFooter",
		"cmdDelete", "cmdDeleteHeader", "cmdDeleteFooter", "cmdDeleteGroup", "cmdMoveGroup",
		"cmdMoveGroupOut", "cmdMoveGroupIn", "cmdGroupProperties", "cmdRangeProperties",
		"rscContextMenuBandingGuideGroup", "cmdNewGroupDetail", "cmdInsertBand", "cmdDeleteBand",
		"cmdSortProperties", "rscContextMenuBandingGuideDetail", "cmdNewGroupRange",
		"rscContextMenuBandingGuideRange", "rscContextMenuBandingGuideText", "rscRRWizardHeading",
		"rscRRWLocationPage", "rscQueryChooser", "rscRRWQueryPage", "rscNoQuerySelected", "", "",
		"rscRRWSortTypes", "rscRRWSortHeadings", "rscRRWFieldPage", "rscRRWSubtotalsPage",
		"rscRRWSubtotalsHeadings", "rscRRWSubtotalsFormulas", "imgRRWLayoutTab", "rscRRWLayoutPage",
		"imgRRWStyleCompact", "rscRRWStylePage", "rscNoItemsSelected", "rscRRGeneralTab",
		"rscRRSortingTab", "", "rscRRAdvancedTab", "rscQueryChooserDialog", "rscGroupPropertiesDialog",
		"rscDetailSortingDialog", "rscTableParameterEditorDialog", "rscTableButton",
		"rscInvalidTableParameterValue", "rscODAConnectionPropertiesDialog", "rscInvalidParameterValue",
		"rscODAQueryPropertiesDialog", "rscODAPropertiesHeadings", "rscODAQueryHeading",
		"rscODAQueryTypeChooserDialog", "rscSystemParameter", "rscOutputParameter", "rscStructParameter",
		"rscParameterCannotBeDeleted", "rscParameterTypeCannotChange", "rscReportParameterWarning",
		"rscSystemParameterWarning", "", "rscODANullString", "rscReportRangeWizardUndo",
		"rscQEStoredProcTab1", "rscArgumentHeadings", "rscArgumentTypes", "rscQEStoredProcedureBrowser",
		"", "rscCreateParameter", "rscQEStoredProcCreateParameter", "rscParameterTypes",
		"rscMustBeInputOrOutput", "rscMustHaveValue", "rscQEStoredProcParametersTab",
		"rscParameterHeadings", "rscArgumentMustHaveValue", "rscParameterDoesNotExist",
		"rscMetaDataCallbackNoCache", "rscMetaDataCallbackWithCache", "rscConvertToHidden"
	};

	public static final int ctlPanelLeft = 1073872896;
	public static final int ctlPanelRight = 1073872897;
	public static final int ctlLeftTableLbl = 1073872898;
	public static final int ctlLeftTableBox = 1073872899;
	public static final int ctlLeftColBox = 1073872901;
	public static final int ctlRightTableLbl = 1073872902;
	public static final int ctlRightTableBox = 1073872903;
	public static final int ctlRightColBox = 1073872905;
	public static final int ctlPanel0 = 1073872906;
	public static final int ctlRadioJoin1 = 1073872907;
	public static final int ctlLabel1 = 1073872908;
	public static final int ctlRadioJoin2 = 1073872909;
	public static final int ctlLabel2 = 1073872910;
	public static final int ctlRadioJoin3 = 1073872911;
	public static final int ctlLabel3 = 1073872912;
	public static final int ctlCmdPanel = 1073872915;
	public static final int ctlCancel = 1073872917;
	public static final int ctlPanel1 = 1073872919;
	public static final int btnMoveUp = 1073872920;
	public static final int btnMoveDown = 1073872921;
	public static final int pnlTitle = 1073872922;
	public static final int ctlTabPane = 1073872923;
	public static final int ctlPanel01 = 1073872924;
	public static final int ctlSelectSchemaLabel = 1073872925;
	public static final int ctlSelectSchema = 1073872926;
	public static final int ctlClose = 1073872928;
	public static final int ctlDataTree = 1073872929;
	public static final int ctlBrowse = 1073872934;
	public static final int ctlScrollTextPanel = 1073872935;
	public static final int ctlXSLTTypeTextOption = 1073872936;
	public static final int ctlLogFileOption = 1073872938;
	public static final int ctlParamPanel = 1073872939;
	public static final int ctlTitleFrame = 1073872941;
	public static final int lblAvailable = 1073872942;
	public static final int treAvailable = 1073872943;
	public static final int btnAvailable = 1073872944;
	public static final int btnShown = 1073872945;
	public static final int lblShown = 1073872946;
	public static final int lstShown = 1073872947;
	public static final int frmParams = 1073872949;
	public static final int tabParams = 1073872950;
	public static final int cbxPrompt = 1073872951;
	public static final int pnlCmdPanel = 1073872952;
	public static final int pnlSpacer = 1073872955;
	public static final int lblLocation = 1073872956;
	public static final int pnlLocation = 1073872957;
	public static final int rdbExisting = 1073872958;
	public static final int edtLocation = 1073872959;
	public static final int rdbNewSheet = 1073872960;
	public static final int tabSort = 1073872961;
	public static final int lblDriver = 1073872962;
	public static final int cmbDriver = 1073872963;
	public static final int lblDatabase = 1073872964;
	public static final int cmbDatabase = 1073872965;
	public static final int lblUsername = 1073872966;
	public static final int edtUsername = 1073872967;
	public static final int lblPassword = 1073872968;
	public static final int edtPassword = 1073872969;
	public static final int pnlRight = 1073872970;
	public static final int btnConvert = 1073872972;
	public static final int lblSelectSchema = 1073872973;
	public static final int ctlPlugPanel = 1073872974;
	public static final int ctlFileLabel = 1073872975;
	public static final int ctlFileSourceName = 1073872976;
	public static final int ctlTypeFrame = 1073872977;
	public static final int ctlDelimitedOption = 1073872978;
	public static final int ctlFixedWidthOption = 1073872979;
	public static final int ctlFileOriginLabel = 1073872981;
	public static final int ctlFileOrigin = 1073872982;
	public static final int ctlXMLSchemaLabel = 1073872983;
	public static final int tabFields = 1073872984;
	public static final int ctlPreviewFileFrame = 1073872985;
	public static final int ctlLegendOverview = 1073872986;
	public static final int ctlLegendItem1 = 1073872987;
	public static final int ctlLegendItem2 = 1073872988;
	public static final int ctlLegendItem3 = 1073872989;
	public static final int ctlSampleText = 1073872990;
	public static final int ctlLocationsLabel = 1073872991;
	public static final int ctlApply = 1073872992;
	public static final int ctlDelimiterFrame = 1073872993;
	public static final int ctlDelimiterPanel = 1073872994;
	public static final int ctlSemicolon = 1073872996;
	public static final int ctlQualifierPanel = 1073872997;
	public static final int ctlTextQualifierLabel = 1073872998;
	public static final int ctlTextQualifier = 1073872999;
	public static final int ctlComma = 1073873000;
	public static final int ctlSpace = 1073873001;
	public static final int ctlOtherPanel = 1073873002;
	public static final int ctlOther = 1073873003;
	public static final int ctlOtherTextbox = 1073873004;
	public static final int ctlConsecutiveDelimiters = 1073873005;
	public static final int ctlSampleBook = 1073873006;
	public static final int ctlFirstRowTitle = 1073873007;
	public static final int chkFirstRowIsMetaData = 1073873008;
	public static final int ctlSelectRows = 1073873009;
	public static final int ctlStartLocLabel = 1073873010;
	public static final int ctlStartLocation = 1073873011;
	public static final int ctlPanel2 = 1073873012;
	public static final int chkLimitLines = 1073873013;
	public static final int ctlLineLimit = 1073873014;
	public static final int lblInsert = 1073873016;
	public static final int pnlInsert = 1073873017;
	public static final int rdbInsertCells = 1073873018;
	public static final int rdbInsertRows = 1073873019;
	public static final int rdbOverwrite = 1073873020;
	public static final int frmDataLayout = 1073873021;
	public static final int rdbPreserveCellFormat = 1073873024;
	public static final int rdbReplicateFormat = 1073873025;
	public static final int rdbClearFormat = 1073873026;
	public static final int frmDataFormat = 1073873028;
	public static final int chkIncludeFieldName = 1073873029;
	public static final int chkIncludeRowNumber = 1073873030;
	public static final int chkAdjustColWidth = 1073873031;
	public static final int chkFillDownFormulas = 1073873032;
	public static final int lblFormat = 1073873033;
	public static final int pnlFormat = 1073873034;
	public static final int chkUserSupplied = 1073873035;
	public static final int rdbSelect = 1073873037;
	public static final int rdbStoredProcedure = 1073873038;
	public static final int rdbCopyExisting = 1073873039;
	public static final int cmbCopyExisting = 1073873040;
	public static final int ctlButtonPanel = 1073873041;
	public static final int pnlDesign = 1073873042;
	public static final int lblCatalog = 1073873043;
	public static final int cmbCatalog = 1073873044;
	public static final int lblSchema = 1073873045;
	public static final int cmbSchema = 1073873046;
	public static final int lblProcedure = 1073873047;
	public static final int cmbProcedure = 1073873048;
	public static final int lblSignature = 1073873049;
	public static final int cmbSignature = 1073873050;
	public static final int lblDescription = 1073873051;
	public static final int txtDescription = 1073873052;
	public static final int txtQuery = 1073873054;
	public static final int ctlAllParameters = 1073873055;
	public static final int tabParameters = 1073873056;
	public static final int lblResultSet = 1073873057;
	public static final int cmbResultSet = 1073873058;
	public static final int tabBook = 1073873059;
	public static final int pnlAdvanced = 1073873061;
	public static final int chkEncode = 1073873062;
	public static final int chkValues = 1073873063;
	public static final int pnlSQLGeneration = 1073873064;
	public static final int chkCatalogs = 1073873065;
	public static final int chkSchemas = 1073873066;
	public static final int chkTables = 1073873067;
	public static final int chkPackages = 1073873068;
	public static final int tabGroups = 1073873069;
	public static final int pnlProfile1 = 1073873071;
	public static final int pnlProfile2 = 1073873072;
	public static final int btnAdd = 1073873073;
	public static final int btnModify = 1073873074;
	public static final int btnDelete = 1073873075;
	public static final int pnlProfile3 = 1073873076;
	public static final int lblDestination = 1073873077;
	public static final int edtDestination = 1073873078;
	public static final int btnDestination = 1073873079;
	public static final int pnlProfile4 = 1073873080;
	public static final int cbxDefaultDestination = 1073873081;
	public static final int pnlDeployment = 1073873082;
	public static final int rdbDeployOnly = 1073873083;
	public static final int rdbDeployPreview = 1073873084;
	public static final int rdbDeployShow = 1073873085;
	public static final int pnlVersioning = 1073873086;
	public static final int rdbReplace = 1073873087;
	public static final int rdbCreate = 1073873088;
	public static final int cbxWarning = 1073873089;
	public static final int cbxCopyAttributes = 1073873090;
	public static final int pnlLocale = 1073873091;
	public static final int lblLocale = 1073873092;
	public static final int cmbLocale = 1073873093;
	public static final int pnlDetails = 1073873094;
	public static final int lblAppServer = 1073873095;
	public static final int cmbAppServer = 1073873096;
	public static final int lblAppServerPort = 1073873097;
	public static final int edtAppServerPort = 1073873098;
	public static final int lblRepServerPort = 1073873103;
	public static final int edtRepServerPort = 1073873104;
	public static final int lblVolume = 1073873105;
	public static final int cmbVolume = 1073873106;
	public static final int pnlDestination = 1073873109;
	public static final int btnTest = 1073873110;
	public static final int pnlFolder = 1073873111;
	public static final int lblFolder1 = 1073873112;
	public static final int lblFolder2 = 1073873113;
	public static final int pnlModify = 1073873115;
	public static final int btnCreate = 1073873116;
	public static final int btnRename = 1073873117;
	public static final int btnRefresh = 1073873118;
	public static final int pnlSeperator = 1073873119;
	public static final int frmLocation = 1073873120;
	public static final int rdbWorksheet = 1073873121;
	public static final int rdbDataSource = 1073873122;
	public static final int btnEdit = 1073873124;
	public static final int btnRemove = 1073873125;
	public static final int btnDone = 1073873126;
	public static final int frmQuery = 1073873127;
	public static final int ctlQueryChooser = 1073873128;
	public static final int frmField = 1073873131;
	public static final int ctlChooser = 1073873132;
	public static final int frmSubtotal = 1073873133;
	public static final int tabSummary = 1073873134;
	public static final int rdbDetail = 1073873135;
	public static final int rdbSummary = 1073873136;
	public static final int frmLayout = 1073873137;
	public static final int lblPreview = 1073873138;
	public static final int imgLayout = 1073873139;
	public static final int lblLayout = 1073873140;
	public static final int lstLayout = 1073873141;
	public static final int frmStyle = 1073873142;
	public static final int imgStyle = 1073873143;
	public static final int lblStyle = 1073873144;
	public static final int lstStyle = 1073873145;
	public static final int lblDataSource = 1073873146;
	public static final int cmbDataSource = 1073873147;
	public static final int btnDataSource = 1073873148;
	public static final int frmInsert = 1073873149;
	public static final int frmFormat = 1073873150;
	public static final int pnlExport = 1073873151;
	public static final int btnExportXSLT = 1073873152;
	public static final int btnExportRSML = 1073873153;
	public static final int lblOuter = 1073873154;
	public static final int lblOuterGroup = 1073873155;
	public static final int lblOrder = 1073873160;
	public static final int cmbOrder = 1073873161;
	public static final int lblInner = 1073873162;
	public static final int lblInnerGroup = 1073873163;
	public static final int lblParams = 1073873164;
	public static final int lblTypeHeading = 1073873165;
	public static final int lblProperties = 1073873166;
	public static final int ctlProperties = 1073873167;
	public static final int lblStoredProcTitle = 1073873169;
	public static final int lblStoredProc = 1073873170;
	public static final int btnBrowse = 1073873171;
	public static final int lblArguments = 1073873172;
	public static final int tabArguments = 1073873173;
	public static final int treStoredProcs = 1073873174;
	public static final int lblDescriptionTitle = 1073873175;
	public static final int txtName = 1073873176;
	public static final int lblValue = 1073873178;
	public static final int txtValue = 1073873179;
	public static final int lblDefault = 1073873180;
	public static final int txtDefault = 1073873181;
	public static final int pnlattributes = 1073873182;
	public static final int chkInput = 1073873183;
	public static final int chkOutput = 1073873184;
	public static final int chkHidden = 1073873185;

	protected static final String[] s_baseCtlNames = {
		"ctlPanelLeft", "ctlPanelRight", "ctlLeftTableLbl", "ctlLeftTableBox", "", "ctlLeftColBox",
		"ctlRightTableLbl", "ctlRightTableBox", "", "ctlRightColBox", "ctlPanel0", "ctlRadioJoin1",
		"ctlLabel1", "ctlRadioJoin2", "ctlLabel2", "ctlRadioJoin3", "ctlLabel3", "", "", "ctlCmdPanel",
		"", "ctlCancel", "", "ctlPanel1", "btnMoveUp", "btnMoveDown", "pnlTitle", "ctlTabPane",
		"ctlPanel01", "ctlSelectSchemaLabel", "ctlSelectSchema", "", "ctlClose", "ctlDataTree", "", "",
		"", "", "ctlBrowse", "ctlScrollTextPanel", "ctlXSLTTypeTextOption", "", "ctlLogFileOption",
		"ctlParamPanel", "", "ctlTitleFrame", "lblAvailable", "treAvailable", "btnAvailable", "btnShown",
		"lblShown", "lstShown", "", "frmParams", "tabParams", "cbxPrompt", "pnlCmdPanel", "", "",
		"pnlSpacer", "lblLocation", "pnlLocation", "rdbExisting", "edtLocation", "rdbNewSheet",
		"tabSort", "lblDriver", "cmbDriver", "lblDatabase", "cmbDatabase", "lblUsername", "edtUsername",
		"lblPassword", "edtPassword", "pnlRight", "", "btnConvert", "lblSelectSchema", "ctlPlugPanel",
		"ctlFileLabel", "ctlFileSourceName", "ctlTypeFrame", "ctlDelimitedOption", "ctlFixedWidthOption",
		"", "ctlFileOriginLabel", "ctlFileOrigin", "ctlXMLSchemaLabel", "tabFields",
		"ctlPreviewFileFrame", "ctlLegendOverview", "ctlLegendItem1", "ctlLegendItem2", "ctlLegendItem3",
		"ctlSampleText", "ctlLocationsLabel", "ctlApply", "ctlDelimiterFrame", "ctlDelimiterPanel", "",
		"ctlSemicolon", "ctlQualifierPanel", "ctlTextQualifierLabel", "ctlTextQualifier", "ctlComma",
		"ctlSpace", "ctlOtherPanel", "ctlOther", "ctlOtherTextbox", "ctlConsecutiveDelimiters",
		"ctlSampleBook", "ctlFirstRowTitle", "chkFirstRowIsMetaData", "ctlSelectRows",
		"ctlStartLocLabel", "ctlStartLocation", "ctlPanel2", "chkLimitLines", "ctlLineLimit", "",
		"lblInsert", "pnlInsert", "rdbInsertCells", "rdbInsertRows", "rdbOverwrite", "frmDataLayout", "",
		"", "rdbPreserveCellFormat", "rdbReplicateFormat", "rdbClearFormat", "", "frmDataFormat",
		"chkIncludeFieldName", "chkIncludeRowNumber", "chkAdjustColWidth", "chkFillDownFormulas",
		"lblFormat", "pnlFormat", "chkUserSupplied", "", "rdbSelect", "rdbStoredProcedure",
		"rdbCopyExisting", "cmbCopyExisting", "ctlButtonPanel", "pnlDesign", "lblCatalog", "cmbCatalog",
		"lblSchema", "cmbSchema", "lblProcedure", "cmbProcedure", "lblSignature", "cmbSignature",
		"lblDescription", "txtDescription", "", "txtQuery", "ctlAllParameters", "tabParameters",
		"lblResultSet", "cmbResultSet", "tabBook", "", "pnlAdvanced", "chkEncode", "chkValues",
		"pnlSQLGeneration", "chkCatalogs", "chkSchemas", "chkTables", "chkPackages", "tabGroups", "",
		"pnlProfile1", "pnlProfile2", "btnAdd", "btnModify", "btnDelete", "pnlProfile3",
		"lblDestination", "edtDestination", "btnDestination", "pnlProfile4", "cbxDefaultDestination",
		"pnlDeployment", "rdbDeployOnly", "rdbDeployPreview", "rdbDeployShow", "pnlVersioning",
		"rdbReplace", "rdbCreate", "cbxWarning", "cbxCopyAttributes", "pnlLocale", "lblLocale",
		"cmbLocale", "pnlDetails", "lblAppServer", "cmbAppServer", "lblAppServerPort",
		"edtAppServerPort", "", "", "", "", "lblRepServerPort", "edtRepServerPort", "lblVolume",
		"cmbVolume", "", "", "pnlDestination", "btnTest", "pnlFolder", "lblFolder1", "lblFolder2", "",
		"pnlModify", "btnCreate", "btnRename", "btnRefresh", "pnlSeperator", "frmLocation",
		"rdbWorksheet", "rdbDataSource", "", "btnEdit", "btnRemove", "btnDone", "frmQuery",
		"ctlQueryChooser", "", "", "frmField", "ctlChooser", "frmSubtotal", "tabSummary", "rdbDetail",
		"rdbSummary", "frmLayout", "lblPreview", "imgLayout", "lblLayout", "lstLayout", "frmStyle",
		"imgStyle", "lblStyle", "lstStyle", "lblDataSource", "cmbDataSource", "btnDataSource",
		"frmInsert", "frmFormat", "pnlExport", "btnExportXSLT", "btnExportRSML", "lblOuter",
		"lblOuterGroup", "", "", "", "", "lblOrder", "cmbOrder", "lblInner", "lblInnerGroup",
		"lblParams", "lblTypeHeading", "lblProperties", "ctlProperties", "", "lblStoredProcTitle",
		"lblStoredProc", "btnBrowse", "lblArguments", "tabArguments", "treStoredProcs",
		"lblDescriptionTitle", "txtName", "", "lblValue", "txtValue", "lblDefault", "txtDefault",
		"pnlattributes", "chkInput", "chkOutput", "chkHidden"
	};

	private static final String[] s_data = {
		"", "", "", "", "", "", "", null, null, null, null, null, "", null, null, "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null, "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", null, null, null, null, null, "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", null, null, null, null, null, null, null, "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", null, "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, null, "",
		null, null, null, null, "", "", null, "", "", "", null, "", "", null, null, null, null, "",
		"", null, null, null, null, "", "", "", "", "", "", "", "", "", "", "", "", "", "", null,
		"", null, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", ""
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
								resourcesClass == null ? (resourcesClass = loadClass("com.f1j.stdgui.ui.ss.report.Resources")) : resourcesClass, lcidUI);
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
