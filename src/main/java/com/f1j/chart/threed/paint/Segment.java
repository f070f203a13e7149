package com.f1j.chart.threed.paint;

/**
 * A line of the 3-D world (as an axis line) with its projection onto the device.
 */
public class Segment
{
	/**
	 * set copies into these points, so the caller's points may change afterwards.
	 */
	private Point m_point1 = new Point();
	private Point m_point2 = new Point();
	private com.f1j.paint.Segment m_device = new com.f1j.paint.Segment();
	private com.f1j.paint.Point m_devicePoint = new com.f1j.paint.Point();

	public Point getPoint1()
	{
		return m_point1;
	}

	public Point getPoint2()
	{
		return m_point2;
	}

	public void set(Point point1, Point point2)
	{
		m_point1.set(point1);
		m_point2.set(point2);
	}

	/**
	 * @return the projection of the line onto the device, as last computed by toDevice
	 */
	public com.f1j.paint.Segment getDeviceSegment()
	{
		return m_device;
	}

	/**
	 * Projects the line onto the device.
	 */
	public void toDevice(DC dc)
	{
		// The shared device point is read out before the second projection overwrites it.
		dc.toDevice(m_point1, m_devicePoint);
		int x1 = m_devicePoint.x, y1 = m_devicePoint.y;
		dc.toDevice(m_point2, m_devicePoint);
		m_device.set(x1, y1, m_devicePoint.x, m_devicePoint.y);
	}
}
