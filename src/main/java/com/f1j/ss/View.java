package com.f1j.ss;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeCollection;
import com.f1j.drawing.ClientAnchor;
import com.f1j.drawing.ClientController;
import com.f1j.drawing.ClientPainter;
import com.f1j.drawing.ClientView;
import com.f1j.drawing.DCDefaultInfo;
import com.f1j.drawing.DrawingClient;
import com.f1j.drawing.ShapeImpl;
import com.f1j.drawing.ShapeView;
import com.f1j.mvc.AdapterStub;
import com.f1j.mvc.ClipboardAdapter;
import com.f1j.mvc.TabView;
import com.f1j.paint.DC;
import com.f1j.paint.Font;
import com.f1j.paint.MFTextRuns;
import com.f1j.paint.Palette;
import com.f1j.paint.Point;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Rgn;
import com.f1j.paint.TextLayout;
import com.f1j.ss.report.ReportRange;
import com.f1j.ui.Scrollbar;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.F1Exception;
import com.f1j.util.FormatBuffer;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;
import com.f1j.util.ObjConst;
import com.f1j.util.ParseConstants;
import com.f1j.util.Shared;
import com.f1j.util.SharedConst;
import com.f1j.util.ValueFormat;

public class View extends TabView implements BookListener, ParseConstants
{
   /**
    * Bit flags passed as iCheckFlags to startPaint, getPainter and Painter.checkLayout to choose
    * which layout checks run before painting or measuring; they combine with |. Calls in this file
    * also pass the literal 123, which sets every bit here except kCheckObjLayout (64+32+16+8+2+1),
    * and 59, which also leaves out kCheckSplitLayout (32+16+8+2+1).
    */
   public static final int kCheckRowLayout      = 0x0001;
   public static final int kCheckColLayout      = 0x0002;
   public static final int kCheckObjLayout      = 0x0004;
   public static final int kCheckRowHeight      = 0x0008;
   public static final int kCheckViewLayout     = 0x0010;
   public static final int kCheckPainter        = 0x0020;
   public static final int kCheckSplitLayout    = 0x0040;
   /**
    * Sets the row, column, object and split layout bits (1+2+4+64 = 71) but not the row height,
    * view layout or painter checks.
    */
   public static final int kCheckLayout         = kCheckRowLayout|kCheckColLayout|kCheckObjLayout|kCheckSplitLayout;
   /**
    * Union of all seven flags above, 1+2+4+8+16+32+64 = 127.
    */
   public static final int kCheckAll            = 0x007F;
   
   /**
    * Slots passed to addOverlay and removeOverlay; the report range view is added under
    * kDataRangeOverlay.
    */
   public static final int kDataRangeOverlay    = 0;
   public static final int kDrawingOverlay      = 1;
   public static final int kPivotRangeOverlay   = 2;

   static final boolean m_bDDMMYY = false;
   static final boolean m_bYYMMDD = false;

   /**
    * Adapter given to the drawing package as its ClientView: each query is forwarded to the owning
    * View, and the Shared copy methods make a copy of this adapter follow the copy of that View.
    */
   private static class ClientViewImpl extends Obj implements Shared, ClientView
   {
      /**
       * Owning view; every forwarded call goes through it.
       */
      View m_view;
      /**
       * Handle from CopyInfo.addDstCopy for the current copy operation; getDstCopy reuses it only
       * while info.isValidCopyHandle accepts it.
       */
      int m_hCopy;
      /**
       * Set only on copies made during an undo save; points back to the adapter that was copied,
       * so an undo rollback can return that original from newInstance.
       */
      Shared m_undoRef;
      /**
       * Hint of the last CopyInfo passed to copy(); clientCopy compares against it so the same
       * operation does not copy twice.
       */
      int m_nCopyHint;
   
      ClientViewImpl(View view)
      {     
         m_view = view;
      }
   
      View getView()       { return m_view; }
      
      //Shared iface
      public boolean hasDstCopy(com.f1j.util.CopyInfo info)  { return true; }
   
      /**
       * Registers the given copy as this adapter's destination in info and keeps its handle for
       * later getDstCopy calls.
       */
      public void setDstCopy(SharedConst copy, com.f1j.util.CopyInfo info)
      {
         m_hCopy = info.addDstCopy(this, copy);
      }
   
      /**
       * Resolves the copy in three steps: a handle already registered in this info is reused; if
       * the owning View already has a destination copy, that view's client view is returned so the
       * pair stays together; otherwise a clone is made and registered.
       */
      public SharedConst getDstCopy(com.f1j.util.CopyInfo info)
      {
         if (info.isValidCopyHandle(m_hCopy))
         {
            return info.getDstCopy(m_hCopy, this);
         }
         if (m_view.hasDstCopy(info))
         {
            return ((View)m_view.getDstCopy(info)).getClientView();
         }
         else
         {
            ClientViewImpl clientViewCopy = (ClientViewImpl)clone(info);
            m_hCopy = info.addDstCopy(this, clientViewCopy);
            // During an undo save the clone remembers this original, which newInstance hands back
            // on rollback.
            if (info.isUndoSave())
            {
               clientViewCopy.m_undoRef = this;
            }
            return clientViewCopy;
         }
      }
   
      /**
       * The book's copy hint is set before anything else. On undo rollback the saved original is
       * returned instead of a new object; otherwise a new View is made with the drawing view's
       * hint temporarily set, and the old hint is put back in finally even if creation throws.
       */
      public Mutable newInstance(com.f1j.util.CopyInfo info)
      {
         ((BookImpl)m_view.m_book).setCopyHint(info.getHint());
         if (info.isUndoRollback())
         {
            return m_undoRef;
         }
         int oldHint = Helpers.setCopyHint(m_view.m_drawingView, info.getHint());
         try
         {
            return ((View)m_view.newInstance(info)).getClientView();
         }
         finally
         {
            Helpers.setCopyHint(m_view.m_drawingView, oldHint);
         }
      }
   
      /**
       * Copies the owning View from the source adapter's View, with the source book and drawing
       * view given the operation's hint; the previous drawing view hint is restored in finally,
       * and the hint is recorded only when the copy completes.
       */
      public void copy(Const copy, com.f1j.util.CopyInfo info)
      {
         ClientViewImpl src = (ClientViewImpl)copy;
         ((BookImpl)src.m_view.m_book).setCopyHint(info.getHint());
         int oldHint = Helpers.setCopyHint(src.m_view.m_drawingView, info.getHint());
         try
         {
            m_view.copy(src.m_view, info);
            m_nCopyHint = info.getHint();
         }
         finally
         {
            Helpers.setCopyHint(src.m_view.m_drawingView, oldHint);
         }
      }
      
      //ClientView iface
      public void clientCopy(Const copy, com.f1j.util.CopyInfo info)
      {
         // Copies only when this adapter was not already copied with the same hint, so reaching it
         // through both the View and the drawing package copies it once.
         if (m_nCopyHint != info.getHint())
         {
            copy(copy, info);
         }
      }
      
      public com.f1j.mvc.Adapter getAdapter()        { return m_view.getAdapter(); }
   
      public Palette getPalette()                    { return m_view.getPalette(); }
   
      public void updateGUILater()                   { m_view.updateGUILater(); }
   
      public void releaseLock()                      { m_view.releaseLock(); }
   
      public void getLock()                          { m_view.getLock(); }
   
      /**
       * Shapes can be edited or pasted only when the cell selection has exactly one area.
       */
      public boolean canEditPasteShapes()            { return m_view.getSelection().getAreaCount() == 1; } 
      
      /**
       * The drawing client's own check runs first and may throw; then a sheet whose view info
       * forbids object selections rejects the selection as protected.
       */
      public void checkAllowSelection(ShapeImpl shape, short which) throws com.f1j.util.AccessDeniedException
      {
         m_view.getSheetImpl().getDrawingClient().checkAllowSelection(shape, which);
         if (!m_view.m_sheetViewInfo.isAllowObjectSelections())
         {
            throw new AccessDeniedException(AccessDeniedException.eSheetIsProtected);
         }
      }
      
      /**
       * The view class follows the control kind of the shape, which is cast to FormControlImpl, so
       * only form control shapes may be passed: kind 5 gets an FcChartView, kind 20 an
       * FcComboBoxView, and every other kind a FormControlView.
       */
      public ShapeView newShapeView(ShapeImpl shape, com.f1j.mvc.Adapter adapter)
      {
         switch (((FormControlImpl)shape).m_eControl)
         {
            case 5:
               return new FcChartView(m_view, adapter);
            case 20:
               return new FcComboBoxView(m_view, adapter);
            default:
               return new FormControlView(m_view, adapter);
         }
      }
      
      /**
       * Nothing is held per shape view, so there is nothing to release.
       */
      public void release(ShapeView sv)
      {
      }
      
      public ClientController getClientController()
      {
         return (Controller)m_view.getController();
      }
      
      public com.f1j.drawing.View getDrawingView()   { return m_view.getDrawingView(); }
      
      /**
       * getDrawing is called first, and any exception from it or from the selection lookup yields
       * null instead of propagating.
       */
      public com.f1j.drawing.Selection getDrawingSelection()
      {
         try
         {
            m_view.getSheet().getDrawing();
            return m_view.getSheetViewInfo().getSelection().getDrawingSelection();
         }
         catch (Exception ex)
         {
            return null;
         }
      }
         
      /**
       * Any exception, including a failed cast when the sheet is not a SheetImpl, yields null.
       */
      public DrawingClient getActiveDrawingClient()
      {
         try
         {
            return ((SheetImpl)m_view.getSheet()).getDrawingClient();
         }
         catch (Exception ex)
         {
            return null;
         }
      }
      
      public ClientPainter getClientPainter(int pane)
      {
         return m_view.getPainter(pane);
      }
   
      public int getActivePane()                     { return m_view.getActivePane(); }
      
      public int getViewScale()                      { return m_view.getViewScale(); }
      
      /**
       * The state is captured with the book's null copy info, and restoreViewState below uses the
       * same kind of info.
       */
      public Object saveViewState()                  { return m_view.saveViewState(m_view.m_book.getNullCopyInfo()); }
      
      public void restoreViewState(Object state)     { m_view.restoreViewState(state, m_view.m_book.getNullCopyInfo()); }
      
      public boolean isScrollable()                  { return true; }
      
      public int getPane(int x, int y)
      {
         return m_view.getPane(x, y);
      }
      
      public int getPane(int x, int y, boolean bBestPane)
      {
         return m_view.getPane(x , y, bBestPane);
      }
   
      /**
       * A horizontal split line exists when the stored split has a nonzero y; isVSplit tests x in
       * the same way.
       */
      public boolean isHSplit()
      {
         return m_view.getSheetViewInfo().m_split.y != 0;  
      }
      
      public boolean isVSplit()
      {
         return m_view.getSheetViewInfo().m_split.x != 0; 
      }
      
      public boolean isVisiblePane(int nPane)
      {
         return m_view.isVisiblePane(nPane);
      }
      
      /**
       * Copies the screen rectangle of pane nPaneWnd (0 to 3) as last set by layoutSplit.
       */
      public void getPaneBounds(int nPaneWnd, Rect rect)
      {
         rect.set(m_view.m_paneRect[nPaneWnd]);
      }
   
      public void setActivePane(int nPaneWnd)
      {
         m_view.setActivePane(nPaneWnd);
      }
   
      public boolean hasActiveDrawing()
      {
         return m_view.hasActiveDrawing();
      }
   
      public com.f1j.drawing.DrawingImpl getActiveDrawing()
      {
         return m_view.getActiveDrawing();
      }
   } // class ClientViewImpl
   
   // Scratch objects reused to avoid allocations while painting
   transient private Rect m_r;
   /**
    * Scratch regions, like m_r, allocated once in alloc.
    */
   transient Rgn m_tmpRgn;
   transient Rgn m_tmpRgn2;
   
   /**
    * Scratch rectangles for scrollWindow(int, ...): the row and column strips exposed by a scroll,
    * and up to four rectangles to invalidate afterwards.
    */
   transient Rect m_scrollRowRect;
   transient Rect m_scrollColRect;
   transient Rect m_scrollRects[];
   
   /**
    * True only for views copied during an undo save; such copies return at once from updateGUI and
    * skip invalidateAll.
    */
   private final boolean m_bUndoCopy;
   
   /**
    * One painter per pane index. Bit 1 of the index marks a top pane and bit 2 a left pane, so 3
    * is top-left and always visible, 1 is top-right, 2 bottom-left and 0 bottom-right (see
    * isVisiblePane).
    */
   private Painter m_painter[] = { new Painter(0), new Painter(1), 
                                   new Painter(2), new Painter(3) };
   /**
    * DC shared by the painters while m_iPainterCount is above zero; startPaint sets it and the
    * outermost endPaint clears it.
    */
   private DC m_dc;
   /**
    * True when startPaint got the DC from getDC and so endPaint must release it; a DCDefaultInfo
    * made as a fallback is never released.
    */
   private boolean m_bReleaseDC;
   /**
    * While true the painters are stale: getPainter reinitializes all four, and getTopRow and
    * getLeftCol read the sheet view info instead.
    */
   boolean m_bPainterInvalid = true;
   /**
    * Nesting depth of startPaint calls; only the call that raises it to 1 initializes a painter
    * and only the endPaint that lowers it to 0 uninitializes it.
    */
   private int m_iPainterCount;
   /**
    * Union of the what and how bits and the bounding sheet, row and column range of modified()
    * calls since checkModifiedFlags last ran. The empty state puts the first corner at 32768
    * sheets, 1<<30 rows and 32768 columns and the second at -2, so the first real range replaces
    * both through the min and max tests.
    */
   private int m_modifiedWhat,
               m_modifiedHow,
               m_modifiedSheet1,
               m_modifiedRow1,
               m_modifiedCol1,
               m_modifiedSheet2,
               m_modifiedRow2,
               m_modifiedCol2;
   /**
    * Created once with the view and returned by getClientView.
    */
   private final ClientViewImpl m_clientView = new ClientViewImpl(this);
   
   // If split/frozen panes, indicates whether m_bCanScrollVert/Horz must be recomputed.
   private boolean m_bCheckScrollInvalid = true;
   
   /**
    * Re-entrancy guard for the immediate handling part of modified(); nested calls skip that part
    * but still accumulate their flags and range.
    */
   public boolean m_bInModified;
   /**
    * Guard so that the selection fixup in modified() does not run inside itself.
    */
   public boolean m_bInEatSelectionChanged;
   /**
    * Set for the duration of updateGUI; nested updateGUI calls return at once and scrollbarChanged
    * ignores events, since updateScrollPos sets the scroll bar values during this pass.
    */
   boolean m_bInUpdateGUI;
   
   /**
    * Dirty flags: m_bSelectionInvalid is cleared by validateSelection, m_bSelectionChanged makes
    * updateGUI notify listeners, m_bLayoutChanged makes it call notifyViewChanged, and
    * m_bNeedsSplitLayout makes checkSplitLayout recompute the pane rectangles.
    */
   transient boolean m_bSelectionInvalid,
                     m_bSelectionChanged,
                     m_bScrollPosInvalid,
                     m_bLayoutChanged,
                     m_bNeedsSplitLayout;
   transient String m_fileName;

   // hyperlink data-members used to store last hyperlink
   // which was selected during mouse move.
   private String m_strHyperlinkText = null;
   /**
    * Results of the last isHyperlink call, used by followHyperlink(); a type of -1 means the last
    * point was not over a link.
    */
   private String m_strHyperlinkToolTipText = null;
   private int m_iHyperlinkType = -1; 
   private int m_iHyperlinkRow;
   private int m_iHyperlinkCol;
     
   /**
    * Last scrollable row for each vertical scroll bar, indexed 0 or 1 as in updateScrollPos.
    */
   transient int m_lastScrollRow[] = new int[2];

   /**
    * Listeners are packed at the front of m_listeners; m_listenerCount is how many slots are used,
    * and the array starts with room for two.
    */
   private int m_listenerCount;
   private ViewListener m_listeners[] = new ViewListener[2];

   /**
    * Holds -1, 0 or 1; a change of direction resets m_iScrollTics to 10.
    */
   private int m_iScrollDirection = 0; // Scrolling direction for variableScroll()
   /**
    * Accumulates the amounts passed to variableScroll; scroll() in scroll mode turns each whole 10
    * tics into one row or column of movement.
    */
   private int m_iScrollTics = 0;      // Scrolling delay for variableScroll()
   
   public boolean m_bInScrollMode = false;      //Used for ctrl-mouse scrolling
   private int m_ptScrollAnchor[] = new int[2]; //anchor point for ctrl-mouse scrolling
   /**
    * Pane set by setAutoScrollPane; -1 means none, and getBestAutoScrollPane then falls back to
    * the active pane.
    */
   public int m_nAutoScrollPane = -1;
   
   /**
    * Created by layoutView when an edit bar is shown and removed by it when not.
    */
   transient EditBar m_editBar;
   
   private EditInfo  m_editInfo;
   
   transient long m_iModified; // Last book modified count reported to listeners
   View m_next;
   
   protected Book m_book;
   /**
    * Cached view infos; null means fetch again, which getBookViewInfo and getSheetViewInfo do on
    * their next call.
    */
   private BookViewInfo m_bookViewInfo;
   private SheetViewInfo m_sheetViewInfo;
   
   /**
    * Client area in pixels below the edit bar, recomputed by layoutView; the pane rectangles are
    * laid out inside it.
    */
   private Rectangle m_clientRect;
   private Rectangle[] m_paneRect = new Rectangle[4]; // screen rects for each pane
   
   /**
    * Activation state seen by the last updateGUI, to detect a change of activation.
    */
   private boolean m_active;
   
   /**
    * Which directions auto-scroll may use; recomputed by validateCheckScroll and possibly switched
    * on by checkScroll for the current mouse position.
    */
   private boolean m_bCanScrollVert,m_bCanScrollHorz;
   /**
    * Overlay views created on first use by getDrawingView, getPivotRangeView and
    * getReportRangeView.
    */
   private com.f1j.drawing.View m_drawingView;
   private com.f1j.ss.pivot.View m_pivotRangeView;
   private com.f1j.ss.report.View m_reportRangeView;
   
   /**
    * Whether selections are drawn, recomputed by updateShowSelections from the sheet view info and
    * activation.
    */
   transient boolean m_bShowSelections;
   
   private Sheet m_sheet;      // current sheet
   /**
    * When it shows the same sheet, modified() copies this view's sheet or book view info into it
    * and notifies it.
    */
   public View m_parentInfoView;    // View whose view info is kept in sync with this one
                                    
   /**
    * With no book a new BookImpl becomes the model and is locked for the setup, released in
    * finally; a caller's book is not locked here. After the scratch objects and flags are set, the
    * view info is created only when the book has sheets, the view registers as a book listener and
    * records the book's modified count so that flushModifiedEvents reports only later changes.
    */
   public View(Book book, com.f1j.mvc.Adapter adapter)
   {
      // The null check has to sit inside the super call, which must be the first statement.
      super((book == null) ? new BookImpl() : (BookImpl)book, adapter);
      
      m_bUndoCopy = false;
      
      boolean bLocked = false;
      if (book == null)
      {
         // getModel returns the BookImpl just passed to the superclass.
         book = (Book)getModel();
         book.getLock();
         bLocked = true;
      }
      
      try
      {   
         m_book = book;
         alloc(); 
         init();
         
         if (book.getSheetCount() > 0)
         {
            getBookViewInfo();   // Create a new one
         }
         
         // add me as a book modified listener
         book.addBookListener(this);
         m_iModified = book.getModifiedCount();
      }
      finally
      {
         if (bLocked)
         {
            releaseLock();
         }
      }
   }

   /**
    * Copy constructor used by sharedNewInstance; sharedCopy fills the fields later. Only copies
    * made while saving undo state are marked as undo copies.
    */
   protected View(View src, com.f1j.util.CopyInfo info)
   {
      super(src, info);
      m_bUndoCopy = info != null && info.isUndoSave();
   }
   
   protected Mutable sharedNewInstance(com.f1j.util.CopyInfo info)
   {
      return new View(this, info);
   }
   
   /**
    * Book, view infos, rectangles and drawing view are cloned through the same CopyInfo, so shared
    * objects map to the same copies; the pivot and report range views are assigned, not cloned.
    * The sheet and parent view are looked up as existing destination copies after
    * super.sharedCopy, and invalidateAll then marks everything for repaint.
    */
   protected void sharedCopy(Const copy, com.f1j.util.CopyInfo info)
   {
      View src = (View)copy;
      
      m_book          = (Book)Helpers.clone((BookImpl)src.m_book, info);
      m_bookViewInfo  = Helpers.clone(src.m_bookViewInfo, info);
      m_sheetViewInfo = Helpers.clone(src.m_sheetViewInfo, info);
      m_clientRect    = Helpers.clone(src.m_clientRect, info);
      m_paneRect      = Helpers.clone(src.m_paneRect, info);
      m_active        = src.m_active;
      m_bCanScrollVert= src.m_bCanScrollVert;
      m_bCanScrollHorz= src.m_bCanScrollHorz;
      m_drawingView   = Helpers.clone(src.m_drawingView, info);
      m_pivotRangeView = src.m_pivotRangeView;
      m_reportRangeView = src.m_reportRangeView;
      
      m_bShowSelections = src.m_bShowSelections;
      
      super.sharedCopy(copy, info);
   
      m_sheet             = (Sheet)Helpers.getDstCopy((SheetImpl)src.m_sheet, info);
      m_parentInfoView    = (View)Helpers.getDstCopy(src.m_parentInfoView, info);
      invalidateAll();
   }
   
   public ClientView getClientView()
   {
      return m_clientView;
   }

   /**
    * Valid only for client views made by this class; any other ClientView fails the cast.
    */
   public static View fromClientView(com.f1j.mvc.ClientView view)
   {
      return ((ClientViewImpl)view).getView();
   }

   /**
    * Printing needs the drawing overlay, which is otherwise made during layout.
    */
   public void createOverlaysForPrinter()
   {
      checkDrawingView();
   }
   
   // Creates the drawing overlay lazily once the book has a drawing group.
   private void checkDrawingView()
   {
      if ( !hasDrawingView() && m_book.hasDrawingGroup() )
         getDrawingView();
   }
   
   private boolean hasDrawingView()
   {
      return m_drawingView != null;
   }
   
   /**
    * Creates the overlay on first use. Without a current sheet the book view info is dropped and
    * fetched again, which selects a sheet through setSheet. The overlay gets a drawing controller
    * only when the view's controller is a Controller, and is added under kDrawingOverlay.
    */
   public com.f1j.drawing.View getDrawingView()
   {
      if (m_drawingView == null)
      {
         if (m_sheet == null)
         {
            // This forces a current sheet to be selected
            invalidateBookViewInfo();
            getBookViewInfo();
         }
         m_drawingView = new com.f1j.drawing.View(((BookImpl)m_book).getDrawingGroupImpl(), getClientView());
         if (m_controller != null && m_controller instanceof Controller)
         {
            m_drawingView.setController(((Controller)m_controller).createDrawingController());
         }
         addOverlay(kDrawingOverlay, m_drawingView);
      }
      return m_drawingView;
   }
   
   /**
    * Makes the pivot overlay only once the current sheet has at least one pivot range.
    */
   private void checkPivotRangeView()
   {
      SheetImpl sheet = (SheetImpl)getSheet();
      if (m_pivotRangeView == null && 
          sheet != null && 
          sheet.getPivotRangeCount() > 0)
      {
         getPivotRangeView();
      }
   }
   
   /**
    * May create the pivot overlay as a side effect before testing for it.
    */
   public boolean hasPivotRangeView()
   {
      checkPivotRangeView();
      return m_pivotRangeView != null;
   }
   
   /**
    * Created once, given a pivot range controller when the controller is a Controller, and added
    * under kPivotRangeOverlay.
    */
   public com.f1j.ss.pivot.View getPivotRangeView()
   {
      if (m_pivotRangeView == null)
      {
         m_pivotRangeView = new com.f1j.ss.pivot.View(this);
         if (m_controller != null && m_controller instanceof Controller)
         {
            m_pivotRangeView.setController(((Controller)m_controller).createPivotRangeController());
         }
         addOverlay(kPivotRangeOverlay, m_pivotRangeView);
      }
      return m_pivotRangeView;
   }
   
   /**
    * hasReportRange scans every sheet under the book lock, so it runs only while no report overlay
    * exists yet.
    */
   private void checkReportRangeView()
   {
      if ( !hasReportRangeView() && hasReportRange() )
         getReportRangeView();
   }
   
   private boolean hasReportRangeView()
   {
      return m_reportRangeView != null;
   }
   
   /**
    * Created once and added under kDataRangeOverlay, with a report range controller when the
    * controller is a Controller.
    */
   public com.f1j.ss.report.View getReportRangeView()
   {
      if ( m_reportRangeView == null)
      {
         m_reportRangeView = new com.f1j.ss.report.View(this);
         if (m_controller != null && m_controller instanceof Controller )
         {
            m_reportRangeView.setController( ((Controller)m_controller).createReportRangeController() );
         }
         addOverlay(kDataRangeOverlay,  m_reportRangeView);
      }
      return m_reportRangeView;
   }
   
   public void getLock()                  { getGroup().getLock(); }
   
   public void releaseLock()              { getGroup().releaseLock(); }

   public Palette createPalette()         { return new Palette(); }
   
   public TextLayout createTextLayout()   { return m_adapter.createTextLayout(); }
   
   /**
    * The overlay is created first if the book now has a report range, so the change reaches it.
    */
   public void reportRangeChanged(ReportRange reportRange)
   {
      checkReportRangeView();
      if ( hasReportRangeView() )
      {
         m_reportRangeView.reportRangeChanged(reportRange);
      }
   }
   
   /**
    * Start and end of recalculation both go to checkRecalcChanges, false at start and true at end;
    * bCalcOK is not used.
    */
   public void startRecalc()
   {
      checkRecalcChanges(false);
   }

   /**
    * Clears the clipboard contents through the adapter, when it has a clipboard adapter.
    */
   public void endClipboard()
   {
      ClipboardAdapter clipboardAdapter = getAdapter().getClipboardAdapter();
      if ( clipboardAdapter != null )
      {
         clipboardAdapter.clearContents();
      }
   }
   
   public void endRecalc(boolean bCalcOK)
   {
      checkRecalcChanges(true);
   }
   
   /**
    * Returns the rule unchanged and shows nothing.
    */
   public short validationFailed(Sheet sheet, int nRow, int nCol, short eRule, CharBuffer strText, CharBuffer strTitle)
   {
      return eRule;
   }
   
   /**
    * Any cell edit is cancelled and format painting stopped before the view stops listening to the
    * book; m_book is cleared in finally, so the view is detached even if the controller throws.
    */
   public void destroy()
   {
      if (m_book != null)
      {
         try
         {
            Controller cc = (Controller)getController();
            if (cc != null)
            {
               cc.endEdit(false, false);  // Cancel any outstanding edits in this window
               cc.cancelFormatPaint();
            }
            m_book.removeBookListener(this);
         }
         finally
         {
            m_book = null;      
         }
      }
      super.destroy();
   } 

   /**
    * After the book is reinitialized the old drawing selection and overlay are dropped;
    * checkDrawingView makes a new overlay once the book has a drawing group again.
    */
   public void bookInited()
   {
      getSelection().destroyDrawingSelection();
      removeOverlay(kDrawingOverlay);
      m_drawingView = null;
   }
   
   /**
    * Nothing to do here; changes reach the view through modified() and updateGUI.
    */
   public void bookUpdate(boolean bRecalc) throws InterruptedException
   {}
   
   /**
    * Applies what modified() accumulated. Bit 0x800 invalidates the selection and any pending
    * change cancels format painting. Then one case runs: bits 0xF reset the painters (bit 4 also
    * fixes the current sheet); else how bits 8 and 4 invalidate the column and row lists of all
    * four painters; else bits 0xE0 repaint the accumulated rows if the current sheet is in the
    * accumulated sheet range, so rows 5 to 9 on sheets 2 to 2 with sheet 2 current repaint rows 5
    * to 9.
    */
   private void checkModifiedFlags()
   {
      Controller cc = (Controller)getController();
      if (m_modifiedWhat != 0)
      {
         if ((m_modifiedWhat & 0x800) != 0)
         {
            invalidateSelection();
         }
         
         if (cc != null)
         {
            cc.cancelFormatPaint();
         }
         
         if ((m_modifiedWhat & 0xF) != 0)
         {
            if ((m_modifiedWhat & 4) != 0)
            {
               fixupCurrentSheet();
            }
            invalidatePainter();
         }
         else if ((m_modifiedHow & 0xC) != 0)
         {
            for (int i = 0; i < 4; i++)
            {
               if ((m_modifiedHow & 8) != 0)
                  m_painter[i].m_colList.invalidate();
               if ((m_modifiedHow & 4) != 0)
                  m_painter[i].m_rowList.invalidate();
            }
            invalidate();
         }
         else if ((m_modifiedWhat & 0xE0) != 0 && m_sheet != null)
         {
            int sheetNr = getSheet().getSheetNumber();
            if (sheetNr >= m_modifiedSheet1 && sheetNr <= m_modifiedSheet2)
            {
               invalidateRows(m_modifiedRow1, m_modifiedRow2, (m_modifiedHow & 0x10) != 0);
            }
         }
      
         // Back to the empty state, so the next modified() range replaces it.
         m_modifiedWhat = 0;
         m_modifiedHow = 0;
         m_modifiedSheet1 = 32768; m_modifiedRow1 = (1 << 30); m_modifiedCol1 = 32768;
         m_modifiedSheet2 = -2; m_modifiedRow2 = -2; m_modifiedCol2 = -2;
      }
   }

   /**
    * Deferred update pass: applies pending change flags, reacts to activation changes, notifies
    * selection changes, lays out every visible pane in a paint session and updates its scroll bars
    * and selection, then applies flags raised meanwhile and notifies listeners. super.updateGUI
    * runs at the start and again in the outer finally.
    */
   public void updateGUI()
   {
      // Copies made for undo never update.
      if (m_bUndoCopy)
      {
         return;
      }
      
      if (m_bInUpdateGUI)
      {
         return; // Ignore re-entrant calls
      }
      
      try
      {
         m_bInUpdateGUI = true;
         try
         {
            super.updateGUI();
   
            Controller cc = (Controller)getController();
   
            // Pending flags are applied before activation and layout, so these see current
            // painters and selection.
            checkModifiedFlags();
            
            boolean bActive = isActive();
            if (m_active != bActive)
            {
               m_active = bActive;
               // On activation, if another view's controller is in the middle of a formula edit,
               // this controller's current edit points at that edit so it continues here;
               // otherwise the cell or edit bar editor is made current again.
               if (bActive)
               {           
                  if (cc != null)
                  {
                     CellEditInfo editInfo = cc.editInfo;
                     if (editInfo != null)
                     { 
                        View peerView = editInfo.getView();
                        if (peerView != null && peerView != this && peerView.getController() != null && 
                           ((Controller)peerView.getController()).getEditInfo().isEditingFormula())
                        {
                           // Continue the formula edit started in the other view
                           cc.curEditInfo = ((Controller)peerView.getController()).editInfo;
                        }
                        else
                        {
                           if (cc.curEditInfo != null)
                           {
                              // The edit bar's editor is chosen when the last edit was in the edit
                              // bar and one still exists; otherwise the cell editor.
                              cc.setCurCellEdit((editInfo.wasEditBarEdit() && cc.editInfo.m_edit != null) ? editInfo.m_edit : editInfo.getCellEditor());
                           }
                        }
                     }
                  }
               }
               else
               {
                  // On deactivation an edit borrowed from another view is dropped; this
                  // controller's own edit stays current.
                  if (cc != null && cc.curEditInfo != cc.editInfo)
                  {
                     cc.curEditInfo = null;
                  }
               }
               
               if (cc != null)
               {
                  cc.updateCellEditFocus();
               }
            }
      
            if (m_bSelectionChanged)
            {
               notifySelectionChanged();
               m_bSelectionChanged = false;
            }
   
            updateShowSelections();
   
            if (m_editBar != null)
               m_editBar.update();
      
            if (cc != null)
               cc.checkEdit();
   
            // Lay out and update scroll positions of the visible panes only
            int nPane = getSheetViewInfo().m_nPane;
            for (int i = 0; i < 4; i++)
            {
               if (m_painter[i].isVisiblePane())
               {
                  // kCheckAll makes startPaint run every layout check before the pane is used; a
                  // pane whose session cannot start is skipped.
                  if (startPaint(i, null, kCheckAll))
                  {
                     try
                     {
                        // The flag is cleared after the first visible pane, so listeners hear of a
                        // layout change once per pass; the cell editor moves only for the active
                        // pane.
                        if (m_bLayoutChanged)
                        {
                           notifyViewChanged();
                           if (cc != null && i == nPane)
                           {
                              cc.moveInCellEdit();
                           }
                           m_bLayoutChanged = false;
                        }
                        updateScrollPos(i);
                        checkSelection(i);
                     }
                     finally
                     {
                        endPaint(i);
                     }
                  }
               }
            }
   
            // The selection is marked valid once all panes were checked.
            validateSelection();
            // Applies flags accumulated while the panes were laid out above.
            checkModifiedFlags();
            
            // Listeners hear of book changes and of this pass, and the book view info is made
            // consistent with the current sheet.
            flushModifiedEvents();
            notifyViewUpdate();
            fixupBookViewInfo();
         }
         finally
         {
            m_bInUpdateGUI = false;
         }
         
         // Runs after the re-entrancy flag is cleared.
         if (getBook() instanceof BookImpl)
         {
            BookImpl book = (BookImpl)getBook();
            book.getCalcEngine().checkInvokeLater(book);
         }
      }
      finally
      {
         super.updateGUI();
      }
   }
   
   private void fixupCurrentSheet()
   {
      // Clamp the current sheet to the sheet count and make it the only selected sheet
      if (m_book != null && m_book.getSheetCount() > 0)
      {
         // A sheet number past the end is replaced by the last sheet: with 5 sheets and current
         // number 7, sheet 4 becomes current and the only selected one. Without a sheet object the
         // book view info's sheet number is used.
         int cur = m_sheet != null ? m_sheet.getSheetNumber() : m_book.getBookViewInfo().m_nSheet;
         int nrSheets = m_book.getSheetCount();
         
         if (cur >= nrSheets)
            cur = nrSheets-1;
         
         selectOneSheet(cur);            
         setBook(m_book, true, cur, false);
      }
   }

   /**
    * Reports a change with the empty range values, so the accumulated range is unchanged.
    */
   public void modified(int what, int how)
   {
      modified(what, how, 32768, (1 << 30), 32768, -2, -2, -2);
   }

   /**
    * Handles a change notification in four stages: mirrors view info into m_parentInfoView, acts
    * at once on layout, scale and selection bits, acts at once on sheet-level bits unless already
    * inside this method, and adds what and how to the accumulated flags and widens the accumulated
    * range for checkModifiedFlags.
    */
   public void modified(int what, int how, int tab1, int row1, int col1, int tab2, int row2, int col2)
   {
      // Only changes with how 0 on the same sheet are mirrored: what 8 copies the sheet view info
      // and what 2 the book view info, each followed by a notification to the parent.
      if (m_parentInfoView != null && m_sheet == m_parentInfoView.m_sheet && how == 0)
      {
         if (what == 8 && m_sheet == m_parentInfoView.m_sheet)
         {
            m_parentInfoView.getSheetViewInfo().copy(getSheetViewInfo());     
            m_parentInfoView.modified(what, 0);
         }
         else if (what == 2 && getBook() == m_parentInfoView.getBook())
         {
            m_parentInfoView.getBookViewInfo().copy(getBookViewInfo());
            m_parentInfoView.modified(what, 0);
         }
      }
      
      if ((what & 0x4000) != 0)
      {
         invalidateLayout();
      }
       
      if ((what & 0x1000) != 0)
      {
         updateDrawingViewScale();
      }
      
      // Each pane's selection is fixed, the active pane moved to an allowed one and the selection
      // repainted; listeners are told on the next updateGUI unless the controller eats the change.
      if ((what & 0x100) != 0)
      {
         if (!m_bInEatSelectionChanged)
         {
            m_bInEatSelectionChanged = true;
            for (int i = 0; i < 4; i++)
            {
               if (m_sheetViewInfo != null)
                  m_sheetViewInfo.m_selection[i].fixup();
            }
            fixupSelection(); // Sets current pane to an allowed pane
            invalidateSelection();
            
            if (getController() == null || !((Controller)getController()).eatSelectionChanged())
               m_bSelectionChanged = true;
            m_bInEatSelectionChanged = false;
         }
         // Selection changes are handled here, not accumulated
         what &= ~0x100;
      }
      
      if (!m_bInModified)
      {
         m_bInModified = true;
         
         // Bits 0xF act now. Bit 1 re-attaches the book at its current sheet; bit 4 with how bits
         // 0x300 fixes the current sheet; both bits are then removed so checkModifiedFlags does
         // not redo them. How bits 0x80 and 0x40 drop the sheet or book view info.
         if ((what & 0xF) != 0)
         {
            if ((how & 0x80) != 0)
            {
               invalidateSheetViewInfo();
            }
   
            if (m_book != null && m_book.getSheetCount() > 0)
            {
               if ((what & 1) != 0)
               {
                  setBook(m_book, true, m_book.getBookViewInfo().m_nSheet, true);
               }
               else if ((what & 4) != 0 && (how & 0x300) != 0)
               {
                  fixupCurrentSheet();
               }
               what &= ~5;
            }
            if ((how & 0x40) != 0)
            {
               invalidateBookViewInfo();
            }
            
            invalidatePainter();
         }
         // Each non-nested call schedules an updateGUI.
         updateGUILater();
         m_bInModified = false;
      }

      // Widens the range by min and max: from the empty state, rows 4 to 7 give 4 to 7, and a
      // later 2 to 5 gives 2 to 7.
      m_modifiedWhat |= what; m_modifiedHow |= how;
      if (tab1 < m_modifiedSheet1)
         m_modifiedSheet1 = tab1; 
      if (row1 < m_modifiedRow1)
         m_modifiedRow1 = row1;
      if (col1 < m_modifiedCol1) 
         m_modifiedCol1 = col1;
      
      if (tab2 > m_modifiedSheet2)
         m_modifiedSheet2 = tab2; 
      if (row2 > m_modifiedRow2)
         m_modifiedRow2 = row2;
      if (col2 > m_modifiedCol2) 
         m_modifiedCol2 = col2;
   }

   /**
    * Appends the listener, doubling the array when full (2 slots, then 4, then 8). The same
    * listener may be added more than once and is then notified once per registration.
    */
   public void addViewListener(ViewListener listener)
   {
      if (m_listenerCount == m_listeners.length)
      {
         ViewListener vl[] = new ViewListener[m_listeners.length*2];
         System.arraycopy(m_listeners, 0, vl, 0, m_listenerCount);
         m_listeners = vl;
      }
      m_listeners[m_listenerCount++] = listener;
   }
   
   /**
    * Removes every registration of the listener by identity, keeping the others in order, and
    * nulls the freed slots at the end so they hold no references.
    */
   public void removeViewListener(ViewListener listener)
   {
      int destIndex = 0;
      for (int i = 0; i < m_listenerCount; i++)
      {
         if (m_listeners[i] != listener)
         {
            m_listeners[destIndex++] = m_listeners[i];
         }
      }
      for (int i = destIndex; i < m_listenerCount; i++)
      {
         m_listeners[i] = null;
      }      
      m_listenerCount = destIndex;
   }
   
   /**
    * Listeners are notified in registration order.
    */
   void notifyViewUpdate()
   {
      for (int i = 0; i < m_listenerCount; i++)
      {
         m_listeners[i].viewUpdate();
      }
   }

   /**
    * The report overlay, when present, is notified after the listeners.
    */
   void notifySelectionChanged()
   {
      for (int i = 0; i < m_listenerCount; i++)
      {
         m_listeners[i].selectionChanged();
      }
      if ( hasReportRangeView() )
      {
         m_reportRangeView.selectionChanged();
      }
   }

   void notifyViewChanged()
   {
      for (int i = 0; i < m_listenerCount; i++)
      {
         m_listeners[i].viewChanged();
      }
   }
   
   void notifyModified()
   {
      for (int i = 0; i < m_listenerCount; i++)
      {
         m_listeners[i].modified();
      }
   }

   public int getLeftCol()        { return getLeftCol(getSheetViewInfo().m_nPane); }
   /**
    * While painters are invalid their layout is stale, so the value stored in the sheet view info
    * is used; otherwise the painter's.
    */
   public int getLeftCol(int nPaneWnd)
   {
      return (m_bPainterInvalid) ? getSheetViewInfo().getLeftCol(nPaneWnd) : 
                                   m_painter[nPaneWnd].getLeftCol();
   }

   public void setLeftCol(int newLeftCol)
   {
      setLeftCol(getSheetViewInfo().m_nPane, newLeftCol);
   }
   
   /**
    * Stores the new left column in the sheet view info, which may clamp it, so a scroll reads it
    * back. With valid painters, panes in the same left or right half as nPaneWnd (equal bit 2) are
    * checked and a column relayout from the new left column counts as a scroll. A scroll repaints
    * everything; the view info is told of the change in every case.
    */
   public void setLeftCol(int nPaneWnd, int newLeftCol)
   {
      boolean scrolled = getSheetViewInfo().setLeftCol(nPaneWnd, newLeftCol);
      if (scrolled)
         newLeftCol = getSheetViewInfo().getLeftCol(nPaneWnd);

      if (!m_bPainterInvalid)
      {
         for (int i = 0; i < 4; i++)
         {
            if ((i & 2) == (nPaneWnd&2) && 
                (m_painter[i].getLeftCol() != newLeftCol || needsColLayout()))
            {
               m_painter[nPaneWnd].m_colList.m_bFromEnd = false;
               m_painter[nPaneWnd].m_colList.layoutFromStart(newLeftCol);
               scrolled = true;
            }
         }
      }
      
      if (scrolled)
      {
         invalidateAll();
      }
      getSheetViewInfo().modified();
   }

   public int getTopRow() { return getTopRow(getSheetViewInfo().m_nPane); }
   public int getTopRow(int nPaneWnd)
   {
      return (m_bPainterInvalid) ? getSheetViewInfo().getTopRow(nPaneWnd) : 
                                   m_painter[nPaneWnd].getTopRow();
   }

   public void setTopRow(int newTopRow)
   {
      setTopRow(getSheetViewInfo().m_nPane, newTopRow);
   }

   /**
    * Same as setLeftCol for rows, comparing bit 1 so panes in the same top or bottom half are
    * checked.
    */
   public void setTopRow(int nPaneWnd, int newTopRow)
   {
      boolean scrolled = getSheetViewInfo().setTopRow(nPaneWnd, newTopRow);
      if (scrolled)
      {
         newTopRow = getSheetViewInfo().getTopRow(nPaneWnd);
      }
   
      if (!m_bPainterInvalid)
      {
         for (int i = 0; i < 4; i++)
         {
            if ((i & 1) == (nPaneWnd&1) &&
                (m_painter[nPaneWnd].getTopRow() != newTopRow || needsRowLayout()))
            {
               m_painter[nPaneWnd].m_rowList.m_bFromEnd = false;
               m_painter[nPaneWnd].m_rowList.layoutFromStart(newTopRow);
               scrolled = true;
            }
         }
      }
      
      if (scrolled)
      {
         invalidateAll();
      }
      getSheetViewInfo().modified();
   }
   
   /**
    * Opens a paint session for a pane and returns true if the painter is ready. A true return must
    * be matched by endPaint; a false return needs none, because every failing path undoes the
    * counter itself. Nested calls only raise the counter.
    */
   boolean startPaint(int nPaneWnd, DC dc, int iCheckFlags)
   {
      m_iPainterCount++;
      Painter painter;
      // Flags 0 keep getPainter from opening a session of its own, which would come back here. The
      // painter is null when there is no sheet, and nothing starts while repainting is off.
      if (isRepaint() && (painter = getPainter(nPaneWnd, 0)) != null)
      {
         if (m_iPainterCount == 1)
         {
            // Without a DC from the caller the window's DC is used and released later; with none
            // available a DCDefaultInfo stands in and is not released.
            if (dc == null)
            {
               dc = getDC();
               if (dc != null)
               {
                  m_bReleaseDC = true;
               }
               else
               {
                  dc = new DCDefaultInfo(getGroup());
               }
            }
            try
            {
               // If the painter cannot initialize, the DC obtained above is released and the
               // counter restored before returning false.
               painter.init(dc);
            }
            catch (Throwable t)
            {
               if (m_bReleaseDC)
               {
                  release(dc);
                  m_bReleaseDC = false;
               }
               
               m_iPainterCount--;
               return false;
            }
            
            // m_dc is set before the checks, so setRowHeightAuto below sees a session already open
            // and does not start another.
            m_dc = dc;
            try
            {
               if ((iCheckFlags & kCheckViewLayout) != 0)
                  checkLayout();
               
               if ((iCheckFlags & kCheckRowHeight) != 0 && getSheet() instanceof SheetImpl)
               {
                  SheetImpl sheet = (SheetImpl)getSheet();
                  // The sheet keeps a pending range of rows whose heights need refitting; row1
                  // above row2 means none. Only auto-sized rows in it are refit, across all
                  // columns, and a failure leaves the range pending.
                  if (sheet.m_nUpdateHeightRow1 <= sheet.m_nUpdateHeightRow2)
                  {
                     try
                     {
                        setRowHeightAuto(sheet.m_nUpdateHeightRow1, 0, sheet.m_nUpdateHeightRow2, SheetImpl.kMaxCol, true, true);
                        sheet.rowHeightUpdated();
                     }
                     catch (Throwable e)
                     {
                        // Failures while updating row heights are ignored
                     }
                  }
               }
               
               getPainter(nPaneWnd, 0).checkLayout(iCheckFlags);
            }
            catch (Throwable t)
            {
               // A failed check closes the session opened above, so the caller must not call
               // endPaint.
               endPaint(nPaneWnd);
               return false;
            }
         }
         return true;   
      }
      else
      {
         m_iPainterCount--;
         return false;
      }
   }
   
   /**
    * Closes a session; only the outermost call uninitializes the painter and releases a DC
    * obtained by startPaint.
    */
   void endPaint(int nPaneWnd)
   {
      if (--m_iPainterCount == 0)
      {
         getPainter(nPaneWnd, 0).unInit();
         if (m_bReleaseDC)
         {
            release(m_dc);
            m_bReleaseDC = false;
         }
         m_dc = null;
      }
   }

   /**
    * Always reports success; failures surface as F1Exception.
    */
   public boolean setColumnWidthAuto(Sheet sheet, int nRow1, int nCol1, int nRow2, int nCol2, boolean bExclude) throws F1Exception
   {
      setColWidthAuto(sheet, nRow1, nCol1, nRow2, nCol2, bExclude, false);
      return true;
   }
   
   public void setColWidthAuto(int nRow1, int nCol1, int nRow2, int nCol2, boolean bExclude) throws F1Exception
   {
      setColWidthAuto(getSheet(), nRow1, nCol1, nRow2, nCol2, bExclude, false);
   }

   /**
    * Fits column widths to a range whose end is clamped to the last used row and column: a range
    * ending at row 1000000 on a sheet whose last row is 50 measures up to row 50. A whole-column
    * range (row 0 to kMaxRow) first resets the widths to the default. On a SheetImpl only the
    * cells marked by the attention flag are measured, and the marks are removed afterwards.
    */
   public void setColumnWidthAuto(Sheet s, RangeImpl range) throws F1Exception
   {
      if (s instanceof SheetImpl)
      {
         SheetImpl sh = (SheetImpl)s;
         
         // Mark the range so that only the marked cells are measured
         sh.setAttentionFlag(range, true);
         int maxRow2 = Math.min(sh.getLastRow(), range.getRow2());
         int maxCol2 = Math.min(sh.getLastCol(), range.getCol2());
         setColWidthAuto(sh, range.getRow1(), range.getCol1(), maxRow2, maxCol2, range.getRow1() == 0 && range.getRow2() == SheetImpl.kMaxRow, true);
         sh.setAttentionFlag(range, false);
      }
      else
      {
         int maxRow2 = Math.min(s.getLastRow(), range.getRow2());
         int maxCol2 = Math.min(s.getLastCol(), range.getCol2());
         setColWidthAuto(s, range.getRow1(), range.getCol1(), maxRow2, maxCol2, range.getRow1() == 0 && range.getRow2() == SheetImpl.kMaxRow, false);
      }
   }
   
   /**
    * Fits each column in nCol1..nCol2 to the widest formatted text of its visible, non-merged
    * cells in rows nRow1..nRow2, plus its header text when whole columns are fitted. Only
    * SheetImpl sheets are changed. Measuring uses m_dc, opening a paint session only when none is
    * open.
    */
   public void setColWidthAuto(Sheet sheet, int nRow1, int nCol1, int nRow2, int nCol2, boolean bExclude, boolean bAttention) throws F1Exception
   {
      getBookViewInfo();
      SheetViewInfo svi = sheet.getViewInfo();
      // The sheet's view info gets this view as its listener.
      svi.m_bookListener = this;
      if (sheet instanceof SheetImpl)
      {
         SheetImpl sh = (SheetImpl)sheet;
         
         // In report mode, formula cells inside data ranges are not measured
         boolean bReportHeader = sh.m_book.getReportMode() == 1 && sh.getDataRangeCollection().getSize() > 0;
         boolean bStartedPaint = false;
         // A session with the row height check is opened only if none is open; a failure to open
         // leaves the widths untouched.
         if (m_dc == null)
         {
            if (!startPaint(svi.m_nPane, null, kCheckRowHeight))
            {
               return;
            }
            bStartedPaint = true;
         }
         
         try
         {
            BookImpl book = sh.m_book;
            Group group = book.m_group;
   
            // Calc any dirty cells 
            book.checkRecalc(true);
   
            // Starts true when excluding, because the widths are reset to the default below even
            // if no cell is measured.
            boolean bChanged = bExclude;
            Sizer colSizer = m_painter[svi.m_nPane].m_colSizer;
            Sizer rowSizer = m_painter[svi.m_nPane].m_rowSizer;
      
            int nScale = svi.getScale();
            int nLogPixelsY = m_dc.getLogPixelsY();
            
            int nCol0 = nCol1;
            // Anchors of objects from the first column on are prepared before widths change and
            // fixed up in finally.
            sh.prepareAnchorsForFixup(false, true, 0, nCol0);
            try
            {
               // Column widths before any change are used as the measuring width
               int nNewCol0 = nCol1;
               int prevColLayout[] = new int[nCol2-nCol1+1];
               for (int nColWk = 0; nColWk < prevColLayout.length; nColWk++)
                  prevColLayout[nColWk] = colSizer.getSize(nCol1 + nColWk); 
            
               // Resetting to the default first lets a column shrink as well as grow.
               if ( bExclude )
               {
                  sh.m_colInfo.setSize(nCol1, nCol2, sh.m_colInfo.getDefSize(), true, false);
               }
            
               int charWidth = colSizer.charWidth;
               Rect rClient = null;
               Format format = null;
               ValueFormat fmt = null;
               MFTextRuns t = null;
               FormatBuffer buffer = new FormatBuffer();
               // Padding added to every fitted width
               double deltaTwipsX = 182;
               // In twips mode the padding is converted from the 1/256 character units used below:
               // with charWidth 7 at scale 100 it is 182*7*100/25600, about 5 device units, then
               // turned into twips.
               if (book.m_bColWidthInTwips)
               {
                  deltaTwipsX = m_dc.device2TwipsY(182.0 * charWidth * 100.0 / (256.0 * nScale));
               }
                    
               for ( ; nCol1 <= nCol2; nCol1++)
               {
                  // Iterates the existing cells of this one column within the row range.
                  BookIterator it = new BookIterator(sh, nRow1, nCol1, nRow2, nCol1);
                  // When whole columns are fitted, the column header text is measured first
                  boolean bColTempHeader = (nRow1 == 0) && (nRow2 == SheetImpl.kMaxRow);
                  // A column with no cells in range is skipped unless its header is measured.
                  if (bColTempHeader || it.getFirst())
                  {
                     int nLastWidth = -1;
                     while (true)
                     {
                        // In attention mode unmarked cells are passed over; after the last cell
                        // control falls through to store the width.
                        if (bAttention && !it.m_cell.needsAttention())
                        {
                           if (it.getNext())
                              continue;
                        }
                        else
                        {
                           Format cellFmt = bColTempHeader ? sh.m_colHdrFormat : it.m_cell.getFormat();
                           int nHeight = rowSizer.getSize(it.m_nRow);
                           // The column's width before any reset serves as the wrapping width.
                           int startWidth = prevColLayout[nCol1 - nNewCol0];
                           boolean bInDataRange = bReportHeader && !bColTempHeader && it.m_cell.isFormula()
                                 && sh.getDataRangeCollection().find(it.m_nRow, nCol1) != null;
                           
                           // Skip hidden rows and merged cells
                           if (!bInDataRange && nHeight > 0 && !cellFmt.m_bMergeCells)
                           {
                              // The font and value format are set only when the format object
                              // differs from the previous cell's.
                              if (cellFmt != format)
                              {
                                 format = cellFmt;
                                 fmt = cellFmt.m_valueFormat;
                                 t = bColTempHeader ? null : it.m_cell.getTextRuns();
                                 Font font = cellFmt.m_font;
                                 m_dc.setFont(font, nScale, nLogPixelsY);
                              }
                              boolean bFormat = false;
                              short eOrientation = format.m_eOrientation;
                              // The header is measured horizontally from the column's header text;
                              // a null text means there is nothing to measure.
                              if (bColTempHeader)
                              {
                                 eOrientation = 0;
                                 buffer.resetFormat();
                                 String colText = sh.getColText(nCol1);
                                 bFormat = colText != null;
                                 if ( bFormat )
                                 {
                                    buffer.init(colText);
                                 }
                              }
                              else if (!it.m_cell.isEmpty())
                              {
                                 bFormat = fmt.format(group, it.m_cell, buffer);
                              }
                              
                              if ( bFormat )
                              {
                                 int nWidthAdjust = 0;
                                 if (!bColTempHeader)
                                 {
                                    // A zero hidden by the show-zero setting is measured as empty
                                    // text.
                                    if (it.m_cell.isNumber() && !svi.m_bShowZeroValues && it.m_cell.isZero())
                                    {
                                       buffer.resetFormat();
                                    }

                                    // Space fill characters recorded by the formatter add their
                                    // widths for horizontal text without rich text runs.
                                    if (eOrientation == 0 && t == null)
                                    {
                                       for (int i = 0; i < buffer.m_nSpaceChars; i++)
                                          nWidthAdjust += m_dc.getTextWidth(buffer.m_spaceChars[i].m_cChar);
                                    }
                                 }

                                 if (rClient == null)
                                 {
                                    rClient = new Rect();
                                 }
                                 
                                 // Measure the text; drawText returns the needed extent in rClient
                                 rClient.set(0, 0, startWidth - 3*m_dc.getPixelsPerPointX(), nHeight-1);
                                 // Horizontal text is measured with flag 32768; rotated text uses
                                 // 0x1000 plus the rotation value.
                                 int drawFlags = eOrientation == 0 ? 32768 : 0x1000|(DC.getRotationValue(eOrientation));

                                 // Multi-line text (wrapped, containing CR/LF, or horizontal
                                 // alignment 5) adds 0x100.
                                 if ((bColTempHeader || it.m_cell.isText()) && 
                                       (format.m_bWrap || buffer.findCRLF(0) >= 0 || format.m_eHAlignment == 5))
                                 {
                                    drawFlags |= 0x100;
                                 }
                                 
                                 m_dc.drawText(buffer, rClient, drawFlags, t);
                                 
                                 // Width in pixels is the measured right edge plus the text
                                 // descent plus any space-fill width.
                                 int nWidth = nWidthAdjust + (rClient.right + m_dc.getTextDescent());
                                 CellDecoration annot = sh.getCellDecoration(it.m_nRow, it.m_nCol);
                                 if (annot != null)
                                 {
                                    // A cell decoration adds its width converted from twips: 720
                                    // twips at 96 pixels per inch add 48 pixels.
                                    nWidth += (int)(((double)annot.getWidth() * m_dc.getLogPixelsY()) / 1440.0 + 0.5);
                                 }
                        
                                 int newWidth;
                                 // In twips mode pixels become twips and are unscaled: 96 pixels
                                 // at 96 per inch is 1440 twips, or 720 at scale 200. Otherwise
                                 // the width is in 1/256 of the character width: 70 pixels with
                                 // charWidth 7 give 2560.
                                 if (book.m_bColWidthInTwips)
                                 {
                                    newWidth = nWidth*1440/m_dc.getLogPixelsX();
                                    if (nScale != 100)
                                    {
                                       newWidth = (int)(newWidth*100.0 / nScale + 0.5);
                                    }
                                 }
                                 else
                                 {
                                    newWidth = (int)(nWidth * 256.0 / charWidth + 0.5);
                                 }
                                 
                                 // Do not grow to more than 65280.
                                 if (newWidth > 65280)
                                 {
                                    newWidth = 65280;
                                 }
                                 // Keeps the widest measurement of the column.
                                 if (nLastWidth == -1 || newWidth > nLastWidth)
                                 {
                                    nLastWidth = newWidth;
                                 }
                              }
                           }
                              
                           // After the header, continue with the first cell of the column
                           if ( bColTempHeader )
                           {
                              // The header is measured once; getFirst then starts on the cells,
                              // and with none the loop ends with the header width.
                              bColTempHeader = false;
                              if (it.getFirst())
                                 continue;
                           }
                           else if (it.getNext())
                              continue;
                        }
                  
                        // The stored width is the widest measurement plus the padding, rounded:
                        // 2560 plus 182 gives 2742. A column where nothing was measured keeps its
                        // width.
                        if (nLastWidth != -1)
                        {
                           bChanged = true;
                           sh.m_colInfo.setSize(nCol1, nCol1, (int)(nLastWidth + deltaTwipsX + 0.5), false, false);
                        }
                        break;
                     }
                  }
               }
            }
            finally
            {
               // Runs even if measuring fails. When any width changed, the book is notified of a
               // change over the whole sheet and all row heights are marked for refitting, between
               // beginKeepClipboard and endKeepClipboard.
               sh.fixupAnchors(false, true, 0, nCol0);

               if (bChanged)
               {
                  book.beginKeepClipboard();
                  try
                  {
                     book.notifyModified(64, 8, sh.getSheetNumber(), 0, 0, sh.getSheetNumber(), SheetImpl.kMaxRow, SheetImpl.kMaxCol);
                     sh.invalidateRowHeight(0, SheetImpl.kMaxRow);
                  }
                  finally
                  {
                     book.endKeepClipboard();
                  }
               }
            }
         }
         catch(Exception e)
         {
            // Every exception, an F1Exception included, is wrapped in a new F1Exception.
            throw new F1Exception(e);
         }
         finally
         {
            // Only a session opened by this method is closed.
            if (bStartedPaint)
            {
               endPaint(svi.m_nPane);
            }
         }
      }
   }
   
   /**
    * Screen resolution from the group's preferences, used to turn pixels into twips in
    * saveViewInfo and setRowHeightAuto.
    */
   int getScreenResolutionX()
   {
      return com.f1j.paint.PreferencesImpl.getPreferences(getGroup()).getScreenResolutionX();
   }
   
   int getScreenResolutionY()
   {
      return com.f1j.paint.PreferencesImpl.getPreferences(getGroup()).getScreenResolutionY();
   }
   
   public void setRowHeightAuto(int nRow1, int nCol1, int nRow2, int nCol2, boolean bCurrent, boolean bExclude) throws F1Exception
   {
      setRowHeightAuto(getSheet(), nRow1, nCol1, nRow2, nCol2, bCurrent, bExclude);
   }

   /**
    * Always reports success; failures surface as F1Exception.
    */
   public boolean setRowHeightAuto(Sheet sheet, int nRow1, int nCol1, int nRow2, int nCol2, boolean bCurrent) throws F1Exception
   {
      setRowHeightAuto(sheet, nRow1, nCol1, nRow2, nCol2, bCurrent, false);
      return true;
   }
   
   /**
    * Sets the heights of the rows in the range to fit their contents.
    * When bCurrent is set, rows are never made smaller than the default row height.
    * When bExclude is set, only auto-sized rows are updated, otherwise only rows
    * that are not auto-sized.
    */
   public void setRowHeightAuto(Sheet sheet, int nRow1, int nCol1, int nRow2, int nCol2, boolean bCurrent, boolean bExclude) throws F1Exception
   {
      // Only SheetImpl sheets are measured. Rows are processed top to bottom; each row's height is
      // the tallest of its cells, measured from right to left, and runs of rows with the same new
      // height are written with one setSize call.
      if (sheet instanceof SheetImpl)
      {
         SheetImpl sh = (SheetImpl)sheet;
         SheetViewInfo svi = sh.getViewInfo();
         boolean bStartedLayout = false;
                     
         // Measuring needs m_dc; a session with no layout checks is opened only if none is open.
         if (m_dc == null)
         {
            if (!startPaint(svi.m_nPane, null, 0))
            {
               return;
            }
            bStartedLayout = true;
         }
         
         Sizer colSizer = m_painter[svi.m_nPane].m_colSizer;
         int nRow0 = nRow1;
         // Anchors of objects from the first row on are prepared before heights change and fixed
         // up in finally.
         sh.prepareAnchorsForFixup(true, false, nRow0, 0);

         try
         {
            BookImpl book = sh.m_book;
         
            Rect r = null;
            int nScale = getSheetViewInfo().getScale();
            boolean bChanged = false;
            // Default row height, the floor when bCurrent is set.
            int startHeight = sh.m_rowInfo.getDefSize();
            int fLineHeight = 0;
            int fLogPixelsY = m_dc.getLogPixelsY();

            // The minimum row height comes from the tallest column font in the range
            RCInfoItem colInfo;
            // Steps by whole runs of columns sharing one column info, jumping to getLastRC()+1.
            for (int nCol = nCol1; nCol <= nCol2; nCol = colInfo.getLastRC() + 1)
            {
               colInfo = sh.m_colInfo.getInfo(nCol);
               Font nLastFont = colInfo.getFormat().getFont();
               m_dc.setFont(nLastFont, nScale, fLogPixelsY);
               int fNewHeight = m_dc.getTextHeight();
               if (fNewHeight > fLineHeight)
                  fLineHeight = fNewHeight;
            }
            // Tallest column font line plus one pixel, converted to twips with rounding and
            // unscaled: a 15 pixel line at 96 per inch and scale 100 gives (16*1440+48)/96 = 240,
            // then (240*100+50)/100 = 240 twips.
            int iMinRowHeight = ((((fLineHeight + 1) * 1440 + (fLogPixelsY / 2)) / fLogPixelsY * 100) + (nScale / 2)) / nScale;

            Font oldFnt = null;
            Format nLastFmt = null;
            ValueFormat fmt = null;
            FormatBuffer buffer = new FormatBuffer();
            Row row;
            Cell cell;
   
            // Consecutive rows with the same new height are set together
            int nStartRow = nRow1;
            int nPendingHeight = -1;
            // Rows past the last one with data are empty, which lets empty runs be skipped below.
            int nLastRow = sh.getRow2();
            if (nLastRow > nRow2)
               nLastRow = nRow2;

            while (nRow1 <= nRow2)
            {
               int rowHeight = 0;
               RCInfoItem rowInfo = sh.m_rowInfo.getInfo(nRow1);
               row = null;
               // Hidden rows keep a height of 0 and are never set.
               if (!rowInfo.m_bHidden)
               {
                  // Rows not selected by bExclude keep their current size.
                  if (bExclude == rowInfo.m_bAuto)
                  {
                     row = sh.getRow(nRow1);
                     // Starts at the rightmost cell of the row within range, or -1 for an empty
                     // row, which ends the scan after the row's own font is measured.
                     int nCol = row == null ? -1 : row.getCell2();
                     if (nCol > nCol2)
                        nCol = nCol2;
                     // The first pass measures the row format's font with the row header width,
                     // before any cell.
                     Format newfmt = rowInfo.getFormat();
                     int defLeft = colSizer.getHeaderSize();
                     cell = null;
                     
                     // Walk the cells of the row from right to left
                     scan:
                     for (;;)
                     {
                        // A new format switches the value format, and a new font is set on the DC.
                        if (newfmt != nLastFmt)
                        {
                           nLastFmt = newfmt;
                           fmt = nLastFmt.m_valueFormat;
                           Font mf = nLastFmt.m_font;
                           if (mf != oldFnt)
                           {
                              oldFnt = mf;
                              m_dc.setFont(mf, nScale, fLogPixelsY);
                           }
                        }
                        
                        TArea mergeCell = null;
                        // A cell is measured only if its column has width and it is not merged, or
                        // is merged within one row starting at its own column. The cell last read
                        // sits at nCol+1 because the walk post-decrements.
                        if (defLeft > 0 && (!nLastFmt.m_bMergeCells || 
                              (mergeCell = sh.getMergedCell(nRow1, nCol + 1)).getNrRows() == 1 && mergeCell.getCol1() == nCol + 1))
                        {
                           // One line of the current font, plus one pixel.
                           int nNewHeight = m_dc.getTextHeight() + 1;
                           if (cell != null)
                           {
                              MFTextRuns mfText = cell.getTextRuns();
                              short orient = nLastFmt.m_eOrientation;
                              boolean bMultiLine = cell.isText() && 
                                    (nLastFmt.m_bWrap || cell.m_text.findCRLF(0) >= 0 || nLastFmt.m_eHAlignment == 5);
                              // Only multi-line, rotated or rich text is drawn to measure its
                              // height; any other text counts as one line.
                              if ((bMultiLine || orient != 0 || mfText != null) && fmt.format(book.m_group, cell, buffer))
                              {
                                 if (r == null)
                                    r = new Rect();
                                 // The width is the column width less four pixels; a merged cell
                                 // adds the widths of the other columns it spans.
                                 r.set(0, 0, defLeft - 4, 0);

                                 if (nLastFmt.m_bMergeCells)
                                 {
                                    for (int c = mergeCell.getCol1()+1; c <= mergeCell.getCol2(); c++)
                                       r.right += colSizer.getSize(c);
                                 }
                                 
                                 if (r.right > 0)
                                 {
                                    // Measuring flag 16384, plus 0x100 for multi-line text and the
                                    // rotation value.
                                    int flags = 16384;
                                    if (bMultiLine)
                                       flags |= 0x100;
                                    if (orient != 0)
                                       flags |= DC.getRotationValue(orient);
                                    m_dc.drawText(buffer, r, flags, mfText);

                                    if (r.bottom + 1 > nNewHeight) // r.bottom is 0 based
                                       nNewHeight = r.bottom + 1;
                                 }
                              }
                           }
                           
                           if (nNewHeight > rowHeight)
                           {
                              rowHeight = nNewHeight;
                           }
                        }
                        
                        // Move to the next non-empty cell to the left
                        do
                        {
                           // Once the walk passes nCol1 the row is finished: a cell decoration's
                           // height counts too, the height is capped at 28800 pixels, converted to
                           // twips at the screen resolution and unscaled, then raised to the
                           // minimum and, with bCurrent, to the default height.
                           if (nCol < nCol1)
                           {
                              CellDecoration annot = sh.getCellDecoration(nRow1, nCol);
                              if (annot != null)
                              {
                                 int nNewHeight = (int)(((double)annot.getHeight() * m_dc.getLogPixelsY()) / 1440.0 + 0.5);
                                 if (nNewHeight > rowHeight)
                                    rowHeight = nNewHeight;
                              }
                              
                              if (rowHeight > 28800)
                              {
                                 rowHeight = 28800;
                              }

                              // Convert pixels to twips
                              rowHeight = (rowHeight * 1440 + getScreenResolutionY() / 2) / getScreenResolutionY();
                           
                              if (nScale != 100)
                              {
                                 rowHeight = (int)(rowHeight*100.0 / nScale + 0.5);
                              }
                                                   
                              if (rowHeight < iMinRowHeight)
                                 rowHeight = iMinRowHeight;
                                          
                              if (bCurrent && rowHeight < startHeight)
                                 rowHeight = startHeight;
                           
                              break scan;
                           }

                           // Reads the cell then moves left, skipping columns with no cell.
                           cell = row.m_cells[nCol--];
                        } while (cell == null);
                        newfmt = cell.getFormat();
                        // Width of the column just read.
                        defLeft = colSizer.getSize(nCol + 1);
                     }
                  }
                  else
                  {
                     rowHeight = rowInfo.getSize();               
                  }
               }
               
               // Set when empty rows were skipped, so nRow1 is not advanced again.
               boolean bSkipped = false;
               // A change of height closes the pending run at the previous row. A new run starts
               // only for a visible row whose height differs from its current one, so rows already
               // right are left alone: rows 3 to 5 all fitted to 300 from 255 are set in one call.
               if (nPendingHeight != rowHeight)
               {
                  if (nPendingHeight != -1)
                  {
                     sh.m_rowInfo.setSize(nStartRow, nRow1 - 1, nPendingHeight, sh.m_rowInfo.m_bAuto && bExclude, bExclude);
                     nPendingHeight = -1;
                  }            
                  
                  if (!rowInfo.m_bHidden && rowHeight != sh.getRowHeight(nRow1))
                  {
                     bChanged = true;
                     nPendingHeight = rowHeight;
                     nStartRow = nRow1;
                  }
                  
                  // Skip following empty rows that share this row info
                  if (row == null)
                  {
                     // Moves nRow1 through following empty rows that share this row info, stopping
                     // before a row that exists; rows not selected by bExclude, or past the last
                     // data row, jump to the end of the run at once.
                     int nOffset = rowInfo.getLastRC();
                     if (bExclude != rowInfo.m_bAuto)
                     {
                        nRow1 = nOffset;
                     }
                     while (nRow1 < nOffset)
                     {
                        if (nRow1 > nLastRow)
                        {
                           nRow1 = nOffset;
                        }
                        else if (sh.getRow(nRow1 + 1) != null)
                        {
                           break;
                        }
                        ++nRow1;
                        bSkipped = true;
                     }
                  }
               }
               else if (nRow1 > nLastRow)
               {
                  nRow1 = rowInfo.getLastRC();
               }
               
               if (!bSkipped)
                  ++nRow1;
            }

            // After the loop nRow1 is one past the last row handled, so the last run ends one row
            // earlier, clamped to nRow2.
            if (nPendingHeight != -1)
            {
               // Set the last pending interval
               if (--nRow1 > nRow2)
               {
                  nRow1 = nRow2;
               }
               // When only auto-sized rows are set and the end row is not auto-sized, the run ends
               // before that row info's first row.
               if (bExclude)
               {
                  RCInfoItem item = sh.m_rowInfo.getInfo(nRow1);
                  if (!item.m_bAuto)
                  {
                     nRow1 = item.getFirstRC() - 1;
                  }  
               }
               sh.m_rowInfo.setSize(nStartRow, nRow1, nPendingHeight, sh.m_rowInfo.m_bAuto && bExclude, bExclude);
            }
            // The book is told of a row height change over the whole sheet, between the
            // keep-clipboard calls.
            if (bChanged)
            {
               book.beginKeepClipboard();
               try
               {
                  book.notifyModified(32, 4, sh.getSheetNumber(), 0, 0, sh.getSheetNumber(), SheetImpl.kMaxRow, SheetImpl.kMaxCol);
               }
               finally
               {
                  book.endKeepClipboard();
               }
            }
         }
         catch (Exception e)
         {
            throw new F1Exception(e);
         }
         finally
         {
            // Anchors are fixed up, and a session opened here closed, even on failure.
            sh.fixupAnchors(true, false, nRow0, 0);
            if (bStartedLayout)
            {
               endPaint(svi.m_nPane);
            }
         }
      }
   }
   
   /**
    * Sets the controller.
    */
   public void setController(com.f1j.mvc.Controller controller)
   {
      // Each existing overlay gets a matching controller made by a Controller, or none when the
      // new controller is of another type; hasPivotRangeView may create the pivot overlay first.
      super.setController(controller);
      if (controller instanceof Controller)
      {
         Controller cc = (Controller)controller;
         if ( hasDrawingView() )  
         {
             m_drawingView.setController(cc.createDrawingController());
         } 
         if ( hasPivotRangeView() )  
         {
             m_pivotRangeView.setController(cc.createPivotRangeController());
         } 
         if ( hasReportRangeView() )  
         {
             m_reportRangeView.setController(cc.createReportRangeController());
         } 
      } 
      else
      {
         if ( hasDrawingView() )  
         {
             m_drawingView.setController(null);
         } 
         if ( hasPivotRangeView() )  
         {
             m_pivotRangeView.setController(null);
         } 
         if ( hasReportRangeView() )  
         {
             m_reportRangeView.setController(null);
         } 
      }
   }
   
   /**
    * Copies the other view's book into this view's book when they differ, then refreshes the view
    * info. On OutOfMemoryError the book is reinitialized before the error is rethrown.
    */
   public void copyAll(View src) throws F1Exception
   {
      if (this != src && (m_book != null && m_book != src.m_book))
      {
         try
         {
            m_book.copyAll(src.m_book);
            getBookViewInfo();
         }
         catch (OutOfMemoryError e)
         {
            m_book.initBook();
            throw e;
         }
      }
   }   
   
   /**
    * Scratch objects for painting and scrolling, one rectangle per pane.
    */
   private void alloc()
   {
      m_r = new Rect();
      
      m_scrollRowRect = new Rect(); 
      m_scrollColRect = new Rect();
      
      m_clientRect = new Rectangle();
      for (int i = 0; i < 4; i++)
      {
         m_paneRect[i] = new Rectangle();
      }
      m_scrollRects = new Rect[4];
      for (int i = 0; i < 4; i++)
      {
         m_scrollRects[i] = new Rect();
      }
      m_tmpRgn = new Rgn();
      m_tmpRgn2 = new Rgn();
   }
   
   /**
    * A new view starts with the selection, layout and view infos marked invalid and repainting on.
    */
   private void init()
   {
      m_bSelectionInvalid = true;
      m_bLayoutChanged = true;
      setRepaint(true);
      invalidateBookViewInfo();
   }


   /**
    * Replaces the range's sheets with the selected sheets of this view plus the current sheet; the
    * refresh bracket is closed in finally.
    */
   RangeImpl getSheets(RangeImpl range)
   {
      range.beginSheetRefresh();
      try
      {
         range.clearSheets();
         BookViewInfo bvi = getBookViewInfo();
         for (int i = 0; i < m_book.getSheetCount(); i++)
         {
            if (bvi.isSheetSelected(i))
            {
               range.add((SheetImpl)m_book.getSheet(i));
            }
         }
         // Always include the current sheet
         range.add((SheetImpl)getSheet());
         return range;
      }
      finally
      {
         range.endSheetRefresh();
      }
   }
   
   RangeImpl getSelection(RangeImpl range)
   {
      // Copies the current selection into range with the book's null copy info.
      range.copy(getSelection(), m_book.getNullCopyInfo());
      return range;
   }
   
   RangeImpl getActiveCell(RangeImpl range)
   {
      // Leaves only the first area of the active cell range.
      range.clearAreas();
      range.add(getSelection().getActiveCellRange().getAreaConst(0));
      return range;
   }
   
   
   /**
    * Fills a range for an operation: the undo adapter is attached only when asked for and a
    * controller exists; the range then holds the selection, or else the active cell, or keeps its
    * areas; bSheets replaces its sheets.
    */
   RangeImpl initRange(RangeImpl range, boolean bUseUndo, boolean bSheets, boolean bSelection, boolean bActive)
   {
      range.setInfo((getController() != null && bUseUndo) ? getController().getUndoAdapter() : null, this);
      
      // Either the selection, the active cell or nothing at all
      if (bSelection)
      {
         getSelection(range);
      }
      else if (bActive)
      {
         getActiveCell(range);
      }
      
      if (bSheets)
      {
         getSheets(range);
      }
      return range;
   }
   
   public RangePvt getActiveCellRange()
   {
      // Fills the selection's own active cell range with the undo adapter and sheets and returns
      // its API object.
      return initRange(getSheetViewInfo().getSelection().getActiveCellRange(), true, true, false, false).getRangeAPI();
   }
   
   public Selection getSelection()
   {
      return getSheetViewInfo().getSelection();
   }

   public Selection getSelection(int nPaneWnd)
   {
      return getSheetViewInfo().getSelection(nPaneWnd);
   }
   
   /**
    * Same sheet logic as getSheets, with a new range made when none is given.
    */
   public RangeImpl getSelectedRange(RangeImpl range)
   {
      if (range == null)
         range = new RangeImpl(getGroup());   

      range.copy(getSelection(), m_book.getNullCopyInfo());
      
      range.beginSheetRefresh();
      try
      {
         BookViewInfo bvi = getBookViewInfo();
         for (int i = 0; i < m_book.getSheetCount(); i++)
         {
            if (bvi.isSheetSelected(i))
            {
               range.add((SheetImpl)m_book.getSheet(i));
            }
         }
         // Always include the current sheet
         range.add(getSheetImpl());
         return range;
      }
      finally
      {
         range.endSheetRefresh();
      }
   }
   
   com.f1j.mvc.Mouser getMouser()
   {
      // Null without a controller.
      com.f1j.mvc.Controller cc = getController();
      return (cc != null) ? cc.getMouser() : null;
   }
   
   void setAutoScrollPane(int nPaneWnd)
   {
      m_nAutoScrollPane = nPaneWnd;
   }
   
   void resetAutoScrollPane()
   {
      m_nAutoScrollPane = -1;
   }
   
   // If split/frozen panes, returns the pane that should be used for scrolling.
   int getBestAutoScrollPane()
   {
      // Frozen panes always scroll in one fixed pane: 0 with both splits, 1 with only an x split,
      // and 2 when there is no x split. Otherwise the pane set for auto scroll, or the active
      // pane.
      SheetViewInfo svi = getSheetViewInfo();
      if (svi.m_bFrozen)
      {
         return svi.m_split.x > 0 ? (svi.m_split.y > 0 ? 0 : 1) : 2;
      }
      else
      {
         return m_nAutoScrollPane >= 0 ? m_nAutoScrollPane : getActivePane();
      }
   }
   
   /**
    * Pane index bit 1 marks the top row of panes and bit 2 the left column, as these four tests
    * spell out.
    */
   private boolean isTopPane(int nPaneWnd)
   {
      return nPaneWnd == 1 || nPaneWnd == 3;
   }

   private boolean isBottomPane(int nPaneWnd)
   {
      return nPaneWnd == 0 || nPaneWnd == 2;
   }

   private boolean isLeftPane(int nPaneWnd)
   {
      return nPaneWnd == 2 || nPaneWnd == 3;
   }

   private boolean isRightPane(int nPaneWnd)
   {
      return nPaneWnd == 0 || nPaneWnd == 1;
   }

   /**
    * With frozen panes a direction with a frozen split cannot auto-scroll until checkScroll allows
    * it for the current point; unfrozen views can always scroll. The result is cached until
    * invalidateCheckScroll.
    */
   private void validateCheckScroll()
   {
      if (m_bCheckScrollInvalid)
      {
         SheetViewInfo sheetViewInfo = getSheetViewInfo();
         if (sheetViewInfo.m_bFrozen)
         {
            m_bCanScrollVert = sheetViewInfo.m_split.y == 0;
            m_bCanScrollHorz = sheetViewInfo.m_split.x == 0;
         }
         else
         {
            m_bCanScrollHorz = true;
            m_bCanScrollVert = true;
         }
         m_bCheckScrollInvalid = false;
      }
   }
   
   public void invalidateCheckScroll()
   {
      m_bCheckScrollInvalid = true;
   }
   
   /**
    * Auto-scrolls while the mouse is dragged past the edge of the scrolling pane. A point up to 30
    * pixels beyond an edge scrolls one row or column (positions 0 and 1); farther out it pages (2
    * and 3). With the fixed header ending at 40, x = 20 scrolls left one column and x = 5 pages
    * left.
    */
   public void checkScroll(com.f1j.mvc.Mouser mouser, int x, int y)
   {
      int nAutoScrollPane = getBestAutoScrollPane();

      // If split/frozen panes, allow scroll if active pane is in the bottom row.
      validateCheckScroll();

      if (!m_bCanScrollVert || !m_bCanScrollHorz)
      {
         int nActPane = getActivePane(),
             nNewPane = getPane(x, y);
         // A blocked direction is allowed when the active pane is a bottom (for rows) or right
         // (for columns) pane, or the drag moves from a top or left pane into a bottom or right
         // one.
         if (!m_bCanScrollVert)
            m_bCanScrollVert = isBottomPane(nActPane) || (isTopPane(nActPane) && isBottomPane(nNewPane));
         if (!m_bCanScrollHorz)      
            m_bCanScrollHorz = isRightPane(nActPane) || (isLeftPane(nActPane) && isRightPane(nNewPane));      
      }
      
      Painter painter = getPainter(nAutoScrollPane, 0);
      if (painter != null)
      {
         if (m_bCanScrollHorz && mouser.isScrollX())
         {
            if (x <= painter.m_colList.m_nFixedHdrPos)
            {
               // The second argument is true for the right-hand panes, those with bit 2 clear.
               scroll(false, (nAutoScrollPane & 2) == 0, x <= painter.m_colList.m_nFixedHdrPos - 30 ? 3 : 1, 0, true);
            }
            else if (x >= painter.m_rect.right)
            {
               scroll(false, (nAutoScrollPane & 2) == 0, x >= painter.m_rect.right + 30 ? 2 : 0, 0, true);
            }
         }
         if (m_bCanScrollVert && mouser.isScrollY())
         {
            if (y <= painter.m_rowList.m_nFixedHdrPos)
            {
               scroll(true, (nAutoScrollPane & 1) == 0, y <= painter.m_rowList.m_nFixedHdrPos - 30 ? 3 : 1, 0, true);
            }
            else if (y >= painter.m_rect.bottom)
            {
               scroll(true, (nAutoScrollPane & 1) == 0, y >= painter.m_rect.bottom + 30 ? 2 : 0, 0, true);
            }
         }
      }
   }

   /**
    * Toggles ctrl-mouse scroll mode: a second call ends it. Starting needs a visible scroll bar;
    * the anchor kind is 0 with both bars, 1 with only the horizontal bar and 2 with only the
    * vertical, and a timer drives variableScroll.
    */
   public void setScrollMode(int x, int y){
      if(m_bInScrollMode)
      {
         endScrollMode();
      }
      else if(isShowHScrollbar() || isShowVScrollbar())
      {
         m_bInScrollMode = true;
         getAdapter().setTimer();
         getAdapter().setAnchor(x, y, isShowHScrollbar() ? (isShowVScrollbar() ? (short)0 : (short)1) : (short)2);
         invalidateScrollAnchor();
         m_ptScrollAnchor[0] = x;
         m_ptScrollAnchor[1] = y;
         drawScrollAnchor();
      }
   }
   
   /**
    * Stops the timer and repaints the anchor area before leaving the mode.
    */
   public void endScrollMode()
   {
      getAdapter().killTimer();
      invalidateScrollAnchor();
      m_bInScrollMode = false;
   }
   
   public boolean getInScrollMode()
   {
      return m_bInScrollMode;
   }
   
   /**
    * Draws only while in scroll mode.
    */
   public void drawScrollAnchor()
   {
      if(m_bInScrollMode)
         getAdapter().drawScrollAnchor(m_ptScrollAnchor[0], m_ptScrollAnchor[1]);
   }

   // This method sets the mouse pointer icon and calls variableScroll to do the actual scrolling.   
   public void variableScroll(int x, int y)
   {
      // Distance from the anchor decides direction and speed.
      int dx = x - m_ptScrollAnchor[0];
      int dy = y - m_ptScrollAnchor[1];
      
      int absDx = (dx<0) ? -dx : dx;
      int absDy = (dy<0) ? -dy : dy;

      // Scroll only when the pointer is outside the anchor circle
      if (Math.sqrt(dx*dx + dy*dy) > 13.0)
      {
         // With both bars shown the larger offset wins and a tie goes horizontal; with one bar
         // only its axis scrolls.
         if ((absDx < absDy || !isShowHScrollbar()) && isShowVScrollbar())
         {
            // Amount of arrow movement grows with the distance from the anchor
            int yAmount = absDy >= 240 ? (absDy - 240)*32 + 40 :
                          absDy >= 24 ? (absDy - 12)/6 :
                          absDy >= 12 ? 1 : 0;
            // Example amounts: 15 pixels give 1, 60 give (60-12)/6 = 8, and 250 give
            // (250-240)*32+40 = 360.
            int vertDir = (dy<0) ? -1 : 1;

            // The cursor shows the direction only while the pointer is inside the client area.
            if (x < m_clientRect.x + m_clientRect.width && x > m_clientRect.x && 
                y < m_clientRect.y + m_clientRect.height && y > m_clientRect.y)
            {
               if(vertDir<0){
                  getMouser().setCursor((short)16);
               } else if(vertDir>0) {
                  getMouser().setCursor((short)15);
               } 
            }
            
            variableScroll(true, yAmount, vertDir);      
         }

         if ((absDx >= absDy || !isShowVScrollbar()) && isShowHScrollbar())
         {
            // Horizontal speed: 60 pixels give 5, and 370 give (370-360)*8+30 = 110.
            int xAmount = absDx >= 360 ? (absDx - 360)*8 + 30 : absDx / 12;
            int horzDir = (dx<0) ? -1 : 1;

            if (x < m_clientRect.x + m_clientRect.width && x > m_clientRect.x && 
                y < m_clientRect.y + m_clientRect.height && y > m_clientRect.y)
            {
               if(horzDir<0){
                  getMouser().setCursor((short)17);
               } else if(horzDir>0) {
                  getMouser().setCursor((short)18);
               }
            }
            
            variableScroll(false, xAmount, horzDir);
         }
      }else{
         // Inside the anchor circle the cursor shows which directions can scroll.
         getMouser().setCursor(isShowHScrollbar() ? 
                                  (isShowVScrollbar() ? (short)19 : (short)20) : 
                                  (short)21);
      }
   }
   
   // Performs the actual scrolling for variableScroll(int, int).
   void variableScroll(boolean bVertical, int amount, int dir)
   {   
      // if no arrow movement then stop scrolling and return
      if(amount == 0)
      {
         // Stopping resets the direction, so the next movement counts as a new direction and
         // starts from 10 tics.
         m_iScrollTics = 0;
         m_iScrollDirection = 0;
      } 
      else
      {
         // if the direction changed, reset the wait counter and the direction
         if(dir != m_iScrollDirection){
            m_iScrollTics = 10;
            m_iScrollDirection = dir;
         }

         // Tics accumulate; scroll() in scroll mode moves one row or column per whole 10 tics and
         // at least one, so after a change of direction an amount of 40 gives 50 tics and moves 5.
         m_iScrollTics += amount; 
         
         if(m_iScrollDirection < 0){
            scroll(bVertical, false, 9, 0, true);
         } else if(m_iScrollDirection > 0) {
            scroll(bVertical, false, 8, 0, true);
         }
         
         //Redraw the mouse anchor
         drawScrollAnchor();
      }
   }
      
   /**
    * Same as the full form with a step of one row or column.
    */
   void scroll(boolean bVertical, boolean bAllPanes, int newPos, int iPos, boolean bUpdate)
   {
      scroll(bVertical, bAllPanes, newPos, iPos, bUpdate, 1);
   }
    
   /**
    * Scrolls rows (bVertical) or columns to the position code newPos and, with bUpdate, repaints
    * at once. Two panes sharing the scrolled rows or columns are handled in turn, invisible ones
    * skipped. Chart sheets pass the request to pane 3's chart painter.
    */
   void scroll(boolean bVertical, boolean bAllPanes, int newPos, int iPos, boolean bUpdate, int iPosDelta)
   {
      if (!isChartSheet())
      {
         // Unfrozen, pane 3 and then the pane beside it (1 for rows, 2 for columns) scroll;
         // bAllPanes picks the other band, 2 then 0 for rows or 1 then 0 for columns. Frozen views
         // scroll the pane past the split.
         int iPaneWnd = 3;
         SheetViewInfo sheetViewInfo = getSheetViewInfo();
         if (sheetViewInfo.m_bFrozen)
         {
            iPaneWnd = bVertical ? (sheetViewInfo.m_split.y > 0 ? 2 : 3) : (sheetViewInfo.m_split.x > 0 ? 1 : 3);
         }
         else
         {
            if (bAllPanes)
               iPaneWnd = bVertical ? 2 : 1;
         }
         
         final int interval = 10;
         for (int i = 0; i < 2; i++)
         {
            Painter painter = getPainter(iPaneWnd, 0);
            if (painter.isVisiblePane())
            {
               RCList rcList = bVertical ? painter.m_rowList : painter.m_colList;
      
               // Brings the layout up to date before reading positions.
               if (getAdapter().isRepaint())
                  updateView();
               
               // First shown, lowest allowed, highest allowed and last complete row or column.
               int startRC = rcList.getFirstRC(),
                   newRC   = startRC,
                   nMinRC1 = rcList.getMinRC1(),
                   nMaxRC  = rcList.m_nMaxRC,
                   nLastRC = rcList.getLastCompleteRC();
               boolean bFromEnd = false;
               
               switch (newPos)
               {
                  // In scroll mode the step is the number of whole 10-tic units accumulated,
                  // keeping the remainder.
                  case 8:
                     if (m_bInScrollMode)
                     {
                        iPosDelta = 0;
                        while (m_iScrollTics >= interval)
                        {
                           m_iScrollTics -= interval;
                           ++iPosDelta;
                        }
                     }
                     // fall through
                  case 0:
                     // Forward one step: if the last row already fits, the start moves; otherwise
                     // the target becomes the last complete row. With rows 10 to 29 complete and a
                     // step of 1, row 30 becomes the last complete row.
                     if(iPosDelta == 0)
                        iPosDelta = 1;
                     if (nLastRC >= nMaxRC)
                     {
                        newRC += iPosDelta;
                     }
                     else
                     {
                        newRC = nLastRC + iPosDelta;
                        bFromEnd = true;
                     }
                     break;
                  case 9:
                     if (m_bInScrollMode)
                     {
                        iPosDelta = 0;
                        while (m_iScrollTics >= interval)
                        {
                           m_iScrollTics -= interval;
                           ++iPosDelta;
                        }
                     }
                     // fall through
                  case 1:
                     if(iPosDelta == 0)
                        iPosDelta = 1;
                     // Back one step: the first row moves up by the step.
                     newRC -= iPosDelta;
                     break;
                  // Page forward: the row after the last complete one becomes the first, so rows
                  // 10 to 29 give 30.
                  case 2:
                     newRC = nLastRC + 1;
                     break;
                  // Page back: the row before the first becomes the last complete one.
                  case 3:
                     newRC--;
                     bFromEnd = true;
                     break;
                  // Absolute position from a scroll bar value. While the thumb of a SheetImpl's
                  // bar is dragged, a hidden row at the target may keep the current row.
                  case 4:
                  case 5:
                     if (m_sheet instanceof SheetImpl)
                     {
                        SheetImpl sheet = (SheetImpl)m_sheet;
                        Scrollbar scrollbar = bVertical ? (bAllPanes ? vScrollbar[1] : vScrollbar[0]) 
                                                        : (bAllPanes ? hScrollbar[1] : hScrollbar[0]);
                        if (scrollbar.getValueIsAdjusting())
                        {
                           // While the thumb is dragged, avoid stopping on hidden rows
                           if (iPos > newRC)
                           {
                              if (!(sheet.isRowHidden(iPos - 1) && !sheet.isRowHidden(newRC + 1)))
                                 newRC = iPos;
                           }
                           else if (!sheet.isRowHidden(iPos))
                           {
                              newRC = iPos;
                           }
                        }
                        else
                        {
                           newRC = iPos;
                        }
                     }
                     else
                     {
                        newRC = iPos;
                     }
                     break;
                  default:
                     break;
               }
      
               // The anchor area is repainted when the content moves.
               if (m_bInScrollMode && newRC != startRC && startRC != 0)
               {
                  invalidateScrollAnchor();   
               }
               
               // Targets out of range are clamped: below the minimum the layout runs from the
               // start, above the maximum from the end.
               if (newRC < nMinRC1)      
               {
                  newRC = nMinRC1;
                  bFromEnd = false;
               }
               else if (newRC > nMaxRC)
               {
                  newRC = nMaxRC;
                  bFromEnd = true;
               }
               
               // Acts only if the target differs from the edge it is measured from. The target and
               // direction stay in the list for the next layout, which scrollAndLayout runs at
               // once when bUpdate is set.
               if (newRC != (bFromEnd ? nLastRC : startRC))
               {
                  rcList.m_nNewRC = newRC;
                  if (bFromEnd)
                     rcList.m_bFromEnd = true;
                  else
                     rcList.m_bFromStart = true;
                  
                  if (bUpdate)
                  {
                     scrollAndLayout(iPaneWnd);
                  }
               }
            }
            // The second pass uses the pane that shares the scrolled rows or columns.
            iPaneWnd = sheetViewInfo.m_bFrozen ? getBestAutoScrollPane() : (bAllPanes ? 0 : (bVertical ? 1 : 2));
         }
      }
      else
      {
         Painter painter = getPainter(3, 0);
         if (painter.isVisiblePane())
         {
            Scrollbar scrollbar = bVertical ? vScrollbar[0] : hScrollbar[0];
            // The scroll range runs from the bar's minimum to its maximum less its visible amount.
            painter.m_chartSheetPainter.scroll(bVertical, newPos, iPos, iPosDelta, scrollbar.getMinimum(), 
               scrollbar.getMaximum() - scrollbar.getVisibleAmount());
         }
      }
   }
   
   /**
    * Scroll bar events become scroll() calls, with bars of index 1 passing bAllPanes true. Events
    * are ignored during updateGUI, which sets bar values itself; other sources go to the base
    * class.
    */
   public void scrollbarChanged(Scrollbar source, int type)
   {
      if (m_bInUpdateGUI)
      {
         return;
      }
      
      int iPos = source.getValue();
      if (source == hScrollbar[0])
         scroll(false, false, type, iPos, true);
      else if (source == hScrollbar[1])
         scroll(false, true,  type, iPos, true);
      else if (source == vScrollbar[0])
         scroll(true,  false, type, iPos, true);
      else if (source == vScrollbar[1])
         scroll(true,  true,  type, iPos, true);
      else
         super.scrollbarChanged(source, type);
   }
   
   /**
    * Writes the view's state back to the book and current sheet. When showing, the window
    * rectangle is stored in twips: x = 96 pixels at 96 per inch gives 1440. Scroll positions come
    * from the painters only while they are valid: pane 3 for the main top row and left column,
    * panes 2 and 1 for the split ones.
    */
   public void saveViewInfo()
   {
      if (m_bookViewInfo != null)
      {
         // Keep track of last view info
         if (isShowing())
         {
            m_bookViewInfo.left = (m_clientRect.x * 1440) / getScreenResolutionX();
            m_bookViewInfo.top  = (m_clientRect.y * 1440) / getScreenResolutionY();
            m_bookViewInfo.right = m_bookViewInfo.left + ((m_clientRect.width * 1440) / getScreenResolutionX());
            m_bookViewInfo.bottom = m_bookViewInfo.top + ((m_clientRect.height * 1440) / getScreenResolutionY());
            m_bookViewInfo.m_nFirstShownSheetTab = getFirstShownTab();
         }
         
         // Only read painter info if its not been invalidated
         if (m_sheetViewInfo != null)
         {
            if (!m_bPainterInvalid)
            {
               m_sheetViewInfo.m_nTopRow =  m_painter[3].getTopRow();
               m_sheetViewInfo.m_nLeftCol =  m_painter[3].getLeftCol();
               if (m_sheetViewInfo.m_split.y != 0)
                  m_sheetViewInfo.m_nSplitTopRow =  m_painter[2].getTopRow();
               if (m_sheetViewInfo.m_split.x != 0)
                  m_sheetViewInfo.m_nSplitLeftCol =  m_painter[1].getLeftCol();
                 
               m_sheetViewInfo.invalidateFixedRCs();
            }
            m_sheet.setViewInfo(m_sheetViewInfo);
         }
         m_book.setViewInfo(m_bookViewInfo);
      }   
   }
  
   public Sheet getSheet()
   {
      return m_sheet;
   }
   
   public SheetImpl getSheetImpl()
   {
      return (SheetImpl)m_sheet;
   }
   
   public boolean isChartSheet()
   {
      return m_sheet.isChartSheet();
   }

   /**
    * Switches to another sheet. Unless a formula is being edited, the controller must end the cell
    * edit first, and if it refuses the current sheet stays. The outgoing state is saved, the sheet
    * view info dropped so the new sheet's is fetched, and the book view info fixed up in every
    * case.
    */
   public void setSheet(Sheet sheet)
   { 
      getBookViewInfo();
      boolean bSwitched = false;
      if (m_sheet != sheet)
      {
         boolean bForce = false;
         
         Controller cc = (Controller)getController();
         if (cc != null)
         {
            CellEditInfo editInfo = cc.editInfo;
            bForce = editInfo != null && editInfo.isEditingFormula();
         }

         // endEdit(true, false) ends the edit; a false return cancels the switch.
         if (bForce || cc == null || cc.endEdit(true, false))
         {
            if (m_sheet != null)
            {
               // The outgoing sheet's scroll and split state is saved before m_sheet changes, the
               // book's current sheet below, once the new sheet is set.
               saveViewInfo();
               bSwitched = true;
               m_sheet = null;
            }

            m_sheet = sheet;
   
            // Listeners hear of the layout change on the next updateGUI.
            m_bLayoutChanged = true;
            invalidateSheetViewInfo();
         }
      }
      fixupBookViewInfo();
      if (bSwitched)
         m_book.setViewInfo(m_bookViewInfo);
   }

   /**
    * Also makes the current sheet selected, alone if it was not selected already, records its
    * number and trims the sheet selection to the sheet count.
    */
   private void fixupBookViewInfo()
   {      
      // Check if selected sheet has become hidden, if so look for next or previous visible sheet and make
      // it the selected sheet.
      if (m_sheet != null && m_bookViewInfo != null)
      {
         Sheet sheetI;
         if (m_sheet.getHiddenState() != 0)
         {
            int sheetI1 = m_sheet.getSheetNumber();
            int nrSheets = m_book.getSheetCount();
            // Checks sheets 1, 2, 3 and so on away from the current one, forward first and then
            // backward: with sheet 3 current and hidden, sheet 4 hidden and sheet 2 visible, sheet
            // 2 is chosen. If every other sheet is hidden the current sheet stays.
            for (int i = 1; i < nrSheets; i++)
            {
               int sheet1 = sheetI1+i;
               int sheet2 = sheetI1-i;
               
               // Search forward and backwards for unhidden sheets
               if ((sheet1 < nrSheets && (sheetI = m_book.getSheet(sheet1)).getHiddenState() == 0) || 
                   (sheet2 >= 0 && (sheetI = m_book.getSheet(sheet2)).getHiddenState() == 0))
               {
                  // setSheet calls this method again; the new sheet is visible, so the search does
                  // not repeat.
                  setSheet(sheetI);
                  break;
               }
            }
         }
         
         int sheet = m_sheet.getSheetNumber();
         if (!m_bookViewInfo.isSheetSelected(sheet))
         {
            m_bookViewInfo.setOneSheetSelected(sheet);
         }
         m_bookViewInfo.m_nSheet = sheet;
         m_bookViewInfo.shrinkSheetsSelected(m_book.getSheetCount());
      }
   }
   
   /**
    * Drops the cached sheet view info, marks the selection changed and resets painters and layout;
    * the next getSheetViewInfo fetches it from the sheet.
    */
   public void invalidateSheetViewInfo()
   {
      m_bSelectionChanged = true;
      m_sheetViewInfo = null;
      invalidatePainter();
      invalidateLayout();
   }
   
   /**
    * The sheet view info is dropped too, since it depends on which sheet the book view info
    * selects.
    */
   private void invalidateBookViewInfo()
   {
      m_bookViewInfo = null;
      invalidateSheetViewInfo();
   }
   
   // Saves the scroll positions, then forces the painters to be re-initialized
   void invalidatePainter()
   {
      // Acts once; later calls do nothing until getPainter reinitializes the painters.
      if (!m_bPainterInvalid)
      {
         if (m_sheetViewInfo != null)
         {
            m_sheetViewInfo.m_nTopRow =  m_painter[3].getTopRow();
            m_sheetViewInfo.m_nLeftCol =  m_painter[3].getLeftCol();
            if (m_sheetViewInfo.m_split.y != 0)
               m_sheetViewInfo.m_nSplitTopRow =  m_painter[2].getTopRow();
            if (m_sheetViewInfo.m_split.x != 0)
               m_sheetViewInfo.m_nSplitLeftCol =  m_painter[1].getLeftCol();
               
            m_sheetViewInfo.invalidateFixedRCs();
         }
         m_bPainterInvalid = true;
         invalidateAll();
      }
   }
      
   /**
    * On first use copies the book's view info into a new BookViewInfo, resets the painters and
    * selects the current sheet. The field is set before setSheet, which calls back here and gets
    * the new object instead of recursing.
    */
   public BookViewInfo getBookViewInfo()
   {
      if (m_bookViewInfo == null)
      {
         Book book = getBook();
         m_bookViewInfo = new BookViewInfo(book, this);
         m_bookViewInfo.copy(book.getBookViewInfo());
         invalidatePainter();
         setFirstShownTab(m_bookViewInfo.m_nFirstShownSheetTab);
         setSheet(book.getSheet(m_bookViewInfo.getCurrentSheet()));
      }
      return m_bookViewInfo;
   }

   /**
    * Fetched from the current sheet, which getBookViewInfo makes sure is set, and given this view
    * as its listener.
    */
   public SheetViewInfo getSheetViewInfo()
   {
      if (m_sheetViewInfo == null)
      {
         getBookViewInfo();
         m_sheetViewInfo = getSheet().getViewInfo();
         m_sheetViewInfo.m_bookListener = this;
      }
      return m_sheetViewInfo;
   }
   
   /**
    * Snapshot of only the selection state of the book and sheet view infos, for the drawing
    * package to restore later.
    */
   private static class DrawingViewState
   {
      public BookViewInfo m_bvi;
      public SheetViewInfo m_svi;

      public DrawingViewState(BookViewInfo bvi, SheetViewInfo svi, com.f1j.util.CopyInfo copyInfo)
      {
         m_bvi = new BookViewInfo(bvi.m_book, null);
         m_bvi.copySelectionState(bvi, copyInfo);
         m_svi = new SheetViewInfo(svi.m_sheet);
         m_svi.copySelectionState(svi, copyInfo);
      }
   }

   public Object saveViewState(com.f1j.util.CopyInfo info)
   {
      return new DrawingViewState(getBookViewInfo(), getSheetViewInfo(), info);
   }

   /**
    * Copies the selection state back and invalidates painters, layout, selection and tabs so
    * everything is redrawn.
    */
   public void restoreViewState(Object state, com.f1j.util.CopyInfo info)
   {
      DrawingViewState viewState = (DrawingViewState)state;
      getBookViewInfo().copySelectionState(viewState.m_bvi, info);
      getSheetViewInfo().copySelectionState(viewState.m_svi, info);
      invalidatePainter();
      invalidateLayout();
      invalidateSelection();
      invalidateTabs();
   }
   
   /**
    * 123 runs every check except object layout.
    */
   public Painter getPainter(int nPaneWnd) { return getPainter(nPaneWnd, 123); }
   /**
    * Returns the painter of a pane after optional checks. Invalid painters are all reinitialized
    * first, and null is returned when there is no sheet. kCheckSplitLayout lays out split panes;
    * kCheckPainter opens and closes a paint session when rows need refitting, the painter has no
    * resolution yet (m_nLogPixelsX 0) or its layout is stale, returning null if that session
    * fails.
    */
   public Painter getPainter(int nPaneWnd, int iCheckFlags)
   {
      if (m_bPainterInvalid)
      {
         Sheet sheet = getSheet();
         if (sheet == null)
         {
            return null;
         }
         SheetViewInfo svi = getSheetViewInfo();
         
         for (int i = 0; i < 4; i++)
         {
            Painter painter = m_painter[i];
            // A painter last used at another scale marks all row heights for refitting.
            if (painter.m_nScale != 0 && painter.m_nScale != svi.m_nScale && sheet instanceof SheetImpl)
               ((SheetImpl)sheet).invalidateRowHeight(0, SheetImpl.kMaxRow);
            
            painter.init((SheetImpl)sheet, getBookViewInfo(), getSheetViewInfo(), this, getAdapter(), false, false);
         }
         m_bPainterInvalid = false;
      }
      
      if ((iCheckFlags & kCheckSplitLayout) != 0)
      {
         checkSplitLayout();
      }
      
      Painter painter = m_painter[nPaneWnd];
      if ((iCheckFlags & kCheckPainter) != 0)
      {
         boolean bCheckHeight = false;
         if ((iCheckFlags & kCheckRowHeight) != 0 && (getSheet() instanceof SheetImpl))
         {
            SheetImpl sh = (SheetImpl)getSheet();
            if (sh.m_nUpdateHeightRow1 <= sh.m_nUpdateHeightRow2)
            {
               bCheckHeight = true;
            }
         }
         
         if (bCheckHeight || painter.m_nLogPixelsX == 0 || painter.needsLayout(iCheckFlags))
         {
            if (!startPaint(nPaneWnd, null, iCheckFlags))
            {
               // Painting could not be started
               return null;
            }
            endPaint(nPaneWnd);
         }
      }
      return painter;
   }
 
   public void invalidateRows(Sheet sheet, int row1, int row2, boolean bDBPage)
   {
      // Only the sheet this view shows is repainted; invalidateAll(Sheet) below does the same.
      if (m_sheet == sheet)
      {
         invalidateRows(row1, row2, bDBPage);
      }
   }
   
   public void invalidateAll(Sheet sheet)
   {
      if (m_sheet == sheet)
      {
         invalidateAll();
      }
   }
   
   public boolean isBorder()      
   { 
      // Without a book view info a border is assumed.
      return (m_bookViewInfo != null) ? m_bookViewInfo.isBorder() : true; 
   }
   
   /**
    * Paints each visible pane clipped to where the requested rectangle meets the pane, each in its
    * own paint session with all checks, then lets the base class paint. m_r is reused as scratch.
    */
   public void paint(DC dc, int x, int y, int w, int h)
   {
      for (int i = 0; i < 4; i++)
      {
         if (m_painter[i].isVisiblePane() && startPaint(i, dc, kCheckAll))
         {
            Painter painter = getPainter(i, 0);
            try
            { 
               m_r.set(x, y, x+w, y+h);
               if (m_r.intersect(painter.m_rect))
               {
                  dc.saveClip(m_r);
                  try
                  {
                     painter.paint(x, y, w, h);
                  }
                  finally
                  {
                     dc.restoreClip();
                  }
               }
            }
            finally
            {
               endPaint(i);
            }
         }
      }

      super.paint(dc, x, y, w, h);
   }
   
   Format getCurFormat()
   {
      // Format of the active cell, from the sheet's temporary format lookup.
      int nRow = getActiveRow(), nCol = getActiveCol();
      Sheet sheet = getSheet();
      return sheet.getTmpFormat(sheet.getCell(nRow, nCol), nRow, nCol, 0);
   }
   
   /**
    * Sets the active pane.
    */
   public void setActivePane(int nPaneWnd)
   {
      setActivePane(nPaneWnd, false);
   }

   void setActivePane(int nPaneWnd, boolean bShowCell)
   {
      // With bShowCell the active cell is also scrolled into view.
      getSheetViewInfo().setPane(nPaneWnd);
      if (bShowCell)
      {
         showActiveCell();
      }
   }

   void setActivePane(int nPaneWnd, TCell cell)
   {
      // Also loads cell with the active cell of the new pane's selection.
      SheetViewInfo svi = getSheetViewInfo();
      svi.setPane(nPaneWnd);
      cell.set(svi.getSelection().getActiveRow(), svi.getSelection().getActiveCol());
   }
   
   /**
    * Scrolls the view so that a cell is visible.
    * @param nRow The row of the cell
    * @param nCol The column of the cell
    */
   public void showCell(int nRow, int nCol)
   {
      showCell(getActivePane(), nRow, nCol);
   }
   
   /**
    * Scrolls every visible pane sharing rows or columns with nRefPane so the cell shows. The
    * diagonal pane (nRefPane ^ 3) shares neither and is skipped, pane 0 for pane 3. Rows move in
    * panes with the same bit 1 and columns in panes with the same bit 2, and only panes that moved
    * are scrolled and repainted.
    */
   public void showCell(int nRefPane, int nRow, int nCol)
   {
      updateView();
      for (int p = 0; p < 4; p++)
      {
         if (p != (nRefPane ^ 3) && m_painter[p].isVisiblePane()
             && startPaint(p, null, kCheckAll))
         {
            Painter painter = getPainter(p, 0);
            try
            {
               boolean bScrolled = false;
               if (((p&1) == (nRefPane&1)))
               {
                  bScrolled   |= painter.m_rowList.showRC(nRow);
               }
               if (((p&2) == (nRefPane&2)))
               {
                  bScrolled   |= painter.m_colList.showRC(nCol);
               }
               
               if (bScrolled)
               {
                  scrollAndLayout(p);
               }
            }
            finally
            {
               endPaint(p);
            }
         }
      }
   }
   
   /**
    * Repaints overlays and marks scroll bars stale; with bValues every list recomputes its last
    * scrollable row or column.
    */
   public void invalidateScrollPos(boolean bValues)
   {
      invalidateOverlays();

      m_bScrollPosInvalid = true;
       
      if (bValues && !m_bPainterInvalid)
      {
         for (int i = 0; i < 4; i++)
         {
            RCList rcList = m_painter[i].m_rowList;
            m_painter[i].m_colList.m_bNeedToRecalcLastScrollRC = true;
            rcList.m_bNeedToRecalcLastScrollRC = true;
         }
      }
      
      updateGUILater();
   }

   public void invalidateScrollAnchor()
   {
      if (m_bInScrollMode)
      {
         // Invalidates a 26-pixel square around the anchor, matching the 13 pixel radius used by
         // variableScroll.
         invalidate(m_ptScrollAnchor[0] - 13, m_ptScrollAnchor[1] - 13, m_ptScrollAnchor[0]+13, m_ptScrollAnchor[1]+13);
      }
      updateGUILater();
   }
   
   /**
    * Shows the vertical bar for setting 1, only while active for setting 2, never otherwise; chart
    * sheets decide by their chart.
    */
   protected boolean isShowVScrollbar()
   {
      if (isChartSheet())
      {
         return isShowChartSheetScrollbar();
      }

      switch (getSheetViewInfo().getShowVScrollbar())
      {
         case 1:   return true;
         case 2:   return isActive();
         default:  return false;
      }
   }
   
   protected boolean isShowHScrollbar()
   {
      if (isChartSheet())
      {
         return isShowChartSheetScrollbar();
      }

      switch (getSheetViewInfo().getShowHScrollbar())
      {
         case 1:   return true;
         case 2:   return isActive();
         default:  return false;
      }
   }
   
   private boolean isShowChartSheetScrollbar()
   {
      // A chart sheet scrolls only when its chart does not size with the window; the cast needs a
      // SheetImpl.
      FcChartImpl fcChartImpl = ((SheetImpl)getSheet()).getChartSheetFcChartImpl();
      return fcChartImpl != null && !fcChartImpl.isSizeWith();
   }
   
   protected boolean isShowSplitters()
   {
      return !getSheetViewInfo().m_bFrozen;
   }
   
   /**
    * Returns the stored point itself, not a copy.
    */
   protected Point getSplit()
   {
      return getSheetViewInfo().m_split;
   }
   
   protected Point getSplitPixels()
   {
      // A clone, so converting to pixels leaves the stored split unchanged.
      Point split = (Point)getSplit().clone();
      toPixels(split);
      return split;
   }
   
   /**
    * Split in client coordinates; a 0 stays 0, meaning no split in that direction.
    */
   public Point getClientSplit()
   {
      Point split = getSplitPixels();
      if (split.x > 0)
         split.x += m_clientRect.x;
      if (split.y > 0)
         split.y += m_clientRect.y;
      return split;
   }
   
   /**
    * Sets the split position in client pixels. A split too close to the
    * right or bottom edge is removed.
    * @param x The horizontal split position, 0 for none.
    * @param y The vertical split position, 0 for none.
    */
   public void setClientSplit(int x, int y)
   {
      // With the client rectangle at x 10 and width 500, x = 505 becomes 495, which is at least
      // 493, so the vertical split is removed.
      if (x > 0) 
      {
         x -= m_clientRect.x;
         if (x >= (m_clientRect.width - 7))
            x = 0;
      }
      if (y > 0) 
      {
         y -= m_clientRect.y;
         if (y >= (m_clientRect.height - 7))
            y = 0;
      }
      setSplitPixels(x, y);
   }
   
   public Rectangle getSplittableRect()
   {
      // Client rectangle less 7 pixels on the right and bottom, the same margin within which
      // setClientSplit removes splits.
      return new Rectangle(m_clientRect.x, m_clientRect.y, m_clientRect.width - 7, m_clientRect.height - 7);
   }
   
   /**
    * Snaps a point inside the client area to the nearest row and column boundary, then clamps it
    * between just after the headers and 7 pixels from the right and bottom edges.
    */
   public void snapToGrid(Point pt)
   {
      if (m_clientRect.contains(pt.x, pt.y))
      {
         pt.x = snap(pt.x, true);
         pt.y = snap(pt.y, false);
      }
      
      Painter painter = getPainter(3);
      pt.x = ObjConst.min(ObjConst.max(pt.x, painter.m_colList.m_nFixedHdrPos+1), m_clientRect.right() - 7);
      pt.y = ObjConst.min(ObjConst.max(pt.y, painter.m_rowList.m_nFixedHdrPos+1), m_clientRect.bottom() - 7);
   }
   
   /**
    * Finds the row or column under pos in pane 3 and returns the nearer of its two edges: for a
    * column from 100 to 160, pos 120 gives 100 and pos 135 gives 160.
    */
   protected int snap(int pos, boolean bHorz)
   {
      RCList rcList = bHorz ? getPainter(3, 0).m_colList : getPainter(3, 0).m_rowList;
      rcList.calcRCFromLPos(pos);
      int nRow = rcList.getRCFromLPosRC();
      rcList.calcRCLPos(nRow, nRow, true);
      if (pos > (rcList.getRCLPos1() + (rcList.getRCLPos2() - rcList.getRCLPos1() + .5)/2.))
         ++nRow;
      rcList.calcRCLPos(nRow, nRow, true);
      return (int)rcList.getRCLPos1();
   }
   
   /**
    * Returns the sheet tab display setting of the book view info.
    */
   protected short getShowTabs()
   {
      return getBookViewInfo().getShowTabs();
   }
   
   /**
    * Sets the scroll bars from a pane's layout when showing. Unfrozen, top panes use vertical bar
    * 0 and bottom ones bar 1, left panes horizontal bar 0 and right ones bar 1. Frozen views
    * update only the scrolling pane, always through bars 0.
    */
   void updateScrollPos(int iPaneWnd)
   {
      if (isShowing())
      {
         if (isChartSheet())
         {
            getPainter(iPaneWnd, 0).m_chartSheetPainter.updateScrollPos(hScrollbar[0], vScrollbar[0]);
         }
         else
         {
            int nVScrollbar = ((iPaneWnd&1)>>0)^1;
            int nHScrollbar = ((iPaneWnd&2)>>1)^1;
            SheetViewInfo svi = getSheetViewInfo();
            
            // Frozen panes that do not scroll are skipped: pane 3 always, pane 1 with a row split
            // and pane 2 with a column split.
            if (svi.m_bFrozen &&
               (iPaneWnd == 3 || (iPaneWnd == 1 && svi.m_split.y > 0) || (iPaneWnd == 2 && svi.m_split.x > 0)))
            {
               return;
            }
            
            if (svi.m_bFrozen)
            {
               nHScrollbar = 0;
               nVScrollbar = 0;
            }
            
            Painter painter = getPainter(iPaneWnd, 0);
            if (painter != null)
            {
               painter.m_rowList.updateLastScrollRC();
               painter.m_colList.updateLastScrollRC();
               m_bScrollPosInvalid = false;
               
               // The visible count excludes fixed rows and a last row cut off by the pane edge: 20
               // rows shown with the last partly hidden count as 19.
               int nRows = painter.m_rowList.m_nRCs-painter.m_rowList.m_nFixedRCsDisplayed;
               if (nRows > 0 && painter.m_rowList.m_cells[painter.m_rowList.m_nRCs-1].m_nEnd > painter.m_rowList.m_nPos2)
               {
                  --nRows;
               }
               // setValues gets the first row, the visible count, the minimum and the last scroll
               // row plus one.
               vScrollbar[nVScrollbar].setValues(painter.m_rowList.m_nRC1, nRows, getFirstScrollRow(iPaneWnd), getLastScrollRow(iPaneWnd&1^1) + 1);
   
               int nCols = painter.m_colList.m_nRCs-painter.m_colList.m_nFixedRCsDisplayed;
               if (nCols > 0 && painter.m_colList.m_cells[painter.m_colList.m_nRCs-1].m_nEnd > painter.m_colList.m_nPos2)
               {
                  --nCols;
               }
               hScrollbar[nHScrollbar].setValues(painter.m_colList.m_nRC1, nCols, getFirstScrollCol(iPaneWnd), getLastScrollCol() + 1);
            }
         }
      }
   }
   
   int getFirstScrollRow(int iPaneWnd)
   {
      Painter painter = getPainter(iPaneWnd, 0);
      return (painter != null) ? painter.m_rowList.getMinRC1() : 0;
   }
   
   int getLastScrollRow(int iPaneWnd)
   {
      return m_lastScrollRow[iPaneWnd];
   }
   
   int getFirstScrollCol(int iPaneWnd)
   {
      Painter painter = getPainter(iPaneWnd, 0);
      return painter != null ? painter.m_colList.getMinRC1() : 0;
   }
   
   /**
    * The column range comes from the scrolling pane, whichever pane is asked about.
    */
   int getLastScrollCol()
   {
      Painter painter = getPainter(getBestAutoScrollPane(), 0);
      return painter != null ? painter.m_colList.getMaxRC() : 0;
   }
   
   boolean isShowSelections()
   {
      // Drawn only when enabled, repainting, on a cell sheet, and with a selection that can be
      // shown.
      return m_bShowSelections && isRepaint() && !isChartSheet() && getSelection().isShowableSelection();
   }
   
   void checkSelection(int iPaneWnd) // Draws any selections lazily
   {
      if (m_bSelectionInvalid)
      {
         updateSelection(iPaneWnd);
      }
   }
   
   boolean setSelection(int activeRow, int activeCol, int startRow, int startCol, int endRow, int endCol, int anchorRow, int anchorCol, boolean bValidate)
   {
      // An actual change scrolls the active cell into view unless bValidate is set.
      boolean bDiff = getSheetViewInfo().getSelection().setSelection(activeRow, activeCol, startRow, startCol, endRow, endCol, anchorRow, anchorCol);
      if (bDiff && !bValidate)
      {
         showActiveCellWithoutException();
      }
      
      return bDiff;
   }

   /** Freezes the panes at the active cell, or unfreezes them if already frozen. */
   public void autoFreezePanes()
   {
      // Freezes at the active cell only when there is no split; an existing split is frozen where
      // it lies.
      SheetViewInfo svi = getSheetViewInfo();
      if (svi.m_bFrozen)
      {
         unfreeze();
      }
      else if (svi.m_split.x <= 0 && svi.m_split.y <= 0)
      {
         int aRow = svi.getSelection().getActiveRow();
         int aCol = svi.getSelection().getActiveCol();
         Painter painter = getPainter(3, -1);
         
         // If the active cell is not visible on screen or it is the upper-left cell on screen,
         // freeze at the center point instead of the active cell.
         if (aRow < painter.m_rowList.getFirstRC() || aRow > painter.m_rowList.getLastCompleteRC() 
            || aCol < painter.m_colList.getFirstRC() || aCol > painter.m_colList.getLastCompleteRC()
            || (aRow == svi.m_nTopRow && aCol == svi.m_nLeftCol))
         {
            // Centre of the complete rows and columns: rows 10 to 29 give 10 + 20/2 = 20.
            aRow = painter.m_rowList.getFirstRC() + (painter.m_rowList.getLastCompleteRC() - painter.m_rowList.getFirstRC() + 1)/2;   
            aCol = painter.m_colList.getFirstRC() + (painter.m_colList.getLastCompleteRC() - painter.m_colList.getFirstRC() + 1)/2;
         }
            
         // Nothing is frozen when the chosen cell is still the top-left cell.
         if (aRow != svi.m_nTopRow || aCol != svi.m_nLeftCol)
         {
            setFrozen(svi.m_nTopRow, svi.m_nLeftCol, aRow, aCol, false);
         }
      }
      else
      {
         // Freeze split.
         Point clientSplit = getClientSplit();
         // The split position in pixels becomes the row and column under it, and the freeze keeps
         // the split.
         Painter painter = getPainter(3, -1);
         if (clientSplit.x > 0)
         {
            painter.m_colList.calcRCFromLPos(clientSplit.x);
            clientSplit.x = painter.m_colList.getRCFromLPosRC();
         }
         if (clientSplit.y > 0)
         {
            painter.m_rowList.calcRCFromLPos(clientSplit.y);
            clientSplit.y = painter.m_rowList.getRCFromLPosRC();
         }
         setFrozen(svi.m_nTopRow, svi.m_nLeftCol, clientSplit.y, clientSplit.x, true);
      }
   }
   
   /** Unfreezes or unsplits the window based on its current state. */
   public void unfreeze()
   {
      // A freeze made without a split is just removed; a freeze made from a split is turned back
      // into a movable split at the pixel positions of its frozen row and column.
      SheetViewInfo svi = getSheetViewInfo();
      if (svi.m_bFrozen)
      {
         if (svi.m_bFrozenNoSplit)
         {
            svi.clearSplit();
         }
         else
         {
            int xSplit = svi.m_split.x;
            int ySplit = svi.m_split.y;
            Painter painter = getPainter(3, -1);
            if (xSplit > 0)
            {
               painter.m_colList.calcRCLPos(xSplit, xSplit, true);
               xSplit = (int)painter.m_colList.getRCLPos1();
            }
            if (ySplit > 0)
            {
               painter.m_rowList.calcRCLPos(ySplit, ySplit, true);
               ySplit = (int)painter.m_rowList.getRCLPos1();
            }
            setClientSplit(xSplit, ySplit);
         }
      }
   }

   /**
    * Freezes the rows and columns above and left of nFrozenRow and nFrozenCol with the view
    * scrolled to nTopRow and nLeftCol. Notifications are held until the end, and the selection is
    * moved to a suitable pane afterwards.
    */
   public void setFrozen(int nTopRow, int nLeftCol, int nFrozenRow, int nFrozenCol, boolean bSplit)
   {
      SheetViewInfo svi = getSheetViewInfo();
      svi.beginNoNotify();
      try
      {
         int sels = prepareToFixupSelection();
         setTopRow(nTopRow);
         setLeftCol(nLeftCol);
         // A freeze point above or left of the top-left cell is moved to it: top row 10 and frozen
         // row 5 give 10.
         if (nFrozenRow <= nTopRow)
            nFrozenRow = nTopRow;
         if (nFrozenCol <= nLeftCol)
            nFrozenCol = nLeftCol;
         getSheetViewInfo().setFrozen(nFrozenRow, nFrozenCol, bSplit);
         fixupSelection(sels);
         invalidateAll();
      }
      finally
      {
         // Notifications resume even on failure.
         svi.endNoNotify(true);
      }
   }
   
   /**
    * Toggles splits. Frozen views can only have both directions removed at once; asking for one
    * direction throws DataConflictException. Unfrozen views toggle each requested direction,
    * placing a new split at the active cell, else the centre column or row, else the middle of the
    * client area.
    */
   public void autoSplit(boolean bUp, boolean bLeft) throws DataConflictException
   {
      boolean bLeftApplied = false,
              bUpApplied   = false;
              
      SheetViewInfo svi = getSheetViewInfo();
      
      if (svi.m_bFrozen)
      {
         // Frozen panes can only be removed as a whole
         if (bUp && bLeft)
         {
            // Clearing the no-split mark makes autoFreezePanes call unfreeze, which turns the
            // freeze into a movable split at the frozen row and column.
            if (svi.m_bFrozenNoSplit)
            {
               svi.m_bFrozenNoSplit = false;
               autoFreezePanes();
            }
            else
            {
               // A freeze made from a split is cleared, with the selection moved to a remaining
               // pane.
               int sels = prepareToFixupSelection();
               svi.clearSplit();
               fixupSelection(sels);
               invalidateAll();
            }
            return;
         }
         throw new DataConflictException(DataConflictException.eFreezePanesConflict);
      }
      
      Selection selection = svi.getSelection();
      
      Point clientSplit = getClientSplit();
      // Asking for both when any split exists removes all splits.
      if (bUp && bLeft && (clientSplit.x > 0 || clientSplit.y > 0))
      {
         // Unsplit both frames
         clientSplit.y = 0;
         clientSplit.x = 0;
      }
      else
      {
         // Split vertical
         if (bLeft)
         {
            if (svi.m_bFrozen)
               clientSplit.x = svi.m_bFrozenNoSplit && clientSplit.x > 0 ? getPainter(1).m_rect.left : 0;
            else if (clientSplit.x > 0)
               clientSplit.x = 0;
            else if (m_clientRect.width >= 21)
            {
               RCList list = getPainter(3).m_colList;
               
               int aCol1 = list.getFirstRC();
               int aCol2 = list.getLastRC();
   
               // Split at the active cell, else at the center column, else at the center
               int col = selection.getActiveCol();
               list.calcRCLPos(col, col, true);
               clientSplit.x = (int)list.getRCLPos1();
               // Positions closer than 7 pixels to the header or 14 to the end are rejected in
               // favour of the centre column, then the middle of the client area.
               if (clientSplit.x < list.m_nFixedHdrPos + 7 || clientSplit.x > list.m_nEndPos - 14)
               {
                  // Records a fallback only when both directions were asked for.
                  bLeftApplied = bUp;
                  col = aCol1 + (aCol2 - aCol1 + 1)/2;
                  list.calcRCLPos(col, col, true);
                  clientSplit.x = (int)list.getRCLPos1();
                  if (clientSplit.x < list.m_nFixedHdrPos + 7 || clientSplit.x > list.m_nEndPos - 14)
                     clientSplit.x = m_clientRect.x + (m_clientRect.width - 7)/2;
               }
            }
         }
         
         // Split horizontal
         if (bUp)
         {
            if (svi.m_bFrozen)
               clientSplit.y = svi.m_bFrozenNoSplit && clientSplit.y > 0 ? getPainter(2).m_rect.top : 0;
            else if (clientSplit.y > 0)
               clientSplit.y = 0;
            else if (m_clientRect.height >= 21)
            {
               RCList list = getPainter(3).m_rowList;                        
                        
               int aRow1 = list.getFirstRC();
               int aRow2 = list.getLastRC();
               int row = selection.getActiveRow();
               list.calcRCLPos(row, row, true);
               clientSplit.y = (int)list.getRCLPos1();
               if (clientSplit.y < list.m_nFixedHdrPos + 7 || clientSplit.y > list.m_nEndPos - 14)
               {
                  bUpApplied = bLeft;
                  row = aRow1 + (aRow2 - aRow1 + 1)/2;
                  list.calcRCLPos(row, row, true);
                  clientSplit.y = (int)list.getRCLPos1();
                  if (clientSplit.y < list.m_nFixedHdrPos + 7 || clientSplit.y > list.m_nEndPos - 14)
                     clientSplit.y = m_clientRect.y + (m_clientRect.height - 7)/2;
               }
            }
         }

         // If only one of the requested splits fell back, drop that one
         if (bLeftApplied != bUpApplied)
         {
            // With both requested, a direction that fell back is dropped while the other keeps its
            // split: a column fallback with a good row split leaves only the horizontal split.
            if (bLeftApplied)
            {
               clientSplit.x = 0;
            }
            if (bUpApplied)
            {
               clientSplit.y = 0;
            }
         }
      }
      setClientSplit(clientSplit.x, clientSplit.y);
   }

   /**
    * Sets the split from client-relative pixels. A split within one pixel of the fixed headers is
    * removed. The split is stored in twips; when it actually changes, a new split starts its new
    * pane at the row or column under the split line, or pane 3's top row or left column if none is
    * there, and the selection is moved to a suitable pane.
    */
   void setSplitPixels(int x, int y)
   {
      SheetViewInfo svi = getSheetViewInfo();

      Painter painter = getPainter(3);
      if (x <= (painter.m_colList.m_nFixedHdrPos - m_clientRect.x) + 1)
         x = 0;
      if (y <= (painter.m_rowList.m_nFixedHdrPos - m_clientRect.y) + 1)
         y = 0;
         
      // Convert to twips
      Point pt = new Point(x, y);
      toTwips(pt);
      
      if (pt.x != svi.m_split.x || pt.y != svi.m_split.y)
      {
         int sels = prepareToFixupSelection();
         Point oldPt = (Point)svi.m_split.clone();
         
         TCell cell = new TCell();
         
         if (oldPt.x == 0 && x != 0)
         {
            if (!getPainter(3).m_colList.getRCFromPos(x + m_clientRect.x, cell, true))
               cell.m_nCol = svi.getLeftCol(3);
            svi.setSplitLeftCol(cell.m_nCol);
         }
         
         if (oldPt.y == 0 && y != 0)
         {
            if (!getPainter(3).m_rowList.getRCFromPos(y + m_clientRect.y, cell, true))
               cell.m_nRow = svi.getTopRow(3);
            svi.setSplitTopRow(cell.m_nRow);
         }
         
         svi.setSplit(pt.x, pt.y);
         fixupSelection(sels);
         invalidateAll();
      }
   }
   
   /**
    * Same as setSplitPixels with the split given in twips, converted to pixels only to find the
    * row or column under the new split line.
    */
   void setSplitTwips(int x, int y)
   {
      SheetViewInfo svi = getSheetViewInfo();

      // Adjust so that splits smaller than Snap size will be removed
      Painter painter = getPainter(3);
      if (x <= (painter.m_colList.m_nFixedHdrPos - m_clientRect.x) + 1)
         x = 0;
      if (y <= (painter.m_rowList.m_nFixedHdrPos - m_clientRect.y) + 1)
         y = 0;
         
      if (x != svi.m_split.x || y != svi.m_split.y)
      {
         int sels = prepareToFixupSelection();
         Point oldPt = (Point)svi.m_split.clone();
         
         // Convert to pixels
         Point pt = new Point(x, y);
         toPixels(pt);
      
         TCell cell = new TCell();
         
         if (oldPt.x == 0 && pt.x != 0)
         {
            if (!getPainter(3).m_colList.getRCFromPos(pt.x + m_clientRect.x, cell, true))
               cell.m_nCol = svi.getLeftCol(3);
            svi.setSplitLeftCol(cell.m_nCol);
         }
         
         if (oldPt.y == 0 && pt.y != 0)
         {
            if (!getPainter(3).m_rowList.getRCFromPos(pt.y + m_clientRect.y, cell, true))
               cell.m_nRow = svi.getTopRow(3);
            svi.setSplitTopRow(cell.m_nRow);
         }
         
         svi.setSplit(x, y);
         fixupSelection(sels);
         invalidateAll();
      }
   }

   //Selection
   int getTextSelectionStart() throws F1Exception
   {
      return getSheetViewInfo().getSelection().getTextSelectionStart(m_sheet);
   }
   
   int getTextSelectionEnd() throws F1Exception
   { 
      return getSheetViewInfo().getSelection().getTextSelectionEnd(m_sheet);
   }
   
   void setTextSelection(int start, int end) throws F1Exception
   {
      getSheetViewInfo().getSelection().setTextSelection(m_sheet, start, end);
   }

   /**
    * Selects a cell or a range.
    * @param rangeStr the range / name
    * @param localeInfo current locale to use
    */
   public void setSelection(String rangeStr, BasicLocaleInfo localeInfo) throws F1Exception
   {
      // The region may name another sheet; the view switches to it before selecting.
      Region region = getRegion(rangeStr, localeInfo);
      setSheet(region.m_sheet);
      getSheetViewInfo().getSelection().setSelection(region);
   }
   
   /**
    * Sets the selection to the reference a formula evaluates to.
    * @see com.f1j.ss.View#setSelection(String, BasicLocaleInfo)
    */
   public void setSelection(CalcFormula formula) throws F1Exception
   {
      // Evaluated at the active cell; a cell, area or region result is selected on the sheet it
      // names, and anything else throws F1Exception 2.
      CalcValue lastVal = ((BookImpl)getBook()).getCalcEngine().evaluate(formula, 
                                                                         (SheetImpl)getSheet(), 
                                                                         getActiveRow(),
                                                                         getActiveCol(), 
                                                                         false);
      setSheet(lastVal.getSheet());
      if (lastVal.isCell())
         getSelection().setSelection(lastVal.getRow1(), lastVal.getCol1());
      else if (lastVal.isArea())
         getSelection().setSelection(lastVal.getRow1(), lastVal.getCol1(), lastVal.getRow2(), lastVal.getCol2());
      else if (lastVal.isRegion())
         getSelection().setSelection(lastVal.getRegion());
      else
         throw new F1Exception((short)2);
   }

   void addSelection(TArea area)   
   {
      getSheetViewInfo().getSelection().add(area);
   }

   /** Displays the selected cell. */
   public void showActiveCell()
   {
      showCell(getActiveRow(), getActiveCol());
   }
   
   void showActiveCellWithoutException()
   {
      showCell(getActiveRow(), getActiveCol());
   }
   
   public void invalidateLayout()
   {
      // Split layout must be redone as well.
      super.invalidateLayout();
      m_bNeedsSplitLayout = true;
   }
   
   /**
    * Takes the client rectangle from the base class, creates overlays, places or removes the edit
    * bar at the top, lets the base class lay out, then repeats the edit bar placement on the
    * rectangle it produced. Non-frozen splits are laid out here; frozen ones when a painter is
    * fetched with kCheckSplitLayout.
    */
   public void layoutView()
   {
      super.getClientRect(m_clientRect);

      checkDrawingView();
      checkReportRangeView();

      Controller cc = (Controller)getController();
   
      int editBarHeight = 0;

      BookViewInfo bvi = getBookViewInfo();
      // The edit bar is a window the platform makes (EditInfo.EditorFactory); without one none shows.
      boolean bShowEditBar = cc != null && cc.getAdapter() instanceof EditInfo.EditorFactory
         && m_clientRect.width > 0 && m_clientRect.height > 0 && bvi.isShowEditBar();

      // The edit bar takes the top of the client area and the panes get the rest, never a negative
      // height.
      if (bShowEditBar)
      {
         if (m_editBar == null)
         {
            m_editBar = new EditBar(cc);
            add(m_editBar, false);
         }
         editBarHeight = m_editBar.getEditBarHeight();
         
         m_editBar.setBounds(m_clientRect.x, m_clientRect.y, m_clientRect.width, editBarHeight);
            
         m_clientRect.y += editBarHeight;
         m_clientRect.height -= editBarHeight;
         if (m_clientRect.height < 0)
            m_clientRect.height = 0;
      }
      else if (m_editBar != null)
      {
         // The controller's edit is detached before the bar is removed.
         cc.setEdit(null);
         remove(m_editBar, false);
         m_editBar = null;
      }
      
      super.layoutView();
      
      // The base layout may change the client area, so it is read again and the edit bar offset
      // applied again.
      super.getClientRect(m_clientRect);

      if (m_editBar != null)
      {
         m_editBar.setBounds(m_clientRect.x, m_clientRect.y, m_clientRect.width, editBarHeight);
            
         m_clientRect.y += editBarHeight;
         m_clientRect.height -= editBarHeight;
         if (m_clientRect.height < 0)
            m_clientRect.height = 0;
      }
   
      if (!getSheetViewInfo().m_bFrozen)
      {
         checkSplitLayout();
      }
   }
   
   /**
    * Split layout stays pending while a frozen pane still needs row or column layout, since frozen
    * split positions come from laid out rows and columns.
    */
   private void checkSplitLayout()
   {
      if (m_bNeedsSplitLayout)
      {
         boolean bInvalidRCList = isInvalidRCListForSplitLayout();
         layoutSplit();
         m_bNeedsSplitLayout = bInvalidRCList;
      }
   }
   
   /**
    * Only frozen views can be stale here; each visible pane's lists are checked, stopping at the
    * first that needs layout.
    */
   private boolean isInvalidRCListForSplitLayout()
   {
      boolean bRet = false;
      
      SheetViewInfo svi = getSheetViewInfo();
      if (svi.m_bFrozen)
      {
         Painter painter = getPainter(3, 0);
         bRet = painter.m_rowList.needsLayout() || painter.m_colList.needsLayout();
         if (!bRet && svi.m_split.x > 0)
         {
            painter = getPainter(1, 0);
            bRet = painter.m_colList.needsLayout() || painter.m_rowList.needsLayout();
         }
         if (!bRet && svi.m_split.y > 0)
         {
            painter = getPainter(2, 0);
            bRet = painter.m_colList.needsLayout() || painter.m_rowList.needsLayout();
         }
         if (!bRet && svi.m_split.x > 0 && svi.m_split.y > 0)
         {
            painter = getPainter(0, 0);
            bRet = painter.m_colList.needsLayout() || painter.m_rowList.needsLayout();
         }
      }
      return bRet;
   }
   
   /**
    * Computes the four pane rectangles. Frozen splits are row and column numbers relative to the
    * top-left cell, turned into pixel positions through pane 3 with no gap; other splits are
    * client pixels with a 7-pixel splitter gap. Panes not in use get empty rectangles.
    */
   private void layoutSplit()
   {
      SheetViewInfo svi = getSheetViewInfo();
      Point pt;
      if (svi.m_bFrozen)
      {
         // Frozen split is in rows/cols relative to the top-left cell
         pt = (Point)svi.m_split.clone();
         if (pt.x > 0)
            pt.x += svi.m_nLeftCol;
         if (pt.y > 0)
            pt.y += svi.m_nTopRow;
      }
      else
      {
         pt = getClientSplit();
      }
      int nSnapSize = 7;
      if (svi.m_bFrozen)
      {
         // 59 leaves out the split layout bit, so this call does not come back here.
         Painter painter = getPainter(3, 59);
         painter.m_colList.invalidate();
         painter.m_rowList.invalidate();
         if (pt.x > 0)
         {
            painter.m_colList.checkLayout();
            painter.m_colList.calcRCLPos(pt.x, pt.x, true);
            pt.x = (int)painter.m_colList.getRCLPos1();
         }

         if (pt.y > 0)
         {
            painter.m_rowList.checkLayout();
            painter.m_rowList.calcRCLPos(pt.y, pt.y, true);
            pt.y = (int)painter.m_rowList.getRCLPos1();
         }
         nSnapSize = 0;
      }

      // With both splits, a client area from x 0 to 600 and split x 200, left panes get x 0 and
      // width 200 and right panes x 207 and width 600 - 200 - 7 = 393; rows are divided the same
      // way.
      if (pt.x > 0)
      { 
         if (pt.y > 0)
         {
            m_paneRect[2].x = m_paneRect[3].x = m_clientRect.x;
            m_paneRect[2].width = m_paneRect[3].width = pt.x - m_clientRect.x;
   
            m_paneRect[0].x = m_paneRect[1].x = pt.x + nSnapSize;
            m_paneRect[0].width = m_paneRect[1].width = m_clientRect.right() - pt.x - nSnapSize;
               
            m_paneRect[1].y = m_paneRect[3].y = m_clientRect.y;
            m_paneRect[1].height = m_paneRect[3].height = pt.y - m_clientRect.y;
          
            m_paneRect[0].y = m_paneRect[2].y = pt.y + nSnapSize;
            m_paneRect[0].height = m_paneRect[2].height = m_clientRect.bottom() - pt.y - nSnapSize;
         }
         else
         {
            m_paneRect[3].x = m_clientRect.x;
            m_paneRect[3].width = pt.x - m_clientRect.x;
           
            m_paneRect[1].x = pt.x + nSnapSize;
            m_paneRect[1].width = m_clientRect.right() - pt.x - nSnapSize;
               
            m_paneRect[1].y = m_paneRect[3].y = m_clientRect.y;
            m_paneRect[1].height = m_paneRect[3].height = m_clientRect.height;
                      
            m_paneRect[0].clear();
            m_paneRect[2].clear();
         }         
      }
      else if (pt.y > 0)
      {
         m_paneRect[2].x = m_paneRect[3].x = m_clientRect.x;
         m_paneRect[2].width = m_paneRect[3].width = m_clientRect.width;
         
         m_paneRect[3].y = m_clientRect.y;
         m_paneRect[3].height = pt.y - m_clientRect.y;
         m_paneRect[2].y = pt.y + nSnapSize;
         m_paneRect[2].height = m_clientRect.bottom() - pt.y - nSnapSize;
                 
         m_paneRect[0].clear();
         m_paneRect[1].clear();
      }
      else
      {
         m_paneRect[3].setBounds(m_clientRect);
         for (int i = 0; i < 3; i++)
            m_paneRect[i].clear();
      }

      // Painters take their new bounds; getPainter gives null when there is no sheet.
      for (int i = 0; i < 4; i++)
      {
         Painter painter = getPainter(i, 0);
         if (painter != null) painter.setBounds(m_paneRect[i]);
      }
   }
   
   public void invalidateEdit()
   {
      // Forwarded only when a controller exists.
      if (m_controller != null)
         ((Controller)m_controller).invalidateEdit();
   }

   /**
    * Marks selection, scroll bars, anchor, layout, tabs, painters and overlays invalid and
    * repaints the client area; undo copies skip all of it.
    */
   public void invalidateAll()
   {
      if (!m_bUndoCopy)
      {
         invalidateSelection();
         invalidateScrollPos(true);
         invalidateScrollAnchor();
         invalidateLayout();
         invalidateTabs();
      
         for (int i = 0; i < 4; i++)
         {
            m_painter[i].invalidate();
         }

         invalidateOverlays();      
         invalidate(m_clientRect);
      }
   }
   
   /**
    * Returns the painter for precise invalidation, or null. When painters or layout are stale the
    * whole view is invalidated instead, so callers skip their own rectangles.
    */
   Painter getPainterForInvalidating( int nPaneWnd)
   {
      if ( isShowing() && isRepaint() )
      {
         if ( m_bPainterInvalid || needsLayout() )
         {
            invalidate();
         }
         else
         {
            return getPainter(nPaneWnd, 0);
         }
      }
      return null;
   }
   
   /**
    * Cell area of each visible pane, from just after the headers to the list end.
    */
   void invalidateCells()
   {
      for (int i = 0; i < 4; i++)
      {
         Painter painter = getPainterForInvalidating(i);
         if ( painter != null && painter.isVisiblePane() )
         {
            invalidate(painter.m_colList.m_nHdrPos2 + 1,
                       painter.m_rowList.m_nHdrPos2 + 1,
                       painter.m_colList.m_nPos2 - (painter.m_colList.m_nHdrPos2 + 1),
                       painter.m_rowList.m_nPos2 - (painter.m_rowList.m_nHdrPos2 + 1));
         }
      }
   }
   
   /**
    * Row lists are marked for layout and the area below the column headers repainted across the
    * whole width.
    */
   void invalidateRows()
   {
      for (int i = 0; i < 4; i++)
      {
         Painter painter = getPainterForInvalidating(i);
         if ( painter != null && painter.isVisiblePane() )
         {
            painter.m_rowList.invalidate();
            invalidate(0, painter.m_rowList.m_nHdrPos2 + 1, painter.m_colList.m_nPos2,
                       painter.m_rowList.m_nPos2 - (painter.m_rowList.m_nHdrPos2 + 1));
         }
      }
   }
   
   /**
    * Repaints rows nRow1..nRow2 in every visible pane, the scrolling rows and, when fixed rows are
    * shown, the fixed rows too. Each rectangle gets a 5 pixel margin clipped to the area below the
    * headers: rows at 100 to 120 repaint 95 to 125.
    */
   void invalidateRows(int nRow1, int nRow2, boolean bDBPage)
   {
      if (isShowing())
      {
         for (int i = 0; i < 4; i++)
         {  
            boolean bMain = true;
            
            // If fixed rows are visible, the fixed and the scrolling rows are both invalidated
            Painter painter = getPainterForInvalidating(i);
            while ( painter != null && painter.isVisiblePane() )
            {
               if (painter.m_rowList.getRCPos(nRow1, nRow2, bMain))
               {
                  int nPos1 = painter.m_rowList.m_nRCPosRet1;
                  int nPos2 = painter.m_rowList.m_nRCPosRet2;
                  if ((nPos1 -= 5) < painter.m_rowList.m_nHdrPos2 + 1)
                     nPos1 = painter.m_rowList.m_nHdrPos2 + 1;
                  if ((nPos2 += 5) > painter.m_rowList.m_nPos2)
                     nPos2 = painter.m_rowList.m_nPos2;
   
                  // Start at column 0 to include the row header
                  int nLeft = bDBPage ? 0 : painter.m_colList.m_nHdrPos2+1;
                  invalidate(nLeft, nPos1,
                             painter.m_colList.m_nEndPos + 2 - nLeft, nPos2 - nPos1);
               }
               if (bMain && painter.m_rowList.m_nFixedRCsDisplayed != 0)
                  bMain = false;
               else break;
            }
         }
         
         // The cell editor is refreshed when the active row is among them.
         int row = getActiveRow();
         if (row >= nRow1 && row <= nRow2)
         {
            invalidateEdit();
         }
      }
   }

   final void invalidateRange(TArea area)
   {
      invalidateRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), true, true);
   }
   
   /**
    * Pixel rectangle of the range in each visible pane, widened by 5 pixels but not into the row
    * or column headers.
    */
   void invalidateRange(int nRow1, int nCol1, int nRow2, int nCol2, boolean bMain, boolean bCol)
   {
      for (int i = 0; i < 4; i++)
      {
         Painter painter = getPainterForInvalidating(i);
         if ( painter != null && painter.isVisiblePane() && 
              painter.getRect(nRow1, nCol1, nRow2, nCol2, m_r, bMain, bCol) )
         {
            if ((m_r.left -= 5) < painter.m_colList.m_nHdrPos2 + 1)
               m_r.left = painter.m_colList.m_nHdrPos2 + 1;
            if ((m_r.top -= 5) < painter.m_rowList.m_nHdrPos2 + 1)
               m_r.top = painter.m_rowList.m_nHdrPos2 + 1;
   
            m_r.right += 5;
            m_r.bottom += 5;
   
            invalidate(m_r);
         }
      }
   }
   
   /**
    * Repaints the header strip over the columns, 2 pixels wider on each side.
    */
   void invalidateColHdr(int nCol1, int nCol2)
   {
      for (int i = 0; i < 4; i++)
      {
         Painter painter = getPainterForInvalidating(i);
         if (painter != null && painter.isVisiblePane() && 
             painter.getRect(painter.m_rowList.m_nRC1, nCol1, painter.m_rowList.m_nRC1, nCol2, m_r, true, true))
         {
            m_r.top = painter.m_rowList.m_nHdrPos1;
            m_r.bottom = painter.m_rowList.m_nHdrPos2 + 1; 
            m_r.left -= 2; m_r.right += 2;
               
            invalidate(m_r);
         }
      }
   }
   
   /**
    * Row header strip likewise, 2 pixels taller on each side.
    */
   void invalidateRowHdr(int nRow1, int nRow2)
   {
      for (int i = 0; i < 4; i++)
      {
         Painter painter = getPainterForInvalidating(i);
         if ( painter != null && painter.isVisiblePane() && 
              painter.getRect(nRow1, painter.m_colList.m_nRC1, nRow2, painter.m_colList.m_nRC1, m_r, true, true))
         {
            m_r.top -= 2; m_r.bottom += 2;
            m_r.left = painter.m_colList.m_nHdrPos1; 
            m_r.right = painter.m_colList.m_nHdrPos2 + 1;
            invalidate(m_r);
         }
      }
   }
   
   /**
    * Top-left corner box of each visible pane's headers.
    */
   void invalidateTopLeftHdr()
   {
      for (int i = 0; i < 4; i++)
      {
         Painter painter = getPainterForInvalidating(i);
         if ( painter != null && painter.isVisiblePane() )
         {
            m_r.set(painter.m_colList.m_nHdrPos1, painter.m_rowList.m_nHdrPos1, painter.m_colList.m_nHdrPos2 + 1, painter.m_rowList.m_nHdrPos2 + 1);
            invalidate(m_r);
         }
      }
   }
   
   /**
    * Lets each visible pane react to recalculation start or end, for the scrolling area and, when
    * shown, the fixed rows, fixed columns and their corner.
    */
   void checkRecalcChanges(boolean bOn)
   {
      if (isRepaint())
      {
         for (int i = 0; i < 4; i++)
         {
            Painter painter = getPainterForInvalidating(i);
            if (painter != null && painter.isVisiblePane() ) 
            {
               painter.checkRecalcChanges(this, bOn, true, true);
               if (painter.m_rowList.m_nFixedRCsDisplayed != 0)
                  painter.checkRecalcChanges(this, bOn, false, true);
               if (painter.m_colList.m_nFixedRCsDisplayed != 0)
                  painter.checkRecalcChanges(this, bOn, true, false);
               if (painter.m_rowList.m_nFixedRCsDisplayed != 0 && painter.m_colList.m_nFixedRCsDisplayed != 0)
                  painter.checkRecalcChanges(this, bOn, false, false);
            }
         }
      }
   }
   
   /**
    * With the report banding guide shown the whole client area is repainted; otherwise the pixels
    * in r are copied by dx, dy within a clip.
    */
   void scrollWindow(DC dc, int dx, int dy, Rect r)
   {
      invalidateScrollAnchor();
      if(hasReportRangeView() && m_reportRangeView.isBandingGuideShowing())
      {
         invalidate(m_clientRect);
      }
      else
      {
         dc.saveClip(r);
         dc.copyArea(r.left , r.top, r.getWidth(), r.getHeight(), dx, dy);
         dc.restoreClip();
      }
   }
   
   /**
    * Scrolls a pane's pixels and repaints only what was uncovered. After the base class scroll, r
    * is widened by one and clipped to the pane, pixels are copied, the mouse feedback shifted, and
    * up to four rectangles invalidated: the fixed header strips when moving both ways, and the
    * exposed row and column strips.
    */
   protected void scrollWindow(int iPaneWnd, int dx, int dy, Rect r)
   {
      super.scrollWindow(iPaneWnd, dx, dy, r);
      if ((dx | dy) != 0 && startPaint(iPaneWnd, null, 0))
      {
         Painter painter = m_painter[iPaneWnd];
         try
         {
            ++r.right; ++r.bottom;
            if (r.right > painter.m_colList.m_nPos2)
               r.right = painter.m_colList.m_nPos2;
            
            if (r.top < painter.m_rowList.m_nPos1)
               r.top = painter.m_rowList.m_nPos1;
            if (r.bottom > painter.m_rowList.m_nPos2)
               r.bottom = painter.m_rowList.m_nPos2;
            scrollWindow(m_dc, dx, dy, r);
            
            com.f1j.mvc.Mouser mouser = getMouser();
            if (mouser != null)
            {
               mouser.offsetInvert(dx, dy);
            }
         
            int nNrRects = 0;
            if (dx != 0 && dy != 0)
            {
               m_scrollRects[0].set(0, r.top, painter.m_colList.m_nFixedHdrPos + 1, r.bottom);
               m_scrollRects[1].set(r.left, 0, r.right, painter.m_rowList.m_nFixedHdrPos + 1);
               nNrRects = 2;
            }
         
            m_scrollRowRect.copy(r); // Row
            m_scrollColRect.copy(r); // Col
            
            // Compute the newly exposed strips
            if (dx != 0)
            {
               // The exposed column strip starts at a column boundary near the moved edge, with 4
               // pixels margin; rows follow below in the same way.
               if (dx > 0)
               {
                  r.left = painter.m_colList.startOfRC(r.left, 5) + dx;
                  r.left += 4;
                  m_scrollColRect.right = r.left;
               }
               else
               {
                  r.right = painter.m_colList.startOfRC(r.right, -2) + dx;
                  r.right -= 4;
                  m_scrollColRect.left = r.right;
               }
            }
            
            if (dy != 0)
            {
               if (dy > 0)
               {
                  r.top = painter.m_rowList.startOfRC(r.top, 2) + dy;
                  r.top += 4;
                  m_scrollRowRect.bottom = r.top;
               }
               else
               {
                  r.bottom = painter.m_rowList.startOfRC(r.bottom, -2) + dy;
                  r.bottom -= 4;
                  m_scrollRowRect.top = r.bottom;
               }
            }
            
            if (dx != 0)
            {
               // Moving both ways yields one full row strip and a column strip without the
               // overlap.
               if (dy != 0)
               {
                  // Row rectangle is the full strip, the column rectangle excludes the overlap
                  if (dy > 0)
                  {
                     m_scrollColRect.top = m_scrollRowRect.bottom;
                  }
                  else
                  {
                     m_scrollColRect.bottom = m_scrollRowRect.top;
                  }
                  
                  m_scrollRects[nNrRects++].copy(m_scrollRowRect);
                  m_scrollRects[nNrRects++].copy(m_scrollColRect);
               }
               else
               {
                  m_scrollRects[nNrRects++].copy(m_scrollColRect);
               }
            }
            else if (dy != 0)
            {
               m_scrollRects[nNrRects++].copy(m_scrollRowRect);
            }
            
            Point split = getSheetViewInfo().m_split;
            // Without any split the selection is marked valid after the scroll.
            if ((split.x|split.y) == 0)
            {
               validateSelection();
            }
            
            for (int i = 0; i < nNrRects; i++)
            {
               invalidate(m_scrollRects[i]);
            }
         }
         finally
         {
            endPaint(iPaneWnd);
         }
      }
   }

   /**
    * Applies pending row and column layout of one pane, moving pixels where possible. With the
    * whole view needing layout everything is repainted. Otherwise each list's scroll reports
    * whether pixels can move, by how much and which band; moving both ways needs both, else the
    * client area is repainted. Overlays are repainted unless pixels were scrolled, and the cell
    * editor moves when this is the active pane.
    */
   void scrollAndLayout(int nPaneWnd)
   {
      if (!isRepaint())
      {
         return;
      }
      
      Painter painter = m_painter[nPaneWnd];
      
      if (m_bNeedsLayout)
      {
         invalidateOverlays();
         invalidate(m_clientRect);
         return;
      }
   
      // Starts as the pane's laid out area plus 4 pixels, kept inside the pane; a list that
      // scrolls replaces its side with the band it returns.
      m_r.set(painter.m_colList.m_nPos1, painter.m_rowList.m_nPos1,
              painter.m_colList.m_nEndPos + 4, painter.m_rowList.m_nEndPos+ 4);
      // Keep m_r inside the painter rect
      if (m_r.right > painter.m_colList.m_nPos2)
         m_r.right = painter.m_colList.m_nPos2;
      if (m_r.bottom > painter.m_rowList.m_nPos2)
         m_r.bottom = painter.m_rowList.m_nPos2;

      int dx = 0, dy = 0;
      boolean bCanScrollY = false;
      boolean bRowLayout = painter.m_rowList.needsLayout();
      // One-element and two-element arrays receive the scroll distance and the band.
      int addrA[] = new int[1];
      int addrB[] = new int[2];
      if (bRowLayout)
      {
         bCanScrollY = painter.m_rowList.scroll(addrA, addrB);
         dy = addrA[0];
         m_r.top = addrB[0];
         m_r.bottom = addrB[1];
      }
      boolean bCanScrollX = false;
      boolean bColLayout = painter.m_colList.needsLayout();
      if ( bColLayout )
      {
         bCanScrollX = painter.m_colList.scroll(addrA, addrB);
         dx = addrA[0];
         m_r.left = addrB[0];
         m_r.right = addrB[1];
      }
      
      painter.checkPaintInfo();

      boolean bDrawn = false;
      // If the list scrolls leave layout pending, everything is repainted.
      if (!m_bNeedsLayout && !painter.m_rowList.needsLayout() && !painter.m_colList.needsLayout())
      {
         if (bColLayout || bRowLayout)
            painter.layoutObjects();
            
         if (bRowLayout)
         {
            if (bColLayout)
            {
               if (bDrawn |= bCanScrollY && bCanScrollX)
                  scrollWindow(nPaneWnd, dx, dy, m_r);
               else
                  invalidate(m_clientRect);
            }
            else if (bDrawn |= bCanScrollY)
               scrollWindow(nPaneWnd, dx, dy, m_r);
            else
               invalidate(m_r);
         }
         else if (bColLayout)
         {
            if (bDrawn |= bCanScrollX)
               scrollWindow(nPaneWnd, dx, dy, m_r);
            else
               invalidate(m_r);
         }
            
         // Recalculate the edit position, if we are editing in this window.
         if (bColLayout || bRowLayout)
         {
            Controller cc = (Controller)getController();
            if (cc != null && nPaneWnd == getSheetViewInfo().m_nPane)
               cc.moveInCellEdit();
         }
      }                              
      else
      {
         invalidate(m_clientRect);
      }
      
      if (!bDrawn)
         invalidateOverlays();
   }

   /**
    * Points the view at a book and sheet. A different book becomes the model, the edit bar follows
    * it and listening moves from the old book to the new one. A tab number with no sheet falls
    * back to the last sheet. Painters get the book, palette and sheet, the sheet view info is
    * dropped, and the book view info too when the book changed or bBookInfo is set.
    */
   void setBook(Book book, boolean bSetSheet, int curTab, boolean bBookInfo)
   {
      Book oldBook = m_book;
      Sheet oldSheet = m_sheet;
      boolean bBookChanged = book != oldBook;
      
      // Attach to new book
      if (bBookChanged)
      {
         oldBook.removeBookListener(this);

         setModel((BookImpl)book);
   
         if (m_editBar != null)
         {
            m_editBar.getLock();
            m_editBar.setModel((BookImpl)book);            
            m_editBar.releaseLock();
         }
      }
      
      // Set current sheet
      Sheet sheet = book.getSheet(curTab);
      if (sheet == null)
         sheet = book.getSheet(book.getSheetCount() - 1);

      if (sheet != oldSheet)
      {         
         m_sheet = sheet;

         if (bBookChanged)
         {
            book.addBookListener(this);
            m_book = book;
         }
         
         for (int iPaneWnd = 0; iPaneWnd < 4; iPaneWnd++)
         {
            m_painter[iPaneWnd].m_book = book;
            m_painter[iPaneWnd].m_palette = book.getPalette();
            m_painter[iPaneWnd].m_sheet = (SheetImpl)sheet;
         }
         
         invalidateSheetViewInfo();
         if (bBookChanged | bBookInfo)
         {
            invalidateBookViewInfo();
         }
      }
      fixupBookViewInfo();
   }
   
   /**
    * Setting 2 shows selections only while active, 0 hides them and any other value shows them. A
    * change refreshes each visible pane's paint info and schedules an update.
    */
   void updateShowSelections()
   {
      boolean bOldState = m_bShowSelections;
      m_bShowSelections = false;
      SheetViewInfo svi = getSheetViewInfo();
      if (svi.m_eShowSelections == 2)
      {
         m_bShowSelections = isActive();
      }
      else
      {
         m_bShowSelections = svi.m_eShowSelections != 0;
      }
      
      if (bOldState != m_bShowSelections)
      {
         m_bSelectionInvalid = true;
         for (int i = 0; i < 4; i++)
         {
            if (isVisiblePane(i))
            {
               getPainter(i).checkPaintInfo();
            }
         }
         updateGUILater();
      }
   }
   
   /**
    * Selects sheet nTab and deselects every other sheet.
    */
   void selectOneSheet(int nTab)
   {
      BookViewInfo bvi = getBookViewInfo();
      for (int i = 0; i < m_book.getSheetCount(); i++)
      {
         bvi.setSheetSelected(i, i == nTab);
      }
   } 
 
   /**
    * The cell editor and drawing selection are repainted too, and an update scheduled.
    */
   public void invalidateSelection()
   {
      invalidateEdit();
      m_bSelectionInvalid = true;
      
      if (hasDrawingView())
      {
         getDrawingView().invalidateSelection();
      }
      updateGUILater();
   }
   
   void validateSelection()
   {
      m_bSelectionInvalid = false;
   }
   
   /**
    * Layout is needed when the view or any of the four painters needs it, visible or not; the row
    * and column variants below test only that kind of list.
    */
   boolean needsLayout()
   {
      return m_bNeedsLayout
            || m_painter[0].needsLayout()
            || m_painter[1].needsLayout()
            || m_painter[2].needsLayout()
            || m_painter[3].needsLayout();   
   }
   
   boolean needsRowLayout()
   {
      return m_bNeedsLayout
            || m_painter[0].m_rowList.needsLayout()
            || m_painter[1].m_rowList.needsLayout()
            || m_painter[2].m_rowList.needsLayout()
            || m_painter[3].m_rowList.needsLayout();   
   }
   
   boolean needsColLayout()
   {
      return m_bNeedsLayout
            || m_painter[0].m_colList.needsLayout()
            || m_painter[1].m_colList.needsLayout()
            || m_painter[2].m_colList.needsLayout()
            || m_painter[3].m_colList.needsLayout();   
   }

   /**
    * Returns the active pane.
    * @return The index of the active pane
    */
   public int getActivePane()
   {
      return getSheetViewInfo().m_nPane;
   }
   
   /**
    * Retrieves the row of the active cell.
    * @return The row of the active cell.
    * @see com.f1j.ss.View#getActiveCol
    */
   public int getActiveRow()
   {
      return getSheetViewInfo().getSelection().getActiveCellConst().getRow();
   }
   
   /**
    * Retrieves the column of the active cell.
    * @return The column of the active cell.
    * @see com.f1j.ss.View#getActiveRow
    */
   public int getActiveCol()
   {
      return getSheetViewInfo().getSelection().getActiveCellConst().getCol();
   }

   static final boolean isVirtualRows()
   {
      return false;
   }
   
   static final boolean isDBMode()
   {
      return false;
   }
   
   int getNrSheetsSelected()
   {
      return getBookViewInfo().getSelectedSheetCount();
   }
   
   /**
    * Returns a <code>Region</code> containing the range specified in rangeStr,
    * relative to the current sheet and active cell.
    * @param rangeStr The range in a string. For example, A1:L17. 
    * @param inputLocale The locale used to parse rangeStr.
    * @exception F1Exception {@link com.f1j.util.F1Exception}.     
    * @return The region.
    */
   public Region getRegion(String rangeStr, BasicLocaleInfo inputLocale) throws F1Exception
   {
      return m_book.getRegion(rangeStr, m_sheet.getSheetNumber(), getActiveRow(), getActiveCol(), inputLocale);
   }
   
   /**
    * Shows the other view's book at that view's current sheet.
    */
   public void attach(View view)
   {
      setBook(view.m_book, true, view.m_sheet.getSheetNumber(), false);
   }
   
   /**
    * Attaches this view to the named book; throws if no such book is found.
    */
   public void attach(String name) throws F1Exception
   {
      // Throws F1Exception with code 6 when no book of that name is found.
      Book book = getBook().findBook(name);
      if (book == null)
         ObjConst.throwF1Exception((short)6);
      else
         attach(book);
   }
   
   public void attach(Book book)
   {
      // Shows the book from its first sheet.
      setBook(book, true, 0, false);
   }

   /**
    * Maps twips in the active pane to a cell. Twips become device pixels with rounding: 1440 twips
    * at 96 per inch give (138240+720)/1440 = 96. A point over the row or column headers gives -1
    * for that part; if painting cannot start, cell is left unchanged.
    */
   public void twipsToRC(int x, int y, TCell cell)
   {
      int nPaneWnd = getSheetViewInfo().m_nPane;
   
      if (startPaint(nPaneWnd, null, 123))
      {
         try
         {
            Painter painter = m_painter[nPaneWnd];
            
            int ix = (x * painter.m_nDevLogPixelsX + 720) / 1440;
            int iy = (y * painter.m_nDevLogPixelsY + 720) / 1440;

            painter.getCellFromPos(ix, iy, cell, true, true);
            
            if (ix <= painter.m_colList.m_nFixedHdrPos)
               cell.setCol(-1);

            if (iy <= painter.m_rowList.m_nFixedHdrPos)
               cell.setRow(-1);
         }
         finally
         {
            endPaint(nPaneWnd);
         }
      }
   }
   
   /**
    * Same mapping for pixels in a given pane.
    */
   public void pixelsToRC(int nPaneWnd, int x, int y, TCell cell)
   {
      if (startPaint(nPaneWnd, null, 123))
      {
         try
         {
            Painter painter = m_painter[nPaneWnd];

            painter.getCellFromPos(x, y, cell, true, true);

            if (x <= painter.m_colList.m_nFixedHdrPos)
               cell.setCol(-1);

            if (y <= painter.m_rowList.m_nFixedHdrPos)
               cell.setRow(-1);
         }
         finally
         {
            endPaint(nPaneWnd);
         }
      }
   }
   
   public final int rangeToPixels(int nRow1, int nCol1, int nRow2, int nCol2, Rect r) 
   {
      return  rangeToPixels(getSheetViewInfo().m_nPane,
            nRow1, nCol1, nRow2, nCol2, r);
   }

   /**
    * Throws InternalError when no paint session can be opened.
    */
   public int rangeToPixels(int nPaneWnd, int nRow1, int nCol1, int nRow2, int nCol2, Rect r) 
   {
      if (!startPaint(nPaneWnd, null, 123))
         throw new InternalError();
         
      try
      {
         return m_painter[nPaneWnd].rangeToPos(nRow1, nCol1, nRow2, nCol2, r, true, true);
      }
      finally
      {
         endPaint(nPaneWnd);
      }
   }
   
   /**
    * Twips to pixels at the active pane's resolution: 1440 twips at 96 per inch give 96. Left
    * unchanged without a painter.
    */
   void toPixels(Point xy)
   {
      Painter pntr = getPainter(getSheetViewInfo().m_nPane, 59);
      if (pntr != null)
      {
         xy.x = (int)((double)xy.x * (double)pntr.m_nDevLogPixelsX / 1440 + 0.5);
         xy.y = (int)((double)xy.y * (double)pntr.m_nDevLogPixelsY / 1440 + 0.5);
      }
   }
   
   /**
    * Pixels to twips with rounding: 96 pixels at 96 per inch give 1440; toTwips below does the
    * same.
    */
   void fromPixels(Point pt)
   {
      Painter painter = getPainter(getSheetViewInfo().m_nPane, 59);
      if (painter != null)
      {
         pt.x = (int)((double)pt.x * 1440 / (double)painter.m_nDevLogPixelsX + 0.5);
         pt.y = (int)((double)pt.y * 1440 / (double)painter.m_nDevLogPixelsY + 0.5);
      }
   }
   
   void toTwips(Point pt)
   {
      Painter pntr = getPainter(getSheetViewInfo().m_nPane, 59);
      if (pntr != null)
      {
         pt.x = (int)((double)pt.x * 1440 / (double)pntr.m_nDevLogPixelsX + 0.5);
         pt.y = (int)((double)pt.y * 1440 / (double)pntr.m_nDevLogPixelsY + 0.5);
      }
   }
   
   void toTwips(Rect r)
   {
      Painter pntr = getPainter(getSheetViewInfo().m_nPane, 59);
      if (pntr != null)
      {
         r.left = (int)((double)r.left * 1440 / (double)pntr.m_nDevLogPixelsX + 0.5);
         r.right = (int)((double)r.right * 1440 / (double)pntr.m_nDevLogPixelsX + 0.5);
         r.top = (int)((double)r.top * 1440 / (double)pntr.m_nDevLogPixelsY + 0.5);
         r.bottom = (int)((double)r.bottom * 1440 / (double)pntr.m_nDevLogPixelsY + 0.5);
      }
   }
   
   public int rangeToTwips(int nRow1, int nCol1, int nRow2, int nCol2, Rect r) throws F1Exception
   {
      // The pixel rectangle is converted to twips; the return value of rangeToPixels is passed
      // through.
      int ret = rangeToPixels(nRow1, nCol1, nRow2, nCol2, r);
         
      toTwips(r);
      return ret;
   }
   
   /**
    * Pixel rectangle of an object position in the active pane, measured in a paint session;
    * failing to start it throws F1Exception 1.
    */
   public int objectPosToPixels(double x1, double y1, double x2, double y2, Rect r) throws F1Exception
   {
      int nPaneWnd = getSheetViewInfo().m_nPane;
      
      if (!startPaint(nPaneWnd, null, 123))
      {
         ObjConst.throwF1Exception((short)1);
      }
      try
      {
         PosRange range = new PosRange();
         range.set(x1, y1, x2, y2);
         return m_painter[nPaneWnd].rangeToPos(range, r);
      }
      finally
      {
         endPaint(nPaneWnd);
      }
   }
   
   public int objectPosToTwips(double x1, double y1, double x2, double y2, Rect r) throws F1Exception
   {
      int retval = objectPosToPixels(x1, y1, x2, y2, r);

      toTwips(r);
      return retval;
   }
   
   /**
    * Lays a list out from nRC1 through nRC1+nRCs-1, or to its last row or column when nRCs is 0,
    * and returns false when the requested rows or columns do not all fit.
    */
   boolean calcDrawSheet(RCList rcList, int nRC1, int nRCs)
   {
      int nRC2 = (nRCs != 0) ? nRC1 + nRCs-1 : rcList.m_nLastRC;
      rcList.setMaxRC(nRC2);
      rcList.layoutFromStart(nRC1);
      rcList.layout();
      
      if (nRCs != 0 && rcList.m_nRC2 < nRC2)
         return false;
        
      return true;
   }
   
   /**
    * Draws a block of cells into a device context, reducing the scale until the
    * requested rows and columns fit. On return anRows[0] and anCols[0] hold the
    * number of rows and columns drawn.
    */
   public void draw(DC dc, int left, int top, int right, int bottom, 
               int nRow, int nCol, int anRows[], int anCols[], 
               int nTopRowsFixed, int nBottomRowsFixed, int nLeftColsFixed, int nRightColsFixed,
               boolean bShowGrid, boolean bShowHeadings, boolean bNoColor, 
               int nScale, boolean bHCenter, boolean bVCenter, boolean bYFrame) throws F1Exception
   {
      // Uses its own painter, so the pane painters are untouched.
      int nRows = anRows[0];
      int nCols = anCols[0];
      Painter painter = new Painter();
      painter.init((SheetImpl)getSheet(), getBookViewInfo(), getSheetViewInfo(), this, getAdapter(), bShowGrid, bShowHeadings);
      
      if (m_painter[3].m_palette != null)
         painter.m_palette = m_painter[3].m_palette;
   
      painter.m_bNoColor = bNoColor;
      painter.m_nScale = nScale;
      
      painter.ignorePageBreaks();

      painter.init(dc);
      painter.m_rect.right = painter.m_colList.m_nPos2 = right;
      painter.m_rect.bottom = painter.m_rowList.m_nPos2 = bottom;
      painter.m_rowList.setFixedRCs(nTopRowsFixed, nBottomRowsFixed);
      painter.m_colList.setFixedRCs(nLeftColsFixed, nRightColsFixed);
      
      // A count of 0 means up to the last row or column.
      TArea area = new TArea(nRow, nCol, nRow + nRows - 1, nCol + nCols - 1);
      if (nRows == 0) area.setRow2(SheetImpl.kMaxRow);
      if (nCols == 0) area.setCol2(SheetImpl.kMaxCol);
      
      while (true)
      {
         boolean bValidPrintRange = true;
         if (!calcDrawSheet(painter.m_rowList, nRow, nRows))
            bValidPrintRange = false;
         
         if (!calcDrawSheet(painter.m_colList, nCol, nCols))
            bValidPrintRange = false;

         // The scale drops by one per pass until everything fits or the scale reaches 10: needing
         // 85 from 100 takes 15 passes.
         if (painter.m_nScale > 10 && !bValidPrintRange)
         {
            --painter.m_nScale;
            painter.setRes();
         }
         else
         {
            break;
         }
      }
      painter.checkLayout(kCheckLayout);
      
      // The counts drawn are returned through the arrays.
      anRows[0] = painter.m_rowList.m_nRC2 - painter.m_rowList.m_nRC1 + 1;
      anCols[0] = painter.m_colList.m_nRC2 - painter.m_colList.m_nRC1 + 1;
      
      Rect rect = new Rect(0, 0, painter.m_colList.m_nEndPos + 1, painter.m_rowList.m_nEndPos + 1);
      int dx = left;
      int dy = top;
      // Centring shifts the origin by half the unused space.
      if (bHCenter)
         dx += (painter.m_rect.right - rect.right)/2; 
      if (bVCenter)
         dy += (painter.m_rect.bottom - rect.bottom)/2; 
         
      dc.setViewportOrg(dx, dy);
      painter.paint(painter.m_rect.left, painter.m_rect.top, painter.m_rect.getWidth(), painter.m_rect.getHeight());
      
      // Frame lines one point thick around the drawn block, centred on its edges.
      if (bYFrame)
      {
         int c0 = painter.m_nPixelsPerPointX, 
             r0 = painter.m_nPixelsPerPointY;
             
         dc.blackness(rect.left -c0/2, rect.top -r0/2, rect.right - rect.left + c0, r0);
         dc.blackness(rect.left -c0/2, rect.bottom -r0/2, rect.right - rect.left + c0, r0);
         dc.blackness(rect.left -c0/2, rect.top -r0/2, c0, rect.bottom - rect.top + r0);
         dc.blackness(rect.right -c0/2, rect.top -r0/2, c0, rect.bottom - rect.top + r0);
      }
      painter.unInit();
   }
   
   /** Defines the relation between the sheet tabs and the horizontal scrollbar. */
   public void setTabRatio(int ratio)
   { 
      // Stored in the book view info and reported to listeners as a modification.
      super.setTabRatio(ratio);
      getBookViewInfo().m_nSheetTabRatio = getTabRatio();
      notifyModified();
   }
   
   // Notifies listeners if the book was modified since the last check
   public void flushModifiedEvents()
   {
      // Only the count is compared, so many changes between calls give one notification.
      long nextModified = m_book.getModifiedCount();
      if (m_iModified != nextModified)
      {
         notifyModified();
         m_iModified = nextModified;
      }
   }
   
   void updateSelection(int iPaneWnd)
   {
      // Refreshes the pane's paint info and repaints the drawing selection.
      getPainter(iPaneWnd).checkPaintInfo();
      if (hasDrawingView())
      {
         getDrawingView().invalidateSelection();
      }
   }
   
   // Active pane in the upper bits, one bit per visible pane in the lower 4 bits
   int prepareToFixupSelection()
   {
      // Example: active pane 2 with panes 2 and 3 visible gives 2<<4 | 4 | 8 = 44.
      int bits = getSheetViewInfo().m_nPane << 4;
      for (int i = 0; i < 4; i++)
      {
         if (isVisiblePane(i))
         {
            bits |= 1 << i;
         }
      }
      return bits;
   }

   void fixupSelection()
   {
      fixupSelection(prepareToFixupSelection());
   }
   
   /**
    * Moves the selection after the panes changed, using the state from prepareToFixupSelection.
    * Frozen views choose the pane by where the active cell lies relative to the frozen row and
    * column and copy the requested selection there. Unfrozen views with the same visible panes are
    * left alone; otherwise the first visible pane showing the active cell, else the requested pane
    * if visible, else pane 3, gets the selection and becomes active, and other panes may have
    * their selection reset to their top-left cell.
    */
   void fixupSelection(int bits)
   {
      int nReq = bits >>> 4;
      SheetViewInfo svi = getSheetViewInfo();
      Selection selReq = svi.getSelection(nReq).clone(svi);
      
      if (svi.m_bFrozen)
      {
         // Without a split in a direction the limit stays at 1<<30 rows or 32768 columns, so the
         // cell counts as top or left. With both frozen at row 5 and column 3, an active cell at
         // row 2, column 7 gives pane 1, top-right.
         int nMinRow = 1073741824;
         int nMinCol = 32768;
         
         if (svi.m_split.y > 0)
            nMinRow     =  svi.getFrozenRow();
         if (svi.m_split.x > 0)
            nMinCol      = svi.getFrozenCol();
         
         int bestPane = 0;
         if (selReq.getActiveRow() < nMinRow) bestPane |= 1;
         if (selReq.getActiveCol() < nMinCol) bestPane |= 2;
         
         setActivePane(bestPane);
         svi.getSelection(bestPane).copy(selReq, getBook().getNullCopyInfo());
      }
      else if ((prepareToFixupSelection() & 0xF) == (bits & 0xF))
      {
         // Do nothing, view layout unchanged
      }
      else
      {
         checkLayout();
         
         // find pane containing active cell of req
         int candPane = 0;
         int row = selReq.getActiveRow();
         int col = selReq.getActiveCol();
         for (; candPane < 4; candPane++)
         {
            if (isVisiblePane(candPane))
            {
               Painter painter = getPainter(candPane);
               if (row < painter.m_rowList.getFirstRC() || row > painter.m_rowList.getLastRC() ||
                   col < painter.m_colList.getFirstRC() || col > painter.m_colList.getLastRC())
               {
                  continue;
               }
               break;
            }
         }
         if (candPane >= 4) // If not found, use the requested pane
         {
            candPane = isVisiblePane(nReq) ? nReq : 3;
         }
               
         for (int i = 0; i < 4; i++)
         {
            if (isVisiblePane(i))
            {
               if (i == candPane)
               {
                  svi.getSelection(i).copy(selReq, getBook().getNullCopyInfo());
               }
               else
               {
                  if ((bits & i) == 0)
                  {
                     svi.getSelection(i).setSelection(svi.getTopRow(i), svi.getLeftCol(i));
                  }
               }
            }
         }
         
         setActivePane(candPane);
      }
   }
   
   /**
    * Pane 3 is always visible, 1 needs a split with x above 0, 2 one with y above 0, and 0 both.
    */
   public boolean isVisiblePane(int nPaneWnd)
   {
      return ((nPaneWnd&1) != 0 || getSheetViewInfo().m_split.y > 0) && 
             ((nPaneWnd&2) != 0 || getSheetViewInfo().m_split.x > 0);
   }
   
   public int getPane(int x, int y) { return getPane(x, y, false); }
   /**
    * Tests panes 3, 2, 1 and 0 and returns the first visible one containing the point, or -1;
    * bBestPane maps the result to a scrolling pane.
    */
   public int getPane(int x, int y, boolean bBestPane)
   {
      // Returns -1 if no visible pane contains the point
      int nPaneWnd = 4;
      while (--nPaneWnd >= 0 && !(isVisiblePane(nPaneWnd) && getPainter(nPaneWnd, 0).m_rect.contains(x, y)))
      {}
      return (bBestPane) ? findNearestScrollingPane(nPaneWnd, x, y) : nPaneWnd;
   }
   
   /**
    * Unfrozen views use the active pane. In frozen views a point outside every pane is assigned by
    * comparing it with the pane rectangles' edges; with no split at all -1 is kept.
    */
   public int findNearestPane(int x, int y)
   {
      SheetViewInfo svi = getSheetViewInfo();
      if (!svi.m_bFrozen)
      {
         return getActivePane();
      }
      
      int nNewPane = getPane(x, y);
      if (nNewPane < 0)
      {
         if (svi.m_split.x > 0)
         {
            if (svi.m_split.y > 0)
            {
               if (x >= m_paneRect[0].right() && y >= m_paneRect[0].y ||
                   x >= m_paneRect[0].x && y >= m_paneRect[0].bottom())
               {
                  nNewPane = 0;
               }
               else if (x >= m_paneRect[1].right() && y >= m_paneRect[1].y ||
                        x >= m_paneRect[1].x && y <= m_paneRect[1].y)
               {         
                  nNewPane = 1;
               }
               else if (x <= m_paneRect[2].x && y >= m_paneRect[2].y ||
                        x <= m_paneRect[2].right() && y >= m_paneRect[2].bottom())
               {
                  nNewPane = 2;
               }
               else
               {
                  nNewPane = 3;
               }
            }
            else if (x < m_paneRect[1].right() && 
                     (x < m_paneRect[1].x || y > m_paneRect[1].y) &&
                     (x < m_paneRect[1].x || y < m_paneRect[1].bottom()))
            {
               nNewPane = 3;
            }
            else
            {
               nNewPane = 1;
            }
         }
         else if (svi.m_split.y > 0)
         {
            if (y < m_paneRect[2].bottom() && 
                (x > m_paneRect[2].x || y < m_paneRect[2].y) &&
                (x < m_paneRect[2].right() || y < m_paneRect[2].y))
            {
               nNewPane = 3;
            }
            else
            {
               nNewPane = 2;
            }
         }
      }
      return nNewPane;
   }
   
   /**
    * A point outside all panes (-1) gets the pane on its side of each split, starting from pane 3.
    * Frozen views then clear bit 1 or 2 when the scrolling pane's top row or left column lies
    * beyond the split value, so the result is a pane that scrolls.
    */
   public int findNearestScrollingPane(int nNewPane, int x, int y)
   {
      int nPane = nNewPane;
      SheetViewInfo svi = getSheetViewInfo();
      if (nNewPane < 0)
      {
         int nVertPane = 1,
             nHorzPane = 2;
       
         if (svi.m_split.x > 0 && x >= m_paneRect[1].x)
         {
            nHorzPane = 0;
         }
         if (svi.m_split.y > 0 && y >= m_paneRect[2].y)
         {
            nVertPane = 0;
         }
         
         nPane = nVertPane | nHorzPane;
      }
      
      if (svi.m_bFrozen)
      {
         if ((nPane & 1) != 0 && svi.m_split.y > 0 && m_painter[2].getTopRow() > svi.m_split.y)
         {
            nPane ^= 1;
         }   
         if ((nPane & 2) != 0 && svi.m_split.x > 0 && m_painter[1].getLeftCol() > svi.m_split.x)
         {
            nPane ^= 2;
         }      
      }
      return nPane;
   }
   
   /** Delegates to the interrupt check of the group. */
   public void checkForInterrupt() throws InterruptedException
   {
      getGroup().checkForInterrupt();
   }
   
   //---- TabView abstract routines

   /** @return The book shown in this view. */
   public Book getBook()         { return m_book; }

   public Palette getPalette() { return m_book.getPalette(); }
   
   public boolean isTabSelected(int index)   { return getBookViewInfo().isSheetSelected(index); }
   
   public void setTabSelected(int index, boolean bSelected) { getBookViewInfo().setSheetSelected(index, bSelected); }
   
   /**
    * No book means no tabs.
    */
   public int getTabCount()   { return m_book == null ? 0 : m_book.getSheetCount(); }
   
   public int getCurrentTab() { return (m_sheet != null) ? m_sheet.getSheetNumber() : 0; }
   
   /**
    * The view switches sheets before the base class updates its tab.
    */
   public void setCurrentTab(int index) { setSheet(m_book.getSheet(index)); super.setCurrentTab(index); }
   
   public boolean isTabHidden(int index)   { return (m_book.getSheet(index).getHiddenState() != 0); }
   
   /**
    * A sheet with hidden state 0 gives its name and true; any other gives empty text and false.
    */
   public boolean getTabText(int index, CharBuffer tabText) 
   {
      Sheet sheet = m_book.getSheet(index);
      boolean hidden = sheet.getHiddenState() == 0;
      tabText.init(hidden ? sheet.getName() : "");
      return hidden;
   }
   
   public void setTabText(int index, String newText) throws F1Exception 
   {
      m_book.getSheet(index).setName(newText);
   }

   /**
    * Object selection needs selections allowed and shown, object selections allowed, the sheet
    * allowing it, and the controller ending the cell edit; that last step runs only if the others
    * pass.
    */
   public boolean doObjSelection()
   {
      SheetViewInfo svi = getSheetViewInfo();
      return svi.isAllowSelections() &&
             svi.getShowSelections() != 0 &&
             svi.isAllowObjectSelections() &&
             getSheet().isAllowed(1) &&
             ((Controller)getController()).endEdit(true, false);
   }

   public Object getBookModel()   { return null; } 
   
   /**
    * Reuses the given PaintInfo when there is one.
    */
   public PaintInfo getPaintInfo(PaintInfo paintInfo, int nRow[], int nCol[], boolean nSize, boolean bResizeCols, boolean bResizeRows)
   {
      if (paintInfo == null)
      {
         paintInfo = new PaintInfo();
      }
      paintInfo.init(nRow, nCol, nSize, bResizeCols, bResizeRows, this);
      return paintInfo;
   }
      
   /**
    * Any exception, including a sheet that is not a SheetImpl, yields null.
    */
   public com.f1j.drawing.DrawingImpl getActiveDrawing()     
   {
      try
      {
         return ((SheetImpl)getSheet()).getDrawingImpl(); 
      }
      catch (Exception ex)
      {
         return null;
      }
   }
   
   void updateDrawingViewScale()
   {
      if (hasDrawingView())
      {
         getDrawingView().viewScaleChanged();
      }
   }
      
   public int getViewScale() { return getSheetViewInfo().m_nScale; } 
   public boolean hasActiveDrawing()   { return getSheet().hasDrawing(); }

   /**
    * Follows the hyperlink last found by {@link #isHyperlink(int, int)}.
    */
   public void followHyperlink()
   {
      // Uses the row, column, text and type stored by the last isHyperlink call.
      followHyperlink( m_iHyperlinkRow, m_iHyperlinkCol, m_strHyperlinkText, m_iHyperlinkType );
   }
   
   
   public void followHyperlink(int row, int col, String url, int urlType)
   {
      if( getSheet() instanceof SheetImpl )
      {
         SheetImpl sheet = (SheetImpl) getSheet();
         Cell cell = sheet.getCell( row, col );
      
         // Error cells are never followed (an empty cell is). Followed links are marked and their
         // row repainted.
         if (cell == null || !cell.isError())
         {
            // The controller is told of the click before the link is marked followed.
            Controller controller = (Controller) getController();
            controller.notifyHyperlinkClicked(url, urlType);
                
            // mark the link as visited so that it is drawn accordingly
            sheet.markHyperlinkAsFollowed(row, col);
            invalidateRows(row, row, false);
         }
      }
   }
   
   public String getHyperlinkToolTipText()
   {
      return(m_strHyperlinkToolTipText);
   }
   
   /**
    * Returns true if the point is over a cell that holds a hyperlink; the
    * link found is remembered for {@link #followHyperlink()}.
    * @return <code>true</code> if the cell is a hyperlink.
    */
   public boolean isHyperlink(int x, int y) 
   {
      // Clearing first means a miss leaves no stale link: a later followHyperlink then passes a
      // null link and type -1.
      m_strHyperlinkText = null;
      m_strHyperlinkToolTipText = null;
      m_iHyperlinkType = -1;
      
      int pane = getPane( x, y );
      if (pane < 0)
      {
         return false;
      }
      // kCheckAll brings the pane's layout up to date before the point is mapped.
      Painter pr = getPainter( pane, kCheckAll );
      
      if( pr.m_rect.contains( x, y ))
      {
         TCell cell = new TCell();
         if ( pr.m_colList.getRCFromPos( x, cell, false ) && 
              pr.m_rowList.getRCFromPos( y, cell, false ) )
         {
            SheetImpl sheet = (SheetImpl) getSheet(); 
            int row = cell.getRow();
            int col = cell.getCol();
            TArea mergedCell = sheet.getMergedCell( row, col );

            // A merged cell is looked up at its top-left cell.
            if (mergedCell != null)
            {
               row = mergedCell.getRow1();
               col = mergedCell.getCol1();
            }            

            HyperlinkList hyperlinks = sheet.getHyperlinks( row, col, row, col );

            // A single stored hyperlink wins; with none or several the cell is tried as a formula
            // hyperlink, and an exception there means no link.
            if( hyperlinks != null && hyperlinks.getHyperlinkCount() == 1 )
            {
               HyperlinkImpl hyperlink = hyperlinks.getHyperlink(0);
               
               m_strHyperlinkText = hyperlink.getQualifiedLink();
               m_strHyperlinkToolTipText = hyperlink.getToolTipText();
               m_iHyperlinkType = hyperlink.getQualifiedType();
               m_iHyperlinkRow = row;
               m_iHyperlinkCol = col;
               
               return true;
            }

            if( sheet.isFormulaHyperlink( row, col ) )
            {
               try
               {
                  m_strHyperlinkText        = sheet.getHyperlinkText( row, col );
                  m_strHyperlinkToolTipText = sheet.getHyperlinkToolTipText( row, col );
                  m_iHyperlinkType          = sheet.getHyperlinkType( row, col );

                  m_iHyperlinkRow = row;
                  m_iHyperlinkCol = col;
               
                  return true;
               }
               catch( Exception e ) { } // not a hyperlink
            }
         }
      }
      return false;
   }

   /**
    * Returns the listener for a combo box: the data filter's, a pivot range's
    * filter control listener, or else a form combo box listener.
    */
   public ComboBoxListener getComboBoxListener(FcComboBox.View view)
   {
      // The data filter is asked first, then pivot ranges from the last to the first (with 3
      // ranges: 2, 1, 0), and a new FormComboBoxListener is the fallback.
      SheetImpl sheet = (SheetImpl)getSheet();
      ComboBoxListener listener = null;
      
      if (sheet.hasDataFilter())
      {
         listener = sheet.getDataFilter().getComboBoxListener(view);
      }
      
      if (listener == null)
      {
         int nRangeCount = sheet.getPivotRangeCount();
         do
         {
            if (--nRangeCount < 0)
            {
               return new FormComboBoxListener(view);
            }
            listener = sheet.getPivotRangeImpl(nRangeCount).getFilterControlListener(view);
         } while (listener == null);
      }

      return listener;
   }

   /**
    * Default place for a new chart: the middle half of the scrolling pane, at least 331 by 196
    * pixels. A pane from 0,0 to 800,600 gives 200,150 to 600,450; a 400 by 200 pane gives 100,50
    * to 300,150, grown to 431,246.
    */
   public ClientAnchor getDefaultFCChartClientAnchor()
   {
      SheetViewInfo svi = getSheetViewInfo();
      // Same pane choice as getBestAutoScrollPane for frozen views, and pane 3 otherwise.
      Painter painter = getPainter(svi.m_bFrozen ? (svi.m_split.x > 0 ? (svi.m_split.y > 0 ? 0 : 1) : 2) : 3);
      painter.getClientRect(m_r);
      Rect rect = new Rect(m_r.left + m_r.getWidth()/4, 
                           m_r.top + m_r.getHeight()/4,
                           m_r.right - m_r.getWidth()/4,
                           m_r.bottom - m_r.getHeight()/4);
      
      if (331 > rect.getWidth())
      {
         rect.right = rect.left + 331;
      }
      if (196 > rect.getHeight())
      {
         rect.bottom = rect.top + 196;
      }
      return painter.getClientAnchor(null, rect.left, rect.top, rect.right, rect.bottom);
   }

   /**
    * A negative pane means none; the DC is released in finally.
    */
   public void invertDropRange(int iPaneWnd, TArea toArea)
   {
      if (iPaneWnd >= 0)
      {
         DC dc = getDC();
         try
         {
            invertDropRange(iPaneWnd, dc, toArea);
         }
         finally
         {
            release(dc);
         }
      }
   }

   /**
    * Inverts the drop feedback inside a paint session on the given DC.
    */
   public void invertDropRange(int iPaneWnd, DC dc, TArea toArea)
   {
      if (startPaint(iPaneWnd, dc, 123))
      {
         try
         {
            getPainter(iPaneWnd, 0).invertDropRange(toArea);
         }
         finally
         {
            endPaint(iPaneWnd);
         }
      }
   }
   
   /**
    * Reported as bit 0x100, which modified() handles as a selection change.
    */
   protected void releaseFocus()
   {
      modified(256, 0);
   }
   
   /**
    * Splitters can be dragged only on unprotected sheets.
    */
   protected boolean isActiveSplitters()
   {
      return !getSheet().isProtected();
   }

   public EditInfo getEditInfo()
   {
      return m_editInfo;
   }

   void setEditInfo(EditInfo editInfo)
   {
      m_editInfo = editInfo;
   }
   
   /**
    * True when any sheet has a data range of type 1. The book lock is held during the scan and
    * released in finally, also on the early return.
    */
   private boolean hasReportRange()
   {
      getBook().getLock();
      try
      {
         int sheetCount = getBook().getSheetCount();
         
         for (int i=0; i < sheetCount; i++)
         {
            DataRangeCollection dataRanges = getBook().getSheet( i ).getDataRangeCollection();
            
            if (dataRanges != null)
            {
               DataRange []ranges = dataRanges.get();
               
               if (ranges != null)
               {
                  for (int j=0; j < ranges.length; j++)
                  {
                     if (ranges[j].getType() == 1)
                     {
                        return true;
                     }
                  }
               }
            }
         }
      }
      finally
      {
         getBook().releaseLock();
      }
      return false;
   }
   
   /**
    * Returns the report range under the active cell only in report design mode, on a sheet whose
    * type is not 1, with a single-area selection that the range fully contains and a range that
    * has a template; otherwise null.
    */
   ReportRange getSelectedReportRange()
   {
      int selCount = getSelection().getAreaCount();
      if ( getBook().isReportModeDesign() && selCount == 1 && getSheet().getSheetType() != 1 && hasReportRange() )
      {
         DataRange dr = getSheet().getDataRangeCollection().find(getActiveRow(), getActiveCol());
         if (dr != null && dr.isReportRange() && dr.getRange().contains(getSelection().getArea()))
         {
            ReportRange r = (ReportRange)dr;
            return r.hasTemplate() ? r : null;
         }
      }
      return null;
   }

   protected com.f1j.mvc.AdapterStub createAdapterStub()
   {
      return new AdapterStub();
   }

   /**
    * Merging is possible only if the sheet allows it for every selected area; an empty selection
    * gives true.
    */
   public boolean canMergeCells()
   {
      SheetImpl sheet = (SheetImpl)m_sheet;
      Selection selection = getSelection();
      int areaCount = selection.getAreaCount();

      for (int ndx = 0; ndx < areaCount; ndx++)
      {
         if (!sheet.canMergeCells(selection.getAreaConst(ndx)))
         {
            return false;
         }
      }
      
      return true;
   }
} // class View
