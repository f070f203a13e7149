/*
 * General options tab that maps the book's view settings (sheet tab display, edit bar, cell
 * reference in the edit bar, type markers and border) onto one combo box and four checkboxes. init
 * reads them from the BookViewInfo of the book model, and set writes them into the BookViewInfo it
 * gets from the model again.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.BookViewInfo;
import com.f1j.stdgui.ui.ss.Resources;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

class TabOptionsGeneral extends Tab {
	TabOptionsGeneral (TabDialog p_dialog) {
		super (p_dialog, Resources.rscTabOptionsGeneral);
	}
	
	private JComboBox m_cboTabs;
	private JCheckBox m_chkBar, m_chkCellBar, m_chkType, m_chkBorder;
	
	protected void initLayout() {
		super.initLayout();

		m_cboTabs     = getJComboBox (1073873120);
		m_chkBar      = getJCheckBox(Resources.ctlFormulaBar);
		m_chkCellBar  = getJCheckBox(Resources.ctlCellRefInBar);
		m_chkType     = getJCheckBox(Resources.ctlTypeMarkers);
		m_chkBorder   = getJCheckBox(Resources.ctlBorder);
		
		// tabs
		getResourceManager().addComboBoxItems(m_cboTabs,Resources.rscOffBottomTop);
	}
	public void init()  throws java.lang.Throwable	{
		// The combo box index is used directly as the show-tabs value, so the items added from
		// rscOffBottomTop must follow the order of the values getShowTabs returns; set casts the
		// index back to short.
		BookViewInfo bvi =getBookModel().getBookViewInfo();
		// general tab
		m_cboTabs.setSelectedIndex (bvi.getShowTabs());
		m_chkBar.setSelected(bvi.isShowEditBar());
		m_chkCellBar.setSelected(bvi.isShowEditBarCellRef());
		m_chkType.setSelected(bvi.isShowTypeMarkers());
		m_chkBorder.setSelected(bvi.isBorder());
	}
	
	public void set() throws Throwable {
		BookViewInfo bvi =getBookModel().getBookViewInfo();
		// tabs
		bvi.setShowTabs ((short) m_cboTabs.getSelectedIndex());
		bvi.setShowEditBar(m_chkBar.isSelected());
		bvi.setShowEditBarCellRef(m_chkCellBar.isSelected());
		bvi.setShowTypeMarkers (m_chkType.isSelected());
		bvi.setBorder (m_chkBorder.isSelected());
	}
}
