package com.f1j.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.f1j.paint.Rectangle;

import org.junit.Test;

/**
 * The polar helpers of the pies and radars: a point made from an angle gives that angle back,
 * and a label placed outside the circle lies farther out than its point.
 */
public class PolarInfoTest
{
	@Test
	public void angleOfPointRoundTrips()
	{
		for (int a = 0; a < 360; a += 30)
		{
			// The points lie on a circle of radius 50 about (100, 100). Rounding to whole pixels
			// is why the tolerances are 1.5 degrees and 1 pixel.
			int x = 100 + (int) Math.round(PolarInfo.getAdjacent(50, a));
			int y = 100 + (int) Math.round(PolarInfo.getOpposite(50, a));
			assertEquals(a, PolarInfo.getAngle(x, y, 100, 100), 1.5);
			assertEquals(50, PolarInfo.getRadius(100, 100, x, y), 1.0);
		}
	}

	@Test
	public void labelOutsideLiesFartherOut()
	{
		for (int a = 0; a < 360; a += 45)
		{
			int px = 100 + (int) Math.round(PolarInfo.getAdjacent(50, a));
			int py = 100 + (int) Math.round(PolarInfo.getOpposite(50, a));
			Rectangle label = new Rectangle(0, 0, 40, 12);
			PolarInfo.positionOutside(label, 100, 100, px, py, 50, a);
			// The label must not cover the center, and its middle must lie beyond radius 50.
			assertFalse("angle " + a, label.contains(100, 100));
			assertTrue("angle " + a, PolarInfo.getRadius(100, 100, label.midX(), label.midY()) > 50);
		}
	}
}
