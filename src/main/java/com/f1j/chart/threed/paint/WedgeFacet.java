package com.f1j.chart.threed.paint;

/**
 * A facet of a pie wedge drawn on its own in the order of its distance from the eye, so that the
 * facets of neighbouring wedges overlap correctly.
 */
public class WedgeFacet implements DrawOrderElement
{
	private Wedge m_wedge;
	private Facet m_facet;
	private float m_fViewDistance;

	WedgeFacet(Wedge wedge, Facet facet)
	{
		m_wedge = wedge;
		m_facet = facet;
	}

	/**
	 * @return the wedge the facet belongs to
	 */
	public Solid getSolid()
	{
		return m_wedge;
	}

	public boolean isViewable()
	{
		return m_facet.isViewable();
	}

	/**
	 * The distance of the facet from the eye; the index of the facet in the wedge orders facets
	 * of equal distance.
	 */
	public void calculateViewDistance(DC dc, int iFacet)
	{
		// Facets at equal distance are then ordered by their index. For example, facet 3 comes out
		// 3.0E-6 further than facet 0.
		m_fViewDistance = m_facet.viewDistance(dc) + iFacet * 1.0E-6f;
	}

	public float getViewDistance()
	{
		return m_fViewDistance;
	}

	public void drawPrimary(DC dc)
	{
		com.f1j.paint.DC dc2 = dc.getDC2();
		if (dc2 == null)
			return;
		PaintInfo paintInfo = m_wedge.getPaintInfo();
		// A missing brush or pen leaves the one set on dc2 before in place.
		if (paintInfo.getBrush() != null)
			dc2.setFill(paintInfo.getBrush());
		if (paintInfo.getPen() != null)
			dc2.setPen(paintInfo.getPen());
		dc2.polygon(m_facet.getDevicePolygon());
	}

	public void drawSecondary(DC dc)
	{
	}

	public boolean contains(int x, int y)
	{
		return m_facet.getDevicePolygon().contains(x, y);
	}
}
