package com.f1j.swing.tools;

import com.f1j.util.Group;
import com.f1j.util.RscBase;
import com.f1j.util.RscDialog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.EventListener;

import javax.swing.JComponent;

/**
 * What a DialogResourceManager needs from the window or panel it fills with controls.
 */
public interface DialogResourceContainer
{
	Dimension getDlgBaseUnits();

	Font getFont();

	RscBase getResources();

	Group getGroup();

	void setInsets(Insets insets);

	void setTitle(String strTitle);

	JButton getOkButton();

	JButton getCancelButton();

	JButton getApplyButton();

	JComponent createCustomControl(RscDialog rscControl);

	/**
	 * java.awt.Container is spelled out because this package has its own Container type.
	 */
	java.awt.Container getContentPane();

	EventListener getListener();
}
