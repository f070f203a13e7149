package com.f1j.ss.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.query.ESortType;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoModifier;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.Source;
import com.f1j.ss.BookImpl;
import com.f1j.ss.BookModelImpl;
import com.f1j.ss.ReadParams;
import com.f1j.ss.SheetImpl;
import com.f1j.ss.WriteParams;
import com.f1j.swing.ui.ss.report.UIFactory;
import com.f1j.util.Group;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

/**
 * A report range over a JDBC query (an in-memory H2 database), defined the way the report range
 * wizard does it: the range and its query, the grouping, the template built from the chosen
 * fields, a group footer and a range footer added as the band dialog does. Running the report
 * stamps the bands with the rows; design mode gives the template back, and a second run reads
 * the rows again. Saved in the product's own format, the report comes back with its template.
 */
public class ReportRangeTest
{
	private static String[] row(BookModelImpl bm, int r) throws Exception
	{
		return new String[] { bm.getText(r, 0), bm.getText(r, 1), bm.getText(r, 2) };
	}

	private static void assertRows(BookModelImpl bm, String[][] rows) throws Exception
	{
		for (int r = 0; r < rows.length; r++)
			org.junit.Assert.assertArrayEquals("row " + r, rows[r], row(bm, r));
	}

	/**
	 * A book with the report R1 at A1 over table P of the database, grouped by REGION, with a
	 * group footer "Total" (twice the last price of the group) and a range footer "End".
	 */
	static BookModelImpl reportBook(String url) throws Exception
	{
		Statement st = DriverManager.getConnection(url).createStatement();
		st.execute("create table P(REGION varchar(10), NAME varchar(20), PRICE double)");
		st.execute("insert into P values ('East','apple',1.5),('West','pear',2.25),('East','fig',3.0)");

		BookImpl book = new BookImpl(new Group());
		book.init();
		book.onNewBook();
		BookModelImpl bm = new BookModelImpl(book);
		JDBC source = (JDBC) bm.getDataSourceCollection().factory("DB", Source.kJDBC);
		source.setDriverName("org.h2.Driver");
		source.setDatabase(url);
		JdbcQuery query = (JdbcQuery) source.getDataQueryCollection().factory("Q1");
		query.setDataHandlerType(0);
		query.setQuery("SELECT REGION, NAME, PRICE FROM P ORDER BY PRICE DESC", false);

		DataRangeCollection ranges = bm.getDataRangeCollection(0);
		DataRange range = ranges.createReportRange("R1", 0, 0, 0, 0);
		ranges.setDataQuery(range, query);
		ReportRange report = (ReportRange) range;
		GroupingModelInfoModifier grouping = report.getGroupingModelInfoModifier();
		GroupingModelInfo info = grouping.getGroupingModelInfo();
		info.clear();
		info.add("REGION", "REGION", "REGION", ESortType.Ascending);
		grouping.applyGroupingModelInfo(info);
		ReportRangeBuilder builder = new ReportRangeBuilder(book.getGroup(), report);
		builder.getFieldCollection().setMetaData(query.getMetaData(true), book.getValueFormats(0, 536870912));
		builder.getFieldCollection().addToSelectedFields("REGION");
		builder.getFieldCollection().addToSelectedFields("NAME");
		builder.getFieldCollection().addToSelectedFields("PRICE");
		builder.getFieldCollection().addToSelectedGroups("REGION");
		builder.build();
		assertEquals("=[REGION]", bm.getFormula(0, 0));

		// range header, group header, detail, group footer, range footer
		report.setBandRowCounts(new int[] { 0, 0, 1, 1, 1 });
		bm.setText(1, 1, "Total");
		bm.setFormula(1, 2, "C1*2");
		bm.setText(2, 1, "End");
		return bm;
	}

	private static final String[][] RUN = { { "East", "fig", "3" }, { "East", "apple", "1.5" }, { "", "Total", "3" },
		{ "West", "pear", "2.25" }, { "", "Total", "4.5" }, { "", "End", "" } };

	@Test
	public void groupedReportRunsDesignsAndRunsAgain() throws Exception
	{
		String url = "jdbc:h2:mem:reportRun;DB_CLOSE_DELAY=-1";
		BookModelImpl bm = reportBook(url);
		bm.setReportMode((short) 0, true);
		assertRows(bm, RUN);
		assertEquals("A1:C6", bm.getDataRangeCollection(0).find("R1").getRange().toString());

		bm.setReportMode((short) 1, false);
		assertEquals("=[NAME]", bm.getFormula(0, 1));
		assertEquals("Total", bm.getText(1, 1));
		assertEquals("the rows of the run are cleared", "", bm.getText(3, 1));

		DriverManager.getConnection(url).createStatement().execute("insert into P values ('West','kiwi',4.0)");
		bm.getDataSourceCollection().initCaching(); // the run's rows stay cached until refreshed
		bm.setReportMode((short) 0, true);
		assertRows(bm, new String[][] { RUN[0], RUN[1], RUN[2], { "West", "kiwi", "4" }, { "West", "pear", "2.25" },
			{ "", "Total", "4.5" }, RUN[5] });
		assertEquals("", bm.getText(7, 1));
	}

	@Test
	public void savedWithTheWorkbookAndReadBack() throws Exception
	{
		BookModelImpl bm = reportBook("jdbc:h2:mem:reportSaved;DB_CLOSE_DELAY=-1");
		bm.setReportMode((short) 0, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.write(out, (short) 17);

		BookImpl book = new BookImpl(new Group());
		book.init();
		book.onNewBook();
		BookModelImpl read = new BookModelImpl(book);
		read.read(new ByteArrayInputStream(out.toByteArray()));
		DataRange range = read.getDataRangeCollection(0).find("R1");
		assertTrue(range.isReportRange());
		assertRows(read, RUN);
		// an undoable edit keeps a copy of the book, which shares the fields its query read
		com.f1j.ss.UndoableEdit.getGlobalEdit(book).die();

		// the template, its fields and its grouping (sorted by region) come back too
		read.setReportMode((short) 1, false);
		assertEquals("=[PRICE]", read.getFormula(0, 2));
		assertEquals("A1:C3", range.getRange().toString());
		read.setReportMode((short) 0, true);
		assertRows(read, RUN);
	}

	/**
	 * Subtotals: a virtual reference "@REGION!C1" in the group footer sums the copies of the
	 * detail cell C1 stamped for the group, "@C1" in the range footer all of them (areas apart).
	 */
	@Test
	public void groupAndRangeFootersSumTheDetailRows() throws Exception
	{
		String url = "jdbc:h2:mem:reportSubtotals;DB_CLOSE_DELAY=-1";
		BookModelImpl bm = reportBook(url);
		bm.setFormula(1, 2, "SUM(@REGION!C1)");
		bm.setFormula(2, 2, "SUM(@C1)");
		bm.setReportMode((short) 0, true);
		assertEquals("4.5", bm.getText(2, 2));
		assertEquals("2.25", bm.getText(4, 2));
		assertEquals("6.75", bm.getText(5, 2));

		bm.setReportMode((short) 1, false);
		// saved in design mode and read back as the Designer opens a file: it shows and runs its sums
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.write(out, (short) 17);
		bm = new BookModelImpl();
		bm.initWorkbook();
		bm.read(new ByteArrayInputStream(out.toByteArray()), new ReadParams().setReadQueryCache(true));
		assertEquals("=SUM(@REGION!C1)", bm.getFormula(1, 2));
		DriverManager.getConnection(url).createStatement().execute("insert into P values ('West','kiwi',4.0)");
		bm.getDataSourceCollection().initCaching(); // the run's rows stay cached until refreshed
		bm.setReportMode((short) 0, true);
		assertEquals("4.5", bm.getText(2, 2));
		assertEquals("6.25", bm.getText(5, 2));
		assertEquals("10.75", bm.getText(6, 2));
		// copied into a book of another group and on into a new book of that group, the copy runs
		// in that group's calc engine: the source's formula list is left as it was
		BookModelImpl other = new BookModelImpl(null, new Group()), copy = new BookModelImpl(null, other.bookImpl().getGroup());
		other.initWorkbook();
		bm.copyAll(other);
		copy.initWorkbook();
		other.copyAll(copy);
		java.lang.reflect.Method count = com.f1j.calc.CalcEngine.class.getDeclaredMethod("getFormulaCount");
		count.setAccessible(true);
		Object formulas = count.invoke(bm.bookImpl().getCalcEngine());
		DriverManager.getConnection(url).createStatement().execute("insert into P values ('West','lime',0.5)");
		copy.getDataSourceCollection().initCaching();
		copy.setReportMode((short) 0, true);
		assertEquals("11.25 10.75", copy.getText(7, 2) + " " + bm.getText(6, 2));
		assertEquals(formulas, count.invoke(bm.bookImpl().getCalcEngine()));
	}

	/**
	 * Run, design and run again, each followed by an edit undone, redone and undone: saved in run
	 * mode, the second run's sums are written and read back.
	 */
	@Test
	public void secondRunWithSubtotalsSavedAndReadBack() throws Exception
	{
		BookModelImpl bm = reportBook("jdbc:h2:mem:reportRerunSaved;DB_CLOSE_DELAY=-1");
		bm.setFormula(1, 2, "SUM(@REGION!C1)");
		bm.setFormula(2, 2, "SUM(@C1)");
		for (short mode : new short[] { 0, 1, 0 })
		{
			bm.setReportMode(mode, true);
			com.f1j.ss.UndoableEdit edit = com.f1j.ss.UndoableEdit.getGlobalEdit((BookImpl) bm.getBook());
			bm.setEntry(0, 0, "");
			edit.undo();
			edit.redo();
			edit.undo();
			edit.die(); // the Designer drops its undo history before a switch (clearUndos)
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.write(out, (short) 17);
		bm = new BookModelImpl();
		bm.initWorkbook();
		bm.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("4.5 2.25 6.75", bm.getText(2, 2) + " " + bm.getText(4, 2) + " " + bm.getText(5, 2));
	}

	/**
	 * A row given to the group header grows the report range at its top instead of moving it.
	 */
	@Test
	public void groupHeaderRowGrowsTheRange() throws Exception
	{
		BookModelImpl bm = reportBook("jdbc:h2:mem:reportHeader;DB_CLOSE_DELAY=-1");
		ReportRange report = (ReportRange) bm.getDataRangeCollection(0).find("R1");
		report.setBandRowCounts(new int[] { 0, 1, 1, 1, 1 });
		assertEquals("A1:C4", report.getRange().toString());
		assertEquals("=[REGION]", bm.getFormula(1, 0));
		bm.setText(0, 1, "Head");
		bm.setReportMode((short) 0, true);
		assertRows(bm, new String[][] { { "", "Head", "" }, RUN[0], RUN[1], RUN[2], { "", "Head", "" }, RUN[3], RUN[4],
			RUN[5] });
	}

	/** A band given fewer rows keeps only those: the next band moves up against it. */
	@Test
	public void bandGivenFewerRowsShrinks() throws Exception
	{
		BookModelImpl bm = reportBook("jdbc:h2:mem:reportShrink;DB_CLOSE_DELAY=-1");
		ReportRange report = (ReportRange) bm.getDataRangeCollection(0).find("R1");
		report.setBandRowCounts(new int[] { 0, 0, 3, 1, 1 });
		report.setBandRowCounts(new int[] { 0, 0, 2, 1, 1 });
		org.junit.Assert.assertArrayEquals(new int[] { 0, 0, 2, 1, 1 }, report.getBandRowCounts());
		assertEquals("A1:C4", report.getRange().toString());
		assertEquals("Total", bm.getText(2, 1));
	}

	/**
	 * The wizard's steps on the range: grouped by region, a sum of the prices, the second
	 * (stepped) layout; the template gets group and range footers with SUBTOTAL.
	 */
	@Test
	public void wizardLayoutWritesGroupAndRangeSubtotals() throws Exception
	{
		BookModelImpl bm = reportBook("jdbc:h2:mem:reportWizard;DB_CLOSE_DELAY=-1");
		ReportRange report = (ReportRange) bm.getDataRangeCollection(0).find("R1");
		ReportRangeBuilder builder = new ReportRangeBuilder(bm.getBook().getGroup(), report);
		builder.getFieldCollection().setMetaData(report.getQuery().getMetaData(true), bm.getBook().getValueFormats(0, 536870912));
		for (String field : new String[] { "REGION", "NAME", "PRICE" })
			builder.getFieldCollection().addToSelectedFields(field);
		builder.getFieldCollection().addToSelectedGroups("REGION");
		builder.getFieldCollection().findName("PRICE").setSummaryFunction(9);
		builder.getManager().setSelectedLayout(1);
		builder.build();
		assertEquals("=SUBTOTAL(9,@REGION!C3)", bm.getFormula(3, 2));
		bm.setReportMode((short) 0, true);
		assertRows(bm, new String[][] { { "REGION", "NAME", "PRICE" }, { "East", "", "" }, { "", "fig", "3" },
			{ "", "apple", "1.5" }, { "", "", "4.5" }, { "", "", "" }, { "West", "", "" }, { "", "pear", "2.25" },
			{ "", "", "2.25" }, { "", "", "" }, { "", "", "6.75" } });
	}

	/** The Designer's commands that grow a report range: a row below the detail, a column right of B. */
	@Test
	public void growCommandsAddARowAndAColumn() throws Exception
	{
		BookModelImpl bm = reportBook("jdbc:h2:mem:reportGrow;DB_CLOSE_DELAY=-1");
		bm.setSelection(0, 1, 0, 1);
		SheetImpl sheet = (SheetImpl) bm.getBook().getSheet(0);
		UIFactory.addRemoveToDataRange((short) 98, false, bm.selection(), sheet, bm.controller());
		UIFactory.addRemoveToDataRange((short) 97, false, bm.selection(), sheet, bm.controller());
		assertEquals("A1:D4", bm.getDataRangeCollection(0).find("R1").getRange().toString());
		bm.setText(1, 1, "more");
		bm.setReportMode((short) 0, true);
		assertRows(bm, new String[][] { { "East", "fig", "" }, { "", "more", "" }, { "East", "apple", "" },
			{ "", "more", "" }, { "", "Total", "" } });
		assertEquals("3", bm.getText(4, 3));
	}

	/**
	 * The grow commands with undo on (an edit made before each, as the Designer makes it): a row
	 * put above the first template row joins the detail band, deleting the range footer's only row
	 * empties that band; undo gives the range, its bands and its fields back, redo the change, and
	 * the book runs once the edit is dropped.
	 */
	@Test
	public void growCommandsAreUndoneAndRedone() throws Exception
	{
		BookModelImpl bm = reportBook("jdbc:h2:mem:reportGrowUndo;DB_CLOSE_DELAY=-1");
		SheetImpl sheet = (SheetImpl) bm.getBook().getSheet(0);
		ReportRange report = (ReportRange) bm.getDataRangeCollection(0).find("R1");
		bm.setSelection(0, 1, 0, 1);
		com.f1j.ss.UndoableEdit edit = com.f1j.ss.UndoableEdit.getGlobalEdit((BookImpl) bm.getBook());
		UIFactory.addRemoveToDataRange((short) 82, false, bm.selection(), sheet, bm.controller());
		org.junit.Assert.assertArrayEquals(new int[] { 0, 0, 2, 1, 1 }, report.getBandRowCounts());
		edit.undo();
		assertEquals("A1:C3", report.getRange().toString());
		org.junit.Assert.assertArrayEquals(new int[] { 0, 0, 1, 1, 1 }, report.getBandRowCounts());
		assertEquals("=[REGION]", bm.getFormula(0, 0));
		edit.redo();
		assertEquals("A1:C4", report.getRange().toString());
		assertEquals("=[NAME]", bm.getFormula(1, 1));

		bm.setSelection(3, 1, 3, 1);
		UIFactory.addRemoveToDataRange((short) 2, true, bm.selection(), sheet, bm.controller());
		org.junit.Assert.assertArrayEquals(new int[] { 0, 0, 2, 1, 0 }, report.getBandRowCounts());
		edit.die(); // the Designer drops its undo history (clearUndos): the run is of this book alone
		bm.setReportMode((short) 0, true);
		assertRows(bm, new String[][] { { "", "", "" }, RUN[0], { "", "", "" }, RUN[1], { "", "Total", "3" } });
	}

	/** A grow command moves the detail cell that the footers' @ references name: they follow it. */
	@Test
	public void growCommandMovesTheSubtotalReferences() throws Exception
	{
		BookModelImpl bm = reportBook("jdbc:h2:mem:reportGrowSums;DB_CLOSE_DELAY=-1");
		bm.setFormula(1, 2, "SUM(@REGION!C1)");
		bm.setFormula(2, 2, "SUM(@C1)");
		bm.setSelection(0, 2, 0, 2);
		UIFactory.addRemoveToDataRange((short) 81, false, bm.selection(), (SheetImpl) bm.getBook().getSheet(0), bm.controller());
		assertEquals("=SUM(@D1)", bm.getFormula(2, 3));
		bm.setReportMode((short) 0, true);
		assertEquals("4.5 2.25 6.75", bm.getText(2, 3) + " " + bm.getText(4, 3) + " " + bm.getText(5, 3));
	}

	/**
	 * The banding guide's band edits and a move of the range (on its sheet, then to another) carry
	 * the footers' @ references along.
	 */
	@Test
	public void bandEditsAndRangeMoveCarryTheSubtotalReferences() throws Exception
	{
		BookModelImpl bm = reportBook("jdbc:h2:mem:reportBandSums;DB_CLOSE_DELAY=-1");
		bm.setFormula(1, 2, "SUM(@REGION!C1)");
		bm.setFormula(2, 2, "SUM(@C1)");
		ReportRange report = (ReportRange) bm.getDataRangeCollection(0).find("R1");
		report.getBandingModel().getGroup(1).insertBand(Band.EType.EHeader);
		assertEquals("=SUM(@C2)", bm.getFormula(3, 2));
		report.move(4, 1, 7, 3);
		report.getBandingModel().getGroup(1).deleteBand(Band.EType.EHeader);
		assertEquals("=SUM(@REGION!D5)", bm.getFormula(5, 3));
		bm.insertSheets(1, 1);
		assertEquals("R1", ((com.f1j.data.DataRangeImpl) report).move(bm.getBook().getSheet(1), 4, 1).getName());
		bm.setSheet(1);
		bm.setReportMode((short) 0, true);
		assertEquals("fig 4.5 2.25 6.75", bm.getText(4, 2) + " " + bm.getText(6, 3) + " " + bm.getText(8, 3) + " " + bm.getText(9, 3));
	}

	/**
	 * The report range and a data range cut and pasted on another sheet (with an undo edit made
	 * before, as the Designer makes it) go there with their cells and @ references; undo gives
	 * them back to the first sheet, redo takes them over again, and the report runs there.
	 */
	@Test
	public void rangesCutAndPastedOnAnotherSheetGoWithTheirCells() throws Exception
	{
		BookModelImpl bm = reportBook("jdbc:h2:mem:reportCutPaste;DB_CLOSE_DELAY=-1");
		bm.setFormula(1, 2, "SUM(@REGION!C1)");
		bm.setFormula(2, 2, "SUM(@C1)");
		bm.getDataRangeCollection(0).factory("D", 1, 5, 1, 7);
		bm.insertSheets(1, 1);
		com.f1j.swing.engine.ss.JBook jBook = new com.f1j.swing.engine.ss.JBook(bm.getBook(), null);
		jBook.setSheet(0);
		jBook.setSelection(0, 0, 2, 7);
		jBook.editCut();
		jBook.setSheet(1);
		jBook.setSelection(4, 1, 4, 1);
		com.f1j.ss.UndoableEdit edit = com.f1j.ss.UndoableEdit.getGlobalEdit((BookImpl) bm.getBook());
		jBook.editPaste();
		assertEquals("0 B5:D7 G6:I6", bm.getDataRangeCollection(0).getSize() + " " + bm.getDataRangeCollection(1).find("R1").getRange()
			+ " " + bm.getDataRangeCollection(1).find("D").getRange());
		edit.undo();
		assertEquals("0 A1:C3", bm.getDataRangeCollection(1).getSize() + " " + bm.getDataRangeCollection(0).find("R1").getRange());
		edit.redo();
		edit.die(); // the Designer drops its undo history (clearUndos): the run is of this book alone
		bm.setSheet(1);
		bm.setReportMode((short) 0, true);
		assertEquals("fig 4.5 2.25 6.75", bm.getText(4, 2) + " " + bm.getText(6, 3) + " " + bm.getText(8, 3) + " " + bm.getText(9, 3));
	}

	/**
	 * Grouped by region and then by name, name moved out through the banding model (with an undo
	 * edit made before, as the Designer makes it): the headers and footers swap with their @
	 * references, undo and redo give the old and the swapped template, and the run groups by name.
	 */
	@Test
	public void groupMovedOutSwapsItsBandsWithUndoAndRuns() throws Exception
	{
		BookModelImpl bm = reportBook("jdbc:h2:mem:reportMoveGroup;DB_CLOSE_DELAY=-1");
		ReportRange report = (ReportRange) bm.getDataRangeCollection(0).find("R1");
		report.getBandingModel().getGroup(1).insertGroup(
			new com.f1j.data.query.GroupingModelInfoImpl.GroupInfoImpl("NAME", "NAME", "NAME", ESortType.Ascending), GroupingModel.Group.EPosition.Inner);
		report.setBandRowCounts(new int[] { 0, 1, 1, 1, 1, 1, 1 });
		bm.setText(0, 0, "R");
		bm.setText(1, 0, "N");
		bm.setFormula(3, 2, "SUM(@NAME!C3)");
		bm.setFormula(4, 2, "SUM(@REGION!C3)");
		bm.setFormula(5, 2, "SUM(@C3)");
		com.f1j.ss.UndoableEdit edit = com.f1j.ss.UndoableEdit.getGlobalEdit((BookImpl) bm.getBook());
		report.getBandingModel().getGroup(2).move(GroupingModel.Group.EPosition.Outer);
		String swapped = "N R =SUM(@REGION!C3) =SUM(@NAME!C3) =SUM(@C3)";
		String template = bm.getText(0, 0) + " " + bm.getText(1, 0) + " " + bm.getFormula(3, 2) + " " + bm.getFormula(4, 2) + " " + bm.getFormula(5, 2);
		assertEquals(swapped, template);
		edit.undo();
		assertEquals("R =SUM(@NAME!C3)", bm.getText(0, 0) + " " + bm.getFormula(3, 2));
		edit.redo();
		assertEquals("N =SUM(@REGION!C3)", bm.getText(0, 0) + " " + bm.getFormula(3, 2));
		edit.die();
		bm.setReportMode((short) 0, true);
		assertRows(bm, new String[][] { { "N", "", "" }, { "R", "", "" }, { "East", "apple", "1.5" }, { "", "Total", "1.5" },
			{ "", "", "1.5" }, { "N", "", "" } });
		assertEquals("End 6.75", bm.getText(15, 1) + " " + bm.getText(15, 2));
	}

	/** A report file read in design mode and saved again keeps its mode, also given an empty callback name. */
	@Test
	public void reportReadAndSavedAgainKeepsItsMode() throws Exception
	{
		BookModelImpl bm = reportBook("jdbc:h2:mem:reportResaved;DB_CLOSE_DELAY=-1");
		for (int i = 0; i < 2; i++)
		{
			bm.getCallbackManager().setCallbackName("");
			bm.getCallbackManager().setDirectory("callbacks");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bm.write(out, (short) 17);
			bm = new BookModelImpl();
			bm.initWorkbook();
			bm.read(new ByteArrayInputStream(out.toByteArray()));
		}
		assertEquals(1, bm.getBook().getReportMode());
		bm.setReportMode((short) 0, true);
		assertRows(bm, RUN);
	}

	/** The links of the template keep their tips on each stamped copy, also when run a second time. */
	@Test
	public void templateLinkKeepsItsTipInTheRun() throws Exception
	{
		BookModelImpl bm = reportBook("jdbc:h2:mem:reportLinkTip;DB_CLOSE_DELAY=-1");
		SheetImpl sheet = (SheetImpl) bm.getBook().getSheet(0);
		sheet.addHyperlink(0, 1, 0, 1, "http://localhost/p", com.f1j.ss.Hyperlink.kURLAbs, "tip");
		sheet.addHyperlink(1, 1, 1, 1, "http://localhost/f", com.f1j.ss.Hyperlink.kURLAbs, "foot");
		bm.setReportMode((short) 0, true);
		bm.setReportMode((short) 1, true);
		bm.setReportMode((short) 0, true);
		assertEquals("tip", sheet.getHyperlinkToolTipText(0, 1));
		// every stamped copy of a linked cell has its link, none is left where the template stood
		assertEquals("tip foot tip foot", sheet.getHyperlinkToolTipText(1, 1) + " " + sheet.getHyperlinkToolTipText(2, 1) + " "
			+ sheet.getHyperlinkToolTipText(3, 1) + " " + sheet.getHyperlinkToolTipText(4, 1));
	}

	/** A report saved after a run with its query cache previews its rows from the cache when read. */
	@Test
	public void savedRunPreviewsFromItsCache() throws Exception
	{
		String url = "jdbc:h2:mem:reportCache;DB_CLOSE_DELAY=-1";
		BookModelImpl bm = reportBook(url);
		bm.setReportMode((short) 0, true);
		bm.setReportMode((short) 1, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.write(out, new WriteParams((short) 17).setWriteQueryCache(true));
		DriverManager.getConnection(url).createStatement().execute("delete from P");

		BookImpl book = new BookImpl(new Group());
		book.init();
		book.onNewBook();
		BookModelImpl read = new BookModelImpl(book);
		read.read(new ByteArrayInputStream(out.toByteArray()), new ReadParams().setReadQueryCache(true));
		read.setReportMode((short) 0, true);
		assertRows(read, RUN);
	}
}
