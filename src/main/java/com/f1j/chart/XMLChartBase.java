package com.f1j.chart;

import com.f1j.paint.Palette;
import com.f1j.util.F1Exception;
import com.f1j.util.Group;
import com.f1j.xml.dom.Document;
import com.f1j.xml.dom.Element;
import com.f1j.xml.dom.Node;
import com.f1j.xml.dom.NodeList;
import com.f1j.xml.parsers.DocumentBuilder;
import com.f1j.xml.xslt.XSLTProcessor;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * What reading a chart from XML and writing it to XML share: the chart, its plot and data source,
 * the document, and the helpers that read typed attributes and texts of elements (falling back
 * to a default for a missing or unreadable value) and build elements.
 */
public class XMLChartBase
{
	protected ChartImpl m_chart;
	protected PlotImpl m_plot;
	protected DataSource m_datasource;
	/**
	 * Whether the chart is a stand-alone (Java) chart, not one of a worksheet.
	 */
	protected boolean m_bJavaChart;
	private Document m_document;
	private InputStream m_documentSource;

	public void init(Chart chart, boolean reinit)
	{
		m_chart = (ChartImpl) chart;
		m_plot = m_chart.m_plot;
		m_datasource = m_chart.getDataSource();
		// Only a chart whose model source is the stand-alone adapter counts as a Java chart.
		m_bJavaChart = m_chart.getModelSource() instanceof ModelSourceAdapter;
	}

	/**
	 * Lets go of the chart and the document once a reading or writing is done, so that a kept
	 * reader holds on to neither until its next init.
	 */
	public void uninit()
	{
		// Every field is dropped, so a kept reader must be given init again before its next use.
		m_chart = null;
		m_plot = null;
		m_datasource = null;
		m_document = null;
		m_documentSource = null;
	}

	Group getGroup()
	{
		return m_chart.getGroup();
	}

	Palette getPalette()
	{
		return m_chart.getPalette();
	}

	boolean do3Dimensional()
	{
		return m_plot.do3Dimensional();
	}

	// reading

	/**
	 * Reads the document; false when it has no document element. A stream that cannot be parsed
	 * throws.
	 */
	boolean initDocument(InputStream is) throws F1Exception
	{
		// the setup info and then the chart are read from the same stream (Canvas): the document
		// read for the one is kept for the other
		if (is == m_documentSource && m_document != null)
			return m_document.getDocumentElement() != null;
		// The source is recorded before parsing; a failed parse clears the document, so the next
		// call parses again.
		m_documentSource = is;
		try
		{
			m_document = new DocumentBuilder().parse(is);
		}
		catch (F1Exception e)
		{
			m_document = null;
			throw e;
		}
		// A parse that returns no document counts as an empty one.
		return m_document != null && m_document.getDocumentElement() != null;
	}

	Element getDocumentElement()
	{
		// This assumes initDocument returned true.
		return m_document.getDocumentElement();
	}

	String getStringAttribute(Node node, String name, String sDefault)
	{
		String value = node.getAttribute(name);
		// An empty attribute counts as a missing one.
		return value == null || value.length() == 0 ? sDefault : value;
	}

	boolean getBooleanAttribute(Node node, String name, boolean bDefault)
	{
		String value = node.getAttribute(name);
		if (value == null || value.length() == 0)
			return bDefault;
		// Only true or false in any case, or 1 or 0, are accepted; anything else gives the
		// default.
		if (value.equalsIgnoreCase("true") || value.equals("1"))
			return true;
		if (value.equalsIgnoreCase("false") || value.equals("0"))
			return false;
		return bDefault;
	}

	int getIntegerAttribute(Node node, String name, int iDefault)
	{
		String value = node.getAttribute(name);
		// An unparsable number gives the default.
		return value == null || value.length() == 0 ? iDefault : getInteger(value, iDefault);
	}

	/**
	 * A value outside min..max gives the default.
	 */
	int getIntegerAttributeCheckRange(Node node, String name, int iDefault, int iMin, int iMax)
	{
		String value = node.getAttribute(name);
		return value == null || value.length() == 0 ? iDefault : getIntegerCheckRange(value, iDefault, iMin, iMax);
	}

	double getDoubleAttribute(Node node, String name, double dDefault)
	{
		String value = node.getAttribute(name);
		if (value == null || value.length() == 0)
			return dDefault;
		double d = getDouble(value);
		// Both unparsable text and the text "NaN" give the default.
		return Double.isNaN(d) ? dDefault : d;
	}

	double getDoubleAttributeCheckRange(Node node, String name, double dDefault, double dMin, double dMax)
	{
		double d = getDoubleAttribute(node, name, dDefault);
		// Only the parsed value is checked against the range; the default is returned as given.
		return d < dMin || d > dMax ? dDefault : d;
	}

	/**
	 * @return the number, NaN when the text is none
	 */
	double getDouble(String value)
	{
		try
		{
			return Double.parseDouble(value.trim());
		}
		catch (NumberFormatException e)
		{
			return Double.NaN;
		}
	}

	/**
	 * @return the integer, 0 when the text is none
	 */
	int getInteger(String value)
	{
		return getInteger(value, 0);
	}

	private int getInteger(String value, int iDefault)
	{
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return iDefault;
		}
	}

	int getIntegerCheckRange(String value, int iDefault, int iMin, int iMax)
	{
		int i = getInteger(value, iDefault);
		return i < iMin || i > iMax ? iDefault : i;
	}

	/**
	 * @return the color of a six digit hex text (red, green, blue) as 0xRRGGBB, -1 when it is
	 *         none
	 */
	int getRGBFromHex(String value)
	{
		if (value == null)
			return -1;
		String hex = value.trim();
		if (hex.startsWith("#"))
			hex = hex.substring(1);
		// Exactly six hex digits are needed after an optional '#'. "#FF8000" gives 0xFF8000, which
		// is 16744448.
		if (hex.length() != 6)
			return -1;
		try
		{
			return Integer.parseInt(hex, 16);
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * @return the text held by the node (its text children joined), null when it has none
	 */
	String findNodeText(Node node, boolean bTrim)
	{
		StringBuffer buf = null;
		NodeList children = node.getChildNodes();
		for (int i = 0, n = children.getLength(); i < n; i++)
		{
			Node child = children.item(i);
			short type = child.getNodeType();
			// Only text and CDATA children are joined; elements and comments inside the node are
			// skipped.
			if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE)
			{
				if (buf == null)
					buf = new StringBuffer();
				buf.append(child.getNodeValue());
			}
		}
		if (buf == null)
			return null;
		String text = bTrim ? buf.toString().trim() : buf.toString();
		// An empty result, or one that is all blanks once trimmed, gives null.
		return text.length() == 0 ? null : text;
	}

	// writing

	/**
	 * Starts an empty document.
	 */
	boolean initDocument()
	{
		try
		{
			m_document = new DocumentBuilder().createDocument();
		}
		catch (F1Exception e)
		{
			// A failure is reported only through the false return value.
			m_document = null;
		}
		return m_document != null;
	}

	Element createDocumentElement(String name)
	{
		Element element = m_document.createElement(name);
		// The element becomes the document element, so this must be called only once per document.
		m_document.appendChild(element);
		return element;
	}

	/**
	 * @return a new element not yet in the document
	 */
	Element createElement(String name)
	{
		return m_document.createElement(name);
	}

	Element createElement(String name, Node parent)
	{
		Element element = m_document.createElement(name);
		parent.appendChild(element);
		return element;
	}

	Element createElement(String name, Element parent)
	{
		return createElement(name, (Node) parent);
	}

	void appendText(String text, Element element)
	{
		if (text != null)
			element.appendChild(m_document.createTextNode(text));
	}

	void appendText(double value, Element element)
	{
		// Whole numbers below 1e15 in size are written without ".0", so 3.0 gives "3" and 2.5
		// gives "2.5". The limit keeps the cast to long exact, and 1e15 is written as "1.0E15".
		// NaN and infinities fail the test and are written as they are.
		appendText(value == Math.rint(value) && Math.abs(value) < 1.0E15 ? String.valueOf((long) value) : String.valueOf(value), element);
	}

	void appendText(int value, Element element)
	{
		appendText(String.valueOf(value), element);
	}

	/**
	 * Writes the document to the stream, through the style sheet of the input stream if one is
	 * given.
	 */
	void processDocument(InputStream is, OutputStream os) throws F1Exception
	{
		new XSLTProcessor().process(m_document, is, os);
	}
}
