package com.f1j.chart.threed.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.f1j.paint.Rectangle;

/**
 * The solids of a 3-D chart seen as the axis plot sets up its device: faces turned outwards, the
 * faces towards the eye named as the bar labels and walls expect, and the draw order by distance.
 */
public class SolidTest
{
	/**
	 * The device of an axis plot at the rotation and elevation, with perspective, fitted into a
	 * 400 by 300 viewport.
	 */
	private static DC createDC(int rotation, int elevation)
	{
		// The order follows the axis plot: clear the model stack, compute the rotation, set the
		// eye distance and the frustum, push distance before rotation, and update the model stack
		// only after the viewport is set.
		DC dc = new DC();
		Transform transform = dc.getTransform();
		transform.init(rotation, elevation, true, true, true);
		transform.clearModelStack();
		transform.calcRotationMatrix();
		Point min = new Point(-1, -1, -1);
		Point max = new Point(1, 1, 1);
		// The eye sits 4 units along z from the middle of the world cube, whose corners are at -1
		// and 1.
		transform.calcDistanceMatrix(0, 0, -4);
		transform.frustum(min, max, 2);
		transform.pushDistanceMatrix();
		transform.pushRotationMatrix();
		transform.viewport(new Rectangle(0, 0, 400, 300), min, max);
		transform.updateModelStack();
		return dc;
	}

	/**
	 * Every face must point away from the middle of the (convex) solid, or the faces towards the
	 * eye would be taken for hidden ones.
	 */
	private static void assertFacesOutwards(String name, Solid solid)
	{
		// The middle is the mean of every face's vertices. Shared corners are counted once per
		// face, but for a convex solid that mean still lies inside it.
		float cx = 0, cy = 0, cz = 0;
		int n = 0;
		for (int f = 0; f < solid.getFacetCount(); f++)
		{
			Facet facet = solid.getFacet(f);
			for (int i = 0; i < facet.getVertexCount(); i++)
			{
				Point p = facet.getVertex(i);
				cx += p.x;
				cy += p.y;
				cz += p.z;
				n++;
			}
		}
		// With no facets n stays 0 and the division gives NaN, but then the second loop asserts
		// nothing.
		cx /= n;
		cy /= n;
		cz /= n;
		for (int f = 0; f < solid.getFacetCount(); f++)
		{
			Facet facet = solid.getFacet(f);
			// Newell's normal of the face
			float nx = 0, ny = 0, nz = 0;
			int k = facet.getVertexCount();
			for (int i = 0; i < k; i++)
			{
				// The modulo closes the outline from the last vertex back to the first.
				Point a = facet.getVertex(i), b = facet.getVertex((i + 1) % k);
				nx += (a.y - b.y) * (a.z + b.z);
				ny += (a.z - b.z) * (a.x + b.x);
				nz += (a.x - b.x) * (a.y + b.y);
			}
			Point c = new Point();
			facet.getCenterPoint(c);
			// Only the sign matters because the normal is not normalised. Example: the cube's z =
			// 1 face, listed counterclockwise from +z as (-1,-1), (1,-1), (1,1), (-1,1), gives nz
			// = 4 + 0 + 4 + 0 = 8, centre (0,0,1), so d = 8.
			float d = nx * (c.x - cx) + ny * (c.y - cy) + nz * (c.z - cz);
			// The comparison is strict, so a degenerate face with a zero normal also fails.
			assertTrue(name + " face " + f + " points inwards", d > 0);
		}
	}

	@Test
	public void facesPointOutwards()
	{
		DC dc = createDC(20, 15);
		Cube cube = new Cube();
		cube.set(dc, -1, 1, -1, 1, -1, 1);
		assertFacesOutwards("cube", cube);

		Cube bar = new Cube();
		bar.set(dc, -0.5f, 0.5f, -1, 1, -0.2f, 0.2f, 1, 0.5f, true, false, false);
		assertFacesOutwards("pyramid bar", bar);
		bar.set(dc, -1, 1, -0.5f, 0.5f, -0.2f, 0.2f, 1, 1, false, false, false);
		assertFacesOutwards("horizontal bar", bar);

		Cylinder cylinder = new Cylinder();
		cylinder.setFacetCount(14);
		cylinder.getBottomFacet().setVertexCount(12);
		cylinder.set(dc, -0.5f, 0.5f, -1, 1, -0.2f, 0.2f, 1, 1, true, false, false);
		assertFacesOutwards("cylinder", cylinder);

		Prism prism = new Prism();
		Block block = new Block();
		block.setMin(-1, -1, -0.3f);
		block.setMax(1, 1, 0.3f);
		// an area outline: the values forward, then the base back (clockwise)
		prism.set(dc, new Point[] { new Point(-1, 0.5f, 0), new Point(1, 1, 0), new Point(1, -1, 0),
				new Point(-1, -1, 0), new Point(-1, 0.5f, 0) }, block);
		// The closing point repeats the first, so the outline has four edges. Four sides plus the
		// front and back make 6.
		assertEquals(6, prism.getFacetCount());
		assertFacesOutwards("area", prism);

		Wedge wedge = new Wedge();
		wedge.set(dc, -1, 1, -0.1f, 0.1f, -1, 1, 30, 90, 0, 3);
		assertFacesOutwards("pie slice", wedge);
	}

	/**
	 * Turned to the right and seen from above, a bar shows its front, right side and top; a
	 * horizontal bar shows its front, its end (right) and its upper side.
	 */
	@Test
	public void facesTowardsTheEye()
	{
		DC dc = createDC(20, 15);
		Cube bar = new Cube();
		bar.set(dc, -0.5f, 0.5f, -1, 0, -0.2f, 0.2f, 1, 1, true, false, false);
		assertTrue(bar.getFrontFacet().isViewable());
		assertTrue(bar.getRightFacet().isViewable());
		assertTrue(bar.getTopFacet().isViewable());
		assertFalse(bar.getBackFacet().isViewable());
		assertFalse(bar.getLeftFacet().isViewable());
		assertFalse(bar.getBottomFacet().isViewable());

		bar.set(dc, -1, 1, -0.5f, 0, -0.2f, 0.2f, 1, 1, false, false, false);
		assertTrue(bar.getFrontFacet().isViewable());
		assertTrue(bar.getRightFacet().isViewable());
		assertTrue(bar.getTopFacet().isViewable());
		assertFalse(bar.getLeftFacet().isViewable());
		Point center = new Point();
		bar.getRightFacet().getCenterPoint(center);
		assertEquals("the end of a horizontal bar lies at its high x", 1, center.x, 1e-6);

		// seen from below the bottom shows instead of the top
		dc = createDC(20, -15);
		bar.set(dc, -0.5f, 0.5f, 0, 1, -0.2f, 0.2f, 1, 1, true, false, false);
		assertTrue(bar.getBottomFacet().isViewable());
		assertFalse(bar.getTopFacet().isViewable());

		// Only the quadrant is read here, so the matrices are not recalculated after this init.
		Transform transform = dc.getTransform();
		transform.init(100, 15, true, true, true);
		assertEquals(3, transform.getRotationQuadrant(true));
		assertEquals(2, transform.getRotationQuadrant(false));
	}

	/**
	 * The plot draws the farthest solid first: a bar at the back is farther than one in front.
	 */
	@Test
	public void viewDistanceOrdersFrontAndBack()
	{
		DC dc = createDC(20, 15);
		Cube front = new Cube();
		front.set(dc, -0.2f, 0.2f, -1, 0, 0.5f, 0.9f, 1, 1, true, false, false);
		// The distance is read only after set, from the faces placed on this device.
		front.calculateViewDistance(dc, (short) 0);
		Cube back = new Cube();
		back.set(dc, -0.2f, 0.2f, -1, 0, -0.9f, -0.5f, 1, 1, true, false, false);
		back.calculateViewDistance(dc, (short) 0);
		// The two bars differ only in z. The one at negative z must come out farther so that it is
		// drawn first.
		assertTrue(back.getViewDistance() > front.getViewDistance());

		// the projection of the world fits the viewport
		Cube world = new Cube();
		world.set(dc, -1, 1, -1, 1, -1, 1);
		// The left and right polygons are joined so that the bounds cover the whole cube.
		Rectangle bounds = world.getLeftDevicePolygon(true).getBounds();
		bounds.add(world.getRightDevicePolygon(true).getBounds());
		// One pixel of slack on each side of the 400 by 300 viewport allows for rounding.
		assertTrue(bounds.x >= -1 && bounds.y >= -1 && bounds.x + bounds.width <= 401
				&& bounds.y + bounds.height <= 301);
	}
}
