/*
 * Streams query results into a rectangular area of a spreadsheet sheet. A caller drives it through
 * nested calls: startRange, then startRow, startCell, setCell or setFormula, endCell, endRow for
 * each row, then endRange. The nested DataRangeSizerator holds the write cursor and reserves sheet
 * space by moving cells outward as rows and columns arrive, and compact trims whatever was
 * reserved but not filled. Cell, row and range formats are layered per cell, and a small cache
 * reuses the sheet Format each combination produced. Defined names and outline collapse states are
 * collected during the fill and written to the book only in endRange. The range listens to a
 * DataQuery and, on open, wires either a plain cell adapter or an XML/XSLT pipeline; its settings
 * persist as one packed int plus bounds and names.
 */
package com.f1j.data;

import com.f1j.data.adapter.BasicRangeAdapter;
import com.f1j.data.adapter.DrmlProcessor;
import com.f1j.data.adapter.Rsml900Generator;
import com.f1j.data.adapter.Rsml901Generator;
import com.f1j.data.adapter.Rsml930Generator;
import com.f1j.data.adapter.RsmlGenerator;
import com.f1j.data.adapter.Transformer;
import com.f1j.data.handler.Handler;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.DataQueryImpl;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoImpl;
import com.f1j.data.query.GroupingModelInfoModifier;
import com.f1j.data.query.QueryContext;
import com.f1j.data.query.QueryListener;
import com.f1j.data.query.SortingModelInfo;
import com.f1j.data.query.SortingModelInfoImpl;
import com.f1j.data.query.SortingModelInfoModifier;
import com.f1j.data.query.TextListener;
import com.f1j.data.query.TextSource;
import com.f1j.data.query.UnsupportedListenerException;
import com.f1j.data.source.Source;
import com.f1j.paint.AlignFormat;
import com.f1j.paint.MFCharBuffer;
import com.f1j.ss.Anchor;
import com.f1j.ss.AreaAnchorEx;
import com.f1j.ss.BifBookReader;
import com.f1j.ss.BifBookWriter;
import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.CalcValue;
import com.f1j.ss.Cell;
import com.f1j.ss.ConditionalFormat;
import com.f1j.ss.Format;
import com.f1j.ss.InvalidArgumentException;
import com.f1j.ss.RangeRef;
import com.f1j.ss.Region;
import com.f1j.ss.Sheet;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Helpers;
import com.f1j.util.InvalidFileException;
import com.f1j.util.ListenerMediator;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;
import com.f1j.util.SharedObj;
import com.f1j.util.StringArray;

import java.io.IOException;
import java.io.OutputStream;
import java.util.EventListener;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Acts both as the data sink for a query (QueryListener) and as a shared object whose state is
 * duplicated through sharedNewInstance and sharedCopy when a book or sheet is copied.
 */
public class DataRangeImpl extends SharedObj implements DataRange, com.f1j.ss.Constants, QueryListener {

    /**
     * Bit flags OR'ed into the short that writeXSLT puts before the range name; each is a distinct
     * power of two so they combine without overlap.
     */
    public interface XslFlags {
        static final short XSL_CONTENT_TYPE_DOCUMENT   = 1;
        static final short XSL_9_0_2_1_WIZ_FIELDS	   = 2;
        static final short XSL_9_0_2_1_WIZ_SUMMARY_DETAIL = 4;
        static final short XSL_9_0_2_1_WIZ_AUTO_COLUMN_WIDTHS = 8;
        static final short XSL_SOURCE_TYPE_TEMPLATE	= 16;
        static final short XSL_DOCUMENT_UTF8 = 32;
    }

    // use with setNewSheet method
    public static final short CREATE_ON_NEW_SHEET=2; // create a new sheet for next iteration
                                                    // of range to go on
    public static final short CREATE_ON_CURRENT_SHEET=1; //create on current sheet
    /**
     * Stored by setNewSheet and copied by sharedCopy; nothing in this class reads it other than
     * getNewSheet.
     */
    public static final short CREATE_NO_ACTION=0; //do not create any new sheets

    /**
     * Pairs a combined CellFormat with the sheet Format that resulted from applying it, so a later
     * cell with an equal combination can reuse that Format instead of rebuilding it.
     */
    private class CacheFormat {

        private final CellFormat m_cellFormat;
        private Format m_ssFormat;


        private CacheFormat(CellFormat fmt, Format frm) {
            m_cellFormat = fmt;
            m_ssFormat = frm;
        }


        /**
         * An overload rather than an override of Object.equals; it asks the argument to compare
         * itself with the stored format.
         */
        private boolean equals(CellFormat fmt) {
            return fmt.equals(m_cellFormat);
        }


        Format getSSFormat() {
            return m_ssFormat;
        }
    }

    /**
     * Scratch format reused by getTempCellFormat; it is reinitialised on every fetch, so no caller
     * may keep it across calls.
     */
    private transient CellFormat m_tmpCF;
    // The sort field
    protected SortingModelInfo m_sortingModelInfo;

    /** The grouping attributes */
    protected GroupingModelInfo m_groupingModelInfo;

    /**
     True once the anchor, sizerator and formats have been created
     */
    private boolean m_dataRangeInitialized;

    /**
     * Reference to the defined names object
     */
    protected DefinedNames m_definedNames;


    /**
     * Read from bit 0x0800 of the stored word; when false, update() takes the bounds from the
     * book's defined name that matches this range's name instead of from the anchor.
     */
    private boolean m_bGetRangeFromAnchor;

    /////////////////////////////////////////////////////////////////////////////////////
    // Fields that deal with formatting
    /////////////////////////////////////////////////////////////////////////////////////

    private Vector m_vctCacheFormats;

    /**
     * Snapshots of the range, row and cell formats at the last rebuild; applyCellFormatting
     * compares against them to decide whether the combined format must be recomputed.
     */
    private CellFormat m_cfOldRange;
    private CellFormat m_cfOldRow;
    private CellFormat m_cfOldCell;
    /**
     * The combined format most recently applied, reused unchanged when no layer has changed since.
     */
    private CellFormat m_cfLast;

    /**
     * Sheet Format matching m_cfLast; when non-null, setCellFormat assigns it straight to each
     * cell instead of recomputing the formats.
     */
    private Format m_frmOld;

    ///////////////////////////////////////////////////////////////////////////////////
    // Fields that deal with creating the query
    ///////////////////////////////////////////////////////////////////////////////////

    private com.f1j.util.Array m_arrSelectedFields;
    /**
     * Grouped field names, created or emptied by initFields and set to null by clearFields.
     */
    private StringArray m_saGroupedFields;
    private com.f1j.util.Array m_arrSortedFields;

    private String m_strFieldLayout;

    private String m_strFieldStyle;

    protected boolean m_bReading;

    /**
     * Starts true; only the setter and getter touch it here.
     */
    private boolean m_bSummaryDetail = true;

    /**
     * Holds the query's event source with this range as the listener; getQuery and hasQuery both
     * read through it, so replacing the source here changes the query.
     */
    private final ListenerMediator m_queryMediator = new ListenerMediator(this);

    /**
     * Owns the write cursor and the reserved sheet area during a fill; created by initialize and
     * re-synced from the anchor by reset.
     */
    protected DataRangeSizerator m_sizerator;

    protected String m_name;

    private boolean m_includeFieldNames;

    private boolean m_includeRowNumbers;

    // Adjust the column width when refreshing table
    public boolean m_adjustColumnWidth = true;

    /** Reset auto column widths after first refresh */
    private boolean m_bResetAutoColumnWidthsAfterFirstRefresh;

    // How to format the cells in the range (Direct formats)
    private short m_cellFormattingMode = 2;

    // Where to insert new rows when refreshing
    private short m_insertMode = 1;

    // Fill down formulas when running the query
    private boolean m_fillDownFormulasAdjacentToRange;
    /**
     * Number of consecutive formula cells to the right of the first data row, measured by endRow
     * and used to extend growth, shrinking and fill-down past the data columns.
     */
    private int m_depthOfFormulasAdjacentToRange;
    /**
     * Set by setFormula and cleared by startCell, so the value setters called later for the same
     * cell keep the formula and only apply formatting.
     */
    private boolean m_cellContainsFormula;
    /**
     * The formatting for the entire table
     */
    private CellFormat m_rangeFormat;

    /**
     * The formatting for a row
     */
    private CellFormat m_rowFormat;

    private CellFormat m_cellFormat;
    /**
     * Extra columns the current cell spans (colspan minus one); non-zero makes the combined format
     * merge cells and is reset by endCell.
     */
    private int m_cellFormatHSpan;

    /**
     * The conditional formats for a cell, the range and a row
     */
    private ConditionalFormat[] m_cellCF = new ConditionalFormat[3];
    /**
     * Each array has three slots; the matching m_num*CFUsed counter says how many leading slots
     * apply to the current cell, row or range.
     */
    private ConditionalFormat[] m_rangeCF = new ConditionalFormat[3];
    private ConditionalFormat[] m_rowCF = new ConditionalFormat[3];

    private int m_numCellCFUsed;
    private int m_numRangeCFUsed;
    private int m_numRowCFUsed;

    /**
     * Zero leaves row heights alone; any other value is applied by startRow to each new row.
     */
    private int m_defaultRowHeight;

    /**
     * Set when an outline level is written, so resetOutlining on the next startRange knows it must
     * clear levels over the range.
     */
    private boolean m_outliningSetColumn;

    private boolean m_outliningSetRow;

    // Where to place the new sheets for multiple ranges
    // New data sheet setting
    private short m_createOnNewSheet = CREATE_NO_ACTION;

    private boolean m_bVisibleInManager = true;

    /* Attributes */
    private int m_row;
    private int m_column;

    /** True if attributes are local to this range */
    private boolean m_bRangeAttributeLocal;

    /** True if data is local to this range */
    private boolean m_bRangeDataLocal;

    /**
     * Collects collapse requests during a fill; they are written to the sheet only in endRange
     * through apply().
     */
    private RCCache m_rcInfoCache = new RCCache(this);

    /** True if we are currently in the process of growing the range */
    protected boolean m_bGrowing;

    private XSLTDocument m_xsltDocument;

    private AreaAnchorEx m_anchor;

    /** Sheet implementation */
    protected SheetImpl m_sheetImpl;

    private final BookImpl m_bookImpl;

    /**
     * Create a copy of the DataRangeImpl
     * @param source The source of the copy
     * @param info CopyInfo 
     */
    protected DataRangeImpl(DataRangeImpl source, CopyInfo info) {
        // Used by sharedNewInstance: book and sheet are mapped to their copies, and the anchor
        // starts as an empty area that sharedCopy later fills through copyAreaAnchorValues.
        super(source, info);
        m_bookImpl = (BookImpl) Helpers.getDstCopy( source.m_bookImpl, info );
        m_sheetImpl = (SheetImpl)Helpers.getDstCopy(source.m_sheetImpl, info );
        m_anchor = new DataRangeAnchor(0,0,0,0);
    }


    /**
     * Creates a DataRangeImpl
     * @param sheet The sheet the range resides on
     * @param name The name of the range
     * @param startRow The starting row of the range
     * @param startCol The starting column of the range
     */
    public DataRangeImpl(Sheet sheet, String name,
            int startRow, int startCol) {
        // Builds a one-cell range that grows as data arrives.
        this(sheet, name, startRow, startCol, startRow, startCol, true);
    }


    /**
     * Creates an empty DataRangeImpl
     * @param sheet The sheet the range resides on
     * @param name The name of the range
     * @param startRow The starting row of the range
     * @param startCol The starting column of the range
     * @param endRow The ending row of the range
     * @param endCol The ending column of the range
     */
    public DataRangeImpl(Sheet sheet, String name,
            int startRow, int startCol, int endRow, int endCol) {
        this(sheet, name, startRow, startCol, endRow, endCol, true);
    }


    /**
     * Creates a DataRangeImpl storing a reference to a sheet
     * @param sheet The sheet the range resides on
     * @param name The name of the range
     * @param startRow The starting row of the range
     * @param startCol The starting column of the range
     * @param endRow The ending row of the range
     * @param endCol The ending column of the range
     * @param initializeNow true if data range should create anchor and resources immediately, false if this will be deferred
     */
    public DataRangeImpl(Sheet sheet, String name,
            int startRow, int startCol, int endRow, int endCol,
            boolean initializeNow) {
        // The sheet must be a SheetImpl because it is cast here, and its book supplies m_bookImpl.
        m_sheetImpl = (SheetImpl) sheet;
        m_bookImpl = (BookImpl)m_sheetImpl.getBook();
        m_row = startRow;
        m_column = startCol;

        m_xsltDocument = new XSLTDocumentImpl(m_bookImpl);
        m_name = name;

        // When deferred, only the anchor is created; the no-argument initialize() later builds
        // everything at the single cell m_row, m_column.
        if (initializeNow)
            initialize(startRow, startCol, endRow, endCol);
        else
            m_anchor = new DataRangeAnchor(startRow, startCol, endRow, endCol);
    }


    /**
     * Creates a DataRangeImpl from the current position in a biff record
     * @param dataRangeCollection collection that uniquely owns the new range
     * @param reader BifReader This class contains the data range information
     * @param sheet The sheet that will own the datarange
     * @throws InvalidFileException Thrown if the file is corrupted or does
     * not contain a data range at the current position
     * @throws IOException Thrown if the file cannot be read
     */
    public DataRangeImpl(DataRangeCollection dataRangeCollection, Sheet sheet, BifReader reader) throws InvalidFileException, IOException {

        // m_bReading stays true for the whole read and is cleared at the end. The first int packs
        // the settings; the layout is the one writeRange produces.
        BifBookReader bookReader = reader.getBifBookReader();
        m_bReading = true;
        m_sheetImpl = (SheetImpl) sheet;
        m_bookImpl = (BookImpl)m_sheetImpl.getBook();

        int ver = bookReader.getInt();
        // With bit 0x0800 set, the record holds four bounds; without it, only the start cell is
        // stored and the range begins as that single cell.
        m_bGetRangeFromAnchor = (ver & 0x0800) !=0;

        m_row = bookReader.getInt();
        m_column = bookReader.getInt();

        int row = m_row, col = m_column;

        // The end of the range is only stored when the range is bound to its anchor
        if (m_bGetRangeFromAnchor) {
            row = bookReader.getInt();
            col = bookReader.getInt();
        }

        m_includeFieldNames = (ver & 1) != 0;
        m_includeRowNumbers = (ver & 2) != 0;
        m_fillDownFormulasAdjacentToRange = (ver & 4) != 0;
        m_bResetAutoColumnWidthsAfterFirstRefresh = (ver & 0x0400) != 0;
        m_adjustColumnWidth = (ver & 8) != 0;
        // Bits 4 to 6 hold the insert mode and bits 7 to 9 the formatting mode. For example, word
        // 0x0919 gives field names on, column width adjustment on, insert mode (0x10 >> 4) = 1,
        // formatting mode (0x100 >> 7) = 2, and bounds present.
        m_insertMode = (short)((ver & 0x0070) >> 4);
        m_cellFormattingMode = (short)((ver & 0x0380) >> 7);

        // Folds 4 into 5, the same mapping setCellFormattingMode applies.
        if ( (m_cellFormattingMode == 5) || (m_cellFormattingMode == 4 ) )
            m_cellFormattingMode = 5;

        m_name = bookReader.readString();
        String queryName = bookReader.readString();
        String dataSourceName = bookReader.readString();

        m_xsltDocument = new XSLTDocumentImpl(m_bookImpl);
        // Anchor, sizerator and formats are created from the read bounds before the query is
        // attached.
        initialize(m_row, m_column, row, col);

        // A missing data source or query leaves the range without a query, and a failure attaching
        // it is swallowed so the file still loads.
        Source dataSource = m_bookImpl.getDataSourceCollection().find(dataSourceName);

        if (dataSource != null) {
            DataQuery query = dataSource.getDataQueryCollection().find(queryName);
            if (query != null) {
                try {
                    dataRangeCollection.setDataQuery(this, query);
                }
                catch (F1Exception excp) {
                }
            }
        }
        // Get the grouping/sorting information
        try {
            // Files whose F1 version is below 2816 take grouping from the query; newer files carry
            // their own grouping in the record, and any error here is ignored.
            if (reader.getBifBookReader().getF1Version() < 2816) {
                initGroupingModelInfoFromQuery();
            } else {
                GroupingModelInfo groupingModelInfo = reader.getGroupingModelInfo();
                if(groupingModelInfo != null) {
                    setGroupingModelInfo(groupingModelInfo);
                }
            }
        }
        catch( F1Exception f1e ) {
           // Ignore exceptions
        }
        m_bReading = false;
    }

    // Initializes m_groupingModelInfo from the DataQuery's GroupingModelInfo.
    private void initGroupingModelInfoFromQuery() throws F1Exception {
        // No effect when the query offers no grouping information.
        GroupingModelInfo groupingModelInfo = getQueryGroupingModelInfo();
        if(groupingModelInfo != null) {
            setGroupingModelInfo(groupingModelInfo);
        }
     }

     /**
      * Returns null when there is no query or the query provides no grouping modifier.
      */
     protected GroupingModelInfo getQueryGroupingModelInfo() {
         DataQuery query = getQuery();
         GroupingModelInfoModifier queryGroupingModelInfoModifier
             = query == null ? null : query.getGroupingModelInfoModifier();
         return queryGroupingModelInfoModifier == null ? null : queryGroupingModelInfoModifier.getGroupingModelInfo();
     }

    public Mutable sharedNewInstance(CopyInfo info) {
        return new DataRangeImpl(this, info);
    }

    /**
     * Copies every setting and format from the source. Defined names are dropped (they are rebuilt
     * on the next startRange), and the sheet is resolved again after super.sharedCopy. The anchor
     * cast works because the copy constructor created a DataRangeAnchor, and copyAreaAnchorValues
     * copies only the area, avoiding the anchor's copy, which would copy this whole range again.
     */
    public void sharedCopy(Const srcRef, CopyInfo info) {

        final DataRangeImpl src = (DataRangeImpl) srcRef;

        m_definedNames = null;

        m_queryMediator.copy(src.m_queryMediator, info);

        //m_sizerator is just caching ints, no sheet or cells
        m_sizerator = Helpers.clone(src.m_sizerator, info);

        m_name = src.m_name;
        m_includeFieldNames = src.m_includeFieldNames;
        m_includeRowNumbers = src.m_includeRowNumbers;
        m_adjustColumnWidth = src.m_adjustColumnWidth;
        m_bResetAutoColumnWidthsAfterFirstRefresh = src.m_bResetAutoColumnWidthsAfterFirstRefresh;
        m_cellFormattingMode = src.m_cellFormattingMode;
        m_insertMode = src.m_insertMode;
        m_fillDownFormulasAdjacentToRange = src.m_fillDownFormulasAdjacentToRange;
        m_depthOfFormulasAdjacentToRange = src.m_depthOfFormulasAdjacentToRange;
        m_cellContainsFormula = src.m_cellContainsFormula;

        m_rangeFormat = Helpers.clone(src.m_rangeFormat, info);
        m_rowFormat = Helpers.clone(src.m_rowFormat, info);
        m_cellFormat = Helpers.clone(src.m_cellFormat, info);
        m_cellFormatHSpan = src.m_cellFormatHSpan;

        m_cellCF = Helpers.clone(src.m_cellCF, info);
        m_rangeCF = Helpers.clone(src.m_rangeCF, info);
        m_rowCF = Helpers.clone(src.m_rowCF, info);

        m_numCellCFUsed = src.m_numCellCFUsed;
        m_numRangeCFUsed = src.m_numRangeCFUsed;
        m_numRowCFUsed = src.m_numRowCFUsed;

        m_defaultRowHeight = src.m_defaultRowHeight;

        m_outliningSetColumn = src.m_outliningSetColumn;
        m_outliningSetRow = src.m_outliningSetRow;

        m_createOnNewSheet = src.m_createOnNewSheet;

        m_bVisibleInManager = src.m_bVisibleInManager;

        m_row = src.m_row;
        m_column = src.m_column;

        m_bRangeAttributeLocal = src.m_bRangeAttributeLocal;
        m_bRangeDataLocal = src.m_bRangeDataLocal;
        m_rcInfoCache = Helpers.clone(src.m_rcInfoCache, info);
        m_bGrowing = src.m_bGrowing;
        m_xsltDocument = (XSLTDocument) Helpers.clone((XSLTDocumentImpl) src.m_xsltDocument, info);
        m_dataRangeInitialized = src.m_dataRangeInitialized;
        ((DataRangeAnchor)m_anchor).copyAreaAnchorValues(src.m_anchor, info);

        super.sharedCopy(srcRef, info);
        m_sheetImpl = (SheetImpl)Helpers.getDstCopy(src.m_sheetImpl, info );
    }

    public void dispose() {
        m_queryMediator.dispose();
    }

    /**
     * @see com.f1j.data.DataRange#isQueryCachedData()
     */
    public boolean isQueryCachedData()
    {
        // False when no query is attached; otherwise the query's own cached-data flag.
        boolean isMirrorRange = hasQuery()
            ? getQuery().isCachedData()
            : false;

        return isMirrorRange;
    }

    /**
     * @see com.f1j.data.DataRange#isReportRange()
     */
    public boolean isReportRange()
    {
        return false;
    }

    /**
     * @see com.f1j.data.DataRange#isEditable()
     */
    public boolean isEditable()
    {
        return false;
    }

    /**
    Start the meta data section, this only occurs if include field names is true
     */
    // PRECONDITION: none
    // POSTCONDITION: Cursor is placed at first cell in row
    public void startMetaData() throws F1Exception {
        // startMetaData to endMetaData wraps the header row; with field names off, the header
        // calls do nothing and no header row is reserved.
        if (m_includeFieldNames)
            startRow();
    }

    /**
    End the meta data section, this only occurs if include field names is true
     */
    // PRECONDITION: Cursor is in the field info component
    // POSTCONDITION: Cursor is placed one row past the meta data
    public void endMetaData() throws F1Exception {
        if (m_includeFieldNames)
            endRow();
    }

    /**
    Method indicating that a field info section is about to begin
    This call has no effect if the include field names is false
     */
    // PRECONDTITION: Cursor is in the field info component of the data range
    // POSTCONDTION: Cursor does not change position
    public void startFieldInfo() throws F1Exception {
        if (m_includeFieldNames)
            startCell();
    }

    /**
    Method indicated that a field info section has just ended
    This call has no effect if the include field names is false
     */
    // PRECONDITION: Cursor is in the field info component
    // POSTCONDITION: The cursor does not change position
    public void endFieldInfo() throws F1Exception {
        if (m_includeFieldNames)
            endCell();
    }

    /**
    Information about a field will be set
     */
    // PRECONDITION: Cursor is in the field info section
    // POSTCONDITION: Cursor does not change position
    public void setFieldName(String name) throws F1Exception {}

    /**
     * Labels are stored as plain text so they are never parsed as numbers or formulas.
     */
    public void setFieldLabel(String label) throws F1Exception {
        if (m_includeFieldNames)
            setCellAsText(label);
    }

    public void setTableName(String tableName) throws F1Exception {}

    public int getColumnNumber() { return getRangeDirect().getCol1(); }
    public int getRowNumber() { return getRangeDirect().getRow1();}

    public void endCell() throws F1Exception {
        // Clears the pending span so the next cell's format does not merge unless startCell sets a
        // span again.
        m_cellFormatHSpan = 0;
    }

    /**
    Called when a column label section ends
     */
    public void endColumnName() throws F1Exception {
        endMetaData();
    }

    /**
     * Finishes a fill. isEmpty is read before compact because compact can shrink the area. Mode 1
     * clears formats on the data rows, and mode 3 copies the first data row's formats down; for
     * example, with field names and rows 10 to 20, row 11 is copied into rows 12 to 20. Then
     * defined names are written, column widths fitted and collapse states applied.
     */
    public void endRange() throws F1Exception {

        // Format caching is not carried across fills, so a Format from an earlier refresh is never
        // reused.
        initFormattingCache();

        boolean isEmpty = m_sizerator.isEmpty();

        m_sizerator.compact();

        TArea rng = m_sizerator.getRange();

        int firstDataRow = m_sizerator.getFirstDataRow();

        if (!isEmpty)
            switch(m_cellFormattingMode) {
                case 1 : {
                    int row = rng.getRow2();
                    m_sheetImpl.clearRange(firstDataRow, rng.getCol1(),
                                       row, rng.getCol2(),
                                       (short) 1);
                    break;
                }
                case 3 : {
                    int row = rng.getRow2();
                    // Copy the formats of the first data row down the range
                    m_sheetImpl.copyRange(firstDataRow + 1, rng.getCol1(),
                                      row,              rng.getCol2(),
                                      m_sheetImpl, firstDataRow, rng.getCol1(),
                                      firstDataRow,     rng.getCol2(),
                                      (short) 4);
                    break;
                }
                default :
                    break;
            }

        // Copies the formulas found beside the first data row down every data row. With data
        // ending at column 5 and depth 2, columns 6 and 7 of the first data row are copied to all
        // rows below it.
        if ((!isEmpty) && (m_fillDownFormulasAdjacentToRange) && (m_depthOfFormulasAdjacentToRange > 0)){
            int col1 = m_sizerator.getRange().getCol2() + 1;
            int col2 = col1 + m_depthOfFormulasAdjacentToRange - 1;
            m_sheetImpl.copyRange(firstDataRow + 1, col1,
                              rng.getRow2(),    col2,
                              m_sheetImpl,           firstDataRow, col1,
                              firstDataRow,     col2,
                              (short) 5);
        }

        // Null when startRange has not run since construction or a copy.
        if (m_definedNames != null)
            m_definedNames.set();

        applyAutoColumnWidths();

        m_rcInfoCache.apply();

        // Insert mode 3 never moves cells, so the anchor does not follow the data and must be set
        // to the final area here.
        if( m_insertMode == 3 )
            this.getAnchor().copy(rng);
    }


    /**
     * Applies the column definitions (auto column widths) associated with this DataRange.
     */
    private void applyAutoColumnWidths() {
        // Runs when adjustment is on or a one-time reset is pending; clearing the reset flag
        // afterwards means a reset-only range is fitted on its first refresh only. Hidden columns
        // keep their width.
        if (isAdjustColWidth() || isResetAutoColumnWidthsAfterFirstRefresh()) {
            // Adjust the col widths to the minimum given the contents of the column
            TArea range = getRangeDirect();
            int row1 = range.getRow1(), row2 = range.getRow2();
            int col1 = range.getCol1(), col2 = range.getCol2();
            for (int i = col1; i <= col2; i++) {
                // if the column is hidden then leave it alone
                if (m_sheetImpl.isColHidden(i))
                    continue;

                RefreshContext.setColumnAutoSize(m_sheetImpl, i, row1, row2);
            }
            setResetAutoColumnWidthsAfterFirstRefresh(false);
        }
    }

    /**
     * Completes the current row. getNextEmptyCellColumn also folds a pending span advance into the
     * cursor, so it must run before isRowFull. If the row ended early, the remaining cells are
     * cleared and each receives the normal per-cell formatting. For example, with columns 2 to 5
     * and cells written in 2 and 3, columns 4 and 5 are cleared and formatted.
     */
    public void endRow() throws F1Exception {

        int curRow = getCurrentRow();
        // For each column that has not had cell called on, format it
        int startClear = m_sizerator.getNextEmptyCellColumn();
        int endClear = m_sizerator.getRange().getCol2();

        if (!m_sizerator.isRowFull()) {
            // Clear out the rest of the row
            m_sheetImpl.clearRange(curRow, startClear, curRow, endClear,
                               (short) 6);

            // Provide a start and end cell for each empty cell on the row so they are formatted correctly
            for (int col = startClear; col <= endClear; col++) {
                startCell();
                applyCellFormatting();
                endCell();
            }
        }

        // On the first data row determine how many columns beyond the end of the range require filling
        //   with formula's
        if ((m_fillDownFormulasAdjacentToRange) && (m_sizerator.isFirstDataRow())){
            int currentCol = endClear + 1;
            Cell currentCell = m_sheetImpl.getCell(curRow, currentCol);
            while ((currentCell != null) && (currentCell.isFormula()))
                currentCell = m_sheetImpl.getCell(curRow, ++currentCol);

            m_depthOfFormulasAdjacentToRange = currentCol - (endClear + 1);
        }
    }

    /**
     * Get the Book implementation for this sheet.
     * @return Book implementation
     */
    public BookImpl getBook()
    {
        return m_bookImpl;
    }

    /**
    Get the cell format array, retrieves a reference not a copy
     */
    public ConditionalFormat[] getCellConditionalFormats() {
        return m_cellCF;
    }

    /**
    Gets the cell format, retrieves a reference not a copy
     */
    public CellFormat getCellFormat() {
        return m_cellFormat;
    }

    /**
     Get the cell formatting mode
     @return The cell formatting mode
     **/
    public short getCellFormattingMode() {
        return m_cellFormattingMode;
    }

    /**
    Gets the refresh insert mode for this range
     */
    public short getInsertMode() {
        return m_insertMode;
    }

    /**
    Retrieve the name of this range
     */
    public String getName() {
        if (m_name == null) return "";
        return m_name;
    }

    /**
    Gets the create on new sheet flag
     */
    public short getNewSheet() {
        return m_createOnNewSheet;
    }

    public DataQuery getQuery() {
        return DataQueryImpl.fromEventSource(m_queryMediator.getSource());
    }

    public boolean hasQuery() {
        return m_queryMediator.hasSource();
    }

    /**
     * The getter hands out a copy so a caller can edit it without touching this range; changes
     * take effect only through applyGroupingModelInfo. If copying fails, the copy is returned as
     * it stands.
     */
    public GroupingModelInfoModifier getGroupingModelInfoModifier() {
        return new GroupingModelInfoModifier() {
            public GroupingModelInfo getGroupingModelInfo() {
                GroupingModelInfoImpl copy = new GroupingModelInfoImpl();
                try {
                    DataRangeImpl.this.getGroupingModelInfo().get(copy);
                } catch (F1Exception e) {}
                return copy;
            }
            public void applyGroupingModelInfo( GroupingModelInfo info ) throws F1Exception {
                DataRangeImpl.this.setGroupingModelInfo( info );
            }
        };
    }

    /**
     * Same pattern for detail sorting: a fresh SortingModelInfoImpl is built from the current
     * detail sort, and changes return through applyDetailSortingModelInfo.
     */
    public SortingModelInfoModifier getDetailSortingModelInfoModifier() {
        return new SortingModelInfoModifier() {
            public SortingModelInfo getSortingModelInfo() {
                return new SortingModelInfoImpl(DataRangeImpl.this.getDetailSortingModelInfo());
            }
            public void applySortingModelInfo(SortingModelInfo info) throws F1Exception {
                DataRangeImpl.this.applyDetailSortingModelInfo(info);
            }
        };
    }

    /** Gets (and lazily creates) the GroupingModelInfo */
    protected GroupingModelInfo getGroupingModelInfo() {
        // Created on first access, so callers never see null from this getter.
        if(m_groupingModelInfo == null) {
            m_groupingModelInfo = new GroupingModelInfoImpl();
        }
        return m_groupingModelInfo;
    }

    protected void setGroupingModelInfo(GroupingModelInfo value) throws F1Exception {
        getGroupingModelInfo().set(value);
    }

    protected SortingModelInfo getSortingModelInfo() {
        return getGroupingModelInfo().getSortingModelInfo();
    }

    protected SortingModelInfo getDetailSortingModelInfo() {
        return getGroupingModelInfo().getDetailSortingModelInfo();
    }

    protected void applyDetailSortingModelInfo( SortingModelInfo value ) throws F1Exception {
        getGroupingModelInfo().applyDetailSortingModelInfo( value );
    }

    /**
     * Replaces the query source. When a query is present and this range has no sort yet, grouping
     * is taken from the query's grouping modifier; if the query has none, its sorting modifier
     * seeds the detail sort. An existing sort is kept. The book is marked modified even when
     * nothing changed.
     */
    public void setQuery(DataQuery query) throws F1Exception {
        m_queryMediator.setSource(query == null ? null : query.getEventSource());
        if(hasQuery() && getGroupingModelInfo().getSortingModelInfo().getSortCount() == 0) {
            GroupingModelInfoModifier queryGroupingModelInfoModifier = getQuery().getGroupingModelInfoModifier();
            if(queryGroupingModelInfoModifier == null) {
                SortingModelInfoModifier sortingMI = getQuery().getSortingModelInfoModifier();
                if(sortingMI != null) {
                    applyDetailSortingModelInfo(sortingMI.getSortingModelInfo());
                }
            } else {
                setGroupingModelInfo( queryGroupingModelInfoModifier.getGroupingModelInfo() );
            }
        }

        setModified();
    }

    /**
    Get the range of the entire range including field info, the range returned is not a copy
     */
    public TArea getRangeDirect()
    { return getAnchor().getRangeDirect(); }

    public TArea getRange()
    { return new TArea(getRangeDirect()); }

    public int getCurrentColumn() {
        return m_sizerator.getCurrentColumn();
    }

    /// Get methods

    public int getCurrentRow() {
        return m_sizerator.getCurrentRow();
    }

    public ConditionalFormat[] getRangeConditionalFormats() {
        return m_rangeCF;
    }

    public CellFormat getRangeFormat() {
        return m_rangeFormat;
    }

    public ConditionalFormat[] getRowConditionalFormats() {
        return m_rowCF;
    }

    public CellFormat getRowFormat() {
        return m_rowFormat;
    }

    public Sheet getSheet() { return m_sheetImpl; }

    public XSLTDocument getXSLTDocument()
    {
        return m_xsltDocument;
    }

    public void initialize() throws F1Exception
    {
        initialize(m_row, m_column, m_row, m_column);
    }
    /**
     * Runs once; later calls return immediately. All three format layers start with bottom
     * vertical alignment, and each conditional-format array gets three empty slots bound to this
     * sheet.
     */
    private void initialize(int startRow, int startCol, int endRow, int endCol)
    {
        if (m_dataRangeInitialized) return;
        m_anchor = new DataRangeAnchor(startRow, startCol, endRow, endCol);
        m_sizerator = new DataRangeSizerator(startRow, startCol, endRow, endCol);
        m_rangeFormat = new CellFormat( m_bookImpl );
        m_rangeFormat.init();

        m_rowFormat = new CellFormat( m_bookImpl );
        m_rowFormat.init();

        m_cellFormat = new CellFormat( m_bookImpl );
        m_cellFormat.init();

        m_rangeFormat.align().setVerticalAlignment(AlignFormat.eVerticalBottom);
        m_rowFormat.align().setVerticalAlignment(AlignFormat.eVerticalBottom);
        m_cellFormat.align().setVerticalAlignment(AlignFormat.eVerticalBottom);

        m_cellCF[0] = new ConditionalFormat( m_sheetImpl );
        m_cellCF[1] = new ConditionalFormat( m_sheetImpl );
        m_cellCF[2] = new ConditionalFormat( m_sheetImpl );

        m_rangeCF[ 0 ] = new ConditionalFormat( m_sheetImpl );
        m_rangeCF[ 1 ] = new ConditionalFormat( m_sheetImpl );
        m_rangeCF[ 2 ] = new ConditionalFormat( m_sheetImpl );

        m_rowCF[0] = new ConditionalFormat( m_sheetImpl );
        m_rowCF[1] = new ConditionalFormat( m_sheetImpl );
        m_rowCF[2] = new ConditionalFormat( m_sheetImpl );

        m_dataRangeInitialized = true;
    }

    public boolean intersects(int row1, int col1) {
        // The single-cell form is a containment test.
        return getRangeDirect().contains(row1, col1);
    }

    public boolean intersects(int row1, int col1, int row2, int col2) {
        return getRangeDirect().intersects(row1, col1, row2, col2);
    }

    public boolean intersects(TAreaConst r) {
        return getRangeDirect().intersects(r);
    }

    public boolean overlaps(int row1, int col1, int row2, int col2) {
        return getRangeDirect().overlaps(row1, col1, row2, col2);
    }

    public boolean isAdjustColWidth() {
        return m_adjustColumnWidth;
    }

    public boolean isFillDownFormulasAdjacentToRange() {
        return m_fillDownFormulasAdjacentToRange;
    }

    public boolean isIncludeFieldNames() {
        return m_includeFieldNames;
    }

    public boolean isIncludeRowNumbers() {
        return m_includeRowNumbers;
    }

    public void move(int row1, int col1) throws F1Exception {
        m_sizerator.move(row1, col1);
    }

    /**
     * @see com.f1j.data.DataRange#move(com.f1j.ss.Sheet, int, int)
     */
    public DataRange move(Sheet dstSheet, int dstRow, int dstCol)
        throws F1Exception
    {
        m_sheetImpl.getLock();
        try
        {
            SheetImpl srcSheet = (SheetImpl)getSheet();
            TArea srcRange = getRangeDirect();
            TArea dstRange = new TArea(dstRow, dstCol, dstRow + srcRange.getNrRows() - 1, dstCol + srcRange.getNrCols() - 1);

            if (srcSheet != dstSheet)
            {
                String srcName = getName();
                dstSheet.copyRange(dstRange, srcSheet, srcRange, srcSheet, (short)0, false, (short) 7, true);
                srcSheet.clear(srcRange.getRow1(), srcRange.getCol1(), srcRange.getRow2(), srcRange.getCol2(), false, (short)0, (short) 7, false);
                DataRangeCollection drc = dstSheet.getDataRangeCollection();
                DataRange mdr = drc.find(dstRange.getRow1(), dstRange.getCol1());
                mdr.setName(srcName);
                setModified();
                return mdr;
            }
            else
            {
                if (!srcRange.equals(dstRange))
                {
                    move(dstRange.getRow1(), dstRange.getCol1(), dstRange.getRow2(), dstRange.getCol2());
                }
                return this;
            }
        }
        finally
        {
            m_sheetImpl.releaseLock();
        }
    }

    public void move(int row1, int col1, int row2, int col2) throws F1Exception {
        m_sizerator.move(row1, col1, row2, col2);
    }

    /**
     * Keeps the sizerator aligned with the anchor after outside inserts or deletes, except while
     * this range is moving cells itself.
     */
    protected void onChanged()
    {
        if (!m_bGrowing)
            m_sizerator.reset();
    }

    public void setAdjustColWidth(boolean autoFitColumns) {
        if (m_adjustColumnWidth != autoFitColumns) {
            m_adjustColumnWidth = autoFitColumns;
            setModified();
        }
    }

    /**
     * A formula set earlier in this cell keeps its value. An empty string clears the value but
     * keeps the format. Otherwise setEntry parses the text; only error code 4 falls back to
     * storing plain text, and any other error propagates.
     */
    public void setCell(String value) throws F1Exception {
        if (!m_cellContainsFormula)
        {
            int currentCol = getCurrentColumn();
            if (value == null || value.length() == 0) {
                Cell cell = m_sheetImpl.getCell(getCurrentRow(), currentCol);
                if (cell != null) cell.clearValue();
            } else {
                try {
                    m_sheetImpl.setEntry(getCurrentRow(), currentCol, value);
                } catch (F1Exception excp) {
                    if (excp.getError() != 4)
                        throw excp;

                    // Just treat it like alpha text
                    m_sheetImpl.setText(getCurrentRow(), currentCol, value);
                }
            }
        }
        applyCellFormatting();
    }

    public void setCell(double value) throws F1Exception {
        if (!m_cellContainsFormula)
            m_sheetImpl.setNumber(getCurrentRow(), getCurrentColumn(), value);
        applyCellFormatting();
    }

    public void setCell(boolean value) throws F1Exception {
        if (!m_cellContainsFormula)
            m_sheetImpl.setLogical(getCurrentRow(), getCurrentColumn(), value);
        applyCellFormatting();
    }

    /**
     * Sets the cell value to the passed in string in Alpha format
     * @param value The value to set in the cell in Alpha format
     * @throws F1Exception
     */
    public void setCellAsText(String value) throws F1Exception {
        setCellAsText((value == null || value.length() == 0) ? null : new CharBuffer(value));
    }

    /**
     * Create a string cell from the <code>CharBuffer</code>.
     * @param value string to write as a cell value, if value is <code>null</code> or string
     * length is zero, then the cell will be blank
     * @throws F1Exception
     */
    public void setCellAsText(CharBuffer value) throws F1Exception {
        if (!m_cellContainsFormula)
        {
            if (value == null || value.length() == 0) {
                Cell cell = m_sheetImpl.getCell(getCurrentRow(), getCurrentColumn());
                if (cell != null) cell.clearValue();
            } else {
                m_sheetImpl.setText(getCurrentRow(), getCurrentColumn(), value);
            }
        }
        applyCellFormatting();
    }

    /**
     * Writes only into an existing cell and applies no formatting, unlike the other setters.
     */
    public void setCell( MFCharBuffer buffer ) throws F1Exception
    {
        if (!m_cellContainsFormula)
        {
            Cell cell;
            cell = m_sheetImpl.getCell( getCurrentRow(), getCurrentColumn() );
            if( cell != null )
                cell.setMFCharBuffer( buffer );
        }
    }

    public void setCellHyperlink(String value, int linkType, String displayText)
        throws F1Exception
    {
        int row = getCurrentRow();
        int col = getCurrentColumn();
        // The link covers just the current cell.
        m_sheetImpl.addHyperlink(row, col, row, col, value, linkType, displayText);
    }

    public void setCellConditionalFormatUsed(int num) {
        if (m_numCellCFUsed != num) {
            m_numCellCFUsed = num;
            setModified();
        }
    }

    /**
     * Values outside 1 to 6 throw error 60, and 4 is stored as 5. The book is marked modified only
     * on a real change.
     */
    public void setCellFormattingMode(short mode) throws F1Exception {
        if (mode < 1 || mode > 6)
            throw new F1Exception( (short) 60 );
        if ( (mode == 4) || (mode == 5 ) )
            mode = 5;
        if (m_cellFormattingMode != mode) {
            m_cellFormattingMode = mode;
            setModified();
        }
    }

    public void setColumnWidth(int colWidth) throws F1Exception {
        int currentCol = getCurrentColumn();
        // Sets the width of the cursor's column only.
        m_sheetImpl.setColWidth(currentCol, currentCol, colWidth, false);
    }

    /**
     * Header cell helper; with field names off, all three calls do nothing.
     */
    public void setColumnName(String name) throws F1Exception {
        startFieldInfo();
        setFieldLabel(name);
        endFieldInfo();
    }

    public void setColumnOutlineCollapsed(int currentCol,
            boolean collapsed) throws F1Exception {
        // Deferred through the cache; it reaches the sheet only in endRange.
        m_rcInfoCache.setColOutlineCollapsed(currentCol, collapsed);
    }

    public void setColumnOutlineCollapsed(boolean collapsed)
            throws F1Exception {
        m_rcInfoCache.setColOutlineCollapsed(getCurrentColumn(), collapsed);
    }

    public void setColumnOutlineLevel(int level) throws F1Exception {
        int curCol = getCurrentColumn();
        // Records that outlining was written so the next startRange resets levels over the range.
        m_outliningSetColumn = true;
        m_sheetImpl.setColOutlineLevel(curCol, curCol, level, false);
    }

    public void setColumnSummaryBeforeDetail(boolean summaryBeforeDetail) {
        m_sheetImpl.setColSummaryBeforeDetail(summaryBeforeDetail);
    }

    public void setDefaultColumnWidth(int width) {
        try {
            // A conflict reported by the sheet is ignored, leaving the width unchanged.
            m_sheetImpl.setDefaultColWidth(width);
        }
        catch (com.f1j.ss.DataConflictException e) {}
    }

    public void setDefaultRowHeight(int defaultRowHeight) {
        if (m_defaultRowHeight != defaultRowHeight) {
            m_defaultRowHeight = defaultRowHeight;
            setModified();
        }
    }

    public void setDefinedName(String definedName, String sAddress) {
        // Needs m_definedNames, which exists only after startRange.
        m_definedNames.setValueName(definedName, sAddress);
    }

    public void setFillDownFormulasAdjacentToRange(
            boolean fillDownFormulasAdjacentToRange) {
        if (m_fillDownFormulasAdjacentToRange != fillDownFormulasAdjacentToRange) {
            m_fillDownFormulasAdjacentToRange = fillDownFormulasAdjacentToRange;
            setModified();
        }
    }

    /**
     * Marks the cell as a formula so later value setters for it keep the formula. A locally scoped
     * attribute parses with the group's default locale; otherwise a fixed locale id is used.
     */
    public void setFormula(String value) throws F1Exception {
        m_cellContainsFormula = true;
        Group grp = m_sheetImpl.getBook().getGroup();
        BasicLocaleInfo loc = m_bRangeAttributeLocal ? grp
                .getBasicLocaleInfo() : grp
                .getBasicLocaleInfo(1073807362);
        m_sheetImpl.setFormula(getCurrentRow(), getCurrentColumn(), value, loc);

        applyCellFormatting();
    }

    public void setFormula(CalcFormula value) throws F1Exception {
        m_cellContainsFormula = true;
        m_sheetImpl.setFormula(getCurrentRow(), getCurrentColumn(), value);
        applyCellFormatting();
    }

    public void setIncludeFieldNames(boolean includeFieldNames) {
        if (m_includeFieldNames != includeFieldNames) {
            m_includeFieldNames = includeFieldNames;
            setModified();
        }
    }

    public void setIncludeRowNumbers(boolean includeRowNumbers) {
        if (m_includeRowNumbers != includeRowNumbers) {
            m_includeRowNumbers = includeRowNumbers;
            setModified();
        }
    }

    public void setInsertMode(short insertMode) {
        if (m_insertMode != insertMode) {
            m_insertMode = insertMode;
            setModified();
        }
    }

    /**
     * Empty or null names throw error 2. A case-only change is ignored. Otherwise the query may
     * reject a duplicate name before it is stored; the book is not marked modified here.
     */
    public void setName(String name) throws F1Exception {
        if (name == null || name.length() == 0)
            throw new F1Exception((short) 2);

        if (!name.equalsIgnoreCase( getName() ))
        {
            DataQueryImpl qi = DataQueryImpl.fromDataQuery( getQuery() );
            if (qi != null)
                qi.checkForDuplicateRangeName(name);
            m_name = name;
        }
    }

    /**
     * Gets the RangeRef object which represents the bounds of the DataRange.
     * @return the RangeRef object which represents the bounds of the DataRange.
     */
    public RangeRef getRangeRef() {

        return new RangeRef(getRange());

    }
    public void setNewSheet(short sheetBehavior) {
        m_createOnNewSheet = sheetBehavior;
    }

    public void setRangeConditionalFormatUsed(int num) {
        if (m_numRangeCFUsed != num) {
            m_numRangeCFUsed = num;
            setModified();
        }
    }

    public void setRowConditionalFormatUsed(int num) {
        if (m_numRowCFUsed != num) {
            m_numRowCFUsed = num;
            setModified();
        }
    }

    public void setRowHeight(int rowHeight) throws F1Exception {
        int currentRow = getCurrentRow();
        m_sheetImpl.setRowHeight(currentRow, currentRow, rowHeight, false, false);
    }

    public void setRowHidden(boolean hidden) throws F1Exception {
        int currentRow = getCurrentRow();
        m_sheetImpl.setRowHidden(currentRow, currentRow, hidden);
    }

    /**
     * Deferred like column collapse and applied in endRange.
     */
    public void setRowOutlineCollapsed(boolean collapsed) throws F1Exception {
        m_rcInfoCache.setRowCollapsed(getCurrentRow(), collapsed);
    }

    public void setRowOutlineLevel(int level) throws F1Exception {
        int currentRow = getCurrentRow();
        m_outliningSetRow = true;
        m_sheetImpl.setRowOutlineLevel(currentRow, currentRow, level, false);
    }

    public void setRowSummaryBeforeDetail(boolean summaryBeforeDetail) {
        m_sheetImpl.setRowSummaryBeforeDetail(summaryBeforeDetail);
    }

    public void startCell() throws F1Exception {
        startCell(1, 1);
    }

    /**
     * Shared buffer; each call reinitialises it, so it is only good until the next call.
     */
    private CellFormat getTempCellFormat() {
        if (m_tmpCF == null)
            m_tmpCF = new CellFormat( m_bookImpl);
        m_tmpCF.init();
        return m_tmpCF;
    }

    /**
     * Opens the next cell with fresh per-cell state. Colspan 3 stores a span of 2 and reserves
     * three columns; colspan 0 or less is treated as one cell.
     */
    public void startCell(int colspan, int rowspan) throws F1Exception {
        m_cellFormatHSpan = colspan > 0 ? colspan - 1 : 0;
        m_cellContainsFormula = false;
        m_numCellCFUsed = 0;
        m_cellFormat.init();

        m_sizerator.newCells(1 + m_cellFormatHSpan);
    }

    /**
    Starts a section for the column label
     */
    public void startColumnName() throws F1Exception {
        startMetaData();
    }

    /**
    Deletes old defined names that are associated with the table
     */
    void deleteOldDefinedNames()
    { try
         {
             for (int i = m_bookImpl.getDefinedNameCount()-1; i >= 0; i--)
             {
                 com.f1j.ss.DefinedName mn = m_bookImpl.getDefinedName(i);
                 String dst = mn.getDataRange();
                 if (dst != null)
                 {
                     if (m_sheetImpl == mn.m_sheet && dst.equals(getName()) && !(mn.getName().equals(getName())))
                         m_bookImpl.deleteDefinedName(i);
                 }
             }
         }
         catch (Exception e) {}
    }

    /**
     * Check if the range uses DRML formatting, or VALUE formatting
     * @return true if uses DRML or VALUE formatting, false otherwise.
     */
    public boolean isSetValueFormat()
    {
        return isUseDrmlFormatting() || m_cellFormattingMode == 6;
    }

    /**
     * Order matters: the cursor is reset to the anchor before the lock check covers the current
     * area, stale names are removed before a fresh collector is made, and formats, collapse cache
     * and outlines are cleared before the first row is written.
     */
    public void startRange() throws F1Exception {
        initFormattingCache();
        m_sizerator.reset();
        m_sizerator.checkLocked((short)6);

        deleteOldDefinedNames();
        m_definedNames = new DefinedNames(this, m_bookImpl);
        m_numRangeCFUsed = 0;
        resetRowFormats();
        m_rcInfoCache.reset();
        resetOutlining();
    }

    /**
     * Always clears with flag 2. DRML and value modes add flag 1 and also restore the default row
     * height and unhide the rows, because those modes rebuild formatting for every cell.
     */
    public void resetRowFormats() throws F1Exception
    {
        TArea rangeArea = m_sizerator.getRange();
        boolean setToDefault = isUseDrmlFormatting() || (m_cellFormattingMode == 6);
        m_sheetImpl.clear(rangeArea.getRow1(), rangeArea.getCol1(), rangeArea.getRow2(), rangeArea.getCol2(),
                      false, (short)0, (short)(2 | (setToDefault ? 1 : 0)), true);
        if (setToDefault)
        {
            m_sheetImpl.setRowHeight(rangeArea.getRow1(), rangeArea.getRow2(), m_sheetImpl.getDefaultRowHeight(),
                                 false, true);
            m_sheetImpl.setRowHidden(rangeArea.getRow1(), rangeArea.getRow2(), false);
        }
    }

    /**
     * Only clears levels this range set earlier, then forgets that it did.
     */
    public void resetOutlining() throws F1Exception {
        TArea rangeArea = m_sizerator.getRange();
        if (m_outliningSetRow){
            m_sheetImpl.setRowOutlineLevel(rangeArea.getRow1(), rangeArea.getRow2(), 0, false);
            m_outliningSetRow = false;
        }
        if (m_outliningSetColumn){
            m_sheetImpl.setColOutlineLevel(rangeArea.getCol1(), rangeArea.getCol2(), 0, false);
            m_outliningSetColumn = false;
        }
    }

    /**
     * Resets row-level state, then moves the cursor to a new row (the first call stays on the
     * start row). With row numbers, the header row gets an empty cell and data rows get their
     * number; for example, with field names and row offset 3, the number is 3.
     */
    public void startRow() throws F1Exception {
        m_numRowCFUsed = 0;
        m_rowFormat.init();
        m_sizerator.newRow();
        if (m_defaultRowHeight != 0)
            setRowHeight(m_defaultRowHeight);
        if (m_includeRowNumbers){
            startCell();
            if (m_includeFieldNames && m_sizerator.isFirstRow())
                setCellAsText(""); // set space for row number title field
            else
                setCell(m_sizerator.getCurrentDataRowNumber());
            endCell();
        }
    }

    /**
     * Accepts several comma-separated names, trimmed, each recorded against the current row.
     */
    public void updateRowName(String name) {
        StringTokenizer names = new StringTokenizer(name, ",");
        while (names.hasMoreTokens())
            m_definedNames.updateRowName(names.nextToken().trim(),
                    getCurrentRow(), getCurrentColumn());
    }

    public void updateCellName(String name, boolean rowAbs) {
        updateCellName(name, rowAbs, true);
    }

    /**
     * Each comma-separated name records the current cell; rowAbs and sheetScope decide how it is
     * stored (see DefinedNames.updateCellName).
     */
    public void updateCellName(String name, boolean rowAbs, boolean sheetScope) {
        StringTokenizer names = new StringTokenizer(name, ",");
        while (names.hasMoreTokens())
            m_definedNames.updateCellName(names.nextToken().trim(),
                    getCurrentRow(), getCurrentColumn(), rowAbs, sheetScope);
    }

    /**
     * Accepts outside resizes only when this range is not growing itself, then re-syncs the
     * cursor.
     */
    public void updateRangeSize(TArea range) {
        if (!m_bGrowing) {
            setRange(range);
            m_sizerator.reset();
        }
    }

    /**
     * Set anchor to local or workbook.
     * Note: This only applies to BOOK scope defined names.
     * @param local true to anchor to local
     * @see Anchor for details
     */
    public void setRangeAttributeLocal(boolean local)
    {
        m_bRangeAttributeLocal = local;
    }

    /**
     * Gets whether the anchor is local or workbook.
     * Note: This only applies to BOOK scope defined names.
     * @return true if anchored to local
     * @see Anchor for details
     */
    public boolean getRangeAttributeLocal()
    {
        return m_bRangeAttributeLocal;
    }

    /**
     * Set defined names data anchor to local or workbook.
     * @param local true to anchor data to local
     * @see Anchor for details
     */
    public void setRangeDataLocal(boolean local)
    {
        m_bRangeDataLocal = local;
    }

    /**
     * Gets whether defined name data is local or workbook.
     * @return true if data is anchored to local
     * @see Anchor for details
     */
    public boolean getRangeDataLocal()
    {
        return m_bRangeDataLocal;
    }

    /**
    Return the visible in manager flag
     */
    public boolean isVisibleInManager() {
        return m_bVisibleInManager;
    }

    public void setVisibleInManager(boolean value) {
        m_bVisibleInManager = value;
    }

    /**
     * Flag used to determine if drml formatting is being applied
     */
    public boolean isUseDrmlFormatting() {
		// True for formatting mode 5 or 4.
		return (m_cellFormattingMode == 5) || (m_cellFormattingMode == 4)
				|| (m_cellFormattingMode == 5);

    }

    /**
     * SchemaVersion "901" picks the 901 generator, "900" the 900 generator, and anything else,
     * including a missing option, the 930 generator. For non-900 schemas each missing option
     * defaults to true except IncludeValueAttribute, which defaults to false; a present value
     * counts as true only if it equals "true" ignoring case. Needs a query, since getQuery is used
     * directly.
     */
    private RsmlGenerator createRsmlGenerator() {
        RsmlGenerator xsg;
        DataQuery query = getQuery();

        String schemaOption = query.getIntermediateXmlOption("SchemaVersion");
        boolean is9_01 = "901".equals(schemaOption);
        boolean is900 = !is9_01 && "900".equals(schemaOption);
        if (is9_01) {
            xsg = new Rsml901Generator(getBook().getGroup(), query.is9xQueryOrLater(), getGroupingModelInfo());
        } else if (is900) {
            xsg = new Rsml900Generator(getBook().getGroup(), getGroupingModelInfo());
        }
        else {
            xsg = new Rsml930Generator(getBook().getGroup(), getGroupingModelInfo());
        }

        if (!is900){
            String enableGrouping_str = query.getIntermediateXmlOption("EnableGrouping");
            String includeLabel_str = query.getIntermediateXmlOption("IncludeColumnLabel");
            String includeTableName_str = query.getIntermediateXmlOption("IncludeTableName");
            String trimStringValues_str = query.getIntermediateXmlOption("TrimStringValues");
            String encodeFloatingPoint_str = query.getIntermediateXmlOption("EncodeFloatingPoint");
            String showFloatingPointValues_str = query.getIntermediateXmlOption("IncludeValueAttribute");
            xsg.setEnableGrouping(enableGrouping_str != null ? "true".equalsIgnoreCase(enableGrouping_str) : true);
            xsg.setIncludeLabel(includeLabel_str != null ? "true".equalsIgnoreCase(includeLabel_str) : true);
            xsg.setIncludeTableName(includeTableName_str != null ? "true".equalsIgnoreCase(includeTableName_str) : true);
            xsg.setEncodeFloatingPoint(encodeFloatingPoint_str != null ? "true".equalsIgnoreCase(encodeFloatingPoint_str) : true);
            xsg.setShowFloatingPointValues(showFloatingPointValues_str != null ? "true".equalsIgnoreCase(showFloatingPointValues_str) : false);
            xsg.setTrimStringValues(trimStringValues_str != null ? "true".equalsIgnoreCase(trimStringValues_str) : true);
        }
        return xsg;
    }

    public DataRangeSizerator getSizerator() { return m_sizerator; }

    /**
     * Converts a regular range to an anchor so it can move when rows/columns are inserted or deleted
     */
    public void addAnchor( boolean fromEvent ) {
        // Registers the anchor with the sheet so inserts and deletes move the range.
        getAnchor().insertAnchor( (SheetImpl) getSheet(), fromEvent );
    }

    protected void deleteAnchor( boolean deleteDepEntries )
    {
        getAnchor().deleteAnchor( (SheetImpl) getSheet(), deleteDepEntries );
    }

    /**
     * @see com.f1j.data.DataRange#finishCopy()
     */
    public void finishCopy() {}

    /**
     * With shear, the block is cleared and the cells beyond it are moved back by its size. For dir
     * 2 and rows 10 to 14, nrRows is 5, rows 10 to 14 are cleared and everything from row 15 on
     * moves up 5. Dir 4 and 3 widen to whole columns or rows first. The move runs with m_bGrowing
     * set, so the anchor change does not reset the cursor. Without shear, dir is passed to
     * clearRange as its type.
     */
    private void deleteRange(int row1, int col1, int row2, int col2, boolean shear, short dir) throws F1Exception
    {
        if (shear){
            int nrRows = 0, nrCols = 0;
            switch (dir)
            {
            case 4 :
                row1 = 0; row2 = 1073741823;
                // fall through
            case 1 :
                nrCols = col2 - col1 + 1;
                m_sheetImpl.clear(row1, col1, row2, col2, false, (short)0, (short) 3, true);

                // The moved block starts just past the deleted columns and extends at least to
                // column 32767.
                col1 = col2 + 1; col2 += nrCols;
                if (col2 < 32767) col2 = 32767;
                break;
            case 3 :
                col1 = 0; col2 = 32767;
                // fall through
            case 2 :
                nrRows = row2 - row1 + 1;
                m_sheetImpl.clear(row1, col1, row2, col2, false, (short)0, (short) 3, true);

                row1 = row2 + 1; row2 += nrRows;
                if (row2 < 1073741823) row2 = 1073741823;
                break;
            default :
                break;
            }
            try
            {
                m_bGrowing = true;
                m_sheetImpl.move(row1, col1, row2, col2, -nrRows, -nrCols, false, true, true, false, 1);
            }
            finally
            {
                m_bGrowing = false;
            }
        }
        else
        {
            m_sheetImpl.clearRange(row1, col1, row2, col2, dir);
        }
    }

    /**
     * Sets m_bGrowing around the move so anchor notifications do not reset the sizerator in the
     * middle of a fill.
     */
    private void appendRange(int row1, int col1, int row2, int col2, int dir, short copyType) throws AccessDeniedException, com.f1j.ss.DataConflictException, InvalidArgumentException, F1Exception
    {
        try
        {
            m_bGrowing = true;
            appendRange(m_sheetImpl, row1, col1, row2, col2, dir, copyType);
        }
        finally
        {
            m_bGrowing = false;
        }
    }

    public static void appendRange(SheetImpl sheet, int row1, int col1, int row2, int col2, final int dir, short copyType) throws AccessDeniedException, com.f1j.ss.DataConflictException, InvalidArgumentException, F1Exception
    {
        appendRange(sheet, row1, col1, row2, col2, dir, copyType, true);
    }

    /**
     * Opens space by moving everything from the target block to the sheet edge outward. For dir 1
     * and columns 6 to 8, nrCols is 3 and columns 6 to 32764 shift right 3. Dir 2 does the same
     * for rows, and dir 4 and 3 first widen to whole columns or rows. An empty block returns
     * without doing anything; otherwise locks are checked before the move.
     */
    public static void appendRange(SheetImpl sheet, int row1, int col1, int row2, int col2, final int dir, short copyType, boolean fromEvent) throws AccessDeniedException, com.f1j.ss.DataConflictException, InvalidArgumentException, F1Exception
    {
        int nrRows = 0, nrCols = 0;
        switch (dir)
        {
        case 4 :
            row1 = 0; row2 = 1073741823;
            // fall through
        case 1 :
            nrCols = col2 - col1 + 1;
            col2 = 32767 - nrCols;
            break;
        case 3 :
            col1 = 0; col2 = 32767;
            // fall through
        case 2 :
            nrRows = row2 - row1 + 1;
            row2 = 1073741823 - nrRows;
            break;
        default :
            break;
        }
        if (row2 < row1 || col2 < col1)
            return;
        sheet.checkLocked(row1, col1, row2, col2, (short) 6);
        sheet.move(row1, col1, row2, col2, nrRows, nrCols, fromEvent , false, true, false, copyType);
    }

    private void setRange(TArea range)
    {
         getAnchor().copy(range);
    }

    /**
     * Called at the start and end of each fill so cached Formats never cross refreshes.
     */
    private void initFormattingCache()
    {
        m_cfOldRange = null;
        m_cfOldRow = null;
        m_cfOldCell = null;
        m_cfLast = null;
        m_frmOld = null;
        m_vctCacheFormats = null;
    }

    /**
     * If a matching sheet Format is known, it is assigned cell by cell. Otherwise the formats are
     * applied, the Format the sheet gave the first cell is captured and cached, and so the first
     * cell must exist after setCellFormats.
     */
    private void setCellFormat(CellFormat cf, int row1, int col1, int row2, int col2) throws F1Exception, com.f1j.ss.AccessDeniedException, com.f1j.ss.DataConflictException
    {
        if (m_frmOld != null)
        {
            for (int row = row1; row <= row2; row++)
                for (int col = col1; col <= col2; col++)
                    m_sheetImpl.setFormat(row, col, m_frmOld);
        }
        else
        {
            cf.setCellFormats(m_sheetImpl, row1, col1, row2, col2);
            m_frmOld = m_sheetImpl.getCell(row1, col1).m_format;
            addCacheFormat(cf, m_frmOld);
        }

        m_cfLast = cf;
    }

    /**
     * Layers range, then row, then cell, so a cell setting overrides the same row or range
     * setting; cells that span columns also merge.
     */
    private CellFormat getTheCellFormat() throws F1Exception
    {
        CellFormat cf = new CellFormat(m_bookImpl);
        cf.copy(m_rangeFormat, m_bookImpl.getNullCopyInfo());
        cf.combine(m_rowFormat);
        cf.combine(m_cellFormat);
        cf.align().setMergeCells(m_cellFormatHSpan != 0);
        return cf;
    }

    /**
     * Snapshots only layers that changed; otherwise the previous snapshot object is returned
     * untouched.
     */
    private CellFormat copyCellFormat(boolean doCopy, CellFormat source, CellFormat target)
    {
        if (doCopy && source != null)
        {
            if (target == null)
                target = new CellFormat(getBook());
            target.copy(source, getBook().getNullCopyInfo());
        }
        return target;
    }
    /**
     * Only for DRML and value modes. The target cells are cleared with type 1 before formats are
     * set.
     */
    private void applyCellFormatting() throws F1Exception {
        if (isUseDrmlFormatting() || (m_cellFormattingMode == 6))
        {
            int row1 = getCurrentRow();
            int col1 = getCurrentColumn();
            int row2 = getCurrentRow();
            int col2 = getCurrentColumn() + m_cellFormatHSpan;

            m_sheetImpl.clearRange(row1, col1, row2, col2, (short) 1);

            // Spanning cells always rebuild the combined format and skip the cache.
            if (m_cellFormatHSpan != 0)
            {
                getTheCellFormat().setCellFormats(m_sheetImpl, row1, col1, row2, col2);
            }
            else
            {
                // A layer counts as changed if its flag is set or it differs from its last
                // snapshot.
                boolean rangeChanged = m_rangeFormat.isChanged() || !(m_rangeFormat.equals(m_cfOldRange));
                boolean rowChanged = m_rowFormat.isChanged() || !(m_rowFormat.equals(m_cfOldRow));
                boolean cellChanged = m_cellFormat.isChanged() || !(m_cellFormat.equals(m_cfOldCell));
                if (!rangeChanged && !rowChanged && !cellChanged && m_cfLast != null)
                    setCellFormat(m_cfLast, row1, col1, row2, col2);
                else
                {
                    m_rangeFormat.setChanged(false);
                    m_rowFormat.setChanged(false);
                    m_cellFormat.setChanged(false);
                    //Update the cell format to apply
                    CellFormat cf = getTheCellFormat();
                    // Equal to the last combination keeps m_frmOld for reuse. Otherwise the cache
                    // is searched; a miss gives null, so setCellFormat applies the format and
                    // caches the new result.
                    if (!cf.equals(m_cfLast))
                        m_frmOld = findSSFormat(cf);
                    setCellFormat(cf, row1, col1, row2, col2);
                    m_cfOldCell = copyCellFormat(cellChanged, m_cellFormat, m_cfOldCell);
                    m_cfOldRow = copyCellFormat(rowChanged, m_rowFormat, m_cfOldRow);
                    m_cfOldRange = copyCellFormat(rangeChanged, m_rangeFormat, m_cfOldRange);
                }
            }
            // Only one level applies: cell-level conditional formats win over row-level, which win
            // over range-level, and each is set on the current cell only.
            if (m_numCellCFUsed != 0)
            {
                ConditionalFormat[] cf = new ConditionalFormat[m_numCellCFUsed];

                for (int i = 0; i < m_numCellCFUsed; i++)
                    cf[i] = m_cellCF[i];
                TArea[] ranges = new TArea[1];
                ranges[0] = new TArea(row1, col1);
                m_sheetImpl.setConditionalFormats(cf, ranges);

            }
            else if (m_numRowCFUsed != 0)
            {
                ConditionalFormat[] cf = new ConditionalFormat[m_numRowCFUsed];
                for (int i = 0; i < m_numRowCFUsed; i++)
                    cf[i] = m_rowCF[i];
                TArea[] ranges = new TArea[1];
                ranges[0] = new TArea(row1, col1);
                m_sheetImpl.setConditionalFormats(cf, ranges);
            }
            else if (m_numRangeCFUsed != 0)
            {
                ConditionalFormat[] cf = new ConditionalFormat[m_numRangeCFUsed];
                for (int i = 0; i < m_numRangeCFUsed; i++)
                    cf[i] = m_rangeCF[i];
                TArea[] ranges = new TArea[1];
                ranges[0] = new TArea(row1, col1);
                m_sheetImpl.setConditionalFormats(cf, ranges);
            }
        }
    }

    /**
     * Holds at most 100 entries, dropping the oldest first.
     */
    private void addCacheFormat(CellFormat cf, Format frm)
    {
        if (m_vctCacheFormats == null)
            m_vctCacheFormats = new Vector();
        else if (m_vctCacheFormats.size() >= 100)
            m_vctCacheFormats.removeElementAt(0);
        m_vctCacheFormats.addElement(new CacheFormat(cf, frm));
    }

    /**
     * Searches newest first, since recently used combinations are the likeliest to repeat.
     */
    private Format findSSFormat(CellFormat cf)
    {
        if (m_vctCacheFormats != null)
        {
            for (int i = m_vctCacheFormats.size() - 1; i >= 0; i--)
            {
                CacheFormat cacheFrm = (CacheFormat)m_vctCacheFormats.elementAt(i);
                if (cacheFrm.equals(cf))
                    return cacheFrm.getSSFormat();
            }
        }

        return null;
    }

    /**
     * Done under the book lock: marks the book dirty and invalidates all calculated data
     * extensions.
     */
    protected void setModified()
    {
        m_bookImpl.getLock();
        try
        {
            m_bookImpl.modified(true);
            m_bookImpl.getCalcEngine().invalidateAllDataExtensions();
        }
        finally
        {
            m_bookImpl.releaseLock();
        }
    }

    private static com.f1j.util.Array initFields(com.f1j.util.Array field, Class cl) {
        if (field == null)
            field = new com.f1j.util.Array(cl);
        else
            field.clear();
        return field;
    }

    private static StringArray initFields(StringArray field) {
        if (field == null)
            field = new StringArray(null, false, false, true);
        else
            field.clear();
        return field;
    }

    /**
     * Field classes are resolved once and kept in static fields. Each list is created on first use
     * and emptied after that; the add methods need this call first.
     */
    public void initFields() {
        m_arrSelectedFields = initFields( m_arrSelectedFields, dataRangeFieldClass == null ?
            (dataRangeFieldClass = classForName("com.f1j.data.DataRangeField")) :
            dataRangeFieldClass);

        m_saGroupedFields = initFields( m_saGroupedFields );

        m_arrSortedFields = initFields( m_arrSortedFields, dataRangeSortedFieldClass == null ?
            (dataRangeSortedFieldClass = classForName("com.f1j.data.DataRangeSortedField")) :
            dataRangeSortedFieldClass);


        m_strFieldLayout = null;

        m_strFieldLayout = null ;
    }

    /**
     * Empties the lists, then drops them, so hasFields reports false and the getters return null.
     */
    public void clearFields() {
        initFields();

        m_arrSelectedFields = null;
        m_saGroupedFields = null;
        m_arrSortedFields = null;
    }

    public boolean hasFields() {
        return m_arrSelectedFields != null && m_arrSelectedFields.getSize() > 0;
    }

    public void addSelectedField(String fieldName, String tableName,
            String dataType, String format, int align, String alias) {
        DataRangeField drf = new DataRangeField(fieldName, tableName,
                dataType, format, align, alias);
        m_arrSelectedFields.add(drf);
    }

    /**
     * Returns null, not an empty array, when fields were never initialised or were cleared.
     */
    public DataRangeField[] getSelectedFields() {
        DataRangeField[] drf = null;
        if (m_arrSelectedFields != null) {
            drf = new DataRangeField[m_arrSelectedFields.getSize()];
            for (int i = 0; i < drf.length; i++) {
                drf[i] = (DataRangeField) m_arrSelectedFields.getObject(i);
            }
        }
        return drf;
    }

    public String[] getGroupedFields() {
        return m_saGroupedFields == null ? null : m_saGroupedFields.getArray();
    }

    public void addGroupedField(String fieldName) {
        m_saGroupedFields.add(fieldName);
    }

    public DataRangeSortedField[] getSortedFields() {
        DataRangeSortedField[] drsf = null;
        if (m_arrSortedFields != null) {
            drsf = new DataRangeSortedField[m_arrSortedFields.getSize()];
            for (int i = 0; i < drsf.length; i++) {
                drsf[i] = (DataRangeSortedField) m_arrSortedFields.getObject(i);
            }
        }
        return drsf;
    }

    public void addSortedField(String fieldName, int aOrD) {
        DataRangeSortedField drsf = new DataRangeSortedField(fieldName, aOrD);
        m_arrSortedFields.add(drsf);
    }

    public String getFieldLayout() {
        return m_strFieldLayout;
    }

    public String getFieldStyle() {
        return m_strFieldStyle;
    }

    public void setFieldLayout(String tableFields) {
        this.m_strFieldLayout = tableFields;
    }

    public void setFieldStyle(String fieldStyle) {
        this.m_strFieldStyle = fieldStyle;
    }

    public void setSummaryDetail(boolean summaryDetail) {
        m_bSummaryDetail = summaryDetail;
    }

    public boolean isSummaryDetail() {
        return m_bSummaryDetail;
    }

    public void setResetAutoColumnWidthsAfterFirstRefresh(boolean value) {
        m_bResetAutoColumnWidthsAfterFirstRefresh = value;

    }


    public boolean isResetAutoColumnWidthsAfterFirstRefresh() {
        return m_bResetAutoColumnWidthsAfterFirstRefresh;
    }

    protected void onAdded()
    {
        // Registering and dropping the anchor keeps the range's position tied to sheet edits only
        // while it belongs to a collection.
        addAnchor(false);
    }

    protected void onDeleted() throws F1Exception
    {
        deleteAnchor(false);
    }

    public void invokeRunMode() {
    }

    public void invokeDesignMode() {
    }

    /**
     * For a range not bound to its anchor, the book's defined name with this range's name is
     * evaluated on this sheet and its area becomes the range; without such a name, only the cursor
     * resets. Bound ranges just reset the cursor. The book lock is held during evaluation.
     */
    public void update() throws F1Exception {
        // Update the TArea so that it is a current range
        if (!m_bGetRangeFromAnchor) {
            m_bookImpl.getLock();

            try {
                TArea range = new TArea();

                com.f1j.ss.DefinedName dataRange = m_bookImpl.findDefinedName(getName(), m_sheetImpl);

                if (dataRange != null && dataRange.getFormula() != null) {
                    CalcValue cv = m_bookImpl.getCalcEngine().evaluate(dataRange.getFormula(), m_sheetImpl, 0, 0, false);
                    range.set(cv.getRow1(), cv.getCol1(), cv.getRow2(), cv.getCol2());
                    updateRangeSize(range);
                } else {
                    m_sizerator.reset();
                }
            } finally {
                m_bookImpl.releaseLock();
            }
        } else {
            m_sizerator.reset();
        }
    }

    public void write( BifBookWriter writer ) throws Exception {
        writeRange( writer );
    }

    private static final int
        XL_DATARANGE_BIND_TO_CELL = 0x0800;

    /**
     * Packs settings the way the reading constructor unpacks them. Insert mode keeps 3 bits and
     * formatting mode keeps 3 bits. For example, field names on, insert mode 2 and formatting mode
     * 5 give 1 | 0x20 | 0x280 | 0x800 = 0x0AA1.
     */
    protected void writeRange( BifBookWriter biff ) throws Exception {
        int ver = 0;

        if( m_includeFieldNames )
            ver |= 1;

        if( m_includeRowNumbers )
            ver |= 2;

        if( m_fillDownFormulasAdjacentToRange )
            ver |= 4;

        if( m_adjustColumnWidth )
            ver |= 8;

        ver |= (m_insertMode << 4) & 0x0070;
        ver |= (m_cellFormattingMode << 7) & 0x0380;

        if( m_bResetAutoColumnWidthsAfterFirstRefresh )
            ver |= 0x0400;

        // Written on every save, so saved files always carry all four bounds from the anchor.
        ver |= XL_DATARANGE_BIND_TO_CELL;

        biff.putInt( ver );

        // The bounds of the range, taken from the anchor
        Anchor anchor = getAnchor();
        biff.putInt( anchor.getRow1() );
        biff.putInt( anchor.getCol1() );
        biff.putInt( anchor.getRow2() );
        biff.putInt( anchor.getCol2() );

        // Write out the name of the query and the name of the data source
        String queryName = hasQuery()
            ? getQuery().getName()
            : null;
        String dataSourceName = hasQuery()
            ? getQuery().getDataSource().getName()
            : null;

        biff.writeString( getName() );
        biff.writeString( queryName );
        biff.writeString( dataSourceName );
    }

    /**
     * Source type 2 stores the document's path and omits the content flag; other types store the
     * document text, and type 3 also sets the template flag. The payload is UTF-8 bytes with a
     * length prefix.
     */
    public void writeXSLT( BifBookWriter biff, short recID )
        throws Exception
    {
        short nml = 0;

        short xslType = m_xsltDocument.getSourceType();
        boolean isXslFile = (xslType == 2);
        if (!isXslFile)
            nml |= XslFlags.XSL_CONTENT_TYPE_DOCUMENT;

        if (xslType == 3)
            nml |= XslFlags.XSL_SOURCE_TYPE_TEMPLATE;

        // Save the document as UTF-8.
        nml |= XslFlags.XSL_DOCUMENT_UTF8;

        biff.start( recID);
        biff.putShort( nml );
        biff.writeString( getName() );
        byte[] buf = isXslFile ? m_xsltDocument.getDocumentPath().getBytes("UTF-8") : m_xsltDocument.getDocument().toString().getBytes("UTF-8");
        biff.putInt(buf.length);
        biff.put(buf);
        biff.write();
    }

    public void setCalcExtensionsAsUsed ()
    {
    }


    public void insertRowPageBreak()
    {
        // Adds a row break at the cursor's current row.
        m_sheetImpl.getPrintInfo().getRowBreaks().add(getCurrentRow());
    }

    public short getType() { return 0; }

    public String toString() {
        return m_name + ": " + getRange();
    }

    protected AreaAnchorEx getAnchor() {
        return m_anchor;
    }

    /**
     * Called when range is offset by insert rows/cols; override to offset any dependent DL-calculated variables, which are not stored in the anchor!
     * @param rows
     * @param cols
     */
    protected void onAnchorOffset(int rows, int cols){}

    /**
     * @see com.f1j.data.query.QueryListener#onBeforeOpen()
     *
     * Create and add the result listener that fills this range.
     */
    public void onBeforeOpen(QueryContext context) throws F1Exception
    {
		// Forward all valid cells to us
		if ( (getCellFormattingMode() != 5) && (getQuery().getDataHandlerType() != Handler.kXML)
				&& ((getXSLTDocument() == null) || (getXSLTDocument().getSourceType() == 0))) {
            context.addResultListener(new BasicRangeAdapter(this), getSortingModelInfo());
        }
        else {
            DrmlProcessor p = new DrmlProcessor(this);

            if ( getXSLTDocument().getSourceType() == 0 ) {
                // Check to see if it sends us text or a DOM. Handle it appropriately
                if( context.isResultListenerSupported( p.getTextListener() )) {
                    context.addResultListener( p.getTextListener(), getSortingModelInfo() );
                } else if ( context.isResultListenerSupported( p.getDomListener() ) ) {
                    context.addResultListener( p.getDomListener(), getSortingModelInfo() );
                } else {
                    // Forward all valid cells to us
                    context.addResultListener(new BasicRangeAdapter(this), getSortingModelInfo());
                }
            } else {
                // Transformer
                Transformer t = new Transformer(this);

                // the transformer output is consumed as a DOM
                t.addListener(p.getDomListener());

                if( getQuery().getResultType().isRowSourceType() )
                {
                    // must generate RSML document
                    RsmlGenerator xsg = createRsmlGenerator();

                    xsg.addListener( t.getTextListener() );

                    context.addResultListener( xsg.getRowListener(), getSortingModelInfo() );
                }
                else
                {
                    if( context.isResultListenerSupported( t.getTextListener() ) ) {
                        context.addResultListener( t.getTextListener(), getSortingModelInfo() );
                    } else {
                        context.addResultListener( t.getDomListener(), getSortingModelInfo() );
                    }
                }
            }
        }
        invokeRunMode();
    }

    public void onAfterOpen() {}

    /**
     * Assign a grouping model info object corresponding to the data query.
     */
    public void onMetadata()
    {
        try
        {
            setQuery( getQuery() );
        }
        catch (F1Exception e2)
        {
            // ignore
        }

    }

    public void onBeforeClose() {}

    public void onAfterClose() {}

    public void onOpenFailed() {}

    public void onCloseFailed() {}

    /**
     * Sends the query's result to the stream as pretty-printed RSML. Only row-source results are
     * allowed; anything else throws error 105. The refresh drives the local listener below and
     * never touches cells of this range.
     */
    public synchronized void exportRSML( final OutputStream os )
        throws Exception
    {
        // Serves both as the query listener passed to refresh and as the text sink of the
        // generator it creates, so generated text flows straight to the stream.
        class ExportRSMLGenerator extends ListenerMediator implements QueryListener, TextListener {

            private TextSource m_textSrc;
            private final OutputStream m_os;

            RsmlGenerator m_rsmlGenerator;


            ExportRSMLGenerator( OutputStream _os ) {

                super( null );

                m_os = _os;
            }

            public EventListener getListener() {
                return this;
            }

            /**
             * Creates the generator with this object as its text listener, subscribes its row
             * listener, and pushes metadata at once in case the query will not report it later.
             */
            public void onBeforeOpen(QueryContext context) throws UnsupportedListenerException {

                m_rsmlGenerator = DataRangeImpl.this.createRsmlGenerator();

                m_rsmlGenerator.setPretty(true);

                m_rsmlGenerator.addListener( this );

                context.addResultListener(m_rsmlGenerator.getRowListener(), DataRangeImpl.this.getSortingModelInfo());

                // Process the meta data if it hasn't already been done
                onMetadata();
            }

            public void onAfterOpen() {

            }

            /**
             * Metadata errors are swallowed, leaving the generator without metadata.
             */
            public void onMetadata() {

                try {

                    m_rsmlGenerator.setMetaData( DataRangeImpl.this.getQuery().getMetaData( true ) );
                }
                catch( Exception e ) {

                    // Do nothing
                }
            }

            public void onBeforeClose() { }

            public void onAfterClose() { }

            public void onOpenFailed() { }

            public void onCloseFailed() { }

            /**
             * Each text event is written immediately; an IOException is dropped.
             */
            public void onText(TextSource textSrc) {
                m_textSrc = textSrc;
                try {
                    write();
                }
                catch( IOException e ) {
                    // do nothing since we don't know how to handle this
                }
            }

            private void write() throws IOException {
                char[] buffer = m_textSrc.getChars();
                if (buffer != null) {
                    for( int i = 0; i < buffer.length; i++ )
                        m_os.write( buffer[ i ] );
                }
            }
        }

        DataQuery query = getQuery();

        if( query.getResultType().isRowSourceType() ) {
            ExportRSMLGenerator rsmlGenerator = new ExportRSMLGenerator( os );
            query.refresh( rsmlGenerator );
        }
        else
            throw new F1Exception( (short) 105 );
    }

    /**
     * True when rng touches this range but is not fully inside it. Range A1:C3 and rng B2:D4
     * intersect without containment, so the result is true.
     */
    public boolean isOverAnyBoundary(TAreaConst rng)
    {
        boolean bOverlap,bContain;
        bOverlap = intersects(rng);
        bContain = getRange().contains(rng);

        bOverlap = bOverlap && !bContain;

        return bOverlap;
    }

    public boolean isUserSpecifiedXsl ()
    {
        return true;
    }

    /**
     * Returns the grouping field index corresponding to the key name.
     * If not found returns -1.
     */
    public int getMetaDataGroupIndex( String keyName ) {

        // Scans from the last group down, so when key names repeat, the highest index wins; -1
        // when none match.
        int retVal = -1;

        GroupingModelInfo groupingModelInfo = getGroupingModelInfo();
        for (int i = groupingModelInfo.getGroupCount() - 1; i >= 0; i--) {
           if (groupingModelInfo.getGroupInfo(i).getKeyName().equals(keyName))
           {
            retVal = i;
            break;
           }
        }

        return retVal;
    }

    // Looks up a class by name, turning a missing class into a NoClassDefFoundError
    static Class classForName( String className ) {
        try {
            return Class.forName( className );
        }
        catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
    static Class dataRangeFieldClass;
    static Class dataRangeSortedFieldClass;

    /**
     * Binds the range to the sheet: moves, deaths, copies and edit checks on this area are
     * forwarded to the outer range.
     */
    private final class DataRangeAnchor extends AreaAnchorEx {

        protected DataRangeAnchor(DataRangeAnchor source, CopyInfo info) {
            super(source, info);
        }

        private DataRangeAnchor(int row1, int col1, int row2, int col2) {
            super(DataRangeImpl.this.m_sheetImpl, row1, col1, row2, col2, Anchor.eDataRange, 16);
        }

        private DataRangeImpl getDataRangeImpl() {
            return DataRangeImpl.this;
        }

        /**
         * Copying the anchor creates a whole new range and returns that range's anchor.
         */
        public Mutable newInstance(CopyInfo info) {
            return ((DataRangeImpl) DataRangeImpl.this.newInstance(info)).getAnchor();
        }

        /**
         * Copies the outer range's state from the source range, adds it to the destination sheet's
         * collection, then copies the area values.
         */
        public void copy(Const c, CopyInfo info) {
            com.f1j.ss.CopyInfo ssInfo = (com.f1j.ss.CopyInfo) info;
            DataRangeAnchor source = (DataRangeAnchor) c;
            DataRangeImpl.this.copy(source.getDataRangeImpl(), info);
            ((DataRangeCollectionImpl) ssInfo.getDstSheet().getDataRangeCollection()).add(DataRangeImpl.this);
            super.copy(c, info);
        }

        /**
         * Copies only the area, without going through the outer range; sharedCopy relies on this.
         */
        public void copyAreaAnchorValues(Const c, CopyInfo info) {
            super.copy(c, info);
        }

        /**
         * After shifting, the outer range may adjust values kept outside the anchor.
         */
        public void offset(int rows, int cols) {
            super.offset(rows, cols);
            DataRangeImpl.this.onAnchorOffset(rows, cols);
        }

        /**
         * Removes the range from its sheet when the anchor's cells are deleted; errors are
         * ignored.
         */
        public void onDie() {
            try {
                DataRangeImpl.this.m_sheetImpl.getDataRangeCollection().delete(DataRangeImpl.this);
            } catch (F1Exception e) {}
        }

        /**
         * Copies with cells only for copy type 7 in report design mode or during a callback;
         * diesWithCells uses the same rule.
         */
        public boolean copiesWithCells(short type) {
            BookImpl book = DataRangeImpl.this.getBook();
            return type == 7 && (book.isReportModeDesign() || book.isDoingCallback());
        }

        /**
         * Any array formula placed over the range is refused.
         */
        public void checkNewArrayFormula(int row1, int col1, int row2, int col2) throws DataConflictException {
            throw new DataConflictException();
        }

        public boolean diesWithCells(short type) {
            BookImpl book = DataRangeImpl.this.getBook();
            return type == 7 && (book.isReportModeDesign() || book.isDoingCallback());
        }

        protected void onChanged() {
            super.onChanged();
            DataRangeImpl.this.onChanged();
        }

        /**
         * Undo keeps this anchor; other copies look up the range of the same name on the
         * destination sheet, which must exist there.
         */
        public Anchor getClonedAnchor(CopyInfo info) {
            if (info.isUndo())
                return this;
            return ((DataRangeImpl) ((com.f1j.ss.CopyInfo) info).getDstSheet().getDataRangeCollection()
                    .find(DataRangeImpl.this.getName())).getAnchor();
        }

        /**
         * Any shearing edit that cuts the range is refused.
         */
        public void checkShear(Anchor.Params params) throws DataConflictException {
            throw new DataConflictException(DataConflictException.ePlacementCollision);
        }

        /**
         * Applies to moves that are not inserts or deletes, and to copies. Same-sheet operations
         * whose source or destination overlaps the range are refused as partial changes, and so is
         * any source area that fully contains another data range.
         */
        public void checkPartialChange(Anchor.Params params) throws DataConflictException {
            if (params.isMove() && !params.isInsertOrDelete() || params.isCopy()) {
                if (params.getSheet() == params.getDstSheet()
                        && (params.srcOverlaps(getRangeDirect()) || params.dstOverlaps(getRangeDirect())))
                    throw new DataConflictException(DataConflictException.ePartialChange);
                if (srcContainsAnyReportRange(params))
                    throw new DataConflictException(DataConflictException.ePlacementCollision);
            }
        }

        // True if the source area fully contains another data range of the sheet
        private boolean srcContainsAnyReportRange(Anchor.Params params) {
            DataRange[] ranges = params.getSheet().getDataRangeCollection()
                    .find(params.getRow1(), params.getCol1(), params.getRow2(), params.getCol2());
            boolean found = false;
            if (ranges != null && ranges.length > 0) {
                TArea area = new TArea(params.getRow1(), params.getCol1(), params.getRow2(), params.getCol2());
                for (int i = 0; !found && i < ranges.length; i++) {
                    DataRange range = ranges[i];
                    TArea rangeArea = range.getRange().getRangeDirect();
                    found = range != DataRangeImpl.this && area.contains(rangeArea);
                }
            }
            return found;
        }
    }

    /**
     * Collects names during a fill keyed by name, so a repeated name updates one entry; set()
     * writes them all to the book at endRange.
     */
    public static class DefinedNames extends SharedObj {
        final Hashtable m_definedNames;

        final BookImpl m_bookImpl;
        private final DataRangeImpl dataRange;

        protected DefinedNames(DataRangeImpl dataRange, DefinedNames source, CopyInfo info) {
            super(source, info);
            this.dataRange = dataRange;

            m_bookImpl = (BookImpl) Helpers.getDstCopy(source.m_bookImpl, info);
            m_definedNames = Helpers.clone(source.m_definedNames, info);
        }

        public DefinedNames(DataRangeImpl dataRange, BookImpl bookImpl) {
            this.dataRange = dataRange;
            m_definedNames = new Hashtable();
            m_bookImpl = bookImpl;
        }

        /**
         * Holds either a literal value or a cell region, never both in use; m_forceSheetLevel
         * makes set() scope a name without a sheet prefix to the range's sheet.
         */
        public class DefinedName extends Obj {
            private boolean m_forceSheetLevel = true;

            /** Defined Name */
            private String m_name;

            /** Value */
            private String m_value;

            /** Region */
            private Region m_region;

            /** Column absolute */
            private boolean m_columnAbsolute;

            /** Row absolute */
            private boolean m_rowAbsolute;

            /** Starting row */
            private int m_startRow;

            /** Starting column */
            private int m_startColumn;

            public DefinedName()
            {
            }

            protected DefinedName(DefinedName source, CopyInfo info) {
                super(source, info);
            }

            public DefinedName(String name, String value)
            {
                m_name = name;
                m_value = value;
            }

            public DefinedName(String name, Region region)
            {
                m_name = name;
                m_region = region;
                m_columnAbsolute = true;
                m_rowAbsolute = true;
                m_forceSheetLevel = false;
            }

            public DefinedName(String name, int row, int col, boolean rowAbsolute, boolean columnAbsolute
                    , boolean forceSheetLevel)
            {
                m_name = name;
                m_region = new Region();
                m_region.add(row, col, row , col);
                m_columnAbsolute = columnAbsolute;
                m_rowAbsolute = rowAbsolute;
                m_forceSheetLevel = forceSheetLevel;
                m_startRow = row;
                m_startColumn = col;
            }

            /**
             * Drops any sheet prefix: "Data!Total" gives "Total".
             */
            private String getName() {
                String name = m_name;
                int spot = m_name.indexOf('!');
                if (spot != -1)
                    name = m_name.substring(spot + 1);
                return name;
            }

            /**
             * Null when the name has no "!" prefix; otherwise the prefix names the sheet in the
             * book.
             */
            private SheetImpl getSheet() {
                SheetImpl sheet = null;
                int spot = m_name.indexOf('!');

                if (spot != -1)
                    sheet = (SheetImpl) DefinedNames.this.m_bookImpl.getSheet(m_name.substring(0, spot));

                return sheet;
            }

            public Mutable newInstance(CopyInfo info)
            {
                DefinedNames manager = (DefinedNames) DefinedNames.this.getDstCopy(info);
                return manager.new DefinedName(this, info);
            }

            public void copy(Const c, CopyInfo info)
            {
                DefinedName source = (DefinedName) c;

                m_name = source.m_name;
                m_value = source.m_value;
                m_region = (Region) Helpers.clone(source.m_region, info);
                m_columnAbsolute = source.m_columnAbsolute;
                m_rowAbsolute = source.m_rowAbsolute;
                m_startRow = source.m_startRow;
                m_startColumn = source.m_startColumn;

                super.copy(c, info);
            }

            /**
             * A literal value wins; otherwise the region is rendered as text relative to the owner
             * sheet with the stored absolute flags.
             */
            public String getValue(SheetImpl cOwnerSheet)
            {
                String sValue;

                if (m_value != null)
                    sValue = m_value;
                else
                {
                    BasicLocaleInfo gbli = cOwnerSheet.getGroup().getBasicLocaleInfo(
                            536870912);
                    sValue = m_region.areasToText(gbli, m_rowAbsolute, m_columnAbsolute,
                            cOwnerSheet,null).toString();
                }

                return sValue;
            }
        }

        public Mutable sharedNewInstance(CopyInfo info) {
            DataRangeImpl dst = (DataRangeImpl) dataRange.getDstCopy(info);
            return new DefinedNames( dst, this, info);
        }

        public void sharedCopy(Const src, CopyInfo info) {
            super.sharedCopy(src, info);
        }

        /**
         * A literal replaces a region-based entry; an existing literal just gets the new text.
         */
        public void setValueName(String definedName, String refersTo) {
            DefinedName definition = (DefinedName) m_definedNames.get(definedName);
            if ( definition == null || definition.m_region != null ) {
                m_definedNames.put(definedName, new DefinedName(definedName, refersTo));
            } else {
                definition.m_value = refersTo;
            }
        }

        /**
         * Only adds; an existing entry or a null region leaves the table unchanged.
         */
        public void setVirtualDefinedName(String name, Region region) {
            DefinedName definition = (DefinedName) m_definedNames.get(name);
            if ( definition == null && region != null )
                m_definedNames.put(name, new DefinedName(name, region));
        }

        public void updateRowName(String definedName, int row, int col) {
            DefinedName definition = (DefinedName) m_definedNames.get(definedName);
            // New entries and entries holding a literal are replaced by the row at column 0, row
            // absolute, column relative and sheet scoped; otherwise the row is merged into the
            // region.
            if ( definition == null || definition.m_value != null) {
                m_definedNames.put(definedName, new DefinedName(definedName, row, 0, true, false, true));
            } else {
                definition.m_region.add(row, 0, Region.Coalesce.YES);
            }
        }

        /**
         * Row-absolute names store the actual row and every call adds (row, col). Otherwise the
         * region is stored at row 0 and is extended only when the current row equals the stored
         * start row. Literal entries are replaced.
         */
        public void updateCellName(String definedName, int row, int col, boolean bRowAbsolute, boolean sheetScope) {
            DefinedName definition = (DefinedName) m_definedNames.get(definedName);
            int startRow = 0;
            if (bRowAbsolute)
                startRow = row;
            if ( definition == null || definition.m_value != null) {
                m_definedNames.put(definedName, new DefinedName(definedName, startRow, col, bRowAbsolute, true, sheetScope));
            } else {
                if (row == definition.m_startRow || bRowAbsolute) {
                    definition.m_region.add(startRow, col, Region.Coalesce.YES);
                }
            }
        }

        /**
         * Each name is scoped by its prefix, or to this range's sheet when forced, written to the
         * book, then tagged with this range's name so deleteOldDefinedNames can remove it on the
         * next refresh. A failing name is skipped.
         */
        public void set() {
            java.util.Enumeration i = m_definedNames.elements();
            while (i.hasMoreElements()) {
                DefinedName mn = (DefinedName) i.nextElement();

                try {

                    SheetImpl sheet = mn.getSheet();

                    if( sheet == null && mn.m_forceSheetLevel )
                        sheet = dataRange.m_sheetImpl;

                    String dn = sheet != null
                        ? sheet.getName() + '!' + mn.getName()
                        : mn.getName();

                    String value = mn.getValue(dataRange.m_sheetImpl);

                    m_bookImpl.setDefinedName(dn, value, 0, 0);

                    com.f1j.ss.DefinedName mnReal = m_bookImpl.findDefinedName(mn.getName(), sheet);
                    if (mnReal != null) {
                        mnReal.setDataRange(dataRange.getName());
                    }
                }
                catch (F1Exception e) {
                    // Ignore the exception for now
                }
            }
        }
    }

    /**
     * m_range is the area written so far and m_allocatedRange the sheet area reserved, which is at
     * least as large; the cursor is m_range's top-left plus the row and column offsets.
     */
    public class DataRangeSizerator extends Obj {
        /**
         * Starts as (-1,-1) until the constructor or reset sets real bounds.
         */
        private TArea m_allocatedRange = new TArea(-1, -1);

        /** The range of the data currently inserted, this does not consider field names */
        private TArea m_range = new TArea(-1, -1);
        private int m_rowOffset;
        private int m_columnOffset;

        /** The number of columns to advance when calling getNextEmptyCell used when multiple
         * columns are spanned when calling startCell and endCell
         */
        private int m_columnAdvance;

        /** Determines if this is the first row or column */
        private boolean m_bFirstRow = true;
        private boolean m_bFirstColumn = true;

        protected DataRangeSizerator(DataRangeSizerator sizerator,
                CopyInfo info) {
            super(sizerator, info);
        }

        public DataRangeSizerator(int startRow, int startCol, int endRow, int endCol)
        {
            m_range.set(startRow, startCol, endRow, endCol);
            m_allocatedRange.copy(m_range);
        }

        public Mutable newInstance(CopyInfo info) {
            DataRangeImpl dataRange = (DataRangeImpl) DataRangeImpl.this.getDstCopy(info);
            return dataRange.new DataRangeSizerator(this, info);
        }

        public void copy(Const c, CopyInfo info) {
            DataRangeSizerator srcSizerator = (DataRangeSizerator) c;
            m_allocatedRange.copy(srcSizerator.m_allocatedRange);
            m_range.copy(srcSizerator.m_range);
            m_rowOffset = srcSizerator.m_rowOffset;
            m_columnOffset = srcSizerator.m_columnOffset;
            m_columnAdvance = srcSizerator.m_columnAdvance;
            m_bFirstRow = srcSizerator.m_bFirstRow;
            m_bFirstColumn = srcSizerator.m_bFirstColumn;

            super.copy(c, info);
        }

        public int getCurrentRow()
        {
            return m_range.getRow1() + m_rowOffset;
        }

        public int getCurrentColumn()
        {
            return m_range.getCol1() + m_columnOffset;
        }

        /**
         * The row counts as reserved only if all of the data columns on it lie in the reserved
         * area.
         */
        private boolean isRowAllocated(int row) {
            if (m_allocatedRange.contains(row, m_range.getCol1(), row,
                    m_range.getCol2()))
                return true;
            return false;
        }

        private boolean areCellsAllocated(int col, int numCols)
        {
            int row = getCurrentRow();

            if (m_allocatedRange.contains(row, col, row, col + numCols - 1))
                return true;
            return false;
        }

        /**
         * Clears levels and collapse flags together so reused or removed rows carry no stale
         * outline.
         */
        private void clearRowOutlines(int startRow, int endRow) throws F1Exception
        {
            DataRangeImpl.this.m_sheetImpl.setRowOutlineLevel(startRow, endRow, 0, false);
            for (int row = startRow; row <= endRow; row++)
                DataRangeImpl.this.m_sheetImpl.setRowOutlineCollapsed(row, false);
        }


        private void clearColumnOutlines(int startCol, int endCol) throws F1Exception
        {
            DataRangeImpl.this.m_sheetImpl.setColOutlineLevel( startCol, endCol, 0, false  );
            for ( int col = startCol; col <= endCol; col++ )
                DataRangeImpl.this.m_sheetImpl.setColOutlineCollapsed( col, false );
        }
        /**
         * An empty range without field names collapses to its first row. Reserved columns to the
         * right of the data are removed, shifting only in insert mode 1. Reserved rows below are
         * removed including the adjacent formula columns, shifting in modes 1 and 2; mode 2
         * deletes whole rows. Finally the reservation shrinks to the data.
         */
        public void compact() throws F1Exception
        {
            // If there is no data then delete the range adjacent field information
            if (isEmpty() && !DataRangeImpl.this.m_includeFieldNames)
                m_range.set(m_range.getRow1(), m_range.getCol1(), m_range.getRow1(), m_range.getCol2());

            if (m_range.getCol2() < m_allocatedRange.getCol2()) {
                clearColumnOutlines( m_range.getCol2() + 1, m_allocatedRange.getCol2() );
                DataRangeImpl.this.deleteRange(m_range.getRow1(), m_range.getCol2() + 1, m_allocatedRange.getRow2(), m_allocatedRange.getCol2(), DataRangeImpl.this.m_insertMode == 1, (short) 1);
            }

            if (m_range.getRow2() < m_allocatedRange.getRow2()) {
                clearRowOutlines( m_range.getRow2()+1, m_allocatedRange.getRow2() );
                DataRangeImpl.this.deleteRange(m_range.getRow2() + 1, m_range.getCol1(), m_allocatedRange.getRow2(), m_range.getCol2() + DataRangeImpl.this.m_depthOfFormulasAdjacentToRange, DataRangeImpl.this.m_insertMode == 2 || DataRangeImpl.this.m_insertMode == 1, (DataRangeImpl.this.m_insertMode == 2) ? (short) 3 : (short) 2);
            }
            m_allocatedRange.copy(m_range);
        }

        /**
         * Reserves rows ahead without moving the cursor.
         */
        public void allocate(int numNewRows) throws F1Exception {
            while (numNewRows-- > 0)
                newRow(false);
        }

        public void newRow() throws F1Exception
        {
            newRow( true );
        }

        /**
         * The first call targets the start row, later calls the next row. An unreserved row
         * triggers growth: mode 3 only checks locks, other modes reserve a block sized by the
         * current reservation and kept between 64 and 8192 rows. For example, 10 reserved rows
         * give 64 and 20000 give 8192. Mode 1 shifts cells down in the columns used, other modes
         * insert whole rows, and conditional formats are removed from the new block.
         */
        private void newRow(boolean updateRange) throws AccessDeniedException, com.f1j.ss.DataConflictException, InvalidArgumentException, F1Exception
        {
            int row = m_bFirstRow ? getCurrentRow() : getCurrentRow() + 1;

            if (!isRowAllocated(row))
            {
                int col1 = m_range.getCol1();
                int col2 = m_range.getCol2() + DataRangeImpl.this.m_depthOfFormulasAdjacentToRange;

                if (DataRangeImpl.this.m_insertMode == 3)
                    DataRangeImpl.this.m_sheetImpl.checkLocked(row, col1, row, col2, (short)6);
                else
                {
                    // Grow by the current size, kept between 64 and 8192 rows
                    int numRows = m_allocatedRange.getNrRows();
                    int size = (numRows < 64) ? 64 : (numRows > 8192) ? 8192 : numRows;
                    int dir = (DataRangeImpl.this.m_insertMode == 1) ? 2 : 3;
                    DataRangeImpl.this.appendRange(row, col1, row + size - 1, col2, dir, (short) 32);
                    TArea cf = new TArea(row, col1, row + size - 1, col2);
                    DataRangeImpl.this.m_sheetImpl.removeConditionalFormats(cf);
                    m_allocatedRange.setRow2(m_allocatedRange.getRow2() + size);
                }
            }
            clearRowOutlines( row, row );
            if (updateRange) {
                // The first row resets the width so newCells rebuilds it from the cells actually
                // written.
                if (m_bFirstRow)
                    m_range.setCol2(m_range.getCol1());

                if (!m_bFirstRow)
                    m_rowOffset++;

                m_range.setRow2(getCurrentRow());
                m_bFirstRow = false;
                m_columnOffset = 0;
                m_columnAdvance = 0;
                m_bFirstColumn = true;
            }
        }

        /**
         * Reserves columns when the span reaches past the reservation, appending to the right and
         * formatting the new cells as General. With data starting at column 2, a first cell of
         * colspan 1 ends at column 2; at offset 2 (column 4), a colspan-2 cell needs columns 5 and
         * 6, so col2 = 4 + 2 = 6.
         */
        public void newCells(int colspan) throws AccessDeniedException, com.f1j.ss.DataConflictException, InvalidArgumentException, F1Exception
        {
            if (!areCellsAllocated(getNextEmptyCellColumn(), colspan))
            {
                int col1 = m_allocatedRange.getCol2() + 1;
                int col2 = getCurrentColumn() + colspan - (m_bFirstColumn ? 1 : 0);
                int row1 = m_allocatedRange.getRow1(), row2 = m_allocatedRange.getRow2();

                if (DataRangeImpl.this.m_insertMode == 3)
                    DataRangeImpl.this.m_sheetImpl.checkLocked(row1, col1, row2, col2, (short)6);
                else
                {
                    DataRangeImpl.this.appendRange(row1, col1, row2, col2, 1, (short) 32);
                    CellFormat tmpCF = DataRangeImpl.this.getTempCellFormat();
                    try {
                        tmpCF.setValueFormat("General");
                    } catch (F1Exception e) {}
                    tmpCF.setCellFormats(DataRangeImpl.this.m_sheetImpl, row1, col1, row2, col2);
                    m_allocatedRange.setCol2(col2);
                }
            }

            // Moves the cursor onto the new cell, remembers the span so the next cell lands after
            // it, and widens the data area if needed.
            if (!m_bFirstColumn)
                m_columnOffset++;
            m_bFirstColumn = false;
            m_columnAdvance = colspan - 1;
            m_range.setCol2(Math.max(m_range.getCol2(), getCurrentColumn() + m_columnAdvance));
        }

        /**
         * Rebuilds from the anchor so inserts or deletes made since are respected, and returns the
         * cursor to the start.
         */
        public void reset() {
            m_range.copy(DataRangeImpl.this.getAnchor().getRangeDirect()); //Handle row/col insert/delete
            m_allocatedRange.copy(m_range);
            m_bFirstRow = true;
            m_bFirstColumn = true;
            m_rowOffset = 0;
            m_columnOffset = 0;
            m_columnAdvance = 0;
        }

        public void checkLocked(short dir) throws AccessDeniedException, com.f1j.ss.DataConflictException
        {
            DataRangeImpl.this.m_sheetImpl.checkLocked(m_range.getRow1(), m_range.getCol1(), m_range.getRow2(), m_range.getCol2(), dir);
        }

        public boolean isFirstRow() {
            return m_rowOffset == 0;
        }

        public boolean isFirstDataRow() {
            // With field names, row offset 1 is the first data row; without them, offset 0 is.
            return DataRangeImpl.this.m_includeFieldNames ? m_rowOffset == 1 : isFirstRow();
        }

        public int getCurrentDataRowNumber()
        {
            // One-based data row: with field names the header is offset 0, so offset 3 gives 3;
            // without them offset 2 gives 3.
            return m_rowOffset + (DataRangeImpl.this.m_includeFieldNames ? 0 : 1);
        }

        public SheetImpl getSheet() { return DataRangeImpl.this.m_sheetImpl; }

        public boolean isRowFull() {
            // True when the cursor is on the last data column.
            return getCurrentColumn() == m_range.getCol2();
        }

        public boolean isEmpty() {
            // True while no column beyond the first has been written and the cursor is on the
            // first row, or on the second row when field names are on.
            return m_columnOffset == 0 && (m_rowOffset == 0 || (m_rowOffset == 1 && DataRangeImpl.this.m_includeFieldNames));
        }

        public int getFirstDataRow() {
            return m_range.getRow1() + (DataRangeImpl.this.m_includeFieldNames ? 1 : 0);
        }

        public TArea getRange() {
            return (TArea) m_range.clone(DataRangeImpl.this.m_bookImpl.getNullCopyInfo());
        }

        public TArea getAllocatedRange() {
            return (TArea) m_allocatedRange.clone(DataRangeImpl.this.m_bookImpl.getNullCopyInfo());
        }

        /**
         * Moves the cells to the new top-left keeping the size, then pushes the area to the
         * anchor, which happens even when the position is unchanged. Marks the book modified.
         */
        public void move(int row1, int col1) throws F1Exception {
            int addRow = m_range.getRow2() - m_range.getRow1();
            int addCol = m_range.getCol2() - m_range.getCol1();

            DataRangeImpl.this.m_sheetImpl.getLock();
            try {
                // to set the dirty flag on the sheet
                DataRangeImpl.this.setModified();
                if (row1 != m_range.getRow1() || col1 != m_range.getCol1()) {
                    DataRangeImpl.this.m_sheetImpl.move(m_range.getRow1(),
                                    m_range.getCol1(),
                                    m_range.getRow2(),
                                    m_range.getCol2(),
                                    row1 - m_range.getRow1(),
                                    col1 - m_range.getCol1(),
                                    false, false, true, false, 0 );

                    m_range.set(row1, col1, row1 + addRow, col1 + addCol);
                }
                DataRangeImpl.this.setRange(m_range);
            } finally {
                DataRangeImpl.this.m_sheetImpl.releaseLock();
            }
        }

        /**
         * Cells move by the top-left delta only, and the new bounds are then stored as given, so
         * this can also resize.
         */
        public void move(int row1, int col1, int row2, int col2) throws F1Exception {
            DataRangeImpl.this.m_sheetImpl.getLock();
            try {
                // to set the dirty flag on the sheet
                DataRangeImpl.this.setModified();
                if (row1 != m_range.getRow1() || col1 != m_range.getCol1() || row2 != m_range.getRow2() || col2 != m_range.getCol2()) {
                    DataRangeImpl.this.m_sheetImpl.move(m_range.getRow1(),
                                   m_range.getCol1(),
                                   m_range.getRow2(),
                                   m_range.getCol2(),
                                   row1 - m_range.getRow1(),
                                   col1 - m_range.getCol1(),
                                   false, false, true, false, 0 );

                    m_range.set(row1, col1, row2, col2);
                }
                DataRangeImpl.this.setRange(m_range);
            } finally {
                DataRangeImpl.this.m_sheetImpl.releaseLock();
            }
        }

        /**
         * Also consumes any pending span advance. After a colspan-3 cell at column 4, the advance
         * of 2 moves the cursor to column 6 and the result is 7.
         */
        public int getNextEmptyCellColumn()
        {
            m_columnOffset += m_columnAdvance;
            m_columnAdvance = 0;
            return m_bFirstColumn ? getCurrentColumn() :
                    getCurrentColumn() + 1;
        }
    }

    /**
     * Collapse requests kept per row and per column during a fill; apply() writes only the
     * collapsed ones, so a false flag leaves the sheet as it is.
     */
    public static class RCCache extends SharedObj {
        Vector m_rowCache;
        Vector m_colCache;
        private final DataRangeImpl dataRange;

        protected RCCache(DataRangeImpl dataRange, RCCache source, CopyInfo info) {
            super(source, info);
            this.dataRange = dataRange;
        }

        public RCCache(DataRangeImpl dataRange) {
            this.dataRange = dataRange;
            m_rowCache = new Vector();
            m_colCache = new Vector();
        }

        public class RCInfo extends Obj {
            int m_rc;
            boolean m_collapsed;
            public RCInfo() {}
            protected RCInfo(RCInfo source, CopyInfo info) {
                super(source, info);
            }
            public Mutable newInstance(CopyInfo info) {
                RCCache cache = (RCCache) RCCache.this.getDstCopy(info);
                return cache.new RCInfo(this, info);
            }
            public void copy(Const c, CopyInfo info) {
                RCInfo source = (RCInfo) c;
                m_rc = source.m_rc;
                m_collapsed = source.m_collapsed;
                super.copy(c, info);
            }
        }

        public Mutable sharedNewInstance(CopyInfo info) {
            DataRangeImpl dst = (DataRangeImpl) dataRange.getDstCopy(info);
            return new RCCache( dst, this, info);
        }

        public void sharedCopy(Const src, CopyInfo info) {
            RCCache source = (RCCache) src;
            m_colCache = Helpers.clone(source.m_colCache, info);
            m_rowCache = Helpers.clone(source.m_rowCache, info);
            super.sharedCopy(src, info);
        }

        public void apply() throws F1Exception {
            int i;
            for (i = 0; i < m_colCache.size(); i++) {
                RCInfo info = (RCInfo) m_colCache.elementAt(i);
                if (info.m_collapsed) {
                    dataRange.m_sheetImpl.setColOutlineCollapsed(info.m_rc, true);
                }
            }

            for (i = 0; i < m_rowCache.size(); i++) {
                RCInfo info = (RCInfo) m_rowCache.elementAt(i);
                if (info.m_collapsed) {
                    dataRange.m_sheetImpl.setRowOutlineCollapsed(info.m_rc, true);
                }
            }
        }

        /**
         * Fresh vectors, so entries from the previous fill are not applied again.
         */
        public void reset() throws F1Exception {
            m_rowCache = new Vector();
            m_colCache = new Vector();
        }

        public void setColOutlineCollapsed(int col, boolean collapsed) {
            RCInfo info = findOrCreate(m_colCache, col);
            info.m_collapsed = collapsed;
        }

        public void setRowCollapsed(int row, boolean collapsed) {
            RCInfo info = findOrCreate(m_rowCache, row);
            info.m_collapsed = collapsed;
        }

        // Keeps the cache sorted by row/column number
        private RCInfo findOrCreate(Vector v, int rc) {
            for (int i = 0; i < v.size(); i++) {
                RCInfo info = (RCInfo) v.elementAt(i);
                if (info.m_rc == rc) {
                    return info;
                } else if (info.m_rc > rc) {
                    RCInfo rcInfo = new RCInfo();
                    rcInfo.m_rc = rc;
                    v.insertElementAt(rcInfo,i);
                    return rcInfo;
                }
            }
            RCInfo newInfo = new RCInfo();
            newInfo.m_rc = rc;
            v.addElement(newInfo);
            return newInfo;
        }
    }
}
