package com.f1j.chart.threed.paint;

/**
 * The ribbon of a 3-D line chart: one section a stretch between two points, each section a band
 * from the front to the back of the series' depth.
 */
public class Tape extends Solid
{
	private Cube[] m_sections = new Cube[0];
	private int m_nSections;
	private float m_fTapeDistance;

	public short getType()
	{
		return eCube;
	}

	public void setSectionCount(int n)
	{
		// A negative count is taken as zero. Sections grow only and are reused.
		n = Math.max(0, n);
		if (m_sections.length < n)
		{
			Cube[] sections = new Cube[n];
			System.arraycopy(m_sections, 0, sections, 0, m_sections.length);
			for (int i = m_sections.length; i < n; i++)
				sections[i] = new Cube();
			m_sections = sections;
		}
		m_nSections = n;
	}

	public int getSectionCount()
	{
		return m_nSections;
	}

	public Cube getSection(int i)
	{
		return m_sections[i];
	}

	/**
	 * Makes the sections between the points (x and y in the world), from the front to the back
	 * of the block.
	 */
	public void set(DC dc, Point[] points, Block block)
	{
		int n = points == null ? 0 : points.length;
		// n points make n - 1 sections, so fewer than two points make none.
		setSectionCount(Math.max(0, n - 1));
		float z0 = block.getMin().z, z1 = block.getMax().z;
		for (int i = 0; i < m_nSections; i++)
		{
			Cube section = m_sections[i];
			// Only two facets, so the six-facet naming of Cube is replaced below.
			section.setFacetCount(2);
			Point a0 = new Point(points[i].x, points[i].y, z1);
			Point b0 = new Point(points[i + 1].x, points[i + 1].y, z1);
			Point a1 = new Point(points[i].x, points[i].y, z0);
			Point b1 = new Point(points[i + 1].x, points[i + 1].y, z0);
			// the band seen from either side
			setFacet(section.getFacet(0), new Point[] { a0, b0, b1, a1 });
			setFacet(section.getFacet(1), new Point[] { a1, b1, b0, a0 });
			// The band is one surface, so each named pair shares its two facets.
			section.m_iFront = section.m_iTop = section.m_iRight = 0;
			section.m_iBack = section.m_iBottom = section.m_iLeft = 1;
			section.toDevice(dc);
		}
	}

	public void calculateViewDistance(DC dc, short sFacet)
	{
		// Each section takes the mean over its two facets, and the tape the mean over its
		// sections. With no sections the distance is 0.
		float d = 0;
		for (int i = 0; i < m_nSections; i++)
		{
			m_sections[i].calculateViewDistance(dc, (short) -1);
			d += m_sections[i].getViewDistance();
		}
		m_fTapeDistance = m_nSections > 0 ? d / m_nSections : 0;
	}

	public float getViewDistance()
	{
		return m_fTapeDistance;
	}

	/**
	 * Draws the sections, the farthest first.
	 */
	public void drawPrimary(DC dc)
	{
		// A copy is sorted so that getSection keeps the order of the points.
		Cube[] order = new Cube[m_nSections];
		System.arraycopy(m_sections, 0, order, 0, m_nSections);
		java.util.Arrays.sort(order, new java.util.Comparator()
		{
			public int compare(Object a, Object b)
			{
				// b before a puts the larger distance first, so the farthest section is drawn
				// first.
				return Float.compare(((Cube) b).getViewDistance(), ((Cube) a).getViewDistance());
			}
		});
		for (int i = 0; i < order.length; i++)
			order[i].drawPrimary(dc);
	}

	public boolean contains(int x, int y)
	{
		// Hits are tested on the sections; the tape itself is given no facets.
		for (int i = 0; i < m_nSections; i++)
			if (m_sections[i].contains(x, y))
				return true;
		return false;
	}
}
