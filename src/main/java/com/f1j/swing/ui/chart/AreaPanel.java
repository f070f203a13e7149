package com.f1j.swing.ui.chart;

import com.f1j.chart.FillFormat;
import com.f1j.chart.Format;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.engine.drawing.DrawingClient;
import com.f1j.swing.tools.Container;
import com.f1j.swing.ui.drawing.FillEffectsDlg;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

/**
 * The area part of the patterns tab: an automatic fill, no fill, a colour, or fill effects
 * (gradient, texture, pattern, picture) chosen in their dialog; and the shadow of the element.
 */
class AreaPanel extends PatternPanelBase
{
	private final Format m_format;
	private final DrawingClient m_client;
	private AbstractButton m_rdbAuto;
	private AbstractButton m_rdbNone;
	private AbstractButton m_rdbColor;
	private AbstractButton m_rdbEffects;
	private AbstractButton m_btnEffects;
	private AbstractButton m_chkInvert;
	private AbstractButton m_chkShadow;

	AreaPanel(Container parent, Format format, DrawingClient client)
	{
		super(parent, Resources.rscAreaPanel);
		m_format = format;
		m_client = client;
	}

	protected void initLayout()
	{
		super.initLayout();
		m_rdbAuto = button(kAutomatic);
		m_rdbNone = button(kNone);
		m_rdbColor = button(Resources.ctlColorPickerRDO);
		m_rdbEffects = button(Resources.ctlFillEffectsRDO);
		m_btnEffects = button(Resources.ctlFillEffects);
		m_chkInvert = button(Resources.ctlInvertNegative);
		m_chkShadow = button(Resources.ctlShadow);
		if (m_chkInvert != null)
			m_chkInvert.setEnabled(false);
	}

	void init(short sType, SampleFrame sample)
	{
		m_sample = sample;
		layoutContainer();
		// Set while the controls are loaded from the format, so actionPerformed ignores events
		// raised meanwhile; the finally clause clears it even if reading the format throws.
		m_bInInit = true;
		try
		{
			FillFormat fill = m_format.fill();
			boolean bAuto = fill.isAuto();
			// The four states exclude each other: automatic wins, then an invisible fill counts as
			// none, then solid; anything else is shown as fill effects.
			boolean bNone = !bAuto && !fill.isVisible();
			boolean bSolid = !bAuto && !bNone && fill.isSolid();
			select(m_rdbAuto, bAuto);
			select(m_rdbNone, bNone);
			select(m_rdbColor, bSolid);
			select(m_rdbEffects, !bAuto && !bNone && !bSolid);
			if (m_colorPicker != null)
			{
				// The picker shows a colour only for a solid fill with an indexed colour;
				// otherwise it is left undefined.
				if (bSolid && fill.isForeColorIndex())
					m_colorPicker.setColorIndex(fill.getForeColorIndex());
				else
					m_colorPicker.setColorUndefined();
			}
			if (m_chkShadow != null)
			{
				m_chkShadow.setVisible(sType == TabPatterns.eBasicFillWithShadow);
				m_chkShadow.setSelected(m_format.isFillShadow());
			}
			if (m_chkInvert != null)
				m_chkInvert.setVisible(sType == TabPatterns.eSeriesFillWithInvert);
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
		FillFormat fill = m_format.fill();
		if (src == m_rdbAuto)
			fill.setAuto(true);
		else if (src == m_rdbNone)
		{
			fill.setAuto(false);
			fill.setVisible(false);
		}
		else if (src == m_colorPicker || src == m_rdbColor)
		{
			// A colour click also selects the colour button. The picker's colour is applied only
			// when defined and not negative; otherwise the fill keeps its colour.
			select(m_rdbColor, true);
			fill.setAuto(false);
			fill.setSolid();
			if (m_colorPicker != null && m_colorPicker.isColorDefined() && m_colorPicker.getColorIndex() >= 0)
				fill.setForeColorIndex(m_colorPicker.getColorIndex());
			// Made visible again, since None had hidden the fill.
			fill.setVisible(true);
		}
		else if (src == m_btnEffects || src == m_rdbEffects)
		{
			if (src == m_btnEffects && m_client != null)
			{
				FillEffectsDlg dlg = new FillEffectsDlg(m_client, fill);
				dlg.show();
				// On Cancel the method returns before selecting effects or marking a change.
				if (dlg.wasCanceled())
					return;
			}
			select(m_rdbEffects, true);
			fill.setAuto(false);
			fill.setVisible(true);
		}
		else if (src == m_chkShadow)
			m_format.setFillShadow(m_chkShadow.isSelected());
		else
		{
			// Other sources go to the base class, and changed() is not called for them here.
			super.actionPerformed(e);
			return;
		}
		changed();
	}
}
