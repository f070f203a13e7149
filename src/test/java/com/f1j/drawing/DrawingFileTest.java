package com.f1j.drawing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.f1j.ss.BookModel;
import com.f1j.ss.GRObject;
import com.f1j.swing.engine.ss.JBook;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Drawing objects added to a sheet through the book model (a rectangle, a text box with its text,
 * a picture) written with the book and read back, in Excel 97 and the native format.
 */
public class DrawingFileTest
{
	@Test
	public void shapesRoundTrip() throws Exception
	{
		BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
		image.setRGB(1, 1, 0xFF0000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);

		BookModel model = new JBook().getBookModel();
		model.addObject(GRObject.eRectangle, 1, 3, 8, 10);
		model.addObject(GRObject.eText, 4, 6, 8, 10).setText("Hello");
		byte[] picture = model.addPicture(7, 9, 1, 2, png.toByteArray()).getImage();

		for (short fileType : new short[] { 11, 17 })
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			model.write(out, fileType);
			BookModel read = new JBook().getBookModel();
			read.read(new ByteArrayInputStream(out.toByteArray()));

			GRObject rect = read.getFirstObject();
			assertEquals(GRObject.eRectangle, rect.getType());
			assertEquals(8.0, rect.getPos().getLeft(), 0);
			assertEquals(3.0, rect.getPos().getBottom(), 0);
			GRObject text = rect.getNextObject();
			assertEquals(GRObject.eText, text.getType());
			assertEquals("Hello", text.getText());
			GRObject pict = text.getNextObject();
			assertEquals(GRObject.ePicture, pict.getType());
			assertEquals(7.0, pict.getPos().getTop(), 0);
			assertArrayEquals(picture, pict.getImage());
			BufferedImage back = ImageIO.read(new ByteArrayInputStream(pict.getImage()));
			assertEquals(0xFF0000, back.getRGB(1, 1) & 0xFFFFFF);
		}
	}
}
