/*
 * Supplies a subclass of Resources that adds its own resource names, control names and
 * per-resource data strings to those of the base Resources class. Four maps are built once, at
 * class initialization, from the local name arrays and the base class's name arrays. They pair
 * resource names under the prefixes 0x40010000 and 0x40000000, and control names under 0x40030000
 * and 0x40020000. The constructor registers all four maps with the inherited addNamespaceMap, each
 * with the prefix pair it was built from. getResourceData then asks the base class for an id's
 * data, finds this class's slot for that id in the local resource namespace, and merges the two
 * strings.
 */
package com.f1j.stdgui.designer;

import com.f1j.util.RscBase;

/**
 * Declares no instance fields of its own. Every table is static and shared by all instances, so
 * each new instance only repeats the four registrations done in the constructor.
 */
public class Resources_zhs extends Resources
{
	/**
	 * Local resource names, paired with Resources.s_baseRscNames under prefixes 0x40010000 and
	 * 0x40000000 to build the two resource maps. Entries line up by position with s_data, as the
	 * trailing comments there show; for example, position 5 is rscPivotRangeToolbar in both
	 * arrays. Inserting, removing or reordering an entry here shifts every later position, so
	 * s_data has to get the same change at the same place or every later name will pick up another
	 * name's data.
	 */
	private static final String[] s_localRscNames = new String[] {
		"",
		"cmdMinimize",
		"cmdRestore",
		"cmdClose",
		"rscMDIWindowToolbar",
		"rscPivotRangeToolbar",
		"cmdPivotRangeMenu",
		"cmdPivotRangeFormatReport",
		"cmdPivotRangeHideDetail",
		"cmdPivotRangeShowDetail",
		"cmdPivotRangeRefreshData",
		"cmdPivotRangeAlwaysDisplayItems",
		"cmdPivotRangeFieldSettings",
		"cmdPivotRangeFieldList",
		"rscPivotRangeDragFieldCursor",
		"cmdPivotRangeHide",
		"cmdPivotRangeGroup",
		"cmdPivotRangeUngroup",
		"cmdPivotRangeMoveToBeginning",
		"cmdPivotRangeMoveToEnd",
		"cmdPivotRangeMoveLeft",
		"cmdPivotRangeMoveRight",
		"cmdPivotRangeMoveUp",
		"cmdPivotRangeMoveDown",
		"cmdPivotRangeSubtotals",
		"cmdPivot",
		"cmdPivotRangeWizard",
		"cmdPivotRangeGroupPopup",
		"cmdPivotRangeFormulasPopup",
		"cmdPivotRangeCalculatedField",
		"cmdPivotRangeCalculatedItem",
		"cmdPivotRangeSolveOrder",
		"cmdPivotRangeListFormulas",
		"cmdPivotRangeOrderPopup",
		"cmdPivotRangeMoveToPrevious",
		"cmdPivotRangeMoveToNext",
		"cmdPivotRangeSortAndTop10",
		"cmdPivotRangeOptions",
		"cmdPivotRangeShowPages",
		"cmdPivotRangeSelectPopup",
		"cmdPivotRangeSelectLabel",
		"cmdPivotRangeSelectData",
		"cmdPivotRangeSelectLabelAndData",
		"cmdPivotRangeSelectEntireTable",
		"cmdPivotRangeEnableSelection",
		"rscDrawingToolbar",
		"cmdDrawMenu",
		"cmdAutoShapesMenu",
		"cmdAutoShapeLine",
		"cmdAutoShapeRectangle",
		"cmdAutoShapeOval",
		"cmdAutoShapeTextBox",
		"cmdInsertPicture",
		"cmdChangeAutoShapeRectangle",
		"cmdChangeAutoShapeOval",
		"cmdShapeGroup",
		"cmdShapeUngroup",
		"cmdShapeRegroup",
		"cmdOrderBringToFront",
		"cmdOrderSendToBack",
		"cmdOrderBringForward",
		"cmdOrderSendBackward",
		"cmdFlipHorizontal",
		"cmdFlipVertical",
		"cmdDrawOrderPopup",
		"cmdDrawFlipPopup",
		"cmdChangeAutoShapePopup",
		"cmdBasicShapesPopup",
		"rscFilterAllFiles",
		"rscFilterText",
		"rscFilterXML",
		"",
		"",
		"rscFilterAllPictures",
		"rscFilterJPEG",
		"rscFilterPNG",
		"rscFilterBMP",
		"rscFilterGIF",
		"rscOffBottomTop",
		"",
		"",
		"rscOffOnAutomatic",
		"",
		"rscApplicationName",
		"rscMainIcon",
		"rscSplash",
		"rscErrInvalidValue",
		"rscMsgSave",
		"rscMsgFileError",
		"rscMsgDeleteSheet",
		"rscMsgFileName",
		"rscMsgFileFormat",
		"rscMsgWriteError",
		"rscMsgReadError",
		"rscMsgOverwriteError",
		"rscMsgSDIWarning",
		"rscPasswordsDontMatch",
		"rscMsgMergedDataLoss",
		"rscInsertPictureTitle",
		"rscMsgReadPictureError",
		"rscHScrollMode",
		"rscScrollDown",
		"rscScrollHStatic",
		"rscScrollLeft",
		"rscScrollMode",
		"rscScrollRight",
		"rscScrollStatic",
		"",
		"rscScrollVStatic",
		"rscVScrollMode",
		"rscFilterAllWorkbooks",
		"rscFilterF1Workbook",
		"rscFilterExcelWorkbook",
		"rscFilterExcel97_2kWorkbook",
		"rscFilterTabbedText",
		"rscFilterTabbedTextValues",
		"rscFilterUnicodeText",
		"rscFilterUnicodeTextValues",
		"rscFilterHtml",
		"rscFilterHtmlData",
		"rscAboutIco",
		"",
		"",
		"",
		"",
		"rscProtectFileDlg",
		"rscProtectFileAdvancedDlg",
		"rscVerifyOpenPassword",
		"rscVerifySavePassword",
		"rscPasswordCaption",
		"rscPasswordLabel",
		"rscVerifyPasswordLabel",
		"rscFileIsPasswordProtected",
		"rscFileIsReservedForWriting",
		"rscPasswordOrReadOnly",
		"rscReadOnlyButton",
		"rscFileProtectionEffect",
		"rscReadOnly",
		"rscFileIsReadOnly",
		"rscEncryptionTypeOptions",
		"",
		"rscTabChartPref",
		"rscTabCompatibilityPref",
		"rscTabDataPref",
		"rscTabGeneralPref",
		"rscErrUndoLimits",
		"rscErrRecentFile",
		"rscErrDefaultFile",
		"rscDigitSubstitution",
		"rscTabRegionalPref",
		"rscRegionalPrefChanged",
		"rscPreferencesDlg",
		"",
		"rscMsgDlgClearButton",
		"rscMsgDlgCloseButton",
		"",
		"",
		"rscFormulaOneHelp",
		"rscFailedToLoadJavaHelp",
		"rscFailedToLoadHelpset",
		"cmdFilePopup",
		"cmdFileNew",
		"cmdFileOpen",
		"cmdRecentFileList",
		"cmdFileExit",
		"cmdViewPopup",
		"cmdViewToolbarsPopup",
		"cmdViewStandard",
		"cmdViewFormatting",
		"cmdViewDrawing",
		"cmdViewPivotRange",
		"cmdToolsPopup",
		"cmdToolsPreferences",
		"cmdHelpPopup",
		"cmdHelpContents",
		"cmdHelpAbout",
		"rscDesignerFrameMenu",
		"cmdFileClose",
		"cmdFileSave",
		"cmdFileSaveAs",
		"cmdDeployReport",
		"cmdExportRop",
		"cmdFilePageSetup",
		"cmdFilePrintAreaPopup",
		"cmdSetPrintArea",
		"cmdClearPrintArea",
		"cmdFilePrintTitlesPopup",
		"cmdSetPrintTitles",
		"cmdClearPrintTitles",
		"cmdFilePrintPreview",
		"cmdFilePrint",
		"cmdEditPopup",
		"cmdEditUndo",
		"cmdEditRedo",
		"cmdEditCut",
		"cmdEditCopy",
		"cmdEditPaste",
		"cmdEditPasteSpecial",
		"cmdEditCopyCellFormat",
		"cmdEditFillPopup",
		"cmdEditFillDown",
		"cmdEditFillRight",
		"cmdEditClearPopup",
		"cmdEditClearAll",
		"cmdEditClearFormats",
		"cmdEditClearContents",
		"cmdDeleteCells",
		"cmdDeleteRowsAndCols",
		"cmdDeleteRows",
		"cmdDeleteColumns",
		"cmdEditDeleteSheet",
		"cmdEditMoveOrCopySheet",
		"cmdEditFind",
		"cmdEditReplace",
		"cmdEditGoto",
		"cmdViewFormulaBar",
		"cmdViewZoomPopup",
		"cmdViewZoom25",
		"cmdViewZoom50",
		"cmdViewZoom75",
		"cmdViewZoom100",
		"cmdViewZoom200",
		"cmdViewMessages",
		"cmdInsertPopup",
		"cmdInsertCells",
		"cmdInsertRows",
		"cmdInsertColumns",
		"cmdInsertWorksheet",
		"cmdInsertChart",
		"cmdInsertPageBreak",
		"cmdInsertName",
		"cmdInsertParam",
		"cmdInsertHyperlink",
		"cmdFormatPopup",
		"cmdFormatCells",
		"cmdFormatObject",
		"cmdFormatRowPopup",
		"cmdFormatRowHeight",
		"cmdFormatRowHide",
		"cmdFormatRowUnhide",
		"cmdFormatRowDefaultHeight",
		"cmdFormatColumnPopup",
		"cmdFormatColumnWidth",
		"cmdFormatColumnAutoFit",
		"cmdFormatColumnHide",
		"cmdFormatColumnUnhide",
		"cmdFormatColumnDefaultWidth",
		"cmdFormatSheetPopup",
		"cmdFormatSheetHide",
		"cmdFormatSheetProperties",
		"cmdFormatConditional",
		"cmdFormatDefaultFont",
		"cmdRecalc",
		"cmdProtectionPopup",
		"cmdProtectSheet",
		"cmdProtectWorkbook",
		"cmdProtectFile",
		"cmdToolsAddIns",
		"cmdToolsOptions",
		"cmdDataPopup",
		"cmdDataSort",
		"cmdDataFilter",
		"cmdDataFilterAutoFilter",
		"cmdDataFilterShowAll",
		"cmdDataFilterAdvanced",
		"cmdOutlining",
		"cmdIncreaseDetailLevel",
		"cmdDecreaseDetailLevel",
		"cmdClearOutlines",
		"cmdOutlineOptions",
		"cmdCreateReportRange",
		"cmdDataManager",
		"cmdReportRangeView",
		"cmdRunReport",
		"cmdWindowPopup",
		"cmdNewWindow",
		"cmdWindowCascade",
		"cmdWindowTile",
		"cmdWindowTileVert",
		"cmdWindowTileHoriz",
		"cmdWindowSplit",
		"cmdFormatFreezePanes",
		"cmdWindowList",
		"cmdWindowWindows",
		"rscDesignerDocMenu",
		"cmdFileRead",
		"cmdFileWrite",
		"rscDesignerMenu",
		"rscRemovePageBreak",
		"rscInsertPageBreak",
		"rscEmptyRecentFiles",
		"rscFormattingRedo",
		"rscFormattingUndo",
		"rscEmptyRedo",
		"rscEmptyUndo",
		"rscExportROPFile",
		"rscFormatObjectText",
		"rscStandardToolbar",
		"cmdPrint2",
		"cmdDataSortAscending",
		"cmdDataSortDescending",
		"cmdViewMode",
		"cmdDeployReportDetails",
		"cmdFieldName",
		"cmdAutoFilter",
		"rscFormattingToolbar",
		"cmdFontCBO",
		"cmdFontsizeCBO",
		"cmdBoldCHK",
		"cmdItalicCHK",
		"cmdUnderlineCHK",
		"cmdColorFontRDO",
		"cmdColorFillRDO",
		"cmdAlignLeftCHK",
		"cmdAlignCenterCHK",
		"cmdAlignRightCHK",
		"cmdMergeCellsCHK",
		"cmdReadingOrderLtrCHK",
		"cmdReadingOrderRtlCHK",
		"cmdSheetRtlCHK",
		"cmdGeneralRDO",
		"cmdCurrencyRDO",
		"cmdEuro",
		"cmdPercentRDO",
		"cmdFractionRDO",
		"cmdDateRDO",
		"cmdGeneralRDO_comma",
		"cmdCurrencyRDO_en_US",
		"cmdSheetView",
		"cmdTemplateView",
		"cmdFormatNumber",
		"cmdRemoveHyperlink",
		"cmdShowFormulas",
		"cmdAddRowBefore",
		"cmdAddRowAfter",
		"cmdAddColBefore",
		"cmdAddColAfter",
		"cmdRemoveRow",
		"cmdRemoveCol",
		"rscViewModes",
		"cmdRefresh",
		"cmdFormatGroup",
		"cmdFormatUngroup",
		"rscPageBreakInsert",
		"rscPageBreakRemove",
		"rscColorPickerNoFill",
		"rscTabHelpPref",
		"rscErrBrowser",
		"rscErrHelpFilePath",
		"",
		"",
		"rscJVMPrefChanged",
		"rscPivotRangeFieldList",
		"rscPivotRangeFieldListLabel",
		"rscPivotRangeFieldListAddTo",
		"rscPivotRangeFieldListAddToItems",
		"rscPivotRangeShowFieldList",
		"rscPivotRangeHideFieldList",
		"rscPivotRangeShowToolbar",
		"rscPivotRangeHideToolbar",
		"cmdWizard",
		"cmdRefreshData",
		"cmdHide",
		"cmdGroupAndShowDetail",
		"cmdHideDetail",
		"cmdShowDetail",
		"cmdGroup",
		"cmdUngroup",
		"cmdOrder",
		"cmdMoveToBeginning",
		"cmdMoveToPrevious",
		"cmdMoveToNext",
		"cmdMoveToEnd",
		"cmdFieldSettings",
		"cmdTableOptions",
		"cmdHideToolbar",
		"cmdHideFieldList",
		"rscPivotRangeContextMenu",
		"cmdSelect",
		"rscPivotRangeContextMenuText",
		"cmdMoveLeft",
		"cmdMoveRight",
		"cmdMoveUp",
		"cmdMoveDown",
		"rscDesignerFrameAccel",
		"",
		"cmdCancelInsertObject",
		"cmdRecalcAll",
		"rscDesignerDocAccel",
		"rscDesignerCellAccel",
		"cmdEditDelete",
		"rscDesignerObjAccel",
	};

	/**
	 * Local control names, paired with Resources.s_baseCtlNames under prefixes 0x40030000 and
	 * 0x40020000 to build the two control maps. Unlike the other two arrays, it is protected
	 * rather than private, so subclasses can read it. It has no data array of its own, and
	 * getResourceData never reads it directly.
	 */
	protected static final String[] s_localCtlNames = new String[] {
		"ctlPanelNorth",
		"ctlPanel1",
		"ctlPanel2",
		"ctlPanel3",
		"",
		"ctlLabel1",
		"ctlLabel2",
		"ctlLabel3",
		"ctlLabel4",
		"ctlLabel5",
		"ctlPanelSouth",
		"ctlSouthFrame",
		"",
		"ctlLabel6",
		"ctlLabel7",
		"ctlLabel8",
		"ctlLabel9",
		"ctlLabel10",
		"ctlBrowserLabel",
		"ctlBrowserFile",
		"ctlCmdPanel",
		"ctlCancel",
		"ctlHelpPathLabel",
		"ctlHelpPathFile",
		"ctlPasswordsPanel",
		"ctlOpenPasswordLabel",
		"ctlOpenPassword",
		"ctlSavePasswordLabel",
		"ctlSavePassword",
		"ctlAdvanced",
		"ctlEncryptionPanel",
		"ctlEncryptionTypeLabel",
		"ctlEncryptionType",
		"ctlWindowsList",
		"ctlActivate",
		"ctlClose",
		"ctlShowTips",
		"ctlEncodingFrame",
		"",
		"",
		"ctlByteOrderFrame",
		"ctlLittleEndian",
		"",
		"ctlValidateXML",
		"ctlDisplayMess",
		"ctlLogPanel",
		"",
		"ctlLogOnError",
		"ctlLogAlways",
		"ctlDefaultLogPathLabel",
		"ctlDefaultLogPath",
		"ctlUndoLimitsLabel",
		"ctlUndoLimits",
		"ctlRecentFileLabel",
		"ctlRecentFile",
		"ctlDefaultFileLabel",
		"ctlDefaultFile",
		"ctlCreateVTFFile",
		"ctlLanguageFrame",
		"ctlCurLanguageLabel",
		"ctlCurLanguage",
		"ctlSelLanguageLabel",
		"ctlLanguage",
		"ctlFullTranslations",
		"ctlNumbersFrame",
		"ctlDigitSubstitutionLabel",
		"ctlDigitSubstitution",
		"ctlPanel",
		"ctlBrowser",
		"ctlHelpFileLabel",
		"ctlHelpFile",
		"",
		"",
		"",
		"ctlJVMSelection",
	};

	/**
	 * Per-resource data for the local resource namespace, indexed by the value getRscIndex returns
	 * for 0x40010000. Each entry matches the same position in s_localRscNames, and the trailing
	 * comments name that entry. A null entry means there is no local data, so the base string is
	 * returned unchanged. A non-null entry is placed in front of whatever the base class returns.
	 * For example, position 1 (cmdMinimize) is null, so that id yields exactly the base class's
	 * data. Every non-negative index getRscIndex can yield must fall inside this array, or the
	 * lookup throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] s_data = new String[] {
		"",
		null,
		null,
		null,
		null,
		"",					//rscPivotRangeToolbar
		"",					//cmdPivotRangeMenu
		"",					//cmdPivotRangeFormatReport
		"",					//cmdPivotRangeHideDetail
		"",					//cmdPivotRangeShowDetail
		"",					//cmdPivotRangeRefreshData
		"",					//cmdPivotRangeAlwaysDisplayItems
		"",					//cmdPivotRangeFieldSettings
		"",					//cmdPivotRangeFieldList
		null,
		"",					//cmdPivotRangeHide
		"",					//cmdPivotRangeGroup
		"",					//cmdPivotRangeUngroup
		"",					//cmdPivotRangeMoveToBeginning
		"",					//cmdPivotRangeMoveToEnd
		"",					//cmdPivotRangeMoveLeft
		"",					//cmdPivotRangeMoveRight
		"",					//cmdPivotRangeMoveUp
		"",					//cmdPivotRangeMoveDown
		"",					//cmdPivotRangeSubtotals
		"",					//cmdPivot
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		"",					//rscDrawingToolbar
		"",					//cmdDrawMenu
		"",					//cmdAutoShapesMenu
		"",					//cmdAutoShapeLine
		"",					//cmdAutoShapeRectangle
		"",					//cmdAutoShapeOval
		"",					//cmdAutoShapeTextBox
		"",					//cmdInsertPicture
		"",					//cmdChangeAutoShapeRectangle
		"",					//cmdChangeAutoShapeOval
		"",					//cmdShapeGroup
		"",					//cmdShapeUngroup
		"",					//cmdShapeRegroup
		"",					//cmdOrderBringToFront
		"",					//cmdOrderSendToBack
		"",					//cmdOrderBringForward
		"",					//cmdOrderSendBackward
		"",					//cmdFlipHorizontal
		"",					//cmdFlipVertical
		null,
		null,
		null,
		null,
		"",					//rscFilterAllFiles
		"",					//rscFilterText
		"",					//rscFilterXML
		"",
		"",
		"",					//rscFilterAllPictures
		"",					//rscFilterJPEG
		"",					//rscFilterPNG
		"",					//rscFilterBMP
		"",					//rscFilterGIF
		"",					//rscOffBottomTop
		"",
		"",
		"",					//rscOffOnAutomatic
		"",
		"",					//rscApplicationName
		null,
		null,
		"",					//rscErrInvalidValue
		"",					//rscMsgSave
		"",					//rscMsgFileError
		"",					//rscMsgDeleteSheet
		"",					//rscMsgFileName
		"",					//rscMsgFileFormat
		"",					//rscMsgWriteError
		"",					//rscMsgReadError
		"",					//rscMsgOverwriteError
		"",					//rscMsgSDIWarning
		"",					//rscPasswordsDontMatch
		"",					//rscMsgMergedDataLoss
		"",					//rscInsertPictureTitle
		"",					//rscMsgReadPictureError
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		"",					//rscFilterAllWorkbooks
		"",					//rscFilterF1Workbook
		"",					//rscFilterExcelWorkbook
		"",					//rscFilterExcel97_2kWorkbook
		"",					//rscFilterTabbedText
		"",					//rscFilterTabbedTextValues
		"",					//rscFilterUnicodeText
		"",					//rscFilterUnicodeTextValues
		"",					//rscFilterHtml
		"",					//rscFilterHtmlData
		null,
		"",
		"",
		"",
		"",
		"",					//rscProtectFileDlg
		null,
		"",					//rscVerifyOpenPassword
		"",					//rscVerifySavePassword
		"",					//rscPasswordCaption
		"",					//rscPasswordLabel
		"",					//rscVerifyPasswordLabel
		"",					//rscFileIsPasswordProtected
		"",					//rscFileIsReservedForWriting
		"",					//rscPasswordOrReadOnly
		"",					//rscReadOnlyButton
		"",					//rscFileProtectionEffect
		"",					//rscReadOnly
		"",					//rscFileIsReadOnly
		"",					//rscEncryptionTypeOptions
		"",
		"",					//rscTabChartPref
		"",					//rscTabCompatibilityPref
		"",					//rscTabDataPref
		"",					//rscTabGeneralPref
		"",					//rscErrUndoLimits
		"",					//rscErrRecentFile
		"",					//rscErrDefaultFile
		"",					//rscDigitSubstitution
		"",					//rscTabRegionalPref
		"",					//rscRegionalPrefChanged
		"",					//rscPreferencesDlg
		"",
		"",					//rscMsgDlgClearButton
		"",					//rscMsgDlgCloseButton
		"",
		"",
		"",					//rscFormulaOneHelp
		"",					//rscFailedToLoadJavaHelp
		"",					//rscFailedToLoadHelpset
		null,
		"",					//cmdFileNew
		"",					//cmdFileOpen
		null,
		null,
		null,
		null,
		null,
		null,
		"",					//cmdViewDrawing
		null,
		null,
		null,
		null,
		"",					//cmdHelpContents
		null,
		null,
		null,
		"",					//cmdFileSave
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		"",					//cmdEditUndo
		"",					//cmdEditRedo
		"",					//cmdEditCut
		"",					//cmdEditCopy
		"",					//cmdEditPaste
		null,
		"",					//cmdEditCopyCellFormat
		null,
		"",					//cmdEditFillDown
		"",					//cmdEditFillRight
		null,
		"",					//cmdEditClearAll
		"",					//cmdEditClearFormats
		"",					//cmdEditClearContents
		null,
		"",					//cmdDeleteRowsAndCols
		"",					//cmdDeleteRows
		"",					//cmdDeleteColumns
		"",					//cmdEditDeleteSheet
		"",					//cmdEditMoveOrCopySheet
		"",					//cmdEditFind
		null,
		null,
		null,
		null,
		"",					//cmdViewZoom25
		"",					//cmdViewZoom50
		"",					//cmdViewZoom75
		"",					//cmdViewZoom100
		"",					//cmdViewZoom200
		"",					//cmdViewMessages
		null,
		null,
		"",					//cmdInsertRows
		"",					//cmdInsertColumns
		"",					//cmdInsertWorksheet
		"",					//cmdInsertChart
		"",					//cmdInsertPageBreak
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		"",					//cmdFormatRowHide
		"",					//cmdFormatRowUnhide
		null,
		null,
		null,
		"",					//cmdFormatColumnAutoFit
		"",					//cmdFormatColumnHide
		"",					//cmdFormatColumnUnhide
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		"",					//cmdIncreaseDetailLevel
		"",					//cmdDecreaseDetailLevel
		"",					//cmdClearOutlines
		null,
		"",					//cmdCreateReportRange
		null,
		"",					//cmdReportRangeView
		"",					//cmdRunReport
		null,
		null,
		null,
		null,
		null,
		null,
		"",					//cmdWindowSplit
		"",					//cmdFormatFreezePanes
		null,
		null,
		null,
		null,
		null,
		"",					//rscDesignerMenu
		"",					//rscRemovePageBreak
		"",					//rscInsertPageBreak
		"",					//rscEmptyRecentFiles
		"",					//rscFormattingRedo
		"",					//rscFormattingUndo
		"",					//rscEmptyRedo
		"",					//rscEmptyUndo
		"",					//rscExportROPFile
		"",					//rscFormatObjectText
		"",					//rscStandardToolbar
		"",					//cmdPrint2
		"",					//cmdDataSortAscending
		"",					//cmdDataSortDescending
		"",					//cmdViewMode
		"",					//cmdDeployReportDetails
		"",					//cmdFieldName
		"",					//cmdAutoFilter
		"",					//rscFormattingToolbar
		"",					//cmdFontCBO
		"",					//cmdFontsizeCBO
		"",					//cmdBoldCHK
		"",					//cmdItalicCHK
		"",					//cmdUnderlineCHK
		"",					//cmdColorFontRDO
		"",					//cmdColorFillRDO
		"",					//cmdAlignLeftCHK
		"",					//cmdAlignCenterCHK
		"",					//cmdAlignRightCHK
		"",					//cmdMergeCellsCHK
		"",					//cmdReadingOrderLtrCHK
		"",					//cmdReadingOrderRtlCHK
		"",					//cmdSheetRtlCHK
		"",					//cmdGeneralRDO
		"",					//cmdCurrencyRDO
		"",					//cmdEuro
		"",					//cmdPercentRDO
		"",					//cmdFractionRDO
		"",					//cmdDateRDO
		null,
		null,
		null,
		null,
		"",					//cmdFormatNumber
		"",					//cmdRemoveHyperlink
		"",					//cmdShowFormulas
		"",					//cmdAddRowBefore
		"",					//cmdAddRowAfter
		"",					//cmdAddColBefore
		"",					//cmdAddColAfter
		"",					//cmdRemoveRow
		"",					//cmdRemoveCol
		"",					//rscViewModes
		"",					//cmdRefresh
		"",					//cmdFormatGroup
		"",					//cmdFormatUngroup
		"",					//rscPageBreakInsert
		"",					//rscPageBreakRemove
		"",					//rscColorPickerNoFill
		"",					//rscTabHelpPref
		"",					//rscErrBrowser
		"",					//rscErrHelpFilePath
		"",
		"",
		"",					//rscJVMPrefChanged
		"",					//rscPivotRangeFieldList
		"",					//rscPivotRangeFieldListLabel
		"",					//rscPivotRangeFieldListAddTo
		"",					//rscPivotRangeFieldListAddToItems
		"",					//rscPivotRangeShowFieldList
		"",					//rscPivotRangeHideFieldList
		"",					//rscPivotRangeShowToolbar
		"",					//rscPivotRangeHideToolbar
		null,
		null,
		"",					//cmdHide
		null,
		"",					//cmdHideDetail
		"",					//cmdShowDetail
		"",					//cmdGroup
		"",					//cmdUngroup
		null,
		"",					//cmdMoveToBeginning
		null,
		null,
		"",					//cmdMoveToEnd
		null,
		null,
		null,
		null,
		null,
		null,
		"",					//rscPivotRangeContextMenuText
		"",					//cmdMoveLeft
		"",					//cmdMoveRight
		"",					//cmdMoveUp
		"",					//cmdMoveDown
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
	};

	/**
	 * Map from the local resource names at 0x40010000 to the base names at 0x40000000. Java runs
	 * static initializers in textual order, so this must stay below s_localRscNames or it would be
	 * handed a null array. Resources.s_baseRscNames is ready earlier because a superclass is
	 * initialized before its subclass.
	 */
	private static int[] s_rscToBase = RscBase.makeNamespaceMap (s_localRscNames, 0x40010000,
		Resources.s_baseRscNames, 0x40000000);

	/**
	 * Built from the same two arrays and prefixes as s_rscToBase, with their roles swapped, giving
	 * the opposite direction. The constructor registers it with the prefixes in that same swapped
	 * order.
	 */
	private static int[] s_rscToLocal = RscBase.makeNamespaceMap (Resources.s_baseRscNames, 0x40000000,
		s_localRscNames, 0x40010000);

	/**
	 * Control counterpart of s_rscToBase, from s_localCtlNames at 0x40030000 to
	 * Resources.s_baseCtlNames at 0x40020000. The same textual-order rule holds, since it reads
	 * s_localCtlNames, which is declared above.
	 */
	private static int[] s_ctlToBase = RscBase.makeNamespaceMap (s_localCtlNames, 0x40030000,
		Resources.s_baseCtlNames, 0x40020000);

	/**
	 * Reverse of s_ctlToBase, with the arrays and prefixes swapped, as s_rscToLocal is for the
	 * resource maps.
	 */
	private static int[] s_ctlToLocal = RscBase.makeNamespaceMap (Resources.s_baseCtlNames, 0x40020000,
		s_localCtlNames, 0x40030000);

	/**
	 * Registers the four static maps with this instance. The maps already exist when this body
	 * runs, because class initialization finishes before any constructor executes. Each call
	 * repeats the prefix pair that was passed to makeNamespaceMap for that map, source prefix
	 * first. Registering a map under a pair it was not built with would tie its entries to the
	 * wrong ranges.
	 */
	public Resources_zhs()
	{
		// The prefix pair matches the first and third arguments used to build s_rscToBase;
		// changing a prefix in one place means changing it in both.
		addNamespaceMap (s_rscToBase, 0x40010000, 0x40000000);
		addNamespaceMap (s_rscToLocal, 0x40000000, 0x40010000);
		// The prefixes mirror those used to build s_ctlToBase, just as the resource registration
		// above mirrors s_rscToBase.
		addNamespaceMap (s_ctlToBase, 0x40030000, 0x40020000);
		addNamespaceMap (s_ctlToLocal, 0x40020000, 0x40030000);
	}

	/**
	 * Returns the data string for id by merging this class's s_data entry with the base class's
	 * result. If the local value is null, the base value is returned, and that may itself be null.
	 * If only the base value is null, the local value alone is returned. If both exist, the result
	 * is local followed by base; for example, with a base value "B" and a local value "L", the
	 * result is "LB".
	 */
	public String getResourceData (int id)
	{
		// The base lookup runs first and for every id, even ids with no local slot, because its
		// result is also the fallback when no local value exists.
		String baseData = super.getResourceData (id);
		// Asks for the id's position within the local resource namespace 0x40010000. A negative
		// result is taken to mean the id has no local slot, and only non-negative results are used
		// to index s_data.
		int rscIdx = getRscIndex (id, 0x40010000);
		// The guard keeps a negative index out of s_data. A missing slot and a null entry both end
		// up as a null localData, so the next line treats them alike.
		String localData = (rscIdx < 0 ? null : s_data[rscIdx]);
		// The nested conditional is checked in order. A null local value falls straight back to
		// the base value, so when both are null the result is null rather than an exception.
		// Concatenation happens only when both values are non-null, with the local text first.
		return (localData == null ? baseData : baseData == null ? localData : localData + baseData);
	}
}
