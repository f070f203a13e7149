package com.f1j.swing.common;

import com.f1j.paint.AbstractBrush;
import com.f1j.paint.Brush;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Turns brushes into Java paints for an adapter: a colour for a solid brush, a texture for a
 * pattern or picture brush, a gradient for a gradient brush. Paints are kept, so equal brushes
 * reuse one paint.
 */
public class BrushCache
{
	/**
	 * Every read and change of this map holds the map's own lock.
	 */
	private final Adapter m_adapter;
	private final Map m_paints = new HashMap();

	public BrushCache(Adapter adapter)
	{
		m_adapter = adapter;
		// Registered so that Cache.refreshCachedBrush reaches this cache; the registry holds it by
		// a weak key, so it stays listed only while something else refers to it.
		Cache.register(this);
	}

	public void destroy()
	{
		synchronized (m_paints)
		{
			m_paints.clear();
		}
	}

	/**
	 * Drops the paints made from a named texture (its picture changed), or every paint when the
	 * name is null.
	 */
	void refresh(String strTag)
	{
		synchronized (m_paints)
		{
			if (strTag == null)
			{
				m_paints.clear();
				return;
			}
			// Only keys whose data equals the name are removed; keys holding byte arrays or null
			// never match a string.
			for (java.util.Iterator it = m_paints.keySet().iterator(); it.hasNext();)
				if (strTag.equals(((Key) it.next()).m_data))
					it.remove();
		}
	}

	/** Returns the paint of the brush as the device context draws it. */
	public Paint getPaint(DC dc, AbstractBrush brush)
	{
		Color fill = m_adapter.getColor(brush.getFillColor());
		// Solid and hollow brushes, and brushes that are not a Brush, draw as the plain fill
		// colour and are never cached.
		if (brush.isSolid() || brush.isHollow() || !(brush instanceof Brush))
			return fill;
		Brush b = (Brush) brush;
		Color pattern = m_adapter.getColor(b.getPatternColor());
		// The picture source joins the key, so brushes with equal style and colours but different
		// pictures get separate paints. A named texture is checked before pattern bytes and
		// texture bytes.
		Object data = b.isNamedTexture() ? (Object) b.getTextureName()
				: b.isPatternBytes() ? (Object) b.getPatternBytes()
				: b.isTextureBytes() ? (Object) b.getTextureBytes() : null;
		// Colours enter the key as packed RGB ints, so two Color objects of the same value share
		// one entry.
		Key key = new Key(b.getPattern(), fill.getRGB(), pattern.getRGB(), data);
		synchronized (m_paints)
		{
			Paint paint = (Paint) m_paints.get(key);
			if (paint == null)
			{
				// Built while the lock is held, so each key gets exactly one paint.
				paint = createPaint(b, fill, pattern);
				m_paints.put(key, paint);
			}
			return paint;
		}
	}

	private Paint createPaint(Brush b, Color fill, Color pattern)
	{
		if (b.isGradient())
			return new GradientPaint(0, 0, fill, 0, 64, pattern, true);
		if (b.isPatternBytes())
			return patternPaint(b.getPatternBytes(), fill, pattern);
		BufferedImage image = null;
		try
		{
			if (b.isNamedTexture() && b.getTextureName() != null)
				image = ImageIO.read(new File(b.getTextureName()));
			else if (b.isTextureBytes() && b.getTextureBytes() != null)
				image = ImageIO.read(new ByteArrayInputStream(b.getTextureBytes()));
		}
		catch (Exception e)
		{
			// An unreadable file or byte array falls through to the fallbacks below instead of
			// failing the draw.
			image = null;
		}
		if (image != null)
			return new TexturePaint(image, new Rectangle(0, 0, image.getWidth(), image.getHeight()));
		if (b.isPattern())
		{
			// The bitmaps of the standard patterns are not part of this program; they show as the
			// even mix of the two colours.
			return patternPaint(new byte[] {(byte) 0xAA, 0x55, (byte) 0xAA, 0x55,
					(byte) 0xAA, 0x55, (byte) 0xAA, 0x55}, fill, pattern);
		}
		if (b.isTexture())
		{
			// A texture brush whose picture could not be read paints a 1 by 1 tile of the fill
			// colour.
			BufferedImage one = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
			one.setRGB(0, 0, fill.getRGB());
			return new TexturePaint(one, new Rectangle(0, 0, 1, 1));
		}
		return fill;
	}

	/**
	 * An 8 by 8 texture of the pattern bits, one byte a row with the leftmost pixel in the high
	 * bit: set bits take the pattern colour, clear bits the fill colour.
	 */
	private static Paint patternPaint(byte[] bits, Color fill, Color pattern)
	{
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 8; y++)
		{
			// Missing rows read as 0 and draw all in the fill colour. For example, a row of 0x80
			// gives the pattern colour at x = 0 only.
			int row = bits != null && y < bits.length ? bits[y] & 0xFF : 0;
			for (int x = 0; x < 8; x++)
				image.setRGB(x, y, (row & (0x80 >> x)) != 0 ? pattern.getRGB() : fill.getRGB());
		}
		return new TexturePaint(image, new Rectangle(0, 0, 8, 8));
	}

	private static final class Key
	{
		private final int m_nStyle;
		private final int m_nFill;
		private final int m_nPattern;
		private final Object m_data;

		Key(int nStyle, int nFill, int nPattern, Object data)
		{
			m_nStyle = nStyle;
			m_nFill = nFill;
			m_nPattern = nPattern;
			m_data = data;
		}

		public int hashCode()
		{
			// Byte arrays hash by content to agree with equals, so equal patterns held in
			// different arrays find the same entry.
			return m_nStyle * 31 + m_nFill * 17 + m_nPattern
					+ (m_data instanceof byte[] ? java.util.Arrays.hashCode((byte[]) m_data)
							: m_data == null ? 0 : m_data.hashCode());
		}

		public boolean equals(Object o)
		{
			if (!(o instanceof Key))
				return false;
			Key k = (Key) o;
			if (k.m_nStyle != m_nStyle || k.m_nFill != m_nFill || k.m_nPattern != m_nPattern)
				return false;
			// Byte arrays compare by content; a name or other data compares by its equals.
			if (m_data instanceof byte[] && k.m_data instanceof byte[])
				return java.util.Arrays.equals((byte[]) m_data, (byte[]) k.m_data);
			return m_data == null ? k.m_data == null : m_data.equals(k.m_data);
		}
	}
}
