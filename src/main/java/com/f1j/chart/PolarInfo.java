package com.f1j.chart;

import com.f1j.paint.Point;
import com.f1j.paint.Rectangle;

/**
 * Geometry in polar coordinates for pies, doughnuts and radar charts. Angles are in degrees and
 * run clockwise on the screen from the 3 o'clock direction: the adjacent side of an angle is
 * along x, the opposite side along y (which grows downwards).
 */
public class PolarInfo
{
	/**
	 * The number of arc points of a wedge for each full circle.
	 */
	private static final int kArcSteps = 72;

	private PolarInfo()
	{
	}

	public static double getAdjacent(double radius, double angle)
	{
		return radius * com.f1j.math.Math.cos(angle);
	}

	public static double getOpposite(double radius, double angle)
	{
		return radius * com.f1j.math.Math.sin(angle);
	}

	/**
	 * @return the distance of the point from the centre
	 */
	public static double getRadius(int cx, int cy, int x, int y)
	{
		double dx = x - cx, dy = y - cy;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * @return the angle (0 up to 360) of the point as seen from the centre
	 */
	public static double getAngle(int x, int y, int cx, int cy)
	{
		// With y growing downwards, atan2 runs clockwise. A point straight below the centre gives
		// 90.
		double angle = Math.toDegrees(Math.atan2(y - cy, x - cx));
		return angle < 0 ? angle + 360.0 : angle;
	}

	private static double normalize(double angle)
	{
		// Java's % keeps the sign, so -90 stays -90 and then becomes 270.
		angle %= 360.0;
		return angle < 0 ? angle + 360.0 : angle;
	}

	/**
	 * @return whether the angle points into the upper half of the circle
	 */
	public static boolean inTopQuadrant(double angle)
	{
		double a = normalize(angle);
		// Because y grows downwards, angles between 180 and 360 point up; 270 is straight up.
		return a > 180.0 && a < 360.0;
	}

	/**
	 * Places a label rectangle just outside a circle at the point of the angle: the rectangle
	 * touches the point with the corner or side that faces the centre.
	 */
	public static void positionOutside(Rectangle rect, int cx, int cy, int px, int py, double radius, double angle)
	{
		double cos = com.f1j.math.Math.cos(angle);
		double sin = com.f1j.math.Math.sin(angle);
		// Horizontal: left of the point on the left side, right of it on the right side, centred
		// near the top and bottom.
		if (cos > 0.25)
			rect.x = px;
		else if (cos < -0.25)
			rect.x = px - rect.width;
		else
			rect.x = px - rect.width / 2;
		if (sin > 0.25)
			rect.y = py;
		else if (sin < -0.25)
			rect.y = py - rect.height;
		else
			rect.y = py - rect.height / 2;
	}

	/**
	 * The same for a pie seen in 3-D, whose edge is an ellipse of the two half axes; the point is
	 * already on the ellipse, so the rectangle is placed by the angle as for a circle.
	 */
	public static void positionOutside(Rectangle rect, int cx, int cy, int px, int py, double radius, double angle,
			double minorRadius, double majorRadius)
	{
		positionOutside(rect, cx, cy, px, py, Math.max(minorRadius, majorRadius), angle);
	}

	/**
	 * Builds the polygon of a pie slice in the (square) rectangle from the start angle over the
	 * angle: the centre, then the points along the arc.
	 *
	 * @param bResize whether the slice polygon is built anew (else points are added)
	 */
	public static void wedge(PieSlice slice, Rectangle rect, double startAngle, double angle, boolean bResize)
	{
		// Without bResize, the centre and arc are added after the points the slice already holds.
		if (bResize)
			slice.npoints = 0;
		slice.m_rect.setBounds(rect.x, rect.y, rect.width, rect.height);
		slice.m_dStartAngle = startAngle;
		slice.m_dAngle = angle;
		int cx = rect.midX(), cy = rect.midY();
		// Separate half widths give an elliptic arc when the rectangle is not square.
		double rx = rect.width / 2.0, ry = rect.height / 2.0;
		slice.addPoint(cx, cy);
		// The arc uses 72 steps per full circle, so 90 degrees takes ceil(18) = 18 steps, or 19
		// arc points. At least one step is kept, so a zero angle still gives two arc points.
		int nSteps = Math.max(1, (int) Math.ceil(Math.abs(angle) * kArcSteps / 360.0));
		for (int i = 0; i <= nSteps; i++)
		{
			double a = startAngle + angle * i / nSteps;
			slice.addPoint((int) Math.round(cx + getAdjacent(rx, a)), (int) Math.round(cy + getOpposite(ry, a)));
		}
	}

	/**
	 * Sets p1 and p2 to the ends of the line of the length through the point, perpendicular to
	 * the direction of the angle (as a tick mark across a radar spoke).
	 */
	public static void getPerpendicularLine(int x, int y, int length, double angle, Point p1, Point p2)
	{
		double half = length / 2.0;
		// Adding 90 degrees turns the direction across the spoke.
		double dx = getAdjacent(half, angle + 90.0);
		double dy = getOpposite(half, angle + 90.0);
		p1.set((int) Math.round(x - dx), (int) Math.round(y - dy));
		p2.set((int) Math.round(x + dx), (int) Math.round(y + dy));
	}

	/**
	 * Sets p1 and p2 to the points where an outer tangent touches two circles (a circle of radius
	 * 0 is a point). bFirst picks the tangent on one side of the line of the centres, else the
	 * other.
	 */
	public static void getTangentLineBetween2Circles(int cx1, int cy1, int cx2, int cy2, double r1, double r2,
			boolean bFirst, Point p1, Point p2)
	{
		double dx = cx2 - cx1, dy = cy2 - cy1;
		double d = Math.sqrt(dx * dx + dy * dy);
		// Coincident centres, or one circle inside the other, have no outer tangent. The line of
		// the centres is given instead.
		if (d == 0.0 || Math.abs(r1 - r2) > d)
		{
			p1.set(cx1, cy1);
			p2.set(cx2, cy2);
			return;
		}
		double theta = Math.atan2(dy, dx);
		// The check above keeps (r1 - r2) / d within -1 to 1, as acos needs.
		double alpha = Math.acos((r1 - r2) / d);
		double a = bFirst ? theta + alpha : theta - alpha;
		double cos = Math.cos(a), sin = Math.sin(a);
		p1.set((int) Math.round(cx1 + r1 * cos), (int) Math.round(cy1 + r1 * sin));
		p2.set((int) Math.round(cx2 + r2 * cos), (int) Math.round(cy2 + r2 * sin));
	}

	/**
	 * @return whether the point r lies on the far side (away from the centre of the ellipse with
	 *         the half axes maj and min) of the tangent to the ellipse at the point p
	 */
	public static boolean onOutsideOfTangentLine(int rx, int ry, int px, int py, int cx, int cy, int maj, int min)
	{
		// A flat ellipse has no tangent normal, so the answer is false.
		if (maj == 0 || min == 0)
			return false;
		// normal of the ellipse at p
		double nx = (px - cx) / ((double) maj * maj);
		double ny = (py - cy) / ((double) min * min);
		double side = (rx - px) * nx + (ry - py) * ny;
		return side > 0.0;
	}
}
