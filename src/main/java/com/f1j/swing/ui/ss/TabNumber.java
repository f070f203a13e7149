/*
 * Edits a NumberFormat through a NumberFormatChooser. createCustomControl builds the chooser
 * during layout, with the list of formats from getAllFormats. init turns the held NumberFormat
 * into the chooser's text form. set converts the chosen text back into that same NumberFormat
 * object.
 */
package com.f1j.swing.ui.ss;

import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.NumberFormatChooser;
import com.f1j.util.NumberFormat;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

/**
* Dialog tab to make number format choices
 * 
 */
class TabNumber extends Tab {
	/**
	 * Created during layout; init and set assume it exists.
	 */
	private NumberFormatChooser m_formatChooser;
	private NumberFormat m_format;
	
TabNumber(TabDialog dlg, NumberFormat format) {
	super(dlg, Resources.rscTabNumber);
	m_format = format;
}
//----------------------------------------------------------------------------------
public JComponent createCustomControl(RscDialog info) {
	if (info.m_nID == Resources.ctlNumberFormatChooser)
		return m_formatChooser = this.createNumberFormatChooser(this, 65534, this.getAllFormats());  
	else
		return super.createCustomControl(info);
}
//----------------------------------------------------------------------------------
public void init() throws Throwable {
	// Converts the stored format into the text the chooser shows.
	m_formatChooser.numberFormatToTextFormat(m_format);
}
//----------------------------------------------------------------------------------
public void set() throws Throwable {
	// Writes the chooser's text back into the held format in place.
	m_formatChooser.textFormatToNumberFormat(m_format);
}
//--------------------------------------------------------------------------------------
/**
 * Get all formats for display in the format list
 */
private Object[] getAllFormats() {
	// Builds nine entries, one for each index 0 to 8. Each comes from the book's getValueFormats
	// with the group's basic locale info.
	Object[] allFormats = new Object[9];
	for (int index = 0; index < allFormats.length; index++)
		allFormats[index] = this.getBookModel().getBook().getValueFormats(
			index, this.getBookModel().getBook().getGroup().getBasicLocaleInfo());
	return allFormats;
}
//---------------------------------------------------------------------------------------
}
