package com.f1j.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.f1j.xml.dom.Document;
import com.f1j.xml.dom.Element;
import com.f1j.xml.dom.Node;
import com.f1j.xml.dom.NodeList;
import com.f1j.xml.parsers.DocumentBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;

import org.junit.Test;

/**
 * The XML services as the sheet and data writers use them: a document built through the
 * adapter's builder and written through its XSLT processor, read back as the chart reader reads,
 * and the streaming maker of the data generators.
 */
public class XmlTest
{
	@Test
	public void buildTransformAndReadBack() throws Exception
	{
		Adapter adapter = new Adapter();
		DocumentBuilder builder = adapter.getDocumentBuilder();
		Document doc = builder.createDocument();
		Element book = doc.createElement("book");
		doc.appendChild(book);
		Element cell = doc.createElement("cell");
		cell.setAttribute("bold", true);
		cell.setAttribute("size", 240);
		cell.appendChild(doc.createTextNode("a<b"));
		book.appendChild(cell);

		String xsl = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ "<xsl:output method='text'/>"
			+ "<xsl:template match='/'><xsl:value-of select='book/cell/@size'/>:<xsl:value-of select='book/cell'/></xsl:template>"
			+ "</xsl:stylesheet>";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		adapter.getProcessor().process(doc, new ByteArrayInputStream(xsl.getBytes("UTF-8")), out);
		assertEquals("240:a<b", out.toString("UTF-8"));

		out.reset();
		adapter.getProcessor().process(doc, null, out);
		Document read = builder.parse(new ByteArrayInputStream(out.toByteArray()));
		NodeList children = read.getDocumentElement().getChildNodes();
		assertEquals(1, children.getLength());
		Node node = children.item(0);
		assertEquals("cell", node.getNodeName());
		assertEquals("true", node.getAttribute("bold"));
		assertEquals("", node.getAttribute("missing"));
	}

	@Test
	public void documentNamingADtdIsReadWithoutIt() throws Exception
	{
		String xml = "<?xml version=\"1.0\"?><!DOCTYPE book SYSTEM \"book.dtd\"><book><cell/></book>";
		Document read = new DocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals("book", read.getDocumentElement().getNodeName());
	}

	@Test
	public void streamMakerNestsEscapesAndClosesOpenElements() throws Exception
	{
		CharArrayWriter w = new CharArrayWriter();
		XMLMaker maker = new StreamXMLMaker(w, false);
		maker.startElement("rsml");
		maker.addElementAttribute("version", "a\"b");
		maker.startElement("field");
		maker.addElementValue("1 < 2 & 3");
		maker.endElement();
		maker.startElement("empty");
		maker.close();
		assertEquals("<rsml version=\"a&quot;b\"><field>1 &lt; 2 &amp; 3</field><empty/></rsml>", w.toString());
		assertTrue(XmlIdentifier.makeValid("1st group").equals("_1st_group"));
	}
}
