/*
 * Edits the fill part of a cell format through a BrushChooser. createCustomControl creates the
 * chooser during layout. init loads format.fill() into it, and set writes the chooser's choice
 * back into that same fill object. setFormat only swaps the target, so the new format is read or
 * written at the next init or set.
 */
package com.f1j.swing.ui.ss;

import com.f1j.ss.CellFormat;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.BrushChooser;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

/**
 * Dialog tab to make fill choices 
 *  
 */
class TabFill extends Tab {
	private BrushChooser m_brushChooser;
	private CellFormat m_format;
//---------------------------------------------------------------------------------------
// Ctor
TabFill(TabDialog dlg, CellFormat format) {
	super(dlg, Resources.rscTabFill);
	m_format = format;
}
//----------------------------------------------------------------------------------
public JComponent createCustomControl(RscDialog info) {
	if (info.m_nID == Resources.ctlBrushChooser) {
		// Kept in a field because init and set use it; both depend on layout having created it
		// first.
		m_brushChooser = new BrushChooser(this);
		return m_brushChooser;
	}
	else
		return super.createCustomControl(info);
}
//--------------------------------------------------------------------------------------
public void init() throws Throwable
{
	m_brushChooser.setFormat(m_format.fill(), m_format.isUndefinedAlwaysAllowed());
}
//--------------------------------------------------------------------------------------
public void set() throws Throwable
{
	// Writes into the object that fill() returns instead of returning a new fill.
	m_brushChooser.getFormat(m_format.fill());
}
//---------------------------------------------------------------------------------------
/**
 * Set a new format related to this tab.
 * @param format New cell format.
 */
void setFormat(CellFormat format) {
	m_format = format;
}
//---------------------------------------------------------------------------------------
}
