package com.f1j.drawing;

import com.f1j.paint.Font;
import com.f1j.paint.Image;
import com.f1j.paint.Polygon;
import com.f1j.paint.Rect;
import com.f1j.paint.Rectangle;
import com.f1j.paint.Transform;
import com.f1j.util.Group;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A DC without a device, for layout: it paints nothing and answers the text measures at 96 pixels
 * an inch, measured with the JDK's font metrics. Its clip is the whole plane.
 */
public class DCDefaultInfo extends DC
{
	/**
	 * The resolution of every measure here: the constructor sets it as the pixel resolution, and
	 * setFnt falls back to it when given no positive resolution.
	 */
	private static final int kResolution = 96;

	private final Graphics2D m_g;
	private java.awt.FontMetrics m_fm;
	/**
	 * The clip starts at -100000 on each axis and spans 200000, so it covers -100000 to 100000
	 * both ways.
	 */
	private final Rectangle m_clip = new Rectangle(-100000, -100000, 200000, 200000);
	/**
	 * Clips saved by saveClipArea; restoreClipArea pops the most recent one.
	 */
	private final java.util.Stack m_clips = new java.util.Stack();
	private Transform m_transform;
	private float m_fOpacity = 1f;
	private short m_eAntialiasing = eAntialiasDefault;

	public DCDefaultInfo(Group group)
	{
		// A 1x1 image gives a Graphics2D for font metrics without any screen or window.
		m_g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		m_fm = m_g.getFontMetrics();
		// A DC made by createBufferedImageDC passes no group and skips init.
		if (group != null)
			init(null, null, null, false, group);
		// Set after init, so these measures keep 96 pixels an inch.
		setPixelRes(kResolution, kResolution);
	}

	public void setXORMode() {}

	public void setPaintMode() {}

	public void fillRect(int x, int y, int width, int height) {}

	public void fillRect(int x, int y, int width, int height, int w, int h) {}

	public void frameRect(int x, int y, int width, int height) {}

	public void fillArc(int x, int y, int width, int height, int start, int sweep) {}

	public void frameArc(int x, int y, int width, int height, int start, int sweep) {}

	public void fillOval(int x, int y, int width, int height) {}

	public void frameOval(int x, int y, int width, int height) {}

	public void setClipRect(int x, int y, int width, int height)
	{
		m_clip.setBounds(x, y, width, height);
	}

	public Rectangle getClipBounds()
	{
		return new Rectangle(m_clip);
	}

	public void saveClipArea()
	{
		m_clips.push(new Rectangle(m_clip));
	}

	public void restoreClipArea()
	{
		// A restore with nothing saved leaves the clip as it is.
		if (!m_clips.isEmpty())
		{
			Rectangle r = (Rectangle) m_clips.pop();
			// The clip object is updated in place and is never replaced.
			m_clip.setBounds(r.x, r.y, r.width, r.height);
		}
	}

	public void fillPolygon(int[] xpoints, int[] ypoints, int npoints) {}

	public void fillPolygon(Polygon polygon) {}

	public void framePolygon(Polygon polygon) {}

	public void line(int x1, int y1, int x2, int y2) {}

	public void polyLine(int[] xpoints, int[] ypoints, int npoints) {}

	public int getTextWidth(String str)
	{
		return m_fm.stringWidth(str);
	}

	public int getTextWidth(char[] chars, int startIndex, int numChars)
	{
		return m_fm.charsWidth(chars, startIndex, numChars);
	}

	/** The width of the text along its baseline; a rotation does not change it. */
	public int getTextWidthWithRotation(char[] chars, int startIndex, int numChars, int rotation)
	{
		return getTextWidth(chars, startIndex, numChars);
	}

	public int getTextWidth(char ch)
	{
		return m_fm.charWidth(ch);
	}

	public int getTextHeight()
	{
		return m_fm.getHeight();
	}

	public int getTextAscent()
	{
		return m_fm.getAscent();
	}

	public int getTextDescent()
	{
		return m_fm.getDescent();
	}

	public void drawText(char[] chars, int startIndex, int numChars, int x, int y) {}

	public void drawText(char[] chars, int startIndex, int numChars, int x, int y, double rotation) {}

	public void copyArea(int x, int y, int width, int height, int dx, int dy) {}

	public Object getGraphics()
	{
		return m_g;
	}

	/** Measures with the font at the scale (percent) and resolution (pixels an inch, -1 for 96). */
	public void setFnt(Font fnt, int scale, int res)
	{
		if (fnt == null)
			return;
		int style = (fnt.m_bBold ? java.awt.Font.BOLD : 0) | (fnt.m_bItalic ? java.awt.Font.ITALIC : 0);
		double ppi = res > 0 ? res : kResolution;
		// m_nHeight is in twips, 1440 an inch
		float size = (float) (fnt.m_nHeight * ppi / 1440.0 * (scale > 0 ? scale : 100) / 100.0);
		// The font is made at size 1 and then derived, because only deriveFont takes a float size.
		// The size is at least one pixel.
		m_fm = m_g.getFontMetrics(new java.awt.Font(fnt.m_name, style, 1).deriveFont(Math.max(1f, size)));
	}

	public com.f1j.paint.DC createBufferedImageDC()
	{
		return new DCDefaultInfo(null);
	}

	public Transform getTransform()
	{
		return m_transform;
	}

	public Transform setTransform(Transform trans)
	{
		Transform old = m_transform;
		m_transform = trans;
		return old;
	}

	public float getOpacity()
	{
		return m_fOpacity;
	}

	public float setOpacity(float opac)
	{
		float old = m_fOpacity;
		m_fOpacity = opac;
		return old;
	}

	public short getAntialiasing()
	{
		return m_eAntialiasing;
	}

	public short setAntialiasing(short antialiasing)
	{
		short old = m_eAntialiasing;
		m_eAntialiasing = antialiasing;
		return old;
	}

	public void drawImage(Image image, Rect srcRect) {}

	public void drawImage(ImageAdapter image, Rect srcRect) {}
}
