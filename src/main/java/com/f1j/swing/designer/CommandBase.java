/*
 * Base for designer commands bound to one child frame. Its accessors reach the frame's JBook, the
 * spreadsheet view, sheet, selection and drawing, and the designer's resources and undo manager,
 * so subclasses never store those objects. Subclasses implement onCommand, updateCommandUI and
 * updateCommandUIInfo. The undo helpers record an edit only when the undo manager wants one. Only
 * one popup menu is held at a time: createPopup discards any earlier one, showPopup drops it below
 * a toggle button and registers this as listener, and hiding it clears the popup and gives focus
 * back to the book.
 */
package com.f1j.swing.designer;

import com.f1j.drawing.View;
import com.f1j.mvc.UndoableEdit;
import com.f1j.ss.BookImpl;
import com.f1j.ss.BookModel;
import com.f1j.ss.BookViewInfo;
import com.f1j.ss.Controller;
import com.f1j.ss.DrawingModel;
import com.f1j.ss.Selection;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.SheetViewInfo;
import com.f1j.ss.pivot.PivotRangeModel;
import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.CommandUI;
import com.f1j.util.Const;
import com.f1j.util.CopyInfo;
import com.f1j.util.F1Exception;
import com.f1j.util.Mutable;
import com.f1j.util.Obj;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

abstract class CommandBase extends Obj implements PopupMenuListener
{
	// Methods -----------------------------------------------------------------

	final int activeCol()
	{
		return ssView().getActiveCol();
	}

	final int activeRow()
	{
		return ssView().getActiveRow();
	}

	BookImpl book()
		{return (BookImpl)ssView().getBook();}

	final BookModel bookModel()
	{
		return jBook().getBookModel();
	}

	final BookViewInfo bookViewInfo()
	{
		return ssView().getBookViewInfo();
	}

	final Controller controller()
	{
		return (Controller)ssView().getController();
	}

	final Designer designer()
		{return m_frame.m_designer;}

	final PivotRangeModel pivotRangeModel()
	{
		return jBook().getPivotRangeModel();
	}

	final DrawingModel drawing()
	{
		return jBook().getDrawing();
	}

	View drawingView()
	{
		return drawing().getDrawingModelImpl().getView();
	}

	/**
	 * Always throws, so a command cannot be cloned through the Mutable copy contract; each
	 * instance stays tied to the frame given at construction.
	 */
	public final Mutable newInstance(CopyInfo copyInfo)
	{
		throw new UnsupportedOperationException();
	}

	final void getLock()
		{m_frame.getLock();}

	final String getRscString(int id)
	{
		return resources().getString(id);
	}

	final String formatRscString(int id, String fmt)
	{
		return resources().formatString(id, fmt);
	}

	// sheet type 1 is a chart sheet
	boolean isChartSheet()
		{return sheet().getSheetType() == 1;}

	final JBook jBook()
	{
		return m_frame.m_jBook;
	}

	/**
	 * Always throws, for the same reason as newInstance.
	 */
	public final void copy(Const other, CopyInfo copyInfo)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns whether this command set acted on id; false means nothing was done for it.
	 */
	abstract boolean onCommand(int id, int code, Component source)
		throws Throwable;

	final void releaseLock()
		{m_frame.releaseLock();}

	final void rewindLock(int lockCount)
		{m_frame.rewindLock(lockCount);}

	final Resources resources()
		{return designer().m_rsc;}

	final Selection selection()
	{
		return ssView().getSelection();
	}

	void showDialog(com.f1j.swing.tools.Dialog dialog)
		{designer().m_dlgTracker.showDialog(dialog);}

	void showDialog(Class dialogClass) throws Throwable
		{designer().m_dlgTracker.showDialog(dialogClass, jBook());}

	abstract boolean updateCommandUI(CommandUI cui, Component owner);

	abstract void updateCommandUIInfo() throws Throwable;

	final SheetImpl sheet()
	{
		return (SheetImpl)ssView().getSheet();
	}

	final SheetViewInfo sheetViewInfo()
	{
		return ssView().getSheetViewInfo();
	}

	final com.f1j.ss.View ssView()
	{
		return jBook().getSSView();
	}

	/**
	 * Always throws, but it is declared void, so callers still need their own return or throw
	 * after the call.
	 */
	final void throwException(short code) throws F1Exception
	{
		throw new F1Exception(code);
	}

	// Construction ------------------------------------------------------------

	CommandBase(ChildFrame frame)
	{
		m_frame = frame;
	}

	// Undo --------------------------------------------------------------------

	final void clearUndos()
		{undoManager().clearUndosLinkedToFrame(m_frame);}

	final void fireUndoableEdit(UndoableEdit edit)
		{undoManager().fireUndoableEdit(edit);}

	final UndoManager undoManager()
		{return designer().m_undoManager;}

	final boolean wantsUndoableEdit()
		{return undoManager().wantsUndoableEdit();}

	final int unwindLock()
		{return m_frame.unwindLock();}

	/**
	 * Records a whole-book edit named by the short presentation string for nameID. When the undo
	 * manager does not want edits, nothing is built and the resource lookup is skipped.
	 */
	protected void fireUndoableGlobalEdit(int nameID) throws F1Exception
	{
		if (wantsUndoableEdit())
		{
			undoManager().undoableEditHappened(
				com.f1j.ss.UndoableEdit.getGlobalEdit(ssView(),
				resources().getShortPresentationString(nameID)));
		}
	}

	/**
	 * Same as the global variant, but the edit covers only the sheet.
	 */
	protected void fireUndoableSheetEdit(int nameID) throws F1Exception
	{
		if (wantsUndoableEdit())
		{
			undoManager().undoableEditHappened(
				com.f1j.ss.UndoableEdit.getSheetEdit(ssView(),
				resources().getShortPresentationString(nameID)));
		}
	}

	/**
	 * Variant for a name that is already resolved, so no resource lookup is done.
	 */
	protected void fireUndoableSheetEdit(String name) throws F1Exception
	{
		if (wantsUndoableEdit())
		{
			undoManager().undoableEditHappened(
				com.f1j.ss.UndoableEdit.getSheetEdit(ssView(), name));
		}
	}

	protected JPopupMenu createPopup()
	{
		// Clearing first unselects the previous menu's toggle button and detaches this listener,
		// so each command holds at most one live popup.
		clearPopup();
		m_popup = new JPopupMenu();
		m_popup.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		return m_popup;
	}

	public void popupMenuCanceled(PopupMenuEvent e)
	{
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		// Reacts only to the popup this command currently owns, so events from other menus are
		// ignored.
		if (e.getSource() == m_popup)
		{
			clearPopup();      // disposes of current menu
			jBook().requestFocus();
		}
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
	}

	protected JPopupMenu getPopup()
	{
		return m_popup;
	}

	protected void showPopup(JToggleButton source)
	{

		// The listener is attached here rather than in createPopup, and clearPopup removes it
		// again.
		m_popup.addPopupMenuListener(this);
		m_frame.m_jBook.childIsActive();
		// y equals the button height, so the menu's top-left corner sits at the button's
		// bottom-left edge and the menu drops down below it.
		m_popup.show(source, 0, source.getSize().height);
	}

	private void clearPopup()
	{
		if (m_popup != null)
		{
			m_popup.removePopupMenuListener(this);
			((JToggleButton)m_popup.getInvoker()).setSelected(false);
			m_popup.removeAll();
			m_popup = null;
		}
	}

	// Data --------------------------------------------------------------------

	ChildFrame 			m_frame;
	/**
	 * Null when no popup is current.
	 */
	private JPopupMenu	m_popup;
}
