package com.f1j.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.f1j.ss.BookModel;
import com.f1j.ss.GRChart;
import com.f1j.ss.GRObject;
import com.f1j.swing.engine.ss.JBook;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * A chart added to a sheet through the book model: its series come from the linked range and
 * follow the cells, and the chart's own painter draws it (columns, lines, pies, 3-D) into an
 * image through the sheet component's device context.
 */
public class SheetChartTest
{
	// the automatic fills of the first two series
	static final int SERIES0 = 0x9999FF, SERIES1 = 0x993366;

	private JBook m_book;
	// the pixels of the first color counted in the upper half of the picture
	private int m_nUpper;

	/** Two series (columns B and C) over four categories (column A), with their names in row 1. */
	GRChart addChart(JBook book) throws Exception
	{
		m_book = book;
		BookModel model = book.getBookModel();
		model.setText(0, 1, "Alpha");
		model.setText(0, 2, "Beta");
		for (int r = 1; r <= 4; r++)
		{
			model.setText(r, 0, "c" + r);
			model.setNumber(r, 1, r * 10);
			model.setNumber(r, 2, 50 - r * 5);
		}
		GRChart chart = (GRChart) model.addObject(GRObject.eChart, 6, 20, 0, 6);
		chart.setLinkRange("Sheet1!$A$1:$C$5", false);
		return chart;
	}

	/** The number of pixels of each color of the chart painted at 400 by 300. */
	int[] paint(GRChart chart, int... colors)
	{
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 400, 300);
		com.f1j.paint.DC dc = ((com.f1j.swing.common.Adapter) m_book.getAdapter()).getDC(g);
		chart.getFcChartImpl().draw((com.f1j.drawing.DC) dc, 400, 300);
		int[] counts = new int[colors.length];
		m_nUpper = 0;
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 400; x++)
				for (int i = 0; i < colors.length; i++)
					if ((image.getRGB(x, y) & 0xFFFFFF) == colors[i])
					{
						counts[i]++;
						if (i == 0 && y < 150)
							m_nUpper++;
					}
		return counts;
	}

	@Test
	public void chartFromRangeFollowsCellsAndPaints() throws Exception
	{
		GRChart chart = addChart(new JBook());
		ChartModel model = chart.getChartModel();
		assertEquals(2, model.getSeriesCount());
		assertEquals("Sheet1!$C$1", chart.getSeriesName(1));
		assertEquals("Sheet1!$C$2:$C$5", chart.getSeriesYValueFormula(1));
		Chart c = model.getChart();
		assertEquals("Beta", ((SeriesImpl) c.getSeriesAPI(1)).valueToBuffer(new com.f1j.util.FormatBuffer()).toString());
		assertEquals(40.0, c.getDataPointAPI(0, 3).getYValue(), 0);

		int[] before = paint(chart, SERIES0, SERIES1);
		assertTrue(before[0] > 1000 && before[1] > 1000);
		m_book.getBookModel().setNumber(1, 1, 45);
		assertEquals(45.0, c.getDataPointAPI(0, 0).getYValue(), 0);
		// the first column got taller; the other series' columns are as they were
		int[] after = paint(chart, SERIES0, SERIES1);
		assertTrue(after[0] > before[0]);
		assertEquals(before[1], after[1]);
		// the cells moved and the move undone: the chart reads them where they are back, and redone
		com.f1j.ss.UndoableEdit edit = com.f1j.ss.UndoableEdit.getGlobalEdit((com.f1j.ss.BookImpl) m_book.getBook());
		m_book.getBookModel().moveRange(0, 0, 4, 2, 9, 5);
		edit.undo();
		assertEquals("Sheet1!$A$1:$C$5", chart.getLinkRange());
		assertEquals(45.0, c.getDataPointAPI(0, 0).getYValue(), 0);
		edit.redo();
		assertEquals("Sheet1!$F$10:$H$14", chart.getLinkRange());
		// a row inserted above the chart moves it down one row, and undo puts it back
		edit = com.f1j.ss.UndoableEdit.getGlobalEdit((com.f1j.ss.BookImpl) m_book.getBook());
		m_book.getBookModel().insertRange(2, 0, 2, 255, (short) 3);
		assertEquals(7.0, chart.getPos().getTop(), 0);
		edit.undo();
		assertEquals(6.0, chart.getPos().getTop(), 0);
		edit.redo();
		assertEquals(7.0, chart.getPos().getTop(), 0);
		// a series reading a name reads the book's own name after an Undo: it follows a row
		// inserted in it, and reads back as that name
		m_book.getBookModel().setDefinedName("Vals", "Sheet1!$G$12:$G$15");
		m_book.getBookModel().setDefinedName("Cats", "Sheet1!$F$12:$F$15");
		chart.setSeriesYValueFormula(0, "Vals");
		chart.setCategoryFormula("Cats");
		edit = com.f1j.ss.UndoableEdit.getGlobalEdit((com.f1j.ss.BookImpl) m_book.getBook());
		m_book.getBookModel().setNumber(12, 6, 0);
		edit.undo();
		m_book.getBookModel().insertRange(13, 0, 13, 255, (short) 3);
		assertEquals(40.0, c.getDataPointAPI(0, 4).getYValue(), 0);
		BookModel back = ChartFileTest.roundTrip(m_book.getBookModel(), (short) 17);
		assertEquals(chart.getSeriesYValueFormula(0), ((GRChart) back.getFirstObject()).getSeriesYValueFormula(0));
		// and with its labels' number format, so that it saves as .xls
		assertTrue(((ChartImpl) ((GRChart) back.getFirstObject()).getChartModel().getChart()).m_label.m_valueFormat != null);
		ChartFileTest.roundTrip(back, (short) 11);
		// a sheet inserted before the chart's (with a sheet after it), undone and redone: the chart and a
		// rectangle stay their sheet's
		GRObject rect = m_book.getBookModel().addObject(GRObject.eRectangle, 22, 24, 1, 3);
		m_book.getBookModel().insertSheets(1, 1);
		edit = com.f1j.ss.UndoableEdit.getGlobalEdit((com.f1j.ss.BookImpl) m_book.getBook());
		m_book.getBookModel().insertSheets(0, 1);
		edit.undo();
		assertSame(rect, chart.getNextObject());
		edit.redo();
		assertSame(m_book.getBook().getSheet(1), com.f1j.ss.SheetImpl.fromDrawingClient(rect.getShapeImpl().m_dg.getClient()));
	}

	@Test
	public void changingTheTypeKeepsTheSeriesAndCategories() throws Exception
	{
		GRChart chart = addChart(new JBook());
		ChartImpl c = (ChartImpl) chart.getChartModel().getChart();
		short[] types = { 1, 6, 4, 0 };
		for (short type : types)
		{
			chart.setChartType(type);
			int[] counts = paint(chart, SERIES0, SERIES1);
			// lines are drawn by their markers only, the other types fill both series
			assertTrue("type " + type, type == 1 ? counts[0] < 200 : counts[0] > 1000 && counts[1] > 1000);
			// Alpha (10 to 40): columns stand on the bottom, bars (c1 at the bottom) reach right
			if (type == 0 || type == 4)
				assertTrue("type " + type, type == 0 ? m_nUpper < counts[0] / 2 : m_nUpper > counts[0] / 2);
			assertEquals(1, c.m_plot.getPlotGroups(false).getSize());
			assertEquals(4, c.getCategoryDisplayValueCount());
			assertEquals(type, chart.getChartType());
		}
		chart.getChartModel().set3Dimensional(true);
		int[] counts = paint(chart, SERIES0, SERIES1);
		assertTrue(counts[0] > 1000 && counts[1] > 1000);
	}

	@Test
	public void pieSliceOfANegativeValueTakesItsSize() throws Exception
	{
		// a slice of -20 takes the room of one of 20, in 2-D and in 3-D, so the pie stays whole
		GRChart chart = addChart(new JBook());
		chart.setChartType((short) 6);
		for (boolean b3D : new boolean[] { false, true })
		{
			chart.getChartModel().set3Dimensional(b3D);
			m_book.getBookModel().setNumber(2, 1, 20);
			int white = paint(chart, 0xFFFFFF)[0];
			m_book.getBookModel().setNumber(2, 1, -20);
			assertEquals("3-D " + b3D, white, paint(chart, 0xFFFFFF)[0]);
		}
	}

	@Test
	public void chartFromTheWizardsFinishChangesType() throws Exception
	{
		GRChart chart = addChart(new JBook());
		ChartModel model = chart.getChartModel();
		model.getSeriesCount();
		new com.f1j.swing.ui.chart.wizard.WizardInfo(model, model.cloneWithModelSource()).finish();
		model.setChartType((short) 1);
		// lines are drawn by their markers only
		assertTrue(paint(chart, SERIES0, SERIES1)[0] < 200);
		model.setChartType((short) 6);
		int[] counts = paint(chart, SERIES0, SERIES1);
		assertTrue(counts[0] > 1000 && counts[1] > 1000);
	}

	@Test
	public void stackedColumnsStandOnTheSeriesBelow() throws Exception
	{
		GRChart chart = addChart(new JBook());
		ChartImpl c = (ChartImpl) chart.getChartModel().getChart();
		c.m_plot.setStacked(true);
		PlotValue top = ((SeriesImpl) c.getSeriesAPI(1)).getPlotValues(true).getValue(3);
		// c4: Alpha 40, Beta 30 on top of it
		assertEquals(40.0, top.getExtraValue(), 0);
		assertEquals(70.0, top.getYValue(), 0);
		c.m_plot.setPercent(true);
		top = ((SeriesImpl) c.getSeriesAPI(1)).getPlotValues(true).getValue(3);
		assertEquals(40.0 * 100 / 70, top.getExtraValue(), 1e-9);
		assertEquals(100.0, top.getYValue(), 1e-9);
	}

	/** A 3-D pyramid column narrows from its base up to its value. */
	@Test
	public void pyramidColumnNarrowsToItsValue() throws Exception
	{
		GRChart chart = addChart(new JBook());
		chart.getChartModel().set3Dimensional(true);
		chart.getChartModel().set3DSeriesTopRatio(0, 1);
		Painter painter = new Painter((ChartImpl) chart.getChartModel().getChart());
		painter.setSize(400, 300);
		painter.draw(((com.f1j.swing.common.Adapter) m_book.getAdapter()).getDC(
			new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics()));
		com.f1j.paint.Polygon front = painter.getPlotInfo().getSeriesInfo(0).getImageMapPolygon(3);
		Integer[] byY = { 0, 1, 2, 3 };
		java.util.Arrays.sort(byY, (a, b) -> front.ypoints[a] - front.ypoints[b]);
		// the front face's two corners at the value lie closer together than the two at the base
		assertTrue(Math.abs(front.xpoints[byY[0]] - front.xpoints[byY[1]])
			< Math.abs(front.xpoints[byY[2]] - front.xpoints[byY[3]]));
	}

	/** A moved label of the bar of a bar of pie chart gets its leader line from the bar at once. */
	@Test
	public void movedBarOfPieLabelHasItsLeaderLine() throws Exception
	{
		GRChart chart = addChart(new JBook());
		chart.setChartType((short) 10);
		ChartImpl c = (ChartImpl) chart.getChartModel().getChart();
		c.m_plot.getPrimaryPlotGroupImpl().setBOPPOPTypeBar(true);
		chart.getChartModel().setDataLabelLinesVisible(true);
		SeriesImpl series = (SeriesImpl) c.getSeriesAPI(0);
		series.m_dataLabel.getStyleImpl().m_sType = 1;
		for (int i = 0; i < 4; i++)
		{
			Location location = series.getDataPointImpl(i).m_dataLabel.createLabelImpl().getLocation();
			location.setAutoLocation(false);
			location.setOffset(0, 300);
		}
		Painter painter = new Painter(c);
		painter.setSize(400, 300);
		painter.draw(((com.f1j.swing.common.Adapter) m_book.getAdapter()).getDC(
			new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics()));
		PieDataLabelInfo label = ((PieBopPopSeriesInfo) painter.getPlotInfo().getSeriesInfo(0))
			.getExtraSeriesInfo().getPiePointLabelInfo(0);
		// the line runs from the bar's right edge to the label's left side
		assertEquals(label.x, label.m_polyline.xpoints[1]);
	}
}
