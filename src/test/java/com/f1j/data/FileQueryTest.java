package com.f1j.data;

import static org.junit.Assert.assertEquals;

import com.f1j.data.handler.DelimitedText;
import com.f1j.data.handler.Handler;
import com.f1j.data.handler.PositionalText;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.FileQuery;
import com.f1j.data.source.File;
import com.f1j.data.source.Source;
import com.f1j.ss.BookImpl;
import com.f1j.ss.BookModelImpl;
import com.f1j.util.Group;
import com.f1j.util.Locale;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * File sources set up as the file source and query dialogs do it: delimited and fixed-width text
 * and RSML row sets filling a data range.
 */
public class FileQueryTest
{
	@Rule
	public TemporaryFolder m_dir = new TemporaryFolder();

	private BookModelImpl m_model;

	@Before
	public void setUp()
	{
		BookImpl book = new BookImpl(new Group(Locale.US));
		book.init();
		book.onNewBook();
		m_model = new BookModelImpl(book);
	}

	/** A file source of the given text and handler type with one query feeding a range at A1. */
	private DataQuery query(String text, int handlerType) throws Exception
	{
		return query(text, handlerType, "UTF-8", (short) 0);
	}

	private DataQuery query(String text, int handlerType, String charset, short codePage) throws Exception
	{
		java.io.File f = m_dir.newFile();
		Files.write(f.toPath(), text.getBytes(charset));
		File source = (File) m_model.getDataSourceCollection().factory("F", Source.kFile);
		source.setFilePath(f.getPath());
		source.saveHandlerType(handlerType);
		// 1200 is the Windows code page number for UTF-16LE, which matches the bytes written.
		source.saveCodePage(codePage);
		DataQuery query = source.getDataQueryCollection().factory("Q");
		DataRangeCollection ranges = m_model.getDataRangeCollection(0);
		ranges.setDataQuery(ranges.factory("R", 0, 0, 0, 0), query);
		return query;
	}

	private String row(int row) throws Exception
	{
		return m_model.getText(row, 0) + "|" + m_model.getText(row, 1) + "|" + m_model.getText(row, 2);
	}

	@Test
	public void delimitedFileWithHeaderAndQuotedFields() throws Exception
	{
		// UTF-16 as the file source dialog's file origin chooses it
		DataQuery query = query("name,qty,note\r\nbolt,4,\"a, b\"\r\n\"nut \"\"x\"\"\",7,\"two\nl\u00efnes\"\r\n", Handler.kDelimitedText,
				"UTF-16LE", (short) 1200);
		DelimitedText handler = (DelimitedText) query.getDataHandler();
		handler.setDelimiters(",");
		handler.setTextQualifier('"');
		((FileQuery) query).setFirstRowMetaData(true);
		assertEquals("name", query.getMetaData(true).getFieldName(0));
		m_model.setReportMode((short) 0, false);
		assertEquals("bolt|4|a, b", row(0));
		assertEquals("nut \"x\"|7|two\nl\u00efnes", row(1));
		assertEquals("||", row(2));
	}

	@Test
	public void positionalFileSplitAtPositions() throws Exception
	{
		DataQuery query = query("skip me\nbolt 4   left\ngear 12  right\n", Handler.kPositionalText);
		PositionalText handler = (PositionalText) query.getDataHandler();
		// Fields keep their padding: "bolt 4   left" splits at 0, 5 and 9 into "bolt ", "4   " and
		// "left".
		handler.setDataPositions(new int[] {0, 5, 9});
		// Row numbers start at 1, so start row 2 skips the "skip me" line.
		handler.setStartRow(2);
		m_model.setReportMode((short) 0, false);
		assertEquals("bolt |4   |left", row(0));
		assertEquals("gear |12  |right", row(1));
		assertEquals("||", row(2));
		// the rows tab's line limit
		handler.setLineLimit(1);
		m_model.getDataSourceCollection().getDataSourceCollectionImpl().refresh();
		assertEquals("bolt |4   |left", row(0));
		assertEquals("||", row(1));
	}

	@Test
	public void rsmlFileChosenByRootElementFillsRangeWithItsRows() throws Exception
	{
		String rsml = "<rsml version='10.0.0'><metadata><group name='G' field='kind'><field name='kind' type='text'/>"
				+ "<row><field name='name' type='text'/><field name='qty' type='double'/></row></group></metadata>"
				+ "<data><group><field>a</field><row><field>bolt</field><field>EAEAAAAAAAAAA=</field></row>"
				+ "<row><field>gear</field><field>2</field></row></group>"
				+ "<group><field>b</field><row><field>nut</field><field>7.5</field></row></group></data></rsml>";
		// Handler type -1 leaves the choice to the file. An RSML root gives XML type 1.
		File source = (File) query(rsml, -1).getDataSource();
		// the file source dialog: an XML file is given the RSML handler unless it is plain XML data
		assertEquals(1, source.getXMLType());
		source.saveHandlerType(Handler.kRSML);
		DataQuery query = source.getDataQueryCollection().factory("Q2");
		// A new query replaces the range's earlier one.
		m_model.getDataRangeCollection(0).setDataQuery(m_model.getDataRangeCollection(0).find("R"), query);
		m_model.setReportMode((short) 0, false);
		// The group's field comes before the row's fields.
		assertEquals("a|bolt|4", row(0));
		assertEquals("a|gear|2", row(1));
		assertEquals(7.5, m_model.getNumber(2, 2), 0);
		// Only the prefix is compared; the number is checked through getNumber.
		assertEquals("b|nut", row(2).substring(0, 5));
		assertEquals("||", row(3));
		source.setFilePath(m_dir.newFile().getPath());
		// An empty file is no longer taken as RSML.
		assertEquals(0, source.getXMLType());
	}
}
