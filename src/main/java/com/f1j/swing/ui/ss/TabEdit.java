/*
 * Maps twelve sheet edit options between the active sheet's SheetViewInfo and the tab's check
 * boxes. init copies each flag into its check box through the resource manager. set copies each
 * check box back through the matching setter. Both methods pair the same control ids with the same
 * properties in the same order, so a new option needs a line in each.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.SheetViewInfo;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.DialogResourceManager;

/**
 * Dialog tab to set sheet edit options.
 * 
 */
class TabEdit extends Tab {
//---------------------------------------------------------------------------------------
// Ctor
TabEdit(TabDialog dlg) {
	super(dlg, Resources.rscTabEdit);
}
//--------------------------------------------------------------------------------------
public void init() throws Throwable  {
	// The view info is fetched fresh in each method, so init and set always act on the book's
	// current sheet settings.
	SheetViewInfo svi = this.getBookModel().getSheetViewInfo();
	DialogResourceManager drm = this.getResourceManager();
	drm.setCheck(Resources.ctlArrowKeys, svi.isAllowArrows());
	drm.setCheck(Resources.ctlDeleteKey, svi.isAllowDelete());
	drm.setCheck(Resources.ctlTabKey, svi.isAllowTabs());
	drm.setCheck(Resources.ctlInCellEditing, svi.isAllowInCellEditing());
	drm.setCheck(Resources.ctlCellTextDialog, svi.isAllowCellTextDlg());
	drm.setCheck(Resources.ctlEnterMovesDown, svi.isEnterMovesDown());
	drm.setCheck(Resources.ctlLockedCellsErrMsg, svi.isAllowLockedCellsErrMsg());
	drm.setCheck(Resources.ctlResizeRowCol, svi.isAllowResize());
	drm.setCheck(Resources.ctlFillRanges, svi.isAllowFillRange());
	drm.setCheck(Resources.ctlMoveRanges, svi.isAllowMoveRange());
	drm.setCheck(Resources.ctlEditHeadings, svi.isAllowEditHeaders());
	drm.setCheck(Resources.ctlEnterFormulas, svi.isAllowFormulas());		
}
//---------------------------------------------------------------------------------------
public void set() throws Throwable {
	// Each setter takes the check box state as it is when set runs. An option left untouched is
	// written back with its initial value.
	SheetViewInfo svi = this.getBookModel().getSheetViewInfo();
	DialogResourceManager drm = this.getResourceManager();
	svi.setAllowArrows(drm.getCheck(Resources.ctlArrowKeys));
	svi.setAllowDelete(drm.getCheck(Resources.ctlDeleteKey));
	svi.setAllowTabs(drm.getCheck(Resources.ctlTabKey));
	svi.setAllowInCellEditing(drm.getCheck(Resources.ctlInCellEditing));
	svi.setAllowCellTextDlg(drm.getCheck(Resources.ctlCellTextDialog));
	svi.setEnterMovesDown(drm.getCheck(Resources.ctlEnterMovesDown));
	svi.setAllowLockedCellsErrMsg(drm.getCheck(Resources.ctlLockedCellsErrMsg));
	svi.setAllowResize(drm.getCheck(Resources.ctlResizeRowCol));
	svi.setAllowFillRange(drm.getCheck(Resources.ctlFillRanges));
	svi.setAllowMoveRange(drm.getCheck(Resources.ctlMoveRanges));
	svi.setAllowEditHeaders(drm.getCheck(Resources.ctlEditHeadings));
	svi.setAllowFormulas(drm.getCheck(Resources.ctlEnterFormulas));		
}
//---------------------------------------------------------------------------------------
}
