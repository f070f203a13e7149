/*
 * Maps integer resource ids to base strings and supplies one Resources object per UI locale. Each
 * public int constant is an id, and s_data and s_baseRscNames are laid out so that the entry at
 * position (id minus rscIllegalArgumentException) belongs to that id; getResourceData reads s_data
 * that way. getResources looks first at the Group's own locale objects and then at a shared
 * LocaleObjCache, which it guards by synchronizing on it. When both miss, it builds a localized
 * instance through s_uiClassGroup and registers it in both places. The lockAndGetResources
 * variants wrap that lookup in the Group's getLock and releaseLock calls.
 */
package com.f1j.util;

/**
* Holds the base resource strings. A localized instance is created for
* each UI locale and cached.
*/

public class Resources extends RscBase implements RscBase.UIClassGroup
{
   /**
    * Ids start here and rise by exactly one per constant, with no gaps, through rscMainTitleChart.
    * This first value is also the base that getResourceData passes to getRscIndex; in hexadecimal
    * it is 0x40000000, the value shown in the first s_data banner. These are compile-time
    * constants, so Java inlines them into any class that reads them, and changing a value means
    * recompiling those classes too. Appending a new id keeps every existing position stable.
    * Inserting one in the middle would require renumbering every later constant and moving the
    * entries of both s_data and the name list with them.
    */
   public final static int rscIllegalArgumentException           = 1073741824;

   /**
    * Offset 1 from the base, so s_data[1] and position 1 of the name list belong to this id. Every
    * later constant follows the same rule: subtract 1073741824 to get its array position.
    */
   public final static int rscIllegalArgumentStringTooLong       = 1073741825;

   public final static int rscInvalidNumberFormatException       = 1073741826;

   public final static int rscAccessDeniedException              = 1073741827;

   public final static int rscSelectionException                 = 1073741828;

   public final static int rscInvalidFileException               = 1073741829;

   public final static int rscInvalidOperationException          = 1073741830;

   public final static int rscIllegalStateException              = 1073741831;

   public final static int rscDeletedObjectException             = 1073741832;

   /**
    * 1073741833 minus 1073741824 is 9, so this id reads s_data[9], the entry bannered 0x40000009.
    * The error block begins here and runs without a break up to
    * rscErrorCannotModifyParameterProperty.
    */
   public final static int rscErrorNone                          = 1073741833;

   /**
    * Offset 10, written 0x4000000A in the banner. getResourceData works through it like this:
    * 1073741834 minus the base is 10, and s_data[10] is the string returned for it.
    */
   public final static int rscErrorGeneral                       = 1073741834;

   public final static int rscErrorBadArgument                   = 1073741835;

   public final static int rscErrorNoMemory                      = 1073741836;

   public final static int rscErrorBadFormula                    = 1073741837;

   public final static int rscErrorBufTooShort                   = 1073741838;

   public final static int rscErrorNotFound                      = 1073741839;

   /**
    * This constant sits at offset 16 (0x10), and the next one at offset 17. In the name list built
    * by the static block, these two positions carry the constant name only in a trailing comment.
    * They still take up their slots, which keeps rscErrorTooManyHSS at position 18 and every later
    * name aligned with its id.
    */
   public final static int rscErrorBadRC                         = 1073741840;
   /**
    * Offset 17 (0x11). Removing either this constant or the one above it without also removing its
    * s_data entry and its name-list slot would shift every later lookup by one.
    */
   public final static int rscErrorBadHSS                        = 1073741841;

   public final static int rscErrorTooManyHSS                    = 1073741842;

   public final static int rscErrorNoWorkbook                    = 1073741843;

   public final static int rscErrorUnableToOpenFile              = 1073741844;

   public final static int rscErrorInvalidFile                   = 1073741845;

   public final static int rscErrorInsertShiftOffWorkbook        = 1073741846;

   public final static int rscErrorOnlyOneRange                  = 1073741847;

   public final static int rscErrorNothingToPaste                = 1073741848;

   public final static int rscErrorBadNumberFormat               = 1073741849;

   public final static int rscErrorTooManyFonts                  = 1073741850;

   public final static int rscErrorTooManySelectedRanges         = 1073741851;

   public final static int rscErrorUnableToWriteFile             = 1073741852;

   public final static int rscErrorNoTransaction                 = 1073741853;

   public final static int rscErrorNothingToPrint                = 1073741854;

   public final static int rscErrorPrintMarginsDontFit           = 1073741855;

   public final static int rscErrorCancel                        = 1073741856;

   public final static int rscErrorUnableToInitializePrinter     = 1073741857;

   public final static int rscErrorStringTooLong                 = 1073741858;

   public final static int rscErrorFormulaTooLong                = 1073741859;

   public final static int rscErrorUnableToOpenClipboard         = 1073741860;

   public final static int rscErrorPastWouldOverflowSheet        = 1073741861;

   public final static int rscErrorLockedCellsCannotBeModified   = 1073741862;

   /**
    * Offset 39 (0x27). The long name is only an identifier; callers use the int value, and that
    * value alone decides which s_data entry they get.
    */
   public final static int rscErrorLockedDocumentCannotBeModified = 1073741863;

   public final static int rscErrorInvalidName                   = 1073741864;

   public final static int rscErrorCantDeleteNameInUse           = 1073741865;

   public final static int rscErrorUnableToFindName              = 1073741866;

   public final static int rscErrorNoWindow                      = 1073741867;

   public final static int rscErrorSelection                     = 1073741868;

   public final static int rscErrorTooManyObjects                = 1073741869;

   public final static int rscErrorInvalidObjectType             = 1073741870;

   public final static int rscErrorObjectNotFound                = 1073741871;

   public final static int rscErrorInvalidRequest                = 1073741872;

   public final static int rscErrorBadValidationRule             = 1073741873;

   public final static int rscErrorBadInputMask                  = 1073741874;

   public final static int rscErrorValidationFailed              = 1073741875;

   public final static int rscErrorNoOdbcConnection              = 1073741876;

   public final static int rscErrorUnableToLoadOdbc              = 1073741877;

   public final static int rscErrorUnsupportedFeature            = 1073741878;

   public final static int rscErrorArrayOverflow                 = 1073741879;

   public final static int rscErrorMustHaveLock                  = 1073741880;

   public final static int rscErrorUnsupportedSqlType            = 1073741881;

   /**
    * Offset 58 (0x3A). The constant names and the s_data banners have to spell the same id at the
    * same position. The banner text is only a comment, so the compiler checks neither the spelling
    * nor the order.
    */
   public final static int rscErrorPartialArrayFormulaCannotBeModified = 1073741882;

   public final static int rscErrorDuplicateSheetName            = 1073741883;

   public final static int rscErrorCannotUndo                    = 1073741884;

   public final static int rscErrorCannotRedo                    = 1073741885;

   public final static int rscErrorPartialMergedCellCannotBeModified = 1073741886;

   public final static int rscErrorCannotUpdateRegistry          = 1073741887;

   /**
    * Offset 64, shown as 0x40000040 in its s_data banner. That banner is the halfway-style check a
    * maintainer can use: the low hex digits of the banner equal the array position.
    */
   public final static int rscErrorCannotDeleteLastVisibleSheet   = 1073741888;

   public final static int rscErrorCannotHideLastVisibleSheet    = 1073741889;

   public final static int rscErrorDuplicateName                 = 1073741890;

   public final static int rscErrorDP_XSLTProcessorNotFound      = 1073741891;

   public final static int rscErrorDP_DataTypeNotSupport         = 1073741892;

   public final static int rscErrorDP_BadCellFormattingMode      = 1073741893;

   public final static int rscErrorDP_XSLTDocumentInvalid        = 1073741894;

   public final static int rscErrorCannotPerformOperationOnMergedCells = 1073741895;

   public final static int rscErrorCannotPerformOperationOnArrayEnteredCells = 1073741896;

   public final static int rscErrorInvalidPassword               = 1073741897;

   public final static int rscErrorFileFormatNotSecure           = 1073741898;

   public final static int rscErrorEncryptionSchemeUnavailable   = 1073741899;

   public final static int rscErrorTooManyColorsForGIF           = 1073741900;

   public final static int rscErrorNotAvailableInSafeMode        = 1073741901;

   public final static int rscErrorPossibleDataLoss              = 1073741902;

   public final static int rscErrorUnsupportedEncryptionAlgorithm = 1073741903;

   public final static int rscErrorCannotPerformOnProtectedSheet = 1073741904;

   public final static int rscErrorInvalidParameterType          = 1073741905;

   public final static int rscErrorInvalidValueForParameterType  = 1073741906;

   public final static int rscErrorCannotSetDataInChartDatasource = 1073741907;

   public final static int rscErrorXMLParserNotFound             = 1073741908;

   public final static int rscErrorNotAllQueriesExecuted         = 1073741909;

   public final static int rscErrorCannotModifyParameter         = 1073741910;

   /**
    * Offset 87 (0x57). getResourceData does no bounds check of its own beyond the negative-index
    * test, so it relies on every id up to the last constant having a real s_data entry.
    */
   public final static int rscErrorIndexOutOfBounds              = 1073741911;

   public final static int rscErrorTooManyItems                  = 1073741912;

   public final static int rscErrorInvalidFieldName              = 1073741913;

   public final static int rscErrorInvalidItemName               = 1073741914;

   public final static int rscErrorEndingLessThanStart           = 1073741915;

   public final static int rscErrorIncrementLEZero               = 1073741916;

   public final static int rscErrorFreezePanesConflict           = 1073741917;

   public final static int rscErrorPaneNotVisible                = 1073741918;

   public final static int rscErrorObjectNotVisible              = 1073741919;

   public final static int rscErrorInvalidOperationForObject     = 1073741920;

   public final static int rscErrorMustUngroup                   = 1073741921;

   public final static int rscErrorNotImplemented                = 1073741922;

   /**
    * The name has no Error prefix, but the value still continues the error sequence at offset 99
    * (0x63). Lookup depends only on the number, so the prefix has no effect on where the string is
    * found.
    */
   public final static int rscAdvancedFilterBadExtractRange      = 1073741923;

   public final static int rscAdvancedFilterOnlyCopyToActiveSheet = 1073741924;

   public final static int rscErrorQueryCancelled                = 1073741925;

   public final static int rscErrorCreatingVTF                   = 1073741926;

   public final static int rscErrorDataPlugInGeneral             = 1073741927;

   public final static int rscErrorDataPlugInDuplicateName       = 1073741928;

   public final static int rscErrorDataPlugInFileNotFound        = 1073741929;

   public final static int rscErrorDataPlugInNetworkConnection   = 1073741930;

   public final static int rscErrorDataPlugInQueryCreation       = 1073741931;

   public final static int rscErrorUnableToLoadCallback          = 1073741932;

   public final static int rscErrorAmbiguousSQLColRef            = 1073741933;

   public final static int rscErrorReportRangeBoundary           = 1073741934;

   public final static int rscErrorReportRangeOverlap            = 1073741935;

   public final static int rscErrorCannotPerformInReportPreview  = 1073741936;

   public final static int rscErrorQueryReturnsNothing           = 1073741937;

   /**
    * Offset 114 (0x72). Like the advanced-filter ids, it has a different prefix from its
    * neighbours but keeps the same one-step numbering.
    */
   public final static int rscCannotGenerateRSML                 = 1073741938;

   /**
    * Offset 115 (0x73), the last id before the log-message block. The next constant continues at
    * 116 with no gap, so the blocks are separate only by comment, not by numbering.
    */
   public final static int rscErrorCannotModifyParameterProperty = 1073741939;

/************************************Log Messages*************************/

   public final static int rscMsgStartReport                     = 1073741940;
   /**
    * rscMsgStartReport takes offset 116 (0x74), so this id is 117 (0x75), and s_data[117] is its
    * string. The log-message ids share the same arrays and the same lookup as the error ids.
    */
   public final static int rscMsgLogFile                         = 1073741941;
   public final static int rscMsgXMLParseError                   = 1073741942;
   public final static int rscMsgXMLParseFatal                   = 1073741943;
   public final static int rscMsgXMLParseWarning                 = 1073741944;
   public final static int rscMsgXSLParseError                   = 1073741945;
   public final static int rscMsgXSLParseFatal                   = 1073741946;
   public final static int rscMsgXSLParseWarning                 = 1073741947;
   public final static int rscMsgXMLNoValidation                 = 1073741948;
   /**
    * Offset 125 (0x7D), the last log message. Its slot in the name list holds its name only in a
    * trailing comment, but the slot is still counted, so the code-page names that follow start at
    * 126.
    */
   public final static int rscMsgXMLNoSchema                     = 1073741949;

/************************************Code Page Names*************************/

   public final static int rscCodePageEastEurope                 = 1073741950;

   /**
    * The code-page block starts at offset 126 with rscCodePageEastEurope, so this one is 127
    * (0x7F). Its banner in s_data is the last one with a 0x4000007_ value before the run continues
    * at 0x40000080.
    */
   public final static int rscCodePageCyrillic                   = 1073741951;

   public final static int rscCodePageLatin                      = 1073741952;

   public final static int rscCodePageGreek                      = 1073741953;

   public final static int rscCodePageTurkish                    = 1073741954;

   public final static int rscCodePageHebrew                     = 1073741955;

   public final static int rscCodePageArabic                     = 1073741956;

   public final static int rscCodePageBaltic                     = 1073741957;

   public final static int rscCodePageVietnamese                 = 1073741958;

   public final static int rscCodePageJohab                      = 1073741959;

   public final static int rscCodePageThai                       = 1073741960;

   public final static int rscCodePageJapanese                   = 1073741961;

   public final static int rscCodePageChineseSimplified          = 1073741962;

   public final static int rscCodePageKorean                     = 1073741963;

   public final static int rscCodePageChineseTraditional         = 1073741964;

   /**
    * Offset 141 (0x8D). The three Unicode-related code-page ids occupy 141 to 143 and close the
    * code-page block.
    */
   public final static int rscCodePageUTF8                       = 1073741965;

   /**
    * Offset 142 (0x8E). In the name list, positions 142 and 143 carry their constant names only in
    * trailing comments, but each still fills one slot.
    */
   public final static int rscCodePageUTF16LE                    = 1073741966;

   /**
    * Offset 143 (0x8F), the last code-page id. The language block picks up at 144 with
    * rscLanguageArabic.
    */
   public final static int rscCodePageUTF16BE                    = 1073741967;


   /**************************Language Names****************************/

   public final static int rscLanguageArabic                     = 1073741968;
   /**
    * Language ids come in adjacent pairs. The plain name sits at an even offset and its Enabled
    * variant at the next odd one, from rscLanguageArabic at 144 (0x90) up to
    * rscLanguageVietnameseEnabled at 217 (0xD9). This one is 145, paired with Arabic at 144.
    */
   public final static int rscLanguageArabicEnabled              = 1073741969;
   public final static int rscLanguageBasque                     = 1073741970;
   public final static int rscLanguageBasqueEnabled              = 1073741971;
   public final static int rscLanguageBrazPort                   = 1073741972;
   public final static int rscLanguageBrazPortEnabled            = 1073741973;
   public final static int rscLanguageBulgarian                  = 1073741974;
   public final static int rscLanguageBulgarianEnabled           = 1073741975;
   public final static int rscLanguageCroatian                   = 1073741976;
   public final static int rscLanguageCroatianEnabled            = 1073741977;
   public final static int rscLanguageCzech                      = 1073741978;
   public final static int rscLanguageCzechEnabled               = 1073741979;
   public final static int rscLanguageDanish                     = 1073741980;
   public final static int rscLanguageDanishEnabled              = 1073741981;
   public final static int rscLanguageDutch                      = 1073741982;
   public final static int rscLanguageDutchEnabled               = 1073741983;
   /**
    * Worked pair: 1073741984 minus 1073741824 gives 160 (0xA0) for this id, and
    * rscLanguageEnglishEnabled below it is 161 (0xA1). The s_data banners for the two show the
    * same pair of hex values.
    */
   public final static int rscLanguageEnglish                    = 1073741984;
   public final static int rscLanguageEnglishEnabled             = 1073741985;
   public final static int rscLanguageEstonian                   = 1073741986;
   public final static int rscLanguageEstonianEnabled            = 1073741987;
   public final static int rscLanguageFinnish                    = 1073741988;
   public final static int rscLanguageFinnishEnabled             = 1073741989;
   public final static int rscLanguageFrench                     = 1073741990;
   public final static int rscLanguageFrenchEnabled              = 1073741991;
   public final static int rscLanguageGerman                     = 1073741992;
   public final static int rscLanguageGermanEnabled              = 1073741993;
   public final static int rscLanguageGreek                      = 1073741994;
   public final static int rscLanguageGreekEnabled               = 1073741995;
   public final static int rscLanguageHebrew                     = 1073741996;
   public final static int rscLanguageHebrewEnabled              = 1073741997;
   public final static int rscLanguageHungarian                  = 1073741998;
   public final static int rscLanguageHungarianEnabled           = 1073741999;
   /**
    * Offset 176 (0xB0). The pairs are in alphabetical order of the plain name, and this pattern
    * continues in both s_data and the name list, so any pair added in the middle would renumber
    * every language after it.
    */
   public final static int rscLanguageIberPort                   = 1073742000;
   public final static int rscLanguageIberPortEnabled            = 1073742001;
   public final static int rscLanguageIndic                      = 1073742002;
   public final static int rscLanguageIndicEnabled               = 1073742003;
   public final static int rscLanguageItalian                    = 1073742004;
   public final static int rscLanguageItalianEnabled             = 1073742005;
   public final static int rscLanguageJapanese                   = 1073742006;
   public final static int rscLanguageJapaneseEnabled            = 1073742007;
   public final static int rscLanguageKorean                     = 1073742008;
   public final static int rscLanguageKoreanEnabled              = 1073742009;
   public final static int rscLanguageLatvian                    = 1073742010;
   public final static int rscLanguageLatvianEnabled             = 1073742011;
   public final static int rscLanguageLithuanian                 = 1073742012;
   public final static int rscLanguageLithuanianEnabled          = 1073742013;
   public final static int rscLanguageNorwegian                  = 1073742014;
   public final static int rscLanguageNorwegianEnabled           = 1073742015;
   public final static int rscLanguagePolish                     = 1073742016;
   public final static int rscLanguagePolishEnabled              = 1073742017;
   public final static int rscLanguageRomanian                   = 1073742018;
   public final static int rscLanguageRomanianEnabled            = 1073742019;
   public final static int rscLanguageRussian                    = 1073742020;
   public final static int rscLanguageRussianEnabled             = 1073742021;
   public final static int rscLanguageSerbian                    = 1073742022;
   public final static int rscLanguageSerbianEnabled             = 1073742023;
   public final static int rscLanguageSimpChin                   = 1073742024;
   public final static int rscLanguageSimpChinEnabled            = 1073742025;
   public final static int rscLanguageSlovak                     = 1073742026;
   public final static int rscLanguageSlovakEnabled              = 1073742027;
   public final static int rscLanguageSlovenian                  = 1073742028;
   public final static int rscLanguageSlovenianEnabled           = 1073742029;
   public final static int rscLanguageSpanish                    = 1073742030;
   public final static int rscLanguageSpanishEnabled             = 1073742031;
   public final static int rscLanguageSwedish                    = 1073742032;
   public final static int rscLanguageSwedishEnabled             = 1073742033;
   public final static int rscLanguageThai                       = 1073742034;
   public final static int rscLanguageThaiEnabled                = 1073742035;
   public final static int rscLanguageTradChin                   = 1073742036;
   public final static int rscLanguageTradChinEnabled            = 1073742037;
   public final static int rscLanguageTurkish                    = 1073742038;
   public final static int rscLanguageTurkishEnabled             = 1073742039;
   public final static int rscLanguageVietnamese                 = 1073742040;
   /**
    * Offset 217 (0xD9), the last language id and the end of the even/odd pairing. The two
    * value-error ids continue at 218.
    */
   public final static int rscLanguageVietnameseEnabled          = 1073742041;


   /**
    * Offset 218 (0xDA). It follows the language block directly in the constants, in s_data, and in
    * the name list.
    */
   public final static int rscValueErrorFormula                  = 1073742042;

   /**
    * Offset 219 (0xDB). The two window-title ids below take 220 and 221, so s_data ends with the
    * rscMainTitleChart entry at position 221 (0x400000DD).
    */
   public final static int rscValueError                         = 1073742043;

   /**
    * The resource for the main Window title.
    */
   public final static int rscMainTitle                          = 1073742044;

   /**
    * The resource for the main Window title when viewing a chart.
    */
   public final static int rscMainTitleChart                     = 1073742045;

      
   /**************** END BASE STRINGS***********************/


   protected static final String s_baseRscNames[];

   /**
    * Assigned only in the static initializer, like s_baseRscNames. Both are final, so that block
    * is the only place that can set them. Both are protected and static, so subclasses can read
    * them without an instance.
    */
   protected static final String s_baseCtlNames[];

   /**
    * Holds the base strings, one per id in id order. The banner above each entry names the
    * constant and its hex id, and getResourceData indexes this array directly. The array is
    * private and static, so every base Resources instance reads the same array, whatever LCID it
    * was cached under. The final entry, for rscMainTitleChart, has to stay at position 221 to
    * match its id.
    */
   private final static String[] s_data =
   {
      /************************ rscIllegalArgumentException         0x40000000 *************************/
      "", 
      /************************ rscIllegalArgumentStringTooLong     0x40000001 *************************/
      "", 
      /************************ rscInvalidNumberFormatException     0x40000002 *************************/
      "", 
      /************************ rscAccessDeniedException            0x40000003 *************************/
      "", 
      /************************ rscSelectionException               0x40000004 *************************/
      "", 
      /************************ rscInvalidFileException             0x40000005 *************************/
      "", 
      /************************ rscInvalidOperationException        0x40000006 *************************/
      "", 
      /************************ rscIllegalStateException            0x40000007 *************************/
      "", 
      /************************ rscDeletedObjectException           0x40000008 *************************/
      "", 
      /************************ rscErrorNone                        0x40000009 *************************/
      "", 
      /************************ rscErrorGeneral                     0x4000000A *************************/
      "", 
      /************************ rscErrorBadArgument                 0x4000000B *************************/
      "", 
      /************************ rscErrorNoMemory                    0x4000000C *************************/
      "", 
      /************************ rscErrorBadFormula                  0x4000000D *************************/
      "", 
      /************************ rscErrorBufTooShort                 0x4000000E *************************/
      "", 
      /************************ rscErrorNotFound                    0x4000000F *************************/
      "", 
      /************************ rscErrorBadRC                       0x40000010 *************************/
      "", 
      /************************ rscErrorBadHSS                      0x40000011 *************************/
      "", 
      /************************ rscErrorTooManyHSS                  0x40000012 *************************/
      "", 
      /************************ rscErrorNoWorkbook                  0x40000013 *************************/
      "", 
      /************************ rscErrorUnableToOpenFile            0x40000014 *************************/
      "", 
      /************************ rscErrorInvalidFile                 0x40000015 *************************/
      "", 
      /************************ rscErrorInsertShiftOffWorkbook      0x40000016 *************************/
      "", 
      /************************ rscErrorOnlyOneRange                0x40000017 *************************/
      "", 
      /************************ rscErrorNothingToPaste              0x40000018 *************************/
      "", 
      /************************ rscErrorBadNumberFormat             0x40000019 *************************/
      "", 
      /************************ rscErrorTooManyFonts                0x4000001A *************************/
      "", 
      /************************ rscErrorTooManySelectedRanges       0x4000001B *************************/
      "", 
      /************************ rscErrorUnableToWriteFile           0x4000001C *************************/
      "", 
      /************************ rscErrorNoTransaction               0x4000001D *************************/
      "", 
      /************************ rscErrorNothingToPrint              0x4000001E *************************/
      "", 
      /************************ rscErrorPrintMarginsDontFit         0x4000001F *************************/
      "", 
      /************************ rscErrorCancel                      0x40000020 *************************/
      "", 
      /************************ rscErrorUnableToInitializePrinter   0x40000021 *************************/
      "", 
      /************************ rscErrorStringTooLong               0x40000022 *************************/
      "", 
      /************************ rscErrorFormulaTooLong              0x40000023 *************************/
      "", 
      /************************ rscErrorUnableToOpenClipboard       0x40000024 *************************/
      "", 
      /************************ rscErrorPastWouldOverflowSheet      0x40000025 *************************/
      "", 
      /************************ rscErrorLockedCellsCannotBeModified 0x40000026 *************************/
      "", 
      /************************ rscErrorLockedDocumentCannotBeModified 0x40000027 *************************/
      "", 
      /************************ rscErrorInvalidName                 0x40000028 *************************/
      "", 
      /************************ rscErrorCantDeleteNameInUse         0x40000029 *************************/
      "", 
      /************************ rscErrorUnableToFindName            0x4000002A *************************/
      "", 
      /************************ rscErrorNoWindow                    0x4000002B *************************/
      "", 
      /************************ rscErrorSelection                   0x4000002C *************************/
      "", 
      /************************ rscErrorTooManyObjects              0x4000002D *************************/
      "", 
      /************************ rscErrorInvalidObjectType           0x4000002E *************************/
      "", 
      /************************ rscErrorObjectNotFound              0x4000002F *************************/
      "", 
      /************************ rscErrorInvalidRequest              0x40000030 *************************/
      "", 
      /************************ rscErrorBadValidationRule           0x40000031 *************************/
      "",	
      /************************ rscErrorBadInputMask                0x40000032 *************************/
      "",	
      /************************ rscErrorValidationFailed            0x40000033 *************************/
      "",	
      /************************ rscErrorNoOdbcConnection            0x40000034 *************************/
      "",
      /************************ rscErrorUnableToLoadOdbc            0x40000035 *************************/
      "", 	
      /************************ rscErrorUnsupportedFeature          0x40000036 *************************/
      "", 	
      /************************ rscErrorArrayOverflow               0x40000037 *************************/
      "",	
      /************************ rscErrorMustHaveLock                0x40000038 *************************/
      "",
      /************************ rscErrorUnsupportedSqlType          0x40000039 *************************/
      "",
      /************************ rscErrorPartialArrayFormulaCannotBeModified 0x4000003A *************/
      "",
      /************************ rscErrorDuplicateSheetName          0x4000003B  ********************/
      "",
      /************************ rscErrorCannotUndo                  0x4000003C  ********************/
      "",
      /************************ rscErrorCannotRedo                  0x4000003D  ********************/
      "",
      /************************ rscErrorPartialMergedCellCannotBeModified 0x4000003E  ********************/
      "",
      /************************ rscErrorCannotUpdateRegistry        0x4000003F  ********************/
      "",
      /************************ rscErrorCannotDeleteLastVisibleSheet  0x40000040 ********************/
      "" ,
      /************************ rscErrorCannotHideLastVisibleSheet  0x40000041 ********************/
      "",
      /************************ rscErrorDuplicateName               0x40000042 ********************/
      "",
      /************************ rscErrorDP_XSLTProcessorNotFound           0x40000043 ********************/
      "",
      /************************ rscErrorDP_DataTypeNotSupport              0x40000044 ********************/
      "",
      /************************ rscErrorDP_BadCellFormattingMode           0x40000045 ********************/
      "",
      /************************ rscErrorDP_XSLTDocumentInvalid            0x40000046 ********************/
      "",
      /************************ rscErrorCannotPerformOperationOnMergedCells 0x40000047 ********************/
      "",
      /************************ rscErrorCannotPerformOperationOnArrayEnteredCells 0x40000048 ********************/
      "",
      /************************ rscErrorInvalidPassword 0x40000049 ********************/
      "",
      /************************ rscErrorFileFormatNotSecure 0x4000004A ********************/
      "",
      /************************ rscErrorEncryptionSchemeUnavailable 0x4000004B ********************/
      "",
      /************************ rscErrorTooManyColorsForGIF 0x4000004C ********************/
      "",
      /************************ rscErrorNotAvailableInSafeMode 0x4000004D ********************/
      "",
      /************************ rscErrorPossibleDataLoss 0x4000004E ********************/
      "",
      /************************ rscErrorUnsupportedEncryptionAlgorithm 0x4000004F ********************/
      "",
      /************************ rscErrorCannotPerformOnProtectedSheet 0x40000050 ********************/
      "",
      /************************ rscErrorInvalidParameterType 0x40000051 ********************/
      "",
      /************************ rscErrorInvalidValueForParameterType 0x40000052 ******************/
      "",
      /************************ rscErrorCannotSetDataInChartDatasource 0x40000053 ******************/
      "",
      /************************ rscErrorXMLParserNotFound 0x40000054 ******************/
      "",
      /************************ rscErrorNotAllQueriesExecuted 0x40000055 ******************/
      "",
      /************************ rscErrorCannotModifyParameter 0x40000056 ******************/
      "",
      /************************ rscErrorIndexOutOfBounds 0x40000057 ******************/
      "",
      /************************ rscErrorTooManyItems 0x40000058 ******************/
      "",
      /************************ rscErrorInvalidFieldName 0x40000059 ******************/
      "",
      /************************ rscErrorInvalidItemName 0x4000005A ******************/
      "",
      /************************ rscErrorEndingLessThanStart 0x4000005B ******************/
      "",
      /************************ rscErrorIncrementLEZero 0x4000005C ******************/
      "",
      /************************ rscErrorFreezePanesConflict 0x4000005D ******************/
      "",
      /************************ rscErrorPaneNotVisible 0x4000005E ******************/
      "",
      /************************ rscErrorObjectNotVisible 0x4000005F ******************/
      "",
      /************************ rscErrorInvalidOperationForObject 0x40000060 ******************/
      "",
      /************************ rscErrorMustUngroup 0x40000061 ******************/
      "",
      /************************ rscErrorNotImplemented 0x40000062 ******************/
      "",
      /************************ rscAdvancedFilterBadExtractRange 0x40000063 ******************/
      "",
      /************************ rscAdvancedFilterOnlyCopyToActiveSheet 0x40000064 ******************/
      "",
      /************************ rscErrorQueryCancelled 0x40000065 ******************/
      "",
      /************************ rscErrorCreatingVTF 0x40000066 ******************/
      "",
      /************************ rscErrorDataPlugInGeneral 0x40000067 ******************/
      "",
      /************************ rscErrorDataPlugInDuplicateName 0x40000068 ******************/
      "",
      /************************ rscErrorDataPlugInFileNotFound 0x40000069 ******************/
      "",
      /************************ rscErrorDataPlugInNetworkConnection 0x4000006A ******************/
      "",
      /************************ rscErrorDataPlugInQueryCreation 0x4000006B ******************/
      "",
      /************************ rscErrorUnableToLoadCallback    0x4000006C ******************/
      "",
      /************************ rscErrorAmbiguousSQLColRef    0x4000006D ******************/
      "",
      /************************ rscErrorReportRangeBoundary    0x4000006E ******************/
      "",
      /************************ rscErrorReportRangeOverlap    0x4000006F ******************/
      "",
      /************************ rscErrorCannotPerformInReportPreview    0x40000070 ******************/
      "",
      /************************ rscErrorQueryReturnsNothing 0x40000071 ******************/
      "",
      /************************ rscCannotGenerateRSML 0x40000072 ******************/
      "",
      /************************ rscErrorCannotModifyParameterProperty 0x40000073 ******************/
      "",

      /****** Log messages ******/
      /************************ rscMsgStartReport         0x40000074 ******************/
      "",
      /************************ rscMsgLogFile 0x40000075 ******************/
      "",
      /************************ rscMsgXMLParseError 0x40000076 ******************/
      "",
      /************************ rscMsgXMLParseFatal 0x40000077 ******************/
      "",
      /************************ rscMsgXMLParseWarning 0x40000078 ******************/
      "",
      /************************ rscMsgXSLParseError 0x40000079 ******************/
      "",
      /************************ rscMsgXSLParseFatal 0x4000007A ******************/
      "",
      /************************ rscMsgXSLParseWarning 0x4000007B ******************/
      "",
      /************************ rscMsgXMLNoValidation 0x4000007C ******************/
      "",
      /************************ rscMsgXMLNoSchema 0x4000007D  ******************/
      "",

      /************************** rscCodePageEastEurope 0x4000007E ***********************/
      "",

      /************************** rscCodePageCyrillic 0x4000007F ***********************/
      "",

      /************************** rscCodePageLatin    0x40000080 ***********************/
      "",

      /************************** rscCodePageGreek    0x40000081 ***********************/
      "",

      /************************** rscCodePageTurkish  0x40000082 ***********************/
      "",

      /************************** rscCodePageHebrew   0x40000083 ***********************/
      "",

      /************************** rscCodePageArabic   0x40000084 ***********************/
      "",

      /************************** rscCodePageBaltic   0x40000085 ***********************/
      "",

      /************************** rscCodePageVietnamese   0x40000086 ***********************/
      "",

      /************************** rscCodePageJohab   0x40000087 ***********************/
      "",

      /************************** rscCodePageThai   0x40000088 ***********************/
      "",

      /************************** rscCodePageJapanese 0x40000089 ***********************/
      "",

      /************************** rscCodePageChineseSimplified 0x4000008A ***********************/
      "",

      /************************** rscCodePageKorean 0x4000008B ***********************/
      "",

      /************************** rscCodePageChineseTraditional 0x4000008C ***********************/
      "",

      /************************** rscCodePageUTF8 0x4000008D ***********************/
      "",

      /************************** rscCodePageUTF16LE 0x4000008E ***********************/
      "",

      /************************** rscCodePageUTF16BE 0x4000008F ***********************/
      "",

      /************************** Language Names *******************************/
      /************************************** rscLanguageArabic                 0x40000090 **************************************/      
      "",
      /************************************** rscLanguageArabicEnabled          0x40000091 **************************************/      
      "",
      /************************************** rscLanguageBasque                 0x40000092 **************************************/      
      "",
      /************************************** rscLanguageBasqueEnabled          0x40000093 **************************************/      
      "",
      /************************************** rscLanguageBrazPort               0x40000094 **************************************/      
      "",
      /************************************** rscLanguageBrazPortEnabled        0x40000095 **************************************/      
      "",
      /************************************** rscLanguageBulgarian              0x40000096 **************************************/      
      "",
      /************************************** rscLanguageBulgarianEnabled       0x40000097 **************************************/      
      "",
      /************************************** rscLanguageCroatian               0x40000098 **************************************/      
      "",
      /************************************** rscLanguageCroatianEnabled        0x40000099 **************************************/      
      "",
      /************************************** rscLanguageCzech                  0x4000009A **************************************/      
      "",
      /************************************** rscLanguageCzechEnabled           0x4000009B **************************************/      
      "",
      /************************************** rscLanguageDanish                 0x4000009C **************************************/      
      "",
      /************************************** rscLanguageDanishEnabled          0x4000009D **************************************/      
      "",
      /************************************** rscLanguageDutch                  0x4000009E **************************************/      
      "",
      /************************************** rscLanguageDutchEnabled           0x4000009F **************************************/      
      "",
      /************************************** rscLanguageEnglish                0x400000A0 **************************************/      
      "",
      /************************************** rscLanguageEnglishEnabled         0x400000A1 **************************************/      
      "",
      /************************************** rscLanguageEstonian               0x400000A2 **************************************/      
      "",
      /************************************** rscLanguageEstonianEnabled        0x400000A3 **************************************/      
      "",
      /************************************** rscLanguageFinnish                0x400000A4 **************************************/      
      "",
      /************************************** rscLanguageFinnishEnabled         0x400000A5 **************************************/      
      "",
      /************************************** rscLanguageFrench                 0x400000A6 **************************************/      
      "",
      /************************************** rscLanguageFrenchEnabled          0x400000A7 **************************************/      
      "",
      /************************************** rscLanguageGerman                 0x400000A8 **************************************/      
      "",
      /************************************** rscLanguageGermanEnabled          0x400000A9 **************************************/      
      "",
      /************************************** rscLanguageGreek                  0x400000AA **************************************/      
      "",
      /************************************** rscLanguageGreekEnabled           0x400000AB **************************************/      
      "",
      /************************************** rscLanguageHebrew                 0x400000AC **************************************/      
      "",
      /************************************** rscLanguageHebrewEnabled          0x400000AD **************************************/      
      "",
      /************************************** rscLanguageHungarian              0x400000AE **************************************/      
      "",
      /************************************** rscLanguageHungarianEnabled       0x400000AF **************************************/      
      "",
      /************************************** rscLanguageIberPort               0x400000B0 **************************************/      
      "",
      /************************************** rscLanguageIberPortEnabled        0x400000B1 **************************************/      
      "",
      /************************************** rscLanguageIndic                  0x400000B2 **************************************/      
      "",
      /************************************** rscLanguageIndicEnabled           0x400000B3 **************************************/      
      "",
      /************************************** rscLanguageItalian                0x400000B4 **************************************/      
      "",
      /************************************** rscLanguageItalianEnabled         0x400000B5 **************************************/      
      "",
      /************************************** rscLanguageJapanese               0x400000B6 **************************************/      
      "",
      /************************************** rscLanguageJapaneseEnabled        0x400000B7 **************************************/      
      "",
      /************************************** rscLanguageKorean                 0x400000B8 **************************************/      
      "",
      /************************************** rscLanguageKoreanEnabled          0x400000B9 **************************************/      
      "",
      /************************************** rscLanguageLatvian                0x400000BA **************************************/      
      "",
      /************************************** rscLanguageLatvianEnabled         0x400000BB **************************************/      
      "",
      /************************************** rscLanguageLithuanian             0x400000BC **************************************/      
      "",
      /************************************** rscLanguageLithuanianEnabled      0x400000BD **************************************/      
      "",
      /************************************** rscLanguageNorwegian              0x400000BE **************************************/      
      "",
      /************************************** rscLanguageNorwegianEnabled       0x400000BF **************************************/      
      "",
      /************************************** rscLanguagePolish                 0x400000C0 **************************************/      
      "",
      /************************************** rscLanguagePolishEnabled          0x400000C1 **************************************/      
      "",
      /************************************** rscLanguageRomanian               0x400000C2 **************************************/      
      "",
      /************************************** rscLanguageRomanianEnabled        0x400000C3 **************************************/      
      "",
      /************************************** rscLanguageRussian                0x400000C4 **************************************/      
      "",
      /************************************** rscLanguageRussianEnabled         0x400000C5 **************************************/      
      "",
      /************************************** rscLanguageSerbian                0x400000C6 **************************************/      
      "",
      /************************************** rscLanguageSerbianEnabled         0x400000C7 **************************************/      
      "",
      /************************************** rscLanguageSimpChin               0x400000C8 **************************************/      
      "",
      /************************************** rscLanguageSimpChinEnabled        0x400000C9 **************************************/      
      "",
      /************************************** rscLanguageSlovak                 0x400000CA **************************************/      
      "",
      /************************************** rscLanguageSlovakEnabled          0x400000CB **************************************/      
      "",
      /************************************** rscLanguageSlovenian              0x400000CC **************************************/      
      "",
      /************************************** rscLanguageSlovenianEnabled       0x400000CD **************************************/      
      "",
      /************************************** rscLanguageSpanish                0x400000CE **************************************/      
      "",
      /************************************** rscLanguageSpanishEnabled         0x400000CF **************************************/      
      "",
      /************************************** rscLanguageSwedish                0x400000D0 **************************************/      
      "",
      /************************************** rscLanguageSwedishEnabled         0x400000D1 **************************************/      
      "",
      /************************************** rscLanguageThai                   0x400000D2 **************************************/      
      "",
      /************************************** rscLanguageThaiEnabled            0x400000D3 **************************************/      
      "",
      /************************************** rscLanguageTradChin               0x400000D4 **************************************/      
      "",
      /************************************** rscLanguageTradChinEnabled        0x400000D5 **************************************/      
      "",
      /************************************** rscLanguageTurkish                0x400000D6 **************************************/      
      "",
      /************************************** rscLanguageTurkishEnabled         0x400000D7 **************************************/      
      "",
      /************************************** rscLanguageVietnamese             0x400000D8 **************************************/      
      "",
      /************************************** rscLanguageVietnameseEnabled      0x400000D9 **************************************/      
      "",

      /********************************** rscValueErrorFormula      0x400000DA ******************************/
      "",

      /********************************** rscValueError             0x400000DB ******************************/
      "",
      
      /********************************** rscMainTitle              0x400000DC ******************************/
      "",
      
      /********************************** rscMainTitleChart         0x400000DD ******************************/
      ""

   };

    /**
     * Object-type key for this class's locale objects. It is obtained once from
     * LocaleObj.getNextObjType() during class initialization, which finishes before any
     * constructor call. The constructor passes it to RscBase, and getResources passes it to
     * Group.getLocaleObj when looking for an instance the Group already holds.
     */
    private static int s_nObjType = LocaleObj.getNextObjType();
    /**
     * Process-wide store consulted when the Group has no instance, or when no Group is given.
     * getResources reads it with get(0, uiLCID) and fills it with add. The get, the creation and
     * the add all run inside one synchronized block on this object, so no other thread using it
     * can slip in between a miss and the add that follows it.
     */
    private static LocaleObjCache s_cache = new LocaleObjCache(4);

    /**
     * Returns the base string for rscId, or null when getRscIndex reports a negative index. Worked
     * example: rscErrorGeneral is 1073741834, ten above rscIllegalArgumentException, and position
     * 10 of s_data is the entry bannered rscErrorGeneral 0x4000000A. Because s_data is static, the
     * answer is the same whichever locale this instance was cached for.
     */
    public String getResourceData(int rscId)
    {
        // index relative to the first base resource id
        int index = getRscIndex(rscId, rscIllegalArgumentException);
        // A negative index ends the lookup with null rather than reaching the array, so callers
        // must be ready for a null string for any id that getRscIndex rejects.
        if (index < 0) return null;
        // This is a direct array read. The position is only right while s_data keeps exactly one
        // entry per id, in id order.
        return s_data[index];
    }

    /**
     * Passes the class's object type to RscBase and takes no locale. When getResources uses this
     * constructor as its fallback, it sets m_lcidUI itself right after.
     */
    public Resources() { super(s_nObjType); }

    /**
     * Uses the Group's UI locale, or 0 when grp is null. The two-argument overload turns 0 into
     * Locale.getDefault(). So with a null group the caller still gets an instance for the default
     * locale, but it is only stored in s_cache and not registered with any Group.
     */
    public static Resources getResources(Group grp)
    {
        // grp is checked before getUILocale is called, so passing null is allowed here, unlike in
        // lockAndGetResources.
        return getResources(grp, (grp == null ? 0 : grp.getUILocale()));
    }

    /**
     * Lookup order: the Group's own locale objects, then s_cache, then a new instance. A null grp
     * skips both the Group lookup and the final registration. The result is never null, because a
     * failed creation is replaced by a base Resources. This method takes no Group lock itself;
     * callers that need one use lockAndGetResources.
     */
    public static Resources getResources(Group grp, int uiLCID)
    {
        // A zero LCID is replaced before any lookup. The whatever int Locale.getDefault() returns
        // then drives the Group lookup, the cache lookup, the localized creation and the m_lcidUI
        // value of a new instance.
        if (uiLCID == 0) uiLCID = Locale.getDefault();
        // The Group is asked for an object of this class's type for the requested LCID. The middle
        // argument 0 matches the first argument of the s_cache.get call below.
        LocaleObj locObj = (grp == null ? null : grp.getLocaleObj(s_nObjType, 0, uiLCID));
        // Exactly one of the three branches below assigns this.
        Resources resource = null;
        if (locObj == null)
        {
            // Only the Group-miss path takes this lock. It locks the shared cache rather than the
            // class, so calls that the Group already satisfies never contend here.
            synchronized(s_cache)
            {
                // The cache is consulted only after the Group misses. A hit here is still handed
                // to the Group further down, outside this block, so the object becomes available
                // to the Group lookup on later calls.
                locObj = s_cache.get(0, uiLCID);
                if (locObj == null)
                {
                    try
                    {
                        // resourcesClass is filled by the first cache miss, inside the cache lock,
                        // and then reused. createLocalizedInstance receives that class and the
                        // LCID. Its result is cast to Resources inside the try, so a result of
                        // another type raises ClassCastException, which also leads to the fallback
                        // below.
                        resource = (Resources)s_uiClassGroup.createLocalizedInstance(resourcesClass == null?resourcesClass = classForName("com.f1j.util.Resources") : resourcesClass, uiLCID);
                    }
                    catch (Throwable e)
                    {
                        // Any Throwable from class loading, localized creation or the cast lands
                        // here, including the NoClassDefFoundError thrown by classForName. The
                        // fallback is a plain base instance and is cached like a localized one, so
                        // later calls for this LCID reuse it and do not try creation again.
                        resource = new Resources();
                    }
                    // Set on both the localized path and the fallback path, before the add, so the
                    // cached object carries the LCID it was requested for even though the fallback
                    // constructor takes none.
                    resource.m_lcidUI = uiLCID;
                    // Added while still holding the cache lock, so for other threads using this
                    // cache the miss, the creation and the add form one step.
                    s_cache.add(resource);
                }
                else
                    resource = (Resources)locObj;
            }
            // Runs outside the cache lock, both for a cache hit and for a fresh instance, so the
            // Group keeps its own reference. With a null grp the instance lives only in s_cache.
            if (grp != null) grp.addLocaleObj(resource);
        }
        else
            resource = (Resources)locObj;
        return resource;
    }

   /**
    * For callers that need the Group locked during the lookup. It takes the Group's lock, reads
    * the UI locale and does the lookup while locked, and releases the lock in finally. grp must be
    * non-null, because getLock is called on it before anything else.
    */
   public static Resources lockAndGetResources(Group grp)
   {
      // Taken before getUILocale is read, so the locale value and the Group's locale-object lookup
      // and registration all happen under the same hold of this lock.
      grp.getLock();
      try
      {
          return getResources(grp, grp.getUILocale());
      }
      finally
      {
          // The finally block runs whether getResources returns or throws, so a failed lookup does
          // not leave the Group locked.
          grp.releaseLock();
      }
   }

   /**
    * Same as the one-argument form but with an explicit LCID. A 0 here still becomes
    * Locale.getDefault() inside getResources. grp must be non-null for the same reason as above.
    */
   public static Resources lockAndGetResources(Group grp, int uiLcid)
   {
      // Locks before the lookup so that getLocaleObj and addLocaleObj on this Group run while it
      // is held.
      grp.getLock();
      try
      {
          return getResources(grp, uiLcid);
      }
      finally
      {
          // Released in finally, matching the getLock above on every exit path.
          grp.releaseLock();
      }
   }

   /**
    * Runs at class initialization, after s_data, s_nObjType and s_cache, which come earlier in the
    * text; Java runs static initializers in textual order. It fills s_baseRscNames with the
    * constant names in id order and assigns s_baseCtlNames. Both are final, so this block is their
    * only assignment.
    */
   static
   {
        // Names are listed position for position with s_data and the constants: index 0 is
        // rscIllegalArgumentException and index 221 is rscMainTitleChart. Entries whose name
        // appears only in a trailing comment still take one slot each. That is what keeps, for
        // example, rscErrorTooManyHSS at 18 after positions 16 and 17, and rscCodePageEastEurope
        // at 126 after 125.
        String[] rscNames = new String[] {
            "rscIllegalArgumentException",
            "rscIllegalArgumentStringTooLong",
            "rscInvalidNumberFormatException",
            "rscAccessDeniedException",
            "rscSelectionException",
            "rscInvalidFileException",
            "rscInvalidOperationException",
            "rscIllegalStateException",
            "rscDeletedObjectException",
            "rscErrorNone",
            "rscErrorGeneral",
            "rscErrorBadArgument",
            "rscErrorNoMemory",
            "rscErrorBadFormula",
            "rscErrorBufTooShort",
            "rscErrorNotFound",
            "",//rscErrorBadRC
            "",//rscErrorBadHSS
            "rscErrorTooManyHSS",
            "rscErrorNoWorkbook",
            "rscErrorUnableToOpenFile",
            "rscErrorInvalidFile",
            "rscErrorInsertShiftOffWorkbook",
            "rscErrorOnlyOneRange",
            "rscErrorNothingToPaste",
            "rscErrorBadNumberFormat",
            "rscErrorTooManyFonts",
            "rscErrorTooManySelectedRanges",
            "rscErrorUnableToWriteFile",
            "rscErrorNoTransaction",
            "rscErrorNothingToPrint",
            "rscErrorPrintMarginsDontFit",
            "rscErrorCancel",
            "rscErrorUnableToInitializePrinter",
            "rscErrorStringTooLong",
            "rscErrorFormulaTooLong",
            "rscErrorUnableToOpenClipboard",
            "rscErrorPastWouldOverflowSheet",
            "rscErrorLockedCellsCannotBeModified",
            "rscErrorLockedDocumentCannotBeModified",
            "rscErrorInvalidName",
            "rscErrorCantDeleteNameInUse",
            "rscErrorUnableToFindName",
            "rscErrorNoWindow",
            "rscErrorSelection",
            "rscErrorTooManyObjects",
            "rscErrorInvalidObjectType",
            "rscErrorObjectNotFound",
            "rscErrorInvalidRequest",
            "rscErrorBadValidationRule",
            "rscErrorBadInputMask",
            "rscErrorValidationFailed",
            "rscErrorNoOdbcConnection",
            "rscErrorUnableToLoadOdbc",
            "rscErrorUnsupportedFeature",
            "rscErrorArrayOverflow",
            "rscErrorMustHaveLock",
            "rscErrorUnsupportedSqlType",
            "rscErrorPartialArrayFormulaCannotBeModified",
            "rscErrorDuplicateSheetName",
            "rscErrorCannotUndo",
            "rscErrorCannotRedo",
            "rscErrorPartialMergedCellCannotBeModified",
            "rscErrorCannotUpdateRegistry",
            "rscErrorCannotDeleteLastVisibleSheet",
            "rscErrorCannotHideLastVisibleSheet",
            "rscErrorDuplicateName",
            "rscErrorDP_XSLTProcessorNotFound",
            "rscErrorDP_DataTypeNotSupport",
            "rscErrorDP_BadCellFormattingMode",
            "rscErrorDP_XSLTDocumentInvalid",
            "rscErrorCannotPerformOperationOnMergedCells",
            "rscErrorCannotPerformOperationOnArrayEnteredCells",
            "rscErrorInvalidPassword",
            "rscErrorFileFormatNotSecure",
            "rscErrorEncryptionSchemeUnavailable",
            "rscErrorTooManyColorsForGIF",
            "rscErrorNotAvailableInSafeMode",
            "rscErrorPossibleDataLoss",
            "rscErrorUnsupportedEncryptionAlgorithm",
            "rscErrorCannotPerformOnProtectedSheet",
            "rscErrorInvalidParameterType",
            "rscErrorInvalidValueForParameterType",
            "rscErrorCannotSetDataInChartDatasource",
            "rscErrorXMLParserNotFound",
            "rscErrorNotAllQueriesExecuted",
            "rscErrorCannotModifyParameter",
            "rscErrorIndexOutOfBounds",
            "rscErrorTooManyItems",
            "rscErrorInvalidFieldName",
            "rscErrorInvalidItemName",
            "rscErrorEndingLessThanStart",
            "rscErrorIncrementLEZero",
            "rscErrorFreezePanesConflict",
            "rscErrorPaneNotVisible",
            "rscErrorObjectNotVisible",
            "rscErrorInvalidOperationForObject",
            "rscErrorMustUngroup",
            "rscErrorNotImplemented",
            "rscAdvancedFilterBadExtractRange",
            "rscAdvancedFilterOnlyCopyToActiveSheet",
            "rscErrorQueryCancelled",
            "rscErrorCreatingVTF",
            "rscErrorDataPlugInGeneral",
            "rscErrorDataPlugInDuplicateName",
            "rscErrorDataPlugInFileNotFound",
            "rscErrorDataPlugInNetworkConnection",
            "rscErrorDataPlugInQueryCreation",
            "rscErrorUnableToLoadCallback",
            "rscErrorAmbiguousSQLColRef",
            "rscErrorReportRangeBoundary",
            "rscErrorReportRangeOverlap",
            "rscErrorCannotPerformInReportPreview",
            "rscErrorQueryReturnsNothing",
            "rscCannotGenerateRSML",
            "rscErrorCannotModifyParameterProperty",
            "rscMsgStartReport",
            "rscMsgLogFile",
            "rscMsgXMLParseError",
            "rscMsgXMLParseFatal",
            "rscMsgXMLParseWarning",
            "rscMsgXSLParseError",
            "rscMsgXSLParseFatal",
            "rscMsgXSLParseWarning",
            "rscMsgXMLNoValidation",
            "",//rscMsgXMLNoSchema
            "rscCodePageEastEurope",
            "rscCodePageCyrillic",
            "rscCodePageLatin",
            "rscCodePageGreek",
            "rscCodePageTurkish",
            "rscCodePageHebrew",
            "rscCodePageArabic",
            "rscCodePageBaltic",
            "rscCodePageVietnamese",
            "rscCodePageJohab",
            "rscCodePageThai",
            "rscCodePageJapanese",
            "rscCodePageChineseSimplified",
            "rscCodePageKorean",
            "rscCodePageChineseTraditional",
            "rscCodePageUTF8",
            "",//rscCodePageUTF16LE
            "",//rscCodePageUTF16BE

            "rscLanguageArabic",
            "rscLanguageArabicEnabled",
            "rscLanguageBasque",
            "rscLanguageBasqueEnabled",
            "rscLanguageBrazPort",
            "rscLanguageBrazPortEnabled",
            "rscLanguageBulgarian",
            "rscLanguageBulgarianEnabled",
            "rscLanguageCroatian",
            "rscLanguageCroatianEnabled",
            "rscLanguageCzech",
            "rscLanguageCzechEnabled",
            "rscLanguageDanish",
            "rscLanguageDanishEnabled",
            "rscLanguageDutch",
            "rscLanguageDutchEnabled",
            "rscLanguageEnglish",
            "rscLanguageEnglishEnabled",
            "rscLanguageEstonian",
            "rscLanguageEstonianEnabled",
            "rscLanguageFinnish",
            "rscLanguageFinnishEnabled",
            "rscLanguageFrench",
            "rscLanguageFrenchEnabled",
            "rscLanguageGerman",
            "rscLanguageGermanEnabled",
            "rscLanguageGreek",
            "rscLanguageGreekEnabled",
            "rscLanguageHebrew",
            "rscLanguageHebrewEnabled",
            "rscLanguageHungarian",
            "rscLanguageHungarianEnabled",
            "rscLanguageIberPort",
            "rscLanguageIberPortEnabled",
            "rscLanguageIndic",
            "rscLanguageIndicEnabled",
            "rscLanguageItalian",
            "rscLanguageItalianEnabled",
            "rscLanguageJapanese",
            "rscLanguageJapaneseEnabled",
            "rscLanguageKorean",
            "rscLanguageKoreanEnabled",
            "rscLanguageLatvian",
            "rscLanguageLatvianEnabled",
            "rscLanguageLithuanian",
            "rscLanguageLithuanianEnabled",
            "rscLanguageNorwegian",
            "rscLanguageNorwegianEnabled",
            "rscLanguagePolish",
            "rscLanguagePolishEnabled",
            "rscLanguageRomanian",
            "rscLanguageRomanianEnabled",
            "rscLanguageRussian",
            "rscLanguageRussianEnabled",
            "rscLanguageSerbian",
            "rscLanguageSerbianEnabled",
            "rscLanguageSimpChin",
            "rscLanguageSimpChinEnabled",
            "rscLanguageSlovak",
            "rscLanguageSlovakEnabled",
            "rscLanguageSlovenian",
            "rscLanguageSlovenianEnabled",
            "rscLanguageSpanish",
            "rscLanguageSpanishEnabled",
            "rscLanguageSwedish",
            "rscLanguageSwedishEnabled",
            "rscLanguageThai",
            "rscLanguageThaiEnabled",
            "rscLanguageTradChin",
            "rscLanguageTradChinEnabled",
            "rscLanguageTurkish",
            "rscLanguageTurkishEnabled",
            "rscLanguageVietnamese",
            "rscLanguageVietnameseEnabled",

            "rscValueErrorFormula",
            "rscValueError",
            "rscMainTitle",
            "rscMainTitleChart"
        };
        // Assigned from a fully built local array, so the final field is set exactly once and only
        // after all names are in place.
        s_baseRscNames = rscNames;

      // Control names
      s_baseCtlNames = new String[] {
      };

   }


    /**
     * Holds the Class object for com.f1j.util.Resources. It stays null until the first cache miss
     * in getResources fills it through classForName, and that miss path reuses it afterwards. Its
     * only write shown here happens inside the s_cache lock.
     */
    static Class resourcesClass;

    /**
     * Wraps Class.forName so that the checked ClassNotFoundException becomes an unchecked
     * NoClassDefFoundError. That lets the conditional expression in getResources call it inline
     * without a throws clause. The error is then caught by the catch of Throwable there, which
     * leads to the base-instance fallback.
     */
    static Class classForName(String name)
    {
        try
        {
            // Loads by fully qualified name through the caller's class loader and initializes the
            // class, as Class.forName(String) does. For this class, that initialization has
            // already happened by the time getResources runs.
            return Class.forName(name);
        }
        catch (java.lang.ClassNotFoundException e)
        {
            // Only the message of the ClassNotFoundException is carried into the error. The error
            // is unchecked, so callers that do not catch Throwable would see it propagate.
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }
}
