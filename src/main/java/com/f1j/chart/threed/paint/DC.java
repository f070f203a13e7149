package com.f1j.chart.threed.paint;

/**
 * The device of a 3-D chart: the 2-D device it draws on (none during a selection pass), the
 * transform from the world to that device and the light the facets are shaded with.
 */
public class DC
{
	private com.f1j.paint.DC m_dc2;
	private Transform m_transform = new Transform();
	private Light m_light;
	/**
	 * Four scratch points, each made on first use; an index outside 0 to 3 throws.
	 */
	private Point[] m_globalPoints = new Point[4];
	private Point m_devicePoint = new Point();

	public void setDC2(com.f1j.paint.DC dc2)
	{
		m_dc2 = dc2;
	}

	public com.f1j.paint.DC getDC2()
	{
		return m_dc2;
	}

	/**
	 * @return whether a 2-D device is set (drawing), else it is a selection pass
	 */
	public boolean isDC2()
	{
		return m_dc2 != null;
	}

	public Transform getTransform()
	{
		return m_transform;
	}

	public void setLight(Light light)
	{
		m_light = light;
	}

	public Light getLight()
	{
		return m_light;
	}

	/**
	 * @return the scratch point of the index, for short use by the caller
	 */
	public Point getGlobalPoint(int i)
	{
		if (m_globalPoints[i] == null)
			m_globalPoints[i] = new Point();
		return m_globalPoints[i];
	}

	/**
	 * @return the scratch point of the index, set to the point
	 */
	public Point getGlobalPoint(int i, Point point)
	{
		Point p = getGlobalPoint(i);
		// Only the coordinates are copied, so later changes to the source leave the scratch point
		// alone.
		p.set(point);
		return p;
	}

	/**
	 * @return the device point (x, y, and the depth in z) of the world point; the point is reused
	 *         by the next call
	 */
	public Point toDevice(float x, float y, float z)
	{
		// The same point object comes back on every call; copy it before calling again.
		return m_transform.toDevice(x, y, z, m_devicePoint);
	}

	public void toDevice(Point source, com.f1j.paint.Point device)
	{
		// The device point gets whole pixels, rounded.
		m_transform.toDevice(source, device);
	}

	public float viewDistance(float x, float y, float z)
	{
		return m_transform.viewDistance(x, y, z);
	}
}
