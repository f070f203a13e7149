package com.f1j.swing.common;

import com.f1j.image.GenericBitmap;

import java.awt.image.MemoryImageSource;

/**
 * Produces a Java image of a decoded bitmap.
 */
public class ImageSource extends MemoryImageSource
{
	public ImageSource(GenericBitmap bitmap)
	{
		// Offset 0 and a scan width equal to the image width match the row-major array getPixels
		// builds, with one int per pixel.
		super(bitmap.getWidth(), bitmap.getHeight(), getPixels(bitmap), 0, bitmap.getWidth());
	}

	private static int[] getPixels(GenericBitmap bitmap)
	{
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				pixels[y * w + x] = bitmap.getRGB(x, y);
		return pixels;
	}
}
