/*
 * Selection tab for the current sheet with three checkboxes (allow cell selections, allow object
 * selections, row mode) and a combo box that sets when selections are shown. The checkboxes are
 * read and written by id through the resource manager, not through fields.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.SheetViewInfo;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.DialogResourceManager;

import javax.swing.JComboBox;

class TabSelection extends Tab {
	TabSelection (TabDialog p_dialog) {
		super (p_dialog, Resources.rscTabSelection);
	}

	private JComboBox m_cboShow;
	
	protected void initLayout() {
		super.initLayout();
		m_cboShow = getJComboBox (1073873192);
		getResourceManager().addComboBoxItems(m_cboShow, Resources.rscOffOnAutomatic);
	}
	/**
	 * The combo index is used directly as the show-selections value, so the items from
	 * rscOffOnAutomatic must follow that value order; set casts the index back to short.
	 */
	public void init()  throws java.lang.Throwable	{
    SheetViewInfo svi = getBookModel().getSheetViewInfo();
    DialogResourceManager dm = getResourceManager(); 
    
    dm.setCheck(Resources.ctlSelections,svi.isAllowSelections());
    dm.setCheck(Resources.ctlObjects, svi.isAllowObjectSelections());
    dm.setCheck(Resources.ctlRowMode, svi.isRowMode());
    
    m_cboShow.setSelectedIndex(svi.getShowSelections());
	}
	
	public void set() throws Throwable {
		SheetViewInfo svi = getBookModel().getSheetViewInfo();
		DialogResourceManager dm = getResourceManager();
		
		svi.setAllowSelections(dm.getCheck(Resources.ctlSelections));
    svi.setAllowObjectSelections(dm.getCheck(Resources.ctlObjects));
    svi.setRowMode(dm.getCheck(Resources.ctlRowMode));
    svi.setShowSelections((short)m_cboShow.getSelectedIndex());
	}
	
}
