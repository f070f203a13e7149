/*
 * Supplies a layer of local resource data on top of the inherited Resources tables. It lists local
 * resource names and local control names, keeps one data entry for each local resource name, and
 * builds four id-translation maps between the local name arrays and the inherited base name
 * arrays. The maps are built once by static initializers through RscBase.makeNamespaceMap, and the
 * constructor registers them on each instance through addNamespaceMap. getResourceData asks the
 * superclass for the base answer, finds the requested id's position among the local names, and
 * merges the two results, with null on either side meaning that side adds nothing.
 */
package com.f1j.stdgui.ui.ss.report;

import com.f1j.util.RscBase;

/**
 * Declares no instance fields, so every table here is static and shared by all instances, and each
 * constructed object registers the same four static map arrays. Editing any array therefore
 * changes lookups for every instance at once. getResourceData has the same signature as the method
 * it calls on super, so it overrides the inherited lookup instead of sitting beside it.
 */
public class Resources_zhs extends Resources {

    /**
     * The order of this array fixes each local resource's index. That index is used both by the
     * maps built from this array and by getResourceData to read s_data, so inserting or removing a
     * name shifts every later entry, and the same change must be made at the same position in
     * s_data. The unnamed slots hold positions so later names keep their indices, and deleting one
     * misaligns everything after it. This array is paired with one constant in s_rscToBase,
     * s_rscToLocal and the getRscIndex call, and that pairing must stay the same in all three
     * places.
     */
    private static final String[] s_localRscNames =
        {
            "rscCannotSelfJoin",
            "rscJoinPropertiesDlg",
            "",
            "cmdShowTables",
            "cmdAddRelationship",
            "cmdShowTotals",
            "cmdReorderColumns",
            "cmdDeleteColumn",
            "rscQueryEditorMenu",
            "cmdJoinProperties",
            "cmdDeleteRelationship",
            "cmdDeleteTable",
            "rscQEContextMenu",
            "rscJoinContextMenu",
            "rscTableContextMenu",
            "rscNoNameColumn",
            "rscSortAscending",
            "rscSortDescending",
            "rscSortNotSorted",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "rscTagField",
            "rscTagTable",
            "rscTagSort",
            "rscTagShow",
            "rscTagAlias",
            "rscTagGroup",
            "rscTagCriteria",
            "",
            "rscTagTotal",
            "",
            "rscOneWide",
            "rscJoinOnUnEqualTypes",
            "rscErrSortAppliedToAll",
            "rscErrGroupAppliedToAll",
            "rscErrWhereAppliedToAll",
            "rscErrAliasAppliedToAll",
            "rscErrAllNotAllowInTotals",
            "rscNoRowsReturned",
            "rscNothingSelected",
            "rscContinueAnyway",
            "rscQueryFailedValidation",
            "rscErrStoredProcedureNotFound",
            "rscStoredProcedureSyntaxError",
            "rscReorderColumns",
            "rscShowTableDlg",
            "rscShowTableTabTables",
            "rscShowTableTabViews",
            "rscShowTableTabBoth",
            "rscDataManagerDlg",
            "rscAddSource",
            "rscAddQuery",
            "rscAddRange",
            "rscNameCol",
            "rscTypeCol",
            "rscDetailCol",
            "rscDatabaseType",
            "rscFileType",
            "rscQueryType",
            "rscRangeType",
            "rscSourceType",
            "rscPlugInType",
            "rscOdaConnectionType",
            "rscNewSheet",
            "",
            "",
            "",
            "",
            "rscFolderTreeIcon",
            "rscDatabaseTreeIcon",
            "rscFileTreeIcon",
            "rscQueryTreeIcon",
            "rscRangeTreeIcon",
            "rscDuplicateRangeName",
            "rscJdbcQueryString",
            "rscSchemas",
            "",
            "rscParameterDlg",
            "rscParamHeadings",
            "rscParamTypes",
            "rscParamHasInvalidName",
            "rscParamCannotEdit",
            "rscParamInvalidType",
            "rscParamRequiresValue",
            "rscParamHasInvalidValue",
            "rscDataRangeIntersectsMergedCellMessage",
            "rscTreeChooser",
            "",
            "rscDownArrow1",
            "imgTreeOpenIcon",
            "imgTreeClosedIcon",
            "imgTreeLeafIcon",
            "",
            "rscDownArrow",
            "rscRunReportDlg",
            "rscDataSourceString",
            "rscDataQueryString",
            "rscDataRangeString",
            "rscDataRangeNameEmpty",
            "rscDataRangeLocationEmpty",
            "rscDataRangeNameTab",
            "rscSortingAndGroupingTab",
            "rscDriverEmpty",
            "",
            "",
            "rscJDBCConnectionTab",
            "rscODBCConnectionTab",
            "rscDBTreeChooser",
            "rscDataSourceFileDlg",
            "rscDataSourcePlugInDlg",
            "rscDataSourcePlugInTab",
            "rscDataSourceNameTab",
            "ctlFileOrigins",
            "rscDataSourceFileTab",
            "",
            "rscDataQueryDelimitedDlg",
            "rscDataQueryPositionalDlg",
            "",
            "rscDataQueryFieldsTab",
            "rscFieldMapHeadings",
            "rscDataQueryPositionalTab",
            "ctlTextQualifiers",
            "rscDataQueryDelimitedTab",
            "rscDataQueryRowsTab",
            "rscDataQueryXSLTab",
            "rscDataRangeDlg",
            "rscReportRangeDlg",
            "rscDataRangeInsertTab",
            "rscDataRangeFormatTab",
            "rscReportRangeFormatTab",
            "rscXSLTCheckedButNotSet",
            "rscReplicateFormatFirstRow",
            "rscReplicateFormatSecondRow",
            "rscStoredProcedureHeadings",
            "rscAllNone",
            "rscStoredProcedureOutputHeadings",
            "rscStoredProcNotFound",
            "rscStoredProcNotFoundTitle",
            "rscTypes",
            "rscParamNotDefined",
            "rscColumnNotDefined",
            "rscParamInvalid",
            "rscReturn",
            "rscParameter",
            "rscInvalidParameter",
            "rscColumnTabHeadings",
            "rscParamTabHeadings",
            "",
            "rscActTypes",
            "rscActParamTypes",
            "rscTrueFalse",
            "rscChooseQueryEditorDlg",
            "rscQueryEditor",
            "rscSaveQuery",
            "rscBlowAwayRanges",
            "rscStoredProcedure",
            "rscQueryEmpty",
            "rscStoredProcEmpty",
            "rscQEDesignTab",
            "rscDesignChangeQuery",
            "rscTerminalDesignChangeQuery",
            "rscQEStoredProcTab",
            "",
            "rscQEParametersTab",
            "rscNotApplicable",
            "rscParamTypeUsed",
            "rscQEInputTab",
            "rscQEOutputTab",
            "rscQEFieldsTab",
            "rscQEPreviewTab",
            "rscQEPropertiesTab",
            "rscQEGroupingTab",
            "rscGroupHeadings",
            "rscDeployReportDlg",
            "rscDeployReportDetailsDlg",
            "rscDeployReportBrowserDlg",
            "imgRootNode",
            "rscDeployReportBrowserCreateDlg",
            "rscDeployReportBrowserRenameDlg",
            "rscFolderNameEmpty",
            "rscServerProfileNameEmpty",
            "rscServerProfileAppServerEmpty",
            "rscServerProfileAppPortEmpty",
            "rscServerProfilePathEmpty",
            "rscServerProfileRepServerEmpty",
            "rscServerProfileRepPortEmpty",
            "rscServerProfileVolumeEmpty",
            "rscServerProfileUserEmpty",
            "rscServerProfileDestinationEmpty",
            "rscServerProfileURLEmpty",
            "rscServerProfileNameDuplicate",
            "rscServerProfileName",
            "rscDeployReportBrowserError",
            "rscDeployReportBrowserWorking",
            "rscCanOnlyRenameOneFolder",
            "rscServerProfileTestCompletedSuccessfully",
            "rscCannotDeploy",
            "rscCannotDeployNoProfile",
            "rscCannotDeployNoSave",
            "rscDeployConfirm",
            "rscDeployConfirm1",
            "rscDeployOverwrite",
            "rscDeployOverwrite1",
            "rscUnableToDeploy",
            "rscInvalidDataRangeName",
            "rscQueryChangedUpdateRange",
            "rscDoNotShowMeThisAgain",
            "rscUnableToCreateRange",
            "rscDuplicateParameterName",
            "rscXSLTFileDoesNotExist",
            "rscXSLTDocumentEmpty",
            "",
            "rscRemoveBandsWarning",
            "rscExportXSLHeading",
            "rscExportXSLFilters",
            "rscExportXMLHeading",
            "rscExportXMLFilters",
            "",
            "rscFilterAllFiles",
            "rscFilterXML",
            "rscFilterText",
            "rscConnectionStatusTitle",
            "rscConnectionStatusText",
            "cmdEditCopy",
            "cmdEditPaste",
            "cmdAddRowBefore",
            "cmdAddRowAfter",
            "cmdAddColBefore",
            "cmdAddColAfter",
            "cmdRemoveRow",
            "cmdRemoveCol",
            "cmdFormatCells",
            "rscContextMenu",
            "rscContextMenuText",
            "cmdNewGroup",
            "cmdNewGroupOuter",
            "cmdNewGroupInner",
            "cmdInsert",
            "cmdInsertHeader",
            "cmdInsertFooter",
            "cmdDelete",
            "cmdDeleteHeader",
            "cmdDeleteFooter",
            "cmdDeleteGroup",
            "cmdMoveGroup",
            "cmdMoveGroupOut",
            "cmdMoveGroupIn",
            "cmdGroupProperties",
            "cmdRangeProperties",
            "rscContextMenuBandingGuideGroup",
            "cmdNewGroupDetail",
            "cmdInsertBand",
            "cmdDeleteBand",
            "cmdSortProperties",
            "rscContextMenuBandingGuideDetail",
            "cmdNewGroupRange",
            "rscContextMenuBandingGuideRange",
            "rscContextMenuBandingGuideText",
            "rscRRWizardHeading",
            "rscRRWLocationPage",
            "rscQueryChooser",
            "rscRRWQueryPage",
            "rscNoQuerySelected",
            "",
            "",
            "rscRRWSortTypes",
            "rscRRWSortHeadings",
            "rscRRWFieldPage",
            "rscRRWSubtotalsPage",
            "rscRRWSubtotalsHeadings",
            "rscRRWSubtotalsFormulas",
            "imgRRWLayoutTab",
            "rscRRWLayoutPage",
            "imgRRWStyleCompact",
            "rscRRWStylePage",
            "rscNoItemsSelected",
            "rscRRGeneralTab",
            "rscRRSortingTab",
            "",
            "rscRRAdvancedTab",
            "rscQueryChooserDialog",
            "rscGroupPropertiesDialog",
            "rscDetailSortingDialog",
            "rscTableParameterEditorDialog",
            "rscTableButton",
            "rscInvalidTableParameterValue",
            "rscODAConnectionPropertiesDialog",
            "rscInvalidParameterValue",
            "rscODAQueryPropertiesDialog",
            "rscODAPropertiesHeadings",
            "rscODAQueryHeading",
            "rscODAQueryTypeChooserDialog",
            "rscSystemParameter",
            "rscOutputParameter",
            "rscStructParameter",
            "rscParameterCannotBeDeleted",
            "rscParameterTypeCannotChange",
            "rscReportParameterWarning",
            "rscSystemParameterWarning",
            "",
            "rscODANullString",
            "rscReportRangeWizardUndo",
            "rscQEStoredProcTab1",
            "rscArgumentHeadings",
            "rscArgumentTypes",
            "rscQEStoredProcedureBrowser",
            "",
            "rscCreateParameter",
            "rscQEStoredProcCreateParameter",
            "rscParameterTypes",
            "rscMustBeInputOrOutput",
            "rscMustHaveValue",
            "rscQEStoredProcParametersTab",
            "rscParameterHeadings",
            "rscArgumentMustHaveValue",
            "rscParameterDoesNotExist",
            "rscMetaDataCallbackNoCache",
            "rscMetaDataCallbackWithCache",
            "rscConvertToHidden"
        };

    /**
     * Local control names, used only to build s_ctlToBase and s_ctlToLocal against the inherited
     * base control names. No data array in this class is indexed by it, unlike the resource names.
     * Position still matters: the unnamed slots keep later names at their places, so an edit
     * shifts the indices the control maps produce for every later name. It is protected instead of
     * private, so subclasses and classes in this package can read it directly.
     */
    protected static final String[] s_localCtlNames =
        {
            "ctlPanelLeft",
            "ctlPanelRight",
            "ctlLeftTableLbl",
            "ctlLeftTableBox",
            "",
            "ctlLeftColBox",
            "ctlRightTableLbl",
            "ctlRightTableBox",
            "",
            "ctlRightColBox",
            "ctlPanel0",
            "ctlRadioJoin1",
            "ctlLabel1",
            "ctlRadioJoin2",
            "ctlLabel2",
            "ctlRadioJoin3",
            "ctlLabel3",
            "",
            "",
            "ctlCmdPanel",
            "",
            "ctlCancel",
            "",
            "ctlPanel1",
            "btnMoveUp",
            "btnMoveDown",
            "pnlTitle",
            "ctlTabPane",
            "ctlPanel01",
            "ctlSelectSchemaLabel",
            "ctlSelectSchema",
            "",
            "ctlClose",
            "ctlDataTree",
            "",
            "",
            "",
            "",
            "ctlBrowse",
            "ctlScrollTextPanel",
            "ctlXSLTTypeTextOption",
            "",
            "ctlLogFileOption",
            "ctlParamPanel",
            "",
            "ctlTitleFrame",
            "lblAvailable",
            "treAvailable",
            "btnAvailable",
            "btnShown",
            "lblShown",
            "lstShown",
            "",
            "frmParams",
            "tabParams",
            "cbxPrompt",
            "pnlCmdPanel",
            "",
            "",
            "pnlSpacer",
            "lblLocation",
            "pnlLocation",
            "rdbExisting",
            "edtLocation",
            "rdbNewSheet",
            "tabSort",
            "lblDriver",
            "cmbDriver",
            "lblDatabase",
            "cmbDatabase",
            "lblUsername",
            "edtUsername",
            "lblPassword",
            "edtPassword",
            "pnlRight",
            "",
            "btnConvert",
            "lblSelectSchema",
            "ctlPlugPanel",
            "ctlFileLabel",
            "ctlFileSourceName",
            "ctlTypeFrame",
            "ctlDelimitedOption",
            "ctlFixedWidthOption",
            "",
            "ctlFileOriginLabel",
            "ctlFileOrigin",
            "ctlXMLSchemaLabel",
            "tabFields",
            "ctlPreviewFileFrame",
            "ctlLegendOverview",
            "ctlLegendItem1",
            "ctlLegendItem2",
            "ctlLegendItem3",
            "ctlSampleText",
            "ctlLocationsLabel",
            "ctlApply",
            "ctlDelimiterFrame",
            "ctlDelimiterPanel",
            "",
            "ctlSemicolon",
            "ctlQualifierPanel",
            "ctlTextQualifierLabel",
            "ctlTextQualifier",
            "ctlComma",
            "ctlSpace",
            "ctlOtherPanel",
            "ctlOther",
            "ctlOtherTextbox",
            "ctlConsecutiveDelimiters",
            "ctlSampleBook",
            "ctlFirstRowTitle",
            "chkFirstRowIsMetaData",
            "ctlSelectRows",
            "ctlStartLocLabel",
            "ctlStartLocation",
            "ctlPanel2",
            "chkLimitLines",
            "ctlLineLimit",
            "",
            "lblInsert",
            "pnlInsert",
            "rdbInsertCells",
            "rdbInsertRows",
            "rdbOverwrite",
            "frmDataLayout",
            "",
            "",
            "rdbPreserveCellFormat",
            "rdbReplicateFormat",
            "rdbClearFormat",
            "",
            "frmDataFormat",
            "chkIncludeFieldName",
            "chkIncludeRowNumber",
            "chkAdjustColWidth",
            "chkFillDownFormulas",
            "lblFormat",
            "pnlFormat",
            "chkUserSupplied",
            "",
            "rdbSelect",
            "rdbStoredProcedure",
            "rdbCopyExisting",
            "cmbCopyExisting",
            "ctlButtonPanel",
            "pnlDesign",
            "lblCatalog",
            "cmbCatalog",
            "lblSchema",
            "cmbSchema",
            "lblProcedure",
            "cmbProcedure",
            "lblSignature",
            "cmbSignature",
            "lblDescription",
            "txtDescription",
            "",
            "txtQuery",
            "ctlAllParameters",
            "tabParameters",
            "lblResultSet",
            "cmbResultSet",
            "tabBook",
            "",
            "pnlAdvanced",
            "chkEncode",
            "chkValues",
            "pnlSQLGeneration",
            "chkCatalogs",
            "chkSchemas",
            "chkTables",
            "chkPackages",
            "tabGroups",
            "",
            "pnlProfile1",
            "pnlProfile2",
            "btnAdd",
            "btnModify",
            "btnDelete",
            "pnlProfile3",
            "lblDestination",
            "edtDestination",
            "btnDestination",
            "pnlProfile4",
            "cbxDefaultDestination",
            "pnlDeployment",
            "rdbDeployOnly",
            "rdbDeployPreview",
            "rdbDeployShow",
            "pnlVersioning",
            "rdbReplace",
            "rdbCreate",
            "cbxWarning",
            "cbxCopyAttributes",
            "pnlLocale",
            "lblLocale",
            "cmbLocale",
            "pnlDetails",
            "lblAppServer",
            "cmbAppServer",
            "lblAppServerPort",
            "edtAppServerPort",
            "",
            "",
            "",
            "",
            "lblRepServerPort",
            "edtRepServerPort",
            "lblVolume",
            "cmbVolume",
            "",
            "",
            "pnlDestination",
            "btnTest",
            "pnlFolder",
            "lblFolder1",
            "lblFolder2",
            "",
            "pnlModify",
            "btnCreate",
            "btnRename",
            "btnRefresh",
            "pnlSeperator",
            "frmLocation",
            "rdbWorksheet",
            "rdbDataSource",
            "",
            "btnEdit",
            "btnRemove",
            "btnDone",
            "frmQuery",
            "ctlQueryChooser",
            "",
            "",
            "frmField",
            "ctlChooser",
            "frmSubtotal",
            "tabSummary",
            "rdbDetail",
            "rdbSummary",
            "frmLayout",
            "lblPreview",
            "imgLayout",
            "lblLayout",
            "lstLayout",
            "frmStyle",
            "imgStyle",
            "lblStyle",
            "lstStyle",
            "lblDataSource",
            "cmbDataSource",
            "btnDataSource",
            "frmInsert",
            "frmFormat",
            "pnlExport",
            "btnExportXSLT",
            "btnExportRSML",
            "lblOuter",
            "lblOuterGroup",
            "",
            "",
            "",
            "",
            "lblOrder",
            "cmbOrder",
            "lblInner",
            "lblInnerGroup",
            "lblParams",
            "lblTypeHeading",
            "lblProperties",
            "ctlProperties",
            "",
            "lblStoredProcTitle",
            "lblStoredProc",
            "btnBrowse",
            "lblArguments",
            "tabArguments",
            "treStoredProcs",
            "lblDescriptionTitle",
            "txtName",
            "",
            "lblValue",
            "txtValue",
            "lblDefault",
            "txtDefault",
            "pnlattributes",
            "chkInput",
            "chkOutput",
            "chkHidden"
        };

    /**
     * getResourceData reads this array at the index found for a local id, so entry n belongs to
     * s_localRscNames[n]. The trailing comments repeat that pairing and are the easiest way to
     * check the two arrays are still in step after an edit. A null entry, as at rscOneWide or the
     * tree icon names, makes getResourceData return the base data untouched. A non-null entry is
     * placed in front of the base data when both exist. Reading an index past this array's end
     * throws ArrayIndexOutOfBoundsException, so its length must not fall behind the name array.
     */
    private static final String s_data [] =
        {
            "", // rscCannotSelfJoin
            "", // rscJoinPropertiesDlg
            "",
            "", // cmdShowTables
            "", // cmdAddRelationship
            "", // cmdShowTotals
            "", // cmdReorderColumns
            null,
            null,
            null,
            null,
            null,
            "", // rscQEContextMenu,
            null,
            null,
            "", // rscNoNameColumn
            "", // rscSortAscending
            "", // rscSortDescending
            "", // rscSortNotSorted
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "", // rscTagField
            "", // rscTagTable
            "", // rscTagSort
            "", // rscTagShow
            "", // rscTagAlias
            "", // rscTagGroup
            "", // rscTagCriteria
            "",
            "", // rscTagTotal
            null,
            null, // rscOneWide
            "", // rscJoinOnUnEqualTypes
            "", // rscErrSortAppliedToAll
            "", // rscErrGroupAppliedToAll
            "", // rscErrWhereAppliedToAll
            "", // rscErrAliasAppliedToAll
            "", // rscErrAllNotAllowInTotals
            "", // rscNoRowsReturned
            "", // rscNothingSelected
            "", // rscContinueAnyway
            "", // rscQueryFailedValidation
            "", // rscErrStoredProcedureNotFound
            "", // rscStoredProcedureSyntaxError
            "", // rscReorderColumns
            "", // rscShowTableDlg
            "", // rscShowTableTabTables
            "", // rscShowTableTabViews
            "", // rscShowTableTabBoth
            "", // rscDataManagerDlg,
            "", // rscAddSource,
            "", // rscAddQuery,
            "", // rscAddRange,
            "", // rscNameCol,
            "", // rscTypeCol,
            "", // rscDetailCol,
            "", // rscDatabaseType,
            "", // rscFileType,
            "", // rscQueryType,
            "", // rscRangeType,
            "", // rscSourceType,
            "", // rscPlugInType,
            "", // rscOdaConnectionType
            "", // rscNewSheet
            "",
            "",
            "",
            "",
            null, // rscFolderTreeIcon
            null, // rscDatabaseTreeIcon
            null, // rscFileTreeIcon
            null, // rscQueryTreeIcon
            null, // rscRangeTreeIcon
            "", // rscDuplicateRangeName,
            "", // rscJdbcQueryString,
            "", // rscSchemas,
            "",
            "", // rscParameterDlg
            "", // rscParamHeadings
            "", // rscParamTypes
            "", // rscParamHasInvalidName
            "", // rscParamCannotEdit
            "", // rscParamInvalidType
            "", // rscParamRequiresValue
            "", // rscParamHasInvalidValue
            "", // rscDataRangeIntersectsMergedCellMessage
            "", // rscTreeChooser,
            null,
            null, // rscDownArrow1
            null, // imgTreeOpenIcon
            null, // imgTreeClosedIcon
            null, // imgTreeLeafIcon
            null,
            null, // rscDownArrow
            "", // rscRunReportDlg
            "", // rscDataSourceString,
            "", // rscDataQueryString,
            "", // rscDataRangeString,
            "", // rscDataRangeNameEmpty,
            "", // rscDataRangeLocationEmpty,
            "", // rscDataRangeNameTab,
            "", // rscSortingAndGroupingTab,
            "", // rscDriverEmpty,
            "",
            "",
            "", // rscJDBCConnectionTab,
            "", // rscODBCConnectionTab,
            "", // rscDBTreeChooser,
            "", // rscDataSourceFileDlg,
            "", // rscDataSourcePlugInDlg,
            "", // rscDataSourcePlugInTab,
            "", // rscDataSourceNameTab,
            "", // ctlFileOrigins
            "", // rscDataSourceFileTab,
            "",
            "", // rscDataQueryDelimitedDlg,
            "", // rscDataQueryPositionalDlg,
            "",
            "", // rscDataQueryFieldsTab,
            "", // rscFieldMapHeadings,
            "", // rscDataQueryPositionalTab,
            "", // ctlTextQualifiers,
            "", // rscDataQueryDelimitedTab,
            "", // rscDataQueryRowsTab,
            "", // rscDataQueryXSLTab,
            "", // rscDataRangeDlg,
            "", // rscReportRangeDlg,
            "", // rscDataRangeInsertTab,
            "", // rscDataRangeFormatTab,
            "", // rscReportRangeFormatTab,
            "", // rscXSLTCheckedButNotSet
            "", // rscReplicateFormatFirstRow
            "", // rscReplicateFormatSecondRow
            "", // rscStoredProcedureHeadings
            "", // rscAllNone
            "", // rscStoredProcedureOutputHeadings
            "", // rscStoredProcNotFound
            "", // rscStoredProcNotFoundTitle
            "", // rscTypes
            "", // rscParamNotDefined
            "", // rscColumnNotDefined
            "", // rscParamInvalid
            "", // rscReturn
            "", // rscParameter
            "", // rscInvalidParameter
            "", // rscColumnTabHeadings
            "", // rscParamTabHeadings
            "",
            "", // rscActTypes
            "", // rscActParamTypes
            "", // rscTrueFalse
            "", // rscChooseQueryEditorDlg
            "", // rscQueryEditor
            "", // rscSaveQuery
            "", // rscBlowAwayRanges
            "", // rscStoredProcedure
            "", // rscQueryEmpty
            "", // rscStoredProcEmpty
            "", // rscQEDesignTab
            "", // rscDesignChangeQuery
            "", // rscTerminalDesignChangeQuery
            "", // rscQEStoredProcTab
            "",
            "", // rscQEParametersTab
            "", // rscNotApplicable
            "", // rscParamTypeUsed
            "", // rscQEInputTab
            "", // rscQEOutputTab
            "", // rscQEFieldsTab
            "", // rscQEPreviewTab
            "", // rscQEPropertiesTab
            "", // rscQEGroupingTab
            "", // rscGroupHeadings
            "", // rscDeployReportDlg
            "", // rscDeployReportDetailsDlg
            "", // rscDeployReportBrowserDlg
            null, // imgRootNode
            "", // rscDeployReportBrowserCreateDlg
            "", // rscDeployReportBrowserRenameDlg
            "", // rscFolderNameEmpty
            "", // rscServerProfileNameEmpty
            "", // rscServerProfileAppServerEmpty
            "", // rscServerProfileAppPortEmpty
            "", // rscServerProfilePathEmpty
            "", // rscServerProfileRepServerEmpty
            "", // rscServerProfileRepPortEmpty
            "", // rscServerProfileVolumeEmpty
            "", // rscServerProfileUserEmpty
            "", // rscServerProfileDestinationEmpty
            "", // rscServerProfileURLEmpty
            "", // rscServerProfileNameDuplicate
            "", // rscServerProfileName
            "", // rscDeployReportBrowserError
            "", // rscDeployReportBrowserWorking
            "", // rscCanOnlyRenameOneFolder
            "", // rscServerProfileTestCompletedSuccessfully
            "", // rscCannotDeploy
            "", // rscCannotDeployNoProfile
            "", // rscCannotDeployNoSave
            "", // rscDeployConfirm
            "", // rscDeployConfirm1
            "", // rscDeployOverwrite
            "", // rscDeployOverwrite1
            "", // rscUnableToDeploy
            "", // rscInvalidDataRangeName
            "", // rscQueryChangedUpdateRange
            "", // rscDoNotShowMeThisAgain
            "", // rscUnableToCreateRange
            "", // rscDuplicateParameterName
            "", // rscXSLTFileDoesNotExist
            "", // rscXSLTDocumentEmpty
            "",
            "", // rscRemoveBandsWarning
            "", // rscExportXSLHeading
            "", // rscExportXSLFilters
            "", // rscExportXMLHeading
            "", // rscExportXMLFilters
            "",
            "", // rscFilterAllFiles
            "", // rscFilterXML
            "", // rscFilterText
            "", // rscConnectionStatusTitle
            "", // rscConnectionStatusText
            "", // cmdEditCopy,
            "", // cmdEditPaste,
            "", // cmdAddRowBefore,
            "", // cmdAddRowAfter,
            "", // cmdAddColBefore,
            "", // cmdAddColAfter,
            "", // cmdRemoveRow,
            "", // cmdRemoveCol,
            null, // cmdFormatCells,
            null, // rscContextMenu,
            "", // rscContextMenuText,
            null, // cmdNewGroup,
            null, // cmdNewGroupOuter,
            null, // cmdNewGroupInner,
            null, // cmdInsert,
            "", // cmdInsertHeader,
            "", // cmdInsertFooter,
            null, // cmdDelete,
            "", // cmdDeleteHeader,
            "", // cmdDeleteFooter,
            "", // cmdDeleteGroup,
            null, // cmdMoveGroup,
            "", // cmdMoveGroupOut,
            "", // cmdMoveGroupIn,
            null, // cmdGroupProperties,
            null, // cmdRangeProperties,
            null, // rscContextMenuBandingGuideGroup,
            null, // cmdNewGroupDetail,
            "", // cmdInsertBand,
            "", // cmdDeleteBand,
            null, // cmdSortProperties,
            null, // rscContextMenuBandingGuideDetail,
            null, // cmdNewGroupRange,
            null, // rscContextMenuBandingGuideRange,
            "", // rscContextMenuBandingGuideText,
            "", // rscRRWizardHeading,
            "", // rscRRWLocationPage,
            "", // rscQueryChooser,
            "", // rscRRWQueryPage,
            "", // rscNoQuerySelected,
            "",
            "",
            "", // rscRRWSortTypes,
            "", // rscRRWSortHeadings,
            "", // rscRRWFieldPage,
            "", // rscRRWSubtotalsPage,
            "", // rscRRWSubtotalsHeadings,
            "", // rscRRWSubtotalsFormulas,
            null, // imgRRWLayoutTab
            "", // rscRRWLayoutPage,
            null, // imgRRWStyleCompact
            "", // rscRRWStylePage,
            "", // rscNoItemsSelected,
            "", // rscRRGeneralTab,
            "", // rscRRSortingTab,
            "",
            "", // rscRRAdvancedTab,
            "", // rscQueryChooserDialog,
            "", // rscGroupPropertiesDialog,
            "", // rscDetailSortingDialog,
            "", // rscTableParameterEditorDialog,
            "", // rscTableButton,
            "", // rscInvalidTableParameterValue,
            "", // rscODAConnectionPropertiesDialog,
            "", // rscInvalidParameterValue,
            "", // rscODAQueryPropertiesDialog,
            "", // rscODAPropertiesHeadings,
            "", // rscODAQueryHeading,
            "", // rscODAQueryTypeChooserDialog,
            "", // rscSystemParameter,
            "", // rscOutputParameter,
            "", // rscStructParameter,
            "", // rscParameterCannotBeDeleted,
            "", // rscParameterTypeCannotChange,
            "", // rscReportParameterWarning,
            "", // rscSystemParameterWarning,
            "",
            "", // rscODANullString
            "", // rscReportRangeWizardUndo
            "", // rscQEStoredProcTab1,
            "", // rscArgumentHeadings,
            "", // rscArgumentTypes,
            "", // rscQEStoredProcedureBrowser,
            "",
            "", // rscCreateParameter
            "", // rscQEStoredProcCreateParameter
            "", // rscParameterTypes,
            "", // rscMustBeInputOrOutput,
            "", // rscMustHaveValue,
            "", // rscQEStoredProcParametersTab,
            "", // rscParameterHeadings,
            "", // rscArgumentMustHaveValue,
            "", // rscParameterDoesNotExist,
            "", // rscMetaDataCallbackNoCache,
            "", // rscMetaDataCallbackWithCache,
            "" // rscConvertToHidden
        };

    /**
     * Built from the local resource names paired with one constant and the base resource names
     * paired with another, in that order. The constructor registers it with the same two constants
     * in the same order, so the first constant always marks the side the map was built from. Java
     * initializes the superclass chain before this class, so the inherited base name arrays are
     * already set when this initializer runs. The local arrays must stay declared above this line,
     * because a static initializer that refers by simple name to a static field declared later
     * does not compile.
     */
    private static int[] s_rscToBase = RscBase.makeNamespaceMap(
        s_localRscNames, 0x40010000, s_baseRscNames, 0x40000000);

    /**
     * Uses the same two arrays and constants as s_rscToBase with the sides swapped, which gives
     * the reverse direction of the translation. Because both directions come from the same two
     * arrays, any edit to either name array changes both maps together. The constructor passes
     * this map's constants in this same swapped order.
     */
    private static int[] s_rscToLocal = RscBase.makeNamespaceMap(
        s_baseRscNames, 0x40000000, s_localRscNames, 0x40010000);

    /**
     * Control-name counterpart of s_rscToBase. It pairs s_localCtlNames and the inherited base
     * control names with their own pair of constants, different from the pair the resource maps
     * use, so control ids and resource ids are built and registered under separate constants. Like
     * the resource maps, it depends on the superclass arrays being initialized first and on
     * s_localCtlNames being declared above.
     */
    private static int[] s_ctlToBase = RscBase.makeNamespaceMap(
        s_localCtlNames, 0x40030000, s_baseCtlNames, 0x40020000);

    /**
     * Reverse of s_ctlToBase, built with the arrays and constants swapped. The constructor repeats
     * that swapped order when it registers this map.
     */
    private static int[] s_ctlToLocal = RscBase.makeNamespaceMap(
        s_baseCtlNames, 0x40020000, s_localCtlNames, 0x40030000);
    
    
    /**
     * Registers the four static maps on this instance and passes each one the constants it was
     * built with, source side first. The arrays are built once at class initialization, not per
     * instance, so constructing an object costs only these four calls. Any new map added as a
     * static field needs a matching registration here to reach the instance.
     */
    public Resources_zhs()
    {         
        // Local resource ids toward base ids. The map was built from s_localRscNames, so the
        // constant paired with that array comes first, as in its initializer.
        addNamespaceMap( s_rscToBase, 0x40010000, 0x40000000 );
        // Base resource ids toward local ids. The constants flip relative to the call above,
        // exactly as they did when s_rscToLocal was built.
        addNamespaceMap( s_rscToLocal, 0x40000000, 0x40010000 );
        // Same pattern for controls: s_ctlToBase was built from s_localCtlNames, so that array's
        // constant comes first.
        addNamespaceMap( s_ctlToBase, 0x40030000, 0x40020000 );
        // Reverse control map, with the constants in the swapped order used to build s_ctlToLocal.
        addNamespaceMap( s_ctlToLocal, 0x40020000, 0x40030000 );            
    }

    /**
     * Returns the merged data for resource id rsc: the superclass answer, with any non-null local
     * entry placed in front. Traced cases: an id with no local position returns the base answer.
     * An id whose local slot is null, such as rscOneWide, also returns the base answer. A non-null
     * local slot with a null base answer, as could happen for rscCannotSelfJoin, returns the local
     * entry alone. When both are non-null, local L and base B give L + B, never B + L. When both
     * are null the result is null.
     */
    public String getResourceData(int rsc) {
        // The base lookup always runs first, even when the local entry alone ends up being
        // returned, so the superclass is consulted on every call.
        String basedata = super.getResourceData(rsc);
        // The constant passed is the one s_localRscNames was paired with when the maps were built,
        // so the returned index counts positions in s_localRscNames and therefore in s_data. A
        // negative result is treated as meaning rsc has no local entry.
        int localindex = getRscIndex(rsc, 0x40010000);
        // Testing for a negative index first avoids reading s_data at a negative position, which
        // would throw ArrayIndexOutOfBoundsException. A missing local entry and a null slot both
        // become the same null here, so the checks below need not tell them apart.
        String locdata = (localindex < 0) ? null : s_data[localindex];
        // With no local data, the base answer is returned exactly as the superclass gave it,
        // including when it is null.
        if (locdata == null) return basedata;
        // Reached only with non-null local data. Without this check the concatenation below would
        // turn a null base answer into the four characters null appended to the local entry.
        if (basedata == null) return locdata;

        // Plain concatenation with no separator and the local entry first. Its length is the sum
        // of the two lengths, and swapping the operands would change every combined result for ids
        // that have both entries.
        return locdata + basedata;
    }    
    
    
}
