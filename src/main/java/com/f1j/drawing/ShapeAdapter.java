package com.f1j.drawing;

/**
 * The platform's outline of a shape in the shape's own box, for hit tests: set gives the box,
 * (x0, y0) to (x1, y1), and hit tells whether a point lies on the outline (or inside, when filled).
 */
public abstract class ShapeAdapter
{
	/**
	 * The points given to hit are in the coordinates of this box.
	 */
	public abstract void set(int x0, int y0, int x1, int y1);

	public abstract boolean hit(int x, int y, boolean bFill);
}
