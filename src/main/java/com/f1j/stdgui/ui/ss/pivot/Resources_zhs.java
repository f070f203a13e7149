/*
 * Supplies the zhs variant of the pivot-table resources on top of the Resources base class. It
 * keeps its own lists of resource and control names and a table of resource data, and links its
 * names to the base class's names through namespace maps. The four maps are built once when the
 * class loads, from the local and base name lists in both directions. Each new instance registers
 * them with addNamespaceMap. Lookups then go through getResourceData, which asks the base class
 * first and merges in any local entry it finds.
 */
package com.f1j.stdgui.ui.ss.pivot;

import com.f1j.util.RscBase;

public class Resources_zhs
  extends Resources
{
  /**
   * Resource names for the local namespace. Together with the base class's s_baseRscNames, they
   * feed the two resource maps below.
   */
  private static final String[] s_localRscNames = { "rscAllowPageItemRename", "rscPivotRangeTooLarge", "rscAllowValueOverwrite", "rscUseExistingPivotRange", "rscGenericError", "rscCircularRefError", "cmdFormatCells", "cmdWizard", "cmdRefreshData", "cmdHide", "cmdGroupAndShowDetail", "cmdHideDetail", "cmdShowDetail", "cmdGroup", "cmdUngroup", "cmdOrder", "cmdMoveToBeginning", "cmdMoveToPrevious", "cmdMoveToNext", "cmdMoveToEnd", "cmdFieldSettings", "cmdTableOptions", "rscContextMenu", "cmdSelect", "rscContextMenuText", "cmdMoveLeft", "cmdMoveRight", "cmdMoveUp", "cmdMoveDown", "rscLayouts", "", "rscNameAlreadyUsed", "rscFieldsPerRow", "rscFieldsPerColumn", "rscWizard", "rscWizardLocationPage", "rscWizardRangePage", "rscWizardAnotherPivotRangePage", "rscWizardF1ExternalDataPage", "rscWizardDestinationPage", "rscPivotDateTimeGroupingDlg", "", "rscPivotSortTop10", "rscAdvancedFieldSettingsDlg", "rscFieldSettingsDlg", "rscFieldLayoutDlg", "rscRowColumnListItem", "rscRowColumnFilterDlg", "rscPageListItem", "rscPageFilterDlg", "rscInsertCalcField", "rscInsertCalcItem", "rscFieldName", "rscFormulaName", "", "rscPivotInsertCalcDlg", "rscSummaryFieldSettingsDlg", "rscSummarySumPrefix", "rscSummaryCountPrefix", "rscSummaryAveragePrefix", "rscSummaryMaxPrefix", "rscSummaryMinPrefix", "rscSummaryProductPrefix", "rscSummaryCountAPrefix", "rscSummaryStdDevPrefix", "rscSummaryStdDevpPrefix", "rscSummaryVarPrefix", "rscSummaryVarpPrefix", "rscPivotNumRangeGroupingDlg", "rscPivotShowDetailDlg", "rscPivotShowPagesDlg", "rscPivotSolveOrderDlg", "rscNumberFormatDlg", "rscAutoFormatDlg", "rscAutoFormatReport1", "rscAutoFormatReport2", "rscAutoFormatReport3", "rscAutoFormatReport4", "rscAutoFormatReport5", "rscAutoFormatReport6", "rscAutoFormatReport7", "rscAutoFormatReport8", "rscAutoFormatReport9", "rscAutoFormatReport10", "rscAutoFormatTable1", "rscAutoFormatTable2", "rscAutoFormatTable3", "rscAutoFormatTable4", "rscAutoFormatTable5", "rscAutoFormatTable6", "rscAutoFormatTable7", "rscAutoFormatTable8", "rscAutoFormatTable9", "rscAutoFormatTable10", "rscAutoFormatClassic", "rscAutoFormatNone", "rscCalcNormal", "rscCalcDifferenceFrom", "rscCalcPercentageOf", "rscCalcPercDiffFrom", "rscCalcRunningTotalIn", "rscCalcPercentOfRow", "rscCalcPercentOfColumn", "rscCalcPercentOfTotal", "rscCalcIndex", "rscSubtotalTitles" };
  /**
   * Control names for the local namespace, feeding the two control maps. It is protected rather
   * than private, so subclasses can read it.
   */
  protected static final String[] s_localCtlNames = { "pnlTitle", "", "", "frmFormat", "", "cbxGrandTotalsColumn", "cbxGrandTotalsRow", "cbxAutoformat", "cbxSubtotalHidden", "cbxMergeLabels", "cbxPreserveFormatting", "cbxRepeatLabels", "cbxMarkTotals", "", "lblPageLayout", "cmbPageLayout", "lblFieldsPerRowOrColumn", "nmwFieldsPerRowOrColumn", "cbxError", "edtError", "cbxEmpty", "edtEmpty", "cbxPrintTitles", "frmDataOptions", "", "lblDataSourceOptions", "cbxSaveDataAndLayout", "cbxEnableDrilldown", "cbxRefreshOnOpen", "", "cbxRefreshEvery", "nmwRefreshEvery", "lblMinutes", "", "lblExternalDataOptions", "cbxSavePassword", "cbxBackgroundQuery", "cbxOptimizeMemory", "ctlCmdPanel", "", "ctlCancel", "lblFieldsPerRowORColumn", "ctlFrame", "", "rdbDataSource", "rdbPivotRange", "frmRange", "lblRange", "edtRange", "lblTables", "lstTables", "ctlDataTree", "", "ctlDataRangeFrame", "rdbNewSheet", "rdbExistingSheet", "btnOptions", "", "", "cbxStarting", "txtStarting", "cbxEnding", "txtEnding", "", "", "pnlNumDays", "lblNumDays", "nmwNumDays", "pnlBottom", "pnlField", "lblField", "lblFieldName", "frmPageField", "", "", "", "pnlMiddle", "frmAutoSort", "ctlManual", "ctlAscending", "ctlDescending", "ctlDataSrcOrder", "lblLeftUsingFld", "cbxLeftUsingFld", "", "", "", "", "", "", "", "lblRightUsingFld", "cbxRightUsingFld", "", "", "frmSubtotals", "ctlSubTypeAuto", "ctlSubTypeCustom", "ctlSubTypeNone", "", "lblHideItems", "lstHideItems", "ctlShowItems", "pnlRight", "btnHide", "btnAdvanced", "btnLayout", "btnNumber", "frmDisplay", "ctlTabular", "ctlOutline", "ctlSubtotals", "ctlBlankLines", "frmPrint", "ctlPageBreak", "lstItems", "ecbNames", "btnModify", "lblFormula", "txtFormula", "btnDelete", "lblFields", "lstFields", "btnInsertField", "lblItems", "btnInsertItem", "btnClose", "", "pnlSource", "lblSource", "lblSourceField", "", "lblSummarize", "lstSummarize", "pnlShowData", "cbxShowData", "lblBaseField", "lstBaseField", "lblBaseItem", "lstBaseItem", "txtBy", "", "lblIntro", "lstPages", "lblSolveOrder", "lstFormulas", "btnMoveUp", "btnMoveDown", "ctlNumberFormatChooser", "ctlPicker", "pnlButtons" };
  /**
   * Local resource data, read by getResourceData at the index that getRscIndex returns. A null
   * entry makes that method return the base data unchanged.
   */
  private static final String[] s_data = { "", "", "", "", "", "", null, null, null, "", null, "", "", "", "", null, "", null, null, "", null, null, null, null, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
  /**
   * Built from the local names under 1073807360 and the base names under 1073741824, while the
   * next map swaps the two sides. Static initializers run in textual order, so the name arrays
   * must stay declared above these fields, or the maps would be built from null arrays.
   */
  private static int[] s_rscToBase = RscBase.makeNamespaceMap(s_localRscNames, 1073807360, Resources.s_baseRscNames, 1073741824);
  private static int[] s_rscToLocal = RscBase.makeNamespaceMap(Resources.s_baseRscNames, 1073741824, s_localRscNames, 1073807360);
  /**
   * The same pair of opposite-direction maps, built this time from the control names, with the
   * numbers 1073938432 and 1073872896.
   */
  private static int[] s_ctlToBase = RscBase.makeNamespaceMap(s_localCtlNames, 1073938432, Resources.s_baseCtlNames, 1073872896);
  private static int[] s_ctlToLocal = RscBase.makeNamespaceMap(Resources.s_baseCtlNames, 1073872896, s_localCtlNames, 1073938432);
  
  public Resources_zhs()
  {
    // Registers each static map with the same number pair, in the same order, that was used to
    // build it. Every instance therefore shares the four arrays that were computed once at class
    // load.
    addNamespaceMap(s_rscToBase, 1073807360, 1073741824);
    addNamespaceMap(s_rscToLocal, 1073741824, 1073807360);
    addNamespaceMap(s_ctlToBase, 1073938432, 1073872896);
    addNamespaceMap(s_ctlToLocal, 1073872896, 1073938432);
  }
  
  public String getResourceData(int wRsc)
  {
    // Fetches the base class's data first, so the local entry can only add to it or leave it as it
    // is.
    String pszBaseData = super.getResourceData(wRsc);
    
    // A negative index means the resource has no local entry, and it is treated like a null data
    // slot.
    int nLocalRscId = getRscIndex(wRsc, 1073807360);
    String pszLocalData = nLocalRscId < 0 ? null : s_data[nLocalRscId];
    // With no local data, the base result is returned as it stands, even when it is null.
    if (pszLocalData == null) {
      return pszBaseData;
    }
    // Local data goes in front of the base data. For example, local "x" and base "y" give "xy". If
    // the base has nothing, the local entry alone is returned.
    return pszBaseData == null ? pszLocalData : pszLocalData + pszBaseData;
  }
}
