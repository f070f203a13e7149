package com.f1j.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

/**
 * Pictures as the sheet writer and the image export handle them: a true-color bitmap of few colors
 * shrinks to a palette bitmap, and DIB and GIF bytes made by the encoders decode back to the same
 * pixels with the program's decoders.
 */
public class CodecTest
{
	/**
	 * A 5 by 3 true-color bitmap of three colours in turn, so shrink gives a palette of exactly 3.
	 */
	private static GenericBitmap sample()
	{
		GenericBitmap gb = new GenericBitmap(5, 3, false);
		for (int i = 0; i < gb.m_iImage.length; i++)
			gb.m_iImage[i] = (i % 3 == 0) ? 0xFF0000 : (i % 3 == 1) ? 0x00FF00 : 0x0000FF;
		return gb;
	}

	private static void assertSamePixels(GenericBitmap a, GenericBitmap b)
	{
		assertEquals(a.m_nWidth, b.m_nWidth);
		assertEquals(a.m_nHeight, b.m_nHeight);
		for (int y = 0; y < a.m_nHeight; y++)
			for (int x = 0; x < a.m_nWidth; x++)
				assertEquals("pixel " + x + "," + y, a.getRGB(x, y), b.getRGB(x, y));
	}

	@Test
	public void shrinkAndRoundTrips()
	{
		GenericBitmap gb = sample();
		GenericBitmap palette = gb.shrink();
		assertEquals(GenericBitmap.kColorPalette, palette.m_nColorType);
		assertEquals(3, palette.getPaletteSize());
		assertSamePixels(gb, palette);

		// The DIB is encoded from the true-color bitmap, the GIF below from the palette one.
		byte[] dib = new DibEncoder().encode(gb);
		assertEquals(Decoder.eFormatDIB, Decoder.getFormat(dib, 0));
		GenericBitmap fromDib = new DibDecoder().decode(dib, 0);
		assertNotNull(fromDib);
		assertSamePixels(gb, fromDib);

		byte[] gif = new GifRleEncoder().encode(palette);
		assertEquals(Decoder.eFormatGIF, Decoder.getFormat(gif, 0));
		assertSamePixels(gb, new GifDecoder().decode(gif, 0));
		// Shrinking a bitmap that already has a palette gives back the same object.
		assertSame(palette, palette.shrink());
	}

	/** A GIF whose two colours are in a local color table (size field 0) decodes in them. */
	@Test
	public void gifWithTwoColorLocalTableDecodes()
	{
		byte[] gif = { 'G', 'I', 'F', '8', '9', 'a', 2, 0, 1, 0, 0, 0, 0,
			0x2C, 0, 0, 0, 0, 2, 0, 1, 0, (byte) 0x80, (byte) 0xFF, 0, 0, 0, 0, (byte) 0xFF,
			2, 2, 0x44, 0x0A, 0, 0x3B };
		GenericBitmap gb = new GifDecoder().decode(gif, 0);
		assertNotNull(gb);
		// Masked to RGB, as getRGB may carry an alpha byte.
		assertEquals(0xFF0000, gb.getRGB(0, 0) & 0xFFFFFF);
		assertEquals(0x0000FF, gb.getRGB(1, 0) & 0xFFFFFF);
	}

	/** An interlaced one-bit PNG of odd width decodes to its pixels. */
	@Test
	public void interlacedOneBitPngDecodes() throws Exception
	{
		// A checkerboard 5 pixels wide, so a row's bits do not end on a byte boundary.
		BufferedImage image = new BufferedImage(5, 5, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < 5; y++)
			for (int x = 0; x < 5; x++)
				if ((x + y) % 2 == 0)
					image.setRGB(x, y, 0xFFFFFF);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// MODE_DEFAULT makes the PNG writer interlace the image.
		param.setProgressiveMode(ImageWriteParam.MODE_DEFAULT);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageOutputStream out = ImageIO.createImageOutputStream(png);
		writer.setOutput(out);
		writer.write(null, new IIOImage(image, null, null), param);
		// Closing flushes the output stream into png before it is decoded.
		out.close();
		GenericBitmap gb = new PngDecoder().decode(png.toByteArray(), 0);
		assertNotNull(gb);
		for (int y = 0; y < 5; y++)
			for (int x = 0; x < 5; x++)
				assertEquals("pixel " + x + "," + y, image.getRGB(x, y) & 0xFFFFFF, gb.getRGB(x, y) & 0xFFFFFF);
	}
}
