/*
 * Lets the user pick a 3D bar shape in a BarShapePanel and maps it to two model numbers, the
 * series top ratio and the number of sides. init reads those numbers into the panel's pyramid and
 * cylinder choices, and set writes fixed values back.
 */
package com.f1j.swing.ui.chart;

import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.GridManager;

import java.awt.Insets;

import javax.swing.JPanel;

class TabBarShape
	extends Tab
{
	private BarShapePanel m_shapePanel;

	TabBarShape(TabDialog parent)
	{
		super(parent, Resources.rscTabBarShape);
	}

	protected void initLayout()
	{
		super.initLayout();
		createShapePanel();
	}

	/**
	 * @throws Throwable
	 */
	public void init()
		throws Throwable
	{
		// Any top ratio other than 100 reads as a pyramid, and any side count other than 4 reads
		// as a cylinder.
		boolean isPyr = getChartModel().get3DSeriesTopRatio() != 100;
		boolean isCyl = getChartModel().get3DSeriesNumSides() != 4;

		m_shapePanel.select(isPyr, isCyl);
	}

	/**
	 * @throws Throwable
	 */
	public void set()
		throws Throwable
	{
		boolean isPyr = m_shapePanel.isPyramid();
		boolean isCyl = m_shapePanel.isCylinder();

		// Only fixed values are written: a top ratio of 1 for a pyramid or 100 otherwise, and 48
		// sides for a cylinder or 4 otherwise. A model with top ratio 50 therefore loads as a
		// pyramid and is saved back as 1.
		getChartModel().set3DSeriesTopRatio(isPyr ? 1 : 100);
		getChartModel().set3DSeriesNumSides(isCyl ? 48 : 4);

	}

	private void createShapePanel()
	{
		JPanel panel = getJPanel(Resources.ctlPanelBarShape);
		m_shapePanel = new BarShapePanel(this);

		GridManager gm = createGridManager();
		Insets insets = new Insets(0, 0, 0, 0);

		// The shape panel fills grid cell 0,0, spanning one cell with zero insets, inside the
		// resource panel.
		gm.insert(this, panel, m_shapePanel, 0, 0, 1, 1, 10, 10, 0, 0, insets,
			0, 18);
	}
}
