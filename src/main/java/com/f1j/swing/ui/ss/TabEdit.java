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
	// Each check box maps to one view setting; set() must use the same ids as here so the round
	// trip is symmetric.
	SheetViewInfo svi = this.getBookModel().getSheetViewInfo();
	DialogResourceManager drm = this.getResourceManager();
	drm.setCheck(1073873105, svi.isAllowArrows());
	drm.setCheck(1073873106, svi.isAllowDelete());
	drm.setCheck(1073873107, svi.isAllowTabs());
	drm.setCheck(1073873108, svi.isAllowInCellEditing());
	drm.setCheck(1073873109, svi.isAllowCellTextDlg());
	drm.setCheck(1073873110, svi.isEnterMovesDown());
	drm.setCheck(1073873111, svi.isAllowLockedCellsErrMsg());
	drm.setCheck(1073873113, svi.isAllowResize());
	drm.setCheck(1073873114, svi.isAllowFillRange());
	drm.setCheck(1073873115, svi.isAllowMoveRange());
	drm.setCheck(1073873116, svi.isAllowEditHeaders());
	drm.setCheck(1073873117, svi.isAllowFormulas());		
}
//---------------------------------------------------------------------------------------
public void set() throws Throwable {
	// Writes every check box back, so all settings are replaced, not just the ones changed.
	SheetViewInfo svi = this.getBookModel().getSheetViewInfo();
	DialogResourceManager drm = this.getResourceManager();
	svi.setAllowArrows(drm.getCheck(1073873105));
	svi.setAllowDelete(drm.getCheck(1073873106));
	svi.setAllowTabs(drm.getCheck(1073873107));
	svi.setAllowInCellEditing(drm.getCheck(1073873108));
	svi.setAllowCellTextDlg(drm.getCheck(1073873109));
	svi.setEnterMovesDown(drm.getCheck(1073873110));
	svi.setAllowLockedCellsErrMsg(drm.getCheck(1073873111));
	svi.setAllowResize(drm.getCheck(1073873113));
	svi.setAllowFillRange(drm.getCheck(1073873114));
	svi.setAllowMoveRange(drm.getCheck(1073873115));
	svi.setAllowEditHeaders(drm.getCheck(1073873116));
	svi.setAllowFormulas(drm.getCheck(1073873117));		
}
//---------------------------------------------------------------------------------------
}
