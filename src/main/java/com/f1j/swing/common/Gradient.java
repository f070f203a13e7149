package com.f1j.swing.common;

import java.awt.Color;
import java.awt.MultipleGradientPaint;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.geom.Point2D;

/**
 * Gradient fills of drawing shapes. The paints are defined on the unit square (0,0)-(1,1); the
 * caller scales them onto the shape.
 */
public final class Gradient
{
	private Gradient()
	{
	}

	/**
	 * A linear gradient between two colours.
	 *
	 * @param rgba1 the first colour (ARGB)
	 * @param rgba2 the second colour (ARGB)
	 * @param angle the direction in degrees (0: left to right, 90: top to bottom)
	 * @param focus where the gradient turns, in percent of its length: 0 goes from the first to
	 *        the second colour, 100 from the second to the first, values between run first, second,
	 *        first; a negative focus swaps the colours
	 * @param bScaled whether the gradient repeats mirrored beyond the square
	 */
	public static Paint createPointToPoint(int rgba1, int rgba2, int angle, int focus, boolean bScaled)
	{
		Color c1 = new Color(rgba1, true);
		Color c2 = new Color(rgba2, true);
		if (focus < 0)
		{
			Color t = c1;
			c1 = c2;
			c2 = t;
			focus = -focus;
		}
		// A focus above 100 counts as 100.
		focus = Math.min(100, focus);

		double rad = Math.toRadians(angle);
		double dx = Math.cos(rad) * 0.5, dy = Math.sin(rad) * 0.5;
		// The ends lie half a unit either side of the centre: angle 0 gives (0, 0.5) to (1, 0.5),
		// and 90 gives (0.5, 0) to (0.5, 1).
		Point2D start = new Point2D.Double(0.5 - dx, 0.5 - dy);
		Point2D end = new Point2D.Double(0.5 + dx, 0.5 + dy);
		if (start.equals(end))
			end = new Point2D.Double(1, 0.5);

		float[] fractions;
		Color[] colors;
		if (focus == 0)
		{
			fractions = new float[] { 0f, 1f };
			colors = new Color[] { c1, c2 };
		}
		else if (focus == 100)
		{
			fractions = new float[] { 0f, 1f };
			colors = new Color[] { c2, c1 };
		}
		else
		{
			// For example, a focus of 30 puts c1 at 0, c2 at 0.3 and c1 again at 1.
			fractions = new float[] { 0f, focus / 100f, 1f };
			colors = new Color[] { c1, c2, c1 };
		}
		// REFLECT mirrors the gradient beyond the square; NO_CYCLE extends the end colours.
		return new LinearGradientPaint(start, end, fractions, colors,
				bScaled ? MultipleGradientPaint.CycleMethod.REFLECT : MultipleGradientPaint.CycleMethod.NO_CYCLE);
	}
}
