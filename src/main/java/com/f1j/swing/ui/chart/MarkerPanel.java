package com.f1j.swing.ui.chart;

import com.f1j.chart.Format;
import com.f1j.chart.MarkerFormat;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.Container;
import com.f1j.swing.tools.DialogResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/** The marker part of the patterns tab: automatic, none, or a custom style and colour. */
class MarkerPanel extends PatternPanelBase
{
	/** The marker styles, in the order of the names of rscMarkerStyles. */
	private static final MarkerFormat.EStyle[] s_styles = { MarkerFormat.eSquare, MarkerFormat.eDiamond,
			MarkerFormat.eTriangle, MarkerFormat.eX, MarkerFormat.eStar, MarkerFormat.eDowJonesClose,
			MarkerFormat.eStdDeviation, MarkerFormat.eCircle, MarkerFormat.ePlus, MarkerFormat.eDownTriangle,
			MarkerFormat.eDowJonesOpen };

	private final Format m_format;
	private AbstractButton m_rdbAuto;
	private AbstractButton m_rdbNone;
	private AbstractButton m_rdbCustom;
	private JComboBox m_cmbStyle;

	MarkerPanel(Container parent, Format format)
	{
		super(parent, Resources.rscMarkerPanel);
		m_format = format;
	}

	protected void initLayout()
	{
		super.initLayout();
		m_rdbAuto = button(kAutomatic);
		m_rdbNone = button(kNone);
		m_rdbCustom = button(kCustom);
		JComponent c = getCtl(Resources.ctlStylePicker);
		m_cmbStyle = c instanceof JComboBox ? (JComboBox) c : null;
		// Filled only when empty, so names are never added twice. At most s_styles.length names
		// are added, so every combo index maps to a style.
		if (m_cmbStyle != null && m_cmbStyle.getItemCount() == 0)
		{
			String[] names = DialogResourceManager.tokenize(getImplString(Resources.rscMarkerStyles));
			for (int i = 0; i < names.length && i < s_styles.length; i++)
				m_cmbStyle.addItem(names[i]);
		}
	}

	void init(short sType, SampleFrame sample)
	{
		m_sample = sample;
		layoutContainer();
		// Set while the controls are loaded, so events raised meanwhile are ignored; cleared in
		// finally.
		m_bInInit = true;
		try
		{
			MarkerFormat marker = m_format.marker();
			select(m_rdbAuto, marker.isAuto());
			select(m_rdbNone, marker.isNone());
			select(m_rdbCustom, !marker.isAuto() && !marker.isNone());
			if (m_colorPicker != null)
			{
				if (marker.isForeColorIndex())
					m_colorPicker.setColorIndex(marker.getForeColorIndex());
				else
					m_colorPicker.setColorUndefined();
			}
			if (m_cmbStyle != null)
			{
				MarkerFormat.EStyle style = marker.getStyle();
				// Styles are matched by value, not identity. With a null or unmatched style the
				// combo keeps its current selection.
				for (int i = 0; i < s_styles.length && i < m_cmbStyle.getItemCount(); i++)
					if (style != null && s_styles[i].getValue() == style.getValue())
						m_cmbStyle.setSelectedIndex(i);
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
		MarkerFormat marker = m_format.marker();
		if (src == m_rdbAuto)
			marker.setAuto();
		else if (src == m_rdbNone)
			marker.setNone();
		else if (src == m_rdbCustom || src == m_colorPicker || src == m_cmbStyle)
		{
			// Any of these sources makes the marker custom.
			select(m_rdbCustom, true);
			marker.setCustom();
			if (m_colorPicker != null && m_colorPicker.isColorDefined() && m_colorPicker.getColorIndex() >= 0)
				marker.setForeColorIndex(m_colorPicker.getColorIndex());
			// The bounds check keeps an index outside s_styles, such as -1 for no selection, from
			// reaching the array.
			if (m_cmbStyle != null && m_cmbStyle.getSelectedIndex() >= 0 && m_cmbStyle.getSelectedIndex() < s_styles.length)
				marker.setStyle(s_styles[m_cmbStyle.getSelectedIndex()]);
		}
		else
		{
			super.actionPerformed(e);
			return;
		}
		changed();
	}
}
