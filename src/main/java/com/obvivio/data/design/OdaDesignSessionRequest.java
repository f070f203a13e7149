package com.obvivio.data.design;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;

/**
 * What a design session of an ODA driver's builder starts from: the connection's properties and
 * the data stream (the data source kind and its query text) to edit.
 * <p>
 * As XML: OdaDesignSessionRequest holding Connection (Properties of Property Name/Value) and
 * DataStreamDefinition (DataSource, Query).
 * </p>
 */
public class OdaDesignSessionRequest
{
	/**
	 * The data stream to edit: the kind of data source and its query.
	 */
	public static class DataStreamDefinition
	{
		private final OdaDataSource m_dataSource;
		private final String m_query;

		public DataStreamDefinition(final OdaDataSource dataSource, final String query)
		{
			m_dataSource = dataSource;
			m_query = query;
		}

		public OdaDataSource getDataSource()
		{
			return m_dataSource;
		}

		public String getQuery()
		{
			return m_query;
		}
	}

	private final Properties m_connectionProperties;
	private final DataStreamDefinition m_dataStream;

	public OdaDesignSessionRequest(final Properties connectionProperties,
			final DataStreamDefinition dataStream)
	{
		// The given Properties object is kept, not copied, so later changes by the caller show up
		// in toXml.
		m_connectionProperties = connectionProperties == null ? new Properties() : connectionProperties;
		m_dataStream = dataStream;
	}

	public Properties getConnectionProperties()
	{
		return m_connectionProperties;
	}

	public DataStreamDefinition getDataStreamDefinition()
	{
		return m_dataStream;
	}

	/** The request as the XML document the builder reads. */
	public org.w3c.dom.Document toXml() throws ParserConfigurationException
	{
		// Wrapped for the createElement(name, value) helpers; the plain DOM document is returned
		// at the end.
		final Document doc = new Document(DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().newDocument());
		final Element root = doc.createElement("OdaDesignSessionRequest");
		doc.appendChild(root);
		final Element conn = doc.createElement("Connection");
		root.appendChild(conn);
		final Element props = doc.createElement("Properties");
		conn.appendChild(props);
		// Only the table's own entries are written, not defaults. Property elements follow hash
		// order, not insertion order.
		for (Iterator it = m_connectionProperties.entrySet().iterator(); it.hasNext();)
		{
			final Map.Entry e = (Map.Entry) it.next();
			final Element prop = doc.createElement("Property");
			// Keys and values are written through String.valueOf, so non-string entries appear as
			// their toString text.
			prop.appendChild(doc.createElement("Name", String.valueOf(e.getKey())));
			prop.appendChild(doc.createElement("Value", String.valueOf(e.getValue())));
			props.appendChild(prop);
		}
		// A null data stream gives no DataStreamDefinition element at all.
		if (m_dataStream != null)
		{
			final Element stream = doc.createElement("DataStreamDefinition");
			root.appendChild(stream);
			// A null data source or null query gives an empty element rather than leaving it out.
			stream.appendChild(doc.createElement("DataSource",
					m_dataStream.getDataSource() == null ? null : m_dataStream.getDataSource().getName()));
			stream.appendChild(doc.createElement("Query", m_dataStream.getQuery()));
		}
		return doc.getDocument();
	}
}
