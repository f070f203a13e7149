package com.f1j.chart;

import com.f1j.util.F1Exception;

/**
 * The 3-D view settings of a chart model: perspective, elevation, rotation, distance, height and
 * depth ratios, gap between series, clustering and auto scaling, and the format of the floor.
 *
 * @see ThreedImpl
 */
public interface ChartModel3D
{
	public int getDepthRatio();

	/**
	 * Each setter here declares F1Exception and can reject its argument.
	 */
	public void setDepthRatio(int ratio) throws F1Exception;

	public int getDistance();

	public void setDistance(int distance) throws F1Exception;

	public int getElevation();

	public void setElevation(int elevation) throws F1Exception;

	public int getHeightRatio();

	public void setHeightRatio(int ratio) throws F1Exception;

	public int getRotation();

	public void setRotation(int rotation) throws F1Exception;

	public int getZGapRatio();

	public void setZGapRatio(int ratio) throws F1Exception;

	public boolean isAutoScaling();

	public void setAutoScaling(boolean bAutoScaling) throws F1Exception;

	public boolean isClustered();

	public void setClustered(boolean bClustered) throws F1Exception;

	public boolean isPerspective();

	public void setPerspective(boolean bPerspective) throws F1Exception;

	/**
	 * @return whether the chart type can be shown in perspective
	 */
	public boolean usesPerspective();

	/**
	 * @return whether the chart type can be auto scaled
	 */
	public boolean usesAutoScaling();

	public void setFloorFormat(Format format) throws F1Exception;

	/**
	 * Sets every 3-D setting back to its default.
	 */
	public void toDefaults();
}
