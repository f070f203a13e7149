package com.f1j.swing.ui.chart;

import com.f1j.chart.Format;
import com.f1j.chart.LineFormat;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.Container;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

/** The line (border) part of the patterns tab: automatic, none, or a custom colour; shadow. */
class LinePanel extends PatternPanelBase
{
	private final Format m_format;
	private final boolean m_bWithArea;
	private AbstractButton m_rdbAuto;
	private AbstractButton m_rdbNone;
	private AbstractButton m_rdbCustom;
	private AbstractButton m_chkShadow;

	LinePanel(Container parent, Format format, boolean bWithArea)
	{
		super(parent, Resources.rscLinePanel);
		m_format = format;
		m_bWithArea = bWithArea;
	}

	protected void initLayout()
	{
		super.initLayout();
		m_rdbAuto = button(kAutomatic);
		m_rdbNone = button(kNone);
		m_rdbCustom = button(kCustom);
		m_chkShadow = button(Resources.ctlShadow);
	}

	void init(short sType, SampleFrame sample)
	{
		m_sample = sample;
		layoutContainer();
		// Set while the controls are loaded, so actionPerformed ignores events raised meanwhile;
		// the finally clause clears it even if reading the format throws.
		m_bInInit = true;
		try
		{
			LineFormat line = m_format.line();
			select(m_rdbAuto, line.isAuto());
			select(m_rdbNone, line.isNone());
			// Custom means neither automatic nor none.
			select(m_rdbCustom, !line.isAuto() && !line.isNone());
			if (m_colorPicker != null)
				m_colorPicker.setColorIndex(line.getColorIndex());
			if (m_chkShadow != null)
			{
				// the shadow of a line alone; with an area the area panel has it
				m_chkShadow.setVisible(!m_bWithArea);
				m_chkShadow.setSelected(line.isShadow());
			}
		}
		finally
		{
			m_bInInit = false;
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if (m_bInInit)
			return;
		Object src = e.getSource();
		LineFormat line = m_format.line();
		if (src == m_rdbAuto)
			line.setAuto();
		else if (src == m_rdbNone)
			line.setNone();
		else if (src == m_rdbCustom || src == m_colorPicker)
		{
			// A colour choice also selects the custom button. The picker's colour is applied only
			// when defined and not negative; otherwise the line keeps its colour.
			select(m_rdbCustom, true);
			line.setCustom();
			if (m_colorPicker != null && m_colorPicker.isColorDefined() && m_colorPicker.getColorIndex() >= 0)
				line.setColorIndex(m_colorPicker.getColorIndex());
		}
		else if (src == m_chkShadow)
			line.setShadow(m_chkShadow.isSelected());
		else
		{
			super.actionPerformed(e);
			return;
		}
		changed();
	}
}
