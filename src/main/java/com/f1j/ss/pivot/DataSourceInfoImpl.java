/*
 * Holds the choice of where a pivot table's data comes from and applies that choice to a pivot
 * range. The source can be a cell range on a sheet, an external data query, or the cache of
 * another pivot range. Most public getters and setters run under the sheet's lock and check or
 * switch a current type, and each setter changes the type to match the source it stores. put()
 * loads this state from an existing pivot range's cache and records the original list and query.
 * get() later compares the current choice with those originals to build a fresh cache, clone the
 * pivot range onto a new producer, or copy another range's cache.
 */
package com.f1j.ss.pivot;

import com.f1j.data.query.DataQuery;
import com.f1j.ss.BookImpl;
import com.f1j.ss.CalcConsolidationRange;
import com.f1j.ss.CalcEngine;
import com.f1j.ss.CalcFormula;
import com.f1j.ss.ConsolidationProducer;
import com.f1j.ss.CopyInfo;
import com.f1j.ss.Entry;
import com.f1j.ss.Sheet;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.util.Array;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.InvalidStateException;

import java.io.File;

/**
 * Starts out describing a brand-new list-based pivot range; after put() it describes the pivot
 * range it was loaded from.
 */
public class DataSourceInfoImpl implements DataSourceInfo {
   // our manifestation in the spreadsheet world
   private final SheetImpl m_sheet;
   /**
    * Consolidation range recorded by put(); get() compares it by identity with m_list to decide
    * whether the pivot range needs a new producer.
    */
   private CalcConsolidationRange m_originalList;
   /**
    * Query recorded by put(); get() compares it by identity with m_f1Query in the same way as the
    * list.
    */
   private DataQuery m_originalF1Query;

   // our manifestation in the pivot table world:
   // -- what type of data will the consolidation be on?
   private EType m_type;
   /**
    * Stays true until put() runs; while true, get() builds a fresh cache instead of cloning an
    * existing pivot range.
    */
   private boolean m_isNewPivotRange;
   /**
    * Pivot range loaded by put(); once set, both getExistingPivotRangeUsing overloads return null
    * without searching, and getSourcePivotRange falls back to it.
    */
   private PivotRangeImpl m_currentPivotRange;
   /**
    * Chosen list source; while null, getListFormula falls back to getDefaultFormula() from the
    * original selection.
    */
   private CalcConsolidationRange m_list;
   private DataQuery m_f1Query;

   // -- if we use an existing pivot table, which one?
   private Entry m_entry;
   /**
    * Range whose cache get() copies when the type is ePivotRange; the constructor defaults it to
    * the first pivot range in the book, or leaves it null when there is none.
    */
   private PivotRangeImpl m_sourcePivotRange;
   /**
    * Snapshot of the book's pivot ranges taken at construction; when it is empty,
    * setType(ePivotRange) throws.
    */
   private Array m_pivotRanges;

   // note that a selection is not copied when clone() is invoked so there's no
   // need to adjust this member when dealing with copy/paste
   private final TAreaConst m_originalSelection;

   /**
    * Sets the list type and new-pivot-range defaults, then collects the book's pivot ranges and
    * copies the selection into a new TArea.
    */
   protected DataSourceInfoImpl( SheetImpl s, TAreaConst sel ) {
      m_sheet = s;

      m_type = EType.eList;
      m_isNewPivotRange = true;
      m_currentPivotRange = null;
      m_list = null;
      m_f1Query = null;

      // note that the order of the following two lines is critical
      m_pivotRanges = new Array( ( pivotRangeImplClass != null ) ? pivotRangeImplClass
                                                          : ( pivotRangeImplClass = loadClass( "com.f1j.ss.pivot.PivotRangeImpl" ) ) );
      // Fills the array created just above, so the array must exist before this call.
      getBook().getPivotGroupImpl().getPivotRanges( m_pivotRanges );

      if ( m_pivotRanges.getSize() > 0 ) {
         m_sourcePivotRange = (PivotRangeImpl) m_pivotRanges.getObject( 0 );
      }

      m_originalSelection = ( sel == null ) ? null : new TArea( sel );
   }

   /**
    * Delegates to the sheet's lock; public methods call one another while holding it, and each
    * pairs it with releaseLock in a finally block.
    */
   public void getLock() {
      m_sheet.getLock();
   }

   public void releaseLock() {
      m_sheet.releaseLock();
   }

   /********************************************************************************************
   **                                                                                         ***
   ** data source info                                                                        ***
   **                                                                                         ***
   '********************************************************************************************/

   private final SheetImpl getSheet() {
      return m_sheet;
   }

   private final BookImpl getBook() {
      return (BookImpl) m_sheet.getBook();
   }

   private final CalcEngine getCalcEngine() {
      return getBook().getCalcEngine();
   }

   /**
    * With a null sheet the area becomes a formula with no sheet qualifier; otherwise the engine
    * qualifies it with the given sheet and this book.
    */
   private CalcFormula makeFormula( Sheet sheet, int r1, int c1, int r2, int c2 ) {
      TArea r = new TArea( r1, c1, r2, c2 );

      CalcFormula retval;

      if ( sheet == null ) {
         retval = getCalcEngine().areaToFormula( r );
      }
      else {
         retval = getCalcEngine().areaToFormula( (SheetImpl) sheet, getBook(), r );
      }

      return retval;
   }

   /**
    * Derives a list from the selection: a single cell is expanded with growRange and used only if
    * the expansion covers more than that one cell. A multi-cell selection is used as-is unless
    * every cell in it is empty. A null selection yields null.
    */
   public CalcFormula getDefaultFormula() {
      if ( m_originalSelection != null ) {
               if ( m_originalSelection.isSingleCell() ) {
            TArea range = new TArea( m_originalSelection );
            getSheet().growRange( range, 0 );

            if ( !range.isSingleCell() ) {
               return makeFormula( getSheet(), range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2() );
            }

         }
         else {
            if ( !getSheet().allCellsInRangeAreEmpty( m_originalSelection ) ) {
               return makeFormula( getSheet(), m_originalSelection.getRow1(), m_originalSelection.getCol1(), m_originalSelection.getRow2(), m_originalSelection.getCol2() );
            }

         }

      }

      return null;
   }

   /********************************************************************************************
   **                                                                                         ***
   ** get/set external data source type                                                       ***
   ** -- the type determines which get/set methods to call to get a particular external data  ***
   **    source                                                                               ***
   ** -- setXXX will change the current type                                                  ***
   **                                                                                         ***
   '********************************************************************************************/

   public EType getType() {
      getLock();

      try {
         return m_type;
      }
      finally {
         releaseLock();
      }
   }

   /**
    * Only ePivotRange is validated, and only against the snapshot count; the list and query types
    * are accepted even before their data is set.
    */
   public void setType( EType type ) throws InvalidStateException {
      getLock();

      try {
         if ( type == DataSourceInfo.EType.ePivotRange && m_pivotRanges.getSize() == 0 ) {
            throw new InvalidStateException();
         }

         m_type = type;
      }
      finally {
         releaseLock();
      }
   }

   /**
    * Valid only for the external-data type; the result is still null until setDataQuery or put()
    * supplies a query.
    */
   public DataQuery getDataQuery() throws InvalidStateException {
      getLock();

      try {
         if ( getType() != EType.eF1ExternalData ) {
            throw new InvalidStateException();
         }

         return m_f1Query;
      }
      finally {
         releaseLock();
      }
   }

   /**
    * The null check runs before setType, so a rejected query leaves both the type and the previous
    * query untouched.
    */
   public void setDataQuery( DataQuery f1Query ) throws InvalidArgumentException, InvalidStateException {
      getLock();

      try {
         if ( f1Query == null ) {
            throw new InvalidArgumentException( InvalidArgumentException.eInvalidF1DataSource );
         }

         setType( EType.eF1ExternalData );
         m_f1Query = f1Query;
      }
      finally {
         releaseLock();
      }
   }

   /**
    * Returns null when there is neither an explicit list nor a usable default; otherwise it builds
    * a Range API object from the formula's 3D sheet and its rectangular area.
    */
   public com.f1j.ss.Range getList() throws InvalidStateException {
      getLock();

      try {
         if ( getType() != EType.eList ) {
            throw new InvalidStateException();
         }

         CalcFormula list = getListFormula();

         if ( list == null ) {
            return null;
         }

         TArea range = new TArea();
         list.getRange( range );

         return new com.f1j.ss.RangeImpl( list.get3dSheet(), range ).getRangeAPI();
      }
      finally {
         releaseLock();
      }
   }

   public CalcFormula getListFormula() throws InvalidStateException {
      getLock();

      try {
         if ( getType() != EType.eList ) {
            throw new InvalidStateException();
         }

         // Without an explicit list, the selection-derived default is used, which may itself be
         // null.
         return ( m_list == null ) ? getDefaultFormula() : m_list.getFormula( getBook() );
      }
      finally {
         releaseLock();
      }
   }

   /**
    * Takes no lock of its own; both public wrappers below acquire it before calling. An absent
    * list gives an empty string rather than null.
    */
   private String getListString( BasicLocaleInfo li ) throws InvalidStateException {
      if ( getType() != EType.eList ) {
         throw new InvalidStateException();
      }

      CalcFormula list = getListFormula();

      if ( list == null ) {
         return "";
      }

      // Passes the same flag value that setList(String, BasicLocaleInfo) passes to parseEntry.
      return getCalcEngine().unparse( list, getBook(), null, 0, 0, li, 1076887554 ).toString();
   }

   public String getListString() throws InvalidStateException {
      getLock();

      try {
         // Differs from getListStringLocal only in the locale info it passes to the helper;
         // setList(String) and setListLocal follow the same pairing.
         return getListString( getBook().getGroup().getBasicLocaleInfo( 536870912 ) );
      }
      finally {
         releaseLock();
      }
   }

   public String getListStringLocal() throws InvalidStateException {
      getLock();

      try {
         return getListString( getBook().getGroup().getBasicLocaleInfo() );
      }
      finally {
         releaseLock();
      }
   }

   /**
    * Only one area on one sheet is accepted; its bounds are passed on to the sheet-and-coordinates
    * overload, which turns them into a formula.
    */
   public void setList( com.f1j.ss.Range list ) throws SelectionException, com.f1j.util.InvalidArgumentException, InvalidStateException, com.f1j.ss.InvalidDataException {
      getLock();

      try {
         if ( list == null ) {
            throw new com.f1j.ss.InvalidArgumentException( com.f1j.ss.InvalidArgumentException.eIllegalRange );
         }

         com.f1j.ss.RangeImpl r = com.f1j.ss.RangeImpl.fromAPI( list );

         if ( r.getSheetCount() != 1 ) {
            throw new SelectionException( SelectionException.eNoMultipleSheets );
         }

         if ( r.getAreaCount() != 1 ) {
            throw new SelectionException( SelectionException.eOnlyOneArea );
         }

         setList( r.getSheet( 0 ), r.getRow1(), r.getCol1(), r.getRow2(), r.getCol2() );
      }
      finally {
         releaseLock();
      }
   }

   public void setList( Sheet s, int r1, int c1, int r2, int c2 ) throws SelectionException, com.f1j.util.InvalidArgumentException, InvalidStateException, com.f1j.ss.InvalidDataException {
      getLock();

      try {
         setList( makeFormula( s, r1, c1, r2, c2 ) );
      }
      finally {
         releaseLock();
      }
   }

   /**
    * The conversion happens before setType, so if getConsolidationRange throws, m_list and the
    * type keep their old values.
    */
   public void setList( CalcFormula list ) throws SelectionException, com.f1j.util.InvalidArgumentException, InvalidStateException, com.f1j.ss.InvalidDataException {
      getLock();

      try {
         if ( list == null ) {
            throw new InvalidArgumentException( InvalidArgumentException.eInvalidSourceReference );
         }

         m_list = getCalcEngine().getConsolidationRange( getSheet(), list, true, true );
         setType( EType.eList );
      }
      finally {
         releaseLock();
      }
   }

   /**
    * No lock here, because the public callers hold it; the parsed entry is stored in m_entry and
    * passed back to parseEntry on the next call.
    */
   private final void setList( String list, BasicLocaleInfo li ) throws SelectionException, F1Exception {
      m_entry = getSheet().parseEntry( list, 0, 0, 1076887554, m_entry, li );
      setList( m_entry.getFormula() );
   }

   public void setList( String list ) throws SelectionException, F1Exception {
      getLock();

      try {
         setList( list, getBook().getGroup().getBasicLocaleInfo( 536870912 ) );
      }
      finally {
         releaseLock();
      }
   }

   public void setListLocal( String list ) throws SelectionException, F1Exception {
      getLock();

      try {
         setList( list, getBook().getGroup().getBasicLocaleInfo() );
      }
      finally {
         releaseLock();
      }
   }

   /**
    * Looks for a pivot range already built on the same consolidation range as the formula; while
    * put() has loaded a current pivot range, it returns null.
    */
   public PivotRange getExistingPivotRangeUsing( CalcFormula list ) throws com.f1j.util.InvalidArgumentException, com.f1j.util.SelectionException, com.f1j.ss.InvalidDataException {
      getLock();

      try {
         PivotRangeImpl pr = null;

         if ( m_currentPivotRange == null ) {
            CalcConsolidationRange pl = getCalcEngine().getConsolidationRange( getSheet(), list, true, true );
            pr = getBook().getPivotGroupImpl().getPivotRange( pl );
         }

         return ( pr == null ) ? null : pr.getAPI();
      }
      finally {
         releaseLock();
      }
   }

   /**
    * Scans every cache for one whose data source type is 3 and whose producer's query is the same
    * object as the argument. Returns null when no cache matches.
    */
   private ConsolidationProducer findProducer( DataQuery query ) {
      PivotGroupImpl pg = getBook().getPivotGroupImpl();
      int count = pg.getCacheCount();
      F1DataSource producer = null;

      for ( int i = 0; i < count; i++ ) {
         CacheImpl cache = pg.getCacheImpl( i );

         // 3 identifies a cache fed by an F1 data query
         if ( cache.getDataSourceType() == 3 ) {
            producer = (F1DataSource) cache.getProducer();

            if ( producer.getQuery() == query ) {
               break;
            }

            // Cleared so that a non-matching producer is not returned if the loop ends without a
            // match.
            producer = null;
         }
      }

      return producer;
   }

   /**
    * Same rule as the formula overload; the pivot group is asked with whatever findProducer
    * returned, including null.
    */
   public PivotRange getExistingPivotRangeUsing( DataQuery query ) throws com.f1j.util.InvalidArgumentException {
      getLock();

      try {
         PivotRangeImpl pr = null;

         if ( m_currentPivotRange == null ) {
            ConsolidationProducer dataSource = findProducer( query );
            pr = getBook().getPivotGroupImpl().getPivotRange( dataSource );
         }

         return ( pr == null ) ? null : pr.getAPI();
      }
      finally {
         releaseLock();
      }
   }

   public int getPivotRangeCount() {
      getLock();

      try {
         return m_pivotRanges.getSize();
      }
      finally {
         releaseLock();
      }
   }

   /**
    * Takes no lock. For a range on another sheet, even one in the same book, the name is prefixed:
    * book "/data/sales.xls", sheet "Sheet1", range "PT1" gives "[sales.xls]Sheet1!PT1" when '/' is
    * the separator.
    */
   public String getPivotRangeDisplayName( PivotRange pr ) {
      SheetImpl sheet = PivotRangeImpl.fromAPI( pr ).getSheet();
      StringBuffer sb = new StringBuffer();

      if ( sheet != getSheet() ) {
         sb.append( '[' );
         String name = sheet.getBook().getName();
         int offset = name.lastIndexOf( File.separatorChar );

         if ( offset >= 0 ) {
            name = name.substring( offset + 1 );
         }

         sb.append( name );
         sb.append( ']' );
         sb.append( sheet.getName() );
         sb.append( '!' );
      }

      sb.append( pr.getName() );
      return sb.toString();
   }

   /**
    * Wraps each entry of the construction-time snapshot in its API object, in snapshot order.
    */
   public PivotRange[] getPivotRanges() throws InvalidStateException {
      getLock();

      try {
         if ( getType() != DataSourceInfo.EType.ePivotRange ) {
            throw new InvalidStateException();
         }

         int count = getPivotRangeCount();
         PivotRange[] list = new PivotRange[count];

         for ( int i = 0; i < count; i++ ) {
            list[i] = getPivotRangeImpl( i ).getAPI();
         }

         return list;
      }
      finally {
         releaseLock();
      }
   }

   public PivotRange getSourcePivotRange() throws InvalidStateException {
      getLock();

      try {
         if ( getType() != DataSourceInfo.EType.ePivotRange ) {
            throw new InvalidStateException();
         }

         // An explicitly chosen or default source wins; the loaded current range is used only when
         // no source is set.
         PivotRangeImpl pr = ( m_sourcePivotRange != null ) ? m_sourcePivotRange : m_currentPivotRange;
         return ( pr == null ) ? null : pr.getAPI();
      }
      finally {
         releaseLock();
      }
   }

   /**
    * setType runs first, so when the book had no pivot ranges it throws and the source is left
    * unchanged.
    */
   public void setSourcePivotRange( PivotRange pr ) throws InvalidStateException {
      getLock();

      try {
         setType( DataSourceInfo.EType.ePivotRange );
         m_sourcePivotRange = PivotRangeImpl.fromAPI( pr );
      }
      finally {
         releaseLock();
      }
   }

   /********************************************************************************************
   **                                                                                         ***
   ** internal methods                                                                        ***
   **                                                                                         ***
   '********************************************************************************************/

   private PivotRangeImpl getPivotRangeImpl( int index ) {
      return (PivotRangeImpl) m_pivotRanges.getObject( index );
   }

   /**
    * Only the external-data type is checked; list and pivot-range sources pass without validation.
    */
   protected void check() throws InvalidArgumentException, F1Exception {
      if ( m_type == DataSourceInfo.EType.eF1ExternalData ) {
         if ( m_f1Query == null ) {
            throw new InvalidArgumentException( InvalidArgumentException.eInvalidF1DataSource );
         }

      }
   }

   /**
    * Attaches the cache, registers it with the pivot group of the range's book, then refreshes so
    * the range reads its new data.
    */
   private void setCacheAndRefresh( PivotRangeImpl pivotRange, CacheImpl cache ) throws com.f1j.util.InvalidDataException, F1Exception {
      BookImpl book = pivotRange.getBook();
      pivotRange.setCache( cache );
      book.getPivotGroupImpl().addCache( cache );
      pivotRange.refresh();
   }

   /**
    * returns the ptr to a new, cloned pt
    */
   private PivotRangeImpl clonePivotRange( PivotRangeImpl oldPivotRange, ConsolidationProducer producer ) throws com.f1j.util.InvalidDataException, F1Exception {
      BookImpl oldBook = oldPivotRange.getBook();
      SheetImpl oldSheet = oldPivotRange.getSheet();

      // A scratch book in the same group holds the intermediate copy; quitGroup in finally
      // disposes of it even when a step throws.
      BookImpl tempBook = new BookImpl( oldBook.getGroup() );

      tempBook.initBook();
      SheetImpl tempSheet = (SheetImpl) tempBook.getSheet( 0 );

      try {
         // clone the old pivot range onto a temporary sheet so we can change its producer, and then clone it again
         // back to its original sheet
         PivotRangeImpl basePivotRangeClone = (PivotRangeImpl) oldPivotRange.clone( new CopyInfo( tempSheet, oldSheet ) );
         // The producer is swapped on the intermediate copy so the original keeps its own until
         // die() removes it.
         basePivotRangeClone.getCache().setProducer( producer );

         // remove the old pivot table
         oldPivotRange.die( true );

         // The second clone copies back onto the original sheet and carries the new producer with
         // it.
         PivotRangeImpl newPivotRange = (PivotRangeImpl) basePivotRangeClone.clone( new CopyInfo( oldSheet, tempSheet ) );
         // the old range's cells are cleared: the clone has no last bounds of its own there
         newPivotRange.getDataArea().setWholeRange( -1, -1, -1, -1 );

         // Stops the group notifying the intermediate clone, whose scratch book is discarded in
         // finally.
         oldBook.getGroup().removeReleaseLockListener( basePivotRangeClone );
         // Anchors are placed before the range is added to the sheet and refreshed, so the refresh
         // runs on a fully attached range.
         newPivotRange.putAnchorsOnSheet();
         oldSheet.addPivotRange( newPivotRange );
         newPivotRange.refresh();
         return newPivotRange;
      }
      finally {
         tempBook.quitGroup();
      }
   }

   /**
    * makes sure all necessary information is present and returns a pointer to
    * what the new pivot range should be (which may / may not be the old one
    * that was passed in)
    */
   protected PivotRangeImpl get( PivotRangeImpl pivotRange ) throws com.f1j.util.InvalidDataException, F1Exception {
      // Applies the chosen source according to the type. A new pivot range gets a freshly built
      // cache, an existing one is cloned only when its list or query object has changed, and the
      // pivot-range type copies the source range's cache. Returns the range the caller should keep
      // from now on.
      BookImpl book = pivotRange.getBook();

      if ( m_type == EType.eList ) {
         if ( m_list == null ) {
            // With no explicit list, the default is applied here; a null default makes setList
            // throw.
            setList( getDefaultFormula() );
         }

         if ( m_isNewPivotRange ) {
            CacheImpl cache = new CacheImpl( book, m_list );
            setCacheAndRefresh( pivotRange, cache );
         }
         else {
            // Identity comparison: when no setter replaced the list that put() loaded, the
            // existing pivot range is returned unchanged.
            if ( m_list != m_originalList ) {
               pivotRange = clonePivotRange( pivotRange, m_list );
            }

         }

      }
      else if ( m_type == EType.eF1ExternalData ) {
         if ( m_isNewPivotRange ) {
            F1DataSource producer = new F1DataSource( book );
            producer.setQuery( m_f1Query );
            // The cache is created from m_list and then given the query producer; producer and
            // cache are linked in both directions before the refresh.
            CacheImpl cache = new CacheImpl( book, m_list );
            cache.setProducer( producer );
            producer.setConsumer( cache );
            setCacheAndRefresh( pivotRange, cache );
         }
         else {
            if ( m_f1Query != m_originalF1Query ) {
               F1DataSource producer = new F1DataSource( book );
               producer.setQuery( m_f1Query );
               pivotRange = clonePivotRange( pivotRange, producer );
               // The clone's cache is only reachable after cloning, so the producer's consumer
               // link is set afterwards.
               producer.setConsumer( pivotRange.getCache() );
            }

         }

      }
      else if ( m_type == EType.ePivotRange ) {
         // When the source is the target itself nothing changes; otherwise the source cache is
         // copied into the target's pivot group and the target is registered as its listener.
         if ( m_sourcePivotRange != pivotRange ) {
            PivotGroupImpl group0 = m_sourcePivotRange.getPivotGroup();
            CacheImpl cache0 = m_sourcePivotRange.getCache();
            PivotGroupImpl group1 = pivotRange.getPivotGroup();
            CacheImpl cache1 = group1.makeCopy( group0, cache0 );
            pivotRange.setCache( cache1 );
            cache1.updateListener( pivotRange );
         }

      }

      return pivotRange;
   }

   /**
    * puts information about data source type onto the new Pivot Range
    */
   protected void put( PivotRangeImpl pvt ) {
      // Reads the type from the cache, marks this as an existing range, and keeps the producer as
      // either the list range or the query.
      CacheImpl cache = pvt.getCache();
      ConsolidationProducer producer = cache.getProducer();
      m_type = cache.getSourceTypeForAPI();
      m_isNewPivotRange = false;
      m_currentPivotRange = pvt;

      if ( m_type == EType.eList ) {
         m_list = (CalcConsolidationRange) producer;
      }
      else if ( m_type == EType.eF1ExternalData ) {
         m_f1Query = ( (F1DataSource) producer ).getQuery();
      }

      // Recorded after the loads above, so get() sees no change until a setter replaces the list
      // or the query.
      m_originalList = m_list;
      m_originalF1Query = m_f1Query;
   }

   /********************************************************************************************
   **                                                                                         ***
   ** cross platform defines                                                                  ***
   **                                                                                         ***
   '********************************************************************************************/
   static Class pivotRangeImplClass;

   /**
    * Turns ClassNotFoundException into NoClassDefFoundError; the constructor stores the result in
    * pivotRangeImplClass so the lookup runs only while that field is null.
    */
   static Class loadClass( String className ) {
      try {
         return Class.forName( className );
      }
      catch ( ClassNotFoundException e ) {
         throw new NoClassDefFoundError( e.getMessage() );
      }
   }
}
