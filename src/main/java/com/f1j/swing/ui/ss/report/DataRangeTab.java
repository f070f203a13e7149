package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;

/**
 * Generic Tab class that expects a DataRangeDialog as the tabDialog parameter. 
 * This is an intermediate class for getting local access to the dialogs 
 * getDataRange() and setDataRange() methods without having to cast every time.
 */
public class DataRangeTab extends Tab {
	
	/** Constructor, passes parameters to the base constructor */
	public DataRangeTab(DataRangeDialogBase tabDialog, int nIDTabDialog) {
		super(tabDialog, nIDTabDialog);
	}
	
	public DataRangeTab(DataRangeDialogBase tabDialog, int nIDTabDialog, int nIDActiveHelpItem) {
	  super(tabDialog, nIDTabDialog, nIDActiveHelpItem);
	}
	
	protected DataRangeDialogBase getDataRangeBaseDlg() {
		// The constructors accept only a DataRangeDialogBase, so this cast matches the dialog that
		// was passed in.
		return (DataRangeDialogBase) getTabDlg();
	}

	protected DataRange getDataRange() {
		DataRangeDialogBase dlg = getDataRangeBaseDlg(); 
		return dlg.getDataRange();
	}

	protected void setDataRange(DataRange dataRange) {
		DataRangeDialogBase dlg = getDataRangeBaseDlg(); 
		dlg.setDataRange(dataRange);
	}
	
	/**
	 * Casts to DataRangeDlg, not DataRangeDialogBase, so this works only when the tab sits in a
	 * DataRangeDlg.
	 */
	protected boolean isOnCreate() {return ((DataRangeDlg)getTabDlg()).isOnCreate();}

}
