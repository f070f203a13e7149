package com.f1j.swing.ui.chart;

import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.FontChooser;
import com.f1j.util.RscDialog;

import javax.swing.JComponent;

/**
 * Tab of the font of the selected chart element.
 */
class TabFont extends Tab
{
	private FontChooser m_fontChooser;

	TabFont(TabDialog dialog)
	{
		super(dialog, Resources.rscTabFont);
	}

	public JComponent createCustomControl(RscDialog rsc)
	{
		if (rsc.m_nID == Resources.ctlFontChooser)
			return m_fontChooser = createFontChooser(this, FontChooser.kShowAll);
		return super.createCustomControl(rsc);
	}

	public void init() throws Throwable
	{
		// init needs the chooser that createCustomControl built.
		m_fontChooser.setFormat(getFormat().font(), false);
	}

	public void set() throws Throwable
	{
		// The chooser writes into the format the dialog applies after all tabs.
		m_fontChooser.getFormat(getFormat().font());
	}
}
