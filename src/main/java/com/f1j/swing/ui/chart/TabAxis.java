/*
 * Copies one axis's settings between the chart model and this tab's controls: axis and gridline
 * visibility, the adjacent flag, the length ratio, and three radio groups for major ticks, minor
 * ticks and tick labels. initLayout must run first because it looks up the controls that every
 * other method uses. init loads the model into the controls, and set validates the length ratio
 * and writes everything back. enableComponents runs again on every action, before the base
 * handler. It enables or disables controls from the chart type, the scale type, the axis type, the
 * number of Y axes and the 3D flag.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.ContainerImpl;
import com.f1j.swing.tools.DialogDataException;
import com.f1j.swing.tools.DialogResourceManager;
import com.f1j.swing.tools.Label;
import com.f1j.swing.tools.TitleFrame;
import com.f1j.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

class TabAxis
	extends Tab
{
	private JCheckBox m_chkVisible;
	private JCheckBox m_chkMajorVisible;
	private JCheckBox m_chkMinorVisible;
	private JCheckBox m_chkAdjacentX;
	private Label m_lblLengthRatio;
	private JTextField m_txtLengthRatio;
	private TitleFrame m_frmMinorTicks;

	TabAxis(TabDialog parent)
	{
		super(parent, Resources.rscTabAxis);
	}

	protected void initLayout()
	{
		super.initLayout();
		m_chkVisible = getJCheckBox(Resources.ctlVisible);
		m_chkMajorVisible = getJCheckBox(Resources.ctlMajorVisible);
		m_chkMinorVisible = getJCheckBox(Resources.ctlMinorVisible);
		m_chkAdjacentX = getJCheckBox(Resources.ctlAdjacentX);
		m_lblLengthRatio = getLabel(Resources.ctlLengthRatioLabel);
		m_txtLengthRatio = getJTextField(Resources.ctlLengthRatio);
		m_frmMinorTicks = getTitleFrame(Resources.ctlMinorTicksFrame);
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
			short chartType = chartModel.getChartType();

			// Chart types 11 and 12 count as pie here, and pie charts disable every tick-position
			// and label-position button handled below.
			boolean chartIsPie =
				chartType == 11 || chartType == 12;
			// Scale type 1 counts as linear, and only then are the minor gridline checkbox and the
			// minor tick frame usable.
			boolean isScaleLinear = chartModel.getAxisScaleType() == 1;
			boolean isYAxis = isYAxis();
			int yAxisCount = chartModel.getYAxisCount();
			boolean chartIs3D = is3D();

			m_chkMinorVisible.setEnabled(isScaleLinear);

			m_chkAdjacentX.setEnabled(isYAxis && !chartIs3D);
			// The length ratio is editable only for a Y axis on a non-3D chart with more than two
			// Y axes: a yAxisCount of 3 enables it, and 2 disables it.
			ContainerImpl.enableControls(m_lblLengthRatio, m_txtLengthRatio, isYAxis && yAxisCount > 2 && !chartIs3D);

			ContainerImpl.enableControls(
				getJRadioButton(Resources.ctlMajorOutside),
				getJRadioButton(Resources.ctlMajorInside),
				!chartIsPie);

			ContainerImpl.enablePanel(m_frmMinorTicks, isScaleLinear);
			// The minor tick buttons are adjusted only when their frame has just been enabled.
			if (isScaleLinear)
				ContainerImpl.enableControls(
					getJRadioButton(Resources.ctlMinorOutside),
					getJRadioButton(Resources.ctlMinorInside),
					!chartIsPie);

			// This button is enabled for non-pie charts that are either 2D or, in 3D, have a
			// non-linear scale.
			getJRadioButton(1073872962).setEnabled(!chartIsPie && (!chartIs3D || !isScaleLinear));
			getJRadioButton(Resources.ctlLabelsHigh).setEnabled(!chartIsPie && !chartIs3D);
		}
		catch (Throwable t)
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
		m_chkVisible.setSelected(chartModel.isAxisVisible());
		m_chkMajorVisible.setSelected(chartModel.isMajorGridVisible());
		m_chkMinorVisible.setSelected(chartModel.isMinorGridVisible());

		// The adjacent flag and the length ratio belong to Y axes only, so for other axes these
		// controls keep whatever they held.
		if (isYAxis())
		{
			m_chkAdjacentX.setSelected(chartModel.isAxisAdjacentVisible());
			m_txtLengthRatio.setText(Integer.toString(chartModel.getAxisLengthRatio()));
		}

		DialogResourceManager dlgResMgr = getResourceManager();
		// Each radio group is addressed by the id of its None button and selected by the numeric
		// style the model returns.
		dlgResMgr.setRadioGroupSelection(Resources.ctlMajorNone, chartModel.getMajorTickStyle());
		dlgResMgr.setRadioGroupSelection(Resources.ctlMinorNone, chartModel.getMinorTickStyle());
		dlgResMgr.setRadioGroupSelection(Resources.ctlLabelsNone, chartModel.getTickLabelPosition());
	}

	/**
	 * @throws Throwable
	 */
	public void set()
		throws Throwable
	{
		ChartModel chartModel = getChartModel();
		DialogResourceManager dlgResMgr = getResourceManager();

		DialogDataException dde = createDialogDataException();
		try
		{
			if (isYAxis())
			{
				// dde is primed with the field and the range 1 to 100 before parsing, so an
				// F1Exception from parsing or from the model setter is rethrown as this field's
				// data error, and nothing after it is written.
				dde.init(this, m_txtLengthRatio, 1, 100);
				chartModel.setAxisLengthRatio(text2Int(m_txtLengthRatio));
			}
		}
		catch (F1Exception e)
		{
			throw dde;
		}

		// The group selections are cast to short because the model setters take short styles.
		chartModel.setMajorTickStyle((short)dlgResMgr.getRadioGroupSelection(Resources.ctlMajorNone));
		chartModel.setMinorTickStyle((short)dlgResMgr.getRadioGroupSelection(Resources.ctlMinorNone));
		chartModel.setTickLabelPosition((short)dlgResMgr.getRadioGroupSelection(Resources.ctlLabelsNone));
		chartModel.setAxisVisible(m_chkVisible.isSelected());
		chartModel.setMajorGridVisible(m_chkMajorVisible.isSelected());
		chartModel.setMinorGridVisible(m_chkMinorVisible.isSelected());

		if (isYAxis())
		{
			chartModel.setAxisAdjacentVisible(m_chkAdjacentX.isSelected());
		}
	}

	private boolean isYAxis()
		throws F1Exception
	{
		// Axis type 1 is treated as the Y axis.
		return getChartModel().getAxisType() == 1;
	}
}
