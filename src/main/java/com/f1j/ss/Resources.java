/*
 * Maps integer resource ids to localized strings for the spreadsheet UI and hands out one
 * Resources instance per UI locale. The id constants, the name list and the s_data string table
 * all follow the same order, and getResourceData turns an id into a position in that table.
 * getResources first asks the Group for an object of this class's type and locale. Failing that,
 * it checks a static cache shared by all groups, under a lock on that cache. Failing that too, it
 * builds a localized instance, or a plain instance if that fails, caches it and gives it to the
 * group. The lockAndGetResources variants run the same lookup while holding the group's lock.
 */
package com.f1j.ss;

import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.LocaleObj;
import com.f1j.util.LocaleObjCache;
import com.f1j.util.RscBase;

/**
 * Resource table for the com.f1j.ss package; per-locale instances come from getResources rather
 * than being built directly by callers.
 */
public class Resources extends RscBase implements RscBase.UIClassGroup {

    /**
     * Ids run consecutively from 1073741824, the base passed to getRscIndex in getResourceData, so
     * each constant's offset from that base is its position in s_data. For example, rscParameter
     * is 1073741925, offset 101, the last of 102 entries. A new id must take the next number and
     * be added at the same position in s_baseRscNames and s_data.
     */
    public static final int rscCorruptFile = 1073741824;
    public static final int rscUnexpectedEOF = 1073741825;
    public static final int rscUnsupportedExcelFeature = 1073741826;
    public static final int rscUnableToWriteFileFmtToStrm = 1073741827;
    public static final int rscUnableToOverwrite = 1073741828;
    public static final int rscUnsupportedOldFileFormat = 1073741829;
    public static final int rscUnableToReadBook = 1073741830;
    public static final int rscDuplicateSheetName = 1073741831;
    public static final int rscDuplicateCodeName = 1073741832;
    public static final int rscFreezePanesConflict = 1073741833;
    public static final int rscLockedCells = 1073741834;
    public static final int rscSheetIsProtected = 1073741835;
    public static final int rscPartialMergedCell = 1073741836;
    public static final int rscPartialArrayFormula = 1073741837;
    public static final int rscNoMultipleSheets = 1073741838;
    public static final int rscBadRC = 1073741839;
    public static final int rscInsertShiftOffWorkbook = 1073741840;
    public static final int rscOnlyOneArea = 1073741841;
    public static final int rscPasteOverflowsSheet = 1073741842;
    public static final int rscBadExtractRange = 1073741843;
    public static final int rscReportPreviewException = 1073741844;
    public static final int rscBookIsProtected = 1073741845;
    public static final int rscBadFormula = 1073741846;
    public static final int rscValidationFailed = 1073741847;
    public static final int rscOnlyOneCell = 1073741848;
    public static final int rscLastSheet = 1073741849;
    public static final int rscCopyPasteOverlap = 1073741850;
    public static final int rscIllegalRange = 1073741851;
    public static final int rscDuplicateObjectName = 1073741852;
    public static final int rscErrorInvalidObjectType = 1073741853;
    public static final int rscNoFormulaWithValidationRule = 1073741854;
    public static final int rscValidationRuleFailed = 1073741855;
    public static final int rscBadValidationRule = 1073741856;
    public static final int rscInvalidSheetName = 1073741857;
    public static final int rscInvalidCodeName = 1073741858;
    public static final int rscNoSingleRowColumnSource = 1073741859;
    public static final int rscMissingRowFieldName = 1073741860;
    public static final int rscMissingColumnFieldName = 1073741861;
    public static final int rscInvalidSourceReference = 1073741862;
    public static final int rscMatrixScriptError = 1073741863;
    public static final int rscBadOrMissingExcelTemplate = 1073741864;
    public static final int rscAutoFillItems1 = 1073741865;
    public static final int rscAutoFillItems2 = 1073741866;
    public static final int rscAutoFillItems3 = 1073741867;
    public static final int rscAutoFillItems4 = 1073741868;
    public static final int rscAutoFillItems5 = 1073741869;
    public static final int rscAutoFillItems6 = 1073741870;
    public static final int rscAutoFillItems7 = 1073741871;
    public static final int rscAutoFillItems8 = 1073741872;
    public static final int rscAutoFillItems9 = 1073741873;
    public static final int rscAutoFillItems10 = 1073741874;
    public static final int rscAutoFillItems11 = 1073741875;
    public static final int rscAutoFillItems12 = 1073741876;
    public static final int rscUnsupportedSheetType = 1073741877;
    public static final int rscUnsupportedVBModule = 1073741878;
    public static final int rscUnsupportedMacroSheet = 1073741879;
    public static final int rscHiddenFormat = 1073741880;
    public static final int rscCaptionHeaderText = 1073741881;
    public static final int rscConfirmClearSelectedCells = 1073741882;
    public static final int rscCaptionClearSelectedCells = 1073741883;
    public static final int rscConfirmClearSelectedObjects = 1073741884;
    public static final int rscCaptionClearSelectedObjects = 1073741885;
    public static final int rscCaptionCellText = 1073741886;
    public static final int rscCopyFormatsOverlappingRanges = 1073741887;
    public static final int rscCopyingFormatsNewCells = 1073741888;
    public static final int rscCaptionFormatPainter = 1073741889;
    public static final int rscSheetNamePrompt = 1073741890;
    public static final int rscAutoFilterAll = 1073741891;
    public static final int rscAutoFilterTop10 = 1073741892;
    public static final int rscAutoFilterCustom = 1073741893;
    public static final int rscAutoFilterBlanks = 1073741894;
    public static final int rscAutoFilterNonBlanks = 1073741895;
    public static final int rscObjButtonText = 1073741896;
    public static final int rscObjCheckBoxText = 1073741897;
    public static final int rscObjRadioButtonText = 1073741898;
    public static final int rscDefaultPrintHeader = 1073741899;
    public static final int rscDefaultPrintFooter = 1073741900;
    public static final int rscUndoEdit = 1073741901;
    public static final int rscUndoEntry = 1073741902;
    public static final int rscUndoArrayFormulaEntry = 1073741903;
    public static final int rscUndoRowHeight = 1073741904;
    public static final int rscUndoColumnWidth = 1073741905;
    public static final int rscUndoFillRange = 1073741906;
    public static final int rscUndoFillDown = 1073741907;
    public static final int rscUndoFillRight = 1073741908;
    public static final int rscUndoCopyRange = 1073741909;
    public static final int rscUndoMoveRange = 1073741910;
    public static final int rscUndoClearRange = 1073741911;
    public static final int rscUndoFormatCells = 1073741912;
    public static final int rscUndoCreateObject = 1073741913;
    public static final int rscUndoEditObject = 1073741914;
    public static final int rscUndoDeleteObject = 1073741915;
    public static final int rscEditCut = 1073741916;
    public static final int rscEditCopy = 1073741917;
    public static final int rscEditPaste = 1073741918;
    public static final int rscEditPasteSpecial = 1073741919;
    public static final int rscRange = 1073741920;
    public static final int rscHeader = 1073741921;
    public static final int rscDetail = 1073741922;
    public static final int rscFooter = 1073741923;
    public static final int rscRow = 1073741924;
    public static final int rscParameter = 1073741925;

    /**
     * Names listed by position in the same order as the id constants, so position i goes with id
     * 1073741824 + i.
     */
    protected static final String[] s_baseRscNames = {
        "rscCorruptFile", "rscUnexpectedEOF", "rscUnsupportedExcelFeature", "", "rscUnableToOverwrite",
        "rscUnsupportedOldFileFormat", "rscUnableToReadBook", "rscDuplicateSheetName", "rscDuplicateCodeName",
        "rscFreezePanesConflict", "rscLockedCells", "rscSheetIsProtected", "rscPartialMergedCell",
        "rscPartialArrayFormula", "rscNoMultipleSheets", "", "rscInsertShiftOffWorkbook", "rscOnlyOneArea",
        "rscPasteOverflowsSheet", "rscBadExtractRange", "rscReportPreviewException", "rscBookIsProtected", "",
        "rscValidationFailed", "rscOnlyOneCell", "rscLastSheet", "rscCopyPasteOverlap", "rscIllegalRange",
        "rscDuplicateObjectName", "rscErrorInvalidObjectType", "rscNoFormulaWithValidationRule", "rscValidationRuleFailed",
        "rscBadValidationRule", "rscInvalidSheetName", "rscInvalidCodeName", "rscNoSingleRowColumnSource",
        "rscMissingRowFieldName", "rscMissingColumnFieldName", "rscInvalidSourceReference", "rscMatrixScriptError",
        "rscBadOrMissingExcelTemplate", "rscAutoFillItems1", "rscAutoFillItems2", "rscAutoFillItems3", "rscAutoFillItems4",
        "rscAutoFillItems5", "rscAutoFillItems6", "rscAutoFillItems7", "rscAutoFillItems8", "rscAutoFillItems9",
        "rscAutoFillItems10", "rscAutoFillItems11", "rscAutoFillItems12", "rscUnsupportedSheetType", "rscUnsupportedVBModule",
        "rscUnsupportedMacroSheet", "rscHiddenFormat", "rscCaptionHeaderText", "rscConfirmClearSelectedCells",
        "rscCaptionClearSelectedCells", "rscConfirmClearSelectedObjects", "rscCaptionClearSelectedObjects",
        "rscCaptionCellText", "rscCopyFormatsOverlappingRanges", "rscCopyingFormatsNewCells", "rscCaptionFormatPainter",
        "rscSheetNamePrompt", "rscAutoFilterAll", "rscAutoFilterTop10", "rscAutoFilterCustom", "rscAutoFilterBlanks",
        "rscAutoFilterNonBlanks", "rscObjButtonText", "rscObjCheckBoxText", "rscObjRadioButtonText", "rscDefaultPrintHeader",
        "rscDefaultPrintFooter", "rscUndoEdit", "rscUndoEntry", "rscUndoArrayFormulaEntry", "rscUndoRowHeight",
        "rscUndoColumnWidth", "rscUndoFillRange", "rscUndoFillDown", "rscUndoFillRight", "rscUndoCopyRange",
        "rscUndoMoveRange", "rscUndoClearRange", "rscUndoFormatCells", "rscUndoCreateObject", "rscUndoEditObject",
        "rscUndoDeleteObject", "", "rscEditCopy", "rscEditPaste", "rscEditPasteSpecial", "rscRange", "rscHeader",
        "rscDetail", "rscFooter", "", "rscParameter"
    };

    /**
     * No control names are defined for this resource group, so this is a zero-length array rather
     * than null.
     */
    protected static final String[] s_baseCtlNames = new String[ 0 ];

    /**
     * String table indexed by each id's offset from 1073741824, with one entry per constant in
     * constant order. Dropping or reordering an entry makes every later id read its neighbour's
     * text. A table shorter than the constant list makes the last ids throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] s_data = {
        "",  // rscCorruptFile
        "",  // rscUnexpectedEOF
        "",  // rscUnsupportedExcelFeature
        "",  // rscUnableToWriteFileFmtToStrm
        "",  // rscUnableToOverwrite
        "",  // rscUnsupportedOldFileFormat
        "",  // rscUnableToReadBook
        "",  // rscDuplicateSheetName
        "",  // rscDuplicateCodeName
        "",  // rscFreezePanesConflict
        "",  // rscLockedCells
        "",  // rscSheetIsProtected
        "",  // rscPartialMergedCell
        "",  // rscPartialArrayFormula
        "",  // rscNoMultipleSheets
        "",  // rscBadRC
        "",  // rscInsertShiftOffWorkbook
        "",  // rscOnlyOneArea
        "",  // rscPasteOverflowsSheet
        "",  // rscBadExtractRange
        "",  // rscReportPreviewException
        "",  // rscBookIsProtected
        "",  // rscBadFormula
        "",  // rscValidationFailed
        "",  // rscOnlyOneCell
        "",  // rscLastSheet
        "",  // rscCopyPasteOverlap
        "",  // rscIllegalRange
        "",  // rscDuplicateObjectName
        "",  // rscErrorInvalidObjectType
        "",  // rscNoFormulaWithValidationRule
        "",  // rscValidationRuleFailed
        "",  // rscBadValidationRule
        "",  // rscInvalidSheetName
        "",  // rscInvalidCodeName
        "",  // rscNoSingleRowColumnSource
        "",  // rscMissingRowFieldName
        "",  // rscMissingColumnFieldName
        "",  // rscInvalidSourceReference
        "",  // rscMatrixScriptError
        "",  // rscBadOrMissingExcelTemplate
        "",  // rscAutoFillItems1
        "",  // rscAutoFillItems2
        "",  // rscAutoFillItems3
        "",  // rscAutoFillItems4
        "",  // rscAutoFillItems5
        "",  // rscAutoFillItems6
        "",  // rscAutoFillItems7
        "",  // rscAutoFillItems8
        "",  // rscAutoFillItems9
        "",  // rscAutoFillItems10
        "",  // rscAutoFillItems11
        "",  // rscAutoFillItems12
        "",  // rscUnsupportedSheetType
        "",  // rscUnsupportedVBModule
        "",  // rscUnsupportedMacroSheet
        "",  // rscHiddenFormat
        "",  // rscCaptionHeaderText
        "",  // rscConfirmClearSelectedCells
        "",  // rscCaptionClearSelectedCells
        "",  // rscConfirmClearSelectedObjects
        "",  // rscCaptionClearSelectedObjects
        "",  // rscCaptionCellText
        "",  // rscCopyFormatsOverlappingRanges
        "",  // rscCopyingFormatsNewCells
        "",  // rscCaptionFormatPainter
        "",  // rscSheetNamePrompt
        "",  // rscAutoFilterAll
        "",  // rscAutoFilterTop10
        "",  // rscAutoFilterCustom
        "",  // rscAutoFilterBlanks
        "",  // rscAutoFilterNonBlanks
        "",  // rscObjButtonText
        "",  // rscObjCheckBoxText
        "",  // rscObjRadioButtonText
        "",  // rscDefaultPrintHeader
        "",  // rscDefaultPrintFooter
        "",  // rscUndoEdit
        "",  // rscUndoEntry
        "",  // rscUndoArrayFormulaEntry
        "",  // rscUndoRowHeight
        "",  // rscUndoColumnWidth
        "",  // rscUndoFillRange
        "",  // rscUndoFillDown
        "",  // rscUndoFillRight
        "",  // rscUndoCopyRange
        "",  // rscUndoMoveRange
        "",  // rscUndoClearRange
        "",  // rscUndoFormatCells
        "",  // rscUndoCreateObject
        "",  // rscUndoEditObject
        "", // rscUndoDeleteObject
        "",  // rscEditCut
        "",  // rscEditCopy
        "",  // rscEditPaste
        "",  // rscEditPasteSpecial
        "",  // rscRange
        "",  // rscHeader
        "",  // rscDetail
        "",  // rscFooter
        "",  // rscRow
        ""  // rscParameter
    };

    /**
     * Looks up the text for an id by asking the inherited getRscIndex for its position relative to
     * the 1073741824 base. With the table's ordering, rscBadRC (1073741839) maps to position 15.
     */
    public String getResourceData( int id ) {
        int index = getRscIndex( id, 1073741824 );
        // A negative index means the id is not in this table; callers get null and must check for
        // it.
        if( index < 0 ) {
            return null;
        }
        // A non-negative index is used directly, so it must be below s_data.length, which is 102
        // here.
        return s_data[ index ];
    }

    /**
     * Type tag taken once, at class initialization, from LocaleObj's counter. The same value goes
     * to the constructor and to every group lookup, so instances and lookups agree.
     */
    private static int s_nObjType = LocaleObj.getNextObjType();
    /**
     * One cache shared by every Group and thread. getResources reads and adds to it only inside a
     * block synchronized on this object.
     */
    private static LocaleObjCache s_cache = new LocaleObjCache( 4 );

    /**
     * Passes the class-wide type tag to RscBase so every instance carries the tag that
     * getResources searches for.
     */
    public Resources() {
        super( s_nObjType );
    }

    /**
     * A null group yields locale 0, which the two-argument overload replaces with the default
     * locale, and then skips all group lookup and registration.
     */
    public static Resources getResources( Group g ) {
        return Resources.getResources( g, g == null ? 0 : g.getUILocale() );
    }

    /**
     * Resolves in three steps, stopping at the first hit: the group's own locale objects, then the
     * shared cache, then a newly built instance. Each step is keyed by this class's type tag and
     * the UI locale.
     */
    public static Resources getResources( Group g, int lcidUI ) {
        // Zero means "no locale chosen"; it is replaced before any lookup, so the group and the
        // cache are never queried with 0.
        if( lcidUI == 0 ) {
            lcidUI = Locale.getDefault();
        }

        Resources r = null;
        // The group is consulted before the shared cache, so the common path does not contend for
        // the static lock.
        LocaleObj o = ( g == null ) ? null : g.getLocaleObj( s_nObjType, 0, lcidUI );

        if( o == null ) {
            // Checking and adding inside one synchronized block stops two threads that miss at the
            // same moment from both building and caching an instance for the same locale.
            synchronized( s_cache ) {
                o = s_cache.get( 0, lcidUI );

                if( o == null ) {
                    try {
                        // resourcesClass is loaded on first use and kept by the assignment inside
                        // the conditional. Here it is only read and written while the cache lock
                        // is held.
                        r = (Resources)s_uiClassGroup.createLocalizedInstance( resourcesClass == null ? resourcesClass = loadClass( "com.f1j.ss.Resources" ) : resourcesClass, lcidUI );
                    } catch( Throwable t ) {
                        // Any failure, including the NoClassDefFoundError that loadClass throws,
                        // falls back to a plain Resources instance. As a result, getResources
                        // never returns null.
                        r = new Resources();
                    }

                    // The requested locale is recorded on the instance whether it was localized or
                    // built by the fallback, before it enters the cache.
                    r.m_lcidUI = lcidUI;
                    s_cache.add( r );
                } else {
                    r = (Resources)o;
                }
            }

            // Runs outside the cache lock, and also when the instance came from the cache, so each
            // group gets its own reference to the shared instance.
            if( g != null ) {
                g.addLocaleObj( r );
            }
        } else {
            // Group hit: the object is cast directly, since it was looked up under this class's
            // type tag.
            r = (Resources)o;
        }

        return r;
    }

    /**
     * Needs a non-null group, since g is dereferenced before the lookup. The group's lock is held
     * for the lookup and released in finally, even if getResources throws.
     */
    public static Resources lockAndGetResources( Group g ) {
        g.getLock();
        try {
            return getResources( g, g.getUILocale() );
        } finally {
            g.releaseLock();
        }
    }

    /**
     * Same as the one-argument form but with a caller-chosen locale, where 0 still means the
     * default locale.
     */
    public static Resources lockAndGetResources( Group g, int lcidUI ) {
        g.getLock();
        try {
            return getResources( g, lcidUI );
        } finally {
            g.releaseLock();
        }
    }

    /**
     * Lazily filled, package-private class reference read by getResources. It stays null until the
     * first cache miss.
     */
    static Class resourcesClass;

    /**
     * Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError that
     * keeps the original message. getResources catches it through its Throwable handler and falls
     * back to a plain instance.
     */
    static Class loadClass( String className ) {
        try {
            return Class.forName( className );
        } catch( ClassNotFoundException cnfe ) {
            throw new NoClassDefFoundError( cnfe.getMessage() );
        }
    }
}
