package com.f1j.drawing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.f1j.paint.Rect;
import com.f1j.ss.BookModel;
import com.f1j.ss.BookModelImpl;
import com.f1j.ss.ClientAnchorImpl;
import com.f1j.ss.GRObject;
import com.f1j.ss.ShapeAnchorImpl;
import com.f1j.ss.ShapeFormat;
import com.f1j.swing.engine.ss.JBook;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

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
		model.addObject(GRObject.eRectangle, 1, 3, 8, 10).setName("Rect");
		model.addObject(GRObject.eText, 4, 6, 8, 10).setText("Hello");
		byte[] picture = model.addPicture(7, 9, 1, 2, png.toByteArray()).getImage();
		model.addObject(GRObject.eChart, 12, 20, 1, 6).setName("Chart");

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
			// a chart keeps its name as the other shapes do
			assertEquals("Rect Chart", rect.getName() + " " + pict.getNextObject().getName());
		}
	}

	/** A book with no window (no view, or a book component not shown) selects its shapes and is written. */
	@Test
	public void booksWithoutAWindowSelectAndWriteShapes() throws Exception
	{
		BookModelImpl plain = new BookModelImpl();
		plain.initWorkbook();
		for (BookModel book : new BookModel[] { plain, new JBook().getBookModel() })
		{
			book.addObject(GRObject.eDropDown, 1, 2, 1, 3);
			GRObject rect = book.addObject(GRObject.eRectangle, 4, 6, 1, 3);
			book.freezePanes(0, 0, 1, 1, true);
			book.setSelection(rect);
			assertEquals(1, book.getDrawing().getSelectedShapes().getShapeCount());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			book.write(out, (short) 17);
			BookModel read = new JBook().getBookModel();
			read.read(new ByteArrayInputStream(out.toByteArray()));
			assertEquals(GRObject.eRectangle, read.getFirstObject().getNextObject().getType());
		}
	}

	/** A copied shape is pasted as it was when copied, not as it was made later. */
	@Test
	public void pastedShapeIsAsCopied() throws Exception
	{
		BookModel book = new JBook().getBookModel();
		GRObject rect = book.addObject(GRObject.eRectangle, 1, 3, 1, 3);
		book.setSelection(rect);
		book.editCopy();
		rect.setPos(5, 5, 9, 11);
		book.setSelection(0, 0, 0, 0);
		book.editPaste();
		GRObject pasted = rect.getNextObject();
		assertEquals(2.0, pasted.getPos().getRight() - pasted.getPos().getLeft(), 0);
		assertEquals(2.0, pasted.getPos().getBottom() - pasted.getPos().getTop(), 0);
	}

	/**
	 * A picture inserted as the Designer inserts one (on the anchor of the active cell, not sized
	 * with the cells) takes its image's size, hands out the sheet's shape format and is painted.
	 */
	@Test
	public void insertedPictureTakesItsImageSize() throws Exception
	{
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(java.awt.Color.RED);
		g.fillRect(0, 0, 40, 30);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);

		JBook jBook = new JBook();
		ClientAnchorImpl anchor = new ClientAnchorImpl();
		anchor.m_bDontSize = true;
		anchor.set(2, 1, 1, 0);
		Format format = jBook.getDrawing().addPicture(new ByteArrayInputStream(png.toByteArray()),
			new ShapeAnchorImpl(anchor, jBook.getSSView().getSheetImpl())).getFormat();
		assertEquals(30, format.placement().getWidth(), 0.5);
		assertEquals(22.5, format.placement().getHeight(), 0.5);
		assertNotNull(((ShapeFormat) format).protection());

		// painted into an image's graphics (which has no clip): red from the cell's corner on, 40
		// pixels wide (its anchor ends inside the cell)
		BufferedImage painted = paint(jBook);
		Rect cell = new Rect();
		jBook.getSSView().rangeToPixels(2, 1, 2, 1, cell);
		assertEquals(0xFF0000, painted.getRGB(cell.left + 10, cell.top + 10) & 0xFFFFFF);
		assertEquals(0xFF0000, painted.getRGB(cell.left + 38, cell.top + 10) & 0xFFFFFF);
		assertNotEquals(0xFF0000, painted.getRGB(cell.left + 60, cell.top + 10) & 0xFFFFFF);
	}

	/**
	 * A rectangle given a fill and a line (as Format Object's OK gives them) is painted in them and
	 * stays where it was.
	 */
	@Test
	public void shapeIsPaintedInItsFormat() throws Exception
	{
		JBook jBook = new JBook();
		BookModel book = jBook.getBookModel();
		GRObject rect = book.addObject(GRObject.eRectangle, 2.25, 4.75, 1, 3);
		book.setSelection(rect);
		ShapeRange shapes = book.getDrawing().getSelectedShapes();
		Format format = shapes.getFormat();
		format.fill().setForeColor(0xFF8000);
		format.line().setForeColor(0x0000FF);
		format.line().setWeight(3);
		shapes.setFormat(format);
		assertEquals(2.25, rect.getPos().getTop(), 0);
		assertEquals(4.75, rect.getPos().getBottom(), 0);
		BufferedImage painted = paint(jBook);
		Rect rc = new Rect();
		jBook.getSSView().rangeToPixels(2, 1, 3, 2, rc);
		assertEquals(0xFF8000, painted.getRGB(rc.left + 20, rc.top + 10) & 0xFFFFFF);
		assertEquals(0x0000FF, painted.getRGB(rc.left, rc.top + 10) & 0xFFFFFF);
		// grouped with a second one, each is still painted at its place, the group's area between
		// them is not
		GRObject other = book.addObject(GRObject.eRectangle, 6, 8, 4, 6);
		book.setSelection(other);
		format.fill().setForeColor(0x00FF00);
		book.getDrawing().getSelectedShapes().setFormat(format);
		book.addSelection(rect);
		book.getDrawing().groupShapes(book.getDrawing().getSelectedShapes());
		painted = paint(jBook);
		assertEquals(0xFF8000, painted.getRGB(rc.left + 20, rc.top + 10) & 0xFFFFFF);
		jBook.getSSView().rangeToPixels(6, 4, 7, 5, rc);
		assertEquals(0x00FF00, painted.getRGB(rc.left + 20, rc.top + 10) & 0xFFFFFF);
		assertEquals(0xFFFFFF, painted.getRGB(rc.left - 20, rc.top - 10) & 0xFFFFFF);
	}

	/** Two shapes formatted together both take the new fill and keep their own sizes. */
	@Test
	public void shapesFormattedTogetherKeepTheirSizes() throws Exception
	{
		BookModel book = new JBook().getBookModel();
		GRObject rect = book.addObject(GRObject.eRectangle, 1, 3, 1.5, 3.5);
		GRObject oval = book.addObject(GRObject.eOval, 5.25, 7.75, 4.25, 5.75);
		book.setSelection(rect);
		book.addSelection(oval);
		ShapeRange shapes = book.getDrawing().getSelectedShapes();
		Format format = shapes.getFormat();
		format.fill().setForeColor(0x00FF00);
		shapes.setFormat(format);
		assertEquals(3.0, rect.getPos().getBottom(), 0);
		assertEquals(3.5, rect.getPos().getRight(), 0);
		book.setSelection(rect);
		assertEquals(0x00FF00, book.getDrawing().getSelectedShapes().getFormat().fill().getForeColor());
	}

	/** Text boxes, and pictures, formatted together keep their own margins, and crops. */
	@Test
	public void shapesFormattedTogetherKeepTheirMarginsAndCrops() throws Exception
	{
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		BookModel book = new JBook().getBookModel();
		GRObject[] shapes = { book.addObject(GRObject.eText, 1, 3, 1, 3), book.addObject(GRObject.eText, 5, 7, 1, 3),
			book.addPicture(9, 10, 1, 2, png.toByteArray()), book.addPicture(12, 13, 1, 2, png.toByteArray()) };
		for (int i = 0; i < 4; i += 2)
		{
			book.setSelection(shapes[i]);
			ShapeRange first = book.getDrawing().getSelectedShapes();
			Format format = first.getFormat();
			format.textbox().setMarginLeft(12);
			format.picture().setCropTop(6);
			first.setFormat(format);
			book.addSelection(shapes[i + 1]);
			ShapeRange both = book.getDrawing().getSelectedShapes();
			format = both.getFormat();
			format.line().setWeight(2);
			both.setFormat(format);
		}
		book.setSelection(shapes[0]);
		assertEquals(12, book.getDrawing().getSelectedShapes().getFormat().textbox().getMarginLeft(), 0);
		book.setSelection(shapes[2]);
		assertEquals(6, book.getDrawing().getSelectedShapes().getFormat().picture().getCropTop(), 0.01);
	}

	/** A group's fill reaches its shapes; a line colour they do not share stays each one's own. */
	@Test
	public void groupFormatReachesItsShapes() throws Exception
	{
		JBook jBook = new JBook();
		BookModel book = jBook.getBookModel();
		GRObject rect = book.addObject(GRObject.eRectangle, 2, 4, 1, 3);
		book.setSelection(rect);
		Format format = book.getDrawing().getSelectedShapes().getFormat();
		format.line().setForeColor(0x0000FF);
		book.getDrawing().getSelectedShapes().setFormat(format);
		book.addSelection(book.addObject(GRObject.eRectangle, 6, 8, 4, 6));
		book.getDrawing().groupShapes(book.getDrawing().getSelectedShapes());
		format = book.getDrawing().getSelectedShapes().getFormat();
		format.fill().setForeColor(0x123456);
		book.getDrawing().getSelectedShapes().setFormat(format);
		BufferedImage painted = paint(jBook);
		Rect rc = new Rect();
		jBook.getSSView().rangeToPixels(2, 1, 3, 2, rc);
		assertEquals(0x123456, painted.getRGB(rc.left + 20, rc.top + 10) & 0xFFFFFF);
		assertEquals(0x0000FF, painted.getRGB(rc.left, rc.top + 10) & 0xFFFFFF);
		jBook.getSSView().rangeToPixels(6, 4, 7, 5, rc);
		assertEquals(0x123456, painted.getRGB(rc.left + 20, rc.top + 10) & 0xFFFFFF);
	}

	/** A rectangle turned a quarter turn is painted turned about its centre. */
	@Test
	public void rotatedShapeIsPaintedRotated() throws Exception
	{
		JBook jBook = new JBook();
		BookModel book = jBook.getBookModel();
		book.setSelection(book.addObject(GRObject.eRectangle, 4, 6, 2, 4));
		ShapeRange shapes = book.getDrawing().getSelectedShapes();
		Format format = shapes.getFormat();
		format.fill().setForeColor(0xFF8000);
		format.placement().setRotation(90);
		shapes.setFormat(format);
		BufferedImage painted = paint(jBook);
		Rect rc = new Rect();
		jBook.getSSView().rangeToPixels(4, 2, 5, 3, rc);
		int xc = rc.left + rc.getWidth() / 2, yc = rc.top + rc.getHeight() / 2;
		assertEquals(0xFF8000, painted.getRGB(xc, rc.top - 10) & 0xFFFFFF);
		assertNotEquals(0xFF8000, painted.getRGB(rc.left + 10, yc) & 0xFFFFFF);
	}

	static BufferedImage paint(final JBook jBook) throws Exception
	{
		final BufferedImage painted = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				jBook.setSize(500, 300);
				jBook.doLayout();
				jBook.paint(painted.getGraphics());
			}
		});
		return painted;
	}
}
