package com.f1j.ss.pivot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.f1j.ss.BookImpl;
import com.f1j.ss.BookModelImpl;
import com.f1j.ss.ReadParams;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.WriteParams;
import com.f1j.util.CharBuffer;
import com.f1j.util.Group;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Pivot ranges over a sheet range, through the API the wizard and dialogs use: the definition the
 * model gets from the selection, fields laid out in the areas, the sums written to the sheet,
 * refresh, a field's function and grouping, and the range saved with the workbook and read back.
 */
public class PivotRangeTest
{
	private static BookModelImpl newBook()
	{
		BookImpl book = new BookImpl(new Group());
		book.getLock();
		try
		{
			book.init();
			book.onNewBook();
		}
		finally
		{
			book.releaseLock();
		}
		return new BookModelImpl(book);
	}

	/** Region, Item, Sales in A1:C6. */
	private static BookModelImpl salesBook() throws Exception
	{
		BookModelImpl bm = newBook();
		String[] head = { "Region", "Item", "Sales" };
		String[][] rows = { { "East", "A" }, { "West", "A" }, { "East", "B" }, { "West", "B" }, { "East", "A" } };
		double[] sales = { 10, 20, 5, 7, 1 };
		for (int c = 0; c < 3; c++)
			bm.setText(0, c, head[c]);
		for (int r = 0; r < rows.length; r++)
		{
			bm.setText(r + 1, 0, rows[r][0]);
			bm.setText(r + 1, 1, rows[r][1]);
			bm.setNumber(r + 1, 2, sales[r]);
		}
		return bm;
	}

	/** A pivot range over the selection A1:(lastRow, lastCol), placed at row, col of sheet 0. */
	private static PivotRange pivot(BookModelImpl bm, int lastRow, int lastCol, int row, int col) throws Exception
	{
		bm.setSelection(0, 0, lastRow, lastCol);
		PivotRangeModel model = bm.getPivotRangeModel();
		PivotRangeDef def = model.getPivotRangeDef();
		def.setLocationType(PivotRangeDef.ELocationType.eExistingSheet);
		def.setLocation(bm.getBook().getSheet(0), row, col);
		return model.applyPivotRangeDef(def);
	}

	private static void add(PivotRange pr, PivotRange.EArea area, String field) throws Exception
	{
		pr.getArea(area).addField(pr.getField(field));
	}

	private static PivotRange salesPivot(BookModelImpl bm) throws Exception
	{
		PivotRange pr = pivot(bm, 5, 2, 8, 0);
		add(pr, PivotRange.EArea.row, "Region");
		add(pr, PivotRange.EArea.column, "Item");
		add(pr, PivotRange.EArea.data, "Sales");
		return pr;
	}

	private static void setFunction(PivotRange pr, String name, BaseFieldSettings.EFunctionType function) throws Exception
	{
		Field sum = pr.getDataField().getSummary(0);
		SummaryFieldSettings settings = sum.getSummaryFieldSettings();
		settings.setName(name);
		settings.setFunction(function);
		sum.setSummaryFieldSettings(settings);
	}

	/** The values of rows 10 to 12 (East, West, totals), columns B to D (A, B, total). */
	private static void assertBody(BookModelImpl bm, double[][] expected) throws Exception
	{
		for (int r = 0; r < 3; r++)
			for (int c = 0; c < 3; c++)
				assertEquals("row " + (10 + r) + " col " + (1 + c), expected[r][c], bm.getNumber(10 + r, 1 + c), 1e-9);
	}

	@Test
	public void sumsOfARangeByRowAndColumn() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		assertEquals("A9:D13", PivotRangeImpl.fromAPI(pr).getBounds().toString());
		assertEquals("Region", bm.getText(9, 0));
		assertEquals("East", bm.getText(10, 0));
		assertEquals("B", bm.getText(9, 2));
		assertBody(bm, new double[][] { { 11, 5, 16 }, { 20, 7, 27 }, { 31, 12, 43 } });
		// an item moved through the API is laid out at once
		pr.getField("Item").getItem("B").setPosition(0);
		assertEquals("B", bm.getText(9, 1));
		assertEquals(5, bm.getNumber(10, 1), 0);
	}

	@Test
	public void hidingAnOuterColumnLabelHidesItsItem() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = pivot(bm, 5, 2, 8, 0);
		add(pr, PivotRange.EArea.column, "Region");
		add(pr, PivotRange.EArea.column, "Item");
		add(pr, PivotRange.EArea.data, "Sales");
		// East, in the first column field's label row under the buttons
		bm.setSelection(9, 1, 9, 1);
		bm.getPivotRangeModel().getSelectedRange().hide();
		assertEquals("West", bm.getText(9, 1));
		assertEquals("B", bm.getText(10, 2));
	}

	@Test
	public void refreshReadsTheChangedSource() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		bm.setNumber(1, 2, 100);
		bm.getPivotRangeModel().refresh(pr);
		assertBody(bm, new double[][] { { 101, 5, 106 }, { 20, 7, 27 }, { 121, 12, 133 } });
		// a renamed heading: its field leaves the range, the rest shows the source's sums
		bm.setText(0, 0, "Area");
		bm.getPivotRangeModel().refresh(pr);
		assertEquals(121, bm.getNumber(10, 1), 0);
		assertEquals(133, bm.getNumber(10, 3), 0);
		add(pr, PivotRange.EArea.row, "Area");
		assertBody(bm, new double[][] { { 101, 5, 106 }, { 20, 7, 27 }, { 121, 12, 133 } });
	}

	@Test
	public void failedRefreshLeavesTheCacheToBeRefreshed() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		CacheImpl cache = PivotRangeImpl.fromAPI(pr).getCache();
		double date = cache.getLastRefreshDate();
		// the producer fails after the first record
		cache.start(new CharBuffer[] { new CharBuffer("Region"), new CharBuffer("Item"), new CharBuffer("Sales") }, null);
		cache.startRow();
		cache.putText(0, new CharBuffer("East"));
		cache.putText(1, new CharBuffer("A"));
		cache.putDouble(2, 10);
		cache.done(false);
		assertEquals(true, cache.needsRefreshed());
		assertEquals(date, cache.getLastRefreshDate(), 0);
		assertEquals(2, cache.getField(1).getNumItems());
		bm.getPivotRangeModel().refresh(pr);
		assertEquals(false, cache.needsRefreshed());
		assertBody(bm, new double[][] { { 11, 5, 16 }, { 20, 7, 27 }, { 31, 12, 43 } });
	}

	@Test
	public void twoColumnsWithOneHeadingAreTwoFields() throws Exception
	{
		BookModelImpl bm = salesBook();
		bm.setText(0, 3, "Sales");
		for (int r = 1; r <= 5; r++)
			bm.setNumber(r, 3, r);
		PivotRange pr = pivot(bm, 5, 3, 8, 0);
		add(pr, PivotRange.EArea.row, "Region");
		pr.getArea(PivotRange.EArea.data).addField(pr.getField(3));
		// the second Sales column's sums, East 1 + 3 + 5 and West 2 + 4 (both columns made one field)
		assertEquals(9, bm.getNumber(10, 1), 0);
		assertEquals(6, bm.getNumber(11, 1), 0);
		assertEquals(15, bm.getNumber(12, 1), 0);
	}

	@Test
	public void topItemsOfAField() throws Exception
	{
		BookModelImpl bm = salesBook();
		Field region = salesPivot(bm).getField("Region");
		FieldSettings settings = region.getFieldSettings();
		settings.setAutoShowEnabled(true);
		settings.setAutoShowingTopItems(true);
		settings.setNumAutoShowItems(1);
		region.setFieldSettings(settings);
		// West (27) beats East (16): its row and the totals are left
		assertEquals("West", bm.getText(10, 0));
		assertBody(bm, new double[][] { { 20, 7, 27 }, { 20, 7, 27 }, { 0, 0, 0 } });
	}

	@Test
	public void hidingAnItemOrItsDetailRedrawsTheRange() throws Exception
	{
		BookModelImpl bm = salesBook();
		salesPivot(bm).getField("Item").getItem("B").setVisible(false);
		// only column A is left, and its totals: the old total column is cleared
		assertEquals(11, bm.getNumber(10, 2), 0);
		assertEquals(31, bm.getNumber(12, 2), 0);
		assertEquals("", bm.getText(10, 3));

		bm = salesBook();
		PivotRange pr = pivot(bm, 5, 2, 8, 0);
		add(pr, PivotRange.EArea.row, "Region");
		add(pr, PivotRange.EArea.row, "Item");
		add(pr, PivotRange.EArea.data, "Sales");
		pr.getField("Region").getItem("East").setShowDetail(false);
		// East is one line of its total; West's items follow
		assertEquals(16, bm.getNumber(10, 2), 0);
		assertEquals("West", bm.getText(11, 0));
		assertEquals(20, bm.getNumber(11, 2), 0);
	}

	@Test
	public void calculatedItemAndField() throws Exception
	{
		BookModelImpl bm = salesBook();
		salesPivot(bm).getField("Item").addCalculatedItem("AB", "A+B");
		// East: A 11 + B 5, West: 20 + 7; the totals take the calculated item in too
		assertEquals("AB", bm.getText(9, 3));
		assertEquals(16, bm.getNumber(10, 3), 0);
		assertEquals(27, bm.getNumber(11, 3), 0);
		assertEquals(86, bm.getNumber(12, 4), 0);

		bm = salesBook();
		PivotRange pr = pivot(bm, 5, 2, 8, 0);
		add(pr, PivotRange.EArea.row, "Region");
		pr.getArea(PivotRange.EArea.data).addField(pr.addCalculatedField("Half", "Sales/2"));
		assertEquals(8, bm.getNumber(10, 1), 0);
		assertEquals(21.5, bm.getNumber(12, 1), 0);
		// saved and read back, a refresh works the field out again
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.write(out, (short) 11);
		BookModelImpl read = newBook();
		read.read(new ByteArrayInputStream(out.toByteArray()));
		read.setNumber(1, 2, 20);
		read.getPivotRangeModel().refresh(((SheetImpl) read.getBook().getSheet(0)).getPivotRangeImpl(0).getAPI());
		assertEquals(13, read.getNumber(10, 1), 0);
	}

	@Test
	public void calculatedItemNamingAnItemOfItsField() throws Exception
	{
		BookModelImpl bm = salesBook();
		// Item[A], an item named with its field, was refused
		salesPivot(bm).getField("Item").addCalculatedItem("AB", "Item[A]+B");
		assertEquals(16, bm.getNumber(10, 3), 0);
		assertEquals(27, bm.getNumber(11, 3), 0);
	}

	@Test
	public void calculatedFieldOnACalculatedItem() throws Exception
	{
		// Region, Item, Qty, Sales: East A 10 6, East B 14 10, West A 4 8, West B 6 3
		BookModelImpl bm = newBook();
		String[] head = { "Region", "Item", "Qty", "Sales" };
		String[][] rows = { { "East", "A" }, { "East", "B" }, { "West", "A" }, { "West", "B" } };
		double[][] values = { { 10, 6 }, { 14, 10 }, { 4, 8 }, { 6, 3 } };
		for (int c = 0; c < 4; c++)
			bm.setText(0, c, head[c]);
		for (int r = 0; r < rows.length; r++)
		{
			bm.setText(r + 1, 0, rows[r][0]);
			bm.setText(r + 1, 1, rows[r][1]);
			bm.setNumber(r + 1, 2, values[r][0]);
			bm.setNumber(r + 1, 3, values[r][1]);
		}
		PivotRange pr = pivot(bm, 4, 3, 8, 0);
		add(pr, PivotRange.EArea.row, "Region");
		add(pr, PivotRange.EArea.column, "Item");
		add(pr, PivotRange.EArea.data, "Sales");
		pr.getArea(PivotRange.EArea.data).addField(pr.addCalculatedField("Price", "Sales/Qty"));
		pr.getField("Item").addCalculatedItem("AB", "A+B");
		// East's Price of AB is 16/24, and its total takes AB's Sales and Qty alike: 32/48
		assertEquals("AB", bm.getText(9, 4));
		assertEquals(16 / 24.0, bm.getNumber(12, 4), 1e-9);
		assertEquals(32 / 48.0, bm.getNumber(12, 5), 1e-9);
	}

	@Test
	public void calculatedItemAndFieldDeleted() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		pr.getArea(PivotRange.EArea.data).addField(pr.addCalculatedField("Half", "Sales/2"));
		pr.getField("Item").addCalculatedItem("AB", "A+B");
		pr.getField("Item").deleteCalculatedItem("AB");
		pr.deleteCalculatedField("Half");
		// the range is laid out as before either was added
		assertEquals("A9:D13", PivotRangeImpl.fromAPI(pr).getBounds().toString());
		assertBody(bm, new double[][] { { 11, 5, 16 }, { 20, 7, 27 }, { 31, 12, 43 } });
		assertEquals(0, pr.getFormulaCount());
		// a calculated item added afterwards: East's Two is 2 * 11, its total 11 + 5 + 22
		pr.getField("Item").addCalculatedItem("Two", "A*2");
		assertEquals(22, bm.getNumber(10, 3), 0);
		assertEquals(38, bm.getNumber(10, 4), 0);

		// a field another one names: the other shows an error, and the book is saved and read back
		pr.getArea(PivotRange.EArea.data).addField(pr.addCalculatedField("Half", "Sales/2"));
		pr.getArea(PivotRange.EArea.data).addField(pr.addCalculatedField("Twice", "Half*2"));
		pr.deleteCalculatedField("Half");
		assertEquals(com.f1j.util.Value.eError, bm.getType(12, 2));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.write(out, (short) 11);
		newBook().read(new ByteArrayInputStream(out.toByteArray()));
	}

	@Test
	public void calculatedItemsNamingEachOtherShowAnError() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		pr.getField("Item").addCalculatedItem("X", "A+1");
		pr.getField("Item").addCalculatedItem("Y", "X+B");
		// X made to name Y: East's X and Y are #REF! (the layout recursed without end)
		pr.getField("Item").getItem("X").setFormula("=Y+A");
		bm.getPivotRangeModel().refresh(pr);
		com.f1j.util.Value value = new com.f1j.util.Value();
		for (int c = 3; c <= 4; c++)
		{
			((SheetImpl) bm.getBook().getSheet(0)).getValue(10, c, value);
			assertEquals(4, value.getError());
		}
		assertEquals(11, bm.getNumber(10, 1), 0);
	}

	@Test
	public void listFormulasListsCalculatedFieldsAndItems() throws Exception
	{
		PivotRange pr = salesPivot(salesBook());
		pr.addCalculatedField("Half", "Sales/2");
		pr.getField("Item").addCalculatedItem("AB", "A+B");
		// a refused item puts the range back from its copy: AB's formula still reads
		try
		{
			pr.getField("Item").addCalculatedItem("Bad", "A+");
			fail();
		}
		catch (com.f1j.ss.InvalidArgumentException e)
		{
		}
		com.f1j.ss.Sheet sheet = pr.listFormulas();
		assertEquals("Half", sheet.getText(2, 1));
		assertEquals("=Sales/2", sheet.getText(2, 2));
		assertEquals("AB", sheet.getText(6, 1));
		assertEquals("='A'+'B'", sheet.getText(6, 2));
	}

	@Test
	public void calculatedItemGivenAFormulaThatDoesNotParseRefusesIt() throws Exception
	{
		PivotRange pr = salesPivot(salesBook());
		pr.getField("Item").addCalculatedItem("AB", "A+B");
		// refused as a new item's is (it was dropped, the old formula kept in silence)
		try
		{
			pr.getField("Item").getItem("AB").setFormula("=A+");
			fail();
		}
		catch (com.f1j.ss.InvalidArgumentException e)
		{
		}
	}

	@Test
	public void grandTotalsCanBeLeftOut() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		PivotRangeDef def = pr.getDefinition();
		PivotRangeOptions options = def.getOptions();
		options.setWantRowGrandTotal(false);
		options.setWantColumnGrandTotal(false);
		def.setOptions(options);
		pr = pr.applyDefinition(def);
		assertEquals(false, pr.getDefinition().getOptions().wantRowGrandTotal());
		// East and West by A and B only: the total row and column are gone from the sheet
		assertEquals("A9:C12", PivotRangeImpl.fromAPI(pr).getBounds().toString());
		assertEquals(7, bm.getNumber(11, 2), 0);
		assertEquals("", bm.getText(12, 1));
		assertEquals("", bm.getText(10, 3));

		// another source list, the first three rows: West sold no B there
		def = pr.getDefinition();
		def.getDataSourceInfo().setList(bm.getBook().getSheet(0), 0, 0, 3, 2);
		pr = pr.applyDefinition(def);
		assertEquals(10, bm.getNumber(10, 1), 0);
		assertEquals("", bm.getText(11, 2));
	}

	@Test
	public void functionAndNumberGroupingOfAField() throws Exception
	{
		BookModelImpl bm = salesBook();
		setFunction(salesPivot(bm), "Count of Sales", BaseFieldSettings.EFunctionType.eCount);
		assertBody(bm, new double[][] { { 2, 1, 3 }, { 1, 1, 2 }, { 3, 2, 5 } });

		// Qty grouped by tens in a range of its own at F1; the range gets shorter
		BookModelImpl book = newBook();
		double[] qty = { 3, 12, 7, 25, 14, 1 };
		book.setText(0, 0, "Qty");
		book.setText(0, 1, "Sales");
		for (int r = 0; r < qty.length; r++)
		{
			book.setNumber(r + 1, 0, qty[r]);
			book.setNumber(r + 1, 1, r + 1);
		}
		PivotRange grouped = pivot(book, 6, 1, 0, 5);
		add(grouped, PivotRange.EArea.row, "Qty");
		add(grouped, PivotRange.EArea.data, "Sales");
		Field field = grouped.getField("Qty");
		FieldGroupDef def = field.createFieldGroupDef();
		def.setIncrement(10);
		field.applyFieldGroupDef(def);
		assertEquals("the group dialog gets the grouping back", 10, field.getFieldGroupDef().getIncrement(), 0);
		String[] labels = { "1-10", "11-20", "21-30", "" };
		double[] sums = { 1 + 3 + 6, 2 + 5, 4, 21 };
		for (int i = 0; i < labels.length; i++)
		{
			assertEquals(labels[i], book.getText(2 + i, 5));
			assertEquals(sums[i], book.getNumber(2 + i, 6), 1e-9);
		}
		assertEquals("the rows the range left are cleared", "", book.getText(6, 6));

		// the grouping is saved and read back: after a refresh the 3 (Sales 1) is a 23
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.write(out, (short) 11);
		BookModelImpl read = newBook();
		read.read(new ByteArrayInputStream(out.toByteArray()));
		read.setNumber(1, 0, 23);
		PivotRange back = ((SheetImpl) read.getBook().getSheet(0)).getPivotRangeImpl(0).getAPI();
		assertEquals(10, back.getField("Qty").getFieldGroupDef().getIncrement(), 0);
		read.getPivotRangeModel().refresh(back);
		sums = new double[] { 3 + 6, 2 + 5, 1 + 4, 21 };
		for (int i = 0; i < labels.length; i++)
		{
			assertEquals(labels[i], read.getText(2 + i, 5));
			assertEquals(sums[i], read.getNumber(2 + i, 6), 1e-9);
		}
		// the 12 (Sales 2) made a 0, below the start by less than a step: the groups start at 0
		read.setNumber(2, 0, 0);
		read.getPivotRangeModel().refresh(back);
		labels = new String[] { "0-9", "10-19", "20-29", "" };
		sums = new double[] { 2 + 3 + 6, 5, 1 + 4, 21 };
		for (int i = 0; i < labels.length; i++)
		{
			assertEquals(labels[i], read.getText(2 + i, 5));
			assertEquals(sums[i], read.getNumber(2 + i, 6), 1e-9);
		}

		// an increment of 0 is refused (it made labels without end)
		def = back.getField("Qty").createFieldGroupDef();
		def.setIncrement(0);
		try
		{
			back.getField("Qty").applyFieldGroupDef(def);
			fail();
		}
		catch (DataConflictException e)
		{
		}
	}

	@Test
	public void minimumOfAFieldHoldingAZero() throws Exception
	{
		BookModelImpl bm = salesBook();
		bm.setNumber(1, 2, 0);
		setFunction(salesPivot(bm), "Min of Sales", BaseFieldSettings.EFunctionType.eMin);
		// East's A is 0, then 1: the 0 stays the minimum (a measure the field lacked was read)
		assertBody(bm, new double[][] { { 0, 5, 0 }, { 20, 7, 7 }, { 0, 5, 0 } });
	}

	@Test
	public void groupingSelectedItemsMakesAGroupField() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		// East and West (A11:A12) grouped: a field Region2 holding the group goes before Region
		bm.setSelection(10, 0, 11, 0);
		bm.getPivotRangeModel().getSelectedRange().group(pr.getField("Region"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.write(out, (short) 11);
		BookModelImpl read = newBook();
		read.read(new ByteArrayInputStream(out.toByteArray()));
		for (BookModelImpl b : new BookModelImpl[] { bm, read })
		{
			assertEquals("Region2", b.getText(9, 0));
			assertEquals("West", b.getText(11, 1));
			assertEquals(27, b.getNumber(11, 4), 0);
		}
		// Ungroup on the Region title (B10) takes Region2 with it; a refresh follows
		PivotRange back = ((SheetImpl) read.getBook().getSheet(0)).getPivotRangeImpl(0).getAPI();
		read.setSelection(9, 1, 9, 1);
		read.getPivotRangeModel().getSelectedRange().ungroup(back.getField("Region"));
		read.getPivotRangeModel().refresh(back);
		assertEquals("Region", read.getText(9, 0));
		assertEquals(27, read.getNumber(11, 3), 0);
		// a refresh gives a new source item (West B 7 made South) its own Region2 item
		bm.setText(4, 0, "South");
		bm.getPivotRangeModel().refresh(pr);
		assertEquals("South", bm.getText(10, 0));
		assertEquals(7, bm.getNumber(10, 4), 0);
		// Ungroup drops Region2: a Field List row left over for it is out of range, which the
		// list's renderer ignores
		int count = pr.getFieldCount();
		pr.getField("Region2").ungroup();
		assertEquals(count - 1, pr.getFieldCount());
		try
		{
			pr.getField(count - 1);
			fail();
		}
		catch (IndexOutOfBoundsException expected)
		{
		}
	}

	@Test
	public void refusedGroupingLeavesTheGroupsToARefresh() throws Exception
	{
		BookModelImpl book = newBook();
		double[] qty = { 3, 12, 7, 25, 14, 1 };
		book.setText(0, 0, "Qty");
		book.setText(0, 1, "Sales");
		for (int r = 0; r < qty.length; r++)
		{
			book.setNumber(r + 1, 0, qty[r]);
			book.setNumber(r + 1, 1, r + 1);
		}
		PivotRange pr = pivot(book, 6, 1, 0, 5);
		add(pr, PivotRange.EArea.row, "Qty");
		add(pr, PivotRange.EArea.data, "Sales");
		FieldGroupDef def = pr.getField("Qty").createFieldGroupDef();
		def.setIncrement(10);
		pr.getField("Qty").applyFieldGroupDef(def);
		Field field = pr.getField("Qty");
		def = field.createFieldGroupDef();
		def.setIncrement(0);
		try
		{
			field.applyFieldGroupDef(def);
			fail();
		}
		catch (DataConflictException e)
		{
		}
		assertEquals(true, field.isGrouped());

		// the refused change is undone: the 3 (Sales 1) made a 23 and refreshed lands in 21-30
		book.setNumber(1, 0, 23);
		book.getPivotRangeModel().refresh(pr);
		String[] labels = { "1-10", "11-20", "21-30", "" };
		double[] sums = { 3 + 6, 2 + 5, 1 + 4, 21 };
		for (int i = 0; i < labels.length; i++)
		{
			assertEquals(labels[i], book.getText(2 + i, 5));
			assertEquals(sums[i], book.getNumber(2 + i, 6), 1e-9);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.write(out, (short) 11);
		newBook().read(new ByteArrayInputStream(out.toByteArray()));
		// the field taken before the refused change ungroups: the smallest Qty comes first
		field.ungroup();
		assertEquals(1, book.getNumber(2, 5), 0);
	}

	@Test
	public void datesGroupedByQuarter() throws Exception
	{
		// Sales 1, 2, 4, 8 on 2010-01-01, 2010-02-11, 2010-05-01 and 2010-10-01
		BookModelImpl book = newBook();
		book.setText(0, 0, "Sales");
		book.setText(0, 1, "Date");
		double[] dates = { 40179, 40220, 40299, 40452 };
		for (int r = 0; r < dates.length; r++)
		{
			book.setNumber(r + 1, 0, 1 << r);
			book.setNumber(r + 1, 1, dates[r]);
		}
		com.f1j.ss.CellFormat format = book.getCellFormat(1, 1, 4, 1);
		format.number().setCustomFormat("yyyy-mm-dd");
		book.setCellFormat(format, 1, 1, 4, 1);
		PivotRange pr = pivot(book, 4, 1, 0, 5);
		add(pr, PivotRange.EArea.row, "Date");
		add(pr, PivotRange.EArea.data, "Sales");
		Field field = pr.getField("Date");
		FieldGroupDef def = field.createFieldGroupDef();
		assertEquals(true, def.isDateTypeEnabled(FieldGroupDef.EDateType.eMonths));
		def.setDateTypeEnabled(FieldGroupDef.EDateType.eMonths, false);
		def.setDateTypeEnabled(FieldGroupDef.EDateType.eQuarters, true);
		field.applyFieldGroupDef(def);
		// quarters 1, 2 and 4, then the total
		double[] sums = { 3, 4, 8, 15 };
		for (int i = 0; i < sums.length; i++)
			assertEquals(sums[i], book.getNumber(2 + i, 6), 0);

		// saved and read back, the 2010-10-01 (Sales 8) made a 2011-02-01 and refreshed
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.write(out, (short) 11);
		BookModelImpl read = newBook();
		read.read(new ByteArrayInputStream(out.toByteArray()));
		read.setNumber(4, 1, 40575);
		PivotRange back = ((SheetImpl) read.getBook().getSheet(0)).getPivotRangeImpl(0).getAPI();
		read.getPivotRangeModel().refresh(back);
		sums = new double[] { 1 + 2 + 8, 4, 15 };
		for (int i = 0; i < sums.length; i++)
			assertEquals(sums[i], read.getNumber(2 + i, 6), 0);
		// by quarters and years: the years go before the quarters
		def = back.getField("Date").createFieldGroupDef();
		def.setDateTypeEnabled(FieldGroupDef.EDateType.eYears, true);
		back.getField("Date").applyFieldGroupDef(def);
		assertEquals("2011", read.getText(4, 5));
		sums = new double[] { 3, 4, 8, 15 };
		for (int i = 0; i < sums.length; i++)
			assertEquals(sums[i], read.getNumber(2 + i, 7), 0);
		// ungrouped, the years go too: the dates and their sums are back in two columns
		back.getField("Date").ungroup();
		assertEquals(1, back.getArea(PivotRange.EArea.row).getFieldCount());
		assertEquals(1, read.getNumber(2, 6), 0);
	}

	@Test
	public void autoFormatFormatsTheRangeAndIsSaved() throws Exception
	{
		BookModelImpl bm = salesBook();
		salesPivot(bm).setAutoFormat(PivotRange.EAutoFormat.eTable1);
		// Table1's item headers are bold on a solid fill, its grand total row bold, the data plain
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.write(out, (short) 11);
		BookModelImpl read = newBook();
		read.read(new ByteArrayInputStream(out.toByteArray()));
		for (BookModelImpl book : new BookModelImpl[] { bm, read })
		{
			assertEquals(true, book.getCellFormat(9, 1, 9, 1).font().isBold());
			assertEquals(1, book.getCellFormat(9, 1, 9, 1).getPattern());
			assertEquals(true, book.getCellFormat(12, 1, 12, 1).font().isBold());
			assertEquals(false, book.getCellFormat(11, 1, 11, 1).font().isBold());
		}
	}

	@Test
	public void savedWithTheWorkbookAndReadBack() throws Exception
	{
		BookModelImpl bm = salesBook();
		setFunction(salesPivot(bm), "Average of Sales", BaseFieldSettings.EFunctionType.eAverage);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.write(out, (short) 11);
		BookModelImpl read = newBook();
		read.read(new ByteArrayInputStream(out.toByteArray()));
		SheetImpl sheet = (SheetImpl) read.getBook().getSheet(0);
		assertEquals(1, sheet.getPivotRangeCount());
		PivotRangeImpl back = sheet.getPivotRangeImpl(0);
		assertEquals("A9:D13", back.getBounds().toString());
		assertEquals("Region", back.getAPI().getArea(PivotRange.EArea.row).getField(0).getName());
		assertEquals("Item", back.getAPI().getArea(PivotRange.EArea.column).getField(0).getName());
		Field backSum = back.getAPI().getDataField().getSummary(0);
		assertEquals("Average of Sales", backSum.getName());
		assertEquals(BaseFieldSettings.EFunctionType.eAverage, backSum.getSummaryFieldSettings().getFunction());
		assertBody(read, new double[][] { { 5.5, 5, 16 / 3.0 }, { 20, 7, 13.5 }, { 31 / 3.0, 6, 43 / 5.0 } });
		// the range read answers a query of the selection before a refresh
		read.setSelection(10, 0, 10, 0);
		read.getPivotRangeModel().getActiveField();

		// the source reference is read back too: a refresh reads the changed sheet
		read.setNumber(2, 2, 1000);
		read.getPivotRangeModel().refresh(back.getAPI());
		assertEquals(503.5, read.getNumber(11, 3), 1e-9);

		// with an open password the cache stream is read back too
		out = new ByteArrayOutputStream();
		bm.write(out, new WriteParams((short) 11).setOpenPassword("secret"));
		read = newBook();
		read.read(new ByteArrayInputStream(out.toByteArray()), new ReadParams("secret"));
		read.getPivotRangeModel().refresh(((SheetImpl) read.getBook().getSheet(0)).getPivotRangeImpl(0).getAPI());
		assertBody(read, new double[][] { { 5.5, 5, 16 / 3.0 }, { 20, 7, 13.5 }, { 31 / 3.0, 6, 43 / 5.0 } });
	}

	@Test
	public void pageFieldFiltersTheRangeAndIsSavedWithItsItem() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = pivot(bm, 5, 2, 8, 0);
		assertEquals("PivotTable1", pr.getName());
		add(pr, PivotRange.EArea.page, "Item");
		add(pr, PivotRange.EArea.row, "Region");
		add(pr, PivotRange.EArea.data, "Sales");
		pr.getField("Item").setPage("B");
		// the page field goes above the range, with a blank row between
		assertEquals("Item", bm.getText(6, 0));
		assertEquals("B", bm.getText(6, 1));
		assertEquals("Region", bm.getText(9, 0));
		assertEquals(5, bm.getNumber(10, 1), 0);
		assertEquals(7, bm.getNumber(11, 1), 0);
		assertEquals(12, bm.getNumber(12, 1), 0);
		assertEquals("PivotTable2", pivot(bm, 5, 2, 8, 6).getName());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.write(out, (short) 11);
		BookModelImpl read = newBook();
		read.read(new ByteArrayInputStream(out.toByteArray()));
		PivotRange back = ((SheetImpl) read.getBook().getSheet(0)).getPivotRangeImpl(0).getAPI();
		assertEquals("B", back.getField("Item").getPage().getName());
		read.setNumber(3, 2, 50);
		read.getPivotRangeModel().refresh(back);
		assertEquals(50, read.getNumber(10, 1), 0);

		// the hidden page field leaves no cells above the range
		back.getField("Item").hide();
		assertEquals("", read.getText(6, 0));
		assertEquals("", read.getText(6, 1));
		assertEquals(61, read.getNumber(10, 1), 0);
	}

	@Test
	public void pageFieldAddedIsUndoneAndRedone() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		com.f1j.ss.UndoableEdit edit = com.f1j.ss.UndoableEdit.getGlobalEdit((BookImpl) bm.getBook());
		add(pr, PivotRange.EArea.page, "Region");
		// redo puts the page field back with an anchor of the book's own range (it threw)
		for (int i = 0; i < 2; i++)
		{
			edit.undo();
			assertEquals("East", bm.getText(10, 0));
			edit.redo();
			assertEquals("Region", bm.getText(6, 0));
		}
		pr.getField("Region").setPage("East");
		assertEquals(11, bm.getNumber(10, 1), 0);
		assertEquals(16, bm.getNumber(10, 3), 0);
	}

	@Test
	public void pageFieldWithNoRoomAboveTheRangeStaysOffTheSheet() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = pivot(bm, 5, 2, 1, 5);
		add(pr, PivotRange.EArea.row, "Region");
		add(pr, PivotRange.EArea.data, "Sales");
		// F2 leaves no room for the page field rows: the page field still filters (it threw)
		add(pr, PivotRange.EArea.page, "Item");
		pr.getField("Item").setPage("A");
		assertEquals(11, bm.getNumber(3, 6), 0);
		// written with no drop-down (it threw) and read back; moved down, the page field shows
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.write(out, (short) 11);
		BookModelImpl read = newBook();
		read.read(new ByteArrayInputStream(out.toByteArray()));
		PivotRange back = ((SheetImpl) read.getBook().getSheet(0)).getPivotRangeImpl(0).getAPI();
		PivotRangeDef def = back.getDefinition();
		def.setLocation(read.getBook().getSheet(0), 11, 5);
		back.applyDefinition(def);
		assertEquals("Item", read.getText(9, 5));
		assertEquals(11, read.getNumber(13, 6), 0);
		// at F3 two page fields have no room either: a value put above the range stays at a relayout (it was cleared)
		BookModelImpl two = salesBook();
		PivotRange pr2 = pivot(two, 5, 2, 2, 5);
		add(pr2, PivotRange.EArea.page, "Region");
		add(pr2, PivotRange.EArea.page, "Item");
		two.setText(0, 5, "mine");
		add(pr2, PivotRange.EArea.data, "Sales");
		assertEquals("mine", two.getText(0, 5));
	}

	@Test
	public void groupedItemsAreWrittenAsXlsAfterAnUndo() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		bm.setSelection(10, 0, 11, 0);
		bm.getPivotRangeModel().getSelectedRange().group(pr.getField("Region"));
		// the undo copies the grouped book back; the copy is written (it threw) and read back
		com.f1j.ss.UndoableEdit edit = com.f1j.ss.UndoableEdit.getGlobalEdit((BookImpl) bm.getBook());
		add(pr, PivotRange.EArea.page, "Item");
		edit.undo();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.write(out, (short) 11);
		BookModelImpl read = newBook();
		read.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("Region2", read.getText(9, 0));
		assertEquals(27, read.getNumber(11, 4), 0);
	}

	@Test
	public void cellsHoldingValuesAreOverwrittenOnlyWhenAllowed() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		bm.setText(13, 0, "note");
		final boolean[] allow = { false };
		bm.getBook().getPivotGroup().addDecisionListener(new DecisionListener() {
			public boolean onPageItemRename(String oldName, String newName) { return true; }
			public boolean onPivotRangeTooLarge() { return true; }
			public boolean onValueOverwrite() { return allow[0]; }
		});
		// Item moved to the rows makes the range longer, over A14: refused, the range stays as it was
		try
		{
			add(pr, PivotRange.EArea.row, "Item");
			fail();
		}
		catch (DataConflictException e)
		{
		}
		assertEquals("note", bm.getText(13, 0));
		assertEquals("A9:D13", PivotRangeImpl.fromAPI(pr).getBounds().toString());
		assertBody(bm, new double[][] { { 11, 5, 16 }, { 20, 7, 27 }, { 31, 12, 43 } });
		allow[0] = true;
		add(pr, PivotRange.EArea.row, "Item");
		assertEquals("A9:C17", PivotRangeImpl.fromAPI(pr).getBounds().toString());
		assertEquals("West", bm.getText(13, 0));

		// moved a row up over its own cells: nothing asked, its old last row (the totals) cleared
		allow[0] = false;
		PivotRangeDef def = pr.getDefinition();
		def.setLocation(bm.getBook().getSheet(0), 7, 0);
		pr = pr.applyDefinition(def);
		assertEquals("A8:C16", PivotRangeImpl.fromAPI(pr).getBounds().toString());
		assertEquals(43, bm.getNumber(15, 2), 0);
		assertEquals("", bm.getText(16, 0) + bm.getText(16, 2));
		// a value in the new place is asked about: refused, the range stays where it was
		bm.setText(6, 0, "note");
		def.setLocation(bm.getBook().getSheet(0), 6, 0);
		try
		{
			pr.applyDefinition(def);
			fail();
		}
		catch (DataConflictException e)
		{
		}
		assertEquals("A8:C16", PivotRangeImpl.fromAPI(pr).getBounds().toString());
		assertEquals(43, bm.getNumber(15, 2), 0);
		assertEquals("note", bm.getText(6, 0));
	}

	/** Decision listener answering allow[0] to 'overwrite values?', counting the questions in asked[0]. */
	private static void answer(BookModelImpl bm, final boolean[] allow, final int[] asked)
	{
		bm.getBook().getPivotGroup().addDecisionListener(new DecisionListener() {
			public boolean onPageItemRename(String oldName, String newName) { return true; }
			public boolean onPivotRangeTooLarge() { return true; }
			public boolean onValueOverwrite() { asked[0]++; return allow[0]; }
		});
	}

	@Test
	public void rangeMovedToAnotherSheetClearsItsPageFieldRows() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		add(pr, PivotRange.EArea.page, "Item");
		assertEquals("Item", bm.getText(6, 0));
		bm.insertSheets(1, 1);
		PivotRangeDef def = pr.getDefinition();
		def.setLocation(bm.getBook().getSheet(1), 20, 0);
		pr = pr.applyDefinition(def);
		bm.setSheet(0);
		assertEquals("", bm.getText(6, 0) + bm.getText(6, 1) + bm.getText(12, 1));
		// and back: the page field's anchors put on the sheet with no drawing went too (a snapshot threw)
		def = pr.getDefinition();
		def.setLocation(bm.getBook().getSheet(0), 8, 0);
		pr.applyDefinition(def);
		com.f1j.ss.UndoableEdit.getGlobalEdit((BookImpl) bm.getBook());
		assertEquals(43, bm.getNumber(12, 1), 0);
		bm.setSheet(1);
		assertEquals("", bm.getText(18, 0) + bm.getText(24, 1));
	}

	@Test
	public void rangeGivenAnotherListAsksOnlyAboutOthersValuesAndLeavesItsOldPlace() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		bm.setText(6, 0, "North");
		bm.setText(6, 1, "A");
		bm.setNumber(6, 2, 3);
		bm.setText(7, 3, "note");
		int[] asked = { 0 };
		answer(bm, new boolean[] { false }, asked);
		// the list with North, placed a row up: the note is asked about (refused, nothing changes)
		PivotRangeDef def = pr.getDefinition();
		def.getDataSourceInfo().setList(bm.getBook().getSheet(0), 0, 0, 6, 2);
		def.setLocation(bm.getBook().getSheet(0), 7, 0);
		try
		{
			pr.applyDefinition(def);
			fail();
		}
		catch (DataConflictException e)
		{
		}
		assertEquals("note", bm.getText(7, 3));
		assertBody(bm, new double[][] { { 11, 5, 16 }, { 20, 7, 27 }, { 31, 12, 43 } });
		// placed at A21: its old cells are cleared, none of them asked about
		pr = ((SheetImpl) bm.getBook().getSheet(0)).getPivotRangeImpl(0).getAPI();
		def = pr.getDefinition();
		def.getDataSourceInfo().setList(bm.getBook().getSheet(0), 0, 0, 6, 2);
		def.setLocation(bm.getBook().getSheet(0), 20, 0);
		pr = pr.applyDefinition(def);
		assertEquals(1, asked[0]);
		assertEquals(46, bm.getNumber(25, 3), 0);
		assertEquals("", bm.getText(9, 0) + bm.getText(12, 3));
	}

	@Test
	public void rangeMovedToAnotherSheetAfterARefusedMoveIsUndoneAndRedone() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		add(pr, PivotRange.EArea.page, "Item");
		bm.insertSheets(1, 1);
		bm.setSheet(1);
		bm.setText(20, 1, "note");
		answer(bm, new boolean[] { false }, new int[1]);
		PivotRangeDef def = pr.getDefinition();
		def.setLocation(bm.getBook().getSheet(1), 20, 0);
		try
		{
			pr.applyDefinition(def);
			fail();
		}
		catch (DataConflictException e)
		{
		}
		pr = ((SheetImpl) bm.getBook().getSheet(0)).getPivotRangeImpl(0).getAPI();
		def = pr.getDefinition();
		def.setLocation(bm.getBook().getSheet(1), 25, 0);
		com.f1j.ss.UndoableEdit edit = com.f1j.ss.UndoableEdit.getGlobalEdit((BookImpl) bm.getBook());
		pr.applyDefinition(def);
		// the undo's snapshot of the book took the refused range's page field anchor left on the sheet (it threw)
		edit.undo();
		bm.setSheet(0);
		assertEquals(43, bm.getNumber(12, 1), 0);
		// each sheet shows the drop-downs of the range it holds (Region's and Item's), none left behind
		assertEquals("2 0", shapes(bm, 0) + " " + shapes(bm, 1));
		edit.redo();
		assertEquals("", bm.getText(12, 1));
		bm.setSheet(1);
		assertEquals(43, bm.getNumber(29, 1), 0);
		assertEquals("0 2", shapes(bm, 0) + " " + shapes(bm, 1));
	}

	@Test
	public void aListOnAnotherSheetIsReadThereAfterASheetInsertedOrDeletedIsUndone() throws Exception
	{
		// the range at A9 of the first sheet, the list A1:C6 on Sheet1, the second, a sheet after it
		BookModelImpl bm = salesBook();
		bm.insertSheets(0, 1);
		bm.insertSheets(2, 1);
		PivotRangeDef def = bm.getPivotRangeModel().getPivotRangeDef();
		def.getDataSourceInfo().setList(bm.getBook().getSheet(1), 0, 0, 5, 2);
		def.setLocationType(PivotRangeDef.ELocationType.eExistingSheet);
		def.setLocation(bm.getBook().getSheet(0), 8, 0);
		PivotRange pr = bm.getPivotRangeModel().applyPivotRangeDef(def);
		add(pr, PivotRange.EArea.row, "Region");
		add(pr, PivotRange.EArea.column, "Item");
		add(pr, PivotRange.EArea.data, "Sales");
		// a sheet inserted first, or the range's sheet deleted, then undone: the list is Sheet1's
		// again (it was the sheet after it: Refresh emptied the range, or was refused)
		com.f1j.ss.UndoableEdit edit;
		for (int step = 0; step < 2; step++)
		{
			edit = com.f1j.ss.UndoableEdit.getGlobalEdit((BookImpl) bm.getBook());
			if (step == 0)
				bm.insertSheets(0, 1);
			else
				bm.deleteSheets(0, 1);
			edit.undo();
			pr = ((SheetImpl) bm.getBook().getSheet(0)).getPivotRangeImpl(0).getAPI();
			assertEquals("Sheet1!$A$1:$C$6", pr.getDefinition().getDataSourceInfo().getListString());
			bm.getPivotRangeModel().refresh(pr);
			bm.setSheet(0);
			assertBody(bm, new double[][] { { 11, 5, 16 }, { 20, 7, 27 }, { 31, 12, 43 } });
			// its two drop-downs, once (the deleted sheet's came back with the drawing and were put on again)
			assertEquals(2, shapes(bm, 0));
		}
		// the list's sheet deleted, undone, refreshed and redone: Refresh is refused, as after the
		// delete (it read the sheet after it and emptied the range)
		edit = com.f1j.ss.UndoableEdit.getGlobalEdit((BookImpl) bm.getBook());
		bm.deleteSheets(1, 1);
		// the list reads no sheet right after the delete, as after a recalc (it read Sheet3)
		assertEquals("$A$1:$C$6", ((SheetImpl) bm.getBook().getSheet(0)).getPivotRangeImpl(0).getAPI().getDefinition().getDataSourceInfo().getListString());
		edit.undo();
		bm.getPivotRangeModel().refresh(((SheetImpl) bm.getBook().getSheet(0)).getPivotRangeImpl(0).getAPI());
		edit.redo();
		bm.recalc();
		try
		{
			bm.getPivotRangeModel().refresh(((SheetImpl) bm.getBook().getSheet(0)).getPivotRangeImpl(0).getAPI());
			fail();
		}
		catch (com.f1j.ss.InvalidDataException e)
		{
		}
		assertBody(bm, new double[][] { { 11, 5, 16 }, { 20, 7, 27 }, { 31, 12, 43 } });
	}

	private static int shapes(BookModelImpl bm, int sheet) throws Exception
	{
		SheetImpl s = (SheetImpl) bm.getBook().getSheet(sheet);
		return s.hasDrawing() ? s.getDrawingImpl().getShapeCount() : 0;
	}

	@Test
	public void pageItemTypedIntoItsCellFiltersTheRange() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = pivot(bm, 5, 2, 8, 0);
		add(pr, PivotRange.EArea.page, "Region");
		add(pr, PivotRange.EArea.column, "Item");
		add(pr, PivotRange.EArea.data, "Sales");
		bm.setEntry(6, 1, "West");
		assertEquals(27, bm.getNumber(10, 3), 0);
		// a book read back takes a typed page item too
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.write(out, (short) 11);
		BookModelImpl read = newBook();
		read.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(27, read.getNumber(10, 3), 0);
		read.setEntry(6, 1, "East");
		assertEquals("East", read.getText(6, 1));
		assertEquals(11, read.getNumber(10, 1), 0);
		assertEquals(16, read.getNumber(10, 3), 0);
	}

	@Test
	public void anItemTypedIntoItsCellIsRenamedAndADataCellRefusesTyping() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		bm.setEntry(10, 0, "Zone");
		bm.setEntry(12, 0, "All");
		bm.getPivotRangeModel().refresh(pr);
		assertEquals("Zone All", bm.getText(10, 0) + " " + bm.getText(12, 0));
		try
		{
			bm.setEntry(10, 3, "1");
			fail();
		}
		catch (DataConflictException e)
		{
		}
		assertEquals(16, bm.getNumber(10, 3), 0);
	}

	@Test
	public void calculatedItemInARangeWithNoRowFields() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = pivot(bm, 5, 2, 8, 0);
		add(pr, PivotRange.EArea.column, "Item");
		add(pr, PivotRange.EArea.data, "Sales");
		pr.getField("Item").addCalculatedItem("AB", "A+B");
		// A 31, B 12, AB 43 on the one line; the total takes AB in as with row fields
		assertEquals(43, bm.getNumber(10, 3), 0);
		assertEquals(86, bm.getNumber(10, 4), 0);
	}

	@Test
	public void fieldMovedToThePageLeavesNoLabelWithAnAutoFormat() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		pr.setAutoFormat(PivotRange.EAutoFormat.eTable1);
		add(pr, PivotRange.EArea.page, "Region");
		assertEquals("", bm.getText(9, 0));
	}

	@Test
	public void rangeShrunkToItsDataLeavesNoLabel() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		pr.getField("Item").hide();
		pr.getField("Region").hide();
		// as in a new range of the data alone, nothing is left above the total (Region stayed)
		assertEquals("A9:B11", PivotRangeImpl.fromAPI(pr).getBounds().toString());
		assertEquals("", bm.getText(9, 0));
		assertEquals(43, bm.getNumber(10, 1), 0);
	}

	@Test
	public void autoFormatSetOnARangeLeavesNoColumnFieldButton() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		assertEquals("Item", bm.getText(8, 1));
		pr.setAutoFormat(PivotRange.EAutoFormat.eTable1);
		assertEquals("", bm.getText(8, 1));
	}

	@Test
	public void rowsAndColumnsInsertedOrDeletedMoveTheRangeAndItsSource() throws Exception
	{
		BookModelImpl bm = salesBook();
		PivotRange pr = salesPivot(bm);
		com.f1j.ss.UndoableEdit edit = com.f1j.ss.UndoableEdit.getGlobalEdit((BookImpl) bm.getBook());
		// a row inserted in the list moves the range down and takes the new record in (the range
		// stayed at A9, its old total row left at A14, and the last record, East A 1, dropped out)
		bm.insertRange(3, 0, 3, 2, SheetImpl.kShiftRows);
		bm.setText(3, 0, "East");
		bm.setText(3, 1, "A");
		bm.setNumber(3, 2, 100);
		bm.getPivotRangeModel().refresh(pr);
		assertEquals("A10:D14", PivotRangeImpl.fromAPI(pr).getBounds().toString());
		assertEquals(111, bm.getNumber(11, 1), 0);
		assertEquals(143, bm.getNumber(13, 3), 0);
		// undone, the list is A1:C6 again (it stayed A1:C7, taking a blank record in), redone A1:C7
		edit.undo();
		bm.getPivotRangeModel().refresh(pr);
		assertBody(bm, new double[][] { { 11, 5, 16 }, { 20, 7, 27 }, { 31, 12, 43 } });
		edit.redo();
		// the last record deleted shrinks the list to A1:C6 (it ended on the blank row 7) and moves
		// the range up
		bm.deleteRange(6, 0, 6, 2, SheetImpl.kShiftRows);
		bm.getPivotRangeModel().refresh(pr);
		assertBody(bm, new double[][] { { 110, 5, 115 }, { 20, 7, 27 }, { 130, 12, 142 } });
		// saved and read back, a column inserted before the list moves both right
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.write(out, (short) 11);
		BookModelImpl read = newBook();
		read.read(new ByteArrayInputStream(out.toByteArray()));
		read.insertRange(0, 0, 0, 0, SheetImpl.kShiftCols);
		PivotRange back = ((SheetImpl) read.getBook().getSheet(0)).getPivotRangeImpl(0).getAPI();
		read.getPivotRangeModel().refresh(back);
		assertEquals("B9:E13", PivotRangeImpl.fromAPI(back).getBounds().toString());
		assertEquals(142, read.getNumber(12, 4), 0);
		// cells beside the list cut and pasted on another sheet leave the list where it is (it went
		// to the other sheet); the list cut goes with its cells
		com.f1j.swing.engine.ss.JBook view = new com.f1j.swing.engine.ss.JBook(read.getBook(), null);
		view.insertSheets(1, 1);
		for (String cut : new String[] { "G1:G2", "B1:D6" })
		{
			view.setSheet(0);
			view.setSelection(cut);
			view.editCut();
			view.setSheet(1);
			view.setSelection(4, 4, 4, 4);
			view.editPaste();
			read.getPivotRangeModel().refresh(back);
			view.setSheet(0);
			assertEquals(142, view.getNumber(12, 4), 0);
		}
		// the whole range cut and pasted moves with its cells (it stayed at B9, where a Refresh laid
		// it out again beside the moved copy); undone it is back at B9
		edit = com.f1j.ss.UndoableEdit.getGlobalEdit((BookImpl) read.getBook());
		view.setSelection(PivotRangeImpl.fromAPI(back).getBounds().toString());
		view.editCut();
		view.setSelection(19, 6, 19, 6);
		view.editPaste();
		read.getPivotRangeModel().refresh(back);
		assertEquals("G20:J24", PivotRangeImpl.fromAPI(back).getBounds().toString());
		assertEquals(142, view.getNumber(23, 9), 0);
		assertEquals("", view.getText(12, 4));
		edit.undo();
		assertEquals("B9:E13", PivotRangeImpl.fromAPI(back).getBounds().toString());
	}
}
