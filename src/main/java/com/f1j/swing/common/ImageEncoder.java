package com.f1j.swing.common;

import com.f1j.paint.DC;
import com.f1j.paint.EMFDC;
import com.f1j.util.F1Exception;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Encodes a picture drawn by an image drawer into an image file: a bitmap (BMP, DIB, GIF, PNG),
 * an enhanced metafile (EMF) or SVG. Bitmaps may be reduced to a palette of at most a given
 * number of colours when they have no more.
 */
public class ImageEncoder
{
	private ImageDrawIF m_drawer;
	private boolean m_bDestroyImage;
	private boolean m_bAntiAliasing;
	private boolean m_bPackBits;
	private boolean m_bRLE;
	private boolean m_bCountColors;
	private Color m_backColor;
	private Color m_fillColor;
	/**
	 * -1 means no palette. setOptimizedPalette sets this value and useAllColors resets it.
	 */
	private int m_nMaxColors = -1;
	private int[] m_palette;

	public ImageEncoder()
	{
	}

	public void setImageDrawer(ImageDrawIF drawer)
	{
		m_drawer = drawer;
	}

	/** Whether the bitmap is released as soon as it is encoded. */
	public void setDestroyImage(boolean b)
	{
		m_bDestroyImage = b;
	}

	public void setAntiAliasing(boolean b)
	{
		m_bAntiAliasing = b;
	}

	/** PackBits compression of the bitmap data, where the format offers it. */
	public void setPackBits(boolean b)
	{
		m_bPackBits = b;
	}

	/** Run length encoding of a BMP with a palette. */
	public void setRLE(boolean b)
	{
		m_bRLE = b;
	}

	/** The colour that stands for transparent. */
	public void setBackgroundColor(Color c)
	{
		m_backColor = c;
	}

	/** The colour the bitmap is filled with before drawing. */
	public void setFillColor(Color c)
	{
		m_fillColor = c;
	}

	/** Whether the colours of the bitmap may be counted to build a palette. */
	public void setCountColors(boolean b)
	{
		m_bCountColors = b;
	}

	/** Reduces the bitmap to a palette of at most n colours when it has no more. */
	public void setOptimizedPalette(int n) throws F1Exception
	{
		// Only 2 to 256 colours are accepted, which fits the 8 bit palette that toIndexed builds.
		if (n < 2 || n > 256)
			throw new F1Exception((short) 2);
		m_nMaxColors = n;
	}

	/** Keeps every colour (no palette). */
	public void useAllColors()
	{
		m_nMaxColors = -1;
	}

	/** The palette of the last bitmap encoded, or null when it had none. */
	public int[] getPalette()
	{
		return m_palette;
	}

	/**
	 * Draws the picture at the given size and resolution and writes it in the given format.
	 */
	public void encode(Adapter adapter, int width, int height, double dpiX, double dpiY,
			String strType, OutputStream out, Object imageMap)
			throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException,
			F1Exception
	{
		// Cleared first, so getPalette reports only the palette of this encoding.
		m_palette = null;
		if ("SVG".equalsIgnoreCase(strType))
		{
			// SVG draws into SVG graphics with no bitmap, so the fill colour and anti-aliasing do
			// not apply.
			Graphics g = SVGManager.createSVGGraphics(width, height);
			DC dc = adapter.getDC(g);
			try
			{
				dc.setPixelRes(dpiX, dpiY);
				draw(dc, g);
			}
			finally
			{
				adapter.release(dc);
			}
			// Written after the device context is released.
			SVGManager.getSVG(g, out);
			return;
		}
		// At least 1 by 1, because BufferedImage rejects a zero or negative size.
		BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try
		{
			// The fill colour comes first, then the background colour, then white.
			Color fill = m_fillColor != null ? m_fillColor : (m_backColor != null ? m_backColor : Color.white);
			g.setColor(fill);
			g.fillRect(0, 0, width, height);
			// The hints are set before getDC, so the device context draws with them.
			if (m_bAntiAliasing)
			{
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			}
			DC dc = adapter.getDC(g);
			try
			{
				dc.setPixelRes(dpiX, dpiY);
				if ("EMF".equalsIgnoreCase(strType))
				{
					// EMF takes only the device context path, with no Graphics fallback. The
					// bitmap is never written, and the return still releases the device context
					// and disposes the graphics.
					EMFDC emf = new EMFDC(dc, width, height, dpiX, dpiY);
					m_drawer.encodeDraw(emf);
					out.write(emf.getBytes());
					return;
				}
				draw(dc, g);
			}
			finally
			{
				adapter.release(dc);
			}
		}
		finally
		{
			g.dispose();
		}
		// Runs only after the graphics are disposed, so all drawing is finished.
		writeBitmap(image, strType, out);
		if (m_bDestroyImage)
			image.flush();
	}

	private void draw(DC dc, Graphics g)
	{
		if (!m_drawer.encodeDraw(dc))
			m_drawer.encodeDraw(g);
	}

	private void writeBitmap(BufferedImage image, String strType, OutputStream out) throws IOException
	{
		String format;
		if ("PNG".equalsIgnoreCase(strType))
			format = "png";
		else if ("GIF".equalsIgnoreCase(strType))
			format = "gif";
		else if ("BMP".equalsIgnoreCase(strType) || "DIB".equalsIgnoreCase(strType))
			format = "bmp";
		else
			throw new IOException("Unsupported image type " + strType);

		BufferedImage toWrite = image;
		// A palette is tried only when a maximum is set and counting is allowed; a null from
		// toIndexed keeps full colour.
		if (m_nMaxColors > 0 && m_bCountColors)
		{
			BufferedImage indexed = toIndexed(image, m_nMaxColors);
			if (indexed != null)
				toWrite = indexed;
		}

		// Encoded into memory first, so a DIB can drop the file header before writing.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Iterator writers = ImageIO.getImageWritersByFormatName(format);
		if (!writers.hasNext())
			throw new IOException("No writer for " + format);
		ImageWriter writer = (ImageWriter) writers.next();
		ImageOutputStream ios = ImageIO.createImageOutputStream(bytes);
		try
		{
			writer.setOutput(ios);
			ImageWriteParam param = writer.getDefaultWriteParam();
			// Run length encoding is requested only for BMP or DIB with a palette, and only when
			// the writer offers compression; otherwise the writer's defaults apply.
			if ("bmp".equals(format) && m_bRLE && toWrite.getColorModel() instanceof IndexColorModel
					&& param.canWriteCompressed())
			{
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionType("BI_RLE8");
			}
			writer.write(null, new IIOImage(toWrite, null, null), param);
		}
		finally
		{
			// Closed before toByteArray, so every encoded byte is in the buffer.
			ios.close();
			writer.dispose();
		}
		byte[] data = bytes.toByteArray();
		// A DIB is a BMP without its 14 byte file header.
		if ("DIB".equalsIgnoreCase(strType) && data.length > 14)
			out.write(data, 14, data.length - 14);
		else
			out.write(data);
	}

	/**
	 * The image with a palette of its colours, or null when it has more than maxColors colours.
	 */
	private BufferedImage toIndexed(BufferedImage image, int maxColors)
	{
		Map colors = new LinkedHashMap();
		int w = image.getWidth();
		int h = image.getHeight();
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				// Alpha is masked off, so colours differing only in alpha count once.
				Integer rgb = new Integer(image.getRGB(x, y) & 0xFFFFFF);
				if (!colors.containsKey(rgb))
				{
					// Stops at the first colour past the limit: with a maximum of 16, a 17th
					// colour gives null.
					if (colors.size() >= maxColors)
						return null;
					// The index is the insertion order, which the LinkedHashMap also iterates in,
					// so palette slots match the indexes.
					colors.put(rgb, new Integer(colors.size()));
				}
			}
		// The colour model needs at least 2 entries, so a one-colour image gets an extra black
		// entry. m_palette keeps the true count.
		int n = Math.max(colors.size(), 2);
		byte[] r = new byte[n];
		byte[] gr = new byte[n];
		byte[] b = new byte[n];
		m_palette = new int[colors.size()];
		Iterator it = colors.keySet().iterator();
		for (int i = 0; it.hasNext(); i++)
		{
			int rgb = ((Integer) it.next()).intValue();
			m_palette[i] = rgb;
			r[i] = (byte) (rgb >> 16);
			gr[i] = (byte) (rgb >> 8);
			b[i] = (byte) rgb;
		}
		int transparent = -1;
		if (m_backColor != null)
		{
			// The background colour becomes transparent only if it occurs in the image.
			Integer index = (Integer) colors.get(new Integer(m_backColor.getRGB() & 0xFFFFFF));
			if (index != null)
				transparent = index.intValue();
		}
		IndexColorModel cm = transparent >= 0 ? new IndexColorModel(8, n, r, gr, b, transparent)
				: new IndexColorModel(8, n, r, gr, b);
		BufferedImage indexed = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, cm);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
			{
				// The first pass put every pixel colour in the map, so the index is never null
				// here.
				Integer index = (Integer) colors.get(new Integer(image.getRGB(x, y) & 0xFFFFFF));
				indexed.getRaster().setSample(x, y, 0, index.intValue());
			}
		return indexed;
	}
}
