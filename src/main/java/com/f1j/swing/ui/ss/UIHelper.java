/*
 * Caches the selection, protection, zoom and edit state of a JBook's current view in public fields
 * that command-UI code reads. updateCommandUIInfo refills the state fields from the view,
 * selection and drawing model. The constructor runs it once, and if that call throws, the fields
 * keep their Java defaults. The flag-test methods read the cached protection flags, while hide,
 * clearRange, deleteRange and insertRange act on the live selection through the controller's
 * Action.
 */
package com.f1j.swing.ui.ss;

import com.f1j.mvc.Adapter;
import com.f1j.ss.Action;
import com.f1j.ss.BookImpl;
import com.f1j.ss.CellFormat;
import com.f1j.ss.Constants;
import com.f1j.ss.Controller;
import com.f1j.ss.DrawingModel;
import com.f1j.ss.Selection;
import com.f1j.ss.SelectionFormat;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.SheetViewInfo;
import com.f1j.ss.TAreaConst;
import com.f1j.ss.View;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.util.F1Exception;

public class UIHelper implements Constants
{
	/**
	 * Set once in the constructor; all accessors below start from it.
	 */
	JBook m_jbook;
	public boolean m_bChartSheet;
	public boolean m_bSel;
	public boolean m_bSelHeader;
	public boolean m_bObjSel;
	public boolean m_bOneSel;
	public boolean m_bSheetNotProtected;
	public int m_sheetProtectionFlags;
	public boolean m_bBookNotProtected;
	public int m_bookProtectionFlags;
	public boolean m_bIsEditingCell;		// is in cell edit mode
	public boolean m_bIsEditing;			// is in some edit mode
	public boolean m_bZoom;
	public int m_nSelSheets;
	public int m_nSheets;
	public int m_nZoom;
	public boolean m_bWholeRowSel;
	public boolean m_bWholeColSel;
	public boolean m_bSheetRtl;
	public boolean m_bIsSplitView;
	public boolean m_bHyperlinkSel;
	public boolean m_bHyperlinkFormulaSel;
	public boolean m_bIsPivotRangeSelected;
	public CellFormat m_cellFormat;
	public SelectionFormat m_selectionFormat;
	private boolean m_bCanMergeCells;
	private boolean m_bIsPreviewMode;

	public UIHelper(JBook jbook)
	{
		m_jbook = jbook;
		try
		{
			updateCommandUIInfo();
		}
		catch(Throwable t){}
	}

	/**
	 * Each accessor queries again from the book instead of caching, so it follows the view's
	 * current sheet.
	 */
	final JBook           jBook()              { return m_jbook; }
	final View            ssView()             { return jBook().getSSView(); }
	final Selection       selection()          { return ssView().getSelection(); }
	final SheetImpl       sheet()              { return (SheetImpl)ssView().getSheet(); }
	boolean               isChartSheet()       { return sheet().getSheetType() == 1; }
	final Controller      controller()         { return (Controller)ssView().getController(); }
	BookImpl              book()               { return (BookImpl)ssView().getBook(); }
	final SheetViewInfo   sheetViewInfo()      { return ssView().getSheetViewInfo(); }
	private Action        action()             { return controller().getAction(); }

	public void updateCommandUIInfo() throws Throwable
	{
		JBook jBook = jBook();
		View view = ssView();
		Selection sel = selection();

		// A book without a drawing counts as zero selected objects, so the drawing model is never
		// touched and m_bObjSel is false.
		DrawingModel draw = jBook.hasDrawing() ? jBook.getDrawing() : null;

		int nSelAreas = sel.getAreaCount();
		int nSelObjs = draw == null ? 0 : draw.getSelectedShapes().getShapeCount();

		m_bChartSheet = isChartSheet();

		m_bSheetNotProtected = !jBook.isAnySelectedSheetProtected();
		m_sheetProtectionFlags = jBook.getSelectedSheetProtectionFlags();

		m_bBookNotProtected = !jBook.isBookProtected();
		// An unprotected book stores 0, so isProhibitedBookAction returns false for any flag.
		m_bookProtectionFlags = (m_bBookNotProtected ? 0 : jBook.getBookProtectionFlags());

		// is a range selected
		m_bSel = (nSelAreas > 0) && !m_bChartSheet;
		// is a row or column header selected
		m_bSelHeader = (sel.isRowHeaderSelected() || sel.isColHeaderSelected() || sel.isTopLeftHeaderSelected()) && !m_bChartSheet;
		// is a drawing object selected
		m_bObjSel = (nSelObjs > 0);
		// is only a single range selected
		m_bOneSel = (nSelAreas == 1) && !m_bChartSheet;
		// should we allow the zooming (depends on the protection flag)
		m_bZoom = !m_bChartSheet && m_bSheetNotProtected;
		// is in some edit mode
		m_bIsEditing = view.getEditInfo() != null;
		// is editing a cell
		m_bIsEditingCell = m_bIsEditing && controller().isEditing();

		m_nSelSheets = jBook.getSelectedSheetCount();
		m_nSheets = book().getSheetCount();
		m_nZoom = sheetViewInfo().getScale();

		// check if we have selected whole rows or columns
		m_bWholeColSel = false;
		m_bWholeRowSel = false;
		// Any one whole-row or whole-column area sets the matching flag; with no areas both stay
		// false.
		for (int aIdx = 0; aIdx < nSelAreas; ++aIdx)
		{
			TAreaConst area = sel.getAreaConst(aIdx);
			m_bWholeRowSel |= area.isWholeRows();
			m_bWholeColSel |= area.isWholeCols();
		}

		// the cell format is only created for a selection that may be formatted
		if ((m_bSel || m_bSelHeader) && isAllowedSheetAction(4))
		{
			m_cellFormat = new CellFormat(action());
		}
		else
		{
			m_cellFormat = null;
		}
		
		if (jBook.isSelectionFormatUsed())
		{
			m_selectionFormat = jBook.getSelectionFormat();
		}
		else
		{
			m_selectionFormat = null;
		}
		
		m_bSheetRtl = sheetViewInfo().isRightToLeft();
		
		m_bIsSplitView = jBook().isSplitView();
		
		if (m_bOneSel)
		{
			TAreaConst area = sel.getAreaConst(0);
			// The hyperlink tests look only at the top-left cell (row1, col1) of the single
			// selected area.
			m_bHyperlinkSel = sheet().isHyperlink(area.getRow1(), area.getCol1());
			m_bHyperlinkFormulaSel = sheet().isFormulaHyperlink(area.getRow1(), area.getCol1());
		}
		else
		{
			m_bHyperlinkSel = false;
		}

		m_bIsPivotRangeSelected = jBook().getSelectedPivotRange() != null;
		// Depends on m_cellFormat, so it must come after that is set; with no cell format, merging
		// is reported as unavailable.
		m_bCanMergeCells = m_cellFormat != null && view.canMergeCells(); 
		m_bIsPreviewMode = jBook().isReportModePreview();
	}
	
	public boolean isCellFormatUsed()
	{
		return m_cellFormat != null;
	}
	
	public boolean canMergeCells()
	{
		return m_bCanMergeCells;
	}
	
	public boolean isPreviewMode()
	{
		return m_bIsPreviewMode;
	}
	

	public boolean isSelectionFormatUsed()
	{
		return m_selectionFormat != null;
	}
	
	/**
	 * All requested bits must be present: with flags 6, a request for 4 gives 6&4=4 and is
	 * allowed, while a request for 1 gives 0 and is not.
	 */
	public boolean isAllowedSheetAction(int protectionFlags)
	{
		return ((m_sheetProtectionFlags & protectionFlags) == protectionFlags);
	}

	/**
	 * A single matching bit prohibits the action: with flags 5, a request for 6 gives 4, which is
	 * not zero.
	 */
	public boolean isProhibitedBookAction(int protectionFlags)
	{
		return ((m_bookProtectionFlags & protectionFlags) != 0);
	}
	
	final void throwException(short code) throws F1Exception
	{
		throw new F1Exception(code);
	}

	// this only tests for an explicit sheet protection flag
	private void checkSheetProtected() throws F1Exception
	{
		// make sure the current sheet is not protected
		if (controller().isSelectedSheetProtected())
			throwException((short) 29);
	}

	/**
	 * Covers every selected area, hiding or showing its rows row1..row2 or its columns col1..col2.
	 */
	public void hide(boolean bRows, boolean bHide) throws F1Exception
	{
		Selection sel = selection();
		int nAreas = sel.getAreaCount();
		for (int a = 0; a < nAreas; ++a)
		{
			TAreaConst area = sel.getAreaConst(a);
			if (bRows)
				action().setRowHidden(area.getRow1(), area.getRow2(), bHide);
			else
				action().setColHidden(area.getCol1(), area.getCol2(), bHide);
		}
	}

	// deletes cell contents
	public void clearRange(short nActionFlags) throws F1Exception
	{
		// The check runs before any area is cleared, so a protected sheet gets an F1Exception and
		// no area changes.
		checkSheetProtected();
		
		Selection sel = selection();
		int nAreas = sel.getAreaCount();
		for (int a = 0; a < nAreas; ++a)
		{
			action().clearRange(sel.getAreaConst(a), false, (short) 6, nActionFlags, true);
		}
	}

	public void deleteRange(short nActionFlags) throws F1Exception
	{
		Adapter adapter = jBook().getAdapter();
		
		Selection sel = selection();
		// Only the first selected area is deleted; other areas are ignored.
		TAreaConst area = sel.getAreaConst(0);
		
		// With flags 0x01, Ctrl and Shift give 0x11 and Ctrl alone gives 0x21; without Ctrl the
		// flags pass through unchanged.
		if(adapter.isControlDown())
		{
			// Ctrl adds a flag that depends on whether Shift is down
			if (adapter.isShiftDown())
			{
				nActionFlags |= 0x10;
			}
			else
			{
				nActionFlags |= 0x20;
			}
		}
		
		action().deleteRange(
			area.getRow1(), area.getCol1(), 
			area.getRow2(), area.getCol2(), 
			nActionFlags);
	}
	
	public void insertRange(short nActionFlags) throws F1Exception
	{
		Adapter adapter = jBook().getAdapter();
		
		Selection sel = selection();
		// As in deleteRange, only the first area is used and the same Ctrl/Shift flag rule
		// applies.
		TAreaConst area = sel.getAreaConst(0);
		
		if(adapter.isControlDown())
		{
			// Ctrl adds a flag that depends on whether Shift is down
			if (adapter.isShiftDown())
			{
				nActionFlags |= 0x10;
			}
			else
			{
				nActionFlags |= 0x20;
			}
		}
		
		action().insertRange(
			area.getRow1(), area.getCol1(), 
			area.getRow2(), area.getCol2(), 
			nActionFlags);
	}


	public boolean isAllowShortcutMenu()
	{
		return m_jbook.isAllowShortcutMenus();
	}

}
