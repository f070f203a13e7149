package com.f1j.chart.threed.paint;

/**
 * A point of the 3-D world of a chart (or, after projection, a device point with its depth in z).
 */
public class Point
{
	/**
	 * Public fields, changed in place. The 3-D device hands out some points for reuse between
	 * calls.
	 */
	public float x;
	public float y;
	public float z;

	public Point()
	{
	}

	public Point(float x, float y, float z)
	{
		set(x, y, z);
	}

	public void set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(Point point)
	{
		set(point.x, point.y, point.z);
	}
}
