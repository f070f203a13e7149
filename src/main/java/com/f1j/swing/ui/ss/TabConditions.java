package com.f1j.swing.ui.ss;

import com.f1j.ss.BookModel;
import com.f1j.ss.ConditionalFormat;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.Label;
import com.f1j.swing.tools.TitlePanel;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog tab to construct conditional formatting rules
 * 
 */
class TabConditions extends Tab {
	private JPanel m_pnlCell;
	private TitlePanel m_frmCriteria;
	private JTextField m_txtCell1;
	private JTextField m_txtCell2;
	private JTextField m_txtFormula;
	private JRadioButton m_rdoCondition1;
	private JRadioButton m_rdoCondition2;
	private JRadioButton m_rdoCondition3;
	private JRadioButton m_rdoCell;
	private JRadioButton m_rdoFormula;
	private JComboBox m_cboOperator;
	private Label m_lblBetween;
	private JButton m_btnAdd;
	private JButton m_btnDelete;
//---------------------------------------------------------------------------------------
// Ctor
TabConditions(TabDialog dlg) {
	super(dlg, Resources.rscTabConditions);
}
//---------------------------------------------------------------------------------------
protected void initLayout() {
	super.initLayout();
	m_pnlCell = this.getJPanel(Resources.ctlPanelCell);
	m_frmCriteria = this.getTitlePanel(Resources.ctlFrameCriteria);
	m_txtCell1 = this.getJTextField(Resources.ctlCellText1);
	m_txtCell2 = this.getJTextField(Resources.ctlCellText2);
	m_txtFormula = this.getJTextField(Resources.ctlFormulaText);
	m_rdoCondition1 = this.getJRadioButton(Resources.ctlCondition1);
	// Condition 1 starts selected so that one condition radio button is always active.
	m_rdoCondition1.setSelected(true);
	m_rdoCondition2 = this.getJRadioButton(Resources.ctlCondition2);
	m_rdoCondition3 = this.getJRadioButton(Resources.ctlCondition3);
	m_rdoCell = this.getJRadioButton(1073873096);
	m_rdoFormula = this.getJRadioButton(Resources.ctlFormula);
	m_cboOperator = this.getJComboBox(Resources.ctlOperator);
	m_btnAdd = this.getJButton(1073873020);
	m_btnDelete = this.getJButton(Resources.ctlDelete);
	m_lblBetween = this.getLabel(Resources.ctlLabelBetween);
}
//---------------------------------------------------------------------------------------
public void actionPerformed(ActionEvent e) {				
	Object src = e.getSource();
	// Handle condition radio buttons
	if (src == m_rdoCondition1)							// Condition 1 was selected
		this.getDlg().initFormats(0, true, true);
	else if (src == m_rdoCondition2)					// Condition 2 was selected
		this.getDlg().initFormats(1, true, true);
	else if (src == m_rdoCondition3)					// Condition 3 was selected
		this.getDlg().initFormats(2, true, true);
	// Handle add and select the new conditional format
	else if (src == m_btnAdd) {							// Add button was clicked
		this.getDlg().addConditionalFormat();
		// After an add or delete, the radio buttons are synced to the index the dialog now reports
		// as current.
		this.setConditionIndex(this.getDlg().getCurConditionalFormatIndex());
	}
	// Handle delete
	else if (src == m_btnDelete) {						// Delete button was clicked
		this.getDlg().deleteCurConditionalFormat();
		this.setConditionIndex(this.getDlg().getCurConditionalFormatIndex());
	}
	// Update components
	this.enableComponents();
	// Pass the event to base class
	super.actionPerformed(e);
}
//---------------------------------------------------------------------------------------
protected void enableComponents() {
	// At most three conditions exist; the radio buttons for conditions 2 and 3 are enabled only
	// when that many are defined.
	int cnt = this.getDlg().getConditionalFormatCount();	// Get number of formats in current range
	boolean enable = (cnt > 0);							// Enable current condition if one exists
	// Setup condition selection radio buttons
	m_rdoCondition1.setEnabled(enable);
	m_rdoCondition2.setEnabled(cnt > 1);
	m_rdoCondition3.setEnabled(cnt > 2);
	// Adding is disabled once three conditions exist.
	m_btnAdd.setEnabled(cnt < 3);
	m_btnDelete.setEnabled(enable);
	ContainerImpl.enablePanel(m_frmCriteria, enable);	// Enable the criteria panel
	if (enable) {
		// Enable text fields in criteria panel
		ContainerImpl.enablePanel(m_pnlCell, m_rdoCell.isSelected());
		m_txtFormula.setEnabled(m_rdoFormula.isSelected());
	}
	// Always update
	int operator = m_cboOperator.getSelectedIndex();
	// Combo indexes 0 and 1 are the operators that need two entries; every other operator hides
	// the second field and its label.
	m_txtCell2.setVisible(operator <= 1);
	m_lblBetween.setVisible(operator <= 1);
}
//---------------------------------------------------------------------------------------
public void init() throws Throwable {
	this.initCriteria();
}
//----------------------------------------------------------------------------------
/*
 * Sets new format.
 * @throws F1Exception
 */
public void set() throws Throwable {
	this.setCriteria();
}
//---------------------------------------------------------------------------------------
/**
 * Retrieves the current conditional formatting in the dialog
 * @return The current conditional format
 */
private ConditionalFormat getCurConditionalFormat() {
	return this.getDlg().getCurConditionalFormat();
}
//---------------------------------------------------------------------------------------
/**
 * Retrieves the dialog that this panel belongs to
 * @return The Conditional formatting dialog box
 */
private FormatConditionalDlg getDlg() {
	return (FormatConditionalDlg)this.getDialog();
}
//---------------------------------------------------------------------------------------
/**
 * Sets the condition radio button index
 * @param index The zero based condition to select
 */
private void setConditionIndex(int index) {
	m_rdoCondition1.setSelected(index == 0);
	m_rdoCondition2.setSelected(index == 1);
	m_rdoCondition3.setSelected(index == 2);
}
//---------------------------------------------------------------------------------------
/**
 * Inits the conditional formatting criteria
 */
private void initCriteria() {
	// Init locals
	BookModel bm = this.getBookModel();
	// Assumes the dialog has a current conditional format; a null here fails on the next call.
	ConditionalFormat format = this.getCurConditionalFormat();
	// Select the condition type (1 = cell value, 2 = formula)
	short type = format.getType();
	m_rdoCell.setSelected(type == 1);
	m_rdoFormula.setSelected(type == 2);
	// Operators are stored 1-based and the combo is 0-based, so operator 3 selects index 2.
	m_cboOperator.setSelectedIndex(format.getOperator() - 1);
	// Setup text fields
	int r = bm.getActiveRow();
	int c = bm.getActiveCol();
	// Formulas are shown relative to the active cell, so the same rule reads differently from
	// another cell.
	m_txtCell1.setText(format.getFormula1Local(r, c));
	m_txtCell2.setText(format.getFormula2Local(r, c));
	// The formula field and the first cell field both show formula 1; which one is used depends on
	// the type chosen.
	m_txtFormula.setText(format.getFormula1Local(r, c));
}
//---------------------------------------------------------------------------------------
/**
 * Updates the conditional format criteria from the dialog
 * @throws F1Exception
 */
private void setCriteria() throws F1Exception {
	BookModel bm = this.getBookModel();
	ConditionalFormat format = this.getCurConditionalFormat();
	// Determine which text boxes need to be set
	int r = bm.getActiveRow();
	int c = bm.getActiveCol();
	// If neither type radio button is selected, the format is left unchanged.
	if (m_rdoCell.isSelected()) {						// Set up for cell content
		format.setType((short)1);
		// Converts the 0-based combo index back to the 1-based operator, so index 2 is stored as
		// 3.
		format.setOperator((short)(m_cboOperator.getSelectedIndex() + 1));
		format.setEntry1(m_txtCell1.getText(), r, c);
		// Entry 2 is written even when hidden, using whatever text the field still holds.
		format.setEntry2(m_txtCell2.getText(), r, c);
	}
	else if (m_rdoFormula.isSelected()) {				// Set up for formula
		format.setType((short)2);
		// The formula type stores only entry 1; operator and entry 2 are not touched.
		format.setEntry1(m_txtFormula.getText(), r, c);
	}
}
//---------------------------------------------------------------------------------------
}
