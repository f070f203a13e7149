/*
 * Shared base for series option tabs that reload their controls only when the series' Y axis index
 * in the chart model changes. The index the controls were last loaded for is kept in
 * m_iYAxisIndex, and becomingActive and set compare it with the model. When the two differ, the
 * subclass's initValidated and then enableComponents run.
 */
package com.f1j.swing.ui.chart;

//=============================================================
// Series Tab base
//=============================================================
abstract class TabSeries extends Tab {
	/**
	 * Starts at -1, so the first activation loads the controls for any non-negative axis index.
	 */
	private int m_iYAxisIndex = -1;

	TabSeries(TabDialog dialog, int nResID) {
		super(dialog, nResID);
	}

	protected boolean becomingActive() {
		if (!super.becomingActive()) {
			return false;
		}

		try {
			initOptions();
		}
		catch (Throwable ex) {
			// Any failure while loading the controls keeps the tab from becoming active.
			return false;
		}
		return true;
	}

	//-------------------------------------------------------------------------
	public void init() throws Throwable {
		// nothing to initialize
	}

	//-------------------------------------------------------------------------
	public void set() throws Throwable {
		// Edits are written back only if the controls were loaded for the model's current axis
		// index; otherwise the controls are reloaded from the model and nothing is stored.
		if (m_iYAxisIndex == getChartModel().getSeriesYAxisIndex()) {
			setValidated();
		}
		else {
			initOptions();
		}
	}

	//-------------------------------------------------------------------------
	protected abstract void setValidated() throws Throwable;

	//-------------------------------------------------------------------------
	protected abstract void initValidated() throws Throwable;

	//-------------------------------------------------------------------------
	private void initOptions() throws Throwable {
		int iYAxisIndex = getChartModel().getSeriesYAxisIndex();
		if (m_iYAxisIndex != iYAxisIndex) {
			m_iYAxisIndex = iYAxisIndex;
			initValidated();
			enableComponents();
		}
	}
}
