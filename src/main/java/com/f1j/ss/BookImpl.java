/*
 * Workbook model that owns an ordered array of sheets and indexed tables of fonts, value formats,
 * validation rules, cell formats, defined names and cache sheets, and that joins a Group whose
 * shared Cache supplies the calc engine, clipboard and book lookup. Reading sniffs the first
 * stream bytes and hands the stream to CompoundDocReader, BifBookReader or a tab-separated paste
 * into sheet 0. Writing checks the requested file type and dispatches to CompoundDocWriter,
 * BifBookWriter or the sheet's tabbed-text writer. Edits funnel through modified and invalidate,
 * which bump a change counter and reach the registered BookListeners only while the book is
 * inited. Transactions keep a linked chain of snapshot books that commit drops and rollback copies
 * back. A freshly constructed book has no sheets and no builtin fonts or formats until init or
 * initBook runs.
 */
package com.f1j.ss;

import com.obvivio.ers.util.AcReportParameters;
import com.obvivio.util.Debug;
import com.obvivio.util.JDKAdapter;
import com.f1j.data.DataQueryMasterCollection;
import com.f1j.data.DataRange;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.DataSourceCollection;
import com.f1j.data.DataSourceCollectionImpl;
import com.f1j.data.MergeProperties;
import com.f1j.data.XMLOptions;
import com.f1j.data.query.QueryPool;
import com.f1j.data.query.QueryPoolFactory;
import com.f1j.drawing.DrawingGroup;
import com.f1j.drawing.DrawingGroupImpl;
import com.f1j.drawing.GroupClient;
import com.f1j.drawing.UndoClient;
import com.f1j.io.ARL;
import com.f1j.io.ByteArrayStream;
import com.f1j.io.ISInputStream;
import com.f1j.io.OOSOutputStream;
import com.f1j.io.OSOutputStream;
import com.f1j.io.RandomAccessFile;
import com.f1j.io.ReadDataIO;
import com.f1j.io.Stream;
import com.f1j.io.ole.CompoundDoc;
import com.f1j.mvc.ModelImplEx;
import com.f1j.paint.Font;
import com.f1j.paint.Palette;
import com.f1j.paint.TextLayout;
import com.f1j.ss.pivot.PivotGroup;
import com.f1j.ss.pivot.PivotGroupImpl;
import com.f1j.ss.report.ReportParameterCollection;
import com.f1j.ss.report.ReportParameterCollectionImpl;
import com.f1j.ss.report.ReportRange;
import com.f1j.ss.report.ReportRangeImpl;
import com.f1j.util.Array;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.CollateInfo;
import com.f1j.util.Const;
import com.f1j.util.CopyStrategy;
import com.f1j.util.DateTime;
import com.f1j.util.ExtendedLocaleInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.IndexArray;
import com.f1j.util.JobListener;
import com.f1j.util.Locale;
import com.f1j.util.MessageLogger;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;
import com.f1j.util.ObjConst;
import com.f1j.util.OnDemandFactory;
import com.f1j.util.ROPFileWriter;
import com.f1j.util.ServletConnection;
import com.f1j.util.SharedWithClient;
import com.f1j.util.StringParser;
import com.f1j.util.TextConverter;
import com.f1j.util.ValueFormat;
import com.f1j.util.WeightTableBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Runnable is met by an empty run method. As a GroupClient the book is the client object of its
 * DrawingGroup, which fromDrawingGroupClient casts back and makeDrawingClipboardInstance creates
 * for drawing copies.
 */
public class BookImpl extends ModelImplEx
        implements
                Book, Constants, GroupClient, Runnable {
    /**
     * Max length of infix expressions in bytes.
     */
    static final int kMaxInfixLen = 1023;

    /**
     * Max length of postfix expressions in bytes.
     */
    static final int kMaxPostfixLen = 2048;

    /**
     * Stack depth for recursive evaluation routines.
     */
    static final int kEvalStackDepth = 50;

    /**
     * Number of Formats index 4095 is limit.
     */
    static final int kMaxFormatIndex = 4094;

    /**
     * Max index for value formats.
     */
    static final int kMaxValFormatIndex = 511;

    /**
     * Max index for fonts.
     */
    static final int kMaxFontIndex = 255;

    /**
     * Max index for defined names.
     */
    static final int kMaxDefinedNameIndex = 16383;

    /**
     * Max index for input masks
     */
    static final int kMaxInputMaskIndex = 4094;

    /**
     * Max index for validation rules
     */
    static final int kMaxValidationRuleIndex = 4094;

    /**
     * Default number of builtin Fonts.
     */
    static final int kNrDefFonts = 5;

    /**
     * Number of builtin formats.
     */
    static final int kNrDefFormats = 21;

    /**
     * The number of the default font in the font table.
     */
    static final int kDefFontIndex = 0;

    /**
     * Value Format default.
     */
    static final int kDefValFormatIndex = 0;

    /**
     * The number of the default data validation rule in the data validation
     * rule table.
     */
    static final int kDefValidationRuleIndex = 0;

    /**
     * No InputMaskString.
     */
    static final int kDefInputMaskIndex = 0;

    /**
     * Default Format.
     */
    static final int kDefFormatIndex = 15;

    /**
     * Default row height.
     */
    static final int kDefRowHeight = 19;

    /**
     * Default col width.
     */
    static final int kDefColWidth = 85;

    /**
     * Default row header height.
     */
    static final int kDefHdrHeight = 19;

    /**
     * Default col header width.
     */
    static final int kDefHdrWidth = 41;

    /**
     * maximum length of a defined name
     */
    public static final int kMaxDefinedNameLength = 255;

    /**
     * Index codes of the builtin value formats.
     */
    static final short[] m_valTypes = { 0, 1, 0x101, 0x201, 0x301, 0x401,
            0x501, 0x601, 0x701, 2, 0x102, 0x202, 0x302, 5, 0x105, 7, 6, 0x106,
            3, 0x103, 0x203, 0x303, 4, 0x104, 0x204, 0x304, 0x404 };

    /**
     * One entry per builtin font slot, read by onNewBook: bit 2 feeds the first boolean of
     * Font.setFont and bit 1 the second. Slot 1, which getDefaultBoldFont returns, has only bit 2
     * set; slot 3 has both bits; slot 0 has neither.
     */
    static final byte[] m_boldItalic = { 0, 2, 1, 3, 2 };

    /**
     * registered book listeners; the array grows as needed.
     */
    BookListener[] listeners = new BookListener[2];
    /**
     * Number of live entries at the front of listeners. Slots at and past this count are not read
     * by any notify method. Each registration raises m_nRefCount by one and each removal lowers
     * it, so the count and the reference total move together.
     */
    int listenerCount;

    /**
     * Set by copyEx whenever the CopyInfo is an undo save, and only ever OR-ed in, so it stays
     * true afterwards. While it is set, visitAllFormulas neither compacts nor sorts the defined
     * names, which keeps name indexes stable for formulas held by undo data.
     */
    private boolean m_bUndoCopy = false;

    /**
     * Obtained from the calc engine at the end of construction. copyEx hands it to the strategy's
     * peculiar method, not the full copy used for the book's own tables.
     */
    public RelatedBooks m_relatedBooks;
    /**
     * Group-wide Cache installed by setGroup and cleared to null when the book has no group.
     * Recalc checks, book lookup, listener removal and the calc engine accessor all read it
     * directly, so these calls need a group to be set.
     */
    public Cache m_cache;
    /**
     * Group given to setGroup; string parsers, locale info, collation and interrupt checks are all
     * taken from it.
     */
    Group m_group;
    /**
     * Preferences of the current group, read by isProtectedForReportPreview; setGroup resets it
     * together with m_cache.
     */
    PreferencesImpl m_preferences;

    /**
     * true, if recalc forced, regardless whether cells are dirty.
     */
    public boolean m_bForceRecalc;

    /**
     * backup of m_bForceRecalc taken when a recalc starts. restored when
     * listeners are notified of an unsuccessful recalc.
     */
    boolean m_bWasForceRecalc;

    /**
     * if true, recalc invalidation is suppressed.
     */
    public boolean m_bNeverRecalc;

    /**
     * are we inside a read() call.
     */
    boolean m_bIsReading;

    /**
     * count of changes in the book.
     */
    int m_nModified;

    /**
     * number of outstanding users of the book.
     */
    short m_nRefCount;

    /**
     * ARL of the file last read or written. Null if no associated file.
     */
    private ARL m_workingFile = null;

    /**
     * Replaced by a fresh ReadResults (built from the previous one) at the start of every read and
     * write. A read that throws restores the previous object; a write restores it only when an
     * F1Exception is thrown.
     */
    ReadResults m_readResults;
    private MessageLogger m_ml = new MessageLogger();
    /**
     * Tracks callbacks into client code. While a callback is running, isProtected,
     * isProtectedForReportPreview and isProhibited all report no protection.
     */
    CallbackManagerImpl m_callbackManager = new CallbackManagerImpl( this );

    /**
     * Handles auto fill operations.
     */
    AutoFiller m_autoFiller;

    int m_nPrepareForCopyHint;

    boolean m_bAlwaysFailInBifWriter = false;

    /**
     * copyEx copies the source's options into this object only when the two books hold different
     * instances; setXMLOptions replaces the reference outright.
     */
    private XMLOptions m_xmlOpt = new XMLOptions();
    /**
     * Created lazily by getPalette, which first asks each listener for one. clear and init reset
     * an existing palette in place rather than dropping it, so a palette supplied through
     * setPalette survives them.
     */
    private Palette m_palette;

    /**
     * Builtin fonts fill slots 0 to 4, with slot 0 the default font. onNewBook flags slot 4 as
     * never used, and compact keeps the first five slots. The table is limited to kMaxFontIndex
     * entries.
     */
    public IndexArray m_fonts;
    /**
     * Slot 0 is the default value format. onNewBook fills the leading slots from the locale's
     * list, and valueFmt2SSFmt maps short codes onto these slots. The table is limited to
     * kMaxValFormatIndex entries.
     */
    public IndexArray m_valFormats;
    /**
     * Slot 0 holds the default rule, which onNewBook creates when the table is empty; compact
     * keeps only rules referenced by surviving formats.
     */
    IndexArray m_validationRules;
    /**
     * Cell formats whose first 21 slots are builtin; compact keeps those slots and removes unused
     * ones after them.
     */
    public Formats m_formats;
    /**
     * Holds both global names (m_sheet null) and sheet-scoped names. Every lookup scans linearly
     * in index order and returns the first match.
     */
    DefinedNames m_definedNames;

    IndexArray m_cacheSheets;

    /**
     * Turned on or off by setProtection, reset by init and transferred by copyEx; isProhibited
     * adds m_protectionFlags only while it is on.
     */
    boolean m_bEnableProtection;
    /**
     * Mask tested by isProhibited. init sets Integer.MIN_VALUE, so only bit 31 is set by default,
     * the same bit isProhibited adds during report-preview protection. setProtection refuses any
     * mask with one of the low 30 bits set.
     */
    int m_protectionFlags;
    /**
     * Holds the short produced by EncryptPassword.encryptPassword from the password text;
     * setProtection compares a new password's value with it.
     */
    short m_nProtectionPassword; // 0 unless m_bEnableProtection

    /**
     * name of book as potentially present in formulas referencing cells in this
     * book. null or the empty string if this book is to be referenced within
     * the same file.
     */
    String m_name;

    /** Code name for the workbook. */
    String m_strCodeName;
    /**
     * A successful binary read sets it to the working file when none is set and the reader reports
     * isExcelFile; getExcelTemplate can also derive a file name from the working file when it is
     * null.
     */
    ARL m_excelTemplate;

    /**
     * maximum change for iterative recalc.
     */
    public double m_nMaxChange;

    /**
     * Gates checkRecalc(true), the engine check in update and, together with m_bRecalcBeforeSave,
     * the recalculation done before every write; init turns it on.
     */
    boolean m_bAutomaticRecalc;
    /**
     * Changed by setPrecisionAsDisplayed, which on switching it on passes every constant number
     * cell through its value format.
     */
    public boolean m_bPrecisionAsDisplayed;
    /**
     * write recalculates when this flag or automatic recalc is on; init turns it on, and copyEx
     * transfers it.
     */
    boolean m_bRecalcBeforeSave;
    public boolean m_bIteration;
    /**
     * True from setInited until the next resetInited. Every notify method and update return at
     * once while it is false, so changes made during clear or a read reach no listener.
     */
    boolean m_bInited;
    /**
     * Units in which column widths are stored; setColWidthInTwips converts all existing widths
     * when this flips, and getColWidthUnits reports it as 1 or 0.
     */
    boolean m_bColWidthInTwips;

    /**
     * maximum number of iterations for iterative recalc.
     */
    public int m_nMaxIterations;

    /**
     * These m_bEditedBy and m_bWasPre flags are not set or read elsewhere in this class; copyEx is
     * the only place here that touches them, transferring each from the source book.
     */
    boolean m_bEditedByExcelWin;
    boolean m_bEditedByExcelMac;
    boolean m_bEditedByExcelBeta;
    boolean m_bEditedByExcelRISC;
    boolean m_bEditedByF1J;
    boolean m_bEditedByF1ActiveX;
    boolean m_bEditedByStarOffice;
    boolean m_bWasPreF181;
    boolean m_bWasPreExcel97;

    /**
     * Passed to QueryPoolFactory on every getQueryPool call, so a new listener applies to pools
     * fetched afterwards.
     */
    private JobListener m_queryJobListener;

    /**
     * default font size in twentieths of a point
     */
    static final int m_defaultFontSize = 200;

    /**
     * Head of a singly linked chain of snapshot books. transactStart pushes a new snapshot in
     * front of the current head, and transactDelete pops the head and releases its reference.
     */
    BookImpl m_prevTransaction;
    /**
     * Created on the first addUndoFormulaContainer call. visitAllFormulas visits these containers
     * when asked to include undo data, so formulas held only by undo records are marked or updated
     * too.
     */
    Vector m_undoableFormulaContainers;

    private SheetImpl.Array m_sheets = new SheetImpl.Array();

    /**
     * These three collections are replaced by fresh instances in init but only emptied by clear;
     * the data source collection's connections are released before init drops it.
     */
    private DataSourceCollectionImpl m_dataSourceCollection;
    private ReportParameterCollectionImpl m_reportParameterCollection;
    private DataQueryMasterCollection m_dataQueryMasterCollection;
    BookViewInfo m_bookViewInfo;

    /**
     * Creates the DrawingGroupImpl on the first getDrawingGroupImpl call and then notifies
     * listeners through invalidate with type 16384. hasDrawingGroup asks the factory without
     * creating anything, and clear and copyEx act on the factory itself.
     */
    final private OnDemandFactory m_drawingGroupFactory = new OnDemandFactory()
    {

        @Override
        protected SharedWithClient createObject() {
            final DrawingGroupImpl drawingGroup = new DrawingGroupImpl(
                    BookImpl.this );
            BookImpl.this.invalidate( 16384 );
            return drawingGroup;
        }

        @Override
        protected boolean isBorrowed() {
            return false;
        }

    };

    /**
     * Same on-demand pattern for the pivot group: created on the first getPivotGroupImpl call with
     * an invalidate of type 16384, and hasPivotGroup tests without creating.
     */
    private final OnDemandFactory m_pivotGroupFactory = new OnDemandFactory() {

        @Override
        protected SharedWithClient createObject() {
            final PivotGroupImpl group = new PivotGroupImpl( BookImpl.this );
            BookImpl.this.invalidate( 16384 );
            return group;
        }

        @Override
        protected boolean isBorrowed() {
            return false;
        }

    };

    /**
     * Cached width of the digit 0 in the default font, measured by convertColWidth on first use;
     * -1 means not yet measured, and no method here sets it back to -1.
     */
    int m_iDefaultCharWidth = -1;
    /**
     * Null means no base; setHyperlinkBase stores null for an empty string so callers only test
     * for null.
     */
    private String m_strHyperlinkBase = null;
    private boolean m_bPromptForReportParams = true;
    /**
     * 1 is design mode and 0 preview mode per getReportMode; in mode 0 the preferences can switch
     * on report-preview protection.
     */
    private short m_sViewMode = 1;
    /**
     * Nesting counter. While it is above zero, notifyModified leaves the shared clipboard alone;
     * beginKeepClipboard and endKeepClipboard must be called in pairs.
     */
    int m_nKeepClipboard = 0;

    /**
     * default constructor
     */
    public BookImpl() {
        // Joins no explicit group and keeps automatic recalc invalidation enabled.
        this( null, false );
    }

    public BookImpl( Group group ) {
        this( group, false );
    }

    /**
     * @param group
     *        group
     * @param _bNeverRecalc
     *        never recalc
     */
    public BookImpl( Group group, boolean _bNeverRecalc ) {
        Locale.setDefaultLocaleInfoFactory();
        m_bNeverRecalc = _bNeverRecalc;
        // Default book name; setName, copyEx and the readers can replace it, and getRealName
        // strips any path prefix from it.
        m_name = "Workbook";
        m_bookViewInfo = new BookViewInfo( this, null );
        // Each IndexArray is built for a class loaded once by name; the conditional stores the
        // Class in its static field on first use so later books skip Class.forName.
        m_cacheSheets = new IndexArray( cacheSheetClass == null
                ? ( cacheSheetClass = classForName( "com.f1j.ss.SheetImpl$CacheSheet" ) )
                : cacheSheetClass );
        // Fonts are capped at kMaxFontIndex (255), value formats at kMaxValFormatIndex (511) and
        // validation rules at kMaxValidationRuleIndex (4094).
        m_fonts = new IndexArray( fontClass == null
                ? ( fontClass = classForName( "com.f1j.paint.Font" ) )
                : fontClass, kMaxFontIndex );
        m_formats = new Formats( this );
        m_valFormats = new IndexArray( valueFormatClass == null
                ? ( valueFormatClass = classForName( "com.f1j.util.ValueFormat" ) )
                : valueFormatClass, kMaxValFormatIndex );
        m_validationRules = new IndexArray( validationRuleClass == null
                ? ( validationRuleClass = classForName(
                        "com.f1j.ss.ValidationRule" ) )
                : validationRuleClass, kMaxValidationRuleIndex );
        // Names are capped at kMaxDefinedNameIndex, 16383.
        m_definedNames = new DefinedNames( kMaxDefinedNameIndex );
        m_dataSourceCollection = new DataSourceCollectionImpl( this );
        m_reportParameterCollection = new ReportParameterCollectionImpl( this );
        m_dataQueryMasterCollection = new DataQueryMasterCollection( this );
        m_readResults = new ReadResults( this );
        // Joining the group must install m_cache, since the next line reaches the calc engine
        // through it.
        joinGroup( group );
        m_relatedBooks = getCalcEngine().getRelatedBooks( this );
    }

    /**
     * Builds a throwaway book in the drawing's group holding one initialised sheet, makes that
     * sheet the copy destination of the drawing's own sheet, and fills info so the drawing is
     * copied into the new sheet's drawing. initBook has to run first, because a new book has no
     * sheet 0 before it.
     */
    public GroupClient makeDrawingClipboardInstance(
            com.f1j.drawing.DrawingImpl drawing, com.f1j.util.CopyInfo info ) {
        final BookImpl book = new BookImpl( drawing.m_dgg.getGroup() );
        book.initBook();
        final SheetImpl dstSheet = book.m_sheets.get( 0 );
        SheetImpl.fromDrawingClient( drawing.getClient() ).setDstCopy( dstSheet,
                info );
        com.f1j.drawing.Helpers.initCopyInfo( info, drawing,
                dstSheet.getDrawingImpl() );
        return book;
    }

    public UndoClient getUndoClient(
            final com.f1j.drawing.UndoableEdit edit ) {
        // Wraps the edit in a new UndoClientImpl on each call; nothing is cached.
        return new UndoClientImpl( edit );
    }

    /**
     * check if book is recalculated; minimum recalc so no unneccesary loop
     * becomes likely.
     * @see #checkRecalc(boolean)
     */
    public void checkRecalc() {
        // Passes bAuto false, so the check runs even when automatic recalc is switched off; it
        // still does nothing while reading or without an engine.
        checkRecalc( false );
    }

    /**
     * force recalculation, then do a user recalc unconditionally.
     */
    public void recalcAllNow() {
        // forceRecalc sets the force flag and invalidates the order, so the check that follows
        // recalculates everything once whether or not cells are dirty.
        forceRecalc();
        checkRecalc();
    }

    /**
     * copy contents of another book into this book.
     * @param book
     *        - book to copy contents from
     * @throws F1Exception
     * @see #copy(BookImpl)
     */
    public void copyAll( final Book book ) throws F1Exception {
        // The cast means book must be a BookImpl; any other Book implementation raises
        // ClassCastException before anything is copied.
        copy( (BookImpl) book );
    }

    /**
     * Creates a database object from the calc engine.
     * @return new database object
     */
    public DataBase createDatabase() {
        return getCalcEngine().createDatabase();
    }

    /**
     * Remove specified defined (i.e. named) parameter.
     * @param name
     *        - name of parameter to remove
     * @exception com.f1j.util.F1Exception
     *            no such parameter defined
     */
    public void deleteDefinedName( final String name ) throws F1Exception {
        // A qualified name such as Sheet1!Total is resolved to the name scoped to that sheet. A
        // missing name throws error 33; a found one only loses its formula through the index
        // overload and keeps its slot.
        final int iDf = findDefinedNameIndex( name );
        if( iDf == -1 )
            ObjConst.throwF1Exception( (short) 33 );
        deleteDefinedName( iDf );
    }

    /**
     * delete a range of sheets, starting at a given index.
     * @param iSheet
     *        - index of first, 0=first
     * @param nSheets
     *        - number of sheets to remove
     * @exception com.f1j.util.F1Exception
     *            sheet range too small or too large or could not delete all
     *            sheet because that would render the workbook empty.
     */
    public void deleteSheets( int iSheet, int nSheets ) throws F1Exception {
        // check for valid args, any errors => bugs in user program.
        int firstSheet = iSheet, lastSheet = iSheet + nSheets - 1;
        // With 3 sheets, deleteSheets(1, 2) gives first 1, last 2 and leaves 3 - 2 = 1 sheet, so
        // it passes; deleteSheets(0, 3) fails because no sheet would remain. Negative start, zero
        // count or a last index above 32767 also fail.
        if( firstSheet < 0 || lastSheet > 32767 || nSheets < 1
                || getSheetCount() - nSheets < 1 )
            ObjConst.throwF1BadArgument();
        // at least one visible sheet must remain outside the deleted range.
        boolean bSelectedSomething = false;
        // Scans the sheets before and after the range for one whose hidden state is 0, stopping at
        // the first; if every remaining sheet is hidden, error 55 is thrown before anything is
        // deleted.
        for( int i = 0; i < iSheet && !bSelectedSomething; ++i )
            bSelectedSomething = ( m_sheets.get( i )
                    .getHiddenState() == 0 );
        for( int i = iSheet + nSheets; i < getSheetCount()
                && !bSelectedSomething; ++i )
            bSelectedSomething = ( m_sheets.get( i )
                    .getHiddenState() == 0 );
        if( !bSelectedSomething )
            throw new F1Exception( (short) 55 );

        // Data ranges and drawings of the doomed sheets are removed while those sheets are still
        // in the array, before the engine check and the array deletion.
        for( int i = firstSheet; i <= lastSheet; i++ ) {
            DataRangeCollection dataRangeCollection = m_sheets.get( i )
                    .getDataRangeCollection();
            if( dataRangeCollection != null ) {
                DataRange[] dataRanges = dataRangeCollection.get();
                if( dataRanges != null && dataRanges.length > 0 ) {
                    for( int j = 0; j < dataRanges.length; j++ ) {
                        dataRangeCollection.delete( dataRanges[j] );
                    }
                }
            }
        }
        for( int i = firstSheet; i <= lastSheet; i++ ) {
            m_sheets.get( i ).deleteDrawing();
        }
        final CalcEngine calcEngine = getCalcEngine();
        // The engine is brought up to date while the sheets still exist; only then is the range
        // removed and storage shrunk.
        calcEngine.checkEverything();
        m_sheets.delete( iSheet, nSheets );
        super.shrink();

        // Walks names from the end because entries may be removed. A name scoped to a removed
        // sheet is deleted when a global name of the same text exists, followed by fixupRefsTo for
        // it; otherwise it is kept with no formula and becomes global.
        for( int i = getDefinedNameCount(); --i >= 0; ) {
            final DefinedName name = getDefinedName( i );
            final SheetImpl sheet = name.m_sheet;
            if( sheet != null && find( sheet ) < 0 ) {
                // does another name exist with the same name?
                if( findDefinedName( name.getName(), null ) != null ) {
                    m_definedNames.delete( i, 1 );
                    getCalcEngine().fixupRefsTo( name );
                } else {
                    name.clearFormula();
                    name.m_sheet = null;
                }
            }
        }
        // The selected-sheet list in the view info is brought in line with the shorter sheet
        // array.
        m_bookViewInfo.fixupSelectedSheets();

        // Passes a negative count; insertSheets passes a positive one for the same engine call.
        calcEngine.fixupSheets( this, firstSheet, lastSheet, -nSheets );
        // Renumbers every sheet's m_nSheet and notifies listeners with hint 256.
        invalidateSheets( 256 );

        scheduleGC();
    }

    /**
     * find book by name.
     * @param name
     *        book name
     * @return the book or null.
     */
    public Book findBook( String name ) {
        // Looks in the group-wide cache, so books of the same group can be found, not only this
        // one.
        return m_cache.findBook( name );
    }

    /**
     * force recalculation. Next call to {@link #recalc recalc} or
     * {@link #checkRecalc checkRecalc} recalculates unconditionally once.
     */
    public void forceRecalc() {
        m_bForceRecalc = true;
        // so if recalc is in progress then,
        // it does another recalc when done.
        invalidateOrder();
    }

    /**
     * garbage collect unused resources of the book.
     * @param compact
     *        compact internal data structures?
     * @param gcCalcEngine
     *        garbage collect the calc engine?
     */
    public void gc( boolean compact, boolean gcCalcEngine ) {
        // Callers must hold the group lock; otherwise ConcurrentModificationException is thrown
        // before any work starts.
        if( !getGroup().hasLock() )
            throw new ConcurrentModificationException();
        if( compact )
            compact();
        // The engine is collected only when one exists and the caller asked for it.
        if( gcCalcEngine && m_cache.m_calcEngine != null )
            m_cache.m_calcEngine.gc();
    }

    /**
     * Gets reference to AutoFiller object, creating it on first use.
     * @return AutoFiller object or null if cannot be constructed.
     */
    public AutoFiller getAutoFiller() {
        // Construction failures other than OutOfMemoryError are swallowed and leave the field
        // null, so a later call tries to build it again.
        if( m_autoFiller == null ) {
            try {
                m_autoFiller = new AutoFiller( this );
            } catch( OutOfMemoryError oome ) {
                throw oome;
            } catch( Throwable e ) {
                // do nothing
            }
        }

        return m_autoFiller;
    }

    public BookViewInfo getBookViewInfo() {
        return m_bookViewInfo;
    }

    /**
     * get cell format of a range of cells.
     * @param startSheet
     *        first sheet index
     * @param startRow
     *        first row index
     * @param startCol
     *        first column index
     * @param endSheet
     *        last sheet index
     * @param endRow
     *        last row index
     * @param endCol
     *        last column index
     * @return cell format
     */
    public CellFormat getCellFormat( int startSheet, int startRow,
            int startCol, int endSheet, int endRow, int endCol )
            throws F1Exception {
        // The group lock is held only while the CellFormat is built from the range; callers use
        // the returned object after the lock is released.
        getLock();
        try {
            return new CellFormat( this, startSheet, startRow, startCol,
                    endSheet, endRow, endCol );
        } finally {
            releaseLock();
        }
    }

    /**
     * get units for column widths of this book
     * @return units for column widths
     */
    public short getColWidthUnits() {
        // 1 when widths are stored in twips, 0 for character units.
        return isColWidthInTwips() ? (short) 1 : (short) 0;
    }

    /**
     * get data source connection collection for this book.
     * @return connection collection
     */
    public DataSourceCollection getDataSourceCollection() {
        // Hands out the API view of the implementation collection.
        return getDataSourceCollectionImpl().getAPI();
    }

    public DataSourceCollectionImpl getDataSourceCollectionImpl() {
        return m_dataSourceCollection;
    }

    public DataQueryMasterCollection getDataQueryMasterCollection() {
        return m_dataQueryMasterCollection;
    }

    public Iterator getDataQueryIterator() {
        return m_dataQueryMasterCollection.iterator();
    }

    /**
     * Return formula associated with a named parameter.
     * @param name
     *        - name of parameter to get formula for
     * @param bookPageIndex
     *        - book page for context
     * @param browsePageIndex
     *        - browse page for context
     * @return formula associated with a named parameter
     * @exception com.f1j.util.F1Exception
     *            no such parameter defined
     */
    public String getDefinedName( String name, int bookPageIndex,
            int browsePageIndex ) throws F1Exception {
        // The locale selector 536870912 is the same value every public defined-name overload here
        // passes to getBasicLocaleInfo.
        return getDefinedName( name, bookPageIndex, browsePageIndex,
                getGroup().getBasicLocaleInfo( 536870912 ) );
    }

    public DrawingGroup getDrawingGroup() {
        return getDrawingGroupImpl();
    }

    public final DrawingGroupImpl getDrawingGroupImpl() {
        // The first call creates the drawing group through the factory, which also sends an
        // invalidate.
        return (DrawingGroupImpl) m_drawingGroupFactory.getObject();
    }

    public PivotGroup getPivotGroup() {
        return getPivotGroupImpl().getAPI();
    }

    public final PivotGroupImpl getPivotGroupImpl() {
        // The first call creates the pivot group through the factory, which also sends an
        // invalidate.
        return (PivotGroupImpl) m_pivotGroupFactory.getObject();
    }

    public String getGroupName() {
        return getGroup().getName();
    }

    /**
     * return max iterations allowed.
     * @return int maximum iterations.
     */
    public int getIterationMax() {
        return m_nMaxIterations;
    }

    /**
     * @return maximum change (in iterative recalc)
     */
    public double getIterationMaxChange() {
        return m_nMaxChange;
    }

    /**
     * get current modified count.
     * @return number of modifications to the book.
     */
    public long getModifiedCount() {
        // The counter is an int, so after 2147483647 increments it wraps to negative values.
        return m_nModified;
    }

    public void setModifiedCount( final long modifiedCount ) {
        // Narrowing to int keeps only the low 32 bits of larger values.
        m_nModified = (int) modifiedCount;
    }

    /**
     * Returns the name of this Book, this may contain a URL or other group
     * specific identifiers.<br/>
     * Note that {@link #getWorkingFile()} might be preferable to this method.
     * @return file name
     * @see #getWorkingFile()
     */
    public String getName() {
        return m_name;
    }

    /**
     * Returns the code name for the workbook. A code name allows the workbook
     * to be referenced from a scripting language that supports VBA. See
     * {@link #setCodeName(String)} for more information and restrictions on the
     * code name.
     * @return code name.
     * @see #setCodeName(String)
     */
    public String getCodeName() {
        return m_strCodeName;
    }

    /**
     * get template file path this book.
     * @param bGuess
     *        - a file name will be generated if the template file is not set.
     * @return file path or null
     * @see #setExcelTemplate(ARL)
     */
    public ARL getExcelTemplate( boolean bGuess ) {
        // With no template set and bGuess true, appends .xls to the relative path that relativize
        // returns for the working file and resolves the result against the working file. Without a
        // working file the dereference throws, and the catch returns null, as it does for any
        // other failure.
        if( m_excelTemplate == null && bGuess ) {
            try {
                final ARL relARL = m_workingFile.relativize( m_workingFile );
                final ARL tempARL = ARL.getARL( relARL.getRelativePath()
                        + ".xls" );
                return m_workingFile.resolve( tempARL );
            } catch( final Exception ex ) {
                return null;
            }
        }
        return m_excelTemplate;
    }

    /**
     * get palette in use by this book.
     * @return Palette
     */
    public Palette getPalette() {
        // Listeners act as palette factories in registration order; the first non-null one is
        // kept.
        if( m_palette == null ) {
            for( int i = 0; i < listenerCount; i++ ) {
                // listeners may act as a factory for the palette
                if( ( m_palette = listeners[i].createPalette() ) != null )
                    break;
            }
            if( m_palette == null ) {
                m_palette = new Palette();
            }
            // Default colours are applied whichever source supplied the palette, and only on this
            // first creation.
            m_palette.setDefaultRGBs();
        }
        return m_palette;
    }

    /**
     * Gets the results of a method which read in data, such as
     * {@link #read(String,ReadParams) read}.
     * @see ReadResults
     * @return read results
     */
    public ReadResults getReadResults() {
        return m_readResults;
    }

    /**
     * Throws error 7 unless the value is a region whose sheet belongs to this book, so references
     * into other books are refused.
     */
    private Region getRegion( final CalcValue cv ) throws F1Exception {
        final Region reg = new Region();
        if( !cv.getRegion( reg ) || reg.m_sheet == null
                || reg.m_sheet.getBook() != this )
            ObjConst.throwF1Exception( (short) 7 );
        return reg;
    }

    public Region getRegion( final String ref, final int iSheetRel,
            final int rowRel, final int colRel, final BasicLocaleInfo localeInfo )
            throws F1Exception {
        // ref is evaluated relative to sheet iSheetRel and the given row and column, without the
        // flag the last boolean controls.
        return getRegion( m_cache.getCalcEngine().evaluate( ref,
                m_sheets.get( iSheetRel ), rowRel, colRel, false, localeInfo ) );
    }

    public Region getRegion( final CalcFormula form, final int iSheetRel,
            final int rowRel, final int colRel ) throws F1Exception {
        return getRegion( m_cache.getCalcEngine().evaluate( form,
                m_sheets.get( iSheetRel ), rowRel, colRel, false ) );
    }

    public Sheet getSheet( int index ) {
        // An index at or past the count gives null instead of throwing; a negative index is passed
        // on to the array.
        return index < m_sheets.getSize() ? m_sheets.get( index ) : null;
    }

    public SheetImpl getSheetImpl( int index ) {
        // No bounds check, unlike getSheet.
        return m_sheets.get( index );
    }

    public int getSheetCount() {
        return m_sheets.getSize();
    }

    /**
     * Exact String.equals on each sheet name, whereas findSheet uses the sheet's own
     * equals(String); the loop stops at the first match.
     */
    public Sheet getSheet( String name ) {
        SheetImpl sheet = null;
        for( int i = 0; i < m_sheets.getSize() && sheet == null; i++ ) {
            if( m_sheets.get( i ).getName().equals( name ) )
                sheet = m_sheets.get( i );
        }
        return sheet;
    }

    public BookViewInfo getViewInfo() {
        // Returns a fresh copy, so changes to it reach the book only when passed back through
        // setViewInfo.
        final BookViewInfo viewInfo = new BookViewInfo( this, null );
        viewInfo.copy( m_bookViewInfo );
        return viewInfo;
    }

    public int getVersion() {
        return Obj.getVersionNumber();
    }

    public String getVersionString() {
        return Obj.getVersionNumberString( getGroup().getApplicationName() );
    }

    /**
     * Returns the working file of this workbook, if any.
     * @return working file ARL
     */
    public ARL getWorkingFile() {
        return m_workingFile;
    }

    /**
     * Sets the working file for the workbook.
     * @param strFile
     *        working file ARL
     */
    public void setWorkingFile( ARL strFile ) {
        m_workingFile = strFile;
    }

    public boolean hasDrawingGroup() {
        // Tests whether the drawing group exists without creating it.
        return m_drawingGroupFactory.hasObject();
    }

    public boolean hasPivotGroup() {
        return m_pivotGroupFactory.hasObject();
    }

    public void initBook() {
        // Resets the book and installs the new-book defaults: one sheet plus builtin fonts, value
        // formats, rule and formats.
        init( true );
    }

    /**
     * Check to see if auto recalc is enabled for this book.
     * @return true if auto recalc is on
     */
    public boolean isAutoRecalc() {
        return m_bAutomaticRecalc;
    }

    /**
     * whether iterative recalc of circular references is enabled.
     * @return enabled iteration
     */
    public boolean isIterationEnabled() {
        return m_bIteration;
    }

    /**
     * Check to see if precision as displayed is enabled for this book.
     * @return true if precision as displayed is on
     */
    public boolean isPrecisionAsDisplayed() {
        return m_bPrecisionAsDisplayed;
    }

    public short read( final byte[] format ) throws F1Exception {
        // Only the file type of the results is returned.
        return read( format, new ReadParams() ).getFileType();
    }

    /**
     * The byte stream is released in all cases. F1Exception and Error pass through; any other
     * exception becomes F1Exception 12 carrying its message.
     */
    public ReadResults read( final byte[] format, final ReadParams params )
            throws F1Exception {
        try {
            final Stream strm = new ByteArrayStream( format );
            try {
                return read( strm, null, params );
            } finally {
                strm.release();
            }
        } catch( final F1Exception noty ) {
            throw noty;
        } catch( final Error err ) {
            throw err;
        } catch( final Exception noex ) {
            throw new F1Exception( (short) 12, noex.getMessage() );
        }
    }

    public short read( final InputStream istm ) throws IOException,
            F1Exception {
        return read( istm, new ReadParams() ).getFileType();
    }

    /**
     * Widening with & 0xFFFF keeps code pages above 32767 positive: (short) 65001 is stored as
     * -535 and becomes 65001 again.
     */
    public short read( final InputStream istm, final short codepage )
            throws IOException, F1Exception {
        // ISInputStream cannot seek, so read buffers the bytes already read into a ByteArrayStream
        // wherever it needs to rewind.
        final com.f1j.io.InputStream strm = new ISInputStream( istm ); // not
                                                                       // seekable
        try {
            return readX( strm, null, new ReadParams( codepage & 0xFFFF ) )
                    .getFileType();
        } finally {
            try {
                // A failure while releasing the wrapper is ignored so that it cannot hide the
                // read's own result or exception.
                strm.release();
            } catch( final Exception e ) {
                // do nothing
            }
        }
    }

    /**
     * read workbook from any InputStream
     * @param istm
     *        an InputStream containing the workbook
     * @param params
     *        read process parameters
     * @throws IOException
     * @see #read(String,ReadParams)
     */
    public ReadResults read( final InputStream istm, final ReadParams params )
            throws IOException, F1Exception {
        // No working file is recorded, so the results carry no source path.
        return read( istm, null, params );
    }

    /**
     * Read a workbook from the specified InputStream.
     * @param istm
     *        input stream to read workbook from
     * @param dataFileReferencePath
     *        ARL for path to use for data references.
     * @param params
     *        read process parameters
     * @return information derived from reading
     * @throws IOException
     * @throws F1Exception
     * @see ReadParams
     * @see #read(String,ReadParams)
     */
    public ReadResults read( final InputStream istm,
            final ARL dataFileReferencePath, final ReadParams params )
            throws IOException, F1Exception {

        final com.f1j.io.InputStream strm = new ISInputStream( istm ); // not
                                                                       // seekable
        try {
            return readX( strm, dataFileReferencePath, params );
        } finally {
            try {
                strm.release();
            } catch( final Exception e ) {
                // do nothing
            }
        }
    }

    public short read( final String fileName )
            throws IOException, F1Exception {
        return read( fileName, new ReadParams() ).getFileType();
    }

    public ReadResults read( final String fileName, final ReadParams params )
            throws IOException, F1Exception {
        // The file is opened read-only as a seekable RandomAccessFile, and its absolute path
        // becomes the working file for the read.
        final File thefile = new File( fileName );
        final RandomAccessFile file = new RandomAccessFile( thefile, "r" );
        try {
            readX( file,
                    ARL.getARL( new File( thefile.getAbsolutePath() ) ),
                    params );

            // Records whether the file was writable at the time of reading.
            m_readResults.m_bReadOnly = !thefile.canWrite();

            // Returns the field rather than readX's value; after a successful read both are the
            // same object.
            return m_readResults;
        } finally {
            try {
                file.release();
            } catch( final Exception ex ) {
                // do nothing
            }
        }
    }

    public short readFromBlob( final byte[] format )
            throws IOException, F1Exception {
        return read( format );
    }

    /**
     * read workbook from a byte array.
     * @param format
     *        an byte[] containing the actual workbook content in the right
     *        binary format
     * @param params
     *        read process parameters
     * @throws IOException
     * @see #read(String,ReadParams)
     */
    public ReadResults readFromBlob( final byte[] format,
            final ReadParams params ) throws IOException, F1Exception {
        return read( format, params );
    }

    public void recalc() throws F1Exception {
        try {
            // Marks the book for recalc before running the engine; an InterruptedException ends
            // the call quietly.
            invalidateRecalc();
            if( m_cache.m_calcEngine != null )
                m_cache.m_calcEngine.recalc( this, false, true );
        } catch( final InterruptedException ex ) {
            // ignored
        }
    }

    /**
     * enable or disable recalculation.
     * @param reCalc
     *        recalc enabled?
     */
    public void setAutoRecalc( boolean reCalc ) {
        // Counts as a modification with an invalidate before the flag changes; checkRecalc(true)
        // then recalculates at once when the new setting is on.
        modified( true );
        m_bAutomaticRecalc = reCalc;
        checkRecalc( true );
    }

    public void setDefinedName( String name, String ref, int bookPageIndex,
            int browsePageIndex, boolean param, boolean skipDate, short type )
            throws F1Exception {
        // Neither a scope sheet nor a reference sheet is given, so the two indexes become the base
        // row and column of the parse and the name is global unless written as Sheet!Name. The
        // booleans and type become parameter flags.
        setDefinedName( null, null, bookPageIndex, browsePageIndex, name, ref,
                getGroup().getBasicLocaleInfo( 536870912 ), param,
                skipDate, type );
    }

    public void setDefinedName( String name, String ref, Sheet sheet,
            int browsePageIndex, int bookPageIndex, boolean param,
            boolean skipDate, short type ) throws F1Exception {
        // The given sheet is only the reference sheet for relative parts; the name still becomes
        // global unless written as Sheet!Name.
        setDefinedName( null, (SheetImpl) sheet, browsePageIndex,
                bookPageIndex, name, ref,
                getGroup().getBasicLocaleInfo( 536870912 ), param,
                skipDate, type );
    }

    public void setDefinedName( String name, String ref, int bookPageIndex,
            int browsePageIndex ) throws F1Exception {
        setDefinedName( null, null, bookPageIndex, browsePageIndex, name, ref,
                getGroup().getBasicLocaleInfo( 536870912 ) );
    }

    public void setDefinedName( String name, String ref, int bookPageIndex,
            int browsePageIndex, short type ) throws F1Exception {
        setDefinedName( null, null, bookPageIndex, browsePageIndex, name, ref,
                getGroup().getBasicLocaleInfo( 536870912 ), type );
    }

    public void setDefinedName( String name, String ref, Sheet sheet,
            int browsePageIndex, int bookPageIndex ) throws F1Exception {
        setDefinedName( null, (SheetImpl) sheet, browsePageIndex,
                bookPageIndex, name, ref,
                getGroup().getBasicLocaleInfo( 536870912 ) );
    }

    public void setDefinedName( String name, String ref, Sheet sheet,
            int browsePageIndex, int bookPageIndex, short type )
            throws F1Exception {
        setDefinedName( null, (SheetImpl) sheet, browsePageIndex,
                bookPageIndex, name, ref,
                getGroup().getBasicLocaleInfo( 536870912 ), type );
    }

    /**
     * Set the workbook group name.
     * @param group
     *        group name
     * @throws com.f1j.util.F1Exception
     *             group name invalid
     */
    public void setGroupName( String group ) throws F1Exception {
        getGroup().setName( group, this );
    }

    /**
     * enable or disable iterative recalc of circular references.
     * @param _bIteration
     *        enable iteration
     */
    public void setIterationEnabled( boolean _bIteration ) {
        m_bIteration = _bIteration;
        invalidateRecalc();
    }

    /**
     * set max iterations allowed.
     * @param _nMaxIterations
     *        maximum iterations.
     */
    public void setIterationMax( int _nMaxIterations ) {
        // Zero or negative counts are stored as 0.
        m_nMaxIterations = _nMaxIterations > 0 ? _nMaxIterations : 0;
        invalidateRecalc();
    }

    /**
     * set maximum allowed change in iterative recalc.
     * @param _nMaxChange
     *        maximum change.
     */
    public void setIterationMaxChange( double _nMaxChange ) {
        // Zero or negative changes are stored as 0.0.
        m_nMaxChange = _nMaxChange > 0.0 ? _nMaxChange : 0.0;
        invalidateRecalc();
    }

    /**
     * delete or insert sheets to make the total correct. Set the number of
     * sheets in this book.
     * @param nSheets
     *        number of sheets
     * @exception com.f1j.util.F1Exception
     *            sheet range too small or too large
     */
    public void setNumSheets( int nSheets ) throws F1Exception {
        // Going from 5 sheets to 3 deletes sheets 3 and 4; going from 3 to 5 appends two at index
        // 3. Shrinking is refused by deleteSheets when no visible sheet would remain.
        if( nSheets < getSheetCount() ) {
            deleteSheets( nSheets, getSheetCount() - nSheets );
        } else if( nSheets > getSheetCount() ) {
            insertSheets( getSheetCount(), nSheets - getSheetCount() );
        }
    }

    /**
     * set precision as displayed enabled or disabled for this workbook.
     * @param _bPrecisionAsDisplayed
     *        enable/disable precision as displayed
     */
    public void setPrecisionAsDisplayed( boolean _bPrecisionAsDisplayed ) {
        // Acts only on a change. Switching on passes every non-formula number cell of every sheet
        // to its value format's setPrecisionAsDisplayed; switching off touches no cell. Either way
        // recalc is invalidated and listeners receive type 128.
        if( this.m_bPrecisionAsDisplayed != _bPrecisionAsDisplayed ) {
            this.m_bPrecisionAsDisplayed = _bPrecisionAsDisplayed;
            if( this.m_bPrecisionAsDisplayed ) {
                BookIteratorSheets it = new BookIteratorSheets( this );
                if( it.getFirst() ) {
                    do {
                        if( !it.m_cell.isFormula() && it.m_cell.isNumber() ) {
                            it.m_cell.getFormat().getValueFormat()
                                    .setPrecisionAsDisplayed( getGroup(),
                                            it.m_cell );
                        }
                    } while( it.getNext() );
                }
            }
            invalidateRecalc();
            invalidate( 128 );
        }
    }

    boolean equalsCodeName( final String str ) {
        // Case-insensitive by the group's rules.
        return getGroup().equalsIgnoreCase( m_strCodeName, str );
    }

    public void setName( String strName ) {
        // Changing the name also invalidates the supporting-book data.
        setName( strName, true );
    }

    /**
     * Sets the code name for the workbook. A code name allows the workbook to
     * be referenced from a scripting language that supports VBA.<br/>
     * The code name must start with a letter; after that it can consist of
     * letters, numbers, and underscores ("_"). The code name is
     * case-insensitive.
     * @param strCodeName
     *        code name of the document.
     * @exception F1Exception
     *            Name is invalid or not unique
     */
    public void setCodeName( String strCodeName ) throws F1Exception {
        // Validation happens before assignment, so an invalid or duplicate name leaves the old
        // code name in place.
        checkCodeName( strCodeName, null );
        this.m_strCodeName = strCodeName;
    }

    public void checkCodeName( String strCodeName, SheetImpl exceptSheet )
            throws F1Exception {
        // Rejects null, a first character whose weight is not a letter, and any later character
        // that is neither letter nor digit nor weight 95; for example 1Sheet fails at its first
        // character.
        if( strCodeName == null )
            throw new InvalidNameException(
                    InvalidNameException.eInvalidCodeName );
        String strTrimmed = strCodeName;
        // The first weight comes from the group's parser; later characters are looked up directly
        // in the same weight table.
        StringParser parseNext = getGroup().getStringParser( strCodeName );
        WeightTableBase lwt = parseNext.m_wt;
        short w = parseNext.getNextWeight();
        if( !isValidCodeNameStartCharacter( lwt, w ) )
            throw new InvalidNameException(
                    InvalidNameException.eInvalidCodeName );
        for( int i = 1; i < strTrimmed.length(); ++i ) {
            w = lwt.getParseWeight( strTrimmed.charAt( i ) );
            if( !isValidCodeNameCharacter( lwt, w ) )
                throw new InvalidNameException(
                        InvalidNameException.eInvalidCodeName );
        }
        // When a sheet's code name is checked (exceptSheet set), the book's own code name also
        // counts as taken; setCodeName passes null, so the book's current name is not compared
        // against itself.
        if( exceptSheet != null && equalsCodeName( strTrimmed ) )
            throw new DuplicateNameException(
                    DuplicateNameException.eDuplicateCodeName );
        // Every other sheet that has a code name is compared case-insensitively; the first clash
        // throws.
        for( int i = getSheetCount(); i-- > 0; ) {
            SheetImpl sheet = getSheetImpl( i );
            if( sheet != exceptSheet ) {
                if( sheet.getCodeName() != null ) {
                    if( sheet.equalsCodeName( strTrimmed ) )
                        throw new DuplicateNameException(
                                DuplicateNameException.eDuplicateCodeName );
                }
            }
        }
    }

    private static boolean isValidCodeNameStartCharacter(
            final WeightTableBase lwt, final short w ) {
        return lwt.isLetter( w );
    }

    private static boolean isValidCodeNameCharacter( final WeightTableBase lwt,
            final short w ) {
        return lwt.isLetterOrDigit( w ) || ( w == 95 );
    }

    /**
     * set template file path this book.
     * @param bookName
     *        template file
     * @see #getExcelTemplate(boolean)
     */
    public void setExcelTemplate( ARL bookName ) {
        m_excelTemplate = bookName;
    }

    /**
     * set book view info.
     * @param bvi
     *        book view info
     */
    public void setViewInfo( final BookViewInfo bvi ) {
        m_bookViewInfo.copy( bvi );
        // Counts as a change without sending an invalidate.
        modified( false );
    }

    public byte[] write( final Sheet selSheet, final short saveFormat )
            throws F1Exception {
        return write( selSheet, new WriteParams( saveFormat ) );
    }

    public byte[] write( final Sheet selSheet, final WriteParams params )
            throws F1Exception {
        // checkRecalc(false) runs whether or not automatic recalc is on.
        checkRecalc( false );
        final ByteArrayStream strm = new ByteArrayStream();
        try {
            try {
                // Same wrapping as read(byte[]), but with error 19.
                write( selSheet, strm, params );
                return strm.toByteArray();
            } finally {
                strm.release();
            }
        } catch( final F1Exception noty ) {
            throw noty;
        } catch( final Error err ) {
            throw err;
        } catch( final Exception noex ) {
            throw new F1Exception( (short) 19, noex );
        }
    }

    public boolean write( final Sheet selSheet,
            final OutputStream outputStream, final short saveFormat )
            throws IOException, F1Exception {
        return write( selSheet, outputStream, new WriteParams( saveFormat ) );
    }

    public boolean write( final Sheet selSheet,
            final OutputStream outputStream, final short saveFormat,
            final short codePage ) throws IOException, F1Exception {
        final com.f1j.io.OutputStream strm = new OSOutputStream(
                outputStream );
        try {
            try {
                // Any Exception, IOException included, is rewrapped as F1Exception 19; only Errors
                // pass through unchanged.
                return writeX( selSheet, strm, new WriteParams( saveFormat )
                        .setCodePage( codePage & 0xFFFF ) );
            } finally {
                strm.release();
            }
        } catch( final Exception noex ) {
            throw new F1Exception( (short) 19, noex );
        }
    }

    public boolean write( final Sheet selSheet,
            final OutputStream outputStream, final WriteParams params )
            throws IOException, F1Exception {
        final com.f1j.io.OutputStream strm = new OSOutputStream(
                outputStream );
        try {
            try {
                return writeX( selSheet, strm, params );
            } finally {
                strm.release();
            }
        } catch( final Exception noex ) {
            throw new F1Exception( (short) 19, noex );
        }
    }

    public boolean write( final Sheet selSheet, final String fileName,
            final short saveFormat ) throws IOException, F1Exception {
        return write( selSheet, fileName, new WriteParams( saveFormat ) );
    }

    public boolean write( final Sheet selSheet, final String fileName,
            final WriteParams params ) throws IOException, F1Exception {
        // An existing target is not written in place: output goes to name.$$$, adding one more $
        // per clash for up to five names, and replaces the original only after a complete write.
        // For book.xls with book.xls.$$$ present, the temporary becomes book.xls.$$$$.
        File fileOut = new File( fileName );
        File copyFile = null;
        if( fileOut.exists() ) {
            // A read-only existing target fails up front with the unable-to-overwrite message.
            if( !fileOut.canWrite() )
                throw new IOException( Resources.getResources( getGroup() )
                        .formatString( Resources.rscUnableToOverwrite,
                                fileOut.toString() ) );
            final File parent = fileOut.getAbsoluteFile().getParentFile();
            if( parent == null )
                throw new IOException( Resources.getResources( getGroup() )
                        .formatString( Resources.rscUnableToOverwrite,
                                fileOut.toString() ) );
            copyFile = fileOut;
            // write to a temporary file with a unique name first
            String copyName = copyFile.getName() + ".$$$";
            int tries = 0;
            while( ( fileOut = new File( parent, copyName ) ).exists() ) {
                if( ++tries >= 5 )
                    throw new IOException(
                            Resources.getResources( getGroup() ).formatString(
                                    Resources.rscUnableToOverwrite,
                                    fileOut.toString() ) );
                copyName += '$';
            }
        }
        boolean bWritten = false;
        boolean bOK;
        try {
            // Types 4, 11 and 14 are written through a RandomAccessFile opened read-write; all
            // other types stream through a FileOutputStream that is closed afterwards.
            if( params.m_eFileType != 4 && params.m_eFileType != 11
                    && params.m_eFileType != 14 ) {
                final FileOutputStream fos = new FileOutputStream( fileOut );
                try {
                    bOK = write( selSheet, fos, params );
                    bWritten = true;
                } finally {
                    fos.close();
                }
            } else {
                final RandomAccessFile file = new RandomAccessFile( fileOut,
                        "rw" );
                try {
                    try {
                        bOK = writeX( selSheet, file, params );
                        bWritten = true;
                    } finally {
                        file.release();
                    }
                } catch( final com.f1j.util.InvalidFileException ex ) {
                    throw ex;
                } catch( final Exception ex ) {
                    throw new F1Exception( (short) 19, ex );
                }
            }
        } finally {
            // on failure delete the output; on success replace the original
            // file with the temporary one

            if( !bWritten ) {
                fileOut.delete();
                fileOut = null;
            } else if( copyFile != null ) {
                // If deleting the original or renaming the temporary fails, F1Exception 19 is
                // thrown here and m_workingFile keeps its previous value.
                if( !copyFile.delete() || !fileOut.renameTo( copyFile ) )
                    throw new F1Exception( (short) 19 );
                fileOut = copyFile;
            }
            // On success the working file becomes the absolute ARL of the final file.
            m_workingFile = ( ( fileOut == null ) ? null
                    : ARL.getARL( fileOut.getAbsoluteFile() ) );
        }
        return bOK;
    }

    public byte[] writeToBlob() throws F1Exception {
        // Writes with no selected sheet and default WriteParams.
        return write( null, new WriteParams() );
    }

    public byte[] writeToBlob( final Sheet selSheet, final WriteParams params )
            throws F1Exception {
        return write( selSheet, params );
    }

    /**
     * Extract BookImpl object from DrawingGroup.getClient() return object.
     * @param client
     *        Object retrieved from DrawingGroup.getClient.
     * @return the BookImpl object.
     */
    public static BookImpl fromDrawingGroupClient( GroupClient client ) {
        return (BookImpl) client;
    }

    /**
     * Order matters: clear empties all tables, init resets settings and appends one blank sheet,
     * and only a new book gets onNewBook's builtins and a full invalidate. Listeners receive
     * bookInited last.
     */
    public void init( final boolean bNewBook ) {
        clear();
        init();
        if( bNewBook ) {
            onNewBook();
            invalidateAll();
        }
        notifyInited();
    }

    /**
     * get formula of a defined name.
     * @return formula
     */
    String getDefinedName( final String name, int bookPageIndex,
            int browsePageIndex, final BasicLocaleInfo localeInfo )
            throws F1Exception {
        // Throws error 6 when no name matches, before any formula text is produced.
        final DefinedName dn = findDefinedName( name );
        if( dn == null )
            ObjConst.throwF1Exception( (short) 6 );
        return dn.getFormula( this, bookPageIndex, browsePageIndex,
                localeInfo );
    }

    /**
     * get the basic print area (formula) for the optional sheet e.g.
     * =SHEET1!$A$1:$H$1000
     * @param sheet
     *        Sheet
     * @param localeInfo
     *        BasicLocaleInfo
     * @return formula
     */
    public String getPrintArea( final SheetImpl sheet,
            final BasicLocaleInfo localeInfo ) {
        // Builtin name type 6, preferring a sheet-scoped definition over the global one as
        // findBestDefinedName decides; an empty string when neither exists.
        return getBuiltinName( sheet, (short) 6, localeInfo );
    }

    /**
     * Set the basic print area (formula) for the optional sheet
     * @param sheet
     *        Sheet
     * @param range
     *        String e.g. $A$1:$H$1000
     * @param localeInfo
     *        BasicLocaleInfo
     */
    public void setPrintArea( final SheetImpl sheet, final String range,
            final BasicLocaleInfo localeInfo ) throws F1Exception {
        // The sheet is both scope and reference sheet, with row and column 0 as the base for
        // relative parts.
        setDefinedName( sheet, sheet, 0, 0,
                DefinedName.getBuiltinName( 6 ), range,
                localeInfo );
    }

    /**
     * get basic print titles formula for the optional sheet e.g. =sheet!$A:$A
     * @param sheet
     *        Sheet
     * @param localeInfo
     *        BasicLocaleInfo
     * @return formula
     */
    public String getPrintTitles( final SheetImpl sheet,
            final BasicLocaleInfo localeInfo ) {
        // Builtin name type 7, looked up the same way as the print area.
        return getBuiltinName( sheet, (short) 7, localeInfo );
    }

    /**
     * Set the basic print titles formula for the optional sheet e.g. $A:$A
     * @param sheet
     *        Sheet
     * @param range
     *        String
     * @param localeInfo
     *        BasicLocaleInfo
     */
    public void setPrintTitles( final SheetImpl sheet, final String range,
            final BasicLocaleInfo localeInfo ) throws F1Exception {
        // Scoped to and parsed relative to the sheet, as for the print area.
        setDefinedName( sheet, sheet, 0, 0,
                DefinedName.getBuiltinName( 7 ), range,
                localeInfo );
    }

    private String getBuiltinName( final SheetImpl sheet, final short type,
            final BasicLocaleInfo localeInfo ) {
        final DefinedName builtin = findBestDefinedName(
                DefinedName.getBuiltinName( type ), sheet );
        return ( builtin == null ) ? ""
                : builtin.getFormula( this, 0, 0, localeInfo );
    }

    /**
     * set new default font.
     * @param name
     *        default font name
     * @param size
     *        in 20's of a point, Default font size = 10 pts = 200.
     */
    public void setDefaultFont( final String name, final int size ) {
        setDefaultFont( name, size, 0 );
    }

    /**
     * set new default font.
     * @param name
     *        default font name
     * @param size
     *        in 20's of a point, Default font size = 10 pts = 200.
     * @param charSet
     *        the character set
     */
    public void setDefaultFont( final String name, int size, int charSet ) {
        // Edits font 0 in place, so every format using the default font changes with it; drawing
        // objects then recompute and listeners receive type 144.
        final Font font = getFont( 0 );
        font.setFontName( name );
        font.setSize( (short) size );
        font.setCharSet( charSet );
        recalcObjects();
        invalidate( 144 );
    }

    public CalcEngine getCalcEngine() {
        return m_cache.getCalcEngine();
    }

    public boolean setCalcEngine( CalcEngine calcEngine ) {
        m_cache.m_calcEngine = calcEngine;
        return true;
    }

    public QueryPool getQueryPool() {
        // The current job listener is passed on each call.
        return QueryPoolFactory.getQueryPool( getGroup(), m_queryJobListener );
    }

    /**
     * set job listener for query pool.
     * @param queryJobListener
     *        - set job listener
     */
    public void setQueryJobListener( final JobListener queryJobListener ) {
        m_queryJobListener = queryJobListener;
    }

    /**
     * Maps a short value format code to a slot of m_valFormats; unlisted codes, 0 included, fall
     * back to slot 0. For example 8, 18 and 19 all give slot 14, 10 and 17 give slot 15, and 16
     * and 20 give slot 22.
     */
    ValueFormat valueFmt2SSFmt( final short valueFmt ) {
        int ssIndex = 0; // general default
        switch( valueFmt ) {
            case 1:
                ssIndex = 5;
                break;
            case 2:
                ssIndex = 7;
                break;
            case 3:
                ssIndex = 3;
                break;
            case 4:
                ssIndex = 4;
                break;
            case 5:
                ssIndex = 9;
                break;
            case 6:
                ssIndex = 13;
                break;
            case 7:
                ssIndex = 11;
                break;
            case 8:
            case 18:
            case 19:
                ssIndex = 14;
                break;
            case 9:
                ssIndex = 18;
                break;
            case 10:
            case 17:
                ssIndex = 15;
                break;
            case 11:
                ssIndex = 16;
                break;
            case 12:
                ssIndex = 17;
                break;
            case 13:
                ssIndex = 19;
                break;
            case 14:
                ssIndex = 20;
                break;
            case 15:
                ssIndex = 21;
                break;
            case 16:
            case 20:
                ssIndex = 22;
                break;
            case 21:
                ssIndex = 10;
                break;
            default:
                break;
        }
        return getValueFormat( ssIndex );
    }

    public final CopyInfo getNullCopyInfo() {
        return m_cache.getNullCopyInfo();
    }

    public void run() {
    }

    /**
     * Leaves the old group's cache only when the group really changes, then drops the cache and
     * preferences; a non-null group supplies the shared cache, which this book joins, and the
     * preferences.
     */
    public void setGroup( Group group ) {
        if( group != this.m_group && m_cache != null )
            m_cache.remove( this );
        m_cache = null;
        m_preferences = null;
        this.m_group = group;
        super.setGroup( group );
        if( group != null ) {
            m_cache = Cache.getCache( group );
            m_cache.add( this );
            m_preferences = PreferencesImpl.getPreferences( group );
        }
    }

    /**
     * Does nothing before the book is inited. With automatic recalc the engine checks the book,
     * then each listener receives bookUpdate; in interruptible mode the group may throw
     * InterruptedException between listeners.
     */
    public void update( boolean bInterruptible ) throws InterruptedException {
        if( isInited() ) {
            if( m_bAutomaticRecalc && m_cache.m_calcEngine != null )
                m_cache.m_calcEngine.checkRecalc( this, bInterruptible, true );
            for( int i = 0; i < listenerCount; i++ ) {
                if( bInterruptible )
                    m_group.checkForInterrupt();
                listeners[i].bookUpdate( bInterruptible );
            }
        }
    }

    void decRefCount() {
        // Leaves the group when the last user goes; listeners and transaction snapshots each hold
        // one reference.
        if( --m_nRefCount == 0 )
            quitGroup();
    }

    /**
     * Resets settings to defaults: automatic recalc and recalc-before-save on, 100 iterations,
     * 0.001 max change, protection off, code name ThisWorkbook. It appends one sheet without
     * removing existing ones, so callers clear first as init(boolean) does.
     */
    public void init() {
        resetInited();
        m_readResults = new ReadResults( this );
        m_bColWidthInTwips = false;
        m_bAutomaticRecalc = true;
        m_bRecalcBeforeSave = true;
        m_bIteration = false;
        // Connections of the collection being replaced are released before it is discarded.
        if( m_dataSourceCollection != null )
            closeDataSourceConnections();
        m_dataSourceCollection = new DataSourceCollectionImpl( this );
        m_reportParameterCollection = new ReportParameterCollectionImpl( this );
        m_dataQueryMasterCollection = new DataQueryMasterCollection( this );
        m_nMaxIterations = 100;
        m_nMaxChange = 0.001;
        m_bEnableProtection = false;
        // Integer.MIN_VALUE has only bit 31 set, the same bit isProhibited adds during
        // report-preview protection.
        m_protectionFlags = Integer.MIN_VALUE;
        m_nProtectionPassword = 0;
        m_strCodeName = "ThisWorkbook";
        m_excelTemplate = null;
        if( m_palette != null )
            m_palette.setDefaultRGBs();
        m_bookViewInfo.init();
        addSheet( false );
        invalidateAll();
    }

    /**
     * Renumbers every sheet's m_nSheet to its array position after inserts and deletes, then
     * invalidates with type 4, resets the recalc order and bumps the change count without a second
     * invalidate.
     */
    void invalidateSheets( int hint ) {
        for( int i = 0; i < getSheetCount(); i++ )
            m_sheets.get( i ).m_nSheet = i;
        invalidate( 4, hint );
        invalidateOrder();
        modified( false );
    }

    public void clear() {
        // resetInited runs first, so the closing invalidate reaches no listener.
        resetInited();
        m_dataSourceCollection.clear();
        m_reportParameterCollection.clear();
        m_dataQueryMasterCollection.clear();
        m_formats.clear();
        m_valFormats.clear();
        m_validationRules.clear();
        m_cacheSheets.clear();
        m_fonts.clear();
        m_definedNames.clear();
        if( m_palette != null )
            m_palette.clear();
        m_bookViewInfo.clear();
        m_callbackManager.clear();
        m_drawingGroupFactory.clear();
        m_pivotGroupFactory.clear();
        // Each transactDelete pops one snapshot and releases its reference until the chain is
        // empty.
        while( m_prevTransaction != null )
            transactDelete();
        m_sheets.clear();
        super.clear();
        // -1 sets every type bit, including 0x80, so row heights are invalidated on whatever
        // sheets remain.
        invalidate( -1 );
    }

    /**
     * Fills in defaults without discarding filled slots: five fonts, the locale's value formats,
     * one validation rule if none, and 21 builtin formats. It then ensures a sheet exists and
     * marks the book inited before filter controls are attached.
     */
    public void onNewBook() {
        final ExtendedLocaleInfo localeInfo = m_group.getExtendedLocaleInfo();
        resetInited();
        m_fonts.growSize( 5 );
        for( int i = 0; i < 5; i++ ) {
            final Font font = makeFont( i );
            // Only fonts with no name receive size 200 (10 pt) and the UI locale's sans-serif
            // document font; a font that already has a name keeps its settings.
            if( font.getName() == null )
                font.setFont( 200,
                        Locale.getDocFontSansSerif( getGroup().getUILocale() ),
                        ( m_boldItalic[i] & 2 ) != 0,
                        ( m_boldItalic[i] & 1 ) != 0 );
            // Slot 4 is created but flagged never to be used.
            if( i == 4 )
                font.m_bNeverEverUse = true;
        }
        final int nValueFormats = localeInfo.m_valueFormats.length;
        m_valFormats.growSize( nValueFormats );
        final CharBuffer buffer = new CharBuffer();
        for( int i = 0; i < nValueFormats; i++ ) {
            buffer.init( localeInfo.m_valueFormats[i] );
            final ValueFormat existing = getValueFormat( i );
            // Locale format i takes index code m_valTypes[i] while i is within that table's 27
            // entries, and 0 beyond it.
            final short indexCode = i < m_valTypes.length ? m_valTypes[i]
                    : (short) 0;
            final boolean bHidden = localeInfo.m_valueFormatHidden[i];
            ValueFormat format;
            // An existing entry of type 9 is reused and relabelled in place; any other existing
            // entry is compared with the freshly parsed locale format.
            if( existing != null && existing.getType() == 9 ) {
                format = existing;
                existing.m_nIndexCode = indexCode;
                format.m_bHidden = bHidden;
            } else {
                format = new ValueFormat( indexCode, bHidden );
            }
            format.m_bAssumeCurrencyType = localeInfo.m_valueFormatIsCurrency[i];
            format.parse( m_group, buffer, null,
                    m_group.getBasicLocaleInfo( 1610612736 ) );
            // When a different format occupies slot i, the locale format takes the slot and the
            // old one is appended at the end, so cells that pointed at that object keep it. An
            // equal existing format keeps its slot and the new one is dropped.
            if( existing != format ) {
                if( existing != null ) {
                    if( !existing.equals( format ) ) {
                        m_valFormats.setObject( i, format );
                        m_valFormats.add( existing );
                    }
                } else {
                    m_valFormats.setObject( i, format );
                }
            }
        }
        // The default rule is created only when the table is empty.
        if( getValidationRuleCount() < 1 ) {
            m_validationRules.growSize( 1 );
            m_validationRules.setObject( 0, new ValidationRule() );
        }
        m_formats.growSize( 21 );
        for( int i = 0; i < 21; i++ ) {
            if( m_formats.getFormat( i ) == null ) {
                final Format fmt = new Format();
                // Every missing builtin format starts from the default font, value format and
                // rule; i <= 15 and i >= 16 give different flag values for indexes 0 to 15 and 16
                // to 20.
                fmt.set( getDefaultFont(), getDefaultValueFormat(),
                        getDefaultValidationRule(), true, false, true, false,
                        4095, null, (short) 0, false, (short) 2, (short) 0,
                        false, (short) 0, i <= 15, i >= 16, true, true, true,
                        true, 0, 0, 1, false );
                // Format 15 becomes a non-style format whose parent is format 0 and falls into
                // case 0, so both clear the use flags. Formats 1 and 2 take font 1, 3 and 4 take
                // font 2, and 16 to 20 take value formats 43, 41, 44, 42 and 9.
                switch( i ) {
                    case 15:
                        fmt.m_bIsStyle = false;
                        fmt.m_parentFormat = m_formats.getFormat( 0 );
                        // falls through
                    case 0:
                        fmt.m_bUseLockedAndHidden = false;
                        fmt.m_bUsePattern = false;
                        fmt.m_bUseBorder = false;
                        fmt.m_bUseAlignmentAndWrap = false;
                        fmt.m_bUseFormat = false;
                        break;
                    case 1:
                    case 2:
                        fmt.setFont( getFont( 1 ) );
                        break;
                    case 3:
                    case 4:
                        fmt.setFont( getFont( 2 ) );
                        break;
                    case 16:
                        fmt.setValueFormat( getValueFormat( 43 ) );
                        break;
                    case 17:
                        fmt.setValueFormat( getValueFormat( 41 ) );
                        break;
                    case 18:
                        fmt.setValueFormat( getValueFormat( 44 ) );
                        break;
                    case 19:
                        fmt.setValueFormat( getValueFormat( 42 ) );
                        break;
                    case 20:
                        fmt.setValueFormat( getValueFormat( 9 ) );
                        break;
                    default:
                        break;
                }
                m_formats.setFormat( i, fmt );
            }
        }
        // A book read with no sheets still gets one.
        if( getSheetCount() < 1 )
            addSheet( false );
        for( int i = 0; i < getSheetCount(); i++ ) {
            m_sheets.get( i ).checkTopLeftHdrFormat();
            m_sheets.get( i ).m_rowInfo.update();
            m_sheets.get( i ).m_colInfo.update();
        }
        // Filter controls of sheets and cache sheets are attached only after setInited, which also
        // clears the reading flag.
        setInited();
        for( int i = 0; i < getSheetCount(); i++ ) {
            if( m_sheets.get( i ).hasDataFilter() )
                m_sheets.get( i ).getDataFilter().attachFilterControls();
        }
        for( int i = 0; i < getCacheSheetCount(); i++ ) {
            final SheetImpl sheet = ( (SheetImpl.CacheSheet) m_cacheSheets
                    .getObject( i ) ).getSheet();
            if( sheet.hasDataFilter() )
                sheet.getDataFilter().attachFilterControls();
        }
    }

    void addSheet( boolean bInit ) {
        // The new sheet is numbered by the current count and appended; bInit is passed to the
        // sheet's own init.
        final SheetImpl sheet = newSheet( getSheetCount() );
        sheet.init( bInit );
        m_sheets.add( sheet );
        invalidateSupBooks();
    }

    public Format newFormat( Format format ) {
        // These three factories delegate to the table's makeNew with the given template and cast
        // the result.
        return (Format) m_formats.makeNew( format );
    }

    public Font newFont( Font font ) {
        return (Font) m_fonts.makeNew( font );
    }

    public ValueFormat newValueFormat( ValueFormat format ) {
        return (ValueFormat) m_valFormats.makeNew( format );
    }

    public String formatRCNr( int row, int col ) {
        // Relative form of the reference; the four-argument overload can make the row or column
        // absolute.
        return formatRCNr( row, col, false, false );
    }

    public String formatRCNr( int row, int col, boolean bRowAbs,
            boolean bColAbs ) {
        final CharBuffer buffer = new CharBuffer( 8 );
        Helpers.formatRCNr( row, col, bRowAbs, bColAbs, buffer );
        return buffer.toString();
    }

    public void addBookListener( BookListener listener ) {
        // Doubles the array when full, 2 to 4 to 8 slots; the same listener may be added more than
        // once, and each registration takes one reference.
        if( listenerCount == this.listeners.length ) {
            final BookListener[] grown = new BookListener[this.listeners.length * 2];
            System.arraycopy( this.listeners, 0, grown, 0, listenerCount );
            this.listeners = grown;
        }
        this.listeners[listenerCount++] = listener;
        incRefCount();
    }

    /**
     * Also clears the listener as the cache's current book listener.
     */
    public void removeBookListener( BookListener listener ) {
        if( m_cache.m_currentBookListener == listener )
            m_cache.m_currentBookListener = null;
        int nKept = 0;
        // Removes every occurrence of the listener while keeping the others in order.
        for( int i = 0; i < listenerCount; i++ ) {
            if( listeners[i] != listener )
                listeners[nKept++] = listeners[i];
        }
        // Releases one reference per removed entry, which can make the book leave its group.
        while( listenerCount > nKept ) {
            listenerCount--;
            decRefCount();
        }
    }

    public int getBookListenerCount() {
        return listenerCount;
    }

    public BookListener getBookListener( int index ) {
        return listeners[index];
    }

    void notifyInited() {
        for( int i = 0; i < listenerCount; i++ )
            listeners[i].bookInited();
    }

    /**
     * Each listener receives the previous listener's result, so the last listener's answer wins;
     * before init the incoming result comes back unchanged.
     */
    short notifyValidationFailed( SheetImpl sheet, int row, int col,
            short result, CharBuffer buffer1, CharBuffer buffer2 ) {
        if( isInited() ) {
            for( int i = 0; i < listenerCount; i++ )
                result = listeners[i].validationFailed( sheet, row, col,
                        result, buffer1, buffer2 );
            return result;
        }
        return result;
    }

    void notifyModified( int type, int hint, int firstSheet, int firstRow,
            int firstCol, int lastSheet, int lastRow, int lastCol ) {
        if( isInited() ) {
            // Any notified change cancels the shared clipboard unless a keep-clipboard section is
            // open or the book never recalculates.
            if( m_nKeepClipboard == 0 && !m_bNeverRecalc )
                m_cache.m_clipboard.cancel();
            for( int i = 0; i < listenerCount; i++ )
                listeners[i].modified( type, hint, firstSheet, firstRow,
                        firstCol, lastSheet, lastRow, lastCol );
        }
    }

    public void notifyReportRangeChanged( ReportRange range ) {
        if( isInited() ) {
            for( int i = 0; i < listenerCount; i++ )
                listeners[i].reportRangeChanged( range );
        }
    }

    public void notifyStartRecalc() {
        if( isInited() ) {
            // Saves the force flag so a failed recalc can restore it and be forced again.
            m_bWasForceRecalc = m_bForceRecalc;
            for( int i = 0; i < listenerCount; i++ )
                listeners[i].startRecalc();
        }
    }

    public void notifyEndRecalc( boolean bFailed, boolean bUpdate ) {
        if( isInited() ) {
            // Success clears both force flags and recomputes drawing objects; failure restores the
            // saved flag.
            if( bFailed ) {
                m_bForceRecalc = m_bWasForceRecalc;
            } else {
                m_bWasForceRecalc = false;
                m_bForceRecalc = false;
                recalcObjects();
            }
            // Either way, conditional formats and data filters on every sheet are refreshed before
            // listeners receive endRecalc.
            for( int i = getSheetCount(); --i >= 0; ) {
                final SheetImpl sheet = m_sheets.get( i );
                for( int j = sheet.getConditionalFormatInfoCount(); --j >= 0; )
                    sheet.updateFor( sheet.getConditionalFormatInfo( j ),
                            bUpdate );
                if( sheet.hasDataFilter() )
                    sheet.getDataFilter().recalc();
            }
            for( int i = 0; i < listenerCount; i++ )
                listeners[i].endRecalc( bFailed );
        }
    }

    void invalidateRowHeight() {
        for( int i = 0; i < getSheetCount(); i++ )
            m_sheets.get( i ).invalidateRowHeight( 0, SheetImpl.kMaxRow );
    }

    void invalidate( int type, int hint, int firstSheet, int firstRow,
            int firstCol, int lastSheet, int lastRow, int lastCol ) {
        // Type bit 0x80 invalidates all row heights; type bits 2 and 8 add hint bits 0x40 and
        // 0x80. For example invalidate(144) has bits 0x80 and 0x10, so row heights are redone and
        // the hint stays 63.
        if( ( type & 0x80 ) != 0 )
            invalidateRowHeight();
        if( ( type & 2 ) != 0 )
            hint |= 0x40;
        if( ( type & 8 ) != 0 )
            hint |= 0x80;
        notifyModified( type, hint, firstSheet, firstRow, firstCol,
                lastSheet, lastRow, lastCol );
    }

    public void invalidate( int type ) {
        // Covers the whole book, sheets 0 to 32767 and every row and column, with hint 63.
        invalidate( type, 63, 0, 0, 0, 32767, SheetImpl.kMaxRow, SheetImpl.kMaxCol );
    }

    void invalidate( int type, int hint ) {
        invalidate( type, hint, 0, 0, 0, 32767, SheetImpl.kMaxRow, SheetImpl.kMaxCol );
    }

    void invalidateAll() {
        // -1 sets every type bit and 255 every low hint bit.
        invalidate( -1, 255 );
    }

    public void modified( boolean bInvalidate ) {
        // Every modification raises the counter; only bInvalidate also notifies listeners, with
        // type 0.
        m_nModified++;
        if( bInvalidate )
            invalidate( 0 );
    }

    public String getRealName() {
        // Returns the text after the last character ObjConst.isPathSeparator accepts, or the whole
        // name when there is none.
        final StringParser parser = m_group.getStringParser( m_name );
        skipToRealName( parser );
        m_group.release( parser );
        return parser.toString();
    }

    void setName( String name, boolean bInvalidate ) {
        if( ( this.m_name == null ) != ( name == null )
                || name != null && !name.equals( this.m_name ) ) {
            if( bInvalidate )
                invalidateSupBooks();
            this.m_name = name;
        }
    }

    // moves the parser past any path prefix
    void skipToRealName( StringParser parser ) {
        // Scans backward from the end to just after the last path separator, but never before
        // m_nNext; with no separator, m_nNext stays where it was.
        int pos;
        for( pos = parser.m_nLength; pos > parser.m_nNext
                && !ObjConst.isPathSeparator( parser.getChar( pos - 1 ) ); pos-- ) {
        }
        parser.m_nNext = pos;
    }

    /**
     * Compares the parts after the path case-insensitively; with bFullPath, when both strings
     * carry a path, the full strings are compared instead. The parser's position is restored, and
     * an empty book name never matches.
     */
    boolean matchName( StringParser parser, boolean bFullPath ) {
        boolean bMatch = false;
        if( m_name.length() != 0 ) {
            final int start = parser.m_nNext;
            final StringParser nameParser = m_group.getStringParser( m_name );
            skipToRealName( parser );
            skipToRealName( nameParser );
            if( bFullPath && parser.m_nNext > start && nameParser.m_nNext > 0 ) {
                parser.m_nNext = start;
                nameParser.m_nNext = 0;
            }
            bMatch = parser.equalsSafeIgnoreCase( nameParser );
            m_group.release( nameParser );
            parser.m_nNext = start;
        }
        return bMatch;
    }

    public int find( SheetImpl sheet ) {
        return m_sheets.find( sheet );
    }

    /**
     * Skips null slots, which clearSheet can leave behind.
     */
    public SheetImpl findSheet( String name ) {
        for( int i = 0; i < getSheetCount(); i++ ) {
            final SheetImpl sheet = m_sheets.get( i );
            if( sheet != null && sheet.equals( name ) )
                return sheet;
        }
        return null;
    }

    public SheetImpl findSheetByCodeName( String codeName ) {
        for( int i = 0; i < getSheetCount(); i++ ) {
            final SheetImpl sheet = m_sheets.get( i );
            if( sheet != null && sheet.equalsCodeName( codeName ) )
                return sheet;
        }
        return null;
    }

    public void checkRecalc( boolean bAuto ) {
        // bAuto true marks an automatic check, which runs only with automatic recalc on. Nothing
        // runs while reading or without an engine, and every Throwable from the engine is
        // swallowed.
        if( ( !bAuto || m_bAutomaticRecalc ) && m_cache.m_calcEngine != null
                && !m_bIsReading ) {
            try {
                m_cache.m_calcEngine.checkRecalc( this, false, bAuto );
            } catch( Throwable e ) {
                // ignored
            }
        }
    }

    /**
     * A sheet-scoped name wins when there is no global one or when it has a formula; a local name
     * with no formula yields to an existing global one.
     */
    public DefinedName findBestDefinedName( String name, SheetImpl sheet ) {
        final int iGlobal = findDefinedNameIndex( name, null );
        DefinedName best = iGlobal < 0 ? null : getDefinedName( iGlobal );
        if( sheet != null ) {
            final int iLocal = findDefinedNameIndex( name, sheet );
            if( iLocal >= 0 ) {
                final DefinedName local = getDefinedName( iLocal );
                if( best == null || local.m_formula != null )
                    best = local;
            }
        }
        return best;
    }

    public DefinedName findDefinedName( String name ) {
        final int index = findDefinedNameIndex( name );
        return index != -1 ? getDefinedName( index ) : null;
    }

    public int findDefinedNameIndex( String name ) {
        // Splits at the first '!' only when the prefix names a sheet, so Sheet1!Total finds Total
        // scoped to Sheet1. With an unknown prefix the whole string, bang included, is searched as
        // a global name; a leading '!' (index 0) is not split.
        final int bang = name.indexOf( '!' );
        SheetImpl sheet = null;
        if( bang > 0 && ( sheet = findSheet( name.substring( 0, bang ) ) ) != null )
            name = name.substring( bang + 1 );
        return findDefinedNameIndex( name, sheet );
    }

    public DefinedName findDefinedNameDirect( String name, SheetImpl sheet ) {
        for( int i = 0; i < m_definedNames.getSize(); i++ ) {
            final DefinedName dn = (DefinedName) m_definedNames.getObject( i );
            // Uses the name's equalsDirect rather than equals, but otherwise returns the first
            // match in index order.
            if( dn.equalsDirect( name, sheet ) )
                return dn;
        }
        return null;
    }

    public DefinedName findDefinedName( String name, SheetImpl sheet ) {
        final int index = findDefinedNameIndex( name, sheet );
        return index != -1 ? getDefinedName( index ) : null;
    }

    public int findDefinedNameIndex( String name, SheetImpl sheet ) {
        // First match in index order; -1 when none.
        for( int i = 0; i < m_definedNames.getSize(); i++ ) {
            if( ( (DefinedName) m_definedNames.getObject( i ) ).equals( name,
                    sheet ) )
                return i;
        }
        return -1;
    }

    void recalcObjects() {
        // Asks the client data of every shape to recompute; sheets without a drawing are skipped
        // without creating one.
        for( int i = getSheetCount(); --i >= 0; ) {
            final SheetImpl sheet = m_sheets.get( i );
            if( sheet.hasDrawing() ) {
                final com.f1j.drawing.DrawingImpl drawing = sheet.getDrawingImpl();
                for( int j = 0; j < drawing.getShapeCount(); j++ )
                    ( (ClientDataImpl) drawing.getShapeImpl( j ).m_cd ).recalc();
            }
        }
    }

    public void reportRangeAdded( ReportRangeImpl range ) {
        notifyReportRangeChanged( range );
    }

    public void reportRangeDeleted( ReportRangeImpl range ) {
        // Shapes on every sheet are told before listeners receive the change.
        for( int i = getSheetCount(); --i >= 0; ) {
            final SheetImpl sheet = m_sheets.get( i );
            if( sheet.hasDrawing() ) {
                final com.f1j.drawing.DrawingImpl drawing = sheet.getDrawingImpl();
                for( int j = 0; j < drawing.getShapeCount(); j++ )
                    ( (ClientDataImpl) drawing.getShapeImpl( j ).m_cd )
                            .reportRangeDeleted( range );
            }
        }
        notifyReportRangeChanged( range );
    }

    void incRefCount() {
        m_nRefCount++;
    }

    Row getRow( int iSheet, int row ) {
        // An index at or past the count gives null.
        return iSheet < m_sheets.getSize() ? m_sheets.get( iSheet ).getRow( row )
                : null;
    }

    Cell getCell( int iSheet, int row, int col ) {
        return iSheet < m_sheets.getSize()
                ? m_sheets.get( iSheet ).getCell( row, col ) : null;
    }

    public void invalidateRecalc() {
        // Does nothing for books created with never-recalc, such as transaction snapshots, or when
        // no engine exists.
        if( !m_bNeverRecalc && m_cache.m_calcEngine != null )
            m_cache.m_calcEngine.invalidateRecalc( this );
    }

    void invalidateOrder() {
        // Same guards as invalidateRecalc.
        if( !m_bNeverRecalc && m_cache.m_calcEngine != null )
            m_cache.m_calcEngine.invalidateOrder( this );
    }

    public void invalidateSupBooks() {
        // Skipped for never-recalc books; otherwise the whole group's cache is invalidated.
        if( !m_bNeverRecalc )
            m_cache.invalidateSupBooks();
    }

    public boolean isNeedsRecalc() {
        return m_cache.m_calcEngine != null
                && m_cache.m_calcEngine.isNeedsRecalc( this );
    }

    public int getDefinedNameCount() {
        return m_definedNames.getSize();
    }

    public DefinedName getDefinedName( int index ) {
        return (DefinedName) m_definedNames.getObject( index );
    }

    public DefinedName makeDefinedName( int index ) {
        // Grows the table to include index and fills an empty slot with a new name; an existing
        // entry is returned as is.
        DefinedName dn = getDefinedName( index );
        if( dn == null ) {
            m_definedNames.growSize( index + 1 );
            m_definedNames.setObject( index, dn = new DefinedName( this ) );
        }
        return dn;
    }

    public ValueFormat makeValueFormat( int index, int indexCode,
            boolean bHidden ) {
        // An existing entry of type 9 takes the given index code and hidden flag; any other
        // existing entry is returned unchanged.
        ValueFormat format = getValueFormat( index );
        if( format == null ) {
            m_valFormats.growSize( index + 1 );
            m_valFormats.setObject( index,
                    format = new ValueFormat( indexCode, bHidden ) );
        } else if( format.getType() == 9 ) {
            format.m_nIndexCode = indexCode;
            format.m_bHidden = bHidden;
        }
        return format;
    }

    public ValidationRule makeValidationRule( int index ) {
        // Grows the table and fills an empty slot with a default rule; an existing rule is
        // returned as is.
        ValidationRule rule = getValidationRule( index );
        if( rule == null ) {
            m_validationRules.growSize( index + 1 );
            m_validationRules.setObject( index, rule = new ValidationRule() );
        }
        return rule;
    }

    public SheetImpl.CacheSheet makeCacheSheet() {
        final SheetImpl.CacheSheet cacheSheet = SheetImpl.createCacheSheet( this );
        m_cacheSheets.add( cacheSheet );
        return cacheSheet;
    }

    public void initCacheSheets( int count ) {
        int size = m_cacheSheets.getSize();
        // Slots from the current size up to count - 1 receive new cache sheets; slots already
        // filled are kept.
        m_cacheSheets.growSize( count );
        while( size < count )
            m_cacheSheets.setObject( size++, SheetImpl.createCacheSheet( this ) );
    }

    public SheetImpl.CacheSheet getCacheSheet( int index ) {
        return (SheetImpl.CacheSheet) m_cacheSheets.getObject( index );
    }

    public int getCacheSheetCount() {
        return m_cacheSheets.getSize();
    }

    public Font makeFont( int index ) {
        // Grows the table and creates a font in the group for an empty slot; an existing font is
        // returned as is.
        Font font = getFont( index );
        if( font == null ) {
            m_fonts.growSize( index + 1 );
            m_fonts.setObject( index, font = new Font( getGroup() ) );
        }
        return font;
    }

    public int getFontCount() {
        return m_fonts.getSize();
    }

    public IndexArray getFontIndexArray() {
        return m_fonts;
    }

    public Font getFont( int index ) {
        return (Font) m_fonts.getObject( index );
    }

    Font getDefaultBoldFont() {
        // Slot 1 is the builtin font onNewBook gives bit 2 in m_boldItalic.
        return (Font) m_fonts.getObject( 1 );
    }

    /**
     * When the table holds exactly four entries an empty slot 4 is appended first, so the given
     * font lands at index 5.
     */
    void appendFont( Font font ) throws F1Exception {
        // slot 4 is left empty
        if( m_fonts.getSize() == 4 )
            m_fonts.add( null );
        m_fonts.add( font );
    }

    public int getValueFormatCount() {
        return m_valFormats.getSize();
    }

    public int getValidationRuleCount() {
        return m_validationRules.getSize();
    }

    public ValueFormat getValueFormat( int index ) {
        return (ValueFormat) m_valFormats.getObject( index );
    }

    public int findValueFormat( ValueFormat format ) {
        return m_valFormats.find( format );
    }

    public String[] getValueFormats( int type, BasicLocaleInfo localeInfo ) {
        // Collects the display text of each visible format whose type matches, or of every visible
        // format when type is 0, in table order.
        final Array array = new Array( charBufferClass == null
                ? ( charBufferClass = classForName( "com.f1j.util.CharBuffer" ) )
                : charBufferClass );
        final int count = getValueFormatCount();
        for( int i = 0; i < count; i++ ) {
            final ValueFormat format = getValueFormat( i );
            if( !format.isHidden() && ( type == 0 || type == format.getType() ) ) {
                final CharBuffer buffer = new CharBuffer();
                format.unparse( getGroup(), localeInfo, buffer );
                array.add( buffer );
            }
        }
        final int size = array.getSize();
        final String[] result = new String[size];
        for( int i = 0; i < size; i++ )
            result[i] = array.getObject( i ).toString();
        return result;
    }

    public String[] getValueFormats( int type, int lcid ) {
        // The locale id is turned into locale info for the group first.
        return getValueFormats( type, Locale.getBasicLocaleInfo( getGroup(), lcid ) );
    }

    public ValidationRule getValidationRule( int index ) {
        return (ValidationRule) m_validationRules.getObject( index );
    }

    final int getFormatCount() {
        return m_formats.getSize();
    }

    public final Format getFormat( int index ) {
        return m_formats.getFormat( index );
    }

    public final Format safeGetFormat( int index ) {
        return m_formats.safeGetFormat( index );
    }

    void setReading() {
        // While set, checkRecalc does nothing; setInited clears it.
        m_bIsReading = true;
    }

    void setInited() {
        // Clears the reading flag and lets the engine decide whether to collect now; an interrupt
        // there is ignored.
        m_bIsReading = false;
        m_bInited = true;
        if( m_cache.m_calcEngine != null ) {
            try {
                m_cache.m_calcEngine.checkGC( false );
            } catch( InterruptedException e ) {
                // ignored
            }
        }
    }

    void resetInited() {
        // Only a book that was inited schedules a collection when it is reset.
        if( m_bInited && m_cache.m_calcEngine != null )
            m_cache.m_calcEngine.scheduleGC();
        m_bInited = false;
    }

    public boolean isInited() {
        return m_bInited;
    }

    public short readURL( String strURL ) throws MalformedURLException,
            IOException, F1Exception {
        // Plain strings are parsed by java.net.URL; the host and port overloads build an http URL
        // from their parts.
        return readURL( new URL( strURL ), new ReadParams() ).getFileType();
    }

    public ReadResults readURL( String strURL, ReadParams params )
            throws MalformedURLException, IOException, F1Exception {
        return readURL( new URL( strURL ), params );
    }

    public short readURL( String strHost, int nPort, String strFile )
            throws MalformedURLException, IOException, F1Exception {
        return readURL( new URL( "http", strHost, nPort, strFile ),
                new ReadParams() ).getFileType();
    }

    public ReadResults readURL( String strHost, int nPort, String strFile,
            ReadParams params ) throws MalformedURLException, IOException,
            F1Exception {
        return readURL( new URL( "http", strHost, nPort, strFile ), params );
    }

    public ReadResults readURL( URL url, ReadParams params )
            throws IOException, F1Exception {
        // No working file is recorded for a URL read.
        return read( url.openStream(), params );
    }

    public void setPalette( Palette palette ) {
        this.m_palette = palette;
    }

    public String toString() {
        return getName();
    }

    protected SheetImpl newSheet( int index ) {
        // New sheets take the book's never-recalc setting; subclasses can override this to supply
        // their own sheet type.
        return new SheetImpl( this, index, m_bNeverRecalc );
    }

    /**
     * Reads a workbook, detecting compound documents, binary and text files
     * from the first bytes of the stream.
     */
    public ReadResults read( com.f1j.io.InputStream stream, ARL workingFile,
            ReadParams params ) throws Exception {
        // The current results are kept so an exception can restore them and clear the working
        // file; the fresh results are built from the saved ones.
        ReadResults savedResults = this.m_readResults;
        this.m_readResults = new ReadResults( savedResults, true );
        this.m_workingFile = workingFile;
        boolean bOwnsStream = false;
        try {
            // Header bytes accumulate in this buffer across the checks below, each later read
            // appending at nRead.
            final byte[] header = new byte[256];
            boolean bBadData = false;
            boolean bBiff = false;
            int nRead = stream.read( header, 0, 6 );
            boolean bBiff6or7 = false;
            // break check abandons binary detection and falls through to the text path, where
            // bBadData decides whether to fail.
            check: {
                if( nRead == 6 ) {
                    // A compound document needs random access, so a non-seekable stream is
                    // replaced by a ByteArrayStream built from the bytes already read and the rest
                    // of the stream, which is then rewound to 0.
                    if( CompoundDoc.isCompoundDoc( header, 5 ) ) {
                        if( !stream.isSeekable() ) {
                            final com.f1j.io.InputStream buffered = new ByteArrayStream(
                                    header, nRead, stream );
                            if( bOwnsStream )
                                stream.release();
                            stream = buffered;
                            bOwnsStream = true;
                        }
                        stream.seek( 0L );
                        // Data pipe overrides come from a properties file, whose values get
                        // mergefile.dir set to the file's directory, or from a Properties object.
                        // The file wins when both are given, and an unreadable file means no
                        // overrides at all.
                        final String overrideFile = params
                                .getDataPipesOverrideFile();
                        Properties overrideProps = params
                                .getDataPipesOverrideProperties();
                        final boolean bOverride = overrideFile != null
                                || overrideProps != null;
                        final CompoundDocReader reader = new CompoundDocReader(
                                this, stream, params );
                        try {
                            final short fileType = reader.read();
                            this.m_readResults.m_eFileType = fileType;
                            if( bOverride ) {
                                if( overrideFile != null ) {
                                    overrideProps = null;
                                    try {
                                        overrideProps = MergeProperties
                                                .getPropertiesFromFile( overrideFile );
                                    } catch( IOException e ) {
                                        // no overrides
                                    }
                                    if( overrideProps != null ) {
                                        final File file = new File( overrideFile );
                                        MergeProperties.fixupPropertyValues(
                                                overrideProps,
                                                new File( file.getAbsolutePath() )
                                                        .getParent(),
                                                "mergefile.dir" );
                                    }
                                }
                                if( overrideProps != null ) {
                                    MergeProperties.doMerge( overrideProps, this );
                                    // Merged overrides mark the results modified, since the book
                                    // now differs from the file.
                                    this.m_readResults.m_bModified = true;
                                }
                            }
                            invalidateAll();
                            return this.m_readResults;
                        } finally {
                            reader.close();
                        }
                    }
                    boolean bVersion7 = false;
                    boolean bF1Record = false;
                    byte[] firstRecord = null;
                    if( header[0] == 9 ) {
                        biff: {
                            // With second byte 0, a third byte of 7, 6 or 5 with bytes 3 and 4
                            // equal to 5 and 0 marks the bBiff form. For 7 or 6 the header is
                            // completed to 9 bytes, and a short read is bad data; 5 is refused as
                            // an unsupported old format.
                            if( header[1] == 0 ) {
                                bVersion7 = header[2] == 7;
                                bBiff6or7 = bVersion7;
                                if( ( bVersion7
                                        || ( bBiff6or7 = header[2] == 6 )
                                        || header[2] == 5 )
                                        && header[3] == 5 && header[4] == 0 ) {
                                    bBiff = true;
                                    if( bBiff6or7 ) {
                                        if( ( nRead += stream.read( header, nRead,
                                                9 - nRead ) ) != 9 ) {
                                            bBadData = true;
                                            break check;
                                        }
                                        break biff;
                                    }
                                    throw new F1Exception( (short) 12,
                                            Resources.getResources( getGroup() )
                                                    .getString( Resources.rscUnsupportedOldFileFormat ) );
                                }
                            }
                            // Second byte 8 with byte 3 zero and bytes 4 and 5 equal to 65 and 99
                            // marks the bF1Record form: byte 2 is the record length, and the
                            // record plus its 4-byte header is read whole and handed to the
                            // reader.
                            if( header[1] == 8 && header[3] == 0
                                    && header[4] == 65 && header[5] == 99 ) {
                                final int nLen = header[2] & 0xff;
                                bF1Record = true;
                                nRead += stream.read( header, nRead,
                                        nLen + 4 - nRead );
                                bBadData = nRead < nLen + 4;
                                if( bBadData )
                                    break check;
                                firstRecord = header;
                            } else {
                                // Any other second byte reads up to 10 bytes, refuses one specific
                                // older layout with the unsupported message, and otherwise leaves
                                // the data to the text path.
                                if( header[1] != 8 || header[3] != 0 ) {
                                    if( ( nRead += stream.read( header, nRead,
                                            10 - nRead ) ) == 10
                                            && header[0] == 9 && header[1] == 4
                                            && header[2] == 6 && header[3] == 0
                                            && header[6] == 16 )
                                        throw new F1Exception( (short) 12,
                                                Resources.getResources( getGroup() )
                                                        .getString( Resources.rscUnsupportedOldFileFormat ) );
                                    break check;
                                }
                                // Here the length-prefixed record must have byte 4 zero, byte 5 at
                                // most 6, and bytes 6 and 7 equal to 5 and 0; byte 5 below 6 is
                                // unsupported. For example 09 08 10 00 00 06 05 00 reads a 16-byte
                                // record to 20 bytes and is accepted.
                                final int nLen = header[2] & 0xff;
                                nRead += stream.read( header, nRead,
                                        nLen + 4 - nRead );
                                bBadData = nRead < nLen + 4;
                                if( bBadData )
                                    break check;
                                if( header[4] != 0 || header[5] > 6
                                        || header[6] != 5 || header[7] != 0 ) {
                                    bBadData = true;
                                    break check;
                                }
                                if( header[5] < 6 )
                                    throw new F1Exception( (short) 12,
                                            Resources.getResources( getGroup() )
                                                    .getString( Resources.rscUnsupportedOldFileFormat ) );
                                firstRecord = header;
                            }
                        }
                        // The book is reset without defaults. A failed read reinitialises it as a
                        // new book and points savedResults at the new results, so the outer catch
                        // does not bring back the old ones.
                        if( !bBadData ) {
                            boolean bFailed = true;
                            ReadResults results;
                            try {
                                init( false );
                                // Non-bBiff data on a non-seekable stream is buffered; bBiff data
                                // continues from the current position.
                                if( !bBiff && !stream.isSeekable() ) {
                                    final com.f1j.io.InputStream buffered = new ByteArrayStream(
                                            header, nRead, stream );
                                    if( bOwnsStream )
                                        stream.release();
                                    stream = buffered;
                                    bOwnsStream = true;
                                }
                                // Rewinds only when there is no first record; otherwise the reader
                                // continues after the consumed bytes and takes the record from
                                // m_firstRecord.
                                if( stream.isSeekable() && firstRecord == null )
                                    stream.seek( 0L );
                                final String overrideFile = params
                                        .getDataPipesOverrideFile();
                                Properties overrideProps = params
                                        .getDataPipesOverrideProperties();
                                final boolean bOverride = overrideFile != null
                                        || overrideProps != null;
                                // Traced codes: third byte 7 gives 13, third byte 6 gives 12, the
                                // bF1Record form gives 17, and the length-prefixed record after
                                // second byte 8 gives 4.
                                final BifBookReader reader = new BifBookReader(
                                        this, stream, bBiff,
                                        bF1Record ? (short) 17
                                                : bVersion7 ? (short) 13
                                                : bBiff6or7
                                                        ? ( bBiff ? (short) 12 : (short) 11 )
                                                        : bBiff ? (short) 5 : (short) 4,
                                        params, null );
                                try {
                                    reader.m_firstRecord = firstRecord;
                                    final short fileType = reader.read();
                                    this.m_readResults.m_eFileType = fileType;
                                    // A template is recorded only when none is set, the reader
                                    // reports isExcelFile and a working file is known.
                                    if( m_excelTemplate == null
                                            && reader.isExcelFile()
                                            && workingFile != null )
                                        m_excelTemplate = workingFile;
                                    // Overrides apply only when the reader reports version 1793 or
                                    // later, with the same file-over-Properties rule as for
                                    // compound documents.
                                    if( reader.getF1Version() >= 1793 && bOverride ) {
                                        if( overrideFile != null ) {
                                            overrideProps = null;
                                            try {
                                                overrideProps = MergeProperties
                                                        .getPropertiesFromFile( overrideFile );
                                            } catch( IOException e ) {
                                                // no overrides
                                            }
                                            if( overrideProps != null ) {
                                                final File file = new File(
                                                        overrideFile );
                                                MergeProperties.fixupPropertyValues(
                                                        overrideProps,
                                                        new File( file
                                                                .getAbsolutePath() )
                                                                .getParent(),
                                                        "mergefile.dir" );
                                            }
                                        }
                                        if( overrideProps != null ) {
                                            MergeProperties.doMerge( overrideProps,
                                                    this );
                                            this.m_readResults.m_bModified = true;
                                        }
                                    }
                                    invalidateAll();
                                    bFailed = false;
                                    results = this.m_readResults;
                                } finally {
                                    // The reader's stream is released whether or not reading
                                    // succeeded.
                                    reader.releaseStream();
                                }
                            } finally {
                                if( bFailed ) {
                                    init( true );
                                    savedResults = this.m_readResults;
                                }
                            }
                            return results;
                        }
                    }
                }
            }
            // text file, possibly with a UTF-16 byte order mark
            boolean bUnicode = true;
            // The FF FE byte order mark selects code page 1200 and FE FF selects 1201, replacing
            // the caller's params; without a mark, any header byte below space other than tab,
            // newline or carriage return marks the data as bad.
            if( header[0] == -1 && header[1] == -2 ) {
                this.m_readResults.m_nCodePage = 1200;
                params = new ReadParams( 1200 );
            } else if( header[0] != -2 || header[1] != -1 ) {
                bUnicode = false;
                for( int i = 0; i < nRead; i++ ) {
                    final char c = (char) ( header[i] & 0xff );
                    if( c < ' ' ) {
                        switch( c ) {
                            case '\t':
                            case '\n':
                            case '\r':
                                break;
                            default:
                                bBadData = true;
                                break;
                        }
                    }
                }
            } else {
                this.m_readResults.m_nCodePage = 1201;
                params = new ReadParams( 1201 );
            }
            // For example a stream starting with bytes 00 01 is neither binary nor text and fails
            // with error 12.
            if( bBadData )
                ObjConst.throwF1Exception( (short) 12 );
            // An empty stream skips the paste and returns a text result without resetting the
            // book.
            if( nRead > 0 ) {
                if( stream.isSeekable() ) {
                    stream.seek( 0L );
                } else if( nRead >= 0 ) {
                    final com.f1j.io.InputStream buffered = new ByteArrayStream(
                            header, nRead, stream );
                    if( bOwnsStream )
                        stream.release();
                    stream = buffered;
                    bOwnsStream = true;
                }
                final ReadDataIO io = new ReadDataIO();
                try {
                    // Only now is the book reset as a new book; sheet 0 then receives the text at
                    // RangeRef(0, 0) in the chosen code page.
                    init( true );
                    io.set( stream, (short) params.m_nCodePage );
                    m_sheets.get( 0 ).pasteFromDataIO( new RangeRef( 0, 0 ), io,
                            false, true );
                } finally {
                    io.release();
                }
            }
            // 15 marks UTF-16 text and 3 other text.
            this.m_readResults.m_eFileType = bUnicode ? (short) 15 : (short) 3;
            return this.m_readResults;
        } catch( Exception e ) {
            this.m_readResults = savedResults;
            this.m_workingFile = null;
            throw e;
        } finally {
            // Only wrapper streams created here are released; the caller's stream is left to the
            // caller.
            if( bOwnsStream )
                stream.release();
        }
    }

    /**
     * Narrows read's Exception: other checked exceptions become an IOException carrying the
     * original as cause through JDKAdapter.
     */
    public ReadResults readX( com.f1j.io.InputStream stream, ARL workingFile,
            ReadParams params ) throws IOException, F1Exception {
        try {
            return read( stream, workingFile, params );
        } catch( IOException e ) {
            throw e;
        } catch( F1Exception e ) {
            throw e;
        } catch( Error e ) {
            throw e;
        } catch( RuntimeException e ) {
            throw e;
        } catch( Exception e ) {
            throw (IOException) JDKAdapter.getJDKAdapter().initCause(
                    new IOException( e.getMessage() ), e );
        }
    }

    public boolean write( Sheet selSheet, com.f1j.io.OutputStream stream,
            short saveFormat, short codePage ) throws Exception {
        // The code page is widened with & 0xffff as in the InputStream read overload.
        return write( selSheet, stream,
                new WriteParams( saveFormat ).setCodePage( codePage & 0xffff ) );
    }

    public boolean write( Sheet selSheet, com.f1j.io.OutputStream stream,
            WriteParams params ) throws Exception {
        // Accepts only file types 17, 11, 3, 6, 15 and 16; any other type fails with error 45
        // before anything is written.
        if( params.m_eFileType != 17 && params.m_eFileType != 11
                && params.m_eFileType != 3 && params.m_eFileType != 6
                && params.m_eFileType != 15 && params.m_eFileType != 16 )
            throw new F1Exception( (short) 45 );
        // A non-empty open password is allowed only for types 17 and 11 (error 65).
        if( params.m_strOpenPassword != null
                && params.m_strOpenPassword.length() > 0
                && params.m_eFileType != 17 && params.m_eFileType != 11 )
            throw new F1Exception( (short) 65 );
        // A non-empty save password needs type 17 or 11, and encryption 2 is refused when the
        // format locale's bits 0x3ff800 equal 430080; both fail with error 45.
        if( params.m_strSavePassword != null
                && params.m_strSavePassword.length() > 0 ) {
            if( params.m_eFileType != 17 && params.m_eFileType != 11 )
                throw new F1Exception( (short) 45 );
            if( params.m_eEncryption == 2
                    && ( getGroup().getFormatLocale() & 0x3ff800 ) == 430080 )
                throw new F1Exception( (short) 45 );
        }
        final ReadResults savedResults = this.m_readResults;
        this.m_readResults = new ReadResults( savedResults, true );
        try {
            this.m_readResults.m_eFileType = params.m_eFileType;
            final SheetImpl sheet = (SheetImpl) selSheet;
            boolean bOK = false;
            // Recalculation before saving runs when either automatic recalc or recalc-before-save
            // is on.
            if( isAutoRecalc() || m_bRecalcBeforeSave )
                checkRecalc( false );
            final boolean bOption = false;
            switch( params.m_eFileType ) {
                // Types 3 and 6 write the sheet's whole range as tabbed text in the params' code
                // page, with the flag true only for 6; bOK is not set here, so these types return
                // false.
                case 3:
                case 6:
                    sheet.writeTabbedText( 0, 0, SheetImpl.kMaxRow, SheetImpl.kMaxCol,
                            params.m_eFileType == 6, stream, null,
                            (short) params.m_nCodePage );
                    break;
                case 11: {
                    // Type 11 needs a seekable Stream; anything else is wrapped in a
                    // ByteArrayStream for the writer, and that wrapper is released after the
                    // writer closes.
                    final Stream seekable = stream.isSeekable()
                            && stream instanceof Stream ? (Stream) stream
                                    : new ByteArrayStream( stream );
                    final CompoundDocWriter writer = new CompoundDocWriter( this,
                            seekable, params );
                    try {
                        bOK = writer.write();
                    } finally {
                        writer.close();
                        if( seekable != stream )
                            seekable.release();
                    }
                    break;
                }
                case 15:
                case 16: {
                    // Code page 0 defaults to 1200, and only 1200 and 1201 are accepted (error 2);
                    // a UTF-8 code page such as 65001 is refused. As with 3 and 6, bOK stays
                    // false.
                    final int codePage = params.m_nCodePage == 0 ? 1200
                            : params.m_nCodePage;
                    if( codePage != 1200 && codePage != 1201 )
                        throw new F1Exception( (short) 2 );
                    sheet.writeTabbedText( 0, 0, SheetImpl.kMaxRow, SheetImpl.kMaxCol,
                            params.m_eFileType == 16, stream, null,
                            (short) codePage );
                    break;
                }
                case 17: {
                    final BifBookWriter writer = new BifBookWriter( this, null,
                            stream, bOption, params.m_eFileType, false, false,
                            params );
                    try {
                        writer.writeExcel( params.m_eFileType );
                        // Returns false when the writer reports lost data.
                        bOK = !writer.lostData();
                    } finally {
                        writer.releaseStream();
                    }
                    break;
                }
                default:
                    break;
            }
            // Flushed for every type once its writer is done.
            stream.flush();
            return bOK;
        } catch( F1Exception e ) {
            this.m_readResults = savedResults;
            throw e;
        }
    }

    /**
     * Other checked exceptions become a plain IOException with only the message; unlike readX, no
     * cause is attached.
     */
    public boolean writeX( Sheet selSheet, com.f1j.io.OutputStream stream,
            WriteParams params ) throws IOException, F1Exception {
        try {
            return write( selSheet, stream, params );
        } catch( IOException e ) {
            throw e;
        } catch( F1Exception e ) {
            throw e;
        } catch( Error e ) {
            throw e;
        } catch( RuntimeException e ) {
            throw e;
        } catch( Exception e ) {
            throw new IOException( e.getMessage() );
        }
    }

    public void setDefinedName( SheetImpl scopeSheet, SheetImpl refSheet,
            int row, int col, String name, String ref,
            BasicLocaleInfo localeInfo ) throws F1Exception {
        // Uses the overload that keeps an existing parameter's flags.
        setDefinedName( scopeSheet, refSheet, row, col, name, ref, localeInfo,
                false );
    }

    public void setDefinedName( SheetImpl scopeSheet, CalcFormula formula,
            String name, boolean bNoValidate, boolean bHidden )
            throws F1Exception {
        // bHidden maps to flag 0x400, which becomes the name's hidden bit.
        setDefinedName( scopeSheet, formula, name, bHidden ? 1024 : 0,
                bNoValidate );
    }

    public void setDefinedName( SheetImpl scopeSheet, SheetImpl refSheet,
            int row, int col, String name, String ref,
            BasicLocaleInfo localeInfo, boolean bNoValidate )
            throws F1Exception {
        // Keeps an existing parameter's parameter, stripped and type bits, so a plain redefine
        // does not turn a parameter into a plain name. An existing stripped parameter of type 3
        // gives 512 | 256 | 3 = 771.
        boolean bParam = false;
        boolean bStripped = false;
        short type = 0;
        final DefinedName dn = findDefinedName( name, scopeSheet );
        if( dn != null ) {
            bParam = dn.isParameter();
            if( bParam ) {
                bStripped = dn.isStripped();
                type = dn.getType();
            }
        }
        setDefinedName( scopeSheet, refSheet, row, col, name, ref, localeInfo,
                (short) ( ( bParam ? 512 : 0 ) | ( bStripped ? 256 : 0 )
                        | ( 0xf & type ) ),
                bNoValidate );
    }

    public void setDefinedName( SheetImpl scopeSheet, SheetImpl refSheet,
            int row, int col, String name, String ref,
            BasicLocaleInfo localeInfo, short flags ) throws F1Exception {
        setDefinedName( scopeSheet, refSheet, row, col, name, ref, localeInfo,
                flags, false );
    }

    public void setDefinedName( SheetImpl scopeSheet, SheetImpl refSheet,
            int row, int col, String name, String ref,
            BasicLocaleInfo localeInfo, boolean bParam, boolean bStripped,
            short type ) throws F1Exception {
        // Flags are built as 0x200 for a parameter, 0x100 for stripped, and the type in the low
        // four bits.
        setDefinedName( scopeSheet, refSheet, row, col, name, ref, localeInfo,
                (short) ( ( bParam ? 512 : 0 ) | ( bStripped ? 256 : 0 )
                        | ( 0xf & type ) ),
                false );
    }

    /**
     * Defines a name; for parameters (flag 0x200) the value is first
     * normalized according to the parameter type in the low four bits.
     */
    public void setDefinedName( SheetImpl scopeSheet, SheetImpl refSheet,
            int row, int col, String name, String ref,
            BasicLocaleInfo localeInfo, short flags, boolean bNoValidate )
            throws F1Exception {
        final short type = (short) ( flags & 0xf );
        // Parameter values are normalised by type before parsing; an empty or null value for a
        // parameter leaves the name with no formula.
        if( ( flags & 0x200 ) != 0 ) {
            if( ref != null && ref.length() > 0 ) {
                StringParser parser = null;
                try {
                    // Type 6 values are passed on unchanged.
                    if( type != 6 ) {
                        if( type != 3 && type != 5 && type != 10 ) {
                            // Type 2 drops one surrounding pair of quotes and must be a whole
                            // integer, rewritten in plain form: 007 becomes 7, while 7.5 fails
                            // with error 73.
                            if( type == 2 ) {
                                String value = ref.trim();
                                if( value.startsWith( "\"" ) && value.endsWith( "\"" ) )
                                    value = value.substring( 1, value.length() - 1 );
                                parser = m_group.getStringParser( value );
                                if( !parser.clipInt() || !parser.atEnd() )
                                    ObjConst.throwF1Exception( (short) 73 );
                                ref = Integer.toString( parser.m_nInt );
                            } else if( type == 4 || type == 8 || type == 9 ) {
                                String value = ref.trim();
                                if( value.startsWith( "\"" ) && value.endsWith( "\"" ) )
                                    value = value.substring( 1, value.length() - 1 );
                                parser = m_group.getStringParser( value );
                                final DateTime time = new DateTime();
                                if( !time.stringToDateTime( m_group, parser, null,
                                        m_group.getExtendedLocaleInfo(
                                                localeInfo.m_lcidFormat,
                                                localeInfo.m_lcidUI ) ) ) {
                                    final StringParser numberParser = m_group
                                            .getStringParser( ref );
                                    try {
                                        if( !numberParser.clipDouble(
                                                localeInfo.m_ctThousandsSeparator,
                                                localeInfo.m_ctDecimalSeparator )
                                                || !numberParser.atEnd()
                                                || !DateTime.isValidDate(
                                                        numberParser.m_nDouble ) )
                                            ObjConst.throwF1Exception( (short) 73 );
                                    } finally {
                                        m_group.release( numberParser );
                                    }
                                } else {
                                    if( !time.dateTimeToNumber() )
                                        ObjConst.throwF1Exception( (short) 73 );
                                    final CharBuffer buffer = new CharBuffer();
                                    m_group.append( time.m_nNumber, buffer,
                                            localeInfo.m_ctDecimalSeparator );
                                    ref = buffer.toString();
                                }
                            } else if( type == 1 || type == 12 || type == 13 ) {
                                if( !ref.startsWith( "\"" ) || !ref.endsWith( "\"" ) )
                                    ref = "\"" + ref + "\"";
                            } else if( type == 7 ) {
                                String value = ref.trim();
                                if( value.startsWith( "\"" ) && value.endsWith( "\"" ) )
                                    value = value.substring( 1, value.length() - 1 );
                                ref = !value.equalsIgnoreCase( "0" )
                                        && !value.equalsIgnoreCase( "false" ) ? "1"
                                                : "0";
                            } else {
                                // Other types (as 11, a cursor) fail with error 72. Dates, times
                                // and time stamps (4, 8, 9), numbers (3, 5, 10) and strings,
                                // tables and structs (1, 12, 13) go as ReportParameter.EType
                                // groups them.
                                ObjConst.throwF1Exception( (short) 72 );
                            }
                        } else {
                            // Types 3, 5 and 10 are parsed as numbers using the locale's thousands
                            // and decimal separators. They are written back with only the decimal
                            // separator, so grouping characters are dropped.
                            String value = ref.trim();
                            if( value.startsWith( "\"" ) && value.endsWith( "\"" ) )
                                value = value.substring( 1, value.length() - 1 );
                            // With comma grouping and period decimal separators, 1,234.5 becomes
                            // 1234.5.
                            parser = m_group.getStringParser( value );
                            if( !parser.clipDouble(
                                    localeInfo.m_ctThousandsSeparator,
                                    localeInfo.m_ctDecimalSeparator )
                                    || !parser.atEnd() )
                                ObjConst.throwF1Exception( (short) 73 );
                            final CharBuffer buffer = new CharBuffer();
                            m_group.append( parser.m_nDouble, buffer,
                                    localeInfo.m_ctDecimalSeparator );
                            ref = buffer.toString();
                        }
                    }
                } finally {
                    // The group's parser is returned to the group whichever branch borrowed it,
                    // even when a check throws.
                    if( parser != null )
                        m_group.release( parser );
                }
            } else {
                ref = null;
            }
        }
        CalcFormula formula = null;
        // Parsed relative to the reference sheet, row and column with option set 1085440.
        if( ref != null )
            formula = m_cache.getCalcEngine().parse( ref, this, refSheet, row,
                    col, 1085440, null, localeInfo );
        setDefinedName( scopeSheet, formula, name, flags, bNoValidate );
        // A parameter is then passed to the report parameter collection's factory, looked up by
        // the possibly sheet-qualified name.
        if( ( flags & 0x200 ) != 0 )
            getReportParameterCollection().factory( findDefinedName( name ) );
    }

    private void setDefinedName( SheetImpl sheet, CalcFormula formula,
            String name, int flags, boolean bNoValidate ) throws F1Exception {
        boolean bAdded = false;
        // With no scope sheet, Sheet!Name becomes Name scoped to that sheet when the prefix names
        // an existing sheet; an unknown prefix leaves the string whole.
        if( sheet == null ) {
            final StringParser parser = m_group.getStringParser();
            parser.init( name );
            final int bang = parser.findChar( (short) 33 );
            m_group.release( parser );
            if( bang > 0 && ( sheet = findSheet( name.substring( 0, bang ) ) ) != null )
                name = name.substring( bang + 1 );
        }
        DefinedName dn = findDefinedName( name, sheet );
        CalcFormula oldFormula = null;
        if( dn == null ) {
            // A new name must be valid unless bNoValidate is set (error 31 otherwise). It is added
            // before its formula is set, and bAdded marks it for removal if setup throws.
            if( !bNoValidate && !DefinedName.isValidName( m_group, name ) ) {
                ObjConst.throwF1Exception( (short) 31 );
            } else {
                dn = new DefinedName( this );
                dn.setName( name, true );
                dn.m_sheet = sheet;
                m_definedNames.add( dn );
                bAdded = true;
            }
        } else {
            oldFormula = dn.m_formula;
        }
        try {
            if( formula == null )
                dn.m_formula = null;
            else
                dn.setFormula( formula );
            // When a sheet-scoped name had no previous formula, fixupRefsTo is called for the
            // global name of the same text, if one exists.
            if( sheet != null ) {
                final int iGlobal = findDefinedNameIndex( dn.getName(), null );
                if( iGlobal >= 0 && oldFormula == null )
                    getCalcEngine().fixupRefsTo( getDefinedName( iGlobal ) );
            }
            // Every flag is rewritten on each call, so bits left out of flags clear the name's
            // existing settings.
            dn.m_bParameter = ( flags & 0x200 ) != 0;
            dn.m_bStripParameter = ( flags & 0x100 ) != 0;
            dn.m_sType = (short) ( flags & 0xf );
            dn.m_bVirtual = ( flags & 0x1000 ) != 0;
            dn.m_bHidden = ( flags & 0x400 ) != 0;
            bAdded = false;
        } finally {
            // remove a newly added name when setting it up failed
            if( bAdded )
                deleteDefinedName( name );
        }
        // Reached only after setup succeeded, so bAdded is false here; parameters register with
        // the collection by name.
        if( !bAdded && ( flags & 0x200 ) != 0 )
            getReportParameterCollection().register( name,
                    dn.isOutputParameter(), false, true );
        invalidateSupBooks();
        invalidateOrder();
        // A replaced formula object leaves unused data behind, so a collection is scheduled.
        if( oldFormula != null && oldFormula != dn.m_formula )
            scheduleGC();
        modified( true );
    }

    void scheduleGC() {
        m_cache.scheduleGC();
    }

    void cleanupAfterError() {
        // Rebuilds row and column info on every sheet, shrinks storage and runs a full compaction
        // plus engine collection; gc throws unless the group lock is held.
        for( int i = 0; i < getSheetCount(); i++ ) {
            final SheetImpl sheet = m_sheets.get( i );
            sheet.m_rowInfo.update();
            sheet.m_colInfo.update();
        }
        shrink();
        gc( true, true );
    }

    void clearSheet( int index ) {
        // The slot is left null, which findSheet and findSheetByCodeName skip.
        m_sheets.get( index ).clear();
        m_sheets.setObject( index, null );
    }

    void clearFormatHits() {
        // Clears the hit mark of every format, from the last index down.
        for( int i = getFormatCount(); --i >= 0; )
            getFormat( i ).clearHit();
    }

    void clearFormatHit2s() {
        for( int i = getFormatCount(); --i >= 0; )
            getFormat( i ).clearHit2();
    }

    void addUndoFormulaContainer( UndoableFormulaContainer container ) {
        // The vector is created on the first registration only.
        if( m_undoableFormulaContainers == null )
            m_undoableFormulaContainers = new Vector<>();
        m_undoableFormulaContainers.addElement( container );
    }

    void removeUndoFormulaContainer( UndoableFormulaContainer container ) {
        // Debug.verify checks that the container had been registered.
        Debug.verify( m_undoableFormulaContainers.removeElement( container ) );
    }

    public void visitAllFormulas( boolean bMarkUsed, boolean bFixup,
            SheetImpl sheet, boolean bAllSheets, boolean bIncludeUndo,
            boolean bOption, short sortType ) throws InterruptedException {
        // With bAllSheets, names are flagged first (a name with no formula that is not a parameter
        // is unused), then every cache sheet and sheet is visited; otherwise only the given sheet.
        // The pivot group and, if asked, undo containers follow.
        if( bAllSheets ) {
            if( bMarkUsed ) {
                for( int i = 0; i < getDefinedNameCount(); i++ ) {
                    final DefinedName dn = getDefinedName( i );
                    if( dn.getFormula() == null && !dn.isParameter() )
                        dn.setUnusedIndexFlag();
                    else
                        dn.setUsedIndexFlag();
                }
            }
            for( int i = m_cacheSheets.getSize(); --i >= 0; )
                getCacheSheet( i ).getSheet().visitAllFormulas( bMarkUsed,
                        bFixup, bOption, sortType );
            for( int i = getSheetCount(); --i >= 0; )
                m_sheets.get( i ).visitAllFormulas( bMarkUsed, bFixup, bOption,
                        sortType );
        } else if( sheet != null ) {
            sheet.visitAllFormulas( bMarkUsed, bFixup, bOption, sortType );
        }
        if( hasPivotGroup() )
            getPivotGroupImpl().visitAllFormulas( bMarkUsed, bFixup,
                    bIncludeUndo, bOption, sortType );
        if( bIncludeUndo && m_undoableFormulaContainers != null ) {
            for( int i = m_undoableFormulaContainers.size(); --i >= 0; )
                ( (UndoableFormulaContainer) m_undoableFormulaContainers
                        .elementAt( i ) ).visitAllFormulas( bMarkUsed, bFixup,
                                bOption, sortType );
        }
        // When no single sheet was given, formulas of names and validation rules are marked used
        // whether or not bAllSheets is set.
        if( sheet == null && bMarkUsed ) {
            for( int i = getDefinedNameCount(); --i >= 0; ) {
                final CalcFormula formula = getDefinedName( i ).getFormula();
                if( formula != null )
                    formula.setUsed();
            }
            for( int i = getValidationRuleCount(); --i >= 0; ) {
                final CalcFormula formula = getValidationRule( i ).m_formula;
                if( formula != null )
                    formula.setUsed();
            }
        }
        // Outside undo copies, a full pass compacts unused names away and sort type 1 orders them
        // by the group's collation; the new-index map is reset to identity in any case.
        if( !m_bUndoCopy ) {
            if( bAllSheets )
                m_definedNames.compact( 0 );
            if( sortType == 1 )
                m_definedNames.sort( new CollateInfo( m_group ) );
        }
        m_definedNames.setNewIndexToIdentity();
    }

    void compact() {
        // The numbers are the builtin prefixes each table keeps: 21 formats, 5 fonts, none for
        // cache sheets and rules.
        m_cacheSheets.prepareNewIndex( 0 );
        m_formats.prepareNewIndex( 21 );
        m_fonts.prepareNewIndex( 5 );
        m_validationRules.prepareNewIndex( 0 );
        if( hasPivotGroup() )
            getPivotGroupImpl().prepareForCompact();
        for( int i = getSheetCount(); --i >= 0; )
            m_sheets.get( i ).setUsed();
        for( int i = m_cacheSheets.getSize(); --i >= 0; ) {
            final SheetImpl.CacheSheet cacheSheet = getCacheSheet( i );
            if( cacheSheet.isUsedIndexFlag() )
                cacheSheet.getSheet().setUsed();
        }
        // parents of used formats are used as well
        for( int i = 0; i < getFormatCount(); i++ ) {
            Format format = getFormat( i );
            if( format.isUsedIndexFlag() ) {
                while( ( format = format.m_parentFormat ) != null
                        && format.isUnusedIndexFlag() )
                    format.setUsed();
            }
        }
        m_cacheSheets.compact( 0 );
        if( m_formats.needsCompacting( 21 ) )
            m_formats.compact( 21 );
        // Runs after format compaction, so fonts and rules used only by dropped formats stay
        // unmarked and are removed.
        for( int i = 0; i < getFormatCount(); i++ ) {
            final Format format = getFormat( i );
            format.getFont().setUsed();
            format.getValidationRule().setUsed();
        }
        if( m_fonts.needsCompacting( 5 ) )
            m_fonts.compact( 5 );
        m_validationRules.compact( 0 );
        if( hasPivotGroup() )
            getPivotGroupImpl().compact();
    }

    @Override
    protected Mutable newInstanceEx(
            final com.f1j.util.CopyInfo info ) {
        // Books are never created through the copy framework; copying into an existing book goes
        // through copy or copyEx.
        throw new UnsupportedOperationException();
    }

    /**
     * Copies the contents of the specified object into this object.
     * @param original
     *        object to copy.
     * @param info
     *        CopyInfo describing the copy requirements.
     * @param strategy
     *        preferred CopyStrategy.
     */
    @Override
    protected void copyEx( final Const original,
            final com.f1j.util.CopyInfo info, final CopyStrategy strategy ) {

        // Sticky: once an undo save copies into this book, the flag stays set.
        m_bUndoCopy |= info.isUndoSave();

        final BookImpl that = (BookImpl) original;
        com.f1j.util.CopyInfo whatInfo = info;
        // A plain CopyInfo is wrapped in this package's CopyInfo and bound to the source and
        // destination books.
        if( !( whatInfo instanceof CopyInfo ) )
            whatInfo = new CopyInfo( info );
        ( (CopyInfo) whatInfo ).init( this, that );

        // Related books, cache, group and auto filler use the strategy's peculiar method instead
        // of the full copy applied to everything below.
        CopyStrategy.CopyMethod stdPeculiar = strategy.peculiar();
        stdPeculiar.copy( that.m_relatedBooks, this.m_relatedBooks, whatInfo );
        stdPeculiar.copy( that.m_cache, this.m_cache, whatInfo );
        stdPeculiar.copy( that.m_group, this.m_group, whatInfo );
        stdPeculiar.copy( that.m_autoFiller, this.m_autoFiller, whatInfo );

        CopyStrategy.CopyMethod stdFull = strategy.full();
        if( this.m_xmlOpt != that.m_xmlOpt ) {
            stdFull.copy( that.m_xmlOpt, this.m_xmlOpt, whatInfo );
        }

        // For an undo save the palette is cloned into a new instance;
        // otherwise it is copied into this book's existing palette.
        if( whatInfo.isUndoSave() )
            m_palette = (Palette) stdFull.clone( that.getPalette(),
                    this.m_palette, whatInfo );
        else
            stdFull.copy( that.getPalette(), this.getPalette(), whatInfo );

        // Each font and value format keeps its slot: its index (kept through the pass that
        // setDstCopy records) maps the formats' fonts and value formats to the copies, not to an
        // equal one of another slot (as the hidden "General" formats are to slot 0).
        that.m_fonts.setDstCopy( this.m_fonts, whatInfo );
        that.m_fonts.setNewIndexToIdentity();
        that.m_valFormats.setDstCopy( this.m_valFormats, whatInfo );
        that.m_valFormats.setNewIndexToIdentity();
        // Value formats are copied before validation rules and formats, whose entries map to them
        // by index.
        stdFull.copy( that.m_fonts, this.m_fonts, whatInfo );
        stdFull.copy( that.m_valFormats, this.m_valFormats, whatInfo );
        stdFull.copy( that.m_validationRules, this.m_validationRules, whatInfo );
        stdFull.copy( that.m_formats, this.m_formats, whatInfo );
        // Each name keeps its slot; its index maps the formulas' names to the copies.
        that.m_definedNames.setNewIndexToIdentity();
        stdFull.copy( that.m_definedNames, this.m_definedNames, whatInfo );
        stdFull.copy( that.m_dataSourceCollection, this.m_dataSourceCollection,
                whatInfo );
        stdFull.copy( that.m_reportParameterCollection,
                this.m_reportParameterCollection, whatInfo );
        stdFull.copy( that.m_dataQueryMasterCollection,
                this.m_dataQueryMasterCollection, whatInfo );
        stdFull.copy( that.m_drawingGroupFactory, this.m_drawingGroupFactory,
                whatInfo );
        stdFull.copy( that.m_pivotGroupFactory, this.m_pivotGroupFactory,
                whatInfo );
        // The view info goes before the sheets: a view that rebuilds its view info while the sheets
        // are copied (a selection's copy notifies it) takes the current sheet of the copy.
        stdFull.copy( that.m_bookViewInfo, this.m_bookViewInfo, whatInfo );
        // The cache sheets go before the sheets: a report's template cache, copied with its sheet,
        // takes the copy of its cache sheet.
        stdFull.copy( that.m_cacheSheets, this.m_cacheSheets, whatInfo );
        stdFull.copy( that.m_sheets, this.m_sheets, whatInfo );
        // Names scoped to a sheet of another book, the source, are pointed at that sheet's copy;
        // names already on this book's sheets are left alone.
        for( int i = 0; i < m_definedNames.getSize(); i++ ) {
            final DefinedName dn = (DefinedName) m_definedNames.getObject( i );
            if( dn != null && dn.m_sheet != null && dn.m_sheet.m_book != this )
                dn.m_sheet = dn.m_sheet.getDstCopy( whatInfo );
        }
        // Each pivot cache whose producer is a CalcConsolidationRange gets copySheet with the copy
        // info after the sheets exist.
        for( int i = hasPivotGroup() ? getPivotGroupImpl().getCacheCount() : 0; --i >= 0; )
            if( getPivotGroupImpl().getCacheImpl( i ).getProducer() instanceof CalcConsolidationRange )
                ( (CalcConsolidationRange) getPivotGroupImpl().getCacheImpl( i ).getProducer() ).copySheet( whatInfo );
        // Scalar settings are transferred one by one through the strategy's assign.
        m_bEnableProtection = stdFull.assign( that.m_bEnableProtection,
                m_bEnableProtection, whatInfo );
        m_protectionFlags = stdFull.assign( that.m_protectionFlags,
                m_protectionFlags, whatInfo );
        m_name = (String) stdFull.assign( that.m_name, m_name, whatInfo );
        m_strCodeName = (String) stdFull.assign( that.m_strCodeName,
                m_strCodeName, whatInfo );
        m_excelTemplate = (ARL) stdFull.assign( that.m_excelTemplate,
                m_excelTemplate, whatInfo );
        m_nMaxChange = stdFull.assign( that.m_nMaxChange, m_nMaxChange,
                whatInfo );
        m_bAutomaticRecalc = stdFull.assign( that.m_bAutomaticRecalc,
                m_bAutomaticRecalc, whatInfo );
        m_bPrecisionAsDisplayed = stdFull.assign( that.m_bPrecisionAsDisplayed,
                m_bPrecisionAsDisplayed, whatInfo );
        m_bRecalcBeforeSave = stdFull.assign( that.m_bRecalcBeforeSave,
                m_bRecalcBeforeSave, whatInfo );
        m_bIteration = stdFull.assign( that.m_bIteration, m_bIteration,
                whatInfo );
        m_bInited = stdFull.assign( that.m_bInited, m_bInited, whatInfo );
        m_bColWidthInTwips = stdFull.assign( that.m_bColWidthInTwips,
                m_bColWidthInTwips, whatInfo );
        m_nMaxIterations = stdFull.assign( that.m_nMaxIterations,
                m_nMaxIterations, whatInfo );
        m_bEditedByExcelWin = stdFull.assign( that.m_bEditedByExcelWin,
                m_bEditedByExcelWin, whatInfo );
        m_bEditedByExcelMac = stdFull.assign( that.m_bEditedByExcelMac,
                m_bEditedByExcelMac, whatInfo );
        m_bEditedByExcelBeta = stdFull.assign( that.m_bEditedByExcelBeta,
                m_bEditedByExcelBeta, whatInfo );
        m_bEditedByExcelRISC = stdFull.assign( that.m_bEditedByExcelRISC,
                m_bEditedByExcelRISC, whatInfo );
        m_bEditedByF1J = stdFull.assign( that.m_bEditedByF1J, m_bEditedByF1J,
                whatInfo );
        m_bEditedByF1ActiveX = stdFull.assign( that.m_bEditedByF1ActiveX,
                m_bEditedByF1ActiveX, whatInfo );
        m_bEditedByStarOffice = stdFull.assign( that.m_bEditedByStarOffice,
                m_bEditedByStarOffice, whatInfo );
        m_bWasPreF181 = stdFull.assign( that.m_bWasPreF181, m_bWasPreF181,
                whatInfo );
        m_bWasPreExcel97 = stdFull.assign( that.m_bWasPreExcel97,
                m_bWasPreExcel97, whatInfo );

        // The superclass state is copied after all of this book's own fields.
        super.copyEx( original, whatInfo, strategy );

        // Only a real copy invalidates everything and the supporting-book data afterwards.
        if( strategy.isCopy() ) {
            invalidateAll();
            invalidateSupBooks();
        }
    }

    /**
     * copy the given book into this book.
     * @param toBook
     *        book to copy from.
     * @exception com.f1j.util.F1Exception
     *            unexpected condition!
     * @see #copyAll(Book)
     */
    public void copy( final BookImpl toBook ) throws F1Exception {
        // Copies the whole book; copyAll, transactStart and transactRollback all go through here.
        final CopyInfo copyInfo = new CopyInfo();
        copyInfo.setCopyEntireBook();
        copy( toBook, copyInfo );
    }

    /**
     * clear the formula of the defined name at index iName.
     * @param iName
     *        selected formula by index.
     * @exception com.f1j.util.F1Exception
     *            index iName invalid
     */
    public void deleteDefinedName( int iName ) throws F1Exception {
        // Leaves the name in its slot with no formula and its parameter flags cleared; a later
        // visitAllFormulas pass flags such names unused and compacts them. Without a formula
        // nothing else happens; a sheet-scoped name also gets fixupRefsTo.
        DefinedName name = getDefinedName( iName );
        name.m_bParameter = false;
        name.m_bOutputParam = false;

        if( name.m_formula != null ) {
            name.clearFormula();
            invalidateSupBooks();
            invalidateOrder();
            modified( true );

            if( name.m_sheet != null ) {
                final CalcEngine calcEngine = getCalcEngine();
                calcEngine.fixupRefsTo( name );
            }
            scheduleGC();
        }
    }

    /**
     * insert new empty sheets.
     * @param sheetIndex
     *        index of first, 0=first
     * @param nSheets
     *        number of sheets to insert
     * @exception com.f1j.util.F1Exception
     *            sheetIndex too small or too large
     */
    public void insertSheets( final int sheetIndex, final int nSheets )
            throws F1Exception {
        // check for valid args, any errors => bugs in user program.
        int firstSheet = sheetIndex, lastSheet = sheetIndex + nSheets - 1;
        // The start may equal the count to append, and the total may reach 32768: with 3 sheets
        // insertSheets(3, 2) appends sheets 3 and 4, while insertSheets(4, 1) fails.
        if( ( firstSheet < 0 ) || ( firstSheet > getSheetCount() )
                || ( nSheets < 1 ) || ( lastSheet > 32767 )
                || ( getSheetCount() + nSheets > 32768 ) )
            throw new InvalidArgumentException( InvalidArgumentException.eGeneric );

        final CalcEngine calcEngine = getCalcEngine();
        calcEngine.checkSupBooks();

        // Slots are opened first and then filled with new sheets numbered by position.
        m_sheets.insert( sheetIndex, nSheets );

        for( int i = firstSheet; i <= lastSheet; i++ ) {
            final SheetImpl sheet = newSheet( i );
            m_sheets.setObject( i, sheet );
        }

        // The shared clipboard is kept while the new sheets initialise and notify; the finally
        // block closes the section even when initialisation throws.
        beginKeepClipboard();
        try {
            for( int i = firstSheet; i <= lastSheet; i++ )
                ( (SheetImpl) getSheet( i ) ).init( true );

            calcEngine.fixupSheets( this, firstSheet, lastSheet, nSheets );

            invalidateSheets( 512 );
        } finally {
            endKeepClipboard();
        }
    }

    /**
     * copy a existing sheet to new position.
     * @param position
     *        position for new sheet.
     * @param fromSheet
     *        source sheet to copy from.
     * @exception com.f1j.util.F1Exception
     *            source sheet bad.
     */
    public Sheet copySheet( final int position, final Sheet fromSheet )
            throws F1Exception {
        // The name of the destination sheet will be the same as that of the
        // source sheet but with a number added at the end e.g Sheet2 (2).
        String baseName = fromSheet.getName();
        // Builds a unique name: if Data is taken, the copy becomes Data (2), then Data (3). A name
        // already ending in a parenthesised number continues it, so Data (2) gives Data (3); only
        // a plain number counts, so Data (02) gives Data (02) (2).
        if( findSheet( baseName ) != null ) {
            int nr = 2;
            String newPrefix = baseName + " (";

            if( baseName.charAt( baseName.length() - 1 ) == ')' ) {
                final int idx = baseName.lastIndexOf( '(' );
                if( idx > 0 ) {
                    final String strNr = baseName
                            .substring( idx + 1, baseName.length() - 1 );

                    try {
                        final int inr = Integer.decode( strNr ).intValue();
                        if( Integer.toString( inr ).equals( strNr ) ) {
                            newPrefix = baseName.substring( 0, idx + 1 );
                            nr = inr + 1;
                        }
                    } catch( final Throwable t ) {
                        // nothing to do
                    }
                }
            }

            do {
                baseName = newPrefix + Integer.toString( nr++ ) + ')';
            } while( findSheet( baseName ) != null );
        }

        // The copy is inserted as a fresh sheet, receives the source's contents and is then
        // renamed.
        insertSheets( position, 1 );
        SheetImpl sheet = m_sheets.get( position );
        sheet.copyAll( fromSheet );
        sheet.setName( baseName );
        return sheet;
    }

    /**
     * {@inheritDoc}
     * @return true if widths are in twips
     */
    public boolean isColWidthInTwips() {
        return m_bColWidthInTwips;
    }

    /**
     * set mode for col widths to twips or to characters
     * @param newSetting
     */
    public void setColWidthInTwips( boolean newSetting ) {
        // Converts each sheet's default width, header width and every column item from the old
        // unit to the new one through a Sizer, then notifies with type 128.
        if( newSetting != m_bColWidthInTwips ) {
            m_bColWidthInTwips = newSetting;
            for( int i = 0; i < getSheetCount(); ++i ) {
                final SheetImpl curr = m_sheets.get( i );
                final Sizer r = new Sizer( 3, curr, curr.m_sheetViewInfo,
                        curr.m_sheetViewInfo, false, getTextLayout() );
                curr.m_colInfo.m_nDefSize = (short) r.convertColWidth(
                        curr.m_colInfo.m_nDefSize, m_bColWidthInTwips );
                curr.m_colInfo.m_nHdrSize = (short) r.convertColWidth(
                        curr.m_colInfo.m_nHdrSize, m_bColWidthInTwips );
                for( RCInfoItem item = curr.m_colInfo.m_firstItem; item != null; item = item.m_next )
                    item.m_nSize = r.convertColWidth( item.m_nSize,
                            m_bColWidthInTwips );
            }
            invalidate( 128 );
        }
    }

    /**
     * set color for palette entry.
     * @param entry
     *        Palette entry.
     * @param red
     *        palette red 0 - 255.
     * @param green
     *        palette green 0 - 255.
     * @param blue
     *        palette blue 0 - 255.
     */
    public void setPaletteEntry( final int entry, final int red,
            final int green, final int blue ) {
        getPalette().setRGB( entry, red, green, blue );
        // 656 adds the 0x200 type bit to the bits of 144, so row heights are also redone.
        invalidate( 656 );
    }

    /**
     * shrink the sheets and the indexed arrays of this book.
     */
    public void shrink() {
        for( int i = 0; i < getSheetCount(); ++i )
            m_sheets.get( i ).shrink();
        m_definedNames.shrink();
        m_cacheSheets.shrink();
        m_fonts.shrink();
        m_valFormats.shrink();
        m_validationRules.shrink();
        m_formats.shrink();
        m_dataSourceCollection.shrink();
        m_reportParameterCollection.shrink();
        m_dataQueryMasterCollection.shrink();

        super.shrink();
    }

    /**
     * write spreadsheet data out to an ObjectOutputStream.
     * @param selSheet
     *        sheet object or null
     * @param objectOutputStream
     *        ObjectOutputStream to write data to
     * @see #write(Sheet,OutputStream,short)
     */
    public void write( final Sheet selSheet,
            final ObjectOutputStream objectOutputStream, final short saveFormat )
            throws IOException, F1Exception {
        // As with the plain OutputStream overloads, any Exception becomes F1Exception 19.
        final com.f1j.io.OutputStream strm = new OOSOutputStream(
                objectOutputStream );
        try {
            try {
                writeX( selSheet, strm, new WriteParams( saveFormat ) );
            } finally {
                strm.release();
            }
        } catch( final Exception noex ) {
            throw new F1Exception( (short) 19, noex );
        }
    }

    /**
     * write workbook to ObjectOutputStream
     * @param selSheet
     *        sheet object or null
     * @param objectOutputStream
     *        ObjectOutputStream to write data to
     * @param params
     *        parameters for write operation
     * @see #write(Sheet,OutputStream,short)
     */
    public void write( final Sheet selSheet,
            final ObjectOutputStream objectOutputStream,
            final WriteParams params ) throws IOException, F1Exception {
        final com.f1j.io.OutputStream strm = new OOSOutputStream(
                objectOutputStream );
        try {
            try {
                this.writeX( selSheet, strm, params );
            } finally {
                strm.release();
            }
        } catch( final Exception noex ) {
            throw new F1Exception( (short) 19, noex );
        }
    }

    /**
     * Writes the workbook to a web server by an HTTP POST to the write
     * servlet on the host of the given URL.
     * @param selSheet
     *        sheet object to write
     * @param strURL
     *        URL naming the host and the file
     */
    public boolean writeURL( final Sheet selSheet, final String strURL,
            final short saveFormat ) throws MalformedURLException, IOException,
            F1Exception {
        return writeURL( selSheet, strURL, new WriteParams( saveFormat ) );
    }

    /**
     * Writes the workbook to a web server by an HTTP POST to the write
     * servlet on the host of the given URL.
     * @param selSheet
     *        sheet object to write
     * @param strURL
     *        URL naming the host and the file
     * @param params
     *        to control what is written
     */
    public boolean writeURL( final Sheet selSheet, final String strURL,
            final WriteParams params ) throws MalformedURLException,
            IOException, F1Exception {
        // The target's path is passed as the file parameter to /servlet/f1j_writeurl on the same
        // host, keeping the port when the URL names one; a URL on port 8080 with file /docs/a.xls
        // posts to port 8080 at /servlet/f1j_writeurl?file=/docs/a.xls.
        final URL theURL = new URL( strURL );
        final int port = theURL.getPort();
        final URL theURL2;
        if( port == -1 ) {
            theURL2 = new URL( theURL.getProtocol(), theURL.getHost(),
                    "/servlet/f1j_writeurl?file=" + theURL.getFile() );
        } else {
            theURL2 = new URL( theURL.getProtocol(), theURL.getHost(), port,
                    "/servlet/f1j_writeurl?file=" + theURL.getFile() );
        }

        final ServletConnection connection = new ServletConnection( theURL2 );
        if( writeURLCore( selSheet, connection, params ) ) {
            // The working file becomes the original URL only when the write reports success.
            m_workingFile = ARL.getARL( theURL );
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the workbook by an HTTP POST to the servlet at the given host,
     * port and location, passing the file name as query parameter.
     * @param selSheet
     *        sheet object to write
     * @param strHost
     *        URL host name
     * @param nPort
     *        URL port number
     * @param strServletLocation
     *        servlet location
     * @param strServletName
     *        file name passed to the servlet
     * @param saveFormat
     *        format to write document in
     * @throws MalformedURLException
     * @throws IOException
     * @throws F1Exception
     */
    public boolean writeURL( final Sheet selSheet, final String strHost,
            final int nPort, final String strServletLocation,
            final String strServletName, final short saveFormat )
            throws MalformedURLException, IOException, F1Exception {
        return writeURL( selSheet, strHost, nPort, strServletLocation,
                strServletName, new WriteParams( saveFormat ) );
    }

    /**
     * Writes the workbook by an HTTP POST to the servlet at the given host,
     * port and location, passing the file name as query parameter.
     * @param selSheet
     *        sheet object to write
     * @param strHost
     *        URL host name
     * @param nPort
     *        URL port number
     * @param strServletLocation
     *        servlet location
     * @param strServletName
     *        file name passed to the servlet
     * @param params
     *        to control what is written
     * @throws MalformedURLException
     * @throws IOException
     * @throws F1Exception
     */
    public boolean writeURL( final Sheet selSheet, final String strHost,
            final int nPort, final String strServletLocation,
            final String strServletName, final WriteParams params )
            throws MalformedURLException, IOException, F1Exception {

        // The file name is appended as a query string to the given servlet location.
        final ServletConnection connection = new ServletConnection( strHost,
                nPort, strServletLocation, "?file=" + strServletName );
        return writeURLCore( selSheet, connection, params );
    }

    /**
     * Writes the workbook by an HTTP POST to the given servlet URL.
     * @param selSheet
     *        sheet object to write
     * @param writeURL
     *        URL where data is to be sent
     * @param saveFormat
     *        Format to write document in
     */
    public boolean writeURL( final Sheet selSheet, final URL writeURL,
            final short saveFormat ) throws IOException, F1Exception {
        return writeURL( selSheet, writeURL, new WriteParams( saveFormat ) );
    }

    /**
     * Writes the workbook by an HTTP POST to the given servlet URL.
     * @param selSheet
     *        sheet object to write
     * @param writeURL
     *        URL where data is to be sent
     * @param params
     *        To control what is written
     */
    public boolean writeURL( final Sheet selSheet, final URL writeURL,
            final WriteParams params ) throws IOException, F1Exception {
        final ServletConnection connection = new ServletConnection( writeURL );
        return writeURLCore( selSheet, connection, params );
    }

    private boolean writeURLCore( final Sheet selSheet,
            final ServletConnection connection, final WriteParams params )
            throws MalformedURLException, IOException, F1Exception {
        boolean res = false;
        // The server's reply is read before disconnecting, and the connection is closed even when
        // writing throws.
        try {
            res = write( selSheet, connection.getOutputStream(), params );
            // read the server response
            connection.readResultString();
        } finally {
            connection.disconnect();
        }
        return res;
    }

    /**
     * commit the current transaction, discarding the snapshot taken by
     * transactStart.
     * @exception com.f1j.util.F1Exception
     *            no transaction in progress
     * @see #transactRollback()
     */
    public void transactCommit() throws F1Exception {
        // Throws error 20 when no transaction is open; otherwise only the newest snapshot is
        // dropped.
        if( m_prevTransaction != null )
            transactDelete();
        else
            ObjConst.throwF1Exception( (short) 20 );
    }

    /**
     * discard a book snapshot taken using transactStart.
     * @see #transactCommit()
     * @see #transactRollback()
     */
    public void transactDelete() {
        // Pops the newest snapshot and releases this book's reference to it, so a snapshot with no
        // other users leaves its group.
        final BookImpl transaction = m_prevTransaction;
        m_prevTransaction = transaction.m_prevTransaction;
        transaction.m_prevTransaction = null;
        transaction.decRefCount();
    }

    /**
     * restore book to the state it was when transactStart was called.
     * @exception com.f1j.util.F1Exception
     *            no transaction in progress
     * @see #transactCommit()
     */
    public void transactRollback() throws F1Exception {
        // Copies the newest snapshot back over this book, then discards it; older snapshots stay
        // for outer transactions.
        if( m_prevTransaction == null )
            ObjConst.throwF1Exception( (short) 20 );
        copy( m_prevTransaction );
        transactDelete();
    }

    /**
     * take a snapshot of the current state of the book.
     * @exception com.f1j.util.F1Exception
     *            copying the book failed
     * @see #transactCommit()
     * @see #transactRollback()
     */
    public void transactStart() throws F1Exception {
        // The snapshot is a never-recalc book in the same group, so its invalidations and
        // notifications do not touch the engine or clipboard; it joins the chain holding one
        // reference.
        final BookImpl transaction = new BookImpl( m_group, true );
        transaction.init();
        transaction.copy( this );
        transaction.incRefCount();
        transaction.m_prevTransaction = m_prevTransaction;
        m_prevTransaction = transaction;
    }

    boolean isArrayFormulas() {
        return true;
    }

    public TextLayout getTextLayout() {
        TextLayout layout = null;
        // The first non-null layout from the listeners in registration order; null when none
        // supplies one.
        for( int i = 0; i < listenerCount; i++ ) {
            if( ( layout = listeners[i].createTextLayout() ) != null )
                break;
        }
        return layout;
    }

    public Format getDefaultFormat() {
        return m_formats.getDefaultFormat();
    }

    /**
     * Slot 0 of each table; these are null until onNewBook or a read fills the slots.
     */
    public Font getDefaultFont() {
        return getFont( kDefFontIndex );
    }

    public ValueFormat getDefaultValueFormat() {
        return getValueFormat( kDefValFormatIndex );
    }

    public ValidationRule getDefaultValidationRule() {
        return getValidationRule( kDefValidationRuleIndex );
    }

    public void checkSheets( int firstSheet, int lastSheet )
            throws F1Exception {
        // Both bounds are inclusive and must lie within the current sheet count.
        if( ( firstSheet < 0 ) || ( lastSheet >= getSheetCount() )
                || ( firstSheet > lastSheet ) )
            ObjConst.throwF1BadArgument();
    }

    protected SheetImpl makeSheet( int iSheet ) {
        // Appends sheets with bInit false until the index exists: index 4 on a 2-sheet book adds
        // sheets 2, 3 and 4.
        while( getSheetCount() <= iSheet ) {
            addSheet( false );
        }
        return m_sheets.get( iSheet );
    }

    /**
     * convert column width to character width or twips
     * @param width
     * @param toTwips
     * @return converted width
     */
    public int convertColWidth( int width, boolean toTwips ) {
        // The digit width is measured once with the default font at 100 through a listener's text
        // layout, or estimated as 3.5 percent of the font height plus rounding when none supplies
        // a layout.
        if( m_iDefaultCharWidth == -1 ) {
            final Font font = getDefaultFont();
            TextLayout tl = getTextLayout();
            if( tl != null ) {
                tl.setFont( font, getGroup(), 100 );
                m_iDefaultCharWidth = tl.width( '0' );
                tl.releaseFont();
            } else
                // estimate the digit width from the font height
                m_iDefaultCharWidth = (int) ( font.getHeight() * 0.035 + 0.5 );
        }
        // With width of digit 7, resolution 96 and width 2560, twips = (7/256)/(96/1440)*2560 =
        // 1050; the reverse turns 1050 back into 2560. Both directions round by adding 0.5.
        return toTwips ? (int) ( ( m_iDefaultCharWidth / 256.0
                / ( getScreenResolutionY() / 1440.0 ) * width ) + 0.5 )
                : (int) ( ( getScreenResolutionY() / 1440.0
                        / ( m_iDefaultCharWidth / 256.0 ) * width ) + 0.5 );

    }

    /**
     * get screen resolution for the x axis
     * @return screen resolution of the x axis
     */
    int getScreenResolutionX() {
        // Read from the paint package's preferences for the group, not from m_preferences.
        return com.f1j.paint.PreferencesImpl.getPreferences( getGroup() )
                .getScreenResolutionX();
    }

    /**
     * get screen resolution for the y axis
     * @return screen resolution of the y axis
     */
    int getScreenResolutionY() {
        return com.f1j.paint.PreferencesImpl.getPreferences( getGroup() )
                .getScreenResolutionY();
    }

    /**
     * set HTML hyperlink base href. Hyperlink addresses found in the workbook
     * are resolved against this base.
     * @param base
     *        hyperlink base URL; null or empty clears it.
     */
    public void setHyperlinkBase( final String base ) {
        m_strHyperlinkBase = ( base != null && base.length() > 0 ) ? base
                : null;
    }

    /**
     * get HTML hyperlink base href.
     * @return hyperlink base href or null if none set.
     */
    public String getHyperlinkBase() {
        return m_strHyperlinkBase;
    }

    /**
     * get message logger
     * @return MessageLogger object
     */
    public MessageLogger getMessageLogger() {
        return m_ml;
    }

    /**
     * set XMLOptions object
     * @param xmlOpt
     *        XMLOptions object
     */
    public void setXMLOptions( final XMLOptions xmlOpt ) {
        m_xmlOpt = xmlOpt;
    }

    /**
     * get XMLOptions object
     * @return XMLOptions object
     */
    public XMLOptions getXMLOptions() {
        return m_xmlOpt;
    }

    /**
     * Gets the ReportParameterCollection object associated with this book,
     * updating its parameters unless a file is being read.
     * @return ReportParameterCollection for this book
     */
    public ReportParameterCollection getReportParameterCollection() {
        // Initial parameter values are loaded unless the group is reading a file.
        return getReportParameterCollection( !getGroup()
                .isReadingFile() );
    }

    public ReportParameterCollection getReportParameterCollection(
            final boolean loadInitialValues ) {
        // A failed update is logged through Debug and the collection is returned anyway.
        if( loadInitialValues && m_reportParameterCollection.needsUpdate() ) {
            try {
                m_reportParameterCollection
                        .updateParameters( getDataSourceCollection() );
            } catch( final Exception e ) {
                Debug.dumpDebugInfo( e,
                        "Exception while updating initial parameters" );
            }
        }
        return m_reportParameterCollection;
    }

    /**
     * Replaces the report parameter collection with a copy of the given one.
     * @param paramCollection
     *        collection of report parameter specifications
     * @throws F1Exception
     */
    public void setReportParameterCollection(
            final ReportParameterCollectionImpl paramCollection )
            throws F1Exception {
        // Stores a new collection built from the given one rather than the object itself.
        m_reportParameterCollection = new ReportParameterCollectionImpl(
                paramCollection );
    }

    /**
     * Sets whether report parameters should be prompted for.
     * @param _bPromptForReportParams
     *        flag.
     */
    public void setPromptForReportParameters( boolean _bPromptForReportParams ) {
        m_bPromptForReportParams = _bPromptForReportParams;
    }

    /**
     * Returns whether report parameters should be prompted for.
     * @return flag.
     */
    public boolean getPromptForReportParameters() {
        return m_bPromptForReportParams;
    }

    void setDesignMode() {
        // Puts every data range into design mode, then forces a full recalc in the finally block
        // even if a data range throws.
        try {
            for( int i = 0; i < getSheetCount(); i++ ) {
                DataRangeCollection dataRangeCollection = getSheet( i )
                        .getDataRangeCollection();
                int numOfDataRanges = dataRangeCollection == null ? 0
                        : dataRangeCollection.getSize();
                for( int j = 0; j < numOfDataRanges; j++ ) {
                    dataRangeCollection.getDataRange( j ).invokeDesignMode();
                }
            }
            invalidate( 0 );
        } finally {
            recalcAllNow();
        }
    }

    /**
     * Checks for any data range
     * @return true if any sheet has a data range
     */
    public boolean hasDataRange() {
        // True at the first non-null data range on any sheet.
        DataRangeCollection dataRangeCollection;
        for( int i = 0, numOfSheets = getSheetCount(); i < numOfSheets; i++ ) {
            dataRangeCollection = getSheet( i ).getDataRangeCollection();
            int numOfDataRanges = dataRangeCollection == null ? 0
                    : dataRangeCollection.getSize();
            for( int j = 0; j < numOfDataRanges; j++ ) {
                if( dataRangeCollection.getDataRange( j ) != null )
                    return true;
            }
        }
        return false;
    }

    // Checks for any report range
    public boolean hasReportRange() {
        // Counts only ranges that report isReportRange and are also ReportRange instances.
        DataRangeCollection dataRangeCollection;
        DataRange dataRange;
        for( int i = 0, numOfSheets = getSheetCount(); i < numOfSheets; i++ ) {
            dataRangeCollection = getSheet( i ).getDataRangeCollection();
            int numOfDataRanges = dataRangeCollection == null ? 0
                    : dataRangeCollection.getSize();
            for( int j = 0; j < numOfDataRanges; j++ ) {
                dataRange = dataRangeCollection.getDataRange( j );
                if( dataRange != null && dataRange.isReportRange()
                        && dataRange instanceof ReportRange )
                    return true;
            }
        }
        return false;
    }

    // Checks for any report range template
    public boolean hasReportRangeTemplate() {
        // As hasReportRange, but the report range must also have a template.
        DataRangeCollection dataRangeCollection;
        DataRange dataRange;
        for( int i = 0, numOfSheets = getSheetCount(); i < numOfSheets; i++ ) {
            dataRangeCollection = getSheet( i ).getDataRangeCollection();
            int numOfDataRanges = dataRangeCollection == null ? 0
                    : dataRangeCollection.getSize();
            for( int j = 0; j < numOfDataRanges; j++ ) {
                dataRange = dataRangeCollection.getDataRange( j );
                if( dataRange != null && dataRange.isReportRange()
                        && dataRange instanceof ReportRange
                        && ( (ReportRange) dataRange ).hasTemplate() )
                    return true;
            }
        }
        return false;
    }

    /**
     * Set whether the book is displayed in "design" or in "preview" mode
     * @param sViewMode
     *        1 for design mode, 0 for preview mode
     */
    public void setReportMode( short sViewMode ) {
        // The value 0 can make the book protected when the preferences ask for report-preview
        // protection.
        m_sViewMode = sViewMode;
    }

    /**
     * Returns whether the book is displayed in "design" or in "preview" mode
     * @return 1 for design mode, 0 for preview mode
     */
    public short getReportMode() {
        return m_sViewMode;
    }

    /**
     * Returns whether the book is displayed in Design mode
     * @return true if book is displayed in Design mode
     */
    public boolean isReportModeDesign() {
        return getReportMode() == 1;
    }

    /**
     * marks the data extension sources of all sheets as used
     */
    public void setCalcDataExtensionSourcesAsUsed() {
        // Cache sheets and sheets alike have their data extension sources marked used.
        for( int iCache = getCacheSheetCount(); --iCache >= 0; ) {
            final SheetImpl.CacheSheet cacheSheet = getCacheSheet( iCache );
            cacheSheet.getSheet().setCalcDataExtensionSourcesAsUsed();
        }
        for( int i = getSheetCount(); --i >= 0; )
            ( (SheetImpl) getSheet( i ) ).setCalcDataExtensionSourcesAsUsed();
    }

    public boolean isContainsDataRange() {
        // Any data source counts, as does any sheet with a non-empty data range collection.
        if( getDataSourceCollection().getSize() > 0 )
            return true;
        for( int i = 0; i < getSheetCount(); i++ ) {
            final DataRangeCollection dataRangeCollection = getSheet( i )
                    .getDataRangeCollection();
            if( dataRangeCollection != null && dataRangeCollection.getSize() > 0 )
                return true;
        }
        return false;
    }

    /**
     * Gets the callback manager used to set callback functions for macros.
     * <p>
     * Custom functions can be registered with the callback manager, enabling
     * the developer to use the custom functions inside formulas just like any
     * other built-in spreadsheet functions.
     * @return callback manager for this book
     */
    public CallbackManager getCallbackManager() {
        return m_callbackManager.getAPI();
    }

    /**
     * check whether doing a callback or not
     * @return whether callback in progress or not
     */
    public boolean isDoingCallback() {
        return m_callbackManager.isDoingCallback();
    }

    void beginKeepClipboard() {
        // Calls must be balanced; insertSheets pairs them in try/finally.
        m_nKeepClipboard++;
    }

    void endKeepClipboard() {
        m_nKeepClipboard--;
    }

    public boolean contains( final SheetImpl sheet ) {
        // Identity comparison, not equals.
        for( int i = getSheetCount(); --i >= 0; ) {
            if( m_sheets.get( i ) == sheet )
                return true;
        }
        return false;
    }

    public boolean contains( final DefinedName dn ) {
        for( int i = getDefinedNameCount(); --i >= 0; ) {
            if( m_definedNames.getObject( i ) == dn )
                return true;
        }
        return false;
    }

    // note: caller maintains control of outputstream.
    void writeParametersFile(
            final OutputStream stm,
            final short eType ) throws F1Exception, IOException {
        // Types 8 and 7 go to dedicated writers. Any other type writes through ROPFileWriter,
        // which receives a count first: one for AC_JDRV_LCID_UI plus each parameter that is
        // neither a system nor an output parameter, so three such names give 4.
        if( eType == 8 ) {
            writeActuate8ParametersFile( stm );
        } else if( eType != 7 ) {
            Group group = this.getGroup();
            // OutputStreamWriter without a charset uses the platform default encoding.
            final ROPFileWriter pw = new ROPFileWriter(
                    group,
                    new OutputStreamWriter( stm ),
                    eType );
            int nParams = 0;
            final int numOfDefinedNames = getDefinedNameCount();
            for( int i = 0; i < numOfDefinedNames; i++ ) {
                final DefinedName dn = getDefinedName( i );
                if( dn.isParameter() && !dn.isSystemParameter() && !dn.isOutputParameter() ) {
                    ++nParams;
                }
            }
            ++nParams; // always (AC_JDRV_LCID_UI)

            pw.startROPFile( nParams );

            // The UI locale id is written first, as type 2.
            pw.writeParam( "AC_JDRV_LCID_UI",
                    Integer.toString( group.getUILocale() ),
                    (short) 2,
                    true,
                    false,
                    false );

            for( int i = 0; i < numOfDefinedNames; i++ ) {
                final DefinedName dn = getDefinedName( i );
                if( dn.isParameter() && !dn.isSystemParameter() && !dn.isOutputParameter() ) {
                    // Each value is the name's formula text rendered with the group's default
                    // locale info at page indexes 0, 0.
                    pw.writeParam( dn.getName(),
                            dn.getFormula( this,
                                    0,
                                    0,
                                    getGroup().getBasicLocaleInfo() ),
                            dn.getType() );
                }
            }
            pw.endROPFile();
        } else
            writeActuate7ParametersFile( stm );
    }

    /**
     * @param stm
     *        output stream
     * @throws F1Exception
     */
    private void writeActuate8ParametersFile( final OutputStream stm )
            throws F1Exception {
        getReportParameterCollection().writeRop8( stm );
    }

    /**
     * @param stm
     *        output stream
     * @throws F1Exception
     */
    private void writeActuate7ParametersFile( final OutputStream stm )
            throws F1Exception {
        // Names without a formula are declared with null values chosen by type 1 to 5, and other
        // types are skipped; names with a formula are evaluated against sheet 0 and stored by
        // type.
        AcReportParameters ropParamManager = new AcReportParameters();
        ropParamManager.setParameter( "AC_JDRV_LCID_UI", getGroup()
                .getUILocale(), false, true );
        for(
                int i = 0, numOfDefinedNames = getDefinedNameCount(); i < numOfDefinedNames; i++ ) {
            final DefinedName dn = getDefinedName( i );
            if( dn.isParameter() && !dn.isSystemParameter() && !dn.isOutputParameter() ) {
                String name = dn.getName();
                short sType = dn.getType();
                CalcFormula cf = dn.getFormula();
                if( cf == null ) {
                    switch( sType ) {
                        case 1:
                            ropParamManager.setParameter( name, null, false,
                                    false );
                            break;
                        case 2:
                            ropParamManager.setParameter( name, null, 6, false,
                                    false );
                            break;
                        case 3:
                            ropParamManager.setParameter( name, null, 1, false,
                                    false );
                            break;
                        case 4:
                            ropParamManager.setParameter( name, (Date) null,
                                    false, false, true );
                            break;
                        case 5:
                            ropParamManager.setParameter( name, null, 3, false,
                                    false );
                            break;
                        default:
                            break;
                    }
                    continue;
                }
                final CalcValue cv = getCalcEngine().evaluate( cf,
                        (SheetImpl) getSheet( 0 ), 0, 0, false );

                switch( sType ) {
                    case 1:
                        CharBuffer sb = new CharBuffer();

                        cv.getText( sb );
                        ropParamManager.setParameter( name, sb.toString(),
                                false, false );
                        break;

                    case 2:
                        // Type 2 truncates toward zero, so 3.9 becomes 3.
                        ropParamManager.setParameter( name,
                                (int) cv.getNumber(), false, false );
                        break;

                    case 3:
                        ropParamManager.setParameter( name, cv.getNumber(),
                                false, false, false );
                        break;

                    case 4:
                        // Type 4 turns the serial date number into milliseconds for
                        // java.util.Date.
                        Date date = new Date(
                                DateTime.numberToMillis( cv.getNumber() ) );
                        ropParamManager.setParameter( name, date, false, false,
                                true );
                        break;

                    case 5:
                        ropParamManager.setParameter( name, cv.getNumber(),
                                false, false, true );
                        break;

                    default:
                        break;
                }
            }
        }
        try {
            // Write failures surface as F1Exception 1 with the original message.
            ropParamManager.write( stm );
        } catch( Exception e ) {
            throw new F1Exception( (short) 1,
                    e.getMessage() );
        }
    }

    public void closeDataSourceConnections() {
        // Releases connections through the API view of the collection.
        getDataSourceCollection().releaseConnections();
    }

    public void setProtection( boolean bEnableProtection, String strPassword,
            int nFlags ) throws AccessDeniedException, InvalidArgumentException,
            ReportPreviewException {
        // Refused while report-preview protection is active.
        if( isProtectedForReportPreview() )
            throw new ReportPreviewException();
        short nPassword = 0;
        // The password is converted to bytes by the group's text converter and hashed; a null or
        // empty password gives 0.
        if( strPassword != null && strPassword.length() > 0 ) {
            final TextConverter xec = Locale.getTextConverter( getGroup() );
            final CharBuffer cb = new CharBuffer( strPassword );
            final byte b[] = new byte[strPassword.length() * 2];
            nPassword = EncryptPassword.encryptPassword( b,
                    xec.fromUnicode( b, cb, 0, cb.m_nLength ), false );
        }
        // A book protected with a nonzero hash accepts only the same password, whether protection
        // is being switched on or off.
        if( this.m_bEnableProtection && m_nProtectionPassword != 0
                && m_nProtectionPassword != nPassword )
            throw new AccessDeniedException(
                    AccessDeniedException.eInvalidPassword );
        this.m_bEnableProtection = bEnableProtection;
        // Enabling refuses flags with any of the low 30 bits set; disabling keeps the old flags
        // but stores hash 0.
        if( this.m_bEnableProtection ) {
            if( ( nFlags & 0x3fffffff ) != 0 )
                throw new InvalidArgumentException(
                        InvalidArgumentException.eGeneric );
            this.m_protectionFlags = nFlags;
        }
        m_nProtectionPassword = this.m_bEnableProtection ? nPassword : 0;
        modified( true );
    }

    /**
     * Check is protection is on for workbook or report preview.
     * @return true if protected
     */
    public boolean isProtected() {
        // A running callback lifts both workbook and report-preview protection.
        return ( m_bEnableProtection || isProtectedForReportPreview() )
                && !isDoingCallback();
    }

    /**
     * Returns whether the book is protected for report preview
     * @return protected for report preview or not
     */
    boolean isProtectedForReportPreview() {
        // Needs preview mode, the preference set, and no callback running.
        return ( getReportMode() == 0 )
                && m_preferences.isReportPreviewProtected()
                && !isDoingCallback();
    }

    /**
     * check if workbook has password protection enabled.
     * @return has password protection
     */
    public boolean isPasswordProtected() {
        return m_bEnableProtection && ( m_nProtectionPassword != 0 );
    }

    /**
     * get protection flags for the workbook.
     * @return protection flags mask
     */
    public int getProtectionFlags() {
        return m_protectionFlags;
    }

    public boolean isProhibited( int flag ) {
        // Combines the workbook flags, when protection is on, with bit 0x80000000 during
        // report-preview protection; nothing is prohibited during a callback.
        // isProhibited(0x80000000) is thus true in protected preview even with protection off.
        int nProtected = 0;
        if( !isDoingCallback() ) {
            if( m_bEnableProtection )
                nProtected |= getProtectionFlags();
            if( isProtectedForReportPreview() )
                nProtected |= 0x80000000;
        }
        return ( nProtected & flag ) != 0;
    }

    public void checkProhibited( int flag ) throws AccessDeniedException {
        // Turns a prohibited flag into AccessDeniedException with the book-protected reason.
        if( isProhibited( flag ) )
            throw new AccessDeniedException(
                    AccessDeniedException.eBookIsProtected );
    }

    /**
     * Configures this workbook to allow running script in client callbacks.
     * @param enabled
     *        specifies whether this workbook will allow script in client
     *        callbacks.
     */
    public void setMatrixScriptEnabled( final boolean enabled ) {
        m_callbackManager.setMatrixScriptEnabled( enabled );
    }

    /**
     * Returns whether this workbook allows script in callbacks.
     */
    public boolean isMatrixScriptEnabled() {
        return m_callbackManager.isMatrixScriptEnabled();
    }

    /**
     * check for unsupported data source before writing the workbook file.
     * @throws F1Exception
     */
    protected void checkForUnsupportedDataSources() throws F1Exception {
        // Delegates the driver check to the data source collection.
        m_dataSourceCollection.checkForUnsupportedDriver();
    }

    static Class classForName( String name ) {
        // Turns a missing class into NoClassDefFoundError, so callers need not handle the checked
        // exception.
        try {
            return Class.forName( name );
        } catch( ClassNotFoundException cnfe ) {
            throw new NoClassDefFoundError( cnfe.getMessage() );
        }
    }

    /**
     * Class objects filled on first use by the constructor and getValueFormats, shared by all
     * books.
     */
    static Class cacheSheetClass;
    static Class fontClass;
    static Class valueFormatClass;
    static Class validationRuleClass;
    static Class charBufferClass;

}
