package com.f1j.drawing;

import com.f1j.imagex.EFormat;
import com.f1j.nio.ByteBuffer;

/**
 * The platform side of a drawing view: it makes the image adapters and shape adapters.
 */
public interface Adapter
{
	public ImageAdapter createImageAdapter(ByteBuffer image, EFormat dataFormat);
}
