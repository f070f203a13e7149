/*
 * Edits a FontFormat through a FontChooser. createCustomControl builds the chooser during layout.
 * init loads the held format into it, passing the undefined-allowed flag from the constructor. set
 * writes the chooser's choice back into that same FontFormat. setFormat swaps the target, which
 * takes effect at the next init or set.
 */
package com.f1j.swing.ui.ss;

import com.f1j.paint.FontFormat;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.FontChooser;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

/**
 * Dialog tab to make font choices
 * 
 */
class TabFont extends Tab {
	private FontChooser m_fontChooser;
	private FontFormat m_format;
	private boolean m_bUndefinedAlwaysAllowed;
//---------------------------------------------------------------------------------------
// Ctor
TabFont(TabDialog dlg, FontFormat format, boolean bUndefinedAlwaysAllowed) {
	super(dlg, Resources.rscTabFont);
	m_format = format;
	m_bUndefinedAlwaysAllowed = bUndefinedAlwaysAllowed;
}
//----------------------------------------------------------------------------------
public JComponent createCustomControl(RscDialog info) {
	// The assignment keeps the created chooser, which init and set later use, while also handing
	// it to the layout.
	if (info.m_nID == Resources.ctlFontChooser)
		return  m_fontChooser = this.createFontChooser(this, 65519);
	else
		return super.createCustomControl(info);
}
//--------------------------------------------------------------------------------------
public void init() throws Throwable {
	m_fontChooser.setFormat(m_format, m_bUndefinedAlwaysAllowed); 
}
//--------------------------------------------------------------------------------------
public void set() throws Throwable {
	// Fills the held FontFormat in place; no new format object is produced.
	m_fontChooser.getFormat(m_format);
}
//---------------------------------------------------------------------------------------
/**
 * Set a new format related to this tab.
 * @param format New font format.
 */
void setFormat(FontFormat format) {
	m_format = format;
}
//---------------------------------------------------------------------------------------
}
