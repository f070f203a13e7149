/*
 * Turns the designer's spreadsheet menu and toolbar command ids into actions on the book, view,
 * controller and UIHelper, and recomputes the enabled, visible, checked and label state of those
 * commands. onCommand handles a command; most edits call one of the fireUndoable helpers first, so
 * the undo step is recorded before the change. updateCommandUI reads flags and formats cached in
 * m_helper, which updateCommandUIInfo refreshes. The save path runs loopSave or saveCurrentBook,
 * then save, which may show the file chooser and do a test write to a NullOutputStream. The
 * ReadResults and WriteParams are kept per window, and the protect-file command copies its
 * settings to every window showing the same book.
 */
package com.f1j.swing.designer;

import com.f1j.io.OutputStream;
import com.f1j.paint.AlignFormat;
import com.f1j.paint.FillFormat;
import com.f1j.paint.FontFormat;
import com.f1j.ss.Action;
import com.f1j.ss.BookModelImpl;
import com.f1j.ss.CellFormat;
import com.f1j.ss.Constants;
import com.f1j.ss.DataConflictException;
import com.f1j.ss.Files;
import com.f1j.ss.HTMLWriter;
import com.f1j.ss.Helpers;
import com.f1j.ss.PrintInfo;
import com.f1j.ss.RangeRef;
import com.f1j.ss.ReadResults;
import com.f1j.ss.Selection;
import com.f1j.ss.SelectionException;
import com.f1j.ss.SelectionFormat;
import com.f1j.ss.Sheet;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.TArea;
import com.f1j.ss.TAreaConst;
import com.f1j.ss.UndoableEdit;
import com.f1j.ss.View;
import com.f1j.ss.WriteParams;
import com.f1j.ss.filter.AutoFilter;
import com.f1j.stdgui.designer.Resources;
import com.f1j.swing.common.JDKAdapter;
import com.f1j.swing.tools.ColorPicker;
import com.f1j.swing.tools.CommandComboBox;
import com.f1j.swing.tools.CommandUI;
import com.f1j.swing.ui.ss.FormatObjectDlg;
import com.f1j.swing.ui.ss.UIHelper;
import com.f1j.util.AccessDeniedException;
import com.f1j.util.BasicLocaleInfo;
import com.f1j.util.CharBuffer;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Locale;
import com.f1j.util.NumberFormat;
import com.f1j.util.StringToken;
import com.f1j.util.ValueFormat;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Command handler for one ChildFrame. It is also the ActionListener for the items of the color and
 * number-format drop-down popups that popup() builds. actionPerformed tells the two kinds apart by
 * their action command.
 */
public class CommandSS extends CommandBase implements Constants, ActionListener {

    /**
     * Built once around this window's JBook. updateCommandUI reads its cached selection and
     * protection flags, and the format commands edit its m_cellFormat and m_selectionFormat
     * objects in place before writing them back.
     */
    private final UIHelper m_helper;

    /**
     * Results of one save attempt. loopSave and saveCurrentBook call save again while it returns
     * SAVE_RESHOW, and stop on SAVE_CANCEL or SAVE_SUCCESS.
     */
    static final int SAVE_CANCEL = -1;
    static final int SAVE_RESHOW = 0;
    static final int SAVE_SUCCESS = 1;

    /**
     * Read results of the loaded book; save checks them for save-password protection and read-only
     * state. After each successful save they are replaced with the book's current read results.
     */
    ReadResults m_rr;
    /**
     * Write parameters used for an ordinary save into a non-HTML, non-special type. The
     * protect-file command edits them and copies them to the other windows of the same book.
     */
    WriteParams m_wp;
    /**
     * Save password given at construction. When the read results say the file is save-password
     * protected and this is null, save treats the book as read-only and forces the file dialog.
     */
    String m_strSavePassword;
    /**
     * It starts false, so the first Save always goes through the file dialog. save sets it only
     * after a successful write, to whether the type written is a spreadsheet file type.
     */
    boolean m_bHasFileName = false; //did the user specify a file name?

    //Class objects for various dialogs
    static Class pageSetupDlgClass;
    static Class moveOrCopySheetDlgClass;
    static Class findDlgClass;
    static Class replaceDlgClass;
    static Class gotoDlgClass;
    static Class outlineOptionsDlgClass;
    static Class definedNameTabDlgClass;
    static Class defRowHeightDlgClass;
    static Class defColWidthDlgClass;
    static Class sheetVisibilityDlgClass;
    static Class formatSheetDlgClass;
    static Class defFontDlgClass;
    static Class formatConditionalDlgClass;
    static Class protectSheetDlgClass;
    static Class protectWorkbookDlgClass;
    static Class optionsDlgClass;
    static Class sortDlgClass;
    static Class advancedFilterDlgClass;
    static Class pasteSpecialDlgClass;
    static Class deleteDlgClass;
    static Class insertDlgClass;
    static Class formatCellsDlgClass;
    static Class rowHeightDlgClass;
    static Class colWidthDlgClass;
    static Class hyperlinkDlgClass;

    /**
     * When rr or wp is null, the constructor uses the book's own read results and builds
     * WriteParams from them and the save password. Query-table cache writing is then switched on
     * for whichever WriteParams is kept.
     */
    CommandSS(ChildFrame frame, ReadResults rr, WriteParams wp, String strSavePassword) {
        super(frame);
        m_helper = new UIHelper(jBook());
        m_rr = rr;
        if (m_rr == null) {
            m_rr = jBook().getBook().getReadResults();
        }

        m_wp = wp;
        if (m_wp == null) {
            try {
                m_wp = new WriteParams(m_rr, strSavePassword, false);
            } catch (F1Exception ex) {
                //ignore
            }
        }
        m_strSavePassword = strSavePassword;

        // always write the query table cache data
        m_wp.setWriteQueryCache(true);
    }

    //-------------------------------------------------------------------------
    //!
    //! Handles the spreadsheet commands. Returns false for commands
    //! that are not handled here.
    //!
    //-------------------------------------------------------------------------
    boolean onCommand(int nID, int nNotifyCode, Component comp)
            throws Throwable
    {
        // Each handled case ends with break and falls to the final return true. The default case
        // returns false so the caller can try another handler. A clear-all without a selection, or
        // on a protected sheet, also returns false.
        switch (nID) {

            case Resources.cmdFileClose: // close
                m_frame.close();
                break;

            // Save goes through the dialog only when save decides it is needed. Save As passes
            // true, which always shows the dialog.
            case Resources.cmdFileSave: // save
                loopSave(false);
                break;

            case Resources.cmdFileSaveAs: // save as
                loopSave(true);
                break;

            // The same pattern recurs below. The dialog class is loaded on the first request,
            // stored in its static field, and reused on later requests.
            case Resources.cmdFilePageSetup:
                showDialog(pageSetupDlgClass == null
                    ? (pageSetupDlgClass = classForName("com.f1j.swing.ui.ss.PageSetupDlg"))
                    : pageSetupDlgClass);
                break;

            // Builds a comma-separated list with one "first:last" reference per area and skips
            // whole-sheet areas. For example, two ordinary areas give "ref1:ref2,ref3:ref4". If
            // every area is a whole sheet, the empty string is passed, which differs from the null
            // that the clear command passes.
            case Resources.cmdSetPrintArea: { // set print area
                Selection sel = selection();
                int areas = sel.getAreaCount();
                CharBuffer sb = new CharBuffer();
                for (int i = 0; i < areas; i++) {
                    TAreaConst aloi = sel.getAreaConst(i);
                    if (!aloi.isWholeSheet()) {
                        if (sb.m_nLength > 0) {
                            sb.append(',');
                        }
                        Helpers.formatRCNr(aloi.getRow1(), aloi.getCol1(), true, true, sb);
                        sb.append(':');
                        Helpers.formatRCNr(aloi.getRow2(), aloi.getCol2(), true, true, sb);
                    }
                }
                // The undo step is fired before setPrintArea, matching the order used by all the
                // non-cell edits in this switch.
                fireUndoableNonCellEdit(nID, false);
                jBook().setPrintArea(sb.toString());
                break;
            }

            case Resources.cmdClearPrintArea: // clear print area
                fireUndoableNonCellEdit(nID, false);
                jBook().setPrintArea(null);
                break;

            // An area is used only when it is whole rows or whole columns, but not both. A
            // whole-sheet area (both flags true) and an ordinary block (both false) are skipped,
            // so for example A1:C3 adds nothing.
            case Resources.cmdSetPrintTitles: { // set print titles: whole rows or whole columns only
                Selection sel = selection();
                int areas = sel.getAreaCount();
                CharBuffer sb = new CharBuffer();
                for (int i = 0; i < areas; i++) {
                    TAreaConst aloi = sel.getAreaConst(i);
                    boolean bWholeCols = aloi.isWholeCols();
                    boolean bWholeRows = aloi.isWholeRows();
                    if ((bWholeCols || bWholeRows) && bWholeCols != bWholeRows) {
                        if (sb.m_nLength > 0) {
                            sb.append(',');
                        }
                        Helpers.formatRCNr(aloi.getRow1(), aloi.getCol1(), true, true, sb);
                        sb.append(':');
                        Helpers.formatRCNr(aloi.getRow2(), aloi.getCol2(), true, true, sb);
                    }
                }
                fireUndoableNonCellEdit(nID, false);
                jBook().setPrintTitles(sb.toString());
                break;
            }

            case Resources.cmdClearPrintTitles: // clear print titles
                fireUndoableNonCellEdit(nID, false);
                jBook().setPrintTitles(null);
                break;

            // The menu print passes true and cmdPrint2 passes false to the same filePrint call.
            case Resources.cmdFilePrint: // print
                bookModel().filePrint(true);
                break;

            case Resources.cmdEditCut:
                // a cut of shapes records its own step
                if (((BookModelImpl) bookModel()).action().canEditCut())
                    fireUndoableSheetEdit(nID);
                jBook().editCut();
                break;
            case Resources.cmdEditCopy:
                jBook().editCopy();
                break;
            case Resources.cmdEditPaste:
                // a paste of clipboard text or of shapes records its own step
                if (((BookModelImpl) bookModel()).action().isValidClipboardForEditPaste())
                    fireUndoableSheetEdit(nID);
                jBook().editPaste(false);
                break;
            case Resources.cmdEditPasteSpecial:
                showDialog(pasteSpecialDlgClass == null
                    ? (pasteSpecialDlgClass = classForName("com.f1j.swing.ui.ss.PasteSpecialDlg"))
                    : pasteSpecialDlgClass);
                break;

            case Resources.cmdEditCopyCellFormat:
                // format painter is toggleable
                if (!controller().isFormatPaintMode()) {
                    controller().startFormatPaint();
                } else {
                    controller().cancelFormatPaint();
                }
                break;

            // Fill down and fill right record a sheet-level undo step and then copy through the
            // controller's Action.
            case Resources.cmdEditFillDown: // fill down
                fireUndoableSheetEdit(nID);
                action().copyDown();
                break;

            case Resources.cmdEditFillRight: // fill right
                fireUndoableSheetEdit(nID);
                action().copyRight();
                break;

            // Repeats the enable rule from updateCommandUI: a selection is required and the sheet
            // must not be protected. This guards against the command arriving while the item is
            // disabled.
            case Resources.cmdEditClearAll: // clear all
                if (m_helper.m_bSel && m_helper.m_bSheetNotProtected) {
                    fireUndoableRegionEdit(nID);
                    // Clear all and clear formats go through this class's clear(), which first
                    // checks the sheet lock and then clears each area. Clear contents uses
                    // UIHelper.clearRange instead.
                    clear((short) 7);
                } else {
                    return (false);
                }
                break;

            case Resources.cmdEditClearFormats: // clear formats
                fireUndoableRegionEdit(nID);
                clear((short) 1);
                break;

            case Resources.cmdEditClearContents:
                fireUndoableRegionEdit(nID);
                m_helper.clearRange((short) 6);
                break;

            case Resources.cmdDeleteCells:
                showDialog(deleteDlgClass == null
                    ? (deleteDlgClass = classForName("com.f1j.swing.ui.ss.DeleteDlg"))
                    : deleteDlgClass);
                break;

            // The three delete commands differ only in the type code given to
            // UIHelper.deleteRange. Their menu items are shown or hidden by the whole-row and
            // whole-column selection flags in updateCommandUI.
            case Resources.cmdDeleteRowsAndCols:
                fireUndoableSheetEdit(nID);
                m_helper.deleteRange((short) 2);
                break;

            case Resources.cmdDeleteRows:
                fireUndoableSheetEdit(nID);
                m_helper.deleteRange((short) 3);
                break;

            case Resources.cmdDeleteColumns:
                fireUndoableSheetEdit(nID);
                m_helper.deleteRange((short) 4);
                break;

            case Resources.cmdEditDeleteSheet: // delete sheet
                // A result of 0 from showConfirm is taken as the go-ahead; any other answer leaves
                // the sheets alone.
                if (m_frame.showConfirm(getRscString(Resources.rscMsgDeleteSheet), 0) == 0) {
                    fireUndoableGlobalEdit(nID);

                    int sheets[] = new int[2];
                    controller().getSingleSheetSelection(sheets);
                    // getSingleSheetSelection fills in the first and last selected sheet indices.
                    // For example, [2, 4] deletes three sheets starting at index 2.
                    book().deleteSheets(sheets[0], sheets[1] - sheets[0] + 1);
                }
                break;

            case Resources.cmdEditMoveOrCopySheet:
                showDialog(moveOrCopySheetDlgClass == null
                    ? (moveOrCopySheetDlgClass = classForName("com.f1j.swing.ui.ss.MoveOrCopySheetDlg"))
                    : moveOrCopySheetDlgClass);
                break;

            case Resources.cmdEditFind:
                showDialog(findDlgClass == null
                    ? (findDlgClass = classForName("com.f1j.swing.ui.ss.FindDlg"))
                    : findDlgClass);
                break;

            case Resources.cmdEditReplace:
                showDialog(replaceDlgClass == null
                    ? (replaceDlgClass = classForName("com.f1j.swing.ui.ss.ReplaceDlg"))
                    : replaceDlgClass);
                break;

            case Resources.cmdEditGoto:
                showDialog(gotoDlgClass == null
                    ? (gotoDlgClass = classForName("com.f1j.swing.ui.ss.GotoDlg"))
                    : gotoDlgClass);
                break;

            // Toggles the edit bar without an undo step, unlike the zoom commands that follow.
            case Resources.cmdViewFormulaBar: // edit bar
                bookViewInfo().setShowEditBar(!bookViewInfo().isShowEditBar());
                break;

            case Resources.cmdViewZoom25:
                fireUndoableNonCellEdit(nID, false);
                bookModel().setViewScale(25);
                break;

            case Resources.cmdViewZoom50:
                fireUndoableNonCellEdit(nID, false);
                bookModel().setViewScale(50);
                break;

            case Resources.cmdViewZoom75:
                fireUndoableNonCellEdit(nID, false);
                bookModel().setViewScale(75);
                break;

            case Resources.cmdViewZoom100:
                fireUndoableNonCellEdit(nID, false);
                bookModel().setViewScale(100);
                break;

            case Resources.cmdViewZoom200:
                fireUndoableNonCellEdit(nID, false);
                bookModel().setViewScale(200);
                break;

            case Resources.cmdInsertCells:
                showDialog(insertDlgClass == null
                    ? (insertDlgClass = classForName("com.f1j.swing.ui.ss.InsertDlg"))
                    : insertDlgClass);
                break;

            case Resources.cmdInsertRows:
                fireUndoableSheetEdit(nID);
                m_helper.insertRange((short) 3);
                break;

            case Resources.cmdInsertColumns:
                fireUndoableSheetEdit(nID);
                m_helper.insertRange((short) 4);
                break;

            // With sheets 2..3 selected, two sheets are inserted at index 4 when control is down,
            // or at index 2 when it is not. The view then moves to index 2. That is the first new
            // sheet in the plain case, or the first originally selected sheet when control is
            // down.
            case Resources.cmdInsertWorksheet: { //insert sheets before the selection, or after it when control is down
                fireUndoableGlobalEdit(nID);

                int sheets[] = new int[2];
                controller().getSingleSheetSelection(sheets);
                book().insertSheets(jBook().getAdapter().isControlDown() ? sheets[1] + 1 : sheets[0], sheets[1] - sheets[0] + 1);

                View v = ssView();
                v.setSheet(book().getSheet(sheets[0]));
                break;
            }

            // Toggles a page break at the active cell. If the top-left corner of the single
            // selected area already sits on a row or column break, both the row and column breaks
            // at the active cell are removed. Otherwise breaks are added, as the undo step name
            // shows.
            case Resources.cmdInsertPageBreak: { // insert or remove page break
                PrintInfo pi = sheet().getPrintInfo();
                if (isPageBreakSelected()) {
                    fireUndoableNonCellEdit(nID, Resources.rscPageBreakRemove, false);
                    pi.getColBreaks().remove(activeCol());
                    pi.getRowBreaks().remove(activeRow());

                } else {
                    fireUndoableNonCellEdit(nID, Resources.rscPageBreakInsert, false);
                    //No pagebreak at the very left or top
                    if (activeRow() > 0) {
                        pi.getRowBreaks().add(activeRow());
                    }
                    if (activeCol() > 0) {
                        pi.getColBreaks().add(activeCol());
                    }
                }
                break;
            }

            case Resources.cmdInsertName:
                showDialog(definedNameTabDlgClass == null
                    ? (definedNameTabDlgClass = classForName("com.f1j.swing.ui.ss.DefinedNameTabDlg"))
                    : definedNameTabDlgClass);
                break;

            case Resources.cmdInsertHyperlink:
                showDialog(hyperlinkDlgClass == null
                    ? (hyperlinkDlgClass = classForName("com.f1j.swing.ui.ss.HyperlinkDlg"))
                    : hyperlinkDlgClass);
                break;

            case Resources.cmdFormatCells:
                showDialog(formatCellsDlgClass == null
                    ? (formatCellsDlgClass = classForName("com.f1j.swing.ui.ss.FormatCellsDlg"))
                    : formatCellsDlgClass);
                break;

            // This dialog is created directly with the JBook each time, unlike the class-cached
            // dialogs.
            case Resources.cmdFormatObject: {
                showDialog(new FormatObjectDlg(jBook()));
                break;
            }

            case Resources.cmdFormatRowHeight:
                showDialog(rowHeightDlgClass == null
                    ? (rowHeightDlgClass = classForName("com.f1j.swing.ui.ss.RowHeightDlg"))
                    : rowHeightDlgClass);
                break;

            // Hiding and unhiding rows and columns all go through UIHelper.hide. The first
            // argument picks rows (true) or columns (false), and the second picks hide or unhide.
            case Resources.cmdFormatRowHide: // hide rows
                fireUndoableRegionEdit(nID);
                m_helper.hide(true, true);
                break;

            case Resources.cmdFormatRowUnhide: // unhide rows
                fireUndoableRegionEdit(nID);
                m_helper.hide(true, false);
                break;

            case Resources.cmdFormatRowDefaultHeight:
                showDialog(defRowHeightDlgClass == null
                    ? (defRowHeightDlgClass = classForName("com.f1j.swing.ui.ss.DefRowHeightDlg"))
                    : defRowHeightDlgClass);
                break;

            case Resources.cmdFormatColumnWidth:
                showDialog(colWidthDlgClass == null
                    ? (colWidthDlgClass = classForName("com.f1j.swing.ui.ss.ColWidthDlg"))
                    : colWidthDlgClass);
                break;

            // Autofit takes the sheet before the undo step is fired, then asks the view to size
            // the selected columns.
            case Resources.cmdFormatColumnAutoFit: { // autofit the selected columns
                SheetImpl sheet = sheet();
                fireUndoableRegionEdit(nID);
                View v = ssView();
                v.setColumnWidthAuto(sheet, selection());
                break;
            }
            case Resources.cmdFormatColumnHide: // hide columns
                fireUndoableRegionEdit(nID);
                m_helper.hide(false, true);
                break;

            case Resources.cmdFormatColumnUnhide: // unhide columns
                fireUndoableRegionEdit(nID);
                m_helper.hide(false, false);
                break;

            case Resources.cmdFormatColumnDefaultWidth:
                showDialog(defColWidthDlgClass == null
                    ? (defColWidthDlgClass = classForName("com.f1j.swing.ui.ss.DefColWidthDlg"))
                    : defColWidthDlgClass);
                break;

            case Resources.cmdFormatSheetHide:
                showDialog(sheetVisibilityDlgClass == null
                    ? (sheetVisibilityDlgClass = classForName("com.f1j.swing.ui.ss.SheetVisibilityDlg"))
                    : sheetVisibilityDlgClass);
                break;

            case Resources.cmdFormatSheetProperties:
                showDialog(formatSheetDlgClass == null
                    ? (formatSheetDlgClass = classForName("com.f1j.swing.ui.ss.FormatSheetDlg"))
                    : formatSheetDlgClass);
                break;

            case Resources.cmdFormatConditional: {
                showDialog(formatConditionalDlgClass == null
                    ? (formatConditionalDlgClass = classForName("com.f1j.swing.ui.ss.FormatConditionalDlg"))
                    : formatConditionalDlgClass);
                break;
            }

            case Resources.cmdFormatDefaultFont:
                showDialog(defFontDlgClass == null
                    ? (defFontDlgClass = classForName("com.f1j.swing.ui.ss.DefFontDlg"))
                    : defFontDlgClass);
                break;

            // Both recalc commands invalidate first. cmdRecalc then calls recalc, while
            // cmdRecalcAll calls forceRecalc.
            case Resources.cmdRecalc: // recalc
                book().invalidateRecalc();
                book().recalc();
                break;

            case Resources.cmdProtectSheet:
                showDialog(protectSheetDlgClass == null
                    ? (protectSheetDlgClass = classForName("com.f1j.swing.ui.ss.ProtectSheetDlg"))
                    : protectSheetDlgClass);
                break;

            case Resources.cmdProtectWorkbook:
                showDialog(protectWorkbookDlgClass == null
                    ? (protectWorkbookDlgClass = classForName("com.f1j.swing.ui.ss.ProtectWorkbookDlg"))
                    : protectWorkbookDlgClass);
                break;

            // The dialog is filled from this window's m_wp, and its fields are read back once
            // setVisible returns. If anything differs, the new values are written to m_wp and the
            // frame is marked modified.
            case Resources.cmdProtectFile: { // protect file
                ProtectFileDlg dlg = new ProtectFileDlg(designer());

                // The dialog edits our own WriteParams;
                // afterwards all windows of the same book get the new settings

                WriteParams wp = m_wp;

                dlg.m_strOpenPassword = wp.getOpenPassword();
                dlg.m_strSavePassword = wp.getSavePassword();
                dlg.m_eEncryption = wp.getEncryption();

                dlg.setVisible(true);

                if (dlg.m_strOpenPassword != wp.getOpenPassword()
                    || dlg.m_strSavePassword != wp.getSavePassword()
                    || dlg.m_eEncryption != wp.getEncryption()) {
                    // Because && binds tighter than ||, the notice appears when either password
                    // changed, or when only the encryption changed while an open password is set.
                    if (dlg.m_strOpenPassword != wp.getOpenPassword()
                        || dlg.m_strSavePassword != wp.getSavePassword()
                        || dlg.m_eEncryption != wp.getEncryption() && wp.getOpenPassword() != null) {
                        m_frame.showMessage(getRscString(Resources.rscFileProtectionEffect));
                    }
                    wp.setOpenPassword(dlg.m_strOpenPassword);
                    wp.setSavePassword(dlg.m_strSavePassword);
                    wp.setEncryption(dlg.m_eEncryption);
                    m_frame.addModified();
                }

                //update all others with new password

                Designer m_designer = designer();
                // Visits every child window, including this one. For each window showing the same
                // book object with a different WriteParams, it copies the passwords and encryption
                // so later saves from that window use them.
                int num = m_designer.getChildCount();
                for (int i = 0; i < num; i++) {
                    ChildFrame child = m_designer.getChildInLayeredOrder(i);
                    CommandSS mine = child.getCommandHandlerSS();
                    if (child.jBook().getBook() == jBook().getBook()) {
                        if (mine.m_wp != wp) {
                            mine.m_wp.setOpenPassword(wp.getOpenPassword());
                            mine.m_wp.setSavePassword(wp.getSavePassword());
                            mine.m_wp.setEncryption(wp.getEncryption());
                        }
                    }
                }
                m_designer.update4Children(m_frame, false);
                break;
            }

            // Add-ins do nothing here; updateCommandUI always hides this item.
            case Resources.cmdToolsAddIns:
                break;

            case Resources.cmdToolsOptions: {
                showDialog(optionsDlgClass == null
                    ? (optionsDlgClass = classForName("com.f1j.swing.ui.ss.OptionsDlg"))
                    : optionsDlgClass);
                break;
            }

            case Resources.cmdDataSort:
                showDialog(sortDlgClass == null
                    ? (sortDlgClass = classForName("com.f1j.swing.ui.ss.SortDlg"))
                    : sortDlgClass);
                break;

            // Toggles the sheet's auto filter: it creates one on the selected range when there is
            // none, and stops the existing one otherwise. No undoable edit is fired for this, so
            // the undo history is cleared afterwards.
            case Resources.cmdDataFilterAutoFilter: { // toggle auto filter
                View v = jBook().getSSView();
                AutoFilter af = v.getSheet().getAutoFilter();
                if (af == null) {
                    v.getSelectedRange(null).autoFilter();
                } else {
                    af.stop();
                }
                clearUndos();
                break;
            }

            // Shows all filtered-out rows, again with no undo step, so the history is cleared.
            case Resources.cmdDataFilterShowAll: { // show all data
                View v = jBook().getSSView();
                v.getSheet().showAllData();
                clearUndos();
                break;
            }

            case Resources.cmdDataFilterAdvanced:
                showDialog(advancedFilterDlgClass == null
                    ? (advancedFilterDlgClass = classForName("com.f1j.swing.ui.ss.filter.AdvancedFilterDlg"))
                    : advancedFilterDlgClass);
                break;

            case Resources.cmdIncreaseDetailLevel:
                //fall through
            case Resources.cmdDecreaseDetailLevel:
                //fall through
            case Resources.cmdClearOutlines: {
                int nDiff;
                boolean bExpand;

                // cmdIncreaseDetailLevel raises the outline level by one and cmdDecreaseDetailLevel
                // lowers it by one (the flag makes the level relative). cmdClearOutlines sets it to
                // 0, clearing the outline.
                if (nID == Resources.cmdClearOutlines) {
                    nDiff = 0;
                    bExpand = false;
                } else if (nID == Resources.cmdIncreaseDetailLevel) {
                    nDiff = 1;
                    bExpand = true;
                } else {
                    nDiff = -1;
                    bExpand = true;
                }

                fireUndoableRegionEdit(nID);

                Selection sel = sheetViewInfo().getSelection();

                // Each area that is whole rows gets its row outline changed, and each area that is
                // whole columns gets its column outline changed. An area of ordinary cells is left
                // untouched.
                for (int i = 0; i < sel.getAreaCount(); i++) {
                    TAreaConst aloi = sel.getAreaConst(i);

                    if (aloi.isWholeRows()) {
                        sheet().setRowOutlineLevel(aloi.getRow1(), aloi.getRow2(), nDiff, bExpand);
                    }
                    if (aloi.isWholeCols()) {
                        sheet().setColOutlineLevel(aloi.getCol1(), aloi.getCol2(), nDiff, bExpand);
                    }
                }
                break;
            }

            case Resources.cmdOutlineOptions:
                showDialog(outlineOptionsDlgClass == null
                    ? (outlineOptionsDlgClass = classForName("com.f1j.swing.ui.ss.OutlineOptionsDlg"))
                    : outlineOptionsDlgClass);
                break;

            case Resources.cmdWindowSplit: { // auto split
                fireUndoableNonCellEdit(nID, false);
                jBook().autoSplitView(true, true);
                break;
            }

            case Resources.cmdFormatFreezePanes: // auto freeze panes
                fireUndoableNonCellEdit(nID, false);
                jBook().autoFreezePanes();
                break;

            // Second print entry: filePrint(false), unlike the menu print, which passes true.
            case Resources.cmdPrint2:
                bookModel().filePrint(false);
                break;

            // Both toolbar sorts record a sheet undo step and then call sort, which needs exactly
            // one selected area.
            case Resources.cmdDataSortAscending: // sort ascending
                fireUndoableSheetEdit(nID);
                sort(true);
                break;

            case Resources.cmdDataSortDescending: // sort descending
                fireUndoableSheetEdit(nID);
                sort(false);
                break;

            // Creates an auto filter or applies a cell's text to it (see autoFilterControl). The
            // undo history is cleared afterwards, as for the other filter commands.
            case Resources.cmdAutoFilter:
                autoFilterControl();
                clearUndos();
                break;

            // Applies the typed or picked font name to the selection. Focus is then moved back to
            // the book, with the request wrapped in the combo's enterNoEvent and leaveNoEvent
            // calls.
            case Resources.cmdFontCBO: { // font name combo box
                if (comp instanceof CommandComboBox) {
                    CommandComboBox ccb = (CommandComboBox) comp;
                    String str = ccb.getSelectedText();
                    if (str != null) {
                        SelectionFormat sf = getSelectionFormat();
                        sf.font().setName(str);
                        setSelectionFormat(sf);
                    }
                    ccb.enterNoEvent();
                    jBook().requestFocus();
                    ccb.leaveNoEvent();
                }
                break;
            }

            case Resources.cmdFontsizeCBO: { // font size combo box
                if (comp instanceof CommandComboBox) {
                    CommandComboBox ccb = (CommandComboBox) comp;
                    String str = ccb.getSelectedText();
                    if (str != null) {
                        int nSize = 0;
                        try {
                            nSize = Integer.parseInt(str);
                        } catch (NumberFormatException ex) {
                            //ignore
                        }
                        // Text that does not parse leaves nSize at 0, which this range rejects.
                        // For example, "10" is applied, while "abc", "0" or "500" leave the font
                        // unchanged.
                        if (nSize >= 1 && nSize <= 409) {
                            SelectionFormat sf = getSelectionFormat();
                            sf.font().setSizePoints(nSize);
                            setSelectionFormat(sf);
                        }
                    }
                    ccb.enterNoEvent();
                    jBook().requestFocus();
                    ccb.leaveNoEvent();
                }
                break;
            }

            //Format commands

            case Resources.cmdBoldCHK: { // bold
                SelectionFormat sf = getSelectionFormat();
                FontFormat font = sf.font();

                // Bold and italic invert the current flag of the selection format and write the
                // whole format back through setSelectionFormat.
                font.setBold(!font.isBold());

                setSelectionFormat(sf);
                break;
            }

            case Resources.cmdItalicCHK: { // italic
                SelectionFormat selectionfs = getSelectionFormat();
                FontFormat font = selectionfs.font();

                font.setItalic(!font.isItalic());
                setSelectionFormat(selectionfs);
                break;
            }

            case Resources.cmdUnderlineCHK: {
                //toolBar format command: underline
                SelectionFormat selectionfs = getSelectionFormat();
                FontFormat font = selectionfs.font();
                // Only single underline switches off. Any other underline style on the selection,
                // as well as none, becomes single.
                if (font.getUnderline() == FontFormat.eUnderlineSingle) {
                    font.setUnderline(FontFormat.eUnderlineNone);
                } else {
                    font.setUnderline(FontFormat.eUnderlineSingle);
                }
                setSelectionFormat(selectionfs);
                break;
            }

            // These toolbar buttons open a drop-down rather than acting directly. popup() builds
            // it only when the source is a toggle button.
            case Resources.cmdColorFontRDO:
            case Resources.cmdColorFillRDO:
            case Resources.cmdGeneralRDO:
            case Resources.cmdCurrencyRDO:
            case Resources.cmdPercentRDO:
            case Resources.cmdFractionRDO:
            case Resources.cmdDateRDO:
                // drop down buttons
                if (comp instanceof JToggleButton) {
                    popup(nID, (JToggleButton) comp);
                }
                break;

            case Resources.cmdAlignLeftCHK: {
                //toolbar format cmd: left align
                SelectionFormat sf = getSelectionFormat();
                AlignFormat alignFmt = sf.align();

                // A second click on an active alignment button resets to general alignment. This
                // happens only when the cell format is in use and the current alignment is already
                // left; in every other case left is set.
                if (isCellFormatUsed() && alignFmt.getHorizontalAlignment() == AlignFormat.eHorizontalLeft) {
                    alignFmt.setHorizontalAlignment(com.f1j.ss.AlignFormat.eHorizontalGeneral);
                } else {
                    alignFmt.setHorizontalAlignment(AlignFormat.eHorizontalLeft);
                }
                setSelectionFormat(sf);
                break;
            }

            case Resources.cmdAlignCenterCHK: {
                //toolBar format command: center horizontal
                SelectionFormat sizeSelectionfs = getSelectionFormat();
                AlignFormat alignFmt = sizeSelectionfs.align();

                if (isCellFormatUsed() && alignFmt.getHorizontalAlignment() == AlignFormat.eHorizontalCenter) {
                    alignFmt.setHorizontalAlignment(com.f1j.ss.AlignFormat.eHorizontalGeneral);
                } else {
                    alignFmt.setHorizontalAlignment(AlignFormat.eHorizontalCenter);
                }
                setSelectionFormat(sizeSelectionfs);
                break;
            }

            case Resources.cmdAlignRightCHK: {
                //toolbar format command: right align
                SelectionFormat sf = getSelectionFormat();
                AlignFormat alignFmt = sf.align();

                if (isCellFormatUsed() && alignFmt.getHorizontalAlignment() == AlignFormat.eHorizontalRight) {
                    alignFmt.setHorizontalAlignment(com.f1j.ss.AlignFormat.eHorizontalGeneral);
                } else {
                    alignFmt.setHorizontalAlignment(AlignFormat.eHorizontalRight);
                }
                setSelectionFormat(sf);
                break;
            }

            // The merge flag is flipped on the cell format first so that wouldMergedCellsLoseData
            // can judge the new state. If data would be lost and the user does not confirm with 0,
            // nothing is recorded or applied.
            case Resources.cmdMergeCellsCHK: { // merge cells
                boolean bOK = true;

                CellFormat cf = getCellFormat();
                com.f1j.ss.AlignFormat af = cf.align();

                af.setMergeCells(!af.isMergeCells());

                if (cf.wouldMergedCellsLoseData(action())) {
                    if (m_frame.showConfirm(getRscString(Resources.rscMsgMergedDataLoss), 0) == 0) {
                        bOK = true;
                    } else {
                        bOK = false;
                    }
                }
                if (bOK) {
                    fireUndoableRegionEdit(nID);
                    // Merging centers the text, and unmerging returns to general alignment. Both
                    // happen in the same setCellFormats call.
                    af.setHorizontalAlignment(af.isMergeCells()
                        ? AlignFormat.eHorizontalCenter
                        : com.f1j.ss.AlignFormat.eHorizontalGeneral);
                    cf.setCellFormats(action());
                }
                break;
            }

            case Resources.cmdReadingOrderLtrCHK: { // left to right reading order
                SelectionFormat sf = getSelectionFormat();
                AlignFormat alignFmt = sf.align();
                // Each reading-order button toggles between its own explicit order and context
                // order.
                if (alignFmt.getReadingOrder() == AlignFormat.eReadingOrderLeftToRight) {
                    alignFmt.setReadingOrder(AlignFormat.eReadingOrderContext);
                } else {
                    alignFmt.setReadingOrder(AlignFormat.eReadingOrderLeftToRight);
                }
                setSelectionFormat(sf);
                break;
            }

            case Resources.cmdReadingOrderRtlCHK: { // right to left reading order
                SelectionFormat sf = getSelectionFormat();
                AlignFormat alignFmt = sf.align();
                if (alignFmt.getReadingOrder() == AlignFormat.eReadingOrderRightToLeft) {
                    alignFmt.setReadingOrder(AlignFormat.eReadingOrderContext);
                } else {
                    alignFmt.setReadingOrder(AlignFormat.eReadingOrderRightToLeft);
                }
                setSelectionFormat(sf);
                break;
            }

            case Resources.cmdSheetRtlCHK: // sheet right to left
                fireUndoableNonCellEdit(nID, false);
                // The new direction is the opposite of the cached m_bSheetRtl flag, so m_helper
                // must have been refreshed for the toggle to flip the current state.
                bookModel().setRightToLeft(!m_helper.m_bSheetRtl);
                break;

            case Resources.cmdEuro: { // euro currency format
                Designer d = designer();
                BasicLocaleInfo bli = d.getGroup().getBasicLocaleInfo();
                //bli needs a clone in order to change the currency to euro
                //u20ac is the euro sign
                bli = bli.cloneCurrency(
                    new StringToken(d.getGroup(), "\u20ac")
                    , 2, true, true
                    , bli.m_currencySymbolOnRight[0] ? 1 : 2
                );

                // Builds a four-section format: positive;negative;zero;text. The first two use
                // "#,##0.00" between the cloned locale's prefix and suffix. The zero section puts
                // "\-??" between the positive prefix and suffix. The text section wraps "@" in the
                // accounting align prefix and suffix.
                CharBuffer sb = new CharBuffer(bli.getPosPrefix(true, true));
                sb.append("#,##0.00");
                sb.append(bli.getPosSuffix(true, true));
                sb.append(';');
                sb.append(bli.getNegPrefix(true, true));
                sb.append("#,##0.00");
                sb.append(bli.getNegSuffix(true, true));
                sb.append(';');
                sb.append(bli.getPosPrefix(true, true));
                sb.append("\\-??");
                sb.append(bli.getPosSuffix(true, true));
                sb.append(';');
                sb.append(bli.getAccountingAlignPrefix());
                sb.append('@');
                sb.append(bli.getAccountingAlignSuffix());

                // The format string is set on the cell format together with this separately
                // fetched locale info. The undo step is then named with the number-format command
                // string before the cell formats are applied.
                BasicLocaleInfo fmtBli = d.getGroup()
                    .getBasicLocaleInfo(1610612736);
                CellFormat cf = getCellFormat();
                cf.setValueFormat(sb.toString(), fmtBli);
                fireUndoableRegionEdit(getRscString(Resources.cmdFormatNumber));
                cf.setCellFormats(action());
                break;
            }

            // Removes hyperlinks from the range that starts and ends at the active cell, so only
            // that one cell is affected.
            case Resources.cmdRemoveHyperlink: { // remove hyperlink of the active cell
                fireUndoableRegionEdit(nID);
                int row = ssView().getActiveRow();
                int col = ssView().getActiveCol();
                sheet().removeHyperlinks(row, col, row, col);
                break;
            }

            case Resources.cmdShowFormulas: // show formulas
                fireUndoableNonCellEdit(nID, false);
                jBook().setShowFormulas(!jBook().isShowFormulas());
                break;

            case Resources.cmdRecalcAll: // force recalc
                book().invalidateRecalc();
                book().forceRecalc();
                break;

            default:
                return (false);
        }

        return (true);
    }

    /**
     * Fills in the enabled, visible, checked, text and index fields of ui for one command. Fields
     * a case does not touch keep whatever ui already held. The method returns true only for a
     * recognized id whose final state is both enabled and visible.
     */
    boolean updateCommandUI(CommandUI ui, Component comp) {
        boolean bCmdViewableAndOpt = true;
        switch (ui.m_nID) {
            case Resources.cmdFileClose:
            case Resources.cmdFileSave:
            case Resources.cmdFileSaveAs:
            case Resources.cmdProtectFile:
                ui.m_bEnabled = true;
                break;

            case Resources.cmdFilePageSetup: //disable page setup when editing a cell
                ui.m_bEnabled = !m_helper.m_bIsEditingCell;
                break;

            case Resources.cmdSetPrintArea:
            case Resources.cmdClearPrintArea:
            case Resources.cmdSetPrintTitles:
            case Resources.cmdClearPrintTitles:
                ui.m_bEnabled = (m_helper.m_bSel || m_helper.m_bSelHeader) && !m_helper.m_bIsEditingCell;
                break;

            case Resources.cmdFilePrint:
            case Resources.cmdPrint2:
                ui.m_bEnabled = !m_helper.m_bIsEditingCell;
                break;

            // The clipboard checks ask the JBook, so they are bracketed by getLock and
            // releaseLock. Chart sheets always disable them.
            case Resources.cmdEditCut:
                getLock();
                ui.m_bEnabled = !m_helper.m_bChartSheet && jBook().canEditCut();
                releaseLock();
                break;
            case Resources.cmdEditCopy:
                getLock();
                ui.m_bEnabled = !m_helper.m_bChartSheet && jBook().canEditCopy();
                releaseLock();
                break;
            case Resources.cmdEditPaste:
                getLock();
                ui.m_bEnabled = !m_helper.m_bChartSheet && jBook().canEditPaste();
                releaseLock();
                break;
            case Resources.cmdEditPasteSpecial:
                getLock();
                ui.m_bEnabled = !m_helper.m_bChartSheet && jBook().canEditPasteSpecial();
                releaseLock();
                break;

            case Resources.cmdEditCopyCellFormat:  //toolBar format cmd: Format Painter
                ui.m_bEnabled = m_helper.m_bOneSel && isCellFormatUsed();
                // The button shows as pressed while the controller is in format-paint mode,
                // matching the toggle in onCommand.
                ui.m_bChecked = controller().isFormatPaintMode();
                break;

            case Resources.cmdEditFillDown:
            case Resources.cmdEditFillRight:
                ui.m_bEnabled = m_helper.m_bSheetNotProtected && m_helper.m_bOneSel && !m_helper.m_bIsEditingCell;
                break;

            case Resources.cmdEditClearAll:
                ui.m_bEnabled = m_helper.m_bSel && m_helper.m_bSheetNotProtected;
                break;
            case Resources.cmdEditClearFormats:
                ui.m_bEnabled = m_helper.m_bSel && isCellFormatUsed() && !m_helper.m_bIsEditingCell;
                break;
            case Resources.cmdEditClearContents:
                ui.m_bEnabled = m_helper.m_bSel && m_helper.m_bSheetNotProtected && !m_helper.m_bIsEditingCell;
                break;

            case Resources.cmdDeleteCells: // Delete
                ui.m_bEnabled = m_helper.m_bSheetNotProtected && m_helper.m_bOneSel && !m_helper.m_bIsEditingCell;
                // only for cell delete
                ui.m_bVisible = !m_helper.m_bWholeRowSel && !m_helper.m_bWholeColSel;
                break;
            case Resources.cmdDeleteRowsAndCols:
                ui.m_bEnabled = m_helper.isAllowedSheetAction(256)
                    && m_helper.isAllowedSheetAction(512)
                    && m_helper.m_bOneSel
                    && !m_helper.m_bIsEditingCell;
                // only for whole row and whole col
                ui.m_bVisible = m_helper.m_bWholeColSel && m_helper.m_bWholeRowSel;
                break;
            case Resources.cmdDeleteRows:
                ui.m_bEnabled = m_helper.isAllowedSheetAction(512) && m_helper.m_bOneSel && !m_helper.m_bIsEditingCell;
                ui.m_bVisible = m_helper.m_bWholeRowSel && !m_helper.m_bWholeColSel;
                break;
            case Resources.cmdDeleteColumns:
                ui.m_bEnabled = m_helper.isAllowedSheetAction(256) && m_helper.m_bOneSel && !m_helper.m_bIsEditingCell;
                ui.m_bVisible = m_helper.m_bWholeColSel && !m_helper.m_bWholeRowSel;
                break;

            // Only one sheet selected and deleting sheets allowed
            case Resources.cmdEditDeleteSheet:
                // Deleting a sheet needs more than one sheet in the book, exactly one selected
                // sheet, and the book action with the Integer.MIN_VALUE bit not prohibited.
                ui.m_bEnabled = m_helper.m_nSheets > 1 && m_helper.m_nSelSheets == 1 && !m_helper.isProhibitedBookAction(Integer.MIN_VALUE);
                break;
            case Resources.cmdEditMoveOrCopySheet: // Move or Copy Sheet is hidden
                ui.m_bEnabled = !m_helper.isProhibitedBookAction(Integer.MIN_VALUE);
                ui.m_bVisible = false;
                break;
            case Resources.cmdEditFind: // Find
                ui.m_bEnabled = m_helper.m_bSel;
                break;
            case Resources.cmdEditReplace: // Replace
            case Resources.cmdInsertName: // DefName
                ui.m_bEnabled = m_helper.m_bSel && m_helper.m_bSheetNotProtected && !m_helper.m_bIsEditingCell;
                break;
            case Resources.cmdEditGoto: // Goto is enabled unless we are on a chart sheet
                ui.m_bEnabled = !m_helper.m_bChartSheet;
                break;

            case Resources.cmdViewFormulaBar: // edit bar
                getLock();
                ui.m_bEnabled = true;
                ui.m_bChecked = bookViewInfo().isShowEditBar();
                releaseLock();
                break;

            // Each zoom item is enabled by the same m_bZoom flag and checked when the cached zoom
            // equals its own percentage.
            case Resources.cmdViewZoom25:
                ui.m_bEnabled = m_helper.m_bZoom;
                ui.m_bChecked = m_helper.m_nZoom == 25;
                break;
            case Resources.cmdViewZoom50:
                ui.m_bEnabled = m_helper.m_bZoom;
                ui.m_bChecked = m_helper.m_nZoom == 50;
                break;
            case Resources.cmdViewZoom75:
                ui.m_bEnabled = m_helper.m_bZoom;
                ui.m_bChecked = m_helper.m_nZoom == 75;
                break;
            case Resources.cmdViewZoom100:
                ui.m_bEnabled = m_helper.m_bZoom;
                ui.m_bChecked = m_helper.m_nZoom == 100;
                break;
            case Resources.cmdViewZoom200:
                ui.m_bEnabled = m_helper.m_bZoom;
                ui.m_bChecked = m_helper.m_nZoom == 200;
                break;

            case Resources.cmdInsertCells:
                ui.m_bEnabled = m_helper.m_bSheetNotProtected && m_helper.m_bOneSel && !m_helper.m_bIsEditingCell;
                ui.m_bVisible = !m_helper.m_bWholeRowSel && !m_helper.m_bWholeColSel;
                break;
            case Resources.cmdInsertRows:
                // Row insertion is blocked when whole columns are selected, and column insertion
                // when whole rows are selected. Each is also checked against its own sheet-action
                // bit.
                ui.m_bEnabled = m_helper.isAllowedSheetAction(64) && m_helper.m_bOneSel && !m_helper.m_bWholeColSel
                    && !m_helper.m_bIsEditingCell;
                break;
            case Resources.cmdInsertColumns:
                ui.m_bEnabled = m_helper.isAllowedSheetAction(32) && m_helper.m_bOneSel && !m_helper.m_bWholeRowSel
                    && !m_helper.m_bIsEditingCell;
                break;
            case Resources.cmdInsertWorksheet: // insert sheet
                ui.m_bEnabled = !m_helper.m_bIsEditingCell && !m_helper.isProhibitedBookAction(Integer.MIN_VALUE);
                break;

            case Resources.cmdInsertPageBreak: // insert/remove page break
                ui.m_bEnabled = m_helper.m_bOneSel && !m_helper.m_bIsEditingCell;
                if (ui.m_multiText != null) {
                    getLock();
                    // The label is taken from index 1 of the two texts when a break is already at
                    // the selection (the remove wording) and from index 0 otherwise, mirroring the
                    // toggle in onCommand.
                    ui.m_strText = ui.m_multiText[isPageBreakSelected() ? 1 : 0];
                    releaseLock();
                }
                break;

            case Resources.cmdInsertHyperlink:
                ui.m_bEnabled = m_helper.m_bSel && m_helper.m_bOneSel
                    && m_helper.isAllowedSheetAction(128)
                    && !m_helper.m_bIsEditingCell;
                break;

            case Resources.cmdFormatCells:
                ui.m_bVisible = m_helper.m_bSel || m_helper.m_bSelHeader;
                ui.m_bEnabled = isCellFormatUsed();
                break;

            case Resources.cmdFormatObject:
                // Visible and enabled only while a drawing object is selected. The label includes
                // the description of the selected shapes.
                ui.m_bEnabled = ui.m_bVisible = m_helper.m_bObjSel;
                ui.m_strText = formatRscString(Resources.rscFormatObjectText, drawing().getSelectedShapes().getDescription());
                break;

            case Resources.cmdFormatRowHeight: // row height
            case Resources.cmdFormatRowHide: // hide rows
            case Resources.cmdFormatRowUnhide: // unhide rows
                // The row commands share sheet-action bit 16 and the column commands share bit 8.
                // The default-size items need no selection but are off on chart sheets.
                ui.m_bEnabled = m_helper.m_bSel && m_helper.isAllowedSheetAction(16) && !m_helper.m_bIsEditingCell;
                break;
            case Resources.cmdFormatRowDefaultHeight: // default row height
                ui.m_bEnabled = m_helper.isAllowedSheetAction(16) && !m_helper.m_bChartSheet;
                break;
            case Resources.cmdFormatColumnWidth:
            case Resources.cmdFormatColumnAutoFit:
            case Resources.cmdFormatColumnHide:
            case Resources.cmdFormatColumnUnhide:
                ui.m_bEnabled = m_helper.m_bSel && m_helper.isAllowedSheetAction(8) && !m_helper.m_bIsEditingCell;
                break;
            case Resources.cmdFormatColumnDefaultWidth: // default col width
                ui.m_bEnabled = m_helper.isAllowedSheetAction(8) && !m_helper.m_bChartSheet;
                break;

            case Resources.cmdFormatSheetHide: // un/Hide sheet
                ui.m_bEnabled = m_helper.m_nSheets > 1 && m_helper.m_bBookNotProtected;
                break;
            case Resources.cmdFormatSheetProperties: // Format Sheet
            case Resources.cmdShowFormulas:
                ui.m_bEnabled = m_helper.m_bSheetNotProtected && !m_helper.m_bChartSheet;
                break;

            case Resources.cmdFormatConditional:
                ui.m_bEnabled = m_helper.m_bSel && isCellFormatUsed() && !m_helper.m_bIsEditingCell;
                break;

            case Resources.cmdFormatDefaultFont:
            case Resources.cmdToolsOptions: // Options
                ui.m_bEnabled = m_helper.m_bSheetNotProtected;
                break;
            case Resources.cmdRecalc: // Recalc
            case Resources.cmdRecalcAll:
                ui.m_bEnabled = !m_helper.m_bIsEditingCell;
                break;

            case Resources.cmdProtectSheet: // un/Protect sheet
                ui.m_bEnabled = m_helper.m_nSelSheets == 1
                    && !m_helper.m_bIsEditing
                    && !m_helper.isPreviewMode();
                // Label index 0 is used while the sheet is unprotected and index 1 once it is
                // protected. The book item below follows the same rule.
                ui.m_strText = ui.m_multiText[m_helper.m_bSheetNotProtected ? 0 : 1];
                break;
            case Resources.cmdProtectWorkbook: // un/Protect book
                ui.m_bEnabled = !m_helper.m_bIsEditing && !m_helper.isPreviewMode();
                ui.m_strText = ui.m_multiText[m_helper.m_bBookNotProtected ? 0 : 1];
                break;

            case Resources.cmdToolsAddIns:
                ui.m_bVisible = false;
                break;

            case Resources.cmdDataSort: // Sort
            case Resources.cmdDataSortAscending:
            case Resources.cmdDataSortDescending:
                ui.m_bEnabled = m_helper.isAllowedSheetAction(2048) && m_helper.m_bOneSel && !m_helper.m_bIsEditingCell;
                break;

            case Resources.cmdDataFilterAutoFilter:
                // Auto filter also shows as checked when the sheet has a filter, and then shares
                // the advanced filter's enable rule through the fall-through.
                ui.m_bChecked = jBook().getSSView().getSheet().hasAutoFilter();
                //fall through
            case Resources.cmdDataFilterAdvanced:
                ui.m_bEnabled = m_helper.m_bSel
                    && !m_helper.m_bIsEditingCell
                    && !m_helper.m_bIsPivotRangeSelected
                    && m_helper.m_nSelSheets <= 1
                    && m_helper.m_bSheetNotProtected;
                break;
            case Resources.cmdDataFilterShowAll: {
                View ssView = jBook().getSSView();
                ui.m_bEnabled = m_helper.m_bSheetNotProtected
                    && !m_helper.m_bIsEditingCell
                    && ssView.getSelection().getSheetCount() <= 1
                    && ssView.getSheet().isFiltering();
                break;
            }

            case Resources.cmdIncreaseDetailLevel:
            case Resources.cmdDecreaseDetailLevel:
            case Resources.cmdClearOutlines:
                // Outline commands need a whole-row or whole-column selection, matching the areas
                // that onCommand changes.
                ui.m_bEnabled = (m_helper.m_bWholeRowSel || m_helper.m_bWholeColSel) && m_helper.m_bSheetNotProtected;
                break;

            case Resources.cmdOutlineOptions: // OutlineOptions
                ui.m_bEnabled = m_helper.m_bSheetNotProtected && !m_helper.m_bChartSheet;
                break;

            case Resources.cmdWindowSplit: // AutoSplit
                ui.m_bVisible = !m_helper.m_bChartSheet;
                ui.m_bEnabled = m_helper.m_bSheetNotProtected;
                // The split label uses index 1 while the view is already split. Freeze panes picks
                // its label the same way from isFrozenPanes, but only if the texts exist.
                ui.m_strText = ui.m_multiText[m_helper.m_bIsSplitView ? 1 : 0];
                break;
            case Resources.cmdFormatFreezePanes: // AutoFreeze Panes
                ui.m_bVisible = !m_helper.m_bChartSheet;
                ui.m_bEnabled = m_helper.m_bSheetNotProtected;
                if (ui.m_multiText != null) {
                    ui.m_strText = ui.m_multiText[jBook().isFrozenPanes() ? 1 : 0];
                }
                break;

            case Resources.cmdAutoFilter:
                ui.m_bEnabled = m_helper.m_bSel
                    && m_helper.isAllowedSheetAction(4096)
                    && !m_helper.m_bIsPivotRangeSelected
                    && !m_helper.m_bIsEditingCell
                    && m_helper.m_nSelSheets <= 1
                    && m_helper.m_bSheetNotProtected;
                break;

            case Resources.cmdFontCBO:  //toolBar format cmd: Font face drop down
                CommandComboBox ccb = comp instanceof CommandComboBox ? (CommandComboBox) comp : null;
                // The font list is filled only on the first update, when the combo is still empty.
                // It is sorted with the group's rules and filled with the available fonts.
                if (ccb != null && ccb.getItemCount() == 0) {

                    Designer d = designer();
                    Group g = d.getGroup();
                    ccb.setSorted(true, true, g);

                    ccb.addItems(JDKAdapter.getAvailableFonts());

                    // make sure the document serif and sans serif fonts are listed
                    String serif = Locale.getDocFontSerif(g.getUILocale());
                    // On the first pass the serif document font is checked; the loop then loads
                    // the sans-serif name, so the second pass checks that one. Each is added only
                    // when findItem does not already locate it.
                    for (int i = 0; i < 2; i++) {
                        if (ccb.findItem(serif) < 0) {
                            ccb.addItem(serif);
                        }
                        serif = Locale.getDocFontSansSerif(g.getUILocale());
                    }
                }
                ui.m_bEnabled = isSelectionFormatUsed() && getSelectionFormat().font().isUsed(FontFormat.eName);
                if (ui.m_bEnabled && ccb != null) {
                    SelectionFormat sf = getSelectionFormat();
                    String str = sf.font().getName();
                    // The index of the current font name is selected. -2 with the name as text
                    // means a font not in the list. -1 means disabled or no combo.
                    ui.m_nIndex = ccb.findItem(str);
                    if (ui.m_nIndex < 0) {
                        ui.m_strText = str == null ? "" : str;
                        ui.m_nIndex = -2;
                    }
                } else {
                    ui.m_nIndex = -1;
                }
                break;

            case Resources.cmdFontsizeCBO:  //toolBar format cmd: Font size drop down
                CommandComboBox ccbFontSize = comp instanceof CommandComboBox ? (CommandComboBox) comp : null;

                if (ccbFontSize != null && ccbFontSize.getItemCount() == 0) {
                    // Fills the 16 slots exactly: 8 to 12 (5 entries), 14 to 28 in steps of 2 (8
                    // entries), then 36, 48 and 72. The editor field is narrowed to 3 columns.
                    Object[] sizeList = new Object[16];

                    int nElement = 0;
                    for (int i = 8; i <= 12; i++) {
                        sizeList[nElement++] = Integer.toString(i);
                    }
                    for (int i = 14; i <= 28; i += 2) {
                        sizeList[nElement++] = Integer.toString(i);
                    }
                    sizeList[nElement++] = "36";
                    sizeList[nElement++] = "48";
                    sizeList[nElement++] = "72";
                    ccbFontSize.addItems(sizeList);

                    Component fce = ccbFontSize.getEditor().getEditorComponent();
                    if (fce instanceof JTextField) {
                        ((JTextField) fce).setColumns(3);
                    }
                }
                ui.m_bEnabled = isSelectionFormatUsed() && getSelectionFormat().font().isUsed(FontFormat.eSize);
                if (ui.m_bEnabled && ccbFontSize != null) {
                    // The size is cut to a whole number before lookup. For example, 10.5 points
                    // becomes "10" and selects that entry, while 11.5 becomes "11". A size missing
                    // from the list is shown as text with index -2.
                    String s = Integer.toString((int) getSelectionFormat().font().getSizePoints());
                    ui.m_nIndex = ccbFontSize.findItem(s);
                    if (ui.m_nIndex < 0) {
                        ui.m_strText = s == null ? "" : s;
                        ui.m_nIndex = -2;
                    }
                } else {
                    ui.m_nIndex = -1;
                }
                break;

            case Resources.cmdBoldCHK:  //toolBar format cmd: bold
                if (isSelectionFormatUsed()) {
                    SelectionFormat sf = getSelectionFormat();
                    FontFormat font = sf.font();
                    // A font check button is enabled only when its attribute is marked used in the
                    // selection format. It is checked only when enabled and the attribute is set.
                    ui.m_bEnabled = font.isUsed(FontFormat.eBold);
                    ui.m_bChecked = ui.m_bEnabled && font.isBold();
                } else {
                    ui.m_bChecked = false;
                    ui.m_bEnabled = false;
                }
                break;

            case Resources.cmdItalicCHK:  //toolBar format cmd: italic
                if (isSelectionFormatUsed()) {
                    FontFormat font = getSelectionFormat().font();
                    ui.m_bEnabled = font.isUsed(FontFormat.eItalic);
                    ui.m_bChecked = ui.m_bEnabled && font.isItalic();
                } else {
                    ui.m_bChecked = false;
                    ui.m_bEnabled = false;
                }
                break;

            case Resources.cmdUnderlineCHK:  //toolBar format cmd: underline
                if (isSelectionFormatUsed()) {
                    FontFormat font = getSelectionFormat().font();
                    ui.m_bEnabled = font.isUsed(FontFormat.eUnderline);
                    ui.m_bChecked = ui.m_bEnabled && font.getUnderline()
                        == FontFormat.eUnderlineSingle;
                } else {
                    ui.m_bChecked = false;
                    ui.m_bEnabled = false;
                }
                break;

            case Resources.cmdColorFontRDO:  //toolBar format cmd: text color
                ui.m_bEnabled = isSelectionFormatUsed() && getSelectionFormat().font().isUsed(FontFormat.eColor);
                break;

            case Resources.cmdColorFillRDO:  //toolBar format cmd: background
                ui.m_bEnabled = isSelectionFormatUsed() && getSelectionFormat().fill().isUsed(FillFormat.eForeColor);
                break;

            case Resources.cmdAlignLeftCHK:  //toolBar format cmd: left align
                if (isSelectionFormatUsed()) {
                    SelectionFormat sf = getSelectionFormat();
                    AlignFormat alignFmt = sf.align();

                    ui.m_bEnabled = alignFmt.isUsed(AlignFormat.eHorizontalAlignment);
                    ui.m_bChecked = ui.m_bEnabled && alignFmt.getHorizontalAlignment()
                        == AlignFormat.eHorizontalLeft;
                } else {
                    ui.m_bChecked = false;
                    ui.m_bEnabled = false;
                }
                break;

            case Resources.cmdAlignCenterCHK:  //toolBar format cmd: center horizontal
                if (isSelectionFormatUsed()) {
                    SelectionFormat sizeSelectionfs = getSelectionFormat();
                    AlignFormat alignFmt = sizeSelectionfs.align();

                    ui.m_bEnabled = alignFmt.isUsed(AlignFormat.eHorizontalAlignment);
                    ui.m_bChecked = ui.m_bEnabled && alignFmt.getHorizontalAlignment()
                        == AlignFormat.eHorizontalCenter;
                } else {
                    ui.m_bChecked = false;
                    ui.m_bEnabled = false;
                }
                break;

            case Resources.cmdAlignRightCHK:  //toolBar format cmd: right align
                if (isSelectionFormatUsed()) {
                    SelectionFormat sf = getSelectionFormat();
                    AlignFormat alignFmt = sf.align();

                    ui.m_bEnabled = alignFmt.isUsed(AlignFormat.eHorizontalAlignment);
                    ui.m_bChecked = ui.m_bEnabled && alignFmt.getHorizontalAlignment()
                        == AlignFormat.eHorizontalRight;
                } else {
                    ui.m_bChecked = false;
                    ui.m_bEnabled = false;
                }
                break;
            case Resources.cmdMergeCellsCHK:  //toolbar format cmd: merge
                // Merge reads the cell format rather than the selection format. It is enabled only
                // when UIHelper allows merging, the merge attribute is used, and no cell is being
                // edited.
                if (m_helper.canMergeCells()) {
                    CellFormat cellFmt = getCellFormat();
                    com.f1j.ss.AlignFormat alignFmt = cellFmt.align();

                    ui.m_bEnabled = alignFmt.isUsed(com.f1j.ss.AlignFormat.eMergeCells)
                        && !m_helper.m_bIsEditingCell;
                    ui.m_bChecked = ui.m_bEnabled && alignFmt.isMergeCells();
                } else {
                    ui.m_bChecked = false;
                    ui.m_bEnabled = false;
                }
                break;
            case Resources.cmdReadingOrderLtrCHK:  //left to right
                if (isSelectionFormatUsed()) {
                    SelectionFormat sizeSelectionfs = getSelectionFormat();
                    AlignFormat alignFmt = sizeSelectionfs.align();

                    ui.m_bEnabled = alignFmt.isUsed(AlignFormat.eReadingOrder);
                    ui.m_bChecked = ui.m_bEnabled && alignFmt.getReadingOrder()
                        == AlignFormat.eReadingOrderLeftToRight;
                } else {
                    ui.m_bChecked = false;
                    ui.m_bEnabled = false;
                }

                // checkBidi always hides these items, so all three bidi commands return false from
                // this method whatever their enabled state.
                checkBidi(ui);
                break;

            case Resources.cmdReadingOrderRtlCHK:  //right to left
                if (isSelectionFormatUsed()) {
                    SelectionFormat sizeSelectionfs = getSelectionFormat();
                    AlignFormat alignFmt = sizeSelectionfs.align();

                    ui.m_bEnabled = alignFmt.isUsed(AlignFormat.eReadingOrder);
                    ui.m_bChecked = ui.m_bEnabled && alignFmt.getReadingOrder()
                        == AlignFormat.eReadingOrderRightToLeft;
                } else {
                    ui.m_bChecked = false;
                    ui.m_bEnabled = false;
                }

                checkBidi(ui);
                break;

            case Resources.cmdSheetRtlCHK:  //bidi mode
                ui.m_bEnabled = true;
                ui.m_bChecked = m_helper.m_bSheetRtl;

                checkBidi(ui);
                break;

            case Resources.cmdGeneralRDO:
                // The general and currency buttons also get their icons from the designer on every
                // update.
                ui.m_icon = designer().m_iconGeneralRDO;
                ui.m_bEnabled = isSelectionFormatUsed() && getSelectionFormat().number().isUsed(NumberFormat.eFormat);
                break;
            case Resources.cmdCurrencyRDO:
                ui.m_icon = designer().m_iconCurrencyRDO;
                ui.m_bEnabled = isSelectionFormatUsed() && getSelectionFormat().number().isUsed(NumberFormat.eFormat);
                break;

            case Resources.cmdEuro: {  //format cmd: Currency (euro)
                ui.m_bEnabled = m_helper.m_bSel && isCellFormatUsed();
                Group g = designer().getGroup();
                // The euro item is visible only when either the UI locale or the format locale is
                // a euro country.
                ui.m_bVisible = Locale.isEuroCountry(g.getUILocale())
                    || Locale.isEuroCountry(g.getFormatLocale());
                break;
            }

            case Resources.cmdPercentRDO:
            case Resources.cmdFractionRDO:
            case Resources.cmdDateRDO:
                ui.m_bEnabled = isSelectionFormatUsed() && getSelectionFormat().number().isUsed(NumberFormat.eFormat);
                break;

            case Resources.cmdRemoveHyperlink: //remove hyperlink
                // Removing a hyperlink is offered only for a hyperlink selection that is not
                // formula-based. Enabled and visible are set to the same value.
                ui.m_bEnabled = ui.m_bVisible = (m_helper.m_bHyperlinkSel && !m_helper.m_bHyperlinkFormulaSel);
                break;

            default: {
                bCmdViewableAndOpt = false;
                break;
            }
        }
        // A command that is recognized but disabled or hidden returns false, just like an unknown
        // id.
        return bCmdViewableAndOpt && ui.m_bEnabled && ui.m_bVisible;
    }

    void updateCommandUIInfo() throws Throwable {
        // Refreshes the flags and formats in m_helper. updateCommandUI and the format commands
        // read those cached values, so this must run first for them to reflect the current
        // selection.
        m_helper.updateCommandUIInfo();
    }

    //-------------------------------------------------------------------------
    //!
    //! Ends any ongoing cell edit, then saves until the save is either
    //! done or cancelled.
    //!
    //-------------------------------------------------------------------------
    int loopSave(boolean bSaveAs) {
        // kill any ongoing edit
        if (jBook() != null && jBook().getSSController().isEditing()) {
            // An open cell edit is ended first. If endEdit refuses, for example because the entry
            // is not accepted, the save is dropped as cancelled.
            if (!jBook().getSSController().endEdit(true, false)) {
                return SAVE_CANCEL;
            }
        }

        int result;

        // Repeats save while it asks for a reshow, for example after the user picked a file
        // already open in another window, and returns the first cancel or success.
        do {
            result = save(bSaveAs);
        } while (result == SAVE_RESHOW);

        return (result);
    }

    private Action action() {
        return controller().getAction();
    }

    private final boolean isCellFormatUsed() {
        return m_helper.isCellFormatUsed();
    }

    /**
     * Returns the helper's own CellFormat object, so the merge and euro commands change it in
     * place and then apply it with setCellFormats.
     */
    private final CellFormat getCellFormat() {
        return m_helper.m_cellFormat;
    }

    private final boolean isSelectionFormatUsed() {
        return m_helper.isSelectionFormatUsed();
    }

    private final SelectionFormat getSelectionFormat() {
        return m_helper.m_selectionFormat;
    }

    /**
     * Format commands edit the object from getSelectionFormat and then hand it back here, so the
     * book model applies the whole edited selection format.
     */
    private final void setSelectionFormat(SelectionFormat sf) {
        bookModel().setSelectionFormat(sf);
    }

    // Bidi commands are hidden
    private void checkBidi(CommandUI ui) {
        // Hides every bidi command regardless of the state set before it.
        ui.m_bVisible = false;
    }

    /**
     * Throws with code 14 unless exactly one area is selected; sort relies on this before reading
     * area 0.
     */
    private void check4OnlyOneSelection()
            throws F1Exception {
        if (selection().getAreaCount() != 1) {
            throwException((short) 14);
        }
    }

    //-------------------------------------------------------------------------
    //!
    //! Creates an auto filter if there is none. If a single cell inside the
    //! filter range (below its header row) is selected, the filter of that
    //! column is applied with the text of the cell.
    //!
    //-------------------------------------------------------------------------
    private void autoFilterControl()
            throws SelectionException, F1Exception {
        // Only one sheet and at most one area are accepted. If the sheet has no auto filter, one
        // is created on the selected range. Everything after that concerns a single-cell
        // selection.
        Selection selection;
        View v = ssView();
        Sheet sheet = v.getSheet();
        selection = v.getSelection();

        if (selection.getSheetCount() > 1) {
            throw new SelectionException(SelectionException.eNoMultipleSheets);
        }

        if (selection.getAreaCount() > 1) {
            throw new SelectionException(SelectionException.eOnlyOneArea);
        }

        AutoFilter autoFilter = sheet.getAutoFilter();
        if (autoFilter == null) {
            //If no autoFilter; create one.
            autoFilter = v.getSelectedRange(null).autoFilter();
        }

        if (selection.isSingleCell()) {
            RangeRef aFRRef = autoFilter.getRange();
            TArea pr = new TArea(aFRRef.getRow1(), aFRRef.getCol1(), aFRRef.getRow2(), aFRRef.getCol2());
            int r = selection.getActiveRow();
            int c = selection.getActiveCol();

            // For a filter range C5:F20 with active cell E9, r becomes 5, c becomes E minus C,
            // which is 2, and filter 2 is applied with E9's text. A cell in the header row changes
            // nothing, and a cell outside the range beeps.
            if (pr.contains(r, c)) {
                r = aFRRef.getRow1();

                if (r != selection.getActiveRow()) {
                    c = selection.getActiveCol() - pr.getCol1();

                    // apply the cell text to the filter of its column
                    CharBuffer buf = new CharBuffer();
                    // The cell text is read using the view's group, and that text becomes the
                    // filter value of its column.
                    sheet.getCell(selection.getActiveRow(), selection.getActiveCol()).getText(buf, v.getGroup());
                    autoFilter.getFilter(c).apply(buf.toString());
                }
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }

    /**
     * Checks the sheet lock once, then clears every selected area with the given type. A failed
     * check throws before any area is cleared.
     */
    private void clear(short type)
            throws AccessDeniedException, DataConflictException, F1Exception {
        // check whether the sheet is protected
        action().checkLocked((short) 15);

        Selection sel = selection();
        int areas = sel.getAreaCount();
        for (int x = 0; x < areas; x++) {
            action().clearRange(sel.getAreaConst(x)
                , false, (short) 0, type, true);
        }
    }

    /**
     * Each fire helper records a step only when the undo manager wants one. This variant names the
     * step with the short presentation string of the command id.
     */
    private void fireUndoableRegionEdit(int nID) {
        if (undoManager().wantsUndoableEdit()) {
            undoManager().undoableEditHappened(UndoableEdit
                .getRegionEdit(ssView(), resources().getShortPresentationString(nID)));
        }
    }

    /**
     * Same as above but with a ready-made name; the euro command uses it because its step is named
     * after the number-format command.
     */
    private void fireUndoableRegionEdit(String name) {
        if (undoManager().wantsUndoableEdit()) {
            undoManager().undoableEditHappened(UndoableEdit
                .getRegionEdit(ssView(), name));
        }
    }

    private void fireUndoableNonCellEdit(int nID, boolean bNeedsRepaint) {
        if (undoManager().wantsUndoableEdit()) {
            undoManager().undoableEditHappened(UndoableEdit
                .getNonCellEdit(ssView(), resources().getShortPresentationString(nID),
                bNeedsRepaint));
        }
    }

    //the edit name is resource nID formatted with resource resourceId
    private void fireUndoableNonCellEdit(int nID, int resourceId, boolean bNeedsRepaint) {
        if (undoManager().wantsUndoableEdit()) {
            undoManager().undoableEditHappened(UndoableEdit
                .getNonCellEdit(ssView(), resources().formatString(nID, resources().getString(resourceId)),
                bNeedsRepaint));
        }
    }

    /**
     * True when the single area's top-left row or column already has a break. getNextBreak(row)
     * returning row itself means a break sits there; for example, with a row break at 10 and a
     * selection starting at row 10, this returns true. With several areas it is always false.
     */
    private boolean isPageBreakSelected() {
        if (selection().getAreaCount() == 1) {
            PrintInfo pi = sheet().getPrintInfo();
            TAreaConst aloi = selection().getAreaConst(0);
            int row = aloi.getRow1();
            int col = aloi.getCol1();
            boolean bRow = row == pi.getRowBreaks().getNextBreak(row);
            boolean bCol = col == pi.getColBreaks().getNextBreak(col);
            return bCol || bRow;
        }
        return false;
    }

    /**
     * Adds one menu item for each non-hidden value format of the given type, in the book's order.
     * The label is the format unparsed with the group's locale info. Because no action command is
     * set, Swing reports the label text, which actionPerformed then applies as a custom format.
     */
    private void formats2Popup(JPopupMenu popup, int format) {
        for (int i = 0, n = book().getValueFormatCount(); i < n; i++) {
            ValueFormat vf = book().getValueFormat(i);
            if (!vf.isHidden() && vf.getType() == format) {
                CharBuffer sb = new CharBuffer();
                Group g = book().getGroup();
                vf.unparse(g, g.getBasicLocaleInfo(), sb);
                JMenuItem menuItem = new JMenuItem(sb.toString());
                menuItem.addActionListener(this);
                popup.add(menuItem);
            }
        }
    }

    //triggers a dropDown
    private void popup(int nID, JToggleButton src)
            throws Throwable {
        // The popup is built only when the press left the button selected, so releasing the toggle
        // opens nothing.
        if (src.isSelected()) {
            //Pop up the color picker or the format list
            //when any of the drop down color or format buttons are clicked:
            JPopupMenu popup;
            popup = createPopup();

            switch (nID) {
                case Resources.cmdColorFontRDO: //textColor
                {
                    Designer designer = designer();
                    ColorPicker color = new ColorPicker(designer.getGroup(), book().getPalette(), 0, 0, false);
                    color.setColorIndex(getSelectionFormat().font().getColorIndex());
                    // The action command is ESC followed by the command id, which actionPerformed
                    // parses back to pick the font-color branch.
                    color.addActionListener(this, "\033" + Integer.toString(nID));
                    popup.add(color);
                    break;
                }

                case Resources.cmdColorFillRDO: //background color
                {
                    Designer designer = designer();
                    ColorPicker color = new ColorPicker(designer.getGroup(), book().getPalette(), 0, -1, false);
                    // The fill picker offers an extra no-fill entry. The current fill color is
                    // preselected only when the fill is visible.
                    color.setExtendedText(resources().getString(Resources.rscColorPickerNoFill));

                    FillFormat ff = getSelectionFormat().fill();
                    if (ff.isVisible()) {
                        color.setColorIndex(ff.getForeColorIndex());
                    }

                    color.addActionListener(this, "\033" + Integer.toString(nID));
                    popup.add(color);
                    break;
                }

                // Each format button lists the value formats of one or two types. cmdGeneralRDO
                // lists types 0 and 1, and cmdDateRDO lists types 3 and 4. Any other id lists a
                // single type.
                default: {
                    int nFormat = 0;
                    switch (nID) {
                        case Resources.cmdGeneralRDO:
                            formats2Popup(popup, 0);
                            nFormat = 1;
                            break;
                        case Resources.cmdCurrencyRDO:
                            nFormat = 2;
                            break;
                        case Resources.cmdPercentRDO:
                            nFormat = 5;
                            break;
                        case Resources.cmdFractionRDO:
                            nFormat = 6;
                            break;
                        case Resources.cmdDateRDO:
                            formats2Popup(popup, 3);
                            nFormat = 4;
                            break;
                    }
                    // For cmdGeneralRDO the type 0 formats are added before the type 1 formats. An
                    // id not listed here leaves nFormat at 0.
                    formats2Popup(popup, nFormat);
                    break;
                }
            }
            showPopup(src);
        }
    }

    //Format dropDown actionListener
    public void actionPerformed(ActionEvent evt) {
        // A command starting with ESC carries a number after it; for example, ESC then "42" gives
        // nID 42. Any other command is format text from formats2Popup and maps to -1.
        Object cmp = evt.getSource();
        String cmd = evt.getActionCommand();
        // color pickers send ESC followed by the command id; format items send the format itself
        int nID = cmd.charAt(0) == '\033' ? Integer.parseInt(cmd.substring(1)) : -1;

        getLock();
        try {
            switch (nID) {
                case -1: {
                    SelectionFormat sf = getSelectionFormat();
                    // The menu item text is applied as a locale custom number format to the whole
                    // selection.
                    sf.number().setCustomFormatLocal(cmd);
                    setSelectionFormat(sf);
                    break;
                }
                case Resources.cmdColorFontRDO: //textColor
                    ColorPicker cp = (ColorPicker) cmp;
                    SelectionFormat sf = getSelectionFormat();

                    sf.font().setColorIndex(cp.getColorIndex());

                    setSelectionFormat(sf);
                    // After the color is applied, the picker's parent, which is the popup it was
                    // added to, is hidden.
                    cp.getParent().setVisible(false);
                    break;
                case Resources.cmdColorFillRDO: //background color
                    cp = (ColorPicker) cmp;
                    sf = getSelectionFormat();
                    FillFormat ff = sf.fill();

                    // Picking no fill makes the fill solid and invisible. Picking a color on a
                    // fill that is defined as invisible first makes it solid, then sets the color
                    // index.
                    if (cp.isExtendedColor()) {
                        ff.setSolid();
                        ff.setVisible(false);
                    } else {
                        if (!ff.isUndefined(FillFormat.eVisible)
                            && !ff.isVisible()) {
                            ff.setSolid();
                        }
                        ff.setForeColorIndex(cp.getColorIndex());
                    }

                    setSelectionFormat(sf);
                    cp.getParent().setVisible(false);
                    break;
            }
        } catch (Throwable t) {
            // Any failure is reported through the frame, and the lock is always released.
            m_frame.showError(t);
        } finally {
            releaseLock();
        }
    }

    private void sort(boolean dir)
            throws Throwable {
        check4OnlyOneSelection();
        TAreaConst aloiSelection = selection().getAreaConst(0);
        int nCols = aloiSelection.getCol2() - aloiSelection.getCol1() + 1;
        int[] nKey = new int[nCols];
        for (int i = 0; i < nCols; ++i) {
            // Builds one key per selected column, 1-based, made negative for descending. For
            // example, B2:D10 descending gives nCols 3 and keys {-1, -2, -3}.
            nKey[i] = dir ? i + 1 : -(i + 1);
        }
        sheet().sort(aloiSelection.getRow1(), aloiSelection.getCol1(),
            aloiSelection.getRow2(), aloiSelection.getCol2(),
            true, nKey, nCols);
    }

    private int save(boolean bSaveAs) {
        // The frame cannot be closed while a save is in progress; the outer finally restores this
        // on every return path.
        m_frame.setClosable(false);

        short fileType = m_wp.getFileType();
        String fileName = book().getName();
        // A save-password-protected file opened without that password counts as read-only. save
        // then forces the dialog and refuses to overwrite the same file.
        boolean bNeedSavePassword = m_rr.isSavePasswordProtected() && m_strSavePassword == null;
        boolean bReadOnly = m_rr.isReadOnly() || bNeedSavePassword;

        try {
            Designer designer = designer();
            //See if we need to display the save dialog
            if (bSaveAs || !m_bHasFileName || bReadOnly) {
                // The lock is unwound while the file dialog is open and rewound in finally, even
                // when the user cancels or the method returns SAVE_RESHOW.
                int nLastPane = unwindLock();
                try {
                    FileHelper m_fileHelper = designer.m_fileHelper;
                    File file = m_fileHelper.getFile(false);
                    if (file == null) {
                        return SAVE_CANCEL;
                    }

                    short uiFileType = fileType;

                    fileType = m_fileHelper.getChooser(true).getSelectedFilterType();
                    // If the chooser reports type 17, the book was loaded with a previous F1 file
                    // type, and the path is unchanged, that earlier type is kept.
                    if (fileType == 17
                        && FileHelper.isPreviousF1FileType(uiFileType)
                        && fileName.equals(file.getPath())) {
                        // keep the previous F1 file type when saving to the same file
                        fileType = uiFileType;
                    }

                    fileName = file.getPath();

                    //make sure the file is not open in another window
                    if (!book().getName().equalsIgnoreCase(fileName)
                        && designer.getChildWithFileName(fileName) != null) {
                        m_frame.showMessage(getRscString(Resources.rscMsgFileName));
                        return (SAVE_RESHOW);
                    }
                    if (bNeedSavePassword && book().getName().equalsIgnoreCase(fileName)) {
                        m_frame.showMessage(getRscString(Resources.rscFileIsReadOnly));
                        return (SAVE_RESHOW);
                    }
                } finally {
                    rewindLock(nLastPane);
                }
            }

            // View settings are stored into the book before any write so that they are saved with
            // it.
            ssView().saveViewInfo();

            if (FileHelper.isForeignSpreadsheetFileType(fileType)) {
                if (FileHelper.isF1FileType(fileType)) {
                    // For a foreign type that is also an F1 type, answer 1 cancels the save;
                    // otherwise the type becomes 17 before the loss check.
                    if (m_frame.showConfirm(formatRscString(Resources.rscMsgOverwriteError, fileName), 0) == 1) {
                        return SAVE_CANCEL;
                    }
                    fileType = 17;
                }

                //do a test write to a null stream to find out whether data would be lost
                designer.beginWaitCursor();
                boolean bLossy;
                try {
                    // Writes the current file type to a NullOutputStream. A false result from
                    // write is taken as possible data loss, and answer 1 to the warning sends the
                    // user back to the dialog.
                    bLossy = !book()
                        .write(sheet()
                        , new NullOutputStream()
                        , new WriteParams(fileType)
                        .setCodePage(Designer.getPreferences().isUTF8() ? 65001 : 0)
                        .setWriteQueryCache(true));
                } finally {
                    designer.endWaitCursor();
                }
                if (bLossy && m_frame.showConfirm(getRscString(Resources.rscMsgFileFormat), 0) == 1) {
                    return SAVE_RESHOW;
                }
            }

            designer.beginWaitCursor();
            try {
                // The HTML types are written as HTML, with flags 509 for full HTML and none for
                // data only.
                if (fileType == FileHelper.eFileHTML || fileType == FileHelper.eFileHTMLDataOnly) {
                    HTMLWriter writer = new HTMLWriter();
                    writer.setFlags(fileType == FileHelper.eFileHTML ? 509 : 0);
                    FileWriter os;
                    os = new FileWriter(fileName);
                    try {
                        writer.write(book(), os);
                    } finally {
                        os.close();
                    }
                } else if (fileType == 3 || fileType == 6) {
                    book().write(sheet(), fileName,
                        new WriteParams(fileType)
                        .setCodePage(Designer.getPreferences().isUTF8() ? 65001 : 0)
                        .setWriteQueryCache(true));
                } else if (fileType == 15 || fileType == 16) {
                    book().write(sheet(), fileName,
                        new WriteParams(fileType)
                        .setCodePage(Designer.getPreferences().isBigEndian() ? 1201 : 1200)
                        .setWriteQueryCache(true));
                } else {
                    // Every other type is written with m_wp, carrying the file-protection
                    // settings, after its file type has been updated.
                    book().write(sheet(), fileName,
                        m_wp.setFileType(fileType));

                    if (Designer.getPreferences().isCreateVTF()
                        && FileHelper.isVTFCompatibleFileType(fileType)
                    ) {
                        // Error messages are switched off while the extra vtf file is written, and
                        // the previous setting is restored in finally.
                        boolean bTemp = Designer.getPreferences().getDisplayMessagesOnErr();
                        Designer.getPreferences().setDisplayMessagesOnErr(false);
                        try {
                            ((BookModelImpl) bookModel()).writeVTF(
                                Files.resetExtension(fileName, "vtf"),
                                8);
                        } finally {
                            Designer.getPreferences().setDisplayMessagesOnErr(bTemp);
                        }
                    }
                }

                //make sure the Book knows its new name
                book().setName(fileName);
                // After a successful write the read results are refreshed, so a later save sees
                // the state of the new file rather than the one originally opened.
                m_rr = book().getReadResults();

                designer.update4Children(m_frame, true);

                m_frame.clearModified();
                Designer.getPreferences().updateRecentFileList(fileName, true);
                m_wp.setFileType(fileType);

                // Set this flag here (not before) in case something
                //     goes wrong during the actual save
                m_bHasFileName = FileHelper.isSpreadsheetFileType(fileType);
                return SAVE_SUCCESS;
            } finally {
                designer.endWaitCursor();
            }


        } catch (Throwable t) {
            // On failure the error is shown. A plain Save to an already named book returns cancel.
            // Save As, or a first save, returns reshow so the user can pick another file.
            designer().showMessageAndError(formatRscString(Resources.rscMsgWriteError, fileName), t);
            return (!bSaveAs && m_bHasFileName) ? SAVE_CANCEL : SAVE_RESHOW;
        } finally {
            m_frame.setClosable(true);
        }
    }

    //-------------------------------------------------------------------------
    //!
    //! Returns true if the book already has a file name; otherwise saves it
    //! and returns whether the save succeeded.
    //!
    //-------------------------------------------------------------------------
    boolean saveCurrentBook() {
        int ret;
        // A book that already has a name is reported as saved without writing. Otherwise save runs
        // until it stops asking for a reshow, and only SAVE_SUCCESS counts.
        if (m_bHasFileName) {
            return (true);
        }
        do {
            ret = save(false);
        } while (ret == SAVE_RESHOW);

        return (ret == SAVE_SUCCESS);
    }

    static Class classForName(String className) {
        try {
            // A missing dialog class surfaces as an unchecked NoClassDefFoundError with the same
            // message, which propagates out of onCommand.
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    //=========================================================================
    //!
    //! Does nothing, just an OutputStream (i.e. a '/dev/null') that keeps track of offset and length
    //!
    //=========================================================================
    static class NullOutputStream implements OutputStream {

        /**
         * m_nRefs counts addRef and release calls. m_nPos is the current write offset, and m_nLen
         * is the furthest offset written so far.
         */
        int m_nRefs = 0;
        long m_nPos = 0;
        long m_nLen = 0;


        public int addRef() {
            return ++m_nRefs;
        }


        public int release() {
            return --m_nRefs;
        }


        public long getPosition()
                throws IOException {
            return m_nPos;
        }


        public boolean isSeekable() {
            return true;
        }


        public long length()
                throws IOException {
            return m_nLen;
        }


        public void seek(long nPosition)
                throws IOException {
            // Seeking is allowed only within bytes already written. Zero and the current length
            // are both valid, and anything else throws IOException.
            if (nPosition < 0 || nPosition > m_nLen) {
                throw new IOException();
            }

            m_nPos = nPosition;
        }


        public void flush()
                throws IOException {
            // Do nothing
        }


        public void write(byte[] data, int nOffset, int nLength)
                throws IOException {
            // For example, writing 10 bytes gives pos 10 and len 10. Seeking to 4 and writing 3
            // gives pos 7 with len still 10. Writing 5 more gives pos 12 and len 12.
            m_nPos += nLength;
            if (m_nPos > m_nLen) {
                m_nLen = m_nPos;
            }
        }
    }
}
