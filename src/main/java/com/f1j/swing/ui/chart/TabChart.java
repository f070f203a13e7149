/*
 * Edits chart-wide options: size with window, plot visible cells only, antialiasing, on-screen
 * painting, and how empty values are plotted, chosen through a radio group. initLayout shows or
 * hides checkboxes by where the chart lives, init and set copy values between the model and the
 * controls, and enableComponents gates the empty-value options by chart type.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.TitlePanel;

import javax.swing.JCheckBox;

class TabChart
	extends Tab
{
	private JCheckBox m_chkSizeWith;
	private JCheckBox m_chkAntialias;
	private JCheckBox m_chkPlotVisibleCellsOnly;
	private JCheckBox m_chkOnScreenPainting;
	
	private TitlePanel m_frmEmpty;

	TabChart(TabDialog parent)
	{
		super(parent, Resources.rscTabChart);
	}

	protected void initLayout()
	{
		super.initLayout();
		
		ChartModel chartModel = getChartModel();
		m_chkSizeWith = getJCheckBox(Resources.ctlSizeWith);
		m_chkAntialias = getJCheckBox(Resources.ctlAntialias);
		m_chkPlotVisibleCellsOnly = getJCheckBox(Resources.ctlPlotVisibleOnly);
		m_chkOnScreenPainting = getJCheckBox(Resources.ctlOnScreenPainting);
		m_frmEmpty = getTitlePanel(Resources.ctlFrame1);
		
		// Size-with-window is shown only for charts on a chart sheet, and plot-visible-only is
		// hidden for pivot graphs.
		m_chkSizeWith.setVisible(chartModel.getModelSource().isChartSheet());
		m_chkPlotVisibleCellsOnly.setVisible(!chartModel.isPivotGraph());
		
		// Antialiasing and on-screen painting are hidden but still loaded in init and saved in
		// set, so their model values pass through unchanged.
		m_chkAntialias.setVisible(false);
		
		m_chkOnScreenPainting.setVisible(false);
	}

	protected void enableComponents()
	{
		ChartModel chartModel = getChartModel();
		short chartType = chartModel.getChartType();
		// The empty-value frame is enabled only when the chart uses axes and its type is neither 2
		// nor 3.
		boolean empty = chartModel.usesAxes() && chartType != 2 
			&& chartType != 3;
		ContainerImpl.enablePanel(m_frmEmpty, empty);
		// Within that frame, the interpolate option is enabled only for chart types 1, 8 and 11.
		if (empty)
			getJRadioButton(Resources.ctlPlotInterpolate).setEnabled(
				chartType == 1 
				|| chartType == 8 
				|| chartType == 11);
	}

	/**
	 * @throws Throwable
	 */
	public void init()
		throws Throwable
	{
		ChartModel chartModel = getChartModel();
		m_chkSizeWith.setSelected(chartModel.isSizeWithWindow());
		m_chkPlotVisibleCellsOnly.setSelected(chartModel.isPlotVisibleValuesOnly());
		m_chkAntialias.setSelected(chartModel.isAntialiasing());
		m_chkOnScreenPainting.setSelected(chartModel.isOnScreenPainting());
		getResourceManager().setRadioGroupSelection(Resources.ctlPlotNone, chartModel.getPlotEmptyValuesType());
	}

	/**
	 * @throws Throwable
	 */
	public void set()
		throws Throwable
	{
		ChartModel chartModel = getChartModel();
		// The empty-value group is read through its None button id and cast to short for the
		// setter.
		chartModel.setPlotEmptyValuesType((short)getResourceManager().getRadioGroupSelection(Resources.ctlPlotNone));
		chartModel.setSizeWithWindow(m_chkSizeWith.isSelected());
		chartModel.setAntialiasing(m_chkAntialias.isSelected());
		chartModel.setPlotVisibleValuesOnly(m_chkPlotVisibleCellsOnly.isSelected());
		chartModel.setOnScreenPainting(m_chkOnScreenPainting.isSelected());
	}
}
