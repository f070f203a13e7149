package com.f1j.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.f1j.data.handler.Handler;
import com.f1j.data.jdbc.AcCallableStatement;
import com.f1j.data.jdbc.QueryField;
import com.f1j.data.jdbc.QueryFilter;
import com.f1j.data.jdbc.QueryState;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.ESortType;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoModifier;
import com.f1j.data.query.JdbcQuery;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.SortingModelInfo;
import com.f1j.data.query.StoredProcedureParser;
import com.f1j.data.source.File;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.Source;
import com.f1j.data.source.WrappedConnection;
import com.f1j.ss.BookImpl;
import com.f1j.ss.BookModelImpl;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.util.Locale;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Data queries filling a sheet: a JDBC query (plain and with a parameter) against an in-memory
 * H2 database and an XML file transformed into rows, refreshed as the preview mode does it.
 */
public class DataQueryTest
{
	private static final String URL = "jdbc:h2:mem:dataquerytest";

	private Connection m_db;
	private BookModelImpl m_model;

	@Before
	public void setUp() throws Exception
	{
		m_db = DriverManager.getConnection(URL + ";DB_CLOSE_DELAY=-1");
		m_db.createStatement().execute("CREATE TABLE P(ID INT, NAME VARCHAR(20), PRICE DOUBLE)");
		m_db.createStatement().execute("INSERT INTO P VALUES (1, 'apple', 1.5), (2, 'pear', 2.25), (3, 'fig', 3)");
		m_model = newModel();
	}

	private static BookModelImpl newModel()
	{
		BookImpl book = new BookImpl(new Group(Locale.US));
		book.init();
		book.onNewBook();
		return new BookModelImpl(book);
	}

	@After
	public void tearDown() throws Exception
	{
		m_db.createStatement().execute("DROP ALL OBJECTS");
		m_db.close();
	}

	/** A JDBC source with one query (SQL given), feeding a data range at B2. */
	private JdbcQuery query(String sql) throws Exception
	{
		JDBC source = (JDBC) m_model.getDataSourceCollection().factory("DB", Source.kJDBC);
		source.setDriverName("org.h2.Driver");
		source.setDatabase(URL);
		JdbcQuery query = (JdbcQuery) source.getDataQueryCollection().factory("Q1");
		query.setDataHandlerType(Handler.kDatabase);
		query.setQuery(sql, false);
		DataRangeCollection ranges = m_model.getDataRangeCollection(0);
		ranges.setDataQuery(ranges.factory("R1", 1, 1, 1, 1), query);
		return query;
	}

	private String row(int row) throws Exception
	{
		return m_model.getText(row, 1) + "|" + m_model.getText(row, 2) + "|" + m_model.getText(row, 3);
	}

	@Test
	public void jdbcQueryFillsRangeInPreview() throws Exception
	{
		query("SELECT ID, NAME, PRICE FROM P ORDER BY ID");
		m_model.setReportMode((short) 0, false);
		assertEquals("1|apple|1.5", row(1));
		assertEquals("3|fig|3", row(3));
		assertEquals(2.25, m_model.getNumber(2, 3), 0);
		assertEquals("", m_model.getText(4, 1));
	}

	@Test
	public void jdbcResultSetHoldsTheQueryRows() throws Exception
	{
		ResultSet rs = query("SELECT NAME FROM P ORDER BY ID").getJDBCResultSet();
		assertTrue(rs.next());
		assertEquals("apple", rs.getString(1));
	}

	@Test
	public void refreshReplacesRowsAndSizesRange() throws Exception
	{
		JdbcQuery query = query("SELECT NAME FROM P ORDER BY ID");
		m_model.setText(2, 1, "below");
		m_model.setReportMode((short) 0, false);
		DataRange range = m_model.getDataRangeCollection(0).find("R1");
		assertEquals("B2:B4", range.getRange().toString());
		assertEquals("fig", m_model.getText(3, 1));
		assertEquals("below", m_model.getText(4, 1));
		query.setQuery("SELECT NAME FROM P WHERE ID = 3", false);
		m_model.getDataSourceCollection().getDataSourceCollectionImpl().refresh();
		assertEquals("B2", range.getRange().toString());
		assertEquals("fig", m_model.getText(1, 1));
		assertEquals("below", m_model.getText(2, 1));
		assertEquals("", m_model.getText(3, 1));
		// no rows: the one row left is emptied
		query.setQuery("SELECT NAME FROM P WHERE ID = 0", false);
		m_model.getDataSourceCollection().getDataSourceCollectionImpl().refresh();
		assertEquals("", m_model.getText(1, 1));
		assertEquals("below", m_model.getText(2, 1));
	}

	/**
	 * DataRange.move to another sheet (in design mode): the cells, their link and the range go to
	 * the destination under the range's name, the source is cleared, and a refresh fills the range
	 * at its new place.
	 */
	@Test
	public void rangeMovedToAnotherSheetTakesItsCellsLinkAndQuery() throws Exception
	{
		query("SELECT ID, NAME FROM P ORDER BY ID");
		m_model.insertSheets(1, 1);
		m_model.setSheet(0);
		m_model.setText(1, 1, "id");
		m_model.getBook().getSheet(0).addHyperlink(1, 1, 1, 1, "http://example.com/", 0, null);
		DataRange moved = ((DataRangeImpl) m_model.getDataRangeCollection(0).find("R1")).move(m_model.getBook().getSheet(1), 0, 3);
		assertEquals("R1 D1", moved.getName() + " " + moved.getRange());
		assertSame(moved, m_model.getDataRangeCollection(1).find("R1"));
		assertNull(m_model.getDataRangeCollection(0).find("R1"));
		assertEquals("|id", m_model.getText(0, 1, 1) + "|" + m_model.getText(1, 0, 3));
		assertEquals(0, m_model.getBook().getSheet(0).getHyperlinks().length);
		assertEquals("http://example.com/", m_model.getBook().getSheet(1).getHyperlinks()[0].getLinkString());
		m_model.setReportMode((short) 0, false);
		assertEquals("D1:E3", moved.getRange().toString());
		assertEquals("3|fig|", m_model.getText(1, 2, 3) + "|" + m_model.getText(1, 2, 4) + "|" + m_model.getText(0, 3, 1));
	}

	@Test
	public void parameterValueIsBoundNotSpliced() throws Exception
	{
		JdbcQuery query = query("SELECT ID, NAME, PRICE FROM P WHERE NAME = :who OR PRICE > :minPrice ORDER BY ID");
		query.setAndConvertParameters(new ArrayList());
		assertEquals(2, query.getParameterCollection().getInputParameterCount());
		m_model.getReportParameterCollection().findParameter("who").setValue("x' OR '1'='1");
		m_model.getReportParameterCollection().findParameter("minPrice").setValue("2");
		m_model.getDataSourceCollection().getDataSourceCollectionImpl().refresh();
		assertEquals("2|pear|2.25", row(1));
		assertEquals("3|fig|3", row(2));
		assertEquals("", m_model.getText(3, 1));
		// a copy of the book runs its query with its own parameter values
		BookModelImpl copy = newModel();
		m_model.copyAll(copy);
		copy.getReportParameterCollection().findParameter("minPrice").setValue("2.5");
		m_model.getReportParameterCollection().findParameter("minPrice").setValue("0");
		copy.getDataSourceCollection().getDataSourceCollectionImpl().refresh();
		assertEquals("3|", copy.getText(1, 1) + "|" + copy.getText(2, 1));
	}

	/** The query builder writes a date typed after an operator in a date column's filter as a JDBC date. */
	@Test
	public void builtQueryDateFilterBecomesJdbcDate() throws Exception
	{
		m_db.createStatement().execute("CREATE VIEW PD AS SELECT NAME, DATE '2020-01-02' AS D FROM P");
		QueryState state = query("SELECT 1").getQueryState();
		state.setSchema(null, "PUBLIC");
		QueryField date = new QueryField(state, 0, state.getColumn("PD.D").getIdentifier(), null, 0, false, ESortType.None);
		state.setField(new QueryField(state, 0, state.getColumn("PD.NAME").getIdentifier(), null, 0, true, ESortType.None), 0);
		state.setField(date, 0);
		state.addFilter(date, QueryFilter.kLiteral, "= 1/2/2020", 0, (short) 0);
		String sql = state.generateSQL();
		assertTrue(sql, sql.endsWith(".PD.D= {d '2020-01-02'})"));
	}

	@Test
	public void dateParameterFromAnAfternoonTimeKeepsItsDay() throws Exception
	{
		com.f1j.ss.report.ReportParameter date = m_model.getReportParameterCollection().factory("d", (short) 4, "=45000.75");
		// the same day at midnight (DateTime.numberToMillis keeps the clock's milliseconds)
		assertEquals(com.f1j.util.DateTime.numberToMillis(45000), date.getDate().getTime(), 1000);
	}

	@Test
	public void savedBookKeepsSourceQueryParameterAndRange() throws Exception
	{
		query("SELECT NAME FROM P WHERE PRICE > :minPrice ORDER BY ID").setAndConvertParameters(new ArrayList());
		m_model.getReportParameterCollection().findParameter("minPrice").setValue("2");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m_model.write(out, (short) 17);
		m_model = newModel();
		m_db.createStatement().execute("INSERT INTO P VALUES (4, 'plum', 2.5)");
		m_model.read(new ByteArrayInputStream(out.toByteArray()));
		JDBC source = (JDBC) m_model.getDataSourceCollection().find("DB");
		assertEquals(URL, source.getDatabase());
		assertEquals(1, source.getDataQueryCollection().getSize());
		m_model.setReportMode((short) 0, false);
		assertEquals("pear", m_model.getText(1, 1));
		assertEquals("plum", m_model.getText(3, 1));
		assertEquals("B2:B4", m_model.getDataRangeCollection(0).find("R1").getRange().toString());
	}

	@Test
	public void bookSavesQueryWhoseTableIsGone() throws Exception
	{
		query("SELECT NAME FROM P ORDER BY ID");
		m_db.createStatement().execute("DROP TABLE P");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		m_model.write(out, (short) 17);
		m_model = newModel();
		m_model.read(new ByteArrayInputStream(out.toByteArray()));
		JDBC source = (JDBC) m_model.getDataSourceCollection().find("DB");
		assertEquals("SELECT NAME FROM P ORDER BY ID", ((JdbcQuery) source.getDataQueryCollection().find("Q1")).getQuery());
	}

	@Test
	public void groupAndDetailSortOrderRowsInTheRange() throws Exception
	{
		m_db.createStatement().execute("INSERT INTO P VALUES (4, 'apple', 0.5), (5, 'apple', 2)");
		query("SELECT NAME, PRICE FROM P ORDER BY ID");
		// as the grouping and detail sorting dialogs do it: rows by group key, then by the detail sort
		GroupingModelInfoModifier modifier = m_model.getDataRangeCollection(0).find("R1").getGroupingModelInfoModifier();
		GroupingModelInfo groups = modifier.getGroupingModelInfo();
		groups.add("NAME", "G", "G", ESortType.Descending);
		SortingModelInfo detail = groups.getDetailSortingModelInfo();
		detail.add("PRICE", ESortType.Ascending);
		groups.applyDetailSortingModelInfo(detail);
		modifier.applyGroupingModelInfo(groups);
		m_model.setReportMode((short) 0, false);
		assertEquals("pear|2.25|", row(1));
		assertEquals("fig|3|", row(2));
		assertEquals("apple|0.5|", row(3));
		assertEquals("apple|1.5|", row(4));
		assertEquals("apple|2|", row(5));
	}

	@Test
	public void regroupingUngroupsTheDroppedColumns() throws Exception
	{
		JdbcQuery query = query("SELECT ID, NAME, PRICE FROM P");
		query.setGroupingColumns(new int[] {1, 2});
		assertEquals(0, query.getRawMetaDataDirect().getFieldGroup(0));
		query.setGroupingColumns(new int[] {2});
		QueryMetaData md = query.getRawMetaDataDirect();
		assertEquals(1, md.getGroupCount());
		assertEquals(-1, md.getFieldGroup(0));
		assertEquals(0, md.getFieldGroup(1));
	}

	/** The stored procedure (an H2 alias): the names and prices up to a price. */
	public static ResultSet cheap(Connection conn, double max) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement("SELECT NAME, PRICE FROM P WHERE PRICE <= ? ORDER BY PRICE");
		ps.setDouble(1, max);
		return ps.executeQuery();
	}

	@Test
	public void storedProcedureCallWithParameterFillsRange() throws Exception
	{
		m_db.createStatement().execute("CREATE ALIAS CHEAP FOR '" + DataQueryTest.class.getName() + ".cheap'");
		String call = "{call CHEAP(:maxPrice)}";
		assertEquals("CHEAP", StoredProcedureParser.parse((BookImpl) m_model.getBook(), call).getIdentifier().getProcedure());
		JdbcQuery query = query("SELECT 1");
		query.setQuery(call, true);
		query.setAndConvertParameters(new ArrayList());
		m_model.getReportParameterCollection().findParameter("maxPrice").setValue("2.5");
		m_model.setReportMode((short) 0, false);
		assertEquals("apple|1.5|", row(1));
		assertEquals("pear|2.25|", row(2));
		assertEquals("", m_model.getText(3, 1));
	}

	@Test
	public void badSqlFailsTheRefreshWithTheDatabaseError() throws Exception
	{
		JdbcQuery query = query("SELEC NAME FROM P");
		try {
			m_model.setReportMode((short) 0, false);
			fail("bad SQL refreshed");
		}
		catch (F1Exception e) {
			assertTrue(e.getCause() instanceof SQLException);
		}
		assertEquals("", m_model.getText(1, 1));
		// the next run, with the SQL mended, fills the range
		query.setQuery("SELECT NAME FROM P WHERE ID = 2", false);
		m_model.getDataSourceCollection().getDataSourceCollectionImpl().refresh();
		assertEquals("pear", m_model.getText(1, 1));
	}

	@Test
	public void queryConnectionHandsOutTheWrappersStatements() throws Exception
	{
		// JdbcQuery casts a stored procedure's statement to AcCallableStatement (Oracle cursors)
		Connection conn = query("SELECT 1").getConnection().getConnection();
		CallableStatement call = conn.prepareCall("SELECT NAME FROM P WHERE ID = 2");
		assertNull(((AcCallableStatement) call).getOracleRefCursor(1));
		ResultSet rs = call.executeQuery();
		assertSame(call, rs.getStatement());
		assertEquals("NAME", rs.getMetaData().getColumnName(1));
		assertTrue(rs.next());
		assertEquals("pear", rs.getString(1));
		assertSame(conn, conn.getMetaData().getConnection());
		conn.close();
	}

	@Test
	public void sourceCheckConnectionLastsUntilReleased() throws Exception
	{
		// as the source dialog checks a source, then releases it when it closes
		JDBC source = (JDBC) query("SELECT 1").getDataSource();
		WrappedConnection conn = source.establishConnection();
		assertFalse(conn.isClosed());
		source.releaseConnection();
		assertTrue(conn.isClosed());
		source.setDriverName("no.such.Driver");
		assertNull(source.establishConnection());
	}

	@Test
	public void xmlFileRowsSelectedByXPath() throws Exception
	{
		java.io.File xml = java.io.File.createTempFile("items", ".xml");
		xml.deleteOnExit();
		Files.write(xml.toPath(), ("<items><item kind='a'><name>bolt</name><qty>4</qty></item>"
				+ "<item kind='b'><name>nut</name><qty>7</qty></item>"
				+ "<item kind='a'><name>gear</name><qty>2</qty></item></items>").getBytes("UTF-8"));
		File source = (File) m_model.getDataSourceCollection().factory("X", Source.kFile);
		source.setFilePath(xml.getPath());
		DataQuery query = source.getDataQueryCollection().factory("QX");
		query.setDataHandlerType(Handler.kXML);
		DataRangeCollection ranges = m_model.getDataRangeCollection(0);
		DataRange range = ranges.factory("RX", 0, 0, 0, 0);
		ranges.setDataQuery(range, query);
		range.getXSLTDocument().setDocument("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:template match='/'><range><xsl:for-each select=\"/items/item[@kind='a']\">"
				+ "<row><cell type='string'><xsl:value-of select='name'/></cell><cell><xsl:value-of select='qty'/></cell></row>"
				+ "</xsl:for-each></range></xsl:template></xsl:stylesheet>");
		m_model.setReportMode((short) 0, false);
		assertEquals("bolt", m_model.getText(0, 0));
		assertEquals(4, m_model.getNumber(0, 1), 0);
		assertEquals("gear", m_model.getText(1, 0));
		assertEquals("", m_model.getText(2, 0));
	}
}
