/*
 * Edits six print margins and two centering flags. init writes each book margin as text in the
 * default units. Changing the units combo converts all six texts from the old unit to the new one.
 * set parses and checks every text before writing anything to the book. m_eUnits is the unit code
 * that all six texts are currently written in, and the combo index is always that code minus one.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.BookModel;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.stdgui.ui.ss.Units;
import com.f1j.swing.tools.DialogDataException;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Dialog tab to set margins and centering
 */
class TabMargins extends Tab {
	private JTextField m_txtTop;						// Top margin control
	private JTextField m_txtBottom;						// Bottom margin control
	private JTextField m_txtLeft;						// Left margin control
	private JTextField m_txtRight;						// Right margin control
	private JTextField m_txtHeader;						// Header margin control
	private JTextField m_txtFooter;						// Footer margin control
	private JCheckBox m_chkHorz;						// Horizontal centering check box
	private JCheckBox m_chkVert;						// Vertical centering check box
	private JComboBox m_cboUnits;						// Units combo box
	private Units m_units;								// Units
	/**
	 * Unit code the six texts are currently expressed in; both parsing and conversion rely on it.
	 */
	private short m_eUnits;
	
TabMargins(TabDialog dlg) {
	super(dlg, Resources.rscTabMargins);
	m_units = new Units(dlg.getBookModel());
}
//---------------------------------------------------------------------------------------
protected void initLayout() {
	super.initLayout();
	m_txtTop = this.getJTextField(1073873031);
	m_txtBottom = this.getJTextField(Resources.ctlBottom);
	m_txtLeft = this.getJTextField(1073873034);
	m_txtRight = this.getJTextField(Resources.ctlRight);
	m_txtHeader = this.getJTextField(Resources.ctlHeader); 
	m_txtFooter = this.getJTextField(Resources.ctlFooter);
	m_chkHorz = this.getJCheckBox(Resources.ctlCenterHoriz);
	m_chkVert = this.getJCheckBox(Resources.ctlCenterVert);
	m_cboUnits= this.getJComboBox(Resources.ctlUnits);
}
//---------------------------------------------------------------------------------------
public void actionPerformed(ActionEvent e) {
	if (e.getSource() == m_cboUnits) {
		// Combo index 0 maps to unit code 1, the same mapping init uses for setSelectedIndex.
		short eNewUnits = (short)(m_cboUnits.getSelectedIndex() + 1);
		// Each text is converted from the old m_eUnits to the new unit. m_eUnits is updated only
		// after all six, so every conversion starts from the same old unit.
		m_txtTop.setText(m_units.convertText(m_txtTop.getText(), m_eUnits, eNewUnits));
		m_txtBottom.setText(m_units.convertText(m_txtBottom.getText(), m_eUnits, eNewUnits));
		m_txtLeft.setText(m_units.convertText(m_txtLeft.getText(), m_eUnits, eNewUnits));
		m_txtRight.setText(m_units.convertText(m_txtRight.getText(), m_eUnits, eNewUnits));
		m_txtHeader.setText(m_units.convertText(m_txtHeader.getText(), m_eUnits, eNewUnits));
		m_txtFooter.setText(m_units.convertText(m_txtFooter.getText(), m_eUnits, eNewUnits));
		m_eUnits = eNewUnits;
	}
	else
		super.actionPerformed(e);
}
//---------------------------------------------------------------------------------------
/**
 * Determine the control that should get focus after the tab appears
 */
protected JComponent getFocusControl() {
	return m_txtTop;
}
//--------------------------------------------------------------------------------------
public void init() throws Throwable {
	BookModel bm = this.getBookModel();
	// Reset on every init, so the texts always start in the default units whatever was chosen
	// before.
	m_eUnits = m_units.getDefaultUnits();
	m_txtTop.setText(m_units.format(bm.getPrintTopMargin(), m_eUnits, (short)2));
	m_txtBottom.setText(m_units.format(bm.getPrintBottomMargin(), m_eUnits, (short)2));
	m_txtLeft.setText(m_units.format(bm.getPrintLeftMargin(), m_eUnits, (short)2));
	m_txtRight.setText(m_units.format(bm.getPrintRightMargin(), m_eUnits, (short)2));
	m_txtHeader.setText(m_units.format(bm.getPrintHeaderMargin(), m_eUnits, (short)2));
	m_txtFooter.setText(m_units.format(bm.getPrintFooterMargin(), m_eUnits, (short)2));
	// m_eUnits is assigned before this, so the combo shows the same unit the texts were written
	// in.
	m_cboUnits.setSelectedIndex(m_eUnits - 1);
	m_chkHorz.setSelected(bm.isPrintHCenter());
	m_chkVert.setSelected(bm.isPrintVCenter());
}
//--------------------------------------------------------------------------------------
private double parseAndValidate(JTextField txtCtrl) throws DialogDataException {
	// parse input for margin measurement
	if (!m_units.parseInput(txtCtrl.getText(), m_eUnits, (short)2) ||
		m_units.m_rResult < 0 || m_units.m_rResult > 48) 
		this.throwDialogDataException(txtCtrl);
	// m_rResult holds the value of the last successful parse and is read before the next call can
	// overwrite it. A negative result, or one such as 50 that is above 48, is rejected.
	return m_units.m_rResult;
}
//--------------------------------------------------------------------------------------
public void set() throws Throwable {
	BookModel bm = this.getBookModel();
	// All six fields are parsed first. If any throws DialogDataException, none of the book's
	// margins are changed.
	double top = this.parseAndValidate(m_txtTop);
	double  bottom = this.parseAndValidate(m_txtBottom);
	double left = this.parseAndValidate(m_txtLeft);
	double right = this.parseAndValidate(m_txtRight);
	double header = this.parseAndValidate(m_txtHeader);
	double footer = this.parseAndValidate(m_txtFooter);
	bm.setPrintTopMargin(top);
	bm.setPrintBottomMargin(bottom);
	bm.setPrintLeftMargin(left);
	bm.setPrintRightMargin(right);
	bm.setPrintHeaderMargin(header);
	bm.setPrintFooterMargin(footer);
	bm.setPrintHCenter(m_chkHorz.isSelected());
	bm.setPrintVCenter(m_chkVert.isSelected());
	// Passes the unit code in use when the dialog is applied.
	m_units.setMetric(m_eUnits);
}
//---------------------------------------------------------------------------------------
}
