package com.f1j.drawing;

/**
 * Holds a shape format: the formats of its parts reach the drawing group (its palette, images
 * and textures) through it.
 */
public interface FormatHolder extends com.f1j.paint.FormatHolder
{
	/**
	 * May be null; FormatImpl then reports no group and no palette.
	 */
	public DrawingGroupImpl getDrawingGroup();
}
