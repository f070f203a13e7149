/*
 * Lets the user edit the palette's colors. A ColorPicker works on a copy of the book view's
 * palette. Three RGB sliders and three read-only text fields follow the picker's selected entry.
 * set() copies the edited palette back to the view. initLayout must run before init or any event,
 * because it fills the control fields. It can find the picker only because createCustomControl
 * built it for ctlPicker during the base layout.
 */
package com.f1j.swing.ui.ss;

import com.f1j.paint.Palette;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.tools.ColorPicker;
import com.f1j.util.RscDialog;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

/**
 * Dialog tab to set colors in the color palette
 * 
 */
class TabColorPalette extends Tab {
	/**
	 * Works on a separate Palette, so every edit, slider change or reset, stays out of the view
	 * until set() runs.
	 */
	private ColorPicker m_picker;
	private JSlider m_sldRed;
	private JSlider m_sldGreen;
	private JSlider m_sldBlue;
	private JTextField m_txtRed;
	private JTextField m_txtGreen;
	private JTextField m_txtBlue;
	
TabColorPalette(TabDialog dlg) {
	super(dlg, Resources.rscTabColorPalette);
}
//---------------------------------------------------------------------------------------
public void actionPerformed(ActionEvent e) {
	// Sources are matched by object identity against the controls held by the resource manager and
	// the picker field.
	Object src = e.getSource();
	// Reset the selected color to its default value
	if (src == getResourceManager().getCtl(Resources.ctlColor)) {
		// Restores only the entry at the picker's selected index. invalidate makes the picker
		// redraw the restored swatch, and updateControls moves the sliders and texts to the
		// restored values.
		m_picker.getPalette().setDefaultRGB(m_picker.getColorIndex());
		m_picker.getAdapter().invalidate();
		this.updateControls();
	}
	// Reset palette to the default values
	else if (src == getResourceManager().getCtl(Resources.ctlPalette)) {
		// Restores every entry of the copy, not the view; the view changes only when set() copies
		// it back.
		m_picker.getPalette().setDefaultRGBs();
		m_picker.getAdapter().invalidate();
		this.updateControls();
	}
	// Update the controls when a new color is selected
	else if (src == m_picker) {
		this.updateControls();
		// Returning early skips super.actionPerformed. Selecting a swatch changes only which entry
		// is shown, not the palette's contents.
		return;									// Do not set the dlg to 'modified'
	}
	// Pass the event to the base class
	super.actionPerformed(e);
}
//---------------------------------------------------------------------------------------
public void stateChanged(ChangeEvent e) {
	// Only slider changes made while a slider owns focus are written into the palette. Values that
	// updateControls pushes into the sliders while focus is elsewhere are not stored back as
	// edits.
	if (this.getDialog().getFocusOwner() instanceof JSlider)
		this.sliders2Picker();
}
//---------------------------------------------------------------------------------------
/**
* Color Palette picker.
* @return New color picker.
*/
protected ColorPicker createColorPicker() { 
	// Copying here keeps the view's palette unchanged while the user experiments in the dialog.
	Palette pal = new Palette();
	pal.copy(getBookModel().getSSView().getPalette());
	ColorPicker colorPicker = new ColorPicker(this.getGroup(), pal, 8, true);
	colorPicker.getModel().setShowBorder(false);
	return colorPicker;
}
//----------------------------------------------------------------------------------
public JComponent createCustomControl(RscDialog info)
{
	if (info.m_nID == Resources.ctlPicker)
		return this.createColorPicker();
	else
		return super.createCustomControl(info);
}
//---------------------------------------------------------------------------------------
protected void initLayout() {
	super.initLayout();
	// The cast holds because createCustomControl returned a ColorPicker for this id. The text
	// fields are made read-only since they only echo the slider values.
	m_picker = (ColorPicker)getResourceManager().getCtl(Resources.ctlPicker);
	m_sldRed = this.getJSlider(Resources.ctlRedSlider);
	m_sldGreen = this.getJSlider(Resources.ctlGreenSlider);
	m_sldBlue = this.getJSlider(Resources.ctlBlueSlider);
	m_txtRed = this.getJTextField(Resources.ctlRedText);
	m_txtRed.setEditable(false);
	m_txtGreen = this.getJTextField(Resources.ctlGreenText);
	m_txtGreen.setEditable(false);
	m_txtBlue = this.getJTextField(Resources.ctlBlueText);
	m_txtBlue.setEditable(false);
}
//--------------------------------------------------------------------------------------
public void init() throws Throwable {
	// Shows the RGB of whichever entry the picker selects when the tab opens.
	this.updateControls();
}
//---------------------------------------------------------------------------------------
public void set() throws Throwable {
	// Copies the whole edited palette, including entries reset to defaults, into the view in one
	// step.
	this.getBookModel().getSSView().getPalette().copy(m_picker.getPalette());
}
//---------------------------------------------------------------------------------------
/**
 * Not supported.
 */
public void textUpdated() {}
//---------------------------------------------------------------------------------------
private void sliders2Picker() { 
	// With sliders at 255, 128 and 0, the selected entry becomes that RGB. updateControls then
	// resyncs the texts, and the dialog is marked modified.
	m_picker.getPalette().setRGB(m_picker.getColorIndex(), m_sldRed.getValue(), m_sldGreen.getValue(), m_sldBlue.getValue());
	m_picker.getAdapter().invalidate();
	this.updateControls();
	this.setModified(true);
}
//---------------------------------------------------------------------------------------
private void updateControls() {
	// Reads the values back from the palette rather than the sliders, so the controls show what is
	// actually stored.
	Palette pal = m_picker.getPalette();
	int index = m_picker.getColorIndex();
	int red = pal.getRed(index);
	int green = pal.getGreen(index);
	int blue = pal.getBlue(index);
	m_sldRed.setValue(red);
	m_sldGreen.setValue(green);
	m_sldBlue.setValue(blue);
	m_txtRed.setText(Integer.toString(red));
	m_txtGreen.setText(Integer.toString(green));
	m_txtBlue.setText(Integer.toString(blue));
}
//---------------------------------------------------------------------------------------
private int checkIntValue(String value) {
	int iValue = 0;
	try {
		if (!value.equals("")) { 
			iValue = Integer.valueOf(value).intValue();
			if (iValue < 0) iValue = 0;
			else if (iValue > 255) iValue = 255;
		}
	}
	catch (Throwable t) {
		iValue = 0;
	}
	return iValue;
}
//---------------------------------------------------------------------------------------
}
