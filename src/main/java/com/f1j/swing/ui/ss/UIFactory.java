/*
 * Handles spreadsheet-level UI for a JBook. Right-button events become context menus, and commands
 * for the clipboard, insert, delete, format, hide and hyperlinks are run here. It also reports
 * each command's enabled and visible state. Four sub-factories for chart, drawing, pivot and
 * report range UI receive every event after this class handles it, and are destroyed after the
 * base class. Command state is read from the UIHelper flags, which updateCommandUIInfo refreshes.
 * Commands that change data fire an undoable edit before they act.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.Constants;
import com.f1j.ss.Controller;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.UndoableEdit;
import com.f1j.ss.View;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.CommandUI;
import com.f1j.ui.UIEvent;
import com.f1j.util.F1Exception;

import java.awt.Component;

public class UIFactory extends com.f1j.swing.tools.UIFactory implements Constants {
    /**
     * Sub-factories for chart, drawing, pivot and report range; each receives every UIEvent and
     * the destroy call, and the setters below can replace them.
     */
    private com.f1j.swing.tools.UIFactory m_uiFactoryChart;

    private com.f1j.swing.tools.UIFactory m_uiFactoryDrawing;

    private com.f1j.swing.tools.UIFactory m_uiFactoryPivot;

    private com.f1j.swing.tools.UIFactory m_uiFactoryReportRange;

    private final UIHelper m_helper;

    public UIFactory(JBook jsbook) {
        // Resources come from lockAndGetResources for the adapter's group before any field is set.
        super(jsbook, Resources.lockAndGetResources(jsbook.getAdapter().getGroup()));

        m_helper = new UIHelper(jsbook);
        m_uiFactoryChart = new UIFactoryChart(jsbook);
        m_uiFactoryDrawing = new UIFactoryDrawing(jsbook);
        m_uiFactoryPivot = com.f1j.swing.ui.ss.pivot.UIFactory.create(jsbook);
        m_uiFactoryReportRange = new com.f1j.swing.ui.ss.report.UIFactory(jsbook);
    }

    /**
     * Reuses the factory already installed on the book when it is this type; otherwise it builds a
     * new one, which this method does not install on the book.
     */
    public static UIFactory getUIFactory(JBook jsbook) {
        com.f1j.swing.tools.UIFactory uiFactoryUI = jsbook.getUIFactoryUI();
        if (uiFactoryUI instanceof UIFactory)
            return (UIFactory)uiFactoryUI;
        else
            return new UIFactory(jsbook);
    }

    @Override
    public void actionPerformed(UIEvent event) {
        int nX = event.getX();
        int nY = event.getY();
        UIEvent.EContext context = event.getContext();

        // A right-button press on cells, row headers or column headers opens the matching context
        // menu, and only when the helper allows shortcut menus; other contexts get no menu here.
        if (context == com.f1j.ss.UIEvent.eContextCells) {
            if (event.isActionRBtnDown() && m_helper.isAllowShortcutMenu())
                doPopupMenu(Resources.rscSSContextMenuCells, Resources.rscSSContextMenuText, nX, nY);
        }
        else if (context == com.f1j.ss.UIEvent.eContextRows) {
            if (event.isActionRBtnDown() && m_helper.isAllowShortcutMenu())
                doPopupMenu(Resources.rscSSContextMenuRows, Resources.rscSSContextMenuText, nX, nY);
        }
        else if (context == com.f1j.ss.UIEvent.eContextCols) {
            if (event.isActionRBtnDown() && m_helper.isAllowShortcutMenu())
                doPopupMenu(Resources.rscSSContextMenuCols, Resources.rscSSContextMenuText, nX, nY);
        }

        // Forwarded whether or not a menu was shown, so the sub-factories see every event.
        m_uiFactoryChart.actionPerformed(event);
        m_uiFactoryDrawing.actionPerformed(event);
        m_uiFactoryPivot.actionPerformed(event);
        m_uiFactoryReportRange.actionPerformed(event);
    }

    @Override
    public void destroy() {
        super.destroy();
        m_uiFactoryChart.destroy();
        m_uiFactoryDrawing.destroy();
        m_uiFactoryPivot.destroy();
        m_uiFactoryReportRange.destroy();
    }

    @Override
    public boolean onCommand(int nID, int nCode, Component component) {
        // true means the id was handled here; the default case returns false so the caller can
        // route the id elsewhere. A command that fails is shown as an error and still counts as
        // handled.
        boolean retValue = true;

        // The lock is held for the whole command, and the finally block releases it even when the
        // command throws.
        getLock();

        try {
            switch (nID) {
            case Resources.cmdEditCut:
                // The undoable edit is made and fired before the sheet changes. Cut, paste, insert
                // and delete use sheet edits; clear, hide, unhide and hyperlink removal use region
                // edits.
                fireUndoableEdit(createUndoableSheetEdit(nID));
                getJBook().editCut();
                break;

            case Resources.cmdEditCopy:
                getJBook().editCopy();
                break;

            case Resources.cmdEditPaste:
                fireUndoableEdit(createUndoableSheetEdit(nID));
                getJBook().editPaste();
                break;

            case Resources.cmdEditPasteSpecial:
                showDialog(new PasteSpecialDlg(getJBook()));
                break;

            case Resources.cmdEditCopyCellFormat:
                // Toggles format-paint mode: it starts the mode when it is off and cancels it when
                // it is on.
                if (!controller().isFormatPaintMode())
                    controller().startFormatPaint();
                else
                    controller().cancelFormatPaint();
                break;

            case Resources.cmdInsertCells:
                showDialog(new InsertDlg(getJBook()));
                break;

            case Resources.cmdDeleteRowsAndCols:
                fireUndoableEdit(createUndoableSheetEdit(nID));
                // The short argument selects what is deleted: 2 here, 3 for rows and 4 for columns
                // in the cases below.
                m_helper.deleteRange((short) 2);
                break;

            case Resources.cmdDeleteCells:
                showDialog(new DeleteDlg(getJBook()));
                break;

            case Resources.cmdEditClearContents:
                fireUndoableEdit(createUndoableRegionEdit(nID));
                m_helper.clearRange((short) 6);
                break;

            case Resources.cmdFormatCells:
                showDialog(new FormatCellsDlg(getJBook()));
                break;

            case Resources.cmdInsertHyperlink:
            case Resources.cmdEditHyperlink:
                showDialog(new HyperlinkDlg(getJBook()));
                break;

            case Resources.cmdOpenHyperlink:
                // Lookup failures are ignored, so followHyperlink is still called, with a null
                // spec and type -1.
                int row = getSSView().getActiveRow(), col = getSSView().getActiveCol();
                String spec = null;
                int type = -1;
                try {
                    SheetImpl sheet = getSheet();
                    spec = sheet.getHyperlinkText(row, col);
                    type = sheet.getHyperlinkType(row, col);
                } catch (Exception ignored) {}
                getSSView().followHyperlink(row, col, spec, type);
                break;

            case Resources.cmdRemoveHyperlink:
                fireUndoableEdit(createUndoableRegionEdit(nID));
                row = getSSView().getActiveRow();
                col = getSSView().getActiveCol();
                // Removes hyperlinks from the active cell only, a range of one cell.
                getSheet().removeHyperlinks(row, col, row, col);
                break;

            case Resources.cmdInsertColumns:
                fireUndoableEdit(createUndoableSheetEdit(nID));
                m_helper.insertRange((short) 4);
                break;

            case Resources.cmdDeleteColumns:
                fireUndoableEdit(createUndoableSheetEdit(nID));
                m_helper.deleteRange((short) 4);
                break;

            case Resources.cmdFormatColumnWidth:
                showDialog(new ColWidthDlg(getJBook()));
                break;

            case Resources.cmdFormatColumnHide:
                fireUndoableEdit(createUndoableRegionEdit(nID));
                // The first argument is true for rows and false for columns; the second is true to
                // hide and false to unhide.
                m_helper.hide(false, true);
                break;

            case Resources.cmdFormatColumnUnhide:
                fireUndoableEdit(createUndoableRegionEdit(nID));
                m_helper.hide(false, false);
                break;

            case Resources.cmdInsertRows:
                fireUndoableEdit(createUndoableSheetEdit(nID));
                m_helper.insertRange((short) 3);
                break;

            case Resources.cmdDeleteRows:
                fireUndoableEdit(createUndoableSheetEdit(nID));
                m_helper.deleteRange((short) 3);
                break;

            case Resources.cmdFormatRowHeight:
                showDialog(new RowHeightDlg(getJBook()));
                break;

            case Resources.cmdFormatRowHide:
                fireUndoableEdit(createUndoableRegionEdit(nID));
                m_helper.hide(true, true);
                break;

            case Resources.cmdFormatRowUnhide:
                fireUndoableEdit(createUndoableRegionEdit(nID));
                m_helper.hide(true, false);
                break;

            default:
                retValue = false;
                break;
            }
        }
        catch (Throwable t) {
            // Any Throwable goes to showError instead of reaching the caller.
            showError(t);
        }
        finally {
            releaseLock();
        }
        return retValue;
    }

    @Override
    public boolean updateCommandUI(CommandUI commandUI, Component component) {
        // true means this factory knows the id; the default case returns false for ids it does not
        // know.
        boolean canUpdate = true;
        switch (commandUI.m_nID) {
        case Resources.cmdEditCut:
            // The lock is held only around the JBook can* queries; the other cases read cached
            // UIHelper flags without locking.
            getLock();
            // Clipboard commands are disabled while a chart sheet is active.
            commandUI.m_bEnabled = !m_helper.m_bChartSheet && getJBook().canEditCut();
            releaseLock();
            break;

        case Resources.cmdEditCopy:
            getLock();
            commandUI.m_bEnabled = !m_helper.m_bChartSheet && getJBook().canEditCopy();
            releaseLock();
            break;

        case Resources.cmdEditPaste:
            getLock();
            commandUI.m_bEnabled = !m_helper.m_bChartSheet && getJBook().canEditPaste();
            releaseLock();
            break;

        case Resources.cmdEditPasteSpecial:
            getLock();
            commandUI.m_bEnabled = !m_helper.m_bChartSheet && getJBook().canEditPasteSpecial();
            releaseLock();
            break;

        case Resources.cmdEditCopyCellFormat:
            commandUI.m_bEnabled = m_helper.m_bOneSel && m_helper.isCellFormatUsed();
            break;

        case Resources.cmdInsertCells:
            commandUI.m_bEnabled = m_helper.m_bSheetNotProtected && m_helper.m_bOneSel
                && !m_helper.m_bIsEditing;
            // Insert Cells is hidden when whole rows or whole columns are selected.
            commandUI.m_bVisible = !m_helper.m_bWholeRowSel && !m_helper.m_bWholeColSel;
            break;

        case Resources.cmdDeleteRowsAndCols:
            // Both sheet actions 256 and 512 must be allowed, the same flags that delete columns
            // and delete rows check below. The entry is visible only when whole rows and whole
            // columns are selected together.
            commandUI.m_bEnabled = m_helper.isAllowedSheetAction(256)
                && m_helper.isAllowedSheetAction(512) && m_helper.m_bOneSel
                && !m_helper.m_bIsEditing;
            commandUI.m_bVisible = m_helper.m_bWholeRowSel && m_helper.m_bWholeColSel;
            break;

        case Resources.cmdDeleteCells:
            commandUI.m_bEnabled = m_helper.m_bSheetNotProtected && m_helper.m_bOneSel
                && !m_helper.m_bIsEditing;
            commandUI.m_bVisible = !m_helper.m_bWholeRowSel && !m_helper.m_bWholeColSel;
            break;

        case Resources.cmdDeleteColumns:
            commandUI.m_bEnabled = m_helper.isAllowedSheetAction(256)
                && m_helper.m_bOneSel && !m_helper.m_bIsEditing;
            commandUI.m_bVisible = m_helper.m_bWholeColSel && !m_helper.m_bWholeRowSel;
            break;

        case Resources.cmdEditClearContents:
            commandUI.m_bEnabled = m_helper.m_bSel && m_helper.m_bSheetNotProtected
                && !m_helper.m_bIsEditing;
            break;

        case Resources.cmdFormatCells:
            commandUI.m_bEnabled = m_helper.isCellFormatUsed();
            break;

        case Resources.cmdInsertHyperlink:
            commandUI.m_bEnabled = m_helper.m_bOneSel && !m_helper.m_bHyperlinkSel
                && m_helper.isAllowedSheetAction(128);
            // Truth table: with no hyperlink selected the result is true; with a hyperlink
            // selected it is true only when action 128 is not allowed. So a selected hyperlink
            // with 128 allowed hides the item.
            commandUI.m_bVisible = m_helper.m_bHyperlinkSel && !m_helper.isAllowedSheetAction(128)
                    ? true
                    : !m_helper.m_bHyperlinkSel;
            break;

        case Resources.cmdEditHyperlink:
        case Resources.cmdRemoveHyperlink:
            // Hyperlinks that come from formulas are excluded, and the sheet must not be
            // protected.
            commandUI.m_bEnabled = commandUI.m_bVisible = m_helper.m_bHyperlinkSel
                && !m_helper.m_bHyperlinkFormulaSel && m_helper.m_bSheetNotProtected;

            break;

        case Resources.cmdOpenHyperlink:
            // Unlike edit and remove, opening a link does not require an unprotected sheet.
            commandUI.m_bEnabled = commandUI.m_bVisible = m_helper.m_bHyperlinkSel
                && !m_helper.m_bHyperlinkFormulaSel;
            break;

        case Resources.cmdFormatColumnWidth:
        case Resources.cmdFormatColumnHide:
        case Resources.cmdFormatColumnUnhide:
            // Column width, hide and unhide share one rule: a selection, sheet action 8 and no
            // cell being edited.
            commandUI.m_bEnabled = m_helper.m_bSel && m_helper.isAllowedSheetAction(8)
                && !m_helper.m_bIsEditing;
            break;

        case Resources.cmdFormatRowHeight:
        case Resources.cmdFormatRowHide:
        case Resources.cmdFormatRowUnhide:
            commandUI.m_bEnabled = m_helper.m_bSel && m_helper.isAllowedSheetAction(16)
                && !m_helper.m_bIsEditing;
            break;

        case Resources.cmdInsertColumns:
            // Insert columns is disabled when whole rows are selected; insert rows below has the
            // mirrored rule for whole columns.
            commandUI.m_bEnabled = m_helper.isAllowedSheetAction(32) && m_helper.m_bOneSel
                && !m_helper.m_bWholeRowSel && !m_helper.m_bIsEditing;
            break;

        case Resources.cmdInsertRows:
            commandUI.m_bEnabled = m_helper.isAllowedSheetAction(64) && m_helper.m_bOneSel
                && !m_helper.m_bWholeColSel && !m_helper.m_bIsEditing;
            break;

        case Resources.cmdDeleteRows:
            commandUI.m_bEnabled = m_helper.isAllowedSheetAction(512) && m_helper.m_bOneSel
                && !m_helper.m_bIsEditing;
            commandUI.m_bVisible = m_helper.m_bWholeRowSel && !m_helper.m_bWholeColSel;
            break;

        default:
            canUpdate = false;
            break;
        }
        return canUpdate;
    }

    @Override
    public void updateCommandUIInfo() throws Throwable {
        m_helper.updateCommandUIInfo();
    }

    private UndoableEdit createUndoableSheetEdit(int nID) throws F1Exception {
        // Returns null when no undoable edit is wanted; otherwise the edit's label is the
        // command's short presentation string.
        return wantsUndoableEdit()
            ? UndoableEdit.getSheetEdit(getSSView(), m_rscImpl.getShortPresentationString(nID))
            : null;
    }

    private UndoableEdit createUndoableRegionEdit(int nID) throws F1Exception {
        return wantsUndoableEdit()
            ? UndoableEdit.getRegionEdit(getSSView(), m_rscImpl.getShortPresentationString(nID))
            : null;
    }

    private JBook getJBook() {
        // The base class panel is cast to JBook; a different panel type would throw
        // ClassCastException.
        return (JBook)m_jPanel;
    }

    private final Controller getSSController() {
        return (Controller)getJBook().getController();
    }

    private final View getSSView() {
        return getJBook().getSSView();
    }

    private final SheetImpl getSheet() {
        return (SheetImpl)getSSView().getSheet();
    }

    /**
     * The accessors return the current sub-factory, which may be one set through the setters
     * below.
     */
    public final com.f1j.swing.tools.UIFactory getChartUI() {
        return m_uiFactoryChart;
    }

    public final com.f1j.swing.tools.UIFactory getDrawingUI() {
        return m_uiFactoryDrawing;
    }

    public final com.f1j.swing.tools.UIFactory getPivotUI() {
        return m_uiFactoryPivot;
    }

    public final com.f1j.swing.tools.UIFactory getReportRangeUI() {
        return m_uiFactoryReportRange;
    }

    /**
     * The replacement takes the old factory's place in event forwarding and destroy; the old one
     * is only dropped here.
     */
    public final void setChartUI(com.f1j.swing.tools.UIFactory uiFactoryChart) {
        m_uiFactoryChart = uiFactoryChart;
    }

    public final void setDrawingUI(com.f1j.swing.tools.UIFactory uiFactoryDrawing) {
        m_uiFactoryDrawing = uiFactoryDrawing;
    }

    public final void setPivotRangeUI(com.f1j.swing.tools.UIFactory uiFactoryPivot) {
        m_uiFactoryPivot = uiFactoryPivot;
    }

    public final void setReportRangeUI(com.f1j.swing.tools.UIFactory uiFactoryReportRange) {
        m_uiFactoryReportRange = uiFactoryReportRange;
    }

    /**
     * Reaches the controller through JBook.getSSController and is used for format-paint mode.
     */
    final Controller controller() {
        return getJBook().getSSController();
    }
}
