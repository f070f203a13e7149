package com.f1j.drawing;

/**
 * A DC of the drawing layer; LogicalDC draws in logical units on a device DC.
 */
public abstract class DC extends com.f1j.paint.DC
{
	/** Draws a picture's image in the rectangle. */
	public abstract void drawImage(ImageAdapter image, com.f1j.paint.Rect rect);
}
