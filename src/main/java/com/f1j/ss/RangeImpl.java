/*
 * Implements a range of cell areas over one or more sheets and routes its public operations
 * through hooks such as the pivot range. Callers use the inner API object, which locks, validates
 * and then calls either Impl, the default implementation acting on the underlying data, or
 * getCurImpl(), which checkHooks() sets to Impl, an ExclusiveHookManager or a SharedHookManager
 * from what each RangeHook reports. Routing is cached until invalidate() or a controlling-hook
 * change, and the m_nBusy counter suppresses invalidation while the range builds, copies or
 * refreshes itself. Entry edits become UndoableEdits for the adapter given to setInfo.
 */
package com.f1j.ss;

import com.f1j.mvc.UndoAdapter;
import com.f1j.paint.MFCharBuffer;
import com.f1j.paint.MFTextRuns;
import com.f1j.ss.filter.AutoFilter;
import com.f1j.ss.filter.DataFilter;
import com.f1j.util.Array;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.InvalidIndexException;
import com.f1j.util.Lockable;
import com.f1j.util.Mutable;
import com.f1j.util.SharedObj;

import java.util.Arrays;

public class RangeImpl extends RangeImplBase implements Constants
{
    private final transient CharBuffer m_apiBuffer = new CharBuffer();
    // reused buffer for getEntry/setEntry(String); not thread safe
    private boolean m_bBypass; // set by a hook to skip the default implementation
    /**
     * Nesting counter for beginBusy/endBusy. While it is nonzero, invalidate() leaves the hook
     * state alone and checkNeedsHooked() does nothing, so work the range does on itself
     * (construction, copying, hook changes, sheet refresh) does not clear the controlling hook.
     * Every beginBusy must be paired with endBusy, which is why callers put endBusy in a finally
     * block.
     */
    private int m_nBusy;
    /**
     * Created lazily by getDefaultImpl(); checkHooks() compares m_curImpl against this field by
     * identity to tell whether an exclusive hook has already been chosen.
     */
    private Impl m_defaultImpl;
    /**
     * Created lazily by getRangeAPI(); fromAPI() maps an instance of it back to this RangeImpl.
     */
    private API m_api;
    private com.f1j.ss.pivot.RangeImpl m_pivotRangeRange;
    private final ExclusiveHookManager m_exclusiveHookManager = new ExclusiveHookManager();
    private final SharedHookManager m_sharedHookManager = new SharedHookManager();
    /**
     * Starts true so the first checkHooks() computes m_curImpl; set again by invalidate(),
     * setControllingHook() and onClearControllingHook(), and reset to false at the end of every
     * checkHooks().
     */
    private boolean m_bHooksInvalid = true;
    /**
     * Set by setControllingHook() through setNeedsHooked(); while true, the next
     * checkNeedsHooked() outside a busy section calls updateSSRange() on the controlling hook and
     * then clears it.
     */
    private boolean m_bNeedsHooked = false;

    private View m_view;
    private UndoAdapter m_undoAdapter;

    /**
     * Every RangeHook registered with addHook(); initHooks() puts the pivot range here first. The
     * element class is looked up once through loadClass() and cached in the static rangeHookClass,
     * so later instances reuse the cached Class.
     */
    private final Array m_hooks = new Array( (rangeHookClass == null) ? (rangeHookClass = loadClass( "com.f1j.ss.RangeHook" ))
            : rangeHookClass );
    private RangePvt m_curImpl; // the implementation the API delegates to: the default implementation or one of the hook managers
    /**
     * When non-null, checkHooks() hands this hook to the exclusive manager and clears every other
     * hook without asking any of them what they cover.
     */
    private RangeHook m_controllingHook;

    /**
     * Public face of the range handed to callers. Each method takes the range lock, releases it in
     * finally, checks indexes or coordinates, then calls either the default implementation
     * (structure, headers, filters) or getCurImpl() (cell formats, entries, setArea, setSheet), so
     * only the latter group is routed through hooks.
     */
    protected class API extends LockableImpl implements RangePvt
    { 
        final RangeImpl getRangeImpl()
        {
            return RangeImpl.this;
        }

        /**
         * @see RangePvt#addArea(int, int, int, int)
         */
        public int addArea( int row1, int col1, int row2, int col2 ) throws InvalidArgumentException, F1Exception
        {
            // Every API method follows this shape: lock, validate, delegate, and release in
            // finally so an exception from validation or delegation still frees the lock.
            getLock();
            try{
                // Coordinates are rejected here, before the default implementation sees them, with
                // InvalidArgumentException.
                Helpers.checkRowsAndCols( row1, col1, row2, col2 );
                // API code always works with the default implementation directly
                return getDefaultImpl().addArea( row1, col1, row2, col2 );
            }finally{
                releaseLock();
            }        
        }

        /**
         * @see RangePvt#addSheet(Sheet)
         */
        public void addSheet( Sheet sheet ) throws InvalidArgumentException, F1Exception
        {
            getLock();
            try{
                // Rejects a sheet from another book by comparing with the book of sheet 0, so the
                // range must already hold at least one sheet.
                if ( sheet.getBook() != RangeImpl.this.getSheet(0).getBook() )
                    throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
                
                getDefaultImpl().addSheet(sheet);                
            }finally{
                releaseLock();
            }         
        }

        /**
         * @see RangePvt#advancedFilter(Range, boolean, boolean, Range)
         */
        public void advancedFilter( Range listRange, boolean unique, boolean keepHeader, Range criteria )
                throws F1Exception
        {
            //check to make sure range address is legal
            getLock();
            try{
                SheetImpl sheet = RangeImpl.this.getSheet(0);              
                BookImpl book = (BookImpl) sheet.getBook();
    
                RangeImpl extractRange = RangeImpl.fromAPI(listRange);
                // The list range must be one area on one sheet, and that sheet must be the same
                // object as this range's first sheet; otherwise eIllegalRange is thrown before
                // anything is converted to a formula.
                if ( extractRange.getAreaCount() != 1 || extractRange.getSheetCount()!=1 || (extractRange.getSheet(0) != sheet) )
                    throw new InvalidArgumentException(InvalidArgumentException.eIllegalRange);          
                
                RangeImpl criteriaRange = RangeImpl.fromAPI(criteria);
                // The criteria range is optional: when null it skips validation and a null
                // criteria formula is passed on.
                if ( criteriaRange != null ) {
                    if ( criteriaRange.getAreaCount() != 1 || criteriaRange.getSheetCount()!=1 || (criteriaRange.getSheet(0) != sheet) )
                        throw new InvalidArgumentException(InvalidArgumentException.eIllegalRange);                
                }                    
                
                CalcEngine calcEngine;
                calcEngine = book.getCalcEngine();
                CalcFormula extract = calcEngine.rangeToFormula( book, extractRange );
                CalcFormula criteriaFormula = (criteriaRange != null) ? calcEngine.rangeToFormula( book, criteriaRange ) : null;
                // Calls the CalcFormula overload of this same API object, which takes the lock
                // again and hands the formulas to the default implementation.
                advancedFilter( extract, unique, keepHeader, criteriaFormula );                
            }finally{
                releaseLock();
            }
        }

        /**
         * @see RangePvt#advancedFilter(CalcFormula, boolean, boolean, CalcFormula)
         */
        public void advancedFilter( CalcFormula listRange, boolean unique, boolean keepHeader, CalcFormula criteria )
                throws SelectionException, F1Exception
        {
            getLock();
            try {
                getDefaultImpl().advancedFilter( listRange, unique, keepHeader, criteria );
            } finally {
                releaseLock();
            }
        }

        /**
         * @see RangePvt#autoFilter()
         */
        public AutoFilter autoFilter() throws F1Exception
        {
            getLock();
            try{
                return getDefaultImpl().autoFilter();
            }finally {
                releaseLock();
            }
            
        }

        /**
         * @see RangePvt#contains(int, int)
         */
        public boolean contains( int row, int col ) throws InvalidArgumentException, F1Exception
        {
            getLock();
            try{
                Helpers.checkRowAndCol( row, col );
                return getDefaultImpl().contains( row, col );
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#contains(Sheet)
         */
        public boolean contains( Sheet sheet )
        {
            getLock();
            try{
                return getDefaultImpl().contains( sheet );
            }finally{
                releaseLock();
            }
        }

        /**
         * @see RangePvt#getArea(int)
         */
        public Range getArea( int areaIndex ) throws InvalidIndexException, F1Exception
        {
            getLock();
            try{
                // The index is checked against getAreaCount() here, so the default implementation
                // only ever receives 0 to count minus one.
                RangeImpl.this.checkAreaIndex( areaIndex );
                return getDefaultImpl().getArea( areaIndex );                
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#getArea(Range, int)
         */
        public Range getArea( Range target, int areaIndex ) throws InvalidIndexException, F1Exception
        {
            getLock();
            try{
                RangeImpl.this.checkAreaIndex( areaIndex );
                return getDefaultImpl().getArea( target, areaIndex );                
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#getAreaCount()
         */
        public int getAreaCount()
        {
            getLock();
            try{
                return getDefaultImpl().getAreaCount();
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#getCellFormat()
         */
        public CellFormat getCellFormat() throws F1Exception
        {
            getLock();
            try{
                // Cell format reads go through getCurImpl(), which first brings the hook routing
                // up to date, so an exclusive hook may answer instead of the default
                // implementation.
                return getCurImpl().getCellFormat();
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#getCellFormat(int, int)
         */
        public CellFormat getCellFormat( int row, int col ) throws F1Exception
        {
            getLock();
            try{
                return getCurImpl().getCellFormat( row, col );
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#getEntry()
         */
        public String getEntry() throws SelectionException, F1Exception
        {
            //API getEntry() returns String
            getLock();
            try{
                // Entries are only read or written for a range of exactly one area that is one row
                // by one column; anything else throws eOnlyOneCell.
                checkOnlyOneCell();
                return getCurImpl().getEntry();
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#getPivotRangeRange()
         */
        public com.f1j.ss.pivot.Range getPivotRangeRange()
        {
            getLock();
            try{
                return getDefaultImpl().getPivotRangeRange();
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#getSheet(int)
         */
        public Sheet getSheet( int index ) throws InvalidIndexException, F1Exception
        {
            getLock();
            try{
                RangeImpl.this.checkSheetIndex( index );
                return getDefaultImpl().getSheet( index );
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#getSheetCount()
         */
        public int getSheetCount()
        {
            getLock();
            try{
                return getDefaultImpl().getSheetCount();
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#getCol1()
         */
        public int getCol1()
        {
            getLock();
            try{
                return getDefaultImpl().getCol1();
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#getCol2()
         */
        public int getCol2()
        {
            getLock();
            try{
                return getDefaultImpl().getCol2();
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#getContainingArea(int, int)
         */
        public int getContainingArea( int row, int col ) throws InvalidArgumentException, F1Exception
        {
            getLock();
            try{
                Helpers.checkRowAndCol( row, col );
                return getDefaultImpl().getContainingArea( row, col );
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#getRow1()
         */
        public int getRow1()
        {
            getLock();
            try{
                return getDefaultImpl().getRow1();
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#getRow2()
         */
        public int getRow2()
        {
            getLock();
            try{
                return getDefaultImpl().getRow2();
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#isColHeaderSelected()
         */
        public boolean isColHeaderSelected()
        {
            getLock();
            try{
                return getDefaultImpl().isColHeaderSelected();
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#isRowHeaderSelected()
         */
        public boolean isRowHeaderSelected()
        {
            getLock();
            try{
                return getDefaultImpl().isRowHeaderSelected();
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#isTopLeftHeaderSelected()
         */
        public boolean isTopLeftHeaderSelected()
        {
            getLock();
            try{
                return getDefaultImpl().isTopLeftHeaderSelected();
            }finally{
                releaseLock();
            }            
        }

        /**
         * @see RangePvt#removeArea(int)
         */
        public void removeArea( int index ) throws InvalidIndexException, F1Exception
        {
            getLock();
            try{
                RangeImpl.this.checkAreaIndex( index );
                getDefaultImpl().removeArea( index );
            }finally{
                releaseLock();
            }            
            
        }

        /**
         * @see RangePvt#removeSheet(int)
         */
        public void removeSheet( int index ) throws SelectionException, InvalidIndexException, F1Exception
        {
            getLock();
            try{
                RangeImpl.this.checkSheetIndex( index );
                // A range must keep at least one sheet: removing the only one throws eLastSheet
                // before the default implementation is touched.
                if ( RangeImpl.this.getSheetCount() == 1 )
                    throw new SelectionException( SelectionException.eLastSheet );
                getDefaultImpl().removeSheet( index );
            }finally{
                releaseLock();
            }         
                
        }

        /**
         * @see RangePvt#setArea(int, int, int, int)
         */
        public void setArea( int row1, int col1, int row2, int col2 ) throws InvalidArgumentException, F1Exception
        {
            getLock();
            try{
                // After validation the call goes to the current implementation; the default one
                // replaces all existing areas with this single area.
                Helpers.checkRowsAndCols( row1, col1, row2, col2 );                
                // this interface is somewhat more restrictive than added area so uses the current implementation
                getCurImpl().setArea( row1, col1, row2, col2 );
            }finally{
                releaseLock();
            }
            
        }

        /**
         * @see RangePvt#setCellFormat(CellFormat)
         */
        public void setCellFormat( CellFormat object ) throws DataConflictException, SelectionException, F1Exception
        {
            getLock();
            try{
                getCurImpl().setCellFormat( object );
            }finally{
                releaseLock();
            }                        
        }

        /**
         * @see RangePvt#setColHeaderSelected(boolean)
         */
        public void setColHeaderSelected( boolean sel )
        {
            getLock();
            try{
                // Header selection flags never go through hooks, only through the default
                // implementation.
                getDefaultImpl().setColHeaderSelected( sel );
            }finally{
                releaseLock();
            }                                    
        }

        /**
         * @see RangePvt#setEntry(String)
         */
        public int setEntry( String text ) throws F1Exception
        {
            getLock();
            try{
                // Wraps the text in a new CharBuffer and re-enters setEntry(CharBuffer), so the
                // single-cell check and the hook routing of that overload also apply to strings.
                return setEntry( new CharBuffer( text ) );
            }finally{
                releaseLock();
            }
             
        }

        /**
         * @see RangePvt#setEntry(CharBuffer)
         */
        public int setEntry( CharBuffer value ) throws SelectionException, F1Exception
        {
            getLock();
            try{
                checkOnlyOneCell();
                return getCurImpl().setEntry( value );
            }finally{
                releaseLock();
            }
                            
        }

        /**
         * @see RangePvt#setEntry(CharBuffer, MFTextRuns)
         */
        public int setEntry(CharBuffer buf, MFTextRuns format) throws SelectionException, F1Exception {
            getLock();
            try{ 
                checkOnlyOneCell();
                return getCurImpl().setEntry(buf, format);
            }finally{
                releaseLock();
            }    
        }

        /**
         * @see RangePvt#setRowHeaderSelected(boolean)
         */
        public void setRowHeaderSelected( boolean sel )
        {
            getLock();
            try{
                getDefaultImpl().setRowHeaderSelected( sel );
            }finally{
                releaseLock();
            }                                    
            
        }

        /**
         * @see RangePvt#setSheet(Sheet)
         */
        public void setSheet( Sheet sheet )
        {
            getLock();
            try{
                // this interface is somewhat more restrictive than added area so uses the current implementation
                getCurImpl().setSheet( sheet );
            }finally{
                releaseLock();    
            }
            
        }

        /**
         * @see RangePvt#setTopLeftHeaderSelected(boolean)
         */
        public void setTopLeftHeaderSelected( boolean sel )
        {
            getLock();
            try{
                getDefaultImpl().setTopLeftHeaderSelected( sel );
            }finally{
                releaseLock();                       
            }
                                    
        }
        
        protected Mutable sharedNewInstance( CopyInfo info )
        {
            // Builds the copy's API as an inner instance of the destination RangeImpl found
            // through getDstCopy, so the copied API locks and delegates to the copy and not to the
            // original.
            return ( (RangeImpl) RangeImpl.this.getDstCopy( info )).new API();
        }
        
        protected void sharedCopy( Const orig, CopyInfo info )
        {
            super.sharedCopy( orig, info );
        }
    }

    /**
     * This is the default implementation of the API.
     * The default implementation operates on the underlying data independent
     * of such influences as pivot table hooks.
     */
    protected class Impl extends LockableImpl implements RangePvt
    {
        /**
         * @see RangePvt#addArea(int, int, int, int)
         */
        public int addArea( int row1, int col1, int row2, int col2 )
        {
            RangeImpl.this.add( row1, col1, row2, col2 );
            // Returns getAreaCount() - 1 after the add, the index of the last area; with three
            // areas afterwards it returns 2.
            return getAreaCount() - 1;
        }

        /**
         * @see RangePvt#addSheet(Sheet)
         */
        public void addSheet( Sheet sheet )
        {
            RangeImpl.this.add( SheetImpl.fromAPI( sheet ) );
        }

        /**
         * @see RangePvt#advancedFilter(Range, boolean, boolean, Range)
         */
        public void advancedFilter( Range listRange, boolean unique, boolean keepHeader, Range criteria )
                throws F1Exception
        {
            // Unlike the API overload, this performs no shape checks on the list or criteria
            // ranges; it only converts them to formulas with the book's calc engine.
            BookImpl book = (BookImpl) RangeImpl.this.getSheet( 0 ).getBook();
            CalcEngine calcEngine = book.getCalcEngine();
            RangeImpl extractRange = RangeImpl.fromAPI( listRange );
            CalcFormula extract = calcEngine.rangeToFormula( book, extractRange );
            RangeImpl criteriaRange = RangeImpl.fromAPI( criteria );
            CalcFormula criteriaFormula = (criteriaRange == null) ? null : calcEngine.rangeToFormula( book, criteriaRange );
            advancedFilter( extract, unique, keepHeader, criteriaFormula );
        }

        /**
         * @see RangePvt#advancedFilter(CalcFormula, boolean, boolean, CalcFormula)
         */
        public void advancedFilter( CalcFormula listRange, boolean unique, boolean keepHeader, CalcFormula criteria )
                throws SelectionException, F1Exception
        {
            RangeImpl.this.advancedFilter( listRange, unique, keepHeader, criteria );
        }

        /**
         * @see RangePvt#autoFilter()
         */
        public AutoFilter autoFilter() throws F1Exception
        {
            return RangeImpl.this.autoFilter();           
        }

        /**
         * @see RangePvt#contains(int, int)
         */
        public boolean contains( int row, int col )
        {
            return RangeImpl.this.contains( row, col );
        }

        /**
         * @see RangePvt#contains(Sheet)
         */
        public boolean contains( Sheet sheet )
        {
            return RangeImpl.this.contains( SheetImpl.fromAPI( sheet ) );
        }

        /**
         * @see RangePvt#getArea(int)
         */
        public Range getArea( int index )
        {
            // Delegates with a null target; fromAPI maps null to null before the base getArea is
            // called.
            return getArea( (Range) null, index );
        }

        /**
         * @see RangePvt#getArea(Range, int)
         */
        public Range getArea( Range target, int index )
        {
            // Unwraps the target API to its RangeImpl, calls the base getArea, and returns the API
            // object of the RangeImpl it returns.
            return RangeImpl.this.getArea( RangeImpl.fromAPI( target ), index ).getRangeAPI();
        }

        /**
         * @see RangePvt#getAreaCount()
         */
        public int getAreaCount()
        {
            return RangeImpl.this.getAreaCount();
        }

        /**
         * @see RangePvt#getCellFormat()
         */
        public CellFormat getCellFormat() throws F1Exception
        {
            return RangeImpl.this.getCellFormat();
        }

        /**
         * @see RangePvt#getCellFormat(int, int)
         */
        public CellFormat getCellFormat( int row, int col ) throws F1Exception
        {
            return RangeImpl.this.getCellFormat( row, col );
        }

        /**
         * @see RangePvt#getEntry()
         */
        public String getEntry()
        {
            //API getEntry() returns String
            RangeImpl.this.getEntry( m_apiBuffer );
            // Fills the shared m_apiBuffer with the first cell's text and converts it to a String,
            // so the returned value does not change when the buffer is reused later.
            return m_apiBuffer.toString();
        }

        /**
         * @see RangePvt#getPivotRangeRange()
         */
        public com.f1j.ss.pivot.Range getPivotRangeRange()
        {
            // Routing is refreshed by RangeImpl.getPivotRangeRange() before the pivot range's API
            // object is returned.
            return RangeImpl.this.getPivotRangeRange().getAPI();
        }

        /**
         * @see RangePvt#getSheet(int)
         */
        public Sheet getSheet( int index )
        {
            return RangeImpl.this.getSheet( index ).getSheetAPI();
        }

        /**
         * @see RangePvt#getSheetCount()
         */
        public int getSheetCount()
        {
            return RangeImpl.this.getSheetCount();
        }

        /**
         * @see RangePvt#getCol1()
         */
        public int getCol1()
        {
            return RangeImpl.this.getCol1();
        }

        /**
         * @see RangePvt#getCol2()
         */
        public int getCol2()
        {
            return RangeImpl.this.getCol2();
        }

        /**
         * @see RangePvt#getContainingArea(int, int)
         */
        public int getContainingArea( int row, int col )
        {
            return RangeImpl.this.getContainingArea( row, col );
        }

        /**
         * @see RangePvt#getRow1()
         */
        public int getRow1()
        {
            return RangeImpl.this.getRow1();
        }

        /**
         * @see RangePvt#getRow2()
         */
        public int getRow2()
        {
            return RangeImpl.this.getRow2();
        }

        /**
         * @see RangePvt#isColHeaderSelected()
         */
        public boolean isColHeaderSelected()
        {
            return RangeImpl.this.isColHeaderSelected();
        }

        /**
         * @see RangePvt#isRowHeaderSelected()
         */
        public boolean isRowHeaderSelected()
        {
            return RangeImpl.this.isRowHeaderSelected();
        }

        /**
         * @see RangePvt#isTopLeftHeaderSelected()
         */
        public boolean isTopLeftHeaderSelected()
        {
            return  RangeImpl.this.isTopLeftHeaderSelected();
        }

        /**
         * @see RangePvt#setCellFormat(CellFormat)
         */
        public void setCellFormat( CellFormat object ) throws
            AccessDeniedException, 
            DataConflictException, 
            SelectionException, 
            F1Exception
        {
            RangeImpl.this.setCellFormat( object );
        }

        /**
         * @see RangePvt#setEntry(String)
         */
        public int setEntry( String text ) throws SelectionException, F1Exception
        {
            // Reuses m_apiBuffer instead of allocating; unlike API.setEntry(String), this path
            // calls RangeImpl.setEntry directly, so no single-cell check or hook routing happens
            // here.
            RangeImpl.this.m_apiBuffer.init( text );
            return RangeImpl.this.setEntry( RangeImpl.this.m_apiBuffer );
        }

        /**
         * @see RangePvt#removeArea(int)
         */
        public void removeArea( int index )
        {
            RangeImpl.this.removeArea( index );
        }

        /**
         * @see RangePvt#removeSheet(int)
         */
        public void removeSheet( int index )
        {
            RangeImpl.this.removeSheet( index );
        }

        /**
         * @see RangePvt#setArea(int, int, int, int)
         */
        public void setArea( int row1, int col1, int row2, int col2 )
        {
            // Clearing before adding leaves only the given area in the range.
            RangeImpl.this.clearAreas();
            RangeImpl.this.add( row1, col1, row2, col2 );
        }

        /**
         * @see RangePvt#setColHeaderSelected(boolean)
         */
        public void setColHeaderSelected( boolean sel )
        {
            RangeImpl.this.setColHeaderSelected( sel );
        }

        /**
        * @see RangePvt#setEntry(CharBuffer)
        */
        public int setEntry( CharBuffer cb ) throws SelectionException, F1Exception
        {
            return RangeImpl.this.setEntry( cb );
        }

        /**
         * @see RangePvt#setEntry(CharBuffer, MFTextRuns)
         */
        public int setEntry( CharBuffer cb, MFTextRuns format) throws SelectionException, F1Exception
        {
            return RangeImpl.this.setEntry( cb, format);
        }

        /**
         * @see RangePvt#setRowHeaderSelected(boolean)
         */
        public void setRowHeaderSelected( boolean sel )
        {
            RangeImpl.this.setRowHeaderSelected( sel );
        }

        /**
         * @see RangePvt#setSheet(Sheet)
         */
        public void setSheet( Sheet sheet )
        {
            // Existing sheets are dropped before the book check; when no view is set the check is
            // skipped and the view and undo adapter stay as they are.
            RangeImpl.this.clearSheets();
            if ( m_view != null ) {
                if ( m_view.getBook() != sheet.getBook() ) {
                    // the new sheet belongs to a different book, so drop the view and the undo adapter
                    RangeImpl.this.clearInfo();
                }                
            }

            RangeImpl.this.add( SheetImpl.fromAPI( sheet ) );
        }

        /**
         * @see RangePvt#setTopLeftHeaderSelected(boolean)
         */
        public void setTopLeftHeaderSelected( boolean sel )
        {
            RangeImpl.this.setTopLeftHeaderSelected( sel );
        }
        
        protected Mutable sharedNewInstance( CopyInfo info )
        {
            return ( (RangeImpl) RangeImpl.this.getDstCopy( info )).new Impl();
        }
        
        protected void sharedCopy( Const orig, CopyInfo info )
        {
            super.sharedCopy( orig, info );
        }
    }

    /**
     * Creating the range also creates its pivot range through initHooks(), so every RangeImpl
     * starts with that hook in m_hooks.
     */
    public RangeImpl( Group g )
    {
        super( g );
        initHooks();
    }

    /**
     * Adds the sheet inside a busy section, so any invalidate() reached while adding is ignored
     * and the hook state from initHooks() is left as is.
     */
    public RangeImpl( SheetImpl sheet )
    {
        this( sheet.m_book.m_group );
        beginBusy();
        try{
            add( sheet );
        }finally{
            endBusy();
        }
        
    }

    /**
     * Chains to the sheet constructor, then adds the area, again inside a busy section.
     */
    public RangeImpl( SheetImpl sheet, TArea area )
    {
        this( sheet );
        beginBusy();
        try{
            add( area );
        }finally{
            endBusy();
        }
        
    }

    /**
     * Copy constructor used by sharedNewInstance; initHooks() gives the copy its own pivot range,
     * whose state sharedCopy later copies from the original's.
     */
    protected RangeImpl( RangeImpl orig, CopyInfo info )
    {
        super(orig, info);
        initHooks();
    }

    /*
     * @see com.f1j.util.SharedObj#sharedNewInstance(com.f1j.util.CopyInfo)
     */
    public Mutable sharedNewInstance(CopyInfo info)
    {
        return new RangeImpl( this, info );
    }

    /*
     * @see com.f1j.util.SharedObj#sharedCopy(com.f1j.util.Const, com.f1j.util.CopyInfo)
     */
    public void sharedCopy(final Const from, CopyInfo info)
    {
        // The whole copy runs busy, so an invalidate() triggered while copied data is applied
        // cannot clear the controlling hook part way through.
        beginBusy();
        try{
            final RangeImpl orig = (RangeImpl) from;
            
            // map the original's implementations to ours before copying the base data
            if ( orig.m_defaultImpl != null ) {
                orig.m_defaultImpl.setDstCopy(getDefaultImpl(), info);
            }
            
            if ( orig.m_api != null ) {
                orig.m_api.setDstCopy(getRangeAPI(), info);
            }
            
            // The pivot range and both hook managers already exist in this instance, created by
            // the constructor and field initializers, so the original's state is copied into them
            // rather than replacing them.
            m_pivotRangeRange.copy(orig.m_pivotRangeRange, info);
            m_exclusiveHookManager.copy(orig.m_exclusiveHookManager, info);
            m_sharedHookManager.copy(orig.m_sharedHookManager, info);
            m_bHooksInvalid = orig.m_bHooksInvalid;
            m_bNeedsHooked = orig.m_bNeedsHooked;
            
            super.sharedCopy(from, info);
    
            m_view = (View) Helpers.getDstCopy(orig.m_view, info);
            m_undoAdapter = (UndoAdapter) Helpers.getDstCopy(orig.m_undoAdapter, info);
    
            // hooks are shallow copied, each one standing for its copy (the copy's own pivot hook)
            m_hooks.shallowCopy(orig.m_hooks, info);
            for ( int i = 0; i < m_hooks.getSize(); i++ )
                m_hooks.setObject( i, Helpers.getDstCopy( m_hooks.getObject( i ), info ) );
    
            // Mapped at the end, once setDstCopy has paired the original's default implementation
            // and API with this range's at the start.
            m_curImpl = (RangePvt) Helpers.getDstCopy(orig.m_curImpl, info);
            m_controllingHook = (RangeHook) Helpers.getDstCopy(orig.m_controllingHook, info);
        }finally{
            endBusy();
        }
    }

    /**
     * invalidate the cached ranges
     */
    protected void invalidate()
    {
        // Ignored while busy; otherwise drops any controlling hook, which also rebuilds the
        // routing, and then marks the routing for recomputation on the next getCurImpl().
        if ( !isBusy() ) {
            clearControllingHook();
            m_bHooksInvalid = true;
        }
    }

    public boolean contains( int row, int col )
    {
        // Linear scan of every area; true as soon as one area covers the cell, and false for a
        // range with no areas.
        for ( int i = 0; i < getAreaCount(); i++ )
            if ( getAreaConst( i ).contains( row, col ) )
                return true;
        return false;
    }

    public boolean contains( SheetImpl sheet )
    {
        // Compares sheets by identity, scanning from the last index down.
        for ( int i = getSheetCount(); i-- > 0; )
            if ( getSheet( i ) == sheet )
                return true;
        return false;
    }

    public CellFormat getCellFormat() throws F1Exception
    {
        return new CellFormat( this );
    }
    
    /**
     * Retrieve a cell format for row, column range
     *
     * @param  row          0 based row
     * @param  col          0 based column
     * @return              CellFormat
     */
    public CellFormat getCellFormat( int row, int col ) throws F1Exception
    {
        return new CellFormat( this, row, col );
    }

    /**
     * Returns the first column of this range
     */
    public int getCol1()
    {
        // Starts at SheetImpl.kMaxCol and keeps the smallest first column, so an empty range
        // reports kMaxCol. With areas spanning columns 4-6 and 2-9 the result is 2.
        int col = SheetImpl.kMaxCol;
        for(int i=getAreaCount();i-->0;) {
            TAreaConst a = getAreaConst(i);
            if( a.getCol1() < col )
                col = a.getCol1();
        }
        return col;
    }

    /**
     * Returns the last column of this range
     */
    public int getCol2()
    {
        // Starts at 0 and keeps the largest last column; areas spanning columns 4-6 and 2-9 give
        // 9, and an empty range gives 0.
        int col = 0;
        for(int i=getAreaCount();i-->0;) {
            TAreaConst a = getAreaConst(i);
            if( a.getCol2() > col )
                col = a.getCol2();
        }
        return col;
    }

    public int getContainingArea( int row, int col )
    {
        // Scans from the last area down and returns the highest-indexed area that contains the
        // cell. With two areas and no match, areas 1 and 0 are checked and the post-decrement
        // leaves i at -1, so -1 means not found.
        int i = getAreaCount();
        while ( i-- > 0 ) {
            if ( getAreaConst( i ).contains( row, col ) )
                break;
        }
        return i;
    }

    /**
     * Returns the cell value of the first cell in this range
     */
    public void getEntry( CharBuffer val )
    {
        // Reads the top-left cell of area 0 on sheet 0 only, whatever other areas or sheets the
        // range holds, so the range needs at least one area and one sheet.
        TAreaConst a = getAreaConst(0);
        getSheet(0).getCellText(a.getRow1(), a.getCol1(), true, val);
    }

    /**
     * Returns the first row of this range
     */
    public int getRow1()
    {
        // Smallest first row over all areas, starting from SheetImpl.kMaxRow, which is what an
        // empty range returns.
        int res = SheetImpl.kMaxRow;
        for(int i=getAreaCount();i-->0;) {
            TAreaConst a = getAreaConst(i);
            if( a.getRow1() < res )
                res = a.getRow1();
        }
        return res;
    }

    /**
     * Returns the last row of this range
     */
    public int getRow2()
    {
        // Largest last row over all areas; rows 3-5 and 10-12 give 12, and an empty range gives 0.
        int res = 0;
        for(int i=getAreaCount();i-->0;) {
            TAreaConst a = getAreaConst(i);
            if( a.getRow2() > res )
                res = a.getRow2();
        }
        return res;
    }

    public void setCellFormat( CellFormat format ) throws
        AccessDeniedException,
        DataConflictException,
        SelectionException,
        F1Exception
    {
        // The CellFormat applies itself to this range, so the format object decides which cells
        // change.
        format.setCellFormats( this );
    }

    public int setEntry( CharBuffer cb ) throws SelectionException, F1Exception
    {
        // Plain entries take the formatted path with no text runs.
        return setEntry( cb, null );
    }

    public int setEntry( CharBuffer cb, MFTextRuns format ) throws SelectionException, F1Exception
    {
        // do not lock here since functions called here will lock
        
        int res = 0;
        // Taken before the lock check and the writes; null when no UndoAdapter wants undoable
        // edits, and every use below checks for null.
        UndoableEdit undo = getRegionEdit( Resources.rscUndoEntry );
        try{
            BasicLocaleInfo li = getGroup().getBasicLocaleInfo();
            // Lock checking covers just that one cell as a one-by-one area with action 11; 11
            // masked with 0xfff is nonzero, so each sheet is asked.
            TAreaConst a = getAreaConst( 0 );
            int row = a.getRow1();
            int col = a.getCol1();
            // the entry goes into the top left cell of the first area
            checkLocked( row, col, row, col, (short) 11 );
    
            // Each font in the text runs is replaced by what book.newFont returns for it, using
            // the book of sheet 0, and the text plus runs are wrapped in an MFCharBuffer that
            // replaces cb for the writes.
            if (format != null) {
                int i;
                for (i=0; i < format.getNumFonts(); ++i) {
                    BookImpl book = (BookImpl)getSheet(0).getBook();
                    format.setFont(i, book.newFont(format.getFont(i)));
                }
                cb = new MFCharBuffer(cb, format);
            }
        
            // The same entry is written into each sheet and the flags returned by each enter call
            // are ORed, so a bit set by any sheet is set in the result.
            for ( int i = 0; i < getSheetCount(); i++ )
                res |= getSheet( i ).enter( getBookListener(), li, row, col, cb );
            return res;
        }catch ( SelectionException e ){
            // On a reported failure the edit is killed and nulled, so the finally block does not
            // send a dead edit to the UndoAdapter; the exception is then rethrown unchanged.
            if ( undo != null ) {
                undo.die();
                undo = null;
            }
            throw e;
        }catch ( F1Exception e ){
            if ( undo != null ) {
                undo.die();
                undo = null;
            }
            throw e;
        }finally{
            // Runs on success and on any exception other than the two caught above; a null edit
            // means nothing is sent.
            if ( undo != null )
                fireUndoableEdit( undo );
        }
    }

    /**
     * Needs a single sheet and a single area; that area's bounds become a formula on the first
     * sheet, which goes with the list and criteria formulas to the sheet's DataFilter.
     */
    public void advancedFilter( CalcFormula listRange, boolean unique, boolean keepHeader, CalcFormula criteria )
        throws SelectionException, F1Exception
    {
        // do not lock as called functions will lock
        if ( getSheetCount() > 1 )
            throw new SelectionException( SelectionException.eNoMultipleSheets );
        if ( getAreaCount() > 1 )
            throw new SelectionException( SelectionException.eOnlyOneArea );
        SheetImpl sheet = getSheet( 0 );
        DataFilter dataFilter = sheet.getDataFilter();
        TArea range = new TArea();
        // The region is the bounding box of all areas; with the single area checked above, that is
        // the area itself.
        range.set( getRow1(), getCol1(), getRow2(), getCol2() );
        BookImpl book = (BookImpl) sheet.getBook();
        dataFilter.extract( book.getCalcEngine().areaToFormula( sheet, book, range ), listRange, criteria, keepHeader, unique );
    }
    
    /**
     * This will cause a range to activate the autofilter and return the autofilter
     */
    public AutoFilter autoFilter() throws F1Exception
    {
        // do not lock as called functions will lock
        
        if ( getSheetCount() > 1 )
            throw new SelectionException( SelectionException.eNoMultipleSheets );
        if ( getAreaCount() > 1 )
            throw new SelectionException( SelectionException.eOnlyOneArea );
        // Same single-sheet, single-area rule as advancedFilter. A one-cell selection is grown by
        // the sheet with growRange and rejected when every cell of the grown range is empty; a
        // larger selection is cut down to its intersection with the sheet's active range and
        // rejected when they do not overlap.
        SheetImpl sheet = getSheet( 0 );
        DataFilter dataFilter = sheet.getDataFilter();
        TArea range = new TArea();
        getArea( 0, range );
    
        if ( range.isSingleCell() ) {
            sheet.growRange( range, 0 );
    
            if ( sheet.allCellsInRangeAreEmpty( range ) )
                throw new SelectionException();
        } else {
            TArea activeRange = new TArea();
            sheet.getActiveRange( activeRange );
            if( !range.intersect( activeRange ) )
                throw new SelectionException();
        }
    
        // Ranges wider than 32767 columns are refused before any existing filter is stopped.
        if ( range.getNrCols() > 32767 )
            throw new SelectionException();
    
        // Any filter already on the sheet is stopped before the new one starts on the computed
        // range, and the DataFilter's API object is returned.
        AutoFilter af = sheet.getAutoFilter();
        if ( af != null )
            af.stop();
        dataFilter.startAutoFilter( range );
        return dataFilter.getAPI();
    }

    /**
     * With one sheet the 0x20 bit is cleared from lockaction first. Only when some bit in the low
     * 12 bits remains are the sheets asked, each with the same rectangle; a sheet that throws
     * stops the loop, leaving later sheets unchecked.
     */
    public void checkLocked( int _row1, int _col1, int _row2, int _col2, short lockaction )
        throws AccessDeniedException, DataConflictException
    {
        if ( getSheetCount() == 1 )
            lockaction &= ~0x20;
    
        int i;
        if ( ( lockaction & 0xfff ) != 0 ) {
            for ( i = 0; i < getSheetCount(); i++ )
                getSheet( i ).checkLocked( _row1, _col1, _row2, _col2, lockaction );
            return;
        }
    }

    public void checkLocked( short lockaction ) throws AccessDeniedException, DataConflictException
    {
        // Checks every area of the range in turn with the same action, stopping at the first that
        // throws.
        for ( int i = 0; i < getAreaCount(); i++ ) {
            TAreaConst a = getAreaConst( i );
            checkLocked( a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2(), lockaction );
        }
    }

    /**
     * Asks each sheet in index order whether the action is allowed; the first refusal throws
     * AccessDeniedException.
     */
    public void checkAllowedSheetAction( int what ) throws AccessDeniedException
    {
        for ( int i = 0; i < getSheetCount(); i++ )
            getSheet( i ).checkAllowed( what );
    }

    public void clearInfo()
    {
        m_undoAdapter = null;
        m_view = null;
    }

    public final void setInfo(UndoAdapter undo, View view)
    {
        // An adapter that does not want undoable edits is stored as null, so wantsUndoableEdit()
        // and the get*Edit factories treat it as absent; the view is kept either way.
        m_undoAdapter = (undo == null || !undo.wantsUndoableEdit()) ? null : undo;
        m_view = view;
    }

    BookListener getBookListener()
    {
        // The view doubles as the book listener that setEntry passes to SheetImpl.enter; null when
        // no view is set.
        return m_view;
    }

    public final boolean wantsUndoableEdit()
    {
        return (m_undoAdapter != null);
    }

    public final UndoableEdit getGlobalEdit(int type)
    {
        // These four factories all return null unless an UndoAdapter is kept, and fireUndoableEdit
        // ignores null, so callers may pass the result straight through.
        return wantsUndoableEdit() ? UndoableEdit.getGlobalEdit(m_view, type) : null;
    }

    public final UndoableEdit getRegionEdit(int type)
    {
        return wantsUndoableEdit() ? UndoableEdit.getRegionEdit(m_view, type) : null;
    }

    public final UndoableEdit getSheetEdit(int type)
    {
        return wantsUndoableEdit() ? UndoableEdit.getSheetEdit(m_view, type) : null;
    }

    public final UndoableEdit getNonCellEdit(int type, boolean sharedCellProperties)
    {
        return wantsUndoableEdit() ? UndoableEdit.getNonCellEdit(m_view, type, sharedCellProperties) : null;
    }

    /**
     * Notify our UndoAdapter of a new UndoableEdit.
     */
    public final void fireUndoableEdit( UndoableEdit edit )
    {
        if ( edit != null )
            m_undoAdapter.fireUndoableEdit( edit );
    }

    /**
     * Called by the exclusive hook during an operation to skip the
     * default implementation for that operation
     */
    public void bypass()
    {
        // ExclusiveHookManager clears the flag before calling its hook and reads it afterwards;
        // setting it during that call keeps the default implementation from running and lets the
        // hook's result stand.
        m_bBypass = true;
    }

    /**
     * Add a Hook to this range
     */
    public void addHook( RangeHook hook )
    {
        // A hook added after routing was computed takes part only once the routing is marked
        // invalid and checkHooks() runs again.
        m_hooks.add( hook );
    }

    /**
     * Instantiate the core hooks
     */
    private void initHooks()
    {
        // Creates the pivot range, stores it in m_pivotRangeRange and registers it as the first
        // hook; both constructors call this.
        addHook( setPivotRange( createPivotRange() ) );
    }

    /**
     * Factory method for the PivotRange
     */
    protected com.f1j.ss.pivot.RangeImpl createPivotRange()
    {
        // Subclasses may override to supply a different pivot range; it is called during
        // construction, before a subclass's own fields are initialised.
        return new com.f1j.ss.pivot.RangeImpl( this );
    }

    /**
     * Sets the PivotRange and returns it
     */
    protected com.f1j.ss.pivot.RangeImpl setPivotRange( com.f1j.ss.pivot.RangeImpl impl )
    {
        return m_pivotRangeRange = impl;
    }

    /**
     * Returns the PivotRangeImpl
     * This is the entry point for any PivotTable checks
     */
    public com.f1j.ss.pivot.RangeImpl getPivotRangeRange()
    {
        // bring the hooks up to date first
        checkHooks();
        return m_pivotRangeRange;
    }

    public final void checkHooks()
    {
        // Does nothing unless the routing was invalidated. It starts from the default
        // implementation with both managers emptied, then picks the implementation that
        // getCurImpl() will return.
        if ( m_bHooksInvalid ) {
            m_curImpl = getDefaultImpl();

            getExclusiveHookManager().clearHook();
            getSharedHookManager().clearHooks();

            if ( m_controllingHook != null ) {
                // the controlling hook takes over; clear all other hooks
                ExclusiveHookManager exclusiveHookManager = getExclusiveHookManager();
                exclusiveHookManager.setHook( m_controllingHook.getSSRangeAPI() );
                m_curImpl = exclusiveHookManager;

                // Every other hook is cleared without being consulted.
                for ( int i = 0; i < m_hooks.getSize(); i++ ) {
                    RangeHook hook = (RangeHook) m_hooks.getObject( i );
                    if ( hook != m_controllingHook )
                        hook.clear();
                }
            } else {
                for ( int i = 0; i < m_hooks.getSize(); i++ ) {
                    RangeHook hook = (RangeHook) m_hooks.getObject( i );

                    short check = hook.checkSSRange();

                    // Example: with hooks reporting Contains, None, Overlaps in that order, the
                    // first gets the exclusive manager, the second is cleared, and the third moves
                    // routing to the shared manager and empties the exclusive one, so only the
                    // third is in the shared list. A Contains report after routing has left the
                    // default implementation takes the shared branch.
                    if ( check == Hook.eHookContains && m_curImpl == m_defaultImpl ) {
                        // the first containing hook gets exclusive control
                        ExclusiveHookManager exclusiveHookManager = getExclusiveHookManager();
                        exclusiveHookManager.setHook( hook.getSSRangeAPI() );
                        m_curImpl = exclusiveHookManager;
                    } else if ( check != Hook.eHookNone ) {
                        // any further hooks share the operations with the default implementation
                        SharedHookManager sharedHookManager = getSharedHookManager();
                        sharedHookManager.addHook( hook.getSSRangeAPI() );
                        m_curImpl = sharedHookManager;
                        getExclusiveHookManager().clearHook();
                    }

                    // Hooks that reported eHookNone are cleared; each of the others gets
                    // invalidate().
                    if ( check == Hook.eHookNone )
                        hook.clear();
                    else
                        hook.invalidate();
                }
            }
        }
        // Reached on every call, so a call with nothing to do also leaves the flag false.
        m_bHooksInvalid = false;
    }

    protected final RangePvt getCurImpl()
    {
        // Routing is refreshed on each call, so API methods that use this see hooks invalidated or
        // changed before the call.
        checkHooks();
        return m_curImpl;
    }

    public void setNeedsHooked()
    {
        m_bNeedsHooked = true;
    }

    public RangeHook getControllingHook()
    {
        return m_controllingHook;
    }

    /**
     * Sets the hook that takes exclusive control of this range
     */
    public void setControllingHook(RangeHook hook)
    {
        // Runs busy so any invalidate() reached from unhook or from the hook check is ignored. The
        // field is nulled before the old hook's unhook(), so code reached from unhook sees no
        // controlling hook; passing the current hook again skips unhook entirely.
        beginBusy();
        try{
            final RangeHook orig = m_controllingHook;
            m_controllingHook = null;
            if(orig != null && orig != hook) {
                orig.unhook();
            }
            m_controllingHook = hook;
            // Forces checkHooks() to rebuild routing now around the new hook, then flags the hook
            // for updateSSRange() at the next checkNeedsHooked() outside a busy section.
            m_bHooksInvalid = true;
            checkHooks();
            setNeedsHooked();            
        }finally{
            endBusy();
        }
    }

    /**
     * Clears the current controlling hook and updates any other hooks that may be attached
     */
    public final void clearControllingHook()
    {
        beginBusy();
        try{
            onClearControllingHook();
        }finally{
            endBusy();
        }
    }

    void onClearControllingHook()
    {
        checkNeedsHooked();

        // The hook is detached from the field before unhook(), then the pending-update flag is
        // dropped and routing is rebuilt without a controlling hook.
        RangeHook hook = m_controllingHook;
        m_controllingHook = null;
        if ( hook != null )
            hook.unhook();
        m_bNeedsHooked = false;
        m_bHooksInvalid = true;
        checkHooks();
    }

    protected void checkNeedsHooked()
    {
        // Runs only outside busy sections and itself runs busy, so an invalidate() caused by
        // updateSSRange() is ignored; the flag is cleared only after the update returns normally.
        if ( m_bNeedsHooked && !isBusy() ) {
            beginBusy();
            try{
                m_controllingHook.updateSSRange();
                m_bNeedsHooked = false;                
            }finally{
                endBusy();                
            }
        }
    }

    void beginBusy()
    {
        ++m_nBusy;
    }

    void endBusy()
    {
        --m_nBusy;
    }

    boolean isBusy()
    {
        return m_nBusy != 0;
    }

    /**
     * Called when the range is about to be refreshed
     */
    public void beginSheetRefresh()
    {
        // Refresh brackets reuse the busy counter, so invalidations during a sheet refresh are
        // ignored; each call must be matched by endSheetRefresh.
        beginBusy();
    }

    /**
     * Called when the range has been refreshed
     */
    public void endSheetRefresh()
    {
        endBusy();
    }

    /**
     * this class allows only one hook API to be active at once
     */
    protected final ExclusiveHookManager getExclusiveHookManager()
    {
        return m_exclusiveHookManager;
    }

    /**
     * this class supports SharedHooks which allows multiple parts of Range calculation to be controlled
     */
    protected final SharedHookManager getSharedHookManager()
    {
        return m_sharedHookManager;
    }

    /**
     * Returns the default implementation, creating it on first use
     */
    public RangePvt getDefaultImpl()
    {
        // Created on first use; sharedCopy also calls this so the copy's instance exists before
        // setDstCopy pairs it with the original's.
        if ( m_defaultImpl == null )
            m_defaultImpl = new Impl();
        return m_defaultImpl;
    }
    
    public final void checkAreaIndex( int areaIndex ) throws InvalidIndexException
    {
        // Valid indexes are 0 to getAreaCount() - 1; with 2 areas, both -1 and 2 throw.
        if ( areaIndex < 0 || areaIndex >= getAreaCount() )
            throw new InvalidIndexException();
    }
    
    public final void checkSheetIndex( int sheetIndex ) throws InvalidIndexException
    {
        if ( sheetIndex < 0 || sheetIndex >= getSheetCount() )
            throw new InvalidIndexException();
    }
    
    public final void checkOnlyOneCell() throws SelectionException
    {
        // Example: one area covering row 4 and columns 2-3 is one row by two columns and throws,
        // as does any range with zero or several areas.
        if ( getAreaCount() != 1 )
            throw new SelectionException( SelectionException.eOnlyOneCell );
    
        // check to make sure only cells are selected
        TAreaConst area = getAreaConst( 0 );
        if ( area.getNrRows() != 1 || area.getNrCols() != 1 )
            throw new SelectionException( SelectionException.eOnlyOneCell );
    }

    /**
     * Base of both hook managers. Its structural queries and edits go straight to the default
     * implementation and are final, so hooks can only affect the operations each manager defines
     * itself (formats, entries, filters); the three header setters stay overridable.
     */
    public static abstract class HookAPIImpl extends SharedObj implements RangePvt
    {
        protected RangeImpl m_rangeImpl;

        protected HookAPIImpl(RangeImpl rangeImpl)
        {
            m_rangeImpl = rangeImpl;
        }

        /**
         * The default implementation's lock is the owning RangeImpl's lock, so the managers, Impl
         * and API all share one lock.
         */
        public final void getLock()
        {
            // use the lock of the default implementation
            m_rangeImpl.getDefaultImpl().getLock();
        }

        public final void releaseLock()
        {
            m_rangeImpl.getDefaultImpl().releaseLock();
        }

        public final int addArea( int row1, int col1, int row2, int col2 ) throws F1Exception
        {
            return m_rangeImpl.getDefaultImpl().addArea( row1, col1, row2, col2 );
        }

        public final void addSheet( Sheet sheet ) throws F1Exception
        {
            m_rangeImpl.getDefaultImpl().addSheet( sheet );
        }

        public final void advancedFilter( Range listRange, boolean unique, boolean keepHeader, Range criteria )
            throws F1Exception
        {
            m_rangeImpl.getDefaultImpl().advancedFilter( listRange, unique, keepHeader, criteria );
        }

        public final boolean contains( int row, int col ) throws F1Exception
        {
            return m_rangeImpl.getDefaultImpl().contains( row, col );
        }

        public final boolean contains( Sheet sheet )
        {
            return m_rangeImpl.getDefaultImpl().contains( sheet );
        }

        public final Range getArea( int index ) throws InvalidIndexException, F1Exception
        {
            return m_rangeImpl.getDefaultImpl().getArea( index );
        }

        public final Range getArea( Range target, int index ) throws InvalidIndexException, F1Exception
        {
            return m_rangeImpl.getDefaultImpl().getArea( target, index );
        }

        public final int getAreaCount()
        {
            return m_rangeImpl.getDefaultImpl().getAreaCount();
        }

        public final com.f1j.ss.pivot.Range getPivotRangeRange()
        {
            return m_rangeImpl.getDefaultImpl().getPivotRangeRange();
        }

        public final Sheet getSheet( int index ) throws InvalidIndexException, F1Exception
        {
            return m_rangeImpl.getDefaultImpl().getSheet( index );
        }

        public final int getSheetCount()
        {
            return  m_rangeImpl.getDefaultImpl().getSheetCount();
        }

        public final int getCol1()
        {
            return m_rangeImpl.getDefaultImpl().getCol1();
        }

        public final int getCol2()
        {
            return m_rangeImpl.getDefaultImpl().getCol2();
        }

        public final int getContainingArea( int row, int col ) throws F1Exception
        {
            return m_rangeImpl.getDefaultImpl().getContainingArea( row, col );
        }

        public final int getRow1()
        {
            return m_rangeImpl.getDefaultImpl().getRow1();
        }

        public final int getRow2()
        {
            return m_rangeImpl.getDefaultImpl().getRow2();
        }

        public final boolean isColHeaderSelected()
        {
            return m_rangeImpl.getDefaultImpl().isColHeaderSelected();
        }

        public final boolean isRowHeaderSelected()
        {
            return m_rangeImpl.getDefaultImpl().isRowHeaderSelected();
        }

        public final boolean isTopLeftHeaderSelected()
        {
            return m_rangeImpl.getDefaultImpl().isTopLeftHeaderSelected();
        }

        public final void removeArea( int index ) throws InvalidIndexException, F1Exception
        {
            m_rangeImpl.getDefaultImpl().removeArea( index );
        }

        public final void removeSheet( int index ) throws SelectionException, F1Exception
        {
            m_rangeImpl.getDefaultImpl().removeSheet( index );
        }

        /**
         * String entries do not pass through the managers' hooks: this goes to
         * Impl.setEntry(String), which writes through RangeImpl.setEntry directly.
         */
        public final int setEntry( String text ) throws F1Exception
        {
            return m_rangeImpl.getDefaultImpl().setEntry( text );
        }

        public final void setArea( int row1, int col1, int row2, int col2 ) throws F1Exception
        {
            //reset the areas to this area, leaving only one area
            m_rangeImpl.getDefaultImpl().setArea( row1, col1, row2, col2 );
        }

        /**
         * Default: delegates to the default implementation
         */
        public void setColHeaderSelected( boolean sel )
        {
            m_rangeImpl.getDefaultImpl().setColHeaderSelected( sel );
        }

        /**
         * Default: delegates to the default implementation
         */
        public void setRowHeaderSelected( boolean sel )
        {
            m_rangeImpl.getDefaultImpl().setRowHeaderSelected( sel );
        }

        public final void setSheet( Sheet sheet )
        {
            // reset the sheets of the range to this sheet
            m_rangeImpl.getDefaultImpl().setSheet( sheet );
        }

        /**
         * Default: delegates to the default implementation
         */
        public void setTopLeftHeaderSelected( boolean sel )
        {
            m_rangeImpl.getDefaultImpl().setTopLeftHeaderSelected( sel );
        }
    }
    
    /**
     * calculation process can be shared
     */
    class SharedHookManager extends HookAPIImpl implements RangePvt
    {
        /**
         * Hooks in registration order; only the first m_nHooks slots are used. Starts with room
         * for 4 and doubles when full.
         */
        RangePvt[] m_hooks = new RangePvt[4];
        int m_nHooks;

        /**
         * @see com.f1j.util.SharedObj#sharedNewInstance(CopyInfo)
         */
        public Mutable sharedNewInstance(CopyInfo info)
        {
            return  ( (RangeImpl) RangeImpl.this.getDstCopy(info) ).new SharedHookManager();
        }

        /**
         * @see com.f1j.util.SharedObj#sharedCopy(Const, CopyInfo)
         */
        public void sharedCopy(Const from, CopyInfo info)
        {
            final SharedHookManager orig = (SharedHookManager) from;
            // Grows by doubling until the original's hooks fit: from 4 slots, an original holding
            // 9 hooks gives 8, then 16. Slots past the copied count are nulled afterwards so no
            // stale hook remains.
            if ( m_hooks.length < orig.m_nHooks ) {
                int cap = m_hooks.length * 2;
                while ( cap < orig.m_nHooks )
                    cap *= 2;
                m_hooks = new RangePvt[cap];
            }
            for ( int i = 0; i < orig.m_nHooks; i++ ) {
                RangePvt src =  orig.m_hooks[i];
                m_hooks[i] = src == null ? null : (RangePvt) src.getDstCopy(info);
            }
            Arrays.fill( m_hooks, orig.m_nHooks, m_hooks.length, null );
            m_nHooks = orig.m_nHooks;
        }

        void clearHooks()
        {
            // Nulls every slot as well as resetting the count, so removed hooks are no longer
            // reachable through the array.
            m_nHooks = 0;
            Arrays.fill( m_hooks, null );
        }

        void addHook( RangePvt hook )
        {
            // When full, the array is doubled and the old entries kept in order; adding a fifth
            // hook to 4 slots makes 8.
            if ( m_nHooks == m_hooks.length ) {
                RangePvt[] longerArray = new RangePvt[m_hooks.length * 2];
                System.arraycopy( m_hooks, 0, longerArray, 0, m_hooks.length );
                m_hooks = longerArray;
            }
            m_hooks[m_nHooks++] = hook;
        }

        SharedHookManager()
        {
            super(RangeImpl.this);
        }

        public void advancedFilter( CalcFormula listRange, boolean unique, boolean keepHeader, CalcFormula criteria )
            throws SelectionException, F1Exception
        {
            m_rangeImpl.getDefaultImpl().advancedFilter( listRange, unique, keepHeader, criteria );
        }

        public AutoFilter autoFilter() throws F1Exception
        {
            return m_rangeImpl.getDefaultImpl().autoFilter();
        }

        public CellFormat getCellFormat() throws F1Exception
        {
            // we use default implementation to obtain formatting information
            return m_rangeImpl.getDefaultImpl().getCellFormat();
        }

        public CellFormat getCellFormat(int row, int col) throws F1Exception
        {
            return m_rangeImpl.getDefaultImpl().getCellFormat( row, col );
        }

        public String getEntry() throws SelectionException, F1Exception
        {
            return m_rangeImpl.getDefaultImpl().getEntry();
        }

        public void setCellFormat( CellFormat object ) throws DataConflictException, SelectionException, F1Exception
        {
            m_rangeImpl.getDefaultImpl().setCellFormat( object );
        }

        public int setEntry( CharBuffer cb ) throws SelectionException, F1Exception
        {
            // Flags from every hook and from the default implementation are ORed. A hook that
            // throws ends the loop, so neither later hooks nor the default implementation are
            // written.
            int flags = 0;
            // ensure that all hooks are updated with the change
            for ( int i = 0; i < m_nHooks; i++ )
                flags |= m_hooks[i].setEntry( cb );
            // update the default implementation last
            flags |= m_rangeImpl.getDefaultImpl().setEntry( cb );
            return flags;
        }

        public int setEntry(CharBuffer cb, MFTextRuns format) throws SelectionException, F1Exception
        {
            int flags = 0;
            // ensure that all hooks are updated with the change
            for ( int i = 0; i < m_nHooks; i++ )
                flags |= m_hooks[i].setEntry( cb, format);
            // update the default implementation last
            flags |= m_rangeImpl.getDefaultImpl().setEntry( cb, format);
            return flags;
        }
    }
    
    /**
     * one calculation process is active, all other are bypassed
     */
    class ExclusiveHookManager extends HookAPIImpl implements RangePvt
    {
        /**
         * The single hook asked first for each operation this manager defines; set and cleared by
         * checkHooks(). Operations inherited from HookAPIImpl never reach it.
         */
        RangePvt m_hook;

        void clearHook()
        {
            m_hook = null;
        }

        void setHook( RangePvt api )
        {
            m_hook = api;
        }

        ExclusiveHookManager()
        {
            super(RangeImpl.this);
        }

        /**
         * @see com.f1j.util.SharedObj#sharedNewInstance(CopyInfo)
         */
        public Mutable sharedNewInstance( CopyInfo info )
        {
            return ((RangeImpl) RangeImpl.this.getDstCopy(info)).new ExclusiveHookManager();
        }

        /**
         * @see com.f1j.util.SharedObj#sharedCopy(Const, CopyInfo)
         */
        public void sharedCopy(Const from, CopyInfo info)
        {
            final ExclusiveHookManager orig = (ExclusiveHookManager) from;
            // Maps the original's hook through the copy info; a null hook stays null.
            m_hook = orig.m_hook == null ? null : (RangePvt) orig.m_hook.getDstCopy(info);
        }

        public void advancedFilter( CalcFormula listRange, boolean unique, boolean keepHeader, CalcFormula criteria )
            throws SelectionException, F1Exception
        {
            // Bypass protocol: clear the flag, let the hook run, and run the default
            // implementation too unless the hook called RangeImpl.bypass() meanwhile. Every routed
            // method below follows the same pattern.
            m_rangeImpl.m_bBypass = false;
            m_hook.advancedFilter( listRange, unique, keepHeader, criteria );
            if ( !m_rangeImpl.m_bBypass ) {
                m_rangeImpl.getDefaultImpl().advancedFilter( listRange, unique, keepHeader, criteria );
            }
        }

        public AutoFilter autoFilter() throws F1Exception
        {
            m_rangeImpl.m_bBypass = false;
            AutoFilter filter = m_hook.autoFilter();
            if ( !m_rangeImpl.m_bBypass ) {
                // When the default implementation also runs, its result replaces the hook's; the
                // hook's value is returned only when it bypassed.
                filter = m_rangeImpl.getDefaultImpl().autoFilter();
            }
            return filter;
        }

        public CellFormat getCellFormat() throws F1Exception
        {
            m_rangeImpl.m_bBypass = false;
            CellFormat format = m_hook.getCellFormat();

            if ( !m_rangeImpl.m_bBypass ) {
                format = m_rangeImpl.getDefaultImpl().getCellFormat();
            }
            return format;
        }

        public CellFormat getCellFormat( int row, int col ) throws F1Exception
        {
            m_rangeImpl.m_bBypass = false;
            CellFormat format = m_hook.getCellFormat(row, col);
            if ( !m_rangeImpl.m_bBypass ) {
                format = m_rangeImpl.getDefaultImpl().getCellFormat(row, col);
            }
            return format;
        }

        public String getEntry() throws SelectionException, F1Exception
        {
            m_rangeImpl.m_bBypass = false;
            String value = m_hook.getEntry();
            if ( !m_rangeImpl.m_bBypass ) {
                value = m_rangeImpl.getDefaultImpl().getEntry();
            }
            return value;
        }

        public void setCellFormat( CellFormat object ) throws DataConflictException, SelectionException, F1Exception
        {
            m_rangeImpl.m_bBypass = false;
            m_hook.setCellFormat( object );
            if ( !m_rangeImpl.m_bBypass ) {
                m_rangeImpl.getDefaultImpl().setCellFormat( object );
            }
        }

        public int setEntry( CharBuffer cb ) throws SelectionException, F1Exception
        {
            int flags = 0;
            m_rangeImpl.m_bBypass = false;
            // For entries the flags of hook and default implementation are ORed rather than
            // replaced, so without a bypass both contribute.
            flags |= m_hook.setEntry( cb );
            if ( !m_rangeImpl.m_bBypass ) {
                flags |= m_rangeImpl.getDefaultImpl().setEntry( cb );
            }
            return flags;
        }

        public int setEntry( CharBuffer cb, MFTextRuns format) throws SelectionException, F1Exception
        {
            int flags = 0;
            m_rangeImpl.m_bBypass = false;
            flags |= m_hook.setEntry( cb, format);
            if ( !m_rangeImpl.m_bBypass ) {
                flags |= m_rangeImpl.getDefaultImpl().setEntry( cb, format);
            }
            return flags;
        }
    }

    public RangePvt getRangeAPI()
    {
        // Created on first use and then reused, so the same API object is handed out for this
        // range each time.
        if ( m_api == null )
            m_api = new API();
        return m_api;
    }

    public static RangeImpl fromAPI( Range range )
    {
        // Any Range passed here must be this class's API or null; another Range implementation
        // fails the cast with ClassCastException.
        return ( range == null ) ? null : ( (API) range ).getRangeImpl();
    }

    /**
     * Cached Class for RangeHook, filled by the first m_hooks initializer and reused by later
     * instances.
     */
    static Class rangeHookClass;

    static Class  loadClass(String className)
    {
        try{
            // A missing class is reported as NoClassDefFoundError carrying the original message,
            // so the field initializer needs no checked exception handling.
            return Class.forName( className );
        }catch ( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
    
    /**
     * Gives API and Impl the owning RangeImpl's lock, so both share the same lock as the range
     * itself.
     */
    protected abstract class LockableImpl extends SharedObj implements Lockable
    {
        public void getLock()
        {
            RangeImpl.this.getLock();
        }

        public void releaseLock()
        {
            RangeImpl.this.releaseLock();
        }
    }
    
    /**
     * Defines a calculation hook
     * This can be used to control the effect of calculation within a range
     */
    public static interface Hook
    {
        /**
         * Implementor indicates that no hooks are need
         */
        public static final short eHookNone  = 0;
        /**
         * Implementor would like to be notified of any changes but does not need to intervene
         */
        public static final short eHookOverlaps  = 1;
        /**
         * Implementor would like to be notified of any changes and needs to intervene in the calculation process
         */
        public static final short eHookContains  = 2;

        /**
         * Expected to answer with one of the three constants above for the given range.
         */
        public short checkRange( RangeImpl range );
        public RangePvt getRangeAPI();
    }
}
