/*
 * Edits the axis scale: tick frequency, label frequency, intersection point, and the
 * cross-between, reversed, cross-at-maximum and automatic label frequency flags. init loads them
 * from the chart model, and set validates the three numbers before writing the flags.
 * enableComponents runs on every action and disables controls for multi-level scales and 3D
 * charts.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.Label;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

class TabCatScale
	extends Tab
{
	private JTextField m_txtTickFreq;
	private JTextField m_txtLabelFreq;
	private JTextField m_txtIntersect;
	private JCheckBox m_chkBetween;
	private JCheckBox m_chkReverse;
	private JCheckBox m_chkMax;
	private JCheckBox m_chkAutoLabelFreq;
	private Label m_lblIntersect;
	private Label m_lblLabelFreq;
	private Label m_lblTickFreq;
	
	TabCatScale(TabDialog parent)
	{
		super(parent, 1073741879);
	}

	protected void initLayout()
	{
		super.initLayout();
		m_chkReverse = getJCheckBox(Resources.ctlReverse);
		m_chkBetween = getJCheckBox(Resources.ctlBetween);
		m_chkMax = getJCheckBox(Resources.ctlCrossMax);
		m_txtTickFreq = getJTextField(1073872975);
		m_txtLabelFreq = getJTextField(Resources.ctlLabel);
		m_txtIntersect = getJTextField(Resources.ctlIntersect);
		m_lblIntersect = getLabel(Resources.ctlIntersectLabel);
		m_chkAutoLabelFreq = getJCheckBox(Resources.ctlAutoLabel);
		m_lblTickFreq = getLabel(Resources.ctlTickLabel);
		m_lblLabelFreq = getLabel(Resources.ctlLabelLabel);
	}

	public void actionPerformed(ActionEvent event)
	{
		enableComponents();
		super.actionPerformed(event);
	}

	protected void enableComponents()
	{
		try
		{
			ChartModel chartModel = getChartModel();		
			// When the model reports a multi-level scale, all tick and label frequency controls
			// are disabled.
			boolean chartIsStacked = chartModel.isAxisScaleMultipleLevels();
			
			// Cross-between is usable only when the model reports that it uses it.
			m_chkBetween.setEnabled(chartModel.usesCrossBetween());
			m_chkMax.setEnabled(!is3D());
			
			// The label frequency text is editable only when automatic label frequency is off and
			// the scale is single-level.
			m_txtLabelFreq.setEnabled(!m_chkAutoLabelFreq.isSelected() && !chartIsStacked);
			ContainerImpl.enableControls(m_lblLabelFreq, m_chkAutoLabelFreq, !chartIsStacked);
			ContainerImpl.enableControls(m_lblTickFreq, m_txtTickFreq, !chartIsStacked);
			// Both the intersection field and the cross-at-maximum box are disabled for 3D charts.
			ContainerImpl.enableControls(m_txtIntersect, m_lblIntersect, !is3D());
		}
		catch (F1Exception e)
		{ // do nothing
		}
	}

	/**
	 * @throws Throwable
	 */
	public void init()
		throws Throwable
	{
		ChartModel chartModel = getChartModel();
		m_txtTickFreq.setText(Integer.toString(chartModel.getAxisScaleTickFrequency()));
		m_txtLabelFreq.setText(Integer.toString(chartModel.getAxisScaleTickLabelFrequency()));
		// The intersection is cast to int for display, so any fractional part is not shown.
		m_txtIntersect.setText(Integer.toString((int)chartModel.getAxisScaleIntersection()));
		m_chkBetween.setSelected(chartModel.isAxisScaleCrossBetween());
		m_chkReverse.setSelected(chartModel.isAxisScaleReversed());
		m_chkMax.setSelected(chartModel.isAxisScaleCrossMax());
		m_chkAutoLabelFreq.setSelected(chartModel.isAxisScaleAutoTickLabelFrequency());
	}

	/**
	 * @throws Throwable
	 */
	public void set()
		throws Throwable
	{
		ChartModel chartModel = getChartModel();
		DialogDataException dde = createDialogDataException();
		try
		{
			// Each field is checked in turn against 1 to 31999, and dde is re-primed before each
			// one so the error names the field that failed. Fields written before a failure stay
			// written, while the flags below are skipped.
			dde.init(this, m_txtTickFreq, 1, 31999);
			chartModel.setAxisScaleTickFrequency(text2Int(m_txtTickFreq));
	
			dde.init(this, m_txtLabelFreq, 1, 31999);
			// The label frequency is passed together with the automatic flag in one call.
			chartModel.setAxisScaleTickLabelFrequency(text2Int(m_txtLabelFreq), m_chkAutoLabelFreq.isSelected());
	
			dde.init(this, m_txtIntersect, 1, 31999);
			chartModel.setAxisScaleIntersection(text2Int(m_txtIntersect), false);
		}
		catch (F1Exception e)
		{
			throw dde;
		}

		// The checkboxes are applied only after all three numeric fields have passed.
		chartModel.setAxisScaleCrossBetween(m_chkBetween.isSelected());
		chartModel.setAxisScaleReversed(m_chkReverse.isSelected());
		chartModel.setAxisScaleCrossMax(m_chkMax.isSelected());				
	}
}
