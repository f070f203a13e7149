package com.f1j.chart.threed.paint;

/**
 * A box of the 3-D world given by its smallest and largest corner.
 */
public class Block
{
	/**
	 * getMin and getMax hand out these points themselves, so a caller that changes them changes
	 * the block.
	 */
	private Point m_min = new Point();
	private Point m_max = new Point();

	public Point getMin()
	{
		return m_min;
	}

	public Point getMax()
	{
		return m_max;
	}

	public void setMin(float x, float y, float z)
	{
		m_min.set(x, y, z);
	}

	public void setMax(float x, float y, float z)
	{
		m_max.set(x, y, z);
	}
}
