package com.f1j.chart.threed.paint;

/**
 * The body of a 3-D area chart: a flat outline in the x-y plane drawn out in depth over the
 * range of a block. It has the outline at the front and at the back, and one side for each edge
 * of the outline. The outline may be concave, so the faces are drawn in the order of their
 * distance from the eye.
 */
public class Prism extends Solid
{
	public short getType()
	{
		return ePrism;
	}

	/**
	 * Makes the body.
	 *
	 * @param points the outline (x and y in the world); the last point may repeat the first
	 * @param block  gives the depth: the front lies at its max z, the back at its min z
	 */
	public void set(DC dc, Point[] points, Block block)
	{
		int n = points == null ? 0 : points.length;
		// a repeated first point adds no edge
		if (n > 1 && points[n - 1].x == points[0].x && points[n - 1].y == points[0].y)
			n--;
		// Fewer than three distinct points make no body: there are no facets, and the front and
		// back getters return null.
		if (n < 3)
		{
			setFacetCount(0);
			m_iFront = m_iBack = -1;
			return;
		}

		// run the outline counter-clockwise seen from the front, so the faces point outwards
		float area = 0;
		// Twice the signed area, positive for counter-clockwise points with y up; (0,0), (1,0),
		// (0,1) gives 1.
		for (int i = 0; i < n; i++)
		{
			Point a = points[i], b = points[(i + 1) % n];
			area += a.x * b.y - b.x * a.y;
		}
		Point[] outline = new Point[n];
		for (int i = 0; i < n; i++)
			outline[i] = points[area >= 0 ? i : n - 1 - i];

		float z0 = block.getMin().z, z1 = block.getMax().z;
		setFacetCount(n + 2);
		Point[] front = new Point[n];
		Point[] back = new Point[n];
		for (int i = 0; i < n; i++)
		{
			front[i] = new Point(outline[i].x, outline[i].y, z1);
			// The back is filled in reverse, so it too runs counter-clockwise when seen from
			// outside, from behind.
			back[n - 1 - i] = new Point(outline[i].x, outline[i].y, z0);
		}
		setFacet(m_facets[0], front);
		setFacet(m_facets[1], back);
		for (int i = 0; i < n; i++)
		{
			Point a = outline[i], b = outline[(i + 1) % n];
			// Each side runs front a, back a, back b, front b, which faces outwards for a
			// counter-clockwise outline.
			setFacet(m_facets[2 + i], new Point[] { new Point(a.x, a.y, z1), new Point(a.x, a.y, z0),
					new Point(b.x, b.y, z0), new Point(b.x, b.y, z1) });
		}
		m_iFront = 0;
		m_iBack = 1;
		// the sides have no fixed place
		m_iLeft = m_iRight = m_iBottom = m_iTop = -1;
		toDevice(dc);
	}

	/**
	 * Paints the faces turned towards the eye, the farthest first.
	 */
	public void drawPrimary(DC dc)
	{
		com.f1j.paint.DC dc2 = dc.getDC2();
		// A selection pass has nothing to paint.
		if (dc2 == null)
			return;
		int n = 0;
		// Only the faces turned towards the eye are kept; distance[k] belongs to order[k].
		Facet[] order = new Facet[m_nFacets];
		float[] distance = new float[m_nFacets];
		for (int i = 0; i < m_nFacets; i++)
			if (m_facets[i].isViewable())
			{
				distance[n] = m_facets[i].viewDistance(dc);
				order[n++] = m_facets[i];
			}
		// insertion sort, farthest first
		for (int i = 1; i < n; i++)
		{
			Facet facet = order[i];
			float d = distance[i];
			int j = i - 1;
			// Only strictly nearer entries are moved, so facets at equal distances keep their
			// index order.
			while (j >= 0 && distance[j] < d)
			{
				order[j + 1] = order[j];
				distance[j + 1] = distance[j];
				j--;
			}
			order[j + 1] = facet;
			distance[j + 1] = d;
		}
		PaintInfo paintInfo = getPaintInfo();
		if (paintInfo.getBrush() != null)
			dc2.setFill(paintInfo.getBrush());
		if (paintInfo.getPen() != null)
			dc2.setPen(paintInfo.getPen());
		for (int i = 0; i < n; i++)
			dc2.polygon(order[i].getDevicePolygon());
	}
}
