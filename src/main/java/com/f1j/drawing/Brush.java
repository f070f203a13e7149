package com.f1j.drawing;

import com.f1j.util.CopyInfo;
import com.f1j.util.Mutable;

/**
 * The brush of a shape's fill properties: the paint brush for solid fills, plus the fill type,
 * colors (0xAARRGGBB), angle and focus of the shape's gradients, which the platform paints itself.
 * The alpha comes from the fill opacities.
 */
public class Brush extends com.f1j.paint.Brush
{
	private int m_msofillType;
	/**
	 * Opaque white until set is called.
	 */
	private int m_msofillColor = 0xFFFFFFFF;
	private int m_msofillBackColor = 0xFFFFFFFF;
	private int m_msofillAngle;
	private int m_msofillFocus;

	public Brush()
	{
	}

	public Mutable newInstance(CopyInfo copyInfo)
	{
		return new Brush();
	}

	/**
	 * Takes the fill of the properties: type (384), colors (385, 387), opacities (386, 388),
	 * angle (395) and focus (396). A solid fill sets the paint brush to the fill color.
	 */
	public void set(DrawingGroupImpl dgg, PropertyContainer props)
	{
		GroupClient gc = dgg.getClient();
		m_msofillType = props.getInt((short) 384);
		// Opacity 0.5 gives alpha 128 (0.5 * 255 = 127.5, rounded). Values outside 0 to 1 are
		// clamped first.
		m_msofillColor = withAlpha(color(gc, props.getInt((short) 385)), props.getDouble((short) 386));
		m_msofillBackColor = withAlpha(color(gc, props.getInt((short) 387)), props.getDouble((short) 388));
		m_msofillAngle = props.getInt((short) 395);
		m_msofillFocus = props.getInt((short) 396);
		set(1, m_msofillColor & 0xFFFFFF, m_msofillBackColor & 0xFFFFFF, false);
	}

	private static int color(GroupClient gc, int msoColor)
	{
		// Without a group client, the color's byte order is flipped by Helpers.flipRGB.
		int c = (gc != null) ? Helpers.getPaintColor(gc, msoColor, msoColor) : Helpers.flipRGB(msoColor);
		// a palette index becomes the palette's color
		if ((msoColor & 0x08000000) != 0 && gc != null && gc.getPalette() != null)
			c = gc.getPalette().getRGB(c);
		return c;
	}

	private static int withAlpha(int rgb, double opacity)
	{
		int a = (int) Math.round(Math.max(0, Math.min(1, opacity)) * 255);
		// Only the low 24 bits of the color are kept, so any high byte is replaced by the alpha.
		return (a << 24) | (rgb & 0xFFFFFF);
	}

	public int msofillType()
	{
		return m_msofillType;
	}

	public int msofillColorAsRGBA()
	{
		return m_msofillColor;
	}

	public int msofillBackColorAsRGBA()
	{
		return m_msofillBackColor;
	}

	/** The gradient angle in degrees. */
	public int msofillAngle()
	{
		return m_msofillAngle;
	}

	/** Where the gradient turns, in percent of its length (negative reverses it). */
	public int msofillFocus()
	{
		return m_msofillFocus;
	}
}
