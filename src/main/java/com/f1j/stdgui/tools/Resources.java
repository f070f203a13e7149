/*
 * Defines integer ids for the strings, icons, commands and dialog controls of a set of standard
 * GUI tools, and hands out one Resources object per UI locale. getResources first asks the
 * caller's Group for an object already registered under this class's object type. It then tries a
 * shared cache guarded by its own monitor, and only then builds a localized instance, falling back
 * to a plain Resources if that fails. The chosen object is registered with the Group, so later
 * calls for the same group and locale take the first and cheapest path. getResourceData turns an
 * rsc id into an index into s_data and returns that entry.
 */
package com.f1j.stdgui.tools;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

/**
 * Passes the object type drawn at class load to RscBase, so every instance carries the same type
 * that getResources uses when it queries a Group; m_lcidUI is set on each instance before it is
 * cached.
 */
public class Resources extends RscBase implements RscBase.UIClassGroup {
	/**
	 * First id of a run that climbs by one per constant up to rscPropertiesHeadings;
	 * getResourceData passes this value as the base to getRscIndex. Any new id in this run must be
	 * added at the same position in s_data and s_baseRscNames, or every later id will point at the
	 * wrong entry.
	 */
	public static final int rscAutomatic = 1073741824;

	public static final int rscText = 1073741825;

	public static final int rscSample = 1073741826;

	public static final int rscErrDateTime = 1073741827;

	public static final int rscErrNumberTextField = 1073741828;

	public static final int rscErrNumberTextFieldMax = 1073741829;

	public static final int rscErrNumberTextFieldMin = 1073741830;

	public static final int rscOkBtnLabel = 1073741831;

	public static final int rscCancelBtnLabel = 1073741832;

	public static final int rscApplyBtnLabel = 1073741833;

	public static final int rscYesBtnLabel = 1073741834;

	public static final int rscNoBtnLabel = 1073741835;

	public static final int rscCloseBtnIcon = 1073741836;

	public static final int rscMinimizeBtnIcon = 1073741837;

	public static final int rscMaximizeBrnIcon = 1073741838;

	public static final int rscRestoreBtnIcon = 1073741839;

	public static final int rscDockBtnIcon = 1073741840;

	public static final int rscUndockBtnIcon = 1073741841;

	public static final int rscToolbarOptionsBtnIcon = 1073741842;

	public static final int rscCloseTooltip = 1073741843;

	public static final int rscDockTooltip = 1073741844;

	public static final int rscUndockTooltip = 1073741845;

	public static final int rscToolbarOptionsTooltip = 1073741846;

	/**
	 * The cmd ids share the rsc numbering, but their s_data entries are null, so getResourceData
	 * returns null for them just as it does for an id with no slot.
	 */
	public static final int cmdDockLeft = 1073741847;

	public static final int cmdDockRight = 1073741848;

	public static final int cmdUndock = 1073741849;

	public static final int cmdMoveLeft = 1073741850;

	public static final int cmdMoveRight = 1073741851;

	public static final int cmdClose = 1073741852;

	public static final int rscDockableWindowMenu = 1073741853;

	public static final int cmdDockTop = 1073741854;

	public static final int cmdDockBottom = 1073741855;

	public static final int cmdMoveUp = 1073741856;

	public static final int cmdMoveDown = 1073741857;

	public static final int rscDockableToolbarMenu = 1073741858;

	public static final int rscErrInvalidValue = 1073741859;

	public static final int rscErrInvalidValueRange = 1073741860;

	public static final int rscInchesAbbrev = 1073741861;

	public static final int rscCentimetersAbbrev = 1073741862;

	public static final int rscPointsAbbrev = 1073741863;

	public static final int rscAlignHorzValues = 1073741864;

	public static final int rscAlignVertValues = 1073741865;

	public static final int rscAlignmentPanel = 1073741866;

	public static final int rscTextDirectionValues = 1073741867;

	public static final int rscTextDirectionPanel = 1073741868;

	public static final int rscAlignmentChooser = 1073741869;

	public static final int rscAlignHorizOptionsSS = 1073741870;

	public static final int rscAlignVertOptionsSS = 1073741871;

	public static final int rscAlignHorizOptionsCH = 1073741872;

	public static final int rscAlignVertOptionsCH = 1073741873;

	public static final int rscAlignmentChooserSampleText = 1073741874;

	public static final int rscReadingOrderOptions = 1073741875;

	public static final int rscWrapText = 1073741876;

	public static final int rscWrapTextKey = 1073741877;

	public static final int rscMergeCells = 1073741878;

	public static final int rscMergeCellsKey = 1073741879;

	public static final int rscBrushChooser = 1073741880;

	public static final int rscColorChooserAutomatic = 1073741881;

	public static final int rscColorChooserNoColor = 1073741882;

	public static final int rscFileChooserAlreadyExistsMessage = 1073741883;

	public static final int rscFileChooserSaveCaption = 1073741884;

	public static final int rscFileChooserSaveAsCaption = 1073741885;

	public static final int rscFileChooserOpenCaption = 1073741886;

	public static final int rscMsgReadError = 1073741887;

	public static final int rscFontChooser = 1073741888;

	public static final int rscFontChooserSampleText = 1073741889;

	public static final int rscNumberFormatChooser = 1073741890;

	public static final int rscNumberFormatCategoryOptions = 1073741891;

	public static final int rscErrInvalidNumberFormat = 1073741892;

	public static final int rscPasswordDlg = 1073741893;

	public static final int rscTabDialog = 1073741894;

	public static final int rscTabWizardDialog = 1073741895;

	public static final int rscWizard = 1073741896;

	public static final int rscBlankIcon = 1073741897;

	public static final int rscMenuButtonArrow = 1073741898;

	public static final int rscModifierKeySeparator = 1073741899;

	public static final int rscControlKey = 1073741900;

	public static final int rscAltKey = 1073741901;

	public static final int rscShiftKey = 1073741902;

	public static final int rscAppsKey = 1073741903;

	public static final int rscAttnKey = 1073741904;

	public static final int rscBackKey = 1073741905;

	public static final int rscCancelKey = 1073741906;

	public static final int rscClearKey = 1073741907;

	public static final int rscCrSelKey = 1073741908;

	public static final int rscDeleteKey = 1073741909;

	public static final int rscDownKey = 1073741910;

	public static final int rscEndKey = 1073741911;

	public static final int rscErEofKey = 1073741912;

	public static final int rscEscapeKey = 1073741913;

	public static final int rscExecuteKey = 1073741914;

	public static final int rscExSelKey = 1073741915;

	public static final int rscF1Key = 1073741916;

	public static final int rscF10Key = 1073741917;

	public static final int rscF11Key = 1073741918;

	public static final int rscF12Key = 1073741919;

	public static final int rscF13Key = 1073741920;

	public static final int rscF14Key = 1073741921;

	public static final int rscF15Key = 1073741922;

	public static final int rscF16Key = 1073741923;

	public static final int rscF17Key = 1073741924;

	public static final int rscF18Key = 1073741925;

	public static final int rscF19Key = 1073741926;

	public static final int rscF2Key = 1073741927;

	public static final int rscF20Key = 1073741928;

	public static final int rscF21Key = 1073741929;

	public static final int rscF22Key = 1073741930;

	public static final int rscF23Key = 1073741931;

	public static final int rscF24Key = 1073741932;

	public static final int rscF3Key = 1073741933;

	public static final int rscF4Key = 1073741934;

	public static final int rscF5Key = 1073741935;

	public static final int rscF6Key = 1073741936;

	public static final int rscF7Key = 1073741937;

	public static final int rscF8Key = 1073741938;

	public static final int rscF9Key = 1073741939;

	public static final int rscHelpKey = 1073741940;

	public static final int rscHomeKey = 1073741941;

	public static final int rscInsertKey = 1073741942;

	public static final int rscLeftKey = 1073741943;

	public static final int rscNextKey = 1073741944;

	public static final int rscPA1Key = 1073741945;

	public static final int rscPauseKey = 1073741946;

	public static final int rscPlayKey = 1073741947;

	public static final int rscPrintKey = 1073741948;

	public static final int rscPriorKey = 1073741949;

	public static final int rscReturnKey = 1073741950;

	public static final int rscRightKey = 1073741951;

	public static final int rscSelectKey = 1073741952;

	public static final int rscTabKey = 1073741953;

	public static final int rscUpKey = 1073741954;

	public static final int rscZoomKey = 1073741955;

	/**
	 * Although named img, this id is still part of the rsc run and has its own s_data entry
	 * between rscZoomKey and rscWarningDlg.
	 */
	public static final int imgInfo = 1073741956;

	public static final int rscWarningDlg = 1073741957;

	public static final int rscPropertiesDialog = 1073741958;

	public static final int rscPropertiesHeadings = 1073741959;

	/**
	 * Names for the rsc run, in the same order as the constants above, so an id and its name sit
	 * at the same offset from the run's first id; protected, so subclasses can read it.
	 */
	protected static final String[] s_baseRscNames = { "rscAutomatic",
			"", "rscSample",
			"rscErrDateTime",
			"rscErrNumberTextField",
			"rscErrNumberTextFieldMax",
			"rscErrNumberTextFieldMin",
			"rscOkBtnLabel",
			"rscCancelBtnLabel",
			"rscApplyBtnLabel",
			"rscYesBtnLabel",
			"rscNoBtnLabel",
			"rscCloseBtnIcon",
			"rscMinimizeBtnIcon",
			"rscMaximizeBrnIcon",
			"rscRestoreBtnIcon",
			"rscDockBtnIcon",
			"rscUndockBtnIcon",
			"rscToolbarOptionsBtnIcon",
			"rscCloseTooltip",
			"rscDockTooltip",
			"rscUndockTooltip",
			"rscToolbarOptionsTooltip",
			"cmdDockLeft",
			"cmdDockRight",
			"cmdUndock",
			"cmdMoveLeft",
			"cmdMoveRight",
			"cmdClose",
			"rscDockableWindowMenu",
			"cmdDockTop",
			"cmdDockBottom",
			"cmdMoveUp",
			"cmdMoveDown",
			"rscDockableToolbarMenu",
			"rscErrInvalidValue",
			"rscErrInvalidValueRange",
			"rscInchesAbbrev",
			"rscCentimetersAbbrev",
			"rscPointsAbbrev",
			"rscAlignHorzValues",
			"rscAlignVertValues",
			"rscAlignmentPanel",
			"rscTextDirectionValues",
			"rscTextDirectionPanel",
			"rscAlignmentChooser",
			"rscAlignHorizOptionsSS",
			"rscAlignVertOptionsSS",
			"rscAlignHorizOptionsCH",
			"rscAlignVertOptionsCH",
			"rscAlignmentChooserSampleText",
			"rscReadingOrderOptions",
			"rscWrapText",
			"rscWrapTextKey",
			"rscMergeCells",
			"rscMergeCellsKey",
			"rscBrushChooser",
			"rscColorChooserAutomatic",
			"rscColorChooserNoColor",
			"rscFileChooserAlreadyExistsMessage",
			"rscFileChooserSaveCaption",
			"rscFileChooserSaveAsCaption",
			"rscFileChooserOpenCaption",
			"rscMsgReadError",
			"rscFontChooser",
			"rscFontChooserSampleText",
			"rscNumberFormatChooser",
			"rscNumberFormatCategoryOptions",
			"rscErrInvalidNumberFormat",
			"", "rscTabDialog",
			"rscTabWizardDialog",
			"rscWizard",
			"rscBlankIcon",
			"rscMenuButtonArrow",
			"rscModifierKeySeparator",
			"rscControlKey",
			"", "rscShiftKey",
			"rscAppsKey",
			"rscAttnKey",
			"rscBackKey",
			"rscCancelKey",
			"rscClearKey",
			"", "rscDeleteKey",
			"rscDownKey",
			"rscEndKey",
			"", "rscEscapeKey",
			"rscExecuteKey",
			"", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "", "", "", "rscHelpKey",
			"rscHomeKey",
			"rscInsertKey",
			"rscLeftKey",
			"rscNextKey",
			"", "rscPauseKey",
			"rscPlayKey",
			"rscPrintKey",
			"rscPriorKey",
			"rscReturnKey",
			"rscRightKey",
			"rscSelectKey",
			"rscTabKey",
			"", "rscZoomKey",
			"imgInfo",
			"", "rscPropertiesDialog",
			"rscPropertiesHeadings"
	};

	/**
	 * Control ids start a second run 131072 above rscAutomatic, well past rscPropertiesHeadings,
	 * so the two ranges cannot overlap. They climb by one through ctlProps and have no entries in
	 * s_data.
	 */
	public static final int ctlHorzLabel = 1073872896;

	public static final int ctlHorz = 1073872897;

	public static final int ctlVertLabel = 1073872898;

	public static final int ctlVert = 1073872899;

	public static final int ctlTextDirLabel = 1073872900;

	public static final int ctlTextDir = 1073872901;

	public static final int ctlOuterPanel = 1073872902;

	public static final int ctlLeftPanel = 1073872903;

	public static final int ctlTextAlignPanel = 1073872904;

	public static final int ctlTextAlignInner = 1073872905;

	public static final int ctlHorizontalLabel = 1073872906;

	public static final int ctlHorizontal = 1073872907;

	public static final int ctlVerticalLabel = 1073872908;

	public static final int ctlVertical = 1073872909;

	public static final int ctlTextControlPanel = 1073872910;

	public static final int ctlWrapText = 1073872911;

	public static final int ctlMerge = 1073872912;

	public static final int ctlBidiPanel = 1073872913;

	public static final int ctlReadingOrderLabel = 1073872914;

	public static final int ctlReadingOrder = 1073872915;

	public static final int ctlRightPanel = 1073872916;

	public static final int ctlOrientationFrame = 1073872917;

	public static final int ctlAutomatic = 1073872918;

	public static final int ctlNone = 1073872919;

	public static final int ctlTopToBottom = 1073872920;

	public static final int ctlCounterClockwise = 1073872921;

	public static final int ctlClockwise = 1073872922;

	public static final int ctlCustom = 1073872923;

	public static final int ctlValue = 1073872924;

	public static final int ctlSample = 1073872925;

	public static final int ctlButtonPanel = 1073872926;

	public static final int ctlSolid = 1073872927;

	public static final int ctlPatternButton = 1073872928;

	public static final int ctlPatternChooser = 1073872929;

	public static final int ctlColorPanel = 1073872930;

	public static final int ctlFillColorLabel = 1073872931;

	public static final int ctlFillColor = 1073872932;

	public static final int ctlPatternColorLabel = 1073872933;

	public static final int ctlPatternColor = 1073872934;

	public static final int ctlSamplePanel = 1073872935;

	public static final int ctlClear = 1073872936;

	public static final int ctlPanel1 = 1073872937;

	public static final int ctlFontLabel = 1073872938;

	public static final int ctlFontEdit = 1073872939;

	public static final int ctlFontList = 1073872940;

	public static final int ctlSizeLabel = 1073872941;

	public static final int ctlSizeEdit = 1073872942;

	public static final int ctlSizeList = 1073872943;

	public static final int ctlStyleFrame = 1073872944;

	public static final int ctlBold = 1073872945;

	public static final int ctlItalic = 1073872946;

	public static final int ctlStrikeout = 1073872947;

	public static final int ctlUnderline = 1073872948;

	public static final int ctlAutoScale = 1073872949;

	public static final int ctlColorLabel = 1073872950;

	public static final int ctlColor = 1073872951;

	public static final int ctlMainPanel = 1073872952;

	public static final int ctlCategoryLabel = 1073872953;

	public static final int ctlCategoryList = 1073872954;

	public static final int ctlFormatLabel = 1073872955;

	public static final int ctlFormatPanel = 1073872956;

	public static final int ctlFormatText = 1073872957;

	public static final int ctlFormatList = 1073872958;

	public static final int ctlLinkedToData = 1073872959;

	public static final int pnlMain = 1073872960;

	public static final int ctlNotificationLabel = 1073872961;

	public static final int ctlNotificationLabel2 = 1073872962;

	public static final int ctlNotificationLabel3 = 1073872963;

	public static final int ctlPasswordLabel = 1073872964;

	public static final int ctlPassword = 1073872965;

	public static final int ctlCmdPanel = 1073872966;

	public static final int ctlOK = 1073872967;

	public static final int ctlCancel = 1073872968;

	public static final int ctlOptionButton = 1073872969;

	public static final int ctlTabPane = 1073872970;

	public static final int ctlApply = 1073872971;

	public static final int ctlBack = 1073872972;

	public static final int ctlNext = 1073872973;

	public static final int ctlFinish = 1073872974;

	public static final int pnlHeading = 1073872975;

	public static final int lblHeading = 1073872976;

	public static final int lblText = 1073872977;

	public static final int lneHeading = 1073872978;

	public static final int lneFooter = 1073872979;

	public static final int imgPicture = 1073872980;

	public static final int lblWarning = 1073872981;

	public static final int cbxWarning = 1073872982;

	public static final int frmProps = 1073872983;

	public static final int ctlProps = 1073872984;

	/**
	 * Names for the control run, in the same order as the ctl, pnl, lbl, lne, img, cbx and frm
	 * constants above.
	 */
	protected static final String[] s_baseCtlNames = { "ctlHorzLabel",
			"", "ctlVertLabel",
			"", "ctlTextDirLabel",
			"ctlTextDir",
			"ctlOuterPanel",
			"ctlLeftPanel",
			"ctlTextAlignPanel",
			"ctlTextAlignInner",
			"ctlHorizontalLabel",
			"ctlHorizontal",
			"ctlVerticalLabel",
			"ctlVertical",
			"ctlTextControlPanel",
			"ctlWrapText",
			"ctlMerge",
			"ctlBidiPanel",
			"ctlReadingOrderLabel",
			"ctlReadingOrder",
			"ctlRightPanel",
			"ctlOrientationFrame",
			"ctlAutomatic",
			"", "ctlTopToBottom",
			"ctlCounterClockwise",
			"ctlClockwise",
			"ctlCustom",
			"ctlValue",
			"ctlSample",
			"ctlButtonPanel",
			"ctlSolid",
			"ctlPatternButton",
			"ctlPatternChooser",
			"ctlColorPanel",
			"ctlFillColorLabel",
			"ctlFillColor",
			"ctlPatternColorLabel",
			"ctlPatternColor",
			"ctlSamplePanel",
			"ctlClear",
			"ctlPanel1",
			"ctlFontLabel",
			"ctlFontEdit",
			"ctlFontList",
			"ctlSizeLabel",
			"ctlSizeEdit",
			"ctlSizeList",
			"ctlStyleFrame",
			"", "ctlItalic",
			"ctlStrikeout",
			"ctlUnderline",
			"ctlAutoScale",
			"ctlColorLabel",
			"ctlColor",
			"ctlMainPanel",
			"ctlCategoryLabel",
			"ctlCategoryList",
			"ctlFormatLabel",
			"ctlFormatPanel",
			"ctlFormatText",
			"ctlFormatList",
			"ctlLinkedToData",
			"", "ctlNotificationLabel",
			"ctlNotificationLabel2",
			"ctlNotificationLabel3",
			"ctlPasswordLabel",
			"ctlPassword",
			"ctlCmdPanel",
			"", "ctlCancel",
			"ctlOptionButton",
			"ctlTabPane",
			"ctlApply",
			"", "", "ctlFinish",
			"pnlHeading",
			"lblHeading",
			"", "lneHeading",
			"lneFooter",
			"imgPicture",
			"lblWarning",
			"cbxWarning",
			"frmProps",
			"ctlProps"
	};

	/**
	 * Holds one entry per id in the rsc run, in declaration order, as the trailing comments show;
	 * getResourceData indexes it with the result of getRscIndex. Inserting or removing an entry
	 * shifts every later id onto its neighbour's data.
	 */
	private static final String[] s_data = { "", // Automatic
			"", // Text

			"", // Sample
			"", // rscErrDateTime
			"", // rscErrNumberTextField
			"", // rscErrNumberTextFieldMax
			"", // rscErrNumberTextFieldMin
			"", // rscOkBtnLabel
			"", // rscCancelBtnLabel
			"", // rscApplyBtnLabel
			"", // rscYesBtnLabel
			"", // rscNoBtnLabel
			"", // rscCloseBtnIcon
			"", // rscMinimizeBtnIcon
			"", // rscMaximizeBrnIcon
			"", // rscRestoreBtnIcon
			"", // rscDockBtnIcon
			"", // rscUndockBtnIcon
			"", // rscToolbarOptionsBtnIcon

			"", // rscCloseTooltip
			"", // rscDockTooltip
			"", // rscUndockTooltip
			"", // rscToolbarOptionsTooltip
			null, // cmdDockLeft
			null, // cmdDockRight
			null, // cmdUndock
			null, // cmdMoveLeft
			null, // cmdMoveRight
			null, // cmdClose
			"", // rscDockableWindowMenu
			null, // cmdDockTop
			null, // cmdDockBottom
			null, // cmdMoveUp
			null, // cmdMoveDown
			"", // rscDockableToolbarMenu

			"", // rscErrInvalidValue
			"", // rscErrInvalidValueRange
			"", // rscInchesAbbrev
			"", // rscCentimetersAbbrev
			"", // rscPointsAbbrev

			"", // rscAlignHorzValues
			"", // rscAlignVertValues
			"", // rscAlignmentPanel
			"", // rscTextDirectionValues
			"", // rscTextDirectionPanel

			"", // rscAlignmentChooser
			"", // rscAlignHorizOptionsSS
			"", // rscAlignVertOptionsSS
			"", // rscAlignHorizOptionsCH
			"", // rscAlignVertOptionsCH

			"", // rscAlignmentChooserSampleText
			"", // rscReadingOrderOptions
			"", // rscWrapText
			"", // rscWrapTextKey
			"", // rscMergeCells

			"", // rscMergeCellsKey

			"", // rscBrushChooser
			"", // rscColorChooserAutomatic
			"", // rscColorChooserNoColor
			"", // rscFileChooserAlreadyExistsMessage
			"", // rscFileChooserSaveCaption
			"", // rscFileChooserSaveAsCaption
			"", // rscFileChooserOpenCaption
			"", // rscMsgReadError
			"", // rscFontChooser
			"", // rscFontChooserSampleText
			"", // rscNumberFormatChooser
			"", // rscNumberFormatCategoryOptions
			"", // rscErrInvalidNumberFormat
			"", // rscPasswordDlg
			"", // rscTabDialog

			"", // rscTabWizardDialog
			"", // rscWizard
			"", // rscBlankIcon
			"", // rscMenuButtonArrow
			"", // rscModifierKeySeparator
			"", // rscControlKey
			"", // rscAltKey
			"", // rscShiftKey
			"", // rscAppsKey
			"", // rscAttnKey

			"", // rscBackKey
			"", // rscCancelKey
			"", // rscClearKey
			"", // rscCrSelKey
			"", // rscDeleteKey

			"", // rscDownKey
			"", // rscEndKey
			"", // rscErEofKey
			"", // rscEscapeKey
			"", // rscExecuteKey
			"", // rscExSelKey
			"", // rscF1Key
			"", // rscF10Key
			"", // rscF11Key
			"", // rscF12Key
			"", // rscF13Key
			"", // rscF14Key
			"", // rscF15Key
			"", // rscF16Key
			"", // rscF17Key
			"", // rscF18Key
			"", // rscF19Key
			"", // rscF2Key
			"", // rscF20Key
			"", // rscF21Key
			"", // rscF22Key
			"", // rscF23Key
			"", // rscF24Key
			"", // rscF3Key
			"", // rscF4Key
			"", // rscF5Key
			"", // rscF6Key
			"", // rscF7Key
			"", // rscF8Key
			"", // rscF9Key

			"", // rscHelpKey
			"", // rscHomeKey
			"", // rscInsertKey
			"", // rscLeftKey
			"", // rscNextKey
			"", // rscPA1Key
			"", // rscPauseKey
			"", // rscPlayKey
			"", // rscPrintKey
			"", // rscPriorKey
			"", // rscReturnKey
			"", // rscRightKey
			"", // rscSelectKey
			"", // rscTabKey
			"", // rscUpKey
			"", // rscZoomKey

			"", // imgInfo
			"", // rscWarningDlg
			"", // rscPropertiesDialog
			"" // rscPropertiesHeadings
	};

	/**
	 * Drawn once, when the class is initialized, so all Resources objects share it; it is both the
	 * constructor's argument to RscBase and the type key passed to Group.getLocaleObj, which lets
	 * that lookup find objects of this class.
	 */
	private static int s_nObjType = LocaleObj.getNextObjType();

	/**
	 * Shared by every Group and by callers with no Group; getResources reads and adds to it only
	 * while holding its monitor.
	 */
	private static LocaleObjCache s_cache = new LocaleObjCache(4);

	/**
	 * Returns the s_data entry for an id in the rsc run; this class keeps no data for control ids.
	 */
	public String getResourceData(int id) {
		// The first rsc id is passed as the base, so getRscIndex can relate the id to its slot in
		// the rsc run.
		int index = getRscIndex(id, 1073741824);
		// A negative index means the id has no slot here, so null is returned instead of reading
		// past the array.
		if (index < 0) {
			return null;
		}
		return s_data[index];
	}

	/**
	 * Used directly as the fallback when a localized instance cannot be created; m_lcidUI is
	 * assigned afterwards by getResources.
	 */
	public Resources() {
		super(s_nObjType);
	}

	/**
	 * A null group has no UI locale, so it passes 0, which the two-argument overload replaces with
	 * the default locale; a non-null group supplies its own UI locale.
	 */
	public static Resources getResources(Group g) {
		return getResources(g, g == null ? 0 : g.getUILocale());
	}

	/**
	 * Always returns a Resources object for the locale, whether or not g is null. With a null g,
	 * only the shared cache is consulted and nothing is registered; otherwise the group is tried
	 * first, and whatever is found or made is added to it.
	 */
	public static Resources getResources(Group g, int lcidUI) {
		// 0 stands for the default locale and is replaced before any lookup, so neither the group
		// nor the cache is queried with 0 as the locale.
		if (lcidUI == 0) {
			lcidUI = Locale.getDefault();
		}

		Resources rsc;

		// A hit here skips the cache lock entirely; this is the usual path once a group has been
		// served once for this locale.
		LocaleObj obj = g == null ? null : g.getLocaleObj(s_nObjType, 0, lcidUI);
		if (obj == null) {
			// Holding the cache monitor across both the lookup and the add means two threads that
			// miss at the same moment cannot both create and add an object for one locale; the
			// second one finds the first one's object.
			synchronized (s_cache) {

				// A cache hit is an object built earlier, possibly for a different group, and it
				// is reused as is.
				obj = s_cache.get(0, lcidUI);
				if (obj == null) {
					String clsname = "";

					try {
						// resourcesClass is loaded lazily on the first miss and then reused.
						// Because the load happens under the cache monitor, it is never run by two
						// threads at once. If loadClass throws, resourcesClass stays null, so the
						// next miss tries the load again.
						rsc = (Resources) s_uiClassGroup.createLocalizedInstance(
								resourcesClass == null ? (resourcesClass = loadClass(clsname)) : resourcesClass,lcidUI);
					} catch (Throwable t) {
						// Catching Throwable covers the NoClassDefFoundError thrown by loadClass
						// and a ClassCastException from the cast, so a failed localized build
						// still gives callers a usable object instead of an error.
						rsc = new Resources();
					}
					// The locale is set before the object enters the cache, so both a localized
					// instance and the fallback carry the locale they were made for.
					rsc.m_lcidUI = lcidUI;
					s_cache.add(rsc);
				} else {
					rsc = (Resources) obj;
				}

			}

			// This runs outside the cache lock, for a new object and for a cache hit alike, so the
			// group holds its own reference and the next call for it returns at the group lookup.
			if (g != null) {
				g.addLocaleObj(rsc);
			}
		} else {
			// Found in the group; the cast relies on s_nObjType being used only by this class.
			rsc = (Resources) obj;
		}
		return rsc;
	}

	/**
	 * g must not be null, since it is locked before anything else. The group's lock is held across
	 * both the lookup and addLocaleObj, and finally releases it even when getResources throws.
	 */
	public static Resources lockAndGetResources(Group g) {
		g.getLock();
		try {
			return getResources(g, g.getUILocale());
		} finally {
			g.releaseLock();
		}
	}

	/**
	 * Same as the one-argument form, but with an explicit locale, where 0 still means the default
	 * locale.
	 */
	public static Resources lockAndGetResources(Group g, int lcid) {
		g.getLock();
		try {
			return getResources(g, lcid);
		} finally {
			g.releaseLock();
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an Error. It can then pass out of the creation
	 * call in getResources without a throws clause, where the Throwable handler replaces it with a
	 * plain Resources.
	 */
	static Class loadClass(String clsname) {
		try {
			return Class.forName(clsname);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Null until loadClass first succeeds. Within this class it is written only while getResources
	 * holds the s_cache monitor.
	 */
	static Class resourcesClass;
}
