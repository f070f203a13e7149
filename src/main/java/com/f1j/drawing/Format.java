package com.f1j.drawing;

/**
 * The format of shapes: the line, fill and placement properties, each with its own undefined
 * flags (a property that differs among the shapes of a range is undefined).
 */
public interface Format
{
	public LineFormat line();

	public FillFormat fill();

	public PlacementFormat placement();

	/**
	 * Crops are in points of the picture's size, as PictureFormat says.
	 */
	public PictureFormat picture();

	public TextboxFormat textbox();
}
