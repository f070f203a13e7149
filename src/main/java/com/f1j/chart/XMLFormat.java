package com.f1j.chart;

import com.f1j.xml.dom.Node;
import com.f1j.xml.dom.NodeList;

/**
 * The format of a data point, or of its data label, as read from the chart XML. Reading it is
 * put off until the whole series has been read, so that the point starts from the series format
 * and overrides only what its own element gives.
 */
class XMLFormat
{
	/**
	 * The kinds of element held: a point format or a point data label.
	 */
	private static final short kPointFormat = 0;
	private static final short kPointDataLabel = 1;

	private XMLReader m_reader;
	private DataPointImpl m_dataPoint;
	private Node m_node;
	private short m_sNodeType;

	XMLFormat(XMLReader reader)
	{
		m_reader = reader;
	}

	/**
	 * sNodeType is kPointFormat or kPointDataLabel. With any other value, format() reads nothing
	 * and just lets go of the point and node.
	 */
	void init(DataPointImpl dataPoint, Node node, short sNodeType)
	{
		m_dataPoint = dataPoint;
		m_node = node;
		m_sNodeType = sNodeType;
	}

	/**
	 * Reads the element into the data point.
	 */
	void format()
	{
		// Does nothing if init was never called, or if this element has already been read.
		if (m_dataPoint == null || m_node == null)
			return;
		SeriesImpl series = m_dataPoint.m_series;
		if (m_sNodeType == kPointDataLabel)
		{
			m_reader.readDataLabelPresentation(m_node, m_dataPoint.m_dataLabel);
			m_reader.readFontAutoColor(m_node, series, m_dataPoint, true);
		}
		else if (m_sNodeType == kPointFormat)
		{
			NodeList children = m_node.getChildNodes();
			for (int i = 0, n = children.getLength(); i < n; i++)
			{
				Node child = children.item(i);
				String name = child.getNodeName();
				if (name.equalsIgnoreCase("linestyle"))
					m_reader.readLineStyle(child, m_dataPoint.createBackDrop().m_line, series.getDefaultPenColorPaletteIndex());
				else if (name.equalsIgnoreCase("marker"))
					m_reader.readMarker(child, m_dataPoint.createMarker());
				else if (name.equalsIgnoreCase("fill"))
					m_reader.readFill(child, m_dataPoint.createBackDrop(), series.getDefaultFillColorPaletteIndex());
			}
		}
		// Dropping both references makes a second call a no-op, and the instance holds no point or
		// node until init is called again.
		m_dataPoint = null;
		m_node = null;
	}
}
