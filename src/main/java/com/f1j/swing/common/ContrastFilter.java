package com.f1j.swing.common;

import java.awt.Color;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

/**
 * Keeps pictures drawn for light backgrounds (icons, bitmaps of the resources) readable on a
 * dark colour scheme: on a dark background their colours are inverted.
 */
public final class ContrastFilter extends RGBImageFilter
{
	/** Backgrounds darker than this (0..255 luminance) count as dark. */
	private static final int kDarkLimit = 128;

	private ContrastFilter()
	{
		// The filter can run on palette entries instead of pixels, because filterRGB ignores x and
		// y.
		canFilterIndexColorModel = true;
	}

	/** Whether images shown on this background need to be filtered. */
	public static boolean needsFiltered(Color background)
	{
		if (background == null)
			return false;
		// Weights in thousandths: pure blue (0, 0, 255) gives 29 and counts as dark; pure green
		// gives 149 and counts as light.
		int lum = (background.getRed() * 299 + background.getGreen() * 587 + background.getBlue() * 114) / 1000;
		return lum < kDarkLimit;
	}

	/** The image as it is shown on the background: inverted on a dark one, else unchanged. */
	public static Image createFilteredImage(Image image, Color background)
	{
		if (image == null || !needsFiltered(background))
			return image;
		return Toolkit.getDefaultToolkit().createImage(
				new FilteredImageSource(image.getSource(), new ContrastFilter()));
	}

	/**
	 * For example, 0x80FF0000 becomes 0x8000FFFF.
	 */
	public int filterRGB(int x, int y, int argb)
	{
		// keeps alpha, inverts the colour
		return (argb & 0xFF000000) | (~argb & 0x00FFFFFF);
	}
}
