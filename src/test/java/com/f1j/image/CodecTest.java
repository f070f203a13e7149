package com.f1j.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Pictures as the sheet writer and the image export handle them: a true-color bitmap of few colors
 * shrinks to a palette bitmap, and DIB and GIF bytes made by the encoders decode back to the same
 * pixels with the program's decoders.
 */
public class CodecTest
{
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

		byte[] dib = new DibEncoder().encode(gb);
		assertEquals(Decoder.eFormatDIB, Decoder.getFormat(dib, 0));
		GenericBitmap fromDib = new DibDecoder().decode(dib, 0);
		assertNotNull(fromDib);
		assertSamePixels(gb, fromDib);

		byte[] gif = new GifRleEncoder().encode(palette);
		assertEquals(Decoder.eFormatGIF, Decoder.getFormat(gif, 0));
		assertSamePixels(gb, new GifDecoder().decode(gif, 0));
		assertSame(palette, palette.shrink());
	}
}
