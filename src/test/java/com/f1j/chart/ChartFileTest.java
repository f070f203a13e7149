package com.f1j.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.f1j.ss.BookModel;
import com.f1j.ss.GRChart;
import com.f1j.swing.engine.chart.Canvas;
import com.f1j.swing.engine.ss.JBook;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * A chart written with the book (Excel 97 and the native format) and read back, and a chart
 * exported as an image through the chart canvas.
 */
public class ChartFileTest
{
	static BookModel roundTrip(BookModel model, short fileType) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.write(out, fileType);
		BookModel read = new JBook().getBookModel();
		read.read(new ByteArrayInputStream(out.toByteArray()));
		return read;
	}

	@Test
	public void chartRoundTrips() throws Exception
	{
		JBook book = new JBook();
		GRChart chart = new SheetChartTest().addChart(book);
		chart.setChartType((short) 6);
		chart.setTitle("Sales");
		chart.getChartModel().set3Dimensional(true);
		BookModel model = book.getBookModel();
		// 11: Excel 97 (formulas in the chart records), 17: native (formulas in the formula table)
		for (short fileType : new short[] { 11, 17 })
		{
			BookModel read = roundTrip(model, fileType);
			GRChart back = (GRChart) read.getFirstObject();
			assertEquals("Sheet1!$A$1:$C$5", back.getLinkRange());
			assertEquals(6, back.getChartType());
			assertTrue(back.getChartModel().is3Dimensional());
			assertEquals("Sales", back.getTitle());
			assertEquals(2, back.getChartModel().getSeriesCount());
			assertEquals("Sheet1!$C$2:$C$5", back.getSeriesYValueFormula(1));
			assertEquals(6.0, back.getPos().getTop(), 0);
			// the series read follow the cells of the book read
			read.setNumber(4, 2, 7);
			assertEquals(7.0, back.getChartModel().getChart().getDataPointAPI(1, 3).getYValue(), 0);
		}
	}

	@Test
	public void stackedBarsRoundTrip() throws Exception
	{
		JBook book = new JBook();
		GRChart chart = new SheetChartTest().addChart(book);
		chart.setChartType((short) 4);
		ChartImpl c = (ChartImpl) chart.getChartModel().getChart();
		c.m_plot.setStacked(true);
		GRChart back = (GRChart) roundTrip(book.getBookModel(), (short) 11).getFirstObject();
		assertEquals(4, back.getChartType());
		assertTrue(((ChartImpl) back.getChartModel().getChart()).m_plot.getPrimaryPlotGroupImpl().doStack());
	}

	@Test
	public void axesFormatsAndLegendRoundTrip() throws Exception
	{
		JBook book = new JBook();
		GRChart chart = new SheetChartTest().addChart(book);
		chart.setAxisTitle((short) 1, 0, "Amount");
		ChartModel model = chart.getChartModel();
		model.setAxisScaleAutoMinimum((short) 1, 0, false);
		model.setAxisScaleAutoMaximum((short) 1, 0, false);
		model.setAxisScaleAutoMajorUnit((short) 1, 0, false);
		model.setAxisScaleValueRange((short) 1, 0, 5, 60);
		model.setAxisScaleMajorUnit((short) 1, 0, 5);
		Format format = model.getSeriesFormat(0);
		format.fill().setSolid();
		format.fill().setForeColorIndex(10);
		model.setSeriesFormat(0, format);
		model.setLegendPlacement((short) 1);
		GRChart back = (GRChart) roundTrip(book.getBookModel(), (short) 11).getFirstObject();
		ChartModel read = back.getChartModel();
		assertEquals("Amount", back.getAxisTitle((short) 1, 0));
		assertEquals(5.0, read.getAxisScaleMinimum((short) 1, 0), 0);
		assertEquals(60.0, read.getAxisScaleMaximum((short) 1, 0), 0);
		assertEquals(5.0, read.getAxisScaleMajorUnit((short) 1, 0), 0);
		assertEquals(10, read.getSeriesFormat(0).fill().getForeColorIndex());
		assertEquals(1, read.getLegendPlacement());
	}

	@Test
	public void chartSheetRoundTrips() throws Exception
	{
		JBook book = new JBook();
		GRChart chart = new SheetChartTest().addChart(book);
		BookModel model = book.getBookModel();
		// the chart is selected when it goes to its chart sheet, as the Designer does
		((com.f1j.ss.SheetImpl) book.getSSView().getSheet()).m_sheetViewInfo.getSelection().getDrawingSelection()
			.setSelection(chart.getShapeImpl(), (short) 1);
		model.setChartLocation(chart.getFcChartImpl(), 0, true, "Chart1");
		for (short fileType : new short[] { 11, 17 })
		{
			BookModel read = roundTrip(model, fileType);
			assertEquals("Chart1", read.getSheetName(0));
			read.setSheet(0);
			assertEquals(2, ((GRChart) read.getFirstObject()).getChartModel().getSeriesCount());
		}
	}

	@Test
	public void chartModelReadsItsXmlAndRefusesBadXml() throws Exception
	{
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		new SheetChartTest().addChart(new JBook()).getChartModel().write(xml, (short) 0);
		ChartModel model = new com.f1j.swing.engine.chart.JChart().getChartModel();
		model.getDataSource().setSeriesCount(3);
		for (int i = 0; i < 3; i++)
			model.getDataSource().setDataPointCount(i, 4);
		try
		{
			model.read(new ByteArrayInputStream("<chart><plot".getBytes()));
			fail();
		}
		catch (com.f1j.util.F1Exception e)
		{
			assertEquals(3, model.getSeriesCount());
		}
		model.read(new ByteArrayInputStream(xml.toByteArray()));
		assertEquals(2, model.getSeriesCount());
	}

	/** A time scale's base of 7 days under a major unit of 1 month is read back from the chart XML. */
	@Test
	public void timeScaleUnitsOfDifferentSizesReadBack() throws Exception
	{
		ChartModel model = new SheetChartTest().addChart(new JBook()).getChartModel();
		model.setAxisScaleType((short) 0, 0, (short) 2);
		// unit codes: days 3, months 5
		model.setAxisScaleUnitAndInterval((short) 0, 0, (short) 3, 7);
		((ChartImpl) model.getChart()).m_plot.getXAxisImpl(0).getTimeScaleImpl().setMajorUnitAndInterval((short) 5, 1);
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		model.write(xml, (short) 0);
		ChartModel read = new com.f1j.swing.engine.chart.JChart().getChartModel();
		read.read(new ByteArrayInputStream(xml.toByteArray()));
		TimeScaleImpl scale = ((ChartImpl) read.getChart()).m_plot.getXAxisImpl(0).getTimeScaleImpl();
		assertEquals("3 7 5 1", scale.getBaseUnit() + " " + scale.getBaseUnitInterval() + " "
			+ scale.getMajorUnitType() + " " + scale.getMajorUnitInterval());
	}

	/** The 3-D view (rotation, elevation, distance, perspective) is read back from the chart XML. */
	@Test
	public void threeDViewReadsBack() throws Exception
	{
		ChartModel model = new SheetChartTest().addChart(new JBook()).getChartModel();
		model.set3Dimensional(true);
		ChartModel3D view = model.getChartModel3D();
		view.setRotation(40);
		view.setElevation(25);
		view.setDistance(50);
		view.setPerspective(true);
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		model.write(xml, (short) 0);
		ChartModel read = new com.f1j.swing.engine.chart.JChart().getChartModel();
		read.read(new ByteArrayInputStream(xml.toByteArray()));
		view = read.getChartModel3D();
		assertEquals("40 25 50 true", view.getRotation() + " " + view.getElevation() + " " + view.getDistance()
			+ " " + view.isPerspective());
	}

	@Test
	public void chartExportsAsImage() throws Exception
	{
		GRChart chart = new SheetChartTest().addChart(new JBook());
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		chart.getChartModel().write(xml, (short) 0);

		for (String type : new String[] { "PNG", "GIF" })
		{
			Canvas canvas = new Canvas();
			canvas.insertChartElement(-1).setByteArrayInputStream(new ByteArrayInputStream(xml.toByteArray()));
			canvas.setReturnType(type);
			// 3 by 2 inches at 96 dpi
			canvas.setSize(4320, 2880);
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(canvas.draw()));
			assertNotNull(type, image);
			assertEquals(288, image.getWidth());
			assertEquals(192, image.getHeight());
			int series = 0, labels = 0;
			for (int y = 0; y < 192; y++)
				for (int x = 0; x < 288; x++)
					if ((image.getRGB(x, y) & 0xFFFFFF) == SheetChartTest.SERIES0)
						series++;
					else if (x > 1 && x < 18 && (image.getRGB(x, y) & 0xFFFFFF) == 0)
						labels++;
			assertTrue(type + " " + series, series > 500);
			// the value axis labels (0 to 50, in the General format) left of the plot
			assertTrue(type + " " + labels, labels > 30);
		}
	}

	/** Chart data that cannot be read fails the export with the reader's error. */
	@Test
	public void unreadableChartFailsToExport() throws Exception
	{
		Canvas canvas = new Canvas();
		canvas.insertChartElement(-1).setByteArrayInputStream(new ByteArrayInputStream("<chart><plot".getBytes()));
		try
		{
			canvas.draw();
			fail();
		}
		catch (com.f1j.util.F1Exception e)
		{
		}
	}

	/** A chart exported as EMF is a chain of whole records that ends with the end-of-file record. */
	@Test
	public void chartExportsAsEmf() throws Exception
	{
		GRChart chart = new SheetChartTest().addChart(new JBook());
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		chart.getChartModel().write(xml, (short) 0);
		Canvas canvas = new Canvas();
		canvas.insertChartElement(-1).setByteArrayInputStream(new ByteArrayInputStream(xml.toByteArray()));
		canvas.setReturnType("EMF");
		canvas.setSize(4320, 2880);
		byte[] emf = canvas.draw();
		ByteBuffer b = ByteBuffer.wrap(emf).order(ByteOrder.LITTLE_ENDIAN);
		int pos = 0, type = 0;
		while (pos < emf.length)
		{
			type = b.getInt(pos);
			int size = b.getInt(pos + 4);
			assertTrue("record at " + pos + ": type " + type + " size " + size,
				type >= 1 && type <= 122 && size >= 8 && size % 4 == 0);
			pos += size;
		}
		assertEquals(emf.length, pos);
		// EMR_EOF
		assertEquals(14, type);
	}

	@Test
	public void exportedChartKeepsItsType() throws Exception
	{
		for (short type : new short[] { 1, 6 })
		{
			GRChart chart = new SheetChartTest().addChart(new JBook());
			chart.setChartType(type);
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			chart.getChartModel().write(xml, (short) 0);
			Canvas.ChartElement element = new Canvas().insertChartElement(-1);
			element.setByteArrayInputStream(new ByteArrayInputStream(xml.toByteArray()));
			// the series read before the type are drawn as the type (line, pie), not as columns
			Chart read = element.getJChart().getChartModel().getChart();
			assertEquals(type, ((SeriesImpl) read.getSeriesAPI(0)).getType());
		}
	}
}
