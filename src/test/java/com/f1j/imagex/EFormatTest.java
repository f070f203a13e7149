package com.f1j.imagex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.f1j.nio.ByteBuffer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Image formats are told from their first bytes, and the info reader gives the size the drawing
 * layer stores for an inserted picture: pixels, and EMUs at 9525 a pixel for 96 dpi.
 */
public class EFormatTest
{
	private static byte[] encode(String format, int w, int h) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, out);
		return out.toByteArray();
	}

	@Test
	public void detectsFormatsAndReadsSizes() throws Exception
	{
		ByteBuffer png = ByteBuffer.wrap(encode("png", 30, 20));
		EFormat f = EFormat.getFormat(png);
		assertSame(Constants.eFormatPNG, f);
		InfoReader r = f.getInfoReader(png);
		assertEquals(30, r.getWidth());
		assertEquals(20, r.getHeight());
		// 9525 EMUs a pixel at 96 dpi (914400 an inch / 96): 30 pixels give 285750.
		assertEquals(30 * 9525, r.getEmuWidth());

		ByteBuffer bmp = ByteBuffer.wrap(encode("bmp", 7, 5));
		// A BMP file written by ImageIO is told as a DIB.
		assertSame(Constants.eFormatDIB, EFormat.getFormat(bmp));
		r = Constants.eFormatDIB.getInfoReader(bmp);
		assertEquals(7, r.getWidth());
		assertEquals(5, r.getHeight());

		assertSame(Constants.eFormatGIF, EFormat.getFormat(ByteBuffer.wrap(encode("gif", 4, 3))));
		assertSame(Constants.eFormatJPG, EFormat.getFormat(ByteBuffer.wrap(encode("jpg", 4, 3))));
		// Four bytes that start no known format give null.
		assertNull(EFormat.getFormat(ByteBuffer.wrap(new byte[] {1, 2, 3, 4})));
	}
}
