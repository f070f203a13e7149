package com.f1j.drawing;

/**
 * The public API of a drawing: its top-level shapes, back to front.
 */
public interface Drawing
{
	/**
	 * Counts only the top-level shapes, not those inside groups.
	 */
	public int getShapeCount();

	/**
	 * Index 0 is the shape at the back.
	 */
	public Shape getShape(int index);
}
