package com.f1j.chart.threed.paint;

import com.f1j.paint.Polygon;

/**
 * A solid of a 3-D chart made of flat facets: a bar (box, pyramid, cylinder or cone), the box of
 * the world, a pie wedge. It knows which of its facets lies in front, behind, left, right, below
 * and above, and it is drawn in the order of its distance from the eye.
 */
public abstract class Solid implements DrawOrderElement
{
	/**
	 * The kinds of solid.
	 */
	public static final short eCube = 1;
	public static final short eCylinder = 2;
	public static final short eWedge = 3;
	public static final short ePrism = 4;

	protected Facet[] m_facets = new Facet[0];
	protected int m_nFacets;
	private PaintInfo m_paintInfo = new PaintInfo();
	private float m_fViewDistance;
	// indexes of the named facets
	protected int m_iFront;
	protected int m_iBack = 1;
	protected int m_iLeft = 2;
	protected int m_iRight = 3;
	protected int m_iBottom = 4;
	protected int m_iTop = 5;

	public abstract short getType();

	public void setFacetCount(int n)
	{
		if (m_facets.length < n)
		{
			Facet[] facets = new Facet[n];
			System.arraycopy(m_facets, 0, facets, 0, m_facets.length);
			for (int i = m_facets.length; i < n; i++)
				facets[i] = new Facet(this);
			m_facets = facets;
		}
		m_nFacets = n;
	}

	public int getFacetCount()
	{
		return m_nFacets;
	}

	public Facet getFacet(int i)
	{
		return m_facets[i];
	}

	private Facet getNamedFacet(int i)
	{
		return i >= 0 && i < m_nFacets ? m_facets[i] : null;
	}

	public Facet getFrontFacet()
	{
		return getNamedFacet(m_iFront);
	}

	public Facet getBackFacet()
	{
		return getNamedFacet(m_iBack);
	}

	public Facet getLeftFacet()
	{
		return getNamedFacet(m_iLeft);
	}

	public Facet getRightFacet()
	{
		return getNamedFacet(m_iRight);
	}

	public Facet getBottomFacet()
	{
		return getNamedFacet(m_iBottom);
	}

	public Facet getTopFacet()
	{
		return getNamedFacet(m_iTop);
	}

	private static Polygon getPolygon(Facet facet)
	{
		return facet == null ? null : facet.getDevicePolygon();
	}

	public Polygon getFrontDevicePolygon(boolean bAlways)
	{
		return getPolygon(getFrontFacet());
	}

	public Polygon getBackDevicePolygon(boolean bAlways)
	{
		return getPolygon(getBackFacet());
	}

	public Polygon getLeftDevicePolygon(boolean bAlways)
	{
		return getPolygon(getLeftFacet());
	}

	public Polygon getRightDevicePolygon(boolean bAlways)
	{
		return getPolygon(getRightFacet());
	}

	public Polygon getBottomDevicePolygon(boolean bAlways)
	{
		return getPolygon(getBottomFacet());
	}

	public Polygon getTopDevicePolygon(boolean bAlways)
	{
		return getPolygon(getTopFacet());
	}

	/**
	 * @return the device polygon of the first facet turned towards the eye
	 */
	public Polygon getFirstViewableDevicePolygon()
	{
		for (int i = 0; i < m_nFacets; i++)
			if (m_facets[i].isViewable())
				return m_facets[i].getDevicePolygon();
		return m_nFacets > 0 ? m_facets[0].getDevicePolygon() : null;
	}

	public PaintInfo getPaintInfo()
	{
		return m_paintInfo;
	}

	/**
	 * Projects all facets onto the device.
	 */
	public void toDevice(DC dc)
	{
		for (int i = 0; i < m_nFacets; i++)
			m_facets[i].toDevice(dc);
	}

	/**
	 * The distance of the solid from the eye, taken at the centre of its facet of the index (or
	 * of all its corners for a negative index).
	 */
	public void calculateViewDistance(DC dc, short sFacet)
	{
		if (sFacet >= 0 && sFacet < m_nFacets)
		{
			m_fViewDistance = m_facets[sFacet].viewDistance(dc);
			return;
		}
		float d = 0;
		for (int i = 0; i < m_nFacets; i++)
			d += m_facets[i].viewDistance(dc);
		m_fViewDistance = m_nFacets > 0 ? d / m_nFacets : 0;
	}

	public float getViewDistance()
	{
		return m_fViewDistance;
	}

	/**
	 * Paints the facets turned towards the eye, the farthest first.
	 */
	public void drawPrimary(DC dc)
	{
		com.f1j.paint.DC dc2 = dc.getDC2();
		if (dc2 == null)
			return;
		if (m_paintInfo.getBrush() != null)
			dc2.setFill(m_paintInfo.getBrush());
		if (m_paintInfo.getPen() != null)
			dc2.setPen(m_paintInfo.getPen());
		for (int i = 0; i < m_nFacets; i++)
			if (m_facets[i].isViewable())
				dc2.polygon(m_facets[i].getDevicePolygon());
	}

	public void drawSecondary(DC dc)
	{
	}

	public boolean contains(int x, int y)
	{
		for (int i = 0; i < m_nFacets; i++)
			if (m_facets[i].isViewable() && m_facets[i].getDevicePolygon().contains(x, y))
				return true;
		return false;
	}

	/**
	 * Sets the corners of a facet (counter-clockwise seen from outside).
	 */
	protected static void setFacet(Facet facet, Point[] corners)
	{
		facet.setVertexCount(corners.length);
		for (int i = 0; i < corners.length; i++)
			facet.getVertex(i).set(corners[i]);
	}

	/**
	 * Makes a bar: a prism of the side count of the bottom facet (4 a box) standing on the
	 * footprint, from its base to its end along the values, its ends narrowed to the size ratios
	 * (pyramids and cones). Vertical bars run up along y, horizontal bars along x.
	 *
	 * @param hMin        the range along x (the values of a horizontal bar)
	 * @param vMin        the range along y (the values of a vertical bar)
	 * @param fDepth      the low z of the footprint
	 * @param fBarDepth   the high z of the footprint
	 * @param fTopSize    the size of the end at the high value (1 full)
	 * @param fBottomSize the size of the end at the low value
	 */
	public void set(DC dc, float hMin, float hMax, float vMin, float vMax, float fDepth, float fBarDepth,
			float fTopSize, float fBottomSize, boolean bVertical, boolean bInnerStackVertical, boolean bCenterStackVertical)
	{
		int nSides = getBottomFacet() != null ? getBottomFacet().getVertexCount() : 4;
		if (nSides < 3)
			nSides = 4;
		setFacetCount(nSides + 2);
		// across: the footprint beside the values; along: the values
		float fAcrossMin = bVertical ? hMin : vMin, fAcrossMax = bVertical ? hMax : vMax;
		float fAlongMin = bVertical ? vMin : hMin, fAlongMax = bVertical ? vMax : hMax;
		float cx = (fAcrossMin + fAcrossMax) / 2, cz = (fDepth + fBarDepth) / 2;
		float rx = (fAcrossMax - fAcrossMin) / 2, rz = Math.abs(fBarDepth - fDepth) / 2;
		Point[] bottom = new Point[nSides];
		Point[] top = new Point[nSides];
		for (int i = 0; i < nSides; i++)
		{
			// start at the front-left corner for boxes, going round by the back
			double a = Math.toRadians(225.0 - 360.0 * i / nSides);
			float ux = (float) (Math.cos(a) * Math.sqrt(2.0));
			float uz = (float) (-Math.sin(a) * Math.sqrt(2.0));
			if (nSides != 4)
			{
				ux /= (float) Math.sqrt(2.0);
				uz /= (float) Math.sqrt(2.0);
			}
			bottom[i] = makePoint(cx + ux * rx * fBottomSize, fAlongMin, cz + uz * rz * fBottomSize, bVertical);
			top[i] = makePoint(cx + ux * rx * fTopSize, fAlongMax, cz + uz * rz * fTopSize, bVertical);
		}
		// swapping x and y mirrors the bar, so a horizontal bar takes its corners the other way
		// round to keep them counter-clockwise from outside
		boolean bMirror = !bVertical;
		for (int i = 0; i < nSides; i++)
		{
			int j = (i + 1) % nSides;
			setFacet(m_facets[i], new Point[] { bottom[j], bottom[i], top[i], top[j] }, bMirror);
		}
		// the corners run clockwise seen from above, which is counter-clockwise from below
		Point[] topFace = new Point[nSides];
		for (int i = 0; i < nSides; i++)
			topFace[i] = top[nSides - 1 - i];
		setFacet(m_facets[nSides], bottom, bMirror);
		setFacet(m_facets[nSides + 1], topFace, bMirror);
		nameFacets(nSides, bVertical);
		toDevice(dc);
	}

	private static void setFacet(Facet facet, Point[] corners, boolean bReverse)
	{
		if (bReverse)
			for (int i = 0, j = corners.length - 1; i < j; i++, j--)
			{
				Point point = corners[i];
				corners[i] = corners[j];
				corners[j] = point;
			}
		setFacet(facet, corners);
	}

	private static Point makePoint(float h, float v, float z, boolean bVertical)
	{
		return bVertical ? new Point(h, v, z) : new Point(v, h, z);
	}

	/**
	 * Names the facets of a bar: the sides face front, right, back and left, the ends lie below
	 * and above (left and right for horizontal bars).
	 */
	protected void nameFacets(int nSides, boolean bVertical)
	{
		int quarter = Math.max(1, nSides / 4);
		int front = nSides - 1;
		m_iFront = front % nSides;
		// the sides run round from the left one, so the left follows the front
		m_iLeft = (front + quarter) % nSides;
		m_iBack = (front - 2 * quarter + 2 * nSides) % nSides;
		m_iRight = (front - quarter + nSides) % nSides;
		int lower = nSides, upper = nSides + 1;
		if (bVertical)
		{
			m_iBottom = lower;
			m_iTop = upper;
		}
		else
		{
			// the ends of a horizontal bar lie left and right; its sides lie below and above
			int sideBelow = m_iLeft, sideAbove = m_iRight;
			m_iLeft = lower;
			m_iRight = upper;
			m_iBottom = sideBelow;
			m_iTop = sideAbove;
		}
	}
}
