package com.f1j.swing.ui.ss.report;

import com.f1j.stdgui.ui.ss.report.Resources;

import javax.swing.JRadioButton;

/** The InsertTab class is for choosing
 * the default insert mode for the DataRange.
 */
public class DataRangeInsertTab extends DataRangeTab {
	/** Radiobutton for the "Insert cells" option */
	private JRadioButton m_rdbInsertCells;
	/** Radiobutton for the "Insert rows" option */
	private JRadioButton m_rdbInsertRows;
	/** Radiobutton for the "Overwrite data" option */
	private JRadioButton m_rdbOverwrite;
	
	public DataRangeInsertTab(DataRangeDlg tDialog) {
		super(tDialog, Resources.rscDataRangeInsertTab);
	}
	
	protected void initLayout() {
		super.initLayout();
		m_rdbInsertCells = getJRadioButton(Resources.rdbInsertCells);
		m_rdbInsertRows = getJRadioButton(Resources.rdbInsertRows);
		m_rdbOverwrite = getJRadioButton(Resources.rdbOverwrite);
	}
	
	public void init() throws Throwable {
		super.init();
		// insert modes: 1 = insert cells, 2 = insert rows, anything else = overwrite
		int nInset = getDataRange().getInsertMode();
		// A range whose insert mode is not 1 or 2 shows the overwrite button, so one of the three
		// buttons is always selected.
		if (nInset == 1)
			m_rdbInsertCells.setSelected(true);
		else
		if (nInset == 2)
			m_rdbInsertRows.setSelected(true);
		else
			m_rdbOverwrite.setSelected(true);

	}
	
	/**
	 * Writes 3 for overwrite, while init() treats any value other than 1 or 2 as overwrite. A
	 * range that was read as overwrite is therefore stored back as 3.
	 */
	public void set() throws Throwable {
		super.set();
		if (m_rdbOverwrite.isSelected())
			getDataRange().setInsertMode((short) 3);
		else
		if (m_rdbInsertRows.isSelected())
			getDataRange().setInsertMode((short) 2);
		else
			getDataRange().setInsertMode((short) 1);
	}

}
