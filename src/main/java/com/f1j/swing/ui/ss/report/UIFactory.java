/*
 * Runs report-range commands on a JBook: copy, paste, inserting or removing rows and columns
 * inside a data range, and opening the cell-format dialog. A right-click event in the report-range
 * context opens the context menu; every UI event is then passed on to the banding guide. onCommand
 * and updateCommandUI each hold the book's lock for their whole run and release it in finally.
 * Commands that change the sheet fire an undoable edit first, then call addRemoveToDataRange. That
 * method finds the data range under the selection's top-left cell and inserts or deletes across
 * the width or height of its band list.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.ss.AccessDeniedException;
import com.f1j.ss.Constants;
import com.f1j.ss.Controller;
import com.f1j.ss.DataConflictException;
import com.f1j.ss.InvalidArgumentException;
import com.f1j.ss.Selection;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.ss.UndoableEdit;
import com.f1j.ss.View;
import com.f1j.ss.report.ReportRange;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.CommandUI;
import com.f1j.swing.ui.ss.FormatCellsDlg;
import com.f1j.swing.ui.ss.UIHelper;
import com.f1j.ui.UIEvent;
import com.f1j.util.F1Exception;

import java.awt.Component;

public class UIFactory extends com.f1j.swing.tools.UIFactory implements Constants {

    private UIHelper m_helper;

    private UIFactoryBandingGuide m_uiFactoryBandingGuide;

    /** Constructor for UIFactory.
     * @param jBook The JBook for the UIFactory.
     */
    public UIFactory(JBook jBook) {
        // The resources are fetched through the group of the book's adapter.
        super(
            jBook,
            Resources.lockAndGetResources(jBook
                .getAdapter().getGroup()));

        m_helper = new UIHelper(jBook);
        m_uiFactoryBandingGuide = new UIFactoryBandingGuide(jBook);
    }

    // from UIFactory.
    public void actionPerformed(UIEvent event) {

        if ((event.getContext() == com.f1j.ss.report.UIEvent.eContextReportRange) && event.isActionRBtnDown()) {
            doPopupMenu(Resources.rscContextMenu, Resources.rscContextMenuText,
                event.getX(), event.getY());
        }

        m_uiFactoryBandingGuide.actionPerformed(event);
    }

    //from UIFactory.
    public void destroy() {

        super.destroy();

        // The banding guide is destroyed after the base class.
        m_uiFactoryBandingGuide.destroy();
    }

    private void formatCells() throws Throwable {

        showDialog(new FormatCellsDlg(getJBook()));
    }

    /**
     * Returns null when wantsUndoableEdit() is false; otherwise the edit is labelled with the
     * command's short presentation string.
     */
    private UndoableEdit createUndoableSheetEdit(final int command)
        throws F1Exception {

        return wantsUndoableEdit() ? UndoableEdit.getSheetEdit(getJBook()
            .getSSView(), m_rscImpl.getShortPresentationString(command)) : null;
    }

    /**
     * The panel handed to the base constructor is the JBook, so this cast holds.
     */
    private final JBook getJBook() {
        return (JBook) m_jPanel;
    }

    private final View getSSView() {
        return getJBook().getSSView();
    }

    private final Selection getSelection() {
        return getSSView().getSelection();
    }

    private final SheetImpl getSheet() {
        return (SheetImpl) getSSView().getSheet();
    }

    final Controller getController() {
        return (Controller) getSSView().getController();
    }

    /**
     * The selection's top-left cell must lie in a data range of the sheet. Bits 0x70 of flags form
     * the direction and the remaining bits the shift. Flags are passed unchanged to insertRange or
     * deleteRange.
     */
    public static void addRemoveToDataRange(short flags, boolean bDelete,
        Selection rngFocus, SheetImpl sheet, Controller controller)
        throws AccessDeniedException, DataConflictException,
        InvalidArgumentException, F1Exception {

        // get the selected area and the full range of the band list
        TAreaConst dataArea = rngFocus.getAreaConst(0);

        ReportRange dataRange = (ReportRange) sheet.getDataRangeCollection().find(dataArea.getRow1(), dataArea.getCol1());

        TArea bandArea = dataRange.getTemplateModel().getBandList().getRange();

        // direction bits of the flags
        short direction = (short) (flags & 0x70);

        // shift part of the flags
        short shift = (short) (flags & ~0x70);

        // Shift 2 works on the selection's rows across all band columns; any other shift works on
        // its columns across all band rows.
        if (shift == 2) {

            // rows of the selection across the full band width
            int r1 = dataArea.getRow1();
            int r2 = dataArea.getRow2();
            // move one row further when the 0x20 direction bit is set
            if ((direction & 0x20) > 0) {
                // Example: flags 98 (0x62) gives shift 2 and direction 0x60, which has 0x20 set.
                // Selected rows 5 to 7 therefore become rows 6 to 8, placing the insert after the
                // selection; flags 82 (0x52) leaves them at 5 to 7.
                r1++;
                r2++;
            }
            if (bDelete) {
                controller.getAction().deleteRange(r1, bandArea.getCol1(), r2,
                    bandArea.getCol2(), flags);
            }
            else {
                controller.getAction().insertRange(r1, bandArea.getCol1(), r2,
                    bandArea.getCol2(), flags);
            }
        }
        else {
            // columns of the selection across the full band height
            int c1 = dataArea.getCol1();
            int c2 = dataArea.getCol2();
            // move one column further when the 0x20 direction bit is set
            if ((direction & 0x20) > 0) {
                // Example: flags 97 (0x61) gives shift 1 and direction 0x60, so selected columns 3
                // to 4 become 4 to 5; flags 81 (0x51) keeps 3 to 4.
                c1++;
                c2++;
            }
            if (bDelete) {
                controller.getAction().deleteRange(bandArea.getRow1(), c1,
                    bandArea.getRow2(), c2, flags);
            }
            else {
                controller.getAction().insertRange(bandArea.getRow1(), c1,
                    bandArea.getRow2(), c2, flags);
            }
        }
    }

    private final void addRemoveToDataRange(final short shift,
        final boolean delete) throws AccessDeniedException,
        DataConflictException, InvalidArgumentException, F1Exception {

        // Uses the current view's selection, sheet and controller.
        addRemoveToDataRange(shift, delete, getSelection(), getSheet(),
            getController());
    }

    public void updateCommandUIInfo() throws Throwable {

    }

    public boolean onCommand(int nCmdID, int nCode, Component source) {

        // The lock is released in finally on every path, including each return inside the switch.
        getJBook().getLock();

        try {

            switch (nCmdID) {

                case Resources.cmdEditCopy:
                    getJBook().editCopy();
                    return true;
                case Resources.cmdEditPaste:
                    // For each editing command the undoable edit is fired before the sheet is
                    // changed.
                    fireUndoableEdit(createUndoableSheetEdit(nCmdID));
                    getJBook().editPaste();
                    return true;
                case Resources.cmdAddRowBefore:
                    fireUndoableEdit(createUndoableSheetEdit(nCmdID));
                    // Flag values traced in the static overload: 82 and 98 have shift 2 (rows), 81
                    // and 97 have shift 1 (columns), and only 98 and 97 have the 0x20 bit that
                    // shifts the range one step on.
                    addRemoveToDataRange((short) 82,
                        false);
                    return true;
                case Resources.cmdAddRowAfter:
                    fireUndoableEdit(createUndoableSheetEdit(nCmdID));
                    addRemoveToDataRange((short) 98,
                        false);
                    return true;
                case Resources.cmdAddColBefore:
                    fireUndoableEdit(createUndoableSheetEdit(nCmdID));
                    addRemoveToDataRange((short) 81,
                        false);
                    return true;
                case Resources.cmdAddColAfter:
                    fireUndoableEdit(createUndoableSheetEdit(nCmdID));
                    addRemoveToDataRange((short) 97,
                        false);
                    return true;
                case Resources.cmdRemoveRow:
                    fireUndoableEdit(createUndoableSheetEdit(nCmdID));
                    // A remove passes a plain shift of 2 or 1 with no direction bits, so the
                    // selected rows or columns themselves are deleted.
                    addRemoveToDataRange((short) 2, true);
                    return true;
                case Resources.cmdRemoveCol:
                    fireUndoableEdit(createUndoableSheetEdit(nCmdID));
                    addRemoveToDataRange((short) 1, true);
                    return true;
                case Resources.cmdFormatCells:
                    showDialog(new FormatCellsDlg(getJBook()));
                    return true;
            }
        }
        catch (Throwable e) {
            // Any failure is shown to the user and the command still counts as handled.
            showError(e);
            return true;
        }
        finally {
            getJBook().releaseLock();
        }

        // False means the command ID is not one this factory handles.
        return false;
    }

    public boolean updateCommandUI(CommandUI updateState, Component source) {

        getJBook().getLock();

        try {

            // Each handled command sets m_bEnabled and returns true; other IDs return false and
            // leave the state untouched.
            switch (updateState.m_nID) {

                case Resources.cmdEditCopy:
                    // Only easy way to tell if group objects are selected
                    updateState.m_bEnabled = m_helper.m_bSel
                        || m_helper.m_bObjSel;
                    return true;
                case Resources.cmdEditPaste:
                    updateState.m_bEnabled = !m_helper.m_bChartSheet
                        && (getJBook().canEditPaste());
                    return true;
                case Resources.cmdAddRowBefore:
                case Resources.cmdAddRowAfter:
                    // Both row-insert commands share one sheet-action check, and both
                    // column-insert commands share another.
                    updateState.m_bEnabled = m_helper
                        .isAllowedSheetAction(64);
                    return true;
                case Resources.cmdAddColBefore:
                case Resources.cmdAddColAfter:
                    updateState.m_bEnabled = m_helper
                        .isAllowedSheetAction(32);
                    return true;
                case Resources.cmdRemoveRow:
                    updateState.m_bEnabled = m_helper
                        .isAllowedSheetAction(512);
                    return true;
                case Resources.cmdRemoveCol:
                    updateState.m_bEnabled = m_helper
                        .isAllowedSheetAction(256);
                    return true;
                case Resources.cmdFormatCells:
                    updateState.m_bEnabled = m_helper.isCellFormatUsed();
                    return true;
            }
        }
        finally {
            getJBook().releaseLock();
        }
        return false;
    }
}
