/*
 * Turns keyboard, mouse, focus and wheel input on a spreadsheet view into selection moves,
 * scrolling and cell edits, and picks which mouser handles each press. A cell edit runs through
 * shared state: startEdit fills the lazily made CellEditInfo from the active cell's entry and
 * format, saves the selection and sheets, and sets curEditInfo. While a formula is edited,
 * eatSelectionChanged writes each newly selected range into it as a reference. endEdit first
 * closes any drawing textbox edit, then endSSEdit restores the saved selection and checkEnterValue
 * enters the text through the lazily made Action. Registered ControllerListener objects can veto
 * the start of an edit, take over its text or hear of a cancel, and cancelEditCount lets callers
 * see that a cancel happened during a nested call; format paint, auto fill and the in-cell
 * editor's size keep their own fields here.
 */
package com.f1j.ss;

import com.obvivio.util.Debug;
import com.f1j.data.DataRange;
import com.f1j.drawing.ClientController;
import com.f1j.drawing.ClientTextbox;
import com.f1j.mvc.TabController;
import com.f1j.paint.Font;
import com.f1j.paint.MFTextRuns;
import com.f1j.paint.Point;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;
import com.f1j.ss.pivot.BuilderNameSource;
import com.f1j.ss.pivot.PivotRangeImpl;
import com.f1j.ss.report.ReportRange;
import com.f1j.ui.Component;
import com.f1j.ui.MFTextArea;
import com.f1j.ui.MFTextAreaSizerIF;
import com.f1j.ui.TextArea;
import com.f1j.ui.TextAreaListener;
import com.f1j.util.CanceledException;
import com.f1j.util.CharBuffer;
import com.f1j.util.Const;
import com.f1j.util.DateTime;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Mutable;
import com.f1j.util.ObjConst;
import com.f1j.util.StringParser;
import com.f1j.util.Value;
import com.f1j.util.WeightTable;
import com.f1j.util.WeightTableBase;

/**
 * Besides handling events through TabController, the class is the sizer the in-cell MFTextArea
 * calls back through sizeTextArea, the listener of the text area given to setEdit through update
 * and textValueChanged, and the ClientController that passes drawing textbox edits to m_textEdit.
 */
public class Controller extends TabController implements Constants, MFTextAreaSizerIF, TextAreaListener, ClientController
{
    /**
     * Chooses the mouser for a press, stores it in mousers[0] and returns true when one was
     * chosen. The priority runs scroll mouser, combo box, superclass, and then the cell mousers,
     * which are tried only inside a pane's painter rectangle when the view is active or
     * m_eShowSelections is 1. The cell mousers go outline, column width, row height, fill, move,
     * hyperlink and select, with the clicker mouser as the last resort.
     */
    protected boolean pickMouser( com.f1j.mvc.Mouser[] mousers )
    {
        // Reset on every pick; only choosing the move mouser sets it again, so isDraggingCells
        // reflects the latest pick.
        m_bIsDragging = false;
		// The scroll mouser wins over every other mouser, including combo boxes and whatever the
		// superclass would pick.
		boolean bOk = scrollMouser.hit();
		if( bOk )
			mousers[0] = scrollMouser;
		else if( !(bOk = pickComboBoxMouser(mousers)) && !(bOk = super.pickMouser(mousers)) )
		{
            int iMouseX = getAdapter().getMouseX();
            int iMouseY = getAdapter().getMouseY();
			if( this.view.isActive() || this.view.getSheetViewInfo().m_eShowSelections == 1 )
			{
                // getPane gives a negative index when the point lies in no pane, and the
                // short-circuit keeps a painter from being looked up for it.
                int iPane = this.view.getPane(iMouseX, iMouseY);
				if( iPane >= 0 && painter(iPane, 127).m_rect.ptInRect(iMouseX, iMouseY) )
				{
                    // For a BookImpl the view is swapped for the one the book's cache reports as
                    // its current listener, which can be another view of the same book; its
                    // controller is what the formula test below inspects.
                    View view = (View)getView();
					if (book() instanceof BookImpl)
					{
						view = (View)((BookImpl)book()).m_cache.getCurrentBookListener();
					}
					// cntr stays null when the cache reports no listener, which disables the
					// formula-pointing branch.
					Controller cntr = (view == null) ? null : (Controller)view.getController();
					// With selections hidden, the select mouser is still offered when that other
					// view is active and its controller is editing a formula in its own edit info,
					// so a click can point at cells for the formula; otherwise bOk ends false and
					// the clicker gets its turn.
					if( getSheetViewInfo().m_bAllowSelections )
					{
						bOk = true;
						// Chart sheets never get a cell mouser here; bOk false sends the press on
						// to the clicker test below.
						if( this.view.isChartSheet() )
							bOk = false;
						else if( this.view.m_bShowSelections )
						{
							// Each resize mouser needs m_bAllowResize and the matching action
							// allowed on every selected sheet, since isAllowedSheetAction checks
							// all of them; fill and move are refused as soon as any selected sheet
							// is protected.
							boolean bAllowResize = getSheetViewInfo().m_bAllowResize;
							if( bAllowResize && isAllowedSheetAction(1073741824) &&
													outlineMouser.hit() )
								mousers[0] = outlineMouser;
							else if( bAllowResize && isAllowedSheetAction(8) &&
													colWidthMouser.hit() )
								mousers[0] = colWidthMouser;
							else if( bAllowResize && isAllowedSheetAction(16) &&
													rowHeightMouser.hit() )
								mousers[0] = rowHeightMouser;
							else if( !isSelectedSheetProtected() && fillMouser.hit() )
								mousers[0] = fillMouser;
							else if( !isSelectedSheetProtected() && moveMouser.hit() ) 
							{
								// Only this choice marks a cell drag in progress.
								mousers[0] = moveMouser;
								m_bIsDragging = true;
							}
							else if( m_HyperlinkMouser.hit() )
								mousers[0] = m_HyperlinkMouser;
                            else if( selectMouser.hit() )
								mousers[0] = selectMouser;
							else
								bOk = false;
						}
						else if( cntr != null && view.isActive() && cntr.curEditInfo == cntr.getEditInfo() && 
						         cntr.curEditInfo.isEditingFormula() && selectMouser.hit() )
							mousers[0] = selectMouser;
						else
							bOk = false;
					}

					// Reached when selections are not allowed, on chart sheets, or when no
					// selection mouser was hit; the clicker mouser is the last candidate.
					if( !bOk )
					{
                        bOk = true;
						if( clickerMouser.hit() )
							mousers[0] = clickerMouser;
						else
							bOk = false;
					}
				}
			}
		}
		return bOk;
	}

    /**
     * A press on a combo box of the sheet (a form control, an auto filter's drop-down) goes to the
     * combo box's own controller, which drops its list down, unless a drag is to draw a shape or
     * carries data (a pivot field) to the drop targets under it.
     */
    private boolean pickComboBoxMouser( com.f1j.mvc.Mouser[] mousers )
    {
        com.f1j.drawing.View dv = (com.f1j.drawing.View)this.view.getOverlay(View.kDrawingOverlay);
        int x = getAdapter().getMouseX(), y = getAdapter().getMouseY();
        // No combo box hit test is made (pane -1) when there is no drawing overlay, a drag source
        // is active, or the drawing controller is in drawing mode, so those presses fall through
        // to the other mousers.
        int iPane = (dv == null || getDragSource() != null || ((com.f1j.drawing.Controller)dv.getController()).isDrawingMode()) ? -1 : dv.getPane(x, y);
        com.f1j.drawing.ShapeView sv = (iPane < 0) ? null : dv.getPainter(iPane, 3).hit(x, y);
        // A null shape or any other shape type fails the instanceof test and yields false; for a
        // combo box its own controller decides and fills mousers.
        return sv instanceof FcComboBoxView && ((FcComboBox.Controller)sv.getController()).pickMouser(mousers);
    }

    /**
     * Controllers take no part in shared copying; both hooks throw UnsupportedOperationException
     * on any call.
     */
    protected Mutable sharedNewInstance( com.f1j.util.CopyInfo copyInfo )
    {
        throw new UnsupportedOperationException();
    }

    protected void sharedCopy( Const from, com.f1j.util.CopyInfo copyInfo )
    { throw new UnsupportedOperationException(); }

    /**
     * Each mouser is created once here, bound to this controller, and pickMouser hands out these
     * same instances on every press.
     */
    public Controller( View vfor )
    {
        super(vfor);

        // Kept in a final field typed as the spreadsheet View, so the many calls below need no
        // cast of getView().
        view = vfor;

        selectMouser = new SelectMouser(this);
        outlineMouser = new OutlineMouser(this);
        clickerMouser = new ClickerMouser(this, false);
        colWidthMouser = new ColWidthMouser(this);
        fillMouser = new FillMouser(this);
        moveMouser = new MoveMouser(this);
        rowHeightMouser = new RowHeightMouser(this);
        scrollMouser = new ScrollMouser(this);
        m_HyperlinkMouser = new HyperlinkMouser(this);
        inCellEditRect = new Rect();
        afActiveCell = new TCell();
        // init sets editInvalid, so the first checkEdit refreshes the edit bar from the active
        // cell.
        init();
    }

    /**
     * Listeners are kept in an array that doubles when full, starting from two slots: the third
     * add copies two entries into a new array of four. The same listener can be added twice and is
     * then notified twice.
     */
    public void addControllerListener( ControllerListener listener )
    {
        if ( listenerCount == listeners.length )
        {
            ControllerListener newlisteners[] = new ControllerListener[listeners.length * 2];
            System.arraycopy(listeners, 0, newlisteners, 0, listenerCount);
            listeners = newlisteners;
        }

        listeners[listenerCount++] = listener;
    }

    /**
     * The counter is raised before the edit ends, so Tab, Enter and startEdit, which save the
     * count before a call and compare it afterwards, can tell that an edit was cancelled while
     * that call ran.
     */
    public void cancelEdit()
    { cancelEditCount++;
        endEdit(false, false); }

// Cancels format-painting mode.
    public void cancelFormatPaint()
    {
        // A null source range is the only mark of the mode; isFormatPaintMode and doFormatPaint
        // test it.
        formatPaintSrcRange = null;
    }

    /**
     * With none of the three low flag bits set this only asks for confirmation and, when the
     * message box returns 4, calls itself with all three bits (7); with any bit outside them it
     * throws. The Delete key passes 6 and 15: 6&7 is nonzero and 6&~7 is zero, so the lock check
     * runs with 15 and every selection area is cleared with flags 6.
     */
    public void editClear( short iFlags, short iCheckMode )
							throws AccessDeniedException, DataConflictException, InvalidArgumentException,
								   F1Exception
	{
		Selection sel = getSheetViewInfo().getSelection();
		if( (iFlags & 7) == 0 )
		{
			Resources res = Resources.getResources(getBook().getGroup(), getAdapter().getUILocale());
			// An empty selection asks nothing and clears nothing.
			if( sel.getAreaCount() != 0 )
			{
				if( view.messageBox(res.getString(Resources.rscConfirmClearSelectedCells), res.getString(Resources.rscCaptionClearSelectedCells), (short) 12) == 4 )
					editClear((short) 7, iCheckMode);
			}
			return;
		}
		else if( (iFlags & ~7) != 0 )
			throw new InvalidArgumentException(InvalidArgumentException.eGeneric);
		// Only the exact value 1, not a combination that includes bit 1, adds 0x4000 to the lock
		// check mode.
		if( iFlags == 1 )
			iCheckMode |= 0x4000;

		// The lock check runs before the loop, so if it throws no area has been cleared yet.
		getAction().checkLocked(iCheckMode);

		// Areas are cleared one by one; an exception from a later area leaves the earlier areas
		// cleared.
		for( int i = 0; i < sel.getAreaCount(); i++ )
			getAction().clearRange(sel.getAreaConst(i), false,
									(short) 0, iFlags, true);
	}

// Ends the edit mode regardless of whether we're making an edit inside the selection or editbar.
    private boolean endSSEdit( boolean bOk, boolean bArrayFormula )
    {
		// Does nothing when no edit is open. For this controller's own edit it restores the sheet,
		// sheet selection and cell selection saved by startEdit and then lets checkEnterValue
		// decide; an edit held in another edit info only loses its current editor. Returns true
		// when no edit is left open.
		if( curEditInfo != null )
        {
			view.invalidateSelection();
			if( curEditInfo == getEditInfo() )
            {
				// Pointing at cells on another sheet while editing switches sheets; the saved
				// sheet is made current again before the value is entered.
				if( sheet() != null &&
					(sheet().getSheetNumber() != getEditInfo().m_nSaveCurSheet ||
					!ObjConst.equals(getBookViewInfo().m_sheetsSelected, getEditInfo().m_saveSheetsSelected)) )
                {
					getBookViewInfo().m_sheetsSelected = ObjConst.clone(getEditInfo().m_saveSheetsSelected);
					// m_bEndEditBusy makes eatSelectionChanged ignore the selection change caused
					// by setSheet, so no reference is inserted while going back.
					getEditInfo().m_bEndEditBusy = true;
					view.setSheet(book().getSheet(getEditInfo().m_nSaveCurSheet));
					getEditInfo().m_bEndEditBusy = false;
				}
				// The pre-edit selection is restored before checkEnterValue, which reads the
				// view's active row and column, so the value goes into the cell where the edit
				// began and not where pointing left the selection.
				getSheetViewInfo().getSelection().silentCopy(getEditInfo().m_saveSelectionDuringEdit,
										getBook().getNullCopyInfo());
				// When checkEnterValue refuses, curEditInfo stays set, the editor stays up and the
				// method returns false.
				if( checkEnterValue(bOk, bArrayFormula) )
                {
					// The view's edit info and curEditInfo are cleared together, then the in-cell
					// editor is removed and focus returns to the view.
					view.setEditInfo(curEditInfo = null);
					getEditInfo().m_bEditing = false;
					getEditInfo().m_curCellEdit = null;
					deleteInCellEdit();
					view.requestFocus();
					invalidateEdit();
				}
			}
			else
				setCurCellEdit(null);
		}
		return (curEditInfo == null);
	}

// This method accepts the edit, if desired, by setting the cell entry
// to the edit control contents, restores the original or next selection,
// and destroys the in-grid edit control.
// If bArrayFormula is True the contents will be entered as an array
// formula, but only if bOk = True.  If not, the bArrayFormula argument
// is ignored.
    public boolean endEdit( boolean bOk, boolean bArrayFormula )
    {
        // Both edits are closed on every call: first any drawing textbox edit, then the cell edit,
        // whose result is returned.
        endEditTextbox(bOk);    //it's safe to call this here!
        return endSSEdit(bOk, bArrayFormula);
    }

    /**
     * Gives the superclass the first chance. A TextArea that gains focus during an edit becomes
     * the current cell editor, and outside an edit the focus is sent back to the view; any other
     * component makes updateEditFocus pass focus to the view's edit info. Always returns true.
     */
    public boolean focusGained( Component comp )
    {
		boolean success = true;
		if( !super.focusGained(comp) )
        {
			if( comp instanceof TextArea )
            {
				if( isEditing() )
                {
					setCurCellEdit((TextArea) comp);
				}
				else
					view.requestFocus();
			}
			else
				updateEditFocus();
		}
		return success;
	}

    /**
     * Created on first use and kept, so every caller shares one Action for this controller.
     */
    public Action getAction()
    {
		if( action != null )
			return action;
		return action = new Action(this);
	}

	// access to the book's property
    public Book getBook()
    { return view.getBook(); }

    public BookViewInfo getBookViewInfo()
    { return view.getBookViewInfo(); }

// Returns the TextArea object which is used to enter data in the cell.
    public TextArea getCurCellEdit()
    { return curEditInfo.m_curCellEdit; }

    /**
     * Each factory builds a sub-controller bound to this controller and to the matching overlay
     * view of the spreadsheet view.
     */
    public com.f1j.drawing.Controller createDrawingController()
    {
        return new com.f1j.drawing.Controller(this, getSSView().getDrawingView());
    }

    public com.f1j.ss.pivot.Controller createPivotRangeController()
    {
        return new com.f1j.ss.pivot.Controller(this, getSSView().getPivotRangeView());
    }

    com.f1j.ss.report.Controller createReportRangeController()
    {
        return new com.f1j.ss.report.Controller(this, getSSView().getReportRangeView());
    }

// Returns the current in-grid selection of the currently active sheet.
    public Selection getSelection()
    { return getSheetViewInfo().getSelection(); }

// This property returns the Sheet object of the sheet that is currently
// being displayed (the active sheet).
    public Sheet getSheet()
    { return view.getSheet(); }

    public SheetImpl getSheetImpl()
    { return view.getSheetImpl(); }

    public SheetViewInfo getSheetViewInfo()
    { return view.getSheetViewInfo(); }

// This method returns the Tab numbers of the first and last sheets
// that are selected.  If multiple areas of sheets are selected that
// are not contiguous, an exception is thrown.
    public void getSingleSheetSelection( int[] iTabArray )
										 throws F1Exception
	{
		int i, nTabs = book().getSheetCount();
		BookViewInfo bvi = getBookViewInfo();
		// Scans for the first selected tab; the throw fires when the last tab is reached
		// unselected.
		for( i = 0; !bvi.isSheetSelected(i); i++ )
			if( i+1 == nTabs )
				ObjConst.throwF1Exception((short) 35);
		int iStart = i;
		// Extends i over the run of consecutive selected tabs.
		for( ; i+1 < nTabs && bvi.isSheetSelected(i+1); i++ );
		// Any selected tab after the run means a non-contiguous selection.
		for( int j = i+1; j < nTabs; j++ )
			if( bvi.isSheetSelected(j) )
				ObjConst.throwF1Exception((short) 35);
		iTabArray[0] = iStart;
		iTabArray[1] = i;
	}

    public View getSSView()
    { return view; }

    public void init()
    {
        editInvalid = true;
    }

    /**
     * Marks the edit bar text stale and asks for a GUI update; checkEdit then reloads it once.
     */
    public void invalidateEdit()
    {
        editInvalid = true;
        view.updateGUILater();
    }

    /**
     * True only when an edit info is attached and reports itself editing.
     */
    public boolean isEditing()
    { return curEditInfo != null && curEditInfo.isEditing(); }

// Indicates whether format-painting mode is on.
    public boolean isFormatPaintMode()
    {
        return (formatPaintSrcRange != null);
    }

    /**
     * True as soon as any selected sheet is protected; the same test as isCurSheetProtected.
     */
    public boolean isSelectedSheetProtected()
    {
        for( int i = 0; i < book().getSheetCount(); ++i )
            if( getBookViewInfo().isSheetSelected(i) && book().getSheet(i).isProtected() )
                return true;

        return false;
    }

    /**
     * True only when every selected sheet allows all bits of the mask; with no selected sheet it
     * is true.
     */
    public boolean isAllowedSheetAction( int iActionMask )
    {
        for( int iSheet = 0; iSheet < book().getSheetCount(); ++iSheet )
            if( getBookViewInfo().isSheetSelected(iSheet) && !book().getSheet(iSheet).isAllowed(iActionMask) )
                return false;

        return true;
    }

    /**
     * The superclass sees every key first. Keys are ignored here while a drawing textbox is edited
     * or Alt is down. Returns true for keys it consumed; an F1Exception from any action is shown
     * by the view and the result stays as set before the throw.
     */
    public boolean keyPressed( Component comp, int keyCode )
    {
        boolean success = super.keyPressed(comp, keyCode);
        if( !success )
        {
										// skip when editing textbox
            if( isEditTextbox() )
                return false;

            // The active pane's painter supplies the visible row list used by Page Up and Page
            // Down.
            Painter activePainter = view.getPainter(view.getActivePane(), 127);
            if( !isAltDown() )
            {
            boolean bEmpty = getSheetViewInfo().getSelection().isEmptySelection();
            boolean bHasAreas = getSheetViewInfo().getSelection().getAreaCount() > 0;
            boolean bAllowSelections = getSheetViewInfo().isAllowSelections();
            boolean bAllowDlg = getSheetViewInfo().isAllowCellTextDlg();
            boolean bAlt = isAltDown();
            boolean bCtrl = isControlDown();
            // Ctrl and Shift only count as modifiers when the selection has areas; otherwise
            // arrows move instead of extending and Ctrl shortcuts act like plain keys.
            boolean bCtrlActive = !bHasAreas ? false : bCtrl;
            boolean bShift = isShiftDown();
            boolean bShiftActive = !bHasAreas ? false : bShift;
            boolean bScroll = isScrollLock();
            // Ctrl+Shift with Tab or Enter enters the text as an array formula and neither
            // advances the active cell nor runs auto fill.
            boolean bCtrlShiftActive = bShiftActive & bCtrlActive;
            // Plain means the raw modifier state, not the area-dependent flags above.
            boolean bPlain = !bAlt && !bCtrl && !bShift;
            Sheet sheet = sheet();
            try
            {
                switch( keyCode )
                {
                    // Both keys leave the switch unhandled instead of reaching the navigation code
                    // in the default case.
                    case java.awt.event.KeyEvent.VK_F7:
                    case java.awt.event.KeyEvent.VK_F12:
                        break;
                    // F2 is reported handled even when nothing happens. In the usual case
                    // startEdit, called inside the condition, opens an ordinary edit; the cell
                    // text dialog follows only if that edit's text contains a line break and the
                    // dialog is allowed.
                    case java.awt.event.KeyEvent.VK_F2:
                        if( bPlain )
                        {
                            success = true;
                            if( !isEditing() && (!bHasAreas && (!bEmpty || !isCurSheetProtected())
                                    || !startEdit(false, true, false, 0, (String) null)
                                    || editInfo.m_curCellEdit.indexOf('\n') < 0) || !bAllowDlg )
                                break;
                            String sCEdit;
                            // The dialog is shown again as long as endEdit refuses the text, for
                            // example after an entry error, with setCheckedText carrying the last
                            // attempt.
                            do
                            {
                            // Show edit cell dialog 
                                sCEdit = getAdapter().editText(
                                    Resources.getResources(getBook().getGroup(), getAdapter().getUILocale()).getString(Resources.rscCaptionCellText),
                                    editInfo.m_curCellEdit.getText(), 6, 50,
                                    editInfo.m_curCellEdit.getSelectionStart(),
                                                         editInfo.m_curCellEdit.getSelectionEnd());
                                // Cancelling the dialog cancels the edit; this break leaves only
                                // the do loop.
                                if( sCEdit == null )
                                {
                                    cancelEdit();
                                    break;
                                }

                                editInfo.m_curCellEdit.setCheckedText(sCEdit);
                            }
                            while( !endEdit(true, false) );
                        }
                        break;
                    case java.awt.event.KeyEvent.VK_F3:
                        if( bPlain && getBookViewInfo().isAllowDesigner() )
                        {
                            success = true;
                            designer(!isControlDown());  // show/hide designer dialog
                        }
                        break;
                    case java.awt.event.KeyEvent.VK_F4:
                        if( bPlain )
                        {
                            success = true;
                            // F4 toggles absolute and relative references only while a formula is
                            // being edited; otherwise the key is still consumed.
                            if( curEditInfo != null && curEditInfo.isEditingFormula() )
                                changeAbsRel();
                        }
                        break;
                    // Without a Ctrl that counts, F6 moves to the next visible pane and Shift
                    // reverses the order. Frozen panes do not cycle.
                    case java.awt.event.KeyEvent.VK_F6:
                        if( !bCtrlActive )
                        {
                            success = true;
                            if( !getSheetViewInfo().m_bFrozen )
                            {
                                int iOldPane = view.getActivePane();
                                int iPane = iOldPane;
                                // Stops on the first visible pane or when the cycle returns to the
                                // start. From pane 0 the forward order is 2, 3, 1 and back to 0.
                                do
                                    iPane = bShiftActive ? s_paneCycleBackward[iPane] : s_paneCycleForward[iPane];
                                while( iPane != iOldPane && !view.isVisiblePane(iPane) );
                                if( iPane != iOldPane )
                                    view.setActivePane(iPane, true);
                            }
                        }
                        break;
                    // Recalculation only runs when any open edit commits; Ctrl+Shift forces a full
                    // recalculation before the normal one.
                    case java.awt.event.KeyEvent.VK_F9:
                        success = true;
                        if( endEdit(true, false) )
                        {
                            if( isControlDown() && isShiftDown() )
                                book().forceRecalc();   // force recalculation
                            book().recalc();
                        }
                        break;
                    // Tab commits the edit and moves sideways, Shift moving back. The auto fill
                    // state is saved before endEdit clears the edit, because saveStateForAutoFill
                    // reads isEditing.
                    case java.awt.event.KeyEvent.VK_TAB:
                        if( !bCtrl )
                        {
                            success = true;
                            // A cancel inside endEdit raises cancelEditCount; the comparison below
                            // then keeps the active cell where it is.
                            int nCancelCount = cancelEditCount;
                            if( !bCtrlShiftActive )
                                saveStateForAutoFill();

                            // With tabs disallowed the key is reported unhandled, though auto fill
                            // is still checked.
                            if( getSheetViewInfo().m_bAllowTabs )
                            {
                                if( endEdit(true, bCtrlShiftActive) )
                                {
                                    if( !bCtrlShiftActive && bHasAreas && bAllowSelections && nCancelCount == cancelEditCount )
                                        advanceActiveCell(true, bShiftActive);
                                }
                            }
                            else
                                success = false;
                            if( !bCtrlShiftActive )
                                checkForAutoFill();
                        }
                        break;
                    case java.awt.event.KeyEvent.VK_ENTER:
                        success = true;
                        // A pending paste takes Enter over: it pastes, wrapped in an undoable edit
                        // when one is wanted, and no edit is ended.
                        if( getAction().canEditPaste() )
                        {
                            UndoableEdit undo = null;
                            if( wantsUndoableEdit() )
                                undo = UndoableEdit.getSheetEdit(view, Resources.rscEditPaste);
                            getAction().editPaste(false);
                            if( undo != null )
                                fireUndoableEdit(undo);
                        }
                        else
                        {
                            // The same sequence as Tab, but advancing down rows instead of across.
                            int nCancelCount = cancelEditCount;
                            if( !bCtrlShiftActive )
                                saveStateForAutoFill();
                            if( endEdit(true, bCtrlShiftActive) )
                            {
                                if( !bCtrlShiftActive && bHasAreas && bAllowSelections && nCancelCount == cancelEditCount )
                                    advanceActiveCell(false, bShiftActive);
                            }
                            if( !bCtrlShiftActive )
                                checkForAutoFill();
                        }
                        break;
                    case java.awt.event.KeyEvent.VK_ESCAPE:
                        if( bPlain )
                        {
                            success = true;
                            // Cut or copy mode is cancelled on its own; a second Escape is then
                            // needed to leave format paint or the edit.
                            if( getAction().isCutOrCopyMode() )
                            {
                                getAction().cancelClipboard();
                                break;
                            }
                            cancelFormatPaint();
                            if( curEditInfo != null )
                                endEdit(false, false);
                        }
                        break;
                    // Delete clears only when no edit is open and no modifier is held; the undo
                    // record is created before editClear and fired after it.
                    case java.awt.event.KeyEvent.VK_DELETE:
                        if( curEditInfo == null && bPlain )
                        {
                            success = true;
                            if( getSheetViewInfo().isAllowDelete() && bHasAreas )
                            {
                                view.showActiveCell();
                                UndoableEdit undo = null;
                                if( wantsUndoableEdit() )
                                    undo = UndoableEdit.getRegionEdit(view, Resources.rscUndoClearRange);
                                editClear((short) 6, (short) 15);
                                if( undo != null )
                                    fireUndoableEdit(undo);
                            }
                        }
                        break;
                    default:
						// arrow keys and such are not editing
                        TCell cur = new TCell(bShiftActive ? getSheetViewInfo().getSelection().m_extent : getSheetViewInfo().getSelection().getActiveCellConst());
                        // Navigation stops here when selections are not allowed or an open edit
                        // keeps arrows for the editor; cur is the extent when Shift extends,
                        // otherwise the active cell.
                        if( !bAllowSelections || curEditInfo != null && !curEditInfo.m_bArrowsExitEditMode )
                            break;
                        success = true;

                        switch( keyCode )
                        {
                            case java.awt.event.KeyEvent.VK_PAGE_DOWN:
                            case java.awt.event.KeyEvent.VK_PAGE_UP:
                                // Ctrl with Page Up or Page Down moves to the nearest sheet with
                                // hidden state 0 in that direction and beeps when there is none.
                                if( bCtrlActive )
                                {
                                    int iLast = sheet().getSheetNumber();
                                    int iTab = iLast;
                                    if( keyCode == java.awt.event.KeyEvent.VK_PAGE_UP )
                                    {
                                        // get previous visible sheet index
                                        for( ; --iTab >= 0; )
                                            if( book().getSheet(iTab).getHiddenState() == 0 )
                                            {
                                                iLast = iTab;
                                                break;
                                            }
                                    }
                                    else
                                    {
						                                       // get next visible sheet index
                                        for( ++iTab; iTab < book().getSheetCount(); ++iTab )
                                            if( book().getSheet(iTab).getHiddenState() == 0 )
                                            {
                                                iLast = iTab;
                                                break;
                                            }
                                    }
                                    if( iLast != sheet().getSheetNumber() )
                                        view.setSheet(book().getSheet(iLast));
                                    else
                                        Debug.beep();
                                }
                                else
                                {
                                    // Without Ctrl the view scrolls a page and, unless Scroll Lock
                                    // is on, the active cell goes to the new first visible row in
                                    // its column.
                                    RCList rl = activePainter.m_rowList;
                                    boolean forward = keyCode == java.awt.event.KeyEvent.VK_PAGE_UP;
                                    int iPrevActiveRow = rl.getFirstRC();
                                    int iType = forward ? 3 : 2;
                                    scroll(!bCtrlActive, iType, 0, true);
                                    if( !bScroll )
                                    {
                                        int iRow = rl.getFirstRC();
                                        // If scrolling left the first row unchanged, the view was
                                        // already at an edge: Page Up goes to the first visible
                                        // row, Page Down to the last. Example: first row 10 before
                                        // and 35 after Page Down gives row 35.
                                        int newRow = iRow == iPrevActiveRow ? (forward ? rl.getFirstRC() : rl.getLastRC()) : iRow;
                                        if( bCtrlActive )
                                            moveActiveCellAbsolute(cur.getRow(), newRow, bShiftActive, false);
                                        else
                                            moveActiveCellAbsolute(newRow, cur.getCol(), bShiftActive, false);
                                    }
                                }
                                break;
                            // Ctrl+Home goes to row and column 0, or to the frozen row and column
                            // when panes are frozen; Home keeps the row and goes to column 0 or
                            // the frozen column.
                            case java.awt.event.KeyEvent.VK_HOME:
                                if( bCtrlActive )
                                    moveActiveCellAbsolute(getSheetViewInfo().m_bFrozen ? getSheetViewInfo().getFrozenRow() : 0, getSheetViewInfo().m_bFrozen ? getSheetViewInfo().getFrozenCol() : 0, bShiftActive, false);
                                else
                                    moveActiveCellAbsolute(cur.getRow(), getSheetViewInfo().m_bFrozen ? getSheetViewInfo().getFrozenCol() : 0, bShiftActive, false);
                                break;
                            case java.awt.event.KeyEvent.VK_END:
                                // Ctrl+End goes to the bottom-right corner of the sheet's active
                                // range; End goes to the row's last column from getLastColForRow,
                                // or column 0 when that is negative.
                                if( bCtrl )
                                {
                                    RangeRef rr = sheet.getActiveRange();
                                    moveActiveCellAbsolute(rr.getRow2(), rr.getCol2(), bShiftActive, false);
                                }
                                else
                                {
                                    int iLast = sheet.getLastColForRow(cur.getRow());
                                    moveActiveCellAbsolute(cur.getRow(), iLast < 0 ? 0 : iLast, bShiftActive, false);
                                }
                                // the End key is reported as not handled
                                success = false;
                                break;
                            case java.awt.event.KeyEvent.VK_UP:
                            case java.awt.event.KeyEvent.VK_DOWN:
                            case java.awt.event.KeyEvent.VK_LEFT:
                            case java.awt.event.KeyEvent.VK_RIGHT:
                            {
                                // With arrows disallowed the key is reported unhandled.
                                if( !getSheetViewInfo().m_bAllowArrows )
                                {
                                    success = false;
                                    break;
                                }

                                int iKey = keyCode;
                                // Scroll Lock scrolls one step instead of moving: vertically for
                                // Up and Down, with type 1 for Up and Left and 0 for the others.
                                if( bScroll )
                                {
                                    boolean bVertical = iKey == java.awt.event.KeyEvent.VK_UP || iKey == java.awt.event.KeyEvent.VK_DOWN;
                                    int iType = iKey == java.awt.event.KeyEvent.VK_UP || iKey == java.awt.event.KeyEvent.VK_LEFT ? 1 : 0;
                                    scroll(bVertical, iType, 0, true);
                                    break;
                                }

                                switch( iKey )
                                {
                                    case java.awt.event.KeyEvent.VK_UP:
                                        // Ctrl+arrow lets getNextEdge move cur to the next edge
                                        // for the given direction code (2 up, 3 down, 0 left, 1
                                        // right) and jumps there; plain arrows move one cell,
                                        // stepping over merged cells.
                                        if( bCtrlActive )
                                        {
                                            ((SheetImpl) sheet).getNextEdge((short) 2, cur);
                                            moveActiveCellAbsolute(cur.getRow(), cur.getCol(), bShiftActive, false);
                                        }
                                        else
                                            moveActiveCellRelative(-1, 0, bShiftActive);
                                        break;
                                    case java.awt.event.KeyEvent.VK_DOWN:
                                        if( bCtrlActive )
                                        {
                                            ((SheetImpl) sheet).getNextEdge((short) 3, cur);
                                            moveActiveCellAbsolute(cur.getRow(), cur.getCol(), bShiftActive, false);
                                        }
                                        else
                                            moveActiveCellRelative(1, 0, bShiftActive);
                                        break;
                                    case java.awt.event.KeyEvent.VK_LEFT:
                                        if( bCtrlActive )
                                        {
                                            ((SheetImpl) sheet).getNextEdge((short) 0, cur);
                                            moveActiveCellAbsolute(cur.getRow(), cur.getCol(), bShiftActive, false);
                                        }
                                        else
                                            moveActiveCellRelative(0, -1, bShiftActive);
                                        break;
                                    case java.awt.event.KeyEvent.VK_RIGHT:
                                        if( bCtrlActive )
                                        {
                                            ((SheetImpl) sheet).getNextEdge((short) 1, cur);
                                            moveActiveCellAbsolute(cur.getRow(), cur.getCol(), bShiftActive, false);
                                        }
                                        else
                                            moveActiveCellRelative(0, 1, bShiftActive);
                                        break;
                                }
                                break;
                            }
                            default:
                                success = false;
                                break;
                        }
                        break;
                }
            }
            catch( F1Exception e )
            {
                // Any F1Exception from an action is shown to the user and not passed on.
                view.showError(e);
            }
            }
        }

        return success;
    }

    /**
     * A typed character either goes into the open cell edit or starts a new edit with the
     * character as its text. Returns true when the character was used.
     */
    public boolean keyTyped( Component comp, char keyChar )
    {
        if( super.keyTyped(comp, keyChar) )
            return true;

		                                          // skip when editing textbox
        if( isEditTextbox() )
            return false;

        // The weight table classifies the character for the start-edit test below.
        WeightTable wt = WeightTable.getWeightTable(getBook().getGroup());

        if( isEditing() )
        {
            // In percent mode a typed '%' just before the trailing '%' steps over it: with text
            // 12% and the caret collapsed at 2, the caret moves to 3 and no second sign is added.
            if( editInfo.m_curCellEdit.isFocus() &&
                editInfo.m_bPercentMode && keyChar == '%' )
            {
                int sel_start = editInfo.m_curCellEdit.getSelectionStart();
                String edit_text = editInfo.m_curCellEdit.getText();
				if (sel_start >= 0 &&
				    sel_start == editInfo.m_curCellEdit.getSelectionEnd() &&
				    sel_start == edit_text.length()-1 &&
				    edit_text.charAt(sel_start) == '%')
				{
                    editInfo.m_curCellEdit.setCaretPosition(sel_start + 1);
					return true;
				}
            }
            // Printable characters (space and above) replace the editor's selection only when the
            // adapter has focus.
            if( getAdapter().isFocus() && keyChar >= ' ' )
            {
                editInfo.m_curCellEdit.replaceSelection(String.valueOf(keyChar));
                return true;
            }
        }
        else if( (isControlDown() == isAltDown() ||
            StringParser.isCellChar(keyChar) &&
            !wt.isLetterOrDigit(wt.getParseWeight(keyChar))) &&
            (keyChar == '\b' || StringParser.isCellChar(keyChar)) )
        {
            // An edit starts only if Ctrl and Alt are both up or both down, or the character is a
            // cell character that is not a letter or digit, and the character is a backspace or a
            // cell character. A backspace starts with empty text.
            String sStart = keyChar == '\b' ? "" : new Character(keyChar).toString();
            // bShouldEdit true makes the typed text replace the cell's entry, and the caret is put
            // after it.
            if( startEdit(true, true, true, keyChar, sStart) && getEditInfo().m_curCellEdit != null )
            {
                editInfo.m_curCellEdit.setCaretPosition(sStart.length());
                return true;
            }
        }

        return false;
    }

    public boolean isEditTextbox()
    {
        // An edit info on the view that is not a cell edit means a drawing textbox is being
        // edited.
        return view.getEditInfo() != null && view.getEditInfo().isCellEdit() == false;
    }

    /**
     * A press on a text area outside an edit starts an edit that loads the cell's entry. The press
     * is reported handled whatever happened.
     */
    public boolean mouseDown( Component comp, int x, int y )
    {
		boolean bOk = super.mouseDown(comp, x, y);
		if( !bOk )
        {
			if( !isEditing() && comp instanceof TextArea )
            {
				startEdit(false, false, false, 0, (String) null);
			}
		}
		return true;
	}

    public void removeControllerListener( ControllerListener listener )
    {
        // Compacts the array in place and removes every occurrence of the listener; slots past the
        // new count are never read.
        int j = 0;
        for( int i = 0; i < listenerCount; i++ )
        {
            if ( listeners[i] != listener )
                listeners[j++] = listeners[i];
        }

        listenerCount = j;
    }

    public void setCurCellEdit( TextArea newarea )
    {
        // Focus is moved to the editor only when setCurrentEditor reports a change and the new
        // editor is not null.
        if( getEditInfo().setCurrentEditor(newarea) )
        {
			if (newarea != null)
				updateCellEditFocus();
        }
    }

// This method enters the in-cell editing mode and returns True if an edit
// is active afterwards.
// If a string is given as an argument, this string becomes the editing
// cell text. If ShouldEdit is set, the edit starts with the given text
// instead of the cell's entry.
    public boolean startEdit( boolean bShouldEdit, boolean bEditCell, boolean bArrExitEdit, int newQuery, String sNewQuery )
    {
        // Starting an edit first cancels any pending cut or copy. When an edit is already open
        // nothing else happens and the result is true.
        getAction().cancelClipboard();
        boolean bIsPercent = false;
        // A given text that is not meant to replace the entry, as auto fill passes it, ends up
        // fully selected, so typing replaces the suggestion.
        boolean bStartPoint = !bShouldEdit && sNewQuery != null;
        if( curEditInfo == null )
        {
            // locked cell, or an empty selection on a protected sheet
			if( isCurCellLocked() || view.getSelection().isEmptySelection() && isCurSheetProtected() )
            {
                // startEditBusy keeps a nested startEdit, set off while the error is shown, from
                // showing it again; a locked cell or a protected empty selection always refuses
                // the edit.
                if( !startEditBusy )
                {
                    startEditBusy = true;
                    if (getSheetViewInfo().isAllowLockedCellsErrMsg() == true)
                        view.showError(new AccessDeniedException(AccessDeniedException.eLockedCells));
                    startEditBusy = false;
                }
                return false;
            }

            // Chart sheets and selections that cannot be shown are refused silently.
            if( view.isChartSheet() || !view.getSelection().isShowableSelection() )
                return false;

            // Stays null when neither an edit bar control nor in-cell editing is available, which
            // ends in a beep below.
            TextArea pCurCellEdit = null;
            getEditInfo().m_bArrowsExitEditMode = bArrExitEdit;

            if( getEditInfo().m_edit != null || getSheetViewInfo().checkAllowInCellEditing() )
            {
            view.showActiveCellWithoutException();

            //-- Use default formatting
            getEditInfo().setDataDefaults(sheet().getBook().getDefaultFont());

            // Without a given text and without replacement the cell's entry is loaded, and an
            // array formula's entry loses its first and last characters. An error reading the
            // entry leaves sEntry null.
            String sEntry = sNewQuery;
            if( sEntry == null && !bShouldEdit )
            {
                try
                {
                    sEntry = view.getActiveCellRange().getEntry();
                    if( sheet().isArrayFormula(view.getActiveRow(), view.getActiveCol()) )
                        sEntry = sEntry.substring(1, sEntry.length() - 1);
                }
                catch( F1Exception e )
                {
                }
            }
            // A missing cell takes its format from getTmpFormat for the same position.
            Cell cell = sheet().getCell(view.getActiveRow(), view.getActiveCol());
            Format fmt = cell != null ? cell.getFormat()
                                              : sheet().getTmpFormat(view.getActiveRow(), view.getActiveCol(), 1);
            // Fill passed to the in-cell editor: 1 unless the format has a fill pattern, then its
            // foreground color.
            byte bFill = 1;
            // cell format is percent ?
            if( bShouldEdit && fmt.getValueFormat().getType() == 5 )
            {
                // Percent mode needs every character of the entry to be a digit or '-', scanned
                // from the end: 12 becomes 12% and keeps the mode, abc stays unchanged and drops
                // it, and an empty or missing entry becomes %.
                bIsPercent = true;
                if( sEntry != null )
                {
                    // the percent sign is only appended to digits and '-'
                    WeightTableBase wt = getBook().getGroup().getWeightTable();
                    int len = sEntry.length();
                    while( bIsPercent && len-- > 0 )
                    {
                        bIsPercent &= wt.isDigit(wt.getParseWeight(sEntry.charAt(len)))
                            || wt.getParseWeight(sEntry.charAt(len)) == '-';
                    }
                    if( bIsPercent )
                        sEntry += '%';
                }
                else
                    sEntry = "%";
            }

            // In report mode 1, a report range with a template under the active cell is stored in
            // the edit info, where eatSelectionChanged uses it to qualify references.
            if( getBook().getReportMode() == 1 )
            {
                DataRange data = getSheet().getDataRangeCollection().find(view.getActiveRow(), view.getActiveCol());
                if( data != null && data.isReportRange() && ((ReportRange) data).hasTemplate() )
                    getEditInfo().setReportRange((ReportRange) data);
            }

            if( sEntry != null )
            {
			    // set data and fill the cell editor
                getEditInfo().setDataText(sEntry);
                // The editor takes the cell's font, wrap, alignment and fill; rich text runs are
                // used in full only when the entry is loaded, while a replacing edit keeps just
                // the first run's font.
                if( fmt != null )
                {
                    getEditInfo().setDataFont(fmt.getFont());
                    if( cell != null && cell.getTextRuns() != null )
                    {
                        if( bShouldEdit )
                            getEditInfo().setDataFont(cell.getTextRuns().getFont(0));
                        else
                        {
                            MFTextRuns rt = new MFTextRuns();
                            rt.copy(cell.getTextRuns());

                            getEditInfo().setDataRuns(rt);
                        }
                    }

                    getEditInfo().setDataWordWrap(fmt.m_bWrap);
					// Horizontal alignment
                    switch( fmt.m_eHAlignment )
                    {
                        // General alignment (0) gives numbers editor alignment 3 and all other
                        // content 1; the remaining codes map 1, 2, 3 straight through and 4, 5, 6
                        // to 2, 3, 2.
                        case 0:
                            if( cell == null )
                                getEditInfo().setDataHorzAlign(1);
                            else if( cell.isNumber() )
                                getEditInfo().setDataHorzAlign(3);
                            else if( cell.isText() )
                                getEditInfo().setDataHorzAlign(1);
                            else
                                getEditInfo().setDataHorzAlign(1);
                            break;
                        case 1:
                            getEditInfo().setDataHorzAlign(1);
                            break;
                        case 2:
                            getEditInfo().setDataHorzAlign(2);
                            break;
                        case 3:
                            getEditInfo().setDataHorzAlign(3);
                            break;
                        case 4:
                            getEditInfo().setDataHorzAlign(2);
                            break;
                        case 5:
                            getEditInfo().setDataHorzAlign(3);
                            break;
                        case 6:
                            getEditInfo().setDataHorzAlign(2);
                            break;
                    }

			        // Vertical alignment
                    switch( fmt.m_eVAlignment )
                    {
                        // Vertical codes 1 and 2 pass through; any other becomes 0.
                        case 1:
                            getEditInfo().setDataVertAlign(1);
                            break;
                        case 2:
                            getEditInfo().setDataVertAlign(2);
                            break;
                        default:
                            getEditInfo().setDataVertAlign(0);
                            break;
                    }

			        // Fill colors
                    if( fmt.m_nFillPattern != 0 )
                        bFill = fmt.m_nFGColor;
                }
            }

            // a formula may only be edited when formulas are allowed
            if( getSheetViewInfo().isAllowFormulas() || (cell == null || !cell.isFormula()) && newQuery != '=' )
            {
                // Listeners may veto the edit by returning true, and a cancel raised while they
                // are notified also aborts it.
                int nCancelCount = cancelEditCount;
                if( notifyStartEdit(getEditInfo().getCharBuffer()) || nCancelCount != cancelEditCount )
                    return false;

                //-- Create the in-cell edit control and transfer the text into it
                createInCellEdit(bFill);
                // The edit bar control is used unless it is missing, or unless bEditCell asks for
                // the cell and an in-cell editor exists.
                if( (pCurCellEdit = getEditInfo().m_edit) == null || bEditCell && getEditInfo().getCellEditor() != null )
                    pCurCellEdit = getEditInfo().getCellEditor();
            }
            }

            // remember current (pre-edit) selection, set active sheet
            if( pCurCellEdit != null )
            {
                // The selection, selected sheets and current sheet are saved so endSSEdit can go
                // back after pointing at other cells or sheets.
                getEditInfo().m_saveSelectionDuringEdit.silentCopy(getSheetViewInfo().getSelection(),
                                                   getBook().getNullCopyInfo());

                getEditInfo().m_saveSheetsSelected = ObjConst.clone(getBookViewInfo().m_sheetsSelected);

                getEditInfo().m_nSaveCurSheet = sheet().getSheetNumber();

                // curEditInfo and the view's edit info are set together; from here on isEditing is
                // true.
                view.setEditInfo(curEditInfo = getEditInfo());
                getEditInfo().m_bEditing = true;

                getEditInfo().m_bPercentMode = bIsPercent;
                // The caret is placed just before the percent sign: for 12% the length is 3, so
                // start and end are both 2.
                if( bIsPercent )
                {
			        // place the caret before the percent char
                    getEditInfo().m_nEditEndSel = getEditInfo().getCharBuffer().getLength() - 1;
                    getEditInfo().m_nEditStartSel = getEditInfo().m_nEditEndSel;
                }
                else
                {
                    // Otherwise the caret goes to the end, or the whole text is selected when
                    // bStartPoint.
                    getEditInfo().m_nEditEndSel = getEditInfo().getCharBuffer().getLength();
                    getEditInfo().m_nEditStartSel = getEditInfo().m_nEditEndSel;
                    // a given start text is selected as a whole
                    if( bStartPoint )
                        getEditInfo().m_nEditStartSel = 0;
                }
                // The start of the last inserted reference is cleared to -1 for the new edit.
                getEditInfo().m_nEditRefStartSel = -1;

                // The editor is positioned over the cell before it becomes current and takes
                // focus.
                moveInCellEdit();
                setCurCellEdit(pCurCellEdit);
                pCurCellEdit.requestFocus();
            }
            else
                Debug.beep();

            // Runs on every path that gets here, also when the edit could not start.
            view.invalidateSelection();
        }
        return curEditInfo != null;
    }

// This method begins format-painting mode.  The selection must contain
// just one area, otherwise an exception is thrown.
    public void startFormatPaint()
        throws F1Exception
    {
        Selection sel = getSheetViewInfo().getSelection();
        // Zero or several areas throw; only one source rectangle can be stored.
        if( sel.getAreaCount() != 1 )
            ObjConst.throwF1Exception((short) 14);

        // The source is kept as a new TArea built from the single area; non-null now means format
        // paint mode.
        formatPaintSrcRange = new TArea(sel.getAreaConst(0));
        // Notifies the view so the display follows the mode.
        view.notifyViewUpdate();
    }

    public void textValueChanged( TextArea obj )
    {
    }

// Returns the upper-left position of the current selection on the screen,
// starting below and right of the fixed headers.
    Point getSelectionOffset()
    {
        // With no areas the result is the point just past the fixed headers; otherwise it is the
        // smallest left and the smallest top over all area rectangles in the active pane, which
        // may come from different areas.
        Painter activePainter = view.getPainter(view.getActivePane(), 127);
        Selection sel = view.getSheetViewInfo().getSelection();

        Point pt = new Point(activePainter.m_colList.m_nFixedHdrPos + 1,
                             activePainter.m_rowList.m_nFixedHdrPos + 1);
        boolean any = false;
        Rect rr = new Rect();
        for( int i = 0; i < sel.getAreaCount(); i++ )
        {
            TAreaConst ta = sel.getAreaConst(i);
            activePainter.rangeToPos(ta.getRow1(), ta.getCol1(), ta.getRow2(), ta.getCol2(), rr, true, true);
            if( !any )
            {
                pt.x = rr.left;
                pt.y = rr.top;
                any = true;
            }
            else
            {
                if( rr.left < pt.x )
                    pt.x = rr.left;
                if( rr.top < pt.y )
                    pt.y = rr.top;
            }
        }
        return pt;
    }

    /**
     * Holds listenerCount live entries; addControllerListener grows it by doubling.
     */
    private ControllerListener listeners[] = new ControllerListener[2];
    private int listenerCount;

    /**
     * The first listener returning true stops the loop; startEdit reads true as a veto.
     */
    boolean notifyStartEdit( CharBuffer charbuf )
    {
        for( int i = 0; i < listenerCount; i++ )
            if ( listeners[i].startEdit(charbuf, false) )
                return true;
        return false;
    }

    /**
     * The first listener returning true stops the loop; checkEnterValue then keeps the edit open.
     */
    boolean notifyEndEdit( CharBuffer charbuf )
    {
        for( int i = 0; i < listenerCount; i++ )
            if ( listeners[i].endEdit(charbuf, false) )
                return true;
        return false;
    }

    /**
     * Walks from the most recently added listener back and stops at the first that handles the
     * click.
     */
    void notifyHyperlinkClicked( String safe, int area )
    {
        for( int i = listenerCount - 1; i >= 0; i-- )
            if ( listeners[i].hyperlinkClicked(safe, area) )
                return;
    }

    /**
     * Every listener is told, with no way to stop the loop.
     */
    void notifyCancelEdit()
    {
        for( int i = 0; i < listenerCount; i++ )
            listeners[i].cancelEdit();
    }

    void showError( String msg )
    { getView().showError(msg); }

// Copies src to dst, doubling every double quote.
    private void doubleQuotes( StringParser sp, CharBuffer dst, CharBuffer src )
    {
        // Example: ab"c becomes ab""c. The parser's weights decide what counts as a quote, while
        // the characters are copied from src by a separate offset that moves one place per step.
        dst.clear();
        sp.init(src);
        int offset = 0;
        while (sp.getNrCharsLeft() > 0)
        {
            if (sp.getNextWeight() == '\"')
            {
                dst.append(src.charAt(offset));
            }
            dst.append(src.charAt(offset++));
        }
    }

// This returns true if we are actually eating the messages.
    boolean eatSelectionChanged()
    {
		// While a formula is edited, each selection change is written into it at the caret as a
		// reference, replacing the one inserted last if the caret still follows it, and true is
		// returned. A non-formula edit is committed instead, keeping the new selection. With no
		// open edit, or while endSSEdit is switching sheets, any textbox edit is committed.
		boolean bOk = false;
		if( curEditInfo != null && !curEditInfo.m_bEndEditBusy )
        {
			if( curEditInfo.isEditingFormula() )
            {
                String sMoreRef = null;

                Selection ri = getSheetViewInfo().getSelection();
                int icnt = ri.getAreaCount();
                // A single area that is one cell inside a pivot range is written as a pivot data
                // call rather than a plain reference.
                if( icnt == 1 )
                {
                    TAreaConst ta = ri.getAreaConst(0);
                    // The selection's own sheet is used when it names one, otherwise the current
                    // sheet.
                    SheetImpl currentSheet = ri.getSheetCount() != 0 ? ri.getSheet(0) : (SheetImpl) sheet();
                    int iFirstRow = ta.getRow1();
                    int iLastRow = ta.getRow2();
                    int iFirstCol = ta.getCol1();
                    int iLastCol = ta.getCol2();
                    PivotRangeImpl prange = null;
                    if( currentSheet.getPivotRangeCount() > 0 && iFirstRow == iLastRow && iFirstCol == iLastCol )
                        prange = currentSheet.getPivotRange(ta);
                    if( prange != null )
                    {
                        Group g = getBook().getGroup();
		                // get function names
                        if( m_getPivotDataFuncName == null )
                            m_getPivotDataFuncName = ((BookImpl) book()).getCalcEngine().getFunctionName(g.getBasicLocaleInfo().m_lcidUI, (short) 358);
                        // The function names are looked up once in the UI locale and cached in
                        // fields for later calls.
                        if( m_dateFuncName == null )
                            m_dateFuncName = ((BookImpl) book()).getCalcEngine().getFunctionName(g.getBasicLocaleInfo().m_lcidUI, (short) 65);
                        if( m_timeFuncName == null )
                            m_timeFuncName = ((BookImpl) book()).getCalcEngine().getFunctionName(g.getBasicLocaleInfo().m_lcidUI, (short) 66);
		                // init name source
                        BuilderNameSource bns = prange.getBuilderNameSource();
                        // For a single cell, iFirstRow and iLastCol are the selected cell.
                        bns.init(iFirstRow, iLastCol);
		                // get necessary objects
                        CharBuffer name = bns.getSummaryName();
                        int nameCount = bns.getNameCount();
                        StringParser sp = g.getStringParser();
                        try
                        {
                            if( name != null && m_getPivotDataFuncName != null && m_dateFuncName != null && m_timeFuncName != null )
                            {
                                // A bad reference or more than 14 field names gives an error token
                                // instead of a call.
                                if( !bns.isBadRef() && nameCount <= 14 )
                                {
		                            // getpivotdata part
                                    String head = m_getPivotDataFuncName + '(';
                                    // The call is built from the function name, the quoted summary
                                    // name and the top-left cell of the pivot range, then a quoted
                                    // field name and its item for each field, and a closing
                                    // parenthesis.
                                    CharBuffer cbTmp = new CharBuffer();

		                            // pivot range part
                                    TArea bounds = prange.getBounds();
                                    // The pivot reference is unqualified when the edit is on this
                                    // sheet, qualified by sheet otherwise, and prefixed with the
                                    // book name in brackets when the edit belongs to another book.
                                    if( curEditInfo.getView().getSheet() == sheet() )
                                        Helpers.formatArea(bounds.getRow1(), bounds.getCol1(), bounds.getRow1(), bounds.getCol1(), true, true, true, true, false, cbTmp);
                                    else
                                    {
                                        Helpers.formatArea(sheet(), bounds.getRow1(), bounds.getCol1(), bounds.getRow1(), bounds.getCol1(), true, true, true, true, false, cbTmp);
                                        if( curEditInfo.getView().getBook() != book() )
                                        {
                                            // Inserting at position 0 in reverse order leaves
                                            // bracket, name and bracket in reading order in front.
                                            cbTmp.insert(']', 0);
                                            cbTmp.insert(book().getName(), 0);
                                            cbTmp.insert('[', 0);
                                        }
                                    }

		                            // summary name part
                                    CharBuffer realCbTmp = new CharBuffer();
                                    doubleQuotes(sp, realCbTmp, name);
                                    head += '\"' + realCbTmp.toString() + "\", " + cbTmp.toString();

		                            // separate rest names
                                    for( int i = 0; i < nameCount; ++i )
                                    {
		                                // field name
                                        doubleQuotes(sp, cbTmp, bns.getFieldName(i));
                                        head += ",\"" + cbTmp.toString() + "\",";
		                                // item name
                                        Value val = bns.getItemValue(i);
                                        // An empty or missing item value adds nothing after the
                                        // field's comma.
                                        if( val != null && !val.isEmpty() )
                                        {
                                            // Text items are quoted with inner quotes doubled;
                                            // logical, error and non-date numbers are appended in
                                            // locale form; date-time numbers become date and time
                                            // calls.
                                            if( val.isText() )
                                            {
                                                realCbTmp.clear();
                                                val.getText(cbTmp, g);
                                                doubleQuotes(sp, realCbTmp, cbTmp);
                                                head += '\"' + realCbTmp.toString() + '\"';
                                            }
                                            else if( val.isLogical() || val.isError() || val.isNumber() && !bns.isDateTime(i) )
                                            {
                                                cbTmp.clear();
                                                val.appendValue(cbTmp, g, g.getBasicLocaleInfo());
                                                head += cbTmp;
                                            }
                                            else
                                            {
                                                // The whole part, when at least 1, becomes a date
                                                // call from year, month and day, and a fraction
                                                // becomes a time call from hour, minute and second,
                                                // joined by '+' when both exist: 3.0 gives only the
                                                // date call, 0.25 only the time call.
                                                DateTime dt = new DateTime(val.m_nNumber);
                                                dt.numberToDateTime(0);
                                                if( val.m_nNumber >= 1.0 )
                                                {
		                                            // append date
                                                    String datePart = head + m_dateFuncName + '(';
                                                    cbTmp.clear();
                                                    g.append(dt.m_nYear, cbTmp, g.getBasicLocaleInfo().m_ctDecimalSeparator);
                                                    cbTmp.append(',');
                                                    g.append(dt.m_nMonth, cbTmp, g.getBasicLocaleInfo().m_ctDecimalSeparator);
                                                    cbTmp.append(',');
                                                    g.append(dt.m_nDay, cbTmp, g.getBasicLocaleInfo().m_ctDecimalSeparator);
                                                    head = datePart + cbTmp.toString() + ')';
                                                    if( (val.m_nNumber % 1) > 0.0 )
                                                        head += '+';
                                                }
                                                if( (val.m_nNumber % 1) > 0.0 )
                                                {
		                                            // append time
                                                    String timePart = head + m_timeFuncName + '(';
                                                    cbTmp.clear();
                                                    g.append(dt.m_nHour, cbTmp, g.getBasicLocaleInfo().m_ctDecimalSeparator);
                                                    cbTmp.append(',');
                                                    g.append(dt.m_nMinute, cbTmp, g.getBasicLocaleInfo().m_ctDecimalSeparator);
                                                    cbTmp.append(',');
                                                    g.append(dt.m_nSecond, cbTmp, g.getBasicLocaleInfo().m_ctDecimalSeparator);
                                                    head = timePart + cbTmp.toString() + ')';
                                                }
                                            }
                                        }
                                    }
	                                // make final string
                                    sMoreRef = head + ')';
                                }
                                else
		                            // ambiguity
                                    sMoreRef = Value.getValueErrorToken((short) 4, g, g.getUILocale()).toString();
                            }
                        }
                        finally
                        {
                            // The string parser taken from the group is given back on every path,
                            // including exceptions.
                            g.release(sp);
                        }
                    }
                }
                                            // not a pivot cell edit, regular reference
                if( sMoreRef == null )
                {
                    String sMoreRef2 = null;

                    // The report range test uses only the first area's top-left cell.
                    if( icnt > 0 )
                    {
                        TAreaConst ta = ri.getAreaConst(0);
                        int iFirstRow = ta.getRow1();
                        int iFirstCol = ta.getCol1();

                        ReportRange rrng = curEditInfo.getReportRange();
                        // Compared with the group of the cell where the edit began, a different
                        // group adds that group's name to the reference, unless the clicked cell's
                        // grouping level is outer to the other.
                        if( rrng != null && rrng.intersects(iFirstRow, iFirstCol) )
                        {
                            TAreaConst ta2 = curEditInfo.m_saveSelectionDuringEdit.getAreaConst(0);
                            int iFirstRow2 = ta2.getRow1();
                            int iFirstCol2 = ta2.getCol1();
                            String sGroupName1 = rrng.getGroupName(iFirstRow, iFirstCol);
                            String sGroupName2 = rrng.getGroupName(iFirstRow2, iFirstCol2);
                            // different groups, ref is required
                            if( !sGroupName1.equals(sGroupName2) )
                            {
                                boolean bAbs1 = rrng.getGroupingLevel(iFirstRow, iFirstCol)
                                    .isOuterTo(rrng.getGroupingLevel(iFirstRow2, iFirstCol2));
                                sMoreRef2 = bAbs1 ? null : sGroupName2;
                                if( sMoreRef2 != null && sMoreRef2.length() > 0 )
                                {
                                    // The name is quoted unless its first character is a valid
                                    // name start and every later one a valid name character; the
                                    // loop stops at the first invalid one.
                                    char[] cName = sMoreRef2.toCharArray();
                                    WeightTable wt = getView().getGroup().getWeightTable();
                                    CalcEngine ce = ((BookImpl)getBook()).getCalcEngine();
                                    short[] nWeights = wt.getParseWeights(cName);
                                    boolean isNotAbsName = !ce.isValidNameFirstChar(wt, nWeights[0]);
                                    for( int i = 1;
                                         i < nWeights.length && !isNotAbsName;
                                         isNotAbsName = !ce.isValidNameChar(wt, nWeights[i]), i++ );
                                    // names that are not valid identifiers are quoted
                                    if( isNotAbsName )
                                        sMoreRef2 = "\'" + sMoreRef2 + "\'";
                                }
                            }
                        }
                    }
                    // merged cell
                    if( sMoreRef2 == null && icnt == 1 )
                    {
                        TAreaConst ta0 = ri.getAreaConst(0);
                        int iFirstRow0 = ta0.getRow1();
                        int iFirstCol0 = ta0.getCol1();
                        Cell cell0 = sheet().getCell(iFirstRow0, iFirstCol0);
                        // A selection equal to a whole merged area is written as its top-left cell
                        // alone.
                        if( cell0 != null && cell0.m_format.m_bMergeCells && sheet().getMergedCell(iFirstRow0, iFirstCol0).equals(ta0) )
                        {
                            m_tmpBuf.clear();
                            Helpers.formatRCNr(iFirstRow0, iFirstCol0, false, false, m_tmpBuf);
                            sMoreRef = m_tmpBuf.toString();
                        }
                    }
                    // Otherwise the areas are written as text, carrying the group name when one
                    // was found.
                    if( sMoreRef == null )
                        sMoreRef = ri.areasToText(getBook().getGroup().getBasicLocaleInfo(), sMoreRef2).toString();
                }
                // rngLen counts every character inserted from here on, so the reference's bounds
                // can be recorded at the end.
                int rngLen = sMoreRef.length();
                int key = curEditInfo.m_curCellEdit.getSelectionStart();
                int keyEnd = curEditInfo.m_curCellEdit.getSelectionEnd();

                // The insertion point never stays before the first character: a start of 0 moves
                // to 1, with the end raised to 1 if needed.
                if( key < 1 )
                {
                    if( keyEnd < 1 )
                        keyEnd = 1;
                    curEditInfo.m_curCellEdit.select(key = 1, keyEnd);
                }

                // When the caret sits right after the last inserted reference, that reference is
                // selected and replaced: with =SUM(A1, A1 spanning 5 to 7 and the caret at 7, a
                // click on B2 gives =SUM(B2.
                if( key == keyEnd && key == curEditInfo.m_nEditRefEndSel )
                    curEditInfo.m_curCellEdit.select(curEditInfo.m_nEditRefStartSel, curEditInfo.m_nEditRefEndSel);

                String sNewBook = null;
                // A reference into another book gets [name] in front, adding the name length plus
                // 2 to rngLen.
                if( curEditInfo.getView().getBook() != book() )
                {
                    sNewBook = book().getName();

                    rngLen += sNewBook.length() + 2;

				    // prepend the book name to the reference, as in [Book12]A1
                    curEditInfo.m_curCellEdit.replaceSelection("[" + sNewBook + "]");
                }

                // Sheet names are added when the book differs, the sheet changed, or the sheet
                // selection changed since the edit began.
                if( sNewBook != null || sheet().getSheetNumber() != getEditInfo().m_nSaveCurSheet || !ObjConst.equals(getBookViewInfo().m_sheetsSelected, getEditInfo().m_saveSheetsSelected) )
                {
                    int[] tab = new int[2];
                    try
                    {
                        // A non-contiguous sheet selection throws here; the reference is then
                        // inserted without sheet names.
                        getSingleSheetSelection(tab);
                        String sSheetName = book().getSheet(tab[0]).getName();

                        // Each sheet name counts its length plus one, for the '!' or the ':'; for
                        // tabs 0 to 2 the prefix is the first name, ':', the last name and '!'.
                        rngLen += sSheetName.length() + 1;

				        // prepend the sheet name(s) to the reference, as in Sheet1:Sheet3!A1
                        curEditInfo.m_curCellEdit.replaceSelection(sSheetName);

                        if( tab[1] != tab[0] )
                        {
                            sSheetName = book().getSheet(tab[1]).getName();
                            rngLen += sSheetName.length() + 1;

                            curEditInfo.m_curCellEdit.replaceSelection(":" + sSheetName);
                        }
                        curEditInfo.m_curCellEdit.replaceSelection("!");
                    }
                    catch( F1Exception e )
                    {
                    }
                }

                curEditInfo.m_curCellEdit.replaceSelection(sMoreRef);
                curEditInfo.updateData();

                key = curEditInfo.m_curCellEdit.getSelectionEnd();
                // Start and end of the inserted text are stored for the next selection change and
                // for F4.
                curEditInfo.m_nEditRefStartSel = key - rngLen;
                curEditInfo.m_nEditRefEndSel = key;

                bOk = true;
            }
            else
            {
                // A non-formula edit is committed; since endSSEdit restores the pre-edit
                // selection, the clone of the new one is put back into the active pane's slot
                // afterwards.
                Selection sel = getSheetViewInfo().getSelection().clone(getSheetViewInfo());
                if( endEdit(true, false) )
                    getSheetViewInfo().m_selection[getSheetViewInfo().m_nPane] = sel;
            }
        }
        else
            endEditTextbox(true);
		// bOk is true only after a reference was inserted.
		return bOk;
	}

// permform the format paint.  We assume the preconditions are satisfied.
    void doFormatPaint( boolean bHugePrompt )
						throws AccessDeniedException, CanceledException, DataConflictException, InvalidArgumentException,
							   SelectionException, F1Exception
	{
		if( !(getSheet() instanceof SheetImpl) )
			return;
		// Returns quietly outside format paint mode.
		if( formatPaintSrcRange == null )
			return;
        TArea rtSrc = formatPaintSrcRange;
        // The mode ends before any check, so a failed or declined paint also leaves it.
        formatPaintSrcRange = null;
        Selection ri = getSheetViewInfo().getSelection();
        if( ri.getAreaCount() != 1 )
            throw new SelectionException(SelectionException.eOnlyOneArea);
        TArea rtDst = new TArea(ri.getAreaConst(0));
        TArea rtInt = new TArea();
        // Source and destination may not overlap; the user is told and the paint is cancelled.
        if( rtInt.intersect(rtDst, rtSrc) )
        {
            showError(Resources.getResources(getBook().getGroup(), getAdapter().getUILocale()).getString(Resources.rscCopyFormatsOverlappingRanges));
            throw new CanceledException();
        }
        Action action = getAction();

        // Cells to touch are counted over all selected sheets: 2 sheets with a 10-by-20 range give
        // 400.
        int iCntCells = view.getNrSheetsSelected() * rtDst.getNrRows() * rtDst.getNrCols();

		// Check the destination for protected cells
        action.checkLocked(rtDst.getRow1(), rtDst.getCol1(),
									rtDst.getRow2(), rtDst.getCol2(), (short) 45);
        action.checkAllowedSheetAction(4);

        // For 100 or more cells, with prompting wanted, the cells that already exist are counted
        // per sheet; more than 100 new ones need confirmation, and a return of 2 stops. With 400
        // cells and 250 existing, the 150 new cells trigger the prompt.
        if( iCntCells >= 100 && bHugePrompt )
        {
            int iCntReal = 0;
            action.start();
            while( action.getNext() )
            {
                SheetImpl sh = (SheetImpl) action.getSheet();
                BookIterator bi = new BookIterator(sh, rtDst);
                if( bi.getFirst() )
                {
                    do
                        iCntReal++;
                    while( bi.getNext() );
                }
            }
            if( iCntCells - iCntReal > 100 )
            {
                Resources res = Resources.getResources(getBook().getGroup(), getAdapter().getUILocale());

                if( view.messageBox(res.formatString(Resources.rscCopyingFormatsNewCells, Integer.toString(iCntCells - iCntReal)),
                    res.getString(Resources.rscCaptionFormatPainter), (short) 3) == 2 )
                    return;
            }
        }

        // The undo record is taken before the copy and fired after it.
        UndoableEdit rangeEdit = null;
        boolean b = wantsUndoableEdit();
        if( b )
            rangeEdit = UndoableEdit.getRegionEdit(view, Resources.rscUndoFormatCells);

		// Copy attributes from source to destination.
        action.copyRange(rtDst, rtSrc, (short) 0, false, (short) 4);

		if( rangeEdit != null )
        {
			fireUndoableEdit(rangeEdit);
		}
	}

    TextArea getEdit()
    { return getEditInfo().m_edit; }

    /**
     * Moves this controller's listening from the old edit bar control to the new one, drops any
     * open edit without committing, and then stores the new control.
     */
    void setEdit( TextArea new_val )
    {
        TextArea o_val = getEdit();
        if( o_val != new_val )
        {
			if (o_val != null)
				o_val.removeListener(this);
            if( new_val == null )
                getAdapter().removeListeners(o_val);
            else
            {
                getAdapter().addListeners(new_val);
				new_val.addListener(this);
            }
            endEdit(false, false);
            getEditInfo().m_edit = new_val;
        }
    }

    /**
     * Created on first use; curEditInfo points at this object while this controller's own edit is
     * open.
     */
    CellEditInfo getEditInfo()
    {
        if( editInfo == null )
            editInfo = new CellEditInfo(this);

        return editInfo;
    }

    /**
     * Snapshot taken before an edit is committed, since committing clears the state read here;
     * auto fill is considered only if an edit was open and auto fill is allowed.
     */
    void saveStateForAutoFill()
    {
        afArrowsExitEditMode = getEditInfo().m_bArrowsExitEditMode;
        afCurCellEditWasSSEdit = getEditInfo().wasEditBarEdit();
        afDoAutoFill = getSheetViewInfo().isAllowAutoFill() && isEditing();
        afActiveCell.copy(getSheetViewInfo().getSelection().getActiveCellConst());
    }

    /**
     * Runs only when the active cell moved exactly one cell down or right from the saved one.
     * Example: saved (4,2) and now (5,2) differ by (1,0), so the filler is asked with row 4 and
     * column 0, and a match opens an edit with its item as text.
     */
    void checkForAutoFill()
        throws F1Exception
    {
		if( !afDoAutoFill )
			return;

// Look to see if the active cell has moved down or to the right by 1 cell

        TCell newActiveCell = new TCell(getSheetViewInfo().getSelection().getActiveCellConst());
        newActiveCell.subtract(afActiveCell);
				if( (newActiveCell.getRow() == 1 && newActiveCell.getCol() == 0) ||
					newActiveCell.getCol() == 1              && newActiveCell.getRow() == 0 )
        {
// Look for an autofill
            com.f1j.util.Items[] fillItems = new com.f1j.util.Items[1];
            int[] fillIndex = new int[1];
            if( !book().getAutoFiller().lookForAutoFill(sheet(), afActiveCell.getRow(), afActiveCell.getCol(), fillItems, fillIndex, null, newActiveCell.getRow() != 0 ? afActiveCell.getRow() : 0, newActiveCell.getCol() != 0 ? afActiveCell.getCol() : 0) )
				return;
            String text = fillItems[0].getItem(fillIndex[0]);
            // The suggested text is selected whole; the cell editor is asked for unless the edit
            // was made in the edit bar.
            startEdit(false, !afCurCellEditWasSSEdit, afArrowsExitEditMode, 0, text);
        }
    }

    /**
     * Scratch buffer reused by updateEdit and eatSelectionChanged.
     */
    CharBuffer m_tmpBuf = new CharBuffer();

    transient Action action;
    final transient View view;
    transient com.f1j.mvc.Mouser getFocusMouser;
    transient com.f1j.mvc.Mouser rowHeightMouser;
    transient com.f1j.mvc.Mouser colWidthMouser;
    transient com.f1j.mvc.Mouser fillMouser;
    transient com.f1j.mvc.Mouser moveMouser;
    transient com.f1j.mvc.Mouser selectMouser;
    transient com.f1j.mvc.Mouser outlineMouser;
    transient com.f1j.mvc.Mouser clickerMouser;
    transient com.f1j.mvc.Mouser scrollMouser;
    transient com.f1j.mvc.Mouser m_HyperlinkMouser;

    /**
     * Scratch rectangle shared by moveInCellEdit and sizeTextArea.
     */
    transient Rect inCellEditRect;
    transient TArea formatPaintSrcRange;
    transient TCell afActiveCell;
    /**
     * Set by init and invalidateEdit, cleared by checkEdit after the refresh.
     */
    transient boolean editInvalid;
    transient CellEditInfo editInfo;
    /**
     * Null when no cell edit is open; compared with getEditInfo() to tell this controller's edit
     * from another.
     */
    transient CellEditInfo curEditInfo;
    transient boolean afArrowsExitEditMode;
    transient boolean afCurCellEditWasSSEdit;
    transient boolean afDoAutoFill;
    /**
     * Raised on each cancel; code that must know whether a nested call cancelled compares it with
     * a saved value.
     */
    transient int cancelEditCount;
    /**
     * Guard set while startEdit shows the locked-cell error.
     */
    transient boolean startEditBusy;
    private transient String m_getPivotDataFuncName;
    private transient String m_dateFuncName;
    private transient String m_timeFuncName;

    void updateEdit()
    {
		// If there's any kind of edit control showing, update its value
		// (if that control has not been instantiated, there's nothing
		// to update)
		if( editInfo != null && editInfo.m_edit != null )
        {
			try
            {
				// Only outside an edit does the edit bar follow the active cell; its text is
				// replaced only when it differs, with the caret put at the start. A failing entry
				// read leaves it unchanged.
				if( curEditInfo == null )
                {
                    m_tmpBuf.init((view.getActiveCellRange().getEntry()));
                    if( !m_tmpBuf.equals(editInfo.m_edit.getText()) )
                    {
                        editInfo.m_edit.setCheckedText(m_tmpBuf.toString());
                        editInfo.m_edit.select(0, 0);
                    }
                }
			}
            catch( F1Exception e )
            {
            }
		}
    }

    /**
     * Refreshes at most once per invalidation.
     */
    void checkEdit()
    {
        if( editInvalid )
        {
            updateEdit();
            editInvalid = false;
        }
    }

    /**
     * Moves the active cell within the selection and scrolls it into view.
     */
    void advanceActiveCell( boolean bAcrossRows, boolean bAdvBack )
    {
		getSheetViewInfo().getSelection().advanceActiveCell(bAcrossRows, bAdvBack);
        view.showActiveCell();
	}

// This method switches the reference at the edit selection between
// its absolute and relative forms.
	void changeAbsRel()
	{
		// If the caret sits right after the reference inserted last, that reference is selected
		// first, so F4 right after pointing acts on it.
		int iSelStart = curEditInfo.m_curCellEdit.getSelectionStart();
		int iSelEnd = curEditInfo.m_curCellEdit.getSelectionEnd();
		if( iSelStart == iSelEnd && iSelStart == curEditInfo.m_nEditRefEndSel )
			curEditInfo.m_curCellEdit.select(iSelStart = curEditInfo.m_nEditRefStartSel,
				iSelEnd = curEditInfo.m_nEditRefEndSel);
		StringParser sp = new StringParser(getAdapter().getGroup());
		sp.init(curEditInfo.getCharBuffer().m_chars, iSelStart, iSelEnd);
		// Scans back from the end of the selection for the last '!' so only the part after a sheet
		// prefix is parsed.
		int i = sp.m_nLength;
		// skip a sheet name prefix
		while( --i > sp.m_nNext )
           if( sp.m_chars[i] == '!' )
		    {
                sp.m_nNext = i + 1;
                break;
            }
		AreaParser ap = new AreaParser();
		// The selection must parse as exactly one cell or area with nothing left over, otherwise
		// the key beeps.
		if( ap.cvtArea(sp, true) && sp.atEnd() )
		{
			CharBuffer cb = new CharBuffer();
			i = 0;
			boolean rflag = false;
			boolean cflag = false;
			while( true )
			{
                int row = ap.m_rows[i];
                int col = ap.m_cols[i];
                // Flag 1 sets both the row and column flags, 2 the row flag, 3 the column flag,
                // and any other neither; formatRCNr receives their negations.
                switch ( ap.m_rcNrFlags[i] )
				{
                    case 1:
						rflag = true;
						cflag = true;
						break;
                    case 2:
						rflag = true;
						break;
                    case 3:
						cflag = true;
						break;
                }
				cb.append(book().formatRCNr(row, col, !rflag, !cflag));
				// One corner is written for a cell and two for an area, joined by ':'.
				if( ++i == (ap.m_bGotArea ? 2 : 1) )
					break;
				cb.append(':');
			}
			curEditInfo.m_curCellEdit.replaceSelection(cb.toString());
            curEditInfo.updateData();
			iSelEnd = curEditInfo.m_curCellEdit.getSelectionEnd();
			// The new text's bounds are stored, so repeated F4 presses keep acting on the same
			// reference.
			curEditInfo.m_nEditRefStartSel = iSelEnd - cb.getLength();
			curEditInfo.m_nEditRefEndSel = iSelEnd;
		}
		else
			Debug.beep();
	}

    void designer( boolean bState )
    {
    }

    /**
     * Moves the active cell, or the extent when bDrag, toward the target. With frozen panes bit 0
     * of the pane flips when the row crosses the frozen row and bit 1 when the column crosses the
     * frozen column: from pane 0 with frozen row 5, target row 3 gives pane 1.
     */
    void moveActiveCellAbsolute( int row, int col, boolean bDrag, boolean bShowCell )
    {
        SheetViewInfo svi = getSheetViewInfo();
        int iPane = svi.m_nPane;
        if( svi.m_bFrozen )
        {
            if( (iPane & 1) == 0 ? row < svi.getFrozenRow() : row >= svi.getFrozenRow() )
                iPane ^= 1;
            if( (iPane & 2) == 0 ? col < svi.getFrozenCol() : col >= svi.getFrozenCol() )
                iPane ^= 2;
            // The active pane changes only when not dragging.
            if( !bDrag && iPane != svi.m_nPane )
                view.setActivePane(iPane);
        }

        TCell tc = bDrag ? svi.getSelection().m_extent : svi.getSelection().m_activeAnchor;
        Painter panePainter = painter(iPane, 35);
        // findVisibleRC gets the current position and the target and returns the row or column
        // actually used.
        int r1 = panePainter.m_rowList.findVisibleRC(tc.getRow(), row);
        int c1 = panePainter.m_colList.findVisibleRC(tc.getCol(), col);
        // When setSelection returns false, advanceActiveCell is used instead: across rows if the
        // column changed, backward if the move went up or left.
        if( bDrag )
            moveCurExtent(r1, c1, bShowCell);
        else
            if( !view.setSelection(r1, c1, r1, c1, r1, c1, r1, c1, bShowCell) )
                advanceActiveCell(c1 != tc.m_nCol, r1 < tc.m_nRow || c1 < tc.m_nCol);
    }

    void moveCurExtent( int row, int col, boolean bShowCell )
    {
        moveCurExtent(row, col, bShowCell ? -1 : view.getActivePane());
    }

    /**
     * The selection is extended only when the extent moved; showCell runs unless the pane is
     * negative, using the moved coordinate and the active one for the other.
     */
    void moveCurExtent( int row, int col, int iPane )
    {
        Selection ri = getSheetViewInfo().getSelection();
        boolean xMoved = ri.getExtentRow() != row;
        boolean yMoved = ri.getExtentCol() != col;
        if( xMoved | yMoved )
        {
            ri.extend(row, col);
			if( iPane >= 0 )
			{
				view.showCell(iPane, xMoved ? row : ri.getActiveRow(),
								yMoved ? col : ri.getActiveCol());
			}
			view.invalidateSelection();
		}
	}

    /**
     * Moves by a row and column delta, stepping over the rest of any merged area the start cell
     * belongs to, and then checks for auto fill.
     */
    void moveActiveCellRelative( int drow, int dcol, boolean bDrag )
        throws F1Exception
    {
        // The auto fill snapshot is taken here because checkForAutoFill runs after the move.
        saveStateForAutoFill();
        TCell tc = bDrag ? getSheetViewInfo().getSelection().m_extent :
                                getSheetViewInfo().getSelection().m_activeAnchor;
        int r1 = tc.getRow() + drow;
        int c1 = tc.getCol() + dcol;
		// skip merged cells
        if( getSheet() instanceof SheetImpl )
        {
            SheetImpl sheet = (SheetImpl) getSheet();
            TArea mta = sheet.getMergedCell(tc.getRow(), tc.getCol());
            if( mta != null )
            { 
			// Example: starting in a merged area over columns 1 to 3 of a row and moving right,
			// columns 2 and 3 return the same area, so the target becomes column 4. The sheet
			// limits end the loop.
			while( sheet.getMergedCell(r1, c1) == mta )
            {
                r1 += drow;
                c1 += dcol;
                if (r1 < 0 || r1 > SheetImpl.kMaxRow || c1 < 0 || c1 > SheetImpl.kMaxCol)
                    break;
            }
        }
		}
        moveActiveCellAbsolute(r1, c1, bDrag, false);
        checkForAutoFill();
    }

    int getNrSelectedSheets()
    {
		int n = 0;
        for( int sh = book().getSheetCount(); sh-- > 0; )
        {
            if( getBookViewInfo().isSheetSelected(sh) )
				++n;
		}
		return n;
	}

    int[] getSelectedSheets()
    {
		int n = getNrSelectedSheets();
		int[] shIndexes = new int[n];
		for( int sh = 0, i = 0; sh < book().getSheetCount(); sh++ )
			if( getBookViewInfo().isSheetSelected(sh) )
				shIndexes[i++] = sh;
		// Indices come out in ascending order, in an array sized by getNrSelectedSheets.
		return shIndexes;
	}

    public boolean isCurSheetProtected()
    {
        for( int i = 0; i < book().getSheetCount(); i++ )
            if( getBookViewInfo().isSheetSelected(i) && book().getSheet(i).isProtected() )
                return true;
        return false;
    }

    /**
     * The active cell counts as locked if its format is locked on any selected protected sheet;
     * getTmpFormat covers a cell that does not exist yet.
     */
    public boolean isCurCellLocked()
    {
        int r = view.getActiveRow(), c = view.getActiveCol();
		
		for (int i = 0; i < book().getSheetCount(); ++i)
        {
            if( getBookViewInfo().isSheetSelected(i) )
            {
                Sheet sh = book().getSheet(i);
                if( sh.isProtected() )
                {
                    Cell cl = sh.getCell(r, c);
                    if( sh.getTmpFormat(cl, r, c, 0).isLocked() )
                    {
                        return true;
                    }
				}
			}
		}
		return false;
	}

    void scroll( boolean bDown, int iKeyCode, int mouseXPos, boolean bMouseDown )
    {
        view.scroll(bDown, false, iKeyCode, mouseXPos, bMouseDown);
    }

    /**
     * This method scrolls the view according to the mouse wheel rotation.
     *
     * @param rotation the distance and direction the wheel has rotated.  It can be positive or negative.
     * @param bandHeight the amount of rotation that is divided into lines.
     * @param numBands the number of lines per bandHeight.
     */
    public void scrollWheel( int rotation, int bandHeight, int numBands )
    {
	   	// calculate how many lines to scroll
        m_iWheelRotation += rotation;
        m_iOneLine = bandHeight / numBands;

        int iPane = view.getBestAutoScrollPane();
        // Example with a line of 40: a total of -100 scrolls 2 lines with direction argument 0 and
        // keeps -20 for the next call; +100 scrolls 2 lines with argument 1 and keeps 20.
        if( m_iWheelRotation <= -m_iOneLine )
        {
        // The sign is flipped so the same subtraction loop counts lines, then flipped back so the
        // remainder stays negative.
        m_iWheelRotation = -m_iWheelRotation;
        int iScrollLines = 0;
        while( m_iWheelRotation >= m_iOneLine )
        {
            m_iWheelRotation -= m_iOneLine;
            ++iScrollLines;
        }
        m_iWheelRotation = -m_iWheelRotation;
        // The second argument is true when the best auto-scroll pane has bit 0 clear.
        view.scroll(true, (iPane & 1) == 0, 0, 0, true, iScrollLines);
        }
        else if( m_iWheelRotation >= m_iOneLine )
        {
            int iScrollLines = 0;
        while( m_iWheelRotation >= m_iOneLine )
        {
            m_iWheelRotation -= m_iOneLine;
            ++iScrollLines;
        }
		        view.scroll(true, (iPane & 1) == 0, 1, 0, true, iScrollLines);
        }
    }

    /**
     * Builds the in-cell editor once per edit, only when in-cell editing is allowed, linked to the
     * edit bar's cell editor when an edit bar exists. Any failure is swallowed and leaves no
     * in-cell editor.
     */
    void createInCellEdit( int bFill )
    {
        if( getSheetViewInfo().checkAllowInCellEditing() && getEditInfo().getCellEditor() == null )
        {
            try
            {
                MFTextArea oEdit = getEditInfo().createCellEditor(
                    view.m_editBar != null ? view.m_editBar.cellEdit : null, bFill);

                oEdit.setScale(getSheetViewInfo().getScale());
                oEdit.setSizer(this);
                // The editor's native component is added to the view before auto sizing is turned
                // on.
                view.add(oEdit.getNativeComponent(), true, 3);
                oEdit.setAutoSize(true);
			}
            catch( Throwable x )
            {
            }
        }
    }

    /**
     * Places the in-cell editor over the cell where the edit began, covering the whole merged area
     * if any. When the view shows another sheet or rangeToPixels does not return 1, the editor is
     * parked off screen at -1000,-1000; otherwise its rectangle is widened by 2 on each side,
     * grown to the editor's preferred size, and limited to the pane area past the headers.
     */
    void moveInCellEdit()
    {
		if( editInfo == null )
			return;

		MFTextArea oEdit = editInfo.getCellEditor();
        if( oEdit != null )
        {
            oEdit.setScale(getSheetViewInfo().getScale());
            oEdit.setSizer(this);

            int Rmin = 0, Cmin = 0, Rmax = 0, Cmax = 0;
            TCellConst r = editInfo.m_saveSelectionDuringEdit.getActiveCellConst();
            int row1 = r.getRow(), row2 = row1;
            int col1 = r.getCol(), col2 = col1;

			// skip merged cells
            if( getSheet() instanceof SheetImpl )
            {
                SheetImpl sheet = (SheetImpl) getSheet();
                TArea a = sheet.getMergedCell(row1, col1);
                if( a != null )
                {
                    row1 = a.getRow1();
                    col1 = a.getCol1();
                    row2 = a.getRow2();
                    col2 = a.getCol2();
				}
			}
            int iOk = sheet().getSheetNumber() == editInfo.m_nSaveCurSheet ? view.rangeToPixels(row1, col1, row2, col2, inCellEditRect) : 0;
            if( iOk != 1 )
            {
                inCellEditRect.set(-1000, -1000, 0, 0);
			}
			else
			{
				inCellEditRect.inflate(2, 2);

				int d = oEdit.getPreferredSize().height;
				if( inCellEditRect.getHeight() < d )
					inCellEditRect.bottom = inCellEditRect.top + d;
                d = oEdit.getPreferredSize().width;
                if( inCellEditRect.getWidth() < d )
                    inCellEditRect.right = inCellEditRect.left + d;

				oEdit.setMinSize(inCellEditRect.left, inCellEditRect.top, inCellEditRect.right, inCellEditRect.bottom);

				Painter activePainter = view.getPainter(view.getActivePane(), 35);
                Cmin = activePainter.m_colList.m_nFixedHdrPos + 1;
                Rmin = activePainter.m_rowList.m_nFixedHdrPos + 1;
                Cmax = activePainter.m_colList.m_nEndPos + 1;
                Rmax = activePainter.m_rowList.m_nEndPos + 1;

                // The maximum is capped at each list's m_nPos2.
                if( Cmax > activePainter.m_colList.m_nPos2 )
                    Cmax = activePainter.m_colList.m_nPos2;
                if( Rmax > activePainter.m_rowList.m_nPos2 )
                    Rmax = activePainter.m_rowList.m_nPos2;

				oEdit.setMaxSize(Cmin - 2, Rmin - 2, Cmax + 2, Rmax + 2);
            }

            // m_rctSize keeps the bounds given to the editor; getInCellEditRect and sizeTextArea
            // read it.
            m_rctSize.x = inCellEditRect.left;
			m_rctSize.y = inCellEditRect.top;
			m_rctSize.width = inCellEditRect.getWidth();
			m_rctSize.height = inCellEditRect.getHeight();
			oEdit.setBounds(m_rctSize.x, m_rctSize.y, m_rctSize.width, m_rctSize.height);

			view.invalidateSelection();
		}
	}

// Returns the bounds of the in-cell editor, if there is one.
    boolean getInCellEditRect( Rect rcr )
    {
		boolean bOk = false;
		if( editInfo != null && editInfo.getCellEditor() != null )
        {
			// Converts the stored width and height back to right and bottom edges.
			rcr.set(m_rctSize.x, m_rctSize.y, m_rctSize.x + m_rctSize.width, m_rctSize.y + m_rctSize.height);
			bOk = true;
		}
		return bOk;
	}

// Removes the in-cell editor and returns the focus to the view
// if the editor had it.
    void deleteInCellEdit()
    {
		if( editInfo != null )
        {
			MFTextArea oEdit = editInfo.getCellEditor();
			if( oEdit != null )
            {
				// The focus state is read before removal, while the editor is still in the view.
				boolean bFocus = oEdit.isFocus();
				view.remove(oEdit.getNativeComponent(), true);
                editInfo.deleteCellEditor();
                if( bFocus )
                    view.requestFocus();
            }
        }
    }

// This method checks and enters the edited value.
// Return true when the edit may be closed, false to keep editing.
    boolean checkEnterValue( boolean bOk, boolean bArrayFormula )
    {
		// Returns false to keep the edit open after a refused formula, a listener taking the text,
		// a listener ending the edit, or a failed entry. An unmodified or cancelled edit notifies
		// listeners of the cancel and returns true.
		boolean bModified = false;
		TextArea tmpCurCellEditWhilstErrBoxIsShowing;
		UndoableEdit edit;
        int iRow = view.getActiveRow();
        int iCol = view.getActiveCol();
        tmpCurCellEditWhilstErrBoxIsShowing = getEditInfo().m_curCellEdit;
        // When no editor is current but this is the controller's own edit, the edit bar control is
        // used if the edit came from it, otherwise the in-cell editor.
        if( tmpCurCellEditWhilstErrBoxIsShowing == null && curEditInfo == getEditInfo() )
			tmpCurCellEditWhilstErrBoxIsShowing =
				getEditInfo().wasEditBarEdit() && getEditInfo().m_edit != null
					? getEditInfo().m_edit : getEditInfo().getCellEditor();
		// Without any editor there is nothing to enter, so the edit is treated as cancelled.
		if( tmpCurCellEditWhilstErrBoxIsShowing == null )
			   bOk = false;
		if( tmpCurCellEditWhilstErrBoxIsShowing != null && bOk )   //have an edit, and it SHOULD commit
        {
			try
            {
                String sCell = view.getActiveCellRange().getEntry();
                if( sheet().isArrayFormula(iRow, iCol) )
					sCell = sCell.substring(1, sCell.length() - 1);
                // The cell's current entry is loaded into the edit info before isModified is
                // asked; a change in array-ness counts as modified too.
                getEditInfo().setDataText(sCell);
                if( getEditInfo().isModified() || bArrayFormula != sheet().isArrayFormula(iRow, iCol) )
                {
                    bModified = true;
                    curEditInfo.updateData();

					// only formulas can be entered as arrays
					if( !curEditInfo.isEditingFormula() )
						bArrayFormula = false;
					else if( !getSheetViewInfo().isAllowFormulas() )
					{
						// beep and stay in edit mode
                        Debug.beep();
                        // Formulas are refused while the sheet disallows them: beep, arrows stop
                        // ending the edit, and the editor stays current.
                        getEditInfo().m_bArrowsExitEditMode = false;
                        setCurCellEdit(tmpCurCellEditWhilstErrBoxIsShowing);
                        return false;
                    }
                }
            }
            catch( F1Exception e )
            {
            }
        }
        // The editor is detached before the text is entered; the refusing paths below attach it
        // again.
        setCurCellEdit(null);
		CharBuffer charbuf = getEditInfo().getCharBuffer();

        // hidden feature: "getVersion()" entered with Ctrl+Shift shows the version string
        if (charbuf.equals("getVersion()") && isControlDown() && isShiftDown())
        {
            // Counted as a cancel, so Tab and Enter do not advance afterwards.
            cancelEditCount++;
            String s = book().getVersionString();
			view.messageBox(s, (String)null, (short) 1);
            notifyCancelEdit();
        }
        else
        {
		if( bModified )
		{
					edit = null;
					try
                    {
						boolean bHandled = notifyEndEdit(charbuf);
						// A listener may have closed the edit while notified; nothing more is
						// entered then.
						if( curEditInfo == null )
							return false;
						if( bHandled )
						{
							setCurCellEdit(tmpCurCellEditWhilstErrBoxIsShowing);
							return false;
						}
			Action action = getAction();
			if( charbuf.getLength() != 0 )
            {
                MFTextRuns rt = null;

                if( getEditInfo().getCellEditor() != null )
                {
                    rt = getEditInfo().getDataRuns();
                }
                // An array formula fills the first selection area, after which the active cell
                // gets the first run's font when it differs.
                if (bArrayFormula == true)
                {
                            if( wantsUndoableEdit() )
                                edit = UndoableEdit.getRegionEdit(view, Resources.rscUndoEntry);

                            Font font = null;
							if( rt != null && rt.getNumFonts() > 0 )
                    {
                                font = ((BookImpl)book()).newFont(rt.getFont(0));
                    }
								TAreaConst ta = view.getSelection().getAreaConst(0);
					action.enterArrayFormula(view, ta.getRow1(), ta.getCol1(), ta.getRow2(), ta.getCol2(), charbuf);
                            if( font != null )
                            {
                                Cell c = sheet().getCell(iRow, iCol);
					if( c != null && !c.m_format.m_font.equals(font) )
                                {
						c.setFont(font);
                    }
                }
                }
				else
					{
                    MFTextRuns rt2 = null;
							if( rt != null && rt.getNumFonts() > 0 )
                    {
                                rt2 = new MFTextRuns();
                                rt2.copy(rt);
                    }
					// A normal entry goes through setEntry with a new copy of the runs; when the
					// returned flags contain 0x10 the cell's text runs are removed.
					int fmlaFlags = view.getActiveCellRange().setEntry(charbuf, rt2);
							if( (fmlaFlags & 0x10) != 0 )
                    {
						sheet().getCell(iRow, iCol).setTextRuns(null);
                    }
                }
            }
					else
            {   // empty entry clears the cell
				   // Empty text clears the active cell, recorded as an entry undo.
				   if( wantsUndoableEdit() )
					   edit = UndoableEdit.getRegionEdit(view, Resources.rscUndoEntry);
					action.clearRange(iRow, iCol, iRow, iCol, false, (short) 11, (short) 6, false);
            }
            if( edit != null )
            {
						fireUndoableEdit(edit);
                // Cleared after firing so the finally block does not discard a fired edit.
                edit = null;
            }
                    }
                    catch( Throwable e )
                    {
						// Any failure keeps the edit open with focus on the editor; out-of-memory
						// becomes an F1Exception before display, and a ValidationException is not
						// shown here.
						if( e instanceof OutOfMemoryError )
							e = new F1Exception((short) 3);
                        if( !(e instanceof ValidationException) )
                            view.showError(e);
                        getEditInfo().m_bArrowsExitEditMode = false;
                        setCurCellEdit(tmpCurCellEditWhilstErrBoxIsShowing);
						tmpCurCellEditWhilstErrBoxIsShowing.requestFocus();
                        return false;
                    }
                finally
                {
					// An undo record that was never fired is discarded.
					if( edit != null )
                        edit.die();
                }
				return true;
		}
       	        // Reached for an unmodified edit or a cancel; listeners hear of the cancel.
       	        notifyCancelEdit();
        }

        return true;
    }

    void updateCellEditFocus()
    {
        if( view.isActive() && view.isFocus() && isEditing() )
        {
            curEditInfo.requestFocus();
        }
    }

    void updateEditFocus()
    {
        if( view.isActive() && view.isFocus() && view.getEditInfo() != null )
        {
            view.getEditInfo().requestFocus();
        }
    }

    /**
     * True only when an edit is open and its edit info reports editing mode.
     */
    boolean isEditingMode()
    { return curEditInfo != null && curEditInfo.isEditingMode(); }

    /**
     * Reads the view's book field directly, while getBook goes through view.getBook.
     */
    Book book()
    { return view.m_book; }

    Sheet sheet()
    { return view.getSheet(); }

    Painter painter( int nPane, int fVisibility )
    { return view.getPainter(nPane, fVisibility); }

    Painter painter( int nPane )
    { return painter(nPane, 0); }

    Painter painter()
    { return painter(view.getActivePane(), 0); }

    // order in which F6 cycles through the panes
    static final transient int s_paneCycleForward[] =
    {
        2, 0, 3, 1
    };
    /**
     * Inverse of the forward table: backward[forward[i]] is i for every pane, so Shift+F6 retraces
     * F6.
     */
    static final transient int s_paneCycleBackward[] =
    {
        1, 3, 0, 2
    };

    private Rectangle m_rctSize = new Rectangle();

    private int m_iWheelRotation = 0;
    private int m_iOneLine = 0;

//this is a callback from the TextArea class

    public boolean sizeTextArea( Rectangle rectDesired )
    {
        // Runs under the view lock, released in finally. An unchanged rectangle returns false.
        // Otherwise the cell range under the edit grows one row or column per side per pass until
        // its pixel rectangle covers the desired one or a limit stops it; the desired rectangle is
        // then snapped to that range, trimmed at the painter's right edge, stored in m_rctSize,
        // and true is returned.
        view.getLock();
        try
        {
            if( rectDesired.equals(m_rctSize) )
            {
                return false;
            }

            view.invalidateSelection();
            if( editInfo != null && editInfo.getCellEditor() != null )
            {
			TCellConst cl = editInfo.m_saveSelectionDuringEdit.getActiveCellConst();
            int row1 = cl.getRow();
			int row2 = cl.getRow();
            int col1 = cl.getCol();
			int col2 = cl.getCol();
			// skip merged cells
			if( getSheet() instanceof SheetImpl )
            {
                SheetImpl sheet = (SheetImpl) getSheet();
                TArea a = sheet.getMergedCell(row1, col1);
                if( a != null )
                {
                    row1 = a.getRow1();
                    col1 = a.getCol1();
                	row2 = a.getRow2();
                    col2 = a.getCol2();
				}
			}
			// The loop also stops when the edit's sheet is no longer shown or rangeToPixels does
			// not return 1.
			boolean anycheck = true;
            int nMaxCol = getSheetViewInfo().getMaxCol();
            int nMaxRow = getSheetViewInfo().getMaxCol();
			// widen the cell range until it covers the desired rectangle
			while( anycheck && (sheet().getSheetNumber() != editInfo.m_nSaveCurSheet ? 0
					: view.rangeToPixels(row1, col1, row2, col2, inCellEditRect)) == 1 )
            {
				inCellEditRect.inflate(2, 2);
				// The height is raised to the desired height at once; only sides still short cause
				// another pass.
				if( inCellEditRect.getHeight() < rectDesired.height )
					inCellEditRect.bottom = inCellEditRect.top + rectDesired.height;
				anycheck = false;
		   		// in the following order check Left, Top, Right, Bottom
				if( rectDesired.x < inCellEditRect.left && col1 > 0 )
            {
				anycheck = true;
                col1--;
            }
				if( rectDesired.y < inCellEditRect.top && row1 > 0 )
            {
				anycheck = true;
                row1--;
            }
				if( rectDesired.x + rectDesired.width > inCellEditRect.right && col2 < nMaxCol )
            {
				anycheck = true;
                col2++;
            }
				if( rectDesired.y + rectDesired.height > inCellEditRect.bottom && row2 < nMaxRow )
            {
				anycheck = true;
                row2++;
            }
			}
			rectDesired.x = inCellEditRect.left;
			rectDesired.y = inCellEditRect.top;
			rectDesired.width = inCellEditRect.right - inCellEditRect.left;
			rectDesired.height = inCellEditRect.bottom - inCellEditRect.top;

						// if the rect overlaps the painter's right edge
						// first adjust the width to the painter right
						// edge
						if( rectDesired.right() > painter().m_rect.right )
						{
							rectDesired.width = painter().m_rect.right - rectDesired.x;
						}

						m_rctSize.setBounds(rectDesired);
						return true;
			}
			// Without an in-cell editor the size is refused.
			return false;
		}
	    finally
        {
            view.releaseLock();
	    }
    }

    public MFTextArea getCellEditMFTextArea()
    {
        return isEditing() ? curEditInfo.getCellEditor() : null;
    }

    public void update( TextArea comp, int offset, int dot, int mark )
    {
        // Font changes in the view's edit text notify the view, except while the view is inside
        // eatSelectionChanged.
        if( !view.m_bInEatSelectionChanged && view.getEditInfo() != null && view.getEditInfo().getMFTextArea().isFontChanged() )
            view.notifyViewUpdate();
    }

    public boolean isDraggingCells()
    {
        return m_bIsDragging;
    }

    private boolean m_bIsDragging = false;

    /**
     * Asks for a new sheet name until one is accepted or the prompt is cancelled, showing each
     * error on the way; a protected book only shows an error. Focus returns to the view after the
     * loop.
     */
    protected void onDblClickTab( int nTab )
    {
		Book book = book();
		if( book.isProhibited(Integer.MIN_VALUE) )
			view.showError(new AccessDeniedException(AccessDeniedException.eBookIsProtected));
		else
		{
            for( ; ; )
			{
                CharBuffer buf = new CharBuffer();
                view.getTabText(nTab, buf);
				Resources res = Resources.getResources(view.getGroup(),
					view.getAdapter().getUILocale());
                String sName = view.getAdapter().editText(res.getString(Resources.rscSheetNamePrompt), buf.toString(),
										 1, 40, -1, -1);
				if( sName == null )
					break;
				try
				{
					view.setTabText(nTab, sName);
					break;
				}
				catch( F1Exception e )
				{
					view.showError(e);
				}
			}
			view.requestFocus();
        }
    }

    /**
     * Drawing textbox edits are kept by this object; the ClientController methods below pass
     * straight to it.
     */
    private TextboxEditInfo m_textEdit = new TextboxEditInfo(this);

    public void endEditTextbox( boolean bKeepChanges )
    {
        m_textEdit.endEdit(bKeepChanges);
    }

    public MFTextArea getEditTextboxArea()
    {
        return m_textEdit.getMFTextArea();
    }

    public boolean isEditTextbox( Component child )
    {
        return m_textEdit.isEditing(child);
    }

    public boolean isEditTextbox( final ClientTextbox textbox )
    {
        return m_textEdit.isEditing(textbox);
    }

    public void setEditTextboxBounds( Rect rectPos )
    {
        m_textEdit.setEditorBounds(rectPos);
    }

    public void startEditTextbox( final ClientTextbox textbox, Rect rectPos )
    {
        m_textEdit.startEdit(textbox, rectPos);
    }
}
