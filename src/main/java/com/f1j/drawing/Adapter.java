package com.f1j.drawing;

import com.f1j.imagex.EFormat;
import com.f1j.nio.ByteBuffer;
import com.f1j.paint.Rect;
import com.f1j.util.Group;

/**
 * The platform side of a drawing view: it makes the image adapters and shape adapters.
 */
public interface Adapter
{
	/**
	 * Makes the platform's image from the bytes, read in dataFormat.
	 */
	public ImageAdapter createImageAdapter(ByteBuffer image, EFormat dataFormat);

	/** The platform's outline of the shape in the rectangle, for hit tests. */
	public ShapeAdapter getShapeAdapter(ShapeImpl shape, Rect rect);

	public Group getGroup();
}
