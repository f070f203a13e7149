/*
 * Keeps the book's pivot caches in an index array and routes pivot events to registered listeners.
 * Caches are added, copied between books and garbage collected: gc() marks each cache that still
 * has listeners as used, compact() kills the caches left unused, and the indexes are then reset.
 * Decision queries send a vetoable event to every decision listener, and a veto becomes a false
 * answer. Error notices reuse one shared event that reads the error type stored on the listener
 * list, and change notices may auto-size the pivot range's columns first. The inner API class
 * takes the book lock around listener registration.
 */
package com.f1j.ss.pivot;

import com.f1j.ss.BookImpl;
import com.f1j.ss.ConsolidationProducer;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TAreaConst;
import com.f1j.util.Array;
import com.f1j.util.ChangeListener;
import com.f1j.util.ChangeListenerList;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.F1PropertyVetoException;
import com.f1j.util.Helpers;
import com.f1j.util.IndexArray;
import com.f1j.util.ListenerList;
import com.f1j.util.Mutable;
import com.f1j.util.SharedConst;
import com.f1j.util.SharedObj;

import java.util.EventListener;
import java.util.EventObject;

/**
 * A PivotGroup is set of caches making up a group.
 */
public class PivotGroupImpl extends SharedObj
          implements ValidationWrapper.Validator, com.f1j.util.SharedWithClient
{
  /**
   * An event used to ask the decision listeners, via the notifyAll() method of the listener
   * list, whether an action is allowed.
   */
  abstract static class VetoableEvent extends EventObject
  {
    protected VetoableEvent( PivotGroupImpl source )
    {
      super( source );
    }

    protected PivotRangeImpl getPivotRange()
    {
      return (PivotRangeImpl)getSource();
    }

    /**
     * Does nothing by default, so an event that does not override it never vetoes. Subclasses veto
     * by throwing PropertyVetoException when the listener refuses.
     */
    protected void vetoableNotify( final DecisionListener listener ) throws F1PropertyVetoException
    {

    }
  }

  private static class VetoableListenerList extends com.f1j.util.VetoableListenerList
  {
    /**
     * Hands each listener to the event itself, so each event type decides which DecisionListener
     * method to call and whether to veto.
     */
    protected void notifyListener( EventListener l, EventObject o ) throws F1PropertyVetoException
    {
      final VetoableEvent event = (VetoableEvent)o;
      final DecisionListener listener = (DecisionListener)l;
      event.vetoableNotify( listener );
    }
  }

  /** Vetoable Event */
  private static class RenameEvent extends VetoableEvent
  {
    final String m_oldName;
    final String m_newName;

    RenameEvent( PivotGroupImpl source, String oldName, String newName )
    {
      super( source );
      m_oldName = oldName;
      m_newName = newName;
    }

    /**
     * A false answer from any listener throws, which stops notification and makes
     * allowPageItemRename return false.
     */
    protected void vetoableNotify( DecisionListener l ) throws F1PropertyVetoException
    {
      if( !l.onPageItemRename( m_oldName, m_newName ) )
        throw new PropertyVetoException();
    }
  }

  /**
   * An event used to notify the error listeners using the notifyAll() method of the listener
   * list.
   */
  protected abstract static class ErrorEvent extends EventObject
  {
    ErrorEvent( final PivotGroup source )
    {
      super( source );
    }

    /**
     * Subclasses must override to define the specific
     * <code>ErrorListener</code> method and args.
     */
    protected abstract void notify( ErrorListener listener );
  }

  /**
   * A listener list that notifies the error listeners of a pivot error, passing along the
   * error type.
   */
  public static class ErrorListenerList extends ListenerList
  {
    /**
     * The error type of the notification in progress. onError stores it before notifying so the
     * shared m_errorEvent can read it, and it stays set after the call.
     */
    ErrorListener.EType m_type;

    protected void notifyListener( EventListener l, EventObject o )
    {
      final ErrorEvent event = (ErrorEvent)o;
      final ErrorListener listener = (ErrorListener)l;
      event.notify( listener );
    }

    private void onError( final EventObject event, final ErrorListener.EType type )
    throws F1Exception
    {
      m_type = type;
      notifyAll( event );
    }
  }

  /**
   * The owning book. It supplies the sheets that are searched for pivot ranges and the lock that
   * API calls and autoSizeColumns take.
   */
  private final BookImpl m_book;
  private final IndexArray m_caches;
  private transient API m_api;
  /**
   * Scratch list refilled on each validate() call.
   */
  private final Array m_tempPivotRanges;

  final ErrorListenerList m_errorListeners;
  private final VetoableListenerList m_decisionListeners;
  private final ChangeListenerList m_changeListeners;

  public PivotGroupImpl( BookImpl book )
  {
    m_book = book;
    m_caches = new IndexArray( CacheImpl.class );
    m_errorListeners = new ErrorListenerList();
    m_decisionListeners = new VetoableListenerList();
    // Instance field initializers run before this body, and m_errorEvent's initializer has already
    // created m_api through getAPI(). The change list and the error event therefore share the same
    // API object.
    m_changeListeners = new ChangeListenerList(getAPI());
    m_tempPivotRanges = new Array( PivotRangeImpl.class );
  }

  public Mutable sharedNewInstance( CopyInfo copyInfo )
  {
    com.f1j.ss.CopyInfo ssCopyInfo = (com.f1j.ss.CopyInfo)copyInfo;
    // Undo and cross-book copies bind the new group to the destination book. Any other copy keeps
    // this group's book.
    BookImpl book = (ssCopyInfo.isUndo() || ssCopyInfo.isCopyBetweenBooks()) ? ssCopyInfo.getDstBook() : getBook();

    return new PivotGroupImpl( book );
  }

  public void sharedCopy( Const from, CopyInfo copyInfo )
  {
    PivotGroupImpl fromRef = (PivotGroupImpl)from;

    // The caches are copied before the superclass copy step runs.
    m_caches.copy( fromRef.m_caches, copyInfo );

    super.sharedCopy( from, copyInfo );
  }

  public void clear()
  {
    super.clear();
    m_caches.clear();
  }

  public void dispose()
  {
    // Unlike clear(), this disposes the cache array instead of just clearing it.
    super.clear();
    m_caches.dispose();
  }

  protected void finishRead()
  {
    // After a read, each cache rebuilds its labels. The count is re-read on every pass.
    for( int index = 0; index < getCacheCount(); index++ )
    {
      CacheImpl cache = getCacheImpl( index );
      cache.updateLabelsAfterRead();
    }
  }

  protected BookImpl getBook()
  {
    return m_book;
  }

  public int getCacheCount()
  {
    return m_caches.getSize();
  }

  public CacheImpl getCacheImpl( int index )
  {
    return (CacheImpl)m_caches.getObject( index );
  }

  public void addCache( final CacheImpl cache )
  {
    m_caches.add( cache );
  }

  public void clearCache( CacheImpl cache )
  {
    // The slot found for the cache is cleared.
    int iRem = m_caches.find( cache );

    m_caches.clear( iRem );
  }

  protected void onSetDstCopy( SharedConst fromC, CopyInfo copyInfo, boolean bRefCopy )
  {
    Helpers.setDstCopy( m_caches, fromC == null ? null : ((PivotGroupImpl)fromC).m_caches, copyInfo );
  }

  public CacheImpl makeCopy( final PivotGroupImpl from, final CacheImpl cache )
  {
    // A cache already in this group's book is returned as is. Only a cache from another book is
    // copied, after its source group records this group as its copy destination.
    if( cache.getBook() == getBook() )
      return cache;
    com.f1j.ss.CopyInfo ci = new com.f1j.ss.CopyInfo( getBook(), cache.getBook() );
    from.setDstCopy( this, ci );
    return (CacheImpl)m_caches.makeCopy( cache, ci );
  }

  public void visitAllFormulas(boolean visitSingles, boolean visitArrays,
          boolean visitConditions, boolean visitValidations, short options)
          throws InterruptedException
  {
    // Walks from the last slot down and skips empty slots.
    for( int i = m_caches.getSize(); --i >= 0; )
    {
      CacheImpl cache = (CacheImpl)m_caches.getObject( i );

      if( cache != null )
        cache.visitAllFormulas( visitSingles, visitArrays, visitConditions, visitValidations, options );
    }
  }

  /**
   * Set new indexes to identity positions
   */
  public void resetIndexes()
  {
    m_caches.setNewIndexToIdentity();
  }
  /**
   * Prepare the cache indexes for compacting.
   */
  public void prepareForCompact()
  {
    m_caches.prepareNewIndex( 0 );
  }

  public void compact()
  {
    for( int i = m_caches.getSize(); --i >= 0; )
    {
      CacheImpl cache = (CacheImpl)m_caches.getObject( i );

      // Only caches flagged unused are killed before the array is compacted.
      if( cache != null && cache.isUnusedIndexFlag() )
        cache.die();
    }

    m_caches.compact( 0 );
  }

  /* Garbage collect the unused caches.
   */
  protected void gc()
  {
    // The order matters: prepare the indexes, flag caches that still have listeners as used,
    // compact away the rest, then restore identity indexes.
    prepareForCompact();
    // Caches that still have listeners are kept
    for( int i = m_caches.getSize(); --i >= 0; )
    {
      CacheImpl cache = (CacheImpl)m_caches.getObject( i );

      if( cache != null && cache.hasListeners() )
        cache.setUsedIndexFlag();
    }
    compact();
    resetIndexes();
  }

  /**
   * Call this method to find the PivotRange that belongs to the passed in producer.
   */
  public PivotRangeImpl getPivotRange( final ConsolidationProducer producer )
  {
    // Sheets are searched from last to first. The first range found for the producer is returned,
    // or null if no sheet has one.
    int iSheet = m_book.getSheetCount();

    while( --iSheet >= 0 )
    {
      SheetImpl sheet = (SheetImpl)m_book.getSheet( iSheet );
      final PivotRangeImpl pr = sheet.getPivotRange( producer );

      if( pr != null )
        return pr;
    }
    return null;
  }

  /**
   * Call this method to collect all the PivotRanges in the sheets of the book.
   */
  public void getPivotRanges( final Array ranges )
  {
    int iSheet = m_book.getSheetCount();

    while( --iSheet >= 0 )
    {
      SheetImpl sheet = (SheetImpl)m_book.getSheet( iSheet );
      sheet.getPivotRanges( ranges );
    }
  }

  public void addErrorListener( final ErrorListener listener )
  {
    m_errorListeners.addListener( listener );
  }

  public void addDecisionListener( final DecisionListener listener )
  {
    m_decisionListeners.addListener( listener );
  }

  public void addChangeListener( final EventListener listener )
  {
    m_changeListeners.addListener(listener);
  }

  /**
   * Validate all the PivotRanges of the book.
   */
  public void validate() throws F1Exception
  {
    // Cleared first so ranges from an earlier call do not build up.
    m_tempPivotRanges.clear();
    getPivotRanges( m_tempPivotRanges );

    for( int iPR = m_tempPivotRanges.getSize(); --iPR >= 0; )
    {
      final PivotRangeImpl range = (PivotRangeImpl)m_tempPivotRanges.getObject( iPR );
      range.validate();
    }
  }

  /**
   * Ask the decision listeners if the page item rename is allowed.
   */
  protected boolean allowPageItemRename( final String oldName, final String newName )
  {
    try
    {
      // Returns true unless some listener vetoes the rename. The first veto stops the
      // notification.
      m_decisionListeners.notifyAll( new RenameEvent( this, oldName, newName ) );
      return true;
    }
    catch( final F1PropertyVetoException e )
    {
      return false;
    }
  }

  /**
   * Ask the decision listeners if you are allowed to create a large pivot range.
   */
  protected boolean allowLargePivotRange()
  {
    try
    {
      // Reuses the one shared event object instead of creating a new one per query.
      m_decisionListeners.notifyAll( m_pivotRangeTooLarge );
      return true;
    }
    catch( final F1PropertyVetoException e )
    {
      return false;
    }
  }

  /**
   * Ask the decision listeners if you are allowed to overwrite existing values.
   */
  protected boolean allowValueOverwrite()
  {
    try
    {
      m_decisionListeners.notifyAll( m_valueOverwrite );
      return true;
    }
    catch( final F1PropertyVetoException e )
    {
      return false;
    }
  }

  public boolean onPageItemRename( final String oldName, final String newName )
  {
    return allowPageItemRename( oldName, newName );
  }

  public boolean onPivotRangeTooLarge()
  {
    return allowLargePivotRange();
  }

  public boolean onValueOverwrite()
  {
    return allowValueOverwrite();
  }

  public void onError( final ErrorListener.EType type )
  {
    try
    {
      // Any F1Exception raised by a listener is swallowed, so callers never see error-reporting
      // failures.
      m_errorListeners.onError( m_errorEvent, type );
    }
    catch( final F1Exception e )
    {
      // Eat exception
    }
  }

  public void onChanged( final PivotRangeImpl range )
  {
    try
    {
      // Columns are auto-sized only for ranges with an auto format. Change listeners are then
      // told, and any F1Exception is swallowed.
      if( range.hasAutoFormatApplied() )
        autoSizeColumns( range );

      m_changeListeners.changed( range );
    }
    catch( final F1Exception e )
    {
      // eat exception
    }
  }

  /**
   * Auto-sizes rows and columns from one column before the first data column to the last bounds
   * column. It then lets the range adjust the data column widths and writes equal neighbouring
   * widths as one span. For example, first=3, colHi=6 and widths [10,10,12,12] give
   * setColWidth(3,4,10) and setColWidth(5,6,12).
   */
  protected void autoSizeColumns( final PivotRangeImpl range )
  {
    TAreaConst a = range.getRegion().getBounds();
    int colLo = range.getFirstDataColumn() - 1;
    int colHi = a.getCol2();

    SheetImpl sheet = range.getSheet();

    // Locked before the try so the finally block only releases a lock that was actually taken.
    getBook().getLock();

    try
    {
      getBook().checkRecalc( true );

      sheet.setRowHeightAuto( a.getRow1(), colLo, a.getRow2(), colHi, false );
      sheet.setColWidthAuto( a.getRow1(), colLo, a.getRow2(), colHi, false );
      // now fiddle column widths of PivotTable to make
      // columns line up
      int[] width = new int[colHi - colLo];

      int first = range.getFirstDataColumn();

      for( int col = first; col <= colHi; col++ )
        width[col - first] = sheet.getColWidth( col );

      range.adjustDataAreaColumnWidths( width );

      int rangeColLo = first;

      for( int col = rangeColLo; col <= colHi; col++ )
      {
        // The col == colHi test runs first, so width[col + 1 - first] is never read past the end.
        if( col == colHi || width[col - first] != width[col + 1 - first] )
        {
          if( rangeColLo == col )
            sheet.setColWidth( col, col, width[col - first], false );
          else
            sheet.setColWidth( rangeColLo, col, width[col - first], false );

          rangeColLo = col + 1;
        }
      }
    }
    catch( F1Exception e )
    {
      // eat exception
    }
    finally
    {
      getBook().releaseLock();
    }
  }

  /** Decision events */

  private final VetoableEvent m_pivotRangeTooLarge = new VetoableEvent( this )
  {
    protected void vetoableNotify( final DecisionListener listener ) throws F1PropertyVetoException
    {
      if( !listener.onPivotRangeTooLarge() )
        throw new PropertyVetoException();
    }
  };

  private final VetoableEvent m_valueOverwrite = new VetoableEvent( this )
  {
    protected void vetoableNotify( final DecisionListener listener ) throws F1PropertyVetoException
    {
      if( !listener.onValueOverwrite() )
        throw new PropertyVetoException();
    }
  };

  /**
   * Its source is the API object, not the group itself. notify() reads the type that onError
   * stored on m_errorListeners.
   */
  private final ErrorEvent m_errorEvent = new ErrorEvent( getAPI() )
  {
    protected void notify( final ErrorListener listener )
    {
      listener.onError( m_errorListeners.m_type );
    }
  };

  /**
   * Created lazily on first use. The m_errorEvent initializer makes that first call during
   * construction.
   */
  public PivotGroup getAPI()
  {
    if( m_api == null )
      m_api = new API();
    return m_api;
  }

  public static PivotGroupImpl fromAPI( final PivotGroup pivotGroup )
  {
    // The cast only works for objects returned by getAPI().
    return ((API)pivotGroup).getPivotGroupImpl();
  }

  protected class API implements PivotGroup
  {
    protected final PivotGroupImpl getPivotGroupImpl()
    {
      return PivotGroupImpl.this;
    }

    public final void getLock()
    {
      m_book.getLock();
    }

    public final void releaseLock()
    {
      m_book.releaseLock();
    }

    /**
     * Each registration runs under the book lock, which is released in finally even if adding
     * fails.
     */
    public void addErrorListener( final ErrorListener listener )
    {
      getLock();
      try
      {
        getPivotGroupImpl().addErrorListener( listener );
      }
      finally
      {
        releaseLock();
      }
    }

    public void addDecisionListener( final DecisionListener listener )
    {
      getLock();
      try
      {
        getPivotGroupImpl().addDecisionListener( listener );
      }
      finally
      {
        releaseLock();
      }
    }

    public void addChangeListener(final ChangeListener listener)
    {
      getLock();
      try
      {
        getPivotGroupImpl().addChangeListener( listener );
      }
      finally
      {
        releaseLock();
      }
    }
  }
}
