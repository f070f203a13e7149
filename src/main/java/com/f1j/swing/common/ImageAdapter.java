package com.f1j.swing.common;

import com.f1j.imagex.EFormat;
import com.f1j.nio.ByteBuffer;

import java.awt.Image;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

/**
 * The Java image of a picture of a drawing. The picture data are decoded on first use; data Java
 * cannot decode (metafiles, for one) give no image, and the picture is drawn as a crossed box.
 */
public class ImageAdapter implements com.f1j.drawing.ImageAdapter
{
	private final ByteBuffer m_data;
	private final EFormat m_format;
	private Image m_image;
	private boolean m_bDecoded;

	public ImageAdapter(ByteBuffer data, EFormat format)
	{
		m_data = data;
		m_format = format;
	}

	public EFormat getFormat()
	{
		return m_format;
	}

	private void decode()
	{
		if (m_bDecoded)
			return;
		// Set before decoding, so a failed decode is not retried; the result, an image or null, is
		// kept.
		m_bDecoded = true;
		if (m_data == null)
			return;
		try
		{
			// Reads bytes 0 up to the limit, whatever the current position.
			ByteBuffer b = m_data.duplicate();
			b.position(0);
			byte[] bytes = new byte[b.limit()];
			b.get(bytes);
			// ImageIO.read gives null when no reader knows the format; that, like an exception,
			// leaves no image.
			m_image = ImageIO.read(new ByteArrayInputStream(bytes));
		}
		catch (Exception e)
		{
			m_image = null;
		}
	}

	public boolean isValidImage()
	{
		decode();
		return m_image != null;
	}

	public Image getAWTImage()
	{
		decode();
		return m_image;
	}
}
