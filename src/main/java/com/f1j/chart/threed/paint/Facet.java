package com.f1j.chart.threed.paint;

import com.f1j.paint.Polygon;

/**
 * A flat face of a solid: its corners in the world and their projection onto the device. The
 * corners run counter-clockwise when the face is seen from outside the solid, so a face whose
 * projection runs the other way round on the device faces away from the eye.
 */
public class Facet
{
	private Solid m_solid;
	/**
	 * Grows only. m_nVertices counts the corners in use, and points past it keep old values.
	 */
	private Point[] m_vertices = new Point[0];
	private int m_nVertices;
	private Polygon m_device = new Polygon();
	private com.f1j.paint.Point m_devicePoint = new com.f1j.paint.Point();

	Facet(Solid solid)
	{
		m_solid = solid;
	}

	public Solid getSolid()
	{
		return m_solid;
	}

	public void setVertexCount(int n)
	{
		// Existing corner points are kept and reused; shrinking only lowers the count.
		if (m_vertices.length < n)
		{
			Point[] vertices = new Point[n];
			System.arraycopy(m_vertices, 0, vertices, 0, m_vertices.length);
			for (int i = m_vertices.length; i < n; i++)
				vertices[i] = new Point();
			m_vertices = vertices;
		}
		m_nVertices = n;
	}

	public int getVertexCount()
	{
		return m_nVertices;
	}

	public Point getVertex(int i)
	{
		return m_vertices[i];
	}

	/**
	 * Sets the point to the centre of the corners.
	 */
	public void getCenterPoint(Point center)
	{
		float x = 0, y = 0, z = 0;
		for (int i = 0; i < m_nVertices; i++)
		{
			x += m_vertices[i].x;
			y += m_vertices[i].y;
			z += m_vertices[i].z;
		}
		// With no corners the point is left as it was, so there is no division by zero.
		if (m_nVertices > 0)
			center.set(x / m_nVertices, y / m_nVertices, z / m_nVertices);
	}

	/**
	 * Projects the corners onto the device.
	 */
	void toDevice(DC dc)
	{
		// Resets the polygon so that the projection replaces the old points instead of adding to
		// them.
		m_device.npoints = 0;
		for (int i = 0; i < m_nVertices; i++)
		{
			dc.toDevice(m_vertices[i], m_devicePoint);
			m_device.addPoint(m_devicePoint.x, m_devicePoint.y);
		}
	}

	public Polygon getDevicePolygon()
	{
		return m_device;
	}

	/**
	 * @return whether the face is turned towards the eye (its projection runs clockwise on the
	 *         device, whose y grows downwards)
	 */
	public boolean isViewable()
	{
		// Twice the signed area, by the shoelace sum. It is held in long so that the products of
		// device coordinates cannot overflow int. A zero sum (edge-on, or fewer than three points)
		// counts as not viewable.
		long area = 0;
		for (int i = 0, n = m_device.npoints; i < n; i++)
		{
			int j = (i + 1) % n;
			area += (long) m_device.xpoints[i] * m_device.ypoints[j] - (long) m_device.xpoints[j] * m_device.ypoints[i];
		}
		return area < 0;
	}

	/**
	 * @return the distance of the centre of the face from the eye
	 */
	float viewDistance(DC dc)
	{
		// With no corners the centre stays at the origin.
		Point center = new Point();
		getCenterPoint(center);
		return dc.viewDistance(center.x, center.y, center.z);
	}
}
