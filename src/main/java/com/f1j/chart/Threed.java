package com.f1j.chart;

/**
 * The 3-D view of a plot as the layout reads it.
 *
 * @see ThreedImpl
 */
public interface Threed
{
	/**
	 * In ThreedImpl each do* answer is the stored setting and-ed with whether the chart type uses
	 * that setting.
	 */
	public boolean doAutoScaling();

	public boolean doClustered();

	public boolean doUsePerspective();

	/**
	 * @return whether the plot fills the whole plot area (no room kept for the 3-D rotation)
	 */
	public boolean doWorldFillPlot();

	public int getDepthRatio();

	public int getDistance();

	public int getElevation();

	public int getHeightRatio();

	public int getRotation();

	public int getZGapRatio();

	/**
	 * @return the public view of these settings
	 */
	public ChartModel3D getAPI();
}
