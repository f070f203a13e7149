package com.f1j.swing.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Toolkit;

/**
 * Converts dialog units to pixels. A horizontal dialog unit is a quarter of the average
 * character width of the dialog font, a vertical one an eighth of its height.
 */
public class DlgUnits
{
	/**
	 * The 52 letters are averaged in getBaseUnits, which divides their width by 26 and halves it.
	 */
	private static final String s_strAverage = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	/**
	 * Returns the base units (average character width, character height) of a font.
	 */
	public static Dimension getBaseUnits(Font font)
	{
		// A null font measures as plain 12-point Dialog.
		if (font == null)
			font = new Font("Dialog", Font.PLAIN, 12);
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
		// stringWidth / 26 is twice the average width; adding 1 and halving rounds it. For
		// example, a width of 364 gives (14 + 1) / 2 = 7.
		int cx = (fm.stringWidth(s_strAverage) / 26 + 1) / 2;
		int cy = fm.getHeight();
		// Each base unit is at least 1 pixel.
		return new Dimension(Math.max(cx, 1), Math.max(cy, 1));
	}

	public static Dimension getBaseUnits(Component c)
	{
		return getBaseUnits(c.getFont());
	}

	public static int xDlusToPixels(Dimension base, int x)
	{
		// Adding 2 rounds to the nearest pixel. For example, 10 dlus at width 7 give (70 + 2) / 4
		// = 18.
		return (x * base.width + 2) / 4;
	}

	public static int yDlusToPixels(Dimension base, int y)
	{
		// Adding 4 rounds to the nearest pixel. For example, 8 dlus at height 15 give (120 + 4) /
		// 8 = 15.
		return (y * base.height + 4) / 8;
	}

	/** Converts the insets in place and returns them. */
	public static Insets dlusToPixels(Dimension base, Insets insets)
	{
		insets.left = xDlusToPixels(base, insets.left);
		insets.right = xDlusToPixels(base, insets.right);
		insets.top = yDlusToPixels(base, insets.top);
		insets.bottom = yDlusToPixels(base, insets.bottom);
		return insets;
	}

	/** Converts the size in place and returns it. */
	public static Dimension dlusToPixels(Dimension base, Dimension size)
	{
		size.width = xDlusToPixels(base, size.width);
		size.height = yDlusToPixels(base, size.height);
		return size;
	}

	public static Insets dlusToPixels(Component c, Insets insets)
	{
		return dlusToPixels(getBaseUnits(c), insets);
	}

	public static Dimension dlusToPixels(Component c, Dimension size)
	{
		return dlusToPixels(getBaseUnits(c), size);
	}
}
