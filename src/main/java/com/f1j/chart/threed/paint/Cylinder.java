package com.f1j.chart.threed.paint;

/**
 * A round bar (cylinder or cone), made of many side facets; the box around it serves to place
 * the data label.
 */
public class Cylinder extends Solid
{
	private Cube m_cube = new Cube();

	public short getType()
	{
		return eCylinder;
	}

	/**
	 * @return the box around the cylinder
	 */
	public Cube getCube()
	{
		return m_cube;
	}

	public void set(DC dc, float hMin, float hMax, float vMin, float vMax, float fDepth, float fBarDepth,
			float fTopSize, float fBottomSize, boolean bVertical, boolean bInnerStackVertical, boolean bCenterStackVertical)
	{
		super.set(dc, hMin, hMax, vMin, vMax, fDepth, fBarDepth, fTopSize, fBottomSize, bVertical,
				bInnerStackVertical, bCenterStackVertical);
		m_cube.set(dc, hMin, hMax, vMin, vMax, fDepth, fBarDepth, fTopSize, fBottomSize, bVertical,
				bInnerStackVertical, bCenterStackVertical);
	}
}
