/*
 * Supplies the zhs locale's resource and control strings layered over the base Resources class.
 * Two name arrays list the local resource and control names, and s_data holds the local string for
 * each resource name at the same position, as its trailing comments show. At class load, four
 * namespace maps are built between the local and base names, one in each direction for resources
 * and for controls. The constructor registers those maps with the base class. getResourceData then
 * merges the base string with the local one for a given id.
 */
package com.f1j.stdgui.tools;

import com.f1j.util.RscBase;

/**
 * <p>Description: Localized resource strings for StandardGUI.</p>
 */

public class Resources_zhs extends Resources {
    // 该类将本地化字符串作为对象包含在数组中
    // 因为资源被组织成集合（弹出窗口、菜单、按钮等），所以有必要在每个基本资源字符串和本地化资源字符串之间建立映射。
    private static final String[] s_localRscNames = {
        "rscAutomatic",
        "",
        "rscSample",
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
        "",
        "rscTabDialog",
        "rscTabWizardDialog",
        "rscWizard",
        "rscBlankIcon",
        "rscMenuButtonArrow",
        "rscModifierKeySeparator",
        "rscControlKey",
        "",
        "rscShiftKey",
        "rscAppsKey",
        "rscAttnKey",
        "rscBackKey",
        "rscCancelKey",
        "rscClearKey",
        "",
        "rscDeleteKey",
        "rscDownKey",
        "rscEndKey",
        "",
        "rscEscapeKey",
        "rscExecuteKey",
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
        "",
        "rscHelpKey",
        "rscHomeKey",
        "rscInsertKey",
        "rscLeftKey",
        "rscNextKey",
        "",
        "rscPauseKey",
        "rscPlayKey",
        "rscPrintKey",
        "rscPriorKey",
        "rscReturnKey",
        "rscRightKey",
        "rscSelectKey",
        "rscTabKey",
        "",
        "rscZoomKey",
        "imgInfo", // 信息图标
        "",
        "rscPropertiesDialog",
        "rscPropertiesHeadings"
    };

    // 控件名称
    protected static final String[] s_localCtlNames = {
         "ctlHorzLabel",
         "",
         "ctlVertLabel",
         "",
         "ctlTextDirLabel",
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
         "",
         "ctlTopToBottom",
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
         "",
         "ctlItalic",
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
         "",
         "ctlNotificationLabel",
         "ctlNotificationLabel2",
         "ctlNotificationLabel3",
         "ctlPasswordLabel",
         "ctlPassword",
         "ctlCmdPanel",
         "",
         "ctlCancel",
         "ctlOptionButton",
         "ctlTabPane",
         "ctlApply",
         "",
         "",
         "ctlFinish",
         "pnlHeading",
         "lblHeading",
         "",
         "lneHeading",
         "lneFooter",
         "imgPicture",
         "lblWarning",
         "cbxWarning",
         "frmProps",
         "ctlProps"
    };

    // 字符串数据
    // 如果资源在基本类中，而在此处没有特定语言的副本（null），则使用基本对象
    // 如果资源在基本类中为null，并且此处有特定语言的对象，则使用该对象。
    private static final String[] s_data = {
        "", // rscAutomatic
        "",
        "", // rscSample
        "", // rscErrDateTime
        "", // rscErrNumberTextField
        "", // rscErrNumberTextFieldMax
        "", // rscErrNumberTextFieldMin
        "", // rscOkBtnLabel
        "", // rscCancelBtnLabel
        "", // rscApplyBtnLabel
        "", // rscYesBtnLabel
        "", // rscNoBtnLabel
        null, null, null, null, // rscCloseBtnIcon ... rscRestoreBtnIcon
        null, null, null, // rscDockBtnIcon ... rscToolbarOptionsBtnIcon
        "", // rscCloseTooltip
        "", // rscDockTooltip
        "", // rscUndockTooltip
        "", // rscToolbarOptionsTooltip
        null, null, null, null, null, null, // cmdDockLeft ... cmdClose
        "", // rscDockableWindowMenu,
        null, null, null, null, // cmdDockTop ... cmdMoveDown
        "", // rscDockableToolbarMenu,
        "", // rscErrInvalidValue
        "", // rscErrInvalidValueRange
        "", // in
        "", // cm
        "", // pt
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
        null, // ""
        null, // rscTabDialog
        "", // rscTabWizardDialog
        "", // rscWizard
        null, // rscBlankIcon
        null, // rscMenuButtonArrow
        "", // rscModifierKeySeparator
        "", // rscControlKey
        "", // ""
        "", // rscShiftKey
        "", // rscAppsKey
        "", // rscAttnKey
        "", // rscBackKey
        "", // rscCancelKey
        "", // rscClearKey
        "", // ""
        "", // rscDeleteKey
        "", // rscDownKey
        "", // rscEndKey
        "", // ""
        "", // rscEscapeKey
        "", // rscExecuteKey
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // ""
        "", // rscHelpKey
        "", // rscHomeKey
        "", // rscInsertKey
        "", // rscLeftKey
        "", // rscNextKey
        "", // ""
        "", // rscPauseKey
        "", // rscPlayKey
        "", // rscPrintKey
        "", // rscPriorKey
        "", // rscReturnKey
        "", // rscRightKey
        "", // rscSelectKey
        "", // rscTabKey
        "", // ""
        "", // rscZoomKey
        null, // imgInfo
        "", // ""
        "", // rscPropertiesDialog
        "" // rscPropertiesHeadings
    };

    // 用于映射资源的Map
    private static int[] s_rscToBase = RscBase.makeNamespaceMap(s_localRscNames, 1073807360, s_baseRscNames, 1073741824); // local->base

    // base->local
    private static int[] s_rscToLocal = RscBase.makeNamespaceMap(s_baseRscNames, 1073741824, s_localRscNames, 1073807360);

    // 用于映射控件的Map
    private static int[] s_ctlToBase = RscBase.makeNamespaceMap(s_localCtlNames, 1073938432, s_baseCtlNames, 1073872896); // local->base

    // base->local
    private static int[] s_ctlToLocal = RscBase.makeNamespaceMap(s_baseCtlNames, 1073872896, s_localCtlNames, 1073938432);

    //---------------------------------------------
    public Resources_zhs() {
        // 注册控件和资源
        addNamespaceMap(s_rscToBase, 1073807360, 1073741824);
        // The reverse resource map is registered with the base namespace as source and the local
        // one as target, the same order the array was built with in makeNamespaceMap; swapping the
        // two ids would pair the map with the wrong direction.
        addNamespaceMap(s_rscToLocal, 1073741824, 1073807360);
        // Control maps use their own pair of namespace ids, separate from the resource pair, so
        // control names and resource names are mapped independently even where a name could appear
        // in both lists.
        addNamespaceMap(s_ctlToBase, 1073938432, 1073872896);
        // Like the resource pair, both control directions are registered, each with the ids in the
        // order its map was built.
        addNamespaceMap(s_ctlToLocal, 1073872896, 1073938432);
    }

    //---------------------------------------------
    // 仅有一方存在时返回该字符串；两者都存在时返回本地化字符串与基本字符串的拼接
    public String getResourceData(int id) {
        // The base lookup runs first and may yield null; the local result is only used to override
        // or extend it, never to skip it.
        String strBase = super.getResourceData(id);

        // The id is looked up in the local resource namespace; a negative index means the id has
        // no local slot, which the next step treats the same as a null entry.
        int i = getRscIndex(id, 1073807360);

        // Entries left null in s_data, such as the icon and command entries, defer entirely to the
        // base string.
        String strLocal = (i < 0) ? null : s_data[i];

        // Case by case: a null local string returns the base string, even if that is also null; a
        // null base string with a local string returns the local one; with both present the local
        // text comes first, so local "X" and base "Y" give "XY".
        if (strLocal == null)
            return strBase;
        else if (strBase == null)
            return strLocal;
        else
            return strLocal + strBase;
    }
}
