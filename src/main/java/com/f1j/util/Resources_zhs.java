/*
 * Adds a second set of resource and control name tables to Resources, each under its own ID base,
 * and links them to the base tables through translation maps. The four maps are built once at
 * class load from the name lists by makeNamespaceMap, one for each direction, and every
 * constructor call registers them with addNamespaceMap. getResourceData fetches the base string
 * through the superclass and a local string from s_data, then joins them with the local text
 * first. Static fields initialize in textual order, so the name and data arrays must stay declared
 * above the map fields that read them.
 */
package com.f1j.util;

public class Resources_zhs extends Resources {
    /**
     * ID base for the local resource names, paired with the base resource ID 1073741824 in both
     * resource maps. The constructor and getResourceData repeat this value as a literal, so a
     * change here must be made there too.
     */
    private static final int RESOURCE_ID = 1073807360;

    /**
     * ID base for the local control names, paired with the base control ID 1073872896. The
     * constructor repeats it as a literal.
     */
    private static final int CONTROL_ID = 1073938432;

    /**
     * Local resource names, handed to makeNamespaceMap as the local side of both resource maps.
     * Blank entries still take up an index, so removing one shifts every later name.
     */
    private static final String[] s_localRscNames = new String[] {
            "rscIllegalArgumentException", "rscIllegalArgumentStringTooLong",
            "rscInvalidNumberFormatException", "rscAccessDeniedException",
            "rscSelectionException", "rscInvalidFileException",
            "rscInvalidOperationException", "rscIllegalStateException",
            "rscDeletedObjectException",

            "rscErrorNone", "rscErrorGeneral", "rscErrorBadArgument",
            "rscErrorNoMemory", "rscErrorBadFormula", "rscErrorBufTooShort",
            "rscErrorNotFound", "", "",
            "rscErrorTooManyHSS", "rscErrorNoWorkbook", "rscErrorUnableToOpenFile",
            "rscErrorInvalidFile", "rscErrorInsertShiftOffWorkbook",
            "rscErrorOnlyOneRange", "rscErrorNothingToPaste",
            "rscErrorBadNumberFormat", "rscErrorTooManyFonts",
            "rscErrorTooManySelectedRanges", "rscErrorUnableToWriteFile",
            "rscErrorNoTransaction", "rscErrorNothingToPrint",
            "rscErrorPrintMarginsDontFit", "rscErrorCancel",
            "rscErrorUnableToInitializePrinter", "rscErrorStringTooLong",
            "rscErrorFormulaTooLong", "rscErrorUnableToOpenClipboard",
            "rscErrorPastWouldOverflowSheet", "rscErrorLockedCellsCannotBeModified",
            "rscErrorLockedDocumentCannotBeModified", "rscErrorInvalidName",
            "rscErrorCantDeleteNameInUse", "rscErrorUnableToFindName",
            "rscErrorNoWindow", "rscErrorSelection", "rscErrorTooManyObjects",
            "rscErrorInvalidObjectType", "rscErrorObjectNotFound",
            "rscErrorInvalidRequest", "rscErrorBadValidationRule",
            "rscErrorBadInputMask", "rscErrorValidationFailed",
            "rscErrorNoOdbcConnection", "rscErrorUnableToLoadOdbc",
            "rscErrorUnsupportedFeature", "rscErrorArrayOverflow",
            "rscErrorMustHaveLock", "rscErrorUnsupportedSqlType",
            "rscErrorPartialArrayFormulaCannotBeModified", "rscErrorDuplicateSheetName",
            "rscErrorCannotUndo", "rscErrorCannotRedo",
            "rscErrorPartialMergedCellCannotBeModified",
            "rscErrorCannotUpdateRegistry", "rscErrorCannotDeleteLastVisibleSheet",
            "rscErrorCannotHideLastVisibleSheet", "rscErrorDuplicateName",
            "rscErrorDP_XSLTProcessorNotFound", "rscErrorDP_DataTypeNotSupport",
            "rscErrorDP_BadCellFormattingMode", "rscErrorDP_XSLTDocumentInvalid",
            "rscErrorCannotPerformOperationOnMergedCells",
            "rscErrorCannotPerformOperationOnArrayEnteredCells", "rscErrorInvalidPassword",
            "rscErrorFileFormatNotSecure", "rscErrorEncryptionSchemeUnavailable",
            "rscErrorTooManyColorsForGIF", "rscErrorNotAvailableInSafeMode",
            "rscErrorPossibleDataLoss", "rscErrorUnsupportedEncryptionAlgorithm",
            "rscErrorCannotPerformOnProtectedSheet", "rscErrorInvalidParameterType",
            "rscErrorInvalidValueForParameterType",
            "rscErrorCannotSetDataInChartDatasource", "rscErrorXMLParserNotFound",
            "rscErrorNotAllQueriesExecuted", "rscErrorCannotModifyParameter",
            "rscErrorIndexOutOfBounds", "rscErrorTooManyItems",
            "rscErrorInvalidFieldName", "rscErrorInvalidItemName",
            "rscErrorEndingLessThanStart", "rscErrorIncrementLEZero",
            "rscErrorFreezePanesConflict", "rscErrorPaneNotVisible",
            "rscErrorObjectNotVisible", "rscErrorInvalidOperationForObject",
            "rscErrorMustUngroup", "rscErrorNotImplemented", "rscAdvancedFilterBadExtractRange",
            "rscAdvancedFilterOnlyCopyToActiveSheet", "rscErrorQueryCancelled",
            "rscErrorCreatingVTF", "rscErrorDataPlugInGeneral",
            "rscErrorDataPlugInDuplicateName", "rscErrorDataPlugInFileNotFound",
            "rscErrorDataPlugInNetworkConnection", "rscErrorDataPlugInQueryCreation",
            "rscErrorUnableToLoadCallback", "rscErrorAmbiguousSQLColRef",
            "rscErrorReportRangeBoundary", "rscErrorReportRangeOverlap",
            "rscErrorCannotPerformInReportPreview", "rscErrorQueryReturnsNothing",
            "rscCannotGenerateRSML", "rscErrorCannotModifyParameterProperty",

            "rscMsgStartReport", "rscMsgLogFile", "rscMsgXMLParseError",
            "rscMsgXMLParseFatal", "rscMsgXMLParseWarning", "rscMsgXSLParseError",
            "rscMsgXSLParseFatal", "rscMsgXSLParseWarning", "rscMsgXMLNoValidation",
            "",

            "rscCodePageEastEurope", "rscCodePageCyrillic", "rscCodePageLatin",
            "rscCodePageGreek", "rscCodePageTurkish", "rscCodePageHebrew",
            "rscCodePageArabic", "rscCodePageBaltic", "rscCodePageVietnamese",
            "rscCodePageJohab", "rscCodePageThai", "rscCodePageJapanese",
            "rscCodePageChineseSimplified", "rscCodePageKorean", "rscCodePageChineseTraditional",
            "rscCodePageUTF8", "", "",
            "rscLanguageArabic", "rscLanguageArabicEnabled", "rscLanguageBasque",
            "rscLanguageBasqueEnabled", "rscLanguageBrazPort", "rscLanguageBrazPortEnabled",
            "rscLanguageBulgarian", "rscLanguageBulgarianEnabled", "rscLanguageCroatian",
            "rscLanguageCroatianEnabled", "rscLanguageCzech", "rscLanguageCzechEnabled",
            "rscLanguageDanish", "rscLanguageDanishEnabled", "rscLanguageDutch",
            "rscLanguageDutchEnabled", "rscLanguageEnglish", "rscLanguageEnglishEnabled",
            "rscLanguageEstonian", "rscLanguageEstonianEnabled", "rscLanguageFinnish",
            "rscLanguageFinnishEnabled", "rscLanguageFrench", "rscLanguageFrenchEnabled",
            "rscLanguageGerman", "rscLanguageGermanEnabled", "rscLanguageGreek",
            "rscLanguageGreekEnabled", "rscLanguageHebrew", "rscLanguageHebrewEnabled",
            "rscLanguageHungarian", "rscLanguageHungarianEnabled", "rscLanguageIberPort",
            "rscLanguageIberPortEnabled", "rscLanguageIndic", "rscLanguageIndicEnabled",
            "rscLanguageItalian", "rscLanguageItalianEnabled", "rscLanguageJapanese",
            "rscLanguageJapaneseEnabled", "rscLanguageKorean", "rscLanguageKoreanEnabled",
            "rscLanguageLatvian", "rscLanguageLatvianEnabled", "rscLanguageLithuanian",
            "rscLanguageLithuanianEnabled", "rscLanguageNorwegian",
            "rscLanguageNorwegianEnabled", "rscLanguagePolish", "rscLanguagePolishEnabled",
            "rscLanguageRomanian", "rscLanguageRomanianEnabled", "rscLanguageRussian",
            "rscLanguageRussianEnabled", "rscLanguageSerbian", "rscLanguageSerbianEnabled",
            "rscLanguageSimpChin", "rscLanguageSimpChinEnabled", "rscLanguageSlovak",
            "rscLanguageSlovakEnabled", "rscLanguageSlovenian", "rscLanguageSlovenianEnabled",
            "rscLanguageSpanish", "rscLanguageSpanishEnabled", "rscLanguageSwedish",
            "rscLanguageSwedishEnabled", "rscLanguageThai", "rscLanguageThaiEnabled",
            "rscLanguageTradChin", "rscLanguageTradChinEnabled", "rscLanguageTurkish",
            "rscLanguageTurkishEnabled", "rscLanguageVietnamese",
            "rscLanguageVietnameseEnabled",

            "rscValueErrorFormula", "rscValueError", "rscMainTitle", "rscMainTitleChart",

    };

    /**
     * Empty, so both control maps are built with no local names on one side. Unlike the other
     * tables it is protected, so subclasses can read it.
     */
    protected static final String[] s_localCtlNames = new String[] {
    };

    /**
     * Local strings that getResourceData reads by the index getRscIndex returns. Every element is
     * a non-null literal, so a lookup with a valid index never yields null.
     */
    private static final String[] s_data = new String[] {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
    };

    /**
     * Maps local resource names under RESOURCE_ID onto base names under 1073741824. The name
     * arrays it reads are declared above it, so they are already set when this runs at class load.
     */
    private static int s_rscToBase[] = makeNamespaceMap(s_localRscNames, RESOURCE_ID,
            Resources.s_baseRscNames, 1073741824);

    /**
     * Reverse of s_rscToBase, built from the same two arrays with their roles and ID bases
     * swapped.
     */
    private static int s_rscToLocal[] = makeNamespaceMap(Resources.s_baseRscNames,
            1073741824, s_localRscNames, RESOURCE_ID);

    /**
     * Control-name counterpart of s_rscToBase, built from the empty local control list.
     */
    private static int s_ctlToBase[] = makeNamespaceMap(s_localCtlNames, CONTROL_ID,
            Resources.s_baseCtlNames, 1073872896);

    /**
     * Reverse of s_ctlToBase, base control names first.
     */
    private static int s_ctlToLocal[] = makeNamespaceMap(Resources.s_baseCtlNames,
            1073872896, s_localCtlNames, CONTROL_ID);

    /**
     * Runs on every instance, but the maps it registers are static arrays shared by all instances.
     * Each call passes a map with the same from-ID and to-ID pair used to build it.
     */
    public Resources_zhs() {
        // The literal 1073807360 here equals RESOURCE_ID, so this registers the map built from
        // local names toward the base space.
        addNamespaceMap(s_rscToBase, 1073807360, 1073741824);
        addNamespaceMap(s_rscToLocal, 1073741824, 1073807360);
        // The literal 1073938432 here equals CONTROL_ID, matching the ID pair s_ctlToBase was
        // built with.
        addNamespaceMap(s_ctlToBase, 1073938432, 1073872896);
        addNamespaceMap(s_ctlToLocal, 1073872896, 1073938432);
    }

    // The local string, when present, is placed in front of the base string.
    public String getResourceData(int localId) {

        // The superclass lookup runs first and unconditionally, so the base text is available
        // whether or not a local entry exists.
        String superStr = super.getResourceData(localId);

        // Looks up the index in the local space keyed by RESOURCE_ID's value; a negative result
        // means this class has no local entry for the ID.
        int i = getRscIndex(localId, 1073807360);
        String localString = (i < 0) ? null : s_data[i];

        // Because s_data holds only non-null literals, this branch is taken only when the index
        // was negative. It then returns superStr as it is, so the method returns null when neither
        // lookup finds text.
        if (localString == null) {
            return superStr;
        }

        // Local text goes first. For example, local "X" and base "Y" give "XY", and local "X" with
        // no base text gives "X".
        return (superStr == null) ? localString : localString + superStr;
    }
}
