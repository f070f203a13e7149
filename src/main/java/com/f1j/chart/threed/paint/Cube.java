package com.f1j.chart.threed.paint;

/**
 * A box of the 3-D world: a bar, or the box of the whole world.
 */
public class Cube extends Solid
{
	public Cube()
	{
		// Four corners on the bottom facet make the inherited bar set build a four-sided box.
		setFacetCount(6);
		getBottomFacet().setVertexCount(4);
		getTopFacet().setVertexCount(4);
	}

	public short getType()
	{
		return eCube;
	}

	/**
	 * Makes the box between the corners.
	 */
	public void set(DC dc, float x0, float x1, float y0, float y1, float z0, float z1)
	{
		setFacetCount(6);
		Point[] c = new Point[8];
		// Bit 0 of i picks x1 over x0, bit 1 picks y1, bit 2 picks z1. So c[0] is (x0, y0, z0) and
		// c[7] is (x1, y1, z1).
		for (int i = 0; i < 8; i++)
			c[i] = new Point((i & 1) == 0 ? x0 : x1, (i & 2) == 0 ? y0 : y1, (i & 4) == 0 ? z0 : z1);
		// front (z1), back (z0), left (x0), right (x1), bottom (y0), top (y1)
		setFacet(m_facets[0], new Point[] { c[4], c[5], c[7], c[6] });
		setFacet(m_facets[1], new Point[] { c[1], c[0], c[2], c[3] });
		setFacet(m_facets[2], new Point[] { c[0], c[4], c[6], c[2] });
		setFacet(m_facets[3], new Point[] { c[5], c[1], c[3], c[7] });
		setFacet(m_facets[4], new Point[] { c[0], c[1], c[5], c[4] });
		setFacet(m_facets[5], new Point[] { c[6], c[7], c[3], c[2] });
		// These indexes must match the facet order above, because the named getters read the
		// facets through them.
		m_iFront = 0;
		m_iBack = 1;
		m_iLeft = 2;
		m_iRight = 3;
		m_iBottom = 4;
		m_iTop = 5;
		toDevice(dc);
	}
}
