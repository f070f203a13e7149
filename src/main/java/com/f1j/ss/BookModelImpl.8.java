package com.f1j.ss;

import com.f1j.data.DataRange;
import com.f1j.data.DataSourceCollection;
import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.f1j.io.ARL;
import com.f1j.io.ZipFile;
import com.f1j.mvc.ClipboardDataFlavor;
import com.f1j.mvc.ClipboardString;
import com.f1j.ss.filter.AutoFilter;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.ss.pivot.PivotRangeImpl;
import com.f1j.ss.pivot.PivotRangeModel;
import com.f1j.ss.pivot.PivotRangeModelImpl;
import com.f1j.ss.report.ReportParameterCollection;
import com.f1j.util.ClipboardDataException;
import com.f1j.util.F1Exception;
import com.f1j.util.InvalidStateException;
import com.f1j.util.StringArray;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class BookModelImpl
  implements BookModel
{
  transient View             m_ssView;
  transient Controller       m_ssController;
  transient DrawingModelImpl m_drawingModel;
  transient PivotRangeModelImpl m_pivotRangeModel;
  private SheetViewInfo m_lastSheetViewInfo;

  // hyperlinks

  public void removeHyperlink( Hyperlink hl )
  throws F1Exception
  {
    getLock();
    try
    {
      ((HyperlinkImpl) hl).getSheet().removeHyperlink( hl );
    }
    finally
    {
      releaseLock();
    }
  }

  public void setHyperlinkBase( String base )
  {
    getLock();
    try
    {
      getBook().setHyperlinkBase( base );
    }
    finally
    {
      releaseLock();
    }
  }

  public String getHyperlinkBase()
  {
    getLock();
    try
    {
      return getBook().getHyperlinkBase();
    }
    finally
    {
      releaseLock();
    }
  }

  public Object getBookModel()
  {
    return this;
  }

  public void clearDrawingModel()
  {
    m_drawingModel = null;
  }

  //
  // Shape.
  //

  // Lazily creates the drawing model for the client view.
  public DrawingModelImpl getDrawingModelImpl()
  {
    // clearDrawingModel resets this, so the next call builds a new model.
    if ( m_drawingModel == null )
      m_drawingModel = new DrawingModelImpl( getSSView().getClientView() );

    return m_drawingModel;
  }

  // Access to the DrawingView's Selection.
  private com.f1j.drawing.Selection getDrawingSelection()
  {
    return getDrawingModelImpl().m_view.getSelection();
  }

  private int m_iLastTopRow = -1;
  private int m_iLastLeftCol = -1;
  private static void copySheetViewInfo( SheetViewInfo toSVI, SheetViewInfo fromSVI )
  {
    toSVI.copy( fromSVI );
  }

  public void setReportMode( short newMode, boolean runReport )
  throws Exception
  {
    setReportMode( newMode, runReport, this );
  }

  /**
   * Nothing changes unless the pending cell edit ends successfully. Each real mode switch swaps
   * the current sheet view state with the one saved at the previous switch, so design and preview
   * each keep their own selection and scroll position.
   */
  public void setReportMode( short newMode, boolean runReport, BookModel bookModel )
  throws Exception
  {
    getLock();
    try
    {
      if ( controller().endEdit( true, false ) )
      {
        // The view state is copied before changeModes runs, so what gets saved is the state from
        // before the switch.
        SheetViewInfo curSvi = m_ssView.getSheetViewInfo();
        SheetViewInfo newSvi = new SheetViewInfo( curSvi.m_sheet );
        copySheetViewInfo( newSvi, curSvi );
  
        int curTopRow = getTopRow();
        int curLeftCol = getLeftCol();
  
        short currentMode = getBook().getReportMode();
        short changedMode = changeModes( newMode, runReport, bookModel );
  
        // Preview without running the report counts as a switch even when the mode is unchanged.
        if ( changedMode != currentMode ||
             (changedMode == 0 && !runReport) )
        {
          // First switch: there is no saved state yet, so drawing selections are dropped and any
          // empty selection falls back to cell 0,0.
          if ( m_lastSheetViewInfo == null )
          {
            for ( int i=0; i < curSvi.m_selection.length; i++)
            {
              Selection sel = curSvi.m_selection[ i ];
              sel.clearDrawingSelection();
              if ( !sel.hasSelection() )
              {
                sel.setSelection( 0, 0 );
              }
            }
          }
          else // we've changed report mode to something before
          {
            // set the sheet view info to what it was during the last switch
            copySheetViewInfo( curSvi, m_lastSheetViewInfo );
            
            if ( selection().isDrawingSelection() )
            {
              getDrawingModelImpl().getView().updatePrivateState();
            }
            
            curSvi.modified();
            // scroll to the last top row and left col
            setTopRow( m_iLastTopRow );
            setLeftCol( m_iLastLeftCol );
          }
          
          // save the current sheet view info so we can re-use it later
          m_lastSheetViewInfo = newSvi;
          
          // save off the top row and left col
          m_iLastTopRow = curTopRow;
          m_iLastLeftCol = curLeftCol;
  
          selection().invalidateSelection();
        }
      }
    }
    finally
    {
      releaseLock();
    }
  }

  public void setReportDesignMode()
  {
    try
    {
      // Failures are swallowed, so callers get no signal when design mode could not be entered.
      setReportMode( (short) 1, false );
    }
    catch ( Exception ex )
    {}
  }

  public void setReportPreviewMode( boolean runReport )
  throws Exception
  {
    setReportMode( (short) 0, runReport );
  }

  public void setReportPreviewMode()
  throws Exception
  {
    // The report runs with caching only when every query already has cached data.
    setReportPreviewMode( hasCachedQueryData() );
  }

  public short getReportMode()
  {
    getLock();
    try
    {
      return getBook().getReportMode();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isReportModeDesign()
  {
    getLock();
    try
    {
      return getBook().isReportModeDesign();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isReportModePreview()
  {
    return ( getReportMode() == 0 );
  }

  public byte[] writeVTF()
  throws Exception
  {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    // Writes format version 8 under the book's real name.
    writeVTF( os, 8, ((BookImpl)getBook()).getRealName() );
    os.close();
    return os.toByteArray();
  }

  public void writeVTF( OutputStream os, int iVersion, String bookName )
  throws Exception
  {
    getLock();
    try
    {
      writeVTF( sheet(), os, iVersion, bookName );
    }
    finally
    {
      releaseLock();
    }
  }

  public TArea getSingleSelectedRange()
  throws F1Exception
  {
    boolean singleSelection;
    int row1;
    int col1;
    int row2;
    int col2;

    singleSelection = getSelectionCount() == 1;
    // With no selection or several selections, the result is the single active cell.
    row1 = singleSelection ? getSelStartRow() : getActiveRow();
    col1 = singleSelection ? getSelStartCol() : getActiveCol();
    row2 = singleSelection ? getSelEndRow() : row1;
    col2 = singleSelection ? getSelEndCol() : col1;
    return new TArea( row1, col1, row2, col2 );
  }

  /**
   * Returns null when the object is neither this controller nor known to the drawing.
   */
  public Object getAPIObject( Object internalObject )
  {
    Object model = null;

    if ( internalObject == m_ssController )
      model = this;
    else if ( hasDrawing() )
      model = getDrawing().getDrawingModelImpl().getAPIObject( internalObject );

    return model;
  }

  public PivotRangeModel getPivotRangeModel()
  {
    getLock();
    try
    {
      // Created lazily under the lock, so the first callers share one instance.
      if ( m_pivotRangeModel == null )
        m_pivotRangeModel = new PivotRangeModelImpl( this );
      
      return m_pivotRangeModel.getAPI();
    }
    finally
    {
      releaseLock();
    }
  }
  
  public PivotRange getSelectedPivotRange()
  {
    getLock();
    try
    {
      // Null when there is no pivot view or no pivot range is selected.
      PivotRangeImpl pivot = m_ssView.hasPivotRangeView() ? m_ssView.getPivotRangeView().getSelectedPivotRange() : null;
      
      return pivot == null ? null : pivot.getAPI();
    }
    finally
    {
      releaseLock();
    }
  }
  
  //
  // CLIPBOARD METHODS
  //

  // canEditCut, canEditCopy and canEditPaste can return whether
  // the current selection/state supports cut, copy, and paste.
  // For example canEditPaste could return true if there is
  // data on the clipboard that can be pasted and the current
  // selection is in a valid location of a sheet.
  //
  // These methods would be used to set the enabled status of
  // toolbar or menu items.
  //
  // The UI implementor would be responsible for updating the 
  // enabled status of these items.
  //
  public boolean canEditCut()
  {
    getLock();
    try
    {
      return action().canEditCut()
          || (hasDrawing() && getDrawing().canEditCut());
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean canEditCopy()
  {
    getLock();
    try
    {
      return action().canEditCopy()
          || (hasDrawing() && getDrawing().canEditCopy());
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean canEditPaste()
  {
    getLock();
    try
    {
      // Report-preview protection blocks every paste. A drawing paste also needs the sheet to
      // allow it.
      return !bookImpl().isProtectedForReportPreview()
          && (action().canEditPaste()
            || (sheet().isAllowed(1)
              && DrawingModelImpl.canEditPaste(m_drawingModel, getSSView().getAdapter().getClipboardAdapter()))
            || ClipboardData.canEditPaste(getSSView()));
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean canEditPasteSpecial()
  {
    getLock();
    try
    {
      return !bookImpl().isProtectedForReportPreview()
          && action().canEditPasteSpecial();
    }
    finally
    {
      releaseLock();
    }
  }

  // cancelClipboard can cancel a "live" clipboard after an editCut
  // operation.  For example, if you start an editCut and then change
  // your mind (perhaps you cut the wrong cells), you can restore
  // the system to its pre-editCut state.
  //
  // This method would typically be associated with the ESC key.
  //
  public void cancelClipboard()
  {
    getLock();
    try
    {
      action().cancelClipboard();
    }
    finally
    {
      releaseLock();
    }
  }

  // editCopy can be used to copy the selected range
  // to the clipboard.
  //  
  // After the user performs an "editCopy," he would expect to
  // be able to paste data into another of cell(s).
  //
  public void editCopy()
  throws SelectionException, F1Exception
  {
    getLock();
    try
    {
      // Note that the canEditCopy method is called first, this way we will
      // not throw a SelectionException if not needed and instead throw a more
      // significant exception.
      if ( action().canEditCopy() )
      {
        // The copy applies to the first selected area only, so several selected areas are
        // rejected.
        checkOnlyOneSelection();
  
        ClipboardData clipboard = new ClipboardData();

        clipboard.copy( getSSView() );
        getSSView().getAdapter().getClipboardAdapter().setContents( clipboard );
      
        Sheet sheet = sheet();
        TAreaConst selectedArea = selection().getAreaConst( 0 );
    
        sheet.editCopy( selectedArea.getRow1(),
                        selectedArea.getCol1(),
                        selectedArea.getRow2(),
                        selectedArea.getCol2() );
      }
      else if ( hasDrawing() && getDrawing().canEditCopy() )
        getDrawing().editCopy();
      else
        throw new SelectionException( SelectionException.eGeneric );
    }
    finally
    {
      releaseLock();
    }
  }

  // editCut can be used to cut the selected range
  // to the clipboard.
  //  
  // After the user performs an "editCut," he would expect to
  // be able to paste data into another of cell(s).
  //
  public void editCut()
  throws SelectionException, F1Exception
  {
    getLock();
    try
    {
      if ( action().canEditCut() )
      {
        checkOnlyOneSelection();
  
        ClipboardData clipboard = new ClipboardData();

        clipboard.cut( getSSView() );
        getSSView().getAdapter().getClipboardAdapter().setContents( clipboard );
      
        Sheet sheet = sheet();
        TAreaConst selectedArea = selection().getAreaConst( 0 );
    
        sheet.editCut(  selectedArea.getRow1(),
                        selectedArea.getCol1(),
                        selectedArea.getRow2(),
                        selectedArea.getCol2() );
        
        // The cache clipboard records the view the cut came from.
        bookImpl().m_cache.m_clipboard.setSSView( getSSView() );
      }
      else if ( hasDrawing() && getDrawing().canEditCut() )
        getDrawing().editCut();
      else
        throw new SelectionException( SelectionException.eGeneric );
    }
    finally
    {
      releaseLock();
    }
  }

  private void pasteClipboard() throws com.f1j.util.InvalidStateException
  {
    // The undo edit is obtained before the paste and fired after it. It is null when the
    // controller does not want undo edits.
    UndoableEdit pasteEdit = getUndoableSheetEdit( 
      Resources.getResources( getBook().getGroup() ).getString( 1073741918 ) );
    ClipboardString clipboardString = 
        (ClipboardString)getSSView().getAdapter().getClipboardAdapter().getContents( ClipboardDataFlavor.eStringFlavor );
    ClipboardData.paste( getSSView(), clipboardString.getText() );
    getSSController().fireUndoableEdit( pasteEdit );
  }
  
  // editPaste pastes the clipboard data at the active cell.
  public void editPaste()
  throws  AccessDeniedException,
          DataConflictException,
          SelectionException,
          F1Exception
  {
    editPaste( false );
  }

  // editPaste pastes the clipboard data at the active cell.
  public void editPaste( boolean transpose )
  throws  AccessDeniedException,
          DataConflictException,
          SelectionException,
          F1Exception
  {
    getLock();
    try
    {
      if ( bookImpl().isProtectedForReportPreview() )
        throw new AccessDeniedException( AccessDeniedException.eLockedCells );
      
      // The spreadsheet clipboard is tried first, then plain clipboard text, then drawing data.
      if ( action().isValidClipboardForEditPaste() )
        action().editPaste( transpose );
      else if ( ClipboardData.isValidClipboardForEditPaste( getSSView() ) )
        pasteClipboard();
      else if ( DrawingModelImpl.isValidClipboardForEditPaste( m_drawingModel, getSSView().getAdapter().getClipboardAdapter() ) )
        getDrawing().editPaste();
      else
        throw new ClipboardDataException();
    }
    finally
    {
      releaseLock();
    }
  }

  // editPaste with a paste type performs a paste special; a plain
  // clipboard only supports the transpose paste type.
  public void editPaste( short paste )
  throws  com.f1j.util.AccessDeniedException,
          DataConflictException,
          InvalidArgumentException,
          SelectionException,
          F1Exception,
          IllegalStateException
  {
    getLock();
    try
    {
      if ( bookImpl().isProtectedForReportPreview() )
        throw new AccessDeniedException( AccessDeniedException.eLockedCells );
      
      if ( action().isValidClipboardForEditPasteSpecial() )
      {
        UndoableEdit pasteEdit = getUndoableSheetEdit( 
          Resources.getResources( getBook().getGroup() ).getString( 1073741919 ) );
        action().editPasteSpecial( paste );
        getSSController().fireUndoableEdit( pasteEdit );
      }
      else if ( action().isValidClipboardForEditPaste() )
        switch ( paste )
        {
          // Paste type 7 becomes a transposed plain paste. Any other type throws.
          case 7:
            editPaste( true );
            break;
            
          default:
            throw new InvalidStateException();
          }
      else if ( ClipboardData.isValidClipboardForEditPaste( getSSView() ) )
        pasteClipboard();
      else
        throw new ClipboardDataException();
    }
    finally
    {
      releaseLock();
    }
  }

  //
  // END CLIPBOARD METHODS
  //
  
  private UndoableEdit getUndoableSheetEdit( String editName )
  {
    return getSSController().wantsUndoableEdit() 
      ? UndoableEdit.getSheetEdit( getSSView(), editName )
      : null;
  }

  public void closeDataSourceConnections()
  {
    getLock();
    try
    {
      bookImpl().closeDataSourceConnections();
    }
    finally
    {
      releaseLock();
    }
  }  

  public Range getRange( int row, int col, int row2, int col2 )
  {
    getLock();
    try
    {
      return sheetImpl().getRange( row, col, row2, col2 );
    }
    finally
    {
      releaseLock();
    }
  }

  public AutoFilter getAutoFilter()
  {
    getLock();
    try
    {
      return sheetImpl().getAutoFilter();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean hasAutoFilter()
  {
    getLock();
    try
    {
      return sheetImpl().hasAutoFilter();
    }
    finally
    {
      releaseLock();
    }
  }

  public boolean isFiltering()
  {
    getLock();
    try
    {
      return sheetImpl().isFiltering();
    }
    finally
    {
      releaseLock();
    }
  }

  public void showAllData()
  throws F1Exception
  {
    getLock();
    try
    {
      sheetImpl().showAllData();
    }
    finally
    {
      releaseLock();
    }
  }
  
  public void setScreenResolution( int x, int y )
  {
    com.f1j.paint.PreferencesImpl.getPreferences( getBook().getGroup() ).getAPI().setScreenResolution( x, y );
  }
  
  public ReportParameterCollection getReportParameterCollection()
  {
    getLock();
    try
    {
      return getBook().getReportParameterCollection();
    }
    finally
    {
      releaseLock();
    }
  }
  
  public CallbackManager getCallbackManager()
  {
    return getBook().getCallbackManager();
  }
  
  private static void runReport( boolean isCaching, BookModel model )
  throws Exception
  {
    // The caching flag is reset and the callback manager is ended even when the refresh throws.
    // start is called before the try, so a failing start skips both.
    CallbackManager callbackManager = model.getCallbackManager();

    callbackManager.start( model );
    DataSourceCollection dsc = model.getDataSourceCollection();
    dsc.setCaching( isCaching );
    
    try
    {
      dsc.getDataSourceCollectionImpl().refresh();
    }
    finally
    {
      dsc.setCaching( false );
      callbackManager.end( model, false );
    }    
  }

  /**
   * Returns true when there is no collection, no sources or no queries. A single query without
   * cached data makes it false.
   */
  public boolean hasCachedQueryData()
  {
    DataSourceCollection dsc = getDataSourceCollection();  
    if ( dsc != null )
    {
      Source[] sources = dsc.get();
      if ( sources != null )
      {
        for ( int i=0; i < sources.length; i++ )
        {
          Source source = sources[ i ];
          DataQuery[] queries = source.getDataQueryCollection().get();
          if ( queries != null )
          {
            for ( int j=0; j < queries.length; j++ )
            {
              if ( !queries[ j ].isCachedData() )
                return false;
            }
          }
        }
        return true;
      }
    }
    return true;
  }
  
  /**
   * The book's mode is set before any report work, so the work runs in the new mode. Preview
   * reruns the report when the mode changes, when runReport is false, or when some query lacks
   * cached data.
   */
  private short changeModes( short newMode, boolean runReport, BookModel model )
  throws Exception
  {
    BookImpl bookImpl = (BookImpl)getBook();
    short oldMode = bookImpl.getReportMode();
    bookImpl.setReportMode( newMode );
    
    try
    {
      switch ( newMode )
      {
        case 0:
          if ( oldMode != newMode || !runReport || !hasCachedQueryData() )
            runReport( runReport, model );
          break;

        case 1:
          if ( oldMode != newMode )
            ((BookImpl)getBook()).setDesignMode();
          break;
      }
      return newMode;
    }
    catch ( Exception ex )
    {
      // Only a real change is undone. The mode is set to newMode again so the nested setReportMode
      // sees a switch from newMode back to oldMode. Errors from that revert are dropped and the
      // first exception is rethrown.
      if ( oldMode != newMode )
      {
        bookImpl.setReportMode( newMode );
        // switch the mode back to the old one
        try
        {
          setReportMode( oldMode, runReport );
        }
        catch (Exception ex1 ) {}
      }
      throw ex;
    }
  }
  
  /**
   * Writes a zip with the design-mode sheet (.vts), an optional Excel template, the parameters
   * (.rop), an optional .guid and every relatively referenced XSLT file.
   */
  private void writeVTF( Sheet sheet, OutputStream os, int iVersion, String bookName )
  throws Exception
  {
    BookImpl bookImpl = (BookImpl)getBook();

    ZipFile zFile = new ZipFile( os );
    // The count is saved so that the temporary mode round trip does not leave the book marked as
    // modified.
    long modifiedCount = bookImpl.getModifiedCount();
    short currentMode = getReportMode();
    
    // The .vts is written in design mode
    if ( currentMode != 1 )
      setReportDesignMode();

    ByteArrayOutputStream bosVTS;
    try
    {
      bosVTS = new ByteArrayOutputStream();
      bookImpl.write( sheet, bosVTS, new WriteParams().setInVTF(true) );
      bosVTS.close();
    }
    finally
    {
      // make sure we switch back to preview mode
      if ( currentMode != 1 )
      {
        try
        {
          setReportPreviewMode();
        }
        catch ( F1Exception ex )
        {
          F1Exception f1Ex = ex;
          
          // These error codes from switching back are ignored, and the write goes on. Any other
          // code is rethrown after the count is restored.
          switch ( f1Ex.getError() )
          {
            case 76:
            case 92:
            case 99:
              f1Ex = null;
              break;

            default:
              break;
          }
          if ( f1Ex != null )
            throw f1Ex;
        }
        finally
        {
          bookImpl.setModifiedCount( modifiedCount );
        }
      }
    }

    int i = bookName.lastIndexOf( '.' );

    // Only a dot after the first character ends the base name. For example, "sales.vts" gives
    // "sales", while ".vts" is kept whole.
    if ( i > 0 )
      bookName = bookName.substring( 0, i );

    // The .vts
    ByteArrayInputStream is = new ByteArrayInputStream( bosVTS.toByteArray() );
    zFile.addFile( bookName + ".vts", is );
    is.close();

    // The .vts.xls (if there is one)
    if ( bookImpl.getExcelTemplate( true ) != null )
    {
      InputStream tIS = null;

      try
      {
        // A template that cannot be opened is skipped, and the archive is written without it.
        tIS = ARL.getJavaInputStream( bookImpl.getWorkingFile(), bookImpl.getExcelTemplate( true ) );
      }
      catch ( Exception e )
      {
        /* not found, doesn't matter */
      }

      if ( tIS != null )
      {
        try
        {
          zFile.addFile( bookName + ".vts.xls", tIS );
        }
        finally
        {
          tIS.close();
        }
      }
    }

    // The .rop
    ByteArrayOutputStream bosRop = new ByteArrayOutputStream();
    
    writeParametersFile( bosRop, (short)iVersion );

    bosRop.close();

    is = new ByteArrayInputStream( bosRop.toByteArray() );
    zFile.addFile( bookName + ".rop", is );
    is.close();

    // The .guid
    String callbackName = getCallbackManager().getCallbackName();
    // The .guid entry is written only when no callback name is set. Its text joins the time, UI
    // locale, user name and book name, encoded with the platform default charset.
    if ( callbackName == null || callbackName.length() == 0 )
    {
      String guidSource = (new StringBuffer( String.valueOf( 
        System.currentTimeMillis() + bookImpl.getGroup().getUILocale() ) ) ).append( 
        bookImpl.getGroup().getUserName() ).append( bookName ).toString();
  
      ByteArrayOutputStream osGUID = new ByteArrayOutputStream();
  
      osGUID.write( guidSource.getBytes() );
      osGUID.close();
      is = new ByteArrayInputStream( osGUID.toByteArray() );
      zFile.addFile( bookName + ".guid", is );
      is.close();
    }
    
    // The embedded xsl files
    StringArray xsltPaths = new StringArray();
    // Duplicates are disabled so a stylesheet shared by several ranges or queries is added to the
    // archive once.
    xsltPaths.setAllowDuplicates( false );
    Source[] sources = getDataSourceCollection().get();

    if ( sources != null )
    {                  
      for ( int i2=0; i2 < sources.length; i2++ )
      {
        Source source = sources[ i2 ];
        DataRange[] ranges = source.getDataRanges();
        collectXSLTPaths( xsltPaths, ranges );
        DataQuery[] queries = source.getDataQueryCollection().get();
        if ( queries != null )
        {
          for ( int i3=0; i3 < queries.length; i3++ )
          {
            DataQuery query = queries[ i3 ];
            ranges = query.getDataRanges();
            collectXSLTPaths( xsltPaths, ranges );
          }
        }
      }
    }
    int count = xsltPaths.getSize();

    if ( count > 0 )          
    {
      ARL arl;
      ARL wfArl = bookImpl.getWorkingFile();
      
      for ( int i2=0; i2 < count; i2++ )
      {
        String xsltPath = xsltPaths.getString( i2 );
        arl = ARL.getARL( new File( xsltPath ) );
        
        // Only relative paths are embedded. They resolve against the working file, or become
        // absolute when there is none. The zip entry keeps the path as stored.
        if ( arl.isRelative() )
        {
          arl = wfArl == null ? arl.getAbsoluteARL() : wfArl.resolve( arl );
          zFile.addFile( xsltPath, arl.getJavaInputStream() );
        }
      }
    }
    zFile.close();
  } // writeVTF

  private void collectXSLTPaths( StringArray paths, DataRange[] ranges )
  {
    // Null range arrays and ranges without a document path add nothing.
    if ( ranges != null )
    {                  
      for ( int i=0; i < ranges.length; i++ )
      {
        DataRange range = ranges[ i ];
        String docPath = range.getXSLTDocument().getDocumentPath();
        if ( docPath != null )
          paths.add( docPath );
      }
    }
  }
  
  public void copySheet( int index, Range range )
  throws F1Exception
  {
    getLock();
    try
    {
      // An index equal to the sheet count is allowed and appends the copies at the end.
      if ( index != book().getSheetCount() )
        checkSheet( index );

      Sheet activeSheet = range.getSheet( 0 );
      Sheet[] sheets = new Sheet[ range.getSheetCount() ];
      
      for ( int i=0; i < range.getSheetCount(); i++ )
        sheets[ i ] = range.getSheet( i );
        
      // Sorting by sheet number makes the copies keep workbook order, whatever order the range
      // lists its sheets in.
      Helpers.sort( sheets, new com.f1j.util.Helpers.Comparator() 
        {
          public int compare( Object o1, Object o2 )
          {
            return ((Sheet)o1).getSheetNumber() - ((Sheet)o2).getSheetNumber();
          }
        }
      );
      
      int activeIndex = 0;
      
      // Copying in reverse to the same index puts each earlier sheet in front of the later ones.
      // For example, sheets 2, 5 and 7 copied at index 0 end up at 0, 1 and 2 in that order.
      for ( int i = sheets.length; i-- > 0; )
      {
        Sheet mySheet = sheets[ i ];
        book().copySheet( index, mySheet );
        if ( mySheet == activeSheet )
          activeIndex = i;
      }
      
      // The copy of the range's first sheet becomes active, and all copies end up selected.
      setSheet( index + activeIndex );
      for ( int i=0; i < sheets.length; i++ )
        setSheetSelected( index + i, true );
    }
    finally
    {
      releaseLock();
    }
  }
  
  public void checkForUnsupportedDataSources()
  throws F1Exception
  {
    getLock();
    try
    {
      bookImpl().checkForUnsupportedDataSources();
    }
    finally
    {
      releaseLock();
    }
  }  
  
} // BookModelImpl
