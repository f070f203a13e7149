package com.f1j.stdgui.ui.ss.pivot;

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
	public static final int rscAllowPageItemRename = 1073741824;
	public static final int rscPivotRangeTooLarge = 1073741825;
	public static final int rscAllowValueOverwrite = 1073741826;
	public static final int rscUseExistingPivotRange = 1073741827;
	public static final int rscGenericError = 1073741828;
	public static final int rscCircularRefError = 1073741829;
	public static final int cmdFormatCells = 1073741830;
	public static final int cmdWizard = 1073741831;
	public static final int cmdRefreshData = 1073741832;
	public static final int cmdHide = 1073741833;
	public static final int cmdGroupAndShowDetail = 1073741834;
	public static final int cmdHideDetail = 1073741835;
	public static final int cmdShowDetail = 1073741836;
	public static final int cmdGroup = 1073741837;
	public static final int cmdUngroup = 1073741838;
	public static final int cmdOrder = 1073741839;
	public static final int cmdMoveToBeginning = 1073741840;
	public static final int cmdMoveToPrevious = 1073741841;
	public static final int cmdMoveToNext = 1073741842;
	public static final int cmdMoveToEnd = 1073741843;
	public static final int cmdFieldSettings = 1073741844;
	public static final int cmdTableOptions = 1073741845;
	public static final int rscContextMenu = 1073741846;
	public static final int cmdSelect = 1073741847;
	public static final int rscContextMenuText = 1073741848;
	public static final int cmdMoveLeft = 1073741849;
	public static final int cmdMoveRight = 1073741850;
	public static final int cmdMoveUp = 1073741851;
	public static final int cmdMoveDown = 1073741852;
	public static final int rscLayouts = 1073741853;
	public static final int rscNameAlreadyUsed = 1073741855;
	public static final int rscFieldsPerRow = 1073741856;
	public static final int rscFieldsPerColumn = 1073741857;
	public static final int rscWizard = 1073741858;
	public static final int rscWizardLocationPage = 1073741859;
	public static final int rscWizardRangePage = 1073741860;
	public static final int rscWizardAnotherPivotRangePage = 1073741861;
	public static final int rscWizardF1ExternalDataPage = 1073741862;
	public static final int rscWizardDestinationPage = 1073741863;
	public static final int rscPivotDateTimeGroupingDlg = 1073741864;
	public static final int rscPivotSortTop10 = 1073741866;
	public static final int rscAdvancedFieldSettingsDlg = 1073741867;
	public static final int rscFieldSettingsDlg = 1073741868;
	public static final int rscFieldLayoutDlg = 1073741869;
	public static final int rscRowColumnListItem = 1073741870;
	public static final int rscRowColumnFilterDlg = 1073741871;
	public static final int rscPageListItem = 1073741872;
	public static final int rscPageFilterDlg = 1073741873;
	public static final int rscInsertCalcField = 1073741874;
	public static final int rscInsertCalcItem = 1073741875;
	public static final int rscFieldName = 1073741876;
	public static final int rscFormulaName = 1073741877;
	public static final int rscPivotInsertCalcDlg = 1073741879;
	public static final int rscSummaryFieldSettingsDlg = 1073741880;
	public static final int rscSummarySumPrefix = 1073741881;
	public static final int rscSummaryCountPrefix = 1073741882;
	public static final int rscSummaryAveragePrefix = 1073741883;
	public static final int rscSummaryMaxPrefix = 1073741884;
	public static final int rscSummaryMinPrefix = 1073741885;
	public static final int rscSummaryProductPrefix = 1073741886;
	public static final int rscSummaryCountAPrefix = 1073741887;
	public static final int rscSummaryStdDevPrefix = 1073741888;
	public static final int rscSummaryStdDevpPrefix = 1073741889;
	public static final int rscSummaryVarPrefix = 1073741890;
	public static final int rscSummaryVarpPrefix = 1073741891;
	public static final int rscPivotNumRangeGroupingDlg = 1073741892;
	public static final int rscPivotShowDetailDlg = 1073741893;
	public static final int rscPivotShowPagesDlg = 1073741894;
	public static final int rscPivotSolveOrderDlg = 1073741895;
	public static final int rscNumberFormatDlg = 1073741896;
	public static final int rscAutoFormatDlg = 1073741897;
	public static final int rscAutoFormatReport1 = 1073741898;
	public static final int rscAutoFormatReport2 = 1073741899;
	public static final int rscAutoFormatReport3 = 1073741900;
	public static final int rscAutoFormatReport4 = 1073741901;
	public static final int rscAutoFormatReport5 = 1073741902;
	public static final int rscAutoFormatReport6 = 1073741903;
	public static final int rscAutoFormatReport7 = 1073741904;
	public static final int rscAutoFormatReport8 = 1073741905;
	public static final int rscAutoFormatReport9 = 1073741906;
	public static final int rscAutoFormatReport10 = 1073741907;
	public static final int rscAutoFormatTable1 = 1073741908;
	public static final int rscAutoFormatTable2 = 1073741909;
	public static final int rscAutoFormatTable3 = 1073741910;
	public static final int rscAutoFormatTable4 = 1073741911;
	public static final int rscAutoFormatTable5 = 1073741912;
	public static final int rscAutoFormatTable6 = 1073741913;
	public static final int rscAutoFormatTable7 = 1073741914;
	public static final int rscAutoFormatTable8 = 1073741915;
	public static final int rscAutoFormatTable9 = 1073741916;
	public static final int rscAutoFormatTable10 = 1073741917;
	public static final int rscAutoFormatClassic = 1073741918;
	public static final int rscAutoFormatNone = 1073741919;
	public static final int rscCalcNormal = 1073741920;
	public static final int rscCalcDifferenceFrom = 1073741921;
	public static final int rscCalcPercentageOf = 1073741922;
	public static final int rscCalcPercDiffFrom = 1073741923;
	public static final int rscCalcRunningTotalIn = 1073741924;
	public static final int rscCalcPercentOfRow = 1073741925;
	public static final int rscCalcPercentOfColumn = 1073741926;
	public static final int rscCalcPercentOfTotal = 1073741927;
	public static final int rscCalcIndex = 1073741928;
	public static final int rscSubtotalTitles = 1073741929;

	protected static final String[] s_baseRscNames = {
		"rscAllowPageItemRename", "rscPivotRangeTooLarge", "rscAllowValueOverwrite",
		"rscUseExistingPivotRange", "rscGenericError", "rscCircularRefError", "cmdFormatCells",
		"cmdWizard", "cmdRefreshData", "cmdHide", "cmdGroupAndShowDetail", "cmdHideDetail",
		"cmdShowDetail", "cmdGroup", "cmdUngroup", "cmdOrder", "cmdMoveToBeginning", "cmdMoveToPrevious",
		"cmdMoveToNext", "cmdMoveToEnd", "cmdFieldSettings", "cmdTableOptions", "rscContextMenu",
		"cmdSelect", "rscContextMenuText", "cmdMoveLeft", "cmdMoveRight", "cmdMoveUp", "cmdMoveDown",
		"rscLayouts", "", "rscNameAlreadyUsed", "rscFieldsPerRow", "rscFieldsPerColumn", "rscWizard",
		"rscWizardLocationPage", "rscWizardRangePage", "rscWizardAnotherPivotRangePage",
		"rscWizardF1ExternalDataPage", "rscWizardDestinationPage", "rscPivotDateTimeGroupingDlg", "",
		"rscPivotSortTop10", "rscAdvancedFieldSettingsDlg", "rscFieldSettingsDlg", "rscFieldLayoutDlg",
		"rscRowColumnListItem", "rscRowColumnFilterDlg", "rscPageListItem", "rscPageFilterDlg",
		"rscInsertCalcField", "rscInsertCalcItem", "rscFieldName", "rscFormulaName", "",
		"rscPivotInsertCalcDlg", "rscSummaryFieldSettingsDlg", "rscSummarySumPrefix",
		"rscSummaryCountPrefix", "rscSummaryAveragePrefix", "rscSummaryMaxPrefix", "rscSummaryMinPrefix",
		"rscSummaryProductPrefix", "rscSummaryCountAPrefix", "rscSummaryStdDevPrefix",
		"rscSummaryStdDevpPrefix", "rscSummaryVarPrefix", "rscSummaryVarpPrefix",
		"rscPivotNumRangeGroupingDlg", "rscPivotShowDetailDlg", "rscPivotShowPagesDlg",
		"rscPivotSolveOrderDlg", "rscNumberFormatDlg", "rscAutoFormatDlg", "rscAutoFormatReport1",
		"rscAutoFormatReport2", "rscAutoFormatReport3", "rscAutoFormatReport4", "rscAutoFormatReport5",
		"rscAutoFormatReport6", "rscAutoFormatReport7", "rscAutoFormatReport8", "rscAutoFormatReport9",
		"rscAutoFormatReport10", "rscAutoFormatTable1", "rscAutoFormatTable2", "rscAutoFormatTable3",
		"rscAutoFormatTable4", "rscAutoFormatTable5", "rscAutoFormatTable6", "rscAutoFormatTable7",
		"rscAutoFormatTable8", "rscAutoFormatTable9", "rscAutoFormatTable10", "rscAutoFormatClassic",
		"rscAutoFormatNone", "rscCalcNormal", "rscCalcDifferenceFrom", "rscCalcPercentageOf",
		"rscCalcPercDiffFrom", "rscCalcRunningTotalIn", "rscCalcPercentOfRow", "rscCalcPercentOfColumn",
		"rscCalcPercentOfTotal", "rscCalcIndex", "rscSubtotalTitles"
	};

	public static final int pnlTitle = 1073872896;
	public static final int frmFormat = 1073872899;
	public static final int cbxGrandTotalsColumn = 1073872901;
	public static final int cbxGrandTotalsRow = 1073872902;
	public static final int cbxAutoformat = 1073872903;
	public static final int cbxSubtotalHidden = 1073872904;
	public static final int cbxMergeLabels = 1073872905;
	public static final int cbxPreserveFormatting = 1073872906;
	public static final int cbxRepeatLabels = 1073872907;
	public static final int cbxMarkTotals = 1073872908;
	public static final int lblPageLayout = 1073872910;
	public static final int cmbPageLayout = 1073872911;
	public static final int lblFieldsPerRowOrColumn = 1073872912;
	public static final int nmwFieldsPerRowOrColumn = 1073872913;
	public static final int cbxError = 1073872914;
	public static final int edtError = 1073872915;
	public static final int cbxEmpty = 1073872916;
	public static final int edtEmpty = 1073872917;
	public static final int cbxPrintTitles = 1073872918;
	public static final int frmDataOptions = 1073872919;
	public static final int lblDataSourceOptions = 1073872921;
	public static final int cbxSaveDataAndLayout = 1073872922;
	public static final int cbxEnableDrilldown = 1073872923;
	public static final int cbxRefreshOnOpen = 1073872924;
	public static final int cbxRefreshEvery = 1073872926;
	public static final int nmwRefreshEvery = 1073872927;
	public static final int lblMinutes = 1073872928;
	public static final int lblExternalDataOptions = 1073872930;
	public static final int cbxSavePassword = 1073872931;
	public static final int cbxBackgroundQuery = 1073872932;
	public static final int cbxOptimizeMemory = 1073872933;
	public static final int ctlCmdPanel = 1073872934;
	public static final int ctlCancel = 1073872936;
	public static final int lblFieldsPerRowORColumn = 1073872937;
	public static final int ctlFrame = 1073872938;
	public static final int rdbDataSource = 1073872940;
	public static final int rdbPivotRange = 1073872941;
	public static final int frmRange = 1073872942;
	public static final int lblRange = 1073872943;
	public static final int edtRange = 1073872944;
	public static final int lblTables = 1073872945;
	public static final int lstTables = 1073872946;
	public static final int ctlDataTree = 1073872947;
	public static final int ctlDataRangeFrame = 1073872949;
	public static final int rdbNewSheet = 1073872950;
	public static final int rdbExistingSheet = 1073872951;
	public static final int btnOptions = 1073872952;
	public static final int cbxStarting = 1073872955;
	public static final int txtStarting = 1073872956;
	public static final int cbxEnding = 1073872957;
	public static final int txtEnding = 1073872958;
	public static final int pnlNumDays = 1073872961;
	public static final int lblNumDays = 1073872962;
	public static final int nmwNumDays = 1073872963;
	public static final int pnlBottom = 1073872964;
	public static final int pnlField = 1073872965;
	public static final int lblField = 1073872966;
	public static final int lblFieldName = 1073872967;
	public static final int frmPageField = 1073872968;
	public static final int pnlMiddle = 1073872972;
	public static final int frmAutoSort = 1073872973;
	public static final int ctlManual = 1073872974;
	public static final int ctlAscending = 1073872975;
	public static final int ctlDescending = 1073872976;
	public static final int ctlDataSrcOrder = 1073872977;
	public static final int lblLeftUsingFld = 1073872978;
	public static final int cbxLeftUsingFld = 1073872979;
	public static final int lblRightUsingFld = 1073872987;
	public static final int cbxRightUsingFld = 1073872988;
	public static final int frmSubtotals = 1073872991;
	public static final int ctlSubTypeAuto = 1073872992;
	public static final int ctlSubTypeCustom = 1073872993;
	public static final int ctlSubTypeNone = 1073872994;
	public static final int lblHideItems = 1073872996;
	public static final int lstHideItems = 1073872997;
	public static final int ctlShowItems = 1073872998;
	public static final int pnlRight = 1073872999;
	public static final int btnHide = 1073873000;
	public static final int btnAdvanced = 1073873001;
	public static final int btnLayout = 1073873002;
	public static final int btnNumber = 1073873003;
	public static final int frmDisplay = 1073873004;
	public static final int ctlTabular = 1073873005;
	public static final int ctlOutline = 1073873006;
	public static final int ctlSubtotals = 1073873007;
	public static final int ctlBlankLines = 1073873008;
	public static final int frmPrint = 1073873009;
	public static final int ctlPageBreak = 1073873010;
	public static final int lstItems = 1073873011;
	public static final int ecbNames = 1073873012;
	public static final int btnModify = 1073873013;
	public static final int lblFormula = 1073873014;
	public static final int txtFormula = 1073873015;
	public static final int btnDelete = 1073873016;
	public static final int lblFields = 1073873017;
	public static final int lstFields = 1073873018;
	public static final int btnInsertField = 1073873019;
	public static final int lblItems = 1073873020;
	public static final int btnInsertItem = 1073873021;
	public static final int btnClose = 1073873022;
	public static final int pnlSource = 1073873024;
	public static final int lblSource = 1073873025;
	public static final int lblSourceField = 1073873026;
	public static final int lblSummarize = 1073873028;
	public static final int lstSummarize = 1073873029;
	public static final int pnlShowData = 1073873030;
	public static final int cbxShowData = 1073873031;
	public static final int lblBaseField = 1073873032;
	public static final int lstBaseField = 1073873033;
	public static final int lblBaseItem = 1073873034;
	public static final int lstBaseItem = 1073873035;
	public static final int txtBy = 1073873036;
	public static final int lblIntro = 1073873038;
	public static final int lstPages = 1073873039;
	public static final int lblSolveOrder = 1073873040;
	public static final int lstFormulas = 1073873041;
	public static final int btnMoveUp = 1073873042;
	public static final int btnMoveDown = 1073873043;
	public static final int ctlNumberFormatChooser = 1073873044;
	public static final int ctlPicker = 1073873045;
	public static final int pnlButtons = 1073873046;

	protected static final String[] s_baseCtlNames = {
		"pnlTitle", "", "", "frmFormat", "", "cbxGrandTotalsColumn", "cbxGrandTotalsRow",
		"cbxAutoformat", "cbxSubtotalHidden", "cbxMergeLabels", "cbxPreserveFormatting",
		"cbxRepeatLabels", "cbxMarkTotals", "", "lblPageLayout", "cmbPageLayout",
		"lblFieldsPerRowOrColumn", "nmwFieldsPerRowOrColumn", "cbxError", "edtError", "cbxEmpty",
		"edtEmpty", "cbxPrintTitles", "frmDataOptions", "", "lblDataSourceOptions",
		"cbxSaveDataAndLayout", "cbxEnableDrilldown", "cbxRefreshOnOpen", "", "cbxRefreshEvery",
		"nmwRefreshEvery", "lblMinutes", "", "lblExternalDataOptions", "cbxSavePassword",
		"cbxBackgroundQuery", "cbxOptimizeMemory", "ctlCmdPanel", "", "ctlCancel",
		"lblFieldsPerRowORColumn", "ctlFrame", "", "rdbDataSource", "rdbPivotRange", "frmRange",
		"lblRange", "edtRange", "lblTables", "lstTables", "ctlDataTree", "", "ctlDataRangeFrame",
		"rdbNewSheet", "rdbExistingSheet", "btnOptions", "", "", "cbxStarting", "txtStarting",
		"cbxEnding", "txtEnding", "", "", "pnlNumDays", "lblNumDays", "nmwNumDays", "pnlBottom",
		"pnlField", "lblField", "lblFieldName", "frmPageField", "", "", "", "pnlMiddle", "frmAutoSort",
		"ctlManual", "ctlAscending", "ctlDescending", "ctlDataSrcOrder", "lblLeftUsingFld",
		"cbxLeftUsingFld", "", "", "", "", "", "", "", "lblRightUsingFld", "cbxRightUsingFld", "", "",
		"frmSubtotals", "ctlSubTypeAuto", "ctlSubTypeCustom", "ctlSubTypeNone", "", "lblHideItems",
		"lstHideItems", "ctlShowItems", "pnlRight", "btnHide", "btnAdvanced", "btnLayout", "btnNumber",
		"frmDisplay", "ctlTabular", "ctlOutline", "ctlSubtotals", "ctlBlankLines", "frmPrint",
		"ctlPageBreak", "lstItems", "ecbNames", "btnModify", "lblFormula", "txtFormula", "btnDelete",
		"lblFields", "lstFields", "btnInsertField", "lblItems", "btnInsertItem", "btnClose", "",
		"pnlSource", "lblSource", "lblSourceField", "", "lblSummarize", "lstSummarize", "pnlShowData",
		"cbxShowData", "lblBaseField", "lstBaseField", "lblBaseItem", "lstBaseItem", "txtBy", "",
		"lblIntro", "lstPages", "lblSolveOrder", "lstFormulas", "btnMoveUp", "btnMoveDown",
		"ctlNumberFormatChooser", "ctlPicker", "pnlButtons"
	};

	private static final String[] s_data = {
		"", "", "", "", "", "", null, null, null, "", null, "", "", "", "", null, "", null, null,
		"", null, null, null, null, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", null, "", null, "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
		"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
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
								resourcesClass == null ? (resourcesClass = loadClass("com.f1j.stdgui.ui.ss.pivot.Resources")) : resourcesClass, lcidUI);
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
