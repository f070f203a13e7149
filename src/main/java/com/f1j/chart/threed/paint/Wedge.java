package com.f1j.chart.threed.paint;

import com.f1j.paint.Polygon;

/**
 * A slice of a 3-D pie: the part of an elliptic disc (in the x-z plane, from y0 to y1) from the
 * start angle over the angle. It is made of its top and bottom, the outer skin along the arc and
 * the two cut faces, each of which is drawn on its own (see WedgeFacet).
 */
public class Wedge extends Solid
{
	/**
	 * The number of skin facets for each full circle.
	 */
	private static final int kArcSteps = 36;

	private WedgeFacet[] m_wedgeFacets = new WedgeFacet[0];

	public short getType()
	{
		return eWedge;
	}

	public WedgeFacet getWedgeFacet(int i)
	{
		// The wrapper array grows to the facet count on demand and keeps the wrappers it already
		// has.
		if (m_wedgeFacets.length < m_nFacets)
		{
			WedgeFacet[] wedgeFacets = new WedgeFacet[m_nFacets];
			System.arraycopy(m_wedgeFacets, 0, wedgeFacets, 0, m_wedgeFacets.length);
			m_wedgeFacets = wedgeFacets;
		}
		// A kept wrapper is rebuilt when it is missing or when getSolid() gives a solid other than
		// this wedge.
		if (m_wedgeFacets[i] == null || m_wedgeFacets[i].getSolid() != this)
			m_wedgeFacets[i] = new WedgeFacet(this, m_facets[i]);
		return m_wedgeFacets[i];
	}

	/**
	 * Makes the slice.
	 *
	 * @param angleStart  the start angle in degrees
	 * @param angleLength the angle of the slice in degrees
	 * @param gap         how far (as a part of the radius) the slice is moved out from the centre
	 * @param viewPitch   the elevation the pie is seen at
	 */
	public void set(DC dc, float x0, float x1, float y0, float y1, float z0, float z1, double angleStart,
			double angleLength, float gap, int viewPitch)
	{
		float rx = (x1 - x0) / 2, rz = (z1 - z0) / 2;
		double mid = Math.toRadians(angleStart + angleLength / 2);
		// The centre is moved out along the middle angle by gap times each radius. For example,
		// gap 0.1, rx 50 and a middle angle of 0 move cx by 5 and leave cz alone.
		float cx = (x0 + x1) / 2 + (float) (gap * rx * Math.cos(mid));
		float cz = (z0 + z1) / 2 + (float) (gap * rz * Math.sin(mid));
		// There is one skin facet per 10 degrees, rounded up, and never fewer than one. For
		// example, 90 degrees gives ceil(90 * 36 / 360) = 9 steps, and a zero angle still gives 1.
		int nSteps = Math.max(1, (int) Math.ceil(Math.abs(angleLength) * kArcSteps / 360.0));
		Point[] arcTop = new Point[nSteps + 1];
		Point[] arcBottom = new Point[nSteps + 1];
		for (int i = 0; i <= nSteps; i++)
		{
			double a = Math.toRadians(angleStart + angleLength * i / nSteps);
			float x = cx + (float) (rx * Math.cos(a));
			float z = cz + (float) (rz * Math.sin(a));
			arcTop[i] = new Point(x, y1, z);
			arcBottom[i] = new Point(x, y0, z);
		}
		Point centerTop = new Point(cx, y1, cz), centerBottom = new Point(cx, y0, cz);
		// facets: top, bottom, the two cut faces, then the skin
		setFacetCount(4 + nSteps);
		Point[] top = new Point[nSteps + 2];
		Point[] bottom = new Point[nSteps + 2];
		top[0] = centerTop;
		bottom[0] = centerBottom;
		// the angles run from x towards z, which is clockwise seen from above
		for (int i = 0; i <= nSteps; i++)
		{
			// The top lists the arc backwards and the bottom lists it forwards, so the two faces
			// wind in opposite directions.
			top[nSteps + 1 - i] = arcTop[i];
			bottom[i + 1] = arcBottom[i];
		}
		setFacet(m_facets[0], top);
		setFacet(m_facets[1], bottom);
		setFacet(m_facets[2], new Point[] { centerTop, arcTop[0], arcBottom[0], centerBottom });
		setFacet(m_facets[3], new Point[] { arcTop[nSteps], centerTop, centerBottom, arcBottom[nSteps] });
		for (int i = 0; i < nSteps; i++)
			setFacet(m_facets[4 + i], new Point[] { arcBottom[i + 1], arcBottom[i], arcTop[i], arcTop[i + 1] });
		m_iTop = 0;
		m_iBottom = 1;
		m_iLeft = 2;
		m_iRight = 3;
		// nSteps is at least 1 here, so front and back are the middle skin facet. For example, 9
		// steps give facet 4 + 4 = 8.
		m_iFront = nSteps > 0 ? 4 + nSteps / 2 : 0;
		m_iBack = m_iFront;
		toDevice(dc);
	}

	/**
	 * Takes the device polygons of the facets of another wedge (the last drawn position).
	 */
	public void copyFacetDevicePolygons(Wedge src)
	{
		// Each target polygon is emptied before src's points are added, so no old points are left
		// over.
		setFacetCount(src.m_nFacets);
		for (int i = 0; i < m_nFacets; i++)
		{
			Polygon dst = m_facets[i].getDevicePolygon();
			dst.npoints = 0;
			dst.add(src.m_facets[i].getDevicePolygon());
		}
		m_iTop = src.m_iTop;
		m_iBottom = src.m_iBottom;
		m_iLeft = src.m_iLeft;
		m_iRight = src.m_iRight;
		m_iFront = src.m_iFront;
		m_iBack = src.m_iBack;
	}

	public void translateFacetDevicePolygons(int dx, int dy)
	{
		for (int i = 0; i < m_nFacets; i++)
		{
			Polygon p = m_facets[i].getDevicePolygon();
			for (int j = 0; j < p.npoints; j++)
			{
				// Device coordinates are shifted in place, so a second call shifts them again.
				p.xpoints[j] += dx;
				p.ypoints[j] += dy;
			}
		}
	}

	/**
	 * Draws the outline of the visible facets inverted (while the slice is dragged).
	 */
	public void invert(DC dc)
	{
		com.f1j.paint.DC dc2 = dc.getDC2();
		// Nothing is drawn without a secondary DC.
		if (dc2 == null)
			return;
		for (int i = 0; i < m_nFacets; i++)
			if (m_facets[i].isViewable())
				dc2.invert(m_facets[i].getDevicePolygon());
	}
}
